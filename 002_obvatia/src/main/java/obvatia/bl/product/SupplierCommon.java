package obvatia.bl.product;

import obvatia.bl.customer.SupplierDelDays;

/**
 * What suppliers, supplier products and their ordering and price terms have in common: a
 * delivery day, chosen on the supplier delivery days panel.
 */
public interface SupplierCommon {

	long getID();

	SupplierDelDays getDeliveryDay();

	void setDeliveryDay(SupplierDelDays deliveryDay);
}
