package obvatia.dal.pwb;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote{

	private IPDBusinessUnit pdBusinessUnit;
	private IPDBatch 		pdBatch;
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
    private IPDClient pdClient;  
	private IPDPackingNote pdPackingNote;
	private IPDWorkstation		pdWorkstation;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
		
	/**
	 * This is the default constructor. It sets the SQL statements.
	 */
	public PDClientDeliveryNote() {
		// The SQL strings and table names must be set here because the base class uses these
		// fields for the generic create, store, remove and load operations.
		CREATE  = this.getSQLInsert();
		STORE 	= this.getSQLUpdate();
		REMOVE  = this.getSQLDelete();
		LOAD	= this.getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = this.getLockAndGetUpdateInfo();
		
		TABLENAME = "CLIENTDELIVERYNOTE";
		TABLENAME_ID = "CLIENTDELIVERYNOTE_ID";
	}
	
	/**
	 * Gets the ids of the client delivery notes for the client delivery note report.
	 * The delivery date range is only applied when minDate is given.
	 *
	 * @return list of client delivery note ids
	 * @throws ServerArchipelException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getCollectionForClientDeliveryNoteReport(
				long buID, 
				long customerID, 
				long minDepartment,
				long maxDepartment,
				long minClient,
				long maxClient,
				int year,
				int week,
				long minBatchnr,
				long maxBatchnr,
				long minNote,
				long maxNote,
				java.sql.Date minDate,
				java.sql.Date maxDate
			) throws ServerArchipelException {

		Connection con = obvatia.dal.Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try {
			// Clients without a resident room still qualify through the outer join: their
			// department number is null, and nvl maps it to 0 so they pass regardless of the
			// department range.
			String sqlStatement = 
				// Client delivery notes
				"select cdn.clientdeliverynote_id " + 
				"from clientdeliverynote cdn, customerresidentialsettings crs, client left outer join (clientresident cr join (departmentroom dr join department de on dr.department_id = de.department_id ) on cr.departmentroom_id = dr.departmentroom_id ) on client.client_id = cr.client_id, batch, systemsetting ss, businessunit bu " +
				"where cdn.customer_link_id = crs.customer_id and cdn.client_link_id = client.client_id and cdn.batch_id = batch.batch_id and cdn.processbusinessunit_id = bu.businessunit_id " +  
				"and bu.plant_id = ss.plant_id and ss.name = 'BATCHCODEUSAGE' " +
				"and cdn.processbusinessunit_id = ?" + 
				"and cdn.customer_link_id = ? " + 
				"and ((de.departmentnumber between ? and ?) or nvl(de.departmentnumber, 0) = 0 ) " + 
				"and client.clientnumber between ? and ? " + 
				"and batch.year = ? and batch.week = ? " +
				"and batch.batchnumber between ? and ? " + 
				"and cdn.clientdeliverynotenumber between ? and ? ";
			
			// Only minDate decides whether the date range is added; if minDate is given, maxDate
			// is bound as well, so a null maxDate then reaches the statement as a null bind.
			if (minDate != null) 
				sqlStatement = sqlStatement + "and cdn.deliverydate between ? and ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			// Bind positions are fixed: 1-12 always in this order, 13 and 14 only when minDate is
			// set, matching the optional date clause appended above. Adding a condition means
			// renumbering every later index.
			stmt.setLong(1, buID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, minDepartment);
			stmt.setLong(4, maxDepartment);
			stmt.setLong(5, minClient);
			stmt.setLong(6, maxClient);
			stmt.setInt(7, year);
			stmt.setInt(8, week);
			stmt.setLong(9, minBatchnr);
			stmt.setLong(10, maxBatchnr);
			stmt.setLong(11, minNote);
			stmt.setLong(12, maxNote);
			if (minDate != null) {
				stmt.setDate(13, minDate);
				stmt.setDate(14, maxDate);
			}			
			
			rs = stmt.executeQuery(); 
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				Long clDelNoteId = rs.getLong(1);
				al.add(clDelNoteId);				
			}
			
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		// Reached only when an exception was passed to the handler without being rethrown; callers
		// then get null instead of a list.
		return null;
	}

	/**
	 * 
	 * Searches for the batch which is associated to a client delivery note of the client
	 * with a delivery date on or after the given date.
	 * 
	 * @param clientID 		clientID
	 * @param date 			date
	 * @return batch which is associated with the client's (clientID) delivery notes
	 * 				which fullfill <i>"deliverydate >= date"</i>
	 * @throws ServerArchipelException
	 */	
	@Override
	public Batch getBatchForPresort(long clientID, java.sql.Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Batch b = null;	
		
		try {				
			String sqlStatement =
					"select b.batch_id " +
					"from clientdeliverynote cdn, batch b " +
					"where cdn.client_link_id = ? " +
						"and cdn.deliverydate >= ? " +
						"and cdn.batch_id = b.batch_id " +
						"and b.status != 3 " +
						"and b.status != 4 " +
					"order by cdn.deliverydate ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, clientID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			// Only the first row is used; ordering by delivery date makes it the batch of the
			// earliest note on or after the date. Batches with status 3 or 4 are excluded.
			if (rs.next()) {
				// take the first batch which is found (lowest date)
				b = new Batch(rs.getLong(1)); // no need to init childs and lists
				genericLoadInfo(b);
			}
		} catch (Exception e) {
			// Errors are handed to the handler and the caller gets null, the same as when no batch
			// matches.
			ExceptionHandlerServer.handle(e);	
			return null;
		} finally {	
			DbUtils.close(rs, stmt);
		}

		return b;
	}	

	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<ClientDeliveryNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection 		  con     			= Transaction.getConnection();
		PreparedStatement stmt    			= null;
		ResultSet         rs    			= null;
		ArrayList<ClientDeliveryNote> al	= null;
		
		java.sql.Date deliveryDate = null;
		long route_id = -1L;
		
		try{		
			int idx;
			SelectionCriteria.ConditionObject co = null;
			
			long filterForProcessingOrInternalBusinessUnitId = -1;
			ArrayList<Long> residentialDeliveryNoteIds = null;
			boolean checkPresortBatchNotClosed = false;
			
			if (sc != null) {

				// filter the list by processing business unit or internal processing business unit
				co = sc.getConditionForField("processBuorInternalBu");
				if (co != null) {
					filterForProcessingOrInternalBusinessUnitId = ((Long)co.value).longValue();
					sc.removeCondition(co);
				}
				
				co = sc.getConditionForField("RESIDENTIAL_DELIVERY_NOTE_IDS");
				if (co != null) {
					residentialDeliveryNoteIds = (ArrayList<Long>) co.value;
					sc.removeCondition(co);
				} 

				// Only the presence of the "closed" condition matters; its value is ignored.
				co = sc.getConditionForField("closed");
				if (co != null) {
					checkPresortBatchNotClosed = true;
					sc.removeCondition(co);
				}

				co = sc.getConditionForField("route_id");
				if (co != null) {
					route_id = (Long)co.value;
					sc.removeCondition(co);
				}
				// The delivery date is taken out of sc only when a positive route id was given;
				// otherwise it stays in sc and is filtered by the generic where clause.
				if (route_id > 0) {
					co = sc.getConditionForField("deliveryDate");
					if (co != null) {
						java.util.Date date = (java.util.Date)co.value;
						Date sqlDate = new java.sql.Date(date.getTime());
						deliveryDate = sqlDate;
						
						sc.removeCondition(co);
					} 
				}
			}
			
			String sqlStatement = 
				" select " + getSQLSelectAllColumns() +
				" from " + getSQLSelectAllTables() +
				" where " + getSQLSelectAllWhere();
			
			if(filterForProcessingOrInternalBusinessUnitId > 0) {				
			sqlStatement += 
				" AND (cdn.PROCESSBUSINESSUNIT_ID = ? or cdn.INTERNALPROCESSINGBU_ID = ? " +
				" or cdn.invoicebusinessunit_id = ?\n" +
				" or exists (" +
					" select 1 from clientdeliverynoteline cdl" +
					" where cdl.clientdeliverinote_id = cdn.clientdeliverynote_id\n" +
					"    and cdl.invoicebusinessunit_id = ?)) " 
				;
			}
			
			// The id list may be long, so the IN condition is built by prepareConditionsForSqlInSplitted.
			if(residentialDeliveryNoteIds!=null && residentialDeliveryNoteIds.size()>0)
				sqlStatement += " AND " + ABSUtil.prepareConditionsForSqlInSplitted("cdn.packingnote_id", residentialDeliveryNoteIds.size());

			// A note with no presort batch row counts as not closed, because nvl turns the missing
			// value into 'N'.
			if (checkPresortBatchNotClosed) {
				sqlStatement += 
					" AND nvl((select pb.closed         from presortbatch pb        where pb.batch_id = cdn.batch_id          and pb.presortnumber = cdn.presortnumber), 'N') = 'N' ";
			}

			// Uses route_id > -1 while the date is only set for route_id > 0, so in practice both
			// conditions require a positive route. The subquery must yield at most one route
			// control for the route and date.
			if (deliveryDate != null && route_id > -1l) {
				sqlStatement +=
					" AND cdn.routecontrol_id =\n" +
					"    (SELECT rc.routecontrol_id\n" +
					"       FROM routecontrol rc\n" +
					"      WHERE rc.route_id = ?\n" +
					"        AND rc.drivingdate = ?\n" +
					") AND cdn.routecontrol_id IS NOT null " 
				;
			}
			
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);			
			
			stmt = con.prepareStatement(sqlStatement);
			// Parameter order must follow the order the fragments were appended: business unit
			// (four times), residential ids, route and date, then the generic criteria from sc.
			idx = 1;
			if(filterForProcessingOrInternalBusinessUnitId > 0) {
				// The same id is bound four times because the filter tests it against the
				// processing, internal processing and invoice units of the note and against the
				// invoice unit of any of its lines.
				stmt.setLong(idx++, filterForProcessingOrInternalBusinessUnitId );
				stmt.setLong(idx++, filterForProcessingOrInternalBusinessUnitId);
				stmt.setLong(idx++, filterForProcessingOrInternalBusinessUnitId);
				stmt.setLong(idx++, filterForProcessingOrInternalBusinessUnitId);				
			}
			
			// bind the residential delivery note ids of the IN condition
			if(residentialDeliveryNoteIds!=null && residentialDeliveryNoteIds.size()>0) {				
				for (Long pnId : residentialDeliveryNoteIds) {
					stmt.setLong(idx++, pnId.longValue());					
				}
			}

			if (deliveryDate != null && route_id > -1l) {
				stmt.setLong(idx++, route_id);					
				stmt.setDate(idx++, deliveryDate);			
			}
			
			if (sqlWhere != null)
				doBindVariables(idx, stmt, sc);

			rs = stmt.executeQuery(); 
			al = new ArrayList<ClientDeliveryNote>(rs.getFetchSize());
			while (rs.next()) {
				ClientDeliveryNote clientdeliverynote = new ClientDeliveryNote();
				idx = 1;
			    idx = setFieldsFromRS(idx, clientdeliverynote, rs, false);
			    // Assumes setFieldsFromRS always leaves a batch on the note; a null batch would
			    // fail here.
			    genericLoadInfo(clientdeliverynote.getBatch().getBatchColor());

			    // load the route of the delivery note, if any
			    if (clientdeliverynote.getRoute() != null)
			    	genericLoadInfo(clientdeliverynote.getRoute());
			    
			    // The customer's residential settings tell whether the batch sticker
			    // has to be printed at the packing station.
			    if(clientdeliverynote.getCustomer() != null) {
			    	// Each note gets fresh residential settings holding only the sticker flag,
			    	// replacing any settings already loaded for the customer.
			    	clientdeliverynote.getCustomer().setCustomerResidentialSettings(new CustomerResidentialSettings());
				    boolean printSticker  = pdCustomerResidentialSettings.getCustomerPrintStickerAtPackingStation(clientdeliverynote.getCustomer().getID());
				    clientdeliverynote.getCustomer().getCustomerResidentialSettings().setPrintStickerAtPackingStation(printSticker);				    
			    }
			    
			    // Batch info is not reloaded here because the batch was already filled from the
			    // result set.
			    loadAdditionalInfo(clientdeliverynote, false);
			    al.add(clientdeliverynote);
		
			}			
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// On SQLException the list built so far, or null if the query never ran, is returned.
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}	
	
	/**
	 * Loads the business units, the weighing category, optionally the batch, and the tax amount
	 * of the client delivery note.
	 * 
	 * @throws ServerArchipelException
	 */
	private void loadAdditionalInfo(ClientDeliveryNote clientdeliverynote, boolean loadBatchInfo) throws ServerArchipelException {
		genericLoadInfo(clientdeliverynote.getProcessBU());
		if( clientdeliverynote.getInvoiceBU() != null) genericLoadInfo(clientdeliverynote.getInvoiceBU());
		if( clientdeliverynote.getWeighingCategory() != null )  genericLoadInfo(clientdeliverynote.getWeighingCategory());

		if (loadBatchInfo)
			genericLoadInfo(clientdeliverynote.getBatch());

		// load the tax amount
		clientdeliverynote.setTaxAmount( this.getTaxAmount(clientdeliverynote.getID()));
	}	
	
	/**
	 * Looks for the taxes of the given client delivery note and returns the sum of their
	 * over amounts and tax amounts, or null if there is none.
	 * 
	 *  @param cdnID
	 */
	public Double getTaxAmount(long cdnID) throws ServerArchipelException {
		
		Connection con = obvatia.dal.Transaction.getConnection();
		PreparedStatement stmt	= null;
		ResultSet rs 	= null;
		Double ret		= null;
		
		try{						
			// SUM over no rows yields SQL null, which wasNull detects so the method returns null
			// rather than 0.
			String sqlStatement =" select SUM(cdnt.overamount + cdnt.taxamount)  from clientdeliverynotetax cdnt where cdnt.clientdeliverinote_id = ? ";			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cdnID);
			rs = stmt.executeQuery(); 
			
			if (rs.next()) {
				double d = rs.getDouble(1); 
				if (!rs.wasNull())		
						ret = d;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return ret;
	}

}
