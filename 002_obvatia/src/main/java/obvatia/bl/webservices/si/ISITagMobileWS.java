package obvatia.bl.webservices.si;

import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;

/**
 * The service of the tag app: a web user's login and the look-up of a client's item by its ID code.
 */
public interface ISITagMobileWS {

	SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID) throws Exception;

	SIClientItemDTO retrieveClientItem(long webUserID, String idCode, String versionNumber, String deviceUID) throws Exception;
}
