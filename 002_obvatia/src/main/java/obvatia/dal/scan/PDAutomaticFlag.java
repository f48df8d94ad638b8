package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of AutomaticFlag (AUTOMATICFLAG).
 */
@Repository
public class PDAutomaticFlag extends PersistenceDelegate<AutomaticFlag> implements IPDAutomaticFlag {

	private static final String FIELDS = "AUTOMATICFLAG_ID,FLAG_ID,SELECTABLE,EVENT,PLANT_ID,DELETABLE,TRANSFERABLE,SYSTEMUSER_ID,TIMESTAMP";

	private IPDFlag pdFlag;

	private IPDUniqueItemFlag pdUniqueItemFlag;

	/** the automatic flag type of a repair (the scans' repair pointers) */
	private static final int AUTO_FLAG_REPAIR = 3;

	public PDAutomaticFlag() {
		CREATE = "insert into AUTOMATICFLAG (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update AUTOMATICFLAG set FLAG_ID = ?, SELECTABLE = ?, EVENT = ?, PLANT_ID = ?, DELETABLE = ?, TRANSFERABLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where AUTOMATICFLAG_ID = ?";
		REMOVE = "delete from AUTOMATICFLAG where AUTOMATICFLAG_ID = ?";
		TABLENAME = "AUTOMATICFLAG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from AUTOMATICFLAG where AUTOMATICFLAG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AUTOMATICFLAG where AUTOMATICFLAG_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, AutomaticFlag o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "AUTOMATICFLAG");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AutomaticFlag o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, AutomaticFlag o, long sysUserID) throws SQLException {
		if (o.getFlag() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFlag().getID());
		}
		stmt.setString(idx++, o.isSelectable() ? "Y" : "N");
		stmt.setString(idx++, o.getEvent());
		if (o.getPlantID() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlantID());
		}
		stmt.setString(idx++, o.isDeletable() ? "Y" : "N");
		stmt.setString(idx++, o.isTransferable() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AutomaticFlag o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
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
	public int readDataIntoObject(ResultSet rs, AutomaticFlag o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long flagID = rs.getLong(idx++);
		o.setFlag(rs.wasNull() ? null : new Flag(flagID));
		o.setSelectable("Y".equals(rs.getString(idx++)));
		o.setEvent(rs.getString(idx++));
		long vPlantID = rs.getLong(idx++);
		o.setPlantID(rs.wasNull() ? null : vPlantID);
		o.setDeletable("Y".equals(rs.getString(idx++)));
		o.setTransferable("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<AutomaticFlag> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AutomaticFlag> result = new ArrayList<AutomaticFlag>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from AUTOMATICFLAG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by AUTOMATICFLAG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AutomaticFlag o = new AutomaticFlag();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
			// the list shows each event's flag with its code and description
			for (AutomaticFlag o : result)
				if (o.getFlag() != null)
					pdFlag.loadInfo(o.getFlag());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<AutomaticFlag> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AutomaticFlag> result = new ArrayList<AutomaticFlag>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AutomaticFlag o = new AutomaticFlag();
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
	public Flag getFlagForAutomaticFlag(String eventStr, long plantID) throws ServerArchipelException {
		// the flag of the plant's automatic flag for the event, null if the plant has none
		ArrayList<AutomaticFlag> flags = select("select " + FIELDS + " from AUTOMATICFLAG where EVENT = ? and PLANT_ID = ? and FLAG_ID is not null", eventStr,
				plantID);
		if (flags.isEmpty())
			return null;
		Flag flag = flags.get(0).getFlag();
		pdFlag.loadInfo(flag);
		return flag;
	}

	@Override
	public long getFlagIDForEventType(int afID) throws ServerArchipelException {
		return getFlagID_LinkedToAutomaticFlag(afID);
	}

	@Override
	public boolean existsItemsLinkedToFlag(long flagID) throws ServerArchipelException {
		// unique or non-unique items that carry the flag
		return !queryIDs("select UNIQUEITEM_ID from UNIQUEITEMFLAG where FLAG_ID = ?", flagID).isEmpty()
				|| !queryIDs("select NONUNIQUEITEM_ID from NONUNIQUEITEM where FLAG_ID = ?", flagID).isEmpty();
	}

	@Override
	public long getFlagID_LinkedToAutomaticFlag(long automatFlagID) throws ServerArchipelException {
		// the flag of the general automatic flag (its ID is its type), -1 if it has none
		ArrayList<Long> ids = queryIDs("select FLAG_ID from AUTOMATICFLAG where AUTOMATICFLAG_ID = ? and FLAG_ID is not null", automatFlagID);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	@Override
	public void unlinkFlag_idFromAutomaticFlags(long flagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update AUTOMATICFLAG set FLAG_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FLAG_ID = ?");
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, flagID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public PersistentObject getAutomaticFlagForFlagID(long flagID) throws ServerArchipelException {
		ArrayList<AutomaticFlag> flags = select("select " + FIELDS + " from AUTOMATICFLAG where FLAG_ID = ? order by AUTOMATICFLAG_ID", flagID);
		return flags.isEmpty() ? null : flags.get(0);
	}

	/**
	 * the automatic flag form's list names the flag type of the events, the automatic flag's ID and the plant, -1 for the
	 * general ones, which have none (the server's cache reads them with "plant" empty)
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		return "id".equals(property) ? "AUTOMATICFLAG_ID" : "flagType".equals(property) ? "FLAGTYPE"
				: "plant_id".equals(property) ? "NVL(PLANT_ID, -1)" : super.getDBColumnByProperty(property);
	}

	@Override
	public List<AutomaticFlag> getGeneralOrPlantSpecificAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public boolean hasAutoFlagForRepairWEB(long unqiueID) throws ServerArchipelException {
		// the item carries the flag of the general automatic repair flag
		return !queryIDs("select UIF.FLAG_ID from UNIQUEITEMFLAG UIF, AUTOMATICFLAG AF where UIF.FLAG_ID = AF.FLAG_ID and AF.AUTOMATICFLAG_ID = ? "
				+ "and UIF.UNIQUEITEM_ID = ?", AUTO_FLAG_REPAIR, unqiueID).isEmpty();
	}

	@Override
	public boolean existsAutoFlagForRepairWEB() throws ServerArchipelException {
		return getFlagID_LinkedToAutomaticFlag(AUTO_FLAG_REPAIR) > 0;
	}

	/** the repair asked for on the web: the item gets the flag of the general automatic repair flag from today with the remark */
	@Override
	public void storeAutoFlagForRepairWEB(long uniqueID, String remark) throws ServerArchipelException {
		long flagID = getFlagID_LinkedToAutomaticFlag(AUTO_FLAG_REPAIR);
		if (flagID <= 0)
			throw new ServerArchipelException("No flag is linked to the automatic repair flag");
		pdUniqueItemFlag.addUniqueItemFlagRA(uniqueID, flagID, new java.sql.Date(System.currentTimeMillis()), remark);
	}

	@Override
	public boolean hasAutoFlagForCheckpointScan(int automaticFlag, long businessUnitID) throws ServerArchipelException {
		// a flag is set for the type, generally or for the plant of the business unit
		return !queryIDs("select AF.FLAG_ID from AUTOMATICFLAG AF where AF.FLAG_ID is not null and (AF.AUTOMATICFLAG_ID = ? or (AF.EVENT = ? "
				+ "and AF.PLANT_ID = (select BU.PLANT_ID from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = ?)))", automaticFlag, AutomaticFlag.getEvent(automaticFlag), businessUnitID).isEmpty();
	}


	/** @return the first column of the rows of the statement as numbers */
	private ArrayList<Long> queryIDs(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> result = new ArrayList<Long>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getLong(1));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
