/*
 * Reads and writes the prep charges of customers, one CUSTOMERPREPCHARGE row per charge, held as
 * children of the customer whose ID fills CUSTOMER_ID. The insert, update and delete go to the
 * parent constructor. create and store fill those prepared statements through bindValues, and
 * loadInfo and every list read through readDataIntoObject, so all of them depend on the column
 * order of FIELDS. getActualPrice uses the private select to pick the charge that applies on a
 * date.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.customer.Customer;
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
 * Delegate of CustomerPrepCharge (CUSTOMERPREPCHARGE).
 */
@Repository
public class PDCustomerPrepCharge extends PDPOChild<CustomerPrepCharge> implements IPDCustomerPrepCharge {

	private static final String FIELDS = "CUSTOMERPREPCHARGE_ID,CUSTOMER_ID,PRICE,STARTDATE,REASONCODE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerPrepCharge() {
		// The insert takes all seven FIELDS columns. The update leaves out the ID and CUSTOMER_ID,
		// so a charge keeps its customer once written, and takes the ID as its sixth parameter.
		super("insert into CUSTOMERPREPCHARGE (" + FIELDS + ") values (" + getParams(7) + ")",
				"update CUSTOMERPREPCHARGE set PRICE = ?, STARTDATE = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERPREPCHARGE_ID = ?",
				"delete from CUSTOMERPREPCHARGE where CUSTOMERPREPCHARGE_ID = ?");
		TABLENAME = "CUSTOMERPREPCHARGE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERPREPCHARGE where CUSTOMERPREPCHARGE_ID = ?";
		// Selects the user and timestamp of one charge with for update, which locks that row until
		// the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERPREPCHARGE where CUSTOMERPREPCHARGE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerPrepCharge o, long sysUserID) throws Exception {
		// The ID binds to parameter 1 and the customer to 2. bindValues fills 3 to 7 with price,
		// start date, reason code, user and time, which matches the seven placeholders of
		// getParams(7). The ID is set on the object before execute, so the object holds it even if
		// the insert then fails.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERPREPCHARGE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerPrepCharge o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// bindValues fills parameters 1 to 5 and returns 6, the place of the ID in the where
		// clause. Zero updated rows means no charge has that ID, which is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerPrepCharge o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// A charge without a reason code is stored as SQL NULL, which readDataIntoObject turns
		// back into a null reason code.
		if (o.getReasonCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReasonCode().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The time written is the moment of binding, not the object's timestamp, and the object is
		// not given this time here.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerPrepCharge o) throws Exception {
		// Only the result set is closed here; the statement comes from the caller and stays open.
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
	public int readDataIntoObject(ResultSet rs, CustomerPrepCharge o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The customer column has no NULL check, so a NULL CUSTOMER_ID would become a customer
		// with ID 0.
		o.setCustomer(new Customer(rs.getLong(idx++)));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		// getLong gives 0 for NULL, so wasNull is what tells a missing reason code from an ID of
		// 0.
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerPrepCharge) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerPrepCharge " + po.getID();
	}

	@Override
	public ArrayList<CustomerPrepCharge> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERPREPCHARGE where CUSTOMER_ID = ? order by CUSTOMERPREPCHARGE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerPrepCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerPrepCharge> result = new ArrayList<CustomerPrepCharge>();
		try {
			// A null where clause means no criteria: every charge is listed and nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERPREPCHARGE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERPREPCHARGE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerPrepCharge o = new CustomerPrepCharge();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerPrepCharge> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerPrepCharge> result = new ArrayList<CustomerPrepCharge>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerPrepCharge o = new CustomerPrepCharge();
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
	public IPOPrice getActualPrice(long customerID, Date endDate, long reasonCodeID) throws ServerArchipelException {
		// the customer's charge of the reason code (or without one, when reasonCodeID is none) that started last by the date
		ArrayList<CustomerPrepCharge> charges = select("select " + FIELDS + " from CUSTOMERPREPCHARGE where CUSTOMER_ID = ? and STARTDATE <= ?"
				+ " and (REASONCODE_ID = ? or (? <= 0 and REASONCODE_ID is null)) order by STARTDATE desc", customerID, endDate, reasonCodeID,
				reasonCodeID);
		// Rows come newest start first, so the head of the list is the charge in force on endDate.
		// For example, with starts on days 1 and 10 and endDate on day 5, only the day-1 charge
		// passes STARTDATE <= ? and is returned. No match gives null.
		return charges.isEmpty() ? null : charges.get(0);
	}
}
