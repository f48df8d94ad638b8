/*
 * The base line for soil tickets and soil counts, holding the per-product counts both kinds share.
 * The Integer fields can hold null, while the int fields read 0 when unset. Product, size
 * definition, finishing method and several counts are protected so that SoilCountLine and
 * SoilTicketLine can assign them, while this class reads them through its getters.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class SoilLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Abused, counted, loss and the typed Integer fields may be null, so a caller that unboxes one
	 * into an int gets a NullPointerException when it is unset.
	 */
	private Integer abused;
	protected int circulatingInventory;
	private int countAbused;
	protected int countConverted;
	private int countCustomer;
	/**
	 * Typed as Object, so whatever a subclass stores comes back unchanged from
	 * getCountInCurrentBatchQty; SoilCountLine stores an autoboxed Integer.
	 */
	protected Object countInCurrentBatchQty;
	private int countKeyPad;
	protected int countLightFrame;
	private int countLoss;
	private int countRejected;
	private int countShortage;
	private Integer counted;
	private int countedTyped;
	private Integer customerTyped;
	/**
	 * Starts as a single space until setDbFlag replaces it.
	 */
	private char dbFlag = ' ';
	protected int delayedEvenExchange;
	protected FinishingMethod finishingMethod;
	private Integer loss;
	protected Product product;
	private Integer rejectedTyped;
	private Integer shortageTyped;
	protected SizeDefinition sizeDefinition;
	private boolean specialVal;
	protected boolean unrelatedLoan;

	public SoilLine() {
	}

	public Integer getAbused() {
		return abused;
	}

	public void setAbused(Integer abused) {
		this.abused = abused;
	}

	public int getCirculatingInventory() {
		return circulatingInventory;
	}

	public int getCountAbused() {
		return countAbused;
	}

	/**
	 * Unboxes the argument into an int field, so passing null throws NullPointerException; for
	 * example, setCountAbused(7) makes getCountAbused return 7.
	 */
	public void setCountAbused(Integer countAbused) {
		this.countAbused = (int) countAbused;
	}

	public int getCountConverted() {
		return countConverted;
	}

	public int getCountCustomer() {
		return countCustomer;
	}

	public void setCountCustomer(int countCustomer) {
		this.countCustomer = countCustomer;
	}

	public Object getCountInCurrentBatchQty() {
		return countInCurrentBatchQty;
	}

	public int getCountKeyPad() {
		return countKeyPad;
	}

	/**
	 * Unboxes the same way as setCountAbused, so null throws NullPointerException; this field is
	 * distinct from SoilCountLine's countKeypad.
	 */
	public void setCountKeyPad(Integer countKeyPad) {
		this.countKeyPad = (int) countKeyPad;
	}

	public int getCountLightFrame() {
		return countLightFrame;
	}

	public int getCountLoss() {
		return countLoss;
	}

	public int getCountRejected() {
		return countRejected;
	}

	public void setCountRejected(int countRejected) {
		this.countRejected = countRejected;
	}

	public int getCountShortage() {
		return countShortage;
	}

	public void setCountShortage(int countShortage) {
		this.countShortage = countShortage;
	}

	public Integer getCounted() {
		return counted;
	}

	public void setCounted(Integer counted) {
		this.counted = counted;
	}

	public int getCountedTyped() {
		return countedTyped;
	}

	public Integer getCustomerTyped() {
		return customerTyped;
	}

	public void setCustomerTyped(Integer customerTyped) {
		this.customerTyped = customerTyped;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Integer getLoss() {
		return loss;
	}

	public void setLoss(Integer loss) {
		this.loss = loss;
	}

	public Product getProduct() {
		return product;
	}

	public Integer getRejectedTyped() {
		return rejectedTyped;
	}

	public void setRejectedTyped(Integer rejectedTyped) {
		this.rejectedTyped = rejectedTyped;
	}

	public Integer getShortageTyped() {
		return shortageTyped;
	}

	public void setShortageTyped(Integer shortageTyped) {
		this.shortageTyped = shortageTyped;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public boolean isSpecialVal() {
		return specialVal;
	}

	public void setSpecialVal(boolean specialVal) {
		this.specialVal = specialVal;
	}

	public boolean isUnrelatedLoan() {
		return unrelatedLoan;
	}
}
