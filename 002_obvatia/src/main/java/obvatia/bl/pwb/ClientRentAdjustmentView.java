package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Client Rent Adjustment View of the pwb domain, as its callers use it.
 */
public class ClientRentAdjustmentView extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date adjustmentDate;
	private FinishingMethod finishingMethod;
	private int price;
	private Product product;
	private int quantity;
	private SizeDefinition sizeDefinition;

	public ClientRentAdjustmentView() {
	}

	public Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public void setAdjustmentDate(Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public int getPrice() {
		return price;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
