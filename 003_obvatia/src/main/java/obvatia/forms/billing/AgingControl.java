/*
 * Shows a customer's receivable aging as a column of labeled figures and supplies the static rule
 * that places one amount into one aging bucket. The constructor builds the layout with jbInit and
 * then reads the ARAGINGMETHOD setting. populateAgeControls asks the billing manager for the
 * customer's open aging totals, formats them with the customer's currency decimals, fills the
 * fields and derives the total open figure from them. A null customer or a failed query blanks
 * every field. getAmount and its helper getStartDate are static and share no state with the panel:
 * given a method code, dates and one AGE_ constant, getAmount returns the amount if the
 * transaction falls in that bucket and 0.0 otherwise.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSNumberFormat;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AgingControl extends JPanel {

  /**
   * Captions for the left column, one per row from the Aging heading down to Total Open.
   */
  JLabel             lblAging;
  JLabel             lblCurrent;
  JLabel             lbl30Days;
  JLabel             lbl60Days;
  JLabel             lbl90Days;
  JLabel             lbl120Days;
  JLabel             lblUnapplied;
  JLabel             lblTotalOpen;

  /**
   * Value fields for the right column, each on the same row as its caption.
   */
  JABSRedisplayField txtCurrent;
  JABSRedisplayField txt30Days;
  JABSRedisplayField txt60Days;
  JABSRedisplayField txt90Days;
  JABSRedisplayField txt120Days;
  JABSRedisplayField txtUnapplied;
  JABSRedisplayField txtTotalOpen;

  ABSGridBagPanel    panel1;
  ABSNumberFormat    numberFormat;
  /**
   * Stays -1 until populateAgeControls receives a customer, and then keeps that customer's ID.
   */
  long               cust_id          = -1;
  /**
   * Read from the ARAGINGMETHOD setting after the layout is built, so it stays 0 if jbInit throws.
   */
  int                settingAragingMethod;

  /**
   * These values serve as the interval codes for getAmount; any other interval value falls to a
   * default branch and yields 0.0.
   */
  public static final int AGE_CURRENT = 0;
  public static final int AGE_30      = 30;
  public static final int AGE_60      = 60;
  public static final int AGE_90      = 90;
  public static final int AGE_120     = 120;

  /**
   * Layout errors and setting-lookup errors go to the same handler. The object is still returned,
   * so a caller may get a partly built panel.
   */
  public AgingControl() {
    try {
      jbInit();
      settingAragingMethod = ProxyAppServer.getInstance().getIntegerSettingValue(
          "ARAGINGMETHOD");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Builds two grid columns: captions in column 1 at rows 1 to 8, and value fields in column 2 at
   * rows 2 to 8, so the Aging heading row has no field.
   */
  public void jbInit() throws Exception {
    setLayout(new BorderLayout());

    panel1 = new ABSGridBagPanel();
    panel1.setOpaque(false);

    lblAging = new JLabel();
    lblAging.setText("Aging");
    lblAging.setForeground(Color.white);

    lblCurrent = new JLabel();
    lblCurrent.setText("Current");
    lblCurrent.setForeground(Color.white);

    lbl30Days = new JLabel();
    lbl30Days.setText("30 Days");
    lbl30Days.setForeground(Color.white);

    lbl60Days = new JLabel();
    lbl60Days.setText("60 Days");
    lbl60Days.setForeground(Color.white);

    lbl90Days = new JLabel();
    lbl90Days.setText("90 Days");
    lbl90Days.setForeground(Color.white);

    lbl120Days = new JLabel();
    lbl120Days.setText("120 Days");
    lbl120Days.setForeground(Color.white);

    lblUnapplied = new JLabel();
    lblUnapplied.setText("Unapplied Credits");
    lblUnapplied.setForeground(Color.white);

    lblTotalOpen = new JLabel();
    lblTotalOpen.setText("Total Open");
    lblTotalOpen.setForeground(Color.white);

    txtCurrent = new JABSRedisplayField();
    txtCurrent.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

    txt30Days = new JABSRedisplayField();
    txt30Days.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

    txt60Days = new JABSRedisplayField();
    txt60Days.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

    txt90Days = new JABSRedisplayField();
    txt90Days.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

    txt120Days = new JABSRedisplayField();
    txt120Days.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

    txtUnapplied = new JABSRedisplayField();
    txtUnapplied.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

    txtTotalOpen = new JABSRedisplayField();
    txtTotalOpen.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

    // Captions are stretched horizontally to fill their cells, while the value fields use the
    // plain add at their preferred SHORT_2_FIELD size.
    panel1.addFilledComponent(lblAging, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    panel1.addFilledComponent(lblCurrent, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
    panel1.addFilledComponent(lbl30Days, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL);
    panel1.addFilledComponent(lbl60Days, 1, 4, 1, 1, GridBagConstraints.HORIZONTAL);
    panel1.addFilledComponent(lbl90Days, 1, 5, 1, 1, GridBagConstraints.HORIZONTAL);
    panel1.addFilledComponent(lbl120Days, 1, 6, 1, 1, GridBagConstraints.HORIZONTAL);
    panel1.addFilledComponent(lblUnapplied, 1, 7, 1, 1, GridBagConstraints.HORIZONTAL);
    panel1.addFilledComponent(lblTotalOpen, 1, 8, 1, 1, GridBagConstraints.HORIZONTAL);

    panel1.addComponent(txtCurrent, 2, 2, 1, 1);
    panel1.addComponent(txt30Days, 2, 3, 1, 1);
    panel1.addComponent(txt60Days, 2, 4, 1, 1);
    panel1.addComponent(txt90Days, 2, 5, 1, 1);
    panel1.addComponent(txt120Days, 2, 6, 1, 1);
    panel1.addComponent(txtUnapplied, 2, 7, 1, 1);
    panel1.addComponent(txtTotalOpen, 2, 8, 1, 1);

    // Adding the grid at WEST keeps it at its preferred width on the left instead of stretching
    // across the panel.
    add(panel1, BorderLayout.WEST);
  }

  /**
   * <p>Overridden so we can paint a gradient background on this.</p>
   * @param gr Graphics
   */
  @Override
  public void paintComponent(Graphics gr) {
    // The default paint runs first so the band drawn after it stays on top of the background.
    super.paintComponent(gr);
    int width = getWidth();
    Graphics2D g2d = (Graphics2D) gr;
    // Both ends of the gradient use the same colour, so the result is a solid band 20 pixels high
    // across the full current width, repainted on every paint.
    GradientPaint gp = new GradientPaint(0, 0, ABSStyleProperties.freshBlue, 0, 20,
        ABSStyleProperties.freshBlue);
    g2d.setPaint(gp);
    g2d.fillRect(0, 0, width, 20);
  }

  /**
   * Fills the fields for one customer. A null customer, or the recursive call made after a
   * failure, blanks every field and leaves cust_id unchanged.
   */
  public void populateAgeControls(Customer cust) {
    if (cust == null) {

      txtCurrent.setText("");
      txt30Days.setText("");
      txt60Days.setText("");
      txt90Days.setText("");
      txt120Days.setText("");
      txtUnapplied.setText("");
      txtTotalOpen.setText("");
      return;

    }
    
    // cust_id is set before the query, so it changes even when the lookup later fails.
    cust_id = cust.getID();

    ARAgingControlDTO arAgingControlDTO = new ARAgingControlDTO();
    try {
      // The open and not_child_consolid conditions are always present; the customer condition
      // differs by billing setup.
      SelectionCriteria sc1 = new SelectionCriteria();
      sc1.addCondition("open", 1, "null", 9);
      sc1.addCondition("not_child_consolid", 1, "null", 9);
      
      CustomerBillingInfo cbi = cust.getCustomerBillingInfo();
      
      // customers paid by another customer are looked up as debtor or pay-by customer
      if (cbi!=null && cbi.getPayByCustomerType()!=0){
        sc1.addCondition("debtorOrPayByCust", 1, cust_id, 9); 
      } else {
        sc1.addCondition("customer", 1, cust.getID(), 9);  
      }             
      
      // Any exception from building the criteria or from this call reaches the catch below, which
      // blanks the fields instead of showing stale numbers.
      arAgingControlDTO = ProxyAppServer.getInstance().getBillingMgr().
          getFinancialAggingInformation(sc1);
    }
    catch (Exception ex) {
      // A failed lookup is logged and every field is blanked.
      ExceptionHandler.handleWithLogOnly(ex, "Error retrieving arAgingControl");
      populateAgeControls(null);
      return;
    }

    // Minimum and maximum fraction digits are set to the same value, so every figure shows exactly
    // the currency's invoice-amount decimals.
    numberFormat = new ABSNumberFormat();
    numberFormat.setMaximumFractionDigits(cust.getCurrency().getInvoiceAmountDecimals());
    numberFormat.setMinimumFractionDigits(cust.getCurrency().getInvoiceAmountDecimals());

    txtCurrent.setText(numberFormat.formatABS(arAgingControlDTO.getAmountCurrent()));
    txt30Days.setText(numberFormat.formatABS(arAgingControlDTO.getAmount30()));
    txt60Days.setText(numberFormat.formatABS(arAgingControlDTO.getAmount60()));
    txt90Days.setText(numberFormat.formatABS(arAgingControlDTO.getAmount90()));
    txt120Days.setText(numberFormat.formatABS(arAgingControlDTO.getAmount120()));
    txtUnapplied.setText(numberFormat.formatABS(arAgingControlDTO.getAmountUnapplied()));
    // Total open is the five aging buckets summed minus unapplied credits. For example, buckets
    // 100, 50, 0, 0, 0 with 20 unapplied show 130.
    txtTotalOpen.
        setText(numberFormat.formatABS(arAgingControlDTO.getAmountCurrent() +
                                       arAgingControlDTO.getAmount30() +
                                       arAgingControlDTO.getAmount60() +
                                       arAgingControlDTO.getAmount90() +
                                       arAgingControlDTO.getAmount120() -
                                       arAgingControlDTO.getAmountUnapplied()));

  }

  
 /**
  * Review the SettingValue of settingAragingMethod and return the amount according with the account date.
  */
  public static Double getAmount(int settingAragingMethod,
                                 Double amount,
                                 Date arTransactionDate,
                                 java.sql.Date baseDate,
                                 int interval){
    
    // Each call measures against the current system time, so the same transaction can move to an
    // older bucket on a later day.
    java.sql.Date currentDate = new Date(System.currentTimeMillis());
    
    // 1: age in days since the transaction date
    if (settingAragingMethod==1){
      // Whole days come from integer division of the millisecond difference by 86400000, which
      // truncates. With a null transaction date the age stays 0, so the amount counts as current.
      long age = 0l;
      if (currentDate!=null && arTransactionDate!=null){
               age = ((currentDate.getTime()-arTransactionDate.getTime())/86400000);
      }
      // The bands are half-open: 0 to 29, 30 to 59, 60 to 89, 90 to 119, and 120 or more. For
      // example, an age of 45 returns the amount only for AGE_30.
      switch (interval){
        case AGE_CURRENT :  return age<30?amount:Double.valueOf(0.0);
                            
        case AGE_30      :  return (30<=age&&age<60)?amount:Double.valueOf(0.0);
                            
        case AGE_60      :  return (60<=age&&age<90)?amount:Double.valueOf(0.0);
                            
        case AGE_90      :  return (90<=age&&age<120)?amount:Double.valueOf(0.0);
        
        case AGE_120     :  return (age>=120)?amount:Double.valueOf(0.0);
        
        default          :  break;  
      }
    // 2: age by calendar month of the transaction date
    } else if (settingAragingMethod==2){
      
      Date startDate   = null;
      Date startDate30 = null;
      Date startDate60 = null;
      Date startDate90 = null;

      // The current month and year are read again here rather than taken from currentDate.
      int  currentMonth = ABSUtil.getMonthNumber(new Date(System.currentTimeMillis()));
      int  currentYear  =  ABSUtil.getYearNumber(new Date(System.currentTimeMillis()));
      
      // Each bound is one more month step back than the one before. The buckets below are ranges
      // between neighbouring bounds, each including its lower bound and excluding its upper bound.
      startDate  = getStartDate(1,currentMonth,currentYear);
      startDate30= getStartDate(2,currentMonth,currentYear);
      startDate60= getStartDate(3,currentMonth,currentYear);
      startDate90= getStartDate(4,currentMonth,currentYear);
    

      switch (interval){
        // Dates on or after the bound count as current. A date equal to startDate stays here,
        // because the 30 bucket uses < on the same bound.
        case AGE_CURRENT :  if (ABSUtil.compareSQLDates(arTransactionDate,startDate)>=0){
                               return amount;
                            } else {
                               return 0.0;
                            }
                             
        case AGE_30      :  if (ABSUtil.compareSQLDates(arTransactionDate,startDate30)>=0 && 
                               ABSUtil.compareSQLDates(arTransactionDate,startDate)<0){
                               return amount;
                            } else {
                               return 0.0;
                            }                            
                            
        case AGE_60      :  if (ABSUtil.compareSQLDates(arTransactionDate,startDate60)>=0 && 
                               ABSUtil.compareSQLDates(arTransactionDate,startDate30)<0){
                               return amount;
                            } else {
                               return 0.0;
                            }               
        
        case AGE_90      :  if (ABSUtil.compareSQLDates(arTransactionDate,startDate90)>=0 && 
                               ABSUtil.compareSQLDates(arTransactionDate,startDate60)<0){
                               return amount;
                            } else {
                               return 0.0;
                            } 
        
        // Everything before the fourth month's start, however old, accumulates here.
        case AGE_120     :  if (ABSUtil.compareSQLDates(arTransactionDate,startDate90)<0){
                               return amount;
                            } else {
                               return 0.0;
                            } 
        
        default          :  break;  
        
     }
      
    // otherwise: age in days past the base date (transaction date when missing)
    } else {
      // A missing base date falls back to the transaction date, so days are then counted from the
      // transaction itself.
      if (baseDate==null) baseDate = arTransactionDate;
      long days = ABSUtil.getNoDaysInBetween(currentDate,baseDate);
      // Any current date on or before the base date counts as current, whatever days holds. The
      // later buckets all require the base date to be past.
      boolean currentDayMinor = (ABSUtil.compareSQLDates(currentDate,baseDate)<=0);
      switch (interval){
        case AGE_CURRENT :  return currentDayMinor?amount:Double.valueOf(0.0);
                            
        // Past-due bands run up to 30, 31 to 60, 61 to 90, and above 90 days. For example, if
        // getNoDaysInBetween reports 45, only AGE_60 returns the amount.
        case AGE_30      :  return (!currentDayMinor && days<=30)?amount:Double.valueOf(0.0);
                            
        case AGE_60      :  return (!currentDayMinor && 30<days && days<=60)?amount:Double.valueOf(0.0);
                            
        case AGE_90      :  return (!currentDayMinor && 60<days && days<=90)?amount:Double.valueOf(0.0);
        
        case AGE_120     :  return (!currentDayMinor && 90<days )?amount:Double.valueOf(0.0);
        
        default          :  break;  
      }      
      
    }
    
    // Reached only when the interval matches none of the constants.
    return 0.0;

  }
  
  /**
   * Moves back minus months from the given month and wraps once into the previous year. For
   * example, month 2 with minus 4 gives -2, which becomes 10 of the prior year.
   */
  public static Date getStartDate(int minus, int currentMonth, int currentYear) {
    int month = currentMonth - minus;
    int year = currentYear;
    // The arithmetic treats months as 1 to 12. One wrap is enough while minus is at most 12;
    // getAmount only passes 1 to 4.
    if (month <= 0) {
      month = 12 + month;
      year = currentYear - 1;
    }
    // The day is fixed at 1, and the month is passed to ABSUtil.getDateFromYearMonthDay reduced by
    // one.
    return ABSUtil.getDateFromYearMonthDay(year, month - 1, 1);
  }


}
