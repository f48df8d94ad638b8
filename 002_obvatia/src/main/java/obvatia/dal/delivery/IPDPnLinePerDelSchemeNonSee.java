package obvatia.dal.delivery;

import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PnLinePerDelSchemeNonSee objects, implemented by PDPnLinePerDelSchemeNonSee.
 */
public interface IPDPnLinePerDelSchemeNonSee extends IPDPOChild<PnLinePerDelSchemeNonSee> {
}
