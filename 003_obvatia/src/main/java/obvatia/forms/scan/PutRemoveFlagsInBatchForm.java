/*
 * Collects a selection of unique items and puts a chosen flag on them, or removes it, in one
 * server batch. Two radio groups pick the action (put/remove) and the item type (personalized
 * garments or pool items). Three tabs hold range filters: customer, department, wearer, employment
 * and function, or pool options; then product, size and finishing method; then either date/wash
 * filters or a number-of-flags filter. Listeners keep the enabled and visible state of dependent
 * fields in step, and isSelectionCompleted drives the OK button. actionOk validates, builds a
 * UniqueItemsSelectFilter, asks the server for a count, asks for confirmation and then starts a
 * worker thread that runs the batch with a progress dialog.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemsSelectFilter;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.WearerFunctionComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Implementing ActionListener lets the single actionPerformed method serve the fields registered
 * in createListeners. Several methods also call it directly with synthetic events, so that the
 * date and spin fields follow their checkboxes after a checkbox is changed in code.
 */
public class PutRemoveFlagsInBatchForm extends ABSSelectionDialog implements ActionListener {
  /**
   * Reassigned in initializeMainPanel. If that method runs from the superclass constructor, this
   * field initializer has not run yet at that point.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("PutRemoveFlagsInBatch_Res");
  // action: put or remove
  private JLabel lblAction;
  /**
   * Option value 1 means put and 2 means remove (see ActionRBBtnGroup); the server calls receive
   * the flag as the boolean "value == 1".
   */
  private ABSRBBtnGroup btnGroupAction;
  // tabbed panels
  private JTabbedPane tabbedPane;
  // tab 1: user filters
  // user section
  private JABSFaddingLabel lblCustomerSelection;

  private JLabel lblFromCustomer;
  /**
   * Customer bounds of the personalized-garment card. When both hold the same customer, the
   * department, wearer and function ranges open up and product combos replace the product search
   * fields.
   */
  private JABSCustomerSearchField srfFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;
  /**
   * Ticking clears and disables the customer range through setCustomerSelectionEnabled(false);
   * unticking reloads the lowest and highest customer of the business unit.
   */
  private JABSCheckBox cbAllCustomers;

  private JLabel lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;

  private JLabel lblFromWearer;
  private JABSWearerEmploymentSearchField srfWearerFrom;
  private JLabel lblToWearer;
  private JABSWearerEmploymentSearchField srfWearerTo;
  private JABSCheckBox cbAllWearers;

  private JLabel lblFromEmployment;
  private JLabel lblToEmployment;
  /**
   * Employment number range. It is only enabled when the same wearer employment is chosen at both
   * ends; validateSelectionsUser then requires both values within 1..5 and from <= to.
   */
  private JABSNumberTextField fromEmployment;
  private JABSNumberTextField toEmployment;
  private JABSCheckBox cbAllWearerEmployments;

  private JLabel lblFromFunction;
  private WearerFunctionComboBox cmbFunctionFrom;
  private JLabel lblToFunction;
  private WearerFunctionComboBox cmbFunctionTo;
  private JABSCheckBox cbAllFunctions;
  // tab 2: product filter
  private JABSFaddingLabel lblProductFilter;

  private JLabel lblProductFrom;
  private JABSProductSearchField srfProductFrom;
  private JLabel lblProductTo;
  private JABSProductSearchField srfProductTo;
  /**
   * These product combos share grid cells with the product search fields; visibility decides which
   * pair is shown, and createSelectFilter reads whichever search field is visible.
   */
  private ProductComboBox cmbProductFrom;
  private ProductComboBox cmbProductTo;
  private JABSCheckBox cbAllProducts;

  private JLabel lblSizeFrom;
  private SizeDefinitionComboBox cmbSizeFrom;
  private JLabel lblSizeTo;
  private SizeDefinitionComboBox cmbSizeTo;
  private JABSCheckBox cbAllSizeDefinitions;

  private JLabel lblFinishingMethodFrom;
  private FinishingMethodComboBox cmbFinishingMethodFrom;
  private JLabel lblFinishingMethodTo;
  private FinishingMethodComboBox cmbFinishingMethodTo;
  private JABSCheckBox cbAllFinishingMethods;
  // tab 3: miscellaneous
  private JABSFaddingLabel lblMiscellaneousFilter;
  /**
   * Option values: 1 adds no filter, 2 filters on dates and washes, 3 filters on the number of
   * flags (see FilterTypeRBBtnGroup).
   */
  private ABSRBBtnGroup btnGroupFilterType;

  /**
   * Sub-choice of filter type 3: 1 uses sfItemsPerWearer, 2 uses sfItemsUnFlagged; only the spin
   * field of the chosen option is enabled.
   */
  private ABSRBBtnGroup btnGroupFlagFilter;
  private JABSSpinField sfItemsPerWearer;
  private JABSSpinField sfItemsUnFlagged;
  private JLabel lblProcessFlag;
  /**
   * Second choice required by filter type 3; isSelectionCompleted only returns true for that type
   * once this group and btnGroupFlagFilter both hold value 1 or 2.
   */
  private ABSRBBtnGroup btnGroupProcessFlag;
  private JABSCheckBox cbOnlyInventoryLines;
  private JABSSpinField sfOnlyInventoryLines;

  private JABSCheckBox cbFilterWashes;
  private JLabel lblWashesFrom;
  private JABSSpinField spWashesFrom;
  private JLabel lblWashesTo;
  private JABSSpinField spWashesTo;

  private JABSCheckBox cbFilterScandate;
  private JLabel lblNotScanedFrom;
  private JABSDateField dfNotScannedFrom;
  private JLabel lblNotScannedTo;
  private JABSDateField dfNotScannedTo;

  private JABSCheckBox cbFilterLastIssueDate;
  private JLabel lblIssueDateFrom;
  private JABSDateField dfIssueDateFrom;
  private JLabel lblIssueDateTo;
  private JABSDateField dfIssueDateTo;

  private JABSCheckBox cbFilterDateFlagPut;
  private JLabel lblDateFlagFrom;
  private JABSDateField dfDateFlagFrom;
  private JLabel lblDateFlagTo;
  private JABSDateField dfDateFlagTo;

  private JABSCheckBox cbFilterDateInactiveWearer;
  private JLabel lblWearerDateInactiveFrom;
  private JABSDateField dfWearerDateInactiveFrom;
  private JLabel lblWearerDateInactiveTo;
  private JABSDateField dfWearerDateInactiveTo;

  // flag selection
  private JABSFaddingLabel lblFlagSelection;
  private JLabel lblFlagToBePut;
  /**
   * Flag to put or to remove; validateSelections rejects an empty choice, and the date-flag filter
   * copies it into filter.flagToBeRemoved when removing.
   */
  private FlagComboBox cmbFlag;

  private JLabel lblFlagStartDate;
  private JABSDateField dfFlagStartDate;
  private JLabel lblFlagRemark;
  private JABSStringTextField txtFlagRemark;
  // type
  private JLabel lblType;
  /**
   * Value 1 shows card "1" (personalized garments), value 2 shows card "2" (pool items); the same
   * value decides which branch createSelectFilter and validateSelections take.
   */
  private ABSRBBtnGroup btnGroupType;
  private JLabel lblSelect;

  private JPanel cardPanel;
  /**
   * Holds two cards named "1" and "2", matching the values of btnGroupType so cardLayout.show can
   * switch on them.
   */
  private CardLayout cardLayout;

  /**
   * Pool choice: 1 only the general pool, 2 items related to one customer, 3 items at previous
   * customers within a customer range.
   */
  private ABSRBBtnGroup btnGroupPool;
  private JABSCustomerSearchField srfCustomerRelated;
  private JLabel lblFromCustomerPool;
  private JABSCustomerSearchField srfFromCustomerPool;
  private JLabel lblToCustomerPool;
  private JABSCustomerSearchField srfToCustomerPool;
  private JABSCheckBox cbAllCustomersPool;
  private JLabel lblFromDepartmentPool;
  private DepartmentComboBox cmbFromDepartmentPool;
  private JLabel lblToDepartmentPool;
  private DepartmentComboBox cmbToDepartmentPool;
  private JABSCheckBox cbAllDepartmentsPool;

  /**
   * Type value handled by the previous type change; -1 before the first change, so the
   * inactive-wearer reset guarded by prevValue > 0 is skipped on the first selection.
   */
  private int prevValue = -1;
  /**
   * Compared with the pool range customer IDs in populateDepartmentsPool and
   * setPoolCustomerSelectionEnabled to decide whether the pool departments need reloading.
   */
  private long previousMinCustomerID = -1;
  private long previousMaxCustomerID = -1;
  private boolean bFunctionsIsPopulated;

  /**
   * Created in the MyThread constructor and read again in doGenerate for its callback object, so a
   * new one exists for each batch started.
   */
  private JGenerationProgress progressDlg;
  private boolean printed = false;
  /**
   * Count returned by the server for the current selection; shown inside the confirmation text
   * before the batch starts.
   */
  private long nrItems = 0;

  /**
   * Customer bounds recorded by the last checkCustomerSelection that saw both bounds filled. The
   * customer field listeners compare against them so product widgets are not rebuilt when neither
   * bound changed.
   */
  private Customer lastFromCust = new Customer();
  private Customer lastToCust = new Customer();

  /**
   * Pairs each from/to field, registers listeners and applies defaults, in that order; the
   * components are used right after super(f), so they must already be created when it returns.
   */
  public PutRemoveFlagsInBatchForm(Frame f) {
    super(f);

    setTitle(res.getString("titleTitle"));
    setResizable(false);

    linkFromToField(srfFromCustomer, srfToCustomer);
    linkFromToField(srfFromCustomerPool, srfToCustomerPool);
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    linkFromToField(cmbFromDepartmentPool, cmbToDepartmentPool);
    linkFromToField(srfWearerFrom, srfWearerTo);
    linkFromToField(cmbFunctionFrom, cmbFunctionTo);
    linkFromToField(srfProductFrom, srfProductTo);
    linkFromToField(cmbProductFrom, cmbProductTo);
    linkFromToField(cmbSizeFrom, cmbSizeTo);
    linkFromToField(cmbFinishingMethodFrom, cmbFinishingMethodTo);
    linkFromToField(dfNotScannedFrom, dfNotScannedTo);
    linkFromToField(dfIssueDateFrom, dfIssueDateTo);
    linkFromToField(dfDateFlagFrom, dfDateFlagTo);
    linkFromToField(dfWearerDateInactiveFrom, dfWearerDateInactiveTo);

    // Listeners are registered before fillDefaults so that events raised while defaults are
    // applied reach the handlers and derived state follows.
    createListeners();

    fillDefaults();
  }

