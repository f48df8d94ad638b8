/*
 * Moves one delivery route stop to another day, route and stop number, and can also change its
 * delivery scheme. The move itself runs on the server from a background thread while a progress
 * dialog is shown. initAditionalObjects reads system settings, and initializeMainPanel uses them
 * to decide which optional controls to build and lay out. The constructor fills the read-only From
 * side from the route stop and preselects the To side. Combo, focus and date listeners keep the
 * first visit date recalculated. actionOk runs validateSelections, which stores the chosen values
 * in the select fields, then hands them to MyThread, which refreshes the calling view when the
 * process finishes.
 */
package obvatia.forms.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.customer.DeliverySchemeComboBox;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.forms.customer.JCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Implements move stop dialog.
 */
public class MoveStopDialog extends ABSSelectionDialog implements ActionListener, UniqueSortSequence {
  /**
   * Customer whose stop is moved; its ID feeds the server checks and its number feeds the move
   * procedure.
   */
  private Customer customer;  
  /**
   * Stop being moved; its route supplies the From day, route number and stop number, both for
   * display and for the move call.
   */
  private RouteStop routeStop;
  /**
   * Set when the dialog is opened from the customer form; processFinished then reloads this form
   * instead of the route stops table.
   */
  private JCustomer jCustomer;
  /**
   * Set when the dialog is opened from the route stops table; refreshed after a move that
   * processed at least one object.
   */
  private RouteStopsTable routeStopsTable;
  
  private JABSFaddingLabel lblFrom, lblTo;
  
  private JLabel lblDay;  
  private JABSRedisplayField txtFromDay;
  private DayComboBox cmbToDay;
  
  private JLabel lblRoute;  
  private JABSRedisplayField txtFromRoute;
  private RouteComboBox cmbToRoute;  
      
  private JLabel lblStop;  
  private JABSRedisplayField txtFromStop;
  /**
   * Target stop number; it is reset to 0 whenever the target route changes, and validateSelections
   * requires it to be filled.
   */
  private JABSNumberTextField ntfToStop;
  
  private JLabel lblDeliveryScheme;
  /**
   * Disabled, display-only list of the moved stop's schemes; may hold
   * MULTIPLE_DELIVERY_SCHEME_ITEM, in which case no From scheme code is sent to the server.
   */
  private DeliverySchemeComboBox cmbFromDeliveryScheme;
      
  private JLabel lblToChangeWeek;
  /**
   * Week number from which the move applies; 0 or empty means the first visit date is based on
   * today or the last visit date alone.
   */
  private JABSNumberTextField ntfToChangeWeek;
  private DeliverySchemeComboBox cmbToDeliveryScheme;

  private JLabel lblLastVisitedDate;
  private JABSDateFieldDelivery dfdLastVisitedDate;
  private JABSRedisplayDate txtLastVisitedDate;
  
  private JLabel lblFirstVisitedDate;
  private JABSDateFieldDelivery dfdFirstVisitedDate;
  private JABSRedisplayDate txtFirstVisitedDate;

  /**
   * Scheme preselected on the To side: the route's scheme from the customer form, or the stop's
   * most frequent scheme from the route stops table. It is also the fallback whenever the From
   * scheme is the multiple item.
   */
  private DeliveryScheme defaultDeliveryScheme;

  /**
   * One-shot flags: while true, the next dateChanged event of the matching date field only clears
   * the flag, so a programmatic date setting does not trigger redisplay or recalculation.
   */
  private boolean isDefaultLastVisitedDate;
  private boolean isDefaultFirstVisitedDate;
  /**
   * Last visit date stored on the server for this stop; validateSelections falls back to it when
   * the last visit field is empty.
   */
  private Date lastVisitedDateFromDB;

  /**
   * Values captured by validateSelections and passed by actionOk to MyThread; they are only
   * meaningful after a validation that returned true.
   */
  private int selectFromDayNumber;
  private int selectToDayNumber;
  private String selectFromDeliverySchemeCode;
  private String selectToDeliverySchemeCode;
  private Date selectLastVisitedDate;
  private Date selectFirstVisitedDate;
  private String selectDepotCode;

  /**
   * Created in MyThread's constructor and shared with the callback thread; actionOk and run
   * dispose it when starting or running the move fails.
   */
  private JGenerationProgress progressDlg;

  private static final String SPACE = " ";

  private ABSResourceBundle res;
  
  /**
   * System settings read once in initAditionalObjects, each falling back to 0 if its read fails.
   * STOPNRUNIQUE and MOVESTOPMOVEUP decide when an already defined target stop number is refused.
   * CHANGEDELIVERYWEEK set to 1 shows the scheme row and locks the first visit date field.
   */
  private int ssSTOPNRUNIQUE;
  private int ssCHANGEDELIVERYWEEK;
  private int ssMOVESTOPMOVEUP;

  private enum ParentCallingForm {
    CUSTOMER,
    ROUTESTOPS
  }
  private ParentCallingForm parentCallingForm;
  
  /**
   * Sort sequence controls exist only when the ROUTESORTING module is present and this setting is
   * not negative; every use checks the same condition, so spNewSequence and txtOldSequence stay
   * null otherwise.
   */
  private int ssDeliverySortSeqReusage;
  private boolean hasRouteSorting;
  private JABSSpinField spNewSequence;
  private JABSRedisplayField txtOldSequence;
  private JLabel lblSequence;
  /**
   * Last target route for which a default sequence was fetched, so a repeated property change for
   * the same route keeps the user's value.
   */
  private Route oldRouteSelected;

