/*
 * Maps USERINSTRUCTIONPERSCREEN rows to UserInstructionPerScreen objects and back, through the
 * statements that its base class PDPOChild runs. Each row ties a general user instruction, its
 * parent, to a dialog. create and store both bind through bindValues, and every reader goes
 * through readDataIntoObject, so the parameter and column order follows FIELDS throughout. On top
 * of this child persistence, customerInstructionsAtDialog builds the query that finds which
 * instructions apply to a customer at a dialog. getInstructionsPerScreen,
 * hasUserInstructionsDefinedForDialog and isAutomaticDisplay run that query, and
 * getInstructionsPerScreen also fetches each text in the session's language.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UserInstructionPerScreen (USERINSTRUCTIONPERSCREEN).
 */
@Repository
public class PDUserInstructionPerScreen extends PDPOChild<UserInstructionPerScreen> implements IPDUserInstructionPerScreen {

	/**
	 * The column order for the insert, the load and every select; readDataIntoObject reads the
	 * columns in exactly this order, so a change here needs the same change there.
	 */
	private static final String FIELDS = "USERINSTRUCTIONPERSCREEN_ID,GENERALUSERINSTRUCTION_ID,DIALOG_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDUserInstructionPerScreen() {
		// The insert's five placeholders are filled by create as ID, parent, then the three of
		// bindValues; the update leaves GENERALUSERINSTRUCTION_ID alone, so store never moves a
		// row to another parent.
		super("insert into USERINSTRUCTIONPERSCREEN (" + FIELDS + ") values (" + getParams(5) + ")",
				"update USERINSTRUCTIONPERSCREEN set DIALOG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERINSTRUCTIONPERSCREEN_ID = ?",
				"delete from USERINSTRUCTIONPERSCREEN where USERINSTRUCTIONPERSCREEN_ID = ?");
		TABLENAME = "USERINSTRUCTIONPERSCREEN";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from USERINSTRUCTIONPERSCREEN where USERINSTRUCTIONPERSCREEN_ID = ?";
		// Selects, with a row lock, the user and the timestamp that bindValues writes on every
		// create and store.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from USERINSTRUCTIONPERSCREEN where USERINSTRUCTIONPERSCREEN_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, UserInstructionPerScreen o, long sysUserID) throws Exception {
		// The ID is drawn and set on the object before the insert runs, so the object carries it
		// even if the insert then fails.
		long id = getTableNextID(Transaction.getConnection(), "USERINSTRUCTIONPERSCREEN");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// bindValues fills from 3 on here: 3 the dialog, 4 the user, 5 the timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, UserInstructionPerScreen o, long sysUserID) throws Exception {
		// In the update bindValues fills 1 to 3 and returns 4, the index of the ID in the WHERE
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the ID no longer exists; this is reported as NO_DATA_FOUND, the
		// same code loadInfo uses for a missing row.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UserInstructionPerScreen o, long sysUserID) throws SQLException {
		// A missing dialog is stored as NULL, which readDataIntoObject turns back into a null
		// dialog.
		if (o.getDialog() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDialog().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the application server's clock at bind time, not the database's.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UserInstructionPerScreen o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID without a row ends in NO_DATA_FOUND; only the result set is closed here, as
			// the statement is passed in.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, UserInstructionPerScreen o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The parent is only a shell holding the ID; none of its other fields are loaded.
		GeneralUserInstruction instruction = new GeneralUserInstruction();
		instruction.setID(rs.getLong(idx++));
		o.setGeneralUserInstruction(instruction);
		long dialogID = rs.getLong(idx++);
		// wasNull must follow the getLong of this column directly, since getLong gives 0 for NULL.
		o.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent ID comes from the general instruction, which must be set on the object.
		return ((UserInstructionPerScreen) po).getGeneralUserInstruction().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "UserInstructionPerScreen " + po.getID();
	}

