package obvatia.dal.product;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

/**
 * Data access of ProductImage objects.
 */
public interface IPDProductImage {

	InternalImage getImage(long id) throws ServerArchipelException;
}
