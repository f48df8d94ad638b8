/*
 * Ties a stay to a transaction type under a persistent id. The only constructor needs that id, and
 * both links stay null until their setters run.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Stay;

public class SpecialScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Stay stay;
	private TransactionType transactionType;

	public SpecialScan(long id) {
		super(id);
	}

	public Stay getStay() {
		return stay;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}
}
