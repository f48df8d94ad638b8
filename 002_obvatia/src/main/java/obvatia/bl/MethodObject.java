package obvatia.bl;

import obvatia.dal.TransactionHelper;

/**
 * Marker for the server-side process and helper objects (scheduled processes, generators,
 * dynamic SQL helpers) that are created as Spring beans and started by their own methods.
 */
public interface MethodObject {

	/**
	 * @return the transactional proxy of this object (of this very instance, so that a prototype keeps its state),
	 *         else the bean of this object's class, so that calls through it start the transactions its methods are
	 *         annotated with
	 */
	@SuppressWarnings("unchecked")
	default <T> T self(T thisObject) {
		Object proxy = TransactionHelper.getProxy(thisObject);
		return proxy != null ? (T) proxy : (T) Main.getBean(thisObject.getClass());
	}
}
