/*
 * Lists Subcontractor rows in nine columns: name, country code, active and inactive dates, e-mail,
 * fax, number, the name of the user who last saved the row, and its timestamp. getColumnCount,
 * getColumnName, getColumnClass and getValueAt share indices 0 to 8; getColumnProperty maps 0 to 6
 * to property paths, 'country.code' through the linked country, and gives null for the user and
 * timestamp.
 */
package obvatia.models.product;

import obvatia.bl.product.Subcontractor;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of Subcontractor rows: name, country code, date active, date inactive, e mail, fax,
 * number, system user, timestamp.
 */
public class SubcontractorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Subcontractor_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colName");
		case 1:
			return res.getString("colCountryCode");
		case 2:
			return res.getString("colDateActive");
		case 3:
			return res.getString("colDateInactive");
		case 4:
			return res.getString("colEMail");
		case 5:
			return res.getString("colFax");
		case 6:
			return res.getString("colNumber");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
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
			// The two date columns are declared as the imported java.util.Date, while the last
			// column uses java.sql.Timestamp.
			return Date.class;
		case 3:
			return Date.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof Subcontractor)) {
			return null;
		}
		Subcontractor subcontractor = (Subcontractor) getObjectAt(row);
		switch (col) {
		case 0:
			return subcontractor.getName();
		case 1:
			// A subcontractor without a country shows an empty country code.
			return subcontractor.getCountry() == null ? null : subcontractor.getCountry().getCode();
		case 2:
			return subcontractor.getDateActive();
		case 3:
			return subcontractor.getDateInactive();
		case 4:
			return subcontractor.getEMail();
		case 5:
			return subcontractor.getFax();
		case 6:
			return subcontractor.getNumber();
		case 7:
			// The user name is looked up through the ProxyAppServer singleton each time the cell
			// is read.
			return ProxyAppServer.getInstance().getSysUserName(subcontractor.getSystemUserID());
		case 8:
			return subcontractor.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "name";
		case 1:
			// A dotted path that follows the same country link as getValueAt column 1.
			return "country.code";
		case 2:
			return "dateActive";
		case 3:
			return "dateInactive";
		case 4:
			return "eMail";
		case 5:
			return "fax";
		case 6:
			return "number";
		default:
			return null;
		}
	}
}
