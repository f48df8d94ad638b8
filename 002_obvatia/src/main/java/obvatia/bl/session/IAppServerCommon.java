package obvatia.bl.session;

/**
 * What the application server and the client's proxy of it both answer: the server in its own
 * session, the proxy for the client's logged-in session.
 */
public interface IAppServerCommon {

	/**
	 * The session of the caller; the server itself has none to hand out.
	 */
	UserSession getUserSession();

	String getDatabaseCode();

	String getCompanyShortName();

	String getSysUserName(long sysUserID);

	/**
	 * True when the licence holds the module for the plant and it has not expired.
	 */
	boolean hasModule(String plantCode, String moduleCode);

	/**
	 * The name of a file on the server without its folder.
	 */
	String getFileName(String pathOnServer);
}
