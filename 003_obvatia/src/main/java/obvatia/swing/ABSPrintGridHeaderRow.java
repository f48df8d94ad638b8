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
