/*
 * Gives subclasses the survey delegates and, once after construction, sets hasWS_SURVEY from
 * whether the session's current plant has the WS_SURVEY module.
 */
package obvatia.bl.webservice.blweb.survey;

import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.dal.customer.IPDSurveyType;
import obvatia.dal.customer.IPDSurveyTypeQuestion;

import javax.annotation.PostConstruct;

/**
 * Base of the survey web services: the module WS_SURVEY and the survey delegates.
 */
public abstract class InterfaceBOSGenericSurvey extends InterfaceBOSGenericWebSrv {

	protected IPDSurveyType pdSurveyType;
	protected IPDSurveyTypeQuestion pdSurveyTypeQuestion;

	protected boolean hasWS_SURVEY = false;

	@PostConstruct
	private void initializeSurvey() {
		try {
			hasWS_SURVEY = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(), "WS_SURVEY");
		} catch (Exception e) {
			// Any failure in reaching the plant's code leaves the module counted as absent.
			hasWS_SURVEY = false;
		}
	}
}
