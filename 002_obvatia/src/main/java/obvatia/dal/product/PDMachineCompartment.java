/*
 * Reads and writes MACHINECOMPARTMENT rows, each a compartment belonging to a machine, using the
 * insert, update and delete statements that the constructor hands to the inherited child-object
 * base. Loading one compartment, or all compartments of a machine, also loads its limit collection
 * through genericLoadAll. After every create or store, a hook deletes the compartment's limit rows
 * and inserts the in-memory limits again. getCollection runs a criteria-driven search that joins
 * MACHINE, and also the washing-process and machine-type tables when a washing-process condition
 * is present; getDBColumnByProperty names the aliased columns the criteria may use. Database
 * access takes its connection from Transaction.getConnection, and most methods pass failures to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PO Class 'MACHINECOMPARTMENT' PO Data Access methods implementations
 * 
 */
@Repository
public final class PDMachineCompartment extends PDPOChild<MachineCompartment>
		implements IPDMachineCompartment {

	/**
	 * Delegate whose removeAllCompartmentLimits clears every limit row of one compartment before
	 * the in-memory limits are written again after a create or store.
	 */
	private IPDMachineCompartmentLimit pdMachineCompartmentLimit;

	public PDMachineCompartment() {
		// The three static SQL builders run before the object exists, so the base class receives
		// fixed statement text; the lock query is kept separately in the inherited
		// LOCK_AND_GET_UPD_INFO field.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());

		// The lock query selects SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so running it also
		// locks that row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns every compartment of machine parentID, each with its limits. The list is created
	 * only after the query has run, so it stays null if preparing or executing fails and the
	 * handler returns normally.
	 */
	public ArrayList<MachineCompartment> loadAll(long parentID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		String loadAll = null;
		ArrayList<MachineCompartment> al = null;

		try {
			loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);

			stmtLoadAll.setLong(1, parentID);

			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<MachineCompartment>();

			// Each row triggers a further genericLoadAll call for that compartment's limits, so a
			// machine with N compartments means N extra limit loads.
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 is the id passed to the constructor. The other columns are read in
				// SELECT order starting at 2: MACHINE_ID, CODE, DESCRIPTION, MAXLOAD,
				// SYSTEMUSER_ID, TIMESTAMP. Any change to getSQLSelectAll's column list needs the
				// same change here.
				int index = 2;
				MachineCompartment machinecompartment = new MachineCompartment(id);
				// Only the machine id is read, so the Machine object carries nothing but its id.
				machinecompartment.setMachine(new Machine(rs.getLong(index++)));
				machinecompartment.setCode(rs.getString(index++));
				machinecompartment.setDescription(rs.getString(index++));
				machinecompartment.setMaxLoad(rs.getInt(index++));

				machinecompartment.setSystemUserID(rs.getLong(index++));
				machinecompartment.setTimestamp(rs.getTimestamp(index++));

				// load Machine compartment Limit collection
				machinecompartment.setAllMachineCompartmentLimit(genericLoadAll(machinecompartment.getID(), MachineCompartmentLimit.class));

				al.add(machinecompartment);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
            try {
	            DbUtils.close(rs);
	            // The result set is closed before its statement.
	            if ( stmtLoadAll != null ) stmtLoadAll.close();
            }
            catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
            }
		}

		return(al);
	}

	/**
	 * Fills the passed object in place from the row with its id, without rereading the id. A
	 * missing row raises an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND, which the
	 * catch below hands to the handler like any other error.
	 */
	public void load (MachineCompartment machinecompartment) throws ServerArchipelException {
		final int beginIndex = 1;
		int index = beginIndex;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, machinecompartment.getID());

			rs = stmt.executeQuery();

			if (rs.next()) {
				// The same variable served as the parameter index above. It restarts at 2 because
				// column 1, the id, is already in the object.
				index = 2;
				machinecompartment.setMachine(new Machine(rs.getLong(index++)));
				machinecompartment.setCode(rs.getString(index++));
				machinecompartment.setDescription(rs.getString(index++));
				machinecompartment.setMaxLoad(rs.getInt(index++));

				machinecompartment.setSystemUserID(rs.getLong(index++));
				machinecompartment.setTimestamp(rs.getTimestamp(index++));

				// load Machine compartment Limit collection
				machinecompartment.setAllMachineCompartmentLimit(genericLoadAll(machinecompartment.getID(),MachineCompartmentLimit.class));

			}
			else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/** a compartment that another object links to (a cleanroom batch's) is read by its own load */
	@Override
	public void loadInfo(MachineCompartment machinecompartment, boolean logNoDataFoundException) throws ServerArchipelException {
		load(machinecompartment);
	}

	/**
	 * One method binds both paths, so the statement passed in must be the insert text for create
	 * and the update text for store, because their placeholder orders differ. For example, create
	 * binds the id at 1 and MACHINE_ID at 2 through TIMESTAMP at 7, while store binds MACHINE_ID
	 * at 1 through TIMESTAMP at 6 and the id at 7 for the WHERE clause. Returns the new id on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID,
			MachineCompartment machinecompartment, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;

		if (createOperation) {
			// call get next nextID
			try {
				// Any failure while fetching the next id becomes an SQLException with the
				// localized "msgFail_to_get_nextID" message in place of the original exception.
				id = getTableNextID(Transaction.getConnection(), "MACHINECOMPARTMENT");
			}
			catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			// The id is written back into the object before binding, so the caller and
			// actionsAfterCreate see the new id.
			machinecompartment.setID(id);
			stmt.setLong(index, machinecompartment.getID());
			index++;
		}
		stmt.setLong(index++, machinecompartment.getMachine().getID());
		stmt.setString(index++, machinecompartment.getCode());
		stmt.setString(index++, machinecompartment.getDescription());
		stmt.setInt(index++, machinecompartment.getMaxLoad());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server's current time, not the object's own timestamp, and
		// it is not set on the object here.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, machinecompartment.getID());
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

	public long create(PreparedStatement stmt, long parentID, MachineCompartment machinecompartment, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, machinecompartment, sysUserID, true);
	}

	public void store(PreparedStatement stmt, long parentID, MachineCompartment machinecompartment, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, machinecompartment, sysUserID, false);
	}

	@Override
	protected void actionsAfterCreate(MachineCompartment compartment)
			throws ServerArchipelException {
		removeAllCompartmentLimits(compartment.getID()); // in case they already exist in the db
		addAllCompartmentLimits(compartment);
	}

	@Override
	protected void actionsAfterStore(MachineCompartment compartment)
			throws ServerArchipelException {
		// A store replaces the limits as a whole: all limit rows are deleted, then each in-memory
		// limit not flagged 'D' is inserted anew. A limit flagged 'D' therefore disappears simply
		// by not being re-added.
		removeAllCompartmentLimits(compartment.getID());
		addAllCompartmentLimits(compartment);
	}

	/**
	 * The parent of a compartment is its machine; a compartment with no machine set throws
	 * NullPointerException here.
	 */
	public long getParentID(PersistentObject po) {
		MachineCompartment machinecompartment = (MachineCompartment)po;

		return( machinecompartment.getMachine().getID() );
	}

	public String getErrorMessage(PersistentObject po) {
		MachineCompartment machinecompartment = (MachineCompartment)po;

		return( machinecompartment.toString() );
	}

	/**
	 * Deletes every compartment row of one machine and issues no delete for their limit rows
	 * itself. Zero matching rows is not an error.
	 */
	public void removeAllCompartments(long machineId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement("DELETE FROM MACHINECOMPARTMENT WHERE MACHINE_ID = ?");
			stmt.setLong(1, machineId);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Does nothing when the list is null or empty. Each kept limit gets this compartment as its
	 * owner before genericCreate, so a limit built before the compartment had an id is inserted
	 * under the right compartment.
	 */
	private void addAllCompartmentLimits(MachineCompartment compartment) throws ServerArchipelException{
		ArrayList<MachineCompartmentLimit> limits = compartment.getAllMachineCompartmentLimit();
		if(limits != null && !limits.isEmpty()){
			for( MachineCompartmentLimit limit : limits ){
				// skip limits flagged for deletion
				if( limit.getDbFlag() != 'D' ){
					limit.setCompartment(compartment);
					genericCreate(limit);
				}
			}
		}
	}

	/**
	 * Errors from the delegate go to the handler rather than to the caller directly.
	 */
	private void removeAllCompartmentLimits(long compartmentID) throws ServerArchipelException {
		try {
			pdMachineCompartmentLimit.removeAllCompartmentLimits(compartmentID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	private static String getSQLSelectAll() {
		return
			" select MACHINECOMPARTMENT_ID, MACHINE_ID, CODE, DESCRIPTION, MAXLOAD, SYSTEMUSER_ID, TIMESTAMP "+
			" from MACHINECOMPARTMENT "+
			" where MACHINE_ID = ?";
	}

	private static String getSQLSelectOneRecord() {
		return
			" select MACHINECOMPARTMENT_ID, MACHINE_ID, CODE, DESCRIPTION, MAXLOAD, SYSTEMUSER_ID, TIMESTAMP "+
			" from MACHINECOMPARTMENT "+
			" where MACHINECOMPARTMENT_ID = ? ";
	}

	/**
	 * getParams receives 7, the number of inserted columns, whose order must match the bind order
	 * in createOrStore.
	 */
	private static String getSQLInsert() {
		return
			" insert into MACHINECOMPARTMENT "+
			" (MACHINECOMPARTMENT_ID, MACHINE_ID, CODE, DESCRIPTION, MAXLOAD, SYSTEMUSER_ID, TIMESTAMP ) "+
			" values ( "+getParams(7)+" )";
	}

	/**
	 * The id is the seventh and last parameter, which is why createOrStore binds it after all
	 * other fields on store.
	 */
	private static String getSQLUpdate() {
		return
			" update MACHINECOMPARTMENT "+
			" set  MACHINE_ID = ?, CODE = ?, DESCRIPTION = ?, MAXLOAD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
			" where MACHINECOMPARTMENT_ID = ? ";
	}

	private static String getSQLDelete() {
		return
			" delete from MACHINECOMPARTMENT" +
			" where MACHINECOMPARTMENT_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return
			" select SYSTEMUSER_ID, TIMESTAMP from MACHINECOMPARTMENT" +
			" where MACHINECOMPARTMENT_ID = ?" +
			" for update ";
	}

	/**
	 * Method loads Compartments by Criteria
	 */
	public ArrayList<MachineCompartment> getCollection(SelectionCriteria sc)
									throws ServerArchipelException {
		// Returns lightweight compartments for a search: only the id, the machine id and
		// description, the code and the description are filled. Max load, user, timestamp and
		// limits are left unloaded.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<MachineCompartment> al = null;

		try {
			// A condition on washingProcess decides the joins. It adds MACHINEWASHINGPROCESS and
			// MACHINETYPE, links them to the machine, and keeps only machine types with
			// ALLOWONCLEANROOMBATCHES = 'Y'. The MWP and MT aliases from getDBColumnByProperty
			// appear in the FROM list only in that case.
			boolean joinMachineWashingProcess = sc.getConditionForField("washingProcess") != null;
			
			String sqlStatement = "select MC.MACHINECOMPARTMENT_ID, M.MACHINE_ID, M.DESCRIPTION, MC.CODE, MC.DESCRIPTION "+
								  "  from MACHINECOMPARTMENT MC, MACHINE M " 
				+ (joinMachineWashingProcess ? " , MACHINEWASHINGPROCESS MWP, MACHINETYPE MT " : "") +
				" where M.MACHINE_ID = MC.MACHINE_ID " +
				
				(joinMachineWashingProcess ? " and MWP.MACHINE_ID = M.MACHINE_ID and M.MACHINETYPE_ID = MT.MACHINETYPE_ID and MT.ALLOWONCLEANROOMBATCHES = 'Y'" : "");

			String sqlWhere = getSQLWhere(sc);

			// A null where-text means there are no criteria, so neither the AND clause nor any
			// bind values are added.
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			if(sqlWhere != null)
				doBindVariables(index, stmt, sc);

			rs = stmt.executeQuery();

			al = new ArrayList<MachineCompartment>();

			while (rs.next()) {
				// Columns follow this SELECT, not getSQLSelectAll: 1 compartment id, 2 machine id,
				// 3 machine description, 4 code, 5 compartment description.
				index = 1;
				MachineCompartment machineCompartment = new MachineCompartment(rs.getLong(index++));
				machineCompartment.setMachine(new Machine(rs.getLong(index++)));
				machineCompartment.getMachine().setDescription(rs.getString(index++));
				machineCompartment.setCode(rs.getString(index++));
				machineCompartment.setDescription(rs.getString(index++));
				al.add(machineCompartment);
			}
        }
        catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } 
        finally {
            DbUtils.close(rs, stmt);
        }
        return(al);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps criteria property names to the aliased columns of getCollection's query. Matching
		// is exact and case-sensitive, so any other name, for example allowOnCleanroomBatches,
		// throws IllegalArgumentException.
		if ("plant".equals(property)) {
			return "M.PLANT_ID";
		}
		if ("active".equals(property)) {
			return "M.ACTIVE";
		}
		if ("maxLoad".equals(property)) {
			return "MC.MAXLOAD";
		}

		if ("machine".equals(property)) {
			return "MC.MACHINE_ID";
		}
		if ("washingProcess".equals(property)) {
			return "MWP.WASHINGPROCESS_ID";
		}
		if ("ALLOWONCLEANROOMBATCHES".equals(property)) {
			return "MT.ALLOWONCLEANROOMBATCHES";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Reads only the MAXLOAD column of one compartment. It returns 0 when no row has that id, when
	 * the column is SQL NULL (JDBC getInt), or after a handled SQLException, which cannot be told
	 * apart from a stored load of 0.
	 */
	public int getMaxLoad(long machineCompartmentID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;

		String sqlStatement = null;
		int result = 0;

		sqlStatement = "select MC.MAXLOAD "+
						"  from MACHINECOMPARTMENT MC " +
						" where MC.MACHINECOMPARTMENT_ID = ? ";

		try {
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setLong(index++, machineCompartmentID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getInt(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
