package obvatia.forms.garment;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.product.ProductComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

//------------------------------------------------------------------------------
public class JWearerInventory extends JABSPresentationObject
{
  //--------------------------------------------------------------------------
  private transient ABSResourceBundle res;

  //combo for product
  private ProductComboBox cmbProduct;
  private EmblemTemplateComboBox cmbEmblem;
  //button for show template
  private JABSButton btnViewEmblemTemplate;
  //dialog for show emblem template
  private EmblemTemplateDialog emblemTemplateDialog;

  private long prevProductID = -1;

  WearerInventory wearerinventory;
  JTabbedPane tabbedPanel;
  ProductListPerCustomer plpc2;

  /**
   * Fills the loss charge tab from the status: 1 = active, 2 = inactive without loss charge, 3 =
   * loss charged; each status decides which fields are computed, taken from invoices or left
   * empty.
   */
  private void displayLossChargeInfo(WearerInventory wi)
  {
    NumberFormat format = NumberFormat.getInstance();
    format.setMaximumFractionDigits(getCustomer().getCurrency().getInvoiceAmountDecimals());
    // Amounts are shown with exactly the customer's currency invoice decimals, padded with zeros
    // if needed.
    format.setMinimumFractionDigits(getCustomer().getCurrency().getInvoiceAmountDecimals());
    long qtyReturned = 0;
    int status = 0;
    txtQuantityReturn.setText("");
    txtPriceReturn.setText("");
    txtQtyReturnedTransit.setText("");
    // The wearer inventory is treated as active only when both its own inactive date and the
    // product-per-customer inactive date lie after today; a null plpc2 forces case 2 or 3.
    if (ABSUtil.compareSQLDates(wi.getDateInActive(),
                                new java.sql.Date(System.currentTimeMillis())) >
        0 &&
        plpc2 != null &&
        ABSUtil.compareSQLDates(plpc2.getDateInactive(),
                                new java.sql.Date(System.currentTimeMillis())) >
        0)
    {
      //CASE 1 - check if it is valid for Loss Charge
      txtStatus.setText(res.getString("Active"));
      // On a server failure the error is only logged and the returned quantity stays 0.
      try
      {
        qtyReturned = ProxyAppServer.getInstance().getScanMgr().
            getNoOfItemsForReplacementFlag(wi.
                                           getID());
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
      txtQuantityReturn.setText(qtyReturned + "");
      status = 1;
    }
    else if (wi.getLossChargeDate() == null)
    {
      //CASE 2 - The connection is inactive but no Loss Charge is performed.
      txtStatus.setText(res.getString("Warning"));
      // For an inactive connection without a loss charge, everything still in circulation plus
      // free-of-charge items counts as due for return.
      qtyReturned = wi.getCircInventory() + wi.getFreeOfChargerQty();
      txtQuantityReturn.setText(qtyReturned + "");
      status = 2;
    }
    else
    {
      //CASE 3-Loss Charge has been done
      status = 3;
      // The grace period runs settingWeeksLossGracePeriod weeks from the loss charge date; while
      // that end lies after today the status shows "GracePeriod".
      if (ABSUtil.compareSQLDates(ABSUtil.getDatePlusWeeks(wi.getLossChargeDate(),
          settingWeeksLossGracePeriod),
                                  new java.sql.Date(System.currentTimeMillis())) >
          0)
      {
        txtStatus.setText(res.getString("GracePeriod"));
      }
      else
      {
        txtStatus.setText(res.getString("Closed"));
      }
    }

    // The in-transit returned count is only filled when the module flag is set; otherwise the
    // field keeps the empty text set above.
    if (hasRaAndroidModule)
    {
      int nrOfReturnedItems = 0;
      try
      {
        nrOfReturnedItems = ProxyAppServer.getInstance().getGarmentMgr()
            .getNrOfReturnedItems(wi.getID());
      }
      catch (ServerArchipelException e)
      {
        ExceptionHandler.handleWithLogOnly(e, "");
      }

      txtQtyReturnedTransit.setText(String.valueOf(nrOfReturnedItems));
    }

    double replacementPrice = 0.0;

    // A replacement price is only looked up for statuses 1 and 2; after a loss charge the price
    // comes from the invoice line instead.
    if (status < 3) //active or not yet loss charged
    {
      GenericPrice genericPrice = null;
      try
      {
        if (plpc2 != null)
        {
          // The price is looked up for today's date; without plpc2 or on failure the price stays
          // 0.0.
          genericPrice =
              ProxyAppServer.getInstance().getContractMgr().findPrice(3,
              plpc2, ABSUtil.
              fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
        }
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
      if (genericPrice != null)
      {
        replacementPrice = genericPrice.getPrice();
      }
      txtPriceReturn.setText(format.format(replacementPrice));
    }
    txtAmountReturn.setText("");
    txtQuantityLoss.setText("");
    txtPriceLoss.setText("");
    txtAmountLoss.setText("");

    if (status == 2)
    {
      // Amount for status 2 depends on the loss charge setting, e.g. circulation 4, maximum 6,
      // price 10.00 gives 40.00 when based on circulation inventory and 60.00 otherwise.
      txtAmountReturn.setText(format.format(losschargeinventorytype
                                            == WearerInventory.
                                            LOSS_CHARGE_IS_BASED_ON_CIRC_INV ?
                                            wi.getCircInventory() *
                                            replacementPrice
                                            : wi.getMaxInventory() *
                                            replacementPrice));
      // Status 2 has no loss charge yet, so all invoice and credit fields are cleared.
      txtInvoiceLoss.setText("");
      txtDateLoss.setText("");
      txtQuantityCredited.setText("");
      txtPriceCredited.setText("");
      txtAmountCredited.setText("");
      txtQuantityCredited2.setText("");
      txtPriceCredited2.setText("");
      txtAmountCredited2.setText("");
      txtInvoiceCredited2.setText("");
      txtDateCredited2.setText("");
    }
    else
    {
      if (status == 1)
      {
        // When the charge is based on maximum inventory the returned quantity is capped at it,
        // e.g. 8 returned with maximum 6 and price 10.00 gives 60.00.
        if (losschargeinventorytype
            == WearerInventory.LOSS_CHARGE_IS_BASED_ON_CIRC_INV ||
            qtyReturned < wi.getMaxInventory())
        {
          txtAmountReturn.setText(format.format(qtyReturned * replacementPrice));
        }
        else
        {
          txtAmountReturn.setText(format.format(wi.getMaxInventory() *
              replacementPrice));
        }
      }

      InvoiceLine invLine = null;
      InvoiceHeader invHeader = null;
      long nrOfUINP = 0;
      if (status == 1)
      {
        try
        {
          // For an active inventory the loss charge comes from unique items charged individually,
          // so the count and invoice line are fetched by wearer inventory ID.
          nrOfUINP = ProxyAppServer.getInstance().getScanMgr().
              getNoOfUniqueItemNonPool_ChargedForLoss(wi.
              getID());
          invLine = (InvoiceLine) (ProxyAppServer.getInstance().getBillingMgr().
                                   getInvoiceLineForLossCharge(wi.getID()));
        }
        catch (Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      else
      {
        try
        {
          // Once loss charged, the invoice line is read from the reference stored on the wearer
          // inventory.
          invLine = (InvoiceLine) (ProxyAppServer.getInstance().getBillingMgr().
                                   getInvoiceLine(wi.getLossChargeInvoiceLine().
                                                  getID()));
        }
        catch (Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      // An ID of -1 marks a line that stands for several loss charge invoices, so no single header
      // is fetched for it.
      if (invLine != null && invLine.getID() != -1)
      {
        try
        {
          invHeader = (InvoiceHeader) (ProxyAppServer.getInstance().
                                       getBillingMgr().
                                       getInvoiceHeader(invLine.
                                                        getInvoiceHeader().
                                                        getID()));

        }
        catch (Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      if (invLine != null)
      {
        if (status != 1)
        {
          // The billed quantity is shown without decimals.
          txtQuantityLoss.setText( (int) invLine.getBilledQty() + "");
          txtPriceLoss.setText(format.format(invLine.getPrice()));
          // When an adjustment reason is present, the adjusted amount is shown instead of the
          // original amount.
          if (invLine.getAdjustmentReason() == null)
          {
            txtAmountLoss.setText(format.format(invLine.getAmount()));
          }
          else
          {
            txtAmountLoss.setText(format.format(invLine.getAdjustmentAmount()));
          }
        }
        else if (status == 1)
        {
          // Loss quantity follows the same setting as the amount: the count of charged unique
          // items, or the maximum inventory.
          txtQuantityLoss.setText(losschargeinventorytype ==
                                  WearerInventory.
                                  LOSS_CHARGE_IS_BASED_ON_CIRC_INV ?
                                  String.
                                  valueOf(nrOfUINP) :
                                  String.valueOf(wi.getMaxInventory()));
          // Any negative ID means several invoice lines, so no single price or amount can be
          // shown.
          if (invLine.getID() < 0)
          {
            txtPriceLoss.setText(res.getString("Multiple"));
            txtAmountLoss.setText(res.getString("Multiple"));
          }
          else
          {
            txtPriceLoss.setText(format.format(invLine.getPrice()));
            if (invLine.getAdjustmentReason() == null)
            {
              txtAmountLoss.setText(format.format(invLine.getAmount()));
            }
            else
            {
              txtAmountLoss.setText(format.format(invLine.getAdjustmentAmount()));
            }
          }
        }

      }

      if (invHeader != null)
      {
        // invLine is not null here, since invHeader is only fetched when invLine is present.
        if (invLine.getID() == -1) // If more loss charge invoices
        {
          txtInvoiceLoss.setText(res.getString("Multiple"));
        }
        else
        {
          txtInvoiceLoss.setText(invHeader.getInvoiceNumber() + "");
        }
      }
      else
      {
        txtInvoiceLoss.setText(res.getString("Unknown"));
      }
      if (status != 1)
      {
        txtDateLoss.setDate(wi.getLossChargeDate());
      }
      else
      {
        try
        {
          // A returned ID of -1 means several unique items with different loss charge dates.
          UniqueItemFixedInfo uif = (UniqueItemFixedInfo) (Object) ProxyAppServer.getInstance().getScanMgr().
              getUniqueItemForLossCharge(wi.getID());
          if (uif != null)
          {
            if (uif.getID() != -1)
            {
              txtDateLoss.setDate(uif.getLossChargeDate());
            }
            else
            {
              txtDateLoss.setText(res.getString("Multiple"));
            }
          }
        }
        catch (Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      //The ones that have not been invoiced yet and a credit note is present for them
      txtQuantityCredited.setText(getReturnedToBeCreditedQuantity(wi) + "");
      // Credited prices repeat the displayed loss price text, including "Multiple" when several
      // lines apply.
      txtPriceCredited.setText(txtPriceLoss.getText());
      txtAmountCredited.setText(format.format(getReturnedToBeCreditedAmount(wi)));
      txtQuantityCredited2.setText(getReturnedToBeCreditedQuantity2(wi) + "");
      txtPriceCredited2.setText(txtPriceLoss.getText());
      txtAmountCredited2.setText(format.format(getReturnedToBeCreditedAmount2(
          wi)));
      fillInvoiceInfoAlreadyCredited(wi);
    }
    btnDetails.setEnabled(wi.getAllWearerInventoryCredits() != null &&
                          wi.getAllWearerInventoryCredits().size() > 0);
  }

  //--------------------------------------------------------------------------
  /**
   * This method empties the Loss Charges part of the screen
   */
  private void emptyLossChargeInfoDisplay()
  {
    txtQuantityReturn.setText("");
    txtPriceReturn.setText("");
    txtStatus.setText("");
    txtAmountReturn.setText("");
    txtQuantityLoss.setText("");
    txtPriceLoss.setText("");
    txtAmountLoss.setText("");
    txtInvoiceLoss.setText("");
    txtDateLoss.setText("");
    txtQuantityCredited.setText("");
    txtPriceCredited.setText("");
    txtAmountCredited.setText("");
    txtQuantityCredited2.setText("");
    txtPriceCredited2.setText("");
    txtAmountCredited2.setText("");
    txtInvoiceCredited2.setText("");
    txtDateCredited2.setText("");
  }

  //--------------------------------------------------------------------------
  /**
   * This method empties the replacement part of the screen
   */
  private void emptyReplacementInfoDisplay()
  {
    txtQtyMarkedForReplacement.setText("");
    txtQtyFlagged.setText("");
    txtReplacementWo.setText("");
    txtReplacementDate.setText("");
  }

  //--------------------------------------------------------------------------
  private int getReturnedToBeCreditedQuantity(WearerInventory wi)
  {
    if (wi.getAllWearerInventoryCredits() == null)
    {
      return 0;
    }
    int qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeader() == null &&
          wic.getAmount() != 0.0)
      {
        qty += wic.getQuantity();
      }
    }
    return qty;
  }

  //--------------------------------------------------------------------------
  private double getReturnedToBeCreditedAmount(WearerInventory wi)
  {
    if (wi.getAllWearerInventoryCredits() == null)
    {
      return 0;
    }
    double qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeader() == null )
      {
        qty += wic.getAmount();
      }
    }
    return qty;
  }

  //--------------------------------------------------------------------------
  private int getReturnedToBeCreditedQuantity2(WearerInventory wi)
  {
    if (wi.getAllWearerInventoryCredits() == null)
    {
      return 0;
    }
    int qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeaderID()>0)
      {
        qty += wic.getQuantity();
      }
    }
    return qty;
  }

  //--------------------------------------------------------------------------
  private double getReturnedToBeCreditedAmount2(WearerInventory wi)
  {
    if (wi.getAllWearerInventoryCredits() == null)
    {
      return 0;
    }
    double qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeaderID() > 0)
      {
        qty += wic.getAmount();
      }
    }
    return qty;
  }

  /**
   * Shows the invoice number and date only when exactly one credit is invoiced; several give
   * "Multiple", a missing header or a negative number gives "Unknown".
   */
  private void fillInvoiceInfoAlreadyCredited(WearerInventory wi)
  {
    txtInvoiceCredited2.setText("");
    txtDateCredited2.setText("");

    if (wi.getAllWearerInventoryCredits() == null)
    {
      return;
    }
    java.util.ArrayList invoiceHeaders = new java.util.ArrayList();
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();

      if (wic.getInvoiceHeaderID() > 0)
      {
        invoiceHeaders.add(wic.getInvoiceHeader());
      }
    }
    if (invoiceHeaders.size() > 1)
    {
      txtInvoiceCredited2.setText(res.getString("lblMultiple"));
    }
    if (invoiceHeaders.size() == 1)
    {
      InvoiceHeader invHeader = (InvoiceHeader) invoiceHeaders.get(0);
      if (invHeader != null && invHeader.getInvoiceNumber() >= 0)
      {
        txtInvoiceCredited2.setText(invHeader.getInvoiceNumber() + "");
        txtDateCredited2.setDate(invHeader.getInvoiceDate());
      }
      else
      {
        txtInvoiceCredited2.setText(res.getString("Unknown"));
      }
    }
  }

  //--------------------------------------------------------------------------
  WearerInventoryCreditsDialog creditsDialog;

  //--------------------------------------------------------------------------
  JABSRedisplayField txtQtyMarkedForReplacement, txtQtyFlagged, txtReplacementWo;
  JABSRedisplayDate txtReplacementDate;
  JABSRedisplayField txtStatus, txtQuantityReturn, txtPriceReturn, txtAmountReturn, txtQtyReturnedTransit;
  JABSRedisplayField txtQuantityLoss, txtPriceLoss, txtAmountLoss,
       txtInvoiceLoss;
  JABSRedisplayDate txtDateLoss;
  JABSRedisplayField txtQuantityCredited, txtPriceCredited, txtAmountCredited,
      txtQuantityCredited2, txtPriceCredited2, txtAmountCredited2,
      txtInvoiceCredited2;
  JABSRedisplayDate txtDateCredited2;
  JButton btnDetails;
  int settingWeeksLossGracePeriod;

  private boolean refreshProduct = true;
  private long curProdIDForSizeRefresh = -1;
  private boolean hasRaAndroidModule;
  private void actionDisplayWearerInventoryCredits()
  {
    // Any earlier credits dialog is destroyed first, so at most one stays open.
    if (creditsDialog != null)
    {
      creditsDialog.actionDestroy();
      creditsDialog.dispose();
    }
    creditsDialog = new WearerInventoryCreditsDialog(getParentFrame(), wearerinventory);
    creditsDialog.setVisible(true);
  }
  
  @SystemSettingValue(settingCode = "LOSSCHARGEINVENTORYTYPE")
  private int losschargeinventorytype;
  
  //--------------------------------------------------------------------------
  public boolean canCloseChildDialogs()
  {
    // Child dialogs are torn down before the base check, so none outlive this form.
    if (creditsDialog != null)
    {
      creditsDialog.actionDestroy();
      creditsDialog.dispose();
    }
    if (emblemTemplateDialog != null)
    {
      emblemTemplateDialog.actionDestroy();
      emblemTemplateDialog.dispose();
    }
    return super.canCloseChildDialogs();
  }
  
  public void setRefreshProduct(boolean b)
  {
    // In mode 1, while the product editor has focus, refreshing is only switched off when the
    // selected product is still the previous one.
    if (getMode() == 1 &&
        cmbProduct.getEditor().getEditorComponent().hasFocus() && !b)
    {
      if (cmbProduct.getSelectedItem() != null)
      {
        if (((Product) cmbProduct.getSelectedItem()).getID() == prevProductID)
        {
          refreshProduct = b;
        }
        else
        {
          refreshProduct = !b;
        }
      }
      else
      {
        refreshProduct = b;
      }
    }
    else if (getMode() == 2)
    {
      Product product = ((Product) cmbProduct.getSelectedItem());
      // -2 stands for no selection, so it never matches the initial -1 and still forces a refresh.
      long prodID = product == null ? -2 : product.getID();
      if (curProdIDForSizeRefresh != prodID)
      {
        refreshProduct = true;
      }
      else
      {
        refreshProduct = b;
      }
    }
    else
    {
      refreshProduct = b;
    }
  }

  //--------------------------------------------------------------------------
  public void setMode(int mode)
  {
    super.setMode(mode);
    // Mode 4 clears both info sections and, when both tabs exist, disables the tab at index 4.
    if (mode == 4)
    {
      emptyLossChargeInfoDisplay();
      emptyReplacementInfoDisplay();
      if (existsTabTitle(res.getString("tabGarmentDispenser")) &&
          existsTabTitle(res.getString("tabLossCharges")))
      {
        // The fixed index 4 depends on the tab order built for this form.
        this.tabbedPanel.setEnabledAt(4, false);
      }
    }
  }

  private void emblemSelectionChanged()
  {
    // The view button is only usable while an emblem is selected.
    btnViewEmblemTemplate.setEnabled(cmbEmblem.getSelectedItem() != null);
  }
  
  private class ActionShowEmblemTemplate extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      actionShowEmblemTemplate();
    }
  }
  
