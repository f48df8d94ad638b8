package obvatia.forms.customer;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;
import java.awt.Frame;
import java.sql.Date;
import java.util.Iterator;
import javax.swing.JOptionPane;

public abstract class JCustomerAction extends JCustomerBasic {
	
    /**
     * Returns true only when the last generated invoice has the test invoice status. A missing
     * invoice or a failed lookup counts as false.
     */
    protected boolean existsTestInvoices(long customerId) {
        try {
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

    /**
     * This always returns true; the dialog only stores the chosen start date in addFlagStartDate,
     * and an exception leaves that date unchanged.
     */
    protected boolean canAddAutomaticFlag(Date latestInactiveDate){
        boolean canAddFlag = true;
        try {
            JCustomerInner.AddFlagDialog dialog = new JCustomerInner.AddFlagDialog(getParentFrame(), latestInactiveDate);
            
            addFlagStartDate = dialog.getDate();
        } catch (Exception e1) {
            ExceptionHandler.handle(e1);
        } 
        return canAddFlag;
   }

    protected void enableDisableMinInvPerSplitGroup() {
        // Minimum invoice per cost center is only offered when a minimum amount is set, the split
        // option is not 0 and the mode is not 3; otherwise it is also unticked.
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
        if (contractCustDialog != null && contractCustDialog.isShowing())
            contractCustDialog.setFormInModifyMode();
    }
    
    // The customers for the first three customer numbers below must have the same Country_ID
    protected int checkCountryMatching() {
        // A missing country selection becomes -1, which then fails to match any customer's country
        // ID.
        long currentCustomerCountryID = cmbCountry.getSelectedItem() != null ? ((Country) cmbCountry.getSelectedItem()).getID(): -1;
        
        // The account receivable customer is skipped when it is unset, has ID -1, or is the
        // customer being edited.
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
        // This assumes a country is selected; the cast result is dereferenced without a null
        // check. The combo is only ever enabled here, never disabled.
        if (ma != null && getCountryIDForCustomerID(ma.getID()) != ((Country) cmbCountry.getSelectedItem()).getID())
            cmbCountry.setEnabled(true);
    }
    
    private void enableBankAccount() {
    	// This is the debtor case, where the customer's own number equals the account receivable
    	// customer's number. Outside this case the bank account field keeps whatever state it had
    	// before.
    	if (srfAccountReceivable.getSelectedCustomer() != null && srfCustomer.getText().equals(String.valueOf(srfAccountReceivable.getSelectedCustomer().getNumber()))) {//Debtor
            // Values 2, 7, 8 and 9 always enable the field. It becomes required only for 9 with
            // payment option 5 or 6, for 8 with option 6, or for 7 with option 5.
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
    	
        // With bnl set in modify mode, a user group that may not change the payment term has
        // payment type and bank account locked, overriding the settings above.
        if (bnl == true && getMode() == 2 && userGroup.isAllowChngCustPaymentTerm() == false) {
            cmbPaymentType.setEnabled(false);
            txtBankAccount.setEnabled(false);
        }
        // The IBAN field always follows the bank account field's final enabled and required state,
        // so this must stay after every branch above, including the override for bnl in modify
        // mode.
        txtIbanno.setEnabled(txtBankAccount.isEnabled());
        txtIbanno.setNotNull(txtBankAccount.isNotNull());
    }
    
    private void enableBankInstitutionInfo (boolean state) {
        cmbBankInstitution.setEnabled(state);
        cmbBankInstitution.setNotNull(state);
        txtIbanno.setEnabled(state);
        txtIbanno.setNotNull(state);
        cbSpecificBankForDeposit.setEnabled(state);
        cbSpecificBankForDeposit.setNotNull(state);
    }
    
    protected void checkBankInstitutionInfo () {
        // Nothing changes in mode 3 or at access level 1.
        if (getMode() != 3 && getAccessLevel() != 1) {
            // Both branches call the same debtor check. The else branch then resets the required
            // flags, and a selected specific deposit bank makes the laundry bank required again.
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
            // This must run after the institution settings above, because the IBAN field is
            // overwritten again from the bank account field at the end of it.
            enableBankAccount();
            // After enableBankAccount has set the required flag, an enabled field that is required
            // but empty, or optional but holding only "?", is cleared to null, so it never keeps a
            // value that contradicts its new required state.
            if (txtBankAccount.isEnabled() && ((txtBankAccount.isNotNull() && (txtBankAccount.getText() == null || txtBankAccount.getText().equals(""))) || txtBankAccount.isNotNull() == false && txtBankAccount.getText() != null && txtBankAccount.getText().equals("?")))
                txtBankAccount.setText(null);
            // Same clearing rule for the IBAN field, which takes its enabled and required state
            // from the bank account field at the end of enableBankAccount.
            if (txtIbanno.isEnabled() && ((txtIbanno.isNotNull() && (txtIbanno.getText() == null || txtIbanno.getText().equals(""))) || txtIbanno.isNotNull() == false && txtIbanno.getText() != null && txtIbanno.getText().equals("?")))
                txtIbanno.setText(null);
        }
    }

    private void disableBankInfoWhenCustomerNotDeptor() {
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
                // The limit is twelve digits, so 999999999999 is still accepted and anything above
                // it resets the number to 0.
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
                // A return of -1 means no free number exists between defaultCustomerMin and
                // defaultCustomerMax; the message shows the bounds, for example "[1000, 1999]".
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

        // For setting 2 the maximum number is fetched and checked a second time, after the switch
        // has already done the same; the value from this block is the one passed to setNumber.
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
        // When the setting has no case, a lookup fails or a range check trips, the customer number
        // is set to 0.
        c.setNumber(customernr);
    }

    protected boolean containsMask (String str_input) {
        // A null or empty definition list never matches.
        if(pfdList == null || pfdList.size() == 0) {
            return false;
        }
        for (Iterator iter = pfdList.iterator(); iter.hasNext();) {
            PhoneFaxDefinition pfd = (PhoneFaxDefinition)iter.next();
            // Only one mask per definition is compared, national or international depending on
            // useNationalMask, and the match is exact.
            String phoneFaxMask = useNationalMask ? pfd.getNationalPhoneNoMask() : pfd.getInternationalPhoneMask();
            if(phoneFaxMask.equals(str_input)) {
                return true;
            }
        }
        return false;
    }
    
    protected void actionInvoiceFrequency() {
        long id = -1;
        if(cmbInvoiceFrequency.getSelectedItem() != null)
            id = ((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getID();
        if(cmbCluster != null) {
            cmbCluster.getSelectedItem();
            cmbCluster.refresh(id);
        }
        // An id of 0 takes the else branch, and so does a missing selection, which leaves id at
        // -1.
        if(id != 0) {
            cmbRentSpecification.setEnabled(cmbOutScanSort.isEnabled());
            refreshRentSpecificationComboModel(getMode(), true);
            if (cmbRentSpecification.getSelectedItem() == null)
                cmbRentSpecification.setSelectedOption(4);
            if (cmbCluster != null)
                cmbCluster.setNotNull(settingClusterObligated);
            
        } else {
            // The emblem option is saved before the rent model is refreshed and restored
            // afterwards; if it no longer exists, the first entry is chosen.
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
        // For frequency 200 the cluster is never required, whatever the branches above set.
        if(id == 200 && cmbCluster != null) {
            cmbCluster.setNotNull(false);
        }
        if (hasInvoicePerActivity)
            cbSplitInvoicesPerActivity.setEnabled(id != 0 && id != 5 && id != 200);
        
        // The contract coefficient controls are shown only for frequency 112.
        boolean value1 = id == 112;
        cbContractCoefficient.setVisible(value1);
        txtContractCoefficientValue.setVisible(value1);
        lblContractCoefficientValue.setVisible(value1);
    }

    public void actionSelectContractCoefficient() {
        if (cbContractCoefficient.isSelected())
            txtContractCoefficientValue.setEnabled(getMode() != 3);
        else
            txtContractCoefficientValue.setEnabled(false);
    }

    public void actionShowInCalendar() {
        Customer customer = (Customer) getCurrentObject();
        customer.setAllDeliverySchemes(deliverySchemesTable.getTableModel().getDataArray());
        if (showInCalendarForm == null)
            showInCalendarForm = new CustomerShowInCalendarForm();
        showInCalendarForm.setCustomer(customer);
        showInCalendarForm.setVisible(true);
    }

    protected void actionRouteDescription() {
        // A dialog with unsaved changes is brought back to the front instead of being replaced, so
        // those edits are kept.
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
        if (cmbSendInvoiceBy.getSelectedOption() == 3)
            btnEDISettings.setEnabled(true);
        else
            btnEDISettings.setEnabled(false);
    }
    
    protected void actionSendInvoiceBy() {
        cbEmailConsolidatedInvoices.setEnabled(cbConsolidatedInvoices.isSelected() && cbConsolidatedInvoices.isEnabled()
                && cmbSendInvoiceBy.getSelectedOption() == 2);
        if (!cbConsolidatedInvoices.isSelected() || cmbSendInvoiceBy.getSelectedOption() != 2)
            cbEmailConsolidatedInvoices.setSelected(false);
    }
    
    protected void actionInvoiceAppendix() {
        actionInvoiceAppendix(false);
    }
    
    protected void actionInvoiceAppendix(boolean direct) {
        // The previous appendix dialog is always torn down and a new one built, so it reflects the
        // current form.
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
        sfCopies.setEnabled(cbPrintPackingNoteForBulk.isSelected() && 
                            getAccessLevel() == 0 && getMode() != 3);
        // Unticking sets copies to 0 with range 0 to 9; ticking lifts a 0 to 1 before the minimum
        // is raised to 1, so the value never falls outside the range.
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
        txtCreditSqueeze.setEnabled(cbCreditSqueeze.isEnabled() && cbCreditSqueeze.isSelected());
        if (cbCreditSqueeze.isSelected() == false){
            txtCreditSqueeze.setValue(0.0);
        }
    }
    
    protected void actionEDISettings() {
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
            // Unticking clears the local cover page info. In mode 2 it also deletes the stored
            // cover page info at once for an already saved customer, without waiting for the form
            // to be saved.
            btnCoverPageAddress.setEnabled(false);
            coverPageInfo = null;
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
        // The insurance options act as bit flags: bit 1 (options 1, 3, 5, 7) clears the repair
        // charges, bit 2 (2, 3, 6, 7) clears the loss charge, and bit 4 (4 through 7) clears the
        // residual value. For example, option 5 clears both repair charges and the residual value.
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
        Customer cust = (Customer)getObject();
        if (cust == null)
            return;
        Currency currency = (Currency)cmbCurrency.getSelectedItem();
        if (currency == null)
            return;
        if (useTRADE == true) {
            DeliveryTerm deliveryTerm = (DeliveryTerm)cmbDeliveryTerm.getSelectedItem();
            
            int op = -1;
            // A delivery term with no currency, or a different one, asks for confirmation.
            // Answering no restores the customer's stored currency instead of refreshing the
            // terms.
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
            // Without TRADE, any delivery term on the customer is dropped.
            cust.setDeliveryTerm(null);
        }
    }
    
    protected void actionCBNotChargeOutstandingLoans() {
        if (getMode() == 2 && cbNotChargeOutstandingLoans.isSelected()) {
            int op = JOptionPane.showConfirmDialog(this, res.getString("msgPLPCChanges"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
            // In mode 2 the tick is undone unless the warning is confirmed.
            if (op != JOptionPane.YES_OPTION)
                cbNotChargeOutstandingLoans.setSelected(false);
        }
    }
}
