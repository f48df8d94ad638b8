/*
 * Reads and writes a plant's MACHINE rows and keeps each machine's compartments and washing
 * processes in step with it. Loading one machine fills its fields from the row and then its
 * compartment list through the compartment delegate, while loading all of a plant's machines gives
 * them sorted by description with row data only. Creating draws a new ID from the table, binds the
 * shared values and inserts with ACTIVE fixed to 'Y'. Creating and storing then pass the
 * compartment and washing-process lists to their delegates, and removal first deletes both kinds
 * of child rows by machine ID.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.MachineType;
import obvatia.bl.product.MachineWashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the machines of a plant (MACHINE), the children of the plant: code, description and machine type. A machine
 * entered in the machine form is active (the machines of a plant that the washing processes and clean room batches
 * read). Its compartments are loaded with it; they and its washing processes are stored with it as their flags say, and removed with it.
 */
@Repository
public class PDMachine extends PDPOChild<Machine> implements IPDMachine {

	/**
	 * The column order is relied on: loadAll and loadInfo take MACHINE_ID as column 1, and
	 * readDataIntoObject reads the other six from index 2 in this order.
	 */
	private static final String FIELDS = "MACHINE_ID,PLANT_ID,CODE,DESCRIPTION,MACHINETYPE_ID,SYSTEMUSER_ID,TIMESTAMP";

	private IPDMachineCompartment pdMachineCompartment;

	private IPDMachineWashingProcess pdMachineWashingProcess;

	public PDMachine() {
		// The insert puts MACHINE_ID last, so one bindValues fills parameters 1 to 6 for both
		// insert and update, and the ID goes to the index it returns, 7, in both.
		super("insert into MACHINE (PLANT_ID,CODE,DESCRIPTION,MACHINETYPE_ID,SYSTEMUSER_ID,TIMESTAMP,ACTIVE,MACHINE_ID) values (?,?,?,?,?,?,'Y',?)",
				"update MACHINE set PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, MACHINETYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MACHINE_ID = ?",
				"delete from MACHINE where MACHINE_ID = ?");
		LOAD = "select " + FIELDS + " from MACHINE where MACHINE_ID = ?";
	}

	@Override
	public ArrayList<Machine> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Machine> al = new ArrayList<Machine>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MACHINE where PLANT_ID = ? order by DESCRIPTION");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Only the row is read; unlike loadInfo, no compartments are loaded for these
				// machines.
				Machine machine = new Machine(rs.getLong(1));
				readDataIntoObject(rs, machine, 2);
				al.add(machine);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Machine machine) throws Exception {
		stmt.setLong(1, machine.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing row raises NO_DATA_FOUND rather than leaving the machine half filled.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, machine, 2);
		} finally {
			DbUtils.close(rs);
		}
		// Compartments are loaded only after the result set is closed, using the same machine ID.
		machine.setAllMachineCompartment(pdMachineCompartment.loadAll(machine.getID()));
	}

	/** reads the columns of FIELDS after the ID, from idx on */
	@Override
	public int readDataIntoObject(ResultSet rs, Machine machine, int idx) throws SQLException {
		machine.setPlant(new Plant(rs.getLong(idx++)));
		machine.setCode(rs.getString(idx++));
		machine.setDescription(rs.getString(idx++));
		// getLong gives 0 for a NULL column, so wasNull decides the type: a NULL MACHINETYPE_ID
		// yields a null type rather than one with ID 0.
		long typeID = rs.getLong(idx++);
		machine.setMachineType(rs.wasNull() ? null : new MachineType());
		if (machine.getMachineType() != null)
			machine.getMachineType().setID(typeID);
		machine.setSystemUserID(rs.getLong(idx++));
		machine.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, Machine machine, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MACHINE");
		// The ID is set on the machine before the insert, so children stored with it afterwards
		// can take that ID.
		machine.setID(id);
		stmt.setLong(bindValues(stmt, parentID, machine, sysUserID), id);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, Machine machine, long sysUserID) throws Exception {
		stmt.setLong(bindValues(stmt, parentID, machine, sysUserID), machine.getID());
		// No updated row means the machine ID no longer exists, which is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the plant, code, description, machine type, user and time; @return the index of the ID */
	private int bindValues(PreparedStatement stmt, long parentID, Machine machine, long sysUserID) throws SQLException {
		int idx = 1;
		stmt.setLong(idx++, parentID);
		stmt.setString(idx++, machine.getCode());
		stmt.setString(idx++, machine.getDescription());
		if (machine.getMachineType() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, machine.getMachineType().getID());
		stmt.setLong(idx++, sysUserID);
		// The time stamp is the server's time at binding, not the time stamp the object carries.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	protected void actionsAfterCreate(Machine machine) throws ServerArchipelException {
		storeChildren(machine);
	}

	@Override
	protected void actionsAfterStore(Machine machine) throws ServerArchipelException {
		storeChildren(machine);
	}

	/** stores the machine's compartments and washing processes as their flags say */
	private void storeChildren(Machine machine) throws ServerArchipelException {
		if (machine.getAllMachineCompartment() != null) {
			// Each child is pointed at this machine before its delegate stores the list under the
			// machine ID. A null list leaves that kind of child untouched, while an empty list is
			// still passed on.
			ArrayList<MachineCompartment> compartments = new ArrayList<MachineCompartment>(machine.getAllMachineCompartment());
			for (MachineCompartment compartment : compartments)
				compartment.setMachine(machine);
			pdMachineCompartment.storeAll(machine.getID(), compartments);
		}
		if (machine.getAllMachineWashingProcess() != null) {
			ArrayList<MachineWashingProcess> processes = new ArrayList<MachineWashingProcess>(machine.getAllMachineWashingProcess());
			for (MachineWashingProcess process : processes)
				process.setMachine(machine);
			pdMachineWashingProcess.storeAll(machine.getID(), processes);
		}
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Both kinds of child rows are deleted by machine ID.
		pdMachineCompartment.removeAllCompartments(id);
		pdMachineWashingProcess.removeAllWashingProcesses(id);
	}

	@Override
	protected void actionsBeforeRemove(long parentID, Machine machine) throws ServerArchipelException {
		// Removal by object goes through the same child cleanup as removal by ID.
		actionsBeforeRemovePO(machine.getID());
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((Machine) po).getPlant().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return ((Machine) po).getDescription();
	}
}
