/*
 * Reads and writes the price lists of a market segment, as children of the market segment. Each
 * has a price type, an optional general price list and a start date. Reads use COLUMNS plus two
 * subqueries that bring in the general price list's code and description, so one query fills both
 * the row and those display fields; writes use COLUMNS only. Lists come either for one market
 * segment through loadAll or from selection criteria, and both are ordered by ID.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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
 * Delegate of PriceListPerMarketSegment (PRICELISTPERMARKETSEGMENT).
 */
@Repository
public class PDPriceListPerMarketSegment extends PDPOChild<PriceListPerMarketSegment> implements IPDPriceListPerMarketSegment {

	/**
	 * The seven table columns; the insert uses getParams(7), with the ID at 1 and the market
	 * segment at 2.
	 */
	private static final String COLUMNS = "PRICELISTPERMARKETSEGMENT_ID,MARKETSEGMENT_ID,PRICETYPE,GENERALPRICELIST_ID,STARTDATE,SYSTEMUSER_ID,TIMESTAMP";
	/** the columns, then the code and the description of the general price list */
	private static final String FIELDS = COLUMNS
			+ ",(select G.CODE from GENERALPRICELIST G where G.GENERALPRICELIST_ID = PRICELISTPERMARKETSEGMENT.GENERALPRICELIST_ID)"
			+ ",(select G.DESCRIPTION from GENERALPRICELIST G where G.GENERALPRICELIST_ID = PRICELISTPERMARKETSEGMENT.GENERALPRICELIST_ID)";

	public PDPriceListPerMarketSegment() {
		super("insert into PRICELISTPERMARKETSEGMENT (" + COLUMNS + ") values (" + getParams(7) + ")",
				"update PRICELISTPERMARKETSEGMENT set PRICETYPE = ?, GENERALPRICELIST_ID = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where PRICELISTPERMARKETSEGMENT_ID = ?",
				"delete from PRICELISTPERMARKETSEGMENT where PRICELISTPERMARKETSEGMENT_ID = ?");
		TABLENAME = "PRICELISTPERMARKETSEGMENT";
		// TABLE_FIELDS gets all nine read columns, including the two subqueries.
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRICELISTPERMARKETSEGMENT where PRICELISTPERMARKETSEGMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRICELISTPERMARKETSEGMENT where PRICELISTPERMARKETSEGMENT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PriceListPerMarketSegment o, long sysUserID) throws Exception {
		// The ID is set on the object, the market segment goes in as the parent ID at 2, and
		// bindValues fills 3 to 7.
		long id = getTableNextID(Transaction.getConnection(), "PRICELISTPERMARKETSEGMENT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PriceListPerMarketSegment o, long sysUserID) throws Exception {
		// The update sets price type, list, start date, user and timestamp at 1 to 5 and finds the
		// row by ID at 6; the market segment is not rewritten, and parentID is not used.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PriceListPerMarketSegment o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getPriceType());
		// A missing general price list is stored as NULL.
		if (o.getGeneralPriceList() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getGeneralPriceList().getID());
		stmt.setDate(idx++, o.getStartDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PriceListPerMarketSegment o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row is raised as NO_DATA_FOUND.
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
	public int readDataIntoObject(ResultSet rs, PriceListPerMarketSegment o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// MARKETSEGMENT_ID is skipped but still counted, so the indexes after it stay aligned with
		// FIELDS.
		idx++; // MARKETSEGMENT_ID
		o.setPriceType(rs.getInt(idx++));
		// getLong gives 0 for NULL, so wasNull decides whether there is a general price list.
		long generalPriceListID = rs.getLong(idx++);
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		o.setStartDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Both subquery columns are read even when there is no list, so idx always advances by
		// nine.
		String code = rs.getString(idx++);
		String description = rs.getString(idx++);
		// Code and description are applied only when there is a list; with a NULL list ID both
		// subqueries return no value.
		if (o.getGeneralPriceList() != null) {
			o.getGeneralPriceList().setCode(code);
			o.getGeneralPriceList().setDescription(description);
		}
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent is the object's market segment.
		return ((PriceListPerMarketSegment) po).getMarketSegment().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PriceListPerMarketSegment " + po.getID();
	}

	@Override
	public ArrayList<PriceListPerMarketSegment> loadAll(long parentID) throws ServerArchipelException {
		// All lists of one market segment, ordered by ID.
		return select("select " + FIELDS + " from PRICELISTPERMARKETSEGMENT where MARKETSEGMENT_ID = ? order by PRICELISTPERMARKETSEGMENT_ID", parentID);
	}

	@Override
	public ArrayList<PriceListPerMarketSegment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PriceListPerMarketSegment> result = new ArrayList<PriceListPerMarketSegment>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRICELISTPERMARKETSEGMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRICELISTPERMARKETSEGMENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// An empty object whose ID and fields are filled from the row.
				PriceListPerMarketSegment o = new PriceListPerMarketSegment(0);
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PriceListPerMarketSegment> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PriceListPerMarketSegment> result = new ArrayList<PriceListPerMarketSegment>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters fill placeholders in order from 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PriceListPerMarketSegment o = new PriceListPerMarketSegment(0);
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
