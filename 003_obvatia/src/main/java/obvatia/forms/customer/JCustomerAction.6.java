package obvatia.forms.customer;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.CountryPostalInfo;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.bl.customer.PostalCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Customer form actions: validates phone and fax input, fills postal data, and
 * enables or disables customer form fields according to payment, billing,
 * locker and garment dispenser settings.
 */
public abstract class JCustomerAction extends JCustomerBasic {

    /**
     * Checks a phone or fax field against the configured masks. Returns 0 when valid or when
     * checking is off or the form is in mode 3, -2 when the field is empty, "?" or still shows the
     * bare mask, -3 when no mask matches, and -1 when there are no definitions.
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
                // The field still holds the untouched mask text, so it counts as empty without
                // being checked against the definitions.
                return -2;
            } else
            {
                resultValid = checkIfValidPhoneFax(txtField.getText());

                StringBuilder builder = new StringBuilder("");

                // Builds the comma-separated list of accepted masks for the message, using the
                // same national or international choice as checkIfValidPhoneFax.
                for (PhoneFaxDefinition pfd : pfdList)
                {
                    // This local hides the phoneFaxMask field, so the field keeps its value for
                    // the txtField.setText call further down.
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
                // Removes the trailing ", " added after the last mask. An empty pfdList leaves an
                // empty string here and substring throws, so pfdList must not be empty once a mask
                // is configured.
                validMasks = validMasks.substring(0, validMasks.length() - 2);

                if (resultValid == -3)// the value matches none of the masks
                {
                    // Setting 2 rejects the value with an error dialog. Setting 1 only warns, and
                    // only when not called during validation.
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

                // The field was empty: put the mask template back as input help and colour it red
                // when the field is mandatory.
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
        // Copies the chamber of commerce number into the VAT field only when auto fill is on, a
        // number other than "0" is given, and the VAT field is still empty or holds "?", so a VAT
        // number the user typed is never overwritten.
        if (vatNumberAutoFill &&
                txtCocNumber.getText() != null &&
                !"0".equals(txtCocNumber.getText()) &&
                (txtVatNumber != null && (txtVatNumber.getText().equals("") ||
                txtVatNumber.getText().equals("?"))))
        {
            txtVatNumber.setText(txtCocNumber.getText());
        }
    }

    /**
     * The order-type checkboxes and the max order quantity only apply when a web portal stock
     * count or order-by-date option is on. Switching off also resets the quantity to its first
     * entry.
     */
    protected void enableProductFilter()
    {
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
        // Both branches clear the order-type checkboxes, so every change to the portal options
        // makes the user choose them again.
        cbOrderLinen.setSelected(false);
        cbOrderGarments.setSelected(false);
        cbOrderSalesItems.setSelected(false);
    }

