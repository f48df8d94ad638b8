/*
 * Keeps the link rows between a business unit, the parent, and its repair types, each row holding
 * only the two keys. The object's ID is the repair type ID, and its business unit ID is set on
 * create and on load, so getParentID can give it back for the base class. Loads collect the type
 * IDs first, then fill each object through the repair type delegate. loadRepairTypes selects the
 * active types of the session's business unit for an item's ownership.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.RepairTypesPerBU;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The repair types of a business unit (REPAIRTYPESPERBU); the ID of a row is the ID of its repair
 * type, the parent is the business unit.
 */
@Repository
public class PDRepairTypesPerBU extends PDPOChild<RepairTypesPerBU> implements IPDRepairTypesPerBU {

	/**
	 * This loads the code and descriptions of each repair type for loadAll and loadRepairTypes.
	 */
	private IPDRepairType pdRepairType;

	public PDRepairTypesPerBU() {
		// The insert binds unit then type, the update binds new type, unit and old type, and the
		// delete binds unit then type. create, store, remove and removeRepairTypesPerBU bind in
		// these orders.
		super("insert into REPAIRTYPESPERBU (BUSINESSUNIT_ID, REPAIRTYPE_ID) values (?, ?)",
				"update REPAIRTYPESPERBU set REPAIRTYPE_ID = ? where BUSINESSUNIT_ID = ? and REPAIRTYPE_ID = ?",
				"delete from REPAIRTYPESPERBU where BUSINESSUNIT_ID = ? and REPAIRTYPE_ID = ?");
		TABLENAME = "REPAIRTYPESPERBU";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, RepairTypesPerBU o, long sysUserID) throws Exception {
		// The parent goes first, as in the insert's column list. The unit is then kept on the
		// object for getParentID.
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		stmt.executeUpdate();
		o.setBusinessUnitID(parentID);
		return o.getID();
	}

	/** the row has no other column than its keys: nothing to change */
	@Override
	protected void store(PreparedStatement stmt, long parentID, RepairTypesPerBU o, long sysUserID) throws Exception {
		// The type ID is set to itself, so the update only confirms that the row exists, raising
		// NO_DATA_FOUND when it does not.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		stmt.setLong(3, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, RepairTypesPerBU o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		// Removing a link that is not there is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the business unit that the repair type was loaded or stored with */
	@Override
	protected long getParentID(PersistentObject po) {
		// po must be a RepairTypesPerBU.
		return ((RepairTypesPerBU) po).getBusinessUnitID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives just "RepairTypesPerBU ".
		return "RepairTypesPerBU " + (po == null ? "" : ((RepairTypesPerBU) po).getCode());
	}

	/** the repair types of the business unit, with their codes and descriptions */
	@Override
	public ArrayList<RepairTypesPerBU> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			// The IDs are collected and the statement closed before the repair types are loaded
			// one by one, each with its own query.
			stmt = Transaction.getConnection().prepareStatement("select REPAIRTYPE_ID from REPAIRTYPESPERBU where BUSINESSUNIT_ID = ? order by REPAIRTYPE_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next())
				ids.add(rs.getLong(1));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		ArrayList<RepairTypesPerBU> result = new ArrayList<RepairTypesPerBU>();
		for (long id : ids) {
			RepairType repairType = new RepairType(id);
			pdRepairType.loadInfo(repairType);
			RepairTypesPerBU o = new RepairTypesPerBU(id);
			o.setBusinessUnitID(parentID);
			o.setCode(repairType.getCode());
			o.setAllDescriptions(repairType.getAllDescriptions());
			result.add(o);
		}
		return result;
	}

	@Override
	public void removeRepairTypesPerBU(long businessUnitID, long repairTypeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, repairTypeID);
			// Unlike remove, this raises no error when no row is deleted.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int getNoOfRepairTypesPerBU(long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from REPAIRTYPESPERBU where BUSINESSUNIT_ID = ?");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			// No row gives a count of 0.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only if handle returns instead of throwing.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList loadRepairTypes(boolean customerOwned, long customerID) throws ServerArchipelException {
		// the active repair types of the session's business unit that may be chosen for the item's ownership
		// (selectable for 0 both, 1 laundry owned only, 2 customer owned only)
		ArrayList<RepairType> result = new ArrayList<RepairType>();
		// A null ACTIVE counts as active, and a null SELECTABLEFOR counts as 0. For a customer
		// owned item the mark is 2, so types selectable for 0 or 2 are kept. Results are ordered
		// by code.
		for (Long id : obvatia.dal.SqlHelper.longs("select RT.REPAIRTYPE_ID from REPAIRTYPESPERBU RTBU join REPAIRTYPE RT on RT.REPAIRTYPE_ID = RTBU.REPAIRTYPE_ID "
				+ "where RTBU.BUSINESSUNIT_ID = ? and nvl(RT.ACTIVE, 'Y') = 'Y' and nvl(RT.SELECTABLEFOR, 0) in (0, ?) order by RT.CODE",
				getSession().getCurrentBusinessUnit().getID(), customerOwned ? 2 : 1)) {
			RepairType repairType = new RepairType(id);
			pdRepairType.loadInfo(repairType);
			result.add(repairType);
		}
		return result;
	}
}
