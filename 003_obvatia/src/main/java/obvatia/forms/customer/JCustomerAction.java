/*
 * Drives the customer form's behaviour: it enables, disables and fills whole groups of controls
 * when selections change, builds the residential (PWB) tab, and runs a set of checks against
 * settings and server data. Most methods read inherited settings flags and push enabled, selected,
 * not-null and default states into inherited Swing controls; server lookups go through
 * ProxyAppServer and failures are passed to ExceptionHandler. The garment and PWB tabs are
 * switched by their delivery-day selections: the two DeliveryDayInputField subclasses count the
 * ticked days, snapshot or restore remembered values (in memory and in a per-customer file in the
 * user config folder) and then call enableDisableGarmentTab or enableDisablePwbTab. Many methods
 * branch on getMode() and getAccessLevel(), and both tab-enable paths return early for access
 * level 1 or mode 3. initializeTabPWB has to run before the PWB enable and disable methods,
 * because they use the components it creates.
 */
package obvatia.forms.customer;

import obvatia.bl.plant.BusinessUnit;
import java.util.ArrayList;
import obvatia.bl.plant.FormLayout;
import obvatia.forms.garment.JABSPriceField;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.forms.plant.FormLayoutComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.pwb.LTXSortingMethodComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ExceptionHandler;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.util.ABSUtil;
import java.sql.Date;
import javax.swing.JOptionPane;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.plant.ServiceTeam;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.garment.LabelLayout;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.CountryPostalInfo;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.bl.customer.PostalCode;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.MainFrame;
import obvatia.util.ABSStyleProperties;
import java.awt.Color;
import java.util.Locale;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.delivery.DeliveryTerm;
import java.awt.Frame;
import java.util.Iterator;
import java.awt.Container;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public abstract class JCustomerAction extends JCustomerBasic {
  
  /**
   * Last transition applied to the PWB tab: 0 before any, 1 after enablePwbTab, -1 after
   * disablePwbTab. Together with modeWhenEnablePwbTab it lets enableDisablePwbTab skip a
   * transition that was already made in the current mode.
   */
  private byte alreadyEnabledPwbTab = 0;
  /**
   * getMode() value recorded at the last PWB tab enable or disable; -1 until the first one
   * happens.
   */
  private int modeWhenEnablePwbTab = -1;
  
  /**
   * Same text as the prefix that getSavedDefaultDeliveryDaysValuesFileName writes into the
   * per-customer default-values file name.
   */
  public static final String SAVED_SELECTIONS_DELIVERY_CUST = "CustomerDefaultDeliveryDaysValues";
  
  
      /**
       * Re-evaluates the garment tab from the current garment delivery days without resetting
       * values, so the fields of a tab that gets disabled keep whatever they hold.
       */
      protected void actionSelectGarmentDeliveryDays() {
        actionSelectGarmentDeliveryDays(false);
    }

    /** With reset = true a disabled garment tab is also set back to its default values. */
    protected void actionSelectGarmentDeliveryDays(boolean reset) {
        // Reads the garment delivery days fresh each time, so the result always reflects the seven
        // day fields as they are now.
        enableDisableGarmentTab(getGarmentDeliveryDays(), reset);
    }
    
    /**
     * Only the size of the list matters: null or empty disables the tab, and any non-empty list
     * enables it, whichever days it holds.
     */
    protected void enableDisableGarmentTab(ArrayList garmentDeliveryDays, boolean reset) {
        if (garmentDeliveryDays == null
                || garmentDeliveryDays.size() == 0) {
            disableGarmentTab(reset);
        } else {
            enableGarmentTab();
        }

    }

    /**
     * Disables every garment control and, unless in mode 3, cancels any open price dialog before
     * its field is disabled and cleared. Controls that can be null or belong to an optional module
     * are guarded by the same null checks and feature flags that enableGarmentTab and
     * resetToDefaultGarmentTab use.
     */
    private void disableGarmentTab(boolean reset) {
        cbLockerManagement.setEnabled(false);
        cbUseGarmentDispenser.setEnabled(false);

        cbCodeUniquely.setEnabled(false);
        // With the extended code-unique COG option the box is also preset from
        // settingCogAllowOnlyPlpcExt: any value other than 2 ticks it and 2 clears it, even though
        // the box is disabled.
        if(useExtendedCodeUniqueCog){ 
        cbCogAllowedOnlyPlpc.setEnabled(false);
        cbCogAllowedOnlyPlpc.setSelected(settingCogAllowOnlyPlpcExt != 2);}
        cbPreWashForGarments.setEnabled(false);
        cbStackCheckMixedProducts.setEnabled(false);
        cbSwingSuitDelivery.setEnabled(false);
        cmbServiceTeam.setEnabled(false);
        cmbReturnGarments.setEnabled(false);
        cmbOutScanSort.setEnabled(false);
        rbQuantitiesPer.getRBButton(0).setEnabled(false);
        rbQuantitiesPer.getRBButton(1).setEnabled(false);
        cbOutscannedItems.setEnabled(false);
        cbItemsDeliveredFromStock.setEnabled(false);
        cbItemsReturnedToStock.setEnabled(false);

        cbSuppressPrintingDelNotesBatch.setEnabled(false);
        cbAllowAutomaticSales.setEnabled(false);
        cbChargeWashFirstIssue.setEnabled(false);
        cbChargeResidualValue.setEnabled(false);
        txtCustNameOnLabel.setEnabled(false);
        // While the garment name field is being disabled, the PWB name-on-label field is enabled
        // instead if the PWB tab has a delivery day, because the two name fields take turns being
        // the editable one.
        if(mustEnableCustNameOnLabelPwb())
            txtCustomerNameOnLabelPwb.setEnabled(true);
        txtCustNameOnLabel.setText("");
        cmbCodeLabelLayout.setEnabled(false);
        cmbCodeLabelLayout.setNotNull(false);
        // An open price dialog is cancelled before its field is disabled and cleared; in mode 3
        // the dialog is left alone.
        if (txtCodeLabelLayoutPrice.dialog != null && getMode() != 3) {
          txtCodeLabelLayoutPrice.dialog.actionCancel();
        }
        txtCodeLabelLayoutPrice.setEnabled(false);
        txtCodeLabelLayoutPrice.clearField();
        cbNameTapeLayout.setEnabled(false);
        cmbNameLabelLayout.setEnabled(false);
        if (txtNameLabelLayoutPrice.dialog != null && getMode() != 3) {
          txtNameLabelLayoutPrice.dialog.actionCancel();
        }
        txtNameLabelLayoutPrice.setEnabled(false);
        txtNameLabelLayoutPrice.clearField();
        cbGeneralPrepCharge.setEnabled(false);
        cbRestockingPrice.setEnabled(false);
      // With rent on stock the stock charge checkbox is not touched here; that option is disabled
      // through customerStockChargeSettings further down instead.
      if(!useRentOnStock){ 
        cbStockChargePrice.setEnabled(false);}
        // Variable service options are cleared as well as disabled, so a disabled tab never keeps
        // them switched on.
        if(hasVariableServices) {
            cbChargeVariableServices.setEnabled(false);
            cbChargeVariableServices.setSelected(false);
            cbAllowVariable.setEnabled(false);
            cbAllowVariable.setSelected(false);
        }
        cbChargeRepairs.setEnabled(false);
        cbChargeRepairsCOG.setEnabled(false);
        cbAllow.setEnabled(false);
        cbAllowCOG.setEnabled(false);        
        cbChargeLossCharge.setEnabled(false);
        cbDepreciationLossCharge.setEnabled(false);
    
        // The return-weeks and minimum-rent controls only take part when that module is active and
        // settlement is not; the same condition guards their reset and enable code.
        if (hasRentBasedOnReturnWeeks && !settlementActive) {
            cbReturnRent.setEnabled(false);
            sfReturnRentWeeks.setEnabled(false);
            cbMinRent.setEnabled(false);
            sfMinRentWeeks.setEnabled(false);
        }

        // The insurance combo is handled here only when neither budget protection nor image care
        // is active; its value is reset only if easy care is also off.
        if (!hasBudgetProtection && !hasImageCare) {

            cmbGarmentInsurance.setEnabled(false);
            if (!hasEasyCare)
                cmbGarmentInsurance.resetValue();
        }
        cmbRentSpecification.setEnabled(false);

        if (customerBudgetProtectionField != null) {
        customerBudgetProtectionField.setEnabled(false);}
        if (customerStockChargeSettings != null) {
        customerStockChargeSettings.setEnabled(false);
    }


        cmbEmblemSpecification.setEnabled(false);
        sfNoPrepChargesFor.setEnabled(false);
        sfFirst.setEnabled(false);
        cmbFirstDayGrade.setEnabled(false);
        cmbFirstIssueGrade.setEnabled(false);
        cmbFirstIssueGrade.setNotNull(false);
        cmbQualityGrade.setEnabled(false);
        cmbQualityGrade.setNotNull(false);
        btnTemporaryRentStop.setEnabled(false);
        btnEmblemTemplates.setEnabled(false);
        // Child dialogs that edit garment data for this customer are closed, so they cannot stay
        // open on a disabled tab.
        if (dialog4 != null)
            dialog4.dispose();
        if (dialogTemporaryRentStop != null)
            dialogTemporaryRentStop.dispose();
        cbChargeRent.setEnabled(false);
        if (txtRentPrice.dialog != null && getMode() != 3) {
          txtRentPrice.dialog.actionCancel();
        }
        txtRentPrice.setEnabled(false);
        rbChargeRent.setEnabled(false);
        sfNrBankLockers.setEnabled(false);
        cbChargeService.setEnabled(false);
        if (txtServicePrice.dialog != null && getMode() != 3) {
          txtServicePrice.dialog.actionCancel();
        }
        txtServicePrice.setEnabled(false);
        rbChargeService.setEnabled(false);
        cbShowLockerOnRouteList.setEnabled(false);
        cbSeasonAutoflagAllowed.setEnabled(false);
        cbDepositStockAllowed.setEnabled(false);
        
        cbOutscanConfirmWearerChange.setEnabled(false);
        cbShowReasonCodeOutscan.setEnabled(false);
        cbInOutscanConfirmDept.setEnabled(false);
        
        if(txtLockerMainCustomer != null)
            txtLockerMainCustomer.setEnabled(false);
        
        if(hasGarmentBatchSort){
          cmbGarmentBatchSorting.setEnabled(false); 
          cbBoxDeliveryDocument.setEnabled(false);
        }
        cmbPhasedDeliveryWO.setEnabled(false);

        if (cmbRepairSpecifOnInvoice != null) {
          cmbRepairSpecifOnInvoice.setEnabled(false);
        }
        
        if(hasOneOffSpecialSizeCharge && hasCONTRACTMANAGEMENT) {
            cbProductSpecialSizeCharging.setEnabled(false);
        }
        if (hasMERCHANDISEBUYOUTCHARGE)
            cbMerchandiseBuyoutCharge.setEnabled(false);
        
        // Values are reset only on request; the garment delivery-day handler passes true, while
        // actionSelectGarmentDeliveryDays() passes false and keeps the values.
        if (reset)
           resetToDefaultGarmentTab();

    }

    /**
     * Puts the garment tab's selections back to their defaults, mostly taken from the setting
     * fields, without changing which controls are enabled (cbBoxDeliveryDocument is the one
     * exception). It ends by calling actionPrepStockCharges so the dependent price controls follow
     * the cleared boxes.
     */
    public void resetToDefaultGarmentTab() {
        cbLockerManagement.setSelected(false);
        cbUseGarmentDispenser.setSelected(false);
        cbCodeUniquely.setSelected(settingCodeGarmentsUniquely);
        cbSwingSuitDelivery.setSelected(settingSwingSuitDelivery);
        cmbServiceTeam.setSelectedItem(null);
        
        // Return-garments goes back to option 2 and is no longer mandatory, matching the disabled
        // tab.
        cmbReturnGarments.setSelectedOption(2);
        cmbReturnGarments.setNotNull(false);
        
        cmbOutScanSort.setSelectedOption(0);
        // The outscan-sort handler runs right after the option changes, so controls that depend on
        // the sort option are refreshed to option 0.
        actionOutScanSortSelected();
        cbAllowAutomaticSales.setSelected(settingAllowAutomaticSales);
        cbChargeResidualValue.setSelected(false);
        cbChargeWashFirstIssue.setSelected(settingChargeWashFirstIssue);
        cmbCodeLabelLayout.setSelectedItem(null);
        cbNameTapeLayout.setSelected(false);
        cmbNameLabelLayout.setSelectedItem(null);
        // The confirm-department box is ticked only when defConfirmDeptChangeScan is exactly 2;
        // any other value clears it.
        cbInOutscanConfirmDept.setSelected(defConfirmDeptChangeScan == 2);
        cbOutscanConfirmWearerChange.setSelected(settingOutscanConfirmWearerChange);
        cbShowReasonCodeOutscan.setSelected(settingShowReasonCodeOutscan);
        cbDepositStockAllowed.setSelected(false);
        cbSeasonAutoflagAllowed.setSelected(false);
        txtServicePrice.clearField();
        cbChargeService.setSelected(false);
        txtRentPrice.clearField();
        cbChargeRent.setSelected(false);
        cmbQualityGrade.setDefaultQualityGrade();

        //set as default entry on first position in array list
    
        cmbEmblemSpecification.setSelectedOption(2);
        // When option 2 is not present in the emblem list, the first entry is taken so the combo
        // never stays empty.
        if (cmbEmblemSpecification.getSelectedItem() == null) {
          //take first item as default
          cmbEmblemSpecification.setSelectedIndex(0);
        }
        // Rent specification defaults to option 1, with the same fallback to the first entry when
        // that option is missing.
        cmbRentSpecification.setSelectedOption(1);
        if (cmbRentSpecification.getSelectedItem() == null) {
          //take first item as default
          cmbRentSpecification.setSelectedIndex(0);
        }
        // set rent and emblem speacification values from system settings
        setRentAndEmblemSpecificationValuesFromSystemSettings();
        cbGeneralPrepCharge.setSelected(false);
        cbAllowCOG.setSelected(false);
        cbChargeRepairs.setSelected(false);
        cbChargeRepairsCOG.setSelected(false);
        cbAllow.setSelected(false);
        sfNoPrepChargesFor.setIntValue(settingDaysNoPrepCharge);
        cmbFirstDayGrade.setSelectedItem(null);
        sfFirst.setIntValue(0);

        // The first-issue grade goes back to the priority-1 quality grade; qualityGradePriority1
        // must be non-null here, because its ID is read directly.
        cmbFirstIssueGrade.setSelectedItemByID(qualityGradePriority1.getID());
        cmbQualityGrade.setDefaultQualityGrade();
        cbRestockingPrice.setSelected(false);
        if(cbStockChargePrice != null){ 
        cbStockChargePrice.setSelected(false);}
        txtRestockingPrice.setNotNull(false);

        if(txtLockerMainCustomer != null)
            txtLockerMainCustomer.setValue(1);

        cbChargeLossCharge.setSelected(false);
        cbDepreciationLossCharge.setSelected(false);
        
        if (hasRentBasedOnReturnWeeks && !settlementActive) {
            // The box and spinner follow the same setting: for example a maximum of 4 weeks ticks
            // the box and puts 4 in the spinner, while 0 clears the box and shows 0.
            cbReturnRent.setSelected(settingReturnRentMaxWeeks > 0);
            sfReturnRentWeeks.setIntValue(settingReturnRentMaxWeeks);
            cbMinRent.setSelected(settingMinRentMaxWeeks > 0);
            sfMinRentWeeks.setIntValue(settingMinRentMaxWeeks);
        }

        // With garment batch sorting, the sort goes back to option 0 and the box delivery document
        // is cleared and disabled, because that box is only usable for options above 0.
        if (hasGarmentBatchSort) {
            cmbGarmentBatchSorting.setSelectedOption(0);
            cbBoxDeliveryDocument.setSelected(false);
            cbBoxDeliveryDocument.setEnabled(false);
        }
        
        if(hasOneOffSpecialSizeCharge && hasCONTRACTMANAGEMENT) {
            cbProductSpecialSizeCharging.setSelected(true); // default to checked
        }
        
        if (hasMERCHANDISEBUYOUTCHARGE)
            cbMerchandiseBuyoutCharge.setSelected(false);
        
        // Runs after the prep and stock charge boxes have been cleared, so the related price
        // fields follow their new state.
        actionPrepStockCharges();
        
    }

    /**
     * Enables the garment tab's controls, unless access level is 1, mode is 3, or access is
     * limited. Most controls are enabled only when their setting is not fixed, through the
     * matching fixed... flags. Dependent handlers run after the controls they read have been
     * enabled, and the first time in mode 1 the default values are applied.
     */
    private void enableGarmentTab() {
        // nothing is enabled for access level 1 or in mode 3
        if (getAccessLevel() == 1 || getMode() == 3) {
            return;
        }
        // Limited access also leaves the tab exactly as it was, just like access level 1 or mode
        // 3.
        if(acc.isLimitedAccess()){
            return;
        }
        cbLockerManagement.setEnabled(true);

        cbUseGarmentDispenser.setEnabled(true);
        // The locker management handler runs right after both locker-related boxes are enabled, so
        // it sees their final enabled state.
        actionLockerManagement(false, true);

        cbCodeUniquely.setEnabled(!fixedCodeGarmentsUniquely);
        actionCodeUniquely();
        cbSwingSuitDelivery.setEnabled(!fixedSwingSuitDelivery);
        cmbServiceTeam.setEnabled(true);
        // The service team list is refreshed for the selected default business unit before
        // checkGarmentDispenser, which reads cmbServiceTeam.isEnabled() and therefore needs the
        // combo enabled first.
        refreshServiceTeamCombo((BusinessUnit)cmbDefaultBU.getSelectedItem());
        checkGarmentDispenser();
        cmbReturnGarments.setEnabled(true);
        cmbReturnGarments.setNotNull(true);

        cmbOutScanSort.setEnabled(true);
        // When scans on the delivery note are fixed by setting, the quantity option and the three
        // scan boxes stay locked.
        rbQuantitiesPer.getRBButton(0).setEnabled(!settingScansOnDelNoteFixed);
        rbQuantitiesPer.getRBButton(1).setEnabled(!settingScansOnDelNoteFixed);
        cbOutscannedItems.setEnabled(!settingScansOnDelNoteFixed);
        cbItemsDeliveredFromStock.setEnabled(!settingScansOnDelNoteFixed);
        cbItemsReturnedToStock.setEnabled(!settingScansOnDelNoteFixed);

        cbAllowAutomaticSales.setEnabled(!fixedSettingAllowAutomaticSales);
        cbChargeWashFirstIssue.setEnabled(!fixedChargeWashFirstIssue);
        cbChargeResidualValue.setEnabled(!fixedSettingChargeResidualValue);
        txtCustNameOnLabel.setEnabled(true);
        if(txtCustomerNameOnLabelPwb != null)
            txtCustomerNameOnLabelPwb.setEnabled(false);
        cmbCodeLabelLayout.setEnabled(true);
        cmbCodeLabelLayout.setNotNull(true);
        txtCodeLabelLayoutPrice.setEnabled(true);
        cbNameTapeLayout.setEnabled(true);
        // In modes 1 and 4 the restock and general prep boxes take the setting values; whether the
        // user may change them depends on isRestockDefault and isGeneralPrepChargeDefault.
        if (getMode() == 1 || getMode() == 4) {
            cbRestockingPrice.setSelected(restockFeeValue);
            cbGeneralPrepCharge.setSelected(generalPrepChargeValue);
        }
        cbRestockingPrice.setEnabled(isRestockDefault);
        cbGeneralPrepCharge.setEnabled(isGeneralPrepChargeDefault);

        cmbRentSpecification.setEnabled(true);

        if (customerBudgetProtectionField != null) {
            customerBudgetProtectionField.setEnabled(true);
        }

        cmbEmblemSpecification.setEnabled(true);
        // set rent and emblem speacification values from system settings
        setRentAndEmblemSpecificationValuesFromSystemSettings();
        
        // Insurance becomes editable only when neither image care nor budget protection is active,
        // the same condition disableGarmentTab uses.
        if (!hasImageCare && !hasBudgetProtection)
            cmbGarmentInsurance.setEnabled(true);

        // With rent on stock the stock charges are edited through customerStockChargeSettings,
        // otherwise through the single stock charge box; actionPrepStockCharges then aligns the
        // price fields.
        if (useRentOnStock) {
            customerStockChargeSettings.setEnabled(true);
        }
        else {
            cbStockChargePrice.setEnabled(true);
        }
        actionPrepStockCharges();
        cbAllow.setEnabled(!fixedRepairRented);
        cbAllowCOG.setEnabled(!fixedRepairCog);
        cbChargeWashFirstIssue.setEnabled(!fixedChargeWashFirstIssue);
        if(hasVariableServices) {
            cbAllowVariable.setEnabled(true);
        }
        // Runs after both allow boxes have their final enabled state, because the repair-charge
        // controls depend on them.
        actionAllowSelected();
        cbChargeLossCharge.setEnabled(!fixedSettingChargeLossCharge);
        cbDepreciationLossCharge.setEnabled(!fixedSettingDepreciationLossCharge);
       
        // In modes 1 and 4 the boxes are preselected from the settings (a maximum above 0 ticks
        // them). Each spinner is editable only while its box is ticked and the setting may be
        // changed.
        if (hasRentBasedOnReturnWeeks && !settlementActive) {
            if (getMode() == 1 || getMode() == 4) {
                cbReturnRent.setSelected(this.settingReturnRentMaxWeeks > 0);
                cbMinRent.setSelected(this.settingMinRentMaxWeeks > 0);
            }
            cbReturnRent.setEnabled(defaultSettingReturnRentMaxWeeks);
            sfReturnRentWeeks.setEnabled(cbReturnRent.isSelected() && defaultSettingReturnRentMaxWeeks);
            cbMinRent.setEnabled(defaultSettingMinRentMaxWeeks);
            sfMinRentWeeks.setEnabled(cbMinRent.isSelected() && defaultSettingMinRentMaxWeeks);
           
        }
        sfNoPrepChargesFor.setEnabled(!fixedSettingDaysNoPrepCharge);
        sfFirst.setEnabled(true);
        // The first-day grade is only editable when a number of first days above 0 is entered.
        cmbFirstDayGrade.setEnabled(sfFirst.getIntValue() > 0);
        cmbFirstIssueGrade.setEnabled(true);
        cmbFirstIssueGrade.setNotNull(true);
        // Both grades become mandatory here, so an empty grade is filled with a default right
        // away.
        if (cmbFirstIssueGrade.getSelectedItem() == null) {
          cmbFirstIssueGrade.setSelectedItemByID(qualityGradePriority1.getID());
        }
        cmbQualityGrade.setEnabled(true);
        cmbQualityGrade.setNotNull(true);
        if (cmbQualityGrade.getSelectedItem() == null) {
          cmbQualityGrade.setDefaultQualityGrade();
        }
        // The temporary rent stop and emblem template buttons stay off in modes 1 and 4.
        btnTemporaryRentStop.setEnabled(getMode() != 1
                && getMode() != 4);
        btnEmblemTemplates.setEnabled(getMode() != 1
                && getMode() != 4);
        
        // Garment defaults are applied once, the first time the tab is enabled in mode 1; clearing
        // firstTime keeps later enables from overwriting user input.
        if (getMode() == 1 && firstTime) {
            putDefaultValuesForGarments();
            firstTime = false;
        }

      // Rent, service and route-list options are available only with locker management; the two
      // handlers then bring the rent and service price fields into line.
      cbChargeRent.setEnabled(cbLockerManagement.isSelected());
      actionChargeRent();
      cbChargeService.setEnabled(cbLockerManagement.isSelected());
      actionChargeService();
      cbShowLockerOnRouteList.setEnabled(cbLockerManagement.isSelected());
      cbSeasonAutoflagAllowed.setEnabled(true);
      cbDepositStockAllowed.setEnabled(true);
      
      cbOutscanConfirmWearerChange.setEnabled(!fixedOutscanConfirmWearerChange);
      cbShowReasonCodeOutscan.setEnabled(!fixedShowReasonCodeOutscan);
      
      cbPreWashForGarments.setEnabled(defaultPREWASHFORGARMENTS);
      cbStackCheckMixedProducts.setEnabled(true);

      // In mode 1 the suppress-printing box is preset from the system setting, except when
      // modeForSuppressCheckBoxes is 4.
      if (getMode() == 1 && modeForSuppressCheckBoxes != 4) {
          cbSuppressPrintingDelNotesBatch.setSelected(sysSettingSuppressPrintingDelNotesBatch);
      }      
      cbSuppressPrintingDelNotesBatch.setEnabled(!sysSettingSuppressPrintingDelNotesBatchFixed);
      
      // The box delivery document is only offered for a garment batch sort option above 0.
      if(hasGarmentBatchSort){
          cmbGarmentBatchSorting.setEnabled(true);
          if(cmbGarmentBatchSorting.getSelectedOption() > 0){
              cbBoxDeliveryDocument.setEnabled(true);
          }
          else {
              cbBoxDeliveryDocument.setEnabled(false);
          }
      }
        
      cmbPhasedDeliveryWO.setEnabled(true);
      
      if (cmbRepairSpecifOnInvoice != null) {
        // The repair-specification-on-invoice combo exists only in some set-ups, so it is
        // null-checked and enabled only when isRepairSpecifOnInvoice allows it.
        cmbRepairSpecifOnInvoice.setEnabled(isRepairSpecifOnInvoice);
      }
      
        if(hasOneOffSpecialSizeCharge && hasCONTRACTMANAGEMENT) {
            cbProductSpecialSizeCharging.setEnabled(true);
        }
        if (hasMERCHANDISEBUYOUTCHARGE)
            cbMerchandiseBuyoutCharge.setEnabled(true);
        
    }

  
  

	/**
	 * Builds every PWB control and lays them out in pwb1Tab and pwb2Tab, which are wrapped in
	 * pwbPanel and pwbLayoutsPanel. Settings and module flags are read first, because they decide
	 * which optional controls are created and which rows are added. With usePWB false nothing is
	 * created, and the PWB fields stay null.
	 */
	protected void initializeTabPWB() {
		if (!usePWB)
			return;

		// Checks which settings are used
		try {
			// The flag is true only when the module value equals "INV"; any other value, including
			// null, gives false.
			hasSpecialResidentialScansWithInv = !"INV".equals(ProxyAppServer.getInstance().getModuleValue(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPECIALRESIDENTIALSCANS")) ? false
					: true;
		} catch (Exception e) {
			// On failure the flag keeps its previous value and the rest of the tab is still built.
			ExceptionHandler.handle(e);
		}

		// Gets values for settings
		try {
			// Each setting is read together with a fixed flag that is true when the setting is not
			// used as a default. All reads share one try, so after a failure the remaining
			// settings keep their previous values and an error dialog is shown.
			settingInscanBulkAllowed = ProxyAppServer.getInstance().getIntegerSettingValue("INSCANBULKALLOWED");
			fixedSettingInscanBulkAllowed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("INSCANBULKALLOWED");
			settingAcceptOtherClient = ProxyAppServer.getInstance().getIntegerSettingValue("ACCEPTOTHERCLIENT");
			fixedSettingAcceptOtherClient = !ProxyAppServer.getInstance().isSettingUsedAsDefault("ACCEPTOTHERCLIENT");
			settingPresortAllowed = ProxyAppServer.getInstance().getBooleanSettingValue("PRESORTALLOWED");
			fixedSettingPresortAllowed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("PRESORTALLOWED");
			settingPWBScanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("PWBSCANBYROUTE");
			settingAcceptResProducts = ProxyAppServer.getInstance().getBooleanSettingValue("ACCEPTRESPRODUCTS");
			fixedSettingAcceptResProducts = !ProxyAppServer.getInstance().isSettingUsedAsDefault("ACCEPTRESPRODUCTS");
			settingInactiveClientDates = ProxyAppServer.getInstance().getIntegerSettingValue("INACTIVECLIENTDATES");
			settingInactiveClientServiceDays = ProxyAppServer.getInstance().getIntegerSettingValue("INACTIVECLIENTDAYS");
			fixedSettingInactiveClientServiceDays = !ProxyAppServer.getInstance().isSettingUsedAsDefault(
					"INACTIVECLIENTDAYS");
			settingClientFilterAssignProducts = ProxyAppServer.getInstance()
					.getIntegerSettingValue("CLIENTFILTERASSIGNPRODUCT");
			fixedSettingClientFilterAssignProducts = !ProxyAppServer.getInstance().isSettingUsedAsDefault(
					"CLIENTFILTERASSIGNPRODUCT");
			settingAllowRepair = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWREPAIR");
			fixedSettingAllowRepair = !ProxyAppServer.getInstance().isSettingUsedAsDefault("ALLOWREPAIR");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Error");
		}

		this.titleServicesPwb = new JABSFaddingLabel();
		titleServicesPwb.setText(res.getString("titleServices_Text"));

		this.lblDeliveryOn = new JLabel();
		lblDeliveryOn.setText(res.getString("lblDeliveryOn_Text"));

		// Seven PWB delivery-day fields are created, one per day index 0 to 6. Their
		// DeliveryDayInputFieldPwb subclass reacts to changes by switching the PWB tab.
		Component[] deliveryDayComponents = new Component[7];
		pwbDeliveryDaysInputFields = new JCustomerBasic.DeliveryDayInputField[7];
		for (int i = 0; i < 7; i++) {
			pwbDeliveryDaysInputFields[i] = new DeliveryDayInputFieldPwb(settingDeliveryDays, i);
			deliveryDayComponents[i] = pwbDeliveryDaysInputFields[i].getComponent();
		}

		// Day labels exist only when settingDeliveryDays is set. Each label takes its text from
		// the days list in the current language; if that lookup hits a null, the text falls back
		// to res key "lblDay" plus the day number, for example index 0 gives "lblDay1".
		if (settingDeliveryDays == true) {
			lblDeliveryDay = new JLabel[7];
			for (int i = 0; i < 7; i++)
				lblDeliveryDay[i] = new JLabel();
			for (int i = 0; i < 7; i++)
				lblDeliveryDay[i].setPreferredSize(new Dimension(20, 19));

			// Sets the text according to user language
			for (int i = 0; i < 7; i++) {
				try {
					lblDeliveryDay[i].setText(days.get(i).getCode(ABSSettings.getCurrentLanguage()).getDescription());
				} catch (NullPointerException npe) {
					this.lblDeliveryDay[i].setText(res.getString("lblDay" + (i + 1)));
				}
			}
		}
		groupDeliveryDayPwb = new JCustomerInner.GroupComponents(deliveryDayComponents);

		this.lblCustomerClients = new JLabel();
		lblCustomerClients.setText(res.getString("lblCustomerClients"));

		this.rbClients = new JCustomerInner.CustomerClientRBBtnGroup().createABSRBBtnGroup();
		rbClients.setName("rbClients");
		rbClients.addPropertyChangeListener(new JCustomerBasic.CustomerClientChangeListener());

		this.lblAllowRepair = new JLabel();
		lblAllowRepair.setText(res.getString("lblAllowRepair"));

		this.rbAllowRepair = new JCustomerInner.AllowRepairRBBtnGroup().createABSRBBtnGroup();
		rbAllowRepair.setName("rbAllowRepair");

		this.lblAllowClients = new JLabel();
		lblAllowClients.setText(res.getString("lblAllowClients"));

		this.cbAllowUnknownClient = new JABSCheckBox();
		cbAllowUnknownClient.setText(res.getString("cbAllowUnknown"));
		cbAllowUnknownClient.setEnabled(false);

		this.cbAllowPoolClient = new JABSCheckBox();
		cbAllowPoolClient.setText(res.getString("cbAllowPoolPer"));
		// Ticking the pool client box enables the pool combo, and actionAllowClients then updates
		// the related client options.
		cbAllowPoolClient.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmbAllowPoolClient.setEnabled(cbAllowPoolClient.isSelected());
				actionAllowClients();
			}
		});
		cbAllowPoolClient.setEnabled(false);

		this.cmbAllowPoolClient = new JCustomerInner.PoolClientRBBtnGroup().createComboBox();
		cmbAllowPoolClient.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbAllowPoolClient.setName(res.getString("cbAllowPool"));
		lblAllowClients.setLabelFor(cmbAllowPoolClient);

		this.lblContinueServiceClients = new JLabel();
		lblContinueServiceClients.setText(res.getString("lblContinueServiceClients"));
		this.lblDaysAfterDateInactive = new JLabel();
		lblDaysAfterDateInactive.setText(res.getString("lblDaysAfterDateInactive"));
		// Days of service after the inactive date are limited to 0 to 999.
		this.sfInactiveClientsServiceDays = new JABSSpinField();
		sfInactiveClientsServiceDays.setMinMaxValues(0, 999);
		sfInactiveClientsServiceDays.setName("sfInactiveClientsServiceDays");

		cbAllowRentPWB = new JABSCheckBox();
		cbAllowRentPWB.setText(res.getString("cbAllowRentPWB"));

		// One-time charge controls are created only when that setting is a default or has a
		// non-zero value; otherwise cbOneTimeCharge stays null, and the later null checks skip
		// these controls.
		if (isSettingOneTimeChargeAsDefault || settingOneTimeCharge != 0) {
			lblOneTimeCharge = new JLabel(res.getString("lblOneTimeCharge"));
			srfOneTimeChargeProduct = new JABSProductSearchField();
			lblOneTimeCharge.setLabelFor(srfOneTimeChargeProduct);
			srfOneTimeChargeProduct.getAccessibleContext().setAccessibleName(res.getString("lblOneTimeCharge"));
			srfOneTimeChargeProduct.setFilterForActive(Boolean.TRUE);
			srfOneTimeChargeProduct.setAllowedTypesOfMerchandize(5);

			cbOneTimeCharge = new JABSCheckBox();
			cbOneTimeCharge.setText(res.getString("cbOneTimeCharge"));
			// The product field can be edited only while the box is ticked, the mode is not 3 and
			// at least one PWB delivery day is set. It becomes mandatory with the box, and its
			// product is cleared whenever it ends up disabled.
			cbOneTimeCharge.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					srfOneTimeChargeProduct.setEnabled(cbOneTimeCharge.isSelected() && getMode() != 3
							&& getPwbDeliveryDays() != null && getPwbDeliveryDays().size() > 0);
					srfOneTimeChargeProduct.setNotNull(cbOneTimeCharge.isSelected());
					if (!srfOneTimeChargeProduct.isEnabled())
						srfOneTimeChargeProduct.setPersistentObject(null);
				}
			});

		}

		cbAllowClientInvoiceEmailing = new JABSCheckBox();
		cbAllowClientInvoiceEmailing.setText(res.getString("allowClientInvoiceEmailing"));
		// enabled only if an email setting exists for client invoices
		try {
			// If the lookup throws, the box keeps its initial enabled state; enablePwbTab repeats
			// the same check later.
			boolean existsEmailSettingClientInvoices = ProxyAppServer.getInstance().getApplicationAccessMgr()
					.existEmailSettingForDocType(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 24);
			if (existsEmailSettingClientInvoices)
				cbAllowClientInvoiceEmailing.setEnabled(true);
			else
				cbAllowClientInvoiceEmailing.setEnabled(false);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// The special-scans invoice box exists only when the plant's SPECIALRESIDENTIALSCANS
		// module value is "INV"; otherwise the field stays null.
		if (hasSpecialResidentialScansWithInv) {
			cbInvoiceSpecialScans = new JABSCheckBox();
			cbInvoiceSpecialScans.setText(res.getString("cbInvoiceSpecialScans"));
		}

		this.titleSoilReceiving = new JABSFaddingLabel();
		titleSoilReceiving.setText(res.getString("titleSoilReceiving"));

		this.titleOutscanSorting = new JABSFaddingLabel();
		titleOutscanSorting.setText(res.getString("titleOutscanSorting"));
		this.lblInscan = new JLabel();
		lblInscan.setText(res.getString("lblInRegistration"));
		this.cbInscan = new JABSCheckBox();
		cbInscan.setText(res.getString("cbRegistered"));
		cbInscan.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionInscan();
			}
		});
		rbInscan = new JCustomerInner.InscanPwbRBBtnGroup().createABSRBBtnGroup();
		rbInscan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionInscanRb();
			}
		});

		this.cbNotRegisteredOut = new JABSCheckBox();
		cbNotRegisteredOut.setText(res.getString("cbNotRegisteredOut"));
		cbNotRegisteredOut.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionNotRegisteredOut();
			}
		});

		this.lblInscanPerWash = new JLabel();
		lblInscanPerWash.setText(res.getString("lblInscanPerWash"));
		this.cbAcceptItems = new JABSCheckBox();
		cbAcceptItems.setText(res.getString("cbAcceptItems"));
		cbAcceptItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				actionAcceptItems();
			}
		});
		this.rbReturn = new JCustomerInner.ReturnRBBtnGroup().createABSRBBtnGroup();
		this.cbAcceptItemsInactive = new JABSCheckBox();
		cbAcceptItemsInactive.setText(res.getString("cbAcceptItemsInactive"));
		cbAcceptItemsInactive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Ticking or unticking raises the return-inactive choice to at least 1 (for
				// example 0 becomes 1 and 2 stays 2) before the handler runs.
				rbReturnInactive.setSelectedValue(rbReturnInactive.getSelectedValue() < 1 ? 1 : rbReturnInactive
						.getSelectedValue());
				actionAcceptItemsInactive();
			}
		});
		this.rbReturnInactive = new JCustomerInner.ReturnInactiveRBBtnGroup().createABSRBBtnGroup();

		this.lblProducts = new JLabel();
		lblProducts.setText(res.getString("lblProducts"));
		rbAcceptProducts = new JCustomerInner.AcceptProductsRBBtnGroup().createABSRBBtnGroup();
		this.lblReturnItems = new JLabel();
		lblReturnItems.setText(res.getString("lblReturnItems"));
		this.cmbReturnItems = new JCustomerInner.ReturnItemsRBBtnGroup().createComboBox();
		cmbReturnItems.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblReturnItems.setLabelFor(cmbReturnItems);
		this.lblSortPer = new JLabel();
		lblSortPer.setText(res.getString("lblSortPer"));
		this.cmbSortPer = new JCustomerInner.SortOrderRBBtnGroup().createComboBox();
		cmbSortPer.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblSortPer.setLabelFor(cmbSortPer);

		// LaundryTechnix builds its own reject, sorting-method and sort-group controls; their
		// layout further down takes the place of the plain sort-per combo.
		if (useLAUNDRYTECHNIX) {
			this.cbRejectOnDeviceFull = new JABSCheckBox();
			cbRejectOnDeviceFull.setText(res.getString("cbRejectOnDeviceFull"));
			this.lblLtxSortingMethod = new JLabel();
			lblLtxSortingMethod.setText(res.getString("lblSortingMethod"));
			this.cmbLtxSortingMethod = LTXSortingMethodComboBox.createComboBox();
			cmbLtxSortingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.lblSortGroup = new JLabel();
			lblSortGroup.setText(res.getString("lblSortGroup"));
			this.txtSortGroup = new JABSStringTextField();
			txtSortGroup.setNoOfChars(12);
			txtSortGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtSortGroup.setUppercase(true);
		}

		this.lblOutScanSortForResidential = new JLabel();
		lblOutScanSortForResidential.setText(res.getString("lblOutScanSortForResidential"));
		this.cmbOutScanSortForResidential = new JCustomerInner.OutScanSortRBBtnGroup().createComboBox();
		cmbOutScanSortForResidential.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblOutScanSortForResidential.setLabelFor(cmbOutScanSortForResidential);

		this.titleClientDeliveryNoteLayout = new JABSFaddingLabel();
		this.titleClientDeliveryNoteLayout.setText(this.res.getString("titleClientDeliveryNoteLayout"));
		this.lblCustomerNameOnLabelPwb = new JLabel();
		this.lblCustomerNameOnLabelPwb.setText(this.res.getString("lblCustomerNameOnLabelPwb"));
		this.txtCustomerNameOnLabelPwb = new JABSStringTextField();
		this.txtCustomerNameOnLabelPwb.setNoOfChars(30);
		this.txtCustomerNameOnLabelPwb.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.txtCustomerNameOnLabelPwb.setName("txtCustomerNameOnLabelPwb");
		// Every edit of the PWB name calls corelateCustomerNameOnLabel(false), which copies the
		// text into the garment name field only while this PWB field is enabled.
		txtCustomerNameOnLabelPwb.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				corelateCustomerNameOnLabel(false);
			}

			public void removeUpdate(DocumentEvent e) {
				corelateCustomerNameOnLabel(false);
			}

			public void changedUpdate(DocumentEvent e) {
				corelateCustomerNameOnLabel(false);
			}
		});
		this.lblCustomerNameOnLabelPwb.setLabelFor(this.txtCustomerNameOnLabelPwb);
		this.cbPrintSticker = new JABSCheckBox();
		this.cbPrintSticker.setText(this.res.getString("cbPrintSticker"));
		this.cbPrintWashList = new JABSCheckBox();
		this.cbPrintWashList.setText(this.res.getString("cbPrintWashList"));
		this.cbPrintLatePieces = new JABSCheckBox();
		this.cbPrintLatePieces.setText(this.res.getString("cbPrintLatePieces"));

		this.titlePrintedLabels = new JABSFaddingLabel();
		this.titlePrintedLabels.setText(this.res.getString("titlePrintedLabels"));
		// Label layouts come from entry 11 of comboFixedInfo, list 3 within it; a missing map
		// leaves the combo with a null model.
		HashMap labelLayoutMap = (HashMap) comboFixedInfo.get(Integer.valueOf(11));
		this.lblLabelLayout = new JLabel();
		this.lblLabelLayout.setText(this.res.getString("lblLabelLayout"));
		this.cmbLabelLayout = LabelLayoutComboBox.createComboBox();
		this.cmbLabelLayout
				.setModelData((labelLayoutMap == null ? null : (ArrayList) labelLayoutMap.get(Integer.valueOf(3))));
		this.cmbLabelLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblLabelLayout.setLabelFor(cmbLabelLayout);
		this.lblLabelPrice = new JLabel();
		this.lblLabelPrice.setText(this.res.getString("lblLabelPrice"));
		this.txtLabelPrice = new JABSPriceField(this);
		this.txtLabelPrice.setOptimizePriceField(true);
		this.txtLabelPrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		// Label and patch prices use separate price types, so each field works on its own price.
		this.txtLabelPrice.setPriceType("CUSTOMERLABELLAYOUTPRICE_PWB");

		this.lblPatchPrice = new JLabel();
		this.lblPatchPrice.setText(this.res.getString("lblPatchPrice"));
		this.txtPatchPrice = new JABSPriceField(this);
		this.txtPatchPrice.setOptimizePriceField(true);
		this.txtPatchPrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		this.txtPatchPrice.setPriceType("CUSTOMERLABELLAYOUTPRICE_PWB_PATCHING");

		this.lblFirstTimeFreeOfCharge = new JLabel();
		this.lblFirstTimeFreeOfCharge.setText(this.res.getString("lblFirstTimeFreeOfCharge"));
		this.txtFirstTimeFreeOfCharge = new JABSSpinField();
		this.txtFirstTimeFreeOfCharge.setMinMaxValues(0, 999);
		this.lblFirstTimeFreeOfCharge.setLabelFor(this.txtFirstTimeFreeOfCharge);
		this.cbPresortCustomer = new JABSCheckBox();
		this.cbPresortCustomer.setText(this.res.getString("cbPresortCustomer"));
		this.cbOutscanBulk = new JABSCheckBox();
		this.cbOutscanBulk.setText(res.getString("cbOutscanBulk") + " " + res.getString("cbOutscanBulk2"));
		cbOutscanBulk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				outscanBulk();
			}
		});
		this.cbShowQtyReceived = new JABSCheckBox();
		this.cbShowQtyReceived.setText(this.res.getString("cbShowQtyReceived"));
		this.cbShowIDCodes = new JABSCheckBox();
		this.cbShowIDCodes.setText(this.res.getString("cbShowIDCodes"));
		this.btnRemarksOnClientDeliveryNote = new JButton();
		this.btnRemarksOnClientDeliveryNote.setText(this.res.getString("btnRemarksOnClientDeliveryNote"));
		this.btnRemarksOnClientDeliveryNote.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionRemarksOnClientDeliveryNote();
			}
		});
		this.cmbPrintClientDeliveryNote = new JCustomerInner.PrintClientDeliveryNoteBtnGroup().createComboBox();
		this.cmbPrintClientDeliveryNote.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblPrintCDN = new JLabel(res.getString("printCDNLabel"));

		// Module flags for capped client invoices and the residential flat rate; either one turns
		// on the excess-invoice controls below. On failure a flag keeps its previous value.
		try {
			hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Entry 8 of comboFixedInfo maps layout kinds to lists; the keys "IC", "EX", "DC" and "DN"
		// are read below for the invoice, excess, client delivery note and resident delivery note
		// combos.
		HashMap map = (HashMap) comboFixedInfo.get(Integer.valueOf(8));
		if (useFakt) {
			this.titleInvoicingPWB = new JABSFaddingLabel();
			this.titleInvoicingPWB.setText(this.res.getString("lblInvoicing"));
			this.lblInvoiceLayoutPWB = new JLabel();
			this.lblInvoiceLayoutPWB.setText(this.res.getString("lblInvoice_Layout"));
			this.cmbInvoiceLayoutPWB = FormLayoutComboBox.createComboBox();
			this.cmbInvoiceLayoutPWB.setModelData(map == null ? null : (ArrayList) map.get("IC"));
			this.lblInvoiceLayoutPWB.setLabelFor(this.cmbInvoiceLayoutPWB);

			// end user price list
			this.lblEndUserPriceList = new JLabel(this.res.getString("lblEndUserPriceList"));
			// The end-user price list belongs to the invoicing block and, like the invoice layout,
			// exists only with useFakt.
			this.cmbEndUserPriceList = GeneralPriceListComboBox.createComboBox(true);
			cmbEndUserPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbEndUserPriceList.refresh(Boolean.FALSE.booleanValue(), 1);
			lblEndUserPriceList.setLabelFor(cmbEndUserPriceList);
		}

		// The capped-invoice box and the excess layout are built when either module is present;
		// the box's handler enables the layout combo only while it is ticked.
		if (hasCappedClientInvoices || hasResidentialFlatRate) {
			this.cbCappedClientInvoicesPWB = new JABSCheckBox();
			this.cbCappedClientInvoicesPWB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionExcessInvoices();
				}
			});
			this.cbCappedClientInvoicesPWB.setText(this.res.getString("cbCappedClientInvoices"));
			this.lblExcessInvoiceLayoutPWB = new JLabel();
			this.lblExcessInvoiceLayoutPWB.setText(this.res.getString("lblExcessInvoiceLayout"));
			this.cmbExcessInvoiceLayoutPWB = FormLayoutComboBox.createComboBox();
			this.cmbExcessInvoiceLayoutPWB.setModelData(map == null ? null : (ArrayList) map
					.get("EX"));
			this.lblExcessInvoiceLayoutPWB.setLabelFor(this.cmbExcessInvoiceLayoutPWB);
		}

		ArrayList mapC = (map == null ? null : (ArrayList) map.get("DC"));
		this.lblPricePWB = new JLabel();
		this.lblPricePWB.setText(this.res.getString("lblPrice"));
		this.cmbPricePWB = new JCustomerInner.PricePWBRBBtnGroup().createComboBox();
		this.cmbPricePWB.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		this.lblLayoutClient = new JLabel();
		this.lblLayoutClient.setText(this.res.getString("lblLayout"));
		this.cmbLayoutClient = FormLayoutComboBox.createComboBox();
		this.cmbLayoutClient.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		this.cmbLayoutClient.setModelData(mapC);
		this.lblLayoutClient.setLabelFor(this.cmbLayoutClient);

		if (useResidentDelNote) {
			ArrayList mapResDelNote = (map == null ? null : (ArrayList) map.get("DN"));
			this.lblResDeliveryNoteLayout = new JLabel();
			this.lblResDeliveryNoteLayout.setText(this.res.getString("lblResDeliveryNoteLayout"));
			this.cmbResDeliveryNoteLayout = FormLayoutComboBox.createComboBox();
			this.cmbResDeliveryNoteLayout.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			this.cmbResDeliveryNoteLayout.setModelData(mapResDelNote);
			this.lblResDeliveryNoteLayout.setLabelFor(this.cmbResDeliveryNoteLayout);
		}

		// The first client delivery note layout, if the list has one, becomes the default;
		// otherwise the default is null.
		this.defaultClientDelNoteLayout = (mapC != null && mapC.size() > 0 ? (FormLayout) mapC.get(0) : null);

		this.lblClientFilter = new JLabel();
		lblClientFilter.setText(res.getString("lblClientFilter"));
		rbClientFilter = new JCustomerInner.ClientFilterRBBtnGroup().createABSRBBtnGroup();

		// Panel where all the information relevant to a PWB client is grouped
		pwb1Tab = new ABSGridBagPanel();
		// Layout of pwb1Tab: row numbers are counted in idx for the left columns and idx1 for the
		// right columns (9 and 10), so both columns can grow independently.
		pwb1Tab.addFilledComponent(titleServicesPwb, 1, 1, 10, 1, GridBagConstraints.HORIZONTAL);
		pwb1Tab.addComponent(lblDeliveryOn, 2, 1);
		ABSGridBagPanel pwbDaysPanel = new ABSGridBagPanel();
		// With labels, day i uses columns 2+2i for its label and 3+2i for its field (i=0 gives 2
		// and 3, i=6 gives 14 and 15); without labels the fields sit in columns 1 to 7.
		for (int i = 0; i < 7; i++) {
			if (settingDeliveryDays == true) {
				pwbDaysPanel.addComponent(lblDeliveryDay[i], 1, 2 + i * 2);
				pwbDaysPanel.addComponent(pwbDeliveryDaysInputFields[i].getComponent(), 1, 3 + i * 2);
			} else
				pwbDaysPanel.addComponent(pwbDeliveryDaysInputFields[i].getComponent(), 1, 1 + i);
		}
		pwb1Tab.addAnchoredComponent(pwbDaysPanel, 2, 2, 7, 1, GridBagConstraints.WEST);
		pwb1Tab.addComponent(lblCustomerClients, 3, 1);
		pwb1Tab.addComponent(rbClients.getRBButton(0), 3, 2, 4, 1);
		pwb1Tab.addComponent(rbClients.getRBButton(1), 3, 6, 4, 1);
		int idx = 4;
		// settingSpecialClients picks the rows shown: any value above 0 shows the label, 3 or more
		// adds the unknown-client box, and 1, 2, 4 or 5 add the pool box and combo. For example 4
		// shows both, 3 only the unknown box, and 1 only the pool controls.
		if (settingSpecialClients > 0) {
			pwb1Tab.addComponent(lblAllowClients, idx, 1);
		}
		if (settingSpecialClients >= 3)
			pwb1Tab.addComponent(cbAllowUnknownClient, idx++, 2, 4, 1);
		if (settingSpecialClients == 1 || settingSpecialClients == 2 || settingSpecialClients == 4
				|| settingSpecialClients == 5) {
			pwb1Tab.addComponent(cbAllowPoolClient, idx, 2, 4, 1);
			pwb1Tab.addComponent(cmbAllowPoolClient, idx++, 6, 4, 1);
		}

		JPanel panelInactiveClientsServiceDays = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelInactiveClientsServiceDays.add(lblContinueServiceClients);
		panelInactiveClientsServiceDays.add(sfInactiveClientsServiceDays);
		panelInactiveClientsServiceDays.add(lblDaysAfterDateInactive);
		// The inactive-client service-days panel sits in the right-hand columns of row 3, beside
		// the client radio buttons.
		pwb1Tab.addComponent(panelInactiveClientsServiceDays, 3, 9, 2, 1);

		idx++;

		// The allow-repair choices are hidden only when the setting is 0 and fixed; each of the
		// three buttons takes its own row in column 10.
		if (settingAllowRepair != 0 || !fixedSettingAllowRepair) {
			pwb1Tab.addComponent(lblAllowRepair, idx, 9);
			pwb1Tab.addComponent(rbAllowRepair.getRBButton(0), idx++, 10, 4, 1);
			pwb1Tab.addComponent(rbAllowRepair.getRBButton(1), idx++, 10, 4, 1);
			pwb1Tab.addComponent(rbAllowRepair.getRBButton(2), idx++, 10, 4, 1);
		}

		pwb1Tab.addFilledComponent(titleSoilReceiving, idx, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		pwb1Tab.addFilledComponent(titleOutscanSorting, idx++, 9, 2, 1, GridBagConstraints.HORIZONTAL);
		// left column rows continue in idx, right column rows in idx1
		int idx1 = idx;
		pwb1Tab.addComponent(lblInscan, idx, 1);
		pwb1Tab.addComponent(cbInscan, idx, 2, 4, 1);
		pwb1Tab.addComponent(rbInscan.getRBButton(1), idx, 6, 3, 1);
		pwb1Tab.addComponent(rbInscan.getRBButton(2), ++idx, 6, 3, 1);
		idx++;
		// The not-registered-out box is left out only when out-registration is fixed and 0.
		if (!settingOutRegistrationFixed || settingOutRegistration != 0)
			pwb1Tab.addComponent(cbNotRegisteredOut, idx++, 6, 3, 1);
		pwb1Tab.addComponent(cbPrintSticker, idx1++, 9, 2, 1);
		pwb1Tab.addComponent(cbPrintWashList, idx1++, 9, 2, 1);
		pwb1Tab.addComponent(cbPresortCustomer, idx1++, 9, 2, 1);
		pwb1Tab.addComponent(cbOutscanBulk, idx1++, 9, 2, 1);

		pwb1Tab.addComponent(lblInscanPerWash, idx, 1);
		pwb1Tab.addComponent(cbAcceptItems, idx, 2, 4, 1);
		pwb1Tab.addComponent(rbReturn.getRBButton(1), idx, 6, 3, 1);
		pwb1Tab.addComponent(rbReturn.getRBButton(2), ++idx, 6, 3, 1);
		idx++;
		pwb1Tab.addComponent(cbAcceptItemsInactive, idx, 2, 4, 1);
		pwb1Tab.addComponent(rbReturnInactive.getRBButton(1), idx, 6, 3, 1);
		pwb1Tab.addComponent(rbReturnInactive.getRBButton(2), ++idx, 6, 3, 1);

		pwb1Tab.addComponent(lblProducts, ++idx, 1);
		pwb1Tab.addComponent(rbAcceptProducts.getRBButton(1), idx, 2, 4, 1);
		// With LaundryTechnix, the reject-on-full box takes the next right-column row, between the
		// presort/bulk boxes and the return-items row.
		if (useLAUNDRYTECHNIX)
			pwb1Tab.addFilledComponent(cbRejectOnDeviceFull, idx1++, 9, 2, 1, GridBagConstraints.HORIZONTAL);
		pwb1Tab.addComponent(rbAcceptProducts.getRBButton(2), ++idx, 2, 4, 1);
		pwb1Tab.addComponent(lblClientFilter, ++idx, 1);
		pwb1Tab.addComponent(rbClientFilter.getRBButton(0), idx, 2, 4, 1);
		pwb1Tab.addComponent(rbClientFilter.getRBButton(1), ++idx, 2, 4, 1);
		pwb1Tab.addComponent(rbClientFilter.getRBButton(2), ++idx, 2, 4, 1);
		pwb1Tab.addComponent(lblReturnItems, idx1, 9);
		pwb1Tab.addFilledComponent(cmbReturnItems, idx1++, 10, 1, 1, GridBagConstraints.HORIZONTAL);

		if (useLAUNDRYTECHNIX) {
			pwb1Tab.addComponent(lblLtxSortingMethod, idx1, 9);
			pwb1Tab.addFilledComponent(cmbLtxSortingMethod, idx1++, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		} else {
			pwb1Tab.addComponent(lblSortPer, idx1, 9);
			pwb1Tab.addFilledComponent(cmbSortPer, idx1++, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		}
		pwb1Tab.addComponent(lblOutScanSortForResidential, idx1, 9);
		pwb1Tab.addFilledComponent(cmbOutScanSortForResidential, idx1++, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		if (useLAUNDRYTECHNIX) {
			pwb1Tab.addComponent(lblSortGroup, idx1, 9);
			pwb1Tab.addComponent(txtSortGroup, idx1++, 10);
		}

		pwbPanel = new JPanel(new BorderLayout());
		pwbPanel.add(pwb1Tab, BorderLayout.NORTH);

		pwb2Tab = new ABSGridBagPanel();
		idx = 1;
		// pwb2Tab again uses idx for rows; the left columns hold label settings and the right
		// columns hold client delivery note settings.
		pwb2Tab.addFilledComponent(titlePrintedLabels, idx, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		pwb2Tab.addFilledComponent(titleClientDeliveryNoteLayout, idx++, 9, 2, 1, GridBagConstraints.HORIZONTAL);

		pwb2Tab.addComponent(lblLabelLayout, idx, 1);
		pwb2Tab.addComponent(cmbLabelLayout, idx, 2, 7, 1);

		pwb2Tab.addComponent(cbShowQtyReceived, idx++, 9, 2, 1);
		pwb2Tab.addComponent(lblCustomerNameOnLabelPwb, idx, 1);
		pwb2Tab.addComponent(txtCustomerNameOnLabelPwb, idx, 2, 7, 1);
		pwb2Tab.addComponent(cbShowIDCodes, idx++, 9, 2, 1);
		pwb2Tab.addComponent(lblLabelPrice, idx, 1);
		pwb2Tab.addComponent(txtLabelPrice, idx, 2, 7, 1);
		pwb2Tab.addComponent(cbPrintLatePieces, idx++, 9, 2, 1);
		pwb2Tab.addComponent(lblPatchPrice, idx, 1);
		pwb2Tab.addComponent(txtPatchPrice, idx, 2, 7, 1);
		pwb2Tab.addComponent(lblPricePWB, idx, 9);
		pwb2Tab.addFilledComponent(cmbPricePWB, idx++, 10, 1, 1, GridBagConstraints.HORIZONTAL);

		pwb2Tab.addComponent(lblFirstTimeFreeOfCharge, idx, 1);
		pwb2Tab.addComponent(txtFirstTimeFreeOfCharge, idx, 2, 2, 1);

		pwb2Tab.addComponent(new JLabel(res.getString("lblLabels")), idx, 4, 5, 1);

		pwb2Tab.addComponent(lblLayoutClient, idx, 9);
		pwb2Tab.addFilledComponent(cmbLayoutClient, idx++, 10, 1, 1, GridBagConstraints.HORIZONTAL);

		pwb2Tab.addComponent(lblPrintCDN, idx, 9);
		pwb2Tab.addFilledComponent(cmbPrintClientDeliveryNote, idx++, 10, 1, 1, GridBagConstraints.HORIZONTAL);

		if (useResidentDelNote) {
			pwb2Tab.addComponent(lblResDeliveryNoteLayout, idx, 9);
			pwb2Tab.addFilledComponent(cmbResDeliveryNoteLayout, idx++, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		}

		pwb2Tab.addComponent(btnRemarksOnClientDeliveryNote, idx++, 9, 2, 1);

		if (useFakt) {
			pwb2Tab.addFilledComponent(this.titleInvoicingPWB, idx++, 1, 10, 1, GridBagConstraints.HORIZONTAL);
			pwb2Tab.addComponent(lblInvoiceLayoutPWB, idx, 1);
			pwb2Tab.addFilledComponent(cmbInvoiceLayoutPWB, idx, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		}

		// Without the capped-invoice controls a row is still used up, so the rows below keep the
		// same positions.
		if (hasCappedClientInvoices || hasResidentialFlatRate) {
			pwb2Tab.addComponent(cbCappedClientInvoicesPWB, idx++, 9);
			pwb2Tab.addComponent(lblExcessInvoiceLayoutPWB, idx, 9);
			pwb2Tab.addFilledComponent(cmbExcessInvoiceLayoutPWB, idx, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		} else
			idx++;

		if (useFakt) {
			pwb2Tab.addComponent(lblEndUserPriceList, idx, 1);
			pwb2Tab.addFilledComponent(cmbEndUserPriceList, idx++, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		}

		if (usePwbRent)
			pwb2Tab.addComponent(cbAllowRentPWB, idx++, 2, 2, 1);

		if (cbOneTimeCharge != null) {
			pwb2Tab.addComponent(lblOneTimeCharge, idx, 1);
			pwb2Tab.addComponent(cbOneTimeCharge, idx, 2);
			pwb2Tab.addComponent(srfOneTimeChargeProduct, idx++, 3);
		}

		pwb2Tab.addComponent(cbAllowClientInvoiceEmailing, idx++, 2, 2, 1);

		if (hasSpecialResidentialScansWithInv)
			pwb2Tab.addComponent(cbInvoiceSpecialScans, idx++, 2, 2, 1);

		pwbLayoutsPanel = new JPanel(new BorderLayout());
		pwbLayoutsPanel.add(pwb2Tab, BorderLayout.NORTH);

		// Return-items option 3 is shown only when PWB scanning by route is set.
		cmbReturnItems.setOptionVisible(3, settingPWBScanByRoute);
	}


	private void actionSelectPwbDeliveryDays()
	{
		// Re-evaluates the PWB tab from the current PWB delivery days.
		enableDisablePwbTab(getPwbDeliveryDays());
	}

	/**
	 * Skips a transition that was already applied in the current mode: for example, after
	 * enablePwbTab in mode 2, further calls with days selected do nothing until the mode changes
	 * or the tab is disabled. An empty or null list means disable, anything else means enable.
	 */
	protected void enableDisablePwbTab(ArrayList pwbDeliveryDays)
	{
		if((pwbDeliveryDays==null || pwbDeliveryDays.size()==0))
		{
			if(!(alreadyEnabledPwbTab==-1 && modeWhenEnablePwbTab==getMode()))
				disablePwbTab();
		}else
		{
			if(!(alreadyEnabledPwbTab==1 && modeWhenEnablePwbTab==getMode()))
				enablePwbTab();
		}
	}

	/**
	 * Records the disabled state and mode first, then clears and disables each PWB control. After
	 * unticking a box it calls that box's handler, so the controls that depend on it are switched
	 * off as well.
	 */
	private void disablePwbTab()
	{
		alreadyEnabledPwbTab=-1;
		modeWhenEnablePwbTab=getMode();
		
		if(useFakt){
			cmbInvoiceLayoutPWB.setSelectedItem(null);
			cmbInvoiceLayoutPWB.setEnabled(false);
			cmbInvoiceLayoutPWB.setNotNull(false);
		}
		
		rbClients.setEnabled(false);
		rbClients.setSelectedValue(0);
		// Client radio goes to value 0 before actionCustomerClients, so the handler updates the
		// client options from that value.
		actionCustomerClients();
		
		// Allow-repair goes back to the setting value even though the radio is disabled at the
		// end.
		rbAllowRepair.setSelectedValue(settingAllowRepair);	
		
		cbAllowUnknownClient.setEnabled(false);
		cbAllowUnknownClient.setSelected(false);
		
		cbAllowPoolClient.setEnabled(false);
		cbAllowPoolClient.setSelected(false);
		cmbAllowPoolClient.setEnabled(false);			
		cmbAllowPoolClient.setNotNull(false);
		cmbAllowPoolClient.clearField();
		
		cbInscan.setSelected(false);
		cbInscan.setEnabled(false);
		actionInscan();
		
		cbAcceptItems.setSelected(false);
		cbAcceptItems.setEnabled(false);
		actionAcceptItems();
		
		cbAcceptItemsInactive.setSelected(false);
		cbAcceptItemsInactive.setEnabled(false);
		actionAcceptItemsInactive();
				
		rbAcceptProducts.setEnabled(false);
														   
		cbPrintSticker.setEnabled(false);	
		cbPrintSticker.setSelected(false);
		cbPrintWashList.setEnabled(false);
		cbPrintWashList.setSelected(false);
		cbPresortCustomer.setEnabled(false);
		cbPresortCustomer.setSelected(false);
		cbOutscanBulk.setEnabled(false);
		cbOutscanBulk.setSelected(false);
			
		cmbReturnItems.setEnabled(false);
		cmbSortPer.setEnabled(false);
		cmbOutScanSortForResidential.setEnabled(false);
						
		txtCustomerNameOnLabelPwb.setEnabled(false);
		txtCustomerNameOnLabelPwb.setText("");
											
		cmbLabelLayout.setNotNull(false);
		cmbLabelLayout.setSelectedItem(null);
		cmbLabelLayout.setEnabled(false);
		
		// An open price dialog is cancelled before its field is cleared, except in mode 3.
		if(txtLabelPrice.dialog!=null && getMode()!=3)
			txtLabelPrice.dialog.actionCancel();
		txtLabelPrice.setEnabled(false);
		txtLabelPrice.clearField();
		
		if(txtPatchPrice.dialog!=null && getMode()!=3)
			txtPatchPrice.dialog.actionCancel();
		txtPatchPrice.setEnabled(false);
		txtPatchPrice.clearField();
		
		txtFirstTimeFreeOfCharge.setIntValue(0);
		txtFirstTimeFreeOfCharge.setEnabled(false);
		cbShowQtyReceived.setEnabled(false);
		cbShowQtyReceived.setSelected(false);
		cbShowIDCodes.setEnabled(false);
		cbShowIDCodes.setSelected(false);
		cbPrintLatePieces.setEnabled(false);
		cbPrintLatePieces.setSelected(false);
		cmbPricePWB.setSelectedOption(0);
		cmbPricePWB.setEnabled(false);
		cmbLayoutClient.setSelectedItem(null);
		cmbLayoutClient.setEnabled(false);
		cmbLayoutClient.setNotNull(false);
		
		if(usePwbRent)
		{
			cbAllowRentPWB.setEnabled(false);
			cbAllowRentPWB.setSelected(false);
		}
		
		if(cbOneTimeCharge!=null)
		{
			cbOneTimeCharge.setEnabled(false);
			cbOneTimeCharge.setSelected(false);
			srfOneTimeChargeProduct.setEnabled(false);
			srfOneTimeChargeProduct.setNotNull(false);
		}
		
		if(useResidentDelNote)
		{
			cmbResDeliveryNoteLayout.setSelectedItem(null);
			cmbResDeliveryNoteLayout.setEnabled(false);
			cmbResDeliveryNoteLayout.setNotNull(false);
		}
		
		if(cbAllowClientInvoiceEmailing!=null)
		{
			cbAllowClientInvoiceEmailing.setEnabled(false);
			cbAllowClientInvoiceEmailing.setSelected(false);
		}
		
		if(cbInvoiceSpecialScans!=null)
		{
			cbInvoiceSpecialScans.setEnabled(false);
			cbInvoiceSpecialScans.setSelected(false);
		}
		// Resets the inactive-client service days to 0 when that setting is active.
		enableInactiveClientsServiceDays(false);
		rbClientFilter.setEnabled(false);
		rbAllowRepair.setEnabled(false);
	}

	/**
	 * Excess invoice layout is editable only while the capped-invoice box is ticked; unticking
	 * also clears the layout.
	 */
	private void actionExcessInvoices()
	{
		cmbExcessInvoiceLayoutPWB.setEnabled(cbCappedClientInvoicesPWB.isSelected());
		
		if(!cbCappedClientInvoicesPWB.isSelected())
			cmbExcessInvoiceLayoutPWB.setSelectedItem(null);
	}

	/**
	 * Returns without recording anything for access level 1 or mode 3, so a later call can still
	 * enable the tab. Otherwise it records the enabled state, enables the controls according to
	 * the fixed flags, and on the first enable applies defaults for mode 1 or for a mode 2
	 * customer without residential settings.
	 */
	private void enablePwbTab()
	{
		if(getAccessLevel()==1 || getMode()==3)
			return;
		
		alreadyEnabledPwbTab=1;
		modeWhenEnablePwbTab=getMode();
		
		boolean clientsConnected=false;
		// In mode 2 the client radio is locked when the stored residential settings report
		// connected clients.
		if(getMode()==2 && initialCustomer.getCustomerResidentialSettings()!=null)
			clientsConnected=initialCustomer.getCustomerResidentialSettings().areClientsConnected();
				
		rbClients.setEnabled(!clientsConnected);
		actionCustomerClients();
		actionAllowClients();		
		
		if(useFakt)
		{
			cmbInvoiceLayoutPWB.setEnabled(true);
			cmbInvoiceLayoutPWB.setNotNull(true);
		}
		
		// Inscan can be changed only when its setting is not fixed and either the invoicing basis
		// is not 1 or bulk inscan is allowed. It is ticked when bulk inscan is above 0 or the
		// basis is 1; for example basis 1 with bulk 0 gives a ticked, locked box.
		cbInscan.setEnabled(!fixedSettingInscanBulkAllowed && (clientInvoicedBasedOn!=1 || settingInscanBulkAllowed>0));
		cbInscan.setSelected(settingInscanBulkAllowed>0 || clientInvoicedBasedOn==1);
		if(settingInscanBulkAllowed>0)		
			rbInscan.setSelectedValue(settingInscanBulkAllowed);
		actionInscan();
		
		cbAcceptItems.setEnabled(!fixedSettingAcceptOtherClient);
		actionAcceptItems();
		cbAcceptItemsInactive.setEnabled(true);
		// Option 2 of return-inactive is only shown for special-client settings of 3 or more.
		rbReturnInactive.getRBButton(2).setVisible(settingSpecialClients>=3);
		actionAcceptItemsInactive();
						
		rbAcceptProducts.setEnabled(!fixedSettingAcceptResProducts);
								
		cbPrintSticker.setEnabled(true);
		cbPrintWashList.setEnabled(true);
		cbPresortCustomer.setEnabled(!fixedSettingPresortAllowed);
		cbPresortCustomer.setDefaultValue(settingPresortAllowed);
		cbOutscanBulk.setEnabled(true);
		
		cmbReturnItems.setEnabled(true);
		cmbSortPer.setEnabled(true);
		cmbOutScanSortForResidential.setEnabled(true);
			
		// Only one name-on-label field is editable at a time: the PWB field is editable only when
		// the garment field is not, and when the garment field is editable its text is copied
		// across.
		txtCustomerNameOnLabelPwb.setEnabled(!txtCustNameOnLabel.isEnabled());
		if(txtCustNameOnLabel.isEnabled())
			txtCustomerNameOnLabelPwb.setText(txtCustNameOnLabel.getText());
		
		cmbLabelLayout.setEnabled(true);
		cmbLabelLayout.setNotNull(true);
		
		txtLabelPrice.setEnabled(true);
		txtPatchPrice.setEnabled(true);
		txtFirstTimeFreeOfCharge.setEnabled(true);
		cbPrintLatePieces.setEnabled(true);
		cbShowQtyReceived.setEnabled(true);
		cbShowIDCodes.setEnabled(true);
		cmbPricePWB.setEnabled(true);
		cmbLayoutClient.setEnabled(true);
		cmbLayoutClient.setNotNull(true);
		if(useResidentDelNote)
			cmbResDeliveryNoteLayout.setEnabled(true);
		rbClientFilter.setEnabled(!fixedSettingClientFilterAssignProducts);
		rbAllowRepair.setEnabled(!fixedSettingAllowRepair);
		
		// Mode 1 defaults are applied once per form, guarded by firstTimePwb, which
		// putDefaultValuesForPWB also reads and clears.
		if(getMode()==1 && firstTimePwb)
		{
			if(useFakt)
				cmbInvoiceLayoutPWB.setDefaultFormLayout();
			cbInscan.setSelected(settingInscanBulkAllowed>0 || clientInvoicedBasedOn==1);
			actionInscan();
			
			if(settingInscanBulkAllowed>0)
				rbInscan.setSelectedValue(settingInscanBulkAllowed);
			
			cbAcceptItems.setSelected(settingAcceptOtherClient>0);
			actionAcceptItems();
			if(settingAcceptOtherClient>0)
				rbReturn.setSelectedValue(settingAcceptOtherClient);
			
			// Accept-products uses value 1 when the setting is true and 2 when it is false.
			rbAcceptProducts.setSelectedValue(settingAcceptResProducts?1:2);
			cbPresortCustomer.setSelected(settingPresortAllowed);			
				
			cmbReturnItems.setSelectedOption(1);						
			txtFirstTimeFreeOfCharge.setIntValue(0);
																	
			cmbLayoutClient.setDefaultFormLayout();
			
			if(useResidentDelNote)
				cmbResDeliveryNoteLayout.setDefaultFormLayout();
		
			rbClientFilter.setSelectedValue(settingClientFilterAssignProducts);
			rbAllowRepair.setSelectedValue(settingAllowRepair);
			
			firstTimePwb=false;
		}
		
		//Defaults for an existing customer that has no residential settings yet.
		if(getMode()==2 && initialCustomer.getCustomerResidentialSettings()==null && firstTimePwb)
		{
			cbInscan.setSelected(settingInscanBulkAllowed>0 || clientInvoicedBasedOn==1);
			actionInscan();
			
			cmbReturnItems.setSelectedOption(1);
			rbAcceptProducts.setSelectedValue(settingAcceptResProducts?1:2);	
			if(useFakt)
				cmbInvoiceLayoutPWB.setDefaultFormLayout();
			cmbLayoutClient.setDefaultFormLayout();
			
			if(useResidentDelNote)
				cmbResDeliveryNoteLayout.setDefaultFormLayout();
			
			rbClientFilter.setSelectedValue(settingClientFilterAssignProducts);	
			rbAllowRepair.setSelectedValue(settingAllowRepair);	
			
			firstTimePwb=false;
		}
		
		if(usePwbRent)
		{
			cbAllowRentPWB.setEnabled(true);
			// Allow-rent is ticked on every enable, not only the first one.
			cbAllowRentPWB.setSelected(true);			
		}
		
		if(cbOneTimeCharge!=null)
		{
			// One-time charge can be edited only when its setting is a default; it is ticked when
			// the setting is 1 or the stored residential settings say 1.
			cbOneTimeCharge.setEnabled(isSettingOneTimeChargeAsDefault && getAccessLevel()!=1 && getMode()!=3);
			cbOneTimeCharge.setSelected(settingOneTimeCharge==1 || (initialCustomer.getCustomerResidentialSettings() !=null && initialCustomer.getCustomerResidentialSettings().getOneTimeCharge()==1));
			srfOneTimeChargeProduct.setEnabled(cbOneTimeCharge.isSelected());
		}
		
		if(cbAllowClientInvoiceEmailing!=null)
		{
			cbAllowClientInvoiceEmailing.setEnabled(getAccessLevel()!=1 && getMode()!=3);
			try
			{
				// Emailing stays enabled only if an email setting exists for the client-invoice
				// document type; if the lookup fails, the enabled state from the line above
				// remains.
				boolean existsEmailSettingClientInvoices=ProxyAppServer.getInstance().getApplicationAccessMgr().existEmailSettingForDocType(ABSSettings.getCurrentBusinessUnit().getPlant().getID(),24);				
				if(!existsEmailSettingClientInvoices)
					cbAllowClientInvoiceEmailing.setEnabled(false);
			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);				
			}
			cbAllowClientInvoiceEmailing.setSelected(initialCustomer.getCustomerResidentialSettings() !=null && initialCustomer.getCustomerResidentialSettings().isAllowClientInvoiceEmailing());
		}
		
		if(cbInvoiceSpecialScans!=null)
		{
			// In mode 1 the special-scans box follows the system setting; in other modes it
			// follows the stored residential settings, or is cleared when there are none.
			cbInvoiceSpecialScans.setEnabled(defaultSsInvoiceSpecialScans && getAccessLevel()!=1 && getMode()!=3);
			if(getMode()==1)
				cbInvoiceSpecialScans.setSelected(ssInvoiceSpecialScans==1);
			else
				cbInvoiceSpecialScans.setSelected(initialCustomer.getCustomerResidentialSettings() !=null && initialCustomer.getCustomerResidentialSettings().getInvoiceSpecialScans()==1);
		}
		
		enableInactiveClientsServiceDays(true);
	}

	/**
	 * When enabling, the service-days controls are shown only if inactive client dates are in use,
	 * and in mode 1 the spinner takes the setting value. When disabling with that setting active,
	 * the spinner is locked and set to 0. With the setting at 0, disabling changes nothing.
	 */
	private void enableInactiveClientsServiceDays(boolean enable)
	{
		if(enable)
		{
			if (settingInactiveClientDates!=0)
			{
				sfInactiveClientsServiceDays.setVisible(true);
				lblContinueServiceClients.setVisible(true);
				lblDaysAfterDateInactive.setVisible(true);
				sfInactiveClientsServiceDays.setEnabled(!fixedSettingInactiveClientServiceDays);				
				if(getMode()==1)
					sfInactiveClientsServiceDays.setValue(settingInactiveClientServiceDays);
			}
			else
			{
				sfInactiveClientsServiceDays.setVisible(false);	
				lblContinueServiceClients.setVisible(false);
				lblDaysAfterDateInactive.setVisible(false);
			}
		}
		else
		{
			if (settingInactiveClientDates!=0)
			{
				sfInactiveClientsServiceDays.setEnabled(false);
				sfInactiveClientsServiceDays.setValue(0);
			}			
		}	
	}

	/**
	 * Returns whether the customer may switch from billing in advance to billing in arrear, and on
	 * some paths stores the new cut-off date in newCutOffDate. The checks run in order: no
	 * processing or invoicing in this BU allows it; a failing second server check refuses it with
	 * a message; no earlier generated invoice with a next period start allows it; a test invoice
	 * refuses it. Otherwise the date is proposed and confirmed through a dialog. A server failure
	 * returns true.
	 */
	protected boolean canChangeInAdvanceToInArrear(Customer cust)
	{
		try
		{
			// The two checks differ only in their last argument; the first returning false allows
			// the change right away, and the second returning false refuses it with an error.
			if(!ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedOrInvoicedByBU(cust.getID(),ABSSettings.getCurrentBusinessUnit().getID(),false,false))
				return true;
			
			if(!ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedOrInvoicedByBU(cust.getID(),ABSSettings.getCurrentBusinessUnit().getID(),false,true))
			{
				JOptionPane.showMessageDialog(this,res.getString("msgCannotChangeInAdv")+"\n"+res.getString("msgNotInvoiceBU"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			Date today = new Date(System.currentTimeMillis());
			Date oldCutOffDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getLastCutOffDate(cust.getID(),false));
			InvoiceHeader previousGeneratedInvoice = ProxyAppServer.getInstance().getBillingMgr().getPreviousGeneratedInvoice(cust.getID());				 
		
			//If there are no previous invoices then can change...(a date hasn't been suggested yet)
			if(previousGeneratedInvoice==null || previousGeneratedInvoice.getNextPeriodStartDate()==null)
				return true;
			
			if(previousGeneratedInvoice.getStatus().getID()==statusIDTestInvoice)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgCannotChangeInAdv")+"\n"+res.getString("msgExistsTestInvoices"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
								
			// Proposed cut-off starts as today but moves to the day after the old cut-off when
			// today is not later: with an old cut-off on the 10th, today the 8th gives the 11th,
			// while today the 15th stays the 15th.
			Date defaultNewCutOffDate = today;
			
			// With no old cut-off date the user is told and the change is allowed, but
			// newCutOffDate is not set on this path.
			if(oldCutOffDate==null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgNoCutOffDate")+"\n "+ res.getString("msgCustSave"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return true;
			}
			
			if(ABSUtil.compareSQLDates(today,oldCutOffDate)<=0)
				defaultNewCutOffDate = ABSUtil.getDatePlusDays(oldCutOffDate, 1);
			
			// With invoice jobs, the customer is first set on the selected cluster; if the cluster
			// members have a most recent cut-off date, that date replaces the proposal.
			if(useInvoiceJob)
			{			
				setSingleCluster(cust,(Cluster)cmbCluster.getSelectedItem());
				ArrayList clusters = cust.getAllCustomersPerCluster();

				if(clusters!=null && clusters.size()>0)
				{								
					Date temp = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getMostRecentCutOffDateFromClusters(clusters));	
					
					if(temp!=null)
						defaultNewCutOffDate = temp;
				}				
			}
			
			// With invoice per activity no dialog is shown, and the old cut-off date is kept as
			// the new one.
			if(hasInvoicePerActivity)
			{
				newCutOffDate=oldCutOffDate;
				return true;
			}
			
			// The dialog's date becomes newCutOffDate; no date means the change is refused.
			JCustomerInner.DateInputDialog dialog = new JCustomerInner.DateInputDialog(this.getParentFrame(),defaultNewCutOffDate,oldCutOffDate);
			newCutOffDate=dialog.getDate();
			
			if(newCutOffDate!=null)
				return true;
			else
				return false;
			
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
			return true;
		}
	}

	/**
	 * Only at access level 1 is the call passed to the superclass. After that, each control whose
	 * setting is fixed is disabled again whatever the argument, the allow handler refreshes the
	 * repair options, and rbSendStatement, if present, follows the argument.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		if(getAccessLevel()==1)
			super.setEnabled(enabled);
		
		if(settingLegacyCode==2)
			txtLegacyCode.setEnabled(false);
		
		if(fixedSettingSoilCount)
			cbSoilCount.setEnabled(false);
		
		if(fixedRepairRented)
			cbAllow.setEnabled(false);
		 
		if(fixedRepairCog)
			cbAllowCOG.setEnabled(false);
		
		actionAllowSelected();
		
		if(fixedChargeWashFirstIssue)
			cbChargeWashFirstIssue.setEnabled(false);
		
		if(fixedSettingConsignment)
			cbConsignmentNote.setEnabled(false);
		
		// The batch suppress-printing box is set from its fixed flag both ways, not just disabled.
		cbSuppressPrintingDelNotesBatch.setEnabled(!sysSettingSuppressPrintingDelNotesBatchFixed);
		
		if(sysSettingSuppressPrintingDelNotesFixed)
			cbSuppressPrintingDelNotes.setEnabled(false);
		
		// The linen suppress box is locked for setting values 0, 2 and 4; for other values it is
		// left as it is.
		if(settingSuppressColDelNoteLinen==0 || 
				settingSuppressColDelNoteLinen==2 ||
				settingSuppressColDelNoteLinen==4)
			cbSuppressColDelNoteLinen.setEnabled(false);				
		
		if(fixedSettingChargeResidualValue)
			cbChargeResidualValue.setEnabled(false);
		
		if(usePWB && fixedSettingAcceptResProducts)
			rbAcceptProducts.setEnabled(false);
		
		if(usePWB && fixedSettingClientFilterAssignProducts)
			rbClientFilter.setEnabled(false);
		
		if(rbSendStatement!=null)
			rbSendStatement.setEnabled(enabled);	
		
		if(usePWB && fixedSettingAllowRepair)
			rbAllowRepair.setEnabled(false);
	}


  /**
   * Sets enable or disable all the controls that were inserted in order to provide the possibility
   * to configure the access of the customer and employees to the Web Portal
   *
   * @param enabled specify with boolean value (true or false) if the controls must be enabled or disabled
   */
  protected void setControlsEnabled(boolean enabled) {
    // Each web portal box is ticked and enabled together, so enabling the portal switches every
    // option on and disabling switches them all off.
    cbStockCountWebPortal.setSelected(enabled);
    cbStockCountWebPortal.setEnabled(enabled);
    cbOrderByDateWebPortal.setSelected(enabled);
    cbOrderByDateWebPortal.setEnabled(enabled);
    cbMaintainStandardDelivery.setSelected(enabled);
    cbMaintainStandardDelivery.setEnabled(enabled);
    cbMaintainStockLevels.setSelected(enabled);
    cbMaintainStockLevels.setEnabled(enabled);
    cbOrderLinen.setSelected(enabled);
    cbOrderLinen.setEnabled(enabled);
    cbOrderGarments.setSelected(enabled);
    cbOrderGarments.setEnabled(enabled);
    cbOrderSalesItems.setSelected(enabled);
    cbOrderSalesItems.setEnabled(enabled);
    cmbMaxOrderQtyWeb.setEnabled(enabled);
    cbGarmentsWebPortal.setSelected(enabled);
    cbGarmentsWebPortal.setEnabled(enabled);
    cbWearerWebPortal.setSelected(enabled);
    cbWearerWebPortal.setEnabled(enabled);
    emailAddressForWebTabPanel.getTxtEmailAddress().setEnabled(enabled);
    txtPassword.setEnabled(enabled);
    cbGarmentsUseFunctions.setSelected(enabled);
    cbGarmentsUseFunctions.setEnabled(enabled);
    // The password is cleared when the controls are disabled, and it is mandatory only while they
    // are enabled.
    if (!enabled)
      txtPassword.setText("");
    txtPassword.setNotNull(enabled);
    //Residential Customers
    cbResidentialWebPortal.setSelected(enabled);
    cbResidentialWebPortal.setEnabled(enabled);
    cbShowWebPortalBilling.setSelected(enabled);
    cbShowWebPortalBilling.setEnabled(enabled);
    cbShowWebPortalDelayedPieces.setSelected(enabled);
    cbShowWebPortalDelayedPieces.setEnabled(enabled);
    cbAutoApproveWebWorkOrder.setSelected(enabled);
    cbAutoApproveWebWorkOrder.setEnabled(enabled);
    cbApproveSupervisorRequired.setEnabled(enabled);

    // Label radio buttons 1 to 3 are each set individually, and the label printer selection is
    // cleared on every call.
    rbLabels.getRBButton(1).setSelected(enabled);
    rbLabels.getRBButton(1).setEnabled(enabled);
    rbLabels.getRBButton(2).setSelected(enabled);
    rbLabels.getRBButton(2).setEnabled(enabled);
    rbLabels.getRBButton(3).setSelected(enabled);
    rbLabels.getRBButton(3).setEnabled(enabled);
    cmbLabelPrinter.setEnabled(enabled);
    cmbLabelPrinter.setSelectedIndex( -1);
    cbItemsReceivedFromLaundry.setEnabled(enabled);
    cbItemsToSendToLaundry.setEnabled(enabled);

  }

  /**
   * Updates contact person combo box model and enables and disables the combo depending on action and contact person activity
   * @param o PersistentObject to be added/deleted in/from combo
   * @param delete boolean
   */
  public void updateContactPerson(PersistentObject o, boolean delete) {
    // The argument must be a ContactPerson, because it is cast without a check.
    ContactPerson cp = (ContactPerson) o;
    boolean unavailableCP = false;
    // Checked before updateModel, while a deleted or deactivated person may still be the selected
    // statement contact.
    if ( ( (delete || !cp.isActive()) && cp.equals(
        cmbStatementContactPerson.getSelectedItem()))) {
      //The deleted or deactivated CP is the currently selected stmt CP
      unavailableCP = true;
    }

    cmbStatementContactPerson.updateModel(o, delete);

    //If a CP is added/modified and is active and no stmt CP is selected the new CP is proposed as stmtContactPerson
    if (!delete && cp.isActive() && cmbStatementContactPerson.getModel().getSize() > 0 && cmbStatementContactPerson.getSelectedIndex() == -1) {
      int op = JOptionPane.showConfirmDialog(this, res.getString("msgSetContactPerson"),
                                             res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
      if (op == JOptionPane.YES_OPTION) {
        // The choice is set on both the model and the combo, and the person is marked as invoice
        // contact.
        cmbStatementContactPerson.getModel().setSelectedItem(o);
        cmbStatementContactPerson.setSelectedItem(o);
        cp.setInvoiceContactPerson(true);
      }
    }

    //If the stmt CP is deleted or deactivated then an active CP from the combo is proposed.
    //If the user chooses "No" or there are no available CPs in combo stmt CP is set to empty
    if (unavailableCP) {
      ContactPerson eligibleCP = cmbStatementContactPerson.
          getActiveContactPerson(true);
      // Offers the first active person from the combo as the replacement; declining, or having
      // none, leaves no statement contact selected.
      if (eligibleCP != null) {
        int op = JOptionPane.showConfirmDialog(this,
                                               res.getString("msgChangeContactPerson1") + " " +
                                               eligibleCP.getName() + " " +
                                               res.getString("msgChangeContactPerson2"),
                                               res.getString("msgWarning"),
                                               JOptionPane.YES_NO_OPTION);
        if (op == JOptionPane.YES_OPTION) {
          cmbStatementContactPerson.getModel().setSelectedItem(eligibleCP);
          cmbStatementContactPerson.setSelectedItem(eligibleCP);
        }
        else {
          cmbStatementContactPerson.setSelectedIndex( -1);
        }
      }
      else {
        cmbStatementContactPerson.setSelectedIndex( -1);
      }
    }

    // An empty list disables the combo; otherwise it is editable except in mode 3 or at access
    // level 1.
    if (cmbStatementContactPerson.getModel().getSize() == 0) {
      cmbStatementContactPerson.setEnabled(false);
    }
    else {
      cmbStatementContactPerson.setEnabled(getMode() != 3 && getAccessLevel() != 1);
    }

  }

  /**
   * Works out ediMethod and whether it may be edited, then applies it through setEdiMethod. When
   * the customer is not its own debtor, the debtor's pay-by customer or the debtor itself supplies
   * the method and editing is off. For its own debtor, an existing pay-by customer supplies it,
   * otherwise the customer's own method stays editable, and with newPayByCust the selected pay-by
   * customer supplies it. Null arguments return without changes.
   */
  protected void retrieveEdiMethod(Customer c, Customer debtor,
                                   boolean newPayByCust) {
    if (c == null || debtor == null) {
      return;
    }
    // ILN number can be edited only at access level 0 outside mode 3.
    txtILNNumber.setEnabled(getMode() != 3 &&
                            getAccessLevel() == 0);

    if (c.getID() != debtor.getID()) {
      // Edi method is taken from the debtor or its payByCustomer
      if (debtor.getCustomerBillingInfo() != null) {
        // If the debtor has billing info but no pay-by customer, ediMethod and its enabled flag
        // keep their previous values.
        if (debtor.getCustomerBillingInfo().getPayByCustomer() != null) {
          ediMethod = debtor.getCustomerBillingInfo().getPayByCustomer().getEdiMethod();
          ediMethodIsEnabled = false;
        }
      }
      else {
        ediMethod = debtor.getEdiMethod();
        ediMethodIsEnabled = false;
      }
    }
    else {
      if (!newPayByCust) {
        if (c.getCustomerBillingInfo() != null &&
            c.getCustomerBillingInfo().getPayByCustomer() != null) {
          ediMethod = c.getCustomerBillingInfo().getPayByCustomer().getEdiMethod();
          ediMethodIsEnabled = false;
        }
        else {
          ediMethod = c.getEdiMethod();
          ediMethodIsEnabled = true;
        }
      }
      else {
        //NEW PayByCustomer
        Customer pc = srfPayByCustomer.getSelectedCustomer();
        // No pay-by customer selected leaves ediMethod and its flag unchanged.
        if (pc != null) {
          ediMethod = pc.getEdiMethod();
          ediMethodIsEnabled = false;
        }
      }
    }
    setEdiMethod(ediMethod);
  }
  protected void checkPrintInvoiceType(){
    // Editable only outside mode 3 and above access level 1.
    boolean modMode = getMode() == 3 || getAccessLevel() == 1 ? false : true;
    // Printing makes the print type mandatory, preset to option 2 with useExtInvoiceSMG and option
    // 1 otherwise, and shows option 0 of send-invoice-by; unticking clears the type and hides that
    // option.
    if(cbPrintInvoice.isSelected()){
      cmbPrintInvoiceType.setNotNull(true);
      cmbPrintInvoiceType.setEnabled(modMode);
      cmbPrintInvoiceType.setSelectedOption(useExtInvoiceSMG ? 2 : 1);
      cmbSendInvoiceBy.setOptionVisible(0, true);
      }else{
      cmbPrintInvoiceType.setNotNull(false);
      cmbPrintInvoiceType.setEnabled(false);
      cmbPrintInvoiceType.clearField();
      cmbSendInvoiceBy.setOptionVisible(0, false);
      }

  }

  /**
   * Price fields get fractionDigits, while the direct invoice amount gets invoiceDigits. Fields
   * that belong to optional features are skipped when their feature is off or the field is null.
   */
  protected void setFractionDigitsForPrices(int fractionDigits, int invoiceDigits){
    txtCodeLabelLayoutPrice.setFractionDigits(fractionDigits);
    txtNameLabelLayoutPrice.setFractionDigits(fractionDigits);
    //Patch and Label Prices
    if(usePWB){
      txtLabelPrice.setFractionDigits(fractionDigits);
      txtPatchPrice.setFractionDigits(fractionDigits);
    }
    txtPrepChargePrice.setFractionDigits(fractionDigits);
    if(!hasImageCare && !hasBudgetProtection)
        cmbGarmentInsurance.setFractionDigits(fractionDigits);
    txtRestockingPrice.setFractionDigits(fractionDigits);
    if (txtStockChargePrice != null)
      txtStockChargePrice.setFractionDigits(fractionDigits);
    if (txtDirectInvoice != null)
      txtDirectInvoice.setFractionDigits(invoiceDigits);
    txtRentPrice.setFractionDigits(fractionDigits);
    txtServicePrice.setFractionDigits(fractionDigits);
    if (txtCustomerServiceCostsPrice != null) {
      txtCustomerServiceCostsPrice.setFractionDigits(fractionDigits);
    }
    //Statement handling
    if (isStatementFeeDefined)
      txtStmtHandlingPrice.setFractionDigits(fractionDigits);

  }

  /**
   * Unselect residenatial web portal checkbox
   */
  private void unselectResidenatialWebPortal(){
      // Controls are disabled first and then cleared: the labels radio goes back to value 1 and
      // the printer selection to none.
      cbShowWebPortalBilling.setEnabled(false);
      cbShowWebPortalDelayedPieces.setEnabled(false);
      rbLabels.setEnabled(false);
      cmbLabelPrinter.setEnabled(false);
      cbShowWebPortalBilling.setSelected(false);
      cbShowWebPortalDelayedPieces.setSelected(false);
      rbLabels.setSelectedValue(1);
      cmbLabelPrinter.setSelectedIndex(-1);
  }

  /**
   * Select Residential Web portal checkbox or Unselect all options realted to Residential Web portal.
   */
  protected void selectResidentialWebPortal(){
    if (cbResidentialWebPortal.isSelected()) {
      cbShowWebPortalBilling.setEnabled(true);
      cbShowWebPortalDelayedPieces.setEnabled(true);
      rbLabels.setEnabled(true);
      // The label printer is only needed for label option 2.
      cmbLabelPrinter.setEnabled(rbLabels.getSelectedValue() == 2);
    }else{
      unselectResidenatialWebPortal();
    }
  }

  protected void corelateCustomerNameOnLabel(boolean fromGarment){
    try{
    // With fromGarment true the garment text is copied into the PWB field if the garment field is
    // enabled; with false the PWB text is copied into the garment field if the PWB field is
    // enabled. The PWB field's document listener calls this with false, so a copy into that field
    // copies back only while it is enabled.
    if (usePWB && fromGarment && txtCustNameOnLabel.isEnabled())
      txtCustomerNameOnLabelPwb.setText(txtCustNameOnLabel.getText());
    if (usePWB && !fromGarment && txtCustomerNameOnLabelPwb.isEnabled())
      txtCustNameOnLabel.setText(txtCustomerNameOnLabelPwb.getText());
  }catch(Exception e){
    //for components not set
  }
  }

  @Override
  public void reinitialize()  {
    // Starts every form reset with an empty Customer and clears the ERP flag.
    super.reinitialize();
    calledFromErp = false;
    setCurrentObject(new Customer());
    try {
      userGroup = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup();
      // With bnl the user group is loaded again by ID, so its full data is read from the access
      // manager.
      if (bnl) {
        userGroup = (UserGroup) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(userGroup.getID(), UserGroup.class);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    //credit card auth.
    SysUserProfile sysUser = ProxyAppServer.getInstance().getSysUserProfile();
    // Credit card profile editing follows the current user's authorisation.
    sysuserAthorised = sysUser.isCreditCardAuthorised();
    if(txtCreditCardProfileNumber != null)
      txtCreditCardProfileNumber.setUserAuthorized(sysuserAthorised);
    //end credit card auth.
  }

  @Override
  public void repopulateCombos() {
    if (cmbEDIInfo != null) {
      cmbEDIInfo.refresh();
    }
  }

  protected void refreshPlantDepCombo(){
    // Plant departments are used only with batch jobs.
    if(!useBatchJob) return;
    if (cmbPlantDepartment != null) {
      // A saved customer (ID above 0) gets the departments of its default or processing BUs.
      if (getObject().getID() > 0) {
        cmbPlantDepartment.refreshForCustomersDefOrProcBU(getObject().getID());
      }
      else {
        /* Customer not saved yet: the plant of the selected default Business Unit is used */
        BusinessUnit bu = (BusinessUnit) cmbDefaultBU.getSelectedItem();
        // With no business unit selected, -1 is passed as the plant ID.
        cmbPlantDepartment.refresh(bu != null ? bu.getPlant().getID() : -1L);
      }
    }
  }

  protected void refreshServiceTeamCombo(BusinessUnit defaultBusinessUnit) {
    // -1 stands for no business unit; when the business unit is null nothing is refreshed at all.
    long defaultBusinessUnitID = defaultBusinessUnit != null ? defaultBusinessUnit.getID() : -1L;

    if (cmbServiceTeam != null && defaultBusinessUnit != null) {
      // The selected team is read before the refresh and put back afterwards, so a refresh keeps
      // the user's choice when it is still in the list.
      ServiceTeam serviceTeam = (ServiceTeam) cmbServiceTeam.getSelectedItem();
      if (getObject().getID() > 0)
        cmbServiceTeam.refreshServiceTeamForCustomersBU(getObject().getID(), defaultBusinessUnitID);
      else
        cmbServiceTeam.refreshServiceTeamForCustomersBU( -1L, defaultBusinessUnitID);
      cmbServiceTeam.setSelectedItem(serviceTeam);
    }
  }

  /**
    * refreshes the delivery scheme grids
    */
   public void refreshDeliveryGrids(boolean schemes, boolean stops) {
     // Schemes are reloaded from the server for the current customer's ID; stops use that reloaded
     // customer, or the current object when schemes are not requested. Errors are shown in a
     // dialog.
     try {
       Customer c = (Customer)  getCurrentObject();
       if (schemes) {
         c = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
             genericLoad(c.getID(), Customer.class);

         // in mode 4 the routes of the delivery schemes are cleared
         if (modeForSuppressCheckBoxes == 4 &&
             c.getAllDeliverySchemes() != null) {
           for (Object delivScheme : c.getAllDeliverySchemes()) {
             if (delivScheme instanceof CustomerDeliverySchemePerWeek) {
               ( (CustomerDeliverySchemePerWeek) delivScheme).setAllRoutes(new
                   ArrayList<>());
             }
             else if (delivScheme instanceof CustomerDeliveryScheme) {
               ( (CustomerDeliveryScheme) delivScheme).setAllRoutes(new ArrayList<>());
             }
           }
         }

         deliverySchemesTable.populate(c);
       }

       if (stops) {
         if (modeForSuppressCheckBoxes == 4) {
           // In mode 4 the per-stop table is filled with a new Customer with ID -1, which shows no
           // customer's stops.
           deliverySchemesPerStopTable.populate(new Customer( -1L));
         }
         else {
           // The previous customer ID is reset to -1 before populating the per-stop table.
           deliverySchemesPerStopTable.setPrevCustomerId( -1L);
           deliverySchemesPerStopTable.populate(c);
         }
       }

     }
     catch (Exception ex) {
       ExceptionHandler.handleWithDialog(ex, "Error");
     }
   }


  /**
   * Fills the general, billing and PWB defaults from settings and sets up the special charges and
   * survey types that are added to a new customer. Some controls are also locked here when their
   * setting is fixed.
   */
  protected void putDefaultValues() {
    if (useSortingSystemDVT)
      cbInscanBasedForecast.setSelected(settingInscanBasedForecast);     
    
    cmbCommunicationMethod.setSelectedItem(defCommunicationMethod);

    cmbReturnLinen.setSelectedOption(settingReturnLinen);
        
    
    rbStandardQuantities.setSelectedValue(settingStandardQtyDefinition); 
    
    // When the standard-quantity setting is fixed, only the option it names stays usable: setting
    // 1 disables button 2, and setting 2 disables button 1.
    if (isStandardQtyFixed) {     
      if (settingStandardQtyDefinition == 1)
        rbStandardQuantities.getRBButton(2).setEnabled(false);           
      else if (settingStandardQtyDefinition == 2)
        rbStandardQuantities.getRBButton(1).setEnabled(false);           
    } else {
      rbStandardQuantities.setEnabled(true);
    }

    cmbStandardsBasedOn.setSelectedOption(0);
    // Standards-based-on goes to option 0 and is locked when standard quantities use value 1.
    if (rbStandardQuantities.getSelectedValue() == 1) cmbStandardsBasedOn.setEnabled(false);

    
    cbShortages.setSelected(settingCorrectShortages);
    if (isCorrectShortageFixed) cbShortages.setEnabled(false); else cbShortages.setEnabled(true);
    
    cbOverDeliveries.setSelected(settingCorrectOverDeliveries);
    if (isCorrectOverdeliveriesFixed) cbOverDeliveries.setEnabled(false); else cbOverDeliveries.setEnabled(true);
    
    
    
    if (cmbDeliveryNoteLayout.isVisible())
      cmbDeliveryNoteLayout.setDefaultFormLayout();         
    
    // Skipped when modeForSuppressCheckBoxes is 4, so those values are kept.
    if (modeForSuppressCheckBoxes != 4)
      cbSuppressPrintingDelNotes.setSelected(sysSettingSuppressPrintingDelNotes);
    
    
    // Linen suppression is ticked for setting values 3 and 4 and cleared for all others.
    if ((settingSuppressColDelNoteLinen == 3) ||
        (settingSuppressColDelNoteLinen == 4))
      cbSuppressColDelNoteLinen.setSelected(true);
    else
      cbSuppressColDelNoteLinen.setSelected(false); 
    
    
    // A consignment level above 0 ticks the consignment note box, runs its handler, and then
    // selects the level as an option.
    if (settingConsignmentNoteLevel > 0) {
      cbConsignmentNote.setSelected(true);
      actionConsignmentNote();
      cmbConsignmentNoteLevel.setSelectedOption(settingConsignmentNoteLevel);
    }  
        
    cmbConsignmentNoteLayout.setDefaultFormLayout();
    
    
    cbSoilCount.setSelected(settingSoilCount);
    cbUsesBundles.setSelected(settingUsesBundles);
    cbBulkDelivery.setSelected(settingBulkDelivery);
    
       
    // With billing tab setting 2, the state list is refreshed for the selected country, tax and
    // frequency go to value 1, and an invoice layout that came from the ERP is kept unless it is
    // empty.
    if (settingBillingTab == 2) {      
      cmbStates.refresh((Country) cmbCountry.getSelectedItem(), false, false);
      rbTax.setSelectedValue(1);
      if (!calledFromErp || cmbInvoiceLayout.getSelectedItem() == null)
        cmbInvoiceLayout.setDefaultFormLayout();  
      rbFrequency.setSelectedValue(1);   
      txtMinInvoiceAmount.setValue(settingMinimumInvoiceAmount); 
      cbWeeklyMinInvAmount.setSelected(false); 
    }
    
  
    refreshInvoiceFreqComboBox(ABSSettings.getCurrentBusinessUnit());
    
    
    // With billing tab setting 1, VAT is charged and the weekly minimum box is ticked whenever a
    // minimum invoice amount other than 0 is set.
    if (settingBillingTab == 1) {
      cbChargeVat.setSelected(true);
      actionChargeVat();
      cmbInvoiceLayout.setDefaultFormLayout();
             
      txtMinInvoiceAmount.setValue(settingMinimumInvoiceAmount); 
      cbWeeklyMinInvAmount.setSelected(settingMinimumInvoiceAmount != 0.0);
      
     
      if (!calledFromErp) {   
        // map the default invoice method onto the rent period and the additions-only flag
        switch (settingInvoiceMethod) {
            case 0:
              rbRentPeriod.setSelectedValue(0);
              cbCorrectAdditionsOnly.setSelected(false);                                                                                      
              break;
              
            case 1:
              rbRentPeriod.setSelectedValue(1);
              cbCorrectAdditionsOnly.setSelected(true);  
              break;
              
            case 2:
              rbRentPeriod.setSelectedValue(1);
              cbCorrectAdditionsOnly.setSelected(false);  
              break;
               
            default : break; 
        }

        // Additions-only is editable only when the method is not fixed, is above 0, access level
        // is not 1 and mode is not 3; for example an unfixed method 2 leaves it editable.
        cbCorrectAdditionsOnly.setEnabled(!fixedSettingInvoiceMethod && 
                                          (settingInvoiceMethod > 0) &&                                               
                                          (getAccessLevel() != 1)    && 
                                          (getMode() != 3) 
                                          );       
      }
      
      if (fixedSettingInvoiceMethod)
        rbRentPeriod.setEnabled(false);
    }
    
    // Removes the rows left in an open invoice appendix dialog.
    if (dialog8 != null)
      dialog8.removeAllRows(); 
    
   
    ArrayList<SpecialCharge> specialCharges = null;
        
    // Special charges that the selection criteria mark for new customers are copied field by field
    // into CustomerSpecialCharge objects with DB flag 'I', each keeping the source charge's ID.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("autoAddToNewCustomer", 1, "Y", 9);

    try {
      specialCharges = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, SpecialCharge.class);
      if (specialCharges != null && specialCharges.size() > 0) {
        customerSpecialCharges = new ArrayList<CustomerSpecialCharge>(specialCharges.size());
        for (SpecialCharge sch : specialCharges) {
          CustomerSpecialCharge csc = new CustomerSpecialCharge();
          csc.setCode(sch.getCode()); 
          csc.setAllDescriptions(sch.getAllDescriptions());
          csc.setNewAmount(sch.getNewAmount()); 
          csc.setNewPercentage(sch.getNewPercentage());
          csc.setOldAmount(sch.getOldAmount()); 
          csc.setOldPercentage(sch.getOldPercentage());
          csc.setStartDate(sch.getStartDate()); 
          csc.setFixedAmount(sch.isFixedAmount());
          csc.setID(sch.getID());             
          csc.setDbFlag('I'); 
          csc.setMinimumAmount(sch.getMinimumAmount());
          csc.setMaximumAmount(sch.getMaximumAmount());
          customerSpecialCharges.add(csc);          
        }          
      }  
      else customerSpecialCharges = new ArrayList<CustomerSpecialCharge>();      
    }    
    catch (Exception e) { 
      customerSpecialCharges = new ArrayList<CustomerSpecialCharge>(); 
      ExceptionHandler.handle(e);
    }    

    
    surveyTypes = new ArrayList<CustomerSurveyType>();
    
    // Active survey types marked for new customers become CustomerSurveyTypes with the type's
    // frequency as interval and a first survey one week from today.
    SelectionCriteria sc2 = new SelectionCriteria();
    sc2.addCondition("active", 1, "Y", 9);
    sc2.addCondition("autoAddNewCustomer", 1, "Y", 9);
    try {
      ArrayList<SurveyType> data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc2, SurveyType.class);
      if (data != null)
        for (SurveyType st : data) {
          CustomerSurveyType cst = new CustomerSurveyType();
          cst.setSurveyType(st);
          cst.setSurveyInterval(st.getFrequency());
          cst.setNextSurveyDate(ABSUtil.getDatePlusWeeks(new Date(System.currentTimeMillis()), 1));   
          cst.setDbFlag('I');
          surveyTypes.add(cst);
        }
                
    }
    catch (Exception e) { ExceptionHandler.handle(e);}
    
    
    // With batch jobs, the plant department comes from the workstation settings.
    if (useBatchJob)
      cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
    
    if (useWearerGarmentsBudget) {
      cbUseWearerGarmentsBudget.setSelected(settingWearerGarmentsBudget);  
      if (isWearerGarmentsBudgetFixed) {
        cbUseWearerGarmentsBudget.setEnabled(false);
      } else {
        // When the wearer budget setting is not fixed, only access level 0 outside mode 3 may
        // change it.
        cbUseWearerGarmentsBudget.setEnabled((getAccessLevel() == 0) &&                                                   
                                             (getMode() != 3));
      }
    }
    
    if (usePWB) {
      // Accept-products uses 1 for true and 2 for false; the client filter is set only when
      // modeForSuppressCheckBoxes is 1.
      rbAcceptProducts.setSelectedValue(settingAcceptResProducts? 1:2);
      if (modeForSuppressCheckBoxes == 1)
        rbClientFilter.setSelectedValue(settingClientFilterAssignProducts);
      rbAllowRepair.setSelectedValue(settingAllowRepair);
    }
    
    
    if (cmbMaxOrderQtyWeb != null) {
      cmbMaxOrderQtyWeb.setDefaultOptionValue(0);
    }
  }

  protected void putDefaultValuesAddOrModify() {
    // With Micross and a visible legacy code, a new legacy number is the current maximum plus 1
    // (for example 120 gives "121"), unless called from the ERP. The loading program copies the
    // legacy code in both cases.
    if (useMicross && txtLegacyCode.isVisible()) {   
      try {
        if (!calledFromErp) {
          txtLegacyCode.setText(ProxyAppServer.getInstance().getCustomerMgr().getMaxLegacyCustomerNumber() + 1L + ""); 
        }   

        txtLoadingProgram.setText(txtLegacyCode.getText()); 
      }
      catch (Exception e) { ExceptionHandler.handle(e);}
    }
  }

  /**
   * Applies the garment settings and records each value as the control's default as well, so the
   * selection and its default always match after this call. Fallbacks keep the rent and emblem
   * combos from ending up empty.
   */
  protected void putDefaultValuesForGarments() {    
    cmbReturnGarments.setSelectedOption(settingReturnGarments);
    cmbReturnGarments.setDefaultOptionValue(settingReturnGarments);
    cmbOutScanSort.setSelectedOption(0);
    cmbOutScanSort.setDefaultOptionValue(0);
    
    // Repair options come from one setting: any value other than 0 allows repairs and 2 also
    // charges them, so 1 gives allowed but not charged.
    cbAllow.setSelected(settingRepairRented != 0); 
    cbAllow.setDefaultValue(settingRepairRented != 0);
    
    cbAllowCOG.setSelected(settingRepairCog != 0);
    cbAllowCOG.setDefaultValue(settingRepairCog != 0);
    // The allow handler runs after both allow boxes are set and before the charge boxes change.
    actionAllowSelected();
    
    cbChargeRepairs.setSelected(settingRepairRented == 2); 
    cbChargeRepairs.setDefaultValue(settingRepairRented == 2);
    
    cbChargeRepairsCOG.setSelected(settingRepairCog == 2);
    cbChargeRepairsCOG.setDefaultValue(settingRepairCog == 2);
    
    cbChargeWashFirstIssue.setSelected(settingChargeWashFirstIssue);
    cbChargeWashFirstIssue.setDefaultValue(settingChargeWashFirstIssue);
    
    cbChargeResidualValue.setSelected(settingChargeResidualValue);
    cbChargeResidualValue.setDefaultValue(settingChargeResidualValue);
    
    cbChargeLossCharge.setSelected(settingChargeLossCharge);
    cbChargeLossCharge.setDefaultValue(settingChargeLossCharge);
    
    
    cbDepreciationLossCharge.setSelected(settingDepreciationLossCharge);
    cbDepreciationLossCharge.setDefaultValue(settingDepreciationLossCharge);

        
    if (hasRentBasedOnReturnWeeks && !settlementActive) {   
      cbReturnRent.setSelected(settingReturnRentMaxWeeks > 0);
      cbReturnRent.setDefaultValue(settingReturnRentMaxWeeks > 0);
      sfReturnRentWeeks.setIntValue(settingReturnRentMaxWeeks);    
      sfReturnRentWeeks.setDefaultIntValue(settingReturnRentMaxWeeks); 

      cbMinRent.setSelected(settingMinRentMaxWeeks > 0);
      cbMinRent.setDefaultValue(settingMinRentMaxWeeks > 0);
      sfMinRentWeeks.setIntValue(settingMinRentMaxWeeks);  
      sfMinRentWeeks.setDefaultIntValue(settingMinRentMaxWeeks);    
    }

    
    // The previous rent specification is remembered, so it can be put back when the setting's
    // option is not in the list.
    int prev = cmbRentSpecification.getSelectedOption();
    
    
    cmbRentSpecification.setSelectedOption(settingRentSpecification); 
    cmbRentSpecification.setDefaultOptionValue(settingRentSpecification);
    if (cmbRentSpecification.getSelectedItem() == null)
      cmbRentSpecification.setSelectedOption(prev);
    

    cmbEmblemSpecification.setSelectedOption(settingEmblemSpecification);
    cmbEmblemSpecification.setDefaultOptionValue(settingEmblemSpecification);
    // Emblem specification falls back to option 2 and then to the first entry.
    if (cmbEmblemSpecification.getSelectedItem() == null) {
      cmbEmblemSpecification.setSelectedOption(2);
      if (cmbEmblemSpecification.getSelectedItem() == null)
        cmbEmblemSpecification.setSelectedIndex(0);
    }
    
    // The view is refreshed for the selected rent specification, or for 0 when none is selected.
    if (cmbRentSpecification.getSelectedItem() != null)
      refreshByRentSpecification(cmbRentSpecification.getSelectedOption());
    else 
      refreshByRentSpecification(0);
        
    
    setRentAndEmblemSpecificationValuesFromSystemSettings();
       
 
    
    cmbCodeLabelLayout.setDefaultLabelLayout();
    cmbCodeLabelLayout.setDefaultSelectedObject(cmbCodeLabelLayout.getSelectedItem());
    
    
    
    // Label layout price is loaded for the default layout and the selected currency.
    txtCodeLabelLayoutPrice.refreshSpecificCustomer((LabelLayout) cmbCodeLabelLayout.getSelectedItem(), (Currency) cmbCurrency.getSelectedItem());
   
    // A new Customer is used only to turn settingScansOnDelNote into the product-level flag and
    // the three scan flags.
    Customer defCust = new Customer();
    defCust.setScansOnDeliveryNote(settingScansOnDelNote);
    if (defCust.isScansOnDeliveryNoteProductLevel())       
      rbQuantitiesPer.setSelectedValue(0);    
    else
      rbQuantitiesPer.setSelectedValue(1);   
    
    cbOutscannedItems.setSelected(defCust.isAllOutscannedItems());
    cbOutscannedItems.setDefaultValue(defCust.isAllOutscannedItems());
    
    cbItemsDeliveredFromStock.setSelected(defCust.isOutscanFromStockItems());
    cbItemsDeliveredFromStock.setDefaultValue(defCust.isOutscanFromStockItems());
    
    cbItemsReturnedToStock.setSelected(defCust.isReturnedToStockItems());
    cbItemsReturnedToStock.setDefaultValue(defCust.isReturnedToStockItems());
    
    if (modeForSuppressCheckBoxes != 4) {
      cbSuppressPrintingDelNotesBatch.setSelected(sysSettingSuppressPrintingDelNotesBatch);
      cbSuppressPrintingDelNotesBatch.setDefaultValue(sysSettingSuppressPrintingDelNotesBatch);
    }  
    
    cbCodeUniquely.setSelected(settingCodeGarmentsUniquely);
    cbCodeUniquely.setDefaultValue(settingCodeGarmentsUniquely);
    
    cbSwingSuitDelivery.setSelected(settingSwingSuitDelivery);
    cbSwingSuitDelivery.setDefaultValue(settingSwingSuitDelivery);
    
    cbOutscanConfirmWearerChange.setSelected(settingOutscanConfirmWearerChange);
    cbOutscanConfirmWearerChange.setDefaultValue(settingOutscanConfirmWearerChange);
   
    
    
    cbShowReasonCodeOutscan.setSelected(settingShowReasonCodeOutscan);
    cbShowReasonCodeOutscan.setDefaultValue(settingShowReasonCodeOutscan);
    
    cbFlatRatedTypeCharge.setSelected(settingFlagRatedTypeCharge);
    cbFlatRatedTypeCharge.setDefaultValue(settingFlagRatedTypeCharge);
    
    
    cbAllowAutomaticSales.setSelected(settingAllowAutomaticSales);                
    cbAllowAutomaticSales.setDefaultValue(settingAllowAutomaticSales);                 
    
    
    if (useExtendedCodeUniqueCog) {
      cbCogAllowedOnlyPlpc.setSelected(settingCogAllowOnlyPlpcExt != 2);       
      cbCogAllowedOnlyPlpc.setDefaultValue(settingCogAllowOnlyPlpcExt != 2);       
    }  
    
      // Confirm-department is enabled here in any mode, and ticked only when
      // defConfirmDeptChangeScan is 2.
      cbInOutscanConfirmDept.setEnabled(true);
      cbInOutscanConfirmDept.setSelected((defConfirmDeptChangeScan == 2));
      cbInOutscanConfirmDept.setDefaultValue(defConfirmDeptChangeScan == 2);          
        
    sfNoPrepChargesFor.setIntValue(settingDaysNoPrepCharge);
    if (hasOneOffSpecialSizeCharge && hasCONTRACTMANAGEMENT)
      cbProductSpecialSizeCharging.setDefaultValue(true);
    
    if (hasMERCHANDISEBUYOUTCHARGE) 
      cbMerchandiseBuyoutCharge.setDefaultValue(false);
    
  }

  /**
   * Sets PWB default values without changing which controls are enabled, using the same first-time
   * guard (firstTimePwb) and the same setting rules as enablePwbTab.
   */
  protected void putDefaultValuesForPWB() {
    
    cbInscan.setSelected(settingInscanBulkAllowed > 0 || clientInvoicedBasedOn == 1);
    cbPresortCustomer.setDefaultValue(settingPresortAllowed);     
    
    if (settingInscanBulkAllowed > 0)
      rbInscan.setSelectedValue(settingInscanBulkAllowed);              
    
    // The PWB name follows the garment name whenever the garment name field is enabled.
    if (txtCustNameOnLabel.isEnabled())
      txtCustomerNameOnLabelPwb.setText(txtCustNameOnLabel.getText());   
    
    if (getMode() == 1 && firstTimePwb) {  
      if (useFakt)
        cmbInvoiceLayoutPWB.setDefaultFormLayout();
    
      cbInscan.setSelected(settingInscanBulkAllowed > 0 || clientInvoicedBasedOn == 1);     
      if (settingInscanBulkAllowed > 0)
        rbInscan.setSelectedValue(settingInscanBulkAllowed);           
         
      cbAcceptItems.setSelected(settingAcceptOtherClient > 0);
      if (settingAcceptOtherClient > 0)
        rbReturn.setSelectedValue(settingAcceptOtherClient);            
      
      rbAcceptProducts.setSelectedValue(settingAcceptResProducts? 1:2);
 
      cbPresortCustomer.setSelected(settingPresortAllowed);
 
      cmbReturnItems.setSelectedOption(1);  
      
      txtFirstTimeFreeOfCharge.setIntValue(0);    
      cmbLayoutClient.setDefaultFormLayout();  
      
      rbClientFilter.setSelectedValue(settingClientFilterAssignProducts);
      rbAllowRepair.setSelectedValue(settingAllowRepair);
       
      firstTimePwb = false; 
    }         
    
    // An existing customer in mode 2 with no residential settings gets defaults once, and the
    // inscan and client handlers run after the box is set.
    if (getMode() == 2 &&   
        initialCustomer.getCustomerResidentialSettings() == null && firstTimePwb) {  
      cbInscan.setSelected(settingInscanBulkAllowed > 0 || clientInvoicedBasedOn == 1); 
      actionInscan();       
      actionAllowClients();      
      cmbReturnItems.setSelectedOption(1);  
     
      if (useFakt)
        cmbInvoiceLayoutPWB.setDefaultFormLayout();
     
      cmbLayoutClient.setDefaultFormLayout();  
    
      firstTimePwb = false; 
    }
    
    if (usePwbRent)
      cbAllowRentPWB.setSelected(true);

    
    // One-time charge is ticked when the setting is 1 or the stored residential settings say 1.
    if (cbOneTimeCharge != null)
      cbOneTimeCharge.setSelected(settingOneTimeCharge == 1 || 
                                  (initialCustomer.getCustomerResidentialSettings() != null && 
                                   initialCustomer.getCustomerResidentialSettings().getOneTimeCharge() == 1));
    
    if (cbAllowClientInvoiceEmailing != null)
      cbAllowClientInvoiceEmailing.setSelected(false);
    
    if (cbInvoiceSpecialScans != null)
      cbInvoiceSpecialScans.setDefaultValue(ssInvoiceSpecialScans == 1);    
  }

  protected boolean mustEnableCustNameOnLabelPwb() {
    // True only when PWB is used, the day fields and name field exist, the mode is not 3, and at
    // least one of the seven PWB delivery days is ticked.
    if (usePWB && (pwbDeliveryDaysInputFields != null) && (txtCustomerNameOnLabelPwb != null) && (getMode() != 3)) {     
      // enabled as soon as any of the seven delivery days is selected
      for (int i=0; i<7; i++)
        if (pwbDeliveryDaysInputFields[i].isSelected()) return true;
    
      return false;
    } else
      return false;     
  }

  protected void customerTypeChanged() {
    // An internal customer of type option 1 gets the stock rooms of the managed BU (using the
    // selected customer's ID, or -1 when none); all other cases get the rooms serviced by the
    // default BU. A default BU must be selected, since its ID is read directly.
    if (cbInternalCustomer.isSelected() && cmbCustomerType.getSelectedOption() == 1) {
      cmbOrderingStockRoom.refreshForManagedBUInternalCust(srfCustomer.getSelectedCustomer() != null ? srfCustomer.getSelectedCustomer().getID() : -1L, ((BusinessUnit) cmbDefaultBU.getSelectedItem()).getID(), true);             
    } else {
      cmbOrderingStockRoom.refreshServicedByBU((BusinessUnit) cmbDefaultBU.getSelectedItem(), false);    
    }

    // Internal BU is required and editable only for type option 2, and is cleared on every type
    // change.
    if (settingInternalBU) {
      cmbInternalBU.setEnabled((cmbCustomerType.getSelectedOption() == 2) && (getMode() != 3) && (getAccessLevel() != 1));
      cmbInternalBU.setNotNull(cmbCustomerType.getSelectedOption() == 2);
      cmbInternalBU.setSelectedItem(null);
    }
    
    // The stock room label switches to its internal-stock-room text for an internal customer of
    // type option 1.
    lblStockRoom.setText(res.getString((cbInternalCustomer.isSelected() && cmbCustomerType.getSelectedOption() == 1) ? "lblInternalStockRoom_Text" : "lblDefaultStockRoom_Text"));

    refreshChainForPriceUpdate();
  }

  protected void internalCustomerChanged() {
    // Customer type is mandatory only for internal customers and is cleared first. Internal BU is
    // applied after MAG, so with both features option 2 is chosen.
    cmbCustomerType.setNotNull(cbInternalCustomer.isSelected());
    cmbCustomerType.setSelectedItem(null); 
    if (cbInternalCustomer.isSelected() && cbInternalCustomer.isEnabled() && useMAG)
      cmbCustomerType.setSelectedOption(1);
    
    if (cbInternalCustomer.isSelected() && cbInternalCustomer.isEnabled() && settingInternalBU)
      cmbCustomerType.setSelectedOption(2);
        
    cmbCustomerType.setEnabled(cbInternalCustomer.isSelected() && cbInternalCustomer.isEnabled());
    // With both features, option 1 is shown only in modes 1 and 4; when only one entry is left,
    // option 2 is selected.
    if (cbInternalCustomer.isSelected() && cbInternalCustomer.isEnabled() && useMAG && settingInternalBU) {
      cmbCustomerType.setOptionVisible(1, getMode() == 1 || getMode() == 4);  
      if (cmbCustomerType.getItemCount() == 1)
        cmbCustomerType.setSelectedOption(2);
    }
        
  }


    /**
     * Returns 0 in mode 3 or when masks are off, and -2 when the field still holds the mask text.
     * Otherwise it returns checkIfValidPhoneFax's result: 0 for a match, -2 for empty or "?", -3
     * for no match. For -3 the valid masks are listed in a message, as an error when masking is
     * mandatory (2), or as a warning when it is 1 and validate is false.
     */
    protected int isValidPhoneFax(JABSStringTextField txtField, boolean validate)
    {
        if (getMode() == 3)
            return 0;

        if (usePhoneFaxMask == 0)
            return 0;

        int resultValid = 0;

        if (phoneFaxMask != null && !phoneFaxMask.equals(""))
        {
            if (phoneFaxMask.equals(txtField.getText()))
            {
                return -2;
            } else
            {
                resultValid = checkIfValidPhoneFax(txtField.getText());

                StringBuilder builder = new StringBuilder("");

                for (PhoneFaxDefinition pfd : pfdList)
                {
                    // This local mask shadows the field of the same name inside the loop only; the
                    // field is used again after the loop.
                    String phoneFaxMask;
                    if (useNationalMask)
                    {
                        phoneFaxMask = pfd.getNationalPhoneNoMask();
                    } else
                    {
                        phoneFaxMask = pfd.getInternationalPhoneMask();
                    }

                    ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{phoneFaxMask, ", "});
                }

                String validMasks = builder.toString();
                // Removes the last ", " separator, so "A, B, " becomes "A, B".
                validMasks = validMasks.substring(0, validMasks.length() - 2);

                if (resultValid == -3)// the value matches none of the masks
                {
                    if (usePhoneFaxMask == 2)
                    {
                        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgInvalidMask1") + " "
                                + (txtField.getText().equals("?") ? "" : txtField.getText()) + ", "
                                + res.getString("msgInvalidMask2") + " " + validMasks + "!",
                                res.getString("msgError"),
                                javax.swing.JOptionPane.ERROR_MESSAGE);
                    } else if (usePhoneFaxMask == 1 && !validate)
                    {
                        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgInvalidMask1") + " "
                                + (txtField.getText().equals("?") ? "" : txtField.getText()) + ", "
                                + res.getString("msgInvalidMask2") + " " + validMasks + "!",
                                res.getString("msgError"),
                                javax.swing.JOptionPane.WARNING_MESSAGE);
                    }
                }

                // For an empty value the field is refilled with the mask text and shown red when
                // mandatory, black otherwise.
                if (resultValid == -2)
                {
                    txtField.setText(phoneFaxMask);
                    if (txtField.isNotNull())
                    {
                        txtField.setForeground(ABSStyleProperties.NEW_RED_COLOR);
                    } else
                    {
                        txtField.setForeground(Color.black);
                    }
                }
            }
        }
        return resultValid;
    }

    protected void setVat()
    {
        // The CoC number is copied into the VAT number only when auto-fill is on, the CoC number
        // is not null and not "0", and the VAT field exists and is empty or "?".
        if (vatNumberAutoFill &&
                txtCocNumber.getText() != null &&
                !"0".equals(txtCocNumber.getText()) &&
                (txtVatNumber != null && (txtVatNumber.getText().equals("") ||
                txtVatNumber.getText().equals("?"))))
        {
            txtVatNumber.setText(txtCocNumber.getText());
        }
    }

    protected void enableProductFilter()
    {
        // Ordering options are available only when stock count or order-by-date is on; disabling
        // also resets the max quantity to index 0, and all three order boxes are unticked on every
        // call.
        if (cbStockCountWebPortal.isSelected() || cbOrderByDateWebPortal.isSelected())
        {
            cbOrderLinen.setEnabled(true);
            cbOrderGarments.setEnabled(true);
            cbOrderSalesItems.setEnabled(true);
            cmbMaxOrderQtyWeb.setEnabled(true);
        } else
        {
            cbOrderLinen.setEnabled(false);
            cbOrderGarments.setEnabled(false);
            cbOrderSalesItems.setEnabled(false);
            cmbMaxOrderQtyWeb.setEnabled(false);
            cmbMaxOrderQtyWeb.setSelectedIndex(0);
        }
        cbOrderLinen.setSelected(false);
        cbOrderGarments.setSelected(false);
        cbOrderSalesItems.setSelected(false);
    }

    protected int getLockerServicePriceMode()
    {
        // In mode 2 a customer whose locker management is missing, or flagged 'I', is priced as
        // mode 1; for example mode 2 with flag 'I' returns 1, and otherwise the current mode is
        // returned.
        if ((getMode() == 2 && (initialCustomer == null || initialCustomer.getCustomerLockerManagement() == null ||
                (initialCustomer.getCustomerLockerManagement() != null &&
                initialCustomer.getCustomerLockerManagement().getDBFlag() == 'I'))))
        {
            return 1;
        }
        return getMode();
    }

    protected void enableWeeklyMinInvAmtCheckBox()
    {
        // The weekly box is editable only at access level 0 outside mode 3 with a minimum amount;
        // an amount of 0 also unticks it.
        cbWeeklyMinInvAmount.setEnabled(getAccessLevel() == 0 && getMode() != 3 && txtMinInvoiceAmount.getValue() != 0.0);
        if (txtMinInvoiceAmount.getValue() == 0.0)
        {
            cbWeeklyMinInvAmount.setSelected(false);
        }
    }

    protected void enableDisableFinPosFields()
    {
        if (!useFinPos)
        {
            return;
        }

        // The customer counts as its own debtor when its number text equals the receivable
        // customer's number; only then are district and statement flag editable, otherwise they
        // are reset to 0 and locked.
        if (srfAccountReceivable.getSelectedCustomer() != null && srfCustomer.getText().equals("" + srfAccountReceivable.getSelectedCustomer().getNumber()))
        {
            sfDistrict.setEnabled(getAccessLevel() != 1 && getMode() != 3);
            cmbStatementFlagCode.setEnabled(getAccessLevel() != 1 && getMode() != 3);
        } else
        {
            sfDistrict.setIntValue(0);
            sfDistrict.setEnabled(false);
            cmbStatementFlagCode.setSelectedOption(0);
            cmbStatementFlagCode.setEnabled(false);
        }
    }

    /**
     * Fills some predefined postal info if possible.
     */
    protected void fillDefaultPostalInfo(GenericAddressPanel mailAddressPanel, String lastZipCode)
    {
        // Only runs in modes 1 and 2 with postal lookup on and a zip that is not empty or "?"; a
        // null lastZipCode counts as "".
        if ((getMode() == 1 || getMode() == 2) && (postalCodeLookup && hasPostalCode) && !mailAddressPanel.txtZipCode.getText().equals("") && !mailAddressPanel.txtZipCode.getText().equals("?"))
        {
            if (lastZipCode == null)
            {
                lastZipCode = "";
            }

            String zipCode = (mailAddressPanel.txtZipCode.getText() != null ? mailAddressPanel.txtZipCode.getText() : "");

            boolean isChanged = !zipCode.equals(lastZipCode);

            try
            {
                // A country must be selected, because its ID is read for the lookup.
                ArrayList pcList = ProxyAppServer.getInstance().getCustomerMgr().getPostalCode(mailAddressPanel.txtZipCode.getText(), ((Country) cmbCountry.getSelectedItem()).getID());

                PostalCode pc = null;
                // No match returns quietly; several matches, or one that is not an exact match,
                // count as invalid.
                if (pcList == null || pcList.size() == 0)
                {
                    return;
                } else
                {
                    if (pcList.size() == 1)
                    {
                        pc = (PostalCode) pcList.get(0);

                        if (!pc.getPostalCode().equals(mailAddressPanel.txtZipCode.getText()))
                        {
                            pc = null;
                        }
                    } else
                    {
                        pc = null;
                    }
                }

                if (pc != null)
                {
                    // Each address field is filled only when the country's postal info says the
                    // postal code supplies it, and only if the field is empty or the zip has
                    // changed since lastZipCode.
                    CountryPostalInfo cpi = (CountryPostalInfo) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                            ((Country) cmbCountry.getSelectedItem()).getID(), CountryPostalInfo.class);

                    if (cpi != null)
                    {
                        if (cpi.isPcReturnsCity())
                        {
                            if (!mailAddressPanel.txtCity.isFilled() || isChanged)
                            {
                                mailAddressPanel.txtCity.setText(pc.getCity());
                            }
                        }
                        if (cpi.isPcReturnsState())
                        {
                            if (!mailAddressPanel.txtState.isFilled() || isChanged)
                            {
                                mailAddressPanel.txtState.setText(pc.getState());
                            }
                        }
                        if (cpi.isPcReturnsStreet())
                        {
                            if (!mailAddressPanel.txtAddress1.isFilled() || isChanged)
                            {
                                mailAddressPanel.txtAddress1.setText(pc.getStreet());
                            }
                        }
                        if (cpi.isPcReturnsCounty())
                        {
                            if (!mailAddressPanel.txtCounty.isFilled() || isChanged)
                            {
                                mailAddressPanel.txtCounty.setText(pc.getCounty());
                            }
                        }
                    }
                } else
                {
                    // An unknown zip is reported and cleared.
                    javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgInvalidZipCode"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                    mailAddressPanel.txtZipCode.setText("");
                }
            } catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
                return;
            }
        }
    }

    @Override
    public boolean canCloseChildDialogs()
    {
        // Asks each open child dialog to close, in a fixed order; the first refusal stops the
        // chain and returns false. The calendar form is disposed without asking, and the
        // activities frame has the final say.
        boolean retValue = super.canCloseChildDialogs();

        if (!retValue)
        {
            return false;
        }

        if (custNonBusinessDaysForm != null)
        {
            if (!custNonBusinessDaysForm.actionClose())
            {
                return false;
            }
        }

        if (dialog1 != null)
        {
            if (!dialog1.actionClose())
            {
                return false;
            }
        }

        if (dialog2 != null)
        {
            if (!dialog2.actionClose())
            {
                return false;
            }
        }

        if (dialog3 != null)
        {
            if (!dialog3.actionClose())
            {
                return false;
            }
        }

        if (dialog4 != null)
        {
            if (!dialog4.actionClose())
            {
                return false;
            }
        }

        if (dialog5 != null)
        {
            if (!dialog5.actionClose())
            {
                return false;
            }
        }

        if (dialog6 != null)
        {
            if (!dialog6.actionClose())
            {
                return false;
            }
        }

        // With master account management the contract-customer dialog is checked; otherwise
        // dialog7 is.
        if (useMasterAccountManagement)
        {
            if (contractCustDialog != null)
            {
                if (!contractCustDialog.actionClose())
                {
                    return false;
                }
            }
        } else
        {
            if (dialog7 != null)
            {
                if (!dialog7.actionClose())
                {
                    return false;
                }
            }
        }

        if (dialog8 != null)
        {
            if (!dialog8.actionClose())
            {
                return false;
            }
        }

        if (dialog9 != null)
        {
            if (!dialog9.actionClose())
            {
                return false;
            }
        }

        if (deliveryEfficiencyCheckDialog != null)
        {
            if (!deliveryEfficiencyCheckDialog.actionClose())
            {
                return false;
            }
        }
        if (dialogTemporaryRentStop != null)
        {
            if (!dialogTemporaryRentStop.actionClose())
            {
                return false;
            }
        }
        if (showInCalendarForm != null)
        {
            showInCalendarForm.dispose();
        }

        if (routeInfo != null)
        {
            if (!routeInfo.actionClose())
            {
                return false;
            }
        }

        if (coverPageAddressDialog != null)
        {
            if (!coverPageAddressDialog.actionClose())
            {
                return false;
            }
        }

        if (ediSettingsDialog != null)
        {
            if (!ediSettingsDialog.actionClose())
            {
                return false;
            }
        }
        if (customerActivitiesFrame != null)
        {
            return customerActivitiesFrame.canCloseChildDialogs();
        }
        return true;
    }

    protected void actionPaymentTypeEUSelected()
    {
        // Bank institution checks run first, then ILN, EDI method, pay-by customer and SEPA
        // controls are set for the selected payment type.
        checkBankInstitutionInfo();

        boolean fullAccess = (getMode() != 3 && getAccessLevel() == 0);

        if (useModuleEditFakt)
        {
            // With payment option 4 the ILN is mandatory. A stored ILN is split into a 12-digit
            // body, left-padded with zeros, and its last digit: 4012345678901 gives "401234567890"
            // and "1", while 123456785 gives "000012345678" and "5".
            if (cmbPaymentType.getSelectedOption() == 4)
            {
                txtILNNumber.setEnabled(fullAccess);
                txtILNNumber.setNotNull(true);

                if (currentObject != null && ((Customer) currentObject).getIlnNumber() > 0)
                {
                    String ilnNumber = "" + ((Customer) currentObject).getIlnNumber();

                    txtILNNumber.setText(ABSUtil.LeftPad(ilnNumber.substring(0, ilnNumber.length() - 1), 12, '0'));
                    txt13Digit.setText(ilnNumber.substring(ilnNumber.length() - 1, ilnNumber.length()));
                }
            } else
            {
                txtILNNumber.setEnabled(false);
                txtILNNumber.setNotNull(false);

                txtILNNumber.setText("");
                txt13Digit.setText("");
            }
        } else if (useModuleEDIFAKTOIO)
        {
            if (cmbPaymentType.getSelectedOption() == 4)
            {
                txtILNNumber.setNotNull(true);
            } else
            {
                txtILNNumber.setNotNull(false);
            }

            if (currentObject != null && ((Customer) currentObject).getIlnNumber() > 0)
            {
                String ilnNumber = "" + ((Customer) currentObject).getIlnNumber();

                txtILNNumber.setText(ABSUtil.LeftPad(ilnNumber.substring(0, ilnNumber.length() - 1), 12, '0'));
                txt13Digit.setText(ilnNumber.substring(ilnNumber.length() - 1, ilnNumber.length()));
            }
        }

        if (cmbEdiFaktMethod != null)
        {
            if (useModuleEdiFaktLgr)
            {
                if (cmbPaymentType.getSelectedOption() == 4)
                {
                    // Master account value 2 uses the customer's own EDI method and lets it be
                    // edited; 3 takes the master account's method; anything else sets 0; in the
                    // last two cases the combo is locked.
                    if (txtMasterAccount.getValue() == 2)
                    {
                        cmbEdiFaktMethod.setEnabled(getMode() != 3 && getAccessLevel() == 0);
                        cmbEdiFaktMethod.setSelectedOption(((Customer) currentObject).getEdiMethod());
                    } else
                    {
                        if (txtMasterAccount.getValue() == 3)
                        {
                            cmbEdiFaktMethod.setSelectedOption(txtMasterAccount.getMasterAccount().getEdiMethod());
                        } else
                        {
                            cmbEdiFaktMethod.setSelectedOption(0);
                        }
                        cmbEdiFaktMethod.setEnabled(false);
                    }
                } else
                {
                    cmbEdiFaktMethod.setSelectedOption(0);
                    cmbEdiFaktMethod.setEnabled(false);
                }
            } else
            {
                cmbEdiFaktMethod.setSelectedOption(0);
            }
        }

        if (useExtInvoice)
        {
            // Payment option 7 lets the pay-by customer be chosen only when no debtor is set or
            // the debtor is the customer itself; other options clear it and re-enable the pay-by
            // box when billing info is active.
            if (cmbPaymentType.getSelectedOption() == 7)
            {
                boolean sameDebtor = srfAccountReceivable.getSelectedCustomer() == null || (srfAccountReceivable.getSelectedCustomer() != null && initialCustomer.getID() == srfAccountReceivable.getSelectedCustomer().getID());
                srfPayByCustomer.setEnabled(sameDebtor && fullAccess);
                cbPayByCustomer.setEnabled(false);
            } else
            {
                srfPayByCustomer.setEnabled(false);
                srfPayByCustomer.clearField();
                cbPayByCustomer.setEnabled(customerBillingInfoActivated && fullAccess);
            }
        }

        if (SEPAAuthorization > 0)
        {
            if (txtSEPAAuthorizationNumber != null && dfSEPAEndDate != null)
            {
                // SEPA fields are editable with full access when SEPA authorisation is 1, or when
                // it is 2 and payment option 6 is selected.
                txtSEPAAuthorizationNumber.setEnabled((fullAccess && (SEPAAuthorization == 1 || (SEPAAuthorization == 2 && cmbPaymentType.getSelectedOption() == 6))));
                dfSEPAEndDate.setEnabled((fullAccess && (SEPAAuthorization == 1 || (SEPAAuthorization == 2 && cmbPaymentType.getSelectedOption() == 6))));
            }
        }
    }

    protected void checkPaymentTermsForPayByCustomer()
    {
        // For payment option 7 the terms are taken from the pay-by customer and locked; that
        // customer must have billing info. The payment type handler then updates the related
        // fields.
        if (useExtInvoice && cmbPaymentType.getSelectedOption() == 7)
        {
            Customer payByCust = srfPayByCustomer.getSelectedCustomer();
            cmbPaymentTerms.setEnabled(false);
            if (payByCust == null)
            {
                cmbPaymentTerms.clearField();
            } else
            {
                cmbPaymentTerms.setSelectedItem(payByCust.getCustomerBillingInfo().getPaymentTerms());
            }
            actionPaymentTypeEUSelected();
        } else
        {
            cmbPaymentTerms.setEnabled(getMode() != 3 && getAccessLevel() == 0);

            // With bnl, a user whose group may not change payment terms cannot edit them in mode 2
            // when the customer is its own debtor or has no debtor.
            if (bnl && getMode() == 2 && !userGroup.isAllowChngCustPaymentTerm())
            {
                if ((initialCustomer.getDebtor() == null) || (initialCustomer.getDebtor().getID() == initialCustomer.getID()))
                {
                    cmbPaymentTerms.setEnabled(false);
                }
            }
        }
    }

    protected int checkIfValidPhoneFax(String str)
    {
        // Returns -1 with no masks defined, -2 for "" or "?", 0 when any mask matches, and -3 when
        // none do.
        if (pfdList == null || pfdList.size() == 0)
        {
            return -1;
        }

        if (str.equals("") || str.equals("?"))
        {
            return -2;
        }

        for (PhoneFaxDefinition pfd : pfdList)
        {
            String phoneFaxMask;
            if (useNationalMask)
            {
                phoneFaxMask = pfd.getNationalPhoneNoMask();
            } else
            {
                phoneFaxMask = pfd.getInternationalPhoneMask();
            }


            boolean isValid = true;
            // A mask matches when the lengths are equal and each character is either a digit or
            // the mask's own character. With mask "##-##", "12-34" matches, while "12/34" fails at
            // the slash. A digit is accepted at any position, even where the mask holds a fixed
            // character.
            if (phoneFaxMask.length() == str.length())
            {
                for (int i = 0; i < phoneFaxMask.length(); i++)
                {
                    char cMask = phoneFaxMask.charAt(i);
                    char cStr = str.charAt(i);

                    if (!Character.isDigit(cStr) && cStr != cMask)
                    {
                        isValid = false;
                    }
                }
                if (isValid)
                {
                    return 0;
                }
            }
        }
        return -3;
    }

    protected void checkPlantDepartment()
    {
        long plantDep_id = 0;

        try
        {
            // A failed lookup of the default plant department shows the no-plant-department
            // message.
            plantDep_id = ProxyAppServer.getInstance().getAppServerMgr().getDefaultForTable("PLANTDEPARTMENT", Locale.getDefault());
        } catch (Exception e1)
        {
            ExceptionHandler.handleWithDialog(new Exception(""), res.getString("msgNoPlantDepartment"));
        }

    }

    protected boolean checkLostBusiness()
    {
        // Triggers when inactivation is used, an inactive date other than the max date is entered
        // now, and the previous customer still had the max date. Answer 0 cancels and returns
        // false; 1 stores the recorded lost business on the customer and copies its inactive date;
        // 2 copies the date and clears the lost business.
        if (settingInactivateCustomer != 0 &&
                ABSUtil.compareSQLDates(dfDateInactive.getDate(), ABSUtil.getABSMaxDate()) != 0 &&
                prevCustomer != null && ABSUtil.compareSQLDates(prevCustomer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0)
        {

            try
            {
                int lostBusinessAnswer;
                Customer currentCustomer = srfCustomer.getSelectedCustomer();

                recordLostBusinessDialog = new JCustomerInner.MyRecordLostBusinessForm(MainFrame.getInstance(), currentCustomer, dfDateInactive.getSQLDate());
                lostBusinessAnswer = recordLostBusinessDialog.getAnswer();

                switch (lostBusinessAnswer)
                {
                    case 0:
                    {
                        return false;
                    }
                    case 1:
                    {
                        // Set the lost business to the current customer
                        ((Customer) currentObject).setLostBusiness(recordLostBusinessDialog.getLostBusiness());
                        // Update the date of inactivate field in the main form
                        dfDateInactive.setDate(ABSUtil.fromLongToDate(recordLostBusinessDialog.getLostBusiness().getLinactiveDate()));

                        break;
                    }
                    case 2:
                    {
                        dfDateInactive.setDate(ABSUtil.fromLongToDate(recordLostBusinessDialog.getLostBusiness().getLinactiveDate()));
                        ((Customer) currentObject).setLostBusiness(null);

                        break;
                    }
                }

            } catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
                return false;
            }
        }

        // The user is warned to update manually when the inactive date moved later, or was set
        // back to the max date from an earlier one.
        if (settingInactivateCustomer != 0 && prevCustomer != null &&
                (ABSUtil.compareSQLDates(dfDateInactive.getDate(), prevCustomer.getDateInactive()) > 0 ||
                (ABSUtil.compareSQLDates(dfDateInactive.getDate(), ABSUtil.getABSMaxDate()) == 0 && ABSUtil.compareSQLDates(prevCustomer.getDateInactive(), ABSUtil.getABSMaxDate()) < 0)))
        {

            javax.swing.JOptionPane.showMessageDialog(getParent(), res.getString("msgUpdateManually"), res.getString("msgWarning"), javax.swing.JOptionPane.WARNING_MESSAGE);
        }

        return true;
    }

    protected void checkEnvInfo()
    {
        if (!hasEnvServices)
        {
            return;
        }

        // Only modes 1, 2 and 4 react; a waste amount other than 0 enables the power dates,
        // municipality and waste site, and 0 clears and locks them.
        if (getMode() != 1 && getMode() != 4 && getMode() != 2)
        {
            return;
        }

        if (txtWastePerYear.getValue() != 0)
        {
            dfPowerStartDate.setEnabled(true);
            dfPowerEndDate.setEnabled(true);
            cmbMunicipality.setEnabled(true);
            cmbWasteSite.setEnabled(true);
        } else
        {
            dfPowerStartDate.clearField();
            dfPowerStartDate.setEnabled(false);
            dfPowerEndDate.clearField();
            dfPowerEndDate.setEnabled(false);
            cmbMunicipality.clearField();
            cmbMunicipality.setEnabled(false);
            cmbWasteSite.clearField();
            cmbWasteSite.setEnabled(false);
        }
    }

    protected void updateCheckDigit()
    {
        // The check digit is computed only for real input; empty text or the not-null placeholder
        // clears it. The text must parse as a long.
        if (txtILNNumber.getText() != null && !txtILNNumber.getText().equals("") && !txtILNNumber.getText().equals(txtILNNumber.getNotNullText()))
        {
            txt13Digit.setText("" + EDIFactNumber.calculateCheckDigit(Long.parseLong(txtILNNumber.getText())));
        } else
        {
            txt13Digit.setText("");
        }
    }

    protected void checkGarmentDispenser()
    {
        // Without the Kua module the dispenser box is always locked.
        if (useModuleKua)
        {
            boolean fullAccess = (getMode() != 3 && getAccessLevel() == 0);

            // default business unit is the current one
            if (cmbDefaultBU.getSelectedItem() != null && ((BusinessUnit) cmbDefaultBU.getSelectedItem()).getID() == ABSSettings.getCurrentBusinessUnit().getID())
            {
                // For the current business unit, locker management without combining
                // (ssCombineLockerGD 0) locks the box; otherwise full access and an enabled
                // service team are needed.
                if (cbLockerManagement.isSelected() && ssCombineLockerGD == 0)
                {
                    cbUseGarmentDispenser.setEnabled(false);
                } else
                {
                    cbUseGarmentDispenser.setEnabled(fullAccess && cmbServiceTeam.isEnabled());
                }
            } else
            {
                // For another business unit in mode 2, activity in the current business unit is
                // also required, and a locked box shows the stored value; a failed lookup locks
                // it.
                if (getMode() == 2)
                {
                    try
                    {
                        boolean hasActivities = ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedByBusinessUnit(initialCustomer.getID(), ABSSettings.getCurrentBusinessUnit().getID());
                        if (cbLockerManagement.isSelected() && ssCombineLockerGD == 0)
                        {
                            cbUseGarmentDispenser.setEnabled(false);
                        } else
                        {
                            cbUseGarmentDispenser.setEnabled(fullAccess && hasActivities && cmbServiceTeam.isEnabled());
                        }

                        if (!cbUseGarmentDispenser.isEnabled())
                        {
                            cbUseGarmentDispenser.setSelected(initialCustomer.isUsesGarmentDispenser());
                        }
                    } catch (Exception e)
                    {
                        cbUseGarmentDispenser.setEnabled(false);
                        ExceptionHandler.handle(e);
                    }
                } else
                {
                    cbUseGarmentDispenser.setEnabled(false);
                    // In other modes the box is locked, and in mode 1 it is also unticked.
                    if (getMode() == 1)
                    {
                        cbUseGarmentDispenser.setSelected(false);
                    }
                }
            }
        } else
        {
            cbUseGarmentDispenser.setEnabled(false);
        }
    }


    protected boolean existsTestInvoices(long customerId) {
        try {
            // True only when the latest generated invoice has the test-invoice status; a failed
            // lookup gives false.
            InvoiceHeader invoice = ProxyAppServer.getInstance().getBillingMgr().getPreviousGeneratedInvoice(customerId);
            if (invoice != null){
                if (invoice.getStatus().getID() == statusIDTestInvoice) {
                    return true;
                }
            }
        } catch (Exception e1) {
            ExceptionHandler.handle(e1);
        }
        return false;
    }

    protected boolean canAddAutomaticFlag(Date latestInactiveDate){
        boolean canAddFlag = true;
        try {
            // The date picked in the dialog, using the latest inactive date, is stored in
            // addFlagStartDate.
            JCustomerInner.AddFlagDialog dialog = new JCustomerInner.AddFlagDialog(getParentFrame(), latestInactiveDate);
            
            addFlagStartDate = dialog.getDate();
        } catch (Exception e1) {
            ExceptionHandler.handle(e1);
        } 
        return canAddFlag;
   }

    protected void enableDisableMinInvPerSplitGroup() {
        // Minimum invoice per cost center needs a minimum amount, a split-invoice option other
        // than 0, and a mode other than 3; otherwise it is cleared.
        if ( txtMinInvoiceAmount.getValue() != 0 && cmbSplitInvoice.getSelectedOption() != 0 && getMode() != 3 ) 
            cbMinInvoicePerCostCenter.setEnabled(true);
        else {
            cbMinInvoicePerCostCenter.setEnabled(false);
            cbMinInvoicePerCostCenter.setSelected(false);
        }
        // In mode 2 with split option 2, the split combo is locked when the customer has
        // cost-center-specific special charges.
        if (cmbSplitInvoice.getSelectedOption() == 2 && getMode() == 2 ) {
            try {
                cmbSplitInvoice.setEnabled(ProxyAppServer.getInstance().getCustomerMgr().customerHasCostCenterSpecificSpecialCharge(srfCustomer.getSelectedCustomer().getID()) != true);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }

    protected void setFormInModifyMode() {
        // Passes modify mode on to the contract-customer dialog only while it is showing.
        if (contractCustDialog != null && contractCustDialog.isShowing())
            contractCustDialog.setFormInModifyMode();
    }

    // The customers for the first three customer numbers below must have the same Country_ID
    protected int checkCountryMatching() {
        // With no country selected -1 is used, so any linked customer that has a country counts as
        // a mismatch.
        long currentCustomerCountryID = cmbCountry.getSelectedItem() != null ? ((Country) cmbCountry.getSelectedItem()).getID(): -1;
        
        // The links are checked in order and the first mismatch is returned: 1 for the receivable
        // customer (when it differs from this customer), 2 for the common customer (only with BDE,
        // AMM or business intelligence), 3 for the master account, and 0 when all match.
        if (srfAccountReceivable.getSelectedCustomer() != null && srfAccountReceivable.getSelectedCustomer().getID() != -1 
                && initialCustomer.getID() != srfAccountReceivable.getSelectedCustomer().getID()
                && getCountryIDForCustomerID(srfAccountReceivable.getSelectedCustomer().getID()) != currentCustomerCountryID) {
            return 1;
        } else if ((hasBde == true || isAMM == true || hasBusinessIntelligence == true) && srfCommonCustomer.getSelectedCustomer() != null && getCountryIDForCustomerID(srfCommonCustomer.getSelectedCustomer().getID()) != currentCustomerCountryID ) {
            return 2;
        } else if (txtMasterAccount.getMasterAccount() != null && getCountryIDForCustomerID(txtMasterAccount.getMasterAccount().getID()) != currentCustomerCountryID) {
            return 3;
        } else return 0;
    }

    protected void checkCountryForMa (MasterAccount ma) {
        // Country is made editable when the master account's country differs from the selected
        // one; a country must be selected.
        if (ma != null && getCountryIDForCustomerID(ma.getID()) != ((Country) cmbCountry.getSelectedItem()).getID())
            cmbCountry.setEnabled(true);
    }

    private void enableBankAccount() {
    	// Only when the customer is its own debtor does bankAccountObligated decide the field: 3
    	// always mandatory; 4 only for payment option 5; 5 only for 6; 6 for 5 or 6; 2, 7, 8 and 9
    	// editable, and mandatory for 7 with 5, 8 with 6, 9 with 5 or 6; any other value locked.
    	if (srfAccountReceivable.getSelectedCustomer() != null && srfCustomer.getText().equals(String.valueOf(srfAccountReceivable.getSelectedCustomer().getNumber()))) {//Debtor
            if (bankAccountObligated == 2 || bankAccountObligated == 7 || bankAccountObligated == 8 || bankAccountObligated == 9) {
                txtBankAccount.setEnabled(true);
                if ((cmbPaymentType.getSelectedOption() == 5 || cmbPaymentType.getSelectedOption() == 6) && bankAccountObligated == 9) {
                    txtBankAccount.setNotNull(true);
                } else 
                if (cmbPaymentType.getSelectedOption() == 6 && bankAccountObligated == 8) {
                    txtBankAccount.setNotNull(true);
                } else 
                if (cmbPaymentType.getSelectedOption() == 5 && bankAccountObligated == 7) {
                    txtBankAccount.setNotNull(true);
                }
                else {
                    txtBankAccount.setNotNull(false);
                }               
            }  else if (bankAccountObligated == 3) {
                txtBankAccount.setEnabled(true);
                txtBankAccount.setNotNull(true);
            }
            else if (bankAccountObligated == 4) {
                if (cmbPaymentType.getSelectedOption() == 5) {
                    txtBankAccount.setNotNull(true);
                    txtBankAccount.setEnabled(true);
                }
                else {
                    txtBankAccount.setNotNull(false);
                    txtBankAccount.setEnabled(false);
                }
            }
            else if (bankAccountObligated == 5) {
                if (cmbPaymentType.getSelectedOption() == 6) {
                    txtBankAccount.setEnabled(true);
                    txtBankAccount.setNotNull(true);
                }
                else {
                    txtBankAccount.setEnabled(false);
                    txtBankAccount.setNotNull(false);
                }
            }
            else if (bankAccountObligated == 6) {
                if (cmbPaymentType.getSelectedOption() == 5 || cmbPaymentType.getSelectedOption() == 6) {
                    txtBankAccount.setEnabled(true);
                    txtBankAccount.setNotNull(true);
                }
                else {
                    txtBankAccount.setEnabled(false);
                    txtBankAccount.setNotNull(false);
                }
            }
            else {
                txtBankAccount.setEnabled(false);
                txtBankAccount.setNotNull(false);
            }
    	} 
        
    	cmbLaundryBankInstitution.setEnabled(cbSpecificBankForDeposit.isSelected());
    	cmbPaymentType.setEnabled(!fixedSettingDefaultPaymentType);
    	
        // With bnl, a user whose group may not change payment terms cannot change payment type or
        // bank account in mode 2.
        if (bnl == true && getMode() == 2 && userGroup.isAllowChngCustPaymentTerm() == false) {
            cmbPaymentType.setEnabled(false);
            txtBankAccount.setEnabled(false);
        }
        // IBAN always ends up with the bank account's enabled and mandatory state.
        txtIbanno.setEnabled(txtBankAccount.isEnabled());
        txtIbanno.setNotNull(txtBankAccount.isNotNull());
    }

    private void enableBankInstitutionInfo (boolean state) {
        // Institution, IBAN and deposit-bank box are enabled and made mandatory together.
        cmbBankInstitution.setEnabled(state);
        cmbBankInstitution.setNotNull(state);
        txtIbanno.setEnabled(state);
        txtIbanno.setNotNull(state);
        cbSpecificBankForDeposit.setEnabled(state);
        cbSpecificBankForDeposit.setNotNull(state);
    }

    protected void checkBankInstitutionInfo () {
        // Nothing changes in mode 3 or at access level 1. Both branches apply the debtor-based
        // enabling; without bank institution payments the mandatory flags are also dropped, except
        // the laundry bank while a specific deposit bank is ticked.
        if (getMode() != 3 && getAccessLevel() != 1) {
            if (bankInstitution && (cmbPaymentType.getSelectedOption() == 5 || cmbPaymentType.getSelectedOption() == 6))
                disableBankInfoWhenCustomerNotDeptor();
            else {
                disableBankInfoWhenCustomerNotDeptor();
                cmbLaundryBankInstitution.setNotNull(false);
                txtIbanno.setNotNull(false);
                cmbBankInstitution.setNotNull(false);
                if (cbSpecificBankForDeposit.isSelected())
                    cmbLaundryBankInstitution.setNotNull(true);
            }
            enableBankAccount();
            // An empty value in a mandatory field, or a "?" in an optional one, is reset to null
            // so the field shows its proper empty state.
            if (txtBankAccount.isEnabled() && ((txtBankAccount.isNotNull() && (txtBankAccount.getText() == null || txtBankAccount.getText().equals(""))) || txtBankAccount.isNotNull() == false && txtBankAccount.getText() != null && txtBankAccount.getText().equals("?")))
                txtBankAccount.setText(null);
            if (txtIbanno.isEnabled() && ((txtIbanno.isNotNull() && (txtIbanno.getText() == null || txtIbanno.getText().equals(""))) || txtIbanno.isNotNull() == false && txtIbanno.getText() != null && txtIbanno.getText().equals("?")))
                txtIbanno.setText(null);
        }
    }

    private void disableBankInfoWhenCustomerNotDeptor() {
        // The debtor test again compares the customer number text with the receivable customer's
        // number.
        if (srfAccountReceivable.getSelectedCustomer() != null && srfCustomer.getText().equals(String.valueOf(srfAccountReceivable.getSelectedCustomer().getNumber()))) {//Debtor
            enableBankInstitutionInfo(true);
            if (cbSpecificBankForDeposit.isSelected())
                cmbLaundryBankInstitution.setNotNull(true);
        } else {
            enableBankInstitutionInfo(false);
        }
    }

    protected void calculateCustomerNumber(Customer c) {
        if (c == null)
            return;
        
        long customernr = 0;
        // Setting 1 takes the first free number; 2 reads the maximum, and anything above 12
        // digits, for example 1000000000000, gives a message and 0; 3 and 4 take the first free
        // number in the configured range, and -1 gives a message and 0. Other settings leave 0.
        switch (settingDefaultCustomerNr) {
        case 1:
            try {
                // Calculate the first free customer number, calculate from 1
                customernr = ProxyAppServer.getInstance().getCustomerMgr().getFirstFreeCustomerNumber();
            } catch (Exception e1) {
                ExceptionHandler.handle(e1);
            }
            break;
        case 2:
            try {
                customernr = ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomerNumber();
                if (customernr > 999999999999L) //max 12 digits
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomerReached"));
                    customernr = 0;
                }
            } catch (Exception e1) {
                ExceptionHandler.handle(e1);
            }
            break;
        case 3:
        case 4:
            try {
                customernr = ProxyAppServer.getInstance().getCustomerMgr().
                    getFirstFreeCustomerNumber(defaultCustomerMin, defaultCustomerMax);
                if (customernr == -1) {
                    JOptionPane.showMessageDialog(this,res.getString("msgNoFreeCustNr") + " [" + defaultCustomerMin + ", " + defaultCustomerMax + "] ");
                    customernr = 0;
                }
            } catch (Exception e1) {
                ExceptionHandler.handle(e1);
            }
            break;
        default:
            break;
        }

        if (settingDefaultCustomerNr == 2) {
            try {
                customernr = ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomerNumber();
                if (customernr > 999999999999L) //max 12 digits
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomerReached"));
                    customernr = 0;
                }
            } catch (Exception e1) {
                ExceptionHandler.handle(e1);
            } 

        }
        c.setNumber(customernr);
    }

    protected boolean containsMask (String str_input) {
        // True when the text equals one of the national or international masks, depending on
        // useNationalMask.
        if(pfdList == null || pfdList.size() == 0) {
            return false;
        }
        for (Iterator iter = pfdList.iterator(); iter.hasNext();) {
            PhoneFaxDefinition pfd = (PhoneFaxDefinition)iter.next();
            String phoneFaxMask = useNationalMask ? pfd.getNationalPhoneNoMask() : pfd.getInternationalPhoneMask();
            if(phoneFaxMask.equals(str_input)) {
                return true;
            }
        }
        return false;
    }

    protected void actionInvoiceFrequency() {
        // -1 stands for no frequency, so it takes the non-zero branch. The cluster list is
        // refreshed for the frequency; a non-zero ID refreshes rent specifications with sorting
        // and falls back to option 4, while 0 refreshes them without sorting and keeps the emblem
        // choice.
        long id = -1;
        if(cmbInvoiceFrequency.getSelectedItem() != null)
            id = ((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getID();
        if(cmbCluster != null) {
            cmbCluster.getSelectedItem();
            cmbCluster.refresh(id);
        }
        if(id != 0) {
            cmbRentSpecification.setEnabled(cmbOutScanSort.isEnabled());
            refreshRentSpecificationComboModel(getMode(), true);
            if (cmbRentSpecification.getSelectedItem() == null)
                cmbRentSpecification.setSelectedOption(4);
            if (cmbCluster != null)
                cmbCluster.setNotNull(settingClusterObligated);
            
        } else {
            int op2 = cmbEmblemSpecification.getSelectedOption();
            cmbRentSpecification.setSortingAllowed(false);
            cmbRentSpecification.setEnabled(cmbOutScanSort.isEnabled());
            refreshRentSpecificationComboModel(getMode(), false);
            
            cmbEmblemSpecification.setSelectedOption(op2);
            if (cmbEmblemSpecification.getSelectedItem() == null)
                cmbEmblemSpecification.setSelectedIndex(0);
            if (cmbCluster != null)
                cmbCluster.setNotNull(false);
        }
        setEmblemSpecificationValuesFromSystemSettings();
        // Frequency 200 never requires a cluster; split per activity is offered for every ID
        // except 0, 5 and 200, and the contract coefficient fields are shown only for 112.
        if(id == 200 && cmbCluster != null) {
            cmbCluster.setNotNull(false);
        }
        if (hasInvoicePerActivity)
            cbSplitInvoicesPerActivity.setEnabled(id != 0 && id != 5 && id != 200);
        
        boolean value1 = id == 112;
        cbContractCoefficient.setVisible(value1);
        txtContractCoefficientValue.setVisible(value1);
        lblContractCoefficientValue.setVisible(value1);
    }

    public void actionSelectContractCoefficient() {
        // Coefficient value is editable outside mode 3 while the box is ticked.
        if (cbContractCoefficient.isSelected())
            txtContractCoefficientValue.setEnabled(getMode() != 3);
        else
            txtContractCoefficientValue.setEnabled(false);
    }

    public void actionShowInCalendar() {
        // The current rows of the delivery scheme table are copied into the customer before it is
        // shown; the calendar form is created once and reused.
        Customer customer = (Customer) getCurrentObject();
        customer.setAllDeliverySchemes(deliverySchemesTable.getTableModel().getDataArray());
        if (showInCalendarForm == null)
            showInCalendarForm = new CustomerShowInCalendarForm();
        showInCalendarForm.setCustomer(customer);
        showInCalendarForm.setVisible(true);
    }

    protected void actionRouteDescription() {
        // A route dialog with unsaved changes is brought back instead of replaced; otherwise it is
        // disposed and rebuilt, owned by the parent grid's frame when opened from a grid and by
        // the main frame otherwise.
        if (routeInfo != null && routeInfo.isSomethingModified()) {
            routeInfo.setVisible(true);
            routeInfo.requestFocus();
            return;
        }
        
        if (routeInfo != null)
           routeInfo.dispose();
        
        if (isOpenedFromGrid())
            routeInfo = new CustomerRouteInfoDialog((Frame) getParentDataEntryForm(), this);
        else
            routeInfo = new CustomerRouteInfoDialog(MainFrame.getInstance(), this);
        
        routeInfo.setVisible(true);
        routeInfo.requestFocus();
    }

    protected void actionSendInvoiceByEDI() {
        // EDI settings are only reachable for send-by option 3.
        if (cmbSendInvoiceBy.getSelectedOption() == 3)
            btnEDISettings.setEnabled(true);
        else
            btnEDISettings.setEnabled(false);
    }

    protected void actionSendInvoiceBy() {
        // Emailing consolidated invoices needs the consolidated box ticked and enabled with
        // send-by option 2; otherwise it is also unticked.
        cbEmailConsolidatedInvoices.setEnabled(cbConsolidatedInvoices.isSelected() && cbConsolidatedInvoices.isEnabled()
                && cmbSendInvoiceBy.getSelectedOption() == 2);
        if (!cbConsolidatedInvoices.isSelected() || cmbSendInvoiceBy.getSelectedOption() != 2)
            cbEmailConsolidatedInvoices.setSelected(false);
    }

    protected void actionInvoiceAppendix() {
        actionInvoiceAppendix(false);
    }

    protected void actionInvoiceAppendix(boolean direct) {
        // The appendix dialog is destroyed and rebuilt on each call; direct is passed to the new
        // dialog.
        if (dialog8 != null) {
            dialog8.actionDestroy();
            dialog8.dispose();
        }
        
        if (isOpenedFromGrid())
            dialog8 = new CustomerInvoiceAppendixDialog((Frame) getParentDataEntryForm(), this, direct);
        else
            dialog8 = new CustomerInvoiceAppendixDialog(MainFrame.getInstance(), this, direct);

        dialog8.setVisible(true);
        dialog8.requestFocus();
    }    

    protected void actionDelNoteForBulkPutUpItems() {
        // Copies are editable only with the packing note ticked at access level 0 outside mode 3.
        // Unticked allows 0 to 9 and sets 0; ticked raises 0 to 1 before narrowing the range to 1
        // to 9, so the value is never below the new minimum.
        sfCopies.setEnabled(cbPrintPackingNoteForBulk.isSelected() && 
                            getAccessLevel() == 0 && getMode() != 3);
        if (cbPrintPackingNoteForBulk.isSelected() == false){
            sfCopies.setMinMaxValues(0,9);
            sfCopies.setIntValue(0);
        } else {
            if (sfCopies.getIntValue() == 0)
                sfCopies.setIntValue(1);
            sfCopies.setMinMaxValues(1,9);
        }
    }

    protected void actionSpecificCreditSqueeze () {
        // The credit squeeze amount is editable only while its box is enabled and ticked;
        // unticking resets it to 0.
        txtCreditSqueeze.setEnabled(cbCreditSqueeze.isEnabled() && cbCreditSqueeze.isSelected());
        if (cbCreditSqueeze.isSelected() == false){
            txtCreditSqueeze.setValue(0.0);
        }
    }

    protected void actionEDISettings() {
        // Same reuse rule as the route dialog; the dialog gets the current ediMethod and whether
        // it may be edited.
        if (ediSettingsDialog != null && ediSettingsDialog.isSomethingModified()) {
            ediSettingsDialog.setVisible(true);
            ediSettingsDialog.requestFocus();
            return;
        }
        
        if (ediSettingsDialog != null)
            ediSettingsDialog.dispose();

        if (isOpenedFromGrid())
            ediSettingsDialog = new CustomerEDISettingsDialog((Frame) getParentDataEntryForm(), this, ediMethod, ediMethodIsEnabled);
        else
            ediSettingsDialog = new CustomerEDISettingsDialog(MainFrame.getInstance(), this, ediMethod, ediMethodIsEnabled);

        ediSettingsDialog.setVisible(true);
        ediSettingsDialog.requestFocus();
    }

    protected void actionUseCoverPageSelect(boolean isModify) {
        if (cbUseCoverPage.isSelected()) {
            btnCoverPageAddress.setEnabled(true);
        } else {
            btnCoverPageAddress.setEnabled(false);
            coverPageInfo = null;
            // Unticking the cover page in mode 2 deletes the saved customer's cover page info on
            // the server straight away, not on save.
            if (getMode() == 2) {
                try {
                    if(initialCustomer != null && initialCustomer.getID() > 0)
                        ProxyAppServer.getInstance().getCustomerMgr().deleteCustomerCoverPageInfo(initialCustomer.getID());
                } catch (Exception e1) {
                    ExceptionHandler.handle(e1);
                }
            }
        }
    }

    protected void actionGarmentInsurance() {
        if (!hasImageCare)
            return;
        // Each insurance option clears the charges it covers: options 1, 3, 5 and 7 clear repair
        // charges, 2, 3, 6 and 7 the loss charge, and 4, 5, 6 and 7 the residual value. Option 7
        // clears all three, option 3 clears repairs and loss.
        if (cmbGarmentInsurance.getSelectedOption() == 1 || cmbGarmentInsurance.getSelectedOption() == 3 
                || cmbGarmentInsurance.getSelectedOption() == 5 || cmbGarmentInsurance.getSelectedOption() == 7) {
            cbChargeRepairs.setSelected(false);
            cbChargeRepairsCOG.setSelected(false);
        }
        if (cmbGarmentInsurance.getSelectedOption() == 2 || cmbGarmentInsurance.getSelectedOption() == 3 
                || cmbGarmentInsurance.getSelectedOption() == 6 || cmbGarmentInsurance.getSelectedOption() == 7) 
            cbChargeLossCharge.setSelected(false);
        if (cmbGarmentInsurance.getSelectedOption() == 4 || cmbGarmentInsurance.getSelectedOption() == 5 
                || cmbGarmentInsurance.getSelectedOption() == 6 || cmbGarmentInsurance.getSelectedOption() == 7) 
            cbChargeResidualValue.setSelected(false);
    }

    protected void actionDeliveryTermRefresh() {
        // Needs a customer and a selected currency. With TRADE, a delivery term in another
        // currency asks for confirmation; yes, or no term, reloads the terms for the currency, and
        // no restores the customer's currency. Without TRADE the term is cleared.
        Customer cust = (Customer)getObject();
        if (cust == null)
            return;
        Currency currency = (Currency)cmbCurrency.getSelectedItem();
        if (currency == null)
            return;
        if (useTRADE == true) {
            DeliveryTerm deliveryTerm = (DeliveryTerm)cmbDeliveryTerm.getSelectedItem();
            
            int op = JOptionPane.YES_OPTION;
            if (deliveryTerm != null && (deliveryTerm.getCurrency() == null ||
                    deliveryTerm.getCurrency().getID() != currency.getID())) {
                op = JOptionPane.showConfirmDialog(this, res.getString("msgDifferentCurrency1") + 
                        (deliveryTerm.getCurrency() != null ? deliveryTerm.getCurrency().getCode() : " ") + 
                        res.getString("msgDifferentCurrency2"), res.getString("msgWarning"), 
                        JOptionPane.YES_NO_OPTION);
            }
            if (op == JOptionPane.YES_OPTION || deliveryTerm == null) {
                try {
                    cmbDeliveryTerm.refreshCurency(currency.getID());
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            } else {
                cmbCurrency.setSelectedItem(cust.getCurrency());
            }
        } else {
            cust.setDeliveryTerm(null);
        }
    }

    protected void actionCBNotChargeOutstandingLoans() {
        // In mode 2, ticking the box asks for confirmation and is undone unless the answer is yes.
        if (getMode() == 2 && cbNotChargeOutstandingLoans.isSelected()) {
            int op = JOptionPane.showConfirmDialog(this, res.getString("msgPLPCChanges"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
            if (op != JOptionPane.YES_OPTION)
                cbNotChargeOutstandingLoans.setSelected(false);
        }
    }


    /**
     * Garment delivery-day field: each change switches the garment tab and saves or restores the
     * tab's values around the switch between no days and one day.
     */
    protected class DeliveryDayInputFieldGarments extends DeliveryDayInputField {
        public DeliveryDayInputFieldGarments(boolean deliveryDaysUsEnabled, int dayNo) {
            super(deliveryDaysUsEnabled, dayNo);
        }

		protected void deliveryDayChanged() {

            // The size surcharge pricing state is saved here and put back at the end, so the tab
            // switching below cannot change it.
            boolean isCBUseProdSizeSurchargePricing = false;
            if (hasChargeSizeSpecial) {
                isCBUseProdSizeSurchargePricing = cbUseProdSizeSurchargePricing.isSelected();
            }

            ArrayList days = getGarmentDeliveryDays();
            // With locker sharing 1, removing the last day of a customer whose main type is 2 or 3
            // shows a warning and returns before the tab is disabled.
            if (ssALLOWCUSTLOCKERSHARING == 1) {
                if (days!=null && days.size() == 0) {
                    if (srfCustomer.getPersistentObject() != null) {
                        Customer cust = (Customer) srfCustomer.getPersistentObject();

                        if (cust.getMainCustomerType() == 2) {
                            JOptionPane.showMessageDialog(JCustomerAction.this.getParent(), res.getString("errorMessLocker1"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                            return;
                        } else if (cust.getMainCustomerType() == 3) {
                            JOptionPane.showMessageDialog(JCustomerAction.this.getParent(), res.getString("errorMessLocker2"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                }
            }

        	int crtCountGarmentDeliveryDaysSelected = getCountGarmentDeliveryDaysSelected();

            // When the count drops from 1 to 0, the current values of both garment panels are
            // captured and, if any, saved to the per-customer file.
            if (prevGarmentDeliveryDaysNo == 1 && crtCountGarmentDeliveryDaysSelected==0) {
            	determineDefaultValuesForGarments(garmentsTab, false);
            	determineDefaultValuesForGarments(garmentChargesTab, false);
            	if (!memoDefaultValuesGarment.isEmpty()) {
            		saveDefaultDeliveryDaysValuesToFile(memoDefaultValuesGarment, true);
            	}
        	}

            enableDisableGarmentTab(days, true);

            if (prevGarmentDeliveryDaysNo == 1 && crtCountGarmentDeliveryDaysSelected==0) {
                actionLockerManagement();
            }

            int prevOptRentSpec = cmbRentSpecification.getSelectedOption();
            // When the count goes from 0 to 1 (not from the ERP), the values remembered in memory
            // are restored. Otherwise the file is tried; if it has none, the defaults are applied
            // and captured. After use, the memory is cleared.
            if (prevGarmentDeliveryDaysNo == 0 && crtCountGarmentDeliveryDaysSelected==1 && !calledFromErp) {
            	if (!isEmptyDefaultValues(memoDefaultValuesGarment)) {
            		memoDefaultValuesGarment = restoreDefaultValuesForPanel(memoDefaultValuesGarment, garmentsTab);
            		memoDefaultValuesGarment = restoreDefaultValuesForPanel(memoDefaultValuesGarment, garmentChargesTab);

            		actionAllowSelected();
            	} else {
					memoDefaultValuesGarment = initializeDefaultValues(memoDefaultValuesGarment);
					if (!restoreDefaultDeliveryDaysValuesFromFile(true)) {
	                	putDefaultValuesForGarments();

		                determineDefaultValuesForGarments(garmentsTab, true);
		                determineDefaultValuesForGarments(garmentChargesTab, true);
					} else {
						// A restored file is overwritten with an empty map, so its values are used
						// only once.
						saveDefaultDeliveryDaysValuesToFile(new HashMap<String, Object>(), true);
					}

	                restoreDefaultValuesForPanel(memoDefaultValuesGarment, garmentsTab);
	                restoreDefaultValuesForPanel(memoDefaultValuesGarment, garmentChargesTab);
            	}

                actionLockerManagement();
                memoDefaultValuesGarment = initializeDefaultValues(memoDefaultValuesGarment);

                if (getMode()==1) {
                    cbRestockingPrice.setSelected(restockFeeValue);
                    txtRestockingPrice.setEnabled(cbRestockingPrice.isSelected());
                }
            }

            // Rent specification is put back to its value from before the switch, and return
            // garments goes back to the setting.
            cmbRentSpecification.setSelectedOption(prevOptRentSpec);
            cmbRentSpecification.setDefaultOptionValue(settingRentSpecification);
            setRentAndEmblemSpecificationValuesFromSystemSettings();

            cmbReturnGarments.setSelectedOption(settingReturnGarments);
            cmbReturnGarments.setDefaultOptionValue(settingReturnGarments);

            if (cmbFirstIssueGrade.getSelectedItem() == null) {
                cmbFirstIssueGrade.setSelectedItemByID(qualityGradePriority1.getID());
            }
            if (cmbQualityGrade.getSelectedItem() == null) {
                cmbQualityGrade.setDefaultQualityGrade();
            }

            prevGarmentDeliveryDaysNo = crtCountGarmentDeliveryDaysSelected;

            boolean hasGarmentDeliveryDays = false;
            // Setting j to 7 ends the loop at the first ticked day.
            for (int j = 0; j < 7; j++) {
                if (garmentDeliveryDaysInputFields[j].isSelected()) {
                    hasGarmentDeliveryDays = true;
                    j = 7;
                }
            }

            if (hasGarmentDeliveryDays && !fixedSettingDaysNoPrepCharge) {
                sfNoPrepChargesFor.setEnabled(true);
            }

            // The garments web portal option needs a delivery day and internet ordering; otherwise
            // it is locked and cleared.
            if (useLvmInternet || useBklInternet || usePwbInternet) {
                if (hasGarmentDeliveryDays && cbInternetOrdering.isSelected()) {
                    cbGarmentsWebPortal.setEnabled(true);
                } else {
                    cbGarmentsWebPortal.setEnabled(false);
                    cbGarmentsWebPortal.setSelected(false);
                }
            }

            // In modes 1 and 4 the general prep charge follows the setting only while a day is
            // ticked.
            if (getMode() == 1 || getMode() == 4) {
                if (hasGarmentDeliveryDays) {
                    cbGeneralPrepCharge.setSelected(generalPrepChargeValue);
                    cbGeneralPrepCharge.setEnabled(isGeneralPrepChargeDefault);
                } else {
                    cbGeneralPrepCharge.setSelected(false);
                    cbGeneralPrepCharge.setEnabled(false);
                }
            }

            if (hasChargeSizeSpecial) {
                cbUseProdSizeSurchargePricing.setSelected(isCBUseProdSizeSurchargePricing);
            }
        }
    }

    protected void disableWebPortal() {
        cbResidentialWebPortal.setEnabled(false);
        cbResidentialWebPortal.setSelected(false);
        unselectResidenatialWebPortal();
    }

    /**
     * PWB delivery-day field: the same snapshot and restore rules as the garment field, over the
     * two PWB panels and the residential web portal panel.
     */
    protected class DeliveryDayInputFieldPwb extends DeliveryDayInputField {
        public DeliveryDayInputFieldPwb(boolean deliveryDaysUsEnabled, int dayNo) {
            super(deliveryDaysUsEnabled, dayNo);
        }

		protected void deliveryDayChanged() {

            int crtCountPWBDeliveryDaysSelected = getCountPWBDeliveryDaysSelected();
            if (prevPWBDeliveryDaysNo == 1 && crtCountPWBDeliveryDaysSelected==0) {
            	determineDefaultValuesForPWB(pwb1Tab, false);
            	determineDefaultValuesForPWB(pwb2Tab, false);
            	determineDefaultValuesForPWB(webPortalTabResidentSvrPanel, false);
            	if (!memoDefaultValuesPWB.isEmpty()) {
            		saveDefaultDeliveryDaysValuesToFile(memoDefaultValuesPWB, false);
            	}
        	}

            actionSelectPwbDeliveryDays();

            // With PWB internet, having no PWB days also switches off the residential web portal.
            if (usePwbInternet && crtCountPWBDeliveryDaysSelected==0) {
                disableWebPortal();
            }

            if (prevPWBDeliveryDaysNo == 0 && crtCountPWBDeliveryDaysSelected==1) {
            	if (!isEmptyDefaultValues(memoDefaultValuesPWB)) {
            		memoDefaultValuesPWB = restoreDefaultValuesForPanel(memoDefaultValuesPWB, pwb1Tab);
                	memoDefaultValuesPWB = restoreDefaultValuesForPanel(memoDefaultValuesPWB, pwb2Tab);
                   	memoDefaultValuesPWB = restoreDefaultValuesForPanel(memoDefaultValuesPWB, webPortalTabResidentSvrPanel);

            		actionAllowSelected();
            	} else {
					memoDefaultValuesPWB = initializeDefaultValues(memoDefaultValuesPWB);
					if (!restoreDefaultDeliveryDaysValuesFromFile(false)) {
	                   	putDefaultValuesForPWB();

		                determineDefaultValuesForPWB(pwb1Tab, true);
		                determineDefaultValuesForPWB(pwb2Tab, true);
		               	determineDefaultValuesForPWB(webPortalTabResidentSvrPanel, true);
					} else {
						saveDefaultDeliveryDaysValuesToFile(new HashMap<String, Object>(), false);
					}

	                restoreDefaultValuesForPanel(memoDefaultValuesPWB, pwb1Tab);
	                restoreDefaultValuesForPanel(memoDefaultValuesPWB, pwb2Tab);
	               	restoreDefaultValuesForPanel(memoDefaultValuesPWB, webPortalTabResidentSvrPanel);
            	}
                // After a restore, the accept-items and client handlers run and the service-days
                // controls are refreshed.
                actionAcceptItems();
               	actionAllowClients();
               	memoDefaultValuesPWB = initializeDefaultValues(memoDefaultValuesPWB);
                enableInactiveClientsServiceDays(true);
            }

        	prevPWBDeliveryDaysNo = crtCountPWBDeliveryDaysSelected;
        }
    }

    protected void determineDefaultValuesForGarments(Container container, boolean reset) {
    	// The day checkboxes are removed from the snapshot by their text plus caller identifier,
    	// so the snapshot holds no delivery-day selections.
    	memoDefaultValuesGarment = determineDefaultValuesForPanel(memoDefaultValuesGarment, container, reset);

    	for (int j = 0; j < 7; j++) {
            DeliveryDayInputField dd = garmentDeliveryDaysInputFields[j];

    		if ((dd.getCurrentField() instanceof JABSCheckBox) && !isEmptyDefaultValues(memoDefaultValuesGarment)) {
    			memoDefaultValuesGarment = removeFieldFromDefaultValues(memoDefaultValuesGarment, ((JABSCheckBox) dd.getCurrentField()).getText() + ((JABSCheckBox) dd.getCurrentField()).getIdentifierCaller());
    		}

    	}
    }

    protected void determineDefaultValuesForPWB(Container container, boolean reset) {
    	memoDefaultValuesPWB = determineDefaultValuesForPanel(memoDefaultValuesPWB, container, reset);

    	for (int j = 0; j < 7; j++) {
            DeliveryDayInputField dd = pwbDeliveryDaysInputFields[j];

    		if ((dd.getCurrentField() instanceof JABSCheckBox) && !isEmptyDefaultValues(memoDefaultValuesPWB)) {
    			memoDefaultValuesPWB = removeFieldFromDefaultValues(memoDefaultValuesPWB, ((JABSCheckBox) dd.getCurrentField()).getText() + ((JABSCheckBox) dd.getCurrentField()).getIdentifierCaller());
    		}
    	}
    }

    public void actionChangeLanguage() {
        // Runs only when the primary language appears in the second-language list. The second list
        // becomes a copy of the primary list without the primary language, and a previous second
        // choice is kept unless it equals the primary.
        if (cmbLanguage.getSelectedItem() != null && cmbSecondLanguage.getModelData() != null &&
                cmbSecondLanguage.getModelData().contains(cmbLanguage.getSelectedItem())) {

            Object selectedLanguage = null;

            if (cmbSecondLanguage.getSelectedItem() != null && !cmbLanguage.getSelectedItem().equals(cmbSecondLanguage.getSelectedItem())) {
                selectedLanguage = cmbSecondLanguage.getSelectedItem();
            }

            ArrayList arrayLanguages = cmbLanguage.getModelData();
            ArrayList arrayLanguagesCopy = new ArrayList();
            if (arrayLanguages != null) {
                Iterator it = arrayLanguages.iterator();
                while (it.hasNext()) {
                    arrayLanguagesCopy.add(it.next());
                }
            }

            cmbSecondLanguage.setModelData(arrayLanguagesCopy);
            cmbSecondLanguage.getModelData().remove(cmbLanguage.getSelectedItem());

            if (selectedLanguage != null) {
                cmbSecondLanguage.setSelectedItem(selectedLanguage);
            }
        }
    }

    private String getSavedDefaultDeliveryDaysValuesFileName(boolean forGarments) {
    	// For example, customer text 1234 for garments gives the config folder plus
    	// "CustomerDefaultDeliveryDaysValues1234GARM.ser"; PWB uses "PWB" instead.
    	return MainFrame.getFolders().getUserConfigFolder() + "CustomerDefaultDeliveryDaysValues" + srfCustomer.getText() + ((forGarments) ? "GARM" : "PWB") + ".ser";
    }

    private void saveDefaultDeliveryDaysValuesToFile(Map<String, Object> mapDefaultDelivery, boolean forGarments) {
    	FileOutputStream fos = null;
    	ObjectOutputStream oos = null;

        // Write failures are only logged, and the caller carries on.
        try {
            fos = new FileOutputStream(getSavedDefaultDeliveryDaysValuesFileName(forGarments));
            oos = new ObjectOutputStream(fos);
            oos.writeObject (mapDefaultDelivery);
        } catch (Exception e){
        	ExceptionHandler.addToLog("Error at saveDefaultDeliveryDaysValuesToFile: " + e.getMessage());
        } finally {
        	try {
        		if (fos != null) {
        			fos.close ();
        		}
        		if (oos != null) {
					oos.close ();
        		}
				fos = null;
        	} catch (IOException ioe) {}
        }
    }

    protected boolean restoreDefaultDeliveryDaysValuesFromFile(boolean forGarments) {
    	boolean ret = false;
	   	HashMap<String, Object> map = null;
	   	FileInputStream fis = null;
	   	ObjectInputStream ois = null;
	   	// Returns true only when the file can be read and holds a non-empty map; the map is then
	   	// cloned into the garment or PWB memory. A missing file throws an IOException and gives
	   	// false.
	   	try {
	  	    fis = new FileInputStream(getSavedDefaultDeliveryDaysValuesFileName(forGarments));
	  	    ois = new ObjectInputStream(fis);
	  	    map = (HashMap<String, Object>)ois.readObject();

        	ArrayList delivDays = (forGarments) ? getGarmentDeliveryDays() : getPwbDeliveryDays();
        	if (!map.isEmpty()) {
       	    	ret = true;
        		if (forGarments) {
        			memoDefaultValuesGarment = (HashMap<String, Object>) map.clone();
        		} else {
        			memoDefaultValuesPWB = (HashMap<String, Object>) map.clone();
        		}
        	}

        	ois.close();
			fis.close();
			return ret;
	  	 } catch (IOException ioe) {
	  		 ExceptionHandler.addToLog("Err on restoreDefaultDeliveryDaysValuesFromFile:" + ioe.getMessage());
	  		 return false;
	   	 } catch (ClassNotFoundException cnfe) {
	   		ExceptionHandler.addToLog("Err on restoreDefaultDeliveryDaysValuesFromFile, class not found:" + cnfe.getMessage());
	   		return false;
		 } finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioe) {}
		 }
    }

    public void actionEnableDisableMergePDF() {
        // Merging PDFs needs statement emailing and an attached invoice; when both are on it is
        // ticked exactly when it is editable.
        if (cbSendByEmailStat.isSelected() && cbAttachInvoice.isSelected()) {
            cbMergePDF.setEnabled(getMode() != 3 && getAccessLevel() != 1);
            cbMergePDF.setSelected(cbMergePDF.isEnabled());
        } else {
            cbMergePDF.setEnabled(false);
            cbMergePDF.setSelected(false);
        }
    }

    public void actionStatementLayoutChanged() {
    	if (cmbStatementLayout == null) {
    		return;
    	}

    	// With a statement fee defined, the handling price and charge fields are refreshed first.
    	if (isStatementFeeDefined) {
        	enableSpecificStatementHandlingPrice();
    		enableStmtHandlingPriceField();
    		enableCbChargeStatementFeesAndStartingDateField(true);
        }

        FormLayout statementLayout = (FormLayout) cmbStatementLayout.getSelectedItem();
        if (statementLayout != null) {
            // Layout usage 1 forces emailing off and 2 forces it on, both locked. Usage 0 outside
            // mode 3 makes it editable and unticks it in mode 1. Any other case, including usage 0
            // in mode 3, is editable only outside mode 3 and above access level 1. No layout
            // leaves the box unchanged.
            if ( statementLayout.getFormLayoutStatement().getUsage() == 1 ) {
                cbSendByEmailStat.setSelected(false);
                cbSendByEmailStat.setEnabled(false);
            } else if (statementLayout.getFormLayoutStatement().getUsage() == 2) {
                cbSendByEmailStat.setSelected(true);
                cbSendByEmailStat.setEnabled(false);
            } else if (statementLayout.getFormLayoutStatement().getUsage() == 0 && getMode() != 3) {
                if (getMode() == 1) {
                    cbSendByEmailStat.setSelected(false);
                }
                cbSendByEmailStat.setEnabled( true );
            } else {
                cbSendByEmailStat.setEnabled(getMode() != 3 && getAccessLevel() != 1);
            }
        }
    }

}
