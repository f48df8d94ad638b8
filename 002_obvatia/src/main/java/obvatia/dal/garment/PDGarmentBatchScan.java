/*
 * Records unique items being scanned into and out of the boxes (GARMENTBATCHSORT rows) of a
 * garment batch, in GARMENTBATCHSCAN, and answers where an item was scanned. Every read and write
 * goes through SqlHelper with its own SQL, so the base class's statement hooks (create, store,
 * loadInfo, getCollection) all throw UnsupportedOperationException. The public create stores a box
 * that has no ID before the scan row, because the scan row refers to the box by ID.
 * getScansInGarmentBatch rebuilds scans with shallow item, box, customer and route objects from a
 * single joined query.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.GarmentBatchScan;
import obvatia.bl.garment.GarmentBatchSort;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GarmentBatchScan.
 */
@Repository
public class PDGarmentBatchScan extends PersistenceDelegate<PersistentObject> implements IPDGarmentBatchScan {


	@Override
	public long create(GarmentBatchScan gbsc) throws ServerArchipelException {
		// the scan of the item into (0) or out of (1) a box of the batch; a box that is new with the
		// item is made first
		GarmentBatchSort box = gbsc.getGarmentBatchSort();
		// An ID of zero or below marks a box not yet stored. It is created first so its ID can
		// fill GARMENTBATCHSORT_ID.
		if (box != null && box.getID() <= 0) {
			box.setID(genericCreate(box));
		}
		// The six values follow the column list. A missing item, batch, box or route control is
		// written as NULL.
		SqlHelper.execute("insert into GARMENTBATCHSCAN (UNIQUEITEM_ID, GARMENTBATCH_ID, SCANTYPE, GARMENTBATCHSORT_ID, DELIVERYDATE, ROUTECONTROL_ID)"
				+ " values (?, ?, ?, ?, ?, ?)", gbsc.getUniqueItem() == null ? null : gbsc.getUniqueItem().getID(),
				gbsc.getGarmentBatch() == null ? null : gbsc.getGarmentBatch().getID(), gbsc.getScanType(), box == null ? null : box.getID(),
				gbsc.getDeliveryDate(), gbsc.getRouteControl() == null ? null : gbsc.getRouteControl().getID());
		// The caller gets the box's ID, or -1 when the scan has no box.
		return box == null ? -1 : box.getID();
	}

	@Override
	public int isUniqueItemScannedIn(long currentGarmentBatchID, long uniqueItemID, int scanType) throws ServerArchipelException {
		// the box of the batch that the item was scanned into with the scan type; 0: none
		return (int) SqlHelper.queryLong(0, "select GBS.BOXNUMBER from GARMENTBATCHSCAN GBSC, GARMENTBATCHSORT GBS where GBSC.GARMENTBATCH_ID = ?"
				+ " and GBSC.UNIQUEITEM_ID = ? and GBSC.SCANTYPE = ? and GBS.GARMENTBATCHSORT_ID = GBSC.GARMENTBATCHSORT_ID", currentGarmentBatchID,
				uniqueItemID, scanType);
	}

	/**
	 * For example, an item scanned into batch 7 and later scanned out of batch 7 no longer counts,
	 * because the not-exists subquery finds its type-1 row.
	 */
	@Override
	public int isUniqueItemScannedInAnotherBatch(long currentGarmentBatchID, long uniqueItemID) throws ServerArchipelException {
		// the number of another batch that the item was scanned into and not yet out of; 0: none
		return (int) SqlHelper.queryLong(0, "select GB.GARMENTBATCHNUMBER from GARMENTBATCHSCAN GBSC, GARMENTBATCH GB where GBSC.UNIQUEITEM_ID = ?"
				+ " and GBSC.GARMENTBATCH_ID <> ? and GBSC.SCANTYPE = 0 and GB.GARMENTBATCH_ID = GBSC.GARMENTBATCH_ID and not exists (select 1 from"
				+ " GARMENTBATCHSCAN O where O.GARMENTBATCH_ID = GBSC.GARMENTBATCH_ID and O.UNIQUEITEM_ID = GBSC.UNIQUEITEM_ID and O.SCANTYPE = 1)",
				uniqueItemID, currentGarmentBatchID);
	}

