/*
 * Reads and adds the photos stored for each unique item in UNIQUEITEMIMAGE. Each method runs its
 * own SQL on the connection from Transaction and closes its JDBC objects in finally. Failures are
 * passed to ExceptionHandlerServer, and the generic create, store, load and collection operations
 * of the base delegate are refused.
 */
package obvatia.dal.scan;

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
 * The images (photos) taken of the unique items (UNIQUEITEMIMAGE).
 */
@Repository
public class PDUniqueItemImage extends PersistenceDelegate<PersistentObject> implements IPDUniqueItemImage {

	@Override
	public int getNumberOfImages(long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A count query yields one row, so an item without photos gives 0 through rs.getInt,
			// not through the else branch.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from UNIQUEITEMIMAGE where UNIQUEITEM_ID = ?");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// This line is reached only if handle returns instead of throwing, giving the same 0
			// as an item without photos.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<byte[]> getImages(long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<byte[]> images = new ArrayList<byte[]>();
		try {
			// Sorting by TIMESTAMP and then by ID gives a fixed order even for photos saved in the
			// same instant.
			stmt = Transaction.getConnection().prepareStatement("select IMAGE from UNIQUEITEMIMAGE where UNIQUEITEM_ID = ? order by TIMESTAMP, UNIQUEITEMIMAGE_ID");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				images.add(rs.getBytes(1));
			}
		} catch (Exception ex) {
			// If handle returns, the images read before the failure are still returned, possibly
			// as an empty list.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return images;
	}

	@Override
	public void addImage(long uniqueItemID, byte[] image, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The key comes from the base class's table counter before the insert, while TIMESTAMP
			// is set by the database clock through SYSTIMESTAMP.
			long id = getTableNextID("UNIQUEITEMIMAGE");
			stmt = Transaction.getConnection().prepareStatement("insert into UNIQUEITEMIMAGE (UNIQUEITEMIMAGE_ID, UNIQUEITEM_ID, IMAGE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, SYSTIMESTAMP)");
			stmt.setLong(1, id);
			stmt.setLong(2, uniqueItemID);
			stmt.setBytes(3, image);
			stmt.setLong(4, sysUserID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * All four generic operations throw, so this delegate works only through the image methods
	 * above.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemImage reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemImage reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemImage reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemImage reads and writes with its own queries");
	}
}
