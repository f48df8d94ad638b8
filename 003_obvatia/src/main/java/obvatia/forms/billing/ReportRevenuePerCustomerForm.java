/*
 * Shows a selection dialog for a revenue-per-customer report and, on OK, prints it or previews it
 * on a background thread. initializeMainPanel builds and lays out the controls, wires their
 * listeners and ends by calling fillDefaults, which loads the lowest and highest customer and sets
 * the period fields to today's month and week. The date-mode radio group and the "All" checkboxes
 * enable or disable their related fields through listeners. actionOk checks every selection,
 * turning an unticked "All" box into a code or number range, and hands the values to MyThread.
 * MyThread sets the report parameters, stores a ReportParam on the server and sends the report to
 * preview or print.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.customer.SalesAreaComboBox;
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
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRevenuePerCustomerForm extends ABSReportFormSelectionDialog{
    //*******************
    //resources
    //*******************

    ABSResourceBundle res;
    //*******************
    //                  section labels
    //*******************
    JABSFaddingLabel lblPeriodSelection;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    //*******************
    //				RadioButtongroups and parts
    //*******************
    // Selection for year/week or year/month


    private ABSRBBtnGroup btnGroupSelectDate;
    private JLabel lblToYearMonth;
    private JABSSpinField dfFromYearM;
    private JABSSpinField dfToYearM;
    private JABSSpinField dfFromMonth;
    private JABSSpinField dfToMonth;
    private JLabel lblToYearWeek;
    private JABSSpinField dfFromYearW;
    private JABSSpinField dfToYearW;
    private JABSSpinField dfFromWeek;
    private JABSSpinField dfToWeek;
    
    //combo boxes
    //Businessunit
    private JLabel lblBusinessUnit;
    private BusinessUnitComboBox cmbBusinessUnit;

    private JLabel lblFromMarketSegment;
    private JLabel lblToMarketSegment;
    private MarketSegmentComboBox cmbFromMarketSegment;
    private MarketSegmentComboBox cmbToMarketSegment;
    private JABSCheckBox cbAllMS;
    
    private JLabel lblFromSalesArea;
    private JLabel lblToSalesArea;
    private SalesAreaComboBox cmbFromSalesArea;
    private SalesAreaComboBox cmbToSalesArea;
    private JABSCheckBox cbAllSalesArea;
       
    private JLabel lblFromBillCustomer;
    private JLabel lblToBillCustomer;
    private JABSCustomerSearchField srfFromBillCustomer;
    private JABSCustomerSearchField srfToBillCustomer;     


    private JABSCheckBox cbAllBillCustomers;
    
    //Miscellaneous
    JABSCheckBox cbIncludeTax;
    JABSCheckBox cbPrintSelection;
    private JABSCheckBox cbPreview; 

    
    private JLabel lblSort;
    private JLabel lblShowLevel;
    private ABSRBBtnGroup btnGroupSorting;
    
    private ABSRBBtnGroup btnGroupShowLevel;

    //variables
    int defaultFromMonth;
    int defaultToMonth;
    int defaultFromYear;
    int defaultToYear;
    int defaultFromWeek;
    int defaultToWeek;
    int defaultYearOfWeek;
    /**
     * Lowest and highest customer from the customer manager, used to pre-fill the bill customer
     * range when its "All" box is unticked; they stay null if loading them fails.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * Used both to build the report engine in MyThread and to look up the saved print
     * configuration that sets the preview default.
     */
    private static final String reportName="RevenuePerCustomer.rpt";
    //*******************
    //						constructor
    
    //*******************
    public ReportRevenuePerCustomerForm(Frame f) throws Exception {
    	super(f);
		// res is first assigned in initializeMainPanel, so the title lookup depends on that method
		// having run before this line.
		setTitle(res.getString("titleReport_Revenue"));
    }
    //*******************
    //                          initializers
    //*******************
    public void initializeMainPanel() throws Exception
    {
      // Loaded first because every label below, and the message texts used later in actionOk, read
      // from this bundle.
      res=ABSResourceBundle.getBundle("ReportRevenuePerCustomer_Res");
      
      lblPeriodSelection=new JABSFaddingLabel();
      lblPeriodSelection.setText(res.getString("lblPeriodSelection_Text"));
      // Option 1 is year/month and option 2 is year/week; MyRBChangeListener switches the period
      // fields over when the selection changes.
      btnGroupSelectDate=(new SelectDateRBBtnGroup()).createABSRBBtnGroup();
      btnGroupSelectDate.addPropertyChangeListener(new MyRBChangeListener());
      dfFromYearM=new JABSSpinField();
      // Spin ranges: years 1980–2099, months 1–12, weeks 1–53; actionOk checks the same month and
      // week ranges again before running.
      dfFromYearM.setMinMaxValues(1980,2099);
      dfToYearM=new JABSSpinField();
      dfToYearM.setMinMaxValues(1980,2099);
      lblToYearMonth = new JLabel();
      lblToYearMonth.setText(res.getString("lblToYearMonth_Text"));
      dfFromMonth=new JABSSpinField();
      dfFromMonth.setMinMaxValues(1,12);
      dfToMonth=new JABSSpinField();
      dfToMonth.setMinMaxValues(1,12);
      dfFromYearW=new JABSSpinField();
      dfFromYearW.setMinMaxValues(1980,2099);
      dfToYearW=new JABSSpinField();
      dfToYearW.setMinMaxValues(1980,2099);
      lblToYearWeek = new JLabel();
      lblToYearWeek.setText(res.getString("lblToYearWeek_Text"));
      dfFromWeek=new JABSSpinField();
      dfFromWeek.setMinMaxValues(1,53);
      dfToWeek=new JABSSpinField();
      dfToWeek.setMinMaxValues(1,53);
      lblCustomerSelection = new JABSFaddingLabel();
      lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));


        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
        cmbBusinessUnit = new BusinessUnitComboBox();
        // The business unit list is filled for the plant of the current business unit.
        cmbBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);
        // The listener calls actionBusinessUnitSelected, which only returns early when nothing is
        // selected.
        cmbBusinessUnit.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e){
                actionBusinessUnitSelected();
            }
        });


      lblFromMarketSegment = new JLabel();
      lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
      cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
      cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblToMarketSegment = new JLabel();
      lblToMarketSegment.setText(res.getString("lblTo"));
      cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
      cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cbAllMS = new JABSCheckBox();
      cbAllMS.setText(res.getString("lblAll"));
      // Links the two combo boxes through the inherited helper.
      linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
      cbAllMS.addActionListener(
        new ActionListener() {
           public void actionPerformed(ActionEvent e) {
             // Ticking "All" clears both combos and disables them, so actionOk keeps its full " "
             // to "ZZZZZZ" range. Unticking only re-enables them and leaves them empty, so the
             // user must choose both ends.
             if (cbAllMS.isSelected()) {
                cmbFromMarketSegment.setSelectedItem(null);
                cmbFromMarketSegment.setEnabled(false);
                cmbToMarketSegment.setSelectedItem(null);
                cmbToMarketSegment.setEnabled(false);
             } else {
                cmbFromMarketSegment.setEnabled(true);
                cmbToMarketSegment.setEnabled(true);
             }
           }
        }
      );
      lblFromSalesArea = new JLabel();
      lblFromSalesArea.setText(res.getString("lblFromSalesArea_Text"));
      cmbFromSalesArea = SalesAreaComboBox.createComboBox();
      cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblToSalesArea = new JLabel();
      lblToSalesArea.setText(res.getString("lblTo"));
      cmbToSalesArea = SalesAreaComboBox.createComboBox();
      cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cbAllSalesArea = new JABSCheckBox();
      cbAllSalesArea.setText(res.getString("lblAll"));
      linkFromToField(cmbFromSalesArea, cmbToSalesArea);
      cbAllSalesArea.addActionListener(
        new ActionListener() {
           public void actionPerformed(ActionEvent e) {
             // Same pattern as the market segment boxes: ticked means the whole range is used,
             // unticked means both ends must be chosen.
             if (cbAllSalesArea.isSelected()) {
                cmbFromSalesArea.setSelectedItem(null);
                cmbFromSalesArea.setEnabled(false);
                cmbToSalesArea.setSelectedItem(null);
                cmbToSalesArea.setEnabled(false);
             } else {
                cmbFromSalesArea.setEnabled(true);
                cmbToSalesArea.setEnabled(true);
             }
           }
        }
      );
      lblFromBillCustomer = new JLabel();
      lblFromBillCustomer.setText(res.getString("lblFromBillCustomer"));
      srfFromBillCustomer = new JABSCustomerSearchField();
      srfFromBillCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // Both bill customer fields get the same search settings, so the from and to searches offer
      // the same set of customers.
      srfFromBillCustomer.setNotNull(true);
      srfFromBillCustomer.setSearchForDebtor(true);
      srfFromBillCustomer.setFilterForActive(false);
      srfFromBillCustomer.setFilterForExistInvoiceHeaderForBusinessUnitID(true);
      

      lblToBillCustomer = new JLabel();
      lblToBillCustomer.setText(res.getString("lblTo"));
      srfToBillCustomer = new JABSCustomerSearchField();
      srfToBillCustomer.setSearchForDebtor(true);
      srfToBillCustomer.setFilterForActive(false);
      srfToBillCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfToBillCustomer.setNotNull(true);
      srfToBillCustomer.setFilterForExistInvoiceHeaderForBusinessUnitID(true);
      linkFromToField(srfFromBillCustomer, srfToBillCustomer);
      cbAllBillCustomers = new JABSCheckBox();
      cbAllBillCustomers.setText(res.getString("lblAll"));
      // Unticking "All" re-enables the fields and pre-fills them with minCustomer and maxCustomer.
      // Ticking it clears and disables them.
      cbAllBillCustomers.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setBillCustomerSelectionEnabled(!cbAllBillCustomers.isSelected());
        }
      });
      lblSort = new JLabel();
      lblSort.setText(res.getString("lblSort_Text"));
      lblShowLevel = new JLabel();
      lblShowLevel.setText(res.getString("lblShowLevel_Text"));
      lblMiscellaneousSelection = new JABSFaddingLabel();
      lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
      cbIncludeTax = new JABSCheckBox();
      cbIncludeTax.setText(res.getString("cbIncludeTax_Text"));
      cbPrintSelection = new JABSCheckBox();
      cbPrintSelection.setText(res.getString("cbPrintSelection_Text"));
      // Sorting option 1 is by revenue amount and 2 by customer; the chosen value goes to the
      // report unchanged as PARAM_SORTORDER.
      btnGroupSorting=(new SortingRBBtnGroup()).createABSRBBtnGroup();
      // Show-level option 1 is bill-to customer and 2 is delivery customer; actionOk turns this
      // into a boolean that is true for option 1.
      btnGroupShowLevel=(new SelectLevelRBBtnGroup()).createABSRBBtnGroup();
      
            //cbPreview
      cbPreview = new JABSCheckBox();
      cbPreview.setText(res.getString("cbPreview_Text"));

      mainPanel=new ABSGridBagPanel();
      // Month and week controls sit side by side in the same two grid rows: the "from" fields in
      // the first row and the "to" fields under them.
      mainPanel.addFilledComponent(lblPeriodSelection,1,1,10,1,GridBagConstraints.HORIZONTAL);
      mainPanel.addComponent(btnGroupSelectDate.getRBButton(1),2,1,1,1);
      mainPanel.addComponent(dfFromYearM,2,2,1,1);
      mainPanel.addComponent(dfFromMonth,2,3,1,1);
      mainPanel.addComponent(btnGroupSelectDate.getRBButton(2),2,6,1,1);
      mainPanel.addComponent(dfFromYearW,2,7,1,1);
      mainPanel.addComponent(dfFromWeek,2,8,1,1);
      mainPanel.addComponent(lblToYearMonth,3,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,24,0,0));
      mainPanel.addComponent(dfToYearM,3,2,1,1);
      mainPanel.addComponent(dfToMonth,3,3,1,1);
      
      mainPanel.addComponent(lblToYearWeek,3,6,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,24,0,0));
      mainPanel.addComponent(dfToYearW,3,7,1,1);
      mainPanel.addComponent(dfToWeek,3,8,1,1);
      


      mainPanel.addFilledComponent(lblCustomerSelection,4,1,10,1,GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblBusinessUnit, 5, 1);
        mainPanel.addComponent(cmbBusinessUnit, 5, 2, 3, 1);

      mainPanel.addComponent(lblFromMarketSegment,6,1);
      mainPanel.addComponent(cmbFromMarketSegment,6,2,3,1);
      mainPanel.addComponent(lblToMarketSegment,6,5,1,1);
      mainPanel.addComponent(cmbToMarketSegment,6,6,3,1);
      mainPanel.addComponent(cbAllMS,6,10,1,1);

      mainPanel.addComponent(lblFromSalesArea,7,1);
      mainPanel.addComponent(cmbFromSalesArea,7,2,3,1);
      mainPanel.addComponent(lblToSalesArea,7,5,1,1);
      mainPanel.addComponent(cmbToSalesArea,7,6,3,1);
      mainPanel.addComponent(cbAllSalesArea,7,10,1,1);
      
      mainPanel.addComponent(lblFromBillCustomer,8,1);
      mainPanel.addComponent(srfFromBillCustomer,8,2,3,1);
      mainPanel.addComponent(lblToBillCustomer,8,5);
      mainPanel.addComponent(srfToBillCustomer,8,6,3,1);
      mainPanel.addComponent(cbAllBillCustomers,8,10,1,1);

      mainPanel.addFilledComponent(lblMiscellaneousSelection,9,1,10,1,GridBagConstraints.HORIZONTAL);
      mainPanel.addComponent(lblSort,10,1,1,1);
      mainPanel.addComponent(btnGroupSorting.getRBButton(1),10,2,2,1);
      mainPanel.addComponent(btnGroupSorting.getRBButton(2),11,2,2,1);
      mainPanel.addComponent(lblShowLevel,12,1,1,1);

