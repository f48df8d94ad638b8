/*
 * Shows ContractEmbTempBrand objects as code, description, user name and timestamp, with titles
 * from the ContractBrand_Res bundle. Code and description are read straight from the row object,
 * and only those two columns map to a property name. getColumnName, getColumnClass and getValueAt
 * share the column numbering and must be changed together.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractEmbTempBrand;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ContractEmbTempBrand rows: the emblem template's code and description (the two
 * columns of ContractEmbTempBrandTable and AvailableContractEmblemTemplatesForBrand), system user,
 * timestamp.
 */
public class ContractEmbTempBrandTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractBrand_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Index 3 is the only Timestamp column; all others, and unknown indexes, are String.
		switch (col) {
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows or other object types give empty cells.
		if (!(getObjectAt(row) instanceof ContractEmbTempBrand)) {
			return null;
		}
		ContractEmbTempBrand contractEmbTempBrand = (ContractEmbTempBrand) getObjectAt(row);
		switch (col) {
		case 0:
			return contractEmbTempBrand.getCode();
		case 1:
			return contractEmbTempBrand.getDescription();
		case 2:
			// Looks up the user name from the stored ID through ProxyAppServer each time the cell
			// is read.
			return ProxyAppServer.getInstance().getSysUserName(contractEmbTempBrand.getSystemUserID());
		case 3:
			return contractEmbTempBrand.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
