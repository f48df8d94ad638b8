package obvatia.forms.customer;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;

public abstract class JCustomerAction extends JCustomerBasic {

  protected void putDefaultValues() {
    if (useSortingSystemDVT)
      cbInscanBasedForecast.setSelected(settingInscanBasedForecast);     
    
    cmbCommunicationMethod.setSelectedItem(defCommunicationMethod);

    cmbReturnLinen.setSelectedOption(settingReturnLinen);
        
    
    rbStandardQuantities.setSelectedValue(settingStandardQtyDefinition); 
    
    // When the definition is fixed, only the other choice is disabled, so the configured value
    // stays selectable and the user cannot switch.
    if (isStandardQtyFixed) {     
      if (settingStandardQtyDefinition == 1)
        rbStandardQuantities.getRBButton(2).setEnabled(false);           
      else if (settingStandardQtyDefinition == 2)
        rbStandardQuantities.getRBButton(1).setEnabled(false);           
    } else {
      rbStandardQuantities.setEnabled(true);
    }

    cmbStandardsBasedOn.setSelectedOption(0);
    // When standard quantities use definition 1, the basis combo does not apply and stays disabled
    // on option 0.
    if (rbStandardQuantities.getSelectedValue() == 1) cmbStandardsBasedOn.setEnabled(false);

    
    cbShortages.setSelected(settingCorrectShortages);
    if (isCorrectShortageFixed) cbShortages.setEnabled(false); else cbShortages.setEnabled(true);
    
    cbOverDeliveries.setSelected(settingCorrectOverDeliveries);
    if (isCorrectOverdeliveriesFixed) cbOverDeliveries.setEnabled(false); else cbOverDeliveries.setEnabled(true);
    
    
    
    if (cmbDeliveryNoteLayout.isVisible())
      cmbDeliveryNoteLayout.setDefaultFormLayout();         
    
    if (modeForSuppressCheckBoxes != 4)
      cbSuppressPrintingDelNotes.setSelected(sysSettingSuppressPrintingDelNotes);
    
    
    // Only setting values 3 and 4 mean the linen column is suppressed; any other value clears the
    // box.
    if ((settingSuppressColDelNoteLinen == 3) ||
        (settingSuppressColDelNoteLinen == 4))
      cbSuppressColDelNoteLinen.setSelected(true);
    else
      cbSuppressColDelNoteLinen.setSelected(false); 
    
    
    // The consignment box is ticked and its action run before the level is set, so the level combo
    // is enabled and filled when the option is chosen.
    if (settingConsignmentNoteLevel > 0) {
      cbConsignmentNote.setSelected(true);
      actionConsignmentNote();
      cmbConsignmentNoteLevel.setSelectedOption(settingConsignmentNoteLevel);
    }  
        
    cmbConsignmentNoteLayout.setDefaultFormLayout();
    
    
    cbSoilCount.setSelected(settingSoilCount);
    cbUsesBundles.setSelected(settingUsesBundles);
    cbBulkDelivery.setSelected(settingBulkDelivery);
    
       
    // Billing tab mode 2: states are reloaded for the selected country. An ERP-supplied invoice
    // layout is kept unless none is selected.
    if (settingBillingTab == 2) {      
      cmbStates.refresh((Country) cmbCountry.getSelectedItem(), false, false);
      rbTax.setSelectedValue(1);
      if (!calledFromErp || cmbInvoiceLayout.getSelectedItem() == null)
        cmbInvoiceLayout.setDefaultFormLayout();  
      rbFrequency.setSelectedValue(1);   
      txtMinInvoiceAmount.setValue(settingMinimumInvoiceAmount); 
      cbWeeklyMinInvAmount.setSelected(false); 
    }
    
  
    // Runs between the two billing branches, so the frequency list matches the current business
    // unit before mode 1 sets its defaults.
    refreshInvoiceFreqComboBox(ABSSettings.getCurrentBusinessUnit());
    
    
    // Billing tab mode 1: VAT is switched on and its action run, so the dependent tax fields
    // follow. A nonzero minimum invoice amount also ticks the weekly minimum box.
    if (settingBillingTab == 1) {
      cbChargeVat.setSelected(true);
      actionChargeVat();
      cmbInvoiceLayout.setDefaultFormLayout();
             
      txtMinInvoiceAmount.setValue(settingMinimumInvoiceAmount); 
      cbWeeklyMinInvAmount.setSelected(settingMinimumInvoiceAmount != 0.0);
      
     
      // Customers coming from ERP keep their own rent period; only new manual entries get the
      // mapped defaults.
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

        // The additions-only box is editable only for a non-fixed method above 0, access level
        // other than 1 and mode other than 3; method 0 never allows it.
        cbCorrectAdditionsOnly.setEnabled(!fixedSettingInvoiceMethod && 
                                          (settingInvoiceMethod > 0) &&                                               
                                          (getAccessLevel() != 1)    && 
                                          (getMode() != 3) 
                                          );       
      }
      
      if (fixedSettingInvoiceMethod)
        rbRentPeriod.setEnabled(false);
    }
    