mainPanel.addComponent(btnGroupShowLevel.getRBButton(1),12,2,2,1);
mainPanel.addComponent(btnGroupShowLevel.getRBButton(2),13,2,2,1);

      mainPanel.addComponent(cbIncludeTax,10,5,2,1);
      mainPanel.addComponent(cbPrintSelection,11,5,2,1);
      mainPanel.addComponent(cbPreview, 12, 5, 2, 1);
      // Called last because it uses the controls and listeners created above.
      fillDefaults();
    }
  private void fillDefaults() {
    try {
      // Both lookups go through the application server. A failure is passed to ExceptionHandler
      // and the form still opens, leaving the two customer fields unchanged.
      minCustomer= (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false,null);
      maxCustomer= (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    Calendar cal=Calendar.getInstance();
    Date d2 = new Date(cal.getTime().getTime());
    // Adding zero months keeps the date on today; d2 then supplies month, week and year-of-week.
    d2=ABSUtil.getDatePlusMonths(d2, 0);
    // The monthly year is the calendar year of today; the weekly year is the year of the current
    // week, which near New Year can differ from it.
    dfFromYearM.setIntValue(cal.get(Calendar.YEAR));
    dfToYearM.setIntValue(cal.get(Calendar.YEAR));
    defaultYearOfWeek=ABSUtil.getYearNumberOfWeek(d2);
    // Both ends of each range start at the current month or week, so the default report covers a
    // single month.
    dfFromMonth.setIntValue(ABSUtil.getMonthNumber(d2));
    dfToMonth.setIntValue(ABSUtil.getMonthNumber(d2));
    // The defaults are copied back from the fields after being set. They must be saved before the
    // radio group is changed below, because its listener writes these values back into the fields.
    defaultFromYear=dfFromYearM.getIntValue();
    defaultToYear= dfToYearM.getIntValue();
    defaultFromMonth=dfFromMonth.getIntValue();
    defaultToMonth=dfToMonth.getIntValue();
    dfFromWeek.setIntValue(ABSUtil.getWeekNumber(d2));
    dfToWeek.setIntValue(ABSUtil.getWeekNumber(d2));
    defaultFromWeek=dfFromWeek.getIntValue();
    defaultToWeek=dfToWeek.getIntValue();

  
    btnGroupSelectDate.setSelectedValue(2);  //select weekly first so the change to monthly fires the listener
    // Switching to monthly fires MyRBChangeListener, which enables the month fields and resets
    // them to the saved defaults.
    btnGroupSelectDate.setSelectedValue(1);
    // doClick, unlike setSelected, also runs the action listeners, so the ranges behind each "All"
    // box are cleared and disabled as well as ticked.
    cbAllSalesArea.doClick();
    cbAllMS.doClick();
    cbAllBillCustomers.doClick();
    cbIncludeTax.setSelected(false);
    cbPrintSelection.doClick();

     // Preselects the business unit the workstation currently works in.
     cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
    btnGroupSorting.setSelectedValue(1);
    btnGroupShowLevel.setSelectedValue(1);
    
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportRevenuePerCustomer", reportName, ABSSettings.getWorkstationSettings() );
		// Preview defaults to the saved print configuration's setting, or to true when no
		// configuration exists.
		cbPreview.setSelected( (fpc != null) ? fpc.isPreview() : true );
    


  }
    

    /**
     * Reacts only to the date-mode group. Value 2 makes the week fields active and any other value
     * makes the month fields active. The newly active fields are then reset to today's defaults by
     * setPeriodSelectionEnabled, so values typed before switching are lost.
     */
    private class MyRBChangeListener implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent evt) {
          if (evt.getSource()==btnGroupSelectDate) {
             if (btnGroupSelectDate.getSelectedValue()==2) {
                dfFromYearW.setEnabled(true);
                dfToYearW.setEnabled(true);
                dfFromWeek.setEnabled(true);
                dfToWeek.setEnabled(true);
                dfFromYearM.setEnabled(false);
                dfToYearM.setEnabled(false);
                dfFromMonth.setEnabled(false);
                dfToMonth.setEnabled(false);
                setPeriodSelectionEnabled(2);
             } else {
                dfFromYearM.setEnabled(true);
                dfToYearM.setEnabled(true);
                dfFromMonth.setEnabled(true);
                dfToMonth.setEnabled(true);
                dfFromYearW.setEnabled(false);
                dfToYearW.setEnabled(false);
                dfFromWeek.setEnabled(false);
                dfToWeek.setEnabled(false);
                setPeriodSelectionEnabled(1);
             }
          } 
      }
    }

    /**
     * Clearing comes before disabling, so a ticked "All" never leaves an old customer behind. On
     * enable, the range is pre-filled with the lowest and highest customer, which is null if
     * loading them failed.
     */
    private void setBillCustomerSelectionEnabled(boolean enabled) {
      if (!enabled) {
        srfFromBillCustomer.clearField();
        srfToBillCustomer.clearField();
      }
      srfFromBillCustomer.setEnabled(enabled);
      srfToBillCustomer.setEnabled(enabled);
      if (enabled) {
        srfFromBillCustomer.setPersistentObject(minCustomer);
        srfToBillCustomer.setPersistentObject(maxCustomer);
      }
    }  
     

    /**
     * Option 1 enables the four month/year fields and disables the four week/year fields; any
     * other value does the reverse. Only the group that ends up enabled is reset to its saved
     * defaults, so the disabled group keeps whatever it held.
     */
    private void setPeriodSelectionEnabled(int option) {
      boolean perMonth = option==1;
      dfFromYearM.setEnabled(perMonth);
      dfToYearM.setEnabled(perMonth);
      dfFromMonth.setEnabled(perMonth);
      dfToMonth.setEnabled(perMonth);
      dfFromYearW.setEnabled(!perMonth);
      dfToYearW.setEnabled(!perMonth);
      dfFromWeek.setEnabled(!perMonth);
      dfToWeek.setEnabled(!perMonth);
    
      if (dfFromMonth.isEnabled()) {
    	dfFromMonth.setIntValue(defaultFromMonth);
    	dfToMonth.setIntValue(defaultToMonth);
    	dfFromYearM.setIntValue(defaultFromYear);
    	dfToYearM.setIntValue(defaultToYear);
      }
      if (dfFromWeek.isEnabled()) {
      	dfFromWeek.setIntValue(defaultFromWeek);
      	dfToWeek.setIntValue(defaultToWeek);
      	// The weekly year fields take the year of the current week worked out in fillDefaults.
      	dfFromYearW.setIntValue(defaultYearOfWeek);
      	dfToYearW.setIntValue(defaultYearOfWeek);
      }
    }

    /**
     * Each option value is paired with its label text by index. The values 1 and 2 are what
     * getSelectedValue returns and what getRBButton takes.
     */
    private class SelectDateRBBtnGroup extends ABSRBBtnGroupModel {
       ABSResourceBundle res=ABSResourceBundle.getBundle("ReportRevenuePerCustomer_Res");
       SelectDateRBBtnGroup() {
          optionValues = new int[2];
          optionText   = new String[2];
          optionValues[0] = 1 ;
          optionText[0]   = res.getString("rbFromYearMonth");
          optionValues[1] = 2 ;
          optionText[1]   = res.getString("rbFromYearWeek");
        }
    }

    /**
     * Builds its own copy of the report's resource bundle to read the two sorting labels.
     */
    private class SortingRBBtnGroup extends ABSRBBtnGroupModel {
       ABSResourceBundle res=ABSResourceBundle.getBundle("ReportRevenuePerCustomer_Res");
       SortingRBBtnGroup() {
          optionValues = new int[2];
          optionText   = new String[2];
          optionValues[0] = 1 ;
          optionText[0]   = res.getString("rbSortOnRevenueAmount");
          optionValues[1] = 2 ;
          optionText[1]   = res.getString("rbSortOnCustomer");
        }
    }

    /**
     * Option 1 makes PARAM_SHOW_BILLTOCUSTOMER true and option 2 makes it false.
     */
    private class SelectLevelRBBtnGroup extends ABSRBBtnGroupModel {
       ABSResourceBundle res=ABSResourceBundle.getBundle("ReportRevenuePerCustomer_Res");
       SelectLevelRBBtnGroup() {
          optionValues = new int[2];
          optionText   = new String[2];
          optionValues[0] = 1 ;
          optionText[0]   = res.getString("rbLevelBillToCustomer");
          optionValues[1] = 2 ;
          optionText[1]   = res.getString("rbLevelDelToCustomer");
        }
    }
    
        protected void actionBusinessUnitSelected() {
        if (cmbBusinessUnit.getSelectedItem() == null ) return;

    }

    
  /**
   * Checks the inputs in a fixed order. The first failing check shows an error dialog and returns
   * false without starting the report. The range defaults below are used only when the matching
   * "All" box is ticked.
   */
  public boolean actionOk() {
    String minMarketSegment=" ";
    String maxMarketSegment="ZZZZZZ";
    String minSalesArea=" ";
    String maxSalesArea="ZZZZZZ";

    int minyear, minmonth, minweek,  maxyear, maxmonth,  maxweek;
    boolean monthlyReport=false;
    // In monthly mode the week values and weeksinyear are sent as 0. In weekly mode the month
    // values are sent as 0. The report always receives both sets.
    monthlyReport=(btnGroupSelectDate.getSelectedValue()==1);

    int weeksinyear;
    if (monthlyReport) {
       minweek=0;
       maxweek=0;
       weeksinyear=0;
       minyear=dfFromYearM.getIntValue();
       // A year of 0 counts as not entered.
       if (minyear==0) {
         JOptionPane.showMessageDialog(this, res.getString("msgMinYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       minmonth=dfFromMonth.getIntValue();
       if ((minmonth<=0)|| (minmonth>12)) {
         JOptionPane.showMessageDialog(this, res.getString("msgMinMonth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       maxyear=dfToYearM.getIntValue();
       if (maxyear==0) {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       maxmonth=dfToMonth.getIntValue();
       if ((maxmonth<=0)|| (maxmonth>12)) {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
          if (minyear>maxyear) {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       if ((minyear==maxyear)&&(maxmonth<minmonth)) {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       // Across a year boundary the years must be consecutive and the end month must come before
       // the start month, so at most 12 months are covered. Example: month 11 of year Y to month
       // 10 of Y+1 passes (12 months), but ending in month 11 of Y+1 is rejected (13 months).
       if ((maxyear!=minyear) && ((maxyear>minyear+1) || (maxmonth>=minmonth))){
         JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

    } else {  //weekly report
       minmonth=0;
       maxmonth=0;
       minyear= dfFromYearW.getIntValue();
       if (minyear==0){
         JOptionPane.showMessageDialog(this, res.getString("msgMinYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       minweek=dfFromWeek.getIntValue();
       if ((minweek<=0)|| (minweek>53)) {
         JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       maxyear=dfToYearW.getIntValue();
       if (maxyear==0) {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       maxweek=dfToWeek.getIntValue();
       if ((maxweek<=0)|| (maxweek>53)) {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       if (minyear>maxyear) {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       // In the same year the end week may not come before the start week; across years the order
       // is covered by the year check above.
       if ((minyear==maxyear)&&(maxweek<minweek)) {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       // The number of weeks in the start year is needed to count weeks that run across New Year.
       // It is also passed to the report.
       weeksinyear=ABSUtil.getWeeksInYear(minyear);
       if (maxyear!=minyear) {
         // Weeks counted are those left in the start year plus the weeks into the next year, with
         // a maximum of 13. Example: a 52-week year, from week 50 to week 10 gives 52-50+1+10 = 13
         // and passes; ending in week 11 gives 14 and is rejected.
         if ((maxyear>minyear+1) ||((weeksinyear-minweek+1+maxweek)>13)) {
        	 JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
         }
       } else {
         // Same-year count includes both ends: weeks 10 to 22 give 13 and pass, weeks 10 to 23
         // give 14 and are rejected.
         if ((maxweek-minweek+1)>13) {
           JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
           return false;
         }
       }
    }

 String buCode;
    if (cmbBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgBusinessunit_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
    } else {
        // Only the code is kept here; MyThread reads the selected BusinessUnit again for its ID.
        buCode = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getCode();
    }
    
    
    // An unticked "All" box requires both ends. The codes are taken as chosen, with no check that
    // the start comes before the end.
    if (!cbAllMS.isSelected()) {
      if (cmbFromMarketSegment.getSelectedItem()==null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_market"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minMarketSegment=((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
      }
      if (cmbToMarketSegment.getSelectedItem()==null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_market"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxMarketSegment=((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
      }
    }
    if (!cbAllSalesArea.isSelected()) {
      if (cmbFromSalesArea.getSelectedItem()==null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_sales_area"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minSalesArea = ((SalesArea)cmbFromSalesArea.getSelectedItem()).getCode();
      }
      if (cmbToSalesArea.getSelectedItem()==null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_sales_area"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxSalesArea = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();
      }
    }
    long minBillCustomerNr;
    long maxBillCustomerNr;
    // Customer numbers, unlike the segment and area codes, are checked for order: an end number
    // lower than the start is rejected.
    if (!cbAllBillCustomers.isSelected()) {
      if (srfFromBillCustomer.getSelectedCustomer()==null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinBillCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minBillCustomerNr = srfFromBillCustomer.getSelectedCustomer().getNumber();
      }
      if (srfToBillCustomer.getSelectedCustomer()==null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxBillCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxBillCustomerNr = srfToBillCustomer.getSelectedCustomer().getNumber();
      }
      if (maxBillCustomerNr<minBillCustomerNr) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxBillCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // With "All" ticked, the range runs from 0 to the largest twelve-digit number.
      minBillCustomerNr=0;
      maxBillCustomerNr=999999999999L;  //twelve 9.
    }
    
    int sortOn=btnGroupSorting.getSelectedValue();
    // True for option 1, the bill-to customer level.
    boolean showLevel = (btnGroupShowLevel.getSelectedValue()==1);
    boolean preview = cbPreview.isSelected();
    try {
      (new MyThread(minyear, maxyear,minmonth,maxmonth,minweek,maxweek,weeksinyear,buCode,minMarketSegment,maxMarketSegment,minSalesArea, maxSalesArea, minBillCustomerNr,maxBillCustomerNr,monthlyReport,sortOn,showLevel,cbIncludeTax.isSelected(),cbPrintSelection.isSelected(), preview)).start();
      // True means the report thread has started. Building and printing happen afterwards, and
      // their errors go to ExceptionHandler on that thread, after the dialog has already returned.
      return true;
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;      
    }
      
 }

  /**
   * Holds a fixed copy of the validated selection so the report runs off the UI thread without
   * reading the form again, apart from the plant name read in run.
   */
  private class MyThread extends Thread {
    int minyear;
    int minmonth;
    int maxyear;
    int maxmonth;
    int minweek;
    int maxweek;
    int weeksinyear;
    String buCode;
    BusinessUnit businessUnit;
    String minMarketSegment;
    String maxMarketSegment;
    String minSalesArea;
    String maxSalesArea;
    long minBillCustomerNr;
    long maxBillCustomerNr;
    boolean monthlyReport;
    int sortOn;
    boolean showLevel;
    boolean includeTax;
    boolean printSelection;
    boolean preview;




    MyThread(int minyear, int maxyear, 
    		       int minmonth, int maxmonth, 
    		       int minweek, int maxweek, 
    		       int weeksinyear, 
                 String buCode, String minMarketSegment, String maxMarketSegment, String minSalesArea, String maxSalesArea, long minBillCustomerNr, long maxBillCustomerNr,
                 boolean monthlyReport, 
                 int sortOn, boolean showLevel, boolean includeTax, boolean printSelection, boolean preview)  throws RemoteException {
      // Daemon, so an unfinished report does not keep the JVM running on exit.
      setDaemon(true);
      this.minyear = minyear;
      this.maxyear = maxyear;
      this.minmonth = minmonth;
      this.maxmonth = maxmonth;
      this.minweek = minweek;
      this.maxweek = maxweek;
      this.weeksinyear = weeksinyear;
      
      this.buCode=buCode ;
      // Read on the thread that runs actionOk, before start, so the business unit matches the one
      // whose code was taken there.
      this.businessUnit = (BusinessUnit) cmbBusinessUnit.getSelectedItem();
      this.minMarketSegment = minMarketSegment;
      this.maxMarketSegment = maxMarketSegment;
      this.minSalesArea = minSalesArea;
      this.maxSalesArea = maxSalesArea;
      this.minBillCustomerNr = minBillCustomerNr;
      this.maxBillCustomerNr = maxBillCustomerNr;
      this.monthlyReport = monthlyReport;
      this.sortOn = sortOn;
      this.showLevel = showLevel;
      this.printSelection = printSelection;
      this.preview = preview;
      this.includeTax = includeTax;
      this.printSelection =printSelection;  
    }



    /**
     * Sets every report parameter as a string, then stores a ReportParam with the date range and
     * selection ranges through the application access manager. The ID that call returns is passed
     * to the report as PARAM_REPORT_RUN_ID before preview or print.
     */
    public void run() {
      try {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        ren.setParameter("{?PARAM_MIN_YEAR}",String.valueOf(minyear));
        ren.setParameter("{?PARAM_MAX_YEAR}",String.valueOf(maxyear));
        ren.setParameter("{?PARAM_MIN_MONTH}",String.valueOf(minmonth));
        ren.setParameter("{?PARAM_MAX_MONTH}",String.valueOf(maxmonth));
ren.setParameter("{?PARAM_BUSINESSUNIT}",buCode);
        // The plant name comes from the workstation's current business unit at run time, not from
        // the selection.
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

        ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}",String.valueOf(minMarketSegment));
        ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}",String.valueOf(maxMarketSegment));
        ren.setParameter("{?PARAM_MIN_SALESAREA}",String.valueOf(minSalesArea));
        ren.setParameter("{?PARAM_MAX_SALESAREA}",String.valueOf(maxSalesArea));
        ren.setParameter("{?PARAM_MIN_BILLTOCUSTOMER}",String.valueOf(minBillCustomerNr));
        ren.setParameter("{?PARAM_MAX_BILLTOCUSTOMER}",String.valueOf(maxBillCustomerNr));
        ren.setParameter("{?PARAM_INCLUDE_TAX}",String.valueOf(includeTax));
        ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(printSelection));
        ren.setParameter("{?PARAM_SHOW_BILLTOCUSTOMER}",String.valueOf(showLevel));
        ren.setParameter("{?PARAM_MONTHLY_REPORT}",String.valueOf(monthlyReport));
        ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
        ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
        ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
        ren.setParameter("{?PARAM_SORTORDER}",String.valueOf(sortOn));
        
        
        ReportParam rp = new ReportParam();
		if (monthlyReport) {
			// The date helpers take the month one lower than the 1–12 field value, so month 3 is
			// passed as 2. The range runs from day 1 of the start month to the last day of the end
			// month.
			rp.setDateValue1(ABSUtil.getDateFromYearMonthDay(minyear,minmonth-1,1));
			rp.setDateValue2(ABSUtil.getLastMonthDate(maxyear,maxmonth-1));
		} else {
	   // Weekly ranges run from the first day of the start week to the last day of the end week,
	   // both found from day 1 of that week.
	   rp.setDateValue1(ABSUtil.getDateFirstDayOfWeek(ABSUtil.getDateFromYearWeekDay(minyear,minweek,1))); 
	   rp.setDateValue2(ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDay(maxyear,maxweek,1)));
		} 
		
        // This uses the ID of the business unit chosen in the combo box; buCode is passed
        // separately as PARAM_BUSINESSUNIT.
        rp.setNumber1Value(businessUnit.getID()); //primary key business unit
        // The customer number range sits in the first and second long slots beside the business
        // unit ID. The sales area and market segment ranges fill string slots 1–4 in that order.
        rp.setNumber2Value(minBillCustomerNr); 
        rp.setNumber4Value((long)maxBillCustomerNr);
        rp.setStringValue1(minSalesArea);
        rp.setStringValue2(maxSalesArea); 
				rp.setStringValue3(minMarketSegment);
				rp.setStringValue4(maxMarketSegment);

         
		// The list holds a single ReportParam.
		ArrayList parameters = new ArrayList();
		parameters.add(rp);
		long reportRunID = ProxyAppServer.getInstance()
				.getApplicationAccessMgr().createReportParams(parameters);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String
				.valueOf(reportRunID));

        
        // The preview flag is the checkbox value captured in actionOk, so the saved print
        // configuration only sets its default.
        if (preview) {
          PrintingEngineManager.getInstance().printPreview(ren);
        } else {
          PrintingEngineManager.getInstance().print(ren);
        }
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }  
  }
}
