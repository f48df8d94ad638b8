/*
 * Displays ContractAmendment objects in seven columns: document, description, contract code,
 * amendment type code, document URL, user name and timestamp, with titles from Contract_Res. It
 * builds on ABSPOChildTableModel rather than ABSPOTableModel. Values of linked objects are taken
 * from the amendment's contract and amendment type, each guarded against null. getColumnProperty
 * names those columns with dotted paths that mirror the getter chains.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractAmendment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ContractAmendment rows: document, description, contract code, amendment type
 * code, document url, system user, timestamp.
 */
public class ContractAmendmentsTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDocument");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colContractCode");
		case 3:
			return res.getString("colAmendmentTypeCode");
		case 4:
			return res.getString("colDocumentURL");
		case 5:
			return res.getString("colSystemUser");
		case 6:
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
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row or an object of another type returns null for every column.
		if (!(getObjectAt(row) instanceof ContractAmendment)) {
			return null;
		}
		ContractAmendment contractAmendment = (ContractAmendment) getObjectAt(row);
		switch (col) {
		case 0:
			return contractAmendment.getDocument();
		case 1:
			return contractAmendment.getDescription();
		case 2:
			// An amendment without a contract shows an empty contract code.
			return contractAmendment.getContract() == null ? null : contractAmendment.getContract().getCode();
		case 3:
			// An amendment without a type leaves the type code empty.
			return contractAmendment.getAmendmentType() == null
					? null : contractAmendment.getAmendmentType().getCode();
		case 4:
			return contractAmendment.getDocumentURL();
		case 5:
			// The name is resolved from the stored user ID through ProxyAppServer every time the
			// cell is read.
			return ProxyAppServer.getInstance().getSysUserName(contractAmendment.getSystemUserID());
		case 6:
			return contractAmendment.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "document";
		case 1:
			return "description";
		case 2:
			return "contract.code";
		case 3:
			return "amendmentType.code";
		case 4:
			return "documentURL";
		// The user and timestamp columns, 5 and 6, return no property name.
		default:
			return null;
		}
	}
}
