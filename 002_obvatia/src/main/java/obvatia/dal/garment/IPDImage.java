/*
 * Declares persistence for Image objects, adding a lookup from a product code String to an image
 * code String.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Image;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Image objects.
 */
public interface IPDImage extends IPersistenceDelegate<Image> {

	String getImageCodeForProduct(String productCode) throws ServerArchipelException;
}
