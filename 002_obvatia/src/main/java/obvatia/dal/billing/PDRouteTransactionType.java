/*
 * Persists route transaction types in ROUTETRANSACTIONTYPE, each with a Y/N manual-approval flag,
 * a factory description, and descriptions kept by the shared helper in ROUTETRANSACTIONTYPE_DESC.
 * create and store bind their columns through bind, which appends the acting user and the current
 * time, and then save the descriptions. loadInfo and select read rows with readDataIntoObject and
 * add the descriptions. Reason codes are handled apart from these: loadDetails fetches them and
 * actionsAfterStorePO saves them through the reason-code delegate that getPD returns, so a caller
 * that needs them calls loadDetails after loading, as the category delegate does.
 */
package obvatia.dal.billing;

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
 * The RouteTransactionType rows of the ROUTETRANSACTIONTYPE table, with their factory description and their descriptions
 * (ROUTETRANSACTIONTYPE_DESC), which the type's form enters and the route check-in's orders grid shows.
 */
@Repository
public class PDRouteTransactionType extends PersistenceDelegate<RouteTransactionType> implements IPDRouteTransactionType {
	/**
	 * Column order for CREATE, LOAD, select and readDataIntoObject, with the ID first and the
	 * approval flag second.
	 */
	private static final String FIELDS = "routetransactiontype_id, approvemanually_yn, factorydescription, systemuser_id, timestamp";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDRouteTransactionType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		TABLENAME = "ROUTETRANSACTIONTYPE";
		// ID column name of the table, set next to TABLENAME for the inherited code.
		TABLENAME_ID = "ROUTETRANSACTIONTYPE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ROUTETRANSACTIONTYPE (" + FIELDS + ") values (" + getParams(5) + ")";
		// The ID is the last placeholder: bind fills 1 to 4 and store puts the ID at 5.
		STORE = "update ROUTETRANSACTIONTYPE set approvemanually_yn = ?, factorydescription = ?, systemuser_id = ?, timestamp = ? where routetransactiontype_id = ?";
		LOAD = "select " + FIELDS + " from ROUTETRANSACTIONTYPE where routetransactiontype_id = ?";
		REMOVE = "delete from ROUTETRANSACTIONTYPE where routetransactiontype_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ROUTETRANSACTIONTYPE where routetransactiontype_id = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Binds the helper to ROUTETRANSACTIONTYPE_DESC after injection and before any description
		// is read or written.
		pdDescr.initialize("ROUTETRANSACTIONTYPE_DESC");
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, RouteTransactionType obj, long sysUserID) throws SQLException {
		// The approval flag is bound first, as it follows the ID in FIELDS and opens the set list
		// of STORE; it is written as "Y" or "N".
		stmt.setString(idx++, obj.isApproveManually_YN() ? "Y" : "N");
		stmt.setString(idx++, obj.getFactoryDescription());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of the write.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, RouteTransactionType obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// Any value other than "Y", including NULL, reads as false.
		obj.setApproveManually_YN("Y".equals(rs.getString(idx++)));
		obj.setFactoryDescription(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, RouteTransactionType obj, long sysUserID) throws Exception {
		// The new ID is taken before the insert and set on the object, so descriptions are stored
		// under it.
		long id = getTableNextID(Transaction.getConnection(), "ROUTETRANSACTIONTYPE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		pdDescr.storeDescriptions(id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, RouteTransactionType obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID does not exist, which is raised as NO_DATA_FOUND before
		// descriptions are written.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescr.storeDescriptions(obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	/** the reason codes chosen in the type's grid are stored with it */
	@Override
	protected void actionsAfterStorePO(RouteTransactionType obj) throws ServerArchipelException {
		// Hands the type's ID and its reason-code list to the reason-code delegate's storeAll.
		getPD(IPDRouteTransTypeReasonCode.class).storeAll(obj.getID(), obj.getRouteTransTypeReasonCodes());
	}

	/** the reason codes that the type's grid lists */
	@Override
	public void loadDetails(RouteTransactionType obj) throws ServerArchipelException {
		// Replaces the type's reason-code list with what the reason-code delegate loads for its
		// ID.
		obj.setRouteTransTypeReasonCodes(getPD(IPDRouteTransTypeReasonCode.class).loadAll(obj.getID()));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteTransactionType obj) throws Exception {
		// The ID is bound before the query; the statement comes from the caller and stays open
		// here.
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			// Descriptions are read after the row so they can use the ID just read.
			obj.setAllDescriptions(pdDescr.loadDescriptions(obj.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<RouteTransactionType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The constant "where 0 = 0" lets select append " and " plus the condition without
		// checking for an existing where; for a condition on approveManually_YN the statement
		// becomes "... where 0 = 0 and <condition> order by routetransactiontype_id".
		return select("select " + FIELDS + " from ROUTETRANSACTIONTYPE where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<RouteTransactionType> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null criteria object, or one that yields no condition, leaves the base statement
			// unchanged.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by routetransactiontype_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<RouteTransactionType> result = new ArrayList<RouteTransactionType>();
			while (rs.next()) {
				RouteTransactionType obj = new RouteTransactionType();
				readDataIntoObject(rs, obj, 1);
				// Each row costs one extra call to load its descriptions.
				obj.setAllDescriptions(pdDescr.loadDescriptions(obj.getID()));
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// On failure the handler is called, and null is returned if the handler returns.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps criteria properties to qualified columns; any other name, such as the category's
		// "ROUTETRANSACTIONCATEGORY_ID", is returned unchanged and used as the column.
		if (property.equals("id"))
			return "ROUTETRANSACTIONTYPE.ROUTETRANSACTIONTYPE_ID";
		if (property.equals("approveManually_YN"))
			return "ROUTETRANSACTIONTYPE.APPROVEMANUALLY_YN";
		return property;
	}
}
