/*
 * Declares data access for SurveyTypeQuestion records: the generic operations of IPDPOChild plus
 * one lookup keyed by a survey code.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.IPDPOChild;

/**
 * Data access of SurveyTypeQuestion objects, implemented by PDSurveyTypeQuestion.
 */
public interface IPDSurveyTypeQuestion extends IPDPOChild<SurveyTypeQuestion> {

	/**
	 * Returns a typed list, so callers need no cast, and reports failures as
	 * ServerArchipelException.
	 */
	ArrayList<SurveyTypeQuestion> getSurveyTypeQuestionsForSurveyCode(String surveyCode) throws ServerArchipelException;
}
