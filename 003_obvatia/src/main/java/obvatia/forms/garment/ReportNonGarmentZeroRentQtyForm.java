/*
 * Provides a report dialog that collects options for a zero-rent-quantity report on non-garment
 * items and prints or previews that report on a background thread. initializeMainPanel builds and
 * wires the components, and fillDefaults sets their starting state. The listener methods then keep
 * the two customer-selection modes consistent: cluster mode, or invoice frequency plus a customer
 * range. actionOk validates the selection, freezes the chosen values into a MyThread, and starts
 * it. The thread passes the values to ReportEngineNew as string parameters, registers the
 * reference date with the application server, and then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.billing.InvoiceFrequencyComboBox;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportNonGarmentZeroRentQtyForm extends ABSReportFormSelectionDialog implements PropertyChangeListener,
		ItemListener, ActionListener {

	/**
	 * Assigned only in initializeMainPanel, as is every component field below. The constructor
	 * dereferences res and cmbCluster right after super(f), so initializeMainPanel must already
	 * have run by then. None of these fields has an initializer, so nothing resets them after the
	 * base constructor returns.
	 */
	ABSResourceBundle res;

	private JLabel lblInvoiceBU;
	private BusinessUnitComboBox cmbBusinessUnit;

	private JLabel lblSelectCustomersBy;
	private ABSRBBtnGroup btnGroupSelectCustomersBy;
	private JABSFaddingLabel titleCustomerSelection;
	private JLabel lblCluster;
	private ClusterComboBox cmbCluster;
	private JLabel lblFrequency;
	private InvoiceFrequencyComboBox cmbFrequency;
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

	private JABSFaddingLabel lblDateSelection;
	private JLabel lblReferenceDate;
	private JABSDateField dfReferenceDate;

	private JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblShowLevel;
	private ABSRBBtnGroup btnGroupLevelsType;
	private JABSCheckBox cbPagePerCustomer;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Report definition that MyThread hands to ReportEngineNew for every run of this dialog.
	 */
	private static final String reportNameQty = "NonGarmentZeroRentQty.rpt";
	
	public ReportNonGarmentZeroRentQtyForm(Frame f) throws Exception {
		super(f);
		// Works only because initializeMainPanel has already created cmbCluster; otherwise this
		// would throw a NullPointerException.
		cmbCluster.refresh();
		setTitle(res.getString("titleNonGarmentZeroRentQtyReport"));		
	}

	/**
	 * Restricts both customer search fields to customers with the chosen invoice frequency, and
	 * also to the selected invoicing business unit when one is chosen. If no frequency is selected
	 * it returns early and keeps whatever criteria were set before. Both fields receive the same
	 * SelectionCriteria instance.
	 */
	protected void refreshCustomerSearchFields() {
		InvoiceFrequency invoiceFrequency = (InvoiceFrequency) cmbFrequency.getSelectedItem();
		if (invoiceFrequency == null) {
			return;
		}
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoicefrequency", 1, Long.valueOf (invoiceFrequency.getID()), 9);
		if (cmbBusinessUnit.getSelectedItem() != null) {
			sc.addCondition("invoicedbu_id", 1, Long.valueOf (((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID()), 9);
		}
		
		srfFromCustomer.setAdditionalSelectionCriteria(sc);
		srfToCustomer.setAdditionalSelectionCriteria(sc);
	}

	/**
	 * Puts the dialog into cluster mode with no customers chosen, today's date, consumption level,
	 * selections printed and preview on. The business-unit list is filled last with the invoicing
	 * units of the current plant.
	 */
	private void fillDefaults() {

		btnGroupSelectCustomersBy.setSelectedValue(SelectCustomersByRBBtnGroup.VALUE_CLUSTER);
		cbAllCustomers.setSelected(false);
		setCustomerSelectionEnabled(false);

		dfReferenceDate.setDate(new Date(System.currentTimeMillis()));

		btnGroupLevelsType.setSelectedValue(LevelsTypeRBBtnGroup.VALUE_CONSUMPTION_LEVEL);
		// Keeps the page-per-customer box in step with the default level; consumption level leaves
		// it enabled.
		setEnablePageBreakCust(btnGroupLevelsType.getSelectedValue());

		cbPagePerCustomer.setSelected(false);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
		cmbBusinessUnit.populateWithBUDefinedAsInvoiceForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
	}

	/**
	 * Radio model for the detail level. The selected value is sent unchanged as PARAM_SHOW_LEVEL,
	 * so these numbers must match what the report expects. optionValues and optionText are
	 * index-aligned: entry i of one belongs with entry i of the other.
	 */
	private class LevelsTypeRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportNonGarmentZeroRentQtyForm_Res");

		final static int VALUE_CUSTOMER_LEVEL = 1;
		final static int VALUE_DEPARTMENT_LEVEL = 2;
		final static int VALUE_CONSUMPTION_LEVEL = 3;

		LevelsTypeRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = VALUE_CUSTOMER_LEVEL;
			optionText[0] = res.getString("CustomerLevel");
			optionValues[1] = VALUE_DEPARTMENT_LEVEL;
			optionText[1] = res.getString("DepartmentLevel");
			optionValues[2] = VALUE_CONSUMPTION_LEVEL;
			optionText[2] = res.getString("ConsumptionLevel");
		}
	}

	/**
	 * Always clears both customer fields, whether enabling or disabling them, so any toggle throws
	 * away an earlier range.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		srfFromCustomer.setPersistentObject(null);
		srfToCustomer.setPersistentObject(null);
	}

	/**
	 * Radio model for how customers are chosen. Its value is sent as PARAM_CUSTOMER_SELECTION and
	 * decides which checks actionOk runs.
	 */
	private class SelectCustomersByRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportNonGarmentZeroRentQtyForm_Res");

		final static int VALUE_CLUSTER = 1;
		final static int VALUE_FREQUENCY_AND_CUSTOMER = 2;

		SelectCustomersByRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = VALUE_CLUSTER;
			optionText[0] = res.getString("Cluster");
			optionValues[1] = VALUE_FREQUENCY_AND_CUSTOMER;
			optionText[1] = res.getString("Frequency_and_Customer");
		}

	}

	/**
	 * Handles two sources: the selection-mode radio group and the all-customers check box. The
	 * check box branch runs on any property change it fires, not only on a change of its checked
	 * state.
	 */
	public void propertyChange(java.beans.PropertyChangeEvent evt) {

		if (evt.getSource() == btnGroupSelectCustomersBy) {
			cmbCluster.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.VALUE_CLUSTER);
			cmbFrequency.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.VALUE_FREQUENCY_AND_CUSTOMER);
			cbAllCustomers
					.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.VALUE_FREQUENCY_AND_CUSTOMER);
			// cbAllCustomers is disabled only in cluster mode, so this call always disables and
			// clears the customer fields there. In frequency mode the fields are left to the
			// cbAllCustomers branch below.
			if (!cbAllCustomers.isEnabled()) {
				setCustomerSelectionEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.VALUE_FREQUENCY_AND_CUSTOMER);
			}

			// Cluster mode makes the cluster mandatory and the frequency and customers optional,
			// then derives the frequency from the cluster. The else branch reverses these flags.
			// Both branches clear every selection so no value left over from the other mode
			// reaches actionOk.
			if (btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.VALUE_CLUSTER) {
				cmbFrequency.setNotNull(false);
				cmbFrequency.setSelectedItem(null);
				cmbCluster.setNotNull(true);
				cmbCluster.setSelectedItem(null);
				srfFromCustomer.setNotNull(false);
				srfFromCustomer.setPersistentObject(null);
				srfFromCustomer.setFilterForActive(true);
				srfToCustomer.setNotNull(false);
				srfToCustomer.setPersistentObject(null);
				srfToCustomer.setFilterForActive(true);

				Cluster cluster = (Cluster) cmbCluster.getSelectedItem();
				cmbFrequency.setSelectedItem(cluster == null ? null : cluster.getInvoiceFrequency());

			} else {
				cmbFrequency.setNotNull(true);
				cmbFrequency.setSelectedItem(null);
				cmbCluster.setNotNull(false);
				cmbCluster.setSelectedItem(null);
				srfFromCustomer.setNotNull(true);
				srfFromCustomer.setPersistentObject(null);
				srfFromCustomer.setFilterForActive(true);
				srfToCustomer.setNotNull(true);
				srfToCustomer.setPersistentObject(null);
				srfToCustomer.setFilterForActive(true);
				refreshCustomerSearchFields();
				// Reloads the frequency list for the chosen business unit, which may be null. The
				// arguments 1 and true are passed through as they stand.
				cmbFrequency.refresh((BusinessUnit) cmbBusinessUnit.getSelectedItem(), 1,
						true);
			}

		}

		if (evt.getSource() == cbAllCustomers) {
			// Example: in frequency mode with the box unchecked, the range fields are enabled.
			// Checking the box disables and clears them, and actionOk then uses the full customer
			// range.
			setCustomerSelectionEnabled(!cbAllCustomers.isSelected()
					&& btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.VALUE_FREQUENCY_AND_CUSTOMER);
		}

	}

	/**
	 * Item events come in pairs, DESELECTED then SELECTED, and no state filter is applied. Both
	 * branches read only the current selection, so running twice gives the same result.
	 */
	public void itemStateChanged(ItemEvent e) {

		if (e.getSource() == cmbCluster) {
			Cluster cluster = (Cluster) cmbCluster.getSelectedItem();
			// Mirrors the cluster's invoice frequency into the frequency combo. In cluster mode
			// this is the only way the frequency that actionOk requires gets set.
			cmbFrequency.setSelectedItem(cluster == null ? null : cluster.getInvoiceFrequency());
		}

		// Frequencies are reloaded per business unit only in frequency mode; in cluster mode they
		// come from the cluster.
		if ((e.getSource() == cmbBusinessUnit) && (btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.VALUE_FREQUENCY_AND_CUSTOMER)) {
			cmbFrequency.refresh((BusinessUnit) cmbBusinessUnit.getSelectedItem(), 1, true);
		}

	}

	public void actionPerformed(ActionEvent e) {
		// A new frequency changes which customers may be searched, so the search criteria are
		// rebuilt.
		if (e.getSource() == cmbFrequency) {
			refreshCustomerSearchFields();
		}
		if (e.getSource() == srfFromCustomer) {
			// Copies the chosen start customer into the end field so one pick already forms a
			// one-customer range. A null pick leaves the end field unchanged.
			Customer selCustomer = (Customer) srfFromCustomer.getSelectedCustomer();
			if (selCustomer != null) {
				srfToCustomer.setPersistentObject(selCustomer);
			}
		}
	}

	/**
	 * Creates, wires and lays out every component, then applies defaults. fillDefaults is called
	 * last because it touches nearly every field created here.
	 */
	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle.getBundle("ReportNonGarmentZeroRentQtyForm_Res");

		lblInvoiceBU = new JLabel();
		lblInvoiceBU.setText(res.getString("lblInvoiceBU_Text"));
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbBusinessUnit.addItemListener(this);

		titleCustomerSelection = new JABSFaddingLabel();
		titleCustomerSelection.setText(res.getString("titleCustomerSelection_Text"));
		lblSelectCustomersBy = new JLabel();
		lblSelectCustomersBy.setText(res.getString("lblSelectCustomersBy_Text"));
		btnGroupSelectCustomersBy = new SelectCustomersByRBBtnGroup().createABSRBBtnGroup();
		// The dialog listens to the radio group as a property-change source; propertyChange tells
		// sources apart by identity.
		btnGroupSelectCustomersBy.addPropertyChangeListener(this);
		lblCluster = new JLabel();
		lblCluster.setText(res.getString("lblCluster_Text"));
		cmbCluster = ClusterComboBox.createComboBox();
		cmbCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbCluster.addItemListener(this);
		lblCluster.setLabelFor(cmbCluster);
		lblFrequency = new JLabel();
		lblFrequency.setText(res.getString("lblFrequency_Text"));
		cmbFrequency = InvoiceFrequencyComboBox.createEmptyComboBox();
		cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Initial frequency list for the business unit from settings. It is reloaded for the unit
		// chosen on the form when frequency mode is selected or the unit changes.
		cmbFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1, true);
		cmbFrequency.addActionListener(this);
		lblFrequency.setLabelFor(cmbFrequency);
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(true);
		srfFromCustomer.addActionListener(this);
		lblFromCustomer.setLabelFor(srfFromCustomer);
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToCustomer_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForActive(true);
		srfToCustomer.addActionListener(this);
		lblToCustomer.setLabelFor(srfToCustomer);
		cbAllCustomers = new JABSCheckBox(res.getString("cbAllCustomers_Text"));
		// A property-change listener, not an item listener, drives the customer-field state from
		// this box.
		cbAllCustomers.addPropertyChangeListener(this);

		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));
		lblReferenceDate = new JLabel();
		lblReferenceDate.setText(res.getString("lblReferenceDate_Text"));
		dfReferenceDate = new JABSDateField();

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		lblShowLevel = new JLabel();
		lblShowLevel.setText(res.getString("lblShowLevels_Text"));
		btnGroupLevelsType = (new LevelsTypeRBBtnGroup()).createABSRBBtnGroup();
		// Customer level has nothing finer to break pages on, so the page-per-customer box is
		// disabled and also unchecked. An unchecked value is what reaches the report.
		btnGroupLevelsType.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setEnablePageBreakCust(btnGroupLevelsType.getSelectedValue());
				if (btnGroupLevelsType.getSelectedValue() == LevelsTypeRBBtnGroup.VALUE_CUSTOMER_LEVEL) {
					cbPagePerCustomer.setSelected(false);
				}
			}
		});
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblInvoiceBU, 1, 1);
		mainPanel.addComponent(cmbBusinessUnit, 1, 2, 3, 1);

		mainPanel.addComponent(lblSelectCustomersBy, 2, 1, 2, 1);
		mainPanel.addComponent(btnGroupSelectCustomersBy.getRBButton(SelectCustomersByRBBtnGroup.VALUE_CLUSTER), 2, 2,
				2, 1);
		mainPanel.addComponent(btnGroupSelectCustomersBy.getRBButton(SelectCustomersByRBBtnGroup.VALUE_FREQUENCY_AND_CUSTOMER),
				3, 2, 2, 1);
		mainPanel.addFilledComponent(titleCustomerSelection, 5, 1, 9, 1, 2);
		mainPanel.addComponent(lblCluster, 6, 1);
		mainPanel.addComponent(cmbCluster, 6, 2, 3, 1);
		mainPanel.addComponent(lblFrequency, 7, 1);
		mainPanel.addComponent(cmbFrequency, 7, 2, 3, 1);
		mainPanel.addComponent(lblFromCustomer, 8, 1);
		mainPanel.addComponent(srfFromCustomer, 8, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 8, 5, 1, 1);
		mainPanel.addComponent(srfToCustomer, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 8, 9);

		mainPanel.addFilledComponent(lblDateSelection, 9, 1, 9, 1, 2);
		mainPanel.addComponent(lblReferenceDate, 10, 1);
		mainPanel.addComponent(dfReferenceDate, 10, 2);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 9, 1, 2);
		mainPanel.addComponent(lblShowLevel, 12, 1);
		mainPanel.addComponent(btnGroupLevelsType.getRBButton(LevelsTypeRBBtnGroup.VALUE_CUSTOMER_LEVEL), 12, 2, 2, 1);
		mainPanel.addComponent(btnGroupLevelsType.getRBButton(LevelsTypeRBBtnGroup.VALUE_DEPARTMENT_LEVEL), 13, 2, 2, 1);
		mainPanel.addComponent(btnGroupLevelsType.getRBButton(LevelsTypeRBBtnGroup.VALUE_CONSUMPTION_LEVEL), 14, 2, 2,
				1);
		mainPanel.addComponent(cbPagePerCustomer, 12, 6, 3, 1);
		mainPanel.addComponent(cbSelections, 13, 6, 3, 1);
		mainPanel.addComponent(cbPreview, 14, 6, 3, 1);
		fillDefaults();
	}

	/**
	 * Enables page-per-customer for department and consumption level and disables it for customer
	 * level.
	 */
	private void setEnablePageBreakCust(int levelValue) {
		cbPagePerCustomer.setEnabled(levelValue != LevelsTypeRBBtnGroup.VALUE_CUSTOMER_LEVEL);
	}

	/**
	 * Checks, in this order: business unit, customer range (only in frequency mode without all
	 * customers), reference date, cluster (only in cluster mode), and frequency (always). The
	 * first failure shows an error message and returns false. Values that do not apply keep the -1
	 * they start with; for example, customerClusterID stays -1 in frequency mode.
	 */
	public boolean actionOk() {

		long businessID = -1;
		long minCustomerNo = -1;
		long maxCustomerNo = -1;
		long customerClusterID = -1;
		long invoiceFrequencyID = -1;

		if (cmbBusinessUnit.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgBU"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			businessID = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
		}

		int customerSelection = (int) btnGroupSelectCustomersBy.getSelectedValue();
		// The else branch covers both cluster mode and frequency mode with all customers checked.
		if ((customerSelection == SelectCustomersByRBBtnGroup.VALUE_FREQUENCY_AND_CUSTOMER)
				&& !cbAllCustomers.isSelected()) {

			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minCustomerNo = ((Customer) srfFromCustomer.getSelectedCustomer()).getNumber();
			}

			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxCustomerNo = ((Customer) srfToCustomer.getSelectedCustomer()).getNumber();
				// Example: from-customer number 150 and to-customer number 120 gives 150 > 120, so
				// the dialog rejects the range. Equal numbers pass and select a single customer.
				if (minCustomerNo > maxCustomerNo) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}

		}
		else
		{
			// no explicit customer range: cover all customer numbers
			minCustomerNo = 0L;
			maxCustomerNo = 999999999999L;
		}

		int levelsType = btnGroupLevelsType.getSelectedValue();

		Date dateReference = dfReferenceDate.getSQLDate();

		if (dfReferenceDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgReferenceDate"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;

		}

		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean isPageBreakPerCust = cbPagePerCustomer.isSelected();

		if (customerSelection == SelectCustomersByRBBtnGroup.VALUE_CLUSTER) {
			if (cmbCluster.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgCluster"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				customerClusterID = ((Cluster) cmbCluster.getSelectedItem()).getID();
			}
		}

		// Required in cluster mode as well. There the value comes from the cluster, so a cluster
		// without an invoice frequency cannot be reported.
		if (cmbFrequency.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgFrequency"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			invoiceFrequencyID = ((InvoiceFrequency) cmbFrequency.getSelectedItem()).getID();
		}

		// Uses the user's language when it translates descriptions. Otherwise it uses the language
		// of the current business unit's plant from settings, not the unit chosen on the form.
		Language language = null;
		if (((Language) ABSSettings.getCurrentLanguage()).isTranslateDescription()) {
			language = (Language) ABSSettings.getCurrentLanguage();
		} else {
			language = (Language) ((BusinessUnit) ABSSettings.getCurrentBusinessUnit()).getPlant().getLanguage();
		}
		// Reloads the language from the server. If the reload fails, the exception is ignored and
		// the object already in hand still supplies the code.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
					Language.class);
		} catch (Exception e) {
		}
		String languageCode = language.getCode();

		try {
			// The report runs on a separate thread, so returning true means only that the run
			// started, not that it succeeded. Errors inside the thread are reported there.
			Thread thread = (new MyThread(businessID, customerSelection, customerClusterID, invoiceFrequencyID,
					minCustomerNo, maxCustomerNo, dateReference, levelsType, isPageBreakPerCust, selections, preview,
					languageCode));
			thread.start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}

	/**
	 * Holds a copy of every value validated by actionOk, so later edits to the form cannot change
	 * a run that has already started.
	 */
	private class MyThread extends Thread {
		long businessID;
		int customerSelection;
		long customerClusterID;
		long invoiceFrequencyID;
		long minCustomerNo;
		long maxCustomerNo;
		Date dateReference;
		int levelsType;
		boolean isPageBreakPerCust;
		boolean selections;
		boolean preview;
		String languageCode;

		MyThread(long businessID, int customerSelection, long customerClusterID, long invoiceFrequencyID,
				long minCustomerNo, long maxCustomerNo, Date dateReference, int levelsType, boolean isPageBreakPerCust,
				boolean selections, boolean preview, String languageCode) throws RemoteException {
			// A daemon thread does not keep the JVM alive, so closing the application may cut off
			// a print still in progress.
			this.setDaemon(true);
			this.businessID = businessID;
			this.customerSelection = customerSelection;
			this.customerClusterID = customerClusterID;
			this.invoiceFrequencyID = invoiceFrequencyID;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.dateReference = dateReference;
			this.levelsType = levelsType;
			this.isPageBreakPerCust = isPageBreakPerCust;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		/**
		 * Every value goes to the report as a string. Booleans become "true" or "false", and the
		 * date uses java.sql.Date's yyyy-mm-dd form. If an exception is thrown, nothing is printed
		 * and ExceptionHandler receives it on this thread.
		 */
		public void run() {

			try {
				ReportEngineNew ren = new ReportEngineNew(reportNameQty);
				
				ren.setParameter("{?PARAM_INV_BUSINESS_UNIT}", String.valueOf(businessID));
				ren.setParameter("{?PARAM_CUSTOMER_SELECTION}", String.valueOf(customerSelection));
				ren.setParameter("{?PARAM_CUSTOMER_CLUSTER}", String.valueOf(customerClusterID));
				ren.setParameter("{?PARAM_INVOICE_FREQUENCY}", String.valueOf(invoiceFrequencyID));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_REFERENCE_DATE}", String.valueOf(dateReference));
				ren.setParameter("{?PARAM_SHOW_LEVEL}", String.valueOf(levelsType));
				ren.setParameter("{?PARAM_PAGEBREAK_PER_CUSTOMER}", String.valueOf(isPageBreakPerCust));
				ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

				
				// The reference date is also stored on the server as a report parameter set. The
				// id returned by the server is passed to the report as PARAM_REPORT_RUN_ID, so
				// this call must finish before the report is printed.
				ReportParam rp = new ReportParam();
				rp.setDateValue1(dateReference);
				
				ArrayList parameters = new ArrayList();
				parameters.add(rp);

				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr()
						.createReportParams(parameters);
				
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				
				// Prints directly when preview is off; otherwise opens the preview.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
	
}
