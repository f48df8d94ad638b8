/*
 * Reads and writes the dated steps of a price index, each a start date plus one percentage per
 * price type, as children of the price index. The column list, the insert placeholders and the
 * loops in readDataIntoObject and bindValues all walk the price types from 1 to
 * PriceIndex.PRICE_TYPES in the order of PERCENTAGES, so that list and that constant must agree.
 * Writing a step also puts the user and timestamp on the object.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceIndexHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the steps of a price index (table PRICEINDEXHISTORY): start date and one percentage per price type,
 * stored with their price index.
 */
@Repository
public class PDPriceIndexHistory extends PDPOChild<PriceIndexHistory> implements IPDPriceIndexHistory {

	/** the percentages of the price types 1 to 10, in the columns that the contract price update reads */
	private static final String PERCENTAGES = "PERCWASHLOG,PERCRENT,PERCSALES,PERCREPAIR,PERCREPLACE,"
			+ "PERCEMBLEM,PERCINSURANCE,PERCSPECIALCHARGE,PERCWEIGHT,PERCWASHCOG";

	/**
	 * The insert placeholders are ID, price index, start date, one per price type, user and
	 * timestamp, so 5 + PRICE_TYPES. In the update, replace turns
	 * "PERCWASHLOG,PERCRENT,…,PERCWASHCOG" into "PERCWASHLOG = ?, PERCRENT = ?, …, PERCWASHCOG",
	 * and the appended " = ?" completes the last one.
	 */
	public PDPriceIndexHistory() {
		super("insert into PRICEINDEXHISTORY (PRICEINDEXHISTORY_ID,PRICEINDEX_ID,STARTDATE," + PERCENTAGES + ",SYSTEMUSER_ID,TIMESTAMP) values ("
				+ getParams(5 + PriceIndex.PRICE_TYPES) + ")",
				"update PRICEINDEXHISTORY set PRICEINDEX_ID = ?, STARTDATE = ?, " + PERCENTAGES.replace(",", " = ?, ")
						+ " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRICEINDEXHISTORY_ID = ?",
				"delete from PRICEINDEXHISTORY where PRICEINDEXHISTORY_ID = ?");
		TABLENAME = "PRICEINDEXHISTORY";
		TABLE_FIELDS = "PRICEINDEXHISTORY_ID,PRICEINDEX_ID,STARTDATE," + PERCENTAGES + ",SYSTEMUSER_ID,TIMESTAMP";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRICEINDEXHISTORY where PRICEINDEXHISTORY_ID = ? for update";
	}

	@Override
	public ArrayList<PriceIndexHistory> loadAll(long priceIndexID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PriceIndexHistory> list = new ArrayList<PriceIndexHistory>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS
					+ " from PRICEINDEXHISTORY where PRICEINDEX_ID = ? order by STARTDATE");
			stmt.setLong(1, priceIndexID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PriceIndexHistory pih = new PriceIndexHistory();
				readDataIntoObject(rs, pih, 1);
				list.add(pih);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PriceIndexHistory pih, int idx) throws SQLException {
		pih.setID(rs.getLong(idx++));
		// The PriceIndex carries only its ID.
		pih.setPriceIndex(new PriceIndex(rs.getLong(idx++)));
		pih.setStartDate(rs.getDate(idx++));
		// Type 1 reads column 4 (PERCWASHLOG), type 2 reads column 5 (PERCRENT), and so on.
		for (int type = 1; type <= PriceIndex.PRICE_TYPES; type++)
			pih.setPercentage(type, rs.getDouble(idx++));
		pih.setSystemUserID(rs.getLong(idx++));
		pih.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PriceIndexHistory pih, long sysUserID) throws Exception {
		// The ID takes placeholder 1 and the rest start at 2; the ID is returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "PRICEINDEXHISTORY");
		stmt.setLong(1, id);
		bindValues(stmt, 2, parentID, pih, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PriceIndexHistory pih, long sysUserID) throws Exception {
		// The update binds price index at 1, start date at 2, percentages from 3, then user and
		// timestamp; the ID goes last, into the where clause.
		int idx = bindValues(stmt, 1, parentID, pih, sysUserID);
		stmt.setLong(idx, pih.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the price index, the start date, the percentages, the user and the timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, long parentID, PriceIndexHistory pih, long sysUserID) throws SQLException {
		stmt.setLong(idx++, parentID);
		stmt.setDate(idx++, pih.getStartDate());
		for (int type = 1; type <= PriceIndex.PRICE_TYPES; type++)
			stmt.setDouble(idx++, pih.getPercentage(type));
		stmt.setLong(idx++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(idx++, timestamp);
		// The user and timestamp bound into the row are also set on the object, so it matches what
		// was written.
		pih.setSystemUserID(sysUserID);
		pih.setTimestamp(timestamp);
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		PriceIndex priceIndex = ((PriceIndexHistory) po).getPriceIndex();
		// A step without a price index gives parent ID 0.
		return priceIndex == null ? 0 : priceIndex.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Errors name the step by its start date, or "null" when it has none.
		return String.valueOf(((PriceIndexHistory) po).getStartDate());
	}
}
