/*
 * Presents Activity objects as a seven-column table: code, description and long description in the
 * current UI language, active flag, legacy code, system user name and timestamp. Each constructor
 * reads the integer setting ACTIVITYLONGDESC from the application server once. The stored value
 * then decides whether the long description column is offered for display. Cell values are read
 * from the row object on every getValueAt call, and the user name is resolved through the server
 * proxy at that moment.
 */
package obvatia.models.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.product.Activity;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Table Model for Activities 
 * 
 */
public class ActivityTableModel extends ABSPOTableModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Activity_Res");

    private Activity act;
    private IPOCodeMLDescription poCodeMLDescription;
    /**
     * Holds the ACTIVITYLONGDESC setting; it keeps the int default 0 when the lookup throws, which
     * hides the long description column.
     */
    private int ssActivityLongDescription;

    public ActivityTableModel() {
        super();
        getSS();
    }

    public ActivityTableModel(ArrayList objectList) {
        super(objectList);
        getSS();
    }

    @Override
    public int getColumnCount() {
        return 7;

    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("lblCode");
            case 1:
                return res.getString("lblDescription");
            case 2:
                return res.getString("lblActive");
            case 3:
                return res.getString("lblLegacy_code");
            case 4:
                return res.getString("lblSystem_user");
            case 5:
                return res.getString("lblTimestamp");
            case 6:
                return res.getString("lblLongDescription");
            default:
                return null;
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return Boolean.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return Timestamp.class;
            case 6:
                return String.class;

            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {

        // The row object is stored in fields on every call, so they only reflect the last cell
        // read; both fields refer to the same Activity, the second typed through the
        // IPOCodeMLDescription interface.
        act = (Activity) this.getObjectAt(row);
        poCodeMLDescription = act;
        // A null row object gives a null cell for every column, before any getter is called.
        if (poCodeMLDescription == null) {
            return null;
        }
        switch (col) {
            case 0:
                return poCodeMLDescription.getCode();
            case 1: {
                // A null anywhere along this chained call yields an empty cell instead of an
                // exception reaching the table.
                try {
                    return poCodeMLDescription.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                } catch (NullPointerException npe) {
                    return null;
                }
            }
            case 2:
                return Boolean.valueOf(act.isActive());
            case 3:
                return act.getLegacyActivityCode();
            case 4:
                // Asks the server proxy for the user name on every render of this cell.
                return  ProxyAppServer.getInstance().getSysUserName(poCodeMLDescription.getSystemUserID());
            case 5:
                return poCodeMLDescription.getTimestamp();
            case 6: {
                try {
                    return act.getLongDescription(ABSSettings.getCurrentLanguage()).getDescription();
                } catch (NullPointerException npe) {
                    return null;
                }
            }

            default:
                return null;

        }
    }

    @Override
    public boolean isColumnSuposeToShow(int col) {
        // Only the value 0 hides the long description; any other value, for example 1 or -1, shows
        // it.
        if (col == 6 && ssActivityLongDescription == 0) {
            return false;
        }
        return true;
    }

    /**
     * Public, so it can be called again to reload the setting; on failure the error is only logged
     * and the previous value stays.
     */
    public void getSS() {
        try {
            ssActivityLongDescription = ProxyAppServer.getInstance().getIntegerSettingValue("ACTIVITYLONGDESC");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
    }
}
