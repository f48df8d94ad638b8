package obvatia.bl.scan;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;

/**
 * The route returns scan: the garments that a driver brings back from the stops of a route control
 * are scanned in. A unique item is scanned by its ID code. A smart barcode names a wearer instead:
 * the wearer's inventory line is chosen (product, then size) and a unique item is made for it under
 * the barcode, as for an unknown item in an issue bag. Each garment is then scanned in as at the
 * inscan (scan type 1), and must be in circulation at a customer of the route control's stops.
 */
@Service
@Scope("prototype")
public class RouteReturnsProcedures implements MethodObject {

	/** Return status of a route control whose returns are being scanned. */
	private static final int RETURNSTATUS_IN_PROGRESS = 1;

	/** Return status of a route control whose returns are all scanned. */
	private static final int RETURNSTATUS_COMPLETE = 2;

	/** Smart barcode layout (defined nowhere else): wearer number, this separator, the garment's own sequence. */
	private static final char SMART_BARCODE_SEPARATOR = '-';

	private ScanService scanService;
	private IPDUniqueItem pdUniqueItem;
	private IPDRouteControl pdRouteControl;
	private IPDWearer pdWearer;
	private IPDWearerInventory pdWearerInventory;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDProduct pdProduct;

	/** The unique item of the ID code, validated for the inscan and for the route control. */
	public RouteReturnsPO getAndValidateUniqueItemForScan(String idCode, long routeControlId) throws ServerArchipelException {
		return validateUniqueItem(new RouteReturnsPO(idCode, new RouteControl(routeControlId)));
	}

	/**
	 * The wearer of the smart barcode, looked up by its number among the customers of the route
	 * control, with its inventory lines to choose from. An ID code of a unique item is refused.
	 */
	public RouteReturnsPO getAndValidateSmartBarcodeForScan(String idCode, long routeControlId) throws ServerArchipelException {
		RouteReturnsPO po = new RouteReturnsPO(idCode, new RouteControl(routeControlId));
		int separator = idCode.indexOf(SMART_BARCODE_SEPARATOR);
		long wearerNumber = -1;
		try {
			wearerNumber = separator > 0 && separator < idCode.length() - 1 ? Long.parseLong(idCode.substring(0, separator)) : -1;
		} catch (NumberFormatException e) {
			// not a smart barcode, refused below
		}
		if (wearerNumber <= 0) {
			po.setMessage(idCode + " is not a smart barcode");
			return po;
		}
		if (pdUniqueItem.getUniqueItemID(idCode) > 0) {
			po.setMessage("ID code " + idCode + " already exists");
			return po;
		}
		for (Long customerID : getRouteCustomerIDs(po.getRouteControl())) {
			long wearerID = pdWearer.getWearerByNumber(customerID.longValue(), wearerNumber);
			if (wearerID > 0) {
				Wearer wearer = new Wearer(wearerID);
				pdWearer.loadAllWearerInfo(wearer);
				ArrayList<WearerInventory> lines = new ArrayList<WearerInventory>();
				for (Object we : wearer.getWearerEmployments()) {
					lines.addAll(((WearerEmployment) we).getWearerInventories());
				}
				po.setWearer(wearer);
				po.setWearerInventories(lines);
				if (lines.isEmpty()) {
					po.setMessage("Wearer " + wearerNumber + " has no inventory");
				}
				return po;
			}
		}
		po.setMessage("Wearer " + wearerNumber + " is not at a customer of this route");
		return po;
	}

	/** Builds the unique item of the smart barcode when the wearer has one inventory line, else asks for the product. */
	public RouteReturnsPO validateAndBuildUI(RouteReturnsPO po, long routeControlId) throws ServerArchipelException {
		if (po.getMessage() != null) {
			return po;
		}
		return chooseLine(po, po.getWearerInventories(), "Choose the product");
	}

