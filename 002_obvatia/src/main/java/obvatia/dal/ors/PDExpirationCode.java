/*
 * Maps expiration codes onto EXPIRATIONCODE rows through the generic simple-table base: the
 * constructor passes the table and column names, newObject gives the empty object to fill, and
 * bindValues and readValues move code, description, days sterile and days stock between the object
 * and a statement or result set.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.ExpirationCode;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The expiration codes of sterile packs (EXPIRATIONCODE): how many days a pack stays sterile and how many days it may
 * stay in stock.
 */
@Repository
public class PDExpirationCode extends PDSimpleTable<ExpirationCode> implements IPDExpirationCode {

	public PDExpirationCode() {
		super("EXPIRATIONCODE", "CODE", "CODE", "DESCRIPTION", "DAYSSTERILE", "DAYSSTOCK");
	}

	@Override
	protected ExpirationCode newObject() {
		return new ExpirationCode();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, ExpirationCode obj) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		stmt.setInt(idx++, obj.getDaysSterile());
		stmt.setInt(idx++, obj.getDaysStock());
		// Returns the index after the four values, so the caller can bind more parameters behind
		// them.
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, ExpirationCode obj) throws SQLException {
		obj.setCode(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setDaysSterile(rs.getInt(idx++));
		obj.setDaysStock(rs.getInt(idx++));
		return idx;
	}
}
