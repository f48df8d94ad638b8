/*
 * Editable table model for wash prices, where each row comes from either a customer-specific price
 * or a general price, both typed as GenericWashPrice. The constructor checks the PRICERATIFICATION
 * module and loads the current user's profile, and uses both to set the flag on the price and
 * start-date columns. The MASTERACCOUNTMANAGEMENT module is looked up on first use and cached.
 * mapObjectToRow fills the 28 cells in the order the columns are added, padding with nulls or
 * defaults where a value does not apply, so the column list and the row layout must change
 * together.
 */
package obvatia.models.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CustomerWashPricesTableModel extends ABSEditableTableModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    /**
     * Cached result of the master account module check, meaningful only once settingRead is true.
     */
    private boolean hasMASTERACCOUNTMANAGEMENT;
    private boolean settingRead;

    /**
     * Set once in the constructor. It drives the flag on the price and start-date columns, the
     * visibility of columns 20 to 22 and whether the ratification cells are filled.
     */
    private boolean hasPriceRatification = false;

    /**
     * Creates a new instance of CustomerWashPricesTableModel
     */
    public CustomerWashPricesTableModel() {
        // A failure is only logged and leaves hasPriceRatification false, so the model behaves as
        // if the module were absent.
        try {
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit()
                    .getPlant().getCode(), "PRICERATIFICATION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");
        }
        SysUserProfile currentUser = null;
        // If loading the user fails, currentUser stays null and counts as no ratification user.
        try {
            currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
                    ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        addColumn("COLUMN_0", "ID", Long.class, false, false);
        addColumn("COLUMN_1", res.getString("Code"), String.class, false, true);
        addColumn("COLUMN_2", res.getString("Description"), String.class, false, true);
        addColumn("COLUMN_3", res.getString("Size_Code"), String.class, false, true);
        addColumn("COLUMN_4", res.getString("Size_Descr"), String.class, false, true);
        addColumn("COLUMN_5", res.getString("Finishing_Method_Code"), String.class, false, true);
        addColumn("COLUMN_6", res.getString("Finishing_Method"), String.class, false, true);
        // isRatificationUser reads hasPriceRatification, so the module check above must run first.
        // For example, with the module off the flag is true for every user; with it on, it is
        // false for a user whose ratification authorization is nonzero.
        addColumn("COLUMN_7", res.getString("Price"), Double.class, !isRatificationUser(currentUser), true);
        addColumn("COLUMN_8", res.getString("Start_date"), Date.class, !isRatificationUser(currentUser), true);
        addColumn("COLUMN_9", res.getString("System_user"), String.class, false, true);
        addColumn("COLUMN_10", res.getString("Timestamp"), Timestamp.class, false, true);
        addColumn("COLUMN_11", res.getString("colCOGOnly"), Boolean.class, false, true);
        // DBFLAG, the price list and contract IDs and ID2 are added with false as the last
        // argument, unlike the labelled columns.
        addColumn("COLUMN_12", "DBFLAG", String.class, false, false);
        addColumn("COLUMN_13", "GENERALPRICELIST_ID", Long.class, false, false);
        addColumn("COLUMN_14", "CONTRACT_ID", Long.class, false, false);
        addColumn("COLUMN_15", "ID2", Long.class, false, false);
        addColumn("COLUMN_16", res.getString("colPriority"), Integer.class, false, true);
        addColumn("COLUMN_17", res.getString("colGenericPriceListCode"), String.class, false, true);
        addColumn("COLUMN_18", res.getString("colGenericPriceListDesc"), String.class, false, true);
        addColumn("COLUMN_19", res.getString("colUsage"), JGenericPriceList.UsageRBBtnGroup.class, false, true);
        addColumn("COLUMN_20", res.getString("colAgreed"), Boolean.class, false, true);
        addColumn("COLUMN_21", res.getString("colContractCode"), String.class, false, true);
        addColumn("COLUMN_22", res.getString("colContractDescription"), String.class, false, true);
        addColumn("COLUMN_23", res.getString("colCreationUser"), String.class, false, true);
        addColumn("COLUMN_24", res.getString("colCreationTimestamp"), Timestamp.class, false, true);
        addColumn("COLUMN_25", res.getString("colRatificationDate"), Date.class, false, true);
        addColumn("COLUMN_26", res.getString("colRatificationUser"), String.class, false, true);
        addColumn("COLUMN_27", res.getString("colRatificationTimestamp"), Timestamp.class, false, true);
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 14 to 17 follow the cached master account check, columns 20 to 22 follow the
        // price ratification flag, and all others are always shown.
        if (columnIndex >= 14 && columnIndex <= 17) {
            return isUseMasterAccManagement();
        } else if (columnIndex >= 20 && columnIndex <= 22) {
            return hasPriceRatification;
        } else {
            return true;
        }
    }

    private boolean isRatificationUser(SysUserProfile currentUser) {
        // A null profile counts as not authorized. Any nonzero authorization value counts, but
        // only while the module is on.
        return hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0;
    }

    private boolean isUseMasterAccManagement() {
        // The module is queried at most once per model. A failure caches false and is not retried.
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

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only rows with a positive ID are editable, so a row with ID 0 or below stays read-only
        // even in an editable column.
        long id = getRowID(rowIndex);
        return id > 0 && super.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        // Exactly one of cp and gp ends up non-null, because anything that is not a
        // CustomerWashPrice is cast to GeneralWashPrice.
        GenericWashPrice gwp = (GenericWashPrice) obj;
        CustomerWashPrice cp = null;
        GeneralWashPrice gp = null;
        if (gwp instanceof CustomerWashPrice) {
            cp = (CustomerWashPrice) obj;
        } else {
            gp = (GeneralWashPrice) obj;
        }
        ArrayList row = new ArrayList();
        row.add(gwp.getID());
        // For customer prices, product, size and finishing method come from the product list
        // entry; for general prices they come straight from the price itself. Descriptions use the
        // current language.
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
        row.add(gwp.getPrice());
        row.add(gwp.getStartDate());
        // The system user ID is turned into a name through the app server, once per row.
        row.add(ProxyAppServer.getInstance().getSysUserName(gwp.getSystemUserID()));
        row.add(gwp.getTimestamp());
        // Column 11 is true only for price type 2.
        row.add(gwp.getPriceType() == 2);
        // The DB flag is stored in its string form.
        row.add(gwp.getDbFlag() + "");
        // Customer prices and general prices without a price list get -1 as the price list ID.
        if (gp != null && gp.getGeneralPriceList() != null) {
            row.add(gwp.getGeneralPriceList().getID());
        } else {
            row.add(-1L);
        }
        // The contract ID is -1 as well whenever any link from the general price down to the
        // contract is missing.
        if (gp != null && gp.getGeneralPriceList() != null
                && gp.getGeneralPriceList().getContractPriceList() != null
                && gp.getGeneralPriceList().getContractPriceList().getContract() != null) {
            row.add(gp.getGeneralPriceList().getContractPriceList().getContract().getID());
        } else {
            row.add(-1L);
        }
        // The ID is stored twice, in cell 0 and cell 15.
        row.add(gwp.getID());
        row.add(gwp.getPriority());

        // Without a general price list, cells 17 to 22 are all null, except that cell 20 is false
        // when master account management is on.
        if (gp == null || gp.getGeneralPriceList() == null) {
            row.add(null);
            row.add(null);
            if (isUseMasterAccManagement()) {
                row.add(null);
                row.add(false);
                row.add(null);
                row.add(null);
            } else {
                row.add(null);
                row.add(null);
                row.add(null);
                row.add(null);
            }
        } else {
            // General prices reaching this branch have a price list.
            row.add(gp.getGeneralPriceList().getCode());
            row.add(gp.getGeneralPriceList().getDescription());
            if (isUseMasterAccManagement()) {
                row.add(gp.getGeneralPriceList().getUsage());
                // With no contract price list, agreed is false and the contract code and
                // description are null.
                if (gp.getGeneralPriceList().getContractPriceList() != null) {
                    row.add(gp.getGeneralPriceList().getContractPriceList().isAgreed());
                    if (gp.getGeneralPriceList().getContractPriceList().getContract() != null) {
                        //Check if it is multiple.
                        if (gp.getGeneralPriceList().getContractPriceList().getContract().getContractCustomer()
                                != null && gp.getGeneralPriceList().getContractPriceList().getContract().getContractCustomer().size() > 1) {
                            // With more than one contract customer, the multiple label replaces
                            // the code and the description cell is null.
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
                // With master account management off, cells 19 to 22 stay null even when a price
                // list exists.
                row.add(null);
                row.add(null);
                row.add(null);
                row.add(null);
            }
        }

        // The creation user ID is resolved to a name the same way as the system user above.
        row.add(ProxyAppServer.getInstance().getSysUserName(gwp.getCreationUserID()));
        row.add(gwp.getCreationTimestamp());

        // Ratification date, user and timestamp are filled only with the module on. Otherwise
        // three nulls keep the row at 28 cells.
        if (hasPriceRatification) {
            row.add(gwp.getRatificationStartDate());
            row.add(ProxyAppServer.getInstance().getSysUserName(gwp.getRatificationUserID()));
            row.add(gwp.getRatificationTimestamp());
        } else {
            row.add(null);
            row.add(null);
            row.add(null);
        }

        return row;
    }


    @Override
    public void setValueAt(Object aValue, int row, int column) {
        if (column == 6) {
            Double d = (Double) aValue;
            if (d < 0) {
                aValue = -d;
            }
            isAnythingEdited = true;
        }
        super.setValueAt(aValue, row, column);
    }
}
