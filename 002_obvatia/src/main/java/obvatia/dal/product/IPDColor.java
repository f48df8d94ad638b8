package obvatia.dal.product;

import obvatia.bl.product.Color;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Color objects.
 */
public interface IPDColor extends IPersistenceDelegate<Color> {
}
