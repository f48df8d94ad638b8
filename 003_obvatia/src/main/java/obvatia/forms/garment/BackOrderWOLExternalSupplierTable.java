/*
 * Shows the execution rows of a back order for external suppliers in the WOL variant, with the
 * same add, delete and modify checks against purchase requisitions and orders as the WOLE external
 * table. It also colours cells. A shared renderer on columns 0 to 6 compares each row supplier's
 * active and inactive dates with today and paints the cell yellow when either comparison comes out
 * at zero or below. Rows load from the garment manager on the application server, and saves and
 * deletes flag the hosting presentation object as changed.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.models.garment.BackOrderWOLExternalSupplierTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BackOrderWOLExternalSupplierTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
	/**
	 * Parent back order; the add check uses it, and it is passed to each JBackOrderExecutionWOL
	 * screen.
	 */
	BackOrderWOL backOrderWOL;
	
	public BackOrderWOLExternalSupplierTable (BackOrderWOL backOrderWOL)
	{
		super (false,103);
		setTitle(res.getString("titleExternalSupplier"));
		this.backOrderWOL = backOrderWOL;
		 setDelFromDatabase(false);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{		
		return new BackOrderWOLDialog(getAccessLevel(), getTableModel());
	}
	
	protected IABSTableModel initTableModel()
	{
		return new BackOrderWOLExternalSupplierTableModel();
	}
	
	protected TableColumnModel initTableColumnModel()
	{
		// Nine columns at 200 pixels, model indices 0 to 8; only the first seven get the colouring
		// renderer in configureTable.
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
		return ProxyAppServer.getInstance().getGarmentMgr().getBOExecutionWOLCollectionForExternalSupplier(conditions);
	}
	
	protected void openDialogFromExistingRow(int mode) throws Exception 
	{
		// refreshToolbar sets btnModify from the access level, so while that button is disabled,
		// opening an existing row does nothing.
		if(btnModify.isEnabled())//check access level first
			super.openDialogFromExistingRow(mode);
	}
	
	public void deleteRecord (long id) throws Exception
	{
		
	}
	
	@Override
	protected void configureTable()
	{
		// One renderer instance serves columns 0 to 6; columns 7 and 8 keep the default rendering.
		MyTableCellRenderer mtcr = new MyTableCellRenderer();
		table.setCellRenderer(0,mtcr);
		table.setCellRenderer(1,mtcr);
		table.setCellRenderer(2,mtcr);
		table.setCellRenderer(3,mtcr);
		table.setCellRenderer(4,mtcr);
		table.setCellRenderer(5,mtcr);
		table.setCellRenderer(6,mtcr);
	}
	
	public class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// The default is the table's own background, and a cell with a null value always keeps
			// it.
			Color color = table.getBackground();
		
			if(value != null)
			{
				// The row object is taken from the outer panel's table model by the row index the
				// table passes, then its supplier's dates are checked.
				BackOrderExecutionWOL backOrderExecutionWOL = (BackOrderExecutionWOL)getTableModel().getObjectAt(row);
		
				Date currentDate = new Date(System.currentTimeMillis());
			
				// Either test alone is enough: if the inactive date compares at 0 or less against
				// today, the cell turns yellow whatever the active-date result.
				if(ABSUtil.compareSQLDates(backOrderExecutionWOL.getSupplier().getDateactive(), currentDate) <= 0 
					|| ABSUtil.compareSQLDates(backOrderExecutionWOL.getSupplier().getDateinactive(), currentDate) <= 0)
					color = ABSStyleProperties.NEW_YELLOW_COLOR;
			}
			// Set on every call because the renderer is shared, so a yellow cell cannot carry its
			// colour into the next cell painted. It must come before the super call, which uses
			// this background for unselected cells; selected cells still show the selection
			// colour.
			setBackground(color);
			
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col); 
			
			return comp;
		
		}
	}
	
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Toolbar buttons follow whether the access level equals 1, and btnModify's resulting
		// state gates openDialogFromExistingRow.
		super.adjustToolbarButtons(getAccessLevel() == 1);
	}
	
	protected boolean actionsBeforeAdd() throws Exception
    {			
		 // The base check runs first; the server is only asked when it passes.
		 boolean result = super.actionsBeforeAdd();
		 boolean isLinked = false;
			
		 if(result)
			{
			try
			{
				 
				 // Tests the parent back order: once it is linked to a requisition, no new rows
				 // may be added. A failed call is reported and leaves the add allowed.
				 isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOWOLLinkedToPurchaseRequisition(backOrderWOL.getID());
				 
				 if(isLinked)
				 {
					 JOptionPane.showMessageDialog(BackOrderWOLExternalSupplierTable.this,res.getString("msgCannotAddBOE"), res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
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
	
	protected boolean actionsBeforeDelete(Object obj) throws Exception
	 {
	   boolean result = super.actionsBeforeDelete(obj);
	   boolean isLinked = false;
			
	   if(result)
		{
		   try
			{
			   BackOrderExecutionWOL selectedBOE = (BackOrderExecutionWOL)obj;
			   
			   // Tests the chosen row itself; a failed cast or server call is handled and the
			   // delete goes ahead.
			   isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLLinkedToPurchaseRequisition(selectedBOE.getID());
				 
			   
				 if(isLinked)
				 {
					 JOptionPane.showMessageDialog(BackOrderWOLExternalSupplierTable.this,res.getString("msgCannotDeleteBOE"), res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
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
	 
	 
	private class BackOrderWOLDialog extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
				
		public BackOrderWOLDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, false);
			setTitleForm(res.getString("titleBackOrderExecutionWOLDialog"));
			setSize(750,750);
			setDbAccessEnabled(false);
		}
		
		/**
		 * Mode 2 checks both the requisition link and the purchase order link of the selected row
		 * and falls back to mode 3 with a warning if either exists. An exception in the lookups is
		 * handled, and the method then returns true without opening anything.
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
					BackOrderExecutionWOL selectedBOE = (BackOrderExecutionWOL)BackOrderWOLExternalSupplierTable.this.getSelectedObject();
					
					isLinked = ProxyAppServer.getInstance().getGarmentMgr().isBOEWOLLinkedToPurchaseRequisition(selectedBOE.getID());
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
			// Passes false as the second argument, like the WOLE external-supplier dialog.
			JABSPresentationObject screen = new JBackOrderExecutionWOL(backOrderWOL, false);
			return screen;
		}
		
		public void actionAfterSave()
		{																						//notify pres. object		
			// Flags the outer panel's parent presentation object, not the dialog.
			BackOrderWOLExternalSupplierTable.this.getParentPresentationObject().setSomethingChanged(true);
		}	
	
	}
	
	public void actionsAfterDelete() //notify the parent presentation object of changes
   	{
		this.getParentPresentationObject().setSomethingChanged(true);
   	}
}