    if (dialog8 != null)
      dialog8.removeAllRows(); 
    
   
    // Special charges flagged for automatic addition are copied as new customer charges marked
    // 'I'. If the lookup fails or finds nothing, the list is left empty rather than null.
    ArrayList<SpecialCharge> specialCharges = null;
        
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

    
    // Active survey types flagged for new customers are attached with their own frequency, and the
    // first survey is set one week from today.
    surveyTypes = new ArrayList<CustomerSurveyType>();
    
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
    
    
    if (useBatchJob)
      cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
    
    if (useWearerGarmentsBudget) {
      cbUseWearerGarmentsBudget.setSelected(settingWearerGarmentsBudget);  
      if (isWearerGarmentsBudgetFixed) {
        cbUseWearerGarmentsBudget.setEnabled(false);
      } else {
        cbUseWearerGarmentsBudget.setEnabled((getAccessLevel() == 0) &&                                                   
                                             (getMode() != 3));
      }
    }
    
    if (usePWB) {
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
    // The next legacy number is the current maximum plus 1, e.g. 1041 becomes 1042. The loading
    // program copies the legacy code even when the ERP supplied it.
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
   

  protected void putDefaultValuesForGarments() {    
    cmbReturnGarments.setSelectedOption(settingReturnGarments);
    cmbReturnGarments.setDefaultOptionValue(settingReturnGarments);
    cmbOutScanSort.setSelectedOption(0);
    cmbOutScanSort.setDefaultOptionValue(0);
    
    // Repair settings: 0 means not allowed, any nonzero value allows repairs, and 2 also charges
    // them. actionAllowSelected runs before the charge boxes are set so their enabled state is
    // current.
    cbAllow.setSelected(settingRepairRented != 0); 
    cbAllow.setDefaultValue(settingRepairRented != 0);
    
    cbAllowCOG.setSelected(settingRepairCog != 0);
    cbAllowCOG.setDefaultValue(settingRepairCog != 0);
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

        
    // Week limits apply only without an active settlement; a value of 0 leaves the matching box
    // unticked.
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

    
    // The current rent specification is remembered so it can be restored if the configured option
    // is not in the list, which leaves the combo empty.
    int prev = cmbRentSpecification.getSelectedOption();
    
    
    cmbRentSpecification.setSelectedOption(settingRentSpecification); 
    cmbRentSpecification.setDefaultOptionValue(settingRentSpecification);
    if (cmbRentSpecification.getSelectedItem() == null)
      cmbRentSpecification.setSelectedOption(prev);
    

    cmbEmblemSpecification.setSelectedOption(settingEmblemSpecification);
    cmbEmblemSpecification.setDefaultOptionValue(settingEmblemSpecification);
    // Fallback order when the configured emblem specification is missing: option 2 first, then the
    // first entry, so the combo is never left without a selection.
    if (cmbEmblemSpecification.getSelectedItem() == null) {
      cmbEmblemSpecification.setSelectedOption(2);
      if (cmbEmblemSpecification.getSelectedItem() == null)
        cmbEmblemSpecification.setSelectedIndex(0);
    }
    
    // Dependent fields are refreshed with option 0 when no rent specification could be selected at
    // all.
    if (cmbRentSpecification.getSelectedItem() != null)
      refreshByRentSpecification(cmbRentSpecification.getSelectedOption());
    else 
      refreshByRentSpecification(0);
        
    
    // Runs after the combos are settled, so the system setting values apply to the final rent and
    // emblem selection.
    setRentAndEmblemSpecificationValuesFromSystemSettings();
       
 
    
    cmbCodeLabelLayout.setDefaultLabelLayout();
    // Records the chosen layout as the default, so a later comparison against defaults treats it
    // as unchanged.
    cmbCodeLabelLayout.setDefaultSelectedObject(cmbCodeLabelLayout.getSelectedItem());
    
    
    
    // The price depends on both the layout and the currency, so both combos must already hold
    // their values here.
    txtCodeLabelLayoutPrice.refreshSpecificCustomer((LabelLayout) cmbCodeLabelLayout.getSelectedItem(), (Currency) cmbCurrency.getSelectedItem());
   
    // A throwaway customer decodes the scans-on-delivery-note setting into its flags, so the flag
    // logic is not repeated here.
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
      // Any value other than 2 ticks the box.
      cbCogAllowedOnlyPlpc.setSelected(settingCogAllowOnlyPlpcExt != 2);       
      cbCogAllowedOnlyPlpc.setDefaultValue(settingCogAllowOnlyPlpcExt != 2);       
    }  
    
      cbInOutscanConfirmDept.setEnabled(true);
      cbInOutscanConfirmDept.setSelected((defConfirmDeptChangeScan == 2));
      cbInOutscanConfirmDept.setDefaultValue(defConfirmDeptChangeScan == 2);          
        
    sfNoPrepChargesFor.setIntValue(settingDaysNoPrepCharge);
    if (hasOneOffSpecialSizeCharge && hasCONTRACTMANAGEMENT)
      cbProductSpecialSizeCharging.setDefaultValue(true);
    
    if (hasMERCHANDISEBUYOUTCHARGE) 
      cbMerchandiseBuyoutCharge.setDefaultValue(false);
    
  }
  
 
  
