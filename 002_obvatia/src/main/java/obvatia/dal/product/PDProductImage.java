/*
 * Reads a product's image from the IMAGE column of PRODUCT through a BlobPDHelper built with its
 * own select and update, and hands it out as an InternalImage. The generic create, store, load and
 * collection operations all throw UnsupportedOperationException, so getImage is the only operation
 * here that does anything.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.dal.BlobPDHelper;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ProductImage.
 */
@Repository
public class PDProductImage extends PersistenceDelegate<PersistentObject> implements IPDProductImage {


	/**
	 * The helper holds the queries for the image column, keyed by PRODUCT_ID: the select for
	 * loading and the update for writing.
	 */
	private final BlobPDHelper imageHelper = new BlobPDHelper("select IMAGE from PRODUCT where PRODUCT_ID = ? ",
			"update PRODUCT set IMAGE = ? where PRODUCT_ID = ? ");

	/** @return the image of the product of the ID, null when it has none */
	@Override
	public InternalImage getImage(long id) throws ServerArchipelException {
		byte[] data = imageHelper.loadInfo(id);
		// A product without an image yields null rather than an empty InternalImage.
		if (data == null) {
			return null;
		}
		InternalImage image = new InternalImage();
		image.setImage(data);
		return image;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductImage reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductImage reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDProductImage reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductImage reads and writes with its own queries");
	}
}
