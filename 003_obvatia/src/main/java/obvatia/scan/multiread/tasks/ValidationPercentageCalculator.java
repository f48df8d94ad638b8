package obvatia.scan.multiread.tasks;

/**
 * The share of the scanned tags that the validation has already answered (approved or rejected),
 * in whole percent.
 */
public class ValidationPercentageCalculator {

	private final long scanned;
	private final long rejected;
	private final long approved;

	public ValidationPercentageCalculator(long scanned, long rejected, long approved) {
		this.scanned = scanned;
		this.rejected = rejected;
		this.approved = approved;
	}

	/**
	 * @return (approved + rejected) * 100 / scanned, rounded down; 0 while nothing was scanned
	 */
	public int getValidationPercentage() {
		if (scanned <= 0)
			return 0;
		return (int) ((approved + rejected) * 100 / scanned);
	}
}
