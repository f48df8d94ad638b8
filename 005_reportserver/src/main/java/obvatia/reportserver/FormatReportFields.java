package obvatia.reportserver;

import com.inet.report.Field;
import com.inet.report.FieldElement;

/**
 * Builds the formulas that show a report's number, date and time fields as text formatted by
 * the server: numbers with the separators of the settings, dates and times in the locale of the
 * request. The formulas call the functions of ReportFormatFunctions.
 */
public class FormatReportFields {

	/**
	 * The formula for a number field with the given separators (null keeps the locale's decimal
	 * separator, or groups no digits), or null when the element shows no field.
	 */
	public static String formatNumber(FieldElement fElem, String decimalSeparator, String thousandSeparator, boolean disableColors) {
		Field field = fElem.getField();
		if (field == null) {
			return null;
		}
		String decimal = decimalSeparator != null ? decimalSeparator
				: String.valueOf(java.text.DecimalFormatSymbols.getInstance().getDecimalSeparator());
		return "absFormatNumber({" + field.getName() + "}, " + fElem.getNDecimalPlaces() + ", " + quote(decimal) + ", "
				+ quote(thousandSeparator != null ? thousandSeparator : "") + ")";
	}

	/**
	 * The formula for a date (value type 9), date-time (15) or time (10) field in the locale with
	 * the given index, or null for another field.
	 */
	public static String formatDateTime(FieldElement fElem, int indexLocale) {
		Field field = fElem.getField();
		if (field == null) {
			return null;
		}
		String function;
		switch (field.getValueType()) {
		case 9:
			function = "absFormatDate";
			break;
		case 15:
			function = "absFormatDateTime";
			break;
		case 10:
			function = "absFormatTime";
			break;
		default:
			return null;
		}
		return function + "({" + field.getName() + "}, " + indexLocale + ")";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}
}
