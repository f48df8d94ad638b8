package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

/**
 * Status control of sterilization runs (charges).
 */
public class JSterilizationRunStatusControl extends JABSPresentationObject {

	/** the texts of the run statuses 0 to 6, under the keys of the status check boxes */
	private static final String[] STATUS_KEYS = {"cbReadyForSterilization", "cbSterilized", "cbRejected",
			"cbRecalled", "cbApproved", "cbDocked", "cbCompleted"};

	/** The text of a sterilization run status; an unknown status is shown as its number. */
	public static String getStatusDescription(int status) {
		if (status < 0 || status >= STATUS_KEYS.length)
			return String.valueOf(status);
		return ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res").getString(STATUS_KEYS[status]);
	}
}
