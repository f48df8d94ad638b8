package obvatia.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The number format of amounts: the locale's grouping and decimal separators.
 */
public class ABSNumberFormat extends DecimalFormat {

	private static final long serialVersionUID = 1L;

	public ABSNumberFormat() {
		super(((DecimalFormat) NumberFormat.getNumberInstance()).toPattern());
	}

	/** The amount as text; negative amounts with a leading minus. */
	public String formatABS(double amount) {
		return format(amount);
	}
}
