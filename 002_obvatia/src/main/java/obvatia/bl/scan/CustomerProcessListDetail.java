/*
 * Holds one detail of a CustomerProcessList as a persistent object, tying it to a BatchJobContent
 * along with a count of new batches, a user-instruction flag, an otherWS value and a list of route
 * stops.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerProcessListDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BatchJobContent batchJobContent;
	private CustomerProcessList customerProcessList;
	private int newBatches;
	private Object otherWS;
	/**
	 * routeStops is a raw ArrayList, so its elements come back as Object, and the getter hands out
	 * the list itself, so changes a caller makes to it show up in this object.
	 */
	private ArrayList routeStops;
	private boolean userInstruction;

	public CustomerProcessListDetail() {
	}

	public BatchJobContent getBatchJobContent() {
		return batchJobContent;
	}

	public void setBatchJobContent(BatchJobContent batchJobContent) {
		this.batchJobContent = batchJobContent;
	}

	public CustomerProcessList getCustomerProcessList() {
		return customerProcessList;
	}

	public void setCustomerProcessList(CustomerProcessList customerProcessList) {
		this.customerProcessList = customerProcessList;
	}

	public int getNewBatches() {
		return newBatches;
	}

	public Object getOtherWS() {
		return otherWS;
	}

	public ArrayList getRouteStops() {
		return routeStops;
	}

	public boolean isUserInstruction() {
		return userInstruction;
	}

	public void setNewBatches(int newBatches) {
		this.newBatches = newBatches;
	}

	public void setUserInstruction(boolean userInstruction) {
		this.userInstruction = userInstruction;
	}
}
