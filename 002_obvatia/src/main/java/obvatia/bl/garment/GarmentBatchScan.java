/*
 * Serializable holder, not a PersistentObject, that ties one scan of a given scan type to the
 * batch, box sort, route control, unique item and delivery date it concerns. The scan type is
 * required by the only constructor; every other link starts null and is set afterwards.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.scan.UniqueItem;

public class GarmentBatchScan implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the caller's java.util.Date object, not copied into a SQL date as GarmentBatch does
	 * with its own delivery date.
	 */
	private Date deliveryDate;
	private GarmentBatch garmentBatch;
	private GarmentBatchSort garmentBatchSort;
	private RouteControl routeControl;
	private int scanType;
	private UniqueItem uniqueItem;

	/**
	 * No no-argument constructor exists, so each scan is built with its type; setScanType can
	 * still change it later.
	 */
	public GarmentBatchScan(int scanType) {
		this.scanType = scanType;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setGarmentBatch(GarmentBatch garmentBatch) {
		this.garmentBatch = garmentBatch;
	}

	public void setGarmentBatchSort(GarmentBatchSort garmentBatchSort) {
		this.garmentBatchSort = garmentBatchSort;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public GarmentBatch getGarmentBatch() {
		return garmentBatch;
	}

	public GarmentBatchSort getGarmentBatchSort() {
		return garmentBatchSort;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public int getScanType() {
		return scanType;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}
}