	/** Keeps the wearer's lines of the product of the line chosen; builds the unique item when one is left, else asks for the size. */
	public RouteReturnsPO selectWearerInventoryProduct(RouteReturnsPO po, long routeControlId) throws ServerArchipelException {
		long productID = po.getWearerInventory().getProduct().getID();
		ArrayList<WearerInventory> lines = new ArrayList<WearerInventory>();
		for (WearerInventory wi : po.getWearerInventories()) {
			if (wi.getProduct() != null && wi.getProduct().getID() == productID) {
				lines.add(wi);
			}
		}
		return chooseLine(po, lines, "Choose the size");
	}

	/** Builds the unique item of the smart barcode for the line chosen (product and size). */
	public RouteReturnsPO selectWearerInventorySizeAndProcessSmartBarcode(RouteReturnsPO po, long routeControlId) throws ServerArchipelException {
		return buildUniqueItem(po);
	}

	/**
	 * Scans the validated item in; with updateRouteControl the route control's returns are marked
	 * in progress. A refused item is handed back as it is.
	 */
	public RouteReturnsPO processUniqueItemForScan(RouteReturnsPO po, long routeControlId, boolean updateRouteControl) throws ServerArchipelException {
		if (po.getUniqueItem() == null || po.getMessage() != null) {
			return po;
		}
		scanService.getScanProcedures().processInScan(po.getUniqueItem(), null, true, null, null, 0.0);
		if (updateRouteControl) {
			pdRouteControl.updateRouteControlReturnStatus(routeControlId, RETURNSTATUS_IN_PROGRESS);
		}
		return po;
	}

	/** Marks the returns of the route control complete. */
	public void processRouteComplete(long routeControlId) throws ServerArchipelException {
		pdRouteControl.updateRouteControlReturnStatus(routeControlId, RETURNSTATUS_COMPLETE);
	}

	private RouteReturnsPO chooseLine(RouteReturnsPO po, ArrayList<WearerInventory> lines, String choose) throws ServerArchipelException {
		po.setWearerInventories(lines);
		if (lines.size() != 1) {
			po.setMessage(choose);
			return po;
		}
		po.setWearerInventory(lines.get(0));
		return buildUniqueItem(po);
	}

	/** Makes the unique item for the chosen line under the barcode (as MakeUniqueProcedure does), then validates it. */
	private RouteReturnsPO buildUniqueItem(RouteReturnsPO po) throws ServerArchipelException {
		WearerInventory wi = new WearerInventory(po.getWearerInventory().getID());
		pdWearerInventory.load(wi);
		pdWearerEmployment.loadRelatedInfo(wi.getWearerEmployment());
		pdProduct.loadInfo(wi.getProduct());
		scanService.getScanProcedures().makeUniqueItemForIssueBagContentsScan(po.getIdCode(), wi);
		po.setWearerInventory(wi);
		po.setMessage(null);
		return validateUniqueItem(po);
	}

	/** Loads the item as the inscan does; it must be in circulation at a customer of the route control. */
	private RouteReturnsPO validateUniqueItem(RouteReturnsPO po) throws ServerArchipelException {
		try {
			po.setUniqueItem(scanService.getScanProcedures().getUniqueItemForScan(po.getIdCode(),
					AppServer.getCurrentSession().getCurrentBusinessUnit().getID(), 1));
		} catch (ScanException e) {
			po.setMessage(e.getMessage());
			return po;
		}
		Customer customer = po.getUniqueItem().getCustomer();
		if (customer == null || !getRouteCustomerIDs(po.getRouteControl()).contains(Long.valueOf(customer.getID()))) {
			po.setMessage("ID code " + po.getIdCode() + " is not in circulation at a customer of this route");
		}
		return po;
	}

	private ArrayList<Long> getRouteCustomerIDs(RouteControl routeControl) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Customer customer : pdRouteControl.getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(routeControl)) {
			ids.add(Long.valueOf(customer.getID()));
		}
		return ids;
	}
}
