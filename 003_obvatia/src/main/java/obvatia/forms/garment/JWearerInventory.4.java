package obvatia.forms.garment;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.scan.FlagReturnItemsDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;

public class JWearerInventory extends JABSPresentationObject
{

  private transient ABSResourceBundle res;

  private ProductComboBox cmbProduct;
  private SizeDefinitionComboBox cmbSizeDefinition;
  private FinishingMethodComboBox cmbFinishingMethod;

  private Customer customer; // current customer
  private WearerEmployment wearerEmployment; // current wearerEmployment



  private boolean allowTotalPrice = false;
  private boolean fromAllInventories = false;
  private boolean isWizard = false;
  private long productID = -1;
  private long templateID = -1;
  private long wearerFunctionID = -1;
  private int putInUse = 0;
  private int changesPerWeek = 0;
  private IPOPrice price = null;
  private ArrayList defaultPrices = null;
  private Date currentDate = new Date(System.currentTimeMillis());
  private long prevProductID = -1;
  int prevMaxInv;
  int prevMaxFreeOfCharge;
  private boolean isLoad = false;
  private Date wearerDateActive = null;
  private Date wearerDateInactive = null;
  int dispenseCredit;
  ProductListPerCustomer plpc;
  boolean tabChanged = false;
  private long curProdIDForSizeRefresh = -1;
  FlagReturnItemsDlg flagReturnItemsDlg;
  private long prevCustomer = -1;
  private boolean refreshsizes = false;

  protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;
  private int allowFMWearerFunction;
  private int settingWearerInventoryPhasedOut;
  private long fmID = -1;
  private int fmChangeMode = 0;
  private long seasonID = -1;
  private int seasonChangeMode = 0;
  private List<StandardInventory> standardInventoryList;

  @LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
  private boolean hasMerchandiseBuyoutCharge;

