/*
 * Carries one consumption point's uploaded data: its ID and the product lines sent with it, read
 * back only through getters.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class ConsPointUploadParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private long conspntID;
	private ProductUploadParam[] products;

	public ConsPointUploadParam() {
	}

	public long getConspntID() {
		return conspntID;
	}

	public ProductUploadParam[] getProducts() {
		return products;
	}
}
