/*
 * Shows a dialog that collects a customer number range, a date range, an optional cluster and a
 * preview flag for the condensed invoices report, then produces that report. initializeMainPanel
 * builds and lays out the fields and ends with fillDefaults, and the "All" checkboxes switch their
 * related fields on and off through two helper methods. actionOk checks the inputs in order:
 * customers, then dates, then cluster. It stops at the first problem with an error message and
 * returns false. When every check passes, it hands copies of the values to a daemon MyThread,
 * which fills the report parameters and then previews or prints the report.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCondensedInvoicesForm extends ABSReportFormSelectionDialog {
	/**
	 * Only initializeMainPanel assigns this bundle, and the title and every error message read
	 * from it.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelections;
	JABSFaddingLabel lblMiscSelections;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;

	private JLabel lblCluster;
	private ClusterComboBox cmbCluster;
	private JABSCheckBox cbAllClusters;

	private JABSCheckBox cbPreview;

	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * The same report file name is used to look up the stored print configuration and to build the
	 * report engine, so both must stay in step.
	 */
	private static final String reportName = "CondensedInvoicesReport.rpt";

	/**
	 * setTitle reads res, which is assigned only in initializeMainPanel, so that method must
	 * already have run by the time super(f) returns.
	 */
	public ReportCondensedInvoicesForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleCondensedInvoices"));
	}

	/**
	 * Disabling also empties both fields, so turning the range back on always starts from no
	 * selection.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (!enabled) {
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
		}
	}

	/**
	 * The field is cleared before it is disabled, and the cluster list is refreshed only when the
	 * field is switched on again.
	 */
	private void setClusterSelectionEnabled(boolean enabled) {
		if (!enabled)
			cmbCluster.clearField();
		cmbCluster.setEnabled(enabled);
		if (enabled)
			cmbCluster.refresh();
	}

	/**
	 * Both "All" boxes start checked with their fields disabled, so the dialog opens ready to
	 * report on every customer and cluster.
	 */
	private void fillDefaults() {
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);

		cbAllClusters.setSelected(true);
		setClusterSelectionEnabled(false);

		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportCondensedInvoices", reportName, ABSSettings.getWorkstationSettings());

		// If a stored configuration exists, its preview setting is used; with no configuration,
		// preview defaults to on.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	}

	/**
	 * Creates every component before fillDefaults runs, because fillDefaults sets the checkboxes
	 * and combo box and would fail on unset fields.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportCondensedInvoicesForm_Res");

		lblMainSelections = new JABSFaddingLabel();
		lblMainSelections.setText(res.getString("lblMainSelections_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFrom_Customer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setSearchForDebtor(true);
		srfFromCustomer.setNotNull(true);

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setSearchForDebtor(true);
		srfToCustomer.setNotNull(true);
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll_Text"));
		// Unchecking "All" enables the from/to customer fields, and checking it disables and
		// clears them.
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFrom_Date"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo_Text"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblCluster = new JLabel();
		lblCluster.setText(res.getString("lblCluster_Text"));
		cmbCluster = ClusterComboBox.createComboBox();
		cmbCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbCluster.setNotNull(true);

		cbAllClusters = new JABSCheckBox();
		cbAllClusters.setText(res.getString("cbAll_Text"));
		cbAllClusters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setClusterSelectionEnabled(!cbAllClusters.isSelected());
			}
		});

		// Misc Options

		lblMiscSelections = new JABSFaddingLabel();
		lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// MainPanel

		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelections, 1, 1, 9, 1, 2);

		mainPanel.addComponent(lblFromCustomer, 2, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 2, 5);
		mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

		mainPanel.addComponent(lblFromDate, 3, 1);
		mainPanel.addComponent(dfFromDate, 3, 2, 3, 1);
		mainPanel.addComponent(lblToDate, 3, 5);
		mainPanel.addComponent(dfToDate, 3, 6, 3, 1);

		mainPanel.addComponent(lblCluster, 4, 1);
		mainPanel.addComponent(cmbCluster, 4, 2, 3, 1);
		mainPanel.addComponent(cbAllClusters, 4, 6, 3, 1);

		mainPanel.addFilledComponent(lblMiscSelections, 5, 1, 9, 1, 2);
		mainPanel.addComponent(cbPreview, 6, 2, 9, 1);

		fillDefaults();
	}

	/**
	 * Each check that fails shows its own error message and returns false. The method returns true
	 * once the report thread has been started.
	 */
	public boolean actionOk() {
		long minCustomerNo, maxCustomerNo;
		if (!cbAllCustomers.isSelected()) {
			// Checks for minimum Customer
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Customer_must"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			// Checks for maximum Customer
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer_must"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			// A reversed range such as from 120 to 100 is rejected, while an equal range goes on
			// to the single-customer check.
			if (minCustomerNo > maxCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// A one-customer range is accepted only if that customer's billing info allows
			// consolidated report invoices. If loading the customer throws, the exception is
			// handled and validation continues as if the check passed.
			if (minCustomerNo == maxCustomerNo) {
				try {
					Customer c = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
							.genericLoad(srfToCustomer.getSelectedCustomer().getID(), Customer.class);
					if (!c.getCustomerBillingInfo().isConsolidatedReportInv()) {
						JOptionPane.showMessageDialog(this, res.getString("msgThis_Customer"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}

			}
		} else {
			// With all customers selected, the range runs from 0 to 9999999999999999, so every
			// customer number within that span is included.
			minCustomerNo = 0;
			maxCustomerNo = 9999999999999999L;
		}

		// Date Checks
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Date"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Date"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date fromDate = dfFromDate.getSQLDate();
		Date toDate = dfToDate.getSQLDate();
		// The range is rejected only when the from date is after the to date, so a single-day
		// range is allowed.
		if (fromDate.compareTo(toDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Date_should"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Cluster
		String cluster;
		if (!cbAllClusters.isSelected()) {
			if (cmbCluster.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgCluster"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			cluster = ((Cluster) cmbCluster.getSelectedItem()).getCode();
		} else {
			// With all clusters selected, the report receives a single space as the cluster code
			// instead of a real code.
			cluster = " ";
		}
		// Misc Options
		boolean preview = cbPreview.isSelected();
		try {
			// The report runs on its own thread, so actionOk returns without waiting for the print
			// or preview to finish.
			new MyThread(minCustomerNo, maxCustomerNo, fromDate, toDate, cluster, preview).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	/**
	 * Holds its own copies of the values that were already checked, so later changes in the dialog
	 * do not affect a report that is already running.
	 */
	private class MyThread extends Thread {
		Date fromDate, toDate;
		long minCustomerNo, maxCustomerNo;
		String cluster;
		boolean preview;

		MyThread(long minCustomerNo, long maxCustomerNo, Date fromDate, Date toDate, String cluster, boolean preview)
				throws RemoteException {
			// As a daemon thread, it does not keep the application running if the JVM is shutting
			// down.
			setDaemon(true);
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.fromDate = fromDate;
			this.toDate = toDate;
			this.cluster = cluster;
			this.preview = preview;
		}

		public void run() {

			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// Every parameter is passed as a string, and java.sql.Date converts to text in
				// yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(this.minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(this.maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(this.fromDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(this.toDate));
				ren.setParameter("{?PARAM_CLUSTER_CODE}", String.valueOf(cluster));

				// The preview flag chosen in the dialog decides whether the report is previewed on
				// screen or sent straight to the printer.
				if (preview)
					PrintingEngineManager.getInstance().printPreview(ren);
				else
					PrintingEngineManager.getInstance().print(ren);
			} catch (Exception e) {
				// Errors from building or printing the report are handled here, because they
				// cannot reach actionOk, which has already returned.
				ExceptionHandler.handle(e);
			}

		}
	}
}
