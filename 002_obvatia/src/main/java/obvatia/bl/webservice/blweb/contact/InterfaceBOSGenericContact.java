/*
 * Subclass handlers call these checks on request values: each one hands back the looked-up or
 * given value, or throws ABSWebServiceException naming the field and the value sent, ABS005 for an
 * unknown reference and ABS004 for a rejected e-mail address. The post-construct hook sets
 * hasWS_CONTACT once, from the module list of the session's current plant.
 */
package obvatia.bl.webservice.blweb.contact;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDContactPersonFunction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ValidateEmailException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.annotation.PostConstruct;

/**
 * Base of the contact web services (contact persons, their functions, contact categories): the
 * module WS_CONTACT and the checks of language, function and e-mail address.
 */
public abstract class InterfaceBOSGenericContact extends InterfaceBOSGenericWebSrv {

	protected IPDContactPerson pdContactPerson;
	protected IPDContactPersonFunction pdContactPersonFunction;
	protected IPDContactCategory pdContactCategory;

	/**
	 * Stays false unless the post-construct lookup finds the module.
	 */
	protected boolean hasWS_CONTACT = false;

	@PostConstruct
	private void initializeContact() {
		try {
			hasWS_CONTACT = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(), "WS_CONTACT");
		} catch (Exception e) {
			// Any failure on the way from the session to its business unit, plant and code, such
			// as a session with no current business unit, counts as the module being absent
			// instead of failing construction.
			hasWS_CONTACT = false;
		}
	}

	/** @return the language of that code */
	protected Language validateLanguageCode(String languageCode) throws ABSWebServiceException, ServerArchipelException {
		// A null code skips the lookup, and a language with an ID of 0 or less counts as not
		// found.
		Language language = languageCode == null ? null : pdLanguage.getLanguageForCode(languageCode);
		if (language == null || language.getID() <= 0) {
			throw new ABSWebServiceException("ABS005", "LanguageCode " + languageCode);
		}
		return language;
	}

	/** @return the contact person function of that code */
	protected ContactPersonFunction validateContactPersonFunction(String code) throws ABSWebServiceException, ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CODE", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
		ArrayList<ContactPersonFunction> functions = pdContactPersonFunction.getCollection(sc);
		if (functions == null || functions.isEmpty()) {
			throw new ABSWebServiceException("ABS005", "ContactPersonFunctionCode " + code);
		}
		// When several functions share the code, the first one the delegate returns is used.
		return functions.get(0);
	}

	/** @return the e-mail address(es), checked as the forms check them */
	protected String validateEmailAddress(String emailAddress) throws ABSWebServiceException {
		// An address is optional, so null or empty is returned without any check.
		if (emailAddress == null || emailAddress.isEmpty()) {
			return emailAddress;
		}
		try {
			ABSUtil.validateMultipleEmailAddresses(emailAddress);
		} catch (ValidateEmailException e) {
			// The whole string sent is echoed, even when only one of several addresses fails.
			throw new ABSWebServiceException("ABS004", "Email " + emailAddress);
		}
		return emailAddress;
	}
}
