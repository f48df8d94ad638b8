/*
 * Swing form that shows one invoice line with its prebilled delivered and billed quantities, price
 * and amount, and lets the user pick an adjustment reason, enter adjusted quantities or an added
 * amount, and list adjustments for later invoices in a table. mapObjectToScreen fills the
 * read-only fields from the line and its parent invoice header, rebuilds the reason combo and the
 * other-adjustments table, and sets which fields are enabled or visible. Property-change and focus
 * listeners on the entry fields then keep the added amount and the summed totals in step through
 * recalculateAmounts. mapScreenToObject writes the reason, quantities, rounded adjusted total, PO
 * and other adjustments back to the line, and for some product lines also to a linked
 * auto-replacement line. validateObject checks the edited values and, if they pass, pushes the
 * line to the parent invoice-header form, which rebuilds its lines and totals through the billing
 * manager.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSumField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Presentation object whose current object is the InvoiceLine being adjusted and whose parent
 * object is its InvoiceHeader; display, mapping back, validation and the parent refresh all read
 * both of them.
 */
public class JAdjustInvoiceLine extends JABSPresentationObject
{
    /**
     * Bundle loaded from "Settlement_Res" in initialize; it supplies most labels and every error
     * message, while res2 supplies the price, PO and no-active-PO texts.
     */
    ABSResourceBundle res;
    ABSResourceBundle res2; //resources from MaintainInvoices_Res
    private JLabel lblInvoice; //label for txtInvoice
    private JABSRedisplayField txtInvoice; //#invoice
    private JLabel lblStop; //label for txtStop
    private JABSRedisplayField txtStop; //stop number
    private JLabel lblCustomer; //label for txtCustomer
    private JABSRedisplayField txtCustomer; //customer# customer name
    private JLabel lblLineNumber; //label for txtLineNumber
    private JABSRedisplayField txtLineNumber; //line#
    private JLabel lblProduct; //label for txtProduct
    private JABSRedisplayField txtProduct; //product code + description
    private JLabel lblWearer; //label for txtWearer
    private JABSRedisplayField txtWearer; //wearer# and name

    // purchase order number
    private JLabel lblPurchaseOrderNumber; //label for cmbContractPurchaseOrder
    private ContractPurchaseOrderComboBox cmbContractPurchaseOrder; //contract PO
    private ContractPurchaseOrderLineComboBox cmbContractPurchaseOrderLine; //contract PO line

    private JLabel lblPrebilled; //label for txtDeliveredQty,txtBilledQty
    private JLabel lblQuantityD, lblQuantityB, lblDelivered, lblBilled; //labels
    private JABSRealRedisplayField txtDeliveredQty; //delivered qty prebilled: readonly
    private JABSRealRedisplayField txtBilledQty; //billed qty prebilled: readonly

    private JLabel lblPrice; //label for txtPrice
    private JABSRealRedisplayField txtPrice; //price: readonly
    private JLabel lblAmount; //label for txtAmount
    private JABSRealRedisplayField txtAmount; //amount: readonly

    //ADJUSTMENT INFO
    private JLabel lblBillingAdjReason; //label for cmbBillingAdjReason
    private ReasonCodeComboBox cmbBillingAdjReason; //reason for adjustment: applied on this line
    private JABSRealTextField txtAdjDeliveredQty; //delivered qty adjusted
    private JABSRealTextField txtAdjBilledQty; //billed qty adjusted
    private JABSRealRedisplayField txtAdjPrice; //adjusted price:readonly. It is the same as the original price
    private JABSRealTextField txtAdjAmountEditable; //added amount
    private double prevAdjDeliveredQty; //used to keep track of adj delivered qty changes
    private double prevAdjBilledQty; //used to keep track of adj qty changes
    /**
     * Starts at -1.0 rather than 0, so the first recalculateAmounts call sees the added amount as
     * changed (unless it is exactly -1.0) and refreshes the total; mapObjectToScreen does not
     * reset it between lines.
     */
    private double prevAdjAmount = -1.0; //used to keep track of adj amount changes
    // ADJUSTED VALUES
    private JLabel lblAdjusted; //label for adj delivered qty, adj qty, adj amount
    private JABSSumField txtAdjustedDelivered; //sum of prebilled delivered qty + adj qty
    private JABSSumField txtAdjustedBilled; //sum of  prebilled billed qty + adj qty
    private JABSSumField txtAdjAmount; //sum of amount + adjusted amount
    // reasons applied to other invoices than the current one
    private InvoiceLineOtherAdjustmentsTable otherAdjTable; //reason code options for the next invoices

    private ABSGridBagPanel panel; //main panel
    /**
     * Wearer of the displayed product line's wearer employment, or null; it decides whether the
     * wearer row is shown and, for garment products, whether the other-adjustments table is
     * editable.
     */
    private Wearer wearer;

    private ReasonCode innitialReason; //adjustment reason when the line was displayed
    /**
     * refreshParentIHPresObj compares txtAdjAmount with this value and, when the header does not
     * recalculate automatically, sends only the difference to it.
     */
    private double innitialAmount = 0.0; //amount when the line was displayed, used to detect changes

    private InvoiceLine crtInvoiceLine; //add,update: the current invoice line
    /**
     * Value of the SETTLEMENTADJDELIVERQTY setting read in the constructor; when false the
     * delivered adjustment field stays disabled and recalculateAmounts always copies the billed
     * adjustment into it. It keeps the default false with the no-argument constructor or when the
     * setting cannot be read.
     */
    private boolean isAdjustDeliveredQty;
    /**
     * Set in mapObjectToScreen before the enable state is applied, so enabling and the reason
     * listener both use the value of the current line.
     */
    private boolean showAdjDeliveredControls;
    /**
     * Divisor for the price: added amount = billed qty * price / priceFactor. load and
     * mapObjectToScreen force it to at least 1, and values above 1 add a "per N" suffix to the
     * price label.
     */
    protected int priceFactor;

    /**
     * True when the plant of the current business unit has the CONTRACTPO module; the PO label and
     * both PO combos are created only then, so every access to them is guarded by this flag.
     */
    private boolean hasContractPo;

    /**
     * True when the configured company short name equals the AUS customer code, ignoring case; it
     * turns the minimum-quantity warning in validateObject into a hard error.
     */
    private boolean isAUS;

    /**
     * Builds the form without a data entry form; unlike the other constructor it neither registers
     * the table-model listener nor reads the delivered-qty setting.
     */
    public JAdjustInvoiceLine()
    {
        setCurrentObject(new InvoiceLineProduct());  
    }

