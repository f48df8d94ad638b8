/*
 * Ties a CGPBatch to a customer link, a route and a SQL delivery date in one serializable holder
 * with plain getters and setters. It has no id of its own and does not extend PersistentObject,
 * unlike the batch it points to.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;

public class CGPBatchContents implements Serializable {

	private static final long serialVersionUID = 1L;

	private CGPBatch cgpBatch;
	private CustomerLink customerLink;
	private java.sql.Date deliveryDate;
	private Route route;

	public CGPBatchContents() {
	}

	public void setCgpBatch(CGPBatch cgpBatch) {
		this.cgpBatch = cgpBatch;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public CGPBatch getCgpBatch() {
		return cgpBatch;
	}
}
