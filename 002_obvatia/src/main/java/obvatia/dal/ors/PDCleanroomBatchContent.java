/*
 * Reads and writes cleanroom batch content rows and builds the batch summary, detail, scan and
 * packing views that combine scanned content with count content and clean count deliveries.
 * Single-row create, store, load and lock go through the inherited PersistenceDelegate fields set
 * in the constructor. createOrStore and loadInfo bind and read columns in exactly the order of
 * those SQL strings. Methods that prepare their own statements take the connection from
 * Transaction.getConnection(), so they run inside the caller's current transaction; they close
 * their statements and result sets, but never the connection. Report queries bind the session's
 * current language into description subselects, and getCleanroomBatchViewContents merges four
 * queries into one list of keyed entries.
 */
package obvatia.dal.ors;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean, declared final. Most query methods pass any exception to
 * ExceptionHandlerServer.handle and then return what they hold at that point. If the handler
 * returns instead of throwing, a caller can therefore get null, 0, false, an empty DTO or a
 * partial list after a failure.
 */
@Repository
public final class PDCleanroomBatchContent extends
		PersistenceDelegate<CleanroomBatchContent> implements IPDCleanroomBatchContent{
	/**
	 * Read only in the packing mode of getDTOCleanRoomBatchDetailFromRS, to decide per row whether
	 * sterilization is required. It must be set before getCleanroomBatchViewContents is called
	 * with forPacking true, or the first row mapped in that mode fails.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;
	
	
	/**
	 * Fills the inherited SQL text fields once per instance. Their column lists fix the parameter
	 * positions used by createOrStore: thirteen for insert with the id first, and thirteen for
	 * update with the id last. They also fix the read positions in loadInfo, so a column added to
	 * one string must be added to the others at the same place.
	 */
	public PDCleanroomBatchContent() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns every content row that matches the criteria, with associations built as id-only
	 * references and none of their fields loaded. Bind values are set only when getSQLWhere
	 * produced text, because without it the statement has no placeholders at all.
	 */
	public ArrayList<CleanroomBatchContent> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		// The connection belongs to the current transaction and is not closed here, so the query
		// also sees uncommitted changes made earlier on that connection.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanroomBatchContent> al = null;
		
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = this.getSQLWhere(sc);
			// The base text ends in "where 0=0", so criteria can always be appended with a leading
			// AND without checking for an existing WHERE.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere != null){
				doBindVariables(stmt,sc);
			}
			
			rs = stmt.executeQuery();
			// getFetchSize is only a driver hint and serves here as the starting capacity; the
			// list still grows as rows are added.
			al = new ArrayList<CleanroomBatchContent>(rs.getFetchSize());

			while( rs.next() ){
				// Column 1 is read directly as the id, and index is then moved to 2 so the
				// following reads start at CLEANROOMBATCH_ID, in the column order of
				// getSQLSelectAll.
				long id = rs.getLong(1);
				int index = 1;
				index++;
				CleanroomBatchContent cleanroombatchcontent= new CleanroomBatchContent(id);
				cleanroombatchcontent.setCleanroomBatch(new CleanroomBatch(rs.getLong(index++)));
				cleanroombatchcontent.setUniqueItem(new UniqueItemNonPool(rs.getLong(index++)));
				cleanroombatchcontent.setScanningWorkstation(new Workstation(rs.getLong(index++)));
				cleanroombatchcontent.setProductWeight(rs.getDouble(index++));
				// This variable holds the CLEANROOMBATCHCUSTOMER_ID column. JDBC returns 0 for a
				// NULL number, so wasNull straight after the read is the only way to tell "no
				// batch customer" from id 0.
				long cleanroomBatchContentId = rs.getLong(index++);
				if (rs.wasNull())
					cleanroombatchcontent.setCleanroomBatchCustomer(null);
				else
					cleanroombatchcontent.setCleanroomBatchCustomer(new CleanroomBatchCustomer(cleanroomBatchContentId));
				cleanroombatchcontent.setCustomerContainer(rs.getString(index++));
				// The inscan id is read without a NULL check, so a NULL INSCANRECORD_ID becomes
				// Scan(0), not null.
				cleanroombatchcontent.setInscanRecord(new Scan(rs.getLong(index++)));				
				long outscanRecordId = rs.getLong(index++);
				if (rs.wasNull())
					cleanroombatchcontent.setOutscanRecord(null);
				else
					cleanroombatchcontent.setOutscanRecord(new Scan(outscanRecordId));
				
				// The id variable is reused for the sterilization run column. When that column is
				// NULL the setter is simply not called, whereas loadInfo sets null explicitly.
				id = rs.getLong(index++);
				if (!rs.wasNull())
					cleanroombatchcontent.setSterilizationRun(new SterilizationRun(id));
				
				java.sql.Date sterilizationDate = rs.getDate(index++);
				if (rs.wasNull())
					cleanroombatchcontent.setRequiredSterilizationDate(null);
				else
					cleanroombatchcontent.setRequiredSterilizationDate(sterilizationDate);
				
				// SYSTEMUSER_ID and TIMESTAMP are the audit pair that createOrStore writes on
				// every insert and update.
				cleanroombatchcontent.setSystemUserID(rs.getLong(index++));
				cleanroombatchcontent.setTimestamp(rs.getTimestamp(index++));
				
				al.add(cleanroombatchcontent);
			}
		} catch (Exception e) {
			// If the handler returns, al is returned as built so far, or null when the failure
			// happened before the query produced a result set.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
					// Only the result set and the statement are closed; the transaction's
					// connection stays open for later calls.
					DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		
		return al;
	}
	
	/**
	 * Like getCollection, but returns each content row with a partly loaded unique item and the
	 * scanning workstation code, all from one joined query. The unique item carries its primary
	 * id, customer, last wearer, product, size and finishing method, each with code and
	 * description. Descriptions come from getCFsDescriptionSubSelect with the language id written
	 * into the SQL text, so unlike the report methods they need no bind.
	 */
	public ArrayList<CleanroomBatchContent> getCollectionForTreatmentBatchContent(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanroomBatchContent> al = null;
		// Taken once before the query is built; every description subselect below uses this same
		// language.
		long languageID = getSession().getCurrentLanguage().getID();
		
		try {
			// Customer, finishing method and the non-pool wearer chain hang off uniqueitem through
			// left outer joins and may be NULL. Workstation, product and size definition are inner
			// joins and drop the row when missing. The pool item placeholder sits in the ON clause
			// of the uniqueitemnonpool join, so pool items are still returned, only with NULL
			// wearer columns.
			String sqlStatement = " select cbc.cleanroombatchcontent_id, \n" +
    		"       cbc.cleanroombatch_id,\n" +
    		"       cbc.uniqueitem_id,\n" +
    		"       ui.primaryid,\n" +
    		"       c.customer_id,\n" +
    		"       c.name,\n" +
    		"       we.weareremployment_id,\n" +
    		"       w.fullname,\n" +
    		"      p.product_id,\n" +
    		"      p.code,\n" +
    		getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + "," +
    		"       sd.sizedefinition_id,\n" +
    		"      sd.code,\n" +
    		getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) + "," +
    		"       fm.finishingmethod_id,\n" +
    		"      fm.code,\n" +
    		getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + "," +
    		"        cbc.scanningworkstation_id,\n" +
    		"       ws.code,\n" +
    		"       cbc.sterilizationrun_id,\n" +
    		"       cbc.systemuser_id,\n" +
    		"       cbc.timestamp\n" +
    		"  from cleanroombatchcontent cbc, \n" +
    		"       uniqueitem ui\n" +
    		"          left outer join uniqueitemnonpool uinp\n" +
    		"               left outer join weareremployment we \n" +
    		"                    left outer join wearer w on w.wearer_id = we.wearer_id\n" +
    		"               on we.weareremployment_id = uinp.weareremployment_id\n" +
    		"          on uinp.uniqueitem_id = ui.uniqueitem_id and ui.poolitem = ?\n" +
    		"          left outer join customer c on c.customer_id = ui.relatedcustomer_id\n" +
    		"          left outer join finishingmethod fm on fm.finishingmethod_id = ui.finishingmethod_id, \n" +
    		"       workstation ws, \n" +
    		"       product p, \n" +
    		"       sizedefinition sd\n" +
    		" where cbc.uniqueitem_id = ui.uniqueitem_id\n" +
    		" and cbc.scanningworkstation_id = ws.workstation_id\n" +
    		" and ui.product_id = p.product_id\n" +
    		" and ui.sizedefinition_id = sd.sizedefinition_id\n";


			// Criteria are appended with AND after the fixed join conditions.
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// pool item flag for non-pool items
			stmt.setInt(1, 2);
			
			if(sqlWhere != null){
				// The overload that takes a start position begins at 2, because placeholder 1 is
				// the pool item flag bound just above.
				this.doBindVariables(2, stmt,sc);
			}
			
			rs = stmt.executeQuery();
			al = new ArrayList<CleanroomBatchContent>(rs.getFetchSize());

			while( rs.next() ){
				int index = 1;
				// Unlike getCollection, index starts at 1 and the id is read through it, so every
				// read follows the select list column by column.
				long id = rs.getLong(index++);
				
				CleanroomBatchContent cleanroombatchcontent= new CleanroomBatchContent(id);
				cleanroombatchcontent.setCleanroomBatch(new CleanroomBatch(rs.getLong(index++)));
				UniqueItem ui = new UniqueItemNonPool(rs.getLong(index++));
				ui.setPrimaryID(rs.getString(index++));
				// A NULL relatedcustomer_id reads as 0 and gives Customer(0) with a null name
				// rather than no customer. A missing wearer employment link below is handled the
				// same way.
				ui.setRelatedCustomer(new Customer(rs.getLong(index++)));
				ui.getRelatedCustomer().setName(rs.getString(index++));
				
				ui.setLastWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(index++)));
				ui.getLastWearerEmploymentLink().setWearerName(rs.getString(index++));
				
				ui.setProduct(new Product(rs.getLong(index++)));
				ui.getProduct().setCode(rs.getString(index++));
				ui.getProduct().setDescription(rs.getString(index++));

				ui.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				ui.getSizeDefinition().setCode(rs.getString(index++));
				ui.getSizeDefinition().setDescription(rs.getString(index++));
				
				// Finishing method is the one optional join checked here. With the fm id in column
				// 15, index stands at 16 after the read. On NULL, index += 2 moves it to 18, the
				// scanningworkstation_id column, so the workstation reads stay aligned with their
				// columns.
				long fmId = rs.getLong(index++);
				if(!rs.wasNull()){
					ui.setFinishingMethod(new FinishingMethod(fmId));
					ui.getFinishingMethod().setCode(rs.getString(index++));
					ui.getFinishingMethod().setDescription(rs.getString(index++));
				} else {
					index += 2;
				}
				
				cleanroombatchcontent.setUniqueItem(ui);
				
				cleanroombatchcontent.setScanningWorkstation(new Workstation(rs.getLong(index++)));
				cleanroombatchcontent.getScanningWorkstation().setCode(rs.getString(index++));
				
				// A NULL run becomes SterilizationRun(-1L). Callers of this method therefore
				// always get a run object, with id -1 when none is assigned, unlike getCollection
				// and loadInfo.
				long srid = rs.getLong(index++);
				if (!rs.wasNull())
					cleanroombatchcontent.setSterilizationRun(new SterilizationRun(srid));
				else
					cleanroombatchcontent.setSterilizationRun(new SterilizationRun(-1L));
				
				cleanroombatchcontent.setSystemUserID(rs.getLong(index++));
				cleanroombatchcontent.setTimestamp(rs.getTimestamp(index++));
				
				al.add(cleanroombatchcontent);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
					DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		
		return al;
	}

	/**
	 * Fills an existing object from the LOAD statement prepared by the caller; only the id is
	 * bound. Reads start at column 2 because column 1 is the id the object already holds. A
	 * missing row raises an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND as vendor
	 * code.
	 */
	public void loadInfo(PreparedStatement stmt, CleanroomBatchContent cleanroombatchcontent) throws Exception 
	{	
		int index = 1;
		ResultSet rs = null;
	
		try{
			// The LOAD text has a single placeholder, the content id.
			stmt.setLong(1, cleanroombatchcontent.getID());
			rs = stmt.executeQuery();
					
			if (rs.next()){	
				index = 2;
				cleanroombatchcontent.setCleanroomBatch(new CleanroomBatch(rs.getLong(index++)));
				cleanroombatchcontent.setUniqueItem(new UniqueItemNonPool(rs.getLong(index++)));
				cleanroombatchcontent.setScanningWorkstation(new Workstation(rs.getLong(index++)));
				cleanroombatchcontent.setProductWeight(rs.getDouble(index++));
				// Same NULL-aware reads as in getCollection, except that a NULL sterilization run
				// below is set to null explicitly.
				long cleanroomBatchContentId = rs.getLong(index++);
				if (rs.wasNull())
					cleanroombatchcontent.setCleanroomBatchCustomer(null);
				else
					cleanroombatchcontent.setCleanroomBatchCustomer(new CleanroomBatchCustomer(cleanroomBatchContentId));
				cleanroombatchcontent.setCustomerContainer(rs.getString(index++));
				cleanroombatchcontent.setInscanRecord(new Scan(rs.getLong(index++)));
				long outscanRecordId = rs.getLong(index++);
				if (rs.wasNull())
					cleanroombatchcontent.setOutscanRecord(null);
				else
					cleanroombatchcontent.setOutscanRecord(new Scan(outscanRecordId));
				long id = rs.getLong(index++);
				if (rs.wasNull())
					cleanroombatchcontent.setSterilizationRun(null);
				else
					cleanroombatchcontent.setSterilizationRun(new SterilizationRun(id));
				
				java.sql.Date sterilizationDate = rs.getDate(index++);
				if (rs.wasNull())
					cleanroombatchcontent.setRequiredSterilizationDate(null);
				else
					cleanroombatchcontent.setRequiredSterilizationDate(sterilizationDate);
				
				cleanroombatchcontent.setSystemUserID(rs.getLong(index++));
				cleanroombatchcontent.setTimestamp(rs.getTimestamp(index++));

			}else{
				// Only the vendor code carries information; createOrStore uses the same pattern
				// when an update matches no row.
				SQLException sqlEWNDF = new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				throw sqlEWNDF; 
			}
		}finally{
			// Only the result set is closed here; the statement was prepared by the caller, which
			// closes it.
			DbUtils.close(rs);
		}			
	}

	/**
	 * Completes the id-only unique item set by loadInfo by loading its full record through the
	 * inherited genericLoadInfo. The content row itself is not reloaded.
	 */
	public void loadDetails(CleanroomBatchContent cleanroombatchcontent) throws ServerArchipelException 
	{
		this.genericLoadInfo(cleanroombatchcontent.getUniqueItem(), UniqueItem.class);
	}

	/**
	 * Shared body of create and store. Both SQL strings list the same twelve data columns in the
	 * same order; only the position of the id differs. For create the next id comes from
	 * getTableNextID and is bound at 1, so data starts at 2. For store, data starts at 1 and the
	 * id is bound last, at 13. The given user id and the current time are written on every call.
	 */
	public long createOrStore(PreparedStatement stmt, CleanroomBatchContent cleanroombatchcontent, long sysUserID, boolean createOperation) throws Exception 					
	{
		long id = 0;
		int index = 1;

		if(createOperation)
		{
			try {
				// Any failure to get the next id, whatever its type, is replaced by an
				// SQLException with a localized message, and the original exception is not
				// attached.
				id = this.getTableNextID(Transaction.getConnection(), "CLEANROOMBATCHCONTENT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			// The new id is set on the object before the insert runs, so it stays set even if
			// executeUpdate then fails.
			cleanroombatchcontent.setID(id);

			stmt.setLong(1, cleanroombatchcontent.getID());

			// Shifts the data columns to start at position 2, after the id.
			index++;
		}
		
		// Batch, unique item and workstation are required. A null reference here throws
		// NullPointerException before anything is executed.
		stmt.setLong(index++, cleanroombatchcontent.getCleanroomBatch().getID());
		stmt.setLong(index++, cleanroombatchcontent.getUniqueItem().getID());
		stmt.setLong(index++, cleanroombatchcontent.getScanningWorkstation().getID());				
		stmt.setDouble(index++, cleanroombatchcontent.getProductWeight());
		
		// Each optional reference is written as a typed SQL NULL when absent, otherwise as its id.
		if(cleanroombatchcontent.getCleanroomBatchCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, cleanroombatchcontent.getCleanroomBatchCustomer().getID());
		
		if (cleanroombatchcontent.getCustomerContainer() == null)
			stmt.setNull(index++, Types.VARCHAR);
		else
		    stmt.setString(index++, cleanroombatchcontent.getCustomerContainer()); 
		
		if(cleanroombatchcontent.getInscanRecord() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, cleanroombatchcontent.getInscanRecord().getID());
		
		if(cleanroombatchcontent.getOutscanRecord() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, cleanroombatchcontent.getOutscanRecord().getID());
		
		if(cleanroombatchcontent.getSterilizationRun() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, cleanroombatchcontent.getSterilizationRun().getID());
		
		if (cleanroombatchcontent.getRequiredSterilizationDate()==null)
			stmt.setNull(index++, Types.DATE);
		else 
			stmt.setDate(index++, cleanroombatchcontent.getRequiredSterilizationDate());

		// The user id comes from the caller, unlike the bulk update methods further down, which
		// take it from the session profile.
		stmt.setLong(index++, sysUserID);
		// The stored TIMESTAMP is the server clock at binding time, not the timestamp held by the
		// object.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()) );
		
		// Store only: the content id fills the thirteenth placeholder, in the WHERE clause.
		if(!createOperation)
			stmt.setLong(index++, cleanroombatchcontent.getID());

		int rows = stmt.executeUpdate();
		// A create that inserts nothing is not checked. For store, zero updated rows means no row
		// with that id exists, and this is reported as NO_DATA_FOUND.
		if ((!createOperation) && (rows == 0))
		{
			SQLException sqlEWNDF = new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		    throw sqlEWNDF; 
		}

		// Returns the new id for create and 0 for store; store discards it.
		return id;
	}

	public long create(PreparedStatement stmt, CleanroomBatchContent cleanroombatchcontent, long sysUserID) throws Exception {
		return this.createOrStore(stmt, cleanroombatchcontent, sysUserID, true);
	}

	public void store(PreparedStatement stmt, CleanroomBatchContent cleanroombatchcontent, long sysUserID) throws Exception {
		this.createOrStore(stmt, cleanroombatchcontent, sysUserID, false);
	}

	/**
	 * Counts the content rows of one batch. COUNT(*) without GROUP BY returns exactly one row, 0
	 * for an empty batch. An SQL failure also ends in 0 if the handler returns.
	 */
	public int countBatchContent(CleanroomBatch batch) throws ServerArchipelException{
		String sql= "SELECT COUNT(*) FROM CLEANROOMBATCHCONTENT CBC " +
				"WHERE CBC.CLEANROOMBATCH_ID = ?";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, batch.getID());
			rs = stmt.executeQuery();
			if(!rs.next())
				return 0; //if none exists
			return rs.getInt(1);
		}
		catch(SQLException e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
	
	/**
	 * Returns the flags, with id and code only, attached to the unique item of one content row. A
	 * content row without a unique item gives an empty list. Unlike most methods here, an
	 * SQLException reaches the caller directly, though the statement is still closed in finally.
	 */
	public List<Flag> getFlagsForCleanroomBatchContent(CleanroomBatchContent cbc) throws SQLException{
		List<Flag> flags = new ArrayList<Flag>();
		
		String sql = "SELECT F.FLAG_ID, F.CODE\n" +
				"  FROM UNIQUEITEMFLAG UIF, UNIQUEITEM UI, FLAG F, CLEANROOMBATCHCONTENT CBC\n" +
				" WHERE UIF.Uniqueitem_Id = UI.UNIQUEITEM_ID\n" +
				"   AND F.FLAG_ID = UIF.FLAG_ID\n" +
				"   AND CBC.Uniqueitem_Id = UI.Uniqueitem_Id\n" +
				"   AND CBC.CLEANROOMBATCHCONTENT_ID = ?";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Flag flag = null;
		
		try{
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, cbc.getID());
			rs = stmt.executeQuery();
			while(rs.next()){
				flag = new Flag(rs.getLong(1));
				flag.setCode(rs.getString(2));
				flags.add(flag);
			}			
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return flags;
	}
	
	
	/**
	 * Maps the three supported criteria property names to column names. Any other name throws
	 * IllegalArgumentException, and a null name throws NullPointerException from equals. Matching
	 * is case-sensitive, so names must be upper case exactly as written.
	 */
	public String getDBColumnByProperty(String property) {
	    if (property.equals("CLEANROOMBATCH"))
	        return "CLEANROOMBATCH_ID";
	    else if (property.equals("UNIQUEITEM"))
	        return "UNIQUEITEM_ID";
	    else if (property.equals("CLEANROOMBATCHCUSTOMER"))
	        return "CLEANROOMBATCHCUSTOMER_ID";
	    else 
	        throw new IllegalArgumentException ("Wrong property : " + property);
	    }

	/**
	 * The column order here is the read order in getCollection. The trailing "where 0=0" is always
	 * true and lets getCollection append " AND " plus criteria without further checks.
	 */
	private static String getSQLSelectAll(){
		return  " select " + "CLEANROOMBATCHCONTENT_ID, CLEANROOMBATCH_ID, UNIQUEITEM_ID, SCANNINGWORKSTATION_ID,  " +
				"PRODUCTWEIGHT, CLEANROOMBATCHCUSTOMER_ID, CUSTOMERCONTAINER, INSCANRECORD_ID, OUTSCANRECORD_ID, " +
				"STERILIZATIONRUN_ID, REQUIREDSTERILIZATIONDATE, SYSTEMUSER_ID, TIMESTAMP " +
				" from " + "CLEANROOMBATCHCONTENT"+
				"  where 0=0";
	}
	
	/**
	 * Same thirteen columns as getSQLSelectAll, restricted by id for loadInfo.
	 */
	private static String getSQLSelectOneRecord(){
		return  " select " + "CLEANROOMBATCHCONTENT_ID, CLEANROOMBATCH_ID, UNIQUEITEM_ID, SCANNINGWORKSTATION_ID, " +
				"PRODUCTWEIGHT, CLEANROOMBATCHCUSTOMER_ID, CUSTOMERCONTAINER, INSCANRECORD_ID, OUTSCANRECORD_ID, " +
				"STERILIZATIONRUN_ID, REQUIREDSTERILIZATIONDATE, SYSTEMUSER_ID, TIMESTAMP " +
				" from " + "CLEANROOMBATCHCONTENT"+
				"  where CLEANROOMBATCHCONTENT_ID = ? ";
	}

	/**
	 * getParams(13) provides the value placeholders. Their number must equal the thirteen listed
	 * columns and the bindings made by createOrStore in create mode.
	 */
	private static String getSQLInsert(){
		return  " insert into " + "CLEANROOMBATCHCONTENT" + "  (" + "CLEANROOMBATCHCONTENT_ID, CLEANROOMBATCH_ID, UNIQUEITEM_ID, " +
				"SCANNINGWORKSTATION_ID, PRODUCTWEIGHT, CLEANROOMBATCHCUSTOMER_ID, CUSTOMERCONTAINER, INSCANRECORD_ID, OUTSCANRECORD_ID, " +
				" STERILIZATIONRUN_ID, REQUIREDSTERILIZATIONDATE, SYSTEMUSER_ID, TIMESTAMP " +
				")" + "  values ( " + getParams(13) + " )";
	}

	/**
	 * Twelve SET placeholders followed by the id; createOrStore binds them in this order.
	 */
	private static String getSQLUpdate(){
		return  " update " + "CLEANROOMBATCHCONTENT" + "  set "
        	+ " "+ "CLEANROOMBATCH_ID" + " = ?,"
			+ " "+ "UNIQUEITEM_ID" + " = ?,"
			+ " "+ "SCANNINGWORKSTATION_ID" + " = ?,"
			+ " "+ "PRODUCTWEIGHT" + " = ?,"
			+ " "+ "CLEANROOMBATCHCUSTOMER_ID" + " = ?,"
			+ " "+ "CUSTOMERCONTAINER" + " = ?,"
			+ " "+ "INSCANRECORD_ID" + " = ?,"
			+ " "+ "OUTSCANRECORD_ID" + " = ?,"
			+ " "+ "STERILIZATIONRUN_ID" + " = ?,"
			+ " "+ "REQUIREDSTERILIZATIONDATE" + " = ?,"
			+ " "+ "SYSTEMUSER_ID" + " = ?,"
			+ " "+ "TIMESTAMP" + " = ? "
			+ " where " + "CLEANROOMBATCHCONTENT_ID" + " = ? ";
	}
	
	/**
	 * Used through the inherited REMOVE field; only the id is bound.
	 */
	private static String getSQLDelete(){
		return  " delete from " + "CLEANROOMBATCHCONTENT" + " where " + "CLEANROOMBATCHCONTENT_ID" + " = ? ";
	}

	/**
	 * FOR UPDATE locks the selected row until the current transaction ends and returns the audit
	 * pair last written by createOrStore.
	 */
	private static String getLockAndGetUpdateInfo(){
		return  " select " + "SYSTEMUSER_ID, TIMESTAMP from CLEANROOMBATCHCONTENT" + " where " + "CLEANROOMBATCHCONTENT_ID" + " = ? for update ";
	}

	/**
	 * Builds one summary row per customer, department, distribution point, delivery date, parent
	 * product and finishing method of a batch, with four totals: count in, count out, scan in and
	 * scan out. Five UNION branches each fill one total and put zeros in the others, and the outer
	 * GROUP BY sums them into a single row per key. After each row is read,
	 * setTotalForDeliveryDate adds totals across batches for the same distribution point and date.
	 */
	public List<DTOCleanroomBatchDetails> getCleanroomBatchSummary(long cleanroomBatchID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCleanroomBatchDetails> al = null;
		
		try {
			
			// Branch 1 takes count out from deliveries that match count content. Branch 2 takes
			// count out from deliveries linked through the batch customer, with no count content
			// needed. Branch 3 sums count content quantities. Branches 4 and 5 count scanned
			// content that has an inscan or an outscan record. Because UNION drops identical rows,
			// a delivery reported identically by branches 1 and 2 is summed once.
			String sqlStatement = "select products.customerid,\n" +
						"       products.customerno,\n" +
						"       products.customername,\n" +
						"       products.departid,\n" +
						"       products.departnumber,\n" +
						"       products.departdescr,\n" +
						"       products.distrpointid,\n" +
						"       products.distrpointnumber,\n" +
						"       products.distrpointdesc,\n" +
						"       products.deldate,\n" +
						"       products.parentid,\n" +
						"       products.parentprodcode,\n" +
						"       products.parentproddesc,\n" +
						"       products.finishmethid,\n" +
						"       products.finishmethcode,\n" +
						"       products.finishmethdesc,\n" +
						"       sum(products.countin),\n" +
						"       sum(products.COUNTOUT),\n" +
						"       sum(scanin),\n" +
						"       sum(scanout)\n" +
						"  from (select CUSTL.CUSTOMER_ID           customerid,\n" +
						"               CUSTL.CUSTOMERNUMBER customerno,\n" +
						"               CUSTL.NAME customername,\n" +
						"                D.DEPARTMENT_ID departid,\n" +
						"               D.DEPARTMENTNUMBER departnumber,\n" +
						"               D.DESCRIPTION departdescr,\n" +
						"               DPL.DISTRIBUTIONPOINT_ID    distrpointid,\n" +
						"               DPL.DISTRIBUTIONPOINTNUMBER distrpointnumber,\n" +
						"               DPL.DESCRIPTION distrpointdesc,\n" +
						"               CRBCUST.DELIVERYDATE        deldate,\n" +
						"               P.PARENTPRODUCT_ID PARENTID,\n" +
						"               PP.CODE parentprodcode,\n" +
						"               (select DESCRIPTION\n" +
						"                  from PRODUCT_DESC\n" +
						"                 where PRODUCT_DESC.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"                   and LANGUAGE_ID = ?)  parentproddesc,\n" +
						"               \n" +
						"               FM.FINISHINGMETHOD_ID finishmethid,\n" +
						"               FM.CODE finishmethcode,\n" +
						"               (select DESCRIPTION\n" +
						"                  from FINISHINGMETHOD_DESC\n" +
						"                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID =\n" +
						"                       FM.FINISHINGMETHOD_ID\n" +
						"                   and LANGUAGE_ID = ?) finishmethdesc,\n" +
						"              \n" +
						"               0 countin,\n" +
						"               CCD.QUANTITY COUNTOUT,\n" +
						"               0 scanin,\n" +
						"               0 scanout\n" +
						"          from CLEANROOMBATCHCOUNTCONTENT CBCONT\n" +
						"          join CLEANROOMBATCHCUSTOMER CRBCUST\n" +
						"            on CBCONT.CLEANROOMBATCHCUSTOMER_ID =\n" +
						"               CRBCUST.CLEANROOMBATCHCUSTOMER_ID\n" +
						"          join DISTRIBUTIONPOINT_LINK DPL\n" +
						"            on CRBCUST.DISTRIBUTIONPOINT_LINK_ID =\n" +
						"               DPL.DISTRIBUTIONPOINT_LINK_ID\n" +
						"          join DEPARTMENT_LINK D\n" +
						"            on DPL.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID\n" +
						"          join CUSTOMER_LINK CUSTL\n" +
						"            on D.CUSTOMER_LINK_ID = CUSTL.CUSTOMER_LINK_ID\n" +
						"          join PRODUCT P\n" +
						"            on CBCONT.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
						"          join PRODUCT PP\n" +
						"            on PP.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"        \n" +
						"          join FINISHINGMETHOD FM\n" +
						"            on FM.FINISHINGMETHOD_ID = CBCONT.FINISHINGMETHOD_ID\n" +
						"          join CLEANCOUNTDELIVERY CCD\n" +
						"            on CCD.DISTRIBUTIONPOINT_ID = DPL.DISTRIBUTIONPOINT_ID\n" +
						"           and CCD.DELIVERYDATE = CRBCUST.DELIVERYDATE\n" +
						"           and CCD.PRODUCT_ID = P.PRODUCT_ID\n" +
						"           and CCD.FINISHINGMETHOD_ID = CBCONT.FINISHINGMETHOD_ID\n" +
						"         where CRBCUST.CLEANROOMBATCH_ID = ?\n" +
						"           and CCD.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID\n" +
						"         group by CUSTL.CUSTOMER_ID,\n" +
						"                  CUSTL.CUSTOMERNUMBER,\n" +
						"                  CUSTL.NAME,\n" +
						"                  DPL.DISTRIBUTIONPOINT_ID,\n" +
						"                  DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"                  DPL.DESCRIPTION,\n" +
						"                  CRBCUST.DELIVERYDATE,\n" +
 						"                  PP.CODE,\n"+
						"                  P.PARENTPRODUCT_ID,\n" +
						"                  FM.CODE,\n" +
						"                  FM.FINISHINGMETHOD_ID,\n" +
						"                  D.DEPARTMENT_ID,\n" +
						"                  D.DEPARTMENTNUMBER,\n" +
						"                  D.DESCRIPTION,\n" +
						"                  CCD.QUANTITY\n" +
						"        union\n" +
						"        select CUSTL.CUSTOMER_ID customer1,\n" +
						"               CUSTL.CUSTOMERNUMBER,\n" +
						"               CUSTL.NAME,\n" +
						"                DEPL.DEPARTMENT_ID,\n" +
						"               DEPL.DEPARTMENTNUMBER,\n" +
						"               DEPL.DESCRIPTION,\n" +
						"               DPL.DISTRIBUTIONPOINT_ID,\n" +
						"               DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"               DPL.DESCRIPTION,\n" +
						"               CRBCUST.DELIVERYDATE,\n" +
						"               P.PARENTPRODUCT_ID PARENTID,\n" +
						"               PP.CODE,\n" +
						"               (select DESCRIPTION\n" +
						"                  from PRODUCT_DESC\n" +
						"                 where PRODUCT_DESC.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"                   and LANGUAGE_ID = ?),\n" +
						"               FM.FINISHINGMETHOD_ID,\n" +
						"               FM.CODE,\n" +
						"               (select DESCRIPTION\n" +
						"                  from FINISHINGMETHOD_DESC\n" +
						"                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID =\n" +
						"                       FM.FINISHINGMETHOD_ID\n" +
						"                   and LANGUAGE_ID = ?),\n" +
						"              \n" +
						"               0 countin,\n" +
						"               CCD.QUANTITY COUNTOUT,\n" +
						"               0 scanin,\n" +
						"               0 scanout\n" +
						"          from CLEANCOUNTDELIVERY     CCD,\n" +
						"               DISTRIBUTIONPOINT_LINK DPL,\n" +
						"               PRODUCT                P,\n" +
						"               SIZEDEFINITION         SD,\n" +
						"               FINISHINGMETHOD        FM,\n" +
						"               CUSTOMER_LINK          CUSTL,\n" +
						"               DEPARTMENT_LINK        DEPL,\n" +
						"               CLEANROOMBATCHCUSTOMER CRBCUST,\n" +
				        "               PRODUCT                PP\n" +						
						"         where CCD.CLEANROOMBATCH_ID = ?\n" +
						"           and CCD.DISTRIBUTIONPOINT_ID = DPL.DISTRIBUTIONPOINT_ID\n" +
						"           and CCD.PRODUCT_ID = P.PRODUCT_ID\n" +
						"           and CCD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\n" +
						"           and DPL.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_LINK_ID\n" +
						"           and DEPL.CUSTOMER_LINK_ID = CUSTL.CUSTOMER_LINK_ID\n" +
						"           and CRBCUST.CLEANROOMBATCH_ID = CCD.CLEANROOMBATCH_ID\n" +
						"           and CRBCUST.DISTRIBUTIONPOINT_LINK_ID =\n" +
						"               DPL.DISTRIBUTIONPOINT_LINK_ID\n" +
						"           and CRBCUST.DELIVERYDATE = CCD.DELIVERYDATE\n" +
						"           and PP.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"           and CCD.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID\n" +
						"         group by CUSTL.CUSTOMER_ID,\n" +
						"                  CUSTL.CUSTOMERNUMBER,\n" +
						"                  CUSTL.NAME,\n" +
						"                  DPL.DISTRIBUTIONPOINT_ID,\n" +
						"                  DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"                  DPL.DESCRIPTION,\n" +
						"                  CRBCUST.DELIVERYDATE,\n" +
 						"                  PP.CODE,\n"+
						"                  P.PARENTPRODUCT_ID,\n" +
						"                  FM.CODE,\n" +
						"                  FM.FINISHINGMETHOD_ID,\n" +
						"                  DEPL.DEPARTMENT_ID,\n" +
						"                  DEPL.DEPARTMENTNUMBER,\n" +
						"                  DEPL.DESCRIPTION,\n" +
						"                  CCD.QUANTITY\n" +
						"        \n" +
						"        union\n" +
						"        \n" +
						"        select CUSTL.CUSTOMER_ID customer1,\n" +
						"               CUSTL.CUSTOMERNUMBER,\n" +
						"               CUSTL.NAME,\n" +
						"                D.DEPARTMENT_ID,\n" +
						"               D.DEPARTMENTNUMBER,\n" +
						"               D.DESCRIPTION,\n" +
						"               DPL.DISTRIBUTIONPOINT_ID,\n" +
						"               DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"               DPL.DESCRIPTION,\n" +
						"               CRBCUST.DELIVERYDATE,\n" +
						"               P.PARENTPRODUCT_ID PARENTID,\n" +
						"               PP.CODE,\n" +
						"               (select DESCRIPTION\n" +
						"                  from PRODUCT_DESC\n" +
						"                 where PRODUCT_DESC.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"                   and LANGUAGE_ID = ?),\n" +
						"               FM.FINISHINGMETHOD_ID,\n" +
						"               FM.CODE,\n" +
						"               (select DESCRIPTION\n" +
						"                  from FINISHINGMETHOD_DESC\n" +
						"                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID =\n" +
						"                       FM.FINISHINGMETHOD_ID\n" +
						"                   and LANGUAGE_ID = ?),\n" +
						"              \n" +
						"               \n" +
						"               sum(CBCONT.QUANTITY) as COUNTIN,\n" +
						"               0 as COUNTOUT,\n" +
						"               0 scanin,\n" +
						"               0 scanout\n" +
						"          from CLEANROOMBATCHCOUNTCONTENT CBCONT\n" +
						"          join CLEANROOMBATCHCUSTOMER CRBCUST\n" +
						"            on CBCONT.CLEANROOMBATCHCUSTOMER_ID =\n" +
						"               CRBCUST.CLEANROOMBATCHCUSTOMER_ID\n" +
						"          join DISTRIBUTIONPOINT_LINK DPL\n" +
						"            on CRBCUST.DISTRIBUTIONPOINT_LINK_ID =\n" +
						"               DPL.DISTRIBUTIONPOINT_LINK_ID\n" +
						"          join DEPARTMENT_LINK D\n" +
						"            on DPL.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID\n" +
						"          join CUSTOMER_LINK CUSTL\n" +
						"            on D.CUSTOMER_LINK_ID = CUSTL.CUSTOMER_LINK_ID\n" +
						"          join PRODUCT P\n" +
						"            on CBCONT.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
						"          join PRODUCT PP\n" +
						"            on PP.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"        \n" +
						"          join FINISHINGMETHOD FM\n" +
						"            on FM.FINISHINGMETHOD_ID = CBCONT.FINISHINGMETHOD_ID\n" +
						"         where CRBCUST.CLEANROOMBATCH_ID = ?\n" +
						"         group by CUSTL.CUSTOMER_ID,\n" +
						"                  CUSTL.CUSTOMERNUMBER,\n" +
						"                  CUSTL.NAME,\n" +
						"                  DPL.DISTRIBUTIONPOINT_ID,\n" +
						"                  DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"                  DPL.DESCRIPTION,\n" +
						"                  CRBCUST.DELIVERYDATE,\n" +
 						"                  PP.CODE,\n"+
						"                  P.PARENTPRODUCT_ID,\n" +
						"                  FM.CODE,\n" +
						"                  FM.FINISHINGMETHOD_ID,\n" +
						"                  D.DEPARTMENT_ID,\n" +
						"                  D.DEPARTMENTNUMBER,\n" +
						"                  D.DESCRIPTION\n" +
						"        \n" +
						"        union\n" +
						"        select CUSTL.CUSTOMER_ID customer1,\n" +
						"               CUSTL.CUSTOMERNUMBER,\n" +
						"               CUSTL.NAME,\n" +
						"                DEPL.DEPARTMENT_ID,\n" +
						"               DEPL.DEPARTMENTNUMBER,\n" +
						"               DEPL.DESCRIPTION,\n" +
						"               DPL.DISTRIBUTIONPOINT_ID,\n" +
						"               DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"               DPL.DESCRIPTION,\n" +
						"               CRBCUST.DELIVERYDATE,\n" +
						"               P.PARENTPRODUCT_ID PARENTID,\n" +
						"               PP.CODE,\n" +
						"               (select DESCRIPTION\n" +
						"                  from PRODUCT_DESC\n" +
						"                 where PRODUCT_DESC.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"                   and LANGUAGE_ID = ?),\n" +
						"               FM.FINISHINGMETHOD_ID,\n" +
						"               FM.CODE,\n" +
						"               (select DESCRIPTION\n" +
						"                  from FINISHINGMETHOD_DESC\n" +
						"                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID =\n" +
						"                       FM.FINISHINGMETHOD_ID\n" +
						"                   and LANGUAGE_ID = ?),\n" +
						"              \n" +
						"               0  countin,\n" +
						"               0  COUNTOUT,\n" +
						"               count(1)  scanin,\n" +
						"               0  scanout\n" +
						"          from CLEANROOMBATCHCONTENT CRBCONT\n" +
						"          left outer join UNIQUEITEM UI\n" +
						"            on CRBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n" +
						"          left outer join RAGGEDITEM RI\n" +
						"            on CRBCONT.RAGGEDITEM_ID = RI.RAGGEDITEM_ID\n" +
						"          join CLEANROOMBATCHCUSTOMER CRBCUST\n" +
						"            on CRBCONT.CLEANROOMBATCHCUSTOMER_ID =\n" +
						"               CRBCUST.CLEANROOMBATCHCUSTOMER_ID\n" +
						"          join DISTRIBUTIONPOINT_LINK DPL\n" +
						"            on DPL.DISTRIBUTIONPOINT_LINK_ID =\n" +
						"               CRBCUST.DISTRIBUTIONPOINT_LINK_ID\n" +
						"          join DEPARTMENT_LINK DEPL\n" +
						"            on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID\n" +
						"          join CUSTOMER_LINK CUSTL\n" +
						"            on CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID\n" +
						"          join PRODUCT P\n" +
						"            on P.PRODUCT_ID = NVL(UI.PRODUCT_ID, RI.Product_Link_Id)\n" +
						"          join PRODUCT PP\n" +
						"            on PP.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"          join FINISHINGMETHOD FM\n" +
				        "            on FM.FINISHINGMETHOD_ID =\n" +
				        "               nvl(UI.FINISHINGMETHOD_ID,\n" +
				        "                   (select WI.FINISHINGMETHOD_ID\n" +
				        "                      from WEAREREMPLOYMENT WE, WEARERINVENTORY WI\n" +
				        "                     where WE.WEAREREMPLOYMENT_ID = WI.WEARERINVENTORY_ID\n" +
				        "                       and RI.WEAREREMPLOYMENT_LINK_ID =\n" +
				        "                           WE.WEAREREMPLOYMENT_ID))\n" +
						"          join SCAN INSCAN\n" +
				        "            on INSCAN.SCAN_ID = CRBCONT.INSCANRECORD_ID\n" +
						"         where CRBCUST.CLEANROOMBATCH_ID = ?\n" +
						"         group by CUSTL.CUSTOMER_ID,\n" +
						"                  CUSTL.CUSTOMERNUMBER,\n" +
						"                  CUSTL.NAME,\n" +
						"                  DPL.DISTRIBUTIONPOINT_ID,\n" +
						"                  DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"                  DPL.DESCRIPTION,\n" +
						"                  CRBCUST.DELIVERYDATE,\n" +
						"                  \n" +
 						"                  PP.CODE,\n"+
						"                  P.PARENTPRODUCT_ID,\n" +
						"                  FM.CODE,\n" +
						"                  FM.FINISHINGMETHOD_ID,\n" +
						"                  DEPL.DEPARTMENT_ID,\n" +
						"                  DEPL.DEPARTMENTNUMBER,\n" +
						"                  DEPL.DESCRIPTION\n" +
						"        union\n" +
						"        \n" +
						"        select CUSTL.CUSTOMER_ID customer1,\n" +
						"               CUSTL.CUSTOMERNUMBER,\n" +
						"               CUSTL.NAME,\n" +
						"               DEPL.DEPARTMENT_ID,\n" +
						"               DEPL.DEPARTMENTNUMBER,\n" +
						"               DEPL.DESCRIPTION,\n" +
						"               DPL.DISTRIBUTIONPOINT_ID,\n" +
						"               DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"               DPL.DESCRIPTION,\n" +
						"               CRBCUST.DELIVERYDATE,\n" +
						"               P.PARENTPRODUCT_ID PARENTID,\n" +
						"               PP.CODE,\n" +
						"               (select DESCRIPTION\n" +
						"                  from PRODUCT_DESC\n" +
						"                 where PRODUCT_DESC.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"                   and LANGUAGE_ID = ?),\n" +
						"               \n" +
						"               FM.FINISHINGMETHOD_ID,\n" +
						"               FM.CODE,\n" +
						"               (select DESCRIPTION\n" +
						"                  from FINISHINGMETHOD_DESC\n" +
						"                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID =\n" +
						"                       FM.FINISHINGMETHOD_ID\n" +
						"                   and LANGUAGE_ID = ?),\n" +
						"               \n" +
						"               0  countin,\n" +
						"               0  COUNTOUT,\n" +
						"               0 scanin,\n" +
						"               count(1) scanout\n" +
						"          from CLEANROOMBATCHCONTENT CRBCONT\n" +
						"          left outer join UNIQUEITEM UI\n" +
						"            on CRBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n" +
						"          left outer join RAGGEDITEM RI\n" +
						"            on CRBCONT.RAGGEDITEM_ID = RI.RAGGEDITEM_ID\n" +
						"          join CLEANROOMBATCHCUSTOMER CRBCUST\n" +
						"            on CRBCONT.CLEANROOMBATCHCUSTOMER_ID =\n" +
						"               CRBCUST.CLEANROOMBATCHCUSTOMER_ID\n" +
						"          join DISTRIBUTIONPOINT_LINK DPL\n" +
						"            on DPL.DISTRIBUTIONPOINT_LINK_ID =\n" +
						"               CRBCUST.DISTRIBUTIONPOINT_LINK_ID\n" +
						"          join DEPARTMENT_LINK DEPL\n" +
						"            on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID\n" +
						"          join CUSTOMER_LINK CUSTL\n" +
						"            on CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID\n" +
						"          join PRODUCT P\n" +
						"            on P.PRODUCT_ID = NVL(UI.PRODUCT_ID, RI.Product_Link_Id)\n" +
						"          join PRODUCT PP\n" +
						"            on PP.PRODUCT_ID = P.PARENTPRODUCT_ID\n" +
						"          join FINISHINGMETHOD FM\n" +
						"            on FM.FINISHINGMETHOD_ID =\n" +
			        	"               nvl(UI.FINISHINGMETHOD_ID,\n" +
    					"    \t\t\t\t\t\t(select DS.FINISHINGMETHOD_ID \n" +
       					"       \t\t\t\t\tfrom DELIVERYSCAN    DS, \n" +
          				"          \t\t\t\t \tUNIQUEITEM_LINK UIL, \n" +
           				"           \t\t\t\tCLEANROOMBATCH  CB \n" +
     					"     \t\t\t\t\t\twhere DS.UNIQUEITEM_LINK_ID = UIL.UNIQUEITEM_LINK_ID \n" +
      					"      \t\t\t\t\t\t\tand UIL.RAGGEDITEM_ID = RI.RAGGEDITEM_ID \n" +
      					"      \t\t\t\t\t\t\tand DS.BATCHNUMBER = CB.CLEANROOMBATCHNUMBER \n" +
      					"      \t\t\t\t\t\t\tand CB.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID))\n" +
						"          join SCAN OUTSCAN\n" +
				        "            on OUTSCAN.SCAN_ID = CRBCONT.OUTSCANRECORD_ID\n" +
						"         where CRBCUST.CLEANROOMBATCH_ID = ?\n" +
						"         group by CUSTL.CUSTOMER_ID,\n" +
						"                  CUSTL.CUSTOMERNUMBER,\n" +
						"                  CUSTL.NAME,\n" +
						"                  DPL.DISTRIBUTIONPOINT_ID,\n" +
						"                  DPL.DISTRIBUTIONPOINTNUMBER,\n" +
						"                  DPL.DESCRIPTION,\n" +
						"                  CRBCUST.DELIVERYDATE,\n" +
						"                  \n" +
 						"                  PP.CODE,\n"+
						"                  P.PARENTPRODUCT_ID,\n" +
						"                  \n" +
						"                  FM.CODE,\n" +
						"                  FM.FINISHINGMETHOD_ID,\n" +
						"                  DEPL.DEPARTMENT_ID,\n" +
						"                  DEPL.DEPARTMENTNUMBER,\n" +
						"                  DEPL.DESCRIPTION) products\n" +
						" group by products.customerid,\n" +
						"       products.customerno,\n" +
						"       products.customername,\n" +
						"       products.departid,\n" +
						"       products.departnumber,\n" +
						"       products.departdescr,\n" +
						"       products.distrpointid,\n" +
						"       products.distrpointnumber,\n" +
						"       products.distrpointdesc,\n" +
						"       products.deldate,\n" +
						"       products.parentid,\n" +
						"       products.parentprodcode,\n" +
						"       products.parentproddesc,\n" +
						"       products.finishmethid,\n" +
						"       products.finishmethcode,\n" +
						"       products.finishmethdesc\n";

			
			
			// For ragged content, the product comes from RAGGEDITEM.Product_Link_Id. Its finishing
			// method falls back to the wearer inventory in the scan-in branch, but to the delivery
			// scan of this batch in the scan-out branch.
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			// Read inside the try, so a failure to obtain the language also goes to the handler.
			long languageID = getSession().getCurrentLanguage().getID(); 
			
			// Bindings follow the placeholders in the text: for each branch, the parent product
			// description language, the finishing method description language, then the batch id.
			// Five branches times three gives 15 bindings.
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			
			rs = stmt.executeQuery();
			// Created only after the query has run, so a failure before this point leaves al null.
			al = new ArrayList<DTOCleanroomBatchDetails>();

			while( rs.next() ){
				index = 1;
				DTOCleanroomBatchDetails dto = new DTOCleanroomBatchDetails();
				dto.setCustomerID(rs.getLong(index++));
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				dto.setDepartmentID(rs.getLong(index++));
				dto.setDepartmentNo(rs.getInt(index++));
				dto.setDepartmentName(rs.getString(index++));
				dto.setConsPointID(rs.getLong(index++));
				dto.setConsPointNo(rs.getInt(index++));
				dto.setConsPointName(rs.getString(index++));
				dto.setDeliveryDate(rs.getDate(index++));
				
				dto.setParentProductId(rs.getLong(index++));
				dto.setParentProductCode(rs.getString(index++));
				dto.setParentProductDescription(rs.getString(index++));
				
				dto.setFinishingMethodID(rs.getLong(index++));
				dto.setFinishingMethodCode(rs.getString(index++));
				dto.setFinishingMethodDescription(rs.getString(index++));
				
				// The four sums arrive in the order count in, count out, scan in, scan out. For
				// example, a key with 12 inscans, 10 outscans and no counts reads 0, 0, 12, 10,
				// because getInt gives 0 for NULL.
				dto.setCountIn(rs.getInt(index++));
				dto.setCountOut(rs.getInt(index++));
				dto.setScanIn(rs.getInt(index++));
				dto.setScanOut(rs.getInt(index++));
			
				// Runs one further query per summary row. It fills the same dto in place, so its
				// return value is not needed.
				setTotalForDeliveryDate(dto);
				
				al.add(dto);
			}
			// Returns the filled list; the return after the catch is reached only when the handler
			// returns.
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}
	
	/**
	 * Fills the delivery-date totals of one summary row. It looks at every batch customer with the
	 * row's distribution point and delivery date, in batches whose BATCHSTATUS is not 3. For
	 * products whose parent is the row's parent product and that match its finishing method, it
	 * sums scanned-in content, count-in quantities, scanned-out content and clean count
	 * deliveries.
	 */
	private DTOCleanroomBatchDetails setTotalForDeliveryDate(DTOCleanroomBatchDetails dto) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// Each SUM wraps a scalar subquery evaluated once per batch customer row. Count
			// subqueries give 0 when nothing matches; quantity sums give NULL, which SUM skips.
			// Ragged content is matched through RAGGEDITEM.PRODUCT_LINK_ID. Its finishing method
			// comes from the wearer inventory on the scan-in side and from this batch's delivery
			// scan on the scan-out side.
			String sqlStatement = "select\n" +
							" sum((select count(1)\n" +
							"       from CLEANROOMBATCHCONTENT CBCONT\n" +
							"       left outer join UNIQUEITEM UI\n" +
							"         on CBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n" +
							"       left outer join RAGGEDITEM RI\n" +
							"         on CBCONT.RAGGEDITEM_ID = RI.RAGGEDITEM_ID\n" +
							"       join SCAN INSCAN\n" +
							"         on INSCAN.SCAN_ID = CBCONT.INSCANRECORD_ID\n" +
							"      where CBCONT.CLEANROOMBATCHCUSTOMER_ID =\n" +
							"            CBCUST.CLEANROOMBATCHCUSTOMER_ID\n" +
							"        and (UI.PRODUCT_ID in (select prod.product_id from product prod where prod.parentproduct_id = ?) or RI.PRODUCT_LINK_ID " +
							" in (select prod.product_id from product prod where prod.parentproduct_id = ?))\n" +
							"        and (UI.FINISHINGMETHOD_ID = ? or\n" +
							"            (select WI.FINISHINGMETHOD_ID\n" +
							"                from WEAREREMPLOYMENT WE, WEARERINVENTORY WI\n" +
							"               where WE.WEAREREMPLOYMENT_ID = WI.WEARERINVENTORY_ID\n" +
							"                 and RI.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID) = ?))) SCANIN, \n" +
							" sum((select sum(CBCC.QUANTITY)\n" +
							"       from CLEANROOMBATCHCOUNTCONTENT CBCC\n" +
							"      where CBCC.CLEANROOMBATCHCUSTOMER_ID =\n" +
							"            CBCUST.CLEANROOMBATCHCUSTOMER_ID\n" +
							"        and CBCC.PRODUCT_LINK_ID   in (select prod.product_id from product prod where prod.parentproduct_id = ?)\n" +
							"        and CBCC.FINISHINGMETHOD_ID = ?)) as COUNTIN,\n" +
							" \n" +
							" sum((select count(1)\n" +
							"       from CLEANROOMBATCHCONTENT CBCONT\n" +
							"       left outer join UNIQUEITEM UI\n" +
							"         on CBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n" +
							"       left outer join RAGGEDITEM RI\n" +
							"         on CBCONT.RAGGEDITEM_ID = RI.RAGGEDITEM_ID\n" +
							"       join SCAN OUTSCAN\n" +
							"         on OUTSCAN.SCAN_ID = CBCONT.OUTSCANRECORD_ID\n" +
							"      where CBCONT.CLEANROOMBATCHCUSTOMER_ID =\n" +
							"            CBCUST.CLEANROOMBATCHCUSTOMER_ID\n" +
							"       and (UI.PRODUCT_ID in (select prod.product_id from product prod where prod.parentproduct_id = ?) or RI.PRODUCT_LINK_ID " +
							" in (select prod.product_id from product prod where prod.parentproduct_id = ?))\n" +
							"        and (UI.FINISHINGMETHOD_ID = ? or\n" +
							"             (select DS.FINISHINGMETHOD_ID" +
				    		"        from DELIVERYSCAN    DS," +
				    		"            UNIQUEITEM_LINK UIL," +
				    		"           CLEANROOMBATCH  CB " +
				    		"     where DS.UNIQUEITEM_LINK_ID = UIL.UNIQUEITEM_LINK_ID " +
				    		"       and UIL.RAGGEDITEM_ID = RI.RAGGEDITEM_ID " + 
				    		"        and DS.BATCHNUMBER = CB.CLEANROOMBATCHNUMBER " + 
				    		"        and CB.CLEANROOMBATCH_ID = CBCUST.CLEANROOMBATCH_ID) = ?))) as SCANOUT,\n" +
							" sum((select sum(CCD.QUANTITY)\n" +
							"       from CLEANCOUNTDELIVERY CCD\n" +
							"      where CCD.DISTRIBUTIONPOINT_ID = CBCUST.DISTRIBUTIONPOINT_LINK_ID\n" +
							"        and CCD.CLEANROOMBATCH_ID = CBCUST.CLEANROOMBATCH_ID\n" +
							"        and CCD.DELIVERYDATE = CBCUST.DELIVERYDATE\n" +
							"        and CCD.PRODUCT_ID in (select prod.product_id from product prod where prod.parentproduct_id = ?)\n" +
							"        and CCD.FINISHINGMETHOD_ID = ?)) as COUNTOUT\n" +
							"\n" +
							"  from CLEANROOMBATCHCUSTOMER CBCUST, CLEANROOMBATCH CB\n" +
							" where CBCUST.DISTRIBUTIONPOINT_LINK_ID = ?\n" +
							"   and CBCUST.DELIVERYDATE = ?\n" +
							"and CBCUST.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID\n" +
							"   and CB.BATCHSTATUS <> 3\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			long parentProductId = dto.getParentProductId();
			long finishMethId = dto.getFinishingMethodID();
			long distribPointId = dto.getConsPointID();
			java.sql.Date deliveryDate = dto.getDeliveryDate();
			
			// Fourteen bindings in text order: scan in takes parent product twice and finishing
			// method twice, count in takes parent product and method, scan out takes the same four
			// as scan in, count out takes parent product and method, and then come distribution
			// point and date.
			stmt.setLong(index++, parentProductId);
			stmt.setLong(index++, parentProductId);
			stmt.setLong(index++, finishMethId);
			stmt.setLong(index++, finishMethId);
			
			stmt.setLong(index++, parentProductId);
			stmt.setLong(index++, finishMethId);
			
			stmt.setLong(index++, parentProductId);
			stmt.setLong(index++, parentProductId);
			stmt.setLong(index++, finishMethId);
			stmt.setLong(index++, finishMethId);
			
			stmt.setLong(index++, parentProductId);
			stmt.setLong(index++, finishMethId);
			
			stmt.setLong(index++, distribPointId);
			stmt.setDate(index++, deliveryDate);
			
			rs = stmt.executeQuery();
			// An aggregate query without GROUP BY returns one row even when no batch customer
			// matches; its columns are then NULL and getInt turns them into 0.
			if(rs.next()){
				index = 1;
				
				// Java evaluates the operands left to right, so columns 1 and 2 (SCANIN, COUNTIN)
				// make the in total and columns 3 and 4 (SCANOUT, COUNTOUT) the out total. For
				// example, 7 scanned in plus 5 counted in gives 12.
				int totalInForDeliveryDate = rs.getInt(index++) + rs.getInt(index++);
				int totalOutForDeliveryDate = rs.getInt(index++) + rs.getInt(index++);
				
				dto.setTotalInForDeliveryDate(totalInForDeliveryDate);
				dto.setTotalOutForDeliveryDate(totalOutForDeliveryDate);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return dto;
	}
	
	public List<DTOCleanroomBatchDetails> getCleanroomBatchDetails(long cleanroomBatchID) throws ServerArchipelException {
		// -1 tells the two-argument overload to apply no batch customer filter.
		return getCleanroomBatchDetails(cleanroomBatchID, -1);
	}
	
	/**
	 * Lists the individual scans of a batch, optionally limited to one batch customer. A shared
	 * WITH block gathers each content row with its customer, location and product data. A scan-in
	 * select and a scan-out select then read from it and are combined with UNION. Content with
	 * both scans yields two rows unless they are identical in every column, in which case UNION
	 * keeps one.
	 */
	public List<DTOCleanroomBatchDetails> getCleanroomBatchDetails(long cleanroomBatchID, long cleanroomBatchCustomer) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCleanroomBatchDetails> al = null;
		
		
		try {
			// The WITH block comes first in the statement, so its batch id and optional customer
			// placeholders are bound before any language id. The customer filter is added to the
			// text only when cleanroomBatchCustomer is not -1. Unique and ragged items are both
			// left-joined and the product is resolved with NVL, so a row can come from either kind
			// of item.
			String sqlWithClroomBatchCommonDet = " with sqlCleanroomBatchCommon as" +
					" (select CUSTL.CUSTOMERNUMBER  CUSTL_CUSTOMERNUMBER," +
					"CUSTL.NAME  CUSTL_NAME, P.PARENTPRODUCT_ID" +
					"  P_PARENTPRODUCT_ID, P.CODE P_CODE," +
					"P.PRODUCT_ID  P_PRODUCT_ID," +
					"UI.SIZEDEFINITION_ID UI_SIZEDEFINITION_ID, RI.WEAREREMPLOYMENT_LINK_ID RI_WEAREREMP_LINK_ID, CRBCUST.DELIVERYDATE" +
					"   CRBCUST_DELIVERYDATE,UI.PRIMARYID UI_PRIMARYID, RI.PRIMARYID RI_PRIMARYID, " +
					"DEPL.DEPARTMENTNUMBER DEPL_DEPARTMENTNUMBER, DEPL.DESCRIPTION DEPL_DESCRIPTION," +
					" DPL.DISTRIBUTIONPOINTNUMBER DPL_DISTRIPOINTNR, DPL.DESCRIPTION DPL_DESCRIPTION," +
					" CRBCUST.DELIVERYROUTE_ID CRBCUST_DELIV_ID, CRBCONT.OUTSCANRECORD_ID CRBCONT_OUTSCANREC_ID," +
					" CRBCONT.CLEANROOMBATCHCONTENT_ID CLEANROOMBATCHCONTENT_ID, UI.UNIQUEITEM_ID UI_UNIQUEITEM_ID," +
					"RI.RAGGEDITEM_ID RI_RAGGEDITEM_ID, RI.SIZEDEFINITION_LINK_ID RI_SIZEDEF_LINK_ID, RI.WEAREREMPLOYMENT_LINK_ID RI_WEAREREMPL_LINK_ID," +
					" UI.FINISHINGMETHOD_ID UI_FINISHINGMETHOD_ID," +
					" CRBCONT.REQUIREDSTERILIZATIONDATE REQUIREDSTERILIZATIONDATE, " +
					"CRBCONT.CUSTOMERCONTAINER CRBCONT_CUSTOMERCONTAINER," +
					" CRBCONT.CLEANROOMBATCH_ID CRBCONT_CLEANROOMBATCH_ID," +
					" CRBCUST.CLEANROOMBATCHCUSTOMER_ID CLEANROOMBATCHCUSTOMER_ID," +
					" CRBCUST.CLEANROOMBATCH_ID  CRBCUST_CLEANROOMBATCH_ID," +
					" CRBCONT.INSCANRECORD_ID CRBCONT_INSCANRECORD_ID " +
					"  from CLEANROOMBATCHCONTENT CRBCONT "  +
					
					" \tleft outer join UNIQUEITEM UI\n" +
					"    on CRBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n" +

					"  \tleft outer join RAGGEDITEM RI\n" +
					"    on CRBCONT.RAGGEDITEM_ID = RI.RAGGEDITEM_ID " +

					"  join CLEANROOMBATCHCUSTOMER CRBCUST" +
					"     on CRBCONT.CLEANROOMBATCHCUSTOMER_ID =" +
					"        CRBCUST.CLEANROOMBATCHCUSTOMER_ID " +
					
					"  join DISTRIBUTIONPOINT_LINK DPL" +
					"     on DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID " +
					
					"  join DEPARTMENT_LINK DEPL" +
					"     on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID " +
					
					"  join CUSTOMER_LINK CUSTL" +
					"     on CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID " +
					
					"  join PRODUCT P" +
					"     on P.PRODUCT_ID = NVL(UI.PRODUCT_ID, RI.PRODUCT_LINK_ID) " +
					
					" where CRBCONT.CLEANROOMBATCH_ID = ? " + (cleanroomBatchCustomer == -1 ? "" : " and CRBCUST.CLEANROOMBATCHCUSTOMER_ID = ? \n")+
					" ) \n";
			
			// Four description subselects each carry a "?" for the language. For ragged content,
			// size comes from RI_SIZEDEF_LINK_ID and the finishing method from the inventory of
			// the ragged item's wearer employment. The wearer name comes from the inscan's
			// employment link and may be NULL because of the left join.
			String sqlStatementScanIn = sqlWithClroomBatchCommonDet +
			
					" select CUSTL_CUSTOMERNUMBER,        CUSTL_NAME,        (select PP.CODE           \tfrom PRODUCT PP          \twhere PP.PRODUCT_ID = P_PARENTPRODUCT_ID), " +
					
					getCFsDescriptionSubSelect("P_PARENTPRODUCT_ID", "PRODUCT", String.valueOf("?")) +
							
					",        P_CODE,\n" + 
					getCFsDescriptionSubSelect("P_PRODUCT_ID", "PRODUCT", String.valueOf("?")) +
					
					",        (select S.CODE           \tfrom SIZEDEFINITION S          \twhere S.SIZEDEFINITION_ID =  NVL(UI_SIZEDEFINITION_ID, RI_SIZEDEF_LINK_ID)), " +
					
					getCFsDescriptionSubSelect(" NVL(UI_SIZEDEFINITION_ID, RI_SIZEDEF_LINK_ID) ", "SIZEDEFINITION", String.valueOf("?")) +
					
					",        (select FM.CODE           \tfrom FINISHINGMETHOD FM\n" +
					"         \twhere FM.FINISHINGMETHOD_ID = nvl(UI_FINISHINGMETHOD_ID, \n" +
					"       (select WI.FINISHINGMETHOD_ID from WEAREREMPLOYMENT WE, WEARERINVENTORY WI where WE.WEAREREMPLOYMENT_ID=WI.WEARERINVENTORY_ID\n" +
					"       and RI_WEAREREMPL_LINK_ID = WE.WEAREREMPLOYMENT_ID))), " +
					
					getCFsDescriptionSubSelect("nvl(UI_FINISHINGMETHOD_ID, \n" +
							"       (select WI.FINISHINGMETHOD_ID from WEAREREMPLOYMENT WE, WEARERINVENTORY WI where WE.WEAREREMPLOYMENT_ID = WI.WEARERINVENTORY_ID\n" +
							"       and RI_WEAREREMPL_LINK_ID = WE.WEAREREMPLOYMENT_ID)) ", "FINISHINGMETHOD", String.valueOf("?")) +
					
					",        WEL.WEARERNAME,        CRBCUST_DELIVERYDATE,        nvl(UI_PRIMARYID,RI_PRIMARYID),        DEPL_DEPARTMENTNUMBER,        DEPL_DESCRIPTION,        DPL_DISTRIPOINTNR,        DPL_DESCRIPTION," +
					"        (select R.ROUTENUMBER           \tfrom ROUTE R          \twhere R.ROUTE_ID = CRBCUST_DELIV_ID)," +
					"       \t(select  SU.USERNAME from SYSTEMUSER SU where SU.SYSTEMUSER_ID = INSCAN.SYSTEMUSER_ID)," +
					"       \tINSCAN.SCANTIMESTAMP, " +
					" \t\t\t(select SU.USERNAME from SCAN SC, SYSTEMUSER SU where SC.SCAN_ID = CRBCONT_OUTSCANREC_ID and SU.SYSTEMUSER_ID =        SC.SYSTEMUSER_ID)," +
					"        (select SC.SCANTIMESTAMP from SCAN SC where SC.SCAN_ID  = CRBCONT_OUTSCANREC_ID)," +
					"\t\t    CLEANROOMBATCHCONTENT_ID, " +
					"\t\t    nvl(UI_UNIQUEITEM_ID, RI_RAGGEDITEM_ID), " +
					"\t\t\t\tREQUIREDSTERILIZATIONDATE," +
					"        CRBCONT_CUSTOMERCONTAINER " + 
					"  from sqlCleanroomBatchCommon " +
						
					"  join SCAN INSCAN " +
					"    on INSCAN.SCAN_ID = CRBCONT_INSCANRECORD_ID " +
					
   					"  left outer join WEAREREMPLOYMENT_LINK WEL " +
    				"    on INSCAN.WEAREREMPLOYMENT_LINK_ID = WEL.WEAREREMPLOYMENT_LINK_ID ";
			
			// Mirrors the scan-in select column for column, as UNION requires. Here the inscan
			// user and time come from subselects and the outscan ones from the joined OUTSCAN. The
			// ragged-item finishing method comes from this batch's delivery scan instead of the
			// wearer inventory.
			String sqlStatementScanOut = "\n" +
					"select CUSTL_CUSTOMERNUMBER,        CUSTL_NAME,        (select PP.CODE           \tfrom PRODUCT PP          \twhere PP.PRODUCT_ID = P_PARENTPRODUCT_ID), " +
					
					getCFsDescriptionSubSelect("P_PARENTPRODUCT_ID", "PRODUCT", String.valueOf("?")) +
                       
					",        p_code,\n" +
					
					getCFsDescriptionSubSelect("P_PRODUCT_ID", "PRODUCT", String.valueOf("?")) +
					
					",        (select S.CODE           \tfrom SIZEDEFINITION S          \twhere S.SIZEDEFINITION_ID = NVL(UI_SIZEDEFINITION_ID, RI_SIZEDEF_LINK_ID)), " +
					
					getCFsDescriptionSubSelect("NVL(UI_SIZEDEFINITION_ID, RI_SIZEDEF_LINK_ID) ", "SIZEDEFINITION", String.valueOf("?")) +
					
					",        (select FM.CODE           \tfrom FINISHINGMETHOD FM\n" +
					"         \twhere FM.FINISHINGMETHOD_ID = nvl( UI_FINISHINGMETHOD_ID,        \t(select DS.FINISHINGMETHOD_ID             \tfrom DELIVERYSCAN    DS,                  UNIQUEITEM_LINK UIL,                 CLEANROOMBATCH  CB           \t\twhere DS.UNIQUEITEM_LINK_ID = UIL.UNIQUEITEM_LINK_ID             \t\tand UIL.RAGGEDITEM_ID = RI_RAGGEDITEM_ID             \t\tand DS.BATCHNUMBER = CB.CLEANROOMBATCHNUMBER           \t\t\tand CB.CLEANROOMBATCH_ID = CRBCUST_CLEANROOMBATCH_ID))), " +
					
					getCFsDescriptionSubSelect("nvl( UI_FINISHINGMETHOD_ID,        \t(select DS.FINISHINGMETHOD_ID             \tfrom DELIVERYSCAN    DS,                  UNIQUEITEM_LINK UIL,                 CLEANROOMBATCH  CB           \t\twhere DS.UNIQUEITEM_LINK_ID = UIL.UNIQUEITEM_LINK_ID             \t\tand UIL.RAGGEDITEM_ID = RI_RAGGEDITEM_ID             \t\tand DS.BATCHNUMBER = CB.CLEANROOMBATCHNUMBER           \t\t\tand CB.CLEANROOMBATCH_ID = CRBCUST_CLEANROOMBATCH_ID)) ",
							"FINISHINGMETHOD", String.valueOf("?")) +
					
					",        WEL.WEARERNAME,        CRBCUST_DELIVERYDATE,        nvl(UI_PRIMARYID,RI_PRIMARYID),        DEPL_DEPARTMENTNUMBER,        DEPL_DESCRIPTION,        DPL_DISTRIPOINTNR,        DPL_DESCRIPTION," +
					"        (select R.ROUTENUMBER           \tfrom ROUTE R          \twhere R.ROUTE_ID = CRBCUST_DELIV_ID)," +
					"  \t\t\t(select SU.USERNAME from SCAN SC, SYSTEMUSER SU where SC.SCAN_ID = CRBCONT_INSCANRECORD_ID and SU.SYSTEMUSER_ID =        SC.SYSTEMUSER_ID)," +
					"        (select SC.SCANTIMESTAMP from SCAN SC where SC.SCAN_ID  = CRBCONT_INSCANRECORD_ID)," +
					"      \t(select  SU.USERNAME from SYSTEMUSER SU where SU.SYSTEMUSER_ID = OUTSCAN.SYSTEMUSER_ID)," +
					"       \tOUTSCAN.SCANTIMESTAMP, " +
					"\t\t    CLEANROOMBATCHCONTENT_ID, " +
					"\t\t    nvl(UI_UNIQUEITEM_ID, RI_RAGGEDITEM_ID), " +
					"\t\t\t\tREQUIREDSTERILIZATIONDATE," +
					"        CRBCONT_CUSTOMERCONTAINER" + 
					"  from sqlCleanroomBatchCommon " +
						
					"  join SCAN OUTSCAN " +
					"    on OUTSCAN.SCAN_ID = CRBCONT_OUTSCANREC_ID " +
					
					"  left outer join WEAREREMPLOYMENT_LINK WEL " +
					"    on OUTSCAN.WEAREREMPLOYMENT_LINK_ID = WEL.WEAREREMPLOYMENT_LINK_ID ";
    			
    			
			// Bindings: the batch id, then the customer id when it is above -1, then eight
			// language ids. Each half takes four, in the order parent product, product, size,
			// finishing method.
			stmt = con.prepareStatement(sqlStatementScanIn + " union " + sqlStatementScanOut);
			int index = 1;
			
			stmt.setLong(index++, cleanroomBatchID);
			if(cleanroomBatchCustomer > -1)
				stmt.setLong(index++, cleanroomBatchCustomer);
			
			long languageID = getSession().getCurrentLanguage().getID(); 
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			
			// Without ORDER BY the combined rows come back in no fixed order.
			rs = stmt.executeQuery();
			al = new ArrayList<DTOCleanroomBatchDetails>();

			while( rs.next() ){
				index = 1;
				DTOCleanroomBatchDetails dto = new DTOCleanroomBatchDetails();
				// Reads follow the 26 selected columns exactly, from customer number to customer
				// container. Route, department and distribution point numbers read as 0 when NULL.
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				
				dto.setParentProductCode(rs.getString(index++));
				dto.setParentProductDescription(rs.getString(index++));

				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				
				dto.setFinishingMethodCode(rs.getString(index++));
				dto.setFinishingMethodDescription(rs.getString(index++));
				
				dto.setWearerName(rs.getString(index++));
				
				dto.setDeliveryDate(rs.getDate(index++));
				// The primary id of the unique item, or of the ragged item when there is no unique
				// item.
				dto.setIdCode(rs.getString(index++));
				dto.setDepartmentNo(rs.getInt(index++));
				dto.setDepartmentName(rs.getString(index++));
				dto.setConsPointNo(rs.getInt(index++));
				dto.setConsPointName(rs.getString(index++));
				dto.setRouteNumber(rs.getInt(index++));
				dto.setInscanUser(rs.getString(index++));
				dto.setInscanDate(rs.getDate(index++));
				dto.setOutscanUser(rs.getString(index++));
				dto.setOutscanDate(rs.getDate(index++));
				dto.setID(rs.getLong(index++));
				// The UNIQUEITEM id, or the RAGGEDITEM id for ragged content, as produced by the
				// NVL in the select.
				dto.setUniqueItemId(rs.getLong(index++));
				dto.setRequiredSterilizationDate(rs.getDate(index++));
				dto.setCustomerContainer(rs.getString(index++));
				
				al.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Returns the rows collected before the failure, or null if the failure came before
			// the list was created.
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}

	/**
	 * Loads the scan-in details of one content row, identified by batch, batch customer and
	 * content id. INSCAN and WEAREREMPLOYMENT_LINK are inner joins here. Content without an
	 * inscan, or whose inscan has no employment link, therefore returns the empty DTO with no id
	 * set. Bindings are the four language ids of the description subselects, then batch, customer
	 * and content id.
	 */
	public DTOCleanroomBatchDetails getCleanroomBatchScannedDetails(long cleanroomBatchID, long cleanroomBatchCustomer, long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOCleanroomBatchDetails dto = new DTOCleanroomBatchDetails();
		
		try {
			String sqlStatementScanIn = "select CUSTL.CUSTOMERNUMBER,        CUSTL.NAME,        (select PP.CODE           \tfrom PRODUCT PP          \twhere PP.PRODUCT_ID = P.PARENTPRODUCT_ID), " +
					
					getCFsDescriptionSubSelect("P.PARENTPRODUCT_ID", "PRODUCT", String.valueOf("?")) +
					
					",        P.CODE,\n" + 
					getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf("?")) +
					
					",        (select S.CODE           \tfrom SIZEDEFINITION S          \twhere S.SIZEDEFINITION_ID =  NVL(UI.SIZEDEFINITION_ID, RI.SIZEDEFINITION_LINK_ID)), " +
					
					getCFsDescriptionSubSelect(" NVL(UI.SIZEDEFINITION_ID, RI.SIZEDEFINITION_LINK_ID) ", "SIZEDEFINITION", String.valueOf("?")) +
					
					",        (select FM.CODE           \tfrom FINISHINGMETHOD FM\n" +
					"         \twhere FM.FINISHINGMETHOD_ID = nvl(UI.FINISHINGMETHOD_ID, \n" +
					"       (select WI.FINISHINGMETHOD_ID from WEAREREMPLOYMENT WE, WEARERINVENTORY WI where WE.WEAREREMPLOYMENT_ID=WI.WEARERINVENTORY_ID\n" +
					"       and RI.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID))), " +
					
					getCFsDescriptionSubSelect("nvl(UI.FINISHINGMETHOD_ID, \n" +
							"       (select WI.FINISHINGMETHOD_ID from WEAREREMPLOYMENT WE, WEARERINVENTORY WI where WE.WEAREREMPLOYMENT_ID = WI.WEARERINVENTORY_ID\n" +
							"       and RI.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID)) ", "FINISHINGMETHOD", String.valueOf("?")) +
					
					",        WEL.WEARERNAME,        CRBCUST.DELIVERYDATE,        nvl(UI.PRIMARYID,RI.PRIMARYID),        DEPL.DEPARTMENTNUMBER,        DEPL.DESCRIPTION,        DPL.DISTRIBUTIONPOINTNUMBER,        DPL.DESCRIPTION," +
					"        (select R.ROUTENUMBER           \tfrom ROUTE R          \twhere R.ROUTE_ID = CRBCUST.DELIVERYROUTE_ID)," +
					"       \t(select  SU.USERNAME from SYSTEMUSER SU where SU.SYSTEMUSER_ID = INSCAN.SYSTEMUSER_ID)," +
					"       \tINSCAN.SCANTIMESTAMP, " +
					" \t\t\t(select SU.USERNAME from SCAN SC, SYSTEMUSER SU where SC.SCAN_ID = CRBCONT.OUTSCANRECORD_ID and SU.SYSTEMUSER_ID =        SC.SYSTEMUSER_ID)," +
					"        (select SC.SCANTIMESTAMP from SCAN SC where SC.SCAN_ID  = CRBCONT.OUTSCANRECORD_ID)," +
					"\t\t    nvl(UI.UNIQUEITEM_ID, RI.RAGGEDITEM_ID), " +
					"\t\t\t\tCRBCONT.REQUIREDSTERILIZATIONDATE," +
					"        CRBCONT.CUSTOMERCONTAINER " + 
					"  from CLEANROOMBATCHCONTENT CRBCONT "  +
					
					" \tleft outer join UNIQUEITEM UI\n" +
					"    on CRBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n" +

					"  \tleft outer join RAGGEDITEM RI\n" +
					"    on CRBCONT.RAGGEDITEM_ID = RI.RAGGEDITEM_ID " +

					"  join CLEANROOMBATCHCUSTOMER CRBCUST" +
					"     on CRBCONT.CLEANROOMBATCHCUSTOMER_ID =" +
					"        CRBCUST.CLEANROOMBATCHCUSTOMER_ID " +
					
					"  join DISTRIBUTIONPOINT_LINK DPL" +
					"     on DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID " +
					
					"  join DEPARTMENT_LINK DEPL" +
					"     on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID " +
					
					"  join CUSTOMER_LINK CUSTL" +
					"     on CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID " +
					
					"  join PRODUCT P" +
					"     on P.PRODUCT_ID = NVL(UI.PRODUCT_ID, RI.PRODUCT_LINK_ID) " +
					
					"  join SCAN INSCAN" +
					"     on INSCAN.SCAN_ID = CRBCONT.INSCANRECORD_ID " +
					
					"  join WEAREREMPLOYMENT_LINK WEL" +
    				"     on INSCAN.WEAREREMPLOYMENT_LINK_ID = WEL.WEAREREMPLOYMENT_LINK_ID " +
					
					" where CRBCONT.CLEANROOMBATCH_ID = ? and CRBCUST.CLEANROOMBATCHCUSTOMER_ID = ? and CRBCONT.CLEANROOMBATCHCONTENT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatementScanIn);
			
			int index = 1;
			
			long languageID = getSession().getCurrentLanguage().getID(); 
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			
			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, cleanroomBatchCustomer);
			stmt.setLong(index++, id);
			
			rs = stmt.executeQuery();
			if(rs.next()){
				index = 1;
				// The id comes from the argument because this select list has no content id
				// column. From the unique item id onwards, reads are therefore one column earlier
				// than in getCleanroomBatchDetails.
				dto.setID(id);
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				
				dto.setParentProductCode(rs.getString(index++));
				dto.setParentProductDescription(rs.getString(index++));

				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				
				dto.setFinishingMethodCode(rs.getString(index++));
				dto.setFinishingMethodDescription(rs.getString(index++));
				
				dto.setWearerName(rs.getString(index++));
				
				dto.setDeliveryDate(rs.getDate(index++));
				dto.setIdCode(rs.getString(index++));
				dto.setDepartmentNo(rs.getInt(index++));
				dto.setDepartmentName(rs.getString(index++));
				dto.setConsPointNo(rs.getInt(index++));
				dto.setConsPointName(rs.getString(index++));
				dto.setRouteNumber(rs.getInt(index++));
				dto.setInscanUser(rs.getString(index++));
				dto.setInscanDate(rs.getDate(index++));
				dto.setOutscanUser(rs.getString(index++));
				dto.setOutscanDate(rs.getDate(index++));
				dto.setUniqueItemId(rs.getLong(index++));
				dto.setRequiredSterilizationDate(rs.getDate(index++));
				dto.setCustomerContainer(rs.getString(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return dto;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return dto;
	}

	/**
	 * Builds the per-key status view of a batch by running four queries in turn (scans in, scans
	 * out, counts in, counts out) and merging their rows into one list. Each row from a later
	 * query looks for an earlier entry with the same key, takes it out, sets one figure and puts
	 * it back at the end. The key covers customer, department, distribution point, delivery date,
	 * route, size, finishing method and parent product, plus product code and container in packing
	 * mode.
	 */
	public List<DTOCleanroomBatchDetails> getCleanroomBatchViewContents(long cleanroomBatchID, boolean forPacking) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCleanroomBatchDetails> al = null;
		
		// Column of the first aggregate in packing mode: 21 shared columns plus 5 product columns
		// make 26, the customer container is 27, so the count or sum sits at 28.
		final int NO_FIXED_COLUMNS_FOR_PACKING = 28;
		// Without packing mode, the 21 shared columns are followed directly by the aggregate, at
		// column 22.
		final int NO_FIXED_COLUMNS_FOR_STATUS_CONTROL = 22;
		
		try {
			
			// Shared leading columns of the scan queries, in the order
			// getDTOCleanRoomBatchDetailFromRS reads them. Packing mode inserts product id, code,
			// pool flag, customer-related value and product description after the route number,
			// adding a fourth language placeholder to the three that are always present.
			String sqlStatementScanColumns = " select CUSTL.CUSTOMER_ID, \t\t\t\tCUSTL.CUSTOMERNUMBER,        CUSTL.NAME,        DPL.DISTRIBUTIONPOINT_ID, \t\t\t\tDPL.DISTRIBUTIONPOINTNUMBER,        DPL.DESCRIPTION,        CRBCUST.DELIVERYDATE, \t\t\t\tCRBCUST.DELIVERYROUTE_ID," +
									"        (select R.ROUTENUMBER           from ROUTE R          where R.ROUTE_ID = CRBCUST.DELIVERYROUTE_ID), " +
									(forPacking?
											
											"    \t\tP.PRODUCT_ID, P.CODE, P.UNIQUEPOOLITEM, "+
											"\t\t\t\t(select C.CUSTOMERRELATED from CUSTOMER C where C.CUSTOMER_ID = CUSTL.CUSTOMER_ID), " +
							
											getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf("?")) + ", "
							
											:"")+
									
									"       P.PARENTPRODUCT_ID,"+
									"        PP.CODE, " +
									getCFsDescriptionSubSelect("P.PARENTPRODUCT_ID", "PRODUCT", String.valueOf("?")) + ", " +
									
									"\t\t\t\tSD.SIZEDEFINITION_ID, SD.CODE, " +
									getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf("?")) + ", " +
									
									"\t\t\t\tFM.FINISHINGMETHOD_ID, FM.CODE, " +
									getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf("?")) +
									
									",        DEPL.DEPARTMENT_ID, DEPL.DEPARTMENTNUMBER," +
									"        DEPL.DESCRIPTION, ";
			
			// Same layout as the scan columns but with the department alias D used by the count
			// tables, so one mapping method reads both.
			String sqlStatementCountColumns = " select CUSTL.CUSTOMER_ID, CUSTL.CUSTOMERNUMBER,        CUSTL.NAME,        DPL.DISTRIBUTIONPOINT_ID,        DPL.DISTRIBUTIONPOINTNUMBER,        DPL.DESCRIPTION,        CRBCUST.DELIVERYDATE, CRBCUST.DELIVERYROUTE_ID," +
			"        (select R.ROUTENUMBER           from ROUTE R          where R.ROUTE_ID = CRBCUST.DELIVERYROUTE_ID), " +
			(forPacking?
					
					"       P.PRODUCT_ID, P.CODE, P.UNIQUEPOOLITEM, "+
					"\t\t\t\t(select C.CUSTOMERRELATED from CUSTOMER C where C.CUSTOMER_ID = CUSTL.CUSTOMER_ID), " +
	
					getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf("?")) + ", "
	
					:"")+
			
			"       P.PARENTPRODUCT_ID,"+
			"        PP.CODE, " +
			getCFsDescriptionSubSelect("P.PARENTPRODUCT_ID", "PRODUCT", String.valueOf("?")) + ", " +
			
			"\t\t\t\tSD.SIZEDEFINITION_ID, SD.CODE, " +
			getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf("?")) + ", " +
			
			"\t\t\t\tFM.FINISHINGMETHOD_ID, FM.CODE, " +
			getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf("?")) +
			
			",        D.DEPARTMENT_ID, D.DEPARTMENTNUMBER," +
			"        D.DESCRIPTION, ";
			

			// Matches clean count deliveries to count content on distribution point, date,
			// product, size and finishing method; only the first half of sqlCountOUT uses it.
			String sqlStatementJoinCountInForCountOut = " join CLEANCOUNTDELIVERY CCD on CCD.DISTRIBUTIONPOINT_ID = DPL.DISTRIBUTIONPOINT_ID" +
					"     and CCD.DELIVERYDATE = CRBCUST.DELIVERYDATE" +
					"     and CCD.PRODUCT_ID = P.PRODUCT_ID" +
					"     and CCD.SIZEDEFINITION_ID = CBCONT.SIZEDEFINITION_LINK_ID" +
					"     and CCD.FINISHINGMETHOD_ID = CBCONT.FINISHINGMETHOD_ID ";
			
			// For ragged content, COALESCE takes the finishing method from the unique item, then
			// from the inventory of the ragged item's wearer, then from the delivery scan in this
			// batch. Inner joins to product, parent product, size and finishing method drop
			// content whose values cannot be resolved.
			String sqlStatementScanTables = "  \tfrom CLEANROOMBATCHCONTENT CRBCONT " +
					" \t\t\tleft outer join UNIQUEITEM UI on CRBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID " +
					"  \t\t\tleft outer join RAGGEDITEM RI on CRBCONT.RAGGEDITEM_ID = RI.RAGGEDITEM_ID " +
					"  \t\t\tjoin CLEANROOMBATCHCUSTOMER CRBCUST on CRBCONT.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID " + 
					" \t\t\tjoin DISTRIBUTIONPOINT_LINK DPL on DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID  " +
					" \t\t\tjoin DEPARTMENT_LINK DEPL on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID  " +
					" \t\t\tjoin CUSTOMER_LINK CUSTL on CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID  " +
					" \t\t\tjoin PRODUCT P on P.PRODUCT_ID =  NVL(UI.PRODUCT_ID, RI.Product_Link_Id) "+
					"\t\t\t\tjoin PRODUCT PP on PP.PRODUCT_ID = P.PARENTPRODUCT_ID " +
					"\t\t\t\tjoin SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = NVL(UI.SIZEDEFINITION_ID, RI.SIZEDEFINITION_LINK_ID) " +
					"\t\t\t\tjoin FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = coalesce( UI.FINISHINGMETHOD_ID,  " +
					"  \t\t\t(select WI.FINISHINGMETHOD_ID " +
					"            \tfrom WEAREREMPLOYMENT WE, WEARERINVENTORY WI " +
					"          \t\twhere WE.WEAREREMPLOYMENT_ID = WI.WEARERINVENTORY_ID " +
					"            \tand RI.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID), " +
					"         \t(select DS.FINISHINGMETHOD_ID " +
					"            \tfrom DELIVERYSCAN    DS, " +
					"                 UNIQUEITEM_LINK UIL, " + 
					"                CLEANROOMBATCH  CB " + 
					"          \t\twhere DS.UNIQUEITEM_LINK_ID = UIL.UNIQUEITEM_LINK_ID " + 
					"            \t\tand UIL.RAGGEDITEM_ID = RI.RAGGEDITEM_ID " +
					"            \t\tand DS.BATCHNUMBER = CB.CLEANROOMBATCHNUMBER " +
					"          \t\t\tand CB.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID))";


			// Count content joins SIZEDEFINITION_LINK under the alias SD, so the shared SD columns
			// read from it.
			String sqlStatementCountTables = " \tfrom CLEANROOMBATCHCOUNTCONTENT CBCONT " +
					"  \t\t\tjoin CLEANROOMBATCHCUSTOMER CRBCUST on CBCONT.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID " +
					"  \t\t\tjoin DISTRIBUTIONPOINT_LINK DPL on CRBCUST.DISTRIBUTIONPOINT_LINK_ID = DPL.DISTRIBUTIONPOINT_LINK_ID " +
					"  \t\t\tjoin DEPARTMENT_LINK D on DPL.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID " +
					"  \t\t\tjoin CUSTOMER_LINK CUSTL on D.CUSTOMER_LINK_ID = CUSTL.CUSTOMER_LINK_ID " +
					"  \t\t\tjoin PRODUCT P on CBCONT.PRODUCT_LINK_ID = P.PRODUCT_ID "+
					"\t\t\t\tjoin PRODUCT PP on PP.PRODUCT_ID = P.PARENTPRODUCT_ID " +
					"\t\t\t\tjoin SIZEDEFINITION_LINK SD on SD.SIZEDEFINITION_LINK_ID = CBCONT.SIZEDEFINITION_LINK_ID " +
					"\t\t\t\tjoin FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = CBCONT.FINISHINGMETHOD_ID ";
			
			// Second half of the count-out query. It finds the batch's deliveries through
			// distribution point and batch customer, with no count content needed, and has its own
			// batch placeholder.
			String sqlStatementWhereScanTablesForCountOut = " from CLEANCOUNTDELIVERY     CCD, DISTRIBUTIONPOINT_LINK  DPL, PRODUCT                P, SIZEDEFINITION         SD, FINISHINGMETHOD        FM, CUSTOMER_LINK         CUSTL, DEPARTMENT_LINK             DEPL, CLEANROOMBATCHCUSTOMER CRBCUST,  PRODUCT                PP  ";
			sqlStatementWhereScanTablesForCountOut += " where CCD.CLEANROOMBATCH_ID = ?  and CCD.DISTRIBUTIONPOINT_ID = DPL.DISTRIBUTIONPOINT_ID  and CCD.PRODUCT_ID = P.PRODUCT_ID  and CCD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID  and CCD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID  and DPL.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_LINK_ID  and DEPL.CUSTOMER_LINK_ID = CUSTL.CUSTOMER_LINK_ID  and CRBCUST.CLEANROOMBATCH_ID = CCD.CLEANROOMBATCH_ID  and CRBCUST.DISTRIBUTIONPOINT_LINK_ID = DPL.DISTRIBUTIONPOINT_LINK_ID  and CRBCUST.DELIVERYDATE = CCD.DELIVERYDATE  and PP.PRODUCT_ID = P.PARENTPRODUCT_ID  and CCD.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID ";
			// Single batch id placeholder, appended to three of the four queries and to the first
			// half of the fourth.
			String sqlStatementWhere = " where CRBCUST.CLEANROOMBATCH_ID = ? ";
			
			// The group-by lists mirror the non-aggregate select columns. In packing mode the
			// product columns are added, and the callers append the customer container, so rows
			// also split by container.
			String sqlStatementScanGroupBy = " group by CUSTL.CUSTOMER_ID, CUSTL.CUSTOMERNUMBER,           CUSTL.NAME, " +
					"\t\t\t\t\t DPL.DISTRIBUTIONPOINT_ID,           DPL.DISTRIBUTIONPOINTNUMBER,           DPL.DESCRIPTION,           CRBCUST.DELIVERYDATE,           CRBCUST.DELIVERYROUTE_ID, " +
					(forPacking?
							"          P.CODE, " +
							"\t\t\t\t\t P.PRODUCT_ID, " +
							"\t\t\t\t\t P.UNIQUEPOOLITEM, ": "") +						
					"\t\t\t\t\t PP.CODE,           P.PARENTPRODUCT_ID, " +
					"\t\t\t\t\t SD.CODE,           SD.SIZEDEFINITION_ID, " +
					"\t\t\t\t\t FM.CODE,           FM.FINISHINGMETHOD_ID,           DEPL.DEPARTMENT_ID, DEPL.DEPARTMENTNUMBER,           DEPL.DESCRIPTION ";

			String sqlStatementCountGroupBy = " group by CUSTL.CUSTOMER_ID, CUSTL.CUSTOMERNUMBER,           CUSTL.NAME, " +
					"\t\t\t\t\t DPL.DISTRIBUTIONPOINT_ID,           DPL.DISTRIBUTIONPOINTNUMBER,           DPL.DESCRIPTION,           CRBCUST.DELIVERYDATE,           CRBCUST.DELIVERYROUTE_ID, " +
					(forPacking?
							"          P.CODE, " +
							"\t\t\t\t\t P.PRODUCT_ID, " +
							"\t\t\t\t\t P.UNIQUEPOOLITEM, ":"") +						
					"\t\t\t\t\t PP.CODE,           P.PARENTPRODUCT_ID, " +
					"\t\t\t\t\t SD.CODE,           SD.SIZEDEFINITION_ID, " +
					"\t\t\t\t\t FM.CODE,           FM.FINISHINGMETHOD_ID,           D.DEPARTMENT_ID, D.DEPARTMENTNUMBER,           D.DESCRIPTION ";

			// Scan in: per key, the number of content rows with an inscan and their earliest
			// required sterilization date.
			String sqlScansIN = sqlStatementScanColumns + 
					(forPacking? "       CRBCONT.CUSTOMERCONTAINER, ": "") +
					"\t\t\t\tcount(1), MIN(CRBCONT.REQUIREDSTERILIZATIONDATE) " + 
					sqlStatementScanTables +
					" join SCAN INSCAN on INSCAN.SCAN_ID = CRBCONT.INSCANRECORD_ID " +
					sqlStatementWhere + 
					sqlStatementScanGroupBy+
					(forPacking? " \t\t\t\t, CRBCONT.CUSTOMERCONTAINER": "");
			
			// Scan out: same shape, counting content rows that have an outscan record.
			String sqlScansOUT = sqlStatementScanColumns + 
					(forPacking? "       CRBCONT.CUSTOMERCONTAINER, ": "") +
					"\t\t\t\tcount(1), MIN(CRBCONT.REQUIREDSTERILIZATIONDATE) " + 
					sqlStatementScanTables +
					" join SCAN OUTSCAN on OUTSCAN.SCAN_ID = CRBCONT.OUTSCANRECORD_ID " +
					sqlStatementWhere + 
					sqlStatementScanGroupBy+
					(forPacking? " \t\t\t\t, CRBCONT.CUSTOMERCONTAINER": "");
    			
			// Count in: sums count content quantities per key.
			String sqlCountIN = sqlStatementCountColumns +
					(forPacking? "       CBCONT.CUSTOMERCONTAINER, ": "") +
					" sum(CBCONT.QUANTITY) as COUNTIN, " +
					"MIN(CBCONT.REQUIREDSTERILIZATIONDATE) " +
					sqlStatementCountTables + 
					sqlStatementWhere+ 
					sqlStatementCountGroupBy +
					(forPacking? " \t\t\t\t, CBCONT.CUSTOMERCONTAINER": "");
			
			// Count out selects no container column and has two UNION halves, each with its own
			// language and batch placeholders, hence the doubled binding below. CCD.QUANTITY is
			// grouped, so different quantities give separate rows. The second half selects NULL as
			// its date, which setMinSterilizationDate then ignores.
			String sqlCountOUT = sqlStatementCountColumns +
				" CCD.QUANTITY as COUNTOUT, " +
				"MIN(CBCONT.REQUIREDSTERILIZATIONDATE) " +
				sqlStatementCountTables + 
				sqlStatementJoinCountInForCountOut + 
				sqlStatementWhere+ 
				" and CCD.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID " +
				sqlStatementCountGroupBy+ ", CCD.QUANTITY " +
				" union " +
				sqlStatementScanColumns + " CCD.QUANTITY as COUNTOUT, NULL "+
				sqlStatementWhereScanTablesForCountOut +
				sqlStatementScanGroupBy + ", CCD.QUANTITY";
			
			
			// Starts empty; each later pass removes a matching entry before updating it and adds
			// it back, so a key normally appears once.
			al = new ArrayList<DTOCleanroomBatchDetails>();
			
			// IN SCANS
			stmt = con.prepareStatement(sqlScansIN);
			
			int index = 1;
			
			long languageID = getSession().getCurrentLanguage().getID();
			// Bind order: the product description language in packing mode, then the parent
			// product, size and finishing method languages, then the batch id.
			if(forPacking)
				stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			
			rs = stmt.executeQuery();
			while( rs.next() ){
				DTOCleanroomBatchDetails dto = getDTOCleanRoomBatchDetailFromRS(rs, forPacking, true);
				
				// Jumps to the aggregate column once the mapper has read the fixed columns.
				index = forPacking?  NO_FIXED_COLUMNS_FOR_PACKING : NO_FIXED_COLUMNS_FOR_STATUS_CONTROL;
				
				dto.setScanIn(rs.getInt(index++));
				setMinSterilizationDate(rs, index, dto);
				
				dto.setDiff(dto.getCountIn() + dto.getScanIn() - dto.getScanOut() - dto.getCountOut());

				al.add(dto);
			}
			
			// Closed before the variables are reused for the next pass, because the finally block
			// closes only the last pair.
			DbUtils.close(rs, stmt);
			
			// OUT SCANS
			stmt = con.prepareStatement(sqlScansOUT);
			
			index = 1;
			
			if(forPacking)
				stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			
			rs = stmt.executeQuery();
			while( rs.next() ){
				DTOCleanroomBatchDetails dto = getDTOCleanRoomBatchDetailFromRS(rs, forPacking, true);
				
				index = forPacking?  NO_FIXED_COLUMNS_FOR_PACKING : NO_FIXED_COLUMNS_FOR_STATUS_CONTROL;
				
				int scanOUT = rs.getInt(index++);

				// Scan-out rows also match on the container (ignoreCustomerContainer is false). A
				// match is taken out of al and updated. With no match, the new dto is used, so a
				// key with outscans but no inscans still gets an entry.
				DTOCleanroomBatchDetails foundDTO = getDTOCleanRoomBatchDetailsWithSamePLPC(al, dto, forPacking, false);
				
				if(foundDTO != null)
					dto = foundDTO;

				dto.setScanOut(scanOUT);
				setMinSterilizationDate(rs, index, dto);

				// For example, 10 scanned in and 4 scanned out gives diff 6.
				dto.setDiff(dto.getCountIn() + dto.getScanIn() - dto.getScanOut() - dto.getCountOut());

				al.add(dto);
			}
			DbUtils.close(rs, stmt);
			
			// IN COUNTS
			stmt = con.prepareStatement(sqlCountIN);
			
			index = 1;
			
			if(forPacking)
				stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);

			rs = stmt.executeQuery();
			while( rs.next() ){
				DTOCleanroomBatchDetails dto = getDTOCleanRoomBatchDetailFromRS(rs, forPacking, true);
				
				index = forPacking?  NO_FIXED_COLUMNS_FOR_PACKING : NO_FIXED_COLUMNS_FOR_STATUS_CONTROL;
				
				int countIN = rs.getInt(index++);

				// Same merge rule as the scan-out pass, now setting count in. For example, scan in
				// 10, scan out 4 and count in 3 gives diff 9.
				DTOCleanroomBatchDetails foundDTO = getDTOCleanRoomBatchDetailsWithSamePLPC(al, dto, forPacking, false);
				
				if(foundDTO != null)
					dto = foundDTO;

				dto.setCountIn(countIN);
				setMinSterilizationDate(rs, index, dto);

				dto.setDiff(dto.getCountIn() + dto.getScanIn() - dto.getScanOut() - dto.getCountOut());

				al.add(dto);
			}
			DbUtils.close(rs, stmt);

			// OUT COUNTS
			stmt = con.prepareStatement(sqlCountOUT);
			
			index = 1;
			
			if(forPacking)
				stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			
			// Second set of bindings, for the other UNION half. Positions continue after the first
			// batch id, so in packing mode they run from 6 to 10.
			if(forPacking)
				stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			
			rs = stmt.executeQuery();
			
			// Holds rows that repeat an earlier key except for the customer container. They are
			// kept out of al during the count-out pass, so a delivery quantity merges into only
			// one row per key.
			List<DTOCleanroomBatchDetails> nonUniques = new ArrayList<DTOCleanroomBatchDetails>();
			
			// In packing mode, al keeps only the first row per key, ignoring the container, before
			// count-out rows are merged.
			if(forPacking)
				al = removeRecordSamePLPCDifferentCustomerContainer(al, nonUniques);
			
			while( rs.next() ){

				// Count-out rows have no container column, so the mapper is told not to read one.
				DTOCleanroomBatchDetails dto = getDTOCleanRoomBatchDetailFromRS(rs, forPacking, false);
				
				// count-out rows carry no customer container column
				index = forPacking?  (NO_FIXED_COLUMNS_FOR_PACKING - 1) : NO_FIXED_COLUMNS_FOR_STATUS_CONTROL;
				
				// In packing mode this puts the count at column 27 instead of 28.
				int countOUT = rs.getInt(index++); 
				
				// Set on the new dto before the lookup because isSameRoute checks
				// newDTO.getCountOut(). With a value above 0, an existing entry with count in
				// matches even when its route differs.
				dto.setCountOut(countOUT);
				
				// ignoreCustomerContainer is true, so the container never prevents a count-out
				// match.
				DTOCleanroomBatchDetails foundDTO = getDTOCleanRoomBatchDetailsWithSamePLPC(al, dto, forPacking, true);
				
				if(foundDTO != null)
					dto = foundDTO;
				
				dto.setCountOut(countOUT);
				setMinSterilizationDate(rs, index, dto);
				
				// OldCountOut keeps the loaded value; updateCleanCountsForCleanroomBatch later
				// writes only the difference between an edited count out and this value.
				dto.setOldCountOut(countOUT);
				dto.setDiff(dto.getCountIn() + dto.getScanIn() - dto.getScanOut() - dto.getCountOut());

			    al.add(dto);
			}
			if(forPacking){
				// The rows set aside earlier come back at the end, without count-out figures
				// merged into them.
				al.addAll(nonUniques);
				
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
	 * Keeps the earliest non-NULL date seen for an entry. A NULL column, or a date later than the
	 * stored one, leaves the stored value unchanged.
	 */
	private void setMinSterilizationDate(ResultSet rs, int index, DTOCleanroomBatchDetails dto) throws SQLException {
		java.sql.Date date = rs.getDate(index);
		if(!rs.wasNull() && (dto.getMinSterilizationDate()==null || ABSUtil.compareSQLDates(date, dto.getMinSterilizationDate()) < 0))
			dto.setMinSterilizationDate(date);
	}

	/**
	 * Splits al, in order, into the first occurrence of each key and later duplicates, using
	 * containsThisElement. Returns the first group and adds the duplicates to nonUniques.
	 */
	private List<DTOCleanroomBatchDetails> removeRecordSamePLPCDifferentCustomerContainer(
			List<DTOCleanroomBatchDetails> al, List<DTOCleanroomBatchDetails> nonUniques) {
		List<DTOCleanroomBatchDetails> uniques = new ArrayList<DTOCleanroomBatchDetails>();
		for (DTOCleanroomBatchDetails element : al) {
			if (!containsThisElement(uniques, element))
				uniques.add(element);
			else
				nonUniques.add(element);

		}
		return uniques;
	}

	/**
	 * Linear search comparing customer, department, distribution point, date, route, product,
	 * size, finishing method and parent product, with no container and no route exception. With n
	 * entries the split costs on the order of n² comparisons.
	 */
	private boolean containsThisElement(List<DTOCleanroomBatchDetails> list,
			DTOCleanroomBatchDetails element) {
		for (DTOCleanroomBatchDetails dto : list) {
			if( dto.getCustomerNumber() == element.getCustomerNumber()
			&& dto.getDepartmentNo() == element.getDepartmentNo()
			&& dto.getConsPointNo() ==element.getConsPointNo()
			&& dto.getDeliveryDate().equals(element.getDeliveryDate())
			&& dto.getRouteNumber() == element.getRouteNumber()
			&& dto.getProductCode().equals(element.getProductCode())
			&& dto.getSizeCode().equals(element.getSizeCode())
			&& dto.getFinishingMethodCode().equals(element.getFinishingMethodCode())
			&& dto.getParentProductCode().equals(element.getParentProductCode()))
				return true;
		}
		return false;
	}

	/**
	 * Reads the leading columns shared by all four view queries, in select-list order, into a new
	 * dto; callers then read the aggregate themselves from the fixed position. In packing mode it
	 * also reads product data and calls the product list delegate once per row to decide whether
	 * sterilization is required.
	 */
	private DTOCleanroomBatchDetails getDTOCleanRoomBatchDetailFromRS(
			ResultSet rs, boolean forPacking, boolean loadCustomerContainer) throws SQLException, ServerArchipelException {
		int index;
		index = 1;
		DTOCleanroomBatchDetails dto = new DTOCleanroomBatchDetails();
		dto.setCustomerID(rs.getLong(index++));
		dto.setCustomerNumber(rs.getLong(index++));
		dto.setCustomerName(rs.getString(index++));
		
		dto.setConsPointID(rs.getLong(index++));
		dto.setConsPointNo(rs.getInt(index++));
		dto.setConsPointName(rs.getString(index++));
		
		dto.setDeliveryDate(rs.getDate(index++));
		
		dto.setRouteID(rs.getLong(index++));
		dto.setRouteNumber(rs.getInt(index++));
		
		if(forPacking){
			dto.setProductID(rs.getLong(index++));
			dto.setProductCode(rs.getString(index++));
			
			// Pool is true only when the product's UNIQUEPOOLITEM is "Y" and the customer-related
			// value is at least 2. A NULL customer-related value reads as 0 and gives false.
			boolean productUniquePoolAllowed = "Y".equals(rs.getString(index++));
			int customerRelated = rs.getInt(index++);
			
			dto.setCustomerRelated(customerRelated);
			dto.setPool(productUniquePoolAllowed && customerRelated >= 2);

			dto.setProductDescription(rs.getString(index++));
		}
		
		dto.setParentProductId(rs.getLong(index++));
		dto.setParentProductCode(rs.getString(index++));
		dto.setParentProductDescription(rs.getString(index++));
		
		dto.setSizeID(rs.getLong(index++));
		dto.setSizeCode(rs.getString(index++));
		dto.setSizeDescription(rs.getString(index++));
		
		dto.setFinishingMethodID(rs.getLong(index++));
		dto.setFinishingMethodCode(rs.getString(index++));
		dto.setFinishingMethodDescription(rs.getString(index++));
		
		dto.setDepartmentID(rs.getLong(index++));
		dto.setDepartmentNo(rs.getInt(index++));
		dto.setDepartmentName(rs.getString(index++));
		
		// Read only when the query selected the column. Count-out queries do not, and reading it
		// there would return the aggregate column instead.
		if(loadCustomerContainer)
			dto.setCustomerContainer(rs.getString(index++));

		if(forPacking){
			boolean isSterilizationRequired = pdProductListPerCustomer.isSterilizationRequired(dto.getCustomerID(), dto.getProductID(), dto.getSizeID(), dto.getFinishingMethodID(), true);
			dto.setSterilizationRequired(isSterilizationRequired);
		}
		return dto;
	}

	/**
	 * Finds the first entry with the same key, removes it through the iterator and returns it;
	 * returns null when none matches or the list is null or empty. Product code is compared only
	 * in packing mode. The container is compared only in packing mode when not ignored, with two
	 * nulls counting as equal. Route goes through isSameRoute.
	 */
	private DTOCleanroomBatchDetails getDTOCleanRoomBatchDetailsWithSamePLPC(List<DTOCleanroomBatchDetails> al, DTOCleanroomBatchDetails newDTO, boolean forPacking, boolean ignoreCustomerContainer){
		if(al != null && al.size() > 0){
			
			Iterator<DTOCleanroomBatchDetails> it = al.iterator();
			while(it.hasNext()){
				DTOCleanroomBatchDetails dto =  it.next();

				if((dto.getCustomerNumber() == newDTO.getCustomerNumber())
				&& (dto.getDepartmentNo() == newDTO.getDepartmentNo())
				&& (dto.getConsPointNo() == newDTO.getConsPointNo())
				&& dto.getDeliveryDate().equals(newDTO.getDeliveryDate())
				&& isSameRoute(newDTO, dto)
				&& (!forPacking || dto.getProductCode().equals(newDTO.getProductCode()))
				&& dto.getSizeCode().equals(newDTO.getSizeCode())
				&& dto.getFinishingMethodCode().equals(newDTO.getFinishingMethodCode())
				&& (ignoreCustomerContainer || (!forPacking || (dto.getCustomerContainer()==null && newDTO.getCustomerContainer()==null
						 || dto.getCustomerContainer()!=null && newDTO.getCustomerContainer()!=null && dto.getCustomerContainer().equals(newDTO.getCustomerContainer()))))
				&& dto.getParentProductCode().equals(newDTO.getParentProductCode())){
					
					// Removal lets the caller add the updated entry back without the list holding
					// it twice.
					it.remove();
					return dto;
				}
			}
			
			return null;
		}	
		return null;
	}
	
	/**
	 * Route numbers are not compared when the existing entry has count in above 0 and the new row
	 * has count out above 0; in every other case they must be equal.
	 */
	private boolean isSameRoute(DTOCleanroomBatchDetails newDTO, DTOCleanroomBatchDetails dto) {
		if(dto.getCountIn() > 0 && newDTO.getCountOut() > 0){
			return true;
		}
		return dto.getRouteNumber() == newDTO.getRouteNumber();
	}

	/**
	 * Writes clean count deliveries for edited rows of a batch view. For each row whose count out
	 * changed, or for every row when autocompleting, it adds a delta to the matching delivery not
	 * yet on a packing note, and creates a delivery when none matches. Null or empty data returns
	 * before any statement is prepared.
	 */
	public void updateCleanCountsForCleanroomBatch(long cleanroomBatchID, List<DTOCleanroomBatchDetails> data, boolean forAutocomplete) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		if(data == null || data.size() == 0)
			return;
			
			// One timestamp and one workstation are used for all deliveries created in this call.
			Timestamp sysDate = new Timestamp(System.currentTimeMillis());
			long workstationId = getSession().getWorkstationID();

			// Quantities are added to the stored value, not replaced, and only rows with
			// PACKINGNOTE_ID NULL can change.
			String sqlStmtUpdate = " update CLEANCOUNTDELIVERY CCD " +
				"   set CCD.QUANTITY = CCD.QUANTITY + ? " +
				" where CCD.DISTRIBUTIONPOINT_ID = ? " +
				"   and CCD.DELIVERYDATE = ? " +
				"   and CCD.PRODUCT_ID = ? " +
				"   and CCD.SIZEDEFINITION_ID = ? " +
				"   and CCD.FINISHINGMETHOD_ID = ? " +
				"   and CCD.PACKINGNOTE_ID is NULL " +
				"   and CCD.CLEANROOMBATCH_ID = ? ";
		
			try {
				// Prepared once and executed again for each changed row with fresh bindings.
				stmtUpdate = con.prepareStatement(sqlStmtUpdate);
				Iterator<DTOCleanroomBatchDetails> it = data.iterator();
				DTOCleanroomBatchDetails dto = null;
				while(it.hasNext()) {
					dto = it.next();
					// Null entries in the list are skipped.
					if (dto != null){
						if(dto.getCountOut() != dto.getOldCountOut() || forAutocomplete){
							
							int countInspection = 0;
							if(forAutocomplete){
								// Autocomplete subtracts content of this product, size and
								// finishing method that sits in the inspection stay, leaving those
								// items out of the written quantity.
								countInspection = countBatchContentInspection(cleanroomBatchID, dto.getProductID(), dto.getSizeID(), dto.getFinishingMethodID());
							}
								
							int index = 1;
							
							// Edit mode adds the change: old 5 and new 8 adds 3. Autocomplete adds
							// diff minus inspection count: diff 12 with 2 in inspection adds 10.
							if(!forAutocomplete)
								stmtUpdate.setInt(index++, dto.getCountOut() - dto.getOldCountOut());
							else
								stmtUpdate.setInt(index++, dto.getDiff() - countInspection);
							
							stmtUpdate.setLong(index++, dto.getConsPointID());
							stmtUpdate.setDate(index++, dto.getDeliveryDate());
							stmtUpdate.setLong(index++, dto.getProductID());
							stmtUpdate.setLong(index++, dto.getSizeID());
							stmtUpdate.setLong(index++, dto.getFinishingMethodID());
							stmtUpdate.setLong(index++, cleanroomBatchID);
							
							// When no delivery row matched, a new one is inserted through
							// genericCreate. It gets the full count out, not the delta, or the
							// autocomplete quantity, together with this batch, workstation, user
							// and time.
							int noOfUpdatedRows = stmtUpdate.executeUpdate();
							if(noOfUpdatedRows == 0){
								CleanCountDelivery ccd = new CleanCountDelivery(-1);
								ccd.setDistributionPoint(new DistributionPoint(dto.getConsPointID()));
								ccd.setProduct(new Product(dto.getProductID()));
								ccd.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
								ccd.setFinishingMethod(new FinishingMethod(dto.getFinishingMethodID()));
								
								ccd.setPackingNote(null);
								
								if(!forAutocomplete)
									ccd.setQuantity(dto.getCountOut());
								else
									ccd.setQuantity(dto.getDiff() - countInspection);
									
								ccd.setDeliveryDate(dto.getDeliveryDate());
								ccd.setSystemUserID(getSysUserID());
								ccd.setTimestamp(sysDate);
								
								ccd.setWorkstation(new Workstation(workstationId));
								ccd.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
								
								this.genericCreate(ccd);
							}
						}
					}
				}				
			} catch (SQLException sqle) {
				// Only SQLException is handled here; other exception types reach the caller after
				// finally has closed the statement.
				ExceptionHandlerServer.handle(sqle);
			} finally {
				DbUtils.close(stmtUpdate);
			}
	}
	
	//Sterilize
	public List<String> getUniqueItemsForCleanroomBatch(long cleanroomBatchID) throws ServerArchipelException {
		// Returns the primary ids of the unique items in a batch. Ragged content has no UNIQUEITEM
		// row, so the inner join leaves it out.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<String> uniqueItemPrimaryIdList = new ArrayList<String>();
		
		String sqlStatement = 
				" select UI.PRIMARYID " + 
				" from UNIQUEITEM UI, CLEANROOMBATCHCONTENT CBCONT " + 
				" where CBCONT.CLEANROOMBATCH_ID = ? " +	 
				" and CBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID ";
		
		try {

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, cleanroomBatchID);
			rs = stmt.executeQuery();
			
			while( rs.next() )
				uniqueItemPrimaryIdList.add(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close( rs, stmt);
		}		
		return uniqueItemPrimaryIdList;
	}

	public List<Long> getCleanroomBatchContentWithoutSterilizationRun(long cleanroomBatchID) throws ServerArchipelException {
		// Collects the ids of content in the batch that has neither an outscan nor a sterilization
		// run.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> cleanroomBatchContents = new  ArrayList<Long>();
		
		String sqlStatement = 
				"   select CBC.CLEANROOMBATCHCONTENT_ID " + 
				"from CLEANROOMBATCHCONTENT CBC " + 
				"where CBC.CLEANROOMBATCH_ID = ? " + 
				"and CBC.OUTSCANRECORD_ID is null " +	
				"and CBC.STERILIZATIONRUN_ID is null";
		
		try {

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, cleanroomBatchID);
			rs = stmt.executeQuery();
			
			while( rs.next() )
				cleanroomBatchContents.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close( rs, stmt);
		}		
		return cleanroomBatchContents;
	}

	public void updateSterilizationRunForCleanroomBatchContentList(long sterilizationRunId, List<Long> cleanroomBatchContentList) throws ServerArchipelException {
		// Assigns one sterilization run to many content rows in a single update, stamping user and
		// time. A null or empty list returns early, so argumentsListForSterilizationRunUpdate is
		// never called with an empty list.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		if(cleanroomBatchContentList == null || cleanroomBatchContentList.size() == 0)
			return;
		
		// Built from the list size only; the id values are bound below, not written into the text.
		String list = argumentsListForSterilizationRunUpdate(cleanroomBatchContentList);
		
    	String sqlStmtUpdate = " update CLEANROOMBATCHCONTENT CBC " +
    	"   set CBC.STERILIZATIONRUN_ID = ?, " +
    	"   CBC.SYSTEMUSER_ID = ?, " +
    	"   CBC.TIMESTAMP = ? " +
    	" where CBC.CLEANROOMBATCHCONTENT_ID in ( " + list + " ) " ;

    	try {
    		stmtUpdate = con.prepareStatement(sqlStmtUpdate);
    		int index = 1;
    		
    		stmtUpdate.setLong(index++, sterilizationRunId);
    		stmtUpdate.setLong(index++, getSession().getSysUserProfile().getID());
    		stmtUpdate.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    		
    		// The ids follow the three SET values, so they start at placeholder 4.
    		for(Long cleanroomBatchContent : cleanroomBatchContentList)
    			stmtUpdate.setLong(index++, cleanroomBatchContent);
    		
    		stmtUpdate.executeUpdate();
    	} catch (SQLException sqle) {
    		ExceptionHandlerServer.handle(sqle);
    	} finally {
    		DbUtils.close(stmtUpdate);
    	}
	}
	/**
	 * Builds one placeholder per id. For three ids the builder holds " ?,  ?,  ?, ", and cutting
	 * the last two characters leaves " ?,  ?,  ?". An empty list would make substring throw.
	 */
	private String argumentsListForSterilizationRunUpdate(List<Long> cleanroomBatchContentList) {
		StringBuilder batchContentID = new StringBuilder();
		for(@SuppressWarnings("unused") Long cleanroomBatchContent : cleanroomBatchContentList)
    		batchContentID.append(" ?, ");
		String list = batchContentID.substring(0, batchContentID.length() - 2);
		return list;
	}

	public void updateSterilizationRunForCleanroomBatchContent(long sterilizationRunId, long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto) throws ServerArchipelException {
		// Sets the run on the batch's content for one unique item and container. A null or empty
		// container selects rows whose container IS NULL; otherwise the container is bound as the
		// last parameter, after the same test decided the SQL text. The updated row count is only
		// logged.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		String sqlStmtUpdate = 	
				" update CLEANROOMBATCHCONTENT CBCONTENT " +
				" set CBCONTENT.STERILIZATIONRUN_ID = ?, " +
				"  CBCONTENT.TIMESTAMP           = ?, " +  
				"  CBCONTENT.SYSTEMUSER_ID       = ? " + 
				" where CBCONTENT.CLEANROOMBATCHCONTENT_ID in " +
				"  (select CBC.CLEANROOMBATCHCONTENT_ID " + 
				"    from CLEANROOMBATCHCONTENT CBC " +
				"\t where CBC.CLEANROOMBATCH_ID = ?" + 
				"    and CBC.UNIQUEITEM_ID = ? "+
				(cleanroomBatchDetailsDto.getCustomerContainer() != null && !cleanroomBatchDetailsDto.getCustomerContainer().isEmpty()? " \t and CBC.CUSTOMERCONTAINER = ? )" : 
				  "  and CBC.CUSTOMERCONTAINER is NULL)");
    	try {
    		stmtUpdate = con.prepareStatement(sqlStmtUpdate);
    		
    		int index = 1;

    		stmtUpdate.setLong(index++, sterilizationRunId);
    		stmtUpdate.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    		stmtUpdate.setLong(index++, getSession().getSysUserProfile().getID());

    		stmtUpdate.setLong(index++, cleanroomBatchId);
    		stmtUpdate.setLong(index++, cleanroomBatchDetailsDto.getUniqueItemId());
    		if(cleanroomBatchDetailsDto.getCustomerContainer() != null && !cleanroomBatchDetailsDto.getCustomerContainer().isEmpty())
    			stmtUpdate.setString(index++, cleanroomBatchDetailsDto.getCustomerContainer());
    		
    		
    		int rows = stmtUpdate.executeUpdate();
    		logger.debug("updateSterilizationRunForCleanroomBatchContent, updated " + rows + " rows. sterilizationRunId / cleanroomBatchId = "+sterilizationRunId +" / "+ cleanroomBatchId);
    	} catch (SQLException sqle) {
    		ExceptionHandlerServer.handle(sqle);
    	} finally {
    		DbUtils.close(stmtUpdate);
    	}
		
	}

	public SterilizationRun getSterilizationRunForCleanroomBatchContent(long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto) throws ServerArchipelException {
		// Finds the run of batch content whose unique item has the dto's product, size and
		// finishing method and whose container matches, loads the run fully and returns it.
		// Returns null when no row matches, and uses the first row when several do. Only a null
		// container selects IS NULL, so an empty container is bound as a value.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SterilizationRun sterilizationRun = null;
		
		String sqlStmtUpdate = "  select CBC.STERILIZATIONRUN_ID " +
				"    from CLEANROOMBATCHCONTENT CBC, UNIQUEITEM UI "  + 
				" \t where CBC.CLEANROOMBATCH_ID = ?" + 
				"\t\t and CBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID " +
				" \t and UI.PRODUCT_ID = ? " +
				" \t and UI.SIZEDEFINITION_ID = ? "  +
				"  \t and UI.FINISHINGMETHOD_ID = ? "+
				(cleanroomBatchDetailsDto.getCustomerContainer() != null ? " \t and CBC.CUSTOMERCONTAINER = ?" : 
				  "  and CBC.CUSTOMERCONTAINER is NULL");
    	try {
    		stmt = con.prepareStatement(sqlStmtUpdate);
    		
    		int index = 1;

    		stmt.setLong(index++, cleanroomBatchId);
    		stmt.setLong(index++, cleanroomBatchDetailsDto.getProductID());
    		stmt.setLong(index++, cleanroomBatchDetailsDto.getSizeID());
    		stmt.setLong(index++, cleanroomBatchDetailsDto.getFinishingMethodID());
    		if(cleanroomBatchDetailsDto.getCustomerContainer() != null)
    			stmt.setString(index++, cleanroomBatchDetailsDto.getCustomerContainer());
    		
    		rs = stmt.executeQuery();
    		if(rs.next()){
    			sterilizationRun = new SterilizationRun(rs.getLong(1));
    			genericLoadInfo(sterilizationRun);
    		}    				
    	} catch (SQLException sqle) {
    		ExceptionHandlerServer.handle(sqle);
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
		
		return sterilizationRun;
	}
	
	public Map<Date, Long> getRouteAndDateForUniqueItem(long cleanroomBatchId, UniqueItem uniqueItem) throws ServerArchipelException {
		// Returns a one-entry map from delivery date to delivery route id for the batch customer
		// holding the unique item in this batch, or null when the item is not in it. With several
		// rows only the first is used, and a NULL route reads as 0.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Date,Long> routeAndDateForUniqueItem = null;
		String sqlStmtUpdate = 
				" select CBCUST.DELIVERYDATE, CBCUST.DELIVERYROUTE_ID " + 
				" \t\tfrom CLEANROOMBATCHCONTENT CBC, CLEANROOMBATCHCUSTOMER CBCUST " +
				"\t\twhere CBC.UNIQUEITEM_ID = ? " + 
				"\t\t\tand CBC.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID" +
				"\t\t  and CBCUST.CLEANROOMBATCH_ID = ?";
    	try {
    		stmt = con.prepareStatement(sqlStmtUpdate);
    		
    		int index = 1;

    		stmt.setLong(index++, uniqueItem.getID());
    		stmt.setLong(index++, cleanroomBatchId);
    		
    		rs = stmt.executeQuery();
    		if(rs.next()){
    			// Created only when a row exists, so callers must handle a null map.
    			routeAndDateForUniqueItem = new HashMap<Date,Long>();
    			routeAndDateForUniqueItem.put(rs.getDate(1), rs.getLong(2));
    		}
    	} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routeAndDateForUniqueItem;
	}

	public Map<Date, Long> getRouteAndDateForUniqueItemWithSameProductSizeFM(long cleanroomBatchId, UniqueItem uniqueItem) throws ServerArchipelException {
		// Looks in this batch for items with the same product, size and finishing method at the
		// given non-pool item's distribution point, and returns the delivery date and route of the
		// first one. Rows are sorted by delivery date ascending, so the earliest date wins;
		// returns null when nothing matches. The item's product, size and finishing method must be
		// set.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Date,Long> routeAndDateForUniqueItem = null;
		String sqlStmtUpdate = " select CBCUST.DELIVERYDATE, CBCUST.DELIVERYROUTE_ID  " + 
							"from CLEANROOMBATCHCONTENT  CBC, CLEANROOMBATCHCUSTOMER CBCUST, " +
							"UNIQUEITEM             UI, " +
							"UNIQUEITEMNONPOOL      UINP, " +
							"WEAREREMPLOYMENT       WEMP " +
							"where UI.PRODUCT_ID = ? " +
							"and UI.SIZEDEFINITION_ID = ? " +
							"and UI.FINISHINGMETHOD_ID = ? " +
							"and UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID " +
							"and UINP.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID " +
							"and WEMP.DISTRIBUTIONPOINT_ID = CBCUST.DISTRIBUTIONPOINT_LINK_ID " +
							"and UI.UNIQUEITEM_ID = CBC.UNIQUEITEM_ID " +
							"and CBC.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID " +
							"and CBCUST.CLEANROOMBATCH_ID = ? " +
							"and CBCUST.DISTRIBUTIONPOINT_LINK_ID = " +
							"       (select WE.DISTRIBUTIONPOINT_ID " +
							"          from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE " +
							"         where UINP.UNIQUEITEM_ID = ? " +
							"           and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID) " +
							" order by CBCUST.DELIVERYDATE asc";
    	try {
    		stmt = con.prepareStatement(sqlStmtUpdate);
    		
    		int index = 1;

    		stmt.setLong(index++, uniqueItem.getProduct().getID());
    		stmt.setLong(index++, uniqueItem.getSizeDefinition().getID());
    		stmt.setLong(index++, uniqueItem.getFinishingMethod().getID());
    		stmt.setLong(index++, cleanroomBatchId);
    		// The given item's own id is bound last, for the subquery that finds its distribution
    		// point.
    		stmt.setLong(index++, uniqueItem.getID());
    		
    		rs = stmt.executeQuery();
    		if(rs.next()){
    			routeAndDateForUniqueItem = new HashMap<Date,Long>();
    			routeAndDateForUniqueItem.put(rs.getDate(1), rs.getLong(2));
    		}
    	} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routeAndDateForUniqueItem;
	}
	
	public void updateCleanroomBatchCustomer(long oldCleanroomBatchCustomerID, long newCleanroomBatchBatchID) throws ServerArchipelException {
		// Moves every content row from one batch customer to another and restamps user and time;
		// when no row references the old id, nothing changes.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = " UPDATE CLEANROOMBATCHCONTENT CBCONT" + 
								  " SET CBCONT.CLEANROOMBATCHCUSTOMER_ID = ? , " +
								  "CBCONT.TIMESTAMP = ?, CBCONT.SYSTEMUSER_ID = ? " + 
								  " WHERE  CBCONT.CLEANROOMBATCHCUSTOMER_ID = ? ";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			stmt.setLong(index++, newCleanroomBatchBatchID);
			
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis())); 
			stmt.setLong(index++, getSession().getSysUserProfile().getID());

			stmt.setLong(index++, oldCleanroomBatchCustomerID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
	public void updateCleanroomBatchContentForUniqueItem(long uniqueItemID, long raggedItemID, List<Long> cleanroomBatchIDList) throws ServerArchipelException {
		// For content of the listed batches that references the unique item, swaps in the ragged
		// item. The batch ids are written into the SQL text, not bound. An empty list makes
		// getIDListSeparatedByCommaString throw, and that exception goes to the handler.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = " UPDATE CLEANROOMBATCHCONTENT CBCONT" + 
								  " SET CBCONT.UNIQUEITEM_ID = ?, CBCONT.RAGGEDITEM_ID = ? , " +
								  	"CBCONT.TIMESTAMP = ?, CBCONT.SYSTEMUSER_ID = ?" +
								  " where CBCONT.CLEANROOMBATCH_ID in (" + getIDListSeparatedByCommaString(cleanroomBatchIDList) + ") and CBCONT.UNIQUEITEM_ID = ?";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			// the content moves from the unique item to the ragged item
			stmt.setNull(index++, Types.NUMERIC);
			stmt.setLong(index++, raggedItemID);
			
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis())); 
			stmt.setLong(index++, getSession().getSysUserProfile().getID());

			// The unique item id is the only WHERE binding, because the batch ids are already in
			// the text.
			stmt.setLong(index++, uniqueItemID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Joins the ids with commas and drops the trailing one, so [4, 7] gives "4,7".
	 */
	private String getIDListSeparatedByCommaString(List<Long> cleanroomBatchIDList) {
		StringBuffer buf = new StringBuffer(); 
		for(Long batchId : cleanroomBatchIDList) {
			buf.append(String.valueOf(batchId));
			buf.append(",");
		}
		String cleanroomBatchIDListString = buf.toString(); 
		return cleanroomBatchIDListString.substring(0, cleanroomBatchIDListString.length()-1);
	}

	public void deleteCleanroomBatchContentForUniqueItem(long uniqueItemID, long cleanroomBatchID) throws ServerArchipelException {
		// Deletes the batch's content that references the unique item. The subquery is correlated
		// with the outer row and yields that row's own id only when batch and item match, so the
		// delete is decided row by row.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "  DELETE FROM CLEANROOMBATCHCONTENT CBCONT" + 
								  "\twhere CBCONT.CLEANROOMBATCHCONTENT_ID = " +
								  "\t(select CBCONT.CLEANROOMBATCHCONTENT_ID " + 
								  "  from CLEANROOMBATCH CB " + 
								  "  where CB.CLEANROOMBATCH_ID = ? " + 
								  "  and CBCONT.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " + 
								  "  and CBCONT.UNIQUEITEM_ID = ?)";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, uniqueItemID);
			
			// The row count is not checked, so deleting nothing is not reported.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}

	public void deleteCleanroomBatchContentForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		// Despite its name, deletes nothing. It clears OUTSCANRECORD_ID on this unique item's
		// content in every batch whose BATCHSTATUS equals the bound value, and leaves the audit
		// columns unchanged.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "   update CLEANROOMBATCHCONTENT CBCONT set CBCONT.OUTSCANRECORD_ID = null " + 
								  "  where CBCONT.CLEANROOMBATCHCONTENT_ID in " +
								  "  (select CBCONT.CLEANROOMBATCHCONTENT_ID " + 
								  "  from CLEANROOMBATCH CB " + 
								  "  where CB.batchstatus = ? " + 
								  "  and CBCONT.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " + 
								  "  and CBCONT.UNIQUEITEM_ID = ?)";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			stmt.setLong(index++, 8L);
			stmt.setLong(index++, uniqueItemID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
	public List<Long> getCleanroomBatchCustomerForUniqueItem(long uniqueItemID, long cleanroomBatchID) throws ServerArchipelException {
		// Returns the distinct, non-NULL batch customer ids of this unique item's content in one
		// batch, in the order first seen.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> cleanroomBatchCustomersList = new ArrayList<Long>();
		
		try {
			String sqlStatement = "  select CBCONT.CLEANROOMBATCHCUSTOMER_ID" + 
								  " FROM CLEANROOMBATCHCONTENT CBCONT " + 
								  "\twhere CBCONT.CLEANROOMBATCHCONTENT_ID = " +
								  "\t(select CBCONT.CLEANROOMBATCHCONTENT_ID " + 
								  "  from CLEANROOMBATCH CB " + 
								  "  where CB.CLEANROOMBATCH_ID = ? " + 
								  "  and CBCONT.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " + 
								  "  and CBCONT.UNIQUEITEM_ID = ?)";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			stmt.setLong(index++, cleanroomBatchID);
			// index is not advanced after the last binding because nothing follows it.
			stmt.setLong(index, uniqueItemID);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				long custID = rs.getLong(1);
				
				if(!rs.wasNull()) {
					if(!cleanroomBatchCustomersList.contains(custID))
						cleanroomBatchCustomersList.add(custID);
				}
			}
				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return cleanroomBatchCustomersList;
	}

	public boolean areStillRecordsForCleanroomBatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException {
		// True when at least one content row still references the batch customer. False when none
		// does, or when the query fails and the handler returns.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "  select (1)" + 
								  " FROM CLEANROOMBATCHCONTENT CBCONT " + 
								  "\twhere CBCONT.CLEANROOMBATCHCUSTOMER_ID = ?";
			
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, cleanroomBatchCustomerID);
			// One row comes back per matching content row, and only the first is needed.
			rs = stmt.executeQuery();
			
			if(!rs.next())
				return false;
			
			return true;
				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	public void updateCleanroomBatchContentForRaggedItem(long uniqueItemID, long raggedItemID, long cleanroomBatchID) throws ServerArchipelException {
		// Reverse of updateCleanroomBatchContentForUniqueItem for a single batch: content that
		// references the ragged item is switched to the unique item.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = " UPDATE CLEANROOMBATCHCONTENT CBCONT" + 
								  " SET CBCONT.UNIQUEITEM_ID = ?, CBCONT.RAGGEDITEM_ID = ? , " + 
								  	"CBCONT.TIMESTAMP = ?, CBCONT.SYSTEMUSER_ID = ? " +
								  "\twhere CBCONT.CLEANROOMBATCHCONTENT_ID =" +
								  "\t(select CBCONT.CLEANROOMBATCHCONTENT_ID " + 
								  "  from CLEANROOMBATCH CB " + 
								  "  where CB.CLEANROOMBATCH_ID = ? " + 
								  "  and CBCONT.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " + 
								  "  and CBCONT.RAGGEDITEM_ID = ?)";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			stmt.setLong(index++, uniqueItemID);
			// the content moves from the ragged item to the unique item
			stmt.setNull(index++, Types.NUMERIC);
			
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis())); 
			stmt.setLong(index++, getSession().getSysUserProfile().getID());

			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, raggedItemID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
	
	public List<Long> getCleanroomBatchCustomerForRaggedItem(long raggedItemID, long cleanroomBatchID) throws ServerArchipelException {
		// Like getCleanroomBatchCustomerForUniqueItem but matches on the ragged item and adds each
		// value as read, so duplicates are kept and a NULL id appears as 0.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> cleanroomBatchCustomersList = new ArrayList<Long>();
		
		try {
			String sqlStatement = "  select CBCONT.CLEANROOMBATCHCUSTOMER_ID" + 
								  " FROM CLEANROOMBATCHCONTENT CBCONT " + 
								  "\twhere CBCONT.CLEANROOMBATCHCONTENT_ID = " +
								  "\t(select CBCONT.CLEANROOMBATCHCONTENT_ID " + 
								  "  from CLEANROOMBATCH CB " + 
								  "  where CB.CLEANROOMBATCH_ID = ? " + 
								  "  and CBCONT.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " + 
								  "  and CBCONT.RAGGEDITEM_ID = ?)";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, raggedItemID);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				cleanroomBatchCustomersList.add(rs.getLong(1));
			}
				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return cleanroomBatchCustomersList;
	}

	public void deleteCleanroomBatchContentForRaggedItem(long raggedItemID, long cleanroomBatchID) throws ServerArchipelException {
		// Deletes the batch's content that references the ragged item, using the same correlated
		// subquery as the unique item delete.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "  DELETE FROM CLEANROOMBATCHCONTENT CBCONT" + 
								  "\twhere CBCONT.CLEANROOMBATCHCONTENT_ID = " +
								  "\t(select CBCONT.CLEANROOMBATCHCONTENT_ID " + 
								  "  from CLEANROOMBATCH CB " + 
								  "  where CB.CLEANROOMBATCH_ID = ? " + 
								  "  and CBCONT.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " + 
								  "  and CBCONT.RAGGEDITEM_ID = ?)";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, raggedItemID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}

	public void updateContentSterilizationDateForBatch(Date newSterilizationDate, long cleanroomBatchID) throws ServerArchipelException {
		// Overwrites the required sterilization date of the batch's content that already has one,
		// and stamps user and time. Rows with a NULL date stay NULL. The inner joins leave out
		// content without a batch customer or a resolvable product.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
    	String sqlStmtUpdate = " update CLEANROOMBATCHCONTENT " +
    	"   set REQUIREDSTERILIZATIONDATE = ?," +
    	" SYSTEMUSER_ID = ?," +
    	" TIMESTAMP = ? " +
    	" where CLEANROOMBATCHCONTENT_ID in " +
    	"       (select CRBCONT.CLEANROOMBATCHCONTENT_ID " +
    	"          from CLEANROOMBATCHCONTENT CRBCONT " +
    	"          left outer join UNIQUEITEM UI on CRBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID " + 
    	"          left outer join RAGGEDITEM RI on CRBCONT.RAGGEDITEM_ID = RI.RAGGEDITEM_ID " + 
    	"          join CLEANROOMBATCHCUSTOMER CRBCUST on CRBCONT.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID " + 
    	"          join PRODUCT P on P.PRODUCT_ID = nvl(UI.PRODUCT_ID, RI.PRODUCT_LINK_ID) " + 
    	"        where CRBCONT.CLEANROOMBATCH_ID = ? " +  
    	"           and CRBCONT.REQUIREDSTERILIZATIONDATE is not null)" ;

    	try {
    		stmtUpdate = con.prepareStatement(sqlStmtUpdate);
    		int index = 1;
    		
    		stmtUpdate.setDate(index++, newSterilizationDate);
    		stmtUpdate.setLong(index++, getSession().getSysUserProfile().getID());
    		stmtUpdate.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    		
    		stmtUpdate.setLong(index++, cleanroomBatchID);
    		
    		stmtUpdate.executeUpdate();
    	} catch (SQLException sqle) {
    		ExceptionHandlerServer.handle(sqle);
    	} finally {
    		DbUtils.close(stmtUpdate);
    	}
	}

	public boolean existsOutscanRecordForCurrentBatch(long cleanroomBatchID, long uniqueItemID) throws ServerArchipelException {
		// True when content of this batch for the unique item has an outscan record.
		String sqlStatement = "select 1 " + 
				"  from CLEANROOMBATCHCONTENT CBCONT " +
				" where CBCONT.OUTSCANRECORD_ID is not null " +
				"   and CBCONT.CLEANROOMBATCH_ID = ? " + 
				"\t\tand CBCONT.UNIQUEITEM_ID = ?";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchID);
			stmt.setLong(2, uniqueItemID);

			rs = stmt.executeQuery();
			if (rs.next())
				// exists
				return true;
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	public boolean existsInscanRecordForCurrentBatch(long cleanroomBatchID, long uniqueItemID) throws ServerArchipelException {
		// Same check as existsOutscanRecordForCurrentBatch, but for an inscan record.
		String sqlStatement = "select 1 " + 
				"  from CLEANROOMBATCHCONTENT CBCONT " +
				" where CBCONT.INSCANRECORD_ID is not null " +
				"   and CBCONT.CLEANROOMBATCH_ID = ? " + 
				"\t\tand CBCONT.UNIQUEITEM_ID = ?";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchID);
			stmt.setLong(2, uniqueItemID);

			rs = stmt.executeQuery();
			if (rs.next())
				// exists
				return true;
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Clears the outscan of this unique item's content in one batch and restamps the audit
	 * columns.
	 */
	@Override
	public void clearOutscanRecordIDForUniqueItem(long uniqueItemID, long cleanroomBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = " update CLEANROOMBATCHCONTENT CBCONT " + 
		                          "\t\t set CBCONT.OUTSCANRECORD_ID = null," +
		                          "         CBCONT.SYSTEMUSER_ID    = ?," +
		                          "         CBCONT.TIMESTAMP        = ? " +
		                          "  where CBCONT.CLEANROOMBATCH_ID = ? " +
		                          "    and CBCONT.UNIQUEITEM_ID = ? ";
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			
			// SYSTEMUSER_ID
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			// TIMESTAMP
			stmt.setTimestamp(index++, new java.sql.Timestamp( System.currentTimeMillis() ));
			// CLEANROOMBATCH_ID
			stmt.setLong(index++, cleanroomBatchID);
			// UNIQUEITEM_ID
			stmt.setLong(index++, uniqueItemID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Counts the batch's inscanned content whose unique item has this product, size and finishing
	 * method and sits in a stay with STAYTYPE 1 and the bound stay number. Autocomplete in
	 * updateCleanCountsForCleanroomBatch subtracts this count from the quantity it writes.
	 */
	public int countBatchContentInspection(long batchId, long prodId, long sizeId, long fmId) throws ServerArchipelException {
		String sql = "select count(1)\n" +
				"  from cleanroombatchcontent cbc, uniqueitem u, stay s\n" +
				" where cbc.cleanroombatch_id = ?\n" +
				"   and cbc.inscanrecord_id is not null\n" +
				"   and u.uniqueitem_id = cbc.uniqueitem_id " +
				"  and u.product_id = ? " +
				"    and u.sizedefinition_id = ?\n" +
				"   and u.finishingmethod_id = ?\n" +
				"   and s.stay_id = u.stay_id\n" +
				"   and s.staytype = 1\n" +
				"   and s.staynr = ?";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, batchId);
			stmt.setLong(2, prodId);
			stmt.setLong(3, sizeId);
			stmt.setLong(4, fmId);
			// stay number of the inspection stay
			stmt.setInt(5, 33);
			
			rs = stmt.executeQuery();
			// COUNT without GROUP BY returns one row, so a normal run reaches the read below.
			if (!rs.next())
				return 0; // if none exists
			return rs.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
