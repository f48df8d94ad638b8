/*
 * Six-column view of one system setting across plants: plant code and name, value, default flag,
 * last system user and timestamp. Null rows and the nullValue sentinel show as null, and three
 * reduce-factor settings have their value passed through rounding for display.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;

public class SystemSettingOtherPlantsTableModel extends ABSPOTableModel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SystemSetting_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			case 0: return String.class;
			case 1: return String.class;
			case 2: return String.class;
			case 3: return Boolean.class;
			case 4: return String.class;
			case 5: return Timestamp.class;
		}
		// Any column outside 0 to 5 gets a null class.
		return null;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0: return res.getString("lblPlantCode");
			case 1: return res.getString("lblPlantName");
			case 2: return res.getString("Value");
			case 3: return res.getString("Use_as_default");
			case 4: return res.getString("System_user");
			case 5: return res.getString("Timestamp");
		}
		// Any column outside 0 to 5 gets a null header.
		return null;
	}

	@Override
        public Object getValueAt(int row, int col) {
            // The null check runs first, so equals is never called on a null row.
            if (getObjectAt(row) == null ||
                    getObjectAt(row).equals(nullValue)) {
                    return null;
            }
            else {
                    SystemSetting ss = (SystemSetting)getObjectAt(row);
                    switch (col) {
                    case 0: return ss.getPlant().getCode();
                    case 1: return ss.getPlant().getName();
                    case 2:
                            // For REDUCEFACTORA, B and C the stored text is parsed with
                            // Double.valueOf (for example "0.85" becomes 0.85) and passed to
                            // ABSUtil.round with 1. Other settings show the text as stored.
                            // Double.valueOf throws NumberFormatException if such a value is not
                            // numeric.
                            if (ss.getName().equals("REDUCEFACTORA") ||
                                            ss.getName().equals("REDUCEFACTORB") ||
                                            ss.getName().equals("REDUCEFACTORC") ) {
                                    return ABSUtil.round(Double.valueOf(ss.getValue()),1);
                            } else {
                                    return ss.getValue();
                            }
                    case 3: return ss.isUseAsDefault();
                    // The user ID is resolved to a name through the app server on each read.
                    case 4: return ProxyAppServer.getInstance().getSysUserName(ss.getSystemUserID());
                    case 5: return ss.getTimestamp();
                    }
                    return null;
            }
        }

}
