package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The common part of every answer: the header and the outcome (funcCode OK, WARN or ERROR, with an error code and message).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicResponseType")
public class BasicResponseType {

	protected BasicHeaderType header;
	protected String funcCode;
	protected String errorCode;
	protected String message;

	public BasicHeaderType getHeader() {
		return header;
	}

	public void setHeader(BasicHeaderType header) {
		this.header = header;
	}

	public String getFuncCode() {
		return funcCode;
	}

	public void setFuncCode(String funcCode) {
		this.funcCode = funcCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
