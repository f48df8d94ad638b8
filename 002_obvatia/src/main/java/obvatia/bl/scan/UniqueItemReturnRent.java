/*
 * Holds the return-rent data of one unique item: links to the item, its customer and its wearer's
 * employment, plus its product, size and finishing method, a rent week and year, a numeric type
 * and two dates. Values go in through setters and come out through the matching getters, and no
 * method checks, combines or derives a value. Because the class implements Serializable directly,
 * serializing it also needs every referenced object to be serializable.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class UniqueItemReturnRent implements Serializable {

	/**
	 * A fixed serialVersionUID keeps older serialized instances readable after fields change, and
	 * any field missing from the stream keeps its Java default.
	 */
	private static final long serialVersionUID = 1L;

	private CustomerLink customerLink;
	/**
	 * Both Date fields keep the exact reference passed in, and the getters return that same
	 * object, so changing a returned Date changes this record.
	 */
	private Date endDateReturnRent;
	private FinishingMethod finishingMethod;
	private Date outofcircDate;
	private Product product;
	/**
	 * rentWeek and rentYear are plain ints that start at 0, so an unset value cannot be told apart
	 * from a stored 0, and nothing checks their range.
	 */
	private int rentWeek;
	private int rentYear;
	private int returnRentType;
	private SizeDefinition sizeDefinition;
	private UniqueItemLink uniqueItemLink;
	private WearerEmploymentLink wearerEmploymentLink;

	public UniqueItemReturnRent() {
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setEndDateReturnRent(Date endDateReturnRent) {
		this.endDateReturnRent = endDateReturnRent;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setOutofcircDate(Date outofcircDate) {
		this.outofcircDate = outofcircDate;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setRentWeek(int rentWeek) {
		this.rentWeek = rentWeek;
	}

	public void setRentYear(int rentYear) {
		this.rentYear = rentYear;
	}

	public void setReturnRentType(int returnRentType) {
		this.returnRentType = returnRentType;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public Date getEndDateReturnRent() {
		return endDateReturnRent;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Date getOutofcircDate() {
		return outofcircDate;
	}

	public Product getProduct() {
		return product;
	}

	public int getRentWeek() {
		return rentWeek;
	}

	public int getRentYear() {
		return rentYear;
	}

	public int getReturnRentType() {
		return returnRentType;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}
}
