/*
 * Reads and writes the images of unique residential items with its own SQL on the transaction's
 * connection. The generic create, store, loadInfo and getCollection paths all throw
 * UnsupportedOperationException, so callers must use getNumberOfImages, getImages and addImage.
 * Every failure goes to ExceptionHandlerServer.handle. If handle returns, the count reads as 0,
 * getImages returns the images read so far, and addImage returns without inserting.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The images (photos) taken of the unique residential items.
 */
@Repository
public class PDUniqueResidItemImage extends PersistenceDelegate<PersistentObject> implements IPDUniqueResidItemImage {

	@Override
	public int getNumberOfImages(long uniqueResidentialItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from UNIQUERESIDITEMIMAGE where uniqueresidentialitem_id = ?");
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			// count(*) yields one row even for an item with no images, so the 0 branch is only a
			// fallback.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			// If handle returns instead of throwing, a failed count looks the same as an item with
			// no images.
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<byte[]> getImages(long uniqueResidentialItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<byte[]> images = new ArrayList<byte[]>();
		try {
			// The image ID breaks ties between images with the same TIMESTAMP, so the order stays
			// the same from call to call.
			stmt = Transaction.getConnection().prepareStatement("select IMAGE from UNIQUERESIDITEMIMAGE where UNIQUERESIDENTIALITEM_ID = ? order by TIMESTAMP, UNIQUERESIDITEMIMAGE_ID");
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				images.add(rs.getBytes(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// After a failure partway through reading, this list holds only the images read before it.
		return images;
	}

	@Override
	public void addImage(long uniqueResidentialItemID, byte[] image, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The new ID is taken before the insert and bound as the row's key at index 1.
			long id = getTableNextID("UNIQUERESIDITEMIMAGE");
			// TIMESTAMP is set by the database clock (SYSTIMESTAMP), not by the application
			// server.
			stmt = Transaction.getConnection().prepareStatement("insert into UNIQUERESIDITEMIMAGE (UNIQUERESIDITEMIMAGE_ID, UNIQUERESIDENTIALITEM_ID, IMAGE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, SYSTIMESTAMP)");
			stmt.setLong(1, id);
			stmt.setLong(2, uniqueResidentialItemID);
			stmt.setBytes(3, image);
			stmt.setLong(4, sysUserID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueResidItemImage reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueResidItemImage reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDUniqueResidItemImage reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidItemImage reads and writes with its own queries");
	}
}
