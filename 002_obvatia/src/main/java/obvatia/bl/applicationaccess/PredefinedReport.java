/*
 * Describes a predefined report of a dialog: the Dialogs object it belongs to, a report file name
 * and three description strings, each with its own getter and setter. Nothing falls back from one
 * description to another when one is null, so callers pick the field they need.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class PredefinedReport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialogs;
	private String enDescription;
	private String geDescription;
	private String nlDescription;
	/**
	 * Stored exactly as given; nothing here checks that the file exists or adds a path to the
	 * name.
	 */
	private String rptFileName;

	public PredefinedReport() {
	}

	public PredefinedReport(long id) {
		super(id);
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public String getEnDescription() {
		return enDescription;
	}

	public void setEnDescription(String enDescription) {
		this.enDescription = enDescription;
	}

	public String getGeDescription() {
		return geDescription;
	}

	public void setGeDescription(String geDescription) {
		this.geDescription = geDescription;
	}

	public String getNlDescription() {
		return nlDescription;
	}

	public void setNlDescription(String nlDescription) {
		this.nlDescription = nlDescription;
	}

	public String getRptFileName() {
		return rptFileName;
	}

	public void setRptFileName(String rptFileName) {
		this.rptFileName = rptFileName;
	}
}
