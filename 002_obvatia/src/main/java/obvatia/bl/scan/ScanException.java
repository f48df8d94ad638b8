package obvatia.bl.scan;

/**
 * Refusal of a scan. Besides its message it carries what the scanning station shows with it:
 * the box to put the item in, the sort position, the item's scan info and its active stock location.
 */
public class ScanException extends Exception {

	private static final long serialVersionUID = 1L;

	private ActiveStockLocation activeStockLocation;
	private int boxNumber;
	private boolean hoursIntervalException;
	private boolean showSortPosition;
	private String sortingString;
	private UniqueItemScanInfo uiScanInfo;

	public ScanException(String message) {
		super(message);
	}

	public ActiveStockLocation getActiveStockLocation() {
		return activeStockLocation;
	}

	public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
		this.activeStockLocation = activeStockLocation;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	/** True when the item was refused because it was scanned again within the allowed hours. */
	public boolean isHoursIntervalException() {
		return hoursIntervalException;
	}

	public void setHoursIntervalException(boolean hoursIntervalException) {
		this.hoursIntervalException = hoursIntervalException;
	}

	public boolean shouldShowSortPosition() {
		return showSortPosition;
	}

	public void setShouldShowSortPosition(boolean showSortPosition) {
		this.showSortPosition = showSortPosition;
	}

	public String getSortingString() {
		return sortingString;
	}

	public void setSortingString(String sortingString) {
		this.sortingString = sortingString;
	}

	public UniqueItemScanInfo getUiScanInfo() {
		return uiScanInfo;
	}

	public void setUiScanInfo(UniqueItemScanInfo uiScanInfo) {
		this.uiScanInfo = uiScanInfo;
	}
}
