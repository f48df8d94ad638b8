/*
 * Collects a date, a customer number range, a collection-responsibility employee range and a
 * preview choice, then produces the delinquency letter report. initializeMainPanel builds and lays
 * out the controls and sets defaults. actionOk validates the choices and hands them to a daemon
 * MyThread. That thread loads the customers in range and fetches each customer's receivables
 * aging. It then builds one ReportParam row per customer, stores all rows under a report run ID,
 * and previews or prints the report for that ID. res and isAMM are fields of the form that both
 * the dialog code and the thread read.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.Employee;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JABSProgressBar;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class generates a Delinquency Letter.
 */

public class ReportDelinquencyLetterForm extends ABSReportFormSelectionDialog {

  	/**
  	 * Loaded in initializeMainPanel; every label, title and error message, including those shown
  	 * from MyThread, is read from it.
  	 */
  	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelections;
	JABSFaddingLabel lblMiscSelections;
	
    private JLabel lblDate;
    private JABSDateField dfDate;
    private JABSRedisplayDate rdDate;

    protected JLabel lblFromDate;
    protected JABSDateField dfFromDate;

	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;	
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;

	private JLabel lblFromCollectionResp;
	private JLabel lblToCollectionResp;	
	private EmployeeComboBox cmbFromCollectionResp;
	private EmployeeComboBox cmbToCollectionResp;
    private JABSCheckBox cbAllCollectionResps;

    private JABSCheckBox cbPreview;

	Customer minCustomer;
	Customer maxCustomer;
	
    /**
     * The same name is used to look up the saved print configuration in fillDefaults and to create
     * the report engine in MyThread.
     */
    private final static String reportName = "DelinquencyLetter.rpt";

    private static final int DELINQUENCY_DAYS_7  = 7;
    private static final int DELINQUENCY_DAYS_14 = 14;
    //True when the current company is AMM; some selections apply to AMM only.
  	boolean isAMM = false;


	/**
	 * The title is read from res, so the bundle must already be loaded when setTitle runs.
	 */
	public ReportDelinquencyLetterForm(Frame f) throws Exception {

		super(f);
		setTitle(res.getString("titleDelinquencyLetter"));

	}

	/**
	 * Disabling also empties both fields, so after re-enabling, actionOk rejects the form until
	 * both customers are chosen again.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if(!enabled) {
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);			
		}
	}
	
	/**
	 * When enabled, both lists are reloaded for the current plant, and From is set to the first
	 * entry and To to the last, so the default range spans the whole list. When disabled, both
	 * selections are cleared.
	 */
	private void setCollectionRespSelectionEnabled(boolean enabled) {
		cmbFromCollectionResp.setEnabled(enabled);
		cmbToCollectionResp.setEnabled(enabled);				
		if (!enabled) {
			cmbFromCollectionResp.clearField();
			cmbToCollectionResp.clearField();			
		}
		if(enabled){
			cmbFromCollectionResp.refresh(
				ABSSettings.getCurrentBusinessUnit().getPlant(),
				true,
				false);

			cmbToCollectionResp.refresh(
				ABSSettings.getCurrentBusinessUnit().getPlant(),
				true,
				false);
			cmbFromCollectionResp.setSelectedIndex(0);
			cmbToCollectionResp.setSelectedIndex(cmbToCollectionResp.getModel().getSize() - 1);
		}
	}

	/**
	 * Both "All" boxes start checked with their range controls disabled. Preview follows the saved
	 * print configuration for this form, report and workstation, and is on when none is saved.
	 */
	private void fillDefaults() {

		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);

