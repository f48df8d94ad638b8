/*
 * Collects an export mode, a business-unit range, a customer range and a date interval, checks
 * them in actionOk, and hands the bounds to a background thread that asks the billing manager to
 * export customer data and then invoice data. initializeMainPanel builds every control and then
 * calls fillDefaults, which needs those controls to exist. fillDefaults loads the lowest and
 * highest customer into minCustomer and maxCustomer, which later prefill the customer fields. The
 * export radio group notifies propertyChange, which locks or unlocks the All boxes and the date
 * fields. Ticking an All box switches actionOk from the chosen bounds to fixed full-range values.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportCustomerAndInvoiceDataForm extends ABSSelectionDialog implements java.beans.PropertyChangeListener{


	ABSResourceBundle res;

	//Panel Controls
	//"Business Unit"
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;

	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;

	//"Customer"
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

	//"Date"
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;


	//"Export"
	private ABSRBBtnGroup btnGroupExport;
	private JLabel lblExport;

	/**
	 * Lowest and highest customers, fetched once in fillDefaults; they prefill the From and To
	 * customer fields each time customer selection is turned on, and stay null if the fetch
	 * failed.
	 */
	Customer minCustomer;
	Customer maxCustomer;


	public ExportCustomerAndInvoiceDataForm(java.awt.Frame f) throws Exception {
		super(f);

		// res is assigned only in initializeMainPanel, so that method must have run before this
		// lookup or res is still null here.
		this.setTitle(res.getString("titleExportCustomersInvoices"));
	}


	/**
	* Initialisation of the fields after creating the form
	**/
	private void fillDefaults(){
		try{ 
			// Both lookups share one try, so if the first one fails the second is skipped as well;
			// the error is reported and the other defaults are still applied.
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false,false,0,false, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false,false,0,false, null);
		}catch(Exception e){ExceptionHandler.handle(e);}	

		//From and To Business Units Comboboxs
		cmbFromBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

		//All Business Units
		cbAllBusinessUnits.setSelected(true);
		// The check box state and the enabled state of the combos are set separately, so both
		// calls are needed to keep them in step.
		setBusinessUnitSelectionEnabled(false);

		//All Customers
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);

		//Export
		btnGroupExport.setSelectedValue(1);
	}


	/**
	 * Two radio options with values 1 and 2; optionValues and optionText are parallel arrays, so
	 * entry i of each must describe the same option.
	 */
	private class ExportRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res;

		ExportRBBtnGroup (){
			res = ABSResourceBundle.getBundle("ExportCustomerAndInvoiceDataForm_Res");

			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbExportAll1");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbExportAll2");
		}
	}


	//Business Unit
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}

		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);

		if (enabled) {
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
		}
	}


	//Customer
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}

		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);

		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}


	/**
	* Initialization of the panel used in this form.
	**/
	public void initializeMainPanel() throws Exception {

		// Must come before every getString below and before the constructor sets the title.
		res = ABSResourceBundle.getBundle("ExportCustomerAndInvoiceDataForm_Res");

		//1 Export
		lblExport = new JLabel();
		lblExport.setText(res.getString("lblExport"));

		btnGroupExport = new ExportRBBtnGroup().createABSRBBtnGroup();
		// The form listens to the export choice so that propertyChange can lock or unlock the
		// other controls.
		btnGroupExport.addPropertyChangeListener(this);


		//2 Date Intervall
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);

		linkFromToField(dfFromDate, dfToDate);


		//3 Business Unit
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);

		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);

		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking All disables the range combos and unticking enables them, so the combos
				// are active only when All is off.
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});


		//4 Customer
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomerNumber"));
	        srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setSearchForDebtor(true);

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
	        srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		srfToCustomer.setSearchForDebtor(true);

		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});


		// Controls are placed in a different order from the one in which they were built: the date
		// row comes after business unit and customer.
		mainPanel = new ABSGridBagPanel();

		//1 Export
		mainPanel.addComponent(lblExport, 1, 1);
		mainPanel.addComponent(btnGroupExport.getRBButton(1), 1, 2, 8, 1);
		mainPanel.addComponent(btnGroupExport.getRBButton(2), 2, 2, 8, 1);


		//3 Business Unit
		mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 3, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);

		//4 Customer
		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 4, 5);
		mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);

		//2 Date Intervall
		mainPanel.addComponent(lblFromDate, 5, 1);
		mainPanel.addComponent(dfFromDate, 5, 2, 3, 1);
		mainPanel.addComponent(lblToDate, 5, 5);
		mainPanel.addComponent(dfToDate, 5, 6, 3, 1);

		// Must stay last, because it fills and enables the controls built above.
		fillDefaults();
	}



	/**
	 * Checks dates, then business units, then customers; the first failure shows an error and
	 * returns false so the dialog stays open. On success it starts the export thread and returns
	 * true at once, without waiting for the export to finish.
	 */
	public boolean actionOk(){
		Date minDate,maxDate;
		long minCustomerNr, maxCustomerNr;
		String minBusinessUnitCode, maxBusinessUnitCode;

		//Date
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minDate = dfFromDate.getSQLDate();

		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDate = dfToDate.getSQLDate();
	
		// Equal dates pass; only a From date later than the To date is rejected.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//Business Unit range
		if (!cbAllBusinessUnits.isSelected()){
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();

			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();

			// Codes compare as strings, so for example "B10" sorts before "B9" because '1' is less
			// than '9'.
			if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else{
			// With All ticked, the bounds run from a single space to "ZZZZZZ" in string order.
			minBusinessUnitCode = " ";
			maxBusinessUnitCode = "ZZZZZZ";
		}

		//Customer range
		if (!cbAllCustomers.isSelected()){
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
			
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();

			// Equal numbers pass, so a range of one customer is allowed.
			if (maxCustomerNr < minCustomerNr) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else{
			// With All ticked, 0 and 999999999999 are sent as the customer number bounds.
			minCustomerNr = 0;
			maxCustomerNr = 999999999999L;
		}

		try{
			// Option 1 is sent as notexported = true and option 2 as false.
			new MyThread(btnGroupExport.getSelectedValue() == 1, minDate, maxDate, minBusinessUnitCode, maxBusinessUnitCode, minCustomerNr, maxCustomerNr).start();
			return true;
		}
		catch(Exception e){
		  	ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Carries the validated bounds to a worker thread so that the remote export calls run off the
	 * caller's thread; it shows no progress and only logs failures.
	 */
	private class MyThread extends Thread {

		Date minDate,maxDate;
		String minBusinessUnitCode, maxBusinessUnitCode;
		long minCustomerNr, maxCustomerNr;
		boolean notexported;

		MyThread(boolean notexported, Date minDate,Date maxDate,String minBusinessUnitCode, String maxBusinessUnitCode,long minCustomerNr, long maxCustomerNr) throws java.rmi.RemoteException{
			this.notexported = notexported;
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minBusinessUnitCode = minBusinessUnitCode;
			this.maxBusinessUnitCode = maxBusinessUnitCode;
			this.minCustomerNr = minCustomerNr;
			this.maxCustomerNr = maxCustomerNr;
		}
       	    
		public void run(){

			try{
				long dialogId = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("DIALOGS", "CODE", "dialog_id","ExportCustomerAndInvoiceData");
				
				// Customer export runs first and returns a job id that the invoice export
				// receives, so the two calls must stay in this order.
				long abslogprocessjobid = ProxyAppServer.getInstance().getBillingMgr().exportCustomerData(dialogId, notexported, minBusinessUnitCode, maxBusinessUnitCode,minCustomerNr, maxCustomerNr,ABSUtil.fromDateToLong(minDate), ABSUtil.fromDateToLong(maxDate));
			
				ProxyAppServer.getInstance().getBillingMgr().exportInvoiceData(notexported, minBusinessUnitCode, maxBusinessUnitCode,minCustomerNr, maxCustomerNr,ABSUtil.fromDateToLong(minDate), ABSUtil.fromDateToLong(maxDate),abslogprocessjobid);

			}catch(Exception ex){
			 	// If the customer export throws, the invoice export is skipped; the error is
			 	// logged with an empty message and no dialog.
			 	ExceptionHandler.handleWithLogOnly(ex, ""); 
			}
		}
	}

	/**
	 * Option 1 forces both All boxes on, locks them and disables the date fields; any other option
	 * unlocks them but still resets both All boxes to ticked.
	 */
	public void propertyChange(java.beans.PropertyChangeEvent evt){

		if (evt.getSource() == btnGroupExport){
			if (btnGroupExport.getSelectedValue() == 1){
				cbAllBusinessUnits.setSelected(true);
				cbAllBusinessUnits.setEnabled(false);
				cbAllCustomers.setSelected(true);
				cbAllCustomers.setEnabled(false);
				dfFromDate.setEnabled(false);
				dfToDate.setEnabled(false);
			}else{
				cbAllBusinessUnits.setSelected(true);
				cbAllBusinessUnits.setEnabled(true);
				cbAllCustomers.setSelected(true);
				cbAllCustomers.setEnabled(true);
				dfFromDate.setEnabled(true);
				dfToDate.setEnabled(true);
			}
		}
	}
}
