/*
 * Serializable holder for the result of processing delivery transactions: the list of processed
 * entries, a result flag held as a string and the route control it concerns, each with a plain
 * getter and setter.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryTransactionProcessed implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList: element types are not checked, and the getter hands out the stored list
	 * itself.
	 */
	private ArrayList delProcessedArray;
	private String resultProcessYN;
	private RouteControl routeControl;

	public DeliveryTransactionProcessed() {
	}

	public ArrayList getDelProcessedArray() {
		return delProcessedArray;
	}

	public void setDelProcessedArray(ArrayList delProcessedArray) {
		this.delProcessedArray = delProcessedArray;
	}

	public String getResultProcessYN() {
		return resultProcessYN;
	}

	public void setResultProcessYN(String resultProcessYN) {
		this.resultProcessYN = resultProcessYN;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}
}
