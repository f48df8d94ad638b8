/*
 * Presents general insurance prices as rows of a 15-column table, each row keyed by product code,
 * size code and finishing method code plus a start date. The constructor asks the app server
 * whether the plant of the current business unit has price ratification, and that flag hides or
 * shows the last three columns. Column names, classes, values and properties are all indexed by
 * the same column numbers. Before a price is added, checkDuplicate rejects a second price with the
 * same key and start date, and checkAllActive decides whether the new price becomes the last
 * active one for its key.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/** Table model for general insurance price POChild table.
 *
 */
public final class GeneralInsurancePriceTableModel extends ABSPOActiveChildTableModel {

    /**
     * Filled again each time getColumnName runs; checkDuplicate reads it for its error message.
     */
    ABSResourceBundle res;
    boolean onlyActive = false;
    /**
     * Stays false when the module check in the constructor throws, so the ratification columns are
     * then hidden.
     */
    boolean hasPriceRatification = false;

    public GeneralInsurancePriceTableModel() {

        try {
            // The module is looked up by the code of the plant of the current business unit, so
            // the result is fixed when the model is built.
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.
                    getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");

        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");
        }

    }

    /** Returns number of columns for the table.
     * @return number of columns
     */
    public int getColumnCount() {

        // Columns 12 to 14 hold ratification data and are counted even when isColumnSuposeToShow
        // hides them.
        return 15;
    }

    /**
     * Tells whether the column is shown; ratification columns only with price ratification.
     * @param columnIndex number of the column
     * @return true if the column is shown
     */
    public boolean isColumnSuposeToShow(int columnIndex) {

        // For example, column 13 (ratification user) is shown only when hasPriceRatification is
        // true, while column 6 (price) is always shown.
        if (columnIndex == 12 || columnIndex == 13 || columnIndex == 14) {
            return hasPriceRatification;
        } else {
            return true;
        }

    }

    /**
     * Returns name of the column.
     * @param col number of the column
     * @return name of the column
     */
    public String getColumnName(int col) {

        // The bundle is fetched on every call, not once per model.
        this.res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

        // These indexes must stay in step with getColumnClass, getValueAtColumn and
        // getColumnProperty, since all four describe the same column.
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
                return res.getString("Finish_Method_Code");
            case 5:
                return res.getString("Finish_Method_Descr");

            case 6:
                return res.getString("Price");
            case 7:
                return res.getString("Start_Date");
            case 8:
                return res.getString("System_user");
            case 9:
                return res.getString("Timestamp");

            case 10:
                return res.getString("colCreationUser");

            case 11:
                return res.getString("colCreationTimestamp");

            case 12:
                return res.getString("colRatificationDate");

            case 13:
                return res.getString("colRatificationUser");

            case 14:
                return res.getString("colRatificationTimestamp");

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
                return String.class;
            case 5:
                return String.class;

            case 6:
                return java.lang.Double.class;
            case 7:
                return java.sql.Date.class;

            case 8:
                return String.class;
            case 9:
                return java.sql.Timestamp.class;

            case 10:
                return String.class;

            case 11:
                return java.sql.Timestamp.class;

            case 12:
                return java.sql.Date.class;

            case 13:
                return String.class;

            case 14:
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
        GeneralInsurancePrice gp = (GeneralInsurancePrice) poChild;

        // A null product, size definition, finishing method or description anywhere in a chain
        // raises a NullPointerException, which is caught below so the cell shows null instead.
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
                    return gp.getFinishingMethod().getCode();
                case 5:
                    return gp.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).
                            getDescription();

                case 6:
                    return gp.getPrice();

                case 7:
                    return gp.getStartDate();

                case 8:
                    // The stored user ID is turned into a name through the app server on each cell
                    // read.
                    return ProxyAppServer.getInstance().getSysUserName(gp.getSystemUserID());

                case 9:
                    return gp.getTimestamp();

                case 10:
                    return ProxyAppServer.getInstance().getSysUserName(gp.getCreationUserID());

                case 11:
                    return gp.getCreationTimestamp();

                case 12:
                    return gp.getRatificationStartDate();

                case 13:
                    // The ratification user is resolved the same way as the system and creation
                    // users.
                    return ProxyAppServer.getInstance().getSysUserName(gp.getRatificationUserID());

                case 14:
                    return gp.getRatificationTimestamp();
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

