/*
 * Builds a dialog that moves contacts from one system user to another, optionally limited to one
 * customer, one contact category and chosen statuses and priorities. initializeMainPanel creates
 * and lays out the controls and loads the text bundle, then fillDefaultValues sets the starting
 * selections and only afterwards attaches the shared item listener. The test-run and reassign
 * buttons both validate the selections and start a background thread, which passes a snapshot of
 * them to the application server with a commit flag of false or true. The processStarted flag, set
 * before the thread starts and cleared when its progress window reports completion, keeps both
 * buttons disabled while a run is in progress.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReassignContactsForm extends ABSSelectionDialog {

	private ABSResourceBundle res;

	private JLabel lblFromSystemUser;
	private JLabel lblToSystemUser;
	private JLabel lblStatus;
	private JLabel lblPriority;

	private SystemUserComboBox cmbFromSystemUser;
	private SystemUserComboBox cmbToSystemUser;
	private JABSCheckBox cbOnlyFromCustomer;
	private JABSCheckBox cbOnlyForContactCategory;
	private JABSCustomerSearchField srfCustomer;
	private ContactCategoryComboBox cmbContactCategory;
	private JABSCheckBox cbStatusNew;
	private JABSCheckBox cbStatusFollowUp;
	private JABSCheckBox cbStatusInProgress;
	private JABSCheckBox cbPriorityHigh;
	private JABSCheckBox cbPriorityMedium;
	private JABSCheckBox cbPriorityLow;

	/**
	 * Integer read from the SYSTEMUSERSEARCH setting and passed to both user combo boxes; stays 0
	 * when reading the setting fails.
	 */
	private int systemUserSearch;

	private MyItemListener myItemListener;

	/**
	 * True from the moment a run is started until its progress listener reports completion;
	 * enableDisableButtons reads it so no second run can start meanwhile.
	 */
	private boolean processStarted;

	JABSOKButton btnTest;

	/**
	 * Creates new form ReassignContactsForm
	 */
	// ****************************************************************************
	public ReassignContactsForm(Frame parent) throws Exception {
		super(parent);
		// res is assigned only in initializeMainPanel, so this line relies on that method having
		// run during super(parent).
		setTitle(res.getString("ReassignContacts"));
		fillDefaultValues();
	}

	// ****************************************************************************
	public ReassignContactsForm(Frame parent, long fromSystemUserID) throws Exception {
		this(parent);
		// Preselects the given user as the source and locks the combo box, so this dialog
		// reassigns only that user's contacts.
		cmbFromSystemUser.setSelectedItemByID(fromSystemUserID);
		cmbFromSystemUser.setEnabled(false);
	}

	// ****************************************************************************
	protected void fillDefaultValues() {
		// The selections below are set before any item listener is attached, so they raise no item
		// events; the dependent fields are disabled directly instead.
		cbOnlyFromCustomer.setSelected(false);
		srfCustomer.setEnabled(false);

		cbOnlyForContactCategory.setSelected(false);
		cmbContactCategory.setEnabled(false);

		cbStatusNew.setSelected(true);
		cbStatusFollowUp.setSelected(true);
		cbStatusInProgress.setSelected(true);

		cbPriorityHigh.setSelected(true);
		cbPriorityMedium.setSelected(true);
		cbPriorityLow.setSelected(true);

		// Overrides the disabled state from initializeMainPanel, since every status and priority
		// box starts checked and so passes the rule in enableDisableButtons.
		btnOk.setEnabled(true);
		btnTest.setEnabled(true);

		// One listener serves all eight checkboxes and tells them apart by event source.
		myItemListener = new MyItemListener();
		cbOnlyFromCustomer.addItemListener(myItemListener);
		cbOnlyForContactCategory.addItemListener(myItemListener);
		cbStatusNew.addItemListener(myItemListener);
		cbStatusFollowUp.addItemListener(myItemListener);
		cbStatusInProgress.addItemListener(myItemListener);
		cbPriorityHigh.addItemListener(myItemListener);
		cbPriorityMedium.addItemListener(myItemListener);
		cbPriorityLow.addItemListener(myItemListener);

		setProcessStarted(false);
	}

	/**
	 * @see ABSDialog#initializeMainPanel()
	 */
	// **********************************************************************
	public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("ReassignContacts_Res");

		// Keeps a default of 0 when the server call throws, because the failure is only logged and
		// the dialog carries on.
		systemUserSearch = 0;
		try {
			systemUserSearch = ProxyAppServer.getInstance().getIntegerSettingValue("SYSTEMUSERSEARCH");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error getting system setting SYSTEMUSERSEARCH");
		}

		lblFromSystemUser = new JLabel();
		lblFromSystemUser.setText(res.getString("lblFromSystemUser_Text"));

		cmbFromSystemUser = SystemUserComboBox.createComboBox(false, true, true, systemUserSearch);
		cmbFromSystemUser.setNotNull(true);
		cmbFromSystemUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSystemUser.setSelectedItem(null);

		lblToSystemUser = new JLabel();
		lblToSystemUser.setText(res.getString("lblToSystemUser_Text"));

		cmbToSystemUser = SystemUserComboBox.createComboBox(true, true, true, systemUserSearch);
		cmbToSystemUser.setNotNull(true);
		cmbToSystemUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSystemUser.setSelectedItem(null);

		cbOnlyFromCustomer = new JABSCheckBox();
		cbOnlyFromCustomer.setText(res.getString("cbOnlyFromCustomer"));

		srfCustomer = new JABSCustomerSearchField();
		// Arguments are kept exactly as in the working code; the search filters are forwarded to
		// the customer field without further handling here.
		srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForFutureActive(true);
		srfCustomer.getAccessibleContext().setAccessibleName(res.getString("cbOnlyFromCustomer"));
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbOnlyForContactCategory = new JABSCheckBox();
		cbOnlyForContactCategory.setText(res.getString("cbOnlyForContactCategory"));

		cmbContactCategory = ContactCategoryComboBox.createComboBox();
		cmbContactCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbContactCategory.setSelectedItem(null);

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));

		cbStatusNew = new JABSCheckBox();
		cbStatusNew.setText(res.getString("cbStatusNew"));

		cbStatusFollowUp = new JABSCheckBox();
		cbStatusFollowUp.setText(res.getString("cbStatusFollowUp"));

		cbStatusInProgress = new JABSCheckBox();
		cbStatusInProgress.setText(res.getString("cbStatusInProgress"));

		lblPriority = new JLabel();
		lblPriority.setText(res.getString("lblPriority"));

		cbPriorityHigh = new JABSCheckBox();
		cbPriorityHigh.setText(res.getString("cbPriorityHigh"));

		cbPriorityMedium = new JABSCheckBox();
		cbPriorityMedium.setText(res.getString("cbPriorityMedium"));

		cbPriorityLow = new JABSCheckBox();
		cbPriorityLow.setText(res.getString("cbPriorityLow"));

		btnTest = new JABSOKButton();
		btnTest.setText(res.getString("btnTestRun_Text"));
		btnTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a successful test run (validation passed and thread started) clears the
				// main frame's button selection; failures leave it unchanged.
				if (actionTestRun()) {
					MainFrame.getInstance().markButtonSelected(false);
				}
			}
		});

		btnOk.setText(res.getString("btnReassign_Text"));

		// Replaces the inherited button bar so the test-run button sits before OK and Cancel.
		southPanel.removeAll();
		southPanel.add(btnTest);
		southPanel.add(btnOk);
		southPanel.add(btnCancel);

		// Both buttons start disabled here; fillDefaultValues enables them after the default
		// selections are in place.
		btnTest.setEnabled(false);
		btnOk.setEnabled(false);

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblFromSystemUser, 1, 1);
		mainPanel.addComponent(cmbFromSystemUser, 1, 2, 3, 1);

		mainPanel.addComponent(lblToSystemUser, 2, 1);
		mainPanel.addComponent(cmbToSystemUser, 2, 2, 3, 1);

		mainPanel.addComponent(cbOnlyFromCustomer, 3, 1);
		mainPanel.addComponent(srfCustomer, 3, 2, 3, 1);

		mainPanel.addComponent(cbOnlyForContactCategory, 4, 1);
		mainPanel.addComponent(cmbContactCategory, 4, 2, 3, 1);

		mainPanel.addComponent(lblStatus, 5, 1);
		mainPanel.addComponent(cbStatusNew, 5, 2);
		mainPanel.addComponent(cbStatusFollowUp, 6, 2);
		mainPanel.addComponent(cbStatusInProgress, 7, 2);

		mainPanel.addComponent(lblPriority, 5, 3);
		mainPanel.addComponent(cbPriorityHigh, 5, 4);
		mainPanel.addComponent(cbPriorityMedium, 6, 4);
		mainPanel.addComponent(cbPriorityLow, 7, 4);
	}

	/**
	 * @see ABSSelectionDialog#actionOk()
	 */
	public boolean actionOk() {
		try {
			if (!validateSelections()) return false;

			startReassignContactsProcedure(true);
		} catch (Exception ex) {
			// Errors are only logged here; startReassignContactsProcedure has already shown its
			// own message and reset the buttons for failures it catches.
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			return false;
		}

		return false;
	}

	// ****************************************************************************
	public void actionCancel() {
		super.actionCancel();
	}

	// ****************************************************************************
	public void enableDisableButtons() {
		// A run needs at least one priority and at least one status. For example, with High,
		// Medium and Low all unchecked, both buttons stay disabled whatever statuses are chosen,
		// and both also stay disabled while processStarted is true.
		btnOk.setEnabled(!isProcessStarted() && (cbPriorityHigh.isSelected() || cbPriorityMedium.isSelected()
						|| cbPriorityLow.isSelected()) && (cbStatusNew.isSelected() || cbStatusFollowUp.isSelected() || cbStatusInProgress
						.isSelected()));
		btnTest.setEnabled(!isProcessStarted() && (cbPriorityHigh.isSelected() || cbPriorityMedium.isSelected() || cbPriorityLow.isSelected())
				&& (cbStatusNew.isSelected() || cbStatusFollowUp.isSelected() || cbStatusInProgress.isSelected()));
	}

	// ****************************************************************************
	private class MyThread extends Thread implements ABSProcessListener {

		private SysUserProfile fromSystemUser;
		private SysUserProfile toSystemUser;
		private Customer customer;
		private ContactCategory contactCategory;
		private boolean isStatusNew;
		private boolean isStatusFollowUp;
		private boolean isStatusInProgress;
		private boolean isPriorityHigh;
		private boolean isPriorityMedium;
		private boolean isPriorityLow;
		/**
		 * False makes the server call a test run; true lets the reassignment be committed.
		 */
		boolean canCommit = false;

		JGenerationProgress progress;

		MyThread(SysUserProfile fromSystemUser, SysUserProfile toSystemUser, Customer customer, ContactCategory contactCategory, boolean isStatusNew,
				boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow,
				boolean canCommit) throws RemoteException {
			// Marked as a daemon so an unfinished run does not keep the JVM alive.
			setDaemon(true);

			this.fromSystemUser = fromSystemUser;
			this.toSystemUser = toSystemUser;
			this.customer = customer;
			this.contactCategory = contactCategory;
			this.isStatusNew = isStatusNew;
			this.isStatusFollowUp = isStatusFollowUp;
			this.isStatusInProgress = isStatusInProgress;
			this.isPriorityHigh = isPriorityHigh;
			this.isPriorityMedium = isPriorityMedium;
			this.isPriorityLow = isPriorityLow;
			this.canCommit = canCommit;

			// The progress window is created in the constructor, on the calling thread, and this
			// thread registers itself so that processFinished resets the dialog's buttons.
			progress = new JGenerationProgress(res.getString("ReassignContacts"));
			progress.addABSProcessListener(this);
			// The callback object is keyed by this thread's hash code; the callback thread starts
			// here, before run(), so it already watches the progress window when the server call
			// begins.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
		} // MyThread(...)

		/**
		 * Called through the progress listener when the run ends; clears the flag first so
		 * enableDisableButtons can enable the buttons again.
		 */
		public void processFinished() {
			setProcessStarted(false);
			enableDisableButtons();
		}

		public void processStarted() {}

		public void run() {
			try {
				// Missing filters are sent as -1L, e.g. no customer selected gives -1L as the
				// customer ID; both system users are non-null because validateSelections was
				// checked first.
				ProxyAppServer.getInstance().getApplicationAccessMgr().reassignContactsToAnotherSystemUser(progress.getCallbackObject(),
						fromSystemUser.getID(), toSystemUser.getID(), (customer != null ? customer.getID() : -1L), (contactCategory != null ? contactCategory
								.getID() : -1L), isStatusNew, isStatusFollowUp, isStatusInProgress, isPriorityHigh, isPriorityMedium, isPriorityLow,
						canCommit);
			} catch (ProcessCancelledException e1) {
				// cancelled by the user, nothing to report
			} catch (Exception ex) {
				// On failure the progress window is closed before the error dialog is shown.
				progress.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_reassign"));
			}
		} // run()
	} // Thread

	// ****************************************************************************
	public boolean actionTestRun() {
		try {
			if (!validateSelections()) return false;

			// Same path as actionOk but without commit, so the server is asked for a
			// non-committing run.
			startReassignContactsProcedure(false);
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			return false;
		}

		return true;
	}

	// ****************************************************************************
	private boolean startReassignContactsProcedure(boolean canCommit) {
		try {
			// The buttons are disabled and the flag set before the thread starts, so a second
			// click cannot launch a parallel run.
			btnOk.setEnabled(false);
			btnTest.setEnabled(false);
			setProcessStarted(true);
			// The selected items are cast directly, so the combo boxes must hold SysUserProfile
			// and ContactCategory objects; the category is null when its checkbox is off.
			new MyThread((SysUserProfile) cmbFromSystemUser.getSelectedItem(), (SysUserProfile) cmbToSystemUser.getSelectedItem(),
					srfCustomer.getSelectedCustomer(), (ContactCategory) cmbContactCategory.getSelectedItem(), cbStatusNew.isSelected(),
					cbStatusFollowUp.isSelected(), cbStatusInProgress.isSelected(), cbPriorityHigh.isSelected(), cbPriorityMedium.isSelected(),
					cbPriorityLow.isSelected(), canCommit).start();
			// Keeps both buttons disabled, since processStarted is now true.
			enableDisableButtons();
		} catch (Exception e) {
			// Reached when, for example, the MyThread constructor throws RemoteException; the flag
			// is cleared and the buttons re-evaluated so the user can try again.
			setProcessStarted(false);
			enableDisableButtons();
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	}

	// ****************************************************************************
	private boolean validateSelections() {

		// Checks run in a fixed order (customer, category, source user, target user); only the
		// first failing one is reported and returns false.
		if (cbOnlyFromCustomer.isSelected()) {
			// The customer is required only while its checkbox is selected; otherwise the field's
			// value is ignored.
			if (srfCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgCustomerEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if (cbOnlyForContactCategory.isSelected()) {
			if (cmbContactCategory.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgContactCategoryEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if (cmbFromSystemUser.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgFromSystemUserEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (cmbToSystemUser.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgToSystemUserEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	} // validateSelections()

	// ****************************************************************************
	private boolean isProcessStarted() {
		return processStarted;
	}

	// ****************************************************************************
	private void setProcessStarted(boolean processStarted) {
		this.processStarted = processStarted;
	}

	// ****************************************************************************
	class MyItemListener implements ItemListener {

		/**
		 * The two filter checkboxes turn their fields on and off; every other checkbox is a status
		 * or priority box and only triggers a fresh button check.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getSource() == cbOnlyFromCustomer) {
				if (cbOnlyFromCustomer.isSelected()) {
					srfCustomer.setEnabled(true);
					srfCustomer.setNotNull(true);
				} else {
					// Unchecking clears the customer and drops the not-null rule, so a hidden
					// value cannot reach the server as a filter.
					srfCustomer.setEnabled(false);
					srfCustomer.setPersistentObject(null);
					srfCustomer.setNotNull(false);
				}
			} else if (e.getSource() == cbOnlyForContactCategory) {
				if (cbOnlyForContactCategory.isSelected()) {
					cmbContactCategory.setEnabled(true);
					cmbContactCategory.setNotNull(true);
				} else {
					cmbContactCategory.setEnabled(false);
					cmbContactCategory.setNotNull(false);
					// Clears the category so startReassignContactsProcedure passes null and the
					// server receives -1L.
					cmbContactCategory.setSelectedItem(null);
				}
			} else {
				enableDisableButtons();
			}
		}
	} // class MyItemListener
} // class ReassignContactsForm
