/*
 * Declares SizeBillGroupPerProdGroup child persistence through IPDPOChild, with a typed loadAll
 * keyed by a product group ID.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SizeBillGroupPerProdGroup objects.
 */
public interface IPDSizeBillGroupPerProdGroup extends IPDPOChild<SizeBillGroupPerProdGroup> {

	ArrayList<SizeBillGroupPerProdGroup> loadAll(long productGroupID) throws ServerArchipelException;
}
