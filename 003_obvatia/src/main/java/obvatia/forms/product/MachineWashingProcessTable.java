/*
 * Grid of the washing processes attached to one machine, always loaded from the server by the
 * parent object's id through the product manager. Rows are entered through an
 * AvailableMachineWashingProcess dialog that receives this panel itself. Deletions go by id
 * through the plant manager. Table changes raise a "tableModel" property change on UPDATE and
 * INSERT, and on DELETE only when database deletion is off. Cells of class Color are drawn as
 * plain colour swatches by the nested renderer.
 */
package obvatia.forms.product;

import obvatia.bl.product.MachineWashingProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.product.MachineWashingProcessTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MachineWashingProcessTable extends JABSTablePanel 
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");

	//Constructor
	public MachineWashingProcessTable(JABSPresentationObject parentDataEntryForm) 
	{
		super(false, 101);
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		// With database deletion on, DELETE events fire no property change in tableChanged.
		setDelFromDatabase(true);
		this.setParentPresentationObject(parentDataEntryForm);
		this.setTitle(res.getString("MachineWashingProcess"));
	}

	@Override
	public void populate() 
	{
		populate(getAllWashingProcesses());
	}
	
	public void populate(ArrayList<?> data) 
	{
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.populate(data);
	}
	
	public void tableChanged(TableModelEvent e) 
	{
		super.tableChanged(e);
		// True and false differ, so the property change is always delivered to listeners.
		if (e.getType() == TableModelEvent.UPDATE || e.getType() == TableModelEvent.INSERT) 
			firePropertyChange("tableModel", true, false);
		
		if (e.getType() == TableModelEvent.DELETE && isDelFromDatabase() == false) 
			firePropertyChange("tableModel", true, false);
	}
	
	private ArrayList<MachineWashingProcess> getAllWashingProcesses()
	{
		ArrayList<MachineWashingProcess> wpList = null;
		// The parent object must be set before any load. The id is read outside the try, so only
		// the server call's ServerArchipelException is caught.
		long parentID = getParentObject().getID();
		try 
		{
			wpList = (ArrayList<MachineWashingProcess>)ProxyAppServer.getInstance().getProductMgr().genericLoadAll(parentID, MachineWashingProcess.class);
		} 
		catch (ServerArchipelException e) 
		{
			// The error is reported, and null is returned and passed on to populate.
			ExceptionHandler.handle(e);
		}
		
		return wpList;
	}
	
	public void actionRefreshGrid()
	{
		// A false answer cancels the refresh, and actionsAfterRefresh is skipped.
		if(!actionsBeforeRefresh())
			return;

		ArrayList<MachineWashingProcess> wpList = getAllWashingProcesses();
		populate(wpList);
		actionsAfterRefresh();
	}
	
	public ArrayList<?> getDataArray()
	{
		return tableModel.getDataArray();
	}
		
	public Collection<?> getCollection(SelectionCriteria conditions)throws Exception 
	{
		return null;
	}
	
	public void deleteRecord(long id) throws Exception 
	{
		// An id of -1 makes this a no-op on the server.
		if (id != -1)
			ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, MachineWashingProcess.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		// The dialog receives this panel, not only its table model.
		return new AvailableMachineWashingProcess(getAccessLevel(), this);
	}
	
	protected IABSTableModel initTableModel() 
	{
		return new MachineWashingProcessTableModel();
	}

	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		return tcm;
	}
	
	protected void configureTable()
	{
		// Applies to every cell whose column class is Color; which columns report Color is decided
		// by MachineWashingProcessTableModel.
		table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
	}
	
	public static class MyColorCellRenderer extends DefaultTableCellRenderer 
	{
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) 
		{
			// setBackground stores the colour as the renderer's unselected background, so an
			// unselected cell shows it and a selected cell shows the table's selection colour. The
			// empty text leaves only the colour visible, and a null value falls back to the table
			// background.
			setBackground((Color) value);
			Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
			return comp;
		}
	}
}
