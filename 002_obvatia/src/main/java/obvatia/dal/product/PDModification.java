/*
 * Persists Modification objects in the MODIFICATION table through a PersistenceDelegate base. The
 * constructor supplies the insert, update, delete and load SQL, and create, store and
 * readDataIntoObject bind or read the columns in that same fixed order. A description helper keeps
 * the per-language texts in MODIFICATION_DESC. The other methods are mostly queries that link
 * modifications to products, modification groups, unique items and repair types, often using a
 * group's repair types or flag when the modification has none of its own. Those query methods take
 * their connection from Transaction.getConnection(), route any exception to
 * ExceptionHandlerServer.handle and, if that returns, hand back a fallback value.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.scan.RepairType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ModificationDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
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
 * Spring repository bean for Modification rows. The generic base class runs the SQL strings set in
 * the constructor and calls back into create, store, loadInfo and readDataIntoObject to bind and
 * read the columns.
 */
@Repository
public class PDModification extends PersistenceDelegate<Modification> implements IPDModification {
    /**
     * Reads and writes the per-language descriptions of a modification, keyed by modification_id.
     * It is bound to the MODIFICATION_DESC table in initialize, so it must not be used before that
     * has run.
     */
    private final DescriptionObjectPDHelper       pdDescriptionObject;

    /**
     * Only assigns the SQL templates inherited from the base class. The placeholder order in each
     * string is the binding order that create and store follow by index, so a column added here
     * must be added at the same position there.
     */
    @Autowired
    public PDModification(DescriptionObjectPDHelper pdDescriptionObject) {
        super();
        this.pdDescriptionObject = pdDescriptionObject;
        // Twelve placeholders: the key first, then the same eleven columns and order that
        // TABLE_FIELDS lists after modification_id.
        this.CREATE = "insert into MODIFICATION (modification_id, code, stockwithstandardsize, legacymodificationcode, systemuser_id, timestamp , useinwebapplication, repairtype_id, repairtypecog_id, unconfirmedflag_id, executedby, dateinactive) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Eleven SET placeholders followed by the key in the WHERE clause as parameter 12, which
        // is why store binds the ID last.
        this.STORE="update MODIFICATION set code = ?, stockwithstandardsize = ?, legacymodificationcode = ?, systemuser_id = ?,  timestamp = ?, useinwebapplication = ?, repairtype_id = ?, repairtypecog_id = ?, unconfirmedflag_id = ?, executedby = ?, dateinactive =?   where modification_id = ?";
        this.REMOVE="delete from MODIFICATION where modification_id = ?";
        // Column list shared by LOAD. Column 1 is the key and columns 2 to 12 are read by
        // readDataIntoObject in exactly this order.
        this.TABLE_FIELDS = "modification_id, code, stockwithstandardsize, legacymodificationcode, systemuser_id, "
                            + "timestamp , useinwebapplication, repairtype_id, repairtypecog_id, "
                            + "unconfirmedflag_id, executedby, dateinactive";
        // One bind parameter, the modification ID; loadInfo binds it and then reads the row
        // starting at column 2.
        this.LOAD="select " + TABLE_FIELDS + " from MODIFICATION where modification_id = ? ";
    }



    /**
     * Runs once after construction and injection, binding the description helper to its table
     * before any create, store or load uses it.
     */
    @PostConstruct
	public void initialize() {
		this.pdDescriptionObject.initialize("MODIFICATION_DESC");
	}


