/*
 * Collects a master-account customer and a date range, then exports that customer's invoices to
 * EDI on a background thread while a progress dialog shows how the export is going.
 * initializeMainPanel asks the application server which of four EDI modules the current business
 * unit's plant has. It uses the answers to filter the customer search, and actionOk uses them
 * again to reject customers that the installed modules cannot serve. Once every check passes,
 * actionOk builds a MyThread, whose constructor opens the progress dialog and its callback relay.
 * It then starts the thread and returns true at once, so the remote export runs after the dialog
 * has accepted the input.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class EdiFaktExportForm extends ABSSelectionDialog
{

	// loaded in initializeMainPanel, which runs before this class's field initializers
	ABSResourceBundle res;

	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;

	private JGenerationProgress progressDlg;

	/**
	 * Each of the four module flags is set only in initializeMainPanel, and a flag is false when
	 * its lookup throws.
	 */
	private boolean useModuleEditFakt;
	private boolean useModuleEditFaktVolvo;
	private boolean useModuleEditFaktStd;
	private boolean useModuleEdiFakt;
	/**
	 * Constructor
	 * @param f  parent Frame
	 */
	public EdiFaktExportForm (Frame f)
		throws Exception
	{
		super (f);
		// This line relies on res already being set, and res is assigned only in
		// initializeMainPanel.
		setTitle (res.getString ("titleEdiFaktExport"));
	}

	private void fillDefaults()
	{

	}
	/**
	 * Initializes main panel for selection criteria
	 */
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle ("EdiFaktExportForm_Res");
		// check if modules exist and if yes initialize criteria acordingly
		useModuleEditFakt = false;
		try{
			// A failed module lookup is reported and the module is treated as absent, so the form
			// still opens with fewer filters.
			useModuleEditFakt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit ().getPlant ().getCode (), "EDIFAKTLGR");
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
			useModuleEditFakt=false;
		}

		useModuleEditFaktVolvo = false;
		try{
			useModuleEditFaktVolvo = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit ().getPlant ().getCode (), "EDIFAKTVOLVO");
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
			useModuleEditFaktVolvo=false;
		}

		useModuleEditFaktStd = false;
		try{
			useModuleEditFaktStd = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit ().getPlant ().getCode (), "EDIFAKTSTD");
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
			useModuleEditFaktStd=false;
		}

		useModuleEdiFakt = false;
		try{
			useModuleEdiFakt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit ().getPlant ().getCode (), "EDIFAKT");
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
			useModuleEdiFakt=false;
		}


		lblCustomer = new JLabel();
		lblCustomer.setText (res.getString ("lblCustomer_Text"));
		srfCustomer=new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForInvoicedOrDefaultBU(true);

		SelectionCriteria sc=new SelectionCriteria();
		// The customer search gets at most one extra condition: EDIMETHOD when only the LGR module
		// is present without VOLVO, or paymenttype when VOLVO and STD are present without LGR; any
		// other mix of modules leaves the criteria empty.
		if(useModuleEditFakt && !useModuleEditFaktVolvo)//standardno edi fakt
			sc.addCondition ("EDIMETHOD", 2, Integer.valueOf(0), 9);
		if(!useModuleEditFakt && useModuleEditFaktVolvo && useModuleEditFaktStd) //volvo edi fakt
			sc.addCondition ("paymenttype", 1, Integer.valueOf(4), 9);
		srfCustomer.setAdditionalSelectionCriteria(sc);

		srfCustomer.setFilterForMasterAccount(true);
		srfCustomer.setNotNull(true);
		lblCustomer.setLabelFor(srfCustomer);

		lblFromDate = new JLabel();
		lblFromDate.setText (res.getString ("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblToDate = new JLabel();
		lblToDate.setText (res.getString ("lblTo_Text"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblCustomer,1,1);
		mainPanel.addComponent(srfCustomer, 1,  2, 3, 1);
		mainPanel.addComponent(lblFromDate,2,  1);
		mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
		mainPanel.addComponent(lblToDate,2,3);
		mainPanel.addComponent(dfToDate,2, 4, 1, 1);
		fillDefaults();
	}

	public boolean actionOk()
	{
		// With no EDI module at all, nothing can be exported, so the dialog refuses before looking
		// at the input.
		if(!useModuleEditFakt && !useModuleEditFaktVolvo && !useModuleEditFaktStd && !useModuleEdiFakt){
			JOptionPane.showMessageDialog (this,res.getString ("msgCannotExport"), res.getString ("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// verify selected values
		if(srfCustomer.getSelectedCustomer() == null){
			JOptionPane.showMessageDialog (this, res.getString ("msgCustomer"), res.getString ("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Customer cust=srfCustomer.getSelectedCustomer();
		try{
			// The customer is fetched again to get its EDI method and payment type; if the fetch
			// fails, the error is only logged and the checks below use the customer object from
			// the search field.
			cust=(Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerMinimalInfo(cust.getID());
		}catch(Exception e){
			ExceptionHandler.handleWithLogOnly(e,"");
		}
		//show message that you cannot generate invoices
		if(useModuleEditFakt && !useModuleEditFaktVolvo && cust.getEdiMethod()==0){
			JOptionPane.showMessageDialog(this,res.getString("msgCustomerNotEdiFacktLgr"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(!useModuleEditFakt && useModuleEditFaktVolvo && cust.getPaymentType()!=4){
			JOptionPane.showMessageDialog(this,res.getString("msgCustomerNotEdiFacktVolvo"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(useModuleEditFakt && useModuleEditFaktVolvo && cust.getEdiMethod()==0 && cust.getPaymentType()!=4){
			JOptionPane.showMessageDialog(this,res.getString("msgCustomerNotEdiFacktLgrAndVolvo"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		long customerNo=cust.getNumber();
		long masterAccntID=cust.getID();
		if(dfFromDate.getDate () == null){
			JOptionPane.showMessageDialog (this,res.getString ("msgMinDate"), res.getString ("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(dfToDate.getDate () == null){
			JOptionPane.showMessageDialog (this,res.getString ("msgMaxDate"), res.getString ("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date fromDate=dfFromDate.getSQLDate();
		java.sql.Date toDate=dfToDate.getSQLDate();
		// Only a start date after the end date is rejected; equal dates export a single day.
		if(fromDate.compareTo (toDate) > 0){
			JOptionPane.showMessageDialog (this,res.getString ("msgMaxDate1"), res.getString ("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try{
			// The constructor already shows the progress dialog and starts the callback thread; if
			// it throws, the error is reported and the dialog stays open by returning false.
			MyThread thread=new MyThread(customerNo,masterAccntID,fromDate, toDate);
			thread.start ();
			return true;
		}catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}
	/**
	 * The background worker is a daemon, so a running export does not keep the JVM alive; it
	 * shares the outer progressDlg with the constructor.
	 */
	private class MyThread extends Thread{

		long masterAccntID;
		java.sql.Date fromDate, toDate;

		MyThread(long customerNo,long masterAccntID,java.sql.Date fromDate, java.sql.Date toDate)
			throws RemoteException
		{
			setDaemon (true);
			this.masterAccntID=masterAccntID;
			this.fromDate=fromDate;
			this.toDate=toDate;
			// The progress dialog is created in the constructor, on the calling thread, before run
			// starts; run later reads its callback object.
			progressDlg = new JGenerationProgress(res.getString ("titleProcess"),false,true,true);

			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			// The callback object is named after this thread's hash code, and the same object is
			// handed to both the progress dialog and the CallbackThread that relays progress to
			// it.
			final CallbackObject callbackObj = new CallbackObject (""+hashCode());
			progressDlg.setCallbackObject(callbackObj);

			CallbackThread callbackThread = new CallbackThread (progressDlg,callbackObj);
			callbackThread.start ();
		}

		public void processFinished()
		{

		}
		public void processStarted()
		{

		}
		/**
		 * The whole export is one remote call. A cancellation ends the progress process and falls
		 * back to disposing the dialog if that fails; any other error closes the dialog and shows
		 * an export error.
		 */
		public void run()
		{
			try{
				ProxyAppServer.getInstance ().getBillingMgr ().exportInvoicesToEDIFakt (progressDlg.getCallbackObject(),masterAccntID,ABSUtil.fromDateToLong(fromDate),ABSUtil.fromDateToLong(toDate));
			}catch (ProcessCancelledException pce) {
				try{
					progressDlg.endProcess();
				}catch (Exception e) {
					progressDlg.dispose ();
				}
			}catch (Exception ex) {
				progressDlg.dispose ();
				ExceptionHandler.handleWithDialog(ex,res.getString ("msgExportErr"));
			}

		}
	}
}
