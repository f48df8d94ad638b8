/*
 * Persists the flags of a unique residential item as child rows keyed by item ID and flag ID.
 * PDPOChild gets the insert, update and delete statements from the constructor and calls create,
 * store and remove with them. Reads go through the private select: it reads the rows, closes its
 * statement, then loads each flag's own data through pdFlag and restores the item-specific start
 * date and free text. loadResidentialFlagsForWeb adds a description in one language to the started
 * flags. removeFlags deletes by flag type and start date.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The flags of a unique residential item, each from its start date on, with a free text. The ID
 * of an item flag is the ID of its flag; the parent is the unique residential item.
 */
@Repository
public class PDUniqueResidentialItemFlag extends PDPOChild<UniqueResidentialItemFlag> implements IPDUniqueResidentialItemFlag {

	/**
	 * The item ID is bound first and the flag ID second, the same order remove uses.
	 */
	private static final String DELETE = "delete from UNIQUERESIDENTIALITEMFLAG where uniqueresidentialitem_id = ? and flag_id = ?";

	/**
	 * The text ends after the item condition so callers can append " and ..." conditions and an
	 * order by clause.
	 */
	private static final String SELECT = "select flag_id, startdate, freetext, systemuser_id, timestamp from UNIQUERESIDENTIALITEMFLAG "
			+ "where uniqueresidentialitem_id = ?";

	/**
	 * Loads each flag's own data in select, after the item rows are read.
	 */
	@Autowired
	private IPDFlag pdFlag;

	public PDUniqueResidentialItemFlag() {
		super("insert into UNIQUERESIDENTIALITEMFLAG (uniqueresidentialitem_id, flag_id, startdate, freetext, systemuser_id, timestamp) "
				+ "values (?, ?, ?, ?, ?, ?)",
				"update UNIQUERESIDENTIALITEMFLAG set startdate = ?, freetext = ?, systemuser_id = ?, timestamp = ? "
						+ "where uniqueresidentialitem_id = ? and flag_id = ?",
				DELETE);
		// Set after super, because the delegate needs the table name on top of the three
		// statements.
		TABLENAME = "UNIQUERESIDENTIALITEMFLAG";
	}

