/*
 * Dialog for the budget post-calculation report, where the user picks a customer, a from/to year
 * and month range, and two options. initializeMainPanel builds and lays out the fields, then calls
 * fillDefaults to preset them. On OK, actionOk validates the input, looks up the customer's
 * language on the application server, and starts a daemon MyThread. That thread fills the report's
 * parameters and sends the report to print or preview, so the dialog can close without waiting.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportBudgetPostCalculationForm extends ABSReportFormSelectionDialog {

   /**
    * Assigned in initializeMainPanel; the constructor reads it right after super, so it must
    * already be set by then.
    */
   ABSResourceBundle res;

   JABSFaddingLabel lblMiscellaneousSelection;
   
   // Private Instanzvariablen
   private JLabel lblCustomer;
   private JABSCustomerSearchField srfCustomer;
   private JLabel lblYear;
   private JABSSpinField dfFromYear;
   private JABSSpinField dfToYear;
   private JLabel lblMonth;
   private JABSSpinField dfFromMonth;
   private JABSSpinField dfToMonth;
   private JABSCheckBox cbSelections;
   private JABSCheckBox cbPreview;

   private static final String reportName = "BudgetPostCalculation.rpt";
   
   /**
    * Standard-Konstruktor.
    * 
    * @throws Exception
    */
   public ReportBudgetPostCalculationForm(Frame f) throws Exception {
      super(f);

      // res has no field initializer, so the value set during super(f) is not reset when super
      // returns.
      setTitle(res.getString("titleBudgetPostCalculation"));
      
   }

   
   /**
    * Presets both ends of the range to the previous calendar month, turns on the selections
    * option, and takes the preview flag from the stored print configuration.
    */
   private void fillDefaults() {
     
      Calendar cal = Calendar.getInstance();
      // Calendar.add also rolls the year back: in January 2024 this gives December 2023, so both
      // years become 2023 and both months 12.
      cal.add(Calendar.MONTH, -1);
      java.sql.Date d2 = new java.sql.Date(cal.getTime().getTime());
      int fromYear = ABSUtil.getYearNumber(d2);
      int toYear = ABSUtil.getYearNumber(d2);
      int fromMonth = ABSUtil.getMonthNumber(d2);
      int toMonth = ABSUtil.getMonthNumber(d2);
      
      dfFromYear.setIntValue(fromYear);
      dfToYear.setIntValue(toYear);
      dfFromMonth.setIntValue(fromMonth);
      dfToMonth.setIntValue(toMonth);
      cbSelections.setSelected(true);
      
     FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
            "ReportBudgetPostCalculation", reportName, ABSSettings.getWorkstationSettings());
      // With no configuration stored for this form, report and workstation, preview is on by
      // default.
      cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
   }

   
   @Override
   public void initializeMainPanel() throws Exception {

      res = ABSResourceBundle.getBundle("ReportBudgetPostCalculationForm_Res");

      lblCustomer = new JLabel();
      lblCustomer.setText(res.getString("lblCustomer_Text"));

      srfCustomer = new JABSCustomerSearchField();
      srfCustomer.setNotNull(true);
      srfCustomer.setFilterForActive(true);
      srfCustomer.setFilterForDefaultBU(true);
      srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

      lblYear = new JLabel();
      lblYear.setText(res.getString("lblFromYearMonth_Text"));
      

      dfFromYear = new JABSSpinField();
      dfFromYear.setMinMaxValues(1980, 2099);
      dfFromYear.setNotNull(true);

      dfToYear = new JABSSpinField();
      dfToYear.setMinMaxValues(1980, 2099);
      dfToYear.setNotNull(true);

      lblMonth = new JLabel();
      lblMonth.setText(res.getString("lblTo_Text"));

      dfFromMonth = new JABSSpinField();
      dfFromMonth.setNotNull(true);
      dfFromMonth.setMinMaxValues(1, 12);

      dfToMonth = new JABSSpinField();
      dfToMonth.setNotNull(true);
      dfToMonth.setMinMaxValues(1, 12);

      lblMiscellaneousSelection = new JABSFaddingLabel();
      lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

      
      cbSelections = new JABSCheckBox();
      cbSelections.setText(res.getString("cbSelections_Text"));

      cbPreview = new JABSCheckBox();
      cbPreview.setText(res.getString("cbPreview_Text"));

      
      mainPanel = new ABSGridBagPanel();

      int line = 1;
      mainPanel.addComponent(lblCustomer, line, 1);
      mainPanel.addComponent(srfCustomer, line++, 2, 3, 1);
      mainPanel.addComponent(lblYear, line, 1);
      mainPanel.addComponent(dfFromYear, line, 2, 1, 1);
      mainPanel.addComponent(dfFromMonth, line, 3, 1, 1);
      mainPanel.addAnchoredComponent(lblMonth, line, 4, java.awt.GridBagConstraints.EAST);
      mainPanel.addComponent(dfToYear, line, 5, 1, 1);
      mainPanel.addComponent(dfToMonth, line++, 6, 1, 1);

      mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
      
      mainPanel.addComponent(cbSelections, line, 2, 2, 1);
      mainPanel.addComponent(cbPreview, line++, 5, 2, 1);


      // Runs last because it writes into the spin fields and check boxes created above.
      fillDefaults();
   }

   /**
    * Prüft die vom Benutzer getroffene Auswahl und startet bei Korrektheit die Ausdrucke.
    * 
    * @return
    * 		true wenn der Dialog geschlossen werden soll
    */
   @Override
   public boolean actionOk() {

   	  // Checks run in a fixed order and stop at the first error, showing one message and returning
   	  // false so the dialog stays open.
   	  int minyear = dfFromYear.getIntValue();
   	  // Only a year of 0 is rejected here; other values are left to the spin field's limits of
   	  // 1980 to 2099.
   	  if (minyear == 0) {
   		 JOptionPane.showMessageDialog(this, res.getString("msgMinYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
   		 return false;
   	  }
   	  int minmonth = dfFromMonth.getIntValue();
   	  if (minmonth <= 0 || minmonth > 12) {
      	 JOptionPane.showMessageDialog(this, res.getString("msgMinMonth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
      	 return false;
   	  }
   	  int maxyear = dfToYear.getIntValue();
   	  if (maxyear == 0) {
   		 JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
   		 return false;
   	  }
   	  int maxmonth = dfToMonth.getIntValue();
   	  if (maxmonth <= 0 || maxmonth > 12) {
      	 JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
      	 return false;
   	  }
      // The range is compared by year first, then by month only within the same year. For example,
      // 2023/11 to 2024/02 passes because the years differ, while 2024/05 to 2024/03 fails.
      if (minyear > maxyear) {
      	 JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
     	 return false;
      }
      else if (minyear == maxyear && maxmonth < minmonth) {
     	 JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
     	 return false;
      }
      
      if (srfCustomer.getSelectedCustomer() == null) {
      	JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      	return false;
      }
      long customerNo = srfCustomer.getSelectedCustomer().getNumber();
      Language l = null;
      try {
        l = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(srfCustomer.getSelectedCustomer().getID());
      }
      catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }
      // A failed or empty lookup keeps the dialog open; only the exception handler reports the
      // failure.
      if (l == null) {
        return false;
      }
      String languageCode = l.getCode();
      boolean selections = cbSelections.isSelected();

      boolean preview = cbPreview.isSelected();
      
      try {
        // All values are copied into the thread before it starts, so the report does not read the
        // Swing fields after the dialog closes.
        MyThread t = new MyThread(minyear, maxyear, minmonth, maxmonth, customerNo, selections, preview, languageCode);
        t.start();
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
        return false;
      }
      // Returning true closes the dialog while the report is still being produced on the
      // background thread.
      return true;
   }

  /**
   * Thread der den Report startet
   */
  private class MyThread extends Thread {

    /* mindestens gueltiges Jahr */
    int minyear;
    /* mindestens guiltiger Monat */
    int minmonth;
    /* maximal guiltiges Jahr */
    int maxyear;
    /* maximal guiltiger Monat */
    int maxmonth;
    /* KundenNummer */
    long customerNo;
    /* will der User die Selektionen sehen */
    boolean selections;
    /* Drucken oder Vorschau */
    boolean preview;
    /** Sprachcode */
    String languageCode;

    MyThread(int minyear, int maxyear, int minmonth, int maxmonth, long customerNo, boolean selections,
        boolean preview, String languageCode) throws RemoteException {
      super();
      // As a daemon, this thread does not keep the JVM alive if the application exits before the
      // report finishes.
      setDaemon(true);
      this.minyear = minyear;
      this.maxyear = maxyear;
      this.minmonth = minmonth;
      this.maxmonth = maxmonth;
      this.customerNo = customerNo;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }

    /* Startet den Ausdruck */
    @Override
    public void run() {
      ReportEngineNew ren;
      try {
        ren = new ReportEngineNew(reportName);
        // Every parameter is passed as a string; the selections flag becomes "true" or "false".
        ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
        ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
        ren.setParameter("{?PARAM_MIN_MONTH}", String.valueOf(minmonth));
        ren.setParameter("{?PARAM_MAX_MONTH}", String.valueOf(maxmonth));
        ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNo));
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
  
        // The preview flag chosen in the dialog decides between direct printing and on-screen
        // preview.
        if (!preview) {
          PrintingEngineManager.getInstance().print(ren);
        } else {
          PrintingEngineManager.getInstance().printPreview(ren);
        }
      } 
      catch (Exception e) {
        // Errors while building or printing the report are only passed to the handler, because the
        // dialog has already returned.
        ExceptionHandler.handle(e);
      }
    }
  }
}
