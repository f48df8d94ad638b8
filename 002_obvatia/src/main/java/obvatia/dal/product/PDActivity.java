/*
 * Stores activities in the ACTIVITY table and their per-language descriptions through a
 * DescriptionObjectPDHelper bound to ACTIVITY_DESC. The constructor fills the SQL statements of
 * the PersistenceDelegate base, and create, store and loadInfo receive statements prepared from
 * them. bindValues and readDataIntoObject keep the column order of FIELDS on the way in and out,
 * and create, store, loadInfo and select each also store or load the row's descriptions.
 * getCollection and the two column mappers turn selection criteria into ACTIVITY columns, while
 * getActivityDefined finds the activity of a product group or weighing category.
 */
package obvatia.dal.product;

import obvatia.bl.product.Activity;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the activities (ACTIVITY), with their descriptions per language in ACTIVITY_DESC.
 */
@Repository
public class PDActivity extends PersistenceDelegate<Activity> implements IPDActivity {

	/**
	 * This order is the read order of readDataIntoObject and the column order of CREATE;
	 * bindValues fills the last five in the same order.
	 */
	private static final String FIELDS = "ACTIVITY_ID,CODE,ACTIVE,LEGACYACTIVITYCODE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Maps selection criteria property names to ACTIVITY columns; shared by getDBColumnByProperty
	 * and the static getDBColumnByPropertyName.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "active", "ACTIVE" }, { "legacyActivityCode", "LEGACYACTIVITYCODE" } };

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDActivity(DescriptionObjectPDHelper pdDescriptionObject) {
		// Six placeholders for the six columns of FIELDS: the ID first, then what bindValues
		// binds.
		CREATE = "insert into ACTIVITY (" + FIELDS + ") values (" + getParams(6) + ")";
		// The value columns come first and the ID last, so store can bind from index 1 with
		// bindValues and put the ID at index 6.
		STORE = "update ACTIVITY set CODE = ?, ACTIVE = ?, LEGACYACTIVITYCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ACTIVITY_ID = ?";
		REMOVE = "delete from ACTIVITY where ACTIVITY_ID = ?";
		this.pdDescr = pdDescriptionObject;
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ACTIVITY where ACTIVITY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ACTIVITY where ACTIVITY_ID = ? for update";
	}

	/**
	 * Runs after injection, so the helper knows its description table before any create, store or
	 * load uses it.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("ACTIVITY_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, Activity o, long sysUserID) throws Exception {
		// The ID is set on the object before the insert so the descriptions below are stored under
		// the same new ID.
		long id = getTableNextID(Transaction.getConnection(), "ACTIVITY");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// Descriptions are written only after the ACTIVITY row is inserted.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Activity o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An ID with no row updates nothing; that is reported as NO_DATA_FOUND, and the
		// descriptions are then not stored.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Activity o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		// Active is stored as Y or N; readDataIntoObject reads anything but Y, including NULL, as
		// inactive.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.getLegacyActivityCode());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server's current time, not a value taken from the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Activity o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as NO_DATA_FOUND and the object is left unread.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			// Only the result set is closed; the statement was handed in and stays with the
			// caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Activity o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setLegacyActivityCode(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Activity o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag makes no difference for activities.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<Activity> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no criteria there is no business unit condition to rewrite.
		SelectionCriteria.ConditionObject businessUnit = sc == null ? null : sc.getConditionForField("businessUnitId");
		if (businessUnit != null) {
			// the activities of a business unit (businessUnitId) are those it links in BUSINESSUNITACTIVITIES
			businessUnit.value = SqlHelper.longs("select ACTIVITY_ID from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?", businessUnit.value);
			// The condition's field becomes ACTIVITY_ID, which getDBColumnByProperty passes
			// through unchanged; the caller's criteria object is changed in place.
			businessUnit.field = "ACTIVITY_ID";
			businessUnit.relOperator = 17;
		}
		// The where clause is built only after the rewrite, so it filters on the linked activity
		// IDs.
		String sqlWhere = getSQLWhere(sc);
		return select("select " + FIELDS + " from ACTIVITY" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// Example: "legacyActivityCode" gives LEGACYACTIVITYCODE, while "ACTIVITY_ID" matches no
		// entry and comes back as given.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	/** the qualified column of a property, for the queries of other delegates that join ACTIVITY */
	public static String getDBColumnByPropertyName(String property) {
		// Example: "code" gives ACTIVITY.CODE.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return "ACTIVITY." + pc[1];
			}
		}
		// The description is a subselect in the language of the current session, so the column
		// depends on the session running the query.
		if ("description".equals(property)) {
			return getCFsDescriptionSubSelect("ACTIVITY.ACTIVITY_ID", "ACTIVITY",
					String.valueOf(AppServer.getCurrentSession().getCurrentLanguage().getID()));
		}
		// Unlike getDBColumnByProperty, an unknown name is rejected here instead of passed
		// through.
		throw new IllegalArgumentException("Wrong column property " + property);
	}

	private ArrayList<Activity> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Activity> al = new ArrayList<Activity>();
		try {
			stmt = con.prepareStatement(sql);
			// Criteria are bound only when they produce a where clause, matching getCollection,
			// which adds one only then.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				// Any other non-null argument is taken as a Long bound to the single placeholder.
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID given here is read again by readDataIntoObject from column 1.
				Activity o = new Activity(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				// Each row costs a further description load.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			// Failures go to ExceptionHandlerServer; if handle returns, the rows read so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * @return the activity of the product's product group; without a product (ID 0 or less) the
	 *         activity of the weighing category; -1 when none is defined
	 */
	@Override
	public long getActivityDefined(long productID, long weighingCategoryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Example: productID 0 with weighingCategoryID 7 reads the activity of weighing
			// category 7.
			if (productID > 0) {
				stmt = con.prepareStatement("select PG.ACTIVITY_ID from PRODUCT P, PRODUCTGROUP PG "
						+ "where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and P.PRODUCT_ID = ?");
				stmt.setLong(1, productID);
			} else {
				stmt = con.prepareStatement("select ACTIVITY_ID from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?");
				stmt.setLong(1, weighingCategoryID);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				long activityID = rs.getLong(1);
				// getLong gives 0 for NULL, so wasNull tells a missing activity from activity 0; a
				// NULL activity and no row both give -1.
				if (!rs.wasNull()) {
					return activityID;
				}
			}
			return -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If handle returns instead of throwing, the result is -1, as for a missing activity.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
