package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductFinishingMethod;

/**
 * Client Prod Finishing Method of the pwb domain: a product with a finishing method that the
 * client's filter admits.
 */
public class ClientProdFinishingMethod extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private long clientID;
	private ProductFinishingMethod productFinishingMethod;

	public ClientProdFinishingMethod() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	/** @return the product and its finishing method (the ID of which is the finishing method's) */
	public ProductFinishingMethod getProductFinishingMethod() {
		return productFinishingMethod;
	}

	public void setProductFinishingMethod(ProductFinishingMethod productFinishingMethod) {
		this.productFinishingMethod = productFinishingMethod;
	}
}
