/*
 * Maps CONTACTCAUSE rows to ContactCause objects, whose per-language descriptions are kept by a
 * DescriptionObjectPDHelper bound to CONTACTCAUSE_DESC after construction. The constructor sets
 * the SQL the base PersistenceDelegate runs; create and store fill it through bindValues and then
 * write the descriptions. Every row read through readDataIntoObject loads its descriptions too, so
 * getCollection costs one extra query per cause. The where clause of getCollection comes from
 * SelectionCriteria, with property names used as column names.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCause;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of ContactCause (CONTACTCAUSE).
 */
@Repository
public class PDContactCause extends PersistenceDelegate<ContactCause> implements IPDContactCause {

	private static final String FIELDS = "CONTACTCAUSE_ID,CODE,DEFAULTCAUSE,DEFAULTRESOLUTION,SYSTEMUSER_ID,TIMESTAMP";

	/** its descriptions in the languages, in CONTACTCAUSE_DESC */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDContactCause(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// The six placeholders stand for the six columns of FIELDS, in the same order.
		CREATE = "insert into CONTACTCAUSE (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update CONTACTCAUSE set CODE = ?, DEFAULTCAUSE = ?, DEFAULTRESOLUTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTCAUSE_ID = ?";
		REMOVE = "delete from CONTACTCAUSE where CONTACTCAUSE_ID = ?";
		TABLENAME = "CONTACTCAUSE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTACTCAUSE where CONTACTCAUSE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTACTCAUSE where CONTACTCAUSE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after the constructor injection and before the bean is used, so the helper knows
		// its table before any create, store or load.
		pdDescr.initialize("CONTACTCAUSE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, ContactCause o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTACTCAUSE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills CODE 2, DEFAULTCAUSE 3, DEFAULTRESOLUTION 4, SYSTEMUSER_ID 5 and
		// TIMESTAMP 6.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The descriptions are written after the insert, once the cause's row and id exist.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContactCause o, long sysUserID) throws Exception {
		// The five set columns take positions 1 to 5, and the returned 6 binds CONTACTCAUSE_ID in
		// the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the id does not exist; the exception is thrown before the
		// descriptions are touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContactCause o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		// Both flags are stored as the strings Y and N.
		stmt.setString(idx++, o.isDefaultCause() ? "Y" : "N");
		stmt.setString(idx++, o.getDefaultResolution() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContactCause o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContactCause o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		// Only an exact Y reads as true; N, NULL or any other value gives false.
		o.setDefaultCause("Y".equals(rs.getString(idx++)));
		o.setDefaultResolution("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// One description query per row read, also for every row of getCollection.
		o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		return idx;
	}

	@Override
	public ArrayList<ContactCause> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactCause> result = new ArrayList<ContactCause>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTACTCAUSE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTACTCAUSE_ID");
			if (sqlWhere != null) {
				// Variables are bound only with a where clause, as the plain statement has no
				// placeholders.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContactCause o = new ContactCause();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the caller gets the causes read before
			// the error.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Property names pass through unchanged, so criteria must use the column names of
		// CONTACTCAUSE.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContactCause> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactCause> result = new ArrayList<ContactCause>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The parameters go to positions 1 on, in their given order.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContactCause o = new ContactCause();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
