/*
 * Persistent record of one exchange cart cycle for a product, size and finishing method. It holds
 * the cart, delivery and clean-return dates, a par level, a chipping rate, a counted-in quantity,
 * and calculated and real scan-in and scan-out counts kept side by side. Each member is a plain
 * field with accessors, so any relation between the calculated and real counts is kept by the code
 * that fills them.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class ExchangeCartCycle extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The calculated and real scan counts are separate fields; setting one pair never updates the
	 * other.
	 */
	private int calculatedScannedIn;
	private int calculatedScannedOut;
	private int chippingRate;
	/**
	 * Both date fields are java.sql.Date values stored by reference, not copied.
	 */
	private java.sql.Date cleanReturnDate;
	private boolean codeUniquely;
	private int countedIn;
	private java.sql.Date deliveryDate;
	/**
	 * The cart this cycle belongs to; it is a reference only, and the cart holds no list of its
	 * cycles here.
	 */
	private ExchangeCart exchangeCart;
	private FinishingMethod finishingMethod;
	private int par;
	/**
	 * Typed as ProductLink rather than Product, unlike DeliveryOrPickUp.
	 */
	private ProductLink product;
	private int realScannedIn;
	private int realScannedOut;
	/**
	 * Typed as SizeDefinitionLink rather than SizeDefinition.
	 */
	private SizeDefinitionLink sizeDefinition;

	public ExchangeCartCycle() {
	}

	public ExchangeCartCycle(long id) {
		super(id);
	}

	public int getCalculatedScannedIn() {
		return calculatedScannedIn;
	}

	public void setCalculatedScannedIn(int calculatedScannedIn) {
		this.calculatedScannedIn = calculatedScannedIn;
	}

	public int getCalculatedScannedOut() {
		return calculatedScannedOut;
	}

	public void setCalculatedScannedOut(int calculatedScannedOut) {
		this.calculatedScannedOut = calculatedScannedOut;
	}

	public int getChippingRate() {
		return chippingRate;
	}

	public void setChippingRate(int chippingRate) {
		this.chippingRate = chippingRate;
	}

	public java.sql.Date getCleanReturnDate() {
		return cleanReturnDate;
	}

	public void setCleanReturnDate(java.sql.Date cleanReturnDate) {
		this.cleanReturnDate = cleanReturnDate;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public int getCountedIn() {
		return countedIn;
	}

	public void setCountedIn(int countedIn) {
		this.countedIn = countedIn;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public ExchangeCart getExchangeCart() {
		return exchangeCart;
	}

	public void setExchangeCart(ExchangeCart exchangeCart) {
		this.exchangeCart = exchangeCart;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getPar() {
		return par;
	}

	public void setPar(int par) {
		this.par = par;
	}

	public ProductLink getProduct() {
		return product;
	}

	public void setProduct(ProductLink product) {
		this.product = product;
	}

	public int getRealScannedIn() {
		return realScannedIn;
	}

	public void setRealScannedIn(int realScannedIn) {
		this.realScannedIn = realScannedIn;
	}

	public int getRealScannedOut() {
		return realScannedOut;
	}

	public void setRealScannedOut(int realScannedOut) {
		this.realScannedOut = realScannedOut;
	}

	public SizeDefinitionLink getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinitionLink sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
