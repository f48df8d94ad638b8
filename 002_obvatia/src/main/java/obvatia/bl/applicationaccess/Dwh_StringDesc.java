package obvatia.bl.applicationaccess;

import java.io.Serializable;
import obvatia.bl.IPOChild;

/**
 * Dwh_String Desc of the applicationaccess domain, as its callers use it.
 */
public class Dwh_StringDesc implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private String languageCode;
	private Object stringDesc;

	public Dwh_StringDesc() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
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
}
