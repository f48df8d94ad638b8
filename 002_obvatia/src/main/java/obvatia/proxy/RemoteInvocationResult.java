package obvatia.proxy;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The outcome of a RemoteInvocation: either the value the method returned or the exception it
 * threw, and the IDs and timestamps that the method gave to the persistent objects of its arguments.
 */
public class RemoteInvocationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object value;
	private Throwable exception;
	/** how many persistent objects the arguments held, and of those that the method gave another ID or timestamp the place among them, the ID and the timestamp */
	private int count;
	private int[] places;
	private long[] ids;
	private Timestamp[] timestamps;
	/** on the remote side, the persistent objects of the arguments before the call */
	private transient List<PersistentObject> objects;

	public RemoteInvocationResult(Object value) {
		this.value = value;
	}

	/**
	 * @return a result that knows the persistent objects reachable from the arguments (see PersistentObject.reachableFrom,
	 *         so that a sort of a list by the method changes nothing), with their IDs and timestamps before the call
	 */
	public static RemoteInvocationResult before(List<Object> arguments) {
		RemoteInvocationResult result = new RemoteInvocationResult((Object) null);
		result.objects = PersistentObject.reachableFrom(true, arguments.toArray());
		result.count = result.objects.size();
		result.places = new int[result.count];
		result.ids = new long[result.count];
		result.timestamps = new Timestamp[result.count];
		for (int i = 0; i < result.count; i++) {
			result.ids[i] = result.objects.get(i).getID();
			result.timestamps[i] = result.objects.get(i).getTimestamp();
		}
		return result;
	}

	/** takes the value that the method returned, and the objects to which it gave another ID or timestamp */
	public RemoteInvocationResult returned(Object value) {
		this.value = value;
		int changed = 0;
		for (int i = 0; i < count; i++)
			if (objects.get(i).getID() != ids[i] || !Objects.equals(objects.get(i).getTimestamp(), timestamps[i])) {
				places[changed] = i;
				ids[changed] = objects.get(i).getID();
				timestamps[changed++] = objects.get(i).getTimestamp();
			}
		places = Arrays.copyOf(places, changed);
		ids = Arrays.copyOf(ids, changed);
		timestamps = Arrays.copyOf(timestamps, changed);
		return this;
	}

	/**
	 * The caller's own persistent objects of the arguments (its rows and records given with a record too) take the IDs
	 * and timestamps that the method stored, as they do when the method runs in the caller's JVM: a new object (no ID yet)
	 * or one of the same ID.
	 */
	public void takeBackStored(Object[] args) {
		if (places == null || places.length == 0)
			return;
		List<PersistentObject> own = PersistentObject.reachableFrom(true, args);
		for (int i = 0; own.size() == count && i < places.length; i++) {
			PersistentObject po = own.get(places[i]);
			if (po.getID() <= 0 || po.getID() == ids[i]) {
				po.setID(ids[i]);
				po.setTimestamp(timestamps[i]);
			}
		}
	}

	public RemoteInvocationResult(Throwable exception) {
		this.exception = exception;
	}

	public Object getValue() {
		return value;
	}

	public Throwable getException() {
		return exception;
	}

	public boolean hasException() {
		return exception != null;
	}

	/**
	 * Returns the value, or throws the exception of the remote method as the caller's own.
	 */
	public Object recreate() throws Throwable {
		if (exception != null)
			throw exception;
		return value;
	}
}
