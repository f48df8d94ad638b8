package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.dto.DTONumber2;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.garment.PurchaseOrderLinesTable.PurchaseOrderLinesDialog;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Form used on a specific purchase order line, which contains informations about<br>
 * the ordered product, requested quantity, ordered quantity, cancelled quantity<br>
 * size, and quality grade.
 */
public class JPurchaseOrderLine extends JABSPresentationObject
{
  // Previous selections
  Product prevProduct;
  /**
   * prevProduct and prevSize hold the product and size of the last supplier product lookup;
   * determineSupplierProduct skips the server lookup when both IDs are unchanged, and
   * actionProductSelected ignores a selection whose ID equals prevProduct. mapObjectToScreen sets
   * both to null, so each newly mapped line always gets a fresh lookup.
   */
  SizeDefinition prevSize;
  // Nationalized resource
  transient ABSResourceBundle res;
  // Controls
  JABSFaddingLabel titlePurchaseOrderInformation;
  JLabel lblOrderingStockroom;
  JABSRedisplayField txtOrderingStockroom;
  JLabel lblSupplier;
  JABSRedisplayField txtSupplier;
  JLabel lblOrderNumber;
  JABSRedisplayField txtOrderNumber;
  JLabel lblOrderStatus;
  JABSRedisplayField txtOrderStatus;
  JLabel lblRequestedDeliveryDate;
  JABSDateField dfRequestedDeliveryDate;
  /**
   * Read-only radio group that shows the header's purchase order type; SupplierTypeRBtnModel
   * builds it with value 0 and value 1 as its two options.
   */
  ABSRBBtnGroup rbSupplierType;
  JLabel lblPriority;
  JABSRedisplayField txtPriority;
  JLabel lblPriorityCategory;
  JABSRedisplayField txtPriorityCategory;
  JABSFaddingLabel titleProduct;
  JLabel lblProduct;
  /**
   * Protected so that subclasses can change the product filters through
   * mapObjectToScreenSearchProductControl and its Specific hook.
   */
  protected JABSProductSearchField srfProduct;
  JLabel lblSize;
  SizeDefinitionComboBox cmbSize;
  JLabel lblQualityGrade;
  QualityGradeComboBox cmbQualityGrade;
  JLabel lblMarketSegment;
  MarketSegmentComboBox cmbMarketSegment;
  JTabbedPane tabbedPanel;
  JABSFaddingLabel titlePurchaseQuantities;
  JABSFaddingLabel titleConfirmation;
  JABSFaddingLabel titlePriceAmount;
  JABSFaddingLabel titleRemark;
  JLabel lblRequestedStock;
  /**
   * Range 0 to 99999; its spin step becomes the supplier product's box quantity when that is above
   * zero, and its changes drive recalculateOrderedQuantity through QuantityStockChangeListener.
   */
  JABSSpinField sfRequestedStock;
  JLabel lblRequestedDirectIssue;
  JABSRedisplayField txtRequestedDirectIssue;
  JLabel lblTotalRequested;
  JABSRedisplayField txtTotalRequested;
  JLabel lblCancelled;
  /**
   * Starts at 0 to 999, but mapObjectToScreen resets the range per line to 0 up to the ordered
   * quantity, or from the internal work order's cancelled quantity upward.
   */
  JABSSpinField sfCancelled;
  JLabel lblReceived;
  JABSRedisplayField txtReceived;
  JLabel lblToBeReceived;
  JABSRedisplayField txtToBeReceived;
  JLabel lblConfirmedAt;
  JABSDateField txtConfirmedAt;
  JLabel lblQuantityConfirmed;
  /**
   * Enabled only on the confirmation tab with a confirmed date that is set and differs from
   * ABSUtil.getABSMaxDate(); actionConfirmDateChanged keeps this in step as the date changes.
   */
  JABSSpinField txtQuantityConfirmed;
  JLabel lblConfirmationUser;
  JABSRedisplayField txtConfirmationUser;
  JLabel lblPurchasePrice;
  JABSRedisplayField txtCurrency;
  /**
   * Its value is written to the line, copied onto other lines of the same supplier product by
   * storeAllLines, and losing focus recomputes the order amount.
   */
  JABSRealTextField txtPurchasePrice;
  JLabel lblOrderAmount;
  JABSRedisplayField txtOrderAmount;
  JABSFaddingLabel titleSupplierProduct;
  JLabel lblProductCode;
  JABSStringTextField txtProductCode;
  JLabel lblSizeCode;
  JABSStringTextField txtSizeCode;
  JLabel lblDescription;
  JABSRedisplayField txtDescription;
  JLabel lblMinOrderQuantity;
  JABSRedisplayField txtMinOrderQuantity;
  JLabel lblBoxQuantity;
  JABSRedisplayField txtBoxQuantity;
  JLabel lblDeliveryTerm;
  JABSRedisplayField txtDeliveryTerm;
  JLabel lblSupplPurchasePrice;
  /**
   * Never enabled; it only shows the supplier product's volume-discount price for the current
   * total quantity.
   */
  JABSRealTextField txtSupplPurchasePrice;
  JABSCheckBox cbUnique;
  JABSTextArea txtRemark;
  PurchaseOrderReceiveInStockTable receivedTable;
  PurchaseWorkOrderLinesTable workOrdersTable;
  /**
   * Default-locale format whose fraction digits are set from the order currency's invoice amount
   * decimals; used for every order amount text.
   */
  NumberFormat numberformat;
  /**
   * Result of the last supplier product lookup, or null when none was found or the lookup failed;
   * it supplies the minimum order quantity, box rounding, volume prices and the product/size set
   * used by isSameSupplierProduct.
   */
  SupplierProduct supplierProduct;
  /**
   * Parent header, reassigned from getParentObject() in mapObjectToScreen and validateObject and
   * read by enableDisableControls, determineSupplierProduct and the OOS checks.
   */
  PurchaseOrderHeader po;

  // is set true when adding a new purchase order
  boolean addMode;

  // is set true for a line on the purchase order in 'WaitForApprove' status
  boolean waitForApprove;

  // is set true for a line on the purchase order in 'Completed' or 'Cancelled' status
  boolean completeOrCancelStatus;

  // is set true when we are on the confirmation tab
  boolean confirmMode;

  // is set true for a line on the purchase order in 'Send' or
  // 'Waiting for Confirmation' status
  boolean sendOrConfirmStatus;
  /**
   * Only updated when the header has a stockroom; actionProductSelected uses it to decide whether
   * merchandise type 4 may be ordered.
   */
  boolean stockRoomIsServiceEmblem;
  /**
   * True when the header has a customer; with a service/emblem stockroom this blocks ordering
   * products of merchandise type 4.
   */
  boolean hasCustomerLinkID;

  //Fin Interface Controls
  JABSFaddingLabel titleFinExport;
  JLabel lblTaxCode;
  JLabel lblPacking;
  JLabel lblTurnOverGroup;
  JABSOptionsComboBox cmbTaxCodes;
  JABSRedisplayField txtPacking;
  JABSRedisplayField txtTurnoverGroup;
  /**
   * getTaxCode turns tax code option 0 into TAX_CODE_TAX and option 1 into TAX_CODE_RESALE;
   * mapObjectToScreen does the reverse mapping.
   */
  public static final String TAX_CODE_TAX = "T";
  public static final String TAX_CODE_RESALE = "R";

  // internal work order
  // this mode is set for an internal purchase order connected to an individual work order through a
  // work order line
  WorkOrderLine internalWol;

  /**
   * Recomputed on every mapping by comparing the database code with the SMG customer code,
   * ignoring case; false if that lookup throws.
   */
  boolean isCustomerSMG;

  /** OOS restriction, if the stockroom is out of service */
  private OOSRestriction oosRestriction;
  /**
   * While false, the setSomethingChanged override drops requests to mark the form changed; it is
   * reset to true at the start of every mapping and set by the OOS logic.
   */
  private boolean allowCancelButton = true;
  //modules
  boolean hasFifo;
  /**
   * Module flags loaded once by initializeModules for the current business unit's plant; they keep
   * their default false when that loading throws before reaching them.
   */
  boolean moduleFININTERFACEPOS;
  boolean modulePSPOOS;
  private boolean moduleERPINTEGRATION;
  boolean hasApparelInterface;
  boolean hasTransferStock;
  boolean hasAdvancedPurchasing;
  //settings
  protected int ssUseSupplierModels;
  //setting is filled in when the object is mapped to the screen
  private int settingPOAPPROVALRULE;

  /**
   * Constructs a JPurchaseOrderLine.
   */
  public JPurchaseOrderLine()
  {
    // The form starts with an empty PurchaseOrderLine as current object, so getCurrentObject() is
    // never null before the first load.
    super();
    setCurrentObject(new PurchaseOrderLine());
    numberformat = NumberFormat.getInstance();
  }

