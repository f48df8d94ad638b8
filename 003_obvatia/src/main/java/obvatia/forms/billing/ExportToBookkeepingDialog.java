/*
 * Exports billing transactions to the bookkeeping system chosen by the BOOKKEEPINGSYSTEM setting.
 * The setting is read once, while the main panel is built. It decides which controls appear,
 * whether OK needs a period, and which billing manager export runs. Pressing OK may first ask
 * before overwriting an existing account export file. It then starts a worker thread: its
 * constructor opens a progress dialog and a callback thread on the caller's thread, and its run
 * method calls doGenerate in the background. An export targets either an explicit transaction list
 * or, when selection criteria are given, all matching transactions.
 */
package obvatia.forms.billing;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportToBookkeepingDialog extends ABSSelectionDialog implements PropertyChangeListener, ItemListener{

	private ABSResourceBundle res;
	private JLabel lblPeriod;
	private JABSNumberTextField txtPeriod;
	private JABSCheckBox cbExportAccountInformation, cbExportInvoices;
	private ABSRBBtnGroup btnGroupExportAcounts;
	/**
	 * Transactions to export; null when the constructor with selection criteria is used, in which
	 * case sc carries the filter instead.
	 */
	private ArrayList arTransactions;
	private SelectionCriteria sc;
	private ABSProcessListener processListener;
	/**
	 * Read in initializeMainPanel; 5 and 8 need no period, the groups 1/9, 2/3/6 and 7/10/11 share
	 * export calls, and any other value exports nothing.
	 */
	private int bookKeepingSystem;
	/**
	 * Created by each MyThread and read by doGenerate for its callback object, so doGenerate only
	 * works after a MyThread has been constructed.
	 */
	private JGenerationProgress progressDlg;
	
	public ExportToBookkeepingDialog() {
		this(MainFrame.getInstance(), null, null, "", "", null);
	}


	public ExportToBookkeepingDialog(Frame parent, ArrayList arTransactions, ABSProcessListener processListener, String exportDir, String exportFile) {
		this(parent, arTransactions, processListener, exportDir, exportFile, null);
	}

	
	public ExportToBookkeepingDialog(Frame parent, SelectionCriteria sc, ABSProcessListener processListener, String exportDir, String exportFile) {
		this(parent, null, processListener, exportDir, exportFile, sc);
	}

	/**
	 * Im Falle vom Export aller Rechnungen wird nur sc als Kriterium mitgegeben.
	 * Es werden keine IDs angegeben.
	 */
	public ExportToBookkeepingDialog(Frame parent, ArrayList arTransactions, ABSProcessListener processListener, String exportDir, String exportFile, SelectionCriteria sc) {
		// res, bookKeepingSystem and all controls are read right after this call but assigned only
		// in initializeMainPanel, so that method must run inside super(parent); the fields have no
		// initializers, so those values are not reset afterwards.
		super(parent);
		this.arTransactions = arTransactions;
		this.processListener = processListener;
		this.sc = sc;
		// The account scope radios start disabled; itemStateChanged enables them once the account
		// checkbox is ticked.
		btnGroupExportAcounts.setEnabled(false);
		setTitle(res.getString("Export_to_Bookkeeping"));
		// Exchequer (5) and POCWIN4 (8) show no period field, so OK is usable at once; for the
		// other systems OK waits until the period is filled.
		if (bookKeepingSystem == 5 || bookKeepingSystem == 8) {
			btnOk.setText(res.getString("Start"));
			btnOk.setEnabled(true);
		} else {
			txtPeriod.addPropertyChangeListener(this);
			cbExportAccountInformation.addItemListener(this);
			btnOk.setEnabled(false);
		}
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	
	public boolean actionOk() {
		try {
			// Only systems that write the account file named by FINEXPACCFILENAME in
			// FINEXPORTDIRECTORY get the overwrite question; answering No keeps the dialog open
			// without exporting.
			if (cbExportAccountInformation.isSelected() && bookKeepingSystem != 5 && bookKeepingSystem != 8) {
				String exportDir = ProxyAppServer.getInstance().getStringSettingValue ("FINEXPORTDIRECTORY");
				String exportFile = ProxyAppServer.getInstance().getStringSettingValue ("FINEXPACCFILENAME");
				if (ABSUtil.fileExist(exportDir, exportFile)) {
					if (JOptionPane.showConfirmDialog(this, res.getString("msgFile") + " " + exportDir + File.separator + exportFile + " " + res.getString("msgAlready"), res.getString("msgExport"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) 
						return false;
				}	
			}

			// The MyThread constructor opens the progress dialog on this thread, so true is
			// returned while the export is still running.
			new MyThread().start();
			return true;
			
		} catch (Exception ex) {
			// Setting or file lookups can fail here. In that case any progress dialog is closed,
			// the error is shown and the dialog stays open.
			if (progressDlg != null)
				progressDlg.dispose();
			ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
			return false;
		}
	}
	

	public void doGenerate() throws Exception {
		// 0 means no account export; otherwise it is the selected radio value, 1 for all accounts
		// or 2 for only accounts of the selection.
		int exportAccount = 0;
		if (cbExportAccountInformation.isSelected()) 
			exportAccount = btnGroupExportAcounts.getSelectedValue();
		
		// Export je nach eingestelltem Buchhaltungssystem (Einstellung BOOKKEEPINGSYSTEM)
		if (bookKeepingSystem == 1 || bookKeepingSystem == 9) {	// Exact
			// With criteria the server selects the transactions itself; without them the given
			// list is exported.
			if (sc == null)
				ProxyAppServer.getInstance().getBillingMgr().exportTransactionsExact(progressDlg.getCallbackObject(), arTransactions, (int) txtPeriod.getValue(), exportAccount);
			else
				ProxyAppServer.getInstance().getBillingMgr().exportTransactionsExact(progressDlg.getCallbackObject(), (int) txtPeriod.getValue(), exportAccount, sc);
		} else if (bookKeepingSystem == 2 || bookKeepingSystem == 3 || bookKeepingSystem == 6) {	// Fibu-System
			// Example: system 2, box ticked, ONLY_ chosen, period 4 and no criteria calls
			// exportTransactionsFibu(callback, list, 4, 2).
			if (sc == null)
				ProxyAppServer.getInstance().getBillingMgr().exportTransactionsFibu(progressDlg.getCallbackObject(), arTransactions, (int) txtPeriod.getValue(), exportAccount);
			else
				ProxyAppServer.getInstance().getBillingMgr().exportTransactionsFibu(progressDlg.getCallbackObject(), (int) txtPeriod.getValue(), exportAccount, sc);
		} else if (bookKeepingSystem == 5) {	// Export von Rechnungen an Exchequer
			// Exchequer gets both the list and the criteria and ignores the period and account
			// options.
			ProxyAppServer.getInstance().getBillingMgr().exportARExchecker(progressDlg.getCallbackObject(), arTransactions, sc );
		} else if (bookKeepingSystem == 7) {
			// Systems 7, 10 and 11 all use exportToFinanceSun and pass their own number to tell
			// them apart; no account option is sent.
			ProxyAppServer.getInstance().getBillingMgr().exportToFinanceSun(progressDlg.getCallbackObject(), arTransactions, (int) txtPeriod.getValue(), bookKeepingSystem);
		} else if (bookKeepingSystem == 10) {
			ProxyAppServer.getInstance().getBillingMgr().exportToFinanceSun(progressDlg.getCallbackObject(), arTransactions, (int) txtPeriod.getValue(), bookKeepingSystem);
		} else if (bookKeepingSystem == 11) {
			ProxyAppServer.getInstance().getBillingMgr().exportToFinanceSun(progressDlg.getCallbackObject(), arTransactions, (int) txtPeriod.getValue(), bookKeepingSystem);
		} else if (bookKeepingSystem == 8) { // POCWIN4-Schnittstelle
			// Provide parameters and flags from dialog
			ProxyAppServer.getInstance().getBillingMgr().exportToPocWin4(progressDlg.getCallbackObject(), arTransactions, (cbExportAccountInformation.isSelected() ? "Y" : "N"), (cbExportInvoices.isSelected() ? "Y" : "N"));
		}	
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Any property change of the period field re-checks it, so clearing the field disables OK
		// again.
		btnOk.setEnabled(txtPeriod.isFilled());
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Keeps the scope radios in step with the checkbox, so a scope can only be picked while
		// accounts are exported.
		btnGroupExportAcounts.setEnabled(cbExportAccountInformation.isSelected());
	}
	

	public void initializeMainPanel() throws Exception {
		this.res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
		this.bookKeepingSystem = ProxyAppServer.getInstance().getIntegerSettingValue("BOOKKEEPINGSYSTEM");	// Welches Buchhaltungssystem ist eingestellt?
		
		lblPeriod = new JLabel();
		lblPeriod.setText(res.getString("lblPeriod_Text"));
		txtPeriod = new JABSNumberTextField();
		// System 7 accepts a seven-character period, all others three.
		txtPeriod.setNoOfChars(bookKeepingSystem == 7 ? 7 : 3);
		txtPeriod.setPositive(true);
		txtPeriod.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblPeriod.setLabelFor(txtPeriod);
		
		cbExportAccountInformation = new JABSCheckBox();
		cbExportAccountInformation.setText((bookKeepingSystem == 8 ? res.getString("cbExportCustomers_Text") : res.getString("cbExportAccountInformation_Text")));
		
		// additional checkbox for POCWIN4 adapter to control export of invoices
		cbExportInvoices = new JABSCheckBox();
		cbExportInvoices.setText(res.getString("cbExportInvoices_Text"));
		
		// Defaults to ALL_, so ticking the account box exports all accounts unless ONLY_ is
		// chosen.
		btnGroupExportAcounts = new ExportAccountsRBBtnGroup().createABSRBBtnGroup();
		btnGroupExportAcounts.setSelectedValue(1);
		
		mainPanel = new ABSGridBagPanel();
		
		if (bookKeepingSystem != 5 && bookKeepingSystem != 8) {
			mainPanel.addComponent(lblPeriod, 1, 1);
			mainPanel.addComponent(txtPeriod, 1, 2);
			// System 11 offers only the period; system 7 shows the account box but disabled, so
			// its state cannot be changed there.
			if (bookKeepingSystem != 11) {
				mainPanel.addComponent(cbExportAccountInformation, 2, 2, 2, 1);
				mainPanel.addComponent(btnGroupExportAcounts.getRBButton(ExportAccountsRBBtnGroup.ALL_), 3, 3);
				mainPanel.addComponent(btnGroupExportAcounts.getRBButton(ExportAccountsRBBtnGroup.ONLY_), 4, 3);
			}
			 
			cbExportAccountInformation.setEnabled(bookKeepingSystem != 7);
		}
		
		// Add checkbox to control export of customers and vendors for POCWIN4 adapter
		if (bookKeepingSystem == 8) {
			// For POCWIN4 the account box, labelled for customers, and the invoices box take the
			// rows the period would otherwise use.
			mainPanel.addComponent(cbExportAccountInformation, 1, 1);
			// Add checkbox to control export of invoices for POCWIN4 adapter
			mainPanel.addComponent(cbExportInvoices, 2, 1);
			cbExportAccountInformation.setEnabled(true);
			btnGroupExportAcounts.setEnabled(true);
		}
		
	}
	

	private class MyThread extends Thread {
		private ABSResourceBundle res;
		
		/**
		 * Runs on the thread that creates it, so the progress dialog is already visible before run
		 * starts.
		 */
		MyThread() throws RemoteException {
			res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
			
			progressDlg = new JGenerationProgress(res.getString("Export_to_Bookkeeping"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);

			if (processListener != null) {
				progressDlg.addABSProcessListener(processListener);
			}  
			
			// The thread's hash code identifies the callback object; CallbackThread feeds progress
			// from it into the dialog.
			CallbackObject callbackObj = new CallbackObject(""+hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}
		
		public void run() {
			try {
				// A cancelled export ends silently; any other failure closes the progress dialog
				// and shows the error.
				doGenerate();
			} catch (ProcessCancelledException e) {
			} catch (Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_export_"));
			}
		}
	}
	

	private class ExportAccountsRBBtnGroup extends ABSRBBtnGroupModel {
		public final static int ALL_ = 1;
		public final static int ONLY_ = 2;
		private ABSResourceBundle res;
		
		ExportAccountsRBBtnGroup(){
			res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
			// Values 1 and 2 are the exportAccount codes that doGenerate sends to the server.
			this.optionValues = new int[2];
			this.optionText = new String[2];
			
			optionValues[0]=ALL_;
			optionText[0]=res.getString("All_Accounts");
			optionValues[1]=ONLY_;
			optionText[1]=res.getString("Only_Accounts_of");
		}
	}


}
