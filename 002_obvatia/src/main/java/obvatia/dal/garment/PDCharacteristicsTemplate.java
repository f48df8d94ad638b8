/*
 * Persists characteristics templates, which are groups of characteristics tied to a dialog, in the
 * CHARACTERISTICSTEMPLATE table, together with their per-language descriptions and their template
 * lines. The constructor fills the inherited CREATE, STORE, REMOVE and LOAD statements, and
 * createOrStore and loadInfo must bind and read parameters in the same order. Descriptions go
 * through the injected DescriptionObjectPDHelper, and line rows go through the line delegate.
 * After the base row is written, the actionsAfter hooks rewrite the lines; for templates coming
 * from flex fields, they also create, store or remove the characteristics those lines point to.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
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
import java.util.Comparator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository whose SQL text is fixed once per instance in the constructor and whose
 * description table name is set once in initialize.
 */
@Repository
public final class PDCharacteristicsTemplate extends PersistenceDelegate<CharacteristicsTemplate> implements IPDCharacteristicsTemplate{
	/**
	 * Line delegate: reading, adding and removing a template's lines in this class go through it,
	 * except in loadDetails, which uses genericLoadAll.
	 */
	private IPDCharacteristicsTemplateLine pdCharacteristicsTemplateLine;

	/**
	 * Reads and writes the per-language description rows, and must be given its table name before
	 * use, which initialize does.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDCharacteristicsTemplate(final DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// The column order here is the bind order createOrStore uses when creating: the ID is
		// first and DIALOG_ID is seventh.
		CREATE = "insert into CHARACTERISTICSTEMPLATE " +
				" ( CHARACTERISTICSTEMPLATE_ID, CODE, TYPE, ACTIVE , SYSTEMUSER_ID, TIMESTAMP, DIALOG_ID ) " +
				" values ( " + getParams(7) + " )";
		// The update binds the six data columns first and the ID last, as createOrStore does when
		// createOperation is false.
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		// The description sub-select takes the first parameter (the language) and the WHERE clause
		// takes the second (the ID); loadInfo binds them in that order and reads the columns by
		// position, so the SELECT list order must stay as it is.
		LOAD = " SELECT  CHARACTERISTICSTEMPLATE_ID, CODE, TYPE, ACTIVE, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP," +
		 " " + getCFsDescriptionSubSelect("CHARACTERISTICSTEMPLATE.CHARACTERISTICSTEMPLATE_ID","CHARACTERISTICSTEMPLATE", "?")  + " as DESCRIPTION " +
		 " FROM CHARACTERISTICSTEMPLATE " +
		 " WHERE " + " CHARACTERISTICSTEMPLATE_ID = ? ";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper knows its description table before any call reaches
		// loadDescriptions or storeDescriptions.
		pdDescriptionObject.initialize("CHARACTERISTICSTEMPLATE_DESC");
	}

	private static String getSQLUpdate() {
		return "update CHARACTERISTICSTEMPLATE " + " SET" +
				" CODE = ?, "+
				" TYPE = ?," +
				" ACTIVE = ?,  " +
				" SYSTEMUSER_ID = ?,"+
				" TIMESTAMP = ?," +
				" DIALOG_ID = ?  " +
				" where CHARACTERISTICSTEMPLATE_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from CHARACTERISTICSTEMPLATE " + "where CHARACTERISTICSTEMPLATE_ID = ? ";
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Same as asking for templates without their lines.
		return getCollection(sc, false);
	}


	@Override
	public ArrayList<CharacteristicsTemplate> getCollection(SelectionCriteria sc, boolean loadCharacteristics) throws ServerArchipelException {
		// Runs one query for all templates matching the criteria, in the current language and
		// ordered by CODE; with loadCharacteristics, each row also triggers one extra line lookup.
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			// The template description's language is inlined as a literal, so the only parameter
			// before the criteria sits in the dialog description sub-select. The columns are 1 ID,
			// 2 CODE, 3 TYPE, 4 ACTIVE, 5 DESCRIPTION, 6 SYSTEMUSER_ID, 7 TIMESTAMP, 8 DIALOG_ID
			// and 9 the dialog description, and "0 = 0" lets optional criteria be appended with
			// AND.
			String sqlStatement = " SELECT  CHARACTERISTICSTEMPLATE_ID, CODE, TYPE, ACTIVE, "
				+ getCFsDescriptionSubSelect("CHARACTERISTICSTEMPLATE.CHARACTERISTICSTEMPLATE_ID", "CHARACTERISTICSTEMPLATE", String.valueOf(getSession().getCurrentLanguage().getID()))
				+ " as DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, DIALOG_ID," +
				 " (select DESCRIPTION" +
				 "      from DIALOGS_DESC" +
				 "     where DIALOGS_DESC.DIALOG_ID = CHARACTERISTICSTEMPLATE.DIALOG_ID " +
				 "      and LANGUAGE_ID = ? ) " +
				 " FROM CHARACTERISTICSTEMPLATE " +
				 " WHERE " + " 0 = 0 ";
			final String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null){
				sqlStatement += " AND " + sqlWhere;
			}
			sqlStatement += " ORDER BY CODE ASC ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			if (sqlWhere != null){
				// Criteria parameters start at index 2, right after the language, because idx++
				// passes 2.
				doBindVariables(idx++, stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; the list grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				final long id = rs.getLong(1);
				// Column 1 was already read as id, so reading starts at column 2.
				int index = 1;
				index++;
				final CharacteristicsTemplate characteristicsTemplate = new CharacteristicsTemplate(id);
				characteristicsTemplate.setCode(rs.getString(index++));
				characteristicsTemplate.setType(rs.getInt(index++));
				characteristicsTemplate.setActive((rs.getString(index++)).equals("Y"));
				ArrayList allDescriptions = new ArrayList();
				// Only the current-language description is set, flagged 'U'.
				allDescriptions.add( new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				characteristicsTemplate.setAllDescriptions(allDescriptions);
				characteristicsTemplate.setSystemUserID(rs.getLong(index++));
				characteristicsTemplate.setTimestamp(rs.getTimestamp(index++));
				// Unlike loadInfo, there is no wasNull check here, so a NULL DIALOG_ID reads as 0
				// and still yields a Dialogs object.
				characteristicsTemplate.setDialog(new Dialogs(rs.getLong(index++)));
				final ArrayList allDesc = new ArrayList();
				allDesc.add( new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				characteristicsTemplate.getDialog().setAllDescriptions(allDesc);

				if( loadCharacteristics ){
					// Both flags are passed as true, asking the line delegate for only active
					// lines and only those for flex fields.
					characteristicsTemplate.setCharacteristicsTemplateLines(getAllCharacteristicTemplatesLinesActive(id, true, true));
				}

				al.add(characteristicsTemplate);
			}
		}catch(SQLException e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				if (rs != null){
					rs.close();
				}
				if (stmt != null){
					stmt.close();
				}
			}catch(SQLException e){
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	@Override
	public void loadInfo(final PreparedStatement stmt, final CharacteristicsTemplate template) throws Exception {
		int index = 1;
		final CharacteristicsTemplate characteristicsTemplate = template;
		// Binds the two LOAD parameters: 1 is the language for the description sub-select and 2 is
		// the template ID.
		stmt.setLong(1, getSession().getCurrentLanguage().getID());
		stmt.setLong(2, characteristicsTemplate.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if ( !rs.next( ) ) {
			    // A missing row is reported as an SQLException carrying NO_DATA_FOUND as its
			    // vendor code.
			    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}

			index = 2;			// skipping the first column, already known
			characteristicsTemplate.setCode(rs.getString(index++));
			characteristicsTemplate.setType(rs.getInt(index++));
			characteristicsTemplate.setActive((rs.getString(index++)).equals("Y"));
			// Column 5 is DIALOG_ID; wasNull separates a NULL column from ID 0, and a NULL leaves
			// the template without a dialog.
			long id = rs.getLong(index++);
			if (rs.wasNull()) {
				characteristicsTemplate.setDialog(null);
			} else {
				characteristicsTemplate.setDialog(new Dialogs(id));
			}
			characteristicsTemplate.setSystemUserID(rs.getLong(index++));
			characteristicsTemplate.setTimestamp(rs.getTimestamp(index++));

			// The DESCRIPTION column (8) is not read; the descriptions come from the helper's
			// loadDescriptions instead.
			characteristicsTemplate.setAllDescriptions(pdDescriptionObject.loadDescriptions(characteristicsTemplate.getID()));
		} finally {
			DbUtils.close(rs);
		}

	}

	@Override
	public void loadDetails(final CharacteristicsTemplate template) throws ServerArchipelException {
			final CharacteristicsTemplate ct = template;
			// Replaces the template's lines with those genericLoadAll finds for its ID, without
			// going through the line delegate.
			ct.setCharacteristicsTemplateLines(genericLoadAll(ct.getID(), CharacteristicsTemplateLine.class));
	}

	@Override
	public long create(final PreparedStatement stmt, final CharacteristicsTemplate po, final long sysUserID) throws Exception {
		// Returns the ID newly drawn by createOrStore, which has already set it on po.
		return createOrStore(stmt,po,sysUserID,true);
	}

	@Override
	public void actionsAfterCreatePO(final CharacteristicsTemplate characteristicsTemplate) throws ServerArchipelException {
		final CharacteristicsTemplate ct = characteristicsTemplate;
		// Templates coming from flex fields get no lines added here.
		if( !ct.isComingFromFlexFields() ){
			pdCharacteristicsTemplateLine.addAllCharacteristicsTemplateLines(ct.getID(), ct.getCharacteristicsTemplateLines());
		}
	};

	@Override
	public void store(final PreparedStatement stmt, final CharacteristicsTemplate po, final long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public void actionsAfterStorePO(final CharacteristicsTemplate characteristicsTemplate) throws ServerArchipelException {
		final CharacteristicsTemplate ct = characteristicsTemplate;
		// For non-flex templates, the stored lines are replaced wholesale: they are removed, then
		// added again from the in-memory list.
		if( !ct.isComingFromFlexFields() ){
			pdCharacteristicsTemplateLine.removeAllCharacteristicsTemplateLines(ct.getID(), ct.getCharacteristicsTemplateLines());
			pdCharacteristicsTemplateLine.addAllCharacteristicsTemplateLines(ct.getID(), ct.getCharacteristicsTemplateLines());

		} else {
			// Each line is first linked back to the template and its dialog. Its characteristic is
			// then inserted ('I') or updated ('U'); any other flag, including 'D', does nothing in
			// this loop.
			for(CharacteristicsTemplateLine ctl : ct.getCharacteristicsTemplateLines()) {
				ctl.setCharacteristicsTemplate(ct);
				ctl.setDialog(ct.getDialog());
				switch (ctl.getDbFlag()) {
					case 'I':
						genericCreate(ctl, Characteristic.class);
						break;
					case 'U':
						genericStore(ctl, Characteristic.class);
						break;
				}
			}

			// Line rows are rewritten only after the inserts and updates, and removals come
			// afterwards; deleteFlexFieldGroup keeps the same order, deleting lines before the
			// characteristics they reference.
			pdCharacteristicsTemplateLine.removeAllCharacteristicsTemplateLines(ct.getID(), ct.getCharacteristicsTemplateLines());
			pdCharacteristicsTemplateLine.addAllCharacteristicsTemplateLines(ct.getID(), ct.getCharacteristicsTemplateLines());

			for(CharacteristicsTemplateLine ctl : ct.getCharacteristicsTemplateLines()) {
				// Only lines flagged 'D' lose their characteristic, and only after the line rows
				// have been rewritten.
				if (ctl.getDbFlag() == 'D') {
					genericRemove(ctl.getID(), Characteristic.class);
				}
			}
		}
	}

	public long createOrStore(final PreparedStatement stmt, final PersistentObject po,
		final long sysUserID, final boolean createOperation) throws Exception {
		// Create draws the next ID, binds it at 1 and binds the data at 2 to 7. Store binds the
		// data at 1 to 6 and the ID at 7. The method returns the new ID, or 0 on store.
		long id = 0;
		int index = 1;
		final CharacteristicsTemplate characteristicsTemplate = (CharacteristicsTemplate) po;
		if (createOperation) {
			try {
			    // Any failure to get the next ID surfaces as an SQLException carrying the bundle's
			    // msgFail_to_get_nextID text.
			    id = getTableNextID(Transaction.getConnection(),"CHARACTERISTICSTEMPLATE");
			} catch (Exception ex) {
			    throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is set on the object before binding, so the descriptions stored below are
			// keyed by it.
			characteristicsTemplate.setID(id);
			stmt.setLong(index++, characteristicsTemplate.getID());
		}
		stmt.setString(index++, characteristicsTemplate.getCode());
		stmt.setInt(index++, characteristicsTemplate.getType());
		// ACTIVE is stored as 'Y' or 'N', and the readers in this class compare it with "Y".
		stmt.setString(index++, ( characteristicsTemplate.isActive()  ? "Y" : "N" ));
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's current time, not a value taken from the template.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if(  characteristicsTemplate.getDialog() != null ){
		    stmt.setLong(index++, characteristicsTemplate.getDialog().getID());
		} else {
		    // A template without a dialog is stored with NULL, which loadInfo maps back to a null
		    // dialog.
		    stmt.setNull(index++, java.sql.Types.NUMERIC);
		}

		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();

		// Descriptions are stored right after the row statement runs, before the row count is
		// checked.
		pdDescriptionObject.storeDescriptions(characteristicsTemplate.getID(), sysUserID, characteristicsTemplate.getAllDescriptions());

	 	// Only an update can match zero rows; it is reported as NO_DATA_FOUND, the same way
	 	// loadInfo reports a missing row.
	 	if ((!createOperation) && (rows == 0)) {
	        throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
	  	}
		return id;
	}

	@Override
	public String getDBColumnByProperty(final String property) {
		// DESCRIPTION maps to the description sub-select with the current language inlined, so
		// criteria or sorting on it use that language's text.
		if (property.equals("DESCRIPTION")) {
			final String colName = PersistenceDelegate.getCFsDescriptionSubSelect("CHARACTERISTICSTEMPLATE.CHARACTERISTICSTEMPLATE_ID","CHARACTERISTICSTEMPLATE",String.valueOf(getSession().getCurrentLanguage().getID()));
			return colName;
		}else {
			return getDBColumnByPropertyName(property);
		}
	}

	public static String getDBColumnByPropertyName(final String property) {
		// Only SYSTEM_USER differs from its column name; property must not be null, since equals
		// is called on it.
		if (property.equals("CODE")) {
			return "CODE";
		}
		if (property.equals("TYPE")) {
			return "TYPE";
		}
		if (property.equals("ACTIVE")) {
			return "ACTIVE";
		}
		if (property.equals("SYSTEM_USER")) {
			return "SYSTEMUSER_ID";
		}
		if (property.equals("TIMESTAMP")) {
			return "TIMESTAMP";
		}
		if (property.equals("DIALOG_ID")) {
			return "DIALOG_ID";
		}
		// Any other property is rejected, DESCRIPTION included, because only the instance method
		// maps it.
		throw new IllegalArgumentException( "Wrong property : " + property );
	}


	@Override
	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(final long characteristicTemplateID, final boolean onlyActive) throws ServerArchipelException {
		// Forwarded unchanged to the line delegate, like the three-argument overload below.
		return pdCharacteristicsTemplateLine.getAllCharacteristicTemplatesLinesActive(characteristicTemplateID, onlyActive);
	}


	@Override
	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(final long characteristicTemplateID, final boolean onlyActive, final boolean onlyForFlexFields) throws ServerArchipelException {
		return pdCharacteristicsTemplateLine.getAllCharacteristicTemplatesLinesActive(characteristicTemplateID, onlyActive, onlyForFlexFields);
	}


	@Override
	public void deleteFlexFieldGroup(long id) throws ServerArchipelException {
		// Deletes in dependency order: predefined values, then template lines, then their
		// characteristics, then the template itself. All statements run on the transaction's
		// connection, with no commit here.
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// remove characteristic predefined values
			String sqlStatement = " delete from characteristicpredefvalue cpv\r\n" + 
					" where cpv.characteristic_id in\r\n"+
					"       (select c.characteristic_id\r\n" + 
					"          from characteristic c, characteristicstempline ctl\r\n" + 
					"         where c.characteristic_id = ctl.characteristic_id\r\n" + 
					"           and ctl.characteristicstemplate_id = ?) "; 
			// The sub-select joins through the template lines, so it must run while those lines
			// still exist.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.executeUpdate();
			stmt.close();
			
			// collect the characteristics of the template lines before the lines are removed
			final ArrayList<Long> characteristicIDs = new ArrayList<Long>();
			stmt = con.prepareStatement(" select ctl.characteristic_id from characteristicstempline ctl where ctl.characteristicstemplate_id=? ");
			stmt.setLong(1, id);
			final ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				characteristicIDs.add(rs.getLong(1));
			}
			rs.close();
			stmt.close();
			
			// remove characteristic templates lines
			sqlStatement = " delete from characteristicstempline ctl where ctl.characteristicstemplate_id=? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.executeUpdate();
			stmt.close();
			
			// remove characteristics
			sqlStatement = " delete from characteristic c where c.characteristic_id = ? ";
			// One statement is re-bound and executed for each collected characteristic ID.
			stmt = con.prepareStatement(sqlStatement);
			for (Long characteristicID : characteristicIDs) {
				stmt.setLong(1, characteristicID);
				stmt.executeUpdate();
			}
			stmt.close();
			
			// remove characteristic template
			sqlStatement = " delete from characteristicstemplate ct where ct.characteristicstemplate_id=? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public CharacteristicsTemplate getCharacteristicsTemplateForCodeAndDialog(String code, long dialogID)
			throws ServerArchipelException {
		// Returns null when no template has this code and dialog, and uses only the first row if
		// several match. Code and dialog come from the arguments, and descriptions and lines are
		// not loaded.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CharacteristicsTemplate characteristicsTemplate = null;
		try {
			final Connection con = Transaction.getConnection();
			final String sqlStatement = "SELECT C.CHARACTERISTICSTEMPLATE_ID, " + 
					"       C.TYPE, " + 
					"       C.ACTIVE, " + 
					"       C.SYSTEMUSER_ID, " + 
					"       C.TIMESTAMP " + 
					"  FROM CHARACTERISTICSTEMPLATE C " + 
					" WHERE C.CODE = ? " + 
					"   AND C.DIALOG_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, code);
			stmt.setLong(2, dialogID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				characteristicsTemplate = new CharacteristicsTemplate(rs.getLong(index++));
				characteristicsTemplate.setType(rs.getInt(index++));
				characteristicsTemplate.setActive("Y".equals(rs.getString(index++)));
				characteristicsTemplate.setSystemUserID(rs.getLong(index++));
				characteristicsTemplate.setTimestamp(rs.getTimestamp(index++));
				characteristicsTemplate.setCode(code);
				characteristicsTemplate.setDialog(new Dialogs(dialogID));
			}
		} catch (Exception e) {
			// Any exception, not only an SQLException, goes to the handler.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return characteristicsTemplate;
	}

	/**
	 * @return the active characteristics templates (flex field groups) of the dialog with the given code
	 */
	@Override
	public ArrayList<CharacteristicsTemplate> getAllFlexFieldsPerDialog(String dialogCode) throws ServerArchipelException {
		ArrayList<CharacteristicsTemplate> templates = new ArrayList<CharacteristicsTemplate>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only IDs are read here, for active templates of the dialog with this code, in
			// template-code order.
			stmt = con.prepareStatement("select CT.CHARACTERISTICSTEMPLATE_ID from CHARACTERISTICSTEMPLATE CT, DIALOGS D "
					+ "where CT.DIALOG_ID = D.DIALOG_ID and D.CODE = ? and CT.ACTIVE = 'Y' order by CT.CODE");
			stmt.setString(1, dialogCode);
			rs = stmt.executeQuery();
			while (rs.next()) {
				templates.add(new CharacteristicsTemplate(rs.getLong(1)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// each group's fields in their sequence, as the screens lay them out: the template's lines load in no order
		for (CharacteristicsTemplate template : templates) {
			// Each template is loaded only after the ID query's result set and statement have been
			// closed.
			load(template);
			template.getCharacteristicsTemplateLines().sort(Comparator.comparingInt(CharacteristicsTemplateLine::getSequenceNumber));
		}
		return templates;
	}
}
