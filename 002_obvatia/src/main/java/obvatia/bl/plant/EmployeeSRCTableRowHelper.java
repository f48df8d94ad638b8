package obvatia.bl.plant;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.util.ITableRowHelper;

/**
 * Maps an employee to a row of the employee search table: ID, plant ID, plant code, employee
 * number, search name, name, date active, date inactive, function ID, function code and function
 * description (the order SearchEmployeeTableModel reads them back in).
 */
public class EmployeeSRCTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	public EmployeeSRCTableRowHelper() {
	}

	@Override
	public ArrayList mapObjectToRow(Object object) {
		Employee employee = (Employee) object;
		ArrayList<Object> row = new ArrayList<Object>();
		row.add(employee.getID());
		Plant plant = employee.getPlant();
		row.add(plant == null ? -1L : plant.getID());
		row.add(plant == null ? null : plant.getCode());
		row.add(employee.getEmployeeNumber());
		row.add(employee.getSearchName());
		row.add(employee.getName());
		row.add(employee.getDateActive());
		row.add(employee.getDateInactive());
		EmployeeFunction function = employee.getEmployeeFunction();
		row.add(function == null ? -1L : function.getID());
		row.add(function == null ? null : function.getCode());
		row.add(function == null ? null : function.getDescription());
		return row;
	}
}
