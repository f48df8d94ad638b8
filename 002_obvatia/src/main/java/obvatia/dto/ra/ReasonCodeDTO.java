/*
 * Describes one reason code: its code, ID and description, plus separate reason fields for
 * billing, inventory, loss charge, ordering and undeliverable cases. It also carries flags for
 * first issue and for bypassing customer insurance. Values are filled one setter at a time.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ReasonCodeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String billingReason;
	private boolean byPassCustomerInsurance;
	private String code;
	private boolean firstIssueReason;
	/**
	 * Typed as Object, so it accepts any value; the object can only be serialized if whatever is
	 * stored here is itself serializable.
	 */
	private Object gainLostReason;
	private String inventoryReason;
	private String lossChargeReason;
	private String orderingReason;
	private long reasonCode_ID;
	/**
	 * An int option code with no named values here; it defaults to 0 when never set.
	 */
	private int undeliverableOption;
	private String undeliverableReason;
	private String description;

	public ReasonCodeDTO() {
	}

	public void setBillingReason(String billingReason) {
		this.billingReason = billingReason;
	}

	public void setByPassCustomerInsurance(boolean byPassCustomerInsurance) {
		this.byPassCustomerInsurance = byPassCustomerInsurance;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFirstIssueReason(boolean firstIssueReason) {
		this.firstIssueReason = firstIssueReason;
	}

	public void setGainLostReason(Object gainLostReason) {
		this.gainLostReason = gainLostReason;
	}

	public void setInventoryReason(String inventoryReason) {
		this.inventoryReason = inventoryReason;
	}

	public void setLossChargeReason(String lossChargeReason) {
		this.lossChargeReason = lossChargeReason;
	}

	public void setOrderingReason(String orderingReason) {
		this.orderingReason = orderingReason;
	}

	public void setReasonCode_ID(long reasonCode_ID) {
		this.reasonCode_ID = reasonCode_ID;
	}

	public void setUndeliverableOption(int undeliverableOption) {
		this.undeliverableOption = undeliverableOption;
	}

	public void setUndeliverableReason(String undeliverableReason) {
		this.undeliverableReason = undeliverableReason;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
