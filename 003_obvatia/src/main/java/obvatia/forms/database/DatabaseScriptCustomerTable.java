/*
 * Shows the customers linked to one database script in a single-selection table panel, where links
 * can be added through a dialog or deleted. The parent script must be set through
 * setParentDatabaseScript before loading. getCollection loads the customer links by the parent's
 * ID and returns null while no parent is set or its ID is -1. New rows are entered in
 * DatabaseScriptCustomerDialog, which hosts a JDatabaseScriptCustomer form and reloads the table
 * after each save.
 */
package obvatia.forms.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptCustomer;
import obvatia.models.database.DatabaseScriptCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DatabaseScriptCustomerTable extends JABSTablePanel {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("DatabaseScripts_Res");
	
	private DatabaseScript parentDatabaseScript;

	private String script;
	
	public DatabaseScriptCustomerTable(JABSPresentationObject parent) {
		super(true, 101);
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setTitle(res.getString("titleCustomers"));
		setParentObject(null);
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
		// The record to delete comes from the current selection rather than from id; converting
		// the view row to a model row keeps the right object when the view is sorted.
		int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		DatabaseScriptCustomer dsc = (DatabaseScriptCustomer) tableModel.getObjectAt(row);
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericChildDelete(dsc, DatabaseScriptCustomer.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new DatabaseScriptCustomerDialog(this.getAccessLevel(),tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new DatabaseScriptCustomerTableModel();
	}
	
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// An ID of -1 is treated like no parent, so nothing is loaded and null is returned.
		if (getParentDatabaseScript() == null || getParentDatabaseScript().getID() == -1) {
			return null;
		}
		try {
			return ProxyAppServer.getInstance().getApplicationAccessMgr()
					.genericLoadAll(getParentDatabaseScript().getID(),DatabaseScriptCustomer.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		// The four columns bind to model indices 0 to 3 and take the given widths in pixels.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80)); // Code
		tcm.addColumn(new TableColumn(1, 360)); // Customer
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 125));
		return tcm;
	}

	public class DatabaseScriptCustomerDialog extends JDataEntryDialog{

        public DatabaseScriptCustomerDialog(int accessLevel,IABSTableModel myModel) throws Exception
		{
			super(accessLevel,myModel, true);
			setTitleForm(res.getString("lblCustomer"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JDatabaseScriptCustomer();
		}
		public void actionAfterSave()
		{
			// Reloads the panel so a newly saved customer link shows up at once.
			populate();
		}
	}

	public void setParentDatabaseScript(DatabaseScript parentDatabaseScript) {
		this.parentDatabaseScript = parentDatabaseScript;
	}

	public DatabaseScript getParentDatabaseScript() {
		return parentDatabaseScript;
	}
	


}
