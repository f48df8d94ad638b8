/*
 * Maps container types between the CONTAINERTYPE table and ContainerType objects, and keeps their
 * per-language descriptions through a description helper that is bound to CONTAINERTYPE_DESC after
 * construction. The constructor sets the inherited SQL strings; create, store and loadInfo only
 * bind and run the statement they are given. Writes bind the value columns through bind, and reads
 * go through readDataIntoObject, both in FIELDS order. Flags are stored as "Y"/"N". Descriptions
 * are written after the row and read after it, so they always follow the row's ID.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerType;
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
 * The ContainerType rows of the CONTAINERTYPE table.
 */
@Repository
public class PDContainerType extends PersistenceDelegate<ContainerType> implements IPDContainerType {
	/**
	 * The order here is the contract for every statement: create binds the ID at 1 and bind fills
	 * 2 to 7, and readDataIntoObject reads the columns back in this same order.
	 */
	private static final String FIELDS = "containertype_id, code, defaulttareweight, disinfectbeforedelivery, active, systemuser_id, timestamp";

	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDContainerType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		TABLENAME = "CONTAINERTYPE";
		TABLENAME_ID = "CONTAINERTYPE_ID";
		TABLE_FIELDS = FIELDS;
		// The 7 matches the seven columns of FIELDS, all bound by create.
		CREATE = "insert into CONTAINERTYPE (" + FIELDS + ") values (" + getParams(7) + ")";
		// bind fills the six set columns from index 1 and returns 7, which is where store puts the
		// ID.
		STORE = "update CONTAINERTYPE set code = ?, defaulttareweight = ?, disinfectbeforedelivery = ?, active = ?, systemuser_id = ?, timestamp = ? where containertype_id = ?";
		LOAD = "select " + FIELDS + " from CONTAINERTYPE where containertype_id = ?";
		REMOVE = "delete from CONTAINERTYPE where containertype_id = ?";
		// "for update" locks the selected row in the database until the surrounding transaction
		// ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CONTAINERTYPE where containertype_id = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs once the helper has been injected, because the helper must know its description
		// table before any load or store.
		pdDescriptionObject.initialize("CONTAINERTYPE_DESC");
	}

	/** sets the descriptions of the object in all languages */
	private void loadDescriptions(ContainerType obj) throws ServerArchipelException {
		try {
			obj.setAllDescriptions(pdDescriptionObject.loadDescriptions(obj.getID()));
		} catch (SQLException e) {
			// SQL errors of the description load go to the shared handler, which is the only path
			// to the declared ServerArchipelException.
			ExceptionHandlerServer.handle(e);
		}
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ContainerType obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setDouble(idx++, obj.getDefaultTareWeight());
		stmt.setString(idx++, obj.isDisinfectBeforeDelivery() ? "Y" : "N");
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp is taken at binding time, so every insert or update records when it ran,
		// not when the object changed.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Four value columns plus user and time take six slots: from 2 this returns 8, and from 1
		// it returns 7.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContainerType obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setDefaultTareWeight(rs.getDouble(idx++));
		// Any value other than "Y", including NULL, reads as false.
		obj.setDisinfectBeforeDelivery("Y".equals(rs.getString(idx++)));
		obj.setActive("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ContainerType obj, long sysUserID) throws Exception {
		// The ID is fetched before the insert and set on the object, because the descriptions are
		// stored under it right after.
		long id = getTableNextID(Transaction.getConnection(), "CONTAINERTYPE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		pdDescriptionObject.storeDescriptions(id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContainerType obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID no longer exists. The NO_DATA_FOUND error stops the call
		// before any descriptions are written.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescriptionObject.storeDescriptions(obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContainerType obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			loadDescriptions(obj);
		} finally {
			// Only the result set is closed here; the statement was passed in by the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ContainerType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "0 = 0" gives select a where clause it can always extend with " and ...".
		return select("select " + FIELDS + " from CONTAINERTYPE where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<ContainerType> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With null criteria, or criteria giving no clause, every row is selected.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// For a clause such as "CONTAINERTYPE.ACTIVE = ?", the SQL becomes "... where 0 = 0
			// and CONTAINERTYPE.ACTIVE = ? order by containertype_id".
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by containertype_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ContainerType> result = new ArrayList<ContainerType>();
			while (rs.next()) {
				ContainerType obj = new ContainerType();
				readDataIntoObject(rs, obj, 1);
				// Each row costs one extra description query.
				loadDescriptions(obj);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns instead of throwing, the caller gets null, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// property must not be null. Names other than the three mapped here are used unchanged as
		// column names.
		if (property.equals("id"))
			return "CONTAINERTYPE.CONTAINERTYPE_ID";
		if (property.equals("code"))
			return "CONTAINERTYPE.CODE";
		if (property.equals("active"))
			return "CONTAINERTYPE.ACTIVE";
		return property;
	}
}
