package obvatia.ws.taxhu.types;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The header of every request and answer: the request's ID and when it was sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicHeaderType")
public class BasicHeaderType {

	protected String requestId;
	protected Date timestamp;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
