/*
 * Maps a catalogue table whose only value column is FACTORYDESCRIPTION, keyed by the table name
 * plus _ID, onto PDSimpleTable, and adds the per-language descriptions kept in the table name plus
 * _DESC. Subclasses supply access to the factory description, which bindValues and readValues use.
 * Every object read through readDataIntoObject loads its descriptions, and storeDetails writes
 * them under the object's key. initialize must run first so the helper is pointed at the
 * description table.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.PostConstruct;

/**
 * Persistence of a catalogue of the out of service handling of stock rooms (OOSACTION, OOSRESTRICTION): its fixed rows
 * with their FACTORYDESCRIPTION, ordered by key, and their descriptions per language in TABLE_DESC.
 */
public abstract class PDOOSCatalogue<T extends PersistentObjectDesc> extends PDSimpleTable<T> {

	private final DescriptionObjectPDHelper pdDescr;

	protected PDOOSCatalogue(String table, DescriptionObjectPDHelper pdDescr) {
		super(table, table + "_ID", "FACTORYDESCRIPTION");
		this.pdDescr = pdDescr;
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize(TABLENAME + "_DESC");
	}

	protected abstract String getFactoryDescription(T o);

	protected abstract void setFactoryDescription(T o, String factoryDescription);

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, T o) throws SQLException {
		stmt.setString(idx++, getFactoryDescription(o));
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, T o) throws SQLException {
		setFactoryDescription(o, rs.getString(idx++));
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
}
