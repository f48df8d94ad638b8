/*
 * Reads and writes sales areas in SALESAREA and keeps their descriptions per language in
 * SALESAREA_DESC through the injected DescriptionObjectPDHelper. initialize points the helper at
 * SALESAREA_DESC after construction, so it must run before any description is read or written.
 * Loading reads the area's row, then its descriptions and, when asked, the responsible employee in
 * full. Creating and storing write the row through bind and then the descriptions under the area's
 * ID, and removing deletes the descriptions by that ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.Employee;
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
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence of the sales areas of customers (table SALESAREA): the code and the employee
 * responsible for the area, with the descriptions per language in SALESAREA_DESC.
 */
@Repository
public class PDSalesArea extends PersistenceDelegate<SalesArea> implements IPDSalesArea {

	/**
	 * Every load and store of descriptions goes through this helper, which works on the table set
	 * in initialize.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDSalesArea(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		TABLENAME = "SALESAREA";
		TABLE_FIELDS = "SALESAREA_ID,CODE,RESPONSIBLEEMPLOYEE_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from SALESAREA where SALESAREA_ID = ? ";
		CREATE = "insert into SALESAREA (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update SALESAREA set CODE = ?, RESPONSIBLEEMPLOYEE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SALESAREA_ID = ? ";
		REMOVE = "delete from SALESAREA where SALESAREA_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SALESAREA where SALESAREA_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("SALESAREA_DESC");
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SalesArea area, int idx) throws SQLException {
		area.setID(rs.getLong(idx++));
		area.setCode(rs.getString(idx++));
		long employeeID = rs.getLong(idx++);
		// wasNull tells a NULL employee column from an ID of 0; an area without an employee gets
		// null.
		area.setResponsibleEmployee(rs.wasNull() ? null : new Employee(employeeID));
		area.setSystemUserID(rs.getLong(idx++));
		area.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SalesArea area) throws Exception {
		stmt.setLong(1, area.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, area, 1);
			// A single area is always loaded with all its descriptions and with its employee in
			// full.
			loadDetails(area, false, true);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the descriptions (all of them, or that of the session's language only) and the responsible employee with its plant */
	private void loadDetails(SalesArea area, boolean onlyCurrentDescription, boolean employeeInfo) throws Exception {
		if (onlyCurrentDescription)
			area.setAllDescriptions(getSession().getCurrentLanguage(), pdDescr.getDescription(area.getID(), getSession().getCurrentLanguage().getID()));
		else
			area.setAllDescriptions(pdDescr.loadDescriptions(area.getID()));
		if (employeeInfo && area.getResponsibleEmployee() != null)
			genericLoadInfo(area.getResponsibleEmployee());
	}

	/**
	 * The conditions loadOnlyCurrentDescription (the description of the session's language only)
	 * and doNotLoadEmployeeInfo (the responsible employee by its ID only) say what is loaded; the
	 * others select the areas.
	 */
	@Override
	public ArrayList<SalesArea> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The flags are taken out before getSQLWhere, so they do not become SQL conditions. For
		// example, criteria holding a CODE condition and loadOnlyCurrentDescription = true select
		// by CODE only, and each area gets just the description in the session's language.
		boolean onlyCurrentDescription = removeFlag(sc, "loadOnlyCurrentDescription");
		boolean employeeInfo = !removeFlag(sc, "doNotLoadEmployeeInfo");
		String sqlWhere = getSQLWhere(sc);
		ArrayList<SalesArea> areas = new ArrayList<SalesArea>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from SALESAREA "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by SALESAREA.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			for (rs = stmt.executeQuery(); rs.next();) {
				SalesArea area = new SalesArea();
				readDataIntoObject(rs, area, 1);
				// Descriptions and the employee are loaded for each area in turn, as the flags
				// say.
				loadDetails(area, onlyCurrentDescription, employeeInfo);
				areas.add(area);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return areas;
	}

	/** @return whether sc holds the flag as true; the flag's condition is taken out of sc */
	private static boolean removeFlag(SelectionCriteria sc, String flag) {
		// Null criteria, or criteria without the flag, give false.
		SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField(flag);
		if (co == null)
			return false;
		sc.removeCondition(co);
		// Only Boolean.TRUE counts, so a value of "true" as a string gives false; the caller's
		// criteria lose the condition either way.
		return Boolean.TRUE.equals(co.value);
	}

	@Override
	public long create(PreparedStatement stmt, SalesArea area, long sysUserID) throws Exception {
		// The ID is taken before the insert and put on the area, so the descriptions can be stored
		// under it.
		area.setID(getTableNextID(Transaction.getConnection(), "SALESAREA"));
		stmt.setLong(1, area.getID());
		bind(stmt, 2, area, sysUserID);
		stmt.execute();
		// Descriptions are written after the row, with the area's new ID.
		pdDescr.storeDescriptions(area.getID(), sysUserID, area.getAllDescriptions());
		return area.getID();
	}

	@Override
	public void store(PreparedStatement stmt, SalesArea area, long sysUserID) throws Exception {
		// STORE binds code, employee, user and timestamp at 1 to 4, so the ID of the where clause
		// goes at the index bind returns, 5.
		stmt.setLong(bind(stmt, 1, area, sysUserID), area.getID());
		// No row updated means the row is gone; the exception is thrown before any description is
		// written.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescr.storeDescriptions(area.getID(), sysUserID, area.getAllDescriptions());
	}

	/** binds the code, the responsible employee, the user and the time from idx on; @return the next index */
	private int bind(PreparedStatement stmt, int idx, SalesArea area, long sysUserID) throws SQLException {
		// The user and the time are also put on the area, so the object holds the same values that
		// are written to its row.
		area.setSystemUserID(sysUserID);
		area.setTimestamp(new Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, area.getCode());
		if (area.getResponsibleEmployee() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, area.getResponsibleEmployee().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, area.getTimestamp());
		return idx;
	}

	/** the area's descriptions go with it */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Deletes the rows of SALESAREA_DESC whose SALESAREA_ID is the area's ID.
		removeRecords("SALESAREA_DESC", "SALESAREA_ID", id);
	}
}
