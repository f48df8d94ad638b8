/*
 * Holds a label quantity for one workstation and one product, size and finishing method, together
 * with a sterilization run; IOrsMgr saves, loads, removes and updates these records.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * IOrsMgr's updateORLabelForWorkstation takes two instances, the new one and the previous one,
 * while its load and remove calls accept them as plain PersistentObject.
 */
public class OrLabelsPerWorkstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * Defaults to 0 until setQuantity is called, and nothing here rejects negative values.
	 */
	private int quantity;
	private SizeDefinition size;
	private SterilizationRun sterilizationRun;
	private Workstation workstation;

	public OrLabelsPerWorkstation() {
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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Workstation getWorkstation() {
		return workstation;
	}
}
