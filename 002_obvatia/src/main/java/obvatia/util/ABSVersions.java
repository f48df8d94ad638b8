package obvatia.util;

/**
 * The versions of the bundled libraries that the server checks in the client's jars.
 */
public final class ABSVersions {

	private ABSVersions() {
	}

	/** The version of the layout library (jbcl) the program is built with. */
	public static String getJbclVersion() {
		return "1.0";
	}
}
