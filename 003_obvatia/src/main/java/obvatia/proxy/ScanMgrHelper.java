package obvatia.proxy;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's part of the scan manager's answers that carry print queue records: the labels
 * are printed (ProxyAppServer.printLabelDirectly) and the rest of the answer is handed back.
 */
public final class ScanMgrHelper {

	private ScanMgrHelper() {
	}

	/**
	 * @param statusIDAndPrintQueue the answer of IScanMgr.issuePoolItem or processIDCodes: the new
	 *            status ID of the work order, then the print queue records
	 * @return the new status ID of the work order
	 */
	public static long printLabelsForIssue(ArrayList statusIDAndPrintQueue) throws ServerArchipelException {
		ProxyAppServer.getInstance().printLabelDirectly(statusIDAndPrintQueue.subList(1, statusIDAndPrintQueue.size()));
		return ((Number) statusIDAndPrintQueue.get(0)).longValue();
	}

	/**
	 * @param data the answer of IScanMgr.parseAndProcessShuttleImportLine: the warning message,
	 *            then the list of print queue records (or null)
	 * @return the warning message, null when the line gave none
	 */
	public static String parseAndProcessShuttleImportLine(ArrayList data) throws ServerArchipelException {
		if (data.size() > 1 && data.get(1) instanceof List)
			ProxyAppServer.getInstance().printLabelDirectly((List<?>) data.get(1));
		return (String) data.get(0);
	}
}
