package obvatia.dal.customer;

import obvatia.dal.BlobPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the image of a customer (CUSTOMER.IMAGE), as PDPlantImage is of the plant's.
 */
@Repository
public class PDCustomerImage implements IPDCustomerImage {

	private final BlobPDHelper imageHelper = new BlobPDHelper("select IMAGE from CUSTOMER where CUSTOMER_ID = ? ",
			"update CUSTOMER set IMAGE = ? where CUSTOMER_ID = ? ");

	/** @return the customer's image, null when it has none */
	@Override
	public byte[] getCustomerImage(long customerId) throws ServerArchipelException {
		return imageHelper.loadInfo(customerId);
	}

	/** @return the customer's image, null when it has none */
	@Override
	public InternalImage getImage(long id) throws ServerArchipelException {
		byte[] data = imageHelper.loadInfo(id);
		if (data == null) {
			return null;
		}
		InternalImage image = new InternalImage();
		image.setImage(data);
		return image;
	}
}
