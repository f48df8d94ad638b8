/*
 * Collects a customer-number range, a product-code range, a start year and week, and a count of
 * one to five weeks, then runs a status report on them in a background thread. initializeMainPanel
 * builds and lays out the widgets and then calls fillDefaults to seed them. actionOk checks each
 * input in turn, works out the end week and year, and picks a language code. It then starts
 * MyThread, which passes everything to the report engine as string parameters and prints or
 * previews the result. minCustomer and maxCustomer are loaded once in fillDefaults and reused
 * whenever the customer range is switched back on.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The constructor reads res for the title, and res is only assigned in initializeMainPanel, so
 * that method must have run before the setTitle line.
 */
public class ReportSQLeaseForm extends ABSReportFormSelectionDialog {

  /**
   * Every label text and error message in the dialog is looked up in this bundle.
   */
  ABSResourceBundle res;

  JABSFaddingLabel lblMainSelection;
  JABSFaddingLabel lblMiscellaneousSelection;

  private JLabel lblYear;
  private JABSSpinField dfYear;

  private JLabel lblFromWeek;
  private JABSSpinField dfMinWeek;

  private JLabel lblNoOfWeeks;
  private JABSSpinField dfNoOfWeeks;


  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;

  /**
   * These hold the lowest and highest customers fetched in fillDefaults, and they are put back
   * into the search fields whenever "All" is unticked. If the fetch fails they stay null, and
   * unticking then leaves both fields empty.
   */
  Customer minCustomer;
  Customer maxCustomer;

  /**
   * The same name is the key for the saved print configuration and the report the thread opens.
   */
  private static final String reportName = "StatusQuoLease.rpt";

  
  public ReportSQLeaseForm(Frame f) throws Exception {
    super(f);
    setTitle(res.getString("titleSQLease"));
  }

