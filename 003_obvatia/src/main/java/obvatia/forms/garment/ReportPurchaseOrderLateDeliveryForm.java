/*
 * Collects filter ranges (stockroom, supplier, product), optional customer, date and due-day
 * filters and a few print options in a Swing dialog, then prints or previews the report file
 * PurchaseOrderLateDelivery.rpt on a background thread. initializeMainPanel creates every
 * component, wires each check box to enable, clear or preset its related inputs, lays them out in
 * headed sections and ends by calling fillDefaults. When the user confirms, actionOk checks each
 * section in a fixed order and turns unchecked filters into fixed wide ranges, -1 or null. It also
 * resolves a language code and passes all values to a MyThread. That thread turns every value into
 * a report parameter string and sends the report to print or preview through
 * PrintingEngineManager.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SupplierComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * All component fields are assigned only in initializeMainPanel, so no method here may touch them
 * before that method has run.
 */
public class ReportPurchaseOrderLateDeliveryForm extends ABSReportFormSelectionDialog {

  /**
   * Declared without an initializer, so a value assigned while the superclass constructor runs is
   * kept; adding "= null" would wipe it before the constructor body reads it.
   */
  ABSResourceBundle res;

  JABSFaddingLabel lblMainSelection;

  JABSFaddingLabel lblCustomerSelection;

  JABSFaddingLabel lblDateSelection;

  JABSFaddingLabel lblMiscellaneousSelection;

  private JLabel lblFromStockroom;

  private JLabel lblToStockroom;

  private StockRoomComboBox cmbFromStockroom;

  private StockRoomComboBox cmbToStockroom;

  private JABSCheckBox cbAllStockrooms;

  private JLabel lblFromSupplier;

  private JLabel lblToSupplier;

  private SupplierComboBox cmbFromSupplier;

  private SupplierComboBox cmbToSupplier;

  private JABSCheckBox cbAllSuppliers;

  private JLabel lblFromProduct;

  private JLabel lblToProduct;

  private JABSProductSearchField srfFromProduct;

  private JABSProductSearchField srfToProduct;

  private JABSCheckBox cbAllProducts;

  private JLabel lblShowOnlyCustomer;

  private JABSCheckBox cbCustomerOwned;

  private JABSCheckBox cbCustomerWork;

  private JABSCustomerSearchField srfCustomerOwned;

  private JABSCustomerSearchField srfCustomerWork;

  private JLabel lblShowOnlyDate;

  private JABSCheckBox cbFromDate;

  private JLabel lblToDate;

  private JABSDateField dfFromDate;

  private JABSDateField dfToDate;

  private JABSCheckBox cbDuePeriod;

  private JABSSpinField dfDuePeriod;

  private JLabel lblDays;

  private JABSCheckBox cbNewPagePerSupplier;

  private JABSCheckBox cbShowRelatedWorkOrder;

  private JABSCheckBox cbSelections;

  private JABSCheckBox cbPreview;

  /**
   * fillDefaults passes the same file name as a literal when looking up the print configuration,
   * so both must change together.
   */
  private static final String reportName = "PurchaseOrderLateDelivery.rpt";

  /**
   * The title lookup uses res, which only initializeMainPanel assigns, so this line depends on
   * that method having run during super(f).
   */
  public ReportPurchaseOrderLateDeliveryForm(Frame f) throws Exception {
    super(f);
    setTitle(res.getString("titlePurchaseOrderLateDeliveryReport"));
  }

  /**
   * Resets every section to "no filter": all-range boxes checked with their inputs cleared and
   * disabled, optional filters unchecked. It calls the enable helpers directly rather than relying
   * on the check-box listeners to react to setSelected.
   */
  private void fillDefaults() {
    // The stockroom lists are reloaded for the current business unit before the selection is
    // cleared, so a later enable picks first and last entries from the fresh list.
    cmbFromStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
    cmbToStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
    cbAllStockrooms.setSelected(true);
    setStockroomSelectionEnabled(false);

    cmbFromSupplier.refresh();
    cmbToSupplier.refresh();
    cbAllSuppliers.setSelected(true);
    setSupplierSelectionEnabled(false);

    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);

