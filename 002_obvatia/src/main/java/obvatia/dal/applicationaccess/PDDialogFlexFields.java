/*
 * Reads and writes rows of the DIALOGFLEXFIELDS table, where each row holds one value for a
 * characteristic shown in a dialog for an entity. The constructor hands the insert, update, delete
 * and lock statements to the inherited PDPOChild machinery, which calls create and store; both use
 * createOrStore to bind parameters. The load methods rebuild DialogFlexFields objects, load each
 * Characteristic, and use its datatype to choose which of the four value columns becomes the
 * FlexObject value. Writing does the reverse: only the column for the datatype gets a value, and
 * the others are written as NULL.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Provides access to DIALOGFLEXFIELDS table.
 * 
 */
@Repository
public final class PDDialogFlexFields extends PDPOChild<DialogFlexFields> implements IPDDialogFlexFields
{
	/**
	 * Sets SQL statements for persistence.
	 */
	public PDDialogFlexFields()
	{
		// The same statements are passed to the superclass and also stored in its inherited
		// fields; removeAllDialogFlexFields later reads REMOVE directly.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		CREATE                 = getSQLInsert();
		STORE                  = getSQLUpdate();
		REMOVE                 = getSQLDelete();
		LOCK_AND_GET_UPD_INFO  = getLockAndGetUpdateInfo();
	}
	private static String getSQLSelectAll()
	{
		// The trailing "WHERE 0=0" is always true, so more conditions can be appended as "AND ..."
		// clauses without checking whether one is the first.
		String strSQL =
		" SELECT DIALOGFLEXFIELD_ID,\r\n" +
		"       DIALOG_ID,\r\n" +
		"       ENTITY_ID,\r\n" +
		"       CHARACTERISTIC_ID,\r\n" +
		"       NUMBERVALUE,\r\n" +
		"       STRINGVALUE,\r\n" +
		"       DATEVALUE,\r\n" +
		"       CHARACTERISTICPREDEFVALUE_ID,\r\n" +
		"       SYSTEMUSER_ID,\r\n" +
		"       TIMESTAMP\r\n" +
		"  FROM DIALOGFLEXFIELDS\r\n" +
		" WHERE 0=0";
		return (strSQL);
	}
	private static String getSQLInsert()
	{
		// getParams(10) supplies the ten placeholders for the ten listed columns, and
		// createOrStore binds them in the same order, ID first.
		String strSQL =
		" INSERT INTO DIALOGFLEXFIELDS "+
		" (DIALOGFLEXFIELD_ID, DIALOG_ID, ENTITY_ID, CHARACTERISTIC_ID, NUMBERVALUE, STRINGVALUE, DATEVALUE, CHARACTERISTICPREDEFVALUE_ID,"+
		" SYSTEMUSER_ID, TIMESTAMP ) "+
		" VALUES ( "+getParams(10)+" )";
		return (strSQL);
	}
	private static String getSQLUpdate()
	{
		// The key DIALOGFLEXFIELD_ID is the last placeholder here, so createOrStore binds it last
		// when updating, not first as when inserting.
		String strSQL =
		" UPDATE DIALOGFLEXFIELDS "+
		" SET  DIALOG_ID = ?, ENTITY_ID = ?, CHARACTERISTIC_ID = ?, NUMBERVALUE = ?, STRINGVALUE = ?, DATEVALUE = ?, CHARACTERISTICPREDEFVALUE_ID = ?,"+
		" SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
		" where DIALOGFLEXFIELD_ID = ? ";
		return (strSQL);
	}
	private static String getSQLDelete()
	{
		// Deletes by entity and dialog, not by row ID, so one call removes every flex value of
		// that entity in that dialog.
		String strSQL = " delete from DIALOGFLEXFIELDS where ENTITY_ID = ? and  DIALOG_ID = ?";
		return (strSQL);
	}
	private static String getLockAndGetUpdateInfo()
	{
		// The row is locked with FOR UPDATE while the last user and timestamp are read back.
		String strSQL = " select SYSTEMUSER_ID, TIMESTAMP from DIALOGFLEXFIELDS where DIALOGFLEXFIELD_ID = ? for update ";
		return (strSQL);
	}
	@Override
	public ArrayList<DialogFlexFields> loadAll(long parentID) throws ServerArchipelException 
	{
		return loadAll(parentID, null);
	}
	@Override
	public ArrayList<DialogFlexFields> loadAll(long parentID, String dialogCode) throws ServerArchipelException
	{
		Connection  con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet         rs = null;
		ArrayList<DialogFlexFields> objectList = null;
		boolean isNumberValueNull = false;
		try
		{
			// The dialog code is turned into its DIALOG_ID through the DIALOGS table, and every
			// loaded object is given that ID.
			long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dialogCode);
			String strSelect = 
				"SELECT DFF.DIALOGFLEXFIELD_ID,\r\n" +
				"       DFF.CHARACTERISTIC_ID,\r\n" +
				"       DFF.NUMBERVALUE,\r\n" +
				"       DFF.STRINGVALUE,\r\n" +
				"       DFF.DATEVALUE,\r\n" +
				"       DFF.CHARACTERISTICPREDEFVALUE_ID,\r\n" +
				"       DFF.SYSTEMUSER_ID,\r\n" +
				"       DFF.TIMESTAMP\r\n" +
				"  FROM DIALOGFLEXFIELDS DFF\r\n" +
				" WHERE DFF.ENTITY_ID = ? \r\n" +
				"   AND DFF.DIALOG_ID = ? ";
			stmtLoadAll = con.prepareStatement(strSelect);
			stmtLoadAll.setLong(1, parentID);
			stmtLoadAll.setLong(2, dialogID);
			rs = stmtLoadAll.executeQuery();
			// The fetch size is only used as the list's starting capacity; the list still grows
			// for every row read.
			objectList = new ArrayList<DialogFlexFields>(rs.getFetchSize());
			while (rs.next())
			{
				// The byte counters follow the order of the SELECT list, so a column added to the
				// query must be read at the matching position.
				byte index = 1;
				byte idColumn = index++;
				long id = rs.getLong(idColumn);
				DialogFlexFields dff = new DialogFlexFields(id);
				dff.setDialog(new Dialogs(dialogID));
				dff.setEntityID(parentID);
				byte characteristicColumn = index++;
				dff.setCharacteristic(new Characteristic(rs.getLong(characteristicColumn)));
				// genericLoadInfo runs on the characteristic before its datatype is copied into
				// the new FlexObject.
				genericLoadInfo(dff.getCharacteristic());
				FlexObject fo = new FlexObject();
				dff.setFlexObject(fo);
				dff.getFlexObject().setDatatype(dff.getCharacteristic().getDatatype());
				byte numberColumn = index++;
				double numberValue = rs.getDouble(numberColumn);
				// wasNull applies to the getDouble just before it, so this check must stay
				// directly after that read.
				isNumberValueNull = rs.wasNull();
				byte stringColumn = index++;
				String stringValue = rs.getString(stringColumn);
				byte dateColumn = index++;
				Date dateValue = rs.getDate(dateColumn);
				byte predefColumn = index++;
				long characteristicPredefValueID = rs.getLong(predefColumn);
				// Datatypes: 1 number, 2 text, 3 date, 5 predefined value
				if (dff.getFlexObject().getDatatype() == 1) 
				{
					// A NULL number becomes an empty string rather than 0.0; createOrStore treats
					// an empty string as no value and writes NULL again.
					dff.getFlexObject().setValue(isNumberValueNull ? "" : Double.valueOf(numberValue));
				} 
				else
					if (dff.getFlexObject().getDatatype() == 2) 
					{
						dff.getFlexObject().setValue(stringValue);
					} 
					else
						if (dff.getFlexObject().getDatatype() == 3) 
						{
							dff.getFlexObject().setValue(dateValue);
						} 
						else
							if (dff.getFlexObject().getDatatype() == 5) 
							{
								// getLong returns 0 for a NULL ID. The CharacteristicPredefValue
								// is still set with ID 0, but its details are loaded only for IDs
								// above 0.
								CharacteristicPredefValue cpv = new CharacteristicPredefValue(characteristicPredefValueID);
								dff.getFlexObject().setValue(cpv);
								if (characteristicPredefValueID > 0)
									genericLoadInfo(cpv);
							}
				// A datatype outside 1, 2, 3 and 5 leaves the FlexObject value unset, while user
				// and timestamp are still read.
				byte userColumn = index++;
				dff.setSystemUserID(rs.getLong(userColumn));
				byte timestampColumn = index++;
				dff.setTimestamp(rs.getTimestamp(timestampColumn));

				objectList.add(dff);
			}
		}
		catch (Exception e)
		{
			// If handle returns instead of throwing, the method returns whatever objectList holds
			// at that point: null if the failure came before the list was built.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs);
				if(stmtLoadAll != null)
					stmtLoadAll.close();			
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return (objectList);
	}
	@Override
	protected long getParentID(PersistentObject po)
	{
		DialogFlexFields dff = (DialogFlexFields) po;
		// The entity ID is the parent key for this child table.
		return (dff.getEntityID());
	}
	@Override
	protected String getErrorMessage(PersistentObject po)
	{
		return (null);
	}
	@Override
	protected long create(PreparedStatement stmt, long parentID, DialogFlexFields po, long sysUserID) throws Exception
	{
		// The parentID argument is not used; the entity ID is taken from the object itself.
		return (createOrStore(stmt, po, sysUserID, true));
	}
	@Override
	protected void store(PreparedStatement stmt, long parentID, DialogFlexFields po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		// id stays 0 on an update, so store gets 0 back.
		long id    = 0;
		int  index = 1;
		int  rows  = 0;
		DialogFlexFields dff = (DialogFlexFields) po;
		if (createOperation)
		{
			try
			{
				// On insert the new ID comes from getTableNextID and is set on the object before
				// being bound, so the caller's object carries the new key. A failure here is
				// replaced by an SQLException with a message from the resource bundle.
				id = getTableNextID( Transaction.getConnection(), "DIALOGFLEXFIELDS");
			}
			catch (Exception ex)
			{
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			dff.setID(id);
			stmt.setLong(index++, dff.getID());
		}
		stmt.setLong(index++, dff.getDialog().getID());
		stmt.setLong(index++, dff.getEntityID());
		// For an insert the parameters are 1 ID, 2 dialog, 3 entity, 4 characteristic, 5 number, 6
		// string, 7 date, 8 predefined value, 9 user and 10 timestamp. For an update the same
		// values come first and the ID is number 10.
		stmt.setLong(index++, dff.getCharacteristic().getID());
		// Only the column matching the datatype gets a value, the others are set to NULL
		if (dff.getFlexObject().getDatatype() == 1 && dff.getFlexObject().getValue() != null && !String.valueOf(dff.getFlexObject().getValue()).isEmpty())
			stmt.setDouble(index++, (Double) dff.getFlexObject().getValue());
		else
			stmt.setNull(index++, Types.NUMERIC);
		// For example, a datatype 1 value of "" gives an empty String.valueOf, so NUMBERVALUE is
		// written as NULL; a value of Double 3.5 is written as 3.5.
		if (dff.getFlexObject().getDatatype() == 2 && dff.getFlexObject().getValue() != null && !String.valueOf(dff.getFlexObject().getValue()).isEmpty())
			stmt.setString(index++, (String) dff.getFlexObject().getValue());
		else
			stmt.setNull(index++, Types.VARCHAR);
		if (dff.getFlexObject().getDatatype() == 3 && dff.getFlexObject().getValue() != null)
			stmt.setDate(index++, (Date) dff.getFlexObject().getValue());
		else
			stmt.setNull(index++, Types.DATE);
		// A predefined value with ID 0 stands for no value and is written as NULL.
		if (dff.getFlexObject().getDatatype() == 5 && dff.getFlexObject().getValue() != null && ((CharacteristicPredefValue) dff.getFlexObject().getValue()).getID() > 0)
			stmt.setLong(index++, ((CharacteristicPredefValue) dff.getFlexObject().getValue()).getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		// The timestamp written is the current server time, not the timestamp held by the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) 
		{
			stmt.setLong(index++, dff.getID());
		}
		rows = stmt.executeUpdate();
		
		// An update that matched no row means the ID no longer exists; it is reported as an
		// SQLException carrying the NO_DATA_FOUND code.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return (id);
	}

	@Override
	public void removeAllDialogFlexFields(long entityID, long dialogID) throws ServerArchipelException
	{
		Connection  con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// Having no matching rows is not an error; the update count is not checked.
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, entityID);
			stmt.setLong(2, dialogID);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	@Override
	public DialogFlexFields loadDialogFlexField(long parentID, long dialogID, long characteristicID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoad = null;
		ResultSet rs = null;
		DialogFlexFields dff = null;

		try
		{
			// Unlike loadAll, the dialog ID is given directly, and the query is also filtered by
			// characteristic.
			String strSelect = 
				"select DFF.DIALOGFLEXFIELD_ID,\r\n" +
				"       DFF.CHARACTERISTIC_ID,\r\n" +
				"       DFF.NUMBERVALUE,\r\n" +
				"       DFF.STRINGVALUE,\r\n" +
				"       DFF.DATEVALUE,\r\n" +
				"       DFF.CHARACTERISTICPREDEFVALUE_ID,\r\n" +
				"       DFF.SYSTEMUSER_ID,\r\n" +
				"       DFF.TIMESTAMP\r\n" +
				"  from DIALOGFLEXFIELDS DFF\r\n" +
				" where DFF.ENTITY_ID = ? \r\n" +
				"   and DFF.DIALOG_ID = ? \r\n" +
				"   and DFF.CHARACTERISTIC_ID = ? \r\n ";
			stmtLoad = con.prepareStatement(strSelect);
			stmtLoad.setLong(1, parentID);
			stmtLoad.setLong(2, dialogID);
			stmtLoad.setLong(3, characteristicID);
			rs = stmtLoad.executeQuery();
			// Only the first matching row is read; if there is none, dff stays null and null is
			// returned.
			if (rs.next())
			{
				byte index = 1;
				byte idColumn = index++;
				long id = rs.getLong(idColumn);
				dff = new DialogFlexFields(id);
				dff.setDialog(new Dialogs(dialogID));
				dff.setEntityID(parentID);
				byte characteristicColumn = index++;
				dff.setCharacteristic(new Characteristic(rs.getLong(characteristicColumn)));
				genericLoadInfo(dff.getCharacteristic());
				FlexObject fo = new FlexObject();
				dff.setFlexObject(fo);
				dff.getFlexObject().setDatatype(dff.getCharacteristic().getDatatype());
				byte numberColumn = index++;
				// As in loadAll, wasNull is checked right after getDouble, so a NULL number is
				// returned as an empty string rather than 0.0.
				double numberValue = rs.getDouble(numberColumn);
				boolean isNumberValueNull = rs.wasNull();
				byte stringColumn = index++;
				String stringValue = rs.getString(stringColumn);
				byte dateColumn = index++;
				Date dateValue = rs.getDate(dateColumn);
				byte predefColumn = index++;
				long characteristicPredefValueID = rs.getLong(predefColumn);
				// The datatype mapping matches loadAll: 1 number, 2 text, 3 date and 5 predefined
				// value.
				if (dff.getFlexObject().getDatatype() == 1) 
				{
					dff.getFlexObject().setValue(isNumberValueNull ? "" : Double.valueOf(numberValue));
				} 
				else
					if (dff.getFlexObject().getDatatype() == 2) 
					{
						dff.getFlexObject().setValue(stringValue);
					} 
					else
						if (dff.getFlexObject().getDatatype() == 3) 
						{
							dff.getFlexObject().setValue(dateValue);
						} 
						else
							if (dff.getFlexObject().getDatatype() == 5) 
							{
								CharacteristicPredefValue cpv = new CharacteristicPredefValue(characteristicPredefValueID);
								dff.getFlexObject().setValue(cpv);
								if (characteristicPredefValueID > 0)
									genericLoadInfo(cpv);
							}
				byte userColumn = index++;
				dff.setSystemUserID(rs.getLong(userColumn));
				byte timestampColumn = index++;
				dff.setTimestamp(rs.getTimestamp(timestampColumn));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// The result set and statement are closed together, whether reading worked or failed.
			DbUtils.close(rs, stmtLoad);
		}
		return (dff);
	}
}
