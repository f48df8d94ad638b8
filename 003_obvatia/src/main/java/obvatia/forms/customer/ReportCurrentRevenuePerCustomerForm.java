/*
 * Builds a Swing selection dialog for a current-revenue report per customer, checks the chosen
 * ranges, and hands them to a background thread that fills a report template and prints or
 * previews it. initializeMainPanel loads the resource bundle, creates every filter field with its
 * All checkbox, lays the fields out on a grid row by row, and ends by calling fillDefaults, which
 * puts every filter into its All state. actionOk reads each filter, keeps wide default bounds
 * where All is checked, stops at the first invalid range with an error dialog, and resolves a
 * language code. It then copies every value into a MyThread, whose run method sets them as named
 * string parameters on a ReportEngineNew and passes it to PrintingEngineManager. The two inner
 * button-group models supply the option texts and values behind the layout and page-break radio
 * buttons.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This report generator is used (from Current Revenue) per customer.
 */

public class ReportCurrentRevenuePerCustomerForm extends ABSReportFormSelectionDialog {

  // Resource Bundle
  ABSResourceBundle res;
  
  // Selection
  JABSFaddingLabel             lblMiscellaneousSelection;
  /**
   * Each customer-role filter below follows one pattern: a From and a To search field plus an All
   * checkbox that disables both fields and clears them when checked. The business-unit filter has
   * only a From combo, and sales areas use combo boxes instead of search fields.
   */
  private JLabel lblFromBusinessUnit;
  private BusinessUnitComboBox cmbFromBusinessUnit;
  private JABSCheckBox cbAllBusinessUnits;
  private JLabel lblFromSalesArea;
  private JLabel lblToSalesArea;
  private SalesAreaComboBox cmbFromSalesArea;
  private SalesAreaComboBox cmbToSalesArea;
  private JABSCheckBox cbAllSalesArea;
  private JLabel lblFromMasterAccount;
  private JLabel lblToMasterAccount;
  private JABSCustomerSearchField srfFromMasterAccount;
  private JABSCustomerSearchField srfToMasterAccount;
  private JABSCheckBox cbAllMasterAccounts;
  private JLabel lblFromPayByCustomer;
  private JLabel lblToPayByCustomer;
  private JABSCustomerSearchField srfFromPayByCustomer;
  private JABSCustomerSearchField srfToPayByCustomer;
  private JABSCheckBox cbAllPayByCustomers;
  private JLabel lblFromBillToCustomer;
  private JLabel lblToBillToCustomer;
  private JABSCustomerSearchField srfFromBillToCustomer;
  private JABSCustomerSearchField srfToBillToCustomer;
  private JABSCheckBox cbAllBillToCustomers;
  private JLabel lblFromCommonCustomer;
  private JLabel lblToCommonCustomer;
  private JABSCustomerSearchField srfFromCommonCustomer;
  private JABSCustomerSearchField srfToCommonCustomer;
  private JABSCheckBox cbAllCommonCustomers;
  private JLabel lblFromDelToCustomer;
  private JLabel lblToDelToCustomer;
  private JABSCustomerSearchField srfFromDelToCustomer;
  private JABSCustomerSearchField srfToDelToCustomer;
  private JABSCheckBox cbAllDelToCustomers;
  
  // Report
  private JLabel           lblReport;
  /**
   * Radio group built from ShowLevelRBBtnGroup; its selected value is sent to the report as the
   * show-level parameter.
   */
  private ABSRBBtnGroup    btnGroupShowLevel;
  private JLabel           lblShow;
  private JABSCheckBox     cbShowMasterAccount;
  private JABSCheckBox     cbShowPayByCustomer;
  private JABSCheckBox     cbShowBillToCustomer;
  private JABSCheckBox     cbShowCommonCustomer;
  private JABSCheckBox     cbShowDelToCustomer;
  private JLabel           lblPageBreakPer;
  /**
   * Radio group built from PageBreakRBBtnGroup; it has five options carrying values 4 down to 0,
   * and the selected one becomes the page-break parameter.
   */
  private ABSRBBtnGroup    btnGroupPageBreak;
  /**
   * Copied into the print-selections report parameter when OK is accepted.
   */
  private JABSCheckBox     cbSelections;
  /**
   * Not sent as a report parameter; MyThread.run uses it to choose between printPreview and print.
   */
  private JABSCheckBox     cbPreview;
  

  public ReportCurrentRevenuePerCustomerForm(Frame f) throws Exception {
    super(f);
    // res is read here after super(f) returns, so it must already hold a bundle by then; within
    // this class only initializeMainPanel assigns it.
    setTitle(res.getString("titleReport_CurrentRevenue"));
  }
  
