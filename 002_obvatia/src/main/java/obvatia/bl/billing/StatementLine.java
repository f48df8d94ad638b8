/*
 * One line of a customer statement: an open receivables transaction with values copied from it.
 * StatementGenerator creates one line per open transaction and fills in the header, transaction,
 * date, debit/credit marker and open amount.
 */
package obvatia.bl.billing;

import java.sql.Date;

import obvatia.bl.PersistentObject;

public class StatementLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ARTransaction arTransaction;
	/**
	 * Boxed, so it is null until set. The generator stores the transaction's amount less its total
	 * applied amount, rounded to two decimals; for example 200.00 - 80.25 gives 119.75.
	 */
	private Double amount;
	private String transactionReference;
	/** the statement (an invoice header of document type 2) the line belongs to */
	private InvoiceHeader statementHeader;
	private Date transactionDate;
	/**
	 * Copied from the transaction. Only "D", in any case, counts as a debit; any other value is
	 * subtracted as a credit when the statement balance is summed.
	 */
	private String debitCredit;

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

	public InvoiceHeader getStatementHeader() {
		return statementHeader;
	}

	public void setStatementHeader(InvoiceHeader statementHeader) {
		this.statementHeader = statementHeader;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}
}