  private void actionShowEmblemTemplate(){
    EmblemTemplate et = (EmblemTemplate) cmbEmblem.getSelectedItem();
    // An earlier template dialog is hidden and destroyed so only one stays open.
    if (emblemTemplateDialog != null)
    {
      emblemTemplateDialog.setVisible(false);
      emblemTemplateDialog.actionDestroy();
      emblemTemplateDialog.dispose();
    }
    if (et == null)
    {
      btnViewEmblemTemplate.setEnabled(false);
      return;
    }
    emblemTemplateDialog = new EmblemTemplateDialog(getParentFrame(), this, et);
    emblemTemplateDialog.setVisible(true);
  }
  
  /**
   * Shows one emblem template in an embedded form, reloaded by its ID.
   */
  public class EmblemTemplateDialog extends ABSSimpleDialog
  {
    private JABSPresentationObject parentDataEntryForm;
    
    private EmblemTemplate emblemTemplate;
    private Frame frame;
    private JEmblemTemplate absPresentationObject;
    
    public EmblemTemplateDialog(Frame frame,
                                JABSPresentationObject parentDataEntryForm,
                                EmblemTemplate emblemTemplate)
    {
      super(frame);
      this.frame = frame;
      this.emblemTemplate = emblemTemplate;
      this.parentDataEntryForm = parentDataEntryForm;
      try
      {
        jbInit();
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
      pack();
      centerDialog();
      // The constructor already makes the dialog visible.
      setVisible(true);
    }
    
    public void jbInit() throws Exception
    {
      super.jbInit();

      setTitleDialog(JWearerInventory.this.res.getString("lblEmblem_Text"));

      absPresentationObject = new JEmblemTemplate();
      absPresentationObject.setParentFrame(frame);
      absPresentationObject.setParentPresentationObject(null);
      absPresentationObject.setAccessLevel(1);
      // The template is reloaded by ID so the screen shows the stored data rather than the combo
      // item.
      emblemTemplate = (EmblemTemplate) absPresentationObject.load(emblemTemplate.getID());
      absPresentationObject.mapObjectToScreen(emblemTemplate);
      JPanel centerPanel1 = new JPanel(new BorderLayout());
      centerPanel1.add(absPresentationObject, BorderLayout.CENTER);
      getContentPane().add(centerPanel1, BorderLayout.CENTER);
    }
    
    public boolean actionsBeforeClosing()
    {
      return true;
    }
    
    public void actionDestroy()
    {
      super.actionDestroy();
      if (absPresentationObject != null)
      {
        absPresentationObject.canCloseChildDialogs();
        absPresentationObject.actionDestroy();
        absPresentationObject = null;
      }
    }
    
    public boolean actionClose()
    {
      return super.actionClose();
    }
    
    /**
     * Clears the embedded form here too, as dispose can be called without actionDestroy; setting
     * the field to null makes a second call do nothing.
     */
    public void dispose()
    {
      if (absPresentationObject != null)
      {
        absPresentationObject.canCloseChildDialogs();
        absPresentationObject.actionDestroy();
        absPresentationObject = null;
      }
      super.dispose();
    }
  }

}
