/*
 * Loads and stores the client's menus with their descriptions per language, and builds, for a user
 * group and a plant, the tree of menus, menu groups and menu items that group may see. The base
 * class runs the SQL set in the constructor and calls create, store, loadInfo and
 * readDataIntoObject with the statements it prepares, while the description rows go through the
 * injected helper that initialize points at MENU_DESC. The tree is built in two passes: loadMenus
 * reads the menus the user group sees, then loadGroupsAndItems fills each with its visible groups
 * and with the items whose dialog is licensed for the plant. The assignment of menus to user
 * groups is read and replaced through MENUSPERUSERGROUP.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The menus of the client (workspots): their menu groups and menu items, each item opening a
 * dialog, as the user groups see them. A user group sees the menus assigned to it
 * (MENUSPERUSERGROUP) without the groups and items hidden from it (MENUGROUPSPERUSERGROUP,
 * ACCESSRIGHTSPERUSERGROUP), and only the items whose dialog is licensed for the plant.
 */
@Repository
public class PDMenu extends PersistenceDelegate<Menu> implements IPDMenu {

	/** the user group that sees every menu (ABSADM) */
	private static final long ALL_USER_GROUPS = -999;

	/**
	 * Column order shared by CREATE, LOAD, getCollection and readDataIntoObject;
	 * readDataIntoObject reads exactly these five in turn, so a new column has to be added to all
	 * of them and to bind.
	 */
	private static final String FIELDS = "menu_id,code,defaultmenu,systemuser_id,timestamp";

	/**
	 * Parameters: 1 the language, 2 and 3 the user group, 4 and 5 the menu ID. With user group
	 * -999 the first condition holds for every menu, and with menu ID 0 the second does, so (-999,
	 * 0) returns all menus, while (7, 12) returns menu 12 only if it is assigned to user group 7.
	 * The description is the sixth column and is null when the menu has no text in that language.
	 */
	private static final String MENUS = "select m.menu_id, m.code, m.defaultmenu, m.systemuser_id, m.timestamp, md.description "
			+ "from MENU m left outer join MENU_DESC md on md.menu_id = m.menu_id and md.language_id = ? "
			+ "where (? = " + ALL_USER_GROUPS + " or exists (select 1 from MENUSPERUSERGROUP mu where mu.menu_id = m.menu_id and mu.usergroup_id = ?)) "
			+ "and (? <= 0 or m.menu_id = ?) order by m.menu_id";

	/**
	 * Parameters: 1 the language, 2 the menu, 3 the user group. A group is left out only when a
	 * row for that user group marks it visible = 'N'; a group without such a row is shown.
	 */
	private static final String GROUPS = "select mg.menugroup_id, mg.code, mgd.description "
			+ "from MENUGROUP mg left outer join MENUGROUP_DESC mgd on mgd.menugroup_id = mg.menugroup_id and mgd.language_id = ? "
			+ "where mg.menu_id = ? and not exists (select 1 from MENUGROUPSPERUSERGROUP mgu where mgu.menugroup_id = mg.menugroup_id "
			+ "and mgu.usergroup_id = ? and mgu.visible = 'N') order by mg.sequencenumber, mg.menugroup_id";

	/**
	 * Parameters: 1 the language, 2 the user group, 3 the menu group. The left join keeps items
	 * without an access row for the user group; their visible and readonly are then null, so the
	 * item is shown and, because "Y".equals(null) is false, not read-only.
	 */
	private static final String ITEMS = "select mi.menuitem_id, mi.dialog_id, mi.forwizard, mid.description, ar.readonly "
			+ "from MENUITEM mi left outer join MENUITEM_DESC mid on mid.menuitem_id = mi.menuitem_id and mid.language_id = ? "
			+ "left outer join ACCESSRIGHTSPERUSERGROUP ar on ar.menuitem_id = mi.menuitem_id and ar.usergroup_id = ? "
			+ "where mi.menugroup_id = ? and (ar.visible is null or ar.visible <> 'N') order by mi.sequencenumber, mi.menuitem_id";

