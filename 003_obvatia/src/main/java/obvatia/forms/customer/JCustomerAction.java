package obvatia.forms.customer;

import obvatia.bl.plant.BusinessUnit;
import java.util.ArrayList;

/**
 * Base class for customer form actions. It switches the garment tab controls on or off depending
 * on whether garment delivery days are selected.
 */
public abstract class JCustomerAction extends JCustomerBasic {
  
  private byte alreadyEnabledPwbTab = 0;
  private int modeWhenEnablePwbTab = -1;
  
  public static final String SAVED_SELECTIONS_DELIVERY_CUST = "CustomerDefaultDeliveryDaysValues";
  
  
      protected void actionSelectGarmentDeliveryDays() {
        actionSelectGarmentDeliveryDays(false);
    }

    /** With reset = true a disabled garment tab is also set back to its default values. */
    protected void actionSelectGarmentDeliveryDays(boolean reset) {
        enableDisableGarmentTab(getGarmentDeliveryDays(), reset);
    }
    
    /**
     * A null or empty list counts as "no garment delivery days" and disables the tab. Any entry at
     * all enables it.
     */
    protected void enableDisableGarmentTab(ArrayList garmentDeliveryDays, boolean reset) {
        if (garmentDeliveryDays == null
                || garmentDeliveryDays.size() == 0) {
            disableGarmentTab(reset);
        } else {
            enableGarmentTab();
        }

    }

