package obvatia.swing;

import obvatia.bl.PersistentObject;

/**
 * A screen part that shows one persistent object: it loads, creates, stores and removes the
 * object and tracks whether the user changed it.
 */
public interface ABSPresentationObject<T extends PersistentObject> {

	T load(long id) throws Exception;

	void store() throws Exception;

	void create() throws Exception;

	void remove() throws Exception;

	/** @return the object with the values of the screen */
	T getCurrentObject();

	/** Shows the object. */
	void setCurrentObject(T currentObject);

	/** @param accessLevel 0 for write access, 1 for read only */
	void setAccessLevel(int accessLevel);

	/** Sets the fields not yet filled to their default values. */
	void fillDefaultValues();

	boolean isSomethingChanged();

	void setSomethingChanged(boolean somethingChanged);
}
