/*
 * Builds a selection dialog for the delivery variations report and then runs that report.
 * initializeMainPanel creates range fields for delivery date, timestamp, customer, department,
 * distribution point, product, delivery note and reason code, plus status, quantity, type and
 * origin checkboxes, lays them out on a grid and calls fillDefaults. Each range has an All
 * checkbox whose listener calls a set...SelectionEnabled helper. Customer, department and
 * distribution point form a cascade: a narrower range can only be opened once the wider one names
 * a single entry, and changing a wider level resets the narrower ones to All. actionOk validates
 * the choices, turns them into bounds and numeric codes, and starts a daemon MyThread that fills
 * the report parameters, registers a report run with the server and sends the job to the printing
 * engine.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.JABSProductSearchField;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * mainPanel and linkFromToField are not declared here and come from the superclass chain. Every
 * widget field stays null until initializeMainPanel builds it, so no helper below may run before
 * then.
 */
public class ReprintDeliveryVariationsForm extends ABSReportFormSelectionDialog {

  // Resource Bundle
  ABSResourceBundle res;

  /**
   * Section headers; each one is added across columns 1 to 7 of its row in initializeMainPanel.
   */
  JABSFaddingLabel lblDateSelection;
  JABSFaddingLabel lblCustomerSelection;
  JABSFaddingLabel lblMiscellaneousSelection;
  JABSFaddingLabel lblActionSelection;

  /**
   * Each JABSRedisplayDate is bound to its date field through setRedisplayFor, and each is cleared
   * whenever its range is switched to All.
   */
  private JLabel lblFromDeliveryDate;
  private JABSDateField dfFromDeliveryDate;
  private JABSRedisplayDate txtRedisplayFromDeliveryDate;
  private JLabel lblToDeliveryDate;
  private JABSDateField dfToDeliveryDate;
  private JABSRedisplayDate txtRedisplayToDeliveryDate;
  private JABSCheckBox cbAllDeliveryDates;

  private JLabel lblFromTimeStamp;
  private JABSDateField dfFromTimeStamp;
  private JABSRedisplayDate txtRedisplayFromTimeStamp;
  private JLabel lblToTimeStamp;
  private JABSDateField dfToTimeStamp;
  private JABSRedisplayDate txtRedisplayToTimeStamp;
  private JABSCheckBox cbAllTimeStamp;

  private JLabel lblFromCustomer;
  private JLabel lblToCustomer;
  /**
   * Both customer search fields start filtered to active customers and to the processed-or-default
   * business unit; MyRBChangeListener toggles the business unit filter.
   */
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  /**
   * Holds the value 1 or 2 from CustomerBuRBBtnGroup; actionOk turns value 1 into customerBuFilter
   * true.
   */
  private ABSRBBtnGroup btnCustomerBu;
  private JLabel lblFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;
  private JLabel lblFromDistributionPoint;
  private JLabel lblToDistributionPoint;
  private DistributionPointComboBox cmbFromDistributionPoint;
  private DistributionPointComboBox cmbToDistributionPoint;
  private JABSCheckBox cbAllDistributionPoints;
  private JLabel lblProductBu;
  private ABSRBBtnGroup btnProductBu;
  private JLabel lblStatus;
  private JABSCheckBox cbOutstanding;
  private JABSCheckBox cbProcessed;
  private JABSCheckBox cbProcessedOnNote;
  /**
   * The single note used by processed-on-note, separate from the from/to delivery note range
   * declared further down.
   */
  private JABSDeliveryNoteSearchField srfDeliveryNote;
  private JLabel lblQuantity;
  private JABSCheckBox cbPositive;
  private JABSCheckBox cbNegative;
  private JLabel lblType;
  private JABSCheckBox cbFixedQuantity;
  private JABSCheckBox cbVariation;
  private JLabel lblOrigin;
  private JABSCheckBox cbSoilCount;
  private JABSCheckBox cbInscan;
  private JABSCheckBox cbManual;
  private JABSCheckBox cbDeliveryNote;
  private JABSCheckBox cbStockCount;
  private JABSCheckBox cbPackingNote;
  private JABSCheckBox cbElectronicOrder;
  private JABSCheckBox cbReplacement;
  private JABSCheckBox cbSettlement;
  private JABSCheckBox cbRejects;
  private JABSCheckBox cbShortages;
  private JABSCheckBox cbHeavySoil;
  private JABSCheckBox cbCleanReturn;
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  private JLabel lblFromDeliveryNote;
  private JLabel lblToDeliveryNote;
  /**
   * The delivery note range; when it is narrowed, actionOk sends its note numbers as the report's
   * PACKINGNOTE bounds.
   */
  private JABSDeliveryNoteSearchField srfFromDeliveryNote;
  private JABSDeliveryNoteSearchField srfToDeliveryNote;
  private JABSCheckBox cbAllDeliveryNotes;
  private JLabel lblFromReasonCode;
  private JLabel lblToReasonCode;
  private ReasonCodeComboBox cmbFromReasonCode;
  private ReasonCodeComboBox cmbToReasonCode;
  private JABSCheckBox cbAllReasonCodes;

  /**
   * Its default comes from the stored print configuration in fillDefaults; actionOk passes its
   * state to MyThread as bPreview.
   */
  private JABSCheckBox cbPreview;

  /**
   * Used both for the print configuration lookup in fillDefaults and for the ReportEngineNew in
   * MyThread, so a rename affects both.
   */
  private static final String reportName = "DeliveryVariations.rpt";

  /**
   * Bounding customers last loaded by fillDefaults or by MyRBChangeListener.
   * setCustomerSelectionEnabled declares locals with the same names, so it never updates these
   * fields.
   */
  Customer minCustomer;
  Customer maxCustomer;

  /**
   * Read once from the server in initializeMainPanel and false when the lookup fails. They decide
   * which origin checkboxes are placed on the grid, and the two record flags also decide whether
   * rejects and shortages start selected.
   */
  boolean recCustShortages;
  boolean recCustRejects;
  boolean hasBagTags;

  /**
   * setTitle runs right after super(f) and reads res, so res must already be set at that point;
   * within this class it is only assigned inside initializeMainPanel.
   */
  public ReprintDeliveryVariationsForm(Frame f) throws Exception {
    super(f);
    setTitle(res.getString("titleReportDeliveryVariations"));
  }

  // radio button group models (1 = current business unit, 2 = all business units)
  private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {
    /**
     * optionValues and optionText are parallel arrays indexed alike. The values are what
     * getSelectedValue returns, and actionOk, fillDefaults, the cbProcessed listener and
     * MyRBChangeListener all compare against 1 and 2, so a change here needs matching changes
     * there.
     */
    CustomerBuRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  };

  private class ProductBuRBBtnGroup extends ABSRBBtnGroupModel {
    /**
     * Uses the same values and resource keys as the customer group. Only actionOk reads it,
     * mapping value 1 to productBuFilter true.
     */
    ProductBuRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  };

