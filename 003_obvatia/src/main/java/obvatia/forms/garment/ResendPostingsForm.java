/*
 * Collects an invoice date range and either an invoice-number range or an "all invoices" choice,
 * checks them, and hands them to a background thread that asks the application server's billing
 * manager to resend postings for that selection. actionOk checks the fields in a fixed order and
 * stops at the first failing rule with an error dialog. Only when every check passes does it build
 * MyThread. MyThread's constructor opens a progress window tied to a callback object that the
 * server call reports through. When the progress window signals completion, the optional parent
 * table panel is refreshed.
 */
package obvatia.forms.garment;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ResendPostingsForm extends ABSSelectionDialog {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ResendPostings_Res");

	JABSFaddingLabel lblTitle;
	private JLabel lblInvoiceFromDate;

	private JLabel lblInvoiceToDate;

	private JABSDateField dfFromInvoiceDate;
	private JABSDateField dfToInvoiceDate;

	/**
	 * Table panel whose grid is refreshed once the resend finishes; it is null when the
	 * one-argument constructor is used, and then no refresh happens.
	 */
	private JABSTablePanel parentPanel;

	private JABSCheckBox cbAllInvoices;
	private JLabel lblFromInvoiceNumber;
	private JABSNumberTextField dfFromInvoiceNumber;
	private JLabel lblToInvoiceNumber;

	private JABSNumberTextField dfToInvoiceNumber;

	public ResendPostingsForm(Frame f) throws Exception {

		super(f);

		setTitle(res.getString("titleResendPostings"));

		parentPanel = null;

	}
	/**
	 * Use this constructor when a table panel should be refreshed after the resend completes.
	 */
	public ResendPostingsForm(Frame f, JABSTablePanel parentPanel) throws Exception {

		super(f);

		setTitle(res.getString("titleResendPostings"));

		this.parentPanel = parentPanel;

	}
	public void setCallParameters() {

		fillDefaults();

	}

	private void fillDefaults() {
	}
	public void initializeMainPanel() throws Exception {

		// Reassigning res here means the labels below do not depend on the field initializer
		// having run first, which matters if this method is reached during superclass
		// construction.
		res = ABSResourceBundle.getBundle("ResendPostings_Res");

		// title
		lblTitle = new JABSFaddingLabel();
		lblTitle.setText(res.getString("titleResendPostings"));

		//from date
		lblInvoiceFromDate = new JLabel();
		lblInvoiceFromDate.setText(res.getString("lblInvoiceFromDate"));
		dfFromInvoiceDate = new JABSDateField();
		// Both date fields are marked not-null, and actionOk also rejects a null SQL date from
		// either, so a date range is required even when all invoices are selected.
		dfFromInvoiceDate.setNotNull(true);

		//to date
		lblInvoiceToDate = new JLabel();
		lblInvoiceToDate.setText(res.getString("lblTo"));
		dfToInvoiceDate = new JABSDateField();
		dfToInvoiceDate.setNotNull(true);

		//from invoice nr
		lblFromInvoiceNumber = new JLabel();
		lblFromInvoiceNumber.setText(res.getString("lblInvoiceFrom"));
		dfFromInvoiceNumber = new JABSNumberTextField(18);
		dfFromInvoiceNumber.setPositive(true);
		dfFromInvoiceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToInvoiceNumber = new JLabel();
		lblToInvoiceNumber.setText(res.getString("lblTo"));
		dfToInvoiceNumber = new JABSNumberTextField(18);
		dfToInvoiceNumber.setPositive(true);
		dfToInvoiceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cbAllInvoices = new JABSCheckBox();
		cbAllInvoices.setText(res.getString("lblAll"));
		// Ticking "all" disables both invoice-number fields, and actionOk then skips every
		// invoice-number check.
		cbAllInvoices.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				dfFromInvoiceNumber.setEnabled(!cbAllInvoices.isSelected());
				dfToInvoiceNumber.setEnabled(!cbAllInvoices.isSelected());
				
				if (cbAllInvoices.isSelected()) dfToInvoiceNumber.setText("");

				dfFromInvoiceNumber.setText("");
			}
		});
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblTitle, 1, 1, 7, 1, 2);
		mainPanel.addComponent(lblInvoiceFromDate, 2, 1);
		mainPanel.addComponent(dfFromInvoiceDate, 2, 2);
		
		mainPanel.addComponent(lblInvoiceToDate, 2, 3);
		mainPanel.addComponent(dfToInvoiceDate, 2, 4);

		mainPanel.addComponent(lblFromInvoiceNumber, 3, 1);
		mainPanel.addComponent(dfFromInvoiceNumber, 3, 2);

		mainPanel.addComponent(lblToInvoiceNumber, 3, 3);
		mainPanel.addComponent(dfToInvoiceNumber, 3, 4);
		mainPanel.addComponent(cbAllInvoices, 3, 5);

		// The south panel is rebuilt with only OK and Cancel, dropping whatever buttons the base
		// dialog had placed there.
		southPanel.removeAll();
		southPanel.add(btnOk);
		southPanel.add(btnCancel);

		fillDefaults();

	}

	/**
	 * Returns false as soon as a check fails, after showing that check's message, and dates are
	 * checked before invoice numbers. Returns true only once the worker thread has been started.
	 */
	public boolean actionOk() {

		java.sql.Date minDate = dfFromInvoiceDate.getSQLDate();
		java.sql.Date maxDate = dfToInvoiceDate.getSQLDate();

		long minInvoiceID = dfFromInvoiceNumber.getValue();			
		long maxInvoiceID = dfToInvoiceNumber.getValue();
		
		boolean allInvoice = cbAllInvoices.isSelected();
		
		//check if minimum date is valid
		if (minDate == null) {
			JOptionPane.showMessageDialog(this, res.getString("Min_Date_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		//check if maximum date is valid
		if (maxDate == null) {
			
			JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//check if max > min
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// These number checks apply only when "all" is unticked, and a zero in either field is
		// rejected.
		if (!allInvoice) {
			//check if minimum invoice nr is valid
			if (minInvoiceID == 0) {
				JOptionPane.showMessageDialog(this, res.getString("Min_invoice_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

				return false;
			}

			//check if maximum invoice nr is valid
			if (maxInvoiceID == 0) {
				JOptionPane.showMessageDialog(this, res.getString("Min_invoice_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

				return false;
			}

			//check if max > min
			if (minInvoiceID > maxInvoiceID) {

				JOptionPane.showMessageDialog(this, res.getString("Max_invoice_should_be1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}
		
		// Any exception while constructing or starting the thread, including the RemoteException
		// its constructor declares, is reported and makes the dialog result false.
		try {
			//Call progress bar

			new MyThread(minDate, maxDate, minInvoiceID, maxInvoiceID, allInvoice, parentPanel).start();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	}
	/**
	 * Runs the server call off the calling thread and listens to the progress window for its
	 * finish event. It is a daemon thread, so it does not keep the JVM running on its own.
	 */
	private class MyThread extends java.lang.Thread implements ABSProcessListener {

		java.sql.Date minDate;
		java.sql.Date maxDate;
		long minInvoiceNr;
		long maxInvoiceNr;
		boolean bAllInvoices;
		JGenerationProgress progress;

		MyThread(java.sql.Date minDate, java.sql.Date maxDate, long minInvoiceNr, long maxInvoiceNr, boolean bAllInvoice, JABSTablePanel parentPanel) throws RemoteException {
			super();
			setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minInvoiceNr = minInvoiceNr;
			this.maxInvoiceNr = maxInvoiceNr;
			this.bAllInvoices = bAllInvoice;

			// The progress window is shown from the constructor, on the thread calling actionOk,
			// before run starts.
			progress = new JGenerationProgress(res.getString("titleResendPostings"), true, true, true);
			progress.setSize(600, 300);

			progress.setVisible(true);
			progress.addABSProcessListener(this);
			// The callback object is keyed by this thread's hash code and shared by the progress
			// window and a CallbackThread started right here, so progress the server reports
			// during run already has a listener.
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();

		}
		/**
		 * Called through the ABSProcessListener registration in the constructor; refresh failures
		 * are shown in a dialog instead of propagating.
		 */
		public void processFinished() {

			try {

				if (parentPanel != null) parentPanel.actionRefreshGrid();

			} catch (Exception e) {

				ExceptionHandler.handleWithDialog(e, "");

			}

		}
		public void processStarted() {

		}
		public void run() {

			try {

				// Dates go to the remote call as long values converted by ABSUtil, together with
				// the invoice bounds and the all-invoices flag.
				long lminDate = ABSUtil.fromDateToLong(minDate);
				long lmaxDate = ABSUtil.fromDateToLong(maxDate);

				ProxyAppServer.getInstance().getBillingMgr().resendPostingsToAxapta(progress.getCallbackObject(), minInvoiceNr, maxInvoiceNr, lminDate, lmaxDate, bAllInvoices);

			} catch (Exception e) {

				// A failed remote call is only reported in a dialog; nothing is retried.
				ExceptionHandler.handleWithDialog(e, "");
			}

		}

	}
}
