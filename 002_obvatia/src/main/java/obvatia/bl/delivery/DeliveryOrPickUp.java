/*
 * Holds one delivery or pick-up row: a stop, distribution point, product with size and finishing
 * method, delivery scheme, and the counts expected, delivered, returned and still to deliver.
 * addLinkedStrEvenReturnRecord stores snapshots of other rows as LinkedStrEvenReturn entries, and
 * isSERInLinkList searches those entries by ID. createPastStraightEvenReturn copies this row's
 * identifying fields and expected count into a new StraightEvenReturn. equals and hashCode match
 * rows by content rather than by database ID, so two loads of the same line compare equal in
 * hash-based collections.
 */
package obvatia.bl.delivery;

import java.util.Objects;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class DeliveryOrPickUp extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int circulatingInventory;
	private char dbFlag = ' ';
	private char dbFlagPNLPDS;
	private DeliveryScheme deliveryScheme;
	private DeliveryScheme deliverySchemeToDisplay;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * Raw list with no setter: it is created on the first addLinkedStrEvenReturnRecord call and
	 * stays null until then, which isSERInLinkList handles.
	 */
	private ArrayList linkedStrEvenReturnRecords;
	private String origin;
	private PackingNoteLine packingNoteLine;
	private long packingNotePerDelSchemeID;
	/**
	 * Held as java.sql.Date; the setter accepts any java.util.Date and converts it.
	 */
	private java.sql.Date pickUpDate;
	private ProductListPerCustomer plpc;
	/**
	 * Has a setter but no getter here; it is read only when createPastStraightEvenReturn copies it
	 * onto the new record.
	 */
	private BusinessUnit processBusinessUnit;
	private Product product;
	private int qtyDelivered;
	private int qtyExpected;
	private int qtyReturned;
	private int qtyToBeDelivered;
	private RouteControl routeControl;
	private SizeDefinition sizeDefinition;
	private SoilCountLine soilCountLine;
	private int soilCountMethod;
	private Stop stop;

	public DeliveryOrPickUp() {
	}

	public DeliveryOrPickUp(long id) {
		super(id);
	}

	public int getCirculatingInventory() {
		return circulatingInventory;
	}

	public void setCirculatingInventory(int circulatingInventory) {
		this.circulatingInventory = circulatingInventory;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public char getDbFlagPNLPDS() {
		return dbFlagPNLPDS;
	}

	public void setDbFlagPNLPDS(char dbFlagPNLPDS) {
		this.dbFlagPNLPDS = dbFlagPNLPDS;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public DeliveryScheme getDeliverySchemeToDisplay() {
		return deliverySchemeToDisplay;
	}

	public void setDeliverySchemeToDisplay(DeliveryScheme deliverySchemeToDisplay) {
		this.deliverySchemeToDisplay = deliverySchemeToDisplay;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ArrayList getLinkedStrEvenReturnRecords() {
		return linkedStrEvenReturnRecords;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public long getPackingNotePerDelSchemeID() {
		return packingNotePerDelSchemeID;
	}

	public void setPackingNotePerDelSchemeID(long packingNotePerDelSchemeID) {
		this.packingNotePerDelSchemeID = packingNotePerDelSchemeID;
	}

	public java.sql.Date getPickUpDate() {
		return pickUpDate;
	}

	public void setPickUpDate(java.util.Date pickUpDate) {
		// Builds a new java.sql.Date from the millisecond value, so later changes to the caller's
		// Date do not reach this row; null clears the field.
		this.pickUpDate = pickUpDate == null ? null : new java.sql.Date(pickUpDate.getTime());
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyDelivered() {
		return qtyDelivered;
	}

	public void setQtyDelivered(int qtyDelivered) {
		this.qtyDelivered = qtyDelivered;
	}

	public int getQtyExpected() {
		return qtyExpected;
	}

	public void setQtyExpected(int qtyExpected) {
		this.qtyExpected = qtyExpected;
	}

	public int getQtyReturned() {
		return qtyReturned;
	}

	public void setQtyReturned(int qtyReturned) {
		this.qtyReturned = qtyReturned;
	}

	public int getQtyToBeDelivered() {
		return qtyToBeDelivered;
	}

	public void setQtyToBeDelivered(int qtyToBeDelivered) {
		this.qtyToBeDelivered = qtyToBeDelivered;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	/**
	 * Returns false when no links were ever added; otherwise it scans the entries in insertion
	 * order and stops at the first whose straight-even-return ID equals id.
	 */
	public boolean isSERInLinkList(long id) {
		if (linkedStrEvenReturnRecords == null) {
			return false;
		}
		for (Object o : linkedStrEvenReturnRecords) {
			// Each element is cast to LinkedStrEvenReturn, so the list must hold only that type;
			// anything else throws ClassCastException here.
			if (((LinkedStrEvenReturn) o).getStraightEvenReturnID() == id) {
				return true;
			}
		}
		return false;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public SoilCountLine getSoilCountLine() {
		return soilCountLine;
	}

	public void setSoilCountLine(SoilCountLine soilCountLine) {
		this.soilCountLine = soilCountLine;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	/**
	 * The snapshot takes the other row's ID, pick-up date, expected and returned counts at call
	 * time; later changes to that row are not reflected, and adding the same row twice stores two
	 * entries.
	 */
	public void addLinkedStrEvenReturnRecord(DeliveryOrPickUp deliveryOrPickUp) {
		if (linkedStrEvenReturnRecords == null) {
			linkedStrEvenReturnRecords = new ArrayList();
		}
		linkedStrEvenReturnRecords.add(new LinkedStrEvenReturn(deliveryOrPickUp.getID(), deliveryOrPickUp.getPickUpDate(),
				deliveryOrPickUp.getQtyExpected(), deliveryOrPickUp.getQtyReturned()));
	}

	public void appendOrigin(String text) {
		// Joins with a slash: origin "A" plus text "B" gives "A/B"; a null or empty origin is
		// replaced by text alone.
		origin = origin == null || origin.isEmpty() ? text : origin + "/" + text;
	}

	/**
	 * The new record shares the same referenced objects as this row; the ID, pick-up date and the
	 * delivered, returned and to-be-delivered counts are not copied.
	 */
	public StraightEvenReturn createPastStraightEvenReturn() {
		StraightEvenReturn ser = new StraightEvenReturn();
		ser.setStop(stop);
		ser.setDistributionPoint(distributionPoint);
		ser.setProduct(product);
		ser.setSizeDefinition(sizeDefinition);
		ser.setFinishingMethod(finishingMethod);
		ser.setDeliveryScheme(deliveryScheme);
		ser.setProcessBusinessUnit(processBusinessUnit);
		ser.setPackingNoteLine(packingNoteLine);
		ser.setQtyExpected(qtyExpected);
		return ser;
	}

	/**
	 * Rows are the same delivery or pick-up when stop number, distribution point, product, size,
	 * finishing method and delivery scheme (by code, or both none) match; the ID does not count.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DeliveryOrPickUp)) {
			return false;
		}
		DeliveryOrPickUp o = (DeliveryOrPickUp) obj;
		// Stops match on stop number alone, so two different Stop objects with the same number
		// count as equal; a null stop matches only another null stop.
		return (stop == null ? o.stop == null : o.stop != null && stop.getStopNumber() == o.stop.getStopNumber())
				&& Objects.equals(distributionPoint, o.distributionPoint) && Objects.equals(product, o.product)
				&& Objects.equals(sizeDefinition, o.sizeDefinition) && Objects.equals(finishingMethod, o.finishingMethod)
				&& (deliveryScheme == null ? o.deliveryScheme == null
						: o.deliveryScheme != null && Objects.equals(deliveryScheme.getCode(), o.deliveryScheme.getCode()));
	}

	@Override
	public int hashCode() {
		// Uses only product, size and finishing method, each of which equals also compares with
		// Objects.equals, so equal rows always hash alike; rows that differ only in stop,
		// distribution point or scheme share a hash.
		return Objects.hash(product, sizeDefinition, finishingMethod);
	}
}
