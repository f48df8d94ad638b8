/*
 * Adds a product's extra billing settings to ContractProduct: a ResidualValueScheme and
 * SeasonType, flags for washing charges in an inactive season, replacement quantity delivery and
 * showing FOC rent on the invoice, and a set of src values made of int codes and three float
 * percentages. Every setter stores its argument unchanged with no range check.
 */
package obvatia.bl.contract;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;

public class ContractProductAddBilling extends ContractProduct {

	private static final long serialVersionUID = 1L;

	private boolean chargeWashInactiveSeason;
	/**
	 * A separate field from the compliancyRule declared in ContractProductBilling and
	 * ContractProductBgProtection; each class keeps its own.
	 */
	private int compliancyRule;
	private boolean deliverReplacementQty;
	/**
	 * Held as an int rather than a flag, so values other than 0 and 1 are accepted as given.
	 */
	private int resetRVUponReissue;
	private ResidualValueScheme residualValueScheme;
	/**
	 * The two references default to null in a new instance; the primitive settings start at 0 or
	 * false.
	 */
	private SeasonType seasonType;
	private int seasonalRent;
	private boolean showFOCRentOnInvoice;
	private int srcChargeRent;
	private int srcFrequency;
	private int srcMethod;
	/**
	 * The three src percentages are floats, so a value like 12.3 is stored as the nearest float
	 * and reads back as 12.300000190734863 once widened to double.
	 */
	private float srcPercentageBilledQty;
	private float srcPercentageInventory;
	private float srcPercentageSoilCount;

	public ContractProductAddBilling() {
	}

	/**
	 * Passes the id through ContractProduct to its parent classes.
	 */
	public ContractProductAddBilling(long id) {
		super(id);
	}

	public boolean isChargeWashInactiveSeason() {
		return chargeWashInactiveSeason;
	}

	public void setChargeWashInactiveSeason(boolean chargeWashInactiveSeason) {
		this.chargeWashInactiveSeason = chargeWashInactiveSeason;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public boolean isDeliverReplacementQty() {
		return deliverReplacementQty;
	}

	public void setDeliverReplacementQty(boolean deliverReplacementQty) {
		this.deliverReplacementQty = deliverReplacementQty;
	}

	public int getResetRVUponReissue() {
		return resetRVUponReissue;
	}

	public void setResetRVUponReissue(int resetRVUponReissue) {
		this.resetRVUponReissue = resetRVUponReissue;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	public int getSeasonalRent() {
		return seasonalRent;
	}

	public void setSeasonalRent(int seasonalRent) {
		this.seasonalRent = seasonalRent;
	}

	public boolean isShowFOCRentOnInvoice() {
		return showFOCRentOnInvoice;
	}

	public void setShowFOCRentOnInvoice(boolean showFOCRentOnInvoice) {
		this.showFOCRentOnInvoice = showFOCRentOnInvoice;
	}

	public int getSrcChargeRent() {
		return srcChargeRent;
	}

	public void setSrcChargeRent(int srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public int getSrcFrequency() {
		return srcFrequency;
	}

	public void setSrcFrequency(int srcFrequency) {
		this.srcFrequency = srcFrequency;
	}

	public int getSrcMethod() {
		return srcMethod;
	}

	public void setSrcMethod(int srcMethod) {
		this.srcMethod = srcMethod;
	}

	public float getSrcPercentageBilledQty() {
		return srcPercentageBilledQty;
	}

	public void setSrcPercentageBilledQty(float srcPercentageBilledQty) {
		this.srcPercentageBilledQty = srcPercentageBilledQty;
	}

	public float getSrcPercentageInventory() {
		return srcPercentageInventory;
	}

	public void setSrcPercentageInventory(float srcPercentageInventory) {
		this.srcPercentageInventory = srcPercentageInventory;
	}

	public float getSrcPercentageSoilCount() {
		return srcPercentageSoilCount;
	}

	public void setSrcPercentageSoilCount(float srcPercentageSoilCount) {
		this.srcPercentageSoilCount = srcPercentageSoilCount;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}
}
