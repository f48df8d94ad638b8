/*
 * Reads and writes language rows in the LANGUAGES table and keeps a class-wide cache of every
 * language. The constructor fills the inherited CREATE, LOAD, STORE and REMOVE statements, and
 * create, store and remove bind their parameters in the order of those SQL strings. The static
 * list is filled by an unfiltered getCollection, answers load and loadInfo, and is patched by
 * create, store and remove only when it is already loaded. Every access to the list synchronizes
 * on PDLanguage.class, and reset drops it so the next unfiltered read goes back to the database.
 * The remaining lookups query the database directly and never use the cache.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDLanguage extends PersistenceDelegate<Language> implements IPDLanguage {
	
	/**
	 * Shared by all instances and guarded by the PDLanguage.class lock; null means not loaded yet,
	 * not an empty table.
	 */
	private static ArrayList<Language> languages = null;

	public PDLanguage() {
		// The eight placeholders are bound by create in column order, with language_id first.
		CREATE = "insert into LANGUAGES (language_id, code, description, legacylanguagecode, translatedescription, systemuser_id " +
				"	, timestamp, useforsystemuser) values (" + getParams(8) + ")";
		LOAD = "select language_id, code, description, legacylanguagecode, translatedescription, systemuser_id " +
				"	, timestamp, useforsystemuser from LANGUAGES "
				+ "where language_id = ? ";
		// language_id is the last placeholder because it feeds the WHERE clause; store binds it
		// last.
		STORE = "update LANGUAGES set code = ?, description = ?, legacylanguagecode = ?, translatedescription = ?, " +
				"	systemuser_id = ?, timestamp = ?, useforsystemuser = ?  " +
				" where language_id = ? ";
		REMOVE = "delete from LANGUAGES where language_id = ? ";
	}
	
	/**
	 * If ExceptionHandlerServer.handle returns instead of throwing, the method returns null when
	 * the failure came before the list was built, or the rows read up to that point.
	 */
	@Override
	public ArrayList<Language> loadCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList  <Language> languagesLocal= null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select LANGUAGE_ID, CODE, DESCRIPTION ,LEGACYLANGUAGECODE, TRANSLATEDESCRIPTION, " +
			 		"SYSTEMUSER_ID, TIMESTAMP, USEFORSYSTEMUSER from LANGUAGES ";

			String sqlWhere = getSQLWhere(sc);
			// A null from getSQLWhere means no filter; variables are then not bound, since the
			// statement has no placeholders.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
			}
			sqlStatement = sqlStatement.concat(" ORDER BY LANGUAGES.CODE");

			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
            languagesLocal = new ArrayList<Language>(rs.getFetchSize());
			while (rs.next()) {
				Language language = new Language();
				language.setID(rs.getLong(1));
				language.setCode(rs.getString(2));
				language.setDescription(rs.getString(3));
				language.setLegacyLanguageCode(rs.getString(4));
				// Flag columns hold "Y" for true; any other value maps to false.
				language.setTranslateDescription(rs.getString(5).equals("Y"));
				language.setSystemUserID(rs.getLong(6));
				language.setTimestamp(rs.getTimestamp(7));
				language.setUseForSystemUser(rs.getString(8).equals("Y"));
				languagesLocal.add(language);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return languagesLocal;
	}
	
	@Override
	public ArrayList<Language> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		synchronized (PDLanguage.class) {
			// A call with criteria always queries the database and does not touch the cache; only
			// a call without criteria fills the cache and returns a copy of the cached list.
			if (sc != null)
				return loadCollection(sc);
			else if (languages != null) {
				// A copy is returned so callers can change their list without altering the cache.
				return  new ArrayList<Language>(languages);
			} else {
				languages = loadCollection(null);
				// loadCollection may return null after a handled failure, so the cache can stay
				// null here and the next call tries again.
				return languages == null ? null : new ArrayList<Language>(languages);
			}
		}
	}
	
	/**
	 * Fills the given object from the cached entry that indexOf finds through Language.equals, not
	 * from the LOAD statement.
	 */
	@Override
	public void load(Language obj) throws ServerArchipelException {
		synchronized (PDLanguage.class) {
			if (languages == null)
				getCollection(null);
			int index = languages.indexOf(obj);
			// A miss reloads the whole cache once, which picks up rows inserted outside this class
			// since it was filled.
			if (index < 0) {
				languages = loadCollection(null);
				index = languages.indexOf(obj);
			}
			if (index < 0) {
				// A language still missing after the reload is passed to the handler as
				// NO_DATA_FOUND and obj is left unchanged.
				ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
				return;
			}
			Language lang = obj;
			lang.setCode(languages.get(index).getCode());
			lang.setDescription(languages.get(index).getDescription());
			lang.setLegacyLanguageCode(languages.get(index).getLegacyLanguageCode());
			lang.setTranslateDescription(languages.get(index).isTranslateDescription());
			lang.setSystemUserID(languages.get(index).getSystemUserID());
			lang.setTimestamp(languages.get(index).getTimestamp());
			lang.setUseForSystemUser(languages.get(index).isUseForSystemUser());
		}
	}
	
	/**
	 * Same lookup as load, but an unknown language ends in a thrown SQLException instead of a call
	 * to the handler.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Language obj) throws Exception {
		synchronized (PDLanguage.class) {
			if (languages == null)
				getCollection(null);
			int index = languages.indexOf(obj);
			if (index < 0) {
				languages = loadCollection(null);
				index = languages.indexOf(obj);
			}
			if (index < 0)
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			Language lang = obj;
			lang.setCode(languages.get(index).getCode());
			lang.setDescription(languages.get(index).getDescription());
			lang.setLegacyLanguageCode(languages.get(index).getLegacyLanguageCode());
			lang.setTranslateDescription(languages.get(index).isTranslateDescription());
			lang.setSystemUserID(languages.get(index).getSystemUserID());
			lang.setTimestamp(languages.get(index).getTimestamp());
			lang.setUseForSystemUser(languages.get(index).isUseForSystemUser());
		}
	}
	
	@Override
	public long create(PreparedStatement stmt, Language obj, long sysUserID) throws Exception {
		Language lang = obj;
		long id = 0;
		// The key is taken from the next-ID source for LANGUAGES, and the object gets it before
		// the insert runs, so it equals its cache entry by ID.
		id = getTableNextID(Transaction.getConnection(),"LANGUAGES");
		
		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setString(2, lang.getCode());
		stmt.setString(3, lang.getDescription());
		stmt.setString(4, lang.getLegacyLanguageCode());
		stmt.setString(5, lang.isTranslateDescription() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		// The stored timestamp is the server clock at insert time; the object's own timestamp is
		// not written.
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.setString(8, lang.isUseForSystemUser() ? "Y" : "N");
		stmt.execute();
		// The cache is only extended when already loaded; if it is null, the next unfiltered read
		// loads the new row from the table.
		synchronized (PDLanguage.class) {
			if (languages != null)
				languages.add(lang);
		}
		return id;
	}
	
	@Override
	public void store(PreparedStatement stmt, Language obj, long sysUserID) throws Exception {
		Language lang = obj;
		int index = 1;
		stmt.setString(index++, lang.getCode());
		stmt.setString(index++, lang.getDescription());
		stmt.setString(index++, lang.getLegacyLanguageCode());
		stmt.setString(index++, lang.isTranslateDescription() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, lang.isUseForSystemUser() ? "Y" : "N");
		stmt.setLong(index++, obj.getID());

		int rows = stmt.executeUpdate();
		// Zero updated rows means no row had this language_id, reported as NO_DATA_FOUND before
		// the cache is touched.
		if (rows == 0) 
			throw new SQLException("", "",ExceptionHandlerServer.NO_DATA_FOUND);
		synchronized (PDLanguage.class) {
			if (languages != null) {
				// Removing and re-adding replaces the entry equal to lang with the updated object;
				// it now sits at the end, so the cache no longer keeps the ORDER BY CODE order of
				// a fresh load.
				languages.remove(lang);
				languages.add(lang);
			}
		}
	}
	
	@Override
	public void remove(long id) throws ServerArchipelException {
		super.remove(id);
		// A Language built from the ID alone is used as the key for removing the cached entry
		// through equals.
		Language lang = new Language(id);
		synchronized (PDLanguage.class) {
			if (languages != null)
				languages.remove(lang);
		}
	}
	
	/**
	 * Maps a property name to its qualified column, e.g. "name" gives LANGUAGES.DESCRIPTION; any
	 * other name throws IllegalArgumentException, and a null property throws NullPointerException
	 * from equals.
	 */
	public static String getDBColumnByPropertyName(String property)	{
		if (property.equals("code"))
			return "LANGUAGES.CODE";
		else if (property.equals("name"))
			return "LANGUAGES.DESCRIPTION";
		else if (property.equals("legacycode"))
			return "LANGUAGES.LEGACYLANGUAGECODE";
		else if (property.equals("translatedescription"))
			return "LANGUAGES.TRANSLATEDESCRIPTION";
		else if (property.equals("useforsystemuser"))
			return "LANGUAGES.USEFORSYSTEMUSER";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
 	}

	@Override
	public String getDBColumnByProperty(String property) {
		return PDLanguage.getDBColumnByPropertyName(property);
	}

	@Override
	public void reset() {
		synchronized (PDLanguage.class) {
			languages = null;
		}
	}

	/**
	 * Joins CUSTOMER to LANGUAGES through LANGUAGE_ID; with no matching customer the result is a
	 * new, unfilled Language, never null.
	 */
	@Override
	public Language getLanguageForCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = new Language();
		
		try {
			String sqlStatement = "SELECT LANGUAGES.LANGUAGE_ID, LANGUAGES.CODE, LANGUAGES.DESCRIPTION, "
									+ "LANGUAGES.TRANSLATEDESCRIPTION, LANGUAGES.SYSTEMUSER_ID, "
									+ "LANGUAGES.LEGACYLANGUAGECODE, LANGUAGES.TIMESTAMP, LANGUAGES.USEFORSYSTEMUSER "
									+ "FROM LANGUAGES, CUSTOMER "
									+ "WHERE CUSTOMER.CUSTOMER_ID = ? "
									+ "AND LANGUAGES.LANGUAGE_ID = CUSTOMER.LANGUAGE_ID";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				language.setID(rs.getLong(1));
				language.setCode(rs.getString(2));
				language.setDescription(rs.getString(3));
				// Column order differs from loadCollection: position 4 is TRANSLATEDESCRIPTION and
				// 6 is LEGACYLANGUAGECODE.
				language.setTranslateDescription(rs.getString(4).equals("Y"));
				language.setSystemUserID(rs.getLong(5));
				language.setLegacyLanguageCode(rs.getString(6));
				language.setTimestamp(rs.getTimestamp(7));
				language.setUseForSystemUser(rs.getString(8).equals("Y"));
			}
			
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return language;
	}

	@Override
	public Language getDefaultLanguageForMenu(String code)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = null;
		
		try {
			
			// MIN always yields one row, with NULL when nothing matches, so the getObject check
			// below tells a miss from a hit.
			String sqlStatement = "SELECT MIN(LANGUAGE_ID) FROM LANGUAGES WHERE CODE LIKE ? ";
			stmt = con.prepareStatement(sqlStatement);
			// Prefix match: code "en" matches "en" and "en_US" alike, and the lowest LANGUAGE_ID
			// among them is chosen.
			stmt.setString(1, code + "%");

			rs = stmt.executeQuery();
			if (rs.next() && rs.getObject(1) != null) {
				language = new Language();
				language.setID(rs.getLong(1));
				// Only the ID is set here; the object is passed to loadInfo, which answers from
				// the cache.
				loadInfo(language);

			} else {	
				// The first statement is closed before stmt and rs are reassigned, because the
				// finally block closes only the second pair.
				DbUtils.close(rs, stmt);
				
				// With no prefix match, falls back to the language with the lowest ID in the whole
				// table.
				sqlStatement = "SELECT MIN(LANGUAGE_ID) FROM LANGUAGES ";
				stmt = con.prepareStatement(sqlStatement);				

				rs = stmt.executeQuery();
				if (rs.next() && rs.getObject(1) != null) {
					language = new Language();
					language.setID(rs.getLong(1));
					loadInfo(language);
				} else {
					Exception e = new Exception("No languages found !");
					ExceptionHandlerServer.handle(e);					
				}
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		
		return language;		
	}

	@Override
	public ArrayList<Language> getAllLanguagesForCode(String languageCode, String firstCountryToCheckOn)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// This local list hides the static cache; nothing in this method reads or changes the
		// cache.
		ArrayList<Language> languages = null;
		
		try {
			// The exact language_country match is sorted first
			String sqlStatement = "SELECT l.language_id, l.code, l.description, l.translatedescription \n"
					+ "FROM LANGUAGES l \n"
					+ "WHERE l.code LIKE ? \n"
					+ "ORDER BY (CASE WHEN l.code = ? THEN 0 ELSE 1 END) ";
					
			stmt = con.prepareStatement(sqlStatement);				
			
			int idx = 1; 
			stmt.setString(1, languageCode + "%");
			// With languageCode "en" and firstCountryToCheckOn "GB", rows like "en%" are returned
			// and "en_GB" sorts first; the order of the other rows is not specified.
			stmt.setString(2, languageCode + "_" + firstCountryToCheckOn);
			
			rs = stmt.executeQuery();
            languages = new ArrayList<Language>(rs.getFetchSize());

			Language language = null;
			while (rs.next()) {
				// idx restarts at 1 for each row because the columns are read by position.
				idx = 1;
				language = new Language(rs.getLong(idx++));
				language.setCode(rs.getString(idx++));
				language.setDescription(rs.getString(idx++));
				// Only ID, code, description and the translate flag are read; equalsIgnoreCase on
				// the literal also maps a NULL column to false.
				language.setTranslateDescription("Y".equalsIgnoreCase(rs.getString(idx++)));
				
				languages.add(language);
			}			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return languages;
	}

	@Override
	public Language getLanguageForCode(String code)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = null;
		
		try {
			
			// Without an added "%" the LIKE acts as an equality test unless code itself contains
			// wildcards; only the first row returned is used.
			String sqlStatement = "SELECT LANGUAGE_ID FROM LANGUAGES WHERE CODE LIKE ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, code);

			rs = stmt.executeQuery();
			// When no row matches, the method returns null.
			if (rs.next()) {
				language = new Language();
				language.setID(rs.getLong(1));
				loadInfo(language);				
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		
		return language;		
	}

	/**
	 * Returns a Language with only ID and code set, or null when the ID does not exist.
	 */
	@Override
	public Language getLanguageCode(long languageID)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = null;
		
		try {
			String sqlStatement = "SELECT LANGUAGE_ID, CODE FROM LANGUAGES WHERE LANGUAGE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, languageID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				language = new Language();
				language.setID(rs.getLong(1));
				language.setCode(rs.getString(2));
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		
		return language;		
	}
}
