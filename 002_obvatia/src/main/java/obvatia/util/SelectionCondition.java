package obvatia.util;

import java.io.Serializable;

/**
 * One condition of a selection criteria saved for a grid (table SELECTIONCONDITION).
 */
public class SelectionCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String field;
	private int operator;
	private String value;

	public SelectionCondition(String field, int operator, String value) {
		this.field = field;
		this.operator = operator;
		this.value = value;
	}

	public String getField() {
		return field;
	}

	public int getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}
}
