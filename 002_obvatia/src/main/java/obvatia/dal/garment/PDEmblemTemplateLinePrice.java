/*
 * Maps prices of emblem template lines to the EMBLEMTEMPLATELINEPRICE table; each row holds an
 * amount, a start date and the ID of its line. create and store share bindValues, which fills the
 * five non-key columns in FIELDS order, and readDataIntoObject reads them back in the same order
 * for loadInfo and getCollection. Selection criteria filter getCollection, and the customer
 * property becomes a subquery that reaches the customer through the line's template.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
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
 * Delegate of EmblemTemplateLinePrice (EMBLEMTEMPLATELINEPRICE).
 */
@Repository
public class PDEmblemTemplateLinePrice extends PersistenceDelegate<EmblemTemplateLinePrice> implements IPDEmblemTemplateLinePrice {

	/**
	 * Six columns, key first. The insert binds all six; the update binds the last five and then
	 * the key.
	 */
	private static final String FIELDS = "EMBLEMTEMPLATELINEPRICE_ID,PRICE,STARTDATE,EMBLEMTEMPLATELINE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmblemTemplateLinePrice() {
		CREATE = "insert into EMBLEMTEMPLATELINEPRICE (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update EMBLEMTEMPLATELINEPRICE set PRICE = ?, STARTDATE = ?, EMBLEMTEMPLATELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATELINEPRICE_ID = ?";
		REMOVE = "delete from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINEPRICE_ID = ?";
		TABLENAME = "EMBLEMTEMPLATELINEPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINEPRICE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, EmblemTemplateLinePrice o, long sysUserID) throws Exception {
		// The key comes from the current transaction's connection and is set on the object before
		// binding.
		long id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATELINEPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		// The key holds parameter 1, so bindValues fills 2 to 6.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmblemTemplateLinePrice o, long sysUserID) throws Exception {
		// The values take parameters 1 to 5, and the returned 6 is the key in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that changes no row is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmblemTemplateLinePrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		// The start date is converted to a Timestamp, so its time of day is kept; a missing date
		// is passed as null.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// A price without a line is stored with a NULL line ID.
		if (o.getEmblemTemplateLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getEmblemTemplateLine().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is always the current time, not the object's.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemTemplateLinePrice o) throws Exception {
		ResultSet rs = null;
		try {
			// The ID fills the single parameter. Only the result set is closed here, because the
			// statement belongs to the caller.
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
	public int readDataIntoObject(ResultSet rs, EmblemTemplateLinePrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		// wasNull separates a NULL line ID from 0, which getLong returns for NULL.
		long emblemTemplateLineID = rs.getLong(idx++);
		o.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(emblemTemplateLineID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<EmblemTemplateLinePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemTemplateLinePrice> result = new ArrayList<EmblemTemplateLinePrice>();
		try {
			// With no where clause, the query returns every price. Variables are bound only when a
			// clause exists, so their number must match its placeholders.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from EMBLEMTEMPLATELINEPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by EMBLEMTEMPLATELINEPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmblemTemplateLinePrice o = new EmblemTemplateLinePrice();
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

	/** customer: the customer of the emblem template of the price's line */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("customer".equals(property)) {
			// A correlated subquery: for each price row it finds the line, then that line's
			// template, and yields the template's CUSTOMER_ID for the criteria to compare.
			return "(select ET.CUSTOMER_ID from EMBLEMTEMPLATELINE ETL, EMBLEMTEMPLATE ET where ETL.EMBLEMTEMPLATELINE_ID = EMBLEMTEMPLATELINEPRICE.EMBLEMTEMPLATELINE_ID"
					+ " and ET.EMBLEMTEMPLATE_ID = ETL.EMBLEMTEMPLATE_ID)";
		}
		// All other properties are resolved by the base class.
		return super.getDBColumnByProperty(property);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<EmblemTemplateLinePrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemTemplateLinePrice> result = new ArrayList<EmblemTemplateLinePrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order from 1 with setObject, which leaves their SQL
				// types to the driver.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmblemTemplateLinePrice o = new EmblemTemplateLinePrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to ExceptionHandlerServer.handle; if it returns, the rows read so far
			// are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
