/*
 * Reads and writes MACHINEWASHINGPROCESS rows, each linking a machine to a washing process, using
 * the insert, update and delete statements that the constructor hands to the inherited
 * child-object base. Loading one link, or all links of a machine, also fills in the washing
 * process through genericLoadInfo, while the machine is kept as an id-only object. createOrStore
 * binds a caller-supplied insert or update statement, and removeAllWashingProcesses deletes all
 * links of a machine at once. Database access takes its connection from Transaction.getConnection.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineWashingProcess;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PO Class 'MACHINEWASHINGPROCESS' PO Data Access methods implementations
 * 
 */
@Repository
public final class PDMachineWashingProcess extends PDPOChild<MachineWashingProcess>
											implements IPDMachineWashingProcess {

	public PDMachineWashingProcess() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());

		// The lock query selects SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so running it locks
		// the row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns every washing-process link of machine parentID. Each row costs a further
	 * genericLoadInfo call, so the list holds washing processes with their info filled, not bare
	 * ids.
	 */
	public ArrayList<MachineWashingProcess> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		String loadAll = null;
		ArrayList<MachineWashingProcess> al = null;

		try {
			loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);

			stmtLoadAll.setLong(1, parentID);

			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<MachineWashingProcess>();

			while (rs.next()) {
				long id = rs.getLong(1);
				// Columns from 2 on follow the SELECT order: MACHINE_ID, WASHINGPROCESS_ID,
				// SYSTEMUSER_ID, TIMESTAMP.
				int index = 2;
				MachineWashingProcess machinewashingprocess = new MachineWashingProcess(id);
				machinewashingprocess.setMachine(new Machine(rs.getLong(index++)));
				
				WashingProcess wp = new WashingProcess(rs.getLong(index++));
				// The washing process is created from the id in column 3 alone, then filled in
				// before it is attached to the link.
				genericLoadInfo(wp);
				machinewashingprocess.setWashingProcess(wp);

				machinewashingprocess.setSystemUserID(rs.getLong(index++));
				machinewashingprocess.setTimestamp(rs.getTimestamp(index++));

				al.add(machinewashingprocess);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
            try {
	            DbUtils.close(rs);
	            if ( stmtLoadAll != null ) stmtLoadAll.close();
            }
            catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
            }
		}

		return(al);
	}

	/**
	 * Fills the passed link in place from the row with its id. A missing row raises an
	 * SQLException carrying NO_DATA_FOUND, which is caught and passed to the handler like other
	 * errors.
	 */
	public void load (MachineWashingProcess machinewashingprocess) throws ServerArchipelException {
		final int beginIndex = 1;
		int index = beginIndex;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, machinewashingprocess.getID());

			rs = stmt.executeQuery();

			if (rs.next()) {
				// Restarts at 2 because the id in column 1 is already in the object.
				index = 2;
				machinewashingprocess.setMachine(new Machine(rs.getLong(index++)));
				WashingProcess wp = new WashingProcess(rs.getLong(index++));
				genericLoadInfo(wp);
				machinewashingprocess.setWashingProcess(wp);
				machinewashingprocess.setSystemUserID(rs.getLong(index++));
				machinewashingprocess.setTimestamp(rs.getTimestamp(index++));
			}
			else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Create binds five values: id at 1, MACHINE_ID at 2, WASHINGPROCESS_ID at 3, SYSTEMUSER_ID at
	 * 4, TIMESTAMP at 5. Store binds MACHINE_ID at 1 through TIMESTAMP at 4 and the id at 5 for
	 * the WHERE clause. Returns the new id on create and 0 on store. Both machine and washing
	 * process must be set, or getID is called on null.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID,
			MachineWashingProcess machinewashingprocess, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;

		if (createOperation) {
			// call get next nextID
			try {
				id = getTableNextID(Transaction.getConnection(), "MACHINEWASHINGPROCESS");
			}
			catch (Exception ex) {
				// Any failure while fetching the next id becomes an SQLException with the
				// localized "msgFail_to_get_nextID" message in place of the original exception.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			machinewashingprocess.setID(id);
			stmt.setLong(index, machinewashingprocess.getID());
			index++;
		}
		stmt.setLong(index++, machinewashingprocess.getMachine().getID());
		stmt.setLong(index++, machinewashingprocess.getWashingProcess().getID());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server's current time, not the object's own timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, machinewashingprocess.getID());
		}

		int rows = stmt.executeUpdate();

		// On update, zero affected rows means no row had that id; the insert's row count is not
		// checked.
		if ( (!createOperation) && (rows == 0)) {
			// the object no longer exists
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return(id);
	}

	public long create(PreparedStatement stmt, long parentID, MachineWashingProcess machinewashingprocess, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, machinewashingprocess, sysUserID, true);
	}

	public void store(PreparedStatement stmt, long parentID, MachineWashingProcess machinewashingprocess, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, machinewashingprocess, sysUserID, false);
	}

	public long getParentID(PersistentObject po) {
		MachineWashingProcess machinewashingprocess = (MachineWashingProcess)po;

		// The parent is the linked machine; a link with no machine set throws NullPointerException
		// here.
		return( machinewashingprocess.getMachine().getID() );
	}

	public String getErrorMessage(PersistentObject po) {
		MachineWashingProcess machinewashingprocess = (MachineWashingProcess)po;

		return( machinewashingprocess.toString() );
	}

	/**
	 * Deletes every link of one machine in a single statement; zero matching rows is not an error.
	 */
	public void removeAllWashingProcesses(long machineId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement("DELETE FROM MACHINEWASHINGPROCESS WHERE MACHINE_ID = ?");
			stmt.setLong(1, machineId);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static String getSQLSelectAll() {
		return
			" select MACHINEWASHINGPROCESS_ID, MACHINE_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP "+
			" from MACHINEWASHINGPROCESS "+
			" where MACHINE_ID = ?";
	}

	private static String getSQLSelectOneRecord() {
		return
			" select MACHINEWASHINGPROCESS_ID, MACHINE_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP "+
			" from MACHINEWASHINGPROCESS "+
			" where MACHINEWASHINGPROCESS_ID = ? ";
	}

	/**
	 * getParams receives 5, the number of inserted columns, whose order must match the bind order
	 * in createOrStore.
	 */
	private static String getSQLInsert() {
		return
			" insert into MACHINEWASHINGPROCESS "+
			" (MACHINEWASHINGPROCESS_ID, MACHINE_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP ) "+
			" values ( "+getParams(5)+" )";
	}

	/**
	 * The id is the fifth and last parameter, which is why createOrStore binds it after all other
	 * fields on store.
	 */
	private static String getSQLUpdate() {
		return
			" update MACHINEWASHINGPROCESS "+
			" set  MACHINE_ID = ?, WASHINGPROCESS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
			" where MACHINEWASHINGPROCESS_ID = ? ";
	}

	private static String getSQLDelete() {
		return
			" delete from MACHINEWASHINGPROCESS" +
			" where MACHINEWASHINGPROCESS_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return
			" select SYSTEMUSER_ID, TIMESTAMP from MACHINEWASHINGPROCESS" +
			" where MACHINEWASHINGPROCESS_ID = ?" +
			" for update ";
	}

}
