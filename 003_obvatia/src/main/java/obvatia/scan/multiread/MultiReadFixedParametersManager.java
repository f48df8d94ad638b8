package obvatia.scan.multiread;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of the parameters that the open multi-read screen fixes for its scans
 * (packing note, inscan date, reason codes, stack mode and size, ...). The validation tasks send
 * them to the server with every batch; the screen clears them when it shuts down.
 */
public class MultiReadFixedParametersManager {

	private final Map<String, Object> params = Collections.synchronizedMap(new HashMap<>());

	private MultiReadFixedParametersManager() {
	}

	private static final class SingletonHolder {
		private static final MultiReadFixedParametersManager SINGLETON = new MultiReadFixedParametersManager();
	}

	public static MultiReadFixedParametersManager getInstance() {
		return SingletonHolder.SINGLETON;
	}

	/**
	 * @return the live parameter map, keyed by parameter name
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public void setParamter(String key, Object value) {
		params.put(key, value);
	}

	public void clearParamters() {
		params.clear();
	}
}
