/*
 * One product line of a soil count. It extends SoilLine with clean-return, heavy-soil and
 * processed counts, a size ratio, a soil weight, and links to its parent SoilCount, two delivery
 * schemes and a product list entry. Many setters here write protected fields that SoilLine
 * declares and reads back through its own getters, so a value set here comes out through the
 * SoilLine getter. The line points back to its parent through soilCount.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class SoilCountLine extends SoilLine implements IPOChild {

	/**
	 * Separate from SoilLine's private countKeyPad: getCountKeypad and getCountKeyPad differ only
	 * in the case of the p, and they return different fields.
	 */
	private int countKeypad;

	private static final long serialVersionUID = 1L;

	private int countCleanReturn;
	private int countHeavySoil;
	private DeliveryScheme deliveryScheme;
	/**
	 * Held apart from deliveryScheme; setting the scheme to display leaves deliveryScheme
	 * unchanged.
	 */
	private DeliveryScheme deliverySchemeToDisplay;
	private int heavySoil;
	private ProductListPerCustomer plpc;
	private int processedCleanReturn;
	private int processedHeavySoil;
	private int processedSoilCount;
	/**
	 * Defaults to 0.0, as does soilWeight, and the int counts default to 0 until a setter runs.
	 */
	private double sizeRatio;
	private SoilCount soilCount;
	private double soilWeight;

	public SoilCountLine() {
	}

	public SoilCountLine(long id) {
		setID(id);
	}

	/**
	 * Writes SoilLine's protected circulatingInventory, which SoilLine.getCirculatingInventory
	 * returns.
	 */
	public void setCirculatingInventory(int circulatingInventory) {
		this.circulatingInventory = circulatingInventory;
	}

	public int getCountCleanReturn() {
		return countCleanReturn;
	}

	public void setCountCleanReturn(int countCleanReturn) {
		this.countCleanReturn = countCleanReturn;
	}

	public void setCountConverted(int countConverted) {
		this.countConverted = countConverted;
	}

	public int getCountHeavySoil() {
		return countHeavySoil;
	}

	public void setCountHeavySoil(int countHeavySoil) {
		this.countHeavySoil = countHeavySoil;
	}

	/**
	 * The int is autoboxed into SoilLine's Object field, so getCountInCurrentBatchQty returns an
	 * Integer; for example, after setCountInCurrentBatchQty(5) it returns Integer 5.
	 */
	public void setCountInCurrentBatchQty(int countInCurrentBatchQty) {
		this.countInCurrentBatchQty = countInCurrentBatchQty;
	}

	public void setCountLightFrame(int countLightFrame) {
		this.countLightFrame = countLightFrame;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public DeliveryScheme getDeliverySchemeToDisplay() {
		return deliverySchemeToDisplay;
	}

	public void setDeliverySchemeToDisplay(DeliveryScheme deliverySchemeToDisplay) {
		this.deliverySchemeToDisplay = deliverySchemeToDisplay;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getHeavySoil() {
		return heavySoil;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public int getProcessedCleanReturn() {
		return processedCleanReturn;
	}

	public void setProcessedCleanReturn(int processedCleanReturn) {
		this.processedCleanReturn = processedCleanReturn;
	}

	public int getProcessedHeavySoil() {
		return processedHeavySoil;
	}

	public void setProcessedHeavySoil(int processedHeavySoil) {
		this.processedHeavySoil = processedHeavySoil;
	}

	public int getProcessedSoilCount() {
		return processedSoilCount;
	}

	public void setProcessedSoilCount(int processedSoilCount) {
		this.processedSoilCount = processedSoilCount;
	}

	/**
	 * Writes SoilLine's protected product field, which is read back through the inherited
	 * getProduct; setSizeDefinition and setFinishingMethod do the same for their fields.
	 */
	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public double getSizeRatio() {
		return sizeRatio;
	}

	public void setSizeRatio(double sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

	public SoilCount getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(SoilCount soilCount) {
		this.soilCount = soilCount;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(double soilWeight) {
		this.soilWeight = soilWeight;
	}

	public void setUnrelatedLoan(boolean unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}

	/** @return the number of soiled items typed in on the keypad for the product */
	public int getCountKeypad() {
		return countKeypad;
	}

	public void setCountKeypad(int countKeypad) {
		this.countKeypad = countKeypad;
	}
}
