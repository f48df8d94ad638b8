/*
 * Lists one employee's turnover groups with their commission percentages, which the billing
 * manager loads filtered by the parent employee's id. The parent object must be an Employee,
 * because populate and deleteRecord cast it. saveAllLines inserts rows flagged 'I' and deletes
 * rows flagged 'D', while actionSave sends an update for every row. Both validate the commission
 * percentage through validateLines and then reload the table from the server.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.EmployeeTurnoverGroup;
import obvatia.bl.plant.Employee;
import obvatia.models.billing.EmployeeTurnoverGroupsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* Table containing <code>EmployeeTurnoverGroup</code>s of an employee
*/
public final class EmployeeTurnoverGroupsTable extends JABSTablePanel {

	ABSResourceBundle res =
		ABSResourceBundle.getBundle ("Employee_Res");

	private Employee employee;

	/**
	 * Constructor
	 * @param  parentDataEntryForm  parent DataEntryForm that holds this
	 *                              table
	 */
	public EmployeeTurnoverGroupsTable(JABSPresentationObject parentDataEntryForm)
	{
		super (false,101);
		setTitle (res.getString ("tableTurnover_Groups"));
		setAccessLevel (parentDataEntryForm.getAccessLevel ());
		setDelFromDatabase (true);
		setParentPresentationObject (parentDataEntryForm);
	}
	/**
	 * Delete item from database.
	 * @param  id  id of item
	 */
	public void deleteRecord(long id) throws Exception
	{
		// The delete call takes both the parent employee's id and the id of the turnover-group
		// row.
		ProxyAppServer.getInstance().getBillingMgr().deleteEmployeeTurnoverGroup(((Employee)getParentObject()).getID(),id);
	}
	/**
	 * Returns all <code>EmployeeTurnoverGroup</code>s matching the
	 * selection criteria
	 * @param conditions Selection criteria
	 * @return  Collection
	 */
	public Collection getCollection(SelectionCriteria conditions)
	{
		try{
			return  ProxyAppServer.getInstance().getBillingMgr ().
				getAllEmployeeTurnoverGroups(conditions);
		} catch (Exception ex) {
			ExceptionHandler.handle (ex);
		}
		// On a server error the handler reports it and null is returned instead of a collection.
		return null;
	}
	/**
	 * Creates data entry dialog for
	 * <code>Employee Turnover Group</code>
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new AvailableEmployeeTurnoverGroups(getAccessLevel (),this);
	}
	protected IABSTableModel initTableModel()
	{
		return new EmployeeTurnoverGroupsTableModel();
	}
	/**
	 * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
	 * Order of Column:
	 * 1. Turnover Group code
	 * 2. Name
	 * 3. Commission Percentage
	 */
	protected TableColumnModel initTableColumnModel()
	{
		// The column indexes 0 to 2 map to the model's code, name and commission columns, with
		// widths of 80, 300 and 100.
		TableColumnModel tcm = new DefaultTableColumnModel();
		TableColumn column;
		column = new TableColumn (0,80);  //Turnover Group code
		tcm.addColumn (column);
		column = new TableColumn (1,300);  //name of Turnover Group
		tcm.addColumn (column);
		column = new TableColumn (2,100); 			 //Commission Percentage
		tcm.addColumn (column);
		return tcm;
	}

	public void populate()
	{
		employee = (Employee) getParentObject();
		SelectionCriteria sc = new SelectionCriteria();
		// The rows are limited to the parent employee's id, and that employee is also cached in
		// the employee field.
		sc.addCondition("employee",1,Long.valueOf(employee.getID()),9);
		populate(sc);
	}

	protected void configureTable()
	{
		// Only the commission column, index 2, gets a numeric editor and an amount renderer; the
		// other columns use the defaults.
		table.setCellEditor(2, RealCellEditor.createRealCellEditor(6,2,false));
		table.setCellRenderer(2,new AmountCellRenderer(2));
	}

	public boolean validateSelectedValues()
	{
		// This stops at the first invalid row, so at most one warning is shown per call.
		ArrayList ar = tableModel.getDataArray();
		Iterator it = ar.iterator();
		EmployeeTurnoverGroup etg;
		while (it.hasNext()) {
			etg=(EmployeeTurnoverGroup)it.next();
			if(!validateLines(etg)){
				return false;
			}
		}
		return true;
	}

	public void saveAllLines()
	{
		ArrayList ar = tableModel.getDataArray();
		Iterator it = ar.iterator();
		EmployeeTurnoverGroup etg;
		while (it.hasNext()) {
			etg=(EmployeeTurnoverGroup)it.next();
			// An inserted row that fails validation is skipped after its warning while the other
			// rows are still processed; rows flagged otherwise are neither inserted nor deleted.
			if(etg.getDbFlag() == 'I'){
				if(!validateLines(etg)){
					continue;
				}
				try{
					ProxyAppServer.getInstance().getBillingMgr().addEmployeeTurnoverGroup(etg);
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog (ex,
						res.getString("msgFailed_to_insert1") + etg.getTurnoverGroup().getCode());
				}
			}
			if(etg.getDbFlag() == 'D'){
				try{
					ProxyAppServer.getInstance().getBillingMgr().deleteEmployeeTurnoverGroup(etg.getEmployee().getID(),etg.getID());
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog (ex,
						res.getString("msgFailed_to_delete1") + etg.getTurnoverGroup().getCode());
				}
			}
		}
		// Reloading replaces the local rows and their flags with the server's state, so skipped
		// inserts are lost.
		populate();
	}

	public boolean actionSave()
	{
		ArrayList ar = tableModel.getDataArray();
		Iterator it = ar.iterator();
		EmployeeTurnoverGroup etg;
		while (it.hasNext()) {
			etg=(EmployeeTurnoverGroup)it.next();
			// An invalid row stops the save, but rows earlier in the list are already updated and
			// the table is not reloaded; update failures are only reported, and the method still
			// returns true.
			if(!validateLines(etg)){
				return false;
			}
			try{
				ProxyAppServer.getInstance().getBillingMgr().updateEmployeeTurnoverGroup(etg);
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog (ex,
					res.getString ("msgFailed_to_update") + etg.getTurnoverGroup().getCode());
			}
		}
		populate();
		return true;
	}
	private boolean validateLines(EmployeeTurnoverGroup etg)
	{
		// The limit is strict: 99.99 passes and 100 is rejected. There is no lower bound, so
		// negative values pass.
		if(etg.getCommissionPercentage()>99.99){
			JOptionPane.showMessageDialog(this,res.getString ("msgCommmissionPercValid"),res.getString("msgWarning"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
