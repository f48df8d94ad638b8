/*
 * Maps CUSTOMERWEIGHTDISCOUNT rows, each the child of a WEIGHINGCATEGPERCUSTOMER row, to
 * CustomerWeightDiscount objects and back, with every SQL text built once in the constructor
 * around the thirteen columns of FIELDS. create binds the new ID and the parent before the shared
 * bindValues, store binds bindValues before the ID, and readDataIntoObject reads FIELDS in that
 * same order. loadAll and the private select only read rows; getCollection also loads each row's
 * weighing category per customer and that parent's weighing category.
 * storeAllCustomerWeightDiscounts applies a mixed batch of lines by their flags.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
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
 * Delegate of CustomerWeightDiscount (CUSTOMERWEIGHTDISCOUNT).
 */
@Repository
public class PDCustomerWeightDiscount extends PDPOChild<CustomerWeightDiscount> implements IPDCustomerWeightDiscount {

	/**
	 * Column order shared by the insert, every select and readDataIntoObject; the ID comes first
	 * and the parent second, which create binds itself before bindValues.
	 */
	private static final String FIELDS = "CUSTOMERWEIGHTDISCOUNT_ID,WEIGHINGCATEGPERCUSTOMER_ID,CREATIONUSER_ID,DISCOUNT,PRIORITY,RATIFICATIONSTARTDATE,STARTDATE,RATIFICATIONUSER_ID,GENERALDISCOUNTLIST_ID,SOIL,CREATIONTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerWeightDiscount() {
		// The update sets eleven value columns but neither the ID nor the parent, so a stored
		// discount stays under its weighing category per customer.
		super("insert into CUSTOMERWEIGHTDISCOUNT (" + FIELDS + ") values (" + getParams(13) + ")",
				"update CUSTOMERWEIGHTDISCOUNT set CREATIONUSER_ID = ?, DISCOUNT = ?, PRIORITY = ?, RATIFICATIONSTARTDATE = ?, STARTDATE = ?, RATIFICATIONUSER_ID = ?, GENERALDISCOUNTLIST_ID = ?, SOIL = ?, CREATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERWEIGHTDISCOUNT_ID = ?",
				"delete from CUSTOMERWEIGHTDISCOUNT where CUSTOMERWEIGHTDISCOUNT_ID = ?");
		TABLENAME = "CUSTOMERWEIGHTDISCOUNT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERWEIGHTDISCOUNT where CUSTOMERWEIGHTDISCOUNT_ID = ?";
		// The for update keeps the selected row locked until the transaction ends; only the user
		// and timestamp columns are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWEIGHTDISCOUNT where CUSTOMERWEIGHTDISCOUNT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerWeightDiscount o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so the object holds it even if
		// execute throws.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERWEIGHTDISCOUNT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Worked order for the thirteen placeholders: 1 ID, 2 parent, then bindValues fills 3
		// creation user through 13 timestamp and returns 14, which is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerWeightDiscount o, long sysUserID) throws Exception {
		// Update order: bindValues fills 1 creation user through 11 timestamp and returns 12, the
		// slot of the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID; that is raised as an SQLException whose
		// vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerWeightDiscount o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getCreationUserID());
		// A null discount is written as SQL NULL; unboxing it for setDouble would throw a
		// NullPointerException.
		if (o.getDiscount() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setDouble(idx++, o.getDiscount());
		}
		stmt.setInt(idx++, o.getPriority());
		// Each date that can be null stays NULL; any other date is turned into a
		// java.sql.Timestamp of the same milliseconds.
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new java.sql.Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, o.getRatificationUserID());
		// A discount without a general discount list gets SQL NULL; otherwise only the list's ID
		// is stored.
		if (o.getGeneralDiscountList() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getGeneralDiscountList().getID());
		}
		// The soil flag is kept as the text Y or N.
		stmt.setString(idx++, o.isSoil() ? "Y" : "N");
		// The creation timestamp is written as the object holds it on every update too, so the
		// object must still carry it when stored.
		stmt.setTimestamp(idx++, o.getCreationTimestamp());
		stmt.setLong(idx++, sysUserID);
		// TIMESTAMP always takes the JVM's current time, so each insert and each update records
		// when it was written.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerWeightDiscount o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row fails with NO_DATA_FOUND before any field of the object is set.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// The statement is passed in by the caller, so only the result set is closed here.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerWeightDiscount o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setWeighingCategoryPerCustomer(new WeighingCategoryPerCustomer(rs.getLong(idx++)));
		o.setCreationUserID(rs.getLong(idx++));
		double vDiscount = rs.getDouble(idx++);
		// getDouble gives 0 for SQL NULL, so wasNull is what tells a missing discount (null) from
		// a real 0.
		o.setDiscount(rs.wasNull() ? null : vDiscount);
		o.setPriority(rs.getInt(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		long generalDiscountListID = rs.getLong(idx++);
		// Likewise wasNull turns a missing list into null rather than a list with ID 0.
		o.setGeneralDiscountList(rs.wasNull() ? null : new GeneralDiscountList(generalDiscountListID));
		// Only the exact text Y reads as true; N, NULL and any other value read as false.
		o.setSoil("Y".equals(rs.getString(idx++)));
		o.setCreationTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Read from index 1, as every caller here does, this returns 14.
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerWeightDiscount) po).getWeighingCategoryPerCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerWeightDiscount " + po.getID();
	}

	@Override
	public ArrayList<CustomerWeightDiscount> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERWEIGHTDISCOUNT where WEIGHINGCATEGPERCUSTOMER_ID = ? order by CUSTOMERWEIGHTDISCOUNT_ID", parentID);
	}

	@Override
	public ArrayList<CustomerWeightDiscount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Runs before getSQLWhere, so the where clause and its bind variables are built from the
		// criteria as this call leaves them.
		takeOffPriceGridChoices(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWeightDiscount> result = new ArrayList<CustomerWeightDiscount>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria getSQLWhere gives null, so the select has no where clause and
			// nothing is bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERWEIGHTDISCOUNT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERWEIGHTDISCOUNT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWeightDiscount o = new CustomerWeightDiscount();
				readDataIntoObject(rs, o, 1);
				// The row holds only the parent's ID; the parent is loaded first because its
				// weighing category is read from it on the next line.
				loadInfoOf(o.getWeighingCategoryPerCustomer());
				loadInfoOf(o.getWeighingCategoryPerCustomer().getWeighingCategory());
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names, the customer (as the customer's price grids ask) by its weighing category's */
	@Override
	public String getDBColumnByProperty(String property) {
		// Example: the property customer becomes a scalar subquery giving the CUSTOMER_ID of the
		// row's weighing category per customer; any other property is used unchanged as the column
		// name.
		return "customer".equals(property) ? "(select W.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER W where W.WEIGHINGCATEGPERCUSTOMER_ID = CUSTOMERWEIGHTDISCOUNT.WEIGHINGCATEGPERCUSTOMER_ID)" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerWeightDiscount> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWeightDiscount> result = new ArrayList<CustomerWeightDiscount>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order from index 1 with setObject, so their number and order
			// must match the statement's question marks.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWeightDiscount o = new CustomerWeightDiscount();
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
	public void storeAllCustomerWeightDiscounts(ArrayList lines) throws ServerArchipelException {
		// each line holds its own parent: 'I' creates, 'U' stores and 'D' removes it, as the prices helper does
		for (Object line : lines) {
			CustomerWeightDiscount discount = (CustomerWeightDiscount) line;
			switch (discount.getDbFlag()) {
			case 'I':
				create(discount);
				break;
			case 'U':
				store(discount);
				break;
			case 'D':
				remove(discount.getID());
				break;
			// Any other flag leaves the line untouched.
			default:
				break;
			}
		}
	}
}
