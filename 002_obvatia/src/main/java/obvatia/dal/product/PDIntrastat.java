package obvatia.dal.product;

import obvatia.bl.product.Intrastat;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the Intrastat commodity codes (the EU's statistics of trade in goods) of products
 * (table INTRASTAT): number and description, listed by number.
 */
@Repository
public class PDIntrastat extends PDSimpleTable<Intrastat> implements IPDIntrastat {

	public PDIntrastat() {
		super("INTRASTAT", "INTRASTATNUMBER", "INTRASTATNUMBER", "DESCRIPTION");
	}

	@Override
	protected Intrastat newObject() {
		return new Intrastat();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, Intrastat o) throws SQLException {
		stmt.setLong(idx++, o.getIntrastatNumber());
		stmt.setString(idx++, o.getDescription());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, Intrastat o) throws SQLException {
		o.setIntrastatNumber(rs.getLong(idx++));
		o.setDescription(rs.getString(idx++));
		return idx;
	}
}
