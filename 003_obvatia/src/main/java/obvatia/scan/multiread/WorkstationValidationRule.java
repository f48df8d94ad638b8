package obvatia.scan.multiread;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.scan.multiread.configuration.ConfigurationFactory;

/**
 * Decides, from the workstation's multi-read settings, when the scans a tag container collected
 * go to validation: once no new tag was read during the minimum stable time, or as soon as the
 * maximum batch size is reached.
 */
public class WorkstationValidationRule {

	private final int scannedCount;
	private final long lastScannedTimestamp;
	private final Workstation workstation;

	/**
	 * @param scannedCount the number of scans waiting for validation
	 * @param lastScannedTimestamp when the last scan was kept, 0 when the stable time is not armed
	 */
	public WorkstationValidationRule(int scannedCount, long lastScannedTimestamp) {
		this.scannedCount = scannedCount;
		this.lastScannedTimestamp = lastScannedTimestamp;
		this.workstation = ConfigurationFactory.getConfigurationManager().getWorkstationSettings();
	}

	/**
	 * @return whether no tag was read during the workstation's minimum stable time (milliseconds)
	 *         since the last scan
	 */
	public boolean stableTimeReached() {
		return lastScannedTimestamp > 0
				&& System.currentTimeMillis() - lastScannedTimestamp >= workstation.getMinimumTimeStableTagCount();
	}

	/**
	 * @return whether scans wait and either the stable time is reached or the workstation's maximum
	 *         batch size (when set) is reached
	 */
	public boolean validationShouldBeDone() {
		if (scannedCount == 0)
			return false;
		long maxBatchSize = workstation.getTagValidationMaxBatchSize();
		return stableTimeReached() || (maxBatchSize > 0 && scannedCount >= maxBatchSize);
	}

	/**
	 * The stack check screen shows the stack while it is read, so every waiting scan goes to
	 * validation at once.
	 */
	public boolean validationShouldBeDoneStackCheck() {
		return scannedCount > 0;
	}
}
