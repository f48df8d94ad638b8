/*
 * Reads each cell from a GeneralUserInstruction row. The description is picked in the language
 * ABSSettings reports as current, and the system user ID is turned into a name by the app server
 * proxy. Null rows and rows of other types give null in all five columns.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GeneralUserInstruction rows: date active, code, description, system user,
 * timestamp.
 */
public class GeneralUserInstructionTableModel extends ABSPOTableModel {

	/**
	 * The same bundle is read by CustomersUsingGeneralUserInstructionTableModel, so the code,
	 * description, user and timestamp headers match across both tables.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDateActive");
		case 1:
			return res.getString("colCode");
		case 2:
			return res.getString("colDescription");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 0 declares Date and column 4 Timestamp; the remaining three, and any out-of-range
		// column, are String.
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof also rejects a null row, so an empty slot shows nothing instead of throwing
		// at the cast.
		if (!(getObjectAt(row) instanceof GeneralUserInstruction)) {
			return null;
		}
		GeneralUserInstruction generalUserInstruction = (GeneralUserInstruction) getObjectAt(row);
		switch (col) {
		case 0:
			return generalUserInstruction.getDateActive();
		case 1:
			return generalUserInstruction.getCode();
		case 2:
			// The description is looked up twice for the current language; when none exists in
			// that language the cell is null.
			return generalUserInstruction.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : generalUserInstruction.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 3:
			// The user name is not stored in the model; each read of this cell asks the proxy.
			return ProxyAppServer.getInstance().getSysUserName(generalUserInstruction.getSystemUserID());
		case 4:
			return generalUserInstruction.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the first three columns have a property path; the user and timestamp columns return
		// null.
		switch (col) {
		case 0:
			return "dateActive";
		case 1:
			return "code";
		case 2:
			return "description";
		default:
			return null;
		}
	}
}
