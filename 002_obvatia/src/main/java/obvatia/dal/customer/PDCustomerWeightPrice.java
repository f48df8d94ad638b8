/*
 * Persists the prices per weighing category per customer as child rows of
 * WEIGHINGCATEGPERCUSTOMER; the parent's ID is the second column. The constructor hands the
 * insert, update and delete statements to PDPOChild and sets the load and lock statements. create
 * and store bind their values through bindValues, and every read goes through readDataIntoObject.
 * So the column order of FIELDS, the placeholders of both statements and the two binding and
 * reading methods must change together. getCollection, unlike loadAll, also loads each price's
 * parent and that parent's weighing category.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWeightPrice;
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
 * Delegate of CustomerWeightPrice (CUSTOMERWEIGHTPRICE).
 */
@Repository
public class PDCustomerWeightPrice extends PDPOChild<CustomerWeightPrice> implements IPDCustomerWeightPrice {

	/**
	 * Ten columns in the order create binds them: the ID, the parent ID, then the eight that
	 * bindValues binds; getParams(10) depends on this count.
	 */
	private static final String FIELDS = "CUSTOMERWEIGHTPRICE_ID,WEIGHINGCATEGPERCUSTOMER_ID,PRICE,STARTDATE,CREATIONUSER_ID,RATIFICATIONSTARTDATE,RATIFICATIONUSER_ID,SOIL,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerWeightPrice() {
		// The insert fills placeholder 1 with the ID, 2 with the parent and 3 to 10 with
		// bindValues. The update has nine placeholders, the eight values and then the ID, and
		// never changes the parent.
		super("insert into CUSTOMERWEIGHTPRICE (" + FIELDS + ") values (" + getParams(10) + ")",
				"update CUSTOMERWEIGHTPRICE set PRICE = ?, STARTDATE = ?, CREATIONUSER_ID = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, SOIL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERWEIGHTPRICE_ID = ?",
				"delete from CUSTOMERWEIGHTPRICE where CUSTOMERWEIGHTPRICE_ID = ?");
		TABLENAME = "CUSTOMERWEIGHTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERWEIGHTPRICE where CUSTOMERWEIGHTPRICE_ID = ?";
		// Locks the row with for update while reading who last wrote it and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWEIGHTPRICE where CUSTOMERWEIGHTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerWeightPrice o, long sysUserID) throws Exception {
		// The new ID is taken before the insert and set on the object, so the caller holds it once
		// create returns.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERWEIGHTPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues then fills placeholders 3 to 10.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerWeightPrice o, long sysUserID) throws Exception {
		// Starting at 1, bindValues returns 9, the placeholder of the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update of no rows means the row no longer exists, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerWeightPrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		// A null start date is bound as SQL null.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, o.getCreationUserID());
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new java.sql.Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setLong(idx++, o.getRatificationUserID());
		// The flag is stored as Y or N; on reading, only Y becomes true.
		stmt.setString(idx++, o.isSoil() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// Each insert or update stamps the row with the current time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerWeightPrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerWeightPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long weighingCategPercustomerID = rs.getLong(idx++);
		// wasNull refers to the parent column just read; a null parent gives a null reference,
		// otherwise an object holding only the ID.
		o.setWeighingCategPercustomer(rs.wasNull() ? null : new WeighingCategoryPerCustomer(weighingCategPercustomerID));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		// getLong gives 0 for a null column, so missing user IDs come back as 0.
		o.setCreationUserID(rs.getLong(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		o.setSoil("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Started at 1, this returns 11.
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerWeightPrice) po).getWeighingCategPercustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerWeightPrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerWeightPrice> loadAll(long parentID) throws ServerArchipelException {
		// Only the price rows are read here, ordered by ID; the parent objects hold just their
		// IDs.
		return select("select " + FIELDS + " from CUSTOMERWEIGHTPRICE where WEIGHINGCATEGPERCUSTOMER_ID = ? order by CUSTOMERWEIGHTPRICE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerWeightPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Runs on the criteria before the where clause is built from them.
		takeOffPriceGridChoices(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWeightPrice> result = new ArrayList<CustomerWeightPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERWEIGHTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERWEIGHTPRICE_ID");
			// Without a where clause the statement has no placeholders, so nothing is bound.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWeightPrice o = new CustomerWeightPrice();
				readDataIntoObject(rs, o, 1);
				loadInfoOf(o.getWeighingCategPercustomer());
				// The weighing category is reached through the parent, so a price without a parent
				// passes null here.
				loadInfoOf(o.getWeighingCategPercustomer() == null ? null : o.getWeighingCategPercustomer().getWeighingCategory());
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
		// For example, a criterion on customer compares the customer ID of the price's weighing
		// category per customer; any other property is used as the column name.
		return "customer".equals(property) ? "(select W.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER W where W.WEIGHINGCATEGPERCUSTOMER_ID = CUSTOMERWEIGHTPRICE.WEIGHINGCATEGPERCUSTOMER_ID)" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerWeightPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWeightPrice> result = new ArrayList<CustomerWeightPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The parameters are bound in order from placeholder 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWeightPrice o = new CustomerWeightPrice();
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
}
