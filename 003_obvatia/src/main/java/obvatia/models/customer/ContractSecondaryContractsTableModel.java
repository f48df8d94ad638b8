/*
 * Lists ContractDTO objects in six columns: contract code, description, start date, end date,
 * duration and renegotiation date, with titles from Contract_Res. It builds on
 * ABSPOChildTableModel. Unlike the code tables here, it has no user or timestamp column. Every
 * column maps to a property name, so the property list and the value switch cover the same six
 * indexes.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractDTO;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of the secondary contracts of a contract (ContractDTO rows), as the server lists
 * them: code, description, start date, end date, duration, renegotiation date. The table fills it
 * as a child list of the contract.
 */
public class ContractSecondaryContractsTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colContractCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colStartDate");
		case 3:
			return res.getString("colEndDate");
		case 4:
			return res.getString("colDuration");
		case 5:
			return res.getString("colRenegotiationDate");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The three date columns use java.util.Date, and the duration column is Integer.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Date.class;
		case 3:
			return Date.class;
		case 4:
			return Integer.class;
		case 5:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows or objects of other types give null cells.
		if (!(getObjectAt(row) instanceof ContractDTO)) {
			return null;
		}
		ContractDTO contractDTO = (ContractDTO) getObjectAt(row);
		switch (col) {
		case 0:
			return contractDTO.getCode();
		case 1:
			return contractDTO.getDescription();
		case 2:
			return contractDTO.getStartDate();
		case 3:
			return contractDTO.getEndDate();
		case 4:
			// Wraps the duration as an Integer to match its column class.
			return Integer.valueOf(contractDTO.getDuration());
		case 5:
			return contractDTO.getRenegotiationDate();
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
		case 2:
			return "startDate";
		case 3:
			return "endDate";
		case 4:
			return "duration";
		case 5:
			return "renegotiationDate";
		default:
			return null;
		}
	}
}
