package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of LTXSortingMethod objects.
 */
public interface IPDLTXSortingMethod extends IPersistenceDelegate<LTXSortingMethod> {
}