  /**
   * Passes no customer, stop or calling view, so none of the stop-based initial settings below are
   * applied.
   */
  public MoveStopDialog() throws Exception {
    this(MainFrame.getInstance(),null, null, null, null);
  }

  public MoveStopDialog(Frame f, Customer customer, RouteStop routeStop, JCustomer jCustomer) throws Exception {
    this(f, customer, routeStop, jCustomer, null);
  }
  
  public MoveStopDialog(Frame f, Customer customer, RouteStop routeStop, RouteStopsTable routeStopsTable) throws Exception {
    this(f, customer, routeStop, null, routeStopsTable);
  }
  
  /**
   * Every other constructor delegates here; at most one of jCustomer and routeStopsTable is
   * expected to be non-null.
   */
  public MoveStopDialog(Frame f, Customer customer, RouteStop routeStop, JCustomer jCustomer, RouteStopsTable routeStopsTable) throws Exception {
    super(f);

    // res and the components used below are assigned in initializeMainPanel, so they must already
    // exist when super(f) returns; since these fields have no initializers, values assigned during
    // super(f) are kept.
    setTitle(res.getString("Move_Route_Stop"));
    
    this.customer = customer;
    this.routeStop = routeStop;
    this.jCustomer = jCustomer;
    this.routeStopsTable = routeStopsTable;

    cmbToDay.addActionListener(this);
    cmbToRoute.addActionListener(this);
    cmbToDeliveryScheme.addActionListener(this);

    // Only the two combinations with exactly one calling view set parentCallingForm; any other
    // combination leaves it null.
    if(jCustomer!=null && routeStopsTable==null){//called from main form, customer list
    	parentCallingForm = ParentCallingForm.CUSTOMER;
    }
    if(jCustomer==null && routeStopsTable!=null){     //called from main form, move stops form
    	parentCallingForm = ParentCallingForm.ROUTESTOPS;
    }

    switch(parentCallingForm){
	    case CUSTOMER:
	        defaultDeliveryScheme = routeStop.getRoute().getDeliveryScheme();
	    	break;
	    case ROUTESTOPS:
	        defaultDeliveryScheme = routeStop.getMaxFreqDeliveryScheme();
	    	break;
    }

    if (routeStop!=null) {
      //Initial settings in the From section.
      DescriptionObject dObj = routeStop.getRoute().getDrivingDay().getDescription(ABSSettings.getCurrentLanguage());
      txtFromDay.setText(dObj == null ? null: dObj.getDescription());
      txtFromRoute.setText("" + routeStop.getRoute().getRouteNumber(), routeStop.getRoute().getDescription());
      txtFromStop.setText("" + routeStop.getStopNumber());
      txtFromStop.setHorizontalAlignment(JTextField.RIGHT);
      
      // The second argument is true, and the combo is filled from the stop's ID, so it shows the
      // schemes the stop currently has.
      cmbFromDeliveryScheme.refreshForRouteStop(routeStop.getID(), true);

      //Initial refreshing of the To section's combos. 
      cmbToDay.setSelectedItem(routeStop.getRoute().getDrivingDay());
      if (cmbToDay.getSelectedItem()==null) {
        cmbToRoute.removeAllItems();
      } else {
        cmbToRoute.refresh((Day)cmbToDay.getSelectedItem());
        cmbToRoute.setSelectedItem(routeStop.getRoute());
      }
      
      //Initial settings in the To section.
      ntfToStop.setValue((long)0);
      cmbToDeliveryScheme.setSelectedItem(defaultDeliveryScheme);
      

      //Show the current sort sequence
      if (hasRouteSorting && ssDeliverySortSeqReusage>=0) {
        txtOldSequence.setText(String.valueOf(routeStop.getSortSequence()));
        txtOldSequence.setHorizontalAlignment(JTextField.RIGHT);
      }
    }

    // setLastVisitedDate copies the field's date into the redisplay field itself, so the listeners
    // do not need to react to this first setting.
    setVisitedDatesToDefault(); //Ignore the next date change event of both date fields.
    setLastVisitedDate();       //Inital setting of the last visit date.

    if(routeStop!=null){
        // The server returns the date as a long that is converted to a Date; a stored date
        // overrides the default computed above and is shown in both last visit fields.
        lastVisitedDateFromDB = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getDeliveryMgr().getLastVisitedOnDate(routeStop.getID()));
    	//Set last visit date if found in DB
        if(lastVisitedDateFromDB != null){
	        dfdLastVisitedDate.setDate(lastVisitedDateFromDB);
	        setLastVisitedDate();
        }
    }
    
    // The customer ID is given to each date field only when a customer exists; without one they
    // keep their defaults.
    if (customer != null) dfdLastVisitedDate.setCustomerID(customer.getID());
    
    setFirstVisitedDate();    //Set the first visit date. There is several possibilities to calculate this date...
        
    if (customer != null) dfdFirstVisitedDate.setCustomerID(customer.getID());
    
