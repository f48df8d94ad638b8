package obvatia.dal;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persistence of a table of codes with one description: its columns TABLE_ID, CODE, DESCRIPTION,
 * SYSTEMUSER_ID and TIMESTAMP, its keys from the sequence SEQ_TABLE, its lists ordered by code.
 * Each subclass names its table and makes its objects.
 */
public abstract class PDCodeDescription<T extends PersistentObject & IPOCodeDescription> extends PDSimpleTable<T> {

	protected PDCodeDescription(String table) {
		super(table, "CODE", "CODE", "DESCRIPTION");
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, T o) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, T o) throws SQLException {
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		return idx;
	}
}
