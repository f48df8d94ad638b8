/*
 * Table model listing records whose descriptions exist per language, in four columns: code, the
 * description for the current language, the system user's name from the application server, and
 * timestamp. Header texts come from the model's own resource bundle, and every column reports
 * String as its class.
 */
package obvatia.swing.table;

import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

public class ABSPOChildCodeMLDescriptionTableModel extends ABSPOChildTableModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CodeMLDescription_Res");

    public int getColumnCount() {
        return 4;
    }

    protected Object getValueAtColumn(IPOChild poChild, int col) {
        IPOCodeMLDescription sc = (IPOCodeMLDescription) poChild;
        switch (col) {
            case 0:
                return sc.getCode();
            case 1:
                // Shows a single space when the record has no description in the current language.
                return sc.getDescription(ABSSettings.getCurrentLanguage()) == null ? " " : sc.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            case 2:
                // The user name is resolved through ProxyAppServer on every call.
                return ProxyAppServer.getInstance().getSysUserName(sc.getSystemUserID());
            case 3:
                return sc.getTimestamp();
            default:
                return null;
        }
    }

    public String getColumnName(String colProperty) {
        return null;
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return this.res.getString("lblCode");
            case 1:
                return this.res.getString("lblDescription");
            case 2:
                return this.res.getString("lblSystem_user");
            case 3:
                return this.res.getString("lblTimestamp");
            default:
                return null;
        }
    }

    public Class getColumnClass(int col) {
        return String.class;
    }
}
