package obvatia.models.customer;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerInvoiceBudget;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of the invoice budgets of a customer in a year: one CustomerBudgetDefinition per row,
 * as CustomerMgr.getAllCustomerInvoiceBudgetsPerYear loads it with its budgets of the year: code,
 * description, start and end date, budget unit (2 to 4, which CustomerInvoiceBudgetTable does not
 * show), and from 5 on the quantity of each month, January to December, which the grid edits.
 */
public class CustomerInvoiceBudgetTableModel extends ABSPOTableModel {

	/** the model column of January */
	private static final int FIRST_MONTH = 5;

	/** the year the grid shows; a month budget entered in the grid is one of this year */
	private int year;

	public void setYear(int year) {
		this.year = year;
	}

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerInvoiceBudget_Res");

	@Override
	public int getColumnCount() {
		return FIRST_MONTH + 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colStartDate");
		case 3:
			return res.getString("colEndDate");
		case 4:
			return res.getString("colBudgetUnit");
		default:
			return col < getColumnCount() ? res.getString("colMonth" + (col - FIRST_MONTH + 1)) : "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 2:
		case 3:
			return Date.class;
		case 0:
		case 1:
		case 4:
			return String.class;
		default:
			return Integer.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerBudgetDefinition)) {
			return null;
		}
		CustomerBudgetDefinition definition = (CustomerBudgetDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			return definition.getCode();
		case 1:
			return definition.getDescription();
		case 2:
			return definition.getStartDate();
		case 3:
			return definition.getEndDate();
		case 4:
			return definition.getBudgetUnit() == null ? null : definition.getBudgetUnit().getCode();
		default:
			CustomerInvoiceBudget budget = budgetOfMonth(definition, col - FIRST_MONTH + 1);
			return budget == null ? null : Integer.valueOf(budget.getQuantity());
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col >= FIRST_MONTH && col < getColumnCount();
	}

	/** the quantity of the month: the definition's budget of the month is changed ('U') or, when it has none, added ('I') */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if (!isCellEditable(row, col) || !(getObjectAt(row) instanceof CustomerBudgetDefinition)) {
			return;
		}
		CustomerBudgetDefinition definition = (CustomerBudgetDefinition) getObjectAt(row);
		int month = col - FIRST_MONTH + 1;
		CustomerInvoiceBudget budget = budgetOfMonth(definition, month);
		if (budget == null) {
			budget = new CustomerInvoiceBudget();
			budget.setCustomerBudgetDefinition(definition);
			budget.setYear(year);
			budget.setMonth(month);
			budget.setDbFlag('I');
			definition.getAllCustomerInvoiceBudgets().add(budget);
		} else if (budget.getDbFlag() != 'I') {
			budget.setDbFlag('U');
		}
		budget.setQuantity(value instanceof Number ? ((Number) value).intValue() : 0);
		isAnythingEdited = true;
		fireTableCellUpdated(row, col);
	}

	/** @return the definition's budget of the month (it holds those of the grid's year), null when it has none */
	private CustomerInvoiceBudget budgetOfMonth(CustomerBudgetDefinition definition, int month) {
		for (CustomerInvoiceBudget budget : definition.getAllCustomerInvoiceBudgets()) {
			if (budget.getMonth() == month) {
				return budget;
			}
		}
		return null;
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "startDate";
		case 3:
			return "endDate";
		default:
			return null;
		}
	}
}
