/*
 * Lists the employees tied to one selected employee function, for display and printing only.
 * populate(ef) stores the function and reloads. getCollection asks the plant manager for related
 * employees by the function's ID, filtered by an "only show active" checkbox that toggles the
 * reload. With no function set, no rows are fetched and the print header is empty. Adding and
 * deleting do nothing here: no dialog is created and deleteRecord is empty.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.models.plant.EmployeePerEmployeeFunctionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EmployeePerEmployeeFunctionTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle
			.getBundle("Employee_Res"); ;
	private EmployeeFunction employeeFunction;
	private JCheckBox cbOnlyShowActive;

	/**
	 * populate runs while employeeFunction is still null, so getCollection returns null and the
	 * table starts without rows.
	 */
	public EmployeePerEmployeeFunctionTable() {
		super(true, 96);
		setTitle(res.getString("titleEmployeesPerEmployeeFunction"));
		populate();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		// nothing to do
	}

	/**
	 * If res is still null when this runs, the bundle is loaded here so the checkbox label can be
	 * read. The checkbox starts selected, so only active employees are requested by default.
	 */
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		
		if(res==null){
			res = ABSResourceBundle.getBundle("Employee_Res");
		}
		cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));
		cbOnlyShowActive.setSelected(true);
		addToolPanel.add(cbOnlyShowActive);
		cbOnlyShowActive.addItemListener(new OnlyActiveItemListener());
	}

	protected IABSTableModel initTableModel() {
		return new EmployeePerEmployeeFunctionTableModel();
	}

	/**
	 * Shows model columns 0, 2, 6, 3 and 4, in that order and with those widths. Model columns 1
	 * and 5 are not displayed.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		TableColumn col = null;
		col = new TableColumn(0, 75); //EMPLOYEE CODE
		tcm.addColumn(col);
		col = new TableColumn(
				2, 75);
		tcm.addColumn(col);
		col = new TableColumn(
				6, 150);
		tcm.addColumn(col);
		col = new TableColumn(
				3, 75);
		tcm.addColumn(col);
		col = new TableColumn(
				4, 75);
		tcm.addColumn(col);
		return tcm;
	}

	public void populate(EmployeeFunction ef) {
		employeeFunction = ef;
		populate();
	}

	/**
	 * Ignores sc and filters only by the stored function's ID and the checkbox state. Returns null
	 * when no function has been set.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception{
		
		if(employeeFunction == null){
			return null;
		}
		
		ArrayList lines = ProxyAppServer.getInstance().getPlantMgr()
					.getRelatedEmployeesPerEmployeeFunction(
							employeeFunction.getID(), 
							cbOnlyShowActive.isSelected());
		return lines;	
	}

	/**
	 * Adds one header row with the function's code and description, and only when a function is
	 * set.
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		if(employeeFunction != null){
			header.add(new ABSPrintGridHeaderRow(
					res.getString("lblEmployeeFunction_Text"),employeeFunction.getCode(),
						employeeFunction.getDescription()));
		}
		return header;
	}
	
	private class OnlyActiveItemListener implements ItemListener {		
		public OnlyActiveItemListener() {
			// NOP
		}

		/**
		 * Reloads with the current selection criteria whenever the checkbox changes, so the active
		 * filter is applied straight away.
		 */
		public void itemStateChanged(ItemEvent ie) {
			populate(getCurrentSelectionCriteria());
		}
	}	
	
}
