package obvatia.common;

/**
 * Marks the server common classes: the manifest of the jar that holds this class gives the server
 * common version (see Version.fillServerVersion with VersionEnum.SERVER_COMMON). Creating an
 * instance loads the class, so that its jar is known to the class loader.
 */
public class ManifestCommonDummy {
}
