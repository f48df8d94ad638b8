/*
 * Declares SizeBillingGroup persistence with two reads: the special groups of a product as a typed
 * list, and the standard group, which needs no argument.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SizeBillingGroup objects.
 */
public interface IPDSizeBillingGroup extends IPersistenceDelegate<SizeBillingGroup> {

	ArrayList<SizeBillingGroup> getSpecialSizeBillingGroupsForProduct(long productID) throws ServerArchipelException;

	SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException;
}
