/*
 * Drives a form that adds or edits one line of a special order on a packing note's invoice header,
 * with the selected service choosing among product lines, special-charge lines and free-text
 * description lines. mapObjectToScreen fills the widgets from a line, and listeners on the
 * service, product, size, finishing method, purchase order, quantity, price and frequency fields
 * call the server for prices and recompute the amount. validateObject checks the input,
 * mapScreenToObject writes it into the line or builds a new line of the right subclass, and create
 * or store send it to the billing manager before refreshing the parent screen. The fields service,
 * product, plpc, priceFactor and amount are shared by these steps, and a few last-key caches avoid
 * repeated server lookups.
 */
package obvatia.forms.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * One form instance is reused for many lines, so most fields below hold per-line state that
 * mapObjectToScreen and the listeners overwrite each time.
 */
public class JSpecialOrderLine extends JABSPresentationObject {

  ABSResourceBundle res;
  ABSResourceBundle res2;
  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;
  private JLabel lblService;
  private ServiceComboBox cmbService;
  private JLabel lblQuantity;
  private JABSRealTextField txtQuantity;
  private JLabel lblFrequency;
  private JABSRealTextField txtFrequency;
  private JLabel lblPrice;
  private JABSRealTextField txtPrice;
  private JLabel lblAmount;
  private JABSRealRedisplayField txtAmount;
  private JLabel lblProduct;
  private JABSProductSearchField srfProduct;
  private ProductComboBox cmbProduct;
  private JLabel lblSizeDefinition;
  private SizeDefinitionComboBox cmbSizeDefinition;
  private JLabel lblFinishingMethod;
  private FinishingMethodComboBox cmbFinishingMethod;
  private JLabel lblPurchaseOrderNumber;
  private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
  private ContractPurchaseOrderLineComboBox cmbContractPurchaseOrderLine;
  private JLabel lblSpecialCharge;
  private SpecialChargeComboBox cmbSpecialCharge;
  private JLabel lblReasonCode;
  private ReasonCodeComboBox cmbReasonCode;
  private JLabel lblDescription;
  private JABSStringTextField txtDescription;
  private JLabel lblTaxGroup;
  private TaxGroupComboBox cmbTaxGroup;
  private JLabel lblTurnoverGroup;
  private TurnoverGroupComboBox cmbTurnoverGroup;
  /**
   * Selected service, one more than the service combo's index (index 0 gives 1); nearly every
   * branch in this class switches on it.
   */
  private int service;
  /**
   * Product line built in add mode by mapScreenToObject and sent by create; store also passes it
   * to the special-charge update.
   */
  private InvoiceLineProduct invoiceLineProduct;
  /**
   * Set by mapScreenToObject for services 7 and 8; create reads it for those services.
   */
  private InvoiceLineVarious invoiceLineVarious;
  /**
   * Customer product list entry for the current customer, product, size and finishing method, or
   * null; it drives the default price and the frequency pricing.
   */
  private ProductListPerCustomer plpc = null;
  private int numberOfDecimals;
  private boolean updateRelatedInvLines;
  /**
   * When false, the amount field is shown empty even though amount is still computed and stored.
   */
  protected boolean isExtend;
  /**
   * Line amount, already rounded to the currency's invoice-amount decimals; calculateAmount and
   * fillSpecialChargeAmount write it and mapScreenToObject copies it into the line.
   */
  protected double amount;
  protected InvoiceHeader invoiceHeader = null;
  protected ActionListener actionListener;
  /**
   * True in modes 1 and 4; add-mode-only listeners and enabled states test it.
   */
  protected boolean isAddMode;
  /**
   * Product chosen in the search field or combo, replaced by the full product info from
   * getProductInfo once one is chosen.
   */
  protected Product product;
  /**
   * Date the form was created, used for a special charge's active amount, not the invoice date.
   */
  protected Date today = new Date(System.currentTimeMillis());
  protected TurnoverGroup defaultMiscTurnoverGroup;
  protected boolean isUseTurnoverGroup;
  protected boolean isTaxDefinitionEU;
  protected SpecialCharge specialCharge;
  /**
   * Divisor for the price; kept at 1 or more so calculateAmount never divides by zero. A factor of
   * 10 makes the price one per 10 units.
   */
  protected int priceFactor;
  protected boolean settlementActive;
  /**
   * Tax group list loaded when the combo was built, reused to reset the combo for new description
   * lines.
   */
  protected ArrayList initialTaxGroupCollection;

  /**
   * Key of the getProductInfo cache; -1 means nothing is cached.
   */
  private long lastProdInfoID = -1;

  /**
   * These five keys and lastPlpc cache one getProductListPerCustomerAndActivePrices result; a
   * change to any key triggers a new server call.
   */
  private long lastPlpcSizeID = -1;
  private long lastPlpcFmID = -1;
  private long lastPlpcCustID = -1;
  private long lastPlpcProdID = -1;
  private Date lastPlpcDate = null;
  private ProductListPerCustomer lastPlpc;

  /**
   * Cached result paired with lastProdInfoID.
   */
  private Product lastProdInfo = null;

  /**
   * Read once in the constructor; when false the minimum-invoice-amount check is skipped without a
   * server query.
   */
  private boolean minInvAmntDefined = false;

  /**
   * Product for which the reason code combo was last loaded; -1 forces a reload.
   */
  private long lastProdID = -1;

  /**
   * Last frequency value acted on, so the server price lookup runs only when the value really
   * changes.
   */
  double prevValue;

  /**
   * Line type for the current service, set by the service listener and needed by
   * refreshPurchaseOrderCombo.
   */
  private InvoiceLineType ilt;
  private boolean hasContractPo;
  private boolean hasChargeSpecialSize;

