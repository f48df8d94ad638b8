/*
 * Ties a unique residential item to a product, adding the product's size definition, finishing
 * method, a colour and a washing process of its own, and the date of assignment to what
 * UniqueResidentialItem holds. All fields start null and are set one by one through setters, and
 * none is checked. makeScan is the only behaviour: it wraps this item in a new ResidentialItemScan
 * for the given session and transaction type.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.UserSession;

public class UniqueResidentialItemProduct extends UniqueResidentialItem implements IUniqueResidentialItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Date the product was assigned to the item, null until setAssignDate is called.
	 */
	private Date assignDate;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Colour and washing process kept as fields of this item, next to the product reference, and
	 * set independently of it.
	 */
	private Color specificColor;
	private WashingProcess specificWashingProcess;

	public UniqueResidentialItemProduct() {
	}

	public UniqueResidentialItemProduct(long id) {
		super(id);
	}

	public Date getAssignDate() {
		return assignDate;
	}

	public void setAssignDate(Date assignDate) {
		this.assignDate = assignDate;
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

	public Color getSpecificColor() {
		return specificColor;
	}

	public void setSpecificColor(Color specificColor) {
		this.specificColor = specificColor;
	}

	public WashingProcess getSpecificWashingProcess() {
		return specificWashingProcess;
	}

	public void setSpecificWashingProcess(WashingProcess specificWashingProcess) {
		this.specificWashingProcess = specificWashingProcess;
	}

	/** @return a new scan of this item by the given session, with no route */
	public ResidentialItemScan makeScan(UserSession userSession, TransactionType transactionType) {
		// Passes this item itself, so the scan gets the same object and not a snapshot of its
		// fields.
		return new ResidentialItemScan(userSession, this, null, transactionType);
	}
}
