package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;

/**
 * The manager of the thin client (web portal), implemented by WebPortalMgr. No file of these parts calls it
 * through this interface, so it declares no method of its own yet.
 */
public interface IWebPortalMgr extends IGenericManager {
}
