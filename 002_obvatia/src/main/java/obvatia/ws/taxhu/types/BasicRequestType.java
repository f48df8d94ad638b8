/*
 * Holds the two blocks that every request subclass shares: header carries the request ID and send
 * time, and user carries the login data and request signature. Both stay null until an adapter
 * sets them.
 */
package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The common part of every request sent to the tax authority.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicRequestType")
public class BasicRequestType {

	protected BasicHeaderType header;
	protected UserHeaderType user;

	public BasicHeaderType getHeader() {
		return header;
	}

	public void setHeader(BasicHeaderType header) {
		this.header = header;
	}

	public UserHeaderType getUser() {
		return user;
	}

	public void setUser(UserHeaderType user) {
		this.user = user;
	}
}
