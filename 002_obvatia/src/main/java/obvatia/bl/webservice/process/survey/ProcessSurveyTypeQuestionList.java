package obvatia.bl.webservice.process.survey;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.bl.webservice.process.ProcessXml;

/**
 * Turns the answer of the survey type question list web service into its XML response.
 */
public class ProcessSurveyTypeQuestionList {

	private ProcessSurveyTypeQuestionList() {
	}

	/** @param data null, one object or a list of them */
	public static String convertToXML(Object data) throws IOException, JAXBException {
		return ProcessXml.convert("SurveyTypeQuestionListResponse", "SurveyTypeQuestion", data);
	}}
