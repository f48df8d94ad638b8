/*
 * Writes and reads CUSTOMERUSERINSTRUCTION rows together with two dependent sets: texts per
 * language through a DescriptionObjectPDHelper bound to CUSTOMERUSERINSTRUCTION_DESC, and screen
 * rows in USERINSTRUCTIONPERSCREEN. create and store first write the main row and then call
 * storeTextsAndScreens, which needs the instruction's id for both sets. Reading a row loads its
 * texts, while its screens come only from loadDetails, each with its dialog loaded as well.
 * getCollection hands the query and a row factory to selectCollection.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.CustomerUserInstruction;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.bl.customer.Customer;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the user instructions of a customer (CUSTOMERUSERINSTRUCTION): the customer, the period it is shown and
 * the end of its automatic message, its texts per language in CUSTOMERUSERINSTRUCTION_DESC and the screens it is shown
 * at in USERINSTRUCTIONPERSCREEN (by CUSTOMERUSERINSTRUCTION_ID). The lists select by customer and dateInactive.
 */
@Repository
public class PDCustomerUserInstruction extends PersistenceDelegate<CustomerUserInstruction> implements IPDCustomerUserInstruction {

	private static final String FIELDS = "CUSTOMERUSERINSTRUCTION_ID,CUSTOMER_ID,DATEACTIVE,DATEINACTIVE,ENDDATEAUTOMSG,SYSTEMUSER_ID,TIMESTAMP";

