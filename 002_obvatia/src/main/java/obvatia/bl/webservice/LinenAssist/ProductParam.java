/*
 * Mutable bean for one product: code, description, finMethod, size, an order string, a product
 * list ID and a norm stock quantity.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class ProductParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String finMethod;
	/**
	 * A boxed Double: null until set, and a caller that unboxes getNormStockQty to double without
	 * a null check throws a NullPointerException.
	 */
	private Double normStockQty;
	/**
	 * A String, so whatever value the caller sets is kept; nothing here restricts it to a fixed
	 * set.
	 */
	private String order;
	private long productListID;
	private String size;

	public ProductParam() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFinMethod() {
		return finMethod;
	}

	public void setFinMethod(String finMethod) {
		this.finMethod = finMethod;
	}

	public Double getNormStockQty() {
		return normStockQty;
	}

	public void setNormStockQty(Double normStockQty) {
		this.normStockQty = normStockQty;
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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
