package obvatia.forms.garment;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.garment.WearerInventoryTableModel;
import obvatia.models.garment.WearersInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class JWearerInventory extends JABSPresentationObject {
   private ProductComboBox cmbProduct;
   private SizeDefinitionComboBox cmbSizeDefinition;
   private FinishingMethodComboBox cmbFinishingMethod;
   private SeasonComboBox cmbSeason;
   private JLabel lblSeason;
   private ModificationComboBox[] cmbModification;
   private EmblemTemplateComboBox cmbEmblem;
   private JABSSpinField spMaxInventory;
   private JABSRedisplayField txtFreeOfChargerQty;
   private JABSRedisplayField txtCircInventory;
   private JABSSpinField spChangesPerWeek;
   private JABSSpinField spMaxFreeCharge;
   private JABSPriceField txtPrice;
   private Customer customer;
   private WearerEmployment wearerEmployment;
   private boolean allowTotalPrice = false;
   private static boolean wearerInvPrice = false;
   private boolean isWizard =  false;
   private long productID = -1;
   private long templateID = -1;
   private long wearerFunctionID = -1;
   private IPOPrice price = null;
   private Date currentDate = new Date(System.currentTimeMillis());
   private boolean firstTime = false; 
   private static int maxInventory = 1;
   private static int maxFreeOfCharge = 0;
   WearerInventory wearerinventory;
   private JABSSpinField sfCredit;
   JTabbedPane tabbedPanel;
   ProductListPerCustomer plpc;
   int settingChangesWeekRelatedToMax;
   boolean isSettingChangesWeekRelatedToMaxFixed;
   private boolean recalculateMaxInventory = true;
   private int allowEmblem = 0; // 0 No change allow, 1 allow more emblems, 2 Override one
   private int allowSeasonWearerFunction;
   private int allowFMWearerFunction;
   private long fmID = -1;
   private int fmChangeMode = 0;
   private long seasonID = -1;
   private int seasonChangeMode = 0;
   private boolean hasModuleAMMCUSTOM;
   @LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENT")
   private boolean hasContractManagement;
   private int oldChangesPerWeek;
   /**
    * Runs only in mode 1. It fetches the default emblem for the selection; "*" codes are sent as
    * -1. allowEmblem 1 or 2 limits the emblem choice to that template. Mode 2 (override one)
    * clears the selection; otherwise the fetched emblem is selected, or the current one is kept if
    * none is found.
    */
   private void updateEmblem() {
      if (getMode() != 1)
         return;
      Product product = (Product) cmbProduct.getSelectedItem();
      SizeDefinition sizeDefinition = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
      FinishingMethod finishingMethod = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
      EmblemTemplate emblemTemplate = null;
      long sizeDefinitionID = -1;
      // "*" stands for any size definition / finishing method
      if (sizeDefinition != null && 
              "*".compareTo(sizeDefinition.getCode()) != 0){
          sizeDefinitionID = sizeDefinition.getID();
      }
      long finishingMethodID = -1;
      if (finishingMethod != null && 
              "*".compareTo(finishingMethod.getCode()) != 0){
          finishingMethodID = finishingMethod.getID();
      }
      try {
          emblemTemplate = ProxyAppServer.getInstance().getGarmentMgr().
                  getEmblemTemplateFromWearerFunctionOrPLPC(getCustomer().getID(), product.getID(), wearerFunctionID, sizeDefinitionID, finishingMethodID);
          
      } catch (Exception e) {
      ExceptionHandler.handle(e);
      }
      // The extra emblem entry is reset unless a wizard has already supplied a template.
      if (!isWizard || (isWizard && templateID <= 0)) {
         cmbEmblem.refreshExtraObjectAndSelect(null);
      }
      if (allowEmblem == 1 || allowEmblem == 2) {
         ArrayList<EmblemTemplate> emblemTemplateList = new ArrayList<EmblemTemplate>();
         if (emblemTemplate != null) {
            emblemTemplateList.add(emblemTemplate);
         }
         ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(emblemTemplateList);
      }
      if (allowEmblem == 2) {
         cmbEmblem.setSelectedItem(null);
      } else {
         cmbEmblem.setSelectedItem(emblemTemplate != null ? emblemTemplate : cmbEmblem.getSelectedItem());
      }
      emblemSelectionChanged();
   }

   /**
    * Reloads the seasons for the full selection and selects the only season when there is exactly
    * one. Season controls are hidden when the list is empty or the selection is incomplete. The
    * emblem combo is disabled when it is empty or the access level is 1.
    */
   private void finishingMethodSelected() {
      Product product = (Product) cmbProduct.getSelectedItem();
      SizeDefinition sizeDefinition = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
      FinishingMethod finishingMethod = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
      if (getCustomer() != null && product != null 
              && sizeDefinition != null && finishingMethod != null){
         cmbSeason.refresh(getCustomer().getID(), product.getID(),
              sizeDefinition.getID(), finishingMethod.getID());
         cmbSeason.setSelectedItem(wearerinventory.getSeason());
         // Preselect if it's only one item in the list
         if (cmbSeason.getItemCount() > 0) {
            if (cmbSeason.getItemCount() == 1) {
               cmbSeason.setSelectedIndex(0);
            }
            cmbSeason.setVisible(true);
            lblSeason.setVisible(true);
         } else {
            cmbSeason.setVisible(false);
            lblSeason.setVisible(false);
         }
      } else {
         cmbSeason.removeAllItems();
         cmbSeason.setVisible(false);
         lblSeason.setVisible(false);
      }
      if (getCustomer() != null && product != null) {
         updateEmblem();
      }
      cmbEmblem.setEnabled(!(cmbEmblem.getModel().getSize() == 0 || getAccessLevel() == 1));
      emblemSelectionChanged();
      displayFMForWizard();
      displaySeasonForWizard();
      checkProductListPerCustomer();
      if (hasContractManagement) {
          quantityControl();
      }
   }
   
   /**
    * In a wizard, when the product and wearer function match the wizard values, the wizard's
    * finishing method is preset and locked unless its change mode is 0; otherwise the combo stays
    * editable.
    */
   protected void displayFMForWizard() {
        if (isWizard && allowFMWearerFunction != 0){
            if (isProductFromWizard() && 
                (fmID > 0)){
                cmbFinishingMethod.setEnabled(fmChangeMode == 0);
                cmbFinishingMethod.setSelectedItem(new FinishingMethod(fmID));
            }else{
                cmbFinishingMethod.setEnabled(true);
            }
        }
    }
    
    protected void displaySeasonForWizard() {
        if (isWizard && allowSeasonWearerFunction != 0){
            if (isProductFMFromWizard()){
                cmbSeason.setEnabled(seasonChangeMode == 0);
                cmbSeason.setSelectedItem(new Season(seasonID));
            }else{
                cmbSeason.setEnabled(true);
            }
        }
    }

    private boolean isProductFromWizard() {
        if (wearerFunctionID > 0 &&
            wearerEmployment != null &&
            wearerEmployment.getWearerFunction() != null &&
            cmbProduct.getSelectedItem() != null){
            if (wearerFunctionID == wearerEmployment.getWearerFunction().getID() &&
                ((Product)cmbProduct.getSelectedItem()).getID() == productID){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    
    private boolean isProductFMFromWizard() {
        if (wearerFunctionID > 0 &&
            wearerEmployment != null &&
            wearerEmployment.getWearerFunction() != null &&
            cmbProduct.getSelectedItem() != null &&
            cmbFinishingMethod.getSelectedItem() != null){
            if (wearerFunctionID == wearerEmployment.getWearerFunction().getID() &&
                ((Product)cmbProduct.getSelectedItem()).getID() == productID &&
                ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID() == fmID){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
   /**
    * Keeps changes per week in step with a new max inventory. Setting 3 never links the two
    * fields, and in mode 2 only setting 2 does; every other case returns at once.
    */
   private void maxInventoryChanged(int newValue, int oldValue){
        if (settingChangesWeekRelatedToMax == 3
                || (settingChangesWeekRelatedToMax != 2 && getMode() == 2)){
            return;
        }
        int val = newValue;
        // With the fixed setting any new value may overwrite changes per week; otherwise only an
        // increase may, and that check applies only when hasModuleAMMCUSTOM is set.
        boolean whenInAddModeValueCanBeOverwritten = isSettingChangesWeekRelatedToMaxFixed ?  true : newValue > oldValue; 
        if (spChangesPerWeek != null && settingChangesWeekRelatedToMax == 1
                && oldValue >= 0){
            if ((!hasModuleAMMCUSTOM || whenInAddModeValueCanBeOverwritten)){
                if (settingChangesWeekRelatedToMax == 1) {
                    // Setting 1 uses half the max inventory, with integer division: 1 stays 1, 5
                    // gives 2, 6 gives 3. A value of 0 gives 0.
                    val = val == 1 ? 1 : (val / 2);
                }
                // Set before the spinner is written, so whatever reacts to that write does not
                // recompute max inventory from the derived value and loop back here.
                recalculateMaxInventory = false;
                if (spChangesPerWeek.getMaxValue() < val) {
                    spChangesPerWeek.setIntValue(spChangesPerWeek.getMaxValue());
                } else {
                    spChangesPerWeek.setIntValue(val);
                }
                // This second write stores val even when it exceeds the spinner maximum, replacing
                // the clamped value from the branch above.
                spChangesPerWeek.setIntValue(val);
                // Passing false keeps the max inventory the user just entered; only the credit
                // field and the price follow.
                changesPerWeekChanged(val, oldChangesPerWeek, false);
            }
        }else if (spChangesPerWeek != null && settingChangesWeekRelatedToMax == 2
                && oldValue >= 0){
            if ((!hasModuleAMMCUSTOM || whenInAddModeValueCanBeOverwritten)){
                recalculateMaxInventory = false;
                // Setting 2 copies max inventory into changes per week one to one, clamped to the
                // spinner maximum.
                if (spChangesPerWeek.getMaxValue() < val){
                    spChangesPerWeek.setIntValue(spChangesPerWeek.getMaxValue());
                }else{
                    spChangesPerWeek.setIntValue(val);
                }
                changesPerWeekChanged(val, oldChangesPerWeek, false);
            }
        }
   }
   
   private void changesPerWeekChanged(int newValueSPChangesPerWeek, int oldValue) {
      changesPerWeekChanged(newValueSPChangesPerWeek, oldValue, true);
   }
   /**
    * A negative changes per week is treated as 0. Max inventory is recalculated only when asked,
    * when the old value is not negative, when setting 3 is off and when the mode is not 2.
    */
   private void changesPerWeekChanged(int newValueSPChangesPerWeek, int oldValue, boolean recalculateMaxInventory) {
      int newMaxInventoryValue = newValueSPChangesPerWeek > 0 ? newValueSPChangesPerWeek
              : 0;
      int changePerWeekForPrice = newMaxInventoryValue;
      if (recalculateMaxInventory && spMaxInventory != null
              && oldValue >= 0 && settingChangesWeekRelatedToMax != 3
              && getMode() != 2) {
         if (settingChangesWeekRelatedToMax == 1) {
            // max inventory is twice the changes per week plus one
            newMaxInventoryValue = (newMaxInventoryValue * 2) + 1;
         }
         // sets maxInventory field
         spMaxInventory.setIntValue(newMaxInventoryValue);
      }
      // The credit field is written only in mode 1 when the tabbed panel has exactly three tabs,
      // and it always gets the unscaled changes per week.
      if (getMode() == 1 && tabbedPanel.getTabCount() == 3) {
         sfCredit.setIntValue(changePerWeekForPrice);
      }
      // While firstTime is set the fields are filled without asking the server for a default
      // price.
      if (firstTime){
            return;
        }
      // Create wearer inventory price
      createWearerInventoryPrice(changePerWeekForPrice);
   }

    /**
     * Asks for a default rent price for the given changes per week. It runs only when the static
     * wearerInvPrice flag is on, total price is off and the form is not a wizard. It also needs
     * product, size definition and finishing method, and a wearer employment without a wearer
     * function.
     */
    private void createWearerInventoryPrice(int changePerWeekForPrice) {
        if (!(wearerInvPrice && !allowTotalPrice && !isWizard)){
            return;
        }
        // Only when product, size definition and finishing method are selected
        if (cmbProduct.getSelectedItem() == null ||
                cmbSizeDefinition.getSelectedItem() == null ||
                cmbFinishingMethod.getSelectedItem() == null){
            return;
        }
        // Get the wearer employment
        WearerEmployment we = null;
        if (getMode() == 1){
            we = wearerEmployment;
        }else{
            we = ((WearerInventory)currentObject).getWearerEmployment();
        }
        if (we != null && we.getWearerFunction() != null){
            return;
        }
        // Get the plpc
        ProductListPerCustomer plpc = null;
        try {
            // If this fails the error is only logged and plpc stays null, which sends false as the
            // changes-per-week billing flag below.
            plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
                    getCustomer().getID(),
                    ((Product) cmbProduct.getSelectedItem()).getID(),
                    ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                    ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(),
                    ABSUtil.fromDateToLong(currentDate));
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        // Call the generic rent price
        try {
            GenericRentPrice genPrice = ProxyAppServer.getInstance()
                    .getContractMgr().getDefaultWearerInventoryPrice(
                    changePerWeekForPrice, // Changes per week
                    getCustomer().getID(),
                    ((Product) cmbProduct.getSelectedItem()).getID(),
                    ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                    ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(),
                    ABSUtil.fromDateToLong(currentDate),
                    plpc != null && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek(),
                    true);
            // Get existing price
            if (genPrice != null) {
                // Mode 1 never enters this branch, so the condition reduces to a mode other than 1
                // or 4 with a stored inventory (ID above 0). Only mode 2 then updates the price;
                // any other mode leaves it as it is.
                if (getMode() != 1 && getMode() != 4
                        && (getMode() == 1 || ((WearerInventory)currentObject).getID() > 0)
                        ) {
                    if (getMode() == 2) {
                        //put all the new price and the old prices into a vector
                        IPOPrice price = txtPrice.getActualPrice();
                        java.util.ArrayList dp = txtPrice.getAllPrices();
                        if (dp != null && dp.contains(price)) {
                            dp.remove(price);
                        }
                        if (price == null) {
                            price = new WearerInvPrice();
                            price.setParentPriceObject(currentObject);
                            price.setDbFlag('I');
                            price.setID(-1);
                        } else {
                            price.setDbFlag('U');
                        }
                        price.setPrice(genPrice.getPrice());
                        price.setStartDate(genPrice.getStartDate());
                        price.setSystemUserID(genPrice.getSystemUserID());
                        price.setTimestamp(genPrice.getTimestamp());
                        if (dp != null) {
                            if (!dp.contains(price)) {
                                dp.add(price);
                            }
                        } else {
                            dp = new java.util.ArrayList();
                            dp.add(price);
                        }
                        txtPrice.refresh(price, dp);
                    }
                } else {
                    // New or unsaved inventories get a fresh price list with one inserted price.
                    // The displayed price is a second object with the same values, linked to the
                    // inventory.
                    java.util.ArrayList dp = new java.util.ArrayList();
                    WearerInvPrice wip = new WearerInvPrice(-1);
                    wip.setDbFlag('I');
                    wip.setParentPriceObject(currentObject);
                    wip.setPrice(genPrice.getPrice());
                    wip.setStartDate(genPrice.getStartDate());
                    wip.setSystemUserID(genPrice.getSystemUserID());
                    wip.setTimestamp(genPrice.getTimestamp());
                    dp.add(wip);
                    WearerInvPrice price = new WearerInvPrice();
                    price.setDbFlag('I');
                    price.setWearerInventory((WearerInventory) currentObject);
                    price.setID(-1);
                    price.setParentPriceObject(currentObject);
                    price.setPrice(genPrice.getPrice());
                    price.setStartDate(genPrice.getStartDate());
                    price.setSystemUserID(genPrice.getSystemUserID());
                    price.setTimestamp(genPrice.getTimestamp());
                    txtPrice.refresh(price, dp);
                }
            } else if (getMode() == 1 || getMode() == 4
                    || (getMode() != 1 && ((WearerInventory)currentObject).getID() <= 0)) {
                txtPrice.refresh(null, null);
            }
        } catch (ServerArchipelException ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
    }

   /**
    * Builds at most three modifications, numbered by their combo slot (1 to 3), so an empty slot
    * leaves a gap in the numbering. If loading the details fails, the entry is still added with
    * only its ID.
    */
   private ArrayList getModificationsList() {
      ArrayList modifs = new ArrayList();
      for (int i = 0 ;i < 3 ; i++) {
         if (cmbModification[i].getSelectedItem() != null) {
            WearerInventoryModification wm = new WearerInventoryModification(((Modification)cmbModification[i].getSelectedItem()).getID());
            try {
               Modification m = (Modification)ProxyAppServer.getInstance().getProductMgr().genericLoad(wm.getID(), Modification.class);
               wm.setAllDescriptions(m.getAllDescriptions());
               wm.setCode(m.getCode());
               wm.setDateInactive(m.getDateInactive());
            } catch (Exception ex) {
               ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
            wm.setSequenceNumber((short)(i+1));
            modifs.add(wm);
         }
      }
      return modifs;
   }
   /**
    * Checks whether lowering max inventory or max free of charge conflicts with
    * outstanding work order lines of the wearer employment for the selected
    * product, size definition and finishing method.
    *
    * @return 0, no outstanding WO
    * 1 inventory
    * 2 free of charge
    */
   private int hasOutstandingWO() {
      // Only a lowered max inventory or max free of charge can conflict. The baselines are static,
      // so they are shared by every instance of this form.
      if (!(maxInventory > spMaxInventory.getIntValue()
              || maxFreeOfCharge > spMaxFreeCharge.getIntValue())) {
         return 0;
      }

      List<WorkOrderLine> workOrdersLines = null;
      try {
         // If the load fails, the list stays null and is still passed on to the amount lookup.
         workOrdersLines = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLinesAmounts(wearerEmployment.getID());
      } catch (Exception ex) {
         ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
      int amnt = 0;
      boolean inv = (maxInventory > spMaxInventory.getIntValue());
      boolean free = (maxFreeOfCharge > spMaxFreeCharge.getIntValue());
      if (free) {
         amnt = JWearer.getAmountFromWorkOrderLines(
                 workOrdersLines,
                 (Product) cmbProduct.getSelectedItem(),
                 (SizeDefinition) cmbSizeDefinition.getSelectedItem(),
                 (FinishingMethod) cmbFinishingMethod.getSelectedItem(),
                 free);
         // Outstanding work orders of 0 return at once, and the inventory check is skipped even
         // when it was also lowered.
         if (amnt == 0) {
            return 0;
         }
         // Throws NumberFormatException if the free-of-charge quantity field is not an integer.
         // For example, with a new max of 3, 2 outstanding and 2 already free, 3 is less than 4,
         // so the result is 2.
         if (spMaxFreeCharge.getIntValue() < amnt + Integer.parseInt(txtFreeOfChargerQty.getText())) {
            return 2;
         }
      }
      // whe check with circulation inventory
      if (inv) {
         amnt = JWearer.getAmountFromWorkOrderLines(
                 workOrdersLines,
                 (Product) cmbProduct.getSelectedItem(),
                 (SizeDefinition) cmbSizeDefinition.getSelectedItem(),
                 (FinishingMethod) cmbFinishingMethod.getSelectedItem(),
                 false); //free of charge
         if (amnt == 0) {
            return 0;
         }
         // Conflict when the new max is below the outstanding amount plus the circulating
         // inventory, parsed from the field in the same way.
         if (spMaxInventory.getIntValue() < amnt + Integer.parseInt(txtCircInventory.getText())) {
            return 1;
         }
      }
      return 0;
   }
   public Customer getCustomer() {
       return customer;        
   }

   /**
    * Reacts only to "priceChanged" events in mode 2. It stores the new price on the inventory and
    * updates the dialog's current table row without firing a table event.
    */
   private class MyListener implements PropertyChangeListener {

      public void propertyChange(PropertyChangeEvent evt) {
         if (getMode() != 2) {
            return;
         }
         if (!evt.getPropertyName().equals("priceChanged")) {
            return;
         }
         DataEntryFormIC defIC = getParentDataEntryForm();
         if (defIC instanceof JDataEntryDialog) {
            try {
               wearerinventory.setActualPrice(txtPrice.getPersistentObject()); //just change the object
               if (((JDataEntryDialog) defIC).getTableModel() instanceof WearerInventoryTableModel) {
                  ((WearerInventoryTableModel) ((JDataEntryDialog) defIC)
                          .getTableModel()).updateObjectWithoutFire(((JDataEntryDialog) defIC)
                          .getCurrentRowInModel(), wearerinventory);
               } else if (((JDataEntryDialog) defIC).getTableModel() instanceof WearersInventoryTableModel) {
                  ((WearersInventoryTableModel) ((JDataEntryDialog) defIC)
                          .getTableModel()).updateObjectWithoutFire(((JDataEntryDialog) defIC)
                          .getCurrentRowInModel(), wearerinventory);
               }
            } catch (Exception ex) {
               ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
         }
      }
   }
}
