/*
 * Collects a contacts report selection (a date range, optional customer and contact-category
 * ranges, status and priority flags, and print options), checks it and passes it to a background
 * thread that fills report parameters and requests a print preview. initializeMainPanel builds and
 * lays out the widgets, then calls fillDefaults. The two "all" check boxes switch their range
 * fields on and off through setCustomerSelectionEnabled and setCategorySelectionEnabled. actionOk
 * reads every widget, replaces the customer and category ranges with fixed wide bounds when "all"
 * is ticked, and copies the values into a MyThread. run then works only from that copy and
 * ABSSettings.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog for the contacts report; mainPanel is inherited and is assigned in
 * initializeMainPanel.
 */
public class ReportContactsForm
    extends ABSReportFormSelectionDialog {

  /**
   * Loaded in initializeMainPanel and used by actionOk for its error texts, so actionOk depends on
   * initializeMainPanel having run first.
   */
  ABSResourceBundle res;
  JABSFaddingLabel lblMainSelection;
  JLabel lblFromDate;
  JLabel lblToDate;
  JABSDateField dfFromDate;
  JABSDateField dfToDate;
  JABSRedisplayDate rdFromDate;
  JABSRedisplayDate rdToDate;
  JLabel lblFromCustomer;
  JLabel lblToCustomer;
  JABSCustomerSearchField srfFromCustomer;
  JABSCustomerSearchField srfToCustomer;
  JABSCheckBox cbAllCustomers;
  JLabel lblFromCategory;
  JLabel lblToCategory;
  ContactCategoryComboBox cmbFromCategory;
  ContactCategoryComboBox cmbToCategory;
  JABSCheckBox cbAllCategories;
  JABSFaddingLabel lblMiscellaneousSelection;
  JABSCheckBox cbNew;
  JABSCheckBox cbFollowUp;
  JABSCheckBox cbInProgress;
  JABSCheckBox cbClosed;
  JABSCheckBox cbLow;
  JABSCheckBox cbMedium;
  JABSCheckBox cbHigh;
  JABSCheckBox cbShowDetails;
  JABSCheckBox cbPrintSelections;
  private JLabel lblStatus;
  private JLabel lblPriority;

  /**
   * Report template name that each MyThread run passes to a new ReportEngineNew.
   */
  private final static String reportName = "Contacts.rpt";

  public ReportContactsForm(Frame f) throws Exception {
    super(f);
  }

  /**
   * Clearing comes before disabling, so while "all" is ticked the range fields hold no leftover
   * choice. When the fields are re-enabled they start empty, and actionOk refuses an empty field.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
  }

  /**
   * Same pattern as the customer range: the category combos are cleared when disabled and left
   * empty when enabled again.
   */
  private void setCategorySelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromCategory.clearField();
      cmbToCategory.clearField();
    }
    cmbFromCategory.setEnabled(enabled);
    cmbToCategory.setEnabled(enabled);
  }

  /**
   * Dereferences every widget, so it must run after initializeMainPanel has created them. Both
   * dates are set to the current day, giving a one-day range by default, and Closed starts
   * unticked. The range fields are disabled directly because the check box listeners respond to
   * action events, and setSelected on a standard Swing check box does not fire one.
   */
  private void fillDefaults() {
    dfFromDate.setDate(new java.sql.Date(System.currentTimeMillis()));
    dfToDate.setDate(new java.sql.Date(System.currentTimeMillis()));
    cbAllCustomers.setSelected(true);
    setCustomerSelectionEnabled(false);
    cbAllCategories.setSelected(true);
    setCategorySelectionEnabled(false);
    cbNew.setSelected(true);
    cbFollowUp.setSelected(true);
    cbInProgress.setSelected(true);
    cbClosed.setSelected(false);
    cbLow.setSelected(true);
    cbMedium.setSelected(true);
    cbHigh.setSelected(true);
    cbShowDetails.setSelected(true);
    cbPrintSelections.setSelected(true);
  }

  /**
   * Creates the widgets with their resource texts, places them on a new ABSGridBagPanel, and
   * finally applies the defaults.
   */
  public void initializeMainPanel()
      throws Exception {

    res = ABSResourceBundle.getBundle("ReportContacts_Res");

    lblMainSelection = new JABSFaddingLabel();
    lblMainSelection.setText(res.getString("lblMainSelection_Text"));

    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));
    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);
    rdFromDate = new JABSRedisplayDate();
    rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    rdFromDate.setRedisplayFor(dfFromDate);
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblToDate_Text"));
    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);
    rdToDate = new JABSRedisplayDate();
    rdToDate.setRedisplayFor(dfToDate);
    rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setNotNull(true);
    srfFromCustomer.setFilterForActive(true);
    srfFromCustomer.setFilterForBusinessUnit(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblToDate_Text"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setNotNull(true);
    srfToCustomer.setFilterForActive(true);
    srfToCustomer.setFilterForBusinessUnit(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("cbAllCustomers_Text"));
    // Ticking "all customers" clears and disables both customer fields; unticking enables them
    // empty, so the user must pick both ends again.
    cbAllCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });

    lblFromCategory = new JLabel();
    lblFromCategory.setText(res.getString("lblFromCategory_Text"));
    cmbFromCategory = ContactCategoryComboBox.createComboBox();
    cmbFromCategory.setNotNull(true);
    cmbFromCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToCategory = new JLabel();
    lblToCategory.setText(res.getString("lblToDate_Text"));
    cmbToCategory = ContactCategoryComboBox.createComboBox();
    cmbToCategory.setNotNull(true);
    cmbToCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromCategory, cmbToCategory);
    cbAllCategories = new JABSCheckBox();
    cbAllCategories.setText(res.getString("cbAllCustomers_Text"));
    // Mirrors the customer listener for the category combos.
    cbAllCategories.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCategorySelectionEnabled(!cbAllCategories.isSelected());
      }
    });

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    lblStatus =new JLabel();
    lblStatus.setText(res.getString("lblStatus_Text"));
    lblPriority = new JLabel();
    lblPriority.setText(res.getString("lblPriority_Text"));
    cbNew = new JABSCheckBox();
    cbNew.setText(res.getString("cbNew_Text"));
    cbFollowUp = new JABSCheckBox();
    cbFollowUp.setText(res.getString("cbFollowUp_Text"));
    cbInProgress = new JABSCheckBox();
    cbInProgress.setText(res.getString("cbInProgress_Text"));
    cbClosed = new JABSCheckBox();
    cbClosed.setText(res.getString("cbClosed_Text"));
    cbLow = new JABSCheckBox();
    cbLow.setText(res.getString("cbLow_Text"));
    cbMedium = new JABSCheckBox();
    cbMedium.setText(res.getString("cbMedium_Text"));
    cbHigh = new JABSCheckBox();
    cbHigh.setText(res.getString("cbHigh_Text"));
    cbShowDetails = new JABSCheckBox();
    cbShowDetails.setText(res.getString("cbShowDetails_Text"));
    cbPrintSelections = new JABSCheckBox();
    cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));

    mainPanel = new ABSGridBagPanel();
    // row and col are advanced as components are placed, rather than written as fixed positions.
    int row = 1;
    int col = 1;
    // Section heading filling the row; its 9 matches the last column the range rows reach.
    mainPanel.addFilledComponent(lblMainSelection, row++, col, 9, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblFromDate, row, col++);
    mainPanel.addComponent(dfFromDate, row, col++, 1, 1);
    mainPanel.addComponent(rdFromDate, row, col++, 2, 1);
    // Traced: lblFromDate goes in col 1 and dfFromDate in 2, and rdFromDate in 3 leaves col at 4.
    // ++col then puts lblToDate in 5, dfToDate in 6 and rdToDate in 7, so column 4 stays empty as
    // a gap.
    mainPanel.addComponent(lblToDate, row, ++col, 1, 1);
    mainPanel.addComponent(dfToDate, row, ++col, 1, 1);
    mainPanel.addComponent(rdToDate, row++, ++col, 2, 1);
    col = 1;
    mainPanel.addComponent(lblFromCustomer, row, col++);
    mainPanel.addComponent(srfFromCustomer, row, col++, 3, 1);
    // Traced: srfFromCustomer takes col 2, after which col is 3, so col += 2 puts lblToCustomer in
    // 5 and ++col puts srfToCustomer in 6. This matches lblToDate and dfToDate on the date row.
    mainPanel.addComponent(lblToCustomer, row, col += 2);
    mainPanel.addComponent(srfToCustomer, row, ++col, 3, 1);
    // col += 3 moves from 6 to 9, placing the "all" check box in the last column.
    mainPanel.addComponent(cbAllCustomers, row++, col += 3);
    col = 1;
    mainPanel.addComponent(lblFromCategory, row, col++);
    mainPanel.addComponent(cmbFromCategory, row, col++, 3, 1);
    mainPanel.addComponent(lblToCategory, row, col += 2);
    mainPanel.addComponent(cmbToCategory, row, ++col, 3, 1);
    // Same column arithmetic as the customer row, ending at column 9.
    mainPanel.addComponent(cbAllCategories, row++, col += 3);
    col = 1;
    mainPanel.addFilledComponent(lblMiscellaneousSelection, row++, col, 9, 1, GridBagConstraints.HORIZONTAL);
    // The label shares its row with cbNew; the remaining status boxes stack below in column 2
    // because only row advances.
    mainPanel.addComponent(lblStatus, row, col);
    mainPanel.addComponent(cbNew, row++, ++col);
    mainPanel.addComponent(cbFollowUp, row++, col);
    mainPanel.addComponent(cbInProgress, row++, col);
    mainPanel.addComponent(cbClosed, row++, col);
    col = 1;
    // col is reset so the priority label returns to column 1, with its check boxes stacked in
    // column 2 as for status.
    mainPanel.addComponent(lblPriority, row, col);
    mainPanel.addComponent(cbLow, row++, ++col);
    mainPanel.addComponent(cbMedium, row++, col);
    mainPanel.addComponent(cbHigh, row++, col);
    // Fixed column 1, below both flag groups.
    mainPanel.addComponent(cbShowDetails, row++, 1);
    mainPanel.addComponent(cbPrintSelections, row++, 1);

    fillDefaults();
  }

  /**
   * Validates dates, then customers, then categories. The first failure shows its resource message
   * and returns false. True means only that the report thread was started, not that the report was
   * produced.
   */
  public boolean actionOk () {
    java.sql.Date minDate = null;
    java.sql.Date maxDate = null;
    if (dfFromDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("Min_Date_should_be"),
          res.getString("Error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    minDate = dfFromDate.getSQLDate();
    if (dfToDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be"),
          res.getString("Error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    maxDate = dfToDate.getSQLDate();
    // Only a start date after the end date is refused; equal dates give a one-day range.
    if (minDate.compareTo(maxDate) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be1"),
          res.getString("Error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    long minCustomerNo;
    long maxCustomerNo;
    if (!cbAllCustomers.isSelected()) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Min_Customer_should"),
            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // The selected customer is read again for each use; the range check allows from and to to be
      // the same customer.
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Max_Customer_should"),
            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      if (maxCustomerNo < minCustomerNo) {
        JOptionPane.showMessageDialog(this, res.getString("Max_customer_should"),
            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // With all customers ticked, the report receives this fixed numeric span instead of chosen
      // customer numbers.
      minCustomerNo = 0;
      maxCustomerNo = 999999999999L;
    }
    String minCategory;
    String maxCategory;
    if (!cbAllCategories.isSelected()) {
      if (cmbFromCategory.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Min_Category_should"),
            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // The combo items are cast to ContactCategory, and their codes are compared with
      // String.compareTo, which is ordering by characters. So "10".compareTo("9") < 0, and a range
      // from "9" to "10" is refused.
      minCategory = ((ContactCategory)cmbFromCategory.getSelectedItem()).getCode();
      if (cmbToCategory.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Max_Category_should"),
            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCategory = ((ContactCategory)cmbToCategory.getSelectedItem()).getCode();
      if (maxCategory.compareTo(minCategory) < 0) {
        JOptionPane.showMessageDialog(this, res.getString("Max_category_should"),
            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
        // Literal bounds passed as the category range when all categories are ticked; a space
        // sorts before digits and letters in String order.
        minCategory = " ";
        maxCategory = "ZZZZZZ";
    }
    try {
      // All widget states are read here, before start, so the thread never reads the Swing
      // components. The try is needed because the MyThread constructor declares RemoteException.
      new MyThread(minDate, maxDate, minCustomerNo, maxCustomerNo, minCategory, maxCategory,
          cbNew.isSelected(), cbFollowUp.isSelected(), cbInProgress.isSelected(),
          cbClosed.isSelected(), cbLow.isSelected(), cbMedium.isSelected(),
          cbHigh.isSelected(), cbShowDetails.isSelected(), cbPrintSelections.isSelected()).start();
        return true;
      } catch (Exception e) {
        ExceptionHandler.handle(e);
        return false;
      }
  }

  /**
   * Carries one snapshot of the selection; newDate holds the cbNew state, and Low, Medium and High
   * hold the priority boxes.
   */
  private class MyThread extends Thread {

    java.sql.Date minDate;
    java.sql.Date maxDate;
    long minCustomerNo;
    long maxCustomerNo;
    String minCategory;
    String maxCategory;
    boolean newDate;
    boolean followUp;
    boolean inProgress;
    boolean closed;
    boolean Low;
    boolean Medium;
    boolean High;
    boolean showDetails;
    boolean printSelections;

    MyThread(java.sql.Date minDate, java.sql.Date maxDate, long minCustomerNo, long maxCustomerNo,
        String minCategory, String maxCategory, boolean newDate, boolean followUp, boolean inProgress,
        boolean closed, boolean Low, boolean Medium, boolean High, boolean showDetails, boolean printSelections)
        throws RemoteException {
      // As a daemon, a running report does not keep the JVM alive on its own.
      setDaemon(true);
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minCategory = minCategory;
      this.maxCategory = maxCategory;
      this.newDate = newDate;
      this.followUp = followUp;
      this.inProgress = inProgress;
      this.closed = closed;
      this.Low = Low;
      this.Medium = Medium;
      this.High = High;
      this.showDetails = showDetails;
      this.printSelections = printSelections;
    }

    /**
     * Builds a fresh engine, chooses and reloads the report language, sets every parameter as a
     * string, and requests a preview. Any exception is handled here because nothing waits on this
     * thread.
     */
    public void run() {
      try {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        Language language = null;
        // Uses the current language when it has isTranslateDescription set; otherwise it uses the
        // language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
          language = ABSSettings.getCurrentLanguage();
        }
        else {
          language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        // reload the language from the server before reading its code
        try {
          // If the reload fails, the error is handled and execution continues with the language
          // object chosen above, whose code is still read below.
          language  = (Language) ProxyAppServer.getInstance().getCustomerMgr().
              genericLoad(language.getID(), Language.class);
        }
        catch (Exception ex) {
          ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();
        ren.setParameter("{?PARAM_PLANT}",
            ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_PLANT_ID}",
            String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()));
        // String.valueOf of a java.sql.Date gives its yyyy-mm-dd text.
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_MIN_CATEGORY}", String.valueOf(minCategory));
        ren.setParameter("{?PARAM_MAX_CATEGORY}", String.valueOf(maxCategory));
        // Each flag is sent as the text "true" or "false".
        ren.setParameter("{?PARAM_NEW_STATUS}", String.valueOf(newDate));
        ren.setParameter("{?PARAM_NEEDS_FOLLOW_UP}", String.valueOf(followUp));
        ren.setParameter("{?PARAM_IN_PROGRESS}", String.valueOf(inProgress));
        ren.setParameter("{?PARAM_CLOSED}", String.valueOf(closed));
        ren.setParameter("{?PARAM_PRIORITY_LOW}", String.valueOf(Low));
        ren.setParameter("{?PARAM_PRIORITY_MEDIUM}", String.valueOf(Medium));
        ren.setParameter("{?PARAM_PRIORITY_HIGH}", String.valueOf(High));
        ren.setParameter("{?PARAM_SHOW_DETAILS}", String.valueOf(showDetails));
        ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(printSelections));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        // Starts only after every parameter, including the language code, has been set on the
        // engine.
        PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch (Exception e) {
        // Catches a failure at any step, including the preview, so the thread ends after the
        // handler runs.
        ExceptionHandler.handle(e);
      }
    }
  }
}
