/*
 * Flat view of a bag tag. The package-private constructor walks the distribution point,
 * department, customer, stop, route, packing note and stay it is given and copies their numbers
 * and descriptions into plain fields, so the view needs none of those objects afterwards. Three
 * route-and-stop sets sit side by side: the stop's own, the pick-up one and the packing note's
 * (pn). Only getters are public, and fields the constructor does not touch, such as status, last
 * scan time and the sorted, unloaded and pick-up dates, stay unset.
 */
package obvatia.bl.delivery;

import obvatia.bl.garment.Stay;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Customer;
import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOBagTag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String customerName;
	/**
	 * customerNumber, distributionPointID and stayID are primitives and read 0 without a customer,
	 * point or stay, whereas departmentNumber and distributionPointNr are Long and stay null.
	 */
	private long customerNumber;
	private Date deliveryDate;
	private String departmentDescription;
	private Long departmentNumber;
	private String distributionPointDesc;
	private long distributionPointID;
	private Long distributionPointNr;
	private boolean extraBag;
	private Timestamp lastScanTimestamp;
	private long packingNoteID;
	private long packingNoteNR;
	private Date pickUpDate;
	private String pickUpRouteDesc;
	private int pickUpRouteNumber;
	private int pickUpStopNr;
	private String pnRouteDesc;
	private int pnRouteNumber;
	private int pnStopNr;
	private String primaryID;
	private Integer priority;
	private String routeDesc;
	private int routeNumber;
	private Date sortedDate;
	private Status status;
	private String stayDescription;
	private long stayID;
	private int stopNr;
	private boolean unexpected;
	private Date unloadedDate;
	private String workstationCode;

	public DTOBagTag() {
	}

	/**
	 * The bag tag as the status control grid shows it. Route and stop numbers that the tag does not
	 * know are -1 (shown empty).
	 */
	DTOBagTag(long id, String primaryID, DistributionPoint dp, Stop stop, PackingNote packingNote, Stay stay, Date deliveryDate,
			boolean extraBag, boolean unexpected, int priority) {
		super(id);
		this.primaryID = primaryID;
		this.deliveryDate = deliveryDate;
		this.extraBag = extraBag;
		this.unexpected = unexpected;
		// priority is boxed from the int argument, so a tag built by this constructor never has a
		// null priority.
		this.priority = Integer.valueOf(priority);
		Department dept = dp != null ? dp.getDepartment() : null;
		// The customer comes from the department when the distribution point has one, and only
		// otherwise from the stop; with neither, customerNumber stays 0 and customerName null.
		Customer customer = dept != null ? dept.getCustomer() : stop != null ? stop.getCustomer() : null;
		if (customer != null) {
			customerNumber = customer.getNumber();
			customerName = customer.getName();
		}
		if (dept != null) {
			departmentNumber = Long.valueOf(dept.getNumber());
			departmentDescription = dept.getDescription();
		}
		if (dp != null) {
			distributionPointID = dp.getID();
			distributionPointNr = Long.valueOf(dp.getDistributionPointNumber());
			distributionPointDesc = dp.getDescription();
		}
		if (stay != null) {
			stayID = stay.getID();
			stayDescription = stay.getDescription();
		}
		// Without a packing note, its ID and note number are both -1 rather than 0.
		packingNoteID = packingNote != null ? packingNote.getID() : -1;
		packingNoteNR = packingNote != null ? packingNote.getNoteNumber() : -1;
		stopNr = stop != null ? stop.getStopNumber() : -1;
		// The route is reached through the stop's route control; a stop without route control
		// gives route number -1 and a null description even though stopNr is set.
		Route route = stop != null && stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null;
		routeNumber = route != null ? route.getRouteNumber() : -1;
		routeDesc = route != null ? route.getDescription() : null;
		// The pick-up route and stop are always -1 from this constructor, and pickUpRouteDesc
		// stays null.
		pickUpRouteNumber = -1;
		pickUpStopNr = -1;
		// The packing note's own route and stop are kept apart from the stop's, so the two sets
		// can differ for the same tag.
		pnRouteNumber = packingNote != null && packingNote.getRoute() != null ? packingNote.getRoute().getRouteNumber() : -1;
		pnRouteDesc = packingNote != null && packingNote.getRoute() != null ? packingNote.getRoute().getDescription() : null;
		pnStopNr = packingNote != null ? packingNote.getStopNumber() : -1;
	}

	public String getCustomerName() {
		return customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public Long getDepartmentNumber() {
		return departmentNumber;
	}

	public String getDistributionPointDesc() {
		return distributionPointDesc;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public Long getDistributionPointNr() {
		return distributionPointNr;
	}

	public boolean isExtraBag() {
		return extraBag;
	}

	public Timestamp getLastScanTimestamp() {
		return lastScanTimestamp;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public long getPackingNoteNR() {
		return packingNoteNR;
	}

	public Date getPickUpDate() {
		return pickUpDate;
	}

	public String getPickUpRouteDesc() {
		return pickUpRouteDesc;
	}

	public int getPickUpRouteNumber() {
		return pickUpRouteNumber;
	}

	public int getPickUpStopNr() {
		return pickUpStopNr;
	}

	public String getPnRouteDesc() {
		return pnRouteDesc;
	}

	public int getPnRouteNumber() {
		return pnRouteNumber;
	}

	public int getPnStopNr() {
		return pnStopNr;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public Integer getPriority() {
		return priority;
	}

	public String getRouteDesc() {
		return routeDesc;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public Date getSortedDate() {
		return sortedDate;
	}

	public Status getStatus() {
		return status;
	}

	public String getStayDescription() {
		return stayDescription;
	}

	public long getStayID() {
		return stayID;
	}

	public int getStopNr() {
		return stopNr;
	}

	public boolean isUnexpected() {
		return unexpected;
	}

	public Date getUnloadedDate() {
		return unloadedDate;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}
}
