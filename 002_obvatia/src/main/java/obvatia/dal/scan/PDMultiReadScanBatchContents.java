package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.bl.scan.MultiReadExchangeCartSoilInscans;
import obvatia.bl.scan.MultiReadFlagScanBatchContents;
import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadInscanContinuousBatchContents;
import obvatia.bl.scan.MultiReadOutscanBatchContentsLine;
import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.bl.scan.MultiReadOutscanPoolScanAndCountBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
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

	private static final String FIELDS = "MULTIREADSCANBATCHCONTENTS_ID,MULTIREADSCANBATCH_ID,IDCODE,SUBBATCHNUMBER,LASTSCANTIMESTAMP,"
			+ "UNIQUEITEMBATCHNUMBER,SYSTEMUSER_ID,TIMESTAMP";

	public PDMultiReadScanBatchContents() {
		CREATE = "insert into MULTIREADSCANBATCHCONTENTS (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update MULTIREADSCANBATCHCONTENTS set MULTIREADSCANBATCH_ID = ?, IDCODE = ?, SUBBATCHNUMBER = ?, LASTSCANTIMESTAMP = ?, "
				+ "UNIQUEITEMBATCHNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MULTIREADSCANBATCHCONTENTS_ID = ?";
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
		stmt.setLong(idx++, o.getMultiReadScanBatch().getID());
		stmt.setString(idx++, o.getIDCode());
		stmt.setInt(idx++, o.getSubBatchNumber());
		// a line read now unless it keeps the time of its last read
		stmt.setTimestamp(idx++, new java.sql.Timestamp(o.getLastScanTimestamp() != null ? o.getLastScanTimestamp().getTime() : System.currentTimeMillis()));
		stmt.setString(idx++, o.getUniqueItemBatchNumber());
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
		o.setMultiReadScanBatch(new MultiReadScanBatch(rs.getLong(idx++)));
		o.setIDCode(rs.getString(idx++));
		o.setSubBatchNumber(rs.getInt(idx++));
		o.setLastScanTimestamp(rs.getTimestamp(idx++));
		o.setUniqueItemBatchNumber(rs.getString(idx++));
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

	/**
	 * The garments of the batch counted by product (and by size when grouped by size), the tags of no garment left out.
	 */
	@Override
	public List<MultiReadInscanBatchContents> getBatchContentsForInscan(long multiScanBatchID, boolean groupBySize) throws ServerArchipelException {
		String size = groupBySize ? "SD.CODE" : "null";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<MultiReadInscanBatchContents> result = new ArrayList<MultiReadInscanBatchContents>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select nvl(PD.DESCRIPTION, P.CODE), " + size + ", count(distinct C.IDCODE) "
					+ "from MULTIREADSCANBATCHCONTENTS C join UNIQUEITEM UI on UI.PRIMARYID = C.IDCODE join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
					+ "left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? "
					+ "left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID where C.MULTIREADSCANBATCH_ID = ? "
					+ "group by nvl(PD.DESCRIPTION, P.CODE), " + size + " order by 1, 2");
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, multiScanBatchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadInscanBatchContents line = new MultiReadInscanBatchContents();
				line.setProductDescription(rs.getString(1));
				line.setSizeDescription(rs.getString(2));
				line.setQuantity(rs.getLong(3));
				result.add(line);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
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

	/**
	 * The tags of the batch, the last read first, each with the product of its garment as info and the reason it was rejected
	 * (0 when it was not); every line carries the number of the batch's tags that are garments not rejected.
	 */
	@Override
	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiScanBatchID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<MultiReadInscanContinuousBatchContents> result = new ArrayList<MultiReadInscanContinuousBatchContents>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select C.LASTSCANTIMESTAMP, C.IDCODE, nvl(PD.DESCRIPTION, P.CODE), "
					+ "(select count(distinct C2.IDCODE) from MULTIREADSCANBATCHCONTENTS C2 join UNIQUEITEM UI2 on UI2.PRIMARYID = C2.IDCODE "
					+ "where C2.MULTIREADSCANBATCH_ID = C.MULTIREADSCANBATCH_ID and C2.MULTIREADEXCEPTIONREASON_ID is null), nvl(C.MULTIREADEXCEPTIONREASON_ID, 0) "
					+ "from MULTIREADSCANBATCHCONTENTS C left join UNIQUEITEM UI on UI.PRIMARYID = C.IDCODE left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
					+ "left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? where C.MULTIREADSCANBATCH_ID = ? "
					+ "order by C.LASTSCANTIMESTAMP desc, C.IDCODE");
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, multiScanBatchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadInscanContinuousBatchContents line = new MultiReadInscanContinuousBatchContents();
				line.setScanTimestamp(rs.getTimestamp(1));
				line.setIDCode(rs.getString(2));
				line.setInfo(rs.getString(3));
				line.setApprovedItems(rs.getLong(4));
				line.setMultiReadEceptionID(rs.getLong(5));
				result.add(line);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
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
