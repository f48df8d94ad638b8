/*
 * Reads and writes the links between products and finishing methods. Each link is a
 * PRODUCTFINISHINGMETHOD row keyed by product and finishing method that carries expiration days,
 * and PRODUCTFINISHINGMETHODCHARGE rows attach special charges to each pair. The create, store and
 * remove hooks bind the insert, update and delete statements handed to the parent constructor;
 * after a create or store, the pair's charge links and sort address are written too. The query
 * methods run on the connection from Transaction and take the current language and plant from the
 * session. Most of them pass SQL errors to ExceptionHandlerServer and then return null, 0, false
 * or what they have built so far.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.garment.PDSortAddressProductFinishingMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class  PDProductFinishingMethod extends PDPOChild<ProductFinishingMethod> implements IPDProductFinishingMethod {
    
    /**
     * Reads the special-charge columns of each row in loadRelatedSpecialCharges and returns the
     * next column index to read.
     */
    private IPDSpecialCharge pdSpecialCharge;
    /**
     * Writes the sort address of a pair in actionsAfterStore, after its charge links are updated.
     */
    private PDSortAddressProductFinishingMethod pdSortAddressProductFinishingMethod;

    /**
     * Its placeholders run charge, product, finishing method, user, timestamp, and
     * updateRelatedSpecialCharges binds its 'I' rows in exactly that order.
     */
    public static final String ADD_PRODFINISHINGMETHODCHARGE = "insert into PRODUCTFINISHINGMETHODCHARGE(" +
        "SPECIALCHARGE_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) " +
        "values (?, ?, ?, ?, ?)";

    /**
     * Keyed on all three ids, so it deletes only the one charge link of one product and finishing
     * method pair.
     */
    public static final String REMOVE_PRODFINISHINGMETHODCHARGE =
        "delete from PRODUCTFINISHINGMETHODCHARGE " +
        "where SPECIALCHARGE_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?";

    /**
     * The insert and update texts passed here fix the placeholder order that create and store
     * bind. Insert is product, finishing method, user, timestamp, expiration days. Update puts the
     * key last: user, timestamp, expiration days, product, finishing method.
     */
    public PDProductFinishingMethod() {
        super("insert into PRODUCTFINISHINGMETHOD " +
                "(product_id, finishingmethod_id, systemuser_id, timestamp, EXPIRATIONDAYS) " +
                "values " +
                "(?, ?, ?, ?, ?)",
            "update PRODUCTFINISHINGMETHOD set " +
                "systemuser_id = ?, timestamp = ?, EXPIRATIONDAYS = ? " + "  " +
                "where product_id = ? and finishingmethod_id = ?",
            "delete from PRODUCTFINISHINGMETHOD " +
                "where product_id = ? and finishingmethod_id = ?");
        // Loads all links of one product; REMOVE_ALL below deletes every link of one product in a
        // single statement.
        LOAD = " select product_id, finishingmethod_id, systemuser_id, " +
            "timestamp, EXPIRATIONDAYS  from productfinishingmethod where product_id = ?";
        REMOVE_ALL = "delete from PRODUCTFINISHINGMETHOD where product_id = ?";
    }

    /**
     * Defaults to every row and loads each pair's charges, with no customer price-list filter.
     */
    public ArrayList<ProductFinishingMethod> loadAll(long parentID) throws ServerArchipelException {
        return loadAll(parentID, false);
    }

    public ArrayList<ProductFinishingMethod> loadAll(long parentID, boolean justFirstOneNeeded) throws ServerArchipelException {
        return loadAll(parentID, justFirstOneNeeded, true);
    }
    
    /**
     * Passing -1 for both filter ids switches off the price-list join, because the filter is only
     * built for ids above -1.
     */
    public ArrayList<ProductFinishingMethod> loadAll(long idProduct, boolean justFirstOneNeeded, 
                                                     boolean loadSpecialCharges) throws ServerArchipelException{
        return loadAll(idProduct, justFirstOneNeeded, 
                       loadSpecialCharges, -1, -1);
    }

    /**
     * Builds the SQL as text and binds values in the same order the placeholders appear in it. A
     * customer id above -1 joins a union of the customer's wash, rent and sales price lists, so
     * only finishing methods that are priced for that customer are returned. A size id above -1
     * further narrows those prices to that size; it has no effect when the customer id is -1. With
     * justFirstOneNeeded the read loop stops after one row, so the list holds at most one element.
     */
    public ArrayList<ProductFinishingMethod> loadAll(long idProduct, boolean justFirstOneNeeded, boolean loadSpecialCharges, 
                                                     long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_SizeDefID) throws ServerArchipelException{

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // One date value serves all three price-list branches, so each branch compares
        // dateinactive against the same moment.
        Date today = new java.sql.Date(System.currentTimeMillis());
        
        try {
            // The description sub-select comes before the join text, so its language placeholder
            // is first and the plant in the folding-program join is second; the bindings below
            // rely on this. The outer join keeps finishing methods that have no folding program
            // for the plant, and for those the sort address read later is null.
            String sqlStatement = "select distinct /*+ index(foldingprogramdefinition XAK1FOLDINGPROGRAMDEFINITION)*/ "
                                + "PF.FINISHINGMETHOD_ID, PF.SYSTEMUSER_ID, PF.TIMESTAMP, PF.EXPIRATIONDAYS, F.CODE, "
                                + PDPOChild.getCFsDescriptionSubSelect("PF.FINISHINGMETHOD_ID",  "FINISHINGMETHOD")
                                + ", F.ACTIVE, f.Washtype, f.priceFactor, FPD.foldingprogram, F.Color, F.CHIPPED" 
                                + " from PRODUCTFINISHINGMETHOD PF "
                                + "left outer join foldingprogramdefinition FPD on PF.PRODUCT_ID = FPD.PRODUCT_ID AND PF.FINISHINGMETHOD_ID = FPD.FINISHINGMETHOD_ID and FPD.PLANT_ID = ?, "
                                + "FINISHINGMETHOD F ";
            
            if (filterForPriceListPerCustomer_CustomerID > -1){
                // The comma adds the price union q to the old-style from list; it is joined to PF
                // only through the where clause added further down.
                sqlStatement += " , ";
                // Each branch selects the constant 1 as column a, which the outer query tests with
                // q.a > 0.
                sqlStatement += " (select 1 a, w.product_id, w.finishingmethod_id ";
                
                // The size column must be added to every branch or to none, because the union all
                // needs the same column count in each branch.
                if (filterForPriceListPerCustomer_SizeDefID > -1){
                    sqlStatement += ", w.sizedefinition_id ";
                }
                // In this wash branch the conditions run date, customer, active, while the rent
                // and sales branches run date, active, customer; the binding sequence below
                // follows this difference.
                sqlStatement += " from pricelistpercustomer plc, generalpricelist gp, generalwashprice w\n" +
                                " where plc.generalpricelist_id = gp.generalpricelist_id \n" +
                                "       and gp.generalpricelist_id = w.generalpricelist_id \n" +
                                "       and plc.dateinactive > ? \n" +
                                "       and plc.customer_id = ? \n" +
                                "       and gp.active = ? \n" +
                                " union all\n" + 
                                " select 1 a, r.product_id, r.finishingmethod_id\n";
                
                if (filterForPriceListPerCustomer_SizeDefID > -1){
                    sqlStatement += ", r.sizedefinition_id ";
                }
                sqlStatement += " from pricelistpercustomer plc, generalpricelist gp, generalrentprice r\n" +
                                " where plc.generalpricelist_id = gp.generalpricelist_id \n" +
                                "       and gp.generalpricelist_id = r.generalpricelist_id \n" +
                                "       and plc.dateinactive > ?  \n" +
                                "       and gp.active = ? \n" +
                                "       and plc.customer_id = ? \n" +
                                " union all\n";
                
                // Sales prices have no finishing method, so this branch returns -1 in that column.
                // The outer condition q.finishingmethod_id = -1 then matches any finishing method
                // of a product that has a sales price.
                sqlStatement += " select 1 a, s.product_id, -1 \n";

                if (filterForPriceListPerCustomer_SizeDefID > -1){
                    sqlStatement += ", s.sizedefinition_id ";
                }
                sqlStatement += " from pricelistpercustomer plc, generalpricelist gp, generalsalesprice s\n" +
                                " where plc.generalpricelist_id = gp.generalpricelist_id \n" +
                                "       and gp.generalpricelist_id = s.generalpricelist_id \n" +
                                "       and plc.dateinactive > ? \n" +
                                "       and gp.active = ? \n" + 
                                "       and plc.customer_id = ?\n" +
                                " ) q ";
            }
                                
            sqlStatement += " where PF.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID ";

            if (filterForPriceListPerCustomer_CustomerID > -1){
                sqlStatement += " and q.a > 0 and q.product_id = PF.PRODUCT_ID ";
                sqlStatement += " and (q.finishingmethod_id = PF.FINISHINGMETHOD_ID or q.finishingmethod_id = -1) ";
            
                if (filterForPriceListPerCustomer_SizeDefID > -1){
                   // This placeholder comes after all nine of the union's own placeholders and
                   // before the product id, and it is bound in that position.
                   sqlStatement += " and q.sizedefinition_id = ? ";
                }
            }
            
            // There is no leading space here, which works because every text appended just before
            // it ends with a space.
            sqlStatement += "and PF.PRODUCT_ID = ?";
                            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, this.getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, this.getSession().getCurrentBusinessUnit().getPlant().getID());


            // Nine values go into the three union branches, three to a branch. With customer 42
            // the sequence is: today, 42, Y; today, Y, 42; today, Y, 42. This matches the
            // condition order in the wash, rent and sales branches.
            if (filterForPriceListPerCustomer_CustomerID > -1){
                stmt.setDate(idx++, today);
                stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
                stmt.setString(idx++, "Y");
                stmt.setDate(idx++, today);
                stmt.setString(idx++, "Y");
                stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
                stmt.setDate(idx++, today);
                stmt.setString(idx++, "Y");
                stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);

                if (filterForPriceListPerCustomer_SizeDefID > -1){
                    stmt.setLong(idx++, filterForPriceListPerCustomer_SizeDefID);
                }
            }
            stmt.setLong(idx++, idProduct);

            rs = stmt.executeQuery();

            ArrayList<ProductFinishingMethod> productFM = new ArrayList<ProductFinishingMethod>();

            // The loop leaves through the return on the first missing row, so an empty result
            // gives an empty list, not null. The while condition only decides whether a second row
            // is read.
            do {
                if (!rs.next()) return productFM;

                // The product is set from the argument, not from a column, because the query does
                // not select PF.PRODUCT_ID.
                ProductFinishingMethod fm = new ProductFinishingMethod();
                fm.setProduct(new Product(idProduct, false));
                int col = 1;
                // The pair's id is the finishing method id; the product forms the other half of
                // the key.
                fm.setID(rs.getLong(col++));
                fm.setSystemUserID(rs.getLong(col++));
                fm.setTimestamp(rs.getTimestamp(col++));
                fm.setExpirationDays(rs.getInt(col++));
                fm.setCode(rs.getString(col++));
                // The description is the single text returned by the sub-select for the session
                // language.
                fm.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(col++)));
                fm.setActive(rs.getString(col++).equals("Y"));
                fm.setWashType(rs.getInt(col++));
                fm.setPriceFactor(rs.getInt(col++));
                fm.setSortAddress(rs.getString(col++));
                fm.setColor(rs.getString(col++));
                // The constant comes first in this comparison, so a null CHIPPED value reads as
                // false.
                fm.setChipped("Y".equals(rs.getString(col++)));

                if (loadSpecialCharges) {
                    // Type 1 loads every charge of the pair, whatever its frequency, and this
                    // costs one more query per row.
                    fm.setSpecialCharges(loadRelatedSpecialCharges(idProduct, fm.getID(), 1));
                }
                productFM.add(fm);
            } while (!justFirstOneNeeded);

            return productFM;
        }
        catch(SQLException e){
            // If the handler returns instead of throwing, the caller gets null, which is different
            // from the empty list returned when no rows match.
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally{
            try{
                DbUtils.close(stmt);
                DbUtils.close(rs);
            }
            catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Fills the update statement with the key last, and stamps the row with the current time and
     * the given user. An update that matches no row is turned into an SQLException whose reason
     * and state are empty and whose vendor code is NO_DATA_FOUND.
     */
    protected void store(PreparedStatement stmt, long productID, ProductFinishingMethod obj, long sysUserID) throws SQLException {
        ProductFinishingMethod fm = (ProductFinishingMethod) obj;
        
        int index = 1;
        
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, fm.getExpirationDays());
        stmt.setLong(index++, productID);
        stmt.setLong(index++, fm.getID());
        
        int rows = stmt.executeUpdate();
    
        if (rows == 0) {
            throw new SQLException("",
                "",
                ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    /**
     * The returned id is the finishing method id already on the object, because the composite key
     * needs no generated value.
     */
    protected long create(PreparedStatement stmt, long productID, ProductFinishingMethod obj, long sysUserID) throws SQLException {
        ProductFinishingMethod fm = (ProductFinishingMethod) obj;
        stmt.setLong(1, productID);
        stmt.setLong(2, fm.getID());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(5, fm.getExpirationDays());
        stmt.execute();
        return fm.getID();
    }

    /**
     * A new link gets the same follow-up work as an updated one: its charge links and its sort
     * address are written.
     */
    protected void actionsAfterCreate(ProductFinishingMethod po) throws ServerArchipelException {
        actionsAfterStore(po);
    }

    
    /**
     * The charges are written through the generic update method with this class's own link
     * statements, so only entries flagged for insert or delete reach the database.
     */
    protected void actionsAfterStore(ProductFinishingMethod po) throws ServerArchipelException {
        ProductFinishingMethod fm = (ProductFinishingMethod) po;
        updateRelatedSpecialCharges(ADD_PRODFINISHINGMETHODCHARGE, REMOVE_PRODFINISHINGMETHODCHARGE, getParentID(po), po.getID(), fm.getSpecialCharges());
        pdSortAddressProductFinishingMethod.storeSortAddress(fm.getID(), getParentID(fm), fm.getSortAddress());

    }

    /**
     * Binds product, then finishing method, matching the delete statement's where clause. Removing
     * zero rows raises the same NO_DATA_FOUND SQLException as store.
     */
    protected void remove(PreparedStatement stmt, long parentID, ProductFinishingMethod po) throws SQLException {
        stmt.setLong(1, parentID);
        stmt.setLong(2, po.getID());

        int result = stmt.executeUpdate();

        if (result < 1) {
            throw new SQLException("",
                "",
                ExceptionHandlerServer.NO_DATA_FOUND);
        }

    }

    /**
     * Deletes one pair outside the parent's remove flow. The zero-row SQLException is thrown
     * inside the try, so it is caught by the catch below and reaches ExceptionHandlerServer rather
     * than the caller directly.
     */
    public void removeProductFinishingMethod(long parentID, long idFinishingMethod) throws ServerArchipelException{

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try{
            // REMOVE is the inherited field; here both placeholders are bound as product first,
            // then finishing method.
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, parentID);
            stmt.setLong(2, idFinishingMethod);

            int rows = stmt.executeUpdate();

            if (rows == 0) {
                throw new SQLException("",
                    "",
                    ExceptionHandlerServer.NO_DATA_FOUND);
            } 
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally{
            try{
                DbUtils.close(stmt);
            }
            catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * The message is the localized Product_Finishing label followed by a space and the finishing
     * method code.
     */
    protected String getErrorMessage(PersistentObject po) {
        ProductFinishingMethod fm = (ProductFinishingMethod) po;
        return getResourceBundle().getString("Product_Finishing") + " " +
            fm.getCode();
    }

    /**
     * The parent of a link is its product, so this id keys the link rows together with the
     * finishing method id.
     */
    protected long getParentID(PersistentObject po) {
        ProductFinishingMethod fm = (ProductFinishingMethod) po;
        return fm.getProduct().getID();
    }

    public void load(ProductFinishingMethod po) throws ServerArchipelException {
    }

    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        throw new UnsupportedOperationException("Method getCollection() not yet implemented.");
    }


    /**
     * Four-argument form with the rent flag false; with type 0 this leaves out frequency-5
     * charges.
     */
    public ArrayList loadRelatedSpecialCharges(long productID, long finMethodID, int type) throws ServerArchipelException{
        return loadRelatedSpecialCharges(productID, finMethodID, type, false);
    }
    
    /**
     * The type selects a frequency filter. Type 0 without the flag drops frequency-5 charges, type
     * 2 keeps only frequency-5 charges, and type 1 keeps all. Any other combination, such as type
     * 0 with the flag true or type 3, adds no clause and so also returns every charge.
     * Placeholders run language (in the description sub-select), plant, product, finishing method.
     */
    public ArrayList loadRelatedSpecialCharges(long productID, long finMethodID, int type, boolean specialChargeDelPerPieceRent) throws ServerArchipelException
    {

        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        try
        {
            // The generic SpecialCharge columns come first, so the read loop can hand the result
            // set to pdSpecialCharge and then continue with the user, timestamp and description
            // columns.
            String sqlStatement = "select " +  getGenericTableFields(SpecialCharge.class) + ",PFM.SYSTEMUSER_ID,PFM.TIMESTAMP, " +
                PDPOChild.getCFsDescriptionSubSelect("SPECIALCHARGE.SPECIALCHARGE_ID", "SPECIALCHARGE",  "?") + "	" +
                " from PRODUCTFINISHINGMETHODCHARGE PFM, SPECIALCHARGE " + "  " +
                " left outer join PLANTSPECIALCHARGE on SPECIALCHARGE.SPECIALCHARGE_id = PLANTSPECIALCHARGE.SPECIALCHARGE_id and PLANTSPECIALCHARGE.PLANT_ID = ? " +
                "where  PRODUCT_ID = ? and " +
                "       FINISHINGMETHOD_ID = ? and PFM.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID ";
            // The frequency is written into the SQL text as a literal, so the four placeholder
            // bindings below stay the same for every type.
            if (type == 0 && !specialChargeDelPerPieceRent)
            {
                sqlStatement += " and SPECIALCHARGE.FREQUENCY != " + 5;
            }
            else if (type == 1)
            {
                //All
            }
            else if (type == 2)
            {
                sqlStatement += " and SPECIALCHARGE.FREQUENCY = " + 5;
            }

            stmtLoadAll = con.prepareStatement(sqlStatement);
            stmtLoadAll.setLong(1, this.getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(2, this.getSession().getCurrentBusinessUnit().getPlant().getID());
            stmtLoadAll.setLong(3, productID);
            stmtLoadAll.setLong(4, finMethodID);

            rs = stmtLoadAll.executeQuery();
            ArrayList allChildren = new ArrayList();

            while (rs.next())
            {
                int idx = 1;
                // The first generic column is read as the charge id. The index returned by
                // readDataIntoObject replaces idx, so the columns after the generic block are read
                // from wherever that reader stopped.
                SpecialCharge specialcharge = new SpecialCharge(rs.getLong(idx++));
                idx = pdSpecialCharge.readDataIntoObject(rs, specialcharge, idx++);
                specialcharge.setSystemUserID(rs.getLong(idx++));
                specialcharge.setTimestamp(rs.getTimestamp(idx++));
                specialcharge.addDescription(new DescriptionObject('U', this.getSession().getCurrentLanguage(), rs.getString(idx++)));

                allChildren.add(specialcharge);
            }
            return allChildren;

        }
        catch (Exception ex)
        {
            // On a handled error the method returns null, so loadAll then stores null as the
            // charges of that finishing method.
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally
        {
            try
            {
                DbUtils.close(rs);
                if(stmtLoadAll != null) stmtLoadAll.close();
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }



    /**
     * Applies the db flag of each child. 'D' runs the remove statement and 'I' runs the create
     * statement, both with the charge id first and then product and finishing method; children
     * with any other flag are skipped. Inside this method the parameter REMOVE hides the inherited
     * field of the same name. A null or empty list returns before any connection work.
     */
    public void updateRelatedSpecialCharges(String CREATE, String REMOVE, long productID, long finMethodID, ArrayList objectList) throws ServerArchipelException
    {
        if (objectList == null || objectList.size() < 1) {
            return;
        }
        // The list passed in is sorted in place, so the caller sees its new order afterwards.
        Collections.sort(objectList, new ChildComparator());
        Connection con = Transaction.getConnection();
        long sysUserID = this.getSysUserID();

        PreparedStatement stmtCreate = null;
        PreparedStatement stmtRemove = null;
        IPOChild poChild = null;
        try
        {
            stmtCreate = con.prepareStatement(CREATE);
            stmtRemove = con.prepareStatement(REMOVE);

            Iterator it = objectList.iterator();

            while (it.hasNext())
            {
                // Every element must be both an IPOChild and a PersistentObject; an element that
                // is not raises a ClassCastException, which the catch below hands to
                // ExceptionHandlerServer.
                poChild = (IPOChild) it.next();

                //the interface IPOChild does not provide getID()
                PersistentObject po = (PersistentObject) poChild;

                switch (poChild.getDbFlag())
                {
                case 'D':
                    stmtRemove.setLong(1, po.getID());
                    stmtRemove.setLong(2, productID);
                    stmtRemove.setLong(3, finMethodID);
                    // The row count is not checked here, so deleting a link that does not exist
                    // passes without error.
                    stmtRemove.executeUpdate();
                    break;


                case 'I':
                    stmtCreate.setLong(1, po.getID());
                    stmtCreate.setLong(2, productID);
                    stmtCreate.setLong(3, finMethodID);
                    stmtCreate.setLong(4, sysUserID);
                    stmtCreate.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
                    stmtCreate.executeUpdate();
                    break;
                }
            }
        }
        catch (Exception sqle)
        {
            // Statements already run for earlier children stay done, and the children after the
            // failing one are not applied.
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            try
            {
                if (stmtCreate != null)
                {
                    stmtCreate.close();
                }

                if (stmtRemove != null)
                {
                    stmtRemove.close();
                }
            }
            catch (Exception ex)
            {
                // A failure while closing is only logged, so it does not hide an error that was
                // already handled in the catch.
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }        
        
    /**
     * Adds one charge link directly, stamped with the session user and the current time. Unlike
     * the other methods it has no catch, so SQL errors reach the caller and only the statement is
     * closed.
     */
    public void insertProductFinishingMethodCharge(long specialcharge_id,long product_id,long finishingmethod_id) throws Exception {

        PreparedStatement stmt = null;

        try {

            Connection conn = Transaction.getConnection();
            long sysUserID = this.getSysUserID();

             String sqlStatement="insert into PRODUCTFINISHINGMETHODCHARGE( "
                                  +" SPECIALCHARGE_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) "
                                  +" values ("+getParams(5)+") ";
            stmt=conn.prepareStatement(sqlStatement);
            stmt.setLong(1, specialcharge_id);
            stmt.setLong(2, product_id);
            stmt.setLong(3,finishingmethod_id);
            stmt.setLong(4, sysUserID);
            stmt.setTimestamp(5,new Timestamp(System.currentTimeMillis()));
            stmt.execute();

        } finally{
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns 0 when the pair has no row. It also returns 0 when the stored value is SQL NULL,
     * since getInt gives 0, and when an error is handled.
     */
    public int getExpirationDays(long product_id,long finishingmethod_id) throws ServerArchipelException{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int ret = 0;

        try {

            Connection conn = Transaction.getConnection();

             String sqlStatement =  "select pfm.expirationdays from productfinishingmethod pfm "
                                  +  "where pfm.product_id = ? and pfm.finishingmethod_id = ? ";

            stmt = conn.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, product_id);
            stmt.setLong(idx++,finishingmethod_id);

            rs = stmt.executeQuery();

            if(rs.next()){
                ret = rs.getInt(1);
            }
        }
        catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs, stmt);
        }
        return ret;
    }

    /**
     * Returns true as soon as one finishing method listed for the customer and source product has
     * no link row for the destination product. For example, if the customer has source product 10
     * with methods 3 and 7, and destination 20 links only method 3, then method 7 is found and the
     * result is true. It returns false when every listed method exists for the destination, or
     * when an error is handled.
     */
    public boolean isFinMethodDefinedForProductConversion (long customerId, long sourceProductId, long destinationProductId) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean ret = false;
        
        try {
            Connection conn = Transaction.getConnection();
            String sqlStatement = " SELECT plpc.finishingmethod_id \n" +
                "FROM productlistpercustomer plpc \n"  +
                "WHERE plpc.customer_id = ? \n" +
                "      AND plpc.product_id = ? \n" +
                "      AND NOT EXISTS (SELECT 1 FROM productfinishingmethod pf \n" +
                "                      WHERE pf.product_id = ? \n" +
                "                            AND pf.finishingmethod_id = plpc.finishingmethod_id) ";    
                
            stmt = conn.prepareStatement(sqlStatement);
            
            int idx = 1;
            stmt.setLong(idx++, customerId);
            stmt.setLong(idx++, sourceProductId);
            stmt.setLong(idx++, destinationProductId);

            rs = stmt.executeQuery();

            if (rs.next()) {
                ret = true;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return ret;
    }
    
    /**
     * Returns the linked finishing method with the lowest code in the database's sort order,
     * holding only id and code. It returns null when the product has no links.
     */
    public FinishingMethod getFirstFinMethod(long productID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        FinishingMethod finMethod = null;
        
         try{
             String sqlStatement="  select pfm.finishingmethod_id, fm.code     " +
                                 "from productfinishingmethod pfm, finishingmethod fm    " +
                                 "where pfm.product_id = ?      " +
                                 "and fm.finishingmethod_id = pfm.finishingmethod_id    " +
                                 "order by fm.code ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,productID);

            rs = stmt.executeQuery();
            
            if(rs.next()){
                finMethod = new FinishingMethod(rs.getLong(1));
                finMethod.setCode(rs.getString(2));
            }
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs, stmt);
        }
        
        return finMethod;
    }

    /**
     * True only when the exact product and finishing method pair has a row. Errors are logged only
     * and give false.
     */
    public boolean existsFinMethodSize(long productID, long fmID) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean existsFM = false;

        try   {
            String sqlStatement="select finishingmethod_id from productfinishingmethod "
                                +"where product_id = ? and finishingmethod_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,productID);
            stmt.setLong(2,fmID);
            rs = stmt.executeQuery();
            
            if(rs.next()){
                existsFM = true;
            }
            else{
                existsFM = false;
            }
         }
        catch (Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        finally{
            DbUtils.close(rs, stmt);
        }
        return existsFM;
    }

    /**
     * Adds up delivered amounts on one packing note, counting only lines whose product and
     * finishing method have the given charge linked and that have no invoice header.
     */
    public int getQtyDeliveredForSpecialChargeFromDeliveryNote(long noteID, long specialChargeID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {    
            String sqlStatement = "select sum (pnl.deliveredamount)\n" + 
                    "from packingnote pn, packingnoteline pnl,PRODUCTFINISHINGMETHODCHARGE pfsp\n" + 
                    "where pn.packingnote_id = pnl.packingnote_id\n" + 
                    "and pnl.product_id = pfsp.product_id\n" + 
                    "and pn.packingnote_id = ?\n" +
                    "and pnl.finishingmethod_id = pfsp.finishingmethod_id \n" +
                    "and nvl(pnl.invoiceheader_id, 0) = 0 \n" + //wenn schon abgerechnet nicht nochmal quantelieren
                    "and pfsp.specialcharge_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,noteID);
            stmt.setLong(2,specialChargeID);

            rs = stmt.executeQuery();
            
            // sum always returns one row, with NULL when nothing matches; getInt turns that NULL
            // into 0, so this branch is rarely the one that yields 0.
            if(!rs.next())
                return 0;
            return rs.getInt(1);
        }
        catch(Exception ex){  
            ExceptionHandlerServer.handle(ex);
            return 0;
        }
        finally{
            try{
                DbUtils.close(rs, stmt);
            }
            catch(Exception ex){  
                ExceptionHandlerServer.handle(ex);
            }       
        }
    }

    /**
     * Lists the finishing methods a customer may order on the web for a product and size, valid on
     * today's truncated date. The language id is written into the description sub-select as text,
     * so the placeholders are only product, customer, size and date.
     */
    public ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID, long productID, long sizeID, long webUserLanguageID, 
                                                                       long sizeStarID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date today = ABSUtil.getTruncSysdate ();

        ArrayList<ProductFinishingMethod> finishingMeth = null;

        try{
            String sqlStatement= "select distinct pfm.finishingmethod_id,\n" +
                    "       fm.code,\n" +
                    PDPOChild.getCFsDescriptionSubSelect("pfm.finishingmethod_id", "finishingmethod", String.valueOf(webUserLanguageID)) + "\n" +
                    " from productfinishingmethod pfm,productlistpercustomer plpc,finishingmethod fm\n" +
                    "where pfm.product_id = ?\n" +
                    "and fm.finishingmethod_id = pfm.finishingmethod_id\n" +
                    "and plpc.product_id = pfm.product_id\n" +
                    "and plpc.finishingmethod_id = fm.finishingmethod_id\n" +
                    "and plpc.customer_id = ?\n" +
                    "and plpc.sizedefinition_id=? \n" +
                    "and ? between plpc.dateactive and plpc.dateinactive\n" +
                    "and plpc.ORDERVIAWEB = 1 ";
                    
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, sizeID);
            stmt.setDate(idx++, today);

            rs = stmt.executeQuery();
            
            // The list is created only after the query succeeds, so an error before this point
            // leaves null as the return value.
            finishingMeth = new ArrayList<ProductFinishingMethod> ();
            
            while (rs.next()){
                ProductFinishingMethod pf = new ProductFinishingMethod();
                pf.setProduct(new Product(productID));
                pf.setID(rs.getLong(1));
                pf.setCode(rs.getString(2));
                pf.addDescription(new DescriptionObject('X', new Language(webUserLanguageID), rs.getString(3)));
                finishingMeth.add(pf);
            }
                                                                        
            // The same SQL text is prepared again, with only the third value changed from sizeID
            // to sizeStarID.
            stmt.close ();

            // nothing found for the size itself: retry with the star size
            if (finishingMeth.size () == 0) {
                stmt = con.prepareStatement(sqlStatement);

                idx = 1;
                stmt.setLong(idx++, productID);
                stmt.setLong(idx++, customerID);
                stmt.setLong(idx++, sizeStarID);
                stmt.setDate(idx++, today);

                rs = stmt.executeQuery();
                                    
                while (rs.next()){
                    ProductFinishingMethod pf = new ProductFinishingMethod();
                    pf.setProduct(new Product(productID));
                    pf.setID(rs.getLong(1));
                    pf.setCode(rs.getString(2));
                    pf.addDescription(new DescriptionObject('X', new Language(webUserLanguageID), rs.getString(3)));
                    finishingMeth.add(pf);
                }  
            }
        }
        catch(Exception e){
            // After a handled error the caller gets null or the rows collected so far, depending
            // on where the failure happened.
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs, stmt);
        }

        return finishingMeth;        
    }
    
    /*
     * Gibt alle existierenden Relationen zurück.
     */
    public List<ProductFinishingMethod> getAllProductFinishingMethods(long productID) throws ServerArchipelException{
        // The language id is appended to the SQL text, so productID is the only placeholder. The
        // objects hold only id, code and description, with no product set.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        List<ProductFinishingMethod> list = null;
        
        String sqlStatement = null; 

        try {
            sqlStatement = 
            "select fm.finishingmethod_id , fm.code ,\n" +
            getCFsDescriptionSubSelect("fm.finishingmethod_id", "finishingmethod", getSession().getCurrentLanguage().getID() + "") + "  " +
            "from productfinishingmethod pfm, finishingmethod fm\n"+
            " where pfm.finishingmethod_id = fm.finishingmethod_id\n"+
            "   and pfm.product_id = ?";
            
            stmt = con.prepareStatement(sqlStatement);
                
            stmt.setLong(1, productID);
            rs = stmt.executeQuery();
            
            
            // The fetch size serves only as the initial capacity of the list and does not limit
            // how many rows are read.
            list = new ArrayList<ProductFinishingMethod>(rs.getFetchSize());
            while (rs.next()) {
                ProductFinishingMethod pfm = new ProductFinishingMethod(rs.getLong(1));
                pfm.setCode(rs.getString(2));
                pfm.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(3)));
                
                list.add(pfm);
            }
        }
        catch (SQLException sqle) {
            // If the query fails before the list exists, the method returns null.
            ExceptionHandlerServer.handle(sqle);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        
        return list;
    }    
    
    /*
     * Returns the product + finishing method combinations that are available for the given customer
     */
    public List<ProductFinishingMethod> getAvailableProductFMPerCustomer(long customerID) throws ServerArchipelException{
        // Each returned entry carries both the finishing method and its product, with code and
        // description for each. Entries are ordered by product code.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        List<ProductFinishingMethod> list = null;
        
        String sqlStatement = null; 
        Language language = getSession().getCurrentLanguage();
        
        try {
            // A row is kept only when its own customer list entry has CLIENTFILTERSTANDARD 0, and
            // another entry for the same customer and product, also active today, has the value 1.
            sqlStatement = 
            "select PF.FINISHINGMETHOD_ID, FM.CODE,\n" +
            getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " ," +
            "PF.PRODUCT_ID, P.CODE,\n" + 
            getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + "  " +
            "from PRODUCTFINISHINGMETHOD PF,\n" +
            "       PRODUCTLISTPERCUSTOMER PLPC,\n" +
            "       PRODUCT                P,\n" +
            "       FINISHINGMETHOD        FM\n" +
            " where PLPC.PRODUCT_ID = P.PRODUCT_ID\n" +
            "   and PF.PRODUCT_ID = P.PRODUCT_ID\n" +
            "   and PF.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\n" +
            "   and PLPC.FINISHINGMETHOD_ID = PF.FINISHINGMETHOD_ID\n" +
            "   and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE\n" +
            "   and P.TYPEOFMERCHANDISE = ?\n" +
            "   and PLPC.CLIENTFILTERSTANDARD = ?\n" +
            "   and PLPC.CUSTOMER_ID = ? " +
            "		and exists(select 1 from PRODUCTLISTPERCUSTOMER PLPC1 where\n" +
            "								PLPC1.CUSTOMER_ID = PLPC.CUSTOMER_ID and\n" +
            "								PLPC1.PRODUCT_ID = PLPC.PRODUCT_ID\n" +
            "   						and ? between PLPC1.DATEACTIVE and PLPC1.DATEINACTIVE\n" +
            "   						and PLPC1.CLIENTFILTERSTANDARD = ?)\n" +
            "   order by P.CODE ";
            
            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The two description sub-selects each take the session language, so it is bound twice
            // before the date; the remaining values follow the where clause from top to bottom.
            stmt.setLong(idx++, language.getID());
            stmt.setLong(idx++, language.getID());
            stmt.setDate(idx++, java.sql.Date.valueOf(LocalDate.now()));
            stmt.setInt(idx++, 5);
            stmt.setInt(idx++, 0);
            stmt.setLong(idx++, customerID);
            // This date and the 1 after it belong to the exists sub-query, which comes after the
            // customer id in the text.
            stmt.setDate(idx++, java.sql.Date.valueOf(LocalDate.now()));
            stmt.setInt(idx++, 1);
            
            rs = stmt.executeQuery();
                        
            list = new ArrayList<ProductFinishingMethod>(rs.getFetchSize());
            while (rs.next()) {
                // idx restarts for every row because the same counter was used above for the
                // parameter bindings.
                idx = 1;
                ProductFinishingMethod pfm = new ProductFinishingMethod(rs.getLong(idx++));
                pfm.setCode(rs.getString(idx++));
                pfm.addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                
                pfm.setProduct(new Product(rs.getLong(idx++)));
                pfm.getProduct().setCode(rs.getString(idx++));
                pfm.getProduct().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                
                list.add(pfm);
            }
        }
        catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        
        return list;
    }    
}
