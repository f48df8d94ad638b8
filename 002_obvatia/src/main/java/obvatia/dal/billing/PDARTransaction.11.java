package obvatia.dal.billing;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction{
    
	/**
	 * Exports the invoices for the given plant to axapta.<br>
	 * Marks the archipel artransactions as "exported-to-axapta" once the flat-text export file has been successfully created.
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	public void exportInvoicesToAxapta(PlantProcess plantprocess) throws ServerArchipelException
	{
		Connection		con 				= null;
		PreparedStatement 	stmt 			= null,
							stmtUpdate 		= null;
		ResultSet		rs					= null;
		ScheduledProcessLogFile logOk 			= null, 
							logFailed 			= null;
		File exportFile 					= null;
		BufferedWriter buf 					= null;
		String 	msgError 					= "";
		int	explines						= 0;
		
		try 
		{
			con = Transaction.getConnection();
			// Both logs are named after the last run of the plant process; one collects success
			// messages, the other failures, and both are ended in the finally block.
			logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Ok", 3, ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
			logFailed = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),	ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Failed", 3, ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
			logOk.addMessageLine("");
			
			String exportDirName = null;
			//get the export file directory
			try{
				exportDirName = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "FINEXPORTDIRECTORY");
			}
			catch(Exception ex){
				logFailed.addMessageLine(getResourceBundle().getString("msgError_getting_system") + " " + "FINEXPORTDIRECTORY");
				ExceptionHandlerServer.handle(ex, (" "));
				// Returning here still runs the finally block, which ends both logs.
				return;
			}
			
			//filename = INV_[CODE OF THE PLANT]_[DATE yyyyMMdd_hhmmss].csv
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_hhmmss");
			// The file name has a per-second timestamp, so two runs for the same plant within one
			// second produce the same name.
			String exportFileName = "INV_" + plantprocess.getPlant().getCode() + "_" + sdf1.format( new Timestamp(System.currentTimeMillis())) + ".csv";
			
			File dir = new File(exportDirName);
			// The export directory is created when it is missing; if that fails, creating the
			// writer below fails and the run stops with a "failed" log entry.
			if (!dir.isDirectory() )
			{
				dir.mkdirs();
			}
			
			exportFile = new File(dir.getPath() + File.separatorChar + exportFileName);
			try{
				buf = new BufferedWriter(new FileEncodingWriter(exportFile));
			}
			catch(Exception ex){
				logFailed.addMessageLine(getResourceBundle().getString("msgFail_to_create_export_file") + " " + exportFile.getPath());
				ExceptionHandlerServer.handle(ex, (" "));
				return;
			}
			
			stmt = con.prepareStatement("select distinct bu.code, a.artransaction_id, a.billtocustomer_link_id, "
					+ " COALESCE("
					+ " (SELECT h.invoicedate FROM invoiceheader h WHERE h.invoiceheader_id = a.invoiceheader_id),"
					+ " A.ARTRANSACTIONDATE) " 
					+ " , a.invoicenumber, a.amount, p.code" 
					+ " , c.customernumber "
					+ "   from artransaction a,"
					+ " plantprocess pp, businessunit bu , plant p, customer c "
					+ "  where p.plant_id = pp.plant_id and pp.plant_id = bu.plant_id and  bu.businessunit_id = a.businessunit_id and  a.debitcredit = ? and "
					+ " a.exportstatus = 1 and pp.plant_id = ? and a.artransactiondate <= ? and "
					+ " c.customer_id = a.billtocustomer_link_id " 
					+ " and ( nvl(a.parentartransaction_id, 0) = 0 OR a.parentartransaction_id = a.artransaction_id)"
					+ "   and a.amount <> 0");
			
			stmt.setString(1, "D");
			stmt.setLong(2, plantprocess.getPlant().getID());
			// The java.sql.Date holds the current time, so the date check depends on how the
			// database compares it with artransactiondate.
			stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			
			// format dates with dd-MM-yyyy
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			while (rs.next())
			{
				// The message is set before each write so that an IOException in the catch block
				// is logged with the export file path; it is replaced before the update so an
				// SQLException there is logged as an update failure.
				msgError = getResourceBundle().getString("msgFailToWriteInExpToAxapta") + " " + exportFile.getPath();
                String line = "";
                //Directoress;Invoicenumber;Amount;Invoicedate;CompanyNumber
                //Amount has , as decimal separator
            	String strDouble = ABSUtil.getDouble(rs.getDouble(6),'.',2);
            	// The file uses a comma as the decimal separator, so the two-decimal value is
            	// formatted with a dot and then swapped, e.g. 1234.5 becomes "1234.50" and then
            	// "1234,50".
            	strDouble = strDouble.replace('.', ',');
                
                
            	// Each line is customer number; invoice number; amount; invoice date; plant code,
            	// separated by semicolons, e.g. 10023;45012;1234,50;05-03-2024;12. The date is the
            	// invoice header's date, or the transaction date when there is no header.
            	line = line + rs.getLong(8) + ";" + 
                		rs.getLong(5) + ";" + 
                		strDouble + ";" + 
                		sdf.format(rs.getDate(4)) + ";" + 
                		rs.getLong(7);
			
				buf.write(line);
				buf.newLine();
				explines++;
			}
			
			buf.flush();
			logOk.addMessageLine(getResourceBundle().getString("msgExportInvLines") + explines);
			// Nothing is updated or committed when the file is empty, so the transactions stay at
			// export status 1 and are picked up again on the next run.
			if ( explines > 0 )
			{
				//now set the exportstatus of the exported invoices to 2 (done)
				msgError 	= getResourceBundle().getString("msgFailToUpdateARTransaction");
				// The update repeats the select's filters (debit, status 1, date not after today,
				// plant) instead of using the exported IDs, so rows that reach status 1 between
				// the select and this update are marked as exported without being in the file. It
				// also skips the select's parent, customer and non-zero amount conditions.
				stmtUpdate 	= con.prepareStatement("update artransaction set exportstatus = 2 ,  systemuser_id = ?, timestamp = ?  where  debitcredit = ?" +
										" and artransactiondate <= ? and exportstatus =1 and businessunit_id in " +
										"(select b.businessunit_id from  plant p, plantprocess pp, businessunit b where  p.plant_id = pp.plant_id " + 
										"and p.plant_id = b.plant_id and p.plant_id = ?)");
				stmtUpdate.setLong(1, getSysUserID());
				stmtUpdate.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				stmtUpdate.setString(3, "D");
				stmtUpdate.setDate(4, new java.sql.Date(System.currentTimeMillis()));
				stmtUpdate.setLong(5, plantprocess.getPlant().getID());
				stmtUpdate.execute();
				
				
				Transaction.commit();			
			}
		}
		catch (SQLException | IOException ex)
		{
			logFailed.addMessageLine(msgError);
            ExceptionHandlerServer.handle(ex, (" "));
		} finally {
		try {
			if (buf != null )
			{
				buf.close();
			}
			
			// The file is opened before any row is read, so an empty result (or a failure before
			// the first write) would leave an empty export behind; it is deleted here whenever no
			// line was counted.
			if ( explines == 0  && exportFile != null )
			{
				exportFile.delete();
			}
			// The statement and result set are closed before the logs are ended, and any close
			// failure is handled without being thrown to the caller.
			DbUtils.close( rs, stmt);
			
			if ( stmtUpdate != null ){
				stmtUpdate.close();
			}
			
			if ( logFailed != null )
			{
				logFailed.end();
			}
			
			if ( logOk != null )
			{
				logOk.end();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, (" "));
		}
		}
	}
	
	
	/**
	 * Returns all child ARTransactions of the given parent transaction.
	 * 
	 * @param parentID
	 * @param status Export status to filter on; -1 means no filter.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllChildTransactions(long parentID, int status) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList allChilds = new ArrayList();
	    
		try{
			 String sqlStatement =	"SELECT a.artransaction_id FROM artransaction a "+ 
					"WHERE a.parentartransaction_id = ? ";
			 // A status of -1 turns off the export status filter; the placeholder is only added
			 // and bound when a status is given, so the two checks must stay in step.
			 if(status != -1) sqlStatement += " and a.exportstatus = ? ";
			 
			 stmt = con.prepareStatement(sqlStatement);
			 int idx = 1;
			 stmt.setLong(idx++, parentID);
			 if(status != -1) stmt.setLong(idx++, status);
			 long artransaction_id = -1;
			  
			 for (rs = stmt.executeQuery(); rs.next(); )
			 {
					artransaction_id = rs.getLong(1);
					ARTransaction artrans = new ARTransaction(artransaction_id);
					load(artrans);
					allChilds.add(artrans);
			 }
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return allChilds;
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
		
		return allChilds;
	}
	
	private void loadAdditionalPwbMinimalInfo(ARTransaction artransaction) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
		try{
			// Nothing is queried when the transaction has neither a client link nor an invoice
			// header.
			if(artransaction.getClientLink() == null &&
					artransaction.getInvoiceHeader() == null) return;
			
			String sqlStatement = "";
			int idx = 1;
			
			if(artransaction.getClientLink() != null){
				sqlStatement = 	"select cl.clientnumber, cl.name from client_link cl " +  
						"where cl.client_link_id = ? ";
				
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx++, artransaction.getClientLink().getID());
				rs = stmt.executeQuery();
				if(rs.next()){
					idx = 1;
					artransaction.getClientLink().setClientNumber(rs.getLong(idx++));
					artransaction.getClientLink().setClientName(rs.getString(idx++));
				}
				// The first statement is closed here because the next query reuses the same
				// variables; the finally block closes whatever is still open.
				DbUtils.close( rs, stmt);
			}
			
			if(artransaction.getInvoiceHeader() != null){
				sqlStatement = "select ihc.CLIENT_LINK_ID, ihc.CLIENTNUMBER, ihc.NAME, " +
						"ihc.SENDINVOICETO, ihc.CLIENTTYPE, ih.contactpersonname from INVOICEHEADERCLIENT ihc, " +
						"invoiceheader ih where " +
						"ihc.INVOICEHEADER_ID = ih.invoiceheader_id and " +
						"ih.invoiceheader_id = ? ";
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx++, artransaction.getInvoiceHeader().getID());
				rs = stmt.executeQuery();
				if(rs.next()){
					idx = 1;
					// Only the first matching invoice header client row is used; a new client and
					// contact person replace any already set on the header.
					artransaction.getInvoiceHeader().setInvoiceHeaderClient(new InvoiceHeaderClient(artransaction.getInvoiceHeader().getID()));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClient(new Client(
							rs.getLong(idx++)));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setClientNumber(rs.getLong(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setName(rs.getString(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setSendInvoiceTo(rs.getInt(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClientType(rs.getInt(idx++));
					artransaction.getInvoiceHeader().setContactPerson(new ContactPerson());
					artransaction.getInvoiceHeader().getContactPerson().setName(rs.getString(idx++));
				}
				DbUtils.close( rs, stmt);
			}
			
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
	}
	
	/**
	 * Retrieves all credit artransactions without invoicenumber for a particular date (that must be in plant-time, so the timestamp must be 00:00:00.000)<br>
	 * for a given debtor ID.<br>
	 * 
	 * @param transDate A date in plant-time!! So the timestamp must be 00:00:00.000
	 * @param debtorID
	 * @param ref The remitidentification! If null is provided, then an empty remitidentification is assumed ( nvl(remitidentification, ' ') = ' ')
	 * @param type1 First artransactiontype ID
	 * @param type2 Second artransactiontype ID
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCreditTransactionsForPosImport(java.sql.Date transDate, long debtorID, String ref, long type1, long type2) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList all = new ArrayList();
	    
		try{
			 String sqlStatement =	" select a.artransaction_id, bu.plant_id, p.code, bu.code \n " +
					 "from artransaction a, artransactiontype t, businessunit bu, plant p \n "+
					 "where a.artransactiontype_id = t.artransactiontype_id and a.artransactiontype_id in (?, ?) and \n "+
					 "      a.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id and \n "+
					 "      a.debitcredit = 'C' and \n "+
					 "      a.invoicenumber = 0 and \n "+
					 "      a.artransactiondate = ? and \n " +
					 (ref == null ? "      nvl(a.remitidentification, ' ') = ' ' and \n " : "      a.remitidentification = ? and \n ") +
					 "      a.billtocustomer_link_id = ? \n " +
					 "order by t.typenumber desc, a.closingtransaction_id desc ";

			 stmt = con.prepareStatement(sqlStatement);
			 int idx = 1;
			 
			 stmt.setLong(idx++, type1);
			 stmt.setLong(idx++, type2);
			 stmt.setDate(idx++, transDate);
			 if(ref != null) stmt.setString(idx++, ref);
			 stmt.setLong(idx++, debtorID);
			  
			 for (rs = stmt.executeQuery(); rs.next(); )
			 {
					ARTransaction artrans = new ARTransaction(rs.getLong(1));
					loadInfo(artrans);
					// loadInfo is expected to set a business unit, since the plant and codes from
					// this query are attached to it.
					artrans.getBusinessUnit().setPlant(new Plant(rs.getLong(2)));
					artrans.getBusinessUnit().getPlant().setCode(rs.getString(3));
					artrans.getBusinessUnit().setCode(rs.getString(4));
					all.add(artrans);
			 }
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return all;
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
		
		return all;
	}
	
	/**
	 * Retrieves all debit artransactions with the given invoicenumber for a given debtor ID.
	 * 
	 * @param debtorID
	 * @param invoiceNr
	 * @param type1 First artransactiontype ID
	 * @param type2 Second artransactiontype ID
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getDebitTransactionsForPosImport(long debtorID, long invoiceNr, long type1, long type2) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList all = new ArrayList();
	    
		try{
			 String sqlStatement =	" select a.artransaction_id, bu.plant_id, p.code, bu.code \n " +
					 "from artransaction a, artransactiontype t, businessunit bu, plant p \n "+
					 "where a.artransactiontype_id = t.artransactiontype_id and \n "+
					 "      a.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id and \n "+
					 "      a.artransactiontype_id in (?, ?) and \n "+
					 "      a.debitcredit = 'D' and \n "+
					 "      a.invoicenumber = ? and \n " +
					 "      a.billtocustomer_link_id = ? \n " +
					 "order by t.typenumber asc, a.closingtransaction_id desc ";

			 stmt = con.prepareStatement(sqlStatement);
			 int idx = 1;
			 
			 stmt.setLong(idx++, type1);
			 stmt.setLong(idx++, type2);
			 stmt.setLong(idx++, invoiceNr);
			 stmt.setLong(idx++, debtorID);
			  
			 for (rs = stmt.executeQuery(); rs.next(); )
			 {
					ARTransaction artrans = new ARTransaction(rs.getLong(1));
					loadInfo(artrans);
					artrans.getBusinessUnit().setPlant(new Plant(rs.getLong(2)));
					artrans.getBusinessUnit().getPlant().setCode(rs.getString(3));
					artrans.getBusinessUnit().setCode(rs.getString(4));
					all.add(artrans);
			 }
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return all;
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
		
		return all;
	}
	
	@Override
	public Customer updateForTransferBillTo(ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
	    Customer cust = null, c = null;
	    String sqlStatement = "";
	    long paybyCustOfNewDebtor_id = -1;
	    try{
	    	sqlStatement =	" select c.customernumber, c.name, cbi.paybycustomer_link_id \n " +
	    					" from customer c, customerbillinginfo cbi \n " +
				 			"where c.customer_id = ? \n " +
				 			"  and c.customer_id = cbi.customer_id ";
		    stmt = con.prepareStatement(sqlStatement);
		    int idx = 1;
		    stmt.setLong(idx++, newDebtorID);
		    
		    rs = stmt.executeQuery();
		    if(rs.next()){
		    	cust = new Customer(newDebtorID);
		    	idx = 1;
		    	cust.setNumber(rs.getLong(idx++));
		    	cust.setName(rs.getString(idx++));
		    	paybyCustOfNewDebtor_id = rs.getLong(idx++);
		    }
		    // When the new debtor has no billing info row, nothing is updated and null is
		    // returned.
		    if(cust == null) return null;
		    
		    String artransactionIDList = "(";
		    if(arTransactionIDs != null && arTransactionIDs.size() > 0){
		    	//get the list of artransactionIDs for the sql statement
		  	  	DbUtils.close( rs, stmt);
		  	  	Iterator it = arTransactionIDs.iterator();
		  	  	StringBuilder artransactionIDListSB = new StringBuilder(); 
		  	  	while(it.hasNext()) 
		  	  		artransactionIDListSB.append(((Long)it.next()).toString()+ ","); 
		  	  	
		  	  	artransactionIDList += artransactionIDListSB.toString(); 
		  	  	// The ID list is built as text, e.g. [5, 8] gives "(5,8)". The list must hold Long
		  	  	// values only, or the cast throws and the method returns null.
		  	  	artransactionIDList = artransactionIDList.substring(0, artransactionIDList.length()-1)+ ")"; 
		  	  
		    	sqlStatement =	"update artransaction set billtocustomer_link_id = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
								"where artransaction_id in "+ artransactionIDList;
			    stmt = con.prepareStatement(sqlStatement);
			    idx = 1;
			    stmt.setLong(idx++, newDebtorID);
			    stmt.setLong(idx++, getSysUserID());
			    stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			    stmt.executeUpdate();
		    }
		    
		    //next set the bill to of the invoiceheaders
		    StringBuilder ihIDList = new StringBuilder("(");
		    if(invoiceheader_ids != null && invoiceheader_ids.size() > 0){
		    	DbUtils.close( rs, stmt);
		    	Iterator it = invoiceheader_ids.iterator();
		    	while(it.hasNext()) ABSUtil.concatenateStringsToStringBuilder(ihIDList, new String[]{((Long)it.next()).toString(), ","});
		    	
		    	String ihIDListString = ihIDList.toString().substring(0, ihIDList.toString().length()-1) + ")";
		    	sqlStatement =	"   update invoiceheaderextrainfo ihe \n" +
		    					"      set ihe.paybycustomer_link_id = ? " +
		    					"    where ihe.invoiceheader_id in " + ihIDListString;
		    	stmt = con.prepareStatement(sqlStatement);
		    	// A pay-by customer ID of zero or less is stored as NULL on the invoice headers.
		    	if(paybyCustOfNewDebtor_id <= 0) stmt.setNull(1, Types.NUMERIC);
		    	else stmt.setLong(1, paybyCustOfNewDebtor_id);
		    	stmt.executeUpdate();
		    }
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// Any failure returns null, since c is never assigned; no rollback is done here.
			return c;
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
		return cust;
	}
	
}
