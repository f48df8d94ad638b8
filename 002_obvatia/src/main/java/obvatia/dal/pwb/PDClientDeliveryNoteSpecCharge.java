/*
 * Maps rows of the CLIENTDELIVERYNOTESPECCHARGE table, the special charges attached to a client
 * delivery note, to ClientDeliveryNoteSpecCharge objects and back. Every database method takes its
 * connection from Transaction.getConnection(), so all of them run in the caller's current
 * transaction. The insert, update and delete texts go to the PDPOChild constructor, and create and
 * store bind an object's fields into a statement the caller supplies. A second group of methods
 * supports invoicing: getLinesToInvoice picks charge lines for invoice lines, and
 * setLinesToInvoiced writes the invoice line IDs back. Most failures go to
 * ExceptionHandlerServer.handle rather than being thrown directly.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Repository for special charge lines of client delivery notes; the column lists in the private
 * SQL helpers must stay in the same order as the reads in getFieldsFromRS and the binds in
 * createOrStore.
 */
@Repository
public final class PDClientDeliveryNoteSpecCharge extends PDPOChild<ClientDeliveryNoteSpecCharge> 
                                            implements IPDClientDeliveryNoteSpecCharge 
{   
    public PDClientDeliveryNoteSpecCharge() 
    {
        // The static helpers build the SQL texts before the object exists, so the base class
        // receives fixed strings for insert, update and delete.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }
   
    /**
     * Reads the nine table columns, in select order, into po and returns the next unread column
     * index; with the nine columns at 1 to 9 it returns 10, which loadAll uses to read the joined
     * invoice columns that follow.
     */
    private int getFieldsFromRS(ClientDeliveryNoteSpecCharge po, ResultSet rs) throws SQLException
    {
        int index = 1;
        po.setID(rs.getLong(index++));
        po.setClientDeliveryNote(new ClientDeliveryNote(rs.getLong(index++)));
        // The special charge and invoice line foreign keys may be NULL; getLong returns 0 for
        // NULL, so wasNull is checked to store null instead of a reference to ID 0.
        long id = rs.getLong(index++);
        if (rs.wasNull())
            po.setSpecialCharge(null);
        else
            po.setSpecialCharge(new SpecialCharge(id));
        
        po.setQuantity(rs.getInt(index++));
        po.setPrice(rs.getDouble(index++));
        // PRICEONDELNOTE is optional, so a NULL becomes a null object value rather than 0.0.
        double priceOnDelNote = rs.getDouble(index++);
        if (rs.wasNull())
            po.setPriceOnDelNote(null);
        else
            po.setPriceOnDelNote(priceOnDelNote);
        
        id = rs.getLong(index++);
        if (rs.wasNull())
            po.setInvoiceLine(null);
        else
            po.setInvoiceLine(new InvoiceLineProduct(id));
        
        po.setSystemUserID(rs.getLong(index++));
        po.setTimestamp(rs.getTimestamp(index++));
        return index;
    }
    
    /**
     * Returns all the ClientDeliveryNote' OtherCharges that belongs to the ClientDeliveryNote with the ID = 'parentID'
     * 
     * @param parentID 
     * @return
     * @throws ServerArchipelException
     */    
    public ArrayList<ClientDeliveryNoteSpecCharge> loadAll(long parentID) throws ServerArchipelException 
    {    
        // The connection belongs to the current transaction and is not closed here; only the
        // statement and result set are released in finally.
        Connection con = Transaction.getConnection();
        
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        
        ArrayList<ClientDeliveryNoteSpecCharge> al = null;
        try 
        {    
            // The query inner-joins INVOICELINE to INVOICEHEADER and then left-outer-joins that
            // pair, so charge lines without an invoice line are still returned, with the four
            // invoice columns NULL.
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
                        
            rs = stmtLoadAll.executeQuery();
            // One ClientDeliveryNote instance holding only parentID is shared by every returned
            // line, replacing the per-row instance getFieldsFromRS created.
            ClientDeliveryNote cdn = new ClientDeliveryNote(parentID);
            ClientDeliveryNoteSpecCharge po;
            long id = -1; 
            int index = 1;
            al = new ArrayList<ClientDeliveryNoteSpecCharge>();
    
            while (rs.next()) 
            {
                po = new ClientDeliveryNoteSpecCharge();
                // index comes back as 10, the position of il.INVOICEHEADER_ID in the select list.
                index = getFieldsFromRS(po, rs);
                
                // load basic info about the SpecialCharge
                if (po.getSpecialCharge() != null)
                    genericLoadInfo(po.getSpecialCharge());
                // The invoice columns 10 to 13 are read only when INVOICELINE_ID was not NULL,
                // since otherwise they hold NULLs from the outer join.
                if (po.getInvoiceLine() != null)
                {
                    po.getInvoiceLine().setInvoiceHeader(new InvoiceHeader(rs.getLong(index++)));
                    po.getInvoiceLine().setLineNumber(rs.getInt(index++));
                    po.getInvoiceLine().getInvoiceHeader().setInvoiceNumber(rs.getLong(index++));
                    po.getInvoiceLine().getInvoiceHeader().setInvoiceDate(rs.getDate(index++));
                }
                po.setClientDeliveryNote(cdn);
                al.add(po);
            }
        } 
        catch (Exception e) 
        {
            // If the handler returns instead of throwing, the method returns null when the failure
            // came before the list was created, or the rows gathered so far when it came later.
            ExceptionHandlerServer.handle(e);
        } 
        finally
        {
            try 
            {
                DbUtils.close(rs);
                if (stmtLoadAll != null)
                    stmtLoadAll.close();
            } 
            catch (Exception e) 
            {
                ExceptionHandlerServer.handle(e);                
            }
        }
        return al;
    }// loadAll
    
    /**
     * Loads complete info about the given ClientDeliveryNote'OtherCharge.
     */
    public void load(ClientDeliveryNoteSpecCharge po) throws ServerArchipelException 
    {
        // Only the row ID is used as input; every other field of po is overwritten from the
        // database.
        int index = 1;
        ClientDeliveryNoteSpecCharge clientDeliveryNoteSpecCharge = (ClientDeliveryNoteSpecCharge) po;
        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try 
        {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, clientDeliveryNoteSpecCharge.getID());
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, which
            // then goes through the same handler as other errors.
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            index = getFieldsFromRS(clientDeliveryNoteSpecCharge, rs);
        } 
        catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
            return;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Method to create or store an 'ClientDeliveryNoteSpecCharge'
     * 
     * @param stmt
     * @param parentID
     * @param po
     * @param sysUserID
     * @param createOperation
     * @return the new ID when creating, otherwise 0
     * @throws SQLException
     */        
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
    {
    	// Stays 0 for updates, which is what the caller receives from store.
    	long id = 0;
        // cast into desired type
        ClientDeliveryNoteSpecCharge clientDeliveryNoteSpecCharge = (ClientDeliveryNoteSpecCharge) po;
                
        int index=1;

        // For inserts the ID comes from getTableNextID and is bound first; the insert places
        // CLIENTDELNOTESPECCHARGE_ID at position 1, while the update has no ID column in its set
        // list and takes it last.
        if (createOperation)
        {
            try 
            {
                Connection con = Transaction.getConnection();
                id = getTableNextID(con,"CLIENTDELNOTESPECCHARGE");
            } 
            catch (Exception ex) 
            {
                // Any failure to obtain the next ID becomes an SQLException with a message from
                // the resource bundle, so the caller sees one exception type.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }   
            
            // The new ID is written back into the object before executing, so it holds its key
            // even if executeUpdate later fails.
            clientDeliveryNoteSpecCharge.setID(id);
            stmt.setLong(index++,clientDeliveryNoteSpecCharge.getID());
        }

        // For an insert the parent ID lands at position 2, for an update at position 1; the two
        // statements share this binding sequence and differ only by the leading ID.
        stmt.setLong(index++, parentID);
        
        // Both branches bind the same position, so index is advanced once after the if-else.
        if (clientDeliveryNoteSpecCharge.getSpecialCharge() == null)
        	stmt.setNull(index, Types.NUMERIC);
        else
        	stmt.setLong(index, clientDeliveryNoteSpecCharge.getSpecialCharge().getID());
        index++;
        
        stmt.setInt(index++, clientDeliveryNoteSpecCharge.getQuantity());
        stmt.setDouble(index++, clientDeliveryNoteSpecCharge.getPrice());
        
        if (clientDeliveryNoteSpecCharge.getPriceOnDelNote() == null)
        	stmt.setNull(index, Types.NUMERIC);
        else
        	stmt.setDouble(index, clientDeliveryNoteSpecCharge.getPriceOnDelNote());
        index++;
        
        if (clientDeliveryNoteSpecCharge.getInvoiceLine() == null)
        	stmt.setNull(index, Types.NUMERIC);
        else
        	stmt.setLong(index, clientDeliveryNoteSpecCharge.getInvoiceLine().getID());
        index++;

        // Every write stamps the given user and the current time, overwriting whatever the object
        // held for these two columns.
        stmt.setLong(index++,sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // The update's where clause takes the row ID at position 9, after the eight set values.
        if (!createOperation)
            stmt.setLong(index++,po.getID());
        
        // The statement must be prepared from the insert text when createOperation is true and
        // from the update text otherwise, since the placeholder positions above follow those two
        // column lists.
        int rows = stmt.executeUpdate();
        
        // An update that matched no row is reported as NO_DATA_FOUND; an insert has no such check.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        
        return id;
    }// createOrStore
    
    /**
     * Method to create an 'ClientDeliveryNoteSpecCharge'
     * 
     * @param stmt
     * @param parentID
     * @param po
     * @param sysUserID
     * @throws SQLException
     */
    public long create(PreparedStatement stmt,long parentID, ClientDeliveryNoteSpecCharge po, long sysUserID) throws SQLException
    {
    	// Returns the ID assigned from getTableNextID.
    	return createOrStore(stmt,parentID,po,sysUserID,true);
    } // create
    
    /**
     * Method to store an 'ClientDeliveryNoteSpecCharge'
     * 
     * @param stmt
     * @param parentID
     * @param po
     * @param sysUserID
     * @throws SQLException
     */    
    public void store(PreparedStatement stmt,long parentID, ClientDeliveryNoteSpecCharge po, long sysUserID) throws SQLException
    {
    	// The row is located by po's own ID; parentID is written into CLIENTDELIVERINOTE_ID, so a
    	// line can be moved to another delivery note this way.
    	createOrStore(stmt,parentID,po,sysUserID,false);
    } // store

    /**
     * Method to retrieve the parent ID of the provided PersistentObject.
     * 
     * @param po
     * @return
     */
    public long getParentID(PersistentObject po)
    {
        // Returns -1 when no delivery note is attached, otherwise that note's ID.
        ClientDeliveryNoteSpecCharge clientDeliveryNoteSpecCharge = (ClientDeliveryNoteSpecCharge)po;
        if (clientDeliveryNoteSpecCharge.getClientDeliveryNote() == null)
            return -1;
        else
            return clientDeliveryNoteSpecCharge.getClientDeliveryNote().getID();
    }

    /**
     * Method to get the error message for the provided PersistentObject
     * 
     * @param po
     * @return
     */
    public String getErrorMessage(PersistentObject po)
    {
        ClientDeliveryNoteSpecCharge clientDeliveryNoteSpecCharge = (ClientDeliveryNoteSpecCharge)po;
        // Relies on the object's toString for the identifying part of the message.
        return "ClientDeliveryNoteSpecCharge " + clientDeliveryNoteSpecCharge.toString();
    }
    
    private static String getSQLSelectAll()
    {
        // Column order here matches getFieldsFromRS for the first nine columns; the nested join
        // syntax binds the inner join of invoice line and header before the outer join condition
        // on the charge line.
        return "select cdnsc.CLIENTDELNOTESPECCHARGE_ID, cdnsc.CLIENTDELIVERINOTE_ID, cdnsc.SPECIALCHARGE_ID, " +
                " cdnsc.QUANTITY, cdnsc.PRICE, cdnsc.PRICEONDELNOTE, cdnsc.INVOICELINE_ID, cdnsc.SYSTEMUSER_ID, " +
                " cdnsc.TIMESTAMP, il.INVOICEHEADER_ID, il.LINENUMBER, ih.INVOICENUMBER, ih.INVOICEDATE from CLIENTDELIVERYNOTESPECCHARGE cdnsc " +
                "          left outer join INVOICELINE il join INVOICEHEADER ih " +
                "                     on il.INVOICEheader_id = ih.INVOICEHEADER_ID " +
                "          on cdnsc.INVOICELINE_ID = il.INVOICELINE_ID where cdnsc.CLIENTDELIVERINOTE_ID = ? ";
    }
    
    private static String getSQLSelectOneRecord()
    {
        // Same nine columns as the first part of the select-all query, keyed by the row ID.
        return "select CLIENTDELNOTESPECCHARGE_ID, CLIENTDELIVERINOTE_ID, SPECIALCHARGE_ID, " +
                " QUANTITY, PRICE, PRICEONDELNOTE, INVOICELINE_ID, SYSTEMUSER_ID, " +
                " TIMESTAMP from CLIENTDELIVERYNOTESPECCHARGE " +
                " where CLIENTDELNOTESPECCHARGE_ID = ? ";        
    }    
    
    private static String getSQLInsert()
    {
        // Nine columns are listed, matching the nine binds createOrStore makes when creating.
        return "insert into CLIENTDELIVERYNOTESPECCHARGE (CLIENTDELNOTESPECCHARGE_ID, " +
                " CLIENTDELIVERINOTE_ID, SPECIALCHARGE_ID, QUANTITY, PRICE, PRICEONDELNOTE, " +
                " INVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " +
                PDPOChild.getParams(9) + " )";
    }
    
    private static String getSQLUpdate()
    {
        // Eight set values and the row ID in the where clause, nine binds in all.
        return  "update CLIENTDELIVERYNOTESPECCHARGE set CLIENTDELIVERINOTE_ID = ?, " +
                "SPECIALCHARGE_ID = ?, QUANTITY = ?, PRICE = ?, PRICEONDELNOTE = ?, " +
                "INVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where CLIENTDELNOTESPECCHARGE_ID = ? ";
    }
    
    private static String getSQLDelete()
    {
        return "delete from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELNOTESPECCHARGE_ID = ? ";
    }
    
    private static String getLockAndGetUpdateInfo()
    {
        // Reads the user and timestamp of one row while locking it for the rest of the transaction
        // through FOR UPDATE.
        return "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELNOTESPECCHARGE_ID = ? for update ";
    }
    
    /**
     * Deletes every charge line of one delivery note in a single statement; deleting zero rows is
     * not treated as an error.
     */
    public void deleteAll(long clientDeliveryNoteID) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try 
        {    
            // Keyed on the parent column, not on the row ID used by the delete statement given to
            // the base class.
            String sqlStatement = "delete from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERINOTE_ID = ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteID);
            stmt.executeUpdate();
        } 
        catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try 
            {
                DbUtils.close(stmt);
            } 
            catch (Exception e) 
            {
                ExceptionHandlerServer.handle(e);
            } 
        }
    }
    
    /**
     * Will be called from PWBClientInvoice
     * Retrieves the special charge lines of the provided ClientDeliveryNotes
     * for the given invoice category and invoiceTO.
     * 
     * @param invoiceBU
     * @param cDeliveryNotes
     * @param tgForecastGen
     * @param invoiceTO
     * @return
     * @throws ServerArchipelException
     */    
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList cDeliveryNotes, boolean tgForecastGen, int invoiceTO) throws ServerArchipelException
    {
        // The caller must supply ClientDeliveryNote objects whose client, billing info and invoice
        // category are loaded, since each is dereferenced for the first parameter.
        ClientDeliveryNote cdn;
        ClientDeliveryNoteSpecCharge clientdelivnotespecCharge;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList lines = new ArrayList();
                
        try
        {
            // The outer join brings in the invoice category's settings for the charge if any; the
            // last condition keeps lines whose category has no setting for the charge, or whose
            // setting matches invoiceTO. Results are ordered by the charge code within each
            // delivery note.
            String sqlStatement = "select CDNSC.CLIENTDELNOTESPECCHARGE_ID, " +
            						" CDNSC.SPECIALCHARGE_ID, SC.CODE, CDNSC.PRICE, CDNSC.QUANTITY, " +
                                    "CICSC.SPECIALCHARGE_ID, CICSC.OVERRULED, CICSC.STARTDATE, CICSC.OLDAMOUNT, CICSC.NEWAMOUNT " +
            						"from CLIENTDELIVERYNOTESPECCHARGE CDNSC, SPECIALCHARGE SC left outer join CLIENTINVOICECATEGORYCHARGE CICSC " +
            						"on  CICSC.CLIENTINVOICECATEGORY_ID = ? and CICSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID "+
            						"where CDNSC.CLIENTDELIVERINOTE_ID = ? and "+(tgForecastGen?"":"nvl(CDNSC.INVOICELINE_ID, 0) = 0 and " )+ 
                                    "CDNSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID "+
                                    "and (CICSC.SPECIALCHARGE_ID is null or CICSC.INVOICETO = ?) ORDER BY SC.CODE ";
            
            // One prepared statement is reused for all delivery notes, with its three parameters
            // rebound on each pass.
            stmt = con.prepareStatement(sqlStatement);
            
            Iterator it = cDeliveryNotes.iterator();
            while (it.hasNext())
            {
                cdn = (ClientDeliveryNote) it.next();
                
                stmt.setLong(1, cdn.getClient().getBillingInfo().getInvoiceCategory().getID());
                stmt.setLong(2, cdn.getID());
                stmt.setInt(3, invoiceTO);

                rs = stmt.executeQuery();
                while (rs.next())
                {
                    clientdelivnotespecCharge = new ClientDeliveryNoteSpecCharge(rs.getLong(1));
                    clientdelivnotespecCharge.setClientDeliveryNote(cdn);
                    clientdelivnotespecCharge.setSpecialCharge(new SpecialCharge(rs.getLong(2)));
                    // genericLoadInfo runs before the category values below are set, so overruled
                    // amounts are the last values written to the SpecialCharge object.
                    genericLoadInfo(clientdelivnotespecCharge.getSpecialCharge());
                    clientdelivnotespecCharge.setPrice(rs.getDouble(4));
                    clientdelivnotespecCharge.setQuantity(rs.getInt(5));
                    // does the invoice category define this special charge?
                    rs.getLong(6);
                    if (!rs.wasNull())
                    {
                        String overrulled = rs.getString(7);
                        // the invoice category overrules the special charge amounts
                        if (overrulled != null && overrulled.equals("Y"))
                        {
                            clientdelivnotespecCharge.getSpecialCharge().setStartDate(rs.getDate(8));
                            clientdelivnotespecCharge.getSpecialCharge().setOldAmount(rs.getDouble(9));
                            clientdelivnotespecCharge.getSpecialCharge().setNewAmount(rs.getDouble(10));
                        }
                    }
                    lines.add(clientdelivnotespecCharge);
                }// while
                // Closed per delivery note before the next executeQuery on the same statement; the
                // finally block still closes the last one.
                rs.close();
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            // On failure the caller gets null rather than a partial list, provided the handler
            // returns.
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return lines;
    }// getLinesToInvoice()
    
    /**
     * Will be called from PWBClientInvoice
     * Set all lines to invoiced.
     * 
     * @param clDelNoteSpChLines
     * @throws ServerArchipelException
     */    
    public void setLinesToInvoiced(ArrayList clDelNoteSpChLines) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index;
        ClientDeliveryNoteSpecCharge clientdelivnotespecCharge;
        Iterator it;
        // One timestamp is taken before the loop, so all lines updated in one call share it.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        
        try 
        {
            // A null or empty list returns at once; finally then closes a statement that is still
            // null.
            if (clDelNoteSpChLines == null || clDelNoteSpChLines.size() == 0)
                return;
            
            String sqlStatement = "update CLIENTDELIVERYNOTESPECCHARGE set INVOICELINE_ID = ?, PRICE = ?, " +
                                  "SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENTDELNOTESPECCHARGE_ID = ? ";    
            
            stmt = con.prepareStatement(sqlStatement);
            it = clDelNoteSpChLines.iterator();   
            while (it.hasNext()) 
            {
                clientdelivnotespecCharge = (ClientDeliveryNoteSpecCharge) it.next();
                // Lines without an invoice line are skipped and keep their stored values; for the
                // others the invoice line ID and the current price are written.
                if (clientdelivnotespecCharge.getInvoiceLine() != null)
                {
                    index = 1;
                    stmt.setLong(index++, clientdelivnotespecCharge.getInvoiceLine().getID());
                    stmt.setDouble(index++, clientdelivnotespecCharge.getPrice());
                    stmt.setLong(index++, getSysUserID());
                    stmt.setTimestamp(index++, timestamp);
                    stmt.setLong(index++, clientdelivnotespecCharge.getID());
                    // The update count is not checked, so an ID with no row changes nothing and
                    // raises no error.
                    stmt.executeUpdate();
                }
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
     * Updates by the pair of delivery note ID and special charge ID rather than by row ID, so
     * every row with that pair is changed; a null po, charge or note makes it return without doing
     * anything.
     */
    public void updateClientDelivNoteSpecCharge(ClientDeliveryNoteSpecCharge po) throws ServerArchipelException
    {
        if (po == null || po.getSpecialCharge() == null || po.getClientDeliveryNote() == null)
            return;
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try 
        {
            int index = 1;
            
            String sqlStatement = "update CLIENTDELIVERYNOTESPECCHARGE set QUANTITY = ?, PRICE = ?, PRICEONDELNOTE = ?, " +
                                  "INVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                                  "where CLIENTDELIVERINOTE_ID = ? and SPECIALCHARGE_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(index++, po.getQuantity());
            stmt.setDouble(index++, po.getPrice());
            // Here index advances inside each branch, unlike createOrStore; either form binds
            // positions 3 and 4 for the two optional columns.
            if (po.getPriceOnDelNote() == null)
                stmt.setNull(index++, Types.NUMERIC);
            else
                stmt.setDouble(index++, po.getPriceOnDelNote());
            if (po.getInvoiceLine() == null)
                stmt.setNull(index++, Types.NUMERIC);
            else
                stmt.setLong(index++, po.getInvoiceLine().getID());
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            // The where clause binds after the six set values, at positions 7 and 8.
            stmt.setLong(index++, po.getClientDeliveryNote().getID());
            stmt.setLong(index++, po.getSpecialCharge().getID());
            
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
     * Return a unique ClientDelNoteSpecCharge ID that correspond to the unique key(a combination of clientDelNote and specialCharge ID),
     * if it didn't exist, return -1;
     *
     * @return
     * @throws ServerArchipelException
     */
	public long getUnique(ClientDeliveryNoteSpecCharge po) throws ServerArchipelException
	{
        // Finds the row ID for a delivery note and special charge pair; with null input, no match
        // or a handled error the result is -1.
        if (po == null || po.getSpecialCharge() == null || po.getClientDeliveryNote() == null)
            return -1;
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
        
        try 
        {
            String sqlStatement = "select CLIENTDELNOTESPECCHARGE_ID from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERINOTE_ID = ? and SPECIALCHARGE_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, po.getClientDeliveryNote().getID());
            stmt.setLong(2, po.getSpecialCharge().getID());
            
            rs = stmt.executeQuery();
			// Only the first matching row is read; if several rows share the pair, which ID comes
			// back depends on the database's row order.
			if(rs.next())
				return rs.getLong(1);
			else
				return -1;
		}
        catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
            return -1;
        }
        finally
        {
            // Closing the statement also closes its result set under JDBC, which is why rs has no
            // separate close here.
            DbUtils.close(stmt);
        } 
	}
}
