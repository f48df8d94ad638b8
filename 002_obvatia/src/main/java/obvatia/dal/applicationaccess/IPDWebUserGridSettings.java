package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserGridSettings;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WebUserGridSettings objects.
 */
public interface IPDWebUserGridSettings {

	public void create(WebUserGridSettings wugs) throws ServerArchipelException;

	public WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException;

	public void store(WebUserGridSettings wugs) throws ServerArchipelException;
}
