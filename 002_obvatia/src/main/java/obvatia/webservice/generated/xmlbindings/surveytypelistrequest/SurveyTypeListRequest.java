/*
 * Sends one optional active-only flag as the root element of a survey type list request; the
 * Boolean stays null, and is not written, until its setter is called.
 */
package obvatia.webservice.generated.xmlbindings.surveytypelistrequest;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for the list of survey types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurveyTypeListRequest", propOrder = {"activeOnly"})
@XmlRootElement(name = "SurveyTypeListRequest")
public class SurveyTypeListRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Boolean activeOnly;

	// An unset flag reads as false; isSetActiveOnly shows whether one will be sent.
	public boolean isActiveOnly() {
		return activeOnly == null ? false : activeOnly;
	}

	public void setActiveOnly(boolean value) {
		this.activeOnly = value;
	}

	public boolean isSetActiveOnly() {
		return (this.activeOnly != null);
	}

}
