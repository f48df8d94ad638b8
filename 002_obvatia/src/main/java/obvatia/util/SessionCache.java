package obvatia.util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

/**
 * Values kept for the current client session of the application server, by owner class and key.
 * Calls without a session (server threads) share one store.
 */
public final class SessionCache {

	private static final Map<Session, Map<String, Object>> BY_SESSION = new WeakHashMap<>();
	private static final Map<String, Object> NO_SESSION = new HashMap<>();

	private SessionCache() {
	}

	private static Map<String, Object> store() {
		Session session = AppServer.getCurrentSession();
		return session == null ? NO_SESSION : BY_SESSION.computeIfAbsent(session, s -> new HashMap<>());
	}

	public static synchronized void setSessionVariable(Class<?> owner, String key, Object value) {
		if (value == null) {
			store().remove(owner.getName() + "." + key);
		} else {
			store().put(owner.getName() + "." + key, value);
		}
	}

	/** The value, or null. */
	public static <U> U getSessionVariable(Class<?> owner, String key) {
		return getSessionVariable(owner, key, null);
	}

	/** The value, or defaultValue when none is set. */
	@SuppressWarnings("unchecked")
	public static synchronized <U> U getSessionVariable(Class<?> owner, String key, U defaultValue) {
		Object v = store().get(owner.getName() + "." + key);
		return v == null ? defaultValue : (U) v;
	}
}
