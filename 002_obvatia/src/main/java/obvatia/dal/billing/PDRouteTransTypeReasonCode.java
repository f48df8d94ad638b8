package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransTypeReasonCode;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDReasonCode;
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
 * Delegate of RouteTransTypeReasonCode (ROUTETRANSTYPEREASONCODE), stored with its route transaction type.
 */
@Repository
public class PDRouteTransTypeReasonCode extends PDPOChild<RouteTransTypeReasonCode> implements IPDRouteTransTypeReasonCode {

	private static final String FIELDS = "ROUTETRANSTYPEREASONCODE_ID,ROUTETRANSACTIONTYPE_ID,REASONCODE_ID,SYSTEMUSER_ID,TIMESTAMP";

	/** the rows of one route transaction type, by the code of their reason code */
	private static final String FOR_TYPE = "select T.ROUTETRANSTYPEREASONCODE_ID,T.ROUTETRANSACTIONTYPE_ID,T.REASONCODE_ID,T.SYSTEMUSER_ID,T.TIMESTAMP from ROUTETRANSTYPEREASONCODE T, REASONCODE R"
			+ " where T.ROUTETRANSACTIONTYPE_ID = ? and R.REASONCODE_ID = T.REASONCODE_ID order by R.CODE";

	private IPDReasonCode pdReasonCode;

	public PDRouteTransTypeReasonCode() {
		super("insert into ROUTETRANSTYPEREASONCODE (" + FIELDS + ") values (" + getParams(5) + ")",
				"update ROUTETRANSTYPEREASONCODE set ROUTETRANSACTIONTYPE_ID = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSTYPEREASONCODE_ID = ?",
				"delete from ROUTETRANSTYPEREASONCODE where ROUTETRANSTYPEREASONCODE_ID = ?");
		TABLENAME = "ROUTETRANSTYPEREASONCODE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ROUTETRANSTYPEREASONCODE where ROUTETRANSTYPEREASONCODE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTETRANSTYPEREASONCODE where ROUTETRANSTYPEREASONCODE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, RouteTransTypeReasonCode o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ROUTETRANSTYPEREASONCODE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, parentID, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, RouteTransTypeReasonCode o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, parentID, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the type, the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, long parentID, RouteTransTypeReasonCode o, long sysUserID) throws SQLException {
		o.setRouteTransactionTypeID(parentID);
		stmt.setLong(idx++, parentID);
		if (o.getReasonCode() != null) {
			stmt.setLong(idx++, o.getReasonCode().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteTransTypeReasonCode o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, RouteTransTypeReasonCode o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setRouteTransactionTypeID(rs.getLong(idx++));
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<RouteTransTypeReasonCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteTransTypeReasonCode> result = new ArrayList<RouteTransTypeReasonCode>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ROUTETRANSTYPEREASONCODE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ROUTETRANSTYPEREASONCODE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteTransTypeReasonCode o = new RouteTransTypeReasonCode();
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
	protected long getParentID(PersistentObject po) {
		return ((RouteTransTypeReasonCode) po).getRouteTransactionTypeID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "RouteTransTypeReasonCode " + po.getID();
	}

	/** the type's rows, each with its reason code's code and descriptions, as its grid shows them */
	@Override
	public ArrayList<RouteTransTypeReasonCode> loadAll(long parentID) throws ServerArchipelException {
		return getReasonCodesForSpecificRouteTransactionType(parentID);
	}

	/** the reason codes of the rows, each with its code and descriptions */
	private <E> ArrayList<E> withReasonCodes(ArrayList<RouteTransTypeReasonCode> rows, boolean reasonCodesOnly) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (RouteTransTypeReasonCode row : rows) {
			if (row.getReasonCode() != null) {
				row.setReasonCode(pdReasonCode.getReasonCodeAndDesc(row.getReasonCode().getID()));
			}
			if (!reasonCodesOnly) {
				result.add(row);
			} else if (row.getReasonCode() != null) {
				result.add(row.getReasonCode());
			}
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<RouteTransTypeReasonCode> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteTransTypeReasonCode> result = new ArrayList<RouteTransTypeReasonCode>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteTransTypeReasonCode o = new RouteTransTypeReasonCode();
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

	/** the reason codes (ReasonCode) that a route transaction of the type may be given, by code */
	@Override
	public ArrayList getAvailableReasonCodesForRouteTrans(long routeTransactionType_ID) throws ServerArchipelException {
		return withReasonCodes(select(FOR_TYPE, Long.valueOf(routeTransactionType_ID)), true);
	}

	/** the type's rows, each with its reason code's code and descriptions, by code */
	@Override
	public ArrayList getReasonCodesForSpecificRouteTransactionType(long routeTransactionType_ID) throws ServerArchipelException {
		return withReasonCodes(select(FOR_TYPE, Long.valueOf(routeTransactionType_ID)), false);
	}

	/** every row, by type and reason code; the handheld has the reason codes themselves from their own download */
	@Override
	public ArrayList<RouteTransTypeReasonCode> getAllTransTypeReasonCodesForRA() throws ServerArchipelException {
		return select("select " + FIELDS + " from ROUTETRANSTYPEREASONCODE where REASONCODE_ID is not null order by ROUTETRANSACTIONTYPE_ID, REASONCODE_ID");
	}
}
