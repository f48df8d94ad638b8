package obvatia.bl;

/**
 * Marker for the server-side process and helper objects (scheduled processes, generators,
 * dynamic SQL helpers) that are created as Spring beans and started by their own methods.
 */
public interface MethodObject {

	/**
	 * @return the bean (transactional proxy) of this object's class, so that calls through it start
	 *         the transactions its methods are annotated with
	 */
	@SuppressWarnings("unchecked")
	default <T> T self(T thisObject) {
		return (T) Main.getBean(thisObject.getClass());
	}
}