  @Override
public void store() throws Exception
  {
    // Persists the edited wearer inventory. An inventory whose wearer employment or own ID is not
    // yet positive is only marked with DB flag 'I' and is not sent to the server here.
    WearerInventory wi = (WearerInventory) getCurrentObject();
    // A missing inactive date or one equal to the system maximum date means the line is active, so
    // any loss charge date and invoice line are cleared before saving.
    if (wi.getDateInActive() == null ||
        (ABSUtil.compareSQLDates(wi.getDateInActive(), ABSUtil.getABSMaxDate()) == 0)) {
      wi.setLossChargeDate(null);
      wi.setLossChargeInvoiceLine(null);
    }
    // A reactivated line has its no-charge loss reset only when the merchandise buyout charge
    // module is not licensed. A failure is only logged, so the save still goes on.
    if (wi.isReactivate() && !hasMerchandiseBuyoutCharge) {
      try {
        ProxyAppServer.getInstance().getScanMgr().updateNoChargeLoss(wi.getID());
      } catch (Exception e) {
        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
      }
    }
    if (wearerEmployment.getID() > 0 && wi.getID() > 0) {
      // case wi.getMaxInventory() < wi.getCircInventory()
      if (prevMaxInv > wi.getMaxInventory() &&
          (wi.getMaxInventory() < wi.getCircInventory())) {
        wi.setQtyToBeReturnedDecreaseMax(wi.getCircInventory() - wi.getMaxInventory());
      }

      // The max was raised while returns were still pending, so the pending count is recomputed
      // and clamped at 0. Example: circulating 4, new max 6 gives -2, stored as 0.
      if ((prevMaxInv < wi.getMaxInventory()) &&
          (wi.getQtyToBeReturnedDecreaseMax() > 0)) {
        wi.setQtyToBeReturnedDecreaseMax(wi.getCircInventory() - wi.getMaxInventory());
        if (wi.getQtyToBeReturnedDecreaseMax() < 0) {
          wi.setQtyToBeReturnedDecreaseMax(0);
        }
      }

      // case wi.getMaxFreeOfCharge() < wi.getFreeOfChargerQty()
      if (prevMaxFreeOfCharge > wi.getMaxFreeOfCharge() &&
          (wi.getMaxFreeOfCharge() < wi.getFreeOfChargerQty())) {
        wi.setQtyToBeReturnedDecreaseFree(wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge());
      }

      if ((prevMaxFreeOfCharge < wi.getMaxFreeOfCharge()) &&
          (wi.getQtyToBeReturnedDecreaseFree() > 0)) {
        wi.setQtyToBeReturnedDecreaseFree(wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge());
        if (wi.getQtyToBeReturnedDecreaseFree() < 0) {
          wi.setQtyToBeReturnedDecreaseFree(0);
        }
      }

      // Resets the remove marker and assumes the update goes ahead. The flag-return dialogs below
      // may clear continueUpdate to cancel the save.
      wi.setRemove(0);
      wi.setContinueUpdate(true);

      // The product list entry is fetched once per form and cached in plpc. It is looked up for
      // the selected product, size and finishing method as of currentDate. On failure plpc stays
      // null and the whole unique-item flag handling is skipped.
      if (plpc == null) {
        try {
          plpc = ProxyAppServer.getInstance().
                 getScanMgr().getProductListPerCustomer(
                     this.getCustomer().getID(),
                     ( (Product) cmbProduct.getSelectedItem()).getID(),
                     ( (SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                     ( (FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(),
                     ABSUtil.fromDateToLong(
                         currentDate));
        }
        catch (Exception e) {
          ExceptionHandler.handleWithLogOnly(e, "");
        }
      }

      if (plpc != null) {
        // Uniquely coded products are handled item by item, and only while the line is not yet
        // inactive as of today.
        if (plpc.isCodeUniquely() && (wi.getDateInActive() == null ||
                                      ( (ABSUtil.compareSQLDates(wi.
            getDateInActive(), currentDate) > 0)))) { // case: Unique Product
          // A positive difference means more items are out than allowed; zero or less means the
          // line is within its limit.
          int difference = wi.getCircInventory() - wi.getMaxInventory();
          int differenceFree = wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge();
          // Both quantities are within limits, so the return selection is reset and the flags on
          // the line's unique items are changed for both the regular and the free-of-charge
          // quantity.
          if (difference <= 0 && differenceFree <= 0) {
            wi.setSelectFlagReturn(0);
            if (difference <= 0) {
              ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true,
                  false, null, plpc);
              wi.setQtyToBeReturnedDecreaseMax(0);
            }
            if (differenceFree <= 0) {
              ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true, true, null, plpc);
              wi.setQtyToBeReturnedDecreaseFree(0);
            }
          }
          else {

            // Counts of unique items already accounted for (flagged, marked for replacement,
            // customer-owned). A failed lookup is only logged and leaves the counts at 0, which
            // makes the excess look larger.
            int items = 0;
            long itemsWithFlagReplacement = 0;
            int itemsCustomerOwned = 0;
            try {
              items = ProxyAppServer.getInstance().getScanMgr().
                      getNoOfUniqueItemNonPoolForFlag(
                          wi.getID(), 7, false);
              itemsWithFlagReplacement = ProxyAppServer.getInstance().getScanMgr().
                                         getNoOfUniqueItemNonPoolForBothReplacementFlag(wi.getID(), false, false);
              itemsCustomerOwned = ProxyAppServer.getInstance().getScanMgr().
                                   getNoOfUniqueItemsCustomerOwned(wi.getID(), false);
            }
            catch (Exception ex) {
              ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }

            int itemsFree = 0;
            long itemsWithFlagReplacementFree = 0;
            int itemsCustomerOwnedFree = 0;
            try {
              itemsFree = ProxyAppServer.getInstance().getScanMgr().
                          getNoOfUniqueItemNonPoolForFlag(
                              wi.getID(), 7, true);
              itemsWithFlagReplacementFree = ProxyAppServer.getInstance().getScanMgr().
                                             getNoOfUniqueItemNonPoolForBothReplacementFlag(wi.getID(), false, true);
              itemsCustomerOwnedFree = ProxyAppServer.getInstance().getScanMgr().
                                       getNoOfUniqueItemsCustomerOwned(wi.getID(), true);
            }
            catch (Exception ex) {
              ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }

            // Captured before any dialog runs, because the dialog can change the selection on wi.
            int wiSelectFlagReturn = wi.getSelectFlagReturn();
            // The excess is larger than all items already accounted for, so more items must be
            // flagged for return.
            if ( (difference > 0 && (difference > (items + itemsWithFlagReplacement + itemsCustomerOwned)))
                || (differenceFree > 0 && (differenceFree > (itemsFree + itemsWithFlagReplacementFree
                                          + itemsCustomerOwnedFree)))) {

              if (difference > 0 && (difference > (items + itemsWithFlagReplacement + itemsCustomerOwned))) {
                // Only the items not already flagged are counted as still to be returned. Example:
                // difference 3, items 1 gives 2.
                wi.setQtyToBeReturnedDecreaseMax(difference - items);
              }

              if (differenceFree > 0 && (differenceFree > (itemsFree + itemsWithFlagReplacementFree
                                                           + itemsCustomerOwnedFree))) {
                wi.setQtyToBeReturnedDecreaseFree(differenceFree - itemsFree);
              }

              // A selection below 1 means the user has not chosen a return option yet, so the
              // dialog is shown. Otherwise the earlier choice is reused and only reported.
              if (wiSelectFlagReturn < 1) {
                if (flagReturnItemsDlg != null) {
                  flagReturnItemsDlg = null;
                }
                // Don't ask for Flag Return when both Max Inv and Free of Charge are zero or less
                if ((wi.getMaxInventory() <= 0) && (wi.getMaxFreeOfCharge() <= 0)) {
                  wi.setSelectFlagReturn(2);
                }
                else {
                  flagReturnItemsDlg = new FlagReturnItemsDlg(getParentFrame(), wi) {
                    @Override
                    protected boolean hasMBYO() {
                      return JWearerInventory.this.checkMBYO();
                    }
                  };

                  // Tells the dialog whether either maximum was edited in this session, so it can
                  // offer to keep or discard that edit.
                  flagReturnItemsDlg.isMaxInventoryChanged =
                      (prevMaxInv != wi.getMaxInventory()) || (prevMaxFreeOfCharge !=
                                                               wi.getMaxFreeOfCharge());
                  flagReturnItemsDlg.setVisible(true);

                  // The dialog was closed without keeping the new maximum and without continuing,
                  // so the maxima are rolled back to their loaded values and the form is
                  // refreshed.
                  if (flagReturnItemsDlg.isMaxInventoryChanged &&
                      ! (flagReturnItemsDlg.isSaveMaxInventory) &&
                      ! (wi.isContinueUpdate())) {
                    if (prevMaxInv != wi.getMaxInventory()) {
                      wi.setMaxInventory(prevMaxInv);
                    }
                    if (prevMaxFreeOfCharge != wi.getMaxFreeOfCharge()) {
                      wi.setMaxFreeOfCharge(prevMaxFreeOfCharge);
                    }
                    setCurrentObject(wi);
                  }
                }
              }
              else {
                if (wi.getMaxInventory() > 0 || wi.getMaxFreeOfCharge() > 0) {
                  JOptionPane.showMessageDialog(this,
                                                MessageFormat.format(res.getString("msgDecreaseWasAcceptedWithOption"), Integer.valueOf(wiSelectFlagReturn)),
                                                res.getString("msgWarning"),
                                                JOptionPane.INFORMATION_MESSAGE);
                }
              }
              // Selection 1 leaves flagging to the dialog choice. Any other choice with
              // continueUpdate set attaches the flags here and clears the pending count.
              if (wi.isContinueUpdate() && wi.getSelectFlagReturn() != 1) {
                if (difference > 0 && (difference > (items + itemsWithFlagReplacement + itemsCustomerOwned))) {
                  ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, false,
                      false, null, plpc);
                  wi.setQtyToBeReturnedDecreaseMax(0);
                }
                if ( (differenceFree > 0) &&
                    (differenceFree > (itemsFree + itemsWithFlagReplacementFree + itemsCustomerOwnedFree))) {
                  ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, false, true, null,
                      plpc);
                  wi.setQtyToBeReturnedDecreaseFree(0);
                }
              }
              // Any remaining edits on the form still force a save, even if the dialog cancelled
              // it.
              if (isSomethingChanged()) {
                wi.setContinueUpdate(true);
              }
            }

            // An excess that exactly equals the flagged items is already covered, so nothing is
            // pending.
            if (difference == items) {
              wi.setQtyToBeReturnedDecreaseMax(0);
            }
            if (differenceFree == itemsFree) {
              wi.setQtyToBeReturnedDecreaseFree(0);
            }
            // Fewer items are over the limit than are already flagged, so the surplus flags have
            // to be removed. This dialog variant is forced into remove mode. Example: items 4,
            // difference 1 gives 3 to unflag.
            if ( (difference > 0 && difference < items) ||
                (differenceFree > 0 && differenceFree < itemsFree)) {
              if (difference > 0 && difference < items) {
                wi.setQtyToBeReturnedDecreaseMax(items - difference);
              }
              if (differenceFree > 0 && differenceFree < itemsFree) {
                wi.setQtyToBeReturnedDecreaseFree(itemsFree - differenceFree);
              }

              if (wiSelectFlagReturn < 1) {
                if (flagReturnItemsDlg != null) {
                  flagReturnItemsDlg = null;
                }

                flagReturnItemsDlg = new FlagReturnItemsDlg(getParentFrame(), wi) {
                  @Override
                  public boolean getRemoveFlag() {
                    return true;
                  }
                  @Override
                  protected boolean hasMBYO() {
                    return JWearerInventory.this.checkMBYO();
                  }
                };

                flagReturnItemsDlg.isMaxInventoryChanged =
                    (prevMaxInv != wi.getMaxInventory()) ||
                    (prevMaxFreeOfCharge != wi.getMaxFreeOfCharge());

                flagReturnItemsDlg.setVisible(true);
                if (flagReturnItemsDlg.isMaxInventoryChanged &&
                    ! (flagReturnItemsDlg.isSaveMaxInventory) &&
                    ! (wi.isContinueUpdate())) {
                  if (prevMaxInv != wi.getMaxInventory()) {
                    wi.setMaxInventory(prevMaxInv);
                  }
                  if (prevMaxFreeOfCharge != wi.getMaxFreeOfCharge()) {
                    wi.setMaxFreeOfCharge(prevMaxFreeOfCharge);
                  }
                  setCurrentObject(wi);
                }
              }
              if (wi.isContinueUpdate() && wi.getSelectFlagReturn() != 1) {
                if (difference > 0 && difference < items) {
                  ProxyAppServer.getInstance().getGarmentMgr().
                      attachOrRemoveFlagUniqueItem(wi, true, false, null, plpc);
                  wi.setQtyToBeReturnedDecreaseMax(0);
                }
                if (differenceFree > 0 && differenceFree < itemsFree) {
                  ProxyAppServer.getInstance().getGarmentMgr().
                      attachOrRemoveFlagUniqueItem(wi, true, true, null, plpc);
                  wi.setQtyToBeReturnedDecreaseFree(0);
                }
              }
              if (isSomethingChanged()) {
                wi.setContinueUpdate(true);
              }
            }

            // Back within the limit while items are still flagged, so those flags are changed and
            // the pending count is cleared.
            if (difference <= 0 && items > 0) {
              ProxyAppServer.getInstance().getGarmentMgr().
                  attachOrRemoveFlagUniqueItem(wi, true, false, null, plpc);
              wi.setQtyToBeReturnedDecreaseMax(0);
            }
            if (differenceFree <= 0 && itemsFree > 0) {
              ProxyAppServer.getInstance().getGarmentMgr().
                  attachOrRemoveFlagUniqueItem(wi, true, true, null, plpc);
              wi.setQtyToBeReturnedDecreaseFree(0);
            }
          }
        }
      }
      // Sent to the server only when continueUpdate was not cancelled by a dialog.
      if (wi.isContinueUpdate()) {
        ProxyAppServer.getInstance().getGarmentMgr().updateWearerInventory(wi);
      }
      // Non-unique products have no item-level flags. A lowered max is recorded as a count-based
      // decrease flag of prevMaxInv minus the new max.
      if (plpc != null && !plpc.isCodeUniquely()) {
        if (prevMaxInv - wi.getMaxInventory() > 0) {
          ProxyAppServer.getInstance().getGarmentMgr().
              attachDecreaseFlagNonUniqueItem(wi.getID(),
                                              prevMaxInv - wi.getMaxInventory(), plpc);
        }
      }

    }
    else {
      ( (WearerInventory) getCurrentObject()).setDbFlag('I');
    }

  }

