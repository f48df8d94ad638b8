/*
 * Declares data access for web order lines: one line lookup, a listing per distribution point and
 * a bulk quantity update.
 */
package obvatia.dal.product;

import obvatia.bl.product.WebOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of WebOrderLine objects.
 */
public interface IPDWebOrderLine extends IPersistenceDelegate<WebOrderLine> {

	/**
	 * Identifies the line by order, distribution point, product, size, finishing method and web
	 * user IDs.
	 */
	WebOrderLine getWebOrderLineForWeb(long woID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, long webUserID)
			throws ServerArchipelException;

	ArrayList<WebOrderLine> getWebOrdersLinesForDistributionPoint(long customerID, long distributionID, long workOrderID, Date date, long langID, long webUserID, boolean isCustomerDeliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes the whole list of lines in one call.
	 */
	void updateWebOrderQuantity(ArrayList<WebOrderLine> webOrders) throws ServerArchipelException;
}
