/*
 * Declares child persistence for DefaultWearerInvPrice rows, adding one lookup that returns the
 * actual price object for an ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of DefaultWearerInvPrice objects.
 */
public interface IPDDefaultWearerInvPrice extends IPDPOChild<DefaultWearerInvPrice> {

	DefaultWearerInvPrice getActualPrice(long id) throws ServerArchipelException;
}
