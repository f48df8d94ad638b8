/*
 * Adds one lookup to the IPDPOChild<WearerEmpPrice> operations: the price record found by
 * employment id and start date.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmpPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of WearerEmpPrice objects.
 */
public interface IPDWearerEmpPrice extends IPDPOChild<WearerEmpPrice> {

	WearerEmpPrice getWearerEmpPrice(long weID, Date startDate) throws ServerArchipelException;
}
