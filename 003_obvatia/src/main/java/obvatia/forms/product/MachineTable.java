/*
 * Grid of the machines belonging to one parent object, loaded by the parent's id through the plant
 * manager and filled during construction. Rows are entered in a MachineDialog that receives the
 * same parent object, and deletions go to the server by id.
 */
package obvatia.forms.product;

import obvatia.bl.product.Machine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.product.MachineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MachineTable extends JABSTablePanel 
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");
	
	// Constructors
	public MachineTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 111);
		setTitle(res.getString("titleMachines"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		// Runs after the parent presentation object is set. With no parent object, populate leaves
		// the table model untouched.
		populate();
	}

	public void populate(long id)
	{
		// Starting from an empty list means an id of -1 or a failed server load replaces the rows
		// with an empty list instead of keeping old ones.
		ArrayList<Machine> data = new ArrayList<Machine>();
		try 
		{
			if (id != -1) 
				data = (ArrayList)ProxyAppServer.getInstance().getPlantMgr().genericLoadAll(id, Machine.class);
		} 
		catch (ServerArchipelException e) 
		{
			ExceptionHandler.handle(e);
		}
		
		getTableModel().setDataArray(data);
	}

	public void populate()
	{
		if (getParentObject() != null)
			populate(getParentObject().getID());
	}

	public void populate(SelectionCriteria sc) 
	{
		// The criteria are ignored, and rows always reload by parent id.
		populate();
	}

	public Collection<?> getCollection(SelectionCriteria conditions)throws Exception 
	{
		return null;
	}

	public void deleteRecord(long id) throws Exception 
	{
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, Machine.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		return new MachineDialog(getAccessLevel(), tableModel, getParentObject());
	}

	protected IABSTableModel initTableModel() {
		return new MachineTableModel();
	}

	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// There are four columns of 75, 150, 75 and 75 pixels, tied by index to
		// MachineTableModel's columns 0 to 3.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));

		return tcm;
	}
}
