/*
 * Holds one internet order as a PersistentObject: its date, distribution point, status, web user
 * and a list of lines. The id-taking constructor passes the id to the superclass.
 */
package obvatia.bl.delivery;

import obvatia.bl.customer.WEBUser;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

public class InternetOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date confirmationTimestamp;
	private java.sql.Date date;
	private DistributionPoint distributionPoint;
	private ArrayList internetOrderLines;
	private int status;
	private WEBUser webUser;

	public InternetOrder() {
	}

	public InternetOrder(long id) {
		super(id);
	}

	public void setConfirmationTimestamp(Date confirmationTimestamp) {
		this.confirmationTimestamp = confirmationTimestamp;
	}

	public java.sql.Date getDate() {
		return date;
	}

	/**
	 * Accepts any java.util.Date but stores a new java.sql.Date built from its milliseconds. Null
	 * stays null, and later changes to the argument do not reach the order.
	 */
	public void setDate(java.util.Date date) {
		this.date = date == null ? null : new java.sql.Date(date.getTime());
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public ArrayList getInternetOrderLines() {
		return internetOrderLines;
	}

	public void setInternetOrderLines(ArrayList internetOrderLines) {
		this.internetOrderLines = internetOrderLines;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public WEBUser getWebUser() {
		return webUser;
	}
}
