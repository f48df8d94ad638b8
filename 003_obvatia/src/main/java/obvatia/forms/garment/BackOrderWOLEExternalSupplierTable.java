/*
 * Shows the execution rows of one back order for external suppliers in a table panel, loads them
 * from the application server's garment manager, and edits them in a private dialog. Before an
 * add, delete or modify, the panel and dialog ask the server whether the back order or the chosen
 * row is linked to a purchase requisition or order. When it is, they warn and then block the
 * action or downgrade it. Saves and deletes mark the hosting presentation object as changed.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.BackOrderWOLE;
import obvatia.models.garment.BackOrderWOLEExternalSupplierTableModel;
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

public class BackOrderWOLEExternalSupplierTable extends JABSTablePanel
{
	/**
	 * Messages and titles come from the WorkOrder_Res bundle; the inner dialog loads its own copy
	 * under the same name.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
	/**
	 * Parent back order given to the constructor; the add check uses it, and it is handed to every
	 * presentation object the dialog creates.
	 */
	BackOrderWOLE backOrderWOLE;
	
	public BackOrderWOLEExternalSupplierTable (BackOrderWOLE backOrderWOLE)
	{
		super (false,103);
		setTitle(res.getString("titleExternalSupplier"));
		this.backOrderWOLE = backOrderWOLE;
		 setDelFromDatabase(false);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{		
		// Each dialog gets the current access level and this panel's table model, so it edits the
		// rows shown here.
		return new BackOrderWOLEDialog(getAccessLevel(), getTableModel());
	}
	
	protected IABSTableModel initTableModel()
	{
		return new BackOrderWOLEExternalSupplierTableModel();
	}
	
	protected TableColumnModel initTableColumnModel()
	{
		// Nine columns, model indices 0 to 8, each 200 pixels wide; the indices must match the
		// columns of BackOrderWOLEExternalSupplierTableModel.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,200));
		tcm.addColumn(new TableColumn(1,200));
		tcm.addColumn(new TableColumn(2,200));
		tcm.addColumn(new TableColumn(3,200));
		tcm.addColumn(new TableColumn(4,200));
		tcm.addColumn(new TableColumn(5,200));
		tcm.addColumn(new TableColumn(6,200));
		tcm.addColumn(new TableColumn(7,200));
		tcm.addColumn(new TableColumn(8,200));
		return tcm;
	}
	
	public Collection getCollection (SelectionCriteria conditions) throws Exception
	{
		// Rows are fetched remotely through the ProxyAppServer singleton, filtered by the given
		// criteria.
		return ProxyAppServer.getInstance().getGarmentMgr().getBOExecutionWOLECollectionForExternalSupplier(conditions);
	}
	
	protected void openDialogFromExistingRow(int mode) throws Exception {
		// refreshToolbar turns btnModify on or off from the access level, so while it is off,
		// opening an existing row does nothing in any mode.
		if(btnModify.isEnabled())//check access level first
			super.openDialogFromExistingRow(mode);
	}
	
	public void deleteRecord (long id) throws Exception
	{
		
	}
	
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Button state follows whether the access level equals 1; openDialogFromExistingRow reads
		// the result through btnModify.
		super.adjustToolbarButtons(getAccessLevel() == 1);
	}
	
	protected boolean actionsBeforeAdd() throws Exception
    {			
		 // The base check runs first; the server is only asked when it passes, so a base veto
		 // skips the remote call.
		 boolean result = super.actionsBeforeAdd();
		 boolean isLinked = false;
			
		 if(result)
			{
			try
			{
				 
				 // The check is on the parent back order, not on a row: once the parent is linked
				 // to a requisition, no new row can be added.
				 isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOWOLELinkedToPurchaseRequisition(backOrderWOLE.getID());
				 
				 if(isLinked)
				 {
					 JOptionPane.showMessageDialog(BackOrderWOLEExternalSupplierTable.this,res.getString("msgCannotAddBOE"), res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
					 result = false;
				 }
			}
			
			catch(Exception e)
			{
				// If the server call fails, the error is reported and result keeps the base value,
				// so the add goes ahead.
				ExceptionHandler.handle(e);
			}
        }		
		return result;
    }
	
	protected boolean actionsBeforeDelete(Object obj) throws Exception
	 {
	   boolean result = super.actionsBeforeDelete(obj);
	   boolean isLinked = false;
			
	   if(result)
		{
		   try
			{
			   // Unlike the add check, this tests the selected execution row itself; a failed cast
			   // or server call lands in the catch and leaves the delete allowed.
			   BackOrderExecutionWOLE selectedBOE = (BackOrderExecutionWOLE)obj;
			   
			   isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLELinkedToPurchaseRequisition(selectedBOE.getID());
				 
			   
				 if(isLinked)
				 {
					 JOptionPane.showMessageDialog(BackOrderWOLEExternalSupplierTable.this,res.getString("msgCannotDeleteBOE"), res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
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
	 
	/**
	 * Edits one execution row with database access turned off in the dialog; actionOpen intercepts
	 * modify requests for linked rows.
	 */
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
		 * Synchronized on the dialog instance. For mode 2 both links are looked up, and either one
		 * shows a warning and reopens the row in mode 3; other modes go straight to the base
		 * class.
		 */
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject)
		{
			boolean result = true;
			boolean isLinked = false;
			boolean isLinkedToPO = false;
			
			if(mode == 2) //modify
			{
				try
				{
					// The row comes from the outer panel's selection. If this lookup or either
					// server query throws, the exception is handled below and the method returns
					// true without opening the dialog.
					BackOrderExecutionWOLE selectedBOE = (BackOrderExecutionWOLE)BackOrderWOLEExternalSupplierTable.this.getSelectedObject();
					
					isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLELinkedToPurchaseRequisition(selectedBOE.getID());
					isLinkedToPO = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLLinkedToPurchaseOrder(selectedBOE.getID());
							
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
			// The second argument is false here and true in the internal-supplier table's dialog.
			JABSPresentationObject screen = new JBackOrderExecutionWOLE(backOrderWOLE, false);
			return screen;
		}
		
		public void actionAfterSave()
		{																						//notify pres. object		
			// Reaches the outer panel's parent presentation object, so the hosting screen is
			// flagged rather than the dialog.
			BackOrderWOLEExternalSupplierTable.this.getParentPresentationObject().setSomethingChanged(true);
		}	
	
	}
	
	public void actionsAfterDelete() //notify the parent presentation object of changes
   	{
		this.getParentPresentationObject().setSomethingChanged(true);
   	}
}
