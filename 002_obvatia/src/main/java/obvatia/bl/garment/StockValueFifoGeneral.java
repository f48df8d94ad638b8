/*
 * Holds one summarised stock value row for a product, its product group and a stock room, with
 * separate general and customer stock quantities and a value. It only stores these values.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;

/**
 * A row of the stock value lists, which open
 * its details in a data entry dialog.
 */
public class StockValueFifoGeneral extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The two quantities are kept apart and nothing here adds them; both start at 0.
	 */
	private long customerStockQty;
	private long generalStockQty;
	private Product product;
	private ProductGroup productgroup;
	private StockRoom stockroom;
	/**
	 * A double kept as set; this class does not derive it from the quantities.
	 */
	private double value;

	public StockValueFifoGeneral() {
	}

	public void setCustomerStockQty(long customerStockQty) {
		this.customerStockQty = customerStockQty;
	}

	public void setGeneralStockQty(long generalStockQty) {
		this.generalStockQty = generalStockQty;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setProductgroup(ProductGroup productgroup) {
		this.productgroup = productgroup;
	}

	public StockRoom getStockroom() {
		return stockroom;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public long getCustomerStockQty() {
		return customerStockQty;
	}

	public long getGeneralStockQty() {
		return generalStockQty;
	}

	public double getValue() {
		return value;
	}
}
