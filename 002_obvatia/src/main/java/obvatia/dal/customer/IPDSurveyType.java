package obvatia.dal.customer;

import obvatia.bl.customer.SurveyType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SurveyType objects, implemented by PDSurveyType.
 */
public interface IPDSurveyType extends IPersistenceDelegate<SurveyType> {
}
