/*
 * Dialog for choosing between importing in-scans and out-scans. OK starts a daemon thread that
 * asks the server's scan manager to run the import. A progress dialog tracks the import through a
 * callback object that is shared with a separate CallbackThread.
 */
package obvatia.forms.scan;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.rmi.RemoteException;

public class ImportInOutScansForm extends ABSSelectionDialog {

	ABSRBBtnGroup rbImport;

	public ImportInOutScansForm(Frame f) {
		super(f);
	}

	@Override
	public void initializeMainPanel() throws Exception {
		rbImport = new ImportRBBtnGroup().createABSRBBtnGroup();
		// Value 1, in-scans, is preselected, so one option is always chosen.
		rbImport.setSelectedValue(1);
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(rbImport.getRBButton(1), 1, 1);
		mainPanel.addComponent(rbImport.getRBButton(2), 2, 1);
	}

	@Override
	public boolean actionOk() {
		try {
			// Exactly one flag is true because the only option values are 1 and 2; for example,
			// choosing out-scans passes false and true.
			new MyThread(rbImport.getSelectedValue() == 1,
					rbImport.getSelectedValue() == 2).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	private class ImportRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("ImportInOutScans_Res");

		ImportRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("Import_Inscans");
			optionValues[1] = 2;
			optionText[1] = res.getString("Import_Outscans");
		}
	}

	private class MyThread extends Thread {

		ABSResourceBundle res = ABSResourceBundle.getBundle("ImportInOutScans_Res");

		boolean importInscans;
		boolean importOutscans;
		JGenerationProgress progressDlg;

		MyThread(boolean importInscans, boolean importOutscans) throws RemoteException {
			// As a daemon, this thread does not keep the JVM running if the application exits
			// during an import.
			setDaemon(true);
			this.importInscans = importInscans;
			this.importOutscans = importOutscans;
			progressDlg = new JGenerationProgress(
					importInscans ? res.getString("Import_Inscans") : res.getString("Import_Outscans"), false, true,
					false, false);
			// The callback object is named from this thread's hash code and attached to the
			// progress dialog. The same object goes to the CallbackThread started here and to
			// importInOutScans in run.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		@Override
		public void run() {
			try {
				ProxyAppServer.getInstance().getScanMgr().importInOutScans(
						progressDlg.getCallbackObject(), importInscans, importOutscans);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
