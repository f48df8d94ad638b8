/*
 * Builds a dialog that can generate finance charges and then run statements as a test run, a final
 * run or a reprint of a final run. initializeMainPanel creates the widgets and places them on a
 * grid. It then loads customer bounds and settings from the application server and sets the
 * defaults. Listeners enable or disable dependent fields as the checkboxes and radio groups
 * change. actionOk validates the form, collects the parameters and starts MyThread, which calls
 * the billing manager on a background thread; its results go to processFinish, which starts one of
 * three print threads. The three progress dialog fields are shared between the form and these
 * threads.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.FormLayout;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.FormLayoutComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog that generates finance charges and generates, prints or reprints statements.
 */
public class GenerateStatementsForm extends ABSReportFormSelectionDialog implements ItemListener {
	/**
	 * Resource bundle for all labels and messages. initializeMainPanel assigns it, and the
	 * constructor, the radio group models and every message dialog read it, so it must be set
	 * before any of them run.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel titleDateSelection;
	JABSFaddingLabel titleCustomerSelection;
	JABSFaddingLabel titleMiscellaneousSelection;
	JABSFaddingLabel titleFinanceCharges;
	JABSFaddingLabel titleStatements;
	
	JLabel lblSortOn;
	/**
	 * Chooses between TEST_RUN, FINAL_RUN and REPRINT_FINAL_RUN; its change listener re-evaluates
	 * sorting, preview, the print invoice date and the customer search mode.
	 */
	ABSRBBtnGroup    btnGroupAction;
	/**
	 * Sort order handed to the server and to the print threads as sortOn; its values are the
	 * SortOnRBBtnGroup constants.
	 */
	ABSRBBtnGroup    btnGroupSortOn;
	/**
	 * ALL makes actionOk send a null layout; SPECIFIC sends the layout chosen in cmbLayout.
	 */
	ABSRBBtnGroup    btnGroupForLayout;
	JLabel lblCutOffDate;
	
	JABSDateField dfCutOffDate;
	JABSRedisplayDate txtRedisplayCutOffDate;
	JLabel lblStatementDate;
	JABSDateField dfStatementDate;
	JABSRedisplayDate txtRedisplayStatementDate;
	JLabel lblPrintInvoiceDate;
	/**
	 * Created and laid out only when hasPeriodStatment is false and otherwise stays null, so every
	 * use must keep that same guard.
	 */
	JABSDateField dfPrintInvoiceDate;
	JABSRedisplayDate txtRedisplayPrintInvoiceDate;
	
	JLabel lblFromChain;
	ChainComboBox cmbFromChain;
	JLabel lblToChain;
	ChainComboBox cmbToChain;
	JLabel lblFromCustomer;
	JABSCheckBox cbAllChains;
	
	JABSCustomerSearchField srfFromCustomer;
	JLabel lblToCustomer;
	JABSCustomerSearchField srfToCustomer;
	JLabel lblStatementFrequency;
	JLabel lblForLayout;
	InvoiceFrequencyComboBox cmbFrequency;
	FormLayoutComboBox cmbLayout;
	JABSCheckBox cbIncludeZeroAmount;
	JABSCheckBox cbPreviewBeforePrint;
	JABSCheckBox cbAllCustomers;
	JABSCheckBox cbGenerateFinanceCharge;
	JABSCheckBox cbStatements;
	JLabel lblCutOffDateFinance;
	JLabel lblLastGeneratedOn;
	JABSDateField dfCutOffDateFinance;
	JABSRedisplayDate txtRedisplayCutOffDateFinance;
	/**
	 * Read-only display of the latest finance charge cut-off date known to the billing manager; it
	 * is empty when none is found or the lookup fails.
	 */
	JABSDateField dfRedisplayDateFinance;
	
	/**
	 * Progress dialog of a FINAL_RUN; MyThread creates it and registers itself as its listener so
	 * that processFinished can collect the generated statements.
	 */
	private JGenerationProgress progressDlg = null;
	/**
	 * Progress dialog of MyPrintThread, the ASCII print path.
	 */
	private JGenerationProgress progressDlg1 = null;
	/**
	 * Progress dialog of MyPrintReportThread, which sets it back to null when it ends.
	 */
	private JGenerationProgress progressDlg2 = null;
	
	/**
	 * Today's date, fixed when the panel is built; the finance date checks and the 25-day proposal
	 * compare against this value, not against the clock at the time of the check.
	 */
	private Date currentDate;
	/**
	 * Last day of the month before currentDate. It is the default for both cut-off dates and the
	 * value the finance cut-off is reset to when it is out of range.
	 */
	private Date lastDateOfPrevMonth;
	/**
	 * Lowest and highest customer over all customers, loaded as the search bounds when the action
	 * is a reprint.
	 */
	private Customer minCustomer;
	private Customer maxCustomer;
	/**
	 * Lowest and highest debtor, the default search bounds for test and final runs.
	 */
	private Customer minDebtor;
	private Customer maxDebtor;
	/**
	 * Report name looked up in the workstation print configuration to choose the default of the
	 * preview checkbox.
	 */
	private final static String reportName = "Statement.rpt";
	
	/**
	 * When the STATEMENTSORTING setting is not used as default this is false, and the sort group
	 * then stays disabled whatever action is chosen.
	 */
	boolean isSettingStatementFrequencyUsedAsDefault;
	 
	/**
	 * Integer setting STATEMENTEMAILANDPRINT, read once here. When it is 2, MyPrintReportThread
	 * leaves statements of debtors who get them by e-mail out of the printed list; it is also
	 * passed on to printAndExportStatementsToPDF.
	 */
	private int statementEmailAndPrint;
	
	private String dlgName;
	/**
	 * True when the plant of the current business unit has the PERIODSTATEMENT module. It decides
	 * whether the test run option is shown and whether the print invoice date field exists at all.
	 */
	private boolean hasPeriodStatment;
	/**
	 * Set when the database code equals CustomerCode.AMM, ignoring case. In that case a final run
	 * never previews, and MyThread acts only on FINAL_RUN.
	 */
	private boolean isAMM;
	
    /**
     * Reads res right after super returns, so res must already be assigned by then. The
     * e-mail/print setting and the dialog name are cached here for the print threads.
     */
    public GenerateStatementsForm(Frame parent) {
        super(parent);
        setTitle(res.getString("titleGenerate_Statements"));
        
    	statementEmailAndPrint = ProxyAppServer.getInstance().getIntegerSettingValue("STATEMENTEMAILANDPRINT");
    	
    	dlgName = this.getDialogName();
	}
	
