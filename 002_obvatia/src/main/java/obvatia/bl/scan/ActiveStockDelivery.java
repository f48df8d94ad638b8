/*
 * Holds one delivery line of active stock: a product in a size and finishing method, delivered to
 * a customer and optionally a related customer, tied to a route control, a stop number and a
 * packing note line. The requested, delivered and substituted quantities are three independent
 * counters that their setters overwrite, and the class never relates one to another.
 * AlternativeComparator sorts these objects by stop number, so a route's deliveries can be listed
 * in stop order or reversed.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ActiveStockDelivery extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw list with no element type, so nothing here checks what the caller puts in it.
	 */
	private ArrayList allQuitMats;
	private BusinessUnit businessUnit;
	private Customer customer;
	private int deliverFrom;
	private FinishingMethod finishingMethod;
	private PackingNoteLine packingNoteLine;
	private Product product;
	/**
	 * Plain ints starting at 0, and the setters accept any value, including negatives.
	 */
	private int quantityDelivered;
	private int quantityRequested;
	private int quantitySubstituted;
	private boolean quitMats;
	private Customer relatedCustomer;
	private RouteControl routeControl;
	private SizeDefinition sizeDefinition;
	/**
	 * AlternativeComparator orders deliveries by this value, for example stops 3, 1, 2 become 1,
	 * 2, 3 ascending or 3, 2, 1 descending.
	 */
	private int stopNumber;

	public ActiveStockDelivery() {
	}

	public ActiveStockDelivery(long id) {
		super(id);
	}

	/**
	 * Stores the caller's list object itself, so later changes to that list show through here.
	 */
	public void setAllQuitMats(ArrayList allQuitMats) {
		this.allQuitMats = allQuitMats;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(int deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantityDelivered() {
		return quantityDelivered;
	}

	public void setQuantityDelivered(int quantityDelivered) {
		this.quantityDelivered = quantityDelivered;
	}

	public int getQuantityRequested() {
		return quantityRequested;
	}

	public void setQuantityRequested(int quantityRequested) {
		this.quantityRequested = quantityRequested;
	}

	public int getQuantitySubstituted() {
		return quantitySubstituted;
	}

	public void setQuantitySubstituted(int quantitySubstituted) {
		this.quantitySubstituted = quantitySubstituted;
	}

	public boolean hasQuitMats() {
		return quitMats;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public void setRelatedCustomer(Customer relatedCustomer) {
		this.relatedCustomer = relatedCustomer;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}
}
