/*
 * Carries a truck reload together with the truck, product and size definition it concerns, as one
 * serializable holder. All four fields start null from the no-argument constructor. The setters
 * store references as given and the getters return those same objects, so changes made through
 * either side are shared.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.delivery.Truck;
import obvatia.bl.delivery.TruckReload;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class VTruckReload implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	private Truck truck;
	private TruckReload truckReload;

	public VTruckReload() {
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

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public TruckReload getTruckReload() {
		return truckReload;
	}

	public void setTruckReload(TruckReload truckReload) {
		this.truckReload = truckReload;
	}
}
