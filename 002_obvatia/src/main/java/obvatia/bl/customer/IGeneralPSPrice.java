package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * IGeneral PSPrice of the customer domain, as its callers use it.
 */
public interface IGeneralPSPrice {

	Product getProduct();

	SizeDefinition getSizeDefinition();

	Object getVolume();
}
