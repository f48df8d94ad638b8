/*
 * Holds the settings of one rag reason as a persistent described record: a code, an active switch
 * and flags for re-issue, customer insurance, residual value and insurance charging, lost items
 * and the default when receiving a purchase order is undone. Each method only stores or returns
 * its field, without checks, so the record carries no rules of its own.
 */
package obvatia.bl.scan;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class RagReason extends PersistentObjectDesc implements IPOCodeMLDescription {

	/**
	 * Fixed explicitly so the serialized form does not depend on an identifier computed from the
	 * class shape; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean allowReIssue;
	private boolean bypassCustomerInsurance;
	/**
	 * An int, unlike the boolean switches around it, so it can hold more than two states; no value
	 * range is checked here.
	 */
	private int chargeResidualInsurance;
	private boolean chargeResidualValue;
	private String code;
	private boolean defaultReasonUndoReceivePO;
	private boolean orContentsItems;
	private boolean processLostItems;

	/**
	 * Leaves every flag false and the code null until the setters fill them in.
	 */
	public RagReason() {
	}

	/**
	 * The id goes to PersistentObjectDesc, which keeps it for this record.
	 */
	public RagReason(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAllowReIssue() {
		return allowReIssue;
	}

	public void setAllowReIssue(boolean allowReIssue) {
		this.allowReIssue = allowReIssue;
	}

	public boolean isBypassCustomerInsurance() {
		return bypassCustomerInsurance;
	}

	public void setBypassCustomerInsurance(boolean bypassCustomerInsurance) {
		this.bypassCustomerInsurance = bypassCustomerInsurance;
	}

	public int getChargeResidualInsurance() {
		return chargeResidualInsurance;
	}

	public void setChargeResidualInsurance(int chargeResidualInsurance) {
		this.chargeResidualInsurance = chargeResidualInsurance;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultReasonUndoReceivePO() {
		return defaultReasonUndoReceivePO;
	}

	public void setDefaultReasonUndoReceivePO(boolean defaultReasonUndoReceivePO) {
		this.defaultReasonUndoReceivePO = defaultReasonUndoReceivePO;
	}

	public boolean isOrContentsItems() {
		return orContentsItems;
	}

	public void setOrContentsItems(boolean orContentsItems) {
		this.orContentsItems = orContentsItems;
	}

	public boolean isProcessLostItems() {
		return processLostItems;
	}

	public void setProcessLostItems(boolean processLostItems) {
		this.processLostItems = processLostItems;
	}
}
