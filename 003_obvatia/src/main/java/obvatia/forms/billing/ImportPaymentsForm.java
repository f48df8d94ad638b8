/*
 * Collects two import choices and a remark. On OK, it starts a background thread that asks the
 * billing manager to import reconciled payments, not-reconciled payments, or both, tagged with the
 * ID of the "ImportPayments" dialog row. Both boxes start checked, and the OK button stays enabled
 * only while at least one is checked. actionOk returns true as soon as the thread starts, so
 * import errors are only logged and never shown.
 */
package obvatia.forms.billing;

import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;

public class ImportPaymentsForm extends ABSSelectionDialog {
	ABSResourceBundle res;

	private JABSCheckBox cbReconciled;
	private JABSCheckBox cbNotReconciled;
	private JLabel lblImport;
	private JLabel lblRemark;
	private JABSTextField txtRemark;	
		
	public ImportPaymentsForm(Frame f) throws Exception {
		super(f);
		
		// res is assigned only in initializeMainPanel, so this lookup depends on that method
		// having run within super(f).
		setTitle(res.getString("titleImportPayments"));
	}
	
	private void fillDefaults() {
		cbReconciled.setSelected(true);
		cbNotReconciled.setSelected(true);
	}
	
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ImportPaymentsForm_Res");
		
		lblImport = new JLabel();
		lblImport.setText(res.getString("lblImport"));
		
		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark"));	
		
		cbReconciled = new JABSCheckBox();
		cbReconciled.setText(res.getString("cbReconciled"));
	    cbReconciled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This rule is shared with the other box: unchecking both disables OK, so an
				// import with nothing selected cannot start.
				btnOk.setEnabled(cbReconciled.isSelected() || cbNotReconciled.isSelected());
			}
		});
		
		cbNotReconciled = new JABSCheckBox();
		cbNotReconciled.setText(res.getString("cbNotReconciled"));
		cbNotReconciled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOk.setEnabled(cbReconciled.isSelected() || cbNotReconciled.isSelected());
			}
		});
		
		txtRemark = new JABSTextField();
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRemark.setNoOfChars(30);		
		lblRemark.setLabelFor(txtRemark);
			
		mainPanel = new ABSGridBagPanel();
		
		((ABSGridBagPanel)mainPanel).addComponent(lblImport, 1, 1);
		((ABSGridBagPanel)mainPanel).addComponent(cbReconciled, 1, 2, 3, 1);
		((ABSGridBagPanel)mainPanel).addComponent(cbNotReconciled, 2, 2, 3, 1);
		((ABSGridBagPanel)mainPanel).addComponent(lblRemark, 3, 1);
		((ABSGridBagPanel)mainPanel).addComponent(txtRemark, 3, 2, 3, 1);
		
		fillDefaults();
	}

	public boolean actionOk() {
		try {
			// The box states are captured now, while the remark is read later from txtRemark
			// inside the thread.
			new MyThread(cbReconciled.isSelected(), cbNotReconciled.isSelected()).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	private class MyThread extends Thread {
		boolean isNotReconciled;
		boolean isReconciled;

		MyThread(boolean isReconciled, boolean isNotReconciled) throws RemoteException {
			this.isReconciled = isReconciled;
			this.isNotReconciled = isNotReconciled;
		}
		
		public void run() {
			try {
				// The dialog ID is looked up by its code "ImportPayments" on every run, and it is
				// passed to each import call.
				long dialogId = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("DIALOGS", "CODE", "dialog_id", "ImportPayments");

				if (isReconciled) {
					// When both boxes are checked, the reconciliation file is imported first; an
					// exception there skips the not-reconciled import.
					ProxyAppServer.getInstance().getBillingMgr().importReconciliationFile(txtRemark.getText(), dialogId);
				}
				
				if (isNotReconciled) {
					ProxyAppServer.getInstance().getBillingMgr().importNotReconciliatedPayments(txtRemark.getText(), dialogId);
				}
			} catch (Exception ex) {
				// Errors are logged with an empty message only, and the user gets no feedback.
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		}
	}
}
