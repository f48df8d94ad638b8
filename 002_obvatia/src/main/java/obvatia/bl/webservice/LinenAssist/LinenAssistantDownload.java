/*
 * Wraps a Download together with an int status code, both set and read through plain accessors;
 * linen is null and statusCode 0 until set.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class LinenAssistantDownload implements Serializable {

	private static final long serialVersionUID = 1L;

	private Download linen;
	private int statusCode;

	public LinenAssistantDownload() {
	}

	public Download getLinen() {
		return linen;
	}

	public void setLinen(Download linen) {
		this.linen = linen;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
