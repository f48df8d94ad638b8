/*
 * One forecast line: an amount, the same amount in plant currency, and the customer, debtor and
 * turnover group it belongs to. It is Serializable but not a PersistentObject, and it refers to
 * its header only by numeric ID.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;

public class TurnoverForecastDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The two amounts are set independently; nothing here converts one into the other.
	 */
	private double amount;
	private double amountInPlantCurrency;
	private Customer customer;
	private Debtor debtor;
	/**
	 * Holds the header's ID, not the header object, and stays 0 until setTurnoverForecastHeaderID
	 * is called.
	 */
	private long turnoverForecastHeaderID;
	private TurnoverGroup turnoverGroup;

	public TurnoverForecastDetail() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountInPlantCurrency() {
		return amountInPlantCurrency;
	}

	public void setAmountInPlantCurrency(double amountInPlantCurrency) {
		this.amountInPlantCurrency = amountInPlantCurrency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public long getTurnoverForecastHeaderID() {
		return turnoverForecastHeaderID;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public void setTurnoverForecastHeaderID(long turnoverForecastHeaderID) {
		this.turnoverForecastHeaderID = turnoverForecastHeaderID;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}
}
