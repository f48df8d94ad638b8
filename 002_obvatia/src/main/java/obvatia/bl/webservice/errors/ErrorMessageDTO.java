package obvatia.bl.webservice.errors;

import java.io.Serializable;

/**
 * The error found while a web service request is checked: its code and the field or detail that
 * goes with it.
 */
public class ErrorMessageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String additionalMessage;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param additionalMessage the field or detail of the error; null leaves the one recorded
	 * @param onlyFirst true keeps an error already recorded, so that only the first error of a
	 *            request is answered
	 */
	public void setCode(String code, String additionalMessage, boolean onlyFirst) {
		if (onlyFirst && this.code != null && !this.code.isEmpty()) {
			return;
		}
		this.code = code;
		if (additionalMessage != null) {
			this.additionalMessage = additionalMessage;
		}
	}

	public String getAdditionalMessage() {
		return additionalMessage;
	}

	public void setAdditionalMessage(String additionalMessage) {
		this.additionalMessage = additionalMessage;
	}
}
