package obvatia.dal.product;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ProductImage.
 */
@Repository
public class PDProductImage implements IPDProductImage {


	@Override
	public InternalImage getImage(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
