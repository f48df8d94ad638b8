/*
 * Maps rows of PLPCBUDGETPROTECTION, keyed by PRODUCTLISTPERCUSTOMER_ID, to PLPCBudgetProtection
 * objects and back, and copies customer-level budget protection settings onto a customer's
 * product-list rows. The constructor gives the inherited delegate its insert, update, delete,
 * one-row select and lock statements. loadInfo and createOrStore bind and read the parameters and
 * columns of those statements in the exact column order the SQL lists. Query and bulk methods take
 * the shared connection from Transaction, close only their own statements and result sets, and
 * pass caught exceptions to ExceptionHandlerServer.handle. Boolean flags are stored as "Y"/"N"
 * strings, and percentages are stored as numbers.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MmpSpecificPercentage;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** 
 * Performs all database operations related to a PLPCBudgetProtection object  
 **/
@Repository
public final class PDPLPCBudgetProtection extends PersistenceDelegate<PLPCBudgetProtection> implements IPDPLPCBudgetProtection
{
    /**
     * Constructor
     */
    public PDPLPCBudgetProtection()
    {
       // The statement texts are built once per instance and stored in the inherited fields. The
       // insert and update texts must keep the column order that createOrStore binds, and the
       // one-row select must keep the order that loadInfo reads.
       CREATE               	= getSQLInsert();
       STORE                	= getSQLUpdate();
       REMOVE               	= getSQLDelete();
       LOAD                 	= getSQLSelectOneRecord();
       // The lock statement selects SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so the row stays
       // locked by the current transaction until it commits or rolls back.
       LOCK_AND_GET_UPD_INFO	= getLockAndGetUpdateInfo();
    }


    /**
      * {@inheritDoc}
      */
    public ArrayList<PLPCBudgetProtection> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // The connection belongs to Transaction and is not closed here. Only the result set and
        // the statement are released in the finally block.
        Connection            con = Transaction.getConnection();
        PreparedStatement     stmt = null;
        ResultSet             rs  = null;
        ArrayList<PLPCBudgetProtection>  al = null;

