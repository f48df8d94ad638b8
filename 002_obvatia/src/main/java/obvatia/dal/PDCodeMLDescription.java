package obvatia.dal;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.PostConstruct;

/**
 * Persistence of a table of codes with descriptions per language: its columns TABLE_ID, CODE, the
 * value columns that the subclass names, SYSTEMUSER_ID and TIMESTAMP, its descriptions in TABLE_DESC,
 * its lists ordered by code. A subclass with value columns binds and reads them after the code. A
 * property of a selection that is no column of the table is taken as a column (under the alias that the
 * subclass's SELECT gives its table).
 */
public abstract class PDCodeMLDescription<T extends PersistentObjectDesc & IPOCodeMLDescription> extends PDSimpleTable<T> {

	private final DescriptionObjectPDHelper pdDescr;

	protected PDCodeMLDescription(String table, DescriptionObjectPDHelper pdDescr, String... valueColumns) {
		super(table, "CODE", withCode(valueColumns));
		this.pdDescr = pdDescr;
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize(TABLENAME + "_DESC");
	}

	/** @return CODE, then the value columns */
	private static String[] withCode(String[] valueColumns) {
		String[] columns = new String[valueColumns.length + 1];
		columns[0] = "CODE";
		System.arraycopy(valueColumns, 0, columns, 1, valueColumns.length);
		return columns;
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, T o) throws SQLException {
		stmt.setString(idx++, o.getCode());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, T o) throws SQLException {
		o.setCode(rs.getString(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, T o, int idx) throws SQLException {
		idx = super.readDataIntoObject(rs, o, idx);
		o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		return idx;
	}

	@Override
	protected void storeDetails(T o, long sysUserID) throws SQLException {
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = super.getDBColumnByProperty(property);
		return column != null ? column : property;
	}
}
