/*
 * Holds one row as plain get/set properties with no checks or derived values, and implements
 * IPOChild through its database flag accessors. Being Serializable, it serializes its Timestamp
 * and whatever object stringDesc holds along with it.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Timestamp;

import obvatia.bl.IPOChild;

/**
 * A data-warehouse string (DWH_STRING) with its description in one language (DWH_STRINGDESC); the language
 * code is null while the string has no description in the language.
 */
public class Dwh_StringDesc implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank space, so a row that no caller has flagged carries ' ' rather than the
	 * char default of zero.
	 */
	private char dbFlag = ' ';
	private long dwhStringID;
	private String tableName;
	private String string;
	private String languageCode;
	/**
	 * Typed as Object, so any value can be stored and callers must cast it; serializing this row
	 * fails with NotSerializableException if the value is not serializable.
	 */
	private Object stringDesc;
	private long systemUserID;
	private Timestamp timestamp;

	public Dwh_StringDesc() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public long getDwhStringID() {
		return dwhStringID;
	}

	public void setDwhStringID(long dwhStringID) {
		this.dwhStringID = dwhStringID;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public Object getStringDesc() {
		return stringDesc;
	}

	public void setStringDesc(Object stringDesc) {
		this.stringDesc = stringDesc;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
