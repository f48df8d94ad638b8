package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.DepartmentWithBudget;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DepartmentWithBudget: the departments of a customer with their budgets of a year and budget unit (the occupation levels
 * list). The object is a view of DEPARTMENT and the budgets (BUDGET2), not a table of its own: the budgets are selected and written
 * by their delegate.
 */
@Repository
public class PDDepartmentWithBudget extends PersistenceDelegate<DepartmentWithBudget> implements IPDDepartmentWithBudget {

	private IPDBudget2 pdBudget2;

	public PDDepartmentWithBudget() {
		TABLENAME = "DEPARTMENT";
		LOAD = "select DEPARTMENTNUMBER, DESCRIPTION, COSTCENTER_ID from DEPARTMENT where DEPARTMENT_ID = ?";
	}

	/** no statement of its own: create and store write the budgets through their delegate */
	@Override
	protected PreparedStatement getPrepareStatement(Connection conn, PersistentObject obj, boolean createOperation) {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, DepartmentWithBudget o, long sysUserID) throws Exception {
		pdBudget2.updateBudget2(o.getAllBudgets());
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, DepartmentWithBudget o, long sysUserID) throws Exception {
		pdBudget2.updateBudget2(o.getAllBudgets());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DepartmentWithBudget o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			o.setNumber(rs.getLong(1));
			o.setDescription(rs.getString(2));
			long costCenterID = rs.getLong(3);
			o.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** selected by customerId, customerLevel, year and budgetUnitId (OccupationLevelsTable) */
	@Override
	public ArrayList<DepartmentWithBudget> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdBudget2.loadAllBudget2s(sc);
	}
}