        GeneralInsurancePrice gp = (GeneralInsurancePrice) obj;
        GeneralInsurancePrice gwp;
        ArrayList data = getDataArray();
        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
        // First pass looks for a price with the same three codes that starts later than the
        // candidate but is already in effect today. For example, if the candidate starts in March,
        // today is June and a stored row starts in April, the method returns false; a stored row
        // starting in August would not block it. Dates are compared as their toString text, which
        // uses the year-month-day form, so text order follows date order.
        for (Iterator it = data.iterator(); it.hasNext();) {
            gwp = (GeneralInsurancePrice) it.next();
            if (gwp.getProduct().getCode().equals(gp.getProduct().getCode()) &&
                    gwp.getSizeDefinition().getCode().equals(gp.getSizeDefinition().getCode()) &&
                    gwp.getFinishingMethod().getCode().equals(gp.getFinishingMethod().getCode())) {
                if (gwp.getStartDate().toString().compareTo(gp.getStartDate().toString()) > 0 &&
                        gwp.getStartDate().toString().compareTo(currentDate.toString()) <= 0) {
                    return false;
                }
            }
        }
        // Only reached when the first pass found no blocking price. Each row with the same key
        // loses the last-active flag, and the candidate gets it; if no row matches, the
        // candidate's flag is left as it was.
        for (Iterator it = data.iterator(); it.hasNext();) {
            gwp = (GeneralInsurancePrice) it.next();
            if (gwp.getProduct().getCode().equals(gp.getProduct().getCode()) &&
                    gwp.getSizeDefinition().getCode().equals(gp.getSizeDefinition().getCode()) &&
                    gwp.getFinishingMethod().getCode().equals(gp.getFinishingMethod().getCode())) {
                // Otherwise the candidate becomes the last active price for this key and each
                // matching row loses that flag.
                gwp.setLastActiveDefinedPrice(false);
                gp.setLastActiveDefinedPrice(true);
            }
        }
        // Also true when the data holds no price with the same key.
        return true;
    }

    /**
     * Checks whether a new row is a duplicate.
     *
     * @param obj an object to be checked
     */
    public void checkDuplicate(Object obj) throws TableModelConstraintException {

        GeneralInsurancePrice gp = (GeneralInsurancePrice) obj;
        GeneralInsurancePrice gwp;
        ArrayList data = getDataArray();
        // A duplicate needs all three codes equal and the same start date as compared by
        // ABSUtil.compareSQLDates; any other difference, even in the price alone, is allowed.
        for (Iterator it = data.iterator(); it.hasNext();) {
            gwp = (GeneralInsurancePrice) it.next();
            if (gwp.getProduct().getCode().equals(gp.getProduct().getCode()) &&
                    gwp.getSizeDefinition().getCode().equals(gp.getSizeDefinition().getCode()) &&
                    gwp.getFinishingMethod().getCode().equals(gp.getFinishingMethod().getCode()) &&
                    ABSUtil.compareSQLDates(gwp.getStartDate(), gp.getStartDate()) == 0) {
                // The first matching row stops the check, so only one exception is raised however
                // many duplicates exist.
                throw new TableModelConstraintException(res.getString("msgDuplicatePrice"));
            }
        }
    }

    public void addObject(Object obj) throws TableModelConstraintException {
        super.addObject(obj);
        // Visible rows are recomputed after the base class has stored the object, so the table
        // reflects the new price straight away.
        updateVisibleRows();
    } // end of addObject()

    public void removeRow(int row) {
        super.removeRow(row);
        // Same recomputation after a row is removed, so a price that was hidden by the removed one
        // can appear again.
        updateVisibleRows();
    } // end of removeRow()

    /**
     * Returns property of the column.
     * @param col the column index
     * @return property of the column
     */
    public String getColumnProperty(int col) {
        // Only columns with a stored property get a name here; description, system user and
        // timestamp columns fall through to null.
        switch (col) {
            case 0:
                return "Code";

            case 2:
                return "Size_Code";

            case 4:
                return "Finish_Method_Code";

            case 6:
                return "Price";
            case 7:
                return "Start_Date";

            case 10:
                return "creationuser_id";

            case 11:
                return "creationtimestamp";

            case 12:
                return "ratificationstartdate";

            case 13:
                return "ratificationuser_id";

            case 14:
                return "ratificationtimestamp";

            default:
                return null;
        }
    } // end of getColumnProperty()
} // end of class GeneralInsurancePriceTableModel
