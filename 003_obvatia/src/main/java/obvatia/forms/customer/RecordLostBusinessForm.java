/*
 * Collects a customer-loss record in a dialog and sends it to the application server on a
 * background thread. initializeMainPanel builds the widgets. A radio group chooses between losing
 * the whole customer (value 1) and losing one activity (value 2), and its listener, the wearers
 * checkbox and the customer field keep the dependent fields enabled, cleared or reloaded. On OK,
 * actionOk reads the field values and validateOk checks them, including a server query for
 * delivery customers that are still active. A MyThread then shows a progress dialog and calls
 * recordLostBusiness. loadLostBusiness instead copies the same values into a LostBusiness object.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.LostBusiness;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.Activity;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.product.ActivityComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class RecordLostBusinessForm extends ABSSelectionDialog {
	/**
	 * Assigned only in initializeMainPanel, yet the constructors read it right after super(...),
	 * so that method must have run by then; the field has no initializer, so it keeps the value
	 * set there.
	 */
	protected ABSResourceBundle res;

	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	/**
	 * Value 1 means the whole customer is lost and value 2 a single activity; validateOk,
	 * actionOk, loadLostBusiness and the flag logic all test for 1.
	 */
	private ABSRBBtnGroup rbLostWhat;

	private JLabel lblLostActivity;
	private ActivityComboBox cmbActivity;

	private JLabel lblInactiveDate;
	private JABSDateField dfInactiveDate;

	private JLabel lblLostReason;
	private GainLostReasonComboBox cmbLostReason;

	private JLabel lblCompetitor;
	private CompetitorComboBox cmbCompetitor;

	private JABSCheckBox cbMarkAllWearers;
	private JABSCheckBox cbFlagItemsWithCustomerInactiveFlag;

	private JLabel lblFlagStartDate;
	private JABSDateField dfFlagStartDate;

	private JGenerationProgress progressDlg;
	private ABSProcessListener processListener;

	protected int settingInactivateCustomer;
	/**
	 * True only in the customer-form constructor, where it makes validateOk skip the check for
	 * still-active delivery customers.
	 */
	private boolean isCalledFromCustomerForm;
	/**
	 * Starts as the end date given by the customer-form constructor and is replaced by the form's
	 * date on each validateOk where that date is non-null; loadLostBusiness reads this value, not
	 * the date field.
	 */
	private Date inactiveDate;

	/**
	 * 
	 * @param modal
	 * @param f
	 * @param customer
	 * @param endDate
	 * @throws Exception
	 */
	public RecordLostBusinessForm(boolean modal, Frame f, Customer customer,
			Date endDate) throws Exception {
		// Variant for the customer form: the customer, the whole-customer choice and the inactive
		// date are fixed and their widgets disabled, so the user supplies only reason, competitor
		// and wearer options. The dialog is made modal before setVisible(true), so this
		// constructor returns only after the dialog is hidden.
		super(f, false, false, "");
		setTitle(res.getString("titleRecord_Lost_Business"));
		setModal(true);
		processListener = null;
		setCustomer(customer);
		// Locked to the whole-customer option, so only a complete customer loss can be recorded
		// from this variant.
		rbLostWhat.setSelectedValue(1);
		rbLostWhat.setEnabled(false);
		// Stored directly as well, so getInactiveDate returns endDate even if validateOk never
		// runs.
		inactiveDate = endDate;
		dfInactiveDate.setDate(endDate);
		dfInactiveDate.setEnabled(false);
		isCalledFromCustomerForm = true;
		pack();
		validate();
		setVisible(true);
	}

	/**
	 * Constructor
	 * 
	 * @param f
	 * @throws Exception
	 */
	public RecordLostBusinessForm(Frame f) throws Exception {
		// Delegates with no extra progress listener.
		this(f, null);
	}

	/**
	 * Constructor
	 * 
	 * @param f
	 * @param processListener
	 *            - additional listener registered on the Progress Dialog
	 * @throws Exception
	 */
	public RecordLostBusinessForm(Frame f, ABSProcessListener processListener)
			throws Exception {
		super(f);
		// Kept until MyThread registers it on its progress dialog, next to the thread itself.
		this.processListener = processListener;
		setTitle(res.getString("titleRecord_Lost_Business"));
	}

	/**
	 * Initialize the panels with different components
	 */
	public void initializeMainPanel() throws Exception {
		// get the resource file
		if (res == null) {
			res = ABSResourceBundle.getBundle("RecordLostBusiness_Res");
		}
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Reloads the activity list for the chosen customer; if the selection is cleared, the old
		// list stays in place.
		srfCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Customer cust = srfCustomer.getSelectedCustomer();
				if (cust != null)
					cmbActivity.refresh(cust.getID());
			}
		});

		rbLostWhat = (new CustomerOrActivityRBBtnGroup()).createABSRBBtnGroup();
		// Keeps the activity list and the flag options in step with the chosen option.
		rbLostWhat.addPropertyChangeListener(new CustomerOrActivityListener());

		lblLostActivity = new JLabel();
		lblLostActivity.setText(res.getString("lblLostActivity_Text"));
		cmbActivity = ActivityComboBox.createComboBox();
		lblLostActivity.setLabelFor(cmbActivity);

		lblInactiveDate = new JLabel();
		lblInactiveDate.setText(res.getString("lblInactiveDate_Text"));
		dfInactiveDate = new JABSDateField();
		lblInactiveDate.setLabelFor(dfInactiveDate);

		lblLostReason = new JLabel();
		lblLostReason.setText(res.getString("lblLostReason_Text"));
		cmbLostReason = GainLostReasonComboBox.createComboBox(false);
		cmbLostReason.setNotNull(true);
		lblLostReason.setLabelFor(cmbLostReason);

		lblCompetitor = new JLabel();
		lblCompetitor.setText(res.getString("lblCompetitor_Text"));
		cmbCompetitor = CompetitorComboBox.createComboBox();
		cmbCompetitor.setNotNull(true);
		lblCompetitor.setLabelFor(cmbCompetitor);

		cbMarkAllWearers = new JABSCheckBox();
		cbMarkAllWearers.setText(res.getString("cbMarkAllWearers_Text"));
		// Toggling this re-evaluates whether items may be flagged, which asks the server for the
		// automatic flag each time.
		cbMarkAllWearers.addActionListener(ev -> enableFlagItemsWithCustomerInactiveFlag());

		cbFlagItemsWithCustomerInactiveFlag = new JABSCheckBox();
		cbFlagItemsWithCustomerInactiveFlag.setText(
				res.getString("cbFlagItemsWithCustomerInactiveFlag"));
		cbFlagItemsWithCustomerInactiveFlag
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Ticking pre-fills the flag start date with the current inactive date;
						// unticking clears and disables it, so actionOk then passes a null flag
						// date.
						if (cbFlagItemsWithCustomerInactiveFlag.isSelected()) {
							dfFlagStartDate.setDate(dfInactiveDate.getSQLDate());
							dfFlagStartDate.setEnabled(true);
						} else {
							dfFlagStartDate.setDate(null);
							dfFlagStartDate.setEnabled(false);
						}
					}
				});

		lblFlagStartDate = new JLabel();
		lblFlagStartDate.setText(res.getString("lblFlagStartDate"));
		dfFlagStartDate = new JABSDateField();
		lblFlagStartDate.setLabelFor(dfFlagStartDate);

		// set the layout
		mainPanel = new ABSGridBagPanel();
		rbLostWhat.setSelectedValue(1);
		mainPanel.addComponent(lblCustomer, 1, 1);
		mainPanel.addFilledComponent(srfCustomer, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(rbLostWhat.getRBButton(1), 2, 2, 2, 1);
		mainPanel.addComponent(rbLostWhat.getRBButton(2), 3, 2, 2, 1);
		mainPanel.addComponent(lblLostActivity, 4, 2);
		mainPanel.addFilledComponent(cmbActivity, 4, 3, 2, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblInactiveDate, 5, 1);
		mainPanel.addComponent(dfInactiveDate, 5, 2);
		mainPanel.addComponent(lblLostReason, 6, 1);
		mainPanel.addFilledComponent(cmbLostReason, 6, 2, 3, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblCompetitor, 7, 1);
		mainPanel.addFilledComponent(cmbCompetitor, 7, 2, 3, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbMarkAllWearers, 8, 2, 2, 1);
		mainPanel.addComponent(cbFlagItemsWithCustomerInactiveFlag, 9, 3, 2, 1);
		mainPanel.addComponent(lblFlagStartDate, 10, 3);
		mainPanel.addComponent(dfFlagStartDate, 10, 4);
	}

	/**
	 * Shows an error and returns false at the first rule that fails, in this order: a customer is
	 * chosen; a lost reason and a competitor are chosen, each required only when its list has
	 * entries, so an empty list passes with null; no delivery customers are still active; a flag
	 * start date is present when flagging is ticked.
	 */
	public boolean validateOk() {
		// perform some validation on the fields
		if (srfCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(RecordLostBusinessForm.this,
					res.getString("msgCustomer_should_be"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if ((cmbLostReason.getSelectedItem() == null)
				&& (cmbLostReason.getModel().getSize() > 0)) {
			JOptionPane.showMessageDialog(RecordLostBusinessForm.this,
					res.getString("msgLost_Reason_should_be"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if ((cmbCompetitor.getSelectedItem() == null) && (cmbCompetitor.getModel().getSize() > 0)) {
			JOptionPane.showMessageDialog(RecordLostBusinessForm.this,
					res.getString("msgLost_Competitor"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Side effect: the entered date is copied into inactiveDate even if a later check fails,
		// while an emptied field keeps the previous value.
		if (dfInactiveDate.getSQLDate() != null) {
			inactiveDate = dfInactiveDate.getSQLDate();
		}

		// Runs only from the standalone form with the whole customer lost, when the customer is
		// its own debtor and a date is given. existsCustomersForDebtor is called with that id and
		// date, and a true result blocks OK; e.g. a debtor with one delivery customer still active
		// on that date cannot be closed.
		if (!isCalledFromCustomerForm &&
			rbLostWhat.getSelectedValue() == 1) {
			Customer cust = srfCustomer.getSelectedCustomer();
			if (cust.getDebtor() != null &&
				cust.getDebtor().getID() == cust.getID() &&
				dfInactiveDate.getSQLDate() != null) {

				boolean existsDeliveryCustomersStillActive = false;
				try {
					existsDeliveryCustomersStillActive = ProxyAppServer
							.getInstance().getCustomerMgr()
							.existsCustomersForDebtor(cust.getID(), true,
									ABSUtil.fromDateToLong(
											dfInactiveDate.getSQLDate()));
				} catch (Exception e) {
					// A failed server call is reported and counts as a failed validation, so the
					// save does not go ahead.
					ExceptionHandler.handle(e);
					return false;
				}

				if (existsDeliveryCustomersStillActive) {
					JOptionPane.showMessageDialog(RecordLostBusinessForm.this,
							res.getString("msgDeliveryCustomersStillActive"),
							res.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		if (cbFlagItemsWithCustomerInactiveFlag.isSelected() &&
			dfFlagStartDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(RecordLostBusinessForm.this,
					res.getString("msgMandatoryFlagStartDate"),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Action ok
	 */
	public boolean actionOk() {
		// get the selected attributes from the combo box
		Customer customer = srfCustomer.getSelectedCustomer();
		// All values are captured before validateOk runs and handed to MyThread; returning true
		// means the work was started, not finished, because the server call happens on that
		// thread.
		boolean lostCompleteCustomer =
				(rbLostWhat.getSelectedValue() == 1);
		Activity activity = (Activity) cmbActivity.getSelectedItem();
		Date linactiveDate = dfInactiveDate.getSQLDate();
		GainLostReason lostReason = (GainLostReason) cmbLostReason
				.getSelectedItem();
		Competitor competitor = (Competitor) cmbCompetitor.getSelectedItem();
		boolean markAllWearersAsInactive = cbMarkAllWearers.isSelected();
		Date flagStartDate = dfFlagStartDate.getSQLDate();

		try {
			if (validateOk()) {
				new MyThread(customer, lostCompleteCustomer, activity,
						linactiveDate, lostReason, competitor,
						markAllWearersAsInactive, flagStartDate).start();
				return true;
			}
			return false;

		} catch (Exception ex) {
			// Any exception from validation or from building the thread, including creating its
			// progress dialog, is only logged, and OK reports failure.
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			return false;
		}
	}

	private void doGenerate() throws Exception {
	}

	/**
	 * Nested Class to perform the processing
	 *
	 */
	private class MyThread extends Thread implements ABSProcessListener {
		/**
		 * Carries one snapshot of the form's values to the server away from the calling thread; it
		 * registers itself as a progress listener with empty callbacks, and loads its own bundle
		 * when constructed.
		 */
		ABSResourceBundle res = ABSResourceBundle
				.getBundle("RecordLostBusiness_Res");

		private Customer customer;
		private boolean lostCompleteCustomer;
		private Activity activity;
		private Date linactiveDate;
		private GainLostReason lostReason;
		private Competitor competitor;
		private boolean markAllWearersAsInactive;
		private Date flagStartDate;

		/**
		 * Constructor
		 *
		 * @param customer
		 * @param lostCompleteCustomer
		 * @param activity
		 * @param linactiveDate
		 * @param lostReason
		 * @param competitor
		 * @param markAllWearersAsInactive
		 * @param flagStartDate
		 * @throws RemoteException
		 */
		MyThread(Customer customer, boolean lostCompleteCustomer,
				Activity activity, Date linactiveDate,
				GainLostReason lostReason, Competitor competitor,
				boolean markAllWearersAsInactive, Date flagStartDate) throws RemoteException {

			// assign to private elements
			this.customer = customer;
			this.lostCompleteCustomer = lostCompleteCustomer;
			this.activity = activity;
			this.linactiveDate = linactiveDate;
			this.lostReason = lostReason;
			this.competitor = competitor;
			this.markAllWearersAsInactive = markAllWearersAsInactive;
			this.flagStartDate = flagStartDate;
			// initialize the progress bar dialog
			progressDlg = new JGenerationProgress(
					res.getString("titleRecord_Lost_Business"), false, true, true);
			// The progress dialog is created and shown here on the thread that called actionOk,
			// and stored in the outer progressDlg field, so a later thread replaces it.
			progressDlg.setSize(200, 200);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			if (processListener != null) {
				progressDlg.addABSProcessListener(processListener);
			}

			// set the callback thread
			CallbackObject callbackObj = new CallbackObject(hashCode() + "");
			// The callback object is keyed by this thread's hash code and attached to the dialog;
			// the CallbackThread started below is given both, and run passes the same object to
			// recordLostBusiness.
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg,
					callbackObj);
			callbackThread.start();
		}

		/**
		 * Process started method
		 */
		public void processStarted() {
		}

		/**
		 * Process finished method
		 */
		public void processFinished() {
		}

		public void run() {
			try {
				progressDlg.startProcess();
				// The bar has a single unit, incremented once after the server call returns, so
				// the client shows no progress in between.
				progressDlg.setNoOfUnitsBar(1);

				// Both dates are sent as longs via ABSUtil.fromDateToLong.
				ProxyAppServer.getInstance().getContractMgr()
						.recordLostBusiness(progressDlg.getCallbackObject(),
								customer, lostCompleteCustomer, activity,
								ABSUtil.fromDateToLong(linactiveDate),
								lostReason, competitor, markAllWearersAsInactive,
								ABSUtil.fromDateToLong(flagStartDate));

				progressDlg.incrementBar();
				progressDlg.endProcess();
			} catch (ProcessCancelledException pce) {
				// if the process is cancelled
			} catch (Exception ex) {
				// Checked failures and errors reach the user in a dialog.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_Record_Lost"));
			} catch (Throwable thr) {
				// Throwables that are not Exceptions get the same treatment: the progress dialog
				// is disposed first so it does not stay open behind the error message.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(thr,
						res.getString("msgCannot_Record_Lost"));
			}
		}
	}

	/**
	 * This method sets the customer into the search field and disables it
	 *
	 * @param customer
	 */
	public void setCustomer(Customer customer) {
		// The activity list is not reloaded here; that happens only through the search field's
		// action or the radio listener.
		srfCustomer.setPersistentObject(customer);
		srfCustomer.setEnabled(false);
	}

	private class CustomerOrActivityRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle
				.getBundle("RecordLostBusiness_Res");

		public CustomerOrActivityRBBtnGroup() {
			// Codes 1 and 2 are the values the rest of the form tests: position 0 is the whole
			// customer, position 1 one activity.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbLost_Complete");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbLost_a_Certain");
		}
	}

	private class CustomerOrActivityListener
			implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// Events from other sources are ignored. Option 1 clears the activity so no stale one
			// is recorded. Option 2 reloads the customer's activities, or empties the list when no
			// customer is set, and makes an activity mandatory.
			if (evt.getSource() == rbLostWhat) {
				switch (rbLostWhat.getSelectedValue()) {
				case 1:
					// complete customer lost
					cmbActivity.setEnabled(false);
					cmbActivity.setSelectedItem(null);
					enableFlagItemsWithCustomerInactiveFlag();
					break;
				case 2:
					// a certain activity lost
					cmbActivity.setEnabled(true);
					if (srfCustomer.getPersistentObject() != null) {
						cmbActivity.refresh((srfCustomer.getPersistentObject()).getID());
					} else {
						cmbActivity.removeAllItems();
					}
					cmbActivity.setNotNull(true);
					enableFlagItemsWithCustomerInactiveFlag();
					break;
				}
			}
		}
	}

	public Date getInactiveDate() {
		return inactiveDate;
	}

	/**
	 * Copies the current form values into lostBusiness without validation or a server call, and
	 * clears its callback object. The flag start date is not copied, and the date comes from
	 * getInactiveDate rather than from the date field.
	 */
	public void loadLostBusiness(LostBusiness lostBusiness) {
		lostBusiness.setActivity((Activity) cmbActivity.getSelectedItem());
		lostBusiness.setCallbackObject(null);
		lostBusiness.setCompetitor((Competitor) cmbCompetitor.getSelectedItem());
		lostBusiness.setLinactiveDate(ABSUtil.fromDateToLong(getInactiveDate()));
		lostBusiness.setLostCompleteCustomer(rbLostWhat.getSelectedValue() == 1);
		lostBusiness.setLostReason((GainLostReason) cmbLostReason.getSelectedItem());
		lostBusiness.setMarkAllWearersAsInactive(cbMarkAllWearers.isSelected());
	}

	public void enableFlagItemsWithCustomerInactiveFlag() {
		// Recomputed on each wearers toggle and radio change, with one server call each time. The
		// flag checkbox is enabled only for a whole-customer loss with all wearers marked and an
		// automatic flag present, and it is selected whenever it is enabled; e.g. unticking
		// wearers disables and unticks it and clears the flag date.
		boolean existAutomaticFlagForInactiveCustomer = false;

		try {
			// automatic flag type 18 is checked for the inactive customer case
			Flag autoFlag = ProxyAppServer.getInstance().getScanMgr()
					.getAutoFlag(18);
			if (autoFlag != null) {
				existAutomaticFlagForInactiveCustomer = true;
			}
		} catch (Exception e) {
			// A failed lookup is shown and treated as no automatic flag, which keeps the checkbox
			// disabled.
			ExceptionHandler.handleWithDialog(e, "");
		}

		cbFlagItemsWithCustomerInactiveFlag.setEnabled(
				rbLostWhat.getSelectedValue() ==
				1 &&
				cbMarkAllWearers.isSelected() &&
				existAutomaticFlagForInactiveCustomer);
		// Enabling also ticks the box, so below the flag date is pre-filled from the inactive
		// date.
		cbFlagItemsWithCustomerInactiveFlag.setSelected(
				cbFlagItemsWithCustomerInactiveFlag.isEnabled());
		dfFlagStartDate.setEnabled(cbFlagItemsWithCustomerInactiveFlag.isSelected());
		if (cbFlagItemsWithCustomerInactiveFlag.isSelected()) {
			dfFlagStartDate.setDate(dfInactiveDate.getSQLDate());
			dfFlagStartDate.setEnabled(true);
		} else {
			dfFlagStartDate.setDate(null);
			dfFlagStartDate.setEnabled(false);
		}
	}
}
