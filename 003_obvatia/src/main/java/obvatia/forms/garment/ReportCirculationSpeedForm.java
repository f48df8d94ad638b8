/*
 * Shows a dialog for choosing a week range, a customer number range and print options, then runs
 * the CirculationSpeed.rpt report with them. initializeMainPanel loads the resource bundle, builds
 * and lays out the controls and calls fillDefaults; the all-customers check box switches the
 * customer fields through setCustomerSelectionEnabled. actionOk validates the input, turns the
 * weeks into a first and last date, picks a language code and hands everything to a daemon
 * MyThread. MyThread sets the report parameters, stores a ReportParam on the application server
 * and prints or previews. minCustomer and maxCustomer, loaded in fillDefaults, are shared state
 * reused whenever the customer fields are enabled again.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCirculationSpeedForm extends ABSReportFormSelectionDialog
{
  /**
   * Assigned only in initializeMainPanel; every label and message text is read from it, so any
   * getString call before that point has no bundle to use.
   */
  ABSResourceBundle res;

  JABSFaddingLabel lblWeekSelection;
  
  JABSFaddingLabel lblCustomerSelection;
  
  JABSFaddingLabel lblMiscellaneousSelection;
  
  private JLabel lblFromYear;
  private JLabel lblToYear;
  private JABSSpinField dfFromYear;
  private JABSSpinField dfToYear;
  private JLabel lblFromWeek;
  private JLabel lblToWeek;
  private JABSSpinField dfFromWeek;
  private JABSSpinField dfToWeek;
  
  private JLabel lblCustomerSelection1;
  private JLabel lblFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  private ABSRBBtnGroup btnCustomerBu;

  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;

  /**
   * Lowest and highest customer found by the search fields in fillDefaults, kept so the full range
   * can be restored after the all-customers box is unchecked.
   */
  Customer minCustomer;
  Customer maxCustomer;

  /**
   * Report file handed to ReportEngineNew in MyThread.run.
   */
  private static final String reportName = "CirculationSpeed.rpt";

  /** 
   * Constructor.
   * @param f
   * @throws Exception
   */
  public ReportCirculationSpeedForm(Frame f) throws Exception
  {
    super(f);
    // res is assigned only in initializeMainPanel, so that method must already have run during the
    // superclass constructor for this lookup to work.
    setTitle(res.getString("titleCirculationSpeedReport"));
  }

  /**
   * Radio button model with two options, value 1 and value 2; actionOk turns value 1 into
   * customerBuFilter = true and value 2 into false.
   */
  private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel
  {
    CustomerBuRBBtnGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }

  }

  /**
   * Set defaults into controls.
   */
  private void fillDefaults()
  {
    // From and to are both set to the current week, so the default range covers exactly one week.
    Date today = new Date(Calendar.getInstance().getTime().getTime());
    today = ABSUtil.getDatePlusWeeks(today, 0);
    // set date selection
    dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
    dfToWeek.setIntValue(ABSUtil.getWeekNumber(today));
    dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
    dfFromWeek.setIntValue(ABSUtil.getWeekNumber(today));

    // reset min and max customer
    try
    {
      // true asks the from field for its minimum customer and false asks the to field for its
      // maximum; if a call throws, the rest of this block is skipped, the exception is handled and
      // the other defaults below are still set.
      minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
      maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    // customer filters
    cbAllCustomers.setSelected(false);
    // Value 1 is the first option of CustomerBuRBBtnGroup, so the customer business unit filter is
    // on by default.
    btnCustomerBu.setSelectedValue(1);
    // job filters
    cbSelections.setSelected(true);
    // preview
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportCirculationSpeed",
        "CirculationSpeed.rpt", ABSSettings.getWorkstationSettings());
    // With no stored print configuration for this report and workstation, preview defaults to on.
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
  }


  /**
   * Disabling clears both customer fields before locking them; enabling refills them with
   * minCustomer and maxCustomer from fillDefaults, not with any range the user typed earlier.
   */
  private void setCustomerSelectionEnabled(boolean enabled)
  {
    // Disable the From and To customer fields and set them null
    if (!enabled)
    {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    if (enabled)
    {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      checkCustomerSelection();
    }
  }

  /**
   * Creates the GUI elements and layouts them on the dialog.
   * @throws Exception
   */
  @Override
  public void initializeMainPanel() throws Exception
  {
    // load resource bundle
    res = ABSResourceBundle.getBundle("ReportCirculationSpeedForm_Res");

    // decide wether to show additional business unit selection
    boolean onlyOneBU = true;

    lblWeekSelection = new JABSFaddingLabel();
    lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
    
    lblFromYear = new JLabel();
    lblFromYear.setText(res.getString("lblFromYear_Text"));
    
    dfFromYear = new JABSSpinField();
    // Years are bounded to 1980..2099 and weeks below to 1..53; actionOk still checks each of
    // these values for 0 before using it.
    dfFromYear.setMinMaxValues(1980, 2099);
    dfFromYear.setNotNull(true);

    lblToYear = new JLabel();
    lblToYear.setText(res.getString("lblTo"));

    dfToYear = new JABSSpinField();
    dfToYear.setMinMaxValues(1980, 2099);
    dfToYear.setNotNull(true);
    
    lblFromWeek = new JLabel();
    lblFromWeek.setText(res.getString("lblFromWeek_Text"));
    
    dfFromWeek = new JABSSpinField();
    dfFromWeek.setMinMaxValues(1, 53);
    dfFromWeek.setNotNull(true);
    
    lblToWeek = new JLabel();
    lblToWeek.setText(res.getString("lblTo"));

    dfToWeek = new JABSSpinField();
    dfToWeek.setMinMaxValues(1, 53);
    dfToWeek.setNotNull(true);
    
    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
    
    lblCustomerSelection1 = new JLabel();
    lblCustomerSelection1.setText(res.getString("lblCustomerSelection_Text"));
    
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setSearchForNotExisting(true);
    srfFromCustomer.setFilterForActive(false);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setNotNull(true);
    // Every change in either customer field calls checkCustomerSelection.
    srfFromCustomer.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          checkCustomerSelection();
        }
      });

    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo"));

    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setSearchForNotExisting(true);
    srfToCustomer.setFilterForActive(false);
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.setNotNull(true);
    srfToCustomer.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          checkCustomerSelection();
        }
      });

    // subsequent editing of from and to customer is connected
    linkFromToField(srfFromCustomer, srfToCustomer);

    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll"));
    // Checking the box clears and disables both customer fields, so actionOk then uses the fixed
    // full number range; unchecking restores the stored min and max customers.
    cbAllCustomers.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Enable the From and To customer field only if the "AllCustomers" check box is not selected.
          setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
        }
      });
    
    // relate the ABSRBBtnGroupModel to this Button group
    btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    // add components to the panel
    mainPanel = new ABSGridBagPanel();

    // line counts grid rows from 1: the week heading, the year row, the week row and the customer
    // heading take rows 1 to 4.
    int line = 1;
    mainPanel.addFilledComponent(lblWeekSelection, line, 1, 9, 1, 2);
    line++;
    mainPanel.addComponent(lblFromYear, line, 1);
    mainPanel.addComponent(dfFromYear, line, 2, 1, 1);
    mainPanel.addComponent(lblToYear, line, 3);
    mainPanel.addComponent(dfToYear, line, 4, 1, 1);
    line++;
    mainPanel.addComponent(lblFromWeek, line, 1);
    mainPanel.addComponent(dfFromWeek, line, 2, 1, 1);
    mainPanel.addComponent(lblToWeek, line, 3, 1, 1);
    mainPanel.addComponent(dfToWeek, line, 4, 1, 1);
    line++;
    mainPanel.addFilledComponent(lblCustomerSelection, line, 1, 9, 1, 2);
    line++;
    // if the user is allowed to access more than one active BU, he gets
    // additional selections.
    if (!onlyOneBU)
    {
      // The business unit radio buttons get a row of their own only when onlyOneBU is false, and
      // line is then advanced past that row.
      mainPanel.addComponent(lblCustomerSelection1, line, 1, 1, 1);
      mainPanel.addComponent(btnCustomerBu.getRBButton(1), line, 2, 3, 1);
      mainPanel.addComponent(btnCustomerBu.getRBButton(2), line++, 6, 3, 1);
    }
    // The customer fields, the miscellaneous heading and the two check boxes are placed at fixed
    // grid rows 6 to 9, independent of the value of line.
    mainPanel.addComponent(lblFromCustomer, 6, 1);
    mainPanel.addComponent(srfFromCustomer, 6, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer, 6, 5);
    mainPanel.addComponent(srfToCustomer, 6, 6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, 6, 9, 1, 1);
    line++;
    mainPanel.addFilledComponent(lblMiscellaneousSelection, 7, 1, 9, 1, 2);
    line++;
    mainPanel.addComponent(cbSelections, 8, 1, 2, 1);
    line++;
    mainPanel.addComponent(cbPreview, 9, 1, 2, 1);
    line++;

    // clear and set defaults
    fillDefaults();
  }

  /**
   * Validates the selection and starts the report in a background thread.
   */
  @Override
  public boolean actionOk()
  {
    // year and week subsequent?
    int minyear = dfFromYear.getIntValue();
    // A value of 0 is treated as missing input and stops the run with an error message.
    if (minyear == 0)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMinYear"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    int maxyear = dfToYear.getIntValue();
    if (maxyear == 0)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Years must not decrease; weeks are compared only when both years are equal, so 2023 week 50
    // to 2024 week 2 passes while 2024 week 5 to 2024 week 3 is rejected.
    if (minyear > maxyear)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    int minweek = dfFromWeek.getIntValue();
    if (minweek == 0)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    int maxweek = dfToWeek.getIntValue();
    if (maxweek == 0)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if ((minyear == maxyear) && (minweek > maxweek))
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek1"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    // Day 1 of the from week is moved to the first day of its week and day 1 of the to week to the
    // last day of its week, so the date range covers both end weeks in full.
    Date minDate = ABSUtil.getDateFirstDayOfWeek(ABSUtil.getDateFromYearWeekDay(minyear, minweek, 1));
    Date maxDate = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDay(maxyear, maxweek, 1));

    // customer subsequent?
    long minCustomerNo, maxCustomerNo;
    // When a range is used, both customers must be chosen and the from number must not exceed the
    // to number; for example, from 1200 to 1100 is rejected.
    if (!cbAllCustomers.isSelected())
    {
      if (srfFromCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      if (srfToCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      if (minCustomerNo > maxCustomerNo)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // With all customers checked, the range runs from 0 to 999999999999 and the search fields
      // are not read.
      minCustomerNo = 0;
      maxCustomerNo = 999999999999L;
    }

    // customer bu filter
    boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;

    // selections
    boolean selections = cbSelections.isSelected();
    
    // preview
    boolean preview = cbPreview.isSelected();

    Language language = null;
    // Uses the current language when its descriptions are translated, otherwise the language of
    // the current business unit's plant.
    if (ABSSettings.getCurrentLanguage().isTranslateDescription())
    {
      language = ABSSettings.getCurrentLanguage();
    }
    else
    {
      // current language isn't translatable -> take plants language
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }
    // reload language by its id
    try
    {
      // Reloads the language by its ID through the server; if that throws, the exception is
      // dropped and the language object chosen above supplies the code.
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    }
    catch (Exception e)
    {
    }
    String languageCode = language.getCode();

    // The thread does the report work, so the dialog gets true right after start; errors during
    // the report run are handled inside MyThread and never reach this catch.
    try
    {
      // call the report in a thread and return immediately 
      new MyThread(minyear, maxyear, minweek, maxweek, minDate, maxDate, minCustomerNo, maxCustomerNo, customerBuFilter, selections, preview, languageCode).start();
      return true;
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
      return false;
    }
  }

  /**
   * Called when the From/To customer selection changes; currently takes no action.
   */
  public void checkCustomerSelection()
  {
    if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null)
    {
      return;
    }
  }

  /**
   * Holds its own copy of the validated selection, so the report runs off the calling thread
   * without reading the dialog controls again.
   */
  private class MyThread extends Thread
  {
    int minyear, maxyear, minweek, maxweek;
    Date minDate, maxDate;
    long minCustomerNo, maxCustomerNo;
    boolean customerBuFilter;
    boolean selections;
    boolean preview;
    String languageCode;

    MyThread(int minyear, int maxyear, int minweek, int maxweek, Date minDate, Date maxDate, long minCustomerNo, long maxCustomerNo, boolean customerBuFilter, boolean selections, boolean preview, String languageCode)
        throws RemoteException
    {
      // Daemon, so a report still running does not keep the JVM alive once all non-daemon threads
      // have ended.
      setDaemon(true);

      this.minyear = minyear;
      this.maxyear = maxyear;
      this.minweek = minweek;
      this.maxweek = maxweek;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.customerBuFilter = customerBuFilter;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }

    public void run()
    {
      try
      {
        // Create the report engine and set the parameters
        ReportEngineNew ren = new ReportEngineNew(reportName);
        // Every parameter is passed as a string: the dates come from java.sql.Date.toString in
        // yyyy-mm-dd form, the booleans as true or false, and a null language code would become
        // the text null.
        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_FROM_YEAR}", String.valueOf(minyear));
        ren.setParameter("{?PARAM_TO_YEAR}", String.valueOf(maxyear));
        ren.setParameter("{?PARAM_FROM_WEEK}", String.valueOf(minweek));
        ren.setParameter("{?PARAM_TO_WEEK}", String.valueOf(maxweek));
        ren.setParameter("{?PARAM_STARTDATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_ENDDATE}", String.valueOf(maxDate));
        // The plant name is read when the thread runs, not when OK was pressed.
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

        // report parameter object
        ReportParam rp = new ReportParam();
        // A single ReportParam carries the date range and the current business unit ID; the server
        // stores it and returns a run ID, which the report then receives as PARAM_REPORT_RUN_ID.
        rp.setDateValue1(minDate);
        rp.setDateValue2(maxDate);
        rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

        // customer filter
        ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
        // print or preview
        if (!preview)
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch (Exception e)
      {
        // Any failure in building the parameters, storing them or printing ends up here, after
        // actionOk has already returned true.
        ExceptionHandler.handle(e);
      }
    }
  }
}
