/*
 * Swing data-entry panel that edits one customer–activity record: which business unit processes
 * it, which invoices it, an optional internal processing unit, the cut-off date, the invoice
 * frequency, advance-invoicing dates, a reference number and up to two sales employees. jbInit
 * calls initialize, which reads the module flags before building any widget, and then lays the
 * widgets out in rows. mapObjectToScreen fills and enables the fields by mode, access level and
 * module flags, and mapScreenToObject copies them back. validateObject runs server-side duplicate
 * and billing checks before create or store persist the record. load snapshots the previous
 * business units, frequency and cut-off date, and store and validateObject compare against that
 * snapshot. Combo listeners form a chain: activity refreshes the processing units, processing unit
 * refreshes the invoicing unit, and invoicing unit recomputes cut-off date access and the
 * frequency list.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.InternalBUActivities;
import obvatia.bl.product.Activity;
import obvatia.forms.billing.InvoiceFrequencyComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class JCustomerActivities extends JABSPresentationObject {
	/**
	 * Resource bundle for labels and messages, created lazily by the constructor or by initialize,
	 * whichever needs it first.
	 */
	ABSResourceBundle res1;
	protected JPanel panelMain;
	protected JLabel lblCustomer;

	protected JABSRedisplayField txtCustomer;

	protected JLabel lblActivity;

	protected ActivityComboBox cmbActivity;

	protected JABSFaddingLabel titleProcessedBy;

	protected JLabel lblProcessedBU;

	protected BusinessUnitComboBox cmbProcessedBU;

	protected JABSFaddingLabel titleInvoicedBy;

	protected JLabel lblInvoicedBU;

	protected BusinessUnitComboBox cmbInvoicedBU;
	
	protected JABSFaddingLabel titleInternalProcessBU;
	
	protected JLabel lblInternalProcessBU;
	
	protected BusinessUnitComboBox cmbInternalProcessBU;

	/**
	 * Record last shown by mapObjectToScreen; validateObject skips rows whose processing unit
	 * matches this record's.
	 */
	protected CustomerActivities dbCustAct;

	protected JLabel lblCutOffDate;

	protected JABSDateField dfCutOffDate;

	protected JLabel lblFromDateInAdvance;

	protected JABSDateField dfFromDateInAdvance;

	protected JLabel lblInvoiceFrequency;

	protected InvoiceFrequencyComboBox cmbInvoiceFrequency;

	protected JABSCheckBox cbSeparateInvoice;

	protected JLabel lblToDateInAdvance;

	protected JABSDateField dfToDateInAdvance;

	protected JABSCheckBox cbIncludeNotActivityRelCharges;

	/**
	 * Frequency last accepted by the panel; set by load, advanced by actionFrequencyChanged and
	 * put back into the combo when validateObject rejects the frequency.
	 */
	private InvoiceFrequency prevInvoiceFrequency;
	
	private JLabel lblSalesEmployee1;
	
	private JABSEmployeeSearchField srfSalesEmployee1;
	
	private JLabel lblSalesEmployee2;
	
	private JABSEmployeeSearchField srfSalesEmployee2;
	
	/**
	 * Activity for which the processing-unit list was last loaded, so refreshProcessedBU reloads
	 * only when the activity ID changes; mapObjectToScreen sets it to null to force a reload.
	 */
	protected Activity prevSelectedActivity = null; 
	/**
	 * Whether the cut-off date may be edited, computed in mapObjectToScreen from the server and
	 * the customer's settings.
	 */
	private boolean changeDate = false;
	/**
	 * True when mapObjectToScreen filled the cut-off date itself, which makes setSomethingChanged
	 * report the form as changed until validateObject clears it.
	 */
	private boolean changedDate = false;
	boolean hasInvoicePerActivity;
	/**
	 * User-group permission read in the constructor; stays false when the lookup fails.
	 */
	private boolean allowInvoiceTillDate = false;
	/**
	 * Cut-off date as loaded; validateObject restores it when the existing-invoice confirmation is
	 * not accepted.
	 */
	private Date prevCutOffDate = null;
	/**
	 * Parent customer, refreshed on every screen/object mapping.
	 */
	Customer customer;
	/**
	 * Processing and invoicing units as loaded; store always dereferences prevProcessBu, so load
	 * must have run before store.
	 */
	BusinessUnit prevProcessBu;
	BusinessUnit prevInvoiceBu;
	/**
	 * Cached result of the sales-employee module lookup; the flag below records that the lookup
	 * has happened.
	 */
	private boolean hasZipSalesEmployeeModule;
	private boolean zipSalesEmployeeModuleRead;
	/**
	 * Read only when the sales-employee module is present; when false, validateObject rejects two
	 * identical sales employees.
	 */
	private boolean allowDuplicateSalesPersonSysSetting;
	/**
	 * Set in initialize; the internal-processing widgets exist only when it is true, so every use
	 * of them is guarded by this flag.
	 */
	private boolean hasINTERNALCALC;
	
	protected JLabel lblReferenceNumber;
	protected JABSStringTextField txtReferenceNumber;
	/**
	 * True only when the customer invoices all services directly and the parent table already
	 * holds at least one row; computed in mapObjectToScreen.
	 */
	boolean isDirectInvoiceAllServices;
	/**
	 * Row count of the parent dialog's table at the last mapObjectToScreen call.
	 */
	int noOfCustomerActivities;
	/**
	 * Kept in a field so removeActionProcessBU and addActionProcessBU detach and reattach the same
	 * listener instance.
	 */
	private ActionListener processBUAction;
	private boolean hasBM2Excess;
	/**
	 * True when the database code equals, ignoring case, one of the six CustomerCode entries
	 * tested in the constructor.
	 */
	private boolean isHOWRelated =false;
	/**
	 * Database code from the server, also checked in refreshInternalProcessBU.
	 */
	private String customerCode=null;

	/**
	 * Fields with explicit initializers, such as changeDate or customerCode, are assigned only
	 * after super() returns, so state computed during construction must go in this body or in
	 * fields without initializers.
	 */
	public JCustomerActivities() {
		super();
		// Starts with an empty record that mapScreenToObject fills before create.
		setCurrentObject(new CustomerActivities());
		// The same item listener is registered on both unit combos, so a change of processing unit
		// also recomputes cut-off date access and the frequency list from the invoicing unit.
		cmbInvoicedBU.addItemListener(new MyActionListener());
		cmbProcessedBU.addItemListener(new MyActionListener());
		// A failed permission lookup is only logged, leaving allowInvoiceTillDate false.
		try {
			allowInvoiceTillDate = ProxyAppServer.getInstance()
					.getApplicationAccessMgr().isUserGroupAllowInvoicedTill(
							ProxyAppServer.getInstance().getCurrentSysUserID());
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		// The duplicate-sales-person setting matters only with the module; a failed read is
		// reported and treated as false, so duplicates are then rejected.
		if (hasZipSalesEmployeeModule()) {
			if (res1 == null) {
				res1 = ABSResourceBundle.getBundle("CustomerActivities_Res");
			}
			try {
				allowDuplicateSalesPersonSysSetting = ProxyAppServer
						.getInstance().getBooleanSettingValue(
								"ALLOWDUPLSALESPERSONACTCU");
			} catch (Exception ex) {
				ExceptionHandler.handle(ex, res1
						.getString("msgErrorGettingSystemSetting")
						+ " "
						+ "ALLOWDUPLSALESPERSONACTCU");
				allowDuplicateSalesPersonSysSetting = false;
			}
		}
		// Module check against the plant of the current business unit; any failure counts as not
		// installed.
		try {
			hasBM2Excess = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"BM2EXCESS");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,
					"Cannot check module BM2EXCESS");
			hasBM2Excess = false;
		}
		// A null database code or a failed lookup leaves isHOWRelated false.
		try{
			customerCode=ProxyAppServer.getInstance().getDatabaseCode();
		    isHOWRelated=customerCode!=null && (CustomerCode.HOW.getCode().equalsIgnoreCase(customerCode)||CustomerCode.HHM.getCode().equalsIgnoreCase(customerCode) ||
		    		CustomerCode.HCZ.getCode().equalsIgnoreCase(customerCode)||CustomerCode.HSC.getCode().equalsIgnoreCase(customerCode)||
		    		CustomerCode.HCO.getCode().equalsIgnoreCase(customerCode)||CustomerCode.HSL.getCode().equalsIgnoreCase(customerCode));
		    
		}catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,
					"Cannot check dabasecode ");
			isHOWRelated = false;
		}
	}

	/**
	 * The read flag is set even after a failed lookup, so a failure is not retried and the module
	 * counts as absent for the rest of this panel's life.
	 */
	private boolean hasZipSalesEmployeeModule() {
		if (zipSalesEmployeeModuleRead) {
			return hasZipSalesEmployeeModule;
		}
		try {
			hasZipSalesEmployeeModule = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"ZIPSALESEMPLOYEE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
			hasZipSalesEmployeeModule = false;
		}
		zipSalesEmployeeModuleRead = true;
		return hasZipSalesEmployeeModule;
	}

	/**
	 * The server returns the new ID, which is stored back on the same object so later store and
	 * remove calls address the persisted row.
	 */
	@Override
	public void create() throws Exception {
		CustomerActivities po = (CustomerActivities) getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getCustomerMgr()
				.addCustomerActivities(po));
	}

	/**
	 * The id argument is a row index into the parent dialog's table model, not a database key; the
	 * Long values in columns 0 and 3 of that row are passed with the customer's ID to fetch the
	 * record.
	 */
	@Override
	public PersistentObject load(long id) throws Exception {
		ArrayList row = (ArrayList) ((JDataEntryDialog) getParentDataEntryForm())
				.getTableModel().getObjectAt((int) id);
		long customer_id = ((PersistentObject) (getParentObject())).getID();
		CustomerActivities custAct = (CustomerActivities) ProxyAppServer
				.getInstance().getCustomerMgr().getCustomerActivities(
						customer_id, ((Long) row.get(0)).longValue(),
						((Long) row.get(3)).longValue());
		// Snapshot used later by store, validateObject and actionFrequencyChanged to detect what
		// the user changed.
		prevProcessBu = custAct.getProcessBusinessUnit();
		prevInvoiceBu = custAct.getInvoiceBusinessUnit();
		prevInvoiceFrequency = custAct.getInvoiceFrequency();
		prevCutOffDate = custAct.getCutOffDate();
		return custAct;
	}

	/**
	 * Deletes by customer, activity and processing unit.
	 */
	@Override
	public void remove() throws Exception {
		CustomerActivities custAct = (CustomerActivities) getCurrentObject();
		ProxyAppServer.getInstance().getCustomerMgr()
				.deleteCustomerActivities(custAct.getCustomer().getID(),
						custAct.getActivity().getID(),
						custAct.getProcessBusinessUnit().getID(), true);
	}

	/**
	 * When the processing unit changed and a record exists under the previous unit, that record is
	 * deleted and a new one is added under the new unit, then updateRentBusinessUnit is given the
	 * new unit, customer, activity and previous unit; otherwise the record is updated in place.
	 */
	@Override
	public void store() throws Exception {
		CustomerActivities po = (CustomerActivities) getCurrentObject();
		if (prevProcessBu.getID() != po.getProcessBusinessUnit().getID()) {
			if (ProxyAppServer.getInstance().getCustomerMgr()
					.isDefinedCustomerActivity(po.getCustomer().getID(),
							po.getActivity().getID(), prevProcessBu.getID())) {
				ProxyAppServer.getInstance().getCustomerMgr()
						.deleteCustomerActivities(po.getCustomer().getID(),
								po.getActivity().getID(), prevProcessBu.getID(),
								false);
				po.setID(ProxyAppServer.getInstance().getCustomerMgr()
						.addCustomerActivities(po));
				ProxyAppServer.getInstance().getCustomerMgr()
						.updateRentBusinessUnit(
								po.getProcessBusinessUnit().getID(),
								po.getCustomer().getID(),
								po.getActivity().getID(),
								prevProcessBu.getID());
			}
		} else
			ProxyAppServer.getInstance().getCustomerMgr()
					.updateCustomerActivities(po);
	}

	/**
	 * Copies widget values into the record; the customer always comes from the parent object, not
	 * from a widget.
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		CustomerActivities custAct = (CustomerActivities) po;
		customer = (Customer) getParentObject();
		custAct.setCustomer(customer);
		custAct.setActivity((Activity) cmbActivity.getSelectedItem());
		custAct.setProcessBusinessUnit((BusinessUnit) cmbProcessedBU
				.getSelectedItem());
		custAct.setInvoiceBusinessUnit((BusinessUnit) cmbInvoicedBU
				.getSelectedItem());
		custAct.setCutOffDate(dfCutOffDate.getSQLDate());
		custAct.setInvoiceFrequency((InvoiceFrequency) cmbInvoiceFrequency
				.getSelectedItem());
		custAct.setSeparateInvoice(cbSeparateInvoice.isSelected());
		custAct
				.setIncludeNotActivityRelCharges(cbIncludeNotActivityRelCharges
						.isSelected());
		custAct.setFromDateInAdvance(dfFromDateInAdvance.getSQLDate());
		custAct.setToDateInAdvance(dfToDateInAdvance.getSQLDate());
		// Sales employees and the reference number are copied only with their modules, since the
		// widgets may otherwise be missing or hidden.
		if (hasZipSalesEmployeeModule()) {
			custAct.setSalesEmployee1(srfSalesEmployee1.getSelectedEmployee());
			custAct.setSalesEmployee2(srfSalesEmployee2.getSelectedEmployee());
		}
		if(hasInvoicePerActivity){			
			custAct.setActivityReference(txtReferenceNumber.getText());
		}
		// Without the INTERNALCALC module the internal unit is cleared, except in mode 2, where
		// the value already on the record is kept.
		if (hasINTERNALCALC) {
			custAct.setInternalProcessingBU((BusinessUnit) cmbInternalProcessBU
					.getSelectedItem());
		} else {
			if (getMode() != 2) {
				custAct.setInternalProcessingBU(null);
			}
		}
	}

	/**
	 * Order matters: activity first, since it drives the processing-unit list, then processing and
	 * invoicing units, then frequency, then the cut-off date computed from them, and finally the
	 * stored cut-off date outside mode 1.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		clearAllFields();
		// The row count is refreshed only inside a parent dialog; otherwise the previous count is
		// kept.
		if(getParentDataEntryForm()!=null)
		noOfCustomerActivities=((JDataEntryDialog) getParentDataEntryForm())
		.getTableModel().getRowCount();
		
		CustomerActivities custAct = (CustomerActivities) po;
		dbCustAct = custAct;
		customer = (Customer) getParentObject();
		ArrayList cutOffDateAndInvoicingBU = null;
		
		if (customer != null) {
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer
					.getName());
			// Without split invoices per activity the frequency becomes optional.
			if(!customer.isSplitInvoicesPerActivity()){
				cmbInvoiceFrequency.setNotNull(false);
			}
		}
		cmbActivity.setSelectedItem(custAct.getActivity());
		// Clearing the remembered activity makes refreshProcessedBU reload the list even if the
		// same activity is shown again.
		prevSelectedActivity = null;		
		if (getMode() != 1) {
			refreshProcessedBU();
		}
		cmbProcessedBU.setSelectedItem(custAct.getProcessBusinessUnit());
		
		// The invoicing-unit list is loaded once, only when it is still empty.
		if (cmbInvoicedBU.getItemCount() == 0) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("combo", 1, " ", 9);
			cmbInvoicedBU.refresh(sc);
		}
		cmbInvoicedBU.setSelectedItem(custAct.getInvoiceBusinessUnit());
		// Example: a direct-invoice customer with two rows in the table gives true; with zero rows
		// it gives false, so the customer's first activity follows the normal rules.
		if(customer!=null && customer.isDirectInvAllServices() && noOfCustomerActivities>0){
			isDirectInvoiceAllServices=true;	
		}else{
			isDirectInvoiceAllServices=false;
		}
		
		// In mode 1 the invoicing unit defaults to the customer's default; for direct invoicing of
		// all services it is taken from element 1 of the contract manager's list (element 0 is the
		// cut-off date used below), falling back to the default when the list is null.
		if(getMode()==1){
			if (!isDirectInvoiceAllServices) {
				cmbInvoicedBU.setSelectedItem(customer.getDefaultInvoiceBU());
			} else {
				try {
					cutOffDateAndInvoicingBU = ProxyAppServer.getInstance()
							.getContractMgr().getCutOffDateAndInvoicingBU(
									customer.getID());
					if (cutOffDateAndInvoicingBU != null) {
						cmbInvoicedBU
								.setSelectedItemByID(((Long) cutOffDateAndInvoicingBU
										.get(1)).longValue());
					} else {
						cmbInvoicedBU.setSelectedItem(customer
								.getDefaultInvoiceBU());
					}
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, "");
				}
			}
		
}	if(!isDirectInvoiceAllServices){
	cmbInvoicedBU.setEnabled(getMode() != 3 && getAccessLevel()==0);
}else{
	cmbInvoicedBU.setEnabled(getMode() == 1?false:(noOfCustomerActivities<=1));
}
		// The frequency list depends on the selected invoicing unit, so it is reloaded after that
		// unit is chosen.
		cmbInvoiceFrequency.refresh((BusinessUnit) cmbInvoicedBU
				.getSelectedItem(), 1, true, false, customer != null
				&& customer.isDirectInvAllServices());
		// The activity can be changed only outside modes 2 and 3 and at access level 0.
		if ((getMode() != 2)
				&& (getMode() != 3)) {
				cmbActivity.setEnabled(getMode() != 3 && getAccessLevel()==0);
		} else {
			cmbActivity.setEnabled(false);
		}

		// changeDate starts permissive and changedDate false; the block below narrows them.
		changeDate = true;
		changedDate = false;
		BusinessUnit bu = (BusinessUnit) cmbInvoicedBU.getSelectedItem();				
		try {
			// In mode 1, a contract cut-off date is copied and locked; otherwise fillCutOffDate
			// computes one and changedDate marks the form as changed. Other modes ask the server
			// whether the cut-off date for this customer and invoicing unit may change. Without a
			// customer or stored invoicing unit, changeDate stays true.
			if (customer != null && custAct.getInvoiceBusinessUnit() != null) {
				if (getMode() == 1) {
					if (isDirectInvoiceAllServices
							&& cutOffDateAndInvoicingBU != null) {
						dfCutOffDate.setDate((Date) cutOffDateAndInvoicingBU
								.get(0));
						changeDate = false;
					} else {
						fillCutOffDate();
						changedDate = true;
					}
				} else {
					changeDate = ProxyAppServer.getInstance().getCustomerMgr()
							.canChangeCutOffDate(customer.getID(), bu.getID());
				}
			}
			// Mode 1 without a contract date always permits a change.
			changeDate = changeDate
					|| (getMode() == 1 && (!isDirectInvoiceAllServices
							|| cutOffDateAndInvoicingBU == null));
			// For direct-invoicing customers outside mode 1 this overrides everything above: for
			// example, three rows in the table give false and one row gives true.
			if (customer != null && customer.isDirectInvAllServices()
					&& getMode() != 1) {
				changeDate = noOfCustomerActivities <= 1;
			}
			if (getMode() == 1
					&& (!isDirectInvoiceAllServices || cutOffDateAndInvoicingBU == null)) {
				dfCutOffDate.setEnabled(getAccessLevel()==0);
			} else {
				// With per-activity invoicing and no match in the six codes, only the server's
				// answer counts; otherwise the invoiced-till permission also unlocks the field.
				if (hasInvoicePerActivity && !isHOWRelated) {
					dfCutOffDate.setEnabled(changeDate && getAccessLevel()==0);
				} else {
					dfCutOffDate
							.setEnabled((allowInvoiceTillDate || changeDate)
									&& getMode() != 3 && getAccessLevel()==0);
				}
			}			
			// In mode 1 the frequency comes from the customer, or the first entry if that is not
			// in the list. The include box is ticked when this is the customer's first activity.
			// actionFrequencyChanged is then called directly so the cut-off date and
			// prevInvoiceFrequency follow the chosen frequency.
			cbIncludeNotActivityRelCharges.setSelected(false);
			if (getMode() == 1) {
				cmbInvoiceFrequency.setSelectedItem(customer.getInvoiceFrequency());
				if (cmbInvoiceFrequency.getSelectedItem() == null) {
					cmbInvoiceFrequency.setSelectedIndex(0);
				}
				
				if (customer != null) {
					boolean isFirstActivity = ProxyAppServer.getInstance()
					.getCustomerMgr().isFirstActivitiyPerCustomer(
							customer.getID());
					if (isFirstActivity) {
						cbIncludeNotActivityRelCharges.setSelected(true);
					}
				}
				actionFrequencyChanged();
			} else {
				// Outside mode 1 the stored frequency and include flag are shown as saved.
				cmbInvoiceFrequency.setSelectedItem(custAct.getInvoiceFrequency());
				cbIncludeNotActivityRelCharges.setSelected(custAct.isIncludeNotActivityRelCharges());
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");
		}
		cbSeparateInvoice.setSelected(custAct.isSeparateInvoice());
		dfFromDateInAdvance.setDate(custAct.getFromDateInAdvance()); 
		dfToDateInAdvance.setDate(custAct.getToDateInAdvance());
		// Advance-invoicing dates can be edited only in mode 1.
		dfFromDateInAdvance.setEnabled(getMode() == 1);
		dfToDateInAdvance.setEnabled(getMode() == 1);						
		// Without per-activity invoicing the frequency, separate-invoice and advance fields are
		// hidden, though they are still mapped back to the record.
		if (!hasInvoicePerActivity) {
			lblInvoiceFrequency.setVisible(false);
			cmbInvoiceFrequency.setVisible(false);
			cbSeparateInvoice.setVisible(false);
			lblFromDateInAdvance.setVisible(false);
			dfFromDateInAdvance.setVisible(false);
			cbIncludeNotActivityRelCharges.setVisible(false);
			lblToDateInAdvance.setVisible(false);
			dfToDateInAdvance.setVisible(false);			
		}	
		// These three fields are editable only for customers that split invoices per activity,
		// outside mode 3 and at access level 0.
		cmbInvoiceFrequency.setEnabled(customer != null
				&& customer.isSplitInvoicesPerActivity()
				&& getMode() != 3 && getAccessLevel()==0);
		cbSeparateInvoice.setEnabled(customer != null
				&& customer.isSplitInvoicesPerActivity()
				&& getMode() != 3 && getAccessLevel()==0);
		cbIncludeNotActivityRelCharges.setEnabled(customer != null
				&& customer.isSplitInvoicesPerActivity()
				&& getMode() != 3 && getAccessLevel()==0);
		
		// The employee search is limited to the plant of the customer's default business unit when
		// it can be loaded, otherwise to the plant of the current business unit; load errors are
		// reported and the fallback is kept.
		if (hasZipSalesEmployeeModule()) {
			// Sales Employee
			long plantID = ABSSettings.getCurrentBusinessUnit().getPlant()
					.getID();
			try {
				if ((customer != null) && (customer.getDefaultBU() != null)) {
					BusinessUnit defBu = (BusinessUnit) ProxyAppServer
							.getInstance().getPlantMgr().genericLoad(
									customer.getDefaultBU().getID(),
									BusinessUnit.class);
					if (defBu != null) {
						plantID = defBu.getPlant().getID();
					}
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			srfSalesEmployee1
					.setFilterForActivePlantAndDialogSpecificPlant(plantID);
			// When no employee is set, -2 is passed, which fails the employeeNumberAllowed > 0
			// test in shouldDisplayInactive, so no inactive employee is shown as allowed.
			srfSalesEmployee1.setEmployeeNumberAllowed(custAct
					.getSalesEmployee1() == null ? -2L
					: custAct.getSalesEmployee1().getEmployeeNumber());
			srfSalesEmployee1.setPersistentObject(custAct.getSalesEmployee1());
			srfSalesEmployee2
					.setFilterForActivePlantAndDialogSpecificPlant(plantID);
			srfSalesEmployee2.setEmployeeNumberAllowed(custAct
					.getSalesEmployee2() == null ? -2L
					: custAct.getSalesEmployee2().getEmployeeNumber());
			srfSalesEmployee2.setPersistentObject(custAct.getSalesEmployee2());
		}
		
		// The reference number is editable only while the separate-invoice box is ticked.
		if(hasInvoicePerActivity){			
			txtReferenceNumber.setEnabled(cbSeparateInvoice.isSelected() && getMode() != 3 && getAccessLevel()==0);
			txtReferenceNumber.setText(custAct.getActivityReference());
			
		}
		//block for INTERNALCALC module 		
		if (hasINTERNALCALC) {
			// Outside mode 1 the internal-unit list is rebuilt for the loaded activity and
			// processing unit before the stored value is selected.
			if (getMode() != 1) {
				refreshInternalProcessBU();
			}
			cmbInternalProcessBU.setSelectedItem(custAct
					.getInternalProcessingBU());
		}
		
		if (getMode() != 1) {
			// Set last so any date that listeners wrote during the steps above is replaced by the
			// stored one.
			dfCutOffDate.setDate(custAct.getCutOffDate());
		}
	}
	
	@Override
	public void setSomethingChanged(boolean somethingChanged) {
		// An automatically filled cut-off date keeps the form marked as changed even when the
		// caller passes false.
		super.setSomethingChanged(somethingChanged || changedDate);
	}

	@Override
	public JComponent getFocusedComponent(int mode) {
		// Focus always goes to the activity combo, whatever the mode.
		return cmbActivity;
	}

	protected void initialize() {
		try {
			// Module flags are read before any widget is built because creation, not-null rules
			// and layout depend on them.
			hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"INVOICEPERACTIVITY");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,
					"Cannot check module INVOICEPERACTIVITY");
			hasInvoicePerActivity = false;
		}
		//check if module INTERNALCALC exists 
		try {
			hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"INTERNALCALC");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,
					"Cannot check module INTERNALCALC");
			hasINTERNALCALC = false;
		}
		if (res1 == null) {
			res1 = ABSResourceBundle.getBundle("CustomerActivities_Res");
		}
		lblCustomer = new JLabel();
		lblCustomer.setText(res1.getString("lblCustomer_Text"));

		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblActivity = new JLabel();
		lblActivity.setText(res1.getString("lblActivity_Text"));

		SelectionCriteria sc = new SelectionCriteria();
		// Only activities matching the active-equals-"Y" criterion are offered.
		sc.addCondition("active", 1, "Y", 9);
		cmbActivity = ActivityComboBox.createComboBox(sc);
		cmbActivity.setNotNull(true);
		cmbActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// A new activity changes which processing units, and with INTERNALCALC which internal
		// units, are allowed.
		cmbActivity.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				refreshProcessedBU();
				if(hasINTERNALCALC){					
					refreshInternalProcessBU();
				}
			}
		});
		lblActivity.setLabelFor(cmbActivity);

		titleProcessedBy = new JABSFaddingLabel(res1
				.getString("titleProcessed_By"),
				UIManager.getFont("FaddingLabel.font"));

		lblProcessedBU = new JLabel();
		lblProcessedBU.setText(res1.getString("lblProcessedBU_Text"));

		cmbProcessedBU = new BusinessUnitComboBox();
		cmbProcessedBU.setNotNull(true);
		cmbProcessedBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// refreshProcessedBU does nothing here unless the activity changed; the internal-unit
		// list, however, depends on the processing unit and is rebuilt on each action.
		cmbProcessedBU.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				refreshProcessedBU();
				if(hasINTERNALCALC){					
					refreshInternalProcessBU();
				}
			}
		});
		lblProcessedBU.setLabelFor(cmbProcessedBU);
		// Separate from the listener above so callers can suspend invoicing-unit updates without
		// losing the other refreshes.
		processBUAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshInvoicedByBU();
			}
		};
		cmbProcessedBU.addActionListener(processBUAction);

		//titleTemp for INTERNALCALC
		if(hasINTERNALCALC){					
			titleInternalProcessBU = new JABSFaddingLabel(res1.getString("titleInternalProcessBU"),
							UIManager.getFont("FaddingLabel.font"));
			//Label internal process BU
			lblInternalProcessBU = new JLabel(res1.getString("lblInternalProcessBU"));			
			//ComboBox internal process BU
			cmbInternalProcessBU = new BusinessUnitComboBox();			
			cmbInternalProcessBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);			
			cmbInternalProcessBU.setNotNull(true);
			//label focus
			lblInternalProcessBU.setLabelFor(cmbInternalProcessBU);			
		}
		
		titleInvoicedBy = new JABSFaddingLabel(res1
				.getString("titleInvoiced_By"), UIManager
				.getFont("FaddingLabel.font"));

		lblInvoicedBU = new JLabel();
		// The invoicing label reuses the processing label's text; the title above it tells the two
		// apart.
		lblInvoicedBU.setText(res1.getString("lblProcessedBU_Text"));

		cmbInvoicedBU = new BusinessUnitComboBox();
		cmbInvoicedBU.setNotNull(true);
		cmbInvoicedBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblInvoicedBU.setLabelFor(cmbInvoicedBU);

		lblCutOffDate = new JLabel();
		lblCutOffDate.setText(res1.getString("dfCuttOffDate"));

		dfCutOffDate = new JABSDateField();
		lblCutOffDate.setLabelFor(dfCutOffDate);

		lblInvoiceFrequency = new JLabel(res1.getString("lblFrequency"));

		// Starts empty and is filled by refresh once an invoicing unit is known.
		cmbInvoiceFrequency = InvoiceFrequencyComboBox.createEmptyComboBox();
		lblInvoiceFrequency.setLabelFor(cmbInvoiceFrequency);
		// Frequency is required only with per-activity invoicing.
		if (!hasInvoicePerActivity) {
			cmbInvoiceFrequency.setNotNull(false);
		} else {
			cmbInvoiceFrequency.setNotNull(true);
		}

		cmbInvoiceFrequency.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionFrequencyChanged();
			}
		});

		cbSeparateInvoice = new JABSCheckBox(res1
				.getString("cbSeparateInvoices"));
		cbSeparateInvoice.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionSeparateChanged();
			}
		});
		lblFromDateInAdvance = new JLabel();
		lblFromDateInAdvance.setText(res1.getString("lblInvoicedInAdvanceFrom"));

		dfFromDateInAdvance = new JABSDateField();

		lblFromDateInAdvance.setLabelFor(dfFromDateInAdvance);

		cbIncludeNotActivityRelCharges = new JABSCheckBox(res1
				.getString("cbIncludeNotActivityRel"));
		cbIncludeNotActivityRelCharges.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionIncludeNotActivityRelatedChanged();
			}
		});
		lblToDateInAdvance = new JLabel();
		lblToDateInAdvance.setText(res1.getString("lblInvoicesInAdvanceTill"));

		dfToDateInAdvance = new JABSDateField();

		lblToDateInAdvance.setLabelFor(dfToDateInAdvance);

		// Sales-employee widgets exist only with the module. Each field shows an inactive employee
		// only when one is given, a positive allowed number has been set and
		// employeeDoesNotCorespond is true.
		if (hasZipSalesEmployeeModule()) {
			lblSalesEmployee1 = new JLabel();
			lblSalesEmployee1.setText(res1.getString("lblSalesEmployee1_Text"));

			srfSalesEmployee1 = new JABSEmployeeSearchField(
					"CustomerActivities") {

				@Override
				protected boolean shouldDisplayInactive(Employee emp) {
					return emp != null && employeeNumberAllowed > 0
							&& employeeDoesNotCorespond;
				}
			};
			srfSalesEmployee1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfSalesEmployee1.setChangeBackgroundColorOnInactive(true);
			srfSalesEmployee1.setNotNull(false);

			lblSalesEmployee2 = new JLabel();
			lblSalesEmployee2.setText(res1.getString("lblSalesEmployee2_Text"));

			srfSalesEmployee2 = new JABSEmployeeSearchField(
					"CustomerActivities") {

				@Override
				protected boolean shouldDisplayInactive(Employee emp) {
					return emp != null && employeeNumberAllowed > 0
							&& employeeDoesNotCorespond;
				}
			};
			srfSalesEmployee2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfSalesEmployee2.setChangeBackgroundColorOnInactive(true);
			srfSalesEmployee2.setNotNull(false);
		}
		
		// Always created, but laid out only with per-activity invoicing; input is limited to 30
		// characters.
		lblReferenceNumber = new JLabel();
		lblReferenceNumber.setText(res1.getString("lblReferenceNumber"));
		txtReferenceNumber = new JABSStringTextField();
		txtReferenceNumber.setNoOfChars(30);
		txtReferenceNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);		
	}

	@Override
	protected void jbInit() {
		// initialize must run first because the layout reads the module flags and widgets it sets
		// up.
		initialize();
		ABSGridBagPanel gridBagPanel = new obvatia.swing.ABSGridBagPanel();
		// Row counter; optional rows shift the rest down. Example: with INTERNALCALC the
		// invoiced-by title lands on row 7 instead of row 5.
		int line = 1;

		gridBagPanel.addComponent(lblCustomer, line, 1);
		gridBagPanel.addComponent(txtCustomer, line, 2, 5, 1);
		line++;
		gridBagPanel.addComponent(lblActivity, line, 1);
		gridBagPanel.addComponent(cmbActivity, line, 2, 5, 1);
		line++;
		gridBagPanel.addFilledComponent(titleProcessedBy, line, 1, 6, 1, 2);
		line++;
		gridBagPanel.addComponent(lblProcessedBU, line, 1);
		gridBagPanel.addComponent(cmbProcessedBU, line, 2, 5, 1);
		line++;
		if(hasINTERNALCALC){		
			gridBagPanel.addFilledComponent(titleInternalProcessBU, line, 1, 6, 1, 2);
			line++;
			gridBagPanel.addComponent(lblInternalProcessBU, line, 1);
			gridBagPanel.addComponent(cmbInternalProcessBU, line, 2, 5, 1);
			line++;	
		}
		gridBagPanel.addFilledComponent(titleInvoicedBy, line, 1, 6, 1, 2);
		line++;
		gridBagPanel.addComponent(lblInvoicedBU, line, 1);
		gridBagPanel.addComponent(cmbInvoicedBU, line, 2, 5, 1);
		line++;
		gridBagPanel.addComponent(lblCutOffDate, line, 1);
		// The cut-off date sits in column 3, and the frequency group on the next row starts at
		// column 4, leaving columns 1–3 of that row empty.
		gridBagPanel.addComponent(dfCutOffDate, line, 3);
		line++;
		gridBagPanel.addComponent(lblInvoiceFrequency, line, 4);
		gridBagPanel.addComponent(cmbInvoiceFrequency, line, 5);
		gridBagPanel.addComponent(cbSeparateInvoice, line, 6);
		line++;
		gridBagPanel.addComponent(lblFromDateInAdvance, line, 1, 2, 1);
		gridBagPanel.addComponent(dfFromDateInAdvance, line, 3);
		gridBagPanel.addComponent(cbIncludeNotActivityRelCharges, line, 4, 3, 1);
		line++;
		gridBagPanel.addComponent(lblToDateInAdvance, line, 1, 2, 1);
		gridBagPanel.addComponent(dfToDateInAdvance, line, 3);
		if (hasInvoicePerActivity) {
			gridBagPanel.addComponent(lblReferenceNumber, line, 4);
			gridBagPanel.addComponent(txtReferenceNumber, line, 5, 2, 1);
		}
		line++;
		if (hasZipSalesEmployeeModule()) {
			gridBagPanel.addComponent(lblSalesEmployee1, line, 1);
			gridBagPanel.addComponent(srfSalesEmployee1, line, 2, 5, 1);
			line++;
			gridBagPanel.addComponent(lblSalesEmployee2, line, 1);
			gridBagPanel.addComponent(srfSalesEmployee2, line, 2, 5, 1);
			line++;
		}
		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);
	}

	@Override
	protected boolean validateObject() {
		// Checks run in order and the first failure returns false, so nothing is persisted; the
		// server queries below read the current record, not the widgets.
		if (!super.validateObject()) {
			return false;
		}
		CustomerActivities custAct = (CustomerActivities) getCurrentObject();
		// First query: rows of the same customer and activity, with the processing unit as a
		// type-2 condition.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer_id", 1,
				Long.valueOf(custAct.getCustomer().getID()),
				9);
		sc.addCondition("activity_id", 1,
				Long.valueOf(custAct.getActivity().getID()),
				9);
		sc.addCondition("processbusinessunit",
				2, Long.valueOf(custAct
						.getProcessBusinessUnit().getID()),
				9);
		try {
			ArrayList data = ProxyAppServer.getInstance().getCustomerMgr()
					.getAllCustomerActivitiess(sc);
			// Proceeds only for these counts: 1 row in mode 1 or 4, 2 rows in mode 2; any other
			// count skips the plant check.
			if (((data.size() == 1) && (getMode() == 1))
					|| ((data.size() == 2) && (getMode() == 2))
					|| ((data.size() == 1) && (getMode() == 4))) {
				int nr = data.size();
				int i;
				BusinessUnit bu1 = (BusinessUnit) ProxyAppServer.getInstance()
						.getPlantMgr().genericLoad(
								custAct.getProcessBusinessUnit().getID(),
								BusinessUnit.class);
				// Each unit is reloaded to reach its plant; a row under a different processing
				// unit from the one shown, but in the same plant as the chosen unit, is rejected.
				for (i = 0; i < nr; i++) {
					CustomerActivities customerActivity = (CustomerActivities) data
							.get(i);
					BusinessUnit bu2 = (BusinessUnit) ProxyAppServer
							.getInstance().getPlantMgr().genericLoad(
									customerActivity.getProcessBusinessUnit()
											.getID(), BusinessUnit.class);
					if (customerActivity.getProcessBusinessUnit().getID() != dbCustAct
							.getProcessBusinessUnit().getID())
						if (bu2.getPlant().getID() == bu1.getPlant().getID()) {
							JOptionPane.showMessageDialog(this, res1
									.getString("msgActivity_cannot_be"), res1
									.getString("msgError"),
									JOptionPane.ERROR_MESSAGE);
							return false;
						}
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		// Second query: the same test against the invoicing unit, with the same count rule; the
		// error names the invoicing unit of the first row returned.
		SelectionCriteria sc1 = new SelectionCriteria();
		sc1.addCondition("customer_id",
				1, Long.valueOf(custAct
						.getCustomer().getID()),
				9);
		sc1.addCondition("activity_id", 1,
				Long.valueOf(custAct.getActivity().getID()),
				9);
		sc1.addCondition("invoicebusinessunit",
				2, Long.valueOf(custAct
						.getInvoiceBusinessUnit().getID()),
				9);

		try {
			ArrayList data = ProxyAppServer.getInstance().getCustomerMgr()
					.getAllCustomerActivitiess(sc1);
			if (((data.size() == 1) && (getMode() == 1))
					|| ((data.size() == 2) && (getMode() == 2))
					|| ((data.size() == 1) && (getMode() == 4))) {
				CustomerActivities customerActivity = (CustomerActivities) data
						.get(0);
				String invoicedBU = customerActivity.getInvoiceBusinessUnit()
						.getDescription();
				JOptionPane.showMessageDialog(this, res1
						.getString("msgActivity_cannot_be1")
						+ invoicedBU + " !", res1.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);

				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		// Changing the processing unit in mode 2 needs confirmation; YES_OPTION and OK_OPTION are
		// both 0 in JOptionPane, so only Yes continues.
		if (getMode() == 2
				&& custAct.getProcessBusinessUnit().getID() != prevProcessBu
						.getID()) {
			int ret = JOptionPane.showConfirmDialog(this, res1
					.getString("msgChangeProcessBU")
					+ "\n"
					+ res1.getString("msgChangeProcessBU2")
					+ "\n"
					+ res1.getString("msgChangeProcessBU3"), res1
					.getString("Warning"), JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.OK_OPTION) {
				return false;
			}

		}
		// The same confirmation is required for a change of invoicing unit in mode 2.
		if (getMode() == 2
				&& custAct.getInvoiceBusinessUnit().getID() != prevInvoiceBu
						.getID()) {
			int ret = JOptionPane.showConfirmDialog(this, res1
					.getString("msgChangeInvoiceBU")
					+ "\n"
					+ res1.getString("msgChangeInvoiceBU1")
					+ "\n"
					+ res1.getString("msgChangeInvoiceBU2")
					+ "\n"
					+ res1.getString("msgChangeInvoiceBU3")
					+ "\n"
					+ res1.getString("msgChangeInvoiceBU4"), res1
					.getString("Warning"), JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.OK_OPTION) {
				return false;
			}

		}
		// An empty cut-off date is derived from the selected frequency, or from the customer's
		// when none is selected.
		if (dfCutOffDate.getDate() == null) {
			fillCutOffDate(cmbInvoiceFrequency.getSelectedItem()!=null? (InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem():customer.getInvoiceFrequency());
		}
		InvoiceFrequency crtInvoiceFrequency = ((InvoiceFrequency) cmbInvoiceFrequency
				.getSelectedItem());
		// The server reports false when unfinalized invoices block the change; with per-activity
		// invoicing both checks must pass. A failure restores the previous frequency and rejects,
		// while exceptions are only logged and validation continues.
		if (crtInvoiceFrequency != null
				&& cmbInvoicedBU.getSelectedItem() != null) {
			try {
				boolean checkNotFinalized = ProxyAppServer.getInstance()
						.getBillingMgr().checkNotFinalizedInvoices(
								this.getParentObject().getID(),
								((PersistentObject) cmbInvoicedBU
										.getSelectedItem()).getID(),
								crtInvoiceFrequency.getID());
				if (hasInvoicePerActivity) {
					checkNotFinalized = checkNotFinalized
							&& ProxyAppServer
									.getInstance()
									.getBillingMgr()
									.getNotFinalizedInvoicesPerActivity(
											this.getParentObject().getID(),
											((PersistentObject) cmbInvoicedBU
													.getSelectedItem()).getID(),
											((Activity) cmbActivity
													.getSelectedItem()).getID());
				}
				if (!checkNotFinalized) {
					JOptionPane.showMessageDialog(this, res1
							.getString("msgNotFinalized"), res1
							.getString("msgWarning"),
							JOptionPane.WARNING_MESSAGE);
					cmbInvoiceFrequency.setSelectedItem(prevInvoiceFrequency);
					return false;
				}
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
			// Only for customers with a rent period of 0. When the server's check comes back
			// false, the user must confirm; anything but OK restores the loaded cut-off date and
			// validation continues.
			try {
				boolean checkInvWithEndDateBiggerThanCuttOfDate = false;
				if (customer.getRentPeriod() == 0) {
					checkInvWithEndDateBiggerThanCuttOfDate = ProxyAppServer
							.getInstance().getBillingMgr()
							.existsInvoiceWithEndDateBiggerThanCutOffDate(
									ABSUtil.fromDateToLong(dfCutOffDate
											.getSQLDate()),
									customer.getID(),
									crtInvoiceFrequency.getID(),
									((PersistentObject) cmbInvoicedBU
											.getSelectedItem()).getID());
					if (hasInvoicePerActivity) {
						checkInvWithEndDateBiggerThanCuttOfDate = checkInvWithEndDateBiggerThanCuttOfDate
								&& ProxyAppServer
										.getInstance()
										.getBillingMgr()
										.existsInvoicePerActivWithEndDateBiggerThanCutOffDate(
												ABSUtil.fromDateToLong(dfCutOffDate
														.getSQLDate()),
												customer.getID(),
												((Activity) cmbActivity
														.getSelectedItem())
														.getID(),
												((PersistentObject) cmbInvoicedBU
														.getSelectedItem())
														.getID());
					}
				}
				if ((customer.getRentPeriod() == 0)
						&& !checkInvWithEndDateBiggerThanCuttOfDate
						&& JOptionPane.showConfirmDialog(this, res1
								.getString("msgExistInvoice"), res1
								.getString("msgWarning"),
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
					dfCutOffDate.setDate(prevCutOffDate);
				}
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		}
		// Without a separate invoice, a customer that splits invoices per activity must have this
		// activity combinable with its other ones on processing unit, invoicing unit, frequency
		// and cut-off date.
		if (hasInvoicePerActivity && !cbSeparateInvoice.isSelected()
				&& customer != null && customer.isSplitInvoicesPerActivity()) {
			try {
				boolean combine = ProxyAppServer.getInstance()
						.getCustomerMgr().isActivitiyPerCustomerCombinable(
								custAct.getCustomer().getID(),
								custAct.getProcessBusinessUnit().getID(),
								custAct.getActivity().getID(),
								custAct.getInvoiceBusinessUnit().getID(),
								custAct.getInvoiceFrequency().getID(),
								ABSUtil.fromDateToLong(custAct.getCutOffDate()));
				if (!combine) {
					JOptionPane.showMessageDialog(this, res1
							.getString("msgCannotCombine"), res1
							.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
		}
		// Cleared here so the automatically filled cut-off date no longer keeps the form marked as
		// changed.
		changedDate = false;
		// Two sales employees with the same ID are rejected unless the system setting allows
		// duplicates.
		if (hasZipSalesEmployeeModule() && !allowDuplicateSalesPersonSysSetting) {
			Employee emp1 = srfSalesEmployee1.getSelectedEmployee();
			Employee emp2 = srfSalesEmployee2.getSelectedEmployee();
			if (emp1 != null && emp2 != null && emp1.getID() == emp2.getID()) {
				JOptionPane.showMessageDialog(this, res1
						.getString("msgSameSalesEmployee")
						+ "\n"
						+ res1.getString("msgPleaseSelectDifferentSalesEmployee"),
						res1.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Reloads only when the activity changes. Example: switching A to B reloads the list; choosing
	 * B again does nothing.
	 */
	public void refreshProcessedBU() {
		Activity currSelectedActivity = (Activity) cmbActivity
				.getSelectedItem();
		if (currSelectedActivity != null
				&& (prevSelectedActivity == null || currSelectedActivity
						.getID() != prevSelectedActivity.getID())) {
			prevSelectedActivity = currSelectedActivity;
			BusinessUnit selectedProcessBu = (BusinessUnit) cmbProcessedBU
					.getSelectedItem();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("activity_id",
					1, Long
							.valueOf(currSelectedActivity.getID()),
					9);
			cmbProcessedBU.refresh(sc);
			// Keeps the earlier selection when it is still in the new list; in mode 1, with
			// nothing selected, the customer's default unit is used.
			cmbProcessedBU.setSelectedItem(selectedProcessBu);
			if (getMode() == 1
					&& !cmbProcessedBU.isFilled()) {
				cmbProcessedBU.setSelectedItem(customer.getDefaultBU());
			}
		}
	}
	
	/**
	 * Fills the internal processing BU combo box with the units allowed for the
	 * selected activity and processing BU, and preselects the fixed or default one.
	 */
	private void refreshInternalProcessBU() {
		// Does nothing until an activity is selected; errors, including a missing processing unit,
		// are reported through the handler.
		if (cmbActivity.getSelectedItem() != null) {
			long id = ((Activity) cmbActivity.getSelectedItem()).getID();
			ArrayList<BusinessUnit> dataArray = null;
			BusinessUnit selectedInternalProcessBU = null;
			try {
				BusinessUnit businessUnit = (BusinessUnit) cmbProcessedBU
						.getSelectedItem();
				ArrayList<InternalBUActivities> internalBUActivitiesList = ProxyAppServer
						.getInstance().getPlantMgr().getAllInternalBUActivities(
								id, businessUnit.getID());
				if ((internalBUActivitiesList != null)
						&& (!internalBUActivitiesList.isEmpty())) {
					dataArray = new ArrayList<BusinessUnit>();
					// A fixed entry replaces the list with itself and stops the scan; otherwise
					// the last default entry wins. Example: [X default, Y fixed] gives list [Y]
					// with Y selected; [X, Y default, Z] keeps all three with Y selected.
					for (InternalBUActivities internalBUActivity : internalBUActivitiesList) {
						dataArray.add(internalBUActivity
								.getInternalProcessingBU());
						BusinessUnit internalBU = internalBUActivity.getInternalProcessingBU();
						if(internalBUActivity.isFixed()){
							dataArray.clear();
							selectedInternalProcessBU=internalBU;
							dataArray.add(selectedInternalProcessBU);
							break;
						}else{
							if(internalBUActivity.isDefaultValue()){
								selectedInternalProcessBU=internalBU;
							}
						}						
					}
				} 
				// dataArray stays null when the server returns no entries.
				cmbInternalProcessBU.setDataArray(dataArray);
				
				// Without a fixed or default entry, the processing unit is preferred if it is in
				// the list, then the first entry, then the processing unit even when the list is
				// empty. A null database code also takes this path; with the SMG code nothing is
				// selected.
				if (!CustomerCode.SMG.getCode().equalsIgnoreCase(customerCode) && selectedInternalProcessBU==null) {
					if(businessUnit!=null && dataArray!= null && dataArray.contains(businessUnit)){
						selectedInternalProcessBU=businessUnit;						
					}else{
						if(dataArray!=null){
							selectedInternalProcessBU=dataArray.get(0);
						}else{
							selectedInternalProcessBU=businessUnit;
						}
					}					
				}
				cmbInternalProcessBU.setSelectedItem(selectedInternalProcessBU);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

	/**
	 * Direct-invoicing customers keep their invoicing unit; otherwise only mode 1 updates it from
	 * the activity setup of the selected processing unit.
	 */
	public void refreshInvoicedByBU() {
		if (customer != null && customer.isDirectInvAllServices()) {
			return;
		}
		BusinessUnit bu = (BusinessUnit) cmbProcessedBU.getSelectedItem();
		Activity a = (Activity) cmbActivity.getSelectedItem();
		if (!(bu != null && a != null)) {
			return;
		}
		if (getMode() == 1) {

			BusinessUnitActivities bua = new BusinessUnitActivities(a.getID());
			try {
				// The server result replaces the placeholder; a null result leaves the selection
				// unchanged.
				bua = (BusinessUnitActivities) ProxyAppServer.getInstance()
						.getPlantMgr().getBusinessUnitActivity(a.getID(),
								bu.getID());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			BusinessUnit prevBu = (BusinessUnit) cmbInvoicedBU
					.getSelectedItem();
			if (bua != null) {
				// The unit is reselected only when its ID differs from the current one.
				if (prevBu == null
						|| prevBu.getID() != bua.getInvoicedbyBussinesUnit()
								.getID()) {
					cmbInvoicedBU
							.setSelectedItem(bua.getInvoicedbyBussinesUnit());
				}
			}
		}
	}

	/**
	 * A JComboBox fires a deselect and a select item event for each change, so this runs twice per
	 * selection, each time recomputing cut-off date access and the frequency list.
	 */
	private class MyActionListener implements ItemListener {

		public void itemStateChanged(ItemEvent ae) {
			BusinessUnit bu = (BusinessUnit) cmbInvoicedBU.getSelectedItem();
			boolean canChangeDate = true;
			// With a customer, a selected unit and no direct invoicing, the cut-off date is
			// recomputed from the selected frequency; a server error is shown in a dialog.
			if (customer != null && bu != null
					&& !isDirectInvoiceAllServices) {
				try {
					canChangeDate = ProxyAppServer.getInstance()
							.getCustomerMgr().canChangeCutOffDate(
									customer.getID(), bu.getID());					
					fillCutOffDate((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem());
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, "");
					canChangeDate = false;
				}
			} else
				canChangeDate = false;
			canChangeDate = changeDate
					|| (getMode() == 1 && !isDirectInvoiceAllServices);
			// Cases are tested in order: mode 1 without direct invoicing by access level alone; a
			// match in the six codes by the invoiced-till permission; direct-invoicing customers
			// inside a dialog by activity count; per-activity invoicing by the computed flag;
			// otherwise by the permission or that flag.
			if (getMode() == 1 && !isDirectInvoiceAllServices ) {
				dfCutOffDate.setEnabled(getAccessLevel()==0);
			} else {
				if(isHOWRelated)
				{
					dfCutOffDate
					.setEnabled(allowInvoiceTillDate
							&& getMode() != 3 && getAccessLevel()==0);
				}
				else if (customer != null && customer.isDirectInvAllServices()
						&& getParentDataEntryForm() != null) {
					dfCutOffDate.setEnabled((noOfCustomerActivities <= 1)
							&& getMode() != 3 && getAccessLevel()==0);
				}

				else if (hasInvoicePerActivity && !isHOWRelated) {
					dfCutOffDate.setEnabled(canChangeDate
							&& getMode() != 3 && getAccessLevel()==0);
				} else {
					dfCutOffDate
							.setEnabled((allowInvoiceTillDate || canChangeDate)
									&& getMode() != 3 && getAccessLevel()==0);
				}
			}

			// The frequency list follows the invoicing unit and reselects the customer's
			// frequency, or the first entry when that is not offered.
			cmbInvoiceFrequency.refresh((BusinessUnit) cmbInvoicedBU
					.getSelectedItem(), 1, true, false, customer != null
					&& customer.isDirectInvAllServices());
			cmbInvoiceFrequency.setSelectedItem(customer.getInvoiceFrequency());
			if(cmbInvoiceFrequency.getSelectedItem()==null){
				cmbInvoiceFrequency.setSelectedIndex(0);
			}
		}
	}

	public void actionSeparateChanged() {
		InvoiceFrequency crtInvoiceFrequency = ((InvoiceFrequency) cmbInvoiceFrequency
				.getSelectedItem());
		// In mode 2, when the server reports blocking unfinalized invoices, the click is undone
		// and the reference field is left as it was.
		if (getMode() == 2
				&& crtInvoiceFrequency != null
				&& cmbInvoicedBU.getSelectedItem() != null) {
			try {
				boolean checkNotFinalized = ProxyAppServer.getInstance()
						.getBillingMgr().checkNotFinalizedInvoices(
								this.getParentObject().getID(),
								((PersistentObject) cmbInvoicedBU
										.getSelectedItem()).getID(),
								crtInvoiceFrequency.getID());
				if (!checkNotFinalized) {
					JOptionPane.showMessageDialog(this, res1
							.getString("msgNotFinalized"), res1
							.getString("msgWarning"),
							JOptionPane.WARNING_MESSAGE);
					cbSeparateInvoice.setSelected(!cbSeparateInvoice
							.isSelected());
					return;
				}
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		}
		txtReferenceNumber.setEnabled(cbSeparateInvoice.isSelected() && getMode() != 3 && getAccessLevel()==0);
		// Unticking the separate invoice also clears the reference number.
		if (!cbSeparateInvoice.isSelected()) {
			txtReferenceNumber.setText(null);
		}
	}

	public void actionIncludeNotActivityRelatedChanged() {
		// Unticking always warns and ticks the box again; setSelected fires no action event, so
		// this does not loop. Ticking passes silently.
		if (!cbIncludeNotActivityRelCharges.isSelected()) {
			JOptionPane.showMessageDialog(this, res1.getString("msgUncheck"),
					res1.getString("msgWarning"),
					JOptionPane.WARNING_MESSAGE);
			cbIncludeNotActivityRelCharges
					.setSelected(!cbIncludeNotActivityRelCharges.isSelected());
		}
	}

	/**
	 * Uses the frequency ID -1, which fillCutOffDate(InvoiceFrequency) treats as no frequency.
	 */
	public void fillCutOffDate() {
		fillCutOffDate(-1);
	}

	public void fillCutOffDate(long frequencyID) {
		fillCutOffDate(new InvoiceFrequency(-1));
	}

	/**
	 * Direct invoicing keeps the cut-off date unchanged.
	 */
	public void fillCutOffDate(InvoiceFrequency frequency) {
		try {
			if (isDirectInvoiceAllServices) {
				return;
			}
			BusinessUnit bu = (BusinessUnit) cmbInvoicedBU.getSelectedItem();
			Date dateActivitiesCombined = null;
			// The server date for the customer and invoicing unit is the base for the rules below;
			// it stays null without an invoicing unit.
			if (bu != null) {
				dateActivitiesCombined = ABSUtil.fromLongToDate(ProxyAppServer
						.getInstance().getCustomerMgr().getCutOffDate(
								customer.getID(), bu.getID(), false, frequency,
								hasInvoicePerActivity));
			}
			
			// Order of rules: per-activity invoicing without BM2EXCESS, with a real frequency (ID
			// not -1) and an empty parent table, uses the frequency-based default; otherwise the
			// server date; otherwise the BM2EXCESS rule; otherwise one day before the customer's
			// activation date. The parent form must be a JDataEntryDialog whenever a table check
			// is reached.
			if (hasInvoicePerActivity && !hasBM2Excess
					&& (frequency != null && frequency.getID() != -1)
					&& customer != null
					&& ((JDataEntryDialog) getParentDataEntryForm())
							.getTableModel().getRowCount() < 1) {
				int clusterFinacialYearStart = ProxyAppServer.getInstance()
						.getCustomerMgr().getClusterFinancialYearStart(
								customer.getID(), frequency.getID());
				// A cluster financial year start other than 1 marks the customer as
				// cluster-financial for the default date.
				boolean clusterFinancial = (clusterFinacialYearStart != 1);
				dfCutOffDate.setDate(InvoiceFrequency
						.getDefaultCutOffDateForInvoicePerActivity(
								dateActivitiesCombined, frequency
										.getInvoiceFrequencyNumber(),
								clusterFinancial, clusterFinacialYearStart));							
			} else if (dateActivitiesCombined != null) {
				dfCutOffDate.setDate(dateActivitiesCombined);				
			} else if (hasBM2Excess
					&& customer.getRentPeriod() != 0
					&& ((JDataEntryDialog) getParentDataEntryForm())
							.getTableModel().getRowCount() < 1) {
				// With BM2EXCESS, a non-zero rent period and no rows, the date is getLastMonthDate
				// applied to one month before the activation date.
				dfCutOffDate
						.setDate(ABSUtil.getLastMonthDate(ABSUtil
								.getDatePlusMonths(customer.getDateActive(),
										-1)));
			} else {
				dfCutOffDate.setDate(ABSUtil.getDatePlusDays(customer
						.getDateActive(), -1));
			}
		} catch (Exception e) {
			// Errors are only logged and leave the date field as it was.
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

	}

	public void actionFrequencyChanged() {
		// Direct invoicing keeps both the cut-off date and prevInvoiceFrequency unchanged.
		if (isDirectInvoiceAllServices) {
			return;
		}
		InvoiceFrequency crtInvoiceFrequency = ((InvoiceFrequency) cmbInvoiceFrequency
				.getSelectedItem());
		// In mode 2 the server is asked for invoices of this customer with the status for ("IN",
		// "2"), filtered by the previous frequency when known. If any exist, the cut-off date is
		// kept, prevInvoiceFrequency is set only if still null, and the method returns.
		if (getMode() == 2
				&& crtInvoiceFrequency != null
				&& cmbInvoicedBU.getSelectedItem() != null) {
			try {
				long settledStatusID = ProxyAppServer.getInstance()
						.getAppServerMgr().getStatusID("IN", "2",
								Locale.getDefault());
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("customer",
						1, Long.valueOf(
								customer.getID()),
						9);
				sc
						.addCondition(
								"status",
								1,
								Long.valueOf(settledStatusID),
								9);
				if (prevInvoiceFrequency != null) {
					sc
							.addCondition(
									"invoiceFrequency",
									1,
									Long.valueOf(prevInvoiceFrequency.getID()),
									9);
				}
				boolean checkFinalized = ProxyAppServer.getInstance()
						.getBillingMgr().existsInvoice(sc);
				if (checkFinalized) {
					if (prevInvoiceFrequency == null) {
						prevInvoiceFrequency = crtInvoiceFrequency;
					}
					return;
				}
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		}
		// Otherwise the cut-off date is recomputed for the new frequency.
		fillCutOffDate(crtInvoiceFrequency);
		if (crtInvoiceFrequency != null && prevInvoiceFrequency != null) {
			// Switching between monthly and weekly, in either direction, warns the user; for
			// example, previous weekly and new monthly shows the message.
			if ((crtInvoiceFrequency.isMonthly() && prevInvoiceFrequency
					.isWeekly())
					|| (crtInvoiceFrequency.isWeekly() && prevInvoiceFrequency
							.isMonthly())) {
				JOptionPane.showMessageDialog(this, res1
						.getString("msgPleaseReview")
						+ " "
						+ crtInvoiceFrequency.getFirstDescription()
						+ " "
						+ res1.getString("msgPricesdefined"), res1
						.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
			}
			// Remembered in every case, including null, so the next change compares against this
			// choice.
			prevInvoiceFrequency = crtInvoiceFrequency;
		} else {
			prevInvoiceFrequency = crtInvoiceFrequency;
		}

	}

	/**
	 * Detaches the listener that updates the invoicing BU from the processing BU combo box.
	 */
	public void removeActionProcessBU() {
		cmbProcessedBU.removeActionListener(processBUAction);
	}

	/**
	 * Should pair with removeActionProcessBU, since each call registers the listener again and
	 * Swing does not drop duplicates.
	 */
	public void addActionProcessBU() {
		cmbProcessedBU.addActionListener(processBUAction);
	}
}
