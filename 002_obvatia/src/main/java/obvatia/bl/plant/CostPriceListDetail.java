/*
 * One line of a cost price list: the price of a product for a size definition and finishing method
 * from a start date. It also holds the stock and pool depreciation percentages and the week in
 * which depreciation starts. It points back to its CostPriceList and carries a dbFlag, which
 * starts as a blank character.
 */
package obvatia.bl.plant;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CostPriceListDetail extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private CostPriceList costPriceList;
	private char dbFlag = ' ';
	/**
	 * Both percentages are plain doubles with no check, 0.0 until set.
	 */
	private double depreciationPercentagePool;
	private double depreciationPercentageStock;
	/**
	 * A week number kept as an int, 0 until set; no range is enforced.
	 */
	private int depreciationStartWeek;
	private FinishingMethod finishingMethod;
	private double price;
	private int priceType;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Kept as a java.sql.Date, while the setter accepts any java.util.Date.
	 */
	private java.sql.Date startDate;

	public CostPriceListDetail() {
	}

	public CostPriceListDetail(long id) {
		super(id);
	}

	public CostPriceList getCostPriceList() {
		return costPriceList;
	}

	public void setCostPriceList(CostPriceList costPriceList) {
		this.costPriceList = costPriceList;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getDepreciationPercentagePool() {
		return depreciationPercentagePool;
	}

	public void setDepreciationPercentagePool(double depreciationPercentagePool) {
		this.depreciationPercentagePool = depreciationPercentagePool;
	}

	public double getDepreciationPercentageStock() {
		return depreciationPercentageStock;
	}

	public void setDepreciationPercentageStock(double depreciationPercentageStock) {
		this.depreciationPercentageStock = depreciationPercentageStock;
	}

	public int getDepreciationStartWeek() {
		return depreciationStartWeek;
	}

	public void setDepreciationStartWeek(int depreciationStartWeek) {
		this.depreciationStartWeek = depreciationStartWeek;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		// Makes a new java.sql.Date with the same millisecond value, so later changes to the
		// caller's Date do not reach this field; null is stored as null.
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}
}
