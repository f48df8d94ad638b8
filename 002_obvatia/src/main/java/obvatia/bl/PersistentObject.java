package obvatia.bl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of every domain object: the row ID, the system user who last changed the row and the
 * timestamp of that change (used for the optimistic lock check). Objects cross RMI, so they are
 * serializable. An object that is not stored yet has the ID -1.
 */
public abstract class PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID = -1;
	private long systemUserID;
	private Timestamp timestamp;
	private transient boolean cached;
	/** of each class, the fields that may hold a persistent object, a list or an array: not static, transient or primitive */
	private static final Map<Class<?>, List<Field>> REFERENCE_FIELDS = new ConcurrentHashMap<>();

	public PersistentObject() {
	}

	public PersistentObject(long id) {
		this.ID = id;
	}

	public long getID() {
		return ID;
	}

	public void setID(long id) {
		this.ID = id;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/** true when this object was put into a transaction cache */
	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	/** fills the values a new object starts with; nothing by default */
	public void fillDefaultValues() {
	}

	/**
	 * @return a deep copy of this object (all referenced objects are copied as well)
	 */
	public PersistentObject makeCopy() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(this);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (PersistentObject) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot copy " + getClass().getName() + " " + ID, e);
		}
	}

	/**
	 * @return the objects of list1 followed by those of list2 that list1 does not contain (a null
	 *         list counts as empty)
	 */
	public static ArrayList union(ArrayList list1, ArrayList list2) {
		ArrayList result = list1 == null ? new ArrayList() : new ArrayList(list1);
		if (list2 != null) {
			for (Object o : list2) {
				if (!result.contains(o))
					result.add(o);
			}
		}
		return result;
	}

	/**
	 * @param throughFields whether a field that holds a persistent object leads on to it (else only lists and arrays do)
	 * @return the persistent objects reachable from the roots through the fields of persistent objects that hold lists,
	 *         arrays or (throughFields) persistent objects, and through the elements of lists and arrays, each once, in an
	 *         order given by the shape of that graph alone: a serialized copy of the roots gives its copies in the same order
	 */
	public static List<PersistentObject> reachableFrom(boolean throughFields, Object... roots) {
		List<PersistentObject> found = new ArrayList<PersistentObject>();
		Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		ArrayDeque<Object> next = new ArrayDeque<Object>();
		if (roots != null)
			next.add(roots);
		while (!next.isEmpty()) {
			Object o = next.poll();
			if (!seen.add(o))
				continue;
			List<?> leadsTo = o instanceof List ? (List<?>) o : o instanceof Object[] ? Arrays.asList((Object[]) o) : new ArrayList<Object>();
			if (o instanceof PersistentObject) {
				found.add((PersistentObject) o);
				leadsTo = fieldValues(o);
			}
			for (Object to : leadsTo)
				if (to instanceof List || to instanceof Object[] || to instanceof PersistentObject && (throughFields || !(o instanceof PersistentObject)))
					next.add(to);
		}
		return found;
	}

	private static List<Object> fieldValues(Object o) {
		List<Field> fields = REFERENCE_FIELDS.computeIfAbsent(o.getClass(), type -> {
			List<Field> list = new ArrayList<Field>();
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				Field[] declared = c.getDeclaredFields();
				Arrays.sort(declared, Comparator.comparing(Field::getName));
				for (Field f : declared)
					if (!f.getType().isPrimitive() && (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
						f.setAccessible(true);
						list.add(f);
					}
			}
			return list;
		});
		List<Object> values = new ArrayList<Object>(fields.size());
		try {
			for (Field f : fields)
				values.add(f.get(o));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/**
	 * Two persistent objects are equal when they are of the same class and have the same ID. Objects
	 * not stored yet (ID -1) are equal only to themselves.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass() || ID == -1)
			return false;
		return ((PersistentObject) obj).ID == ID;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(ID);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + ID + "]";
	}
}