	/**
	 * Order matters. The widgets are created first, then placed on the grid, then filled with
	 * server data and defaults. The finance date listener is added last, so the defaults set here
	 * do not raise the range warnings.
	 */
	public void initializeMainPanel() {
		
		this.res = ABSResourceBundle.getBundle("GenerateStatements_Res");
		
		// Starts as false, so a failed module lookup still builds the layout without period
		// statements.
		hasPeriodStatment = false;
		try{
			hasPeriodStatment = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PERIODSTATEMENT");
		} catch(Exception e){
			ExceptionHandler.handle(e);
		}
		
		// lastDateOfPrevMonth starts at today and is replaced by the calculation further down.
		currentDate = new java.sql.Date(System.currentTimeMillis());
		lastDateOfPrevMonth = currentDate;
		
		titleFinanceCharges = new JABSFaddingLabel();
		titleFinanceCharges.setText(res.getString("titleFinanceCharges_Text"));
		
    	titleStatements = new JABSFaddingLabel();
    	titleStatements.setText(res.getString("titleStatements_Text"));
		
    	cbGenerateFinanceCharge = new JABSCheckBox();
		cbGenerateFinanceCharge.setText(res.getString("cbGenerateFinanceCharge_Text"));
		cbGenerateFinanceCharge.setSelected(false);
		cbGenerateFinanceCharge.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					financeChargeAction();
				}
			}
		);
		
		cbStatements = new JABSCheckBox();
		cbStatements.setText(res.getString("titleStatements_Text"));
		cbStatements.setSelected(true);
		cbStatements.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					statementsAction();
				}
			}
		);
		
		lblCutOffDateFinance = new JLabel();
		lblCutOffDateFinance.setText(res.getString("lblCutOffDateFinance_Text"));
		
		dfCutOffDateFinance = new JABSDateField();
    	
    	txtRedisplayCutOffDateFinance = new JABSRedisplayDate();
    	
		lblLastGeneratedOn = new JLabel();
		lblLastGeneratedOn.setText(res.getString("lblLastGeneratedOn_Text"));
		
		dfRedisplayDateFinance = new JABSDateField();
		dfRedisplayDateFinance.setEnabled(false);

		titleDateSelection = new JABSFaddingLabel();
		titleDateSelection.setText(res.getString("titleDateSelection_Text"));
		
		titleCustomerSelection = new JABSFaddingLabel();
		titleCustomerSelection.setText(res.getString("titleCustomerSelection_Text"));
		
		titleMiscellaneousSelection = new JABSFaddingLabel();
		titleMiscellaneousSelection.setText(res.getString("titleMiscellaneousSelection_Text"));
        
		btnGroupAction = (new ActionRBBtnGroup()).createABSRBBtnGroup();
	    btnGroupAction.addPropertyChangeListener(new MyRBChangeListener());
	    
	    lblSortOn = new JLabel();
		lblSortOn.setText(res.getString("lblSortOn_Text"));
	    
		btnGroupSortOn = (new SortOnRBBtnGroup()).createABSRBBtnGroup();
		
		lblCutOffDate = new JLabel();
		lblCutOffDate.setText(res.getString("lblCutOffDateFinance_Text"));
		
    	dfCutOffDate = new JABSDateField();
    	txtRedisplayCutOffDate = new JABSRedisplayDate();
    	txtRedisplayCutOffDate.setRedisplayFor(dfCutOffDate);
    	
    	lblStatementDate = new JLabel();
		lblStatementDate.setText(res.getString("lblStatementDate_Text"));
    	
    	dfStatementDate = new JABSDateField();
    	txtRedisplayStatementDate = new JABSRedisplayDate();
    	txtRedisplayStatementDate.setRedisplayFor(dfStatementDate);
    	
    	if(!hasPeriodStatment){
    		lblPrintInvoiceDate = new JLabel();
    		lblPrintInvoiceDate.setText(res.getString("lblPrintInvoiceDate_Text"));
        	
        	dfPrintInvoiceDate = new JABSDateField();
        	txtRedisplayPrintInvoiceDate = new JABSRedisplayDate();
        	txtRedisplayPrintInvoiceDate.setRedisplayFor(dfPrintInvoiceDate);
    	}
    	
    	lblFromChain = new JLabel();
    	lblFromChain.setText(res.getString("lblFromChain"));

    	cmbFromChain = ChainComboBox.createComboBox();
    	cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	
    	lblToChain= new JLabel();
    	lblToChain.setText(res.getString("lblToCustomer_Text"));
    	
    	cmbToChain = ChainComboBox.createComboBox();
    	cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	
    	cbAllChains = new JABSCheckBox(res.getString("All"));
    	cbAllChains.addItemListener(this);
    	
    	lblFromCustomer = new JLabel();
    	lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    		
    	srfFromCustomer = new JABSCustomerSearchField();
    	srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	// Both search fields start in debtor mode; setDebtorFilterForCustomerSearchFields switches
    	// them to all customers when the action is a reprint.
    	srfFromCustomer.setFilterForDefaultBU(true);
    	srfFromCustomer.setSearchForDebtor(true);
    	
    	// Picking a customer re-evaluates whether the frequency combo applies.
    	srfFromCustomer.addActionListener(
    		new java.awt.event.ActionListener() {
    			@SuppressWarnings("synthetic-access")
				public void actionPerformed(java.awt.event.ActionEvent e) {
    				checkCustomerSelection();
    			}
    		}
		);
    	
   		lblToCustomer = new JLabel();
   		lblToCustomer.setText(res.getString("lblToCustomer_Text"));
    	
   		srfToCustomer = new JABSCustomerSearchField();
   		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
   		srfToCustomer.setFilterForDefaultBU(true);
   		srfToCustomer.setSearchForDebtor(true);
    	
   		srfToCustomer.addActionListener(
   	    	new java.awt.event.ActionListener() {
   	    		@SuppressWarnings("synthetic-access")
				public void actionPerformed(java.awt.event.ActionEvent e) {
   	    			checkCustomerSelection();
   	    		}
   	    	}
   	    );
    	
   		cbAllCustomers = new JABSCheckBox(res.getString("All"));
   		
   		// This is an action listener, so only user clicks reach setCustomerSelectionEnabled;
   		// setSelected calls made from code do not.
   		cbAllCustomers.addActionListener(
   			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setCustomerSelectionEnabled(! cbAllCustomers.isSelected());
				}
   			}
		);
   		
   		
   		lblStatementFrequency = new JLabel();
   		lblStatementFrequency.setText(res.getString("lblStatementFrequency_Text"));
    	
   		cmbFrequency = InvoiceFrequencyComboBox.createComboBox();
    	cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	cmbFrequency.refreshStatement(ABSSettings.getCurrentBusinessUnit());
    	
    	lblForLayout = new JLabel();
    	lblForLayout.setText(res.getString("lblForLayout_Text"));
    	
        btnGroupForLayout = (new ForLayoutRBBtnGroup()).createABSRBBtnGroup();
        btnGroupForLayout.addPropertyChangeListener(new ForLayoutChangeListener());
        
        cmbLayout = FormLayoutComboBox.createComboBox();
        cmbLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbLayout.refresh("ST");
    	
    	cbIncludeZeroAmount = new JABSCheckBox();
    	cbIncludeZeroAmount.setText(res.getString("cbIncludeZeroAmount_Text"));
    	cbIncludeZeroAmount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    		
    	cbPreviewBeforePrint = new JABSCheckBox();
    	cbPreviewBeforePrint.setText(res.getString("cbPreviewBeforePrint_Text"));
    	cbPreviewBeforePrint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    		
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(titleFinanceCharges, 1, 1, 7, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(cbGenerateFinanceCharge, 2, 1, 4, 1);
		
		mainPanel.addComponent(lblCutOffDateFinance, 3, 1);
		mainPanel.addComponent(dfCutOffDateFinance, 3, 2, 1, 1);
		mainPanel.addComponent(txtRedisplayCutOffDateFinance, 3, 3, 1, 1);
		
		mainPanel.addComponent(lblLastGeneratedOn, 3, 5, 1, 1);
		mainPanel.addComponent(dfRedisplayDateFinance, 3, 6, 1, 1);

    	mainPanel.addFilledComponent(titleStatements, 4, 1, 7, 1, GridBagConstraints.HORIZONTAL);
    	
    	mainPanel.addComponent(cbStatements, 5, 1, 1, 1);
    	// idx is bumped after each placed button. With period statements, buttons 1, 2 and 3 get
    	// 5, 6 and 7; without them, only buttons 2 and 3 are placed, at 5 and 6.
    	int idx = 5;
    	if(hasPeriodStatment){
    		mainPanel.addComponent(btnGroupAction.getRBButton(1), idx++, 2, 2, 1);
    	}
    	mainPanel.addComponent(btnGroupAction.getRBButton(2), idx++, 2, 2, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(3), idx++, 2, 2, 1);
		
    	mainPanel.addComponent(lblSortOn, 5, 5);
    	mainPanel.addComponent(btnGroupSortOn.getRBButton(1), 5, 6, 1, 1);
    	mainPanel.addComponent(btnGroupSortOn.getRBButton(2), 6, 6, 1, 1);
    	mainPanel.addComponent(btnGroupSortOn.getRBButton(3), 7, 6, 1, 1);
    	mainPanel.addComponent(btnGroupSortOn.getRBButton(4), 8, 6, 1, 1);
    	mainPanel.addComponent(btnGroupSortOn.getRBButton(5), 9, 6, 1, 1);
    	mainPanel.addComponent(btnGroupSortOn.getRBButton(6), 10, 6, 1, 1);
    
    	mainPanel.addFilledComponent(titleDateSelection, 11, 1, 7, 1, GridBagConstraints.HORIZONTAL);

    	mainPanel.addComponent(lblCutOffDate, 12, 1);
    	mainPanel.addComponent(dfCutOffDate, 12, 2, 1, 1);
    	mainPanel.addComponent(txtRedisplayCutOffDate, 12, 3, 1, 1);

    	mainPanel.addComponent(lblStatementDate, 13, 1);
    	mainPanel.addComponent(dfStatementDate, 13, 2, 1, 1);
    	mainPanel.addComponent(txtRedisplayStatementDate, 13, 3, 1, 1);

    	if(!hasPeriodStatment){
	    	mainPanel.addComponent(lblPrintInvoiceDate, 14, 1);
	    	mainPanel.addComponent(dfPrintInvoiceDate, 14, 2, 1, 1);
	    	mainPanel.addComponent(txtRedisplayPrintInvoiceDate, 14, 3, 1, 1);
    	}
    	
    	mainPanel.addFilledComponent(titleCustomerSelection, 15, 1, 7, 1, GridBagConstraints.HORIZONTAL);
        
        // index is bumped by the last component of each line. The layout radio pair takes two
        // values, with cmbLayout beside the second button.
        int index = 16;
        mainPanel.addComponent(lblFromChain, index, 1, 2, 1);
        mainPanel.addComponent(cmbFromChain, index, 2, 2, 1);
        mainPanel.addAnchoredComponent(lblToChain, index, 4, GridBagConstraints.CENTER);
        mainPanel.addComponent(cmbToChain, index, 5, 2, 1);
    	mainPanel.addComponent(cbAllChains, index++, 7);
    	
        mainPanel.addComponent(lblFromCustomer, index, 1);
        mainPanel.addComponent(srfFromCustomer, index, 2, 2, 1);
        mainPanel.addComponent(lblToCustomer, index, 4);
        mainPanel.addComponent(srfToCustomer, index, 5, 2, 1);
        mainPanel.addComponent(cbAllCustomers, index++, 7);
        
        mainPanel.addComponent(lblStatementFrequency, index, 1);
        mainPanel.addComponent(cmbFrequency, index++, 2,2,1);
        
        mainPanel.addComponent(lblForLayout, index, 1);
        mainPanel.addComponent(btnGroupForLayout.getRBButton(1), index++, 2, 2, 1);
        mainPanel.addComponent(btnGroupForLayout.getRBButton(2), index, 2, 2, 1);
        mainPanel.addComponent(cmbLayout, index++, 5, 2, 1);
        
    	mainPanel.addFilledComponent(titleMiscellaneousSelection, index++, 1, 7, 1, GridBagConstraints.HORIZONTAL);
        
    	mainPanel.addComponent(cbIncludeZeroAmount, index++, 2, 2, 1);
    	mainPanel.addComponent(cbPreviewBeforePrint, index++, 2, 2, 1);
        
		// The min and max debtor preload the search fields, and the min and max customer are kept
		// for reprint mode. A failure is reported, and any bound not yet loaded stays null.
		try {
			minDebtor = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinDebtor(false,true,ABSSettings.getCurrentBusinessUnit().getID());
			maxDebtor = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxDebtor(false,true,ABSSettings.getCurrentBusinessUnit().getID());
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
			srfFromCustomer.setPersistentObject(minDebtor);
	        srfToCustomer.setPersistentObject(maxDebtor);
		}
		 
        catch (Exception e) {
			ExceptionHandler.handle(e);
		}
        
        // With period statements the dialog opens on TEST_RUN. Without them the test run button is
        // hidden and FINAL_RUN is selected.
        if(hasPeriodStatment){
        	btnGroupAction.setSelectedValue(ActionRBBtnGroup.TEST_RUN);
    		btnGroupAction.getRBButton(1).setEnabled(true);
    	}
    	else{
    		btnGroupAction.setSelectedValue(ActionRBBtnGroup.FINAL_RUN);
    		btnGroupAction.getRBButton(1).setVisible(false);
    	}
        
        // A failed database code lookup counts as not isAMM.
        isAMM = false;
        try {
        	isAMM = CustomerCode.AMM.getCode()
        			.equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
        	ExceptionHandler.handle(e);
        	isAMM = false;
        }
        
        // The cut-off is first set to today and checkPrintInvoiceCopies runs. It runs again after
        // the cut-off moves to the last day of the previous month, and that second run sets the
        // print invoice date that is shown.
        dfCutOffDate.setValue(Calendar.getInstance());
        if(!hasPeriodStatment){
        	checkPrintInvoiceCopies();
        }

        dfCutOffDateFinance.setValue(Calendar.getInstance());
        dfRedisplayDateFinance.setValue(Calendar.getInstance());
        
        {
	        // last day of the previous month
	        Calendar cd = Calendar.getInstance();
	        // Worked example: on 15 March currentMonth is 2, so the first branch moves to 1
	        // February and then to its last day, 28 or 29 February. On 15 January currentMonth is
	        // 0, and the else branch picks month 11 of the previous year with day 31.
	        int currentMonth = cd.get(Calendar.MONTH);
	        if((currentMonth-1) >= 0){
	        	// The day is first set to 1 so the month change cannot roll over, and
	        	// getActualMaximum then uses the length of the target month.
	        	cd.set(Calendar.DAY_OF_MONTH, 1);
	        	cd.set(Calendar.MONTH, currentMonth-1);
	        	cd.set(Calendar.DAY_OF_MONTH, cd.getActualMaximum(Calendar.DAY_OF_MONTH));
	        }
	        else{
	        	// December has 31 days, so keeping January's day while changing month and year
	        	// cannot roll over.
	        	int currentYear = cd.get(Calendar.YEAR);
	        	cd.set(Calendar.MONTH, currentMonth + 11);
	        	cd.set(Calendar.YEAR, currentYear - 1);
	        	cd.set(Calendar.DAY_OF_MONTH, cd.getActualMaximum(Calendar.DAY_OF_MONTH));
	        }
	        // The same date seeds the finance cut-off here and the statement cut-off just below.
	        lastDateOfPrevMonth = new Date(cd.getTime().getTime());
	        dfCutOffDateFinance.setDate(lastDateOfPrevMonth);
	        
        }
        
        dfCutOffDate.setDate(lastDateOfPrevMonth);
        if(!hasPeriodStatment){
        	checkPrintInvoiceCopies();
        }
        
        Date lastDate = null;
        
		try {
			// Any failure to read the latest finance cut-off date is treated as no earlier
			// generation, which selects the finance charge checkbox below.
			lastDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getBillingMgr().getMaxCutOffDate());
		} catch (Exception ex) {
			lastDate = null;
		}
        if (lastDate != null) {
        	dfRedisplayDateFinance.setDate(lastDate);
        }
        else
			dfRedisplayDateFinance.setDate(null);

        // Example: a last generation on 1 March gives 26 March. On 27 March that date is earlier
        // than today, so the box is selected; on 26 March it is not. With no earlier generation
        // the box is always selected.
        if (lastDate != null) {
            // propose finance charges when the last generation is more than 25 days ago
            if (ABSUtil.getDatePlusDays(lastDate, 25).compareTo(currentDate) < 0)
            	cbGenerateFinanceCharge.setSelected(true);
            else
            	cbGenerateFinanceCharge.setSelected(false);
        }
        else
        	cbGenerateFinanceCharge.setSelected(true);
        
    	
    	dfStatementDate.setValue(Calendar.getInstance());
        
        btnGroupForLayout.setSelectedValue(ForLayoutRBBtnGroup.ALL);
        
        // printerSetup is the fallback preview value, false, used when no print configuration is
        // stored for this dialog and report.
        boolean printerSetup = false;
        
        // For isAMM with a final run, preview is forced off and locked; MyRBChangeListener and
        // statementsAction repeat this on later changes.
        if (isAMM && btnGroupAction.getSelectedValue() == ActionRBBtnGroup.FINAL_RUN) {
        	cbPreviewBeforePrint.setSelected(printerSetup);
        	cbPreviewBeforePrint.setEnabled(false);
        } else {
        	// preview will depend on printconfiguration
			FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
					.hasPrintConfiguration(getDialogName(), reportName,
							ABSSettings.getWorkstationSettings());
			cbPreviewBeforePrint.setSelected(fpc != null ? fpc.isPreview()
					: printerSetup);
        }
    	
    	// The fields are passed in from, to order: cut-off to statement date, finance cut-off to
    	// statement cut-off, then the two customer fields and the two chain combos.
    	linkFromToField(dfCutOffDate, dfStatementDate);
    	linkFromToField(dfCutOffDateFinance, dfCutOffDate);
    	linkFromToField(srfFromCustomer, srfToCustomer);
    	
    	linkFromToField(cmbFromChain, cmbToChain);
    	
    	// Brings the enabled state of the finance cut-off field in line with the checkbox value
    	// chosen above.
    	financeChargeAction();
    	
        // The sort falls back to 1, CUST_NR, when the setting cannot be read. With period
        // statements in TEST_RUN, customer number is forced and locked whatever the setting says.
        int settingStatementFrequency = 1;
    	isSettingStatementFrequencyUsedAsDefault = true;
        try {
        	settingStatementFrequency = ProxyAppServer.getInstance().getIntegerSettingValue("STATEMENTSORTING");
        	isSettingStatementFrequencyUsedAsDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("STATEMENTSORTING");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} 
		if(hasPeriodStatment && btnGroupAction.getSelectedValue() == ActionRBBtnGroup.TEST_RUN){
			btnGroupSortOn.setSelectedValue(SortOnRBBtnGroup.CUST_NR);
			btnGroupSortOn.setEnabled(false);
		}
		else{
			btnGroupSortOn.setSelectedValue(settingStatementFrequency);
			btnGroupSortOn.setEnabled(true);
		}
		// When the setting is not used as default, the sort group is locked last, which overrides
		// the enable just above.
		if(!isSettingStatementFrequencyUsedAsDefault){
			btnGroupSortOn.setEnabled(false);
		}

		// Each change is first range-checked by checkFinanceDate, which may reset the date, and
		// then mirrored into the redisplay field. An empty date shows as empty.
		dfCutOffDateFinance.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent ev) {
				checkFinanceDate();
		    	try {
					txtRedisplayCutOffDateFinance.setDate(dfCutOffDateFinance.getSQLDate());
		    	} catch (java.lang.NullPointerException npe) {
		    		txtRedisplayCutOffDateFinance.setDate(null);
		    	}
			}
		});
		
		// Selecting cbAllChains here fires itemStateChanged, which clears both chain combos.
		// cbAllCustomers has only an action listener, so its setSelected does not reach
		// setCustomerSelectionEnabled; the search fields are disabled but keep the debtor bounds
		// loaded earlier.
		cbAllChains.setSelected(true);
		cmbFromChain.setEnabled(false);
		cmbToChain.setEnabled(false);
		cbAllCustomers.setSelected(true);
		srfFromCustomer.setEnabled(false);
		srfToCustomer.setEnabled(false);
    }
	
	/**
	 * Disables the frequency combo when both search fields hold the same customer and enables it
	 * otherwise. If either field is empty it returns without touching the combo, which then keeps
	 * its previous state.
	 */
	public void checkCustomerSelection() {
		if (srfFromCustomer.getSelectedCustomer() == null || 
				srfToCustomer.getSelectedCustomer() == null) {
			return;
		}
		if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
			cmbFrequency.setEnabled(false);
		else
			cmbFrequency.setEnabled(true);			
	}
	
	/**
	 * Only the cut-off date follows the checkbox; the last-generated display stays read-only
	 * throughout.
	 */
	public void financeChargeAction() {
		if (cbGenerateFinanceCharge.isSelected()) {
			dfCutOffDateFinance.setEnabled(true);
		}
		else {
			dfCutOffDateFinance.setEnabled(false);
		}
	}
	
	/**
	 * Enables or disables the whole statement section to follow cbStatements. In both branches the
	 * customer search fields end disabled and cbAllCustomers ends selected, so the user must
	 * uncheck All again to pick a range; unchecking cbStatements also clears both fields.
	 * cmbLayout is only changed while the SPECIFIC layout button is selected, and otherwise keeps
	 * the state the layout listener gave it.
	 */
	public void statementsAction() {
		if (cbStatements.isSelected()) {
			cmbFromChain.setEnabled(true);
			cmbToChain.setEnabled(true);
			cbAllChains.setEnabled(true);
			btnGroupAction.getRBButton(2).setEnabled(true);
			btnGroupAction.getRBButton(3).setEnabled(true);
			// Each sort button is enabled one by one, and then the group's own enabled state is
			// set from the period flag and the STATEMENTSORTING setting.
			btnGroupSortOn.getRBButton(1).setEnabled(true);
			btnGroupSortOn.getRBButton(2).setEnabled(true);
			btnGroupSortOn.getRBButton(3).setEnabled(true);
			btnGroupSortOn.getRBButton(4).setEnabled(true);
			btnGroupSortOn.getRBButton(5).setEnabled(true);
			btnGroupSortOn.getRBButton(6).setEnabled(true);
			// With period statements the sort is pinned to customer number here, whichever action
			// is selected.
			if(hasPeriodStatment){
				btnGroupSortOn.setEnabled(false);
				btnGroupSortOn.setSelectedValue(SortOnRBBtnGroup.CUST_NR);
			}
			else{
				btnGroupSortOn.setEnabled(isSettingStatementFrequencyUsedAsDefault);
			}
			dfCutOffDate.setEnabled(true);
			dfStatementDate.setEnabled(true);
			srfFromCustomer.setEnabled(false);
			srfToCustomer.setEnabled(false);
			cbAllCustomers.setEnabled(true);
			cbAllCustomers.setSelected(true);
			cmbFrequency.setEnabled(true);
			btnGroupForLayout.getRBButton(1).setEnabled(true);
			btnGroupForLayout.getRBButton(2).setEnabled(true);
			if (btnGroupForLayout.getRBButton(2).isSelected())
				cmbLayout.setEnabled(true);
			
			cbIncludeZeroAmount.setEnabled(true);
			if (isAMM && btnGroupAction.getSelectedValue() == ActionRBBtnGroup.FINAL_RUN) {
			    cbPreviewBeforePrint.setEnabled(false);
				cbPreviewBeforePrint.setSelected(false);
			} else {
				cbPreviewBeforePrint.setEnabled(true);
			}
		}
		else {
			cmbFromChain.setEnabled(false);
			cmbToChain.setEnabled(false);
			cbAllChains.setEnabled(false);
			btnGroupAction.getRBButton(2).setEnabled(false);
			btnGroupAction.getRBButton(3).setEnabled(false);
			btnGroupSortOn.getRBButton(1).setEnabled(false);
			btnGroupSortOn.getRBButton(2).setEnabled(false);
			btnGroupSortOn.getRBButton(3).setEnabled(false);
			btnGroupSortOn.getRBButton(4).setEnabled(false);
			btnGroupSortOn.getRBButton(5).setEnabled(false);
			btnGroupSortOn.getRBButton(6).setEnabled(false);
			dfCutOffDate.setEnabled(false);
			dfStatementDate.setEnabled(false);
			srfFromCustomer.setEnabled(false);
			srfToCustomer.setEnabled(false);
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllCustomers.setEnabled(false);
			cbAllCustomers.setSelected(true);
			cmbFrequency.setEnabled(false);
			btnGroupForLayout.getRBButton(1).setEnabled(false);
			btnGroupForLayout.getRBButton(2).setEnabled(false);
			if (btnGroupForLayout.getRBButton(2).isSelected())
				cmbLayout.setEnabled(false);
			
			cbIncludeZeroAmount.setEnabled(false);
			if (isAMM && btnGroupAction.getSelectedValue() == ActionRBBtnGroup.FINAL_RUN) {
			    cbPreviewBeforePrint.setEnabled(false);
				cbPreviewBeforePrint.setSelected(false);
			} else {
				cbPreviewBeforePrint.setEnabled(false);
			}
		}
		// Re-evaluates the print invoice date; the guard is needed because that field exists only
		// without period statements.
		if(!hasPeriodStatment)checkPrintInvoiceCopies();
	}
	
	/**
	 * Enables the print invoice date only for FINAL_RUN and REPRINT_FINAL_RUN while statements are
	 * selected. Each time it is enabled, the date is overwritten with 30 days before the cut-off,
	 * or with today when no cut-off is set; a cut-off of 31 March gives 1 March. Callers must
	 * check hasPeriodStatment first, because the field is null otherwise.
	 */
	private void checkPrintInvoiceCopies(){
		if(cbStatements.isSelected()){
			dfPrintInvoiceDate.setEnabled(
					btnGroupAction.getSelectedValue() == ActionRBBtnGroup.FINAL_RUN || 
					btnGroupAction.getSelectedValue() == ActionRBBtnGroup.REPRINT_FINAL_RUN);
			if(dfPrintInvoiceDate.isEnabled()){
				//By default 30 days before the cut off date
				if(dfCutOffDate.getSQLDate() != null){
					dfPrintInvoiceDate.setDate(ABSUtil.getDatePlusDays(dfCutOffDate.getSQLDate(), -30));
				}
				else{
					dfPrintInvoiceDate.setDate(new Date(Calendar.getInstance().getTime().getTime()));
				}
			}
		}
		else{
			dfPrintInvoiceDate.setEnabled(false);
		}
	}
	
	/**
	 * Keeps the finance cut-off date between 31 days before today and today. If the date is later
	 * than today, it is reset to the last day of the previous month, never later than today. If it
	 * is earlier than the lower bound, it is reset to the last day of the previous month. An
	 * empty date is not checked.
	 */
	public void checkFinanceDate() {
		if (dfCutOffDateFinance.getSQLDate() == null) {
			return;
		}
		// Example: on 10 April the lower bound is 10 March. A date of 12 April shows a warning and
		// resets to 31 March, 5 March also resets to 31 March, and 10 March itself passes. The
		// reset values fall inside the range, so a check repeated on them passes.
		if (dfCutOffDateFinance.getSQLDate().compareTo(currentDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgCut_Off_Date_cannot"),
				res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
			if (lastDateOfPrevMonth.compareTo(currentDate) > 0) {
				dfCutOffDateFinance.setDate(currentDate);
			} else {
				dfCutOffDateFinance.setDate(lastDateOfPrevMonth);
			}
		}
		else if (dfCutOffDateFinance.getSQLDate().compareTo(ABSUtil.getDatePlusDays(currentDate, -31)) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgCut_Off_Date_not_smaller"),
				res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
			dfCutOffDateFinance.setDate(lastDateOfPrevMonth);
		}
	}
	
	/**
	 * A reprint searches all customers and loads the customer bounds; test and final runs search
	 * debtors with the debtor bounds. Either way any earlier pick is replaced, and the frequency
	 * rule is applied again to the new values.
	 */
	private void setDebtorFilterForCustomerSearchFields(){
		if(btnGroupAction.getSelectedValue() == ActionRBBtnGroup.REPRINT_FINAL_RUN){
			srfFromCustomer.setSearchForDebtor(false);
			srfToCustomer.setSearchForDebtor(false);

			srfFromCustomer.setPersistentObject(minCustomer);
	        srfToCustomer.setPersistentObject(maxCustomer);
		}
		else{
			srfFromCustomer.setSearchForDebtor(true);
			srfToCustomer.setSearchForDebtor(true);
			
			srfFromCustomer.setPersistentObject(minDebtor);
	        srfToCustomer.setPersistentObject(maxDebtor);
		}
		
		checkCustomerSelection();
	}

	/**
	 * Selecting All chains clears and locks both combos, so actionOk sends null chain codes.
	 * Deselecting it opens the combos on the first entry and, when the list is not empty, on the
	 * last entry as the upper bound.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == cbAllChains){
			if(e.getStateChange() == ItemEvent.SELECTED){
				cmbFromChain.setEnabled(false);
				cmbFromChain.setSelectedItem(null);
				cmbToChain.setEnabled(false);
				cmbToChain.setSelectedItem(null);
			}
			else{
				cmbFromChain.setEnabled(true);
				cmbToChain.setEnabled(true);
				cmbFromChain.setSelectedIndex(0);
				if(cmbToChain.getModel().getSize() >= 1){
					cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
				}
			}
		}
		
		if (e.getSource() == cbAllCustomers){
			if(e.getStateChange() == e.SELECTED){
				srfFromCustomer.setEnabled(false);
				srfFromCustomer.setPersistentObject(null);
				srfFromCustomer.setNotNull(false);
				
				srfToCustomer.setEnabled(false);
				srfToCustomer.setPersistentObject(null);
				srfToCustomer.setNotNull(false);
			}
			else{
				srfFromCustomer.setEnabled(true);
				srfFromCustomer.setNotNull(true);
				
				srfToCustomer.setEnabled(true);
				srfToCustomer.setNotNull(true);
			} 
		}
	}
	
	/**
	 * Reacts to a change of action. Without period statements it refreshes the print invoice date
	 * and enables sorting per the setting; with them, TEST_RUN locks the sort group and the other
	 * actions follow the setting. Preview is switched on for every action except a final run on
	 * isAMM, so an earlier preview choice is overwritten on each change. Last, the customer search
	 * mode and bounds are made to follow the action.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupAction) {
				if(!hasPeriodStatment){
					checkPrintInvoiceCopies();
					btnGroupSortOn.setEnabled(isSettingStatementFrequencyUsedAsDefault);
				}
				else if(btnGroupAction.getSelectedValue() == ActionRBBtnGroup.TEST_RUN){
					btnGroupSortOn.setEnabled(false);
				}
				else{
					btnGroupSortOn.setEnabled(isSettingStatementFrequencyUsedAsDefault);
				}
				
				if (isAMM && btnGroupAction.getSelectedValue() == ActionRBBtnGroup.FINAL_RUN) {
					cbPreviewBeforePrint.setSelected(false);
					cbPreviewBeforePrint.setEnabled(false);
				} else {
					cbPreviewBeforePrint.setSelected(true);
					cbPreviewBeforePrint.setEnabled(true);
				}
				
				setDebtorFilterForCustomerSearchFields();
			}
		}			
	}
	
	/**
	 * Option values 1 to 3 in display order; actionOk, MyThread and processFinish compare against
	 * these constants.
	 */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel {
		public static final int TEST_RUN = 1;
		public static final int FINAL_RUN = 2;
		public static final int REPRINT_FINAL_RUN = 3;
				
		ActionRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = TEST_RUN;
			optionText[0] = res.getString("Test_Run");

			optionValues[1] = FINAL_RUN;
			optionText[1] = res.getString("Final_Run");
			
			optionValues[2] = REPRINT_FINAL_RUN;
			optionText[2] = res.getString("Reprint_Final");
		}
	}

	/**
	 * Six sort orders in display order. STATEMENTSORTING is passed straight to setSelectedValue,
	 * so it is read as one of these values.
	 */
	private class SortOnRBBtnGroup extends ABSRBBtnGroupModel {
		public static final int CUST_NR = 1;
		public static final int CUST_NAME = 2;
		public static final int ZIPCODE = 3;
		public static final int ROUTE_DAY_STOP = 4;
		public static final int CHAIN_CUST_NR = 5;
		public static final int CHAIN_CUST_NAME = 6;
				
		SortOnRBBtnGroup() {
			optionValues = new int[6];
			optionText = new String[6];

			optionValues[0] = CUST_NR;
			optionText[0] = res.getString("Customer_Number");

			optionValues[1] = CUST_NAME;
			optionText[1] = res.getString("Customer_Name");
			
			optionValues[2] = ZIPCODE;
			optionText[2] = res.getString("Zip_Code");
			
			optionValues[3] = ROUTE_DAY_STOP;
			optionText[3] = res.getString("Route_Day_Stop");
			
			optionValues[4] = CHAIN_CUST_NR;
			optionText[4] = res.getString("Chain_Customer_Number");
			
			optionValues[5] = CHAIN_CUST_NAME;
			optionText[5] = res.getString("Chain_Customer_Name");
		}
	}

    /**
     * Carries the parameters of one run from actionOk to a background thread. For FINAL_RUN the
     * constructor, which runs on the caller's thread, opens progressDlg, registers this thread as
     * its process listener, and starts a CallbackThread on a new CallbackObject that run later
     * passes to generateStatement. processFinished then prints what was generated.
     */
    private class MyThread extends Thread implements ABSProcessListener {
        int       action;
        int       sortOn;
        long      minCustomerNr;
        long      maxCustomerNr;
        Date      cutOffDate;
        Date      statementDate;
        Date      cutOffDateFinance;
        Date      printInvoiceDate;
        long      frequencyID;
        FormLayout layout;
        boolean   includeZeroAmount;
        boolean   previewBeforePrint;
        boolean   genFinanceCharge;
        boolean   isAMM;
        ArrayList reprintStatements;
        String    minChainCode;
        String    maxChainCode;
        ArrayList testStatements;

        MyThread(   boolean genFinanceCharge
                  , Date cutOffDateFinance
                  , int action
                  , int sortOn
                  , Date cutOffDate
                  , Date statementDate
                  , long minCustomerNr
                  , long maxCustomerNr
                  , long frequencyID
                  , FormLayout layout
                  , boolean includeZeroAmount
                  , boolean previewBeforePrint
                  , Date printInvoiceDate
                  , String minChainCode
                  , String maxChainCode
                  , boolean isAMM) throws RemoteException {
            // Daemon threads do not keep the application alive once all non-daemon threads have
            // ended.
            this.setDaemon(true);
            this.action = action;
            this.sortOn = sortOn;
            this.minCustomerNr = minCustomerNr;
            this.maxCustomerNr = maxCustomerNr;
            this.cutOffDate = cutOffDate;
            this.statementDate = statementDate;
            this.frequencyID = frequencyID;
            this.layout = layout;
            this.includeZeroAmount = includeZeroAmount;
            this.previewBeforePrint = previewBeforePrint;
            this.reprintStatements = null;
            this.genFinanceCharge = genFinanceCharge;
            this.cutOffDateFinance = cutOffDateFinance;
            this.printInvoiceDate = printInvoiceDate;
            this.minChainCode = minChainCode;
            this.maxChainCode = maxChainCode;
            
            this.testStatements = null;
            
            this.isAMM = isAMM;
            
            if (action == ActionRBBtnGroup.FINAL_RUN) {
                progressDlg = new JGenerationProgress(
                                      res.getString("titleGenerate_Statements"), false, true, true);
                progressDlg.setSize(600, 300);
                progressDlg.setVisible(true);
                progressDlg.addABSProcessListener(this);

                CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
                progressDlg.setCallbackObject(callbackObj);
                CallbackThread callbackThread  =
                                new CallbackThread(progressDlg, callbackObj);
                callbackThread.start();
            }
        }

        /**
         * Exactly one branch runs per action. TEST_RUN without isAMM goes straight to
         * processFinish with a null list, which the test run path accepts. FINAL_RUN asks the
         * server to generate, and printing follows later in processFinished. Any other action
         * without isAMM fetches statements for reprint and prints them with reprint set. With
         * isAMM, only FINAL_RUN does anything.
         */
        public void run() {
        	if (action == ActionRBBtnGroup.TEST_RUN && !isAMM){
                try {
                	GenerateStatementsForm.this.processFinish(testStatements
                            , true
                            , this.printInvoiceDate
                            , this.sortOn
                            , this.previewBeforePrint
                            , cutOffDate
                            , statementDate
                            , cutOffDateFinance
                            , minCustomerNr == -1 ? 0
									: minCustomerNr
                            , maxCustomerNr == -1 ? 9999999999999L
									: maxCustomerNr
                            , frequencyID
                            , includeZeroAmount
                            , minChainCode
                            , maxChainCode
                            , layout == null ? -1
									: layout.getID()
                            , ABSSettings.getCurrentBusinessUnit().getID()
                            , this.action);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex, res.getString("msgCannot_retrieve"));
                }
                
            } else if (action == ActionRBBtnGroup.FINAL_RUN) {
                // Generation runs under the progress dialog's callback object; on failure the
                // dialog is disposed before the error is shown.
                try {
                    ProxyAppServer.getInstance().getBillingMgr().generateStatement(
                                                       progressDlg.getCallbackObject()
                                                       , genFinanceCharge
                                                       , ABSUtil.fromDateToLong(cutOffDateFinance)
                                                       , sortOn
                                                       , ABSUtil.fromDateToLong(cutOffDate)
                                                       , ABSUtil.fromDateToLong(statementDate)
                                                       , minCustomerNr == -1 ? 0  : minCustomerNr
                                                       , maxCustomerNr == -1 ? 9999999999999L  : maxCustomerNr
                                                       , frequencyID
                                                       , includeZeroAmount
                                                       , minChainCode
                                                       , maxChainCode
                                                       , layout == null ? -1 : layout.getID()
                                                       , "GenerateStatements"
                                                       , ABSSettings.getCurrentBusinessUnit()
                                                                    .getID());
                } catch (Exception ex) {
                    progressDlg.dispose();
                    ExceptionHandler.handle(ex, res.getString("msgCannot_generate"));
                }
            } else if (!isAMM) { // retrieve the statements to reprint
                try {
                    reprintStatements = ProxyAppServer.getInstance().getBillingMgr()
                    							.getStatementsForReprint(
                			                       ABSUtil.fromDateToLong(statementDate)
                                                   , minCustomerNr == -1 ? 0 : minCustomerNr
                                                   , maxCustomerNr == -1 ? 9999999999999L : maxCustomerNr
                                                   , sortOn
                                                   , frequencyID
                                                   , minChainCode
                                                   , maxChainCode
                                                   , layout == null ? -1 : layout.getID()
                                                   , ABSSettings.getCurrentBusinessUnit().getID());
                    // A null result prints nothing; an empty list is dropped inside processFinish.
                    if (reprintStatements != null) {
                       processFinish(reprintStatements
                                          , true
                                          , this.printInvoiceDate
                                          , this.sortOn
                                          , this.previewBeforePrint
                                          , cutOffDate
                                          , statementDate
                                          , cutOffDateFinance
                                          , this.action);
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex, res.getString("msgCannot_retrieve"));
                }
            }
        }

        /**
         * Called as the process listener of progressDlg once generation ends. Nothing is printed
         * when no statements were processed or when isAMM is set; otherwise the processed objects
         * are printed as new statements with reprint false.
         */
        public void processFinished() {
            if (progressDlg.getProcessedObjects().size() == 0)
            	return;
            
            if (isAMM) 
            	return;

            processFinish(progressDlg.getProcessedObjects(), false, printInvoiceDate, sortOn, previewBeforePrint, cutOffDate, statementDate, cutOffDateFinance, this.action);
        }

        public void processStarted() {
        }
    }
    
    
    /**
     * ASCII print path: the server prints the statement numbers while progressDlg1, opened in the
     * constructor, follows it through a CallbackObject and a CallbackThread. The list is cleared
     * after a successful print. A cancellation ends the progress dialog, and if ending fails the
     * dialog is disposed; any other error is shown in a dialog.
     */
    private class MyPrintThread extends Thread {
        private ArrayList   myList;
        private int         sortOrder;
        private Date printInvoiceDate;

        MyPrintThread(ArrayList myList, int sortOrder, Date printInvoiceDate) throws RemoteException {
            this.setDaemon(true);
            this.myList    = myList;
            this.sortOrder = sortOrder;
            this.printInvoiceDate = printInvoiceDate;

            progressDlg1   = new JGenerationProgress("Printing Statements", false, true, true);
            progressDlg1.setSize(600, 300);
            progressDlg1.setVisible(true);

            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg1.setCallbackObject(callbackObj);
            CallbackThread callbackThread  = new CallbackThread(progressDlg1, callbackObj);
            callbackThread.start();
        }

        public void run() {
            try {
                ProxyAppServer.getInstance().getBillingMgr().printStatements(
                                                       progressDlg1.getCallbackObject()
                                                       , myList
                                                       , sortOrder
                                                       , true
                                                       , ABSUtil.fromDateToLong(printInvoiceDate)
                                                       , "GenerateStatements");
                myList.clear();
            } catch (ProcessCancelledException pce) {

                try {
                    progressDlg1.endProcess();
                } catch (Exception e) {
                    progressDlg1.dispose();
                }

            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, "Printing of Statements has been made with errors!");
            }
        }
    }
    
    /**
     * Prints or previews a test statement report for the given range on a background daemon
     * thread; -1 customer bounds are widened the same way as in MyThread.
     */
    private class MyPrintTestStatementReportThread extends Thread {
        private boolean preview;
        private Date cutOffDate;
        private Date statementDate;
        private long minCustNo;
        private long maxCustNo;
        private long frequencyID;
        private boolean includeZeroAmount;
        private String minChainCode;
        private String maxChainCode;
        private long layoutID;
        private long defaultBUId;

        MyPrintTestStatementReportThread(   boolean preview
                             , Date cutOffDate
                             , Date statementDate
                             , long minCustNo
                             , long maxCustNo
                             , long frequencyID
                             , boolean includeZeroAmount
                             , String minChainCode
                             , String maxChainCode
                             , long layoutID
                             , long defaultBUId) throws RemoteException {
            this.setDaemon(true);
            this.preview = preview;
            this.cutOffDate = cutOffDate;
            this.statementDate = statementDate;
            this.minCustNo = minCustNo;
            this.maxCustNo = maxCustNo;
            this.frequencyID = frequencyID;
            this.includeZeroAmount = includeZeroAmount;
            this.minChainCode = minChainCode;
            this.maxChainCode = maxChainCode;
            this.layoutID = layoutID;
            this.defaultBUId = defaultBUId;
        }

        public void run() {
            try {
            	// mode 1 = preview, 2 = print
            	PrintStatementReport psr = null;
            	if (preview) {
            		psr = new PrintStatementReport(dlgName, 1);
            	} else {
            		psr = new PrintStatementReport(dlgName, 2);
            	}

            	psr.printTestStatements(cutOffDate
                					, statementDate
                					, minCustNo == -1 ? 0  : minCustNo
                					, maxCustNo == -1 ? 9999999999999L  : maxCustNo
                					, frequencyID
                					, includeZeroAmount
                					, minChainCode
                       				, maxChainCode
                        			, layoutID
                        			, defaultBUId);
            } catch (Exception e) {
            	ExceptionHandler.handle(e);
            }
        }
    }
    
    // prints the statements and exports them to PDF
    private class MyPrintReportThread extends Thread {
        private ArrayList   myList;
        private int         sortOrder;
        private boolean     preview;
        private Date        printInvoiceDate;
        private boolean     reprint;
        private Date        cutOffDate;
        private Date        statementDate;
        private Date        financeChargeDate;
        private int         action;

        MyPrintReportThread(ArrayList myList, int sortOrder, boolean preview, Date printInvoiceDate, boolean reprint, Date cutOffDate, Date statementDate, Date financeChargeDate, int action) throws RemoteException {
            this.setDaemon(true);
            this.myList    = myList;
            this.sortOrder = sortOrder;
            this.preview = preview;
            this.printInvoiceDate = printInvoiceDate;
            this.reprint = reprint;
            this.cutOffDate = cutOffDate;
            this.statementDate = statementDate;
            this.financeChargeDate = financeChargeDate;
            this.action = action;

            progressDlg2   = new JGenerationProgress("Export Statements", false, true, true);
            progressDlg2.setSize(600, 300);
            progressDlg2.setVisible(true);
        }

        /**
         * Logs the dates, then sorts the statement numbers into printList and printInvoiceList
         * using each debtor's billing info. A statement stays in printList unless its debtor gets
         * statements by e-mail and statementEmailAndPrint is 2. It also goes into printInvoiceList
         * when the debtor wants invoice copies attached. Example: with three statements where only
         * the second debtor uses e-mail and the setting is 2, printList holds the first and third.
         */
        public void run() {
            try {
            	progressDlg2.startProcess();
            	
            	progressDlg2.setNoOfUnitsBar(myList.size());
            	progressDlg2.setMessage("Start process");
            	progressDlg2.setMessage("Statement Cut Off Date " + cutOffDate);
            	progressDlg2.setMessage("Statement Date " + statementDate);
            	progressDlg2.setMessage("Finance Charge Cut Off Date " + financeChargeDate);
            	
            	progressDlg2.setMessage("Start exporting statements to PDF ... ");
            	
            	
            	ArrayList printList = new ArrayList();
            	ArrayList printInvoiceList = new ArrayList();
            	ArrayList<Date> printDateList = new ArrayList<Date>(); 
            	// Holds the single print invoice date and is passed on as null for period
            	// statements.
            	printDateList.add(this.printInvoiceDate);
            	Iterator it = myList.iterator();
            	int i = 0;
            	// i follows the iterator's position, so myList.get(i) is the statementNo just
            	// read.
            	while (it.hasNext()) {
            		Long statementNo = (Long) it.next();
            		InvoiceHeader ih = new InvoiceHeader();
            		boolean sendPDFByEmail = false;
            		boolean attachInvoices = false;
            		try {
            			ih = (InvoiceHeader)ProxyAppServer.getInstance()
                                    .getBillingMgr().getStatementInfoForExport(statementNo);
            			sendPDFByEmail = ih.getDebtor().getCustomerBillingInfo().isSendStatementByEMail();
            			attachInvoices = (ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies());
                    } catch (Exception billExc) {
                        // A failed lookup for any one statement stops the whole run before
                        // anything is printed; the finally block still ends the progress dialog.
                        ExceptionHandler.handle(billExc);
                        return;
                    }
            		if (!sendPDFByEmail || statementEmailAndPrint != 2) { 
            			printList.add(myList.get(i));
            		}
            		if ((!sendPDFByEmail || statementEmailAndPrint != 2) && attachInvoices) {
            			printInvoiceList.add(myList.get(i));
            		}
            		i++;
            	}
            	
            	// Preview prints only printList and its attached invoices, then exports the full
            	// list, e-mailed statements included, but only on FINAL_RUN. Without preview, the
            	// full list and the setting go to printAndExportStatementsToPDF.
            	if (this.preview) {
            		PrintStatementReport psr = new PrintStatementReport(dlgName, 1);
            		ReportEngineNew ren = new ReportEngineNew(null);
            		if (printList.size() > 0) {
            			psr.printStatements(printList, sortOrder);
            			psr.printAttachedInvoices(ren, printInvoiceList, hasPeriodStatment?null:printDateList);
            		}
            		if(this.action == ActionRBBtnGroup.FINAL_RUN)
            			psr.exportStatementsAndAttachedInvoices(myList, sortOrder, printInvoiceDate, progressDlg2);
            		else
            			progressDlg2.setMessage("No statements to be exported...");
                } else {
                	PrintStatementReport psr = new PrintStatementReport(dlgName, 2);
        			psr.printAndExportStatementsToPDF(myList, sortOrder, hasPeriodStatment?null:printDateList, statementEmailAndPrint, reprint, progressDlg2);			
                }
            	myList.clear();
            } catch (Exception e) {
				progressDlg2.dispose();
            	ExceptionHandler.handle(e);
			} finally {
            	// Ends the dialog and clears progressDlg2 whether the run succeeded or failed,
            	// logging a user cancellation first.
            	if(progressDlg2 != null){
            		if(progressDlg2.isProcessCancelled()){
            			progressDlg2.setMessage("Process cancelled by user");
            		}
            		progressDlg2.endProcess();
            		progressDlg2 = null;
            	}
			}
        }
    }

    @SuppressWarnings("unused")
    private void processFinish(ArrayList statements, boolean reprint, Date printInvoiceDate, int sortOn, boolean previewBeforePrint,int action) {
    	processFinish(statements, reprint, printInvoiceDate, sortOn, previewBeforePrint, null, null, null, action);
    }
    
    /**
     * Fills the range, frequency, layout and business unit arguments with -1, false and null. Only
     * the TEST_RUN path reads them, so this overload serves final runs and reprints.
     */
    private void processFinish(   ArrayList statements
                                , boolean reprint
                                , Date printInvoiceDate
                                , int sortOn
                                , boolean previewBeforePrint
                                , Date cutOffDate
                                , Date statementDate
                                , Date financeChargeDate
                                , int action) {
    	processFinish(
    			statements, reprint, printInvoiceDate, sortOn
                , previewBeforePrint, cutOffDate, statementDate
                , financeChargeDate, -1, -1, -1, false, null
                , null, -1, -1, action);
    }
    
    /**
     * Starts the print thread that matches the action and the ASCIIPRINTSTATEMENT setting. A null
     * or empty list stops here except in a test run, which prints from the range arguments instead
     * of a list. A failed read of the setting is logged, and the PDF path is used.
     */
    private void processFinish(   ArrayList statements
                                , boolean reprint
                                , Date printInvoiceDate
                                , int sortOn
                                , boolean previewBeforePrint
                                , Date cutOffDate
                                , Date statementDate
                                , Date financeChargeDate
                                , long minCustNo
                                , long maxCustNo
                                , long frequencyID
                                , boolean includeZeroAmount
                                , String minChainCode
                                , String maxChainCode
                                , long layoutID
                                , long defaultBUId
                                , int action) { 
    	
    	// a test run prints without a list of statements
    	if ((statements == null || statements.size() == 0) && action != ActionRBBtnGroup.TEST_RUN) {
    		return;
    	}
    	
    	boolean exportToASCII = false; 
    	
        try {
			exportToASCII = ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTSTATEMENT");
		} catch (Exception ex) {
			exportToASCII = false;
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
		}
        
        if(action == ActionRBBtnGroup.TEST_RUN){
        	try {
                new MyPrintTestStatementReportThread(
	                    previewBeforePrint
	                    , cutOffDate
	                    , statementDate
	                    , minCustNo == -1 ? 0 : minCustNo
	                    , maxCustNo == -1 ? 9999999999999L : maxCustNo
	                    , frequencyID
	                    , includeZeroAmount
	                    , minChainCode
	                    , maxChainCode
	                    , layoutID
	                    , defaultBUId).start();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        else{
	        if (exportToASCII) {
	        	// Copies the raw list into typed statement numbers; every element must be a Long,
	        	// or the cast fails.
	        	ArrayList<Long> statementNumbers = new ArrayList<Long>();
	        	Iterator it = statements.iterator();
	        	while (it.hasNext()) {
	        		Long stNo = (Long)it.next();
	        		statementNumbers.add(stNo);
	        	}
	            try {
	                new MyPrintThread(statementNumbers, sortOn, printInvoiceDate).start();
	            } catch (Exception e) {
	                ExceptionHandler.handle(e);
	            }
	        }
	        else {
	        	
	        try {
	                new MyPrintReportThread(statements, sortOn, previewBeforePrint, printInvoiceDate, reprint, cutOffDate, statementDate, financeChargeDate, action).start();
	        } catch (Exception e) {
	                ExceptionHandler.handle(e);
	        }
	    }
        }
    }
    
    /**
     * Checks the form in screen order and stops at the first problem with an error dialog,
     * returning false. It then gathers the statement and finance charge parameters, may ask about
     * outstanding finance charges, and starts MyThread. A true result means the run was started,
     * not that it finished.
     */
    public boolean actionOk() {
    	String minChainCode = null;
    	String maxChainCode = null;
    	
    	if (dfCutOffDate.getSQLDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                            
            return false;                                              
        }
    	if (dfStatementDate.getSQLDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                            
            return false;                                              
        }
    	// Checked only when the field exists and is enabled, which checkPrintInvoiceCopies limits
    	// to final runs and reprints.
    	if (!hasPeriodStatment && dfPrintInvoiceDate.isEnabled() && dfPrintInvoiceDate.getSQLDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                            
            return false;                                              
        }
        long minCustomerNr;
        long maxCustomerNr;
        if (! cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a6"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                            
                return false;                                              
            }
            minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
        
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a3"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                            
                return false;                                              
            }
            maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();
            // Example: from customer 500 to customer 200 is rejected; equal numbers pass.
            if(maxCustomerNr < minCustomerNr){
            	JOptionPane.showMessageDialog(this, res.getString("Max_customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        }
        else {
        	minCustomerNr = 0;
        	// All customers uses 0 up to this upper bound; the statement block below sets the same
        	// values again.
        	maxCustomerNr = 999999999999L;
        }
        // The combo is enabled only while SPECIFIC is chosen and statements are on, so an empty
        // layout is an error only then.
        if ( cmbLayout.isEnabled() 
                && cmbLayout.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a4"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                            
            return false;                                              
        }
        
        if (!cbAllChains.isSelected() && (cmbFromChain.getSelectedItem() == null || cmbToChain.getSelectedItem() == null)) {
        	JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a5"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                            
            return false;                                              
        }
        
        long frequencyID = -1;
    
        int  action;
        int  sortOn;
        Date cutOffDate             = null;
        Date statementDate          = null;
        Date printInvoiceDate       = null;

        FormLayout layout = null;
        boolean includeZeroAmount   = false;
        boolean previewBeforePrint  = false;
        Date cutOffDateFinance = null;
        
        // get statement parameters
        if (cbStatements.isSelected()) {
        	action = btnGroupAction.getSelectedValue();
        	sortOn = btnGroupSortOn.getSelectedValue();
        	cutOffDate = dfCutOffDate.getSQLDate();
            statementDate = dfStatementDate.getSQLDate();
            // A test run leaves printInvoiceDate null, and so do period statements.
            if(action == ActionRBBtnGroup.FINAL_RUN || action == ActionRBBtnGroup.REPRINT_FINAL_RUN){
	            if(hasPeriodStatment){
	            	printInvoiceDate = null;
	            }
	            else{
	            	printInvoiceDate = dfPrintInvoiceDate.getSQLDate();
	            }
            }
            if (! cbAllCustomers.isSelected()) {
                minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
                maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();
            }
            else {
            	minCustomerNr = 0;
            	maxCustomerNr = 999999999999L;
            }
            
            // With no frequency selected, frequencyID stays -1.
            InvoiceFrequency frequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();
            if (frequency != null) {
            	frequencyID = frequency.getID();
            }
            if(btnGroupForLayout.getSelectedValue() == ForLayoutRBBtnGroup.ALL){
            	layout = null;
            }
            else{
            	layout = (FormLayout)cmbLayout.getSelectedItem();
            }
            includeZeroAmount = cbIncludeZeroAmount.isSelected();
            previewBeforePrint = cbPreviewBeforePrint.isSelected();
            // Chains are passed as codes; the validation above ensures both combos hold a Chain
            // whenever All is unchecked.
            if (! cbAllChains.isSelected()) {
            	minChainCode = ((Chain)cmbFromChain.getSelectedItem()).getCode();
            	maxChainCode = ((Chain)cmbToChain.getSelectedItem()).getCode();
            }
            else {
            	minChainCode = null;
            	maxChainCode = null;
            }
        }
        else {
            // With statements unchecked the run is sent as FINAL_RUN, the only action that calls
            // generateStatement, which receives genFinanceCharge. The -1 and null values mark the
            // statement options as unset, and MyThread widens the -1 customer bounds.
            action = ActionRBBtnGroup.FINAL_RUN;
            sortOn = -1;
            cutOffDate = null;
    		statementDate = null;
            printInvoiceDate = null;
    	    
            minCustomerNr = -1;
    		maxCustomerNr = -1;
    		frequencyID = -1;
    		
    		layout = null;
    		includeZeroAmount = false;
    		previewBeforePrint = false;
    		minChainCode = null;
    		maxChainCode = null;
        }

        // get finance charge parameters
        boolean genFinanceCharge = cbGenerateFinanceCharge.isSelected();
    	if (genFinanceCharge)
    		cutOffDateFinance = dfCutOffDateFinance.getSQLDate();
    	
    	try{
    		
            if (genFinanceCharge) {			
            	// The server returns the earliest cut-off date of outstanding finance charges, or
            	// none. Option 0 (Delete) removes them and continues, and 1 (Ignore) continues.
            	// Option 2 (Cancel) or closing the dialog (-1) returns false without starting a
            	// run.
            	Date minCutOffDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getBillingMgr().existOutstandingFinanceChargesForCustomer());
            	if (minCutOffDate != null) {
            		Object[] options = {res.getString("msgDelete"), res.getString("msgIgnore"), res.getString("msgCancel")};
            		int option = JOptionPane.showOptionDialog(this, res.getString("msgDeleteFinanceCharge1") + minCutOffDate + res.getString("msgDeleteFinanceCharge2"),
            		res.getString("msgConfirmation"),JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,null, options, options[2]);
            		if(0==option) {
            			actionDeleteFinanceCharge();
            		}

            		if ( 2==option || -1==option) {
            			return false;
            		}
            	}
            }
            // The OK button is disabled while the thread is built and started. The finally block
            // enables it again as soon as start returns or an error is handled, so it is not held
            // disabled for the length of the run.
            btnOk.setEnabled(false); 
            (new MyThread(genFinanceCharge
            				, cutOffDateFinance
            				, action
            				, sortOn
            				, cutOffDate
            				, statementDate
            				, minCustomerNr
            				, maxCustomerNr
            				, frequencyID
            				, layout
            				, includeZeroAmount
            				, previewBeforePrint
            				, printInvoiceDate
            				, minChainCode
            				, maxChainCode
            				, isAMM)).start();
        }
        catch(Exception e){
            ExceptionHandler.handle(e);
			return false;
        }
        finally{
        	btnOk.setEnabled(true);
        }
        
        return true;
    }
    
    /**
     * SPECIFIC enables cmbLayout and makes it mandatory; ALL disables it and drops the
     * requirement. Any other value leaves the combo unchanged.
     */
    private class ForLayoutChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupForLayout) {
				switch(btnGroupForLayout.getSelectedValue()){
					case ForLayoutRBBtnGroup.ALL: 
						cmbLayout.setEnabled(false);
						cmbLayout.setNotNull(false);
						break; 
					case ForLayoutRBBtnGroup.SPECIFIC : 
						cmbLayout.setEnabled(true);
						cmbLayout.setNotNull(true);
						break; 
				}
			}
		}			
	}
	
	/**
	 * Option values in display order, read back by actionOk and ForLayoutChangeListener.
	 */
	private class ForLayoutRBBtnGroup extends ABSRBBtnGroupModel {
		public static final int ALL = 1;
		public static final int SPECIFIC = 2;
				
		ForLayoutRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = ALL;
			optionText[0] = res.getString("All");

			optionValues[1] = SPECIFIC;
			optionText[1] = res.getString("Specific_Layout_Only");
		}
	}
	
	/**
	 * Removes outstanding finance charges through the billing manager. A failure is reported, but
	 * actionOk still goes on to start the run.
	 */
	public void actionDeleteFinanceCharge() {
		try {
			ProxyAppServer.getInstance().getBillingMgr().removeFinanceChargesForCustomer();
        }
		catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
	}
	
	/**
	 * Clears both search fields when disabling. In both cases it then loads the min and max debtor
	 * into them, so the fields always end on the debtor bounds.
	 */
	private void setCustomerSelectionEnabled(boolean enabled){
		if(! enabled){
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);

		srfFromCustomer.setPersistentObject(minDebtor);
        srfToCustomer.setPersistentObject(maxDebtor);
	}
}
