package obvatia.forms.scan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that keep the order in which their keys were put (or loaded), so a properties file
 * written with store() lists its keys in that order. get() answers the value as text.
 */
@SuppressWarnings("serial")
public class OrderedProperties extends Properties {

	private final LinkedHashMap<Object, Object> ordered = new LinkedHashMap<Object, Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		ordered.put(key, value);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		ordered.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		ordered.clear();
		super.clear();
	}

	/** @return the value of the key as text, null when there is none */
	@Override
	public synchronized String get(Object key) {
		Object value = super.get(key);
		return value != null ? value.toString() : null;
	}

	/** @return the entries in the order they were put */
	@Override
	public synchronized Set<Map.Entry<Object, Object>> entrySet() {
		return Collections.unmodifiableSet(ordered.entrySet());
	}
}
