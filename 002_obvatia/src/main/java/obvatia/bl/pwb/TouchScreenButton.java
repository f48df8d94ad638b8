/*
 * Describes one button of a touch screen page: its place in the page grid, its colour, whether it
 * is active, and the product, size, finishing method, repair type and customer product list it is
 * linked to. Each button refers back to the page it sits on, and the page keeps its buttons in a
 * list of its own. All fields are stored and read as passed, with no checks between them.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RepairType;

public class TouchScreenButton extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String color;
	/**
	 * Row and column together give the button's cell on its page; nothing here stops two buttons
	 * from taking the same cell.
	 */
	private int columnNumber;
	private long count;
	private boolean customerOwned;
	/**
	 * Starts as a blank character rather than the char default of zero, so an unset flag reads as
	 * a space.
	 */
	private char dbFlag = ' ';
	private FinishingMethod finishingMethod;
	private Product product;
	private ProductListPerCustomer productListPerCustomer;
	private RepairType repairType;
	private int rowNumber;
	private SizeDefinition sizeDefinition;
	/**
	 * Back reference to the owning page; the page's button list and this field are set separately,
	 * so the caller must keep both in step.
	 */
	private TouchScreenPage touchScreenPage;

	public TouchScreenButton() {
	}

	public TouchScreenButton(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	public long getCount() {
		return count;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public TouchScreenPage getTouchScreenPage() {
		return touchScreenPage;
	}

	public void setTouchScreenPage(TouchScreenPage touchScreenPage) {
		this.touchScreenPage = touchScreenPage;
	}
}
