/*
 * Read-only access to a product, a size definition and an untyped volume.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public interface IGeneralPSPrice {

	Product getProduct();

	SizeDefinition getSizeDefinition();

	Object getVolume();
}
