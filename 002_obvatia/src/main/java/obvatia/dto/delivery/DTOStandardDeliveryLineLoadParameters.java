/*
 * Bundles the options for loading standard delivery lines: a customer ID, a date, an ID, a web
 * user language ID, and the flags endPLPC, fromWeb, line, loadAditional, loadPLPC and
 * onlyForProcBU. On construction every field is at its Java default of 0, false or null. Callers
 * set what they need through the setters before passing the object on.
 */
package obvatia.dto.delivery;

import java.io.Serializable;
import java.util.Date;

public class DTOStandardDeliveryLineLoadParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private long custID;
	/**
	 * A java.sql.Date, not the imported java.util.Date. A caller holding a java.util.Date d
	 * converts it first, for example new java.sql.Date(d.getTime()).
	 */
	private java.sql.Date date;
	private boolean endPLPC;
	private boolean fromWeb;
	private long id;
	private boolean line;
	private boolean loadAditional;
	private boolean loadPLPC;
	private boolean onlyForProcBU;
	private long webUserLanguageID;

	public DTOStandardDeliveryLineLoadParameters() {
	}

	public long getCustID() {
		return custID;
	}

	public void setCustID(long custID) {
		this.custID = custID;
	}

	public java.sql.Date getDate() {
		return date;
	}

	public void setDate(java.sql.Date date) {
		this.date = date;
	}

	public boolean isEndPLPC() {
		return endPLPC;
	}

	public void setEndPLPC(boolean endPLPC) {
		this.endPLPC = endPLPC;
	}

	public boolean isFromWeb() {
		return fromWeb;
	}

	/**
	 * The accessor pair is named getId/setId, which makes the bean property "id".
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isLine() {
		return line;
	}

	public void setLine(boolean line) {
		this.line = line;
	}

	public boolean isLoadAditional() {
		return loadAditional;
	}

	public void setLoadAditional(boolean loadAditional) {
		this.loadAditional = loadAditional;
	}

	public boolean isLoadPLPC() {
		return loadPLPC;
	}

	public void setLoadPLPC(boolean loadPLPC) {
		this.loadPLPC = loadPLPC;
	}

	public boolean isOnlyForProcBU() {
		return onlyForProcBU;
	}

	public void setOnlyForProcBU(boolean onlyForProcBU) {
		this.onlyForProcBU = onlyForProcBU;
	}

	public long getWebUserLanguageID() {
		return webUserLanguageID;
	}

	public void setWebUserLanguageID(long webUserLanguageID) {
		this.webUserLanguageID = webUserLanguageID;
	}
}
