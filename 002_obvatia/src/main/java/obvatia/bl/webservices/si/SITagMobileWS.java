/*
 * Serves two calls from a mobile tagging app: a login that checks a web user's credentials and
 * account, and an ID-code lookup that returns the residential items matching a code. Both calls
 * delegate to persistence objects held in fields for users, user customers, residential items and
 * portal events. Results go back as DTOs, and every outcome sets an error code, with "OK" meaning
 * success. Login runs its checks in a fixed order and stops at the first failure, so each failed
 * response carries only its own code. Prototype scope makes Spring create a new instance for each
 * injection request.
 */
package obvatia.bl.webservices.si;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.WebEventType;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIUniqueResidentialItemDTO;
import obvatia.dto.si.SIWebUserDTO;
import obvatia.util.ABSCripto;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SITagMobileWS implements ISITagMobileWS, MethodObject {

	/**
	 * Persistence collaborators used by both methods; they must be set before either method is
	 * called, or the first call through them throws a NullPointerException.
	 */
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	private IPDWEBUser pdWebUser;
	private IPDWEBUserCustomer pdWebUserCustomer;
	private IPDWebPortalEvent pdWebPortalEvent;

	public SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword,
			String deviceUID) throws Exception {

		SIWebUserDTO responseDTO = new SIWebUserDTO();

		WEBUser webUser = null;

		// WU001 is returned when no user exists for the login name, before any password check.
		webUser = pdWebUser.getWebUserSILogin(webUserLoginName);

		if (webUser == null) {
			responseDTO.setErrorCode("WU001");
			return responseDTO;
		}

		// The verification scheme is chosen per user from its stored encryption setting, so users
		// stored under different schemes each verify against their own format.
		ABSEncryption absEncryption = new ABSEncryptionFactory()
				.getABSEncryption(webUser.getPasswordEncryption());

		// The client sends the password encrypted; it is decrypted with ABSCripto and then
		// compared with the stored value, with the user ID also passed to verify.
		boolean verify = absEncryption.verify(ABSCripto.decryptPassword(webUserPassword),
				webUser.getEncryptedPassword(), webUser.getID());

		if (!verify) {
			responseDTO.setErrorCode("WU005");
			return responseDTO;
		}

		// The active and read-only checks run only after the password has verified, so WU002 and
		// WU003 are returned only to callers who gave the right password.
		if (!webUser.isActive()) {
			responseDTO.setErrorCode("WU002");
			return responseDTO;
		}

		if (webUser.isReadOnly()) {
			responseDTO.setErrorCode("WU003");
			return responseDTO;
		}

		ArrayList<LACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForLA(webUser
				.getID());

		// A null list and an empty list both give WU004, since a user without customers cannot log
		// in.
		if (customers == null || customers.size() == 0) {
			responseDTO.setErrorCode("WU004");
			return responseDTO;
		}

		// The login event is written only after every check passes, so failed logins leave no
		// login event.
		pdWebPortalEvent.createWebPortalEventForSITagMobileApp(webUser.getID(),
				WebEventType.SITAG_MOBILE_LOGIN, "Login");

		responseDTO.setWebUserID(webUser.getID());
		responseDTO.setNrOfCustomers(customers.size());
		responseDTO.setAbsInterfaceVersion("1");

		// The device ID is stored only on a successful login.
		pdWebUser.updatePhoneId(webUser.getID(), deviceUID, false, false);

		responseDTO.setErrorCode("OK");

		return responseDTO;
	}

	public SIClientItemDTO retrieveClientItem(long webUserID, String idCode, String versionNumber,
			String deviceUID) throws Exception {

		SIClientItemDTO clientItemDTO = new SIClientItemDTO();

		// The scan event is written before the lookup, so every scan is logged, including scans
		// that match nothing.
		pdWebPortalEvent
				.createWebPortalEventForSITagMobileApp(webUserID,
						WebEventType.SITAG_MOBILE_IDCODE_SCAN, "ID Code Scan:" + idCode);

		List<SIUniqueResidentialItemDTO> unqResItems = pdUniqueResidentialItem
				.retrieveUniqueResItemsForSIApp(webUserID, idCode);

		// When nothing matches, the DTO carries only WU006 and its item list is left unset.
		if (unqResItems == null || unqResItems.size() == 0) {
			clientItemDTO.setErrorCode("WU006");
		} else {
			clientItemDTO.setUniqueResidentialItems(unqResItems);
			clientItemDTO.setErrorCode("OK");
		}

		return clientItemDTO;
	}
}
