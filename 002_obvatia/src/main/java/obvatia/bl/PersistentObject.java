package obvatia.bl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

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
