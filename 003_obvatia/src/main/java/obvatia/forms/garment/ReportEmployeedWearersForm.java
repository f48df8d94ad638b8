/*
 * Dialog that collects a date range, a customer range, a wearer range and display options for the
 * employed/unemployed wearers report, checks them, and hands them to a background daemon thread
 * that fills the report engine parameters and prints or previews the report. initializeMainPanel
 * builds and lays out the controls and then calls fillDefaults. Listeners on the customer fields
 * and the two "all" check boxes chain through checkCustomerSelection, setCustomerSelectionEnabled
 * and setWearerSelectionEnabled, which decide when the wearer range may be edited. minCustomer and
 * maxCustomer, loaded once in fillDefaults, are the state shared between these helpers. actionOk
 * copies every field into plain values before the thread starts, so the thread reads no Swing
 * component.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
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

public class ReportEmployeedWearersForm extends ABSReportFormSelectionDialog {

  /**
   * Bundle for all labels and messages; it stays null until initializeMainPanel loads it.
   */
  ABSResourceBundle res;
  JABSFaddingLabel lblMainSelection;

  JABSFaddingLabel lblMiscellaneousSelection;

  //From/To date
  private JLabel lblFromDate;
  private JLabel lblToDate;
  private JABSDateField dfFromDate;
  private JABSDateField dfToDate;
  private JABSRedisplayDate rdFromDate;
  private JABSRedisplayDate rdToDate;

  // Customer
  private JLabel lblFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;

  //Wearers
  private JLabel lblFromWearer;
  private JLabel lblToWearer;
  private JABSWearerEmploymentSearchField srfFromWearer;
  private JABSWearerEmploymentSearchField srfToWearer;
  private JABSCheckBox cbAllWearers;

  //Misc
  private JLabel lblActiveWearers;
  private ABSRBBtnGroup rbActiveWearers;

  private JABSCheckBox cbPreview;
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPageBreakPerCustomer;

  /**
   * Lowest and highest customer fetched from the server for the current business unit in
   * fillDefaults; they are put back into the customer fields each time "All customers" is
   * unticked.
   */
  Customer minCustomer;
  Customer maxCustomer;

  /**
   * Report definition file opened by ReportEngineNew in MyThread.run.
   */
  private static final String reportName = "(Un)employedWearers.rpt";

  public ReportEmployeedWearersForm(Frame f) throws Exception {
    super(f);
  }

  //UTILITY
  private void fillDefaults() {
    cbAllCustomers.setSelected(false);

    try {
         minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),true,null);
         maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),true,null);
         srfFromCustomer.setPersistentObject(minCustomer);
         srfToCustomer.setPersistentObject(maxCustomer);
         setWearerSelectionEnabled(false);
    }
    catch(Exception e) {
      ExceptionHandler.handle(e);
    }
    cbAllWearers.setSelected(true);

    // Value 3 is the third option of ActiveWearersRBBtnGroup, so the form starts with the "both"
    // choice.
    rbActiveWearers.setSelectedValue(3);

    cbPreview.setSelected(true);
    cbSelections.setSelected(true);
    cbPageBreakPerCustomer.setSelected(false);
  }


  //UTILITY
  private void setCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      cbAllWearers.setEnabled(false);
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);

    if (enabled) {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      cbAllWearers.setEnabled((minCustomer != null) && (maxCustomer != null) && (minCustomer.equals(maxCustomer)));
    }
    cbAllWearers.setSelected(true);
    setWearerSelectionEnabled(false);
  }


  //UTILITY
  private void setWearerSelectionEnabled(boolean enabled) {
    srfFromWearer.setEnabled(enabled);
    srfToWearer.setEnabled(enabled);

    if (!enabled) {
      srfFromWearer.clearField();
      srfToWearer.clearField();
    }
    if (enabled) {
      // If either customer field is empty, the wearer fields stay enabled but get no customer
      // filter.
      if ((srfFromCustomer.getSelectedCustomer() == null) ||
          (srfToCustomer.getSelectedCustomer() == null))
        return;

       // Both wearer fields are filtered on the From customer.
       srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
       srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
    }
  }

  //PUBLIC
  public void initializeMainPanel() throws Exception {
    // The bundle has to be loaded before any getString call below.
    res = ABSResourceBundle.getBundle("ReportEmployeedWearersForm_Res");

    lblMainSelection = new JABSFaddingLabel();
    lblMainSelection.setText(res.getString("lblMainSelection_Text"));

    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFrom_Date"));
    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);
    rdFromDate = new JABSRedisplayDate();
    rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    rdFromDate.setRedisplayFor(dfFromDate);
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo"));

    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);
    rdToDate = new JABSRedisplayDate();
    rdToDate.setRedisplayFor(dfToDate);
    rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setNotNull(true);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    // Any change of a customer field re-evaluates whether a wearer range may be chosen, and the
    // wearer range is reset.
    srfFromCustomer.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkCustomerSelection();
        }
      }
    );
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setNotNull(true);
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.addActionListener(
       new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkCustomerSelection();
        }
      }
    );
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("cbAll"));
    // Ticking this box clears and locks the customer range. Unticking it restores the server's
    // min/max customers.
    cbAllCustomers.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setCustomerSelectionEnabled(! cbAllCustomers.isSelected());
        }
      }
    );

    lblFromWearer = new JLabel();
    lblFromWearer.setText(res.getString("lblFromWearer_Text"));
    srfFromWearer = new JABSWearerEmploymentSearchField();
    srfFromWearer.setNotNull(true);
    srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromWearer.setFilterForActive(false);

    lblToWearer = new JLabel();
    lblToWearer.setText(res.getString("lblTo"));
    srfToWearer = new JABSWearerEmploymentSearchField();
    srfToWearer.setNotNull(true);
    srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToWearer.setFilterForActive(false);
    linkFromToField(srfFromWearer, srfToWearer);

    cbAllWearers = new JABSCheckBox();
    cbAllWearers.setText(res.getString("cbAll"));
    cbAllWearers.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The wearer fields become editable only while this box is unticked.
          setWearerSelectionEnabled(! cbAllWearers.isSelected());
        }
      }
    );

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

    lblActiveWearers = new JLabel();
    lblActiveWearers.setText(res.getString("lblActiveWearers"));
    // Radio options carry the values 1, 2 and 3, defined in ActiveWearersRBBtnGroup. The selected
    // value is sent to the report as PARAM_SHOW_WEARERS.
    rbActiveWearers = new ActiveWearersRBBtnGroup().createABSRBBtnGroup();

    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Before_Print"));

    cbPageBreakPerCustomer = new JABSCheckBox();
    cbPageBreakPerCustomer.setText(res.getString("cbPageBreakPerCustomer"));


    mainPanel = new ABSGridBagPanel();

    // Calls that share the same first argument place one selection group together: dates,
    // customers, wearers, then the miscellaneous section.
    mainPanel.addComponent(lblFromDate, 2, 1);
    mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
    mainPanel.addComponent(rdFromDate, 2, 3, 1, 1);
    mainPanel.addComponent(lblToDate,  2, 4, 1, 1);
    mainPanel.addComponent(dfToDate,   2, 5, 1, 1);
    mainPanel.addComponent(rdToDate,   2, 6, 1, 1);

    mainPanel.addComponent(lblFromCustomer, 3, 1);
    mainPanel.addComponent(srfFromCustomer, 3, 2, 2, 1);
    mainPanel.addComponent(lblToCustomer, 3, 4);
    mainPanel.addComponent(srfToCustomer, 3, 5, 2, 1);
    mainPanel.addComponent(cbAllCustomers, 3, 7, 1, 1);

    mainPanel.addComponent(lblFromWearer, 4, 1);
    mainPanel.addComponent(srfFromWearer, 4, 2, 2, 1);
    mainPanel.addComponent(lblToWearer, 4, 4);
    mainPanel.addComponent(srfToWearer, 4, 5, 2, 1);
    mainPanel.addComponent(cbAllWearers, 4, 7, 1, 1);

    mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 7, 1, 2);
    mainPanel.addComponent(lblActiveWearers,           6, 1);
    mainPanel.addComponent(rbActiveWearers.getRBButton(1), 6, 2, 2, 1);
    mainPanel.addComponent(rbActiveWearers.getRBButton(2), 7, 2, 2, 1);
    mainPanel.addComponent(rbActiveWearers.getRBButton(3), 8, 2, 2, 1);
    mainPanel.addComponent(cbSelections,      6, 5, 2, 1);
    mainPanel.addComponent(cbPreview,         7, 5, 2, 1);
    mainPanel.addComponent(cbPageBreakPerCustomer,  8, 5, 2, 1);


    // Must run after every component above exists, because fillDefaults calls methods on the
    // customer, wearer, radio and check box fields.
    fillDefaults();
  }



  //PUBLIC
  public boolean actionOk() {
    Date minDate = null;
    Date maxDate = null;

    long minCustomerNo;
    long maxCustomerNo;
    long minWearerNo;
    long maxWearerNo;

    Calendar cal = Calendar.getInstance();

    //Check date's
    if (dfFromDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),
				    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    } else minDate = dfFromDate.getSQLDate();

    if (dfToDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),
				    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    } else maxDate = dfToDate.getSQLDate();

    // The From date must not be after the To date. Equal dates are accepted and give a one-day
    // range.
    if (minDate.compareTo(maxDate) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),
				    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Check Customer
    if (cbAllCustomers.isSelected() == false) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
	JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Customer"),
				      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

      if (srfToCustomer.getSelectedCustomer() == null) {
	JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer"),
				      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (maxCustomerNo < minCustomerNo) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer1"),
              res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // With "All customers" ticked, the range 0 to 999999999 is sent instead of real customer
      // numbers.
      minCustomerNo = 0;
      maxCustomerNo = 999999999;

      minWearerNo = 0;
      long maxWearerNoLimit = 999999999999L; //12 N
    }

    // Check Wearers
    if (cbAllWearers.isSelected() == false) {

      if (srfFromWearer.getPersistentObject() == null) {
	JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Wearer_should"),
				      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
      }
      minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();

      if (srfToWearer.getPersistentObject() == null) {
	JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Wearer_should"),
				      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
      }
      maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
      if (maxWearerNo < minWearerNo) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Wearer_should1"),
              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // With "All wearers" ticked, the widest wearer range is sent.
      minWearerNo = 0;
      maxWearerNo = 999999999999L; //12 N
    }


    // Uses the current language when it translates descriptions, otherwise the language of the
    // business unit's plant.
    Language language =null;
  
    if(ABSSettings.getCurrentLanguage().isTranslateDescription())
      language = ABSSettings.getCurrentLanguage();
    else
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    
    try{
      // Reloads the language by its ID through the customer manager. If the call throws, the
      // exception is discarded and the language object chosen above is used.
      language = (Language)  ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    }catch(Exception e){}

    String languageCode = language.getCode();

    try {
      // Snapshots the radio and check box states on the calling thread. An exception thrown while
      // building or starting the thread is reported, and the method returns false.
      MyThread myThread = new MyThread(minDate,maxDate,minCustomerNo,maxCustomerNo,minWearerNo,maxWearerNo,(rbActiveWearers.getSelectedValue()),cbSelections.isSelected(),cbPreview.isSelected(),cbPageBreakPerCustomer.isSelected(),languageCode);
      myThread.start();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }


    return true;
  }

  //PUBLIC
   public void checkCustomerSelection() {

    if ((srfFromCustomer.getSelectedCustomer() == null) ||
        (srfToCustomer.getSelectedCustomer() == null))
      return;

    if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
      cbAllWearers.setEnabled(true);
    else
      cbAllWearers.setEnabled(false);

    cbAllWearers.setSelected(true);
    setWearerSelectionEnabled(false);
  }

  /**
   * Radio model with values 1 (active only), 2 (inactive only) and 3 (both), stored in parallel
   * value and text arrays.
   */
  private class ActiveWearersRBBtnGroup extends ABSRBBtnGroupModel {
    /**
     * Loads the same bundle into its own field, which shadows the dialog's res field.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportEmployeedWearersForm_Res");
    ActiveWearersRBBtnGroup() {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbActiveOnly");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbInActiveOnly");

      optionValues[2] = 3;
      optionText[2] = res.getString("rbBoth");
    }
  }

  /**
   * Holds a copy of the validated report settings and builds the report off the event thread. It
   * is a daemon thread, so a running report does not keep the JVM alive.
   */
  private class MyThread extends Thread {
    Date minDate, maxDate;
    long minCustomerNo, maxCustomerNo;
    long minWearerNo, maxWearerNo;
    int activeWearers;
    boolean pageBreakPerCustomer, selections, preview;

    MyThread(Date minDate,Date maxDate,long minCustomerNo,long maxCustomerNo,long minWearerNo,long maxWearerNo, int activeWearers,boolean selections,boolean preview,boolean pageBreakPerCustomer,String languageCode) throws RemoteException {
      setDaemon(true);

      this.minDate=minDate;
      this.maxDate=maxDate;
      this.minCustomerNo=minCustomerNo;
      this.maxCustomerNo=maxCustomerNo;
      this.minWearerNo=minWearerNo;
      this.maxWearerNo=maxWearerNo;
      this.activeWearers = activeWearers;
      this.preview=preview;
      this.pageBreakPerCustomer=pageBreakPerCustomer;
      this.selections=selections;
    }
    /**
     * Sets every report parameter as a string, registers a report run on the server, then prints
     * or previews. Any failure goes to ExceptionHandler, and the dialog is not notified.
     */
    public void run() {
      try {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form. Booleans become "true" or
        // "false".
        ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(maxDate));
        ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_MIN_WEARER}",String.valueOf(minWearerNo));
        ren.setParameter("{?PARAM_MAX_WEARER}",String.valueOf(maxWearerNo));
        ren.setParameter("{?PARAM_SHOW_WEARERS}",String.valueOf(activeWearers));
        ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
        ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}",String.valueOf(pageBreakPerCustomer));

         /* add ReportRun No */

        ArrayList parameters = new ArrayList();
        // The report run gets one parameter row holding the current business unit ID in its
        // number9 slot.
        ReportParam rp = new ReportParam();
        rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
        parameters.add(rp);

        long reportRunID;
        // The server has to create the run record first, because its returned ID becomes
        // PARAM_REPORT_RUN_ID.
        reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));


        // The preview flag chooses between printing directly and opening a print preview.
        if(!preview)
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch(Exception e) {
        ExceptionHandler.handle(e);
      }
    }
  }//End MyThread
}
