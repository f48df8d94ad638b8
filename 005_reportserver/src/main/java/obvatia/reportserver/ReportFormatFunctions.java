package obvatia.reportserver;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The functions that the report formulas of the server may call (the report engine's formula
 * expander class, see the setting formulaExpanderClass): numbers with the separators of the
 * settings, and dates and times in the locale of the request. The locales are registered once and
 * then named in the formulas by their index.
 */
public class ReportFormatFunctions {

	private static final List<Locale> locales = new ArrayList<Locale>();

	/** Registers a locale and returns its index; a locale registered before keeps its index. */
	public static synchronized int addLocale(Locale locale) {
		int index = locales.indexOf(locale);
		if (index < 0) {
			locales.add(locale);
			index = locales.size() - 1;
		}
		return index;
	}

	private static synchronized Locale getLocale(int index) {
		return index >= 0 && index < locales.size() ? locales.get(index) : Locale.getDefault();
	}

	/**
	 * A number with the given decimals, decimal separator and thousands separator; an empty
	 * thousands separator groups no digits.
	 */
	public static String absFormatNumber(BigDecimal value, int decimals, String decimalSeparator, String thousandSeparator) {
		if (value == null) {
			return "";
		}
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		symbols.setDecimalSeparator(decimalSeparator.charAt(0));
		boolean grouping = thousandSeparator.length() > 0;
		if (grouping) {
			symbols.setGroupingSeparator(thousandSeparator.charAt(0));
		}
		StringBuilder pattern = new StringBuilder(grouping ? "#,##0" : "0");
		if (decimals > 0) {
			pattern.append('.');
			for (int i = 0; i < decimals; i++) {
				pattern.append('0');
			}
		}
		return new DecimalFormat(pattern.toString(), symbols).format(value);
	}

	public static String absFormatDate(Date value, int localeIndex) {
		return value == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT, getLocale(localeIndex)).format(value);
	}

	public static String absFormatDateTime(Date value, int localeIndex) {
		return value == null ? ""
				: DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, getLocale(localeIndex)).format(value);
	}

	public static String absFormatTime(Date value, int localeIndex) {
		return value == null ? "" : DateFormat.getTimeInstance(DateFormat.MEDIUM, getLocale(localeIndex)).format(value);
	}
}
