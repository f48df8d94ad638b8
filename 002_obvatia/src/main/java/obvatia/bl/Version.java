package obvatia.bl;

import java.util.List;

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
