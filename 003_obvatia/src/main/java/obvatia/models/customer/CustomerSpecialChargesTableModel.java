/*
 * Presents customer special charges as a ten-column table, computing each cell on demand in
 * getValueAtColumn from a CustomerSpecialCharge. The constructor asks the server once whether the
 * SPECIALCHARGECONTROL module is active, and that flag hides the minimum and maximum amount
 * columns. Fixed amount and percentage are shown in separate columns, with isFixedAmount deciding
 * which one is filled, evaluated for today's date. Missing data shows as null or an empty string
 * instead of raising an error.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

public class CustomerSpecialChargesTableModel extends ABSPOChildTableModel {
    /**
     * Transient, so it is null after deserialization; getColumnName reloads it when needed.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");
    private boolean hasSpecialChargeControl;

    public CustomerSpecialChargesTableModel() {
        try {
            hasSpecialChargeControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPECIALCHARGECONTROL");
        } catch (Exception e) {
            // On failure the flag stays false, so the minimum and maximum columns remain visible.
            ExceptionHandler.handle(e);
        }
    }

    @Override
    public int getColumnCount() {
        // Must match the ten cases, 0 to 9, handled by getColumnName and getValueAtColumn.
        return 10;
    }

    @Override
    public String getColumnName(int col) {
        if (res == null)
            res = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");
        switch (col) {
            case 0:
                return res.getString("lblCode");
            case 1:
                return res.getString("lblDescription");
            case 2:
                return res.getString("lblFixed_Amount");
            case 3:
                return res.getString("lblPercentage");
            case 4:
                return res.getString("lblMinimumAmount");
            case 5:
                return res.getString("lblMaximumAmount");
            case 6:
                return res.getString("lblSystem_User");
            case 7:
                return res.getString("lblTimestamp");
            case 8:
                return res.getString("lblBusinessUnitCode");
            case 9:
                return res.getString("lblBusinessUnitDesc");
            default:
                return null;
        }
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 4 and 5 are hidden when SPECIALCHARGECONTROL is active; every other column uses
        // the superclass rule.
        if (columnIndex == 4 || columnIndex == 5) {
            return !hasSpecialChargeControl;
        }
        return super.isColumnSuposeToShow(columnIndex);
    }

    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        CustomerSpecialCharge obj = (CustomerSpecialCharge) poChild;

        try {
            switch (col) {
                case 0:
                    return obj.getCode();
                case 1:
                    try {
                        // A missing description for the current language raises
                        // NullPointerException, and the cell shows an empty string.
                        return obj.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    } catch (NullPointerException e) {
                        // no description for the current language: show an empty text
                    }
                    return "";
                case 2:
                    // A fixed-amount charge fills column 2 with the amount active today and leaves
                    // column 3 null; a percentage charge does the opposite.
                    if (obj.isFixedAmount()) {
                        return obj.getActiveAmount(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
                    } else {
                        return null;
                    }
                case 3:
                    if (!obj.isFixedAmount()) {
                        return obj.getActivePercentage(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
                    } else {
                        return null;
                    }
                case 4:
                    // The value -999 is shown as an empty cell; any other value, including other
                    // negatives, is shown as is.
                    if (obj.getMinimumAmount() != -999) {
                        return obj.getMinimumAmount();
                    } else {
                        return null;
                    }
                case 5:
                    if (obj.getMaximumAmount() != -999) {
                        return obj.getMaximumAmount();
                    } else {
                        return null;
                    }
                case 6:
                    return ProxyAppServer.getInstance().getSysUserName(obj.getSystemUserID());
                case 7:
                    return obj.getTimestamp();
                case 8:
                    // A charge without a business unit shows empty text in columns 8 and 9.
                    if (obj.getBusinessUnit() != null)
                        return obj.getBusinessUnit().getCode();
                    else
                        return "";
                case 9:
                    if (obj.getBusinessUnit() != null)
                        return obj.getBusinessUnit().getDescription();
                    else
                        return "";
                default:
                    return null;
            }
        } catch (NullPointerException npe) {
        } // If not found (null value), just return null

        // Reached after a NullPointerException in any column, which yields an empty cell instead
        // of an error.
        return null;
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            // Only column 7 declares its own class; every other column takes the superclass
            // answer.
            case 7: //Timestamp
                return Timestamp.class;
            default:
                return super.getColumnClass(col);
        }
    }

}
