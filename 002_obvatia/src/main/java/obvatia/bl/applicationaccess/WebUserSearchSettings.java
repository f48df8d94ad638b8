/*
 * Keeps one saved search setting for a web user as page, property and value strings; like the grid
 * settings it is Serializable but has no ID field of its own.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import obvatia.bl.customer.WEBUser;

public class WebUserSearchSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three strings are stored as given and start null, so an unset value cannot be told apart
	 * from one set to null.
	 */
	private String page;
	private String property;
	private String value;
	private WEBUser webUser;

	public WebUserSearchSettings() {
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
