/*
 * Builds a table model listing a customer's products in service. The constructor reads server
 * settings and plant modules through ProxyAppServer into flags and hands them to
 * ProductsInServiceTableRowHelper. It then declares an ID column, 59 fixed columns and up to
 * eleven optional price, discount, net price and on-site inventory columns. Rows are produced by
 * delegating mapObjectToRow to that helper, so the column order declared here must agree with the
 * helper's row layout and index getters. isColumnSuposeToShow and the net price range getters
 * consult the same helper flags and indexes that decided which optional columns were added. The
 * nested ABSRBBtnGroupModel subclasses supply radio option values and localized texts, used as
 * column classes or returned by the static factory methods.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.forms.product.MerchandiseTypeRBBtnGroupModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/*
 * The responsability of this model is to display a list of ProductInService items.
 * It uses ProductsInServiceTableRowHelper to map objects to rows.
 */
public class ProductsInServiceTableModel extends ABSDefaultTableModel {
    ABSResourceBundle res;
    ProductsInServiceTableRowHelper tableRowHelper;
    /**
     * True when the RECORDONSITEINVENTORY setting is on; it decides both whether the on-site
     * inventory column is added and whether it is shown, and stays false when the lookup fails.
     */
    boolean recInventory;
    /**
     * True only when the current plant has the UNDERUSE module; it is passed to the row helper and
     * is not otherwise read here.
     */
    boolean hasUnderUse;

    public ProductsInServiceTableModel() {
        // The bundle must be loaded before any column is added, because getMyColumnName and
        // addVariableColumns read their headers from it.
        res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        recInventory = false;
        hasUnderUse = false;
        try {
            // Any exception in this chain, including one from the business unit or plant lookup,
            // leaves the flag false.
            hasUnderUse = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UNDERUSE");
        }
        catch(Exception ex) {
            hasUnderUse = false;

        }

        try {
            // On failure the catch is empty, so recInventory keeps the false assigned above.
            recInventory = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDONSITEINVENTORY");
        }
        catch (Exception e) {
        }

        boolean ssCOGEnabled = false;

        try {
            // Both conditions must hold, and the integer setting is read only when the boolean
            // setting is true; for example, a true boolean with CHANGESWEEKRELATEDTOMAX at 3 gives
            // false, and any exception leaves false.
            ssCOGEnabled = ProxyAppServer.getInstance().getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK") &&
                ProxyAppServer.getInstance().getIntegerSettingValue("CHANGESWEEKRELATEDTOMAX") == 2;
        }
        catch (Exception e) {
        }

        // The same variable is reused for two settings; if the second lookup throws, it is reset to
        // 0, so the discount decision is not made from the price access value.
        int access = 0;
        try {
            // If this lookup throws, access stays 0 and prices are hidden.
            access = ProxyAppServer.getInstance().getIntegerSettingValue("PRICEACCESS");
        }
        catch (Exception e) {
        }

        // Any PRICEACCESS value above 1 shows prices: 0 or 1 gives false, 2 or 3 gives true.
        boolean displayPrices = access > 1;

        try {
            access = ProxyAppServer.getInstance().getIntegerSettingValue("DISCOUNTACCESS");
        }
        catch (Exception e) {
            access = 0;
        }

        // Only the values 2 and 3 enable discounts; 1 or 4 leave them hidden.
        boolean displayDiscounts = (access == 2 || access == 3);

        // The helper must exist before any column is added, because addVariableColumns,
        // isColumnSuposeToShow and the net price getters all query its flags and column indexes.
        tableRowHelper = new ProductsInServiceTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage(), hasUnderUse, recInventory,
            ssCOGEnabled, displayPrices, displayDiscounts);

        //the column zero store the ID
        addColumn("COLUMN_0", "ID", Long.class, false, null); //NOI18N
        for (int i = 0; i <= 58; i++) { //there are at least 59 columns
            // The loop index is the zero-based fixed-column index used by the three getMy methods,
            // and the model column is one higher because column 0 holds the ID. For example, i = 0
            // gives COLUMN_1 titled from lblCode with class String, and i = 49 gives COLUMN_50
            // with class Long and property "customer".
            addColumn("COLUMN_" + (1 + i), getMyColumnName(i), getMyColumnClass(i), true, getMyColumnProperty(i));
        }

