/*
 * Grid of the client delivery-note remarks of one customer. setCustomer locks the customer search
 * field and loads rows from the server through populate(long), which filters on customer_id. Rows
 * are edited in the inner dialog, which shares the grid's table model, and deletions are sent to
 * the server with the customer's ID. Printing adds a header row with the customer's number and
 * name.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.pwb.CustomerClientDelNoteRemarkTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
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

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerClientDelNoteRemarkTable extends CustomerMasterDetailTable
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
  private long custID;
  private long lstartdate;
  private Customer customer;
  
	public CustomerClientDelNoteRemarkTable(Frame frame, JABSPresentationObject parentDataEntryForm) {
		super(frame, 111);
		setTitle(res.getString("titleCustomerClientDelNoteRemarks"));
		this.setParentPresentationObject(parentDataEntryForm);
		setDelFromDatabase(true);
		setDisplayCounterInStatusBar(false);
		
		srfCustomer.setFilterForBusinessUnit(true);
		cbOnlyShowActive.setVisible(false);
	}
	
	/**
	 * Ties the table to one customer: the search field is locked to it and its rows are loaded
	 * from the server, while a null customer just empties the table.
	 */
	public void setCustomer(Customer customer) {
		srfCustomer.setPersistentObject(customer);
		srfCustomer.setEnabled(false);
		this.customer = customer;
		if (customer == null) {
			tableModel.removeAllRows();
		}
		else
			populate(customer.getID());
		
		setParentObject(customer);
	}
  
  /**
   * Returns the customer from setCustomer; getHeaderForPrint casts this result and reads from it,
   * so it must be non-null when printing.
   */
  public PersistentObject getParentObject() {
  	return customer;
  }

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CustomerClientDelNoteRemarkDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
    // Uses the customer field, so setCustomer must have been called with a non-null customer
    // before a delete.
    ProxyAppServer.getInstance().getPWBMgr().deleteCustomerClientDelNoteRemark(customer.getID(), id);
	}
	
	protected IABSTableModel initTableModel() {
		return new CustomerClientDelNoteRemarkTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		// Columns by model index: 0 and 1 at width 100, 2 at width 230.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 230));
		
		return tcm;
	}

	public void actionRefreshGrid() {
		if (!actionsBeforeRefresh())
			return;

  	// Reloads for the current customer, so setCustomer must have set a non-null one.
  	populate(customer.getID());
  	
		actionsAfterRefresh();
	}
	
	public void populate(long customerID) {
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
 		
    // An ID of zero or below skips the query and leaves the current rows as they are; a failed
    // query is reported and also keeps the old rows.
    if (customerID > 0) {
  		try {
	  		SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);
        ArrayList data = ProxyAppServer.getInstance().getPWBMgr().getAllCustomerClientDelNoteRemarks(sc);
        poChildTM.populate(data);
  		}
  		catch (Exception e) {
  			ExceptionHandler.handle(e);
  		}
    }
	}

	/**
	 * Loading goes through populate(long); this hook does nothing here.
	 */
	protected void populate(Customer customer, boolean onlyShowActive) {
	}

	public Collection getCollection(SelectionCriteria sc) {
		return null;
	}

	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		
		Customer cust = (Customer)getParentObject();
		// One header row with the customer's number and name, taken from the parent object.
		header.add(new ABSPrintGridHeaderRow(res.getString("titleCustomer"), Long.valueOf(cust.getNumber()), cust.getName()));
		
		return header;
  }  		

	/**
	 * Edit dialog for a single remark, working on the grid's own table model.
	 */
	private class CustomerClientDelNoteRemarkDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
	
		public CustomerClientDelNoteRemarkDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleCustomerClientDelNoteRemark"));
		}
	
		protected JABSPresentationObject createPresentationObject() {
			return new JCustomerClientDelNoteRemark();
		}
	
		protected void updatePresentationObject(int modelIndex) throws Exception {
			// Shows the row at modelIndex of the shared table model in the form.
			absPresentationObject.setCurrentObject((PersistentObject)tableModel.getObjectAt(modelIndex));
		}

		public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			return super.actionOpen(mode, tablePanel, parentPresentationObject);
		}

		public boolean actionClose() {
			boolean ret = super.actionClose();
			// Locks the customer search field again after editing, so the table stays tied to the
			// customer set in setCustomer.
			CustomerClientDelNoteRemarkTable.this.srfCustomer.setEnabled(false);
			return ret;
		}
	}
	
	protected void refreshToolbar() {
		super.refreshToolbar();
	}	
}