    protected int getLockerServicePriceMode()
    {
        // In mode 2 the locker service price is treated as mode 1 when the customer has no locker
        // management yet or when its record is still flagged 'I', because there is nothing stored
        // to edit.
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
        // The weekly option only makes sense with a minimum invoice amount. An amount of 0
        // disables it and also clears it, so no weekly flag stays stored without an amount.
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

        // District and statement flag are only editable when the customer is its own account
        // receivable, which is checked by comparing the customer field text with the receivable's
        // number. Otherwise they are reset to 0 and locked.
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
        // Only runs in modes 1 and 2, with postal code lookup on, and with a real zip code,
        // meaning not empty and not "?".
        if ((getMode() == 1 || getMode() == 2) && (postalCodeLookup && hasPostalCode) && !mailAddressPanel.txtZipCode.getText().equals("") && !mailAddressPanel.txtZipCode.getText().equals("?"))
        {
            if (lastZipCode == null)
            {
                lastZipCode = "";
            }

            String zipCode = (mailAddressPanel.txtZipCode.getText() != null ? mailAddressPanel.txtZipCode.getText() : "");

            // When the zip code changed, looked-up values overwrite fields that are already
            // filled. When it is unchanged, only empty fields are filled.
            boolean isChanged = !zipCode.equals(lastZipCode);

            try
            {
                ArrayList pcList = ProxyAppServer.getInstance().getCustomerMgr().getPostalCode(mailAddressPanel.txtZipCode.getText(), ((Country) cmbCountry.getSelectedItem()).getID());

                PostalCode pc = null;
                if (pcList == null || pcList.size() == 0)
                {
                    // No result at all leaves the fields as they are, with no message.
                    return;
                } else
                {
                    // Only one exact match is used. Several results, or one whose code differs
                    // from the input, count as invalid and lead to the error dialog and a cleared
                    // zip field below.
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
                    CountryPostalInfo cpi = (CountryPostalInfo) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                            ((Country) cmbCountry.getSelectedItem()).getID(), CountryPostalInfo.class);

                    if (cpi != null)
                    {
                        // The country's postal info decides which address parts the postal code
                        // table supplies. A missing record fills nothing and shows no error.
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
        // Asks each open child dialog to close and stops at the first one that refuses, so later
        // dialogs stay open. All of them closing lets the parent close.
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

        // The contract customer dialog replaces dialog7 when master account management is on, so
        // only one of them is checked.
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
            // The calendar view is disposed at once and has no chance to refuse.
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
            // The activities frame has the last word, because it checks its own child dialogs.
            return customerActivitiesFrame.canCloseChildDialogs();
        }
        return true;
    }

    protected void actionPaymentTypeEUSelected()
    {
        checkBankInstitutionInfo();

        // Fields become editable only outside mode 3 and with access level 0.
        boolean fullAccess = (getMode() != 3 && getAccessLevel() == 0);

        if (useModuleEditFakt)
        {
            // Payment type 4 needs an ILN number. The stored value is split into a 12-digit body,
            // left-padded with zeros, and its last digit, which goes into the check digit field.
            // For example, 4012345678901 gives body 401234567890 and digit 1.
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
                    if (txtMasterAccount.getValue() == 2)
                    {
                        cmbEdiFaktMethod.setEnabled(getMode() != 3 && getAccessLevel() == 0);
                        // Assumes currentObject is set whenever the master account value is 2.
                        cmbEdiFaktMethod.setSelectedOption(((Customer) currentObject).getEdiMethod());
                    } else
                    {
                        // Master account value 3 takes the EDI method from the master account and
                        // locks the combo.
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
            if (cmbPaymentType.getSelectedOption() == 7)
            {
                // Pay-by-customer can only be edited when there is no separate debtor, or the
                // debtor is this customer itself.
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
                // SEPA setting 1 enables the authorization fields for every payment type. Setting
                // 2 enables them only for payment type 6.
                txtSEPAAuthorizationNumber.setEnabled((fullAccess && (SEPAAuthorization == 1 || (SEPAAuthorization == 2 && cmbPaymentType.getSelectedOption() == 6))));
                dfSEPAEndDate.setEnabled((fullAccess && (SEPAAuthorization == 1 || (SEPAAuthorization == 2 && cmbPaymentType.getSelectedOption() == 6))));
            }
        }
    }

    protected void checkPaymentTermsForPayByCustomer()
    {
        // With payment type 7 the payment terms are copied from the pay-by customer and locked,
        // and payment type handling runs again so the dependent fields match.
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

            // In mode 2 a user group that may not change payment terms is locked out when the
            // customer is its own debtor or has no debtor.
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
        if (pfdList == null || pfdList.size() == 0)
        {
            return -1;
        }

        // Callers must not pass null. An empty value or "?" returns -2 before any mask is checked.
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
            // A value matches a mask only when the lengths are equal and each position is either a
            // digit or the same character as the mask. A digit matches any mask character, so
            // "12-34" matches "99-99".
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
            plantDep_id = ProxyAppServer.getInstance().getAppServerMgr().getDefaultForTable("PLANTDEPARTMENT", Locale.getDefault());
        } catch (Exception e1)
        {
            ExceptionHandler.handleWithDialog(new Exception(""), res.getString("msgNoPlantDepartment"));
        }

    }

    protected boolean checkLostBusiness()
    {
        // This runs when inactivation is turned on and the customer is being inactivated for the
        // first time, meaning the form date is no longer the max date while the previous date was.
        // The lost business dialog decides what happens: answer 0 cancels the save, answer 1
        // records lost business, and answer 2 keeps only the inactive date.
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

        // Moving the inactive date later, or reactivating a customer, is not handled
        // automatically. The user is only warned to update related data by hand, and the save
        // still goes ahead.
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

        // Only modes 1, 2 and 4 edit environment data.
        if (getMode() != 1 && getMode() != 4 && getMode() != 2)
        {
            return;
        }

        // Power dates, municipality and waste site apply only when waste per year is not 0.
        // Otherwise they are cleared so no stale values are saved.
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
        // Computes the 13th digit from the ILN body. The text is read as a long, so anything that
        // is not a number throws here.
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
        if (useModuleKua)
        {
            boolean fullAccess = (getMode() != 3 && getAccessLevel() == 0);

            // default business unit is the current one
            if (cmbDefaultBU.getSelectedItem() != null && ((BusinessUnit) cmbDefaultBU.getSelectedItem()).getID() == ABSSettings.getCurrentBusinessUnit().getID())
            {
                if (cbLockerManagement.isSelected() && ssCombineLockerGD == 0)
                {
                    cbUseGarmentDispenser.setEnabled(false);
                } else
                {
                    cbUseGarmentDispenser.setEnabled(fullAccess && cmbServiceTeam.isEnabled());
                }
            } else
            {
                if (getMode() == 2)
                {
                    try
                    {
                        // For another business unit, editing in mode 2 needs activity of this
                        // customer in the current unit. A disabled checkbox shows the stored value
                        // again.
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
                        // If the lookup fails, the checkbox is locked rather than left editable
                        // without the check.
                        cbUseGarmentDispenser.setEnabled(false);
                        ExceptionHandler.handle(e);
                    }
                } else
                {
                    cbUseGarmentDispenser.setEnabled(false);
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
}
