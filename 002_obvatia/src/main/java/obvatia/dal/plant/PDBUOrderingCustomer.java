/*
 * Reads and writes BUORDERINGCUSTOMER rows as DTOBusinessUnitOrderingCustomer through
 * PDSimpleTable, to which the constructor passes the five value columns. The constructor rewrites
 * the select so the joined customer and contact person columns sit between the value columns and
 * SYSTEMUSER_ID, the order that readValues reads them in.
 */
package obvatia.dal.plant;

import obvatia.dal.PDSimpleTable;
import obvatia.dto.plant.DTOBusinessUnitOrderingCustomer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the ordering customers of a business unit (BUORDERINGCUSTOMER), read with the customer's name, number
 * and state and the names, numbers and e-mail addresses of the two contact persons.
 */
@Repository
public class PDBUOrderingCustomer extends PDSimpleTable<DTOBusinessUnitOrderingCustomer> implements IPDBUOrderingCustomer {

	public PDBUOrderingCustomer() {
		super("BUORDERINGCUSTOMER", "C.CUSTOMERNUMBER, B.BUORDERINGCUSTOMER_ID", "BUSINESSUNIT_ID", "CUSTOMER_ID", "OKCONTACTPERSON_ID",
				"FAILCONTACTPERSON_ID", "IMPORTFILENAME");
		// Each column gets the B. prefix because CUSTOMER shares the name CUSTOMER_ID with this
		// table.
		TABLE_FIELDS = "B." + TABLE_FIELDS.replace(",", ",B.");
		// The ten joined columns are inserted in front of B.SYSTEMUSER_ID, so this relies on
		// TABLE_FIELDS containing ",B.SYSTEMUSER_ID"; without it nothing would be inserted.
		SELECT = "select " + TABLE_FIELDS.replace(",B.SYSTEMUSER_ID", ",C.NAME,C.CUSTOMERNUMBER,C.ACTIVE,C.DATEINACTIVE,OK.NAME,"
				+ "OK.CONTACTPERSONNUMBER,OK.EMAIL,F.NAME,F.CONTACTPERSONNUMBER,F.EMAIL,B.SYSTEMUSER_ID")
				+ " from BUORDERINGCUSTOMER B left join CUSTOMER C on C.CUSTOMER_ID = B.CUSTOMER_ID"
				+ " left join CONTACTPERSON OK on OK.CONTACTPERSON_ID = B.OKCONTACTPERSON_ID"
				+ " left join CONTACTPERSON F on F.CONTACTPERSON_ID = B.FAILCONTACTPERSON_ID";
		LOAD = SELECT + " where B.BUORDERINGCUSTOMER_ID = ?";
	}

	@Override
	protected DTOBusinessUnitOrderingCustomer newObject() {
		return new DTOBusinessUnitOrderingCustomer();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, DTOBusinessUnitOrderingCustomer o) throws SQLException {
		// An ID of 0 or less is written as NULL, matching the 0 that getLong returns for a NULL
		// column in readValues.
		for (long id : new long[] { o.getBusinessUnitID(), o.getCustomerID(), o.getOkContactPersonID(), o.getFailContactPersonID() })
			if (id > 0)
				stmt.setLong(idx++, id);
			else
				stmt.setNull(idx++, Types.NUMERIC);
		stmt.setString(idx++, o.getImportFileName());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, DTOBusinessUnitOrderingCustomer o) throws SQLException {
		o.setBusinessUnitID(rs.getLong(idx++));
		o.setCustomerID(rs.getLong(idx++));
		o.setOkContactPersonID(rs.getLong(idx++));
		o.setFailContactPersonID(rs.getLong(idx++));
		o.setImportFileName(rs.getString(idx++));
		o.setCustomerName(rs.getString(idx++));
		o.setCustomerNumber(rs.getLong(idx++));
		// Only the exact value Y counts as active; N, any other value and NULL give false.
		o.setCustomerActive("Y".equals(rs.getString(idx++)));
		o.setCustomerDateInactive(rs.getDate(idx++));
		o.setOkContactPersonName(rs.getString(idx++));
		// getInt yields 0 when no ok contact person is linked, and the same holds for the fail
		// contact person below.
		o.setOkContactPersonNumber(rs.getInt(idx++));
		o.setOkEmailContactPerson(rs.getString(idx++));
		o.setFailContactPersonName(rs.getString(idx++));
		o.setFailContactPersonNumber(rs.getInt(idx++));
		o.setFailEmailContactPerson(rs.getString(idx++));
		return idx;
	}
}
