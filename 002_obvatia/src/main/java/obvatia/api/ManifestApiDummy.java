package obvatia.api;

/**
 * Marks the server API classes: the manifest of the jar that holds this class gives the server API
 * version (see Version.fillServerVersion with VersionEnum.SERVER_API). Creating an instance loads
 * the class, so that its jar is known to the class loader.
 */
public class ManifestApiDummy {
}
