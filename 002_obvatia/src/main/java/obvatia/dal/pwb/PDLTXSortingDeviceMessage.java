package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingDeviceMessage;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LTXSortingDeviceMessage (LTXSORTINGDEVICEMESSAGE): the commands that a sorting device is sent, per message type
 * and action, in their sequence; created with their device, or by their own dialog for a stored device.
 */
@Repository
public class PDLTXSortingDeviceMessage extends PersistenceDelegate<PersistentObject> implements IPDLTXSortingDeviceMessage {

	private static final String FIELDS = "LTXSORTINGDEVICEMESSAGE_ID, MESSAGETYPE, ACTION, SEQUENCENUMBER, COMMAND, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	public PDLTXSortingDeviceMessage() {
		// the sorting device messages table deletes a message on its own through the generic delete, and its dialog creates
		// and stores one of a stored device
		CREATE = "insert into LTXSORTINGDEVICEMESSAGE (" + FIELDS + ", LTXSORTINGDEVICE_ID) values (" + getParams(9) + ")";
		REMOVE = "delete from LTXSORTINGDEVICEMESSAGE where LTXSORTINGDEVICEMESSAGE_ID = ?";
		// and its dialog loads a stored message by its ID
		LOAD = "select " + FIELDS + " from LTXSORTINGDEVICEMESSAGE where LTXSORTINGDEVICEMESSAGE_ID = ?";
		STORE = "update LTXSORTINGDEVICEMESSAGE set MESSAGETYPE = ?, ACTION = ?, SEQUENCENUMBER = ?, COMMAND = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where LTXSORTINGDEVICEMESSAGE_ID = ?";
		TABLENAME = "LTXSORTINGDEVICEMESSAGE";
		// the columns a selection names, the device's too
		TABLE_FIELDS = FIELDS + ", LTXSORTINGDEVICE_ID";
	}

	@Override
	public ArrayList getCommandForMovingDevice(long workstationID) throws ServerArchipelException {
		// the commands of all active messages of the sorting device of the workstation's sorting station, in type, action and
		// sequence order: what moves the device through its cycle
		ArrayList<String> commands = new ArrayList<String>();
		for (Object[] row : SqlHelper.rows("select M.COMMAND from LTXSORTINGDEVICEMESSAGE M join LTXSORTINGSTATION S on S.LTXSORTINGDEVICE_ID = "
				+ "M.LTXSORTINGDEVICE_ID where S.WORKSTATION_ID = ? and M.ACTIVE = 'Y' order by M.MESSAGETYPE, M.ACTION, M.SEQUENCENUMBER, "
				+ "M.LTXSORTINGDEVICEMESSAGE_ID", workstationID))
			commands.add((String) row[0]);
		return commands;
	}

	@Override
	public ArrayList getCommandsForDevice(long workstationID, int messagetype, ArrayList actionList) throws ServerArchipelException {
		// the commands of the active messages of the type that the sorting device of the workstation's sorting station is sent for
		// the actions, action by action in the list's order, each in its sequence
		ArrayList<String> commands = new ArrayList<String>();
		for (Object action : actionList) {
			for (Object[] row : SqlHelper.rows("select M.COMMAND from LTXSORTINGDEVICEMESSAGE M join LTXSORTINGSTATION S on S.LTXSORTINGDEVICE_ID = "
					+ "M.LTXSORTINGDEVICE_ID where S.WORKSTATION_ID = ? and M.MESSAGETYPE = ? and M.ACTION = ? and M.ACTIVE = 'Y' order by "
					+ "M.SEQUENCENUMBER, M.LTXSORTINGDEVICEMESSAGE_ID", workstationID, messagetype, ((Number) action).intValue()))
				commands.add((String) row[0]);
		}
		return commands;
	}

	@Override
	public ArrayList<LTXSortingDeviceMessage> loadAll(long sortingDeviceID) throws ServerArchipelException {
		ArrayList<LTXSortingDeviceMessage> result = new ArrayList<LTXSortingDeviceMessage>();
		for (Object[] row : SqlHelper.rows("select " + FIELDS + " from LTXSORTINGDEVICEMESSAGE where LTXSORTINGDEVICE_ID = ? order by MESSAGETYPE, ACTION, "
				+ "SEQUENCENUMBER", sortingDeviceID)) {
			result.add(read(row, new LTXSortingDeviceMessage()));
		}
		return result;
	}

	/** @return the message with the values of the row of FIELDS */
	private static LTXSortingDeviceMessage read(Object[] row, LTXSortingDeviceMessage message) {
		message.setID(((Number) row[0]).longValue());
		message.setMessageType(((Number) row[1]).intValue());
		message.setAction(((Number) row[2]).intValue());
		message.setSequence(((Number) row[3]).intValue());
		message.setCommand((String) row[4]);
		message.setActive("Y".equals(row[5]));
		message.setSystemUserID(row[6] == null ? 0 : ((Number) row[6]).longValue());
		message.setTimestamp(row[7] == null ? null : new Timestamp(((java.util.Date) row[7]).getTime()));
		return message;
	}

	@Override
	public void storeMessages(long sortingDeviceID, ArrayList messages) throws ServerArchipelException {
		// the messages marked new (I), changed (U) or deleted (D) by the device's form; a message added to a new device has
		// no ID and no flag: new too
		if (messages == null)
			return;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Object o : messages) {
			LTXSortingDeviceMessage message = (LTXSortingDeviceMessage) o;
			if (message.getDbFlag() == 'I' || message.getID() <= 0 && message.getDbFlag() == ' ') {
				message.setID(getSequenceNextVal("SEQ_LTXSORTINGDEVICEMESSAGE"));
				SqlHelper.execute("insert into LTXSORTINGDEVICEMESSAGE (" + FIELDS + ", LTXSORTINGDEVICE_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
						message.getID(), message.getMessageType(), message.getAction(), message.getSequence(), message.getCommand(),
						message.isActive() ? "Y" : "N", getSysUserID(), now, sortingDeviceID);
			} else if (message.getDbFlag() == 'U') {
				SqlHelper.execute("update LTXSORTINGDEVICEMESSAGE set MESSAGETYPE = ?, ACTION = ?, SEQUENCENUMBER = ?, COMMAND = ?, ACTIVE = ?, "
						+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where LTXSORTINGDEVICEMESSAGE_ID = ?", message.getMessageType(), message.getAction(),
						message.getSequence(), message.getCommand(), message.isActive() ? "Y" : "N", getSysUserID(), now, message.getID());
			} else if (message.getDbFlag() == 'D') {
				SqlHelper.execute("delete from LTXSORTINGDEVICEMESSAGE where LTXSORTINGDEVICEMESSAGE_ID = ?", message.getID());
			}
			message.setDbFlag(' ');
		}
	}

	@Override
	public void removeMessages(long sortingDeviceID) throws ServerArchipelException {
		SqlHelper.execute("delete from LTXSORTINGDEVICEMESSAGE where LTXSORTINGDEVICE_ID = ?", sortingDeviceID);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		LTXSortingDeviceMessage message = (LTXSortingDeviceMessage) obj;
		message.setID(getSequenceNextVal("SEQ_LTXSORTINGDEVICEMESSAGE"));
		stmt.setLong(1, message.getID());
		stmt.setLong(bindValues(stmt, 2, message, sysUserID), message.getSortingDeviceID());
		stmt.execute();
		return message.getID();
	}

	/** binds MESSAGETYPE to TIMESTAMP from idx on; @return the index after them */
	private static int bindValues(PreparedStatement stmt, int idx, LTXSortingDeviceMessage message, long sysUserID) throws SQLException {
		stmt.setInt(idx++, message.getMessageType());
		stmt.setInt(idx++, message.getAction());
		stmt.setInt(idx++, message.getSequence());
		stmt.setString(idx++, message.getCommand());
		stmt.setString(idx++, message.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		LTXSortingDeviceMessage message = (LTXSortingDeviceMessage) obj;
		stmt.setLong(bindValues(stmt, 1, message, sysUserID), message.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		Object[] row = SqlHelper.row(LOAD, obj.getID());
		if (row == null)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		read(row, (LTXSortingDeviceMessage) obj);
	}

	/** the messages that the criteria select, in their devices' order */
	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		return selectCollection("select " + FIELDS + " from LTXSORTINGDEVICEMESSAGE" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by LTXSORTINGDEVICE_ID, MESSAGETYPE, ACTION, SEQUENCENUMBER", sqlWhere != null ? sc : null, LTXSortingDeviceMessage::new);
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PersistentObject o, int idx) throws SQLException {
		Object[] row = new Object[8];
		for (int i = 0; i < row.length; i++)
			row[i] = rs.getObject(idx + i);
		read(row, (LTXSortingDeviceMessage) o);
		return idx + row.length;
	}
}
