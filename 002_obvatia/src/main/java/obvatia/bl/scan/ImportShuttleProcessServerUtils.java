package obvatia.bl.scan;

/**
 * Reads the fields of a line of a shuttle import file (SHUTTLE*.IMP). A line holds its fields
 * separated by ';': 0 customer number, 3 work or purchase order number, 4 laundry owned (J/Y/N),
 * 5 product code, 7 size code, 8 state (U/G/N), 9 quantity, 13 order type, 14 correction
 * quantity.
 */
public class ImportShuttleProcessServerUtils {

	public static final String SEPARATOR = ";";

	private ImportShuttleProcessServerUtils() {
	}

	/**
	 * The field at the zero-based index, as it stands in the line; an empty string when the line
	 * has fewer fields or is null.
	 */
	public static String extractField(int index, String importLine) {
		if (importLine == null || index < 0) {
			return "";
		}
		String[] fields = importLine.split(SEPARATOR, -1);
		return index < fields.length ? fields[index] : "";
	}
}
