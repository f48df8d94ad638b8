/*
 * Maps CustomerEasyCarePrice objects to and from CUSTOMEREASYCAREPRICE rows using the SQL strings
 * set up in the constructor and the create, store and loadInfo hooks, each of which takes a
 * statement prepared by its caller. create and store share bind, so the placeholder order of the
 * INSERT and UPDATE text must match the order of the set calls in bind. readDataIntoObject is the
 * matching reader for the FIELDS order and serves loadInfo and both list queries. The product list
 * per customer column is written but not read back, so getAllCustomerEasyCarePrices attaches the
 * parent to each loaded price itself.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerEasyCarePrice;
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
 * The CustomerEasyCarePrice rows of the CUSTOMEREASYCAREPRICE table.
 */
@Repository
public class PDCustomerEasyCarePrice extends PersistenceDelegate<CustomerEasyCarePrice> implements IPDCustomerEasyCarePrice {
	/**
	 * This column order is the order readDataIntoObject reads and bind writes after the ID;
	 * productlistpercustomer_id is left out, so LOAD and the list queries never fetch it.
	 */
	private static final String FIELDS = "customereasycareprice_id, price, startdate, creationtimestamp, creationuserid, generalpricelist_id, lastactivedefinedprice, priority, ratificationstartdate, volume, systemuser_id, timestamp";

