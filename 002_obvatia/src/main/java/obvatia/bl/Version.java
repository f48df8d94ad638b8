package obvatia.bl;

import obvatia.proxy.MobileAppCode;
import obvatia.util.MessageQueueThread;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

/**
 * The versions of the running program: the version given on the command line (-ABSVERSION:),
 * which replaces the one read from the jar manifests, and the checks between base and patch
 * versions of the program's modules. Each list holds the base version first and, when there is
 * one, the patch version second.
 */
public class Version {

	private static final Version instance = new Version();

	private VersionDto versionManualArgument;

	public static Version getInstance() {
		return instance;
	}

	public VersionDto getVersionManualArgument() {
		return versionManualArgument;
	}

	public void setManualVersionArgument(VersionDto version) {
		this.versionManualArgument = version;
	}

	/**
	 * @return the version of the server part: the Implementation-Version of the manifest of the jar
	 *         that holds the part's class (0.0.0 when it has none, as in a build from classes)
	 */
	public ArrayList<VersionDto> fillServerVersion(MessageQueueThread log, VersionEnum part) {
		ArrayList<VersionDto> versions = fillVersion(log, part.getClassToInstantiate());
		if (versions == null) {
			versions = new ArrayList<VersionDto>(1);
			versions.add(parse("0.0.0"));
		}
		return versions;
	}

	/** @return the version of the server's resources (the jar of the resource bundles) */
	public VersionDto fillResourcesVersion(MessageQueueThread log) {
		return fillServerVersion(log, VersionEnum.SERVER_IMPL).get(0);
	}

	/**
	 * @param module 15 the mail API; the SNMP agent (13), the fax API (14) and the tools (16) are not
	 *            part of this program
	 * @return the version of the module's jar, null when the module is not installed
	 */
	public ArrayList<VersionDto> fillVersion(MessageQueueThread log, int module) {
		return module == 15 ? fillVersion(log, "obvatia.mail.MailSender") : null;
	}

	/** @return the version in the manifest of the jar holding the class, null when none */
	private ArrayList<VersionDto> fillVersion(MessageQueueThread log, String className) {
		try {
			Class<?> c = Class.forName(className, false, Version.class.getClassLoader());
			URL source = c.getProtectionDomain().getCodeSource() == null ? null : c.getProtectionDomain().getCodeSource().getLocation();
			if (source == null || !source.getPath().endsWith(".jar"))
				return null;
			try (InputStream in = new URL("jar:" + source + "!/META-INF/MANIFEST.MF").openStream()) {
				String v = new Manifest(in).getMainAttributes().getValue("Implementation-Version");
				if (v == null)
					return null;
				ArrayList<VersionDto> versions = new ArrayList<VersionDto>(1);
				versions.add(parse(v));
				return versions;
			}
		} catch (Exception e) {
			if (log != null)
				log.add("No version found for " + className + ": " + e);
			return null;
		}
	}

	/** @return the version of "major.minor.micro[.release]" */
	private static VersionDto parse(String text) {
		String[] p = text.trim().split("[.]");
		VersionDto v = new VersionDto();
		v.setMajor(p[0]);
		v.setMinor(p.length > 1 ? p[1] : "0");
		v.setMicro(p.length > 2 ? p[2] : "0");
		v.setRelease(p.length > 3 ? p[3] : null);
		return v;
	}

	/** sets the database version from the column names of ABSSOLUTEDBVERSION: major.minor.micro, release */
	public void setDBVersion(VersionDto version, String column1, String column2, String column3) {
		VersionDto v = parse(column1.replaceAll("[^0-9.]", ".").replaceAll("^[.]+|[.]+$", "").replaceAll("[.]+", "."));
		version.setMajor(v.getMajor());
		version.setMinor(v.getMinor());
		version.setMicro(v.getMicro());
		version.setRelease(column2);
		version.setHash(column3);
	}

	/** sets the Oracle version from its text, for example 19.0.0.0.0 */
	public void setOracleVersion(VersionDto version, String text) {
		VersionDto v = parse(text);
		version.setMajor(v.getMajor());
		version.setMinor(v.getMinor());
		version.setMicro(v.getMicro());
		version.setRelease(v.getRelease());
	}

	/**
	 * Whether the version that a mobile app sends may exchange data with this server. No minimum
	 * version of the apps is defined anywhere (no setting or table holds one), so the plainest
	 * check is kept: the app must send a version (the route assistant's service reads a version
	 * that is not a number as 1.0).
	 */
	public static boolean isAndroidAppVersionCompatible(MobileAppCode app, String appVersion) {
		return appVersion != null && appVersion.trim().length() > 0;
	}

	/** A module's patch, when there is one, must be compatible with its base version. */
	public static boolean compareBaseAndPatchVersions(List<VersionDto> versions) {
		return versions.size() < 2 || versions.get(1).isVersionCompatibleTo(versions.get(0));
	}

	/**
	 * Two modules fit when their base versions are compatible and, unless revisions are not
	 * checked, built from the same hash; when both have a patch, the patches must fit alike.
	 */
	public static boolean compareVersions(List<VersionDto> versions1, List<VersionDto> versions2, boolean noRevision) {
		for (int i = 0; i < Math.min(versions1.size(), versions2.size()); i++) {
			VersionDto v1 = versions1.get(i);
			VersionDto v2 = versions2.get(i);
			if (!v1.isVersionCompatibleTo(v2)) {
				return false;
			}
			if (!noRevision && v1.getHash() != null && v2.getHash() != null && !v1.getHash().equals(v2.getHash())) {
				return false;
			}
		}
		return true;
	}
}
