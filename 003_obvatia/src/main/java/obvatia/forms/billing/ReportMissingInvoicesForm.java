/*
 * Collects the selection for the missing-invoices report and hands it to a background print job. A
 * two-option radio group chooses between a single cluster or an invoice frequency with a from/to
 * customer range, and its property listener enables one set of inputs and clears the other.
 * Picking a frequency, directly or through a cluster, resets the default cut-off date and the
 * customer bounds fetched from the application server. actionOk validates the inputs for the
 * chosen mode, copies them into a daemon thread, and that thread fills the report parameters and
 * then previews or prints. Values not used by the chosen mode are sent as -1.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Listens to its own from-customer field through actionPerformed, while the other widgets use
 * anonymous or inner listeners.
 */
public class ReportMissingInvoicesForm extends ABSReportFormSelectionDialog implements ActionListener {
	ABSResourceBundle res;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblInvoiceBU;
	private JABSRedisplayField txtBusinessUnit;
	private JLabel lblSelectCustomersBy;
	private ABSRBBtnGroup btnGroupSelectCustomersBy;
	private JLabel lblCluster;
	private ClusterComboBox cmbCluster;
	private JLabel lblForFrequency;
	private InvoiceFrequencyComboBox cmbFrequency;
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JLabel lblCutOffDate;
	private JABSDateField dfCutOffDate;
	private JABSRedisplayDate rdCutOffDate;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSortOnLastInvoiceDate;
	/**
	 * Lowest customer for the current frequency as last fetched by refreshCustomers;
	 * actionPerformed compares its ID with a new from-customer choice, and it stays null until a
	 * frequency has been picked.
	 */
	private Customer minCustomer;
	/**
	 * Highest customer for the current frequency, loaded alongside minCustomer and put into the
	 * to-customer field.
	 */
	private Customer maxCustomer;
	/**
	 * Used both to look up the stored print configuration in fillDefaults and to open the report
	 * in MyThread, so both refer to the same report file.
	 */
	private static final String reportName = "MissingInvoices.rpt";

	public ReportMissingInvoicesForm(Frame f) throws Exception {
		super(f);
		// res is only assigned in initializeMainPanel, so this line needs that method to have run
		// during super(f).
		setTitle(res.getString("titlePrint_Missing_Invoices"));
		srfFromCustomer.addActionListener(this);
	}

	// //////////////////////////////////////////////////////
	// FORM INITIALISATION
	// //////////////////////////////////////////////////////
	private class SelectCustomersByRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportMissingInvoicesForm_Res");