    // Makes the final first visit date consistent with the To day, change week, To scheme and the
    // last visit date just set.
    recalculateFirstVisitedDate();
  }
  
  /**
   * Each read is guarded separately, so one failing setting falls back to 0 or false without
   * affecting the others. initializeMainPanel uses these values to choose its layout, so they must
   * be set before it runs.
   */
  @Override
  public void initAditionalObjects() {
    //Get system setting values.
    try {ssSTOPNRUNIQUE = ProxyAppServer.getInstance().getIntegerSettingValue("STOPNRUNIQUE");} catch(Exception ex){ssSTOPNRUNIQUE=0;}
    try {ssCHANGEDELIVERYWEEK = ProxyAppServer.getInstance().getIntegerSettingValue("CHANGEDELIVERYWEEK");} catch(Exception ex){ssCHANGEDELIVERYWEEK=0;}
    try {ssMOVESTOPMOVEUP = ProxyAppServer.getInstance().getIntegerSettingValue("MOVESTOPMOVEUP");} catch(Exception ex){ssMOVESTOPMOVEUP=0;}
    try {ssDeliverySortSeqReusage = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYSORTSEQREUSAGE");} catch(Exception ex){ssDeliverySortSeqReusage=0;}
    try {hasRouteSorting = ProxyAppServer.getInstance().hasModuleForCurrentPlant("ROUTESORTING");} catch(Exception ex){hasRouteSorting=false;}
  }
  

  @Override
  public void initializeMainPanel() throws Exception {
    // Loaded first because every label and the dialog title take their text from this bundle.
    res=ABSResourceBundle.getBundle("Route_Res");
    
    lblFrom = new JABSFaddingLabel();
    lblFrom.setText(res.getString("lblFrom_Text"));    
    lblFrom.setBackground(ABSStyleProperties.BACKGROUND_GREY);
    lblTo = new JABSFaddingLabel();
    lblTo.setText(res.getString("lblTo_Text"));    
    lblTo.setBackground(ABSStyleProperties.BACKGROUND_GREY);
    
    lblDay = new JLabel();
    lblDay.setText(res.getString("lblDay_Text"));    
    txtFromDay = new JABSRedisplayField();
    txtFromDay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cmbToDay = DayComboBox.createComboBox();
    cmbToDay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
    lblRoute = new JLabel();
    lblRoute.setText(res.getString("lblRoute_Text"));    
    txtFromRoute = new JABSRedisplayField();
    txtFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToRoute = RouteComboBox.createComboBox();
    cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Any property change on the route combo, not just a selection change, calls this handler;
    // actionSetDefaultNewSortSequence ignores repeats of the same route.
    cmbToRoute.addPropertyChangeListener(evt->{
    	actionSetDefaultNewSortSequence((Route) cmbToRoute.getSelectedItem());
    });
    
    lblStop = new JLabel();
    lblStop.setText(res.getString("lblStop_Text"));    
    txtFromStop = new JABSRedisplayField();
    txtFromStop.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    ntfToStop = new JABSNumberTextField();
    ntfToStop.setNoOfChars(6);
    ntfToStop.setPreferredSize(ABSGridBagPanel.TINY_FIELD);


    lblDeliveryScheme = new JLabel();
    lblDeliveryScheme.setText(res.getString("lblDeliveryScheme_Text"));    
    cmbFromDeliveryScheme = DeliverySchemeComboBox.createEmptyComboBox();
    cmbFromDeliveryScheme.setEnabled(false);
    cmbFromDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToChangeWeek = new JLabel();
    lblToChangeWeek.setText(res.getString("lblToChangeWeek_Text"));
    ntfToChangeWeek = new JABSNumberTextField();
    ntfToChangeWeek.setNoOfChars(6);
    ntfToChangeWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    // On focus loss the change week is validated against today, and the To scheme list is reloaded
    // for that week.
    ntfToChangeWeek.addFocusListener(new ChangeWeekFocusListener());
    
    cmbToDeliveryScheme = DeliverySchemeComboBox.createComboBox();
    // The To scheme must hold a value, because validateSelections and recalculateFirstVisitedDate
    // read its selected item.
    cmbToDeliveryScheme.setNotNull(true);
    cmbToDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblLastVisitedDate = new JLabel();
    lblLastVisitedDate.setText(res.getString("lblEndDate"));    
    txtLastVisitedDate = new JABSRedisplayDate(0);
    dfdLastVisitedDate = new JABSDateFieldDelivery();
    dfdLastVisitedDate.setCheckStops(true);

    // After a user edit, the date is mirrored into the redisplay field and the first visit date is
    // recalculated, because it must not fall before the last visit.
    dfdLastVisitedDate.addDateChangeListener(new DateChangeListener(){
      @Override
	public void dateChanged(DateChangeEvent e) {
        if(isDefaultLastVisitedDate){
          isDefaultLastVisitedDate = false;
          return;
        }
        
        txtLastVisitedDate.setDate(dfdLastVisitedDate.getDate());
        recalculateFirstVisitedDate();
      }
    });
    dfdLastVisitedDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    lblLastVisitedDate.setLabelFor(dfdLastVisitedDate);

    lblFirstVisitedDate = new JLabel();
    lblFirstVisitedDate.setText(res.getString("lblStartDate"));
    txtFirstVisitedDate = new JABSRedisplayDate(0);
    dfdFirstVisitedDate = new JABSDateFieldDelivery();
    dfdFirstVisitedDate.setCheckStops(true);
    // With CHANGEDELIVERYWEEK set to 1 the first visit date is derived from the change week and
    // scheme only, so the user cannot edit it.
    if (ssCHANGEDELIVERYWEEK==1) dfdFirstVisitedDate.setEnabled(false);
    dfdFirstVisitedDate.addDateChangeListener(new DateChangeListener(){
      @Override
	public void dateChanged(DateChangeEvent e) {
        // Only mirrors the date; unlike the last visit field, no recalculation is triggered.
        if(isDefaultFirstVisitedDate){
          isDefaultFirstVisitedDate = false;
          return;
        }
        
        txtFirstVisitedDate.setDate(dfdFirstVisitedDate.getDate());
      }
    });

    dfdFirstVisitedDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    lblFirstVisitedDate.setLabelFor(dfdFirstVisitedDate);
    
    if (hasRouteSorting && ssDeliverySortSeqReusage >=0) {
      //add sequence controls
      lblSequence = new JLabel();
      lblSequence.setText(res.getString("colSequence"));
      spNewSequence = new JABSSpinField();
      spNewSequence.setName("spNewSequence");
      spNewSequence.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
      // The new sequence is limited to the range 0 to 99.
      spNewSequence.setMinMaxValues(0, 99);
      txtOldSequence = new JABSRedisplayField();
      txtOldSequence.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
      txtOldSequence.setName("txtOldSequence");
    }
    
    // The row counter is incremented before each row, so skipped optional rows leave no gap.
    // Column 1 holds labels, columns 2 to 3 the From side and columns 5 to 7 the To side.
    int row = 0;
    mainPanel = new ABSGridBagPanel();
    row++;
    mainPanel.addFilledComponent(lblFrom,row,2,2,1,GridBagConstraints.HORIZONTAL);
    mainPanel.addFilledComponent(lblTo,row,5,3,1,GridBagConstraints.HORIZONTAL);
    row++;
    mainPanel.addComponent(lblDay,row,1);
    mainPanel.addComponent(txtFromDay,row,2,2,1);
    mainPanel.addComponent(cmbToDay,row,5,3,1);
    row++;    
    mainPanel.addComponent(lblRoute,row,1);
    mainPanel.addComponent(txtFromRoute,row,2,2,1);
    mainPanel.addComponent(cmbToRoute,row,5,3,1);
    row++;
    mainPanel.addComponent(lblStop,row,1);
    mainPanel.addComponent(txtFromStop,row,2);
    mainPanel.addComponent(ntfToStop,row,5,3,1);
    if (hasRouteSorting && ssDeliverySortSeqReusage >= 0) {
        row++;
        mainPanel.addComponent(lblSequence, row, 1);
        mainPanel.addComponent(txtOldSequence, row, 2);
        mainPanel.addComponent(spNewSequence, row, 5, 3, 1);
    }
    // Without CHANGEDELIVERYWEEK set to 1 the scheme combos are still created and filled but not
    // shown, and the listeners keep reading them.
    if(ssCHANGEDELIVERYWEEK==1){
      row++;
      mainPanel.addComponent(lblDeliveryScheme,row,1);
      mainPanel.addComponent(cmbFromDeliveryScheme,row,2,2,1);
      mainPanel.addComponent(lblToChangeWeek,row,4);
      mainPanel.addComponent(ntfToChangeWeek,row,5);
      mainPanel.addComponent(cmbToDeliveryScheme,row,6,2,1);
    }
      // The date row is always added, whatever the settings.
      row++;
      mainPanel.addComponent(lblLastVisitedDate,row,1);
      mainPanel.addComponent(dfdLastVisitedDate,row,2);
      mainPanel.addComponent(txtLastVisitedDate,row,3);
      mainPanel.addComponent(lblFirstVisitedDate,row,4);
      mainPanel.addComponent(dfdFirstVisitedDate,row,5,2,1);
      mainPanel.addComponent(txtFirstVisitedDate,row,7);
  }
  
    /**
     * Proposes a sort sequence for the chosen target route by asking the server for the first
     * unique sequence under the reusage setting. It does nothing without the sequence controls,
     * for a null route, for a route with ID -1, or when the route equals the last one handled. A
     * server error shows 0. oldRouteSelected is only updated after a valid route has been handled.
     */
    private void actionSetDefaultNewSortSequence(Route selectedItem) {
        if (!hasRouteSorting || ssDeliverySortSeqReusage < 0) {
            return;
        }

        if (selectedItem != null && selectedItem.getID() != -1) {
            if (oldRouteSelected != null) {
                if (selectedItem.getID() == oldRouteSelected.getID()) {
                    return;
                }
            }

            try {

                spNewSequence.setIntValue(ProxyAppServer.getInstance().getDeliveryMgr()
                 .getFirstUniqueSequence(selectedItem.getID(), ssDeliverySortSeqReusage));
            } catch (ServerArchipelException e1) {
                spNewSequence.setIntValue(0);
            }
            oldRouteSelected = selectedItem;
        }
    }
  
  private void actionSetNewSortSequence(short sortSequence) {
      routeStop.setSortSequence(sortSequence);
  }

  /**
   * A day change reloads the routes for that day and keeps the stop's own route when the day
   * number is unchanged; otherwise the first route is taken. It then clears the change week,
   * reloads the To schemes, preselects one matching the From scheme's frequency (or the default
   * for the multiple item) and recalculates. A route change only resets the stop number, and a
   * scheme change only recalculates.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if(e.getSource()==cmbToDay){
      if(cmbToDay.getSelectedItem()==null){
        cmbToRoute.removeAllItems();
      } else {
        cmbToRoute.refresh((Day)cmbToDay.getSelectedItem());

        if(((Day)cmbToDay.getSelectedItem()).getDayNumber() == routeStop.getRoute().getDrivingDay().getDayNumber()){
          cmbToRoute.setSelectedItem(routeStop.getRoute());
        } else {
          cmbToRoute.setSelectedIndex(0);
        }
        ntfToChangeWeek.clearField();
        cmbToDeliveryScheme.refresh();
        DeliveryScheme fromDeliveryScheme = (DeliveryScheme)cmbFromDeliveryScheme.getSelectedItem();
        // The multiple item has no single frequency to match, so the default scheme is used
        // instead.
        if (!fromDeliveryScheme.equals(DeliverySchemeComboBox.MULTIPLE_DELIVERY_SCHEME_ITEM)) {
          cmbToDeliveryScheme.setDefaultDeliverySchemeFromFreq(fromDeliveryScheme.getFrequency());
        } else {
          cmbToDeliveryScheme.setSelectedItem(defaultDeliveryScheme);
        }
        recalculateFirstVisitedDate();
      }
    } else if(e.getSource()==cmbToRoute){
      ntfToStop.setValue((long)0);      
    } else if(e.getSource()==cmbToDeliveryScheme){
      recalculateFirstVisitedDate();      
    }
  }

  /**
   * Rejects change weeks that are already over. With current week 20, if the target day number is
   * not after today's day number, week 20 is cleared because this week's delivery day has passed,
   * and only week 21 or later is kept. If the target day is later in the week, week 20 is kept and
   * week 19 is cleared. A cleared week counts as 0 and reloads the schemes unfiltered; otherwise
   * they are reloaded for the current year and that week.
   */
  private final class ChangeWeekFocusListener implements FocusListener {
    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        Date now = new Date(System.currentTimeMillis());
        int currentDay = ABSUtil.getABSDayOfWeek(now);
        int currentWeek = ABSUtil.getWeekNumber(now);
        int changeWeek = (int) ntfToChangeWeek.getValue();

        if (((Day) cmbToDay.getSelectedItem()).getDayNumber() <= currentDay) {
            if (changeWeek <= currentWeek) {
                ntfToChangeWeek.clearField();
                changeWeek = 0;
            }
        } else {
            if (changeWeek < currentWeek) {
                ntfToChangeWeek.clearField();
                changeWeek = 0;
            }
        }

        if (changeWeek == 0) {
            cmbToDeliveryScheme.refresh();
        } else {
            cmbToDeliveryScheme.refresh(ABSUtil.getYearNumber(new Date(System.currentTimeMillis())), changeWeek);
        }

        DeliveryScheme fromDeliveryScheme = (DeliveryScheme)cmbFromDeliveryScheme.getSelectedItem();
        if (!fromDeliveryScheme.equals(DeliverySchemeComboBox.MULTIPLE_DELIVERY_SCHEME_ITEM)) {
            cmbToDeliveryScheme.setDefaultDeliverySchemeFromFreq(fromDeliveryScheme.getFrequency());
        } else {
            cmbToDeliveryScheme.setSelectedItem(defaultDeliveryScheme);
        }
        recalculateFirstVisitedDate();
    }
  }

  /**
   * Arms both one-shot flags so the next programmatic date change on each date field is ignored by
   * its listener.
   */
  private void setVisitedDatesToDefault(){
    isDefaultFirstVisitedDate = true;
    isDefaultLastVisitedDate = true;
  }

  /**
   * Places the last visit field on the From route's driving day and mirrors the resulting date;
   * without a stop nothing changes.
   */
  private void setLastVisitedDate(){
    if(routeStop==null){
      return;
    }

    dfdLastVisitedDate.setDeliveryDay(routeStop.getRoute().getDrivingDay().getDayNumber());
    txtLastVisitedDate.setDate(dfdLastVisitedDate.getDate());
  }

  /**
   * Places the first visit field on the selected To day, if any, and mirrors the resulting date;
   * without a stop nothing changes.
   */
  private void setFirstVisitedDate(){
    if(routeStop==null){
      return;
    }

    if(cmbToDay.getSelectedItem()!=null) {
      dfdFirstVisitedDate.setDeliveryDay(((Day)cmbToDay.getSelectedItem()).getDayNumber());
    }
    txtFirstVisitedDate.setDate(dfdFirstVisitedDate.getDate());
  }

  /**
   * The weekday comes from the To day, else the stop's driving day, else today. The start is the
   * later of now and the last visit date; an empty field gives -1, so now wins. A change week
   * shifts the start by 7 times the week difference: current week 20 and change week 23 add 21
   * days. The date of the weekday in the start's week is taken, moved on a week if it falls before
   * the start, then adjusted for the To scheme.
   */
  private void recalculateFirstVisitedDate(){
    int dayOfWeek=1;
    if(cmbToDay.getSelectedItem()!=null){
      dayOfWeek = ((Day)cmbToDay.getSelectedItem()).getDayNumber();
    } else if(routeStop!=null){
      dayOfWeek = routeStop.getRoute().getDrivingDay().getDayNumber();
    } else {
      dayOfWeek = ABSUtil.getABSDayOfWeek(new Date(System.currentTimeMillis()));
    }
    
    Date defaultFirstVisitedDate = new Date(Math.max(System.currentTimeMillis(), (dfdLastVisitedDate.getDate() == null) ? -1 : dfdLastVisitedDate.getDate().getTime()));
    int changeWeek = (int)ntfToChangeWeek.getValue();
    int currWeek = ABSUtil.getWeekNumber(new Date(System.currentTimeMillis()));
    Date startingFirstVisitedDate = changeWeek == 0 ? defaultFirstVisitedDate : ABSUtil.getDatePlusDays(defaultFirstVisitedDate, 7 * (changeWeek - currWeek));

    // Uses the year the week belongs to, so a week that spans new year resolves within that week.
    Date recalculatedDate = ABSUtil.getDateFromYearWeekDay(ABSUtil.getYearNumberOfWeek(startingFirstVisitedDate),
                                                           ABSUtil.getWeekNumber(startingFirstVisitedDate),
                                                           ABSUtil.fromABSToJavaDayOfWeek(dayOfWeek));
    // For example, a Thursday start and a Monday target give that week's Monday, which is earlier,
    // so the next Monday is used.
    if (ABSUtil.compareSQLDates(recalculatedDate, startingFirstVisitedDate) < 0)
        recalculatedDate = ABSUtil.getDatePlusDays(recalculatedDate, 7);

    // The scheme-based adjustment is delegated to the shared delivery scheme utility with the
    // server proxy.
    recalculatedDate = DeliverySchemeProceduresUtil.getFirstVisitedDate(ProxyAppServer.getInstance(),
			dayOfWeek,
			(DeliveryScheme) cmbToDeliveryScheme.getSelectedItem(),
			recalculatedDate);

    dfdFirstVisitedDate.setDate(recalculatedDate);
    // setFirstVisitedDate then re-applies the To day to the field and copies the result into the
    // redisplay field.
    setFirstVisitedDate();
  }

  /**
   * Returns true once the move thread has started, so the dialog can close while the server works.
   * The sequence is sent as 0 when the sequence controls were not built.
   */
  @Override
  public boolean actionOk(){
    if(!validateSelections()){
      return false;
    }

    try{
      new MyThread(routeStop, selectFromDayNumber, selectToDayNumber, selectFromDeliverySchemeCode,
            selectToDeliverySchemeCode, selectLastVisitedDate, selectFirstVisitedDate, 
            ((Route)cmbToRoute.getSelectedItem()).getRouteNumber(), (int)ntfToStop.getValue(), selectDepotCode, jCustomer, customer.getID(), 
            spNewSequence != null ? spNewSequence.getIntValue() : 0).start();

      return true;
    } catch(Exception ex){
      if(progressDlg!=null) progressDlg.dispose();
      ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_move_stop_"));
    }

    return false;
  }

  /**
   * Checks run in a fixed order; the first failure shows a message and returns false. As a side
   * effect, the method fills the select fields that actionOk hands to the move thread.
   */
  private boolean validateSelections(){
    Date today = new Date(System.currentTimeMillis());
    
    try{
      if(cmbToRoute.getSelectedItem()==null){
        JOptionPane.showMessageDialog(this,res.getString("Route_should_be"),res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      if(!ntfToStop.isFilled()){
        JOptionPane.showMessageDialog(this,res.getString("Stop_should_be_filled"),res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      // Moving a stop onto its own route and stop number changes nothing and is refused.
      if(routeStop.getRoute().getID()==((Route)cmbToRoute.getSelectedItem()).getID() && routeStop.getStopNumber()==ntfToStop.getValue()){
        JOptionPane.showMessageDialog(this,res.getString("You_should_define_a"),res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      selectFromDayNumber = routeStop.getRoute().getDrivingDay().getDayNumber();
      selectToDayNumber = ((Day)cmbToDay.getSelectedItem()).getDayNumber();
      DeliveryScheme fromDeliveryScheme = (DeliveryScheme)cmbFromDeliveryScheme.getSelectedItem();
      DeliveryScheme toDeliveryScheme = (DeliveryScheme)cmbToDeliveryScheme.getSelectedItem();
      // A target route without a depot sends an empty depot code.
      selectDepotCode = ((Route)cmbToRoute.getSelectedItem())!=null && ((Route)cmbToRoute.getSelectedItem()).getDepot()!=null ? ((Route)cmbToRoute.getSelectedItem()).getDepot().getCode() : "";
      // The last visit date comes from the field, else from the server value, else yesterday.
      if(dfdLastVisitedDate.getDate() != null){
        selectLastVisitedDate = dfdLastVisitedDate.getSQLDate();
      }else{
        if(lastVisitedDateFromDB != null){
          selectLastVisitedDate = lastVisitedDateFromDB;
        }else{
          //Take the day before today.
          selectLastVisitedDate = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -1);
        }
      }
      selectFirstVisitedDate = dfdFirstVisitedDate.getSQLDate();

      // The first visit date may not be before today, nor before the last visit date.
      if(ABSUtil.compareSQLDates(selectFirstVisitedDate, today) < 0){
        JOptionPane.showMessageDialog(this, res.getString("msgStartDate"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
        return false;
      }

      if(ABSUtil.compareSQLDates(selectFirstVisitedDate, selectLastVisitedDate) < 0){
        JOptionPane.showMessageDialog(this, res.getString("msgStartEnd"), res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
        return false;
      }

      if(selectToDayNumber == selectFromDayNumber){ //The day has not been modified.
        if(ABSUtil.compareSQLDates(selectFirstVisitedDate, selectLastVisitedDate) < 0){
          JOptionPane.showMessageDialog(this, res.getString("msgStartDate3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      
      // The server's answer about the target stop decides the branch below. Result 1 is refused
      // only for a non-zero stop when STOPNRUNIQUE is 0 and MOVESTOPMOVEUP either is 0 or is 1
      // with an unchanged route. Result 3 is always refused. Results 2 and 4 ask for confirmation,
      // after which 4 is still refused and 2 continues. Result 5 is refused.
      int ret = ProxyAppServer.getInstance().getDeliveryMgr().isRouteStopDefined(customer.getID(), 
    		    		  				((Route)cmbToRoute.getSelectedItem()).getID(), (int)ntfToStop.getValue(), routeStop.getDeliveryPoint() == null ? -1 : routeStop.getDeliveryPoint().getID(), ABSUtil.fromDateToLong(selectLastVisitedDate));
      if(ret==1 && ntfToStop.getValue() != 0 && ssSTOPNRUNIQUE==0 && 
    		  (ssMOVESTOPMOVEUP==0 || (ssMOVESTOPMOVEUP==1 && routeStop.getRoute().getID()==((Route)cmbToRoute.getSelectedItem()).getID()))){
        JOptionPane.showMessageDialog(this,res.getString("Route_Stop_is_defined"),res.getString("Error1"),JOptionPane.ERROR_MESSAGE);        
        return false;
      } else if(ret==3) {
        JOptionPane.showMessageDialog(this,res.getString("Stop_number")+" "+ntfToStop.getValue()+" "+res.getString("already_defined_for1"),res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
        return false;
      } else if(ret==2 || ret==4){
      	int opt = JOptionPane.showConfirmDialog(this,res.getString("Stop_number")+" "+ntfToStop.getValue()+" "+res.getString("already_defined_for"),res.getString("Question"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
      	if(opt==JOptionPane.NO_OPTION)
      		return false;
      	
        if(ret==4){
          JOptionPane.showMessageDialog(this,res.getString("Stop_number")+" "+ntfToStop.getValue()+" "+res.getString("msgToRouteStop")+" " + res.getString("alertNotActive"),res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
          return false;
        }

        
        // After confirmation, the move uses the scheme of the stop already defined on the target
        // number instead of the one chosen in the combo.
        DeliverySchemesPerStop toRS = ProxyAppServer.getInstance().getDeliveryMgr().getDeliverySchemeRouteStopForCustomerRouteStopNr(customer.getID(), ((Route)cmbToRoute.getSelectedItem()).getID(),
        																	((Day)cmbToDay.getSelectedItem()).getID(), (int)ntfToStop.getValue());
        toDeliveryScheme = toRS.getDeliveryscheme();                                                            
      }
      
      //Check whether there is an inactive stop on the target stop number
      if(ret == 5){
        JOptionPane.showMessageDialog(this, res.getString("msgInactiveStopAlreadyExists") + 
        					" " + ntfToStop.getValue() + res.getString("moveNotPossible"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      // check for not delivered departments on this day
      String departmentsNotDeliveredOnDay = ProxyAppServer.getInstance().getDeliveryMgr().findNotDeliveredDepartmentsOnDay(
    		  ((Day)cmbToDay.getSelectedItem()).getID(), customer.getID(), routeStop.getDeliveryPoint() == null ? -1 : routeStop.getDeliveryPoint().getID());
      if(departmentsNotDeliveredOnDay != null){
    	String dayDesc = ((Day)cmbToDay.getSelectedItem()).getDescription(ABSSettings.getCurrentLanguage()).getDescription();
	    int option = JOptionPane.showConfirmDialog(this, res.getString("findNotDeliveredDepartments1") + " " + departmentsNotDeliveredOnDay
    		  + " " + res.getString("findNotDeliveredDepartments2") + dayDesc + "." + " " + res.getString("findNotDeliveredDepartments3"), 
    		  res.getString("Question"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    	if(option == JOptionPane.NO_OPTION) return false;
      }

      // Scheme codes are sent only when CHANGEDELIVERYWEEK is non-zero; with value 1 they are sent
      // only if the From and To codes differ. The From code is null for the multiple item. In
      // every other case both codes are null.
      if(ssCHANGEDELIVERYWEEK!=0){
        if(ssCHANGEDELIVERYWEEK!=1 || !fromDeliveryScheme.getCode().equals(toDeliveryScheme.getCode())){
          if (fromDeliveryScheme.equals(DeliverySchemeComboBox.MULTIPLE_DELIVERY_SCHEME_ITEM)) {
            selectFromDeliverySchemeCode = null;
          } else {
            selectFromDeliverySchemeCode = fromDeliveryScheme.getCode();
          }                                                               

          selectToDeliverySchemeCode = toDeliveryScheme.getCode();
        } else {
          selectFromDeliverySchemeCode = null;
          selectToDeliverySchemeCode = null;
        }
      } else {
        selectFromDeliverySchemeCode = null;
        selectToDeliverySchemeCode = null;
      }

      // The target route's stops are loaded once and cached on the Route object, then the sequence
      // is checked for uniqueness through the UniqueSortSequence method, which alone decides the
      // result.
      if(hasRouteSorting && ssDeliverySortSeqReusage >= 0){
        // check for sort seq
        Route route = (Route)cmbToRoute.getSelectedItem();
        
        if (route.getAllRouteStops() == null) {
          route.setAllRouteStops(ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopsForRouteControlCreation(route.getID()));
        }
  
        short sortSequence = (short)spNewSequence.getIntValue();
        if(verifyUniqueRouteStopsSortSequence(route, routeStop, res, sortSequence, ssDeliverySortSeqReusage, this)){
        	return true;
        }
      	return false;
      }
      
      return true;
    } catch(Exception ex){
      ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
    }

    return false;
  }

  /**
   * The constructor runs on the caller's thread: it shows the progress dialog, registers this
   * object as its process listener and starts a CallbackThread. That thread feeds server progress
   * into the dialog through a callback object keyed by this thread's hash code. run then calls the
   * server procedure, and processFinished refreshes the calling view.
   */
  private class MyThread extends Thread implements ABSProcessListener{
    RouteStop routeStop;
    int fromDayNumber;
    int toDayNumber;
    String fromDeliverySchemeCode;
    String toDeliverySchemeCode;
    Date firstVisitedDate;
    Date lastVisitedDate;
    int toRouteNumber;
    int toStopNumber;
    String depotCode;
    JCustomer jCustomer;
    long customerID;
    int sortSequence;
    
    MyThread(RouteStop routeStop, int selectFromDayNumber, int selectToDayNumber, String selectFromDeliverySchemeCode,
             String selectToDeliverySchemeCode, Date lastVisitedDate, Date firstVisitedDate, 
             int selectToRouteNumber, int selectToStopNumber, String depotCode, JCustomer jCustomer, 
             long customerID, int sortSequence) throws RemoteException {
        progressDlg = new JGenerationProgress(res.getString("Move_Route_Stop"),false,true,true);
        progressDlg.setSize(600,300);
        progressDlg.setVisible(true);        
        progressDlg.addABSProcessListener(this);

        this.routeStop = routeStop;
        this.fromDayNumber = selectFromDayNumber;
        this.toDayNumber = selectToDayNumber;
        this.fromDeliverySchemeCode = selectFromDeliverySchemeCode;
        this.toDeliverySchemeCode = selectToDeliverySchemeCode;
        this.lastVisitedDate = lastVisitedDate;
        this.firstVisitedDate = firstVisitedDate;
        this.toRouteNumber = selectToRouteNumber;
        this.toStopNumber = selectToStopNumber;
        this.depotCode = depotCode;
        this.jCustomer = jCustomer;
        this.customerID = customerID;
        this.sortSequence = sortSequence;

        CallbackObject callbackObj = new CallbackObject("" + hashCode());
        progressDlg.setCallbackObject(callbackObj);
        progressDlg.setNoOfSubunitsBar(1);
      
        CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
        callbackThread.start();
    }

    @Override
    public void processStarted() {}
    
    /**
     * From the customer form, the delivery grids are refreshed and the customer is reloaded, set
     * as the form's object and marked unchanged. From the route stops table, it is refreshed only
     * if at least one object was processed.
     */
    @Override
    public void processFinished() {
      if(jCustomer!=null){
        jCustomer.refreshDeliveryGrids(true, true);
        try{
          customer = (Customer)jCustomer.load(customerID);
          jCustomer.setCurrentObject(customer);
          jCustomer.setSomethingChanged(false);
        }catch (Exception ex){
          ExceptionHandler.handleWithDialog(ex, "Cannot refresh customer screen");
        }
      } else {
    	 if (progressDlg.getProcessedObjects()!=null && progressDlg.getProcessedObjects().size()>0){
           routeStopsTable.actionRefreshWithoutFireSomethingChanged();
         }
      }
    }
    
    /**
     * The From side is taken from the route stop itself and the To side from the captured values.
     * Dates travel as longs, and a missing delivery point sends an empty code. A cancellation is
     * swallowed; any other failure closes the progress dialog and shows an error.
     */
    @Override
    public void run(){
      try {
        ProxyAppServer.getInstance().getDeliveryMgr().moveRouteStopProcedure(progressDlg.getCallbackObject(), ABSUtil.fromDateToLong(firstVisitedDate), ABSUtil.fromDateToLong(lastVisitedDate), customer.getNumber(),
        			(routeStop.getDeliveryPoint() != null ? routeStop.getDeliveryPoint().getCode() : ""), fromDayNumber, routeStop.getRoute().getRouteNumber(), depotCode, routeStop.getStopNumber(), fromDeliverySchemeCode,
        			toDayNumber, toRouteNumber, toStopNumber, toDeliverySchemeCode, sortSequence);
      } catch(ProcessCancelledException ex){
        //do nothing
      } catch(Exception ex){
        progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_move_stop_"));
      }
    }
  }
}
