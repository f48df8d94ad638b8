/*
 * Links a client invoice category to one product, size definition and finishing method, so each
 * instance names one combination belonging to that category. The category field points back to the
 * parent, and dbFlag starts as a space character.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ClientInvoiceCategoryProduct extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ClientInvoiceCategory clientInvoiceCategory;
	private char dbFlag = ' ';
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	/**
	 * The only constructor, so an id must always be supplied.
	 */
	public ClientInvoiceCategoryProduct(long id) {
		super(id);
	}

	public ClientInvoiceCategory getClientInvoiceCategory() {
		return clientInvoiceCategory;
	}

	public void setClientInvoiceCategory(ClientInvoiceCategory clientInvoiceCategory) {
		this.clientInvoiceCategory = clientInvoiceCategory;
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

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
