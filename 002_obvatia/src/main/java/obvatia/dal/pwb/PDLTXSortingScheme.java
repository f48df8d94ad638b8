/*
 * Stores sorting schemes in LTXSORTINGSCHEME and builds sort strings from a scheme's details. The
 * constructor fills the inherited SQL texts. create and store both bind through bindValues, so the
 * value columns follow the same order in the insert and the update. After a scheme is created or
 * stored, its details are saved through the detail delegate with the scheme's ID as their parent.
 * makeSortSTring loads those details back in priority order to decide which fields follow the
 * customer number in the sort string.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.bl.pwb.LTXSortingSchemeDetail;
import obvatia.util.ABSUtil;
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
 * Delegate of LTXSortingScheme (LTXSORTINGSCHEME).
 */
@Repository
public class PDLTXSortingScheme extends PersistenceDelegate<LTXSortingScheme> implements IPDLTXSortingScheme {

	/**
	 * The column order here is the order readDataIntoObject reads and the insert binds: ID first,
	 * then code, description, user and timestamp. Changing it means changing both methods.
	 */
	private static final String FIELDS = "LTXSORTINGSCHEME_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Saves the details after create or store and loads them for makeSortSTring. It must be set
	 * before those calls, or they fail with a NullPointerException.
	 */
	private IPDLTXSortingSchemeDetail pdLTXSortingSchemeDetail;

	public PDLTXSortingScheme() {
		CREATE = "insert into LTXSORTINGSCHEME (" + FIELDS + ") values (" + getParams(5) + ")";
		// The ID comes last in this update, so store binds it at the index bindValues returns.
		STORE = "update LTXSORTINGSCHEME set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LTXSORTINGSCHEME_ID = ?";
		REMOVE = "delete from LTXSORTINGSCHEME where LTXSORTINGSCHEME_ID = ?";
		TABLENAME = "LTXSORTINGSCHEME";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LTXSORTINGSCHEME where LTXSORTINGSCHEME_ID = ?";
		// The for update clause locks the scheme's row for the rest of the transaction while its
		// user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LTXSORTINGSCHEME where LTXSORTINGSCHEME_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, LTXSortingScheme o, long sysUserID) throws Exception {
		// The new ID is fetched before the insert and set on the object. actionsAfterStorePO then
		// passes this same ID to the details as their parent.
		long id = getTableNextID(Transaction.getConnection(), "LTXSORTINGSCHEME");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID takes parameter 1, so bindValues fills parameters 2 to 5.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LTXSortingScheme o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 4 and returns 5, which is the placeholder of the where
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no scheme has this ID, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void actionsAfterCreatePO(LTXSortingScheme o) throws ServerArchipelException {
		// A new scheme saves its details the same way a changed one does.
		actionsAfterStorePO(o);
	}

	/** the details the form holds are inserted, changed or deleted as flagged */
	@Override
	protected void actionsAfterStorePO(LTXSortingScheme o) throws ServerArchipelException {
		pdLTXSortingSchemeDetail.storeAll(o.getID(), o.getDetails());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LTXSortingScheme o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		// The timestamp written is the server clock at binding time, not the object's own
		// timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortingScheme o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// When no row is found the method throws before anything is read, so the object keeps
			// its previous values.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here, because the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, LTXSortingScheme o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<LTXSortingScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortingScheme> result = new ArrayList<LTXSortingScheme>();
		try {
			// getSQLWhere gives null when there are no conditions. The query then has no where
			// clause and binds nothing. Ordering by ID keeps the list stable.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LTXSORTINGSCHEME"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by LTXSORTINGSCHEME_ID");
			if (sqlWhere != null) {
				// Placeholders exist only when there is a where clause, so binding is skipped
				// without one.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LTXSortingScheme o = new LTXSortingScheme();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle. If that returns without throwing, the
			// rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<LTXSortingScheme> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortingScheme> result = new ArrayList<LTXSortingScheme>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// The parameters are bound by position, starting at 1, in the order they are
				// given.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LTXSortingScheme o = new LTXSortingScheme();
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
	public String makeSortSTring(long customerNumber, long departmentNumber, String roomSortOrder, long clientNumber, String searchName, String deliveryPointCode, long sortingSchemeID) throws ServerArchipelException {
		// the customer's number, then the fields of the scheme's details in their priority: 1 the department number, 2 the room's
		// sort order, 3 the client number, 4 the search name, 5 the delivery point code; numbers are 10 digits, texts 20 characters,
		// so that the sort strings sort as their fields (80 characters with every field)
		StringBuilder sort = new StringBuilder(number(customerNumber));
		// loadAll returns the details ordered by priority, so fields are appended in that order.
		// Example: field 2 at priority 1 and field 1 at priority 2, with customer 42, department 7
		// and room order "A1", gives "0000000042", then "A1" padded by text(), then "0000000007".
		for (LTXSortingSchemeDetail detail : pdLTXSortingSchemeDetail.loadAll(sortingSchemeID)) {
			switch (detail.getFieldNumber()) {
			case 1: sort.append(number(departmentNumber)); break;
			case 2: sort.append(text(roomSortOrder)); break;
			case 3: sort.append(number(clientNumber)); break;
			case 4: sort.append(text(searchName)); break;
			case 5: sort.append(text(deliveryPointCode)); break;
			// Field numbers outside 1 to 5 add nothing, not even blank space.
			default: break;
			}
		}
		// A scheme without details yields only the 10-digit customer number.
		return sort.toString();
	}

	private static String number(long value) {
		// Pads with zeros on the left to width 10, so 42 becomes "0000000042".
		return ABSUtil.LeftPad(String.valueOf(value), 10, '0');
	}

	private static String text(String value) {
		// A null text is treated as empty, so it still takes its full width in blanks.
		return ABSUtil.rightPadAndTrim(value == null ? "" : value, 20, ' ');
	}
}
