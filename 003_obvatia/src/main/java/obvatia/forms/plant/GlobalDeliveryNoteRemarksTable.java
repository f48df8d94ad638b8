/*
 * Lists the delivery note remarks of the parent plant and controls when a remark may be deleted.
 * Delete is enabled only for full access, a non-empty grid and a selected remark with no linked
 * packing note. Both the selection listener and refreshToolbar lead to actionSelectionChanged.
 * That method asks the delivery manager about links and passes the answer to adjustToolbarButtons.
 * getCollection limits rows to the parent plant, and the inner dialog reloads the rows after each
 * save.
 */
package obvatia.forms.plant;

import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.bl.plant.Plant;
import obvatia.models.plant.GlobalDeliveryNoteRemarksTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GlobalDeliveryNoteRemarksTable extends JABSTablePanel
                                            implements ListSelectionListener
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
	
	public GlobalDeliveryNoteRemarksTable(JABSPresentationObject parentDataEntryForm, String title)
	{
		super(false, 111);
		this.setTitle(title);
	    setAccessLevel(parentDataEntryForm.getAccessLevel());
	    setParentPresentationObject(parentDataEntryForm);
	    setDelFromDatabase(true);
	    
	    // The panel listens to its own selection so every change of row re-checks the delete
	    // button.
	    table.getSelectionModel().addListSelectionListener(this);
	}
	    
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{	
	   return new GlobalDeliveryNoteRemarksDialog(getAccessLevel(), tableModel);
	}
	
	private class GlobalDeliveryNoteRemarksDialog extends JDataEntryDialog
	{
		public GlobalDeliveryNoteRemarksDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleGeneralDeliveryNoteRemarks"));
		}
		
		protected JABSPresentationObjectGeneric createPresentationObject()
		{
			// The dialog passes itself to the remark form.
			return new JGlobalDeliveryNoteRemark(this);
		}
		/**
	    * Actions after a successfully save
	    */
		public void actionAfterSave()
		{     
	      // Reload the rows and restore the previous selection
	      int row = table.getSelectedRow();

	      // Rows are cleared before the enclosing panel, named explicitly through
	      // GlobalDeliveryNoteRemarksTable.this, reloads them.
	      getTableModel().removeAllRows();
	      GlobalDeliveryNoteRemarksTable.this.populate();

	      // Restores the selection by the index captured before the reload, not by record.
	      table.setRowSelectionInterval(row, row);
		}
	}//DLG
	
	protected IABSTableModel initTableModel()
	{
	    return new GlobalDeliveryNoteRemarksTableModel();
	}
	    
	protected TableColumnModel initTableColumnModel()
	{
	    TableColumnModel tcm = new DefaultTableColumnModel();
		
		// Model columns 0 to 2 get preferred widths of 75, 75 and 200 pixels.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 200));
						
	    return tcm;
	}
	
	/**
	 * Returns null without a parent plant. Otherwise the plant condition is added to the given
	 * criteria, which are changed in place, or to new ones when null. For a plant with id 42, only
	 * remarks whose plant is 42 come back.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		Plant plant =  (Plant) getParentObject();
		if (plant == null)
			return null;
	     
	    if (sc == null)
	        sc = new SelectionCriteria();
	    sc.addCondition("plant",1,Long.valueOf(plant.getID()),9);
	    return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc,DeliveryNoteRemark.class);
	}
	
	public void deleteRecord(long id) throws Exception
	{
		// Deletion goes through the plant manager, while rows are read through the delivery
		// manager.
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id,DeliveryNoteRemark.class);
	}
	
	public ArrayList getHeaderForPrint()
	{
		// A single header row holds the plant label, code and name.
		ArrayList header = new ArrayList();
		Plant plant =  (Plant) getParentObject(); 
		header.add(new ABSPrintGridHeaderRow(res.getString("Plant"), plant.getCode(), plant.getName()));
		return header;
	}
	
	protected void refreshToolbar()
	{
		// The base refresh runs first so this check can override its delete state for the current
		// row. The check runs at once on the event dispatch thread and is otherwise queued with
		// invokeLater, since Swing components are to be touched on that thread.
		super.refreshToolbar();

		Runnable run = new Runnable()
		{
			public void run()
			{
				actionSelectionChanged();
			}
		};
		if(SwingUtilities.isEventDispatchThread())
			run.run();
		else
			SwingUtilities.invokeLater(run);
	}//refreshToolbar
	   
	   public void valueChanged(ListSelectionEvent e)
	   {  
		   actionSelectionChanged();
	   }
	   
	   /**
	    * Does nothing when no row is selected or the row holds no object. The view index is
	    * converted because sorting can reorder rows; for example, view row 0 may be model row 3.
	    */
	   public void actionSelectionChanged()
	   {
	       int selected=table.getSelectedRow();      
	       if(selected<0)
	           return;
			       
	       DeliveryNoteRemark dnr = (DeliveryNoteRemark) 
	    	       tableModel.getObjectAt(table.convertViewRowToModelRow(selected));
	       
	       if(dnr == null)
	           return;        
		   
	       boolean existsPN = existsPackingNoteLinkedToDeliveryNoteRemark(dnr.getID());
	       adjustToolbarButtons(existsPN);		   
	   }

	   /**
	    * A failed remote check is reported and counts as no linked packing note, so delete then
	    * depends only on access and row count.
	    */
	   private boolean existsPackingNoteLinkedToDeliveryNoteRemark(long deliveryNoteRemarkID)
	   {
		   boolean existsPN = false;
		   
		   try 
		   {
			   existsPN = ProxyAppServer.getInstance().getDeliveryMgr().
			   								existsPackingNoteLinkedToDeliveryNoteRemark(deliveryNoteRemarkID);
		   } 
		   catch (Exception e)
		   {
			   ExceptionHandler.handle(e);
		   }
		   
		   return existsPN;
	   }
	   
	   /**
	    * Delete needs all three: no linked note, a parent access level of 0 and at least one row.
	    * With access 0, three rows and no linked note it is enabled; any linked note disables it.
	    */
	   public void adjustToolbarButtons(boolean inactive)
	   {
	       super.adjustToolbarButtons(inactive);
	       
	       boolean fullAccess=(getParentPresentationObject().getAccessLevel() == 0);
	       boolean gridFilled = (tableModel.getRowCount() != 0);
	       
	       btnDelete.setEnabled(!inactive && fullAccess && gridFilled); 
	   }
}