	/** the item flags of the rows of the statement (SELECT and more conditions), with their flags loaded */
	private ArrayList<UniqueResidentialItemFlag> select(String sqlStatement, long uniqueResidentialItemID, Object... parameters)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueResidentialItemFlag> flags = new ArrayList<UniqueResidentialItemFlag>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueResidentialItemID);
			// Index 1 is always the item ID, so extra parameters start at 2; for example,
			// getUniqueItemFlag's flagID goes to index 2.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 2, parameters[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueResidentialItemFlag flag = new UniqueResidentialItemFlag(rs.getLong(1));
				flag.setUniqueResidentialItemID(uniqueResidentialItemID);
				flag.setStartDate(rs.getDate(2));
				flag.setFreeText(rs.getString(3));
				flag.setSystemUserID(rs.getLong(4));
				flag.setTimestamp(rs.getTimestamp(5));
				flags.add(flag);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Callers must handle null here: getUniqueItemFlag and loadResidentialFlagsForWeb
			// check for it, but loadAll returns it unchanged.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Runs after the result set and statement are closed, so pdFlag.loadInfo can use its own
		// statements.
		for (UniqueResidentialItemFlag flag : flags) {
			// pdFlag.loadInfo fills the object as a flag. The start date and free text read from
			// this item's row are saved before that call and set again after it, so the object
			// keeps the item's values whatever loadInfo sets.
			java.sql.Date startDate = flag.getStartDate() == null ? null : new java.sql.Date(flag.getStartDate().getTime());
			String freeText = flag.getFreeText();
			pdFlag.loadInfo(flag);
			flag.setStartDate(startDate);
			flag.setFreeText(freeText);
		}
		return flags;
	}

	@Override
	public ArrayList<UniqueResidentialItemFlag> loadAll(long parentID) throws ServerArchipelException {
		return loadAll(parentID, false);
	}

	/** @param justActive only the flags that started */
	@Override
	public ArrayList loadAll(long uniqueResidentialItemID, boolean justActive) throws ServerArchipelException {
		// With justActive, a flag whose start date is after now in the database clock is left out;
		// a flag starting today is kept.
		return select(SELECT + (justActive ? " and startdate <= sysdate" : "") + " order by startdate, flag_id", uniqueResidentialItemID);
	}

	/** @return the flag of the item, null if the item does not have it */
	@Override
	public UniqueResidentialItemFlag getUniqueItemFlag(long uniqueResidentialItemID, long flagID) throws ServerArchipelException {
		ArrayList<UniqueResidentialItemFlag> flags = select(SELECT + " and flag_id = ?", uniqueResidentialItemID, flagID);
		// Null covers both a failed select and an item that does not have the flag.
		return flags == null || flags.isEmpty() ? null : flags.get(0);
	}

	/** @return the started flags of the item, with their description in the language of the web user */
	@Override
	public ArrayList<UniqueResidentialItemFlag> loadResidentialFlagsForWeb(long parentID, long webUserLangID) throws ServerArchipelException {
		// This is the same filter as loadAll(id, true), so only flags that have started get a
		// description.
		ArrayList<UniqueResidentialItemFlag> flags = select(SELECT + " and startdate <= sysdate order by startdate, flag_id", parentID);
		if (flags == null)
			return null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One statement is prepared once and run again for each flag with new bind values.
			stmt = Transaction.getConnection().prepareStatement("select description from FLAG_DESC where flag_id = ? and language_id = ?");
			for (UniqueResidentialItemFlag flag : flags) {
				stmt.setLong(1, flag.getID());
				stmt.setLong(2, webUserLangID);
				rs = stmt.executeQuery();
				// If there is no description row in that language, the flag keeps whatever
				// description loadInfo left on it.
				if (rs.next())
					flag.setDescription(rs.getString(1));
				// Each result set is closed before the next execute.
				DbUtils.close(rs);
			}
		} catch (Exception ex) {
			// After a failure, the flags not reached have no web description, but the list is
			// still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return flags;
	}

	/** removes the flags of the type from the item that started by the date */
	@Override
	public void removeFlags(long uriID, Date date, int flagType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only rows whose flag has the given type in FLAG and that started on or before the
			// date are deleted.
			stmt = Transaction.getConnection().prepareStatement("delete from UNIQUERESIDENTIALITEMFLAG where uniqueresidentialitem_id = ? "
					+ "and startdate <= ? and flag_id in (select flag_id from FLAG where flagtype = ?)");
			stmt.setLong(1, uriID);
			stmt.setDate(2, date);
			stmt.setInt(3, flagType);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Binds four values from idx: start date, free text, user, and the application server's
	 * current time. The next free index is idx + 4.
	 */
	private void bind(PreparedStatement stmt, int idx, UniqueResidentialItemFlag obj, long sysUserID) throws SQLException {
		stmt.setDate(idx++, obj.getStartDate() == null ? null : new Date(obj.getStartDate().getTime()));
		stmt.setString(idx++, obj.getFreeText());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, UniqueResidentialItemFlag obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getID());
		bind(stmt, 3, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, UniqueResidentialItemFlag obj, long sysUserID) throws Exception {
		// bind fills the four set columns at 1 to 4; the key follows at 5 and 6.
		bind(stmt, 1, obj, sysUserID);
		stmt.setLong(5, parentID);
		stmt.setLong(6, obj.getID());
		// An update of zero rows means the item has no such flag, and is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, UniqueResidentialItemFlag obj) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getID());
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The cast fails with ClassCastException for any object that is not a
		// UniqueResidentialItemFlag.
		return ((UniqueResidentialItemFlag) po).getUniqueResidentialItemID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives the type name with an empty code.
		return "UniqueResidentialItemFlag " + (po == null ? "" : ((UniqueResidentialItemFlag) po).getCode());
	}
}
