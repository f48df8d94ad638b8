/*
 * Maps Sound objects to and from rows of SOUND over JDBC. A Sound holds its byte order, channels,
 * encoding, frame rate and size, sample rate and size, and a file name. create and store bind
 * through bindValues in FIELDS order after the ID, and every read goes through readDataIntoObject
 * from column 1. getCollection selects by criteria. getAllFlagSoundsForDialog instead uses the
 * private select helper, which binds plain positional parameters rather than criteria.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Sound;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of Sound (SOUND).
 */
@Repository
public class PDSound extends PersistenceDelegate<Sound> implements IPDSound {

	/**
	 * These eleven columns are in the order readDataIntoObject reads them.
	 */
	private static final String FIELDS = "SOUND_ID,BIGENDIAN,CHANNELS,ENCODING,FRAMERATE,FRAMESIZE,SAMPLERATE,SAMPLESIZEINBITS,FILENAME,SYSTEMUSER_ID,TIMESTAMP";

	public PDSound() {
		// getParams(11) matches the eleven columns of FIELDS.
		CREATE = "insert into SOUND (" + FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update SOUND set BIGENDIAN = ?, CHANNELS = ?, ENCODING = ?, FRAMERATE = ?, FRAMESIZE = ?, SAMPLERATE = ?, SAMPLESIZEINBITS = ?, FILENAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOUND_ID = ?";
		REMOVE = "delete from SOUND where SOUND_ID = ?";
		TABLENAME = "SOUND";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SOUND where SOUND_ID = ?";
		// Reads the row's last user and timestamp and locks the row (for update) until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOUND where SOUND_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Sound o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SOUND");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The values take parameters 2 to 11; the returned index is not needed, because no
		// parameter follows them.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Sound o, long sysUserID) throws Exception {
		// The values take 1 to 10, so the ID goes to 11, the parameter in the where clause of
		// STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no sound has that ID, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Sound o, long sysUserID) throws SQLException {
		// The byte order is stored as the text Y or N.
		stmt.setString(idx++, o.isBigEndian() ? "Y" : "N");
		stmt.setInt(idx++, o.getChannels());
		stmt.setInt(idx++, o.getEncoding());
		stmt.setFloat(idx++, o.getFrameRate());
		stmt.setInt(idx++, o.getFrameSize());
		stmt.setFloat(idx++, o.getSampleRate());
		stmt.setInt(idx++, o.getSampleSizeInBits());
		stmt.setString(idx++, o.getFileName());
		stmt.setLong(idx++, sysUserID);
		// The row is stamped with the current time on each create and each store.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Sound o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID without a row is reported as NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed, because the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Sound o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Any value other than Y, NULL included, reads as false.
		o.setBigEndian("Y".equals(rs.getString(idx++)));
		o.setChannels(rs.getInt(idx++));
		o.setEncoding(rs.getInt(idx++));
		o.setFrameRate(rs.getFloat(idx++));
		o.setFrameSize(rs.getInt(idx++));
		o.setSampleRate(rs.getFloat(idx++));
		o.setSampleSizeInBits(rs.getInt(idx++));
		o.setFileName(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<Sound> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Sound> result = new ArrayList<Sound>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SOUND"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SOUND_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Sound o = new Sound();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the sounds read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<Sound> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Sound> result = new ArrayList<Sound>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind in order to positions 1, 2 and so on, and setObject leaves the SQL
			// type to the driver.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Sound o = new Sound();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList getAllFlagSoundsForDialog(String dialogName) throws ServerArchipelException {
		// FIELDS.replace puts S. before every column after the first, and the S. in front of it
		// covers the first, giving S.SOUND_ID,S.BIGENDIAN and so on. The in subquery returns each
		// sound once even when several flags of the dialog use it. The dialog is matched by its
		// CODE.
		return select("select S." + FIELDS.replace(",", ",S.") + " from SOUND S where S.SOUND_ID in (select F.SOUND_ID from FLAG F, FLAGOPTIONS FO, DIALOGS D"
				+ " where FO.FLAG_ID = F.FLAG_ID and D.DIALOG_ID = FO.DIALOG_ID and D.CODE = ?) order by S.SOUND_ID", dialogName);
	}
}
