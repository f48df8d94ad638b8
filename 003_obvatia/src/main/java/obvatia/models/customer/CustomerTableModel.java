/*
 * Backs a customer search table. The constructor registers a fixed set of columns, each with a
 * label, a type, a flag and an optional field key. Rows are built by a CustomerSRCTableRowHelper
 * that is given the BDE module flag. getObjectAt turns a stored row back into a Customer by
 * reading its cells in the order the columns were added, so the column order, the helper's output
 * and that method must stay aligned. The nested classes are fixed option lists, each pairing a
 * value array with resource-bundle text by index, for search fields, match modes, account-type
 * filters, customer selection and business unit functions.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSRCTableRowHelper;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;

import java.sql.Date;
import java.util.ArrayList;

public class CustomerTableModel extends ABSDefaultTableModel {

    /**
     * Values for SelectCustRBBtnGroup, numbered from 1.
     */
    public static final int SELECT_CUSTOMERS_ALL = 1;
    public static final int SELECT_CUSTOMERS_GARMENTS = 2;
    public static final int SELECT_CUSTOMERS_PWB = 3;

    /**
     * Values for ShowOnlyRBBtnGroup, which stores each one as the option value of the matching
     * radio button.
     */
    public static final int SHOW_ONLY_CUSTOMERS = 1;
    public static final int SHOW_ONLY_DEBTORS = 2;
    public static final int SHOW_ONLY_MASTERACCOUNTS = 3;
    public static final int SHOW_ONLY_COMMON_CUSTOMERS = 4;
    public static final int SHOW_ONLY_OTHER_CUSTOMERS = 5;

    ABSResourceBundle res;
    /**
     * Row mapping is delegated to this helper, which is built only after hasBDE is known.
     */
    CustomerSRCTableRowHelper tableRowHelper;

    /**
     * True when the current plant has the BDE module. It is decided once in the constructor and
     * controls both column visibility and whether getObjectAt reads the common customer cell.
     */
    boolean hasBDE = false;

    boolean useDTOCust = false;

    /**
     * Creates a new instance of CustomerTableModel
     */
    public CustomerTableModel() {
        // Labels come from the Customer_Res bundle. The first three columns use fixed text, false
        // and no field key.
        res = ABSResourceBundle.getBundle("Customer_Res");
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1", "CustActive", Boolean.class, false, null);
        addColumn("Column_2", "CustDateInactive", Date.class, false, null);
        // From here the labelled columns pass true and a key such as customernumber, or a dotted
        // key such as deliveryaddress.street.
        addColumn("Column_3", res.getString("Number"), Long.class, true, "customernumber");
        addColumn("Column_4", res.getString("Name"), String.class, true, "name");
        addColumn("Column_5", res.getString("Search_name"), String.class, true, "searchname");

        addColumn("Column_6", res.getString("Delivery_address"), String.class, true, "deliveryaddress.street");
        addColumn("Column_7", res.getString("Zipcode"), String.class, true, "deliveryaddress.zipcode");
        addColumn("Column_8", res.getString("City"), String.class, true, "deliveryaddress.city");
        addColumn("Column_9", res.getString("lblPhone_Text"), String.class, true, "phoneno");
        addColumn("Column_10", res.getString("lblDebtor"), Long.class, true, "debtor");
        addColumn("Column_11", res.getString("lblDate_Active"), Date.class, true, "dateactive");
        addColumn("Column_12", res.getString("lblDate_Inactive"), Date.class, true, "dateinactive");
        addColumn("Column_13", res.getString("lblMasteraccount"), Long.class, true, "masteraccountnumber");
        addColumn("Column_14", res.getString("cbActive_Text"), Boolean.class, true, "active_YN");
        addColumn("Column_15", res.getString("lblCoc#"), String.class, true, "COC#");
        addColumn("Column_16", res.getString("lblDefault_Busines_Unit") + " " + res.getString("Code"), String.class, true, "defaultbu");
        addColumn("Column_17", res.getString("lblDefault_Busines_Unit") + " " + res.getString("Description"), String.class, true, "defaultbudesc");
        // Any exception while asking the app server for the BDE module leaves hasBDE false, so
        // column 15 is hidden and getObjectAt skips the common customer cell.
        try {
            hasBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
        } catch (Exception ex) {
            hasBDE = false;
        }
        addColumn("Column_18", res.getString("lblCommonCustomer"), Long.class, true, "COMMONCUSTOMER");
        // Columns 19 to 33 carry no field key, and getObjectAt never reads them back.
        addColumn("Column_19", "VISIT ADDRESS ID", Long.class, false, null);
        addColumn("Column_20", "BU", BusinessUnit.class, false, null);
        addColumn("Column_21", "locker management", Boolean.class, false, null);
        addColumn("Column_22", "code Label Layout", LabelLayout.class, false, null);
        addColumn("Column_23", "name Label Layout", LabelLayout.class, false, null);
        addColumn("Column_24", "split invoices", Integer.class, false, null);
        addColumn("Column_25", "payment type", Integer.class, false, null);
        addColumn("Column_26", "CURRENCY", Long.class, false, null);
        addColumn("Column_27", "LEGALNAME", String.class, false, null);
        addColumn("Column_28", "Consignment note", Integer.class, false, null);
        addColumn("Column_29", "EDI-FAKT Method", Integer.class, false, null);
        addColumn("Column_30", "Owned Container", Integer.class, false, null);
        addColumn("Column_31", "customer related", Integer.class, false, null);
        addColumn("Column_32", "customer resid settings", CustomerResidentialSettings.class, false, null);
        addColumn("Column_33", "use master account", Integer.class, false, null);

        // Created last so the helper receives the final hasBDE value. Its rows must list cells in
        // the order the columns above were added, because getObjectAt reads them by position.
        tableRowHelper = new CustomerSRCTableRowHelper(hasBDE);
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Column 15 is the COC# column and is shown only with BDE. Every other index reports true.
        if (columnIndex == 15) {
            return hasBDE;
        }
        return true;
    }

    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        // Rows come entirely from the shared helper, the same object getRowHelper hands out.
        return tableRowHelper.mapObjectToRow(obj);
    }

    @Override
    public ITableRowHelper getRowHelper() {
        return tableRowHelper;
    }

    @Override
    public Object getObjectAt(int row) {
        // A missing row yields null rather than an empty Customer.
        ArrayList arrayOnRow = (ArrayList) super.getObjectAt(row);
        if (arrayOnRow == null) {
            return null;
        }
        // i is a running cursor, and each get(i++) consumes the next cell. For example, cell 3 is
        // the customer number, cell 10 the debtor number and cell 13 the master account number.
        int i = 0;

        Customer customer = new Customer();
        customer.setID((Long) arrayOnRow.get(i++));
        customer.setActive((Boolean) arrayOnRow.get(i++));
        Object custDateInactive = arrayOnRow.get(i++);
        Date custdateinactive = null;
        // A date cell may hold a Long or a java.sql.Date. The Long cast fails for a Date, and the
        // catch then takes the value as a Date.
        try {
            if (custDateInactive != null) {
                custdateinactive = ABSUtil.fromLongToDate((Long) custDateInactive);
            }
        } catch (Exception e) {
            custdateinactive = (Date) custDateInactive;
        }
        customer.setDateInactive(custdateinactive);
        customer.setNumber((Long) arrayOnRow.get(i++));
        customer.setName((String) arrayOnRow.get(i++));
        // A failed cast of the search name is ignored, but i has already advanced, so the address
        // cells that follow still line up.
        try {
            customer.setSearchName((String) arrayOnRow.get(i++));
        } catch (Exception e) {
        }
        Address address = new Address();
        address.setStreet((String) arrayOnRow.get(i++));
        address.setZipCode((String) arrayOnRow.get(i++));
        address.setCity((String) arrayOnRow.get(i++));
        // As with the search name, i advances even if the phone cast fails.
        try {
            customer.setPhoneNo((String) arrayOnRow.get(i++));
        } catch (Exception e) {
        }
        // The row only holds the debtor number, so the Debtor carries just that number.
        Debtor debtor = new Debtor();
        debtor.setNumber((Long) arrayOnRow.get(i++));
        customer.setDebtor(debtor);
        Object dateActive = arrayOnRow.get(i++);
        Object dateInactive = arrayOnRow.get(i++);
        Date dateact = null;
        Date dateinactive = null;
        // The same Long-or-Date handling is applied to cells 11 and 12, each only when non-null.
        try {
            if (dateActive != null) {
                dateact = ABSUtil.fromLongToDate((Long) dateActive);
            }
            if (dateInactive != null) {
                dateinactive = ABSUtil.fromLongToDate((Long) dateInactive);
            }
        } catch (Exception e) {
            if (dateActive != null) {
                dateact = (Date) dateActive;
            }
            if (dateInactive != null) {
                dateinactive = (Date) dateInactive;
            }
        }
        customer.setDateActive(dateact);
        customer.setDateInactive(dateinactive);
        MasterAccount masterAcc = new MasterAccount();
        // A null number leaves the customer with no MasterAccount rather than an empty one.
        Long masterAccountNumber = (Long) arrayOnRow.get(i++);
        if (masterAccountNumber != null) {
            masterAcc.setNumber(masterAccountNumber);
            customer.setMasterAccount(masterAcc);
        } else {
            customer.setMasterAccount(null);
        }
        customer.setActive((Boolean) arrayOnRow.get(i++));
        customer.setCocNumber((String) arrayOnRow.get(i++));
        BusinessUnit bu = new BusinessUnit();
        bu.setCode((String) arrayOnRow.get(i++));
        bu.setDescription((String) arrayOnRow.get(i++));

        // The default business unit is a new object holding only the code and description copied
        // from cells 16 and 17.
        customer.setDefaultBU(new BusinessUnit());
        customer.getDefaultBU().setCode(bu.getCode());
        customer.getDefaultBU().setDescription(bu.getDescription());
        // the common customer column is only present when the BDE module is active
        if (hasBDE) {
            // A null number leaves commonCustomer unset. Otherwise a Customer holding just that
            // number is attached.
            Long commonCust = (Long) arrayOnRow.get(i++);
            if (commonCust != null) {
                Customer cc = new Customer();
                cc.setNumber(commonCust);
                customer.setCommonCustomer(cc);
            }
        }
        return customer;
    }

    /**
     * Search-field options. Slots 0 to 8 are always filled, and the customer-search variant stops
     * there; the full variant adds six more for 15. For example, slot 0 pairs value 2 with the
     * search name label.
     */
    public static class SearchCustomerCmbModel extends ABSRBBtnGroupModel {

        public SearchCustomerCmbModel() {
            // Defaults to the full 15-option list.
            this(false);
        }

        public SearchCustomerCmbModel(boolean forCustomerSearch) {

            ABSResourceBundle bundle = ABSResourceBundle.getBundle("Customer_Res");
            // The sizes must agree with the early return below, 9 for customer search and 15
            // otherwise, or unfilled slots would stay 0 and null.
            optionValues = new int[forCustomerSearch ? 9 : 15];
            optionText = new String[forCustomerSearch ? 9 : 15];
            optionValues[0] = 2;
            optionText[0] = bundle.getString("Search_name");
            optionValues[1] = 0;
            optionText[1] = bundle.getString("lblCustomer_Number");
            optionValues[2] = 4;
            optionText[2] = bundle.getString("lblZipcode_Text");
            optionValues[3] = 5;
            optionText[3] = bundle.getString("City");
            optionValues[4] = 6;
            optionText[4] = bundle.getString("lblPhone_no");
            optionValues[5] = 3;
            optionText[5] = bundle.getString("Delivery_address");
            optionValues[6] = 1;
            optionText[6] = bundle.getString("lblName_Text");
            optionValues[7] = 7;
            optionText[7] = bundle.getString("lblAccountReceivable_Text") + " " + bundle.getString("lblNr");
            optionValues[8] = 10;
            optionText[8] = bundle.getString("titleMasterAccount_Text") + " " + bundle.getString("lblNr");

            // The customer-search variant ends here with slots 0 to 8 filled.
            if (forCustomerSearch) {
                return;
            }

            optionValues[9] = 16;
            optionText[9] = bundle.getString("rbPayByCustomer") + " " + bundle.getString("lblNr");

            optionValues[10] = 12;
            optionText[10] = bundle.getString("lblCoc") + " " + bundle.getString("lblNr");

            optionValues[11] = 15;
            optionText[11] = bundle.getString("lblCommonCustomer");

            optionValues[12] = 17;
            optionText[12] = bundle.getString("lblContactPerson") + " " + bundle.getString("lblName_Text");

            optionValues[13] = 18;
            optionText[13] = bundle.getString("lblContactPerson") + " " + bundle.getString("lblPhone_no");

            optionValues[14] = 19;
            optionText[14] = bundle.getString("lbl_Other_Customer");
        }
    }

    /**
     * A four-option search list. Value 3 here pairs with the phone label, while
     * SearchCustomerCmbModel pairs 3 with the delivery address, so values are not shared between
     * these models.
     */
    public static class PayBySearchCustomerCmbModel extends ABSRBBtnGroupModel {

        public PayBySearchCustomerCmbModel() {
            ABSResourceBundle bundle = ABSResourceBundle.getBundle("Customer_Res");
            optionValues = new int[4];
            optionText = new String[4];
            optionValues[0] = 2;
            optionText[0] = bundle.getString("Search_name");
            optionValues[1] = 0;
            optionText[1] = bundle.getString("lblCustomer_Number");
            optionValues[2] = 3;
            optionText[2] = bundle.getString("lblPhone_no");
            optionValues[3] = 1;
            optionText[3] = bundle.getString("lblName_Text");
        }
    }

    /**
     * Match modes for a text search: values 11, 12 and 1 pair with begins with, contains and equal
     * to.
     */
    public static class SearchOptionCmbModel extends ABSRBBtnGroupModel {

        public SearchOptionCmbModel() {
            ABSResourceBundle bundle = ABSResourceBundle.getBundle("Customer_Res");
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 11;
            optionText[0] = bundle.getString("lblBeginsWith");
            optionValues[1] = 12;
            optionText[1] = bundle.getString("lblContains");
            optionValues[2] = 1;
            optionText[2] = bundle.getString("lblEqualTo");
        }
    }

    public static class ShowOnlyRBBtnGroup extends ABSRBBtnGroupModel {

        public ShowOnlyRBBtnGroup() {
            ABSResourceBundle bundle = ABSResourceBundle.getBundle("Customer_Res");
            optionValues = new int[5];
            optionText = new String[5];
            // Uses the public SHOW_ONLY_ constants so a selected value can be compared with them
            // directly.
            optionValues[0] = SHOW_ONLY_CUSTOMERS;
            optionText[0] = bundle.getString("lblDelToAccounts");
            optionValues[1] = SHOW_ONLY_DEBTORS;
            optionText[1] = bundle.getString("lblBillToAccounts");
            optionValues[2] = SHOW_ONLY_MASTERACCOUNTS;
            optionText[2] = bundle.getString("lblMasterAccounts");
            optionValues[3] = SHOW_ONLY_COMMON_CUSTOMERS;
            optionText[3] = bundle.getString("lblCommonCustomer");
            optionValues[4] = SHOW_ONLY_OTHER_CUSTOMERS;
            optionText[4] = bundle.getString("lblOtherCustomer");
        }
    }

    public static class SelectCustRBBtnGroup extends ABSRBBtnGroupModel {

        public SelectCustRBBtnGroup() {
            ABSResourceBundle bundle = ABSResourceBundle.getBundle("Customer_Res");
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = SELECT_CUSTOMERS_ALL;
            optionText[0] = bundle.getString("lblAllCust");
            optionValues[1] = SELECT_CUSTOMERS_GARMENTS;
            optionText[1] = bundle.getString("lblGarmentsCust");
            optionValues[2] = SELECT_CUSTOMERS_PWB;
            optionText[2] = bundle.getString("lblResidentialCust");
        }
    }

    public static class BUFunctionCmbModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

        public BUFunctionCmbModel() {
            // The field initializer has already loaded the bundle, so this reload runs only if
            // that load returned null.
            if (res == null) {
                res = ABSResourceBundle.getBundle("Customer_Res");
            }
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("lblProcessingInv");
            optionValues[1] = 1;
            optionText[1] = res.getString("lblProcessing");
            optionValues[2] = 2;
            optionText[2] = res.getString("lblInvoicing");
        }
    }
}
