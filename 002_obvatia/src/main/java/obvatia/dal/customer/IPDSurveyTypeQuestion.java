package obvatia.dal.customer;

import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.IPDPOChild;

/**
 * Data access of SurveyTypeQuestion objects, implemented by PDSurveyTypeQuestion.
 */
public interface IPDSurveyTypeQuestion extends IPDPOChild<SurveyTypeQuestion> {
}