  @Override
  public boolean actionOk() {
    // Each step stops on failure with false: validation, completeness, count and confirmation, and
    // thread start. True is returned only after the worker thread has started.
    if (!validateSelections())
      return false;

    // Validation can pass while nothing restricts the selection (for example filter type 2 with no
    // ticked sub-filter and no filled range), so completeness is checked separately.
    if (!isSelectionCompleted()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_fill_at"),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // count
    UniqueItemsSelectFilter filter;
    try {
      filter = createSelectFilter();
      String msg = "";
      // filter on number of flags: no count available
      if (btnGroupFilterType.getSelectedValue() == 3) {
        msg = res.getString("msgWarningNoCount") + "\n" + res.getString("msgWarningNoCount1");
      } else {
        // Passes true when putting, the flag, the remark, the start date as a long and the filter;
        // these are the same arguments that doGenerate later sends, minus the progress callback.
        nrItems = ProxyAppServer.getInstance().getScanMgr().getCountForUniqueItemsFlag(
          btnGroupAction.getSelectedValue() == 1, (Flag) cmbFlag.getSelectedItem(),
          txtFlagRemark.getText(), ABSUtil.fromDateToLong(dfFlagStartDate.getSQLDate()), filter);
        msg = res.getString("msgWarnMessage1") + " " + String.valueOf(nrItems) + " "
          + res.getString("msgWarnMessage2");
      }
      // Only OK continues; Cancel or closing the confirmation returns false before any batch runs.
      int op = JOptionPane.showConfirmDialog(this, msg, res.getString("msgWarning"), JOptionPane.OK_CANCEL_OPTION);
      if (op != JOptionPane.OK_OPTION)
        return false;
    } catch (Exception ex) {
      // A failure while building the filter or counting is shown to the user and keeps the dialog
      // from finishing.
      ExceptionHandler.handle(ex, res.getString("msgError"));
      return false;
    }
    // generate
    try {
      // The MyThread constructor opens the progress dialog on the calling thread; start() then
      // runs the server batch in the background. A failure here is logged only.
      MyThread gentest = new MyThread(filter);
      gentest.start();
      return true;
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
      return false;
    }
  }

  // method will create and fill a returnObject according to the dialog selections
  private UniqueItemsSelectFilter createSelectFilter() {
    // fillDefaultValues runs first, so every field belonging to an inactive section (other type,
    // other pool option, other filter type) keeps its default value.
    UniqueItemsSelectFilter filter = new UniqueItemsSelectFilter();
    boolean oneCustomerSelection = false;
    filter.fillDefaultValues();
    // user filter
    if (btnGroupType.getSelectedValue() == 1) {
      // Personalized garments set poolItemsType to 0; the pool branch below sets it to the pool
      // option value 1..3 instead.
      filter.personalizedGarments = true;
      filter.poolItemsType = 0;
      filter.fromCustomer = srfFromCustomer.getSelectedCustomer();
      filter.toCustomer = srfToCustomer.getSelectedCustomer();
      oneCustomerSelection = (srfFromCustomer.getSelectedCustomer() != null
        && srfToCustomer.getSelectedCustomer() != null && srfFromCustomer.getSelectedCustomer().getID() == srfToCustomer
        .getSelectedCustomer().getID());
      filter.fromDepartment = (Department) cmbFromDepartment.getSelectedItem();
      filter.toDepartment = (Department) cmbToDepartment.getSelectedItem();

      // The wearer fields hold WearerEmployment objects, but the filter takes the Wearer behind
      // them; an empty field leaves the default bound.
      if (srfWearerFrom.getPersistentObject() != null) {
        filter.fromWearer = ((WearerEmployment) srfWearerFrom.getPersistentObject()).getWearer();
      }
      if (srfWearerTo.getPersistentObject() != null) {
        filter.toWearer = ((WearerEmployment) srfWearerTo.getPersistentObject()).getWearer();
      }
      filter.fromEmployment = fromEmployment.getValue();
      filter.toEmployment = toEmployment.getValue();
      filter.fromFunction = (WearerFunction) cmbFunctionFrom.getSelectedItem();
      filter.toFunction = (WearerFunction) cmbFunctionTo.getSelectedItem();
    }
    // customer pool filter
    if (btnGroupType.getSelectedValue() == 2) {
      filter.personalizedGarments = false;
      // The pool option value is stored as is, so the server receives 1, 2 or 3 matching the three
      // radio buttons.
      filter.poolItemsType = btnGroupPool.getSelectedValue();
      if (btnGroupPool.getSelectedValue() == 1) {
        // empty filter
      } else if (btnGroupPool.getSelectedValue() == 2) {
        // Customer-related items use one customer for both bounds; for example customer C gives
        // the range C..C.
        filter.fromCustomer = srfCustomerRelated.getSelectedCustomer();
        filter.toCustomer = srfCustomerRelated.getSelectedCustomer();
        oneCustomerSelection = true;
      } else if (btnGroupPool.getSelectedValue() == 3) {
        filter.fromCustomer = srfFromCustomerPool.getSelectedCustomer();
        filter.toCustomer = srfToCustomerPool.getSelectedCustomer();
        oneCustomerSelection = (srfFromCustomerPool.getSelectedCustomer() != null
          && srfToCustomerPool.getSelectedCustomer() != null && srfFromCustomerPool.getSelectedCustomer().getID() == srfToCustomerPool
          .getSelectedCustomer().getID());
        // The pool department combos are read even when they are disabled; cleared combos give
        // null bounds.
        filter.fromDepartment = (Department) cmbFromDepartmentPool.getSelectedItem();
        filter.toDepartment = (Department) cmbToDepartmentPool.getSelectedItem();
      }
    }
    // product
    if (srfProductFrom.isVisible()) {
      filter.fromProduct = srfProductFrom.getSelectedProduct();
      filter.toProduct = srfProductTo.getSelectedProduct();
    } else {
      filter.fromProduct = (Product) cmbProductFrom.getSelectedItem();
      filter.toProduct = (Product) cmbProductTo.getSelectedItem();
    }
    filter.fromSize = (SizeDefinition) cmbSizeFrom.getSelectedItem();
    filter.toSize = (SizeDefinition) cmbSizeTo.getSelectedItem();
    filter.fromFinishingMethod = (FinishingMethod) cmbFinishingMethodFrom.getSelectedItem();
    filter.toFinishingMethod = (FinishingMethod) cmbFinishingMethodTo.getSelectedItem();
    // miscellaneous filter
    filter.filterType = btnGroupFilterType.getSelectedValue();
    if (btnGroupFilterType.getSelectedValue() == 2) {
      // Each date/wash sub-filter is copied only when its checkbox is ticked, so unticked ranges
      // keep their defaults.
      if (cbFilterWashes.isSelected()) {
        filter.fromNrOfWashes = spWashesFrom.getIntValue();
        filter.toNrOfWashes = spWashesTo.getIntValue();
      }
      if (cbFilterScandate.isSelected()) {
        filter.notScannedFrom = dfNotScannedFrom.getSQLDate();
        filter.notScannedTo = dfNotScannedTo.getSQLDate();
      }
      if (cbFilterLastIssueDate.isSelected()) {
        filter.issueDateFrom = dfIssueDateFrom.getSQLDate();
        filter.issueDateTo = dfIssueDateTo.getSQLDate();
      }
      // The flag-date range only applies when removing (action 2); the chosen flag is then also
      // set as flagToBeRemoved.
      if (cbFilterDateFlagPut.isSelected() && btnGroupAction.getSelectedValue() == 2) {
        filter.flagDateFrom = dfDateFlagFrom.getSQLDate();
        filter.flagDateTo = dfDateFlagTo.getSQLDate();
        filter.flagToBeRemoved = (Flag) cmbFlag.getSelectedItem();
      }
      // The wearer inactive-date range only applies to personalized garments (type 1).
      if (cbFilterDateInactiveWearer.isSelected() && btnGroupType.getSelectedValue() == 1) {
        filter.dateInactiveFrom = dfWearerDateInactiveFrom.getSQLDate();
        filter.dateInactiveTo = dfWearerDateInactiveTo.getSQLDate();
      }
    }
    if (btnGroupFilterType.getSelectedValue() == 3) {
      filter.processFlagType = btnGroupProcessFlag.getSelectedValue();
      filter.flagFilterType = btnGroupFlagFilter.getSelectedValue();
      // Only the spin value of the chosen flag-filter option is copied; the other keeps its
      // default.
      if (btnGroupFlagFilter.getSelectedValue() == 1)
        filter.flagFilterItemsPerWearer = sfItemsPerWearer.getIntValue();
      if (btnGroupFlagFilter.getSelectedValue() == 2)
        filter.flagFilterItemsUnFlagged = sfItemsUnFlagged.getIntValue();

      // With the box unticked the inventory-line value keeps its default.
      if (cbOnlyInventoryLines.isSelected())
        filter.onlyInvLinesWithMaxInventory = sfOnlyInventoryLines.getIntValue();
    }

    return filter;
  }

  private void createListeners() {
    // Most fields get this dialog as ActionListener, so actionPerformed recomputes the OK button
    // after each change. Listeners for btnGroupType and btnGroupPool are added in
    // initializeMainPanel instead.
    btnGroupAction.addPropertyChangeListener(new MyRBChangeListener());
    srfFromCustomerPool.addActionListener(this);
    srfToCustomerPool.addActionListener(this);
    cmbFromDepartmentPool.addActionListener(this);
    cmbToDepartmentPool.addActionListener(this);
    // The customer search fields already have their own listeners from initializeMainPanel; this
    // second listener adds the department and wearer reload in actionPerformed.
    srfFromCustomer.addActionListener(this);
    srfToCustomer.addActionListener(this);
    cmbFromDepartment.addActionListener(this);
    cmbToDepartment.addActionListener(this);
    srfWearerFrom.addActionListener(this);
    srfWearerTo.addActionListener(this);
    fromEmployment.addActionListener(this);
    toEmployment.addActionListener(this);
    cmbFunctionFrom.addActionListener(this);
    cmbFunctionTo.addActionListener(this);
    srfProductFrom.addActionListener(this);
    srfProductTo.addActionListener(this);
    cmbProductFrom.addActionListener(this);
    cmbProductTo.addActionListener(this);
    cmbSizeFrom.addActionListener(this);
    cmbSizeTo.addActionListener(this);
    cmbFinishingMethodFrom.addActionListener(this);
    cmbFinishingMethodTo.addActionListener(this);
    dfDateFlagFrom.addActionListener(this);
    dfDateFlagTo.addActionListener(this);
    dfIssueDateFrom.addActionListener(this);
    dfIssueDateTo.addActionListener(this);
    dfNotScannedFrom.addActionListener(this);
    dfNotScannedTo.addActionListener(this);
    cbFilterWashes.addActionListener(this);
    cbFilterDateFlagPut.addActionListener(this);
    cbFilterLastIssueDate.addActionListener(this);
    cbFilterScandate.addActionListener(this);
    cbFilterDateInactiveWearer.addActionListener(this);

    cmbFlag.addActionListener(this);

    // One MyRBChangeListener instance per group; propertyChange dispatches on the event source, so
    // each instance only runs the branch for its own group.
    btnGroupFilterType.addPropertyChangeListener(new MyRBChangeListener());
    btnGroupFlagFilter.addPropertyChangeListener(new MyRBChangeListener());
    btnGroupProcessFlag.addPropertyChangeListener(new MyRBChangeListener());
    cbOnlyInventoryLines.addActionListener(this);
  }

  // returns the customer ID if the selection is done at one customer, otherwise -1
  // the result is used to determine the products available in the comboboxes
  private long getCustomer() {
    // Personalized: for bounds with equal IDs, e.g. customers 42..42, returns 42; different or
    // missing bounds give -1. Pool option 2 returns the related customer's ID or -1, option 1
    // gives -1, and option 3 compares the bounds with equals instead of by ID.
    if (btnGroupType.getSelectedValue() == 1) {
      if ((srfFromCustomer.getSelectedCustomer() != null) && (srfToCustomer.getSelectedCustomer() != null)) {
        if (srfFromCustomer.getSelectedCustomer().getID() == srfToCustomer.getSelectedCustomer().getID()) {
          return srfFromCustomer.getPersistentObject().getID();
        } else
          return -1;
      } else
        return -1;
    } else if (btnGroupPool.getSelectedValue() == 2) {
      if (srfCustomerRelated.getSelectedCustomer() == null)
        return -1;
      else
        return srfCustomerRelated.getPersistentObject().getID();
    } else if (btnGroupPool.getSelectedValue() == 1)
      return -1;
    else {
      if (srfFromCustomerPool.getSelectedCustomer() != null && srfToCustomerPool.getSelectedCustomer() != null) {
        if (srfFromCustomerPool.getSelectedCustomer().equals(srfToCustomerPool.getSelectedCustomer()))
          return srfFromCustomerPool.getPersistentObject().getID();
        else
          return -1;
      } else
        return -1;

    }
  }

  @Override
  public void initializeMainPanel() throws Exception {
    // Reloaded here because, when this method runs from the superclass constructor, the field
    // initializer for res has not run yet; the radio group models created below read res.
    res = ABSResourceBundle.getBundle("PutRemoveFlagsInBatch_Res");

    lblAction = new JLabel();
    lblAction.setText(res.getString("lblAction_Text"));

    // Each ABSRBBtnGroupModel subclass only fills option values and texts; createABSRBBtnGroup
    // turns it into the actual button group.
    btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();

    lblType = new JLabel();
    lblType.setText(res.getString("lblOn"));
    btnGroupType = new TypeRBBtnGroup().createABSRBBtnGroup();
    // Unlike the other groups, the type and pool groups get their change listeners here rather
    // than in createListeners.
    btnGroupType.addPropertyChangeListener(new MyRBChangeListener());

    lblSelect = new JLabel();
    lblSelect.setText(res.getString("lblSelect"));
    btnGroupPool = new PoolSelectionRBBtnGroup().createABSRBBtnGroup();
    btnGroupPool.addPropertyChangeListener(new MyRBChangeListener());

    srfCustomerRelated = new JABSCustomerSearchField();
    srfCustomerRelated.setFilterForProcessedBU(true);

    srfCustomerRelated.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Reloads the product combo for the current business unit and getCustomer(), gives
    // cmbProductTo the same data array and selects the first entry in both, so the two combos list
    // the same products.
    srfCustomerRelated.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmbProductFrom.refreshAllPLPCIncludingInactive(ABSSettings.getCurrentBusinessUnit().getID(), getCustomer(),
          null);
        ((ABSPOTableModel) cmbProductTo.getModel()).setDataArray(((ABSPOTableModel) cmbProductFrom.getModel())
          .getDataArray());
        cmbProductFrom.setSelectedIndex(0);
        cmbProductTo.setSelectedIndex(0);
      }
    });

    lblFromCustomerPool = new JLabel();
    lblFromCustomerPool.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomerPool = new JABSCustomerSearchField();
    srfFromCustomerPool.setFilterForProcessedBU(true);

    srfFromCustomerPool.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    // Changing either pool bound re-evaluates the pool departments and the product widgets through
    // checkPoolCustomerSelection.
    srfFromCustomerPool.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        checkPoolCustomerSelection();
      }
    });

    lblToCustomerPool = new JLabel();
    lblToCustomerPool.setText(res.getString("lblToCustomer_Text"));
    srfToCustomerPool = new JABSCustomerSearchField();
    srfToCustomerPool.setFilterForProcessedBU(true);

    srfToCustomerPool.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    srfToCustomerPool.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        checkPoolCustomerSelection();
      }
    });

    linkFromToField(srfFromCustomerPool, srfToCustomerPool);
    cbAllCustomersPool = new JABSCheckBox();
    cbAllCustomersPool.setText(res.getString("cbAll"));
    // Ticking "all" clears and disables the pool customer range; unticking reloads the lowest and
    // highest customer.
    cbAllCustomersPool.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        setPoolCustomerSelectionEnabled(!cbAllCustomersPool.isSelected());
      }
    });

    lblFromDepartmentPool = new JLabel();
    lblFromDepartmentPool.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartmentPool = DepartmentComboBox.createComboBox();
    // The pool department combos start as required; setPoolDepartmentSelectionEnabled switches
    // this off whenever it disables them.
    cmbFromDepartmentPool.setNotNull(true);
    cmbFromDepartmentPool.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToDepartmentPool = new JLabel();
    lblToDepartmentPool.setText(res.getString("lblToCustomer_Text"));
    cmbToDepartmentPool = DepartmentComboBox.createComboBox();
    cmbToDepartmentPool.setNotNull(true);
    cmbToDepartmentPool.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    linkFromToField(cmbFromDepartmentPool, cmbToDepartmentPool);
    cbAllDepartmentsPool = new JABSCheckBox();
    cbAllDepartmentsPool.setText(res.getString("cbAll"));
    cbAllDepartmentsPool.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        setPoolDepartmentSelectionEnabled(!cbAllDepartmentsPool.isSelected());
      }
    });
    // user
    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setFilterForProcessedBU(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    // checkCustomerSelection only runs when a bound differs from the one recorded last time, e.g.
    // changing the from customer from A to B with to still B triggers it, while re-entering A when
    // A was recorded does not.
    srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (lastFromCust == null || !lastFromCust.equals(srfFromCustomer.getSelectedCustomer())) {
          checkCustomerSelection();
        } else if (lastToCust == null || !lastToCust.equals(srfToCustomer.getSelectedCustomer())) {
          checkCustomerSelection();
        }
      }
    });

    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblToCustomer_Text"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setFilterForProcessedBU(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {

        // Mirror of the from-customer listener: the to bound is checked first, then the from
        // bound.
        if (lastToCust == null || !lastToCust.equals(srfToCustomer.getSelectedCustomer())) {
          checkCustomerSelection();
        } else if (lastFromCust == null || !lastFromCust.equals(srfFromCustomer.getSelectedCustomer())) {
          checkCustomerSelection();
        }

      }
    });

    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("cbAll"));
    // Toggles the customer range and then re-evaluates which product widgets are shown for the new
    // bounds.
    cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
        checkCustomerSelection();
      }
    });
    // lblDepartment
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblToCustomer_Text"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("cbAll"));
    cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
      }
    });
    // lblWearer
    lblFromWearer = new JLabel();
    lblFromWearer.setText(res.getString("lblFromWearer_Text"));
    srfWearerFrom = new JABSWearerEmploymentSearchField();
    srfWearerFrom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToWearer = new JLabel();
    lblToWearer.setText(res.getString("lblToCustomer_Text"));
    srfWearerTo = new JABSWearerEmploymentSearchField();
    srfWearerTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cbAllWearers = new JABSCheckBox();
    cbAllWearers.setText(res.getString("cbAll"));
    cbAllWearers.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        setWearerSelectionEnabled(!cbAllWearers.isSelected());
      }
    });

    lblFromEmployment = new JLabel();
    lblFromEmployment.setText(res.getString("lblFromEmployment_Text"));
    fromEmployment = new JABSNumberTextField();
    // Employment numbers must be positive and, by default, filled; populateDepartmentsAndWearers
    // and the wearer handler switch the not-null rule off while the range is unused.
    fromEmployment.setPositive(true);
    fromEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    fromEmployment.setNotNull(true);

    lblToEmployment = new JLabel();
    lblToEmployment.setText(res.getString("lblToCustomer_Text"));
    toEmployment = new JABSNumberTextField();
    toEmployment.setPositive(true);
    toEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    toEmployment.setNotNull(true);

    cbAllWearerEmployments = new JABSCheckBox();
    // The "all" checkbox for employments is never shown; it is only enabled and cleared by code.
    cbAllWearerEmployments.setVisible(false);
    cbAllWearerEmployments.setText(res.getString("cbAll"));
    cbAllWearerEmployments.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        setEmploymentSelectionEnabled(!cbAllWearerEmployments.isSelected());
      }
    });

    lblFromFunction = new JLabel();
    lblFromFunction.setText(res.getString("lblFromFunction_Text"));
    cmbFunctionFrom = WearerFunctionComboBox.createComboBox();
    cmbFunctionFrom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToFunction = new JLabel();
    lblToFunction.setText(res.getString("lblToCustomer_Text"));
    cmbFunctionTo = WearerFunctionComboBox.createComboBox();
    cmbFunctionTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cbAllFunctions = new JABSCheckBox();
    cbAllFunctions.setText(res.getString("cbAll"));
    cbAllFunctions.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        setFunctionSelectionEnabled(!cbAllFunctions.isSelected());
      }
    });
    // lblProduct
    lblProductFilter = new JABSFaddingLabel();
    lblProductFilter.setText(res.getString("lblProductFilter_Text"));

    lblProductFrom = new JLabel();
    lblProductFrom.setText(res.getString("lblProductFrom_Text"));
    srfProductFrom = new JABSProductSearchField();
    srfProductFrom.setFilterForBusinessUnit(true);
    srfProductFrom.setFilterForActive(true);
    srfProductFrom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfProductFrom.setType('B');

    lblProductTo = new JLabel();
    lblProductTo.setText(res.getString("lblToCustomer_Text"));
    srfProductTo = new JABSProductSearchField();
    srfProductTo.setFilterForBusinessUnit(true);
    srfProductTo.setFilterForActive(true);
    srfProductTo.setType('B');
    srfProductTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cmbProductFrom = ProductComboBox.createComboBox();
    cmbProductFrom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cmbProductTo = ProductComboBox.createComboBox();
    cmbProductTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("cbAll"));
    // An ItemListener runs on every selection change, including ones made by code such as
    // checkCustomerSelection clearing the box.
    cbAllProducts.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        boolean allProductsWanted = cbAllProducts.isSelected();
        // Ticking clears both search fields and disables all four product widgets. Unticking
        // reloads the combo list, only if the combos are the visible pair.
        srfProductFrom.setPersistentObject(null);
        srfProductTo.setPersistentObject(null);
        srfProductFrom.setEnabled(!allProductsWanted);
        srfProductTo.setEnabled(!allProductsWanted);
        cmbProductFrom.setEnabled(!allProductsWanted);
        cmbProductTo.setEnabled(!allProductsWanted);
        if (allProductsWanted) {
          cmbProductFrom.setSelectedItem(null);
          cmbProductTo.setSelectedItem(null);
        } else {
          if (cmbProductFrom.isVisible()) {
            // synchronizeDataArrays
            cmbProductFrom.refreshAllPLPCIncludingInactive(ABSSettings.getCurrentBusinessUnit().getID(),
              getCustomer(), null);
            ((ABSPOTableModel) cmbProductTo.getModel()).setDataArray(((ABSPOTableModel) cmbProductFrom.getModel())
              .getDataArray());
            cmbProductFrom.setSelectedIndex(0);
            cmbProductTo.setSelectedIndex(0);
          }
        }
      }
    });

    lblSizeFrom = new JLabel();
    lblSizeFrom.setText(res.getString("lblSizeFrom_Text"));
    cmbSizeFrom = SizeDefinitionComboBox.createComboBox();
    cmbSizeFrom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Sizes are loaded once here; cmbSizeTo is then given the same data array, so both combos list
    // the same sizes.
    cmbSizeFrom.refreshWithoutStar();

    lblSizeTo = new JLabel();
    lblSizeTo.setText(res.getString("lblToCustomer_Text"));
    cmbSizeTo = SizeDefinitionComboBox.createComboBox();
    cmbSizeTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    ((ABSPOTableModel) cmbSizeTo.getModel()).setDataArray(((ABSPOTableModel) cmbSizeFrom.getModel()).getDataArray());

    cbAllSizeDefinitions = new JABSCheckBox();
    cbAllSizeDefinitions.setText(res.getString("cbAll"));
    cbAllSizeDefinitions.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        // Ticking "all sizes" disables both combos and clears them; unticking only re-enables them
        // and leaves them empty.
        boolean allSizesWanted = cbAllSizeDefinitions.isSelected();
        cmbSizeFrom.setEnabled(!allSizesWanted);
        cmbSizeTo.setEnabled(!allSizesWanted);
        if (allSizesWanted) {
          cmbSizeFrom.setSelectedItem(null);
          cmbSizeTo.setSelectedItem(null);
        }
      }
    });

    lblFinishingMethodFrom = new JLabel();
    lblFinishingMethodFrom.setText(res.getString("lblFinishingMethodFrom_Text"));
    cmbFinishingMethodFrom = FinishingMethodComboBox.createComboBox();
    cmbFinishingMethodFrom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Finishing methods are loaded once; the to combo receives the from combo's data array just
    // below.
    cmbFinishingMethodFrom.refresh();

    lblFinishingMethodTo = new JLabel();
    lblFinishingMethodTo.setText(res.getString("lblToCustomer_Text"));
    cmbFinishingMethodTo = FinishingMethodComboBox.createComboBox();
    cmbFinishingMethodTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    ((ABSPOTableModel) cmbFinishingMethodTo.getModel()).setDataArray(((ABSPOTableModel) cmbFinishingMethodFrom
      .getModel()).getDataArray());

    cbAllFinishingMethods = new JABSCheckBox();
    cbAllFinishingMethods.setText(res.getString("cbAll"));
    cbAllFinishingMethods.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        boolean allFinishingMethodWanted = cbAllFinishingMethods.isSelected();
        cmbFinishingMethodFrom.setEnabled(!allFinishingMethodWanted);
        cmbFinishingMethodTo.setEnabled(!allFinishingMethodWanted);
        if (allFinishingMethodWanted) {
          cmbFinishingMethodFrom.setSelectedItem(null);
          cmbFinishingMethodTo.setSelectedItem(null);
        }
      }
    });

    // tab 3
    lblMiscellaneousFilter = new JABSFaddingLabel();
    lblMiscellaneousFilter.setText(res.getString("lblMiscellaneousFilter_Text"));
    btnGroupFilterType = new FilterTypeRBBtnGroup().createABSRBBtnGroup();

    btnGroupFlagFilter = new FlagFilterRBBtnGroup().createABSRBBtnGroup();

    sfItemsPerWearer = new JABSSpinField();
    // Spin fields accept 0..9999; the inventory-line spin starts at 1 since actionPerformed sets 1
    // when it is enabled.
    sfItemsPerWearer.setMinMaxValues(0, 9999);

    sfItemsUnFlagged = new JABSSpinField();
    sfItemsUnFlagged.setMinMaxValues(0, 9999);

    cbOnlyInventoryLines = new JABSCheckBox();
    cbOnlyInventoryLines.setText(res.getString("cbOnlyInventoryLines"));

    sfOnlyInventoryLines = new JABSSpinField();
    sfOnlyInventoryLines.setMinMaxValues(1, 9999);

    lblProcessFlag = new JLabel();
    lblProcessFlag.setText(res.getString("lblProcessFlag_Text"));

    btnGroupProcessFlag = new ProcessFlagRBBtnGroup().createABSRBBtnGroup();

    cbFilterWashes = new JABSCheckBox(res.getString("cbFilterWashes"));

    lblWashesFrom = new JLabel();
    lblWashesFrom.setText(res.getString("lblWashesFrom_Text"));
    spWashesFrom = new JABSSpinField();
    spWashesFrom.setMinMaxValues(0, 9999);

    lblWashesTo = new JLabel();
    lblWashesTo.setText(res.getString("lblToCustomer_Text"));
    spWashesTo = new JABSSpinField();
    spWashesTo.setMinMaxValues(0, 9999);

    cbFilterScandate = new JABSCheckBox(res.getString("cbFilter_on_Scandate"));

    lblNotScanedFrom = new JLabel();
    lblNotScanedFrom.setText(res.getString("lblNotScanedFrom_Text"));
    dfNotScannedFrom = new JABSDateField();

    lblNotScannedTo = new JLabel();
    lblNotScannedTo.setText(res.getString("lblToCustomer_Text"));
    dfNotScannedTo = new JABSDateField();

    cbFilterLastIssueDate = new JABSCheckBox(res.getString("cbFilter_on_Last"));

    lblIssueDateFrom = new JLabel();
    lblIssueDateFrom.setText(res.getString("lblIssueDateFrom_Text"));
    dfIssueDateFrom = new JABSDateField();

    lblIssueDateTo = new JLabel();
    lblIssueDateTo.setText(res.getString("lblToCustomer_Text"));
    dfIssueDateTo = new JABSDateField();

    cbFilterDateFlagPut = new JABSCheckBox(res.getString("cbFilter_on_Date_Flag"));

    lblDateFlagFrom = new JLabel();
    lblDateFlagFrom.setText(res.getString("lblDateFlagFrom_Text"));
    dfDateFlagFrom = new JABSDateField();

    lblDateFlagTo = new JLabel();
    lblDateFlagTo.setText(res.getString("lblToCustomer_Text"));
    dfDateFlagTo = new JABSDateField();

    cbFilterDateInactiveWearer = new JABSCheckBox(res.getString("lblFilterOnWearerInactiveDate"));
    lblWearerDateInactiveFrom = new JLabel();
    lblWearerDateInactiveFrom.setText(res.getString("lblDateFlagFrom_Text"));
    dfWearerDateInactiveFrom = new JABSDateField();

    lblWearerDateInactiveTo = new JLabel();
    lblWearerDateInactiveTo.setText(res.getString("lblToCustomer_Text"));
    dfWearerDateInactiveTo = new JABSDateField();
    //
    lblFlagSelection = new JABSFaddingLabel();
    lblFlagSelection.setText(res.getString("lblFlagSelection_Text"));
    lblFlagToBePut = new JLabel();
    lblFlagToBePut.setText(res.getString("lblFlagToBePut_Text"));
    //
    cmbFlag = FlagComboBox.createComboBox();
    // The flag list is loaded with refresh(1) and setExcludeNoSelectableAF(true) applied
    // beforehand.
    cmbFlag.setExcludeNoSelectableAF(true);
    cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFlag.refresh(1);

    lblFlagStartDate = new JLabel();
    lblFlagStartDate.setText(res.getString("lblFlagStartDate_Text"));
    dfFlagStartDate = new JABSDateField();
    //
    lblFlagRemark = new JLabel();
    lblFlagRemark.setText(res.getString("lblFlagRemark_Text"));
    txtFlagRemark = new JABSStringTextField();
    txtFlagRemark.setPreferredSize(ABSGridBagPanel.DIMENSION_520);
    // The remark is limited to 80 characters and is sent unchanged to the count and batch calls.
    txtFlagRemark.setNoOfChars(80);

    // add components to panel
    ABSGridBagPanel panelControls = new ABSGridBagPanel();

    JABSFaddingLabel lblTitle = new JABSFaddingLabel();
    lblTitle.setText(getTitle());
    // Row counter of the main grid; the title takes row 1, the action and type radio buttons rows
    // 2 and 3.
    int idx = 1;
    panelControls.addFilledComponent(lblTitle, idx++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
    panelControls.addComponent(lblAction, idx, 1);
    panelControls.addComponent(btnGroupAction.getRBButton(1), idx, 2, 3, 1);
    panelControls.addComponent(btnGroupAction.getRBButton(2), idx, 6, 2, 1);
    idx++;
    panelControls.addComponent(lblType, idx, 1);
    panelControls.addComponent(btnGroupType.getRBButton(1), idx, 2, 3, 1);
    panelControls.addComponent(btnGroupType.getRBButton(2), idx, 6, 2, 1);
    idx++;

    // Remembers the row where the tabbed pane will be placed once the tab panels are built.
    int savLineHeader = idx;
    cardPanel = new JPanel();
    cardLayout = new CardLayout();
    cardPanel.setLayout(cardLayout);

    // user
    ABSGridBagPanel gridBagPanel1 = new ABSGridBagPanel();
    idx = 1;
    gridBagPanel1.addComponent(lblFromCustomer, idx, 1);
    gridBagPanel1.addComponent(srfFromCustomer, idx, 2, 3, 1);
    gridBagPanel1.addComponent(lblToCustomer, idx, 5);
    gridBagPanel1.addComponent(srfToCustomer, idx, 6, 2, 1);
    gridBagPanel1.addComponent(cbAllCustomers, idx, 8, 1, 1);
    idx++;
    gridBagPanel1.addComponent(lblFromDepartment, idx, 1);
    gridBagPanel1.addComponent(cmbFromDepartment, idx, 2, 3, 1);
    gridBagPanel1.addComponent(lblToDepartment, idx, 5);
    gridBagPanel1.addComponent(cmbToDepartment, idx, 6, 2, 1);
    gridBagPanel1.addComponent(cbAllDepartments, idx, 8, 1, 1);
    idx++;
    gridBagPanel1.addComponent(lblFromWearer, idx, 1);
    gridBagPanel1.addComponent(srfWearerFrom, idx, 2, 3, 1);
    gridBagPanel1.addComponent(lblToWearer, idx, 5);
    gridBagPanel1.addComponent(srfWearerTo, idx, 6, 2, 1);
    gridBagPanel1.addComponent(cbAllWearers, idx, 8, 1, 1);
    idx++;
    gridBagPanel1.addComponent(lblFromEmployment, idx, 1);
    gridBagPanel1.addComponent(fromEmployment, idx, 2, 3, 1);
    gridBagPanel1.addComponent(lblToEmployment, idx, 5);
    gridBagPanel1.addComponent(toEmployment, idx, 6, 2, 1);
    gridBagPanel1.addComponent(cbAllWearerEmployments, idx, 8, 1, 1);
    idx++;
    gridBagPanel1.addComponent(lblFromFunction, idx, 1);
    gridBagPanel1.addComponent(cmbFunctionFrom, idx, 2, 3, 1);
    gridBagPanel1.addComponent(lblToFunction, idx, 5);
    gridBagPanel1.addComponent(cmbFunctionTo, idx, 6, 2, 1);
    gridBagPanel1.addComponent(cbAllFunctions, idx, 8, 1, 1);

    // The user card ends here; the pool card below restarts its own row count at 1.
    idx++;
    // customerpool
    idx = 1;
    ABSGridBagPanel gridBagPanel2 = new ABSGridBagPanel();
    gridBagPanel2.addComponent(lblSelect, idx, 1);
    gridBagPanel2.addComponent(btnGroupPool.getRBButton(1), idx, 2, 2, 1);
    idx++;
    gridBagPanel2.addComponent(btnGroupPool.getRBButton(2), idx, 2, 2, 1);
    gridBagPanel2.addComponent(srfCustomerRelated, idx, 7, 2, 1);
    idx++;
    gridBagPanel2.addComponent(btnGroupPool.getRBButton(3), idx, 2, 2, 1);
    idx++;
    gridBagPanel2.addComponent(lblFromCustomerPool, idx, 2);
    gridBagPanel2.addComponent(srfFromCustomerPool, idx, 3, 3, 1);
    gridBagPanel2.addComponent(lblToCustomerPool, idx, 6);
    gridBagPanel2.addComponent(srfToCustomerPool, idx, 7, 2, 1);
    gridBagPanel2.addComponent(cbAllCustomersPool, idx, 9, 1, 1);
    idx++;
    gridBagPanel2.addComponent(lblFromDepartmentPool, idx, 2);
    gridBagPanel2.addComponent(cmbFromDepartmentPool, idx, 3, 3, 1);
    gridBagPanel2.addComponent(lblToDepartmentPool, idx, 6);
    gridBagPanel2.addComponent(cmbToDepartmentPool, idx, 7, 2, 1);
    gridBagPanel2.addComponent(cbAllDepartmentsPool, idx, 9, 1, 1);
    idx++;
    // add panels to cardlayout
    cardPanel.add(getRightTopAlignedPanel(gridBagPanel1), "1");
    cardPanel.add(getRightTopAlignedPanel(gridBagPanel2), "2");
    // tab 1
    ABSGridBagPanel tabUserFilter = new ABSGridBagPanel();
    idx = 1;
    tabUserFilter.addFilledComponent(lblCustomerSelection, idx++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
    tabUserFilter.addFilledComponent(cardPanel, idx++, 1, 5, 1, GridBagConstraints.BOTH);
    // tab 2
    ABSGridBagPanel tabProductFilter = new ABSGridBagPanel();
    idx = 1;
    tabProductFilter.addFilledComponent(lblProductFilter, idx, 1, 8, 1, GridBagConstraints.HORIZONTAL);
    idx++;
    tabProductFilter.addComponent(lblProductFrom, idx, 1);
    tabProductFilter.addComponent(srfProductFrom, idx, 2, 3, 1);
    // The search field and the combo share one cell for each bound; visibility toggling elsewhere
    // ensures only one of each pair is visible.
    tabProductFilter.addComponent(cmbProductFrom, idx, 2, 3, 1);
    tabProductFilter.addComponent(lblProductTo, idx, 5);
    tabProductFilter.addComponent(srfProductTo, idx, 6, 2, 1);
    tabProductFilter.addComponent(cmbProductTo, idx, 6, 2, 1);
    tabProductFilter.addComponent(cbAllProducts, idx, 8, 1, 1);
    idx++;
    tabProductFilter.addComponent(lblSizeFrom, idx, 1);
    tabProductFilter.addComponent(cmbSizeFrom, idx, 2, 3, 1);
    tabProductFilter.addComponent(lblSizeTo, idx, 5);
    tabProductFilter.addComponent(cmbSizeTo, idx, 6, 2, 1);
    tabProductFilter.addComponent(cbAllSizeDefinitions, idx, 8, 1, 1);
    idx++;
    tabProductFilter.addComponent(lblFinishingMethodFrom, idx, 1);
    tabProductFilter.addComponent(cmbFinishingMethodFrom, idx, 2, 3, 1);
    tabProductFilter.addComponent(lblFinishingMethodTo, idx, 5);
    tabProductFilter.addComponent(cmbFinishingMethodTo, idx, 6, 2, 1);
    tabProductFilter.addComponent(cbAllFinishingMethods, idx, 8, 1, 1);
    idx++;
    // tab 3
    ABSGridBagPanel tabMiscFilter = new ABSGridBagPanel();
    idx = 1;
    tabMiscFilter.addFilledComponent(lblMiscellaneousFilter, idx, 1, 9, 1, GridBagConstraints.HORIZONTAL);
    // filter on dates / washes
    idx++;
    tabMiscFilter.addComponent(btnGroupFilterType.getRBButton(1), idx, 1, 2, 1);
    idx++;
    tabMiscFilter.addComponent(btnGroupFilterType.getRBButton(2), idx, 1, 2, 1);
    idx++;
    // A blank label in column 1 indents the date/wash sub-filters below their radio button.
    tabMiscFilter.addComponent(new JLabel("     "), idx, 1, 1, 1);
    tabMiscFilter.addAnchoredComponent(cbFilterWashes, idx, 2, GridBagConstraints.WEST);
    tabMiscFilter.addAnchoredComponent(lblWashesFrom, idx, 3, GridBagConstraints.EAST);
    tabMiscFilter.addAnchoredComponent(spWashesFrom, idx, 5, GridBagConstraints.EAST);
    tabMiscFilter.addComponent(lblWashesTo, idx, 6);
    tabMiscFilter.addAnchoredComponent(spWashesTo, idx, 8, GridBagConstraints.EAST);
    idx++;
    tabMiscFilter.addAnchoredComponent(cbFilterScandate, idx, 2, GridBagConstraints.WEST);
    tabMiscFilter.addAnchoredComponent(lblNotScanedFrom, idx, 3, GridBagConstraints.EAST);
    tabMiscFilter.addAnchoredComponent(dfNotScannedFrom, idx, 5, GridBagConstraints.EAST);
    tabMiscFilter.addComponent(lblNotScannedTo, idx, 6);
    tabMiscFilter.addAnchoredComponent(dfNotScannedTo, idx, 8, GridBagConstraints.EAST);
    idx++;
    tabMiscFilter.addAnchoredComponent(cbFilterLastIssueDate, idx, 2, GridBagConstraints.WEST);
    tabMiscFilter.addAnchoredComponent(lblIssueDateFrom, idx, 3, GridBagConstraints.EAST);
    tabMiscFilter.addAnchoredComponent(dfIssueDateFrom, idx, 5, GridBagConstraints.EAST);
    tabMiscFilter.addComponent(lblIssueDateTo, idx, 6);
    tabMiscFilter.addAnchoredComponent(dfIssueDateTo, idx, 8, GridBagConstraints.EAST);
    idx++;
    tabMiscFilter.addAnchoredComponent(cbFilterDateFlagPut, idx, 2, GridBagConstraints.WEST);
    tabMiscFilter.addAnchoredComponent(lblDateFlagFrom, idx, 3, GridBagConstraints.EAST);
    tabMiscFilter.addAnchoredComponent(dfDateFlagFrom, idx, 5, GridBagConstraints.EAST);
    tabMiscFilter.addComponent(lblDateFlagTo, idx, 6);
    tabMiscFilter.addAnchoredComponent(dfDateFlagTo, idx, 8, GridBagConstraints.EAST);
    idx++;
    tabMiscFilter.addAnchoredComponent(cbFilterDateInactiveWearer, idx, 2, GridBagConstraints.WEST);
    tabMiscFilter.addAnchoredComponent(lblWearerDateInactiveFrom, idx, 3, GridBagConstraints.EAST);
    tabMiscFilter.addAnchoredComponent(dfWearerDateInactiveFrom, idx, 5, GridBagConstraints.EAST);
    tabMiscFilter.addComponent(lblWearerDateInactiveTo, idx, 6);
    tabMiscFilter.addAnchoredComponent(dfWearerDateInactiveTo, idx, 8, GridBagConstraints.EAST);
    // filter on number of flags
    idx++;
    tabMiscFilter.addComponent(btnGroupFilterType.getRBButton(3), idx, 1, 2, 1);
    idx++;
    tabMiscFilter.addComponent(btnGroupFlagFilter.getRBButton(1), idx, 2, 1, 1);
    tabMiscFilter.addComponent(sfItemsPerWearer, idx, 3, 1, 1);
    tabMiscFilter.addComponent(lblProcessFlag, idx, 4, 2, 1);
    tabMiscFilter.addComponent(btnGroupProcessFlag.getRBButton(1), idx, 6, 4, 1);
    idx++;
    tabMiscFilter.addComponent(btnGroupFlagFilter.getRBButton(2), idx, 2, 1, 1);
    tabMiscFilter.addComponent(sfItemsUnFlagged, idx, 3, 1, 1);
    tabMiscFilter.addComponent(btnGroupProcessFlag.getRBButton(2), idx, 6, 4, 1);
    idx++;
    tabMiscFilter.addComponent(cbOnlyInventoryLines, idx, 2, 1, 1);
    tabMiscFilter.addComponent(sfOnlyInventoryLines, idx, 3, 1, 1);
    idx++;
    // add tabs to tabbedpane
    tabbedPane = new JTabbedPane();
    // Each tab panel is placed NORTH in a BorderLayout panel so its rows stay at the top of the
    // tab.
    JPanel p1 = new JPanel(new BorderLayout());
    p1.add(tabUserFilter, BorderLayout.NORTH);
    tabbedPane.add(p1, res.getString("tabUserFilter"));

    JPanel p2 = new JPanel(new BorderLayout());
    p2.add(tabProductFilter, BorderLayout.NORTH);
    tabbedPane.add(p2, res.getString("tabProductFilter"));

    JPanel p3 = new JPanel(new BorderLayout());
    p3.add(tabMiscFilter, BorderLayout.NORTH);
    tabbedPane.add(p3, res.getString("tabMiscFilter"));
    // add tabbed pane with 12 lines height
    idx = savLineHeader;
    // The tabbed pane spans 12 grid rows, so the flag section starts 12 rows lower (idx += 12).
    panelControls.addFilledComponent(tabbedPane, idx, 1, 8, 12, GridBagConstraints.BOTH);

    idx += 12;
    panelControls.addFilledComponent(lblFlagSelection, idx, 1, 8, 1, GridBagConstraints.HORIZONTAL);
    idx++;
    panelControls.addComponent(lblFlagToBePut, idx, 1);
    panelControls.addComponent(cmbFlag, idx, 2, 4, 1);
    panelControls.addAnchoredComponent(lblFlagStartDate, idx, 6, 1, 1, GridBagConstraints.WEST);
    panelControls.addAnchoredComponent(dfFlagStartDate, idx, 7, GridBagConstraints.EAST);
    idx++;
    panelControls.addComponent(lblFlagRemark, idx, 1);
    panelControls.addComponent(txtFlagRemark, idx, 2, 7, 1);
    idx++;

    mainPanel = panelControls;
  }

  /**
   * Put is value 1, remove is value 2; the server calls derive their put/remove boolean from this
   * value.
   */
  private class ActionRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PutRemoveFlagsInBatch_Res");

    ActionRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbPut_Flags");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbRemove_Flags");
    }
  }// end ActionRBBtnGroup

  /**
   * One class handles all radio groups; each branch checks the event source. Several branches send
   * synthetic ActionEvents to actionPerformed so dependent fields follow the checkboxes they
   * reset.
   */
  private class MyRBChangeListener implements PropertyChangeListener {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PutRemoveFlagsInBatch_Res");

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // action (put /remove)
      if (evt.getSource() == btnGroupAction) {
        // Choosing an action unlocks the form that fillDefaults left disabled and sets up the put-
        // or remove-specific fields.
        switch (btnGroupAction.getSelectedValue()) {
          case 1:
            txtFlagRemark.setEnabled(true);
            // Putting starts with today's date as flag start date, built from the current time in
            // milliseconds.
            dfFlagStartDate.setDate(new Date((Calendar.getInstance().getTime()).getTime()));
            dfFlagStartDate.setEnabled(true);
            lblFlagToBePut.setText(res.getString(" lblFlagToBePut_Text"));
            // The flag-date filter is only for removing, so it is cleared and disabled together
            // with its two dates.
            cbFilterDateFlagPut.setSelected(false);
            cbFilterDateFlagPut.setEnabled(false);
            dfDateFlagFrom.setEnabled(false);
            dfDateFlagTo.setEnabled(false);
            btnGroupFilterType.setEnabled(true);
            // The number-of-flags option is only offered when putting flags on personalized
            // garments.
            btnGroupFilterType.getRBButton(3).setEnabled(
              btnGroupFilterType.isEnabled()
                && btnGroupType.getSelectedValue() == 1);
            // setting miscfilter of put type
            setMiscFilter2(btnGroupFilterType.getSelectedValue() == 3);
            break;
          case 2:
            // Removing takes no remark and no start date, so both are cleared and disabled.
            txtFlagRemark.setText("");
            txtFlagRemark.setEnabled(false);
            lblFlagToBePut.setText(res.getString(" lblFlagToBePut_Text1"));
            dfFlagStartDate.clearField();
            dfFlagStartDate.setEnabled(false);
            // The flag-date filter becomes available only under filter type 2; its dates are
            // enabled only if its box is still ticked.
            cbFilterDateFlagPut.setEnabled(btnGroupFilterType.getSelectedValue() == 2);
            if (cbFilterDateFlagPut.isSelected()) {
              dfDateFlagFrom.setEnabled(true);
              dfDateFlagTo.setEnabled(true);
            }
            btnGroupFilterType.setEnabled(true);
            // Filter type 3 is not allowed when removing; if chosen it falls back to 1 and
            // checkMiscFilters resets the sub-sections. Either way option 3 stays disabled.
            if (btnGroupFilterType.getSelectedValue() == 3) {
              // setting default
              btnGroupFilterType.setSelectedValue(1);
              btnGroupFilterType.getRBButton(3).setEnabled(false);
              checkMiscFilters();
            } else
              btnGroupFilterType.getRBButton(3).setEnabled(false);

            break;
          default:
        }
        // Enabling the customer range loads the lowest and highest customer from the server, so
        // every action change resets the customer range to the full span.
        setCustomerSelectionEnabled(true);
        setFiltersEnabled(true);
        setCheckBoxesAllEnabled(true);
        btnOk.setEnabled(isSelectionCompleted());
        cmbFlag.setEnabled(true);

        // The "all" box of the active card is cleared because the range was just filled.
        if (btnGroupType.getSelectedValue() == 1)
          cbAllCustomers.setSelected(false);
        if (btnGroupType.getSelectedValue() == 2)
          cbAllCustomersPool.setSelected(false);

      }
      // type: user/customerpool
      if (evt.getSource() == btnGroupType) {
        switch (btnGroupType.getSelectedValue()) {
          // personalized garments
          case 1:

            // Re-selecting the same type skips the switch body, but the wash-filter reset after
            // the switch still runs.
            if (prevValue == 1)
              break;
            cardLayout.show(cardPanel, "1");
            // Only when switching from pool items: the inactive-wearer filter is cleared and
            // enabled again under filter type 2, and a synthetic event updates its date fields.
            if (prevValue > 0) {
              cbFilterDateInactiveWearer.setSelected(false);
              cbFilterDateInactiveWearer.setEnabled(btnGroupFilterType.getSelectedValue() == 2);
              ActionEvent a = new ActionEvent(cbFilterDateInactiveWearer, java.awt.event.ActionEvent.ACTION_PERFORMED,
                "");
              actionPerformed(a);
            }

            // Chooses search fields or combos for products based on the personalized customer
            // bounds.
            checkCustomerSelection();
            // Option 3 is reset to 1 when coming to personalized garments; otherwise it stays
            // enabled only if putting flags.
            if (btnGroupFilterType.getSelectedValue() == 3) {
              // setting default
              btnGroupFilterType.setSelectedValue(1);
              btnGroupFilterType.getRBButton(3).setEnabled(false);
              checkMiscFilters();
            } else
              btnGroupFilterType.getRBButton(3).setEnabled(
                btnGroupFilterType.isEnabled()
                  && btnGroupAction.getSelectedValue() == 1);
            break;
          // pool items
          case 2:
            if (prevValue == 2)
              break;

            cardLayout.show(cardPanel, "2");

            // Pool items always start with the general-pool option, with every customer-related
            // field of the pool card disabled.
            btnGroupPool.setSelectedValue(1);

            srfCustomerRelated.setEnabled(false);

            srfFromCustomerPool.setEnabled(false);
            srfToCustomerPool.setEnabled(false);

            cmbFromDepartmentPool.setEnabled(false);
            cmbToDepartmentPool.setEnabled(false);

            cbAllCustomersPool.setEnabled(false);
            cbAllDepartmentsPool.setEnabled(false);

            // The inactive-wearer filter does not apply to pool items, so it is cleared, disabled
            // and its dates synced.
            cbFilterDateInactiveWearer.setSelected(false);
            cbFilterDateInactiveWearer.setEnabled(false);
            ActionEvent a = new ActionEvent(cbFilterDateInactiveWearer,
              java.awt.event.ActionEvent.ACTION_PERFORMED, "");
            actionPerformed(a);
            // With pool option 1 just selected, getCustomer() returns -1, so the product combos
            // are loaded for the whole business unit.
            cmbProductFrom.refreshAllPLPCIncludingInactive(ABSSettings.getCurrentBusinessUnit().getID(), getCustomer(),
              null);
            ((ABSPOTableModel) cmbProductTo.getModel()).setDataArray(((ABSPOTableModel) cmbProductFrom.getModel())
              .getDataArray());
            cmbProductFrom.setSelectedIndex(0);
            cmbProductTo.setSelectedIndex(0);

            // The number-of-flags option is never available for pool items, whatever the action.
            if (btnGroupFilterType.getSelectedValue() == 3) {
              // setting default
              btnGroupFilterType.setSelectedValue(1);
              btnGroupFilterType.getRBButton(3).setEnabled(false);
              checkMiscFilters();
            } else
              btnGroupFilterType.getRBButton(3).setEnabled(false);

            break;
          default:
        }
        // Recorded after the switch so the next change can tell whether the type really changed.
        prevValue = btnGroupType.getSelectedValue();

        cbFilterWashes.setSelected(false);

        // After every type change the wash filter starts unticked; it is enabled only under filter
        // type 2.
        cbFilterWashes.setEnabled(btnGroupFilterType.getSelectedValue() == 2);
        ActionEvent a = new ActionEvent(cbFilterWashes, java.awt.event.ActionEvent.ACTION_PERFORMED, "");
        actionPerformed(a);

        repaint();

      }
      // pool filter
      if (evt.getSource() == btnGroupPool) {
        // Each pool option sets which customer fields are editable and which product widgets are
        // shown.
        switch (btnGroupPool.getSelectedValue()) {
          case 1: // only general pool

            // General pool: no customer restriction, so products are chosen with the search
            // fields.
            srfCustomerRelated.setEnabled(false);
            srfCustomerRelated.setNotNull(false);
            srfFromCustomerPool.setEnabled(false);
            srfToCustomerPool.setEnabled(false);
            srfProductFrom.setVisible(true);
            srfProductTo.setVisible(true);
            cmbProductFrom.setVisible(false);
            cmbProductTo.setVisible(false);
            cmbFromDepartmentPool.setEnabled(false);
            cmbToDepartmentPool.setEnabled(false);

            cbAllCustomersPool.setEnabled(false);
            cbAllDepartmentsPool.setEnabled(false);
            break;
          case 2: // customer related items
            // Customer-related: the related customer becomes required and products come from the
            // combos loaded for getCustomer(); until a customer is chosen that is -1.
            srfCustomerRelated.setEnabled(true);
            srfCustomerRelated.setNotNull(true);
            srfFromCustomerPool.setEnabled(false);
            srfToCustomerPool.setEnabled(false);
            srfProductFrom.setVisible(false);
            srfProductTo.setVisible(false);
            cmbProductFrom.setVisible(true);
            cmbProductTo.setVisible(true);

            cmbProductFrom.refreshAllPLPCIncludingInactive(ABSSettings.getCurrentBusinessUnit().getID(), getCustomer(),
              null);
            ((ABSPOTableModel) cmbProductTo.getModel()).setDataArray(((ABSPOTableModel) cmbProductFrom.getModel())
              .getDataArray());
            cmbProductFrom.setSelectedIndex(0);
            cmbProductTo.setSelectedIndex(0);
            cmbFromDepartmentPool.setEnabled(false);
            cmbToDepartmentPool.setEnabled(false);

            cbAllCustomersPool.setEnabled(false);
            cbAllDepartmentsPool.setEnabled(false);
            break;
          case 3: // items at previous customers
            // Previous customers: the range opens and is filled with the lowest and highest
            // customer, departments start as "all" and stay disabled until a single customer is
            // picked.
            srfCustomerRelated.setEnabled(false);
            srfCustomerRelated.setNotNull(false);
            srfFromCustomerPool.setEnabled(true);
            srfToCustomerPool.setEnabled(true);
            cmbFromDepartmentPool.setEnabled(false);
            cmbToDepartmentPool.setEnabled(false);

            cbAllCustomersPool.setEnabled(true);
            cbAllDepartmentsPool.setEnabled(false);
            cbAllCustomersPool.setSelected(false);
            cbAllDepartmentsPool.setSelected(true);

            setPoolCustomerSelectionEnabled(true);
            // For a range of one customer the combos are loaded with that customer's products;
            // otherwise the product search fields are used.
            if (srfFromCustomerPool.getSelectedCustomer() != null && srfToCustomerPool.getSelectedCustomer() != null
              && srfFromCustomerPool.getSelectedCustomer().equals(srfToCustomerPool.getSelectedCustomer())) {
              srfProductFrom.setVisible(false);
              srfProductTo.setVisible(false);
              cmbProductFrom.setVisible(true);
              cmbProductTo.setVisible(true);

              cmbProductFrom.refreshAllPLPCIncludingInactive(ABSSettings.getCurrentBusinessUnit().getID(),
                getCustomer(), null);
              ((ABSPOTableModel) cmbProductTo.getModel()).setDataArray(((ABSPOTableModel) cmbProductFrom.getModel())
                .getDataArray());
              cmbProductFrom.setSelectedIndex(0);
              cmbProductTo.setSelectedIndex(0);
            } else {
              srfProductFrom.setVisible(true);
              srfProductTo.setVisible(true);
              cmbProductFrom.setVisible(false);
              cmbProductTo.setVisible(false);
            }
            break;

          default:
        }

      }
      // processflag
      if (evt.getSource() == btnGroupProcessFlag) {
        // The process-flag choice is one of the two conditions for filter type 3 in
        // isSelectionCompleted.
        btnOk.setEnabled(isSelectionCompleted());
      }

      // flag filter
      if (evt.getSource() == btnGroupFlagFilter) {
        // Enables only the spin field of the chosen option; its value is what createSelectFilter
        // copies.
        switch (btnGroupFlagFilter.getSelectedValue()) {
          case 1:
            sfItemsPerWearer.setEnabled(true);
            sfItemsUnFlagged.setEnabled(false);
            break;

          case 2:
            sfItemsPerWearer.setEnabled(false);
            sfItemsUnFlagged.setEnabled(true);
            break;

          default:
        }
        btnOk.setEnabled(isSelectionCompleted());
      }
      // filter type
      if (evt.getSource() == btnGroupFilterType) {
        // A new filter type resets both misc sections before the OK button is recomputed.
        checkMiscFilters();
        btnOk.setEnabled(isSelectionCompleted());
      }

    }
  }// end MyRBChangeListener

  /**
   * Puts the form in its locked start state: ranges, filters, the flag fields and the OK button
   * are disabled until an action is chosen. Type starts at 1 and filter type at 1.
   */
  private void fillDefaults() {
    // user fill default
    cbAllCustomers.setSelected(false);
    // customerpool fill default customerpool
    cbAllCustomersPool.setSelected(false);

    // The dependent user ranges start disabled and empty; they open once a single customer is
    // chosen.
    setDepartmentSelectionEnabled(false);
    setWearerSelectionEnabled(false);
    setEmploymentSelectionEnabled(false);
    setFunctionSelectionEnabled(false);

    // washes default
    spWashesTo.setIntValue(9999);
    // misc default
    cbFilterDateFlagPut.setSelected(false);

    cbFilterLastIssueDate.setSelected(false);
    cbFilterScandate.setSelected(false);

    cbFilterDateInactiveWearer.setSelected(false);
    dfWearerDateInactiveFrom.setEnabled(false);
    dfWearerDateInactiveTo.setEnabled(false);

    this.setCustomerSelectionEnabled(false);
    this.setPoolCustomerSelectionEnabled(false);
    btnOk.setEnabled(false);
    // miscellaneous filter default
    btnGroupFilterType.setSelectedValue(1);
    // The filter-type group stays disabled until an action is chosen; the action branch enables it
    // again.
    btnGroupFilterType.setEnabled(false);
    btnGroupFlagFilter.deselectAll();
    btnGroupProcessFlag.deselectAll();
    // Applies filter type 1, which disables both misc sections.
    checkMiscFilters();

    setFiltersEnabled(false);
    cbFilterDateFlagPut.setEnabled(false);
    dfDateFlagFrom.setEnabled(false);
    dfDateFlagTo.setEnabled(false);
    cmbFlag.setEnabled(false);
    dfFlagStartDate.setEnabled(false);
    txtFlagRemark.setEnabled(false);

    // default
    btnGroupType.setSelectedValue(1);

    setCheckBoxesAllEnabled(false);
    // Search fields are the default product widgets; the combos appear only for a single customer.
    cmbProductFrom.setVisible(false);
    cmbProductTo.setVisible(false);
  }

  // function to be called when filterType or action may have changed
  private void checkMiscFilters() {
    // Type 2 enables the date/wash section; type 3 enables the flag-count section only when
    // putting (action 1); any other value disables both. For example type 3 with remove disables
    // both.
    switch (btnGroupFilterType.getSelectedValue()) {
      case 2:
        setMiscFilter1(true);
        setMiscFilter2(false);
        break;
      case 3:
        setMiscFilter1(false);
        setMiscFilter2(btnGroupAction.getSelectedValue() == 1);
        break;
      default:
        setMiscFilter1(false);
        setMiscFilter2(false);
        break;
    }

  }

  // Set type specific miscellaneous filter 1 (dates / washes)
  private void setMiscFilter1(boolean enabled) {
    // Each checkbox is unticked first and then enabled or disabled; the synthetic event makes
    // actionPerformed set its date or spin fields to match, so they end disabled.
    ActionEvent a = null;

    cbFilterWashes.setSelected(false);
    // filter on wash number is only available filtering on washes

    cbFilterWashes.setEnabled(enabled && btnGroupFilterType.getSelectedValue() == 2);
    a = new ActionEvent(cbFilterWashes, java.awt.event.ActionEvent.ACTION_PERFORMED, "");
    actionPerformed(a);

    cbFilterScandate.setSelected(false);

    cbFilterScandate.setEnabled(enabled);
    a = new ActionEvent(cbFilterScandate, java.awt.event.ActionEvent.ACTION_PERFORMED, "");
    actionPerformed(a);

    cbFilterLastIssueDate.setSelected(false);
    cbFilterLastIssueDate.setEnabled(enabled);
    a = new ActionEvent(cbFilterLastIssueDate, java.awt.event.ActionEvent.ACTION_PERFORMED, "");
    actionPerformed(a);

    cbFilterDateFlagPut.setSelected(false);
    // The flag-date filter needs enabled and action 2 (remove).
    cbFilterDateFlagPut.setEnabled(enabled && btnGroupAction.getSelectedValue() == 2);

    a = new ActionEvent(cbFilterDateFlagPut, java.awt.event.ActionEvent.ACTION_PERFORMED, "");
    actionPerformed(a);
    cbFilterDateInactiveWearer.setSelected(false);
    // The inactive-wearer filter needs enabled and type 1 (personalized garments).
    cbFilterDateInactiveWearer.setEnabled(enabled
      && btnGroupType.getSelectedValue() == 1);
    a = new ActionEvent(cbFilterDateInactiveWearer, java.awt.event.ActionEvent.ACTION_PERFORMED, "");
    actionPerformed(a);
  }

  // Set type specific miscellaneous filter 2 (number of flags)
  private void setMiscFilter2(boolean enabled) {

    // Both sub-option radios follow the flag; selections are cleared and both spin fields stay
    // disabled until an option is chosen in the flag-filter group.
    btnGroupFlagFilter.getRBButton(1).setEnabled(enabled);
    btnGroupFlagFilter.getRBButton(2).setEnabled(enabled);
    btnGroupFlagFilter.deselectAll();
    sfItemsPerWearer.setEnabled(false);
    sfItemsUnFlagged.setEnabled(false);

    cbOnlyInventoryLines.setSelected(false);
    cbOnlyInventoryLines.setEnabled(enabled);
    // The inventory-line checkbox is cleared and a synthetic event disables its spin field
    // accordingly.
    ActionEvent a = new ActionEvent(cbOnlyInventoryLines, java.awt.event.ActionEvent.ACTION_PERFORMED, "");
    actionPerformed(a);

    // The process-flag selection is cleared each time, so filter type 3 needs both choices made
    // again.
    btnGroupProcessFlag.deselectAll();
    btnGroupProcessFlag.getRBButton(1).setEnabled(enabled);
    btnGroupProcessFlag.getRBButton(2).setEnabled(enabled);
    btnGroupProcessFlag.repaint();

  }

  /**
   * Disabling turns off every "all" box and the pool group. Enabling turns on only the top-level
   * ones (customers, products, sizes, finishing methods, pool group); dependent boxes are enabled
   * later by the customer and pool handlers.
   */
  private void setCheckBoxesAllEnabled(boolean enabled) {
    if (!enabled) {
      cbAllCustomers.setEnabled(false);
      cbAllDepartments.setEnabled(false);
      cbAllWearerEmployments.setEnabled(false);
      cbAllWearers.setEnabled(false);
      cbAllFunctions.setEnabled(false);
      btnGroupPool.setEnabled(false);
      cbAllCustomersPool.setEnabled(false);
      cbAllDepartmentsPool.setEnabled(false);
      cbAllProducts.setEnabled(false);
      cbAllSizeDefinitions.setEnabled(false);
      cbAllFinishingMethods.setEnabled(false);

    } else {
      cbAllCustomers.setEnabled(true);
      cbAllDepartments.setEnabled(false);
      cbAllWearerEmployments.setEnabled(false);
      cbAllWearers.setEnabled(false);
      cbAllFunctions.setEnabled(false);
      btnGroupPool.setEnabled(true);
      cbAllCustomersPool.setEnabled(false);
      cbAllDepartmentsPool.setEnabled(false);
      cbAllProducts.setEnabled(true);
      cbAllSizeDefinitions.setEnabled(true);
      cbAllFinishingMethods.setEnabled(true);
    }
  }

  // function to enable / disable the product and miscellaneous filter sections
  private void setFiltersEnabled(boolean enabled) {

    // Product, size and finishing widgets follow the flag directly; the misc checkboxes also need
    // filter type 2.
    srfProductFrom.setEnabled(enabled);
    srfProductTo.setEnabled(enabled);
    cmbProductFrom.setEnabled(enabled);
    cmbProductTo.setEnabled(enabled);
    cmbSizeFrom.setEnabled(enabled);
    cmbSizeTo.setEnabled(enabled);
    cmbFinishingMethodFrom.setEnabled(enabled);
    cmbFinishingMethodTo.setEnabled(enabled);
    // filter on last issue date is only available when filtering on dates / washes
    cbFilterLastIssueDate.setEnabled(enabled
      && btnGroupFilterType.getSelectedValue() == 2);

    // filter on Scandate is only available when filtering on dates / washes
    cbFilterScandate.setEnabled(enabled
      && btnGroupFilterType.getSelectedValue() == 2);

    // These date fields follow their checkbox state, not the enabled flag.
    dfNotScannedFrom.setEnabled(cbFilterScandate.isSelected());
    dfNotScannedTo.setEnabled(cbFilterScandate.isSelected());

    dfIssueDateFrom.setEnabled(cbFilterLastIssueDate.isSelected());
    dfIssueDateTo.setEnabled(cbFilterLastIssueDate.isSelected());

    // filter on washes only if filtering on dates / washes
    cbFilterWashes.setEnabled(enabled
      && btnGroupFilterType.getSelectedValue() == 2);

    // Only for personalized garments under filter type 2 is the inactive-wearer filter offered;
    // wearer search then also lists inactive wearers, since filtering on inactive dates needs
    // them. In every other case the wearer search is limited to active ones.
    if (enabled && btnGroupType.getSelectedValue() == 1
      && btnGroupFilterType.getSelectedValue() == 2) {
      cbFilterDateInactiveWearer.setEnabled(enabled);
      // wearers in this case may not be active
      srfWearerTo.setFilterForActive(!enabled);
      srfWearerFrom.setFilterForActive(!enabled);
      dfWearerDateInactiveFrom.setEnabled(cbFilterDateInactiveWearer.isSelected());
      dfWearerDateInactiveTo.setEnabled(cbFilterDateInactiveWearer.isSelected());
    } else {
      cbFilterDateInactiveWearer.setEnabled(false);
      dfWearerDateInactiveFrom.setEnabled(false);
      dfWearerDateInactiveTo.setEnabled(false);
      srfWearerTo.setFilterForActive(true);
      srfWearerFrom.setFilterForActive(true);
    }

  }

  /**
   * Called after the pool customer bounds change. Missing bounds or differing customers leave the
   * department combos disabled and empty.
   */
  private void populateDepartmentsPool() {

    if (!(srfFromCustomerPool.isFilled() && srfToCustomerPool.isFilled())) {
      cmbFromDepartmentPool.setEnabled(false);
      cmbToDepartmentPool.setEnabled(false);
      cmbFromDepartmentPool.setSelectedItem(null);
      cmbToDepartmentPool.setSelectedItem(null);
      return;
    }
    Customer minCustomer = srfFromCustomerPool.getSelectedCustomer();
    Customer maxCustomer = srfToCustomerPool.getSelectedCustomer();

    // Nothing is reloaded when both bound IDs equal the previously stored ones.
    if (minCustomer.getID() == previousMinCustomerID && maxCustomer.getID() == previousMaxCustomerID)
      return;

    // For one customer, loads its departments, shares the list with the to combo and selects the
    // lowest and highest entries.
    if (minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer)) {
      cmbFromDepartmentPool.setEnabled(true);
      cmbToDepartmentPool.setEnabled(true);
      cmbFromDepartmentPool.refresh(minCustomer.getID());
      ((IABSTableModel) cmbToDepartmentPool.getModel()).setDataArray(((IABSTableModel) cmbFromDepartmentPool
        .getModel()).getDataArray());
      cmbFromDepartmentPool.setMinValueSelected();
      cmbToDepartmentPool.setMaxValueSelected();
    } else {
      cmbFromDepartmentPool.setEnabled(false);
      cmbToDepartmentPool.setEnabled(false);
      cmbFromDepartmentPool.setSelectedItem(null);
      cmbToDepartmentPool.setSelectedItem(null);
    }
  }

  /**
   * Called when a personalized customer bound changes. It first resets every dependent field and
   * the employment not-null rule, then reopens departments and wearers only for a range of one
   * customer.
   */
  private void populateDepartmentsAndWearers() {
    // reset all
    cbAllDepartments.setEnabled(false);
    cbAllDepartments.setSelected(false);
    cbAllWearers.setEnabled(false);
    cbAllWearers.setSelected(false);

    cmbFromDepartment.setEnabled(false);
    cmbToDepartment.setEnabled(false);
    cmbFromDepartment.setSelectedItem(null);
    cmbToDepartment.setSelectedItem(null);

    srfWearerFrom.setEnabled(false);
    srfWearerTo.setEnabled(false);

    srfWearerFrom.setPersistentObject(null);
    srfWearerTo.setPersistentObject(null);

    cbAllWearerEmployments.setEnabled(false);
    cbAllWearerEmployments.setSelected(false);
    cbAllFunctions.setEnabled(false);
    cbAllFunctions.setSelected(false);
    cmbFunctionFrom.setEnabled(false);
    cmbFunctionTo.setEnabled(false);
    cmbFunctionFrom.setSelectedItem(null);
    cmbFunctionTo.setSelectedItem(null);

    fromEmployment.setEnabled(false);

    toEmployment.setEnabled(false);
    fromEmployment.clearField();
    toEmployment.clearField();
    fromEmployment.setNotNull(false);
    toEmployment.setNotNull(false);
    // let's check if departments can be enabled
    if (!(srfFromCustomer.isFilled() && srfToCustomer.isFilled())) {
      return;
    }
    Customer minCustomer = srfFromCustomer.getSelectedCustomer();
    Customer maxCustomer = srfToCustomer.getSelectedCustomer();
    // For example customers 100..100: "all departments" is ticked and enabled (unless "all
    // customers" is ticked), and the wearer range is filled with the customer's lowest and highest
    // employment.
    if (minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer)) {

      cbAllDepartments.setEnabled(!cbAllCustomers.isSelected());
      cbAllDepartments.setSelected(!cbAllCustomers.isSelected());
      cbAllWearers.setEnabled(!cbAllCustomers.isSelected());
      cbAllWearers.setSelected(false);
      setWearerSelectionEnabled(true);
    }
  }

  // ----------
  // storage of old customer bounding ID's
  private long oldFromCustomerID = -1;
  /**
   * Together with oldFromCustomerID, stores the customer bound IDs last seen by actionPerformed;
   * -1 means empty. setCustomerSelectionEnabled sets them before filling the bounds, so that fill
   * does not count as a change.
   */
  private long oldToCustomerID = -1;

  /**
   * Shared handler for registered fields and synthetic checkbox events. It updates dependent
   * fields for the event source and always ends by recomputing the OK button.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // departments and wearers are only reloaded when the customer bound has changed
    if (e.getSource() == srfFromCustomer) {
      // Departments and wearers are reloaded when the bound is cleared or its ID differs from the
      // stored one; re-entering the same customer does nothing.
      if (srfFromCustomer.getPersistentObject() == null
        || srfFromCustomer.getPersistentObject().getID() != oldFromCustomerID) {
        populateDepartmentsAndWearers();
      }
      oldFromCustomerID = (srfFromCustomer.getPersistentObject() == null) ? -1 : srfFromCustomer.getPersistentObject()
        .getID();
    }
    if (e.getSource() == srfToCustomer) {
      if (srfToCustomer.getPersistentObject() == null
        || srfToCustomer.getPersistentObject().getID() != oldToCustomerID) {
        populateDepartmentsAndWearers();
      }
      oldToCustomerID = (srfToCustomer.getPersistentObject() == null) ? -1 : srfToCustomer.getPersistentObject()
        .getID();
    }

    if (e.getSource() == cmbFromDepartment) {
    }
    if (e.getSource() == cmbToDepartment) {
    }
    // A wearer change resets functions and employments. Only when both bounds hold the same
    // employment does the employment range open, preset to 1..5, with "all functions" ticked.
    if (e.getSource() == srfWearerFrom || e.getSource() == srfWearerTo) {
      cbAllFunctions.setEnabled(false);
      cbAllFunctions.setSelected(false);
      cmbFunctionFrom.setEnabled(false);
      cmbFunctionTo.setEnabled(false);
      cmbFunctionFrom.setSelectedItem(null);
      cmbFunctionTo.setSelectedItem(null);

      fromEmployment.setEnabled(false);

      toEmployment.setEnabled(false);
      fromEmployment.clearField();
      toEmployment.clearField();
      fromEmployment.setNotNull(false);
      toEmployment.setNotNull(false);
      if ((srfWearerFrom.getPersistentObject() != null) && (srfWearerTo.getPersistentObject() != null)) {
        // same wearer employment selected: allow to select an employment number range
        if (srfWearerFrom.getPersistentObject().getID() == srfWearerTo.getPersistentObject().getID()) {
          fromEmployment.setNotNull(true);
          toEmployment.setNotNull(true);
          fromEmployment.setValue(1);
          toEmployment.setValue(5);
          fromEmployment.setEnabled(true);
          toEmployment.setEnabled(true);
          cbAllFunctions.setEnabled(true);
          cbAllFunctions.setSelected(true);
        }
      }
    }
    // Each filter checkbox enables or disables its own pair of bound fields.
    if (e.getSource() == cbFilterWashes) {
      spWashesFrom.setEnabled(cbFilterWashes.isSelected());
      spWashesTo.setEnabled(cbFilterWashes.isSelected());

    }
    if (e.getSource() == cbFilterScandate) {
      dfNotScannedFrom.setEnabled(cbFilterScandate.isSelected());
      dfNotScannedTo.setEnabled(cbFilterScandate.isSelected());

    }
    if (e.getSource() == cbFilterLastIssueDate) {
      dfIssueDateFrom.setEnabled(cbFilterLastIssueDate.isSelected());
      dfIssueDateTo.setEnabled(cbFilterLastIssueDate.isSelected());
    }
    if (e.getSource() == cbFilterDateFlagPut) {
      dfDateFlagFrom.setEnabled(cbFilterDateFlagPut.isSelected());
      dfDateFlagTo.setEnabled(cbFilterDateFlagPut.isSelected());
    }

    if (e.getSource() == cbFilterDateInactiveWearer) {
      dfWearerDateInactiveFrom.setEnabled(cbFilterDateInactiveWearer.isSelected());
      dfWearerDateInactiveTo.setEnabled(cbFilterDateInactiveWearer.isSelected());
    }

    // When the inventory-line box is ticked its spin field is enabled and reset to 1.
    if (e.getSource() == cbOnlyInventoryLines) {
      sfOnlyInventoryLines.setEnabled(cbOnlyInventoryLines.isSelected());
      if (sfOnlyInventoryLines.isEnabled())
        sfOnlyInventoryLines.setIntValue(1);
    }
    btnOk.setEnabled(isSelectionCompleted());
  }

  /**
   * b is true if any range or ticked sub-filter is filled; filter type 1 alone makes it true, so
   * type 1 always completes. Type 3 ignores b and needs both flag-filter and process-flag choices.
   * For example type 2 with only the scan-date box ticked and both dates filled gives true.
   */
  private boolean isSelectionCompleted() {
    // The pool product terms require a from customer; equal pool bounds look at the combos,
    // different ones at the search fields.
    boolean b = (srfFromCustomer.isFilled() || srfToCustomer.isFilled() || cmbFromDepartment.isFilled()
      || cmbToDepartment.isFilled() || srfWearerFrom.isFilled() || srfWearerTo.isFilled() || cmbFunctionFrom.isFilled()
      || cmbFunctionTo.isFilled() || fromEmployment.isFilled() || toEmployment.isFilled()
      || (srfFromCustomerPool.getSelectedCustomer() != null
        && srfFromCustomerPool.getSelectedCustomer().equals(srfToCustomerPool.getSelectedCustomer()) && (cmbProductFrom
        .isFilled() || cmbProductTo.isFilled()))
      || (srfFromCustomerPool.getSelectedCustomer() != null
        && !srfFromCustomerPool.getSelectedCustomer().equals(srfToCustomerPool.getSelectedCustomer()) && (srfProductFrom
        .isFilled() || srfProductTo.isFilled()))
      || cmbSizeFrom.isFilled() || cmbSizeTo.isFilled() || cmbFinishingMethodFrom.isFilled()
      || cmbFinishingMethodTo.isFilled()
      || btnGroupFilterType.getSelectedValue() == 1
      || (btnGroupFilterType.getSelectedValue() == 2
        && cbFilterWashes.isSelected() && spWashesFrom.isFilled() && spWashesTo.isFilled()) || (
        cbFilterScandate.isSelected() && dfNotScannedFrom.isFilled() && dfNotScannedTo.isFilled()) || (
      cbFilterLastIssueDate.isSelected() && dfIssueDateFrom.isFilled() && dfIssueDateTo.isFilled()) || (
      cbFilterDateFlagPut.isSelected() && dfDateFlagFrom.isFilled() && dfDateFlagTo.isFilled()) || (
    cbFilterDateInactiveWearer.isSelected() && dfWearerDateInactiveFrom.isFilled() && dfWearerDateInactiveTo
      .isFilled()));

    // check misc filter
    if (btnGroupFilterType.getSelectedValue() <= 0)
      return false;

    // filter on number of flags: flag filter and process flag must both be chosen
    if (btnGroupFilterType.getSelectedValue() == 3) {
      if ((btnGroupFlagFilter.getSelectedValue() == 1 || btnGroupFlagFilter
        .getSelectedValue() == 2)
        && (btnGroupProcessFlag.getSelectedValue() == 1 || btnGroupProcessFlag
          .getSelectedValue() == 2)) {
        return true;
      } else
        return false;
    }
    return b;
  }

  /**
   * Checks run in this order: the active type section, products, misc filters, then the flag. The
   * first failure shows its message and focuses the offending field, so only one error is reported
   * at a time.
   */
  private boolean validateSelections() {

    if (btnGroupType.getSelectedValue() == 1) {
      if (!(validateSelectionsUser()))
        return false;
    }
    if (btnGroupType.getSelectedValue() == 2) {
      if (!(validateSelectionsCustomerPool()))
        return false;
    }
    if (!(validateSelectionsProduct()))
      return false;
    if (!(validateSelectionsMiscellaneous()))
      return false;

    if (!cmbFlag.isFilled()) {
      cmbFlag.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgFlag_to_be_Put"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  private boolean validateSelectionsProduct() {
    // Index 1 is the product tab; each failed check switches to it before showing its message.
    int tabProdIdx = 1;
    // The visible widget pair is checked. Rules: "all" or at least one bound, both bounds
    // together, and from code <= to code.
    if (!cmbProductFrom.isVisible()) {
      if ((!cbAllProducts.isSelected()) && (!srfProductFrom.isFilled()) && (!srfProductTo.isFilled())) {
        tabbedPane.setSelectedIndex(tabProdIdx);
        srfProductTo.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgProduct_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      } else if (srfProductFrom.isFilled() && (!srfProductTo.isFilled())) {
        tabbedPane.setSelectedIndex(tabProdIdx);
        srfProductTo.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgProduct_To_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      } else if ((!srfProductFrom.isFilled()) && srfProductTo.isFilled()) {
        tabbedPane.setSelectedIndex(tabProdIdx);
        srfProductFrom.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgProduct_From_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }

      Product fromProduct = srfProductFrom.getSelectedProduct();
      Product toProduct = srfProductTo.getSelectedProduct();
      if (fromProduct != null && toProduct != null) {
        // Codes are compared as strings, so "B100" against "A200" gives a positive result and
        // fails the check.
        if (fromProduct.getCode().compareTo(toProduct.getCode()) > 0) {
          tabbedPane.setSelectedIndex(tabProdIdx);
          srfProductTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgTo_Product_Code"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }

    } else {
      if ((!cbAllProducts.isSelected()) && (!cmbProductFrom.isFilled()) && (!cmbProductTo.isFilled())) {
        tabbedPane.setSelectedIndex(tabProdIdx);
        cmbProductTo.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgProduct_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      } else if (cmbProductFrom.isFilled() && (!cmbProductTo.isFilled())) {
        tabbedPane.setSelectedIndex(tabProdIdx);
        cmbProductTo.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgProduct_To_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      } else if ((!cmbProductFrom.isFilled()) && cmbProductTo.isFilled()) {
        tabbedPane.setSelectedIndex(tabProdIdx);
        cmbProductFrom.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgProduct_From_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      Product fromProduct = (Product) cmbProductFrom.getSelectedItem();
      Product toProduct = (Product) cmbProductTo.getSelectedItem();
      if (fromProduct != null && toProduct != null) {
        if (fromProduct.getCode().compareTo(toProduct.getCode()) > 0) {
          tabbedPane.setSelectedIndex(tabProdIdx);
          cmbProductTo.requestFocus();
          JOptionPane
            .showMessageDialog(this, res.getString("msgTo_Product_Code"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    // Sizes follow the same three rules, then the code order; finishing methods below follow them
    // as well.
    if ((!cbAllSizeDefinitions.isSelected()) && (!cmbSizeFrom.isFilled()) && (!cmbSizeTo.isFilled())) {
      tabbedPane.setSelectedIndex(tabProdIdx);
      cmbSizeFrom.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgSize_must_be"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    } else if (cmbSizeFrom.isFilled() && (!cmbSizeTo.isFilled())) {
      tabbedPane.setSelectedIndex(tabProdIdx);
      cmbSizeTo.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgSize_To_must_be"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    } else if ((!cmbSizeFrom.isFilled()) && cmbSizeTo.isFilled()) {
      tabbedPane.setSelectedIndex(tabProdIdx);
      cmbSizeFrom.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgSize_From_must_be"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }

    SizeDefinition fromSize = (SizeDefinition) cmbSizeFrom.getSelectedItem();
    SizeDefinition toSize = (SizeDefinition) cmbSizeTo.getSelectedItem();
    if (fromSize != null && toSize != null) {
      if (fromSize.getCode().compareTo(toSize.getCode()) > 0) {
        tabbedPane.setSelectedIndex(tabProdIdx);
        cmbSizeTo.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgTo_Size_Code_should"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    if ((!cbAllFinishingMethods.isSelected()) && (!cmbFinishingMethodFrom.isFilled())
      && (!cmbFinishingMethodTo.isFilled())) {
      tabbedPane.setSelectedIndex(tabProdIdx);
      cmbFinishingMethodFrom.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgFinishing_Method_"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    } else if (cmbFinishingMethodFrom.isFilled() && (!cmbFinishingMethodTo.isFilled())) {
      tabbedPane.setSelectedIndex(tabProdIdx);
      cmbFinishingMethodTo.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgFinishing_Method_To"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    } else if ((!cmbFinishingMethodFrom.isFilled()) && cmbFinishingMethodTo.isFilled()) {
      tabbedPane.setSelectedIndex(tabProdIdx);
      cmbFinishingMethodFrom.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgFinishing_Method_From"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }

    FinishingMethod fromFMeth = (FinishingMethod) cmbFinishingMethodFrom.getSelectedItem();
    FinishingMethod toFMeth = (FinishingMethod) cmbFinishingMethodTo.getSelectedItem();
    if (fromFMeth != null && toFMeth != null) {
      if (fromFMeth.getCode().compareTo(toFMeth.getCode()) > 0) {
        tabbedPane.setSelectedIndex(tabProdIdx);
        cmbFinishingMethodTo.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgTo_Finishing_Method"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return true;
  }

  private boolean validateSelectionsMiscellaneous() {
    // Index 2 is the misc tab. The filter type must be 1, 2 or 3; only type 2 has further checks
    // below.
    int tabMiscIdx = 2;
    if ((btnGroupFilterType.getSelectedValue() != 1)
      && (btnGroupFilterType.getSelectedValue() != 2)
      && (btnGroupFilterType.getSelectedValue() != 3)) {
      tabbedPane.setSelectedIndex(tabMiscIdx);
      btnGroupFilterType.getRBButton(1).requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgMiscSelection"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (btnGroupFilterType.getSelectedValue() == 2) {
      if (cbFilterWashes.isSelected()) {
        // Wash bounds must be filled together and ordered; for example 10..5 fails the last check.
        if (!spWashesFrom.isFilled() && spWashesTo.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          spWashesFrom.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgFrom_Number_of_Washes"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (spWashesFrom.isFilled() && !spWashesTo.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          spWashesTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgTo_Number_of_Washes"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (spWashesFrom.getIntValue() > spWashesTo.getIntValue()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          spWashesTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgTo_Number_of_Washes1"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      // Each ticked date filter needs both dates and from <= to, compared as SQL dates.
      if (cbFilterScandate.isSelected()) {
        if (!dfNotScannedFrom.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfNotScannedFrom.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgNot_scanned_From_date"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (!dfNotScannedTo.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfNotScannedTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgNot_scanned_To_date"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }

        if (dfNotScannedFrom.getSQLDate().compareTo(dfNotScannedTo.getSQLDate()) > 0) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfNotScannedTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgNot_Scanned_To_date"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      if (cbFilterLastIssueDate.isSelected()) {
        if (!dfIssueDateFrom.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfIssueDateFrom.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgIssue_date_from"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (!dfIssueDateTo.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfIssueDateTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgIssue_date_to_should"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }

        if (dfIssueDateFrom.getSQLDate().compareTo(dfIssueDateTo.getSQLDate()) > 0) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfIssueDateTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgIssue_Date_To_should"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      if (cbFilterDateFlagPut.isSelected()) {
        if (!dfDateFlagFrom.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfDateFlagFrom.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgDate_Flag_from_should"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (!dfDateFlagTo.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfDateFlagTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgDate_Flag_to_should"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (dfDateFlagFrom.getSQLDate().compareTo(dfDateFlagTo.getSQLDate()) > 0) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfDateFlagTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgDate_Flag_To_should"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      if (cbFilterDateInactiveWearer.isSelected()) {
        if (!dfWearerDateInactiveFrom.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfWearerDateInactiveFrom.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgNot_Inactive_From_date"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (!dfWearerDateInactiveTo.isFilled()) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfWearerDateInactiveTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgNot_Inactive_To_date"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (dfWearerDateInactiveFrom.getSQLDate().compareTo(dfWearerDateInactiveTo.getSQLDate()) > 0) {
          tabbedPane.setSelectedIndex(tabMiscIdx);
          dfWearerDateInactiveTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgNot_CompareInactivedate"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }

    }
    if (btnGroupFilterType.getSelectedValue() == 3) {

    }
    return true;
  }

  private boolean validateSelectionsCustomerPool() {
    // The general pool needs no customer data; option 2 only needs the related customer.
    if (btnGroupPool.getSelectedValue() == 1)
      return true;
    int tabUserIdx = 0;
    if (btnGroupPool.getSelectedValue() == 2) {
      if (!srfCustomerRelated.isFilled()) {
        tabbedPane.setSelectedIndex(tabUserIdx);
        JOptionPane.showMessageDialog(this, res.getString("msgCustomer_Relates_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      return true;
    } else if (btnGroupPool.getSelectedValue() == 3) {
      // Option 3 accepts an empty range; a one-sided range is rejected, then from number <= to
      // number.
      if (!srfFromCustomerPool.isFilled() && !srfToCustomerPool.isFilled()) {
        return true;

      } else if (srfFromCustomerPool.isFilled() && (!srfToCustomerPool.isFilled())) {

        tabbedPane.setSelectedIndex(tabUserIdx);
        srfToCustomerPool.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgCustomer_To_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      } else if ((!srfFromCustomerPool.isFilled()) && srfToCustomerPool.isFilled()) {
        tabbedPane.setSelectedIndex(tabUserIdx);
        srfFromCustomerPool.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgCustomer_From_must_be"), res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      Customer fromCustomer = srfFromCustomerPool.getSelectedCustomer();
      Customer toCustomer = srfToCustomerPool.getSelectedCustomer();
      if (fromCustomer.getNumber() > toCustomer.getNumber()) {
        tabbedPane.setSelectedIndex(tabUserIdx);
        srfToCustomerPool.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgTo_Customer_should_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // For a single customer the department bounds must be given together and ordered by
      // department number.
      if (fromCustomer.equals(toCustomer)) {
        if (cmbFromDepartmentPool.isFilled() && !cmbToDepartmentPool.isFilled()) {
          tabbedPane.setSelectedIndex(tabUserIdx);
          cmbToDepartmentPool.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgDepartment_To_must_be"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (!cmbFromDepartmentPool.isFilled() && cmbToDepartmentPool.isFilled()) {
          tabbedPane.setSelectedIndex(tabUserIdx);
          cmbFromDepartmentPool.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgDepartment_From_must"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }

        Department fromDepartment = (Department) cmbFromDepartmentPool.getSelectedItem();
        Department toDepartment = (Department) cmbToDepartmentPool.getSelectedItem();
        if (fromDepartment != null && toDepartment != null) {
          if (fromDepartment.getNumber() > toDepartment.getNumber()) {
            tabbedPane.setSelectedIndex(tabUserIdx);
            cmbToDepartmentPool.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgTo_Department_should"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
            return false;

          }
        }
      }

      return true;

    } else
      return true;
  }

  private boolean validateSelectionsUser() {

    // Both customer bounds empty passes; the remaining checks only apply to a filled range.
    if (!srfFromCustomer.isFilled() && !srfToCustomer.isFilled()) {
      return true;
    }
    int tabUserIdx = 0;
    if (srfFromCustomer.isFilled() && !srfToCustomer.isFilled()) {

      tabbedPane.setSelectedIndex(tabUserIdx);
      srfToCustomer.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgCustomer_To_must_be"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (!srfFromCustomer.isFilled() && srfToCustomer.isFilled()) {

      tabbedPane.setSelectedIndex(tabUserIdx);
      srfFromCustomer.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgCustomer_From_must_be"), res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }

    Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
    Customer toCustomer = srfToCustomer.getSelectedCustomer();
    // Customers are ordered by number, e.g. 120..80 fails.
    if (fromCustomer.getNumber() > toCustomer.getNumber()) {
      tabbedPane.setSelectedIndex(tabUserIdx);
      srfToCustomer.requestFocus();
      JOptionPane.showMessageDialog(this, res.getString("msgTo_Customer_should_be"), res.getString("msgError"),
        JOptionPane.ERROR_MESSAGE);
      return false;

    }
    // Departments, wearers, employments and functions are only checked for a single customer.
    if (fromCustomer.equals(toCustomer)) {

      if (cmbFromDepartment.isFilled() && !cmbToDepartment.isFilled()) {
        tabbedPane.setSelectedIndex(tabUserIdx);
        cmbToDepartment.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgDepartment_To_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (!cmbFromDepartment.isFilled() && cmbToDepartment.isFilled()) {
        tabbedPane.setSelectedIndex(tabUserIdx);
        cmbFromDepartment.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgDepartment_From_must"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      Department fromDepartment = (Department) cmbFromDepartment.getSelectedItem();
      Department toDepartment = (Department) cmbToDepartment.getSelectedItem();
      if (fromDepartment != null && toDepartment != null) {
        if (fromDepartment.getNumber() > toDepartment.getNumber()) {
          tabbedPane.setSelectedIndex(tabUserIdx);
          cmbToDepartment.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgTo_Department_should"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;

        }
      }

      // From/to wearers
      if (srfWearerFrom.isFilled() && (!srfWearerTo.isFilled())) {

        tabbedPane.setSelectedIndex(tabUserIdx);
        srfWearerTo.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgWearer_To_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if ((!srfWearerFrom.isFilled()) && srfWearerTo.isFilled()) {

        tabbedPane.setSelectedIndex(tabUserIdx);
        srfWearerFrom.requestFocus();
        JOptionPane.showMessageDialog(this, res.getString("msgWearer_From_must_be"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }

      if ((srfWearerFrom.getPersistentObject() != null) && (srfWearerTo.getPersistentObject() != null)) {
        Wearer fromWearer = ((WearerEmployment) srfWearerFrom.getPersistentObject()).getWearer();
        Wearer toWearer = ((WearerEmployment) srfWearerTo.getPersistentObject()).getWearer();
        // Wearers are ordered by wearer number, read from the employments in the search fields.
        if (fromWearer.getWearerNumber() > toWearer.getWearerNumber()) {
          tabbedPane.setSelectedIndex(tabUserIdx);
          srfWearerTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgTo_Wearer_should_be"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        long minWearerEmpNo = (int) fromEmployment.getValue();
        // same wearer employment => 1 <= minimum and maximum <= 5
        if (srfWearerFrom.getPersistentObject().getID() == srfWearerTo.getPersistentObject().getID()) {
          if (minWearerEmpNo < 1 || minWearerEmpNo > 5) {
            tabbedPane.setSelectedIndex(tabUserIdx);

            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_emp"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
            return false;
          }
          long maxWearerEmpNo = (int) toEmployment.getValue();
          if (maxWearerEmpNo < 1 || maxWearerEmpNo > 5) {
            tabbedPane.setSelectedIndex(tabUserIdx);

            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_emp"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
            return false;
          }
          if (maxWearerEmpNo < minWearerEmpNo) {
            tabbedPane.setSelectedIndex(tabUserIdx);

            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_emp1"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
        // From/to functions
        if (cmbFunctionFrom.isFilled() && (!cmbFunctionTo.isFilled())) {

          tabbedPane.setSelectedIndex(tabUserIdx);
          cmbFunctionTo.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgFunction_To_must_be"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if ((!cmbFunctionFrom.isFilled()) && cmbFunctionTo.isFilled()) {

          tabbedPane.setSelectedIndex(tabUserIdx);
          cmbFunctionFrom.requestFocus();
          JOptionPane.showMessageDialog(this, res.getString("msgFunction_From_must_be"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if ((cmbFunctionFrom.isFilled()) && cmbFunctionTo.isFilled()) {
          WearerFunction fromFunction = (WearerFunction) cmbFunctionFrom.getSelectedItem();
          WearerFunction toFunction = (WearerFunction) cmbFunctionTo.getSelectedItem();
          // Function bounds are ordered by code, compared as strings.
          if (fromFunction.getCode().compareTo(toFunction.getCode()) > 0) {
            tabbedPane.setSelectedIndex(tabUserIdx);
            cmbFunctionTo.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgTo_Function_should_be"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }

    }
    return true;
  }

  /**
   * Runs on the worker thread and reads the action, flag, remark and start date from the widgets
   * at that moment; the filter itself was built before the thread started.
   */
  private void doGenerate(UniqueItemsSelectFilter filter) throws Exception {
    ProxyAppServer.getInstance().getScanMgr().putUniqueItemsFlag(progressDlg.getCallbackObject(),
      btnGroupAction.getSelectedValue() == 1, (Flag) cmbFlag.getSelectedItem(), txtFlagRemark.getText(),
      ABSUtil.fromDateToLong(dfFlagStartDate.getSQLDate()), filter);
  }

  /**
   * Worker that runs the batch off the caller's thread and reports progress through the dialog
   * created in its constructor.
   */
  private class MyThread extends Thread implements ABSProcessListener {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PutRemoveFlagsInBatch_Res");
    UniqueItemsSelectFilter filter;

    /**
     * Runs on the thread that creates it: opens a 600x300 progress dialog titled for put or
     * remove, then starts a callback thread tied to a callback object named after this instance's
     * hash code.
     */
    MyThread(UniqueItemsSelectFilter filter) throws RemoteException {
      this.filter = filter;

      progressDlg = new JGenerationProgress(btnGroupAction.getSelectedValue() == 1 ? res.getString("lblPut_flags")
        : res.getString("lblRemove_flags"), false, true, true);
      progressDlg.setSize(600, 300);
      progressDlg.setVisible(true);
      progressDlg.addABSProcessListener(this);

      // The progress dialog and the callback thread share this object; doGenerate passes it to the
      // server.
      CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
      progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();
    }

    @Override
    public void processStarted() {
    }

    @Override
    public void processFinished() {
    }

    /**
     * A cancelled run ends the progress dialog, falling back to disposing it if ending fails; any
     * other error disposes it and shows a message.
     */
    @Override
    public void run() {
      try {
        doGenerate(filter);
      } catch (ProcessCancelledException pce) {
        try {
          progressDlg.endProcess();
        } catch (Exception ex1) {
          progressDlg.dispose();
        }
      } catch (Exception ex) {
        progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_put_flags_"));
      }
    }
  }

  /**
   * Wraps the panel NORTH, then WEST, so it keeps its preferred size, pinned to the top-left
   * corner of the card.
   */
  private JPanel getRightTopAlignedPanel(JPanel initialPanel) {
    JPanel panel1 = new JPanel();
    panel1.setLayout(new BorderLayout());
    panel1.add(initialPanel, BorderLayout.NORTH);

    JPanel panel2 = new JPanel();
    panel2.setLayout(new BorderLayout());
    panel2.add(panel1, BorderLayout.WEST);
    return panel2;
  }

  /**
   * Uses the outer res, which initializeMainPanel has reloaded before creating this model.
   */
  private class TypeRBBtnGroup extends ABSRBBtnGroupModel {
    TypeRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("lblTitle_Personalized_garm");
      optionValues[1] = 2;
      optionText[1] = res.getString("lblTitle_Pool_items");

    }
  }// end TypeRBBtnGroup

  /**
   * Values 1..3 match the filter-type branches in createSelectFilter and checkMiscFilters.
   */
  private class FilterTypeRBBtnGroup extends ABSRBBtnGroupModel {
    FilterTypeRBBtnGroup() {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbNoAddFilter");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbFilterDateWashes");

      optionValues[2] = 3;
      optionText[2] = res.getString("rbFilterOnNrOfFlags");
    }
  }// end FilterTypeRBBtnGroup

  /**
   * Values 1 and 2 select sfItemsPerWearer or sfItemsUnFlagged respectively.
   */
  private class FlagFilterRBBtnGroup extends ABSRBBtnGroupModel {
    FlagFilterRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbFlagItemsPerWearer");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbFlagItemsUnFlagged");

    }
  }// end FlagFilterRBBtnGroup

  /**
   * Values 1 and 2 are copied into filter.processFlagType.
   */
  private class ProcessFlagRBBtnGroup extends ABSRBBtnGroupModel {
    ProcessFlagRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbProcessFlagOldest");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbProcessFlagYoungest");

    }
  }// end ProcessFlagRBBtnGroup

  /**
   * Values 1..3 match the pool cases in the type and pool listeners, getCustomer and
   * createSelectFilter.
   */
  private class PoolSelectionRBBtnGroup extends ABSRBBtnGroupModel {
    PoolSelectionRBBtnGroup() {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("lblOnly_General_Pool");
      optionValues[1] = 2;
      optionText[1] = res.getString("lblOnly_Customer_Related");
      optionValues[2] = 3;
      optionText[2] = res.getString("lblOnly_at_Customer");

    }
  }// end PoolSelectionRBBtnGroup

  // check customer selection and determine the products to show in the comboboxes

  public void checkCustomerSelection() {

    // Both bounds with the same ID: combos with that customer's products, selecting the first
    // entry. Any other case: search fields. Every path clears the three product "all" boxes.
    if ((srfFromCustomer.getSelectedCustomer() != null) && (srfToCustomer.getSelectedCustomer() != null)) {
      if (srfFromCustomer.getSelectedCustomer().getID() == srfToCustomer.getSelectedCustomer().getID()) {
        srfProductFrom.setVisible(false);
        srfProductTo.setVisible(false);
        cmbProductFrom.setVisible(true);
        cmbProductFrom.setEnabled(true);
        cmbProductTo.setVisible(true);
        cmbProductTo.setEnabled(true);

        cmbProductFrom.refreshAllPLPCIncludingInactive(ABSSettings.getCurrentBusinessUnit().getID(), getCustomer(),
          null);
        ((ABSPOTableModel) cmbProductTo.getModel()).setDataArray(((ABSPOTableModel) cmbProductFrom.getModel())
          .getDataArray());
        cmbProductFrom.setSelectedIndex(0);
        cmbProductTo.setSelectedIndex(0);
        cbAllProducts.setSelected(false);
        cbAllSizeDefinitions.setSelected(false);
        cbAllFinishingMethods.setSelected(false);
      } else {
        srfProductFrom.setVisible(true);
        srfProductTo.setVisible(true);
        cmbProductFrom.setVisible(false);
        cmbProductTo.setVisible(false);
        cbAllProducts.setSelected(false);
        cbAllSizeDefinitions.setSelected(false);
        cbAllFinishingMethods.setSelected(false);
      }

      // Recorded only when both bounds are filled, so an empty bound keeps the earlier values and
      // the next change triggers a check again.
      lastFromCust = srfFromCustomer.getSelectedCustomer();
      lastToCust = srfToCustomer.getSelectedCustomer();

    } else {
      srfProductFrom.setVisible(true);
      srfProductTo.setVisible(true);
      cmbProductFrom.setVisible(false);
      cmbProductTo.setVisible(false);
      cbAllProducts.setSelected(false);
      cbAllSizeDefinitions.setSelected(false);
      cbAllFinishingMethods.setSelected(false);

    }
  }

  public void checkPoolCustomerSelection() {

    // With both pool bounds filled, departments are reset to "all" and disabled; with a bound
    // missing nothing changes.
    if ((srfFromCustomerPool.getSelectedCustomer() != null) && (srfToCustomerPool.getSelectedCustomer() != null)) {
      cbAllDepartmentsPool.setSelected(true);
      setPoolDepartmentSelectionEnabled(false);
      // A single customer allows picking departments and switches products to that customer's
      // combos; a range of several customers hides the combos.
      if (srfFromCustomerPool.getSelectedCustomer().equals(srfToCustomerPool.getSelectedCustomer())) {
        cbAllDepartmentsPool.setEnabled(true);

        srfProductFrom.setVisible(false);
        srfProductTo.setVisible(false);
        cmbProductFrom.setVisible(true);
        cmbProductTo.setVisible(true);

        cmbProductFrom.refreshAllPLPCIncludingInactive(ABSSettings.getCurrentBusinessUnit().getID(), getCustomer(),
          null);
        ((ABSPOTableModel) cmbProductTo.getModel()).setDataArray(((ABSPOTableModel) cmbProductFrom.getModel())
          .getDataArray());
        cmbProductFrom.setSelectedIndex(0);
        cmbProductTo.setSelectedIndex(0);

      } else {
        cbAllDepartmentsPool.setEnabled(false);
        srfProductFrom.setVisible(true);
        srfProductTo.setVisible(true);
        cmbProductFrom.setVisible(false);
        cmbProductTo.setVisible(false);
      }

    }

    else {
      return;

    }
  }

  /**
   * Enabling fills the pool range with the lowest and highest customer of the business unit, then
   * updates departments; disabling clears the range and departments. Department combos are
   * disabled first in both cases.
   */
  private void setPoolCustomerSelectionEnabled(boolean enabled) {
    srfFromCustomerPool.setEnabled(enabled);
    srfToCustomerPool.setEnabled(enabled);
    Customer minCustomer = srfFromCustomerPool.getSelectedCustomer();
    Customer maxCustomer = srfToCustomerPool.getSelectedCustomer();
    // Runs when disabling, when a bound is empty, or when a bound ID differs from the stored
    // previous ID.
    if ((minCustomer == null || maxCustomer == null || !enabled) || (minCustomer.getID() != previousMinCustomerID)
      || (maxCustomer.getID() != previousMaxCustomerID)) {
      cmbFromDepartmentPool.setEnabled(false);
      cmbToDepartmentPool.setEnabled(false);
      if (enabled) {
        minCustomer = null;
        maxCustomer = null;
        try {
          minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
            ABSSettings.getCurrentBusinessUnit().getID(), false, null);
          maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
            ABSSettings.getCurrentBusinessUnit().getID(), false, null);

        } catch (Exception ex) {
          // On a server failure the error is shown and the affected bound is set to null.
          ExceptionHandler.handle(ex);
        }

        srfFromCustomerPool.setPersistentObject(minCustomer);
        srfToCustomerPool.setPersistentObject(maxCustomer);

        populateDepartmentsPool();
      } else {
        srfFromCustomerPool.setPersistentObject(null);
        srfToCustomerPool.setPersistentObject(null);
        cmbFromDepartmentPool.setSelectedItem(null);
        cmbToDepartmentPool.setSelectedItem(null);
      }
    }
  }

  /**
   * Enabling makes both combos required, loads the from customer's departments into both and
   * selects the first and last; e.g. with 4 departments, indices 0 and 3.
   */
  private void setPoolDepartmentSelectionEnabled(boolean enabled) {
    cmbFromDepartmentPool.setEnabled(enabled);
    cmbToDepartmentPool.setEnabled(enabled);
    if (!enabled) {
      cmbFromDepartmentPool.setNotNull(false);
      cmbToDepartmentPool.setNotNull(false);
      cmbFromDepartmentPool.setSelectedItem(null);
      cmbToDepartmentPool.setSelectedItem(null);
    }
    if (enabled) {
      cmbFromDepartmentPool.setNotNull(true);
      cmbToDepartmentPool.setNotNull(true);
      if ((srfFromCustomerPool.getSelectedCustomer() == null) || (srfToCustomerPool.getSelectedCustomer() == null)) {
        return;
      }
      cmbFromDepartmentPool.refresh(srfFromCustomerPool.getSelectedCustomer().getID(), true);
      cmbToDepartmentPool.refresh(srfFromCustomerPool.getSelectedCustomer().getID(), true);
      cmbFromDepartmentPool.setSelectedIndex(0);
      cmbToDepartmentPool.setSelectedIndex(cmbFromDepartmentPool.getModel().getSize() - 1);

    }
  }

  /**
   * Always resets every dependent user field first. Enabling fills the range with the lowest and
   * highest customer of the business unit and reopens dependents through
   * populateDepartmentsAndWearers; disabling clears all user bounds.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    Customer minCustomer = srfFromCustomer.getSelectedCustomer();
    Customer maxCustomer = srfToCustomer.getSelectedCustomer();
    cbAllDepartments.setEnabled(false);
    cbAllDepartments.setSelected(false);
    cbAllWearers.setEnabled(false);
    cbAllWearers.setSelected(false);
    cbAllWearerEmployments.setEnabled(false);
    cbAllWearerEmployments.setSelected(false);
    cbAllFunctions.setEnabled(false);
    cbAllFunctions.setSelected(false);
    cmbFromDepartment.setEnabled(false);
    cmbToDepartment.setEnabled(false);
    srfWearerFrom.setEnabled(false);
    srfWearerTo.setEnabled(false);

    fromEmployment.setEnabled(false);

    toEmployment.setEnabled(false);

    cmbFunctionFrom.setEnabled(false);
    cmbFunctionTo.setEnabled(false);

    if (enabled) {
      minCustomer = null;
      maxCustomer = null;
      try {
        minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
          ABSSettings.getCurrentBusinessUnit().getID(), false, null);
        maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
          ABSSettings.getCurrentBusinessUnit().getID(), false, null);
        // Stored before the bounds are filled so actionPerformed sees no change and does not
        // reload a second time.
        oldFromCustomerID = (minCustomer == null) ? -1 : minCustomer.getID();
        oldToCustomerID = (maxCustomer == null) ? -1 : maxCustomer.getID();
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }

      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);

      populateDepartmentsAndWearers();
    } else {
      srfFromCustomer.setPersistentObject(null);
      srfToCustomer.setPersistentObject(null);
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);

      srfWearerFrom.setPersistentObject(null);
      srfWearerTo.setPersistentObject(null);
      fromEmployment.setNotNull(false);
      toEmployment.setNotNull(false);
      fromEmployment.clearField();
      toEmployment.clearField();
      fromEmployment.setNotNull(false);
      toEmployment.setNotNull(false);
      cmbFunctionFrom.setSelectedItem(null);
      cmbFunctionTo.setSelectedItem(null);
    }
  }

  /**
   * Departments are loaded for the from customer into both combos, with the first and last
   * selected.
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    cmbFromDepartment.setNotNull(enabled);
    cmbToDepartment.setNotNull(enabled);
    if (!enabled) {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
    }
    if (enabled) {
      if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null)) {
        return;
      }
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);

    }
  }

  /**
   * Disabling clears the wearer range and ticks "all functions". Enabling limits wearer search to
   * the from customer and fills the range with its lowest and highest wearer employment. Functions
   * are cleared and disabled in both cases.
   */
  private void setWearerSelectionEnabled(boolean enabled) {
    srfWearerFrom.setEnabled(enabled);
    srfWearerTo.setEnabled(enabled);
    srfWearerFrom.setNotNull(enabled);
    srfWearerTo.setNotNull(enabled);

    if (!enabled) {
      srfWearerFrom.setPersistentObject(null);
      srfWearerTo.setPersistentObject(null);
      cbAllWearerEmployments.setEnabled(false);
      cbAllWearerEmployments.setSelected(false);
      cbAllFunctions.setEnabled(true);
      cbAllFunctions.setSelected(true);
      toEmployment.setEnabled(false);
      fromEmployment.clearField();
      toEmployment.clearField();
      fromEmployment.setNotNull(false);
      toEmployment.setNotNull(false);
    }
    if (enabled) {
      if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null)) {
        return;
      }
      // filter the wearers for the selected customer
      srfWearerFrom.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
      srfWearerTo.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
      long customerID = srfFromCustomer.getSelectedCustomer().getID();
      WearerEmployment minWE = null;
      WearerEmployment maxWE = null;
      long minWearerID = -1;
      long maxWearerID = -1;

      try {
        // On a server failure the error is shown and the affected bound stays null.
        minWE = ProxyAppServer.getInstance().getGarmentMgr().getMinWearerEmployment(customerID);
        maxWE = ProxyAppServer.getInstance().getGarmentMgr().getMaxWearerEmployment(customerID);
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }

      srfWearerFrom.setPersistentObject(minWE);
      srfWearerTo.setPersistentObject(maxWE);
      cbAllFunctions.setEnabled(false);
      cbAllFunctions.setSelected(false);
    }
    cmbFunctionFrom.setEnabled(false);
    cmbFunctionTo.setEnabled(false);
    cmbFunctionFrom.setSelectedItem(null);
    cmbFunctionTo.setSelectedItem(null);
  }

  /**
   * Enabling presets the employment range to 1..9; disabling clears both fields and drops the
   * not-null rule.
   */
  private void setEmploymentSelectionEnabled(boolean enabled) {
    fromEmployment.setNotNull(enabled);
    toEmployment.setNotNull(enabled);
    if (!enabled) {
      fromEmployment.clearField();
      toEmployment.clearField();
    }
    fromEmployment.setEnabled(enabled);
    toEmployment.setEnabled(enabled);
    if (enabled) {
      fromEmployment.setValue(1);
      toEmployment.setValue(9);
    }
  }

  /**
   * Enabling loads the from customer's functions into both combos and selects the first and last;
   * with a bound missing the combos are enabled but stay empty.
   */
  private void setFunctionSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFunctionFrom.clearField();
      cmbFunctionTo.clearField();
    }
    cmbFunctionFrom.setEnabled(enabled);
    cmbFunctionTo.setEnabled(enabled);
    if (enabled) {
      if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null)) {
        return;
      }
      cmbFunctionFrom.refresh(srfFromCustomer.getSelectedCustomer().getID());
      cmbFunctionTo.refresh(srfFromCustomer.getSelectedCustomer().getID());
      cmbFunctionFrom.setSelectedIndex(0);
      cmbFunctionTo.setSelectedIndex(cmbFunctionTo.getModel().getSize() - 1);

    }
  }
}
