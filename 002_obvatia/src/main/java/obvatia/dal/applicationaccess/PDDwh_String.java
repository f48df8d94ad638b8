/*
 * Reads and writes the per-language descriptions of data-warehouse strings with its own SQL
 * through SqlHelper, instead of the statement templates of PersistenceDelegate; its create, store
 * and loadInfo hooks therefore throw. getCollection lists every string joined to its description
 * in one language. storeAllStringDesc writes back the descriptions whose flag the caller set.
 * After each element it resets that flag to a blank.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dwh_StringDesc;
import obvatia.dal.SqlHelper;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the data-warehouse strings (DWH_STRING) and their descriptions per language (DWH_STRINGDESC).
 */
@Repository
public class PDDwh_String extends PersistenceDelegate<PersistentObject> implements IPDDwh_String {


	/** the changed descriptions of the strings: 'I' inserted, 'U' updated, 'D' deleted for the string and its language */
	@Override
	public void storeAllStringDesc(ArrayList changedDataTranslations) throws ServerArchipelException {
		// The user and the timestamp are taken once and written on every row of the batch.
		long userID = getSession().getSysUserProfile().getID();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Object o : changedDataTranslations) {
			Dwh_StringDesc desc = (Dwh_StringDesc) o;
			// The description is held as an object and stored in its string form; null stays NULL.
			String text = desc.getStringDesc() == null ? null : desc.getStringDesc().toString();
			// Rows are keyed by string ID and language code; a flag other than I, U or D writes
			// nothing.
			if (desc.getDbFlag() == 'I')
				SqlHelper.execute("insert into DWH_STRINGDESC (DWH_STRING_ID, LANGUAGECODE, STRINGDESC, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
						desc.getDwhStringID(), desc.getLanguageCode(), text, userID, now);
			else if (desc.getDbFlag() == 'U')
				SqlHelper.execute("update DWH_STRINGDESC set STRINGDESC = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DWH_STRING_ID = ? and LANGUAGECODE = ?", text,
						userID, now, desc.getDwhStringID(), desc.getLanguageCode());
			else if (desc.getDbFlag() == 'D')
				SqlHelper.execute("delete from DWH_STRINGDESC where DWH_STRING_ID = ? and LANGUAGECODE = ?", desc.getDwhStringID(), desc.getLanguageCode());
			// The flag is reset on every element, whether written or not, so a second call with
			// the same list writes nothing.
			desc.setDbFlag(' ');
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The generic template path does not apply to this delegate, so a call fails at once.
		throw new UnsupportedOperationException("PDDwh_String reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDwh_String reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDDwh_String reads and writes with its own queries");
	}

	/** every string with its description in the language of the condition languageCode (none where it has no description yet) */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Only the languageCode condition is used; any other condition in the criteria has no
		// effect.
		SelectionCriteria.ConditionObject language = sc == null ? null : sc.getConditionForField("languageCode");
		ArrayList list = new ArrayList();
		// The language sits in the join condition, not in a where clause, so every string stays in
		// the result; with no language the comparison with NULL matches nothing and each string
		// comes back without a description.
		for (Object[] row : SqlHelper.rows("select S.DWH_STRING_ID, S.TABLENAME, S.STRING, D.LANGUAGECODE, D.STRINGDESC, D.SYSTEMUSER_ID, D.TIMESTAMP from DWH_STRING S "
				+ "left join DWH_STRINGDESC D on D.DWH_STRING_ID = S.DWH_STRING_ID and D.LANGUAGECODE = ? order by S.TABLENAME, S.STRING, S.DWH_STRING_ID",
				language == null ? null : language.value)) {
			Dwh_StringDesc desc = new Dwh_StringDesc();
			desc.setDwhStringID(((Number) row[0]).longValue());
			desc.setTableName((String) row[1]);
			desc.setString((String) row[2]);
			desc.setLanguageCode((String) row[3]);
			desc.setStringDesc(row[4]);
			// A string without a description in the language has NULL language, text, user and
			// timestamp; the user then becomes 0.
			desc.setSystemUserID(row[5] == null ? 0 : ((Number) row[5]).longValue());
			desc.setTimestamp((Timestamp) row[6]);
			list.add(desc);
		}
		return list;
	}
}
