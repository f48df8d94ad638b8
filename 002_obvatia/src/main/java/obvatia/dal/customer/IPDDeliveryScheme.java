/*
 * Declares DeliveryScheme persistence: scheme lookups by frequency and week offset, by route stop,
 * and by customer, product and size, plus a delivery date computation and a comparison of two
 * schemes.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Data access of DeliveryScheme objects, implemented by PDDeliveryScheme.
 */
public interface IPDDeliveryScheme extends IPersistenceDelegate<DeliveryScheme> {

	/**
	 * Mixes a java.sql.Date input with a Calendar and returns a java.sql.Date.
	 */
	public Date getDeliveryDateExchangeMethod4(long routeID, long customerID, long delPointID, Date dvDate, Calendar cal, long filterOnDeliverySchemeIdFromCpl)
			throws ServerArchipelException;

	public long getDeliverySchemeIDForFrequencyAndOffset(int frequency, int offsetWeek) throws ServerArchipelException;

	public long getDeliverySchemeWithHighFrequency() throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers must cast its elements.
	 */
	public ArrayList getDeliverySchemesPerRouteStop(long routeStopID) throws ServerArchipelException;

	public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerID, long prodID, long sizeID, long fmID)
			throws ServerArchipelException;

	public boolean matchDeliveryScheme(DeliveryScheme dScheme1, DeliveryScheme dScheme2) throws ServerArchipelException;

	/**
	 * Lacks the public modifier but is still public, as every interface method is implicitly.
	 */
	ArrayList<DeliveryScheme> getAllDeliveryFrequencies() throws ServerArchipelException;
}
