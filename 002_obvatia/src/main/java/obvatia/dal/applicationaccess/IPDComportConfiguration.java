package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ComportConfiguration objects, implemented by PDComportConfiguration.
 */
public interface IPDComportConfiguration extends IPDPOChild<ComportConfiguration> {
}
