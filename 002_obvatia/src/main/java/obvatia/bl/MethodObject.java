package obvatia.bl;

/**
 * Marker for the server-side process and helper objects (scheduled processes, generators,
 * dynamic SQL helpers) that are created as Spring beans and started by their own methods.
 */
public interface MethodObject {
}
