package obvatia.bl.webservice.process.survey;

import java.io.Serializable;

/**
 * Process Survey Type Question List of the survey domain, as its callers use it.
 */
public class ProcessSurveyTypeQuestionList implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessSurveyTypeQuestionList() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
