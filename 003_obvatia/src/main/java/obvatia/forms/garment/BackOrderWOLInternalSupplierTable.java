/*
 * Lists the back-order execution records for internal suppliers that belong to one BackOrderWOL,
 * which the garment manager on the app server fetches from the selection criteria. Each row is
 * opened in an inner dialog whose JBackOrderExecutionWOL screen is bound to the same BackOrderWOL.
 * Before edit, add and delete, the panel asks the server whether a record, or the BackOrderWOL
 * itself, is linked to a purchase requisition or order. If it is, the panel warns and then
 * downgrades or cancels the action. Saving in the dialog or deleting a row flags the parent
 * presentation object as changed.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.models.garment.BackOrderWOLInternalSupplierTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BackOrderWOLInternalSupplierTable extends JABSTablePanel{

	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
	/**
	 * Parent back order; set once in the constructor and shared by the add check and every dialog
	 * screen.
	 */
	BackOrderWOL backOrderWOL;

	public BackOrderWOLInternalSupplierTable(BackOrderWOL backOrderWOL){
		super(false, 103);
		setTitle(res.getString("titleInternalSupplier"));
		this.backOrderWOL = backOrderWOL;
		setDelFromDatabase(false);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog is built with the panel's current access level and shares this panel's table
		// model.
		return new BackOrderWOLDialog(getAccessLevel(), getTableModel());
	}

	/**
	 * initializes tablemodel
	 */
	protected IABSTableModel initTableModel() {
		return new BackOrderWOLInternalSupplierTableModel();
	}

	/**
	 * initializes columnmodel
	 */
	protected TableColumnModel initTableColumnModel() {
		// Seven columns, model indices 0 to 6 in order, each 200 pixels wide.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 200));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 200));
		tcm.addColumn(new TableColumn(3, 200));
		tcm.addColumn(new TableColumn(4, 200));
		tcm.addColumn(new TableColumn(5, 200));
		tcm.addColumn(new TableColumn(6, 200));
		return tcm;
	}

	public Collection getCollection (SelectionCriteria conditions) throws Exception{
		// The criteria are passed to the server unchanged; this panel adds no filter of its own.
		return ProxyAppServer.getInstance().getGarmentMgr().getBOExecutionWOLCollectionForInternalSupplier(conditions);
	}

	public void deleteRecord(long id) throws Exception {
	}

	private class BackOrderWOLDialog extends JDataEntryDialog{
		ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

		public BackOrderWOLDialog(int accessLevel, IABSTableModel myModel) throws Exception{
			super(accessLevel, myModel, false);
			this.setTitleForm(res.getString("titleBackOrderExecutionWOLDialog"));
			this.setSize(750, 750);
			// The dialog gets setDbAccessEnabled(false); only actionAfterSave, which marks the
			// parent as changed, reacts to a save here.
			this.setDbAccessEnabled(false);
		}

		/**
		 * Only mode 2 is checked against the server. If the selected record has a purchase
		 * requisition or purchase order, a warning is shown and the dialog opens in mode 3
		 * instead. Every other mode opens unchanged. If a server call throws, the exception is
		 * handled, no dialog opens and true is returned.
		 */
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
				JABSPresentationObjectGeneric parentPresentationObject){

			boolean result = true;
			boolean isLinked = false;
			boolean isLinkedToPO = false;

			if (mode == 2){
				try{
					// The record comes from the outer panel's current selection, not from the
					// dialog's model row.
					BackOrderExecutionWOL selectedBOE = (BackOrderExecutionWOL) BackOrderWOLInternalSupplierTable.this.getSelectedObject();
					isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLLinkedToPurchaseRequisition(selectedBOE.getID());
					isLinkedToPO = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLLinkedToPurchaseOrder(selectedBOE.getID());
					if (isLinked || isLinkedToPO){  // boe can't be modified when it has a purchaserequisition or purchaseorder
						JOptionPane.showMessageDialog(this,
								res.getString("msgCannotModifyBOE"),
								res.getString("msgWarning"),
								JOptionPane.WARNING_MESSAGE);
						result = super.actionOpen(3, tablePanel, parentPresentationObject);
					}else{
						result = super.actionOpen(mode, tablePanel, parentPresentationObject);
					}
				}catch(Exception e){
					ExceptionHandler.handle(e);
				}
			}else{
				result = super.actionOpen(mode, tablePanel, parentPresentationObject);
			}
				return result;
		}

		protected JABSPresentationObject createPresentationObject(){
			// Every screen shares the outer backOrderWOL, so new executions are created under that
			// back order.
			JABSPresentationObject screen = new JBackOrderExecutionWOL(backOrderWOL, true);
			return screen;
		}

		public void actionAfterSave(){
			BackOrderWOLInternalSupplierTable.this.getParentPresentationObject().setSomethingChanged(true);
		}

	}

	public void actionsAfterDelete(){
		getParentPresentationObject().setSomethingChanged(true);
	}

	protected void refreshToolbar(){
        super.refreshToolbar();
        // Toolbar buttons are adjusted with true only when the access level is exactly 1.
        super.adjustToolbarButtons(getAccessLevel() == 1);
    }

	/**
	 * The superclass check runs first, and the server is asked only if it passes. The link tested
	 * is the parent BackOrderWOL's purchase requisition, not a row's. On a server error the
	 * exception is handled and the add still goes ahead.
	 */
	protected boolean actionsBeforeAdd() throws Exception{

		boolean result = super.actionsBeforeAdd();

		boolean isLinked = false;
		
		if (result){
			try{
				// Cannot add a BOE WOL if the BO WOL is linked to a PR
				isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOWOLLinkedToPurchaseRequisition(backOrderWOL.getID());
				if (isLinked){
					JOptionPane.showMessageDialog(this,
							res.getString("msgCannotAddBOE"),
							res.getString("msgWarning"),
							JOptionPane.WARNING_MESSAGE);
					result = false;
				}
			}catch(Exception e){
				ExceptionHandler.handle(e);
			}
		}
		return result;
	}

	/**
	 * Unlike editing, deletion checks only the purchase requisition link and does not check the
	 * purchase order link. If the lookup throws, the error is handled and the superclass result
	 * stands.
	 */
	protected boolean actionsBeforeDelete(Object obj) throws Exception{
			
		boolean result = super.actionsBeforeDelete(obj);

		boolean isLinked = false;
		
		if (result){
			try{
				BackOrderExecutionWOL selectedBOE = (BackOrderExecutionWOL) obj;
				isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLLinkedToPurchaseRequisition(selectedBOE.getID());
				if (isLinked){
					JOptionPane.showMessageDialog(this,
							res.getString("msgCannotDeleteBOE"),
							res.getString("msgWarning"),
							JOptionPane.WARNING_MESSAGE);
					result = false;
				}
			}catch(Exception e){
				ExceptionHandler.handle(e);
			}
		}
		return result;
	}

}
