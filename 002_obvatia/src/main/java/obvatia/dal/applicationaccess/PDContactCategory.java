/*
 * Maps ContactCategory objects to the CONTACTCATEGORY table and their per-language rows in
 * CONTACTCATEGORY_DESC, using the connection that Transaction hands out. The constructor fills in
 * insert, update, load and delete statements whose parameter and column order match the binding in
 * createOrStore and the reads in loadInfo. create and store both funnel into createOrStore, which
 * writes the main row and then the descriptions. After a category is saved as the default, the
 * hook clears the default flag on every other category that getCollection returns, so the saved
 * one ends up the only default among them.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/***
 * Helper for all CRUD operations for ContactCategory.
 */
@Repository
public final class PDContactCategory extends PersistenceDelegate<ContactCategory>
        implements IPDContactCategory {
    /**
     * Reads and writes the description rows for each category. It is set once in the constructor
     * and pointed at its table in initialize.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDContactCategory(DescriptionObjectPDHelper pdDescriptionObject) {
        super();
        this.pdDescriptionObject = pdDescriptionObject;

        // The placeholders run id, code, flag, user, timestamp. STORE moves the id to the end for
        // its where clause, and createOrStore binds in exactly these orders.
        this.CREATE = "insert into CONTACTCATEGORY (contactcategory_id, code, defaultcontactcategory, systemuser_id, " +
                "timestamp) values (?, ?, ?, ?, ?) ";
        this.STORE = "update CONTACTCATEGORY set code = ?, defaultcontactcategory = ?, systemuser_id = ?, " +
                "timestamp = ? where contactcategory_id = ? ";
        // The select order fixes the positions loadInfo reads: 2 for code, 3 for flag, 4 for user
        // and 5 for timestamp.
        this.LOAD = "select contactcategory_id, code, defaultcontactcategory, systemuser_id, " +
                "timestamp from CONTACTCATEGORY where contactcategory_id = ? ";
        this.REMOVE = "delete from CONTACTCATEGORY where contactcategory_id = ? ";
    }

    @PostConstruct
    public void initialize() {
        // Runs after construction and injection, before the helper's description methods are used
        // by this class.
        pdDescriptionObject.initialize("CONTACTCATEGORY_DESC");
    }

    @Override
    protected void actionsAfterCreatePO(ContactCategory obj) throws ServerArchipelException {
        // A new category gets the same default-flag handling as an updated one.
        actionsAfterStorePO(obj);
    }

    @Override
    protected void actionsAfterStorePO(ContactCategory obj) throws ServerArchipelException {
        ContactCategory contactCategory = obj;
        // Saving a non-default category leaves every other category untouched.
        if (!contactCategory.isDefaultContactCategory()) {
            return;
        }
        // all other categories: id not equal (2), combined with AND (9)
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("id", 2, Long.valueOf(contactCategory.getID()), 9);

        // For a saved default with id 7, this returns every category whose id is not 7. Each of
        // them that still has its flag set is then cleared and stored.
        ArrayList restCM = getCollection(sc);
        if (restCM == null || restCM.size() == 0) {
            return;
        }
        Iterator it = restCM.iterator();
        while (it.hasNext()) {
            ContactCategory cm = (ContactCategory) it.next();
            if (cm.isDefaultContactCategory()) {
                cm.setDefaultContactCategory(false);
                // cm's flag is already false here. If this store runs the hook again, it returns
                // at the first check, so the loop cannot recurse further.
                store(cm);
            }
        }
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String sqlStatement;
        String sqlWhere;
        try {
            // The always-true 0=0 lets any criteria clause be appended with a plain AND.
            sqlStatement = "SELECT CONTACTCATEGORY_ID,CODE,DEFAULTCONTACTCATEGORY,SYSTEMUSER_ID,TIMESTAMP FROM CONTACTCATEGORY WHERE 0=0 ";

            sqlWhere = this.getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // 'Y' sorts after 'N', so DESC lists the default category first, and the rest follow
            // by code.
            sqlStatement += " ORDER BY DEFAULTCONTACTCATEGORY DESC, CODE ASC";

            stmt = con.prepareStatement(sqlStatement);
            // Values are bound only when a where clause was produced, because without one the
            // statement has no placeholders.
            if (sqlWhere != null) {
                this.doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();

            // The fetch size is only a hint and may be 0. It sets the list's initial capacity, not
            // its length.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                ContactCategory contactcategory = new ContactCategory(id);
                contactcategory.setCode(rs.getString(2));
                // Any stored value other than "Y", null included, reads as not default.
                contactcategory.setDefaultContactCategory("Y".equals(rs.getString(3)));
                contactcategory.setSystemUserID(rs.getLong(4));
                contactcategory.setTimestamp(rs.getTimestamp(5));
                // Each row makes a separate helper call to fill in all of its descriptions.
                contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
                al.add(contactcategory);
            }
        } catch (Exception e) {
            // Failures are passed to the server handler, and the list built so far, or null, is
            // what gets returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Loads ContactCategory data from DB. It is used to load basic info for ContactCategory PO.
     *
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ContactCategory po) throws Exception {
        ContactCategory contactcategory = po;
        // The id fills the statement's only placeholder. Column 1 is not read back, since the
        // object already holds that id.
        stmt.setLong(1, contactcategory.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                contactcategory.setCode(rs.getString(2));
                contactcategory.setDefaultContactCategory("Y".equals(rs.getString(3)));
                contactcategory.setSystemUserID(rs.getLong(4));
                contactcategory.setTimestamp(rs.getTimestamp(5));
                contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
            } else {
                // No matching row is reported as an SQLException carrying the NO_DATA_FOUND code.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * ContactCategory PO has no detailed info to load.
     *
     */
    @Override
    public void loadDetails(ContactCategory po) throws ServerArchipelException {
        // Nothing is loaded, so the object keeps what loadInfo set.
        ContactCategory contactcategory = po;
    }

    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws Exception {
        long id = 0;
        ContactCategory contactcategory = (ContactCategory) po;
        // The index tracks placeholder positions. A create binds id at 1 and timestamp at 5, while
        // a store binds code at 1 and the where-clause id at 5.
        int index = 1;
        if (createOperation) {
            // The new id is taken before the insert and also set on the object, so the caller's
            // instance carries it.
            id = getTableNextID(Transaction.getConnection(), "CONTACTCATEGORY");
            stmt.setLong(index++, (long) id);
            po.setID(id);
        }

        stmt.setString(index++, contactcategory.getCode());
        stmt.setString(index++, (contactcategory.isDefaultContactCategory() ? "Y" : "N"));
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current server time, not the object's own timestamp, which
        // this method leaves unchanged.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that touches no row means no category has that id. Inserts are not checked
        // this way.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        if (createOperation) {
            // Descriptions are written only after the main row, under the id just assigned.
            pdDescriptionObject.storeDescriptions(id, sysUserID, contactcategory.getAllDescriptions());
        } else {
            pdDescriptionObject.storeDescriptions(contactcategory.getID(), sysUserID,
                    contactcategory.getAllDescriptions());
        }
        // A store returns 0, because id is only assigned on create.
        return id;
    }

    /**
     * Creates ContactCategory record in DB
     *
     */
    @Override
    public long create(PreparedStatement stmt, ContactCategory po, long sysUserID) throws Exception {
        return this.createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Saves ContactCategory record in DB
     *
     */
    @Override
    public void store(PreparedStatement stmt, ContactCategory po, long sysUserID) throws Exception {
        this.createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Only "id" has a column mapping. Any other name throws, and a null name fails on the
        // equals call.
        if (property.equals("id")) {
            return "CONTACTCATEGORY_ID";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement;
        try {
            // Clears this category's description rows in every language before the category itself
            // is removed.
            sqlStatement = "delete from CONTACTCATEGORY_DESC where CONTACTCATEGORY_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, id);
            stmt.executeUpdate();
            stmt.close();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
    }

    /***
     * @see IPDContactCategory#getAllContactCategoriesForLanguageCode(String)
     */
    @Override
    public ArrayList<ContactCategory> getAllContactCategoriesForLanguageCode(String languageCode)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContactCategory> al = null;
        String sqlStatement;
        try {
            sqlStatement = "";

            if (languageCode != null) {
                // The descriptions are inner-joined to languages filtered by code and then
                // left-joined to categories. A category with no description in that language still
                // appears, with null description columns.
                sqlStatement = "select cc.contactcategory_id, " +
                        "       cc.code, " +
                        "       cc.defaultcontactcategory, " +
                        "       lang.code, " +
                        "       ccd.description " +
                        " from contactcategory cc  " +
                        " LEFT OUTER join (contactcategory_desc ccd " +
                        "   JOIN languages lang " +
                        "    ON (ccd.language_id = lang.language_id " +
                        "   AND lang.code = ?)) " +
                        "    on cc.contactcategory_id = ccd.contactcategory_id ";
            } else {
                sqlStatement = " select cc.contactcategory_id, " +
                        "       cc.code, " +
                        "       cc.defaultcontactcategory " +
                        "  from contactcategory cc ";
            }

            stmt = con.prepareStatement(sqlStatement);
            if (languageCode != null) {
                // Only the language branch has a placeholder, so it is bound only there.
                stmt.setString(1, languageCode);
            }

            rs = stmt.executeQuery();
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                ContactCategory contactcategory = new ContactCategory(id);
                contactcategory.setCode(rs.getString(2));
                contactcategory.setDefaultContactCategory("Y".equals(rs.getString(3)));
                if (languageCode != null) {
                    // Column 5 holds the description in the requested language, or null. Column 4,
                    // the language code, is not read.
                    contactcategory.setDescription(rs.getString(5));
                } else {
                    // Without a language, every description is loaded per category through the
                    // helper. In neither branch are the timestamp and user id set.
                    contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
                }
                al.add(contactcategory);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
