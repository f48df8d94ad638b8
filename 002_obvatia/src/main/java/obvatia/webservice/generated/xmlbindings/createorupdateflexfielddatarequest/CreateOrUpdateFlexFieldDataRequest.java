/*
 * Holds four strings, marshalled in the order dialog, entity code, flex fields code and value, as
 * the root element of a request that sets one flex field value. None of the fields has a presence
 * check, so a null field simply produces no element.
 */
package obvatia.webservice.generated.xmlbindings.createorupdateflexfielddatarequest;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to set the value of a flex field of one entity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateOrUpdateFlexFieldDataRequest", propOrder = {"dialog", "entityCode", "flexFieldsCode", "value"})
@XmlRootElement(name = "CreateOrUpdateFlexFieldDataRequest")
public class CreateOrUpdateFlexFieldDataRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String dialog;
	protected String entityCode;
	protected String flexFieldsCode;
	protected String value;

	public String getDialog() {
		return dialog;
	}

	public void setDialog(String value) {
		this.dialog = value;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String value) {
		this.entityCode = value;
	}

	public String getFlexFieldsCode() {
		return flexFieldsCode;
	}

	public void setFlexFieldsCode(String value) {
		this.flexFieldsCode = value;
	}

	public String getValue() {
		return value;
	}

	// The parameter has the same name as the field, which is why the assignment needs this to
	// reach the field.
	public void setValue(String value) {
		this.value = value;
	}

}
