package obvatia.models.customer;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * Insurance prices of a customer's product list entries, in the columns of the customer's other price grids
 * (CustomerInsurancePriceTable): price and start date are edited in the grid.
 */
public class PLPCInsurancePriceTableModel extends CustomerEasyCarePricesTableModel {

	@Override
	protected ProductListPerCustomer getProductListPerCustomer(GenericPrice price) {
		return ((PLPCInsurancePrice) price).getProductListPerCustomer();
	}
}
