package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.ServiceTeam;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;
import java.util.ArrayList;
import javax.swing.JOptionPane;

public abstract class JCustomerAction extends JCustomerBasic{




  /**
   * Sets enable or disable all the controls that were inserted in order to provide the possibility
   * to configure the access of the customer and employees to the Web Portal
   *
   * @param enabled specify with boolean value (true or false) if the controls must be enabled or disabled
   */
  protected void setControlsEnabled(boolean enabled) {
    // Enabling also ticks every web portal option, and disabling clears them, so switching the
    // portal access off and on resets all of these choices.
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
    // The password is cleared before it stops being required, so a disabled portal never keeps an
    // old password.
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

    // All three label buttons get the same selected value; in a button group only the last one set
    // stays selected when enabling.
    rbLabels.getRBButton(1).setSelected(enabled);
    rbLabels.getRBButton(1).setEnabled(enabled);
    rbLabels.getRBButton(2).setSelected(enabled);
    rbLabels.getRBButton(2).setEnabled(enabled);
    rbLabels.getRBButton(3).setSelected(enabled);
    rbLabels.getRBButton(3).setEnabled(enabled);
    cmbLabelPrinter.setEnabled(enabled);
    // The label printer selection is always cleared, whichever way the controls are switched.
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
    ContactPerson cp = (ContactPerson) o;
    boolean unavailableCP = false;
    // The check runs before updateModel, because once the contact person is removed from the model
    // it can no longer be compared with the selected item.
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
        // The model and the combo are both given the item so that the selection is set on each of
        // them.
        cmbStatementContactPerson.getModel().setSelectedItem(o);
        cmbStatementContactPerson.setSelectedItem(o);
        cp.setInvoiceContactPerson(true);
      }
    }

    //If the stmt CP is deleted or deactivated then an active CP from the combo is proposed.
    //If the user chooses "No" or there are no available CPs in combo stmt CP is set to empty
    if (unavailableCP) {
      // Only an active contact person is proposed; when none exists the selection is cleared
      // without asking.
      ContactPerson eligibleCP = cmbStatementContactPerson.
          getActiveContactPerson(true);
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

    // An empty combo is always disabled; otherwise it stays read-only in mode 3 or at access level
    // 1.
    if (cmbStatementContactPerson.getModel().getSize() == 0) {
      cmbStatementContactPerson.setEnabled(false);
    }
    else {
      cmbStatementContactPerson.setEnabled(getMode() != 3 && getAccessLevel() != 1);
    }

  }




  protected void retrieveEdiMethod(Customer c, Customer debtor,
                                   boolean newPayByCust) {
    if (c == null || debtor == null) {
      return;
    }
    // The ILN number is editable only at access level 0 and outside mode 3.
    txtILNNumber.setEnabled(getMode() != 3 &&
                            getAccessLevel() == 0);

    // Customers are compared by ID, so an unsaved customer and debtor with the same ID count as
    // the same customer here.
    if (c.getID() != debtor.getID()) {
      // Edi method is taken from the debtor or its payByCustomer
      if (debtor.getCustomerBillingInfo() != null) {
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
      // The EDI method is editable only when the customer is its own debtor and has no
      // payByCustomer; every inherited value locks the field.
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
        if (pc != null) {
          ediMethod = pc.getEdiMethod();
          ediMethodIsEnabled = false;
        }
      }
    }
    // The field is written even when no branch assigned a value, so it always shows the last
    // stored ediMethod.
    setEdiMethod(ediMethod);
  }//end retrieveEdiMethod

  protected void checkPrintInvoiceType(){
    // Editing is blocked in mode 3 or at access level 1, whatever the checkbox says.
    boolean modMode = getMode() == 3 || getAccessLevel() == 1 ? false : true;
    if(cbPrintInvoice.isSelected()){
      cmbPrintInvoiceType.setNotNull(true);
      cmbPrintInvoiceType.setEnabled(modMode);
      // The default print type depends on useExtInvoiceSMG: option 2 when it is set, otherwise
      // option 1.
      cmbPrintInvoiceType.setSelectedOption(useExtInvoiceSMG ? 2 : 1);
      // Send-invoice option 0 is only offered while invoices are printed.
      cmbSendInvoiceBy.setOptionVisible(0, true);
      }else{
      cmbPrintInvoiceType.setNotNull(false);
      cmbPrintInvoiceType.setEnabled(false);
      cmbPrintInvoiceType.clearField();
      cmbSendInvoiceBy.setOptionVisible(0, false);
      }

  }

  /**
   * Only the direct invoice field uses invoiceDigits; every other price field uses fractionDigits.
   * Optional fields are null-checked or guarded by the feature flags that create them.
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
      cbShowWebPortalBilling.setEnabled(false);
      cbShowWebPortalDelayedPieces.setEnabled(false);
      rbLabels.setEnabled(false);
      cmbLabelPrinter.setEnabled(false);
      cbShowWebPortalBilling.setSelected(false);
      cbShowWebPortalDelayedPieces.setSelected(false);
      // The label choice goes back to value 1, and the printer is only usable for value 2 (see
      // selectResidentialWebPortal).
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
      // The printer combo is enabled only while label option 2 is chosen.
      cmbLabelPrinter.setEnabled(rbLabels.getSelectedValue() == 2);
    }else{
      unselectResidenatialWebPortal();
    }
  }



  /**
   * The customer name on the label is copied one way only, from the field that is currently
   * enabled into its PWB or garment counterpart.
   */
  protected void corelateCustomerNameOnLabel(boolean fromGarment){
    // Components that have not been built yet make these calls fail; such errors are ignored on
    // purpose.
    try{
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
    super.reinitialize();
    calledFromErp = false;
    setCurrentObject(new Customer());
    try {
      userGroup = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup();
      // With bnl the user group is loaded again by ID, replacing the copy taken from the profile.
      if (bnl) {
        userGroup = (UserGroup) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(userGroup.getID(), UserGroup.class);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    //credit card auth.
    SysUserProfile sysUser = ProxyAppServer.getInstance().getSysUserProfile();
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
    if(!useBatchJob) return;
    if (cmbPlantDepartment != null) {
      // A saved customer (ID > 0) uses the departments of its business units; an unsaved one uses
      // the plant of the chosen default business unit, or -1 when none is chosen.
      if (getObject().getID() > 0) {
        cmbPlantDepartment.refreshForCustomersDefOrProcBU(getObject().getID());
      }
      else {
        /* Customer not saved yet: the plant of the selected default Business Unit is used */
        BusinessUnit bu = (BusinessUnit) cmbDefaultBU.getSelectedItem();
        cmbPlantDepartment.refresh(bu != null ? bu.getPlant().getID() : -1L);
      }
    }
  }

  protected void refreshServiceTeamCombo(BusinessUnit defaultBusinessUnit) {
    long defaultBusinessUnitID = defaultBusinessUnit != null ? defaultBusinessUnit.getID() : -1L;

    // Nothing is refreshed without a default business unit. The current selection is kept across
    // the refresh and restored afterwards.
    if (cmbServiceTeam != null && defaultBusinessUnit != null) {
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
     try {
       Customer c = (Customer)  getCurrentObject();
       if (schemes) {
         // The customer is reloaded by ID, so the schemes shown come from the server, not from
         // unsaved edits.
         c = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
             genericLoad(c.getID(), Customer.class);

         // in mode 4 the routes of the delivery schemes are cleared
         if (modeForSuppressCheckBoxes == 4 &&
             c.getAllDeliverySchemes() != null) {
           // The CustomerDeliverySchemePerWeek check comes first; if it is a subtype of
           // CustomerDeliveryScheme, the order keeps the subtype branch reachable.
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
         // In mode 4 the stops table is filled from an empty customer with ID -1, which shows no
         // stops.
         if (modeForSuppressCheckBoxes == 4) {
           deliverySchemesPerStopTable.populate(new Customer( -1L));
         }
         else {
           // Resetting the previous customer ID makes the table reload even for the same customer.
           deliverySchemesPerStopTable.setPrevCustomerId( -1L);
           deliverySchemesPerStopTable.populate(c);
         }
       }

     }
     catch (Exception ex) {
       // Any failure during the reload or populate is reported in a dialog, and the grids keep
       // what they showed before.
       ExceptionHandler.handleWithDialog(ex, "Error");
     }
   }



}
