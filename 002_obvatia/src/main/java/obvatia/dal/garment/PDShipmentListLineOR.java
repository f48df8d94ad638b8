package obvatia.dal.garment;

import obvatia.bl.garment.ShipmentListLineOR;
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
 * Delegate of ShipmentListLineOR (SHIPMENTLISTLINEOR).
 */
@Repository
public class PDShipmentListLineOR extends PersistenceDelegate<ShipmentListLineOR> implements IPDShipmentListLineOR {

	private static final String FIELDS = "QUANTITYSHIPPED";

	public PDShipmentListLineOR() {
		CREATE = "insert into SHIPMENTLISTLINEOR (" + FIELDS + ") values (" + getParams(1) + ")";
		STORE = "update SHIPMENTLISTLINEOR set  where QUANTITYSHIPPED = ?";
		REMOVE = "delete from SHIPMENTLISTLINEOR where QUANTITYSHIPPED = ?";
		TABLENAME = "SHIPMENTLISTLINEOR";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SHIPMENTLISTLINEOR where QUANTITYSHIPPED = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ShipmentListLineOR o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SHIPMENTLISTLINEOR");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ShipmentListLineOR o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ShipmentListLineOR o, long sysUserID) throws SQLException {
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ShipmentListLineOR o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ShipmentListLineOR o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<ShipmentListLineOR> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListLineOR> result = new ArrayList<ShipmentListLineOR>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SHIPMENTLISTLINEOR"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by QUANTITYSHIPPED");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListLineOR o = new ShipmentListLineOR();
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
	private ArrayList<ShipmentListLineOR> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListLineOR> result = new ArrayList<ShipmentListLineOR>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListLineOR o = new ShipmentListLineOR();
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
	public boolean existsShipmentListLineORForBUs(long uniqueORPackID, long producedByBUID, long currentBUID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ShipmentListLineOR getShipmentListLineORForUniqueItem(long uniqueItemID, long shipmentListORId) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