		cbAllCollectionResps.setSelected(true);
		setCollectionRespSelectionEnabled(false);

		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDelinquencyLetter",reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);

	}

	/**
	 * Must run before fillDefaults and actionOk, since it creates every control they read and
	 * loads res.
	 */
	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle.getBundle("ReportDelinquencyLetterForm_Res");

		try {
		    // The company short name is compared case-insensitively with the AMM code. On any
		    // failure isAMM stays false and the error is only logged, so the dialog still opens,
		    // without the date row.
		    isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName());
		} catch (Exception ex) {
		    isAMM = false;
		    ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
		}
		//==========================================================
		//Selections:
		//==========================================================		
		lblMainSelections = new JABSFaddingLabel();
		lblMainSelections.setText(res.getString("lblMainSelections_Text"));

	    //Date controls:
	    lblDate = new JLabel();
	    lblDate.setText(res.getString("lblFrom_Date"));	    

	    dfDate = new JABSDateField();
	    dfDate.setNotNull(true);	    

        rdDate = new JABSRedisplayDate();
        rdDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdDate.setRedisplayFor(dfDate);

		//Customer controls:
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFrom_Customer"));

		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo_Text"));
		
		srfToCustomer = new JABSCustomerSearchField();		
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);		

		linkFromToField(srfFromCustomer,srfToCustomer);		

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll_Text"));
		// Checking "All" disables and clears the customer fields; unchecking re-enables them
		// empty.
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});	      

		//Collection Responsibility controls:
		lblFromCollectionResp = new JLabel();
		lblFromCollectionResp.setText(res.getString("lblFrom_Collection"));	
		
		cmbFromCollectionResp = EmployeeComboBox.createComboBox(); 
		cmbFromCollectionResp.setNotNull(true);
		cmbFromCollectionResp.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				
		lblToCollectionResp = new JLabel();
		lblToCollectionResp.setText(res.getString("lblTo_Text"));
		
		cmbToCollectionResp = EmployeeComboBox.createComboBox(); 
		cmbToCollectionResp.setNotNull(true);
		cmbToCollectionResp.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromCollectionResp,cmbToCollectionResp);

		cbAllCollectionResps = new JABSCheckBox();
		cbAllCollectionResps.setText(res.getString("cbAll_Text"));
		// Unchecking "All" reloads the employee lists and preselects the full first-to-last range.
		cbAllCollectionResps.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCollectionRespSelectionEnabled(!cbAllCollectionResps.isSelected());
			}
		});	    

		//==========================================================
		//Miscellaneous Selections:
		//==========================================================		
		lblMiscSelections = new JABSFaddingLabel();
		lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));

		//Preview Selection		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		//==========================================================
		//Layout Main Panel:
		//==========================================================
		int line = 1;
		// Each line++ moves later controls down one grid row. Without AMM, customers sit on row 2,
		// collection responsibility on row 3, the misc label on row 4 and preview on row 5. With
		// AMM, the date takes row 2 and each later row shifts down by one.
		mainPanel = new ABSGridBagPanel();

        /**
         * Main selections.
         */
		mainPanel.addFilledComponent(lblMainSelections,line++,1,9,1,2);

        //Date control for AMM:
		if (isAMM) {
		// The date row is added only when isAMM is true.
		mainPanel.addComponent(lblDate,line,1);
		mainPanel.addComponent(dfDate,line,2,1,1);		    		    
		mainPanel.addComponent(rdDate,line++,3,2,1);
		}
        //Customer controls:
		mainPanel.addComponent(lblFromCustomer,line,1);
		mainPanel.addComponent(srfFromCustomer,line,2,3,1);
		mainPanel.addComponent(lblToCustomer,line,5);
		mainPanel.addComponent(srfToCustomer,line,6,3,1);
		mainPanel.addComponent(cbAllCustomers,line++,9,1,1);        

		//Collection Responsibility controls:
		mainPanel.addComponent(lblFromCollectionResp,line,1);
		mainPanel.addComponent(cmbFromCollectionResp,line,2,3,1);
		mainPanel.addComponent(lblToCollectionResp,line,5);
		mainPanel.addComponent(cmbToCollectionResp,line,6,3,1);
		mainPanel.addComponent(cbAllCollectionResps,line++,9,1,1);

        /**
         * Miscellaneous selections.         
         */				
		mainPanel.addFilledComponent(lblMiscSelections,line++,1,9,1,2);

		//Preview
		mainPanel.addComponent(cbPreview,line++,2,9,1);

		fillDefaults();
	}

	/**
	 * Override ABSSelectionDialog.actionOK.
	 * The selection information entered is verified, and a thread is started
	 * that prepares the report parameters and prints the report.
	 */
	public boolean actionOk() {

		//Date is required.
	    if (dfDate.getDate() == null) {
	        JOptionPane.showMessageDialog(this,res.getString("msgDate"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	        return false;	    
	    }
	    // Converted once here; the same date goes into DateValue1 of every parameter row.
	    java.sql.Date fromDate = dfDate.getSQLDate();

		//Customer number range
		long minCustomerNo;
		long maxCustomerNo;	
		// With "All" unchecked, both customers are required and the From number may not exceed the
		// To number. Equal numbers are allowed and select a single customer.
		if(!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null ) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Customer_must"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if (srfToCustomer.getSelectedCustomer()== null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Customer_must"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();	

			if (minCustomerNo > maxCustomerNo) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Customer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);		
				return false;
			}
		} else {
			// With "All" checked, this fixed range is passed to the customer lookup in place of
			// user choices.
			minCustomerNo = 0L;
			maxCustomerNo = 9999999999999999L;
		}

		//Employee number range
		long minCollectionResp;
		long maxCollectionResp;		
		// Same rules as the customer range. The selected items are cast to Employee, so the combo
		// boxes must hold only Employee entries.
		if(!cbAllCollectionResps.isSelected()) {
			if (cmbFromCollectionResp.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Collection_must"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCollectionResp = ((Employee)cmbFromCollectionResp.getSelectedItem()).getEmployeeNumber();

			if (cmbToCollectionResp.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Collection_must"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCollectionResp = ((Employee)cmbToCollectionResp.getSelectedItem()).getEmployeeNumber();	

			if (minCollectionResp > maxCollectionResp) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Collection"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);		
				return false;
			}
		} else {
			// These bounds do not filter the customer list here; they are only written into
			// Number1 and Number4 of every parameter row.
			minCollectionResp = 0L;
			maxCollectionResp = 999999L;
		}

		// Read now so later changes to the checkbox do not affect the running report.
		boolean preview = cbPreview.isSelected();
		
		//======================================================================================

		try {
			(new MyThread(fromDate, minCustomerNo, maxCustomerNo, minCollectionResp, maxCollectionResp, preview)).start();
			// True is returned as soon as the thread starts; failures while building or printing
			// the report are reported later by the thread through ExceptionHandler, not through
			// this result.
			return true;
		} catch (Exception e) {
            // Reached when constructing or starting the thread throws; the dialog then gets false.
            ExceptionHandler.handle(e);
            return false;
        }
	}

	/**
	 * Background thread that prepares the report parameters and prints the report.
	 */
	private class MyThread extends Thread {

	    /**
	     * Snapshot of the validated selections, copied at construction so the thread does not read
	     * the dialog's controls.
	     */
	    Date fromDate;
	    long minCustomerNo;
	    long maxCustomerNo;
	    long minCollectionResp;
	    long maxCollectionResp;	    
	    boolean preview;

		/**
		 * Daemon, so it does not keep the JVM alive. It also recomputes the outer form's isAMM
		 * flag, with the same false fallback and log-only error handling as initializeMainPanel.
		 */
		MyThread(Date fromDate, long minCustomerNo, long maxCustomerNo, long minCollectionResp, long maxCollectionResp, boolean preview) throws RemoteException {

		    setDaemon(true);

		    this.fromDate = fromDate;
		    this.minCustomerNo = minCustomerNo;
		    this.maxCustomerNo = maxCustomerNo;
		    this.minCollectionResp = minCollectionResp;
		    this.maxCollectionResp = maxCollectionResp;		    
		    this.preview = preview;
		    try {
		    	isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName());
		    } catch (Exception ex) {
		    	isAMM = false;
		    	ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
		    }
		}

		/**
		 * Flow: load customers in range, build one parameter row per customer from its aging,
		 * store the rows under a run ID, then preview or print. Each failure stage shows the error
		 * and returns without printing.
		 */
		public void run() {
		    try {
				JABSProgressBar progressBar = null;
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
				ARAgingControlDTO arAgingControlDTO = new ARAgingControlDTO();
			    ArrayList customers = new ArrayList();
			    try {
		        	// If the lookup fails, the error is shown and no report is printed.
		        	customers = (ArrayList) ProxyAppServer.getInstance().getCustomerMgr().getCollectionByCustomerNumberRange(minCustomerNo,maxCustomerNo);
			    } catch (Exception ex) {
			    	ExceptionHandler.handle(ex);
			    	return;
			    }
			    // Reset for each customer inside the loop before being recomputed.
			    int delinquentGrp = 0;
			    
			    ArrayList parameters = new ArrayList();
			    ReportParam rp = null;
			    Iterator itc = customers.iterator();
			    Customer cust = null;

				try {
					progressBar = new JABSProgressBar(MainFrame.getInstance());
					progressBar.setTitle(res.getString("titlePrepareData"));				
					progressBar.setSize(new Dimension(300,50));
					progressBar.validate();				
					// One unit per customer loaded, incremented once per customer whether or not
					// its row is kept.
					progressBar.setNoOfUnitsBar(customers.size());
					while(itc.hasNext()) {

						cust = (Customer) itc.next();
						SelectionCriteria sc1 = new SelectionCriteria();
					    // Every customer's aging query is limited by the open and
					    // not_child_consolid conditions; AMM adds use_dell_to_customer.
					    sc1.addCondition("open",1,"null",9);
					    sc1.addCondition("not_child_consolid",1,"null",9);
					    if (isAMM){
					    	sc1.addCondition("use_dell_to_customer",1,"true",9);
					    }
						CustomerBillingInfo cbi = cust.getCustomerBillingInfo();
						// Customers whose billing info has a non-zero pay-by type are matched by
						// debtorOrPayByCust, others by customer; both use the customer ID. A
						// missing billing info also falls to customer.
						if ((cbi != null) && (cbi.getPayByCustomerType() != 0)) {
							sc1.addCondition("debtorOrPayByCust",1,Long.valueOf(cust.getID()),9);
						} else {
							sc1.addCondition("customer",1,Long.valueOf(cust.getID()),9);							
						}
					    arAgingControlDTO = ProxyAppServer.getInstance().getBillingMgr().getFinancialAggingInformation(sc1);
					    // Each row is keyed by the customer ID.
					    rp = new ReportParam(cust.getID());
					    
					    //The delinquent group is taken from the oldest aging bucket that has a balance;
					    //with no overdue balance it stays 0.
					    delinquentGrp = 0;
	                    // Example: 30-day 50, 60-day 0, 90-day 0, 120-day 10 gives group 3 here,
	                    // and the two later lines keep it. With 90 and 120 both 0 and only 30-day
	                    // 50, this line and the next leave 0, and the third line sets 1.
	                    delinquentGrp = ((arAgingControlDTO.getAmount90()+arAgingControlDTO.getAmount120())>0) ? 3 : delinquentGrp; 
	                    delinquentGrp = (delinquentGrp==0) ? (((arAgingControlDTO.getAmount60())>0) ? 2 : delinquentGrp) : delinquentGrp;
	                    delinquentGrp = (delinquentGrp==0) ? (((arAgingControlDTO.getAmount30())>0) ? 1 : delinquentGrp) : delinquentGrp;
					    // Number2 holds the group, Number3 the plant ID, Number5 to Number9 the
					    // current through 120-day amounts, and Number1 and Number4 the
					    // collection-responsibility bounds.
					    rp.setNumber2Value(delinquentGrp);				    
					    rp.setNumber3Value(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
					    rp.setNumber5Value(arAgingControlDTO.getAmountCurrent());
					    rp.setNumber6Value(arAgingControlDTO.getAmount30());
					    rp.setNumber7Value(arAgingControlDTO.getAmount60());				    
					    rp.setNumber8Value(arAgingControlDTO.getAmount90());
					    rp.setNumber9Value(arAgingControlDTO.getAmount120());
					    rp.setDateValue1(fromDate);
						rp.setNumber1Value(minCollectionResp);
						rp.setNumber4Value(maxCollectionResp);
						rp.setStringValue(ABSSettings.getCurrentBusinessUnit().getCode());

					    //For AMM, customers with a zero balance are not printed.
					    if (isAMM){
					    	// For AMM, a row is kept only when the five buckets sum above zero.
					    	// For example, current -20 and all others 0 gives -20, so that
					    	// customer is skipped. For other companies every customer in range
					    	// gets a row, including zero balances.
					    	if ((arAgingControlDTO.getAmountCurrent()+
							    arAgingControlDTO.getAmount30()+
							    arAgingControlDTO.getAmount60()+
							    arAgingControlDTO.getAmount90()+
							    arAgingControlDTO.getAmount120())>0){
					    		parameters.add(rp);
					    	}
					    } else {
					    	parameters.add(rp);
					    }
					    progressBar.increment();
					}
				} catch (Exception ex){
					// A failure on one customer stops the loop; the error is shown and no report
					// is printed.
					ExceptionHandler.handle(ex);
					return;
				} finally {
					// Runs on both normal completion and failure, so the progress window is always
					// closed before the thread continues or returns.
					progressBar.dispose();
				}

            	// If creating the parameters fails, the error is shown and the report is not
            	// started.
            	long reportRunID = -1L;
            	try{
					// All rows are stored in one call, which returns the run ID that ties them
					// together for the report.
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);				
            	}catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				}
            	// The report reads its rows through this run ID parameter.
            	ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

			    // Follows the preview choice captured in actionOk.
			    if (preview) {
				    PrintingEngineManager.getInstance().printPreview(ren);
			    } else {
			        PrintingEngineManager.getInstance().print(ren);
			    }
			} catch (Exception e) {
				// Catches failures outside the inner handlers, such as creating the report engine
				// or printing.
				ExceptionHandler.handle(e);
			}
		}
	}
}
