package obvatia.bl;

/**
 * The parts of the application server whose versions are read from the manifest of their jar,
 * each with the class that marks its jar.
 */
public enum VersionEnum {
	/** the server implementation, started with its window */
	SERVER_IMPL("obvatia.forms.MainUI"),
	/** the server API */
	SERVER_API("obvatia.api.ManifestApiDummy"),
	/** the classes shared by server and client */
	SERVER_COMMON("obvatia.common.ManifestCommonDummy");

	private final String classToInstantiate;

	VersionEnum(String classToInstantiate) {
		this.classToInstantiate = classToInstantiate;
	}

	/** @return the name of the class whose jar manifest holds the version */
	public String getClassToInstantiate() {
		return classToInstantiate;
	}
}
