package obvatia.dal.garment;

import obvatia.bl.garment.DepartmentWithBudget;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DepartmentWithBudget: the departments of a customer with their budgets of a year and budget unit (the occupation levels
 * list). The object is a view of DEPARTMENT and the budgets, not a table of its own; its selection is not written yet.
 */
@Repository
public class PDDepartmentWithBudget extends PersistenceDelegate<DepartmentWithBudget> implements IPDDepartmentWithBudget {

	@Override
	public long create(PreparedStatement stmt, DepartmentWithBudget o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void store(PreparedStatement stmt, DepartmentWithBudget o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DepartmentWithBudget o) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}

	/** selected by customerId, customerLevel, year and budgetUnitId (OccupationLevelsTable) */
	@Override
	public ArrayList<DepartmentWithBudget> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