  /**
   * The widgets must already exist when this body runs, since it attaches listeners to them
   * directly.
   */
  public JSpecialOrderLine() {
    try {
      // A failure here is reported and leaves the flag false, which turns off the minimum-amount
      // check.
      minInvAmntDefined = ProxyAppServer.getInstance().getBillingMgr().isInvoiceLineTypeDefinedForPlant(17);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e, "");
    }
    // Starts from an empty product line so the form has an object before any line is loaded.
    setCurrentObject(new InvoiceLineProduct());
    actionListener = new MyActionListener();
    // The service combo gets its own listener because a service change rebuilds the whole layout,
    // while the shared listener handles the product and pricing fields.
    cmbService.addActionListener(new ServiceActionListener());
    srfProduct.addActionListener(actionListener);
    cmbProduct.addActionListener(actionListener);
    cmbSizeDefinition.addActionListener(actionListener);
    cmbFinishingMethod.addActionListener(actionListener);
    cmbSpecialCharge.addActionListener(actionListener);
    // The purchase order combo exists only when the contract module is present, so every use of it
    // is guarded by the same flag.
    if(hasContractPo)
      cmbPurchaseOrderNumber.addActionListener(actionListener);
    PriceFieldsActionListener priceFieldsActionListener = new PriceFieldsActionListener();
    // One focus handler serves quantity and price: leaving either field recalculates the amount.
    FocusAdapter focusAdapter = new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // Temporary focus loss, such as switching to another window, is ignored so the amount is
        // not recomputed mid-edit.
        if (e.isTemporary()) {
          return;
        }
        calculateAmount();
        // Resetting prevValue makes the next frequency check see a change and query the price
        // again.
        prevValue = 0;
      }
    };
    txtQuantity.addActionListener(priceFieldsActionListener);
    txtQuantity.addFocusListener(focusAdapter);
    txtPrice.addActionListener(priceFieldsActionListener);
    txtPrice.addFocusListener(focusAdapter);
    txtFrequency.addActionListener(priceFieldsActionListener);
    // Leaving the frequency field reprices from the customer list, with a wait cursor while the
    // server call runs.
    txtFrequency.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
        JSpecialOrderLine.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
          // Skips the server call when the value is the one last acted on; prevValue is only
          // advanced after a successful lookup, so a failure retries next time.
          if (prevValue != txtFrequency.getValue()) {
            actionFrequencyChanged();
            prevValue = txtFrequency.getValue();
          }
        }
        catch (Exception ex) {
          ExceptionHandler.handle(ex);
          return;
        }
        finally {
          JSpecialOrderLine.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
      }
    });
    // Loaded once here and preselected for new description lines in showControls.
    defaultMiscTurnoverGroup = getDefaultMiscellaneousTurnoverGroup();
    settlementActive = false;
    try {
      settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    try {
      // A failed module check is only logged and treated as absent, which makes frequency pricing
      // use the product list entry unchanged.
      hasChargeSpecialSize = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "");
      hasChargeSpecialSize = false;
    }
  }

  /**
   * Returns the turnover group of invoice line type 15, or null when that type is missing or the
   * lookup fails; a failure is reported first.
   */
  protected TurnoverGroup getDefaultMiscellaneousTurnoverGroup() {
    try {
      InvoiceLineType invLineType;
      invLineType = ProxyAppServer.getInstance().getBillingMgr().getInvoiceLineTypeForType(15);
      if (invLineType == null) {
        return null;
      }
      return invLineType.getTurnoverGroup();
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    return null;
  }

  /**
   * Fills the widgets from the line; nothing happens without a parent packing note, and nothing is
   * filled without both a line and an invoice header.
   */
  protected void mapObjectToScreen(PersistentObject po) {

    InvoiceLine invoiceLine = (InvoiceLine) po;
    PackingNote packingNote = (PackingNote) getParentObject();
    // The invoice header comes from the parent packing note, so it is refreshed on every mapping
    // rather than kept from an earlier line.
    if (packingNote == null) {
      return;
    }
    invoiceHeader = packingNote.getInvoiceHeaderShortCut();

    if ((invoiceLine != null) && (invoiceHeader != null)) {
      // Modes 1 and 4 count as add mode; in any other mode the line's identity fields are locked.
      isAddMode = (getMode() == 1 || getMode() == 4);
      isExtend = invoiceLine.isExtend();
      service = invoiceLine.getService();
      // Mode 1 always starts on service 1, whatever the line carries.
      if (getMode() == 1) {
        service = 1;
      }
      // New lines start without a price factor; the label drops its per-unit suffix.
      if (isAddMode) {
        priceFactor = 1;
        displayPriceLbl();
      }
      srfProduct.setEnabled(isAddMode);
      cmbService.setEnabled(isAddMode);
      cmbProduct.setEnabled(isAddMode);
      cmbSizeDefinition.setEnabled(isAddMode);
      cmbFinishingMethod.setEnabled(isAddMode);
      cmbSpecialCharge.setEnabled(isAddMode);
      txtDescription.setEnabled(isAddMode);
      // Only the contract purchase order combo is locked here; its line combo is enabled by the
      // listeners.
      if(hasContractPo)
       	 cmbPurchaseOrderNumber.setEnabled(isAddMode);
      if (isUseTurnoverGroup) {
        cmbTurnoverGroup.setSelectedItem(null);
      }
      if (invoiceHeader.getCustomer() != null) {
        txtCustomer.setText(invoiceHeader.getCustomer().getNumber() + "", invoiceHeader.getCustomer().getName());
      }
      else {
        txtCustomer.setText("");
      }
      // Maps service back to a combo index, e.g. service 3 selects index 2; service 0 or less
      // clears the combo.
      if (service >= 1) {
        cmbService.setSelectedIndex(service - 1);
      }
      else {
        cmbService.setSelectedItem(null);
      }

      if (invoiceHeader.getCurrency() != null) {
        txtPrice.setFractionDigits(invoiceHeader.getCurrency().getDecimals());
        txtAmount.setFractionDigits(invoiceHeader.getCurrency().getInvoiceAmountDecimals());
      }
      // A stored price of -999.0 is shown as an empty field instead of a number.
      if (invoiceLine.getPrice() == -999.0) {
        txtPrice.setText("");
      }
      else {
        txtPrice.setValue(invoiceLine.getPrice());
      }
      txtQuantity.setValue(invoiceLine.getBilledQty());
      amount = invoiceLine.getAmount();
      // Rounded to the currency's invoice-amount decimals, the same rounding calculateAmount
      // applies, so the shown value matches a recalculation.
      amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
      // The amount is shown only for lines marked as extended.
      if (isExtend) {
        txtAmount.setValue(amount);
      }
      else {
        txtAmount.setText("");
      }
      // Frequency is not stored on the line; it is refilled below only when a product list entry
      // is found.
      txtFrequency.setText("");
      cmbService.setEnabled(isAddMode);
      if (!isAddMode) {
        // In edit mode, any service other than 7 and 8 is expected to be a product line, as the
        // cast below relies on.
        if (service != 7 &&
            service != 8) {
          InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
          product = invoiceLineProduct.getProduct();
          if (product != null) {
            // Adds the line's own description to the product so the combo can show the text stored
            // on the line.
            product.addDescription(new DescriptionObject('X', ABSSettings.getCurrentLanguage(), invoiceLineProduct.getDescription()));
          }
          // Each combo is refreshed with just the stored value so it can display it even when that
          // value is no longer in the normal list.
          cmbProduct.refresh(product);
          if (invoiceLineProduct.getSizeDefinition() != null) {
            cmbSizeDefinition.refresh(invoiceLineProduct.getSizeDefinition());
          }
          else {
            cmbSizeDefinition.removeAllItems();
          }
          if (invoiceLineProduct.getFinishingMethod() != null) {
            cmbFinishingMethod.refresh(invoiceLineProduct.getFinishingMethod());
          }
          else {
            cmbFinishingMethod.removeAllItems();
          }
          cmbSizeDefinition.setSelectedItem(invoiceLineProduct.getSizeDefinition());
          cmbFinishingMethod.setSelectedItem(invoiceLineProduct.getFinishingMethod());
          if(hasContractPo) {
	  				cmbPurchaseOrderNumber.refreshExtraObjectAndSelect(invoiceLineProduct.getContractPO());
	  				cmbContractPurchaseOrderLine.refreshExtraObjectAndSelect(invoiceLineProduct.getContractPOLine());
                  }
          // Stored factors of 0 or below become 1, which keeps the price label and the amount
          // division valid.
          priceFactor = Math.max(1, invoiceLineProduct.getPriceFactor());
          displayPriceLbl();

          // The frequency and default price can only be found when product, size, finishing method
          // and customer are all set; otherwise the stored price stays.
          try {
            if (invoiceLineProduct.getProduct() != null && invoiceLineProduct.getSizeDefinition() != null &&
                invoiceLineProduct.getFinishingMethod() != null) {
              if (invoiceHeader.getCustomer() != null) {
                plpc = getProductListPerCustomerAndActivePrices(invoiceHeader.getCustomer().getID(),
                    invoiceLineProduct.getProduct().getID(),
                    invoiceLineProduct.getSizeDefinition().getID(),
                    invoiceLineProduct.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate());
                if (plpc != null) {
                  showFrequencyControl(plpc);
                }
                else {
                  fillDefaultPrice();
                }
              }
            }
          }
          catch (Exception ex) {
            ExceptionHandler.handle(ex);
          }
        }
        else if (service == 7) {
          // Builds a placeholder charge from the line's code and description so the combo can show
          // the charge stored on the line.
          specialCharge = new SpecialCharge(1);
          specialCharge.setCode(invoiceLine.getCode());
          specialCharge.addDescription(new DescriptionObject('I', ABSSettings.getCurrentLanguage(), invoiceLine.getDescription()));
          cmbSpecialCharge.refresh(specialCharge);
          cmbSpecialCharge.setSelectedItem(specialCharge);
        }
        else {
          // Description lines show their text, tax group and turnover group; the tax and turnover
          // combos exist only when their settings are on.
          txtDescription.setText(invoiceLine.getDescription());
          if (isTaxDefinitionEU) {
            if (invoiceLine.getTaxGroup() != null) {
              cmbTaxGroup.refresh(invoiceLine.getTaxGroup());
            }
            else {
              cmbTaxGroup.removeAllItems();
            }
            cmbTaxGroup.setSelectedItem(invoiceLine.getTaxGroup());
          }
          // The turnover combo lists only groups allowed for the line's tax group; with no tax
          // group it is emptied.
          if (isUseTurnoverGroup) {
            if (isTaxDefinitionEU) {
              if (invoiceLine.getTaxGroup() != null) {
                cmbTurnoverGroup.refreshExcludingDefinedForTaxes(invoiceLine.getTaxGroup().getID());
              }
              else {
                cmbTurnoverGroup.removeAllItems();
              }
            }
            cmbTurnoverGroup.setSelectedItem(invoiceLine.getTurnoverGroup());
          }
        }
      }
      else { //isAddMode
        // Clears any product from a previous line so showControls does not preselect it.
        product = null;
        if (service != 7 &&
            service != 8) {
          // Mode 4 keeps the line's product selected; mode 1 starts with empty product, size,
          // finishing and purchase order combos.
          if (getMode() == 4) {
            InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
            cmbProduct.setSelectedItem(invoiceLineProduct.getProduct());
          }
          else {
            cmbProduct.removeAllItems();
            cmbSizeDefinition.removeAllItems();
            cmbFinishingMethod.removeAllItems();
            if(hasContractPo)
            	cmbPurchaseOrderNumber.removeAllItems();
          }
        }
        else if (service == 7) {
          // Reloads the charge list and clears the selection, so a charge has to be picked.
          cmbSpecialCharge.refresh(true);
          cmbSpecialCharge.setSelectedItem(null);
        }
        else {
          // The tax combo is reset to the list captured in initialize, or emptied when none was
          // captured.
          txtDescription.setText(invoiceLine.getDescription());
          if (isTaxDefinitionEU) {
            if (initialTaxGroupCollection != null) {
              ( (IABSTableModel) cmbTaxGroup.getModel()).setDataArray(initialTaxGroupCollection);
            }
            else {
              cmbTaxGroup.removeAllItems();
            }
          }
          // In add mode the turnover combo is narrowed by the tax group of the last description
          // line built by mapScreenToObject.
          if (isUseTurnoverGroup) {
            if (isTaxDefinitionEU) {
              if (invoiceLineVarious.getTaxGroup() != null) {
                cmbTurnoverGroup.refreshExcludingDefinedForTaxes(invoiceLineVarious.getTaxGroup().getID());
              }
              else {
                cmbTurnoverGroup.removeAllItems();
              }
            }
            cmbTurnoverGroup.setSelectedItem(invoiceLine.getTurnoverGroup());
          }
        }
      }
      // Quantity is set again after the branches, because a combo selection above can fire a
      // listener that overwrites it (fillSpecialChargeAmount sets 0 or 1).
      txtQuantity.setValue(invoiceLine.getBilledQty());
      // Selects the reason from the line's adjustments; null clears the combo.
      cmbReasonCode.setSelectedItem(getProperOtherAdjustmentReason(invoiceLine));

      // Packing lets the dialog resize to the widgets that are now shown.
      if (getParentFrame() != null) {
        getParentFrame().pack();
      }
    }
  }

  /**
   * In edit mode this updates the given line in place; in add mode it builds a new line of the
   * subclass matching the service and makes it the current object.
   */
  protected void mapScreenToObject(PersistentObject po) {

    InvoiceLine invoiceLine = (InvoiceLine) po;
    PackingNote packingNote = (PackingNote) getParentObject();
    if (packingNote == null) {
      return;
    }
    invoiceHeader = packingNote.getInvoiceHeaderShortCut();
    if ((invoiceLine != null) && (invoiceHeader != null)) {
      isAddMode = (getMode() == 1 || getMode() == 4);
      // A line not yet stored keeps its insert flag; any other line is marked for update.
      if (invoiceLine.getDbFlag() != 'I') {
        invoiceLine.setDbFlag('U');
      }
      // These common fields are written first in every mode; the add-mode branches below repeat
      // them on the new object.
      invoiceLine.setInvoiceHeader(invoiceHeader);
      invoiceLine.setPrice(txtPrice.getValue());
      invoiceLine.setBilledQty(txtQuantity.getValue());
      invoiceLine.setAmount(amount);
      // For product lines the delivered quantity follows the billed quantity.
      if (invoiceLine instanceof InvoiceLineProduct) {
        ( (InvoiceLineProduct) invoiceLine).setDeliveredQty(txtQuantity.getValue());
        // In edit mode the adjustment list is rebuilt from the reason combo over the packing
        // note's delivery and loan-return dates.
        if (!isAddMode) {
          fillAdjustments(invoiceLine, packingNote.getDeliveryDate(), packingNote.getReturnDateLoan());
        }
      }
      else if (service == 8) {
        // Description lines store the same text as description and remark.
        invoiceLine.setDescription(txtDescription.getText());
        if (isTaxDefinitionEU) {
          invoiceLine.setTaxGroup( (TaxGroup) cmbTaxGroup.getSelectedItem());
        }
        invoiceLine.setRemark(txtDescription.getText());
        if (isUseTurnoverGroup) {
          invoiceLine.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
        }
      }

      // Edit mode ends here, so the processing business unit at the end is set only on new lines.
      if (!isAddMode) {
        return;
      }
      // new add mode
      if (service == 7) {
        // No line is built when no special charge is selected, and the current object stays
        // unchanged.
        if (specialCharge == null) {
          return;
        }

        // A new various line replaces the object but keeps its ID.
        po = new InvoiceLineVarious(po.getID());
        invoiceLineVarious = (InvoiceLineVarious) po;
        // Recomputes the amount from the charge before fillCommonParts copies amount into the
        // line.
        fillSpecialChargeAmount();
        fillCommonParts(invoiceLineVarious, packingNote);
        invoiceLineVarious.setInvoiceLineType(getInvoiceLineType());
        invoiceLineVarious.setCode(specialCharge.getCode());
        // Uses the charge description in the current language, or "-" when none exists.
        if (specialCharge.getDescription(ABSSettings.getCurrentLanguage()) != null) {
          invoiceLineVarious.setDescription(specialCharge.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        }
        else {
          invoiceLineVarious.setDescription("-");
        }
        invoiceLineVarious.setSpecialCharge(specialCharge);
        // Made the current object so create finds the line that was just built.
        currentObject = invoiceLineVarious;
      }
      else if (service == 8) {
        // Description lines take their text, tax group and turnover group from the widgets instead
        // of a charge.
        po = new InvoiceLineVarious(po.getID());
        invoiceLineVarious = (InvoiceLineVarious) po;
        fillCommonParts(invoiceLineVarious, packingNote);
        invoiceLineVarious.setInvoiceLineType(getInvoiceLineType());
        invoiceLineVarious.setDescription(txtDescription.getText());
        invoiceLineVarious.setRemark(txtDescription.getText());
        if (isTaxDefinitionEU) {
          invoiceLineVarious.setTaxGroup( (TaxGroup) cmbTaxGroup.getSelectedItem());
        }
        if (isUseTurnoverGroup) {
          invoiceLineVarious.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
        }
        currentObject = invoiceLineVarious;
      }
      else {
        // Keeps an existing ID when there is one; an ID of -1 or less gets a fresh product line.
        if (po.getID() > -1) {
          po = new InvoiceLineProduct(po.getID());
        }
        else {
          po = new InvoiceLineProduct();
        }
        invoiceLineProduct = (InvoiceLineProduct) po;
        fillCommonParts(invoiceLineProduct, packingNote);
        // Services 2 and 4 give related-product value 1, services 1 and 3 give 2; other services
        // leave the default.
        if (service == 2 || service == 4) {
          invoiceLineProduct.setRelatedProduct(1);
        }
        else if (service == 1 || service == 3) {
          invoiceLineProduct.setRelatedProduct(2);
        }
        // The line type is looked up again here and gives both the line type and its tax type.
        invoiceLineProduct.setInvoiceLineType(getInvoiceLineType());
        ( (InvoiceLine) po).setTaxType(getInvoiceLineType().getTaxType());
        // Code and description come from the server for the product, customer and product list
        // entry, with -1 when there is no entry.
        if (invoiceHeader.getCustomer() != null && product != null) {
          try {
            ArrayList codeAndDescr = ProxyAppServer.getInstance().getBillingMgr()
                .getInvoiceLineCodeAndDescription(1, product.getID(),
                                                  plpc != null ? plpc.getID() : -1,
                                                  invoiceHeader.getCustomer().getID());
            // The result list holds the code at position 0 and the description at position 1; a
            // null result leaves both unset.
            if (codeAndDescr != null) {
              invoiceLineProduct.setCode( (String) codeAndDescr.get(0));
              invoiceLineProduct.setDescription( (String) codeAndDescr.get(1));
            }
          }
          catch (Exception e) {
            ExceptionHandler.handle(e);
          }
        }
        invoiceLineProduct.setDeliveredQty(txtQuantity.getValue());
        invoiceLineProduct.setProduct(product);
        invoiceLineProduct.setSizeDefinition( (SizeDefinition) cmbSizeDefinition.getSelectedItem());
        invoiceLineProduct.setFinishingMethod( (FinishingMethod) cmbFinishingMethod.getSelectedItem());
        if(hasContractPo) {
        	invoiceLineProduct.setContractPO( (ContractPurchaseOrder) cmbPurchaseOrderNumber.getSelectedItem());
        	invoiceLineProduct.setContractPOLine( (ContractPurchaseOrderLine) cmbContractPurchaseOrderLine.getSelectedItem());
        }
        // The price factor is stored so the line can be priced per factor units again later.
        invoiceLineProduct.setPriceFactor(priceFactor);
        currentObject = invoiceLineProduct;
      }
      ( (InvoiceLine) po).setProcessingBusinessUnit(ABSSettings.
                                                    getCurrentBusinessUnit());
    }
  }

  /**
   * Resolves the line type for the current service; IDs of 0 or below, and failed loads, give an
   * unsaved placeholder with that ID instead of null.
   */
  protected InvoiceLineType getInvoiceLineType() {
    // The service to line-type mapping lives on InvoiceLine and is shared with load.
    long iltID = InvoiceLine.getInvoiceLineTypeTypeFromService(service);
    if (iltID <= 0) {
      return new InvoiceLineType(iltID);
    }
    try {
      return (InvoiceLineType) ProxyAppServer.getInstance().getBillingMgr().genericLoad(iltID, InvoiceLineType.class);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return new InvoiceLineType(iltID);
    }
  }

  /**
   * Marks the line as a new insert and copies the service, price, quantity, amount, header and
   * adjustments from the form.
   */
  protected void fillCommonParts(InvoiceLine invoiceLine, PackingNote packingNote) {
    invoiceLine.setDbFlag('I');
    invoiceLine.setService(service);
    invoiceLine.setPrice(txtPrice.getValue());
    invoiceLine.setBilledQty(txtQuantity.getValue());
    invoiceLine.setAmount(amount);
    invoiceLine.setInvoiceHeader(invoiceHeader);
    invoiceLine.setService(service);
    // The adjustment period runs from the packing note's delivery date to its loan return date.
    fillAdjustments(invoiceLine, packingNote.getDeliveryDate(), packingNote.getReturnDateLoan());
  }

  /**
   * Replaces all adjustments on the line: none when no reason is chosen, otherwise exactly one
   * with the chosen reason.
   */
  protected void fillAdjustments(InvoiceLine invoiceLine,
      Date startDate, Date endDate) {
    // With no reason selected the line's adjustments are set to null, removing any earlier ones.
    ReasonCode rc = (ReasonCode) cmbReasonCode.getSelectedItem();
    if (rc == null) {
      invoiceLine.setAllAdjustments(null);
      return;
    }
    ArrayList otherAdjustments = new ArrayList();
    InvoiceLineAdjust ila = new InvoiceLineAdjust();
    // Mode 2 on a stored line updates the adjustment; any other case inserts it.
    if (getMode() == 2 && getObject().getID() > 0) {
      ila.setDbFlag('U');
    }
    else {
      ila.setDbFlag('I');
    }
    // Quantity is cast to a whole number, so 12.75 becomes 12.
    ila.setQuantity( (long) txtQuantity.getValue());
    ila.setReasonCode(rc);
    ila.setStartDate(startDate);
    ila.setEndDate(endDate);
    otherAdjustments.add(ila);
    invoiceLine.setAllAdjustments(otherAdjustments);
  }

  /**
   * Returns the reason of the first adjustment that matches the line's related-product value, or
   * null.
   */
  protected ReasonCode getProperOtherAdjustmentReason(InvoiceLine invoiceLine) {
    // Only lines whose type is 1 are searched; such lines must be product lines, as the cast below
    // assumes.
    if (invoiceLine.getAllAdjustments() == null || invoiceLine.getInvoiceLineType().getType() != 1) {
      return null;
    }
    // Related product 0 matches triggers 0 or 1; any other value matches trigger 3, the trigger
    // the reason combo offers for services 1 and 2.
    int relatedProduct = ((InvoiceLineProduct) invoiceLine).getRelatedProduct();
    Iterator it = invoiceLine.getAllAdjustments().iterator();
    InvoiceLineAdjust ila = null;
    boolean found = false;
    // first adjustment whose inventory trigger fits the related product kind
    while (it.hasNext() && !found) {
      // The loop stops on the first match, so ila holds the matching adjustment once found is
      // true.
      ila = (InvoiceLineAdjust) it.next();
      // Example: with related product 2 and adjustments with triggers 1 then 3, the second
      // adjustment's reason is returned.
      if(     (relatedProduct == 0 && (ila.getReasonCode().getInventoryTrigger() == 1 ||
          ila.getReasonCode().getInventoryTrigger() == 0))
          || (relatedProduct != 0  && (ila.getReasonCode().getInventoryTrigger() == 3)))
      {
        found = true;
      }
    }
    // When no adjustment matches, ila is the last one read, so found has to be tested as well.
    if (found && ila != null) {
      return ila.getReasonCode();
    }
    return null;
  }

  /**
   * Loads the line and derives service and price factor from it, which mapObjectToScreen then
   * uses.
   */
  public PersistentObject load(long id) throws Exception {
    PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().getInvoiceLine(id);
    InvoiceLine invLine = (InvoiceLine) po;
    // Service is recomputed from the line type rather than trusted from the stored field.
    service = invLine.getServiceFromInvoiceLineType();
    invLine.setService(service);
    // Every loaded line starts at factor 1; only product lines may raise it, and never below 1.
    priceFactor = 1;
    if (invLine instanceof InvoiceLineProduct) {
    	priceFactor = Math.max(1, ( (InvoiceLineProduct) invLine).getPriceFactor());
    }
    return invLine;
  }

  /**
   * Sends the edited line with the packing note and two flags; Java evaluates the arguments left
   * to right, so the minimum-amount query runs before the special-charge update.
   */
  public void store() throws Exception {
    PackingNote packingNote = (PackingNote) getParentPresObj().getObject();
    InvoiceLine invLine = (InvoiceLine) getCurrentObject();
    // The special-charge flag is computed from the product line field, not from invLine.
    ProxyAppServer.getInstance().getBillingMgr().updateSpecialOrderLine(packingNote, invLine,
        updateMinimumInvoiceAmountLines(invLine),
        updateSpecialChargesLines(invoiceLineProduct));
    refreshParentPresObject();
  }

  /**
   * Delegates to the line table so this form and the table share one rule for updating
   * special-charge lines.
   */
  private boolean updateSpecialChargesLines(InvoiceLine invoiceLine) throws Exception {
    return InvoiceLineTable.updateSpecialChargesLines(this, invoiceHeader, invoiceLine);
  }

  /**
   * Sends the new line built in add mode to the server and keeps the returned copy as the current
   * object.
   */
  public void create() throws Exception {
    PackingNote packingNote = (PackingNote) getParentPresObj().getObject();
    // The return value is unused; the call is made for its side effects, and the line fields read
    // below must already be built by mapScreenToObject.
    getCurrentObject();
    // Services 7 and 8 produce a various line; every other service produces a product line.
    if (service == 7 || service == 8) {
      invoiceLineVarious.setAllSpecialCharges(ProxyAppServer.getInstance().getBillingMgr()
                                              .getSpecialChargeCollection(invoiceLineVarious));
      invoiceLineVarious = (InvoiceLineVarious) ProxyAppServer.getInstance().getBillingMgr().
          createSpecialOrderLine(packingNote, invoiceLineVarious, updateMinimumInvoiceAmountLines(invoiceLineVarious),updateSpecialChargesLines(invoiceLineVarious));
      currentObject = invoiceLineVarious;
    }
    else {
      // The product list entry is attached before the special charges are collected for the line.
      invoiceLineProduct.setPLPC(plpc);
      invoiceLineProduct.setAllSpecialCharges(ProxyAppServer.getInstance().getBillingMgr()
                                              .getSpecialChargeCollection(invoiceLineProduct));
      invoiceLineProduct = (InvoiceLineProduct) ProxyAppServer.getInstance().getBillingMgr().
          createSpecialOrderLine(packingNote, invoiceLineProduct,
                                 updateMinimumInvoiceAmountLines(invoiceLineProduct),
                                 updateSpecialChargesLines(invoiceLineProduct));
      currentObject = invoiceLineProduct;
    }
    refreshParentPresObject();
  }

  /**
   * Only a JSpecialOrder parent is refreshed; any other parent type is left as it is.
   */
  protected void refreshParentPresObject() {
    JABSPresentationObject parentPresObj = getParentPresObj();
    if (parentPresObj instanceof JSpecialOrder) {
    	((JSpecialOrder) parentPresObj).refreshAfterChangingLines();
    }
  }

  /**
   * Returns true only when the invoice header already has lines of type 17; it returns false
   * without a query when that type is not defined for the plant.
   */
  private boolean updateMinimumInvoiceAmountLines(InvoiceLine invoiceLine) throws Exception{
    if (!minInvAmntDefined) {
      return false;
    }
    // Selects this header's lines of invoice line type 17.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("invoiceHeader", 1, Long.valueOf(invoiceHeader.getID()), 9);
    sc.addCondition("invoiceLineType", 1, Integer.valueOf(17), 9);
    ArrayList allMinInvAmountLines = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceLine.class);
    // With no such lines the server is still asked whether one should be added, but the method
    // returns false either way.
    if (allMinInvAmountLines == null || allMinInvAmountLines.size() == 0) {
      boolean shouldAddMinInvAmt = ProxyAppServer.getInstance().getBillingMgr().shouldAddMinInvAmountLine(invoiceLine, false);
      if (!shouldAddMinInvAmt) {
        return false;
      }
      return false;
    }
    return true;
  }

  public void remove() {
  }

  /**
   * Reads settings before building widgets, because the tax, turnover and contract widgets are
   * created only when their settings or modules are on.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("SpecialOrder_Res");
    res2 = ABSResourceBundle.getBundle("MaintainInvoices_Res");
    isUseTurnoverGroup = false;
    try {
	 	// Failure is reported with the setting name and leaves turnover groups off.
	 	isUseTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
    }
    catch (Exception ex) {
	 	ExceptionHandler.handle(ex, res.getString("Error_getting") + "USETURNOVERGROUP" + res.getString("systemsetting_"));
    }
    try {
      // Tax groups are used only when the TAXDEFINITION setting equals "EU"; a read failure turns
      // them off.
      isTaxDefinitionEU = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");
    }
    catch (Exception ex) {
    isTaxDefinitionEU = false;
      ExceptionHandler.handle(ex);
    }
    try {
      // Sets hasContractPo, which the constructor and every later purchase-order step read.
      hasContractPo = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "");
      hasContractPo = false;
    }

    // Init the customer fields
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text1"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCustomer.setLabelFor(txtCustomer);

    // Init the service
    lblService = new JLabel();
    lblService.setText(res.getString("lblService_Text"));
    cmbService = new ServiceComboBox();
    lblService.setLabelFor(cmbService);
    // The service combo must always hold a value.
    cmbService.setNotNull(true);
    lblService.setLabelFor(cmbService);

    // Init the "product" fields
    lblProduct = new JLabel();
    lblProduct.setText(res.getString("lblProduct_Text"));

    srfProduct = new JABSProductSearchField();
    lblProduct.setLabelFor(srfProduct);
    // The search field lists only active products, with no business-unit filter but the
    // multi-plant setting's filter.
    srfProduct.setFilterForActive(true);
    srfProduct.setType('B');
    srfProduct.setDisplayOneColumn(false);
    srfProduct.setFilterForBusinessUnit(false);
    srfProduct.getAccessibleContext().setAccessibleName(
      res.getString("lblProduct_Text"));
    srfProduct.setFilterForMultiPlantSetting();

    // The product combo is not optimised, so a refresh loads its full list.
    cmbProduct = ProductComboBox.createComboBox();
    cmbProduct.setOptimiseCombo(false);
    cmbProduct.setMethodOptimse(false);
    cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbProduct.getAccessibleContext().setAccessibleName(res.getString("lblProduct_Text"));

    // Init the size definition combo
    lblSizeDefinition = new JLabel();
    lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));
    // Size and finishing combos are refilled for each chosen product by the listeners.
    cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
    cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblSizeDefinition.setLabelFor(cmbSizeDefinition);
    cmbSizeDefinition.setOptimiseCombo(false);
    cmbSizeDefinition.setMethodOptimse(true);

    // Init the finishing method combo
    lblFinishingMethod = new JLabel();
    lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
    cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFinishingMethod.setLabelFor(cmbFinishingMethod);
    cmbFinishingMethod.setOptimiseCombo(false);
    cmbFinishingMethod.setMethodOptimse(true);

    lblSpecialCharge = new JLabel();
    lblSpecialCharge.setText(res.getString("lblSpecialCharge_Text"));
    // The special-charge combo is loaded from the start so service 7 can pick a charge at once.
    cmbSpecialCharge = SpecialChargeComboBox.createComboBox(true);
    lblSpecialCharge.setLabelFor(cmbSpecialCharge);
     // Both contract combos start empty and are filled only after product, size and finishing
     // method are known.
     if (hasContractPo) {
       	lblPurchaseOrderNumber = new JLabel(res.getString("lblPurchaseOrderNumber"));
	 	cmbPurchaseOrderNumber = ContractPurchaseOrderComboBox.createEmptyComboBox(true);
	 	cmbPurchaseOrderNumber.setHighlightUnavailableObject(true);
	 	cmbPurchaseOrderNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
	 	lblPurchaseOrderNumber.setLabelFor(cmbPurchaseOrderNumber);

	 	cmbContractPurchaseOrderLine = ContractPurchaseOrderLineComboBox.createEmptyComboBox();
	 	cmbContractPurchaseOrderLine.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

     }

    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription"));
    txtDescription = new JABSStringTextField();
    txtDescription.setNoOfChars(40);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);

    // Built only under EU tax rules; every later use of cmbTaxGroup is guarded by
    // isTaxDefinitionEU.
    if ( isTaxDefinitionEU) {
      lblTaxGroup = new JLabel();
      lblTaxGroup.setText(res2.getString("lblTaxGroup_Text"));
      cmbTaxGroup = TaxGroupComboBox.createComboBox();
      // Keeps the tax groups loaded now so new description lines can get the full list back after
      // an edit narrowed it.
      initialTaxGroupCollection = ((IABSTableModel) cmbTaxGroup.getModel()).getDataArray();
      lblTaxGroup.setLabelFor(cmbTaxGroup);
    }

    // Built only when turnover groups are in use; every later use is guarded by
    // isUseTurnoverGroup.
    if (isUseTurnoverGroup) {
      lblTurnoverGroup = new JLabel();
      lblTurnoverGroup.setText(res.getString("lblTurnoverGroup_Text"));
      cmbTurnoverGroup = TurnoverGroupComboBox.createComboBoxExcludingDefinedForTaxes();
      cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
      if (isTaxDefinitionEU) {
        // Choosing a tax group narrows the turnover combo to groups allowed for it; clearing the
        // tax group leaves the list unchanged.
        cmbTaxGroup.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
            TaxGroup tg = (TaxGroup) cmbTaxGroup.getSelectedItem();
            if (tg != null) {
              cmbTurnoverGroup.refreshExcludingDefinedForTaxes(tg.getID());
            }
          }
        });
      }
    }

    // Init quantity
    lblQuantity = new JLabel();
    // Quantity must be present and not negative; its shown decimals are changed per service in
    // showControls.
    txtQuantity = new JABSRealTextField(10, 2);
    txtQuantity.setPositive(true);
    lblQuantity.setText(res.getString("lblQuantity_Text"));
    txtQuantity.setNotNull(true);
    txtQuantity.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    lblQuantity.setLabelFor(txtQuantity);

    //init frequency
    lblFrequency = new JLabel();

    // Frequency is entered as a whole number, because actionFrequencyChanged parses it as an
    // integer.
    txtFrequency = new JABSRealTextField(10, 2);
    lblFrequency.setText(res2.getString("lblFrequencyNonGarments_Text"));
    txtFrequency.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtFrequency.setFractionDigits(0);
    lblFrequency.setLabelFor(txtFrequency);

    // Init price
    lblPrice = new JLabel();
    // Price takes up to four decimals; mapObjectToScreen later sets the digits from the invoice
    // currency.
    txtPrice = new JABSRealTextField(10, 4);
    lblPrice.setText(res.getString("lblPrice_Text"));
    txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    lblPrice.setLabelFor(txtPrice);

    // Init amount
    lblAmount = new JLabel();
    // Amount is display only and is computed by calculateAmount or fillSpecialChargeAmount.
    txtAmount = new JABSRealRedisplayField(14, 4);
    lblAmount.setText(res.getString("lblAmount_Text"));
    txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    lblAmount.setLabelFor(txtAmount);

    //reason code

    lblReasonCode = new JLabel();
    lblReasonCode.setText(res.getString("lblReasonCode_Text"));
    // The reason combo starts empty and is filled by refreshReasonCodeCombo once a product is
    // known.
    cmbReasonCode = ReasonCodeComboBox.createComboBox(false, null);
    lblReasonCode.setLabelFor(cmbReasonCode);

  }

  /**
   * Widgets must be created by initialize before they are placed in the grid.
   */
  protected void jbInit() {
    initialize();

    // Running grid row; rows for optional widgets advance it only when those widgets exist.
    int line = 1;

    ABSGridBagPanel panel = new ABSGridBagPanel();
    panel.addComponent(lblCustomer, line, 1, 1, 1);
    panel.addFilledComponent(txtCustomer, line, 2, 4, 1, 2);

    line++;
    panel.addComponent(lblService, line, 1);
    panel.addFilledComponent(cmbService, line, 2, 4, 1, 2);

    line++;
    // The search field and the product combo share one cell, and showControls makes at most one of
    // them visible.
    panel.addComponent(lblProduct, line, 1);
    panel.addFilledComponent(srfProduct, line, 2, 4, 1, 2);
    panel.addFilledComponent(cmbProduct, line, 2, 4, 1, 2);

    // The special charge and description widgets sit in the product row too, since each service
    // shows only one of these inputs.
    panel.addComponent(lblSpecialCharge, line, 1);
    panel.addFilledComponent(cmbSpecialCharge, line, 2, 4, 1, 2);

    panel.addComponent(lblDescription, line, 1);
    panel.addFilledComponent(txtDescription, line, 2, 4, 1, 2);

    line++;
    // Tax and turnover rows are added only when their widgets were created in initialize.
    if (isTaxDefinitionEU) {
      panel.addComponent(lblTaxGroup, line, 1);
      panel.addFilledComponent(cmbTaxGroup, line, 2, 4, 1, 2);
       line++;
    }
    if (isUseTurnoverGroup) {
      panel.addComponent(lblTurnoverGroup, line, 1);
      panel.addFilledComponent(cmbTurnoverGroup, line, 2, 4, 1, 2);
       line++;
    }

    panel.addComponent(lblSizeDefinition, line, 1);
    panel.addFilledComponent(cmbSizeDefinition, line, 2, 4, 1, 2);

    line++;
    panel.addComponent(lblFinishingMethod, line, 1);
    panel.addFilledComponent(cmbFinishingMethod, line, 2, 4, 1, 2);

    line++;
    // The purchase order combo and its line combo share one row, two columns each.
    if(hasContractPo) {
    	panel.addComponent(lblPurchaseOrderNumber, line, 1, 1, 1);
		panel.addFilledComponent(cmbPurchaseOrderNumber, line, 2, 2, 1, 2);
    	panel.addFilledComponent(cmbContractPurchaseOrderLine, line, 4, 2, 1, 2);
    	line++;
    }

    // Labels and fields of quantity, frequency, price and amount take two rows in the same four
    // columns.
    panel.addComponent(lblQuantity, line, 2);
    panel.addComponent(lblFrequency, line, 3);
    panel.addComponent(lblPrice, line, 4);
    panel.addComponent(lblAmount, line, 5);
    line++;
    panel.addComponent(txtQuantity, line, 2);
    panel.addComponent(txtFrequency, line, 3);
    panel.addComponent(txtPrice, line, 4);
    panel.addComponent(txtAmount, line, 5);
    line++;
    panel.addComponent(lblReasonCode, line, 1);
    panel.addFilledComponent(cmbReasonCode, line, 2, 4, 1, 2);

    // Visibility is set once the grid is built, from the service known at that time.
    showControls();

    this.setLayout(new BorderLayout());
    JPanel iPanel = new JPanel(new BorderLayout());
    iPanel.add(panel, BorderLayout.NORTH);
    this.add(iPanel, BorderLayout.CENTER);

  }

  /**
   * Clears the product-dependent combos and reloads the product or charge source for the new
   * service; it does nothing without a customer.
   */
  private void refreshProperCombos() {
    if (invoiceHeader.getCustomer() == null) {
      return;
    }
    cmbFinishingMethod.removeAllItems();
    cmbSizeDefinition.removeAllItems();
    if(hasContractPo) {
    	cmbPurchaseOrderNumber.removeAllItems();
    	cmbContractPurchaseOrderLine.removeAllItems();
    }
    // Services 1, 3, 6 and 9 choose from the search field: 1 and 9 allow merchandise types 1 and
    // 2, while 3 and 6 also allow type 3.
    if (service == 1 || service == 3 ||
        service == 6 || service == 9) {
      if (service == 1 || service == 9) {
        srfProduct.setAllowedTypesOfMerchandize(1, 2);
      }else{
        srfProduct.setAllowedTypesOfMerchandize(3, 1, 2);
      }
      // Clears the product picked under the previous service.
      srfProduct.setPersistentObject(null);
    }
    else if (service == 4) {
      // Service 4 loads the customer's products of merchandise types 1 to 4 into the combo.
      ArrayList allMerchandiseTypes = new ArrayList();
      allMerchandiseTypes.add(Integer.valueOf(1));
      allMerchandiseTypes.add(Integer.valueOf(2));
      allMerchandiseTypes.add(Integer.valueOf(3));
      allMerchandiseTypes.add(Integer.valueOf(4));
      cmbProduct.refresh( -1, invoiceHeader.getCustomer().getID(), false, allMerchandiseTypes);
      cmbProduct.setSelectedItem(null);
    }
    else if (service == 2 || service == 5) {
      // Services 2 and 5 load only the customer's products of types 1 and 2.
      ArrayList allMerchandiseTypes = new ArrayList();
      allMerchandiseTypes.add(Integer.valueOf(1));
      allMerchandiseTypes.add(Integer.valueOf(2));
      cmbProduct.refresh( -1, invoiceHeader.getCustomer().getID(), false, allMerchandiseTypes);
      cmbProduct.setSelectedItem(null);
    }
    else if (service != 8) {
      // Reached for service 7 and any service outside 1 to 9, which reload the charge list;
      // service 8 loads nothing.
      cmbSpecialCharge.refresh(true);
      cmbSpecialCharge.setSelectedItem(null);
    }
  }

  /**
   * Sets each widget's visibility, required flag and enabled state from the service, mode and
   * settings, then relayouts.
   */
  private void showControls() {

    // The current line is read to decide whether the purchase order row applies.
    InvoiceLine invLine = (InvoiceLine) getObject();

    boolean showPSFM = false;
    boolean showProductSearchField = false;
    boolean showProductCombo = false;
    boolean showSpecialCharge = false;
    boolean showDescr = false;
    // Search-field services show product, size and finishing with whole-number quantities of up to
    // 8 characters.
    if (service == 1 || service == 3 ||
        service == 6 || service == 9) {
      showPSFM = true;
      showProductSearchField = true;
      showProductCombo = false;
      showSpecialCharge = false;
      showDescr = false;
      txtQuantity.setFractionDigits(0);
      txtQuantity.setNoOfChars(8);

    }
    else if (service == 2 || service == 4 ||
             service == 5) {
      showPSFM = true;
      showProductSearchField = false;
      showProductCombo = true;
      showSpecialCharge = false;
      showDescr = false;
      txtQuantity.setFractionDigits(0);
      txtQuantity.setNoOfChars(8);

    }
    else if (service == 7) {
      // Service 7 shows only the special-charge combo.
      showPSFM = false;
      showProductSearchField = false;
      showProductCombo = false;
      showSpecialCharge = true;
      showDescr = false;
      txtQuantity.setFractionDigits(0);
      txtQuantity.setNoOfChars(8);
    }
    else if (service == 8) {
      // Service 8 shows only the description and accepts quantities with 2 decimals.
      showPSFM = false;
      showProductSearchField = false;
      showProductCombo = false;
      showSpecialCharge = false;
      showDescr = true;
      // Services outside 1 to 9 keep all flags false, so every optional input is hidden.
      txtQuantity.setFractionDigits(2);
      txtQuantity.setNoOfChars(10);
    }
    lblProduct.setVisible(showPSFM);

    srfProduct.setVisible(showProductSearchField);
    srfProduct.setNotNull(showProductSearchField);
    cmbProduct.setVisible(showProductCombo);
    cmbProduct.setNotNull(showProductCombo);
    lblSizeDefinition.setVisible(showPSFM);

    cmbSizeDefinition.setVisible(showPSFM);
    cmbSizeDefinition.setNotNull(showPSFM);
    lblFinishingMethod.setVisible(showPSFM);

    cmbFinishingMethod.setVisible(showPSFM);
    cmbFinishingMethod.setNotNull(showPSFM);

    // The purchase order row is hidden when there is no line or line type, or when the type is 14
    // or 18.
    if (hasContractPo) {
    	boolean isVisible = invLine !=null && invLine.getInvoiceLineType() !=null &&
			invLine.getInvoiceLineType().getType() != 14 &&
			invLine.getInvoiceLineType().getType() != 18;
      lblPurchaseOrderNumber.setVisible(isVisible);
      cmbPurchaseOrderNumber.setVisible(isVisible);
      cmbContractPurchaseOrderLine.setVisible(isVisible);

	  // The purchase order becomes required when the customer's PO-required value is not 0.
	  if (invoiceHeader!=null && invoiceHeader.getCustomer() != null)
	  		cmbPurchaseOrderNumber.setNotNull(invoiceHeader.getCustomer().getPoRequired() != 0);
	}

    lblSpecialCharge.setVisible(showSpecialCharge);
    cmbSpecialCharge.setVisible(showSpecialCharge);
    cmbSpecialCharge.setNotNull(showSpecialCharge);

    lblDescription.setVisible(showDescr);
    txtDescription.setVisible(showDescr);
    txtDescription.setNotNull(showDescr);

    if (isTaxDefinitionEU) {
      // The tax group is required only for new description lines and only when the initial tax
      // group list had entries.
      cmbTaxGroup.setNotNull(showDescr && isAddMode && initialTaxGroupCollection != null && initialTaxGroupCollection.size() > 0);
      cmbTaxGroup.setEnabled(showDescr && isAddMode);
      lblTaxGroup.setVisible(showDescr);
      cmbTaxGroup.setVisible(showDescr);
    }

    if (isUseTurnoverGroup) {
      lblTurnoverGroup.setVisible(showDescr);
      cmbTurnoverGroup.setVisible(showDescr);
      cmbTurnoverGroup.setNotNull(showDescr);
      // New lines preselect the default turnover group loaded in the constructor.
      if (isAddMode) {
      	cmbTurnoverGroup.setSelectedItem(defaultMiscTurnoverGroup);
      }
    }

    // The visible product input shows the product already chosen, so switching services keeps it.
    if (showProductSearchField) {
      srfProduct.setPersistentObject(product);
    }
    if (showProductCombo) {
      cmbProduct.setSelectedItem(product);
    }
    // Reasons can be chosen only for services 1, 2 and 5, and only in add mode.
    boolean enableReasonCombo =
    	service == 1 ||
        service == 2 ||
        service == 5;
    // The reason list is reloaded for the current product even when the combo ends up disabled.
    refreshReasonCodeCombo();
    cmbReasonCode.setEnabled(enableReasonCombo && isAddMode);
    // Service 7 fixes price at 0 and locks price and quantity, because its amount and quantity
    // come from the charge.
    if (service == 7) {
      txtQuantity.setEnabled(false);
      txtPrice.setValue(0.0);
      txtPrice.setEnabled(false);
    }
    else {
      // Mode 3 and access level 1 make price and quantity read-only.
      txtPrice.setEnabled( (!(getMode() == 3)) && (!(getAccessLevel() == 1)));
      txtQuantity.setEnabled( (!(getMode() == 3)) && (!(getAccessLevel() == 1)));
    }
    if (getParentFrame() != null) {
      getParentFrame().pack();
    }
    validate();
    repaint();
  }

  /**
   * Computes amount as quantity times price over priceFactor, rounded to the currency's
   * invoice-amount decimals.
   */
  private void calculateAmount() {
    // Special-charge amounts come from fillSpecialChargeAmount, so they are not overwritten here.
    if (service == 7) {
      return;
    }
    // Example: quantity 30, price 2.5 and factor 10 give 30 * 2.5 / 10 = 7.5.
    amount = (txtQuantity.getValue() * txtPrice.getValue()) / priceFactor;
    // Rounding uses the currency's invoice-amount decimals, e.g. 7.456 becomes 7.46 with 2
    // decimals.
    amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
    // The amount is kept even when not shown, because mapScreenToObject still stores it.
    if (isExtend) {
      txtAmount.setValue(amount);
    }
    else {
      txtAmount.setText("");
    }
  }

  /**
   * The amount is recalculated first so the line stores a value that matches the shown quantity
   * and price.
   */
  protected boolean validateObject() {
    calculateAmount();

    if (!super.validateObject()) {
      return false;
    }

    // The product must not be in the customer's product list yet
    if (service == 1) {
      // Builds a probe entry from the chosen product, size, finishing method and customer to check
      // against the server.
      ProductListPerCustomer plpc = new ProductListPerCustomer();
      plpc.setProduct( (Product) srfProduct.getSelectedProduct());
      plpc.setSizeDefinition( (SizeDefinition) cmbSizeDefinition.
                             getSelectedItem());
      plpc.setFinishingMethod( (FinishingMethod) cmbFinishingMethod.
                              getSelectedItem());
      plpc.setCustomer(invoiceHeader.getCustomer());
      boolean exitsPLPC = false;
      try {
        // A result of 2 counts as an existing entry and blocks the line.
        exitsPLPC = ProxyAppServer.getInstance().getContractMgr().existsPLPC(
            plpc) == 2;
        if (exitsPLPC) {
          JOptionPane.showMessageDialog(this,
                                        res.getString("msgProductInPLPC"),
                                        res.getString("msgError1"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
        }
        else {
          // A second check with the star size definition blocks the product when an entry exists
          // for any size.
          SizeDefinition sd = ProxyAppServer.getInstance().getProductMgr().
              getSizeDefinitionStar();
          plpc.setSizeDefinition(sd);

          exitsPLPC = ProxyAppServer.getInstance().getContractMgr().existsPLPC(
              plpc) == 2;
          if (exitsPLPC) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgProductInPLPC"),
                                          res.getString("msgError1"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
      catch (Exception ex) {
        // A failed check is reported but does not block saving.
        ExceptionHandler.handle(ex);
      }

    }
    // Quantity must lie between 0 and 9999999.9.
    if (txtQuantity.getValue() < 0 ||
      txtQuantity.getValue() > 9999999.9) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgQuantity_should_be_in"),
                                    res.getString("msgError1"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The parent form must be a SpecialOrderLineDialog, whose table holds the lines already on the
    // order.
    ArrayList specialOrderLines = ((SpecialOrderLineTable.SpecialOrderLineDialog)
    	getParentDataEntryForm()).getTableModel().getDataArray();
    // Outside mode 2, a new line may not repeat product, size and finishing method of an existing
    // product line.
    if (specialOrderLines != null && specialOrderLines.size() > 0 &&
        getMode() != 2) {
      Iterator it = specialOrderLines.iterator();
      while (it.hasNext()) {
        InvoiceLine il = (InvoiceLine) it.next();
        // The product is matched against the search field or the combo, whichever has a selection;
        // size and finishing must be selected and equal as well.
        if (il.getService() != 8 &&
            il.getService() != 7 &&
            il instanceof InvoiceLineProduct &&
            ( (srfProduct.getSelectedProduct() != null &&
               ( (InvoiceLineProduct) il).getProduct().getID() ==
               srfProduct.getSelectedProduct().getID()) ||
             (cmbProduct.getSelectedItem() != null &&
              ( (InvoiceLineProduct) il).getProduct().getID() ==
              ( (Product) cmbProduct.getSelectedItem()).getID())) &&
            cmbSizeDefinition.getSelectedItem() != null &&
            ( (InvoiceLineProduct) il).getSizeDefinition().getID() ==
            ( (SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID() &&
            cmbFinishingMethod.getSelectedItem() != null &&
            ( (InvoiceLineProduct) il).getFinishingMethod().getID() ==
            ( (FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID()) {
          JOptionPane.showMessageDialog(this,
                                        res.getString("msgInvoiceLineAlreadyExists"),
                                        res.getString("msgError1"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    return true;
  }

  // Adapts the screen to the service selected in the service combo.
  private class ServiceActionListener
      implements ActionListener {
    public ServiceActionListener() {
    }

    /**
     * Updates the service, line type and frequency visibility, and in add mode resets the inputs
     * for the new service.
     */
    public void actionPerformed(ActionEvent e) {
      // With nothing selected the index is -1, which gives service 0.
      service = cmbService.getSelectedIndex() + 1;
      ilt = getInvoiceLineType();
      // Frequency is shown only for line type 1.
      if (ilt != null) {
        if (ilt.getType() == 1) {
          lblFrequency.setVisible(true);
          txtFrequency.setVisible(true);
        }
        else {
          lblFrequency.setVisible(false);
          txtFrequency.setVisible(false);
        }
      }
      // In edit mode the service cannot change the line, so only the layout is updated.
      if (!isAddMode) {
        showControls();
        return;
      }
      if (getMode() == 1) {
        txtDescription.setText("");
      }
      // In mode 1, services 6, 7 and 8 need at least one line on the order; otherwise an error is
      // shown and the combo goes back to service 1.
      if (( (service == 8) || (service == 7) ||
           (service == 6)) &&
          getMode() == 1 &&
          ( (SpecialOrderLineTable.SpecialOrderLineDialog) getParentDataEntryForm()).getTableModel().getDataArray().size() == 0) {
        JOptionPane.showMessageDialog(null,
                                      res.getString("msgFirstAddProductLine"),
                                      res.getString("msgError2"),
                                      JOptionPane.ERROR_MESSAGE);
        // Setting the index fires this listener again; the outer call then rereads the service
        // from the combo.
        cmbService.setSelectedIndex(0);
        service = cmbService.getSelectedIndex() + 1;
      }
      showControls();
      refreshProperCombos();
      // The price starts at zero for the new service.
      txtPrice.setValue(ABSUtil.round(0,invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
    }

  }

  /**
   * Example: with factor 10 the label reads the price text, then the "per" text, then 10; factors
   * of 1 or less add nothing.
   */
  protected void displayPriceLbl() {
    lblPrice.setText(res.getString("lblPrice_Text") +
                     ( (priceFactor <= 1) ? "" : " " + res2.getString("lblPer") + " " + priceFactor));
  }

  /**
   * Returns the full product info, calling the server only when the ID differs from the last one
   * asked for.
   */
  private Product getProductInfo(long prodID) throws Exception {
    if (prodID != lastProdInfoID) {
      lastProdInfoID = prodID;
      lastProdInfo = (Product) ProxyAppServer.getInstance().getProductMgr().getProductInfo(prodID);
    }
    return lastProdInfo;
  }

  /**
   * Returns the product list entry with active prices for the customer, product, size, finishing
   * method and invoice date, calling the server only when one of these differs from the last call.
   */
  private ProductListPerCustomer
      getProductListPerCustomerAndActivePrices(long custID, long prodID, long sizeID, long fmID, Date invoiceDate) throws Exception {
    // Dates are compared with compareSQLDates, so a new invoice date forces a new lookup even when
    // the IDs are unchanged.
    if (lastPlpcSizeID != sizeID || lastPlpcFmID != fmID || lastPlpcProdID != prodID ||
        lastPlpcCustID != custID || ABSUtil.compareSQLDates(invoiceDate, lastPlpcDate) != 0) {
      lastPlpc = ProxyAppServer.getInstance().getContractMgr()
          .getProductListPerCustomerAndActivePrices(custID, prodID, sizeID, fmID,
                                                    ABSUtil.fromDateToLong(invoiceDate), true);
      lastPlpcSizeID = sizeID;
      lastPlpcFmID = fmID;
      lastPlpcProdID = prodID;
      lastPlpcCustID = custID;
      lastPlpcDate = invoiceDate;
    }
    return lastPlpc;
  }

  /**
   * Shared listener for the product, size, finishing, special charge and purchase order widgets,
   * dispatching on the event source.
   */
  private class MyActionListener
      implements ActionListener {

    public MyActionListener() {
    }

    /**
     * Every branch runs under a wait cursor, and a failure is reported without leaving the cursor
     * stuck.
     */
    public void actionPerformed(ActionEvent e) {
      // Outside add mode these widgets only display stored values, so their events are ignored.
      if (!isAddMode) {
        return;
      }
      JSpecialOrderLine.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
        // Picking in the search field reloads size and finishing for the product; clearing it
        // empties them and the purchase order combos.
        if (e.getSource() == srfProduct) {
          product = (Product) srfProduct.getSelectedProduct();
          if(product == null){
                cmbSizeDefinition.removeAllItems();
                cmbFinishingMethod.removeAllItems();
                if(hasContractPo) {
                    cmbPurchaseOrderNumber.removeAllItems();
                    cmbContractPurchaseOrderLine.removeAllItems();
                }
          }else{
              // Star sizes and inactive sizes are left out of the size list.
              cmbSizeDefinition.refreshWithoutStarAndWithoutInactive(product.getID());
              cmbFinishingMethod.refresh(product.getID());
              if (hasContractPo) {
                  // When size and finishing each have exactly one choice, the purchase orders are
                  // loaded at once; if either still has no selection the purchase order combos are
                  // cleared.
                  if (cmbSizeDefinition.getModel().getSize() == 1 &&
                      cmbFinishingMethod.getModel().getSize() == 1) {
                      refreshPurchaseOrderCombo();
                  }
                  else if (cmbSizeDefinition.getSelectedItem() == null ||
                           cmbFinishingMethod.getSelectedItem() == null) {
                      cmbPurchaseOrderNumber.removeAllItems();
                      cmbContractPurchaseOrderLine.removeAllItems();
                  }
              }
              // The search result is replaced by the full product info, which supplies the
              // merchandise type for the frequency label.
              product = getProductInfo(product.getID());
              displayFrequencyLbl(product.getTypeOfMerchandise());
          }
          // Runs even when the product was cleared, which empties the reason combo.
          refreshReasonCodeCombo();
        }
        else if (e.getSource() == cmbProduct) {
          // The combo path loads size and finishing from the customer's own list for the product
          // rather than from the product alone.
          product = (Product) cmbProduct.getSelectedItem();
          if (product != null) {
            product = getProductInfo(product.getID());
            displayFrequencyLbl(product.getTypeOfMerchandise());
          }
          // Without a customer the dependent combos are emptied as if no product were chosen.
          if (product != null && invoiceHeader.getCustomer() != null) {
            cmbSizeDefinition.refresh(invoiceHeader.getCustomer().getID(), product.getID(), false);
            cmbFinishingMethod.refresh(invoiceHeader.getCustomer().getID(), product.getID(), false, true, false, true);
            if (hasContractPo) {
            	if (cmbSizeDefinition.getModel().getSize() == 1 &&
                    cmbFinishingMethod.getModel().getSize() == 1) {
                    refreshPurchaseOrderCombo();
                }
                else if (cmbSizeDefinition.getSelectedItem() == null ||
                         cmbFinishingMethod.getSelectedItem() == null) {
                    cmbPurchaseOrderNumber.removeAllItems();
                    cmbContractPurchaseOrderLine.removeAllItems();
                }
            }
          }
          else {
            cmbSizeDefinition.removeAllItems();
            cmbFinishingMethod.removeAllItems();
            if(hasContractPo)
            {
            cmbPurchaseOrderNumber.removeAllItems();
            cmbContractPurchaseOrderLine.removeAllItems();
            }
          }
           refreshReasonCodeCombo();
        }
        else if (e.getSource() == cmbSizeDefinition ||
                 e.getSource() == cmbFinishingMethod) {
          // Size and finishing share one path: when product, size, finishing and customer are all
          // set, the product list entry is fetched and priced.
          SizeDefinition sd = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
          FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
          // With an entry the frequency controls decide the price; without one fillDefaultPrice
          // runs and, with plpc null, sets the price to 0.
          if (product != null && sd != null && fm != null &&
              invoiceHeader.getCustomer() != null) {
            plpc = getProductListPerCustomerAndActivePrices(invoiceHeader.getCustomer().getID(),
                product.getID(), sd.getID(), fm.getID(), invoiceHeader.getInvoiceDate());
            if (plpc != null) {
              showFrequencyControl(plpc);
            }
            else {
              fillDefaultPrice();
            }
          }
          else {
            // Any missing key drops the entry, so no stale price list is used.
            plpc = null;
          }
          // Only a finishing method change resets the price factor: its own factor when above 1,
          // otherwise 1, and the frequency is cleared.
          if (e.getSource() == cmbFinishingMethod) {
            priceFactor = 1;
            if (fm != null && fm.getPriceFactor() > 1) {
              priceFactor = fm.getPriceFactor();
            }
            displayPriceLbl();
            txtFrequency.setText("");
          }
          // Purchase orders can be listed once both size and finishing method are chosen;
          // otherwise both contract combos are emptied.
          if (hasContractPo) {
          	if (sd != null && fm != null) {
                refreshPurchaseOrderCombo();
            }
            else {
                cmbPurchaseOrderNumber.removeAllItems();
                cmbContractPurchaseOrderLine.removeAllItems();
            }
          }
        }
        else if (e.getSource() == cmbSpecialCharge) {
          // Picking a charge sets the amount and quantity from its price.
          fillSpecialChargeAmount();
        }
        else if (e.getSource() == cmbPurchaseOrderNumber) {
	  		// Local product taken from the combo, or else from the search field; the product field
	  		// is not changed here.
	  		Product product = null;
          	if (cmbProduct.getSelectedItem() != null)
          		product = (Product)cmbProduct.getSelectedItem();
          	else
            	product = (Product)srfProduct.getPersistentObject();
          	SizeDefinition sd = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
          	FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();

          	// The line combo is loaded for the chosen order, or -1 with no order, and -1 for a
          	// missing finishing method.
          	if (product!=null && sd!=null)
        		cmbContractPurchaseOrderLine.refresh((cmbPurchaseOrderNumber.getSelectedItem()!=null ?
        			((ContractPurchaseOrder)cmbPurchaseOrderNumber.getSelectedItem()).getID() : -1),
        			product.getID(), sd.getID(),  (fm != null ? fm.getID() : -1));

          	// Order lines can be picked only when an order is chosen and at least one line was
          	// found.
          	cmbContractPurchaseOrderLine.setEnabled( cmbPurchaseOrderNumber.getSelectedItem() != null && cmbContractPurchaseOrderLine.getModel().getSize() > 0);

        }
      }
      catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }
      finally {
        JSpecialOrderLine.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
  }



  /**
   * Sets the price from the product list entry's current price of the kind that fits the service,
   * clears the frequency and recalculates the amount.
   */
  private void fillDefaultPrice() {
    double crtPrice = 0.0;
    int type = 0;
    // Services 1, 2 and 5 give type 1 (price kind 2); 3 and 4 give type 5 (kind 4); 6 gives type 9
    // (kind 3); 9 gives type 2 (kind 1).
    if (service==1 ||
        service==2 ||
        service==5){
      type = 1;
    }
    else if (service==4||
    		 service==3){
      type = 5;
    }
    else if (service==6){
      type = 9;
    }
    else if (service==7){
      type = 16;
    }
    else if (service==9){
      type = 2;
    }

    // Without an entry, or for types 16 and 0 (services 7 and 8), no price kind is read and the
    // price stays 0.
    if (plpc != null) {
      if (type == 1) {
        crtPrice = plpc.getCurrentPriceValue(2);
      }
      else if (type == 5) {
        crtPrice = plpc.getCurrentPriceValue(4);
      }
      else if (type == 9) {
        crtPrice = plpc.getCurrentPriceValue(3);
      }
      else if (type == 2) {
        crtPrice = plpc.getCurrentPriceValue(1);
      }
    }

    // A price of -999.0 is shown as an empty field.
    if (crtPrice == -999.0) {
      txtPrice.setText("");
    }
    else {
      txtPrice.setValue(crtPrice);
    }
    txtFrequency.setText("");
    // Frequency stays locked for service 1 and is enabled for any other service.
    if (service==1){
      txtFrequency.setEnabled(false);
    }
    else {
      txtFrequency.setEnabled(true);
    }
    // Recalculates at once so the amount follows the new price.
    calculateAmount();
  }

  /**
   * Prices the selected charge and sets quantity to 1 or 0; with no charge or no customer the
   * amount and quantity become 0.
   */
  protected void fillSpecialChargeAmount() {
    specialCharge = (SpecialCharge) cmbSpecialCharge.getSelectedItem();
    GenericSpecialChargePrice price = null;
    // The charge read from the combo is also stored in specialCharge, which mapScreenToObject
    // later uses.
    if (specialCharge != null && invoiceHeader.getCustomer() != null) {
      long customerID = invoiceHeader.getCustomer().getID();
      // A customer-specific charge probe built from the charge ID and the customer.
      CustomerSpecialCharge customerSpecialCharge = new CustomerSpecialCharge(specialCharge.getID());
      customerSpecialCharge.setCustomer(new Customer(customerID));
      try {
        // Looks up price kind 10 for the customer's charge on the packing note's delivery date.
        price = (GenericSpecialChargePrice) ProxyAppServer.getInstance().getContractMgr()
            .findPrice(10, customerSpecialCharge,
                       ABSUtil.fromDateToLong( ( (PackingNote) getParentObject()).getDeliveryDate()));
        // Without a customer price the charge is reloaded from the server, customer version first,
        // and its own amount is used.
        if (price == null) {
          specialCharge = (SpecialCharge) ProxyAppServer.getInstance().getBillingMgr()
              .getCustomerSpecialChargeORSpecialCharge(customerID, specialCharge.getID());
        }
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      // A customer price wins; otherwise the charge's amount active on today's date is used.
      if (price != null || specialCharge != null) {
        if (price == null) {
          amount = specialCharge.getActiveAmount(today);
        }
        else {
          amount = price.getPrice();
        }
        amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        txtAmount.setValue(amount);
        // A charge with frequency 6 is billed once with quantity 1; any other frequency gets
        // quantity 0.
        if (specialCharge.getFrequency() == 6) {
          txtQuantity.setValue(1);
        }
        else {
          txtQuantity.setValue(0);
        }
      }
    }
    else {
      // No charge or no customer clears amount and quantity.
      amount = 0;
      txtAmount.setValue(0);
      txtQuantity.setValue(0);
    }
  }

   /**
    * Reloads the reason combo for the current product; with no product it empties the combo and
    * clears the cache key.
    */
   protected void refreshReasonCodeCombo(){
    if (product == null){
      lastProdID = -1;
      cmbReasonCode.removeAllItems();
      return;
    }
    // Skips the reload when the product is unchanged, even if the service changed in between.
    if (lastProdID == product.getID()) {
    	return;
    }
    lastProdID = product.getID();
    SelectionCriteria sc = new SelectionCriteria();
    // With settlement active, only reasons marked with invoice adjustment value 2 are listed.
    if (settlementActive) {
      sc.addCondition("invoiceAdjustment", 1, Integer.valueOf(2), 9);
    }
    // Merchandise type 2 limits the list to garment reasons, type 1 to linen reasons.
    if (product.getTypeOfMerchandise() == 2) {
      sc.addCondition("garmentReason", 1, "Y", 9);
    }else if (product.getTypeOfMerchandise() == 1) {
      sc.addCondition("linenReason", 1, "Y", 9);
    }
    // Services 1 and 2 list inventory trigger 3, the trigger that getProperOtherAdjustmentReason
    // matches for lines with a related product.
    if (service == 2 ||
        service == 1) {
    	sc.addCondition("inventoryTrigger", 1, Integer.valueOf(3), 9);
	}
    else if (service == 5) {
      // Service 5 adds its own trigger and adjustment conditions; other services add no trigger
      // filter.
      sc.addCondition("inventoryTrigger", 1, Integer.valueOf(1), 9);
      sc.addCondition("invoiceAdjustment", 1, Integer.valueOf(2), 10);
      if (product.getTypeOfMerchandise() == 2) {
        sc.addCondition("garmentReason", 1, "Y", 9);
      }
      else if (product.getTypeOfMerchandise() == 1) {
        sc.addCondition("linenReason", 1, "Y", 9);
      }
      sc.addCondition("inventoryTrigger", 1, Integer.valueOf(0), 9);
    }
    cmbReasonCode.refresh(sc);
  }

   /**
    * Needs a customer, a product and the line type from the service listener; it loads the
    * customer's purchase orders valid on the invoice date and chooses how the order is picked.
    */
   public void refreshPurchaseOrderCombo() {
       // Orders are filtered by the current line type, so a service change alters the list.
       cmbPurchaseOrderNumber.refreshForInvoice(invoiceHeader.getCustomer().getID(), product.getID(), invoiceHeader.getInvoiceDate(), ilt.getType());
       cmbContractPurchaseOrderLine.setEnabled( cmbPurchaseOrderNumber.getSelectedItem() != null && cmbContractPurchaseOrderLine.getModel().getSize() > 0);
       // A product list entry tied to an order fixes that order: it is selected and locked, its
       // lines for the entry's size are loaded, and the entry's line is selected.
       if (plpc != null && plpc.getContractPurchaseOrder() != null) {
         	cmbPurchaseOrderNumber.refreshExtraObjectAndSelect(plpc.getContractPurchaseOrder());
         	cmbPurchaseOrderNumber.setEnabled(false);
         	if (product != null && plpc.getSizeDefinition() != null)
         		cmbContractPurchaseOrderLine.refresh(((ContractPurchaseOrder)cmbPurchaseOrderNumber.getSelectedItem()).getID(),
         				product.getID(), plpc.getSizeDefinition().getID());
         	if (plpc.getContractPurchaseOrderLine()!=null)
            	cmbContractPurchaseOrderLine.setSelectedItem(plpc.getContractPurchaseOrderLine());
         }
         else if (cmbPurchaseOrderNumber.getModel().getSize() == 0 && invoiceHeader.getCustomer().getPoRequired() == 1) {
         	// Warns, without blocking, when no order exists and the customer's PO-required value
         	// is 1.
         	JOptionPane.showMessageDialog(getParentPresObj(), res.getString("msgNoActivePO"), res.getString("msgError1"), JOptionPane.WARNING_MESSAGE);
         }
         else if (cmbPurchaseOrderNumber.getModel().getSize() == 1) {
             // A single order is selected and locked; two or more stay open to choose.
             cmbPurchaseOrderNumber.setSelectedIndex(0);
             cmbPurchaseOrderNumber.setEnabled(false);
         }
         else
             cmbPurchaseOrderNumber.setEnabled(true);
   }

   /**
    * Handles Enter in quantity, price and frequency; frequency also reprices, the other fields
    * only recalculate the amount.
    */
   private class PriceFieldsActionListener
       implements ActionListener {

     public PriceFieldsActionListener() {
     }

     /**
      * Errors from the frequency lookup, such as text that is not a whole number, are reported
      * here.
      */
     public void actionPerformed(ActionEvent e) {
       setCursor(new Cursor(Cursor.WAIT_CURSOR));
       try {
         if (e.getSource() == txtFrequency) {
           // Frequency is repriced only when it differs from the last value acted on.
           if (prevValue != txtFrequency.getValue()) {
             actionFrequencyChanged();
             calculateAmount();
             prevValue = txtFrequency.getValue();
           }
         }
         else {
           calculateAmount();
         }
       }
       catch (Exception ex) {
         ExceptionHandler.handle(ex);
       }
       finally {
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
       }

     }

   }

  /**
   * Merchandise type 1 uses the non-garment frequency label; every other type uses the garment
   * label.
   */
  protected void displayFrequencyLbl(int typeOfMerchanise) {
    lblFrequency.setText( typeOfMerchanise == 1 ?
                              res2.getString("lblFrequencyNonGarments_Text") : res2.getString("lblFrequencyGarments_Text"));
  }

  /**
   * Reprices from the typed frequency, only for entries with billing method 1; it throws when the
   * text is not a whole number, and its callers catch that.
   */
  protected void actionFrequencyChanged() throws Exception {
    // Empty text, or text such as "2.5", fails to parse, so nothing is repriced.
    int changesPerWeek = Integer.parseInt(txtFrequency.getText().trim());
    // Type 1 products use the rent-price frequency flag and type 2 the changes-per-week flag to
    // decide on the label.
    if (plpc != null && plpc.getBillingMethod() == 1) {
      if (plpc.getProduct().getTypeOfMerchandise() == 1 && plpc.isRentPriceFrequency() ||
          plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.isChangesPerWeek()) {
        displayFrequencyLbl(plpc.getProduct().getTypeOfMerchandise());
      }

	GenericRentPrice grp = null;
	// With the special-size module the lookup uses a copy of the entry set to the chosen size,
	// leaving the cached entry unchanged.
	if(hasChargeSpecialSize){
		// The copy makes the price follow the size chosen on screen, not the size stored on the
		// entry.
		ProductListPerCustomer plpcCopy = (ProductListPerCustomer) plpc.makeCopy();
		plpcCopy.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		grp = ProxyAppServer.getInstance().getContractMgr()
		        .findPricePerPLPCAndFrequency(plpcCopy,
		                                      ABSUtil.fromDateToLong(invoiceHeader.getInvoiceDate()),
		                                      changesPerWeek, true);
   }else{
		grp =	ProxyAppServer.getInstance().getContractMgr()
        .findPricePerPLPCAndFrequency(plpc,
                                      ABSUtil.fromDateToLong(invoiceHeader.getInvoiceDate()),
                                      changesPerWeek, true);
   }
      // A found price also resets the frequency to the one the price belongs to, e.g. typing 3 may
      // show 2.
      if (grp != null) {
        txtFrequency.setValue(grp.getChangesPerWeek());
        txtPrice.setValue(grp.getPrice());
      }
      else {
        // With no matching price the price field is cleared.
        txtPrice.setText("");
      }
    }
  }

  /**
   * Sets the frequency field for an entry and, in add mode, fills the frequency and price from the
   * customer's rent price; failures are only logged.
   */
  private void showFrequencyControl(ProductListPerCustomer plpc) {
    try {
      // Starts cleared so no frequency from a previous product stays.
      txtFrequency.clearField();
      // Only billing method 1 uses frequency; type 1 products enable it by the rent-price flag and
      // type 2 by the changes-per-week flag.
      if (plpc != null && plpc.getBillingMethod() == 1) {
        if (plpc.getProduct().getTypeOfMerchandise() == 1) {
          displayFrequencyLbl(plpc.getProduct().getTypeOfMerchandise());
          if (plpc.isRentPriceFrequency()) {
            txtFrequency.setEnabled(true);
          }
          else {
            txtFrequency.setEnabled(false);
          }
        }
        else if (plpc.getProduct().getTypeOfMerchandise() == 2) {
          displayFrequencyLbl(plpc.getProduct().getTypeOfMerchandise());
          if (plpc.isChangesPerWeek()) {
            txtFrequency.setEnabled(true);
          }
          else {
            txtFrequency.setEnabled(false);
          }
        }
        // Stored lines in other modes keep their own price; only modes 1 and 4 fetch one.
        if(getMode() == 1 || getMode() == 4) {
          // An enabled, visible frequency takes the customer's current frequency and price;
          // otherwise the default price is used.
          if (txtFrequency.isEnabled() && txtFrequency.isVisible()) {
            CustomerRentPrice crp;
       		if(hasChargeSpecialSize){
	       		ProductListPerCustomer plpcCopy = (ProductListPerCustomer) plpc.makeCopy();
	       		plpcCopy.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
       			crp = (CustomerRentPrice) ProxyAppServer.getInstance().getContractMgr()
						.findCustomerChangesPerWeekFrequencyBySizeBillingGroup(plpcCopy,
						                                                       ABSUtil.fromDateToLong(invoiceHeader.getInvoiceDate()));
       		}else{
	            crp = (CustomerRentPrice) ProxyAppServer.getInstance().getContractMgr()
            .findCustomerChangesPerWeekFrequency(plpc,
                                                 ABSUtil.fromDateToLong(invoiceHeader.getInvoiceDate()));
       		}
            if (crp != null) {
              txtFrequency.setValue(crp.getChangesPerWeek());
              txtPrice.setValue(crp.getPrice());
              // prevValue matches the filled frequency, so leaving the field does not query the
              // same price again.
              prevValue = txtFrequency.getValue();
            }
          }
          else {
            // With frequency unused, the price falls back to the entry's current price for the
            // service.
            fillDefaultPrice();
          }
        }
      }else{
        // Other billing methods lock frequency and, except in mode 2, take the default price.
        txtFrequency.setEnabled(false);
		if (getMode() != 2){
	        fillDefaultPrice();
		}
      }
    }
    catch (Exception e) {
	    // Failures are only logged, so the user sees no message and the fields keep what was set
	    // before the error.
	    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }
  }

}
