/*
 * Dialog that asks for a date range and starts an invoice export for that range on the application
 * server's billing manager in a background thread. initializeMainPanel builds two required date
 * fields. actionOk checks that both dates are filled and in order, then starts MyThread. MyThread
 * opens its own progress dialog, links it to the server through a callback object, and runs the
 * export, closing the dialog on cancellation or error.
 */
package obvatia.forms.billing;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ExportInvoicesToRotaformForm extends ABSSelectionDialog {

	/**
	 * Assigned in initializeMainPanel; the form's labels, title and messages come from it.
	 */
	ABSResourceBundle res;

	/**
	 * Static and shared by all instances; each export thread keeps its own progress dialog in its
	 * own field.
	 */
	private static JGenerationProgress progressDlg;

	private JLabel lblFromDate;
	private JLabel lblToDate;

	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;

	public ExportInvoicesToRotaformForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleExportInvoicesToRotaform"));
	}

	/**
	 * Sets nothing, so both date fields keep their initial state.
	 */
	private void fillDefaults() {

	}

	@Override
	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle.getBundle("ExportInvoicesToRotaformForm_Res");
		

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblFromDate.setLabelFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblToDate.setLabelFor(dfToDate);

		

		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblFromDate, 1, 1);
		mainPanel.addComponent(dfFromDate, 1, 2, 3, 1);

		mainPanel.addComponent(lblToDate, 1, 5);
		mainPanel.addComponent(dfToDate, 1, 6, 3, 1);

		

		fillDefaults();
	}

	/**
	 * Both dates must be filled, and the from-date must not be after the to-date.
	 */
	@Override
	public boolean actionOk() {

		

		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		java.sql.Date minDate = dfFromDate.getSQLDate();
		java.sql.Date maxDate = dfToDate.getSQLDate();

		// Only a from-date after the to-date is rejected; equal dates pass, because compareTo then
		// returns 0.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {

			new MyThread(minDate, maxDate).start();

			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Its own progressDlg field shadows the form's static one, so each export uses the dialog it
	 * created. It registers itself as the dialog's process listener, and both listener callbacks
	 * do nothing.
	 */
	private class MyThread extends Thread implements ABSProcessListener {
		java.sql.Date minDate;
		java.sql.Date maxDate;
		JGenerationProgress progressDlg;

		MyThread(java.sql.Date minDate, java.sql.Date maxDate) throws RemoteException {
			setDaemon(true);

			this.minDate = minDate;
			this.maxDate = maxDate;

			progressDlg = new JGenerationProgress(res.getString("titleExportInvoicesToRotaform"), true, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);

			progressDlg.addABSProcessListener(this);

			// MyThread.this names the thread object, whose hash code names the callback object
			// that run passes to the server.
			CallbackObject callbackObj = new CallbackObject("" + MyThread.this.hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void processFinished() {

		}

		public void processStarted() {

		}

		public void run() {
			try {

				// Both dates are converted with ABSUtil.fromDateToLong before the remote call.
				ProxyAppServer.getInstance().getBillingMgr().exportInvoicesToRotaform(progressDlg.getCallbackObject(),
						ABSUtil.fromDateToLong(minDate), ABSUtil.fromDateToLong(maxDate));

			} catch (ProcessCancelledException pce) {
				// On cancellation the dialog is asked to end its process and is disposed if that
				// throws; any other failure disposes it and reports the error.
				try {
					progressDlg.endProcess();
				} catch (Exception e) {
					progressDlg.dispose();
				}
			} catch (Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgErrExport"));
			}
		}
	}

}
