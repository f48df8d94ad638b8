/*
 * Read-only view of one tracked item: its customers, business unit, last distribution point,
 * product, size, status and identifiers, declared through getters only.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public interface IUniqueItem {

	BusinessUnit getBusinessUnit();

	Customer getCustomer();

	boolean isCustomerOwned();

	long getID();

	DistributionPoint getLastDistributionPoint();

	int getPoolItem();

	String getPrimaryID();

	Product getProduct();

	Customer getRelatedCustomer();

	SizeDefinition getSizeDefinition();

	Status getStatus();
}
