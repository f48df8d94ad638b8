/*
 * JAXB binding of the answer block: field access maps the four fields to child elements written in
 * propOrder order. The setters store whatever they get, so a response may lack any part, and null
 * fields are omitted when marshalled.
 */
package obvatia.webservice.generated.xmlbindings.absserviceresponse;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer block of every web service: the message answered, OK/WARNING/ERROR, the error code and its text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ABSServiceResponse", propOrder = {"messageID", "responseCode", "code", "message"})
@XmlRootElement(name = "ABSServiceResponse")
public class ABSServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// Field names double as element names and also appear in propOrder, so a rename must be made
	// in both places.
	protected String messageID;
	protected String responseCode;
	protected String code;
	protected String message;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String value) {
		this.messageID = value;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String value) {
		this.responseCode = value;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String value) {
		this.message = value;
	}

}
