/*
 * Presents code-plus-multilingual-description objects as a four-column table: code, description in
 * the current UI language, the name of the user who last saved the row, and its timestamp. Each
 * cell is read on demand from the object at the given row in getValueAt, while headers come from
 * the CodeMLDescription_Res bundle and getColumnClass gives the type of each column. A combo flag
 * chosen at construction hides the user and timestamp columns, so only code and description
 * remain.
 */
package obvatia.models;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;

/**
 * TableModel for displaying and editing a list of POCodeMLDescription PO objects.
 */
public class POCodeMLDescriptionTableModel extends ABSPOTableModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CodeMLDescription_Res");
    /**
     * When true, isColumnSuposeToShow reports columns 2 and 3 as hidden; the no-argument
     * constructor leaves it false.
     */
    private boolean comboModel = false;

    public POCodeMLDescriptionTableModel() {
        this(false);
    }

    public POCodeMLDescriptionTableModel(boolean comboModel) {
        this.comboModel = comboModel;
    }

    public int getColumnCount() {
        return 4;
    }


    public boolean isColumnSuposeToShow(int col) {
        // Columns 0 and 1 are always shown; for example, with comboModel true, column 3 gives
        // false and column 1 gives true.
        if (col > 1) {
            return !comboModel;
        }
        return true;
    }

    /**
     * @param col int
     * @return String
     */
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("lblCode");
        case 1:
            return res.getString("lblDescription");
        case 2:
            return res.getString("lblSystem_user");
        case 3:
            return res.getString("lblTimestamp");
        default:
            return null;
        }
    }

    /**
     * @param col int
     * @return Class
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return StringAsNumber.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            return Timestamp.class;
        default:
            return String.class;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col) {
        IPOCodeMLDescription poCodeMLDescription = (IPOCodeMLDescription)getObjectAt(row);
        if (poCodeMLDescription == null) {
            return null;
        }
        switch (col) {
        case 0 :
            // The code is wrapped in StringAsNumber so the value matches the class that
            // getColumnClass declares for column 0.
            return new StringAsNumber(poCodeMLDescription.getCode());
        case 1: {
            try {
                // Any NullPointerException raised while resolving the current-language
                // description, such as when the lookup yields null, is caught below so the cell
                // stays empty instead of failing.
                return poCodeMLDescription.getDescription(ABSSettings.
                        getCurrentLanguage()).getDescription();
            }
            catch (NullPointerException npe) {
                return null;
            }
        }
        case 2:
            // The stored system user ID is turned into a display name through the app-server proxy
            // singleton.
            return ProxyAppServer.getInstance().getSysUserName(
                    poCodeMLDescription.getSystemUserID());
        case 3:
            return poCodeMLDescription.getTimestamp();
        default :
            return null;
        }
    }
}