	/** the menu items of a dialog (by its code) that a user group sees */
	private static final String ITEMS_OF_DIALOG = "select mi.menuitem_id from MENUITEM mi, DIALOGS d, MENUGROUP mg "
			+ "where d.dialog_id = mi.dialog_id and d.code = ? and mg.menugroup_id = mi.menugroup_id "
			+ "and (? = " + ALL_USER_GROUPS + " or exists (select 1 from MENUSPERUSERGROUP mu where mu.menu_id = mg.menu_id and mu.usergroup_id = ?)) "
			+ "and not exists (select 1 from MENUGROUPSPERUSERGROUP mgu where mgu.menugroup_id = mg.menugroup_id and mgu.usergroup_id = ? and mgu.visible = 'N') "
			+ "and not exists (select 1 from ACCESSRIGHTSPERUSERGROUP ar where ar.menuitem_id = mi.menuitem_id and ar.usergroup_id = ? and ar.visible = 'N') "
			+ "order by mi.menuitem_id";

	/**
	 * Reads and writes the menus' descriptions per language by menu ID; it can be used only after
	 * initialize has set its table.
	 */
	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	/**
	 * Supplies the dialogs licensed for a plant, which decide which menu items enter the tree.
	 */
	@Autowired
	private IPDDialogs pdDialogs;

	/**
	 * STORE takes its parameters in the order bind writes them, followed by the menu ID, which is
	 * how store binds them.
	 */
	public PDMenu() {
		TABLENAME = "MENU";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into MENU (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update MENU set code = ?, defaultmenu = ?, systemuser_id = ?, timestamp = ? where menu_id = ?";
		LOAD = "select " + FIELDS + " from MENU where menu_id = ?";
		REMOVE = "delete from MENU where menu_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from MENU where menu_id = ? for update";
	}

	/**
	 * Runs after the fields are injected, so the helper is set up here and not in the constructor,
	 * where pdDescriptionObject is still null.
	 */
	@PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize("MENU_DESC");
	}

