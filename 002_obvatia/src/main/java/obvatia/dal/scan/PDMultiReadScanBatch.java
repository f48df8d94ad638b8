package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatch;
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
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MultiReadScanBatch (MULTIREADSCANBATCH).
 */
@Repository
public class PDMultiReadScanBatch extends PersistenceDelegate<MultiReadScanBatch> implements IPDMultiReadScanBatch {

	private static final String FIELDS = "MULTIREADSCANBATCH_ID,SUBATCH,SYSTEMUSER_ID,TIMESTAMP";

	public PDMultiReadScanBatch() {
		CREATE = "insert into MULTIREADSCANBATCH (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update MULTIREADSCANBATCH set SUBATCH = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MULTIREADSCANBATCH_ID = ?";
		REMOVE = "delete from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
		TABLENAME = "MULTIREADSCANBATCH";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadScanBatch o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MULTIREADSCANBATCH");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadScanBatch o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MultiReadScanBatch o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getSubatch());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadScanBatch o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, MultiReadScanBatch o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSubatch(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<MultiReadScanBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatch> result = new ArrayList<MultiReadScanBatch>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MULTIREADSCANBATCH"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MULTIREADSCANBATCH_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadScanBatch o = new MultiReadScanBatch();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<MultiReadScanBatch> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatch> result = new ArrayList<MultiReadScanBatch>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadScanBatch o = new MultiReadScanBatch();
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

	@Override
	public int doMultiReadProcedureUnattended(long multiReadScanBatchID, int subBatchNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	/** the garments of the tags of a sub-batch (parameters: batch, sub-batch) that are in circulation at a customer */
	private static final String GARMENTS_AT_CUSTOMER = "from UNIQUEITEM UI join STAY S on S.STAY_ID = UI.STAY_ID join STATUS ST on ST.STATUS_ID = UI.STATUS_ID "
			+ "where S.STAYNR between 20 and 29 and ST.CODE in ('20', '30') and UI.PRIMARYID in (select C.IDCODE from MULTIREADSCANBATCHCONTENTS C "
			+ "where C.MULTIREADSCANBATCH_ID = ? and C.SUBBATCHNUMBER = ?)";

	/**
	 * The multi-read procedure of the inscan screen (2) on the tags of a sub-batch: validating (1) counts the garments in
	 * circulation at a customer; processing (2, or 3 to validate and process) scans them in: each gets a scan and moves to the
	 * laundry (garment stay 30). The procedures of the other screens are not written yet.
	 * @return the number of garments validated or scanned in
	 */
	@Override
	public int doMultiReadProcedure(int screenType, long multiReadScanBatchID, int subBatchNumber, int operationOnIDCodes, Map<String,String> params) throws ServerArchipelException {
		if (screenType != 2)
			throw new UnsupportedOperationException("multi-read procedure of screen " + screenType + " not written yet");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (operationOnIDCodes == 1) {
				stmt = Transaction.getConnection().prepareStatement("select count(*) " + GARMENTS_AT_CUSTOMER);
				stmt.setLong(1, multiReadScanBatchID);
				stmt.setInt(2, subBatchNumber);
				rs = stmt.executeQuery();
				rs.next();
				return rs.getInt(1);
			}
			java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
			long sysUserID = getSession().getSysUserProfile().getID();
			String laundry = "(select STAY_ID from STAY where STAYTYPE = 1 and STAYNR = 30)";
			stmt = Transaction.getConnection().prepareStatement("insert into SCAN (SCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, PRIMARYID, UNIQUEITEM_LINK_ID, "
					+ "CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, STAY_ID, STATUS_ID, PREVSTAY_ID, SYSTEMUSER_ID, TIMESTAMP) "
					+ "select SEQ_SCAN.NEXTVAL, UI.BUSINESSUNIT_ID, ?, UI.PRIMARYID, UI.UNIQUEITEM_ID, UI.RELATEDCUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, "
					+ laundry + ", UI.STATUS_ID, UI.STAY_ID, ?, ? " + GARMENTS_AT_CUSTOMER);
			stmt.setTimestamp(1, now);
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, now);
			stmt.setLong(4, multiReadScanBatchID);
			stmt.setInt(5, subBatchNumber);
			stmt.executeUpdate();
			stmt.close();
			stmt = Transaction.getConnection().prepareStatement("update UNIQUEITEM set PREVSTAY_ID = STAY_ID, STAY_ID = " + laundry + ", STAYCHANGEDATE = ?, "
					+ "LASTSCANDATE = ?, LASTINSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID in (select UI.UNIQUEITEM_ID " + GARMENTS_AT_CUSTOMER + ")");
			stmt.setTimestamp(1, now);
			stmt.setTimestamp(2, now);
			stmt.setTimestamp(3, now);
			stmt.setLong(4, sysUserID);
			stmt.setTimestamp(5, now);
			stmt.setLong(6, multiReadScanBatchID);
			stmt.setInt(7, subBatchNumber);
			return stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public int doStackCheckValidation(long multiReadScanBatchID, int stackSize) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long doStackCheckProcessing(long multiReadScanBatchID, int stackSize, int result) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int doCompleteBundleOutscan(long multiReadScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int doCompleteBundleReceiveScan(long multiReadScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int doUpPhaseProcessing(long multiReadScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int deleteMultiReadBatchesConnectedTo(long workstationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getVirtualNumber(long multiReadScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