	/**
	 * the scans of the garment batch by box and item, each with its item's primary ID, product and size, its box with the
	 * box's customer, and the route of its route control
	 */
	@Override
	public ArrayList<GarmentBatchScan> getScansInGarmentBatch(long garmentBatchID) throws ServerArchipelException {
		ArrayList<GarmentBatchScan> scans = new ArrayList<GarmentBatchScan>();
		// Left joins keep scans that lack an item, box, customer or route control. The result
		// arrays hold the 13 selected columns by position. Ordering by box, item and scan type
		// lists an item's in scan (0) before its out scan (1).
		for (Object[] r : SqlHelper.rows("select GBSC.SCANTYPE, GBSC.DELIVERYDATE, GBSC.UNIQUEITEM_ID, UI.PRIMARYID, P.CODE, SD.CODE, GBSC.GARMENTBATCHSORT_ID,"
				+ " GBS.BOXNUMBER, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, GBSC.ROUTECONTROL_ID, R.ROUTENUMBER from GARMENTBATCHSCAN GBSC"
				+ " left join UNIQUEITEM UI on UI.UNIQUEITEM_ID = GBSC.UNIQUEITEM_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
				+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
				+ " left join GARMENTBATCHSORT GBS on GBS.GARMENTBATCHSORT_ID = GBSC.GARMENTBATCHSORT_ID left join CUSTOMER C on C.CUSTOMER_ID = GBS.CUSTOMER_LINK_ID"
				+ " left join ROUTECONTROL RC on RC.ROUTECONTROL_ID = GBSC.ROUTECONTROL_ID left join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID"
				+ " where GBSC.GARMENTBATCH_ID = ? order by GBS.BOXNUMBER, UI.PRIMARYID, GBSC.SCANTYPE", garmentBatchID)) {
			// Values are cast through Number, so the code does not depend on the numeric class the
			// driver returns.
			GarmentBatchScan scan = new GarmentBatchScan(((Number) r[0]).intValue());
			scan.setDeliveryDate((java.util.Date) r[1]);
			// The item is built only when the scan has one. Its product and size carry only their
			// codes, with no IDs.
			if (r[2] != null) {
				UniqueItem item = new UniqueItem(((Number) r[2]).longValue());
				item.setPrimaryID((String) r[3]);
				item.setProduct(new Product());
				item.getProduct().setCode((String) r[4]);
				item.setSizeDefinition(new SizeDefinition());
				item.getSizeDefinition().setCode((String) r[5]);
				scan.setUniqueItem(item);
			}
			if (r[6] != null) {
				GarmentBatchSort box = new GarmentBatchSort(0);
				box.setID(((Number) r[6]).longValue());
				// A box with no number gets 0.
				box.setBoxNumber(r[7] == null ? 0 : ((Number) r[7]).longValue());
				// The customer is attached only when the box has one, using its ID, number and
				// name from CUSTOMER.
				if (r[8] != null)
					box.setCustomerLink(new CustomerLink(((Number) r[8]).longValue(), ((Number) r[9]).longValue(), (String) r[10]));
				scan.setGarmentBatchSort(box);
			}
			if (r[11] != null) {
				RouteControl routeControl = new RouteControl(((Number) r[11]).longValue());
				// The route is set only when the route control points to a route, and it carries
				// only the route number.
				if (r[12] != null) {
					routeControl.setRoute(new Route());
					routeControl.getRoute().setRouteNumber(((Number) r[12]).intValue());
				}
				scan.setRouteControl(routeControl);
			}
			scans.add(scan);
		}
		return scans;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// All four base-class hooks refuse; callers must use the specific methods above.
		throw new UnsupportedOperationException("PDGarmentBatchScan reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDGarmentBatchScan reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDGarmentBatchScan reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDGarmentBatchScan reads and writes with its own queries");
	}
}
