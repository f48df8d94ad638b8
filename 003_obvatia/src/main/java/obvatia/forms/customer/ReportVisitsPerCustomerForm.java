/*
 * Collects the selection criteria for the visits-per-customer report in a dialog, checks them, and
 * prints or previews the report on a background thread. initializeMainPanel reads the route
 * selection setting, builds and lays out the fields, and then calls fillDefaults. After that, the
 * check-box listeners switch the day, route and customer fields on and off; when the setting is
 * EU, the route choices are tied to the chosen day. actionOk validates the ranges in a fixed
 * order, turns every "All" choice into a full range and resolves the report language. It then
 * hands a snapshot of all values to MyThread, which sets the report parameters and prints.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportVisitsPerCustomerForm extends ABSReportFormSelectionDialog
{
  //Levels of report show level
   private static final int LVL_ROUTESTOP = 1;
   /**
    * The two show-level values are the option values of ShowLevelRBBtnGroup and reach the report
    * unchanged as PARAM_SHOWLEVEL; fillDefaults selects route stop as the default.
    */
   private static final int LVL_DELDATE   = 2;
   
   /**
    * Assigned only in initializeMainPanel; the constructor, the listeners and ShowLevelRBBtnGroup
    * all read their texts from it, so it must be set before any of them run.
    */
   ABSResourceBundle res;
   
   //Main Selection              
   private JABSFaddingLabel        lblMainSelection;
   private JLabel                  lblFromDeliveryDate;
   private JLabel                  lblToDeliveryDate;
   private JABSDateField           dfFromDeliveryDate;
   private JABSDateField           dfToDeliveryDate;
   
   private JLabel                  lblDay;          
   private DayComboBox             cmbDay;          
   private JABSCheckBox            cbAllDays;       
   
   private JLabel                  lblFromRoute;    
   private JLabel                  lblToRoute;      
   private RouteComboBox           cmbFromRoute;    
   private RouteComboBox           cmbToRoute;      
   private JABSCheckBox            cbAllRoutes;     
   
   private JLabel                  lblFromCustomer; 
   private JLabel                  lblToCustomer;   
   private JABSCustomerSearchField srfFromCustomer;   
   private JABSCustomerSearchField srfToCustomer;     
   private JABSCheckBox            cbAllCustomers;  
   
   //Miscellaneous selection
   private JABSFaddingLabel     lblMiscellaneousSelection;    

   private JLabel               lblShowLevel;                 
   private ABSRBBtnGroup        btnGroupShowLevel;                 
   
   private JLabel               lblShow;                      
   private JABSCheckBox         cbShowTravelTime;             
   private JABSCheckBox         cbShowAverageTime;            
   private JABSCheckBox         cbShowEstimatedTime;         
   
   private JABSCheckBox         cbPreview;                    
   private JABSCheckBox         cbSelections;                    
   
   /**
    * True when the ROUTESELECTION server setting is EU; routes are then loaded per selected day
    * instead of once per plant, and the flag is also passed to the report.
    */
   private boolean routeSelectEU;
   /**
    * ID of the day whose routes were last loaded into both route combos; -1 means none yet, so the
    * first enable after a day is chosen always refreshes. Example: enabling twice with day 3
    * selected reloads only the first time.
    */
   private long lastDayID = -1;
   
   /**
    * Report file name, used both to look up the saved print configuration and to build the report
    * engine.
    */
   private static final String reportName = "VisitsPerCustomer.rpt";

  
  public ReportVisitsPerCustomerForm(Frame f) throws Exception
  {
      super(f);
      // res is assigned only in initializeMainPanel, so that method must already have run by the
      // time super(f) returns.
      setTitle(res.getString("lblTitleVisitsPerCustomerReport"));
  }
  
  
  //enables/disables the route fields
  private void setRouteSelectionEnabled(boolean enabled)
  {
    // clear the route selection - otherwise a hidden route selection
    // could remain in the disabled cbo's
    if(!enabled)
    {
      cmbFromRoute.setSelectedItem(null);
      cmbToRoute.setSelectedItem(null);
    }
    cmbFromRoute.setEnabled(enabled);
    cmbToRoute.setEnabled(enabled);
    
    if(enabled)
    {
      // In EU mode the route lists depend on the day, so they are reloaded only when the selected
      // day differs from lastDayID; a Day is expected here because the All routes box is enabled
      // only while a day is selected.
      if(routeSelectEU)
      {
        Day d = (Day)cmbDay.getSelectedItem();
        if(d.getID() != lastDayID)
        {
          cmbFromRoute.refresh(d);
          cmbToRoute.refresh(d);
          lastDayID = d.getID();
        }
      }
      // Selecting the first and last entries makes the newly enabled range cover every listed
      // route until the user narrows it.
      cmbFromRoute.setSelectedIndex(0);
      cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize()-1);
    }
  }

  /**
   * In EU mode every day change forces All routes back on and clears and disables the route
   * combos, so routes loaded for an earlier day cannot stay selected; unticking All is possible
   * only while a day is chosen. Outside EU mode routes do not depend on the day and nothing
   * happens.
   */
  private void checkDaySelection()
  {
    if (routeSelectEU)
    {
      cbAllRoutes.setEnabled(cmbDay.getSelectedItem() != null);
      cbAllRoutes.setSelected(true);
      setRouteSelectionEnabled(false);
    }
  }
  
  private void setDaySelectionEnabled(boolean enabled)
  {
    cmbDay.setEnabled(enabled);
    // The combo is cleared whenever it becomes enabled, so the user has to pick a day afresh
    // rather than reuse an earlier one.
    if (cmbDay.isEnabled())
      cmbDay.clearField();
  }
  
  private void setCustomerSelectionEnabled(boolean enabled)
  {
    // Disabling clears both customer fields first, as with the routes, so no hidden customer range
    // remains behind the disabled fields.
    if (!enabled)
    {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
  }
  
  private void fillDefaults()
  {
    btnGroupShowLevel.setSelectedValue(LVL_ROUTESTOP);
    
    // Days are reset before checkDaySelection so that, in EU mode, the All routes state is judged
    // against the day combo as it stands after the reset.
    cbAllDays.setSelected(true);
    setDaySelectionEnabled(false);
    checkDaySelection();
    
    // Outside EU mode the route lists are filled once from the current plant and never change with
    // the day; in EU mode setRouteSelectionEnabled fills them later.
    if(!routeSelectEU)
    {
      cbAllRoutes.setSelected(true);
      setRouteSelectionEnabled(false);
      cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
      cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    }
    
    cbAllCustomers.setSelected(true);
    setCustomerSelectionEnabled(false);
    
    cbShowTravelTime.setSelected(true);
    cbShowAverageTime.setSelected(true);
    cbShowEstimatedTime.setSelected(true);
  }
  
  //Overridden Methods---------------------------------------------------------------------------------------------

  public void initializeMainPanel() throws Exception
  {
    // Must come first, because every label built below reads its text from this bundle.
    res = ABSResourceBundle.getBundle("ReportVisitsPerCustomerForm_Res");
    
    try
    {
      String str = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
      // A missing setting or any value other than EU, ignoring case, selects plant-wide route
      // lists; if the lookup throws, the error is reported and the same plant-wide mode is used.
      routeSelectEU = str != null && str.equalsIgnoreCase("EU");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
      routeSelectEU = false;
    }
    
    // MAIN SELECTION
    lblMainSelection = new JABSFaddingLabel();
    lblMainSelection.setText(res.getString("lblMainSelection_Text"));
    
    lblFromDeliveryDate = new JLabel();
    lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
    dfFromDeliveryDate = new JABSDateField();
    // Both dates are marked not-null, but actionOk still checks each one and shows its own
    // message.
    dfFromDeliveryDate.setNotNull(true);
    
    lblToDeliveryDate = new JLabel();
    lblToDeliveryDate.setText(res.getString("lblTo"));
    dfToDeliveryDate = new JABSDateField();
    dfToDeliveryDate.setNotNull(true);
    
    lblDay = new JLabel();
    lblDay.setText(res.getString("lblDay_Text"));
    cmbDay = DayComboBox.createComboBox();
    cmbDay.setNotNull(true);
    cmbDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Every change of day goes through checkDaySelection, which in EU mode resets the route
    // selection to All.
    cmbDay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkDaySelection();      
      }
    });
    cbAllDays       = new JABSCheckBox();
    cbAllDays.setText(res.getString("lblAll"));
    // Ticking All disables the day combo; unticking it enables and clears the combo. Both paths
    // then re-run checkDaySelection.
    cbAllDays.addActionListener(new ActionListener()
    { 
      public void actionPerformed(ActionEvent e) 
      { 
        setDaySelectionEnabled(!cbAllDays.isSelected());
        checkDaySelection();
      } 
    });
    
    lblFromRoute = new JLabel();
    lblFromRoute.setText(res.getString("lblFromRoute_Text"));
    cmbFromRoute = RouteComboBox.createComboBox(!routeSelectEU);
    cmbFromRoute.setNotNull(true);
    cmbFromRoute.setOptimiseCombo(false);
    cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToRoute = new JLabel();
    lblToRoute.setText(res.getString("lblTo"));
    cmbToRoute = RouteComboBox.createComboBox(!routeSelectEU);
    cmbToRoute.setNotNull(true);
    cmbToRoute.setOptimiseCombo(false);
    cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromRoute, cmbToRoute);
    
    cbAllRoutes     = new JABSCheckBox();
    cbAllRoutes.setText(res.getString("lblAll"));
    // Unticking All enables the route combos and, in EU mode, reloads them when the selected day
    // has changed since the last load.
    cbAllRoutes.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setRouteSelectionEnabled(!cbAllRoutes.isSelected());
      }
    });
    
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setNotNull(true);
    srfFromCustomer.setFilterForActive(true);
    srfFromCustomer.setFilterForDefaultBU(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setNotNull(true);
    srfToCustomer.setFilterForActive(true);
    srfToCustomer.setFilterForDefaultBU(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromCustomer, srfToCustomer);
    
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll"));
    cbAllCustomers.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });
    
    //MISCELLANEOUS SELECTION
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous_Text"));

    lblShowLevel = new JLabel();
    lblShowLevel.setText(res.getString("lblShowLevel_Text"));
    // The group is built from ShowLevelRBBtnGroup, so its option values are LVL_ROUTESTOP and
    // LVL_DELDATE.
    btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();

    lblShow = new JLabel();
    lblShow.setText(res.getString("lblShow_Text"));
    cbShowTravelTime = new JABSCheckBox();
    cbShowTravelTime.setText(res.getString("cbShowTravelTime_Text"));
    cbShowAverageTime = new JABSCheckBox();
    cbShowAverageTime.setText(res.getString("cbShowAverageTime_Text"));
    cbShowEstimatedTime = new JABSCheckBox();
    cbShowEstimatedTime.setText(res.getString("cbShowEstimatedTime_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    // The saved print configuration for this report and workstation decides whether preview starts
    // ticked; with none saved, preview defaults to on.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
      "ReportVisitsPerCustomer", reportName, ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    // With no saved configuration, printing the selections starts unticked.
    cbSelections.setSelected(fpc != null ? fpc.isPreview() : false);
    
    
    // The panel is built anew on each call and filled section by section: the main selection
    // first, then the miscellaneous options.
    mainPanel = new ABSGridBagPanel();
    mainPanel.addFilledComponent(lblMainSelection,                              1,1,9,1,2);
  
    mainPanel.addComponent(lblFromDeliveryDate,                                 2,1,1,1);
    mainPanel.addComponent(dfFromDeliveryDate,                                  2,2,3,1);
    mainPanel.addComponent(lblToDeliveryDate,                                   2,5,1,1);
    mainPanel.addComponent(dfToDeliveryDate,                                    2,6,3,1);

    mainPanel.addComponent(lblDay,                                              3,1,1,1);
    mainPanel.addComponent(cmbDay,                                              3,2,3,1);
    mainPanel.addComponent(cbAllDays,                                           3,6,1,1);
    
    mainPanel.addComponent(lblFromRoute,                                        4,1,1,1);
    mainPanel.addComponent(cmbFromRoute,                                        4,2,3,1);
    mainPanel.addComponent(lblToRoute,                                          4,5,1,1);
    mainPanel.addComponent(cmbToRoute,                                          4,6,3,1);
    mainPanel.addComponent(cbAllRoutes,                                         4,9,1,1);
    
    mainPanel.addComponent(lblFromCustomer,                                     5,1,1,1);
    mainPanel.addComponent(srfFromCustomer,                                     5,2,3,1);
    mainPanel.addComponent(lblToCustomer,                                       5,5,1,1);
    mainPanel.addComponent(srfToCustomer,                                       5,6,3,1);
    mainPanel.addComponent(cbAllCustomers,                                      5,9,1,1);
    
    mainPanel.addFilledComponent(lblMiscellaneousSelection,                     6,1,9,1,2);
    
    mainPanel.addComponent(lblShowLevel,                                        7,1,1,1);
    mainPanel.addComponent(btnGroupShowLevel.getRBButton(1),                    7,2,3,1);
    mainPanel.addComponent(cbSelections,                                        7,6,3,1);
    mainPanel.addComponent(btnGroupShowLevel.getRBButton(2),                    8,2,3,1);
    mainPanel.addComponent(cbPreview,                                           8,6,3,1);

    mainPanel.addComponent(lblShow,                                             9,1,1,1);
    mainPanel.addComponent(cbShowTravelTime,                                    9,2,3,1);
    mainPanel.addComponent(cbShowAverageTime,                                   10,2,3,1);
    mainPanel.addComponent(cbShowEstimatedTime,                                 11,2,3,1);
    
    // Defaults are applied only after every component exists, because fillDefaults and the
    // handlers it triggers use the combos, check boxes and button group.
    fillDefaults();
  }

  /**
   * Validates the fields top to bottom and stops at the first problem, showing an error message
   * and returning false. Returns true once the report thread has started, which is before the
   * report has printed.
   */
  public boolean actionOk()
  {
    Date    minDate          = null;
    Date    maxDate          = null;
    long    minRouteNo       = 0;     //minimum route value 
    long    maxRouteNo       = 0;     //maximum route value 
    byte    dayNr            = 0;     //selected day
    long    minCustomerNo    = 0L;    //minimum customer value 
    long    maxCustomerNo    = 0L;    //maximum customer value 
    boolean preview          = false; //preview report
    boolean selections       = false; //print selections
    boolean showTravelTime   = false; //show travel service times
    boolean showAverageTime  = false; //show average delivery times
    boolean showEstimatedTime= false; //show estimated times
    int     showLevel        = 0;     //show level

    
    showLevel = btnGroupShowLevel.getSelectedValue();
    
    //controle dates
    if (dfFromDeliveryDate.getDate() == null)
    {
      JOptionPane.showMessageDialog(this,res.getString("msgMinDate"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else
    {
      minDate = dfFromDeliveryDate.getSQLDate();
    }
    if (dfToDeliveryDate.getDate() == null)
    {
      JOptionPane.showMessageDialog(this,res.getString("msgMaxDate"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else
    {
      maxDate = dfToDeliveryDate.getSQLDate();
    }
    // Equal dates pass; only a start date after the end date is rejected.
    if (minDate.compareTo(maxDate) > 0)
    {
      JOptionPane.showMessageDialog(this,res.getString("msgMaxDate1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
      return false;
    }

    //Controle day
    if (!cbAllDays.isSelected())
    {
      if (cmbDay.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgDay"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      dayNr = ((Day)cmbDay.getSelectedItem()).getDayNumber();
    }
    else
    {
      // Day number 0 is what the report receives when all days are selected.
      dayNr = 0;
    }

    //Controle route
    if (!cbAllRoutes.isSelected())
    {
      if (cmbFromRoute.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinRoute"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        // Route numbers are ints widened to long so that they share the type of the all-routes
        // range.
        minRouteNo = Integer.valueOf(((Route)cmbFromRoute.getSelectedItem()).getRouteNumber()).longValue();
      }
      if (cmbToRoute.getSelectedItem() == null)
      { 
        JOptionPane.showMessageDialog(this,res.getString("msgMaxRoute"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false; 
      }
      else
      {
        maxRouteNo = Integer.valueOf(((Route)cmbToRoute.getSelectedItem()).getRouteNumber()).longValue(); 
      }
      // Example: route 12 to route 7 gives 7 < 12 and is refused; route 12 to route 12 is
      // accepted.
      if (maxRouteNo < minRouteNo)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxRoute1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minRouteNo = 0L;
      // All routes becomes the range 0 to 999999 rather than a flag, so the report always receives
      // two bounds.
      maxRouteNo = 999999L;
    }

    //Controle Customers
    if (!cbAllCustomers.isSelected())
    {
      if (srfFromCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinCustomer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      }
      if (srfToCustomer.getSelectedCustomer() == null)
      { 
        JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false; 
      }
      else
      {
        maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      }
      // As with routes, equal customer numbers pass and only a reversed range is refused.
      if (maxCustomerNo < minCustomerNo)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minCustomerNo = 0L;
      // All customers likewise becomes the range 0 to 999999999999.
      maxCustomerNo = 999999999999L;
    }

    //Check two checkboxes...
    preview           = cbPreview.isSelected();
    selections        = cbSelections.isSelected();    
    
    //Check three other checkboxes...
    showTravelTime    = cbShowTravelTime.isSelected();
    showAverageTime   = cbShowAverageTime.isSelected();
    showEstimatedTime = cbShowEstimatedTime.isSelected();
    

    Language language = null;
    // A current language that translates descriptions is used as it is; otherwise the report uses
    // the plant's language.
    if(ABSSettings.getCurrentLanguage().isTranslateDescription())
    {
      language = ABSSettings.getCurrentLanguage();    
    }
    else
    {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }

    try 
    {
      // The language is reloaded from the server by its ID. If that fails, the error is reported
      // and the object already held is kept, so a code is still read from it below.
      language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
    }
    catch(Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
     
    // This code is the only language value the report receives.
    String languageCode = language.getCode();


    try
    {
      // All values are copied into the thread so the report is built and printed off the event
      // thread; failures inside run are handled there and do not change the result returned here.
      new MyThread(minDate,maxDate,dayNr,minRouteNo,maxRouteNo,minCustomerNo,maxCustomerNo,showLevel,showTravelTime,showAverageTime,showEstimatedTime,preview,selections,languageCode).start();
      return true;
    }
    catch(Exception e)
    {
      ExceptionHandler.handle(e);
      return false;
    }
  }

  
  //-------------------------------------------------------------------------------------------------------------

  //Thread
  private class MyThread extends Thread
  {
    /**
     * Snapshot of the validated selection, fixed at construction so that later edits on the form
     * do not affect a running report.
     */
    Date    minDate;
    Date    maxDate;
    byte    dayNr;
    long    minRouteNo;       
    long    maxRouteNo;       
    long    minCustomerNo;    
    long    maxCustomerNo;    
    int     showLevel;        
    boolean showTravelTime;   
    boolean showAverageTime;  
    boolean showEstimatedTime;
    boolean preview;          
    boolean selections;       
    String  languageCode;     
    
    MyThread(Date minDate, Date maxDate, byte dayNr, long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, int showLevel, boolean showTravelTime,boolean showAverageTime, boolean showEstimatedTime, boolean preview, boolean selections, String languageCode) throws RemoteException
    {
      // A daemon thread does not keep the JVM alive, so an unfinished print job does not hold the
      // application open on exit.
      setDaemon(true);
      this.minDate           = minDate;          
      this.maxDate           = maxDate;          
      this.dayNr             = dayNr;            
      this.minRouteNo        = minRouteNo;       
      this.maxRouteNo        = maxRouteNo;       
      this.minCustomerNo     = minCustomerNo;    
      this.maxCustomerNo     = maxCustomerNo;    
      this.showLevel         = showLevel;        
      this.showTravelTime    = showTravelTime;   
      this.showAverageTime   = showAverageTime;  
      this.showEstimatedTime = showEstimatedTime;
      this.preview           = preview;          
      this.selections        = selections;       
      this.languageCode      = languageCode;     
    }

    /**
     * Builds the report engine, sets every parameter, then prints or previews; any exception goes
     * to ExceptionHandler and nothing is reported back to the dialog.
     */
    public void run()
    {
      try 
      {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        // Parameters are passed as strings: java.sql.Date prints as yyyy-mm-dd and booleans as
        // true or false.
        ren.setParameter("{?PARAM_MIN_DEL_DATE}"             ,String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DEL_DATE}"             ,String.valueOf(maxDate));
        ren.setParameter("{?PARAM_ROUTEDAY}"                 ,String.valueOf(dayNr));
        ren.setParameter("{?PARAM_MIN_ROUTE}"                ,String.valueOf(minRouteNo));
        ren.setParameter("{?PARAM_MAX_ROUTE}"                ,String.valueOf(maxRouteNo));
        ren.setParameter("{?PARAM_MIN_CUSTOMER}"             ,String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}"             ,String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_SHOWLEVEL}"                ,String.valueOf(showLevel));            
        ren.setParameter("{?PARAM_SHOW_TRAVEL_SERVICE_TIME}" ,String.valueOf(showTravelTime));
        ren.setParameter("{?PARAM_SHOW_AVERAGE_DEL_TIME}"    ,String.valueOf(showAverageTime));
        ren.setParameter("{?PARAM_SHOW_ESTIMATED_TIME}"      ,String.valueOf(showEstimatedTime));
        ren.setParameter("{?PARAM_PRINT_SELECTIONS}"         ,String.valueOf(selections));
        // The business unit and routeSelectEU are read when the thread runs, not when actionOk
        // captured the other values.
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}"          ,String.valueOf(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getID()));
        ren.setParameter("{?PARAM_LANGUAGECODE}"             ,String.valueOf(languageCode));
        ren.setParameter("{?PARAM_ROUTESELECT_EU}"           ,String.valueOf(routeSelectEU));
        // The preview check box chooses between printing straight away and showing a preview
        // first.
        if (!preview)
        {
          PrintingEngineManager.getInstance().print(ren);
        }
        else
        {
          PrintingEngineManager.getInstance().printPreview(ren);
        }
      }
      catch(Exception e)
      {
        ExceptionHandler.handle(e);
      }
    }
  }
  
  
  //-------------------------------------------------------------------------------------------------------------
  
  //Radiobutton Groups
  private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel
  {
    ShowLevelRBBtnGroup()
    {
      // Sized for exactly two options; each value pairs with the text at the same index, and
      // fillDefaults selects the route-stop value.
      optionValues = new int [2];
      optionText   = new String [2];
      optionValues[0] = LVL_ROUTESTOP;
      optionText[0]   = res.getString("rbRouteStop");
      optionValues[1] = LVL_DELDATE;
      optionText[1]   = res.getString("rbDeliveryDate");
    }
  }
}
