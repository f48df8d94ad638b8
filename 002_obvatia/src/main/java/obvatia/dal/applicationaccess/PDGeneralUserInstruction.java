/*
 * Persists GeneralUserInstruction rows together with their texts and screens. Two
 * DescriptionObjectPDHelper instances, given their own tables in initialize, keep the per-language
 * descriptions and instruction texts. genericStoreAll and genericLoadAll keep the
 * UserInstructionPerScreen children. create and store write the main row first and then the
 * children under its ID. loadInfo, getCollection and select read each row and then load its
 * children. getGeneralUserInstructionsForCode picks the instruction of a code that is active at a
 * given date.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of GeneralUserInstruction (GENERALUSERINSTRUCTION).
 */
@Repository
public class PDGeneralUserInstruction extends PersistenceDelegate<GeneralUserInstruction> implements IPDGeneralUserInstruction {

	/**
	 * The ID comes first. CREATE, bindValues and readDataIntoObject follow this order.
	 */
	private static final String FIELDS = "GENERALUSERINSTRUCTION_ID,CODE,DATEACTIVE,DATEINACTIVE,ENDDATEAUTOMSG,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Keeps the per-language descriptions.
	 */
	private final DescriptionObjectPDHelper pdDescr;
	/** the instruction texts, per language as the descriptions */
	private final DescriptionObjectPDHelper pdInstr;

	@Autowired
	public PDGeneralUserInstruction(DescriptionObjectPDHelper pdDescriptionObject, DescriptionObjectPDHelper pdInstructions) {
		this.pdDescr = pdDescriptionObject;
		this.pdInstr = pdInstructions;
		CREATE = "insert into GENERALUSERINSTRUCTION (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update GENERALUSERINSTRUCTION set CODE = ?, DATEACTIVE = ?, DATEINACTIVE = ?, ENDDATEAUTOMSG = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALUSERINSTRUCTION_ID = ?";
		REMOVE = "delete from GENERALUSERINSTRUCTION where GENERALUSERINSTRUCTION_ID = ?";
		TABLENAME = "GENERALUSERINSTRUCTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALUSERINSTRUCTION where GENERALUSERINSTRUCTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALUSERINSTRUCTION where GENERALUSERINSTRUCTION_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Each helper gets its own table, so descriptions and instructions of the same ID are kept
		// apart.
		pdDescr.initialize("GENERALUSERINSTRUCTION_DESC");
		pdInstr.initialize("GENERALUSERINSTRUCTION_INSTR");
	}

	@Override
	public long create(PreparedStatement stmt, GeneralUserInstruction o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GENERALUSERINSTRUCTION");
		// The ID is set on the object before binding, so the texts and screens are stored under
		// it.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Binds indexes 2 to 7 after the ID.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The main row is inserted first, and only then are its children written under its ID.
		storeTextsAndScreens(id, o, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GeneralUserInstruction o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// A missing row raises NO_DATA_FOUND before any child is written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		storeTextsAndScreens(o.getID(), o, sysUserID);
	}

	/** stores the descriptions, the instructions and the screens of the instruction */
	private void storeTextsAndScreens(long id, GeneralUserInstruction o, long sysUserID) throws Exception {
		// Hands each helper the full set of texts of all languages for the ID.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		pdInstr.storeDescriptions(id, sysUserID, o.getAllInstructions());
		genericStoreAll(id, o.getAllScreens());
	}

	/** loads the descriptions, the instructions and the screens of the instruction */
	private void loadTextsAndScreens(GeneralUserInstruction o) throws Exception {
		o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		o.setAllInstructions(pdInstr.loadDescriptions(o.getID()));
		// Each loaded object costs three further loads, one for each kind of child.
		o.setAllScreens(genericLoadAll(o.getID(), UserInstructionPerScreen.class));
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralUserInstruction o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		// A null date is written as NULL. Otherwise the java.util.Date becomes a Timestamp, which
		// keeps the time of day.
		stmt.setTimestamp(idx++, o.getDateActive() == null ? null : new java.sql.Timestamp(o.getDateActive().getTime()));
		stmt.setTimestamp(idx++, o.getDateInactive() == null ? null : new java.sql.Timestamp(o.getDateInactive().getTime()));
		stmt.setTimestamp(idx++, o.getEndDateAutoMsg() == null ? null : new java.sql.Timestamp(o.getEndDateAutoMsg().getTime()));
		// From index 1 (store) this binds 1 to 6 and returns 7, where store binds the ID. From
		// index 2 (create) it binds 2 to 7.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralUserInstruction o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The row is read first, because loadTextsAndScreens needs the ID.
			readDataIntoObject(rs, o, 1);
			loadTextsAndScreens(o);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, GeneralUserInstruction o, int idx) throws SQLException {
		// Reads the seven columns of FIELDS and returns idx plus seven.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDateActive(rs.getTimestamp(idx++));
		o.setDateInactive(rs.getTimestamp(idx++));
		o.setEndDateAutoMsg(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<GeneralUserInstruction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Created before the try, so after a failure the objects read so far are returned once the
		// handler returns.
		ArrayList<GeneralUserInstruction> result = new ArrayList<GeneralUserInstruction>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The statement has no where clause of its own, so the criteria open one. Rows are
			// sorted by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALUSERINSTRUCTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALUSERINSTRUCTION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralUserInstruction o = new GeneralUserInstruction();
				readDataIntoObject(rs, o, 1);
				// The children are loaded while the result set is still open, three loads per row.
				loadTextsAndScreens(o);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<GeneralUserInstruction> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralUserInstruction> result = new ArrayList<GeneralUserInstruction>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Values are bound in the order given, starting at 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralUserInstruction o = new GeneralUserInstruction();
				readDataIntoObject(rs, o, 1);
				loadTextsAndScreens(o);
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
	public GeneralUserInstruction getGeneralUserInstructionsForCode(String code, Date sysDate) throws ServerArchipelException {
		// An instruction is active when DATEACTIVE is at or before sysDate and DATEINACTIVE is
		// null or later than it, which is why sysDate is passed twice for the two comparisons.
		// Sorting by DATEACTIVE descending puts the most recently activated of several overlapping
		// rows first.
		ArrayList<GeneralUserInstruction> result = select("select " + FIELDS + " from GENERALUSERINSTRUCTION where CODE = ? and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by DATEACTIVE desc", code, sysDate, sysDate);
		// Returns null when no instruction of the code is active at the date.
		return result.isEmpty() ? null : result.get(0);
	}
}
