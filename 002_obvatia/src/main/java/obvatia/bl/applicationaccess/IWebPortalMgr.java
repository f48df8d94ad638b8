package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;

/**
 * The manager of the thin client (web portal), implemented by WebPortalMgr. It declares no method of its own.
 */
public interface IWebPortalMgr extends IGenericManager {
}
