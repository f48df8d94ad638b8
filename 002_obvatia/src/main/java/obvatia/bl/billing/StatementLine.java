package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Statement Line of the billing domain, as its callers use it.
 */
public class StatementLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ARTransaction arTransaction;
	private Double amount;
	private String transactionReference;

	public StatementLine() {
	}

	public ARTransaction getARTransaction() {
		return arTransaction;
	}

	public void setARTransaction(ARTransaction arTransaction) {
		this.arTransaction = arTransaction;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getTransactionReference() {
		return transactionReference;
	}

	public void setTransactionReference(String transactionReference) {
		this.transactionReference = transactionReference;
	}
}
