package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ViewFilter objects.
 */
public interface IPDViewFilter extends IPDPOChild<ViewFilter> {
}
