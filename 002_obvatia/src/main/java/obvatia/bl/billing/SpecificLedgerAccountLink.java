package obvatia.bl.billing;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.MarketSegment;

/**
 * A ledger account of a turnover group that applies only to the customers of one country and market segment (SPECIFICLEDGERACCOUNTLINK).
 * The lists of a turnover group's ledger accounts hold it beside the general ones, so it is one of them.
 */
public class SpecificLedgerAccountLink extends LedgerAcctsPerTurnovergroup {

	private static final long serialVersionUID = 1L;

	private Country country;
	private MarketSegment marketSegment;

	public SpecificLedgerAccountLink() {
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}
}
