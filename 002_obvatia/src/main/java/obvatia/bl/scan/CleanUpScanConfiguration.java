/*
 * Holds a persistent configuration tied to a Plant and a TransactionType, with two int settings,
 * cleanScansUpToWeek and minNoScansRemaining, each stored and returned exactly as given.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class CleanUpScanConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both counts default to 0 and accept any int, negatives included; no rule between them is
	 * enforced here.
	 */
	private int cleanScansUpToWeek;
	private int minNoScansRemaining;
	private Plant plant;
	private TransactionType transactionType;

	public CleanUpScanConfiguration() {
	}

	public int getCleanScansUpToWeek() {
		return cleanScansUpToWeek;
	}

	public void setCleanScansUpToWeek(int cleanScansUpToWeek) {
		this.cleanScansUpToWeek = cleanScansUpToWeek;
	}

	public int getMinNoScansRemaining() {
		return minNoScansRemaining;
	}

	public void setMinNoScansRemaining(int minNoScansRemaining) {
		this.minNoScansRemaining = minNoScansRemaining;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}
}
