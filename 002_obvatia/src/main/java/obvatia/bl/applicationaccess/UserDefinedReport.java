/*
 * Describes a report with a description, a report file name, a flag for use as an invoice appendix
 * and a list of user groups.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class UserDefinedReport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private String rptFileName;
	private boolean useAsInvoiceAppendix;
	/**
	 * A raw list: the element type is not checked here, and the setter keeps the very list it is
	 * given, so changes made by the caller show through getUserGroups.
	 */
	private ArrayList userGroups;

	public UserDefinedReport() {
	}

	public String getDescription() {
		return description;
	}

	public String getRptFileName() {
		return rptFileName;
	}

	public boolean isUseAsInvoiceAppendix() {
		return useAsInvoiceAppendix;
	}

	public ArrayList getUserGroups() {
		return userGroups;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRptFileName(String rptFileName) {
		this.rptFileName = rptFileName;
	}

	public void setUserGroups(ArrayList userGroups) {
		this.userGroups = userGroups;
	}

	public void setUseAsInvoiceAppendix(boolean useAsInvoiceAppendix) {
		this.useAsInvoiceAppendix = useAsInvoiceAppendix;
	}
}