  /**
   * Puts every widget into its starting state. It reads fields that initializeMainPanel creates,
   * which is why that method calls it last. Delivery dates default to today and the timestamp
   * range to All. Rejects and shortages start selected only when the matching server setting is
   * on.
   */
  private void fillDefaults() {
    // dates
    dfFromDeliveryDate.setDate(new Date(System.currentTimeMillis()));
    dfToDeliveryDate.setDate(new Date(System.currentTimeMillis()));
    // Timestamp fields are emptied and disabled to match cbAllTimeStamp, which is checked a few
    // lines down. With both fields empty and All checked, actionOk substitutes the ABS minimum and
    // maximum dates.
    dfFromTimeStamp.setDate(null);
    dfToTimeStamp.setDate(null);
    txtRedisplayFromTimeStamp.clearField();
    txtRedisplayToTimeStamp.clearField();
    dfFromTimeStamp.setEnabled(false);
    dfToTimeStamp.setEnabled(false);

    // status
    cbOutstanding.setSelected(true);
    cbProcessed.setSelected(true);
    cbAllTimeStamp.setSelected(true);
    // Processed-on-note starts unchecked with its note field disabled. The cbProcessed and
    // business unit listeners decide later whether it may be enabled.
    cbProcessedOnNote.setSelected(false);
    srfDeliveryNote.setEnabled(false);

    // quantity
    cbPositive.setSelected(true);
    cbNegative.setSelected(true);

    // type
    cbFixedQuantity.setSelected(true);
    cbVariation.setSelected(true);

    // origin
    cbSoilCount.setSelected(true);
    cbInscan.setSelected(true);
    cbManual.setSelected(true);
    cbDeliveryNote.setSelected(true);
    cbStockCount.setSelected(true);
    cbPackingNote.setSelected(true);
    cbElectronicOrder.setSelected(true);
    cbReplacement.setSelected(true);
    cbSettlement.setSelected(true);
    // With the setting off, these origins start unchecked. When the setting is off the checkbox is
    // also never placed on the grid, so it stays unchecked.
    cbRejects.setSelected(recCustRejects);
    cbShortages.setSelected(recCustShortages);
    cbHeavySoil.setSelected(true);
    cbCleanReturn.setSelected(true);

    // customer
    btnCustomerBu.setSelectedValue(1);
    cbAllCustomers.setSelected(false);
    // Disables and empties both customer fields and resets department and distribution point to
    // All. The try block then refills the disabled fields with the lowest and highest customer, so
    // the default range spans every customer without being editable.
    setCustomerSelectionEnabled(false);
    try {
      // Always true at this point because cbAllCustomers was just unchecked; the else branch
      // matters only if that order changes.
      if (!cbAllCustomers.isSelected()) {
        minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
            ABSSettings.getCurrentBusinessUnit().getID(), true, null);
        maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
            ABSSettings.getCurrentBusinessUnit().getID(), true, null);
        srfFromCustomer.setPersistentObject(minCustomer);
        srfToCustomer.setPersistentObject(maxCustomer);
        // The customer numbers are compared with ==. When both bounds are the same customer, for
        // example both number 1001, the All departments box is enabled so departments may be
        // narrowed; otherwise it stays locked.
        if (minCustomer.getNumber() == maxCustomer.getNumber()) {
          cbAllDepartments.setEnabled(true);
        } else {
          cbAllDepartments.setEnabled(false);
        }
      } else {
        cbAllDepartments.setEnabled(true);
      }
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    // Department
    cbAllDepartments.setSelected(true);
    setDepartmentSelectionEnabled(false);
    // Distributionpoint
    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);

    // product
    btnProductBu.setSelectedValue(1);
    cbAllProducts.setSelected(true);
    cbAllProducts.setEnabled(true);
    setProductSelectionEnabled(false);

    // delivery note
    cbAllDeliveryNotes.setSelected(true);
    cbAllDeliveryNotes.setEnabled(true);
    setDeliveryNoteSelectionEnabled(false);

    // preview
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReprintDeliveryVariations", reportName,
        ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

    // reason code
    cbAllReasonCodes.setSelected(true);
    cbAllReasonCodes.setEnabled(true);
    setReasonCodeSelectionEnabled(false);
  }

  /**
   * Enables or disables the department pair. In both cases distribution points are first reset to
   * All and locked. Enabling reloads both combos with the departments of the from-customer and
   * selects the first and last entries; for example, with four departments the from box shows
   * index 0 and the to box index 3. The from-customer must be set when enabled is true. The All
   * departments box is only enabled when both customers are the same non-null customer, which
   * keeps this true.
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    // Runs for both branches, so any change of department state sends the narrower distribution
    // point range back to All.
    cbAllDistributionPoints.setSelected(true);
    setDistributionPointSelectionEnabled(false);
    if (!enabled) {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
      cbAllDistributionPoints.setEnabled(false);
    }
    if (enabled) {
      // Both combos are loaded from the from-customer's ID, which works because a single customer
      // is required before departments can be narrowed.
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
      if ((cmbFromDepartment.getSelectedItem() == null) || (cmbToDepartment.getSelectedItem() == null))
        return;
      // Distribution points may be narrowed only when both department boxes hold equal
      // departments.
      cbAllDistributionPoints.setEnabled(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()));
    }
  }

  /**
   * Disabling clears both distribution point combos. Enabling needs both department boxes to have
   * a selection; it loads the points of the from-department into both combos and selects the first
   * for from and the last for to. When a department box is empty, the method returns after
   * enabling the combos and leaves their content unchanged.
   */
  private void setDistributionPointSelectionEnabled(boolean enabled) {
    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    if (!enabled) {
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbFromDistributionPoint.clearField();
      cmbToDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.clearField();
    }
    if (enabled) {
      if ((cmbFromDepartment.getSelectedItem() == null) || (cmbToDepartment.getSelectedItem() == null))
        return;
      cmbFromDistributionPoint.refresh((((Department)cmbFromDepartment.getSelectedItem()).getID()));
      cmbFromDistributionPoint.setSelectedIndex(0);
      cmbToDistributionPoint.refresh((((Department)cmbFromDepartment.getSelectedItem()).getID()));
      cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
    }
  }

  /**
   * Resets department and distribution point to All and locks their All boxes. Then it either
   * empties the customer fields or reloads them with the lowest and highest customer of the
   * current business unit. The locals minCustomer and maxCustomer shadow the fields of the same
   * names, so the form-level bounds keep their earlier values. Departments unlock only when the
   * loaded bounds are equal.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    cbAllDepartments.setSelected(true);
    setDepartmentSelectionEnabled(false);
    cbAllDistributionPoints.setSelected(true);
    setDistributionPointSelectionEnabled(false);
    cbAllDistributionPoints.setEnabled(false);
    if (!enabled) {
      // Emptied fields make checkCustomerSelection return early; actionOk ignores these fields
      // while All customers is checked.
      srfFromCustomer.setPersistentObject(null);
      srfToCustomer.setPersistentObject(null);
      cbAllDepartments.setEnabled(false);
    } else {
      Customer minCustomer = null;
      Customer maxCustomer = null;
      try {
        minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
            ABSSettings.getCurrentBusinessUnit().getID(), false, null);
        maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
            ABSSettings.getCurrentBusinessUnit().getID(), false, null);
        srfFromCustomer.setPersistentObject(minCustomer);
        srfToCustomer.setPersistentObject(maxCustomer);
      }catch(Exception e) {
        ExceptionHandler.handle(e);
      }
      if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null))
        return;
      cbAllDepartments.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
    }
  }

  /**
   * Enabling puts the current date into both fields; disabling clears both fields and their
   * redisplay text. When both dates are present, the All box is enabled only if they are equal.
   * After disabling, both dates are null, so the method returns first and leaves the All box's
   * enabled state as it was.
   */
  private void setDeliveryDateSelectionEnabled(boolean enabled) {
    dfFromDeliveryDate.setEnabled(enabled);
    dfToDeliveryDate.setEnabled(enabled);
    if (!enabled) {
      dfFromDeliveryDate.setDate(null);
      dfToDeliveryDate.setDate(null);
      txtRedisplayFromDeliveryDate.clearField();
      txtRedisplayToDeliveryDate.clearField();
    } else {
      dfFromDeliveryDate.setDate(new Date(System.currentTimeMillis()));
      dfToDeliveryDate.setDate(new Date(System.currentTimeMillis()));
    }
    // Also guards the disabled case, where both fields were just set to null.
    if ((dfFromDeliveryDate.getDate() == null) || (dfToDeliveryDate.getDate() == null))
      return;
    cbAllDeliveryDates.setEnabled(dfFromDeliveryDate.getDate().equals(dfToDeliveryDate.getDate()));
  }

  /**
   * Works like setDeliveryDateSelectionEnabled but for the timestamp pair. actionOk sends this
   * pair to the report as MIN_TIMESTAMP and MAX_TIMESTAMP.
   */
  private void setTimeStampSelectionEnabled(boolean enabled) {
    dfFromTimeStamp.setEnabled(enabled);
    dfToTimeStamp.setEnabled(enabled);
    if (!enabled) {
      dfFromTimeStamp.setDate(null);
      dfToTimeStamp.setDate(null);
      txtRedisplayFromTimeStamp.clearField();
      txtRedisplayToTimeStamp.clearField();
    } else {
      dfFromTimeStamp.setDate(new Date(System.currentTimeMillis()));
      dfToTimeStamp.setDate(new Date(System.currentTimeMillis()));
    }
    if ((dfFromTimeStamp.getDate() == null) || (dfToTimeStamp.getDate() == null))
      return;
    cbAllTimeStamp.setEnabled(dfFromTimeStamp.getDate().equals(dfToTimeStamp.getDate()));
  }

  /**
   * Empties both product fields when disabling, so re-enabling starts blank. actionOk ignores the
   * fields while All products is checked.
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
   * Same pattern as the product range. A delivery note range left empty after re-enabling is
   * refused by actionOk with the minimum-note message.
   */
  private void setDeliveryNoteSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromDeliveryNote.clearField();
      srfToDeliveryNote.clearField();
    }
    srfFromDeliveryNote.setEnabled(enabled);
    srfToDeliveryNote.setEnabled(enabled);
  }

  /**
   * Enabling selects the first and last entries, so a freshly narrowed range still spans the whole
   * list. The list comes from createComboBoxForLinenOrGarment and is not reloaded here.
   */
  private void setReasonCodeSelectionEnabled(boolean enabled) {
    cmbFromReasonCode.setEnabled(enabled);
    cmbToReasonCode.setEnabled(enabled);
    if (!enabled) {
      cmbFromReasonCode.setSelectedItem(null);
      cmbFromReasonCode.clearField();
      cmbToReasonCode.setSelectedItem(null);
      cmbToReasonCode.clearField();
    }
    if (enabled) {
      cmbFromReasonCode.setSelectedIndex(0);
      cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize() - 1);
    }
  }

  /**
   * Reacts only to property changes whose source is btnCustomerBu. Value 1 turns on the
   * processed-or-default business unit filter for both customer fields and allows
   * processed-on-note only while processed is checked. Value 2 turns that filter off and blocks
   * processed-on-note. Both cases uncheck processed-on-note and disable its note field, so no note
   * chosen under the old filter survives.
   */
  private class MyRBChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() == btnCustomerBu) {
        switch (btnCustomerBu.getSelectedValue()) {
          case 1:
            srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
            srfToCustomer.setFilterForProcessedOrDefaultBU(true);
            cbProcessedOnNote.setSelected(false);
            cbProcessedOnNote.setEnabled(cbProcessed.isSelected());
            srfDeliveryNote.setEnabled(false);
            break;
          case 2:
            srfFromCustomer.setFilterForProcessedOrDefaultBU(false);
            srfToCustomer.setFilterForProcessedOrDefaultBU(false);
            cbProcessedOnNote.setSelected(false);
            cbProcessedOnNote.setEnabled(false);
            srfDeliveryNote.setEnabled(false);
            break;
        }

        // When a customer range is in use, both bounds are refetched through the search fields so
        // they fit the new filter. getMinMaxValue(true) feeds minCustomer and
        // getMinMaxValue(false) feeds maxCustomer. checkCustomerSelection then re-evaluates
        // whether departments may be narrowed.
        if (!cbAllCustomers.isSelected()) {
          minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
          maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);
          srfFromCustomer.setPersistentObject(minCustomer);
          srfToCustomer.setPersistentObject(maxCustomer);
          checkCustomerSelection();
        }
        repaint();
      }
    }
  }

  /**
   * Loads the resource bundle and three server flags, builds every widget with its listener,
   * places the widgets on the grid row by row and finally calls fillDefaults. The bundle must load
   * first because every label and both radio group models read from it.
   */
  public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("ReprintDeliveryVariationsForm_Res");
    // With a single business unit, the customer radio row is never placed. btnCustomerBu then
    // keeps the value 1 that fillDefaults selects.
    boolean onlyOneBU = (ABSSettings.getAllBusinessUnits().size() == 1);
    recCustRejects = false;
    // Each server lookup has its own try block, so one failure only turns that feature off. The
    // two settings failures are only logged, while the module check is reported through
    // ExceptionHandler.handle.
    try {
      recCustRejects = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDCUSTOMERREJECTS");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Error getting system setting RECORDCUSTOMERREJECTS");
    }
    recCustShortages = false;
    try {
      recCustShortages = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDCUSTOMERSHORTAGES");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Error getting system setting RECORDCUSTOMERSHORTAGES");
    }
    hasBagTags = false;
    try {
      // The module check uses the code of the current business unit's plant; true adds the heavy
      // soil and clean return origins to the grid.
      hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    lblDateSelection = new JABSFaddingLabel();
    lblDateSelection.setText(res.getString("lblDateSelection_Text"));
    lblFromDeliveryDate = new JLabel();
    lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
    dfFromDeliveryDate = new JABSDateField();
    txtRedisplayFromDeliveryDate = new JABSRedisplayDate();
    txtRedisplayFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);
    lblToDeliveryDate = new JLabel();
    lblToDeliveryDate.setText(res.getString("lblToDeliveryDate_Text"));
    dfToDeliveryDate = new JABSDateField();
    txtRedisplayToDeliveryDate = new JABSRedisplayDate();
    txtRedisplayToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
    // Called once for each from/to pair: delivery date, timestamp, customer, department,
    // distribution point, product, delivery note and reason code.
    linkFromToField(dfFromDeliveryDate, dfToDeliveryDate);
    cbAllDeliveryDates = new JABSCheckBox();
    cbAllDeliveryDates.setText(res.getString("All"));
    // Each All box passes the negation of its state. Checking All disables and clears the pair,
    // and unchecking it re-enables the pair with default bounds.
    cbAllDeliveryDates.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDeliveryDateSelectionEnabled(!cbAllDeliveryDates.isSelected());
      }
    });
    lblFromTimeStamp = new JLabel();
    lblFromTimeStamp.setText(res.getString("lblFromTimeStamp_Text"));
    dfFromTimeStamp = new JABSDateField();
    txtRedisplayFromTimeStamp = new JABSRedisplayDate();
    txtRedisplayFromTimeStamp.setRedisplayFor(dfFromTimeStamp);
    lblToTimeStamp = new JLabel();
    lblToTimeStamp.setText(res.getString("lblToDeliveryDate_Text"));
    dfToTimeStamp = new JABSDateField();
    txtRedisplayToTimeStamp = new JABSRedisplayDate();
    txtRedisplayToTimeStamp.setRedisplayFor(dfToTimeStamp);
    linkFromToField(dfFromTimeStamp, dfToTimeStamp);
    cbAllTimeStamp = new JABSCheckBox();
    cbAllTimeStamp.setText(res.getString("All"));
    cbAllTimeStamp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setTimeStampSelectionEnabled(!cbAllTimeStamp.isSelected());
      }
    });
    btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();
    // MyRBChangeListener reads srfFromCustomer, srfToCustomer, cbAllCustomers, cbProcessed,
    // cbProcessedOnNote and srfDeliveryNote, all created further down, so no change may reach it
    // before they exist.
    btnCustomerBu.addPropertyChangeListener(new MyRBChangeListener());
    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setFilterForActive(true);
    srfFromCustomer.setNotNull(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // A change of either customer bound re-runs checkCustomerSelection. That call resets
    // departments to All and unlocks them only for a single customer.
    srfFromCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblToDeliveryDate_Text"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setFilterForActive(true);
    srfToCustomer.setNotNull(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("All"));
    // Unchecking All customers reloads the lowest and highest customer, and checking it empties
    // both fields; either way, department and distribution point go back to All.
    cbAllCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setNotNull(true);
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // A change of either department bound re-runs checkDepartmentSelection, which does for
    // distribution points what checkCustomerSelection does for departments.
    cmbFromDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();
      }
    });
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblToDeliveryDate_Text"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.setNotNull(true);
    cmbToDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();
      }
    });
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("All"));
    cbAllDepartments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
      }
    });
    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
    // The distribution point combos have no action listener. Their content changes only through
    // setDistributionPointSelectionEnabled.
    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDistributionPoint.setNotNull(true);
    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("lblToDeliveryDate_Text"));
    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDistributionPoint.setNotNull(true);
    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
    cbAllDistributionPoints = new JABSCheckBox();
    cbAllDistributionPoints.setText(res.getString("All"));
    cbAllDistributionPoints.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
      }
    });
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    lblProductBu = new JLabel();
    lblProductBu.setText(res.getString("lblProductBu"));
    btnProductBu = new ProductBuRBBtnGroup().createABSRBBtnGroup();
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromProduct.setNotNull(true);
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblToDeliveryDate_Text"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToProduct.setNotNull(true);
    linkFromToField(srfFromProduct, srfToProduct);
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("All"));
    cbAllProducts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });
    lblFromDeliveryNote = new JLabel();
    lblFromDeliveryNote.setText(res.getString("lblFromDeliveryNote_Text"));
    srfFromDeliveryNote = new JABSDeliveryNoteSearchField();
    srfFromDeliveryNote.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromDeliveryNote.setNotNull(true);
    lblToDeliveryNote = new JLabel();
    lblToDeliveryNote.setText(res.getString("lblToDeliveryDate_Text"));
    srfToDeliveryNote = new JABSDeliveryNoteSearchField();
    srfToDeliveryNote.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToDeliveryNote.setNotNull(true);
    linkFromToField(srfFromDeliveryNote, srfToDeliveryNote);
    cbAllDeliveryNotes = new JABSCheckBox();
    cbAllDeliveryNotes.setText(res.getString("All"));
    cbAllDeliveryNotes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDeliveryNoteSelectionEnabled(!cbAllDeliveryNotes.isSelected());
      }
    });
    lblFromReasonCode = new JLabel();
    lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));
    // Both reason code combos are built by the same factory, so their lists match and
    // first-to-last selection covers every code.
    cmbFromReasonCode = ReasonCodeComboBox.createComboBoxForLinenOrGarment();
    cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromReasonCode.setNotNull(true);
    lblToReasonCode = new JLabel();
    lblToReasonCode.setText(res.getString("lblToDeliveryDate_Text"));
    cmbToReasonCode = ReasonCodeComboBox.createComboBoxForLinenOrGarment();
    cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToReasonCode.setNotNull(true);
    linkFromToField(cmbFromReasonCode, cmbToReasonCode);
    cbAllReasonCodes = new JABSCheckBox();
    cbAllReasonCodes.setText(res.getString("All"));
    cbAllReasonCodes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
      }
    });
    lblStatus = new JLabel();
    lblStatus.setText(res.getString("lblStatus_Text"));
    cbOutstanding = new JABSCheckBox();
    cbOutstanding.setText(res.getString("cbOutstanding_Text"));
    cbProcessed = new JABSCheckBox();
    cbProcessed.setText(res.getString("cbProcessed_Text"));
    // Processed-on-note is usable only when processed is checked and radio value 1 is selected.
    // For example, with processed checked and all business units selected, it stays disabled.
    // Whenever it ends up disabled, it is also unchecked and its note field disabled, so actionOk
    // sends -1 for the note.
    cbProcessed.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbProcessedOnNote.setEnabled(cbProcessed.isSelected() && (btnCustomerBu.getSelectedValue() == 1));
        if (!cbProcessedOnNote.isEnabled()) {
          cbProcessedOnNote.setSelected(false);
          srfDeliveryNote.setEnabled(false);
        }
      }
    });
    cbProcessedOnNote = new JABSCheckBox();
    cbProcessedOnNote.setText(res.getString("cbProcessedOnNote_Text"));
    srfDeliveryNote = new JABSDeliveryNoteSearchField();
    srfDeliveryNote.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // The setters turn on the business unit, generated-order origin and printed-note filters and
    // turn off the packing-note and outstanding-note filters for this single-note field.
    srfDeliveryNote.setFilterForBusinessUnit(true);
    srfDeliveryNote.setFilterForOriginGeneratedOrder(true);
    srfDeliveryNote.setFilterForPrintedNotes(true);
    srfDeliveryNote.setFilterForPackingNotes(false);
    srfDeliveryNote.setFilterForOutStandingNotes(false);
    // The note field follows the checkbox. actionOk refuses a checked box that has no selected
    // note.
    cbProcessedOnNote.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        srfDeliveryNote.setEnabled(cbProcessedOnNote.isSelected());
      }
    });
    lblQuantity = new JLabel();
    lblQuantity.setText(res.getString("lblQuantity_Text"));
    cbPositive = new JABSCheckBox();
    cbPositive.setText(res.getString("cbPositive_Text"));
    cbNegative = new JABSCheckBox();
    cbNegative.setText(res.getString("cbNegative_Text"));
    lblType = new JLabel();
    lblType.setText(res.getString("lblType_Text"));
    cbFixedQuantity = new JABSCheckBox();
    cbFixedQuantity.setText(res.getString("cbFixedQuantity_Text"));
    cbVariation = new JABSCheckBox();
    cbVariation.setText(res.getString("cbVariation_Text"));
    lblOrigin = new JLabel();
    lblOrigin.setText(res.getString("lblOrigin_Text"));
    cbSoilCount = new JABSCheckBox();
    cbSoilCount.setText(res.getString("cbSoilCount_Text"));
    cbInscan = new JABSCheckBox();
    cbInscan.setText(res.getString("cbInscan_Text"));
    cbManual = new JABSCheckBox();
    cbManual.setText(res.getString("cbManual_Text"));
    cbDeliveryNote = new JABSCheckBox();
    cbDeliveryNote.setText(res.getString("cbDeliveryNote_Text"));
    cbStockCount = new JABSCheckBox();
    cbStockCount.setText(res.getString("cbStockCount_Text"));
    cbPackingNote = new JABSCheckBox();
    cbPackingNote.setText(res.getString("cbPackingNote_Text"));
    cbElectronicOrder = new JABSCheckBox();
    cbElectronicOrder.setText(res.getString("cbElectronicOrder_Text"));
    cbReplacement = new JABSCheckBox();
    cbReplacement.setText(res.getString("cbReplacement_Text"));
    cbSettlement = new JABSCheckBox();
    cbSettlement.setText(res.getString("cbSettlement_Text"));
    cbRejects = new JABSCheckBox();
    cbRejects.setText(res.getString("cbRejects_Text"));
    cbShortages = new JABSCheckBox();
    cbShortages.setText(res.getString("cbShortages_Text"));
    cbHeavySoil = new JABSCheckBox();
    cbHeavySoil.setText(res.getString("cbHeavySoil_Text"));
    cbCleanReturn = new JABSCheckBox();
    cbCleanReturn.setText(res.getString("cbCleanReturn_Text"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    // i counts grid rows and is passed as the second argument of every call. It is incremented
    // before each new row, so adding a row only needs another i++ and its components.
    mainPanel = new ABSGridBagPanel();
    int i = 1;
    mainPanel.addFilledComponent(lblDateSelection, i, 1, 7, 1, 2);
    i++;
    mainPanel.addComponent(lblFromDeliveryDate, i, 1);
    mainPanel.addComponent(dfFromDeliveryDate, i, 2, 1, 1);
    mainPanel.addFilledComponent(txtRedisplayFromDeliveryDate, i, 3, 1, 1, 2);
    mainPanel.addComponent(lblToDeliveryDate, i, 4);
    mainPanel.addComponent(dfToDeliveryDate, i, 5, 1, 1);
    mainPanel.addFilledComponent(txtRedisplayToDeliveryDate, i, 6, 1, 1, 2);
    mainPanel.addComponent(cbAllDeliveryDates, i, 7, 1, 1);
    i++;
    mainPanel.addComponent(lblFromTimeStamp, i, 1);
    mainPanel.addComponent(dfFromTimeStamp, i, 2);
    mainPanel.addFilledComponent(txtRedisplayFromTimeStamp, i, 3, 1, 1, 2);
    mainPanel.addComponent(lblToTimeStamp, i, 4);
    mainPanel.addComponent(dfToTimeStamp, i, 5);
    mainPanel.addFilledComponent(txtRedisplayToTimeStamp, i, 6, 1, 1, 2);
    mainPanel.addComponent(cbAllTimeStamp, i, 7, 1, 1);
    i++;
    mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 7, 1, 2);
    // The radio row is added, and i advanced for it, only when more than one business unit exists.
    if (!onlyOneBU) {
      i++;
      mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
      mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 5, 3, 1);
    }
    i++;
    mainPanel.addComponent(lblFromCustomer, i, 1);
    mainPanel.addComponent(srfFromCustomer, i, 2, 2, 1);
    mainPanel.addComponent(lblToCustomer, i, 4);
    mainPanel.addComponent(srfToCustomer, i, 5, 2, 1);
    mainPanel.addComponent(cbAllCustomers, i, 7, 1, 1);
    i++;
    mainPanel.addComponent(lblFromDepartment, i, 1);
    mainPanel.addComponent(cmbFromDepartment, i, 2, 2, 1);
    mainPanel.addComponent(lblToDepartment, i, 4);
    mainPanel.addComponent(cmbToDepartment, i, 5, 2, 1);
    mainPanel.addComponent(cbAllDepartments, i, 7, 1, 1);
    i++;
    mainPanel.addComponent(lblFromDistributionPoint, i, 1);
    mainPanel.addComponent(cmbFromDistributionPoint, i, 2, 2, 1);
    mainPanel.addComponent(lblToDistributionPoint, i, 4);
    mainPanel.addComponent(cmbToDistributionPoint, i, 5, 2, 1);
    mainPanel.addComponent(cbAllDistributionPoints, i, 7, 1, 1);
    i++;
    mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 1, 7, 1, 2);
    i++;
    mainPanel.addComponent(lblFromProduct, i, 1);
    mainPanel.addComponent(srfFromProduct, i, 2, 2, 1);
    mainPanel.addComponent(lblToProduct, i, 4);
    mainPanel.addComponent(srfToProduct, i, 5, 2, 1);
    mainPanel.addComponent(cbAllProducts, i, 7, 1, 1);
    i++;
    mainPanel.addComponent(lblFromDeliveryNote, i, 1);
    mainPanel.addComponent(srfFromDeliveryNote, i, 2, 2, 1);
    mainPanel.addComponent(lblToDeliveryNote, i, 4);
    mainPanel.addComponent(srfToDeliveryNote, i, 5, 2, 1);
    mainPanel.addComponent(cbAllDeliveryNotes, i, 7, 1, 1);
    i++;
    mainPanel.addComponent(lblFromReasonCode, i, 1);
    mainPanel.addComponent(cmbFromReasonCode, i, 2, 2, 1);
    mainPanel.addComponent(lblToReasonCode, i, 4);
    mainPanel.addComponent(cmbToReasonCode, i, 5, 2, 1);
    mainPanel.addComponent(cbAllReasonCodes, i, 7, 1, 1);
    i++;
    mainPanel.addComponent(lblStatus, i, 1);
    mainPanel.addComponent(cbOutstanding, i, 2, 1, 1);
    mainPanel.addComponent(cbProcessed, i, 3, 1, 1);
    mainPanel.addComponent(cbProcessedOnNote, i, 4, 2, 1);
    mainPanel.addComponent(srfDeliveryNote, i, 6, 1, 1);
    i++;
    mainPanel.addComponent(lblQuantity, i, 1);
    mainPanel.addComponent(cbPositive, i, 2, 1, 1);
    mainPanel.addComponent(cbNegative, i, 3, 1, 1);
    i++;
    mainPanel.addComponent(lblType, i, 1);
    mainPanel.addComponent(cbFixedQuantity, i, 2, 1, 1);
    mainPanel.addComponent(cbVariation, i, 3, 1, 1);
    i++;
    mainPanel.addComponent(lblOrigin, i, 1);
    mainPanel.addComponent(cbSoilCount, i, 2, 1, 1);
    mainPanel.addComponent(cbManual, i, 3, 1, 1);
    mainPanel.addComponent(cbDeliveryNote, i, 4, 2, 1);
    mainPanel.addComponent(cbReplacement, i, 6);
    i++;
    mainPanel.addComponent(cbInscan, i, 2, 1, 1);
    mainPanel.addComponent(cbPackingNote, i, 3, 1, 1);
    mainPanel.addComponent(cbElectronicOrder, i, 4, 2, 1);
    mainPanel.addComponent(cbSettlement, i, 6);
    i++;
    mainPanel.addComponent(cbStockCount, i, 2, 1, 1);
    // The third origin row depends on the flags. With shortages and bag tags, shortages, heavy
    // soil and clean return follow stock count. With bag tags only, heavy soil and clean return
    // move left into columns 3 and 4. With neither flag, stock count stands alone. Boxes that are
    // not placed are still created, so fillDefaults and actionOk can read them.
    if(recCustShortages) {
      mainPanel.addComponent(cbShortages, i, 3, 1, 1);
      if(hasBagTags) {
        mainPanel.addComponent(cbHeavySoil, i, 4, 1, 1);
        mainPanel.addComponent(cbCleanReturn, i, 6, 1, 1);
      }
    }else if(hasBagTags) {
      mainPanel.addComponent(cbHeavySoil, i, 3, 1, 1);
      mainPanel.addComponent(cbCleanReturn, i, 4, 1, 1);
    }
    i++;
    // i advances even when the rejects box is skipped, so preview always lands two rows below the
    // third origin row.
    if(recCustRejects)
      mainPanel.addComponent(cbRejects, i, 2, 1, 1);
    i++;
    mainPanel.addComponent(cbPreview, i, 2, 1, 1);
    fillDefaults();
  }

  /**
   * Validates in a fixed order and stops at the first problem with an error dialog and false, so
   * the user sees one message at a time. On success it turns each range into bounds and each
   * checkbox pair into a code, starts MyThread and returns true. It also returns false when
   * building or starting the thread throws.
   */
  public boolean actionOk() {
    // Check dates
    Date fromDeliveryDate = null;
    Date toDeliveryDate = null;
    Date fromCreationDate = null;
    Date toCreationDate = null;
    // The ABS minimum and maximum dates are used only when All is checked and both fields are
    // empty. In every other case the fields are read, and a missing bound or a from date after the
    // to date is refused by the check below.
    if ((dfFromDeliveryDate.getDate() == null) && (dfToDeliveryDate.getDate() == null) && cbAllDeliveryDates.isSelected()) {
      try {
        fromDeliveryDate = ABSUtil.getABSMinDate();
        toDeliveryDate = ABSUtil.getABSMaxDate();
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    } else {
      fromDeliveryDate = dfFromDeliveryDate.getSQLDate();
      toDeliveryDate = dfToDeliveryDate.getSQLDate();
    }
    if ((fromDeliveryDate == null) || (toDeliveryDate == null) || (fromDeliveryDate.compareTo(toDeliveryDate) > 0)) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinimum_delivery_date"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if ((dfFromTimeStamp.getDate() == null) && (dfToTimeStamp.getDate() == null) && cbAllTimeStamp.isSelected()) {
      try {
        fromCreationDate = ABSUtil.getABSMinDate();
        toCreationDate = ABSUtil.getABSMaxDate();
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    } else {
      fromCreationDate = dfFromTimeStamp.getSQLDate();
      toCreationDate = dfToTimeStamp.getSQLDate();
    }
    if ((fromCreationDate == null) || (toCreationDate == null) || (fromCreationDate.compareTo(toCreationDate) > 0)) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinimum_timestamp"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Get Customer
    long minCustomerNo;
    long maxCustomerNo;
    // Set from the radio group before the customer branch, so the report receives the business
    // unit filter even when All customers is checked.
    boolean customerBuFilter = (btnCustomerBu.getSelectedValue() == 1);
    long minDepartmentCode;
    long maxDepartmentCode;
    long minDistributionPointNo;
    long maxDistributionPointNo;
    // Narrower levels are read only when each wider level is narrowed: departments need a customer
    // range, and distribution points need a department range. Any level that is not narrowed gets
    // fixed wide bounds, with -1 for both distribution point bounds.
    if (!cbAllCustomers.isSelected()) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      customerBuFilter = (btnCustomerBu.getSelectedValue() == 1);
      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      // Customers are compared by number. For example, from 2050 and to 1200 is refused, while
      // equal numbers pass.
      if (maxCustomerNo < minCustomerNo) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (!cbAllDepartments.isSelected()) {
        if (cmbFromDepartment.getSelectedItem() == null) {
          JOptionPane.showMessageDialog(this, res.getString("msgMinimum_department"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
          return false;
        }
        // Department bounds use getNumber, while the combos were loaded by the customer's ID.
        minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
        if (cmbToDepartment.getSelectedItem() == null) {
          JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
          return false;
        }
        maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
        if (maxDepartmentCode < minDepartmentCode) {
          JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department1"), res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (!cbAllDistributionPoints.isSelected()) {
          if (cmbFromDistributionPoint.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_distributionpoint"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
          }
          minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
          if (cmbToDistributionPoint.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_distributionpoint"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
          // As with customers, equal numbers pass and only a to number below the from number is
          // refused.
          if (maxDistributionPointNo < minDistributionPointNo) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_distributionpoint1"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          // -1 for both bounds is what the report receives whenever distribution points are not
          // narrowed.
          minDistributionPointNo = -1;
          maxDistributionPointNo = -1;
        }
      } else {
        minDepartmentCode = 0;
        maxDepartmentCode = 999999L;
        minDistributionPointNo = -1;
        maxDistributionPointNo = -1;
      }
    } else {
      minCustomerNo = 0;
      // These fixed bounds are sent whenever All customers is checked, together with the
      // department bounds and -1 for distribution points.
      maxCustomerNo = 999999999999L;
      minDepartmentCode = 0;
      maxDepartmentCode = 999999L;
      minDistributionPointNo = -1;
      maxDistributionPointNo = -1;
    }

    // Get status
    if (!cbOutstanding.isSelected() && !cbProcessed.isSelected()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_choose_a"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Get quantity
    if (!cbPositive.isSelected() && !cbNegative.isSelected()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_choose_a1"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Get type
    if (!cbFixedQuantity.isSelected() && !cbVariation.isSelected()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_choose_a2"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Get status (1 = first only, 2 = second only, 3 = both)
    int status;
    // With both boxes unchecked already refused, the else branch is reached only with processed
    // checked alone.
    if (cbOutstanding.isSelected() && cbProcessed.isSelected()) {
      status = 3;
    } else if (cbOutstanding.isSelected()) {
      status = 1;
    } else {
      status = 2;
    }

    // Get quantity
    int quantity;
    if (cbPositive.isSelected() && cbNegative.isSelected()) {
      quantity = 3;
    } else if (cbPositive.isSelected()) {
      quantity = 1;
    } else {
      quantity = 2;
    }

    // Get type
    int type;
    if (cbFixedQuantity.isSelected() && cbVariation.isSelected()) {
      type = 3;
    } else if (cbFixedQuantity.isSelected()) {
      type = 1;
    } else {
      type = 2;
    }

    // Get origin
    if (!cbSoilCount.isSelected() && !cbInscan.isSelected() && !cbManual.isSelected() && !cbDeliveryNote.isSelected() && !cbStockCount.isSelected()
        && !cbPackingNote.isSelected() && !cbElectronicOrder.isSelected() && !cbShortages.isSelected() && !cbRejects.isSelected()
        && !cbReplacement.isSelected() && !cbSettlement.isSelected() && !cbHeavySoil.isSelected() && !cbCleanReturn.isSelected()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_at"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Each originN value goes to the report's ORIGINn_PARAM, and the numbers do not follow the
    // checkbox order: soil count 1, stock count 2, manual 3, packing note 4, delivery note 5,
    // electronic order 6, replacement 7, settlement 8, shortages 9, rejects 10, heavy soil 11,
    // clean return 12, inscan 13.
    boolean origin1 = cbSoilCount.isSelected();
    boolean origin3 = cbManual.isSelected();
    boolean origin5 = cbDeliveryNote.isSelected();
    boolean origin2 = cbStockCount.isSelected();
    boolean origin4 = cbPackingNote.isSelected();
    boolean origin6 = cbElectronicOrder.isSelected();
    boolean origin7 = cbReplacement.isSelected();
    boolean origin8 = cbSettlement.isSelected();
    boolean origin9 = cbShortages.isSelected();
    boolean origin10 = cbRejects.isSelected();
    boolean origin11 = cbHeavySoil.isSelected();
    boolean origin12 = cbCleanReturn.isSelected();
    boolean origin13 = cbInscan.isSelected();

    // Check delivery note
    long deliveryNote;
    // -1 means no single note. Otherwise the selected note number is sent, and a checked box
    // without a note refuses the form.
    if (cbProcessedOnNote.isSelected()) {
      if (srfDeliveryNote.getSelectedNote() == null) {
        JOptionPane.showMessageDialog(this, res.getString("DeliveryNote_must_be"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      deliveryNote = srfDeliveryNote.getSelectedNote().getNoteNumber();
    } else {
      deliveryNote = -1;
    }

    // Get Product
    String minProduct;
    String maxProduct;
    // Read from the radio group whether or not a product range is narrowed.
    boolean productBuFilter = (btnProductBu.getSelectedValue() == 1);
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProduct = srfFromProduct.getSelectedProduct().getCode();
      if (srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProduct = srfToProduct.getSelectedProduct().getCode();
      // Product codes are compared as strings. For example, from B10 to A99 is refused, and A100
      // sorts before A20 because the second characters compare as 1 against 2.
      if (minProduct.compareTo(maxProduct) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // When All products is checked, a single space and the twelve-Z string are sent as the
      // string bounds.
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }

    // Get delivery note
    long minDeliveryNote;
    long maxDeliveryNote;
    if (!cbAllDeliveryNotes.isSelected()) {
      if (srfFromDeliveryNote.getSelectedNote() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_DeliveryNote"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDeliveryNote = srfFromDeliveryNote.getSelectedNote().getNoteNumber();
      if (srfToDeliveryNote.getSelectedNote() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_DeliveryNote"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDeliveryNote = srfToDeliveryNote.getSelectedNote().getNoteNumber();
      // Compared as numbers, so equal notes pass as a one-note range.
      if (maxDeliveryNote < minDeliveryNote) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_DeliveryNote1"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // As with distribution points, -1 for both bounds is sent when All delivery notes is
      // checked.
      minDeliveryNote = -1;
      maxDeliveryNote = -1;
    }

    // Get reason code
    String minReasonCode;
    String maxReasonCode;
    if (!cbAllReasonCodes.isSelected()) {
      if (cmbFromReasonCode.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_ReasonCode"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minReasonCode = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();
      if (cmbToReasonCode.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ReasonCode"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxReasonCode = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode();
      // Reason codes are compared as strings, like product codes, so the same ordering rules
      // apply.
      if (minReasonCode.compareTo(maxReasonCode) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ReasonCode1"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // The same space and twelve-Z bounds used for products are sent when All reason codes is
      // checked.
      minReasonCode = " ";
      maxReasonCode = "ZZZZZZZZZZZZ";
    }
    // Get Preview
    boolean bPreview = cbPreview.isSelected();

    // The thread is given only values computed above, and it reads no form widgets. true is
    // returned as soon as the thread starts, before the report has run.
    try {
      (new MyThread(fromDeliveryDate, toDeliveryDate, fromCreationDate, toCreationDate, minCustomerNo, maxCustomerNo, customerBuFilter,
          minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, productBuFilter, minProduct,
          maxProduct, minDeliveryNote, maxDeliveryNote, minReasonCode, maxReasonCode, status, quantity, type, origin1, origin2,
          origin3, origin4, origin5, origin6, origin7, origin8, origin9, origin10, origin11, origin12, origin13, deliveryNote, bPreview)).start();
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    return false;
  }

  /**
   * Called by both customer fields and by MyRBChangeListener; it does nothing until both bounds
   * are set. It forces All departments back on, enables that box only when the two customers are
   * equal by equals, and then disables and clears the department and distribution point combos.
   */
  public void checkCustomerSelection(){
    if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null))
      return;
    cbAllDepartments.setSelected(true);
    if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
      cbAllDepartments.setEnabled(true);
    else
      cbAllDepartments.setEnabled(false);
    setDepartmentSelectionEnabled(false);
  }

  /**
   * Called by both department combos; it does nothing until both hold a selection. It forces All
   * distribution points back on, enables that box only for equal departments, and clears and
   * disables the distribution point combos.
   */
  public void checkDepartmentSelection(){
    if ((cmbFromDepartment.getSelectedItem() == null) || (cmbToDepartment.getSelectedItem() == null))
      return;
    cbAllDistributionPoints.setSelected(true);
    if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
      cbAllDistributionPoints.setEnabled(true);
    else
      cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);
  }

  /**
   * Carries one report request from actionOk to the printing engine. Its fields are set once in
   * the constructor, so edits made in the form after OK do not affect a run already started.
   */
  private class MyThread extends Thread {
    Date fromDeliveryDate;
    Date toDeliveryDate;
    Date fromCreationDate;
    Date toCreationDate;
    long minCustomerNo;
    long maxCustomerNo;
    boolean customerBuFilter;
    long minDepartmentCode;
    long maxDepartmentCode;
    long minDistributionPointNo;
    long maxDistributionPointNo;
    boolean productBuFilter;
    String minProduct;
    String maxProduct;
    long minDeliveryNote;
    long maxDeliveryNote;
    long deliveryNote;
    String minReasonCode;
    String maxReasonCode;
    int status;
    int quantity;
    int type;
    boolean origin1;
    boolean origin2;
    boolean origin3;
    boolean origin4;
    boolean origin5;
    boolean origin6;
    boolean origin7;
    boolean origin8;
    boolean origin9;
    boolean origin10;
    boolean origin11;
    boolean origin12;
    boolean origin13;
    boolean bPreview;

    MyThread(Date fromDeliveryDate, Date toDeliveryDate, Date fromCreationDate, Date toCreationDate, long minCustomerNo,
             long maxCustomerNo, boolean customerBuFilter, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo,
             long maxDistributionPointNo, boolean productBuFilter, String minProduct, String maxProduct, long minDeliveryNote,
             long maxDeliveryNote, String minReasonCode, String maxReasonCode, int status, int quantity, int type, boolean origin1, boolean origin2,
             boolean origin3, boolean origin4, boolean origin5, boolean origin6, boolean origin7, boolean origin8,
             boolean origin9, boolean origin10, boolean origin11, boolean origin12, boolean origin13, long deliveryNote, boolean bPreview) throws RemoteException {
      // Daemon threads do not keep the JVM alive, so a report still being prepared is abandoned if
      // the application exits.
      setDaemon(true);
      this.fromDeliveryDate = fromDeliveryDate;
      this.toDeliveryDate = toDeliveryDate;
      this.fromCreationDate = fromCreationDate;
      this.toCreationDate = toCreationDate;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.customerBuFilter = customerBuFilter;
      this.minDepartmentCode = minDepartmentCode;
      this.maxDepartmentCode = maxDepartmentCode;
      this.minDistributionPointNo = minDistributionPointNo;
      this.maxDistributionPointNo = maxDistributionPointNo;
      this.productBuFilter = productBuFilter;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.minDeliveryNote = minDeliveryNote;
      this.maxDeliveryNote = maxDeliveryNote;
      this.minReasonCode = minReasonCode;
      this.maxReasonCode = maxReasonCode;
      this.status = status;
      this.quantity = quantity;
      this.type = type;
      this.origin1 = origin1;
      this.origin2 = origin2;
      this.origin3 = origin3;
      this.origin4 = origin4;
      this.origin5 = origin5;
      this.origin6 = origin6;
      this.origin7 = origin7;
      this.origin8 = origin8;
      this.origin9 = origin9;
      this.origin10 = origin10;
      this.origin11 = origin11;
      this.origin12 = origin12;
      this.origin13 = origin13;
      this.deliveryNote = deliveryNote;
      this.bPreview = bPreview;
    }

    /**
     * Sets every report parameter as a string, registers a report run on the server, resolves the
     * language for descriptions and hands the engine to PrintingEngineManager. Any exception is
     * passed to ExceptionHandler, and nothing is printed after it.
     */
    public void run() {
      try {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        // String.valueOf turns longs into decimal text, booleans into true or false, and
        // java.sql.Date values into yyyy-mm-dd text.
        ren.setParameter("{?MIN_CUSTOMER}", String.valueOf(minCustomerNo));
        ren.setParameter("{?MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
        ren.setParameter("{?MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
        ren.setParameter("{?MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
        ren.setParameter("{?MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
        ren.setParameter("{?MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
        ren.setParameter("{?MIN_PRODUCT}", minProduct);
        ren.setParameter("{?MAX_PRODUCT}", maxProduct);
        // The delivery note range goes into the PACKINGNOTE parameters, with -1 for both when All
        // delivery notes is checked.
        ren.setParameter("{?MIN_PACKINGNOTE}", String.valueOf(minDeliveryNote));
        ren.setParameter("{?MAX_PACKINGNOTE}", String.valueOf(maxDeliveryNote));
        ren.setParameter("{?MIN_REASONCODE}", String.valueOf(minReasonCode));
        ren.setParameter("{?MAX_REASONCODE}", String.valueOf(maxReasonCode));
        ren.setParameter("{?MIN_PROCESS_DATE}", String.valueOf(fromDeliveryDate));
        ren.setParameter("{?MAX_PROCESS_DATE}", String.valueOf(toDeliveryDate));
        ren.setParameter("{?MIN_TIMESTAMP}", String.valueOf(fromCreationDate));
        ren.setParameter("{?MAX_TIMESTAMP}", String.valueOf(toCreationDate));
        ren.setParameter("{?STATUS_PARAM}", String.valueOf(status));
        ren.setParameter("{?QUANTITY_PARAM}", String.valueOf(quantity));
        ren.setParameter("{?TYPE_PARAM}", String.valueOf(type));
        ren.setParameter("{?ORIGIN1_PARAM}", String.valueOf(origin1));
        ren.setParameter("{?ORIGIN2_PARAM}", String.valueOf(origin2));
        ren.setParameter("{?ORIGIN3_PARAM}", String.valueOf(origin3));
        ren.setParameter("{?ORIGIN4_PARAM}", String.valueOf(origin4));
        ren.setParameter("{?ORIGIN5_PARAM}", String.valueOf(origin5));
        ren.setParameter("{?ORIGIN6_PARAM}", String.valueOf(origin6));
        ren.setParameter("{?ORIGIN7_PARAM}", String.valueOf(origin7));
        ren.setParameter("{?ORIGIN8_PARAM}", String.valueOf(origin8));
        ren.setParameter("{?ORIGIN9_PARAM}", String.valueOf(origin9));
        ren.setParameter("{?ORIGIN10_PARAM}", String.valueOf(origin10));
        ren.setParameter("{?ORIGIN11_PARAM}", String.valueOf(origin11));
        ren.setParameter("{?ORIGIN12_PARAM}", String.valueOf(origin12));
        ren.setParameter("{?ORIGIN13_PARAM}", String.valueOf(origin13));
        ren.setParameter("{?PARAM_PROCESSED_ON_NOTE}", String.valueOf(deliveryNote));
        // The business unit ID is read again here on the worker thread rather than taken from the
        // form.
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
        ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
        ren.setParameter("{?PARAM_PRODUCT_BU_FILTER}", String.valueOf(productBuFilter));
        // create ReportParam record
        ReportParam rp = new ReportParam(0L);
        rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        long reportRunID = -1;
        try {
          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        } catch (Exception e) {
          ExceptionHandler.handle(e);
          // If the run cannot be registered, the thread stops before printing, so no report runs
          // with the placeholder ID of -1.
          return;
        }
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        Language language = null;
        // Uses the user's language when it is marked for translated descriptions, otherwise the
        // plant's language. That language is then reloaded by ID through genericLoad before its
        // code is read.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
          language = ABSSettings.getCurrentLanguage();
        else
          language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
            Language.class);
        ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
        // Prints through the workstation's configuration for this report file and passes the
        // preview choice made on the form.
        PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, null, bPreview, 0, ABSSettings.getWorkstationSettings());
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
  }
}
