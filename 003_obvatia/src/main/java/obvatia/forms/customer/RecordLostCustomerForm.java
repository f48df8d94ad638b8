/*
 * Records that a customer's business is lost, with three actions: produce an indication report,
 * produce that report plus an invoice, or reprint the report. Choosing a customer reloads it from
 * the server, enables actions based on its existing invoices and lost date, and fills the contract
 * end date and the weeks-left count from its active contract. actionOk validates the entries, then
 * either prints at once or starts MyThread, which sends every entry to the customer manager behind
 * a progress dialog. When that work finishes, processFinished opens the invoice maintenance frame
 * with the generated invoice or prints the report; closing that frame prints it too.
 */
package obvatia.forms.customer;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.billing.MaintainInvoiceHeaderForm;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.scan.RagReasonComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Form that gives the possibility to record a lost business for a customer:
 * <ul>
 *	<li> generate an indication report on the total amount of garments in use at
 * customer-, product- or wearer level that must be billed to the customer
 *	<li> generate an indication report and an invoice
 *	<li> reprint the indication report
 *	<li> enter the date the legal contract has ended
 *	<li> enter the date when the customer was lost
 * </ul> 
 */
public class RecordLostCustomerForm extends ABSSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel; every label and message of the form is read from this
	 * bundle.
	 */
	private transient ABSResourceBundle res;

	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblAction;
	private ABSRBBtnGroup rbAction;
	private JLabel lblReasonCode;
	private ReasonCodeComboBox cmbReasonCode;
	private JLabel lblRagReason;
	private RagReasonComboBox cmbRagReason;
	private JLabel lblLegalContractEndDate;
	private JABSDateField dfLegalContractEndDate;
	private JLabel lblLostDate;
	private JABSDateField dfLostDate;
	private JLabel lblReportLevel;
	private ABSRBBtnGroup rbReportLevel;
	private JLabel lblNumberOfWeeksLeft;
	private JABSRedisplayField txtNumberOfWeeksLeft; 
	
	/**
	 * Progress dialog of the most recent MyThread; each new MyThread replaces it, and
	 * processFinished hides it again.
	 */
	private JGenerationProgress progressDlg;
	/**
	 * Optional outside listener, may be null; it is attached to and detached from each progress
	 * dialog together with MyThread itself.
	 */
	private ABSProcessListener processListener;
	/**
	 * Taken once when the form is built, so the date checks and the active-contract lookup use the
	 * day the dialog was opened, not the day OK is pressed.
	 */
	private java.sql.Date today = new java.sql.Date(Calendar.getInstance().getTime().getTime());
	/**
	 * Active contract of the selected customer, loaded in refreshInfoForCustomer; while it is
	 * null, validateOk refuses to continue.
	 */
	private ContractsPerCustomer contractsPerCustomer;
	
	/**
	 * Answer from the lost-date confirmation; 0 means no answer was given, which validateOk treats
	 * as a cancel.
	 */
	private int selectedAnswerOnLostDateUsage;
	/**
	 * The customer as reloaded from the server by ID, not the object held by the search field.
	 */
	private Customer customer;
	private SelectionCriteria scAfterSteps1_2 = null;
	
	/**
	 * Kept so closeSearchDialogs can dispose the invoice frame and its form when this dialog
	 * closes.
	 */
	protected JFrame maintainIHFrame;
	protected MaintainInvoiceHeaderForm maintainInvoiceForm;
	protected RecordLostDateUsageConfirmation dlgUC;


	/**
	 * Constructor.
	 * 
	 * @param f parent frame
	 * @throws Exception
	 */
	public RecordLostCustomerForm(java.awt.Frame f) throws Exception {
		this(f, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param f parent frame
	 * @param processListener Listener that can be used to be notified when the
	 *	action has been completed.
	 * @throws Exception
	 */
    public RecordLostCustomerForm(java.awt.Frame f, ABSProcessListener processListener) throws Exception {
    	super(f);
		
    	this.processListener = processListener;
		// res is assigned only in initializeMainPanel, so that method must already have run during
		// the superclass constructor before this line reads the title; fillDefaultValues and
		// addListeners rely on the controls it creates in the same way.
		setTitle(res.getString("titleRecord_Lost_Customer"));
		// Defaults are set before the listeners are attached, so these assignments trigger none of
		// the listener reactions.
		fillDefaultValues();
		addListeners();
    }

    
	/**
	 * Initialize graphical controls on this form.
	 * 
	 * @throws Exception
	 */
	public void initializeMainPanel() throws Exception {
		
		// initialize resourcebundle
		res = ABSResourceBundle.getBundle("RecordLostCustomer_Res");

		// lblCustomer
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		// srfCustomer
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForDefaultBU(true);
		// Each action event from the search field reloads the customer information, the available
		// actions and the contract dates.
		srfCustomer.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshInfoForCustomer();
				}
			});
		
		// lbl
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction"));
		// rb
		rbAction = new ActionRBBtnGroup().createABSRBBtnGroup();
		
		// lbl
		lblReasonCode = new JLabel();
		lblReasonCode.setText(res.getString("cmbReasonCode"));
		// cmb
		cmbReasonCode = ReasonCodeComboBox.createComboBox();
		lblReasonCode.setLabelFor(cmbReasonCode);

		// lbl
		lblRagReason = new JLabel();
		lblRagReason.setText(res.getString("cmbRagReason"));
		// cmb
		cmbRagReason = RagReasonComboBox.createComboBox(false);
		lblRagReason.setLabelFor(cmbRagReason);
		
		// lbl
		lblLegalContractEndDate = new JLabel();
		lblLegalContractEndDate.setText(res.getString("dfLegalContractEndDate"));
		// df
		dfLegalContractEndDate = new JABSDateField();
		lblLegalContractEndDate.setLabelFor(dfLegalContractEndDate);
        
		// lbl
		lblLostDate = new JLabel();
		lblLostDate.setText(res.getString("dfLostDate"));
		// df
		dfLostDate = new JABSDateField();
		lblLostDate.setLabelFor(dfLostDate);

		// lbl
		lblNumberOfWeeksLeft = new JLabel();
		lblNumberOfWeeksLeft.setText(res.getString("lblNumberOfWeeksLeft"));
		// txt
		txtNumberOfWeeksLeft = new JABSRedisplayField();
		txtNumberOfWeeksLeft.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtNumberOfWeeksLeft.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNumberOfWeeksLeft.setLabelFor(txtNumberOfWeeksLeft);
		
		// lbl
		lblReportLevel = new JLabel();
		lblReportLevel.setText(res.getString("lblReportLevel"));
		// rb
		rbReportLevel = new ReportLevelRBBtnGroup().createABSRBBtnGroup();

		
		mainPanel = new obvatia.swing.ABSGridBagPanel();
		
		mainPanel.addComponent(lblCustomer, 1, 1);
		mainPanel.addFilledComponent(srfCustomer, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblAction, 2, 1);
		mainPanel.addComponent(rbAction.getRBButton(1), 2, 2, 2, 1);
		mainPanel.addComponent(rbAction.getRBButton(2), 3, 2, 2, 1);
		
		// The two reason combos are placed between the second and third action button, indented by
		// a left inset of 10, beneath option 2, the only action that enables them.
		mainPanel.addComponent(lblReasonCode, 4, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(2, 10, 2, 2));
		mainPanel.addFilledComponent(cmbReasonCode, 4, 3, 2, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblRagReason, 5, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(2, 10, 2, 2));
		mainPanel.addFilledComponent(cmbRagReason, 5, 3, 2, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(rbAction.getRBButton(3), 6, 2, 2, 1);

		mainPanel.addComponent(lblLegalContractEndDate, 7, 1);
		mainPanel.addComponent(dfLegalContractEndDate, 7, 2);
		
		mainPanel.addComponent(lblLostDate, 8, 1);
		mainPanel.addComponent(dfLostDate, 8, 2);
		mainPanel.addComponent(lblNumberOfWeeksLeft, 8, 3);
		mainPanel.addComponent(txtNumberOfWeeksLeft, 8, 4);
		
		mainPanel.addComponent(lblReportLevel, 9, 1);
		mainPanel.addComponent(rbReportLevel.getRBButton(1), 9, 2, 2, 1);
		mainPanel.addComponent(rbReportLevel.getRBButton(2), 10, 2, 2, 1);
		mainPanel.addComponent(rbReportLevel.getRBButton(3), 11, 2, 2, 1);
	}

	
	/**
	 * Initialize the default values for the fields. 
	 */
	protected void fillDefaultValues() {
		
		// Action 1 is the default, the loss date starts at today and the report level at 2
		// (product); the reason combos start disabled and empty because only action 2 uses them.
		rbAction.setSelectedValue(1);
		dfLostDate.setDate(today);
		rbReportLevel.setSelectedValue(2);
		cmbReasonCode.setEnabled(false);
		cmbReasonCode.setSelectedItem(null);
		cmbRagReason.setEnabled(false);
		cmbRagReason.setSelectedItem(null);
		txtNumberOfWeeksLeft.setEnabled(false);
	}

	
	/**
	 * Add listeners, to react when the controls of the form have been changed.
	 */
	protected void addListeners() {
		
		PropertyChangeListener pcl = new MyPropertyChangeListener();
		DateChangeListener dcl = new MyDateChangeListener();
		
		// Only action changes and the two date fields are watched; every other control is read
		// when OK is pressed.
		rbAction.addPropertyChangeListener(pcl);
		dfLegalContractEndDate.addDateChangeListener(dcl);
		dfLostDate.addDateChangeListener(dcl);
	}


	/**
	 * Checks wether all required information has been entered in the form.
	 * 
	 * @return true if all data is entered, and is valid, false otherwise
	 */
	private boolean validateOk(){
		
		if(customer == null){
			JOptionPane.showMessageDialog(this, res.getString("msgCustomer_should_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(contractsPerCustomer == null){
			JOptionPane.showMessageDialog(this, res.getString("msgContractsPerCustSh"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(rbAction.getSelectedValue() == 2){
			// A rag reason is required only when the combo offers at least one; with an empty
			// list, action 2 goes ahead with a null rag reason.
			if(cmbRagReason.getSelectedItem() == null && cmbRagReason.getModel().getSize() > 0){
				JOptionPane.showMessageDialog(this, res.getString("msgRag_Reason_should_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// Both dates are compared with the today captured at construction, and a negative
		// comparison result rejects the entry with its own message.
		if(ABSUtil.compareSQLDates((java.sql.Date)dfLegalContractEndDate.getSQLDate(), today) < 0){
			JOptionPane.showMessageDialog(this, res.getString("msgContractEndDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(ABSUtil.compareSQLDates((java.sql.Date)dfLostDate.getSQLDate(), today) < 0){
			JOptionPane.showMessageDialog(this, res.getString("msgLossDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// 0 means no answer was given (cancelled)
		selectedAnswerOnLostDateUsage = 0;
		
		// Reprint (3) never asks; actions 1 and 2 ask only when the customer already has a lost
		// date, and an answer of 0 stops the OK.
		if(rbAction.getSelectedValue() != 3){
			if(customer.getLostDate() != null){
				determineAnswerOnLostDateUsage();
				if(selectedAnswerOnLostDateUsage == 0){
					return false;
				}
			}
		}				
		return true;
	}
	
	
	/**
	 * Determine the answer of the user, regarding the lost date.
	 */
	protected void determineAnswerOnLostDateUsage(){
		try{
			// The answer is read right after setVisible returns, so this relies on the
			// confirmation dialog blocking until the user closes it.
			dlgUC = new RecordLostDateUsageConfirmation(this, res.getString("titleRecord_Lost_Customer"), customer.getLostDate());
			dlgUC.setVisible(true);
						
			selectedAnswerOnLostDateUsage = dlgUC.getSelectedAnswer();
		}catch(Exception e){
			// On failure the answer stays 0, so validateOk returns false and nothing is recorded.
			e.printStackTrace();
			obvatia.util.ExceptionHandler.handle(e);
		}
	}

	
	/**
	 * @see obvatia.forms.ABSSelectionDialog#closeSearchDialogs()
	 */
	protected void closeSearchDialogs() {
		
		// Besides the superclass dialogs, it disposes the confirmation dialog, the invoice frame
		// and its form, each only if it was ever created.
		super.closeSearchDialogs();
		
		if(dlgUC != null){
			dlgUC.dispose();
		}

		if(maintainIHFrame != null){
			maintainIHFrame.dispose();
		}
		
		if(maintainInvoiceForm != null){
			maintainInvoiceForm.actionDestroy();
		}

	}

	
	/**
	 * Validates the input and either reprints the report or starts
	 * recording the lost customer.
	 */
	public boolean actionOk() {

		try {
			if(!validateOk()){
				return false;
			}
			
			// Reprint runs printReport on the calling thread; actions 1 and 2 hand every current
			// entry to MyThread and return true at once, before the server work is done.
			if(rbAction.getSelectedValue() == 3){ //reprint
				printReport(customer, rbReportLevel.getSelectedValue());
								
			}else{
				// The action value is passed twice (rbActionValue steers processFinished and run,
				// action goes into the criteria) and so is the report level (reportLevel for the
				// criteria, rl for printing); the weeks count goes as raw text.
				MyThread myThread = new MyThread(scAfterSteps1_2, rbAction.getSelectedValue(), customer, rbAction.getSelectedValue(), (ReasonCode)cmbReasonCode.getSelectedItem(), (RagReason)cmbRagReason.getSelectedItem(),dfLegalContractEndDate.getSQLDate(), dfLostDate.getSQLDate(), rbReportLevel.getSelectedValue(), txtNumberOfWeeksLeft.getText(), contractsPerCustomer, selectedAnswerOnLostDateUsage,   rbReportLevel.getSelectedValue() );
				myThread.start();				
			}
			
			return true;
		} catch (Exception ex) {
			
			// Failures here, including those thrown while MyThread builds its progress dialog, are
			// only logged, and the method returns false.
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			return false;
		}
		
	}
	
	
	/**
	 * Thread which will change the state of the lost business for the
	 * selected customer and execute the business logic according the
	 * action selected.
	 * 
	 */
	private class MyThread extends Thread implements ABSProcessListener {
		
		ABSResourceBundle res = ABSResourceBundle.getBundle("RecordLostCustomer_Res");
		/**
		 * Starts as the value passed in and is replaced in run by the server result for actions 1
		 * and 2; processFinished reads it to decide whether to open the invoice form.
		 */
		SelectionCriteria scAfterSteps1_2 = null;
		int rbActionValue = 0;
		private Customer cust;
		private int action;
		private ReasonCode reasonCode;
		private RagReason ragReason;
		private java.sql.Date endDate, lostDate;
		private int reportLevel;
		private String noWeeksLeft;
		private ContractsPerCustomer cpc;
		private int rl;
		private int lostDateUsage;

		
		/**
		 * Constructor.
		 * 
		 * @param scAfterSteps1_2 
		 * @param rbActionValue
		 * @param cust customer
		 * @param action
		 * @param reasonCode
		 * @param ragReason
		 * @param endDate
		 * @param lostDate
		 * @param reportLevel
		 * @param noWeeksLeft
		 * @param cpc
		 * @param lostDateUsage
		 * @param rl report level 
		 * @throws RemoteException
		 */
		MyThread(SelectionCriteria scAfterSteps1_2, int rbActionValue, Customer cust, int action, ReasonCode reasonCode, RagReason ragReason, java.sql.Date endDate, java.sql.Date lostDate, int reportLevel, String noWeeksLeft, ContractsPerCustomer cpc, int lostDateUsage, int rl  ) throws RemoteException{
						
			this.scAfterSteps1_2 = scAfterSteps1_2;
			this.rbActionValue = rbActionValue;
			this.cust = cust;
			this.action = action;
			this.reasonCode = reasonCode;
			this.ragReason = ragReason;
			this.endDate = endDate;
			this.lostDate = lostDate;
			this.reportLevel = reportLevel;
			this.noWeeksLeft = noWeeksLeft;
			this.cpc = cpc;
			this.lostDateUsage = lostDateUsage;
			this.rl = rl;
			
			//JGenerationProgess initialiseren
			progressDlg = new JGenerationProgress(res.getString("titleRecord_Lost_Customer"), false, true, true);
		   	progressDlg.setSize(600,300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			if (processListener != null) {
			    progressDlg.addABSProcessListener(processListener);
			}
			
			// The callback object is named after this thread's hash code and shared by the
			// progress dialog and a CallbackThread; run passes the same object to the server call.
			CallbackObject callbackObj = new CallbackObject(hashCode()+"");
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();		
		}
		
		
		/**
		 * @see obvatia.util.ABSProcessListener#processStarted()
		 */
		public void processStarted() {
			//nothing here
		}


		/**
		 * @see obvatia.util.ABSProcessListener#processFinished()
		 */
		public void processFinished(){
			
			// Detaches both listeners registered in the constructor, so this dialog no longer
			// notifies them.
			progressDlg.removeABSProcessListener(this);
			
			if (processListener != null){
			    progressDlg.removeABSProcessListener(processListener);		    
			}
		    
			progressDlg.setVisible(false);
			
			// For action 2 the invoice form opens only when the server returned criteria with at
			// least one condition; otherwise nothing more happens and no report is printed. Any
			// other action prints the report on a fresh thread, so this callback returns at once.
			if(rbActionValue == 2){
				if(scAfterSteps1_2 == null || scAfterSteps1_2.getNoConditions() <=0){
					return;
				}		
				openMaintainInvoiceForm(scAfterSteps1_2, ragReason, reasonCode, cust, rl);
			}else{
				new Thread(){
					public void run() {
						printReport(cust, rl);
					}
				}.start();
			}
		}
    	
    	
    	/**
    	 * @see java.lang.Thread#run()
    	 */
    	public void run(){
    		
	  		try 
	  		{
	  			// Every entry travels as a named condition; the weeks text is parsed here, so
	  			// empty or non-numeric text throws NumberFormatException, which the Exception
	  			// branch below reports with the cannot-record message.
	  			SelectionCriteria sc = new SelectionCriteria();
	  			sc.addCondition("customer", 1, cust, 1);
		  		sc.addCondition("action", 1, new Integer(action), 1);
		  		sc.addCondition("reasonCode", 1, reasonCode, 1);
		  		sc.addCondition("ragReason", 1, ragReason, 1);
		  		sc.addCondition("contractEndDate", 1, endDate, 1);
		  		sc.addCondition("lostDate", 1, lostDate, 1);
		  		sc.addCondition("reportLevel", 1, new Integer(reportLevel), 1);
		  		sc.addCondition("weeksLeft", 1, new Integer(Integer.parseInt(noWeeksLeft)), 1);
		  		sc.addCondition("contractspercust", 1, cpc, 1);
		  		sc.addCondition("selectedAnswer", 1, new Integer(lostDateUsage), 1);
  		
		  		// The server call happens only for actions 1 and 2, and its returned criteria
		  		// replace scAfterSteps1_2 for use in processFinished.
		  		if(rbActionValue == 1 || rbActionValue == 2){
		  			scAfterSteps1_2 = ProxyAppServer.getInstance().getCustomerMgr().recordLostCustomer_calcResValAndCreateInvoice(progressDlg.getCallbackObject(), sc);
		  		}
		  						
	  		} 
	  		catch (ProcessCancelledException pce)
	  		{
	  		    // A cancel raised during the server call ends the thread silently, with no error
	  		    // dialog.
	  		    return;
	  		} 
	  		catch (Exception ex) 
	  		{			
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_Record_Cust"));
	  		} 
	  		catch (Throwable thr) 
	  		{			
				// Errors that are not Exceptions are caught too, so they are shown in a dialog
				// instead of ending the thread unreported.
				ExceptionHandler.handleWithDialog(thr, res.getString("msgCannot_Record_Cust"));
	  		}	  			
  		}
  
	}
	
		
	
	/**
	 * After a customer has been selected, reload it, update the available
	 * actions and load its active contract. 
	 */
	protected void refreshInfoForCustomer(){
		
		// Picking the same customer again returns early, so a repeated action event does not reset
		// the chosen action or dates.
		if(customer != null && srfCustomer.getSelectedCustomer() != null  && customer.equals(srfCustomer.getSelectedCustomer())){
			return;
		}
		
		customer = srfCustomer.getSelectedCustomer();
		
		if (customer == null)
			return;
		try 
		{
			// Replaced by the server copy, so the lost date checked below is current.
			customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
		
			//Before actually loading (and calculating) the usage, enable the corresponding RB-buttons
			//based on previously generated invoices!
			
			SelectionCriteria sc = new SelectionCriteria();
			// Looks up whether a matching invoice already exists for this customer; if so, both
			// generate actions are disabled and reprint is preselected, and reprint is enabled
			// only when the customer has a lost date.
			sc.addCondition("customer", 1, new Long(customer.getID()), 9);
			sc.addCondition("invoiceType", 1, new Integer(5), 9);
			sc.addCondition("status", 2, Long.valueOf(ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN","3",Locale.getDefault())), 9);
			
			boolean existsLostInvoice = ProxyAppServer.getInstance().getBillingMgr().existsInvoice(sc);
			rbAction.getRBButton(1).setEnabled(!existsLostInvoice);
			rbAction.getRBButton(2).setEnabled(!existsLostInvoice);
			rbAction.getRBButton(3).setEnabled(customer.getLostDate() != null);
			rbAction.setSelectedValue(existsLostInvoice?3:1);
						
		} catch (Exception ex){
			
			// On a server failure the buttons keep their previous state, and the contract lookup
			// below still runs.
			ExceptionHandler.handle(ex);
		}

		contractsPerCustomer = getActiveContract(customer.getID());
		
		if(contractsPerCustomer != null){
			// The contract's inactive date becomes the legal end date, and the week count is
			// recomputed from it and the loss date.
			dfLegalContractEndDate.setDate(contractsPerCustomer.getDateInactive());
			refreshNoWeeks();
		}else{
			// Without an active contract the search field is cleared, and validateOk keeps
			// refusing because contractsPerCustomer is null.
			JOptionPane.showMessageDialog(this, res.getString("msgContractsPerCustSh"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			srfCustomer.setPersistentObject(null);
		}
	}
	
	/**
	 * Refresh the number of weeks left, based on the selected dates
	 */
	private void refreshNoWeeks(){
		// Rounds a non-negative day count up to whole weeks: 10 days gives (10 + 6) / 7 = 2, 14
		// gives 20 / 7 = 2, 0 gives 0; which date is subtracted from which depends on
		// getNoDaysInBetween.
		int noDays = (ABSUtil.getNoDaysInBetween((java.sql.Date)dfLegalContractEndDate.getSQLDate(), (java.sql.Date)dfLostDate.getSQLDate()) + 6) / 7;
		txtNumberOfWeeksLeft.setText(""+noDays);
	}
	
	private ContractsPerCustomer getActiveContract(long custID){
		ContractsPerCustomer cpc = null;
		try {
			// Asks for the contract active on the form's today, converted with fromDateToLong; a
			// failure is reported and returned as null, the same as having no contract.
			cpc = (ContractsPerCustomer)ProxyAppServer.getInstance().getContractMgr().getActiveContract(custID, ABSUtil.fromDateToLong(today));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
		return cpc;
	}
	
	
	/**
	 * Runs once the invoice frame has closed, so the report is printed after the invoice has been
	 * handled.
	 */
	public void actionAfterClosingInvoiceDlg(Customer c, int rl){
		printReport(c, rl);
	}
	


	/**
	 * Open the maintain invoice screen with the invoice selected 
	 * by the original lost business action.
	 * @param scAfterSteps1_2
	 * @param rr
	 */
	protected void openMaintainInvoiceForm(SelectionCriteria scAfterSteps1_2, RagReason rr, ReasonCode rc, final Customer c, final int rl){
		
		//build maintain invoice header form
		maintainIHFrame = new JFrame(res.getString("titleMaintInv")){
			// super runs first so the frame's own close handling happens; a close request then
			// cancels the invoice form, and once the frame is closed the report is printed with
			// the customer and level captured when the frame was built.
			protected void processWindowEvent(WindowEvent e) {
				super.processWindowEvent(e);
				if(e.getID() == WindowEvent.WINDOW_CLOSING){
					maintainInvoiceForm.actionCancel();
				}else if(e.getID() == WindowEvent.WINDOW_CLOSED){
					RecordLostCustomerForm.this.actionAfterClosingInvoiceDlg(c, rl);
				}
			}
		};
		maintainIHFrame.setIconImage(obvatia.forms.MainFrame.getInstance().getIconImage());
		JPanel contentPane = (JPanel)maintainIHFrame.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		contentPane.setLayout(new BorderLayout());
		
		maintainInvoiceForm = new MaintainInvoiceHeaderForm(0, maintainIHFrame);
		contentPane.add(maintainInvoiceForm);
		maintainIHFrame.pack();
		maintainIHFrame.setSize(new Dimension(700, 500));
		maintainIHFrame.setLocationRelativeTo(this);
		maintainIHFrame.setVisible(true);
		
		// The server result must hold conditions named generatedInvoiceHeader and logFileName;
		// their values load into the invoice form after the frame is already visible.
		SelectionCriteria.ConditionObject co = scAfterSteps1_2.getConditionForField("generatedInvoiceHeader");
		InvoiceHeader ih = (InvoiceHeader)co.value;
		co = scAfterSteps1_2.getConditionForField("logFileName");
		String logFileName = (String)co.value;
		maintainInvoiceForm.setDataForRecordLostBusiness(ih, rr, rc, logFileName);
	}
	

	/**
	 * Private class, which provides the model for the
	 * radiobutton panel for selecting the action to be 
	 * performed in the remember lost screen.
	 */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel{

		ABSResourceBundle res = ABSResourceBundle.getBundle("RecordLostCustomer_Res");
		
		/**
		 * Constructor
		 */
		public ActionRBBtnGroup(){
			
			//set values
			optionValues = new int[3];
			optionText = new String[optionValues.length];

			// 1 produces the indication report, 2 also the invoice with rag garments, and 3
			// reprints; these are the values the form tests with getSelectedValue.
			optionValues[0] = 1;
			optionText[0] = res.getString("rbGenerateIndicationReport");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbGenerateInvAndRagGarments");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbReprintReport");
		}
		
	}

	
	/**
	 * Property change listener
	 *
	 */
	private class MyPropertyChangeListener implements PropertyChangeListener{

		/**
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// Only action 2 enables the reason combos; any other action clears them so stale
			// reasons are not passed to MyThread.
			if(evt.getSource() == rbAction){
				cmbReasonCode.setEnabled(rbAction.getSelectedValue() == 2);
				cmbRagReason.setEnabled(rbAction.getSelectedValue() == 2);
				if(rbAction.getSelectedValue() != 2){
					cmbReasonCode.setSelectedItem(null);
					cmbRagReason.setSelectedItem(null);					
				}
			}
		}
		
	}

	/**
	 * Date change listener
	 */
	private class MyDateChangeListener implements DateChangeListener{

		/**
		 * @see obvatia.swing.calendar.DateChangeListener#dateChanged(obvatia.swing.calendar.DateChangeEvent)
		 */
		public void dateChanged(DateChangeEvent evt) {
			// A change to either date recomputes the week count in the same way.
			if(evt.getSource() == dfLegalContractEndDate){
				refreshNoWeeks();
			}else if(evt.getSource() == dfLostDate){
				refreshNoWeeks();
			}
		}
	}
	
	/**
	 * Actually print the documents 
	 * 
	 */
	protected void printReport(Customer c, int repLev){
		
		try { 
			//Instantiate the reportengine
			ReportEngineNew ren = new ReportEngineNew("LostCustomer.rpt");

			Language language = null;
			// Uses the user's current language when it translates descriptions, otherwise the
			// plant language of the current business unit; either way it is reloaded from the
			// server by ID before its code is read.
			if(ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

			// The report takes every parameter as text, including the numeric level and customer
			// ID.
			ren.setParameter("{?PARAM_REPORT_LEVEL}",String.valueOf(repLev));
			ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(c.getID()));
			ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
			ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
			
			//show the report in print preview
			PrintingEngineManager.getInstance().printPreview(ren);       
		} catch (Exception ex) {
			// Any failure, including building the report engine or reloading the language, goes to
			// ExceptionHandler and nothing is shown.
			ExceptionHandler.handle(ex);
		}		
	}
	
	
	/**
	 * Private class, which provides the model for the
	 * radiobutton panel for selecting the report level
	 * in the remember lost screen.
	 */
	private class ReportLevelRBBtnGroup extends ABSRBBtnGroupModel{

		ABSResourceBundle res = ABSResourceBundle.getBundle("RecordLostCustomer_Res");
		
		/**
		 * Constructor
		 */
		public ReportLevelRBBtnGroup(){
			
			//set values
			optionValues = new int[3];
			optionText = new String[optionValues.length];

			// 1 is customer level, 2 product level and 3 wearer level; fillDefaultValues
			// preselects 2.
			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomer");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbProduct");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbWearer_U");
		}
		
	}

}