    private void disableGarmentTab(boolean reset) {
        cbLockerManagement.setEnabled(false);
        cbUseGarmentDispenser.setEnabled(false);

        cbCodeUniquely.setEnabled(false);
        if(useExtendedCodeUniqueCog){ 
        cbCogAllowedOnlyPlpc.setEnabled(false);
        // cbCogAllowedOnlyPlpc stays checked unless the extended setting equals 2. The box is set
        // even though it is disabled, so its value still follows the setting.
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
        // The PWB customer name field is only switched on here when mustEnableCustNameOnLabelPwb()
        // allows it. While garments are active, enableGarmentTab disables it again, so only one of
        // the two name-on-label fields is editable at a time.
        if(mustEnableCustNameOnLabelPwb())
            txtCustomerNameOnLabelPwb.setEnabled(true);
        txtCustNameOnLabel.setText("");
        cmbCodeLabelLayout.setEnabled(false);
        cmbCodeLabelLayout.setNotNull(false);
        // In mode 3 an open price dialog is left alone. In every other mode it is cancelled before
        // the field is disabled and cleared, so it cannot write a value back into a field that was
        // just emptied.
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
      // When rent on stock is used, cbStockChargePrice is left as it is. The stock charge settings
      // panel below is disabled instead.
      if(!useRentOnStock){ 
        cbStockChargePrice.setEnabled(false);}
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
    
        if (hasRentBasedOnReturnWeeks && !settlementActive) {
            cbReturnRent.setEnabled(false);
            sfReturnRentWeeks.setEnabled(false);
            cbMinRent.setEnabled(false);
            sfMinRentWeeks.setEnabled(false);
        }

        // Garment insurance is only disabled when neither budget protection nor image care is
        // active. Its value is only reset when easy care is also absent.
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
        if (dialog4 != null)
            dialog4.dispose();
        if (dialogTemporaryRentStop != null)
            dialogTemporaryRentStop.dispose();
        cbChargeRent.setEnabled(false);
        // The same rule as for the code label price applies: cancel an open dialog first except in
        // mode 3, then disable the field.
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
        
        // The reset runs after every control has been disabled, so the default values are written
        // into fields the user can no longer edit.
        if (reset)
           resetToDefaultGarmentTab();

    }

    public void resetToDefaultGarmentTab() {
        cbLockerManagement.setSelected(false);
        cbUseGarmentDispenser.setSelected(false);
        cbCodeUniquely.setSelected(settingCodeGarmentsUniquely);
        cbSwingSuitDelivery.setSelected(settingSwingSuitDelivery);
        cmbServiceTeam.setSelectedItem(null);
        
        // Option 2 is used as the default for returned garments. The field may be empty while the
        // tab is disabled, and enableGarmentTab makes it required again.
        cmbReturnGarments.setSelectedOption(2);
        cmbReturnGarments.setNotNull(false);
        
        cmbOutScanSort.setSelectedOption(0);
        // The dependent controls have to follow the newly selected out-scan sort option.
        actionOutScanSortSelected();
        cbAllowAutomaticSales.setSelected(settingAllowAutomaticSales);
        cbChargeResidualValue.setSelected(false);
        cbChargeWashFirstIssue.setSelected(settingChargeWashFirstIssue);
        cmbCodeLabelLayout.setSelectedItem(null);
        cbNameTapeLayout.setSelected(false);
        cmbNameLabelLayout.setSelectedItem(null);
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
        // If option 2 is not in the list, setSelectedOption leaves the selection empty, so the
        // first entry is taken instead.
        if (cmbEmblemSpecification.getSelectedItem() == null) {
          //take first item as default
          cmbEmblemSpecification.setSelectedIndex(0);
        }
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

        // The first-issue grade defaults to the priority-1 quality grade. enableGarmentTab applies
        // the same rule when the grade is empty.
        cmbFirstIssueGrade.setSelectedItemByID(qualityGradePriority1.getID());
        cmbQualityGrade.setDefaultQualityGrade();
        cbRestockingPrice.setSelected(false);
        if(cbStockChargePrice != null){ 
        cbStockChargePrice.setSelected(false);}
        txtRestockingPrice.setNotNull(false);

        // Only set when the locker main customer field exists on this form.
        if(txtLockerMainCustomer != null)
            txtLockerMainCustomer.setValue(1);

        cbChargeLossCharge.setSelected(false);
        cbDepreciationLossCharge.setSelected(false);
        
        if (hasRentBasedOnReturnWeeks && !settlementActive) {
            // A week count greater than 0 in the system setting turns the matching rent checkbox
            // on. For example, 0 weeks leaves cbReturnRent unchecked with a value of 0.
            cbReturnRent.setSelected(settingReturnRentMaxWeeks > 0);
            sfReturnRentWeeks.setIntValue(settingReturnRentMaxWeeks);
            cbMinRent.setSelected(settingMinRentMaxWeeks > 0);
            sfMinRentWeeks.setIntValue(settingMinRentMaxWeeks);
        }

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
        
        // Runs last so the stock charge controls match the restocking and stock charge boxes that
        // were just cleared.
        actionPrepStockCharges();
        
    }

    private void enableGarmentTab() {
        // nothing is enabled for access level 1 or in mode 3
        if (getAccessLevel() == 1 || getMode() == 3) {
            return;
        }
        if(acc.isLimitedAccess()){
            return;
        }
        cbLockerManagement.setEnabled(true);

        cbUseGarmentDispenser.setEnabled(true);
        // Must follow enabling cbLockerManagement. The locker-dependent rent, service and route
        // list controls further down also read its selection.
        actionLockerManagement(false, true);

        cbCodeUniquely.setEnabled(!fixedCodeGarmentsUniquely);
        actionCodeUniquely();
        cbSwingSuitDelivery.setEnabled(!fixedSwingSuitDelivery);
        cmbServiceTeam.setEnabled(true);
        refreshServiceTeamCombo((BusinessUnit)cmbDefaultBU.getSelectedItem());
        checkGarmentDispenser();
        cmbReturnGarments.setEnabled(true);
        cmbReturnGarments.setNotNull(true);

        cmbOutScanSort.setEnabled(true);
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
        // In modes 1 and 4 the restocking and prep charge boxes are preset from the defaults
        // before their enabled state is decided.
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
        
        if (!hasImageCare && !hasBudgetProtection)
            cmbGarmentInsurance.setEnabled(true);

        // This mirrors disableGarmentTab. With rent on stock the settings panel is used; without
        // it the simple stock charge checkbox is used.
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
        actionAllowSelected();
        cbChargeLossCharge.setEnabled(!fixedSettingChargeLossCharge);
        cbDepreciationLossCharge.setEnabled(!fixedSettingDepreciationLossCharge);
       
        if (hasRentBasedOnReturnWeeks && !settlementActive) {
            if (getMode() == 1 || getMode() == 4) {
                cbReturnRent.setSelected(this.settingReturnRentMaxWeeks > 0);
                cbMinRent.setSelected(this.settingMinRentMaxWeeks > 0);
            }
            cbReturnRent.setEnabled(defaultSettingReturnRentMaxWeeks);
            // The week fields are editable only when their checkbox is selected and the default
            // setting allows it. The checkbox values must therefore be set first.
            sfReturnRentWeeks.setEnabled(cbReturnRent.isSelected() && defaultSettingReturnRentMaxWeeks);
            cbMinRent.setEnabled(defaultSettingMinRentMaxWeeks);
            sfMinRentWeeks.setEnabled(cbMinRent.isSelected() && defaultSettingMinRentMaxWeeks);
           
        }
        sfNoPrepChargesFor.setEnabled(!fixedSettingDaysNoPrepCharge);
        sfFirst.setEnabled(true);
        // The first-day grade only applies when sfFirst is greater than 0. For example, 0 leaves
        // the grade disabled.
        cmbFirstDayGrade.setEnabled(sfFirst.getIntValue() > 0);
        cmbFirstIssueGrade.setEnabled(true);
        cmbFirstIssueGrade.setNotNull(true);
        if (cmbFirstIssueGrade.getSelectedItem() == null) {
          cmbFirstIssueGrade.setSelectedItemByID(qualityGradePriority1.getID());
        }
        cmbQualityGrade.setEnabled(true);
        cmbQualityGrade.setNotNull(true);
        if (cmbQualityGrade.getSelectedItem() == null) {
          cmbQualityGrade.setDefaultQualityGrade();
        }
        // Temporary rent stop and emblem templates are unavailable in modes 1 and 4.
        btnTemporaryRentStop.setEnabled(getMode() != 1
                && getMode() != 4);
        btnEmblemTemplates.setEnabled(getMode() != 1
                && getMode() != 4);
        
        // Garment defaults are applied only once in mode 1. firstTime is cleared here, so they are
        // not applied again later.
        if (getMode() == 1 && firstTime) {
            putDefaultValuesForGarments();
            firstTime = false;
        }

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

      // The system default for suppressing delivery note printing is copied only in mode 1, and
      // not when modeForSuppressCheckBoxes is 4.
      if (getMode() == 1 && modeForSuppressCheckBoxes != 4) {
          cbSuppressPrintingDelNotesBatch.setSelected(sysSettingSuppressPrintingDelNotesBatch);
      }      
      cbSuppressPrintingDelNotesBatch.setEnabled(!sysSettingSuppressPrintingDelNotesBatchFixed);
      
      if(hasGarmentBatchSort){
          cmbGarmentBatchSorting.setEnabled(true);
          // The box delivery document is only meaningful when a batch sorting option greater than
          // 0 is selected.
          if(cmbGarmentBatchSorting.getSelectedOption() > 0){
              cbBoxDeliveryDocument.setEnabled(true);
          }
          else {
              cbBoxDeliveryDocument.setEnabled(false);
          }
      }
        
      cmbPhasedDeliveryWO.setEnabled(true);
      
      if (cmbRepairSpecifOnInvoice != null) {
        cmbRepairSpecifOnInvoice.setEnabled(isRepairSpecifOnInvoice);
      }
      
        if(hasOneOffSpecialSizeCharge && hasCONTRACTMANAGEMENT) {
            cbProductSpecialSizeCharging.setEnabled(true);
        }
        if (hasMERCHANDISEBUYOUTCHARGE)
            cbMerchandiseBuyoutCharge.setEnabled(true);
        
    }

  
  
}
