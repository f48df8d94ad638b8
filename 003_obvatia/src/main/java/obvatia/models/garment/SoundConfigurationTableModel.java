/*
 * Shows sound configurations in five columns with headers from SoundConfiguration_Res. The sound
 * column shows the file name of the attached sound, and the user column resolves the system user
 * ID through the app server proxy.
 */
package obvatia.models.garment;

import obvatia.bl.garment.SoundConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Sound configurations: category, event, WAV file, system user and timestamp.
 */
public class SoundConfigurationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SoundConfiguration_Res");

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int col) {
		switch (col) {
			case 0: return res.getString("lblCategoryDescription_Text");
			case 1: return res.getString("lblEventDescription_Text");
			case 2: return res.getString("WAV_File");
			case 3: return res.getString("colSystemUser");
			// Any index other than 0 to 3 gets the timestamp header, not an empty string.
			default: return res.getString("colTimestamp");
		}
	}

	public Class getColumnClass(int col) {
		// Only column 4 is typed as Timestamp, so every other index, in range or not, reports
		// String.
		return col == 4 ? Timestamp.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		// Cast without a type check, so each row must hold a SoundConfiguration.
		SoundConfiguration sc = (SoundConfiguration) getObjectAt(row);
		switch (col) {
			case 0: return sc.getCategoryDescription();
			case 1: return sc.getEventDescription();
			// A configuration without a sound shows an empty cell.
			case 2: return sc.getSound() == null ? null : sc.getSound().getFileName();
			case 3: return ProxyAppServer.getInstance().getSysUserName(sc.getSystemUserID());
			// The default serves column 4 and any other index above 3.
			default: return sc.getTimestamp();
		}
	}
}
