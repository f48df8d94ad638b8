/*
 * Persists the start and end dates stored per exchange cart as child rows of
 * EXCHANGECARTDELIVERYSTOP. Through the PDPOChild base, create and store receive the parent cart's
 * ID, getParentID takes that ID from the object's cart, and loadAll lists the rows of one cart.
 * The insert, update and delete SQL go to the base constructor, while the load and lock SQL are
 * set as fields.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ExchangeCartDeliveryStop (EXCHANGECARTDELIVERYSTOP).
 */
@Repository
public class PDExchangeCartDeliveryStop extends PDPOChild<ExchangeCartDeliveryStop> implements IPDExchangeCartDeliveryStop {

	/**
	 * create binds the ID at 1 and the cart at 2, and bindValues fills the rest in this order.
	 */
	private static final String FIELDS = "EXCHANGECARTDELIVERYSTOP_ID,EXCHANGECART_ID,STARTDATE,ENDDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDExchangeCartDeliveryStop() {
		super("insert into EXCHANGECARTDELIVERYSTOP (" + FIELDS + ") values (" + getParams(6) + ")",
				"update EXCHANGECARTDELIVERYSTOP set STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EXCHANGECARTDELIVERYSTOP_ID = ?",
				"delete from EXCHANGECARTDELIVERYSTOP where EXCHANGECARTDELIVERYSTOP_ID = ?");
		TABLENAME = "EXCHANGECARTDELIVERYSTOP";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EXCHANGECARTDELIVERYSTOP where EXCHANGECARTDELIVERYSTOP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EXCHANGECARTDELIVERYSTOP where EXCHANGECARTDELIVERYSTOP_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ExchangeCartDeliveryStop o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "EXCHANGECARTDELIVERYSTOP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// With the cart at 2, bindValues starts at 3 and returns 7.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ExchangeCartDeliveryStop o, long sysUserID) throws Exception {
		// bindValues fills indexes 1 to 4 and returns 5, which is where the ID goes.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ExchangeCartDeliveryStop o, long sysUserID) throws SQLException {
		// java.util.Date values are turned into java.sql.Date, so the column receives a date. A
		// missing date is bound as SQL NULL.
		stmt.setDate(idx++, o.getStartDate() == null ? null : new java.sql.Date(o.getStartDate().getTime()));
		stmt.setDate(idx++, o.getEndDate() == null ? null : new java.sql.Date(o.getEndDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ExchangeCartDeliveryStop o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ExchangeCartDeliveryStop o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The cart is a placeholder that holds only its ID.
		o.setExchangeCart(new ExchangeCart(rs.getLong(idx++)));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The stop must have a cart; a null cart throws a NullPointerException here.
		return ((ExchangeCartDeliveryStop) po).getExchangeCart().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ExchangeCartDeliveryStop " + po.getID();
	}

	@Override
	public ArrayList<ExchangeCartDeliveryStop> loadAll(long parentID) throws ServerArchipelException {
		// Rows come in ID order.
		return select("select " + FIELDS + " from EXCHANGECARTDELIVERYSTOP where EXCHANGECART_ID = ? order by EXCHANGECARTDELIVERYSTOP_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ExchangeCartDeliveryStop> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ExchangeCartDeliveryStop> result = new ArrayList<ExchangeCartDeliveryStop>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// The parameters fill placeholders 1 to n in order; loadAll passes the cart ID as
				// parameter 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ExchangeCartDeliveryStop o = new ExchangeCartDeliveryStop();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the caller gets the rows read before the error.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
