/*
 * Pairs an ID with a product list per customer; the only constructor takes the ID, and the list is
 * null until setPlpc is called.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;

public class ContractProductPLPC extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer plpc;

	public ContractProductPLPC(long id) {
		super(id);
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}
}