		/**
		 * Values 1 (cluster) and 2 (frequency with customer range) are the codes tested by
		 * actionPerformed, MyRBChangeListener and actionOk, so renumbering them means changing all
		 * three places.
		 */
		SelectCustomersByRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSelectInvoicesCluster");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSelectInvoicesFrequency_Customer");
		}
	}

	/**
	 * When a from customer other than the minimum customer is chosen, the to customer is set to the same customer.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// In cluster mode the customer fields are cleared and disabled, so the from/to syncing
		// below is skipped.
		if (btnGroupSelectCustomersBy.getSelectedValue() == 1)
			return;
		if (e.getSource() == srfFromCustomer) {
			Customer selCustomer;
			selCustomer = srfFromCustomer.getSelectedCustomer();
			if (selCustomer != null) {
				// Choosing the lowest customer leaves the to field untouched, so the full range
				// stays; any other customer narrows the range to that one customer. While
				// minCustomer is still null nothing is changed.
				if (minCustomer != null && minCustomer.getID() != selCustomer.getID()) {
					srfToCustomer.setPersistentObject(selCustomer);
				}
			}
		}
	}

	/**
	 * Runs on every action event of the frequency combo, including one that follows a cluster
	 * selection; a null selection, as after clearField, leaves everything unchanged.
	 */
	private void refreshCustomers() {
		if (cmbFrequency.getSelectedItem() == null)
			return;
		int frequencyNumber = ((InvoiceFrequency) cmbFrequency.getSelectedItem()).getInvoiceFrequencyNumber();
		java.sql.Date currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		currentDate = ((InvoiceFrequency) cmbFrequency.getSelectedItem()).getNextDateForFrequency(currentDate, -1); // Go back 1 period
		// The default cut-off is one frequency period before today, recomputed each time the
		// frequency changes and overwriting any date typed earlier.
		dfCutOffDate.setDate(currentDate);

		// Frequency number 200: no frequency filter, the whole customer range is used
		if (((InvoiceFrequency) cmbFrequency.getSelectedItem()).getInvoiceFrequencyNumber() == 200) {
			// Here the bounds are taken over the customers of the current business unit without
			// restricting them to a frequency.
			try {
				minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
						.getMinCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, true);
				maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
						.getMaxCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, true);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			// -1 removes the frequency filter from both search fields so any customer can be
			// picked.
			srfFromCustomer.setFilterForInvoiceFrequency(-1);
			srfToCustomer.setFilterForInvoiceFrequency(-1);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			return;
		}

		InvoiceFrequency invoiceFrequency = new InvoiceFrequency();
		invoiceFrequency = (InvoiceFrequency) cmbFrequency.getSelectedItem();

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoicefrequency", 1, invoiceFrequency.getID(), 9);

		// Restricts both search fields to customers with the chosen frequency ID, matching the
		// bounds fetched just below.
		srfFromCustomer.setFilterForInvoiceFrequency(invoiceFrequency.getID());
		srfToCustomer.setFilterForInvoiceFrequency(invoiceFrequency.getID());

		try {
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinInvCustomer(ABSSettings.getCurrentBusinessUnit().getID(), invoiceFrequency.getID());
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxInvCustomer(ABSSettings.getCurrentBusinessUnit().getID(), invoiceFrequency.getID());
		} catch (Exception e) {
			// If either server call throws, the handler reports it and the fields below receive
			// whatever minCustomer and maxCustomer held before, possibly from an earlier frequency
			// or null.
			ExceptionHandler.handle(e);
		}
		srfFromCustomer.setPersistentObject(minCustomer);
		srfToCustomer.setPersistentObject(maxCustomer);
	}

	/**
	 * Clearing happens before disabling so a disabled combo never keeps a cluster; on enabling,
	 * the list is reloaded through refresh.
	 */
	private void setClusterSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbCluster.clearField();
		}
		cmbCluster.setEnabled(enabled);
		if (enabled) {
			cmbCluster.refresh();
		}
	}

	/**
	 * Disabling clears the frequency and both customer bounds so values from frequency mode are
	 * not left on screen in cluster mode; enabling does not refill them, that waits for a
	 * frequency pick.
	 */
	private void setFrequencySelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFrequency.clearField();
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		cmbFrequency.setEnabled(enabled);
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
	}

	private class MyRBChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Switches the two input groups so only the one matching the selected option is
			// editable; any other value leaves both unchanged.
			if (evt.getSource() == btnGroupSelectCustomersBy) {
				switch (btnGroupSelectCustomersBy.getSelectedValue()) {
				case 1:
					setClusterSelectionEnabled(true);
					setFrequencySelectionEnabled(false);
					break;
				case 2:
					setClusterSelectionEnabled(false);
					setFrequencySelectionEnabled(true);
					break;
				}
			}
		}
	}

	/**
	 * Sets the initial state: current business unit shown, cluster mode selected, frequency list
	 * loaded but nothing chosen, so refreshCustomers has no frequency to fetch bounds for yet.
	 */
	private void fillDefaults() {
		txtBusinessUnit.setText(ABSSettings.getCurrentBusinessUnit().getCode(), ABSSettings.getCurrentBusinessUnit().getDescription());
		btnGroupSelectCustomersBy.setSelectedValue(1);
		cmbFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1, false, true);
		cmbFrequency.setSelectedItem(null);
		btnGroupSelectCustomersBy.setOptionEnabled(3, false);
		setClusterSelectionEnabled(true);
		// Printing Configuration
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportMissingInvoices", reportName, ABSSettings.getWorkstationSettings());
		// With no stored print configuration for this report and workstation, preview defaults to
		// on.
		cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);

		cbSortOnLastInvoiceDate.setSelected(true);
	}

	/**
	 * Copies the selected cluster's invoice frequency into the frequency combo; an empty cluster
	 * combo leaves the frequency as it is.
	 */
	private void redisplayClusterFrequency() {
		Cluster cluster = null;
		if (cmbCluster.getSelectedItem() != null) {
			cluster = (Cluster) cmbCluster.getSelectedItem();
			cmbFrequency.setSelectedItem(cluster.getInvoiceFrequency());
		}
	}

	/**
	 * Builds every widget and lays them out in grid rows 1 to 11, then applies defaults;
	 * fillDefaults must come last because it uses the widgets created here.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportMissingInvoicesForm_Res");

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomer_Selection"));

		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDate_Selection"));

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));

		lblInvoiceBU = new JLabel();
		lblInvoiceBU.setText(res.getString("lblInvoice_Business_Unit"));

		txtBusinessUnit = new JABSRedisplayField();
		txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblSelectCustomersBy = new JLabel();
		lblSelectCustomersBy.setText(res.getString("lblSelect_Customers_by"));

		// MyRBChangeListener keeps the cluster and frequency inputs in step with this group's
		// selected value.
		btnGroupSelectCustomersBy = new SelectCustomersByRBBtnGroup().createABSRBBtnGroup();
		btnGroupSelectCustomersBy.addPropertyChangeListener(new MyRBChangeListener());

		lblCluster = new JLabel();
		lblCluster.setText(res.getString("rbSelectInvoicesCluster"));

		cmbCluster = ClusterComboBox.createComboBox();
		cmbCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Picking a cluster pushes its frequency into cmbFrequency through
		// redisplayClusterFrequency.
		cmbCluster.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				redisplayClusterFrequency();
			}
		});

		lblForFrequency = new JLabel();
		lblForFrequency.setText(res.getString("lblFor_Frequency"));

		cmbFrequency = InvoiceFrequencyComboBox.createComboBox();
		cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Every frequency change refreshes the cut-off date and the customer bounds.
		cmbFrequency.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				refreshCustomers();
			}
		});

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFrom_Customer"));

		// Both search fields only offer active customers filtered on the invoiced business unit;
		// refreshCustomers adds or removes a frequency filter on top of that.
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setFilterForInvoicedBU(true);
		srfFromCustomer.setFilterForActive(true);

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblto"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setFilterForInvoicedBU(true);
		srfToCustomer.setFilterForActive(true);

		lblCutOffDate = new JLabel();
		lblCutOffDate.setText(res.getString("lblCutOff_Date"));

		dfCutOffDate = new JABSDateField();

		rdCutOffDate = new JABSRedisplayDate();
		rdCutOffDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// rdCutOffDate mirrors dfCutOffDate and sits next to it in row 9.
		rdCutOffDate.setRedisplayFor(dfCutOffDate);

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("lblPreview_before_Print"));

		cbSortOnLastInvoiceDate = new JABSCheckBox();
		cbSortOnLastInvoiceDate.setText(res.getString("lblSort_On_LastInvoiceDate"));

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblInvoiceBU, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(txtBusinessUnit, 1, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addFilledComponent(lblCustomerSelection, 2, 1, 8, 1, 2);
		mainPanel.addComponent(lblSelectCustomersBy, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addComponent(btnGroupSelectCustomersBy.getRBButton(1), 3, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(btnGroupSelectCustomersBy.getRBButton(2), 4, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addComponent(lblCluster, 5, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbCluster, 5, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addComponent(lblForFrequency, 6, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbFrequency, 6, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addComponent(lblFromCustomer, 7, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(srfFromCustomer, 7, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		// From and to customer share row 7, the to field starting at column 6 after its label in
		// column 5.
		mainPanel.addComponent(lblToCustomer, 7, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(srfToCustomer, 7, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addFilledComponent(lblDateSelection, 8, 1, 8, 1, 2);
		mainPanel.addComponent(lblCutOffDate, 9, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(dfCutOffDate, 9, 2, 1, 1);
		mainPanel.addComponent(rdCutOffDate, 9, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 1, 8, 1, 2);
		mainPanel.addComponent(cbPreview, 11, 2, 3, 1);

		mainPanel.addComponent(cbSortOnLastInvoiceDate, 11, 5, 4, 1);

		fillDefaults();
	}

	/**
	 * Validates in order, first the mode-specific fields and then the cut-off date; each failure
	 * shows an error dialog and returns false without starting the report. On success the inputs
	 * are copied into a MyThread so the report runs off the calling thread.
	 */
	@Override
	public boolean actionOk() {
		long clusterID = -1;
		long frequencyID = -1;
		long minCustomerNumber = -1;
		long maxCustomerNumber = -1;
		Date cutOffDate = null;
		boolean preview = false;
		boolean sortByInvoiceDate = true;
		Language language = null;
		MyThread thread;

		// Process inputs
		int selectCustomersBy = btnGroupSelectCustomersBy.getSelectedValue();

		// Case 1 sends only the cluster ID; case 2 sends the frequency ID and the customer number
		// range. Any other value falls to default and keeps all four at -1.
		switch (selectCustomersBy) {
		case 1:
			if (cmbCluster.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgCluster_should_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			clusterID = ((Cluster) cmbCluster.getSelectedItem()).getID();
			frequencyID = -1;
			minCustomerNumber = -1;
			maxCustomerNumber = -1;
			break;
		case 2:
			clusterID = -1;
			if (cmbFrequency.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgInvoice_frequency"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			frequencyID = ((InvoiceFrequency) cmbFrequency.getSelectedItem()).getID();
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNumber = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNumber = srfToCustomer.getSelectedCustomer().getNumber();
			// Compares customer numbers, not IDs: from 1050 and to 1020 is rejected, while equal
			// numbers select a single customer.
			if (maxCustomerNumber < minCustomerNumber) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			break;
		default:
			break;
		}

		// Required in both modes and checked after the mode-specific fields.
		if (dfCutOffDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgCutOffDate_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		cutOffDate = dfCutOffDate.getSQLDate();

		preview = cbPreview.isSelected();
		sortByInvoiceDate = cbSortOnLastInvoiceDate.isSelected();

		// Process (Start a thread)
		try {
			// If creating or starting the thread throws, the error is reported and false is
			// returned so the caller sees the action as failed.
			thread = new MyThread(clusterID, frequencyID, minCustomerNumber, maxCustomerNumber, cutOffDate, preview, sortByInvoiceDate);
			thread.start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Carries a snapshot of the validated inputs so the report is built without reading the
	 * dialog's widgets from this thread.
	 */
	private class MyThread extends Thread {
		long clusterID;
		long frequencyID;
		long minCustomerNumber;
		long maxCustomerNumber;
		Date cutOffDate;
		boolean preview;
		boolean sortByInvoiceDate;

		MyThread(long clusterID, long frequencyID, long minCustomerNumber, long maxCustomerNumber, Date cutOffDate, boolean preview, boolean sortByInvoiceDate) throws RemoteException {
			super();
			// As a daemon thread, a running report does not by itself keep the JVM alive.
			setDaemon(true);
			this.clusterID = clusterID;
			this.frequencyID = frequencyID;
			this.minCustomerNumber = minCustomerNumber;
			this.maxCustomerNumber = maxCustomerNumber;
			this.cutOffDate = cutOffDate;
			this.preview = preview;
			this.sortByInvoiceDate = sortByInvoiceDate;
		}

		@Override
		public void run() {
			try {

				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_MIN_CUSTOMERNUMBER}", String.valueOf(minCustomerNumber));
				ren.setParameter("{?PARAM_MAX_CUSTOMERNUMBER}", String.valueOf(maxCustomerNumber));
				ren.setParameter("{?PARAM_CLUSTER}", String.valueOf(clusterID));
				ren.setParameter("{?PARAM_FREQUENCY}", String.valueOf(frequencyID));
				// String.valueOf on a java.sql.Date yields the yyyy-mm-dd form; the date is never
				// null here because actionOk rejects an empty cut-off.
				ren.setParameter("{?PARAM_DATE}", String.valueOf(cutOffDate));
				// The business unit is read when the thread runs, not when OK was pressed.
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_SORTBYINVOICEDATE}", String.valueOf(sortByInvoiceDate));
				// Any exception from building, previewing or printing is handled on this thread by
				// ExceptionHandler, after actionOk has already returned true.
				if (preview) {
					PrintingEngineManager.getInstance().printPreview(ren);
				} else {
					PrintingEngineManager.getInstance().print(ren);
				}

			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

}
