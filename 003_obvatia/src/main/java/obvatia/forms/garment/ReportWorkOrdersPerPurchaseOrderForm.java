/*
 * Builds and validates a dialog of range filters (work orders, requested dates, customers,
 * wearers) and two print options, then starts a report preview on a background thread. Each "All"
 * checkbox toggles its from/to pair through a set...SelectionEnabled method, and these methods
 * cascade: a single work order forces the customer filter to "All", and only a single customer
 * unlocks the wearer filter. fillDefaults fetches the lowest and highest customers from the server
 * once and keeps them in minCustomer/maxCustomer, which later refill the customer fields and widen
 * an unchanged customer range. actionOk turns every filter into an explicit min/max pair, using
 * open bounds for "All", and passes the values to MyThread, which sets them as report parameters
 * and shows the preview.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WorkOrder;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportWorkOrdersPerPurchaseOrderForm extends ABSReportFormSelectionDialog {
	/**
	 * Assigned only in initializeMainPanel, so every use of res depends on that method having run
	 * first.
	 */
	ABSResourceBundle res;
	// main filter
	private JABSFaddingLabel lblMainSelection;
	
	private JLabel lblFromWorkOrder;
	private JLabel lblToWorkOrder;
	private JABSWorkOrderSearchField srfFromWorkOrder;
	private JABSWorkOrderSearchField srfToWorkOrder;
	private JABSCheckBox cbAllWorkOrders;
	
	private JLabel lblFromRequestedDate;
	private JABSDateField dfFromRequestedDate;
	private JLabel lblToRequestedDate;
	private JABSDateField dfToRequestedDate;
	private JABSCheckBox cbAllRequestedDates;
	
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	
	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private WearerComboBox cmbFromWearer;
	private WearerComboBox cmbToWearer;
	private JABSCheckBox cbAllWearers;
	
	// miscellaneous selections
	private JABSFaddingLabel lblMiscellaneousSelection;
	
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPagePerCustomer;
	

	/**
	 * Default customer range computed once in fillDefaults. Enabling the customer filter restores
	 * these values, and actionOk uses them to tell whether the user kept the default range.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * Scratch holder for the second server lookup in fillDefaults.
	 */
	Customer tempCustomer;
 	private static final String reportName = "WorkOrdersPerPurchaseOrder.rpt";
	
	public ReportWorkOrdersPerPurchaseOrderForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must already have run by
		// this point or this call fails.
		setTitle(res.getString("titleReportWorkOrdersPerPurchaseOrder"));
	}

	// #################### Default Filter Values ######################
	private void fillDefaults() {
		// Customers
		try {
			// Two lookups with different flag combinations may return different customers, and the
			// lower customer number wins. For example, if the first lookup returns number 105 and
			// the second returns 42, minCustomer becomes 42.
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
					ABSSettings.getCurrentBusinessUnit().getID(), false, true);
			tempCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false,
					ABSSettings.getCurrentBusinessUnit().getID(), true, true);
			if (minCustomer.getNumber() > tempCustomer.getNumber()) {
				minCustomer = tempCustomer;
			}
			srfFromCustomer.setPersistentObject(minCustomer);

			// Mirror of the minimum logic: the higher of the two maximum lookups is kept. Any
			// server failure goes to the handler, which can leave minCustomer or maxCustomer null.
			tempCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
					ABSSettings.getCurrentBusinessUnit().getID(), false, true);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false,
					ABSSettings.getCurrentBusinessUnit().getID(), true, true);
			if (maxCustomer.getNumber() < tempCustomer.getNumber()) {
				maxCustomer = tempCustomer;
			}
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		// All Workorders
		cbAllWorkOrders.setSelected(true);
		cbAllWorkOrders.setEnabled(true);
		setWorkOrderSelectionEnabled(false);
		
		// all request dates
		cbAllRequestedDates.setSelected(true);
		cbAllRequestedDates.setEnabled(true);
		setRequestedDateSelectionEnabled(false);
		
		// all customers
		cbAllCustomers.setSelected(true);
		cbAllCustomers.setEnabled(true);
		// Clears the customer fields that were filled just above. minCustomer and maxCustomer stay
		// in their fields for later re-enabling.
		setCustomerSelectionEnabled(false);
		
		// all wearers
		cbAllWearers.setSelected(true);
		// Runs after setCustomerSelectionEnabled, which already decided this flag from the cleared
		// fields. This line overrides that result so wearers can be chosen whenever the whole
		// customer range is one customer.
		cbAllWearers.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		setWearerSelectionEnabled(false);
		
		// selections
		cbSelections.setSelected(false);
		cbSelections.setEnabled(true);
		
		// pagepercust
		cbPagePerCustomer.setSelected(false);
		cbPagePerCustomer.setEnabled(true);
	} 
	
	// ################## Workorder ######################
	private void setWorkOrderSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromWorkOrder.clearField();
			srfToWorkOrder.clearField();
		}
		
		srfFromWorkOrder.setEnabled(enabled);
		srfToWorkOrder.setEnabled(enabled);
		
		checkWorkOrderSelection();
	}
	
	/**
	 * When both ends name the same work order number, the customer filter is forced to "All" and
	 * locked. Any other state, including an empty end, unlocks it again without changing its
	 * selection.
	 */
	private void checkWorkOrderSelection() {
		if ((srfFromWorkOrder.getPersistentObject() != null)
				&& (srfToWorkOrder.getPersistentObject() != null)) {
			if (((WorkOrder) srfFromWorkOrder.getPersistentObject())
					.getWorkOrderNumber() == ((WorkOrder) srfToWorkOrder
					.getPersistentObject()).getWorkOrderNumber()) {
				cbAllCustomers.setEnabled(false);
				cbAllCustomers.setSelected(true);
				setCustomerSelectionEnabled(false);
			} else {
				cbAllCustomers.setEnabled(true);
			}
		} else {
			cbAllCustomers.setEnabled(true);
		}
	}
	
	// ################ Requested Date ################
	private void setRequestedDateSelectionEnabled(boolean enabled) {
		if (enabled) {
			dfFromRequestedDate.setEnabled(true);
			dfToRequestedDate.setEnabled(true);
		}
		
		dfFromRequestedDate.setEnabled(enabled);
		dfToRequestedDate.setEnabled(enabled);
		dfFromRequestedDate.setDate(ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -7));
	}
	
	// ################ Customer Selection ################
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
		
		checkCustomerSelection();
	}
	
	/**
	 * Called after any customer change. The wearer filter always falls back to "All" with its
	 * combos cleared, and its checkbox is unlocked only when both ends hold an equal, non-null
	 * customer.
	 */
	public void checkCustomerSelection() { 
		// wearer selection only allowed if from and to customer are the same
		cbAllWearers.setSelected(true);
		
		if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null &&
				srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
			cbAllWearers.setEnabled(true);
		} else {
			cbAllWearers.setEnabled(false);
		}
		
		setWearerSelectionEnabled(false);
	}
	
	// ################ Wearer Selection ################
	private void setWearerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromWearer.clearField();
			cmbToWearer.clearField();
		}
		
		cmbFromWearer.setEnabled(enabled);
		cmbToWearer.setEnabled(enabled);
		
		if (enabled) {
			// Both combos are filled from the from-customer's wearers. When the customer fields
			// are cleared, the single default customer is used instead. Index 0 and the last index
			// preselect the full wearer range, and an empty list leaves nothing selected.
			Customer wearerCustomer = srfFromCustomer.getSelectedCustomer() != null
					? srfFromCustomer.getSelectedCustomer() : minCustomer;
			cmbFromWearer.refreshForActive(wearerCustomer.getID(), true);
			cmbToWearer.refreshForActive(wearerCustomer.getID(), true);
			cmbFromWearer.setSelectedIndex(0);
			cmbToWearer.setSelectedIndex(cmbToWearer.getModel().getSize() - 1);
		}
		
	}
	
	/**
	 * Creates every control, wires the listeners that drive the cascading enable logic, lays the
	 * controls out on a nine-column grid, and applies the defaults.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportWorkOrdersPerPurchaseOrderForm_Res");
		// main filter
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		
		lblFromWorkOrder = new JLabel();
		lblFromWorkOrder.setText(res.getString("lblFromWorkorder_Text"));
		
		srfFromWorkOrder = new JABSWorkOrderSearchField();
		srfFromWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromWorkOrder.setFilterForBusinessUnit(true);
		srfFromWorkOrder.setFilterForGarments(2);
		// Each change to either work-order end re-checks whether the customer filter must be
		// locked.
		srfFromWorkOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkWorkOrderSelection();
			}
		});
		
		lblToWorkOrder = new JLabel();
		lblToWorkOrder.setText(res.getString("to"));
		
		srfToWorkOrder = new JABSWorkOrderSearchField();
		srfToWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWorkOrder.setFilterForBusinessUnit(true);
		srfToWorkOrder.setFilterForGarments(2);
		srfToWorkOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkWorkOrderSelection();
			}
		});
		
		// The same from/to link is applied to the customer and wearer pairs below.
		linkFromToField(srfFromWorkOrder, srfToWorkOrder);
		
		cbAllWorkOrders = new JABSCheckBox();
		cbAllWorkOrders.setText(res.getString("All"));
		
		cbAllWorkOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWorkOrderSelectionEnabled(!cbAllWorkOrders.isSelected());
			}
		});
		
		lblFromRequestedDate = new JLabel();
		lblFromRequestedDate.setText(res.getString("lblFromRequestedDate_Text"));

		dfFromRequestedDate = new JABSDateField();
		dfFromRequestedDate.setNotNull(true);

		lblToRequestedDate = new JLabel();
		lblToRequestedDate.setText(res.getString("to"));

		dfToRequestedDate = new JABSDateField();
		dfToRequestedDate.setNotNull(true);

		cbAllRequestedDates = new JABSCheckBox();
		cbAllRequestedDates.setText(res.getString("All"));
		
		cbAllRequestedDates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRequestedDateSelectionEnabled(!cbAllRequestedDates.isSelected());
			}
		});

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setNotNull(true);
		// Each customer change resets the wearer filter through checkCustomerSelection.
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));

		// The wearer combos are empty until setWearerSelectionEnabled(true) loads a customer's
		// wearers.
		cmbFromWearer = WearerComboBox.createComboBox();
		cmbFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("to"));

		cmbToWearer = WearerComboBox.createComboBox();
		cmbToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromWearer, cmbToWearer);

		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("All"));
		
		cbAllWearers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});
		
		// miscellaneous selection
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
		
		mainPanel = new ABSGridBagPanel();
		// line++ on the last component of a row moves to the next row. Starting at 1 gives:
		// heading on row 1, work orders 2, dates 3, customers 4, wearers 5, miscellaneous heading
		// 6, the two checkboxes 7.
		int line = 1;
		// main filter
		mainPanel.addFilledComponent(lblMainSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromWorkOrder, line, 1);
		mainPanel.addComponent(srfFromWorkOrder, line, 2, 3, 1);
		mainPanel.addComponent(lblToWorkOrder, line, 5);
		mainPanel.addComponent(srfToWorkOrder, line, 6, 3, 1);
		mainPanel.addComponent(cbAllWorkOrders, line++, 9, 1, 1);
		
		mainPanel.addComponent(lblFromRequestedDate, line, 1);
		mainPanel.addComponent(dfFromRequestedDate, line, 2, 1, 1);
		mainPanel.addComponent(lblToRequestedDate, line, 5);
		mainPanel.addComponent(dfToRequestedDate, line, 6, 1, 1);
		mainPanel.addComponent(cbAllRequestedDates, line++, 9);
		
		mainPanel.addComponent(lblFromCustomer, line, 1);
		mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, line, 5);
		mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);

		mainPanel.addComponent(lblFromWearer, line, 1);
		mainPanel.addComponent(cmbFromWearer, line, 2, 3, 1);
		mainPanel.addComponent(lblToWearer, line, 5);
		mainPanel.addComponent(cmbToWearer, line, 6, 3, 1);
		mainPanel.addComponent(cbAllWearers, line++, 9, 1, 1);
		// miscellaneous selection
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		// miscellaneous selection 1
		mainPanel.addComponent(cbSelections, line, 2, 3, 1);
		mainPanel.addComponent(cbPagePerCustomer, line++, 6, 3, 1);
		
		// Must come last because it reads and changes every control created above.
		fillDefaults();
	}

	/**
	 * Turns each filter into a min/max pair, showing an error and returning false before any
	 * report starts if a required end is missing or a range is reversed. On success the report
	 * runs on a separate thread, so this method returns without waiting for it.
	 */
	public boolean actionOk() {
		long minWorkorder;
		long maxWorkorder;
		
		if (!cbAllWorkOrders.isSelected()) {
			if (srfFromWorkOrder.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this,
						res.getString("msgMinWorkorder"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minWorkorder = ((WorkOrder) srfFromWorkOrder.getPersistentObject()).getWorkOrderNumber();
			}
	
			if (srfToWorkOrder.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this,
						res.getString("msgMaxWorkorder"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxWorkorder = ((WorkOrder) srfToWorkOrder.getPersistentObject()).getWorkOrderNumber();
			}
			if (maxWorkorder < minWorkorder) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this,
						res.getString("msgMaxWorkorder1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// "All" is sent as the open range 0 to 999999999999 rather than leaving the parameter
			// out.
			minWorkorder = 0;
			maxWorkorder = 999999999999L;
		}
		
		Date minRequestedDate;
		Date maxRequestedDate;
		if (!cbAllRequestedDates.isSelected()) {
			if (dfFromRequestedDate.getSQLDate() == null) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this,
						res.getString("msgMinRequestedDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minRequestedDate = dfFromRequestedDate.getSQLDate();
			}
			if (dfToRequestedDate.getSQLDate() == null) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this,
						res.getString("msgMaxRequestedDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxRequestedDate = dfToRequestedDate.getSQLDate();
			}
			if (minRequestedDate.compareTo(maxRequestedDate) > 0) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this,
						res.getString("msgMaxRequestedDate1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// "All" dates become the fixed span from 1900-01-01 00:00:00 to 2099-12-31 23:59:59 in
			// local time. Calendar months are zero-based, so 0 is January and 11 is December.
			Calendar c = Calendar.getInstance();
			
			c.set(1900, 0, 1, 0, 0, 0);
			minRequestedDate = new Date(c.getTime().getTime());
			c.set(2099, 11, 31, 23, 59, 59);
			maxRequestedDate = new Date(c.getTime().getTime());
		}
		
		long minCustomerNo;
		long maxCustomerNo;
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this,
						res.getString("msgMinimum_customer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this,
						res.getString("msgMaximum_customer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// A range still equal to the default lowest and highest customer is widened to the
			// open range. For example, defaults 42 and 9800 left unchanged are sent as 0 to
			// 999999999999, so customers outside that pair are not cut off.
			if (minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber()) {
				minCustomerNo = 0;
				maxCustomerNo = 999999999999L;
			}
		} else {
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		
		long minWearerNo;
		long maxWearerNo;
		// Unlike the other filters, an empty wearer end is not an error. A missing from-wearer
		// becomes 0 and a missing to-wearer becomes 999999999999.
		if (!cbAllWearers.isSelected()) {
			if (cmbFromWearer.getSelectedItem() != null)
				minWearerNo = ((Wearer) cmbFromWearer.getSelectedItem()).getWearerNumber();
			else
				minWearerNo = 0;

			if (cmbToWearer.getSelectedItem() != null)
				maxWearerNo = ((Wearer) cmbToWearer.getSelectedItem()).getWearerNumber();
			else
				maxWearerNo = 999999999999L;

			if (maxWearerNo < minWearerNo) {
				JOptionPane.showMessageDialog(ReportWorkOrdersPerPurchaseOrderForm.this, res.getString("Maximum_wearer_should1"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minWearerNo = 0;
			maxWearerNo = 999999999999L;
		}
		
		boolean selections = cbSelections.isSelected();

		boolean pagepercust = cbPagePerCustomer.isSelected();	
		
		// Uses the user's language when it translates descriptions, otherwise the plant language
		// of the current business unit. The object is then reloaded from the server by ID. If that
		// load fails, the error is handled and the code is read from the object already in hand.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
					Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		} 
		String languageCode = language.getCode();
		try {
			// All filter values are copied into the thread here, so edits made in the dialog after
			// OK do not change the running report.
			MyThread mt = new MyThread(minWorkorder, maxWorkorder, minRequestedDate, maxRequestedDate, minCustomerNo, maxCustomerNo, minWearerNo, maxWearerNo, selections, pagepercust, languageCode);
			mt.start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Runs the report off the event thread with the filter values captured at construction.
	 */
	private class MyThread extends Thread {
		
		long minWorkorder;
		long maxWorkorder;
		Date minRequestedDate;
		Date maxRequestedDate;
		long minCustomerNo;
		long maxCustomerNo;
		long minWearerNo;
		long maxWearerNo;
		boolean selections;
		boolean pagepercust;
		String languageCode;
		
		MyThread(long minWorkorder, long maxWorkorder, Date minRequestedDate, Date maxRequestedDate, long minCustomerNo, 
				 long maxCustomerNo, long minWearerNo, long maxWearerNo, boolean selections, boolean pagepercust,
				 String languageCode) throws RemoteException {
			// As a daemon thread, a preview still being prepared does not keep the JVM alive on
			// exit.
			setDaemon(true);
			this.minWorkorder = minWorkorder;
			this.maxWorkorder = maxWorkorder;
			this.minRequestedDate = minRequestedDate;
			this.maxRequestedDate = maxRequestedDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.selections = selections;
			this.pagepercust = pagepercust;
			this.languageCode = languageCode;
		}

		/**
		 * Every parameter is passed as a string. java.sql.Date prints as yyyy-mm-dd, so the time
		 * of day on the date bounds is not sent. The business unit is read at run time rather than
		 * captured. Failures during building or preview go to the exception handler instead of
		 * ending the thread with an uncaught error.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);

				ren.setParameter("{?PARAM_MIN_WORK_ORDER}", String.valueOf(minWorkorder));
				ren.setParameter("{?PARAM_MAX_WORK_ORDER}", String.valueOf(maxWorkorder));
				ren.setParameter("{?PARAM_MIN_REQUEST_DATE}", String.valueOf(minRequestedDate));
				ren.setParameter("{?PARAM_MAX_REQUEST_DATE}", String.valueOf(maxRequestedDate));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_PRINTSELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(pagepercust));
				ren.setParameter("{?PARAM_LANGUAGE}", String.valueOf(languageCode));

				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				
				PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
