/*
 * Gives every manager and service the session bound to the thread, message bundles in the
 * session's locale, its own transactional bean and generic data access for any persistent object.
 * Each generic method finds the persistence delegate from the object's class. Loads create an
 * empty instance by reflection, set its ID and let the delegate fill that same instance. The write
 * methods carry AbsTransactional with doCommit, so a call through the bean commits its change.
 */
package obvatia.bl;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsTransactional;
import obvatia.dal.IPDPOChild;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Base of the business managers (the beans the client reaches through the remote bridge). Their
 * persistence delegates, services and other managers are injected by
 * obvatia.spring.DependencyInjector; their transactions come from the AbsTransactional
 * annotations of their methods. The generic* methods reach the persistence delegate of the object's
 * class (PersistenceDelegate.getPersistenceDelegateByPO: the IPDXxx bean of obvatia.dal.* for
 * obvatia.bl.*.Xxx).
 */
public abstract class GenericManager implements IGenericManager {

	/**
	 * The bundle used by the no-argument getResourceBundle.
	 */
	public static final String BUNDLE_NAME = "ServerMessages_Res";

	/**
	 * Named after the runtime subclass, so log lines show the concrete manager.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	/** the session bound to the current thread */
	protected Session getSession() {
		return AppServer.getCurrentSession();
	}

	protected ABSResourceBundle getResourceBundle() {
		return getResourceBundle(BUNDLE_NAME);
	}

	protected ABSResourceBundle getResourceBundle(String bundleName) {
		Session session = getSession();
		// With no session on the thread, the default locale of the JVM is used instead.
		return ABSResourceBundle.getBundle(bundleName, session == null ? Locale.getDefault() : session.getLocale());
	}

	/**
	 * @return the bean (transactional proxy) of the given manager, so that calls through it start
	 *         the transactions its methods are annotated with
	 */
	@SuppressWarnings("unchecked")
	protected <T> T self(T thisObject) {
		// The bean is looked up by the runtime class of the given object, and the cast to T is
		// unchecked.
		return (T) Main.getBean(thisObject.getClass());
	}

	@SuppressWarnings("unchecked")
	private static <T extends PersistentObject> IPersistenceDelegate<T> getPD(Class<?> poClass) {
		return PersistenceDelegate.getPersistenceDelegateByPO((Class<T>) poClass);
	}

	@SuppressWarnings("rawtypes")
	private static IPDPOChild getChildPD(Class<?> poClass) {
		// Only delegates of child classes implement IPDPOChild; for any other class this cast
		// throws ClassCastException.
		return (IPDPOChild) getPD(poClass);
	}

	private static <T> T newInstance(Class<T> poClass) throws ServerArchipelException {
		try {
			// Needs a no-argument constructor that is accessible from here; a reflection failure
			// goes to ExceptionHandlerServer, and null is returned only if the handler returns
			// without throwing.
			return poClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

	@Override
	public <T extends PersistentObject> T genericLoad(long id, Class<T> poClass) throws ServerArchipelException {
		return genericLoad(id, poClass, true);
	}

	@Override
	public <T extends PersistentObject> T genericLoad(long id, Class<T> poClass, boolean logNoDataFound) throws ServerArchipelException {
		// The delegate fills this instance in place from the row with the ID, and the same
		// instance is returned.
		T po = newInstance(poClass);
		po.setID(id);
		// True uses the delegate's one-argument load; false passes false to its two-argument load.
		if (logNoDataFound)
			getPD(poClass).load(po);
		else
			getPD(poClass).load(po, false);
		return po;
	}

	/** @return the object of the class with the given ID, loaded without its details */
	public <T extends PersistentObject> T genericLoadInfo(long id, Class<T> poClass) throws ServerArchipelException {
		T po = newInstance(poClass);
		po.setID(id);
		getPD(poClass).loadInfo(po);
		return po;
	}

	@Override
	public <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		return PersistenceDelegate.getPersistenceDelegateByPO(poClass).getCollection(sc);
	}

	@Override
	public <T extends PersistentObject> ArrayList<T> genericDynamicGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		return PersistenceDelegate.getPersistenceDelegateByPO(poClass).<T>dynamicGetCollection(sc);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends PersistentObject> ArrayList<T> genericLoadAll(long parentID, Class<T> poClass) throws ServerArchipelException {
		return getChildPD(poClass).loadAll(parentID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long genericCreate(PersistentObject po) throws ServerArchipelException {
		return getPD(po.getClass()).create(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void genericUpdate(PersistentObject po) throws ServerArchipelException {
		getPD(po.getClass()).store(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long genericCreateOrUpdate(PersistentObject po) throws ServerArchipelException {
		// Whether a row exists is probed with a separate throwaway instance, so po itself is not
		// overwritten by loaded values.
		IPersistenceDelegate<PersistentObject> pd = getPD(po.getClass());
		PersistentObject stored = newInstance(po.getClass());
		stored.setID(po.getID());
		try {
			pd.loadInfo(stored, false);
		} catch (NoDataFoundException e) {
			// No row has the ID, so the object is created and the new ID is returned.
			return pd.create(po);
		}
		pd.store(po);
		// A row was found, so the object is stored and keeps its ID: an existing object with ID 42
		// is updated and 42 is returned.
		return po.getID();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void genericDelete(long id, Class<? extends PersistentObject> poClass) throws ServerArchipelException {
		getPD(poClass).remove(id);
	}

	@Override
	public <T extends PersistentObject> T genericChildLoad(T po, Class<? extends PersistentObject> poClass) throws ServerArchipelException {
		// The delegate loads by the keys already set in po, so the caller fills them before the
		// call.
		getPD(poClass).load(po);
		return po;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void genericChildDelete(PersistentObject po, Class<? extends PersistentObject> poClass) throws ServerArchipelException {
		getChildPD(poClass).remove(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void genericUpdateColumn(Class<? extends PersistentObject> poClass, String tableName, String columnToUpdate, String columnWhere,
			Object valueWhere, Object value) throws ServerArchipelException {
		// The delegate takes the where column and its value before the column to set and its
		// value; Types.NULL is passed as the SQL type argument.
		getPD(poClass).updateColumn(tableName, columnWhere, valueWhere, columnToUpdate, value, Types.NULL);
	}
}
