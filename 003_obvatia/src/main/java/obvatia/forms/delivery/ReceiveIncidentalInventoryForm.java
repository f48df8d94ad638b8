/*
 * Dialog that collects a CSV file, a customer, an inventory date, a factor and a test-run flag,
 * checks them in actionOk, then runs the import on a background thread. The thread's constructor
 * runs on the calling thread. It shows the progress dialog and starts a CallbackThread bound to a
 * fresh CallbackObject before the worker starts. run reads the whole file as UTF-8 text and sends
 * it to the delivery manager. A positive returned job ID makes it fetch that job's log file and
 * attach it to the progress dialog. progressDlg is held by the outer form and shared with the
 * worker.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReceiveIncidentalInventoryForm extends ABSSelectionDialog {
	JLabel lblFileName;
	JABSStringTextField txtFileName;
	ABSFileChooserButton btnChooseFile;
	JLabel lblInventoryDate;
	JABSDateField dfInventoryDate;
	JLabel lblCustomer;
	JABSCustomerSearchField srfCustomer;
	JLabel lblFactor;
	JABSNumberTextField txtFactor;
	JABSCheckBox cbTestRun;
	/**
	 * Replaced each time a MyThread is constructed; run uses it for the callback object, the log
	 * file and disposal on error.
	 */
	private JGenerationProgress progressDlg;

	ABSResourceBundle res;

	public ReceiveIncidentalInventoryForm() {
		this(MainFrame.getInstance());
	}

	public ReceiveIncidentalInventoryForm(Frame frame) {
		super(frame);
		setTitle(res.getString("titleProcess"));
	}

	/**
	 * Inicjalizacja głównej części okna np. pola edytowalne
	 * @throws Exception
	 */
	public void initializeMainPanel() throws Exception {
		// wczytanie zasobów do mapy - zasoby w zależności od komputera mogą być inne np. dla innych języków
		res = ABSResourceBundle.getBundle("ReceiveIncidentalInventoryForm_Res");

		lblFileName = new JLabel(res.getString("lblFileName_Text"));
		txtFileName = new JABSStringTextField();
		txtFileName.setNotNull(true);
		txtFileName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFileName.setNoOfChars(255);
		txtFileName.addActionListener(this);
		lblFileName.setLabelFor(txtFileName);

		btnChooseFile = new ABSFileChooserButton(true);
		btnChooseFile.setTitle("Choose File To Import");
		ArrayList fileters = new ArrayList();
		fileters.add("csv");
		fileters.add("CSV");
		btnChooseFile.setFilters(fileters, "Common Separated Value Files");
		btnChooseFile.setStartedLocation(File.separator);
		btnChooseFile.setSyncronizeTextField(txtFileName);
		btnChooseFile.setPreferredSize(new Dimension(20, 20));

		btnChooseFile.setStartedLocation(Character.toString(File.separatorChar));
		btnChooseFile.setSyncronizeTextField(txtFileName);

		lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForActive(true);
		srfCustomer.setFilterForBusinessUnit(true);
		srfCustomer.setFilterForDefaultBU(true);

		lblInventoryDate = new JLabel(res.getString("lblInventoryDate_Text"));
		dfInventoryDate = new JABSDateField();
		dfInventoryDate.setNotNull(true);
		dfInventoryDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// The date defaults to today, which passes the seven-day check in actionOk.
		dfInventoryDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		lblInventoryDate.setLabelFor(dfInventoryDate);

		lblFactor = new JLabel(res.getString("lblFactor_Text"));
		txtFactor = new JABSNumberTextField();
		txtFactor.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		// The default of 1 sits inside the 1 to 9 range that actionOk enforces.
		txtFactor.setValue(1L);

		cbTestRun = new JABSCheckBox();
		cbTestRun.setText(res.getString("cbTestRun"));

		// utworzenie panelu, gdzie umieszczone zostaną pola i do niego dołączony zostanie panel z tytułem okna
		// umieszczony w absSelectionDialog
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblFileName, 1, 1);
		// Weight 1.0 lets the file name field take the spare width, with the chooser button
		// anchored beside it in column 3.
		mainPanel.addComponent(txtFileName, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		mainPanel.addAnchoredComponent(btnChooseFile, 1, 3, 1, 1, GridBagConstraints.WEST);
		mainPanel.addComponent(lblCustomer, 2, 1);
		mainPanel.addComponent(srfCustomer, 2, 2);
		mainPanel.addComponent(lblInventoryDate, 3, 1);
		mainPanel.addComponent(dfInventoryDate, 3, 2);
		mainPanel.addComponent(lblFactor, 4, 1);
		mainPanel.addComponent(txtFactor, 4, 2);
		mainPanel.addComponent(cbTestRun, 5, 2);

	}

	/**
	 * Validates the input and starts a separate thread for the import
	 * @return boolean - true if close module is desired
	 */
	public boolean actionOk() {
		// validations
		if (srfCustomer.getPersistentObject() == null) {
			// Checks run in order: customer, date present, date not too old, file readable,
			// factor. The first failure shows its message and keeps the dialog open.
			JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			srfCustomer.requestFocus();
			return false;
		}
		long customerID = ((Customer) srfCustomer.getPersistentObject()).getID();

		if (dfInventoryDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgInventoryDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The reference is today minus seven days. Only dates strictly before it are rejected, so
		// a date exactly seven days back still passes.
		java.sql.Date refDate = ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -7);
		if (ABSUtil.compareSQLDates(dfInventoryDate.getDate(), refDate) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgInventoryDate_Past"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A null name and a path that does not exist or cannot be read both end as null and share
		// one message.
		String fileName = txtFileName.getText();
		if (fileName != null) {
			File test = new File(fileName);
			if (!test.exists() || !test.canRead())
				fileName = null;
		}
		if (fileName == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgValidFileName"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// For example, 0 or 10 is rejected, while 1 and 9 are accepted.
		int factor = (int) txtFactor.getValue();
		if (factor > 9 || factor < 1) {
			JOptionPane.showMessageDialog(this, res.getString("msgFactor"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// ok, validated, do the job
		java.sql.Date inventoryDate = new java.sql.Date(dfInventoryDate.getDate().getTime());
		try {
			// The checkbox is inverted: checked (test run) sends 0, unchecked sends 1. True is
			// returned once the thread starts. If the constructor throws, the error is handled and
			// the dialog stays open.
			new MyThread(fileName, customerID, inventoryDate, factor, ((cbTestRun.isSelected()) ? 0 : 1)).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	private class MyThread extends Thread {
		private int factor;
		private int testRun;
		private String fileName;
		private long customerID;
		long lInventoryDate;

		MyThread(String fileName, long customerID, java.sql.Date inventoryDate, int factor, int testRun) throws RemoteException {
			// As a daemon thread it does not keep the JVM alive on its own.
			setDaemon(true);
			this.fileName = fileName;
			this.customerID = customerID;
			this.factor = factor;
			this.testRun = testRun;
			// The date travels to the server as a long.
			lInventoryDate = ABSUtil.fromDateToLong(inventoryDate);
			// utworzenie okna
			progressDlg = new JGenerationProgress("Process", false, false, false);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			// utworzenie obiektu CallbackObject, który umożliwia komunikację pomiędzy wątkiem rozpoczynającym (actionOk()) i
			// wykonującym
			CallbackObject callbackObj = new CallbackObject("" + ((Object) this).hashCode());
			// The callback object is named after this thread's hash code and is shared with the
			// CallbackThread that feeds the progress dialog.
			progressDlg.setCallbackObject(callbackObj);
			// callbackObj musi być przekazane do wątku, który wykonuje zadanie i jest nim CallbackThread
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void processFinished(){
		}

		public void processStarted(){
		}

		public void run() {
			BufferedReader br = null;
			try {
				// The file is read as UTF-8 regardless of the platform default charset.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF8"));
				String nextLine = "";
				StringBuilder sb = new StringBuilder();
				while ((nextLine = br.readLine()) != null) {
					// Every line, including the last, gets CRLF appended, so a file holding "a\nb"
					// is sent as "a\r\nb\r\n".
					sb.append(nextLine + "\r\n");
				}
				String clobData = sb.toString();
				long abslogprocessjobID = ProxyAppServer.getInstance().getDeliveryMgr()
						.processReceiveIncidentalInventory(clobData, customerID, lInventoryDate, factor, testRun);
				// Only a positive job ID leads to fetching the log file; otherwise nothing is
				// attached.
				if (abslogprocessjobID > 0) {
					File fileToSave = ProxyAppServer.getInstance().getApplicationAccessMgr()
							.writeAbsLogProcessJob(progressDlg.getCallbackObject(), abslogprocessjobID, -1L);
					progressDlg.setFileToSave(fileToSave);
				}
			} catch (Exception ex) {
				// On any failure the progress dialog is removed, and the error dialog names the
				// process and the file.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgError") + " " + res.getString("titleProcess") + " " + fileName);
			} finally {
				try {
					// br stays null if opening the file failed, so close is skipped. An error
					// during close is only logged.
					if (br != null) br.close();
				} catch (Exception e1) {
					ExceptionHandler.handleWithLogOnly(e1, "");
				}
			}
		}
	}
}
