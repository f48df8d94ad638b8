package obvatia.models.billing;

import obvatia.bl.delivery.Status;
import obvatia.util.ABSResourceBundle;

/**
 * The outcome of the Hungarian tax authority export of an invoice, as the grids show it: export
 * status 0 exported, 1 exported with a warning, 2 refused with an error.
 */
public final class HUTaxExportStatuses {

	static final String[] KEYS = { "lblTaxExportOK", "lblTaxExportWarning", "lblTaxExportError" };

	private HUTaxExportStatuses() {
	}

	/** The text of the invoice's export status; an unknown code shows the status's own description. */
	public static String getStatusForExportType(Status status) {
		if (status == null || status.getCode() == null) {
			return null;
		}
		int level = level(status.getCode());
		return level < 0 ? status.getDescription() : ABSResourceBundle.getBundle("MaintainInvoices_Res").getString(KEYS[level]);
	}

	/** The export status (0 to 2) a shown text stands for, -1 for none. */
	static int levelOfText(Object text) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		for (int i = 0; i < KEYS.length; i++) {
			if (res.getString(KEYS[i]).equals(text)) {
				return i;
			}
		}
		return -1;
	}

	private static int level(String code) {
		try {
			int level = Integer.parseInt(code.trim());
			return level >= 0 && level < KEYS.length ? level : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