	/** the instruction texts, per language as the descriptions */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDCustomerUserInstruction(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// Seven placeholders for the seven FIELDS columns, in the same order.
		CREATE = "insert into CUSTOMERUSERINSTRUCTION (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update CUSTOMERUSERINSTRUCTION set CUSTOMER_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, ENDDATEAUTOMSG = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where CUSTOMERUSERINSTRUCTION_ID = ?";
		REMOVE = "delete from CUSTOMERUSERINSTRUCTION where CUSTOMERUSERINSTRUCTION_ID = ?";
		TABLENAME = "CUSTOMERUSERINSTRUCTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERUSERINSTRUCTION where CUSTOMERUSERINSTRUCTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERUSERINSTRUCTION where CUSTOMERUSERINSTRUCTION_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Bound after injection, so the helper uses CUSTOMERUSERINSTRUCTION_DESC before any text
		// is stored or loaded.
		pdDescr.initialize("CUSTOMERUSERINSTRUCTION_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, CustomerUserInstruction o, long sysUserID) throws Exception {
		// The id is set on the object before binding, so storeTextsAndScreens below can use it for
		// the texts and as CUSTOMERUSERINSTRUCTION_ID of new screens.
		o.setID(getTableNextID(Transaction.getConnection(), TABLENAME));
		stmt.setLong(1, o.getID());
		// From 2 on: CUSTOMER_ID 2, DATEACTIVE 3, DATEINACTIVE 4, ENDDATEAUTOMSG 5, SYSTEMUSER_ID
		// 6 and TIMESTAMP 7.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		storeTextsAndScreens(o, sysUserID);
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerUserInstruction o, long sysUserID) throws Exception {
		// bindValues fills positions 1 to 6 and returns 7, the position of
		// CUSTOMERUSERINSTRUCTION_ID in the where clause.
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Texts and screens are written only once the update has found the main row.
		storeTextsAndScreens(o, sysUserID);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerUserInstruction o, long sysUserID) throws SQLException {
		// Without a customer the column is bound as SQL NULL of type NUMERIC; readDataIntoObject
		// turns that NULL back into no customer.
		stmt.setObject(idx++, o.getCustomer() == null ? null : o.getCustomer().getID(), Types.NUMERIC);
		// Each date becomes a Timestamp with the same milliseconds; a null date is bound as NULL.
		stmt.setTimestamp(idx++, o.getDateActive() == null ? null : new Timestamp(o.getDateActive().getTime()));
		stmt.setTimestamp(idx++, o.getDateInactive() == null ? null : new Timestamp(o.getDateInactive().getTime()));
		stmt.setTimestamp(idx++, o.getEndDateAutoMsg() == null ? null : new Timestamp(o.getEndDateAutoMsg().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** stores the texts and, as their flags say, the screens of the instruction */
	private void storeTextsAndScreens(CustomerUserInstruction o, long sysUserID) throws Exception {
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		// Without a screen list only the texts are written, and the existing screen rows stay as
		// they are.
		if (o.getAllScreens() == null)
			return;
		for (Object row : o.getAllScreens()) {
			UserInstructionPerScreen screen = (UserInstructionPerScreen) row;
			if (screen.getDbFlag() == 'D') {
				SqlHelper.execute("delete from USERINSTRUCTIONPERSCREEN where USERINSTRUCTIONPERSCREEN_ID = ?", screen.getID());
			} else if (screen.getDbFlag() == 'I') {
				// The fresh id is set on the screen object, so after the insert it matches its
				// row.
				screen.setID(getTableNextID(Transaction.getConnection(), "USERINSTRUCTIONPERSCREEN"));
				SqlHelper.execute("insert into USERINSTRUCTIONPERSCREEN (USERINSTRUCTIONPERSCREEN_ID, CUSTOMERUSERINSTRUCTION_ID, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (?, ?, ?, ?, ?)", screen.getID(), o.getID(), screen.getDialog().getID(), sysUserID, new Timestamp(System.currentTimeMillis()));
			}
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerUserInstruction o) throws Exception {
		loadInfoByID(stmt, o);
	}

	/** the screens the instruction is shown at */
	@Override
	public void loadDetails(CustomerUserInstruction o) throws ServerArchipelException {
		ArrayList<UserInstructionPerScreen> screens = new ArrayList<UserInstructionPerScreen>();
		// One query for the screens, ordered by their id, then one genericLoadInfo per screen for
		// its dialog.
		for (Object[] row : SqlHelper.rows("select USERINSTRUCTIONPERSCREEN_ID, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP from USERINSTRUCTIONPERSCREEN"
				+ " where CUSTOMERUSERINSTRUCTION_ID = ? order by USERINSTRUCTIONPERSCREEN_ID", o.getID())) {
			UserInstructionPerScreen screen = new UserInstructionPerScreen();
			// The cast to Number accepts whatever numeric type the driver returns for the id
			// columns.
			screen.setID(((Number) row[0]).longValue());
			// Each screen points back to the instruction object being loaded, not to a new copy.
			screen.setCustomerUserInstruction(o);
			screen.setDialog(new Dialogs(((Number) row[1]).longValue()));
			genericLoadInfo(screen.getDialog());
			screen.setSystemUserID(((Number) row[2]).longValue());
			screen.setTimestamp((Timestamp) row[3]);
			screens.add(screen);
		}
		o.setAllScreens(screens);
	}

	/** reads the columns of FIELDS from idx on, and the texts; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerUserInstruction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long customerID = rs.getLong(idx++);
		// wasNull right after getLong tells a NULL customer apart from a customer with id 0.
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		o.setDateActive(rs.getTimestamp(idx++));
		o.setDateInactive(rs.getTimestamp(idx++));
		o.setEndDateAutoMsg(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Texts are loaded for every row; the screens are not, and need a separate loadDetails
		// call.
		o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		return idx;
	}

	@Override
	public ArrayList<CustomerUserInstruction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The criteria are passed on only with a where clause, otherwise null; results are ordered
		// by DATEACTIVE, then by id for equal dates, and CustomerUserInstruction::new makes the
		// object for each row.
		return selectCollection("select " + FIELDS + " from CUSTOMERUSERINSTRUCTION" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by DATEACTIVE, CUSTOMERUSERINSTRUCTION_ID", sqlWhere != null ? sc : null, CustomerUserInstruction::new);
	}
}
