/*
 * Maps CustomerMinResValueAmount objects to and from CUSTOMERMINRESVALUEAMOUNT rows using the SQL
 * strings built in the constructor and the create, store and loadInfo hooks. The product list per
 * customer column is part of FIELDS, so every insert and update writes it directly and it is read
 * back as an object holding only the ID. create and store share bind, so the column order of
 * FIELDS, the UPDATE text, bind and readDataIntoObject must stay aligned.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The CustomerMinResValueAmount rows of the CUSTOMERMINRESVALUEAMOUNT table. The amount (the price of the object) is kept in
 * AMOUNT, where the price lookups of the product list per customer read it.
 */
@Repository
public class PDCustomerMinResValueAmount extends PersistenceDelegate<CustomerMinResValueAmount> implements IPDCustomerMinResValueAmount {
	/**
	 * Thirteen columns, in the order bind writes them after the ID and readDataIntoObject reads
	 * them.
	 */
	private static final String FIELDS = "customerminresvalueamount_id, amount, startdate, creationtimestamp, creationuserid, generalpricelist_id, lastactivedefinedprice, priority, ratificationstartdate, volume, productlistpercustomer_id, systemuser_id, timestamp";

	public PDCustomerMinResValueAmount() {
		TABLENAME = "CUSTOMERMINRESVALUEAMOUNT";
		TABLENAME_ID = "CUSTOMERMINRESVALUEAMOUNT_ID";
		TABLE_FIELDS = FIELDS;
		// Thirteen placeholders: the ID from create at 1, then bind's twelve values at 2 to 13.
		CREATE = "insert into CUSTOMERMINRESVALUEAMOUNT (" + FIELDS + ") values (" + getParams(13) + ")";
		// productlistpercustomer_id is set directly, so storing an object without a product list
		// writes NULL into it; the ID is placeholder 13.
		STORE = "update CUSTOMERMINRESVALUEAMOUNT set amount = ?, startdate = ?, creationtimestamp = ?, creationuserid = ?, generalpricelist_id = ?, lastactivedefinedprice = ?, priority = ?, ratificationstartdate = ?, volume = ?, productlistpercustomer_id = ?, systemuser_id = ?, timestamp = ? where customerminresvalueamount_id = ?";
		LOAD = "select " + FIELDS + " from CUSTOMERMINRESVALUEAMOUNT where customerminresvalueamount_id = ?";
		REMOVE = "delete from CUSTOMERMINRESVALUEAMOUNT where customerminresvalueamount_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CUSTOMERMINRESVALUEAMOUNT where customerminresvalueamount_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, CustomerMinResValueAmount obj, long sysUserID) throws SQLException {
		// Example: from idx 2 the twelve values land at 2..13 and 14 is returned; from idx 1 they
		// land at 1..12 and store puts the ID at 13.
		stmt.setDouble(idx++, obj.getPrice());
		stmt.setDate(idx++, obj.getStartDate());
		stmt.setTimestamp(idx++, obj.getCreationTimestamp());
		stmt.setLong(idx++, obj.getCreationUserID());
		// A missing general price list is written as NULL.
		if (obj.getGeneralPriceList() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getGeneralPriceList().getID());
		// Stored as Y or N; on reading, anything other than Y counts as false.
		stmt.setString(idx++, obj.isLastActiveDefinedPrice() ? "Y" : "N");
		stmt.setInt(idx++, obj.getPriority());
		stmt.setDate(idx++, obj.getRatificationStartDate());
		stmt.setInt(idx++, obj.getVolume());
		// Bound between volume and the user because that is its place in FIELDS and in STORE.
		if (obj.getProductListPerCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getProductListPerCustomer().getID());
		stmt.setLong(idx++, sysUserID);
		// Each create and store stamps the current clock time.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerMinResValueAmount obj, int idx) throws SQLException {
		// Reads the thirteen FIELDS columns from idx on and returns idx + 13.
		obj.setID(rs.getLong(idx++));
		obj.setPrice(rs.getDouble(idx++));
		obj.setStartDate(rs.getDate(idx++));
		obj.setCreationTimestamp(rs.getTimestamp(idx++));
		obj.setCreationUserID(rs.getLong(idx++));
		// Each nullable ID needs its own wasNull check right after its getLong, since getLong
		// returns 0 for NULL.
		long generalPriceListID = rs.getLong(idx++);
		obj.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		obj.setLastActiveDefinedPrice("Y".equals(rs.getString(idx++)));
		obj.setPriority(rs.getInt(idx++));
		obj.setRatificationStartDate(rs.getDate(idx++));
		obj.setVolume(rs.getInt(idx++));
		long productListPerCustomerID = rs.getLong(idx++);
		// A NULL column gives null; otherwise the result is a ProductListPerCustomer built only
		// from the ID.
		obj.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerMinResValueAmount obj, long sysUserID) throws Exception {
		// The ID is fetched and set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERMINRESVALUEAMOUNT");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerMinResValueAmount obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerMinResValueAmount obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// No row means NO_DATA_FOUND; only the first row is read.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			// The statement is the caller's, so only the result set is closed.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerMinResValueAmount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The constant condition lets select add criteria with "and".
		return select("select " + FIELDS + " from CUSTOMERMINRESVALUEAMOUNT where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<CustomerMinResValueAmount> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Without criteria or WHERE text the query returns every row, and no variables are
			// bound.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by customerminresvalueamount_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CustomerMinResValueAmount> result = new ArrayList<CustomerMinResValueAmount>();
			while (rs.next()) {
				CustomerMinResValueAmount obj = new CustomerMinResValueAmount();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns, the caller gets null rather than an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps criteria property names to qualified columns; unlike the other properties, price
		// maps to a column of a different name.
		if (property.equals("id"))
			return "CUSTOMERMINRESVALUEAMOUNT.CUSTOMERMINRESVALUEAMOUNT_ID";
		if (property.equals("price"))
			return "CUSTOMERMINRESVALUEAMOUNT.AMOUNT";
		if (property.equals("startDate"))
			return "CUSTOMERMINRESVALUEAMOUNT.STARTDATE";
		if (property.equals("creationTimestamp"))
			return "CUSTOMERMINRESVALUEAMOUNT.CREATIONTIMESTAMP";
		if (property.equals("creationUserID"))
			return "CUSTOMERMINRESVALUEAMOUNT.CREATIONUSERID";
		if (property.equals("generalPriceList"))
			return "CUSTOMERMINRESVALUEAMOUNT.GENERALPRICELIST_ID";
		if (property.equals("lastActiveDefinedPrice"))
			return "CUSTOMERMINRESVALUEAMOUNT.LASTACTIVEDEFINEDPRICE";
		if (property.equals("priority"))
			return "CUSTOMERMINRESVALUEAMOUNT.PRIORITY";
		if (property.equals("ratificationStartDate"))
			return "CUSTOMERMINRESVALUEAMOUNT.RATIFICATIONSTARTDATE";
		if (property.equals("productListPerCustomer"))
			return "CUSTOMERMINRESVALUEAMOUNT.PRODUCTLISTPERCUSTOMER_ID";
		if (property.equals("volume"))
			return "CUSTOMERMINRESVALUEAMOUNT.VOLUME";
		// Any other property name is passed on as the column name unchanged.
		return property;
	}
}
