package obvatia.forms.customer;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.FormLayout;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ExceptionHandler;
import java.awt.Container;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JOptionPane;

public abstract class JCustomerAction extends JCustomerBasic {

    /**
     * Delivery-day checkbox for the garments service; each change re-syncs the garment tabs and
     * saves or restores their remembered values.
     */
    protected class DeliveryDayInputFieldGarments extends DeliveryDayInputField {
        public DeliveryDayInputFieldGarments(boolean deliveryDaysUsEnabled, int dayNo) {
            super(deliveryDaysUsEnabled, dayNo);
        }

		/**
		 * Runs on every toggle. Only the 1->0 and 0->1 transitions of the selected-day count move
		 * remembered values; other toggles only refresh enablement and combo defaults.
		 */
		protected void deliveryDayChanged() {

            // The surcharge-pricing checkbox state is captured here and written back at the end,
            // so the tab resets below cannot change the user's choice.
            boolean isCBUseProdSizeSurchargePricing = false;
            if (hasChargeSizeSpecial) {
                isCBUseProdSizeSurchargePricing = cbUseProdSizeSurchargePricing.isSelected();
            }

            ArrayList days = getGarmentDeliveryDays();
            if (ssALLOWCUSTLOCKERSHARING == 1) {
                // With locker sharing enabled, clearing every garment day on a customer of main
                // type 2 or 3 is refused with a warning. The method returns before
                // prevGarmentDeliveryDaysNo is updated, so the next toggle is still measured from
                // the old count.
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

            // Going from one selected day to none: the current tab values are captured before
            // enableDisableGarmentTab resets the tabs, then written to the per-customer file so
            // re-enabling can bring them back. This must stay ahead of that call.
            if (prevGarmentDeliveryDaysNo == 1 && crtCountGarmentDeliveryDaysSelected==0) {
            	determineDefaultValuesForGarments(garmentsTab, false);
            	determineDefaultValuesForGarments(garmentChargesTab, false);
            	if (!memoDefaultValuesGarment.isEmpty()) {
            		saveDefaultDeliveryDaysValuesToFile(memoDefaultValuesGarment, true);
            	}
        	}

            // This reset is what the capture above is guarding against.
            enableDisableGarmentTab(days, true);

            if (prevGarmentDeliveryDaysNo == 1 && crtCountGarmentDeliveryDaysSelected==0) {
                actionLockerManagement();
            }

            int prevOptRentSpec = cmbRentSpecification.getSelectedOption();
            // Going from none to one: values come first from the in-memory map, then from the
            // file, and only then from fresh defaults. Skipped when calledFromErp is set.
            if (prevGarmentDeliveryDaysNo == 0 && crtCountGarmentDeliveryDaysSelected==1 && !calledFromErp) {
            	if (!isEmptyDefaultValues(memoDefaultValuesGarment)) {
            		memoDefaultValuesGarment = restoreDefaultValuesForPanel(memoDefaultValuesGarment, garmentsTab);
            		memoDefaultValuesGarment = restoreDefaultValuesForPanel(memoDefaultValuesGarment, garmentChargesTab);

            		actionAllowSelected();
            	} else {
					// Clears the in-memory map so the file branch or the fresh defaults fill it.
					memoDefaultValuesGarment = initializeDefaultValues(memoDefaultValuesGarment);
					if (!restoreDefaultDeliveryDaysValuesFromFile(true)) {
	                	putDefaultValuesForGarments();

		                determineDefaultValuesForGarments(garmentsTab, true);
		                determineDefaultValuesForGarments(garmentChargesTab, true);
					} else {
						// After a file restore, an empty map is written over the file so the same
						// values are not restored a second time.
						saveDefaultDeliveryDaysValuesToFile(new HashMap<String, Object>(), true);
					}

	                restoreDefaultValuesForPanel(memoDefaultValuesGarment, garmentsTab);
	                restoreDefaultValuesForPanel(memoDefaultValuesGarment, garmentChargesTab);
            	}

                actionLockerManagement();
                // The map is cleared once it has been applied, so a later 0->1 transition goes
                // back to the file and defaults unless a 1->0 transition refilled it.
                memoDefaultValuesGarment = initializeDefaultValues(memoDefaultValuesGarment);

                if (getMode()==1) {
                    cbRestockingPrice.setSelected(restockFeeValue);
                    txtRestockingPrice.setEnabled(cbRestockingPrice.isSelected());
                }
            }

            // The rent specification selection read before the tab restore is put back; only its
            // default option comes from settings.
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

            // Stored only after all the transition checks above, which compare against the
            // previous count.
            prevGarmentDeliveryDaysNo = crtCountGarmentDeliveryDaysSelected;

            boolean hasGarmentDeliveryDays = false;
            for (int j = 0; j < 7; j++) {
                if (garmentDeliveryDaysInputFields[j].isSelected()) {
                    hasGarmentDeliveryDays = true;
                    // Setting j to 7 ends the loop at the first selected day.
                    j = 7;
                }
            }

            if (hasGarmentDeliveryDays && !fixedSettingDaysNoPrepCharge) {
                sfNoPrepChargesFor.setEnabled(true);
            }

            // The web-portal checkbox is touched only when one of the internet modules is on.
            // Without a garment day or internet ordering it is also unselected.
            if (useLvmInternet || useBklInternet || usePwbInternet) {
                if (hasGarmentDeliveryDays && cbInternetOrdering.isSelected()) {
                    cbGarmentsWebPortal.setEnabled(true);
                } else {
                    cbGarmentsWebPortal.setEnabled(false);
                    cbGarmentsWebPortal.setSelected(false);
                }
            }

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
     * PWB counterpart of the garment handler. It has no locker check and no value preservation,
     * and it is always applied, with no calledFromErp guard.
     */
    protected class DeliveryDayInputFieldPwb extends DeliveryDayInputField {
        public DeliveryDayInputFieldPwb(boolean deliveryDaysUsEnabled, int dayNo) {
            super(deliveryDaysUsEnabled, dayNo);
        }

		protected void deliveryDayChanged() {

            int crtCountPWBDeliveryDaysSelected = getCountPWBDeliveryDaysSelected();
            // Captures the PWB panel values before actionSelectPwbDeliveryDays can reset them.
            // Same ordering rule as for garments.
            if (prevPWBDeliveryDaysNo == 1 && crtCountPWBDeliveryDaysSelected==0) {
            	determineDefaultValuesForPWB(pwb1Tab, false);
            	determineDefaultValuesForPWB(pwb2Tab, false);
            	determineDefaultValuesForPWB(webPortalTabResidentSvrPanel, false);
            	if (!memoDefaultValuesPWB.isEmpty()) {
            		saveDefaultDeliveryDaysValuesToFile(memoDefaultValuesPWB, false);
            	}
        	}

            actionSelectPwbDeliveryDays();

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
						// Empties the file after a restore, as in the garment handler.
						saveDefaultDeliveryDaysValuesToFile(new HashMap<String, Object>(), false);
					}

	                restoreDefaultValuesForPanel(memoDefaultValuesPWB, pwb1Tab);
	                restoreDefaultValuesForPanel(memoDefaultValuesPWB, pwb2Tab);
	               	restoreDefaultValuesForPanel(memoDefaultValuesPWB, webPortalTabResidentSvrPanel);
            	}
                actionAcceptItems();
               	actionAllowClients();
               	memoDefaultValuesPWB = initializeDefaultValues(memoDefaultValuesPWB);
                enableInactiveClientsServiceDays(true);
            }

        	// Unlike the garment handler, this method has no early return, so the count is updated
        	// on every toggle.
        	prevPWBDeliveryDaysNo = crtCountPWBDeliveryDaysSelected;
        }
    }

