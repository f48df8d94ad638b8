package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingSchemeDetail;
import obvatia.dal.IPDPOChild;

/**
 * Data access of LTXSortingSchemeDetail objects.
 */
public interface IPDLTXSortingSchemeDetail extends IPDPOChild<LTXSortingSchemeDetail> {
}