	/**
	 * Takes the next ID of MENU as parameter 1 and binds the other four columns from 2 through
	 * bind; the descriptions are stored only after the insert, under the same ID.
	 */
	@Override
	public long create(PreparedStatement stmt, Menu obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MENU");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		pdDescriptionObject.storeDescriptions(id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Menu obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 4 (code, default flag, user, time), so the menu ID goes to 5.
		// When no row matches, the NO_DATA_FOUND SQLException is thrown before the descriptions
		// are stored.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescriptionObject.storeDescriptions(obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	/**
	 * Writes the code, the default flag as 'Y' or 'N', the changing user and the current time from
	 * idx on and returns the next free index, e.g. 6 when called with 2.
	 */
	private int bind(PreparedStatement stmt, int idx, Menu obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.isDefaultMenu() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Reads the five FIELDS columns from idx on and returns idx + 5, which is why loadMenus finds
	 * the description in column 6.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Menu obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setDefaultMenu("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * A missing row gives the NO_DATA_FOUND SQLException; otherwise the columns are read and then
	 * all descriptions are loaded with a separate query.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Menu obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			obj.setAllDescriptions(pdDescriptionObject.loadDescriptions(obj.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Deletes all description rows of the menu on the transaction's connection; any error is
	 * passed to ExceptionHandlerServer.handle.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from MENU_DESC where menu_id = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<Menu> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 0 = 0" lets the optional condition from the selection criteria be appended
			// with " and "; its variables are bound only when such a condition exists.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MENU where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by code");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<Menu> menus = new ArrayList<Menu>();
			while (rs.next()) {
				Menu menu = new Menu();
				readDataIntoObject(rs, menu, 1);
				// One further query per menu loads all its descriptions, not only those of the
				// current language.
				menu.setAllDescriptions(pdDescriptionObject.loadDescriptions(menu.getID()));
				menus.add(menu);
			}
			return menus;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns after an error, the caller gets null rather than a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Only id, code and defaultMenu are mapped; any other property name is returned unchanged and
	 * used as the column name.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "MENU_ID";
		if (property.equals("code"))
			return "CODE";
		if (property.equals("defaultMenu"))
			return "DEFAULTMENU";
		return property;
	}

	/** the menus the user group sees (all for ALL_USER_GROUPS), or only the given one, without their groups */
	private ArrayList<Menu> loadMenus(long userGroupID, long menuID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(MENUS);
			// Only the description in the session's current language is read, unlike
			// getCollection, which loads every language.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, userGroupID);
			stmt.setLong(3, userGroupID);
			stmt.setLong(4, menuID);
			stmt.setLong(5, menuID);
			rs = stmt.executeQuery();
			ArrayList<Menu> menus = new ArrayList<Menu>();
			while (rs.next()) {
				Menu menu = new Menu();
				readDataIntoObject(rs, menu, 1);
				menu.setFirstDescription(rs.getString(6));
				menus.add(menu);
			}
			return menus;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// After a handled error the result is an empty list, so the second pass of the tree
			// finds no menus to fill.
			return new ArrayList<Menu>();
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** fills the menus with the groups and items the user group sees, whose dialogs are licensed for the plant */
	private void loadGroupsAndItems(List<Menu> menus, long userGroupID, long plantID) throws ServerArchipelException {
		// Licensed dialogs indexed by ID; an item whose dialog is not in this map is left out of
		// the tree. If the plant licenses dialogs 3 and 8, an item on dialog 5 is skipped even
		// when the user group may see it.
		Map<Long, Dialogs> licensed = new HashMap<Long, Dialogs>();
		for (Object o : pdDialogs.getCollectionLicensedForPlant(null, plantID))
			licensed.put(((Dialogs) o).getID(), (Dialogs) o);
		long languageID = getSession().getCurrentLanguage().getID();
		PreparedStatement groups = null;
		PreparedStatement items = null;
		ResultSet rs = null;
		try {
			// Both statements are prepared once and rebound for each menu and each group.
			groups = Transaction.getConnection().prepareStatement(GROUPS);
			items = Transaction.getConnection().prepareStatement(ITEMS);
			for (Menu menu : menus) {
				ArrayList<MenuGroup> menuGroups = new ArrayList<MenuGroup>();
				groups.setLong(1, languageID);
				groups.setLong(2, menu.getID());
				groups.setLong(3, userGroupID);
				rs = groups.executeQuery();
				while (rs.next()) {
					MenuGroup group = new MenuGroup();
					group.setID(rs.getLong(1));
					group.setCode(rs.getString(2));
					group.setFirstDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(3)));
					group.setMenu(menu);
					menuGroups.add(group);
				}
				// All group rows are read and this result set is closed before the item query
				// runs, because rs is reused for the items.
				DbUtils.close(rs);
				for (MenuGroup group : menuGroups) {
					ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
					items.setLong(1, languageID);
					items.setLong(2, userGroupID);
					items.setLong(3, group.getID());
					rs = items.executeQuery();
					while (rs.next()) {
						Dialogs dialog = licensed.get(rs.getLong(2));
						if (dialog == null)
							continue;
						MenuItem item = new MenuItem();
						item.setID(rs.getLong(1));
						item.setDialogs(dialog);
						item.setForWizard("Y".equals(rs.getString(3)));
						item.setFirstDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(4)));
						item.setReadOnly("Y".equals(rs.getString(5)));
						// Items that get this far passed the visibility filter of ITEMS, so they
						// are marked visible.
						item.setVisible(true);
						item.setMenuGroup(group);
						menuItems.add(item);
					}
					DbUtils.close(rs);
					group.setMenuItems(menuItems);
				}
				menu.setMenuGroups(menuGroups);
			}
		} catch (Exception ex) {
			// If the handler returns, menus filled before the failure keep their groups and the
			// later ones get none.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs);
			DbUtils.close(groups);
			DbUtils.close(items);
		}
	}

	@Override
	public ArrayList<Menu> getMenuTreeForUserGroup(long userGroupID, long plantID) throws ServerArchipelException {
		// Menu ID 0 selects every menu the user group sees.
		return getMenuTreeForUserGroup(userGroupID, plantID, 0);
	}

	/** @param menuToSearchID the menu to load, 0 or less for all */
	@Override
	public ArrayList<Menu> getMenuTreeForUserGroup(long userGroupID, long plantID, long menuToSearchID) throws ServerArchipelException {
		ArrayList<Menu> menus = loadMenus(userGroupID, menuToSearchID);
		loadGroupsAndItems(menus, userGroupID, plantID);
		return menus;
	}

	/** the whole tree of the menus, as the user group that sees everything */
	@Override
	public ArrayList getMenuTree(long plantID) throws ServerArchipelException {
		// With -999 the MENUS query skips the assignment check, so every menu is in the tree; the
		// group and item queries still bind -999 as the user group.
		return getMenuTreeForUserGroup(ALL_USER_GROUPS, plantID);
	}

	/** the menus of the user group, without their groups */
	@Override
	public ArrayList getCollectionPerSystemUser(long userGroupID, long plantID) throws ServerArchipelException {
		// Only the first pass runs, so the menus come without groups and items.
		return loadMenus(userGroupID, 0);
	}

	/** @return those of the menus that are assigned to the user group */
	@Override
	public ArrayList getMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException {
		// The result keeps the order and the objects of the given list and drops menus not
		// assigned to the user group; with -999 every listed menu that exists in MENU is kept.
		ArrayList<Long> assigned = new ArrayList<Long>();
		for (Menu menu : loadMenus(userGroupID, 0))
			assigned.add(menu.getID());
		ArrayList<Menu> result = new ArrayList<Menu>();
		for (Object o : menus)
			if (assigned.contains(((Menu) o).getID()))
				result.add((Menu) o);
		return result;
	}

	/** assigns the menus, and no others, to the user group; @return the menus */
	@Override
	public ArrayList updateMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The whole assignment is replaced: every row of the user group is deleted and one row
			// is inserted per given menu, so an empty list leaves the group with no menus.
			stmt = Transaction.getConnection().prepareStatement("delete from MENUSPERUSERGROUP where usergroup_id = ?");
			stmt.setLong(1, userGroupID);
			stmt.executeUpdate();
			// Closed here because stmt is then reassigned to the insert statement.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement("insert into MENUSPERUSERGROUP (usergroup_id, menu_id, systemuser_id, timestamp) values (?, ?, ?, ?)");
			for (Object o : menus) {
				stmt.setLong(1, userGroupID);
				stmt.setLong(2, ((Menu) o).getID());
				stmt.setLong(3, getSysUserID());
				stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
		// The given list is returned as it came in, also after a handled error.
		return menus;
	}

	@Override
	public boolean isDialogDefinedForUserGroup(long userGroupID, String dialogCode) throws ServerArchipelException {
		// True as soon as the user group sees at least one menu item of the dialog.
		return !getMenuItemsIDsIfDialogDefinedForUserGroup(userGroupID, dialogCode).isEmpty();
	}

	/** @return the IDs (Long) of the menu items of the dialog that the user group sees */
	@Override
	public ArrayList getMenuItemsIDsIfDialogDefinedForUserGroup(long userGroupID, String dialogCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			stmt = Transaction.getConnection().prepareStatement(ITEMS_OF_DIALOG);
			stmt.setString(1, dialogCode);
			// Parameters 2 to 5 all take the user group: the -999 check, the menu assignment, the
			// hidden group and the hidden item.
			for (int i = 2; i <= 5; i++)
				stmt.setLong(i, userGroupID);
			rs = stmt.executeQuery();
			while (rs.next())
				ids.add(rs.getLong(1));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}
}