  private void fillDefaults() {

    java.sql.Date mewDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
    // The start week and the year both come from the date five weeks back, not from today, so the
    // two stay consistent when that date falls in the previous year.
    java.sql.Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);
    dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
    dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));

    // Five is also the upper limit of dfNoOfWeeks, so by default the window covers the five weeks
    // starting at the shifted date.
    dfNoOfWeeks.setIntValue(5);
    
    // A failed server call is reported but not rethrown, so the checkbox and preview defaults
    // below are still applied.
    try {
      minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
              .getMinCustomer(false, false, 0L, false, null); 
      maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
              .getMaxCustomer(false, false, 0L, false, null); 
      // The fields are cleared again by setCustomerSelectionEnabled(false) a few lines down, so
      // with "All" ticked the loaded customers are kept only in the two fields above.
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }    
    cbAllCustomers.setSelected(true);
    setCustomerSelectionEnabled(false);

    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    
    cbSelections.setSelected(true);

    // Preview follows the workstation's saved configuration for this report and defaults to on
    // when none exists.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
            "ReportSQLease", reportName, ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
  }

  /**
   * Disabling clears both product fields. Enabling leaves them empty, unlike the customer fields,
   * which are refilled with the stored range.
   */
  private void setProductSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromProduct.clearField();
      srfToProduct.clearField();
    }
    srfFromProduct.setEnabled(enabled);
    srfToProduct.setEnabled(enabled);
  }    
    
  /**
   * Enabling refills the fields with minCustomer and maxCustomer, and disabling empties them.
   * actionOk never reads the fields while "All" is ticked.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {

    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    if(!enabled) {
      srfFromCustomer.setPersistentObject(null);
      srfToCustomer.setPersistentObject(null);
    }
    else {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);      
    }

  }  
  
  
  public void initializeMainPanel() throws Exception {
    
    // The bundle must be loaded before any widget below, because each text comes from it.
    res = ABSResourceBundle.getBundle("ReportSQLeaseForm_Res");    

    
    lblMainSelection = new JABSFaddingLabel();
    lblMainSelection.setText(res.getString("lblMainSelection_Text"));

    
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setNotNull(true);

    
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("to"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.setNotNull(true);

    linkFromToField(srfFromCustomer, srfToCustomer);

    
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("All"));
    // Ticking "All" disables and clears the range fields, and unticking re-enables them.
    cbAllCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });


    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));

    
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setNotNull(true);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("to"));

    
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setNotNull(true);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    
    linkFromToField(srfFromProduct, srfToProduct);

 
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("All"));
    cbAllProducts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });

    
    lblYear = new JLabel();
    lblYear.setText(res.getString("lblYear_Text"));
    dfYear = new JABSSpinField();
    dfYear.setNotNull(true);
    // The range 1980 to 2099 is checked again in actionOk, which shows a specific message instead
    // of relying on the spinner.
    dfYear.setMinMaxValues(1980,2099);
    lblYear.setLabelFor(dfYear);

    lblFromWeek = new JLabel();
    lblFromWeek.setText(res.getString("lblFromWeek_Text"));
    dfMinWeek = new JABSSpinField();
    dfMinWeek.setNotNull(true);
    // 53 is only the widest bound here. actionOk narrows it to the actual number of weeks in the
    // chosen year.
    dfMinWeek.setMinMaxValues(1, 53);
    lblFromWeek.setLabelFor(dfMinWeek);

    lblNoOfWeeks = new JLabel();
    lblNoOfWeeks.setText(res.getString("lblNoOfWeeks_Text"));
    dfNoOfWeeks = new JABSSpinField();
    dfNoOfWeeks.setNotNull(true);
    // This limit matches the 1 to 5 check in actionOk.
    dfNoOfWeeks.setMinMaxValues(1, 5);
    lblNoOfWeeks.setLabelFor(dfNoOfWeeks);


    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));


    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    
    mainPanel = new ABSGridBagPanel();

    mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblFromCustomer, 2, 1);
    mainPanel.addComponent(srfFromCustomer, 2, 2,3, 1);
    mainPanel.addComponent(lblToCustomer, 2, 5);
    mainPanel.addComponent(srfToCustomer, 2, 6,3, 1);
    mainPanel.addComponent(cbAllCustomers, 2, 9,1, 1);

 
    mainPanel.addComponent(lblFromProduct, 3, 1);
    mainPanel.addComponent(srfFromProduct, 3, 2,3, 1);
    mainPanel.addComponent(lblToProduct, 3, 5);
    mainPanel.addComponent(srfToProduct, 3, 6,3, 1);
    mainPanel.addComponent(cbAllProducts, 3, 9,1, 1);

 
    mainPanel.addComponent(lblYear, 4, 1);
    mainPanel.addComponent(dfYear, 4, 2,1,1);

    mainPanel.addComponent(lblFromWeek, 5, 1);
    mainPanel.addComponent(dfMinWeek, 5, 2,1,1);
    
    mainPanel.addComponent(lblNoOfWeeks, 5, 3);
    mainPanel.addComponent(dfNoOfWeeks, 5, 4,1,1);
    
   
    mainPanel.addFilledComponent(lblMiscellaneousSelection, 6, 1, 9, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(cbSelections, 7, 2,2, 1);
    mainPanel.addComponent(cbPreview, 7, 6,2, 1);

 
    // This runs last because it writes to fields created above.
    fillDefaults();

  }

  /**
   * Returns false after showing the first error found, so later checks are skipped. It returns
   * true once the report thread has started, and the report itself may still fail afterwards.
   */
  public boolean actionOk() {

    long minCustomerNo;
    long maxCustomerNo;
    if (!cbAllCustomers.isSelected()) {

      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      }
      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
        // Customers are compared by number, so the From customer must not have a higher number
        // than the To customer.
        if (minCustomerNo > maxCustomerNo) {
          JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    } else {
       // With "All" ticked, the range 0 to 999999999999 stands in for every customer number.
       minCustomerNo = 0;
       maxCustomerNo = 999999999999L;          
    }


    String minProduct;
    String maxProduct;
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minProduct = srfFromProduct.getSelectedProduct().getCode();
      }
      if (srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxProduct = srfToProduct.getSelectedProduct().getCode();
        // Codes are compared with String.compareTo, so ordering is by character: for example "B10"
        // sorts before "B9" and is accepted as a From value.
        if (minProduct.compareTo(maxProduct) > 0) {
           JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"),
                   res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
      }
    } else {
       // With "All" ticked, " " and twelve Z's bracket the product codes by string order.
       minProduct = " ";
       maxProduct = "ZZZZZZZZZZZZ";
    }

    
    
    // Zero gets its own message, separate from the range check below.
    if (dfYear.getIntValue() == 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgYear"),
                                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if ((dfYear.getIntValue() < 1980) || (dfYear.getIntValue() > 2099)) {
        JOptionPane.showMessageDialog(this, res.getString("msgYear1"),
                                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    int minyear = dfYear.getIntValue();
    // The week count of the chosen year is used both to bound the start week and to detect a wrap
    // into the next year.
    int weeksinyear = ABSUtil.getWeeksInYear(minyear);

    if (dfMinWeek.getIntValue() == 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if ((dfMinWeek.getIntValue() < 1) || (dfMinWeek.getIntValue() > weeksinyear)) {
      // The error text includes the actual week count of that year.
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgMinWeek1") + String.valueOf(weeksinyear) +
                                    " " + res.getString("KEY"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    int minweek = dfMinWeek.getIntValue();

    
    if (dfNoOfWeeks.getIntValue() == 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks"),
                                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if ((dfNoOfWeeks.getIntValue() > 5) || (dfNoOfWeeks.getIntValue() < 1)) {
        JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks1"),
                                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    int maxweek;
    int maxyear;
    int noofweeks = dfNoOfWeeks.getIntValue();

    // The range wraps into the next year only when it runs past the year's last week. With 52
    // weeks, start week 50 and 5 weeks gives 50+5-52=3, so the end is week 2 of the next year
    // (weeks 50, 51, 52, 1, 2). Start week 48 gives 48+5-52=1, which does not wrap, and the end is
    // week 52 of the same year.
    if ((minweek + noofweeks - weeksinyear) > 1) {
       maxweek = minweek + noofweeks - weeksinyear - 1;
       maxyear = minyear + 1;
    }
    else {
       maxyear = minyear;
       maxweek = minweek + noofweeks - 1;
    }
    
    
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();

    // The current user language is used when it translates descriptions, and otherwise the plant's
    // language.
    Language language = null;
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
      language = ABSSettings.getCurrentLanguage();
    } else {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }

    // The language is reloaded by ID from the server. If that fails, the error is reported and the
    // code is read from the object already held.
    try {
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
                  genericLoad(language.getID(), Language.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    String languageCode = language.getCode();

    
    try {
      // The thread receives its own copies of all values, so it does not read the dialog's widgets
      // while it runs.
      new MyThread(minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear, minCustomerNo, maxCustomerNo,
                   minProduct, maxProduct, selections, preview, languageCode).start();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }

    return true;
  }

  /**
   * Runs the report off the calling thread using the values fixed when actionOk ran.
   */
  private class MyThread extends Thread {
    int minyear;
    int maxyear;
    int minweek;
    int maxweek;
    int noofweeks;
    int weeksinyear;
    long minCustomerNo;
    long maxCustomerNo;
    String minProduct;
    String maxProduct;
    boolean selections;
    boolean preview;
    String languageCode;

    MyThread(int minyear, int maxyear, int minweek, int maxweek, int noofweeks, int weeksinyear,
             long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct,
             boolean selections, boolean preview, String languageCode) 
                                                  throws RemoteException {
      super();
      // As a daemon, a running report does not keep the JVM alive on its own.
      setDaemon(true);
      this.minyear = minyear;
      this.maxyear = maxyear;
      this.minweek = minweek;
      this.maxweek = maxweek;
      this.noofweeks = noofweeks;
      this.weeksinyear = weeksinyear;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }

    /**
     * Every value is passed to the engine as a string. The plant name is read from the current
     * settings when the thread runs, not when the dialog was confirmed. Any failure goes to
     * ExceptionHandler, because actionOk has already returned true.
     */
    public void run() {
       try {
          ReportEngineNew ren = new ReportEngineNew(reportName);

          ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
          ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
          ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
          ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
          
          ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
          ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
          ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
          ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
          ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));
          ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
          
          ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
          ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));

          ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

          
          // The preview checkbox chooses between direct printing and an on-screen preview.
          if (!preview) {
             PrintingEngineManager.getInstance().print(ren);
          }
          else {
             PrintingEngineManager.getInstance().printPreview(ren);
          }
       } catch (Exception e) {
          ExceptionHandler.handle(e);
       }


    }
  }

  


}
