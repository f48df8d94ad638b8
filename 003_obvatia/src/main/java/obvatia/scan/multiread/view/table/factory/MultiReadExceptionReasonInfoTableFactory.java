/*
 * Maps an integer screen type to the exception-reason table that screen shows, returned through
 * the IMultiReadExceptionReasonInfoTable interface. The checks run in a fixed order: issue screens
 * first, then 5, 21 and 22. Screen 22 gets the bundle table only when the current plant has the
 * STACKLABEL module. Every other value, including 22 without the module, gets the plain table with
 * a null colour.
 */
package obvatia.scan.multiread.view.table.factory;

import obvatia.forms.scan.MultiReadExceptionReasonInfoTable;
import obvatia.forms.scan.MultiReadExceptionReasonInfoWithBundleTable;
import obvatia.forms.scan.MultiReadExceptionReasonIssueInfoTable;
import obvatia.forms.scan.MultiReadStackCheckExceptionsTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.view.table.IMultiReadExceptionReasonInfoTable;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

public class MultiReadExceptionReasonInfoTableFactory {

	public static IMultiReadExceptionReasonInfoTable getTable(int screenType) {
		if (isIssueScreen(screenType)) {
			return new MultiReadExceptionReasonIssueInfoTable();
		} else if (screenType == 5) {
			return new MultiReadStackCheckExceptionsTable();
		} else if (screenType == 21) {
			return new MultiReadExceptionReasonInfoTable(ABSStyleProperties.tableRejectFromCustomerColor);
		} else if(screenType == 22 && hasSTACKLABEL()) {
			return new MultiReadExceptionReasonInfoWithBundleTable();
		} else {
			return new MultiReadExceptionReasonInfoTable(null);
		}
	}

	private static boolean hasSTACKLABEL() {
		boolean hasSTACKLABEL = false;
		try {
			// Any failure in the plant or module lookup is passed to ExceptionHandler and counts
			// as the module being absent, so screen 22 falls back to the plain table.
			hasSTACKLABEL = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STACKLABEL");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return hasSTACKLABEL;
	}

	// Screen types that show exceptions with issue information
	private static boolean isIssueScreen(int screenType) {
		return screenType == 7
				|| screenType == 8
				|| screenType == 14
				|| screenType == 6
				|| screenType == 19;
	}

}
