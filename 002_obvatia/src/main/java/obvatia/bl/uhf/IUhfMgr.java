package obvatia.bl.uhf;

import obvatia.bl.IGenericManager;

/**
 * The manager of the UHF readers that the server's remote bridge hands out (AppServer.getTarget). It declares
 * no method of its own, and no class implements it.
 */
public interface IUhfMgr extends IGenericManager {
}
