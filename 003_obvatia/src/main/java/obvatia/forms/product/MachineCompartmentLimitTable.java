/*
 * Shows the weight limits of one machine compartment inside its JMachineCompartment form, each row
 * a lower weight and a colour swatch. Rows come from getAllLimits, which either loads from the
 * server or takes the compartment's in-memory list, depending on the modes of the parent forms. A
 * delete first removes the limit from the parent form, then deletes it on the server if its ID is
 * not -1.
 */
package obvatia.forms.product;

import obvatia.bl.IPOChild;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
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

public class MachineCompartmentLimitTable extends JABSTablePanel 
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");
	
	public MachineCompartmentLimitTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 103, true, true, true, true, false);
		
		//Set the Access Level of the current Presentation Object
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		
		// With this flag set, the delete branch in tableChanged does not fire the property change.
		setDelFromDatabase(true);
		
		//Set the parent presentation object
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("MachineCompartmentLimits"));
	}
	
	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
		
		return null;
	}
	
	protected boolean actionsBeforeDelete(Object obj) throws Exception 
	{
		// Removing the limit from the parent compartment form before the superclass handles the
		// delete keeps the form's own list in step with the table.
		MachineCompartmentLimit limitToDelete = (MachineCompartmentLimit)obj;
		
		((JMachineCompartment)getParentPresentationObjectGeneric()).removeCompartmentLimit(limitToDelete);
		
		return super.actionsBeforeDelete(obj);
	}

	public void deleteRecord(long id) throws Exception {
		if (id != -1)
		{
			ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, MachineCompartmentLimit.class);
		}

	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new MachineCompartmentLimitDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new MachineCompartmentLimitTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75)); 
		tcm.addColumn(new TableColumn(1, 75)); 
		return tcm;
	}

	@Override
	public void populate()
	{
		populate(getAllLimits());
	}

	public void populate(ArrayList<?> data)
	{
		// The cast holds because initTableModel supplies a MachineCompartmentLimitTableModel, a
		// subclass of ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.populate(data);
	}
	
	
	public void tableChanged(TableModelEvent e) 
	{
		super.tableChanged(e);
		if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.UPDATE)
		{
			// Old and new values differ, so the property change is delivered to listeners every
			// time.
			firePropertyChange("tableModel", true, false);
		}
		if (e.getType() == TableModelEvent.DELETE && !isDelFromDatabase()) 
		{
			firePropertyChange("tableModel", true, false);
		}
		

	}

	
	private ArrayList<MachineCompartmentLimit> getAllLimits()
	{
		ArrayList<MachineCompartmentLimit> limits = null;
		// getParentObject must be non-null; its ID keys the server load, and the same object
		// supplies the in-memory list.
		long parentID = getParentObject().getID();
		MachineCompartment parent = (MachineCompartment)getParentObject();
		
		//load limits from db only when both this form and its parent form are in insert mode
		if(getParentPresentationObjectGeneric().getMode() == 2
			&& getParentPresentationObjectGeneric().getParentPresObjGeneric() != null
			&& getParentPresentationObjectGeneric().getParentPresObjGeneric().getMode() == 2)
		{
			try 
			{
				//load limits from db
				limits = ProxyAppServer.getInstance().getProductMgr().genericLoadAll(parentID, MachineCompartmentLimit.class);
			}
			catch (ServerArchipelException arche)
			{
				ExceptionHandler.handle(arche);
				// Only ServerArchipelException is caught; after it, populate receives null.
				limits = null;
			}
		}
		else
		{
			limits = parent.getAllMachineCompartmentLimit();
		}
		return limits;
	}
	

	@Override
	public void actionRefreshGrid() 
	{
		// A false from actionsBeforeRefresh leaves the grid unchanged; otherwise rows are reloaded
		// the same way populate does.
		if (!actionsBeforeRefresh()) return;
		populate(getAllLimits());
		actionsAfterRefresh();
	}

	public ArrayList<?> getDataArray()
	{
		return tableModel.getDataArray();
	}

	@Override
	protected void configureTable() 
	{
		table.setDefaultRenderer( Color.class, new MyColorCellRenderer() );
	}
	
	public static class MyColorCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table,
				Object value, 
				boolean isSelected,
				boolean hasFocus,
				int row,
				int col)
		{
				// DefaultTableCellRenderer keeps this as its unselected background, so an
				// unselected cell shows the limit's colour and a null colour falls back to the
				// table background; the empty string hides any text.
				setBackground((Color)value);
			Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
			return comp;
	    }
	}
	private class MachineCompartmentLimitTableModel extends ABSPOChildTableModel 
	{
		private static final int COLUMNS = 2;
	
		public MachineCompartmentLimitTableModel()
		{
			super();			
		}
		public int getColumnCount() 
		{
			return COLUMNS;
		}
	
		public String getColumnName(int col)
		{
		 	// res is set by a field initializer, which runs only after the superclass constructor,
		 	// so a column name requested earlier is served by loading the bundle here.
		 	if (res == null)
				res = ABSResourceBundle.getBundle("Machine_Res");
		 	switch (col)
			{
				case 0: return res.getString("lblFromWeight");
				case 1: return res.getString("lblColor");
			}							
			return null;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class<?> getColumnClass(int col)
		{
			switch (col)
			{
				case 0: return Integer.class;
				case 1: return Color.class;
			}
			return null;
		}
		protected Object getValueAtColumn(IPOChild poChild, int col)
		{
			MachineCompartmentLimit limit = (MachineCompartmentLimit) poChild;
			switch (col)
			{
				case 0: return String.valueOf(limit.getLowerWeightLimit());
				// The stored colour is a hex string, converted here to a Color for the renderer; a
				// missing colour gives null.
				case 1: return limit.getColor() != null ? 
						ABSUtil.getColorFromHexaValue(limit.getColor()) : null;
			}
			return null;
		}
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
	}

	private class MachineCompartmentLimitDialog extends JDataEntryDialog 
	{
		public MachineCompartmentLimitDialog(int accessLevel, IABSTableModel myModel)	throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("MachineCompartmentLimits"));
		}
	
		@Override
		protected JABSPresentationObject createPresentationObject() 
		{
			return new JMachineCompartmentLimit();
		}
		
	}

}
