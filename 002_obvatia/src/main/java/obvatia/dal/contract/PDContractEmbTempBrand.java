package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbTempBrand;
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
 * Delegate of ContractEmbTempBrand (CONTRACTEMBTEMPBRAND).
 */
@Repository
public class PDContractEmbTempBrand extends PDPOChild<ContractEmbTempBrand> implements IPDContractEmbTempBrand {

	private static final String FIELDS = "CONTRACTEMBTEMPBRAND_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractEmbTempBrand() {
		super("insert into CONTRACTEMBTEMPBRAND (" + FIELDS + ") values (" + getParams(3) + ")",
				"update CONTRACTEMBTEMPBRAND set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTEMBTEMPBRAND_ID = ?",
				"delete from CONTRACTEMBTEMPBRAND where CONTRACTEMBTEMPBRAND_ID = ?");
		TABLENAME = "CONTRACTEMBTEMPBRAND";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTEMBTEMPBRAND where CONTRACTEMBTEMPBRAND_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTEMBTEMPBRAND where CONTRACTEMBTEMPBRAND_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractEmbTempBrand o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTEMBTEMPBRAND");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractEmbTempBrand o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractEmbTempBrand o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractEmbTempBrand o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractEmbTempBrand o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ContractEmbTempBrand " + po.getID();
	}

	@Override
	public ArrayList<ContractEmbTempBrand> loadAll(long parentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ContractEmbTempBrand> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTempBrand> result = new ArrayList<ContractEmbTempBrand>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTEMBTEMPBRAND"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTEMBTEMPBRAND_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTempBrand o = new ContractEmbTempBrand();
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
	private ArrayList<ContractEmbTempBrand> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTempBrand> result = new ArrayList<ContractEmbTempBrand>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTempBrand o = new ContractEmbTempBrand();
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
	public ArrayList<ContractEmbTempBrand> getAvailableContractEmblemTemplatesForBrand(long contractID, long brandID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
