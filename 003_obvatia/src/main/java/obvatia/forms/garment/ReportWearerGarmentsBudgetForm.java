/*
 * Collects the selection criteria for a wearer garments budget report in a Swing dialog, checks
 * them, and starts a background thread that fills the report parameters and then prints or
 * previews the report. initializeMainPanel builds and lays out every widget and then calls
 * fillDefaults. Each "All" checkbox clears and disables its from/to range, and the delivery
 * customer pair decides whether the wearer and wearer function ranges may be used at all. actionOk
 * validates the dates and ranges, replaces ticked "All" ranges with wide numeric or text bounds,
 * resolves the report language and hands everything to MyThread. The layout radio value (1 or 2)
 * picks the report file and its parameter set, and MyRBChangeListener enables the date fields that
 * match that layout.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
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

public class ReportWearerGarmentsBudgetForm extends ABSReportFormSelectionDialog {
  /**
   * Loaded first in initializeMainPanel; the two radio group models read it in their constructors,
   * so they can only be built after it is set.
   */
  ABSResourceBundle res;

  JABSFaddingLabel lblDateSelection;
  JABSFaddingLabel lblCustomerSelection;
  JABSFaddingLabel lblProductSelections;
  JABSFaddingLabel lblShowLevels; // show level selection for reports with
                                  // levels
  JABSFaddingLabel lblMiscellaneousSelection; // misc for non categorized
                                              // selections

  private JLabel lblShowLayout;
  private ABSRBBtnGroup btnLayout;
  private JLabel lblReferenceDate;
  private JABSDateField dfReferenceDate;
  private JLabel lblFromDate;
  private JABSDateField dfFromDate;
  private JLabel lblToDate;
  private JABSDateField dfToDate;
  private JLabel lblFromBillToCustomer;
  private JLabel lblToBillToCustomer;
  private JABSCustomerSearchField srfFromBillToCustomer;
  private JABSCustomerSearchField srfToBillToCustomer;
  private JABSCheckBox cbAllBillToCustomers;
  private JLabel lblFromDelToCustomer;
  private JLabel lblToDelToCustomer;
  private JABSCustomerSearchField srfFromDelToCustomer;
  private JABSCustomerSearchField srfToDelToCustomer;
  private JABSCheckBox cbAllDelToCustomers;
  private JLabel lblFromWearerFunction;
  private JLabel lblToWearerFunction;
  private WearerFunctionComboBox cmbFromWearerFunction;
  private WearerFunctionComboBox cmbToWearerFunction;
  private JABSCheckBox cbAllWearerFunctions;
  private JLabel lblFromWearer;
  private JLabel lblToWearer;
  private JABSWearerEmploymentSearchField srfFromWearer;
  private JABSWearerEmploymentSearchField srfToWearer;
  private JABSCheckBox cbAllWearers;
  private JLabel lblSortOrder;
  private ABSRBBtnGroup btnGroupSortOrder;
  private JABSCheckBox cbPagePerCustomer;
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;

  /**
   * Filled by fillDefaults from the customer manager; if that load throws, the exception goes to
   * ExceptionHandler and both keep their previous values.
   */
  Customer minCustomer;
  Customer maxCustomer;

  /**
   * Report file for layout 1, also used as the key when looking up a stored print configuration
   * for the preview default.
   */
  private static final String reportName = "WearerGarmentsBudget.rpt";

  public ReportWearerGarmentsBudgetForm(Frame f) throws Exception {
    super(f);
  }

  /**
   * Sets the starting state and dereferences almost every widget, so it must run after
   * initializeMainPanel has created them. The wearer and wearer function checkboxes start ticked
   * and locked, because only checkDelToCustomerSelection unlocks them, and it does so only when
   * both delivery customers are the same.
   */
  private void fillDefaults() {
    btnLayout.setSelectedValue(1);

    // Any failure while loading the customers is reported through ExceptionHandler, and the rest
    // of the defaults are still applied.
    try {
      minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
          .getMinCustomer(false, false, 0, false, null);
      maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
          .getMaxCustomer(false, false, 0, false, null);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    cbAllBillToCustomers.setSelected(true);
    srfFromBillToCustomer.setEnabled(false);
    srfToBillToCustomer.setEnabled(false);

    cbAllDelToCustomers.setSelected(true);
    srfFromDelToCustomer.setEnabled(false);
    srfToDelToCustomer.setEnabled(false);

    cbAllWearers.setSelected(true);
    cbAllWearers.setEnabled(false);
    setWearerSelectionEnabled(false);

    cbAllDelToCustomers.setSelected(true);
    setWearerSelectionEnabled(false);

    cbAllWearerFunctions.setSelected(true);
    cbAllWearerFunctions.setEnabled(false);
    setWearerFunctionSelectionEnabled(false);

    btnGroupSortOrder.setSelectedValue(1);

    cbPagePerCustomer.setSelected(true);

    cbSelections.setSelected(true);

    // Preview defaults to the stored workstation print configuration for this form and report;
    // with no stored configuration it defaults to true.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
        .hasPrintConfiguration("ReportWearerGarmentsBudget", reportName,
            ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

  }

  /**
   * Turning the range off clears both bill-to fields, so no stale customer counts toward a later
   * selection; turning it back on does not restore the cleared values.
   */
  private void setBillToCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromBillToCustomer.clearField();
      srfToBillToCustomer.clearField();
      srfFromBillToCustomer.setEnabled(false);
      srfToBillToCustomer.setEnabled(false);
    } else if (enabled) {
      srfFromBillToCustomer.setEnabled(true);
      srfToBillToCustomer.setEnabled(true);
    }
  }

  /**
   * Turning the delivery range off also forces the wearer and wearer function ranges back to "All"
   * and locks their checkboxes. Turning it on re-evaluates both fields through
   * checkDelToCustomerSelection instead of unlocking anything directly.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromDelToCustomer.clearField();
      srfToDelToCustomer.clearField();
      srfFromDelToCustomer.setEnabled(false);
      srfToDelToCustomer.setEnabled(false);

      cbAllWearers.setSelected(true);
      cbAllWearers.setEnabled(false);
      setWearerSelectionEnabled(false);
      cbAllWearerFunctions.setSelected(true);
      cbAllWearerFunctions.setEnabled(false);
      setWearerFunctionSelectionEnabled(false);
    } else if (enabled) {
      srfFromDelToCustomer.setEnabled(true);
      srfToDelToCustomer.setEnabled(true);
      checkDelToCustomerSelection();
    }
  }

  /**
   * Enabling refreshes the from combo with the from delivery customer's ID and the to combo with
   * the to delivery customer's ID. If either delivery customer is empty, it returns early, leaving
   * the combos enabled but not refreshed.
   */
  private void setWearerFunctionSelectionEnabled(boolean enabled) {
    cmbFromWearerFunction.setEnabled(enabled);
    cmbToWearerFunction.setEnabled(enabled);

    if (!enabled) {
      cmbFromWearerFunction.clearField();
      cmbToWearerFunction.clearField();
    }

    if (enabled) {
      if (srfFromDelToCustomer.getSelectedCustomer() == null
          || srfToDelToCustomer.getSelectedCustomer() == null)
        return;

      cmbFromWearerFunction.refresh(srfFromDelToCustomer.getSelectedCustomer()
          .getID());
      cmbToWearerFunction.refresh(srfToDelToCustomer.getSelectedCustomer()
          .getID());
    }
  }

  /**
   * The wearer search fields are filtered by bill-to customer, not delivery customer, and both
   * fields filter on the from bill-to customer. If either bill-to field is empty, enabling returns
   * early without setting a filter.
   */
  private void setWearerSelectionEnabled(boolean enabled) {
    srfFromWearer.setEnabled(enabled);
    srfToWearer.setEnabled(enabled);

    if (!enabled) {
      srfFromWearer.clearField();
      srfToWearer.clearField();
    }

    if (enabled) {
      if (srfFromBillToCustomer.getSelectedCustomer() == null
          || srfToBillToCustomer.getSelectedCustomer() == null)
        return;
      srfFromWearer.setCustomerToFilterFor(srfFromBillToCustomer
          .getSelectedCustomer());
      srfToWearer.setCustomerToFilterFor(srfFromBillToCustomer
          .getSelectedCustomer());
    }
  }

  /**
   * Builds every widget, wires the listeners that link the ranges together, places everything on a
   * grid panel and finally applies the defaults.
   */
  @Override
  public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("ReportWearerGarmentsBudgetForm_Res");

    lblShowLayout = new JLabel();
    lblShowLayout.setText(res.getString("lblShowLayout_txt"));
    lblReferenceDate = new JLabel();
    lblReferenceDate.setText(res.getString("lblReferenceDate_txt"));
    dfReferenceDate = new JABSDateField();
    dfReferenceDate.setNotNull(true);
    // The property change listener drives which date fields are editable for the chosen layout.
    btnLayout = new ShowCustomerRBBtnGroup().createABSRBBtnGroup();
    btnLayout.addPropertyChangeListener(new MyRBChangeListener());

    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));
    dfFromDate = new JABSDateField();
    // Only day, month and year are set, so the from date becomes January 1 of the current year
    // with the current time of day kept from Calendar.getInstance.
    Calendar cal = Calendar.getInstance();
    int currentYear = cal.get(Calendar.YEAR);

    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.MONTH, Calendar.JANUARY);
    cal.set(Calendar.YEAR, currentYear);
    dfFromDate.setDate(new Date(cal.getTime().getTime()));
    dfFromDate.setNotNull(true);
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblToDate_Text"));
    dfToDate = new JABSDateField();
    // No initial date is set for the to date here; MyRBChangeListener fills it when layout 1 is
    // selected.
    dfToDate.setNotNull(true);

    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
    lblFromBillToCustomer = new JLabel();
    lblFromBillToCustomer.setText(res.getString("lblFromBillToCustomer_Text"));
    srfFromBillToCustomer = new JABSCustomerSearchField();
    // Only the bill-to fields search for debtors; the delivery fields further down leave this
    // unset.
    srfFromBillToCustomer.setSearchForDebtor(true);
    srfFromBillToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromBillToCustomer.setNotNull(true);
    srfFromBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // The from and to bill-to fields get identical filters, so both ends of the range are chosen
    // from the same set of customers.
    srfFromBillToCustomer.setFilterForUSEWEARERGARMENTSBUDGET(Boolean.TRUE);

    lblToBillToCustomer = new JLabel();
    lblToBillToCustomer.setText(res.getString("lblToBillToCustomer_Text"));
    srfToBillToCustomer = new JABSCustomerSearchField();
    srfToBillToCustomer.setSearchForDebtor(true);
    srfToBillToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToBillToCustomer.setNotNull(true);
    srfToBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToBillToCustomer.setFilterForUSEWEARERGARMENTSBUDGET(Boolean.TRUE);

    linkFromToField(srfFromBillToCustomer, srfToBillToCustomer);

    cbAllBillToCustomers = new JABSCheckBox();
    cbAllBillToCustomers.setText(res.getString("lblAll"));
    // Ticking "All" clears and disables the range, and unticking enables it empty.
    cbAllBillToCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setBillToCustomerSelectionEnabled(!cbAllBillToCustomers.isSelected());
      }
    });

    lblFromDelToCustomer = new JLabel();
    lblFromDelToCustomer.setText(res.getString("lblFromDelToCustomer_Text"));
    srfFromDelToCustomer = new JABSCustomerSearchField();
    srfFromDelToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromDelToCustomer.setNotNull(true);
    srfFromDelToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromDelToCustomer.setFilterForUSEWEARERGARMENTSBUDGET(Boolean.TRUE);
    // Choosing a customer in either delivery field re-runs checkDelToCustomerSelection, so the
    // wearer and wearer function ranges follow whether both ends now match.
    srfFromDelToCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDelToCustomerSelection();
      }
    });

    lblToDelToCustomer = new JLabel();
    lblToDelToCustomer.setText(res.getString("lblTo_Text"));
    srfToDelToCustomer = new JABSCustomerSearchField();
    srfToDelToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToDelToCustomer.setNotNull(true);
    srfToDelToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToDelToCustomer.setFilterForUSEWEARERGARMENTSBUDGET(Boolean.TRUE);
    srfToDelToCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDelToCustomerSelection();
      }
    });

    linkFromToField(srfFromDelToCustomer, srfToDelToCustomer);

    cbAllDelToCustomers = new JABSCheckBox();
    cbAllDelToCustomers.setText(res.getString("lblAll"));
    // Unlike the bill-to checkbox, this one also cascades into the wearer and wearer function
    // ranges through setCustomerSelectionEnabled.
    cbAllDelToCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllDelToCustomers.isSelected());
      }
    });

    lblFromWearer = new JLabel();
    lblFromWearer.setText(res.getString("lblFromWearer_Text"));
    srfFromWearer = new JABSWearerEmploymentSearchField();
    srfFromWearer.setNotNull(true);
    // The to wearer field below gets the same settings, so both ends search the same way.
    srfFromWearer.setFilterForActive(false);
    srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToWearer = new JLabel();
    lblToWearer.setText(res.getString("lblTo_Text"));
    srfToWearer = new JABSWearerEmploymentSearchField();
    srfToWearer.setNotNull(true);
    srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToWearer.setFilterForActive(false);

    linkFromToField(srfFromWearer, srfToWearer);

    cbAllWearers = new JABSCheckBox();
    cbAllWearers.setText(res.getString("lblAll"));
    cbAllWearers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setWearerSelectionEnabled(!cbAllWearers.isSelected());
      }
    });

    lblFromWearerFunction = new JLabel();
    lblFromWearerFunction.setText(res.getString("lblFromWearerFunction_Text"));
    // The combos start empty; setWearerFunctionSelectionEnabled refreshes them with a delivery
    // customer's ID once that range is enabled.
    cmbFromWearerFunction = WearerFunctionComboBox.createComboBox();
    cmbFromWearerFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromWearerFunction.setNotNull(true);

    lblToWearerFunction = new JLabel();
    lblToWearerFunction.setText(res.getString("lblTo_Text"));
    cmbToWearerFunction = WearerFunctionComboBox.createComboBox();
    cmbToWearerFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToWearerFunction.setNotNull(true);

    cbAllWearerFunctions = new JABSCheckBox();
    cbAllWearerFunctions.setText(res.getString("lblAll"));
    cbAllWearerFunctions.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setWearerFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
      }
    });

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res
        .getString("lblMiscellaneousSelection_Text"));
    lblSortOrder = new JLabel();
    lblSortOrder.setText(res.getString("lblSortOrder_Text"));
    btnGroupSortOrder = new SortOrderRBBtnGroup().createABSRBBtnGroup();
    cbPagePerCustomer = new JABSCheckBox();
    cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    this.cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    // The components of each customer, function and wearer selection share the same first grid
    // coordinate: label, from field, label, to field, then the "All" checkbox in position 9.
    mainPanel = new ABSGridBagPanel();
    mainPanel.addComponent(lblShowLayout, 1, 1, 1, 1);
    mainPanel.addComponent(btnLayout.getRBButton(1), 1, 2, 1, 1);
    mainPanel.addComponent(btnLayout.getRBButton(2), 2, 1, 1, 1);
    mainPanel.addComponent(lblReferenceDate, 1, 3, 1, 1);
    mainPanel.addComponent(dfReferenceDate, 1, 4, 1, 1);
    mainPanel.addComponent(btnLayout.getRBButton(2), 2, 2, 1, 1);
    mainPanel.addComponent(lblFromDate, 2, 3, 1, 1);
    mainPanel.addComponent(dfFromDate, 2, 4, 1, 1);
    mainPanel.addComponent(lblToDate, 2, 5, 1, 1);
    mainPanel.addComponent(dfToDate, 2, 6, 1, 1);

    mainPanel.addFilledComponent(lblCustomerSelection, 3, 1, 9, 1, 2);
    mainPanel.addComponent(lblFromBillToCustomer, 4, 1);
    mainPanel.addComponent(srfFromBillToCustomer, 4, 2, 3, 1);
    mainPanel.addComponent(lblToBillToCustomer, 4, 5);
    mainPanel.addComponent(srfToBillToCustomer, 4, 6, 3, 1);
    mainPanel.addComponent(cbAllBillToCustomers, 4, 9, 1, 1);
    mainPanel.addComponent(lblFromDelToCustomer, 5, 1);
    mainPanel.addComponent(srfFromDelToCustomer, 5, 2, 3, 1);
    mainPanel.addComponent(lblToDelToCustomer, 5, 5);
    mainPanel.addComponent(srfToDelToCustomer, 5, 6, 3, 1);
    mainPanel.addComponent(cbAllDelToCustomers, 5, 9, 1, 1);
    mainPanel.addComponent(lblFromWearerFunction, 6, 1);
    mainPanel.addComponent(cmbFromWearerFunction, 6, 2, 3, 1);
    mainPanel.addComponent(lblToWearerFunction, 6, 5);
    mainPanel.addComponent(cmbToWearerFunction, 6, 6, 3, 1);
    mainPanel.addComponent(cbAllWearerFunctions, 6, 9, 1, 1);
    mainPanel.addComponent(lblFromWearer, 7, 1);
    mainPanel.addComponent(srfFromWearer, 7, 2, 3, 1);
    mainPanel.addComponent(lblToWearer, 7, 5);
    mainPanel.addComponent(srfToWearer, 7, 6, 3, 1);
    mainPanel.addComponent(cbAllWearers, 7, 9, 1, 1);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, 2);
    mainPanel.addComponent(lblSortOrder, 9, 1, 1, 1);
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(1), 9, 2, 2, 1);
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(2), 10, 2, 2, 1);
    mainPanel.addComponent(cbPagePerCustomer, 9, 4, 3, 1);
    mainPanel.addComponent(cbSelections, 10, 4, 3, 1);
    mainPanel.addComponent(cbPreview, 11, 4, 3, 1);

    // Must come last, because it reads and sets the widgets created above.
    fillDefaults();
  }

  /**
   * Validates in a fixed order (reference date, date range, bill-to, wearer, delivery customer,
   * wearer function) and stops at the first failure with an error dialog and false. It returns
   * true once the report thread has been started.
   */
  public boolean actionOk() {
    Date minDate = null;
    Date maxDate = null;
    Date referenceDate = null;
    Date sysdate = new Date(System.currentTimeMillis());
    // The reference date is checked whichever layout is active; in layout 2 the listener fills it
    // with the switch time, which is never later than the sysdate taken here.
    referenceDate = dfReferenceDate.getSQLDate();
    // An empty reference date or one later than now is rejected.
    if (referenceDate == null || referenceDate.compareTo(sysdate) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgWrongDate1"), res
          .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // From and to dates later than now are rejected even in layout 1, where those fields are
    // disabled and filled automatically.
    if ((dfFromDate.getSQLDate() != null && dfFromDate.getSQLDate().compareTo(sysdate) > 0)
        || (dfToDate.getSQLDate() != null && dfToDate.getSQLDate().compareTo(sysdate) > 0)) {
      JOptionPane.showMessageDialog(this, res.getString("msgWrongDate1"), res
          .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Both dates are required, and a from date after the to date fails; for example, a from date
    // on the 10th and a to date on the 5th of the same month give compareTo > 0 and show
    // msgWrongDate2.
    if (dfFromDate.getDate() == null
        || dfToDate.getDate() == null
        || (dfFromDate.getSQLDate().compareTo(dfToDate.getSQLDate()) > 0)) {
      JOptionPane.showMessageDialog(this, res.getString("msgWrongDate2"), res
          .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    minDate = dfFromDate.getSQLDate();
    maxDate = dfToDate.getSQLDate();

    // Bill-to customers are compared by customer number. With "All" ticked, the range becomes 0 to
    // 999999999999, and the fields are not read.
    long minBillToCustomerNo;
    long maxBillToCustomerNo;
    if (!cbAllBillToCustomers.isSelected()) {
      if (srfFromBillToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMinimum_BillToCustomer"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minBillToCustomerNo = srfFromBillToCustomer.getSelectedCustomer()
          .getNumber();
      if (srfToBillToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMaximum_BillToCustomer"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxBillToCustomerNo = srfToBillToCustomer.getSelectedCustomer()
          .getNumber();
      if (minBillToCustomerNo > maxBillToCustomerNo) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMaximum_BillToCustomer1"), res
            .getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minBillToCustomerNo = 0;
      maxBillToCustomerNo = 999999999999L;
    }

    // Wearer
    long minWearerNo;
    long maxWearerNo;
    // Wearer numbers are taken from the wearer of each selected WearerEmployment, not from the
    // employment itself.
    if (!cbAllWearers.isSelected()) {
      if (srfFromWearer.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Wearer"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject())
          .getWearer().getWearerNumber();
      if (srfToWearer.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Wearer"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject())
          .getWearer().getWearerNumber();
      if (maxWearerNo < minWearerNo) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Wearer1"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minWearerNo = 0;
      maxWearerNo = 999999999999L;
    }

    // DelToCustomer
    long minDellToCustomerNo;
    long maxDellToCustomerNo;
    // Same pattern as the bill-to range, using the delivery customer fields and their own
    // messages.
    if (!cbAllDelToCustomers.isSelected()) {
      if (srfFromDelToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMinimum_DelToCustomer"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDellToCustomerNo = srfFromDelToCustomer.getSelectedCustomer()
          .getNumber();
      if (srfToDelToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMaximum_DelToCustomer"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDellToCustomerNo = srfToDelToCustomer.getSelectedCustomer().getNumber();
      if (minDellToCustomerNo > maxDellToCustomerNo) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMaximum_DelToCustomer1"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minDellToCustomerNo = 0;
      maxDellToCustomerNo = 999999999999L;
    }

    // WearerFunction
    String minWearerFunction;
    String maxWearerFunction;
    // Codes are compared with String.compareTo, so ordering is lexicographic: "B" against "AZ"
    // gives a positive result and is rejected even though it is shorter. With "All" ticked, the
    // bounds " " and "ZZZZZZ" are passed instead.
    if (!cbAllWearerFunctions.isSelected()) {
      if (cmbFromWearerFunction.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMinimum_WearerFunctionNo"), res
            .getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minWearerFunction = ((WearerFunction) cmbFromWearerFunction
          .getSelectedItem()).getCode();
      if (cmbToWearerFunction.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMaximum_WearerFunctionNo"), res
            .getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxWearerFunction = ((WearerFunction) cmbToWearerFunction
          .getSelectedItem()).getCode();

      if (minWearerFunction.compareTo(maxWearerFunction) > 0) {
        JOptionPane.showMessageDialog(this, res
            .getString("msgMaximum_WearerFunctionNo1"), res
            .getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minWearerFunction = " ";
      maxWearerFunction = "ZZZZZZ";
    }

    boolean pagePerCustomer = cbPagePerCustomer.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();

    // Report language: current language or the language of the BU's plant
    Language language = null;

    // The report language is the user's current language when it translates descriptions,
    // otherwise the language of the current business unit's plant.
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
      language = ABSSettings.getCurrentLanguage();
    } else {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }

    // The language is reloaded by ID from the server; any failure is ignored and the settings
    // object is used as is.
    try {
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
          .genericLoad(language.getID(), Language.class);
    } catch (Exception e) {

    }

    String languageCode = language.getCode();

    // All validated values are copied into the thread before it starts, so later edits in the
    // dialog do not change this run's ranges.
    try {
      new MyThread(referenceDate, minDate, maxDate, btnLayout.getSelectedValue(),
          minBillToCustomerNo, maxBillToCustomerNo, minDellToCustomerNo,
          maxDellToCustomerNo, minWearerFunction, maxWearerFunction,
          minWearerNo, maxWearerNo, btnGroupSortOrder.getSelectedValue(),
          pagePerCustomer, selections, preview, languageCode).start();
    } catch (Exception e) {
      // A failure while creating or starting the thread is reported and returns false, so the
      // caller sees the request as not accepted.
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }

  /**
   * Unlocks the wearer and wearer function checkboxes only when both delivery customers are set
   * and equal. Both branches tick them and disable their ranges, so the user starts from "All"
   * either way. For example, choosing the same customer at both ends makes the boxes clickable,
   * while changing one end to another customer locks them again.
   */
  public void checkDelToCustomerSelection() {
    if (srfFromDelToCustomer.getSelectedCustomer() == null
        || srfToDelToCustomer.getSelectedCustomer() == null)
      return;
    if (srfFromDelToCustomer.getSelectedCustomer().equals(
        srfToDelToCustomer.getSelectedCustomer())) {
      cbAllWearers.setSelected(true);
      cbAllWearers.setEnabled(true);
      setWearerSelectionEnabled(false);
      cbAllWearerFunctions.setSelected(true);
      cbAllWearerFunctions.setEnabled(true);
      setWearerFunctionSelectionEnabled(false);
    } else {
      cbAllWearerFunctions.setSelected(true);
      cbAllWearerFunctions.setEnabled(false);
      setWearerFunctionSelectionEnabled(false);
      cbAllWearers.setSelected(true);
      cbAllWearers.setEnabled(false);
      setWearerSelectionEnabled(false);
    }
  }

  /**
   * Carries a snapshot of the validated selection and builds and outputs the report off the event
   * thread, so the dialog does not block while it prints.
   */
  private class MyThread extends Thread {

    Date minDate = null;

    Date maxDate = null;

    Date referenceDate = null;

    long minBillToCustomerNo;

    long maxBillToCustomerNo;

    long minDellToCustomerNo;

    long maxDellToCustomerNo;

    String minWearerFunction;

    String maxWearerFunction;

    long minWearerNo;

    long maxWearerNo;

    int groupSortOrder;

    boolean pagePerCustomer;

    boolean selections;

    boolean preview;

    String languageCode;

    MyThread(Date referenceDate, Date minDate, Date maxDate,
        int groupShowLayout, long minBillToCustomerNo,
        long maxBillToCustomerNo, long minDellToCustomerNo,
        long maxDellToCustomerNo, String minWearerFunction,
        String maxWearerFunction, long minWearerNo, long maxWearerNo,
            int groupSortOrder, boolean pagePerCustomer, boolean selections, boolean preview,
        String languageCode) throws RemoteException {
      // setDaemon must be called before start, or Thread throws IllegalThreadStateException; as a
      // daemon, this thread does not keep the JVM alive on exit.
      this.setDaemon(true);
      this.referenceDate = referenceDate;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minBillToCustomerNo = minBillToCustomerNo;
      this.maxBillToCustomerNo = maxBillToCustomerNo;
      this.minDellToCustomerNo = minDellToCustomerNo;
      this.maxDellToCustomerNo = maxDellToCustomerNo;
      this.minWearerFunction = minWearerFunction;
      this.maxWearerFunction = maxWearerFunction;
      this.minWearerNo = minWearerNo;
      this.maxWearerNo = maxWearerNo;
      this.groupSortOrder = groupSortOrder;
      this.pagePerCustomer = pagePerCustomer;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }

    /**
     * The layout is read from the live btnLayout group here, not from the groupShowLayout
     * constructor argument. Layout 1 uses reportName and layout 2 uses the transactions report.
     */
    public void run() {
      try {
          ReportEngineNew ren = null;
        if(btnLayout.getSelectedValue() == 1)        
          ren = new ReportEngineNew(reportName);
        else if(btnLayout.getSelectedValue() == 2)
            ren = new ReportEngineNew("WearerGarmentsBudgetTransactions.rpt");

        // Every parameter is passed as a string; the boolean values become "true" or "false".
        ren.setParameter("{?PARAM_PLANT}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getName()));

        ren.setParameter("{?PARAM_FROM_BILLTO}", String.valueOf(minBillToCustomerNo));
        ren.setParameter("{?PARAM_TO_BILLTO}", String.valueOf(maxBillToCustomerNo));
        ren.setParameter("{?PARAM_FROM_WEARER}", String.valueOf(minWearerNo));
        ren.setParameter("{?PARAM_TO_WEARER}", String.valueOf(maxWearerNo));
        ren.setParameter("{?PARAM_FROM_CUSTOMER}", String.valueOf(minDellToCustomerNo));
        ren.setParameter("{?PARAM_TO_CUSTOMER}", String.valueOf(maxDellToCustomerNo));
        ren.setParameter("{?PARAM_FROM_WEARERFUNCTION}", minWearerFunction);
        ren.setParameter("{?PARAM_TO_WEARERFUNCTION}", maxWearerFunction);

        ren.setParameter("{?PARAM_SORTORDER}",String.valueOf(groupSortOrder));
        ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}",String.valueOf(pagePerCustomer));
        ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
        
        long currBU_ID = ABSSettings.getCurrentBusinessUnit().getID();
        // Layout 1 does not pass the reference date range directly. It stores it in a ReportParam
        // row for the current business unit (both date values equal) and passes the returned run
        // ID to the report.
        if (btnLayout.getSelectedValue() == 1) {
          ren.setParameter("{?PARAM_REFERENCEDATE}", String.valueOf(referenceDate));
          ReportParam rp = new ReportParam(currBU_ID);
          rp.setDateValue1(referenceDate);
          rp.setDateValue2(referenceDate);
          ArrayList parameters = new ArrayList();
          parameters.add(rp);
          // If creating the parameter row fails, the error is handled and the report is not run.
          long reportRunID = -1;
          try {
            reportRunID = ProxyAppServer.getInstance()
                .getApplicationAccessMgr().createReportParams(parameters);
          } catch (Exception e) {
            ExceptionHandler.handle(e);
            // Returns without printing, so the report never runs with the -1 placeholder ID.
            return;
          }
  
          ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        } else if (btnLayout.getSelectedValue() == 2) {
          ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDate));
          ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(maxDate));
          ren.setParameter("{?PARAM_LANGUAGE}", languageCode);
          ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(currBU_ID));
        }

        // The preview flag decides between printing directly and opening a preview.
        if (!preview)
          PrintingEngineManager.getInstance().print(ren);
          else
            PrintingEngineManager.getInstance().printPreview(ren);
      } catch (Exception e) {
        // Any failure while building or outputting the report is reported here; the thread then
        // simply ends.
        ExceptionHandler.handle(e);
      }
    }
  }

  /**
   * Option values 1 and 2 label the actual budget and transactions layouts; run and
   * MyRBChangeListener test exactly these values.
   */
  private class ShowCustomerRBBtnGroup extends ABSRBBtnGroupModel {
    ShowCustomerRBBtnGroup() {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbActualBudget");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbTransactions");

    }
  }

  /**
   * Value 1 sorts by wearer function and 2 by wearer number; the chosen value is passed unchanged
   * as the sort order parameter.
   */
  private class SortOrderRBBtnGroup extends ABSRBBtnGroupModel {
    SortOrderRBBtnGroup() {
      optionValues = new int[4];
      optionText = new String[4];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbWearerFunction");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbWearerNumber");
    }
  }

  /**
   * Layout 1 makes the reference date editable and fixes the from/to range to the start of the
   * year through now, disabled. Layout 2 sets the reference date to now and disables it, then
   * frees the from/to fields. In both cases the filled dates are not later than the sysdate that
   * actionOk compares against later.
   */
  private class MyRBChangeListener implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() == btnLayout) {
        if (btnLayout.getSelectedValue() == 1) {
          dfReferenceDate.setEnabled(true);

          // Init from and to dates
          Calendar cal = Calendar.getInstance();
          int currentYear = cal.get(Calendar.YEAR);

          cal.set(Calendar.DAY_OF_MONTH, 1);
          cal.set(Calendar.MONTH, Calendar.JANUARY);
          cal.set(Calendar.YEAR, currentYear);
          dfFromDate.setDate(new Date(cal.getTime().getTime()));
          dfFromDate.setEnabled(false);
          dfToDate.setDate(new Date(System.currentTimeMillis()));
          dfToDate.setEnabled(false);
        } else {
          dfReferenceDate.setDate(new Date(System.currentTimeMillis()));
          dfReferenceDate.setEnabled(false);
          dfFromDate.setEnabled(true);
          dfToDate.setEnabled(true);
        }
      }
    }
  }
}
