/*
 * Shows the compartments of one machine as a read-only, two-column grid of code and maximum load
 * inside a parent JMachine screen. A MachineCompartmentsDialog edits a single row. Rows come
 * either from the product manager on the server or from the parent Machine object's own list,
 * depending on the mode of the parent screen and of that screen's parent. A delete first removes
 * the compartment from the parent screen and then deletes it by id through the plant manager.
 * Every table change asks the parent screen to update its maximum load.
 */
package obvatia.forms.product;

import obvatia.bl.IPOChild;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineCompartment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MachineCompartmentsTable extends JABSTablePanel 
{	
	/**
	 * Package-visible because the inner table model reads this bundle and reloads it when it is
	 * null.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");

	private static final int COLUMNS = 2;
	
	//Constructor
	public MachineCompartmentsTable(JABSPresentationObject parentDataEntryForm) 
	{
		super(false, 103);
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		// With database deletion switched on, a DELETE event in tableChanged fires no "tableModel"
		// property change.
		setDelFromDatabase(true);
		this.setParentPresentationObject(parentDataEntryForm);
		this.setTitle(res.getString("titleCompartments"));
	}
		
	//Create Screen to be displayed
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		// The dialog gets this panel's own tableModel, so it works on the same rows this grid
		// shows.
		return new MachineCompartmentsDialog(getAccessLevel(), tableModel);
	}
	
	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception 
	{
		// The cast has no check, so only MachineCompartment rows may reach here. The compartment
		// is taken off the parent JMachine screen before the base pre-delete step runs, and the
		// base result is returned unchanged.
		MachineCompartment compartmentToDelete = (MachineCompartment)obj;
		((JMachine)getParentPresentationObjectGeneric()).removeCompartment(compartmentToDelete);
		return super.actionsBeforeDelete(obj);
	}

	// delete from database
	public void deleteRecord(long id) throws Exception 
	{
		// An id of -1 makes this a no-op on the server.
		if (id != -1) 
		{
			ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, MachineCompartment.class);
		}
	}
	
	protected IABSTableModel initTableModel() 
	{
		return new MachineCompartmentsTableModel();
	}

	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();

		// Column 0 shows the compartment code at 80 pixels, and column 1 shows the maximum load at
		// 250 pixels, matching the model's column indexes.
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 250));
		
		return tcm;
	}
	
	public void populate() 
	{
		populate(getAllCompartments());
	}
	
	public void populate(ArrayList<?> data) 
	{
		// The cast holds because initTableModel always returns a MachineCompartmentsTableModel,
		// which extends ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.populate(data);
	}
	
	public void tableChanged(TableModelEvent e) 
	{
		super.tableChanged(e);
		// The old value true and the new value false differ, so the property change is always
		// delivered and not dropped as an equal-value event.
		if (e.getType() == TableModelEvent.UPDATE || e.getType() == TableModelEvent.INSERT) 
		{
			firePropertyChange("tableModel", true, false);
		}
		// A DELETE signals only when database deletion is off, and the constructor turns it on.
		if (e.getType() == TableModelEvent.DELETE && isDelFromDatabase() == false) 
		{
			firePropertyChange("tableModel", true, false);
		}
		
		((JMachine)getParentPresentationObjectGeneric()).updateMaxLoad(); // notify parent screen
	}
	
	public Collection<?> getCollection(SelectionCriteria conditions)throws Exception 
	{
		return null;
	}
	
	private ArrayList<MachineCompartment> getAllCompartments()
	{
		ArrayList<MachineCompartment> compartments = null;
		long parentID = getParentObject().getID();
		Machine parent = (Machine)getParentObject();
		// Rows load from the server only when both the parent screen and its own parent are in
		// mode 2. In every other case, including a parent screen with no parent, the in-memory
		// Machine list is used.
		if (getParentPresentationObjectGeneric().getMode() == 2 && 
			getParentPresentationObjectGeneric().getParentPresObjGeneric() != null &&
			getParentPresentationObjectGeneric().getParentPresObjGeneric().getMode() == 2)
		{
			try 
			{
				compartments = (ArrayList<MachineCompartment>)ProxyAppServer.getInstance().getProductMgr().genericLoadAll(parentID, MachineCompartment.class);
			} 
			catch (ServerArchipelException e) 
			{
				// A server error is reported here and leaves the result null, which callers then
				// pass on to the table model.
				ExceptionHandler.handle(e);
			}
		}
		else
		{
			compartments = (ArrayList)parent.getAllMachineCompartment();
		}
			
		return compartments;
	}
	
	public void actionRefreshGrid()
	{
		// A false answer cancels the refresh, and actionsAfterRefresh does not run either.
		if(!actionsBeforeRefresh())
			return;

		ArrayList<MachineCompartment> compartments = getAllCompartments();
		populate(compartments);
		actionsAfterRefresh();
	}
	
	public ArrayList<?> getDataArray()
	{
		return tableModel.getDataArray();
	}
	
	public class MachineCompartmentsTableModel extends ABSPOChildTableModel 
	{
		public int getColumnCount() 
		{
			// COLUMNS is 2, matching the two columns built in initTableColumnModel.
			return MachineCompartmentsTable.COLUMNS;
		}

		public String getColumnName(int col) 
		{
			if(MachineCompartmentsTable.this.res == null)
				MachineCompartmentsTable.this.res = ABSResourceBundle.getBundle("Machine_Res");
			switch (col) 
			{
			case 0:
				return MachineCompartmentsTable.this.res.getString("lblCompartment");
			case 1:
				return MachineCompartmentsTable.this.res.getString("lblMaxLoad");
			default:
				return null;
			}

		}

		public Class<?> getColumnClass(int col) 
		{
			switch (col) 
			{
			case 0:
				return String.class;
			case 1:
				// Reporting Integer lets JTable's default Number renderer right-align the maximum
				// load.
				return Integer.class;
			default:
				return null;
			}
		}

		protected Object getValueAtColumn(IPOChild poChild, int col) 
		{
			MachineCompartment compartment = (MachineCompartment) poChild;
			switch (col) 
			{
			case 0:
				return compartment.getCode();
			case 1:
				return compartment.getMaxLoad();
			default:
				return null;
			}
		}

		public boolean isCellEditable(int row, int col) 
		{
			// No cell is edited in place; row changes go through the dialog from
			// createDataEntryDialog.
			return false;
		}
	}
	
	/**
	 * Hosts a JMachineCompartment screen for one row and takes its title from its own copy of the
	 * Machine_Res bundle.
	 */
	private class MachineCompartmentsDialog extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");
		
		public MachineCompartmentsDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleMachineCompartment"));
		}

		@Override
		protected JABSPresentationObjectGeneric<?> createPresentationObject() 
		{
			return new JMachineCompartment();
		}		
	}
}
