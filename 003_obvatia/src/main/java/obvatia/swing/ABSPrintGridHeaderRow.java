package obvatia.swing;

/**
 * One line above a printed grid: a label with one or two values, e.g. "Customer: 1234 Smith".
 */
public class ABSPrintGridHeaderRow {

	private final String label;
	private final String value1;
	private final String value2;

	public ABSPrintGridHeaderRow(String label, String value1) {
		this(label, value1, "");
	}

	public ABSPrintGridHeaderRow(String label, String value1, String value2) {
		this.label = label;
		this.value1 = value1;
		this.value2 = value2;
	}

	/** The value is any object, e.g. a number, a date or a flag; null shows empty. */
	public ABSPrintGridHeaderRow(String label, Object value1) {
		this(label, value1 == null ? "" : String.valueOf(value1), "");
	}

	/** The first value is any object, e.g. a customer number; null shows empty. */
	public ABSPrintGridHeaderRow(String label, Object value1, String value2) {
		this(label, value1 == null ? "" : String.valueOf(value1), value2);
	}

	/** Both values are any objects, e.g. the dates of a period; null shows empty. */
	public ABSPrintGridHeaderRow(String label, Object value1, Object value2) {
		this(label, value1 == null ? "" : String.valueOf(value1), value2 == null ? "" : String.valueOf(value2));
	}

	/** The second value is the text of a description, empty when there is none. */
	public ABSPrintGridHeaderRow(String label, String value1, obvatia.bl.DescriptionObject description) {
		this(label, value1, description == null ? "" : description.getDescription());
	}

	public String getLabel() {
		return label;
	}

	public String getValue1() {
		return value1;
	}

	public String getValue2() {
		return value2;
	}
}
