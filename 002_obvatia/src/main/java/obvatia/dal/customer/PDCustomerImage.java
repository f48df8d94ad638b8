/*
 * Reads a customer's image from the IMAGE column of CUSTOMER through a BlobPDHelper built with a
 * select and an update keyed by CUSTOMER_ID. getCustomerImage returns the raw bytes, and getImage
 * wraps them in an InternalImage. The generic create, store, loadInfo and getCollection of
 * PersistenceDelegate are refused with UnsupportedOperationException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.dal.BlobPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the image of a customer (CUSTOMER.IMAGE), as PDPlantImage is of the plant's.
 */
@Repository
public class PDCustomerImage extends PersistenceDelegate<PersistentObject> implements IPDCustomerImage {

	/**
	 * In the update, the image placeholder comes before the customer ID.
	 */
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
		// When no image is stored, the result is null rather than an InternalImage with empty
		// data.
		if (data == null) {
			return null;
		}
		InternalImage image = new InternalImage();
		image.setImage(data);
		return image;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerImage reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerImage reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerImage reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerImage reads and writes with its own queries");
	}
}
