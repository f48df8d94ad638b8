package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSActiveRowTableModel;
import obvatia.swing.table.IABSTableModelConstraint;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Table model for PO child of free of charge adjustments.
 *
 */
public class FreeOfChargeAdjustmentTableModel extends ABSPOChildTableModel implements IABSActiveRowTableModel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res");

    private int ssFreeOfChargeCpl;

    /** Creates a new instance of FreeOfChargeAdjustmentTableModel */
    public FreeOfChargeAdjustmentTableModel() {
        // Rows with the same adjustment date fail this constraint, so each date appears at most
        // once in the table.
        addTableModelConstraint(new MyTableModelConstraint());

        // Stays 0 when the setting cannot be read, which hides the adjustment type, expiration and
        // renewal columns (see isColumnSuposeToShow).
        ssFreeOfChargeCpl = 0;
        try {
            ssFreeOfChargeCpl = ProxyAppServer.getInstance().getIntegerSettingValue(
                    "FREEOFCHARGECPL");
        } catch (Exception e) {
            // A failed setting lookup is only logged, so the model is still built and shows the
            // reduced column set.
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

    }

    /**
     * Gets the value of the column.
     *
     * @param po  <code>IPOChild</code>
     * @param col column index
     *
     * @return  value of the column
     */
    public Object getValueAtColumn(IPOChild po, int col) {
        // Callers must pass a FreeOfChargeAdjustment; any other IPOChild throws
        // ClassCastException.
        FreeOfChargeAdjustment freeofchargeadjustment = (FreeOfChargeAdjustment) po;
        switch (col) {
            case 0:
                return freeofchargeadjustment.getAdjustmentDate();
            case 1:
                return freeofchargeadjustment.getQuantity();
            case 2:
                return freeofchargeadjustment.getRemark();
            case 3:
                // Resolves the stored user ID to a display name through the app server on every
                // cell read.
                return ProxyAppServer.getInstance().
                              getSysUserName(freeofchargeadjustment.getSystemUserID());
            case 4:
                return freeofchargeadjustment.getTimestamp();
            case 5:
                return freeofchargeadjustment.getAdjustmentType();
            case 6:
                return freeofchargeadjustment.getExpirationDate();
            case 7:
                return freeofchargeadjustment.getRenewOnExpirationDate();
            default:
                return null;
        }
    }

    /** Returns date of first adjustment that would make active free of charge qty negative,
     *  if input adjustment is added or removed (depending on <code>typeOfAction</code>)
     * @param selectedObject
     * @param typeOfAction
     * @return date
     */
    public Date getFirstDateWithNegativeAdjustmentQuantity(FreeOfChargeAdjustment selectedObject,
            int typeOfAction) {

        // Check if there is selected object
        if (selectedObject == null) {

            return null;
        }

        // Get data array
        ArrayList data = getDataArray();

        // An empty table is treated as no rows, so only the selected object itself is checked.
        if (data == null) {

            data = new ArrayList();
        }

        // Create temp data array
        ArrayList tempData = new ArrayList();
        FreeOfChargeAdjustment fca = null;

        // Fill temp data array
        for (Iterator it = data.iterator(); it.hasNext();) {

            // Rows are matched by ID, so a row being replaced or removed is found even if it is a
            // different instance.
            fca = (FreeOfChargeAdjustment) it.next();

            // For action types 2 and 5 leave out the stored copy of the selected object
            if ((typeOfAction == 2 || typeOfAction == 5) &&
                    fca.getID() == selectedObject.getID()) {

                // Action types 2 and 5 drop the stored copy: type 2 then re-adds the edited
                // version below, type 5 removes it outright.
                continue;
            }

            tempData.add(fca);

        }

        // Unless action type is 5, add the selected object
        if (typeOfAction != 5) {

            // For every type but 5 the selected object is included, so with type 2 it replaces the
            // stored copy and with other types it is added alongside.
            tempData.add(selectedObject);
        }

        // Running totals only mean something in date order; rows with equal dates keep their
        // insertion order because the sort is stable.
        Collections.sort(tempData, new MyDateComparator());

        // Check date of first negative adjustment
        Date date = null;
        // A long avoids overflow when many quantities are summed.
        long sumAmount = 0L;
        fca = null;

        // Stops at the first date where the running total drops below zero; returns null if it
        // never does.
        for (java.util.Iterator it = tempData.iterator(); it.hasNext() && date == null;) {

            fca = (FreeOfChargeAdjustment) it.next();
            // Example: quantities 5, -3, -4 in date order give totals 5, 2, -2, so the third
            // adjustment's date is returned.
            sumAmount = sumAmount + fca.getQuantity();

            if (sumAmount < 0) {

                date = fca.getAdjustmentDate();
            }

        }

        return date;
    }

    /**
     * Disable setting of value of the cell
     *
     * @param object value of the cell
     * @param row    row index
     * @param col    column index
     */
    public void setValueAt(Object object, int row, int col) {
    }

    /**
     * Disables cell editing.
     *
     * @param row    row index
     * @param col    column index
     *
     *@return always false as cell editing is not allowed
     */
    public boolean isCellEditable(int row, int col) {
        // The table is read only; changes go through the adjustment objects, not cell edits.
        return false;
    }

    /**
     * Gets the number of columns in the table.
     *
     * @return number of columns in the table.
     */
    public int getColumnCount() {
        return 8;
    }

    /**
     * Gets a name of the column.
     *
     * @param col column index
     * @return column name
     */
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("colDate");
            case 1:
                return res.getString("colQuantity");
            case 2:
                return res.getString("colRemark");
            case 3:
                return res.getString("colSystemUser");
            case 4:
                return res.getString("colTimestamp");
            case 5:
                // Columns 5 to 7 reuse the field labels of the edit form as headers.
                return res.getString("lblAdjustmentType_Text");
            case 6:
                return res.getString("lblExpirationDate_Text");
            case 7:
                return res.getString("cbRenewOnExpirationDate");
            default:
                return "";
        }
    }

    /**
     * Gets class of the column values.
     *
     * @param col column index
     *
     * @return class of the column values
     */
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Date.class;
            case 1:
                return Integer.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return Timestamp.class;
            case 5:
                // Columns 5 and 7 hold integer codes shown as radio button groups; the class here
                // selects that renderer.
                return AdjustmentTypeRBGroup.class;
            case 6:
                return java.sql.Date.class;
            case 7:
                return RenewOnExpirationDateRBGroup.class;
            default:
                return String.class;

        }
    }

    /**
     * Gets property of the column.
     *
     * @param col column index
     *
     * @return property
     */
    public String getColumnProperty(int col) {
        // Only the date column has a sort property; other columns return null.
        switch (col) {

            case 0:
                return "ADJUSTMENTDATE";
            default:
                return null;
        }
    }

    /**
     * Checks if the row is active.
     *
     * @param row row index
     *
     * @return true if row is active, false otherwise
     */
    public boolean isRowActive(int row) {
        FreeOfChargeAdjustment fca = (FreeOfChargeAdjustment) getObjectAt(row);
        // A row is active once its adjustment date is today or earlier; future-dated rows are
        // inactive.
        return (ABSUtil.compareSQLDates(new java.sql.Date(System.currentTimeMillis()),
                fca.getAdjustmentDate()) >= 0);
    }

    /**
     * Orders by adjustment date only; null dates throw NullPointerException.
     */
    private static class MyDateComparator implements Comparator {

        public int compare(Object o1, Object o2) {

            FreeOfChargeAdjustment fca1 = (FreeOfChargeAdjustment) o1;
            FreeOfChargeAdjustment fca2 = (FreeOfChargeAdjustment) o2;

            if (fca1.getAdjustmentDate().before(fca2.getAdjustmentDate())) {

                return -1;

            } else if (fca2.getAdjustmentDate().before(fca1.getAdjustmentDate())) {

                return 1;
            }

            return 0;
        }
    }

    private class MyTableModelConstraint implements IABSTableModelConstraint {

        ABSResourceBundle res = ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res");

        /** Checks for date duplicate
         * @param po1 FreeOfChargeAdjustment
         * @param po2 FreeOfChargeAdjustment
         * @return true if ok
         */
        public boolean check(Object po1, Object po2) {

            FreeOfChargeAdjustment fca1 = (FreeOfChargeAdjustment) po1;
            FreeOfChargeAdjustment fca2 = (FreeOfChargeAdjustment) po2;

            // Date check
            if (ABSUtil.compareSQLDates(fca1.getAdjustmentDate(), fca2.getAdjustmentDate()) != 0) {

                // Returns true (allowed) when the dates differ; the same calendar date on two rows
                // is rejected.
                return true;
            }

            return false;
        }

        public String getErrorMessage() {
            return res.getString("freeOfChargeAdjustment");
        }
    }

    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 5 to 7 are shown only when the FREEOFCHARGECPL setting is 2.
        if ((ssFreeOfChargeCpl != 2) &&
                (columnIndex == 5 || columnIndex == 6 || columnIndex == 7)) {
            return false;
        }

        return true;
    }

    /**
     * Adjustment type group buttons (radio buttons)
     */
    public static class AdjustmentTypeRBGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res");

        public AdjustmentTypeRBGroup() {
            super();

            // Option values match the array indexes 0 to 4, so the stored code is also the option
            // position.
            int noOptions = 5;
            this.optionValues = new int[noOptions];
            this.optionText = new String[noOptions];

            optionValues[0] = 0;
            optionText[0] = res.getString("Standard");

            optionValues[1] = 1;
            optionText[1] = res.getString("Contract_start");

            optionValues[2] = 2;
            optionText[2] = res.getString("Contract_adjustment");

            optionValues[3] = 3;
            optionText[3] = res.getString("Contract_end");

            optionValues[4] = 4;
            optionText[4] = res.getString("Contract_renewal");
        }
    }

    /**
     * RenewOnExpirationDate group buttons (radio buttons)
     */
    public static class RenewOnExpirationDateRBGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res");

        public RenewOnExpirationDateRBGroup() {

            super();
            // Renewal is a two-way choice stored as 0 or 1.
            int noOptions = 2;
            this.optionValues = new int[noOptions];
            this.optionText = new String[noOptions];

            optionValues[0] = 0;
            optionText[0] = res.getString("renewOnExpirationDate0");

            optionValues[1] = 1;
            optionText[1] = res.getString("renewOnExpirationDate1");

        }
    }
}
