package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Web User Dialog of the applicationaccess domain, as its callers use it.
 */
public class WebUserDialog extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private String reportLayoutParameter;
	private WebMenuDialog webMenuDialog;
	private Object webUser;

	public WebUserDialog() {
	}

	public WebUserDialog(long id, long id2) {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getReportLayoutParameter() {
		return reportLayoutParameter;
	}

	public void setReportLayoutParameter(String reportLayoutParameter) {
		this.reportLayoutParameter = reportLayoutParameter;
	}

	public WebMenuDialog getWebMenuDialog() {
		return webMenuDialog;
	}

	public Object getWebUser() {
		return webUser;
	}
}
