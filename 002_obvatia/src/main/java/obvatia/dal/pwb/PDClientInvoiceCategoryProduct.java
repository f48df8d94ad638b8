/*
 * Maps rows of CLIENTINVOICECATEGORYPRODUCT to and from ClientInvoiceCategoryProduct objects. Each
 * row links a client invoice category to one product, size definition and finishing method. The
 * query methods open statements on the connection from Transaction and send caught exceptions to
 * ExceptionHandlerServer. create and store take a statement from the caller and bind parameters in
 * the column order of the INSERT and UPDATE text passed to the parent constructor. The class also
 * lists a customer's products not yet in a category, deletes one link by its four keys, and
 * reports whether a client's category marks a product as client paid.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The Data Access Layer for the ClientInvoiceCategoryProduct Persistent Object.
 */
@Repository
public final class PDClientInvoiceCategoryProduct extends PDPOChild<ClientInvoiceCategoryProduct> implements IPDClientInvoiceCategoryProduct
{
    
    public PDClientInvoiceCategoryProduct()
    {
        // The SQL builders are static because arguments to super(...) cannot call instance methods
        // before the object exists.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        // Deletes every product link of one category, keyed by the parent CLIENTINVOICECATEGORY_ID
        // rather than by the row's own ID.
        REMOVE_ALL = "delete from CLIENTINVOICECATEGORYPRODUCT where CLIENTINVOICECATEGORY_ID = ? ";

    }

 
    // load all ClientInvoiceCategoryProduct for the given ClientInvoiceCategory ID
    @Override
    public ArrayList<ClientInvoiceCategoryProduct> loadAll(long parentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<ClientInvoiceCategoryProduct> al = null;
        // The language ID goes into the description sub-selects, so each loaded description is in
        // the session's current language only.
        String crtLanguageID = String.valueOf(getSession().getCurrentLanguage().getID());

        try
        {
            // Selects 14 columns per row: link ID, category ID, product ID, code and description,
            // size ID, code and description, finishing method ID, code, wash type and description,
            // user ID and timestamp. The mapping loop below reads them in this exact order.
            String sqlStatement = "select cicp.CLIENTINVOICECATEGPRODUCT_ID, cicp.clientinvoicecategory_id, "
                    + "       cicp.product_id, p.code, " + PDPOChild.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", crtLanguageID) + ", " + "       cicp.sizedefinition_id, s.code, "
                    + PDPOChild.getCFsDescriptionSubSelect("s.sizedefinition_id", "sizedefinition", crtLanguageID) + ", " + "       cicp.finishingmethod_id, f.code, f.washtype, "
                    + PDPOChild.getCFsDescriptionSubSelect("f.finishingmethod_id", "finishingmethod", crtLanguageID) + ", " + "       cicp.systemuser_id, "
                    + "       cicp.timestamp  from clientinvoicecategoryproduct cicp, product p, sizedefinition s, finishingmethod f " + " where cicp.product_id = p.product_id "
                    + "       and cicp.sizedefinition_id = s.sizedefinition_id " + "       and cicp.finishingmethod_id = f.finishingmethod_id " + "       and cicp.clientinvoicecategory_id = ? ";

            stmtLoadAll = con.prepareStatement(sqlStatement);
            // fill in params.
            stmtLoadAll.setLong(1, parentID);

            // execute Query.
            rs = stmtLoadAll.executeQuery();

            // The list is created only after the statement is prepared and run, so a failure
            // before this point leaves al null for the caller unless the handler throws.
            al = new ArrayList<>();
            int index = 1;

            while (rs.next())
            {
                // The column counter is reset for every row; without the reset, the second row
                // would read past the last column.
                index = 1;
                ClientInvoiceCategoryProduct cicp = new ClientInvoiceCategoryProduct(rs.getLong(index++));

                cicp.setClientInvoiceCategory(new ClientInvoiceCategory(rs.getLong(index++)));
                cicp.setProduct(new Product(rs.getLong(index++)));
                cicp.getProduct().setCode(rs.getString(index++));
                // Each description gets the ' ' marker and the session language, matching the
                // language used in the sub-select.
                cicp.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(index++)));
                cicp.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                cicp.getSizeDefinition().setCode(rs.getString(index++));
                cicp.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(index++)));
                cicp.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                cicp.getFinishingMethod().setCode(rs.getString(index++));
                cicp.getFinishingMethod().setWashType(rs.getInt(index++));
                cicp.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(index++)));
                cicp.setSystemUserID(rs.getLong(index++));
                cicp.setTimestamp(rs.getTimestamp(index++));

                al.add(cicp);

            }

        }

        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // Closing errors go to the same handler, so a failure while closing does not hide the
            // list already built.
            try
            {
                DbUtils.close(rs);
                if (stmtLoadAll != null)
                {
                    stmtLoadAll.close();
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }

        }
        return al;
    }

    // load ClientInvoiceCategoryProduct info; fails with NO_DATA_FOUND if no row is found
    @Override
    public void load(ClientInvoiceCategoryProduct po) throws ServerArchipelException
    {
        // index is used once for the single WHERE parameter and then restarted at 2 for reading
        // columns.
        int index = 1;
        ClientInvoiceCategoryProduct clientinvoicecategoryproduct = po;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, clientinvoicecategoryproduct.getID());

            rs = stmt.executeQuery();
            // row fetch for the single row returned...
            if (rs.next())
            {
                // start from 2 - no need to set ID again.
                index = 2;
                // set Object attr to the values from DB
                clientinvoicecategoryproduct.setClientInvoiceCategory(new ClientInvoiceCategory(rs.getLong(index++)));
                // Column order here follows getSQLSelectOneRecord: finishing method, then size,
                // then product. This is not the order used by loadAll.
                clientinvoicecategoryproduct.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                clientinvoicecategoryproduct.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                // Only IDs are set on the linked objects; unlike loadAll, no codes or descriptions
                // are filled in.
                clientinvoicecategoryproduct.setProduct(new Product(rs.getLong(index++)));
                clientinvoicecategoryproduct.setSystemUserID(rs.getLong(index++));
                clientinvoicecategoryproduct.setTimestamp(rs.getTimestamp(index++));

            }
            else
            {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public long getSequenceNextVal(Connection conn, String seqName) throws SQLException
    {
        // IDs come from a database sequence read through the Oracle-specific helper.
        return (getSequenceNextValOracle(conn, seqName));
    }

    // common code for create() and store()
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
    {
        // id stays 0 on an update, so store paths return 0 and the object keeps the ID it already
        // had.
        long id = 0;
        ClientInvoiceCategoryProduct clientinvoicecategoryproduct = (ClientInvoiceCategoryProduct) po;
        int index = 1;

        if (createOperation)
        {
            // create op. - get the ID for the new record
            try
            {
                // For example, if the sequence returns 42, the object gets ID 42, 42 is bound to
                // parameter 1, the parent goes to parameter 2, and 42 is returned.
                id = getSequenceNextVal(stmt.getConnection(), "SEQ_CLIENTINVOICECATEGPRODUCT");
            }
            catch (Exception ex)
            {
                // The original failure is replaced by a localized message, so its cause is not
                // carried forward.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // set the new ID for the current object
            clientinvoicecategoryproduct.setID(id);
            // set up params - ID
            stmt.setLong(index++, clientinvoicecategoryproduct.getID());
        }

        // set up params

        stmt.setLong(index++, parentID);
        // Parameter positions must match getSQLInsert and getSQLUpdate. On insert this is position
        // 3 after ID and parent; on update it is position 2 after parent.
        stmt.setLong(index++, clientinvoicecategoryproduct.getFinishingMethod().getID());
        stmt.setLong(index++, clientinvoicecategoryproduct.getSizeDefinition().getID());
        stmt.setLong(index++, clientinvoicecategoryproduct.getProduct().getID());
        // use the given user ID (the user who is responsible for this operation)
        stmt.setLong(index++, sysUserID);
        // take the current timestamp
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // On update the record ID is the seventh and last parameter, bound to the WHERE clause
        // after the six SET values.
        if (!createOperation)
        {
            // update for the record with the given ID
            stmt.setLong(index++, clientinvoicecategoryproduct.getID());
        }

        int rows = stmt.executeUpdate();

        // Zero affected rows on an update means no row had that ID, which is reported as
        // NO_DATA_FOUND. Inserts are not checked.
        if ((!createOperation) && (rows == 0))
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return (id);
    }

    // create a new ClientInvoiceCategoryProduct in DB
    @Override
    public long create(PreparedStatement stmt, long parentID, ClientInvoiceCategoryProduct po, long sysUserID) throws SQLException
    {
        return (createOrStore(stmt, parentID, po, sysUserID, true));
    }

    // update existing ClientInvoiceCategoryProduct in DB
    @Override
    public void store(PreparedStatement stmt, long parentID, ClientInvoiceCategoryProduct po, long sysUserID) throws SQLException
    {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po)
    {
        ClientInvoiceCategoryProduct clientinvoicecategoryproduct = (ClientInvoiceCategoryProduct) po;
        // The parent is taken from the object's category link, whereas createOrStore binds the
        // parentID argument it is given.
        return (clientinvoicecategoryproduct.getClientInvoiceCategory().getID());
    }

    @Override
    public String getErrorMessage(PersistentObject po)
    {
        ClientInvoiceCategoryProduct clientinvoicecategoryproduct = (ClientInvoiceCategoryProduct) po;
        // The message text relies on the object's string form.
        return ("ClientInvoiceCategoryProduct: " + clientinvoicecategoryproduct);
    }

    // returns SELECT statement for a single record
    private static String getSQLSelectOneRecord()
    {
        // Column order sets the read indexes in load: ID 1, category 2, finishing method 3, size
        // 4, product 5, user 6, timestamp 7.
        return ("select CLIENTINVOICECATEGPRODUCT_ID, CLIENTINVOICECATEGORY_ID, FINISHINGMETHOD_ID, SIZEDEFINITION_ID, PRODUCT_ID, SYSTEMUSER_ID, " + "TIMESTAMP from CLIENTINVOICECATEGORYPRODUCT "
                + " where CLIENTINVOICECATEGPRODUCT_ID = ? ");
    }

    // returns INSERT statement
    private static String getSQLInsert()
    {
        // Seven placeholders, one per listed column, filled by createOrStore starting with the
        // sequence ID.
        return ("insert into CLIENTINVOICECATEGORYPRODUCT (CLIENTINVOICECATEGPRODUCT_ID, CLIENTINVOICECATEGORY_ID, " + "FINISHINGMETHOD_ID, SIZEDEFINITION_ID, PRODUCT_ID, SYSTEMUSER_ID, "
                + "TIMESTAMP ) values ( " + getParams(7) + " )");
    }

    // returns UPDATE statement
    private static String getSQLUpdate()
    {
        return ("update CLIENTINVOICECATEGORYPRODUCT set CLIENTINVOICECATEGORY_ID = ?, FINISHINGMETHOD_ID = ?, SIZEDEFINITION_ID = ?, " + "PRODUCT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where CLIENTINVOICECATEGPRODUCT_ID = ? ");
    }

    // returns DELETE statement
    private static String getSQLDelete()
    {
        return (" delete from CLIENTINVOICECATEGORYPRODUCT where CLIENTINVOICECATEGPRODUCT_ID  = ? ");
    }

    private static String getLockAndGetUpdateInfo()
    {
        // FOR UPDATE locks the selected row until the current transaction ends and returns who
        // last changed it and when.
        return ("select SYSTEMUSER_ID, TIMESTAMP from CLIENTINVOICECATEGORYPRODUCT where CLIENTINVOICECATEGPRODUCT_ID = ? for update ");
    }

    @Override
    public void removeClientInvoiceCategoryProduct(long parentID, long productID, long sizeID, long finMethID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try
        {
            // Binds parent, product, size and finishing method as parameters 1 to 4 of REMOVE, in
            // that order. If no row matches, the same NO_DATA_FOUND error as in load is raised.
            stmt = con.prepareStatement(REMOVE);

            stmt.setLong(1, parentID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finMethID);

            int result = stmt.executeUpdate();

            if (result < 1)
            {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }

    }

    /**
     * Returns a raw list of unsaved ClientInvoiceCategoryProduct objects built from the customer's
     * product list. The list is restricted to the merchandise types named in the query and ordered
     * by product, size and finishing method codes.
     */
    @Override
    public ArrayList getAllAvailableProductsPerClientInvoiceCategory(long customerID, long parentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        String crtLanguageID = String.valueOf(getSession().getCurrentLanguage().getID());

        try
        {
            // distinct removes duplicate product, size and finishing method combinations that the
            // customer's list may hold more than once.
            String sqlStatement = "select distinct "
                    + "       p.product_id, p.code, " + PDPOChild.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", crtLanguageID)
                    + ", "
                    + "       s.sizedefinition_id, s.code, "
                    + "       f.finishingmethod_id, f.code "
                    + "       , " + PDPOChild.getCFsDescriptionSubSelect("s.sizedefinition_id", "sizedefinition", crtLanguageID) + " " + "       , " + PDPOChild.getCFsDescriptionSubSelect("f.finishingmethod_id", "finishingmethod", crtLanguageID) + " " + "       , f.washtype "
                    + "from productlistpercustomer plpc, product p, sizedefinition s, finishingmethod f "
                    + "where plpc.customer_id = ? "
                    + "      and plpc.product_id = p.product_id "
                    + "      and plpc.sizedefinition_id = s.sizedefinition_id "
                    + "      and plpc.finishingmethod_id = f.finishingmethod_id "
                    + "      and p.typeofmerchandise in (" + 1 + ", " + 5 + ", "
                    + 3 + ") ";

            // A parentID of 0 or less means no category exists yet, so nothing is excluded.
            // Otherwise, combinations already linked to that category are left out.
            if (parentID > 0)
            {
                sqlStatement += "     and not exists (select * from clientinvoicecategoryproduct cicp where "
                        + "       cicp.product_id = p.product_id and cicp.sizedefinition_id = s.sizedefinition_id "
                        + "       and cicp.finishingmethod_id = f.finishingmethod_id "
                        + "       and cicp.clientinvoicecategory_id = ?) ";
            }

            sqlStatement += "order by p.code, s.code, f.code";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, customerID);

            // The category parameter is bound only when its clause was appended, keeping the
            // placeholder count equal to the bound values.
            if (parentID > 0)
            {
                stmt.setLong(idx++, parentID);
            }

            rs = stmt.executeQuery();

            // not yet persisted entries get distinct negative IDs
            idx = -1;
            while (rs.next())
            {
                // For example, three rows get IDs -1, -2 and -3, so unsaved entries never collide
                // with each other or with sequence IDs.
                ClientInvoiceCategoryProduct cicp = new ClientInvoiceCategoryProduct(idx);
                // With parentID 0 the entries point to a category object with ID 0.
                cicp.setClientInvoiceCategory(new ClientInvoiceCategory(parentID));
                cicp.setProduct(new Product(rs.getLong(1)));
                cicp.getProduct().setCode(rs.getString(2));
                cicp.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(3)));
                cicp.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
                cicp.getSizeDefinition().setCode(rs.getString(5));
                cicp.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
                cicp.getFinishingMethod().setCode(rs.getString(7));
                // The description columns come after the finishing method code here, so indexes 8
                // and 9 differ from the layout in loadAll.
                cicp.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(8)));
                cicp.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(9)));
                cicp.getFinishingMethod().setWashType(rs.getInt(10));
                idx--;
                al.add(cicp);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    
    // returns 0 if the category does not mark client paid products, 2 if the product is in the category, 1 otherwise
    @Override
    public int getClientInvoiceCategoryProductSelfPaid(long clientID, long productID, long sizeID, long fmID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int selfPaid = 0;

        try
        {
            // The inner COUNT checks whether the given product, size and finishing method
            // combination is linked to the client's invoice category. The outer row supplies that
            // category's MARKCLIENTPAIDPRODUCTS flag.
            String sqlStatement = "SELECT CIC.MARKCLIENTPAIDPRODUCTS,\n" + "       (SELECT COUNT(*)\n" + "          FROM CLIENTINVOICECATEGORYPRODUCT CICP\n"
                    + "         WHERE CICP.CLIENTINVOICECATEGORY_ID = C.CLIENTINVOICECATEGORY_ID\n" + "           AND CICP.PRODUCT_ID = ?\n"
                    + "           AND CICP.SIZEDEFINITION_ID = ?\n" + "           AND CICP.FINISHINGMETHOD_ID = ?)\n"
                    + "  FROM CLIENTINVOICECATEGORY CIC, CLIENTBILLINGINFO C\n" + " WHERE CIC.CLIENTINVOICECATEGORY_ID = C.CLIENTINVOICECATEGORY_ID\n" + "   AND C.CLIENT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, fmID);
            stmt.setLong(idx++, clientID);

            rs = stmt.executeQuery();

            // Only the first row is read. No billing row, or any flag other than exactly "Y",
            // leaves the result at 0.
            if (rs.next() && "Y".equals(rs.getString(1)))
            {
                // For example, flag "Y" with a count of 1 gives 2, while flag "Y" with a count of
                // 0 gives 1.
                selfPaid = (rs.getInt(2) > 0) ? 2 : 1;
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return selfPaid;
    }

}
