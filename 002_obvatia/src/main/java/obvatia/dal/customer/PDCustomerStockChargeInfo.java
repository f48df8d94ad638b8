/*
 * Reads and writes a customer's stock charge settings in CUSTOMERSTOCKCHARGEINFO, one row per
 * customer keyed by CUSTOMER_ID. The constructor fills the inherited CREATE, STORE, REMOVE, LOAD
 * and LOCK_AND_GET_UPD_INFO fields with SQL text. The create, store and loadInfo overrides then
 * bind values on the prepared statements they receive. Eight boolean flags are kept as "Y"/"N"
 * strings next to a charge type, the user ID and a write timestamp. getCustomerStockChargeInfo
 * first checks that the row exists and only then calls the inherited load.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerStockChargeInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerStockChargeInfo extends PersistenceDelegate<CustomerStockChargeInfo> implements IPDCustomerStockChargeInfo {

	/**
	 * Each SQL string is built once here, so the column order in these strings must match the bind
	 * order in createOrStore and the read order in loadInfo.
	 */
	public PDCustomerStockChargeInfo() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	private static String getSQLSelectOneRecord() {
		return " select CUSTOMER_ID, CHARGEGENERALSTOCKNEW, CHARGEGENERALSTOCKUSED, CHARGECRSTOCKNEW, CHARGECRSTOCKUSED, " +
				"	CHARGECOGSTOCKNEW, CHARGECOGSTOCKUSED, CHARGELEASEDSTOCKNEW, CHARGELEASEDSTOCKUSED, " +
				"	STOCKCHARGETYPE, SYSTEMUSER_ID, TIMESTAMP " +
				" from CUSTOMERSTOCKCHARGEINFO " +
				" where CUSTOMER_ID = ? ";
	}

	/**
	 * Twelve columns, with CUSTOMER_ID first, which matches the create branch of createOrStore.
	 */
	private static String getSQLInsert() {
		return " insert into CUSTOMERSTOCKCHARGEINFO " +
				" (CUSTOMER_ID, CHARGEGENERALSTOCKNEW, CHARGEGENERALSTOCKUSED, CHARGECRSTOCKNEW, CHARGECRSTOCKUSED, " +
				"CHARGECOGSTOCKNEW, CHARGECOGSTOCKUSED, CHARGELEASEDSTOCKNEW, CHARGELEASEDSTOCKUSED, " +
				"STOCKCHARGETYPE, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values ( " + getParams(12) + " )";
	}
	
	/**
	 * CUSTOMER_ID comes last, in the where clause, so the update branch of createOrStore binds the
	 * ID after the other eleven values.
	 */
	private static String getSQLUpdate() {
		return " update CUSTOMERSTOCKCHARGEINFO " +
				" set CHARGEGENERALSTOCKNEW = ?, CHARGEGENERALSTOCKUSED = ?, CHARGECRSTOCKNEW = ?,  " +
				"CHARGECRSTOCKUSED = ?, CHARGECOGSTOCKNEW = ?, CHARGECOGSTOCKUSED = ?, CHARGELEASEDSTOCKNEW = ?,  " +
				"CHARGELEASEDSTOCKUSED = ?, STOCKCHARGETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				"where CUSTOMER_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from CUSTOMERSTOCKCHARGEINFO where CUSTOMER_ID = ? ";
	}

	/**
	 * "for update" locks the customer's row while returning its last writer and timestamp.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSTOCKCHARGEINFO where CUSTOMER_ID = ? for update ";
	}

	@Override
	public ArrayList<CustomerStockChargeInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerStockChargeInfo obj, long sysUserID) throws Exception {
		return createOrStore(stmt, obj, sysUserID, true);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerStockChargeInfo obj) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// The single placeholder is the CUSTOMER_ID in the LOAD query.
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A missing row raises SQLException carrying the NO_DATA_FOUND code instead of leaving
			// obj unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is CUSTOMER_ID, which obj already holds, so reading starts at column 2.
			index = 2;
			// Only "Y" gives true; "N", any other text or SQL NULL gives false.
			obj.setChargeGeneralStockNew("Y".equals(rs.getString(index++)));
			obj.setChargeGeneralStockUsed("Y".equals(rs.getString(index++)));
			obj.setChargeCRStockNew("Y".equals(rs.getString(index++)));
			obj.setChargeCRStockUsed("Y".equals(rs.getString(index++)));
			obj.setChargeCOGStockNew("Y".equals(rs.getString(index++)));
			obj.setChargeCOGStockUsed("Y".equals(rs.getString(index++)));
			obj.setChargeLeasedStockNew("Y".equals(rs.getString(index++)));
			obj.setChargeLeasedStockUsed("Y".equals(rs.getString(index++)));
			obj.setStockChargeType(rs.getInt(index++));
			obj.setSystemUserID(rs.getLong(index++));
			obj.setTimestamp(rs.getTimestamp(index++));		
		} finally {
			// Only the result set is closed, because the statement is owned by the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public void store(PreparedStatement stmt, CustomerStockChargeInfo obj, long sysUserID) throws Exception {
		createOrStore(stmt, obj, sysUserID, false);
	}

	/**
	 * Bind positions shift with isCreate: for an insert the ID is at 1, the flags at 2–9, the type
	 * at 10, the user at 11 and the time at 12; for an update the flags are at 1–8 and the ID is
	 * at 12.
	 */
	public long createOrStore(PreparedStatement stmt, CustomerStockChargeInfo cstm, long sysUserID, boolean isCreate) throws Exception {
		long id = 0;
		int rows = 0;
		int index = 1;
		
		if (isCreate) {
			stmt.setLong(index++, cstm.getID());
		}
		stmt.setString(index++, cstm.isChargeGeneralStockNew() ? "Y" : "N");
		stmt.setString(index++, cstm.isChargeGeneralStockUsed()? "Y" : "N");
		stmt.setString(index++, cstm.isChargeCRStockNew() ? "Y" : "N");
		stmt.setString(index++, cstm.isChargeCRStockUsed() ? "Y" : "N");
		stmt.setString(index++, cstm.isChargeCOGStockNew() ? "Y" : "N");
		stmt.setString(index++, cstm.isChargeCOGStockUsed() ? "Y" : "N");
		stmt.setString(index++, cstm.isChargeLeasedStockNew() ? "Y" : "N");
		stmt.setString(index++, cstm.isChargeLeasedStockUsed() ? "Y" : "N");
		stmt.setInt(index++, cstm.getStockChargeType());
		// The row records the sysUserID argument and the current clock, not the user or timestamp
		// already held in cstm.
		stmt.setLong (index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!isCreate) {
			stmt.setLong(index++, cstm.getID());
		}
		rows = stmt.executeUpdate();
		// An update that matches no row is reported as NO_DATA_FOUND; insert row counts are not
		// checked.
		if (!isCreate && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// id is never reassigned, so both create and store get 0.
		return id;
	}

	@Override
	public CustomerStockChargeInfo getCustomerStockChargeInfo(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		CustomerStockChargeInfo customerStockChargeInfo = null;
		
		try {
			// Only the key is selected, as an existence check before the full load.
			sqlStatement = 
				"select CSC.CUSTOMER_ID\n" +
			    "  from CUSTOMERSTOCKCHARGEINFO CSC\n" +
			    " where CSC.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			
			if(rs.next()) {
				customerStockChargeInfo = new CustomerStockChargeInfo(rs.getLong(1));
				// The inherited load runs the LOAD query through loadInfo to fill the remaining
				// fields.
				this.load(customerStockChargeInfo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		// Stays null when the customer has no row.
		return customerStockChargeInfo;
	}
}
