/*
 * Presents a customer's rent prices, both customer-specific and general price-list entries, as an
 * editable Swing table model. The constructor first reads module flags, a setting and the current
 * user profile from the application server, then declares 33 columns (indices 0 to 32).
 * mapObjectToRow turns each price into a row whose values follow that same column order, and the
 * module flags decide which columns are shown and whether optional cells are filled or left null.
 * The customer given to setCust supplies the coefficient for general prices, so it must be set
 * before rows are mapped. Price edits are stored as non-negative values, and rows whose ID is not
 * positive are locked.
 */
package obvatia.models.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CustomerRentPricesTableModel extends ABSEditableTableModel {
    /**
     * Supplies the localized column headers and the rent type labels used when rows are built.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    /**
     * Cached result of the master-account module check; it is only valid once settingRead is true.
     */
    private boolean hasMASTERACCOUNTMANAGEMENT;
    private boolean settingRead;
    boolean hasInvoicePerActivity = false;
    private boolean hasPriceRatification;
    /**
     * Only read in mapObjectToRow, where its contract coefficient multiplies general-price rows;
     * when it is null, those rows get a coefficient of 0.0.
     */
    private Customer cust = null;
    /**
     * Stays null if loading the profile fails, which makes isRatificationUser return false.
     */
    private SysUserProfile currentUser = null;
    private boolean hasChargeSpecialSize;
    private int ssSizeSpecialChargeOptions;
    

    public Customer getCust() {
        return cust;
    }

    public void setCust(Customer cust) {
        this.cust = cust;
    }

    public CustomerRentPricesTableModel() {
        // Must run before the columns are added, because the price and start date columns compute
        // an argument from hasPriceRatification and currentUser, which this call fills in.
        retrieveSettingsInfo();
        addColumn("COLUMN_0", "ID", Long.class, false, false);
        addColumn("COLUMN_1", res.getString("Code"), String.class, false, true);
        addColumn("COLUMN_2", res.getString("Description"), String.class, false, true);
        addColumn("COLUMN_3", res.getString("Size_Code"), String.class, false, true);
        addColumn("COLUMN_4", res.getString("Size_Descr"), String.class, false, true);
        addColumn("COLUMN_5", res.getString("Finishing_Method_Code"), String.class, false, true);
        addColumn("COLUMN_6", res.getString("Finishing_Method"), String.class, false, true);
        addColumn("COLUMN_7", res.getString("Rent_type"), String.class, false, true);
        addColumn("COLUMN_8", res.getString("Changes_per_week_freq"), String.class, false, true);
        // Only this column and the start date column pass a computed fourth argument, which is
        // true unless the current user is a ratification user; every other column passes false.
        addColumn("COLUMN_9", res.getString("Price"), Double.class, !isRatificationUser(currentUser), true);
        addColumn("COLUMN_10", res.getString("Start_date"), Date.class, !isRatificationUser(currentUser), true);
        addColumn("COLUMN_11", res.getString("System_user"), String.class, false, true);
        addColumn("COLUMN_12", res.getString("Timestamp"), Timestamp.class, false, true);
        addColumn("COLUMN_13", "DBFLAG", String.class, false, false);
        addColumn("COLUMN_14", "GENERALPRICELIST_ID", Long.class, false, false);
        addColumn("COLUMN_15", "CONTRACT_ID", Long.class, false, false);
        addColumn("COLUMN_16", "ID2", Long.class, false, false);
        addColumn("COLUMN_17", res.getString("colPriority"), Integer.class, false, true);
        addColumn("COLUMN_18", res.getString("colGenericPriceListCode"), String.class, false, true);
        addColumn("COLUMN_19", res.getString("colGenericPriceListDesc"), String.class, false, true);
        addColumn("COLUMN_20", res.getString("colUsage"), JGenericPriceList.UsageRBBtnGroup.class, false, true);
        addColumn("COLUMN_21", res.getString("colAgreed"), Boolean.class, false, true);
        addColumn("COLUMN_22", res.getString("colContractCode"), String.class, false, true);
        addColumn("COLUMN_23", res.getString("colContractDescription"), String.class, false, true);
        addColumn("COLUMN_24", res.getString("Per_Invoice_Frequency"), GenericRentPriceTableModel.RBPriceFrequencyNumber.class, false, true);
        addColumn("COLUMN_25", res.getString("colCreationUser"), String.class, false, true);
        addColumn("COLUMN_26", res.getString("colCreationTimestamp"), Timestamp.class, false, true);
        addColumn("COLUMN_27", res.getString("colRatificationDate"), java.sql.Date.class, false, true);
        addColumn("COLUMN_28", res.getString("colRatificationUser"), String.class, false, true);
        addColumn("COLUMN_29", res.getString("colRatificationTimestamp"), Timestamp.class, false, true);
        addColumn("COLUMN_30", res.getString("lblCoefficient"), Double.class, false, true);
        addColumn("COLUMN_31", res.getString("lblCalculatedPrice"), Double.class, false, true);
        addColumn("COLUMN_32", res.getString("colSizeBillingGroup"), String.class, false, true);
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 15 to 18 depend on the master-account module, which is checked lazily and cached
        // on the first call.
        if (columnIndex >= 15 && columnIndex <= 18) {
            return isUseMasterAccManagement();
        } else if (columnIndex == 19) {
            return hasInvoicePerActivity;
        } else if (columnIndex >= 22 && columnIndex <= 24) {
            return hasPriceRatification;
        } else if (columnIndex == 27) {
            return isChargeSpecialSizeDefinedForRent();
        }
        
        return true;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A row whose ID is zero or negative is never editable, whatever the base class would
        // allow.
        long id = (Long) getRowID(rowIndex);
        return id > 0 && super.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    protected ArrayList<Object> mapObjectToRow(Object obj) {
        // Any price that is not a CustomerRentPrice is cast to GeneralRentPrice, so exactly one of
        // cp and gp is non-null after this block.
        GenericRentPrice grp = (GenericRentPrice) obj;
        CustomerRentPrice cp = null;
        GeneralRentPrice gp = null;
        Double customerCoeff = 0.0;
        if (grp instanceof CustomerRentPrice) {
            cp = (CustomerRentPrice) grp;
        } else {
            gp = (GeneralRentPrice) grp;
        }
        if (cust != null) {
            customerCoeff = cust.getContractCoefficient();
        }
        // Each branch below adds the same number of values, so the row always has 33 entries
        // matching the constructor's columns; adding or removing a column means changing every
        // branch here.
        ArrayList<Object> row = new ArrayList<Object>();
        row.add((long) grp.getID());
        if (cp != null) {
            row.add(cp.getProductListPerCustomer().getProduct().getCode());
            row.add(cp.getProductListPerCustomer().getProduct().getDescription(ABSSettings.getCurrentLanguage()));
            row.add(cp.getProductListPerCustomer().getSizeDefinition().getCode());
            row.add(cp.getProductListPerCustomer().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
            row.add(cp.getProductListPerCustomer().getFinishingMethod().getCode());
            row.add(cp.getProductListPerCustomer().getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()));
        } else {
            row.add(gp.getProduct().getCode());
            row.add(gp.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
            row.add(gp.getSizeDefinition().getCode());
            row.add(gp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
            row.add(gp.getFinishingMethod().getCode());
            row.add(gp.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()));
        }
        // Rent type codes as stored on the price
        switch (grp.getTypeOfRent()) {
            case 1:
                row.add(res.getString("Circulating_Inventory"));
                break;
            case 2:
                row.add(res.getString("Changes_per_week"));
                break;
            case 3:
                row.add(res.getString("Overuse"));
                break;
            case 4:
                row.add(res.getString("Per_Frequency"));
                break;
            case 5:
                row.add(res.getString("Underuse"));
                break;
            case 6:
                row.add(res.getString("Lease"));
                break;
            case 7:
                row.add(res.getString("Circulating_Inventory_Split"));
                break;
            case 8:
                row.add(res.getString("Per_Invoice_Frequency"));
                break;
            case 10:
                row.add(res.getString("Loan"));
                break;
            default:
                row.add("");
        }
        // The changes-per-week cell is filled only for rent types 2 and 4, where -1 is shown as
        // "*" and, for example, 3 becomes "3"; every other type leaves the cell null.
        if ((grp != null) && ((grp.getTypeOfRent() == 2)
                || (grp.getTypeOfRent() == 4))) {
            row.add(grp.getChangesPerWeek() == -1 ? "*" : (grp.getChangesPerWeek() + ""));
        } else {
            row.add(null);
        }
        row.add(Double.valueOf(grp.getPrice()));
        row.add(grp.getStartDate());
        row.add(ProxyAppServer.getInstance().getSysUserName(grp.getSystemUserID()));
        row.add(grp.getTimestamp());
        row.add("" + grp.getDbFlag());
        // Customer prices and general prices without a price list both get -1 here. The contract
        // ID below also falls back to -1 unless the whole chain from price list to contract is
        // present.
        if (gp != null && gp.getGeneralPriceList() != null) {
            row.add((long) grp.getGeneralPriceList().getID());
        } else {
            row.add(-1L);
        }
        if (gp != null && gp.getGeneralPriceList() != null && gp.getGeneralPriceList().getContractPriceList() != null && gp.getGeneralPriceList().getContractPriceList().getContract() != null) {
            row.add((long) gp.getGeneralPriceList().getContractPriceList().getContract().getID());
        } else {
            row.add(-1L);
        }
        // The ID is added a second time, to fill the ID2 column.
        row.add((long) grp.getID());
        row.add((int) grp.getPriority());
        // These four values fill the usage, agreed, contract code and contract description
        // columns. With no price list, agreed is false under master-account management, and every
        // other value is null.
        if (gp == null || gp.getGeneralPriceList() == null) {
            row.add((String) null);
            row.add((String) null);
            if (isUseMasterAccManagement()) {
                row.add(null);
                row.add(false);
                row.add(null);
                row.add(null);
            } else {
                row.add((String) null);
                row.add((String) null);
                row.add(null);
                row.add(null);
            }
        } else {
            row.add(gp.getGeneralPriceList().getCode());
            row.add(gp.getGeneralPriceList().getDescription());
            if (isUseMasterAccManagement()) {
                row.add(gp.getGeneralPriceList().getUsage());
                if (gp.getGeneralPriceList().getContractPriceList() != null) {
                    row.add(gp.getGeneralPriceList().getContractPriceList().isAgreed());
                    if (gp.getGeneralPriceList().getContractPriceList().getContract() != null) {
                        // When the contract has more than one contract customer, the code cell
                        // shows the "multiple" label and the description stays null.
                        if (gp.getGeneralPriceList().getContractPriceList().getContract().getContractCustomer() != null && gp.getGeneralPriceList().getContractPriceList().getContract().getContractCustomer().size() > 1) {
                            row.add(res.getString("lblMultiple"));
                            row.add(null);
                        } else {
                            row.add(gp.getGeneralPriceList().getContractPriceList().getContract().getCode());
                            row.add(gp.getGeneralPriceList().getContractPriceList().getContract().getDescription());
                        }
                    } else {
                        row.add(null);
                        row.add(null);
                    }
                } else {
                    row.add(false);
                    row.add(null);
                    row.add(null);
                }
            } else {
                row.add(null);
                row.add(null);
                row.add(null);
                row.add(null);
            }
        }
        row.add(grp.getInvoiceFrequencyNumber());
        row.add(ProxyAppServer.getInstance().getSysUserName(grp.getCreationUserID()));
        row.add(grp.getCreationTimestamp());
        // The three ratification cells are filled only when the price-ratification module is
        // active.
        if (hasPriceRatification) {
            row.add(grp.getRatificationStartDate());
            row.add(ProxyAppServer.getInstance().getSysUserName(grp.getRatificationUserID()));
            row.add(grp.getRatificationTimestamp());
        } else {
            row.add(null);
            row.add(null);
            row.add(null);
        }
        // A customer price uses its own coefficient, while a general price uses the customer's
        // contract coefficient. For example, a coefficient of 1.1 on a price of 20.0 gives 22.0 in
        // the calculated price column, and with no customer set a general price shows 0.0 for
        // both.
        if (cp != null) {
            row.add(ABSUtil.getDouble(cp.getCoefficient(), '.', 3));
            row.add(ABSUtil.getDouble(cp.getCoefficient() * cp.getPrice(), '.', 3));
        } else {
            row.add(ABSUtil.getDouble(customerCoeff, '.', 3));
            row.add(ABSUtil.getDouble(customerCoeff * gp.getPrice(), '.', 3));
        }
        // The size billing group description is filled only when special-size charging applies to
        // rent prices; otherwise the cell is null.
        if (isChargeSpecialSizeDefinedForRent()) {
            if (cp != null) {
                row.add(cp.getSizeBillingGroup() != null ? cp.getSizeBillingGroup().getDescription() : null);
            } else {
                row.add(gp.getSizeBillingGroup() != null ? gp.getSizeBillingGroup().getDescription() : null);
            }
        } else {
            row.add(null);
        }
        return row;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Column 9 holds the price. A negative entry is stored as its absolute value, for example
        // -12.5 becomes 12.5, and any edit to this column, even a null value, sets the inherited
        // edited flag.
        if (column == 9) {
            Double d = (Double) aValue;
            if (d != null && d < 0) {
                aValue = -d;
            }            
            isAnythingEdited = true;
        }
        super.setValueAt(aValue, row, column);
    }

    /**
     * Each lookup has its own try block, so one failing server call does not stop the others. A
     * failed module check leaves its flag false, and a failed setting read leaves the options at
     * 0. The model only calls this from its constructor.
     */
    private void retrieveSettingsInfo() {
        try{
            hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INVOICEPERACTIVITY");
            hasInvoicePerActivity = false;
        }
        
        // Reset before the call so that the flag stays false if the module check throws.
        hasPriceRatification = false;
        try {
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");
        }
        
        try {
            // Unlike the module checks, a failure here goes through the full exception handler
            // rather than the log-only one, and currentUser stays null.
            currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
        } catch (Exception e){
            ExceptionHandler.handle(e);
        } 
        
        try {
            hasChargeSpecialSize = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
        } 
        
        try {
            ssSizeSpecialChargeOptions = ProxyAppServer.getInstance().getIntegerSettingValue("SIZESPECIALCHARGEOPTIONS");
        } catch (Exception e){
            ExceptionHandler.handleWithLogOnly(e, "SIZESPECIALCHARGEOPTIONS");
            ssSizeSpecialChargeOptions = 0;
        }      

    }
    
    private boolean isRatificationUser(SysUserProfile currentUser){
        // True only when the ratification module is active, a profile was loaded and its
        // ratification authorization is non-zero.
        return hasPriceRatification && currentUser != null && (currentUser.getRatificationAuthorization() != 0);
    }

    private boolean isUseMasterAccManagement() {
        // The server is queried only once per model instance. A failed query is cached as false
        // and is not retried.
        if (!settingRead) {
            try {
                hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
            } catch (Exception e) {
                hasMASTERACCOUNTMANAGEMENT = false;
            }
            settingRead = true;
        }
        return hasMASTERACCOUNTMANAGEMENT;
    }
    
    private boolean isChargeSpecialSizeDefinedForRent(){
        // Requires both the special-size charge module and a SIZESPECIALCHARGEOPTIONS value that
        // PriceTypeBySSChargeSpecialSize accepts for rent prices; with the fallback value of 0,
        // the result depends on how isForRentPrice treats 0.
        return hasChargeSpecialSize && PriceTypeBySSChargeSpecialSize.isForRentPrice(ssSizeSpecialChargeOptions);
    }

}
