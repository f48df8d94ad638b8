package obvatia.forms.garment;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JWearerInventory extends JABSPresentationObject {

  private ProductComboBox cmbProduct;
  private SizeDefinitionComboBox cmbSizeDefinition;
  private FinishingMethodComboBox cmbFinishingMethod;
  private ModificationComboBox[] cmbModification;
  private JABSRedisplayField[] txtModificationGroup;
  private EmblemTemplateComboBox cmbEmblem;
  private JABSPriceField txtPrice;
  private long wearerFunctionID = -1;
  private IPOPrice price = null;
  private long prevProductID = -1;
  WearerInventory wearerinventory;
  private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
  @LicenseModuleAvailable(moduleCode = "WEARERINVOICECATEGORY")
  private boolean hasWEARERINVOICECATEGORY;
  private boolean refreshProduct = true;
  private int allowEmblem = 0;
  private boolean setICChanged = false;
  @LicenseModuleAvailable(moduleCode = "CONTRACTPO")
  private boolean hasContractPo;
  private JABSCheckBox cbSpecificPurchaseOrderNumber;
  private int settingWearerInventoryPhasedOut;
  private List<StandardInventory> standardInventoryList;

  /**
   * Looks up the emblem template from the PLPC-table for the given customer, product and size definition.
   *
   * @return EmblemTemplate, if found in PLPC-table, otherwise null
   */
  private EmblemTemplate getEmblemTemplateFromPLPC(long pCustomerID, long pProductID, long pSizeDefinitionID) {
    // Lookup failures are logged only, so callers cannot tell "not found" from "error": both give
    // null.
    try {
      return ProxyAppServer.getInstance().getProductMgr().getEmblemTemplate(pCustomerID, pProductID,
          pSizeDefinitionID);
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      return null;
    }
  } // end method getEmblemTemplateFromPLPC()

  /**
   * @return true if any field relevant for an inactive PLPC differs between both wearer inventories
   */
  private boolean hasChangedOnFieldsForInactivePlpc(WearerInventory pWearerInventory,
      WearerInventory pNewWearerInventory) {
    boolean result = false;
    // Dates go through ABSUtil.compareSQLDates rather than equals, and related objects are
    // compared by id, so reloaded copies of the same records do not count as changes. Any single
    // differing field makes the result true.
    if (!(
        equalsByObjectId(pWearerInventory.getProduct(), pNewWearerInventory.getProduct())
        && equalsByObjectId(pWearerInventory.getSizeDefinition(), pNewWearerInventory.getSizeDefinition())
        && equalsByObjectId(pWearerInventory.getFinishingMethod(), pNewWearerInventory.getFinishingMethod())
        && equalsByObjectId(pWearerInventory.getEmblemTemplate(), pNewWearerInventory.getEmblemTemplate())
        && equalsByObjectId(pWearerInventory.getSpecialGrade(), pNewWearerInventory.getSpecialGrade())
        && equalsByArrayList(pWearerInventory.getAllModifications(), pNewWearerInventory.getAllModifications())
        && pWearerInventory.getFreeOfChargerQty() == pNewWearerInventory.getFreeOfChargerQty()
        && pWearerInventory.getCircInventory() == pNewWearerInventory.getCircInventory()
        && pWearerInventory.getChangesPerWeek() == pNewWearerInventory.getChangesPerWeek()
        && pWearerInventory.getMaxFreeOfCharge() == pNewWearerInventory.getMaxFreeOfCharge()
        && ABSUtil.compareSQLDates(
            pWearerInventory.getDateActive(), pNewWearerInventory.getDateActive()) == 0
        && ABSUtil.compareSQLDates(
            pWearerInventory.getTemporaryRentStopStartDate(),
            pNewWearerInventory.getTemporaryRentStopStartDate()) == 0
        && ABSUtil.compareSQLDates(
            pWearerInventory.getTemporaryRentStopEndDate(),
            pNewWearerInventory.getTemporaryRentStopEndDate()) == 0
        && pWearerInventory.getDispenseCredit() == pNewWearerInventory.getDispenseCredit()
        && pWearerInventory.isPersonalizedGarment() == pNewWearerInventory.isPersonalizedGarment()
    )) {
      result = true;
    }
    return result;
  } // end method hasChangedOnFieldsForInactivePlpc()

  /**
   * Iterate through the ArrayLists, and compare their objectid's with those in the other ArrayList, one by one.<br>
   */
  private boolean equalsByArrayList(ArrayList<Object> pObj1List, ArrayList<Object> pObj2List) {
    boolean result = true;
    if (pObj1List == null && pObj2List == null) {
      return true;
    }
    if (pObj1List == null || pObj2List == null) {
      return false;
    }
    int lSizeObj1 = pObj1List.size();
    int lSizeObj2 = pObj2List.size();
    if (lSizeObj1 != lSizeObj2) {
      return false;
    }
    // Order matters: both lists must hold equal ids at every index, so the same modifications in a
    // different order count as a change. Two empty lists are equal, while a null list and an empty
    // list are not.
    for (int i = 0; i < pObj1List.size(); i++) {
      if (equalsByObjectId(pObj1List.get(i), pObj2List.get(i))) {
        result = true;
      } else {
        result = false;
        break;
      }
    } // end for i up to amount of rows in the first arrayList
    return result;
  } // end method equalsByArrayList()

  /**
   * Compare objects based on their getID() method.<br>
   */
  private boolean equalsByObjectId(Object pO1, Object pO2) {
    boolean result = false;
    if (pO1 == null && pO2 == null) {
      return true;
    }
    if (pO1 == null || pO2 == null) {
      return false;
    }
    // Objects are matched only by the value their public no-argument getID returns, never by
    // equals. Any reflection or cast failure is logged and the pair is treated as different, so a
    // wrong type makes a field look changed instead of throwing.
    try {
      Method o1GetIDmethod = pO1.getClass().getMethod("getID", null);
      Long o1Id = (Long) o1GetIDmethod.invoke(pO1, null);
      Method o2GetIDmethod = pO2.getClass().getMethod("getID", null);
      // Both ids are read through getID and unboxed, so an object whose getID returns null or a
      // non-Long ends up in the catch and counts as not equal.
      Long o2Id = (Long) o1GetIDmethod.invoke(pO2, null);
      if (o1Id.longValue() == o2Id.longValue()) {
        result = true;
      }
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }
    return result;
  } // end method equalsByObjectId()

  /**
   * Verwerk de wijziging van de Dbg-grad in de werk-order
   */
  public boolean changeFinishingMethod(Component parent,
      long employeeID,
      long woID, long productID, long woSIZEDEFID,
      long sizeDefinitionID, long woFID, long FID, int woCIRC_INVENTORY, int woFOCCQTY, boolean existWO) {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

    String message = "";
    if (woSIZEDEFID != sizeDefinitionID) {
      message += " " + res.getString("msgChangeSize1") + "\n";
    }
    if (woFID != FID) {
      if (existWO) {
        message += res.getString("msgChangeFinishingMethod1");
      } else {
        message += res.getString("msgChangeFinishingMethod2");
      }
    }

    final ABSGridBagPanel panelFlag = new ABSGridBagPanel();
    JLabel lblReasonCode = new JLabel();
    lblReasonCode.setText(res.getString("lblReasonCode_Text"));
    final ReasonCodeComboBox cmbReasonCode = ReasonCodeComboBox.createComboBoxGarmentReason("Wearer");
    cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    JCheckBox cbPutFlag = new JCheckBox(res.getString("cbPutFlag"));

    final FlagComboBox cmbFlag = FlagComboBox.createComboBox();
    cmbFlag.refresh(1, "Wearer", true);
    cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFlag.setEnabled(false);

    cbPutFlag.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent ie) {
        cmbFlag.setEnabled(ie.getStateChange() == ItemEvent.SELECTED);
        if (ie.getStateChange() == ItemEvent.DESELECTED) {
          cmbFlag.setSelectedItem(null);
        }
      }
    });

    panelFlag.addComponent(lblReasonCode, 1, 1);
    panelFlag.addComponent(cmbReasonCode, 1, 2);
    panelFlag.addComponent(cbPutFlag, 2, 1);
    panelFlag.addComponent(cmbFlag, 2, 2);

    Object[] messages = new Object[] { message, panelFlag };

    int option = JOptionPane.showConfirmDialog(parent, messages, res
            .getString("msgConfirmation"), JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    if (option == JOptionPane.OK_OPTION) {
      // reason code is required, and a flag too when the flag checkbox is selected
      while ((cbPutFlag.isSelected() && !cmbFlag.isFilled())
          || cmbReasonCode.getSelectedItem() == null) {
        option = JOptionPane.showConfirmDialog(parent, messages, res
                .getString("msgConfirmation"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.OK_OPTION) {
          return false;
        }
      }
      try {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The server is told to update the UI only when the work order still has stock. For
        // example, circulating 0 plus free-of-charge 0 gives false, while 2 plus 0 gives true.
        boolean bUpdUI = (woCIRC_INVENTORY + woFOCCQTY) > 0;
        ProxyAppServer
            .getInstance()
            .getScanMgr()
            .updateFinishingMethodForWearerInv(employeeID, woID,
                productID, woSIZEDEFID, sizeDefinitionID, woFID, FID,
                (cbPutFlag.isSelected() ? ((Flag) cmbFlag
                    .getSelectedItem()).getID() : -1),
                ((ReasonCode) cmbReasonCode.getSelectedItem()).getID(), bUpdUI);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      } catch (Exception ex) {
        // Failures are shown to the user, yet the method still returns true because the dialog was
        // confirmed.
        ExceptionHandler.handleWithDialog(ex, res
            .getString("Unique_items_not"));
      }
      return true;
    } else {
      return false;
    }
  } // end method changeFinishingMethod()

  /**
   * Whether the modification is not yet inactive as of today.<br>
   */
  private boolean isModificationActive(WearerInventoryModification WM) {
    Date d = new Date(System.currentTimeMillis());
    // A modification counts as active unless today is later than its inactive date, so it is still
    // active on that date itself.
    if (ABSUtil.compareSQLDates(d, WM.getDateInactive()) == 1) {
      return false;
    }
    return true;
  } // end method isModificationActive()

  /**
   * Refresh of the product combo box.<br>
   * Includes refresh of the [SizeDef] combo box, [FinishingMethod] combo box,
   * the [Emblem] combo box, the modification group text fields,
   * and the modification combo box.
   */
  private void productSelected() {
    // skip when the same product is reselected without a forced refresh
    if (!(
            !refreshProduct && cmbProduct.getSelectedItem() != null
            && cmbProduct.getModel().getSize() > 1
                && ((Product) cmbProduct.getSelectedItem()).getID() == prevProductID)) {
      Product prod = (Product) cmbProduct.getSelectedItem();
      // Dependent combos are rebuilt only when the product really differs from prevProductID, or
      // when nothing is selected.
      if (prod == null || prod.getID() != prevProductID) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        calculateStandardDelivery(prod);
        // Vul de Dbg- en maatcombo's en embleem in als er al een klant bekend is
        if (prod != null && getCustomer().getID() > 0) {
          refreshSizeCombo(prod.getID());
          if (cmbSizeDefinition.getSelectedItem() != null
              && ((SizeDefinition) cmbSizeDefinition.getSelectedItem())
                  .isStandardLength()) {
            cmbSizeDefinition.getEditor().getEditorComponent().setBackground(
                ABSStyleProperties.NEW_GREEN_COLOR.brighter());
          }
          cmbFinishingMethod.refresh(getCustomer().getID(), prod.getID(),
              true, true, settingWearerInventoryPhasedOut == 0);
          long id = wearerFunctionID;
          EmblemTemplate et = null;
          try {
            et = ProxyAppServer.getInstance().getGarmentMgr()
                .getDefaultEmblemTemplate(getCustomer().getID(),
                    prod.getID(), id);
          } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
          }
          // In this mode the emblem list is replaced by just the default template of the product,
          // and it stays empty when there is none.
          if (allowEmblem == 1) { // just the 'default' emblem of the current product is offered
            ArrayList ar = new ArrayList();
            if (et != null) {
              ar.add(et);
            }
            ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(ar);
          }
          cmbEmblem.setEnabled(
              (cmbEmblem.getModel().getSize() != 0) && (getAccessLevel() != 1));
          // Without a default template the current selection is kept. emblemSelectionChanged then
          // cascades to the dependent combos.
          cmbEmblem
              .setSelectedItem((et != null ? et : cmbEmblem.getSelectedItem()));
          emblemSelectionChanged();
          if (hasWEARERINVOICECATEGORY) {
            cmbInvoiceCategory.refresh(getCustomer().getID(), prod.getID());
            boolean existsWInvCategForProduct = ((ABSPOTableModel) cmbInvoiceCategory
                .getModel()).getDataArray().size() != 0;
            // set combo box to current wearerinvoicecategory
            if (wearerinventory.getWearerInvoiceCategory() != null) {
              WearerInvoiceCategory curWearerInvoiceCategory = wearerinventory
                  .getWearerInvoiceCategory();
              try {
                if (ProxyAppServer.getInstance().getGarmentMgr()
                    .existsWearerInvoiceCategory(getCustomer().getID(),
                        prod.getID(), curWearerInvoiceCategory.getCode())) {
                  cmbInvoiceCategory.setSelectedItem(curWearerInvoiceCategory);
                } else {
                  // A category no longer valid for this customer and product is added as an extra
                  // entry, so the stored value can still be shown and selected.
                  cmbInvoiceCategory.refreshExtraObjectAndSelect(curWearerInvoiceCategory);
                }
              } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
              }
            } else {
              // A wearer inventory without a category, for a product that has categories, is
              // marked dirty and given focus so that a category gets chosen.
              if (existsWInvCategForProduct) {
                setICChanged = true;
                setSomethingChanged(true);
                cmbInvoiceCategory.requestFocus();
              }
            }

          }
        } else {
          // leeg maken van combo's
          cmbSizeDefinition.removeAllItems();
          cmbFinishingMethod.removeAllItems();

          // In add mode the combos are only cleared. Otherwise the emblem list is reloaded so that
          // an existing emblem can still be removed.
          boolean addMode = (getMode() == 1) || (getMode() == 6);
          if (!addMode) {
            // ondersteuning 'embleem verwijderen'
            if (getCustomer().getID() > 0) {
              cmbEmblem.refresh(getCustomer().getID());
            } else {
              ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(null);
            }

            emblemSelectionChanged(); // trick die ervoor zorgt dat de afhankelijke comboboxen ook worden ge-refreshed!
          }
        }

        if (prod != null) {
          // the active modification groups assigned to the product
          ArrayList prodMG = null;
          try {
            prodMG = ProxyAppServer.getInstance().getProductMgr()
                .getAllModificationGroupsForProduct(prod.getID(), true);
          } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
          }
          // Coloring is reset on all three rows first, so that highlighting from the previous
          // product does not linger.
          for (int i = 0; i < 3; i++) {
            cmbModification[i].setNeedsColoring(false);
            cmbModification[i].backgroundColorForTextEditor();
          }
          for (int i = 0; i < 3; i++) {
            WearerInventoryModification wm = null;
            // Stored modifications are preselected only when the inventory already belongs to the
            // selected product.
            if (wearerinventory.getProduct() != null && wearerinventory.getProduct().getID() == ((Product) cmbProduct
                .getSelectedItem()).getID()) {
              wm = wearerinventory.getModification((short) (i + 1));
            }
            cmbModification[i].removeAllItems();
            // The combo is filled twice, first without and then with the stored modification. If
            // the second fill grows the list, the stored value did not come from the product's own
            // groups and is marked as moved.
            cmbModification[i].refreshFromProduct(prod.getID(), i + 1);
            int initialSize = cmbModification[i].getModel().getSize();
            cmbModification[i].refreshFromProduct(prod.getID(), i + 1, wm);
            int finalSize = cmbModification[i].getModel().getSize();
            if (wm != null) {
              if (finalSize > initialSize) {
                wm.setMovedFromGroup(true);
              } else {
                wm.setMovedFromGroup(false);
              }

              cmbModification[i].setSelectedItem(wm);
              wm.setActive(isModificationActive(wm));
              // An inactive or moved modification is shown in orange to draw attention to it.
              if (!wm.isActive() || wm.isMovedFromGroup()) {
                cmbModification[i].getEditor().getEditorComponent()
                    .setBackground(Color.ORANGE);
              }
              cmbModification[i].setNeedsColoring(
                      (!wm.isActive() || wm.isMovedFromGroup())
              );
              cmbModification[i].backgroundColorForTextEditor();
              cmbModification[i].setColoredStandard();
            }
            if (getMode() == 1) {
              cmbModification[i].setSelectedItem(null);
            }
            // A row with no choices is always disabled. Otherwise it is editable only at access
            // level 0.
            if (cmbModification[i].getModel().getSize() == 0) {
              // Als het modificatiecombo leeg is moet deze ook disabled worden
              cmbModification[i].setEnabled(false);
            } else {
              cmbModification[i].setEnabled(
                  getAccessLevel() == 0);
            }

            txtModificationGroup[i].setText(null);

            // set modif group on the current row's textfield
            // check the assigned mod group with the current modification row iteration
            if (prodMG != null && prodMG.size() > 0) {
              for (int k = 0; k < prodMG.size(); k++) {
                ProductModificationGroup pmg = (ProductModificationGroup) prodMG
                    .get(k);
                // Group sequence numbers start at 1 while rows start at 0, so sequence 1 fills row
                // 0. The first matching group wins.
                if (pmg.getSequenceNumber() - 1 == i) {
                  txtModificationGroup[i].setText(pmg.getCode());
                  break;
                }
              }
            }
          } // next i for modification row
          // set default price
          if (
              getCustomer().getGarmentRentSpecification() == 6
                  && txtPrice.isVisible() && getMode() == 1) {
            try {
              double customerPrice = ProxyAppServer.getInstance().getContractMgr()
                  .getRentProductPricePerCustomer(
                      getCustomer().getID(),
                      ((Product) cmbProduct.getSelectedItem()).getID());
              // A returned -999 leaves the price empty. Any other value becomes a single default
              // price starting today.
              if (customerPrice != -999) {

                WearerInvPrice defPrice = new WearerInvPrice();
                defPrice.setDbFlag('X');
                defPrice.setPrice(customerPrice);
                defPrice.setStartDate(new Date(System.currentTimeMillis()));
                defPrice.setSystemUserID(ProxyAppServer.getInstance()
                    .getCurrentSysUserID());
                defPrice.setWearerInventory((WearerInventory) currentObject);
                txtPrice.setPersistentObject(defPrice);
                ArrayList prices = new ArrayList();
                prices.add(defPrice);
                txtPrice.setAllPrices(prices);
              } else {
                txtPrice.setPersistentObject(null);
                txtPrice.setAllPrices(null);
              }
            } catch (Exception ex) {
              ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
          }
        }
        // This runs on every real product change, including a cleared product, so the
        // size-dependent state is refreshed as well.
        sizeSelected();

        // contract purchase orders
        if (this.hasContractPo) {
          // The specific purchase order box is reset before the orders are reloaded for the new
          // product.
          cbSpecificPurchaseOrderNumber.setSelected(false);
          refreshPurchaseOrders();
          actionPurchaseOrderNumber();
        }

        if (getParentFrame() != null) {
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        if (cmbProduct.getSelectedItem() != null) {
          // The product is remembered only when one is selected. After a product is cleared, the
          // old id stays, so reselecting that same product skips the refresh unless a forced
          // refresh is set.
          prevProductID = ((Product) cmbProduct.getSelectedItem()).getID();
        }
      }
    }
  } // end method productSelected()

  /**
   * Applies the standard inventory defaults of the first entry whose product id matches. Nothing
   * happens for a null product or an empty or missing list.
   */
  protected void calculateStandardDelivery(Product prod) {
    if (prod != null && standardInventoryList != null && !this.standardInventoryList.isEmpty()) {
      List<StandardInventory> stdL = this.standardInventoryList.stream()
          .filter(std -> std.getProduct().getID() == prod.getID())
          .collect(Collectors.toList());
      if (stdL != null && !stdL.isEmpty()) {
        StandardInventory standardInventory = stdL.get(0);
        setDefaults(standardInventory.getProduct().getID(),
            standardInventory.getEmblemTemplate() == null ? -1L : standardInventory.getEmblemTemplate().getID(),
            standardInventory.getPutInUse(),
            standardInventory.getChangesPerWeek(),
            standardInventory.getDispenseCredit(),
            standardInventory.getActualPrice(),
            standardInventory.getDefaultPrices(),
            standardInventory.getFinishingMethod() != null ? standardInventory.getFinishingMethod().getID() : -1L,
            -1,
            standardInventory.getSeason() != null ? standardInventory.getSeason().getID() : -1L,
            -1,
            standardInventoryList);
        mapDefaultStandardDeliveryAttributes();
      }
    }
  }

}
