/*
 * Persists the links between a workstation and its UHF reader configurations as children of the
 * workstation, through PDPOChild. A link row is keyed by the pair of workstation_id and
 * uhfreaderconfiguration_id and carries only a sequence number. create, store and remove bind
 * their parameters in the order of the statements passed to the super constructor. getParentID
 * supplies the workstation ID that the base class passes in as parentID.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The UHF readers of a workstation (WORKSTATIONUHFREADER), in the order of their sequence number.
 * The ID of a workstation UHF reader is the ID of its reader configuration.
 */
@Repository
public class PDWorkstationUHFReader extends PDPOChild<WorkstationUHFReader> implements IPDWorkstationUHFReader {

	public PDWorkstationUHFReader() {
		// Parameter orders are: insert (workstation, configuration, sequence), update (sequence,
		// workstation, configuration) and delete (workstation, configuration).
		super("insert into WORKSTATIONUHFREADER (workstation_id, uhfreaderconfiguration_id, sequencenumber) values (?, ?, ?)",
				"update WORKSTATIONUHFREADER set sequencenumber = ? where workstation_id = ? and uhfreaderconfiguration_id = ?",
				"delete from WORKSTATIONUHFREADER where workstation_id = ? and uhfreaderconfiguration_id = ?");
		TABLENAME = "WORKSTATIONUHFREADER";
	}

	@Override
	public ArrayList<WorkstationUHFReader> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select uhfreaderconfiguration_id, sequencenumber from WORKSTATIONUHFREADER "
					+ "where workstation_id = ? order by sequencenumber");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			ArrayList<WorkstationUHFReader> readers = new ArrayList<WorkstationUHFReader>();
			while (rs.next()) {
				WorkstationUHFReader reader = new WorkstationUHFReader();
				// Column 1 sets both the reader's ID and its configuration's ID, which keeps them
				// equal.
				reader.setID(rs.getLong(1));
				UhfReaderConfiguration configuration = new UhfReaderConfiguration();
				configuration.setID(rs.getLong(1));
				reader.setUhfReaderConfiguration(configuration);
				reader.setSequenceNumber(rs.getInt(2));
				// The workstation carries only the parent ID.
				reader.setWorkstation(new Workstation(parentID));
				readers.add(reader);
			}
			return readers;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WorkstationUHFReader obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getUhfReaderConfiguration().getID());
		stmt.setInt(3, obj.getSequenceNumber());
		stmt.executeUpdate();
		// No key is generated. The configuration ID becomes the new object's ID.
		return obj.getUhfReaderConfiguration().getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WorkstationUHFReader obj, long sysUserID) throws Exception {
		stmt.setInt(1, obj.getSequenceNumber());
		stmt.setLong(2, parentID);
		stmt.setLong(3, obj.getUhfReaderConfiguration().getID());
		// Only the sequence number can change. Moving a reader to another configuration needs a
		// remove and a create. Zero rows updated means NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, WorkstationUHFReader obj) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getUhfReaderConfiguration().getID());
		// A row that is already gone raises NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// po must be a WorkstationUHFReader with its workstation set.
		return ((WorkstationUHFReader) po).getWorkstation().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// For sequence number 3 this gives "WorkstationUHFReader 3". A null po gives
		// "WorkstationUHFReader ".
		return "WorkstationUHFReader " + (po == null ? "" : ((WorkstationUHFReader) po).getSequenceNumber());
	}
}
