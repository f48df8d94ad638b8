package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

/**
 * Product Param of the LinenAssist domain, as its callers use it.
 */
public class ProductParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String finMethod;
	private Double normStockQty;
	private Object order;
	private String size;

	public ProductParam() {
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFinMethod(String finMethod) {
		this.finMethod = finMethod;
	}

	public void setNormStockQty(Double normStockQty) {
		this.normStockQty = normStockQty;
	}

	public Object getOrder() {
		return order;
	}

	public void setOrder(Object order) {
		this.order = order;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