  @Override
public void create() throws Exception
  {
    // Adds the line on the server, with product conversion when a phased-out inventory is
    // attached. Without a saved employment it is only marked with DB flag 'I'.
    WearerInventory wi = (WearerInventory) getCurrentObject();
    if (wi.getDateInActive() == null ||
        (ABSUtil.compareSQLDates(wi.getDateInActive(), ABSUtil.getABSMaxDate()) == 0)) {
      // Unlike store, only the loss charge date is cleared here; the invoice line is left as is.
      wi.setLossChargeDate(null);
    }
    long id = -1;
    if (wearerEmployment.getID() > 0) {
      if (dtoPhaseOutWearerInventory != null) {
        id = ProxyAppServer.getInstance().getGarmentMgr().
             addWearerInventoryWithProductConversion(wi, dtoPhaseOutWearerInventory);
      }
      else {
        id = ProxyAppServer.getInstance().getGarmentMgr().addWearerInventory(wi);
      }
      getCurrentObject().setID(id);
    }
    else {
      ( (WearerInventory) getCurrentObject()).setDbFlag('I');
    }
  }

  @Override
public void remove() throws Exception
  {
  }

  public void setWizard(boolean b) { isWizard = b; }

  /**
   * Stores wizard and template defaults for the next product selection and forces a product
   * refresh.
   */
  public void setDefaults(long productID, long templateID, int inUse, int changes,
                          int dispenseCredit, IPOPrice price, ArrayList defaultPrices, long fmID,
                          int fmChangeMode, long seasonID, int seasonChangeMode, List<StandardInventory> standardInventoryList) {
    this.productID = productID;
    this.templateID = templateID;
    this.putInUse = inUse;
    this.changesPerWeek = changes;
    this.dispenseCredit = dispenseCredit;
    this.price = price;
    this.defaultPrices = defaultPrices;
    this.fmID = fmID;
    this.fmChangeMode = fmChangeMode;
    this.seasonID = seasonID;
    this.seasonChangeMode = seasonChangeMode;
    this.standardInventoryList = standardInventoryList;
    setRefreshProduct(true);
  }