        try
        {
            // Create SQL statement, adding to it the WHERE conditions if needed
            String sqlStatement   = getSQLSelectAll();
            // The base select ends in "where 0=0", so any extra condition can be appended with "
            // AND ". For example, a where text "X = ?" yields "... where 0=0 AND X = ?".
            String sqlWhere       = getSQLWhere(sc);
            if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            // Continue the standard procedure
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a where clause was added, because the bare select-all
            // has no placeholders.
            if (sqlWhere != null) doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity of the list. A value of 0 is allowed,
            // because the list grows as rows are added.
            al = new ArrayList<>(rs.getFetchSize());
            while(rs.next())
            {
                // Retrieve the Primary Key
                long id = rs.getLong(1);

                // Column 1 holds the ID, which was already read above, so index is moved to 2
                // before the remaining columns are read.
                int index = 1; // Column Index
                index++;

                // create a new Object, for each row in the recordset returned.
                PLPCBudgetProtection plpcbudgetprotection = new PLPCBudgetProtection(id);
                // getDouble returns 0 for SQL NULL. The wasNull check therefore leaves the
                // object's percentage untouched when the column is NULL, instead of setting it to
                // 0.
                double percentage = rs.getDouble(index++);
                if(! rs.wasNull())
                {
                    plpcbudgetprotection.setMmpSpecificPercentage(percentage);
                }
                // Only an exact "Y" counts as true. "N", NULL or a lowercase "y" all become false.
                plpcbudgetprotection.setGarmentSetup("Y".equals(rs.getString(index++)));
                plpcbudgetprotection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
                plpcbudgetprotection.setGarmentLoss("Y".equals(rs.getString(index++)));
                plpcbudgetprotection.setGarmentRepair("Y".equals(rs.getString(index++)));
                
                plpcbudgetprotection.setSystemUserID(rs.getLong(index++));
                plpcbudgetprotection.setTimestamp(rs.getTimestamp(index++));
                // MBYOPPERCENTAGE gets no wasNull check, so a NULL value is stored on the object
                // as 0.0.
                plpcbudgetprotection.setMBYOPercentage(rs.getDouble(index++));

                // Add the object into the collection
                al.add(plpcbudgetprotection);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
  
    /**
      * {@inheritDoc}
      */
    public void loadInfo(PreparedStatement stmt, PLPCBudgetProtection plpcbudgetprotection) throws Exception
    {
        // The statement is expected to be the one-row select, whose only placeholder is the ID
        // bound here.
        int index = 1; // column index
        ResultSet rs = null;
        try
        {
            stmt.setLong(index++, plpcbudgetprotection.getID());
            rs = stmt.executeQuery();
            // A missing row raises an SQLException that carries
            // ExceptionHandlerServer.NO_DATA_FOUND as its vendor code, so callers can tell "not
            // found" apart from other SQL errors.
            if(rs.next())
            {
                // Column 1 is the ID already known to the object, so reading starts at column 2.
                // The columns follow the same order as in getCollection.
                index = 2;
                double percentage = rs.getDouble(index++);
                if(! rs.wasNull())
                {
                    plpcbudgetprotection.setMmpSpecificPercentage(percentage);
                }
                plpcbudgetprotection.setGarmentSetup("Y".equals(rs.getString(index++)));
                plpcbudgetprotection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
                plpcbudgetprotection.setGarmentLoss("Y".equals(rs.getString(index++)));
                plpcbudgetprotection.setGarmentRepair("Y".equals(rs.getString(index++)));
                
                plpcbudgetprotection.setSystemUserID(rs.getLong(index++));
                plpcbudgetprotection.setTimestamp(rs.getTimestamp(index++));
                // The one-record select has a ninth column, MBYOPPERCENTAGE, which the select-all
                // statement also returns.
                plpcbudgetprotection.setMBYOPercentage(rs.getDouble(index++));
            }
            else
            {
               // Raise exception to indicate that no data was found. 
               throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        finally
        {
            // Only the result set is closed, because the statement was passed in by the caller and
            // is still owned by it.
            DbUtils.close(rs);
        }
    }
    
    /**
      * {@inheritDoc}
      */
    public void loadDetails(PLPCBudgetProtection plpcbudgetprotection) throws ServerArchipelException
    {
    }

    /**
      * {@inheritDoc}
      */
    public long createOrStore(PreparedStatement stmt, 
                              PLPCBudgetProtection plpcbudgetprotection, 
                              long sysUserID,
                              boolean createOperation) throws Exception
    {
        // The ID's position depends on the operation. The insert binds it first, at position 1,
        // followed by eight values (9 in total). The update binds the eight SET values at
        // positions 1 to 8 and the ID at position 9 for its WHERE clause.
        int index = 1;
        if (createOperation)
        {
            stmt.setLong(index++, plpcbudgetprotection.getID());
        }
        stmt.setDouble(index++, plpcbudgetprotection.getMmpSpecificPercentage());
        stmt.setString(index++, plpcbudgetprotection.isGarmentSetup() ? "Y" : "N");
        stmt.setString(index++, plpcbudgetprotection.isGarmentMaintenance() ? "Y" : "N");
        stmt.setString(index++, plpcbudgetprotection.isGarmentLoss() ? "Y" : "N");
        stmt.setString(index++, plpcbudgetprotection.isGarmentRepair() ? "Y" : "N");
        
        stmt.setLong(index++, sysUserID);
        // The stored user is the sysUserID argument, and the stored time is the current server
        // time. The object's own user and timestamp fields are not written.
        stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
        stmt.setDouble(index++, plpcbudgetprotection.getMBYOPercentage());
        if (!createOperation)
        {
            stmt.setLong(index++, plpcbudgetprotection.getID());
        }

        // Execute statement
        int rows = stmt.executeUpdate();
        // Only an update that touches zero rows is reported as NO_DATA_FOUND. The row count of an
        // insert is not checked.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // The returned key is the ID the caller put on the object. No key is generated here.
        return(plpcbudgetprotection.getID());
    }

    /**
      * {@inheritDoc}
      */
    public long create(PreparedStatement stmt, PLPCBudgetProtection plpcbudgetprotection, long sysUserID) throws  Exception
    {
        // Delegates to createOrStore with createOperation true, so the ID is bound first.
        return(createOrStore(stmt, plpcbudgetprotection, sysUserID, true));
    }

    /**
      * {@inheritDoc}
      */
    public void store(PreparedStatement stmt, PLPCBudgetProtection plpcbudgetprotection, long sysUserID) throws Exception
    {
        // Delegates to createOrStore with createOperation false, so the ID is bound last for the
        // WHERE clause.
        createOrStore(stmt, plpcbudgetprotection, sysUserID, false);
    }
    
    /**
     * The same nine columns, in the same order, as the one-row select, so getCollection and
     * loadInfo read identical column indexes.
     */
    private static String getSQLSelectAll()
    {
        return " select PRODUCTLISTPERCUSTOMER_ID, MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPPERCENTAGE "
                + " from PLPCBUDGETPROTECTION "
                + " where 0=0";
    }

    /**
     * The single placeholder is the PRODUCTLISTPERCUSTOMER_ID that loadInfo binds.
     */
    private static String getSQLSelectOneRecord()
    {
        return " select PRODUCTLISTPERCUSTOMER_ID, MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPPERCENTAGE "
                + " from PLPCBUDGETPROTECTION "
                + " where PRODUCTLISTPERCUSTOMER_ID = ? ";
    }

    /**
     * The 9 passed to getParams matches the nine listed columns and the nine values createOrStore
     * binds on create.
     */
    private static String getSQLInsert()
    {
        return " insert into PLPCBUDGETPROTECTION "
                + " (PRODUCTLISTPERCUSTOMER_ID, MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPPERCENTAGE ) "
                + " values ( " + getParams(9) + " )";
    }

    /**
     * Eight SET placeholders followed by the key placeholder. This matches the update branch of
     * createOrStore.
     */
    private static String getSQLUpdate()
    {
        return " update PLPCBUDGETPROTECTION "
                + " set MMPSPECIFICPERCENTAGE = ?, GARMENTSETUP = ?, GARMENTMAINTENANCE = ?, GARMENTLOSS = ?, GARMENTREPAIR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, MBYOPPERCENTAGE = ? "
                + " where PRODUCTLISTPERCUSTOMER_ID = ? ";
    }

    /**
     * One placeholder, the PRODUCTLISTPERCUSTOMER_ID of the row to delete.
     */
    private static String getSQLDelete()
    {
        return " delete from PLPCBUDGETPROTECTION "
                + "where PRODUCTLISTPERCUSTOMER_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo(){
        return " select SYSTEMUSER_ID, TIMESTAMP "
                + "from PLPCBUDGETPROTECTION "
                + "where PRODUCTLISTPERCUSTOMER_ID = ? for update ";
    }




    /**
     * Runs the full getPLPCBudgetProtected query and loads every matching row, only to test
     * whether the list is non-empty.
     */
    @Override
    public boolean isPLPCBudgetProtected(long customerID, int protectionType) throws ServerArchipelException 
    {
        return getPLPCBudgetProtected(customerID, protectionType).size() > 0;
    }


    /**
     * Returns the budget-protection rows of one customer's product list that are active for the
     * chosen protection type. Each match is loaded in full.
     */
    @Override
    public List<PLPCBudgetProtection> getPLPCBudgetProtected(long customerID, int protectionType) throws ServerArchipelException 
    {
        Connection con   = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<PLPCBudgetProtection> al = new ArrayList<>();

        try
        {
            // The text deliberately ends at "PLPCBP." so that the switch below can append the
            // column and comparison.
            String sqlStatement = " select PLPCBP.PRODUCTLISTPERCUSTOMER_ID\n"
                                + "  from PLPCBUDGETPROTECTION PLPCBP, PRODUCTLISTPERCUSTOMER PLPC\n"
                                + " where PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ?\n"
                                +"   and PLPCBP.";
            // Types 0 and 5 test the percentage columns for values above the bound parameter.
            // Types 1 to 4 test the flag columns for equality: 1 is GARMENTMAINTENANCE, 2 is
            // GARMENTSETUP, 3 is GARMENTLOSS and 4 is GARMENTREPAIR. For example, type 3 gives
            // "... and PLPCBP.GARMENTLOSS = ?" bound to "Y".
            switch(protectionType){
                case 0:
                    sqlStatement += "MMPSPECIFICPERCENTAGE > ?";
                    break;
                case 1:
                    sqlStatement += "GARMENTMAINTENANCE = ?";
                    break;
                case 2:
                    sqlStatement += "GARMENTSETUP = ?";
                    break;
                case 3:
                    sqlStatement += "GARMENTLOSS = ?";
                    break;
                case 4:
                    sqlStatement += "GARMENTREPAIR = ?";
                    break;
                case 5:
                    sqlStatement += "MBYOPPERCENTAGE > ?";
                    break;
                default:
                    break;
            }

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            // percentage types compare against 0, flag types against "Y"
            if(protectionType == 0 || protectionType == 5){
                // A NULL percentage makes "> 0" unknown rather than true, so rows with NULL
                // percentages do not match.
                stmt.setInt(2, 0);
            }
            else{
                stmt.setString(2, "Y");
            }

            rs = stmt.executeQuery();
            while(rs.next())
            {
                // The query returns only IDs. Each object is built from its ID and then passed to
                // the inherited load, so every match costs one more statement.
                PLPCBudgetProtection plpcBudgetProtection = new PLPCBudgetProtection(rs.getLong(1));
                load(plpcBudgetProtection);
                al.add(plpcBudgetProtection);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // A failure while closing is also routed to the handler rather than thrown from the
            // finally block.
            try
            {
                DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }

    /**
     * Returns the loaded object for this ID, or null when the table has no row for it.
     */
    @Override
    public PLPCBudgetProtection getPLPCBudgetProtection(long plpcID) throws ServerArchipelException 
    {
        Connection con   = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String            sqlStatement = null;
        PLPCBudgetProtection plpcBudgetProtection = null;
        try
        {
            sqlStatement = "select P.PRODUCTLISTPERCUSTOMER_ID\n" +
            "  from PLPCBUDGETPROTECTION P\n" +
            " where P.PRODUCTLISTPERCUSTOMER_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            rs = stmt.executeQuery();
            // Existence is checked with a plain select first, so a missing ID yields null and load
            // is never called for it.
            if (rs.next())
            {

                plpcBudgetProtection = new PLPCBudgetProtection(rs.getLong(1));
                load(plpcBudgetProtection);
            }
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return plpcBudgetProtection;
    }

    /**
     * Lists a customer's rows that have a positive material maintenance percentage, with the
     * product and size codes and their descriptions in the session's current language.
     */
    @Override
    public List<MmpSpecificPercentage> getPLPCMaterialProtectionPercentage(long customerID) throws ServerArchipelException 
    {
        Connection con   = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        ArrayList<MmpSpecificPercentage> al = new ArrayList<>();
        
        // The session language selects which descriptions the sub-selects return and is also
        // stored on each built description.
        long languageID = getSession().getCurrentLanguage().getID();
        // The date is taken once, before the loop, so every returned entry gets the same start
        // date.
        Date currentDate = new Date(System.currentTimeMillis());
        
        try
        {
            // nvl(..., 0) > 0 treats a NULL percentage as 0, so such rows are excluded along with
            // zero and negative ones.
            String sqlStatement = "select PLPCBP.PRODUCTLISTPERCUSTOMER_ID,\n" +
            "       PLPCBP.MMPSPECIFICPERCENTAGE,\n" +
            "       PLPC.PRODUCT_ID,\n" +
            "       PLPC.SIZEDEFINITION_ID,\n" +
            "\t\t\t\tPLPCBP.SYSTEMUSER_ID,\n" +
            "\t\t\t\tPLPCBP.TIMESTAMP,\n" +
            "       P.CODE,\n" +
            PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID","PRODUCT" ) + ",\n" +
            "       SZ.CODE,\n" +
            PersistenceDelegate.getCFsDescriptionSubSelect("SZ.SIZEDEFINITION_ID", "SIZEDEFINITION") +
            "  from PLPCBUDGETPROTECTION   PLPCBP,\n" +
            "       PRODUCTLISTPERCUSTOMER PLPC,\n" +
            "       PRODUCT                P,\n" +
            "       SIZEDEFINITION         SZ\n" +
            " where PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
            "   and PLPC.PRODUCT_ID = P.PRODUCT_ID\n" +
            "   and PLPC.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID\n" +
            "   and nvl(PLPCBP.MMPSPECIFICPERCENTAGE, 0) > 0\n" +
            "   and PLPC.CUSTOMER_ID = ?";


            stmt = con.prepareStatement(sqlStatement);
            
            int idx = 1;
            // The two language binds come before the customer ID. This matches the order of the
            // placeholders that the two description sub-selects add ahead of the WHERE clause.
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, customerID);

            rs = stmt.executeQuery();
            while(rs.next())
            {
                int index = 1;
                // The entry is built with the negated row ID. For example,
                // PRODUCTLISTPERCUSTOMER_ID 42 becomes -42.
                MmpSpecificPercentage mmpSpecificPercentage = new MmpSpecificPercentage(-rs.getLong(index++));
                mmpSpecificPercentage.setMmpSpecificPercentage(rs.getDouble(index++));
                // The Product and SizeDefinition are new objects that carry only the ID, code and
                // description read from this row.
                mmpSpecificPercentage.setProduct(new Product(rs.getLong(index++)));
                mmpSpecificPercentage.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                mmpSpecificPercentage.setSystemUserID(rs.getLong(index++));
                mmpSpecificPercentage.setTimestamp(rs.getTimestamp(index++));
                
                mmpSpecificPercentage.getProduct().setCode(rs.getString(index++));
                String prodDesription = rs.getString(index++);
                // When the description is NULL, no description list is set. Otherwise a one-entry
                // list in the session language is attached.
                if(! rs.wasNull())
                {
                    ArrayList<DescriptionObject> descrProd = getProductDescription(languageID, prodDesription);
                    mmpSpecificPercentage.getProduct().setAllDescriptions(descrProd);
                }
                mmpSpecificPercentage.getSizeDefinition().setCode(rs.getString(index++));
                String sizeDescription = rs.getString(index++);
                if(! rs.wasNull())
                {
                    ArrayList<DescriptionObject> descrSize = getSizeDescription(languageID, sizeDescription);
                    mmpSpecificPercentage.getSizeDefinition().setAllDescriptions(descrSize);
                }
                
                mmpSpecificPercentage.setStartDate(currentDate);
                al.add(mmpSpecificPercentage);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }


    /**
     * Wraps one description text in a single-element list, tagged with a Language built from the
     * given ID.
     */
    protected ArrayList<DescriptionObject> getSizeDescription(long languageID, String sizeDescription){

        ArrayList<DescriptionObject> descrSize = new ArrayList<>(1);
        DescriptionObject dobSize = new DescriptionObject();
        dobSize.setLanguage(new Language(languageID));
        dobSize.setDescription(sizeDescription);
        descrSize.add(dobSize);
        return descrSize;
    }


    /**
     * Reuses the same one-element builder, because a product description needs the same shape as a
     * size description.
     */
    protected ArrayList<DescriptionObject> getProductDescription(long languageID, String prodDesription){

        ArrayList<DescriptionObject> descrProd = getSizeDescription(languageID, prodDesription);
        return descrProd;
    }

    /**
     * Pushes a customer's changed garment flags onto the customer's active product-list rows whose
     * product has TYPEOFMERCHANDISE 2.
     */
    @Override
    public void storeAllPLPCGarmentBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton, CustomerBudgetProtection oldCustomerBGP, int ssBPAUTOSETPLPCFROMCUST) throws ServerArchipelException 
    { 
        Connection con   = Transaction.getConnection();
        PreparedStatement stmt = null;
        Date date = Date.valueOf(LocalDate.now());
        
        // A setting of 0 switches on the PLPC-level behaviour. With it on, every flag column is
        // updated and the early return below never fires.
        boolean switchOnAtPLPCLevel = ssBPAUTOSETPLPCFROMCUST == 0; 
        
        //the not sheck measn - no garment protection per customer mean protection for one article linen or garmen
        if(! switchOnAtPLPCLevel && customerBGProtecton.isGarmentSetup() && customerBGProtecton.isGarmentMaintenance() && customerBGProtecton.isGarmentLoss() && customerBGProtecton.isGarmentRepair()){
            // With the setting non-zero and all four new customer flags true, no row is changed.
            return;
        }
        
        try
        {
           // A flag column appears in the SET list when its new customer value is false or the
           // setting is 0. Each decode(col, old, new, col) changes only rows still holding the
           // customer's old value, so rows set individually are kept. For example, with old setup
           // Y and new setup N, rows at 'Y' become 'N' and rows at 'N' stay 'N'.
           String sqlStatement = "update PLPCBUDGETPROTECTION PLPCBGP\n" +
            "   set PLPCBGP.SYSTEMUSER_ID       = ?,\n" +
            (customerBGProtecton.isGarmentSetup() && ! switchOnAtPLPCLevel ? "" : "\t\t\t\tPLPCBGP.GARMENTSETUP        = decode(PLPCBGP.GARMENTSETUP, ?, ?, PLPCBGP.GARMENTSETUP),\n") +
            (customerBGProtecton.isGarmentMaintenance() && ! switchOnAtPLPCLevel ? "" : "       PLPCBGP.GARMENTMAINTENANCE  = decode(PLPCBGP.GARMENTMAINTENANCE, ?, ?, PLPCBGP.GARMENTMAINTENANCE),\n") +
            (customerBGProtecton.isGarmentLoss() && ! switchOnAtPLPCLevel ? "" : "       PLPCBGP.GARMENTLOSS         = decode(PLPCBGP.GARMENTLOSS, ?, ?, PLPCBGP.GARMENTLOSS),\n") +
            (customerBGProtecton.isGarmentRepair() && ! switchOnAtPLPCLevel ? "" : "       PLPCBGP.GARMENTREPAIR       = decode(PLPCBGP.GARMENTREPAIR, ?, ?, PLPCBGP.GARMENTREPAIR),\n") +
            "       PLPCBGP.TIMESTAMP           = ? \n" +
            " where PLPCBGP.PRODUCTLISTPERCUSTOMER_ID in \n" +
            "       (select PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
            "          from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P\n" +
            "         where PLPC.PRODUCT_ID = P.PRODUCT_ID\n" +
            "           and P.TYPEOFMERCHANDISE = ?\n" +
            "           and PLPC.CUSTOMER_ID = ?\n" +
            "           and PLPC.DATEINACTIVE > ?)";
            
            stmt = con.prepareStatement(sqlStatement);


            // Binds must follow the conditional SQL exactly: each included flag adds an
            // old-then-new pair. For example, with the setting non-zero and only maintenance
            // false, there are 7 binds: user, the old and new maintenance values, timestamp, type,
            // customer and date.
            int idx = 1;
            stmt.setLong(idx++, getSysUserID());
            if(!customerBGProtecton.isGarmentSetup() || switchOnAtPLPCLevel)
            {
                stmt.setString(idx++, oldCustomerBGP.isGarmentSetup() ? "Y" : "N");
                stmt.setString(idx++, customerBGProtecton.isGarmentSetup() ? "Y" : "N");
            }
            if(! customerBGProtecton.isGarmentMaintenance() || switchOnAtPLPCLevel)
            {
                stmt.setString(idx++, oldCustomerBGP.isGarmentMaintenance() ? "Y" : "N");
                stmt.setString(idx++, customerBGProtecton.isGarmentMaintenance() ? "Y" : "N");
            }
            if(! customerBGProtecton.isGarmentLoss() || switchOnAtPLPCLevel)
            {
                stmt.setString(idx++, oldCustomerBGP.isGarmentLoss() ? "Y" : "N");
                stmt.setString(idx++, customerBGProtecton.isGarmentLoss() ? "Y" : "N");
            }
            if(! customerBGProtecton.isGarmentRepair() || switchOnAtPLPCLevel)
            {
                stmt.setString(idx++, oldCustomerBGP.isGarmentRepair() ? "Y" : "N");
                stmt.setString(idx++, customerBGProtecton.isGarmentRepair() ? "Y" : "N");
            }
            stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setInt(idx++, 2);
            // The customer protection object's ID is bound as PLPC.CUSTOMER_ID.
            stmt.setLong(idx++,  customerBGProtecton.getID());
            // The date is today at midnight, so only rows with DATEINACTIVE after the start of
            // today are updated.
            stmt.setDate(idx++, date);
            stmt.executeUpdate();        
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
     * Pushes a customer's material maintenance percentage onto active product-list rows whose
     * product has TYPEOFMERCHANDISE 1 and MATERIALMAINTENANCEPROTECTION 1.
     */
    @Override
    public void storeAllPLPCLinenBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton, CustomerBudgetProtection oldCustomerBGP, int ssBPAUTOSETPLPCFROMCUST) throws ServerArchipelException 
    { 
        Connection con   = Transaction.getConnection();
        PreparedStatement stmt = null;
        Date date = Date.valueOf(LocalDate.now());
        
        // the check means no protection per plpc 
        if(customerBGProtecton.getMaterialMaintenacePercentage() > 0 && ssBPAUTOSETPLPCFROMCUST != 0)
        {
            return;
        }
        
        try
        {
            String sqlStatement = "update PLPCBUDGETPROTECTION PLPCBGP\t\n"+
            "   set PLPCBGP.MMPSPECIFICPERCENTAGE = ";
            // With a positive new percentage, only rows still equal to the customer's old
            // percentage are changed. For example, with old 5.0 and new 7.5, rows at 5.0 become
            // 7.5 and a row at 3.0 stays. Otherwise every matching row is set to the new value,
            // such as 0.
            if(customerBGProtecton.getMaterialMaintenacePercentage() > 0){
                sqlStatement += "decode(PLPCBGP.MMPSPECIFICPERCENTAGE, ?, ?, PLPCBGP.MMPSPECIFICPERCENTAGE),\t\n";
            }
            else{
                sqlStatement += "?, \t\n";
            }
            sqlStatement += "PLPCBGP.SYSTEMUSER_ID       \t= ?,\t\t\t\t\t\n" +
                 "       \t\tPLPCBGP.TIMESTAMP          \t\t= ? \t\t\t\t\t\n" +
                 " where PLPCBGP.PRODUCTLISTPERCUSTOMER_ID in\t\t\t\t\t\t\n" +
                 "       (select PLPC.PRODUCTLISTPERCUSTOMER_ID\t\t\t\t\t\n" +
                 "          from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P\t\n" +
                 "         where PLPC.PRODUCT_ID = P.PRODUCT_ID\t\t\t\t\t\n" +
                 "           and P.TYPEOFMERCHANDISE = ?\t\t\t\t\t\t\t\t\t\n" +
                 "           and P.MATERIALMAINTENANCEPROTECTION = ?\t\t\t\n" +
                 "           and PLPC.CUSTOMER_ID = ?\t\t\t\t\t\t\t\t\t\t\n" +
                 "           and PLPC.DATEINACTIVE > ?)\t\t\t\t\t\t\t\t\t\n";
            
            stmt = con.prepareStatement(sqlStatement);


            int idx = 1;
            // The old percentage is bound only for the decode form, which keeps the placeholder
            // count in step with the SQL text.
            if(customerBGProtecton.getMaterialMaintenacePercentage() > 0)
            {
                stmt.setDouble(idx++, oldCustomerBGP.getMaterialMaintenacePercentage());
            }
            stmt.setDouble(idx++, customerBGProtecton.getMaterialMaintenacePercentage());
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
            // The two 1 values fill TYPEOFMERCHANDISE and MATERIALMAINTENANCEPROTECTION, in that
            // order.
            stmt.setInt(idx++, 1);
            stmt.setInt(idx++, 1);
            stmt.setLong(idx++,  customerBGProtecton.getID());
            stmt.setDate(idx++, date);
            stmt.executeUpdate();        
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
     * Creates a budget-protection row, carrying the customer's four garment flags, for each of the
     * customer's active product-list entries with TYPEOFMERCHANDISE 2 that has none yet.
     */
    @Override
    public void createAllPLPCGarmentBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton) throws ServerArchipelException
    {
        Connection con   = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // The NOT EXISTS clause skips entries that already have a row, so repeated calls do
            // not insert the same key twice.
            String sqlStatement = "select PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
            "  from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P\t\t\t\t\t\n" +
            " where PLPC.PRODUCT_ID = P.PRODUCT_ID\t\t\t\t\t\t\t\t\t\n" +
            "   and PLPC.DATEINACTIVE > ?\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
            "   and PLPC.CUSTOMER_ID = ?\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
            "   and P.TYPEOFMERCHANDISE = ?\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
            "   and not exists (select 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
            "          from PLPCBUDGETPROTECTION PLPCBG\t\t\t\t\t\t\t\n" +
            "         where PLPC.PRODUCTLISTPERCUSTOMER_ID =\t\t\t\t\n" +
            "               PLPCBG.PRODUCTLISTPERCUSTOMER_ID)";

              
            stmt = con.prepareStatement(sqlStatement);
            
            int idx = 1;
            // Unlike the update methods, the DATEINACTIVE cutoff here is the current timestamp
            // rather than today's date.
            stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(idx++, customerBGProtecton.getID());
            stmt.setInt(idx++, 2);
            rs = stmt.executeQuery();
            PLPCBudgetProtection plpcBGP = null;
            while(rs.next())
            {
                // Only the four flags are copied from the customer. The percentages keep the
                // values the PLPCBudgetProtection constructor gives them.
                plpcBGP = new PLPCBudgetProtection(rs.getLong(1));
                plpcBGP.setGarmentSetup(customerBGProtecton.isGarmentSetup());
                plpcBGP.setGarmentMaintenance(customerBGProtecton.isGarmentMaintenance());
                plpcBGP.setGarmentLoss(customerBGProtecton.isGarmentLoss());
                plpcBGP.setGarmentRepair(customerBGProtecton.isGarmentRepair());
                // Each new object goes through the inherited one-argument create inside the loop,
                // while the select's result set stays open.
                create(plpcBGP);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(stmt);
        }
    }


    /**
     * Creates a budget-protection row, carrying the customer's material maintenance percentage,
     * for each of the customer's active entries that has no row yet and whose product has
     * TYPEOFMERCHANDISE 1 and MATERIALMAINTENANCEPROTECTION 1.
     */
    @Override
    public void createAllPLPCLinenBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton) throws ServerArchipelException
    {
        Connection con   = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            String sqlStatement = "select PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
            "  from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P\t\t\t\t\t\n" +
            " where PLPC.PRODUCT_ID = P.PRODUCT_ID\t\t\t\t\t\t\t\t\t\n" +
            "   and PLPC.DATEINACTIVE > ?\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
            "   and PLPC.CUSTOMER_ID = ?\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
            "   and P.TYPEOFMERCHANDISE = ?\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
            "   and P.MATERIALMAINTENANCEPROTECTION = ?\t\t\t\t\t\t\t\n" +
            "   and not exists (select 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
            "          from PLPCBUDGETPROTECTION PLPCBG\t\t\t\t\t\t\t\n" +
            "         where PLPC.PRODUCTLISTPERCUSTOMER_ID =\t\t\t\t\n" +
            "               PLPCBG.PRODUCTLISTPERCUSTOMER_ID)";

              
            stmt = con.prepareStatement(sqlStatement);
            
            int idx = 1;
            stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(idx++, customerBGProtecton.getID());
            // The two 1 values fill TYPEOFMERCHANDISE and MATERIALMAINTENANCEPROTECTION, in that
            // order.
            stmt.setInt(idx++, 1);
            stmt.setInt(idx++, 1);
            rs = stmt.executeQuery();
            PLPCBudgetProtection plpcBGP = null;
            while(rs.next())
            {
                plpcBGP = new PLPCBudgetProtection(rs.getLong(1));
                // Only the percentage is copied from the customer. The garment flags keep the
                // constructor's values.
                plpcBGP.setMmpSpecificPercentage(customerBGProtecton.getMaterialMaintenacePercentage());
                create(plpcBGP);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(stmt);
        }
    }


    /**
     * Updates every active product-list row of one product whose customer has a positive material
     * maintenance percentage. No merchandise-type filter is applied.
     */
    @Override
    public void storeAllPLPCLinenBudgetProtectionForProduct(long productID, int mmpProtection) throws ServerArchipelException
    { 
        Connection con   = Transaction.getConnection();
        PreparedStatement stmt = null;
        Date date = Date.valueOf(LocalDate.now());
        
        try
        {
            String sqlStatement = "update PLPCBUDGETPROTECTION PLPCBGP\n" +
            "   set PLPCBGP.MMPSPECIFICPERCENTAGE = ";

            // An mmpProtection of 0 sets the percentage to a bound 0. Any other value copies, for
            // each row, its own customer's CUSTOMERBUDGETPROTECTION percentage through the
            // correlated sub-select.
            if(mmpProtection == 0){
                sqlStatement += "?\t\n";
            }
            else
            {
                sqlStatement +=  " (select CB.MATERIALMAINTENANCEPERCENTAGE\t\t\t\t\t\t\t\t\t\n" + 
                    "          from CUSTOMERBUDGETPROTECTION CB, PRODUCTLISTPERCUSTOMER PLC\t\n" + 
                    "          where CB.CUSTOMER_ID = PLC.CUSTOMER_ID\t\t\t\t\t\t\t\t\t\t\t\t\n" + 
                    "           and PLC.PRODUCTLISTPERCUSTOMER_ID =\tPLPCBGP.PRODUCTLISTPERCUSTOMER_ID)";
            }
            sqlStatement += " ,PLPCBGP.SYSTEMUSER_ID         = ?,\t\t\n" +
            "       \t\t\t\tPLPCBGP.TIMESTAMP            \t = ?\t\t\n" +
            " where PLPCBGP.PRODUCTLISTPERCUSTOMER_ID in\t\t\t\t\t\n" +
            "       (select PLPC.PRODUCTLISTPERCUSTOMER_ID\t\t\t\t\n" +
            "          from PRODUCTLISTPERCUSTOMER   PLPC,\t\t\t\t\n" +
            "               CUSTOMERBUDGETPROTECTION CBP\t\t\t\t\t\n" +
            "         where PLPC.CUSTOMER_ID = CBP.CUSTOMER_ID\t\t\n" +
            "           and CBP.MATERIALMAINTENANCEPERCENTAGE > 0\t\n" +
            "           and PLPC.DATEINACTIVE > ?\t\t\t\t\t\t\t\t\t\n" +
            "           and PLPC.PRODUCT_ID = ?)";
            

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The 0 is bound only when the plain placeholder exists, so the remaining parameters
            // shift by one between the two forms.
            if(mmpProtection == 0)
            {
                stmt.setDouble(idx++, 0);
            }
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setDate(idx++, date);
            stmt.setLong(idx++,  productID);
            stmt.executeUpdate();        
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
     * Reads MBYOPPERCENTAGE directly from the table, without loading the whole object.
     */
    @Override
    public double getMBYOPercentage(long plpcID) throws ServerArchipelException
    {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        double result = 0;
        String sqlStatement = " select MBYOPPERCENTAGE "
                + "\t\tfrom PLPCBUDGETPROTECTION "
                + "\t where PRODUCTLISTPERCUSTOMER_ID = ? ";
        try
        {
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            rs = stmt.executeQuery();
            // A missing row and a NULL value both return 0, so callers cannot tell them apart from
            // a stored zero.
            if(rs.next())
            {
                result = rs.getDouble(1);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return result;
    }
}
