package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

/**
 * Internet Order of the delivery domain, as its callers use it.
 */
public class InternetOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date confirmationTimestamp;
	private String date;
	private DistributionPoint distributionPoint;
	private ArrayList internetOrderLines;
	private int status;
	private Object webUser;

	public InternetOrder() {
	}

	public InternetOrder(long id) {
		super(id);
	}

	public void setConfirmationTimestamp(Date confirmationTimestamp) {
		this.confirmationTimestamp = confirmationTimestamp;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public Object getWebUser() {
		return webUser;
	}
}
