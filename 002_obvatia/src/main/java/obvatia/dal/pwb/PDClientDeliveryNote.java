/*
 * Reads and writes client delivery notes in CLIENTDELIVERYNOTE through JDBC prepared statements on
 * the connection from Transaction.getConnection(), which no method here closes. The constructor
 * gives the PersistenceDelegate base its insert, update, delete, load and lock SQL, and
 * createOrStore, loadInfo and setFieldsFromRS bind and read those statements, so column lists and
 * bind order must stay in step. The other methods are focused queries and bulk updates for
 * sorting, presort batches, invoicing, routes and stops, residential packing notes, printing, PDF
 * archiving and the web. Errors usually go to ExceptionHandlerServer.handle, after which a null,
 * -1, 0, false or partial result is returned.
 */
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
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.BatchColor;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientLink;
import obvatia.bl.session.AppServer;
import java.sql.Timestamp;
import java.sql.Types;
import obvatia.bl.customer.DistributionPoint;
import obvatia.exceptions.WarningException;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;
import obvatia.bl.HelperService;
import java.util.HashMap;
import java.util.Iterator;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientInvoiceCategory;
import java.util.LinkedHashSet;
import java.util.List;
import obvatia.bl.customer.Day;
import obvatia.dto.pwb.DTOClientDeliveryNoteForWeb;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ResidentialDeliveryNoteLine;
import obvatia.dto.pwb.DTOClientDeliveryNote;
import obvatia.util.SendReportsFromServer;
import obvatia.bl.pwb.ResidentialDeliveryNoteLineWeight;
import obvatia.dto.ra.ProductCountsDTO;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote{

	/**
	 * Looks up a business unit code when actionsBeforeCreatePO numbers a note whose process
	 * business unit has no code filled in.
	 */
	private IPDBusinessUnit pdBusinessUnit;
	/**
	 * Asked by actionsBeforeCreatePO whether the note's batch is closed, so that notes other than
	 * origin 8 are refused for a closed batch.
	 */
	private IPDBatch 		pdBatch;
	/**
	 * Loads the note lines that getClientDelNotesInBatch attaches to each DTO it returns.
	 */
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
    /**
     * loadDetails replaces the note's client with the object this delegate returns and loads the
     * moved-from client link through it.
     */
    private IPDClient pdClient;  
    // Used to update the invoice status of packing notes
    private IPDPackingNote pdPackingNote;
	/**
	 * Counts workstations with a PaterNoster for paterNosterCheckOk and returns the box positions
	 * of the current workstation, which are checked before a note is created or stored.
	 */
	private IPDWorkstation		pdWorkstation;
	/**
	 * Gives getCollection the per-customer flag telling whether the batch sticker is printed at
	 * the packing station.
	 */
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
		
	/**
	 * This is the default constructor. It sets the SQL statements.
	 */
	public PDClientDeliveryNote() {
		// The statements are kept in base-class fields: CREATE is bound by createOrStore with the
		// new ID first, STORE in the same order with the ID last, and LOAD lists exactly the
		// columns setFieldsFromRS reads when justForLoadInfo is true. Changing a column in one of
		// them means changing the others at the same position.
		CREATE  = this.getSQLInsert();
		STORE 	= this.getSQLUpdate();
		REMOVE  = this.getSQLDelete();
		LOAD	= this.getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = this.getLockAndGetUpdateInfo();
		
		// Table and key column names kept for the base class next to the statements above.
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

		// The connection belongs to Transaction; the finally block closes only the result set and
		// the statement, so the connection stays usable for the rest of the transaction.
		Connection con = obvatia.dal.Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try {
			// Clients are left-joined to their resident room and department, so clients without a
			// department still qualify: the department test passes when the number is in range or
			// is null or 0. The inner join to systemsetting needs a BATCHCODEUSAGE row for the
			// plant of the processing business unit, otherwise no note is found at all.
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
			
			// Both date bounds depend on minDate alone: maxDate is bound only when minDate is
			// given, and with minDate null no date filter applies, whatever maxDate holds.
			if (minDate != null) 
				sqlStatement = sqlStatement + "and cdn.deliverydate between ? and ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			// Indexes 1 to 12 follow the placeholder order of the text above: unit, customer,
			// department range, client range, year, week, batch range and note range; 13 and 14
			// exist only when the date clause was appended.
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
			// getFetchSize only seeds the initial capacity of the list; it grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// The untyped list holds boxed Long note IDs in the order the database returns
				// them, since the query has no ORDER BY.
				Long clDelNoteId = rs.getLong(1);
				al.add(clDelNoteId);				
			}
			
			return al;
		} catch (Exception e) {
			// If the handler returns instead of throwing, control falls through to the final
			// return null.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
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
			// Batches with status 3 or 4 are skipped, and ordering by delivery date puts the note
			// with the earliest date on or after the given date first.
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
			// Only the first row is used, so when several notes qualify the batch of the earliest
			// delivery date wins; ties are resolved by the database's row order.
			if (rs.next()) {
				// take the first batch which is found (lowest date)
				b = new Batch(rs.getLong(1)); // no need to init childs and lists
				// The batch starts with only its ID from the query and is then passed to
				// genericLoadInfo; its lists and children are not loaded.
				genericLoadInfo(b);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);	
			// On error null is returned, the same result as when no note qualifies, so callers
			// cannot tell the two cases apart.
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
		// -1 means no route filter; the route and driving date subquery is added only when a
		// positive route ID and a delivery date were both supplied in the criteria.
		long route_id = -1L;
		
		try{		
			int idx;
			SelectionCriteria.ConditionObject co = null;
			
			// The pseudo-fields below are read and removed from the criteria before getSQLWhere
			// runs, because getDBColumnByProperty has no mapping for processBuorInternalBu,
			// RESIDENTIAL_DELIVERY_NOTE_IDS or closed and would throw IllegalArgumentException.
			// Removing them changes the SelectionCriteria object the caller passed in.
			long filterForProcessingOrInternalBusinessUnitId = -1;
			ArrayList<Long> residentialDeliveryNoteIds = null;
			boolean checkPresortBatchNotClosed = false;
			
			if (sc != null) {

				// filter the list by processing business unit or internal processing business unit
				co = sc.getConditionForField("processBuorInternalBu");
				if (co != null) {
					// The condition value must be a Long; another type throws ClassCastException,
					// which the SQLException handler of this method does not catch.
					filterForProcessingOrInternalBusinessUnitId = ((Long)co.value).longValue();
					sc.removeCondition(co);
				}
				
				co = sc.getConditionForField("RESIDENTIAL_DELIVERY_NOTE_IDS");
				if (co != null) {
					residentialDeliveryNoteIds = (ArrayList<Long>) co.value;
					sc.removeCondition(co);
				} 

				// Only the presence of the closed condition matters; its value is never read.
				co = sc.getConditionForField("closed");
				if (co != null) {
					checkPresortBatchNotClosed = true;
					sc.removeCondition(co);
				}

				co = sc.getConditionForField("route_id");
				if (co != null) {
					// The value is unboxed, so a route_id condition with a null value throws here.
					route_id = (Long)co.value;
					sc.removeCondition(co);
				}
				// The deliveryDate condition is taken out only together with a positive route;
				// otherwise it stays in the criteria and becomes an ordinary cdn.DELIVERYDATE
				// condition through getSQLWhere.
				if (route_id > 0) {
					co = sc.getConditionForField("deliveryDate");
					if (co != null) {
						java.util.Date date = (java.util.Date)co.value;
						// setDate needs java.sql.Date, so the criteria's java.util.Date is
						// converted through its millisecond value.
						Date sqlDate = new java.sql.Date(date.getTime());
						deliveryDate = sqlDate;
						
						sc.removeCondition(co);
					} 
				}
			}
			
			// The base query selects the full column list that setFieldsFromRS reads with
			// justForLoadInfo false; every extra filter below is appended after it with AND.
			String sqlStatement = 
				" select " + getSQLSelectAllColumns() +
				" from " + getSQLSelectAllTables() +
				" where " + getSQLSelectAllWhere();
			
			if(filterForProcessingOrInternalBusinessUnitId > 0) {				
			// Four placeholders, all bound later to the same ID: the note passes when the unit
			// processes it, processes it internally, invoices it, or invoices any of its lines.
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

			// nvl(..., 'N') lets notes without any presort batch row pass along with notes whose
			// presort batch is not closed; only a presort batch marked closed removes a note.
			if (checkPresortBatchNotClosed) {
				sqlStatement += 
					" AND nvl((select pb.closed         from presortbatch pb        where pb.batch_id = cdn.batch_id          and pb.presortnumber = cdn.presortnumber), 'N') = 'N' ";
			}

			// deliveryDate is non-null only when route_id was positive, so this test lines up with
			// the extraction above. The scalar subquery must find at most one route control for
			// the route and driving date, or the statement fails at run time.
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
			
			// getSQLWhere turns the criteria that are left into SQL and returns null when nothing
			// remains.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);			
			
			stmt = con.prepareStatement(sqlStatement);
			// Binding follows the append order: business unit filter, residential packing note
			// IDs, route and date, then the generic criteria starting at idx.
			idx = 1;
			if(filterForProcessingOrInternalBusinessUnitId > 0) {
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
			    // Each row restarts at index 1 because setFieldsFromRS reads positionally from the
			    // first column.
			    idx = setFieldsFromRS(idx, clientdeliverynote, rs, false);
			    // In full mode setFieldsFromRS always creates a BatchColor, so this call gets a
			    // non-null object, possibly with ID 0.
			    genericLoadInfo(clientdeliverynote.getBatch().getBatchColor());

			    // load the route of the delivery note, if any
			    if (clientdeliverynote.getRoute() != null)
			    	genericLoadInfo(clientdeliverynote.getRoute());
			    
			    // The customer's residential settings tell whether the batch sticker
			    // has to be printed at the packing station.
			    if(clientdeliverynote.getCustomer() != null) {
			    	// A fresh settings object replaces whatever the customer held and only its
			    	// print-sticker flag is filled, costing one extra query per note.
			    	clientdeliverynote.getCustomer().setCustomerResidentialSettings(new CustomerResidentialSettings());
				    boolean printSticker  = pdCustomerResidentialSettings.getCustomerPrintStickerAtPackingStation(clientdeliverynote.getCustomer().getID());
				    clientdeliverynote.getCustomer().getCustomerResidentialSettings().setPrintStickerAtPackingStation(printSticker);				    
			    }
			    
			    // The batch is not reloaded here because year, week, number, code and origin
			    // already came from the joined columns; the tax total still costs one query per
			    // note.
			    loadAdditionalInfo(clientdeliverynote, false);
			    al.add(clientdeliverynote);
		
			}			
		} catch (SQLException e) {
			// Only SQLException is caught here; the notes collected up to the failure are returned
			// after handling, so an error mid-loop yields a partial list rather than null.
			ExceptionHandlerServer.handle(e);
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
		// setFieldsFromRS always sets the process business unit, so it is loaded without a null
		// check, while invoice unit and weighing category are optional and checked first.
		genericLoadInfo(clientdeliverynote.getProcessBU());
		if( clientdeliverynote.getInvoiceBU() != null) genericLoadInfo(clientdeliverynote.getInvoiceBU());
		if( clientdeliverynote.getWeighingCategory() != null )  genericLoadInfo(clientdeliverynote.getWeighingCategory());

		// getCollection passes false because its join already filled the batch fields; loadDetails
		// passes true to load the batch completely.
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
			// SUM over a note without tax rows still yields one row holding NULL; a tax row where
			// either amount is NULL adds nothing, because the addition itself becomes NULL.
			String sqlStatement =" select SUM(cdnt.overamount + cdnt.taxamount)  from clientdeliverynotetax cdnt where cdnt.clientdeliverinote_id = ? ";			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cdnID);
			rs = stmt.executeQuery(); 
			
			if (rs.next()) {
				// wasNull separates a note without taxes, which keeps null, from a real total; for
				// tax rows 10 + 2.1 and 5 + 1.05 the result is 18.15.
				double d = rs.getDouble(1); 
				if (!rs.wasNull())		
						ret = d;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Errors also give null, the same as a note without any taxes.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return ret;
	}


    /**
     * Static reader shared by the full list query and the single-record load. It fills the note
     * from consecutive columns starting at firstIndex and returns the next unread index. The first
     * 49 reads match getSQLSelectOneRecord; with justForLoadInfo false it continues through the
     * joined columns of getSQLSelectAllColumns, so a column change must be made in both places at
     * the same position.
     */
    public static int setFieldsFromRS(int firstIndex, ClientDeliveryNote clientdeliverynote,
                                      ResultSet rs, boolean justForLoadInfo) throws SQLException {
        int index = firstIndex;

        // getLong and getInt return 0 for SQL NULL, so each nullable reference below is checked
        // with wasNull right after its read.
        clientdeliverynote.setID(rs.getLong(index++));
        clientdeliverynote.setProcessBU(new BusinessUnit(rs.getLong(index++)));
        long id = rs.getLong(index++);
        // wasNull always refers to the column read just before it, so the check has to follow the
        // getLong directly, with no other read in between.
        if (rs.wasNull()) {
            clientdeliverynote.setInvoiceBU(null);
        } else {
            clientdeliverynote.setInvoiceBU(new BusinessUnit(id));
        }
        clientdeliverynote.setNoteNumber(rs.getLong(index++));
        clientdeliverynote.setBatch(new Batch(rs.getLong(index++)));
        clientdeliverynote.setSequenceNumber(rs.getInt(index++));
        clientdeliverynote.setCustomer(new Customer(rs.getLong(index++)));
        clientdeliverynote.setClient(new Client(rs.getLong(index++)));
        clientdeliverynote.setName(rs.getString(index++));
        clientdeliverynote.setStreet(rs.getString(index++));
        clientdeliverynote.setZipCodeNotNull(rs.getString(index++));
        clientdeliverynote.setCity(rs.getString(index++));
        clientdeliverynote.setState(rs.getString(index++));
        clientdeliverynote.setRoomNumber(rs.getString(index++));
        id = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setRoute(null);
        } else {
            clientdeliverynote.setRoute(new Route(id));
        }
        // Stop number is kept as a nullable Integer so that a NULL column stays distinct from stop
        // number 0.
        int i = rs.getInt(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setStopNumber(null);
        } else {
            clientdeliverynote.setStopNumber(i);
        }
        clientdeliverynote.setOrigin(rs.getInt(index++));
        id = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setWeighingCategory(null);
        } else {
            clientdeliverynote.setWeighingCategory(new WeighingCategory(id));
        }
        clientdeliverynote.setTareWeight(rs.getDouble(index++));
        clientdeliverynote.setGrossWeight(rs.getDouble(index++));
        clientdeliverynote.setWeightDecimals(rs.getInt(index++));
        clientdeliverynote.setWeightSequenceNumber(rs.getString(index++));
        clientdeliverynote.setWeighingTimestamp(rs.getTimestamp(index++));
        clientdeliverynote.setStartInscan(rs.getTimestamp(index++));
        clientdeliverynote.setStartOutscan(rs.getTimestamp(index++));
        clientdeliverynote.setDeliveryDate(rs.getDate(index++));
        clientdeliverynote.setCreationDate(rs.getTimestamp(index++));
        clientdeliverynote.setCreationUserID(rs.getLong(index++));
        clientdeliverynote.setClosingDate(rs.getTimestamp(index++));
        id = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setClosingUserID(null);
        } else {
            clientdeliverynote.setClosingUserID(Long.valueOf(id));
        }
        clientdeliverynote.setBoxNumber(rs.getInt(index++));
        clientdeliverynote.setSystemUserID(rs.getLong(index++));
        clientdeliverynote.setTimestamp(rs.getTimestamp(index++));
        clientdeliverynote.setRemark(rs.getString(index++));
        long id2 = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setInvoiceLine(new InvoiceLineProduct(id2));
        } else {
            clientdeliverynote.setInvoiceLine(null);
        }
        clientdeliverynote.setInvoiceWeight(rs.getDouble(index++));
        clientdeliverynote.setWeightPrice(rs.getDouble(index++));
        long additionalNoteID = rs.getLong(index++);
        // Additional-to and correction references are set only when present; when the column is
        // NULL the object keeps whatever it held before.
        if (!rs.wasNull()) {
            clientdeliverynote.setAdditionalToNote(new ClientDeliveryNote(additionalNoteID));
        }
        long correctionDelNoteID = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setCorrectionClientDelNote(new ClientDeliveryNote(correctionDelNoteID));
        }
        clientdeliverynote.setStatus(rs.getInt(index++));
        clientdeliverynote.setEmptied(rs.getInt(index++));
        int presortNumber = rs.getInt(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setPresortNumber(null);
        } else {
            clientdeliverynote.setPresortNumber(presortNumber);
        }
        long internalProcessingBUID = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setInternalProcessingBU(null);
        } else {
            clientdeliverynote.setInternalProcessingBU(new BusinessUnit(internalProcessingBUID));
        }
        long packingNoteID = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setPackingNote(null);
        } else {
            clientdeliverynote.setPackingNote(new PackingNote(packingNoteID));
        }
        long movedFromClientID = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setMovedFromClient(null);
        } else {
            clientdeliverynote.setMovedFromClient(new ClientLink(movedFromClientID));
        }
        clientdeliverynote.setMovedDate(rs.getDate(index++));
        id = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setStop(new Stop(id));
        }
        id = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setRouteControl(new RouteControl(id));
        }
        clientdeliverynote.setOriginalDeliveryDate(rs.getDate(index++));
        // the remaining columns come from joined tables and are only selected for the full load
        if (!justForLoadInfo) {
            // Without a moved-from client the two columns movedfromclient_number and
            // movedfromclient_name are skipped by advancing the index twice, keeping every later
            // read aligned.
            if (clientdeliverynote.getMovedFromClient() != null) {
                clientdeliverynote.getMovedFromClient().setClientNumber(rs.getLong(index++));
                clientdeliverynote.getMovedFromClient().setClientName(rs.getString(index++));
            } else {
                index++;
                index++;
            }
            
            // Batch detail columns from alias b, read in the order of getSQLSelectAllColumns:
            // business unit, year, week, number, code and origin.
            clientdeliverynote.getBatch().setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            clientdeliverynote.getBatch().setYear(rs.getInt(index++));
            clientdeliverynote.getBatch().setWeek(rs.getInt(index++));
            clientdeliverynote.getBatch().setBatchNumber(rs.getLong(index++));
            clientdeliverynote.getBatch().setBatchCode(rs.getString(index++));
            clientdeliverynote.getBatch().setOrigin(rs.getInt(index++));
            
            // Customer number and name come from alias cu, the note's own customer.
            clientdeliverynote.getCustomer().setNumber(rs.getLong(index++));
            clientdeliverynote.getCustomer().setName(rs.getString(index++));
            
            clientdeliverynote.getClient().setClientNumber(rs.getLong(index++));
            clientdeliverynote.getClient().setName(rs.getString(index++));
            clientdeliverynote.getClient().setClientType(rs.getInt(index++));
            // cust is the batch's own customer, left-joined, so NULL means the batch has no
            // customer; its number and name columns are then skipped to stay aligned.
            long customer_id = rs.getLong(index++);
            if (rs.wasNull()) {
                clientdeliverynote.getBatch().setCustomer(null);
                index++;
                index++;
            } else {
                clientdeliverynote.getBatch().setCustomer(new Customer(customer_id));
                clientdeliverynote.getBatch().getCustomer().setNumber(rs.getLong(index++));
                clientdeliverynote.getBatch().getCustomer().setName(rs.getString(index++));
            }
            // A BatchColor is created even when batchcolor_id is NULL, in which case its ID is 0.
            clientdeliverynote.getBatch().setBatchColor(new BatchColor(rs.getLong(index++)));
            clientdeliverynote.getCustomer().setCurrency(new Currency(rs.getLong(index++)));
            clientdeliverynote.getCustomer().getCurrency().setCode(rs.getString(index++));
            clientdeliverynote.getCustomer().getCurrency().setDescription(rs.getString(index++));
            clientdeliverynote.getCustomer().getCurrency().setDecimals(rs.getInt(index++));
            clientdeliverynote.getCustomer().getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));
            // Taxable is true for Y in any letter case; any other value, including NULL, gives
            // false.
            clientdeliverynote.getCustomer().setTaxable("Y".equalsIgnoreCase(rs.getString(index++)));
            clientdeliverynote.getClient().setSearchName(rs.getString(index++));  
            clientdeliverynote.getProcessBU().setCode(rs.getString(index++));     
            clientdeliverynote.getProcessBU().setDescription(rs.getString(index++));
            // Internal processing unit code and description come from the left-joined ibu and are
            // skipped when the note has no internal unit.
            if (clientdeliverynote.getInternalProcessingBU() != null) {
                clientdeliverynote.getInternalProcessingBU().setCode(rs.getString(index++));
                clientdeliverynote.getInternalProcessingBU().setDescription(rs.getString(index++));
            } else {
                index++;
                index++;
            }
            // Packing note number and status are read in two separate checks, each skipping one
            // column when the note has no packing note.
            if (clientdeliverynote.getPackingNote() != null) {
                clientdeliverynote.getPackingNote().setNoteNumber(rs.getLong(index++));
            } else {
                index++;
            }
            if (clientdeliverynote.getPackingNote() != null) {
                clientdeliverynote.getPackingNote().setStatus(new Status(rs.getLong(index++)));
            } else {
                index++;
            }
            // The correction note ID appears a second time at the end of the column list, followed
            // by that note's number. When present, the reference set from the base columns is
            // replaced by one carrying the number; the number is read without advancing, and the
            // shared index++ after the branch skips it in both cases.
            long correctionClientDelNoteID = rs.getLong(index++);
            if (rs.wasNull()) {
                clientdeliverynote.setCorrectionClientDelNote(null);                        
            } else {
                ClientDeliveryNote correctionClientDelNote = new ClientDeliveryNote(correctionClientDelNoteID);
                correctionClientDelNote.setNoteNumber(rs.getLong(index));
                clientdeliverynote.setCorrectionClientDelNote(correctionClientDelNote);
            }
            index++;            
            
        }

        // The returned index points one past the last column read, for example 50 after a
        // single-record load started at 1.
        return index;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, ClientDeliveryNote po) throws Exception {
        ClientDeliveryNote clientdeliverynote = po;
        ResultSet rs = null;
        try {
            int index = 1; // first field has index = 1
            // The LOAD statement has one placeholder, the note ID.
            stmt.setLong(index++, clientdeliverynote.getID());
            rs = stmt.executeQuery();
            // A missing row raises SQLException with ExceptionHandlerServer.NO_DATA_FOUND as its
            // vendor error code.
            if (rs.next() == false) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            index = 1;
            // justForLoadInfo is true because LOAD selects only the table's own 49 columns;
            // reading the joined part would run past the end of the row.
            index = setFieldsFromRS(index, clientdeliverynote, rs, true); //justForLoadInfo
        } finally {
            // Only the result set is closed here; the prepared statement belongs to the caller.
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(ClientDeliveryNote po) throws ServerArchipelException {
        ClientDeliveryNote clientdeliverynote = po;
        // The customer is loaded in place, while the client object is replaced by the one pdClient
        // returns, so anything set on the old client object is dropped.
        genericLoadInfo(clientdeliverynote.getCustomer());        
        clientdeliverynote.setClient(pdClient.getClientByID(clientdeliverynote.getClient().getID())); 
        if (clientdeliverynote.getMovedFromClient() != null) {
            pdClient.loadInfoLink(clientdeliverynote.getMovedFromClient());
        }
        if (clientdeliverynote.getRoute() != null) {
            genericLoadInfo(clientdeliverynote.getRoute());
        }
        // Loads business units, weighing category, the full batch and the tax total.
        loadAdditionalInfo(clientdeliverynote, true);
        // The label count and the comma-joined invoice numbers each come from their own query.
        clientdeliverynote.setNumberOfLabels(getNumberOfLabels(clientdeliverynote.getID()));
        clientdeliverynote.setInvoiceNumbers(getInvoiceNumber(clientdeliverynote.getID()));
        if (clientdeliverynote.getInternalProcessingBU() != null) {
            genericLoadInfo(clientdeliverynote.getInternalProcessingBU());
        }
        if (clientdeliverynote.getPackingNote() != null) {
            genericLoadInfo(clientdeliverynote.getPackingNote());
        }
    }

    @Override
    public long getNoteNumber(String buCode) throws ServerArchipelException {
        // Each business unit code has its own sequence: code A1 reads SEQ_CLIENTDELNOTE_A1.
        return super.getSequenceNextVal("SEQ_CLIENTDELNOTE_" + buCode);
    }

    /**
     * True only when the note has a non-zero box number, the PWBSORT module is active and the
     * session plant has at least one PaterNoster workstation for the session workstation.
     * actionsBeforeStorePO and actionsBeforeCreatePO then check the box number against that
     * workstation's box positions.
     */
    private boolean paterNosterCheckOk(ClientDeliveryNote cdn) throws ServerArchipelException {
        if (cdn.getBoxNumber() != 0 &&
                AppServer.getInstance().hasModule("PWBSORT")) {
            if (pdWorkstation.getNoOfWorkstationsWithPaterNoster(getSession().getCurrentBusinessUnit().getPlant().getID(),
                    getSession().getWorkstation().getID()) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds every column of the insert or update in one pass and executes it. The order must match
     * getSQLInsert, where the ID comes first, and getSQLUpdate, where the ID is the last
     * placeholder in the WHERE clause. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
                              boolean createOperation) throws Exception {
        long id = 0L;

        int index = 1;
        ClientDeliveryNote clientdeliverynote = (ClientDeliveryNote) po;

        // retrieve ID from database
        if (createOperation) {
            try {
                // A failure to get the next ID is rethrown as SQLException with the message stored
                // under msgFail_to_get_nextID.
                id = getTableNextID(Transaction.getConnection(), "CLIENTDELIVERYNOTE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The object carries the new ID from this point on, before the insert has run.
            clientdeliverynote.setID(id);

            stmt.setLong(index++, clientdeliverynote.getID());
        }

        // Process unit, batch, customer and client are dereferenced without checks, so they must
        // be set before create or store.
        stmt.setLong(index++, clientdeliverynote.getProcessBU().getID());
        if (clientdeliverynote.getInvoiceBU() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientdeliverynote.getInvoiceBU().getID());
        }
        stmt.setLong(index++, clientdeliverynote.getNoteNumber());
        stmt.setLong(index++, clientdeliverynote.getBatch().getID());
        stmt.setInt(index++, clientdeliverynote.getSequenceNumber());
        stmt.setLong(index++, clientdeliverynote.getCustomer().getID());
        stmt.setLong(index++, clientdeliverynote.getClient().getID());
        stmt.setString(index++, clientdeliverynote.getName());
        stmt.setString(index++, clientdeliverynote.getStreet());
        // A missing zip code is bound as a typed VARCHAR NULL.
        if (clientdeliverynote.getZipCode() != null) {
            stmt.setString(index++, clientdeliverynote.getZipCode());
        } else {
            stmt.setNull(index++, Types.VARCHAR);
        }
        stmt.setString(index++, clientdeliverynote.getCity());
        stmt.setString(index++, clientdeliverynote.getState());
        stmt.setString(index++, clientdeliverynote.getRoomNumber());
        if (clientdeliverynote.getRoute() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientdeliverynote.getRoute().getID());
        }
        // The nullable Integer stop number is unboxed only after the null test.
        if (clientdeliverynote.getStopNumber() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, clientdeliverynote.getStopNumber());
        }
        stmt.setInt(index++, clientdeliverynote.getOrigin());
        if (clientdeliverynote.getWeighingCategory() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientdeliverynote.getWeighingCategory().getID());
        }
        stmt.setDouble(index++, clientdeliverynote.getTareWeight());
        stmt.setDouble(index++, clientdeliverynote.getGrossWeight());
        stmt.setInt(index++, clientdeliverynote.getWeightDecimals());
        stmt.setString(index++, clientdeliverynote.getWeightSequenceNumber());
        if (clientdeliverynote.getWeighingTimestamp() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, clientdeliverynote.getWeighingTimestamp());
        }
        if (clientdeliverynote.getStartInscan() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, clientdeliverynote.getStartInscan());
        }
        if (clientdeliverynote.getStartOutscan() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, clientdeliverynote.getStartOutscan());
        }
        stmt.setDate(index++, clientdeliverynote.getDeliveryDate());
        stmt.setTimestamp(index++, clientdeliverynote.getCreationDate());
        stmt.setLong(index++, clientdeliverynote.getCreationUserID());
        if (clientdeliverynote.getClosingDate() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, clientdeliverynote.getClosingDate());
        }
        if (clientdeliverynote.getClosingUserID() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientdeliverynote.getClosingUserID());
        }
        stmt.setInt(index++, clientdeliverynote.getBoxNumber());
        // SYSTEMUSER_ID comes from the caller and TIMESTAMP is the current time; these are the two
        // columns the lock statement reads back.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, clientdeliverynote.getRemark());
        if (clientdeliverynote.getInvoiceLine() != null) {
            stmt.setLong(index++, clientdeliverynote.getInvoiceLine().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setDouble(index++, clientdeliverynote.getInvoiceWeight());
        stmt.setDouble(index++, clientdeliverynote.getWeightPrice());
        if (clientdeliverynote.getAdditionalToNote() != null) {
            stmt.setLong(index++, clientdeliverynote.getAdditionalToNote().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (clientdeliverynote.getCorrectionClientDelNote() != null) {
            stmt.setLong(index++, clientdeliverynote.getCorrectionClientDelNote().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setInt(index++, clientdeliverynote.getStatus());
        stmt.setInt(index++, clientdeliverynote.getEmptied());
        if (clientdeliverynote.getPresortNumber() != null) {
            stmt.setInt(index++, clientdeliverynote.getPresortNumber());
        } else {
            stmt.setNull(index++, Types.INTEGER);
        }
        if (clientdeliverynote.getInternalProcessingBU() != null) {
            stmt.setLong(index++, clientdeliverynote.getInternalProcessingBU().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (clientdeliverynote.getPackingNote() != null) {
            stmt.setLong(index++, clientdeliverynote.getPackingNote().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (clientdeliverynote.getMovedFromClient() != null) {
            stmt.setLong(index++, clientdeliverynote.getMovedFromClient().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setDate(index++, clientdeliverynote.getMovedDate());
        // A stop is written only with a positive ID; a stop object whose ID is 0 or less is
        // written as NULL.
        if (clientdeliverynote.getStop() != null &&
                clientdeliverynote.getStop().getID() > 0) {
            stmt.setLong(index++, clientdeliverynote.getStop().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (clientdeliverynote.getRouteControl() != null) {
            stmt.setLong(index++, clientdeliverynote.getRouteControl().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        // ORIGINALDELIVERYDATE falls back to the delivery date, so a note stored without an
        // original date gets its current delivery date in that column.
        stmt.setDate(index++, clientdeliverynote.getOriginalDeliveryDate() != null ? clientdeliverynote.getOriginalDeliveryDate() :
                clientdeliverynote.getDeliveryDate());

        // Only the update has this final placeholder, the ID in its WHERE clause.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row raises NO_DATA_FOUND; the row count of an insert is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, ClientDeliveryNote po, long sysUserID) throws Exception {
        // Create path: a new ID is fetched, set on the note and bound first, and is returned.
        return createOrStore(stmt, po, sysUserID, true);
    }


	@Override
	public void store(PreparedStatement stmt,ClientDeliveryNote po, long sysUserID) throws Exception{
		// Store path: the ID is bound last and the 0 result is not needed.
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollectionForClient(long clientID, java.sql.Date fromDate, boolean onlyNotInvoiced)throws ServerArchipelException{
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			ArrayList al = null;
			// The module flag decides whether the packing note ID and number columns are in the
			// select, and the read loop below must follow the same flag to stay aligned.
			boolean hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
			try{
				int index = 1;
				// Route and correction note are left-joined so notes without them still appear;
				// cdn1 supplies the correction note's own number.
				String sqlStatement = 
					"select cdn.clientdeliverynote_id" +
					", cdn.clientdeliverynotenumber" +
					", cdn.batch_id" +
					", b.year" +
					", b.week" +
					", b.batchnumber" +
					", cdn.creationdate" +
					", cdn.closingdate" +
					", cdn.deliverydate" +
					", cdn.roomnumber" +
					", cdn.route_id" +           
					", r.routenumber" +
					", cdn.stopnumber" +
					", cdn.origin" +
					", cdn.grossweight" +
					", cdn.tareweight" +
					", cdn.startinscan" +
					", cdn.startoutscan" +
					", cdn.sequencenumber" +
					", cdn.systemuser_id" +
					", cdn.timestamp " +
					((hasRESIDENTDELNOTE)?" ,cdn.packingnote_id " +
										  " ,(select pn.notenumber from packingnote pn where pn.packingnote_id = cdn.packingnote_id) packingnotenumber ":"") +
					", cdn.correctionclientdelnote_id" +
					", cdn1.clientdeliverynotenumber " +
					"from clientdeliverynote cdn left outer join route r on cdn.route_id = r.route_id " +
					"left outer join clientdeliverynote cdn1 on cdn1.clientdeliverynote_id = cdn.correctionclientdelnote_id" +
					", batch b" +
					", customer c where cdn.batch_id = b.batch_id and cdn.customer_link_id = c.customer_id and cdn.client_link_id = ? " +
					"and cdn.deliverydate >= ? ";
				if(onlyNotInvoiced) {
					// With onlyNotInvoiced a note qualifies when it has no invoice line, has a
					// weighing category, has positive net weight and its customer invoices that
					// category with a method above 1, or when any of its lines lacks an invoice
					// line. Example: gross 12.5 and tare 2.5 give 10, which passes; NULL weights
					// count as 0.
					sqlStatement += " and ((nvl(cdn.invoiceline_id, 0) = 0 and cdn.weighingcategory_link_id is not NULL and nvl(cdn.grossweight, 0) - nvl(cdn.tareweight, 0) > 0 and  exists (select wcpc.weighingcategpercustomer_id from Weighingcategpercustomer wcpc where wcpc.weighingcategory_id = cdn.weighingcategory_link_id and wcpc.customer_id = c.customer_id\n" +
						"and nvl(wcpc.invoicemethod, 0) > 1)\n" +
						" ) or exists (select cdnl.clientdeliverynoteline_id from clientdeliverynoteline cdnl where cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id and nvl(cdnl.invoiceline_id, 0) = 0)) ";
				}
				stmt = con.prepareStatement(sqlStatement);
				// Only two placeholders, client and start date; the onlyNotInvoiced clause adds
				// none.
				stmt.setLong(1, clientID);				
				stmt.setDate(2,fromDate);

				rs = stmt.executeQuery();
				al = new ArrayList(rs.getFetchSize());
				while(rs.next()){
					index = 1;
					ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(index++));
					cdn.setNoteNumber(rs.getLong(index++));
					cdn.setBatch(new Batch(rs.getLong(index++)));
					cdn.getBatch().setYear(rs.getInt(index++));
					cdn.getBatch().setWeek(rs.getInt(index++));
					cdn.getBatch().setBatchNumber(rs.getLong(index++));
					cdn.setCreationDate(rs.getTimestamp(index++));
					cdn.setClosingDate(rs.getTimestamp(index++));
					cdn.setDeliveryDate(rs.getDate(index++));
					cdn.setRoomNumber(rs.getString(index++));
					long id = rs.getLong(index++);
					// Without a route the routenumber column is skipped so the stop number is read
					// from the right column.
					if(rs.wasNull()){
						cdn.setRoute(null);
						index++;
					}
					else { 
						cdn.setRoute(new Route(id));
						cdn.getRoute().setRouteNumber(rs.getInt(index++));
					}
					int i =rs.getInt(index++);
					if(rs.wasNull()){
						cdn.setStopNumber(null);
					}
					else cdn.setStopNumber(i);
					cdn.setOrigin(rs.getInt(index++));
					cdn.setGrossWeight(rs.getDouble(index++));
					cdn.setTareWeight(rs.getDouble(index++));
					cdn.setStartInscan(rs.getTimestamp(index++));
					cdn.setStartOutscan(rs.getTimestamp(index++));
					cdn.setSequenceNumber(rs.getInt(index++));
					cdn.setSystemUserID(rs.getLong(index++));
					cdn.setTimestamp(rs.getTimestamp(index++));
					// These reads exist only when the select included the packing note columns;
					// without a packing note its number column is skipped.
					if(hasRESIDENTDELNOTE){
						long idPN = rs.getLong(index++);
						if(!rs.wasNull()){
							cdn.setPackingNote(new PackingNote(idPN));
							cdn.getPackingNote().setNoteNumber(rs.getLong(index++));
						}
						else {
							cdn.setPackingNote(null);
							// skip the packing note number column
							index++;
						}
					}
					// The correction note's number is read without advancing; the index++ after
					// the branch skips it in either case.
					long correctionClientDelNoteID = rs.getLong(index++);
					if(rs.wasNull()) {
						cdn.setCorrectionClientDelNote(null);
					}
					else {
						ClientDeliveryNote correctionClientDelNote = new ClientDeliveryNote(correctionClientDelNoteID);
						correctionClientDelNote.setNoteNumber(rs.getLong(index));
						cdn.setCorrectionClientDelNote(correctionClientDelNote);
					}
					index++;
					// Invoice numbers cost one query per note.
					cdn.setInvoiceNumbers(getInvoiceNumber(cdn.getID()));
					al.add(cdn);
				}
				return al;
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
				// Errors return null rather than the notes read so far.
				return null;
			}
			finally {
				DbUtils.close(rs, stmt);
			}
		}

		/**
		 * Full column list of the collection query, in the exact order setFieldsFromRS reads with
		 * justForLoadInfo false: the 49 note columns, then moved-from client, batch, customer,
		 * client, the batch's customer, batch color, currency, taxable flag, search name, process
		 * and internal units, packing note number and status, and the correction note. The aliases
		 * are defined by getSQLSelectAllTables.
		 */
		public static String getSQLSelectAllColumns(){
		return
			" cdn.CLIENTDELIVERYNOTE_ID, cdn.PROCESSBUSINESSUNIT_ID, cdn.INVOICEBUSINESSUNIT_ID, \n" +
			" cdn.CLIENTDELIVERYNOTENUMBER, cdn.BATCH_ID, cdn.SEQUENCENUMBER, cdn.CUSTOMER_LINK_ID, \n" +
			" cdn.CLIENT_LINK_ID, cdn.NAME, cdn.STREET, cdn.ZIPCODE, cdn.CITY, cdn.STATE, cdn.ROOMNUMBER, \n" +
			" cdn.ROUTE_ID, cdn.STOPNUMBER, cdn.ORIGIN, cdn.WEIGHINGCATEGORY_LINK_ID, cdn.TAREWEIGHT, \n" +
			" cdn.GROSSWEIGHT, cdn.WEIGHTDECIMALS, cdn.WEIGHINGSEQUENCENUMBER, cdn.WEIGHINGTIMESTAMP, \n" +
			" cdn.STARTINSCAN, cdn.STARTOUTSCAN, cdn.DELIVERYDATE, cdn.CREATIONDATE, cdn.CREATIONUSER_ID, \n" +
			" cdn.CLOSINGDATE, cdn.CLOSINGUSER_ID, cdn.BOXNUMBER, cdn.SYSTEMUSER_ID, cdn.TIMESTAMP " +
			", cdn.remark \n" +	
			", cdn.INVOICELINE_ID, cdn.INVOICEWEIGHT, cdn.WEIGHTPRICE, cdn.additionaltonote_id, cdn.CORRECTIONCLIENTDELNOTE_ID \n" +
			" , cdn.STATUS, cdn.emptied, cdn.presortnumber, cdn.internalprocessingbu_id, cdn.packingnote_id \n" +
			" , cdn.MOVEDFROMCLIENT_LINK_ID, cdn.MOVEDDATE, cdn.STOP_ID, cdn.ROUTECONTROL_ID, cdn.ORIGINALDELIVERYDATE, c.clientnumber movedfromclient_number, c.name movedfromclient_name " +
			" , b.businessunit_id, b.year, b.week, b.batchnumber, b.batchcode, b.origin \n" +
			" , cu.customernumber, cu.name cust_name \n" +
			" , cl.clientnumber, cl.name client_name, cl.clienttype \n" +
			" , cust.customer_id, cust.customernumber, cust.name \n" +
			" , b.batchcolor_id \n" +
			" , cy.currency_id, cy.code, cy.description, cy.decimals, cy.invoiceamountdecimals, cu.taxable, cl.searchname \n" +
			" , pbu.code, pbu.description, ibu.code, ibu.description, pn.notenumber, pn.status_id, cdn.correctionclientdelnote_id, cdn1.clientdeliverynotenumber \n" ; 

	 		}

		/**
		 * Optional relations are LEFT OUTER JOINs, so a missing internal unit, packing note,
		 * moved-from client or correction note yields NULL columns instead of dropping the note;
		 * batch, customer, currency, client and process unit are comma joins tied together by
		 * getSQLSelectAllWhere.
		 */
		public static String getSQLSelectAllTables(){
		return
			" CLIENTDELIVERYNOTE cdn \n" +
			"     LEFT OUTER JOIN businessunit ibu ON ibu.businessunit_id = cdn.internalprocessingbu_id \n" +
			"     LEFT OUTER JOIN packingnote pn ON pn.packingnote_id = cdn.packingnote_id \n" +
			"     LEFT OUTER JOIN client_link c ON c.client_link_id = cdn.movedfromclient_link_id \n" +
			"     LEFT OUTER JOIN clientdeliverynote cdn1 ON cdn1.clientdeliverynote_id = cdn.correctionclientdelnote_id \n" +
			" , batch b left outer join customer cust on b.customer_link_id = cust.customer_id, \n" +
			" customer cu, currency cy, client cl, businessunit pbu \n" ;
	 		}

		public static String getSQLSelectAllWhere(){
		// Inner-join conditions for the comma-joined tables; a note whose customer has no currency
		// row, for example, is not returned.
		return
			" cdn.batch_id = b.batch_id \n" +
			"      and cdn.customer_link_id = cu.customer_id \n" +
			"      and cu.currency_id = cy.currency_id \n" +
			"      and cdn.client_link_id = cl.client_id \n" +
			"      and pbu.businessunit_id = cdn.processbusinessunit_id \n";
		}

		/**
		 * Loads one note by ID: only the table's 49 own columns, with no joins, in the order
		 * setFieldsFromRS reads first.
		 */
		private static String getSQLSelectOneRecord(){
		return 
				"select " +
					"CLIENTDELIVERYNOTE_ID, " +
					"PROCESSBUSINESSUNIT_ID, " +
					"INVOICEBUSINESSUNIT_ID, " +
					"CLIENTDELIVERYNOTENUMBER, " +
					"BATCH_ID, " +
					"SEQUENCENUMBER, " +
					"CUSTOMER_LINK_ID, " +
					 "CLIENT_LINK_ID, " +
					"NAME, " +
					"STREET, " +
					"ZIPCODE, " +
					"CITY, " +
					"STATE, " +
					"ROOMNUMBER, " +
				 	"ROUTE_ID, " + 
					"STOPNUMBER, " +
					"ORIGIN, " +
					"WEIGHINGCATEGORY_LINK_ID, " +
					"TAREWEIGHT, " +
					"GROSSWEIGHT, " +
					"WEIGHTDECIMALS, " +
					"WEIGHINGSEQUENCENUMBER, " +
					"WEIGHINGTIMESTAMP, " +
					"STARTINSCAN, " +
					"STARTOUTSCAN, " +
					"DELIVERYDATE, " +
					"CREATIONDATE, " +
					"CREATIONUSER_ID, " +
					"CLOSINGDATE, " +
					"CLOSINGUSER_ID, " +
					"BOXNUMBER, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP, " +
					"remark,  " +
					"INVOICELINE_ID, " +
					"INVOICEWEIGHT, " +
					"WEIGHTPRICE, " +
					"ADDITIONALTONOTE_ID, " +
					"CORRECTIONCLIENTDELNOTE_ID, " +
					"STATUS, " +
					"EMPTIED, " +
					" PRESORTNUMBER, " +
					 "INTERNALPROCESSINGBU_ID, " +
					 "PACKINGNOTE_ID, " +
					 "MOVEDFROMCLIENT_LINK_ID, " +
					 "MOVEDDATE, " +
					 "STOP_ID, " +
					 "ROUTECONTROL_ID, " +
					 "ORIGINALDELIVERYDATE " +
					 "from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ?";
		}

		/**
		 * The column list and getParams(49) must stay equal in count; a new column also needs a
		 * bind in createOrStore at the same position.
		 */
		private static String getSQLInsert(){
		return 
				"insert into CLIENTDELIVERYNOTE " + 
				"(" +
					"CLIENTDELIVERYNOTE_ID, " +
					"PROCESSBUSINESSUNIT_ID, " +
					"INVOICEBUSINESSUNIT_ID, " +
					"CLIENTDELIVERYNOTENUMBER, " +
					"BATCH_ID, " +
					"SEQUENCENUMBER, " +
					"CUSTOMER_LINK_ID, " +
					 "CLIENT_LINK_ID, " +
					"NAME, " +
					"STREET, " +
					"ZIPCODE, " +
					"CITY, " +
					"STATE, " +
					"ROOMNUMBER, " +
				 	"ROUTE_ID, " + 
					"STOPNUMBER, " +
					"ORIGIN, " +
					"WEIGHINGCATEGORY_LINK_ID, " +
					"TAREWEIGHT, " +
					"GROSSWEIGHT, " +
					"WEIGHTDECIMALS, " +
					"WEIGHINGSEQUENCENUMBER, " +
					"WEIGHINGTIMESTAMP, " +
					"STARTINSCAN, " +
					"STARTOUTSCAN, " +
					"DELIVERYDATE, " +
					"CREATIONDATE, " +
					"CREATIONUSER_ID, " +
					"CLOSINGDATE, " +
					"CLOSINGUSER_ID, " +
					"BOXNUMBER, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP, " +
					"REMARK " +
					", INVOICELINE_ID, " +
					"INVOICEWEIGHT, " +
					"WEIGHTPRICE, " +
					"ADDITIONALTONOTE_ID, " +
					"CORRECTIONCLIENTDELNOTE_ID, " +
					"STATUS, " +
					"EMPTIED, " +
					"PRESORTNUMBER, " +
					"INTERNALPROCESSINGBU_ID, " +
					"PACKINGNOTE_ID, " +
					"MOVEDFROMCLIENT_LINK_ID, " +
					"MOVEDDATE, " +
					"STOP_ID, " +
					"ROUTECONTROL_ID, " +
					"ORIGINALDELIVERYDATE" +
				") values ( " + getParams(49) + " )";
		}

		/**
		 * 48 SET placeholders plus the ID in the WHERE clause give 49 binds, in createOrStore
		 * order.
		 */
		private static String getSQLUpdate(){
		return 
		      "update CLIENTDELIVERYNOTE set " +
					"PROCESSBUSINESSUNIT_ID = ?, " +
					"INVOICEBUSINESSUNIT_ID = ?, " +
					"CLIENTDELIVERYNOTENUMBER = ?, " +
					"BATCH_ID = ?, " +
					"SEQUENCENUMBER = ?, " +
					"CUSTOMER_LINK_ID = ?, " +
					 "CLIENT_LINK_ID = ?, " +
					"NAME = ?, " +
					"STREET = ?, " +
					"ZIPCODE = ?, " +
					"CITY = ?, " +
					"STATE = ?, " +
					"ROOMNUMBER = ?, " +
				 	"ROUTE_ID = ?, " + 
					"STOPNUMBER = ?, " +
					"ORIGIN = ?, " +
					"WEIGHINGCATEGORY_LINK_ID = ?, " +
					"TAREWEIGHT = ?, " +
					"GROSSWEIGHT = ?, " +
					"WEIGHTDECIMALS = ?, " +
					"WEIGHINGSEQUENCENUMBER = ?, " +
					"WEIGHINGTIMESTAMP = ?, " +
					"STARTINSCAN = ?, " +
					"STARTOUTSCAN = ?, " +
					"DELIVERYDATE = ?, " +
					"CREATIONDATE = ?, " +
					"CREATIONUSER_ID = ?, " +
					"CLOSINGDATE = ?, " +
					"CLOSINGUSER_ID = ?, " +
					"BOXNUMBER = ?, " +
					"SYSTEMUSER_ID = ?, " +
					"TIMESTAMP = ?, " +
					"REMARK = ?,   " +
					"INVOICELINE_ID = ?, " +
					"INVOICEWEIGHT = ?, " +
					"WEIGHTPRICE = ?, " +
					"ADDITIONALTONOTE_ID = ?, " +
					"CORRECTIONCLIENTDELNOTE_ID = ?, " +
					"STATUS = ?, " +
					"EMPTIED = ?, " +
					" PRESORTNUMBER = ?, " +
					"INTERNALPROCESSINGBU_ID = ?, " +
					"PACKINGNOTE_ID = ?, " +
					"MOVEDFROMCLIENT_LINK_ID = ?, " +
					"MOVEDDATE = ?, " +
					"STOP_ID = ?, " +
					"ROUTECONTROL_ID = ?, " +
					"ORIGINALDELIVERYDATE = ? " +
					"where CLIENTDELIVERYNOTE_ID = ? ";
		}

		private static String getSQLDelete(){
			return 
				"delete from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ? ";

		}

		private static String getLockAndGetUpdateInfo(){
			// FOR UPDATE locks the row until the transaction ends and returns the user and
			// timestamp that every store writes.
			return "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTE "	+
						 "where CLIENTDELIVERYNOTE_ID = ? for update ";
		}

		@Override
		public String getDBColumnByProperty(String property){
			if(property.equals("batch")) return "cdn.BATCH_ID";
			else if(property.equals("boxNumber")) return "cdn.BOXNUMBER";
			else if(property.equals("city")) return "cdn.CITY";
			else if(property.equals("client")) return "cdn.CLIENT_LINK_ID";
			else if(property.equals("closingDate")) return "cdn.CLOSINGDATE";
			else if(property.equals("closingDateTrunc")) return "trunc(cdn.CLOSINGDATE)";
			else if(property.equals("closingUserID")) return "cdn.CLOSINGUSER_ID";
			else if(property.equals("creationDate")) return "cdn.CREATIONDATE";
			else if(property.equals("creationDateTrunc")) return "trunc(cdn.CREATIONDATE)";
			else if(property.equals("creationUserID")) return "cdn.CREATIONUSER_ID";
			else if(property.equals("customerID")) return "cdn.CUSTOMER_LINK_ID";
			else if(property.equals("deliveryDate")) return "cdn.DELIVERYDATE";
			else if(property.equals("grossWeight")) return "cdn.GROSSWEIGHT";
			else if(property.equals("invoiceBU")) return "cdn.INVOICEBUSINESSUNIT_ID";
			else if(property.equals("name")) return "cdn.NAME";
			else if(property.equals("noteNumber")) return "cdn.CLIENTDELIVERYNOTENUMBER";
			else if(property.equals("origin")) return "cdn.ORIGIN";
			else if(property.equals("processBU")) return "cdn.PROCESSBUSINESSUNIT_ID";
			else if(property.equals("roomNumber")) return "cdn.ROOMNUMBER";
			else if(property.equals("route")) return "cdn.ROUTE_ID";
			else if(property.equals("route_id")) return "cdn.ROUTE_ID";
			else if(property.equals("sequenceNumber")) return "cdn.SEQUENCENUMBER";
			else if(property.equals("startInscan")) return "cdn.STARTINSCAN";
			else if(property.equals("startOutscan")) return "cdn.STARTOUTSCAN";
			else if(property.equals("state")) return "cdn.STATE";
			else if(property.equals("stopNumber")) return "cdn.STOPNUMBER";
			else if(property.equals("street")) return "cdn.STREET";
			else if(property.equals("tareWeight")) return "cdn.TAREWEIGHT";
			else if(property.equals("weighingCategory")) return "cdn.WEIGHINGCATEGORY_LINK_ID";
			else if(property.equals("weightDecimals")) return "cdn.WEIGHTDECIMALS";
			else if(property.equals("weightSequenceNumber")) return "cdn.WEIGHINGSEQUENCENUMBER";
			else if(property.equals("zipCode")) return "cdn.ZIPCODE";
			else if(property.equals("customerNr"))   return "CU.CUSTOMERNUMBER";
			else if(property.equals("customerName"))      return "CU.NAME";
			else if(property.equals("customer_id"))	  return "CU.CUSTOMER_ID";
			else if(property.equals("client_id"))	  return "CL.CLIENT_ID";
			
			else if(property.equals("clientNr"))	  return "CL.CLIENTNUMBER";
			else if(property.equals("clientName"))	  return "CL.NAME";
			
			else if(property.equals("batchNr"))       return "B.BATCHNUMBER";
			else if(property.equals("batchYear"))     return "B.YEAR";
			else if(property.equals("batchWeek"))     return "B.WEEK";

			
			else if(property.equals("presortNumber")) return "cdn.PRESORTNUMBER";
			else if(property.equals("packingNote")) return "cdn.PACKINGNOTE_ID";
			else throw new IllegalArgumentException("Wrong property : " + property);
	 	}


  @Override
  public DistributionPoint getDistributionPoint(long clientDeliveryNoteID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      // A client is either a resident, reaching a distribution point through its department room
      // (column 2), or a private person with its own one (column 1); both are left-joined, so any
      // existing note yields one row.
      String sqlStatement = "select c.distributionpoint_id,d.distributionpoint_id from clientdeliverynote a" +
                            " left outer join "+
                            "(clientresident b left outer join departmentroom d on b.departmentroom_id = d.departmentroom_id)" +
                            " on a.client_link_id = b.client_id" +
                            " left outer join clientprivateperson c on a.client_link_id = c.client_id" +
                            " where a.clientdeliverynote_id = ? ";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, clientDeliveryNoteID);

      rs = stmt.executeQuery();
      // An unknown note ID gives null.
      if (rs.next() == false)
        return null;

      DistributionPoint dp = null;
      long id = rs.getLong(1);
      if(rs.wasNull() == false)
        dp = new DistributionPoint(id);

      long id2 = rs.getLong(2);
      // When both columns are filled, the room's distribution point, read second, replaces the
      // private person's one.
      if(rs.wasNull() == false)
        dp = new DistributionPoint(id2);

      genericLoadInfo(dp);
      return dp;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally
    {
      DbUtils.close(rs,stmt);
    }
  }

  /**
   * Specialized for ClientDeliveryNote List on detailform of ClientOrder or ClientDeliveryNote
   * and in the tree of the Batch. It also provides searching by criteria of the Customer.
   *
   * @param sc SelectionCriteria
   * @return ArrayList of maximum numbers of objects (specialised list!)
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    String sqlFromWhere=null;
    String sqlStatement;
    String sqlcolumns;
    Connection con;
    PreparedStatement stmt;
    ResultSet rs;
    ArrayList al = null;
    ClientDeliveryNote cdn = null;
    Batch batch = null;
    Customer customer = null;
    Client client = null;
    String sqlToEx;

    con = Transaction.getConnection();

    stmt = null;
    rs = null;

    // A failing module check is handled and treated as inactive, which changes both the selected
    // columns and the read loop below.
    boolean hasINTERNALCALC = false;
    try {
      hasINTERNALCALC = AppServer.getInstance().hasModule("INTERNALCALC");
    }
    catch (Exception e1) {
      ExceptionHandler.handle(e1);
    }
    
    boolean hasRESIDENTDELNOTE = false;
    try {
      hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
    }
    catch (Exception e1) {
      ExceptionHandler.handle(e1);
    }
    
    try
    {
      SelectionCriteria.ConditionObject co = null;

      //filterForProcessingOrInvoiceingBU = means that retrieved CDN should:
      // - have processingbu = filterForProcessingOrInvoiceingBU  OR
      // - have invoicebu = filterForProcessingOrInvoiceingBU OR
      // - Exists Line Where line.invoicebu = filterForProcessingOrInvoiceingBU
      long filterForProcessingOrInvoiceingBU = -1;
      co = sc.getConditionForField("FILTERFORPROCESSINGORINVOICEINGBU");
      // sc must not be null here. The value must be a Long; a value of 0 or less only removes the
      // condition without filtering.
      if (co != null)
      {
        if ((Long) co.value > 0L)
        {
          filterForProcessingOrInvoiceingBU = (Long) co.value;
        }
        //de-aktiveren
        sc.removeCondition(co);
      }

      //filterForProcessingOrInvoiceingOrInternalBU = means that retrieved CDN should:
      // - have processingbu = filterForProcessingOrInvoiceingOrInternalBU OR
      // - have invoicebu = filterForProcessingOrInvoiceingOrInternalBU OR
      // - have internalprocessingbu = filterForProcessingOrInvoiceingOrInternalBU OR
      // - Exists Line Where line.invoicebu = filterForProcessingOrInvoiceingOrInternalBU
      long filterForProcessingOrInvoiceingOrInternalBU = -1;
      co = sc.getConditionForField("FILTERFORPROCESSINGORINVOICEINGORINTERNALBU");
      if (co != null)
      {
        // A null value removes the condition without adding any filter.
        if (co.value != null)
        {
          filterForProcessingOrInvoiceingOrInternalBU = (Long) co.value;
        }
        //de-aktiveren
        sc.removeCondition(co);
      }

      // the notes that the business unit processes or processes internally, and the residential delivery notes, as
      // getCollection reads these names of JMaintainClientDeliveryNote
      long processBuOrInternalBu = -1;
      co = sc.getAndRemoveCondition("processBuorInternalBu");
      // Both names are removed from the criteria before getSQLWhere runs, because
      // getDBColumnByProperty has no mapping for them.
      if (co != null && co.value != null)
        processBuOrInternalBu = (Long) co.value;
      ArrayList<Long> residentialDeliveryNoteIds = null;
      co = sc.getAndRemoveCondition("RESIDENTIAL_DELIVERY_NOTE_IDS");
      if (co != null)
        residentialDeliveryNoteIds = (ArrayList<Long>) co.value;


      // Column order read below: 19 fixed columns, three internal unit columns with INTERNALCALC,
      // two packing note columns with RESIDENTDELNOTE, and the invoice unit last.
      sqlcolumns = " CDN.CLIENTDELIVERYNOTE_ID," +
                   "\r\n                       CDN.CLIENTDELIVERYNOTENUMBER," +
                   "\r\n                       B.BATCH_ID," +
                   "\r\n                       B.YEAR," +
                   "\r\n                       B.WEEK," +
                   "\r\n                       B.BATCHNUMBER," +
                   "\r\n                       CU.CUSTOMER_ID," +
                   "\r\n                       CU.NAME," +
                   "\r\n                       CL.CLIENT_ID," +
                   "\r\n                       CL.NAME clName," +
                   "\r\n                       CDN.NAME cdnName," +
                   "\r\n                       CDN.CREATIONDATE," +
                   "\r\n                       CDN.CLOSINGDATE," +
                   "\r\n                       CDN.DELIVERYDATE," +
                   "\r\n                       CL.CLIENTNUMBER," +
                   "\r\n                       CDN.PRESORTNUMBER," +
                   "\r\n                       PROC_BU.BUSINESSUNIT_ID," +
                   "\r\n                       PROC_BU.CODE," +
                   "\r\n                       PROC_BU.DESCRIPTION \r\n" +
                   (hasINTERNALCALC ?
                     ", INTERNAL_PROC_BU.BUSINESSUNIT_ID ipbu, INTERNAL_PROC_BU.CODE ipbuCode, INTERNAL_PROC_BU.DESCRIPTION ipbudesc " : "") +
                   (hasRESIDENTDELNOTE ?
                      ", RESIDENTIAL_DN.PACKINGNOTE_ID resId, " +
                        "RESIDENTIAL_DN.NOTENUMBER  resNo" : "") +
                   ", CDN.INVOICEBUSINESSUNIT_ID ";


      // Comma joins; the optional internal unit and packing note use the (+) outer-join marker so
      // notes without them stay in the result.
      sqlFromWhere = "from CLIENTDELIVERYNOTE CDN, BATCH B, CUSTOMER_LINK CU, " +
                     "CLIENT_LINK CL, BUSINESSUNIT PROC_BU " +
                     (hasINTERNALCALC ?
                       ", BUSINESSUNIT INTERNAL_PROC_BU " : "") +
                     (hasRESIDENTDELNOTE ?
                       ", PACKINGNOTE RESIDENTIAL_DN " : "") +
                     " where CDN.BATCH_ID = B.BATCH_ID and " +
                     "CDN.CLIENT_LINK_ID = CL.CLIENT_LINK_ID and  " +
                     "CDN.CUSTOMER_LINK_ID = CU.CUSTOMER_LINK_ID  and " +
                     "CDN.PROCESSBUSINESSUNIT_ID = PROC_BU.BUSINESSUNIT_ID " +
                     (hasINTERNALCALC ? " and CDN.INTERNALPROCESSINGBU_ID = INTERNAL_PROC_BU.BUSINESSUNIT_ID (+) " : "")+
                     (hasRESIDENTDELNOTE ? " and CDN.PACKINGNOTE_ID = RESIDENTIAL_DN.PACKINGNOTE_ID (+) " : "");

      boolean addProcBuFilter = true;// By default the filter by current bu must be added
      // Each explicit unit filter turns off the default filter on the session unit; when several
      // are given they all apply together with AND.
      if (filterForProcessingOrInvoiceingBU > 0)
      {
        sqlFromWhere = sqlFromWhere +
                       " AND (CDN.PROCESSBUSINESSUNIT_ID = ? OR \n" +
                       "      CDN.INVOICEBUSINESSUNIT_ID = ? OR \n" +
                       "      EXISTS (SELECT 1 FROM clientdeliverynoteline cdnl WHERE cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id AND cdnl.invoicebusinessunit_id = ?))" +
                       " \n";
        addProcBuFilter = false;
      }

      if (filterForProcessingOrInvoiceingOrInternalBU > 0)
      {
        sqlFromWhere += " AND (CDN.PROCESSBUSINESSUNIT_ID = ? OR \n" +
                        "      CDN.INVOICEBUSINESSUNIT_ID = ? OR \n" +
                        "      CDN.INTERNALPROCESSINGBU_ID = ? OR \n" +
                        "      EXISTS (SELECT 1 FROM clientdeliverynoteline cdnl WHERE cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id AND cdnl.invoicebusinessunit_id = ?) \n" +
                        "     ) \n";
        addProcBuFilter = false;
      }

      if (processBuOrInternalBu > 0)
      {
        sqlFromWhere += " AND (CDN.PROCESSBUSINESSUNIT_ID = ? OR CDN.INTERNALPROCESSINGBU_ID = ?) \n";
        addProcBuFilter = false;
      }
      if (residentialDeliveryNoteIds != null && residentialDeliveryNoteIds.size() > 0)
        sqlFromWhere += " AND " + ABSUtil.prepareConditionsForSqlInSplitted("CDN.PACKINGNOTE_ID", residentialDeliveryNoteIds.size());


      if (addProcBuFilter)
      {
        // Default filter on the session's current unit, widened to internal processing when
        // INTERNALCALC is active; one or two placeholders.
        sqlFromWhere += hasINTERNALCALC ? " and (CDN.PROCESSBUSINESSUNIT_ID = ? or CDN.INTERNALPROCESSINGBU_ID = ?) " : " and CDN.PROCESSBUSINESSUNIT_ID = ? ";
      }

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlFromWhere = sqlFromWhere.concat(" AND "+sqlWhere);

      sqlStatement = "select " + sqlcolumns + sqlFromWhere;

      // prepareDynamicSql produces the statement actually executed from the criteria, the FROM and
      // WHERE part and the note ID column; doBindRowLoadVariables is called after every other
      // bind.
      sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc, sqlFromWhere,"","CDN.CLIENTDELIVERYNOTE_ID",this, sqlStatement);
      // A scrollable, read-only cursor is requested.
      stmt = con.prepareStatement(sqlToEx, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      //***binding variables
      int index=1;
      // Binding mirrors the append order above; each filter fills all of its placeholders with the
      // same value.
      if (filterForProcessingOrInvoiceingBU > 0)
      {
        stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
        stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
        stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
      }
      if (filterForProcessingOrInvoiceingOrInternalBU > 0)
      {
        stmt.setLong(index++,filterForProcessingOrInvoiceingOrInternalBU);
        stmt.setLong(index++,filterForProcessingOrInvoiceingOrInternalBU);
        stmt.setLong(index++,filterForProcessingOrInvoiceingOrInternalBU);
        stmt.setLong(index++,filterForProcessingOrInvoiceingOrInternalBU);
      }
      if (processBuOrInternalBu > 0)
      {
        stmt.setLong(index++, processBuOrInternalBu);
        stmt.setLong(index++, processBuOrInternalBu);
      }
      if (residentialDeliveryNoteIds != null)
        for (Long pnId : residentialDeliveryNoteIds)
          stmt.setLong(index++, pnId.longValue());
      if (addProcBuFilter)
      {
        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
        if (hasINTERNALCALC)
        {
          stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
        }
      }
      if (sqlWhere!=null)
        doBindVariables( index , stmt,sc);

      doBindRowLoadVariables(stmt, sc);

      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());

      // In count mode the single count is returned as the list's only element.
      if (isCountSelect(sc))
      {
        if (rs.next())
        {
          al.add(rs.getLong(1));
          return al;
        }
      }

      while (rs.next())
      {
        index = 1;
        long id;

        id = rs.getLong(index++);
        cdn = new ClientDeliveryNote(id);
        cdn.setNoteNumber(rs.getLong(index++));

        // A NULL batch skips year, week and number so later reads stay aligned; customer and
        // client below skip their name column the same way.
        id = rs.getLong(index++);
        if (rs.wasNull() == false)
        {
          batch = new Batch(id);
          batch.setYear(rs.getInt(index++));
          batch.setWeek(rs.getInt(index++));
          batch.setBatchNumber(rs.getLong(index++));
        }
        else
        {
          batch = null;
          ++index;
          ++index;
          ++index;
        };
        cdn.setBatch(batch);

        id = rs.getLong(index++);
        if (rs.wasNull() == false)
        {
          customer = new Customer(id);
          customer.setName(rs.getString(index++));
        }
        else
        {
          customer = null;
          ++index;
        };
        cdn.setCustomer(customer);

        id = rs.getLong(index++);
        if (rs.wasNull() == false)
        {
          client = new Client(id);
          client.setName(rs.getString(index++));
        }
        else
        {
          client = null;
          ++index;
        };
        cdn.setClient(client);

        cdn.setName(rs.getString(index++));
        cdn.setCreationDate(rs.getTimestamp(index++));
        cdn.setClosingDate(rs.getTimestamp(index++));
        cdn.setDeliveryDate(rs.getDate(index++));

        //displays client number in list for cdn.
        if (cdn.getClient() != null)
          cdn.getClient().setClientNumber(rs.getLong(index++));
        else
          ++index;

        // getInt gives 0 for a NULL presort number.
        cdn.setPresortNumber(rs.getInt(index++));

        //processing BU for the list of the clientdeliverynotes
        id = rs.getLong(index++);
        if (rs.wasNull() == false)
        {
          BusinessUnit procBU = new BusinessUnit(id);
          procBU.setCode(rs.getString(index++));
          procBU.setDescription(rs.getString(index++));
          cdn.setProcessBU(procBU);
        }
        else
        {
          // skip CODE and DESCRIPTION
          ++index;
          ++index;
        }

        if (hasINTERNALCALC)
        {
          // Present only with INTERNALCALC: ID, code and description; a NULL ID skips the other
          // two.
          id = rs.getLong(index++);
          if(!rs.wasNull())
          {
            BusinessUnit bu = new BusinessUnit(id);
            bu.setCode(rs.getString(index++));
            bu.setDescription(rs.getString(index++));
            cdn.setInternalProcessingBU(bu);
          }
          else
          {
            ++index;
            ++index;
          }
        }
        
        if (hasRESIDENTDELNOTE)
        {
          // Present only with RESIDENTDELNOTE: packing note ID and number; a NULL ID skips the
          // number.
          id = rs.getLong(index++);
          if(!rs.wasNull())
          {
            PackingNote pn = new PackingNote(id);
            pn.setNoteNumber(rs.getLong(index++));
            cdn.setPackingNote(pn);
          }
          else
          {
            ++index;
          }
        } 
        // invoice business unit
        id = rs.getLong(index++);
        if(!rs.wasNull())
        {
          BusinessUnit bu = new BusinessUnit(id);
          cdn.setInvoiceBU(bu);
        }
        
        al.add(cdn);
      } // end while rs.next()


      boolean noRecordsFound = false;
      if (al == null || al.size() == 0)
        noRecordsFound = true;

      // nothing found for a note number: look up the note by its number and report which criteria did not match
      if (noRecordsFound && sc.getConditionForField("noteNumber") != null)
      {
        String errorMsg = "";

        // The diagnostic query selects the note ID plus one column per remaining criterion, in
        // criteria order, and finds the note by number alone in the current unit, so each
        // criterion can be compared with the note's real value.
        String newSqlStatement = "select distinct CDN.CLIENTDELIVERYNOTE_ID";
        int noOfCond = sc.getNoConditions();
        int saveIndexCdnNumber = 0;
        StringBuilder builder = new StringBuilder(newSqlStatement);

        for (int i = 0; i < (noOfCond); i++)
          if (sc.getField(i).equals("noteNumber"))
          {
            saveIndexCdnNumber = i;
          }
          else
            ABSUtil.concatenateStringsToStringBuilder(builder, new String[]
                {", ", getDBColumnByProperty(sc.getField(i))});

        newSqlStatement = builder.toString();
        // Restricted to the session's current unit, like the default filter of the main query.
        String newSqlTable = " from CLIENTDELIVERYNOTE CDN, BATCH B, CUSTOMER_LINK CU, CLIENT_LINK CL   where CDN.BATCH_ID = B.BATCH_ID and CDN.CLIENT_LINK_ID = CL.CLIENT_LINK_ID and  CDN.CUSTOMER_LINK_ID = CU.CUSTOMER_LINK_ID and CDN.PROCESSBUSINESSUNIT_ID = ? AND ";

        newSqlTable += getDBColumnByProperty("noteNumber") + " = ? ";
        newSqlStatement += newSqlTable;

        // Closing the old statement also closes its result set before rs is reassigned.
        DbUtils.close(stmt);
        stmt = con.prepareStatement(newSqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
        // The note number criterion keeps its original value type through setObject.
        stmt.setObject(2, sc.getValue(saveIndexCdnNumber));

        rs = stmt.executeQuery();

        if (rs.next() == true)
        {
          // Position 1 is the note ID, so criterion values start at 2 and advance for every
          // criterion except the note number, whether that criterion is checked or not.
          int posToTakeObject = 2;
          for (int i = 0; i < (noOfCond); i++)
            if (i != saveIndexCdnNumber)
            {
              if (sc.getField(i).equals("origin"))
              {
                int wanted_origin = (Integer)sc.getValue(i);
                // Example: wanted origin 3, real origin 5 and operator 1 add the origin message;
                // operator 2 with equal values adds it as well.
                long real_origin = rs.getInt(posToTakeObject);
                // relational operator 1 = equal, 2 = not equal
                if (wanted_origin != real_origin && sc.getRelOperator(i) == 1 || wanted_origin == real_origin && sc.getRelOperator(i) == 2)
                {
                  errorMsg += "\n -  " + getResourceBundle().getString("msgCDNOrigin");
                }
              }
              else if (sc.getField(i).equals("closingDate"))
              {
                Date wantedDate = (Date)sc.getValue(i);
                Date realDate = rs.getDate(posToTakeObject);
                if (!realValueMatchWantedValue(sc.getRelOperator(i),wantedDate , realDate))
                  errorMsg += "\n -  " + getResourceBundle().getString("msgCDNClosingDate");
              }
              else if (sc.getField(i).equals("deliveryDate"))
              {
                Date wantedDate = (Date)sc.getValue(i);
                Date realDate = rs.getDate(posToTakeObject);
                if (!realValueMatchWantedValue(sc.getRelOperator(i),wantedDate , realDate))
                  errorMsg += "\n -  " + getResourceBundle().getString("msgCDNDeliveryDate");
              }

              ++posToTakeObject;
            }
        }
        else
          errorMsg = "\n - " + getResourceBundle().getString("msgCDNnotxists");

        // The warning lists each mismatching criterion, or says that no note has this number; it
        // is thrown inside the try, so the catch below hands it to ExceptionHandlerServer.handle.
        throw new WarningException(errorMsg,"");
      }

      return al;
    }
    catch (ProcessCancelledException pce)
    {
      // A cancelled process returns what was collected so far, which is still null if cancellation
      // came before the query ran.
      return al;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally
    {
      try
      {
        // A close failure is handed to the handler as well.
        DbUtils.close(rs,stmt);
      }
      catch(Exception ex1)
      {
        ExceptionHandlerServer.handle(ex1);
      }
    }
  }

  /**
   * Method which get the number of clientDeliveryNotes in a Batch
   * 
   * @param batchID - the id of the batch
   * @param cdnOrigin - the origin of the clientDeliveryNotes. if -1 return all
   * @return - the number of client delivery notes, -1 if it could not be read
   * @throws ServerArchipelException
   */
  @Override
  public int getNumberOfClientDelNotesInBatch(long batchID, int cdnOrigin) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      String sqlStatement =
        " SELECT COUNT(CDN.CLIENTDELIVERYNOTE_ID) \n" +
        " FROM CLIENTDELIVERYNOTE CDN \n" +
        " WHERE CDN.BATCH_ID = ? ";
      
      // Origin -1 counts every note of the batch; any other value adds one placeholder.
      if (cdnOrigin != -1)
      {
        sqlStatement += " AND CDN.ORIGIN = ? ";
      }
      
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, batchID);

      if (cdnOrigin != -1)
      {
        stmt.setInt(idx++, cdnOrigin);
      }
      rs = stmt.executeQuery();
      // COUNT returns one row even for an empty batch, so an empty batch gives 0 and -1 here only
      // covers a missing row.
      if (rs.next() == false)
        return -1;

      return rs.getInt(1);
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return -1;
    }
    finally
    {
      DbUtils.close(rs,stmt);
    }
  }

  @Override
  public long getClientDelNoteIDInBatch(long clientID, long batchID, int origin)throws ServerArchipelException
  {
    // Same search without restricting to notes that are still open.
    return getClientDelNoteIDInBatch(clientID, batchID, origin, false);
  }


    @Override
    public long getClientDelNoteIDInBatch(long clientID, long batchID, int origin,
                                          boolean onlyOpenCDNs) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Only main notes qualify, not additional notes; without ORDER BY the first row the
            // database returns is used when several match.
            String sqlStatement = " select CDN.CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE CDN" +
                    "   where CDN.Client_Link_Id = ? and CDN.Batch_Id = ? and " +
                    "        CDN.AdditionalToNote_ID is null ";
            if (origin != -1)
                sqlStatement += " and CDN.ORIGIN = ? ";

            if (onlyOpenCDNs)
                sqlStatement = sqlStatement.concat(" and CDN.CLOSINGDATE is null ");

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientID);
            stmt.setLong(2, batchID);
            // The origin always takes placeholder 3, as the open-notes clause adds no placeholder.
            if (origin != -1)
                stmt.setInt(3, origin);
            rs = stmt.executeQuery();
            // -1 signals no matching note, as it does on error.
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public long getClientDelNoteIDInBatchFromOutscan(long batchID, long uriID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Finds the open note of the batch whose line carries the outscan record of the given
            // unique residential item.
            String sqlStatement = " select cdn.clientdeliverynote_id " +
                    " from clientdeliverynote cdn, clientdeliverynoteline cdnl, clientdelnotelinescan cds " +
                    " where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id " +
                    " and cdnl.clientdeliverynoteline_id = cds.outscanclientdelnoteline_id " +
                    " and cdn.batch_id = ? " +
                    " and cds.uniqueresidentialitem_link_id = ? " +
                    " and cdn.closingdate is null ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            stmt.setLong(2, uriID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public long getAnyClientDelNoteIDInBatch(long customerID, long batchID, long departmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The department filter applies only together with a customer. It matches resident
            // clients through their room's department and private persons through their
            // distribution point's department, so the department ID is bound twice.
            String sqlStatement = " select CDN.CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE CDN" +
                    "   where CDN.Batch_Id = ? ";

            if (customerID > 0)
                sqlStatement += " and CDN.Customer_Link_Id = ? ";

            if (customerID > 0 && departmentID > 0)
                sqlStatement += " and CDN.client_link_id in\r\n" +
                        "       (select cr.client_id\r\n" +
                        "          from clientresident cr, departmentroom de\r\n" +
                        "         where cr.departmentroom_id = de.departmentroom_id\r\n" +
                        "           and de.department_id = ?\r\n" +
                        "        union\r\n" +
                        "        select cp.client_id\r\n" +
                        "          from clientprivateperson cp, distributionpoint dp\r\n" +
                        "         where cp.distributionpoint_id = dp.distributionpoint_id\r\n" +
                        "           and dp.department_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, batchID);
            if (customerID > 0)
                stmt.setLong(idx++, customerID);
            if (customerID > 0 && departmentID > 0) {
                stmt.setLong(idx++, departmentID);
                stmt.setLong(idx++, departmentID);
            }
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public long getClientDelNoteIDInBulkBatch(long clientID, long masterBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Matches the client's main note in any batch that belongs to the given bulk master
            // batch.
            String sqlStatement = "select CDN.CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE " +
                    "CDN, BATCH B where CDN.Client_Link_Id = ? and CDN.Batch_Id = B.BATCH_ID and " +
                    "B.Bulkmasterbatch_Id = ? and       CDN.AdditionalToNote_ID is null";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientID);
            stmt.setLong(2, masterBatchID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    protected void actionsBeforeStorePO(ClientDeliveryNote obj) throws ServerArchipelException {
        ClientDeliveryNote clientdeliverynote = (ClientDeliveryNote) obj;
        try {
            // When the workstation has box positions and the note's box number is not among the
            // map keys, a ServerArchipelException is raised. A null or empty map, or a failing
            // lookup that is only logged, skips the check.
            if (paterNosterCheckOk(clientdeliverynote)) {
                HashMap wbpHm = new HashMap();
                try {
                    wbpHm = pdWorkstation.getWorkstationBoxPosition(getSession().getWorkstation().getID(), clientdeliverynote.getBoxNumber());
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, "");
                }
                if (wbpHm != null && wbpHm.size() > 0) {
                    if (!wbpHm.containsKey(clientdeliverynote.getBoxNumber())) {
                        String errM = "Box number " + clientdeliverynote.getBoxNumber() + " not set up for this workstation.";
                        throw new ServerArchipelException(errM);
                    }
                }
            }
        } catch (Exception ex) {
            // Every error, including the box number error raised above inside the try, goes to
            // ExceptionHandlerServer.handle.
            ExceptionHandlerServer.handle(ex);
        }
    }

    @Override
    protected void actionsBeforeCreatePO(ClientDeliveryNote obj) throws ServerArchipelException {
        ClientDeliveryNote cdn = (ClientDeliveryNote) obj;
        try {
            // Only notes without a number get one, from the sequence of their business unit code.
            if (cdn.getNoteNumber() == 0) {
                String buCode = "";
                //get bucode
                if (cdn.getProcessBU() != null) {
                    // The code comes from the process unit, looked up through pdBusinessUnit when
                    // it is not filled in, or from the session's current unit when the note has no
                    // process unit.
                    if (ABSUtil.isEmpty(cdn.getProcessBU().getCode()))
                        buCode = pdBusinessUnit.getBusinessUnitCodeAndDesc(
                                cdn.getProcessBU().getID()).getCode();
                    else
                        buCode = cdn.getProcessBU().getCode();
                } else
                    buCode = getSession().getCurrentBusinessUnit().getCode();

                long noteNumber = getSequenceNextVal(
                        "SEQ_CLIENTDELNOTE_" + buCode);

                cdn.setNoteNumber(noteNumber);

                // The box check runs only for notes numbered here, so a note created with a preset
                // number skips it.
                if (paterNosterCheckOk(cdn)) {

                    HashMap wbpHm = new HashMap();
                    try {
                        wbpHm = pdWorkstation.getWorkstationBoxPosition(getSession().getWorkstation().getID(), cdn.getBoxNumber());
                    } catch (Exception e) {
                        ExceptionHandler.handleWithLogOnly(e, "");
                    }
                    if (wbpHm != null && wbpHm.size() > 0) {
                        if (!wbpHm.containsKey(cdn.getBoxNumber())) {
                            String errM = "Box number " + cdn.getBoxNumber() + " not set up for this workstation.";
                            throw new ServerArchipelException(errM);
                        }
                    }
                }

            }
            // Any note with a batch, except origin 8, is refused for a closed batch; the exception
            // goes to the handler in the catch below.
            if (cdn.getBatch() != null && cdn.getOrigin() != 8)
                if (pdBatch.isBatchClosed(cdn.getBatch().getID()))
                    throw new ServerArchipelException("Cannot insert client delivery note nr = " + cdn.getNoteNumber() + " in an already closed batch with id = " + cdn.getBatch().getID() + " ! (ABS-39118)");

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    @Override
    public ArrayList getCollectionForSort(long batchID, long customerID, long routeID, int presortNumber, int sortOrder) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            String sqlStatement = "";
            ArrayList customers = new ArrayList();

            // With a customer given only that customer is processed; otherwise the batch's
            // customers are collected in route number, route stop and customer number order, each
            // once at its first position.
            if (customerID > 0)
                customers.add(customerID);
            else {
                sqlStatement =
                        "select b.routenumber, c.routestop_id, a.customer_link_id from clientdeliverynote a " +
                                "left outer join (routestop c left outer join route b on c.route_id = b.route_id)" +
                                "on a.route_id = c.route_id and a.customer_link_id = c.customer_id " +
                                ",customer d where a.batch_id = ? and a.customer_link_id = d.customer_id " +
                                (routeID > 0 ? "and a.route_id = ? " : "") +
                                "order by b.routenumber, c.routestop_id, d.customernumber";
                stmt = con.prepareStatement(sqlStatement);

                int i = 1;
                stmt.setLong(i++, batchID);
                if (routeID > 0) stmt.setLong(i++, routeID);

                rs = stmt.executeQuery();
                while (rs.next()) {
                    long id = rs.getLong(3);
                    if (!customers.contains(id))
                        customers.add(id);
                }
                // The first statement is closed before the variables are reused for the
                // per-customer queries.
                rs.close();
                stmt.close();
            }

            // No customers gives null, not an empty list.
            if (customers.size() == 0) return null;

            for (Iterator it = customers.iterator(); it.hasNext(); ) {
                customerID = (Long) it.next();
                // Get the sortOrder for the Customer
                sortOrder = (int) HelperService.getIDByCode("CUSTOMERRESIDENTIALSETTINGS",
                        "CUSTOMER_ID", "SORTORDER",
                        Long.valueOf(customerID));
                // The presort test uses the note's own presort number when positive, otherwise the
                // client's.
                sqlStatement =
                        "select a.clientdeliverynote_id, a.client_link_id, a.sequencenumber from clientdeliverynote a, client b " +
                                "left outer join (clientresident c left outer join " +
                                "     (departmentroom d " +
                                "     left outer join department dt on " +
                                "       d.department_id = dt.department_id)   " +
                                "on c.departmentroom_id = d.departmentroom_id) " +
                                "on b.client_id = c.client_id " +
                                "where a.batch_id = ? " +
                                "and a.customer_link_id = ? " +
                                (routeID > 0 ? "and a.route_id = ? " : "") +
                                "and a.client_link_id = b.client_id " +
                                (presortNumber > 0 ? "and ? = case when nvl(a.presortnumber, 0) > 0 then a.presortnumber " +
                                         "         else b.presortnumber end " : "");
                // Add the orderby depending on the sortorder
                String orderBy = "";
                // The order clause depends on the customer's sort order code 0 to 4, as noted on
                // each case.
                switch (sortOrder) {
                    case 0: // CLIENTDELIVERYNOTENUMBER
                        orderBy = "a.clientdeliverynotenumber";
                        break;
                    case 1: // CLIENTNUMBER
                        orderBy = "b.clientnumber";
                        break;
                    case 2: // CLIENTNAME
                        orderBy = "b.searchname";
                        break;
                    case 3: // DEPARTMENTROOM
                        orderBy = "dt.departmentnumber, d.roomnumber, a.clientdeliverynotenumber";
                        break;
                    case 4: // PDADEPARTMENTROOMSEQUENCE
                        orderBy =
                                "dt.departmentnumber, d.sequencenumber, d.roomnumber, a.clientdeliverynotenumber";
                        break;
                }
                sqlStatement += " order by " + orderBy;

                stmt = con.prepareStatement(sqlStatement);

                int i = 1;
                stmt.setLong(i++, batchID);
                stmt.setLong(i++, customerID);
                if (routeID > 0) stmt.setLong(i++, routeID);
                if (presortNumber > 0) stmt.setInt(i++, presortNumber);

                rs = stmt.executeQuery();
                while (rs.next()) {
                    ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
                    cdn.setClient(new Client(rs.getLong(2)));
                    cdn.setSequenceNumber(rs.getInt(3));
                    al.add(cdn);
                }
                rs.close();
                stmt.close();
            }
            // Notes of all customers are concatenated in customer order, each customer's block
            // sorted by its own order.
            return al;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // An SQL error returns the notes gathered so far.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public int getHighestSequenceNumberInBatch(long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // MAX over an empty batch is NULL, which getInt turns into 0, so a next sequence
            // number computed from it is 1.
            String sqlStatement = "select max(sequencenumber) from clientdeliverynote " +
                    "where batch_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return 0;
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public int getHighestBoxNumberInBatch(long batchID, int presortnr) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select max(boxnumber) from clientdeliverynote " +
                    "where batch_id = ?";
            // With a presort number the maximum is taken only over notes whose own positive
            // presort number, or else their client's, equals it.
            if (presortnr > 0)
                sqlStatement = "select max(a.boxnumber) from clientdeliverynote a, client b " +
                        "where a.client_link_id = b.client_id " +
                        "and a.batch_id = ? and ? = case when nvl(a.presortnumber, 0) > 0 then a.presortnumber " +
                        "         else b.presortnumber end ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            if (presortnr > 0)
                stmt.setInt(2, presortnr);
            rs = stmt.executeQuery();
            if (!rs.next())
                return 0;
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    public long getNumberOfLabels(long clientDeliveryNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final long result;
        try {
            // Counts the print queue residential items of the note; errors give 0.
            String sqlStatement =
                    "select count(*) from printqueueresidentialitem pq " +
                            " where pq.clientdeliverynote_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteID);

            rs = stmt.executeQuery();

            long l = 0;
            if (rs.next())
                l = rs.getLong(1);
            result = l;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public boolean isNoteInvoiced(long clientDeliveryNoteId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isInvoiced = false;

        try {
            // Only lines are considered: the note counts as invoiced when any of its lines has an
            // invoice line. MAX always returns one row, NULL when none, which maps to -1 and
            // false.
            String sqlStatement =
                    "SELECT MAX(cdl.invoiceline_id) \n" +
                    "FROM clientdeliverynoteline cdl \n" +
                    "WHERE cdl.clientdeliverinote_id = ? \n" +
                    "      AND cdl.invoiceline_id IS NOT NULL ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteId);

            rs = stmt.executeQuery();

            long invoiceLineId = -1;
            if (rs.next()) {
                invoiceLineId = rs.getLong(1);
                if (rs.wasNull())
                    invoiceLineId = -1;
            }

            isInvoiced = invoiceLineId > 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return isInvoiced;
    }

    @Override
    public boolean isNoteAlreadyCorrected(long correctedNoteId, long correctionNoteId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isAlreadyCorrectedByAnotherNote = false;

        try {
            // True when a note other than correctionNoteId already names correctedNoteId as its
            // correction note; placeholder 1 is the excluded note.
            String sqlStatement =
                    "SELECT MAX(cdn.clientdeliverynote_id) \n" +
                    "FROM clientdeliverynote cdn \n" +
                    "WHERE cdn.clientdeliverynote_id <> ? \n" +
                    "      AND cdn.correctionclientdelnote_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, correctionNoteId);
            stmt.setLong(idx++, correctedNoteId);

            rs = stmt.executeQuery();

            long anotherCorrectionNoteId = -1;
            if (rs.next()) {
                anotherCorrectionNoteId = rs.getLong(1);
                if (rs.wasNull())
                    anotherCorrectionNoteId = -1;
            }

            isAlreadyCorrectedByAnotherNote = anotherCorrectionNoteId > 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return isAlreadyCorrectedByAnotherNote;
    }

    @Override
    public ArrayList<ClientDeliveryNote> getClientDelNotesInBatchForPaterNoster(long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ClientDeliveryNote> al = new ArrayList<>();
        try {
            // ID and box number only, in ascending box order.
            String sqlStatement =
                    "SELECT a.clientdeliverynote_id, a.boxnumber \n" +
                    "FROM clientdeliverynote a \n" +
                    "WHERE a.batch_id = ? \n" +
                    "ORDER BY a.boxnumber ASC \n";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, batchID);
            ClientDeliveryNote cdn = null;

            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                cdn = new ClientDeliveryNote(rs.getLong(idx++));
                cdn.setBoxNumber(rs.getInt(idx++));

                al.add(cdn);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


    @Override
    public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchID, int customerFilter, int presortNumber, ArrayList clientDelNotes, boolean bInscan)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LinkedHashSet<ClientDeliveryNote> al = new LinkedHashSet<ClientDeliveryNote>();
        try {
            // One row per note line; lines of the same note are merged into one note object below.
            // The presort filter compares the note's own presort number only.
            String sqlStatement = " select a.clientdeliverynote_id, "+
                                          "a.customer_link_id, "+
                                          "c.printstickeratpackingstation, "+
                                          "b.clientdeliverynoteline_id, "+
                                          "b.finishingmethod_id, "+
                                          "f.printstickeratoutscan,"+
                                          "b.qtyscannedout, "+
                                          "b.qtycountedout, "+
                                          "a.boxnumber "+
                                  "from clientdeliverynote a, "+
                                       "clientdeliverynoteline b, "+
                                       "customerresidentialsettings c, "+
                                       "finishingmethod f "+
                                  "where a.batch_id = ? "+
                                        "and a.clientdeliverynote_id = b.clientdeliverinote_id "+
                                        "and a.customer_link_id = c.customer_id "+
                                        "and b.finishingmethod_id = f.finishingmethod_id "+
                                        (presortNumber > 0 ? "and a.presortnumber = ? " : "");
            // customerFilter 1 or 2 selects customers with that printclientdeliverynote value; -1
            // or any other value adds no filter.
            if (customerFilter != -1) {
                if (customerFilter == 1)
                    sqlStatement += " and c.printclientdeliverynote = 1 ";
                else if (customerFilter == 2)
                    sqlStatement += " and c.printclientdeliverynote = 2 ";
            }
            // The IN list needs Long elements, bound in list order after the batch and the
            // optional presort number.
            if (clientDelNotes != null && clientDelNotes.size() > 0)
                sqlStatement += " and a.clientdeliverynote_id in "+ABSUtil.addMarksInSQLStatement(clientDelNotes.size());
            // In in-scan mode the notes are ordered by box number
            if (bInscan)
               sqlStatement += " order by a.boxnumber";
            else sqlStatement += " order by a.SEQUENCENUMBER";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, batchID);
            if (presortNumber > 0)
                stmt.setInt(idx++, presortNumber);
            if (clientDelNotes != null && clientDelNotes.size() > 0) {
                for (Object noteID : clientDelNotes) {
                    stmt.setLong(idx++, ((Long) noteID).longValue());
                }
            }
            rs  = stmt.executeQuery();

            ClientDeliveryNote cdn = null;
            boolean existsCDN = false;
            long id = 0L;
            while (rs.next()) {
                // check if client delivery note already exists
                id = rs.getLong(1);
                // The set is searched linearly for a note with the same ID so that all lines of a
                // note end up on one object.
                existsCDN = false;
                for (ClientDeliveryNote cldeln : al) {
                    if (cldeln.getID() == id) {
                        existsCDN = true;
                        cdn = cldeln;
                        break;
                    }
                }
                if (!existsCDN)
                    cdn = new ClientDeliveryNote(id);

                // Adding the same object again leaves the set and its first-seen order unchanged.
                al.add(cdn);
                // Customer and residential settings are rebuilt on every row of a note, with the
                // same values.
                cdn.setCustomer(new Customer(rs.getLong(2)));
                cdn.getCustomer().setCustomerResidentialSettings(new CustomerResidentialSettings(rs.getLong(2)));
                cdn.getCustomer().getCustomerResidentialSettings().setPrintStickerAtPackingStation((rs.getString(3).equals("Y") ? true : false));
                // The box number comes from column 9, after the line columns in the select.
                cdn.setBoxNumber(rs.getInt(9));
                ClientDeliveryNoteLine cdnl = new ClientDeliveryNoteLine(rs.getLong(4));
                cdnl.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
                cdnl.getFinishingMethod().setPrintStickerAtOutscan((rs.getString(6).equals("Y") ? true : false));
                cdnl.setQtyScannedOut(rs.getInt(7));
                cdnl.setQtyCountedOut(rs.getInt(8));
                cdn.addClientDeliveryNoteLine(cdnl);
             }
        } catch (Exception e) {
            // After an error the notes read so far are still returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // send list including the client delivery notes
        List<ClientDeliveryNote> list = new ArrayList<ClientDeliveryNote>();

        // The set's insertion order is kept in the returned list.
        for (ClientDeliveryNote cdn : al) {
            list.add(cdn);
        }
        return list;
    }

    @Override
    public ArrayList getNotInvoicedClientDelNotes(long businessUnitID, long customerID, long clientID,
                                                  Date startDate, Date endDate, int invoiceWeigth, boolean tgForecastGen)
        throws ServerArchipelException {
        // Defaults to no print queue run and clientInvoicedBasedOn 0, which filters by delivery
        // date.
        return getNotInvoicedClientDelNotes(businessUnitID, customerID, clientID, startDate, endDate, invoiceWeigth, tgForecastGen, false, 0);
    }

    @Override
    public ArrayList getNotInvoicedClientDelNotes(long businessUnitID, long customerID, long clientID,
                                                  Date startDate, Date endDate,
                                                  int invoiceWeigth, boolean tgForecastGen, boolean printQueResidentialLabel,
                                                  int clientInvoicedBasedOn)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        try {
            /****************************************************************************
            Get delivery notes which weight is to be invoiced for the given customer
             ****************************************************************************/
            String sqlStatement =
                        " select cdn.clientdeliverynote_id, cdn.client_link_id, cdn.weighingcategory_link_id, "+
                               "cdn.grossweight, cdn.tareweight, cdn.deliverydate, cdn.clientdeliverynotenumber, "+
                               "cic.clientinvoicecategory_id, cic.invoiceto, cic.invoicelabels, cdn.processbusinessunit_id, "+
                               "cdn.packingnote_id  "+
                               (clientInvoicedBasedOn == 1 ? ", b.batchdate, b.year, b.week " : "") +
                        "from clientdeliverynote cdn ";
            // First query: closed notes with a weighing category. With a positive unit, notes
            // invoiced by it or by no unit qualify; the invoice line test is dropped for forecast
            // or print queue runs. With clientInvoicedBasedOn 1 the batch date replaces the
            // delivery date in the period test.
            sqlStatement += ", clientbillinginfo cbi, clientinvoicecategory cic "+
                            (clientInvoicedBasedOn == 1 ? ", batch b " : "") +
                            "where "+ 
                            (businessUnitID > 0L ? "(cdn.invoicebusinessunit_id = ? or nvl(cdn.invoicebusinessunit_id, 0) = 0) and " : "")+
                            "cdn.customer_link_id = ? and "+
                            (!tgForecastGen && !printQueResidentialLabel ? "nvl(cdn.invoiceline_id, 0) = 0 and " : "") +
                            "cdn.closingdate is not null and cdn.status <> ? and cdn.weighingcategory_link_id is not null and (cdn.origin = ? or "+
                            (clientInvoicedBasedOn == 1 ? "b.batchdate >= ?) and " :"cdn.deliverydate >= ?) and ")+
                            (clientInvoicedBasedOn == 1 ?  "cdn.batch_id=b.batch_id and b.batchdate <= ?  " : "cdn.deliverydate <= ? ")+
                            "and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id ";
            // For a single client the client is filtered, and the results are ordered newest
            // first: column 13 is the batch date, column 6 the delivery date.
            if (clientID != -1L)
                sqlStatement += " and cdn.client_link_id = ? ";
            // The selected rows are locked unless both tgForecastGen and printQueResidentialLabel
            // are true.
            if (!tgForecastGen || !printQueResidentialLabel)
                sqlStatement += " for update of cdn.clientdeliverynote_id ";
            if (clientID != -1L )
                sqlStatement += (clientInvoicedBasedOn == 1 ? "order by 13 desc " :" order by 6 desc ");

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            if (businessUnitID > 0L)
                stmt.setLong(index++, businessUnitID);
            stmt.setLong(index++, customerID);
            // Status and origin are bound as constants: status must differ from 1, and origin 8
            // notes pass the start test whatever their date. Example: with clientInvoicedBasedOn
            // 0, an origin 8 note delivered before startDate is included as long as it is not
            // after endDate.
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 8);
            stmt.setDate(index++, startDate);
            stmt.setDate(index++, endDate);
            if (clientID != -1L)
                stmt.setLong(index++, clientID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
                cdn.setClient(new Client(rs.getLong(2)));
                cdn.setWeighingCategory(new WeighingCategory(rs.getLong(3)));
                // wasNull refers to column 3, so a NULL weighing category resets the object to
                // null.
                if (rs.wasNull()) {
                    cdn.setWeighingCategory(null);
                }
                cdn.setGrossWeight(rs.getDouble(4));
                cdn.setTareWeight(rs.getDouble(5));
                cdn.setDeliveryDate(rs.getDate(6));
                cdn.setNoteNumber(rs.getLong(7));

                cdn.getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(2)));
                cdn.getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(8)));
                cdn.getClient().getBillingInfo().getInvoiceCategory().setInvoiceTo(rs.getInt(9));
                cdn.getClient().getBillingInfo().getInvoiceCategory().setInvoiceLabels(rs.getInt(10));
                cdn.setProcessBU(new BusinessUnit(rs.getLong(11)));
                // Columns from 12 on: packing note, then batch date, year and week only when
                // clientInvoicedBasedOn is 1.
                int idx = 12;
                long id = rs.getLong(idx++);
                if (rs.wasNull()){
                    cdn.setPackingNote(null);
                } else {
                    cdn.setPackingNote(new PackingNote(id));
                }
                // With clientInvoicedBasedOn 1 a batch object without ID carries only date, year
                // and week.
                if (clientInvoicedBasedOn == 1) {
                    Batch b  = new Batch();
                    cdn.setBatch(b);
                    cdn.getBatch().setBatchDate(rs.getDate(idx++));
                    cdn.getBatch().setYear(rs.getInt(idx++));
                    cdn.getBatch().setWeek(rs.getInt(idx++));
                }
                else {
                    idx++;
                    idx++;
                    idx++;
                }

                al.add(cdn);
            }

            // The first result set and statement are closed before the second query reuses the
            // variables.
            rs.close();
            stmt.close();

            /****************************************************************************
            Get delivery notes for which no weight scaling has been applied (= inscan)
             ****************************************************************************/
            // Get other delivery notes that also should by part of subsequent invoice line
            sqlStatement =
                " select cdn.clientdeliverynote_id, cdn.client_link_id, cdn.weighingcategory_link_id, "+
                             "cdn.grossweight, cdn.tareweight, cdn.deliverydate, cdn.clientdeliverynotenumber, "+
                             "cic.clientinvoicecategory_id, cic.invoiceto, cic.invoicelabels, cdn.processbusinessunit_id, "+
                             "cdn.packingnote_id "+
                             (clientInvoicedBasedOn == 1 ? ", b.batchdate, b.year, b.week " : "") +
                     "from clientdeliverynote cdn, clientbillinginfo cbi, clientinvoicecategory cic "+
                             (clientInvoicedBasedOn == 1 ? ", batch b " : "") +
                     "where nvl(cdn.invoicebusinessunit_id, 0) = 0 and cdn.customer_link_id = ? and "+
                    (tgForecastGen ? "" : "nvl(cdn.invoiceline_id, 0) = 0 and ")+
                    "cdn.closingdate is not null and cdn.status <> ? and nvl(cdn.weighingcategory_link_id, 0) = 0 and (cdn.origin = ? or "+
                            (clientInvoicedBasedOn == 1 ? "b.batchdate >= ?) and " :"cdn.deliverydate >= ?) and ")+
                            (clientInvoicedBasedOn == 1 ?  "cdn.batch_id=b.batch_id and b.batchdate <= ?  " : "cdn.deliverydate <= ? ")+

                     "and cic.customer_id = cdn.customer_link_id and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id ";
            // Second query: closed notes with neither invoice unit nor weighing category, whose
            // invoice category belongs to the same customer; they are appended after the first
            // set, without row lock or ordering.
            if (clientID != -1L)
                sqlStatement += " and cdn.client_link_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            index = 1;
            stmt.setLong(index++, customerID);
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 8);
            stmt.setDate(index++, startDate);
            stmt.setDate(index++, endDate);
            if (clientID != -1L)
                stmt.setLong(index++, clientID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
                cdn.setClient(new Client(rs.getLong(2)));
                // These notes have no weighing category by the query's own condition.
                cdn.setWeighingCategory(null);
                cdn.setGrossWeight(rs.getDouble(4));
                cdn.setTareWeight(rs.getDouble(5));
                cdn.setDeliveryDate(rs.getDate(6));
                cdn.setNoteNumber(rs.getLong(7));

                cdn.getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(2)));
                cdn.getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(8)));
                cdn.getClient().getBillingInfo().getInvoiceCategory().setInvoiceTo(rs.getInt(9));
                cdn.getClient().getBillingInfo().getInvoiceCategory().setInvoiceLabels(rs.getInt(10));
                cdn.setProcessBU(new BusinessUnit(rs.getLong(11)));
                int idx = 12;
                long id = rs.getLong(idx++);
                if (rs.wasNull()){
                    cdn.setPackingNote(null);
                } else {
                    cdn.setPackingNote(new PackingNote(id));
                }

                if (clientInvoicedBasedOn == 1) {
                    Batch b  = new Batch();
                    cdn.setBatch(b);
                    cdn.getBatch().setBatchDate(rs.getDate(idx++));
                    cdn.getBatch().setYear(rs.getInt(idx++));
                    cdn.getBatch().setWeek(rs.getInt(idx++));
                }
                else{
                    idx++;
                    idx++;
                    idx++;
                }

                al.add(cdn);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error null is returned and the notes already collected are dropped.
            return null;
        } finally {
          DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void setNotesToInvoiced(ArrayList cdns) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        ArrayList pnListToUpdate = new ArrayList();
        long invoiceHeaderID = -1L;

        try {
            if (cdns == null || cdns.size() == 0)
                return;

            String sqlStatement =
                    "update clientdeliverynote set invoiceline_id = ?, weightprice = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where clientdeliverynote_id = ? ";

            // One update statement is reused for every note; all rows get the same timestamp and
            // the session user.
            stmt = con.prepareStatement(sqlStatement);
            // A failing module check is only logged
            boolean hasResidentDelNote = false;
            try {
                hasResidentDelNote = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check RESIDENTDELNOTE module!");
            }
            Iterator it = cdns.iterator();
            while (it.hasNext()) {
                ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();

                // Do not update client delivery note that has no associated invoice line
                if (cdn.getInvoiceLine() != null) {
                    // Invoice line ID -1 writes NULL, unlinking the note; any other ID links it.
                    if (cdn.getInvoiceLine().getID() == -1L)
                        stmt.setNull(1, Types.NUMERIC);
                    else stmt.setLong(1, cdn.getInvoiceLine().getID());
                    stmt.setDouble(2, cdn.getWeightPrice());
                    stmt.setLong(3, getSysUserID());
                    stmt.setTimestamp(4, timestamp);
                    stmt.setLong(5, cdn.getID());
                    stmt.executeUpdate();
                    // Collect the invoice header and packing notes for the packing note container update
                    if (hasResidentDelNote && cdn.getInvoiceLine().getID() != -1L && cdn.getPackingNote() != null)
                    {
                        // The invoice header of the first qualifying note is used for all packing
                        // note containers; headers of later notes are not compared.
                        if (invoiceHeaderID == -1L) {
                            invoiceHeaderID = cdn.getInvoiceLine().getInvoiceHeader().getID();
                        }
                        // A packing note shared by several notes is added once per note, which
                        // only repeats its ID in the IN list.
                        pnListToUpdate.add(Long.valueOf(cdn.getPackingNote().getID()));
                    }
                }
            }

            // Link the packing note containers to the invoice header
            if (invoiceHeaderID != -1L) {
                // The IN list has one placeholder per collected packing note ID; containers
                // already tied to a header are left unchanged.
                String inClause = ABSUtil.prepareConditionsForSqlInSplitted("PACKINGNOTE_ID", pnListToUpdate.size());
                sqlStatement = "UPDATE PACKINGNOTECONTAINER SET INVOICEHEADER_ID = ?,SYSTEMUSER_ID = ?,TIMESTAMP = ? WHERE INVOICEHEADER_ID IS NULL AND "+inClause;

                stmt.close();
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, invoiceHeaderID);
                stmt.setLong(2, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                // Packing note IDs bind from placeholder 4, after header, user and timestamp.
                int i = 4;
                for (Iterator itVar = pnListToUpdate.iterator(); itVar.hasNext();) {
                    stmt.setLong(i++, ((Long)itVar.next()).longValue());
                }
                stmt.executeUpdate();
                // The invoice status of the same packing notes is then updated through
                // pdPackingNote.
                pdPackingNote.updateInvoiceStatus(pnListToUpdate);
            }
        } catch (Exception e) {
            // Updates already executed are not undone here.
            ExceptionHandlerServer.handle(e);
            return;
        }finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public boolean existsDeliveryHistory(long invoiceLineID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        try {
            // True when the invoice line is referenced by a note itself or by any note line; only
            // whether a row exists is checked.
            String sqlStatement =
                    "select 1\r\n" +
                    "  from CLIENTDELIVERYNOTE CDN\r\n" +
                    " where CDN.INVOICELINE_ID = ?\r\n" +
                    "union\r\n"+
                    "select 1\r\n" +
                    "  from CLIENTDELIVERYNOTE CDN\r\n" +
                    "  left outer join CLIENTDELIVERYNOTELINE CDNL\r\n" +
                    "    on CDN.CLIENTDELIVERYNOTE_ID = CDNL.CLIENTDELIVERINOTE_ID\r\n" +
                    " where CDNL.INVOICELINE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);
            stmt.setLong(2, invoiceLineID);
            rs  = stmt.executeQuery();
            if (!rs.next())
                return false;
            else return true;
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        // Errors give false.
        return false;
    }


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
		    // Open notes of the customer delivered in the period, optionally for one invoice unit;
		    // the nvl comparison matches notes whose closing date is NULL. Each note gets its own
		    // Batch object with number, unit and its code, year, week and day, ordered by batch
		    // number and then batch ID.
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
	        // Errors give null.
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
		    // Looks for any note of the batch with an invoiced special charge or an invoiced line.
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
			
			// True only when no such note exists; an error also yields false.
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
		    
		    // Every note of the batch gets the new date, stamped with the session user and the
		    // current time.
		    stmt.setDate(1, newDate);
		    stmt.setLong(2, getSysUserID());
		    stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
	        stmt.setLong(4, batchID);
		    
		    stmt.executeUpdate();
		    
		    // A failing module check is handled and then treated as inactive, so packing notes are
		    // not touched.
		    boolean hasRESIDENTDELNOTE = false;
		    try
		    {
		    	hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
		    }
		    catch (Exception ex)
		    {
		    	ExceptionHandler.handle(ex);
		    }
		    
		    if (hasRESIDENTDELNOTE)
		    {
		    	// The packing notes referenced by the batch's notes get the same date.
		    	stmt.close();
		    	
		    	sqlStatement =
		    		" update PACKINGNOTE PN " +
		    		"   set PN.DELIVERYDATE = ?, " +
		    		"       PN.SYSTEMUSER_ID = ?, " +
		    		"       PN.TIMESTAMP = ? " +
		    		" where PN.PACKINGNOTE_ID in " +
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
			
			// MIN returns one row, so an empty batch gives a NULL date, returned as null.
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
        // Weeks of history to show; 13 unless the CLIENTDELNOTEHISTORY setting can be read.
        int clientDelNoteHistory = 13;

        try
        {
            clientDelNoteHistory = AppServer.getIntSettingValue("CLIENTDELNOTEHISTORY");
        }
        catch(Exception ex)
        {
            clientDelNoteHistory = 13;
        }

        try
        {
        	// The weighing category description is taken in the session language, and the out
        	// quantity sums scanned plus counted over the note's lines; notes come newest number
        	// first.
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
            stmt.setLong(1, languageID);
            stmt.setLong(2, clientID);
            Date deliveryDate;
            // The cutoff is the first day of the current week minus 7 days per history week: 13
            // weeks give 91 days back. Only notes delivered after the cutoff are returned.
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
                // Column 5, the weighing category description, is stored through
                // setWeightSequenceNumber.
                cdl.setWeightSequenceNumber(rs.getString(index++));
                cdl.setGrossWeight(rs.getDouble(index++));
                cdl.setTareWeight(rs.getDouble(index++));
                // A note without lines has a NULL sum, read as 0.
                cdl.setQuantityOut(rs.getInt(index++));
                al.add(cdl);
            }
        }
        catch(Exception e)
        {
            // After an error the list, possibly null or partial, is still returned.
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
            // Batches are split into IN lists of at most 1000 IDs, one query per chunk; itVar only
            // paces the loop and itValue supplies the IDs in order. Example with 3 batches: the
            // first pass opens the list and adds a second placeholder (j = 2), the second pass
            // adds a third (j = 3 = nrBatches) and runs the query, nrBatches drops to 0 and the
            // loop ends. With 1500 batches one query binds 1000 IDs and a second binds 500.
            if (batches != null && batches.size() > 0)
            {
            	int nrBatches = batches.size();
            	int j = 0;
            	for (Iterator itVar = batches.iterator(), itValue = batches.iterator(); itVar.hasNext() &&
        								nrBatches > 0;)
        		{
            		if (j % 1000 == 0)
            		{
            			DbUtils.close(rs, stmt);
            			
        				// DISTINCT is needed because the join to lines repeats a note once per
        				// uninvoiced line. Only notes with invoice category type 1 and at least
        				// one uninvoiced line qualify, invoiced by the unit or by no unit.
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
            		if (nrBatches != 1)
            		{
            			sqlStatement += ", ? ";
            			j++;
            		}
        			if (j != 0 &&
        				((nrBatches < 1000 && j == nrBatches) || j % 1000 == 0))
        			{
        				// Ordering by customer holds within each chunk only, not across chunks.
        				sqlStatement += ")  order by 3"; //order by customer
		        	    if (logger.isDebugEnabled()) logger.debug("sqlStatement = " + sqlStatement);
		    		    stmt = con.prepareStatement(sqlStatement);
		    		    int index = 1;
		    		    stmt.setLong(index++, businessUnitID);
		    		    for (int i = 0; i < j; i++)
		    		    {
		    		    	long batchID = ((Batch)itValue.next()).getID();
			    		    stmt.setLong(index++, batchID);
		    		    }
		    		    rs = stmt.executeQuery();
		    		    while(rs.next())
		    		    {
		    		    	// Only IDs are filled; batch, customer, client and process unit are
		    		    	// bare reference objects.
		    		    	ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
		    		    	cdn.setBatch(new Batch(rs.getLong(2)));
		    		    	cdn.setCustomer(new Customer(rs.getLong(3)));
		    		    	cdn.setClient(new Client(rs.getLong(4)));
		    		    	cdn.setProcessBU(new BusinessUnit(rs.getLong(5)));
		    		    	al.add(cdn);
		    		    }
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
			// Same chunking as getClientDelNotesForDirectInvoice, up to 1000 IDs per query; the
			// list elements must be ClientDeliveryNote objects, whose IDs are bound.
			if (cdnIDs != null && cdnIDs.size() > 0)
            {
				int nrCdn = cdnIDs.size();
            	int j = 0;
            	for (Iterator itVar = cdnIDs.iterator(), itValue = cdnIDs.iterator(); itVar.hasNext() &&
        								nrCdn > 0;)
        		{
            		if (j % 1000 == 0)
            		{
            			DbUtils.close(rs, stmt);
            			
	        			sqlStatement =  " select cdn.clientdeliverynote_id, cdn.client_link_id, " +
	        					"cdn.weighingcategory_link_id, " +
	        					" cdn.grossweight, cdn.tareweight, cdn.deliverydate, " +
	        					"cdn.clientdeliverynotenumber, " +
	        					"cic.clientinvoicecategory_id, cic.invoiceto, cic.invoicelabels, " +
	    		            	"cdn.processbusinessunit_id from clientdeliverynote cdn ";

	        		    // Closed notes with a weighing category, joined to the client's invoice
	        		    // category.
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
        				// Rows are locked except in a forecast run.
        				if (!tgForecastGen) sqlStatement += " for update of cdn.clientdeliverynote_id ";
        				// Delivery date ordering holds within each chunk only.
        				sqlStatement += " order by 6 desc "; //order by delivery date
		        	    if (logger.isDebugEnabled()) logger.debug("sqlStatement = " + sqlStatement);
		    		    stmt = con.prepareStatement(sqlStatement);
		    		    int index = 1;
		    		    for (int i = 0; i < j; i++)
		    		    {
		    		    	// itValue advances once per bound ID, staying in step with the
		    		    	// placeholders added by itVar.
		    		    	long cdnID = ((ClientDeliveryNote)itValue.next()).getID();
		    		    	stmt.setLong(index++, cdnID);
		    		    }
		    		    rs = stmt.executeQuery();
		    		    while(rs.next())
		    		    {
		    		    	ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
		    		    	cdn.setClient(new Client(rs.getLong(2)));
		    		    	cdn.setWeighingCategory(new WeighingCategory(rs.getLong(3)));
		    		    	if (rs.wasNull()) cdn.setWeighingCategory(null);
		    		    	cdn.setGrossWeight(rs.getDouble(4));
		    		    	cdn.setTareWeight(rs.getDouble(5));
		    		    	cdn.setDeliveryDate(rs.getDate(6));
		    		    	cdn.setNoteNumber(rs.getLong(7));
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
            DbUtils.close(rs, stmt);
            return al;
		}
        catch (Exception e)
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
            // For each note of the sort session, the smallest row code and the smallest position
            // code over its locations, taken independently; notes come in row and then position
            // order.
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
            	// Skips column 1, the session ID.
            	++index;
            	cdn = new ClientDeliveryNote(rs.getLong(index++));
            	int row = rs.getInt(index++);
            	int pos = rs.getInt(index++);
            	// The box number is row * 10 + position, for example row 3 and position 4 give 34;
            	// one update per note.
            	updateColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID",
            			Long.valueOf(cdn.getID()), "BOXNUMBER", Integer.valueOf(row*10 + pos),2);
            	al.add(cdn);
            }
		}
		catch(Exception e)
		{
			// After an error the notes updated so far are still returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
    	return al;
    }


	@Override
	public int getSpecialChargeQty(long specialChargeID, long deliveryNoteID, int clientInvoicedBasedOn) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try
		{
			try
			{
				// clientInvoicedBasedOn 0 sums out quantities, any other value in quantities.
				// Lines count when their product's group carries the special charge or when their
				// product and finishing method carry it; both parts bind the note and the charge.
				String sqlStatement = "select " + (clientInvoicedBasedOn == 0 ? "cdnl.qtyscannedout + cdnl.qtycountedout\n" : "cdnl.qtyscannedin + cdnl.qtycountedin\n") + "from clientdeliverynoteline cdnl, clientdeliverynote dn, productgroupcharge pgc, \n" + "product p\n" + "where cdnl.product_link_id = p.product_id\n" + "and p.productgroup_id = pgc.productgroup_id  \n" + "and dn.clientdeliverynote_id = cdnl.clientdeliverinote_id\n" + "and dn.clientdeliverynote_id = ? \n" + "and pgc.specialcharge_id = ? \n" + "union \n" + "select " + (clientInvoicedBasedOn == 0 ? "cdnl.qtyscannedout + cdnl.qtycountedout\n" : "cdnl.qtyscannedin + cdnl.qtycountedin\n") + "from clientdeliverynoteline cdnl, clientdeliverynote dn,productfinishingmethodcharge pfc\n" + "where dn.clientdeliverynote_id = cdnl.clientdeliverinote_id\n" + "and  pfc.product_id = cdnl.product_link_id\n" + "and pfc.finishingmethod_id = cdnl.finishingmethod_id\n" + "and dn.clientdeliverynote_id = ? \n" + "and pfc.specialcharge_id = ? \n";
				stmt = con.prepareStatement(sqlStatement);
				int idx = 1;
				stmt.setLong(idx++, deliveryNoteID);
				stmt.setLong(idx++, specialChargeID);
				stmt.setLong(idx++, deliveryNoteID);
				stmt.setLong(idx++, specialChargeID);
				rs = stmt.executeQuery();

				while (rs.next())
				{
					// add the scanned and counted quantity of the line
					count += rs.getInt(1);
				}
			}
			catch (Exception e)
			{
				// Errors give the total counted so far.
				ExceptionHandlerServer.handle(e);
			}
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return count;
	}

	/*
	 * The getInvoiceNumber retrieves the invoiceNumber(s) of a delivery note. If more than one invoiceNumber is linked to the deliveryNote, the invoiceNumbers are separated with ,
	 * @param clientDeliveryNoteID the ID of the clientDeliveryNote
	 * @return String with the invoiceNumber(s)
	 * @throws ServerArchipelException
	 */
	public String getInvoiceNumber(long clientDeliveryNoteID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		/*
		 * The query retrieves the invoices linked via the lines, via the note itself and via printqueue residential items
		 */
		String invoiceNumbers = "";
		try
		{
			stmt = con.prepareStatement("select distinct " + "ih.invoicenumber " + "from clientdeliverynoteline cdnl, " + "invoiceline il, " + "invoiceheader ih " + "where cdnl.clientdeliverinote_id = ? " + "and cdnl.invoiceline_id = il.invoiceline_id " + "and il.invoiceheader_id = ih.invoiceheader_id " + "union " + "select " + "ih.invoicenumber " + "from clientdeliverynote cdn, " + "invoiceline il, " + "invoiceheader ih " + "where cdn.clientdeliverynote_id = ? " + "and cdn.invoiceline_id = il.invoiceline_id " + "and il.invoiceheader_id = ih.invoiceheader_id " + "union        \n" + "select ih.invoicenumber  \n" + "from clientdeliverynote cdn, printqueueresidentialitem pri, invoiceheader ih, invoiceline il \n" + "where cdn.clientdeliverynote_id = ? and  \n" + "pri.clientdeliverynote_id = cdn.clientdeliverynote_id and\n" + "il.invoiceline_id = pri.invoiceline_id and  \n" + "il.invoiceheader_id = ih.invoiceheader_id");

			stmt.setLong(1, clientDeliveryNoteID);
			stmt.setLong(2, clientDeliveryNoteID);
			stmt.setLong(3, clientDeliveryNoteID);

			rs = stmt.executeQuery();
			// invoiceNumber is a long
			StringBuilder builder = new StringBuilder(invoiceNumbers);

			while (rs.next())
			{
				// Each number is prefixed with a comma and space; for invoices 1001 and 1002 the
				// builder holds ", 1001, 1002", and dropping the first two characters below gives
				// "1001, 1002". No invoices leave an empty string.
				ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { ", ", "" + rs.getLong(1) });
			}
			invoiceNumbers = builder.toString();
			rs.close();

			// remove the leading separator (", ")
			if (invoiceNumbers.length() > 2)
			{
				invoiceNumbers = invoiceNumbers.substring(2);
			}
		}
		catch (Exception e)
		{
			// Errors return the numbers collected so far, or an empty string.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return invoiceNumbers;
	}

	/**
	 * Retrieves the client delivery notes found for a capped consumption client.
	 * @param businessUnitID
	 * @param customerID
	 * @param clientID
	 * @param startDate
	 * @param endDate
	 * @return ArrayList with the clientdeliverynote objects that were found for a capped consumption client, null on error
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getNotInvoicedClientDelNotesForCappedClient(long businessUnitID, long customerID, long clientID, Date startDate, Date endDate, boolean tgForecastGen, boolean printQueResidentialLabel) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try
		{
			try
			{
				// Only resident clients qualify, through the join to clientresident. Without a
				// client (-1) the invoice category must have invoiceto 0, or 2 with the resident's
				// category set to 1 in the customer's invoicing inventory category, or a charge
				// with invoiceto 0. For one client it must have invoiceto 1, or 2 with the
				// category set to 0 or 2 there, or no category. Print queue runs drop the weighing
				// category test.
				String sqlStatement = " select cdn.clientdeliverynote_id," + "       cdn.client_link_id," + "       cdn.weighingcategory_link_id," + "       cdn.grossweight," + "       cdn.tareweight," + "       cdn.deliverydate," + "       cdn.clientdeliverynotenumber, " + "       cic.clientinvoicecategory_id, cdn.processbusinessunit_id, cdn.packingnote_id " + " from clientdeliverynote cdn," + "       clientresident cr, clientbillinginfo cbi, clientinvoicecategory cic " + " where " + (businessUnitID > 0 ? "(cdn.invoicebusinessunit_id = ? or nvl(cdn.invoicebusinessunit_id, 0) = 0) and " : "") + "   cdn.customer_link_id = ? and " + "   cdn.client_link_id = cbi.client_id and " + "   cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id "
						+ (!tgForecastGen && !printQueResidentialLabel ? " and nvl(cdn.invoiceline_id, 0) = 0 " : "") + "   and cdn.closingdate is not null and cdn.status <> ?" + (printQueResidentialLabel ? "" : " and cdn.weighingcategory_link_id is not null") + "   and (cdn.origin = ? or cdn.deliverydate >= ?) " + "   and cdn.deliverydate <= ? " + "   and cr.client_id = cdn.client_link_id"
						+ (clientID == -1 ? " and ((cic.invoiceto = 0) or " + 
						" (cic.invoiceto = 2 and "
								+ " 	(cr.clientcategory_id = (select cci.clientcategory_id "  
								+  		             " from clientcategoryinventory cci, inventorycategory ic"  + 
								" 		             where cci.clientcategory_id = cr.clientcategory_id "  
								+  		            " and (cci.invoiceto = 1 ) " +     
								" 		            and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? " 
								+  	" and cci.inventorycategory_id = ic.inventorycategory_id) " 
								+ "or exists (select 1 from CLIENTINVOICECATEGORYCHARGE CICC " 
								+ "where CICC.INVOICETO = 0 and CICC.CLIENTINVOICECATEGORY_ID = CBI.CLIENTINVOICECATEGORY_ID)) "
						    + "  ) )" : " and ((cic.invoiceto = 1) or " +
								" (cic.invoiceto = 2      " +
								"and (cr.clientcategory_id = (select cci.clientcategory_id " +  
                " from clientcategoryinventory cci, inventorycategory ic  " +    
                " where cci.clientcategory_id = cr.clientcategory_id " +  
                " and (cci.invoiceto = 0 or  cci.invoiceto = 2) " +    
                "   and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? " +  
                "  and cci.inventorycategory_id = ic.inventorycategory_id) or cr.clientcategory_id is null  ))) " );

				// A single client also orders the rows by delivery date, newest first.
				if (clientID != -1)
				{
					sqlStatement += " and cdn.client_link_id = ? ";
					sqlStatement += " order by 6 desc ";
				}
				// Rows are locked unless both flags are true.
				if (!tgForecastGen || !printQueResidentialLabel)
				{
					sqlStatement += " for update of cdn.clientdeliverynote_id ";
				}
				stmt = con.prepareStatement(sqlStatement);

				int index = 1;
				if (businessUnitID > 0)
				{
					stmt.setLong(index++, businessUnitID);
				}
				stmt.setLong(index++, customerID);
				stmt.setInt(index++, 1);
				stmt.setInt(index++, 8);
				stmt.setDate(index++, startDate);
				stmt.setDate(index++, endDate);
				// useforinvoicing is matched against 2 for print queue runs and 4 otherwise.
				stmt.setInt(index++, printQueResidentialLabel?2:4);
				if (clientID != -1)
				{
					stmt.setLong(index++, clientID);
				}
				rs = stmt.executeQuery();

				while (rs.next())
				{
					ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
					cdn.setClient(new Client(rs.getLong(2)));
					cdn.setWeighingCategory(new WeighingCategory(rs.getLong(3)));
					if (rs.wasNull())
					{
						cdn.setWeighingCategory(null);
					}
					cdn.setGrossWeight(rs.getDouble(4));
					cdn.setTareWeight(rs.getDouble(5));
					cdn.setDeliveryDate(rs.getDate(6));
					cdn.setNoteNumber(rs.getLong(7));
					cdn.getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(2)));
					// Only the invoice category ID is set here, not its invoiceto or labels.
					cdn.getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(8)));
					cdn.setProcessBU(new BusinessUnit(rs.getLong(9)));
					long id = rs.getLong(10);
					if (rs.wasNull())
					{
						cdn.setPackingNote(null);
					}
					else
					{
						cdn.setPackingNote(new PackingNote(id));
					}
					al.add(cdn);
				}
				rs.close();
				stmt.close();

				// Print queue runs skip the second query, which adds notes with neither invoice
				// unit nor weighing category, filtered the same way with useforinvoicing 4, after
				// the first set.
				if (!printQueResidentialLabel)
				{
					// notes without invoice business unit and without weighing category
					sqlStatement = " select cdn.clientdeliverynote_id, cdn.client_link_id, cdn.weighingcategory_link_id, cdn.grossweight, cdn.tareweight, cdn.deliverydate, cdn.clientdeliverynotenumber, cic.clientinvoicecategory_id, cdn.processbusinessunit_id, cdn.packingnote_id from clientdeliverynote cdn, clientbillinginfo cbi, clientinvoicecategory cic, clientresident cr where nvl(cdn.invoicebusinessunit_id, 0) = 0 and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id and cdn.customer_link_id = ? and " + (tgForecastGen ? "" : "nvl(cdn.invoiceline_id, 0) = 0 and ") + "cdn.closingdate is not null and cdn.status <> ? and nvl(cdn.weighingcategory_link_id, 0) = 0 and (cdn.origin = ? or cdn.deliverydate >= ?) and cdn.deliverydate <= ? " + "   and cr.client_id = cdn.client_link_id"
							 + (clientID == -1 ? " and ((cic.invoiceto = 0) or " +
												" (cic.invoiceto = 2 and "
														+ " 	(cr.clientcategory_id = (select cci.clientcategory_id"  
														+  		             " from clientcategoryinventory cci, inventorycategory ic" + 
												" 		             where cci.clientcategory_id = cr.clientcategory_id "  
														+  		            " and cci.invoiceto = 1 " +     
												" 		            and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? " 
														+  	" and cci.inventorycategory_id = ic.inventorycategory_id)" 
														+ " or exists (select 1 from CLIENTINVOICECATEGORYCHARGE CICC " 
														+ "where CICC.INVOICETO = 0 and CICC.CLIENTINVOICECATEGORY_ID = CBI.CLIENTINVOICECATEGORY_ID)) "
												    + "  ) )" : " and ((cic.invoiceto = 1) or " +
														"(cic.invoiceto = 2      " +
														"and (cr.clientcategory_id = (select cci.clientcategory_id " +  
                                        " from clientcategoryinventory cci, inventorycategory ic  " +    
                                        " where cci.clientcategory_id = cr.clientcategory_id " +  
                                        " and cci.invoiceto = 0  "+  
                      " and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? " +   
                                       " and cci.inventorycategory_id = ic.inventorycategory_id) or  cr.clientcategory_id is null )))");

					if (clientID != -1)
					{
						sqlStatement += " and cdn.client_link_id = ? ";
					}
					stmt = con.prepareStatement(sqlStatement);
					index = 1;
					stmt.setLong(index++, customerID);
					stmt.setInt(index++, 1);
					stmt.setInt(index++, 8);
					stmt.setDate(index++, startDate);
					stmt.setDate(index++, endDate);
					stmt.setInt(index++, 4);
					if (clientID != -1)
					{
						stmt.setLong(index++, clientID);
					}
					rs = stmt.executeQuery();

					while (rs.next())
					{
						ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
						cdn.setClient(new Client(rs.getLong(2)));
						cdn.setWeighingCategory(null);
						cdn.setGrossWeight(rs.getDouble(4));
						cdn.setTareWeight(rs.getDouble(5));
						cdn.setDeliveryDate(rs.getDate(6));
						cdn.setNoteNumber(rs.getLong(7));
						cdn.getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(2)));
						cdn.getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(8)));
						cdn.setProcessBU(new BusinessUnit(rs.getLong(9)));
						long id = rs.getLong(10);
						if (rs.wasNull())
						{
							cdn.setPackingNote(null);
						}
						else
						{
							cdn.setPackingNote(new PackingNote(id));
						}
						al.add(cdn);
					}
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
				// On error null is returned instead of the partial list.
				return null;

			}
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public boolean exceedsMaxSort(long clientDeliveryNoteID, long finishingMethodID, long maxSort) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int index = 1;
		boolean isFull = true;

		try
		{
			//returns a row when the sorted quantity reaches maxSort
			sqlStatement = "select 1\n" + "  from dual\n" + " where ? <= (select sum(cdnl.qtyscannedin + cdnl.qtycountedin)\n" + "               from clientdeliverynoteline cdnl\n" + "              where cdnl.clientdeliverinote_id = ?\n" + "                and cdnl.finishingmethod_id = ?)";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;

			// maxSort is compared with the in quantity summed over the note's lines for the
			// finishing method: with maxSort 20 a sum of 20 returns true and 19 false. Without
			// such lines the sum is NULL, no row comes back and the result is false.
			stmt.setLong(index++, maxSort);
			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, finishingMethodID);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				isFull = true;
			}
			else
			{
				isFull = false;
			}

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// Errors give false, the same as not exceeding.
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return isFull;
	}

	@Override
	public ClientDeliveryNote determineAdditionalClientDeliveryNote(long clientDeliveryNoteID, long finishingMethodID, long maxSort) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int index = 1;
		ClientDeliveryNote note = null;

		try
		{
			//query the sum of qtys of the additional delivery notes
			sqlStatement = "select sum(cdnl.qtyscannedin + cdnl.qtycountedin),\n" + "       cdnl.clientdeliverinote_id\n" + "  from clientdeliverynote cdn, clientdeliverynoteline cdnl\n" + " where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id\n" + "   and cdn.additionaltonote_id = ?\n" + "   and cdnl.finishingmethod_id = ?\n" + " group by cdnl.clientdeliverinote_id\n";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;

			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, finishingMethodID);

			rs = stmt.executeQuery();

			long sum = -1;
			long cdnID = -1;
			// Rows come in no defined order. The first additional note whose sum is below maxSort
			// stops the loop; if none is below, cdnID keeps the last row read and that note is
			// returned. The result is null only when no additional note has lines for the method,
			// or on error.
			while (rs.next())
			{
				sum = rs.getLong(1);
				cdnID = rs.getLong(2);
				if (sum < maxSort)
				{
					break;
				}
			}

			if (cdnID > 0L)
			{
				note = new ClientDeliveryNote(cdnID);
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
		return note;
	}

	@Override
	public HashMap<ClientDeliveryNote, Long> getNotFullCDN(long clientDeliveryNoteID, long finishingMethodID, long maxSort) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int index = 1;
		HashMap<ClientDeliveryNote, Long> deliveryNotes = null;

		try
		{

			//query the sum of qtys of the note and its additional delivery notes
			sqlStatement = "select note_and_count.sumcount, note_and_count.note_id\n" + "  from (select nvl((select sum(cdnl.qtyscannedin + cdnl.qtycountedin)\n" + "                     from clientdeliverynoteline cdnl\n" + "                    where cdnl.clientdeliverinote_id = ?\n" + "                      and cdnl.finishingmethod_id = ?\n" + "                    group by cdnl.clientdeliverinote_id),\n" + "                   0) sumcount,\n" + "               ? note_id,\n" + "               1 prio\n" + "          from dual\n" + "        union\n" + "        select sum(cdnl.qtyscannedin + cdnl.qtycountedin) sumcount,\n" + "               cdnl.clientdeliverinote_id note_id,\n" + "               2 prio\n" + "          from clientdeliverynote cdn, clientdeliverynoteline cdnl\n" + "         where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id\n" + "           and cdn.additionaltonote_id = ?\n" + "           and cdnl.finishingmethod_id = ?\n" + "         group by cdnl.clientdeliverinote_id) note_and_count\n" + " where note_and_count.sumcount < ?\n" + " order by prio";

			// The main note is listed with priority 1, its sum defaulting to 0 when it has no
			// lines for the method, and each additional note with priority 2; only those below
			// maxSort remain, main note first. Example: maxSort 20, main note at 20 and one
			// additional note at 5 give a map holding that additional note with 5.
			stmt = con.prepareStatement(sqlStatement);
			index = 1;

			// Bind order: main note and method for its sum, main note again as note_id, main note
			// and method for its additional notes, then maxSort.
			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, maxSort);

			rs = stmt.executeQuery();

			long sum = -1;
			long cdnID = -1;
			if (rs.next())
			{
				sum = rs.getLong(1);
				cdnID = rs.getLong(2);
			}
			else
			{
				// No note below maxSort gives null, as does an error.
				return null;
			}
			deliveryNotes = new HashMap<>();
			// The map holds exactly one entry: the chosen note and its current sum.
			deliveryNotes.put(new ClientDeliveryNote(cdnID), sum);

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return deliveryNotes;
	}


    @Override
    public long duplicateClientDeliveryNote(long clientDeliveryNoteID, long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        long newCDNID = -1L;

        try {

            // Copies the source note's listed columns into a new row that is an additional note of
            // it; columns not listed, such as status, presort number, packing note and route
            // control, are left to the table. The batch is copied from the source, while batchID
            // only feeds the sequence number.
            String sqlStatement =
                "insert into clientdeliverynote\n" +
                "  (CLIENTDELIVERYNOTE_ID,\n" +
                "   CLIENTDELIVERYNOTENUMBER,\n" +
                "   SEQUENCENUMBER,\n" +
                "   ADDITIONALTONOTE_ID,\n" +
                "   PROCESSBUSINESSUNIT_ID,\n" +
                "   INVOICEBUSINESSUNIT_ID,\n" +
                "   BATCH_ID,\n" +
                "   CUSTOMER_LINK_ID,\n" +
                "   CLIENT_LINK_ID,\n" +
                "   NAME,\n" +
                "   STREET,\n" +
                "   ZIPCODE,\n" +
                "   CITY,\n" +
                "   STATE,\n" +
                "   ROOMNUMBER,\n" +
                "   ROUTE_ID,\n" +
                "   STOPNUMBER,\n" +
                "   ORIGIN,\n" +
                "   WEIGHINGCATEGORY_LINK_ID,\n" +
                "   TAREWEIGHT,\n" +
                "   GROSSWEIGHT,\n" +
                "   WEIGHTDECIMALS,\n" +
                "   WEIGHINGSEQUENCENUMBER,\n" +
                "   WEIGHINGTIMESTAMP,\n" +
                "   STARTINSCAN,\n" +
                "   STARTOUTSCAN,\n" +
                "   DELIVERYDATE,\n" +
                "   CREATIONDATE,\n" +
                "   CREATIONUSER_ID,\n" +
                "   CLOSINGDATE,\n" +
                "   CLOSINGUSER_ID,\n" +
                "   BOXNUMBER,\n" +
                "   SYSTEMUSER_ID,\n" +
                "   TIMESTAMP,\n" +
                "   REMARK,\n" +
                "   INVOICELINE_ID,\n" +
                "   WEIGHTPRICE,\n" +
                "   INVOICEWEIGHT)\n" +
                "  select ?,\n" +
                "         ?,\n" +
                "         ?,\n" +
                "         ?,\n" +
                "         cdn.PROCESSBUSINESSUNIT_ID,\n" +
                "         cdn.INVOICEBUSINESSUNIT_ID,\n" +
                "         cdn.BATCH_ID,\n" +
                "         cdn.CUSTOMER_LINK_ID,\n" +
                "         cdn.CLIENT_LINK_ID,\n" +
                "         cdn.NAME,\n" +
                "         cdn.STREET,\n" +
                "         cdn.ZIPCODE,\n" +
                "         cdn.CITY,\n" +
                "         cdn.STATE,\n" +
                "         cdn.ROOMNUMBER,\n" +
                "         cdn.ROUTE_ID,\n" +
                "         cdn.STOPNUMBER,\n" +
                "         cdn.ORIGIN,\n" +
                "         cdn.WEIGHINGCATEGORY_LINK_ID,\n" +
                "         cdn.TAREWEIGHT,\n" +
                "         cdn.GROSSWEIGHT,\n" +
                "         cdn.WEIGHTDECIMALS,\n" +
                "         cdn.WEIGHINGSEQUENCENUMBER,\n" +
                "         cdn.WEIGHINGTIMESTAMP,\n" +
                "         cdn.STARTINSCAN,\n" +
                "         cdn.STARTOUTSCAN,\n" +
                "         cdn.DELIVERYDATE,\n" +
                "         cdn.CREATIONDATE,\n" +
                "         cdn.CREATIONUSER_ID,\n" +
                "         cdn.CLOSINGDATE,\n" +
                "         cdn.CLOSINGUSER_ID,\n" +
                "         cdn.BOXNUMBER,\n" +
                "         cdn.SYSTEMUSER_ID,\n" +
                "         cdn.TIMESTAMP,\n" +
                "         cdn.REMARK,\n" +
                "         cdn.INVOICELINE_ID,\n" +
                "         cdn.WEIGHTPRICE,\n" +
                "         cdn.INVOICEWEIGHT\n" +
                "    from clientdeliverynote cdn\n" +
                "   where cdn.clientdeliverynote_id = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            
            newCDNID = getTableNextID(Transaction.getConnection(), "CLIENTDELIVERYNOTE");

            stmt.setLong(1, newCDNID);
            // The note number comes from the sequence of the session's current unit, not from the
            // source note's unit.
            stmt.setLong(2, getNoteNumber(getSession().
                                          getCurrentBusinessUnit().getCode()));
            // Next sequence number in batchID: a highest of 7 gives 8, an empty batch gives 1.
            stmt.setLong(3, (getHighestSequenceNumberInBatch(batchID) + 1));
            // Placeholder 4 makes the copy an additional note of its source; placeholder 5 selects
            // the source row.
            stmt.setLong(4, clientDeliveryNoteID);
            stmt.setLong(5, clientDeliveryNoteID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        return newCDNID;
    }

    @Override
    public void cancelClientDeliveryNote(long clientDeliveryNoteID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        try {
            
            if (clientDeliveryNoteID == -1)
                return;

            String sqlStatement =
                "update clientdeliverynote set status = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where clientdeliverynote_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // Status 1 is the value the not-invoiced queries exclude with status <> ?.
            stmt.setInt(1, 1);
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, timestamp);
            stmt.setLong(4, clientDeliveryNoteID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void exportToSaperionPDFArchiving(SendReportsFromServer sendReportsFromServer, long plantID, ProcessSaperionPDFArchiving process) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index;
        
        // Closed notes of the plant whose pdfarchived flag is N, with process unit, optional
        // invoice unit code, customer and client numbers.
        String sqlStatement =
            "select cdn.clientdeliverynote_id, cdn.clientdeliverynotenumber,\n" +
            "       bu.businessunit_id,\n" +
            "       bu.code,\n" +
            "       ibu.code,\n" +
            "       c.customer_id,\n" +
            "       c.customernumber,\n" +
            "       cl.clientnumber,\n" +
            "       cdn.deliverydate\n" +
            "  from clientdeliverynote cdn left outer join businessunit ibu on cdn.invoicebusinessunit_id = ibu.businessunit_id,\n" +
            "       businessunit       bu,\n" +
            "       customer           c,\n" +
            "       client             cl\n" +
            " where cdn.processbusinessunit_id = bu.businessunit_id\n" +
            "   and cdn.customer_link_id = c.customer_id\n" +
            "   and cdn.client_link_id = cl.client_id\n" +
            "   and bu.plant_id = ?\n" +
            "   and cdn.closingdate is not null\n" +
            "   and cdn.pdfarchived = ?\n";
        
        try{
            stmt = con.prepareStatement(sqlStatement);
            
            index = 1;
            stmt.setLong(index++, plantID);
            stmt.setString(index++,"N");
            
            rs = stmt.executeQuery();
            
            ClientDeliveryNote note = null;
            while (rs.next()) {
                index = 1;
                note = new ClientDeliveryNote(rs.getLong(index++));
                note.setNoteNumber(rs.getLong(index++));
                BusinessUnit businessUnit = new BusinessUnit(rs.getLong(index++));
                businessUnit.setCode(rs.getString(index++)); 
                note.setProcessBU(businessUnit);
                String code = rs.getString(index++);
                // The invoice unit is carried only as a code, without an ID.
                if (!rs.wasNull()) {
                    BusinessUnit invoicingBusinessUnit = new BusinessUnit();
                    invoicingBusinessUnit.setCode(code);
                    note.setInvoiceBU(invoicingBusinessUnit);
                }
                Customer customer = new Customer(rs.getLong(index++));
                customer.setNumber(rs.getLong(index++));
                note.setCustomer(customer);
                Client client = new Client();
                client.setClientNumber(rs.getLong(index++));
                note.setClient(client);
                note.setDeliveryDate(rs.getDate(index++));
                
                // Each note is exported, flagged Y and committed one at a time, so notes handled
                // before a failure stay exported and flagged while the rest keep N.
                process.exportClientDeliveryNote(sendReportsFromServer, note);
                updateColumn("clientdeliverynote", "pdfarchived", note.getID(), "Y");
                Transaction.commit();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            // Only the statement is closed; under JDBC rules that also closes its result set.
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList<DTOClientDeliveryNote> getClientDelNotesInBatch(long batchID) throws ServerArchipelException  {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<DTOClientDeliveryNote> list = null;
        try {
            // Every note of the batch with IDs, dates and weights; the batch date subquery takes
            // the same batch ID as placeholder 1.
            String sqlStatement =
                "select cdn.clientdeliverynote_id,\n" +
                "       cdn.customer_link_id,\n" +
                "       cdn.client_link_id,\n" +
                "       cdn.deliverydate,\n" +
                "       cdn.closingdate,\n" +
                "       cdn.weighingcategory_link_id,\n" +
                "       cdn.grossweight,\n" +
                "       cdn.tareweight,\n" +
                "       cdn.processbusinessunit_id,\n" +
                "       cdn.invoicebusinessunit_id,\n" +
                "       (select b.batchdate from batch b where b.batch_id=?),\n" +
                "       cdn.packingnote_id\n" +
                "  from clientdeliverynote cdn\n" +
                " where cdn.batch_id = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, batchID);
            stmt.setLong(2, batchID);

            rs = stmt.executeQuery();

            while (rs.next()) {

                // The list is created on the first row, so a batch without notes returns null.
                if (list == null) {
                    list = new ArrayList<DTOClientDeliveryNote>();
                }
                
                DTOClientDeliveryNote note = new DTOClientDeliveryNote(rs.getLong(1));
                note.setCustomerID(rs.getLong(2));
                note.setClientID(rs.getLong(3));
                note.setDeliveryDate(rs.getDate(4));
                note.setClosingDate(rs.getDate(5));
                note.setWeighingCategoryID(rs.getLong(6));
                note.setGrossWeight(rs.getDouble(7));
                note.setTareWeight(rs.getDouble(8));
                note.setProcessBussinesUnitID(rs.getLong(9));
                // NULL IDs, such as a missing invoice unit or packing note, arrive as 0 from
                // getLong.
                note.setInvoiceBussinesUnitID(rs.getLong(10));
                note.setBatchDate(rs.getDate(11));
                note.setPackingNoteID(rs.getLong(12));
                
                // Load the lines of the delivery note
                note.setNoteLines(pdClientDeliveryNoteLine.loadAll(note.getID(), false));
                
                list.add(note);

            }

        } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                // Errors give null.
                return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
            return list;
    }

    @Override
    public ClientDeliveryNote getClientDelNoteForEmptyBox(long clientID, long batchID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Takes the first note of the client in the batch, additional notes included, with its
            // emptied flag; null when there is none or on error.
            String sqlStatement =

                " select CDN.CLIENTDELIVERYNOTE_ID, CDN.EMPTIED " +
                "from CLIENTDELIVERYNOTE CDN " +
                "  where CDN.Client_Link_Id = ? and CDN.Batch_Id = ?";


            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, clientID);
            stmt.setLong(2, batchID);


            rs = stmt.executeQuery();

            if (!rs.next()) {
                return null;
            } else {
                ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
                cdn.setEmptied(rs.getInt(2));
                return cdn;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;

    }

    @Override
    public ArrayList<ResidentialDeliveryNoteLine> getClientDelNoteLinesNotCompletedPN(long batchID, int presortNumber) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<ResidentialDeliveryNoteLine> list = null;

        // ID of the packing note status with code 30; notes whose packing note has that status are
        // left out below.
        long statusPNProcessed = 
            AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()); 

        try {
            // Sums out quantities per customer, department, distribution point, delivery point,
            // process and internal unit, product, size and finishing method, dropping groups that
            // sum to 0; resident values come first through nvl. Eligible notes have no packing
            // note or one not in the excluded status, and come from closed or unknown presort
            // batches, ones with rdncreated 1 or unknown, or the given presort number.
            String sqlStatement =

                "select cdn.customer_link_id,        nvl(d1.department_id, d2.department_id),        nvl(d1.occupancy, d2.occupancy),        nvl(dr.distributionpoint_id, cpp.distributionpoint_id),        nvl(dp1.remarkonpackingnote, dp2.remarkonpackingnote),        nvl(dp1.remarkondeliverynote, dp2.remarkondeliverynote),        nvl(dp1.deliverypoint_id, dp2.deliverypoint_id),        cdn.processbusinessunit_id,        (select bu.code from businessunit bu where bu.businessunit_id = cdn.processbusinessunit_id) processBuCode,        (select bu.plant_id from businessunit bu where bu.businessunit_id = cdn.processbusinessunit_id) plantID,        cdn.internalprocessingbu_id,        coalesce(max(cdn.invoicebusinessunit_id), max(cdnl.invoicebusinessunit_id), cdn.processbusinessunit_id) invoicebusinessunit_id,        max(cdn.packingnote_id),        min(cdn.deliverydate),        min(cdn.route_id),        min(cdn.stopnumber),        min(cdn.routecontrol_id),        min(cdn.stop_id),        cdnl.product_link_id,        (select p.packingsequence from product p where p.product_id = cdnl.product_link_id) packingsequence,        (select p.typeofmerchandise from product p where p.product_id = cdnl.product_link_id) tom,        cdnl.sizedefinition_link_id,        cdnl.finishingmethod_id,        sum(cdnl.qtyscannedout + cdnl.qtycountedout)   from clientdeliverynote cdn   left outer join packingnote pn     on cdn.packingnote_id = pn.packingnote_id, clientdeliverynoteline cdnl,  client c   left outer join(clientresident cr   join(departmentroom dr   join(distributionpoint dp1   join department d1     on dp1.department_id = d1.department_id) on dr.distributionpoint_id = dp1.distributionpoint_id) on cr.departmentroom_id = dr.departmentroom_id) on c.client_id = cr.client_id   left outer join(clientprivateperson cpp   join(distributionpoint dp2   join department d2     on dp2.department_id = d2.department_id) on cpp.distributionpoint_id = dp2.distributionpoint_id) on c.client_id = cpp.client_id  where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id    and cdn.client_link_id = c.client_id    and cdn.batch_id = ?    and (cdn.packingnote_id is null or        (cdn.packingnote_id is not null and pn.status_id <> ?))    and (nvl((select pb.closed           from presortbatch pb          where pb.batch_id = cdn.batch_id            and pb.presortnumber = cdn.presortnumber), 'Y') = 'Y'         or nvl((select pb.rdncreated           from presortbatch pb          where pb.batch_id = cdn.batch_id            and pb.presortnumber = cdn.presortnumber), 1) = 1         or cdn.presortnumber = ?)  group by cdn.customer_link_id,           nvl(d1.department_id, d2.department_id),           nvl(d1.occupancy, d2.occupancy),           nvl(dr.distributionpoint_id, cpp.distributionpoint_id),           nvl(dp1.remarkonpackingnote, dp2.remarkonpackingnote),           nvl(dp1.remarkondeliverynote, dp2.remarkondeliverynote),           nvl(dp1.deliverypoint_id, dp2.deliverypoint_id),           cdn.processbusinessunit_id,           cdn.internalprocessingbu_id,           cdnl.product_link_id,           cdnl.sizedefinition_link_id,           cdnl.finishingmethod_id  having sum(cdnl.qtyscannedout + cdnl.qtycountedout) <> 0  order by cdn.customer_link_id,           nvl(dr.distributionpoint_id, cpp.distributionpoint_id),           nvl(dp1.deliverypoint_id, dp2.deliverypoint_id),           cdn.processbusinessunit_id,           cdn.internalprocessingbu_id,           max(cdn.packingnote_id),           min(cdn.deliverydate) ";

            stmt = con.prepareStatement(sqlStatement);

            // Bind order: batch, excluded status, presort number. The invoice unit is the note's,
            // else the highest line unit, else the process unit; date, route, stop number, route
            // control and stop are group minimums.
            stmt.setLong(1, batchID);
            stmt.setLong(2, statusPNProcessed);
            stmt.setInt(3, presortNumber);

            rs = stmt.executeQuery();


            while (rs.next()) {

                // Created on the first row, so no groups give null.
                if (list == null) {
                    list = new ArrayList<ResidentialDeliveryNoteLine>();
                }

                int index = 1;

                ResidentialDeliveryNoteLine rdn = new ResidentialDeliveryNoteLine();

                rdn.setCustomer(new Customer(rs.getLong(index++)));

                rdn.setDepartment(new Department(rs.getLong(index++)));
                // Occupancy is read as a short.
                rdn.getDepartment().setOccupancy(rs.getShort(index++));

                rdn.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                rdn.getDistributionPoint().setRemarkOnPackingNote(rs.getString(index++));
                rdn.getDistributionPoint().setRemarkOnDeliveryNote(rs.getString(index++));

                rdn.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++)));
                rdn.setProcessBU(new BusinessUnit(rs.getLong(index++)));
                rdn.getProcessBU().setCode(rs.getString(index++));
                rdn.getProcessBU().setPlant(new Plant(rs.getLong(index++)));

                // Internal, invoice and packing note references stay null when NULL; route control
                // and stop are set only when present.
                long id = rs.getLong(index++);
                
                if (rs.wasNull())
                    rdn.setInternalBU(null);
                else
                    rdn.setInternalBU(new BusinessUnit(id));

                id = rs.getLong(index++);
                
                if (rs.wasNull())
                    rdn.setInvoiceBU(null);
                else
                    rdn.setInvoiceBU(new BusinessUnit(id));
                
                id = rs.getLong(index++);
                
                if (rs.wasNull())
                    rdn.setPackingNote(null);
                else
                    rdn.setPackingNote(new PackingNote(id));

                rdn.setDeliveryDate(rs.getDate(index++));

                id = rs.getLong(index++);

                if (rs.wasNull())
                    rdn.setRoute(null);
                else
                    rdn.setRoute(new Route(id));

                // A NULL stop number becomes 0.
                rdn.setStopNumber(rs.getInt(index++));

                id = rs.getLong(index++);

                if (!rs.wasNull())
                    rdn.setRouteControl(new RouteControl(id));

                id = rs.getLong(index++);

                if (!rs.wasNull())
                    rdn.setStop(new Stop(id));

                rdn.setProduct(new Product(rs.getLong(index++)));
                rdn.getProduct().setPackingSequence(rs.getInt(index++));
                rdn.getProduct().setTypeOfMerchandise(rs.getInt(index++));

                rdn.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                rdn.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));

                rdn.setQtyOut(rs.getInt(index++));

                list.add(rdn);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return list;
    }


 	/**
	* determine the grouping criterias for the residential delivery notes to be created from the client delivery notes (1 record identifies 1 packing note)
	*/	
	@Override
	public ArrayList<ResidentialDeliveryNoteLineWeight> getClientDelNoteWeightLinesNotCompletedPN(long batchID, int presortNumber) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
 		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialDeliveryNoteLineWeight> list = null;
		ResidentialDeliveryNoteLineWeight rdnw;
 		long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
 		int index = 1;
 		String sqlStatement = null; 		
 		
 		try 
 		{			
 			// Same eligibility as the line query, limited to notes with a weighing category; gross
 			// and tare weights are summed per group and the highest decimals and weighing time are
 			// taken. Groups are also split by department, remarks and occupancy, which are not
 			// selected, so two rows can share every selected key.
 			sqlStatement = "select cdn.customer_link_id, " +
								   "       nvl(dr.distributionpoint_id, cpp.distributionpoint_id), " +
								   "       nvl(dp1.deliverypoint_id, dp2.deliverypoint_id), " +
								   "       cdn.processbusinessunit_id, " +
								   "       cdn.internalprocessingbu_id, " +
								   "       max(cdn.invoicebusinessunit_id), " +
								   "       cdn.weighingcategory_link_id, " +
								   "       sum(cdn.grossweight), " +
								   "       sum(cdn.tareweight), " +
								   "       max(cdn.weightdecimals), " +
								   "       max(cdn.weighingtimestamp) " +   
								   "   from clientdeliverynote cdn " +
								   "   left outer join packingnote pn " +
								   "     on cdn.packingnote_id = pn.packingnote_id, " +        
								   "  client c " +
								   "   left outer join(clientresident cr " +
								   "   join(departmentroom dr " +
								   "   join(distributionpoint dp1 " +
								   "   join department d1 " +
								   "     on dp1.department_id = d1.department_id) on dr.distributionpoint_id = dp1.distributionpoint_id) on cr.departmentroom_id = dr.departmentroom_id) on c.client_id = cr.client_id " +
								   " left outer join(clientprivateperson cpp " +
								   " join(distributionpoint dp2 " +
								   " join department d2 " +
								   "   on dp2.department_id = d2.department_id) on cpp.distributionpoint_id = dp2.distributionpoint_id) on c.client_id = cpp.client_id  " +
								   " where cdn.client_link_id = c.client_id " +
								   "   and cdn.batch_id = ? " +
								   "   and (cdn.packingnote_id is null or " +
								   "       (cdn.packingnote_id is not null and pn.status_id <> ?)) " +		
								   "   and cdn.weighingcategory_link_id is not null " +
								   "   and (nvl((select pb.closed " +
								   "          from presortbatch pb " +
								   "         where pb.batch_id = cdn.batch_id " +
								   "           and pb.presortnumber = cdn.presortnumber), 'Y') = 'Y' " +
								   "        or nvl((select pb.rdncreated " +
								   "          from presortbatch pb " +
								   "         where pb.batch_id = cdn.batch_id " +
								   "           and pb.presortnumber = cdn.presortnumber), 1) = 1 " +
								   "        or cdn.presortnumber = ?) " + 
								   " group by cdn.customer_link_id, " +
								   "          nvl(d1.department_id, d2.department_id), " +
								   "          nvl(dr.distributionpoint_id, cpp.distributionpoint_id), " +
								   "          nvl(dp1.deliverypoint_id, dp2.deliverypoint_id), " +
								   "          nvl(dp1.remarkonpackingnote, dp2.remarkonpackingnote), " +
								   "          nvl(dp2.remarkondeliverynote, dp2.remarkondeliverynote), " +
								   "          nvl(d1.occupancy, d2.occupancy), " +
								   "          cdn.processbusinessunit_id, " +
								   "          cdn.internalprocessingbu_id, " +
								   "          cdn.weighingcategory_link_id " +									
								   " order by cdn.customer_link_id, " +
								   "          nvl(d1.department_id, d2.department_id), " +
								   "          nvl(dr.distributionpoint_id, cpp.distributionpoint_id), " +
								   "          nvl(dp1.deliverypoint_id, dp2.deliverypoint_id), " +
								   "          cdn.processbusinessunit_id, " +
								   "          cdn.internalprocessingbu_id, " +
								   "          cdn.weighingcategory_link_id"; 
						
			stmt = con.prepareStatement(sqlStatement);
 
			index = 1;
			stmt.setLong(index++, batchID);
			stmt.setLong(index++, statusPNProcessed);
			// Bind order: batch, excluded status, presort number.
			stmt.setInt(index++, presortNumber);
			rs = stmt.executeQuery();
			          
			while (rs.next())
			{ 
				// Created on the first row, so no groups give null.
				if (list == null)
					list = new ArrayList();
				index = 1;
				rdnw = new ResidentialDeliveryNoteLineWeight();
				rdnw.setCustomer(new Customer(rs.getLong(index++)));
				rdnw.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
				rdnw.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++))); 
				rdnw.setProcessBU(new BusinessUnit(rs.getLong(index++)));
				// A NULL internal or invoice unit ID becomes a business unit with ID 0 here,
				// unlike in the line query.
				rdnw.setInternalBU(new BusinessUnit(rs.getLong(index++)));   
				rdnw.setInvoiceBU(new BusinessUnit(rs.getLong(index++)));   
				rdnw.setWeighingCategory(new WeighingCategory(rs.getLong(index++)));
				rdnw.setGrossWeight(rs.getDouble(index++));
				rdnw.setTareWeight(rs.getDouble(index++));
				rdnw.setWeightDecimals(rs.getInt(index++));
				rdnw.setWeighingtimestamp(rs.getTimestamp(index++)); 
				list.add(rdnw); 
			}
			return list;			
 		} 
 		catch (Exception e)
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
	* set packingnote_id for all corresponding client delivery notes
	*/	
 	@Override
	public void setPackingNoteForClientDeliveryNotes(long packingNoteID, long batchID, 
																							long customerID, long distributionPointID, long deliveryPointID, 
																							long processBuID, long internalBuID, int presortNumber) throws ServerArchipelException
	{
 		Connection con = Transaction.getConnection();
 		PreparedStatement stmt = null;
 		int idx; 
 		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
 		long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
 		String sqlStatement = null;
 		
 		try 
 		{ 
 			// Links the packing note to the notes of one group: same batch, customer, distribution
 			// and delivery point (resident values first) and process unit, under the same packing
 			// note status and presort conditions as the grouping queries. A positive internalBuID
 			// must match; otherwise only notes without an internal unit match.
 			sqlStatement = "update clientdeliverynote " + 
									   "   set packingnote_id = ?,       " + 
									   "       systemuser_id = ?, " +
									   "       timestamp = ? " +  
									   " where clientdeliverynote_id in " +		
							           "       (select cdn.clientdeliverynote_id " +  
							           "          from clientdeliverynote cdn " +
							           "         left outer join packingnote pn " +
							           "            on cdn.packingnote_id = pn.packingnote_id, " +
							           "          client c " +
							           "          left outer join(clientresident cr " +
							           "          join(departmentroom dr " +
							           "          join distributionpoint dp1 " +
							           "            on dr.distributionpoint_id = dp1.distributionpoint_id) on cr.departmentroom_id = dr.departmentroom_id) on c.client_id = cr.client_id " +
							           "          left outer join(clientprivateperson cpp " +
							           "          join distributionpoint dp2 " +
							           "            on cpp.distributionpoint_id = dp2.distributionpoint_id) on c.client_id = cpp.client_id " +
							           "         where cdn.client_link_id = c.client_id " +
							           "           and cdn.batch_id = ? " +
							           "           and cdn.customer_link_id = ? " +
							           "           and nvl(dp1.distributionpoint_id, dp2.distributionpoint_id) = ? " +
							           "           and nvl(dp1.deliverypoint_id, dp2.deliverypoint_id) = ? " +
							           "           and cdn.processbusinessunit_id = ? " +
							           (internalBuID > 0 ? "           and cdn.internalprocessingbu_id = ? " :
							        	     			   "           and cdn.internalprocessingbu_id is null ") +											           
							           "           and (cdn.packingnote_id is null or " +
							           "               (cdn.packingnote_id is not null and pn.status_id <> ?)) " + 
							           "           and (nvl((select pb.closed " +
							           "                      from presortbatch pb " +
							           "                     where pb.batch_id = cdn.batch_id " +
							           "                       and pb.presortnumber = cdn.presortnumber), 'Y') = 'Y' " +
							           "                 or nvl((select pb.rdncreated " +
							           "                      from presortbatch pb " +
							           "                     where pb.batch_id = cdn.batch_id " +
							           "                       and pb.presortnumber = cdn.presortnumber), 1) = 1 " +
									   "                 or cdn.presortnumber = ?)) "; 
								    
			stmt = con.prepareStatement(sqlStatement);
			idx = 1; 
			
			// Bind order: packing note, user and time, then the group keys; the internal unit
			// takes a placeholder only when positive.
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, timestamp);  

			stmt.setLong(idx++, batchID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, distributionPointID);
			stmt.setLong(idx++, deliveryPointID); 
			stmt.setLong(idx++, processBuID); 
			if (internalBuID > 0)
				stmt.setLong(idx++, internalBuID);
			stmt.setLong(idx++, statusPNProcessed);
			stmt.setInt(idx++, presortNumber);
			
			stmt.executeUpdate();			   
		} 
		catch (Exception e) 
		{			
			ExceptionHandlerServer.handle(e);
			return;
		} 
		finally 
		{
			DbUtils.close(stmt);
		}
	}  

	/**
	* set deliverydate & route info for all corresponding client delivery notes
	*/	
 	@Override
	public void setDeliveryDateAndRouteInfoForClientDeliveryNotes(Date delDate, long routeID, int stopNumber, long routeControlID, 
																										 long stopID, long batchID, long customerID, 
																										 long distributionPointID, long deliveryPointID, long processBuID, long internalBuID, 
																										 int presortNumber) throws ServerArchipelException
	{
 		Connection con = Transaction.getConnection();
 		PreparedStatement stmt = null;
 		int idx;
 		String sqlStatement = null;
 		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
 		long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());

 		try 
 		{
			// Same group selection as setPackingNoteForClientDeliveryNotes, writing delivery date
			// and route data instead of the packing note.
			sqlStatement = "update clientdeliverynote " + 
									   "   set deliverydate  	= ?, " +  
									   "       route_id      	= ?, " + 
									   "       stopnumber    	= ?, " +
									   "       routecontrol_id = ?, " + 
									   "       stop_id    			= ?, " +
									   "       systemuser_id 	= ?, " +
									   "       timestamp     	= ? " + 									    
									   " where clientdeliverynote_id in " +		
							           "       (select cdn.clientdeliverynote_id " +  
							           "          from clientdeliverynote cdn " +
							           "         left outer join packingnote pn " +
							           "            on cdn.packingnote_id = pn.packingnote_id, " +
							           "          client c " +
							           "          left outer join(clientresident cr " +
							           "          join(departmentroom dr " +
							           "          join distributionpoint dp1 " +
							           "            on dr.distributionpoint_id = dp1.distributionpoint_id) on cr.departmentroom_id = dr.departmentroom_id) on c.client_id = cr.client_id " +
							           "          left outer join(clientprivateperson cpp " +
							           "          join distributionpoint dp2 " +
							           "            on cpp.distributionpoint_id = dp2.distributionpoint_id) on c.client_id = cpp.client_id " +  
							           "         where cdn.client_link_id = c.client_id " +
							           "           and cdn.batch_id = ? " +
							           "           and cdn.customer_link_id = ? " +
							           "           and nvl(dp1.distributionpoint_id, dp2.distributionpoint_id) = ? " +
							           "           and nvl(dp1.deliverypoint_id, dp2.deliverypoint_id) = ? " +
							           "           and cdn.processbusinessunit_id = ? " +
							           (internalBuID > 0 ? "           and cdn.internalprocessingbu_id = ? " :
							        	   				   "           and cdn.internalprocessingbu_id is null ") +  										           
							           "           and (cdn.packingnote_id is null or " +
							           "               (cdn.packingnote_id is not null and pn.status_id <> ?)) " + 
							           "           and (nvl((select pb.closed " +
							           "                  from presortbatch pb " +
							           "                 where pb.batch_id = cdn.batch_id " +
							           "                   and pb.presortnumber = cdn.presortnumber), 'Y') = 'Y' " +
							           "                 or nvl((select pb.rdncreated " +
							           "                  from presortbatch pb " +
							           "                 where pb.batch_id = cdn.batch_id " +
							           "                   and pb.presortnumber = cdn.presortnumber), 1) = 1 " +
									   "                 or cdn.presortnumber = ?)) "; 
 		    
			stmt = con.prepareStatement(sqlStatement);
			idx = 1; 
			
			stmt.setDate(idx++, delDate);
			
			// Route, stop number, route control and stop of 0 or less are written as NULL.
			if (routeID > 0)
				stmt.setLong(idx++, routeID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			if (stopNumber > 0)
				stmt.setInt(idx++, stopNumber);
			else
				stmt.setNull(idx++, Types.NUMERIC);
				
			if (routeControlID > 0)
				stmt.setLong(idx++, routeControlID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			if (stopID > 0)
				stmt.setLong(idx++, stopID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, timestamp);  

			stmt.setLong(idx++, batchID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, distributionPointID);
			stmt.setLong(idx++, deliveryPointID); 
			stmt.setLong(idx++, processBuID);
			if (internalBuID > 0)
				stmt.setLong(idx++, internalBuID);
			stmt.setLong(idx++, statusPNProcessed);
			stmt.setInt(idx++, presortNumber);
			stmt.executeUpdate();			   
 		} 
 		catch (Exception e) 
		{ 
 			ExceptionHandlerServer.handle(e);
 			return;
		} 
 		finally 
 		{
			DbUtils.close(stmt);
		}
	} 

 	/**
	* 
	* 	Synchronize PackingNote delivery-date with the given delivery-date of a ClientDeliveryNote
	* 
	*/  
  @Override
  public void syncDeliveryDateWithResidentialDeliveryNote(long clientDeliveryNoteId, Date newDeliveryDate) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx;
		
		try 
		{
			// Updates the packing note of the given note; a note without one updates no row, as
			// the subquery yields NULL.
			String sqlStatement = "UPDATE packingnote n \n" +
			                        "SET n.deliverydate = ?, n.systemuser_id = ?, n.timestamp = ? \n" +
			                        "WHERE n.packingnote_id = (SELECT cdn.packingnote_id FROM clientdeliverynote cdn \n" +
			                        "                          WHERE cdn.clientdeliverynote_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			
			stmt.setDate(idx++, newDeliveryDate);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, clientDeliveryNoteId);			
			stmt.executeUpdate();
		} 
		catch (Exception e) {			
			ExceptionHandlerServer.handle(e);
			return;
	    } 
		finally 
	    {
			DbUtils.close(stmt);
		}
	} 

 	/**
	* get the residential delivery notes (packing notes) linked to the client delivery notes of a batch
	*/	
	@Override
	public ArrayList<PackingNote> getResidentialDeliveryNotesForBatch(long batchID, int presortNumber) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
 		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNote> rdns = new ArrayList<PackingNote>();
	    PackingNote pn = null;
	    String sqlStatement = null;
	    int index;
 		
		try
 		{			
 			// Distinct packing notes of the batch's notes, optionally for one presort number, each
 			// with its customer; a packing note shared by notes of two customers appears twice.
 			sqlStatement = "select distinct pn.packingnote_id, pn.notenumber, cdn.customer_link_id\n" +
						   "  from clientdeliverynote cdn, \n" +
						   "       packingnote pn\n" +
						   " where cdn.batch_id = ?\n" +
						   (presortNumber > 0 ? "   and cdn.presortnumber = ?\n" : "") +
						   "   and cdn.packingnote_id = pn.packingnote_id";
			stmt = con.prepareStatement(sqlStatement);
 
			index = 1;
			stmt.setLong(index++, batchID);
			if (presortNumber > 0)
				stmt.setInt(index++, presortNumber);
			rs = stmt.executeQuery();
			          
			while (rs.next())
			{
				pn = new PackingNote(rs.getLong(1));
				pn.setNoteNumber(rs.getLong(2));
				// Empty distribution point and department objects are created only to carry the
				// customer.
				pn.setDistributionPoint(new DistributionPoint());
				pn.getDistributionPoint().setDepartment(new Department());
				pn.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(3)));
				
				rdns.add(pn);
			}
			return rdns;			
 		} 
 		catch (Exception e)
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
	* update deliverydate, route, stopnumber, routecontrol and stop of a client delivery note
	*/  
  	@Override
  	public void updateDelDateAndRouteInfo(long cdnID, Date newDate, long routeID, int stopNumber, long routeControlID, long stopID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx;
		
		try
		{
			String sqlStatement = "update CLIENTDELIVERYNOTE " +
								  "   set DELIVERYDATE  	= ?, " +  
								  "       ROUTE_ID      	= ?, " + 
								  "       STOPNUMBER    	= ?, " +
								  "       ROUTECONTROL_ID = ?, " + 
								  "       STOP_ID    			= ?, " +
								  "       SYSTEMUSER_ID 	= ?, " +
								  "       TIMESTAMP     	= ? " + 
								  " where CLIENTDELIVERYNOTE_ID = ?"; 
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			
			stmt.setDate(idx++, newDate);
			
			// Values of 0 or less are written as NULL.
			if (routeID > 0)
				stmt.setLong(idx++, routeID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			if (stopNumber > 0)
				stmt.setInt(idx++, stopNumber);
			else
				stmt.setNull(idx++, Types.NUMERIC);
				
			if (routeControlID > 0)
				stmt.setLong(idx++, routeControlID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			if (stopID > 0)
				stmt.setLong(idx++, stopID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));  
			stmt.setLong(idx++, cdnID);
			
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return;
		}
		finally
	    {
			DbUtils.close(stmt);		
		}
 	}

 	/**
	* update closingdate for clientdeliverynote entries of a batch
	*/  
	@Override
	public void updateClosingDate(long batchID) throws ServerArchipelException
	{
		// Presort number -1 closes notes of every presort number.
		this.updateClosingDate(batchID, -1);
	}

	/**
	* update closingdate for clientdeliverynote entries of a batch, limited to one presort number when it is positive
	*/  
	@Override
	public void updateClosingDate(long batchID, long presortNumber) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx;
		
		try
		{
			// Only notes still open get the current time as closing date; the count is logged when
			// positive.
			String sqlStatement = "update clientdeliverynote cdn\n" +
								  "   set cdn.closingdate = ?\n" +
								  " where cdn.batch_id = ?\n" +
								  "   and cdn.closingdate is null";
			// A positive presort number limits the update to notes with that number.
			if (presortNumber > 0)
				sqlStatement += " and cdn.presortnumber = ?";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, batchID);
			if (presortNumber > 0)
				stmt.setLong(idx++, presortNumber);
			
			int numberOfUpdates = stmt.executeUpdate();
			
			if (numberOfUpdates > 0)
				ExceptionHandlerServer.addToLogOnly("A number of " + numberOfUpdates + " client delivery notes have been updated for closing date!");
			
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return;
		}
		finally
	    {
			DbUtils.close(stmt);		
		}		
 	}

	/**
	* update stop_id etc. for client delivery notes of a stop that was moved to another routecontrol
	*/  
	@Override
	public void updateClientDeliveryNotesForMoveStop(long oldStopID, long newStopID, RouteControl rc, int stopnr, Date newDate) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		int idx;
		
		try
		{
			// Moves every note on the old stop to the new stop, route control, its route and stop
			// number; the delivery date changes only when newDate is given. rc and its route must
			// be set.
			sqlStatement = "update clientdeliverynote set stop_id = ?, routecontrol_id = ?, stopnumber = ?, route_id = ?, systemuser_id = ?, timestamp = ? ";			
			if (newDate != null)
				sqlStatement += ", deliverydate = ? ";
			sqlStatement += "where stop_id = ? ";
			stmt = con.prepareStatement(sqlStatement); 
			idx = 1;
			
			stmt.setLong(idx++, newStopID);
			stmt.setLong(idx++, rc.getID());
			stmt.setLong(idx++, stopnr);
			stmt.setLong(idx++, rc.getRoute().getID());
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			if (newDate != null)
				stmt.setDate(idx++, newDate);
			stmt.setLong(idx++, oldStopID);
			
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			// Only SQLException is caught; other exceptions propagate.
			ExceptionHandlerServer.handle(e);
			return;
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	* update stop_id etc. for client delivery notes of a cancelled stop
	*/  
	@Override
	public void updateClientDeliveryNotesForCancelStop(long stopID) throws ServerArchipelException
	{
		ArrayList stopList = new ArrayList();
		// Wraps the single stop for the list version.
		stopList.add(new Stop(stopID));
		this.updateClientDeliveryNotesForCancelStop(stopList);
	}


    @Override
    public void updateClientDeliveryNotesForCancelStop(ArrayList stopList) throws ServerArchipelException {
        if (stopList == null || stopList.size() == 0) {
            return;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // Clears stop, route control and route and sets stop number 0 for notes on any of the
            // stops; stop IDs bind from placeholder 3 and the elements must be Stop objects.
            sqlStatement = "update clientdeliverynote" +
                    " set stop_id = null, routecontrol_id = null, stopnumber = 0, route_id = null," +
                    " systemuser_id = ?, timestamp = ?" +
                    " where stop_id in (" + getParams(stopList.size()) + ")";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));

            for (int i = 0; i < stopList.size(); i++) {
                stmt.setLong(i + 3, ((Stop) stopList.get(i)).getID());
            }
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void updateClientDeliveryNotesForStopNumber(long stopID, int stopnr) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // Renumbers every note on the stop.
            sqlStatement =
                    "update clientdeliverynote" +
                    " set stopnumber = ?," +
                    "systemuser_id = ?," +
                    "timestamp = ?" +
                    " where stop_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, stopnr);
            stmt.setLong(2, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, stopID);

            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    @Override
    public int updateClientDeliveryNotesForCustomerRouteDate(long customerID, long routeID, Date deliveryDate,
                                                             long stopID, long routeControlID, int stopnr,
                                                             long deliveryPointID
    ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        int result = 0;

        try {
            // Assigns the stop to the customer's notes on that route and delivery date that have
            // no stop yet. The client's delivery point comes from its resident distribution point
            // or its private person record; with deliveryPointID other than -1 it must equal that
            // ID. Returns the number of updated notes, 0 on error.
            sqlStatement =
                    "update clientdeliverynote\r\n" +
                    "   set stop_id         = ?,\r\n" +
                    "       routecontrol_id = ?,\r\n" +
                    "       stopnumber      = ?,\r\n" +
                    "       systemuser_id   = ?,\r\n" +
                    "       timestamp       = ?\r\n" +
                    " where clientdeliverynote_id in      \r\n" +
                    "       (select cdn.clientdeliverynote_id\r\n" +
                    "          from clientdeliverynote cdn, deliverypoint delp\r\n" +
                    "         where cdn.deliverydate = ?\r\n" +
                    "           and cdn.route_id = ?\r\n" +
                    "           and nvl(cdn.stop_id, 0) = 0\r\n" +
                    "           and delp.deliverypoint_id =\r\n" +
                    "               (select dp.deliverypoint_id\r\n" +
                    "                  from clientresident    cr,\r\n" +
                    "                       departmentroom    de,\r\n" +
                    "                       department        d,\r\n" +
                    "                       distributionpoint dp\r\n" +
                    "                 where cdn.client_link_id = cr.client_id\r\n" +
                    "                   and cr.departmentroom_id = de.departmentroom_id\r\n" +
                    "                   and de.department_id = d.department_id\r\n" +
                    "                   and de.distributionpoint_id = dp.distributionpoint_id\r\n" +
                    "\t\t\t\t\t\t\t\t\t\tand cdn.customer_link_id = ?\r\n" +
                    "                union \r\n" +
                    "                select cp.deliverypoint_id\r\n" +
                    "                  from clientprivateperson cp\r\n" +
                    "                 where cdn.client_link_id = cp.client_id\r\n" +
                    "\t\t\t\t\t\t\t\t\t\tand cdn.customer_link_id = ?)\r\n" +
                    (deliveryPointID != -1 ? "and delp.deliverypoint_id = ?)" : ")");

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, stopID);
            stmt.setLong(idx++, routeControlID);
            stmt.setInt(idx++, stopnr);
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setDate(idx++, deliveryDate);
            stmt.setLong(idx++, routeID);
            // The customer ID is bound twice, once per branch of the union.
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            if (deliveryPointID != -1) {
                stmt.setLong(idx++, deliveryPointID);
            }

            result = stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

        return result;
    }

    @Override
    public ArrayList<ClientDeliveryNote> getNotAssignedCDNs(RouteControl rc) throws ServerArchipelException {
        ArrayList<ClientDeliveryNote> allCDNs = new ArrayList<ClientDeliveryNote>();
        // Holds the plant ID of the session's current unit, matched against BU.PLANT_ID.
        long currentBU = getSession().getCurrentBusinessUnit().getPlant().getID();
        long rcID = rc.getID();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        boolean hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");

        try {
            // Two branches joined by UNION ALL: resident clients reach a distribution point
            // through their room and a department of the same customer, private persons their own
            // delivery point. Both keep notes of the plant that have no route control, no invoice
            // line on the note or its lines, and a stop of the route control for the customer at a
            // matching delivery point or with none.
            sqlStatement = "select DISTINCT CDN.CLIENTDELIVERYNOTE_ID,\n" +
                    "                CDN.CLIENTDELIVERYNOTENUMBER,\n" +
                    "                CDN.DELIVERYDATE,\n" +
                    "                c.CUSTOMER_ID,\n" +
                    "                c.CUSTOMERNUMBER,\n" +
                    "                cl.client_id,\n" +
                    "                cl.clientnumber,\n" +
                    "                dp.deliverypoint_id ";
            if (hasRESIDENTDELNOTE) {
                sqlStatement += ",cdn.packingnote_id, pn.notenumber";
            }
            sqlStatement += "  from Clientdeliverynote CDN \n";
            if (hasRESIDENTDELNOTE) {
                sqlStatement += " left OUTER JOIN packingnote pn ON cdn.packingnote_id = pn.packingnote_id ";
            }
            // (STATUS - 0) * (STATUS - 3) = 0 accepts stop status 0 or 3: status 3 gives 3 * 0 =
            // 0, while status 1 gives 1 * -2 = -2.
            sqlStatement += "       ," +
                    "STOP,\n" +
                    "       Client             cl,\n" +
                    "       clientresident     cr,\n" +
                    "       departmentroom     de,\n" +
                    "       department         d,\n" +
                    "       distributionpoint  dp,\n" +
                    "       CUSTOMER           c,\n" +
                    "       BUSINESSUNIT       BU\n" +
                    " where cdn.customer_link_id = c.customer_id\n" +
                    "   and cdn.client_link_id = cl.client_id\n" +
                    "   and cl.client_id = cr.client_id\n" +
                    "   and cr.departmentroom_id = de.departmentroom_id\n" +
                    "   and de.department_id = d.department_id\n" +
                    "   and de.distributionpoint_id = dp.distributionpoint_id\n" +
                    "   and d.customer_id = c.customer_id\n" +
                    "   AND STOP.ROUTECONTROL_ID = ?\n" +
                    "   AND STOP.CUSTOMER_LINK_ID = c.CUSTOMER_ID\n" +
                    "   AND nvl(CDN.ROUTECONTROL_ID, 0) = 0\n" +
                    "   and ((STOP.STATUS - 0) * (STOP.STATUS - 3) = 0)\n" +
                    "   AND (DP.DELIVERYPOINT_ID = STOP.DELIVERYPOINT_ID OR\n" +
                    "       nvl(STOP.DELIVERYPOINT_ID, 0) = 0)\n" +
                    "   AND CDN.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" +
                    "   AND BU.PLANT_ID = ?\n" +
                    "   AND cdn.invoiceline_id IS null " +
                    "   AND NOT EXISTS (SELECT 1 FROM clientdeliverynoteline cdl WHERE cdl.clientdeliverinote_id=cdn.clientdeliverynote_id AND cdl.invoiceline_id IS NOT null)";

            // With RESIDENTDELNOTE, notes whose packing note has status code 30 are left out; the
            // code is bound as a string.
            if (hasRESIDENTDELNOTE) {
                sqlStatement += " AND (pn.packingnote_id IS null OR pn.status_id NOT IN (SELECT s.status_id FROM status s WHERE s.statustype = 'PN' AND s.code = ?)) ";
            }

            sqlStatement += "union all\n" +
                    "select DISTINCT CDN.CLIENTDELIVERYNOTE_ID,\n" +
                    "                CDN.CLIENTDELIVERYNOTENUMBER,\n" +
                    "                CDN.DELIVERYDATE,\n" +
                    "                c.CUSTOMER_ID,\n" +
                    "                c.CUSTOMERNUMBER,\n" +
                    "                cl.client_id\n" +
                    ",                cl.clientnumber,\n" +
                    "                dp.deliverypoint_id ";
            if (hasRESIDENTDELNOTE) {
                sqlStatement += ",cdn.packingnote_id, pn.notenumber";
            }
            sqlStatement += "  from Clientdeliverynote  CDN \n";
            if (hasRESIDENTDELNOTE) {
                sqlStatement += " LEFT OUTER JOIN packingnote pn ON cdn.packingnote_id = pn.packingnote_id ";
            }
            sqlStatement += "       ,STOP,\n" +
                    "       client              cl,\n" +
                    "       clientprivateperson cp,\n" +
                    "       CUSTOMER            c,\n" +
                    "       deliverypoint       dp,\n" +
                    "       BUSINESSUNIT        BU\n" +
                    " where cdn.customer_link_id = c.customer_id\n" +
                    "   and cdn.client_link_id = cl.client_id\n" +
                    "   and cl.client_id = cp.client_id\n" +
                    "   and cp.deliverypoint_id = dp.deliverypoint_id\n" +
                    "   AND STOP.ROUTECONTROL_ID = ?\n" +
                    "   AND STOP.CUSTOMER_LINK_ID = c.CUSTOMER_ID\n" +
                    "   AND nvl(CDN.ROUTECONTROL_ID, 0) = 0\n" +
                    "   and ((STOP.STATUS - 0) * (STOP.STATUS - 3) = 0)\n" +
                    "   AND (DP.DELIVERYPOINT_ID = STOP.DELIVERYPOINT_ID OR\n" +
                    "       nvl(STOP.DELIVERYPOINT_ID, 0) = 0)\n" +
                    "   AND CDN.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" +
                    "   AND BU.PLANT_ID = ? " +
                    "   AND cdn.invoiceline_id IS null " +
                    "   AND NOT EXISTS (SELECT 1 FROM clientdeliverynoteline cdl WHERE cdl.clientdeliverinote_id=cdn.clientdeliverynote_id AND cdl.invoiceline_id IS NOT null)"
            ;
            if (hasRESIDENTDELNOTE) {
                sqlStatement += " AND (pn.packingnote_id IS null OR pn.status_id NOT IN (SELECT s.status_id FROM status s WHERE s.statustype = 'PN' AND s.code = ?))";

            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Each branch binds route control, plant and, with the module, the status code, in
            // that order.
            stmt.setLong(index++, rcID);
            stmt.setLong(index++, currentBU);
            if (hasRESIDENTDELNOTE) {
                stmt.setString(index++, "30");
            }
            stmt.setLong(index++, rcID);
            stmt.setLong(index++, currentBU);
            if (hasRESIDENTDELNOTE) {
                stmt.setString(index++, "30");
            }

            rs = stmt.executeQuery();
            ClientDeliveryNote cdn = null;

            while (rs.next()) {
                int idx = 1;
                cdn = new ClientDeliveryNote(rs.getLong(idx++));
                cdn.setNoteNumber(rs.getLong(idx++));
                cdn.setDeliveryDate(rs.getDate(idx++));
                Customer cust = new Customer(rs.getLong(idx++));
                cust.setNumber(rs.getLong(idx++));
                cdn.setCustomer(cust);
                Client client = new Client(rs.getLong(idx++));
                client.setClientNumber(rs.getLong(idx++));
                cdn.setClient(client);
                DeliveryPoint dp = new DeliveryPoint(rs.getLong(idx++));
                cdn.setDeliveryPoint(dp);
                if (hasRESIDENTDELNOTE) {
                    PackingNote pn = new PackingNote(rs.getLong(idx++));
                    pn.setNoteNumber(rs.getLong(idx++));
                    // A NULL packing note reads as number 0 and is left unset.
                    if (pn.getNoteNumber() > 0) {
                        cdn.setPackingNote(pn);
                    }
                }
                allCDNs.add(cdn);
            }

            return allCDNs;

        } catch (Exception e) {
            // After handling an error the method falls through to return null.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public void linkCNDToRC(RouteControl rc, ClientDeliveryNote cdn, Stop stop) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // The note takes the route control, stop, stop number and route, and its delivery date
            // becomes the driving date; SYSTEMUSER_ID and TIMESTAMP are not written.
            sqlStatement = "UPDATE clientdeliverynote cdn SET cdn.routecontrol_id = ?, cdn.stop_id = ?, cdn.stopnumber = ?, cdn.route_id = ?, cdn.deliverydate = ? WHERE cdn.clientdeliverynote_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, rc.getID());
            stmt.setLong(idx++, stop.getID());
            stmt.setLong(idx++, stop.getStopNumber());
            stmt.setLong(idx++, rc.getRoute().getID());
            stmt.setDate(idx++, rc.getDrivingDate());
            stmt.setLong(idx++, cdn.getID());

            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void updateAllCDNsBelongingToPN(Stop stop, long pn_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // Same update for every note of the packing note; the stop's route control and its
            // route must be loaded.
            sqlStatement = "UPDATE clientdeliverynote cdn SET cdn.routecontrol_id = ?, cdn.stop_id = ?, cdn.stopnumber = ?, cdn.route_id = ?, cdn.deliverydate = ? WHERE cdn.packingnote_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, stop.getRouteControl().getID());
            stmt.setLong(idx++, stop.getID());
            stmt.setLong(idx++, stop.getStopNumber());
            stmt.setLong(idx++, stop.getRouteControl().getRoute().getID());
            stmt.setDate(idx++, stop.getRouteControl().getDrivingDate());
            stmt.setLong(idx++, pn_id);

            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public boolean existMultipleDeliveryDatesInBatch(long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // COUNT DISTINCT ignores NULL dates, so two notes dated differently give true, while
            // one dated note and one undated note give false.
            String sqlStatement = "select count(distinct DELIVERYDATE)" +
                    "   from CLIENTDELIVERYNOTE" +
                    "  where BATCH_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                return (rs.getInt(1) > 1);
            }

            return false;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public List<String> getPackingNoteStatusForClientDelNotesInBatch(long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> result = new ArrayList<String>();
        try {
            // One code per note that has a packing note, duplicates kept; notes without a packing
            // note add nothing. Errors return what was read.
            String sqlStatement = "select S.CODE" +
                    "   from CLIENTDELIVERYNOTE CDN, PACKINGNOTE PN, STATUS S" +
                    "  where CDN.BATCH_ID = ?" +
                    "    and CDN.PACKINGNOTE_ID = PN.PACKINGNOTE_ID" +
                    "    and PN.STATUS_ID = S.STATUS_ID ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }


	@Override
	public void batchUpdateClientDeliveryNotesForCustomerRouteDate(ArrayList<Stop> stops) throws ServerArchipelException {

		if(stops == null || stops.isEmpty())
			return;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int count = 0;
		// Statements are sent every 100 stops; for 250 stops batches go out at 100 and 200, and
		// the final executeBatch sends the last 50.
		int batchSize = 100;
		// Same update as updateClientDeliveryNotesForCustomerRouteDate, with the optional delivery
		// point test written as (delp.deliverypoint_id = ? OR 1 = ?) so one statement serves both
		// cases.
		String sql = "update clientdeliverynote\r\n"+
		"   set stop_id         = ?,\r\n"+
		"       routecontrol_id = ?,\r\n"+
		"       stopnumber      = ?,\r\n"+
		"       systemuser_id   = ?,\r\n"+
		"       timestamp       = ?\r\n"+
		" where clientdeliverynote_id in      \r\n"+
		"       (select cdn.clientdeliverynote_id\r\n"+
		"          from clientdeliverynote cdn, deliverypoint delp\r\n"+
		"         where cdn.deliverydate = ?\r\n"+
		"           and cdn.route_id = ?\r\n"+
		"           and nvl(cdn.stop_id, 0) = 0\r\n"+
		"           and delp.deliverypoint_id =\r\n"+
		"               (select dp.deliverypoint_id\r\n"+
		"                  from clientresident    cr,\r\n"+
		"                       departmentroom    de,\r\n"+
		"                       department        d,\r\n"+
		"                       distributionpoint dp\r\n"+
		"                 where cdn.client_link_id = cr.client_id\r\n"+
		"                   and cr.departmentroom_id = de.departmentroom_id\r\n"+
		"                   and de.department_id = d.department_id\r\n"+
		"                   and de.distributionpoint_id = dp.distributionpoint_id\r\n"+
		"\t\t\t\t\t\t\t\t\t\tand cdn.customer_link_id = ?\r\n"+
		"                union \r\n"+
		"                select cp.deliverypoint_id\r\n"+
		"                  from clientprivateperson cp\r\n"+
		"                 where cdn.client_link_id = cp.client_id\r\n"+
		"\t\t\t\t\t\t\t\t\t\tand cdn.customer_link_id = ?)\r\n"+
		" and (delp.deliverypoint_id = ? OR 1 = ?) )";

		try {
			stmt = con.prepareStatement(sql);

			for (Stop stop : stops) {
				// -1 when the stop has no delivery point
				long deliveryPointID = (stop.getRouteStop() != null && stop.getRouteStop().getDeliveryPoint() != null) ? stop.getRouteStop().getDeliveryPoint().getID() : -1; 

				int idx = 1;

				stmt.setLong(idx++, stop.getID());
				stmt.setLong(idx++, stop.getRouteControl().getID());                      
				stmt.setInt(idx++, stop.getStopNumber());                                       
				stmt.setLong(idx++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(idx++,new Timestamp(System.currentTimeMillis()));
				stmt.setDate(idx++, stop.getRouteControl().getDrivingDate());
				// The route stop and its route are dereferenced here, so each stop needs a route
				// stop even when it has no delivery point.
				stmt.setLong(idx++, stop.getRouteStop().getRoute().getID());                   
				stmt.setLong(idx++, stop.getCustomer().getID());
				stmt.setLong(idx++, stop.getCustomer().getID());
				stmt.setLong(idx++, deliveryPointID);
				// Flag 2 makes 1 = 2 false, so the delivery point must match; flag 1 makes the
				// test true for any delivery point.
				if(deliveryPointID > 0)
					stmt.setLong(idx++, 2); // restrict to the stop's delivery point
				else
					stmt.setLong(idx++, 1); // any delivery point
				stmt.addBatch();
				count++;
				if(count % batchSize == 0){
					stmt.executeBatch();
				}

			}
			//executes all remaining PreparedStatements that were not executed when count (mod batchSize) != 0  
			stmt.executeBatch();

		} catch (SQLException e) {
            // An SQL error is handled; statements already sent are not undone here.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}

	@Override
	public ClientDeliveryNote getClientDelNoteForResidentialItem(long uniqueResidentialItemID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ClientDeliveryNote cdn = null;

		try {

			// The item scanned in but not out on an open note; the newest inscan comes first and
			// only that row is read.
			String sqlStatement = " select CDN.CLIENTDELIVERYNOTE_ID, CDN.NAME, CDN.CLIENTDELIVERYNOTENUMBER, CDN.CLIENT_LINK_ID\n"+
				  "  from CLIENTDELNOTELINESCAN CDLS,\n"+
				  "       CLIENTDELIVERYNOTELINE    CDL,\n"+
				  "       CLIENTDELIVERYNOTE    CDN\n"+
				  " where CDLS.UNIQUERESIDENTIALITEM_LINK_ID = ?\n"+
				  "   and CDLS.OUTSCANCLIENTDELNOTELINE_ID is null\n"+
				  "   and CDL.CLIENTDELIVERYNOTELINE_ID = CDLS.INSCANCLIENTDELNOTELINE_ID\n"+
				  "   and CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERINOTE_ID\n"+
				  "   and CDN.CLOSINGDATE is null\n" + 
				  "\torder by CDLS.INSCANTIMESTAMP desc ";



            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx, uniqueResidentialItemID);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                return cdn;
            }

            idx = 1;
            cdn = new ClientDeliveryNote(rs.getLong(idx++));
            cdn.setName(rs.getString(idx++));
            cdn.setNoteNumber(rs.getLong(idx++));
            cdn.setClient(new Client(rs.getLong(idx)));
           
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cdn;
	}

	@Override
	public ClientDeliveryNote getClientDelNoteForURI(long uniqueResidentialItemID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ClientDeliveryNote cdn = null;

		try {

			// Newest outscan of the item, whether or not the note is closed; rownum = 1 on the
			// ordered inner query keeps only that row.
			String sqlStatement = "select * from (\r\n"+
					"select CDN.CLIENTDELIVERYNOTE_ID,\r\n"+
					"       CDN.NAME,\r\n"+
					"       CDN.CLIENTDELIVERYNOTENUMBER,\r\n"+
					"       CDN.CLIENT_LINK_ID,\r\n"+
					"       CDN.CLOSINGDATE\r\n"+
					"  from CLIENTDELNOTELINESCAN  CDLS,\r\n"+
					"       CLIENTDELIVERYNOTELINE CDL,\r\n"+
					"       CLIENTDELIVERYNOTE     CDN\r\n"+
					" where CDLS.UNIQUERESIDENTIALITEM_LINK_ID = ?\r\n"+
					"   and CDL.CLIENTDELIVERYNOTELINE_ID = CDLS.OUTSCANCLIENTDELNOTELINE_ID\r\n"+
					"   and CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERINOTE_ID\r\n"+
					" order by CDLS.OUTSCANTIMESTAMP desc) x\r\n"+
					" where rownum =1 ";



			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx, uniqueResidentialItemID);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return cdn;
			}

			idx = 1;
			cdn = new ClientDeliveryNote(rs.getLong(idx++));
			cdn.setName(rs.getString(idx++));
			cdn.setNoteNumber(rs.getLong(idx++));
			cdn.setClient(new Client(rs.getLong(idx++)));
			cdn.setClosingDate(rs.getTimestamp(idx++));

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cdn;
	}

	@Override
	public ArrayList<ProductCountsDTO> getProductCountsForCDNList(
			ArrayList<Long> cdnIDlist, long langID) 
		throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductCountsDTO> list = new ArrayList<ProductCountsDTO>();
		
		try {

			// Counts inscans without outscan on the listed notes per sort address, product code,
			// description and finishing method, using the product code when no description exists
			// in the given language. Items whose stay number is 40 or 50 are left out, as are
			// finishing methods without a sort address.
			String sqlStatement = "select SORTAD.SORTADDRESS,\r\n"+
					"       P.CODE as PRODUCTCODE,\r\n"+
					"       NVL(PD.DESCRIPTION,P.CODE) DESCRIPTION, \r\n"+
					"       count(CDS.CLIENTDELNOTELINESCAN_ID) as MISSINGSCANS, \r\n"+
					"\t\t\t\tSORTAD.FINISHINGMETHOD_ID \r\n"+
					"  from CLIENTDELIVERYNOTE CDN\r\n"+
					"  join CLIENTDELIVERYNOTELINE CDL\r\n"+
					"    on CDL.CLIENTDELIVERINOTE_ID = CDN.CLIENTDELIVERYNOTE_ID\r\n"+
					"  join CLIENTDELNOTELINESCAN CDS\r\n"+
					"    on CDS.INSCANCLIENTDELNOTELINE_ID = CDL.CLIENTDELIVERYNOTELINE_ID\r\n"+
					"   and CDS.OUTSCANCLIENTDELNOTELINE_ID is null\r\n"+
					"  join PRODUCT P\r\n"+
					"    on P.PRODUCT_ID = CDL.PRODUCT_LINK_ID\r\n"+
					"  left outer join PRODUCT_DESC PD\r\n"+
					"    on PD.PRODUCT_ID = CDL.PRODUCT_LINK_ID\r\n"+
					"   and PD.LANGUAGE_ID = ? \r\n"+
					"  join UNIQUERESIDENTIALITEM URI\r\n"+
					"    on URI.UNIQUERESIDENTIALITEM_ID = CDS.UNIQUERESIDENTIALITEM_LINK_ID\r\n"+ 
					"  join STAY S\r\n"+
					"    on S.STAY_ID = URI.STAY_ID\r\n"+
					"   and S.STAYNR <> 40\r\n"+
					"   and S.STAYNR <> 50\r\n"+
					"  join SORTADDRESSPERFINISHINGMETH SORTAD\r\n"+
					"    on SORTAD.FINISHINGMETHOD_ID = CDL.FINISHINGMETHOD_ID and SORTAD.SORTADDRESS is not null \r\n"+
					" where CDN.CLIENTDELIVERYNOTE_ID in " + ABSUtil.addMarksInSQLStatement(cdnIDlist.size()) +
					" group by SORTAD.SORTADDRESS, P.CODE, PD.DESCRIPTION, SORTAD.FINISHINGMETHOD_ID \r\n"+
					"order by 1,2";



			stmt = con.prepareStatement(sqlStatement);
			// The language takes placeholder 1, so note IDs bind from 2.
			stmt.setLong(1, langID);
			int idx = 2;
			if(cdnIDlist!=null && cdnIDlist.size()>0){
				for (Long noteID : cdnIDlist) {
					stmt.setLong(idx++, noteID);
				}

			}
            rs = stmt.executeQuery();

            while (rs.next()) {
            	idx = 1;
            	ProductCountsDTO po = new ProductCountsDTO();
            	po.setSortAddress(rs.getString(idx++));
            	po.setCode(rs.getString(idx++));
            	po.setDescription(rs.getString(idx++));
            	po.setCounts(rs.getInt(idx++));
            	po.setFinishingMethodID(rs.getLong(idx++));
            	list.add(po);
            }
           
           
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return list;

	}

	@Override
	public int getResidentialInscansForCDNList(ArrayList<Long> templist)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {

			// Counts inscans on the listed notes' lines that are not scanned out, or that were
			// scanned out onto a line of the first listed note.
			String sqlStatement = "select count(CDS.CLIENTDELNOTELINESCAN_ID)\r\n"+
					"  from CLIENTDELIVERYNOTE     CDN,\r\n"+
					"       CLIENTDELIVERYNOTELINE CDL,\r\n"+
					"       CLIENTDELNOTELINESCAN  CDS\r\n"+
					"  left outer join CLIENTDELIVERYNOTELINE CDLOUT\r\n"+
					"    on CDLOUT.CLIENTDELIVERYNOTELINE_ID = CDS.OUTSCANCLIENTDELNOTELINE_ID\r\n"+ 
					" where CDN.CLIENTDELIVERYNOTE_ID in " + ABSUtil.addMarksInSQLStatement(templist.size()) +
					"   and CDL.CLIENTDELIVERINOTE_ID = CDN.CLIENTDELIVERYNOTE_ID\r\n"+
					"   and CDS.INSCANCLIENTDELNOTELINE_ID = CDL.CLIENTDELIVERYNOTELINE_ID\r\n"+
					"   and ((CDS.OUTSCANCLIENTDELNOTELINE_ID is null) or\r\n"+
					"       (CDLOUT.CLIENTDELIVERINOTE_ID = ?))\r\n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if(templist!=null && templist.size()>0){
				for (Long noteID : templist) {
					stmt.setLong(idx++, noteID);
				}

			}
			// The last placeholder takes the first ID of the list.
			stmt.setLong(idx++, templist.get(0));
            rs = stmt.executeQuery();

            if(!rs.next()){
            	return 0;
            }
            
            return rs.getInt(1);
           
		} catch (Exception e) {
			// Errors give 0.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

}