    /**
     * Inserts one modification and returns its new key. Booleans are written as 'Y' or 'N', the
     * timestamp is the current time and systemuser_id is the caller's sysUserID rather than
     * anything stored on the object. Each of the three optional references binds either its ID or
     * a NUMERIC null.
     */
    @Override
    public long create (PreparedStatement stmt, Modification po, long sysUserID) throws SQLException {
        Modification m = po;
        long id = 0;
        // The next key for MODIFICATION is fetched on the transaction's connection before anything
        // is bound; it is the value used for the row and for the descriptions.
        id = getTableNextID(Transaction.getConnection(), "MODIFICATION");
        // bind fields
        stmt.setLong(1, id);
        // The object gets its key before the insert runs, so the caller's instance carries the ID
        // that this method returns.
        po.setID(id);
        stmt.setString(2, m.getCode());
        stmt.setString(3, m.isStockWithStandardSize()?"Y":"N");
        stmt.setString(4, m.getLegacyModificationCode());
        stmt.setLong(5, sysUserID);
        // The stored timestamp is always the time of this call; any timestamp already set on the
        // object is ignored.
        stmt.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setString(7, m.isUseInWebApplication()?"Y":"N");
        // Each optional reference uses exactly one slot whether it is null or not, so executedby
        // always lands at 11 and dateinactive at 12.
        int idx = 8;
        if (m.getRepairType() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, m.getRepairType().getID());
        }
        if (m.getRepairTypeCOG() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, m.getRepairTypeCOG().getID());
        }
        if (m.getUnconfirmedFlag() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, m.getUnconfirmedFlag().getID());
        }
        stmt.setInt(idx++, m.getExecutedBy());
        stmt.setDate(idx++, m.getDateInactive());
        // execute it
        stmt.execute();
        // Descriptions are written only after execute has returned; if the insert throws, none are
        // stored.
        pdDescriptionObject.storeDescriptions(id, sysUserID, m.getAllDescriptions());
        return id;
    }



    /**
     * Fills an existing Modification from the LOAD statement prepared by the caller. Only the
     * ResultSet is closed here; the statement itself is left open.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Modification po) throws Exception {
        Modification m = po;
        ResultSet rs = null;
        long id = -1;
        try {
            // The object's current ID is the key that is looked up, so it must be set before this
            // call.
            stmt.setLong(1, m.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // A missing row is reported as an SQLException with empty reason and SQLState and
                // the vendor code NO_DATA_FOUND.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Starts at column 2 because column 1 of LOAD is modification_id, which the object
            // already holds.
            readDataIntoObject(rs, m, 2);
            // Descriptions are loaded separately through the helper and replace any that the
            // object held before.
            m.setAllDescriptions(pdDescriptionObject.loadDescriptions(m.getID()));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * The references built by readDataIntoObject hold only an ID; each non-null one is handed to
     * genericLoadInfo in turn. Null references are skipped, so a modification with no repair type
     * triggers no loads at all.
     */
    @Override
    public void loadDetails(Modification obj) throws ServerArchipelException {
        Modification m= obj;
        if(m.getRepairType()!=null)
            this.genericLoadInfo(m.getRepairType());
        if(m.getRepairTypeCOG()!=null)
            this.genericLoadInfo(m.getRepairTypeCOG());
        if(m.getUnconfirmedFlag()!=null)
            this.genericLoadInfo(m.getUnconfirmedFlag());
    }



    /**
     * Updates the row whose key is po.getID(), binding the same eleven columns in the same order
     * as create and then the key as the last parameter.
     */
    @Override
    public void store (PreparedStatement stmt, Modification po, long sysUserID) throws SQLException {
        Modification m = po;
        int idx = 1;
        stmt.setString(idx++, m.getCode());
        stmt.setString(idx++, m.isStockWithStandardSize()?"Y":"N");
        stmt.setString(idx++, m.getLegacyModificationCode());
        stmt.setLong(idx++, sysUserID);
        // As in create, the update always stamps the current time and the caller's user ID,
        // whatever the object holds.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(idx++, m.isUseInWebApplication()?"Y":"N");
        if (m.getRepairType() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, m.getRepairType().getID());
        }
        if (m.getRepairTypeCOG() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, m.getRepairTypeCOG().getID());
        }
        if (m.getUnconfirmedFlag() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, m.getUnconfirmedFlag().getID());
        }
        stmt.setInt(idx++, m.getExecutedBy());
        stmt.setDate(idx++, m.getDateInactive());
        // The key goes last because STORE names modification_id only in its WHERE clause.
        stmt.setLong(idx++, po.getID());
        // execute it
        int rows = stmt.executeUpdate();
        // Zero updated rows means no row has that ID; the SQLException is raised before the
        // descriptions are written, so nothing else changes.
        if (rows == 0) {
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Descriptions are written only after exactly that row was found and updated.
        pdDescriptionObject.storeDescriptions(m.getID(), sysUserID, m.getAllDescriptions());
    }





    /**
     * Reads the eleven non-key columns of TABLE_FIELDS starting at idx and returns the index after
     * the last one. For example, with idx = 2 it reads columns 2 to 12 and returns 13. The three
     * foreign keys become reference objects that carry only an ID.
     */
    @Override
    public int readDataIntoObject(ResultSet rs, Modification po, int idx) throws SQLException {
        // The current date is taken once, before reading, and is later compared with dateinactive
        // to set the active flag.
        Date currentDate = new Date(System.currentTimeMillis());
        Modification m = po;
        m.setCode(rs.getString(idx++));
        // Only the exact string "Y" gives true; any other stored value gives false.
        m.setStockWithStandardSize(rs.getString(idx++).equals("Y"));
        m.setLegacyModificationCode(rs.getString(idx++));
        m.setSystemUserID(rs.getLong(idx++));
        m.setTimestamp(rs.getTimestamp(idx++));
        m.setUseInWebApplication(rs.getString(idx++).equals("Y"));
        // getLong returns 0 for SQL NULL, so wasNull is checked straight after each read to tell a
        // missing reference from an ID of 0.
        long id = rs.getLong(idx++);
        if (rs.wasNull()) {
            m.setRepairType(null);
        } else {
            m.setRepairType(new RepairType(id));
        }
        id = rs.getLong(idx++);
        if (rs.wasNull()) {
            m.setRepairTypeCOG(null);
        } else {
            m.setRepairTypeCOG(new RepairType(id));
        }
        id = rs.getLong(idx++);
        if (rs.wasNull()) {
            m.setUnconfirmedFlag(null);
        } else {
            m.setUnconfirmedFlag(new Flag(id));
        }
        m.setExecutedBy(rs.getInt(idx++));
        m.setDateInactive(rs.getDate(idx++));
        // The active flag is derived from the data and not read from a column: it is true when
        // compareSQLDates of today against dateinactive returns less than 1.
        m.setActive(ABSUtil.compareSQLDates(currentDate, m.getDateInactive()) <1);

        // The returned index lets a caller read further columns that follow these fields in the
        // same row.
        return idx;
    }


    /**
     * Lists modifications that match the selection criteria, ordered by code. The codes of the two
     * repair types and of the unconfirmed flag come from scalar subselects in the same query, so
     * no extra query is needed for them. Descriptions are still loaded through the helper once per
     * row.
     */
    @Override
    public ArrayList<Modification> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Modification> al = null;
        Modification m= new Modification();
        try {
            String sqlStatement;
            // Columns 1 to 9 are the plain fields. From column 10 on come three pairs of
            // (reference id, reference code) for repair type, COG repair type and unconfirmed
            // flag.
            sqlStatement =
                "select MODIFICATION_ID, CODE, SYSTEMUSER_ID,  " +
                "STOCKWITHSTANDARDSIZE, LEGACYMODIFICATIONCODE, TIMESTAMP, "+
                "USEINWEBAPPLICATION, EXECUTEDBY, DATEINACTIVE,  "+
                "REPAIRTYPE_ID, (SELECT RT.CODE FROM REPAIRTYPE RT WHERE RT.REPAIRTYPE_ID = MODIFICATION.REPAIRTYPE_ID)," +
                " \tREPAIRTYPECOG_ID, (SELECT RT.CODE FROM REPAIRTYPE RT WHERE RT.REPAIRTYPE_ID = MODIFICATION.REPAIRTYPECOG_ID), "+        
                "UNCONFIRMEDFLAG_ID, (SELECT F.CODE FROM FLAG F WHERE F.FLAG_ID = MODIFICATION.UNCONFIRMEDFLAG_ID) " +
                " from MODIFICATION ";

            String sqlWhere = this.getSQLWhere(sc);
            // Without a WHERE fragment the query has no placeholders, which is why bind variables
            // are set only in that case.
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
            sqlStatement = sqlStatement.concat(" ORDER BY MODIFICATION.CODE");

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                this.doBindVariables(stmt, sc);
            }


            rs = stmt.executeQuery();
            // The fetch size only sets the initial capacity of the list; the list still grows to
            // hold every row.
            al= new ArrayList<Modification>(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                m = new Modification(id);
                m.setCode(rs.getString(2));
                m.setSystemUserID(rs.getLong(3));
                m.setStockWithStandardSize(rs.getString(4).equals("Y"));
                m.setLegacyModificationCode(rs.getString(5));
                m.setTimestamp(rs.getTimestamp(6));
                m.setUseInWebApplication(rs.getString(7).equals("Y"));
                m.setExecutedBy(rs.getInt(8));
                m.setDateInactive(rs.getDate(9));
                // One helper call per row, so a long result means as many description lookups.
                m.setAllDescriptions(pdDescriptionObject.loadDescriptions(id));

                // Pairs are read by a running index. When an id is NULL its code column is skipped
                // by the extra increment, so the next pair stays aligned: a NULL repair type reads
                // column 10, skips 11, and the COG pair is read from 12 and 13.
                int idx = 10;
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    m.setRepairType(null);
                    idx++;
                } else {
                    m.setRepairType(new RepairType(id));
                    m.getRepairType().setCode(rs.getString(idx++));
                }
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    m.setRepairTypeCOG(null);
                    idx++;
                } else {
                    m.setRepairTypeCOG(new RepairType(id));
                    m.getRepairTypeCOG().setCode(rs.getString(idx++));
                }
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    m.setUnconfirmedFlag(null);
                    idx++;
                } else {
                    m.setUnconfirmedFlag(new Flag(id));
                    m.getUnconfirmedFlag().setCode(rs.getString(idx++));
                }
                al.add(m);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Finds the modifications whose effective repair type or COG repair type equals repairTypeID.
     * Effective means the modification's own value if set, otherwise that of a group it belongs
     * to. Returns null if the query fails and the handler returns.
     */
    @Override
    public ArrayList getModificationsByRepairType(long repairTypeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        Modification m= new Modification();
        // The session language is read before the query and fills the two description subselect
        // placeholders.
        long languageID = getSession().getCurrentLanguage().getID();
        try {
            String sqlStatement;
            // The left outer joins keep modifications that are in no group. A modification in
            // several groups gives one row per group, and each row is checked on its own against
            // the effective IDs.
            sqlStatement =
                "select m.modification_id, " +
                       "       m.code, " +
                       this.getCFsDescriptionSubSelect("m.modification_id", "modification", "?")+"," +
                "        mg.modificationgroup_id, " +
                       "       mg.code, " +
                       this.getCFsDescriptionSubSelect("mg.modificationgroup_id", "modificationgroup", "?")+"," +
                "        nvl(m.repairtype_id, mg.repairtype_id), " +
                       "       nvl(m.repairtypecog_id, mg.repairtypecog_id) " +
                  "  from modification m " +
                  "  left outer join modificationspergroup mpg on mpg.modification_id = m.modification_id " +
                  "  left outer join modificationgroup mg on mpg.modificationgroup_id = mg.modificationgroup_id " +
                 " where (nvl(m.repairtype_id, mg.repairtype_id) = ? " +
                       "       or nvl(m.repairtypecog_id, mg.repairtypecog_id) = ?) ";


            // Parameters 1 and 2 are the language placeholders inside the two description
            // subselects; parameters 3 and 4 are the repair type compared against the effective
            // normal and COG columns.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, repairTypeID);
            stmt.setLong(idx++, repairTypeID);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                idx = 1;
                // Columns 1 to 3 are the modification's id, code and description in the session
                // language.
                m = new Modification(rs.getLong(idx++));
                m.setCode(rs.getString(idx++));
                m.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                // Columns 4 to 6 are the group's id, code and description; they are put into a
                // RepairType object that becomes the modification's repair type. A NULL group id
                // reads as 0.
                RepairType rt = new RepairType(rs.getLong(idx++));
                rt.setCode(rs.getString(idx++));
                rt.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                m.setRepairType(rt);
                // Here the two boolean fields record which effective column matched:
                // stockWithStandardSize is true when the normal repair type equals repairTypeID,
                // and useInWebApplication when the COG one does. The stored Y/N values are not
                // read.
                m.setStockWithStandardSize(rs.getLong(idx++) == repairTypeID);
                m.setUseInWebApplication(rs.getLong(idx++) == repairTypeID);
                al.add(m);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Returns the modification group linked to the product at the given sequence number, carrying
     * only its ID and two repair type IDs.
     */
    @Override
    public ModificationGroup getGroupByProductAndSeq(long prodID, short seq) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ModificationGroup mg= new ModificationGroup();
        try {
            String sqlStatement;
            sqlStatement =
                "select mg.modificationGroup_id, " +
                "       mg.repairtype_id, " +
                "       mg.repairtypecog_id " +
                "  from productmodificationgroup pmg, modificationgroup mg " +
                " where mg.modificationgroup_id = pmg.modificationgroup_id " +
                "   and pmg.sequencenumber = ? " +
                "   and pmg.product_id = ? ";


            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setInt(idx++, seq);
            stmt.setLong(idx++, prodID);

            rs = stmt.executeQuery();
            // Only the first row is used. With no row, the empty ModificationGroup created above
            // is returned rather than null.
            if (rs.next()) {
                idx = 1;
                mg = new ModificationGroup(rs.getLong(idx++));
                // There is no wasNull check here, so a NULL repair type column yields a RepairType
                // with ID 0, not a null reference.
                mg.setRepairType(new RepairType(rs.getLong(idx++)));
                mg.setRepairTypeCOG(new RepairType(rs.getLong(idx++)));
            }
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return mg;
        
    }

    /**
     * gets all modifications of a product.
     */    
    @Override
    public ArrayList getModificationsOfProduct (long productID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al=null;
        try {
            // The subselect gathers every group ID linked to the product. DISTINCT keeps a
            // modification that is in several of those groups from appearing twice.
            String sqlStatement =

                    "select distinct m.modification_id " +
                    "from modification m, modificationspergroup mg " +
                    "where mg.modification_id = m.modification_id " +
                    "and mg.modificationgroup_id in(" +
                    " select a.modificationgroup_id " +
                    "from product p, productmodificationgroup a " +
                    "where p.product_id = ? " +
                    "and p.product_id = a.product_id" +
                    ") ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            Modification m= null;
            while (rs.next()) {
                m = new Modification(rs.getLong(1));
                // Each ID is loaded one by one after the query, so the cost grows with the number
                // of modifications found.
                this.loadInfo(m);
                al.add(m);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On failure, whatever list was built so far is returned, which is null if the query
            // itself failed.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // No property maps to a column here; every call throws, with the property name in the
        // message.
        throw new IllegalArgumentException("Wrong property : " + property);
    }
    /**
     * gets all modifications of a product inside the modification group with the given code.
     */
    @Override
    public ArrayList getModificationsOfProduct(long productID, String modificationGroup) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = "select distinct d.modification_id " +
                        "from productmodificationgroup a,modificationgroup b, modificationspergroup c, modification d " +
                    "where a.product_id = ? " +
                    "and b.code = ? " +
                    "and a.modificationgroup_id = b.modificationgroup_id " +
                    "and b.modificationgroup_id = c.modificationgroup_id " +
                    "and c.modification_id = d.modification_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            stmt.setString(2, modificationGroup);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            Modification m = null;
            while (rs.next()) {
                m = new Modification((long)rs.getLong(1));
                this.loadInfo(m);
                al.add(m);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


    /**
     * gets the active modifications of a product sequence, without unique item modifications.
     */
    public ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr,boolean onlyWEB) throws ServerArchipelException {
        return this.getModificationsOfProduct(productID,productModificationSeqNr,onlyWEB,-1);
    }

    /** 
     * gets the active modifications of a product sequence; when uniqueItemId is not -1,
     * the unique item's own modifications outside the product's groups are added
     * and marked as moved from group.
     */    
    @Override
    public ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr, boolean onlyWEB, long uniqueItemId) throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al=null;
        try{
            String sqlStatement =
                    "select distinct d.modification_id,c.sequencenumber " +
                    "from productmodificationgroup a,modificationgroup b, modificationspergroup c, modification d " +
                    "where a.product_id = ? " +
                    "and a.sequencenumber = ? " +
                    "and a.modificationgroup_id = b.modificationgroup_id " +
                    "and b.modificationgroup_id = c.modificationgroup_id " +
                    "and c.modification_id = d.modification_id ";
            // The web filter applies only to the group part of the query; the unique item part
            // added below never checks useinwebapplication.
            if(onlyWEB)
                sqlStatement+= "and d.useinwebapplication = 'Y' ";
            sqlStatement += "and sysdate < d.dateinactive ";
            
            // The second SELECT adds the unique item's own modifications at the same sequence
            // number that are in none of the product's groups at that number. They carry 0 in the
            // sequence column, which is how they are recognised below.
            if(uniqueItemId != -1){
            sqlStatement +=  "union " +
               "select uim.modification_id, 0 " +
               "from uniqueitemmodification uim, modification m " +
               "where uim.uniqueitem_id = ? " +
                 "and uim.sequencenumber = ? " +
                 "and m.modification_id=uim.modification_id " +
                 "and sysdate < m.dateinactive " +
                 "and uim.modification_id not in ( " +
                            "select distinct d.modification_id  " +  
                            "from productmodificationgroup a,modificationgroup b, modificationspergroup c, modification d " +
                            "where a.product_id = ? " +
                            "and a.sequencenumber = ? " +
                            "and a.modificationgroup_id = b.modificationgroup_id " +
                            "and b.modificationgroup_id = c.modificationgroup_id " +
                            "and c.modification_id = d.modification_id " + 
                    ")" ;
            }
            // Sorting by the second column places the unique item extras, with sequence 0, before
            // any group rows with a positive sequence number.
            sqlStatement +="order by 2";
            stmt = con.prepareStatement(sqlStatement);
            // The first two parameters belong to the group query. Parameters 3 to 6 exist only
            // with the union: unique item, sequence, then product and sequence again for the NOT
            // IN subselect.
            stmt.setLong(1,productID);
            stmt.setInt(2,productModificationSeqNr);
            if(uniqueItemId != -1){
               stmt.setLong(3,uniqueItemId);
               stmt.setInt(4,productModificationSeqNr);
                stmt.setLong(5,productID);
               stmt.setInt(6,productModificationSeqNr);
            }
            rs=stmt.executeQuery();
            al= new ArrayList(rs.getFetchSize());
            Modification m= null;
            while(rs.next()){
                m = new Modification(rs.getLong(1));
                // A sequence value of 0 marks a modification as moved from its group. A group
                // member whose own sequence number is 0 is marked too.
                if(rs.getLong(2) == 0)
                    m.setMovedFromGroup(true);
                else 
                    m.setMovedFromGroup(false);
                
                this.loadInfo(m);
                al.add(m);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Returns true only when no uniqueitemmodification row refers to the modification; the flag
     * value passed in plays no part in the result.
     */
    @Override
    public boolean canChangeStockWithStandardSizeFlag(long modificationID, boolean stockWithStandardSize) throws ServerArchipelException {
        Connection conn=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        boolean result = true;
        try {
            stmt = conn.prepareStatement(
                    "select count(*) from uniqueitemmodification where modification_id =?");
            stmt.setLong(1, modificationID);
            rs= stmt.executeQuery();
            // count(*) always yields one row, so this branch is reached only if the driver returns
            // none.
            if (!rs.next())
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            // Any positive count makes the result false.
            result = rs.getInt(1) == 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // If the failure happens before the count is read, the initial true is what gets
            // returned.
            return result ;
        } finally {
           DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Inserts a single product-to-group link at the given sequence number, stamped with the
     * session's user ID and the current time. Errors are passed to the handler and nothing is
     * returned.
     */
    @Override
    public void createProdModification(long productID, long modificationGroup_id, int sequence) throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        try {
            String sqlStatement =

                    "insert into PRODUCTMODIFICATIONGROUP " +
                    "(PRODUCT_ID, MODIFICATIONGROUP_ID, SEQUENCENUMBER, " +
                    " SYSTEMUSER_ID, TIMESTAMP " +
                    ") " +
                    "VALUES ( ?, ?, ?, ?, ? )";


            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            stmt.setLong(2, modificationGroup_id);
            stmt.setInt(3, sequence);
            // The user ID comes from getSysUserID() and not from a parameter, unlike create and
            // store.
            stmt.setLong(4, getSysUserID());
            stmt.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }
     }
     
    /**
     * Tells by IDs whether the modification is listed in the group. It returns false when there is
     * no row, and also after a handled exception.
     */
    @Override
    public boolean existsModificationCodeInModificationGroup(long modificationGroupId, long modificationId) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement;
            sqlStatement =
                "select 1 " +
                  "from MODIFICATIONSPERGROUP " +
                "where MODIFICATIONGROUP_ID = ? " +
                "and MODIFICATION_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, modificationGroupId);
            stmt.setLong(2, modificationId);

            rs = stmt.executeQuery();
            // The first row is enough; the query selects only a constant, so no values are read.
            if (!rs.next()) return false;
            else return true;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
      
    /**
     * Completes the given Modification objects in place with repair types, unconfirmed flag data
     * and a description, then returns the same list. Values on the modification itself win over
     * those of its groups.
     */
    @Override
      public ArrayList getModificationFlag(ArrayList modifications) throws ServerArchipelException {
          Connection con = Transaction.getConnection();
          PreparedStatement stmt = null;
          ResultSet rs = null;
          ArrayList al = null;
          Modification m = null;
          // Sorts the list ascending by ID.
          for (int i = 0; i < modifications.size() - 1; i++) {
              // Exchange sort on the caller's list. The sort is in place, so the list passed in
              // comes back reordered by ascending ID.
              for (int j = i + 1; j < modifications.size(); j++) {
                  if (((Modification)modifications.get(i)).getID() >
                      ((Modification)modifications.get(j)).getID()) {
                      m = (Modification)modifications.get(i);
                      modifications.set(i, modifications.get(j));
                      modifications.set(j, m);
                  }
              }
          }
          // Builds the IN list as literal text, not as bind parameters: " ( " followed by "id,"
          // for each modification.
          Iterator it = modifications.iterator();
          String modifIDs = " ( ";
          StringBuilder result  = new StringBuilder(modifIDs);
          while (it.hasNext()) {
              Modification mm = (Modification)it.next();
              ABSUtil.concatenateStringsToStringBuilder(result,new String[]{String.valueOf(mm.getID()) ,","});
          }
          modifIDs = result.toString();
          // Dropping the last character removes the trailing comma before the closing bracket. For
          // example, IDs 3 and 7 give " ( 3,7, ", which becomes " ( 3,7 ) ". An empty list becomes
          // " ( ) ", an IN list with no values.
          modifIDs = modifIDs.substring(0, modifIDs.length() - 1).concat(" ) ");

          try {
              String sqlStatement;
              // Part 1 returns one row of type 1 per modification with its own repair types and
              // flag, plus a blank column 3 so both parts line up. Part 2 returns one row of type
              // 2 per group membership with the group's values and the modification's description
              // in column 3. Column 4 is the repair type, 5 the COG repair type, and 6 to 9 the
              // flag id, code, priority and description. The language ID is inserted as text.
              sqlStatement = " SELECT 1, M.MODIFICATION_ID, ' ', " +
                      "      M.REPAIRTYPE_ID, " +
                      "      M.REPAIRTYPECOG_ID, " +
                      "      M.UNCONFIRMEDFLAG_ID, F.CODE, F.PRIORITY, " +
                      this.getCFsDescriptionSubSelect("F.FLAG_ID",
                                                      "FLAG",
                                                      String.valueOf(getSession().
                      getCurrentLanguage().getID())) +
                      "  FROM MODIFICATION \t\t\t\t" +

                      "M LEFT OUTER JOIN FLAG F ON M.UNCONFIRMEDFLAG_ID = F.FLAG_ID " +
                      "  WHERE M.MODIFICATION_ID IN " + modifIDs +
                      " UNION " +
                      " SELECT 2, M.MODIFICATION_ID, " +
                      this.getCFsDescriptionSubSelect("M.MODIFICATION_ID",
                                                      "MODIFICATION",
                                                      String.valueOf(getSession().
                      getCurrentLanguage().getID())) +
                      ", " +
                      "       MG.REPAIRTYPE_ID, " +
                      "       MG.REPAIRTYPECOG_ID, " +
                      "       MG.UNCONFIRMEDFLAG_ID, F.CODE, F.PRIORITY, " +
                      this.getCFsDescriptionSubSelect("F.FLAG_ID",
                                                      "FLAG",
                                                      String.valueOf(getSession().
                      getCurrentLanguage().getID())) +
                      " " +
                      " FROM MODIFICATION " +
                      "         M, "+
                      "       MODIFICATIONGROUP     MG LEFT OUTER JOIN FLAG F ON MG.UNCONFIRMEDFLAG_ID = F.FLAG_ID, " +
                      "       MODIFICATIONSPERGROUP MPG " +
                      " WHERE M.MODIFICATION_ID = MPG.MODIFICATION_ID " +
                      "   AND MPG.MODIFICATIONGROUP_ID = MG.MODIFICATIONGROUP_ID " +
                      "   AND M.MODIFICATION_ID IN  " + modifIDs;


              // Ordering by row type and then by ID makes every modification's own row come before
              // its group rows, and keeps each modification's group rows next to each other.
              sqlStatement = sqlStatement.concat(" ORDER BY 1, 2");
              stmt = con.prepareStatement(sqlStatement);

              rs = stmt.executeQuery();

              // Each row is paired with the modification whose ID is in column 2; rows whose ID
              // is not in the list are skipped.
              long descID = -1;
              while (rs.next()) {
                  int i = 4;
                  long modID = rs.getLong(2);
                  m = null;
                  it = modifications.iterator();
                  while (m == null && it.hasNext()) {
                      Modification mm = (Modification)it.next();
                      if (mm.getID() == modID)
                          m = mm;
                  }
                  if (m == null)
                      continue;
                  // Type 1 rows always overwrite the three references, including setting them to
                  // null. Type 2 rows fill only a reference that is still null, so the first group
                  // row with a non-null value supplies it.
                  int row = rs.getInt(1);
                  long id = rs.getLong(i++);

                  // wasNull still refers to the getLong just above, because the condition makes no
                  // ResultSet call in between.
                  if (row == 1 || m.getRepairType() == null) {
                      if (rs.wasNull()) {
                          m.setRepairType(null);
                      } else {
                          m.setRepairType(new RepairType(id));
                      }
                  }
                  id = rs.getLong(i++);
                  if (row == 1 || m.getRepairTypeCOG() == null) {
                      if (rs.wasNull()) {
                          m.setRepairTypeCOG(null);
                      } else {
                          m.setRepairTypeCOG(new RepairType(id));
                      }
                  }
                  id = rs.getLong(i++);
                  if (row == 1 || m.getUnconfirmedFlag() == null) {
                      if (rs.wasNull()) {
                          m.setUnconfirmedFlag(null);
                      } else {
                          m.setUnconfirmedFlag(new Flag(id));
                          // The flag's code, priority and description are read only when a flag ID
                          // is present. The index is not used after this, so skipping these
                          // columns is harmless.
                          m.getUnconfirmedFlag().setCode(rs.getString(i++));
                          m.getUnconfirmedFlag().setPriority(rs.getShort(i++));
                          m.getUnconfirmedFlag().addDescription(new
                                  DescriptionObject('X', getSession().getCurrentLanguage(),
                                                    rs.getString(i++)));
                      }
                  }
                  // Because group rows for one modification are adjacent, tracking the last ID
                  // seen adds the description once per modification even when it is in several
                  // groups. A modification in no group produces no type 2 row and gets no
                  // description.
                  if (row == 2 && modID != descID) {
                      descID = modID;
                      m.addDescription(new
                              DescriptionObject('X', getSession().getCurrentLanguage(),
                                                rs.getString(3)));
                  }
              }
          } catch (Exception e) {
              ExceptionHandlerServer.handle(e);
              // The input list, already sorted, is returned even after a failure, with whatever
              // rows were applied before it.
              return modifications;
          } finally {
              DbUtils.close(rs, stmt);
          }
          return modifications;
      }


      /**
       * For the given modifications, works out the effective repair type (or the COG repair type
       * when cog is true) and its default time. It returns each distinct type found, with
       * defaultFor counting how many modifications resolve to it.
       */
      @Override
      public ArrayList getModificationRepair(ArrayList modifications, boolean cog) throws
              ServerArchipelException {
          Connection con = Transaction.getConnection();
          PreparedStatement stmt = null;
          ResultSet rs = null;
          ArrayList al = null;
          // The IN list is built as in getModificationFlag, but the input list is not sorted and
          // is not changed.
          Iterator it = modifications.iterator();
          String modifIDs = " ( ";
          StringBuilder result  = new StringBuilder(modifIDs);
          while (it.hasNext()) {
              Modification mm = (Modification)it.next();
              ABSUtil.concatenateStringsToStringBuilder(result,new String[]{String.valueOf(mm.getID()) ,","});
          }
          modifIDs = result.toString();
          modifIDs = modifIDs.substring(0, modifIDs.length() - 1).concat(" ) ");

          try {
              String sqlStatement;

              // Column 1 is the modification's own repair type. When that is NULL (nvl turns it
              // into -1), column 1 is the first non-null group value by group sequence. Column 2
              // is the default time of the chosen repair type, looked up the same way. A stored ID
              // of -1 would be treated as missing.
              sqlStatement =
                      "SELECT        case nvl(" + (!cog ? "  M.REPAIRTYPE_ID" : " M.REPAIRTYPECOG_ID") + ", -1) \n" +
                      "         when -1 then\n" + "          (SELECT distinct FIRST_VALUE( " +
                      (!cog ? "  MG.REPAIRTYPE_ID" : " MG.REPAIRTYPECOG_ID") +
                      " )OVER(ORDER BY MPG.SEQUENCENUMBER asc, m.modification_id ASC )\n" +               
                      "           \n" + "             FROM MODIFICATIONGROUP MG, MODIFICATIONSPERGROUP MPG\n" +
                      "            where M.MODIFICATION_ID = MPG.MODIFICATION_ID\n" +
                      "              and MPG.MODIFICATIONGROUP_ID = MG.MODIFICATIONGROUP_ID\n" +
                      "              and" + (!cog ? "  MG.REPAIRTYPE_ID" : " MG.REPAIRTYPECOG_ID") +
                      " is not null \n" + ")\n" + "         else\n" +
                      (!cog ? "  M.REPAIRTYPE_ID" : " M.REPAIRTYPECOG_ID") + "       end " + " ,case nvl( " +
                      (!cog ? "  M.REPAIRTYPE_ID" : " M.REPAIRTYPECOG_ID") + ", -1)\n" +
                      "         when -1 then\n" +
                      "          (SELECT distinct FIRST_VALUE(r.defaulttime) OVER(ORDER BY MPG.SEQUENCENUMBER asc, "+
                      (!cog ? "  MG.REPAIRTYPE_ID" : " MG.REPAIRTYPECOG_ID") +" ASC \n" + "          )\n" +      
                      "             FROM MODIFICATIONGROUP MG, MODIFICATIONSPERGROUP MPG, REPAIRTYPE R\n" +
                      "            where M.MODIFICATION_ID = MPG.MODIFICATION_ID\n" +
                      "              and MPG.MODIFICATIONGROUP_ID = MG.MODIFICATIONGROUP_ID\n" +
                      "              and R.REPAIRTYPE_ID = " +
                      (!cog ? "  MG.REPAIRTYPE_ID" : " MG.REPAIRTYPECOG_ID") + "\n" + "              and " +
                      (!cog ? "  MG.REPAIRTYPE_ID" : " MG.REPAIRTYPECOG_ID") + " is not null)\n" +
                      "         else\n" +
                      "          (SELECT R.DEFAULTTIME\n" +
                      "             FROM REPAIRTYPE R\n" +
                      "            WHERE R.REPAIRTYPE_ID = " +
                      (!cog ? "  M.REPAIRTYPE_ID" : " M.REPAIRTYPECOG_ID") + " )" +
                      "        end DEFAULTTIME " +
                      "  FROM MODIFICATION M \n WHERE M.MODIFICATION_ID IN " +
                      modifIDs;
              stmt = con.prepareStatement(sqlStatement);

              rs = stmt.executeQuery();
              // The capacity of 3 is only an initial size; the list grows as needed.
              al = new ArrayList(3);
              while (rs.next()) {
                  int idx = 1;
                  RepairType repair = null;
                  // A NULL result means neither the modification nor any of its groups has a value
                  // of this kind, so that row adds nothing.
                  long id = rs.getLong(idx++);
                  if (!rs.wasNull()) {
                      repair = new RepairType(id);
                      repair.setDefaultTime(rs.getInt(idx++));
                  } else
                      ++idx;

                  // Each new entry starts with defaultFor 1. If the list already holds an equal
                  // RepairType, that entry's count is raised instead. For example, three rows
                  // giving equal types leave one entry with defaultFor 3.
                  if (repair != null) {
                      repair.setDefaultFor(1);
                      if (!al.contains(repair)) {
                          al.add(repair);
                      }else{
                          RepairType rr = (RepairType)al.get(al.indexOf(repair));
                          rr.setDefaultFor(rr.getDefaultFor()+1);
                      }
                  }
              }

          } catch (Exception e) {
              ExceptionHandlerServer.handle(e);
              return al;
          } finally {
              DbUtils.close(rs, stmt);
          }
          return al;
      }

    /**
     * tests if a modification is currently active, i.e. its inactive date
     * has not passed yet.
     */
    @Override
    public boolean isModificationActive(long id) throws ServerArchipelException {
       Connection con = Transaction.getConnection();
       Date currentDate = new Date(System.currentTimeMillis());
       PreparedStatement stmt = null;
       ResultSet rs = null;
       try{
           String sqlStatement = "SELECT dateinactive FROM modification WHERE modification_id = ?";
           stmt = con.prepareStatement(sqlStatement);
           stmt.setLong(1, id);
           rs = stmt.executeQuery();
           if(!rs.next())
           {
               return false;
           }
          
            // Any result of compareSQLDates other than exactly 1 counts as active.
            if(ABSUtil.compareSQLDates(currentDate, rs.getDate(1))!=1)
          {
              return true;
          }
            else
                return false;
       }
       catch(Exception e){
           ExceptionHandlerServer.handle(e);
           return  false;
       }
       finally{
           DbUtils.close(rs,stmt);
       }
        
    }

    /**
     * Returns id and description pairs for the session language. Modifications with no description
     * in that language are not listed. The list is created before the query, so the caller gets an
     * empty or partial list rather than null if the handler returns after a failure.
     */
    @Override
    public List<ModificationDTO> getAllModificatiosForRA() throws ServerArchipelException {
         Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         List<ModificationDTO> al = new ArrayList<ModificationDTO>();
         try{
             stmt = con.prepareStatement("select md.modification_id, md.description " +
                 "  from modification_desc md " +
                 " where md.language_id = ? ");
             stmt.setLong(1, getSession().getCurrentLanguage().getID());
             rs = stmt.executeQuery();
             // One DTO per description row; the query does not filter on the modification's
             // inactive date.
             while(rs.next()){
                 ModificationDTO modDTO = new ModificationDTO();
                 modDTO.setId(rs.getLong(1));
                 modDTO.setDescription(rs.getString(2));
                 al.add(modDTO);
             }
         }
         catch(Exception ex){
             ExceptionHandlerServer.handle(ex);
         }
         finally{
             DbUtils.close(rs, stmt);
         }
         return al;
    }


}
