/*
 * Declares child persistence for DefaultWearerPrice rows, adding a price lookup for a wearer
 * function ID at a java.sql.Date that returns the IPOPrice interface.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of DefaultWearerPrice objects.
 */
public interface IPDDefaultWearerPrice extends IPDPOChild<DefaultWearerPrice> {

	IPOPrice getActualPrice(long wearerFunctionID, Date date) throws ServerArchipelException;
}
