/*
 * Maps customer repair prices between CustomerRepairPrice objects and rows of CUSTOMERREPAIRPRICE,
 * each row owned by a customer through CUSTOMER_ID. The constructor gives the base class its
 * insert, update and delete statements and sets the load and lock queries. create and store fill
 * those statements through the shared bindValues, so both keep one column order. Every read fills
 * objects through readDataIntoObject in the order of FIELDS. Only getCollection loads each repair
 * type in full; the other reads leave it as an object holding just its ID.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.scan.RepairType;
import obvatia.dal.DbUtils;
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
 * Delegate of CustomerRepairPrice (CUSTOMERREPAIRPRICE), the repair prices of a customer.
 */
@Repository
public class PDCustomerRepairPrice extends PDPOChild<CustomerRepairPrice> implements IPDCustomerRepairPrice {

	/**
	 * The insert placeholders, the update's set list (which drops the first two columns) and
	 * readDataIntoObject's index steps all follow this order, so a new column must go into each of
	 * them at the same place.
	 */
	private static final String FIELDS = "CUSTOMERREPAIRPRICE_ID,CUSTOMER_ID,REPAIRTYPE_ID,STARTDATE,PRICE,PRICEPERMINUTE,RATIFICATIONSTARTDATE,RATIFICATIONUSER_ID,RATIFICATIONTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerRepairPrice() {
		super("insert into CUSTOMERREPAIRPRICE (" + FIELDS + ") values (" + getParams(11) + ")",
				"update CUSTOMERREPAIRPRICE set REPAIRTYPE_ID = ?, STARTDATE = ?, PRICE = ?, PRICEPERMINUTE = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, RATIFICATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERREPAIRPRICE_ID = ?",
				"delete from CUSTOMERREPAIRPRICE where CUSTOMERREPAIRPRICE_ID = ?");
		TABLENAME = "CUSTOMERREPAIRPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERREPAIRPRICE where CUSTOMERREPAIRPRICE_ID = ?";
		// Locks the row and reads its last writer and write time; bindValues overwrites both on
		// every insert and update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERREPAIRPRICE where CUSTOMERREPAIRPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerRepairPrice o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so a failed insert still leaves
		// that ID on the object.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERREPAIRPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Placeholders 1 and 2 take the ID and the customer, and bindValues fills 3 to 11 with the
		// nine value columns, which makes the insert's eleven placeholders.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerRepairPrice o, long sysUserID) throws Exception {
		// The update sets nine columns before its where clause, so bindValues fills 1 to 9 and
		// returns 10, the place of the ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that touched no row means the ID is not in the table, and it is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerRepairPrice o, long sysUserID) throws SQLException {
		// A missing repair type is written as SQL NULL, and readDataIntoObject turns that NULL
		// back into null.
		if (o.getRepairType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRepairType().getID());
		}
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setDouble(idx++, o.getPricePerMinute());
		stmt.setDate(idx++, o.getRatificationStartDate());
		stmt.setLong(idx++, o.getRatificationUserID());
		stmt.setTimestamp(idx++, o.getRatificationTimestamp());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerRepairPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// Only the first row is read; a missing row raises the same NO_DATA_FOUND error that
			// store raises.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement stays with the caller that passed
			// it in.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerRepairPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCustomer(new Customer(rs.getLong(idx++)));
		// getLong gives 0 for NULL, so the wasNull check made right after it tells a missing
		// repair type apart from ID 0.
		long repairTypeID = rs.getLong(idx++);
		o.setRepairType(rs.wasNull() ? null : new RepairType(repairTypeID));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setPricePerMinute(rs.getDouble(idx++));
		o.setRatificationStartDate(rs.getDate(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		o.setRatificationTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerRepairPrice) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerRepairPrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerRepairPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERREPAIRPRICE where CUSTOMER_ID = ? order by CUSTOMERREPAIRPRICE_ID", parentID);
	}

	/**
	 * The prices of the customer that the criteria name ("customer", as the repair prices table asks; a repair price has no
	 * product, so its product selection does not apply), by repair type and the latest first, with their repair types.
	 */
	@Override
	public ArrayList<CustomerRepairPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no criteria or no "customer" condition, the ID stays 0; with several such
		// conditions, the last one wins. The value must be a Number, such as a Long or an Integer.
		long customerID = 0;
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++)
			if ("customer".equals(sc.getField(i)))
				customerID = ((Number) sc.getValue(i)).longValue();
		ArrayList<CustomerRepairPrice> result = select("select " + FIELDS + " from CUSTOMERREPAIRPRICE where CUSTOMER_ID = ? order by REPAIRTYPE_ID, STARTDATE desc",
				customerID);
		// Each repair type is read as an object holding only its ID, and genericLoad fills it.
		// That is one load per price, so ten prices make ten loads even when they share a type.
		for (CustomerRepairPrice o : result)
			if (o.getRepairType() != null)
				genericLoad(o.getRepairType());
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerRepairPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerRepairPrice> result = new ArrayList<CustomerRepairPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order, starting at placeholder 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerRepairPrice o = new CustomerRepairPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle; if that call returns, the rows read so
			// far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
