package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.forms.customer.PriceComponentRBBtnGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/** Table model for general budget protection price POChild table.
 *
 */
public final class GeneralBudgetProtectionPriceTableModel extends ABSPOActiveChildTableModel {

    /**
     * Filled lazily by getColumnName; checkDuplicate also loads it before building its message.
     */
    ABSResourceBundle res;
    boolean onlyActive = false;
    boolean hasPriceRatification;

    /** Returns number of columns for the table.
     * @return number of columns
     */
    public int getColumnCount() {
        return 11;
    }

    /**
     * Returns name of the column.
     * @param col number of the column
     * @return name of the column
     */
    public String getColumnName(int col) {

        // The bundle is reloaded on each call and stored in the field that checkDuplicate uses for
        // its message.
        this.res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

        switch (col) {
            case 0:
                return res.getString("Code");
            case 1:
                return res.getString("Description");

            case 2:
                return res.getString("Size_Code");
            case 3:
                return res.getString("Size_Descr");

            case 4:
                return res.getString("Price_Component_Descr");

            case 5:
                return res.getString("Price");
            case 6:
                return res.getString("Start_Date");
            case 7:
                return res.getString("System_user");
            case 8:
                return res.getString("Timestamp");

            case 9:
                return res.getString("colCreationUser");

            case 10:
                return res.getString("colCreationTimestamp");

            default:
                return null;

        }
    }

    /**
     * Returns the class of the column value.
     * @param col number of the column
     * @return class of the column value
     */
    public Class getColumnClass(int col) {

        switch (col) {

            case 0:
                return String.class;
            case 1:
                return String.class;

            case 2:
                return String.class;
            case 3:
                return String.class;

            case 4:
                // Price component is shown as a radio button group instead of plain text.
                return PriceComponentRBBtnGroup.class;

            case 5:
                return java.lang.Double.class;
            case 6:
                return java.sql.Date.class;

            case 7:
                return String.class;
            case 8:
                return java.sql.Timestamp.class;

            case 9:
                return String.class;

            case 10:
                return java.sql.Timestamp.class;

            default:
                return null;

        }
    }

    /**
     * Returns the value of the given column.
     * @param poChild IPOChild
     * @param col column index
     * @return the value of the column
     */
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        GeneralBgProtectionPrice gp = (GeneralBgProtectionPrice) poChild;

        // A row with a missing product, size or description shows an empty cell instead of
        // failing.
        try {
            switch (col) {
                case 0:
                    return gp.getProduct().getCode();
                case 1:
                    return gp.getProduct().getDescription(ABSSettings.getCurrentLanguage()).
                            getDescription();

                case 2:
                    return gp.getSizeDefinition().getCode();
                case 3:
                    return gp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).
                            getDescription();

                case 4:
                    return gp.getPriceComponent();

                case 5:
                    return gp.getPrice();
                case 6:
                    return gp.getStartDate();
                case 7:
                    return ProxyAppServer.getInstance().getSysUserName(gp.getSystemUserID());
                case 8:
                    return gp.getTimestamp();
                case 9:
                    return ProxyAppServer.getInstance().getSysUserName(gp.getCreationUserID());
                case 10:
                    return gp.getCreationTimestamp();
                default:
                    return null;
            }
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Checks whether all rows are active.
     *
     * @param obj an object to be checked
     * @return true if all rows are active, otherwise return false
     */
    public boolean checkAllActive(Object obj) {

        // Compares the candidate with every row that has the same product code, size code and
        // price component.
        GeneralBgProtectionPrice gp = (GeneralBgProtectionPrice) obj;
        GeneralBgProtectionPrice gwp;
        ArrayList data = getDataArray();
        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
        ArrayList toClear = new ArrayList();
        for (Iterator it = data.iterator(); it.hasNext();) {
            gwp = (GeneralBgProtectionPrice) it.next();
            if (gwp.getProduct().getCode().equals(gp.getProduct().getCode()) &&
                    gwp.getSizeDefinition().getCode().equals(gp.getSizeDefinition().getCode()) &&
                    gwp.getPriceComponent() == gp.getPriceComponent()) {
                // Start dates are compared as yyyy-mm-dd strings, which sort in date order. If a
                // matching row starts after the candidate but not later than today, the candidate
                // is already superseded and false is returned.
                if (gwp.getStartDate().toString().compareTo(gp.getStartDate().toString()) > 0 &&
                        gwp.getStartDate().toString().compareTo(currentDate.toString()) <= 0) {
                    return false;
                } else {
                    // Otherwise the candidate becomes the last active price for this key and the
                    // matching row loses that flag once no later row has returned false.
                    toClear.add(gwp);
                }
            }
        }
        for (Iterator it = toClear.iterator(); it.hasNext();) {
            ((GeneralBgProtectionPrice) it.next()).setLastActiveDefinedPrice(false);
            gp.setLastActiveDefinedPrice(true);
        }
        return true;
    }

    /**
     * Checks whether a new row is a duplicate.
     *
     * @param obj an object to be checked
     */
    public void checkDuplicate(Object obj) throws TableModelConstraintException {

        GeneralBgProtectionPrice gp = (GeneralBgProtectionPrice) obj;
        GeneralBgProtectionPrice gwp;
        ArrayList data = getDataArray();
        for (Iterator it = data.iterator(); it.hasNext();) {
            gwp = (GeneralBgProtectionPrice) it.next();
            // A duplicate is the same product, size and price component with the same start date.
            if (gwp.getProduct().getCode().equals(gp.getProduct().getCode()) &&
                    gwp.getSizeDefinition().getCode().equals(gp.getSizeDefinition().getCode()) &&
                    gwp.getPriceComponent() == gp.getPriceComponent() &&
                    ABSUtil.compareSQLDates(gwp.getStartDate(), gp.getStartDate()) == 0) {
                // The bundle is loaded here so the message does not depend on getColumnName.
                this.res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
                throw new TableModelConstraintException(res.getString("msgDuplicatePrice"));
            }
        }
    }

    public void addObject(Object obj) throws TableModelConstraintException {
        super.addObject(obj);
        // The visible row set is rebuilt after each add or remove so filtering by activity stays
        // current.
        updateVisibleRows();
    } // end of addObject()

    public void removeRow(int row) {
        super.removeRow(row);
        updateVisibleRows();
    } // end of removeRow()

    /**
     * Returns property of the column.
     * @param col the column index
     * @return property of the column
     */
    public String getColumnProperty(int col) {
        switch (col) {
            case 0:
                return "Code";

            case 2:
                return "Size_Code";

            case 4:
                return "Price_Component_Descr";

            case 5:
                return "Price";
            case 6:
                return "Start_Date";

            case 9:
                return "creationuser_id";

            case 10:
                return "creationtimestamp";

            default:
                return null;
        }
    } // end of getColumnProperty()
} // end of class GeneralBudgetProtectionPriceTableModel
