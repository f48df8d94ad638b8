package obvatia.bl.customer;

import java.io.FileWriter;
import java.io.Serializable;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Product List Per Customer Additional of the customer domain, as its callers use it.
 */
public class ProductListPerCustomerAdditional implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProductListPerCustomerAdditional() {
	}

	public Object copyProductListPerCustomer(ProxyCallbackProgressListener proxyCallbackProgressListener, FileWriter fileWriter, long id, long id2, boolean flag, boolean flag2, String text, String text2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, long id3, long id4, boolean flag8, long id5, boolean flag9, long id6, boolean flag10, long id7, int number, boolean flag11, boolean flag12) {
		return null; // GENERATED: needs its rule
	}
}
