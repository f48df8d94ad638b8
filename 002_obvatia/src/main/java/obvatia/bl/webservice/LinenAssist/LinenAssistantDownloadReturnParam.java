/*
 * Pairs a LinenParam with an int status code in one result object; the LinenParam is held by
 * reference, so changes made to it after setLinen show through getLinen.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class LinenAssistantDownloadReturnParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinenParam linen;
	private int statusCode;

	public LinenAssistantDownloadReturnParam() {
	}

	public LinenParam getLinen() {
		return linen;
	}

	public void setLinen(LinenParam linen) {
		this.linen = linen;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
