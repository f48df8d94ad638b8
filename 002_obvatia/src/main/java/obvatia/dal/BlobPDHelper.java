package obvatia.dal;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * Reads and writes the binary content (an image) of one row, by its ID, in the connection of the
 * current transaction. Without statements it works on the images of the assistant
 * (MYUNIFORMASSISTANTIMAGE).
 * <ul>
 * <li>load: ID; selects the content</li>
 * <li>store: content, ID</li>
 * <li>create: ID, content, system user, timestamp</li>
 * </ul>
 */
public class BlobPDHelper {

	private final String loadBlob;
	private final String storeBlob;
	private final String createBlob;

	public BlobPDHelper() {
		this("select IMAGE from MYUNIFORMASSISTANTIMAGE where MYUNIFORMASSISTANTIMAGE_ID = ? ",
				"update MYUNIFORMASSISTANTIMAGE set IMAGE = ? where MYUNIFORMASSISTANTIMAGE_ID = ? ",
				"insert into MYUNIFORMASSISTANTIMAGE (MYUNIFORMASSISTANTIMAGE_ID, IMAGE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)");
	}

	/** a helper that loads and stores, but does not create, contents */
	public BlobPDHelper(String loadBlob, String storeBlob) {
		this(loadBlob, storeBlob, null);
	}

	public BlobPDHelper(String loadBlob, String storeBlob, String createBlob) {
		this.loadBlob = loadBlob;
		this.storeBlob = storeBlob;
		this.createBlob = createBlob;
	}

	/** @return the content of the row, or null when there is no row or no content */
	public byte[] loadInfo(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(loadBlob);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getBytes(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public void storeBlob(long id, byte[] data) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(storeBlob);
			stmt.setBytes(1, data);
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void createBlob(long id, byte[] data, long sysUserID) throws ServerArchipelException {
		if (createBlob == null)
			throw new UnsupportedOperationException("No create statement given to this BlobPDHelper");
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(createBlob);
			stmt.setLong(1, id);
			stmt.setBytes(2, data);
			stmt.setLong(3, sysUserID);
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
