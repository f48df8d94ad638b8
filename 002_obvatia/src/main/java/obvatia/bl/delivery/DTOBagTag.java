package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * DTOBag Tag of the delivery domain, as its callers use it.
 */
public class DTOBagTag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String customerName;
	private long customerNumber;
	private Date deliveryDate;
	private String departmentDescription;
	private Object departmentNumber;
	private Object distributionPointDesc;
	private long distributionPointID;
	private Object distributionPointNr;
	private boolean extraBag;
	private Object lastScanTimestamp;
	private long packingNoteID;
	private long packingNoteNR;
	private Date pickUpDate;
	private Object pickUpRouteDesc;
	private int pickUpRouteNumber;
	private int pickUpStopNr;
	private Object pnRouteDesc;
	private int pnRouteNumber;
	private int pnStopNr;
	private long primaryID;
	private Object priority;
	private Object routeDesc;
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

	public Object getDepartmentNumber() {
		return departmentNumber;
	}

	public Object getDistributionPointDesc() {
		return distributionPointDesc;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public Object getDistributionPointNr() {
		return distributionPointNr;
	}

	public boolean isExtraBag() {
		return extraBag;
	}

	public Object getLastScanTimestamp() {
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

	public Object getPickUpRouteDesc() {
		return pickUpRouteDesc;
	}

	public int getPickUpRouteNumber() {
		return pickUpRouteNumber;
	}

	public int getPickUpStopNr() {
		return pickUpStopNr;
	}

	public Object getPnRouteDesc() {
		return pnRouteDesc;
	}

	public int getPnRouteNumber() {
		return pnRouteNumber;
	}

	public int getPnStopNr() {
		return pnStopNr;
	}

	public long getPrimaryID() {
		return primaryID;
	}

	public Object getPriority() {
		return priority;
	}

	public Object getRouteDesc() {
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
