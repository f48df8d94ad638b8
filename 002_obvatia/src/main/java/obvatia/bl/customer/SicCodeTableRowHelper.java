package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.util.ITableRowHelper;

public class SicCodeTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;


	public SicCodeTableRowHelper() {
	}

	/**
	 * @return the row of the SIC code search table: ID, code, description, system user and
	 *         timestamp
	 */
	public ArrayList mapObjectToRow(Object value) {
		SicCode sicCode = (SicCode) value;
		ArrayList row = new ArrayList(5);
		row.add(Long.valueOf(sicCode.getID()));
		row.add(sicCode.getCode());
		row.add(sicCode.getDescription());
		row.add(String.valueOf(sicCode.getSystemUserID()));
		row.add(sicCode.getTimestamp());
		return row;
	}
}
