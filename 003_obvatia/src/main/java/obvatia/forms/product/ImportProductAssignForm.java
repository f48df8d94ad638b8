/*
 * Runs the product-assign import on the application server from a small dialog, either for real or
 * as a test run. initializeMainPanel reads the import folder from the IMPDIRPWBASSIGN setting and
 * asks the product manager whether PWBIMP.CSV exists there. If the folder or the file is missing,
 * it disables both run buttons and shows a message. Each button starts a MyThread: its constructor
 * opens a progress dialog wired to a callback object, and its run method calls importProductAssign
 * with the test-run flag.
 */
package obvatia.forms.product;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;

import javax.swing.JLabel;

public class ImportProductAssignForm extends ABSSelectionDialog {
	private JABSOKButton btnTestRun;
	private JLabel lblText;
	private JLabel lblMessage;
	private ABSResourceBundle res;
	
	private String IMPDirPWBAssign = null;
	
	public final static String fileName = "PWBIMP.CSV";
	public final static String errorFile = "PWBIMP.ERR";
	
	public static String logFile = ABSFolders.getInstance().getUserLogFolder() + File.separator + "ImportProductAssign.txt"; 
		
	public ImportProductAssignForm(java.awt.Frame f){
		super(f);
	}

	@Override
	public boolean actionOk(){
		try{
			// The import runs on its own thread, so this returns true as soon as the thread
			// starts, not when the import finishes.
			MyThread  thread = new MyThread (false);
			thread.start();
			
			return true;
		}catch(Exception e){
			ExceptionHandler.handle(e);
			return false;
		}
	}	
	
	/**
	 * A failure while building the thread, such as a RemoteException from its constructor, is
	 * reported and yields false.
	 */
	public boolean actionTestRunPressed(){
		try{
			new MyThread (true).start();		
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			return false;
		}
		return true;
	}	
    
	@Override
	public void initializeMainPanel() throws Exception{
		res = ABSResourceBundle.getBundle("Product_Res");
		
		try {			
			
			// A null setting makes endsWith throw; the catch logs it and leaves the field null,
			// which later shows the no-directory message. Otherwise a missing trailing separator
			// is added: "/data/imp" becomes "/data/imp/", and the file checked is
			// "/data/imp/PWBIMP.CSV" where the separator is '/'.
			IMPDirPWBAssign = ProxyAppServer.getInstance().getStringSettingValue("IMPDIRPWBASSIGN");
			if(!IMPDirPWBAssign.endsWith("/") && !IMPDirPWBAssign.endsWith("\\"))
				IMPDirPWBAssign = IMPDirPWBAssign + File.separatorChar;
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting IMPDIRPWBASSIGN");
		}
		
		btnTestRun  = new JABSOKButton(false);
		btnTestRun.setPreferredSize(new Dimension(120, 35));
		btnTestRun.setText(res.getString("btnTestRun"));
		
		lblText = new JLabel("");
		lblText.setText(res.getString("lblTextProdAssign"));
		
		lblMessage = new JLabel("");
		lblMessage.setFont(new Font(lblMessage.getFont().getFontName(), Font.BOLD, lblMessage.getFont().getSize()));
		
	      btnTestRun.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	              ImportProductAssignForm.this.actionTestRunPressed();
	            }
	        });
		
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addFilledComponent(lblText, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addFilledComponent(lblMessage, 2, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		
		btnOk.setText(res.getString("btnRun"));
		
		getButtonPanel().add(btnTestRun, 1);		
		
        // A null or empty folder and a missing import file both leave the dialog open with Run and
        // Test run disabled, so no import thread can be started from it.
        if(IMPDirPWBAssign != null && !IMPDirPWBAssign.equals("")){
        	if(!ProxyAppServer.getInstance().getProductMgr().fileExist(new File(IMPDirPWBAssign+ ImportProductAssignForm.fileName))){
        		lblMessage.setText(res.getString("msgNoFile1") + " " + IMPDirPWBAssign + ImportProductAssignForm.fileName + " " + res.getString("msgNoFile2"));
        		enableRunButtons(false);
        	}
        }else{
			lblMessage.setText(res.getString("msgNoDir"));
			enableRunButtons(false);
		}
	}
	
	public void enableRunButtons(boolean enable){
		btnOk.setEnabled(enable);
		btnTestRun.setEnabled(enable);
	}
	
	private class MyThread extends Thread {
		JGenerationProgress progressDlg;
		boolean testRun;

		public MyThread (boolean testRun) throws RemoteException{
			super();
			// As a daemon thread it does not keep the JVM alive while an import is still running.
			setDaemon(true);
			this.testRun = testRun;
			
			// The progress dialog is built and shown here, on the calling thread, before start.
			// The CallbackObject is keyed by this thread's hash code as a string. run later passes
			// that object to the server through getCallbackObject, and the CallbackThread started
			// here links it to the dialog.
			progressDlg = new JGenerationProgress(res.getString("lblTextProdAssign"), true, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			
			CallbackObject callbackObj = new CallbackObject(hashCode()+"");
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run() {
			try {
				ProxyAppServer.getInstance().getProductMgr().importProductAssign(progressDlg.getCallbackObject(), testRun);
			} catch (Exception e) {
				// Any failure of the remote import is reported in a dialog.
				ExceptionHandler.handleWithDialog(e, "");
			}
		}
	}	
}
