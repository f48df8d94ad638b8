/*
 * Shows web users as rows of a settings table whose columns depend on which server modules and
 * system settings are active. The constructor first reads each module flag and setting from
 * ProxyAppServer once, then defines 56 columns. Those cached flags later drive both
 * mapObjectToRow, which turns one WEBUser into a row of cells in column order, and
 * isColumnSuposeToShow, which decides per column index whether the column is displayed. The nested
 * static classes supply the value and text option lists for the radio-button-group cell types used
 * by some columns.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * This is the model that holds information about data for the web user table
 * (all rows and columns).
 *
 */
public class WebUserTableModel extends ABSDefaultTableModel {

    /**
     * Localized texts for headers, cell values and options; marked transient so the bundle is left
     * out of Java serialization of the model.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");
    /**
     * Module and setting flags cached by the constructor; fields without an explicit initializer
     * start at false or 0, and that default stays in place when the matching lookup throws.
     */
    private boolean hasWebInvoiceUsa = false;
    private boolean hasBKLInternet = false;
    private boolean isNewWebApplication = false;
    private boolean hasWearerGarmentBudget = false;
    /**
     * Kept as the raw integer setting; only the value 1 counts when column visibility is decided.
     */
    private int isAllowCreateBudgetAdjustment;
    private boolean hasWEARERWEB = false;
    private boolean isAllowMoveWearer = false;
    private boolean useLvmInternet = false;
    /**
     * Raw auto-confirm setting: 0 turns the auto-confirm cell off, and 3 selects the
     * manual-for-all text for users who have no personal override.
     */
    private int ssAutoConfirmWebOrder;
    private boolean hasCreditCardInterface;
    /**
     * Only the value 1 enables the gateway-dependent cells and column.
     */
    private int ssCreditCardGateway;

