/*
 * A dialog that collects a customer number range, an email receiver, a product sort order and an
 * export-to-folder flag, and sends an incidental inventory through the application server. The
 * constructor asks the application access manager whether email settings exist for the current
 * business unit's plant and a fixed document type, and shows an error and disposes the dialog if
 * they do not. initializeMainPanel builds the fields and the grid, and it is the only place that
 * assigns res, which the constructor and OrderProductsByRBBtnGroup also read. actionOk validates
 * the input and hands the values to MyThread. MyThread shows a progress dialog, runs the server
 * job in the background and, if the server returns a positive job id, passes the job's log file to
 * that dialog.
 */
package obvatia.forms.delivery;

import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.io.File;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SendIncidentalInventoryForm extends ABSSelectionDialog {

// <editor-fold defaultstate="collapsed" desc="Attributes">
	private ABSResourceBundle res;
	private JABSFaddingLabel title;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JLabel lblEmailReceiver;
	private JABSEmployeeSearchField srfEmailReceiver;
	private JLabel lblOrderProductsBy;
	private ABSRBBtnGroup btnGroupOrderProductsBy;
	private JABSCheckBox cbExportToFolder;
// </editor-fold>

	public SendIncidentalInventoryForm(Frame parent) throws Exception {
		super(parent);

		setTitle(res.getString("titleSendIncidentalInventory"));

		// check, if email settings are defined for the current plant and the current document type
		boolean emailSettingsDefined = ProxyAppServer.getInstance().getApplicationAccessMgr().existEmailSettingForDocType(
				ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 
				19);
		// When the check fails, the error is shown and the dialog is disposed, but the constructor
		// still returns normally to its caller.
		if (emailSettingsDefined == false) {
			JOptionPane.showMessageDialog(this,
										  res.getString("msgPleaseDefineEmailSettings"),
										  res.getString("msgError"),
										  JOptionPane.ERROR_MESSAGE);
			dispose();
		}
	}

// <editor-fold defaultstate="collapsed" desc="Initialize">
	public void initializeMainPanel() throws Exception {
		
		res = ABSResourceBundle.getBundle("SendIncidentalInventory_Res");
		
		title = new JABSFaddingLabel();
		title.setText(res.getString("titleSendIncidentalInventory"));
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer"));

		srfFromCustomer = new JABSCustomerSearchField();
		// Both customer fields are required and use the same active-only and business-unit
		// filters, so both ends of the range come from the same set of customers.
		srfFromCustomer.setNotNull(true); // required field
		srfFromCustomer.setFilterForActive(true);
		srfFromCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setEnabled(true);
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToCustomer"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true); // required field
		srfToCustomer.setFilterForActive(true);
		srfToCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// This ties the two search fields together through the inherited helper; actionOk still
		// rejects a reversed range on its own.
		linkFromToField(srfFromCustomer, srfToCustomer);

		
		lblEmailReceiver = new JLabel();
		lblEmailReceiver.setText(res.getString("lblEmailReceiver"));

		srfEmailReceiver = new JABSEmployeeSearchField("SendIncidentalInventory");
		srfEmailReceiver.setNotNull(true); // required field
		srfEmailReceiver.setFilterForActivePlantAndDialog(true);
		// Only active employees with a non-empty email are offered, because the chosen employee is
		// passed to the server as the email receiver.
		srfEmailReceiver.setFilterForNotEmptyEmail(true);
		srfEmailReceiver.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		

		lblOrderProductsBy = new JLabel();
		lblOrderProductsBy.setText(res.getString("lblOrderProductsBy"));

		btnGroupOrderProductsBy = (new OrderProductsByRBBtnGroup()).createABSRBBtnGroup();
		// This preselects option value 0, the first entry that OrderProductsByRBBtnGroup defines.
		btnGroupOrderProductsBy.setSelectedValue(0);
		
		cbExportToFolder = new JABSCheckBox();
		cbExportToFolder.setText(res.getString("cbCreateFile"));

		// The inherited OK button is relabelled, because pressing it starts the sending.
		btnOk.setText(res.getString("btnSend"));

		mainPanel = new ABSGridBagPanel();

		// The first argument is the row and the second the column; the from-customer field spans
		// three columns (2 to 4), so the to-customer label fits at column 5 on the same row.
		mainPanel.addComponent(lblFromCustomer, 1, 1);
		mainPanel.addComponent(srfFromCustomer, 1, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 1, 5);
		mainPanel.addComponent(srfToCustomer, 1, 6, 3, 1);

		mainPanel.addComponent(lblEmailReceiver, 2, 1);
		mainPanel.addComponent(srfEmailReceiver, 2, 2, 5, 1);
		
		mainPanel.addComponent(lblOrderProductsBy, 3, 1);
		mainPanel.addComponent(btnGroupOrderProductsBy.getRBButton(0), 3, 2);
		mainPanel.addComponent(btnGroupOrderProductsBy.getRBButton(1), 3, 3);
		
		mainPanel.addComponent(cbExportToFolder, 4, 1);
	}

// <editor-fold defaultstate="collapsed" desc="actionOk">
	public boolean actionOk() {
		
		// get the filter values

		if (srfFromCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgFromCustomer"),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		long fromCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
		
		if (srfToCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgToCustomer"),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		long toCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

		// Equal numbers pass as a single-customer range; from 1200 and to 1100 fails because 1100
		// < 1200.
		if (toCustomerNo < fromCustomerNo) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgFromToCustomer"),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (srfEmailReceiver.getSelectedEmployee() == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgEmailReceiver"),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Employee emailReceiver = srfEmailReceiver.getSelectedEmployee();
		
		// The value is 0 or 1, taken from optionValues in OrderProductsByRBBtnGroup.
		int sortOrder = btnGroupOrderProductsBy.getSelectedValue();
		boolean exportToFolder = cbExportToFolder.isSelected();
		
		try {
			// start() returns at once and the finally block re-enables the button, so the button
			// stays disabled only while MyThread's constructor creates and shows the progress
			// dialog.
			btnOk.setEnabled(false);

			// go to server, process sorted inventory list and send by email
			new MyThread(fromCustomerNo, toCustomerNo, emailReceiver, sortOrder, exportToFolder).start();
		}
		catch (Exception e) {
			// Only failures from MyThread's constructor or from start() reach this handler;
			// failures inside run() are handled by the thread itself.
			ExceptionHandler.handle(e);
			return false;
		}
		finally {
			btnOk.setEnabled(true);
		}
		
		// true means the background job was launched, not that the email was sent.
		return true;
	}

	// Runs the server processing in the background while a progress dialog is shown
	private class MyThread extends Thread {
		/**
		 * The bundle is loaded as a field initializer so it is already set when the constructor
		 * body titles the progress dialog.
		 */
		private ABSResourceBundle res = ABSResourceBundle.getBundle("SendIncidentalInventory_Res");

		long fromCustomerNo;
		long toCustomerNo;
		Employee emailReceiver;
		int sortOrder;
		boolean exportToFolder;

		private JGenerationProgress progressDlg;

		MyThread(long fromCustomerNo, long toCustomerNo, Employee emailReceiver, int sortOrder, boolean exportToFolder) throws RemoteException {
			this.fromCustomerNo = fromCustomerNo;
			this.toCustomerNo = toCustomerNo;
			this.emailReceiver=emailReceiver;
			this.sortOrder=sortOrder;
			this.exportToFolder=exportToFolder;

			// The progress dialog is made visible on the calling thread before the worker starts.
			progressDlg = new JGenerationProgress(res.getString("titleSendIncidentalInventory"), false, false, false);
			progressDlg.setSize(800, 400);
			progressDlg.setVisible(true);

			// The callback id is built from this thread object's hash code, and CallbackThread
			// links the progress dialog to that callback object.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progressDlg.setCallbackObject(callbackObj);

			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		@Override
		public void run() {
			try {
				// This call blocks the worker thread until the server has finished processing and
				// returns the id of the log job.
				long absLogProcessJobID = ProxyAppServer.getInstance().getDeliveryMgr().processSendIncidentalInventory(
						fromCustomerNo, toCustomerNo, emailReceiver, sortOrder, exportToFolder);
				// Only a positive id leads to fetching the log file; zero or a negative id skips
				// that step.
				if (absLogProcessJobID > 0) {
					File fileToSave = ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(
							progressDlg.getCallbackObject(), 
							absLogProcessJobID, 
							-1);
					// On success the progress dialog is left open with the file; only the failure
					// paths below end and dispose it.
					progressDlg.setFileToSave(fileToSave);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				progressDlg.endProcess();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, ex.getMessage());
			}
			catch (Throwable thr) {
				thr.printStackTrace();
				progressDlg.endProcess();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(thr, thr.getMessage());
			}
		}
	}
// </editor-fold>


	private class OrderProductsByRBBtnGroup extends ABSRBBtnGroupModel {

		OrderProductsByRBBtnGroup(){
			// There are two options, and their values 0 and 1 match the default that
			// initializeMainPanel selects and the sortOrder that is sent to the server.
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 0;
			optionText[0] = res.getString("rbCountSequence_Text");

			optionValues[1] = 1;
			optionText[1] = res.getString("rbProductNumber_Text");
		}
	}
	
// </editor-fold>

}
