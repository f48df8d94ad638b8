/*
 * Records one rent adjustment for a client: a quantity of a product in a given size and finishing
 * method on a date, with a reason code and a free remark. It holds the Client object itself rather
 * than only its id. Nothing checks the sign or range of quantity, and the date is kept as the Date
 * reference passed in, so later changes to that object show here.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.product.FinishingMethod;

public class ClientRentAdjustment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Date adjustmentDate;
	private char dbFlag = ' ';
	private int quantity;
	private Client client;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private ReasonCode reasonCode;
	private String remark;

	/**
	 * The only constructor takes no id, so the id stays at the PersistentObject default.
	 */
	public ClientRentAdjustment() {
	}

	public Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setAdjustmentDate(Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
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

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public String getRemark() {
		return remark;
	}
}
