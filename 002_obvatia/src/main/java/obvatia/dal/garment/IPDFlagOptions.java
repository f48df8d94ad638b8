/*
 * Declares persistence for FlagOptions rows: options per flag ID, per dialog name, and for several
 * dialogs at once.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.FlagOptions;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access of FlagOptions objects.
 */
public interface IPDFlagOptions extends IPersistenceDelegate<FlagOptions> {

	ArrayList<FlagOptions> getFlagOptionsForFlag(long flagID) throws ServerArchipelException;

	ArrayList<FlagOptions> getFlagsForDialog(String dialogName) throws ServerArchipelException;

	/**
	 * Returns a HashMap from String to an options list, so one call can serve many dialog codes.
	 */
	HashMap<String, ArrayList<FlagOptions>> getFlagsForMultipleDialogs(ArrayList<String> dialogCodes)
			throws ServerArchipelException;
}
