/*
 * JAXB root element of a request that carries only a language code, held in one field that JAXB
 * reads and writes directly.
 */
package obvatia.webservice.generated.xmlbindings.contactcategorylistrequest;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for the list of contact categories.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactCategoryListRequest", propOrder = {"languageCode"})
@XmlRootElement(name = "ContactCategoryListRequest")
public class ContactCategoryListRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String languageCode;

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String value) {
		this.languageCode = value;
	}

	// True for any non-null code and false only for null, so callers can tell an element that was
	// left out from one that was given.
	public boolean isSetLanguageCode() {
		return (this.languageCode != null);
	}

}
