package obvatia.dal.pwb;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.pwb.DTOClientDeliveryNoteForWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote
{
	//---- Public Methods ----
    /* (non-Javadoc)
     * @see obvatia.dal.pwb.IPDClientDeliveryNote#getNotesInfo(long, long, java.sql.Date, java.sql.Date)
     */
    @Override
    public ArrayList getNotesInfo(long invoiceBU, long customerID,
    		Date startDate, Date toDate)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
		    String sqlStatement =
				    "select CDN.BATCH_ID, B.BATCHNUMBER, B.BUSINESSUNIT_ID, " +
				    "(SELECT  BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID), " + 
				    " B.YEAR, B.WEEK, B.DAY_ID, CDN.CLIENTDELIVERYNOTE_ID, CDN.CLIENTDELIVERYNOTENUMBER, " +
				    "CDN.DELIVERYDATE, CDN.ORIGIN from CLIENTDELIVERYNOTE CDN , BATCH B " +
				    "  where CDN.customer_link_id = ? and " +
				    (invoiceBU > 0 ? "CDN.INVOICEBUSINESSUNIT_ID = ? and " : "") +
				    "CDN.DELIVERYDATE >= ? and CDN.DELIVERYDATE <= ? and " + 
				    "nvl(CDN.CLOSINGDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy')  " +
				    "AND B.BATCH_ID = CDN.BATCH_ID\n ORDER BY B.BATCHNUMBER, B.BATCH_ID";
		    
		    stmt = con.prepareStatement(sqlStatement);
		    int index = 1;
		    stmt.setLong(index++, customerID);
		    if (invoiceBU > 0)
		    {
			    stmt.setLong(index++, invoiceBU);
		    }
		    stmt.setDate(index++, startDate);
		    stmt.setDate(index++, toDate);
			ArrayList al = new ArrayList();
		    rs = stmt.executeQuery();
			int idx = 1;
	    	while (rs.next())
			{
	    		// The column index restarts for each row. The reads must follow the select list
	    		// order exactly.
	    		idx = 1;
	    		Batch batch = new Batch(rs.getLong(idx++));
	    		batch.setBatchNumber(rs.getLong(idx++));
	    		BusinessUnit bu = new BusinessUnit(rs.getLong(idx++));
	    		bu.setCode(rs.getString(idx++));
	    		batch.setBusinessUnit(bu);
	    		batch.setYear(rs.getInt(idx++));
	    		batch.setWeek(rs.getInt(idx++));
	    		batch.setDay(new Day(rs.getLong(idx++)));
	    		ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(idx++));
	    		cdn.setNoteNumber(rs.getLong(idx++));
	    		cdn.setDeliveryDate(rs.getDate(idx++));
	    		cdn.setOrigin(rs.getInt(idx++));
	    		cdn.setBatch(batch);
	    		al.add(cdn);
			}
		    return al;
		}
	    catch(Exception e)
		{
	        ExceptionHandlerServer.handle(e);
	        return null;
		}
		finally
		{
		    DbUtils.close(rs, stmt);
		}
	}
    
    /* (non-Javadoc)
     * @see obvatia.dal.pwb.IPDClientDeliveryNote#getChangeDelDateInBatch(long)
     */
    @Override
    public boolean getChangeDelDateInBatch(long batchID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
		    String sqlStatement =
				" select CDN.CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE CDN " +
				"  where CDN.Batch_Id = ? " + 
				"  and (exists (select CDNSC.ClientDeliveriNote_Id from CLIENTDELIVERYNOTESPECCHARGE CDNSC " + 
                "where " +
				"    \tCDNSC.ClientDeliveriNote_Id = CDN.ClientDeliveryNote_Id " + 
				"and CDNSC.InvoiceLine_Id is not null ) " + 
				" \t\t or exists (select CDNL.ClientDeliveriNote_Id from CLIENTDELIVERYNOTELINE CDNL where " + 
				"\t\t\t\tCDNL.ClientDeliveriNote_Id = CDN.ClientDeliveryNote_Id " +
				"and CDNL.InvoiceLine_Id is not null ))";
		    
		    stmt = con.prepareStatement(sqlStatement);
		    
	        stmt.setLong(1, batchID);
		    
	        rs = stmt.executeQuery();
			
			// The delivery date may only be changed when no note in the batch has a special charge
			// or line that is already tied to an invoice line. On error this returns false, which
			// disallows the change.
			if (rs.next()) return false;
			else return true;
			
		}
	    catch(Exception e)
		{
	        ExceptionHandlerServer.handle(e);
	        return false;
		}
		finally
		{
		    DbUtils.close(rs, stmt);
		}
	}
    
    /* (non-Javadoc)
     * @see obvatia.dal.pwb.IPDClientDeliveryNote#updateDelDateInBatch(long, java.sql.Date)
     */
    @Override
    public void updateDelDateInBatch(long batchID, Date newDate) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try
		{
		    String sqlStatement =
				" update CLIENTDELIVERYNOTE " +
				"    set DELIVERYDATE  = ?, " +
				"        SYSTEMUSER_ID = ?, " +
				"        TIMESTAMP     = ? " +
				"  where BATCH_ID = ? ";
		    
		    stmt = con.prepareStatement(sqlStatement);
		    
		    // Every delivery note of the batch gets the same new date. The user and timestamp are
		    // also stamped.
		    stmt.setDate(1, newDate);
		    stmt.setLong(2, getSysUserID());
		    stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
	        stmt.setLong(4, batchID);
		    
		    stmt.executeUpdate();
		    
		    boolean hasRESIDENTDELNOTE = false;
		    try
		    {
		    	// If the module lookup fails, the error is handled and packing notes are left
		    	// unchanged.
		    	hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
		    }
		    catch (Exception ex)
		    {
		    	ExceptionHandler.handle(ex);
		    }
		    
		    if (hasRESIDENTDELNOTE)
		    {
		    	// The first statement is closed before reuse. The finally block only closes the
		    	// last statement assigned to stmt.
		    	stmt.close();
		    	
		    	sqlStatement =
		    		" update PACKINGNOTE PN " +
		    		"   set PN.DELIVERYDATE = ?, " +
		    		"       PN.SYSTEMUSER_ID = ?, " +
		    		"       PN.TIMESTAMP = ? " +
		    		" where PN.PACKINGNOTE_ID = " +
		    		"       (SELECT CDN.PACKINGNOTE_ID " +
		    		"          FROM CLIENTDELIVERYNOTE CDN " +
		    		"         WHERE CDN.BATCH_ID = ?) ";
		    	
			    stmt = con.prepareStatement(sqlStatement);
			    
			    stmt.setDate(1, newDate);
			    stmt.setLong(2, getSysUserID());
			    stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		        stmt.setLong(4, batchID);
			    
			    stmt.executeUpdate();
		    }//--if resident delnote
		}
	    catch(Exception e)
		{
	        ExceptionHandlerServer.handle(e);
	        return;
		}
		finally
		{
		    try
			{
		        DbUtils.close(stmt);
			}
		    catch (Exception e1)
			{
		        ExceptionHandlerServer.handle(e1);
			}
		}
	}

    /* (non-Javadoc)
     * @see obvatia.dal.pwb.IPDClientDeliveryNote#getMinDeliveryDateInBatch(long)
     */
    @Override
    public Date getMinDeliveryDateInBatch(long batchID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
		    String sqlStatement =
				" select min(DELIVERYDATE) from CLIENTDELIVERYNOTE " +
				"  where Batch_Id = ? ";
		    
		    stmt = con.prepareStatement(sqlStatement);
		    
	        stmt.setLong(1, batchID);
		    
	        rs = stmt.executeQuery();
			
			if (rs.next()) return rs.getDate(1);
			else return null;
			
		}
	    catch(Exception e)
		{
	        ExceptionHandlerServer.handle(e);
	        return null;
		}
		finally
		{
		    DbUtils.close(rs, stmt);
		}
	}

    /**
     * Queries the client delivery notes for a client, used by web
     *
     * @param clientID			the client
     * @return ArrayList		the client delivery notes
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<DTOClientDeliveryNoteForWeb> getClientDeliveryNotes(long clientID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DTOClientDeliveryNoteForWeb> al = null;
        int clientDelNoteHistory = 13;

        try
        {
            // The history length is in weeks. If the setting cannot be read, 13 weeks are used.
            clientDelNoteHistory = AppServer.getIntSettingValue("CLIENTDELNOTEHISTORY");
        }
        catch(Exception ex)
        {
            clientDelNoteHistory = 13;
        }

        try
        {
        	String sqlStatement = "select cdl.clientdeliverynote_id,\n" +
                                  "       cdl.clientdeliverynotenumber,\n" +
                                  "       cdl.deliverydate,\n" +
                                  "       cdl.remark,\n" +
                                  "       (select wcd.description\n" +
                                  "          from weighingcategory_desc wcd\n" +
                                  "         where wcd.language_id = ?\n" +
                                  "           and wcd.weighingcategory_id = cdl.weighingcategory_link_id),\n" +
                                  "       cdl.grossweight,\n" +
                                  "       cdl.tareweight,\n" +
        						  "\t\t\t\t(select sum(cdnl.qtyscannedout + cdnl.qtycountedout) from clientdeliverynoteline cdnl where cdnl.clientdeliverinote_id = cdl.clientdeliverynote_id)\n" +
                                  "  from clientdeliverynote cdl\n" +
                                  " where cdl.client_link_id = ?\n" +
                                  "  and cdl.deliverydate > ? " +
                                  " order by cdl.clientdeliverynotenumber desc";
            stmt = con.prepareStatement(sqlStatement);
            long languageID = getSession().getCurrentLanguage().getID();
            // The weighing category description is looked up in the session's current language.
            stmt.setLong(1, languageID);
            stmt.setLong(2, clientID);
            Date deliveryDate;
            // The cutoff goes back that many weeks from the first day of the current week. For
            // example, with 13 weeks the cutoff lies 91 days before this week's start. Only notes
            // delivered after that day are returned.
            deliveryDate = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(new Date(System.currentTimeMillis())), clientDelNoteHistory * -7);
            stmt.setDate(3, deliveryDate);
            rs = stmt.executeQuery();
            DTOClientDeliveryNoteForWeb cdl = null;
            al = new ArrayList<DTOClientDeliveryNoteForWeb>(rs.getFetchSize());
            int index = -1;
            while (rs.next())
            {
                index = 1;
                cdl = new DTOClientDeliveryNoteForWeb(rs.getLong(index++));
                cdl.setNoteNumber(rs.getLong(index++));
                cdl.setDeliveryDate(rs.getDate(index++));
                cdl.setRemark(rs.getString(index++));
                // The fifth column is the weighing category description, stored here as the weight
                // sequence number.
                cdl.setWeightSequenceNumber(rs.getString(index++));
                cdl.setGrossWeight(rs.getDouble(index++));
                cdl.setTareWeight(rs.getDouble(index++));
                // The quantity is the sum of scanned and counted quantities over the note's lines.
                // If the note has no lines, the SQL sum is null and getInt yields 0.
                cdl.setQuantityOut(rs.getInt(index++));
                al.add(cdl);
            }
        }
        catch(Exception e)
        {
            // If an error occurs, the list may be null or only partly filled.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

	  /* (non-Javadoc)
     * @see obvatia.dal.pwb.IPDClientDeliveryNote#getClientDelNotesForDirectInvoice(long, java.util.ArrayList)
     */
    @Override
    public ArrayList getClientDelNotesForDirectInvoice(long businessUnitID, ArrayList batches)
    throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        String sqlStatement = null;
        try
		{
            if (batches != null && batches.size() > 0)
            {
            	int nrBatches = batches.size();
            	int j = 0;
            	// Two iterators walk the same list. itVar advances once per placeholder added to
            	// the SQL, and itValue advances only when a chunk is bound. This way each chunk
            	// binds exactly the batches whose placeholders it holds.
            	for (Iterator itVar = batches.iterator(), itValue = batches.iterator(); itVar.hasNext() &&
        								nrBatches > 0;)
        		{
            		// Batch IDs are bound at most 1000 per statement. j counts the placeholders
            		// added so far, so j % 1000 == 0 starts a new query text. The reader from the
            		// previous chunk is closed first because stmt and rs are about to be
            		// reassigned.
            		if (j % 1000 == 0)
            		{
            			DbUtils.close(rs, stmt);
            			
        				sqlStatement =
        					"select distinct cdn.clientdeliverynote_id, b.batch_id, cdn.customer_link_id, " +
        					"cdn.client_link_id, cdn.processbusinessunit_id, cdn.packingnote_id " +
        					" from batch b, clientdeliverynote cdn, clientbillinginfo cbi, " +
        					"clientinvoicecategory cic, clientdeliverynoteline cdnl " +
        					"where (cdn.invoicebusinessunit_id = ? or nvl(cdn.invoicebusinessunit_id, 0) = 0) and " +
        					"        cic.clientinvoicetype = 1 and" +
        					"        cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id and" +
        					"        cdn.client_link_id = cbi.client_id and " +
        					"        b.batch_id = cdn.batch_id and" +
        					"        cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id and" +
        					"        nvl(cdnl.invoiceline_id, 0) = 0 and " +
        					"        b.batch_id in (? ";
        				j++;
            		}
            		itVar.next();
            		// The opening "in (?" already gives one placeholder. Each further batch adds
            		// ", ?", except when only one batch remains. For example, with 3 batches the
            		// text becomes "in (? , ? , ?" and j reaches 3.
            		if (nrBatches != 1)
            		{
            			sqlStatement += ", ? ";
            			j++;
            		}
        			// A chunk is closed and run once it holds every remaining batch (fewer than
        			// 1000 left) or exactly 1000 placeholders. For example, 2500 batches run as
        			// chunks of 1000, 1000 and 500.
        			if (j != 0 &&
        				((nrBatches < 1000 && j == nrBatches) || j % 1000 == 0))
        			{
        				// Column 3 is the customer link, so rows within a chunk come grouped by
        				// customer. The order only holds per chunk, not across the whole result
        				// list.
        				sqlStatement += ")  order by 3"; //order by customer
		        	    if (logger.isDebugEnabled()) logger.debug("sqlStatement = " + sqlStatement);
		    		    stmt = con.prepareStatement(sqlStatement);
		    		    int index = 1;
		    		    // The first parameter is the invoice business unit. Notes whose invoice
		    		    // business unit is null or 0 are also accepted, so an unset unit matches
		    		    // any requested one.
		    		    stmt.setLong(index++, businessUnitID);
		    		    for (int i = 0; i < j; i++)
		    		    {
		    		    	long batchID = ((Batch)itValue.next()).getID();
			    		    stmt.setLong(index++, batchID);
		    		    }
		    		    rs = stmt.executeQuery();
		    		    while(rs.next())
		    		    {
		    		    	ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
		    		    	cdn.setBatch(new Batch(rs.getLong(2)));
		    		    	cdn.setCustomer(new Customer(rs.getLong(3)));
		    		    	cdn.setClient(new Client(rs.getLong(4)));
		    		    	cdn.setProcessBU(new BusinessUnit(rs.getLong(5)));
		    		    	al.add(cdn);
		    		    }
		    		    // The remaining count shrinks by the chunk size. The loop stops once it
		    		    // reaches zero, even if itVar still has elements.
		    		    nrBatches -= j;
		    		    j = 0;
        			}
        		}
            }
            DbUtils.close(rs, stmt);
            return al;
        }
        catch(Exception e)
		{
            ExceptionHandlerServer.handle(e);
            return null;
		}
        finally
		{
            DbUtils.close(rs, stmt);
		}
    }

    /* (non-Javadoc)
     * @see obvatia.dal.pwb.IPDClientDeliveryNote#getNotInvoicedClientDelNotesDirect(java.util.ArrayList, boolean)
     */
    @Override
    public ArrayList getNotInvoicedClientDelNotesDirect(ArrayList cdnIDs, boolean tgForecastGen)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		String sqlStatement = null;		
		try
		{
			if (cdnIDs != null && cdnIDs.size() > 0)
            {
				int nrCdn = cdnIDs.size();
            	int j = 0;
            	for (Iterator itVar = cdnIDs.iterator(), itValue = cdnIDs.iterator(); itVar.hasNext() &&
        								nrCdn > 0;)
        		{
            		// Same 1000-per-statement chunking as for batches, here over delivery note
            		// IDs. Each chunk runs as its own query, and the results are appended to one
            		// list.
            		if (j % 1000 == 0)
            		{
            			DbUtils.close(rs, stmt);
            			
	        			sqlStatement =  " select cdn.clientdeliverynote_id, cdn.client_link_id, " +
	        					"cdn.weighingcategory_link_id, " +
	        					" cdn.grossweight, cdn.tareweight, cdn.deliverydate, " +
	        					"cdn.clientdeliverynotenumber, " +
	        					"cic.clientinvoicecategory_id, cic.invoiceto, cic.invoicelabels, " +
	    		            	"cdn.processbusinessunit_id from clientdeliverynote cdn ";

	        		    sqlStatement += ", clientbillinginfo cbi, clientinvoicecategory cic " + 
	        		    				"where cdn.closingdate is not null and " +
										"cdn.weighingcategory_link_id is not null and " +
			        		    		"cdn.client_link_id = cbi.client_id and " +
	        		    				"cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id and " +
	        		    				"cdn.clientdeliverynote_id in (? ";
	        		    j++;
            		}
            		itVar.next();
            		if (nrCdn != 1)
            		{
            			sqlStatement += ", ? ";
            			j++;
            		}
        			if (j != 0 &&
        				((nrCdn < 1000 && j == nrCdn) || j % 1000 == 0))
        			{
        				sqlStatement += ")";
        				// Unless this is a forecast run, the selected notes are row-locked for the
        				// rest of the transaction. Forecast runs only read.
        				if (!tgForecastGen) sqlStatement += " for update of cdn.clientdeliverynote_id ";
        				// Column 6 is the delivery date, so the newest notes come first within
        				// each chunk.
        				sqlStatement += " order by 6 desc "; //order by delivery date
		        	    if (logger.isDebugEnabled()) logger.debug("sqlStatement = " + sqlStatement);
		    		    stmt = con.prepareStatement(sqlStatement);
		    		    int index = 1;
		    		    for (int i = 0; i < j; i++)
		    		    {
		    		    	long cdnID = ((ClientDeliveryNote)itValue.next()).getID();
		    		    	stmt.setLong(index++, cdnID);
		    		    }
		    		    rs = stmt.executeQuery();
		    		    while(rs.next())
		    		    {
		    		    	ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
		    		    	cdn.setClient(new Client(rs.getLong(2)));
		    		    	cdn.setWeighingCategory(new WeighingCategory(rs.getLong(3)));
		    		    	// The query already excludes a null weighing category. This check
		    		    	// keeps the object null should a null still be read, rather than
		    		    	// leaving an object with ID 0.
		    		    	if (rs.wasNull()) cdn.setWeighingCategory(null);
		    		    	cdn.setGrossWeight(rs.getDouble(4));
		    		    	cdn.setTareWeight(rs.getDouble(5));
		    		    	cdn.setDeliveryDate(rs.getDate(6));
		    		    	cdn.setNoteNumber(rs.getLong(7));
		    		    	// The billing info is built with the client ID from column 2, not with
		    		    	// an ID of its own.
		    		    	cdn.getClient().setBillingInfo(
							new ClientBillingInfo(rs.getLong(2)));
		    		    	cdn.getClient().getBillingInfo().setInvoiceCategory(
							new ClientInvoiceCategory(rs.getLong(8)));
		    		    	cdn.getClient().getBillingInfo().getInvoiceCategory().
							setInvoiceTo(rs.getInt(9));
		    		    	cdn.getClient().getBillingInfo().getInvoiceCategory().
							setInvoiceLabels(rs.getInt(10));
		    		    	cdn.setProcessBU(new BusinessUnit(rs.getLong(11)));
		    		    	al.add(cdn);
		    		    }
		    		    nrCdn -= j;
		    		    j = 0;
        			}
        		}
            }
            // The last chunk's reader and statement are closed before returning. The finally block
            // closes them again.
            DbUtils.close(rs, stmt);
            return al;
		}
        catch (Exception e)
		{
			// Any failure is handed to the server handler and returns null. Callers must therefore
			// tell null (error) apart from an empty list (no matching notes).
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}	
    
    /**
     * Sets the box number of each delivery note in the sort session from its row and position.
     */
    @Override
    public ArrayList updateCDNForSortDeviceScan(long batchID, long ltxSortSessionID) throws ServerArchipelException
    {
    	Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
		{
            String sqlStatement =
            	" SELECT DISTINCT LSS.LTXSORTSESSION_ID, CDN.CLIENTDELIVERYNOTE_ID, MIN( LSSL.ROWCODE ), MIN (LSSL.POSITIONCODE) " +
            	" FROM CLIENTDELIVERYNOTE CDN, LTXSORTSESSIONLOCATION LSSL, LTXSORTSESSIONLOCCONTENTS LSSLC , LTXSORTSESSION LSS " + 
            	" WHERE LSSL.LTXSORTSESSION_ID = LSS.LTXSORTSESSION_ID " +  
            	"  AND LSSLC.LTXSORTSESSIONLOCATION_ID = LSSL.LTXSORTSESSIONLOCATION_ID "  +  
            	"  AND CDN.CLIENTDELIVERYNOTE_ID = LSSLC.CLIENTDELIVERYNOTE_ID " + 
            	" and lss.ltxsortsession_id = ? " +
            	" GROUP BY LSS.LTXSORTSESSION_ID, CDN.CLIENTDELIVERYNOTE_ID" +
            	" ORDER BY MIN( LSSL.ROWCODE ), MIN (LSSL.POSITIONCODE) ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, ltxSortSessionID);
           
            rs = stmt.executeQuery();
            ClientDeliveryNote cdn = null;
            al = new ArrayList(rs.getFetchSize());
            int index = -1;
            while(rs.next())
            {
            	index = 1;
            	// Column 1 is the sort session ID and is skipped. Reading starts at the note ID in
            	// column 2.
            	++index;
            	cdn = new ClientDeliveryNote(rs.getLong(index++));
            	int row = rs.getInt(index++);
            	int pos = rs.getInt(index++);
            	// The box number is row * 10 + position. For example, row 3 and position 4 give
            	// 34. This only stays unique while the position is below 10.
            	updateColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID",
            			Long.valueOf(cdn.getID()), "BOXNUMBER", Integer.valueOf(row*10 + pos),2);
            	al.add(cdn);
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
}
