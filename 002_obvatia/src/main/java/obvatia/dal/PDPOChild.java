package obvatia.dal;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Persistence delegate of objects stored as children of a parent object. The children of a
 * parent are loaded together (loadAll) and stored together (storeAll): each child is inserted,
 * updated or deleted according to its database flag ('I', 'U', 'D'), with the CREATE, STORE and
 * REMOVE statements given to the constructor.
 */
public abstract class PDPOChild<T extends PersistentObject & IPOChild> extends PersistenceDelegate<T> implements IPDPOChild<T> {

	protected PDPOChild(String create, String store, String remove) {
		CREATE = create;
		STORE = store;
		REMOVE = remove;
	}

	@Override
	public abstract ArrayList<T> loadAll(long parentID) throws ServerArchipelException;

	/** binds the child (and for an insert its new ID) into CREATE and runs it; @return the new ID */
	protected abstract long create(PreparedStatement stmt, long parentID, T obj, long sysUserID) throws Exception;

	/** binds the child into STORE and runs it */
	protected abstract void store(PreparedStatement stmt, long parentID, T obj, long sysUserID) throws Exception;

	/** @return the ID of the parent of the child */
	protected abstract long getParentID(PersistentObject po);

	/** @return the text that tells the user which child could not be stored */
	protected abstract String getErrorMessage(PersistentObject po);

