package obvatia.dal.scan;

import obvatia.bl.scan.BundleSortBox;
import obvatia.bl.scan.UniqueItem;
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
 * Delegate of BundleSortBox (BUNDLESORTBOX).
 */
@Repository
public class PDBundleSortBox extends PersistenceDelegate<BundleSortBox> implements IPDBundleSortBox {

	private static final String FIELDS = "BUNDLESORTBOX_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDBundleSortBox() {
		CREATE = "insert into BUNDLESORTBOX (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update BUNDLESORTBOX set SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUNDLESORTBOX_ID = ?";
		REMOVE = "delete from BUNDLESORTBOX where BUNDLESORTBOX_ID = ?";
		TABLENAME = "BUNDLESORTBOX";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BUNDLESORTBOX where BUNDLESORTBOX_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUNDLESORTBOX where BUNDLESORTBOX_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, BundleSortBox o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "BUNDLESORTBOX");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BundleSortBox o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BundleSortBox o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BundleSortBox o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, BundleSortBox o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<BundleSortBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BundleSortBox> result = new ArrayList<BundleSortBox>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from BUNDLESORTBOX"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BUNDLESORTBOX_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BundleSortBox o = new BundleSortBox();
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
	private ArrayList<BundleSortBox> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BundleSortBox> result = new ArrayList<BundleSortBox>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BundleSortBox o = new BundleSortBox();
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
	public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID, long productID, long sizeID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean existsBundleSortBoxContent(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateUIWhenRemoveBundleSortBox(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public BundleSortBox getBundleSortBoxWithContents(int number, long productID, long sizeID, long customerID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void getBundleSortBoxForScan(UniqueItem arg0, long arg1) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
