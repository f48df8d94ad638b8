/*
 * Stores PACKCONTENTS rows, each saying which product, size and finishing method a pack product
 * holds and in what amount, and answers the reads built on them for assembly, packing notes,
 * delivery notes, labels and weights. Writes use the insert, update and delete statements given to
 * the superclass. The hooks here assign pack sequences, bind columns in statement order and save
 * alternatives once an ID exists. Reads run JDBC on the transaction's connection, and several load
 * descriptions through three helpers that initialize ties to their tables. Query failures mostly
 * go to ExceptionHandlerServer, followed by a null, false or zero result.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.ors.PackContentsAlternative;
import obvatia.bl.ors.UniqueORPackContents;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for PackContents rows; the superclass type parameter fixes the object that the
 * store, create, load and hook methods below receive.
 */
@Repository
public class PDPackContents extends PDPOSequence<PackContents> implements IPDPackContents{

    /**
     * Takes three description helpers and keeps them in final fields. They are only tied to the
     * product, size and finishing method description tables in initialize, so loading descriptions
     * through them before that post-construct step has nothing to read from.
     */
    @Autowired
    public PDPackContents(DescriptionObjectPDHelper pdDescriptionObjectProduct,
            DescriptionObjectPDHelper pdDescriptionObjectSize,
            DescriptionObjectPDHelper pdDescriptionObjectFm) {

        // The insert lists PACKCONTENTS_ID first and the update puts it last in its where clause.
        // So create binds the new ID at index 1 and the sixteen data columns after it, while store
        // binds the same sixteen columns from index 1 and the ID at index 17. A column added here
        // must be added at the same position in both bind methods.
        super(
            "insert into PACKCONTENTS (packcontents_id, pack_id, packsequence, product_id, sizedefinition_id, amount " +
            "\t, remark, location, systemuser_id, timestamp, finishingmethod_id, uniquelycoded, dateactive, dateinactive, allowPackContents, rownumber, positionnumber)" +
            " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",

            "update PACKCONTENTS set pack_id = ?, packsequence = ?, product_id = ?, sizedefinition_id = ?,  " +
            "\tamount = ?, remark = ?, location = ?, systemuser_id = ?, timestamp = ?, finishingmethod_id = ?,  " +
            "uniquelycoded = ?, dateactive = ?, dateinactive = ?, allowPackContents = ?, rownumber = ?, positionnumber = ? " +
            "  where packcontents_id = ?",

            "delete from PACKCONTENTS where packcontents_id = ?"
         );

        // Single-row select used by loadInfo. Because PACKCONTENTS_ID is its first column,
        // loadInfo can start reading at column 2 right after binding the key.
        LOAD =
            "select packcontents_id, pack_id, packsequence, product_id, sizedefinition_id, amount " +
            "\t, remark, location, systemuser_id, timestamp, finishingmethod_id, uniquelycoded, dateactive, dateinactive, allowPackContents, rownumber, positionnumber" +
            " from PACKCONTENTS where packcontents_id = ? ";

        this.pdDescriptionObjectProduct = pdDescriptionObjectProduct;
        this.pdDescriptionObjectSize = pdDescriptionObjectSize;
        this.pdDescriptionObjectFm = pdDescriptionObjectFm;
    }

    /**
     * Runs once after construction and injection, giving each helper the description table it
     * reads. getCollectionForAssembleOrPack, getCollectionForAssembleOrPackGroupByProduct and
     * getPackContentForLabelPrinting depend on this having happened.
     */
    @PostConstruct
    public void initialize() {
        pdDescriptionObjectProduct.initialize("PRODUCT_DESC");
        pdDescriptionObjectSize.initialize("SIZEDEFINITION_DESC");
        pdDescriptionObjectFm.initialize("FINISHINGMETHOD_DESC");
    }

    /**
     * When an update arrives with the sequence still at -1, the stored row is reloaded into a
     * fresh PackContents with the same ID and its sequence is copied back. Without this, store
     * would write NULL for any sequence not above zero and wipe the saved value.
     */
    @Override
    protected void actionsBeforeStorePO(PackContents pc) throws ServerArchipelException {
        if (pc.getPackSequence() == -1) {
            PackContents pcNew = new PackContents(pc.getID());
            loadInfo(pcNew);
            pc.setPackSequence(pcNew.getPackSequence());//internal seqno
        }
    }

