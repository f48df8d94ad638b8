/*
 * Lists the survey types assigned to a single customer as the detail grid of a customer
 * master-detail view. setCustomer fixes the customer, locks the customer selector and loads the
 * rows; a null customer clears the grid instead. actionRefreshGrid repeats the same load or clear
 * between the before and after refresh hooks. populate(long) fetches CustomerSurveyType records
 * for that customer ID through the customer manager. The customer held in the field also feeds the
 * header row used for printing.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.customer.SurveyTypesPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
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

public class SurveyTypesPerCustomerTable extends CustomerMasterDetailTable {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
	/**
	 * Set only by setCustomer and read by the refresh, getParentObject and print-header code.
	 */
	Customer customer;

	public SurveyTypesPerCustomerTable( Frame frame, JABSPresentationObject parentDataEntryForm ){
		super(frame, 111);
		this.setTitle(res.getString("titleCustomerSatisfactionSurvey"));
		// A null parent form leaves the access level unchanged.
		if(parentDataEntryForm != null) this.setAccessLevel( parentDataEntryForm.getAccessLevel() );
		this.setDelFromDatabase(true);
		this.setParentPresentationObject(parentDataEntryForm);	
		this.setDisplayCounterInStatusBar(false);
		srfCustomer.setFilterForBusinessUnit(true);
		this.cbOnlyShowActive.setVisible(false);

	}


	public void setCustomer(Customer customer)
	{
		srfCustomer.setPersistentObject(customer);
		// The selector is disabled because the customer is chosen by the caller, not by the user
		// in this grid.
		srfCustomer.setEnabled(false);
		this.customer = customer;
		// Example: setCustomer(null) empties the model, while a customer with ID 42 calls
		// populate(42).
		if(customer == null)
			tableModel.removeAllRows();
		else
			this.populate(customer.getID());
	}


	public PersistentObject getParentObject() {
		return customer;
	}


	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SurveyTypeCustomerDialog(this.getAccessLevel(), tableModel);
	}


	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, CustomerSurveyType.class);
	}


	@Override
	protected IABSTableModel initTableModel() {
		return new SurveyTypesPerCustomerTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		//default column widths
		final int survey_type = 		75;
		final int Frequency =			75;
		final int next_date =			75;
		final int contact_person =		100;
		final int phone =	 			75;

		// Only model columns 0, 1, 2, 4 and 5 get view columns; model column 3 is not shown. The
		// preferred total width is 75+75+75+100+75 = 400.
		tcm.addColumn(new TableColumn(0, survey_type));
		tcm.addColumn(new TableColumn(1, Frequency));
		tcm.addColumn(new TableColumn(2, next_date));
		tcm.addColumn(new TableColumn(4, contact_person));
		tcm.addColumn(new TableColumn(5, phone));

		return tcm;
	}

	@Override
	public void actionRefreshGrid() {
		// When actionsBeforeRefresh returns false, nothing is reloaded and actionsAfterRefresh is
		// not called.
		if (!actionsBeforeRefresh()) return;

		// A null customer clears the rows, as in setCustomer.
		if(customer == null)
			tableModel.removeAllRows();
		else
			this.populate(customer.getID());		
		actionsAfterRefresh();
	}


	public void populate(long customerID) {
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;

		// Only a positive ID leads to a server fetch; zero or a negative ID populates the model
		// with null.
		if (customerID > 0) {
			try {
				SelectionCriteria sc = new SelectionCriteria();
				// The condition is placed on the customer field with customerID as its value, so
				// the fetch is limited to that customer's survey types.
				sc.addCondition("customer", 1, 
						customerID, 9);

				ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc,CustomerSurveyType.class); 


				poChildTM.populate(data);
			} catch (Exception e) {
				// On failure, populate is never reached, so the grid keeps whatever rows it had
				// before.
				ExceptionHandler.handle(e);
			}
		} else
			poChildTM.populate(null);

	}


	public Collection getCollection(SelectionCriteria sc) {
		return null;
	}


	protected void populate(Customer customer, boolean onlyShowActive) {
	}


	public class SurveyTypeCustomerDialog extends JDataEntryDialog {
		public SurveyTypeCustomerDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {
			super(accessLevel, myModel, true);

			this.setTitleForm(res.getString("titleCustomerSatisfactionSurvey2"));

		}

		protected JABSPresentationObject createPresentationObject() {
			return new JSurveyTypePerCustomer();
		}

		public void setAccessLevel(int accessLevel) {
			super.setAccessLevel(accessLevel);
			// Access level 0 leads to setMode(2); any other value, for example 1, leads to
			// setMode(3).
			this.setMode((accessLevel==0) ? 2 : 3);
		}
	}

	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// The header takes the customer's number and name, so setCustomer must already have been
		// given a customer.
		Customer cust = (Customer) this.getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"),
				cust.getNumber(), cust.getName()));
		return header;
	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
	}	
	
}