	@Override
	public ArrayList<UserInstructionPerScreen> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from USERINSTRUCTIONPERSCREEN where GENERALUSERINSTRUCTION_ID = ? order by USERINSTRUCTIONPERSCREEN_ID", parentID);
	}

	@Override
	public ArrayList<UserInstructionPerScreen> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UserInstructionPerScreen> result = new ArrayList<UserInstructionPerScreen>();
		try {
			// With no criterion getSQLWhere gives null, and then every row is selected and nothing
			// is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from USERINSTRUCTIONPERSCREEN"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by USERINSTRUCTIONPERSCREEN_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserInstructionPerScreen o = new UserInstructionPerScreen();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are still returned.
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
	private ArrayList<UserInstructionPerScreen> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UserInstructionPerScreen> result = new ArrayList<UserInstructionPerScreen>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The parameters are bound in order from index 1 with setObject, so their Java types
			// decide the SQL types.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserInstructionPerScreen o = new UserInstructionPerScreen();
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
	public HashMap getInstructionsPerScreen(long customerId, String dialogName, boolean checkIfExists) throws ServerArchipelException {
		// per customer (every customer for -1) the texts, in the session's language, of its own instructions marked "1", then of the
		// general ones given to it marked "0", zipped as InstructionsScreenDialog unzips them
		HashMap<Long, ArrayList<byte[]>> result = new HashMap<Long, ArrayList<byte[]>>();
		// The texts are looked up in the current session's language, so a session must exist.
		long languageID = getSession().getCurrentLanguage().getID();
		// customerId and dialogName are passed twice, once for each half of the union; rows come
		// own instructions first, then general ones, each in ID order.
		for (Object[] row : SqlHelper.rows(customerInstructionsAtDialog(""), customerId, dialogName, customerId, dialogName)) {
			boolean own = ((Number) row[0]).intValue() == 1;
			// One further query per row fetches the text from the description table that matches
			// the row's kind.
			Object text = SqlHelper.value("select DESCRIPTION from " + (own ? "CUSTOMERUSERINSTRUCTION_DESC where CUSTOMERUSERINSTRUCTION_ID"
					: "GENERALUSERINSTRUCTION_INSTR where GENERALUSERINSTRUCTION_ID") + " = ? and LANGUAGE_ID = ?", row[1], languageID);
			try {
				// For example, customer 7's own instruction with text "Check" adds
				// zipString("1Check") to the list under 7; a general one without a text in the
				// language adds zipString("0").
				result.computeIfAbsent(((Number) row[2]).longValue(), id -> new ArrayList<byte[]>()).add(ABSUtil.zipString((own ? "1" : "0")
						+ (text == null ? "" : text)));
			} catch (IOException e) {
				// A zipping failure is passed on as a ServerArchipelException carrying only its
				// message.
				throw new ServerArchipelException(e.getMessage());
			}
		}
		// With checkIfExists an empty result becomes null, which
		// hasUserInstructionsDefinedForDialog tests; otherwise an empty map is returned.
		return checkIfExists && result.isEmpty() ? null : result;
	}

	/**
	 * The instructions active today at the dialog (the parameters: the customer, -1 for every customer, and the dialog's code, twice)
	 * of the customer: its own (kind 1) and the general ones (kind 0) given to it and not taken off it; each row the kind, the
	 * instruction's ID and the customer.
	 * @param condition a further condition on each instruction I
	 */
	private static String customerInstructionsAtDialog(String condition) {
		// Appended to both halves, each of which takes one dialog code parameter: the instruction
		// must be active now and its row per screen must be at that dialog; the extra condition
		// comes last.
		String atDialog = " and U.DIALOG_ID = D.DIALOG_ID and D.CODE = ? and I.DATEACTIVE <= SYSDATE and (I.DATEINACTIVE is null or I.DATEINACTIVE > SYSDATE)"
				+ condition;
		// "? in (X, -1)" matches the customer's rows, or every row when -1 is passed; a general
		// instruction also needs an active assignment C to the customer, and the union drops
		// duplicate rows.
		return "select 1, I.CUSTOMERUSERINSTRUCTION_ID, I.CUSTOMER_ID from CUSTOMERUSERINSTRUCTION I, USERINSTRUCTIONPERSCREEN U, DIALOGS D where ? in"
				+ " (I.CUSTOMER_ID, -1) and U.CUSTOMERUSERINSTRUCTION_ID = I.CUSTOMERUSERINSTRUCTION_ID" + atDialog + " union select 0,"
				+ " I.GENERALUSERINSTRUCTION_ID, C.CUSTOMER_ID from GENERALUSERINSTRUCTION I, GENERALUSERINSTRUCTIONPERCUST C, USERINSTRUCTIONPERSCREEN U,"
				+ " DIALOGS D where ? in (C.CUSTOMER_ID, -1)"
				+ " and (C.DATEINACTIVE is null or C.DATEINACTIVE > SYSDATE) and I.GENERALUSERINSTRUCTION_ID = C.GENERALUSERINSTRUCTION_ID"
				+ " and U.GENERALUSERINSTRUCTION_ID = I.GENERALUSERINSTRUCTION_ID" + atDialog + " order by 1 desc, 2";
	}

	@Override
	public boolean hasUserInstructionsDefinedForDialog(long customerId, String dialogName) throws ServerArchipelException {
		// The whole map, texts included, is built just to test whether it is empty.
		return getInstructionsPerScreen(customerId, dialogName, true) != null;
	}

	/**
	 * TRUNC(SYSDATE) compares by day, so an automatic message ending today still counts; customer
	 * must not be null.
	 */
	@Override
	public boolean isAutomaticDisplay(Customer customer, String dialogName) throws ServerArchipelException {
		// shown without being asked for while one of the customer's instructions at the dialog is within the end of its automatic message
		return !SqlHelper.rows(customerInstructionsAtDialog(" and I.ENDDATEAUTOMSG >= TRUNC(SYSDATE)"), customer.getID(), dialogName, customer.getID(),
				dialogName).isEmpty();
	}
}
