package obvatia.util;

/**
 * Several selection criteria joined by one boolean operator, each evaluated as a whole:
 * (criteria1) op (criteria2) ... The group's own condition list holds the members' conditions in
 * order, so the values bind in the order of the WHERE clause.
 */
public class SelectionCriteriaGroup extends SelectionCriteria {

	private static final long serialVersionUID = 1L;

	private final int groupBoolOperator;
	private final SelectionCriteria[] criteria;

	public SelectionCriteriaGroup(int groupBoolOperator, SelectionCriteria[] criteria) {
		this.groupBoolOperator = groupBoolOperator;
		this.criteria = criteria;
		SelectionCriteria first = null;
		for (SelectionCriteria sc : criteria) {
			if (sc != null) {
				first = sc;
				getConditions().addAll(sc.getConditions());
				setVisibleColumns(sc.getVisibleColumns());
				setOrderedColumns(sc.getOrderedColumns());
				setBeginRow(sc.getBeginRow());
				setEndRow(sc.getEndRow());
				break;
			}
		}
		for (int i = 0; i < criteria.length; i++) {
			if (criteria[i] != null && criteria[i] != first) {
				getConditions().addAll(criteria[i].getConditions());
			}
		}
	}

	/** The operator (9 AND, 10 OR) between the members. */
	public int getGroupBoolOperator() {
		return groupBoolOperator;
	}

	public SelectionCriteria[] getCriteria() {
		return criteria;
	}
}
