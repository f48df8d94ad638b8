/*
 * Order and delivery part of a contract product: flags, int codes and one percentage that set how
 * items are ordered, counted, exchanged and replaced. The fields are independent values with plain
 * getters and setters and no checks. The contract service loads this part by contract product ID
 * and reports its compliancy rule as group 12.
 */
package obvatia.bl.contract;

public class ContractProductOrderDelivery extends ContractProduct {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a flag, so it can hold more than two states; 0 when unset.
	 */
	private int allowReturnToStock;
	private boolean autoReplAfterLifeTime;
	/**
	 * A double kept as given; no range is enforced, so a value above 100 or below 0 is stored
	 * unchanged.
	 */
	private double autoSoilPercentage;
	private boolean automaticSales;
	/**
	 * cleanCount, codeUniquely and the other booleans default to false on a new instance.
	 */
	private boolean cleanCount;
	private boolean codeUniquely;
	private int compliancyRule;
	private boolean customerRelated;
	/**
	 * Kept as given; 0 when unset, like the other int fields.
	 */
	private int deeDeliveryFrequency;
	/**
	 * The delayed even exchange is an int, while the straight one is a boolean, so the two are set
	 * through different types.
	 */
	private int delayedEvenExchange;
	private boolean onsiteInventoryCount;
	private boolean orderViaWeb;
	/**
	 * quantityControl, raggedItemAction and soilCountMethod are int codes stored without
	 * validation; callers decide which values are allowed.
	 */
	private int quantityControl;
	private int raggedItemAction;
	private int soilCountMethod;
	private boolean straightEvenExchange;

	public ContractProductOrderDelivery() {
	}

	public ContractProductOrderDelivery(long id) {
		super(id);
	}

	public int getAllowReturnToStock() {
		return allowReturnToStock;
	}

	public void setAllowReturnToStock(int allowReturnToStock) {
		this.allowReturnToStock = allowReturnToStock;
	}

	public boolean isAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime;
	}

	public void setAutoReplAfterLifeTime(boolean autoReplAfterLifeTime) {
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
	}

	public double getAutoSoilPercentage() {
		return autoSoilPercentage;
	}

	public void setAutoSoilPercentage(double autoSoilPercentage) {
		this.autoSoilPercentage = autoSoilPercentage;
	}

	public boolean isAutomaticSales() {
		return automaticSales;
	}

	public void setAutomaticSales(boolean automaticSales) {
		this.automaticSales = automaticSales;
	}

	public boolean isCleanCount() {
		return cleanCount;
	}

	public void setCleanCount(boolean cleanCount) {
		this.cleanCount = cleanCount;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public int getDeeDeliveryFrequency() {
		return deeDeliveryFrequency;
	}

	public void setDeeDeliveryFrequency(int deeDeliveryFrequency) {
		this.deeDeliveryFrequency = deeDeliveryFrequency;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public boolean isOnsiteInventoryCount() {
		return onsiteInventoryCount;
	}

	public void setOnsiteInventoryCount(boolean onsiteInventoryCount) {
		this.onsiteInventoryCount = onsiteInventoryCount;
	}

	public boolean isOrderViaWeb() {
		return orderViaWeb;
	}

	public void setOrderViaWeb(boolean orderViaWeb) {
		this.orderViaWeb = orderViaWeb;
	}

	public int getQuantityControl() {
		return quantityControl;
	}

	public void setQuantityControl(int quantityControl) {
		this.quantityControl = quantityControl;
	}

	public int getRaggedItemAction() {
		return raggedItemAction;
	}

	public void setRaggedItemAction(int raggedItemAction) {
		this.raggedItemAction = raggedItemAction;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public boolean isStraightEvenExchange() {
		return straightEvenExchange;
	}

	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}
}