    public JAdjustInvoiceLine(DataEntryFormIC dataEntryFormIC)
    {
        super(dataEntryFormIC);
        setCurrentObject(new InvoiceLineProduct());
        // otherAdjTable is created in initialize, which jbInit calls, so it must exist by this
        // point; the listener re-filters the reason combo whenever rows of the other-adjustments
        // table change.
        otherAdjTable.getTableModel().addTableModelListener(new MyTableModelListener());
        try
        {
            // A failing lookup shows a dialog and falls back to false, which keeps
            // delivered-quantity adjustments disabled for this form.
            isAdjustDeliveredQty = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTADJDELIVERQTY");
        } catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, "System setting SETTLEMENTADJDELIVERQTY not defined!");
            isAdjustDeliveredQty = false;
        }
    }

    protected void displayPriceLbl()
    {
        // Example: with priceFactor 12 the label reads the lblPrice_Text text, a space, the lblPer
        // text, a space and 12; with a factor of 0 or 1 only the base text is shown.
        lblPrice.setText( res2.getString("lblPrice_Text") + ( priceFactor <= 1 ? "" :   " " + res2.getString("lblPer") + " " +  priceFactor));
    }
    
    @Override
    protected void mapObjectToScreen(PersistentObject po)
    {
        // crtInvoiceLine is assigned before the null check because the helpers called below read
        // that field rather than a parameter, so they must see the line now being shown.
        InvoiceLine invoiceLine = (InvoiceLine) po;
        crtInvoiceLine = invoiceLine;
        InvoiceHeader invoiceHeader = (InvoiceHeader) getParentObject();

        // Both the line and its parent header are required; if either is null nothing on screen
        // changes and the previous line's values stay visible.
        if (invoiceLine == null || invoiceHeader == null)
        {
            return ;
        }
        priceFactor = 1;
        // Must run after crtInvoiceLine is set, because it reads that field to fetch the default
        // start date handed to the other-adjustments table.
        setDefaultStartDateForInvLineAdjust();

        if (invoiceLine instanceof InvoiceLineProduct)
        {
            // Math.max keeps the divisor at least 1; a stored factor of 0 becomes 1, so
            // recalculateAmounts computes qty * price instead of dividing by zero.
            priceFactor = Math.max(1, ((InvoiceLineProduct) invoiceLine).getPriceFactor());
        }
        innitialReason = invoiceLine.getAdjustmentReason();
        txtInvoice.setText(String.valueOf(invoiceHeader.getInvoiceNumber()));
        if (invoiceHeader.getRouteStop() != null)
        {
            txtStop.setText(String.valueOf(invoiceHeader.getRouteStop().getStopNumber()));
        } else
        {
            txtStop.setText("");
        }
        if (invoiceHeader.getCustomer() != null)
        {
            txtCustomer.setText(String.valueOf(invoiceHeader.getCustomer().getNumber()), invoiceHeader.getCustomer().getLegalName());
        } else
        {
            txtCustomer.setText("");
        }
        txtLineNumber.setText(String.valueOf(invoiceLine.getLineNumber()));
        txtProduct.setText(invoiceLine.getCode(), invoiceLine.getDescription());
        // Reset before the product-line check so a line without a wearer never shows the wearer of
        // the previously displayed line.
        wearer = null;
        displayPriceLbl();
        if (invoiceLine instanceof InvoiceLineProduct)
        {
            InvoiceLineProduct ilp = (InvoiceLineProduct) invoiceLine;
            if (ilp.getWearerEmployment() != null)
            {
                if (ilp.getWearerEmployment().getWearer() != null)
                    wearer = ilp.getWearerEmployment().getWearer();
            }
        }
        // The wearer row is re-added or removed on every display because jbInit always places it;
        // both the panel and the form's component list are kept in step.
        if (wearer != null)
        {
            //visible wearer
            panel.addComponent(lblWearer, 5, 1);
            panel.addFilledComponent(txtWearer, 5, 2, 9, 1, GridBagConstraints.HORIZONTAL);
            addComponent(lblWearer);
            addComponent(txtWearer);
            txtWearer.setText(String.valueOf(wearer.getWearerNumber()), wearer.getFullName());
        } //invisible wearer
        else
        {
            txtWearer.setText("", "");
            removeComponent(lblWearer);
            panel.remove(lblWearer);
            removeComponent(txtWearer);
            panel.remove(txtWearer);
        }
        // Amount fields take the currency's invoice-amount decimals and price fields its price
        // decimals; without a currency the digits from initialize or the previous line remain.
        if (invoiceHeader.getCurrency() != null)
        {
            txtAmount.setFractionDigits(invoiceHeader.getCurrency().getInvoiceAmountDecimals());
            txtAdjAmount.setFractionDigits(invoiceHeader.getCurrency().getInvoiceAmountDecimals());
            txtAdjAmountEditable.setFractionDigits(invoiceHeader.getCurrency().getInvoiceAmountDecimals());
            txtPrice.setFractionDigits(invoiceHeader.getCurrency().getDecimals());
            txtAdjPrice.setFractionDigits(invoiceHeader.getCurrency().getDecimals());
        }

        if (invoiceLine instanceof InvoiceLineProduct)
        {
            txtDeliveredQty.setValue(((InvoiceLineProduct) invoiceLine).getDeliveredQty()); //delivered qty prebilled
            
        }
        txtBilledQty.setValue(invoiceLine.getBilledQty()); //billed qty prebilled
        // A stored price of exactly -999.0 is shown as 0.0, here and in the adjusted price below;
        // since recalculateAmounts multiplies by txtPrice, such a line gets a zero recomputed
        // added amount.
        if (invoiceLine.getPrice() == -999.0)
        {
            txtPrice.setValue(0.0);
        } else
        {
            txtPrice.setValue(invoiceLine.getPrice()); //price
        }
        
        // Before the adjusted values are shown, the reason combo is rebuilt from the line's other
        // adjustments, the line's reason is selected, and only then is the other-adjustments table
        // refreshed, because that refresh excludes the selected reason.
        txtAmount.setValue(invoiceLine.getAmount()); //amount

        //combo of adjustment options and ...
        refreshReasonCodeCombo(invoiceLine.getAllAdjustments());
        //...selection of adjustment reason code
        cmbBillingAdjReason.setSelectedItem(invoiceLine.getAdjustmentReason());
        //table for adjustments on other invoices

        refreshOtherAdjTable();

        //adjusted values
        if (invoiceLine instanceof InvoiceLineProduct)
        {
            // Adjusted delivered total is prebilled delivered plus the stored delivered
            // adjustment, e.g. 20 delivered with -4 shows 16; non-product lines keep whatever this
            // field showed before.
            txtAdjustedDelivered.setValue(((InvoiceLineProduct) invoiceLine).getDeliveredQty()
                                          + ((InvoiceLineProduct) invoiceLine).getAdjustmentDeliveredQty()); //adjusted delivered qty
        }
        
        // Adjusted billed total works the same way, e.g. billed 20 with a billed adjustment of -5
        // shows 15.
        txtAdjustedBilled.setValue(invoiceLine.getBilledQty() + invoiceLine.getAdjustmentBilledQty()); //adjusted billed qty
        if (invoiceLine.getPrice() == -999.0)
        {
            txtAdjPrice.setValue(0.0); //adjusted price
        } else
        {
            txtAdjPrice.setValue(invoiceLine.getPrice()); //adjusted price
        }
        //the adjusted price is the same as original price

        if (invoiceLine.getAdjustmentReason() == null)
        {
            // Without a reason the three entry fields are blanked instead of showing the stored
            // adjustment values.
            txtAdjDeliveredQty.setText("");
            txtAdjBilledQty.setText("");
            txtAdjAmountEditable.setText("");
        } else
        {
            if (invoiceLine instanceof InvoiceLineProduct)
            {
                txtAdjDeliveredQty.setValue(((InvoiceLineProduct) invoiceLine).getAdjustmentDeliveredQty());
            }
            txtAdjBilledQty.setValue(invoiceLine.getAdjustmentBilledQty()); //added adjusted qty
            // The line stores the adjusted total, not the delta, so the editable field shows the
            // difference: amount 100.00 with adjustment amount 80.00 displays -20.00, while the
            // total field below shows 80.00.
            txtAdjAmountEditable.setValue(invoiceLine.getAdjustmentAmount() - invoiceLine.getAmount()); //added adjusted amount
        } 
        // Baselines for recalculateAmounts; because they equal the values just shown, a focus-lost
        // event without an edit does not recompute and overwrite a stored amount that differs from
        // qty * price.
        prevAdjBilledQty = txtAdjBilledQty.getValue();
        prevAdjDeliveredQty = txtAdjDeliveredQty.getValue();
        txtAdjAmount.setValue(invoiceLine.getAdjustmentAmount());
        // The table model gets the line's adjustment list and the table gets the invoice date of
        // the header.
        otherAdjTable.getTableModel().setDataArray(invoiceLine.getAllAdjustments());
        otherAdjTable.setInvoiceDate(invoiceHeader.getInvoiceDate());
        // Starting amount for change detection: the plain amount, or the adjusted total when the
        // line already has a reason or a non-zero adjustment amount; e.g. amount 100 with a reason
        // and adjustment amount 80 gives 80.
        innitialAmount = invoiceLine.getAmount();
        if (invoiceLine.getAdjustmentReason() != null || invoiceLine.getAdjustmentAmount() != 0.0)
        {
            innitialAmount = invoiceLine.getAdjustmentAmount();
        }
        // delivered qty controls are shown only for product lines
        showAdjDeliveredControls = (invoiceLine.getInvoiceLineType().getType() == 1)
                                       || (invoiceLine.getInvoiceLineType().getType() == 2)
                                       || (invoiceLine.getInvoiceLineType().getType() == 5);
        // Only line types 1, 2 and 5 qualify and the cast relies on such lines being
        // InvoiceLineProduct; they also need a product, a finishing method and a size definition
        // whose code is not "*".
        if (showAdjDeliveredControls)
        {
            InvoiceLineProduct ilp = (InvoiceLineProduct) invoiceLine;
            showAdjDeliveredControls = ilp.getProduct() != null && ilp.getSizeDefinition() != null  
                                      && !ilp.getSizeDefinition().getCode().equals("*")
                                      && ilp.getFinishingMethod() != null;
            
        }
            
        
        // Enabling is applied again once showAdjDeliveredControls is known, overriding any earlier
        // state; in mode 3 or without a reason all three entry fields are disabled, and the
        // delivered field also needs the SETTLEMENTADJDELIVERQTY setting.
        if (invoiceLine.getAdjustmentReason() != null && getMode() != 3)
        {
            txtAdjDeliveredQty.setEnabled(showAdjDeliveredControls && isAdjustDeliveredQty);
            txtAdjBilledQty.setEnabled(true);
            txtAdjAmountEditable.setEnabled(true);
        } else
        {
            txtAdjDeliveredQty.setEnabled(false);
            txtAdjBilledQty.setEnabled(false);
            txtAdjAmountEditable.setEnabled(false);
        }
        // The whole delivered column (labels, prebilled, adjustment and total) is hidden together;
        // mapScreenToObject checks this visibility before writing the delivered adjustment.
        lblDelivered.setVisible(showAdjDeliveredControls);
        lblQuantityD.setVisible(showAdjDeliveredControls);
        txtAdjDeliveredQty.setVisible(showAdjDeliveredControls);
        txtDeliveredQty.setVisible(showAdjDeliveredControls);
        txtAdjustedDelivered.setVisible(showAdjDeliveredControls);

        // purchase order number
        if (hasContractPo && invoiceLine instanceof InvoiceLineProduct)
        {
            // PO choices come from two sources: the PO stored on the line, and an extra PO taken
            // from the wearer's inventory for this product and size or, failing that, from the
            // customer's active product list entry at the invoice date.
            InvoiceLineProduct ilp = (InvoiceLineProduct) invoiceLine;
            WearerInventory wearerInventory = null;

            // populate extras from the wearer inventory PO, else from the active PLPC
            ContractPurchaseOrder cpoLine = invoiceLine.getContractPO();
            ContractPurchaseOrder cpoExtra = null;
            if (ilp.getWearerEmployment() != null)
            {
                try
                {
                    // A failure is only reported; wearerInventory stays null and the product-list
                    // lookup below supplies the extra PO instead.
                    wearerInventory = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventory(
                            ilp.getWearerEmployment().getID(),
                            ilp.getProduct().getID(),
                            ilp.getSizeDefinition().getID());
                } catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                }
            }
            if (wearerInventory != null)
            {
                if (wearerInventory.getContractPurchaseOrder() != null)
                    cpoExtra = wearerInventory.getContractPurchaseOrder();
            }

            if (cpoExtra == null)
            {
                try
                {
                    // Any failure here, including a null result whose PO is then read, is reported
                    // and leaves cpoExtra null.
                    ProductListPerCustomer plpc = ProxyAppServer.getInstance().getContractMgr().getProductListPerCustomerAndActivePrices(
                            invoiceHeader.getCustomer().getID(),
                            ilp.getProduct().getID(),
                            ilp.getSizeDefinition().getID(),
                            ilp.getFinishingMethod().getID(),
                            ABSUtil.fromDateToLong(invoiceHeader.getInvoiceDate()),
                            true);
                    cpoExtra = plpc.getContractPurchaseOrder();
                } catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                }

            }

            // PO controls are shown only for line types with PO check
            lblPurchaseOrderNumber.setVisible(
                    invoiceLine.getInvoiceLineType().isIncludePOCheck());
            cmbContractPurchaseOrder.setVisible(
                    invoiceLine.getInvoiceLineType().isIncludePOCheck());
            cmbContractPurchaseOrderLine.setVisible(
                    invoiceLine.getInvoiceLineType().isIncludePOCheck());
            // When the line type has no PO check the combos are hidden and keep their previous
            // contents.
            if ( invoiceLine.getInvoiceLineType().isIncludePOCheck())
            {
                // The PO combo becomes mandatory when the customer's poRequired is 1;
                // setCurrentObject reports an error when a mandatory combo has no entries.
                if (invoiceHeader.getCustomer() != null)
                    cmbContractPurchaseOrder.setNotNull(invoiceHeader.getCustomer().getPoRequired() == 1);
            
                // Both combos are cleared and rebuilt for each line; the extra PO and the line's
                // own PO are added and the line's own is preferred, e.g. line PO A with inventory
                // PO B lists both and selects A.
                cmbContractPurchaseOrder.removeAllItems();
                cmbContractPurchaseOrderLine.removeAllItems();
                if (cpoExtra != null)
                    cmbContractPurchaseOrder.refreshExtraObject(cpoExtra);
                if (cpoLine != null)
                    cmbContractPurchaseOrder.refreshExtraObject(cpoLine);

                cmbContractPurchaseOrder.setSelectedItem(cpoLine != null ? cpoLine : cpoExtra);

                if (cmbContractPurchaseOrder.getSelectedItem() != null)
                {
                    // PO lines are loaded for the selected PO, filtered by the line's product and
                    // size definition.
                    cmbContractPurchaseOrderLine.refresh(
                            ((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getID(),
                            ilp.getProduct().getID(),
                            ilp.getSizeDefinition().getID());
                }
                
                // Focus moves to the reason combo only when it can be edited.
                if ( cmbBillingAdjReason.isEnabled())               
                    cmbBillingAdjReason.requestFocus();
            }

        }
    }

    @Override
    public void setCurrentObject(PersistentObject currentObject)
    {
        super.setCurrentObject(currentObject);
        // Checked after the base call; the condition short-circuits on hasContractPo, so the PO
        // combo, which exists only with the CONTRACTPO module, is never touched without it.
        if ( hasContractPo && cmbContractPurchaseOrder.getModel().getSize() == 0 && cmbContractPurchaseOrder.isNotNull())
            JOptionPane.showMessageDialog(this, res2.getString("msgNoActivePO"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 

    }//end setCurrentObject   
    
    @Override
    protected void mapScreenToObject(PersistentObject po)
    {
        InvoiceLine invoiceLine = (InvoiceLine) po;
        InvoiceHeader invoiceHeader = (InvoiceHeader) getParentObject();
        if (invoiceLine == null)
            return ;

        // A line already flagged 'I' keeps that flag; any other line is marked 'U' each time it is
        // mapped, even when nothing was edited.
        if (invoiceLine.getDbFlag() != 'I')
        {
            invoiceLine.setDbFlag('U');
        }
        // The reason is kept only if an enabled adjustment field is non-zero; a disabled delivered
        // field is ignored, so delivered 3 (disabled) with billed 0 and added amount 0 clears the
        // reason.
        if (!txtAdjDeliveredQty.isEnabled())
        {
            if (txtAdjBilledQty.getValue() == 0 && txtAdjAmountEditable.getValue() == 0)
            {
                invoiceLine.setAdjustmentReason(null);
            } else
            {
                invoiceLine.setAdjustmentReason((ReasonCode) cmbBillingAdjReason.getSelectedItem());
            }

        } // is txtAdjDeliveredQty enabled
        else
        {
            if (txtAdjDeliveredQty.getValue() == 0 && txtAdjBilledQty.getValue() == 0
                && txtAdjAmountEditable.getValue() == 0)
            {
                invoiceLine.setAdjustmentReason(null);
            }    
            else
            {
                invoiceLine.setAdjustmentReason((ReasonCode) cmbBillingAdjReason.getSelectedItem());
            }

            
        } // else
        // The delivered adjustment is written only while its field is visible, so lines whose
        // delivered column is hidden keep their stored value.
        if ( invoiceLine instanceof InvoiceLineProduct && txtAdjDeliveredQty.isVisible() )
            ((InvoiceLineProduct) invoiceLine).setAdjustmentDeliveredQty(txtAdjDeliveredQty.getValue());
        
        // The billed adjustment is written even when the reason has just been cleared; only the
        // amount is tied to the reason.
        invoiceLine.setAdjustmentBilledQty(txtAdjBilledQty.getValue()
                                              );
        // txtAdjAmount holds amount + added amount, so the line stores the adjusted total rounded
        // to the currency's invoice decimals, e.g. 100.00 + (-20.00) stores 80.00.
        double amount = txtAdjAmount.getValue();
        amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

        // no adjustment amount without an adjustment reason
        invoiceLine.setAdjustmentAmount(
                invoiceLine.getAdjustmentReason() != null ? amount : 0.0);
        // A line whose extend flag is false gets the flag set and its plain amount zeroed; lines
        // already flagged keep their amount.
        if (!invoiceLine.isExtend())
        {
            invoiceLine.setExtend(true);
            invoiceLine.setAmount(0.0);
        }

        // PO and PO line are copied only with the module; an empty selection sets null on the
        // line.
        if (hasContractPo)
        {
            invoiceLine.setContractPO((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem());
            invoiceLine.setContractPOLine((ContractPurchaseOrderLine) cmbContractPurchaseOrderLine.getSelectedItem());

        }

        //other adj tab: table
        invoiceLine.setAllAdjustments(otherAdjTable.getTableModel().getDataArray());
        // Only type 1 product lines go on to load a missing PLPC and keep a linked
        // auto-replacement line in step with this adjustment.
        if (invoiceLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceLine).getInvoiceLineType().getType()
            == 1)
        {

            // load the PLPC if it is not set yet

            boolean refreshPLPC = ((InvoiceLineProduct) invoiceLine).getPLPC() == null
                                  && ((InvoiceLineProduct) invoiceLine).getProduct() != null
                                  && ((InvoiceLineProduct) invoiceLine).getSizeDefinition() != null
                                  && ((InvoiceLineProduct) invoiceLine).getFinishingMethod() != null
                                  && invoiceLine.getInvoiceHeader().getCustomer() != null;
            
            // The lookup runs only when the PLPC is missing and product, size, finishing method
            // and customer are all present; a failing lookup stores null without any report.
            if (refreshPLPC)
            {
                ProductListPerCustomer plpc = null;
                try
                {
                    plpc = ProxyAppServer.getInstance().getContractMgr()
                        .getProductListPerCustomerAndActivePrices(
                            invoiceLine.getInvoiceHeader().getCustomer().getID(),
                            ((InvoiceLineProduct) invoiceLine).getProduct().getID(),
                            ((InvoiceLineProduct) invoiceLine).getSizeDefinition().getID(),
                            ((InvoiceLineProduct) invoiceLine).getFinishingMethod().getID(),
                            ABSUtil.fromDateToLong(invoiceLine.getInvoiceHeader().getInvoiceDate()),
                            true);
                } catch (Exception ex)
                {
                    plpc = null;
                }
                ((InvoiceLineProduct) invoiceLine).setPLPC(plpc);

            }
            

            // With a PLPC whose source method is 4, a missing auto-replacement line is fetched
            // from the billing manager by header, product, size, finishing method and this line's
            // number plus one.
            if ( ((InvoiceLineProduct) invoiceLine).getPLPC() != null
                    && ((InvoiceLineProduct) invoiceLine).getPLPC().getSrcMethod() == 4 )
            {

                if ( ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine() == null)
                {

                    // set it from billing mgr using product, size, finishing and next line number
                    try
                    {
                        ((InvoiceLineProduct) invoiceLine).setAutoReplacementInvoiceLine(
                                ProxyAppServer.getInstance().getBillingMgr().getInvoiceLineProductTypeAutoReplacement(
                                invoiceLine.getInvoiceHeader().getID(),
                                ((InvoiceLineProduct) invoiceLine).getProduct().getID(),
                                ((InvoiceLineProduct) invoiceLine).getSizeDefinition().getID(),
                                ((InvoiceLineProduct) invoiceLine).getFinishingMethod().getID(),
                                invoiceLine.getLineNumber() + 1
                                ));
                    } catch (Exception ex)
                    {
                        ExceptionHandler.handle(ex);
                            
                    }
                } // if  auto replacement invoice line == null

                // The replacement line takes this line's reason; with a reason its billed quantity
                // is set to a percentage of this line's adjusted billed quantity, without one its
                // adjustments are zeroed.
                if (((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine() != null)
                {
                    ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().setAdjustmentReason(
                            invoiceLine.getAdjustmentReason());
                    if (invoiceLine.getAdjustmentReason() != null)
                    {
                        // Worked case: billed 40 with adjustment -10 leaves 30; with
                        // SrcPercentageBilledQty 10 the value 3.0 goes to roundUpAutoReplQty, and
                        // if that yields 3 while the replacement line bills 5, its adjustment
                        // becomes 3 - 5 = -2 and its adjusted amount (5 - 2) * price, rounded to
                        // the invoice decimals.
                        double noRemainingItems = ((InvoiceLineProduct) invoiceLine).getBilledQty() +
                            ((InvoiceLineProduct) invoiceLine).getAdjustmentBilledQty();
                        // source items
                        long noSrcItems =
                            ABSUtil.roundUpAutoReplQty(
                            noRemainingItems *
                                ((InvoiceLineProduct) invoiceLine).getPLPC().getSrcPercentageBilledQty() / 100.0
                        );

                        ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().setAdjustmentBilledQty(
                                       noSrcItems - ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().getBilledQty());
                        ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().setAdjustmentAmount(
                                ABSUtil.round(
                                        (((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().getBilledQty() + 
                                        ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().getAdjustmentBilledQty()
                                        
                                        )
                                        * 
                                        ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().getPrice() 
                                        , 
                                        invoiceLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals()
                                        )
                        );
                    }// if reason is set 
                    else
                    {
                        ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().setAdjustmentBilledQty(0.0);
                        ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().setAdjustmentAmount(0.0);
                    }
                    // A negative ID flags the replacement line for insertion; it also receives the
                    // other-adjustments list from this form's table.
                    if (((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().getID() < 0)
                    {
                            ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().
                                    setDbFlag('I');
                    }
                        
                    ((InvoiceLineProduct) invoiceLine).getAutoReplacementInvoiceLine().setAllAdjustments(
                      otherAdjTable.getTableModel().getDataArray()
                    );
         
                } // if auto replacement invoice line != null
            } // if source method = wear day replacement
        }

    }

    //end mapScreenToObject

    @Override
    public PersistentObject load(long id) throws Exception
    {
        // Fetches the line by ID from the billing manager and sets priceFactor with the same
        // at-least-1 rule used in mapObjectToScreen.
        InvoiceLine invoiceLine =
            (InvoiceLine) ProxyAppServer.getInstance().getBillingMgr().getInvoiceLine(id);

        priceFactor = 1;
        if (invoiceLine instanceof InvoiceLineProduct)
        {
            priceFactor = Math.max(1, ((InvoiceLineProduct) invoiceLine).getPriceFactor());
        }

        return invoiceLine;
    }

    @Override
    public void store() throws Exception
    {

    }

    @Override
    public void create() throws Exception
    {

    }

    @Override
    public void remove()
    {
        //not implemented
    }

    /**
     * Called first in jbInit; it reads company, module and resource settings and creates every
     * component, so all field access elsewhere depends on it having run.
     */
    protected void initialize()
    {
      try {
          // A failure is only reported and isAUS stays false.
          isAUS = CustomerCode.AUS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName());
      } catch (Exception e) {
          ExceptionHandler.handle(e);
      }  
      res = ABSResourceBundle.getBundle("Settlement_Res");
      res2 = ABSResourceBundle.getBundle("MaintainInvoices_Res");
        
      try {
          // A failure is only logged and turns off all PO handling for this form.
          hasContractPo = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
      } catch (Exception e) {
          ExceptionHandler.handleWithLogOnly(e,"" );
          hasContractPo = false;
      }

        //INVOICE HEADER SUMMARY INFORMATION
        //txtInvoice:  ['#' Invoice]

        lblInvoice = new JLabel();
        lblInvoice.setText(res.getString("lblInvoice_Text1"));
        txtInvoice = new JABSRedisplayField();
        txtInvoice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblInvoice.setLabelFor(txtInvoice);

        //TXTSTOP: [Stop number:]
        lblStop = new JLabel();
        lblStop.setText(res.getString("lblStop_Text1"));
        txtStop = new JABSRedisplayField();
        lblStop.setLabelFor(txtStop);
        txtStop.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        //TXTCUSTOMER: Customer # Customer Name
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text1"));
        txtCustomer = new JABSRedisplayField();
        lblCustomer.setLabelFor(txtCustomer);
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        //INVOICE LINE GENERAL INFORMATION
        //txtLineNumber: [Line #]
        lblLineNumber = new JLabel();
        lblLineNumber.setText(res.getString("lblLineNumber_Text"));
        txtLineNumber = new JABSRedisplayField();
        lblLineNumber.setLabelFor(txtLineNumber);
        txtLineNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        //txtProduct:[Product: Product Code Product Name]
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        txtProduct = new JABSRedisplayField();
        lblProduct.setLabelFor(txtProduct);
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        //[Wearer: Wearer#, full name]
        lblWearer = new JLabel();
        lblWearer.setText(res.getString("lblWearer_Text")); //appears only if the line has a wearer
        txtWearer = new JABSRedisplayField();
        lblWearer.setLabelFor(txtWearer);
        txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


        // purchase order number
        if (hasContractPo)
        {
            // The PO label and combos exist only with the module; the PO combo starts empty and
            // highlights unavailable entries.
            lblPurchaseOrderNumber = new JLabel(res2.getString("colPurchaseOrderNumber"));
            cmbContractPurchaseOrder = ContractPurchaseOrderComboBox.createEmptyComboBox( true);
            cmbContractPurchaseOrder.setHighlightUnavailableObject(true);
            
            cmbContractPurchaseOrder.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            lblPurchaseOrderNumber.setLabelFor(cmbContractPurchaseOrder);
            // When the PO selection changes, the PO line combo is reloaded for that PO, product
            // and size; with no PO selected the line's stored PO line, if any, is added and
            // selected instead. Nothing happens for lines without product or size or whose type
            // has no PO check.
            cmbContractPurchaseOrder.addActionListener(
                    new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // refresh the PO lines when the PO changes
                    InvoiceLine newInvoiceLine = (InvoiceLine) getCurrentObject();

                    Product product = ((InvoiceLineProduct) newInvoiceLine).getProduct();
                    SizeDefinition sd = ((InvoiceLineProduct) newInvoiceLine).getSizeDefinition();
                    if (product != null && sd != null && newInvoiceLine.getInvoiceLineType().isIncludePOCheck())
                    {
                        if (cmbContractPurchaseOrder.getSelectedItem() != null)
                        {
                            cmbContractPurchaseOrderLine.refresh(
                                    ((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getID(),
                                    product.getID(), sd.getID());
                        } 
                        else if (newInvoiceLine.getContractPOLine() != null)
                             cmbContractPurchaseOrderLine.refreshExtraObjectAndSelect(newInvoiceLine.getContractPOLine());

                    }

                }
            });

            
            cmbContractPurchaseOrderLine = ContractPurchaseOrderLineComboBox.createEmptyComboBox();
            cmbContractPurchaseOrderLine.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        }

        //[Reason: combo of reason codes for the current invoice line]
        lblBillingAdjReason = new JLabel();
        lblBillingAdjReason.setText(res.getString("lblBillingAdjReason_Text"));
        cmbBillingAdjReason = ReasonCodeComboBox.createComboBox();
        cmbBillingAdjReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The listener enables or disables the entry fields and re-filters the other-adjustments
        // table on every reason selection.
        cmbBillingAdjReason.addActionListener(new ReasonCodeActionListener());
        lblBillingAdjReason.setLabelFor(cmbBillingAdjReason);
        txtAdjDeliveredQty = new JABSRealTextField(7, 0); //*editable
        txtAdjDeliveredQty.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        // Each editable adjustment field calls recalculateAmounts on property change and on focus
        // loss; the field itself is the event source, so billed-to-delivered copying also happens
        // on focus loss, and the prev baselines make a repeat call with unchanged values do
        // nothing.
        txtAdjDeliveredQty.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                recalculateAmounts(e);
            }
        });
        txtAdjDeliveredQty.addFocusListener(new FocusAdapter() 
        {
            @Override
            public void focusLost( FocusEvent e) 
            {
                recalculateAmounts( e);
     
            }
        }
        );
        
        txtAdjBilledQty = new JABSRealTextField(7, 0); //*editable
        txtAdjBilledQty.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtAdjBilledQty.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                recalculateAmounts(evt);
            }

        });
        txtAdjBilledQty.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                recalculateAmounts(e);
                
            }
        });


        //[Prebilled]
        lblPrebilled = new JLabel();
        lblPrebilled.setText(res.getString("lblPrebilled_Text"));
        
        lblQuantityD = new JLabel();
        lblQuantityD.setText(res.getString("lblQuantity_Text"));
        lblQuantityB = new JLabel();
        lblQuantityB.setText(res.getString("lblQuantity_Text"));
                
        lblDelivered = new JLabel();
        lblDelivered.setText(res.getString("lblDelivered"));
        
        lblBilled = new JLabel();
        lblBilled.setText(res.getString("lblBilled"));        

        // The prebilled quantity fields are read-only and show whole numbers.
        txtDeliveredQty = new JABSRealRedisplayField();
        txtDeliveredQty.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtDeliveredQty.setFractionDigits(0);

        txtBilledQty = new JABSRealRedisplayField();
        txtBilledQty.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtBilledQty.setFractionDigits(0);

        lblPrice = new JLabel();
        lblPrice.setText(res.getString("lblPrice_Text"));

        //txtPrice: price info
        txtPrice = new JABSRealRedisplayField(10, 4);
        txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblPrice.setLabelFor(txtPrice);
        // Two digits apply only until mapObjectToScreen sets the currency's decimals.
        txtPrice.setFractionDigits(2);

        lblAmount = new JLabel();
        lblAmount.setText(res.getString("lblAmount_Text"));
        txtAmount = new JABSRealRedisplayField(10, 4);
        txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblAmount.setLabelFor(txtAmount);
        txtAmount.setFractionDigits(2);

        //ADJUSTED VALUES: prebilled qty and adjusted qty
        lblAdjusted = new JLabel();
        lblAdjusted.setText(res.getString("lblAdjusted_Text"));
        // Each sum field takes a list alternating source fields and "+" entries; this one adds
        // prebilled and adjusted delivered quantities. mapObjectToScreen, recalculateAmounts and
        // the reason listener also set these totals directly.
        ArrayList fieldsToSum = new ArrayList();
        fieldsToSum.add(txtDeliveredQty); //sum delivered+adj delivered
        fieldsToSum.add("+");
        fieldsToSum.add(txtAdjDeliveredQty);
        fieldsToSum.add("+");
        txtAdjustedDelivered = new JABSSumField(10, 4, fieldsToSum);
        txtAdjustedDelivered.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtAdjustedDelivered.setFractionDigits(0);
        
        fieldsToSum = new ArrayList();
        fieldsToSum.add(txtBilledQty); //sum billed+adj billed
        fieldsToSum.add("+");
        fieldsToSum.add(txtAdjBilledQty);
        fieldsToSum.add("+");
        txtAdjustedBilled = new JABSSumField(10, 4, fieldsToSum);
        txtAdjustedBilled.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtAdjustedBilled.setFractionDigits(0);

        //adjusted price = the current price: readonly field
        txtAdjPrice = new JABSRealRedisplayField(10, 4);
        txtAdjPrice.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtAdjPrice.setFractionDigits(2);
        
        // The added amount is a delta to the line amount; recalculateAmounts overwrites it with
        // billed qty * price / priceFactor whenever a quantity changes, so a typed amount lasts
        // only until the next quantity edit.
        txtAdjAmountEditable = new JABSRealTextField(10, 4); //this can be editable
        txtAdjAmountEditable.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtAdjAmountEditable.setFractionDigits(2);
        txtAdjAmountEditable.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                //txtAdjAmountEditable has changed
                //...so the sum of amounts has changed
                recalculateAmounts(evt);
            }
           
        });
        txtAdjAmountEditable.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
               recalculateAmounts(e);
            }
        });

        // txt adj amount is the amount of the line with the adjustment applied
        fieldsToSum = new ArrayList(); //sum amount+adj amount
        // Total = line amount + added amount; mapScreenToObject stores this total as the line's
        // adjustment amount and refreshParentIHPresObj compares it with innitialAmount.
        fieldsToSum.add(txtAmount);
        fieldsToSum.add("+");
        fieldsToSum.add(txtAdjAmountEditable);
        fieldsToSum.add("+");
        txtAdjAmount = new JABSSumField(10, 4, fieldsToSum);
        txtAdjAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtAdjAmount.setFractionDigits(2);

        // Created with this form as owner; the constructor attaches a model listener and
        // mapObjectToScreen loads its rows, invoice date, default start date, access level and add
        // criteria.
        otherAdjTable = new InvoiceLineOtherAdjustmentsTable(this);
        otherAdjTable.setPreferredSize(ABSGridBagPanel.HUGE_4_FIELD);

    }

    /**
     * Builds the criteria for the reason combo from the product's merchandise type and the reasons
     * already used in otherAdjustments, then reloads the combo; the current selection is not
     * restored here, which the callers handle.
     */
    private void refreshReasonCodeCombo(ArrayList otherAdjustments)
    {
        Product product = null;
        // only billing type is used
        boolean acceptLoss =
            (crtInvoiceLine.getInvoiceLineType().getType() == 9);
                
        // First come the billing adjustment conditions with operator 9, then garmentReason = N and
        // linenReason = N; for garment (type 2) or linen (type 1) merchandise the billing
        // conditions are appended again starting with operator 10, followed by the matching reason
        // flag = Y.
        SelectionCriteria sc = new SelectionCriteria();

       updateSCForCombo(sc,acceptLoss,9,otherAdjustments);
        
        sc.addCondition("garmentReason", 1, "N", 9);
        sc.addCondition("linenReason", 1, "N", 9);
        if (crtInvoiceLine instanceof InvoiceLineProduct)
        {
            if ( ((InvoiceLineProduct) crtInvoiceLine).getProduct() != null)
            {
                try {
                    // Product info is fetched from the server on every refresh; a failure is
                    // reported and the combo is still refreshed with the conditions added so far.
                    product = (Product)ProxyAppServer.getInstance().getProductMgr().getProductInfo(
                           ((InvoiceLineProduct) crtInvoiceLine).getProduct().getID()   );
                     
                    if (product.getTypeOfMerchandise() == 2) {
                        //garment
                        updateSCForCombo(sc,acceptLoss,10,otherAdjustments);
                        sc.addCondition("garmentReason", 1, "Y", 9);
                    }
                    else if (product.getTypeOfMerchandise() == 1) {
                        //linen
                        updateSCForCombo(sc,acceptLoss,10,otherAdjustments);
                        sc.addCondition("linenReason", 1, "Y", 9);
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
        }
        cmbBillingAdjReason.refresh(sc);

    }

    // adds the billing adjustment conditions, excluding reasons already used in other adjustments
    private void updateSCForCombo(SelectionCriteria sc,boolean acceptLoss,int booleanOperator,ArrayList otherAdjustments)
    {
        
        // A null criteria is ignored; otherwise it gets invoiceAdjustment = 2 joined by the given
        // operator, affectsCurrentInvoice = Y, and one code condition with operator 2 per reason
        // in the list, skipping null entries and entries without a reason.
        if ( sc == null)
            return ;
        
        sc.addCondition("invoiceAdjustment", 1, Integer.valueOf(2), booleanOperator);
        sc.addCondition("affectsCurrentInvoice", 1, "Y", 9);
        if (otherAdjustments != null)
        {
            Iterator it = otherAdjustments.iterator();
            while (it.hasNext())
            {
                InvoiceLineAdjust ila = (InvoiceLineAdjust) it.next();
                if (ila != null && ila.getReasonCode() != null)
                {
                    sc.addCondition("code", 2, ila.getReasonCode().getCode(), 9);
                }

            }

        } //end othersAdjustments

    }    
    // end updateSCForCombo
    
    private void refreshOtherAdjTable()
    {
        // Sets the criteria for rows added to the other-adjustments table and its access level; it
        // reads the reason combo's selection, so it must run after that selection is set, as
        // mapObjectToScreen and the reason listener do.
        Product product = null;
        SelectionCriteria sc = new SelectionCriteria();
        // Candidates are billing adjustment reasons that affect the next invoice, minus the code
        // chosen for this line.
        sc.addCondition("invoiceAdjustment", 1, Integer.valueOf(2),
                        9);
        sc.addCondition("affectsNextInvoice", 1, "Y", 9);
        //exclude the reason code selected for the current invoice line
        if (cmbBillingAdjReason.getSelectedItem() != null)
        {
            ReasonCode rc = (ReasonCode) cmbBillingAdjReason.getSelectedItem();
            sc.addCondition("code", 2, rc.getCode(), 9);
        }

        // Access level 1 goes to type 9 lines, related product 2, garment products without a
        // wearer, other merchandise types and non-product lines; garment with a wearer, linen and
        // type 3 get the form's own level, garment and linen also narrowing the reason flag. A
        // product line with no product keeps its previous level.
        if (crtInvoiceLine instanceof InvoiceLineProduct)
        {
                        if (crtInvoiceLine.getInvoiceLineType().getType() == 9)
                        {
                            otherAdjTable.setAccessLevel(1);
                            
                        } 
                        else 
                            if (((InvoiceLineProduct) crtInvoiceLine).getProduct() != null)
                        {
                             
                            try {
                                product = (Product)ProxyAppServer.getInstance().getProductMgr().getProductInfo(
                                       ((InvoiceLineProduct) crtInvoiceLine).getProduct().getID()   );
                                
                                // The related-product check comes first, so such lines are
                                // read-only whatever their merchandise type.
                                if ( ((InvoiceLineProduct) crtInvoiceLine).getRelatedProduct() ==  2)
                                {
                                    //read only
                                    otherAdjTable.setAccessLevel(1);
                                }
                                else if (product.getTypeOfMerchandise() == 2)
                                {
                                    //garment
                                    
                                    if ( wearer == null)
                                        otherAdjTable.setAccessLevel(1);
                                    else 
                                    {
                                        otherAdjTable.setAccessLevel(getAccessLevel());    
                                        sc.addCondition("garmentReason", 1, "Y", 9);
                                    }
                                }
                                else if (product.getTypeOfMerchandise() == 1)
                                {
                                    //linen
                                    otherAdjTable.setAccessLevel(getAccessLevel());
                                    sc.addCondition("linenReason", 1 , "Y", 9);
                                }
                                else if (product.getTypeOfMerchandise() == 3)
                                {
                                    otherAdjTable.setAccessLevel(getAccessLevel());
                                }
                                else
                                    otherAdjTable.setAccessLevel(1);
                            } catch (Exception ex) {
                                ExceptionHandler.handle(ex);
                            }

                        }
        }
          else
          {
              ExceptionHandler.addToLog("crtInvoiceLine is NOT InvoiceLineProduct");
              otherAdjTable.setAccessLevel(1);
        }

        otherAdjTable.setSelectionCriteriaAtAdd(sc);
    }

    private void setDefaultStartDateForInvLineAdjust()
    {
        // Only product lines get a date from the billing manager; other lines and failed lookups
        // hand null to the table.
        Date defaultStartDateForInvoiceLineAdjust = null;
        
        try {
            if ( crtInvoiceLine instanceof InvoiceLineProduct)
                defaultStartDateForInvoiceLineAdjust = ABSUtil.fromLongToDate(
                                ProxyAppServer.getInstance().getBillingMgr().getDefaultStartDateForInvoiceLineAdjust(
                                    ( (InvoiceLineProduct) crtInvoiceLine).getID()));
            
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        otherAdjTable.setDefaultStartDateForInvoiceLineAdjust(defaultStartDateForInvoiceLineAdjust);
        
    }
   /**
    * Keeps the two adjustment quantities, the added amount and the summed totals consistent after
    * an edit; the event source tells which quantity changed, and a null event only compares the
    * fields with the prev baselines.
    */
   private void recalculateAmounts(EventObject  event)
    {
            // A billed change is copied into delivered when delivered is 0 or the setting is off,
            // then clamped so adjusted delivered is not negative: delivered 5 with billed
            // adjustment -8 first gives -8, and 5 - 8 < 0 makes it -5, so the adjusted delivered
            // total is 0.
            if (event != null && event.getSource() == txtAdjBilledQty)
            {
                if ( txtAdjDeliveredQty.getValue() == 0 || !isAdjustDeliveredQty)
                {
                    txtAdjDeliveredQty.setValue(txtAdjBilledQty.getValue());
                    if ( txtAdjDeliveredQty.getValue() + txtDeliveredQty.getValue() < 0)
                        txtAdjDeliveredQty.setValue( (txtDeliveredQty.getValue() == 0 ? 0 : -1 * txtDeliveredQty.getValue() ) );                        
                
                    txtAdjustedDelivered.setValue(txtDeliveredQty.getValue() + 
                                                      txtAdjDeliveredQty.getValue());
                }    
            }
            // A delivered change fills billed only while billed is still 0, clamped at minus the
            // prebilled billed qty; e.g. billed 4 with delivered adjustment -6 gives a billed
            // adjustment of -4.
            if (event!=null && event.getSource() == txtAdjDeliveredQty)
            {
                if ( txtAdjBilledQty.getValue() == 0 )
                {
                    txtAdjBilledQty.setValue(txtAdjDeliveredQty.getValue());
                    if ( txtAdjBilledQty.getValue() + txtBilledQty.getValue() < 0)
                        txtAdjBilledQty.setValue( -1 * txtBilledQty.getValue())  ;                        
                    
                }    
            }
            // A quantity change recomputes the added amount from billed qty only: billed
            // adjustment 3, price 12.50 and priceFactor 10 give 3 * 12.50 / 10 = 3.75, rounded to
            // the field's digits, and the total becomes amount + 3.75.
            if (txtAdjBilledQty.getValue() != prevAdjBilledQty ||
                txtAdjDeliveredQty.getValue() != prevAdjDeliveredQty )
            {
                txtAdjAmountEditable.setValue(ABSUtil.round(
                        txtAdjBilledQty.getValue() * txtPrice.getValue() / priceFactor,
                        txtAdjAmountEditable.getFractionDigits()));
                        
                txtAdjAmount.setValue(txtAmount.getValue() +
                                          txtAdjAmountEditable.getValue());
            }
            // A hand-edited added amount that differs from the last seen value only updates the
            // total.
            if (txtAdjAmountEditable.getValue() != prevAdjAmount)
            {
                txtAdjAmount.setValue(txtAmount.getValue() +
                                          txtAdjAmountEditable.getValue());
            }
           
            // Baselines are saved after every call so the next event compares against what is now
            // on screen.
            prevAdjBilledQty = txtAdjBilledQty.getValue();
            prevAdjDeliveredQty = txtAdjDeliveredQty.getValue();
            prevAdjAmount = txtAdjAmountEditable.getValue();
    }

    /**
     * Returns true on the first line whose line type ID is 16, comparing the type's ID rather than
     * its getType code; a null list gives false.
     */
    private boolean specialChargeLineAlreadyExists( ArrayList invoicelines)
    {
        if ( invoicelines == null)
            return false;
           
           // there is already one such invoiceline  
             Iterator it = invoicelines.iterator();
             while (it.hasNext())
             {
                 InvoiceLine il = (InvoiceLine) it.next();
                 if ( il.getInvoiceLineType().getID() ==  16) // special charge line type
                     return true;
             }

        return false;
    
    }
    
    @Override
    protected void jbInit()
    {
        // initialize must run first because the layout below places the components it creates.
        initialize();
        panel = new ABSGridBagPanel();

        //   [#invoice] [stop#] [customer # customer name]
        //lblInvoice  txtInvoice lblStop txtStop lblCustomer txtCustomer
       panel.addComponent(lblInvoice, 1, 1);
       panel.addComponent(txtInvoice, 1, 2);
        panel.addAnchoredComponent(lblStop, 1, 7, 2, 1, GridBagConstraints.EAST);
        panel.addComponent(txtStop, 1, 9);
        panel.addComponent(lblCustomer, 2, 1, 1, 1);
       panel.addFilledComponent(txtCustomer, 2, 2, 8, 1, GridBagConstraints.HORIZONTAL);

        // [line# ]
       panel.addComponent(lblLineNumber, 3, 1);
       panel.addFilledComponent(txtLineNumber, 3, 2);

        // [product#: Product Code Product Name]
       panel.addComponent(lblProduct, 4, 1);
       panel.addFilledComponent(txtProduct, 4, 2, 8, 1, GridBagConstraints.HORIZONTAL);

        // [Wearer: Wearer#, full name]

        panel.addComponent(lblWearer, 5, 1);
        // The wearer row is always placed here; mapObjectToScreen removes or re-adds it for each
        // line.
        panel.addFilledComponent(txtWearer, 5, 2, 8, 1, GridBagConstraints.HORIZONTAL);
        // Running row counter: with the PO module the PO row takes row 6 and every later row moves
        // down by one.
        int line = 6;
        if ( hasContractPo)
        {

            // [PO:#PO: cmbContractPurchaseOrder cmbContractPurchaseOrderLine]

            panel.addComponent(lblPurchaseOrderNumber, line, 1); //label#PO
            panel.addFilledComponent(cmbContractPurchaseOrder, line, 2, 2, 1,  GridBagConstraints.HORIZONTAL);
            panel.addFilledComponent(cmbContractPurchaseOrderLine, line, 4, 2,  1,  GridBagConstraints.HORIZONTAL);

            line++;
        }
        //column headers: delivered, billed, price, amount
        panel.addComponent(lblDelivered, line, 4);
        
        // line++ passes the current row and then advances, so the component placed with it ends
        // that row.
        panel.addComponent(lblBilled, line++, 5);
        
        panel.addComponent(lblQuantityD, line, 4);
        panel.addComponent(lblQuantityB, line, 5);
        
        panel.addComponent(lblPrice, line, 7);
        panel.addComponent(lblAmount, line++, 9);
        
        //Prebilled quantities and price : qty1 |x |qty2 |=| AMOUNT1
        panel.addFilledComponent(lblBillingAdjReason, line, 1, 2, 1, GridBagConstraints.HORIZONTAL);
        // Prebilled row: delivered, billed, "x", price, "=", amount, with the reason label in the
        // first columns.
        panel.addComponent(lblPrebilled, line, 3);

        panel.addFilledComponent(txtDeliveredQty, line, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        panel.addFilledComponent(txtBilledQty, line, 5, 1, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(new JLabel("x"), line, 6);
        panel.addFilledComponent(txtPrice, line, 7, 1, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(new JLabel("="), line, 8);
        
        panel.addFilledComponent(txtAmount, line++, 9, 1, 1, GridBagConstraints.HORIZONTAL);        
               
        //adjustment: combobox | adj delivered qty | adj billed qty | adj price | adj amount
        
        panel.addFilledComponent(cmbBillingAdjReason, line,1,3,1 ,GridBagConstraints.HORIZONTAL);
        // The adjustment row sits under the prebilled row in the same columns, so each entry field
        // lines up with its prebilled value and its total below.
        panel.addFilledComponent(txtAdjDeliveredQty, line, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        panel.addFilledComponent(txtAdjBilledQty, line, 5, 1, 1,GridBagConstraints.HORIZONTAL);
        panel.addFilledComponent(txtAdjPrice, line, 7, 1, 1,GridBagConstraints.HORIZONTAL);
        panel.addFilledComponent(txtAdjAmountEditable, line++, 9, 1, 1, GridBagConstraints.HORIZONTAL);
        
        //adjusted totals: txtAdjustedDelivered txtAdjustedBilled txtAdjAmount
        panel.addComponent(lblAdjusted, line, 3);
        panel.addFilledComponent(txtAdjustedDelivered, line, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        panel.addFilledComponent(txtAdjustedBilled, line, 5, 1, 1, GridBagConstraints.HORIZONTAL);
        panel.addFilledComponent(txtAdjAmount, line++, 9, 1, 1, GridBagConstraints.HORIZONTAL);
        //[Other invoice adjustments]
        panel.addFilledComponent(otherAdjTable, line++, 1, 9, 2, 1);

        // The whole grid fills the center of this form.
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

    }
    /**
     *  If a invoice line is created, updated, removed; needs to update others in table and totals in header
     */
    protected void refreshParentIHPresObj()
    {
        // Acts only inside an AdjustInvoiceLineDialog whose table panel belongs to a
        // JAdjustInvoiceHeader; otherwise it returns without touching the header.
        DataEntryFormIC defIC = this.getParentDataEntryForm();
        if ( !(defIC instanceof AdjustInvoiceLineDialog))
            return;


        JABSPresentationObject parentPresObj =
                ( (AdjustInvoiceLineDialog) defIC).getTablePanel().getParentPresentationObject();
        if (! (parentPresObj instanceof JAdjustInvoiceHeader))
            return ;

    
        // AutoRecalc taxes and special charges
        if (!((JAdjustInvoiceHeader) parentPresObj).autoRecalculateTaxesAndSpecialCharges())
        {
            // Without automatic recalculation only the change is sent, e.g. initial 100.00 and
            // adjusted total 80.00 send -20.00; nothing is sent when they are equal.
            if (txtAdjAmount.getValue() != innitialAmount)
                ( (JAdjustInvoiceHeader) parentPresObj).refreshAfterChangingLines(txtAdjAmount.getValue() -
                innitialAmount);

            return;

        }
        InvoiceHeader invoiceHeader = (InvoiceHeader) getParentObject();
        InvoiceLine newInvoiceLine = (InvoiceLine) getCurrentObject();

        try
        {
            // The line is attached to the header before special charges are fetched; for invoice
            // type 2 they are fetched only when the header already has a type-16 line and set to
            // null otherwise, for other types always.
            newInvoiceLine.setInvoiceHeader(invoiceHeader);

            // special charges
            if (invoiceHeader.getInvoiceType() ==  2  )
                  if (!specialChargeLineAlreadyExists(invoiceHeader.getInvoiceLines() ))
                      newInvoiceLine.setAllSpecialCharges(null);
                  else
                      newInvoiceLine.setAllSpecialCharges(ProxyAppServer.getInstance().getBillingMgr().
                              getSpecialChargeCollection(newInvoiceLine));
              else
                  newInvoiceLine.setAllSpecialCharges(ProxyAppServer.getInstance().getBillingMgr().
                              getSpecialChargeCollection(newInvoiceLine));
            
            InvoiceLineTable invLineAdjustTable =
                    ( (JAdjustInvoiceHeader) parentPresObj).getInvoiceLineTable();
            // get selected row
            int row = invLineAdjustTable.getTable().getSelectedRow();

            // Only product lines carry a PLPC to load.
            if (newInvoiceLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) newInvoiceLine).getPLPC() == null)
            {
                // Lookup failures, including missing product, size, finishing method or customer,
                // are swallowed and leave the PLPC null.
                ProductListPerCustomer plpc = null;
                try
                {
                    plpc = ProxyAppServer.getInstance().getContractMgr()
                        .getProductListPerCustomerAndActivePrices(
                            newInvoiceLine.getInvoiceHeader().getCustomer().getID(),
                            ((InvoiceLineProduct) newInvoiceLine).getProduct().getID(),
                            ((InvoiceLineProduct) newInvoiceLine).getSizeDefinition().getID(),
                            ((InvoiceLineProduct) newInvoiceLine).getFinishingMethod().getID(),
                            ABSUtil.fromDateToLong(newInvoiceLine.getInvoiceHeader().getInvoiceDate()),
                            true);
                } catch (Exception ex)
                {
                    plpc = null;
                }
                ((InvoiceLineProduct) newInvoiceLine).setPLPC(plpc);

            }

            // The view row is converted to a model row so a sorted table updates the right object.
            int modelRow = invLineAdjustTable.getTable().convertViewRowToModelRow(row);
            invLineAdjustTable.getTableModel().updateObject( modelRow, newInvoiceLine);
         

            // For non-type-2 invoices, a type 1 line whose PLPC uses source method 4 also updates
            // its type 8 replacement row before the general refresh.
            if (invoiceHeader.getInvoiceType() != 2  ) {
                if ( newInvoiceLine instanceof InvoiceLineProduct &&
                    ((InvoiceLine) newInvoiceLine).getInvoiceLineType().getType() == 1  &&
                    ((InvoiceLineProduct) newInvoiceLine).getPLPC() != null &&
                    ((InvoiceLineProduct) newInvoiceLine).getPLPC().getSrcMethod()  == 4
                    
                )
                {
                        InvoiceLine adjLine =  null;
                        int rowAdj = 0 ;
                        // Saved lines: the first type 8 row numbered one after this line takes its
                        // reason and is recomputed as in mapScreenToObject, but roundUpAutoReplQty
                        // is also applied to the difference and the decimals come from the
                        // customer's currency; the row is then marked 'U'.
                        if ( newInvoiceLine.getID() >= 0  ) //existing id
                        {
                            for  ( rowAdj = 0; rowAdj <  invLineAdjustTable.getTableModel().getRowCount(); rowAdj++)
                            {
                                if ( 
                                        ((InvoiceLine) invLineAdjustTable.getTableModel().getObjectAt(rowAdj)).getInvoiceLineType().getType() == 8
                                        && 
                                         ((InvoiceLine) invLineAdjustTable.getTableModel().getObjectAt(rowAdj)).getLineNumber() ==
                                         newInvoiceLine.getLineNumber() + 1
                                )
                                {
                                    adjLine = (InvoiceLine) invLineAdjustTable.getTableModel().getObjectAt(rowAdj);      
                                    adjLine.setAdjustmentReason(
                                                    newInvoiceLine.getAdjustmentReason()
                                            );
    
                                    if (newInvoiceLine.getAdjustmentReason() != null)
                                    {
                                        double noRemainingItems = newInvoiceLine.getBilledQty() +
                                                newInvoiceLine.getAdjustmentBilledQty();
                                        // source items
                                        long noSrcItems =
                                            ABSUtil.roundUpAutoReplQty(
                                        noRemainingItems * ((InvoiceLineProduct) newInvoiceLine).getPLPC().getSrcPercentageBilledQty()
                                        / 100.0);
        
                                        adjLine.setAdjustmentBilledQty(
                                         ABSUtil.roundUpAutoReplQty(noSrcItems - adjLine.getBilledQty())
                                        );
                                        adjLine.setAdjustmentAmount(ABSUtil.round(
                                                (adjLine.getAdjustmentBilledQty() + adjLine.getBilledQty() ) * adjLine.getPrice(),
                                                            newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().
                                                                getInvoiceAmountDecimals()
                                                            )
                                        );
                                    } else {
                                        adjLine.setAdjustmentBilledQty( 0.0);
                                        adjLine.setAdjustmentAmount( 0.0);
                                    }    
                                    adjLine.setDbFlag('U');
                                    break;
        
                                }    
                            }
                        }
                        else
                        {
                            // Unsaved lines: the replacement line attached to this line replaces
                            // the type 8 row whose ID equals its ID or its ID minus one.
                            adjLine = ((InvoiceLineProduct) newInvoiceLine).getAutoReplacementInvoiceLine();
                            
                            if (adjLine != null) {
                                for  ( rowAdj = 0; rowAdj <  invLineAdjustTable.getTableModel().getRowCount(); rowAdj++)
                                {
                                    boolean isLineOK = (((InvoiceLine)
                                        invLineAdjustTable.
                                            getTableModel().getObjectAt(rowAdj)).getID() == adjLine.getID() )
                                            ||
                                        (((InvoiceLine)
                                        invLineAdjustTable.
                                            getTableModel().getObjectAt(rowAdj)).getID() == adjLine.getID() -1) ;
                                    if ( ((InvoiceLine) invLineAdjustTable.getTableModel().getObjectAt(rowAdj)).getInvoiceLineType().getType() ==
                                        8
                                        &&
                                        isLineOK
                                            )
                                    {                     
                                        invLineAdjustTable.getTableModel().updateObject( rowAdj, adjLine);
                                        break;
                                    }
                                }
                            }    
                            
                            
                            
                        }    
                                                
                        // The found replacement line gets its special charges, is written back at
                        // rowAdj, and a virtual header built from it refreshes the parent table
                        // and totals before the main line's own pass below.
                        if (adjLine != null) {
                            adjLine.setInvoiceHeader(newInvoiceLine.getInvoiceHeader());
                            adjLine.setAllSpecialCharges(ProxyAppServer.getInstance().getBillingMgr().
                                    getSpecialChargeCollection(adjLine));
                            invLineAdjustTable.getTableModel().updateObject( rowAdj, adjLine);
                            invoiceHeader.setInvoiceLines(invLineAdjustTable.getTableModel().getDataArray());
                             adjLine.setInvoiceHeader(invoiceHeader);
                            InvoiceHeader newInvoiceHeader = ProxyAppServer.getInstance().getBillingMgr().getVirtualInvoiceHeader(adjLine,
                                false);

                            newInvoiceLine.setInvoiceHeader(newInvoiceHeader);
                            ((JAdjustInvoiceHeader) parentPresObj).populateLineTable(newInvoiceHeader.getInvoiceLines());
                            
                            ( (JAdjustInvoiceHeader) parentPresObj).setComputedFieldValue(
                                    newInvoiceHeader.getSumAmountsOrAdjustedAmounts()
                            ); // this fills the header totals


                        }    
                
                    }    
            }
            // Final pass on every path: the header takes the table's lines, the billing manager
            // builds a virtual header from this line, and its lines and summed amounts replace the
            // parent's table and totals; the old row is selected again if any rows remain.
            ArrayList updatedInvoiceLines = invLineAdjustTable.getTableModel().getDataArray();
           // set it on the main invoice header from parent object
           
            invoiceHeader.setInvoiceLines(updatedInvoiceLines);
            newInvoiceLine.setInvoiceHeader(invoiceHeader);
            
            InvoiceHeader newInvoiceHeader = ProxyAppServer.getInstance().getBillingMgr().getVirtualInvoiceHeader(
                    newInvoiceLine,
                                false);

           // the recalculated taxes and special charges come from the new invoice header
            ( (JAdjustInvoiceHeader) parentPresObj).populateLineTable(
                    newInvoiceHeader.getInvoiceLines());

           // in case that invLineAdjustTable is empty no row is selected after reloading
           if ( invLineAdjustTable.getTableModel().getRowCount() > 0 )
            invLineAdjustTable.getTable().setRowSelectionInterval(row, row); 
           
            ( (JAdjustInvoiceHeader) parentPresObj).setComputedFieldValue(
                    newInvoiceHeader.getSumAmountsOrAdjustedAmounts()
            );
        } catch (Exception e)
        {
            // Any failure is shown in a dialog; steps already done on the parent stay applied.
            ExceptionHandler.handleWithDialog(e, "");
        }

    }

    @Override
    protected boolean validateObject()
    {
        if (!super.validateObject())
            return false;
        // A negative adjusted delivered total is always rejected.
        if (txtAdjustedDelivered.getValue() < 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgNegativeDeliv"),
                                          res
                .getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A line that starts non-negative may not be adjusted below zero in billed qty. The amount
        // check uses the adjusted total, which already contains the original amount.
        if (txtBilledQty.getValue() >= 0 && txtBilledQty.getValue() + txtAdjBilledQty.getValue() < 0 ||
            txtAmount.getValue() >= 0 && txtAdjAmount.getValue() < 0)
        {
            // Example: billed 10 with adjustment -12 is rejected, while a line billed -3 may be
            // adjusted further below zero.
            JOptionPane.showMessageDialog(this, res.getString("msgNotAllowedToAdjust"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The minimum applies only to product lines with billing method 2; a fixed minimum
        // quantity wins, else the minimum percentage of inventory is rounded, e.g. 15% of 42 = 6.3
        // gives 6.
        long minQty = 0;
        InvoiceLine invoiceLine = (InvoiceLine) getCurrentObject();
        if ( invoiceLine instanceof InvoiceLineProduct 
                &&
                ((InvoiceLineProduct) invoiceLine).getBillingMethod() == 2
                ) {
            if (((InvoiceLineProduct) invoiceLine).getMinQuantity() != 0)
                minQty = ((InvoiceLineProduct) invoiceLine).getMinQuantity();
            else if (((InvoiceLineProduct) invoiceLine).getMinPercentage() != 0.0)
                minQty = Math.round(((InvoiceLineProduct) invoiceLine).getMinPercentage() *
                                    ((InvoiceLineProduct) invoiceLine).getInventoryQty() / 100.0);
            // An adjusted billed quantity below the minimum is a hard error for AUS; otherwise the
            // user is asked to confirm.
            if (minQty > 0 && txtBilledQty.getValue() + txtAdjBilledQty.getValue() < minQty)
            {
                if (isAUS) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinimumQtyAUS") + " " + minQty +
                                                  res.getString("msgMinimumQtyAUS2"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                int result = JOptionPane.showConfirmDialog(this,res.getString("msgMinimumQty") + " " + minQty +" " + res.getString("msgMinimumQty2"),
                                                           res.getString("msgError"),JOptionPane.YES_NO_OPTION);
                // Only an explicit No blocks the save; Yes or closing the dialog continues.
                if (result == JOptionPane.NO_OPTION)
                {
                    return false;
                }
            }
        }
        // The parent header is refreshed only after every check passes, so a successful validation
        // also pushes this line into the header table and totals.
        refreshParentIHPresObj();
        return true;
    }

    /**
     * Reacts to each reason selection by resetting or enabling the entry fields and re-filtering
     * the other-adjustments table.
     */
    private class ReasonCodeActionListener implements ActionListener
    {
        public ReasonCodeActionListener()
        {

        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            //if there is no reason code ,amount and qty not editable
            if (cmbBillingAdjReason.getSelectedItem() == null )
            {
                // Clearing the reason zeroes both quantity adjustments and resets their totals to
                // the prebilled values; recalculateAmounts then sets the added amount to 0 if a
                // quantity changed, while a typed amount stays when both were already 0.
                txtAdjDeliveredQty.setValue(0.0);
                txtAdjustedDelivered.setValue(txtDeliveredQty.getValue());
                txtAdjBilledQty.setValue(0.0);
                txtAdjustedBilled.setValue(txtBilledQty.getValue());
                recalculateAmounts(null);
            }

            // With a reason and a mode other than 3 the fields are enabled, delivered still
            // needing the setting and a qualifying line; focus goes to delivered if enabled, else
            // to billed.
            if (cmbBillingAdjReason.getSelectedItem() != null && getMode() != 3)
            {
                txtAdjDeliveredQty.setEnabled(showAdjDeliveredControls && isAdjustDeliveredQty);
                txtAdjBilledQty.setEnabled(true);
                // give focus to adjusted delivered qty 
                if ( txtAdjDeliveredQty.isEnabled())
                    txtAdjDeliveredQty.requestFocus();
                else
                    txtAdjBilledQty.requestFocus();
                txtAdjAmountEditable.setEnabled(true);
            } else
            {
                txtAdjDeliveredQty.setEnabled(false);
                txtAdjBilledQty.setEnabled(false);
                txtAdjAmountEditable.setEnabled(false);
            }
            // Runs after every selection so the table's add criteria exclude the reason now chosen
            // for this line.
            refreshOtherAdjTable();
        }
    }

    // refreshes the reason code combo when the other adjustments change
    private class MyTableModelListener implements TableModelListener
    {
        @Override
        public void tableChanged(TableModelEvent e)
        {
            // The selection is saved and restored because the reload excludes reasons used in the
            // table's rows and does not keep the current item.
            ReasonCode rc = (ReasonCode) cmbBillingAdjReason.getSelectedItem();
            refreshReasonCodeCombo(otherAdjTable.getTableModel().getDataArray());
            cmbBillingAdjReason.setSelectedItem(rc);
        }
    }
}
