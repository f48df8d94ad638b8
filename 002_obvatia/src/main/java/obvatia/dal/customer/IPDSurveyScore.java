package obvatia.dal.customer;

import obvatia.bl.customer.SurveyScore;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SurveyScore objects, implemented by PDSurveyScore.
 */
public interface IPDSurveyScore extends IPersistenceDelegate<SurveyScore> {
}
