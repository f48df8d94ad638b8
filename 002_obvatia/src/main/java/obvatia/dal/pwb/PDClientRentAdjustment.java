package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ClientRentAdjustment (CLIENTRENTADJUSTMENT).
 */
@Repository
public class PDClientRentAdjustment extends PDPOChild<ClientRentAdjustment> implements IPDClientRentAdjustment {

	private static final String FIELDS = "CLIENTRENTADJUSTMENT_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDClientRentAdjustment() {
		super("insert into CLIENTRENTADJUSTMENT (" + FIELDS + ") values (" + getParams(3) + ")",
				"update CLIENTRENTADJUSTMENT set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENTRENTADJUSTMENT_ID = ?",
				"delete from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ?");
		TABLENAME = "CLIENTRENTADJUSTMENT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ClientRentAdjustment o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CLIENTRENTADJUSTMENT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ClientRentAdjustment o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ClientRentAdjustment o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientRentAdjustment o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ClientRentAdjustment o, int idx) throws SQLException {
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
		return "ClientRentAdjustment " + po.getID();
	}

	@Override
	public ArrayList<ClientRentAdjustment> loadAll(long parentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ClientRentAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientRentAdjustment> result = new ArrayList<ClientRentAdjustment>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLIENTRENTADJUSTMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CLIENTRENTADJUSTMENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ClientRentAdjustment o = new ClientRentAdjustment();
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
	private ArrayList<ClientRentAdjustment> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientRentAdjustment> result = new ArrayList<ClientRentAdjustment>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ClientRentAdjustment o = new ClientRentAdjustment();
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
	public boolean existsClientRentAdjustment(long customerID, long productID, long sizeID, long finMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public double findPriceForClientRentAdjustment(long productID, long sizeID, long finishMethID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ClientRentAdjustment> loadAllForClientRentAdjustmentsScreen(long clientID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ClientRentAdjustmentView> loadAllForClientScreen(long clientID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ClientRentAdjustment loadClientRentAdjustment(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ClientRentAdjustmentView loadClientRentAdjustmentView(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean verifyNegativeRent(long clientID, long productID, long sizeID, long finMethodID, Date arg4, long clientRentAdjID, int qty) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
