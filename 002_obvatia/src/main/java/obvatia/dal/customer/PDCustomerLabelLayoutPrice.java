/*
 * Stores the label layout prices of customers, one row per label type and start date, as children
 * of a customer whose ID fills CUSTOMER_ID. The parent class receives the insert, update and
 * delete statements in its constructor and supplies the parent ID that create binds. Writing goes
 * through bindValues and reading through readDataIntoObject, both in FIELDS order. getActualPrice
 * and loadAll run their own queries through select.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerLabelLayoutPrice (CUSTOMERLABELLAYOUTPRICE).
 */
@Repository
public class PDCustomerLabelLayoutPrice extends PDPOChild<CustomerLabelLayoutPrice> implements IPDCustomerLabelLayoutPrice {

	/**
	 * CUSTOMER_ID is the second column. It is written only on insert and read back as the parent.
	 */
	private static final String FIELDS = "CUSTOMERLABELLAYOUTPRICE_ID,CUSTOMER_ID,LABELTYPE,PRICE,STARTDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerLabelLayoutPrice() {
		// 7 parameters on insert; the update leaves CUSTOMER_ID alone, so a price stays with the
		// customer it was created for.
		super("insert into CUSTOMERLABELLAYOUTPRICE (" + FIELDS + ") values (" + getParams(7) + ")",
				"update CUSTOMERLABELLAYOUTPRICE set LABELTYPE = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERLABELLAYOUTPRICE_ID = ?",
				"delete from CUSTOMERLABELLAYOUTPRICE where CUSTOMERLABELLAYOUTPRICE_ID = ?");
		TABLENAME = "CUSTOMERLABELLAYOUTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERLABELLAYOUTPRICE where CUSTOMERLABELLAYOUTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERLABELLAYOUTPRICE where CUSTOMERLABELLAYOUTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerLabelLayoutPrice o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERLABELLAYOUTPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent customer's ID goes in position 2, and bindValues fills positions 3 to 7.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerLabelLayoutPrice o, long sysUserID) throws Exception {
		// The values take positions 1 to 5, and the ID goes in position 6 of the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerLabelLayoutPrice o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getLabelType());
		stmt.setDouble(idx++, o.getPrice());
		// The start date is kept as a timestamp, so getActualPrice's STARTDATE <= ? also compares
		// the time of day.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerLabelLayoutPrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerLabelLayoutPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The parent is rebuilt as a Customer that holds only its ID.
		o.setParentPriceObject(new Customer(rs.getLong(idx++)));
		o.setLabelType(rs.getInt(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Expects the parent price object to be set; it is the customer whose ID create writes
		// into CUSTOMER_ID.
		return ((CustomerLabelLayoutPrice) po).getParentPriceObject().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerLabelLayoutPrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerLabelLayoutPrice> loadAll(long parentID) throws ServerArchipelException {
		// All label types of the customer, in ID order.
		return select("select " + FIELDS + " from CUSTOMERLABELLAYOUTPRICE where CUSTOMER_ID = ? order by CUSTOMERLABELLAYOUTPRICE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerLabelLayoutPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerLabelLayoutPrice> result = new ArrayList<CustomerLabelLayoutPrice>();
		try {
			// A null where clause selects every row, and then no variables are bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERLABELLAYOUTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERLABELLAYOUTPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerLabelLayoutPrice o = new CustomerLabelLayoutPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read before the failure are
			// returned.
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
	private ArrayList<CustomerLabelLayoutPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerLabelLayoutPrice> result = new ArrayList<CustomerLabelLayoutPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// The parameters are bound in order from position 1 and must match the
				// placeholders of the statement.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerLabelLayoutPrice o = new CustomerLabelLayoutPrice();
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
	public IPOPrice getActualPrice(long customerID, Date endDate, int labelType) throws ServerArchipelException {
		// the customer's price of the label type that started last by the date
		ArrayList<CustomerLabelLayoutPrice> prices = select("select " + FIELDS + " from CUSTOMERLABELLAYOUTPRICE where CUSTOMER_ID = ? and LABELTYPE = ? and STARTDATE <= ?"
				+ " order by STARTDATE desc", customerID, labelType, endDate);
		// Sorting by STARTDATE desc makes the first row the price in force on the date. No price
		// started by then gives null.
		return prices.isEmpty() ? null : prices.get(0);
	}

	@Override
	public ArrayList<CustomerLabelLayoutPrice> loadAll(long customerID, int priceType) throws ServerArchipelException {
		// priceType is compared with LABELTYPE; the latest start date comes first.
		return select("select " + FIELDS + " from CUSTOMERLABELLAYOUTPRICE where CUSTOMER_ID = ? and LABELTYPE = ? order by STARTDATE desc", customerID, priceType);
	}
}