        // Optional columns are appended after the 59 fixed ones, so the first optional column that
        // is added sits at model index 60.
        addVariableColumns();
    }

    /**
     * The row layout comes entirely from the helper, so each list it returns must follow the
     * column order declared in the constructor.
     */
    protected ArrayList mapObjectToRow(Object obj) {
        return tableRowHelper.mapObjectToRow(obj);
    }

    public boolean getRecInventory() {
        return recInventory;
    }

    // index range of the net price columns, or -1 when net prices are not displayed
    public int getFirstNetPriceColumn() {
        if (tableRowHelper.isDisplayPrices() && tableRowHelper.isDisplayDiscounts()) {
            return tableRowHelper.getIdxNetPriceRent();
        }

        return -1;
    }

    /**
     * Mirrors getFirstNetPriceColumn: it gives the end of the net price range when prices and
     * discounts are both displayed, and -1 otherwise, so callers can test a range with the pair.
     */
    public int getLastNetPriceColumn() {
        if (tableRowHelper.isDisplayPrices() && tableRowHelper.isDisplayDiscounts()) {
            return tableRowHelper.getIdxNetPriceSales();
        }
        return -1;
    }
    
    /**
     * Maps a zero-based fixed-column index, which is the model column minus one, to its header
     * text from the bundle; any index outside 0 to 58 gets an empty title.
     */
    public String getMyColumnName(int col) {
        switch (col) {
        case 0: //NOI18N
            return res.getString("lblCode"); //NOI18N
        case 1: //NOI18N
            return res.getString("lblDescription"); //NOI18N
        case 2: //NOI18N
            return res.getString("lblSize_Definition"); //NOI18N
        case 3: //NOI18N
            return res.getString("lblSize_Definition1"); //NOI18N
        case 4: //NOI18N
            return res.getString("lblFinishing_Method"); //NOI18N
        case 5: //NOI18N
            return res.getString("lblFinishing_Method1"); //NOI18N
        case 6: //NOI18N
            return res.getString("lblStart_Date"); //NOI18N
        case 7: //NOI18N
            return res.getString("lblEnd_Date"); //NOI18N
        case 8: //NOI18N
            return res.getString("lblRent_Method"); //NOI18N
        case 9: //NOI18N
            return res.getString("lblCode_Uniquely"); //NOI18N
        case 10: //NOI18N
            return res.getString("lblSoil_Weight"); //NOI18N
        case 11: //NOI18N
            return res.getString("lblOn_Site_Inventory"); //NOI18N

        case 12: //NOI18N
            return res.getString("lblChangesPerWeek");

        case 13: //NOI18N
            return res.getString("lblRent_Price_Frequency"); //NOI18N
        case 14: //NOI18N
            return res.getString("lblPercentage_After"); //NOI18N
        case 15: //NOI18N
            return res.getString("lblClean_Count"); //NOI18N
        case 16: //NOI18N
            return res.getString("lblSoil_Count_Method"); //NOI18N
        case 17: //NOI18N
            return res.getString("lblSoil_Based_Delivery"); //NOI18N
        case 18: //NOI18N
            return res.getString("lblSrc_Method"); //NOI18N
        case 19: //NOI18N
            return res.getString("lblSrc_Percentage_Soil"); //NOI18N
        case 20: //NOI18N
            return res.getString("lblSrc_Percentage"); //NOI18N
        case 21: //NOI18N
            return res.getString("lblSrc_Quantity"); //NOI18N
        case 22: //NOI18N
            return res.getString("lblSrc_Frequency"); //NOI18N
        case 23: //NOI18N
            return res.getString("lblInventory_Min"); //NOI18N
        case 24: //NOI18N
            return res.getString("lblOver_Use_Method"); //NOI18N
        case 25: //NOI18N
            return res.getString("lblMinimum_Turn_Around"); //NOI18N
        case 26: //NOI18N
            return res.getString("lblMinimum_Quantity"); //NOI18N
        case 27: //NOI18N
            return res.getString("lblQty_Free_Of_Charge"); //NOI18N
        case 28: //NOI18N
            return res.getString("lblCharge_Stock_Room"); //NOI18N
        case 29: //NOI18N
            return res.getString("lblCustom_Code"); //NOI18N
        case 30: //NOI18N
            return res.getString("lblCustom_Description"); //NOI18N
        case 31: //NOI18N
            return res.getString("lblCustom_Bundle_Size"); //NOI18N
        case 32: //NOI18N
            return res.getString("lblDelayed_Even_Exchange"); //NOI18N
        case 33: //NOI18N
            return res.getString("lblResidual_Value_Scheme"); //NOI18N
        case 34: //NOI18N
            return res.getString("lblResidual_Value_Scheme1"); //NOI18N
        case 35: //NOI18N
            return res.getString("lblTypeOfMerchandise");
        case 36: //NOI18N
            return res.getString("lblModel");
        case 37: //NOI18N
            return res.getString("lblPack");


        case 38: //NOI18N
            return res.getString("lblSystem_User"); //NOI18N
        case 39: //NOI18N
            return res.getString("lblTimestamp"); //NOI18N
        case 40: //NOI18N
            return res.getString("lblInvBill");
        case 41: // NOI18N
            return res.getString("Wash_Process_Code");
        case 42: //NOI18N
            return res.getString("Wash_Process");
        case 43: //NOI18N
            return res.getString("lblAutomatic_Sales");
        case 44: //NOI18N
            return res.getString("lblCustomer_Related");
        case 45: //NOI18N
            return res.getString("lblAuto_Repl_After_Life_Time");
        case 46: //NOI18N
            return res.getString("lblSeasonTypeCode");
        case 47: //NOI18N
            return res.getString("lblSeasonTypeDescription");
        case 48: //NOI18N
            return res.getString("cbBulkPutUp_Text");
        case 49: //NOI18N
            return res.getString("Customer_Number");
        case 50: //NOI18N
            return res.getString("Customer_Name");
        case 51: //NOI18N
            return res.getString("Customer_Currency");
        case 52: //NOI18N
            return res.getString("Currency_Decimals");


        case 53: //NOI18N
            return res.getString("Circulating_Inventory");
        case 54: //NOI18N
            return res.getString("rbFixedQty_Text");
        case 55: //NOI18N
            return res.getString("cbStraightEvenExchange_Text");
        case 56: //NOI18N
        	return res.getString("lblLocation");
        case 57: //NOI18N
        	return res.getString("lblDefaultBusinessUnit");
        case 58: //NOI18N
        	return res.getString("lblTotalInCirculation");
        default:
            return "";
        } //NOI18N
    }

    /**
     * Uses the same index convention as getMyColumnName. Columns 8, 16, 18, 22, 32, 35, 40 and 48
     * are declared with radio button group model classes instead of value types, and indexes
     * outside 0 to 58 fall back to String.
     */
    public Class getMyColumnClass(int col) {
        switch (col) {
        case 0: //NOI18N
            return String.class;
        case 1: //NOI18N
            return String.class;
        case 2: //NOI18N
            return String.class;
        case 3: //NOI18N
            return String.class;
        case 4: //NOI18N
            return String.class;
        case 5: //NOI18N
            return String.class;
        case 6: //NOI18N
            return Date.class;
        case 7: //NOI18N
            return Date.class;
        case 8: //NOI18N
            return BillingMethodRBGroup.class;
        case 9: //NOI18N
            return Boolean.class;
        case 10: //NOI18N
            return Integer.class;
        case 11: //NOI18N
            return Boolean.class;

        case 12: //NOI18N
            return Boolean.class;

        case 13: //NOI18N
            return Boolean.class;
        case 14: //NOI18N
            return Integer.class;
        case 15: //NOI18N
            return Boolean.class;
        case 16: //NOI18N
            return SoilCountedRBGroup.class;
        case 17: //NOI18N
            return Boolean.class;
        case 18: //NOI18N
            return SystematicReplacementRBGroup.class;
        case 19: //NOI18N
            return Float.class;
        case 20: //NOI18N
            return Float.class;
        case 21: //NOI18N
            return Integer.class;
        case 22: //NOI18N
            return SrcFrequencyRBGroup.class;
        case 23: //NOI18N
            return Integer.class;
        case 24: //NOI18N
            return Boolean.class;
        case 25: //NOI18N
            return Integer.class;
        case 26: //NOI18N
            return Integer.class;
        case 27: //NOI18N
            return Integer.class;
        case 28: //NOI18N
            return Boolean.class;
        case 29: //NOI18N
            return String.class;
        case 30: //NOI18N
            return String.class;
        case 31: //NOI18N
            return Integer.class;
        case 32: //NOI18N
            return ReturnMerchandiseRBGroup.class;
        case 33: //NOI18N
            return String.class;
        case 34: //NOI18N
            return String.class;
        case 35: //NOI18N
            return MerchandiseTypeRBBtnGroupModel.class;
        case 36:
            return Boolean.class;
        case 37:
            return Boolean.class;
        case 38: //NOI18N
            return String.class;
        case 39: //NOI18N
            return Timestamp.class;
        case 40: //NOI18N
            return InvBillingTypeRBGroup.class;
        case 41: //NOI18N
            return String.class;
        case 42: //NOI18N
            return String.class;
        case 43: //NOI18N
            return Boolean.class;
        case 44: //NOI18N
            return Boolean.class;
        case 45: //NOI18N
            return Boolean.class;
        case 46: //NOI18N
            return String.class;
        case 47: //NOI18N
            return String.class;
        case 48: //NOI18N
            return PutUpTypeRBGroup.class;
        case 49: //NOI18N
            return Long.class;
        case 50: //NOI18N
            return String.class;
        case 51: //NOI18N
            return String.class;
        case 52: //NOI18N
            return Integer.class;

        case 53: //NOI18N
            return Integer.class;
        case 54: //NOI18N
            return Integer.class;
        case 55: //NOI18N
            return Boolean.class;
        case 56: //NOI18N
            return String.class;
        case 57: //NOI18N
            return String.class;
        case 58: //NOI18N
            return Integer.class;
        default: //NOI18N
            return String.class;
        }
    }

    /**
     * Only fixed indexes 35, 36, 37 and 49 (model columns 36, 37, 38 and 50) carry a property
     * name; every other fixed column, and every optional column added by addVariableColumns,
     * passes null.
     */
    public String getMyColumnProperty(int col) {
        switch (col) {
        case 35: //NOI18N
            return "productTypeOfMerchandise"; //NOI18N
        case 36: //NOI18N
            return "productModel"; //NOI18N
        case 37: //NOI18N
            return "productPack"; //NOI18N	
        case 49: //NOI18N
            return "customer"; //NOI18N	
        default: //NOI18N
            return null;
        }
    }

    /**
     * Each optional column has a fixed name per slot: COLUMN_60 to 63 for prices, COLUMN_64 and 65
     * for discounts, COLUMN_66 to 69 for net prices and COLUMN_70 for on-site inventory. A name
     * therefore stays the same whichever groups are skipped, while its position shifts; with
     * discounts shown and prices hidden, COLUMN_64 lands at model index 60.
     */
    private void addVariableColumns() {
        if (tableRowHelper.isDisplayPrices()) {
            addColumn("COLUMN_" + (59 + 1),
                res.getString("Rental_Price"),
                GenericPrice.class, true,
                null);
            addColumn("COLUMN_" + (60 + 1),
                res.getString("Wash_Price"),
                GenericPrice.class, true,
                null);
            addColumn("COLUMN_" + (61 + 1),
                res.getString("Replace_Price"),
                GenericPrice.class, true,
                null);
            addColumn("COLUMN_" + (62 + 1),
                res.getString("Sales_Price"),
                GenericPrice.class, true,
                null);
        }

        if (tableRowHelper.isDisplayDiscounts()) {
            addColumn("COLUMN_" + (63 + 1),
                res.getString("Rental_Discount"),
                GenericDiscount.class, true,
                null);
            addColumn("COLUMN_" + (64 + 1),
                res.getString("Wash_Discount"),
                GenericDiscount.class, true,
                null);
        }

        // Net prices need both flags, the same condition getFirstNetPriceColumn and
        // getLastNetPriceColumn use.
        if (tableRowHelper.isDisplayPrices() && tableRowHelper.isDisplayDiscounts()) {
            addColumn("COLUMN_" + (65 + 1),
                res.getString("Net_Rental_Price"),
                Double.class, true,
                null);
            addColumn("COLUMN_" + (66 + 1),
                res.getString("Net_Wash_Price"),
                Double.class, true,
                null);
            addColumn("COLUMN_" + (67 + 1),
                res.getString("Net_Replace_Price"),
                Double.class, true,
                null);
            addColumn("COLUMN_" + (68 + 1),
                res.getString("Net_Sales_Price"),
                Double.class, true,
                null);
        }

        // On-Site-Inventory column, only when on-site inventory is recorded
        if (recInventory) {
            // Added last so that, when present, it follows every price and discount column.
            addColumn("COLUMN_" + (69 + 1),
                res.getString("lblOnSiteInventory"),
                Integer.class, true,
                null);
        }
    }

    /**
     * Visibility is decided by index ranges from the row helper, not by column names. Column 0 is
     * always shown. The price range, the two discount indexes, the net price range and the on-site
     * inventory index each follow the same flag that controlled whether those columns were added,
     * and every other index is shown.
     */
    public boolean isColumnSuposeToShow(int columnIndex) {
        //the column zero is reserved to store the ID
        if (columnIndex == 0) {
            return true;
        }
        // Both range checks are inclusive at each end, so the first and last index returned by the
        // helper belong to the range.
        if (columnIndex >= tableRowHelper.getIdxCurrentPriceRent() &&
            columnIndex <= tableRowHelper.getIdxCurrentPriceSales()) {
            return tableRowHelper.isDisplayPrices();
        }

        if (columnIndex == tableRowHelper.getIdxCurrentPriceDiscountRent() ||
            columnIndex == tableRowHelper.getIdxCurrentPriceDiscountWash()) {
            return tableRowHelper.isDisplayDiscounts();
        }

        if (columnIndex >= tableRowHelper.getIdxNetPriceRent() &&
            columnIndex <= tableRowHelper.getIdxNetPriceSales()) {
            return tableRowHelper.isDisplayPrices() && tableRowHelper.isDisplayDiscounts();
        }

        if (columnIndex == tableRowHelper.getIdxOnSiteInventory()) {
            return recInventory;
        }

        return true;
    }

    public void updateObject(int row, Object obj) {
    }

    /**
     * Each factory call builds a new instance, so a billing method group created here repeats its
     * four setting lookups every time.
     */
    public static ABSRBBtnGroupModel createBillingMethodRBGroupModel() {
        return new BillingMethodRBGroup();
    }

    public static ABSRBBtnGroupModel createCalcRentEveryRBGroupModel() {
        return new CalcRentEveryRBGroup();
    }

    public static ABSRBBtnGroupModel createSoilCountedRBGroupModel() {
        return new SoilCountedRBGroup();
    }

    public static ABSRBBtnGroupModel createSystematicReplacementRBGroupModel() {
        return new SystematicReplacementRBGroup();
    }

    public static ABSRBBtnGroupModel createReturnMerchandiseRBGroupModel() {
        return new ReturnMerchandiseRBGroup();
    }

    public static ABSRBBtnGroupModel createSrcFrequencyRBGroupModel() {
        return new SrcFrequencyRBGroup();
    }

    public ITableRowHelper getRowHelper() {
        return tableRowHelper;
    }

    /**
     * The put-up options depend on whether the current plant has the PACKERS module: with it there
     * are five options and slot 2 uses the packer text; without it there are four options and slot
     * 2 uses the default tag text.
     */
    public static class PutUpTypeRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        private boolean hasPackers;

        public PutUpTypeRBGroup() {
            try {
                hasPackers = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PACKERS");
            }
            catch(Exception e) {
                // A failed module check is logged and treated as no packers, giving the
                // four-option set.
                ExceptionHandler.handleWithLogOnly(e,"");
                hasPackers = false;
            }
            // Both arrays are sized from the same flag, so values and texts stay index-aligned;
            // with packers the values run 1 to 5, and without them 1 to 4.
            optionValues = new int[hasPackers ? 5 : 4];
            optionText = new String[hasPackers ? 5 : 4];

            optionValues[0] = 1;
            optionText[0] = res.getString("rb1PackingNote");

            optionValues[1] = 2;
            optionText[1] = res.getString("rb2BulkPutUp");

            optionValues[2] = 3;
            optionText[2] = hasPackers ? res.getString("rb3Packer") : res.getString("rb3DefaultTag");

            optionValues[3] = 4;
            optionText[3] =  res.getString("rb4BulkPutUpScanPerRoute");

            if(hasPackers) {
                optionValues[4] = 5;
                optionText[4] =  res.getString("rb5PackerLooseLinen");
            }
        }
    }

    /**
     * Offers only the billing methods enabled by the four BILL settings, each option keeping its
     * fixed code 1 to 4.
     */
    public static class BillingMethodRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        public BillingMethodRBGroup() {
        	
        	// These lookups are not wrapped in try, so an exception reaches whoever constructs the
        	// group, including createBillingMethodRBGroupModel and any use of this class as a
        	// column class.
        	boolean opt1 = ProxyAppServer.getInstance().getBooleanSettingValue("BILL1FLATRATEDRENT");
        	boolean opt2 = ProxyAppServer.getInstance().getBooleanSettingValue("BILL2RENTBASEDONMIN");
        	boolean opt3 = ProxyAppServer.getInstance().getBooleanSettingValue("BILL3CIRCULATINGINV");
        	boolean opt4 = ProxyAppServer.getInstance().getBooleanSettingValue("BILL4PIECERENTONLY");
        	
        	int noOptions = 0;
        	
        	if (opt1) noOptions++;
        	if(opt2) noOptions++;
        	if(opt3) noOptions++;
        	if(opt4) noOptions++;
        	
        	// With no method enabled, an error dialog is shown but construction goes on and leaves
        	// both arrays with length 0.
        	if(noOptions==0) ExceptionHandler.handleWithDialog(new Exception(), res.getString("No_billing_method"));
        	
            optionValues = new int[noOptions];
            optionText = new String[noOptions];
            
            // The index packs the enabled options densely while each value keeps its fixed code;
            // with only opt2 and opt4 on, optionValues becomes [2, 4] and i ends at 2.
            int i = 0;
            
            if(opt1) {
	            optionValues[i] = 1;
	            optionText[i] = res.getString("1Flat_Rated_Rent");
	            i++;
            }

            if(opt2) {
	            optionValues[i] = 2;
	            optionText[i] = res.getString("2Rent_Based_On");
	            i++;
            }

            if(opt3) {
	            optionValues[i] = 3;
	            optionText[i] = res.getString("3Circulating");
	            i++;
            }

            if(opt4) {
	            optionValues[i] = 4;
	            optionText[i] = res.getString("4Piece_Rate_Only");
	            i++;
            }
        }
    }

    public static class CalcRentEveryRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        /**
         * Always two options, with value 1 for every week and value 2 for every delivery.
         */
        public CalcRentEveryRBGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("Every_Week");

            optionValues[1] = 2;
            optionText[1] = res.getString("Every_Delivery");
        }
    }

    public static class SoilCountedRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        /**
         * This group and the return merchandise and replacement frequency groups below use a fixed
         * set of options numbered from 1, so each value is its array position plus one.
         */
        public SoilCountedRBGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rb1Manual ");

            optionValues[1] = 2;
            optionText[1] = res.getString("rb2Auto_Return ");

            optionValues[2] = 3;
            optionText[2] = res.getString("rb3Weight_Based ");
        }
    }

    public static class SystematicReplacementRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        public SystematicReplacementRBGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rb1Percentage_of_Soil ");

            optionValues[1] = 2;
            optionText[1] = res.getString("rb2Percentage_of_Circ ");

            optionValues[2] = 3;
            optionText[2] = res.getString("rb3Fixed_Quantity ");
        }
    }

    public static class ReturnMerchandiseRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        public ReturnMerchandiseRBGroup() {
            optionValues = new int[4];
            optionText = new String[4];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbNext_visit    ");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbNext_week_same_route ");

            optionValues[2] = 3;
            optionText[2] = res.getString("rb10_days_delay  ");

            optionValues[3] = 4;
            optionText[3] = res.getString("rbReturn_route_from ");
        }
    }

    public static class SrcFrequencyRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        public SrcFrequencyRBGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbEvery_week ");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbEvery_other_week  ");

            optionValues[2] = 3;
            optionText[2] = res.getString("Every_month");
        }
    }

    public static class InvBillingTypeRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        /**
         * Unlike the other groups, the values start at 0, so each option value equals its array
         * position.
         */
        public InvBillingTypeRBGroup() {
            optionValues = new int[4];
            optionText = new String[4];

            optionValues[0] = 0;
            optionText[0] = res.getString("rb0CircInv");

            optionValues[1] = 1;
            optionText[1] = res.getString("rb2RealQty");

            optionValues[2] = 2;
            optionText[2] = res.getString("rb3MaxQty");

            optionValues[3] = 3;
            optionText[3] = res.getString("rb4OnSiteInv");
        }
    }
}