  // initalize components
  public void initializeMainPanel() throws Exception {
    
    // The bundle must be loaded before anything else in this method, because every label and both
    // button-group models read their text from res; building ShowLevelRBBtnGroup or
    // PageBreakRBBtnGroup before this line would fail on a null res.
    res = ABSResourceBundle.getBundle("ReportCurrentRevenuePerCustomer_Res");
    
    // Selection
    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
    cmbFromBusinessUnit = new BusinessUnitComboBox();
    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromBusinessUnit.setNotNull(true);
    // Fills the combo with the business units available to the current system user.
    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cbAllBusinessUnits  = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("lblAll"));
    cbAllBusinessUnits.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Checking All disables the combo and clears it, so actionOk keeps the blank business-unit
        // code; unchecking re-enables it and preselects the current business unit from ABSSettings
        // rather than leaving it empty.
        cmbFromBusinessUnit.setEnabled(!cbAllBusinessUnits.isSelected());
        if (cbAllBusinessUnits.isSelected())
          cmbFromBusinessUnit.setSelectedItem(null);
        else
          cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
      }
    });
    lblFromSalesArea = new JLabel();
    lblFromSalesArea.setText(res.getString("lblFromSalesArea_Text"));
    cmbFromSalesArea = SalesAreaComboBox.createComboBox();
    cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromSalesArea.setNotNull(true);
    lblToSalesArea = new JLabel();
    lblToSalesArea.setText(res.getString("lblTo_Text"));
    cmbToSalesArea = SalesAreaComboBox.createComboBox();
    cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToSalesArea.setNotNull(true);
    cbAllSalesArea  = new JABSCheckBox();
    cbAllSalesArea.setText(res.getString("lblAll"));
    linkFromToField(cmbFromSalesArea, cmbToSalesArea);
    cbAllSalesArea.addActionListener(new ActionListener(){
    	public void actionPerformed(ActionEvent e){
    		// Unlike the business-unit box, unchecking All here preselects nothing: both combos
    		// stay empty, and actionOk refuses to start the report until both hold a sales area.
    		if (cbAllSalesArea.isSelected()){
    			cmbFromSalesArea.setSelectedItem(null);
    			cmbFromSalesArea.setEnabled(false);
    			cmbToSalesArea.setSelectedItem(null);
    			cmbToSalesArea.setEnabled(false);
    		}
    		else {
    			cmbFromSalesArea.setEnabled(true);
    			cmbToSalesArea.setEnabled(true);
    		}	
    	}
    });
    
    lblFromMasterAccount = new JLabel();
    lblFromMasterAccount.setText(res.getString("lblFromMasterAccount_Text"));
    srfFromMasterAccount = new JABSCustomerSearchField();
    srfFromMasterAccount.setNotNull(true);
    srfFromMasterAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToMasterAccount = new JLabel();
    lblToMasterAccount.setText(res.getString("lblTo_Text"));
    srfToMasterAccount = new JABSCustomerSearchField();
    srfToMasterAccount.setNotNull(true);
    srfToMasterAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cbAllMasterAccounts  = new JABSCheckBox();
    cbAllMasterAccounts.setText(res.getString("lblAll"));
    cbAllMasterAccounts.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The enabled state always mirrors the checkbox, but clearing happens only on check, so
        // unchecking leaves both fields empty for the user to fill; the pay-by, bill-to, common
        // and delivery-to listeners below repeat this exactly.
        srfFromMasterAccount.setEnabled(!cbAllMasterAccounts.isSelected());
        srfToMasterAccount.setEnabled(!cbAllMasterAccounts.isSelected());
        if (cbAllMasterAccounts.isSelected()){
          srfFromMasterAccount.clearField();
          srfToMasterAccount.clearField();
        }
      }
    });
    linkFromToField(srfFromMasterAccount, srfToMasterAccount);
    
    lblFromPayByCustomer = new JLabel();
    lblFromPayByCustomer.setText(res.getString("lblFromPayByCustomer_Text"));
    srfFromPayByCustomer = new JABSCustomerSearchField();
    srfFromPayByCustomer.setNotNull(true);
    srfFromPayByCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToPayByCustomer = new JLabel();
    lblToPayByCustomer.setText(res.getString("lblTo_Text"));
    srfToPayByCustomer = new JABSCustomerSearchField();
    srfToPayByCustomer.setNotNull(true);
    srfToPayByCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cbAllPayByCustomers  = new JABSCheckBox();
    cbAllPayByCustomers.setText(res.getString("lblAll"));
    cbAllPayByCustomers.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        srfFromPayByCustomer.setEnabled(!cbAllPayByCustomers.isSelected());
        srfToPayByCustomer.setEnabled(!cbAllPayByCustomers.isSelected());
        if (cbAllPayByCustomers.isSelected()){
          srfFromPayByCustomer.clearField();
          srfToPayByCustomer.clearField();
        }
      }
    });
    linkFromToField(srfFromPayByCustomer, srfToPayByCustomer);    
    
    lblFromBillToCustomer = new JLabel();
    lblFromBillToCustomer.setText(res.getString("lblFromBillToCustomer_Text"));
    srfFromBillToCustomer = new JABSCustomerSearchField();
    srfFromBillToCustomer.setNotNull(true);
    srfFromBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToBillToCustomer = new JLabel();
    lblToBillToCustomer.setText(res.getString("lblTo_Text"));
    srfToBillToCustomer = new JABSCustomerSearchField();
    srfToBillToCustomer.setNotNull(true);
    srfToBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cbAllBillToCustomers  = new JABSCheckBox();
    cbAllBillToCustomers.setText(res.getString("lblAll"));
    cbAllBillToCustomers.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        srfFromBillToCustomer.setEnabled(!cbAllBillToCustomers.isSelected());
        srfToBillToCustomer.setEnabled(!cbAllBillToCustomers.isSelected());
        if (cbAllBillToCustomers.isSelected()){
          srfFromBillToCustomer.clearField();
          srfToBillToCustomer.clearField();
        }
      }
    });
    linkFromToField(srfFromBillToCustomer, srfToBillToCustomer);    

    lblFromCommonCustomer = new JLabel();
    lblFromCommonCustomer.setText(res.getString("lblFromCommonCustomer_Text"));
    srfFromCommonCustomer = new JABSCustomerSearchField();
    srfFromCommonCustomer.setNotNull(true);
    srfFromCommonCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToCommonCustomer = new JLabel();
    lblToCommonCustomer.setText(res.getString("lblTo_Text"));
    srfToCommonCustomer = new JABSCustomerSearchField();
    srfToCommonCustomer.setNotNull(true);
    srfToCommonCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cbAllCommonCustomers  = new JABSCheckBox();
    cbAllCommonCustomers.setText(res.getString("lblAll"));
    cbAllCommonCustomers.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        srfFromCommonCustomer.setEnabled(!cbAllCommonCustomers.isSelected());
        srfToCommonCustomer.setEnabled(!cbAllCommonCustomers.isSelected());
        if (cbAllCommonCustomers.isSelected()){
          srfFromCommonCustomer.clearField();
          srfToCommonCustomer.clearField();
        }
      }
    });
    linkFromToField(srfFromCommonCustomer, srfToCommonCustomer);    
    
    lblFromDelToCustomer = new JLabel();
    lblFromDelToCustomer.setText(res.getString("lblFromDelToCustomer_Text"));
    srfFromDelToCustomer = new JABSCustomerSearchField();
    srfFromDelToCustomer.setNotNull(true);
    srfFromDelToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToDelToCustomer = new JLabel();
    lblToDelToCustomer.setText(res.getString("lblTo_Text"));
    srfToDelToCustomer = new JABSCustomerSearchField();
    srfToDelToCustomer.setNotNull(true);
    srfToDelToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cbAllDelToCustomers  = new JABSCheckBox();
    cbAllDelToCustomers.setText(res.getString("lblAll"));
    cbAllDelToCustomers.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        srfFromDelToCustomer.setEnabled(!cbAllDelToCustomers.isSelected());
        srfToDelToCustomer.setEnabled(!cbAllDelToCustomers.isSelected());
        if (cbAllDelToCustomers.isSelected()){
          srfFromDelToCustomer.clearField();
          srfToDelToCustomer.clearField();
        }
      }
    });
    linkFromToField(srfFromDelToCustomer, srfToDelToCustomer);    
    
    // Section heading placed on its own grid row after the last customer filter.
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));
    
    // Report
    lblReport = new JLabel();
    lblReport.setText(res.getString("lblLayout"));
    // Each model is turned into a button group here; the layout below then fetches the buttons by
    // index.
    btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
    lblPageBreakPer = new JLabel();
    lblPageBreakPer.setText(res.getString("lblPageBreakPer"));
    btnGroupPageBreak = new PageBreakRBBtnGroup().createABSRBBtnGroup();
    lblShow = new JLabel();
    lblShow.setText(res.getString("lblShow"));
    cbShowMasterAccount = new JABSCheckBox();
    cbShowMasterAccount.setText(res.getString("cbMasterAccount_Text"));
    cbShowPayByCustomer = new JABSCheckBox();
    cbShowPayByCustomer.setText(res.getString("cbPayByCustomer_Text"));
    cbShowBillToCustomer = new JABSCheckBox();
    cbShowBillToCustomer.setText(res.getString("cbBillToCustomer_Text"));
    cbShowCommonCustomer = new JABSCheckBox();
    cbShowCommonCustomer.setText(res.getString("cbCommonCustomer_Text"));
    cbShowDelToCustomer = new JABSCheckBox();
    cbShowDelToCustomer.setText(res.getString("cbDelToCustomer_Text"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
      
          
    // Row counter for the grid: a call written with line++ places its component on the current row
    // and then moves on, so each filter row ends with its All checkbox. Traced through, the
    // business unit lands on row 1, sales area on row 2, the five customer roles on rows 3 to 7
    // and the heading on row 8.
    int line = 1;
    mainPanel = new ABSGridBagPanel();
    
    // Selection 
    mainPanel.addComponent(lblFromBusinessUnit, line, 1);
    mainPanel.addComponent(cmbFromBusinessUnit, line, 2, 3, 1);
    mainPanel.addComponent(cbAllBusinessUnits,line++, 6, 1, 1);
    mainPanel.addComponent(lblFromSalesArea, line, 1);
    mainPanel.addComponent(cmbFromSalesArea, line, 2, 3, 1);
    mainPanel.addComponent(lblToSalesArea, line, 5, 1, 1);
    mainPanel.addComponent(cmbToSalesArea, line, 6, 3, 1);
    mainPanel.addComponent(cbAllSalesArea,line++, 9, 1, 1);
    mainPanel.addComponent(lblFromMasterAccount, line, 1);
    mainPanel.addComponent(srfFromMasterAccount, line, 2, 3, 1);
    mainPanel.addComponent(lblToMasterAccount, line, 5, 1, 1);
    mainPanel.addComponent(srfToMasterAccount, line, 6, 3, 1);
    mainPanel.addComponent(cbAllMasterAccounts,line++, 9, 1, 1);
    mainPanel.addComponent(lblFromPayByCustomer, line, 1);
    mainPanel.addComponent(srfFromPayByCustomer, line, 2, 3, 1);
    mainPanel.addComponent(lblToPayByCustomer, line, 5, 1, 1);
    mainPanel.addComponent(srfToPayByCustomer, line, 6, 3, 1);
    mainPanel.addComponent(cbAllPayByCustomers,line++, 9, 1, 1);
    mainPanel.addComponent(lblFromBillToCustomer, line, 1);
    mainPanel.addComponent(srfFromBillToCustomer, line, 2, 3, 1);
    mainPanel.addComponent(lblToBillToCustomer, line, 5, 1, 1);
    mainPanel.addComponent(srfToBillToCustomer, line, 6, 3, 1);
    mainPanel.addComponent(cbAllBillToCustomers,line++, 9, 1, 1);
    mainPanel.addComponent(lblFromCommonCustomer, line, 1);
    mainPanel.addComponent(srfFromCommonCustomer, line, 2, 3, 1);
    mainPanel.addComponent(lblToCommonCustomer, line, 5, 1, 1);
    mainPanel.addComponent(srfToCommonCustomer, line, 6, 3, 1);
    mainPanel.addComponent(cbAllCommonCustomers,line++, 9, 1, 1);
    mainPanel.addComponent(lblFromDelToCustomer, line, 1);
    mainPanel.addComponent(srfFromDelToCustomer, line, 2, 3, 1);
    mainPanel.addComponent(lblToDelToCustomer, line, 5, 1, 1);
    mainPanel.addComponent(srfToDelToCustomer, line, 6, 3, 1);
    mainPanel.addComponent(cbAllDelToCustomers,line++, 9, 1, 1);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
    
    // Report
    mainPanel.addComponent(lblReport,line,1);
    mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), line, 2, 3, 1);
    mainPanel.addAnchoredComponent(lblPageBreakPer, line, 4, 13);
    mainPanel.addComponent(btnGroupPageBreak.getRBButton(4), line++, 6, 3, 1);
    mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), line, 2, 3, 1);
    mainPanel.addComponent(btnGroupPageBreak.getRBButton(3), line++, 6, 3, 1);
    mainPanel.addComponent(lblShow,line,1);
    mainPanel.addComponent(cbShowMasterAccount,line,2,1,1);
    mainPanel.addComponent(btnGroupPageBreak.getRBButton(2), line++, 6, 3, 1);
    mainPanel.addComponent(cbShowPayByCustomer,line,2,1,1);
    mainPanel.addComponent(btnGroupPageBreak.getRBButton(1), line++, 6, 3, 1);
    mainPanel.addComponent(cbShowBillToCustomer,line,2,1,1);
    mainPanel.addComponent(btnGroupPageBreak.getRBButton(0), line++, 6, 3, 1);
    mainPanel.addComponent(cbShowCommonCustomer,line,2,1,1);
    mainPanel.addComponent(cbSelections,line++,6,1,1);
    mainPanel.addComponent(cbShowDelToCustomer,line,2,1,1);
    mainPanel.addComponent(cbPreview,line++,6,1,1);
    
    // Defaults are applied last because fillDefaults touches nearly every component created above.
    fillDefaults();
  }
  
  /**
   * Set defaults.
   */
  private void fillDefaults(){
    // Every filter starts on All; the enabled and cleared states are set by hand next to each
    // checkbox so the fields and checkboxes agree when the dialog first appears.
    cbAllBusinessUnits.setSelected(true);
    cmbFromBusinessUnit.setEnabled(false);
    cbAllSalesArea.setSelected(true);
    cmbFromSalesArea.setEnabled(false);
    cmbToSalesArea.setEnabled(false);
    cmbFromSalesArea.setSelectedItem(null);
    cmbToSalesArea.setSelectedItem(null);
    cbAllMasterAccounts.setSelected(true);
    srfFromMasterAccount.setEnabled(false);
    srfToMasterAccount.setEnabled(false);
    srfFromMasterAccount.clearField();
    srfToMasterAccount.clearField();
    cbAllPayByCustomers.setSelected(true);
    srfFromPayByCustomer.setEnabled(false);
    srfToPayByCustomer.setEnabled(false);
    srfFromPayByCustomer.clearField();
    srfToPayByCustomer.clearField();
    cbAllBillToCustomers.setSelected(true);
    srfFromBillToCustomer.setEnabled(false);
    srfToBillToCustomer.setEnabled(false);
    srfFromBillToCustomer.clearField();
    srfToBillToCustomer.clearField();
    cbAllCommonCustomers.setSelected(true);
    srfFromCommonCustomer.setEnabled(false);
    srfToCommonCustomer.setEnabled(false);
    srfFromCommonCustomer.clearField();
    srfToCommonCustomer.clearField();
    cbAllDelToCustomers.setSelected(true);
    srfFromDelToCustomer.setEnabled(false);
    srfToDelToCustomer.setEnabled(false);
    srfFromDelToCustomer.clearField();
    srfToDelToCustomer.clearField();
    // Passes option value 0 to both groups; in ShowLevelRBBtnGroup that value belongs to
    // rbProduct_Text, in PageBreakRBBtnGroup to the last entry, cbDelToCustomer_Text.
    btnGroupShowLevel.setSelectedValue(0);
    btnGroupPageBreak.setSelectedValue(0);
    // By default all five customer roles are shown, selections are printed and preview is on.
    cbShowMasterAccount.setSelected(true);
    cbShowPayByCustomer.setSelected(true);
    cbShowBillToCustomer.setSelected(true);
    cbShowCommonCustomer.setSelected(true);
    cbShowDelToCustomer.setSelected(true);
    cbSelections.setSelected(true);
    cbPreview.setSelected(true);
  }
  
  /**
   * When ok button is pressed
   */
  public boolean actionOk() {
    
    // These starting values are the bounds sent to the report while a filter stays on All; each is
    // overwritten only when its All box is unchecked and the entered values pass the checks below.
    String BUcode           = " ";
    String minSalesArea     = " ";
    String maxSalesArea     = "ZZZZZZ";
    long   minRoute         = 0;
    long   maxRoute         = 999999;
    long   minMasterAccountNr = 0;
    // Default upper bound for every customer-number range, so with All checked the report receives
    // 0 and 1000000000000 as the limits for that role.
    long   maxMasterAccountNr = 1000000000000L;
    long   minPayByCustomerNr = 0;
    long   maxPayByCustomerNr = 1000000000000L;
    long   minBillToCustomerNr= 0;
    long   maxBillToCustomerNr= 1000000000000L;
    long   minCommonCustomerNr= 0;
    long   maxCommonCustomerNr= 1000000000000L;
    long   minDelToCustomerNr = 0;
    long   maxDelToCustomerNr = 1000000000000L;
    
    // Business unit
    if (! cbAllBusinessUnits.isSelected())
      if (cmbFromBusinessUnit.getSelectedItem() == null) {
        // All unchecked but no unit chosen: the error is shown and false is returned, so no report
        // starts; BUcode takes the unit's code only when one is selected.
        JOptionPane.showMessageDialog(this,
          res.getString("msgBusinessUnit_should"),
          res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);          
        return false;
      }
      else
        BUcode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
        
    // Sales area   
    if (! cbAllSalesArea.isSelected()) {
      // Sales-area checks run in order: minimum present, maximum present, then minimum not above
      // maximum; the first failure shows its own message and returns false.
      if (cmbFromSalesArea.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinimum_sales_area"),
          res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);          
        return false;
      }
      else {
        minSalesArea = ((SalesArea)cmbFromSalesArea.getSelectedItem()).getCode();
        if (cmbToSalesArea.getSelectedItem() == null) {
          JOptionPane.showMessageDialog(this,
            res.getString("msgMaximum_sales_area"),
            res.getString("Error"),
            JOptionPane.ERROR_MESSAGE);          
          return false;
        }
        else {
          maxSalesArea = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();
          // The order test is String.compareTo on the codes, so it is lexicographic: a minimum of
          // "B10" with a maximum of "B9" passes because '1' sorts before '9', while "NORTH" to
          // "EAST" is rejected.
          if (minSalesArea.compareTo(maxSalesArea) > 0) {
            JOptionPane.showMessageDialog(this,
              res.getString("msgMaximum_sales_area1"),
              res.getString("Error"),
              JOptionPane.ERROR_MESSAGE);          
            return false;
          }
        }
      }
    }

    if (! cbAllMasterAccounts.isSelected()){
      // Same three-step check for master accounts, but on customer numbers held as longs: From 500
      // with To 200 gives 500 > 200 and is rejected, while equal numbers pass and select a single
      // account.
      if (srfFromMasterAccount.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinimum_MasterAccount"),
          res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);          
        return false;
      }
      else {
        minMasterAccountNr = srfFromMasterAccount.getSelectedCustomer().getNumber();
        if (srfToMasterAccount.getSelectedCustomer() == null) {
          JOptionPane.showMessageDialog(this,
            res.getString("msgMaximum_MasterAccount"),
            res.getString("Error"),
            JOptionPane.ERROR_MESSAGE);          
          return false;
        }
        else {
          maxMasterAccountNr = srfToMasterAccount.getSelectedCustomer().getNumber();
          if (minMasterAccountNr > maxMasterAccountNr) {
             JOptionPane.showMessageDialog(this,
              res.getString("msgMaximum_MasterAccount1"),
              res.getString("Error"),
              JOptionPane.ERROR_MESSAGE);          
            return false;
          }
        }
      }      
    }
    
    // The pay-by, bill-to, common and delivery-to ranges repeat the master-account checks with
    // their own message keys; each block is skipped entirely while its All box is checked.
    if (! cbAllPayByCustomers.isSelected()){
      if (srfFromPayByCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinimum_PayBycustomer"),
          res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);          
        return false;
      }
      else {
        minPayByCustomerNr = srfFromPayByCustomer.getSelectedCustomer().getNumber();
        if (srfToPayByCustomer.getSelectedCustomer() == null) {
          JOptionPane.showMessageDialog(this,
            res.getString("msgMaximum_PayBycustomer"),
            res.getString("Error"),
            JOptionPane.ERROR_MESSAGE);          
          return false;
        }
        else {
          maxPayByCustomerNr = srfToPayByCustomer.getSelectedCustomer().getNumber();
          if (minPayByCustomerNr > maxPayByCustomerNr) {
             JOptionPane.showMessageDialog(this,
              res.getString("msgMaximum_PayBycustomer1"),
              res.getString("Error"),
              JOptionPane.ERROR_MESSAGE);          
            return false;
          }
        }
      }      
    }

    if (! cbAllBillToCustomers.isSelected()){
      if (srfFromBillToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinimum_BillTocustomer"),
          res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);          
        return false;
      }
      else {
        minBillToCustomerNr = srfFromBillToCustomer.getSelectedCustomer().getNumber();
        if (srfToBillToCustomer.getSelectedCustomer() == null) {
          JOptionPane.showMessageDialog(this,
            res.getString("msgMaximum_BillTocustomer"),
            res.getString("Error"),
            JOptionPane.ERROR_MESSAGE);          
          return false;
        }
        else {
          maxBillToCustomerNr = srfToBillToCustomer.getSelectedCustomer().getNumber();
          if (minBillToCustomerNr > maxBillToCustomerNr) {
             JOptionPane.showMessageDialog(this,
              res.getString("msgMaximum_BillTocustomer1"),
              res.getString("Error"),
              JOptionPane.ERROR_MESSAGE);          
            return false;
          }
        }
      }      
    }

    if (! cbAllCommonCustomers.isSelected()){
      if (srfFromCommonCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinimum_Commoncustomer"),
          res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);          
        return false;
      }
      else {
        minCommonCustomerNr = srfFromCommonCustomer.getSelectedCustomer().getNumber();
        if (srfToCommonCustomer.getSelectedCustomer() == null) {
          JOptionPane.showMessageDialog(this,
            res.getString("msgMaximum_Commoncustomer"),
            res.getString("Error"),
            JOptionPane.ERROR_MESSAGE);          
          return false;
        }
        else {
          maxCommonCustomerNr = srfToCommonCustomer.getSelectedCustomer().getNumber();
          if (minCommonCustomerNr > maxCommonCustomerNr) {
             JOptionPane.showMessageDialog(this,
              res.getString("msgMaximum_Commoncustomer1"),
              res.getString("Error"),
              JOptionPane.ERROR_MESSAGE);          
            return false;
          }
        }
      }      
    }    

    if (! cbAllDelToCustomers.isSelected()){
      if (srfFromDelToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinimum_DelTocustomer"),
          res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);          
        return false;
      }
      else {
        minDelToCustomerNr = srfFromDelToCustomer.getSelectedCustomer().getNumber();
        if (srfToDelToCustomer.getSelectedCustomer() == null) {
          JOptionPane.showMessageDialog(this,
            res.getString("msgMaximum_DelTocustomer"),
            res.getString("Error"),
            JOptionPane.ERROR_MESSAGE);          
          return false;
        }
        else {
          maxDelToCustomerNr = srfToDelToCustomer.getSelectedCustomer().getNumber();
          if (minDelToCustomerNr > maxDelToCustomerNr) {
             JOptionPane.showMessageDialog(this,
              res.getString("msgMaximum_DelTocustomer1"),
              res.getString("Error"),
              JOptionPane.ERROR_MESSAGE);          
            return false;
          }
        }
      }      
    }    

    // Picks the language for report text: the user's current language when it is flagged to
    // translate descriptions, otherwise the language of the current business unit's plant.
    Language language = null;
    if (ABSSettings.getCurrentLanguage().isTranslateDescription())
      language = ABSSettings.getCurrentLanguage();
    else
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();    

    // Refresh language data from the database
    try {
       // Reloads the chosen language by its ID through the customer manager; if that call throws,
       // the exception is dropped and the object chosen above is used unchanged.
       language = (Language)
        ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    }
    catch (Exception e) {}      

    // Only the code travels to the report thread, not the Language object itself.
    String languageCode = language.getCode();
    
    // Both group values, like every other argument below, are read here on the calling thread, so
    // MyThread never touches the dialog's components.
    int showLevel = btnGroupShowLevel.getSelectedValue();
    int pageBreak = btnGroupPageBreak.getSelectedValue();
    
    try{
      // Starting the thread returns at once, so true means the report was launched, not finished;
      // failures inside the thread go to ExceptionHandler there, and only an exception while
      // creating or starting it makes actionOk return false.
      new MyThread(BUcode, minSalesArea, maxSalesArea,
        minMasterAccountNr, maxMasterAccountNr,
        minPayByCustomerNr, maxPayByCustomerNr,
        minBillToCustomerNr, maxBillToCustomerNr,
        minCommonCustomerNr, maxCommonCustomerNr,
        minDelToCustomerNr, maxDelToCustomerNr,
        showLevel, pageBreak,
        cbShowMasterAccount.isSelected(), cbShowPayByCustomer.isSelected(), cbShowBillToCustomer.isSelected(),
        cbShowCommonCustomer.isSelected(), cbShowDelToCustomer.isSelected(),
        languageCode,
        cbSelections.isSelected(), cbPreview.isSelected()).start();
      return true;
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
  }
  
  /**
   * Inner class to handle the actual report generation
   */
  private class MyThread extends Thread {
    
    // Filter values
    String BUcode;
    /**
     * Snapshot of the filter and layout values taken in actionOk; run reads only these copies, so
     * changes made in the dialog after OK do not affect a report already started.
     */
    String minSalesArea;
    String maxSalesArea;
    long   minMasterAccountNr;
    long   maxMasterAccountNr;
    long   minPayByCustomerNr;
    long   maxPayByCustomerNr;
    long   minBillToCustomerNr;
    long   maxBillToCustomerNr;
    long   minCommonCustomerNr;
    long   maxCommonCustomerNr;
    long   minDelToCustomerNr;
    long   maxDelToCustomerNr;
    int    showLevel;
    int    pageBreak;
    boolean showMasterAccount;
    boolean showPayByCustomer;
    boolean showBillToCustomer;
    boolean showCommonCustomer;
    boolean showDelToCustomer;
    String   languageCode;
    boolean  selections;
    boolean  preview;
    
    /**
     * setDaemon must be called before start, which is why it happens in the constructor; as a
     * daemon the thread does not keep the JVM alive, so an unfinished report does not stop the
     * application from exiting.
     */
    MyThread(String BUcode, String minSalesArea, String maxSalesArea,
      long minMasterAccountNr, long maxMasterAccountNr,
      long minPayByCustomerNr, long maxPayByCustomerNr, 
      long minBillToCustomerNr, long maxBillToCustomerNr, 
      long minCommonCustomerNr, long maxCommonCustomerNr, 
      long minDelToCustomerNr, long maxDelToCustomerNr,
      int showLevel, int pageBreak,
      boolean showMasterAccount, boolean showPayByCustomer, boolean showBillToCustomer, 
      boolean showCommonCustomer, boolean showDelToCustomer, 
      String languageCode, boolean selections, boolean preview) throws RemoteException {

      // Set thread as daemon
      setDaemon(true);
      
      // Assign parameter values to local instance variables
      this.BUcode      = BUcode;
      this.minSalesArea      = minSalesArea;
      this.maxSalesArea      = maxSalesArea;
      this.minMasterAccountNr= minMasterAccountNr;
      this.maxMasterAccountNr= maxMasterAccountNr;
      this.minPayByCustomerNr= minPayByCustomerNr;
      this.maxPayByCustomerNr= maxPayByCustomerNr;
      this.minBillToCustomerNr= minBillToCustomerNr;
      this.maxBillToCustomerNr= maxBillToCustomerNr;
      this.minCommonCustomerNr= minCommonCustomerNr;
      this.maxCommonCustomerNr= maxCommonCustomerNr;
      this.minDelToCustomerNr= minDelToCustomerNr;
      this.maxDelToCustomerNr= maxDelToCustomerNr;
      this.showLevel   = showLevel;
      this.pageBreak   = pageBreak;
      this.showMasterAccount = showMasterAccount;
      this.showPayByCustomer = showPayByCustomer;
      this.showBillToCustomer = showBillToCustomer;
      this.showCommonCustomer = showCommonCustomer;
      this.showDelToCustomer = showDelToCustomer;
      this.languageCode= languageCode;
      this.selections  = selections;
      this.preview     = preview;
    }
    
    /**
     * Fills the template CurrentRevenuePerCustomer.rpt with one parameter per snapshot value, each
     * turned into text by String.valueOf: longs and ints as decimal digits, booleans as true or
     * false. For example showLevel 1 becomes "1", while preview is not sent at all and only
     * chooses printPreview or print at the end.
     */
    public void run(){
      try{
        ReportEngineNew ren;
        ren = new ReportEngineNew("CurrentRevenuePerCustomer.rpt");
        // With All checked this is the single-space code set in actionOk.
        ren.setParameter("{?PARAM_BUSINESSUNIT}", String.valueOf(BUcode));
        ren.setParameter("{?PARAM_MIN_SALESAREA}", String.valueOf(minSalesArea));
        ren.setParameter("{?PARAM_MAX_SALESAREA}", String.valueOf(maxSalesArea));
        ren.setParameter("{?PARAM_MIN_MASTERACCOUNTNR}", String.valueOf(minMasterAccountNr));
        ren.setParameter("{?PARAM_MAX_MASTERACCOUNTNR}", String.valueOf(maxMasterAccountNr));
        ren.setParameter("{?PARAM_MIN_PAYBYCUSTOMERNR}", String.valueOf(minPayByCustomerNr));
        ren.setParameter("{?PARAM_MAX_PAYBYCUSTOMERNR}", String.valueOf(maxPayByCustomerNr));
        ren.setParameter("{?PARAM_MIN_BILLTOCUSTOMERNR}", String.valueOf(minBillToCustomerNr));
        ren.setParameter("{?PARAM_MAX_BILLTOCUSTOMERNR}", String.valueOf(maxBillToCustomerNr));
        ren.setParameter("{?PARAM_MIN_COMMONCUSTOMERNR}", String.valueOf(minCommonCustomerNr));
        ren.setParameter("{?PARAM_MAX_COMMONCUSTOMERNR}", String.valueOf(maxCommonCustomerNr));
        ren.setParameter("{?PARAM_MIN_DELTOCUSTOMERNR}", String.valueOf(minDelToCustomerNr));
        ren.setParameter("{?PARAM_MAX_DELTOCUSTOMERNR}", String.valueOf(maxDelToCustomerNr));
        ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
        ren.setParameter("{?PARAM_SHOWMASTERACCOUNT}", String.valueOf(showMasterAccount));
        ren.setParameter("{?PARAM_SHOWPAYBYCUSTOMER}", String.valueOf(showPayByCustomer));
        ren.setParameter("{?PARAM_SHOWBILLTOCUSTOMER}", String.valueOf(showBillToCustomer));
        ren.setParameter("{?PARAM_SHOWCOMMONCUSTOMER}", String.valueOf(showCommonCustomer));
        ren.setParameter("{?PARAM_SHOWDELTOCUSTOMER}", String.valueOf(showDelToCustomer));
        ren.setParameter("{?PARAM_PAGEBREAKPER}", String.valueOf(pageBreak));
        ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        // The login name is looked up at run time: the current system user ID is loaded as a
        // SysUserProfile through the application access manager, and that lookup runs on this
        // background thread rather than in the dialog.
        ren.setParameter("{?PARAM_LOGIN_NAME}", String.valueOf(
            ((SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().
            genericLoad(
                ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class)).getName()
          )
        );
        
        // Both branches go through the shared PrintingEngineManager instance; preview selects
        // printPreview, otherwise the report goes straight to print.
        if (preview)
          PrintingEngineManager.getInstance().printPreview(ren);
        else
          PrintingEngineManager.getInstance().print(ren);
      }
      catch (Exception e){
        // Any failure while building or printing, including the user lookup, is handled here on
        // this thread; the dialog has already returned true by then.
        ExceptionHandler.handle(e);
      }
    }
  }
  
  /**
   * Inner class to handle the level of information
   */
  private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {
    /**
     * optionValues and optionText are parallel arrays of the base model: entry 0 pairs value 0
     * with rbProduct_Text and entry 1 pairs value 1 with rbProductSize_Text. The texts come from
     * res, so the model can only be built after initializeMainPanel has loaded the bundle.
     */
    ShowLevelRBBtnGroup(){
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 0;
      optionText[0] = res.getString("rbProduct_Text");
      optionValues[1] = 1;
      optionText[1] = res.getString("rbProductSize_Text");
    }
  }

  /**
   * Inner class to handle the different page breaks
   */
  private class PageBreakRBBtnGroup extends ABSRBBtnGroupModel {
    /**
     * Values run opposite to array positions, value = 4 - index: index 0 holds value 4 with the
     * master-account text, index 2 holds 4 - 2 = 2 with the bill-to text, and index 4 holds value
     * 0 with the delivery-to text. The labels reuse the same text keys as the show checkboxes.
     */
    PageBreakRBBtnGroup(){
      optionValues = new int[5];
      optionText = new String[5];

      optionValues[0] = 4;
      optionText[0] = res.getString("cbMasterAccount_Text");
      optionValues[1] = 3;
      optionText[1] = res.getString("cbPayByCustomer_Text");
      optionValues[2] = 2;
      optionText[2] = res.getString("cbBillToCustomer_Text");
      optionValues[3] = 1;
      optionText[3] = res.getString("cbCommonCustomer_Text");
      optionValues[4] = 0;
      optionText[4] = res.getString("cbDelToCustomer_Text");
    }
  }
}
