/*
 * Maps CartType objects to rows of CARTTYPE, and their per-language descriptions to CARTTYPE_DESC
 * through DescriptionObjectPDHelper. The constructor's SQL strings fix the placeholder order that
 * create and store bind and the column order that readDataIntoObject reads. The description helper
 * must be bound to its table in initialize before use. Descriptions are written after each create
 * and store, loaded on demand in loadDetails, and deleted before the cart type row is removed.
 * getCollection builds a filtered, code-ordered query, and the combo-box list adds descriptions to
 * each result.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.CartType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The types of the carts that carry the OR packs, with their descriptions per language.
 */
@Repository
public class PDCartType extends PersistenceDelegate<CartType> implements IPDCartType {
	/**
	 * The column order matters: CREATE inserts in this order and readDataIntoObject reads seven
	 * columns in this order, starting with the ID.
	 */
	private static final String FIELDS = "carttype_id,code,category,factorydescription,maxvolume,systemuser_id,timestamp";

	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	public PDCartType() {
		TABLENAME = "CARTTYPE";
		TABLE_FIELDS = FIELDS;
		// getParams(7) gives one placeholder per FIELDS column; create binds the ID at 1 and bind
		// fills 2 to 7.
		CREATE = "insert into CARTTYPE (" + FIELDS + ") values (" + getParams(7) + ")";
		// The ID comes last here, so bind can fill the six set columns from 1, and store then
		// binds the ID at 7.
		STORE = "update CARTTYPE set code = ?, category = ?, factorydescription = ?, maxvolume = ?, systemuser_id = ?, timestamp = ? where carttype_id = ?";
		LOAD = "select " + FIELDS + " from CARTTYPE where carttype_id = ?";
		REMOVE = "delete from CARTTYPE where carttype_id = ?";
		// Reads the last user and change time and, through "for update", locks the row until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CARTTYPE where carttype_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, CartType obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setInt(idx++, obj.getCategory());
		stmt.setString(idx++, obj.getFactoryDescription());
		stmt.setInt(idx++, obj.getMaxVolume());
		stmt.setLong(idx++, sysUserID);
		// The stored time is the server clock at binding, not the object's own timestamp, so every
		// create or store replaces it.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CartType obj, int idx) throws SQLException {
		// Called with idx 1, this reads columns 1 to 7 and returns 8, so a caller can read further
		// columns from there.
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setCategory(rs.getInt(idx++));
		obj.setFactoryDescription(rs.getString(idx++));
		obj.setMaxVolume(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, CartType obj, long sysUserID) throws Exception {
		// The new ID is taken from the current transaction's connection before the insert and
		// returned; this method does not set it on obj.
		long id = getTableNextID(Transaction.getConnection(), "CARTTYPE");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CartType obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update of no rows, for example when the row has been deleted meanwhile, is raised as
		// a NO_DATA_FOUND SQLException.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CartType obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row raises the same NO_DATA_FOUND error as store, instead of leaving obj
			// unchanged.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CartType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 0 = 0" lets the optional filter be appended with " and " whatever it holds;
			// results are ordered by code.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CARTTYPE where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by code");
			// Variables are bound only when there is a filter, because without one the statement
			// has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CartType> result = new ArrayList<CartType>();
			while (rs.next()) {
				CartType obj = new CartType(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns instead of throwing, callers get null, not an empty list,
			// which is why getCollectionWithDescriptions checks for null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps criteria property names to CARTTYPE columns; any other name, such as "maxVolume",
		// is returned unchanged and so must already be a column name.
		if (property.equals("id"))
			return "CARTTYPE_ID";
		if (property.equals("code"))
			return "CODE";
		if (property.equals("category"))
			return "CATEGORY";
		return property;
	}

	@PostConstruct
	public void initialize() {
		// Runs after field injection, since pdDescriptionObject is still null in the constructor;
		// binds the helper to the description table.
		pdDescriptionObject.initialize("CARTTYPE_DESC");
	}

	@Override
	public void loadDetails(CartType obj) throws ServerArchipelException {
		try {
			obj.setAllDescriptions(pdDescriptionObject.loadDescriptions(obj.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterCreatePO(CartType obj) throws ServerArchipelException {
		try {
			// Uses obj.getID(), so the object must already carry its new ID when this runs.
			pdDescriptionObject.storeDescriptions(obj.getID(), getSysUserID(), obj.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterStorePO(CartType obj) throws ServerArchipelException {
		try {
			// Writes all descriptions again on every store, not only those changed.
			pdDescriptionObject.storeDescriptions(obj.getID(), getSysUserID(), obj.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Removes the description rows first, so none remain for a cart type ID whose row is
			// deleted.
			stmt = Transaction.getConnection().prepareStatement("delete from CARTTYPE_DESC where carttype_id = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the cart types selected by sc, with their descriptions */
	private ArrayList<CartType> getCollectionWithDescriptions(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<CartType> types = getCollection(sc);
		// getCollection can return null on failure, which is passed on instead of being iterated.
		if (types != null)
			for (CartType type : types)
				loadDetails(type);
		return types;
	}

	@Override
	public ArrayList getAllCartTypesForComboBox(SelectionCriteria sc) throws ServerArchipelException {
		return getCollectionWithDescriptions(sc);
	}

	/** @return the carts of the cart type that the criteria name (carttype_id), as the cart type's carts tab lists them */
	@Override
	public ArrayList getCollectionForCartsTable(SelectionCriteria sc) throws ServerArchipelException {
		// Hands the criteria unchanged to the Cart delegate, so they must name Cart properties
		// such as the cart type ID.
		return getPersistenceDelegateByPO(obvatia.bl.ors.Cart.class).getCollection(sc);
	}
}