	/** deletes the child with REMOVE, whose only parameter is the child's ID */
	protected void remove(PreparedStatement stmt, long parentID, T obj) throws SQLException {
		stmt.setLong(1, obj.getID());
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	protected void actionsBeforeCreate(T obj) throws ServerArchipelException {
	}

	protected void actionsAfterCreate(T obj) throws ServerArchipelException {
	}

	protected void actionsBeforeStore(T obj) throws ServerArchipelException {
	}

	protected void actionsAfterStore(T obj) throws ServerArchipelException {
	}

	/** runs before a child is deleted, by storeAll (flag 'D') and by remove */
	protected void actionsBeforeRemove(long parentID, T obj) throws ServerArchipelException {
	}

	@Override
	public long create(PreparedStatement stmt, T obj, long sysUserID) throws Exception {
		return create(stmt, getParentID(obj), obj, sysUserID);
	}

	@Override
	public void store(PreparedStatement stmt, T obj, long sysUserID) throws Exception {
		store(stmt, getParentID(obj), obj, sysUserID);
	}

	@Override
	protected void actionsBeforeCreatePO(T obj) throws ServerArchipelException {
		actionsBeforeCreate(obj);
	}

	@Override
	protected void actionsAfterCreatePO(T obj) throws ServerArchipelException {
		actionsAfterCreate(obj);
	}

	@Override
	protected void actionsBeforeStorePO(T obj) throws ServerArchipelException {
		actionsBeforeStore(obj);
	}

	@Override
	protected void actionsAfterStorePO(T obj) throws ServerArchipelException {
		actionsAfterStore(obj);
	}

	/**
	 * Takes the choices of a customer's price and discount grids off the criteria, as no column holds them: the grids keep
	 * the active or customer specific rows themselves, and the prices of the customer are those of all its products.
	 */
	protected static void takeOffPriceGridChoices(SelectionCriteria sc) {
		for (String choice : new String[] { "showOnlyProducts", "showOnlyProductsOwnedByContract", "onlyActive", "onlyCustomerSpecific", "contractUsage",
				"CustomerReplacementPrice" })
			while (sc != null && sc.removeCondition(sc.getConditionForField(choice)))
				;
	}

	/** loads the objects that are set with their codes and descriptions, as a grid shows them */
	protected void loadInfoOf(PersistentObject... objects) throws ServerArchipelException {
		for (PersistentObject o : objects)
			if (o != null)
				genericLoadInfo(o);
	}

	/** children are loaded by their parent (loadAll) or by the subclass' own load, to which loadInfo hands on */
	@Override
	public void loadInfo(PreparedStatement stmt, T obj) throws Exception {
		if (getClass().getMethod("load", PersistentObject.class).getDeclaringClass() == PersistenceDelegate.class)
			throw new UnsupportedOperationException(getClass().getSimpleName() + " loads its objects only by parent (loadAll)");
		load(obj);
	}

	/** the rows of TABLENAME (under the alias that TABLE_FIELDS names) that the criteria select, read as readDataIntoObject reads TABLE_FIELDS */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		if (TABLENAME == null || TABLE_FIELDS == null)
			throw new UnsupportedOperationException(getClass().getSimpleName() + " loads its objects only by parent (loadAll)");
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == PDPOChild.class))
			type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type)).getGenericSuperclass();
		Class<T> poClass = (Class<T>) resolveTypeArgument(getClass(), ((ParameterizedType) type).getActualTypeArguments()[0]);
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		ArrayList<T> result = new ArrayList<T>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from " + TABLENAME
					+ TABLE_FIELDS.trim().replaceFirst("(?s)^(\\w+)\\.\\w.*", " $1").replaceFirst("(?s)^\\w.*", "") + (sqlWhere != null ? " where " + sqlWhere : "") + (TABLENAME_ID != null ? " order by " + TABLENAME_ID : ""));
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				T obj = poClass.getDeclaredConstructor().newInstance();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** @return the type argument, with type variables followed down to the class that gives them */
	private static Type resolveTypeArgument(Class<?> cls, Type arg) {
		while (arg instanceof TypeVariable && ((TypeVariable<?>) arg).getGenericDeclaration() instanceof Class) {
			Class<?> declaring = (Class<?>) ((TypeVariable<?>) arg).getGenericDeclaration();
			Class<?> sub = cls;
			while (sub != null && sub.getSuperclass() != declaring)
				sub = sub.getSuperclass();
			if (sub == null || !(sub.getGenericSuperclass() instanceof ParameterizedType))
				break;
			int i = Arrays.asList(declaring.getTypeParameters()).indexOf(arg);
			arg = ((ParameterizedType) sub.getGenericSuperclass()).getActualTypeArguments()[i];
		}
		return arg;
	}

	/**
	 * Flags 'I' the children without an ID and without a flag: those that a form adds to a stored parent in the parent's
	 * list, to be stored with the parent, while it changes and deletes the stored ones at once.
	 */
	protected static void flagUnstoredAsNew(ArrayList<? extends IPOChild> children) {
		if (children != null)
			for (IPOChild child : children)
				if (((PersistentObject) child).getID() <= 0 && child.getDbFlag() == ' ')
					child.setDbFlag('I');
	}

	@Override
	public void storeAll(long parentID, ArrayList<T> objectList) throws ServerArchipelException {
		storeAll(parentID, objectList, false);
	}

	/**
	 * Deletes the children flagged 'D', then updates those flagged 'U' (each checked against the
	 * timestamp of its row and taking the one written, which its next update checks), then inserts
	 * those flagged 'I'; other children are left as they are, and each keeps its flag. The list is
	 * sorted in place in that order.
	 *
	 * @param onlyInfo true: the actions after create and store (the children's own details) are
	 *            skipped
	 */
	@Override
	public void storeAll(long parentID, ArrayList<T> objectList, boolean onlyInfo) throws ServerArchipelException {
		if (objectList == null || objectList.isEmpty())
			return;
		Collections.sort(objectList, new ChildComparator());
		Connection con = Transaction.getConnection();
		long sysUserID = getSysUserID();
		PreparedStatement stmtCreate = null;
		PreparedStatement stmtStore = null;
		PreparedStatement stmtRemove = null;
		T current = null;
		try {
			for (T obj : objectList) {
				current = obj;
				switch (obj.getDbFlag()) {
				case 'D':
					actionsBeforeRemove(parentID, obj);
					if (stmtRemove == null)
						stmtRemove = con.prepareStatement(REMOVE);
					remove(stmtRemove, parentID, obj);
					break;
				case 'U':
					if (LOCK_AND_GET_UPD_INFO != null)
						checkTimestamp(obj);
					actionsBeforeStore(obj);
					if (stmtStore == null)
						stmtStore = con.prepareStatement(STORE);
					store(stmtStore, parentID, obj, sysUserID);
					if (!onlyInfo)
						actionsAfterStore(obj);
					takeStoredTimestamp(obj);
					break;
				case 'I':
					actionsBeforeCreate(obj);
					if (stmtCreate == null)
						stmtCreate = con.prepareStatement(CREATE);
					long id = create(stmtCreate, parentID, obj, sysUserID);
					if (id > 0)
						obj.setID(id);
					if (!onlyInfo)
						actionsAfterCreate(obj);
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, current == null ? " " : getErrorMessage(current));
		} finally {
			DbUtils.close(stmtCreate);
			DbUtils.close(stmtStore);
			DbUtils.close(stmtRemove);
		}
	}

	@Override
	public void remove(T obj) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			actionsBeforeRemove(getParentID(obj), obj);
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			remove(stmt, getParentID(obj), obj);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, getErrorMessage(obj));
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		removeAll(parentID, false);
	}

	/**
	 * Deletes all children of the parent.
	 *
	 * @throws NoDataFoundException when throwNoDataFound is set and the parent has no children
	 */
	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		ArrayList<T> children = loadAll(parentID);
		if (children == null || children.isEmpty()) {
			if (throwNoDataFound)
				throw new NoDataFoundException("\n" + getResourceBundle().getString("msgDatabaseError") + " "
						+ ExceptionHandlerServer.NO_DATA_FOUND + ".", getClass().getSimpleName() + " " + parentID);
			return;
		}
		PreparedStatement stmt = null;
		T current = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			for (T child : children) {
				current = child;
				remove(stmt, parentID, child);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, getErrorMessage(current));
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Orders children for storing: deletions first (so that a deleted key can be inserted again),
	 * then updates, then insertions, then the unchanged ones.
	 */
	public static class ChildComparator implements Comparator<Object>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(Object o1, Object o2) {
			return rank(((IPOChild) o1).getDbFlag()) - rank(((IPOChild) o2).getDbFlag());
		}

		private static int rank(char dbFlag) {
			switch (dbFlag) {
			case 'D':
				return 0;
			case 'U':
				return 1;
			case 'I':
				return 2;
			default:
				return 3;
			}
		}
	}
}
