package obvatia.dal.customer;

import obvatia.bl.customer.TemporaryRentStop;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of TemporaryRentStop objects, implemented by PDTemporaryRentStop.
 */
public interface IPDTemporaryRentStop extends IPDPOChild<TemporaryRentStop> {
}