    cbCustomerOwned.setSelected(false);
    srfCustomerOwned.setEnabled(false);
    cbCustomerWork.setSelected(false);
    srfCustomerWork.setEnabled(false);

    cbFromDate.setSelected(false);
    setDateSelectionEnabled(false);

    cbDuePeriod.setSelected(false);
    dfDuePeriod.setEnabled(false);

    cbNewPagePerSupplier.setSelected(true);
    cbShowRelatedWorkOrder.setSelected(false);
    cbSelections.setSelected(true);

    // Looks up a saved print setup for this report on the current workstation; a null result means
    // none was found.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
      "ReportPurchaseOrderLateDelivery", "PurchaseOrderLateDelivery.rpt", ABSSettings.getWorkstationSettings());

    // With a saved setup its preview flag is used, e.g. false gives direct printing; with none,
    // preview is on by default.
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

  }

  /**
   * Clears both combos when disabling so a stale choice cannot be read later. When enabling, it
   * presets the widest range from the list.
   */
  private void setStockroomSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromStockroom.clearField();
      cmbToStockroom.clearField();
    }
    cmbFromStockroom.setEnabled(enabled);
    cmbToStockroom.setEnabled(enabled);
    if (enabled) {
      cmbFromStockroom.setSelectedIndex(0);
      // With five entries in the list, the "to" combo gets index 4 and the "from" combo index 0,
      // so the preset range spans the whole list.
      cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
    }
  }

  private void setSupplierSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromSupplier.clearField();
      cmbToSupplier.clearField();
    }
    cmbFromSupplier.setEnabled(enabled);
    cmbToSupplier.setEnabled(enabled);
    if (enabled) {
      cmbFromSupplier.setSelectedIndex(0);
      cmbToSupplier.setSelectedIndex(cmbToSupplier.getModel().getSize() - 1);
    }
  }

  /**
   * Unlike the combos, enabling the product fields presets nothing; the user must pick both
   * products or actionOk rejects the form.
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
   * Both date fields are cleared on enable as well as on disable, so turning the date filter back
   * on always starts with empty dates.
   */
  private void setDateSelectionEnabled(boolean enabled) {
    dfFromDate.clearField();
    dfToDate.clearField();
    dfFromDate.setEnabled(enabled);
    dfToDate.setEnabled(enabled);
  }

  @Override
  public void initializeMainPanel() throws Exception {

    // Loaded first because every label and check box text below is read from this bundle.
    res = ABSResourceBundle.getBundle("ReportPurchaseOrderLateDeliveryForm_Res");

    lblMainSelection = new JABSFaddingLabel();
    lblMainSelection.setText(res.getString("lblMainSelection_Text"));

    lblFromStockroom = new JLabel();
    lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
    cmbFromStockroom = StockRoomComboBox.createComboBox();
    cmbFromStockroom.setNotNull(true);
    cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToStockroom = new JLabel();
    lblToStockroom.setText(res.getString("lblTo"));
    cmbToStockroom = StockRoomComboBox.createComboBox();
    cmbToStockroom.setNotNull(true);
    cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromStockroom, cmbToStockroom);

    cbAllStockrooms = new JABSCheckBox();
    cbAllStockrooms.setText(res.getString("cbAll_Text"));
    // Checking "all" disables and clears the range; unchecking it enables the range with the
    // first-to-last preset from setStockroomSelectionEnabled.
    cbAllStockrooms.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
      }
    });

    lblFromSupplier = new JLabel();
    lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
    cmbFromSupplier = SupplierComboBox.createComboBox();
    cmbFromSupplier.setNotNull(true);
    cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToSupplier = new JLabel();
    lblToSupplier.setText(res.getString("lblTo"));
    cmbToSupplier = SupplierComboBox.createComboBox();
    cmbToSupplier.setNotNull(true);
    cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromSupplier, cmbToSupplier);

    cbAllSuppliers = new JABSCheckBox();
    cbAllSuppliers.setText(res.getString("cbAll_Text"));
    cbAllSuppliers.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        setSupplierSelectionEnabled(!cbAllSuppliers.isSelected());
      }
    });

    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setNotNull(true);
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblTo"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setNotNull(true);
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromProduct, srfToProduct);

    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("cbAll_Text"));
    cbAllProducts.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });

    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

    lblShowOnlyCustomer = new JLabel();
    lblShowOnlyCustomer.setText(res.getString("lblShowOnlyCustomer_Text"));

    cbCustomerOwned = new JABSCheckBox();
    cbCustomerOwned.setText(res.getString("cbCustomerOwned_Text"));
    // The listener reads srfCustomerOwned, which is only assigned a few lines below; that works
    // because the listener runs on later user action, not during this method.
    cbCustomerOwned.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Unchecking clears the chosen customer before disabling, so actionOk never sees a
        // customer for an unchecked filter.
        if (!cbCustomerOwned.isSelected())
          srfCustomerOwned.clearField();
        srfCustomerOwned.setEnabled(cbCustomerOwned.isSelected());
      }
    });

    srfCustomerOwned = new JABSCustomerSearchField();
    srfCustomerOwned.setNotNull(true);
    srfCustomerOwned.setFilterForBusinessUnit(true);
    srfCustomerOwned.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfCustomerOwned.setFilterForCustomerRelated(1);

    cbCustomerWork = new JABSCheckBox();
    cbCustomerWork.setText(res.getString("cbCustomerWork_Text"));
    cbCustomerWork.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        if (!cbCustomerWork.isSelected())
          srfCustomerWork.clearField();
        srfCustomerWork.setEnabled(cbCustomerWork.isSelected());
      }
    });

    srfCustomerWork = new JABSCustomerSearchField();
    srfCustomerWork.setNotNull(true);
    srfCustomerWork.setFilterForBusinessUnit(true);
    srfCustomerWork.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblDateSelection = new JABSFaddingLabel();
    lblDateSelection.setText(res.getString("lblDateSelection_Text"));

    lblShowOnlyDate = new JLabel();
    lblShowOnlyDate.setText(res.getString("lblShowOnlyDate_Text"));

    cbFromDate = new JABSCheckBox();
    cbFromDate.setText(res.getString("cbFromDate_Text"));
    // One check box drives both date fields through setDateSelectionEnabled.
    cbFromDate.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        setDateSelectionEnabled(cbFromDate.isSelected());
      }
    });

    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);

    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo"));
    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);

    cbDuePeriod = new JABSCheckBox();
    cbDuePeriod.setText(res.getString("cbDuePeriod_Text"));
    // Checking the box enables the spin field and presets 7 days; unchecking clears and disables
    // it.
    cbDuePeriod.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        if (!cbDuePeriod.isSelected())
          dfDuePeriod.clearField();
        dfDuePeriod.setEnabled(cbDuePeriod.isSelected());
        // The value is set after enabling, so the user sees 7 in an editable field.
        if (cbDuePeriod.isSelected())
          dfDuePeriod.setIntValue(7);
      }
    });

    dfDuePeriod = new JABSSpinField();
    dfDuePeriod.setNotNull(true);
    // The 0 to 999 limits match the range actionOk accepts for the due period.
    dfDuePeriod.setMinMaxValues(0, 999);

    lblDays = new JLabel();
    lblDays.setText(res.getString("lblDays_Text"));

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

    cbNewPagePerSupplier = new JABSCheckBox();
    cbNewPagePerSupplier.setText(res.getString("cbNewPagePerSupplier_Text"));

    cbShowRelatedWorkOrder = new JABSCheckBox();
    cbShowRelatedWorkOrder.setText(res.getString("cbShowRelatedWorkOrder_Text"));

    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    mainPanel = new ABSGridBagPanel();

    // Section headings use addFilledComponent with horizontal fill so they stretch over their
    // cells, while fields use addComponent; rows follow the section order stockroom, supplier,
    // product, customers, dates, options.
    mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblFromStockroom, 2, 1);
    mainPanel.addComponent(cmbFromStockroom, 2, 2, 3, 1);
    mainPanel.addComponent(lblToStockroom, 2, 5);
    mainPanel.addComponent(cmbToStockroom, 2, 6, 3, 1);
    mainPanel.addComponent(cbAllStockrooms, 2, 9, 1, 1);

    mainPanel.addComponent(lblFromSupplier, 3, 1);
    mainPanel.addComponent(cmbFromSupplier, 3, 2, 3, 1);
    mainPanel.addComponent(lblToSupplier, 3, 5);
    mainPanel.addComponent(cmbToSupplier, 3, 6, 3, 1);
    mainPanel.addComponent(cbAllSuppliers, 3, 9, 1, 1);

    mainPanel.addComponent(lblFromProduct, 4, 1);
    mainPanel.addComponent(srfFromProduct, 4, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, 4, 5);
    mainPanel.addComponent(srfToProduct, 4, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, 4, 9, 1, 1);

    mainPanel.addFilledComponent(lblCustomerSelection, 5, 1, 9, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblShowOnlyCustomer, 6, 1);
    mainPanel.addComponent(cbCustomerOwned, 6, 2, 3, 1);
    mainPanel.addComponent(srfCustomerOwned, 6, 6, 3, 1);
    mainPanel.addComponent(cbCustomerWork, 7, 2, 3, 1);
    mainPanel.addComponent(srfCustomerWork, 7, 6, 3, 1);

    mainPanel.addFilledComponent(lblDateSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblShowOnlyDate, 9, 1);
    mainPanel.addComponent(cbFromDate, 9, 2, 2, 1);
    mainPanel.addComponent(dfFromDate, 9, 4, 1, 1);
    mainPanel.addComponent(lblToDate, 9, 5);
    mainPanel.addComponent(dfToDate, 9, 6, 1, 1);
    mainPanel.addComponent(cbDuePeriod, 10, 2, 1, 1);
    mainPanel.addComponent(dfDuePeriod, 10, 3, 1, 1);
    mainPanel.addComponent(lblDays, 10, 4, 1, 1);

    mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 9, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(cbNewPagePerSupplier, 12, 2, 3, 1);
    mainPanel.addComponent(cbSelections, 12, 6, 3, 1);

    mainPanel.addComponent(cbShowRelatedWorkOrder, 13, 2, 3, 1);
    mainPanel.addComponent(cbPreview, 13, 6, 3, 1);

    // FILL DEFAULT
    fillDefaults();

  }

  /**
   * Checks each section in order and stops at the first problem: it shows an error dialog and
   * returns false, so no thread is started. Unchecked filters are replaced by fixed bounds, -1 or
   * null before everything is passed to MyThread.
   */
  @Override
  public boolean actionOk() {
    // STOCKROOM
    String minStockroom;
    String maxStockroom;
    if (!cbAllStockrooms.isSelected()) {
      if (cmbFromStockroom.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinStockroom"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // The cast holds because the stockroom combos are built by StockRoomComboBox.createComboBox
      // and only StockRoom items are read from them.
      minStockroom = ((StockRoom) cmbFromStockroom.getSelectedItem()).getCode();
      if (cmbToStockroom.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxStockroom = ((StockRoom) cmbToStockroom.getSelectedItem()).getCode();
      // Codes are compared as strings, character by character: "B10" counts as lower than "B9", so
      // the pair B9 to B10 is rejected.
      if (minStockroom.compareTo(maxStockroom) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom1"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // With all stockrooms, the report gets the range from a single space to twelve Z characters
      // instead of real codes.
      minStockroom = " ";
      maxStockroom = "ZZZZZZZZZZZZ";
    }

    // SUPPLIER
    int minSupplierCode;
    int maxSupplierCode;
    if (!cbAllSuppliers.isSelected()) {
      if (cmbFromSupplier.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinSupplier"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minSupplierCode = ((Supplier) cmbFromSupplier.getSelectedItem()).getSupplierNumber();
      if (cmbToSupplier.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxSupplierCode = ((Supplier) cmbToSupplier.getSelectedItem()).getSupplierNumber();
      // Supplier numbers are compared as ints, so 9 to 10 is accepted here even though the same
      // codes would fail a string comparison.
      if (minSupplierCode > maxSupplierCode) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier1"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // With all suppliers, the range 0 to 999999 is sent.
      minSupplierCode = 0;
      maxSupplierCode = 999999;
    }

    // PRODUCT
    String minProduct;
    String maxProduct;
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProduct = srfFromProduct.getSelectedProduct().getCode();
      if (srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProduct = srfToProduct.getSelectedProduct().getCode();
      // Same string ordering as the stockroom check: "P100" is lower than "P20".
      if (minProduct.compareTo(maxProduct) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // Same wide bounds as for stockrooms when all products are chosen.
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }

    // CUSTOMER OWNED
    long customerOwnedNumber = -1;
    boolean customerOwned = cbCustomerOwned.isSelected();
    if (customerOwned) {
      if (srfCustomerOwned.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      customerOwnedNumber = srfCustomerOwned.getSelectedCustomer().getNumber();
    }

    // CUSTOMER WORK
    long customerWorkNumber = -1;
    boolean customerWork = cbCustomerWork.isSelected();
    if (customerWork) {
      if (srfCustomerWork.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      customerWorkNumber = srfCustomerWork.getSelectedCustomer().getNumber();
    }

    // FROM DATE
    Date minDate = null;
    Date maxDate = null;
    boolean onlyOrderDate = cbFromDate.isSelected();
    if (onlyOrderDate) {
      if (dfFromDate.getDate() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDate = dfFromDate.getSQLDate();
      if (dfToDate.getDate() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDate = dfToDate.getSQLDate();
      // Equal dates pass, so a one-day range such as 2 to 2 is allowed.
      if (minDate.compareTo(maxDate) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    // PERIOD
    int duePeriodNumber = -1;
    boolean duePeriod = cbDuePeriod.isSelected();
    if (duePeriod) {
      duePeriodNumber = dfDuePeriod.getIntValue();
      if (duePeriodNumber < 0 || duePeriodNumber > 999) {
        JOptionPane.showMessageDialog(this, res.getString("msgPeriod"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    // MISCELLANEOUS
    boolean newPagePerSupplier = cbNewPagePerSupplier.isSelected();
    boolean showRelatedWorkOrder = cbShowRelatedWorkOrder.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();

    // LANGUAGE : IF THE CURRENT LANGUAGE TRANSLATES DESCRIPTIONS IT IS USED,
    // OTHERWISE THE LANGUAGE OF THE PLANT IS USED
    Language language = null;
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
      language = ABSSettings.getCurrentLanguage();
    } else {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }

    // THE REPORT ONLY NEEDS THE LANGUAGE CODE, SO THE LANGUAGE IS RELOADED FROM THE SERVER
    try {
      // Reloads the language by its ID through the customer manager. If the load throws, the error
      // is shown and the language picked above stays in use for its code.
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    String languageCode = language.getCode();

    try {
      // All values are copied into the thread here, so the thread never reads the Swing
      // components.
      MyThread mt = new MyThread(minStockroom, maxStockroom, minSupplierCode, maxSupplierCode, minProduct, maxProduct,
        customerOwned, customerOwnedNumber, customerWork, customerWorkNumber, onlyOrderDate, minDate, maxDate,
        duePeriod, duePeriodNumber, newPagePerSupplier, showRelatedWorkOrder, selections, preview, languageCode);
      mt.start();
      // Returns true as soon as the thread starts, not when printing finishes; report errors
      // surface later through ExceptionHandler.
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
  }

  /**
   * Holds a snapshot of the validated filter values and builds and outputs the report off the
   * calling thread.
   */
  private class MyThread extends Thread {

    String minStockroom;

    String maxStockroom;

    int minSupplierCode;

    int maxSupplierCode;

    String minProduct;

    String maxProduct;

    long customerOwnedNumber;

    long customerWorkNumber;

    Date minDate;

    Date maxDate;

    int duePeriodNumber;

    boolean newPagePerSupplier;

    boolean showRelatedWorkOrder;

    boolean selections;

    boolean preview;

    String languageCode;

    /**
     * Only the numbers, bounds, dates and option flags are stored; the report works out each
     * inactive filter from -1 or null.
     */
    MyThread(String minStockroom, String maxStockroom, int minSupplierCode, int maxSupplierCode, String minProduct,
      String maxProduct, boolean customerOwned, long customerOwnedNumber, boolean customerWork, long customerWorkNumber,
      boolean onlyOrderDate, Date minDate, Date maxDate, boolean duePeriod, int duePeriodNumber,
      boolean newPagePerSupplier, boolean showRelatedWorkOrder, boolean selections, boolean preview, String languageCode)
      throws RemoteException {

      // Marked as daemon before start, so a report still running does not keep the JVM alive on
      // exit.
      setDaemon(true);
      this.minStockroom = minStockroom;
      this.maxStockroom = maxStockroom;
      this.minSupplierCode = minSupplierCode;
      this.maxSupplierCode = maxSupplierCode;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.customerOwnedNumber = customerOwnedNumber;
      this.customerWorkNumber = customerWorkNumber;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.duePeriodNumber = duePeriodNumber;
      this.newPagePerSupplier = newPagePerSupplier;
      this.showRelatedWorkOrder = showRelatedWorkOrder;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }

    @Override
    public void run() {

      try {

        // Every parameter is sent as a string, so numbers and flags go through String.valueOf,
        // e.g. true becomes "true" and -1 becomes "-1".
        ReportEngineNew ren = new ReportEngineNew(reportName);

        ren.setParameter("{?PARAM_MIN_STOCKROOM}", String.valueOf(minStockroom));
        ren.setParameter("{?PARAM_MAX_STOCKROOM}", String.valueOf(maxStockroom));
        ren.setParameter("{?PARAM_MIN_SUPPLIER}", String.valueOf(minSupplierCode));
        ren.setParameter("{?PARAM_MAX_SUPPLIER}", String.valueOf(maxSupplierCode));
        ren.setParameter("{?PARAM_MIN_PRODUCTCODE}", String.valueOf(minProduct));
        ren.setParameter("{?PARAM_MAX_PRODUCTCODE}", String.valueOf(maxProduct));
        ren.setParameter("{?PARAM_CUSTOMER_OWNED}", String.valueOf(customerOwnedNumber));
        ren.setParameter("{?PARAM_CUSTOMER_WORKORDER}", String.valueOf(customerWorkNumber));
        // A java.sql.Date becomes yyyy-mm-dd text, such as 2020-01-31; a null date becomes the
        // four letters "null".
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_DAYS_DUE}", String.valueOf(duePeriodNumber));
        ren.setParameter("{?PARAM_NEW_PAGE_SUPPLIER}", String.valueOf(newPagePerSupplier));
        ren.setParameter("{?PARAM_SHOW_WORKORDERS}", String.valueOf(showRelatedWorkOrder));
        ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        // Plant and business unit are read from the settings at run time, not copied when the
        // thread was created.
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

        // The preview flag from the dialog picks direct printing or on-screen preview.
        if (!preview) {
          PrintingEngineManager.getInstance().print(ren);
        } else {
          PrintingEngineManager.getInstance().printPreview(ren);
        }

      } catch (Exception e) {
        // Any failure while building or outputting the report is passed to ExceptionHandler on
        // this background thread; the dialog has already returned true by then.
        ExceptionHandler.handle(e);
      }
    }

  }

}
