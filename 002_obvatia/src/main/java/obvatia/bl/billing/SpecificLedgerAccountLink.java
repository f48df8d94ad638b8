package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.MarketSegment;

/**
 * Specific Ledger Account Link of the billing domain, as its callers use it.
 */
public class SpecificLedgerAccountLink extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Object accountNumber;
	private Country country;
	private char dbFlag = ' ';
	private String description;
	private MarketSegment marketSegment;
	private int percentage;
	private TurnoverGroup turnOverGroup;

	public SpecificLedgerAccountLink() {
	}

	public Object getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(Object accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public void setTurnOverGroup(TurnoverGroup turnOverGroup) {
		this.turnOverGroup = turnOverGroup;
	}
}
