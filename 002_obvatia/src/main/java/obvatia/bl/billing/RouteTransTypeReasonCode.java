/*
 * Pairs a ReasonCode object with the ID of a route transaction type; RouteTransactionType keeps a
 * list of such pairs.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class RouteTransTypeReasonCode extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank character and changes only through setDbFlag.
	 */
	private char dbFlag = ' ';

	private ReasonCode reasonCode;
	/**
	 * Held as a bare ID rather than an object, so reaching the type itself needs a separate
	 * lookup.
	 */
	private long routeTransactionTypeID;

	public RouteTransTypeReasonCode() {
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	/** the route transaction type that the reason code may be given for */
	public long getRouteTransactionTypeID() {
		return routeTransactionTypeID;
	}

	public void setRouteTransactionTypeID(long routeTransactionTypeID) {
		this.routeTransactionTypeID = routeTransactionTypeID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
