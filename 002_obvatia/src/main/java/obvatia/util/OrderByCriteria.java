package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extra ORDER BY terms for a query: a field and its direction ("ASC" or "DESC").
 */
public class OrderByCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One ORDER BY term. */
	public static class OrderByObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public String field;
		public Object value;

		public OrderByObject(String field, Object value) {
			this.field = field;
			this.value = value;
		}
	}

	private final ArrayList<OrderByObject> conditions = new ArrayList<>();

	public void addCondition(String field, Object direction) {
		conditions.add(new OrderByObject(field, direction));
	}

	/** The first term on field, or null. */
	public OrderByObject getConditionForField(String field) {
		for (OrderByObject o : conditions) {
			if (o.field != null && o.field.equalsIgnoreCase(field)) {
				return o;
			}
		}
		return null;
	}

	public boolean removeCondition(OrderByObject condition) {
		return conditions.remove(condition);
	}
}
