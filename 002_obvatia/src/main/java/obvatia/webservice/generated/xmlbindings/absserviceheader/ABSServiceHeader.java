/*
 * JAXB binding of the header element: with field access, JAXB reads and writes the six protected
 * fields directly, bypassing the accessors, and marshals them as child elements in propOrder
 * order. The accessors only get and set, with no checks, so any field may stay null, and a null
 * field is left out of the XML.
 */
package obvatia.webservice.generated.xmlbindings.absserviceheader;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Header of every web service request: which message, which function and transaction type, and who sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ABSServiceHeader", propOrder = {"messageID", "transactionType", "function", "application", "customer", "webuser"})
@XmlRootElement(name = "ABSServiceHeader")
public class ABSServiceHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	// Each field name is its element name, as no annotation renames it; renaming a field means
	// editing propOrder too, or JAXB rejects the class.
	protected String messageID;
	protected String transactionType;
	protected String function;
	protected String application;
	protected String customer;
	protected String webuser;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String value) {
		this.messageID = value;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String value) {
		this.transactionType = value;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String value) {
		this.function = value;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String value) {
		this.application = value;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String value) {
		this.customer = value;
	}

	public String getWebuser() {
		return webuser;
	}

	public void setWebuser(String value) {
		this.webuser = value;
	}

}
