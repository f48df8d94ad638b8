/*
 * Maps prices of whole emblem templates to the EMBLEMTEMPLATEPRICE table; each row holds an
 * amount, a start date and the template's ID. create and store bind the five non-key columns
 * through bindValues in FIELDS order. readDataIntoObject reads them back in the same order for
 * loadInfo and getCollection. Criteria on the customer property are turned into a subquery on the
 * price's template.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of EmblemTemplatePrice (EMBLEMTEMPLATEPRICE).
 */
@Repository
public class PDEmblemTemplatePrice extends PersistenceDelegate<EmblemTemplatePrice> implements IPDEmblemTemplatePrice {

	/**
	 * Six columns with the key first. The update string uses the same order minus the key, which
	 * goes to its where clause.
	 */
	private static final String FIELDS = "EMBLEMTEMPLATEPRICE_ID,PRICE,STARTDATE,EMBLEMTEMPLATE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmblemTemplatePrice() {
		CREATE = "insert into EMBLEMTEMPLATEPRICE (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update EMBLEMTEMPLATEPRICE set PRICE = ?, STARTDATE = ?, EMBLEMTEMPLATE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATEPRICE_ID = ?";
		REMOVE = "delete from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATEPRICE_ID = ?";
		TABLENAME = "EMBLEMTEMPLATEPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATEPRICE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, EmblemTemplatePrice o, long sysUserID) throws Exception {
		// The new key is taken on the current transaction's connection and stored on the object
		// first.
		long id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATEPRICE");
		o.setID(id);
		// Parameter 1 is the key, so bindValues fills parameters 2 to 6.
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmblemTemplatePrice o, long sysUserID) throws Exception {
		// The values fill 1 to 5, and the key then takes the returned index 6.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If the key matches no row, the update is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmblemTemplatePrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		// The start date becomes a Timestamp, keeping the time of day; null stays null.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// Without a template, the EMBLEMTEMPLATE_ID column is written as NULL.
		if (o.getEmblemTemplate() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getEmblemTemplate().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// Every write records the calling user and the current time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemTemplatePrice o) throws Exception {
		ResultSet rs = null;
		try {
			// The ID is bound to the caller's statement; a missing row raises NO_DATA_FOUND, and
			// only the result set is closed.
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
	public int readDataIntoObject(ResultSet rs, EmblemTemplatePrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		// getLong yields 0 for NULL, so wasNull decides whether a template reference is set.
		long emblemTemplateID = rs.getLong(idx++);
		o.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(emblemTemplateID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<EmblemTemplatePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemTemplatePrice> result = new ArrayList<EmblemTemplatePrice>();
		try {
			// A null where clause selects all prices, sorted by ID, and leaves the criteria
			// unbound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from EMBLEMTEMPLATEPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by EMBLEMTEMPLATEPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmblemTemplatePrice o = new EmblemTemplatePrice();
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

	/** customer: the customer of the price's emblem template */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("customer".equals(property)) {
			// For each price row, the subquery returns the CUSTOMER_ID of its template, so a
			// customer filter matches prices by their template's customer.
			return "(select ET.CUSTOMER_ID from EMBLEMTEMPLATE ET where ET.EMBLEMTEMPLATE_ID = EMBLEMTEMPLATEPRICE.EMBLEMTEMPLATE_ID)";
		}
		// Other property names are left to the base class.
		return super.getDBColumnByProperty(property);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<EmblemTemplatePrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemTemplatePrice> result = new ArrayList<EmblemTemplatePrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Each parameter is bound by position from 1 with setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmblemTemplatePrice o = new EmblemTemplatePrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors are passed to ExceptionHandlerServer.handle; if it returns, the partial list
			// comes back.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
