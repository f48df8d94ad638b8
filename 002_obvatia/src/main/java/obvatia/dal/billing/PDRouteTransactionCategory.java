/*
 * Persists route transaction categories in ROUTETRANSACTIONCATEGORY, filling the parameters of the
 * CREATE, STORE and LOAD strings the constructor sets. Each write binds its columns through
 * bindValues, which stamps the acting user and the current time. The category's descriptions are
 * then saved through the shared description helper, which initialize binds to
 * ROUTETRANSACTIONCATEGORY_DESC. Loading one category also fetches its route transaction types by
 * category ID from the injected type delegate and loads each type's details. getCollection returns
 * categories with their descriptions but without types.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteTransactionCategory;
import obvatia.bl.billing.RouteTransactionType;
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
 * Delegate of RouteTransactionCategory (ROUTETRANSACTIONCATEGORY, its descriptions in ROUTETRANSACTIONCATEGORY_DESC): a
 * category is loaded and stored with its route transaction types (ROUTETRANSACTIONTYPE.ROUTETRANSACTIONCATEGORY_ID).
 */
@Repository
public class PDRouteTransactionCategory extends PersistenceDelegate<RouteTransactionCategory> implements IPDRouteTransactionCategory {

	/**
	 * Column order shared by CREATE, LOAD, getCollection and readDataIntoObject; the ID comes
	 * first, so create binds it at 1 and bindValues binds the other four from 2 on.
	 */
	private static final String FIELDS = "ROUTETRANSACTIONCATEGORY_ID,FACTORYDESCRIPTION,SHOWTAB_YN,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Description helper for this table, bound to ROUTETRANSACTIONCATEGORY_DESC by initialize and
	 * keyed by category ID.
	 */
	private final DescriptionObjectPDHelper pdDescr;
	/**
	 * Type delegate that store and loadInfo use for the category's route transaction types.
	 */
	private final IPDRouteTransactionType pdRouteTransactionType;

	@Autowired
	public PDRouteTransactionCategory(DescriptionObjectPDHelper pdDescriptionObject, IPDRouteTransactionType pdRouteTransactionType) {
		this.pdDescr = pdDescriptionObject;
		this.pdRouteTransactionType = pdRouteTransactionType;
		CREATE = "insert into ROUTETRANSACTIONCATEGORY (" + FIELDS + ") values (" + getParams(5) + ")";
		// The ID is the last placeholder, so store binds the four values at 1 to 4 and the ID at
		// the index bindValues returns, 5.
		STORE = "update ROUTETRANSACTIONCATEGORY set FACTORYDESCRIPTION = ?, SHOWTAB_YN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSACTIONCATEGORY_ID = ?";
		TABLENAME = "ROUTETRANSACTIONCATEGORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ROUTETRANSACTIONCATEGORY where ROUTETRANSACTIONCATEGORY_ID = ?";
		// Reads the user and timestamp of the last change while locking the row until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTETRANSACTIONCATEGORY where ROUTETRANSACTIONCATEGORY_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper is bound to its description table before any create,
		// store or load uses it.
		pdDescr.initialize("ROUTETRANSACTIONCATEGORY_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, RouteTransactionCategory o, long sysUserID) throws Exception {
		// The ID is drawn from getTableNextID before the insert and set on the object, so the
		// description rows and the caller see the same ID.
		long id = getTableNextID(Transaction.getConnection(), "ROUTETRANSACTIONCATEGORY");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		// Descriptions are stored after the insert, under the new ID.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	/** stores the category, its descriptions and whether each of its types is approved by hand */
	@Override
	public void store(PreparedStatement stmt, RouteTransactionCategory o, long sysUserID) throws Exception {
		// With idx 1, bindValues fills parameters 1 to 4 and returns 5, the position of the ID in
		// STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, which is reported as a NO_DATA_FOUND
		// SQLException before any description or type is touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		// A null type list skips the types; otherwise each listed type goes through the type
		// delegate's own store, one call per type.
		if (o.getRouteTransactionTypes() != null) {
			for (Object type : o.getRouteTransactionTypes()) {
				pdRouteTransactionType.store((RouteTransactionType) type);
			}
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, RouteTransactionCategory o, long sysUserID) throws SQLException {
		// Binding order must match both CREATE (after the ID) and STORE: factory description,
		// show-tab flag, user, timestamp.
		stmt.setString(idx++, o.getFactoryDescription());
		// The show-tab flag is kept as "Y" or "N".
		stmt.setString(idx++, o.isShowTab_YN() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the current time of the write, not a value taken from the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteTransactionCategory o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading starts at column 1 because LOAD selects FIELDS in their declared order.
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			SelectionCriteria types = new SelectionCriteria();
			// Selects the types whose ROUTETRANSACTIONCATEGORY_ID equals this category's ID.
			types.addCondition("ROUTETRANSACTIONCATEGORY_ID", 1, Long.valueOf(o.getID()), 9);
			o.setRouteTransactionTypes(pdRouteTransactionType.getCollection(types));
			// each with its reason codes, which its grid lists and its store stores
			for (Object type : o.getRouteTransactionTypes())
				pdRouteTransactionType.loadDetails((RouteTransactionType) type);
		} finally {
			// Only the result set is closed here; the statement was passed in and is not closed by
			// this method.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, RouteTransactionCategory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setFactoryDescription(rs.getString(idx++));
		// Any value other than "Y", including NULL, reads as false.
		o.setShowTab_YN("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** @return the categories with their descriptions */
	@Override
	public ArrayList<RouteTransactionCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteTransactionCategory> result = new ArrayList<RouteTransactionCategory>();
		try {
			// A null condition from getSQLWhere leaves out both the where clause and the binding
			// of criteria values.
			String sqlWhere = getSQLWhere(sc);
			// Rows come back ordered by category ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ROUTETRANSACTIONCATEGORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ROUTETRANSACTIONCATEGORY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteTransactionCategory o = new RouteTransactionCategory();
				readDataIntoObject(rs, o, 1);
				// Descriptions are loaded with one helper call per category row.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			// Any failure, from the query or from loading descriptions, is passed to
			// ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Both the result set and the statement opened here are closed.
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
