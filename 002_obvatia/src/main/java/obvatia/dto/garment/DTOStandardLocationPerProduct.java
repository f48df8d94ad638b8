/*
 * Ties a product, given as a code-and-description DTO, to a stock room location. It also records
 * the customer it applies to, whether the product is customer owned and an integer type of
 * merchandise. It extends PersistentObject, so any identity or persistence state comes from there
 * rather than from these fields.
 */
package obvatia.dto.garment;

import obvatia.dto.DTOCodeDesc;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoomLocation;

public class DTOStandardLocationPerProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean customerOwned;
	/**
	 * Despite the dto prefix, this holds a business Customer object, stored by reference.
	 */
	private Customer dtoCustomer;
	private DTOCodeDesc dtoProduct;
	private int productTypeOfMerchandise;
	private StockRoomLocation stockRoomLocation;

	public DTOStandardLocationPerProduct() {
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public Customer getDtoCustomer() {
		return dtoCustomer;
	}

	public DTOCodeDesc getDtoProduct() {
		return dtoProduct;
	}


	public int getProductTypeOfMerchandise() {
		return productTypeOfMerchandise;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public void setDtoCustomer(Customer dtoCustomer) {
		this.dtoCustomer = dtoCustomer;
	}

	public void setDtoProduct(DTOCodeDesc dtoProduct) {
		this.dtoProduct = dtoProduct;
	}

	public void setProductTypeOfMerchandise(int productTypeOfMerchandise) {
		this.productTypeOfMerchandise = productTypeOfMerchandise;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}
}