    /**
     * Collects the tab field values into the garment map. Entries for the delivery-day checkboxes
     * themselves are then removed, so a restore never toggles a day and re-enters
     * deliveryDayChanged.
     */
    protected void determineDefaultValuesForGarments(Container container, boolean reset) {
    	memoDefaultValuesGarment = determineDefaultValuesForPanel(memoDefaultValuesGarment, container, reset);

    	for (int j = 0; j < 7; j++) {
            DeliveryDayInputField dd = garmentDeliveryDaysInputFields[j];

    		if ((dd.getCurrentField() instanceof JABSCheckBox) && !isEmptyDefaultValues(memoDefaultValuesGarment)) {
    			// The key is the checkbox text followed by its caller identifier, the same form
    			// the panel map is keyed by.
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

    /**
     * Keeps the second-language list equal to every language except the primary one. The current
     * second choice is kept unless it equals the new primary language.
     */
    public void actionChangeLanguage() {
        if (cmbLanguage.getSelectedItem() != null && cmbSecondLanguage.getModelData() != null &&
                cmbSecondLanguage.getModelData().contains(cmbLanguage.getSelectedItem())) {

            Object selectedLanguage = null;

            if (cmbSecondLanguage.getSelectedItem() != null && !cmbLanguage.getSelectedItem().equals(cmbSecondLanguage.getSelectedItem())) {
                selectedLanguage = cmbSecondLanguage.getSelectedItem();
            }

            ArrayList arrayLanguages = cmbLanguage.getModelData();
            // The list is copied so that removing the primary language does not also remove it
            // from cmbLanguage's model.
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

    /**
     * One file per customer and per service, named from the customer field text plus the suffix
     * GARM or PWB. An empty customer field makes all customers share one file.
     */
    private String getSavedDefaultDeliveryDaysValuesFileName(boolean forGarments) {
    	return MainFrame.getFolders().getUserConfigFolder() + "CustomerDefaultDeliveryDaysValues" + srfCustomer.getText() + ((forGarments) ? "GARM" : "PWB") + ".ser";
    }

    /**
     * Failures are only logged, so a failed save quietly loses the remembered values. An empty map
     * is written on purpose as the consumed marker.
     */
    private void saveDefaultDeliveryDaysValuesToFile(Map<String, Object> mapDefaultDelivery, boolean forGarments) {
    	FileOutputStream fos = null;
    	ObjectOutputStream oos = null;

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

    /**
     * Returns true only when the file held a non-empty map; the clone then replaces the matching
     * in-memory map. A missing file counts as nothing saved and returns false.
     */
    protected boolean restoreDefaultDeliveryDaysValuesFromFile(boolean forGarments) {
    	boolean ret = false;
	   	HashMap<String, Object> map = null;
	   	FileInputStream fis = null;
	   	ObjectInputStream ois = null;
	   	try {
	  	    fis = new FileInputStream(getSavedDefaultDeliveryDaysValuesFileName(forGarments));
	  	    ois = new ObjectInputStream(fis);
	  	    map = (HashMap<String, Object>)ois.readObject();

        	ArrayList delivDays = (forGarments) ? getGarmentDeliveryDays() : getPwbDeliveryDays();
        	// An empty map is the marker left after a previous restore and is treated as nothing
        	// saved.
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
		 }
    }

    public void actionEnableDisableMergePDF() {
        if (cbSendByEmailStat.isSelected() && cbAttachInvoice.isSelected()) {
            // Merging is offered only when statements are both e-mailed and carry the invoice, and
            // never in mode 3 or at access level 1. When enabled it starts selected.
            cbMergePDF.setEnabled(getMode() != 3 && getAccessLevel() != 1);
            cbMergePDF.setSelected(cbMergePDF.isEnabled());
        } else {
            cbMergePDF.setEnabled(false);
            cbMergePDF.setSelected(false);
        }
    }

    /**
     * Statement usage 1 forces e-mail off and usage 2 forces it on, with the checkbox locked in
     * both cases. Usage 0 outside mode 3 unlocks it, clearing it in mode 1. Any other case follows
     * the mode and access-level rule.
     */
    public void actionStatementLayoutChanged() {
    	if (cmbStatementLayout == null) {
    		return;
    	}

    	if (isStatementFeeDefined) {
        	enableSpecificStatementHandlingPrice();
    		enableStmtHandlingPriceField();
    		enableCbChargeStatementFeesAndStartingDateField(true);
        }

        FormLayout statementLayout = (FormLayout) cmbStatementLayout.getSelectedItem();
        if (statementLayout != null) {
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
