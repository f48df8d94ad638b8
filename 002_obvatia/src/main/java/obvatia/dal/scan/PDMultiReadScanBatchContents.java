package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.bl.scan.MultiReadExchangeCartSoilInscans;
import obvatia.bl.scan.MultiReadFlagScanBatchContents;
import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadInscanContinuousBatchContents;
import obvatia.bl.scan.MultiReadOutscanBatchContentsLine;
import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.bl.scan.MultiReadOutscanPoolScanAndCountBatchContents;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MultiReadScanBatchContents (MULTIREADSCANBATCHCONTENTS).
 */
@Repository
public class PDMultiReadScanBatchContents extends PersistenceDelegate<MultiReadScanBatchContents> implements IPDMultiReadScanBatchContents {

	private static final String FIELDS = "MULTIREADSCANBATCHCONTENTS_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDMultiReadScanBatchContents() {
		CREATE = "insert into MULTIREADSCANBATCHCONTENTS (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update MULTIREADSCANBATCHCONTENTS set SYSTEMUSER_ID = ?, TIMESTAMP = ? where MULTIREADSCANBATCHCONTENTS_ID = ?";
		REMOVE = "delete from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ?";
		TABLENAME = "MULTIREADSCANBATCHCONTENTS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadScanBatchContents o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MULTIREADSCANBATCHCONTENTS");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadScanBatchContents o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MultiReadScanBatchContents o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadScanBatchContents o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, MultiReadScanBatchContents o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<MultiReadScanBatchContents> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatchContents> result = new ArrayList<MultiReadScanBatchContents>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MULTIREADSCANBATCHCONTENTS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MULTIREADSCANBATCHCONTENTS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadScanBatchContents o = new MultiReadScanBatchContents();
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
	private ArrayList<MultiReadScanBatchContents> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatchContents> result = new ArrayList<MultiReadScanBatchContents>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadScanBatchContents o = new MultiReadScanBatchContents();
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
	public void createOrUpdateContentsForVirtualBundles(MultiReadScanBatchContents line) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getBatchContentsForStackCheckGrouped(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getExceptionLinesForStackCheckGrouped(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getBatchContentsForStackCheck(long multiScanBatchID, int subBatchNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadInscanBatchContents> getBatchContentsForInscan(long multiScanBatchID, boolean groupBySize) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadFlagScanBatchContents> getBatchContentsForFlagScan(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getPNLForOutscanPool(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getContainerBatchContentsForOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForRewashContinuous(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadOutscanBatchContentsLine> getBatchContentsForOutscan(long multiScanBatchID, boolean scanByRoute, boolean showDepartment, boolean showWearer) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteContentsForBatch(Connection connection, long multiReadScanBatchId, ArrayList<String> idCodes) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPoolTrackingOnly(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadOutscanPoolScanAndCountBatchContents> getBatchContentsForOutscanPoolScanAndCount(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadExchangeCartCleanReturn> getMultiReadExchangeCartCleanReturnCollection(long multiReadBatchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<MultiReadExchangeCartSoilInscans> getMultiReadExchangeSoilWeighingCollection(long multiReadBatchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getNoScannedBundles(long multiScanBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
