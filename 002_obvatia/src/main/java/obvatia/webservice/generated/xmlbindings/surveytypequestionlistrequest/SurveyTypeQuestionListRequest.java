/*
 * Carries the code of one survey type as the root element of a request for that type's questions.
 */
package obvatia.webservice.generated.xmlbindings.surveytypequestionlistrequest;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for the questions of a survey type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurveyTypeQuestionListRequest", propOrder = {"surveyTypeCode"})
@XmlRootElement(name = "SurveyTypeQuestionListRequest")
public class SurveyTypeQuestionListRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String surveyTypeCode;

	public String getSurveyTypeCode() {
		return surveyTypeCode;
	}

	public void setSurveyTypeCode(String value) {
		this.surveyTypeCode = value;
	}

	// False while the code is null, including after setSurveyTypeCode(null); the code is then left
	// out of the XML.
	public boolean isSetSurveyTypeCode() {
		return (this.surveyTypeCode != null);
	}

}