  protected void putDefaultValuesForPWB() {
    
    // Bulk inscan is preset when allowed by the setting or when clients are invoiced on basis 1.
    cbInscan.setSelected(settingInscanBulkAllowed > 0 || clientInvoicedBasedOn == 1);
    cbPresortCustomer.setDefaultValue(settingPresortAllowed);     
    
    if (settingInscanBulkAllowed > 0)
      rbInscan.setSelectedValue(settingInscanBulkAllowed);              
    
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
    
    // In modify mode, defaults are applied only when the customer has no residential settings yet,
    // so existing residential data is never overwritten; the action calls sync dependent controls
    // with the new inscan state.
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

    
    // Ticked if either the system setting or the customer's existing residential settings ask for
    // a one-time charge.
    if (cbOneTimeCharge != null)
      cbOneTimeCharge.setSelected(settingOneTimeCharge == 1 || 
                                  (initialCustomer.getCustomerResidentialSettings() != null && 
                                   initialCustomer.getCustomerResidentialSettings().getOneTimeCharge() == 1));
    
    if (cbAllowClientInvoiceEmailing != null)
      cbAllowClientInvoiceEmailing.setSelected(false);
    
    if (cbInvoiceSpecialScans != null)
      cbInvoiceSpecialScans.setDefaultValue(ssInvoiceSpecialScans == 1);    
  }
  

  /**
   * Returns true only when PWB is in use, the fields exist, the form is not in mode 3, and at
   * least one of the seven delivery days is ticked.
   */
  protected boolean mustEnableCustNameOnLabelPwb() {
    if (usePWB && (pwbDeliveryDaysInputFields != null) && (txtCustomerNameOnLabelPwb != null) && (getMode() != 3)) {     
      // enabled as soon as any of the seven delivery days is selected
      for (int i=0; i<7; i++)
        if (pwbDeliveryDaysInputFields[i].isSelected()) return true;
    
      return false;
    } else
      return false;     
  }
  
  
  

  protected void customerTypeChanged() {
    // Internal customers of type 1 draw their stock room from the managed business unit, using -1
    // when no customer is chosen; all others use rooms serviced by the default unit.
    if (cbInternalCustomer.isSelected() && cmbCustomerType.getSelectedOption() == 1) {
      cmbOrderingStockRoom.refreshForManagedBUInternalCust(srfCustomer.getSelectedCustomer() != null ? srfCustomer.getSelectedCustomer().getID() : -1L, ((BusinessUnit) cmbDefaultBU.getSelectedItem()).getID(), true);             
    } else {
      cmbOrderingStockRoom.refreshServicedByBU((BusinessUnit) cmbDefaultBU.getSelectedItem(), false);    
    }

    if (settingInternalBU) {
      // An internal business unit is required only for type 2, and the selection is cleared on
      // every type change.
      cmbInternalBU.setEnabled((cmbCustomerType.getSelectedOption() == 2) && (getMode() != 3) && (getAccessLevel() != 1));
      cmbInternalBU.setNotNull(cmbCustomerType.getSelectedOption() == 2);
      cmbInternalBU.setSelectedItem(null);
    }
    
    lblStockRoom.setText(res.getString((cbInternalCustomer.isSelected() && cmbCustomerType.getSelectedOption() == 1) ? "lblInternalStockRoom_Text" : "lblDefaultStockRoom_Text"));

    refreshChainForPriceUpdate();
  }
  
  protected void internalCustomerChanged() {
    cmbCustomerType.setNotNull(cbInternalCustomer.isSelected());
    // Clearing first means an internal box that is unticked or disabled leaves no type. When both
    // MAG and the internal BU setting apply, option 2 wins because it is set last.
    cmbCustomerType.setSelectedItem(null); 
    if (cbInternalCustomer.isSelected() && cbInternalCustomer.isEnabled() && useMAG)
      cmbCustomerType.setSelectedOption(1);
    
    if (cbInternalCustomer.isSelected() && cbInternalCustomer.isEnabled() && settingInternalBU)
      cmbCustomerType.setSelectedOption(2);
        
    cmbCustomerType.setEnabled(cbInternalCustomer.isSelected() && cbInternalCustomer.isEnabled());
    if (cbInternalCustomer.isSelected() && cbInternalCustomer.isEnabled() && useMAG && settingInternalBU) {
      // Option 1 is offered only in modes 1 and 4; if hiding it leaves a single entry, option 2 is
      // selected.
      cmbCustomerType.setOptionVisible(1, getMode() == 1 || getMode() == 4);  
      if (cmbCustomerType.getItemCount() == 1)
        cmbCustomerType.setSelectedOption(2);
    }
        
  }
}
