package obvatia.bl;

import java.io.Serializable;

/**
 * A version number major.minor.micro.release, with the hash of the build it belongs to.
 */
public class VersionDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String major;
	private String minor;
	private String micro;
	private String release;
	private String hash;

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getMicro() {
		return micro;
	}

	public void setMicro(String micro) {
		this.micro = micro;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/** major.minor.micro.release, e.g. 5.2.0.13. */
	public String getFullAbsVersion() {
		return toString(true, false, false);
	}

	/**
	 * Two versions are compatible when their major, minor and micro numbers are the same; the
	 * release may differ.
	 */
	public boolean isVersionCompatibleTo(VersionDto other) {
		return other != null && same(major, other.major) && same(minor, other.minor) && same(micro, other.micro);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return toString(true, false, false);
	}

	/**
	 * The version as text, with or without its release, and with the build hash (its first seven
	 * characters when short) in brackets when asked and known.
	 */
	public String toString(boolean withRelease, boolean addHash, boolean shortHash) {
		StringBuilder s = new StringBuilder();
		s.append(major).append('.').append(minor).append('.').append(micro);
		if (withRelease && release != null) {
			s.append('.').append(release);
		}
		if (addHash && hash != null) {
			s.append(" (").append(shortHash && hash.length() > 7 ? hash.substring(0, 7) : hash).append(')');
		}
		return s.toString();
	}
}