  /**
   * Sets fromAllInventories to true. setRedisplayFields calls this and then sets it back to false.
   */
  public void setCustomer(Customer cust) {
    customer = cust;
    fromAllInventories = true;
    if (customer != null) {
      allowTotalPrice = customer.isAllowWearerTotalPrice();
    }
  }
  public void setRedisplayFields(Customer cust, WearerEmployment we) {
    setCustomer(cust);
    wearerEmployment = we;
    fromAllInventories = false;
    if (customer != null) {
      allowTotalPrice = getCustomer().isAllowWearerTotalPrice();
    }
    // Wearer dates are copied only outside loading, so a reload does not overwrite them.
    if (!isLoad && we != null) {
      wearerDateActive = we.getWearer() == null ? null : we.getWearer().getDateActive();
      wearerDateInactive = we.getWearer() == null ? null : we.getWearer().getDateInactive();
    }
    // A change of customer forces the size list to reload even for the same product.
    if (getCustomer() != null && prevCustomer != getCustomer().getID()) {
      prevCustomer = getCustomer().getID();
      refreshsizes = true;
    }
  }

  public void setWearerFunction(long weareFunctionID) {
    wearerFunctionID = weareFunctionID;
  }

  /**
   * Reloads sizes only when the product changed or a reload was requested, and keeps the popup
   * open across the reload.
   */
  private void refreshSizeCombo(long prodID) {
    if (curProdIDForSizeRefresh != prodID || refreshsizes) {
      boolean popUp = cmbSizeDefinition.isPopupVisible();
      curProdIDForSizeRefresh = prodID;
      if (popUp) {
        cmbSizeDefinition.hidePopup();
      }

      // Mode 1 or 6 is treated as adding and mode 2 as modifying, in line with the checks in
      // actionProductChanged.
      boolean addMode = (getMode() == 1) ||
          (getMode() == 6);
      boolean modifyMode = (getMode() == 2);

      // The wizard finishing method applies only when the selected product and wearer function
      // still match the defaults and fmChangeMode is 1. Otherwise the sizes are loaded normally,
      // and phased-out sizes depend on the setting.
      if (this.isWizard && allowFMWearerFunction != 0 && wearerEmployment.getWearerFunction() != null && cmbProduct.getSelectedItem() != null &&
        wearerFunctionID == wearerEmployment.getWearerFunction().getID() && this.fmID > 0 &&
         ((Product) cmbProduct.getSelectedItem()).getID() == this.productID && fmChangeMode == 1) {
        cmbSizeDefinition.refreshFinishedSizes(getCustomer().getID(), prodID, 0L, (addMode || modifyMode), fmID);
      }
      else {
        cmbSizeDefinition.refreshFinishedSizes(getCustomer().getID(), prodID,
                                               settingWearerInventoryPhasedOut == 0);
      }
      if (popUp) {
        cmbSizeDefinition.showPopup();
      }
      refreshsizes = false;
    }
  }

  private void actionProductChanged() {
    if (getMode() == 2) {
      Product product = ( (Product) cmbProduct.getSelectedItem());
      if (product != null) {
        displayAndRefreshWearerInvoiceCateg(
            ( (WearerInventory) currentObject).getWearerInvoiceCategory(),
            product.getID());
        Product curProd = ( (WearerInventory) currentObject).getProduct();
        // In modify mode, reselecting the product that is already stored only refreshes the sizes
        // and skips conversion checks and productSelected.
        if (curProd != null && product.getID() == curProd.getID() &&
            product.getID() == prevProductID) {
          refreshSizeCombo(product.getID());
          sizeSelected();
          return;
        }
      }
    }

    try {
      checkProductConversion();
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }

    // In add mode, a product change caused by switching tabs is consumed once and ignored.
    if (getMode() == 1 && tabChanged) {
      tabChanged = false;
      return;
    }

    productSelected();

  }

}
