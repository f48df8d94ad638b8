package obvatia.bl.uhf;

import obvatia.bl.IGenericManager;

/**
 * The manager of the UHF readers that the server's remote bridge hands out (AppServer.getTarget). No file of
 * these parts calls a method on it yet and its implementing manager is still missing.
 */
public interface IUhfMgr extends IGenericManager {
}
