/*
 * Pairs an allocation transaction with a PDA timestamp as a persistent object that can only be
 * built with an id. The timestamp is kept as the given java.util.Date reference, with no copy.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class AllocationTransactionPDA extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AllocationTransaction allocationTransaction;
	private Date pdaTimestamp;

	public AllocationTransactionPDA(long id) {
		super(id);
	}

	public AllocationTransaction getAllocationTransaction() {
		return allocationTransaction;
	}

	public Date getPdaTimestamp() {
		return pdaTimestamp;
	}

	public void setAllocationTransaction(AllocationTransaction allocationTransaction) {
		this.allocationTransaction = allocationTransaction;
	}

	public void setPdaTimestamp(Date pdaTimestamp) {
		this.pdaTimestamp = pdaTimestamp;
	}
}
