/*
 * Persists department rooms as children of a department. Each DEPARTMENTROOM row carries a
 * department_id, which getParentID takes from the room's department and create writes from its
 * parentID argument. The insert, update and delete SQL goes to the PDPOChild constructor. create,
 * store and loadInfo bind or read through bind and readDataIntoObject, both in the column order of
 * FIELDS. loadAll and getDepartmentRoomDetails read through the private select helper and then
 * fill each room's distribution point through the injected distribution point delegate. Rooms read
 * by getCollection keep department and distribution point objects that carry only IDs.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The rooms of a department of a residential customer, stored with the department.
 */
@Repository
public class PDDepartmentRoom extends PDPOChild<DepartmentRoom> implements IPDDepartmentRoom {
	/**
	 * This order is both the read order of readDataIntoObject and the insert order: the ID, the
	 * department, then the seven columns that bind sets.
	 */
	private static final String FIELDS = "departmentroom_id,department_id,roomnumber,active,distributionpoint_id,sortorder,sequencenumber,systemuser_id,timestamp";

	/**
	 * Injected by Spring, and used here only to fill in the distribution points of rooms returned
	 * by loadAll and getDepartmentRoomDetails.
	 */
	@Autowired
	private IPDDistributionPoint pdDistributionPoint;

	public PDDepartmentRoom() {
		// There are nine insert placeholders: the ID at 1, the department at 2, then bind from 3.
		// The update leaves department_id out, so store keeps a room in its current department.
		super("insert into DEPARTMENTROOM (" + FIELDS + ") values (" + getParams(9) + ")",
				"update DEPARTMENTROOM set roomnumber = ?, active = ?, distributionpoint_id = ?, sortorder = ?, sequencenumber = ?, systemuser_id = ?, timestamp = ? where departmentroom_id = ?",
				"delete from DEPARTMENTROOM where departmentroom_id = ?");
		TABLENAME = "DEPARTMENTROOM";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DEPARTMENTROOM where departmentroom_id = ?";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, DepartmentRoom obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getRoomNumber());
		// Active is stored as 'Y' or 'N', and readDataIntoObject treats anything but 'Y', NULL
		// included, as inactive.
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		// A room without a distribution point gets a typed NUMERIC null rather than 0.
		if (obj.getDistributionPoint() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDistributionPoint().getID());
		stmt.setString(idx++, obj.getSortOrder());
		stmt.setShort(idx++, obj.getSequenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DepartmentRoom obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setDepartment(new Department(rs.getLong(idx++)));
		obj.setRoomNumber(rs.getString(idx++));
		obj.setActive("Y".equals(rs.getString(idx++)));
		// getLong returns 0 for NULL, so wasNull is what tells a missing distribution point apart
		// from ID 0.
		long distributionpointID = rs.getLong(idx++);
		obj.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionpointID));
		obj.setSortOrder(rs.getString(idx++));
		obj.setSequenceNumber(rs.getShort(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, DepartmentRoom obj, long sysUserID) throws Exception {
		// The new ID comes from the table's ID source and the parent ID is bound as given. The
		// object's own ID is not set here.
		long id = getTableNextID(Transaction.getConnection(), "DEPARTMENTROOM");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		bind(stmt, 3, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, DepartmentRoom obj, long sysUserID) throws Exception {
		// bind, started at 1, fills 1 to 7 and returns 8, which is the placeholder of
		// departmentroom_id.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Requires the object to be a DepartmentRoom with a department set.
		return ((DepartmentRoom) po).getDepartment().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "DepartmentRoom " + po.getID();
	}

	@Override
	public ArrayList<DepartmentRoom> loadAll(long parentID) throws ServerArchipelException {
		// Rooms are sorted by sequence number, with the ID breaking ties. Each room with a
		// distribution point then costs one extra loadInfo call.
		ArrayList<DepartmentRoom> rooms = select("select " + FIELDS + " from DEPARTMENTROOM where department_id = ? order by sequencenumber, departmentroom_id",
				parentID);
		// the department's rooms grid shows each room's consumption point number and description
		for (DepartmentRoom room : rooms)
			if (room.getDistributionPoint() != null)
				pdDistributionPoint.loadInfo(room.getDistributionPoint());
		return rooms;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DepartmentRoom obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An ID with no row raises NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<DepartmentRoom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The 0 = 0 lets criteria be appended with "and". Unlike loadAll, this list is sorted
			// by sort order and room number, and its distribution points stay ID-only.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DEPARTMENTROOM where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by sortorder, roomnumber");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<DepartmentRoom> result = new ArrayList<DepartmentRoom>();
			while (rs.next()) {
				DepartmentRoom obj = new DepartmentRoom();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// This is reached only if the handler returns, and the caller then gets null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<DepartmentRoom> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<DepartmentRoom> result = new ArrayList<DepartmentRoom>();
			while (rs.next()) {
				DepartmentRoom obj = new DepartmentRoom();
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

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "DEPARTMENTROOM_ID";
		if (property.equals("department"))
			return "DEPARTMENT_ID";
		if (property.equals("roomNumber"))
			return "ROOMNUMBER";
		if (property.equals("active"))
			return "ACTIVE";
		// Any unmapped property name passes through unchanged as the column name.
		return property;
	}

	/** @return the room with its distribution point loaded, null if it does not exist */
	@Override
	public DepartmentRoom getDepartmentRoomDetails(long departmentRoomID) throws ServerArchipelException {
		ArrayList<DepartmentRoom> rooms = select("select " + FIELDS + " from DEPARTMENTROOM where departmentroom_id = ?", departmentRoomID);
		// Both a null list, left by a handled error, and an empty one mean the room is not found.
		if (rooms == null || rooms.isEmpty())
			return null;
		DepartmentRoom room = rooms.get(0);
		if (room.getDistributionPoint() != null)
			pdDistributionPoint.loadInfo(room.getDistributionPoint());
		return room;
	}
}
