/*
 * Serves a search-field table of distribution points whose rows are built by a
 * DistributionPointsForSearchFieldTableRowHelper. getObjectAt turns a stored row list back into a
 * DistributionPoint with its department and customer. getValueAt reads every cell through that
 * rebuilt object, so each cell read creates new objects from the row values.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DistributionPointsForSearchFieldTableRowHelper;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.util.ArrayList;

public class DistributionPointsTableModelForSearchField extends ABSDefaultTableModel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ABSDistributionPointSearchField_Res");
	
	private transient DistributionPointsForSearchFieldTableRowHelper tableRowHelper;

	private static final int NO_OF_COLUMNS = 6;

	public int getColumnCount()
	{
		// The reported column count is fixed at six, however many columns the constructor
		// registers.
		return NO_OF_COLUMNS;
	}

	/**
	 * constructor
	 */
	public DistributionPointsTableModelForSearchField()
	{
		this.addColumn("COLUMN_0", "ID", Long.class, false, null); // 0
		this.addColumn("COLUMN_1", res.getString("colConsPointNumber"), Long.class, true, null); // 1
		this.addColumn("COLUMN_2", res.getString("colConsPointDesc"), String.class, true, null); // 2
		this.addColumn("COLUMN_3", res.getString("colCustomerNumber"), Long.class, true, null); // 3
		this.addColumn("COLUMN_4", res.getString("colCustomerName"), String.class, true, null); // 4
		this.addColumn("COLUMN_5", res.getString("colDepartmentNumber"), Long.class, true, null); // 5
		this.addColumn("COLUMN_6", res.getString("colDepartmentDescription"), String.class, true, null); // 6
		
		tableRowHelper = new DistributionPointsForSearchFieldTableRowHelper();
	}

	/**
	 * This calls the overridden getObjectAt, so each cell read rebuilds the point. Indexes 0 to 5
	 * give the point number, description, customer number, customer name, department number and
	 * department description; any other index returns null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		DistributionPoint distributionPoint = (DistributionPoint) getObjectAt(rowIndex);

		switch (columnIndex)
		{
			case 0 :
				return distributionPoint.getDistributionPointNumber();
			case 1 :
				return distributionPoint.getDescription();
			case 2 :
				return distributionPoint.getDepartment().getCustomer().getNumber();
			case 3 :
				return distributionPoint.getDepartment().getCustomer().getName();
			case 4 :
				return distributionPoint.getDepartment().getNumber();
			case 5 :
				return distributionPoint.getDepartment().getDescription();
		}

		return null;
	}

	/**
	 * @return ITableRowHelper
	 */
	public ITableRowHelper getRowHelper()
	{
		return tableRowHelper;
	}

	/**
	 * @param obj
	 *            the object to be mapped to the table row
	 * @return row
	 */
	protected ArrayList<?> mapObjectToRow(Object obj)
	{
		// The helper produces the row layout, and it must match the order in which getObjectAt
		// reads the values back.
		return tableRowHelper.mapObjectToRow(obj);
	}

	/**
	 * Rebuilds the distribution point from the values stored in the row.
	 * 
	 * @param row
	 * @return Object
	 */
	public Object getObjectAt(int row)
	{
		// The row must hold nine values in this order: ID, point number, description, customer
		// number, customer name, department number, department description, customer ID and
		// department ID. The counter i walks through them, so moving one read shifts every later
		// one. A null ID throws NullPointerException on unboxing.
		ArrayList<?> arrayOnRow = (ArrayList) super.getObjectAt(row);
		if (arrayOnRow == null)
		{
			return null;
		}
		int i = 0;
		DistributionPoint dp = new DistributionPoint(((Long) arrayOnRow.get(i++)).longValue());
		dp.setDistributionPointNumber((Long) arrayOnRow.get(i++));
		dp.setDescription((String) arrayOnRow.get(i++));
		
		Department dep = new Department();
		dep.setCustomer(new Customer());
		dep.getCustomer().setNumber((Long) arrayOnRow.get(i++));
		dep.getCustomer().setName((String) arrayOnRow.get(i++));
		dep.setNumber((Long) arrayOnRow.get(i++));
		dep.setDescription((String) arrayOnRow.get(i++));
		
		dp.setDepartment(dep);
		dep.getCustomer().setID((Long) arrayOnRow.get(i++));
		dep.setID((Long) arrayOnRow.get(i++));
		return dp;
	}
}
