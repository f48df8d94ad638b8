/*
 * Shows the execution rows of a back order for internal suppliers, with the same panel and dialog
 * layout as the external-supplier table but six columns and its own server query. A modify request
 * for a row linked to a purchase requisition or purchase order shows a warning and reopens the row
 * in mode 3. A delete of a row linked to a requisition is refused. Unlike the external-supplier
 * panels, there is no add check and no access gate on opening an existing row.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.BackOrderWOLE;
import obvatia.models.garment.BackOrderWOLEInternalSupplierTableModel;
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

public class BackOrderWOLEInternalSupplierTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
	/**
	 * Parent back order, handed to every presentation object the dialog creates.
	 */
	BackOrderWOLE backOrderWOLE;
	
	public BackOrderWOLEInternalSupplierTable (BackOrderWOLE backOrderWOLE)
	{
		super (false,103);
		setTitle(res.getString("titleExternalSupplier"));
		this.backOrderWOLE = backOrderWOLE;
		 setDelFromDatabase(false);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{		
		return new BackOrderWOLEDialog(getAccessLevel(), getTableModel());
	}
	
	protected IABSTableModel initTableModel()
	{
		return new BackOrderWOLEInternalSupplierTableModel();
	}
	
	protected TableColumnModel initTableColumnModel()
	{
		// Six columns, model indices 0 to 5, each 200 pixels wide, matching
		// BackOrderWOLEInternalSupplierTableModel.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,200));
		tcm.addColumn(new TableColumn(1,200));
		tcm.addColumn(new TableColumn(2,200));
		tcm.addColumn(new TableColumn(3,200));
		tcm.addColumn(new TableColumn(4,200));
		tcm.addColumn(new TableColumn(5,200));
		return tcm;
	}
	
	public Collection getCollection (SelectionCriteria conditions) throws Exception
	{
		// Same remote path as the external table, but with the internal-supplier query.
		return ProxyAppServer.getInstance().getGarmentMgr().getBOExecutionWOLECollectionForInternalSupplier(conditions);
	}
	
	public void deleteRecord (long id) throws Exception
	{
		
	}
	 
	private class BackOrderWOLEDialog extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
				
		public BackOrderWOLEDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, false);
			setTitleForm(res.getString("titleBackOrderExecutionWOLEDialog"));
			setSize(750,750);
			setDbAccessEnabled(false);
		}
		
		/**
		 * For mode 2, both the requisition link and the purchase order link of the selected row
		 * are checked. Any exception is handled, and the method then returns true without calling
		 * the base open.
		 */
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject)
		{
			boolean result = true;
			
			if(mode == 2) //modify
			{
				try
				{
					BackOrderExecutionWOLE selectedBOE = (BackOrderExecutionWOLE)BackOrderWOLEInternalSupplierTable.this.getSelectedObject();
					boolean isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLELinkedToPurchaseRequisition(selectedBOE.getID());
					boolean isLinkedToPO = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLELinkedToPurchaseOrder(selectedBOE.getID());
					
					if(isLinked || isLinkedToPO)
					{
						JOptionPane.showMessageDialog(this, res.getString("msgCannotModifyBOE"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
						
						//linked records are opened in mode 3 instead of modify
						result = super.actionOpen(3, tablePanel, parentPresentationObject);
					}
					
					else
						result = super.actionOpen(mode, tablePanel, parentPresentationObject);
				}
				
				catch(Exception e)
				{
			   		ExceptionHandler.handle(e);
				}
			}
			
			else
				result = super.actionOpen(mode, tablePanel, parentPresentationObject);
			
			return result;
		}
		
		protected JABSPresentationObject createPresentationObject()
		{
			// Passes true as the second argument, where the external-supplier dialog passes false.
			JABSPresentationObject screen = new JBackOrderExecutionWOLE(backOrderWOLE, true);
			return screen;
		}
		
		public void actionAfterSave()
		{																						//notify pres. object		
			// Flags the outer panel's parent presentation object, so the hosting screen sees the
			// change.
			BackOrderWOLEInternalSupplierTable.this.getParentPresentationObject().setSomethingChanged(true);
		}	
	
	}
	
	public void actionsAfterDelete() //notify the parent presentation object of changes
   	{
		this.getParentPresentationObject().setSomethingChanged(true);
   	}
	
	protected boolean actionsBeforeDelete(Object obj) throws Exception
	 {
	   // Only a requisition link blocks a delete here; a purchase order link alone does not. A
	   // failed cast or server call is handled and leaves the delete allowed.
	   boolean result = super.actionsBeforeDelete(obj);
			
	   if(result)
		{
		   try
			{
			   BackOrderExecutionWOLE selectedBOE = (BackOrderExecutionWOLE)obj;
				boolean isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLELinkedToPurchaseRequisition(selectedBOE.getID());
				 
				 if(isLinked)
				 {
					 JOptionPane.showMessageDialog(BackOrderWOLEInternalSupplierTable.this,res.getString("msgCannotDeleteBOE"), res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
					 result = false;
				 }
			}
			
			catch(Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
		 return result;
	 }
	
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Toolbar buttons follow whether the access level equals 1; unlike the external tables,
		// opening an existing row is not gated on btnModify.
		super.adjustToolbarButtons(getAccessLevel() == 1);
	}
}
