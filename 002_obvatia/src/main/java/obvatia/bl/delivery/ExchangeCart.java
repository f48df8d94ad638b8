/*
 * Container subtype for exchange carts. It adds a container scan, a list of delivery stops, a list
 * of schedules and replacement details. The lists are held by reference, so changes a caller makes
 * to a returned list change the cart's own state.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.List;

public class ExchangeCart extends Container {

	private static final long serialVersionUID = 1L;

	private ContainerScan containerScan;
	/**
	 * Declared as ArrayList, whereas the schedule list below is any List; both stay null until
	 * set.
	 */
	private ArrayList<ExchangeCartDeliveryStop> exchangeCartDeliveryStopList;
	private List<ExchangeCartSchedule> exchangeCartScheduleList;
	/**
	 * replacementID, replacementType and uniqueConfigurationDefined have setters but no getters in
	 * this class.
	 */
	private long replacementID;
	private String replacementPrimaryID;
	private int replacementType;
	private boolean uniqueConfigurationDefined;

	public ExchangeCart() {
	}

	public ExchangeCart(long id) {
		// Passes the ID on to the Container constructor.
		super(id);
	}

	public ContainerScan getContainerScan() {
		return containerScan;
	}

	public void setContainerScan(ContainerScan containerScan) {
		this.containerScan = containerScan;
	}

	public ArrayList<ExchangeCartDeliveryStop> getExchangeCartDeliveryStopList() {
		return exchangeCartDeliveryStopList;
	}

	public void setExchangeCartDeliveryStopList(ArrayList<ExchangeCartDeliveryStop> exchangeCartDeliveryStopList) {
		// Keeps the given list itself, not a copy.
		this.exchangeCartDeliveryStopList = exchangeCartDeliveryStopList;
	}

	public List<ExchangeCartSchedule> getExchangeCartScheduleList() {
		return exchangeCartScheduleList;
	}

	/**
	 * Keeps the given list itself, so later changes to it show through
	 * getExchangeCartScheduleList.
	 */
	public void setExchangeCartScheduleList(List<ExchangeCartSchedule> exchangeCartScheduleList) {
		this.exchangeCartScheduleList = exchangeCartScheduleList;
	}

	public void setReplacementID(long replacementID) {
		this.replacementID = replacementID;
	}

	public String getReplacementPrimaryID() {
		return replacementPrimaryID;
	}

	public void setReplacementPrimaryID(String replacementPrimaryID) {
		this.replacementPrimaryID = replacementPrimaryID;
	}

	public void setReplacementType(int replacementType) {
		this.replacementType = replacementType;
	}

	public void setUniqueConfigurationDefined(boolean uniqueConfigurationDefined) {
		this.uniqueConfigurationDefined = uniqueConfigurationDefined;
	}
}
