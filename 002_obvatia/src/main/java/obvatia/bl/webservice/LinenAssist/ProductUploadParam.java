/*
 * Uploaded product line: a product list ID, an int quantity and the strings fixed and order. fixed
 * and quantity have getters only, so they keep their defaults, null and 0, unless deserialization
 * writes them.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class ProductUploadParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fixed;
	private String order;
	private long productListID;
	private int quantity;

	public ProductUploadParam() {
	}

	public String getFixed() {
		return fixed;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public long getProductListID() {
		return productListID;
	}

	public void setProductListID(long productListID) {
		this.productListID = productListID;
	}

	public int getQuantity() {
		return quantity;
	}
}
