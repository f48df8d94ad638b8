/*
 * Adds two price lookups to IPDPOChild<WearerInvPrice>, both keyed by a wearer inventory id and a
 * java.sql.Date and both throwing ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of WearerInvPrice objects.
 */
public interface IPDWearerInvPrice extends IPDPOChild<WearerInvPrice> {

	/**
	 * Returns the IPOPrice interface type, whereas getWearerInvPrice returns the concrete
	 * WearerInvPrice for the same argument types.
	 */
	IPOPrice getActualPrice(long wearerInventoryID, Date date) throws ServerArchipelException;

	WearerInvPrice getWearerInvPrice(long wearerInventoryID, Date startDate) throws ServerArchipelException;
}
