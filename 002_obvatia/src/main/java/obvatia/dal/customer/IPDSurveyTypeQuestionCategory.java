package obvatia.dal.customer;

import obvatia.bl.customer.SurveyTypeQuestionCategory;
import obvatia.dal.IPDPOChild;

/**
 * Data access of SurveyTypeQuestionCategory objects, implemented by PDSurveyTypeQuestionCategory.
 */
public interface IPDSurveyTypeQuestionCategory extends IPDPOChild<SurveyTypeQuestionCategory> {
}
