/*
 * Maps RepairType objects to and from the REPAIRTYPE table and serves several read-only lists
 * built from it. The constructor sets the single-row insert, update, load and delete SQL, whose
 * placeholders createOrStore and loadInfo/readDataIntoObject fill in one fixed column order. After
 * every create or store, the plant settings child and, when the FLEXFIELDS module is present, the
 * dialog flex fields are rewritten. The list queries build SQL per call, sometimes scoped to a
 * business unit. They attach descriptions either through the description helper (all languages) or
 * through a subselect for the session language, and map "Y"/"N" flag columns to booleans.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.product.Activity;
import obvatia.bl.scan.PlantRepairTypeSettings;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for RepairType, registered as a Spring repository so the description helper
 * is injected through the constructor.
 */
@Repository
public final class PDRepairType extends PersistenceDelegate<RepairType> implements IPDRepairType {
    /**
     * Bound to the REPAIRTYPE_DESC table in initialize; loads and stores the per-language codes
     * and descriptions keyed by the repair type id.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;
    /**
     * Used only by getAllAutoAddRepairTypes, to count the repair types linked to a business unit.
     */
    private IPDRepairTypesPerBU pdRepairTypesPerBU;
    /**
     * Used by loadDetails and actionsAfterStorePO, and only when hasFlexFields reports the module
     * as present.
     */
    private IPDDialogFlexFields pdDialogFlexFields;

    /**
     * Fills the inherited SQL fields once per instance; the statements are fixed text with
     * positional placeholders, so the bind order in createOrStore and readDataIntoObject must
     * follow these column lists exactly.
     */
    @Autowired
    public PDRepairType(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;


        // Column order here is the read order of readDataIntoObject: id at offset 1 through
        // repairpointersequence at offset 14.
        TABLE_FIELDS = " repairtype_id, code, active, defaultfor, defaulttime, legacycode , " +
                        "systemuser_id, timestamp, autoaddonrepairscan, category, selectablefor, activity_id, repairpointerselectable, repairpointersequence ";
        // Fourteen placeholders; on create, createOrStore binds the new id first and then the same
        // thirteen values STORE uses.
        CREATE = "insert into REPAIRTYPE (repairtype_id, code, active, defaultfor, defaulttime, legacycode , " +
                        "systemuser_id, timestamp, autoaddonrepairscan, category, selectablefor, activity_id, repairpointerselectable, repairpointersequence) " +
                 "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // The repair type id is the fourteenth placeholder, bound last by createOrStore when it is
        // not a create.
        STORE = "update REPAIRTYPE set code = ?, active = ?, " +
                "defaultfor = ?, defaulttime = ?,  legacycode = ?, " +
                "systemuser_id = ?, timestamp = ?, autoaddonrepairscan = ?, " +
                "category = ?, selectablefor = ?, activity_id = ?, repairpointerselectable = ?, repairpointersequence = ? " +
                "where repairtype_id = ?";
        // The single id placeholder is bound by loadInfo.
        LOAD = "select " + TABLE_FIELDS + " from REPAIRTYPE where repairtype_id = ? ";
        REMOVE = "delete from REPAIRTYPE where repairtype_id = ?";
    }

    /**
     * Runs after construction, so the description helper knows its table before any load or store
     * reaches it.
     */
    @PostConstruct
    public void initialize() {
        pdDescriptionObject.initialize("REPAIRTYPE_DESC");
    }

