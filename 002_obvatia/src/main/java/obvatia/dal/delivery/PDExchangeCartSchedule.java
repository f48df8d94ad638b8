/*
 * Persists the child rows of an exchange cart, each linking an optional day and an optional
 * delivery scheme to a numeric action. It follows the same PDPOChild pattern: create and store
 * receive the cart's ID, getParentID takes it from the object, and loadAll lists one cart's rows.
 * ACTION is the last column, after the user and the timestamp, and both binding and reading keep
 * that order.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ExchangeCartSchedule (EXCHANGECARTSCHEDULE).
 */
@Repository
public class PDExchangeCartSchedule extends PDPOChild<ExchangeCartSchedule> implements IPDExchangeCartSchedule {

	/**
	 * create binds the ID and the cart, and bindValues then fills day, scheme, user, timestamp and
	 * action in this order.
	 */
	private static final String FIELDS = "EXCHANGECARTSCHEDULE_ID,EXCHANGECART_ID,DAY_ID,DELIVERYSCHEME_ID,SYSTEMUSER_ID,TIMESTAMP,ACTION";

	public PDExchangeCartSchedule() {
		// The column list repeats FIELDS explicitly, with seven placeholders.
		super("insert into EXCHANGECARTSCHEDULE (EXCHANGECARTSCHEDULE_ID,EXCHANGECART_ID,DAY_ID,DELIVERYSCHEME_ID,SYSTEMUSER_ID,TIMESTAMP,ACTION) values (" + getParams(7) + ")",
				"update EXCHANGECARTSCHEDULE set DAY_ID = ?, DELIVERYSCHEME_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, ACTION = ? where EXCHANGECARTSCHEDULE_ID = ?",
				"delete from EXCHANGECARTSCHEDULE where EXCHANGECARTSCHEDULE_ID = ?");
		TABLENAME = "EXCHANGECARTSCHEDULE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EXCHANGECARTSCHEDULE where EXCHANGECARTSCHEDULE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EXCHANGECARTSCHEDULE where EXCHANGECARTSCHEDULE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ExchangeCartSchedule o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "EXCHANGECARTSCHEDULE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// With the cart at 2, bindValues starts at 3 and returns 8.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ExchangeCartSchedule o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user, the timestamp and the action, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ExchangeCartSchedule o, long sysUserID) throws SQLException {
		// A missing day or scheme is stored as a numeric NULL.
		if (o.getDay() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDay().getID());
		}
		if (o.getDeliveryScheme() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDeliveryScheme().getID());
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// The action is bound last, matching its place in FIELDS and in the set list.
		stmt.setLong(idx++, o.getAction());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ExchangeCartSchedule o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ExchangeCartSchedule o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setExchangeCart(new ExchangeCart(rs.getLong(idx++)));
		long dayID = rs.getLong(idx++);
		// wasNull tells NULL (null) apart from ID 0 for the day, and likewise for the scheme
		// below.
		o.setDay(rs.wasNull() ? null : new Day(dayID));
		long deliverySchemeID = rs.getLong(idx++);
		o.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(deliverySchemeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// A NULL action reads as 0, since getLong returns 0 and no wasNull check follows.
		o.setAction(rs.getLong(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The schedule must have a cart; a null cart throws a NullPointerException here.
		return ((ExchangeCartSchedule) po).getExchangeCart().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ExchangeCartSchedule " + po.getID();
	}

	@Override
	public ArrayList<ExchangeCartSchedule> loadAll(long parentID) throws ServerArchipelException {
		// Rows come in ID order.
		return select("select " + FIELDS + " from EXCHANGECARTSCHEDULE where EXCHANGECART_ID = ? order by EXCHANGECARTSCHEDULE_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ExchangeCartSchedule> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ExchangeCartSchedule> result = new ArrayList<ExchangeCartSchedule>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// The parameters fill placeholders 1 to n in order; loadAll passes the cart ID as
				// parameter 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ExchangeCartSchedule o = new ExchangeCartSchedule();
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