    /**
     * Creates new instance of WebUserTableModel.
     * hasWebInvoiceUsa - module WEBINVOICESUSA
     * hasBKLInternet - module BKLINTERNET
     * isNewWebApplication -  ssNewWebApplication
     * hasWearerGarmentBudget - Wearer Garment BUDGET
     * isAllowCreateBudgetAdjustment - ssAllowCreateBudgetAdjustment
     */
    public WebUserTableModel() {

        // Module lookups are keyed by the plant code of the current business unit; any failure
        // falls back to false without logging.
        try {
            hasWebInvoiceUsa = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEBINVOICESUSA");
        } catch (Exception ex) {
            hasWebInvoiceUsa = false;
        }

        try {
            hasBKLInternet = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
        } catch (Exception ex) {
            hasBKLInternet = false;
        }

        try {
            hasWearerGarmentBudget = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERGARMENTSBUDGET");
        } catch (Exception ex) {
            hasWearerGarmentBudget = false;
        }

        // Setting lookups log the exception through handleWithLogOnly and fall back to false or 0.
        try {
            isNewWebApplication = ProxyAppServer.getInstance().getBooleanSettingValue("NEWWEBAPPLICATION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error");
            isNewWebApplication = false;
        }

        try {
            isAllowCreateBudgetAdjustment = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCREATEBUDGADJSTMENT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error");
            isAllowCreateBudgetAdjustment = 0;
        }

        // From here on, failures go to ExceptionHandler.handle instead of the log-only variant,
        // and the field keeps its field default.
        try {
            hasWEARERWEB = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "WEARERWEB");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            // The integer setting becomes a boolean: 1 means allowed, and any other value,
            // including 0, means not allowed.
            isAllowMoveWearer = ProxyAppServer.getInstance().getIntegerSettingValue(
                    "ALLOWMOVEWEARER") == 1;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            useLvmInternet = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "LVMINTERNET");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            ssAutoConfirmWebOrder = ProxyAppServer.getInstance().getIntegerSettingValue("AUTOCONFIRMWEBORDER");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "CREDITCARDINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            // Only the value 1, together with the credit card module and the new web application,
            // enables the pay invoices column.
            ssCreditCardGateway = ProxyAppServer.getInstance().getIntegerSettingValue(
                    "CREDITCARDGATEWAY");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // The order of these calls fixes the column indices, 0 to 55, which mapObjectToRow fills
        // and isColumnSuposeToShow tests; the fourth argument is false only for the ID column.
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1", res.getString("Login_name"), String.class, true, "loginName");
        addColumn("Column_2", res.getString("Customer"), String.class, true, null);
        addColumn("Column_3", res.getString("Active"), Boolean.class, true, "active");
        addColumn("Column_4", res.getString("Garments"), Boolean.class, true, "accessGarments");
        addColumn("Column_5", res.getString("Non_Garments"), Boolean.class, true, "accessNonGarments");
        addColumn("Column_6", res.getString("Sales_items"), Boolean.class, true, "accessSalesItems");
        addColumn("Column_7", res.getString("Read_only"), Boolean.class, true, "readOnly");
        addColumn("Column_8", res.getString("Language"), String.class, true, "language");
        addColumn("Column_9", res.getString("System_User"), String.class, true, null);
        addColumn("Column_10", res.getString("Timestamp"), Timestamp.class, true, null);
        addColumn("Column_11", res.getString("cbDeliveryRealloc"), Boolean.class, true, "allowDeliveryRealoc");
        addColumn("Column_12", res.getString("cbPatientDayEntry"), Boolean.class, true, "allowPatientDayEntry");
        addColumn("Column_13", res.getString("cbBudgetEntry"), Boolean.class, true, "allowBudgetEntry");
        addColumn("Column_14", res.getString("cbCostReports"), Boolean.class, true, "allowCostReports");
        addColumn("Column_15", res.getString("cbAllowLockerEntry"), Boolean.class, true, "allowLockerEntry");
        addColumn("Column_16", res.getString("cbFinancialInformation"), Boolean.class, true, "ACCESSFINANCIALDETAILS");
        addColumn("Column_17", res.getString("rbShowGarments"), ShowGarmentsRBBtnGroupModel.class, true, "showGarments");
        addColumn("Column_18", res.getString("lblEmailAddress"), String.class, true, "emailAddress");
        addColumn("Column_19", res.getString("lblPlantCode"), String.class, true, "plantcode");
        addColumn("Column_20", res.getString("lblPlantDesc"), String.class, true, "plantname");
        addColumn("Column_21", res.getString("lblLastinLogTimestamp"), Timestamp.class, true, "lastinLogTimestamp");
        addColumn("Column_22", res.getString("lblPasswordChanged2"), Timestamp.class, true, "passwordChanged");
        addColumn("Column_23", res.getString("lblPasswordExpiresDays2"), Integer.class, true, "passwordExpiresDays");
        addColumn("Column_24", res.getString("lblChangePasswordNextLogin"), Boolean.class, true, "changePasswordNextLogin");
        addColumn("Column_25", res.getString("cbAdvancedReportPreview"), Boolean.class, true, null);
        addColumn("Column_26", res.getString("cbUsesApp"), Boolean.class, true, null);
        addColumn("Column_27", res.getString("cbShowGarmentGrade"), Boolean.class, true, "showGarmentGrade");
        addColumn("Column_28", res.getString("cbShowGarmentIssueDate"), Boolean.class, true, "showGarmentIssueDate");
        addColumn("Column_29", res.getString("cbShowGarmentStay"), Boolean.class, true, "showGarmentStay");
        addColumn("Column_30", res.getString("cbShowGarmentWashesIssue"), Boolean.class, true, "showGarmentWashesIssue");
        addColumn("Column_31", res.getString("cbShowGarmentWashesTotal"), Boolean.class, true, "showGarmentWashesTotal");
        addColumn("Column_32", res.getString("cbShowGarmentRepairsIssue"), Boolean.class, true, "showGarmentRepairsIssue");
        addColumn("Column_33", res.getString("cbShowGarmentRepairsTotal"), Boolean.class, true, "showGarmentRepairsTotal");
        addColumn("Column_34", res.getString("cbShowGarmentRewashesIssue"), Boolean.class, true, "showGarmentRewashesIssue");
        addColumn("Column_35", res.getString("cbShowGarmentRewashesTotal"), Boolean.class, true, "showGarmentRewashesTotal");
        addColumn("Column_36", res.getString("cbShowGarmentWeeksInUseIssue"), Boolean.class, true, "showGarmentWeeksInUseIssue");
        addColumn("Column_37", res.getString("cbShowGarmentWeeksInUseTotal"), Boolean.class, true, "showGarmentWeeksInUseTotal");
        addColumn("Column_38", res.getString("cbShowGarmentFreeOfCharge"), Boolean.class, true, "showGarmentFreeOfCharge");
        addColumn("Column_39", res.getString("cbProductDescriptionOnly"), Boolean.class, true, "productDescriptionOnly");
        addColumn("Column_40", res.getString("cbAllowSales"), Boolean.class, true, "allowSales");
        addColumn("Column_41", res.getString("colLaundryRepresent"), Boolean.class, true, "LAUNDRYREPRESENT");
        addColumn("Column_42", res.getString("colCustomInfoAccess"), Boolean.class, true, "CUSTOMINFOACCESS");
        addColumn("Column_43", res.getString("colUserFoldersAccess"), Boolean.class, true, "USERFOLDERACCESS");
        addColumn("Column_44", res.getString("colSecureFoldersAccess"), Boolean.class, true, "SECUREFOLDERACCESS");
        addColumn("Column_45", res.getString("colAllowCreateBudgetTrans"), Boolean.class, true, "ALLOWCREATEBUDGETTRANSACTIONS");
        addColumn("Column_46", res.getString("cbLimitedWearerAccess_Text"), Boolean.class, true, null);
        addColumn("Column_47", res.getString("cbEmblemTemplateAccess_Text"), Boolean.class, true, null);
        addColumn("Column_48", res.getString("cbExtendedWearerSearch_Text"), Boolean.class, true, null);
        addColumn("Column_49", res.getString("cbSizeSelection_Text"), Boolean.class, true, null);
        addColumn("Column_50", res.getString("lblCustomerSelection_Text"), WebRptCustSelectionRBBtnGroupModel.class, true, null);
        addColumn("Column_51", res.getString("cbAllowMoveWearer_Text"), Boolean.class, true, null);
        addColumn("Column_52", res.getString("lblUseForWearerWeb"), Boolean.class, true, null);
        addColumn("Column_53", res.getString("lblAutoConfirmWebOrders"), String.class, true, "AUTOCONFIRMWEBORDERS");
        addColumn("Column_54", res.getString("lblFailedLogins"), Integer.class, true, "FAILEDLOGINS");
        addColumn("Column_55", res.getString("lblPayInvoices"), Boolean.class, true, "PAYINVOICES");
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {

        // Index checks run in order and the first match wins; each returns one cached flag or a
        // combination of flags.
        if (columnIndex == 10) {
            return isNewWebApplication;
        }
        if (columnIndex == 11) {
            return isNewWebApplication;
        }
        if (columnIndex == 12) {
            return isNewWebApplication;
        }
        if (columnIndex == 13) {
            return isNewWebApplication;
        }

        //Columns hidden if BKLINTERNET module is missing
        if (columnIndex == 14) {
            return hasBKLInternet;
        }

        // Index 15 is the only column that needs a flag to be off: it shows only with the invoice
        // module and without the new web application.
        if (columnIndex == 15) {
            return (hasWebInvoiceUsa && !isNewWebApplication);
        }
        if (columnIndex == 16) {
            return hasBKLInternet;
        }
        // Ranges are inclusive, so 17 to 25 covers nine indices.
        if (columnIndex >= 17 && columnIndex <= 25) {
            return isNewWebApplication;
        }

        //Columns hidden if BKLINTERNET module is missing
        if (columnIndex >= 26 && columnIndex <= 39) {
            return (isNewWebApplication && hasBKLInternet);
        }

        if (columnIndex >= 40 && columnIndex <= 43) {
            return isNewWebApplication;
        }

        //Columns hidden without Wearer GARMENT BUDGET or if ssAllowCreateBudgetAdjustment does not have value 1
        if (columnIndex == 44) {
            // Index 44 needs all four conditions, and the budget adjustment setting must be
            // exactly 1; a value of 2, for example, hides it.
            return (isNewWebApplication && hasWearerGarmentBudget && hasBKLInternet && isAllowCreateBudgetAdjustment == 1);
        }

        //Columns hidden if BKLINTERNET module is missing
        if (columnIndex >= 45 && columnIndex <= 48) {
            return (isNewWebApplication && hasBKLInternet);
        }

        if (columnIndex == 49) {
            return isNewWebApplication;
        }

        if (columnIndex == 50) {
            return isAllowMoveWearer;
        }

        if (columnIndex == 51) {
            return (isNewWebApplication && hasBKLInternet && hasWEARERWEB);
        }

        if (columnIndex == 52) {
            // Any nonzero auto-confirm setting counts here, unlike the credit card gateway check
            // below, which needs exactly 1.
            return (isNewWebApplication && useLvmInternet && ssAutoConfirmWebOrder != 0);
        }

        if (columnIndex == 54) {
            return (isNewWebApplication && hasCreditCardInterface && ssCreditCardGateway == 1);
        }

        // Any index not matched above, including 0 to 9, is always shown.
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList mapObjectToRow(Object obj) {
        // The object must be a WEBUser; anything else throws ClassCastException.
        WEBUser u = (WEBUser) obj;
        ArrayList row = new ArrayList();
        // The ID is boxed to Long to match the Long class of column 0.
        row.add(Long.valueOf(u.getID()));
        row.add(u.getLoginName());

        // Text format: "<count>&<name>&<number>"
        String custInfo = u.getTextMultiple();
        // Falls back to the user's customer list when the text is null or empty, has no '&', or
        // starts with '&' (indexOf returns 0 there).
        if (custInfo == null || custInfo.isEmpty() || custInfo.indexOf('&') <= 0) {
            // One linked customer shows as "number name", several show the multiple text, and a
            // null or empty list leaves the cell null.
            if (u.getAllCustomers() != null && u.getAllCustomers().size() > 0) {
                if (u.getAllCustomers().size() == 1) {
                    Customer customer = ((WEBUserCustomer) u.getAllCustomers().get(0)).getCustomer();
                    row.add(customer.getNumber() + " " + customer.getName());
                } else {
                    row.add(res.getString("_Multiple_"));
                }
            } else {
                row.add(null);
            }
        } else {
            try {
                // The count is the text before the first '&', the name lies between the first and
                // last '&', and the number follows the last one; "1&Acme&1001" gives count 1 and
                // the cell "1001 Acme", while "1&A&B&7" keeps "A&B" as the name.
                String no_Cust = custInfo.substring(0, custInfo.indexOf('&'));
                int noCust = Integer.parseInt(no_Cust);
                String custName = custInfo.substring(custInfo.indexOf('&') + 1, custInfo.lastIndexOf('&'));
                String custNumber = custInfo.substring(custInfo.lastIndexOf('&') + 1, custInfo.length());

                // A count other than 1, such as 3, shows the multiple text instead of a single
                // customer.
                if (noCust == 1) {
                    row.add(custNumber + " " + custName);
                } else {
                    row.add(res.getString("_Multiple_"));
                }

            } catch (Exception e) {
                // Reached when the count is not an integer, or when the text has only one '&', as
                // in "2&abc", where the name's start index passes its end index.
                row.add(null);
            }

        }

        row.add(u.isActive());
        row.add(u.isAccessGarments());
        row.add(u.isAccessNonGarments());
        row.add(u.isAccessSalesItems());
        row.add(u.isReadOnly());
        // The cell holds the language code rather than the language object, matching the String
        // class of the column.
        row.add(u.getLanguage().getCode());
        // The system user ID is resolved to a name through one server call for each row built.
        row.add(ProxyAppServer.getInstance().getSysUserName(u.getSystemUserID()));
        row.add(u.getTimestamp());

        if (isNewWebApplication) {
            row.add(u.isAllowDeliveryRealoc());
            row.add(u.isAllowPatientDayEntry());
            row.add(u.isAllowBudgetEntry());
            row.add(u.isAllowCostReports());
        } else {
            // Four nulls stand in for the four new-web-application cells, keeping the locker entry
            // cell at index 15.
            for (int i = 0; i < 4; i++) {
                row.add(null);
            }
        }

        if (hasBKLInternet) {
            row.add(u.isAllowLockerEntry());
        } else {
            row.add(null);
        }

        // The financial details cell depends only on the invoice module, not on the new web
        // application flag.
        if (hasWebInvoiceUsa) {
            row.add(u.isAccessFinancialDetails());
        } else {
            row.add(null);
        }

        if (hasBKLInternet) {
            row.add(u.getShowGarments());
        } else {
            row.add(null);
        }


        if (isNewWebApplication) {
            row.add(u.getEmailAddress());
            // Without a plant, both the plant code and the plant name cells get null so the block
            // still adds eight cells.
            if (u.getPlant() != null) {
                row.add(u.getPlant().getCode());
                row.add(u.getPlant().getName());
            } else {
                row.add(null);
                row.add(null);
            }
            row.add(u.getLastinLogTimestamp());
            row.add(u.getPasswordChanged());
            row.add(u.getPasswordExpiresDays());
            row.add(u.isChangePasswordNextLogin());
            // The integer previewer setting becomes a Boolean: true only for 1.
            row.add(u.getWebReportPreviewer() == 1);
        } else {
            // Eight nulls match the eight cells of the branch above: email, plant code, plant
            // name, last login, password changed, expiry days, change-next-login and previewer.
            for (int i = 0; i < 8; i++) {
                row.add(null);
            }
        }

        // The cell for column 26 is always null in this model.
        row.add(null);

        if (hasBKLInternet && isNewWebApplication) {
            row.add(u.isShowGarmentGrade());
            row.add(u.isShowGarmentIssueDate());
            row.add(u.isShowGarmentStay());
            row.add(u.isShowGarmentWashesIssue());
            row.add(u.isShowGarmentWashesTotal());
            row.add(u.isShowGarmentRepairsIssue());
            row.add(u.isShowGarmentRepairsTotal());
            row.add(u.isShowGarmentRewashesIssue());
            row.add(u.isShowGarmentRewashesTotal());
            row.add(u.isShowGarmentWeeksInUseIssue());
            row.add(u.isShowGarmentWeeksInUseTotal());
            row.add(u.isShowGarmentFreeOfCharge());
            row.add(u.isProductDescriptionOnly());
            row.add(u.isAllowSales());
        } else {
            // Fourteen nulls match the fourteen show-garment and sales cells above.
            for (int i = 0; i < 14; i++) {
                row.add(null);
            }
        }

        if (isNewWebApplication) {
            row.add(u.isLaundryRepresent());
            row.add(u.isCustomInfoAccess());
            row.add(u.isUserFolderAccess());
            row.add(u.isSecureFolderAccess());
            // The fifth cell, column 45, is always null even when the new web application is
            // active.
            row.add(null);
        } else {
            for (int i = 0; i < 5; i++) {
                row.add(null);
            }
        }

        if (isNewWebApplication && hasBKLInternet) {
            // Each integer access setting becomes a Boolean that is true only for 1.
            row.add(u.getWearerAccess() == 1);
            row.add(u.getEmblemTemplateAccess() == 1);
            row.add(u.getExtendedWearerSearch() == 1);
            row.add(u.getSizeSelection() == 1);
        } else {
            for (int i = 0; i < 4; i++) {
                row.add(null);
            }
        }

        // The customer selection is filled only for the new web application.
        if (isNewWebApplication) {
            row.add(u.getWebReportCustomerSelection());
        } else {
            row.add(null);
        }

        if (isAllowMoveWearer) {
            // Filled only when the system allows moving wearers; the user's integer setting counts
            // as true only for 1.
            row.add(u.getAllowMoveWearer() == 1);
        } else {
            row.add(null);
        }

        if (isNewWebApplication && hasBKLInternet && hasWEARERWEB) {
            row.add(u.getUseForWearerWeb() == 1);
        } else {
            row.add(null);
        }

        // The user's own value overrides the system setting: 2 means manual, 1 means automatic,
        // and 0 follows the system value, where 3 gives the manual-for-all text and any other
        // nonzero setting gives the automatic-for-all text.
        if (isNewWebApplication && useLvmInternet && ssAutoConfirmWebOrder != 0) {

            int iAutoConfirmWebOrders = u.getAutoConfirmWebOrders();
            if (iAutoConfirmWebOrders == 2) {
                row.add(res.getString("ManualOverruled"));
            } else if (iAutoConfirmWebOrders == 1) {
                row.add(res.getString("AutomaticOverruled"));
            } else if (iAutoConfirmWebOrders == 0) {
                if (ssAutoConfirmWebOrder == 3) {
                    row.add(res.getString("ManualForAllWebUsers"));
                } else {
                    row.add(res.getString("AutomaticForAllWebUsers"));
                }

            }
        } else {
            row.add(null);
        }

        // Failed logins are added for every user, whatever the flags.
        row.add(u.getFailedLogins());

        // Same three conditions as the visibility check for index 54.
        if (isNewWebApplication && hasCreditCardInterface && ssCreditCardGateway == 1) {
            row.add(u.isPayInvoices());
        } else {
            row.add(null);
        }


        return row;
    }

    /**
     * Option list for the show-garments radio group: values 0, 1 and 2 pair with the all,
     * rent-only and COG-only texts; optionValues and optionText are parallel arrays, so each value
     * sits at the same index as its text.
     */
    public static class ShowGarmentsRBBtnGroupModel extends ABSRBBtnGroupModel {

        /**
         * Each option model instance loads its own bundle when it is created, before its
         * constructor body reads the option texts.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

        public ShowGarmentsRBBtnGroupModel() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("showGarments_All");
            optionValues[1] = 1;
            optionText[1] = res.getString("showGarments_Rent_Only");
            optionValues[2] = 2;
            optionText[2] = res.getString("showGarments_COG_Only");
        }
    }

    /**
     * Option list for the customer selection radio group: 0 single fixed, 1 single default, 2
     * multiple, with each value equal to its array index.
     */
    public static class WebRptCustSelectionRBBtnGroupModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

        public WebRptCustSelectionRBBtnGroupModel() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbCustomerSelectionSingleFixed");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbCustomerSelectionSingleDefault");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbCustomerSelectionMultiple");
        }
    }

    /**
     * Three rule options: 0 allow, 1 block, 2 ignore.
     */
    public static class SizeRuleRBBtnGroupModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

        public SizeRuleRBBtnGroupModel() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("allow");
            optionValues[1] = 1;
            optionText[1] = res.getString("block");
            optionValues[2] = 2;
            optionText[2] = res.getString("ignore");
        }
    }

    /**
     * Uses the same three options and keys as the size rule model: 0 allow, 1 block, 2 ignore.
     */
    public static class OverIssueRuleRBBtnGroupModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

        public OverIssueRuleRBBtnGroupModel() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("allow");
            optionValues[1] = 1;
            optionText[1] = res.getString("block");
            optionValues[2] = 2;
            optionText[2] = res.getString("ignore");
        }
    }

    /**
     * Two options only: 0 customer and 1 inscan, so both arrays have length 2.
     */
    public static class SoiledScanTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

        public SoiledScanTypeRBBtnGroupModel() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("customer");
            optionValues[1] = 1;
            optionText[1] = res.getString("inscan");
        }
    }

    public static class AutoConfirmWebOrdersRBBtnGroupModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

        /**
         * The text of option 0 depends on the system auto-confirm setting passed in: 1 and 2 each
         * pick their own text, and any other value, including 0 and 3, picks the general
         * auto-approve text.
         */
        public AutoConfirmWebOrdersRBBtnGroupModel(int ssAutoConfirmWebOrder) {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;

            if (ssAutoConfirmWebOrder == 1) {
                optionText[0] = res.getString("rbAutoConfirm");
            } else if (ssAutoConfirmWebOrder == 2) {
                optionText[0] = res.getString("rbNoAutoApprGeneral");
            } else {
                optionText[0] = res.getString("rbAutoApprGeneral");
            }

            // Options 1 and 2 carry the overruled texts and use the same codes that mapObjectToRow
            // reads from the user: 1 automatic overruled, 2 manual overruled.
            optionValues[1] = 1;
            optionText[1] = res.getString("rbAutoApprOverruled");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbNoAutoApprOverruled");
        }
    }
}
