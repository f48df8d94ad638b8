package obvatia.util;

import java.io.File;

/**
 * The working folders of the programs. All lie under one base folder: the install folder given to
 * initFolderSettings(installFolder), else the current directory (user.dir). Every getter returns a
 * path that ends with the file separator, so callers append file names directly.
 * <ul>
 * <li>config/, log/, bin/, license/, printjobs/&lt;plant&gt;/</li>
 * <li>sqlscripts/, sqlscripts/completed/, sqlscripts/log/, sqlscripts/createdatabase/</li>
 * <li>user/&lt;user.name&gt;/config/, log/, printjobs/, reports/ for the settings of the logged on OS user</li>
 * </ul>
 */
public class ABSFolders {

	private static final ABSFolders INSTANCE = new ABSFolders();
	/** Shared by every instance: MainUI keeps its own instance, the rest use getInstance(). */
	private static volatile String baseFolder = withSeparator(System.getProperty("user.dir"));
	private static volatile boolean reportServerInstance;

	public static ABSFolders getInstance() {
		return INSTANCE;
	}

	/** Base folder: the current directory. */
	public void initFolderSettings() {
		baseFolder = withSeparator(System.getProperty("user.dir"));
	}

	/** Base folder: the install folder. */
	public void initFolderSettings(String installFolder) {
		baseFolder = withSeparator(new File(installFolder).getAbsolutePath());
	}

	public void setReportServerInstance(boolean reportServer) {
		reportServerInstance = reportServer;
	}

	public boolean isReportServerInstance() {
		return reportServerInstance;
	}

	public String getConfigFolder() {
		return baseFolder + "config" + File.separator;
	}

	public String getLogFolder() {
		return baseFolder + "log" + File.separator;
	}

	public String getBinFolder() {
		return baseFolder + "bin" + File.separator;
	}

	public String getLicenseFolder() {
		return baseFolder + "license" + File.separator;
	}

	public String getPrintJobsFolder(String plantCode) {
		return baseFolder + "printjobs" + File.separator + (plantCode == null ? "" : plantCode.trim() + File.separator);
	}

	public String getSQLScriptsFolder() {
		return baseFolder + "sqlscripts" + File.separator;
	}

	public String getSQLScriptsCompletedFolder() {
		return getSQLScriptsFolder() + "completed" + File.separator;
	}

	public String getSQLScriptsLogFolder() {
		return getSQLScriptsFolder() + "log" + File.separator;
	}

	public String getSQLScriptsCreateDatabaseFolder() {
		return getSQLScriptsFolder() + "createdatabase" + File.separator;
	}

	public String getUserConfigFolder() {
		return getUserFolder() + "config" + File.separator;
	}

	public String getUserLogFolder() {
		return getUserFolder() + "log" + File.separator;
	}

	public String getUserPrintJobsFolder() {
		return getUserFolder() + "printjobs" + File.separator;
	}

	public String getUserReportsFolder() {
		return getUserFolder() + "reports" + File.separator;
	}

	public String getUserFolder() {
		return baseFolder + "user" + File.separator + System.getProperty("user.name", "default") + File.separator;
	}

	private static String withSeparator(String folder) {
		return folder.endsWith(File.separator) ? folder : folder + File.separator;
	}
}