    /**
     * Binds the update statement in its column order, with the parent pack ID first and the
     * content's own ID last for the where clause. The timestamp is the server's current time and
     * the system user is the one passed in, not the values held on the object.
     */
    @Override
    protected void store(PreparedStatement stmt, long parentID, PackContents pc, long sysUserID) throws SQLException {
        int index = 1;
        stmt.setLong(index++, parentID);
        // Zero or negative sequences, row numbers and position numbers are written as NULL. A
        // content loaded from a NULL column, which getShort or getInt read back as 0, therefore
        // stays NULL when saved again.
        if (pc.getPackSequence() > 0) {
            stmt.setShort(index++, pc.getPackSequence());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setLong(index++, pc.getProduct().getID());
        stmt.setLong(index++, pc.getSizeDefinition().getID());
        stmt.setDouble(index++, pc.getAmount());
        stmt.setString(index++, pc.getRemark());
        stmt.setString(index++, pc.getLocation());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, pc.getFinishingMethod().getID());
        // Readers in this class compare the column with "Y", so only an exact 'Y' loads as
        // uniquely coded.
        stmt.setString(index++, pc.isUniquelyCoded()?"Y":"N");
        stmt.setDate(index++, pc.getDateActive());
        // A missing inactive date is stored as the application maximum date. This keeps the row
        // inside the "DATEINACTIVE > reference date" filters used by the active readers, since a
        // NULL there never compares as greater.
        stmt.setDate(index++, pc.getDateInactive() != null ? pc.getDateInactive() : ABSUtil.getABSMaxDate());
        stmt.setByte(index++, pc.getAllowPackContents());
        if (pc.getRowNumber() > 0) {
            stmt.setInt(index++, pc.getRowNumber());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (pc.getPositionNumber()> 0) {
            stmt.setInt(index++, pc.getPositionNumber());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setLong(index++, pc.getID());
        int rows = stmt.executeUpdate();
        // An update that touches no row means the ID is not in the table. It surfaces as an
        // SQLException whose only information is the NO_DATA_FOUND vendor code, with empty reason
        // and state.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    /**
     * Loads all contents of a pack, using today only as the weight reference date. packType 0 adds
     * no order by, so the database's row order stands, and inactive rows are included because
     * loadAllPackContents has no date condition.
     */
    @Override
    public ArrayList<PackContents> loadAll(long parentID) throws ServerArchipelException {
        return loadAllPackContents(parentID, new Date(System.currentTimeMillis()), 0);
    }

    /**
     * Loads every content of a pack, active or not, with joined product, size and finishing method
     * codes and current-language descriptions. It then loads each content's alternatives and a
     * theoretical weight. The reference date only affects the weight, and packType picks the row
     * order.
     */
    @Override
    public ArrayList<PackContents> loadAllPackContents(long parentID, Date mReferenceDate, int packType)
    throws ServerArchipelException {
        // packType = 0: no ordering
        // packType = 1: ordered by pack sequence
        // packType = 2: ordering depends on the PACKCONTENTSEQUENCE setting
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        try {
            int ssPackContentSequence = AppServer.getIntSettingValue("PACKCONTENTSEQUENCE");

            String sqlStatement =
                "select PACKCONTENTS_ID, PACK_ID, PACKSEQUENCE, AMOUNT, PC.REMARK,  " +
                "LOCATION, PC.SYSTEMUSER_ID, PC.TIMESTAMP, PC.PRODUCT_ID, PRODUCT.CODE,  " +
                PDPOSequence.getCFsDescriptionSubSelect("PC.PRODUCT_ID", "PRODUCT") + ",  " +
                "PC.SIZEDEFINITION_ID, SIZEDEFINITION.CODE,  " +
                PDPOSequence.getCFsDescriptionSubSelect("PC.SIZEDEFINITION_ID", "SIZEDEFINITION") + ",  " +
                "PC.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE,  " +
                PDPOSequence.getCFsDescriptionSubSelect("PC.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", " +
                "FINISHINGMETHOD.COLOR,  " +
                "PC.UNIQUELYCODED, DATEACTIVE, DATEINACTIVE, " +
                "PRODUCT.ORPACKCONTENTSALLOWED, PC.ALLOWPACKCONTENTS, PC.ROWNUMBER, PC.POSITIONNUMBER, PRODUCT.TYPEOFMERCHANDISE, PRODUCT.UNIQUEPOOLITEM " +
                " from PACKCONTENTS PC, PRODUCT, SIZEDEFINITION, FINISHINGMETHOD  " +
                "where PACK_ID = ? and PC.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                " and SIZEDEFINITION.SIZEDEFINITION_ID = PC.SIZEDEFINITION_ID " +
                " and FINISHINGMETHOD.FINISHINGMETHOD_ID = PC.FINISHINGMETHOD_ID ";

            // Example: with packType 2 and PACKCONTENTSEQUENCE at 0 the rows come by PACKSEQUENCE,
            // and with the setting at any other value they come by ROWNUMBER then POSITIONNUMBER.
            // Any packType other than 1 or 2 leaves the order to the database.
            if (packType == 1) {
                sqlStatement = sqlStatement + "order by PACKSEQUENCE asc";
            } else if (packType == 2) {
                if (ssPackContentSequence == 0) {
                    sqlStatement = sqlStatement + "order by PACKSEQUENCE ";
                } else {
                    sqlStatement = sqlStatement + "order by PC.ROWNUMBER, PC.POSITIONNUMBER asc";
                }
            }//else nothing (packType == 0)

            int index = 1;
            stmt = con.prepareStatement(sqlStatement);

            // The three description subselects come before the PACK_ID condition in the SQL text,
            // so the session language ID is bound three times ahead of the parent ID. Reordering
            // the select list shifts these positions.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, parentID);
            rs = stmt.executeQuery();

            // Columns are read by position with a running index, so the read order here must track
            // the select list exactly. The joined product also picks up its OR-pack-contents flag,
            // merchandise type and pool-item flag from PRODUCT columns near the end of the row.
            objectList = new ArrayList<PackContents>(rs.getFetchSize());
            while (rs.next()) {
                index = 1;
                PackContents pc = new PackContents(rs.getLong(index++));
                pc.setPack(new Product(rs.getLong(index++)));
                pc.setPackSequence(rs.getShort(index++));
                pc.setAmount(rs.getInt(index++));
                pc.setRemark(rs.getString(index++));
                pc.setLocation(rs.getString(index++));
                pc.setSystemUserID(rs.getLong(index++));
                pc.setTimestamp(rs.getTimestamp(index++));
                Product product = new Product(rs.getLong(index++));
                product.setCode(rs.getString(index++));
                product.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                pc.setProduct(product);
                SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
                sd.setCode(rs.getString(index++));
                sd.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                pc.setSizeDefinition(sd);
                FinishingMethod fm = new FinishingMethod(rs.getLong(index++));
                fm.setCode(rs.getString(index++));
                fm.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                fm.setColor(rs.getString(index++));
                pc.setFinishingMethod(fm);
                pc.setUniquelyCoded("Y".equals(rs.getString(index++)));
                pc.setDateActive(rs.getDate(index++));
                pc.setDateInactive(rs.getDate(index++));
                pc.setDbFlag('X');
                pc.getProduct().setOrPackContentsAllowed(rs.getInt(index++));
                pc.setAllowPackContents(rs.getByte(index++));
                pc.setRowNumber(rs.getInt(index++));
                pc.setPositionNumber(rs.getInt(index++));
                pc.getProduct().setTypeOfMerchandise(rs.getInt(index++));
                pc.getProduct().setUniquePoolItem("Y".equals(rs.getString(index++)));
                // Alternatives are fetched with a separate query per content while the main result
                // set is still open. A pack with n contents therefore costs n extra queries on the
                // same connection.
                pc.setAllPackContentsAlternative(
                        genericLoadAll(pc.getID(), PackContentsAlternative.class));


                objectList.add(pc);
            }
            // A second list receives the same objects once their weights are set. When the pack
            // has no contents it stays empty, so the method returns an empty list rather than null
            // unless an error was handled.
            ArrayList objectList1 = new ArrayList();
            if (objectList.size() > 0) {
                // The cursor and statement are closed before the weight lookups, which open their
                // own statements on the same transaction connection; the finally block calls close
                // on them again.
                DbUtils.close(rs, stmt);

                PackContents pc = null;
                Iterator iter = objectList.iterator();
                while (iter.hasNext()) {
                    pc = (PackContents) iter.next();
                    // theoretical weight for every pack content
                    pc.setMTheoreticalWeight(getMTheoreticalWeightForPack(pc.getProduct().getID(),
                                             pc.getProduct().getID(),
                                             pc.getSizeDefinition().getID(),
                                             mReferenceDate));
                    objectList1.add(pc);
                }
            }


            return objectList1;



        } catch (SQLException | ServerArchipelException e) {
            // SQL and application errors both go to the central handler; if it returns, the caller
            // gets null. Callers must therefore tell null (failure) apart from an empty list (pack
            // without contents).
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Fills an existing PackContents from the LOAD statement. Pack, product, size and finishing
     * method are created as ID-only shells with no codes or descriptions. A missing row raises
     * SQLException with the NO_DATA_FOUND vendor code.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PackContents pc) throws Exception {
        ResultSet rs = null;
        try {
            int index = 1;
            // After binding the key at index 1 the counter is 2, so reading resumes at column 2
            // (PACK_ID) and skips PACKCONTENTS_ID, which the object already holds.
            stmt.setLong(index++, pc.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            pc.setPack(new Product(rs.getLong(index++)));
            pc.setPackSequence(rs.getShort(index++));
            pc.setProduct(new Product(rs.getLong(index++)));
            pc.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
            pc.setAmount(rs.getInt(index++));
            pc.setRemark(rs.getString(index++));
            pc.setLocation(rs.getString(index++));
            pc.setSystemUserID(rs.getLong(index++));
            pc.setTimestamp(rs.getTimestamp(index++));
            pc.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
            pc.setUniquelyCoded("Y".equals(rs.getString(index++)));
            pc.setDateActive(rs.getDate(index++));
            pc.setDateInactive(rs.getDate(index++));
            pc.setAllowPackContents(rs.getByte(index++));
            pc.setRowNumber(rs.getInt(index++));
            pc.setPositionNumber(rs.getInt(index++));

        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * A new content left at -1 gets the next PACKSEQUENCE value among rows with the same PACK_ID,
     * narrowed to short. A value above 32767 wraps negative; for example 32768 becomes -32768,
     * which create then writes as NULL.
     */
    @Override
    protected void actionsBeforeCreatePO(PackContents pc) throws ServerArchipelException {
        if (pc.getPackSequence() == -1) {
            pc.setPackSequence((short) (int) getNextSequenceColumnValue("PACKCONTENTS", "PACK_ID", "PACKSEQUENCE", getParentID(pc)));
        }
    }

    /**
     * After an update the alternatives list is written through the generic store under this
     * content's ID. A null list leaves stored alternatives untouched.
     */
    @Override
    protected void actionsAfterStore(PackContents pc) throws ServerArchipelException {
        if (pc.getAllPackContentsAlternative() != null) {
            genericStoreAll(pc.getID(), pc.getAllPackContentsAlternative());
        }
    }

    /**
     * Relies on create having already set the new ID on the object, because the alternatives are
     * stored under it as their parent ID.
     */
    @Override
    protected void actionsAfterCreate(PackContents pc) throws ServerArchipelException {
        if (pc.getAllPackContentsAlternative() != null) {
            genericStoreAll(pc.getID(), pc.getAllPackContentsAlternative());
        }
    }

    /**
     * Draws the next PACKCONTENTS ID itself, binds it first, then binds the sixteen data columns
     * in insert order and returns the ID. Any failure to draw the ID becomes an SQLException with
     * a localized message, without the original exception attached.
     */
    @Override
    protected long create(PreparedStatement stmt, long parentID, PackContents pc, long sysUserID) throws SQLException {
        long id = 0;
        try {
            id = getTableNextID(Transaction.getConnection(), "PACKCONTENTS");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }
        int index = 1;

        stmt.setLong(index++, id);
        // Setting the ID on the object here is what lets actionsAfterCreate store alternatives
        // under the new content without reloading it.
        pc.setID(id);
        stmt.setLong(index++, parentID);
        if (pc.getPackSequence() > 0) {
            stmt.setShort(index++, pc.getPackSequence());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setLong(index++, pc.getProduct().getID());
        stmt.setLong(index++, pc.getSizeDefinition().getID());
        stmt.setDouble(index++, pc.getAmount());
        stmt.setString(index++, pc.getRemark());
        stmt.setString(index++, pc.getLocation());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, pc.getFinishingMethod().getID());
        stmt.setString(index++, pc.isUniquelyCoded()?"Y":"N");
        stmt.setDate(index++, pc.getDateActive());
        // As in the update, a null inactive date is written as the application maximum date.
        stmt.setDate(index++, pc.getDateInactive() != null ? pc.getDateInactive() : ABSUtil.getABSMaxDate());
        stmt.setByte(index++, pc.getAllowPackContents());
        if (pc.getRowNumber() > 0) {
            stmt.setInt(index++, pc.getRowNumber());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (pc.getPositionNumber() > 0) {
            stmt.setInt(index++, pc.getPositionNumber());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        // execute is used instead of executeUpdate, so no row count is checked; the statement
        // either inserts its row or throws.
        stmt.execute();
        return id;
    }

    /**
     * Builds a localized message from resource keys. A missing product or pack is shown as a
     * blank, so the message can still be built for a partly filled content.
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        PackContents pc = (PackContents) po;
        return getResourceBundle().getString("Content") + " " +
               (pc.getProduct() != null ? pc.getProduct().getCode() : " ") + " " +
               getResourceBundle().getString("for_pack") + " " +
               (pc.getPack() != null ? pc.getPack().getCode() : " ") + " " +
               getResourceBundle().getString("cannot_be_saved_1");
    }

    /**
     * The parent is the pack product, so the pack must be set on the content before any create or
     * store that asks for the parent ID.
     */
    @Override
    protected long getParentID(PersistentObject po) {
        PackContents pc = (PackContents)po;
        return pc.getPack().getID();
    }


    /**
     * Here the argument is a pack Product, not a PackContents, and the result is one above the
     * highest PACKSEQUENCE among its contents. Example: sequences 1, 2 and 4 give 5. A pack with
     * no contents yields a NULL maximum, which getInt reads as 0, so the result is 1.
     */
    @Override
    public int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException {
        // load max SEQUENCE nr from DB
        Product pc = (Product) po;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int seqNo = 0;

        try {
            String sqlStatement = "select max(PACKSEQUENCE) from PACKCONTENTS where PACK_ID = " + pc.getID();
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // An aggregate without GROUP BY returns exactly one row, so the else branch is
                // only reached if the driver returns none.
                seqNo = rs.getInt(1);
            } else {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;

        } catch (Exception e) {
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {

            }
        }
        seqNo++;
        return seqNo;
    }
    
    /**
     * Returns true as soon as any PACKCONTENTS row, active or not, names the product as content;
     * only the first row is examined. After a handled failure the result stays false.
     */
    @Override
    public boolean isProductaPackContent(long productID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean isProductInAPack=false;

        try{
            String sqlStatement =
                "select * from PACKCONTENTS where PRODUCT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            rs = stmt.executeQuery();

            if(rs.next()){
                isProductInAPack=true;
            }


        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
        }finally{
            try{
                DbUtils.close(rs, stmt);
            }catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }

        return isProductInAPack;
    }
    
    /**
     * Selection-criteria loading is not offered by this class and ends in
     * UnsupportedOperationException. The ...ForAssembleOrPack and label methods are the
     * criteria-based readers here.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        throw new UnsupportedOperationException("Method getCollection() not yet implemented.");
    }
    
    /**
     * Returns one entry per distinct product, size, finishing method, parent product and active
     * window in the pack, with AMOUNT summed inside each group. Example: two rows of product 10,
     * size 3, same method and same dates with amounts 2 and 4 give one entry of 6; with different
     * active dates they stay two entries. Inactive rows are included.
     */
    @Override
    public ArrayList getAggregateContent(long productID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        try {
            String sqlStatement =
                "select pc.PRODUCT_ID, pc.SIZEDEFINITION_ID, pc.FINISHINGMETHOD_ID, sum(pc.AMOUNT), p.parentproduct_id " +
                "        ,pc.dateactive, pc.dateinactive " +
                "  from PACKCONTENTS pc, product p " +
                " where pc.PACK_ID = ? " +
                "   and p.product_id = pc.product_id " +
                " group by pc.PRODUCT_ID, pc.SIZEDEFINITION_ID, pc.FINISHINGMETHOD_ID, p.parentproduct_id  " +
                "  ,pc.dateactive, pc.dateinactive ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            rs = stmt.executeQuery();

            objectList = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                PackContents pc = new PackContents();
                pc.setProduct(new Product(rs.getLong(1)));
                pc.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                pc.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
                pc.setAmount(rs.getInt(4));
                pc.getProduct().setParentProduct(new Product(rs.getLong(5)));
                pc.setDateActive(rs.getDate(6));
                pc.setDateInactive(rs.getDate(7));
                objectList.add(pc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return objectList;
    }
    
    /**
     * Like the other overload but only for rows active on the given date, meaning DATEACTIVE <=
     * date < DATEINACTIVE. The dates are left out of the grouping, so rows whose periods both
     * cover the date merge. Example: a row active from day 1 until day 10 counts for day 9 but not
     * for day 10.
     */
    @Override
    public ArrayList getAggregateContent(long productID, Date deliveryDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        try {
            String sqlStatement =
                "select pc.PRODUCT_ID,\n" +
                "       pc.SIZEDEFINITION_ID,\n" +
                "       pc.FINISHINGMETHOD_ID,\n" +
                "       sum(pc.AMOUNT),\n" +
                "       p.parentproduct_id\n" +
                "  from PACKCONTENTS pc, product p\n" +
                " where pc.PACK_ID = ?\n" +
                "   and p.product_id = pc.product_id\n" +
                "   and pc.dateactive <= ?\n" +
                "   and pc.dateinactive > ?\n" +
                " group by pc.PRODUCT_ID,\n" +
                "          pc.SIZEDEFINITION_ID,\n" +
                "          pc.FINISHINGMETHOD_ID,\n" +
                "          p.parentproduct_id";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            // The same date is bound twice, once for each end of the active window.
            stmt.setDate(2, deliveryDate);
            stmt.setDate(3, deliveryDate);
            rs = stmt.executeQuery();

            objectList = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                PackContents pc = new PackContents();
                pc.setProduct(new Product(rs.getLong(1)));
                pc.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                pc.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
                pc.setAmount(rs.getInt(4));
                pc.getProduct().setParentProduct(new Product(rs.getLong(5)));
                objectList.add(pc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return objectList;
    }
    
    /**
     * Writes packing-note-line contents for a scanned OR-pack unique item, turning each of its
     * stored content rows into a line content. A content whose product has pack type 1 or 2 is
     * also expanded into that inner pack's contents active today, scaled by the outer quantity.
     * Nothing is written when the unique item has no stored contents or the lookup returned null.
     */
    @Override
    public void createPNLContentForORPack(PackingNoteLine pnl, UniqueItem uniqueItem) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList contents = null, innerPacks = null;
        Iterator it1, it2;

        String sqlStatement =
            "select count(upuc.uniqueitem_id) from uniqueorpackuniquecontents upuc \n" +
            "where upuc.uniqueorpackcontents_id = ?";
        try {
            // The unique item's own ID is what getUniqueORPackContents matches against
            // UNIQUEITEM_ID.
            contents = getUniqueORPackContents(uniqueItem.getID());
            if (contents == null || contents.size() == 0) {
                return;
            }
            it1 = contents.iterator();
            while (it1.hasNext()) {
                UniqueORPackContents upc = (UniqueORPackContents) it1.next();
                if(upc.getQtyNonUnique()==0){ // quantity taken from the unique contents
                    // The count statement is prepared and closed once per content row that needs
                    // it. After the loop, the finally block closes whatever statement and result
                    // set are still left in the variables.
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, upc.getID());
                    rs = stmt.executeQuery();
                    // A zero non-unique quantity is replaced by the number of unique items linked
                    // to this content row, but only when that count is above zero. For example,
                    // three linked pieces turn quantity 0 into 3, while no links leave it at 0.
                    if(rs.next() && rs.getInt(1)>0){
                        upc.setQtyNonUnique(rs.getInt(1));
                    }
                    try {
                        stmt.close();
                        rs.close();
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }

                // store main contents
                createPackingNoteLineContents(upc, pnl);
                // The product starts as an ID-only shell, so its pack type has to be loaded before
                // the check below. The outer content has already been written at this point,
                // whether or not it turns out to be a pack.
                pdProduct.loadPackType(upc.getProduct());
                // Only pack types 1 and 2 trigger expansion into inner contents; any other value
                // writes just the outer content.
                if (upc.getProduct().getPackType() == 1 || upc.getProduct().getPackType() == 2) {
                    // store inner packs
                    innerPacks = getAggregateContent(upc.getProduct().getID(), new Date(System.currentTimeMillis()));
                    if (innerPacks == null || innerPacks.size() == 0) {
                        // An inner pack without contents is skipped, and later outer
                        // contents are still written.
                        continue;
                    }
                    it2 = innerPacks.iterator();
                    while (it2.hasNext()) {
                        PackContents pc = (PackContents) it2.next();
                        UniqueORPackContents pcHolder = new UniqueORPackContents();
                        pcHolder.setProduct(pc.getProduct());
                        pcHolder.setSizeDefinition(pc.getSizeDefinition());
                        pcHolder.setFinishingMethod(pc.getFinishingMethod());
                        //pc.getAmount() contains the quantity of indiv products in inner pack x qty of inner packs
                        pcHolder.setQtyNonUnique(pc.getAmount() * upc.getQtyNonUnique());
                        // Example: an inner pack holding 4 of product X, inside an outer content
                        // of quantity 3, writes X with quantity 12. If X already has a content row
                        // on this line with the same size and finishing method, the existing
                        // quantity is kept and nothing is added.
                        createPackingNoteLineContents(pcHolder, pnl);
                    }
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Writes at most one content row per packing note line, product, size and finishing method; if
     * such a row already exists, the call does nothing. A second content with the same key
     * therefore does not add its quantity. The quantity written is the holder's non-unique
     * quantity, and the user comes from getSysUserID.
     */
    public void createPackingNoteLineContents(UniqueORPackContents upc, PackingNoteLine pnl) throws ServerArchipelException {
        PreparedStatement stmtSelect = null, stmtUpdate = null, stmtInsert = null;
        ResultSet rs = null;
        String sqlStmtSelect, sqlStmtInsert;
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        sqlStmtSelect =
            "select pnlc.quantity\n" +
            "  from packingnotelinecontent pnlc\n" +
            " where pnlc.packingnoteline_id = ?\n" +
            "   and pnlc.product_id = ?\n" +
            "   and pnlc.sizedefinition_id = ?\n" +
            "   and pnlc.finishingmethod_id = ?";
        sqlStmtInsert=
            "insert into packingnotelinecontent\n" +
            "  (packingnoteline_id,\n" +
            "   product_id,\n" +
            "   sizedefinition_id,\n" +
            "   finishingmethod_id,\n" +
            "   quantity,\n" +
            "   systemuser_id,\n" +
            "   timestamp)\n" +
            "   values (?,?,?,?,?,?,?)";
        Connection con=Transaction.getConnection();
        try {
            //check if content already exists
            stmtSelect = con.prepareStatement(sqlStmtSelect);
            stmtSelect.setLong(1, pnl.getID());
            stmtSelect.setLong(2, upc.getProduct().getID());
            stmtSelect.setLong(3, upc.getSizeDefinition().getID());
            stmtSelect.setLong(4, upc.getFinishingMethod().getID());
            rs = stmtSelect.executeQuery();
            if (!rs.next()) {
                // if not exists create new
                stmtInsert = con.prepareStatement(sqlStmtInsert);
                stmtInsert.setLong(1, pnl.getID());
                stmtInsert.setLong(2, upc.getProduct().getID());
                stmtInsert.setLong(3, upc.getSizeDefinition().getID());
                stmtInsert.setLong(4, upc.getFinishingMethod().getID());
                stmtInsert.setLong(5, upc.getQtyNonUnique());
                stmtInsert.setLong(6, getSysUserID());
                stmtInsert.setTimestamp(7, timestamp);
                stmtInsert.execute();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if(stmtSelect != null)
                    stmtSelect.close();
                if(stmtUpdate != null)
                    stmtUpdate.close();
                if(stmtInsert != null)
                    stmtInsert.close();
                DbUtils.close(rs);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Deletes every content row of one packing note line. Nothing is returned, and failures only
     * reach the handler.
     */
    @Override
    public void removeAllPNLContents(long packingnoteline_id) throws ServerArchipelException {


        PreparedStatement stmtUpdate = null;
        ResultSet rs = null;
        String sqlStmtDelete;

        Connection con=Transaction.getConnection();

        sqlStmtDelete =
            "delete from packingnotelinecontent pnlc\n" +
            "where pnlc.packingnoteline_id = ?\n";

        try {
            stmtUpdate = con.prepareStatement(sqlStmtDelete);
            stmtUpdate.setLong(1, packingnoteline_id);
            stmtUpdate.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if(stmtUpdate != null)
                    stmtUpdate.close();
                DbUtils.close(rs);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * The argument is matched against UNIQUEORPACKCONTENTS.UNIQUEITEM_ID, so callers pass the ID
     * of the OR-pack unique item. Rows come back in database order with ID-only product, size and
     * finishing method shells, and the result is null after a handled error.
     */
    @Override
    public ArrayList getUniqueORPackContents(long packID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        try {
            String sqlStatement1 =
                "select upc.uniqueorpackcontents_id, upc.product_id,\n" +
                "       upc.sizedefinition_id,\n" +
                "       upc.finishingmethod_id,\n" +
                "       upc.qtynonunique\n" +
                "  from uniqueorpackcontents upc\n" +
                " where upc.uniqueitem_id = ?";
            stmt = con.prepareStatement(sqlStatement1);
            stmt.setLong(1, packID);
            rs = stmt.executeQuery();

            objectList = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                UniqueORPackContents upc = new UniqueORPackContents(rs.getLong(1));
                upc.setProduct(new Product(rs.getLong(2)));
                upc.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
                upc.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
                upc.setQtyNonUnique(rs.getInt(5));
                objectList.add(upc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return objectList;
    }

    /**
     * Reads a pack's contents, active or not, for the customer's delivery note, ordered by
     * PACKSEQUENCE. Product and registration-unit descriptions come from two subselects bound to
     * custLanguageID instead of the session language.
     */
    @Override
    public ArrayList getPackContentsForASCIIDeliveryNote(long packID, long custLanguageID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        try {

            String sqlStatement =
                "select pc.pack_id, pc.packcontents_id, pc.packsequence, pc.product_id, p.code, pc.sizedefinition_id, pc.finishingmethod_id," +
                "        pc.remark, pc.location, pc.amount," +
                "        p.registrationunit_id,  " +
                PDPOSequence.getCFsDescriptionSubSelect("PC.PRODUCT_ID", "PRODUCT") + ",  " +
                PDPOSequence.getCFsDescriptionSubSelect("P.REGISTRATIONUNIT_ID", "REGISTRATIONUNIT") +
                " from packcontents pc, product p where pc.product_id = p.product_id " +
                "      and pc.pack_id = ? order by pc.packsequence";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // Two language binds for the two description subselects, then the pack ID.
            stmt.setLong(index++, custLanguageID);
            stmt.setLong(index++, custLanguageID);
            stmt.setLong(index++, packID);
            rs = stmt.executeQuery();

            objectList = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Size and finishing method stay ID-only here. Only the product gets a code, a
                // description and a registration unit with its own description.
                PackContents pc = new PackContents(rs.getLong(2));
                pc.setPack(new Product(rs.getLong(1)));
                pc.setPackSequence(rs.getShort(3));
                Product product = new Product(rs.getLong(4));
                product.setCode(rs.getString(5));
                SizeDefinition sd = new SizeDefinition(rs.getLong(6));
                pc.setSizeDefinition(sd);
                FinishingMethod fm = new FinishingMethod(rs.getLong(7));
                pc.setFinishingMethod(fm);
                pc.setRemark(rs.getString(8));
                pc.setLocation(rs.getString(9));
                pc.setAmount(rs.getInt(10));
                product.setRegistrationUnit(new RegistrationUnit(rs.getLong(11)));
                product.addDescription (
                    new DescriptionObject('X', new Language(custLanguageID), rs.getString(12)));
                product.getRegistrationUnit().addDescription (
                    new DescriptionObject('X', new Language(custLanguageID), rs.getString(13)));
                pc.setProduct(product);
                pc.setDbFlag('X');

                objectList.add(pc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return objectList;
    }

    /**
     * Lists pack contents that have no product-list-per-customer entry for this customer with the
     * same product and finishing method and either the same size or the size ID from
     * getSizeStarID. Example: a content of size 5 is left out if the customer has an entry for its
     * product and method with size 5 or with that other size ID. Returns null, not an empty list,
     * when every content is covered.
     */
    @Override
     public ArrayList getPackContentsWithNoPLPC(long packID, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PackContents pc;
        ArrayList objectList = null;
        try {
            String sqlStatement =
            "select pc.packcontents_id, pc.amount, pc.product_id, pc.sizedefinition_id, pc.finishingmethod_id," +
            "        p.code, " +
            PDPOSequence.getCFsDescriptionSubSelect("pc.product_id", "product") +
            ", s.code, f.code " +
            "	from packcontents pc, product p, sizedefinition s, finishingmethod f " +
            "	where pc.pack_id = ? and " +
            "				pc.product_id = p.product_id and " +
            "				pc.sizedefinition_id = s.sizedefinition_id and " +
            "				pc.finishingmethod_id = f.finishingmethod_id and " +
            "				not exists (select plpc.productlistpercustomer_id from productlistpercustomer plpc " +
            "						 				where plpc.customer_id = ? and " +
            "												plpc.product_id = pc.product_id and " +
            "												(plpc.sizedefinition_id = pc.sizedefinition_id or plpc.sizedefinition_id = ?) and " +
            "												plpc.finishingmethod_id = pc.finishingmethod_id) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, packID);
            stmt.setLong(3, customerID);
            // The fourth bind supplies the second size accepted in the NOT EXISTS clause, so
            // pdSizeDefinition must be available when this runs.
            stmt.setLong(4, pdSizeDefinition.getSizeStarID());
            rs = stmt.executeQuery();

            while (rs.next()) {
                pc = new PackContents(rs.getLong(1));
                pc.setPack(new Product(packID));
                pc.setAmount(rs.getInt(2));
                pc.setProduct(new Product(rs.getLong(3)));
                pc.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
                pc.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
                pc.getProduct().setCode(rs.getString(6));
                pc.getProduct().addDescription (
                    new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), rs.getString(7)));
                pc.getSizeDefinition().setCode(rs.getString(8));
                pc.getFinishingMethod().setCode(rs.getString(9));
                pc.setDbFlag('X');
                if (objectList == null) {
                    objectList = new ArrayList();
                }
                objectList.add(pc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return objectList;
    }

    /**
     * Returns the highest PACKSEQUENCE among the pack's contents with this exact product, size and
     * finishing method, without adding one. Example: matching rows with sequences 2 and 7 give 7;
     * no match gives a NULL maximum, which getInt reads as 0.
     */
    @Override
    public int getMaxSequenceNumber(long packID, long prodID, long sizeID, long finID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int seqNo = 0;

        try {
            String sqlStatement = "select max(PACKSEQUENCE) from PACKCONTENTS where pack_id = ? and product_id = ?" +
                                  " and " +
                                  "\tfinishingmethod_id = ? and sizedefinition_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packID);
            stmt.setLong(2, prodID);
            // The SQL lists finishing method before size, so finID is bound third and sizeID
            // fourth.
            stmt.setLong(3, finID);
            stmt.setLong(4, sizeID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                seqNo = rs.getInt(1);
            } else {
                return 0;
            }
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {

            }
        }
        return seqNo;
    }


    /**
     * Like loadAllPackContents but limited to rows active on the reference date (DATEACTIVE <=
     * date < DATEINACTIVE), without alternatives and without the extra product and allow-flag
     * columns. Row and position numbers come right after the sequence in this select list. Weights
     * are computed the same way, and no active rows give an empty list.
     */
    @Override
    public ArrayList<PackContents> loadAllActive(long parentID, Date mReferenceDate, int packType) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        try {
            int ssPackContentSequence = AppServer.getIntSettingValue("PACKCONTENTSEQUENCE");

            String sqlStatement =
                "select PACKCONTENTS_ID, PACK_ID, PACKSEQUENCE, ROWNUMBER, POSITIONNUMBER, AMOUNT, PC.REMARK,  " +
                "LOCATION, PC.SYSTEMUSER_ID, PC.TIMESTAMP, PC.PRODUCT_ID, PRODUCT.CODE,  " +
                PDPOSequence.getCFsDescriptionSubSelect("PC.PRODUCT_ID", "PRODUCT") + ",  " +
                "PC.SIZEDEFINITION_ID, SIZEDEFINITION.CODE,  " +
                PDPOSequence.getCFsDescriptionSubSelect("PC.SIZEDEFINITION_ID", "SIZEDEFINITION") + ",  " +
                "PC.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE,  " +
                PDPOSequence.getCFsDescriptionSubSelect("PC.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", " +
                "FINISHINGMETHOD.COLOR,  " +
                "UNIQUELYCODED, DATEACTIVE, DATEINACTIVE " +
                " from PACKCONTENTS PC, PRODUCT, SIZEDEFINITION, FINISHINGMETHOD  " +
                "where PACK_ID = ? and PC.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                " and SIZEDEFINITION.SIZEDEFINITION_ID = PC.SIZEDEFINITION_ID " +
                " and FINISHINGMETHOD.FINISHINGMETHOD_ID = PC.FINISHINGMETHOD_ID " +
                " and DATEACTIVE <= ? and DATEINACTIVE > ? ";

            if (packType == 1) {
                sqlStatement = sqlStatement + "order by PACKSEQUENCE asc";
            } else if (packType == 2) {
                if (ssPackContentSequence == 0) {
                    sqlStatement = sqlStatement + "order by PACKSEQUENCE ";
                } else {
                    sqlStatement = sqlStatement + "order by PC.ROWNUMBER, PC.POSITIONNUMBER asc";
                }
            }//else nothing (packType == 0)
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, parentID);
            // The reference date closes both ends of the window; it is bound after the three
            // language binds and the pack ID.
            stmt.setDate(index++, mReferenceDate);
            stmt.setDate(index++, mReferenceDate);
            rs = stmt.executeQuery();

            objectList = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                index = 1;
                PackContents pc = new PackContents(rs.getLong(index++));
                pc.setPack(new Product(rs.getLong(index++)));
                pc.setPackSequence(rs.getShort(index++));
                pc.setRowNumber(rs.getInt(index++));
                pc.setPositionNumber(rs.getInt(index++));
                pc.setAmount(rs.getInt(index++));
                pc.setRemark(rs.getString(index++));
                pc.setLocation(rs.getString(index++));
                pc.setSystemUserID(rs.getLong(index++));
                pc.setTimestamp(rs.getTimestamp(index++));
                Product product = new Product(rs.getLong(index++));
                product.setCode(rs.getString(index++));
                product.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                pc.setProduct(product);
                SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
                sd.setCode(rs.getString(index++));
                sd.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                pc.setSizeDefinition(sd);
                FinishingMethod fm = new FinishingMethod(rs.getLong(index++));
                fm.setCode(rs.getString(index++));
                fm.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                fm.setColor(rs.getString(index++));
                pc.setFinishingMethod(fm);
                pc.setUniquelyCoded("Y".equals(rs.getString(index++)));
                pc.setDateActive(rs.getDate(index++));
                pc.setDateInactive(rs.getDate(index++));
                pc.setDbFlag('X');
                objectList.add(pc);
            }
            PackContents pc = null;
            ArrayList<PackContents> objectList1 = new ArrayList();
            if (objectList.size() > 0) {
                DbUtils.close(rs, stmt);

                Iterator<PackContents> iter = objectList.iterator();
                while (iter.hasNext()) {
                    pc = iter.next();
                    // theoretical weight for every pack content
                    pc.setMTheoreticalWeight(getMTheoreticalWeightForPack(pc.getProduct().getID(),
                                             pc.getProduct().getID(),
                                             pc.getSizeDefinition().getID(),
                                             mReferenceDate));
                                             objectList1.add(pc);
                }
            }
            return objectList1;
        } catch (SQLException | ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Delegates without sorting, so rows keep the SQL order by sequence, row and position and are
     * never merged.
     */
    @Override
    public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc) throws ServerArchipelException {
        return getCollectionForAssembleOrPack(sc, false);
    }

    /**
     * Loads the active contents of a pack together with the quantity already
     * assembled for the given unique item.
     */
    @Override
    public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc, boolean sortPackContent) throws ServerArchipelException {
        // One query selects the product, size and finishing method descriptions only to order by
        // them. The full description sets are then loaded per row through the helpers, so each row
        // costs three more lookups.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        
        long productID=-1;
        long uniqueItemID=-1;
        SelectionCriteria.ConditionObject co=null;

        // The pack ID and unique item ID arrive as conditions named productID and uniqueItemID and
        // are removed from the caller's SelectionCriteria, so that object no longer holds them
        // after the call. Each value must be a Long; when a condition is absent, -1 is bound in
        // its place.
        if (sc!=null) {
            co=sc.getConditionForField("productID");
        }

        if (co!=null) {
            productID = (Long)co.value;
            sc.removeCondition(co);
        }

        if (sc!=null) {
            co=sc.getConditionForField("uniqueItemID");
        }

        if (co!=null) {
            uniqueItemID = (Long)co.value;
            sc.removeCondition(co);
        }
        
        try {
            // QUANTITYASSEMBLED depends on the content. For a uniquely coded one it counts unique
            // items linked to this unique item's OR-pack contents with the same sequence, product,
            // size and finishing method; otherwise it sums their QTYNONUNIQUE. No match gives 0
            // through NVL, and only contents active at the database's current date are returned.
            String sqlStatement =
                "SELECT PC.PACKCONTENTS_ID, " +
                "\t\t\t\tPC.PACKSEQUENCE,  " +
                "     PC.PRODUCT_ID, " +
                "PC.PACK_ID,  " +
                "      PR.CODE," +
                PDPOSequence.getCFsDescriptionSubSelect("PC.PRODUCT_ID", "PRODUCT") + " PRDESC, " +
                "       PC.SIZEDEFINITION_ID, " +
                "      SD.CODE," +
                PDPOSequence.getCFsDescriptionSubSelect("PC.SIZEDEFINITION_ID", "SIZEDEFINITION") + " SIZEDESC, " +
                "       PC.AMOUNT, " +
                "      PC.REMARK, " +
                "      NVL( CASE " +
                "           WHEN PC.UNIQUELYCODED = 'Y' THEN " +
                "            (SELECT COUNT(UPUC.UNIQUEITEM_ID)" +
                "               FROM UNIQUEORPACKCONTENTS UPC, UNIQUEORPACKUNIQUECONTENTS UPUC " +
                "              WHERE UPUC.UNIQUEORPACKCONTENTS_ID = UPC.UNIQUEORPACKCONTENTS_ID " +
                "                AND UPC.UNIQUEITEM_ID = ? " +
                "                AND UPC.PACKSEQUENCE = PC.PACKSEQUENCE " +
                "                AND UPC.PRODUCT_ID = PC.PRODUCT_ID " +
                "                AND UPC.SIZEDEFINITION_ID = PC.SIZEDEFINITION_ID " +
                "                AND UPC.FINISHINGMETHOD_ID = PC.FINISHINGMETHOD_ID) " +
                "           ELSE " +
                "            (SELECT SUM(UPC.QTYNONUNIQUE) " +
                "               FROM UNIQUEORPACKCONTENTS UPC " +
                "              WHERE UPC.UNIQUEITEM_ID = ? " +
                "                AND UPC.PACKSEQUENCE = PC.PACKSEQUENCE " +
                "                AND UPC.PRODUCT_ID = PC.PRODUCT_ID " +
                "                AND UPC.SIZEDEFINITION_ID = PC.SIZEDEFINITION_ID " +
                "                AND UPC.FINISHINGMETHOD_ID = PC.FINISHINGMETHOD_ID) " +
                "                     END," +
                "           0) QUANTITYASSEMBLED," +
                "\t\t\t\t\tPC.UNIQUELYCODED, " +
                "         PC.FINISHINGMETHOD_ID, " +
                "\t\t\t\t\tPR.LOTNUMBERREQUIRED," +
                "\t\t\t\t\tPR.PACKTYPE, PR.ACTIVE, "+
                "FM.CODE, "+PDPOSequence.getCFsDescriptionSubSelect("PC.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " FMDESC "+
                "\t\t\t\t\t, PC.ALLOWPACKCONTENTS, PC.ROWNUMBER, PC.POSITIONNUMBER "+
                "  FROM PACKCONTENTS PC, PRODUCT PR, SIZEDEFINITION SD, FINISHINGMETHOD FM" +
                " WHERE PC.PRODUCT_ID = PR.PRODUCT_ID " +
                "   AND PC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
                "  AND PC.PACK_ID = ? " +                                 //packID
                "  AND PC.DATEACTIVE <= SYSDATE " +
                "  AND PC.DATEINACTIVE > SYSDATE " +
                "   AND FM.FINISHINGMETHOD_ID = PC.FINISHINGMETHOD_ID "+
                (!sortPackContent ? " ORDER BY PC.PACKSEQUENCE, PC.ROWNUMBER, PC.POSITIONNUMBER" : " ORDER BY PRDESC DESC, SIZEDESC DESC, FMDESC DESC");

            // Bind order follows the SQL text: the product and size description languages, the
            // unique item twice for the two CASE branches, the finishing method description
            // language, then the pack ID.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, uniqueItemID);
            stmt.setLong(4, uniqueItemID);
            stmt.setLong(5, getSession().getCurrentLanguage().getID());
            stmt.setLong(6, productID);
            rs = stmt.executeQuery();

            objectList = new ArrayList(rs.getFetchSize());
            int idx=1;
            // In sorted mode, rows ordered by descriptions are merged when their codes equal those
            // of the row just before, with amount and assembled quantity summed into the kept
            // entry. Example: A/M/F amount 2, A/M/F amount 3, then B/M/F give two entries, A with
            // amount 5 and sequence number 1, and B with sequence number 2.
            String prevProduct = "", prevSize = "", prevFin = "";
            PackContents prevPC = null;
            short rowNumber = 1;
            while (rs.next()) {
                idx=1;
                PackContents pc = new PackContents(rs.getLong(idx++));
                pc.setPackSequence(rs.getShort(idx++));
                pc.setProduct(new Product(rs.getLong(idx++)));
                pc.setPack(new Product(rs.getLong(idx++)));
                pc.getProduct().setCode(rs.getString(idx++));
                // The selected description column is skipped; descriptions come from the helper by
                // product ID instead.
                idx++; // description for product will be loaded below
                pc.getProduct().setAllDescriptions(pdDescriptionObjectProduct.loadDescriptions(pc.getProduct().getID()));
                pc.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                pc.getSizeDefinition().setCode(rs.getString(idx++));
                idx++; // description for size will be loaded below
                pc.getSizeDefinition().setAllDescriptions(pdDescriptionObjectSize.loadDescriptions(pc.getSizeDefinition().getID()));
                pc.setAmount(rs.getInt(idx++));
                pc.setRemark(rs.getString(idx++));
                pc.setQtyAssembled(rs.getInt(idx++));
                pc.setUniquelyCoded("Y".equals(rs.getString(idx++)));
                pc.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                pc.getProduct().setLotNumberRequired("Y".equals(rs.getString(idx++)));
                pc.getProduct().setPackType(rs.getInt(idx++));
                pc.getProduct().setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
                pc.getFinishingMethod().setCode(rs.getString(idx++));
                pc.getFinishingMethod().setAllDescriptions(pdDescriptionObjectFm.loadDescriptions(pc.getFinishingMethod().getID()));
                idx++; // description for finishing method is loaded above
                pc.setAllowPackContents(rs.getByte(idx++));
                pc.setRowNumber(rs.getInt(idx++));
                pc.setPositionNumber(rs.getInt(idx++));
                // Merging only compares with the immediately previous row, so equal codes
                // separated by another row stay separate entries. The previous codes are updated
                // whether or not the row was merged.
                if(sortPackContent){
                    if(prevProduct.equals(pc.getProduct().getCode()) && prevSize.equals(pc.getSizeDefinition().getCode()) && prevFin.equals(pc.getFinishingMethod().getCode())){
                        prevPC=(PackContents)objectList.get(objectList.size()-1);
                        prevPC.setAmount(prevPC.getAmount() + pc.getAmount());
                        prevPC.setQtyAssembled(prevPC.getQtyAssembled() + pc.getQtyAssembled());
                    }else{
                        pc.setSequenceNumber(rowNumber);
                        rowNumber++;
                        objectList.add(pc);
                    }
                    prevProduct = pc.getProduct().getCode();
                    prevSize = pc.getSizeDefinition().getCode();
                    prevFin = pc.getFinishingMethod().getCode();
                }else{
                    objectList.add(pc);
                }
            }
            
            return objectList;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return null; 
        } finally {
            DbUtils.close(rs, stmt);
        }  
    }
    
    /**
     * Returns one entry per product for a pack as seen from one OR-pack unique item, combining
     * plain contents with what the unique item holds. Entries have no ID, size or finishing
     * method, and their PackSequence is a counter 1, 2, 3 in order of descending product
     * description.
     */
    @Override
    public ArrayList<PackContents> getCollectionForAssembleOrPackGroupByProduct(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        
        long productID=-1;
        long uniqueItemID=-1;
        SelectionCriteria.ConditionObject co=null;

        if (sc!=null) {
            co=sc.getConditionForField("productID");
        }

        if (co!=null) {
            productID = (Long)co.value;
            sc.removeCondition(co);
        }

        if (sc!=null) {
            co=sc.getConditionForField("uniqueItemID");
        }

        if (co!=null) {
            uniqueItemID = (Long)co.value;
            sc.removeCondition(co);
        }

        try {
            // The outer joins attach the unique item's OR-pack content rows and their linked
            // unique items; COALESCE picks the linked item's product, else the OR-pack content's,
            // else the plain content's. AMOUNT is the count of linked unique items when above
            // zero, otherwise the summed content amount. The sequence, row and position conditions
            // treat NULL as 1 on both sides, so a content without a sequence still pairs with an
            // OR-pack row without one.
            String sqlStatement =
            "select PR.PRODUCT_ID,\n" +
            "       PC.PACK_ID,\n" +
            "       PR.CODE,\n" +
            "       (select DESCRIPTION\n" +
            "          from PRODUCT_DESC\n" +
            "         where PRODUCT_DESC.PRODUCT_ID = PR.PRODUCT_ID\n" +
            "           and LANGUAGE_ID = ?) PRDESC,\n" +
            "       NVL(NULLIF(NVL(count(UIP.PRODUCT_ID), sum(UOPC.QTYNONUNIQUE)), 0), sum(PC.AMOUNT)) AMOUNT,\n" +
            "       PR.LOTNUMBERREQUIRED,\n" +
            "       PR.PACKTYPE,\n" +
            "       PR.ACTIVE\n" +
            "  from PACKCONTENTS PC, PRODUCT PR, UNIQUEITEM UIPACK\n" +
            "   left outer join UNIQUEORPACK UOP on UIPACK.UNIQUEITEM_ID = UOP.UNIQUEITEM_ID\n" +
            "  left outer join UNIQUEORPACKCONTENTS UOPC on UOP.UNIQUEITEM_ID = UOPC.UNIQUEITEM_ID\n" +
            "  left outer join UNIQUEORPACKUNIQUECONTENTS UOPUC on UOPC.UNIQUEORPACKCONTENTS_ID = UOPUC.UNIQUEORPACKCONTENTS_ID\n" +
            "  left outer join UNIQUEITEM UIP on UOPUC.UNIQUEITEM_ID = UIP.UNIQUEITEM_ID\n" +
            "  where PC.PACK_ID = UIPACK.PRODUCT_ID\n" +
            "  and COALESCE(UIP.PRODUCT_ID, UOPC.PRODUCT_ID, PC.PRODUCT_ID) = PR.PRODUCT_ID\n" +
            "  and COALESCE(UOPC.PACKSEQUENCE, PC.PACKSEQUENCE, 1) = NVL(PC.PACKSEQUENCE, 1)\n" +
            "   and COALESCE(UOPC.ROWNUMBER, PC.ROWNUMBER, 1) = NVL(PC.ROWNUMBER, 1)\n" +
            "   and COALESCE(UOPC.POSITIONNUMBER, PC.POSITIONNUMBER, 1) = NVL(PC.POSITIONNUMBER, 1)\n" +
            "  and PC.PACK_ID = ?\n" +
            "  and PC.DATEACTIVE <= sysdate\n" +
            "  and PC.DATEINACTIVE > sysdate\n" +
            "  and UIPACK.UNIQUEITEM_ID = ?\n" +
            " group by PR.PRODUCT_ID,\n" +
            "          PC.PACK_ID,\n" +
            "          PR.CODE,\n" +
            "          PR.LOTNUMBERREQUIRED,\n" +
            "          PR.PACKTYPE,\n" +
            "          PR.ACTIVE\n" +
            " order by PRDESC desc \n";

            // Only three binds: the description language, the pack ID and the unique item ID.
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, uniqueItemID);
            rs = stmt.executeQuery();

            objectList = new ArrayList<>(rs.getFetchSize());
            int idx=1;
            short nr = 1;
            while (rs.next()) {
                idx=1;
                PackContents pc = new PackContents();
                pc.setPackSequence(nr++);
                pc.setProduct(new Product(rs.getLong(idx++)));
                pc.setPack(new Product(rs.getLong(idx++)));
                pc.getProduct().setCode(rs.getString(idx++));
                // Descriptions again come from the helper rather than the PRDESC column, which
                // here only drives the order by.
                pc.getProduct().setAllDescriptions(pdDescriptionObjectProduct.loadDescriptions(pc.getProduct().getID()));
                idx++; // description for product is loaded above
                pc.setAmount(rs.getInt(idx++));
                pc.getProduct().setLotNumberRequired("Y".equals(rs.getString(idx++)));
                pc.getProduct().setPackType(rs.getInt(idx++));
                pc.getProduct().setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
                objectList.add(pc);
            }
            
            return objectList;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Finds contents of the pack whose unique item has the given PRIMARYID, keeping only contents
     * that are not uniquely coded and whose product needs no lot number. There is no date filter,
     * so inactive contents are included. ID-only shells are built, and the result is null after a
     * handled error.
     */
    @Override
    public ArrayList getCollectionForQuickLoad(String firstUniqueItemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList objectList = null;

        try {
            String sqlStatement =
                "SELECT PC.PACKCONTENTS_ID, " +
                "       PC.PACKSEQUENCE, " +
                "      PC.PRODUCT_ID, " +
                "      PC.SIZEDEFINITION_ID, " +
                "      PC.FINISHINGMETHOD_ID, " +
                "      PC.AMOUNT," +
                "\t\t\t\tPC.ALLOWPACKCONTENTS " +
                " FROM PACKCONTENTS PC, PRODUCT PR, UNIQUEITEM UI " +
                "  WHERE PR.PRODUCT_ID = PC.PRODUCT_ID " +
                "  AND PC.PACK_ID = UI.PRODUCT_ID " +
                "  AND PC.UNIQUELYCODED = 'N' " +
                "  AND PR.LOTNUMBERREQUIRED = 'N'  " +
                "  AND UI.PRIMARYID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, firstUniqueItemID);
            rs = stmt.executeQuery();

            objectList = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                PackContents pc = new PackContents(rs.getLong(idx++));
                pc.setPackSequence(rs.getShort(idx++));
                pc.setProduct(new Product(rs.getLong(idx++)));
                pc.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                pc.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                pc.setAmount(rs.getInt(idx++));
                pc.setAllowPackContents(rs.getByte(idx++));
                objectList.add(pc);
            }
            
            return objectList;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Checks whether the given pack contains a product that is itself used as a pack.
     */
    @Override
    public boolean isParentPack(long productID, long packID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean result = false;

        try{
            // A row exists when some content product of this pack also appears as PACK_ID of any
            // PACKCONTENTS row, meaning the pack holds a product that has contents of its own.
            String sqlStatement =
                "SELECT P.PACK_ID FROM PACKCONTENTS P WHERE P.PRODUCT_ID IN (SELECT P1.PACK_ID FROM PACKCONTENTS P1 ) " +
                "AND P.PACK_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packID);
            rs = stmt.executeQuery();

            if(rs.next()){
                result=true;
            }
        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
        }finally{
            try{
                DbUtils.close(rs, stmt);
            }catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }

        return result;
    }
    
    /**
     * Finds the pack's active, uniquely coded contents whose product, size and finishing method
     * equal those of the given unique item, ordered by sequence. Returns null when nothing matches
     * or an error was handled.
     */
    @Override
    public ArrayList getPackContentsForScanUniqueItemInGivenPack(long packID, long uniqueItemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PackContents pc=null;
        ArrayList ar=null;
        try{
            String sqlStatement =
            "SELECT PC.PACKCONTENTS_ID, PC.PACKSEQUENCE, PC.AMOUNT, PC.Product_Id, PC.SIZEDEFINITION_ID, PC.Finishingmethod_Id, PC.Remark, PC.ALLOWPACKCONTENTS  \n" +
            "  FROM PACKCONTENTS PC, UNIQUEITEM UI\n" +
            " WHERE PC.PACK_ID = ?  -- pack.getProductID()\n" +
            "   AND PC.DATEACTIVE <= SYSDATE\n" +
            "   AND PC.DATEINACTIVE > SYSDATE\n" +
            "   AND PC.UNIQUELYCODED = 'Y'\n" +
            "      \n" +
            "      -- unique item-ul scanat\n" +
            "   AND PC.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\n" +
            "   AND PC.Product_Id = UI.Product_Id\n" +
            "   AND PC.Finishingmethod_Id = UI.Finishingmethod_Id\n" +
            "   AND UI.UNIQUEITEM_ID = ? --uniqueItem-ul scanat\n" +
            " order by pc.packsequence asc";

            // The SQL text carries inline "--" comments, which end at each newline; this is why
            // its lines are joined with "\n".
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, packID);
            stmt.setLong(2, uniqueItemID);
            rs = stmt.executeQuery();

            while(rs.next()){
                if(ar==null)
                    ar=new ArrayList();
                pc=new PackContents(rs.getLong(1));
                pc.setPackSequence(rs.getShort(2));
                pc.setAmount(rs.getInt(3));
                pc.setProduct(new Product(rs.getLong(4)));
                pc.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
                pc.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
                pc.setRemark(rs.getString(7));
                pc.setAllowPackContents(rs.getByte(8));
                ar.add(pc);
            }
        }catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }

        return ar;
    }

    /**
     * Method to check if all pack content products are uniquely coded
     */
    @Override
    public boolean packHasOnlyUniquelyCodedItems(long productPackID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean result = false;

        try{
            // Counts contents whose flag is not 'Y', and a count of zero returns true. A pack with
            // no contents therefore also returns true. Rows whose flag is NULL are not counted,
            // since NULL <> 'Y' is not true in SQL, while inactive rows do count. A handled
            // failure returns false.
            String sqlStatement =
            "SELECT count(PC.PACKCONTENTS_ID)\n" +
            "    FROM PACKCONTENTS PC\n" +
            "     WHERE PC.PACK_ID = ? \n" +
            "       and PC.Uniquelycoded <> 'Y' ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productPackID);
            rs = stmt.executeQuery();

            if(rs.next()){
                int noOfNotUniquelyCoded = rs.getInt(1);
                if(noOfNotUniquelyCoded == 0){
                    result=true;
                }
            }
        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
        }finally{
            try{
                DbUtils.close(rs, stmt);
            }catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }

        return result;

    }

    /**
     * Deletes every PACKCONTENTS row of the pack in one statement, without going through the
     * per-object hooks. Errors go to the handler.
     */
    @Override
    public void removeAllContents(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try{
            String sqlStatement =
            "DELETE FROM PACKCONTENTS PC " +
            " WHERE PC.PACK_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentID);
            stmt.executeUpdate();
        }catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(stmt);
        }
    }

    /**
     * Non-pack products use their size weight. Packs either sum the active content amounts times
     * each content's own product and size weight, or take the stored total pack weight when ERP
     * product integration is on. Any failure leaves 0.0.
     */
    @Override
    public double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID, Date mReferenceDate)
    throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        double mTheoreticalWeight = 0.0;

        try {
            // Whether prodID is a pack comes from PRODUCT.PACK = 'Y', and an unknown product
            // counts as not a pack. The result set and statement are closed before the variables
            // are reused for the next query.
            String sqlStatement =
                "select p.pack from product p where p.product_id = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, prodID);
            rs = stmt.executeQuery();
            boolean isPack=false;
            if(rs.next())
                isPack = "Y".equals(rs.getString(1));
            rs.close();
            stmt.close();

            // For a non-pack, the result is the weight stored for this product and size, or 0.0
            // when PRODUCTSIZE has no such row.
            if(!isPack){
                sqlStatement =
                    "select ps.theoreticalweight\n" +
                    "  from productsize ps\n" +
                    " where ps.product_id = ?\n" +
                    "   and ps.sizedefinition_id = ?";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, prodID);
                stmt.setLong(2, sizeID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    mTheoreticalWeight = rs.getDouble(1);
                }
                rs.close();
                stmt.close();
            }else{
                int ssERPProductIntegration = AppServer.getIntSettingValue("ERPPRODUCTINTEGRATION");
                
                // In this sum the weight subselect is keyed to the product and size of each pc2
                // row, so every amount is multiplied by its own weight.
                if(ssERPProductIntegration == 0){//no ERP product integration
                    // Example: active contents 2 × 0.5 and 3 × 1.2 sum to 4.6. A content without a
                    // PRODUCTSIZE weight adds NULL, which SUM skips; if all are NULL or none are
                    // active, the sum is NULL and getDouble returns 0.0. Only this branch uses
                    // packID, while the others look up prodID.
                    sqlStatement =
                        "select sum(pc2.amount * (select ps.theoreticalweight\n" +
                                                "                           from productsize ps\n" +
                                                "                          where ps.product_id = pc2.product_id\n" +
                                                "                            and ps.sizedefinition_id = pc2.sizedefinition_id))\n" +
                        "  from packcontents pc2\n" +
                        " where pc2.pack_id = ?\n" +
                        "   and pc2.dateactive <= ?\n" +
                        "   and pc2.dateinactive > ?";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, packID);
                        stmt.setDate(2, mReferenceDate);
                        stmt.setDate(3, mReferenceDate);
                        rs = stmt.executeQuery();
                        if(rs.next()){
                            mTheoreticalWeight = rs.getDouble(1);
                        }
                        rs.close();
                        stmt.close();
                }else{//ERP product integration
                    // With integration on, the stored TOTALPACKWEIGHT is used as it is, with NULL
                    // turned into 0, and the pack's contents are not consulted.
                    sqlStatement =
                        "select nvl(pr.totalpackweight, 0) from product pr where pr.product_id = ?\n";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, prodID);
                    rs = stmt.executeQuery();
                    if(rs.next()){
                        mTheoreticalWeight = rs.getDouble(1);
                    }
                    rs.close();
                    stmt.close();
                }
            }
        }catch(SQLException | ServerArchipelException ex){
            ExceptionHandlerServer.handle(ex);
        }finally{
            try{
                DbUtils.close(rs, stmt);
            }catch(Exception e){}
        }

        return mTheoreticalWeight;

    }
    
    /**
     * Returns true when the unique item has the content's finishing method, and its product and
     * size each equal either the content's or one of its alternatives'. The two checks are
     * independent, so a product from the main content combined with a size from an alternative
     * also matches. Without alternatives the outer join gives NULLs, and only the main values can
     * match.
     */
    @Override
    public boolean isFMDefinedInPackContents(long packContentsID, long uiID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        try{
            String sqlStatement =
                "SELECT 1\n" +
                "  FROM UNIQUEITEM UI, PACKCONTENTS PC\n" +
                "   left outer join PACKCONTENTSALTERNATIVE pca on pc.packcontents_id=pca.packcontents_id\n" +
                " WHERE \n" +
                "  UI.PRODUCT_ID in ( PC.PRODUCT_ID, pca.product_id )\n" +
                "  AND UI.SIZEDEFINITION_ID in ( PC.SIZEDEFINITION_ID , pca.sizedefinition_id )\n" +
                "    AND UI.FINISHINGMETHOD_ID = PC.FINISHINGMETHOD_ID\n" +
                "   AND PC.PACKCONTENTS_ID = ?\n" +
                "   AND UI.UNIQUEITEM_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packContentsID);
            stmt.setLong(2, uiID);
            rs = stmt.executeQuery();

            if(rs.next()){
                result = true;
            }
        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
        }finally{
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Reads pack contents for labels from one OR-pack unique item. Product, size and finishing
     * method come from the linked unique item, else the OR-pack content, else the pack content.
     * Rows are grouped per content, OR-pack quantity and resolved product, size and method. AMOUNT
     * is the count of linked unique items when above zero, otherwise the content's own amount.
     */
    @Override
    public ArrayList<PackContents> getPackContentForLabelPrinting(SelectionCriteria sc, boolean sortPackContent) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // Takes productID (the pack) and uniqueItemID out of the caller's criteria as Long values,
        // binding -1 for any that is missing.
        long productID=-1;
        long uniqueItemID=-1;
        SelectionCriteria.ConditionObject co=null;

        if (sc!=null) {
            co=sc.getConditionForField("productID");
        }

        if (co!=null) {
            productID = (Long)co.value;
            sc.removeCondition(co);
        }

        if (sc!=null) {
            co=sc.getConditionForField("uniqueItemID");
        }

        if (co!=null) {
            uniqueItemID = (Long)co.value;
            sc.removeCondition(co);
        }
        
        try {
            String sqlStatement =
                "select PC.PACKCONTENTS_ID,"
                + "	PC.PACKSEQUENCE, PR.PRODUCT_ID,  PC.PACK_ID, PR.CODE," +
                PDPOSequence.getCFsDescriptionSubSelect("PR.PRODUCT_ID", "PRODUCT") + " PRDESC, "
                + " SD.SIZEDEFINITION_ID, SD.CODE," +
                PDPOSequence.getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") + " SIZEDESC, "
                + " NVL(NULLIF(NVL(count(UIP.PRODUCT_ID), UOPC.QTYNONUNIQUE), 0),PC.AMOUNT) AMOUNT, PC.REMARK, PC.UNIQUELYCODED, FM.FINISHINGMETHOD_ID, "
                + "	FM.CODE," +
                PDPOSequence.getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " FMDESC, "
                + "	PR.LOTNUMBERREQUIRED, "
                + "	PC.ALLOWPACKCONTENTS,  PC.ROWNUMBER, PC.POSITIONNUMBER "
                + " from PACKCONTENTS PC, UNIQUEITEM UIPACK"
                + " left outer join UNIQUEORPACK UOP on UIPACK.UNIQUEITEM_ID = UOP.UNIQUEITEM_ID"
                + " left outer join UNIQUEORPACKCONTENTS UOPC on UOP.UNIQUEITEM_ID = UOPC.UNIQUEITEM_ID"
                + " left outer join UNIQUEORPACKUNIQUECONTENTS UOPUC on UOPC.UNIQUEORPACKCONTENTS_ID = UOPUC.UNIQUEORPACKCONTENTS_ID"
                + " left outer join UNIQUEITEM UIP on UOPUC.UNIQUEITEM_ID = UIP.UNIQUEITEM_ID,"
                + " PRODUCT PR, SIZEDEFINITION SD, FINISHINGMETHOD FM"
                + " where PC.PACK_ID = UIPACK.PRODUCT_ID"
                + " and COALESCE(UIP.PRODUCT_ID, UOPC.PRODUCT_ID, PC.PRODUCT_ID) = PR.PRODUCT_ID "
                + " and COALESCE(UIP.SIZEDEFINITION_ID,UOPC.SIZEDEFINITION_ID,PC.SIZEDEFINITION_ID) = SD.SIZEDEFINITION_ID "
                + " and COALESCE(UIP.FINISHINGMETHOD_ID,UOPC.FINISHINGMETHOD_ID,PC.FINISHINGMETHOD_ID) = FM.FINISHINGMETHOD_ID "
                + " and PC.PACK_ID   = ?"
                + " and PC.DATEACTIVE <= sysdate and PC.DATEINACTIVE > sysdate"
                + " and UIPACK.UNIQUEITEM_ID = ?"
                + " and COALESCE(UOPC.PACKSEQUENCE, PC.PACKSEQUENCE, 1) = NVL(PC.PACKSEQUENCE, 1)"
                + " and COALESCE(UOPC.ROWNUMBER, PC.ROWNUMBER, 1) = NVL(PC.ROWNUMBER, 1)"
                + " and COALESCE(UOPC.POSITIONNUMBER, PC.POSITIONNUMBER, 1) = NVL(PC.POSITIONNUMBER, 1)"
                + "group by PC.PACKCONTENTS_ID,PC.PACKSEQUENCE,PR.PRODUCT_ID, PC.PACK_ID, PR.CODE, SD.SIZEDEFINITION_ID, SD.CODE,PC.REMARK, PC.UNIQUELYCODED, "
                + " FM.FINISHINGMETHOD_ID, PR.ACTIVE, PC.AMOUNT, PR.LOTNUMBERREQUIRED, FM.CODE, PC.ALLOWPACKCONTENTS, PC.ROWNUMBER, PC.POSITIONNUMBER, UOPC.QTYNONUNIQUE "
                + (!sortPackContent ? " ORDER BY PC.PACKSEQUENCE, PC.ROWNUMBER, PC.POSITIONNUMBER" : " ORDER BY PRDESC DESC, SIZEDESC DESC, FMDESC DESC");
            // Three description languages for the product, size and finishing method subselects,
            // then the pack ID and the unique item ID.
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, uniqueItemID);
            rs = stmt.executeQuery();

            ArrayList objectList = new ArrayList(rs.getFetchSize());
            int idx=1;
            String prevProduct = "", prevSize = "", prevFin = "";
            PackContents prevPC = null;
            short rowNumber = 1;
            while (rs.next()) {
                idx=1;
                PackContents pc = new PackContents(rs.getLong(idx++));
                pc.setPackSequence(rs.getShort(idx++));
                pc.setProduct(new Product(rs.getLong(idx++)));
                pc.setPack(new Product(rs.getLong(idx++)));
                pc.getProduct().setCode(rs.getString(idx++));
                idx++; // description for product will be loaded below
                pc.getProduct().setAllDescriptions(pdDescriptionObjectProduct.loadDescriptions(pc.getProduct().getID()));
                pc.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                pc.getSizeDefinition().setCode(rs.getString(idx++));
                idx++; // description for size will be loaded below
                pc.getSizeDefinition().setAllDescriptions(pdDescriptionObjectSize.loadDescriptions(pc.getSizeDefinition().getID()));
                pc.setAmount(rs.getInt(idx++));
                pc.setRemark(rs.getString(idx++));
                pc.setUniquelyCoded("Y".equals(rs.getString(idx++)));
                pc.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                pc.getFinishingMethod().setCode(rs.getString(idx++));
                idx++; // description for finishing method will be loaded below
                pc.getFinishingMethod().setAllDescriptions(pdDescriptionObjectFm.loadDescriptions(pc.getFinishingMethod().getID()));
                pc.getProduct().setLotNumberRequired("Y".equals(rs.getString(idx++)));
                pc.setAllowPackContents(rs.getByte(idx++));
                pc.setRowNumber(rs.getInt(idx++));
                pc.setPositionNumber(rs.getInt(idx++));

                // Sorted mode merges a row into the previous entry when product, size and
                // finishing method codes match, but sums only the amount. Example: A/M/F amounts 1
                // and 1 become one entry of 2 with sequence number 1.
                if(sortPackContent){
                    if(prevProduct.equals(pc.getProduct().getCode()) && prevSize.equals(pc.getSizeDefinition().getCode()) && prevFin.equals(pc.getFinishingMethod().getCode())){
                        prevPC=(PackContents)objectList.get(objectList.size()-1);
                        prevPC.setAmount(prevPC.getAmount() + pc.getAmount());
                    }else{
                        pc.setSequenceNumber(rowNumber);
                        rowNumber++;
                        objectList.add(pc);
                    }
                    prevProduct = pc.getProduct().getCode();
                    prevSize = pc.getSizeDefinition().getCode();
                    prevFin = pc.getFinishingMethod().getCode();
                }else{
                    objectList.add(pc);
                }
            }
            
            return objectList;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }  
    }

    /**
     * pdSizeDefinition supplies the second accepted size in getPackContentsWithNoPLPC, and
     * pdProduct loads pack types in createPNLContentForORPack.
     */
    private IPDSizeDefinition pdSizeDefinition;
    private IPDProduct pdProduct;

    /**
     * Set once in the constructor; each helper reads the one description table that initialize
     * gives it.
     */
    private final DescriptionObjectPDHelper pdDescriptionObjectProduct;
    private final DescriptionObjectPDHelper pdDescriptionObjectSize;
    private final DescriptionObjectPDHelper pdDescriptionObjectFm;

}
