package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The search conditions a form hands to the persistence layer (over RMI), plus the grid's visible
 * and ordered columns and the row window to load.
 * <p>
 * Each condition is field, relational operator, value and boolean operator. Relational operators:
 * 1 =, 2 &lt;&gt;, 3 &gt;, 4 &gt;=, 5 &lt;=, 6 &lt;, 7 LIKE %v%, 8 LIKE v%, 11 upper LIKE v%,
 * 12 upper LIKE %v%, 13 IS NULL, 14 IS NOT NULL, 15 LIKE %v, 16 upper LIKE v, 17 IN and 18 NOT IN
 * the values of a collection. Boolean operators:
 * 9 AND, 10 OR (they join the condition to the ones before it). A begin row of 0 asks for a count.
 */
public class SelectionCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int EQUAL = 1;
	public static final int IS_NULL = 13;
	public static final int IS_NOT_NULL = 14;
	public static final int AND = 9;

	/** One search condition. */
	public static class ConditionObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public String field;
		public int relOperator;
		public Object value;
		public int boolOperator;

		public ConditionObject() {
		}

		public ConditionObject(String field, int relOperator, Object value, int boolOperator) {
			this.field = field;
			this.relOperator = relOperator;
			this.value = value;
			this.boolOperator = boolOperator;
		}

		boolean sameAs(ConditionObject other) {
			return other != null && Objects.equals(field, other.field) && relOperator == other.relOperator
					&& Objects.equals(value, other.value) && boolOperator == other.boolOperator;
		}

		@Override
		public String toString() {
			return field + " " + relOperator + " " + value + " " + boolOperator;
		}
	}

	private ArrayList<ConditionObject> conditions = new ArrayList<>();
	private ArrayList<Integer> visibleColumns = new ArrayList<>();
	private ArrayList<Integer> orderedColumns = new ArrayList<>();
	private long beginRow = -1;
	private long endRow = -1;

	/* a selection criteria saved for a grid (table SELECTIONCRITERIA) */
	private long id;
	private String name;
	private String isGlobal;
	private long systemUserID;

	/** Adds a condition; returns this. */
	public SelectionCriteria addCondition(String field, int relOperator, Object value, int boolOperator) {
		conditions.add(new ConditionObject(field, relOperator, value, boolOperator));
		return this;
	}

	/** Adds a condition at the position in the list (0 = first). */
	public SelectionCriteria addCondition(String field, int relOperator, Object value, int boolOperator, int position) {
		conditions.add(position, new ConditionObject(field, relOperator, value, boolOperator));
		return this;
	}

	public void addCondition(ConditionObject condition) {
		conditions.add(condition);
	}

	/** Adds "field = value" joined by AND. */
	public void addEqualCondition(String field, Object value) {
		addCondition(field, EQUAL, value, AND);
	}

	/** Removes the conditions on field with the same operator, then adds the new one, so that a range's two bounds both stay. */
	public void addConditionWithDeletePrevious(String field, int relOperator, Object value, int boolOperator) {
		conditions.removeIf(c -> sameField(c, field) && c.relOperator == relOperator);
		addCondition(field, relOperator, value, boolOperator);
	}

	/** sets the value of the condition at the index (in the order the conditions were added) */
	public void setValue(int index, Object value) {
		conditions.get(index).value = value;
	}

	/** The first condition on field, or null. */
	public ConditionObject getConditionForField(String field) {
		for (ConditionObject c : conditions) {
			if (sameField(c, field)) {
				return c;
			}
		}
		return null;
	}

	public List<ConditionObject> getConditionsForField(String field) {
		List<ConditionObject> result = new ArrayList<>();
		for (ConditionObject c : conditions) {
			if (sameField(c, field)) {
				result.add(c);
			}
		}
		return result;
	}

	/** Removes and returns the first condition on field, or null. */
	public ConditionObject getAndRemoveCondition(String field) {
		ConditionObject c = getConditionForField(field);
		if (c != null) {
			conditions.remove(c);
		}
		return c;
	}

	public boolean removeCondition(ConditionObject condition) {
		return conditions.remove(condition);
	}

	/** Removes the conditions equal to the given one. */
	public boolean removeCondition(String field, int relOperator, Object value, int boolOperator) {
		ConditionObject wanted = new ConditionObject(field, relOperator, value, boolOperator);
		return conditions.removeIf(wanted::sameAs);
	}

	public void resetConditions() {
		conditions.clear();
	}

	/**
	 * Appends the conditions of sc to this one and returns this. With replaceSameFields, the
	 * conditions of this on a field that sc also names are dropped first.
	 */
	public SelectionCriteria concatWithSC(SelectionCriteria sc, boolean replaceSameFields) {
		if (sc == null) {
			return this;
		}
		if (replaceSameFields) {
			for (ConditionObject c : sc.conditions) {
				conditions.removeIf(mine -> sameField(mine, c.field));
			}
		}
		conditions.addAll(sc.conditions);
		return this;
	}

	public SelectionCriteria concatWithSC(SelectionCriteria sc) {
		return concatWithSC(sc, false);
	}

	/** True when both hold the same conditions in the same order (two nulls are equal too). */
	public static boolean compareSelectionCriteria(SelectionCriteria sc1, SelectionCriteria sc2) {
		if (sc1 == null || sc2 == null) {
			return sc1 == sc2;
		}
		if (sc1.conditions.size() != sc2.conditions.size()) {
			return false;
		}
		for (int i = 0; i < sc1.conditions.size(); i++) {
			if (!sc1.conditions.get(i).sameAs(sc2.conditions.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** A hash over the fields and values of the conditions. */
	public int getConditionsValueHashCode() {
		int hash = 1;
		for (ConditionObject c : conditions) {
			hash = 31 * hash + Objects.hash(c.field, c.relOperator, c.value, c.boolOperator);
		}
		return hash;
	}

	/** A copy with its own condition and column lists. */
	public SelectionCriteria makeCopy() {
		SelectionCriteria copy = new SelectionCriteria();
		for (ConditionObject c : conditions) {
			copy.conditions.add(new ConditionObject(c.field, c.relOperator, c.value, c.boolOperator));
		}
		copy.visibleColumns = visibleColumns == null ? null : new ArrayList<>(visibleColumns);
		copy.orderedColumns = orderedColumns == null ? null : new ArrayList<>(orderedColumns);
		copy.beginRow = beginRow;
		copy.endRow = endRow;
		copy.id = id;
		copy.name = name;
		copy.isGlobal = isGlobal;
		copy.systemUserID = systemUserID;
		return copy;
	}

	public ArrayList<ConditionObject> getConditions() {
		return conditions;
	}

	public int getNoConditions() {
		return conditions.size();
	}

	/** The number of "?" the conditions put into the WHERE clause: all but IS NULL / IS NOT NULL. */
	public int getNoOfConditionsUsedToBindVariables() {
		int n = 0;
		for (ConditionObject c : conditions) {
			if (c.relOperator != IS_NULL && c.relOperator != IS_NOT_NULL) {
				n++;
			}
		}
		return n;
	}

	/** @return the field of the condition at the index; null past the last one, as callers test the first of criteria that may be empty */
	public String getField(int index) {
		return index < conditions.size() ? conditions.get(index).field : null;
	}

	public int getRelOperator(int index) {
		return conditions.get(index).relOperator;
	}

	/** @return the value of the condition at the index; null past the last one, as callers read optional positions */
	public Object getValue(int index) {
		return index < conditions.size() ? conditions.get(index).value : null;
	}

	public int getBoolOperator(int index) {
		return conditions.get(index).boolOperator;
	}

	public ArrayList<Integer> getVisibleColumns() {
		return visibleColumns;
	}

	public void setVisibleColumns(ArrayList visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

	public ArrayList<Integer> getOrderedColumns() {
		return orderedColumns;
	}

	public void setOrderedColumns(ArrayList<Integer> orderedColumns) {
		this.orderedColumns = orderedColumns;
	}

	public long getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(long beginRow) {
		this.beginRow = beginRow;
	}

	public long getEndRow() {
		return endRow;
	}

	public void setEndRow(long endRow) {
		this.endRow = endRow;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsGlobal() {
		return isGlobal;
	}

	public void setIsGlobal(String isGlobal) {
		this.isGlobal = isGlobal;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	private static boolean sameField(ConditionObject c, String field) {
		return c.field != null && c.field.equalsIgnoreCase(field);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SelectionCriteria[");
		for (Iterator<ConditionObject> it = conditions.iterator(); it.hasNext();) {
			sb.append(it.next()).append(it.hasNext() ? "; " : "");
		}
		return sb.append("] rows ").append(beginRow).append('-').append(endRow).toString();
	}
}
