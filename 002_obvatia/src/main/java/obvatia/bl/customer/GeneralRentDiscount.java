/*
 * A generic discount that also implements IPSFMDiscount, tying a discount of a general discount
 * list to a product, a size definition, a finishing method and a type of rent held as a byte.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;

import obvatia.bl.product.Product;

public class GeneralRentDiscount extends GenericDiscount implements IPSFMDiscount {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private SizeDefinition sizeDefinition;

	private Product product;
	/**
	 * A byte, so values coming from an int must be cast and only -128 to 127 fit.
	 */
	private byte typeOfRent;

	public GeneralRentDiscount() {
	}

	public GeneralRentDiscount(long id) {
		super(id);
	}

	/**
	 * Passes the list straight to the superclass, so what is stored is decided by the inherited
	 * setter.
	 */
	public void setGeneralDiscountList(GeneralDiscountList generalDiscountList) {
		super.setGeneralDiscountList(generalDiscountList);
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public byte getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(byte typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