  /**
   * Maps a PurchaseOrderLine object to the corresponding screen controls.
   * 
   * @param obj
   *          A PurchaseOrderLine object.
   */
  protected void mapObjectToScreen(PersistentObject obj)
  {
    try
    {
      // Comparison ignores case; any exception from the server proxy leaves the flag false instead
      // of stopping the mapping.
      isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    } catch (Exception e)
    {
      isCustomerSMG = false;
    }
    // Without a parent header or a line the method returns at once and leaves every control as it
    // was.
    po = (PurchaseOrderHeader) getParentObject();
    PurchaseOrderLine line = (PurchaseOrderLine) obj;
    if (po == null || line == null)
    {
      return;
    }
    // Cleared flags and colours keep the previous line's out-of-service state from carrying over;
    // enableDisableControls and actionCheckOutOfService at the end decide them again.
    this.allowCancelButton = true;
    this.resetColors();
    // Emptied before the product is shown so the previous product's sizes are never offered; it is
    // refilled below only when the line has a product.
    cmbSize.removeAllItems();
    StockRoom st = po.getStockRoom();
    // With no stockroom neither the stockroom text nor stockRoomIsServiceEmblem is changed, so
    // both keep the previous line's values.
    if (st != null)
    {
      txtOrderingStockroom.setText(st.getCode(), st.getName());
      // save this info for further use when a product is selected
      this.stockRoomIsServiceEmblem = st.isServiceEmblem();
    }

    hasCustomerLinkID = po.getCustomer() != null;

    // An order number of zero or below is shown as "0".
    if (po.getPurchaseOrderNumber() > 0)
    {
      txtOrderNumber.setText(po.getPurchaseOrderNumber() + "");
    } else
    {
      txtOrderNumber.setText("0");
    }
    // Shows the status description in the current language, or an empty text when the status or
    // that description is missing.
    if (po.getStatus() != null && po.getStatus().getAllDescriptions() != null)
    {
      txtOrderStatus.setText(po.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null ? po.getStatus()
          .getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
    } else
    {
      txtOrderStatus.setText("");
    }
    // The requested delivery date comes from the header and is always read-only here.
    dfRequestedDeliveryDate.setEnabled(false);
    if (po.getRequestedDate() != null)
    {
      dfRequestedDeliveryDate.setDate(po.getRequestedDate());
    } else
    {
      dfRequestedDeliveryDate.setDate(null);
    }

    rbSupplierType.setEnabled(false);
    rbSupplierType.setSelectedValue(po.getPurchaseorderType());

    try
    {
      // On failure the exception is reported and the setting keeps its previous value, which is 0
      // before the first successful read.
      this.settingPOAPPROVALRULE = ProxyAppServer.getInstance().getIntegerSettingValue("POAPPROVALRULE");
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    // The priority category fields are only hidden here, never made visible again, so a later
    // mapping with the setting equal to 1 does not show them.
    if (settingPOAPPROVALRULE != 1)
    {
      lblPriorityCategory.setVisible(false);
      txtPriorityCategory.setVisible(false);
    }
    if (po.getOrderPriority() != null)
    {
      txtPriority.setText(po.getOrderPriority().getCode(),
          po.getOrderPriority().getDescription(ABSSettings.getCurrentLanguage()) != null ? po.getOrderPriority().getDescription(
              ABSSettings.getCurrentLanguage()).getDescription() : "");
      // The priority field is painted with the priority's own colour, given as a hex string;
      // without a priority it takes the form's background.
      this.txtPriority.setBackground(ABSUtil.getColorFromHexaValue(po.getOrderPriority().getPriorityColor()));
      txtPriorityCategory.setText(getCategoryDescription(po.getOrderPriority().getPurchaseCategory()));
    } else
    {
      txtPriority.setText("");
      this.txtPriority.setBackground(this.getBackground());
      txtPriorityCategory.setText("");
    }
    // Sets the supplier text and the product search filters before the product is assigned to the
    // search field.
    mapObjectToScreenSearchProductControl(po);
    prevProduct = null;
    prevSize = null;
    srfProduct.setPersistentObject(line.getProduct());
    if (line.getProduct() != null)
    {
      // For an external supplier (type 0) whose buyer code exists and is not "AC", sizes are
      // limited to that supplier's sizes of the product; otherwise all sizes of the product are
      // listed.
      if ((po.getSupplier() != null) && (po.getSupplier().getSupplierType() == 0)
          && po.getSupplier().getBuyerCode() != null && !po.getSupplier().getBuyerCode().equalsIgnoreCase("AC"))
      {
        cmbSize.refreshWithoutStarForExternalSupplier(line.getProduct().getID(), po.getSupplier().getID());
      } else
      {
        cmbSize.refreshWithoutStar(line.getProduct().getID());
      }
    }
    // Selected after the size list has been refilled so the line's size can be found in it.
    cmbSize.setSelectedItem(line.getSizeDefinition());
    cmbQualityGrade.refreshOnlyForNewAndUsed();
    // In mode 1 the quality grade comes from getQualityGradeForHighPriority(true, false); in every
    // other mode the line's own grade is shown.
    if (getMode() == 1)
    {
      QualityGrade qg = cmbQualityGrade.getQualityGradeForHighPriority(true, false);
      cmbQualityGrade.setSelectedItem(qg);
    } else
    {
      cmbQualityGrade.setSelectedItem(line.getQualityGrade());
    }
    // Cleared on every mapping and only looked up for mode 2 on a type 1 order;
    // enableDisableControls and the cancelled range depend on it.
    internalWol = null;
    if (getMode() == 2 && po.getPurchaseorderType() == 1)
    {
      SelectionCriteria sc;
      // get internal work order to be used for cancellation
      try
      {
        // Matches work order lines on product, size, quality grade, unique flag as "Y" or "N", the
        // purchase order number as text and the header's supplying stockroom. A null product,
        // size, grade or supplying stockroom throws inside this try and is reported, leaving
        // internalWol null.
        sc = new SelectionCriteria();
        sc.addCondition("product", 1, line.getProduct().getID(), 9);
        sc.addCondition("sizeDefinition", 1, line.getSizeDefinition().getID(), 9);
        sc.addCondition("qualityGrade", 1, line.getQualityGrade().getID(), 9);
        sc.addCondition("codeUniquely", 1, line.isUniqueitem() ? "Y" : "N", 9);
        sc.addCondition("referenceNumber", 1, Long.valueOf(po.getPurchaseOrderNumber()).toString(), 9);
        sc.addCondition("processingstockroom_id", 1, po.getSupplyingStockroom().getID(), 9);

        ArrayList<WorkOrderLine> allWol = ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrderLinesWithWOInfo(sc);
        // When several work order lines match, only the first returned one is used.
        if (allWol != null && allWol.size() > 0)
        {
          // the first line found is used
          internalWol = allWol.get(0);
        }
      } catch (Exception e)
      {
        ExceptionHandler.handle(e);
      }
    }

    sfRequestedStock.setIntValue(line.getQuantityOrderedStock());
    txtRequestedDirectIssue.setText(String.valueOf(line.getQuantityOrderedDirrectIssue()));
    txtTotalRequested.setText(String.valueOf(line.getQuantityOrdered()));
    // The cancelled spinner cannot exceed the ordered quantity; the minimum stays 0 unless the
    // internal work order has cancellations.
    sfCancelled.setIntValue(line.getQuantityCancelled());
    sfCancelled.setMinMaxValues(0, line.getQuantityOrdered());
    // With transfer stock, the cancelled quantity cannot go below what is already cancelled on the
    // internal work order: e.g. 3 cancelled there and 10 ordered gives a range of 3 to 10.
    if (hasTransferStock && internalWol != null && internalWol.getQuantityCancelled() != 0)
    {
      sfCancelled.setMinMaxValues(internalWol.getQuantityCancelled(), line.getQuantityOrdered());
    }
    txtReceived.setText(String.valueOf(line.getQuantityReceived()));

    // Ordered minus received minus cancelled, clamped at zero: 10 ordered, 4 received and 8
    // cancelled gives -2, shown as 0.
    int tobeReceived = line.getQuantityOrdered() - line.getQuantityReceived() - line.getQuantityCancelled();
    txtToBeReceived.setText((tobeReceived >= 0 ? tobeReceived : 0) + "");
    txtConfirmedAt.setDate(line.getConfirmedDate());
    txtQuantityConfirmed.setIntValue(line.getQuantityConfirmed());
    txtConfirmationUser.setText(ProxyAppServer.getInstance().getSysUserName(line.getConfirmationUser_id()));
    // The amount format uses the currency's invoice amount decimals while both price fields use
    // its plain decimals; with no currency all three keep their previous settings.
    if (po.getCurrency() != null)
    {
      txtCurrency.setText(po.getCurrency().getCode());
      // Set the number format to the right number of decimals
      numberformat.setMaximumFractionDigits(po.getCurrency().getInvoiceAmountDecimals());
      numberformat.setMinimumFractionDigits(po.getCurrency().getInvoiceAmountDecimals());
      txtPurchasePrice.setFractionDigits(po.getCurrency().getDecimals());
      txtSupplPurchasePrice.setFractionDigits(po.getCurrency().getDecimals());
    }
    // In mode 1 the price field starts at 0.0, but the order amount below is still computed from
    // the line's stored price.
    if (getMode() == 1)
    {
      txtPurchasePrice.setValue(0.0d);
    } else
    {
      txtPurchasePrice.setValue(line.getPurchasePrice());
    }

    // Order amount is (ordered minus cancelled) times price: (10 - 2) * 2.5 gives 20, formatted
    // with the currency decimals.
    this.txtOrderAmount.setText(numberformat.format((line.getQuantityOrdered() - line.getQuantityCancelled())
        * line.getPurchasePrice()));

    txtProductCode.setText(line.getSupplierProductCode());
    txtSizeCode.setText(line.getSupplierSizeCode());
    cbUnique.setEnabled(true);

    // Must run before determineSupplierProduct, because it sets addMode, waitForApprove and
    // confirmMode, which that method and the quantity listeners read.
    enableDisableControls();
    determineSupplierProduct(line.getProduct(), line.getSizeDefinition());

    // Set after determineSupplierProduct, which may select the checkbox from the supplier product,
    // so the line's saved flag is the one shown.
    cbUnique.setSelected(line.isUniqueitem());
    // Also set after the supplier lookup, which may put the supplier product remark in this field;
    // the line's own remark wins.
    txtRemark.setText(line.getRemark());
    // Attaches the header to the line before the received and work order tables read it.
    line.setPurchaseOrderHeader(po);
    receivedTable.populate(line);
    workOrdersTable.populate(line);

    if (moduleFININTERFACEPOS)
    {
      // If this line belongs to an PO which has exported lines
      // PO Tax code could not change
      if ((line.getFinExpDate() != null)
          && (ABSUtil.compareTimestamps(line.getFinExpDate(), ABSUtil.getABSMaxTimestamp(), false) != 0))
      {
        cmbTaxCodes.setEnabled(false);
        cmbTaxCodes.setNotNull(false);
      } else
      {
        cmbTaxCodes.setEnabled(true);
        cmbTaxCodes.setNotNull(true);
      }

      // Only the codes "T" and "R" select an option; any other stored code leaves the current
      // selection unchanged.
      if (line.getTaxCode() != null)
      {
        if (line.getTaxCode().equals(TAX_CODE_TAX))
          cmbTaxCodes.setSelectedOption(0);
        if (line.getTaxCode().equals(TAX_CODE_RESALE))
          cmbTaxCodes.setSelectedOption(1);
      } else // tax code was not selected
      {
        // A line without tax code gets option 0 when the combo is editable, otherwise the field is
        // cleared.
        if (cmbTaxCodes.isEnabled())
        {
          cmbTaxCodes.setSelectedOption(0);
        } else
        {
          cmbTaxCodes.clearField();
        }
      }

      // In add mode packing and turnover group come from the supplier product just looked up, and
      // stay unchanged if none was found; otherwise they come from the stored line.
      if (addMode)
      {
        if (supplierProduct != null)
        {
          txtPacking.setText(getPackingValue(supplierProduct.getPacking()));
          if (supplierProduct.getTurnoverGroup() != null)
            txtTurnoverGroup.setText(
                supplierProduct.getTurnoverGroup().getCode(),
                supplierProduct.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) != null ? supplierProduct
                    .getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
          else
            txtTurnoverGroup.clearField();
        }

      } else
      {
        txtPacking.setText(getPackingValue(line.getPacking()));
        if (line.getTurnoverGroup() != null)
          txtTurnoverGroup.setText(line.getTurnoverGroup().getCode(),
              line.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) != null ? line.getTurnoverGroup()
                  .getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
        else
          txtTurnoverGroup.clearField();
      }
    }
    // The market segment controls are shown only with the ERP integration module, the SMG company
    // and a type 1 order.
    cmbMarketSegment.setVisible(isCmbMarketSegmentVisible());
    lblMarketSegment.setVisible(isCmbMarketSegmentVisible());
    if (cmbMarketSegment.isVisible())
    {
      cmbMarketSegment.refresh(true);
      cmbMarketSegment.setNotNull(true);
      cmbMarketSegment.setSelectedItem(line.getMarketSegment());
      // In mode 1 the default segment replaces the line's segment only when it is flagged as
      // default for internal purchase orders.
      if (getMode() == 1)
      {
        MarketSegment firstMarketSegment = cmbMarketSegment.getDefaultSelectedPO();
        if (firstMarketSegment.isDefaultForInternalPO())
        {
          cmbMarketSegment.setSelectedItem(firstMarketSegment);
        }
      }
    } else
    {
      // A hidden market segment is not required, and mapScreenToObject then stores null for it.
      cmbMarketSegment.setNotNull(false);
    }
    // Runs last so its colours, save button state and change flag override those set earlier in
    // the mapping.
    this.actionCheckOutOfService();
  }

  /**
   * Maps the screen controls to a PurchaseOrderLine object.
   * 
   * @param obj
   *          A PurchaseOrderLine object.
   */
  protected void mapScreenToObject(PersistentObject obj)
  {
    PurchaseOrderLine line = (PurchaseOrderLine) obj;
    // Local variable that shadows the po field; the header is read fresh from the parent each
    // time.
    PurchaseOrderHeader po = (PurchaseOrderHeader) getParentObject();
    line.setPurchaseOrderHeader(po);
    line.setProduct(srfProduct.getSelectedProduct());
    line.setSizeDefinition((SizeDefinition) cmbSize.getSelectedItem());
    line.setQualityGrade((QualityGrade) cmbQualityGrade.getSelectedItem());
    line.setQuantityOrderedStock(sfRequestedStock.getIntValue());
    // The total is only parsed when the field has text; an empty field leaves the line's ordered
    // quantity unchanged.
    if (!txtTotalRequested.getText().equals(""))
      line.setQuantityOrdered(Integer.parseInt(txtTotalRequested.getText()));
    line.setQuantityCancelled(sfCancelled.getIntValue());
    line.setPurchasePrice(txtPurchasePrice.getValue());
    line.setSupplierProductCode(txtProductCode.getText());
    line.setSupplierSizeCode(txtSizeCode.getText());
    line.setUniqueitem(cbUnique.isSelected());
    line.setRemark(txtRemark.getText());

    // Confirmation data is written only on the confirmation tab and only for a real date, not the
    // maximum date; the confirming user is then the current user.
    if (confirmMode && (ABSUtil.compareSQLDates(txtConfirmedAt.getSQLDate(), ABSUtil.getABSMaxDate()) != 0))
    {
      line.setConfirmedDate(txtConfirmedAt.getSQLDate());

      line.setQuantityConfirmed(txtQuantityConfirmed.getIntValue());
      line.setConfirmationUser_id(ProxyAppServer.getInstance().getSysUserProfile().getID());
    }

    if (moduleFININTERFACEPOS)
    {
      // Every option index other than 1 is stored as TAX_CODE_TAX.
      line.setTaxCode(getTaxCode(cmbTaxCodes.getSelectedOption()));
      // Turnover group and packing are copied from the supplier product only when adding; existing
      // lines keep their stored values.
      if (addMode && supplierProduct != null)
      {
        line.setTurnoverGroup(supplierProduct.getTurnoverGroup());
        line.setPacking(supplierProduct.getPacking());
      }
    }

    if (addMode)
    {
      // New lines get db flag 'I' and ID -1; on the single-line create path the ID is then
      // replaced by the one addPurchaseOrderLine returns.
      line.setDbFlag('I');
      line.setID(-1);
    }
    // The market segment is kept only while its combo is visible; otherwise it is cleared to null.
    if (this.cmbMarketSegment.isVisible())
    {
      line.setMarketSegment((MarketSegment) this.cmbMarketSegment.getSelectedItem());
    } else
    {
      line.setMarketSegment(null);
    }
  }

  /**
   * Maps the supplier of the purchase order to the displayed controls and sets the product search
   * filters. This method has support to be overridden at subclasses.
   * 
   * @param po
   *          PurchaseOrderHeader The purchase order of this line.
   */
  protected void mapObjectToScreenSearchProductControl(PurchaseOrderHeader po)
  {
    // For type 0 orders products are filtered on the supplier and the active-on-stock and
    // passive-stock searches are off; for type 1 both searches are on and the supplier filter is
    // -1. Other types only set the supplier text.
    if (po.getSupplier() != null)
    {
      txtSupplier.setText(String.valueOf(po.getSupplier().getSupplierNumber()), po.getSupplier().getName());
      if (po.getPurchaseorderType() == 0)
      {
        mapObjectToScreenSearchProductControlSpecific(po.getSupplier().getID());
        srfProduct.setFilterForActiveOnStockProduct(false);
        srfProduct.setSearchForRecordPassiveStock(false);

      } else if (po.getPurchaseorderType() == 1)
      {
        srfProduct.setFilterForActiveOnStockProduct(true);
        srfProduct.setSearchForRecordPassiveStock(true);
        mapObjectToScreenSearchProductControlSpecific(-1);
      }
    } else
    {
      txtSupplier.setText("");
      srfProduct.setFilterForSupplierProduct(0);
      // Without a supplier the filter is set to 0 and a message dialog opens during the mapping
      // itself.
      JOptionPane.showMessageDialog(this, res.getString("msgStockroomSupplier"));
    }
  }

  /**
   * Sets the supplier filter of the product search field. This method has support to be overridden
   * at subclasses.
   * 
   * @param id
   *          the supplier ID used as filter.
   */
  protected void mapObjectToScreenSearchProductControlSpecific(long id)
  {
    // Hook that subclasses override to filter the product search differently; the base version
    // only sets the supplier filter.
    srfProduct.setFilterForSupplierProduct(id);
  }

  /**
   * Enables disables controls, based on role and status
   */
  protected void enableDisableControls()
  {
    // Modes 1 and 4 both count as add mode and mode 2 as modify mode; the result is kept in fields
    // read by the listeners and verifyOtherLines.
    addMode = (getMode() == 1) || (getMode() == 4);
    boolean modifyMode = (getMode() == 2);
    // Unlike mapObjectToScreen, this reads po.getStatus() without a null check, so the header must
    // have a status here.
    waitForApprove = (po.getStatus().getCode().equals("05") && getAccessLevel() == 0);
    // Status codes "10", "20", "25" and "30" count as in progress; newStatus also needs "10" plus
    // access level 0.
    boolean inProgress = po.getStatus().getCode().equals("10")
        || po.getStatus().getCode().equals("20")
        || po.getStatus().getCode().equals("25")
        || po.getStatus().getCode().equals("30");
    boolean newStatus = po.getStatus().getCode().equals("10") && getAccessLevel() == 0;
    sendOrConfirmStatus = po.getStatus().getCode().equals("20") || po.getStatus().getCode().equals("25");
    completeOrCancelStatus = po.getStatus().getCode().equals("40") || po.getStatus().getCode().equals("50");

    confirmMode = false;
    // Confirmation mode depends on the exact class of the parent dialog's table panel; a subclass
    // of ConfirmPurchaseOrderLinesTable would not match.
    if (((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel().getClass() == ConfirmPurchaseOrderLinesTable.class)
    {
      confirmMode = true;
    }

    // Product, size and quality grade can only be chosen when adding; afterwards they are fixed.
    srfProduct.setEnabled(addMode);
    cmbSize.setEnabled(addMode);
    cmbQualityGrade.setEnabled(addMode);
    sfRequestedStock.setEnabled(addMode || waitForApprove);
    // with the apparel interface cancelling is only allowed in the new status
    sfCancelled.setEnabled((!hasApparelInterface && modifyMode && inProgress)
        || (hasApparelInterface && modifyMode && newStatus));
    // With transfer stock and an internal work order, cancelling stays possible only while that
    // work order's status code is "30"; a server error is reported and leaves the earlier setting.
    if (hasTransferStock && internalWol != null)
    {
      try
      {
        if (!ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderStatus(internalWol.getWorkOrder().getID()).getCode()
            .equalsIgnoreCase("30"))
          sfCancelled.setEnabled(false);
            
      } catch (Exception e)
      {
        ExceptionHandler.handle(e);
      }
    }
    // The price is editable when adding, in the wait-for-approve case, or on the confirmation tab
    // when FIFO valuation is active or the status is "20" or "25".
    txtPurchasePrice.setEnabled(addMode || waitForApprove || (hasFifo && confirmMode) || (sendOrConfirmStatus && confirmMode));
    txtConfirmedAt.setEnabled(confirmMode);
    // Confirmed quantity needs the confirmation tab and a confirmed date that is set and not the
    // maximum date.
    txtQuantityConfirmed.setEnabled(confirmMode && (txtConfirmedAt.getSQLDate() != null)
        && (ABSUtil.compareSQLDates(txtConfirmedAt.getSQLDate(), ABSUtil.getABSMaxDate()) != 0));

    // Supplier codes are editable when adding, waiting for approval or in the new status; the
    // product code is then required, the size code only for orders that are not type 0.
    txtProductCode.setEnabled(addMode || waitForApprove || newStatus);
    txtProductCode.setNotNull(txtProductCode.isEnabled());
    txtSizeCode.setEnabled(addMode || waitForApprove || newStatus);
    txtSizeCode.setNotNull(txtSizeCode.isEnabled() && po.getPurchaseorderType() != 0);

    // For the SMG customer the unique checkbox stays editable on external-supplier orders (type 0)
    // until the order is completed or cancelled.
    boolean enableForSMG = isCustomerSMG && !completeOrCancelStatus && (po.getSupplier().getSupplierType() == 0);
    cbUnique.setEnabled(addMode || waitForApprove || enableForSMG);
    txtSupplPurchasePrice.setEnabled(false);

    // Products of merchandise type 4 are never unique: the checkbox is cleared and locked whatever
    // was decided just above.
    if ((this.srfProduct.getSelectedProduct() != null) && (this.srfProduct.getSelectedProduct().getTypeOfMerchandise() == 4))
    {
      cbUnique.setSelected(false);
      cbUnique.setEnabled(false);
    }

    if (modulePSPOOS)
    {
      // Stockroom the order is placed to: our stockroom
      this.oosRestriction = this.getStockRoomOOSRestriction(this.po.getStockRoom().getID(), OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
      // Save is allowed only when a restriction exists and its ID is not 2; with no restriction
      // for this action the save button is disabled here, and actionCheckOutOfService may enable
      // it again.
      boolean b = this.oosRestriction != null ? this.oosRestriction.getID() != 2L : false;
      ((PurchaseOrderLinesDialog) getParentDataEntryForm()).getBtnSave().setEnabled(b);
      ((PurchaseOrderLinesDialog) getParentDataEntryForm()).getBtnSave().setAllowsEnabled(b);
      this.allowCancelButton = b;

      // Restriction 2 locks the requested stock and paints it red, restriction 5 leaves it
      // untouched, and any other value, including -1 for none, enables it and marks the form
      // changed.
      int restriction = this.oosRestriction != null ? (int) this.oosRestriction.getID() : -1;
      if (restriction == 2)
      {
        this.sfRequestedStock.setEnabled(false);

        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.sfRequestedStock.getEditor();
        editor.getTextField().setBackground(ABSStyleProperties.NEW_RED_COLOR);
        editor.getTextField().setForeground(Color.WHITE);
      } else if (restriction != 5)
      // Allow this action
      {
        this.sfRequestedStock.setEnabled(true);
        this.setSomethingChanged(true);

        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.sfRequestedStock.getEditor();
        editor.getTextField().setBackground(this.cmbSize.getBackground());
        editor.getTextField().setForeground(Color.BLACK);
      }
    }

  }

  /**
   * Loads the purchase order line.
   * 
   * @param id
   *          the ID for the purchase order line.
   * @return the loaded PurchaseOrderLine.
   */
  public PersistentObject load(long id) throws Exception
  {
    // Loads the line by ID through the garment manager on the application server.
    return ProxyAppServer.getInstance().getGarmentMgr().getPurchaseOrderLine(id);
  }
  
  /**
   * Applies the current purchase price to the given table rows and optionally stores them together
   * with the current line.
   */
  public void storeAllLines(ArrayList<Integer> lines, boolean storeInDB) throws Exception
  {
    // Each given model row gets the current price field value, is written back into the table
    // model and joins the batch; the current line is added last. With storeInDB false only the
    // table rows change.
    ArrayList<PurchaseOrderLine> purchaseOrderLines = new ArrayList<PurchaseOrderLine>();
    PurchaseOrderLine pol;
    for (int row : lines)
    {
      pol = ((PurchaseOrderLine) ((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel().getTableModel().getObjectAt(row));
      pol.setPurchasePrice(txtPurchasePrice.getValue());
      ((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel().getTableModel().updateObject(row, pol);
      purchaseOrderLines.add(pol);
    }
    purchaseOrderLines.add((PurchaseOrderLine) this.getCurrentObject());
    if (storeInDB)
      ProxyAppServer.getInstance().getGarmentMgr().storePurchaseOrdersLines(purchaseOrderLines);
  }

  /**
   * Stores the puchase order line.
   */
  public void store() throws Exception
  {
    // verifyOtherLines may ask whether other lines should get this price; a non-empty answer
    // stores all of them in one batch, while null or an empty list updates only this line.
    ArrayList<Integer> lines = verifyOtherLines();
    if (lines != null && lines.size() > 0)
    {
      storeAllLines(lines, true);
    } else
    {
      ProxyAppServer.getInstance().getGarmentMgr().updatePurchaseOrderLine((PurchaseOrderLine) getCurrentObject());
    }
  }

  /**
   * Creates the purchase order line.
   * 
   * @throws Exception
   */
  public void create() throws Exception
  {
    // Same choice as store(): a batch of lines at the common price, or a single new line whose
    // returned ID is copied back onto the current object.
    ArrayList<Integer> lines = verifyOtherLines();
    if (lines != null && lines.size() > 0)
    {
      storeAllLines(lines, true);
    } else
    {
      PurchaseOrderLine po = (PurchaseOrderLine) getCurrentObject();
      po.setID(ProxyAppServer.getInstance().getGarmentMgr().addPurchaseOrderLine(po));
    }
  }

  /**
   * Removing is not done from this form.
   */
  public void remove() throws Exception
  {
  }
  
  /**
   * Creates the GUI.
   */
  protected void jbInit()
  {
    // initialize must run first: it loads the resource bundle, reads the module flags and creates
    // every control that the panel builders below place.
    initialize();
    ABSGridBagPanel headerPanel = jbInitHeaderPanel();
    // The three inner panels: qty, order info, remark
    JPanel orderingQuantitiesPanel = jbInitOrderingQuantitiesPanel();
    JPanel orderingInfoPanel = jbInitOrderingInfoPanel();
    JPanel remarkPanel = jbInitRemarkPanel();

    // The five tabs get indices 0 to 4 in this order, which is what selectTab(index) selects.
    tabbedPanel = new JTabbedPane();
    tabbedPanel.addTab(res.getString("titlePurchaseQuantities_Text"), orderingQuantitiesPanel);
    tabbedPanel.addTab(res.getString("tabOrdering_Info"), orderingInfoPanel);
    tabbedPanel.addTab(res.getString("titleRemark"), remarkPanel);
    tabbedPanel.addTab(res.getString("tabReceived"), receivedTable);
    tabbedPanel.addTab(res.getString("tabWork_Orders"), workOrdersTable);
    this.setLayout(new BorderLayout());
    this.add(headerPanel, BorderLayout.NORTH);
    this.add(tabbedPanel, BorderLayout.CENTER);
  }

  /**
   * Creates the "Purchase order information" panel.
   * 
   * @return the panel.
   */
  protected ABSGridBagPanel jbInitHeaderPanel()
  {
    // Panel with information about purchase order
    int line = 1;
    // Six-column grid; line advances after the last component of each row, so the post-increments
    // decide which controls share a row.
    ABSGridBagPanel headerPanel = new ABSGridBagPanel();
    headerPanel.addFilledComponent(titlePurchaseOrderInformation, line++, 1, 6, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addComponent(lblOrderingStockroom, line, 1);
    headerPanel.addFilledComponent(txtOrderingStockroom, line, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addComponent(lblRequestedDeliveryDate, line, 5);
    headerPanel.addFilledComponent(dfRequestedDeliveryDate, line++, 6, 1, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addComponent(lblSupplier, line, 1);
    headerPanel.addFilledComponent(txtSupplier, line, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    // The two supplier type radio buttons sit side by side in columns 5 and 6.
    headerPanel.addComponent(rbSupplierType.getRBButton(0), line, 5);
    headerPanel.addFilledComponent(rbSupplierType.getRBButton(1), line++, 6, 1, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addComponent(lblOrderNumber, line, 1);
    headerPanel.addComponent(txtOrderNumber, line, 2, 3, 1);
    headerPanel.addComponent(lblPriority, line, 5);
    headerPanel.addFilledComponent(txtPriority, line++, 6, 1, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addComponent(lblOrderStatus, line, 1);
    headerPanel.addComponent(txtOrderStatus, line, 2, 3, 1);
    headerPanel.addComponent(lblPriorityCategory, line, 5);
    headerPanel.addFilledComponent(txtPriorityCategory, line++, 6, 1, 1, GridBagConstraints.HORIZONTAL);

    // Panel with information about product size and quality
    headerPanel.addFilledComponent(titleProduct, line++, 1, 6, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addFilledComponent(lblProduct, line, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addFilledComponent(srfProduct, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addComponent(lblSize, line, 1);
    headerPanel.addComponent(cmbSize, line++, 2, 1, 1);
    headerPanel.addComponent(lblQualityGrade, line, 1);
    headerPanel.addFilledComponent(cmbQualityGrade, line++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    headerPanel.addComponent(lblMarketSegment, line, 1);
    headerPanel.addFilledComponent(cmbMarketSegment, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);

    return headerPanel;
  }

  /**
   * Creates the "Ordering quantities" panel.
   * 
   * @return the panel.
   */
  protected JPanel jbInitOrderingQuantitiesPanel()
  {
    int line = 1;
    // Left columns hold the quantities and columns 3 to 6 hold confirmation data, then price and
    // amount.
    ABSGridBagPanel orderingQuantitiesPanel = new ABSGridBagPanel();
    // North Panel with quantities and confirmation info
    orderingQuantitiesPanel.addFilledComponent(titlePurchaseQuantities, line, 1, 2, 1, GridBagConstraints.HORIZONTAL);
    orderingQuantitiesPanel.addFilledComponent(titleConfirmation, line++, 3, 4, 1, GridBagConstraints.HORIZONTAL);
    orderingQuantitiesPanel.addComponent(lblRequestedStock, line, 1);
    orderingQuantitiesPanel.addComponent(sfRequestedStock, line, 2, 1, 1);
    orderingQuantitiesPanel.addComponent(lblConfirmedAt, line, 3, 2, 1);
    orderingQuantitiesPanel.addComponent(txtConfirmedAt, line++, 5, 1, 1);
    orderingQuantitiesPanel.addComponent(lblRequestedDirectIssue, line, 1);
    orderingQuantitiesPanel.addComponent(txtRequestedDirectIssue, line, 2, 1, 1);
    orderingQuantitiesPanel.addComponent(lblQuantityConfirmed, line, 3, 2, 1);
    orderingQuantitiesPanel.addComponent(txtQuantityConfirmed, line++, 5, 1, 1);
    orderingQuantitiesPanel.addComponent(lblTotalRequested, line, 1);
    orderingQuantitiesPanel.addComponent(txtTotalRequested, line, 2, 1, 1);
    orderingQuantitiesPanel.addComponent(lblConfirmationUser, line, 3, 2, 1);
    orderingQuantitiesPanel.addComponent(txtConfirmationUser, line++, 5, 2, 1);
    orderingQuantitiesPanel.addComponent(lblCancelled, line, 1);
    orderingQuantitiesPanel.addComponent(sfCancelled, line, 2, 1, 1);

    // Price and Amount
    orderingQuantitiesPanel.addFilledComponent(titlePriceAmount, line++, 3, 4, 1, GridBagConstraints.HORIZONTAL);

    orderingQuantitiesPanel.addComponent(lblReceived, line, 1);
    orderingQuantitiesPanel.addComponent(txtReceived, line, 2, 1, 1);
    orderingQuantitiesPanel.addComponent(lblPurchasePrice, line, 3);
    orderingQuantitiesPanel.addComponent(txtPurchasePrice, line, 5, 2, 1);
    orderingQuantitiesPanel.addComponent(txtCurrency, line++, 6, 1, 1);

    orderingQuantitiesPanel.addComponent(lblToBeReceived, line, 1);
    orderingQuantitiesPanel.addComponent(txtToBeReceived, line, 2, 1, 1);
    orderingQuantitiesPanel.addComponent(lblOrderAmount, line, 3);
    orderingQuantitiesPanel.addComponent(txtOrderAmount, line++, 5, 2, 1);

    // Placing the grid at NORTH of a BorderLayout keeps it at its preferred height at the top of
    // the tab.
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(orderingQuantitiesPanel, BorderLayout.NORTH);

    return panel;
  }

  /**
   * Creates the "Ordering info" panel.
   * 
   * @return the panel.
   */
  protected JPanel jbInitOrderingInfoPanel()
  {
    // The financial export panel is always built, but it is added as a tab only when the
    // FININTERFACEPOS module is active.
    JPanel dummyPanel = new JPanel(new BorderLayout());
    JTabbedPane orderingTabbedPane = new JTabbedPane();

    // North panel of the tabbedpane: supplier product information
    JPanel supplierProductInfoPanel = jbInitSupplierProductInfoPanel();
    JPanel exportFinancialInfoPanel = jbInitExportFinancialInfo();

    orderingTabbedPane.add(res.getString("titleSupplierProductInformation"), supplierProductInfoPanel);
    if (moduleFININTERFACEPOS)
    {
      orderingTabbedPane.add(res.getString("titleExportFinantialInfo"), exportFinancialInfoPanel);
    }
    dummyPanel.add(orderingTabbedPane, BorderLayout.NORTH);

    return dummyPanel;
  }

  /**
   * Creates the SupplierProduct info panel.
   * 
   * @return the supplier product info panel.
   */
  protected JPanel jbInitSupplierProductInfoPanel()
  {
    int line = 1;
    // Shows the supplier's own codes and the supplier product data filled in by
    // determineSupplierProduct.
    ABSGridBagPanel supplierProductInfoPanel = new ABSGridBagPanel();
    supplierProductInfoPanel.addFilledComponent(titleSupplierProduct, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
    supplierProductInfoPanel.addComponent(lblProductCode, line, 1);
    supplierProductInfoPanel.addFilledComponent(txtProductCode, line++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    supplierProductInfoPanel.addComponent(lblSizeCode, line, 1);
    supplierProductInfoPanel.addFilledComponent(txtSizeCode, line++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    supplierProductInfoPanel.addComponent(lblDescription, line, 1);
    supplierProductInfoPanel.addFilledComponent(txtDescription, line++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    supplierProductInfoPanel.addComponent(lblMinOrderQuantity, line, 1);
    supplierProductInfoPanel.addComponent(txtMinOrderQuantity, line, 2, 1, 1);
    supplierProductInfoPanel.addComponent(lblDeliveryTerm, line, 3);
    supplierProductInfoPanel.addComponent(txtDeliveryTerm, line++, 4);
    supplierProductInfoPanel.addComponent(lblBoxQuantity, line, 1);
    supplierProductInfoPanel.addComponent(txtBoxQuantity, line, 2, 1, 1);
    supplierProductInfoPanel.addComponent(lblSupplPurchasePrice, line, 3);
    supplierProductInfoPanel.addComponent(txtSupplPurchasePrice, line++, 4);
    supplierProductInfoPanel.addComponent(cbUnique, line++, 2, 3, 1);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(supplierProductInfoPanel, BorderLayout.NORTH);
    return panel;
  }

  /**
   * Used to create the controls of the FinExport panel.
   * 
   * @return a JPanel which is shown when the FININTERFACEPOS module is active.
   */
  protected JPanel jbInitExportFinancialInfo()
  {
    int line = 1;
    // Holds the tax code choice plus the read-only packing and turnover group.
    ABSGridBagPanel exportFinancialInfoPanel = new ABSGridBagPanel();

    exportFinancialInfoPanel.addFilledComponent(titleFinExport, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);

    exportFinancialInfoPanel.addComponent(lblTaxCode, line, 1);
    exportFinancialInfoPanel.addComponent(cmbTaxCodes, line, 2);
    exportFinancialInfoPanel.addComponent(lblPacking, line, 3);
    exportFinancialInfoPanel.addComponent(txtPacking, line++, 4);

    exportFinancialInfoPanel.addComponent(lblTurnOverGroup, line, 1);
    exportFinancialInfoPanel.addFilledComponent(txtTurnoverGroup, line++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(exportFinancialInfoPanel, BorderLayout.NORTH);
    return panel;
  }

  /**
   * Creates the PO line remark panel.
   * 
   * @return the remark panel.
   */
  protected JPanel jbInitRemarkPanel()
  {
    ABSGridBagPanel remarkPanel = new ABSGridBagPanel();
    // The remark area fills both directions inside its grid.
    remarkPanel.addFilledComponent(titleRemark, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
    remarkPanel.addFilledComponent(txtRemark, 2, 1, 4, 1, GridBagConstraints.BOTH);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(remarkPanel, BorderLayout.NORTH);
    return panel;
  }

  /**
   * Initializes controls instances.
   */
  protected void initialize()
  {
    // The bundle is loaded first because every initializer below reads labels from it, and the
    // modules are read before the panels that depend on them.
    res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

    initializeModules();
    initializeHeaderPanel();
    initializeOrderingQuantitiesPanel();
    initializeOrderingInfoPanel();
    initializeRemarkPanel();
    initializeReceivedTablePanel();
    initializeWorkOrdersTablePanel();
  }

  /**
   * Perform module initialization.
   */
  protected void initializeModules()
  {
    try
    {
      // Each flag is checked against the plant code of the current business unit; an exception
      // stops the remaining checks, which keep their defaults.
      hasFifo = ProxyAppServer.getInstance()
                              .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FIFOVALUATION");
      hasApparelInterface = ProxyAppServer.getInstance()
                                          .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE");
      hasTransferStock = ProxyAppServer.getInstance()
                                       .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRANSFERSTOCK");
      moduleFININTERFACEPOS = ProxyAppServer.getInstance()
                                            .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FININTERFACEPOS");
      this.moduleERPINTEGRATION = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "ERPINTEGRATION");
      this.modulePSPOOS = ProxyAppServer.getInstance()
                                        .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
      // Integer setting read into the protected field for this form and its subclasses.
      this.ssUseSupplierModels = ProxyAppServer.getInstance().getIntegerSettingValue("USESUPPLIERMODELS");
      this.hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "ADVANCEDPURCHASING");
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Initializes the "Purchase order information" panel.
   */
  protected void initializeHeaderPanel()
  {
    titlePurchaseOrderInformation = new JABSFaddingLabel();
    titlePurchaseOrderInformation.setText(res.getString("titlePurchaseOrderInformation"));
    lblOrderingStockroom = new JLabel();
    lblOrderingStockroom.setText(res.getString("lblOrderingStockroom"));
    txtOrderingStockroom = new JABSRedisplayField();
    txtOrderingStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblSupplier = new JLabel();
    lblSupplier.setText(res.getString("lblSupplier_Text1"));
    txtSupplier = new JABSRedisplayField();
    txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblOrderNumber = new JLabel();
    lblOrderNumber.setText(res.getString("lblOrderNumber_Text1"));
    txtOrderNumber = new JABSRedisplayField();
    txtOrderNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblOrderStatus = new JLabel();
    lblOrderStatus.setText(res.getString("lblOrderStatus"));
    txtOrderStatus = new JABSRedisplayField();
    txtOrderStatus.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblRequestedDeliveryDate = new JLabel();
    lblRequestedDeliveryDate.setText(res.getString("lblRequestedDeliveryDate"));
    dfRequestedDeliveryDate = new JABSDateField();
    rbSupplierType = new SupplierTypeRBtnModel().createABSRBBtnGroup();

    lblPriority = new JLabel();
    lblPriority.setText(res.getString("lblPriority"));
    txtPriority = new JABSRedisplayField();
    txtPriority.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblPriorityCategory = new JLabel();
    lblPriorityCategory.setText(res.getString("lblPriorityCategory"));
    txtPriorityCategory = new JABSRedisplayField();
    txtPriorityCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    titleProduct = new JABSFaddingLabel();
    titleProduct.setText(res.getString("titleProduct_Text"));
    lblProduct = new JLabel();
    lblProduct.setText(res.getString("lblProduct_Text"));
    // Product search of type 'B', filtered for the multi-plant setting, required, and limited to
    // merchandise types 1, 2, 3 and 4.
    srfProduct = new JABSProductSearchField();
    srfProduct.setType('B');
    srfProduct.setFilterForMultiPlantSetting();
    srfProduct.setNotNull(true);
    srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfProduct.setAllowedTypesOfMerchandize(1, 3, 2, 4);
    // Every product selection goes through actionProductSelected, which refreshes sizes and the
    // supplier product data.
    srfProduct.addActionListener(new ActionListener()
        {
          // If there has been a selection in the srfProduct,
          // the product changed, so reapply size filtering
            public void actionPerformed(ActionEvent e)
            {
              actionProductSelected();
            }
          });
    lblProduct.setLabelFor(srfProduct);

    lblSize = new JLabel();
    lblSize.setText(res.getString("lblSize_Text"));
    cmbSize = SizeDefinitionComboBox.createComboBox();
    cmbSize.setNotNull(true);
    cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbSize.setChangeBackgroundColorWhenDisabled(false);
    lblSize.setLabelFor(cmbSize);
    // A size change looks up the supplier product again and re-runs the out-of-service check.
    cmbSize.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
              actionSizeSelected();
            }
          });
    lblQualityGrade = new JLabel();
    lblQualityGrade.setText(res.getString("cmbQualityGrade"));
    cmbQualityGrade = QualityGradeComboBox.createComboBox();
    cmbQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbQualityGrade.setChangeBackgroundColorWhenDisabled(false);
    // A quality grade change only affects the out-of-service check, not the supplier product.
    cmbQualityGrade.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
              actionCheckOutOfService();
            }
          });
    lblQualityGrade.setLabelFor(cmbQualityGrade);
    cmbQualityGrade.setNotNull(true);
    lblMarketSegment = new JLabel(res.getString("lblMarketSegment"));
    // Created empty; mapObjectToScreen fills it with refresh(true) only when it is visible.
    cmbMarketSegment = MarketSegmentComboBox.createEmptyComboBox();
    lblMarketSegment.setLabelFor(this.cmbMarketSegment);
  }

  /**
   * Initializes the "Ordering quantities" panel.
   */
  protected void initializeOrderingQuantitiesPanel()
  {
    titlePurchaseQuantities = new JABSFaddingLabel();
    titlePurchaseQuantities.setText(res.getString("titlePurchaseQuantities_Text"));

    lblRequestedStock = new JLabel();
    lblRequestedStock.setText(res.getString("lblRequestedStock_Text"));
    sfRequestedStock = new JABSSpinField();
    // Requested stock is required and limited to 0 to 99999.
    sfRequestedStock.setMinMaxValues(0, 99999);
    sfRequestedStock.setNotNull(true);
    sfRequestedStock.addChangeListener(new QuantityStockChangeListener());
    lblRequestedStock.setLabelFor(sfRequestedStock);

    lblRequestedDirectIssue = new JLabel();
    lblRequestedDirectIssue.setText(res.getString("lblRequestedDirectIssue_Text"));
    txtRequestedDirectIssue = new JABSRedisplayField();
    txtRequestedDirectIssue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblTotalRequested = new JLabel();
    lblTotalRequested.setText(res.getString("lblTotalRequested_Text"));
    txtTotalRequested = new JABSRedisplayField();
    txtTotalRequested.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblCancelled = new JLabel();
    lblCancelled.setText(res.getString("lblCancelled_Text"));
    sfCancelled = new JABSSpinField();
    // Initial range only; mapObjectToScreen replaces it with the line's own range.
    sfCancelled.setMinMaxValues(0, 999);
    sfCancelled.addChangeListener(new QuantityCancelledChangeListener());
    lblCancelled.setLabelFor(sfCancelled);

    lblReceived = new JLabel();
    lblReceived.setText(res.getString("lblReceived_Text"));
    txtReceived = new JABSRedisplayField();
    txtReceived.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblToBeReceived = new JLabel();
    lblToBeReceived.setText(res.getString("lblToBeReceived_Text"));
    txtToBeReceived = new JABSRedisplayField();
    txtToBeReceived.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    titleConfirmation = new JABSFaddingLabel();
    titleConfirmation.setText(res.getString("titleConfirmation_Text"));

    lblConfirmedAt = new JLabel();
    lblConfirmedAt.setText(res.getString("lblConfirmedAt_Text"));
    txtConfirmedAt = new JABSDateField();
    // The confirmed date is required and is set up as an end date; each change goes to
    // actionConfirmDateChanged.
    txtConfirmedAt.setNotNull(true);
    txtConfirmedAt.setEndDateField();
    txtConfirmedAt.addDateChangeListener(new DateChangeListener()
        {
            public void dateChanged(DateChangeEvent e)
            {
              actionConfirmDateChanged();
            }
          });

    lblQuantityConfirmed = new JLabel();
    lblQuantityConfirmed.setText(res.getString("lblQuantityConfirmed_Text"));
    txtQuantityConfirmed = new JABSSpinField();
    txtQuantityConfirmed.setMinMaxValues(0, 999);

    lblConfirmationUser = new JLabel();
    lblConfirmationUser.setText(res.getString("lblConfirmationUser_Text"));
    txtConfirmationUser = new JABSRedisplayField();
    txtConfirmationUser.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    titlePriceAmount = new JABSFaddingLabel();
    titlePriceAmount.setText(res.getString("titlePriceAmount_Text"));

    lblPurchasePrice = new JLabel();
    lblPurchasePrice.setText(res.getString("lblPurchasePrice_Text"));
    // Fraction digits are replaced by the currency decimals in mapObjectToScreen.
    txtPurchasePrice = new JABSRealTextField(10,2);
    txtPurchasePrice.setNotNull(true);
    txtPurchasePrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtPurchasePrice.setHorizontalAlignment(SwingConstants.RIGHT);
    lblPurchasePrice.setLabelFor(txtPurchasePrice);
    // Leaving the price field recomputes the order amount from the total, the cancelled quantity
    // and the new price.
    txtPurchasePrice.addFocusListener(new FocusAdapter()
      {
        public void focusLost(FocusEvent e)
        {
          reCalculateOrderAmount();
        }
      });

    txtCurrency = new JABSRedisplayField();
    txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    
    lblOrderAmount = new JLabel();
    lblOrderAmount.setText(res.getString("lblOrderAmount_Text"));
    txtOrderAmount = new JABSRedisplayField();
    txtOrderAmount.setHorizontalAlignment(SwingConstants.RIGHT);
    txtOrderAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

  }

  /**
   * Initializes the ordering info panels.
   */
  protected void initializeOrderingInfoPanel()
  {
    initializeSupplierProductInfoPanel();
    initializeExportFinancialInfoPanel();
  }

  /**
   * Initializes the SupplierProduct panel.
   */
  protected void initializeSupplierProductInfoPanel()
  {
    titleSupplierProduct = new JABSFaddingLabel();
    titleSupplierProduct.setText(res.getString("titleSupplierProduct_Text"));
    lblProductCode = new JLabel();
    lblProductCode.setText(res.getString("lblProductCode_Text"));
    txtProductCode = new JABSStringTextField();
    // Both supplier code fields accept at most 30 characters.
    txtProductCode.setNoOfChars(30);
    txtProductCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblProductCode.setLabelFor(txtProductCode);
    lblSizeCode = new JLabel();
    lblSizeCode.setText(res.getString("lblSizeCode_Text"));
    txtSizeCode = new JABSStringTextField();
    txtSizeCode.setNoOfChars(30);
    txtSizeCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblSizeCode.setLabelFor(txtSizeCode);
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSRedisplayField();
    txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblMinOrderQuantity = new JLabel();
    lblMinOrderQuantity.setText(res.getString("lblMinOrderQuantity_Text"));
    txtMinOrderQuantity = new JABSRedisplayField();
    txtMinOrderQuantity.setHorizontalAlignment(SwingConstants.RIGHT);
    txtMinOrderQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblBoxQuantity = new JLabel();
    lblBoxQuantity.setText(res.getString("lblBoxQuantity_Text"));
    txtBoxQuantity = new JABSRedisplayField();
    txtBoxQuantity.setHorizontalAlignment(SwingConstants.RIGHT);
    txtBoxQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblDeliveryTerm = new JLabel();
    lblDeliveryTerm.setText(res.getString("lblDeliveryTerm_Text"));
    txtDeliveryTerm = new JABSRedisplayField();
    txtDeliveryTerm.setHorizontalAlignment(SwingConstants.RIGHT);
    txtDeliveryTerm.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblSupplPurchasePrice = new JLabel();
    lblSupplPurchasePrice.setText(res.getString("lblSupplPurchasePrice_Text"));
    txtSupplPurchasePrice = new JABSRealTextField(8,2);
    txtSupplPurchasePrice.setHorizontalAlignment(SwingConstants.RIGHT);
    txtSupplPurchasePrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    cbUnique = new JABSCheckBox();
    cbUnique.setText(res.getString("cbUnique_Text"));
  }

  /**
   * Initializes the controls of the "Export finantial info" panel.
   */
  protected void initializeExportFinancialInfoPanel()
  {
    titleFinExport = new JABSFaddingLabel();
    titleFinExport.setText(res.getString("lblTitleFinExport"));
    lblTaxCode = new JLabel();
    lblTaxCode.setText(res.getString("lblTaxCode"));// Tax code

    // Option index 0 is the tax choice and index 1 the resale choice, as built by
    // TaxCodesCmbModel.
    cmbTaxCodes = new TaxCodesCmbModel().createComboBox();
    cmbTaxCodes.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblTaxCode.setLabelFor(cmbTaxCodes);

    lblPacking = new JLabel();
    lblPacking.setText(res.getString("lblPacking"));// Packing
    txtPacking = new JABSRedisplayField();
    txtPacking.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblPacking.setLabelFor(txtPacking);

    lblTurnOverGroup = new JLabel();
    lblTurnOverGroup.setText(res.getString("lblTurnOverGroup"));// Turnover Group
    txtTurnoverGroup = new JABSRedisplayField();
    txtTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblTurnOverGroup.setLabelFor(txtTurnoverGroup);
  }

  /**
   * Initializes the remark panel.
   */
  protected void initializeRemarkPanel()
  {
    titleRemark = new JABSFaddingLabel();
    titleRemark.setText(res.getString("titleRemark"));
    txtRemark = new JABSTextArea();
    // The remark is limited to 300 characters.
    txtRemark.setNoOfChars(300);
    txtRemark.setPreferredSize(new Dimension(450, 150));
  }

  /**
   * Initializes the "received in stock" panel.
   */
  protected void initializeReceivedTablePanel()
  {
    // Both tables receive this form so they can work with the current line.
    receivedTable = new PurchaseOrderReceiveInStockTable(this);
    receivedTable.setPreferredSize(new Dimension(300, 100));
  }

  /**
   * Initializes the "work orders" panel.
   */
  protected void initializeWorkOrdersTablePanel()
  {
    workOrdersTable = new PurchaseWorkOrderLinesTable(this);
    workOrdersTable.setPreferredSize(new Dimension(300, 100));
    // Selecting a work order line shows its work order in the same table component.
    workOrdersTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent e)
          {
            actionWOSelected();
          }
        });
  }

  /**
   * Action selected when the selection in the work orders lines table changes.
   */
  protected void actionWOSelected()
  {
    // Selection events also fire when the selection is cleared; a row below zero is ignored.
    if (workOrdersTable.getTable().getSelectedRow() < 0)
    {
      return;
    }
    // The view row is converted to a model row because the table's view order can differ from its
    // model order.
    WorkOrder wo = ((WorkOrderLine) workOrdersTable.getTableModel().getObjectAt(
        workOrdersTable.getTable().convertViewRowToModelRow(workOrdersTable.getTable().getSelectedRow()))).getWorkOrder();
    workOrdersTable.setWorkOrder(wo);
  }

  /**
   * Recalculates the product and size codes and description.
   * 
   * @param product
   * @param size
   */
  protected void determineSupplierProduct(Product product, SizeDefinition size)
  {
    // For type 1 orders the product's own code, size code (only when adding) and description are
    // shown first; a supplier product found below overwrites them.
    if (po.getPurchaseorderType() == 1)
    {
      if (addMode)
      {
        txtProductCode.setText(product != null && product.getCode() != null ? product.getCode() : "");
        txtSizeCode.setText(size != null && size.getCode() != null ? size.getCode() : "");
      }
      if (product != null && product.getDescription(ABSSettings.getCurrentLanguage()) != null
          && product.getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null)
        txtDescription.setText(product.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
    }
    // Without a product all supplier fields are cleared and no lookup is made.
    if (product == null)
    {
      txtProductCode.clearField();
      txtSizeCode.setText("");
      txtDescription.clearField();
      return;
    }
    // Without a size only the size code is cleared; the other fields keep their values.
    if (size == null)
    {
      txtSizeCode.setText("");
      return;
    }
    // nothing to do if product and size did not change
    if (prevProduct != null && prevProduct.getID() == product.getID() && prevSize != null && prevSize.getID() == size.getID())
    {
      return;
    }
    prevProduct = product;
    prevSize = size;
    // Cleared before the lookup so a failed lookup leaves it null.
    supplierProduct = null;
    try
    {
      // Looks up the supplier product and its price valid on the order date for the header's
      // supplier, product and size.
      supplierProduct = (SupplierProduct) ProxyAppServer.getInstance()
                                                        .getProductMgr()
                                                        .getSupplierProductAndPriceForDate(po.getSupplier().getID(), product.getID(),
                                                            size.getID(), ABSUtil.fromDateToLong(po.getOrderDate()));
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    if (supplierProduct != null)
    {
      txtDescription.setText(supplierProduct.getSupplierProductDescription());
      txtMinOrderQuantity.setText(supplierProduct.getMinOrderQty() + "");
      txtBoxQuantity.setText(supplierProduct.getBoxQuantity() + "");
      txtDeliveryTerm.setText(supplierProduct.getDeliveryDay().getDays() + "");
      cbUnique.setSelected(supplierProduct.isUnique());

      IPOPrice price = null;
      try
      {
        // The volume price uses the total of this line plus other lines of the same supplier
        // product; if the total field is not a number the price is skipped.
        price = supplierProduct.getVolumeDiscountPriceForQuantity(getTotalRequested(Double.valueOf(txtTotalRequested.getText()),
            sfCancelled.getIntValue()));
      } catch (NumberFormatException e)
      {
        // it's OK to discard the number format exception
      }
      // With no volume price the supplier price field keeps its previous value.
      if (price != null)
      {
        txtSupplPurchasePrice.setValue(price.getPrice());
      }
      txtRemark.setText(supplierProduct.getRemark());
    } else
    {
      // No supplier product: its fields are emptied and the unique flag is cleared.
      txtDescription.setText("");
      txtMinOrderQuantity.setText("");
      txtBoxQuantity.setText("");
      txtDeliveryTerm.setText("");
      txtSupplPurchasePrice.setText("");
      txtRemark.setText("");
      cbUnique.setSelected(false);
    }
    // Only when adding, requested stock is raised to the minimum order quantity: 5 requested with
    // a minimum of 12 becomes 12, then total, price and amount follow.
    if (addMode && supplierProduct != null)
    {
      // use minimum only for add, not modify
      if (sfRequestedStock.getIntValue() < supplierProduct.getMinOrderQty())
      {
        sfRequestedStock.setIntValue((int) supplierProduct.getMinOrderQty());
      }
      recalculateOrderedQuantity(sfRequestedStock.getIntValue());
      IPOPrice price = supplierProduct.getVolumeDiscountPriceForQuantity(getTotalRequested(Double.valueOf(txtTotalRequested.getText()),
          sfCancelled.getIntValue()));
      if (price != null)
      {
        txtPurchasePrice.setValue(price.getPrice());
        reCalculateOrderAmount();
      }
      // The supplier's codes replace the product codes set above for type 1 orders.
      txtProductCode.setText(supplierProduct.getSupplierProductCode());
      txtSizeCode.setText(supplierProduct.getSupplierSizeCode());
      if (moduleFININTERFACEPOS)
      {
        txtPacking.setText(getPackingValue(supplierProduct.getPacking()));

        if (supplierProduct.getTurnoverGroup() != null)
          txtTurnoverGroup.setText(
              supplierProduct.getTurnoverGroup().getCode(),
              supplierProduct.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) != null ? supplierProduct
                  .getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
        else
          txtTurnoverGroup.clearField();
      }
    }
    // The spinner then steps in whole boxes: with a box quantity of 6 it moves 0, 6, 12.
    if (supplierProduct != null && supplierProduct.getBoxQuantity() > 0)
    {
      // spin by the box quantity
      sfRequestedStock.setSpinStep((int) supplierProduct.getBoxQuantity());
    } else
    {
      sfRequestedStock.setSpinStep(1);
    }
  }

  /**
   * Action that is triggered after another product is selected.
   */
  public void actionProductSelected()
  {
    // Reselecting the product of the last lookup changes nothing.
    Product product = srfProduct.getSelectedProduct();
    if (product != null && prevProduct != null && prevProduct.getID() == product.getID())
    {
      return;
    }
    // Clear Size selection
    if (product == null)
    {
      // Clearing the product clears the size; determineSupplierProduct below then empties the
      // supplier fields.
      cmbSize.clearField();
    }
    // Refresh size combo for selected product
    if (product != null)
    {
      // Same rule as enableDisableControls for the unique checkbox, applied again for the new
      // product.
      boolean enableForSMG = isCustomerSMG && !completeOrCancelStatus && po.getSupplier().getSupplierType() == 0;
      cbUnique.setEnabled(addMode || waitForApprove || enableForSMG);

      
      // In a normal stockroom merchandise type 4 is rejected; in a service/emblem stockroom it is
      // rejected only when the header has a customer. Each rejection shows a message and clears
      // the product.
      if (!stockRoomIsServiceEmblem)
      {
        // for normal stockrooms if selected product is emblem (not unique)=> error message
        if (product.getTypeOfMerchandise() == 4)
        {
          JOptionPane.showMessageDialog(this, res.getString("msgStocknotServiceEmblems"));
          srfProduct.setPersistentObject(null);
          return;
        }
      } else
      // for service/ emblem stockrooms if selected product is emblem
      // and has customerowned emblems: error message
      if (product.getTypeOfMerchandise() == 4 && this.hasCustomerLinkID)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgEmblemNotOrderByCustomerOwned"));
        srfProduct.setPersistentObject(null);
        return;
      }


      // Allowed products of merchandise type 4 are never unique.
      if (product.getTypeOfMerchandise() == 4)
      {
        cbUnique.setSelected(false);
        cbUnique.setEnabled(false);
      }


      // Sizes are refilled before determineSupplierProduct reads the selected size.
      refreshSizeForProductSelected(product);
    }
    determineSupplierProduct(product, (SizeDefinition) cmbSize.getSelectedItem());
    this.actionCheckOutOfService();
  }

  /**
   * It refreshes the size combobox depending on the supplier type.
   */
  protected void refreshSizeForProductSelected(Product product)
  {
    // Only supplier type 0 limits the sizes to that supplier; unlike mapObjectToScreen no buyer
    // code is checked.
    if (po.getSupplier().getSupplierType() == 0)
    {
      cmbSize.refreshWithoutStarForExternalSupplier(product.getID(), ((PurchaseOrderHeader) getParentObject()).getSupplier().getID());
    } else
    {
      cmbSize.refreshWithoutStar(product.getID());
    }
  }

  /**
   * Action that is triggered after another size is selected.
   */
  public void actionSizeSelected()
  {
    // Uses the current product and the new size, then re-checks out-of-service.
    determineSupplierProduct(srfProduct.getSelectedProduct(), (SizeDefinition) cmbSize.getSelectedItem());
    this.actionCheckOutOfService();
  }

  /**
   * Recalculates ordered quantity and to be received.
   * 
   * @param orderedStock
   */
  protected void recalculateOrderedQuantity(int orderedStock)
  {
    // The totals are only recalculated when adding or waiting for approval; otherwise the stored
    // quantities stay.
    if (!addMode && !waitForApprove)
    {
      return;
    }
    // Total is requested stock plus the direct issue quantity.
    long ordered = (orderedStock + Integer.parseInt(txtRequestedDirectIssue.getText()));
    if (supplierProduct != null)
    {
      // With a supplier product the total is raised to its minimum and rounded up to full boxes:
      // 10 with a minimum of 12 becomes 12, and a box of 5 then adds 3 to give 15.
      if (ordered < supplierProduct.getMinOrderQty())
      {
        ordered = supplierProduct.getMinOrderQty();
      }
      // A box quantity of 1 or less means no rounding.
      if (supplierProduct.getBoxQuantity() > 1 && ((ordered % supplierProduct.getBoxQuantity()) > 0))
      {
        ordered += supplierProduct.getBoxQuantity() - (ordered % supplierProduct.getBoxQuantity());
      }
    }
    txtTotalRequested.setText(ordered + "");
    // To be received is total minus cancelled minus received, shown as 0 when negative.
    long toBeReceived = (ordered - sfCancelled.getIntValue() - Integer.parseInt(txtReceived.getText()));
    txtToBeReceived.setText((toBeReceived >= 0 ? toBeReceived : 0) + "");
    // The price is recalculated before the amount so that the amount uses the new price.
    reCalculatePurchasePrice(ordered);
    reCalculateOrderAmount();
  }

  /**
   * Recalculates the purchase price if the SupplierProduct has volume discount
   * 
   * @param qtyOrdered
   *          quantity ordered
   */

  public void reCalculatePurchasePrice(long qtyOrdered)
  {
    // Without a supplier product the entered price stays.
    if (supplierProduct == null)
    {
      return;
    }
    // The volume tier is chosen on this total plus the other lines of the same supplier product;
    // no tier leaves the price unchanged.
    IPOPrice price = supplierProduct.getVolumeDiscountPriceForQuantity(getTotalRequested(qtyOrdered, sfCancelled.getIntValue()));
    if (price != null)
    {
      txtPurchasePrice.setValue(price.getPrice());
    }
  }

  /**
   * Triggered when the cancelled quantity is changed
   */

  protected void recalculateToBeReceived(int cancelled)
  {
    // Empty fields are set to "0" so the parsing below cannot fail on them.
    if (txtTotalRequested.getText().equals(""))
      txtTotalRequested.setText("0");
    if (txtRequestedDirectIssue.getText().equals(""))
      txtRequestedDirectIssue.setText("0");
    if (txtReceived.getText().equals(""))
      txtReceived.setText("0");
    // Cancelled may not exceed ordered minus received: 10 ordered and 7 received allow at most 3.
    // A larger value only shows a message; validateObject repeats the check on save.
    if (cancelled > Integer.parseInt(txtTotalRequested.getText()) - Integer.parseInt(txtReceived.getText()))
    {
      JOptionPane.showMessageDialog(this, res.getString("msgCancelled_quantity"));
      return;
    }
    long toBeReceived = (Integer.parseInt(txtTotalRequested.getText()) - cancelled - Integer.parseInt(txtReceived.getText()));
    txtToBeReceived.setText((toBeReceived >= 0 ? toBeReceived : 0) + "");
    // The amount uses the new cancelled quantity and the current price.
    this.txtOrderAmount.setText(numberformat.format((Integer.parseInt(txtTotalRequested.getText()) - cancelled) * txtPurchasePrice.getValue()));
  }

  /**
   * Recalculates the order amount.
   */
  protected void reCalculateOrderAmount()
  {
    // Amount is (total minus cancelled) times price, formatted with the currency's invoice
    // decimals.
    this.txtOrderAmount.setText(numberformat.format((Integer.parseInt(txtTotalRequested.getText()) - this.sfCancelled.getIntValue())
        * txtPurchasePrice.getValue()));
  }

  /**
   * Triggered on change of confirmed at date.
   */
  protected void actionConfirmDateChanged()
  {
    // No date or the maximum date means unconfirmed: the confirmed quantity is locked and cleared.
    Date confirmDate = txtConfirmedAt.getSQLDate();
    if (confirmDate == null || ABSUtil.compareSQLDates(confirmDate, ABSUtil.getABSMaxDate()) == 0)
    {
      txtQuantityConfirmed.setEnabled(false);
      txtQuantityConfirmed.clearField();
    } else
    {
      txtQuantityConfirmed.setEnabled(true);
      // Otherwise it defaults to the open quantity: 10 ordered and 2 cancelled gives 8.
      txtQuantityConfirmed.setIntValue(Integer.parseInt(this.txtTotalRequested.getText()) - this.sfCancelled.getIntValue());
      txtQuantityConfirmed.setSpinStep(1);
    }
  }

  /**
   * Validates the object before continuing with store. The validate object calls the validate
   * object on the parent.
   * 
   * @return true if the object is valid.
   */
  protected boolean validateObject()
  {
    // The parent validation runs first; its failure stops every check below.
    boolean ret = super.validateObject();
    if (!ret)
    {
      return false;
    }
    // Same limit as recalculateToBeReceived; here it stops the save.
    if (sfCancelled.getIntValue() > Integer.parseInt(txtTotalRequested.getText()) - Integer.parseInt(txtReceived.getText()))
    {
      JOptionPane.showMessageDialog(this, res.getString("msgCancelled_quantity"));
      return false;
    }
    // Without advanced purchasing an editable confirmed date earlier than today is rejected.
    if (!hasAdvancedPurchasing)
      if (txtConfirmedAt.isEnabled() && (ABSUtil.compareSQLDates(txtConfirmedAt.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) < 0))
      {
        JOptionPane.showMessageDialog(this, res.getString("msgConfirm_date_should"));
        return false;
      }
    // Reloads the parent header so the price checks use the current order type.
    po = (PurchaseOrderHeader) getParentObject();
    // An external order needs a price above zero and an internal one a price of at least zero;
    // this is only a warning, the save goes on, and the advanced purchasing subclass skips it.
    boolean noPriceForExternalPO = po.getPurchaseorderType() == 0 && this.txtPurchasePrice.isEnabled()
        && this.txtPurchasePrice.getValue() <= 0.0d;
    boolean noPriceForInternalPO = po.getPurchaseorderType() == 1 && this.txtPurchasePrice.isEnabled()
        && this.txtPurchasePrice.getValue() < 0.0d;
    if ((noPriceForExternalPO || noPriceForInternalPO) && !(this instanceof JPurchaseOrderLineForAdvancedPurchasing))
    {
      JOptionPane.showMessageDialog(this, res.getString("msgPurchase_Price_should"), res.getString("msgWarning"),
          JOptionPane.WARNING_MESSAGE);
    }
    // check the cancelled qty against the shipped qty
    try
    {
      // When the shipped quantity check fails, the error is reported and the save is stopped.
      if (this.sfCancelled.getIntValue() > 0)
      {
        DTONumber2 dto = ProxyAppServer.getInstance().getGarmentMgr().checkShippedQty(this.getCurrentObject().getID(),
            this.sfCancelled.getIntValue());
        if (dto != null && dto.getID() - dto.getNumber2() < dto.getNumber())
        {
          String msg = String.format(res.getString("msgCheckQtyCanceled"), dto.getID() - dto.getNumber(), dto.getNumber());
          JOptionPane.showMessageDialog(this, msg, res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
          return false;
        }
      }
   
    } catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      return false;
    }

    // confirmation required if there are other lines with same product having a different price
    if (((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel().getParentPresentationObject().getMode() != 2)
    {
      ArrayList<Integer> lines = verifyOtherLines();
      if (lines != null && lines.size() > 0)
      {
        try
        {
          storeAllLines(lines, false);
        } catch (Exception e)
        {
          ExceptionHandler.handle(e);
        }
      }
    }


    try
    {
      boolean oos = false;
      // The supplier is loaded again to get its supplying stockroom; without one the ID is -1.
      Supplier supplier = (Supplier) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(this.po.getSupplier().getID(), Supplier.class);
      long idSupplStockRoomID = supplier != null ? supplier.getSupplyingStockroom() != null ? supplier.getSupplyingStockroom().getID() : -1
          : -1;
      oos = ProxyAppServer.getInstance()
                          .getStockRoomMgr()
                          .checkOutOfService(idSupplStockRoomID, srfProduct.getSelectedProduct().getID(),
                              ((SizeDefinition) this.cmbSize.getSelectedItem()).getID(), ((QualityGrade) this.cmbQualityGrade.getSelectedItem()).getID(),
                              null, -1);

      OOSRestriction oosRestriction = this.getStockRoomOOSRestriction(idSupplStockRoomID, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
      int restriction = oosRestriction != null ? (int) oosRestriction.getID() : -1;
      // With restriction 5 an out-of-service item is allowed only while the supplying stockroom's
      // actual stock covers the requested stock; restriction 2 blocks the save.
      if (oos && restriction == 5)
      {
        String suplStockCode = supplier != null ? supplier.getSupplyingStockroom() != null ? supplier.getSupplyingStockroom().getCode() : "" : "";
        long actualStock = ProxyAppServer
            .getInstance()
            .getStockRoomMgr()
            .getActualStock(idSupplStockRoomID, srfProduct.getSelectedProduct().getID(),
                ((SizeDefinition) this.cmbSize.getSelectedItem()).getID(),
                ((QualityGrade) this.cmbQualityGrade.getSelectedItem()).getID(), !cbUnique.isSelected());
        if ((int) actualStock < this.sfRequestedStock.getIntValue())
        {
          String msg = String.format(res.getString("msgOOSCheck"), suplStockCode, actualStock);
          JOptionPane.showMessageDialog(this, msg, res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
          return false;
        }
      } else if (oos && restriction == 2)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgCannotSaveOOS"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        return false;
      }

    } catch (Exception ex)
    {
      System.out.println(ex.getMessage());
    }

    return true;
  }

  /**
   * Calculates the total ordered quantity, adding the quantities of the other lines with the same
   * supplier product.
   * 
   * @param totalRequested
   * @param cancelled
   * @return the total ordered quantity
   */
  private double getTotalRequested(double totalRequested, int cancelled)
  {
    // Without a supplier product the given quantity is returned unchanged.
    double qty = totalRequested;
    if (this.supplierProduct == null)
      return qty;

    JABSTablePanel tablePanel = ((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel();
    ArrayList all = tablePanel.getTableModel().getDataArray();
    if (all == null || all.size() == 0)
    {
      return qty;
    }
    // In mode 2 the selected row is the line being edited and is skipped so it is not counted
    // twice.
    int row = -1;
    if (this.getMode() == 2)
    {
      row = tablePanel.getTable().convertViewRowToModelRow(tablePanel.getTable().getSelectedRow());
    }

    for (int i = 0; i < tablePanel.getTableModel().getRowCount(); i++)
    {
      if (i != row)
      {
        PurchaseOrderLine pol = (PurchaseOrderLine) tablePanel.getTableModel().getObjectAt(i);
        if (isSameSupplierProduct(pol))
        {
          // Adds each other line's open quantity: this line at 10 plus one other line ordered 20
          // with 5 cancelled gives 25.
          qty += pol.getQuantityOrdered() - pol.getQuantityCancelled();
        }
      }
    }
    return qty;
  }

  /**
   * Checks if the po line has product from the current supplier product
   * 
   * @param pol
   *          PurchaseOrderLine
   * @return boolean
   */
  private boolean isSameSupplierProduct(PurchaseOrderLine pol)
  {
    if (this.supplierProduct == null)
      return false;

    // A line matches when its product and size IDs both equal one product/size pair of the
    // supplier product.
    Iterator it = this.supplierProduct.getAllProductSizes().iterator();
    ProductSizePerSupProduct obj;
    while (it.hasNext())
    {
      obj = (ProductSizePerSupProduct) it.next();
      if (obj.getProduct().getID() == pol.getProduct().getID() && obj.getSizeDefinition().getID() == pol.getSizeDefinition().getID())
        return true;
    }
    return false;
  }

  private void recalculatePrices(double totalRequested, int cancelled)
  {
    // The supplier price field always follows the volume tier; the purchase price and amount
    // follow it only when adding.
    if (this.supplierProduct != null)
    {
      IPOPrice price = this.supplierProduct.getVolumeDiscountPriceForQuantity(getTotalRequested(totalRequested, cancelled));
      if (price != null)
      {
        this.txtSupplPurchasePrice.setValue(price.getPrice());
        if (this.addMode)
        {
          this.txtPurchasePrice.setValue(price.getPrice());
          reCalculateOrderAmount();
        }
      }
    }
  }

  private ArrayList<Integer> verifyOtherLines()
  {
    // Only the wait-for-approve case, or the confirmation tab in status "20" or "25", checks other
    // lines; otherwise null means store this line alone.
    if (!waitForApprove && (!confirmMode || !sendOrConfirmStatus))
    {
      return null;
    }
    ArrayList<Integer> otherLines = new ArrayList<Integer>();

    JABSTablePanel tablePanel = ((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel();
    ArrayList all = tablePanel.getTableModel().getDataArray();
    if (all == null || all.size() == 0)
    {
      return null;
    }
    int row = -1;
    if (this.getMode() == 2)
    {
      row = tablePanel.getTable().convertViewRowToModelRow(tablePanel.getTable().getSelectedRow());
    }

    for (int i = 0; i < tablePanel.getTableModel().getRowCount(); i++)
    {
      if (i != row)
      {
        PurchaseOrderLine pol = (PurchaseOrderLine) tablePanel.getTableModel().getObjectAt(i);
        // Lines of the same supplier product whose price differs from the price field are
        // collected as model rows.
        if (isSameSupplierProduct(pol) && pol.getPurchasePrice() != this.txtPurchasePrice.getValue())
        {
          otherLines.add(i);
        }
      }
    }
    if (otherLines.size() > 0)
    {
      int ret = JOptionPane.showConfirmDialog(this, res.getString("msgDifferentPrice"), res.getString("msgQuestion"),
          JOptionPane.YES_NO_OPTION);
      // Answering No returns null so the caller stores only this line; with no differing lines the
      // empty list also leads to a single store.
      if (ret != JOptionPane.YES_OPTION)
      {
        return null;
      }

    }
    return otherLines;
  }

  /**
   * Verifies for allowing to work with MarketSegment
   * 
   * @return boolean
   */
  private boolean isCmbMarketSegmentVisible()
  {
    // Requires the ERP integration module, the SMG company short name and a type 1 order.
    return this.moduleERPINTEGRATION
        && CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName())
        && ((PurchaseOrderHeader) this.getParentObject()).getPurchaseorderType() == 1;
  }

  /**
   * Verifies if we have out of service cases.
   */
  public void actionCheckOutOfService()
  {
    // Runs only with the PSPOOS module and a selected product, size and quality grade; otherwise
    // the colours are just reset.
    if (this.modulePSPOOS && this.srfProduct.getSelectedProduct() != null && this.cmbSize.getSelectedItem() != null
        && this.cmbQualityGrade.getSelectedItem() != null)
    {
      // reset color
      this.resetColors();
      ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).setOOS(false);

      // Both flags stay false if the server check throws, because the error is only logged.
      boolean oosLocal = false;
      boolean oosSupplying = false;

      Supplier supplier = null;
      try
      {
        // local OOS
        oosLocal = ProxyAppServer.getInstance()
                                 .getStockRoomMgr()
                                 .checkOutOfService(this.po.getStockRoom().getID(), srfProduct.getSelectedProduct().getID(),
                                     ((SizeDefinition) this.cmbSize.getSelectedItem()).getID(),
                                     ((QualityGrade) this.cmbQualityGrade.getSelectedItem()).getID(), null, -1);

        // supplying OOS
        supplier = (Supplier) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(this.po.getSupplier().getID(), Supplier.class);
        if (supplier != null && supplier.getSupplyingStockroom() != null)
        {
          oosSupplying = ProxyAppServer
              .getInstance()
              .getStockRoomMgr()
              .checkOutOfService(supplier.getSupplyingStockroom().getID(), this.srfProduct.getSelectedProduct().getID(),
                  ((SizeDefinition) this.cmbSize.getSelectedItem()).getID(),
                  ((QualityGrade) this.cmbQualityGrade.getSelectedItem()).getID(), null, -1);
        }
      } catch (Exception e)
      {
        // in case there are errors inside, only log them
        ExceptionHandler.addToLog("Error on actionCheckOutOfService:" + e.getMessage());
      }

      // The local stockroom is checked against the purchasing action, the supplying stockroom
      // against the reserve-items action.
      OOSRestriction restrLocal = this.getStockRoomOOSRestriction(this.po.getStockRoom().getID(), OOSAction.ACTION_PURCHASING);
      OOSRestriction restrSupplying = supplier != null ? supplier.getSupplyingStockroom() != null ? this.getStockRoomOOSRestriction(
          supplier.getSupplyingStockroom().getID(), OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM) : null : null;

      // A missing restriction counts as -1; the save button state set by the next statement is
      // replaced in each branch below.
      int restrictionLocal = restrLocal != null ? (int) restrLocal.getID() : -1;

      // local OOS set: [C]ancel
      ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setEnabled(
          ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().isEnabled() && oosLocal == false
              && restrictionLocal == 2);

      // Local out-of-service with restriction 2: requested stock is forced to 0 and locked, the
      // product, size and grade turn red with a tooltip, and saving and change tracking are
      // blocked.
      if (oosLocal && restrictionLocal == 2)
      {
        this.sfRequestedStock.setIntValue(0);
        this.sfRequestedStock.setEnabled(false);

        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.sfRequestedStock.getEditor();
        editor.getTextField().setBackground(ABSStyleProperties.NEW_RED_COLOR);
        editor.getTextField().setForeground(Color.WHITE);

        this.srfProduct.setEditorBackgroundColor(ABSStyleProperties.NEW_RED_COLOR);
        this.cmbSize.setBgColor(ABSStyleProperties.NEW_RED_COLOR);
        this.cmbQualityGrade.setBgColor(ABSStyleProperties.NEW_RED_COLOR);

        String toolTipText = res.getString("oosToolTip");
        this.srfProduct.setToolTipText(toolTipText);
        this.cmbSize.setToolTipText(toolTipText);
        this.cmbQualityGrade.setToolTipText(toolTipText);

        ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).setOOS(true);
        ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setEnabled(false);
        ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setAllowsEnabled(false);
        // allowCancelButton goes false before the change flag is cleared, so later true values are
        // dropped by the override.
        this.allowCancelButton = false;
        this.setSomethingChanged(false);
      } else
      // Allow this action
      {
        // Otherwise the line is allowed; local restriction 1 only paints the fields orange with a
        // tooltip.
        this.sfRequestedStock.setEnabled(true);

        Color backgroundColor = this.cmbMarketSegment.getBackground();
        String toolTipText = null;
        if (oosLocal && restrictionLocal == 1)
        {
          backgroundColor = ABSStyleProperties.NEW_CARROT_COLOR;
          toolTipText = res.getString("oosToolTip");
        }
        this.srfProduct.setEditorBackgroundColor(backgroundColor);
        this.cmbSize.setBgColor(backgroundColor);
        this.cmbQualityGrade.setBgColor(backgroundColor);

        this.srfProduct.setToolTipText(toolTipText);
        this.cmbSize.setToolTipText(toolTipText);
        this.cmbQualityGrade.setToolTipText(toolTipText);

        ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setEnabled(true);
        ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setAllowsEnabled(true);
        this.allowCancelButton = true;
        // allowCancelButton is set true first so the override passes this change flag on.
        this.setSomethingChanged(true);

        // supplying OOS set: [C]ancel, [Y]ellow
        int restrictionSupplying = restrSupplying != null ? (int) restrSupplying.getID() : -1;
        // Supplying restriction 2 blocks the line like the local case but only paints the
        // requested stock; restriction 5 paints it yellow and still allows saving.
        if (oosSupplying && restrictionSupplying == 2)
        {
          this.sfRequestedStock.setIntValue(0);
          this.sfRequestedStock.setEnabled(false);

          JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.sfRequestedStock.getEditor();
          editor.getTextField().setBackground(ABSStyleProperties.NEW_RED_COLOR);
          editor.getTextField().setForeground(this.cmbMarketSegment.getBackground());

          ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setEnabled(false);
          ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setAllowsEnabled(false);
          this.allowCancelButton = false;
          this.setSomethingChanged(false);
        } else if (oosSupplying && restrictionSupplying == 5)
        {
          this.sfRequestedStock.setEnabled(true);

          JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.sfRequestedStock.getEditor();
          editor.getTextField().setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
          editor.getTextField().setForeground(Color.WHITE);

          ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setEnabled(true);
          ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setAllowsEnabled(true);
          this.allowCancelButton = true;
        } else
        // Allow this action
        {
          // Neither out-of-service case applies: normal colours and saving allowed.
          this.sfRequestedStock.setEnabled(true);

          JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.sfRequestedStock.getEditor();
          editor.getTextField().setBackground(this.cmbMarketSegment.getBackground());
          editor.getTextField().setForeground(Color.BLACK);

          ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setEnabled(true);
          ((PurchaseOrderLinesDialog) this.getParentDataEntryForm()).getBtnSave().setAllowsEnabled(true);
          this.allowCancelButton = true;
        }
      }
    } else if (this.modulePSPOOS)
    {
      // reset color
      this.resetColors();
    }
  }

  /**
   * Returns the OOS transaction restriction for the given stockroom
   * 
   * @return the restriction, or null if none is found
   */
  public OOSRestriction getStockRoomOOSRestriction(long stockroomID, long oosActionID)
  {
    // The first action entry whose ID matches wins; no match or a server error gives null.
    try
    {
      ArrayList list = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockroomOOSActions(stockroomID);
      Iterator iterator = list.iterator();
      while (iterator.hasNext())
      {
        StockroomOOSActions sooa = (StockroomOOSActions) iterator.next();
        if (sooa.getOOSAction().getID() == oosActionID)
        {
          return sooa.getOOSRestriction();
        }
      }
      return null;
    } catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    return null;
  }

  public void resetColors()
  {
    // The market segment combo's background serves as the neutral colour for all four controls.
    this.srfProduct.setEditorBackgroundColor(this.cmbMarketSegment.getBackground());
    this.cmbSize.setBgColor(this.cmbMarketSegment.getBackground());
    this.cmbQualityGrade.setBgColor(this.cmbMarketSegment.getBackground());

    JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.sfRequestedStock.getEditor();
    editor.getTextField().setBackground(this.cmbMarketSegment.getBackground());
    editor.getTextField().setForeground(Color.BLACK);
  }

  public void setSomethingChanged(boolean somethingChanged)
  {
    // While allowCancelButton is false, requests to mark the form changed are dropped; clearing
    // the flag always passes.
    if (this.allowCancelButton == false && somethingChanged)
    {
      return;
    } else
    {
      super.setSomethingChanged(somethingChanged);
    }
  }

  /**
   * @param valTaxCode
   *          int
   * @return String
   */
  private String getTaxCode(int valTaxCode)
  {
    // Option 1 gives TAX_CODE_RESALE; 0 and every other value give TAX_CODE_TAX.
    String taxCode = null;

    switch (valTaxCode)
    {
      case 0:
        taxCode = TAX_CODE_TAX;
        break;
      case 1:
        taxCode = TAX_CODE_RESALE;
        break;
      default:
        taxCode = TAX_CODE_TAX;
        break;
    }
    return taxCode;
  }

  /**
   * @param valPacking
   *          int
   * @return String
   */
  private String getPackingValue(int valPacking)
  {
    // Packing values 0 to 3 map to each, box, case and dozen labels; any other value shows each.
    String packing = null;

    switch (valPacking)
    {
      case 0:
        packing = res.getString("lblEach");
        break;
      case 1:
        packing = res.getString("lblBox");
        break;
      case 2:
        packing = res.getString("lblCase");
        break;
      case 3:
        packing = res.getString("lblDozen");
        break;
      default:
        packing = res.getString("lblEach");
        break;
    }
    return packing;
  }

  private class QuantityStockChangeListener implements ChangeListener
  {
      public void stateChanged(ChangeEvent e)
      {
        // For the requested stock spinner the total is recalculated first and, when adding or
        // waiting for approval, prices use that total: 10 requested rounded up to 15 gives the
        // tier for 15.
        JABSSpinField spinField = (JABSSpinField) e.getSource();
        double total = spinField.getIntValue();
        if (spinField == sfRequestedStock)
        {
          recalculateOrderedQuantity(spinField.getIntValue());
          if (addMode || waitForApprove)
            total = Double.parseDouble(txtTotalRequested.getText());
        }
        // Runs for any spinner using this listener. Prices are recalculated with the computed
        // ordered total when it was recalculated, otherwise with the spinner value.
        recalculatePrices(total, sfCancelled.getIntValue());

      }
    }

  private class QuantityCancelledChangeListener implements ChangeListener
  {
      public void stateChanged(ChangeEvent e)
      {
        // Reacts only to the cancelled spinner and skips the change where no previous value
        // exists.
        if (e.getSource() == sfCancelled)
        {
          JABSSpinField spinField = (JABSSpinField) e.getSource();
          if (spinField.getPreviousValue() != null)
            recalculateToBeReceived(spinField.getIntValue());
        }

      }
    }

  /**
   * Rbuttongroup model for selecting between external and internal supplier
   */
  private class SupplierTypeRBtnModel extends ABSRBBtnGroupModel
  {
        /**
         * Option value 0 is the external supplier and 1 the internal supplier, matching the
         * header's order type.
         */
        SupplierTypeRBtnModel()
        {
          optionValues = new int[2];
          optionText = new String[2];
          optionValues[0] = 0;
          optionText[0] = res.getString("rbExternalSupplier");
          optionValues[1] = 1;
          optionText[1] = res.getString("rbInternalSupplier");
        }

    }

  /**
   * Rbuttongroup model for TAX selection
   */
  protected class TaxCodesCmbModel extends ABSRBBtnGroupModel
  {
        public TaxCodesCmbModel()
        {
          // Loads the bundle itself when it is built before res is set.
          if (res == null)
            res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
          optionValues = new int[2];
          optionText = new String[2];
          optionValues[0] = 0;
          optionText[0] = res.getString("lblTax");
          optionValues[1] = 1;
          optionText[1] = res.getString("lblResale");
        }

    }

  /**
   * Used to select from the tab pane of the po line
   */
  public void selectTab(int index)
  {
    // An index at or beyond the tab count is ignored; -1 clears the tab selection.
    if (this.tabbedPanel != null && this.tabbedPanel.getTabCount() > index)
    {
      this.tabbedPanel.setSelectedIndex(index);
    }
  }

  /**
   * Disables the quality grade selection.
   */
  public void disableQualityGrade()
  {
    // Locks only the quality grade combo; a later enableDisableControls sets it again from add
    // mode.
    this.cmbQualityGrade.setEnabled(false);
  }

     /**
      * Category codes 1 to 5 map to texts from the OrderPriority_Res bundle, loaded on each call;
      * any other code gives null.
      */
     private String getCategoryDescription(int categoryCode)
  {
    String descriptionCategory = null;
    ABSResourceBundle resCategory = ABSResourceBundle.getBundle("OrderPriority_Res");
    switch (categoryCode)
    {
      case 1:
        descriptionCategory = resCategory.getString("categoryAll_text");
        break;
      case 2:
        descriptionCategory = resCategory.getString("categoryNewContract");
        break;
      case 3:
        descriptionCategory = resCategory.getString("categoryRenewal");
        break;
      case 4:
        descriptionCategory = resCategory.getString("categoryReplacement");
        break;
      case 5:
        descriptionCategory = resCategory.getString("categoryIncreaseStockLevel");
        break;

    }
    return descriptionCategory;
  }

}