    /**
     * @param sc
     * @return collection
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<RepairType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Returns repair types matching the criteria ordered by code, each with its full
        // description set. If ExceptionHandlerServer.handle returns, the result is null when the
        // failure came before the list was created, otherwise the rows read so far.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<RepairType> al = null;
        String sqlStatement = null;
        int idx = 0;
        try {
            sqlStatement = "SELECT REPAIRTYPE_ID, CODE, ACTIVE, DEFAULTFOR, DEFAULTTIME, LEGACYCODE, SYSTEMUSER_ID, TIMESTAMP, autoaddonrepairscan, " +
                    " \t\t\tCATEGORY, SELECTABLEFOR, ACTIVITY_ID, repairpointerselectable, repairpointersequence " +
                    "\t FROM REPAIRTYPE ";
            // A null where-clause means no filter; variables are bound only in the filtered case,
            // so the statement never has placeholders left unbound.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
            }
            sqlStatement = sqlStatement + " ORDER BY CODE ";
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only an initial capacity hint; the list still grows with every
            // row.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                RepairType repairtype = new RepairType(id);
                repairtype.setCode(rs.getString(2));
                // Only the exact string "Y" gives true; "N", any other value or SQL NULL give
                // false.
                repairtype.setActive(("Y".equals(rs.getString(3)) ? true : false));
                repairtype.setDefaultFor(rs.getInt(4));
                repairtype.setDefaultTime(rs.getInt(5));
                repairtype.setLegacyCode(rs.getString(6));
                repairtype.setSystemUserID(rs.getLong(7));
                repairtype.setTimestamp(rs.getTimestamp(8));
                repairtype.setAutoAddRepairScan(("Y".equals(rs.getString(9)) ? true : false));
                // From here on the index advances one column per read, matching the order of the
                // select list.
                idx = 10;
                repairtype.setCategory(rs.getInt(idx++));
                repairtype.setSelectableFor(rs.getInt(idx++));
                id = rs.getLong(idx++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells "no activity" apart
                // from an activity with id 0.
                if (rs.wasNull()) {
                    repairtype.setActivity(null);
                } else {
                    repairtype.setActivity(new Activity(id));
                }
                repairtype.setRepairPointerSelectable(("Y".equals(rs.getString(idx++)) ? true : false));
                repairtype.setRepairPointerSequence(rs.getInt(idx++));

                // Each row triggers its own description load, so the cost grows with the number of
                // rows returned.
                ArrayList allDescriptions = (ArrayList) pdDescriptionObject.loadCodesAndDescriptions(repairtype.getID());
                repairtype.setAllDescriptions(allDescriptions);

                al.add(repairtype);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Lists the repair types offered for repair pointers, ordered by repair pointer sequence then
     * code, keeping only rows whose REPAIRPOINTERSELECTABLE is "Y". Each result carries only id,
     * code, selectable-for and descriptions.
     */
    @Override
    public ArrayList<RepairType> getCollectionForRepairPointer(long businessUnitID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<RepairType> al = null;
        String sqlStatement = null;
        try {
            sqlStatement = "SELECT RT.REPAIRTYPE_ID, RT.CODE, RT.REPAIRPOINTERSELECTABLE, RT.SELECTABLEFOR FROM REPAIRTYPE RT ";
            // A positive business unit id adds the link table to the FROM list; zero or a negative
            // id lists every repair type.
            if (businessUnitID > 0) {
                sqlStatement = sqlStatement + ", REPAIRTYPESPERBU RPB ";
            }
            // The always-true condition lets the optional business unit filter be appended with
            // AND in every case.
            sqlStatement = sqlStatement + " WHERE 0 = 0 ";
            if (businessUnitID > 0) {
                sqlStatement = sqlStatement + " AND RPB.REPAIRTYPE_ID = RT.REPAIRTYPE_ID AND RPB.BUSINESSUNIT_ID = ? ";
            }
            sqlStatement = sqlStatement + " ORDER BY RT.REPAIRPOINTERSEQUENCE, RT.CODE";
            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            if (businessUnitID > 0) {
                stmt.setLong(i++, businessUnitID);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            // An empty first query is handled this way: for a business unit, for example id 7 with
            // no linked rows, it falls back to every repair type flagged "Y" regardless of unit;
            // without a business unit, the empty list is returned.
            if (!rs.next()) { // when linked to a non existing bu
                if (businessUnitID > 0) { // try to show default rp's
                    // The first statement and result set are closed before the variables are
                    // reused, since the finally block closes only the last pair.
                    stmt.close();
                    rs.close();
                    sqlStatement = "SELECT RT.REPAIRTYPE_ID, RT.CODE, RT.REPAIRPOINTERSELECTABLE, RT.SELECTABLEFOR FROM REPAIRTYPE RT ";
                    sqlStatement = sqlStatement + " WHERE RT.REPAIRPOINTERSELECTABLE = ? ";
                    sqlStatement = sqlStatement + " ORDER BY RT.REPAIRPOINTERSEQUENCE, RT.CODE";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setString(1, "Y");
                    rs = stmt.executeQuery();
                    if (!rs.next()) {
                        return al;
                    }
                } else {
                    return al;
                }
            }
            long id = 0;
            RepairType repairtype = null;
            ArrayList allDescriptions = null;
            // The first row was already consumed by the rs.next() check above, so it is handled
            // here before the loop; rows whose flag is not "Y" are skipped.
            if (rs.getString(3).equals("Y")) {
                id = rs.getLong(1);
                repairtype = new RepairType(id);
                repairtype.setCode(rs.getString(2));
                repairtype.setSelectableFor(rs.getInt(4));

                allDescriptions = (ArrayList) pdDescriptionObject.loadCodesAndDescriptions(repairtype.getID());
                repairtype.setAllDescriptions(allDescriptions);

                al.add(repairtype);
            }
            while (rs.next()) {
                if (rs.getString(3).equals("Y")) {
                    id = rs.getLong(1);
                    repairtype = new RepairType(id);
                    repairtype.setCode(rs.getString(2));
                    repairtype.setSelectableFor(rs.getInt(4));

                    allDescriptions = (ArrayList) pdDescriptionObject.loadCodesAndDescriptions(repairtype.getID());
                    repairtype.setAllDescriptions(allDescriptions);

                    al.add(repairtype);
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Returns the repair types of the given category, or of all categories when categ is -1.
     * @param categ - the category
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getCollectionForCombo(int categ) throws ServerArchipelException {
        // A null selection skips the active and selectable-for filters, so only the category
        // filter applies.
        return getCollectionForCombo(categ, null);
    }

    /**
     * Returns id, code, current-language description, selectable-for and category for each repair
     * type. No ORDER BY is added, so row order is left to the database.
     */
    @Override
    public ArrayList getCollectionForCombo(int categ, Integer selection) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        String sqlStatement = null;
        RepairType repairType = null;
        int idx;
        try {
            // Placeholders in order: the language id inside the description subselect, then the
            // category when categ is not -1, then active "Y" and two selectable-for values only
            // when a selection is also given. A selection is ignored when categ is -1.
            sqlStatement = "  select rt.repairtype_id, " +
                    "         rt.code, " + PersistenceDelegate.getCFsDescriptionSubSelect("rt.repairtype_id", "repairtype", "?") + ", " +
                    " \t\t\t\tselectablefor, category " +
                    "    from repairtype rt " + (categ != -1 ? "   where rt.category = ? " + (selection != null ? "\tand rt.active = ? " +
                    "\tand rt.selectablefor in (?, ?) " : "") : "");
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            // The description subselect sits in the select list, so its language placeholder
            // always comes first. For categ 2 and selection 3 the bound values are language id, 2,
            // "Y", 0, 3.
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            if (categ != -1) {
                stmt.setInt(idx++, categ);
                if (selection != null) {
                    stmt.setString(idx++, "Y");
                    // Selectable-for value 0 is always accepted next to the requested selection.
                    stmt.setInt(idx++, 0);
                    stmt.setInt(idx++, selection);
                }
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                repairType = new RepairType(rs.getLong(idx++));
                repairType.setCode(rs.getString(idx++));
                // Only the session language's description is attached, not the full set loaded
                // elsewhere.
                repairType.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                repairType.setSelectableFor(rs.getInt(idx++));
                repairType.setCategory(rs.getInt(idx++));

                al.add(repairType);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Expects a statement prepared from LOAD. An unknown id raises an SQLException carrying
     * NO_DATA_FOUND; otherwise the columns from index 1 fill the object and its descriptions are
     * reloaded.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, RepairType po) throws Exception {
        ResultSet rs = null;
        try {
            RepairType repairtype = po;
            stmt.setLong(1, repairtype.getID());

            rs = stmt.executeQuery();
            if (rs.next() == false) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            readDataIntoObject(rs, repairtype, 1);

            ArrayList allDescriptions = (ArrayList) pdDescriptionObject.loadCodesAndDescriptions(repairtype.getID());
            repairtype.setAllDescriptions(allDescriptions);

        } finally {
            // Only the result set is closed here; the statement stays with the caller that passed
            // it in.
            DbUtils.close(rs);
        }
    }

    /**
     * Reads the fourteen TABLE_FIELDS columns starting at idx and returns the next unread index.
     * Starting at 1 returns 15, so a caller can read the columns that follow in a wider joined
     * row.
     */
    @Override
    public int readDataIntoObject(ResultSet rs, RepairType po, int idx) throws SQLException {
        RepairType repairtype = po;

        repairtype.setID(rs.getLong(idx++));
        repairtype.setCode(rs.getString(idx++));
        repairtype.setActive(("Y".equals(rs.getString(idx++)) ? true : false));
        repairtype.setDefaultFor(rs.getInt(idx++));
        repairtype.setDefaultTime(rs.getInt(idx++));
        repairtype.setLegacyCode(rs.getString(idx++));
        repairtype.setSystemUserID(rs.getLong(idx++));
        repairtype.setTimestamp(rs.getTimestamp(idx++));
        repairtype.setAutoAddRepairScan(("Y".equals(rs.getString(idx++)) ? true : false));
        repairtype.setCategory(rs.getInt(idx++));
        repairtype.setSelectableFor(rs.getInt(idx++));
        long id = rs.getLong(idx++);
        if (rs.wasNull()) {
            repairtype.setActivity(null);
        } else {
            repairtype.setActivity(new Activity(id));
        }
        repairtype.setRepairPointerSelectable(("Y".equals(rs.getString(idx++)) ? true : false));
        repairtype.setRepairPointerSequence(rs.getInt(idx++));
        return idx;
    }

    /**
     * Points the plant settings at a bare RepairType holding only this id, creating the settings
     * object if absent, before genericLoad fills it. The flex fields load only when the module is
     * present.
     */
    @Override
    public void loadDetails(RepairType po) throws ServerArchipelException {
        RepairType repairtype = po;

        if (repairtype.getPlantRepairTypeSettings() == null) {
            repairtype.setPlantRepairTypeSettings(new PlantRepairTypeSettings());
            repairtype.getPlantRepairTypeSettings().setRepairType(new RepairType(repairtype.getID()));
        } else {
            repairtype.getPlantRepairTypeSettings().setRepairType(new RepairType(repairtype.getID()));
        }
        genericLoad(repairtype.getPlantRepairTypeSettings());
        
        if (hasFlexFields()) {
            repairtype.setAllDialogFlexFields(pdDialogFlexFields.loadAll(repairtype.getID(), "RepairType"));
        }	           
    }

    /**
     * Create and store share one follow-up, so a new repair type gets its settings and flex fields
     * written the same way as an update.
     */
    @Override
    protected void actionsAfterCreatePO(RepairType obj) throws ServerArchipelException {
        actionsAfterStorePO(obj);
    }

    /**
     * The list holds at most one settings object and is stored only when one is set; a null
     * settings object leaves existing settings rows untouched.
     */
    @Override
    protected void actionsAfterStorePO(RepairType obj) throws ServerArchipelException {
        RepairType repairtype = obj;
        ArrayList<PlantRepairTypeSettings> plantRepairTypeSettings = new ArrayList<PlantRepairTypeSettings>();
        if (repairtype.getPlantRepairTypeSettings() != null) {
            plantRepairTypeSettings.add(repairtype.getPlantRepairTypeSettings());
        }
        if (plantRepairTypeSettings.size() > 0) {
            genericStoreAll(repairtype.getID(), plantRepairTypeSettings);
        }
        
        if (hasFlexFields()) {
            // The dialog row with code "RepairType" gives the dialog id. All flex fields for this
            // entity and dialog are deleted first, so an empty or null list leaves none, and each
            // remaining one is re-inserted.
            long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "RepairType");
            pdDialogFlexFields.removeAllDialogFlexFields(obj.getID(), dialogID);

            if ((obj.getAllDialogFlexFields() != null) && (obj.getAllDialogFlexFields().size() > 0)) {
                Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator();
                while (it.hasNext()) {
                    DialogFlexFields dff = it.next();
                    // Every flex field is re-tagged with the dialog, this entity's id and the 'I'
                    // flag, because the rows were just removed and must be written as new.
                    dff.setDialog(new Dialogs(dialogID));
                    dff.setEntityID(obj.getID());
                    dff.setDbFlag('I');
                }
                genericStoreAll(obj.getID(), obj.getAllDialogFlexFields());
            }
        }        
    }

    /**
     * Binds the repair type into a CREATE or STORE statement, runs it, then stores its
     * descriptions. It returns the new id on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int idx = 1;

        RepairType repairtype = (RepairType) po;

        // The id is set on the object before binding so the description rows below are stored
        // under the same id.
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "REPAIRTYPE");
            stmt.setLong(idx++, id);
            po.setID(id);
        }

        stmt.setString(idx++, repairtype.getCode());
        stmt.setString(idx++, (repairtype.isActive() ? "Y" : "N"));
        stmt.setInt(idx++, repairtype.getDefaultFor());
        stmt.setInt(idx++, repairtype.getDefaultTime());
        stmt.setString(idx++, repairtype.getLegacyCode());
        stmt.setLong(idx++, sysUserID);
        // The timestamp always comes from the server clock at save time; the object's own
        // timestamp is not written.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(idx++, (repairtype.isAutoAddRepairScan() ? "Y" : "N"));
        stmt.setInt(idx++, repairtype.getCategory());
        stmt.setInt(idx++, repairtype.getSelectableFor());

        // A missing activity is written as SQL NULL, which readDataIntoObject turns back into a
        // null activity.
        if (repairtype.getActivity() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, repairtype.getActivity().getID());
        }
        stmt.setString(idx++, (repairtype.isRepairPointerSelectable() ? "Y" : "N"));
        stmt.setInt(idx++, repairtype.getRepairPointerSequence());

        // For an update the id fills the last placeholder, the where clause of STORE.
        if (!createOperation) {
            stmt.setLong(idx++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that touched no row raises NO_DATA_FOUND; an insert has no such check.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Runs for both create and store, after the main row is written.
        pdDescriptionObject.storeDescriptions(repairtype.getID(), sysUserID, repairtype.getAllDescriptions());

        return id;
    }

    /**
     * Delegates with the create flag, so the new id is generated and returned.
     */
    @Override
    public long create(PreparedStatement stmt, RepairType po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Delegates with the store flag; the returned 0 is discarded.
     */
    @Override
    public void store(PreparedStatement stmt, RepairType po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Returns the repair types whose defaultfor is above 0, ordered by code, with the
     * session-language description. The result is null, not an empty list, when no row matches.
     */
    @Override
    public List<RepairType> getAllRepairTypesDefaultFor() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long languageID = getSession().getCurrentLanguage().getID();
        RepairType rt;
        List<RepairType> repairTypes = null;
        String sqlStatement = null;

        try {
            // The language id is concatenated into the SQL text rather than bound, so the
            // statement takes no parameters.
            sqlStatement = "select  repairtype_id, code, active, defaultfor, defaulttime, legacycode, systemuser_id, timestamp, "
                    + getCFsDescriptionSubSelect("REPAIRTYPE.REPAIRTYPE_ID", "REPAIRTYPE", String.valueOf(languageID)) + " , autoaddonrepairscan from repairtype "
                    + " where defaultfor > 0 "
                    + " ORDER BY CODE ";

            stmt = con.prepareStatement(sqlStatement);

            rs = stmt.executeQuery();

            while (rs.next()) {
                rt = new RepairType(rs.getLong(1));
                rt.setCode(rs.getString(2));
                rt.setActive(rs.getString(3).equals("Y"));
                rt.setDefaultFor(rs.getInt(4));
                rt.setDefaultTime(rs.getInt(5));
                rt.setLegacyCode(rs.getString(6));
                rt.setSystemUserID(rs.getLong(7));
                rt.setTimestamp(rs.getTimestamp(8));
                rt.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(9));
                rt.setAutoAddRepairScan(rs.getString(10).equals("Y"));
                if (repairTypes == null) {
                    repairTypes = new ArrayList();
                }
                repairTypes.add(rt);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return repairTypes;

    }

    /**
     * Passing -1 as the business unit skips the business unit filter.
     */
    @Override
    public ArrayList getAllAutoAddRepairTypes(long uniqueItemID) throws ServerArchipelException {
        return getAllAutoAddRepairTypes(uniqueItemID, -1);
    }

    /**
     * Returns active auto-add repair types not yet recorded in repair history for this unique item
     * on today's date, ordered by code; null when none match.
     */
    @Override
    public ArrayList getAllAutoAddRepairTypes(long uniqueItemID, long businessUnitID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long languageID = getSession().getCurrentLanguage().getID();
        int noRepairTypesPerBU = 0;
        RepairType rt = null;
        ArrayList repairTypes = null;
        String sqlStatement = null;
        try {
            try {
                // The unit filter applies only when the unit has at least one linked repair type.
                // For example, unit 5 with a count of 0 gets all auto-add types, and the third
                // placeholder is never added or bound.
                if (businessUnitID > 0) {
                    noRepairTypesPerBU = pdRepairTypesPerBU.getNoOfRepairTypesPerBU(businessUnitID);
                }

                sqlStatement = "select  r.repairtype_id, r.code, r.active, r.defaultfor, r.defaulttime, r.legacycode, r.systemuser_id, r.timestamp, "
                        + getCFsDescriptionSubSelect("R.REPAIRTYPE_ID", "REPAIRTYPE", String.valueOf(languageID)) + " , r.autoaddonrepairscan from repairtype r "
                        + (noRepairTypesPerBU > 0 ? ", repairtypesperbu rb " : "")
                        + "where r.autoaddonrepairscan = 'Y' and r.active = 'Y' "
                        + "        and not exists (select * from repairhistory rh "
                        + "                    where rh.repairtype_id = r.repairtype_id "
                        + "                     and rh.uniqueitem_link_id = ? "
                        + "                     and  TRUNC(rh.repairdate) = ? ) "
                        + (noRepairTypesPerBU > 0 ? " and rb.repairtype_id = r.repairtype_id " : "")
                        + (noRepairTypesPerBU > 0 ? " and rb.businessunit_id = ? " : "")
                        + " order by r.code ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, uniqueItemID);
                // The current time as a java.sql.Date is compared with the truncated repair date,
                // so any history entry dated today excludes the type.
                stmt.setDate(2, new Date(System.currentTimeMillis()));
                if (noRepairTypesPerBU > 0) {
                    stmt.setLong(3, businessUnitID);
                }
                
                rs = stmt.executeQuery();
                while (rs.next()) {
                    rt = new RepairType(rs.getLong(1));
                    rt.setCode(rs.getString(2));
                    rt.setActive(rs.getString(3).equals("Y"));
                    rt.setDefaultFor(rs.getInt(4));
                    rt.setDefaultTime(rs.getInt(5));
                    rt.setLegacyCode(rs.getString(6));
                    rt.setSystemUserID(rs.getLong(7));
                    rt.setTimestamp(rs.getTimestamp(8));
                    rt.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(9));
                    rt.setAutoAddRepairScan(rs.getString(10).equals("Y"));

                    if (repairTypes == null) {
                        repairTypes = new ArrayList();
                    }

                    repairTypes.add(rt);
                }
                return repairTypes;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                // After the handler returns, the caller gets null as with an empty result, not the
                // rows read before the failure.
                return null;
            }
        } finally {
            // The outer finally closes the result set and statement after either return value has
            // been computed.
            DbUtils.close(rs, stmt);
        }


    }

    /**
     * Maps only two property names, matched case-sensitively: "active" and "CATEGORY". Any other
     * name, including "Active" or "category", raises IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("active")) {
            return "ACTIVE";
        } else if (property.equals("CATEGORY")) {
            return "category";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
    
    /**
     * The module is checked on every call; any exception from the check counts as the module being
     * absent, so flex field handling is then skipped.
     */
    private boolean hasFlexFields() {
        boolean hasFlexFields = false;
        try {
            hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
        } catch (Exception ex) {
            hasFlexFields = false;
        }
        return hasFlexFields;
    }
}
