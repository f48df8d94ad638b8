package obvatia.dal.customer;

import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the postal code definitions of countries (table POSTALCODEDEFINITION): the
 * definition's number in its country, the postal code's length and mask and whether it is the
 * country's default, listed by number; the lists select by COUNTRY_ID.
 */
@Repository
public class PDPostalCodeDefinition extends PDSimpleTable<PostalCodeDefinition> implements IPDPostalCodeDefinition {

	public PDPostalCodeDefinition() {
		super("POSTALCODEDEFINITION", "DEFINITIONID", "COUNTRY_ID", "DEFINITIONID", "PCLENGTH", "PCMASK", "DEFAULTMASK");
	}

	@Override
	protected PostalCodeDefinition newObject() {
		return new PostalCodeDefinition();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, PostalCodeDefinition o) throws SQLException {
		stmt.setLong(idx++, o.getCountryID());
		stmt.setLong(idx++, o.getDefinitionID());
		stmt.setInt(idx++, o.getPcLength());
		stmt.setString(idx++, o.getPcMask());
		stmt.setString(idx++, o.isDefaultMask() ? "Y" : "N");
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, PostalCodeDefinition o) throws SQLException {
		o.setCountryID(rs.getLong(idx++));
		o.setDefinitionID(rs.getLong(idx++));
		o.setPcLength(rs.getByte(idx++));
		o.setPcMask(rs.getString(idx++));
		o.setDefaultMask("Y".equals(rs.getString(idx++)));
		return idx;
	}
}
