package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Persistence of objects that the program only lists, their rows written elsewhere (an interface, the program's own
 * catalogue): the rows of the table that the criteria select, whose properties name the columns of TABLE_FIELDS, in the
 * subclass' order, each read by readDataIntoObject from the columns of TABLE_FIELDS.
 */
public abstract class PDListOnly<T extends PersistentObject> extends PersistenceDelegate<T> {

	private final String orderBy;

	protected PDListOnly(String table, String fields, String orderBy) {
		TABLENAME = table;
		TABLE_FIELDS = fields;
		this.orderBy = orderBy;
	}

	/** @return a new object of the table, without values */
	protected abstract T newObject();

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		return selectCollection("select " + TABLE_FIELDS + " from " + TABLENAME + (sqlWhere != null ? " where " + sqlWhere : "") + " order by "
				+ orderBy, sqlWhere != null ? sc : null, this::newObject);
	}

	@Override
	public long create(PreparedStatement stmt, T obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " only lists the rows of " + TABLENAME);
	}

	@Override
	public void store(PreparedStatement stmt, T obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " only lists the rows of " + TABLENAME);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T obj) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " only lists the rows of " + TABLENAME);
	}
}
