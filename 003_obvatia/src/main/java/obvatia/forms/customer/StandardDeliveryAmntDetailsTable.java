/*
 * Table of delivery instructions and amounts for one standard delivery line and one day.
 * getCollection fetches the rows that match the parent line's id and the day number held in
 * JStandardDeliveryHistory. Deletions never reach the server, since deleteRecord does nothing;
 * instead they collect in toBeRemoved for the owner and raise
 * JStandardDeliveryInstructions.isChanged. Editing goes through
 * StandardDeliveryInstructionsDialog, whose presentation gets both the model and this table.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StandardDeliveryAmntDetailsTable extends JABSTablePanel
{
	private ABSResourceBundle res =
		ABSResourceBundle.getBundle("StandardDeliveryAmntDetails_Res");
	private StandardDeliveryLine parent;
	private ArrayList toBeRemoved = new ArrayList();
	
	public StandardDeliveryAmntDetailsTable(StandardDeliveryLine sdl)
	{
		super(true, 15);
		setTitle(res.getString("titleDeliveryInstructions"));
		parent = sdl;
		populate();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// Refreshes parent from the current parent object because the dialog's
		// createPresentationObject builds its presentation from it; always-on-top is then cleared
		// on the parent frame before the dialog opens.
		parent = (StandardDeliveryLine) getParentObject();
		getParentFrame().setAlwaysOnTop(false);
		return new StandardDeliveryInstructionsDialog(getAccessLevel(), tableModel, this)
		{
			protected void updatePresentationObject(int modelIndex) throws Exception{
				// Selects the view row of the record being shown, keeping the table selection in
				// step with the dialog as it moves between records.
				int viewRow = table.convertModelRowToViewRow(modelIndex);
				table.setRowSelectionInterval(viewRow, viewRow);
				super.updatePresentationObject(modelIndex);
			}
		};
	}

	protected IABSTableModel initTableModel()
	{
		return new StandardDeliveryAmntDetailsTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 300));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		return tcm;
	}
	
	
	public Collection getCollection(SelectionCriteria conditions)
		throws Exception
	{
		// Any passed conditions are replaced, not extended. Without a parent line, an empty
		// StandardDeliveryLine becomes the parent and no rows are returned.
		if ((StandardDeliveryLine) getParentObject() != null)
		{
			conditions = new SelectionCriteria();
			conditions.addCondition("STANDARDDELIVERYLINE_ID", 1,
										Long.valueOf(getParentObject().getID()), 9);
			conditions.addCondition("DAY_ID", 1,
										Long.valueOf(JStandardDeliveryHistory.dayNumber), 9);
			return ((Collection) ProxyAppServer.getInstance().getDeliveryMgr().
						genericGetAll(conditions, StandardDeliveryAmntDetails.class));
		}
		else
		{
			setParentObject(new StandardDeliveryLine());
			return new ArrayList();
		}
	}

	// keep the deleted item so it can be removed later
	protected boolean actionsBeforeDelete(Object obj) throws Exception
	{
		// Also marks the instructions as changed, so the owner sees that there is something to
		// save.
		toBeRemoved.add(obj);
		JStandardDeliveryInstructions.isChanged = true;
		return super.actionsBeforeDelete(obj);
	}
      
	public void deleteRecord(long id)
		throws Exception
	{}

	public ArrayList getToBeRemoved(){
		return toBeRemoved;
	}
	
	private class StandardDeliveryInstructionsDialog extends JDataEntryDialog
	{
		private JABSTablePanel parentPanel;

		public StandardDeliveryInstructionsDialog(int accessLevel,
			IABSTableModel myModel, JABSTablePanel parentPanel) throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleStandardDeliveryInstructions"));
			// Starts on the selected row's record, or on a new empty one when nothing is selected.
			absPresentationObject.
				setCurrentObject(getSelectedStandardDeliveryLineDetails());			
			this.parentPanel = parentPanel;
			
			btnExit.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					actionClose();
				}
			});
			
			((JStandardDeliveryInstructions) absPresentationObject).setMyModel(myModel);
			((JStandardDeliveryInstructions) absPresentationObject).
				setMyTable((StandardDeliveryAmntDetailsTable)parentPanel);
		}

		public boolean actionClose(){
			this.setVisible(false);
			return super.actionClose();
		}
		
		protected JABSPresentationObject createPresentationObject()
		{
			return new JStandardDeliveryInstructions(parent);
		}

		protected void processWindowEvent(WindowEvent e)
		{
			// Closing only hides the dialog, and no window event is passed on to the superclass.
			if(e.getID() == WindowEvent.WINDOW_CLOSING){
				setVisible(false);
			} 
		}

		public boolean saveCurrentRecord()
		{
			super.saveCurrentRecord();
			// Saving with empty instruction text takes the selected row out of the model, queues
			// it in toBeRemoved, then selects the first row.
			if(((JStandardDeliveryInstructions) absPresentationObject).
				txtDeliveryInstructions.getText().isEmpty()){
					
				int vrow = table.getSelectedRow();
				if (vrow >= 0)
				{
					int row = table.convertViewRowToModelRow(vrow);
					toBeRemoved.add(tableModel.getObjectAt(row));
					tableModel.removeRow(row);
					table.setRowSelectionInterval(0,0);
				}
			}
			// Validation is read after the save and the removal above, so those steps happen even
			// when it fails. When adding is not allowed, the table's add and duplicate buttons are
			// disabled.
			if(!((JStandardDeliveryInstructions) absPresentationObject).isValidated){
				return false;
			}
			else{
				if(!((JStandardDeliveryInstructions) absPresentationObject).enableAdd)
				{
					((StandardDeliveryAmntDetailsTable)parentPanel).disableAddButton();
					((StandardDeliveryAmntDetailsTable)parentPanel).disableDuplicateButton();
				}
				JStandardDeliveryInstructions.isChanged = true;
				return true;
			}
			
		}
	}
		/**
		 * Returns the model object behind the selected view row, converting the index since view
		 * and model order can differ; with no selection it returns a new empty record.
		 */
		public StandardDeliveryAmntDetails getSelectedStandardDeliveryLineDetails()
		{
			int vrow = table.getSelectedRow();
			
			if (vrow >= 0)
			{
				int row = table.convertViewRowToModelRow(vrow);
				StandardDeliveryAmntDetails sd = new StandardDeliveryAmntDetails();
				sd = (StandardDeliveryAmntDetails) tableModel.getObjectAt(row);
				return sd;
				
			}
				return new StandardDeliveryAmntDetails();
			
		}
		
		public void enableAddButton(){
			btnAdd.setEnabled(true);
		}

		public void disableAddButton(){
			btnAdd.setEnabled(false);
		}

		public void enableDuplicateButton(){
			btnDuplicate.setEnabled(true);
		}

		public void disableDuplicateButton(){
			btnDuplicate.setEnabled(false);
		}
}