	public PDCustomerEasyCarePrice() {
		TABLENAME = "CUSTOMEREASYCAREPRICE";
		TABLENAME_ID = "CUSTOMEREASYCAREPRICE_ID";
		TABLE_FIELDS = FIELDS;
		// Thirteen placeholders: the twelve FIELDS plus productlistpercustomer_id appended last,
		// which matches create binding the ID at 1 and bind filling 2 to 13.
		CREATE = "insert into CUSTOMEREASYCAREPRICE (" + FIELDS + ", productlistpercustomer_id) values (" + getParams(13) + ")";
		// coalesce keeps the stored product list when bind passes NULL for it, so saving a price
		// that was loaded without its parent does not detach the row; bind fills placeholders 1 to
		// 12 and the ID goes to 13.
		STORE = "update CUSTOMEREASYCAREPRICE set price = ?, startdate = ?, creationtimestamp = ?, creationuserid = ?, generalpricelist_id = ?, lastactivedefinedprice = ?, priority = ?, ratificationstartdate = ?, volume = ?, systemuser_id = ?, timestamp = ?, productlistpercustomer_id = coalesce(?, productlistpercustomer_id) where customereasycareprice_id = ?";
		LOAD = "select " + FIELDS + " from CUSTOMEREASYCAREPRICE where customereasycareprice_id = ?";
		REMOVE = "delete from CUSTOMEREASYCAREPRICE where customereasycareprice_id = ?";
		// Locks the row and returns the user and timestamp that bind rewrites on every save.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CUSTOMEREASYCAREPRICE where customereasycareprice_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, CustomerEasyCarePrice obj, long sysUserID) throws SQLException {
		// Example: called with idx 2 by create, the twelve values land at 2..13 and 14 is
		// returned; called with idx 1 by store, they land at 1..12 and 13 is returned for the ID.
		stmt.setDouble(idx++, obj.getPrice());
		stmt.setDate(idx++, obj.getStartDate());
		stmt.setTimestamp(idx++, obj.getCreationTimestamp());
		stmt.setLong(idx++, obj.getCreationUserID());
		// A missing general price list is stored as NULL, which readDataIntoObject turns back into
		// null through wasNull.
		if (obj.getGeneralPriceList() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getGeneralPriceList().getID());
		// The flag is kept as Y or N; readDataIntoObject treats anything but Y, including NULL, as
		// false.
		stmt.setString(idx++, obj.isLastActiveDefinedPrice() ? "Y" : "N");
		stmt.setInt(idx++, obj.getPriority());
		stmt.setDate(idx++, obj.getRatificationStartDate());
		stmt.setInt(idx++, obj.getVolume());
		stmt.setLong(idx++, sysUserID);
		// The change time is the clock at binding, not a value taken from the object, so every
		// create and store refreshes it.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Bound last because it is the last column of CREATE and the coalesce parameter of STORE.
		if (obj.getProductListPerCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getProductListPerCustomer().getID());
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerEasyCarePrice obj, int idx) throws SQLException {
		// Reads the twelve FIELDS columns from idx on and returns idx + 12, so a caller can read
		// further columns after them; the product list per customer is not read here.
		obj.setID(rs.getLong(idx++));
		obj.setPrice(rs.getDouble(idx++));
		obj.setStartDate(rs.getDate(idx++));
		obj.setCreationTimestamp(rs.getTimestamp(idx++));
		obj.setCreationUserID(rs.getLong(idx++));
		// getLong yields 0 for NULL, so wasNull must be checked right after it to tell a missing
		// price list from one with ID 0.
		long generalPriceListID = rs.getLong(idx++);
		obj.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		obj.setLastActiveDefinedPrice("Y".equals(rs.getString(idx++)));
		obj.setPriority(rs.getInt(idx++));
		obj.setRatificationStartDate(rs.getDate(idx++));
		obj.setVolume(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerEasyCarePrice obj, long sysUserID) throws Exception {
		// The new ID comes from getTableNextID on the transaction's connection and is set on the
		// object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMEREASYCAREPRICE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerEasyCarePrice obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no row has this ID; that case is reported with the NO_DATA_FOUND
		// code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerEasyCarePrice obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An empty result becomes a NO_DATA_FOUND error; only the first row is read.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			// Only the result set is closed here; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerEasyCarePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// where 0 = 0 lets select append the criteria with "and" whether or not there are any.
		return select("select " + FIELDS + " from CUSTOMEREASYCAREPRICE where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<CustomerEasyCarePrice> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null criteria object or a null WHERE text leaves the query unfiltered, and bind
			// variables are set only when a WHERE part exists.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by customereasycareprice_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CustomerEasyCarePrice> result = new ArrayList<CustomerEasyCarePrice>();
			while (rs.next()) {
				CustomerEasyCarePrice obj = new CustomerEasyCarePrice();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If handle returns, null is returned rather than an empty list, so callers must check
			// for it.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps criteria property names to qualified columns; any other name is passed on
		// unchanged.
		if (property.equals("id"))
			return "CUSTOMEREASYCAREPRICE.CUSTOMEREASYCAREPRICE_ID";
		if (property.equals("price"))
			return "CUSTOMEREASYCAREPRICE.PRICE";
		if (property.equals("startDate"))
			return "CUSTOMEREASYCAREPRICE.STARTDATE";
		if (property.equals("creationTimestamp"))
			return "CUSTOMEREASYCAREPRICE.CREATIONTIMESTAMP";
		if (property.equals("creationUserID"))
			return "CUSTOMEREASYCAREPRICE.CREATIONUSERID";
		if (property.equals("generalPriceList"))
			return "CUSTOMEREASYCAREPRICE.GENERALPRICELIST_ID";
		if (property.equals("lastActiveDefinedPrice"))
			return "CUSTOMEREASYCAREPRICE.LASTACTIVEDEFINEDPRICE";
		if (property.equals("priority"))
			return "CUSTOMEREASYCAREPRICE.PRIORITY";
		if (property.equals("ratificationStartDate"))
			return "CUSTOMEREASYCAREPRICE.RATIFICATIONSTARTDATE";
		if (property.equals("volume"))
			return "CUSTOMEREASYCAREPRICE.VOLUME";
		return property;
	}

	/** @return the prices of the product of the customer, by start date */
	@Override
	public ArrayList getAllCustomerEasyCarePrices(ProductListPerCustomer parent) throws ServerArchipelException {
		// byParent returns null after a handled failure, hence the check; every price gets the
		// same parent instance because the column is not read back.
		ArrayList<CustomerEasyCarePrice> prices = byParent(parent.getID());
		if (prices != null)
			for (CustomerEasyCarePrice price : prices)
				price.setProductListPerCustomer(parent);
		return prices;
	}

	/** @return the prices of the product list per customer row, by start date */
	private ArrayList<CustomerEasyCarePrice> byParent(long productListPerCustomerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordering by start date and then by ID gives a stable order when two prices start on
			// the same day.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMEREASYCAREPRICE where productlistpercustomer_id = ? order by startdate, customereasycareprice_id");
			stmt.setLong(1, productListPerCustomerID);
			rs = stmt.executeQuery();
			ArrayList<CustomerEasyCarePrice> result = new ArrayList<CustomerEasyCarePrice>();
			while (rs.next()) {
				CustomerEasyCarePrice obj = new CustomerEasyCarePrice();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
