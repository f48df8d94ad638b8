/*
 * Read-only table model that turns invoice line objects into 45 display columns, plus a nested
 * option list for invoice line subtypes. getValueAtColumn computes each cell from the line,
 * reading product-specific data only when the line is an InvoiceLineProduct. getColumnName,
 * getColumnClass, getColumnProperty and isColumnSuposeToShow are parallel switches keyed by the
 * same column index. Column visibility depends on the settlement flag given to the constructor and
 * on module checks against the application server. The CONTRACTPO check runs in the constructor,
 * while the TEXTILECONTROLLING and BUDGETMGMTINVOICING checks run lazily on the first visibility
 * query.
 */
package obvatia.models.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

/**
 * Column indices 0 to 44 must mean the same column in every switch of this class, so adding or
 * moving a column means editing getValueAtColumn, getColumnName, getColumnClass,
 * getColumnProperty, isColumnSuposeToShow and getColumnCount together.
 */
public class InvoiceLineTableModel
        extends ABSPOChildTableModel {

    /**
     * Supplies the column headers and the tax type texts through getString lookups.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
    /**
     * Fixed by the constructor; when true it shows the adjustment columns 6, 7, 8, 9, 11, 24, 28
     * and 29, and when false it shows the discount and credited-on columns 37 and 38 instead.
     */
    boolean isSettlementActive;
    /**
     * Fallback number of decimals for weight-type quantities in column 3; it is replaced by the
     * WEIGHTDECIMALSMANUALINPUT setting when that lookup succeeds.
     */
    int noOfDecimalsWeight = 2;
    /**
     * Read once in the constructor and drives columns 39 and 40; it stays false if the module
     * check throws.
     */
    private boolean hasContractPO;

    /**
     * Together with the next flag, decides whether columns 34 and 35 are shown; both stay false
     * until readModules runs.
     */
    private boolean hasTextileControlling;
    private boolean hasBUDGETMGMTINVOICING;
    /**
     * Guards readModules so the two module checks reach the server only on the first visibility
     * query instead of once per column.
     */
    private boolean modulesRead = false;
    
    /**
     * Each module check has its own try block, so a failure in one leaves only that flag false
     * while the other is still read. modulesRead is set afterwards even if both checks failed, so
     * a failed check is never retried.
     */
    private void readModules(){
        try {
            hasTextileControlling = ProxyAppServer.getInstance()
                    .hasModule(ABSSettings.getCurrentBusinessUnit()
                    .getPlant().getCode(), "TEXTILECONTROLLING");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        try {
            hasBUDGETMGMTINVOICING = ProxyAppServer.getInstance()
                    .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETMGMTINVOICING");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        modulesRead = true;
    }
    
    /**
     * Only the settlement flag comes from the caller; the weight decimals and the contract PO flag
     * are loaded from the server here, and errors are passed to ExceptionHandler instead of
     * aborting construction.
     */
    public InvoiceLineTableModel(boolean isSettlementActive) {
        this.isSettlementActive = isSettlementActive;
        // Resetting to 2 before the lookup means a failing setting call leaves the default in
        // place rather than an unset value.
        noOfDecimalsWeight = 2;
        try {
            noOfDecimalsWeight = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, res.getString("msgError_getting"));
        }
        // The module check uses the plant of the current business unit, so the flag reflects the
        // business unit active when the model is created.
        try {
            hasContractPO = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

    }

    /**
     * Every call casts the row object to InvoiceLine, so rows of any other type fail with a
     * ClassCastException. Lookups that can be missing fall back to null or an empty string,
     * depending on the column.
     */
    @Override
    public Object getValueAtColumn(IPOChild poChild, int col) {
        InvoiceLine invoiceline = (InvoiceLine) poChild;
        switch (col) {
            case 0:
                return new Long(invoiceline.getLineNumber());
            case 1:
                // Product lines that have a product show the product code; every other line,
                // including a product line without a product, shows the line's own code.
                return invoiceline instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceline).getProduct() != null ? ((InvoiceLineProduct) invoiceline).getProduct().getCode() : invoiceline.getCode();
            case 2:
                // Uses the same product-or-line rule as column 1; the product description is taken
                // in the current language.
                return invoiceline instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceline).getProduct() != null ? ((InvoiceLineProduct) invoiceline).getProduct().getDescription(ABSSettings.getCurrentLanguage()) : invoiceline.getDescription();
            case 3:
                // The decimals depend on the line type. Types 3 and 4 use the weighing category's
                // registration unit decimals when the category exists, has weighting use 1 and has
                // a unit; otherwise they use noOfDecimalsWeight. All other types use 0. Example: a
                // type 4 line without a weighing category and a setting of 3 shows 3 decimals,
                // while a type 1 line shows 0.
                return new ABSDouble(invoiceline.getBilledQty(), ((invoiceline.getInvoiceLineType().getType() == 4)
                        || (invoiceline.getInvoiceLineType().getType() == 3))
                        ? (invoiceline instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceline).getWeighingCategory() != null && ((InvoiceLineProduct) invoiceline).getWeighingCategory().getWeightingUse() == 1 && ((InvoiceLineProduct) invoiceline).getWeighingCategory().getRegistrationUnit() != null ? ((InvoiceLineProduct) invoiceline).getWeighingCategory().getRegistrationUnit().getDecimals() : noOfDecimalsWeight) :
                        0, false);
            case 4:
                return invoiceline.getPrice();
            case 5:
                // The amount is returned only for extended lines or line type 14; other lines
                // return null for this column.
                return invoiceline.isExtend() || invoiceline.getInvoiceLineType().getType() == 14 ? new Double(invoiceline.getAmount()) : null;
            case 6:
                // The cast narrows the adjustment quantity to int to match the Integer class
                // declared for column 6.
                return (int) invoiceline.getAdjustmentBilledQty();
            case 7:
                // For extended lines, the adjustment difference is adjustmentAmount minus amount
                // when a reason exists. For example, 120 minus 100 gives 20. Without a reason it
                // is 0, and non-extended lines return null.
                return invoiceline.isExtend() ? new Double(invoiceline.getAdjustmentReason() == null ? 0 : invoiceline.getAdjustmentAmount() - invoiceline.getAmount()) : null;
            case 8:
                return invoiceline.getAdjustmentReason() == null ? null : invoiceline.getAdjustmentReason().getCode();
            case 9:
                // True only when an adjustment reason exists and its inventory trigger equals 5; a
                // missing reason gives false rather than null.
                if (invoiceline.getAdjustmentReason() == null)
                    return Boolean.FALSE;
                else
                    return Boolean.valueOf(invoiceline.getAdjustmentReason().getInventoryTrigger() == 5);
            case 10:
                return invoiceline.isExtend();
            case 11:
                return invoiceline.getAdjustmentPrice();
            case 12:
                return invoiceline.isSubjectToMinimum();
            case 13:
                return invoiceline.getTaxGroup() != null;
            case 14:
                return invoiceline.getTaxGroup() == null ? null : invoiceline.getTaxGroup().getCode();
            case 15:
                // Resolves the user name through the application server on every call, so
                // rendering this column makes one server call per cell request.
                return ProxyAppServer.getInstance().getSysUserName(invoiceline.getSystemUserID());
            case 16:
                return invoiceline.getTimestamp();
            case 17:
                // Any exception while resolving the type description, such as a missing
                // description for the current language, is swallowed and yields an empty string.
                try {
                    return invoiceline.getInvoiceLineType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                } catch (Exception ex) {
                    return "";
                }
            case 18:
                // A missing wearer gives null for the number here but an empty string for the name
                // in column 19.
                if (invoiceline instanceof InvoiceLineProduct) {
                    WearerEmployment we = ((InvoiceLineProduct) invoiceline).getWearerEmployment();
                    if (we != null && we.getWearer() != null) {
                        return we.getWearer().getWearerNumber();
                    }
                }
                return null;
            case 19:
                if (invoiceline instanceof InvoiceLineProduct) {
                    WearerEmployment we = ((InvoiceLineProduct) invoiceline).getWearerEmployment();
                    if (we != null && we.getWearer() != null) {
                        return we.getWearer().getFullName();
                    }
                }
                return "";
            case 20:
                // Columns 20 to 23 return an empty string whenever the line is not a product line
                // or lacks the size definition or finishing method.
                if (invoiceline instanceof InvoiceLineProduct) {
                    SizeDefinition sd = ((InvoiceLineProduct) invoiceline).getSizeDefinition();
                    if (sd != null) {
                        return sd.getCode();
                    }
                }
                return "";
            case 21:
                if (invoiceline instanceof InvoiceLineProduct) {
                    SizeDefinition sd = ((InvoiceLineProduct) invoiceline).getSizeDefinition();
                    if (sd != null) {
                        return sd.getStrDescription();
                    }
                }
                return "";
            case 22:
                if (invoiceline instanceof InvoiceLineProduct) {
                    FinishingMethod fm = ((InvoiceLineProduct) invoiceline).getFinishingMethod();
                    if (fm != null) {
                        return fm.getCode();
                    }
                }
                return "";
            case 23:
                if (invoiceline instanceof InvoiceLineProduct) {
                    FinishingMethod fm = ((InvoiceLineProduct) invoiceline).getFinishingMethod();
                    if (fm != null) {
                        return fm.getStrDescription();
                    }
                }
                return "";
            case 24:
                // For extended lines, the total is the adjustment amount when a reason exists and
                // the plain amount otherwise. For example, amount 100 with no reason shows 100,
                // and with a reason and adjustment amount 120 it shows 120. Non-extended lines
                // return null.
                return invoiceline.isExtend() ? new Double(invoiceline.getAdjustmentReason() == null ? invoiceline.getAmount() : invoiceline.getAdjustmentAmount()) : null;
            case 25:
                // The numeric tax type is turned into text by getTaxTypeDescription.
                return getTaxTypeDescription(invoiceline.getTaxType());
            case 26:
                if (invoiceline instanceof InvoiceLineProduct) {
                    return ((InvoiceLineProduct) invoiceline).getInvoiceQtyColumn();
                }
                return null;
            case 27:
                return invoiceline.getInvoicelineSubTypeDescription();
            case 28:
                if (invoiceline instanceof InvoiceLineProduct) {
                    // Delivered quantity gets 2 decimals for line types 3, 4 and 15 and 0 for all
                    // others; non-product lines return null.
                    return new ABSDouble(((InvoiceLineProduct) invoiceline).getDeliveredQty(), ((invoiceline.getInvoiceLineType().getType() == 4)
                            || (invoiceline.getInvoiceLineType().getType() == 3)
                            || (invoiceline.getInvoiceLineType().getType() == 15)) ? 2 : 0, false);
                }
                return null;
            case 29:
                if (invoiceline instanceof InvoiceLineProduct) {
                    // Adjusted delivered quantity always uses 0 decimals, whatever the line type.
                    return new ABSDouble(((InvoiceLineProduct) invoiceline).getAdjustmentDeliveredQty(), 0, false);
                }
                return null;
            case 30:
                return invoiceline.isCredit();
            case 31:
                if (invoiceline instanceof InvoiceLineProduct) {
                    return ((InvoiceLineProduct) invoiceline).getPriceFactor();
                }
                return null;
            case 32:
                if (invoiceline instanceof InvoiceLineProduct) {
                    return ((InvoiceLineProduct) invoiceline).getDeliverySchemeCode();
                }
                return null;
            case 33:
                // Columns 33 and 36 show an empty string when the line has no processing business
                // unit.
                return invoiceline.getProcessingBusinessUnit() != null ? invoiceline.getProcessingBusinessUnit().getCode() : "";
            case 34:
                return invoiceline.getBudgetCode();
            case 35:
                return invoiceline.getOriginalAmount();
            case 36:
                return invoiceline.getProcessingBusinessUnit() != null ? invoiceline.getProcessingBusinessUnit().getDescription() : "";
            case 37:
                return invoiceline.getDiscountPercentage();
            case 38:
                // Returns the invoice number of the credited line's header as a long, or null when
                // the line credits nothing.
                return invoiceline.getCreditedInvoiceLine() != null ? (long) invoiceline.getCreditedInvoiceLine().getInvoiceHeader().getInvoiceNumber() : null;
            case 39:
                // Columns 39 and 40 return an empty string when no contract purchase order or
                // order line is linked.
                return invoiceline.getContractPO() != null ? invoiceline.getContractPO().getPurchaseOrderNumber() : "";
            case 40:
                return invoiceline.getContractPOLine() != null ? invoiceline.getContractPOLine().getLineNumber() : "";
            case 41:
                // Columns 41 and 42 are filled only for product lines that have a product, and are
                // null otherwise.
                return invoiceline instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceline).getProduct() != null ? ((InvoiceLineProduct) invoiceline).getLaundryProductCode() : null;
            case 42:
                return invoiceline instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceline).getProduct() != null ? ((InvoiceLineProduct) invoiceline).getLaundryProductDescription() : null;
            case 43:
                // Columns 43 and 44 return an empty string without a turnover group; the
                // description is taken in the current language.
                return invoiceline.getTurnoverGroup() != null ? invoiceline.getTurnoverGroup().getCode() : "";
            case 44:
                return invoiceline.getTurnoverGroup() != null ? invoiceline.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) : "";
        }
        // Any index outside 0 to 44 returns null.
        return null;
    }

    /**
     * Ignores every value so the table stays read-only, matching isCellEditable.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {    //not allowed to edit cell
    }

    @Override
    public boolean isCellEditable(int row, int col) {   //not allowed to edit any cell
        // Returning false for every cell keeps edits from reaching setValueAt at all.
        return false;
    }

    @Override
    public int getColumnCount() {
        // Must equal the number of indices handled in getValueAtColumn and the other switches,
        // which cover 0 to 44.
        return 45;
    }

    /**
     * The first call triggers readModules, so that call may contact the server, and later calls
     * only read the cached flags. Columns not listed in the switch are always shown.
     */
    @Override
    public boolean isColumnSuposeToShow(int col) {
        if(!modulesRead) {
            readModules();
        }            
        
        switch (col) {
            // Adjustment-related columns 6 to 9, 11, 24, 28 and 29 appear only in settlement mode.
            case 6:
                return isSettlementActive;
            case 7:
                return isSettlementActive;
            case 8:
                return isSettlementActive;
            case 9:
                return isSettlementActive;
            case 11:
                return isSettlementActive;
            case 24:
                return isSettlementActive;
            case 28:
                return isSettlementActive;
            case 29:
                return isSettlementActive;
            case 34:
                // Budget code and original amount columns show when either of the two modules is
                // present.
                return hasTextileControlling || hasBUDGETMGMTINVOICING;
            case 35:
                return hasTextileControlling || hasBUDGETMGMTINVOICING;
            case 37:
                // Discount and credited-on columns are the reverse of the settlement columns and
                // appear only outside settlement mode.
                return !isSettlementActive;
            case 38:
                return !isSettlementActive;
            case 39:
                // Contract purchase order columns follow the module flag read in the constructor.
                return hasContractPO;
            case 40:
                return hasContractPO;
        }
        return true;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("Line_");
            case 1:
                return res.getString("Code");
            case 2:
                return res.getString("Description");
            case 3:
                return res.getString("Quantity");
            case 4:
                return res.getString("Price");
            case 5:
                return res.getString("Amount1");
            case 6:
                return res.getString("Adj_Qty_");
            case 7:
                return res.getString("Adj_Amount");
            case 8:
                return res.getString("Reason");
            case 9:
                return res.getString("Adjustment_Reason");
            case 10:
                return res.getString("Extend");
            case 11:
                return res.getString("Adjustment_Price");
            case 12:
                return res.getString("Subject_To_Minimum");
            case 13:
                return res.getString("Taxable");
            case 14:
                return res.getString("Tax_Group_Code");
            case 15:
                return res.getString("System_User1");
            case 16:
                return res.getString("Timestamp1");
            case 17:
                return res.getString("Type");
            case 18:
                return res.getString("Wearer_Number");
            case 19:
                return res.getString("Wearer_Name");
            case 20:
                return res.getString("SizeDef");
            case 21:
                return res.getString("SizeDefDescr");
            case 22:
                return res.getString("FinMeth");
            case 23:
                return res.getString("FinMethDescr");
            case 24:
                return res.getString("TotalAmount");
            case 25:
                return res.getString("TaxType");
            case 26:
                return res.getString("InvQtyColumn");
            case 27:
                return res.getString("lblInvSubType");
            case 28:
                return res.getString("lblDelivQty");
            case 29:
                return res.getString("lblAdjDelivQty");
            case 30:
                return res.getString("lblCredit");
            case 31:
                return res.getString("lblPriceFactor");
            case 32:
                return res.getString("lblDeliverySchemeCode");
            case 33:
                return res.getString("lblBUCode");
            case 34:
                return res.getString("lblBudgetCode");
            case 35:
                return res.getString("lblOriginalAmount");
            case 36:
                return res.getString("lblBUDesc");
            case 37:
                return res.getString("Discount");
            case 38:
                return res.getString("lblCreditedOn");
            case 39:
                return res.getString("colPurchaseOrderNumber");
            case 40:
                return res.getString("colPurchaseOrderLineNumber");
            case 41:
                return res.getString("colLaundryProductCode");
            case 42:
                return res.getString("colLaundryProductDescription");
            case 43:
                return res.getString("colTurnoverGroupCode");
            case 44:
                return res.getString("colTurnoverGroupDescription");
        }
        return "";
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Long.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return ABSDouble.class;
            case 4:
                return Double.class;
            case 5:
                return Double.class;
            case 6:
                return Integer.class;
            case 7:
                return Double.class;
            case 8:
                return String.class;
            case 9:
                return Boolean.class;
            case 10:
                return Boolean.class;
            case 11:
                return Double.class;
            case 12:
                return Boolean.class;
            case 13:
                return Boolean.class;
            case 14:
                return String.class;
            case 15:
                return String.class;
            case 16:
                return Timestamp.class;
            case 17:
                return String.class;
            case 18:
                return Long.class;
            case 19:
                return String.class;
            case 20:
                return String.class;
            case 21:
                return String.class;
            case 22:
                return String.class;
            case 23:
                return String.class;
            case 24:
                return Double.class;
            case 25:
                return String.class;
            case 26:
                return Double.class;
            case 27:
                return String.class;
            case 28:
                return ABSDouble.class;
            case 29:
                return ABSDouble.class;
            case 30:
                return Boolean.class;
            case 31:
                return Integer.class;
            case 33:
                return String.class;
            case 34:
                return String.class;
            case 35:
                return Double.class;
            case 36:
                return String.class;
            case 37:
                return Double.class;
            case 38:
                return String.class;
            case 39:
                return String.class;
            case 40:
                return String.class;
            case 41:
                return String.class;
            case 42:
                return String.class;
            case 43:
                return String.class;
            case 44:
                return String.class;
        }
        return String.class;
    }

    @Override
    public String getColumnProperty(int col) {
        switch (col) {
            case 0:
                return "lineNumber";
            case 1:
                return "code";
            case 2:
                return "description";
            case 3:
                return "billedQty";
            case 4:
                return "price";
            case 5:
                return "amount";
            case 6:
                return "adjustmentBilledQty";
            case 7:
                return "adjustmentAmount";
            case 8:
                return "adjustmentReason.code";
            case 10:
                return "extend";
            case 11:
                return "adjustmentPrice";
            case 12:
                return "subjectToMinimum";
            case 14:
                return "taxGroup";
            case 37:
                return "discountPercentage";
            case 43:
                return "turnoverGroup";
        }
        return null;
    }

    /**
     * Tax types 1, 2 and 3 join their kind label with the Tax label and a space between them. For
     * example, type 2 gives the Rent text, a space, then the Tax text. Any other value, including
     * 0 or negative numbers, gives the NotApplicable text.
     */
    private String getTaxTypeDescription(int taxType) {
        String description = "";
        if (taxType == 1) {
            description = res.getString("Sales") + " " + res.getString("Tax");
        } else if (taxType == 2) {
            description = res.getString("Rent") + " " + res.getString("Tax");
        } else if (taxType == 3) {
            description = res.getString("Miscellaneous") + " " + res.getString("Tax");
        } else {
            description = res.getString("NotApplicable");
        }
        return description;
    }

    /**
     * Option list for invoice line subtypes, filled into the optionValues and optionText arrays
     * inherited from ABSRBBtnGroupModel.
     */
    public static class InvoiceLineSubTypeRBBtnGroup
            extends ABSRBBtnGroupModel {

        /**
         * A separate bundle instance from the outer model, since this static nested class cannot
         * use the outer res field.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
        /**
         * Chooses the EasyCare wording for the insurance subtypes 19 to 25; false by default.
         */
        private boolean hasEasyCare = false;

        public InvoiceLineSubTypeRBBtnGroup() {
            try {
                hasEasyCare = ProxyAppServer.getInstance().
                        hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
            } catch (Exception ex) {
                // A failed module check is only logged, so the list is still built with the
                // standard texts.
                ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
            }
            // The 37 slots are filled by position, and a slot's value does not always equal its
            // index. Indices 9 to 27 hold values 10 to 28, index 28 holds value 9, and indices 29
            // and 30 hold value 0 with blank text. Indices 31 to 36 match their values.
            optionValues = new int[37];
            optionText = new String[optionValues.length];
            // Value 0 with a single-space text is the empty choice; the same pair is repeated at
            // indices 29 and 30.
            optionValues[0] = 0;
            optionText[0] = " ";
            optionValues[1] = 1;
            optionText[1] = res.getString("lblRentbyWearerItem");
            optionValues[2] = 2;
            optionText[2] = res.getString("lblRentCondensed");
            optionValues[3] = 3;
            optionText[3] = res.getString("lblRentTotalWearer");
            optionValues[4] = 4;
            optionText[4] = res.getString("lblRentProduct");
            optionValues[5] = 5;
            optionText[5] = res.getString("lblRentWearerSummary");
            optionValues[6] = 6;
            optionText[6] = res.getString("lblUnderuse");
            optionValues[7] = 7;
            optionText[7] = res.getString("lblRentadvance");
            optionValues[8] = 8;
            optionText[8] = res.getString("lblAdditionrent");
            // Value 9 is skipped here and appears later at index 28, so from this point each value
            // is its index plus one.
            optionValues[9] = 10;
            optionText[9] = res.getString("lblEmblemCharges");
            optionValues[10] = 11;
            optionText[10] = res.getString("lblLabelcharge");
            optionValues[11] = 12;
            optionText[11] = res.getString("lblRestockingFee");
            optionValues[12] = 13;
            optionText[12] = res.getString("lblChangesPerWk");
            optionValues[13] = 14;
            optionText[13] = res.getString("lblRentDepoSt");
            optionValues[14] = 15;
            optionText[14] = res.getString("lblWashCOG");
            optionValues[15] = 16;
            optionText[15] = res.getString("lblLossCredit");
            optionValues[16] = 17;
            optionText[16] = res.getString("lblSalesNote");
            optionValues[17] = 18;
            optionText[17] = res.getString("lblCreditNote");
            optionValues[18] = 19;
            // Each of values 19 to 25 has two resource keys, and the EasyCare flag picks between
            // the standard key and the one ending in EasyCare.
            if(!hasEasyCare){
                optionText[18] = res.getString("lblInsRep");
            }
            else {//EasyCare
                optionText[18] = res.getString("lblInsRepEasyCare");
            }
            optionValues[19] = 20;
            if(!hasEasyCare){
                optionText[19] = res.getString("lblInsLoss");
            }
            else {//EasyCare
                optionText[19] = res.getString("lblInsLossEasyCare");
            }
            optionValues[20] = 21;
            if(!hasEasyCare){
                optionText[20] = res.getString("lblInsRepLoss");
            }
            else {//EasyCare
                optionText[20] = res.getString("lblInsRepLossEasyCare");
            }
            optionValues[21] = 22;
            if(!hasEasyCare){
                optionText[21] = res.getString("lblInsResVal");
            }
            else {//EasyCare
                optionText[21] = res.getString("lblInsResValEasyCare");
            }
            optionValues[22] = 23;
            if(!hasEasyCare){
                optionText[22] = res.getString("lblInsRelResVal");
            }
            else {//EasyCare
                optionText[22] = res.getString("lblInsRelResValEasyCare");
            }
            optionValues[23] = 24;
            if(!hasEasyCare){
                optionText[23] = res.getString("lblInsResValLoss");
            }
            else {//EasyCare
                optionText[23] = res.getString("lblInsResValLossEasyCare");
            }
            optionValues[24] = 25;
            if(!hasEasyCare){
                optionText[24] = res.getString("lblInsRepLossResVal");
            }
            else {//EasyCare
                optionText[24] = res.getString("lblInsRepLossResValEasyCare");
            }
            optionValues[25] = 26;
            // Values 26 and 36 both use the msgReplacement text, so two options share one label.
            optionText[25] = res.getString("msgContractChange");
            optionValues[26] = 27;
            optionText[26] = res.getString("msgReplacement");
            optionValues[27] = 28;
            optionText[27] = res.getString("msgOutOfCirculation");
            // Value 9, the prep charge, sits after value 28 in the list even though it is
            // numerically smaller.
            optionValues[28] = 9;
            optionText[28] = res.getString("lblPrepcharge");
            optionValues[29] = 0;
            optionText[29] = " ";
            optionValues[30] = 0;
            optionText[30] = " ";
            // Values 31 to 36 return to index-equals-value placement after the two blank slots.
            optionValues[31] = 31;
            optionText[31] = res.getString("msgResidential_Label_Charge");
            optionValues[32] = 32;
            optionText[32] = res.getString("msgResidential_Label_Free_Of_Charge");
            optionValues[33] = 33;
            optionText[33] = res.getString("msgProduct_List_per_Customer_Inactive");
            optionValues[34] = 34;
            optionText[34] = res.getString("msgWearer_Inventory_Inactive");
            optionValues[35] = 35;
            optionText[35] = res.getString("msgWearer_Inactive");
            optionValues[36] = 36;
            optionText[36] = res.getString("msgReplacement");
        }
    }
}
