/*
 * A persistent child row holding per-table settings under a Dwh_Settings parent: a database flag,
 * a fact flag, a load flag, a source system number and a table name.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class Dwh_SettingsPerTable extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a single space, and any char set is kept as given.
	 */
	private char dbFlag = ' ';
	private Dwh_Settings dwhSettings;
	private boolean isFactYN;
	/**
	 * A Boolean object, unlike isFactYN, so it can be null, and isLoadYN returns null when no
	 * value has been set.
	 */
	private Boolean loadYN;
	private int sourceSystem;
	private String tableName;

	public Dwh_SettingsPerTable() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isIsFactYN() {
		return isFactYN;
	}

	public Boolean isLoadYN() {
		return loadYN;
	}

	public void setLoadYN(Boolean loadYN) {
		this.loadYN = loadYN;
	}

	public int getSourceSystem() {
		return sourceSystem;
	}

	public String getTableName() {
		return tableName;
	}

	public Dwh_Settings getDwhSettings() {
		return dwhSettings;
	}

	public void setDwhSettings(Dwh_Settings dwhSettings) {
		this.dwhSettings = dwhSettings;
	}
}
