/*
 * Maps BATCH table rows to Batch business objects and back over JDBC, using the connection handed
 * out by Transaction. The constructor stores insert, update, delete, single-row select and
 * row-lock statement texts in inherited fields. createOrStore and loadInfo(PreparedStatement,
 * Batch) bind and read those statements strictly by column position, so the SQL text and the index
 * sequences must change together. List queries such as getCollection, getAllBatchesForTS and
 * dynamicGetCollection build their own SQL, append a generic WHERE from SelectionCriteria and bind
 * its values after their own placeholders. Batch-number allocation, scan percentages and RDN
 * status come from further per-batch queries, and most methods pass errors to
 * ExceptionHandlerServer.handle and, when control returns, fall back to a default result.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.BatchColor;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.PresortBatch;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.pwb.DTOProductInBatch;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for Batch. The generic create, store, load and remove flow comes from
 * PersistenceDelegate; this class supplies the statement texts, the positional bind and read
 * callbacks, and extra batch-specific queries.
 */
@Repository
public final class PDBatch extends PersistenceDelegate<Batch> implements IPDBatch {
	
	/**
	 * Customer delegate used by loadDetails to swap the batch's bare Customer for one carrying
	 * minimal customer info.
	 */
	private IPDCustomer pdCustomer;
	/**
	 * Delivery-note delegate used by getRDNStatus to read packing-note status codes when a batch
	 * has no presort batches.
	 */
	private IPDClientDeliveryNote pdClientDeliveryNote; 
		
	//Constructor
	public PDBatch() {
		
		super();
		
		// Statement texts are built once per instance. Placeholder order in CREATE and STORE is
		// the order createOrStore binds, and column order in LOAD is the order
		// loadInfo(PreparedStatement, Batch) reads.
		CREATE = getSQLInsert();
		
		STORE = getSQLUpdate();
		
		REMOVE = getSQLDelete();
		
		LOAD = getSQLSelectOneRecord();
		
		// Selects SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so running it locks the batch row
		// until the transaction ends.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	/**
	 * Runs before a batch row is deleted and removes its bulk master batch first when the Batch
	 * built from the id names one.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		
		Batch batch = new Batch(id);
		// The id comparison keeps a batch that lists itself as its own master from being passed to
		// remove again.
		if (batch.getBulkMasterBatch() != null && batch.getBulkMasterBatch().getID() != id) {
			// remove the bulk Master 
			remove(batch.getBulkMasterBatch().getID());
		}
	}
	
	
	
	/**
	 * Returns fully mapped Batch objects for the criteria, with joined names, descriptions, counts
	 * and per-batch scan percentages. The optional condition batchForPresortCustomer is not a
	 * column filter: it is taken out of the criteria and turned into a hand-written status and
	 * customer clause. Returns null if the statement fails before the list exists, otherwise the
	 * rows read up to any failure.
	 */
	@Override
	public ArrayList<Batch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		boolean hasRESIDENTDELNOTE = false;
		try {
			// The module flag is read once, before the row loop. If the lookup fails the flag
			// stays false and RDN status is not loaded for any row.
			hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList<Batch> al = null;
		try {
			sqlStatement = getSQLSelectAll();
			// The condition must be removed before getSQLWhere runs, otherwise the generic WHERE
			// would contain a column for it and bind its value. Its value is expected to be a Long
			// customer ID.
			SelectionCriteria.ConditionObject co = (sc == null) ? null : sc.getAndRemoveCondition("batchForPresortCustomer");
			long customerID = -1l;
			if (co != null) {
				customerID = (Long) co.value;
			}
			String sqlWhere = getSQLWhere(sc); 
			// The added clause keeps rows with status 0 whose customer link is empty or equals the
			// customer, because NVL turns an empty link into the bound ID, plus rows with status 1
			// linked to that same customer. A customerID of 0 or below, including the -1 default,
			// adds nothing.
			if (customerID > 0) {
				// The generic WHERE may be null, in which case the extra clause stands alone. The
				// AND before it is added below, after "where 0 = 0".
				sqlWhere = ((sqlWhere == null) ? "" : sqlWhere + " AND ") +
						"((A.STATUS = ? AND NVL(A.CUSTOMER_LINK_ID, ?) = ?)\n" + 
	                    "       OR\n" + 
						"       (A.STATUS = ? AND A.CUSTOMER_LINK_ID = ?)) ";
			}
			if (sqlWhere != null) {
				// getSQLSelectAll ends with where 0 = 0, so appending AND plus the criteria text
				// yields valid SQL.
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			
			if (sqlWhere != null) {
				// Generic values occupy placeholders 1 to n in criteria order; they are bound only
				// when a generic or customer WHERE exists.
				doBindVariables(stmt, sc);
			}
			// Customer placeholders follow the generic ones. getNoConditions is read after the
			// presort condition was removed, so it counts only the generic values. Example: two
			// generic conditions put the five customer values at positions 3 to 7.
			int idx = (sc == null ? 1 : sc.getNoConditions() + 1);
			if (customerID > 0) {
				// Bound in the order of the five placeholders in the added clause: status 0, the
				// NVL default, the compared customer, status 1, the customer again.
				stmt.setInt(idx++, 0);
				stmt.setLong(idx++, customerID);
				stmt.setLong(idx++, customerID);
				stmt.setInt(idx++, 1);
				stmt.setLong(idx++, customerID);
			}
			
			rs = stmt.executeQuery();
			// getFetchSize only sizes the initial list; the list grows as rows are added.
			al = new ArrayList<Batch> (rs.getFetchSize());
			
			while (rs.next()) {
				int index = 1;
				// Columns are read by position in getSQLSelectAll order: 1 is BATCH_ID, 2 to 20
				// are the batch's own columns, 21 onward are joined values. For nullable foreign
				// keys, wasNull after getLong decides between null and a stub object holding only
				// the ID.
				Batch batch = new Batch(rs.getLong(index++));
				
			// 1. businessUnit
				long id1 = rs.getLong(index++);
				if (rs.wasNull())
					batch.setBusinessUnit(null);
				else	
					batch.setBusinessUnit(new BusinessUnit(id1));

			// 2. YEAR
				batch.setYear(rs.getInt(index++));
				
			// 3. WEEK
				batch.setWeek(rs.getInt(index++));

			// 4. BATCHNUMBER
				batch.setBatchNumber(rs.getLong(index++));

			// 5. BATCHCODE
				batch.setBatchCode(rs.getString(index++));

			// 6. DAY_ID
				long id2 = rs.getLong(index++);
				if (rs.wasNull())
					batch.setDay(null);
				else	
					batch.setDay(new Day(id2));
				
			// 7. BATCHDATE
				batch.setBatchDate(rs.getDate(index++));

			// 8. ORIGIN
				batch.setOrigin(rs.getInt(index++));

			// 9. STATUS
				batch.setStatus(rs.getInt(index++));

			// 10. EXTRAHANDLING
				batch.setExtrahandling("Y".equals(rs.getString(index++)));

			// 11. BULKMASTERBATCH
				long id3 = rs.getLong(index++);
				if (rs.wasNull())
					batch.setBulkMasterBatch(null);
				else	
					batch.setBulkMasterBatch(new Batch(id3));

			// 12. CLOSINGDATE
				batch.setClosingDate(rs.getDate(index++));
					
			// 13. CLOSINGUSER
				long id4 = rs.getLong(index++);
				if (rs.wasNull())
					batch.setClosingUser(null);
				else	
					batch.setClosingUser(new SysUserProfile(id4));
				
			// 14. CUSTOMER
				long customerLinkId = rs.getLong(index++);
				if (rs.wasNull())
					batch.setCustomer(null);
				else {
					batch.setCustomer(new Customer(customerLinkId));
				}
				
			// 15. BATCHCOLOR
				long id5 = rs.getLong(index++); 
				if (rs.wasNull())
					batch.setBatchColor(null);
				else
					batch.setBatchColor(new BatchColor(id5));
				
			// 16. SYSTEMUSER, TIMESTAMP
				batch.setSystemUserID(rs.getLong(index++));
				batch.setTimestamp(rs.getTimestamp(index++));
				
				// Columns 19 and 20 hold EMPLOYEE_ID and ROUTE_ID; they have no numbered heading
				// but follow the same null-or-stub rule.
				long id11 = rs.getLong(index++);
				if  (!rs.wasNull()) 
					batch.setEmployee( new Employee(id11) );
				else 
					batch.setEmployee(null);
				
				long id12 = rs.getLong(index++);
				if  (!rs.wasNull()) 
					batch.setRoute( new Route(id12) );
				else 
					batch.setRoute(null);
				
			//initialize the extra fields
				if (batch.getCustomer() != null) {
					batch.getCustomer().setName(rs.getString(index++));
					batch.getCustomer().setNumber(rs.getLong(index++));
				}else {
					index++;
					index++;
				}
				// BATCHCOLOR and DAY are inner joins in the query, so rows without a color or day
				// ID are not returned and these getters have objects to fill.
				batch.getBatchColor().setBatchColorNumber(rs.getInt(index++));
				batch.getBatchColor().setDescription(rs.getString(index++));
				
				batch.getDay().setDayNumber(rs.getByte(index++));
				// Description and code are stored under the session's current language, which is
				// also the language the query selected them in.
				batch.getDay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				batch.getDay().addCode(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));

				// Columns 28 to 31 are the closing user's name, the employee name, the route
				// description and the bulk master's batch number, each read only when its
				// reference was set above.
				if (batch.getClosingUser() != null)
					batch.getClosingUser().setName(rs.getString(index++));
				else 
					index++;

				if (batch.getEmployee() != null)
					batch.getEmployee().setName(rs.getString(index++));
				else 
					index++;

				if (batch.getRoute() != null)
					batch.getRoute().setDescription(rs.getString(index++));
				else 
					index++;
				
				if (batch.getBulkMasterBatch() != null)
					batch.getBulkMasterBatch().setBatchNumber(rs.getLong(index++));
				else 
					index++;
				
				// Columns 32 to 38 are read directly. Between them getCountDelNote runs its own
				// count query, which does not consume a column.
				batch.setDirectInvoiceTimestamp(rs.getTimestamp(index++));
				
				batch.setDeliveryDate(rs.getDate(index++));					
				batch.setSequenceNumber(rs.getInt(index++));
				batch.setRemark(rs.getString(index++));
				batch.setInfection("Y".equals(rs.getString(index++)));
				batch.setCountDelNote(getCountDelNote(batch.getID()));
				batch.setNoOfDistinctClientDeliveryNoteDeliveryDates(rs.getInt(index++));
				batch.setMinClientDeliveryNoteDeliveryDate(rs.getDate(index++));
							
				// set percentages
				long inscans = getCountScans(batch.getID(), 1L);
				long sortscans = getCountScans(batch.getID(), 6L);
				long outscans = getCountScans(batch.getID(), 2L);
				
				double percentageSorted = 0;
				// Both percentages are relative to in-scans and stay 0 when there are none, where
				// double division would otherwise yield NaN or infinity. Example: 40 in-scans, 30
				// sort scans and 10 out-scans give 75.0 percent sorted and 25.0 percent
				// outscanned.
				if (inscans > 0) {
					percentageSorted = (double)sortscans/(double)inscans*100;
				}
				
				double percentageOutscanned = 0;
				if (inscans > 0) {
					percentageOutscanned = (double)outscans/(double)inscans*100;
				}
				
				batch.setPercentageSorted(percentageSorted);
				batch.setPercentageOutscanned(percentageOutscanned);
				if (hasRESIDENTDELNOTE) {
					batch.setRdnStatus(getRDNStatus(batch.getID()));
				}
				al.add(batch);
			}
		}catch(SQLException e) {
			// A SQL failure is handed to the handler; if it returns, the method gives back null or
			// the partial list.
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	

	
	/**
	 * LOAD callback: binds the batch ID, runs the single-row select and copies columns 2 to 27
	 * onto the given Batch. Unlike getCollection it reads no joined names; loadDetails and
	 * loadExtraInfo fill those in.
	 */
	@Override	
	public void loadInfo(PreparedStatement stmt, Batch po)  throws Exception {
		
		int index = 1;
		Batch batch = po;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, batch.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException with the NO_DATA_FOUND error code instead of
			// leaving the Batch unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is BATCH_ID, already known from the argument, so reading starts at column
			// 2.
			index = 2;
			
		// 1. businessUnit
			long id6 = rs.getLong(index++);
			if (rs.wasNull())
				batch.setBusinessUnit(null);
			else	
				batch.setBusinessUnit(new BusinessUnit(id6));

		// 2. YEAR
			batch.setYear(rs.getInt(index++));
			
		// 3. WEEK
			batch.setWeek(rs.getInt(index++));

		// 4. BATCHNUMBER
			batch.setBatchNumber(rs.getLong(index++));

		// 5. BATCHCODE
			batch.setBatchCode(rs.getString(index++));

		// 6. DAY_ID
			long id7 = rs.getLong(index++);
			if (rs.wasNull())
				batch.setDay(null);
			else	
				batch.setDay(new Day(id7));

		// 7. BATCHDATE
			batch.setBatchDate(rs.getDate(index++));

		// 8. ORIGIN
			batch.setOrigin(rs.getInt(index++));

		// 9. STATUS
			batch.setStatus(rs.getInt(index++));
				
		// 10. EXTRAHANDLING
			batch.setExtrahandling("Y".equals(rs.getString(index++)));
			
		// 11. BULKMASTERBATCH_ID
			long id8 = rs.getLong(index++);
			if (rs.wasNull())
				batch.setBulkMasterBatch(null);
			else	
				batch.setBulkMasterBatch(new Batch(id8));

		// 12. CLOSINGDATE
			batch.setClosingDate(rs.getDate(index++));
			
		// 13. CLOSINGUSER
			long id9 = rs.getLong(index++);
			if (rs.wasNull())
				batch.setClosingUser(null);
			else	
				batch.setClosingUser(new SysUserProfile(id9));
			
		// 14. CUSTOMER
			long customerLinkId = rs.getLong(index++);
			if (rs.wasNull())
				batch.setCustomer(null);
			else {
				batch.setCustomer(new Customer(customerLinkId));
			}
			
		// 15. BATCHCOLOR
			long id10 = rs.getLong(index++); 
			if (rs.wasNull())
				batch.setBatchColor(null);
			else
				batch.setBatchColor(new BatchColor(id10));
				
		// 16. SYSTEMUSER, TIMESTAMP
			batch.setSystemUserID(rs.getLong(index++));
			batch.setTimestamp(rs.getTimestamp(index++));
			
			long id11 = rs.getLong(index++);
			if  (!rs.wasNull()) 
				batch.setEmployee( new Employee(id11) );
			else 
				batch.setEmployee(null);
			
			long id12 = rs.getLong(index++);
			if  (!rs.wasNull()) 
				batch.setRoute( new Route(id12) );
			else 
				batch.setRoute(null);
			
			// Columns 21 to 27 follow the two unnumbered ID columns. Columns 26 and 27 are the
			// clientdeliverynote subselects: the count of distinct delivery dates and the earliest
			// delivery date.
			batch.setDirectInvoiceTimestamp(rs.getTimestamp(index++));
			
			batch.setDeliveryDate(rs.getDate(index++));
			
			batch.setSequenceNumber(rs.getInt(index++));
			batch.setRemark(rs.getString(index++));
			batch.setInfection("Y".equals(rs.getString(index++)));
			
			batch.setNoOfDistinctClientDeliveryNoteDeliveryDates(rs.getInt(index++));
			batch.setMinClientDeliveryNoteDeliveryDate(rs.getDate(index++));
		} finally {
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Replaces the stub references left by loadInfo with loaded objects. The customer gets minimal
	 * info plus its residential settings, the bulk master is loaded through loadInfo(Batch), and
	 * color and route through genericLoadInfo. References that are null stay null.
	 */
	@Override	
	public void loadDetails(Batch po)  throws ServerArchipelException {
		Batch batch = po;
		if (batch.getCustomer() != null) {
			batch.setCustomer( pdCustomer.getCustomerMinimalInfo(batch.getCustomer().getID()));
			// Settings are keyed by the customer ID and attached to the customer object that was
			// just replaced, so this must follow the replacement or they would land on the
			// discarded stub.
			CustomerResidentialSettings crs = new CustomerResidentialSettings(batch.getCustomer().getID());
			genericLoadInfo(crs);
			batch.getCustomer().setCustomerResidentialSettings(crs);
		}
		if (batch.getBulkMasterBatch() != null)
			loadInfo (batch.getBulkMasterBatch());
		if (batch.getBatchColor() != null)
			genericLoadInfo(batch.getBatchColor());
		
		if (batch.getRoute() != null) {
			genericLoadInfo( batch.getRoute() );
			// A day's number is taken from its ID cast to byte, the same rule getAllBatchesForTS
			// and dynamicGetCollection use for route driving days.
			batch.getRoute().getDrivingDay().setDayNumber((byte)batch.getRoute().getDrivingDay().getID());
		}
	}
	
	/**
	 * Binds every BATCH column for CREATE (25 placeholders, ID first) or STORE (24 SET values,
	 * then the ID in the WHERE) and executes it. Returns the new ID on create and 0 on store. On
	 * create, a duplicate-key error triggers a retry with another free batch number of the same
	 * year and week.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation ) throws Exception {
		long id = 0;
		int index = 1;
		Batch batch = (Batch) po;

		if (createOperation ) {
			try {
				// The new ID comes from the table's ID source before any binding. Any failure
				// there is reported as an SQLException with a localized message, so no row is
				// inserted.
				id = getTableNextID (Transaction.getConnection(),"BATCH");
			}catch(Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			batch.setID(id);
			// Only the insert has BATCH_ID first; on store the first placeholder is
			// BUSINESSUNIT_ID and the ID is bound last.
			stmt.setLong(1, batch.getID());
			index++;
		}

	// BUSINESSUNIT_ID
		if (batch.getBusinessUnit() == null)
			stmt.setNull(index, Types.NUMERIC);
		else		
			stmt.setLong(index, batch.getBusinessUnit().getID());
		index++;
		
	// YEAR
		stmt.setInt(index++, batch.getYear());
		
	// WEEK
		stmt.setInt(index++, batch.getWeek());

	// BATCHNUMBER
		stmt.setLong(index++, batch.getBatchNumber());

	// BATCHCODE
		stmt.setString(index++, batch.getBatchCode());

	// DAY_ID
		if (batch.getDay() == null)
			stmt.setNull(index, Types.NUMERIC);
		else		
			stmt.setLong(index, batch.getDay().getID());
		index++;
		
	// BATCHDATE
		stmt.setDate(index++, batch.getBatchDate());

	// ORIGIN
		stmt.setInt(index++, batch.getOrigin());

	// STATUS
		stmt.setInt(index++, batch.getStatus());

	// EXTRAHANDLING
		stmt.setString(index++, batch.isExtrahandling() ? "Y" : "N");

	// BULKMASTERBATCH_ID
		if (batch.getBulkMasterBatch() == null)
			stmt.setNull(index, Types.NUMERIC);
		else		
			stmt.setLong(index, batch.getBulkMasterBatch().getID());
		index++;

	// CLOSINGDATE
		stmt.setDate(index++, batch.getClosingDate());

	// CLOSINGUSER
		if (batch.getClosingUser() == null)
			stmt.setNull(index, Types.NUMERIC);
		else		
			stmt.setLong(index, batch.getClosingUser().getID());
		index++;
		
	// CUSTOMER
		if (batch.getCustomer() != null)
			stmt.setLong(index++, batch.getCustomer().getID());
		else		
			stmt.setNull(index++, Types.NUMERIC);
		
	// BATCHCOLOR
		if (batch.getBatchColor() == null)
			stmt.setNull(index, Types.NUMERIC);
		else		
			stmt.setLong(index, batch.getBatchColor().getID());
		index++;
		
	// SYSTEMUSER
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		
		if (batch.getEmployee() != null) {
			stmt.setLong(index++, batch.getEmployee().getID());
		}else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		if (batch.getRoute() != null) {
			stmt.setLong(index++, batch.getRoute().getID());
		}else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		
		stmt.setTimestamp(index++, batch.getDirectInvoiceTimestamp());
		
		if (batch.getDeliveryDate() == null) {
			stmt.setNull(index++, Types.DATE);
		}else {
			stmt.setDate(index++, batch.getDeliveryDate());
		}
		
		stmt.setInt(index++, batch.getSequenceNumber());
		stmt.setString(index++, batch.getRemark());
		stmt.setString(index++, batch.isInfection() ? "Y" : "N");
		
		// Position 25 on update: the BATCH_ID value for the WHERE clause.
		if (!createOperation ) {
			stmt.setLong(index++, po.getID());
		}
		
		int rows = 0;
		try {
			rows = stmt.executeUpdate();
		}catch(Exception e) {
			// Only a duplicate-key SQLException on create is recovered. Any other error, and any
			// error on store, is rethrown unchanged.
			if (!(e instanceof SQLException && createOperation && ExceptionHandlerServer.DUP_VAL_ON_INDEX == ((SQLException)e).getErrorCode())) {
				throw e;
			}
			// A colliding number 1 is not renumbered but reported as an SQLException with the
			// INVALID_NUMBER code.
			if (batch.getBatchNumber() == 1) {
				throw new SQLException("Batch no 1 already exists, no other number available for the same week, year", "", ExceptionHandlerServer.INVALID_NUMBER);
			}
			ExceptionHandlerServer.addToLogOnly("Batch number is already used, is changed in the save method to next number : ");
			// The replacement is found by the lowest number at or above the colliding one whose
			// successor is unused, plus one, counted for the session's business unit, year and
			// week. Example: number 5 collides and 5, 6 and 8 exist, so 6 is the lowest with a
			// free successor and 7 is used. If the helper finds nothing valid it returns 1.
			long nextAvailableNo = getLowestFreeBatchNumber(stmt.getConnection(), true, batch.getYear(), batch.getWeek(),false, batch.getBatchNumber()) ;
			batch.setBatchNumber(nextAvailableNo);
			ExceptionHandlerServer.addToLogOnly(" " + batch.getBatchNumber());
			
			// The retry rebinds every position on the same statement and, on create, fetches a new
			// ID as well.
			return createOrStore(stmt, batch, sysUserID, createOperation);
		}
		// An update that touches no row means no row has this BATCH_ID, reported with
		// NO_DATA_FOUND.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/**
	 * executes the prepared statement SQLInsert
	 */	
	@Override
	public long create(PreparedStatement stmt, Batch po, long sysUserID ) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * executes the prepared statement SQLUpdate
	 */	
	@Override
	public void store(PreparedStatement stmt, Batch po, long sysUserID)  throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Column positions read by getCollection: 1 to 20 batch columns, 21 and 22 customer name and
	 * number, 23 and 24 color number and description, 25 day number, 26 day description, 27 day
	 * code, 28 closing user name, 29 employee name, 30 route description, 31 bulk master number,
	 * 32 to 36 direct-invoice timestamp through infection, 37 and 38 delivery-date count and
	 * earliest date. The language ID is written into the text, so this method is not static. The
	 * inner joins on BATCHCOLOR and DAY drop batches lacking either.
	 */
	private String getSQLSelectAll() {
		return "select A.BATCH_ID, A.BUSINESSUNIT_ID, A.YEAR, A.WEEK, A.BATCHNUMBER, A.BATCHCODE, A.DAY_ID, A.BATCHDATE, " + 
			   "A.ORIGIN, A.STATUS, A.EXTRAHANDLING, A.BULKMASTERBATCH_ID, A.CLOSINGDATE, " + 
               "A.CLOSINGUSER_ID, A.CUSTOMER_LINK_ID, A.BATCHCOLOR_ID, " + 
			   "A.SYSTEMUSER_ID, A.TIMESTAMP, A.EMPLOYEE_ID, A.ROUTE_ID, " + 
               "C.NAME, C.CUSTOMERNUMBER, B.BATCHCOLORNUMBER, B.DESCRIPTION, " + 
			   "D.DAYNUMBER, " + 
			   getCFsDescriptionSubSelect("A.DAY_ID", "DAY", getSession().getCurrentLanguage().getID() + "") +
			   ",(select code from day_desc where day_desc.day_id = a.day_id and day_desc.language_id = " + getSession().getCurrentLanguage().getID() + ")," +
			   "S.USERNAME,E.NAME,R.DESCRIPTION,A2.BATCHNUMBER, A.DIRECTINVOICETIMESTAMP, A.deliverydate, A.sequencenumber, A.remark, A.infection, \n" + 
	           "       (SELECT COUNT(DISTINCT cdn.deliverydate) FROM clientdeliverynote cdn WHERE cdn.batch_id = A.BATCH_ID) ddates, \n" + 
			   "       (SELECT MIN(cdn.deliverydate) FROM clientdeliverynote cdn WHERE cdn.batch_id = A.BATCH_ID) minDelDate \n" +
			   "from BATCH A left outer join CUSTOMER C on A.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
			   "left outer join SYSTEMUSER S on A.CLOSINGUSER_ID = S.SYSTEMUSER_ID " + 
			   "left outer join EMPLOYEE E on A.EMPLOYEE_ID = E.EMPLOYEE_ID " + 
			   "left outer join ROUTE R on A.ROUTE_ID = R.ROUTE_ID " +
			   "left outer join BATCH A2 on A.BULKMASTERBATCH_ID = A2.BATCH_ID " +
			   "join BATCHCOLOR B on A.BATCHCOLOR_ID = B.BATCHCOLOR_ID " + 
			   "join DAY D on A.DAY_ID = D.DAY_ID where 0 = 0 ";
	}

	/**
	 * Single-row LOAD text. Its 27 columns match the reads in loadInfo(PreparedStatement, Batch),
	 * and the two subselects correlate through the table name Batch because no alias is given.
	 */
	private static String getSQLSelectOneRecord() {
		return "select BATCH_ID, BUSINESSUNIT_ID, YEAR, WEEK, BATCHNUMBER, BATCHCODE, DAY_ID, BATCHDATE, ORIGIN, STATUS, EXTRAHANDLING, " + 
			   "BULKMASTERBATCH_ID,  CLOSINGDATE, CLOSINGUSER_ID, CUSTOMER_LINK_ID, BATCHCOLOR_ID, SYSTEMUSER_ID,  TIMESTAMP, " + 
               "EMPLOYEE_ID, ROUTE_ID, DIRECTINVOICETIMESTAMP, DELIVERYDATE, SEQUENCENUMBER, REMARK, INFECTION, " + 
			   "(SELECT COUNT(DISTINCT cdn.deliverydate) FROM clientdeliverynote cdn WHERE cdn.batch_id = Batch.BATCH_ID), " +
			   "(SELECT MIN(cdn.deliverydate) FROM clientdeliverynote cdn WHERE cdn.batch_id = Batch.BATCH_ID) from BATCH where BATCH_ID = ?";
	}
	
	/**
	 * getParams(25) supplies one placeholder per listed column, BATCH_ID included, matching the
	 * bind order in createOrStore.
	 */
	private static String getSQLInsert() {
		return "insert into BATCH ( BATCH_ID, BUSINESSUNIT_ID, YEAR, WEEK, BATCHNUMBER, " + 
			   " BATCHCODE, DAY_ID, BATCHDATE, ORIGIN, STATUS, EXTRAHANDLING, BULKMASTERBATCH_ID,  CLOSINGDATE, CLOSINGUSER_ID, " + 
			   "CUSTOMER_LINK_ID, BATCHCOLOR_ID, SYSTEMUSER_ID,  TIMESTAMP, EMPLOYEE_ID, ROUTE_ID, DIRECTINVOICETIMESTAMP" +
			   ", DELIVERYDATE, SEQUENCENUMBER, REMARK, INFECTION ) " + 
               "values ( " + getParams(25) + " )";
	}
	
	/**
	 * 24 SET placeholders followed by the BATCH_ID key, matching createOrStore when it runs as
	 * store.
	 */
	private static String getSQLUpdate() {
		return "update BATCH set BUSINESSUNIT_ID = ?, YEAR = ?, WEEK = ?, " +
			   "BATCHNUMBER = ?, BATCHCODE = ?, DAY_ID = ?, BATCHDATE = ?, " + 
               "ORIGIN = ?, STATUS = ?, EXTRAHANDLING = ?, BULKMASTERBATCH_ID = ?, " +
			   "CLOSINGDATE = ?,  CLOSINGUSER_ID = ?, CUSTOMER_LINK_ID = ?, " +
               "BATCHCOLOR_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, EMPLOYEE_ID = ?, ROUTE_ID = ?" +
               ", DIRECTINVOICETIMESTAMP = ?, DELIVERYDATE = ?, SEQUENCENUMBER = ?, REMARK = ?, INFECTION = ? " + 
			   " where BATCH_ID = ? ";
	}
	
	private static String getSQLDelete() {
		return "delete from BATCH where BATCH_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from BATCH where BATCH_ID = ? for update ";
	}	
	
	/**
	 * Maps criteria property names to SQL column names. dynamicGetCollection calls it directly to
	 * rebuild conditions in its diagnostic query. The A and B aliases match the list queries here
	 * that join BATCH as A and BATCHCOLOR as B.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("year"))
			return "A.YEAR";
		if (property.equals("week"))
			return "A.WEEK";
		if (property.equals("batchDate"))
			return "A.BATCHDATE";
		if (property.equals("batchNumber"))
			return "A.BATCHNUMBER";
		if (property.equals("businessUnit"))
			return "A.BUSINESSUNIT_ID";
		if (property.equals("bulkMasterBatch"))
			return "A.Bulkmasterbatch_Id";
		if (property.equals("origin"))
			return "A.Origin";
		if (property.equals("status"))
			return "A.STATUS";
		// batchTS resolves to a column of alias B, not A, so it only fits queries that define B.
		if (property.equals("batchTS"))
			return "B.Origin";
		// Any other property raises IllegalArgumentException. In dynamicGetCollection's diagnostic
		// block it is caught there, and the warning carries only the messages collected before it.
		throw new IllegalArgumentException ("Wrong property : " + property);
	}

	/**
	 * Counts the client delivery notes linked to the batch. A failure is handed to the handler and
	 * reported as 0.
	 */
	@Override
	public int getCountDelNote(long batchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			sqlStatement = "select count(1) from clientdeliverynote a where a.batch_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			rs = stmt.executeQuery();
			// A count query returns one row even when nothing matches; this check only guards a
			// missing row.
			if (! rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Counts residential item scans of one transaction type within the batch. getCollection and
	 * loadExtraInfo call it with types 1, 6 and 2 for the in, sort and out counts. Errors become
	 * 0, which the percentage code treats as no scans.
	 */
	public long getCountScans(long batchID, long transactionTypeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			sqlStatement = "select count(*) from residentialitemscan a where a.batch_id = ? and a.transactiontype_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			stmt.setLong(2, transactionTypeID);
			rs = stmt.executeQuery();
			if (! rs.next()) {
				return 0;
			}
			return rs.getLong(1);
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Aggregates the batch's delivery-note lines per product, size definition and finishing
	 * method, summing scanned and counted quantities in and out. Each row also carries a
	 * correlated count of type-6 residential item scans for the same combination in this batch.
	 * Codes come from joins, and descriptions from subselects in the session language.
	 */
	@Override
	public List<DTOProductInBatch> getProductsInBatch(long batchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		List<DTOProductInBatch> all = new ArrayList<DTOProductInBatch>(); 
		try {
			sqlStatement = "select A.PRODUCT_LINK_ID, P.CODE," + 
					getCFsDescriptionSubSelect("A.PRODUCT_LINK_ID", "PRODUCT_LINK", getSession().getCurrentLanguage().getID() + "") + 
					",A.SIZEDEFINITION_LINK_ID, S.CODE," +
					getCFsDescriptionSubSelect("A.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK", getSession().getCurrentLanguage().getID() + "") + 
					",A.FINISHINGMETHOD_ID,F.CODE," +
					getCFsDescriptionSubSelect("A.FINISHINGMETHOD_ID", "FINISHINGMETHOD", getSession().getCurrentLanguage().getID() + "") + 
					",sum(A.QTYSCANNEDIN), sum(A.QTYCOUNTEDIN),sum(A.QTYSCANNEDOUT), sum(A.QTYCOUNTEDOUT),(select count(*) from RESIDENTIALITEMSCAN C where C.PRODUCT_LINK_ID = A.PRODUCT_LINK_ID " + 
					"and C.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_LINK_ID and A.FINISHINGMETHOD_ID = C.FINISHINGMETHOD_ID and C.TRANSACTIONTYPE_ID = ? and C.BATCH_ID = ? ) " + 
					"from CLIENTDELIVERYNOTELINE A , CLIENTDELIVERYNOTE B, PRODUCT_LINK P, SIZEDEFINITION_LINK S, FINISHINGMETHOD F where A.CLIENTDELIVERINOTE_ID = B.CLIENTDELIVERYNOTE_ID and B.BATCH_ID = ? " + 
					"and A.PRODUCT_LINK_ID = P.PRODUCT_LINK_ID and A.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_LINK_ID and A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID " + 
					"group by A.PRODUCT_LINK_ID, P.CODE,A.SIZEDEFINITION_LINK_ID, S.CODE,A.FINISHINGMETHOD_ID,F.CODE"    ;
			
			stmt = con.prepareStatement(sqlStatement);			
			// Placeholder order follows the SQL text: the subselect's transaction type and batch
			// ID come before the outer WHERE's batch ID, so the same batch ID is bound twice.
			stmt.setLong(1, 6L);
			stmt.setLong(2, batchID);
			stmt.setLong(3, batchID);
			rs = stmt.executeQuery();
			int index = -1;
			while (rs.next()) {
				index = 1;
				// products
				DTOProductInBatch dto = new DTOProductInBatch();
				Product p = new Product(rs.getLong(index++));
				p.setCode(rs.getString(index++));
				p.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				
				SizeDefinition s = new SizeDefinition(rs.getLong(index++));
				s.setCode(rs.getString(index++));
				s.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				
				FinishingMethod fin = new FinishingMethod(rs.getLong(index++));
				fin.setCode(rs.getString(index++));
				fin.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				
				
				dto.setProduct(p);
				dto.setSizeDefinition(s);
				dto.setFinishingMethod(fin);

				// Columns 10 to 14 are the four sums and the scan count, in select-list order.
				dto.setQtyScannedIn(rs.getInt(index++));
				dto.setQtyCountedIn(rs.getInt(index++));
				dto.setQtyScannedOut(rs.getInt(index++));
				dto.setQtyCountedOut(rs.getInt(index++));
				dto.setQtyCheckpointScanned(rs.getInt(index++));
				
				all.add(dto);
			}
		}catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Delegates with no extra criteria.
	 */
	@Override
	public ArrayList getAllBatchesForTS(long businessUnitID, int year, int week, int absDayOfWeek,
										ArrayList possibleStatuses)
										throws ServerArchipelException {
		
		return getAllBatchesForTS(businessUnitID, year, week, absDayOfWeek, possibleStatuses, null);	
	}

	/**
	 * Delegates with no customer filter (-1) and no scan exclusion.
	 */
	@Override
	public ArrayList getAllBatchesForTS(long businessUnitID, int year, int week, int absDayOfWeek,
			ArrayList possibleStatuses, SelectionCriteria sc)
			throws ServerArchipelException {
		
		return getAllBatchesForTS(businessUnitID, year, week, absDayOfWeek, possibleStatuses, sc, -1l, false);		
	}

	/**
	 * Returns lightly loaded batches of a business unit for selection lists, excluding origin 6.
	 * Optional filters are added only when their argument is set: year and week when both are
	 * positive, a customer when customerID is 0 or more, a day when absDayOfWeek is not -1, a
	 * status list, and the criteria. With forSoilScanID, batches whose delivery-note lines already
	 * have an out-scan record are also excluded.
	 */
	@Override
	public ArrayList getAllBatchesForTS(long businessUnitID, int year, int week, int absDayOfWeek,
			ArrayList possibleStatuses, SelectionCriteria sc, long customerID, boolean forSoilScanID) 
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList <Batch> result = null;
		try{
			// The status condition is built as literal text by getEquivalentORStatement, and no
			// value is bound for it below. When it is null, no status filter is added.
			String sqlStatus = getEquivalentORStatement("B.STATUS", possibleStatuses, false);
			String sqlStatement = "select b.batch_id, b.day_id, b.batchcode, b.batchnumber, b.batchdate, b.year, b.week, \n" + 
					"       b.batchcolor_id, bc.batchcolornumber, bc.description, bc.screencolor, \n" +
					"       b.customer_link_id, c.customernumber, c.name, \n" + 
					"       b.status, (select count(1) from clientdeliverynote cdn where cdn.batch_id = b.batch_id), \n" + 
					"       (select code from day_desc where day_desc.day_id = b.day_id and day_desc.language_id = ?) \n" + 
					"       , b.BULKMASTERBATCH_ID, A2.BATCHNUMBER, b.route_id, br.routenumber, br.description, br.drivingday_id \n" + 
					"from batch b left outer join customer c on b.customer_link_id = c.customer_id \n" + 
					"             left outer join BATCH A2 on b.BULKMASTERBATCH_ID = A2.BATCH_ID \n" + 
					"             left outer join route br on br.route_id = b.route_id, \n" + 
					"batchcolor bc \n" + 
					"where b.batchcolor_id = bc.batchcolor_id \n" + 
					"      and b.businessunit_id = ? \n" +
					(year > 0 && week > 0? "      and b.year = ? and b.week = ? \n" : "") +
					"      and b.origin != " + 6 + " \n" +
					(customerID > -1? "      and c.customer_id = ? \n" : "") +
					(forSoilScanID? "      and not exists \n" + 
					" (select cdnls.clientdelnotelinescan_id \n" +
					"          from clientdeliverynote     cdn, \n" +
					"               clientdeliverynoteline cdnl, \n" +
					"               clientdelnotelinescan  cdnls \n" +
					"         where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id \n" +
					"           and cdnl.clientdeliverynoteline_id = cdnls.outscanclientdelnoteline_id \n" +
					"           and cdn.batch_id = b.batch_id) \n" :"") +
					(absDayOfWeek != -1 ? "      and b.day_id = ? \n" : "") +
					(sqlStatus != null ? "      and " + sqlStatus + " \n" : "");
			String sqlWhere = null;
			if (sc != null) {
				sqlWhere = getSQLWhere(sc);
				if (sqlWhere != null) {
					sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
				}
			}
			// Rows are ordered newest ID first only when a customer is given; otherwise their
			// order is whatever the database returns.
			if (customerID > -1) {
				sqlStatement += " order by b.batch_id desc";
			}
			
			stmt = con.prepareStatement(sqlStatement);
						
			// Binding mirrors the text order: language, business unit, then year and week,
			// customer and day when their clauses were added, then the criteria values from the
			// next free position. Example: year and week set, no customer, day given puts language
			// at 1, unit at 2, year at 3, week at 4, day at 5, and criteria from 6.
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, businessUnitID);
			if (year > 0 && week > 0) {
				stmt.setInt(idx++, year);
				stmt.setInt(idx++, week);
			}
			if (customerID > -1) {
				stmt.setLong(idx++, customerID);
			}
			if (absDayOfWeek != -1) {
				stmt.setLong(idx++, absDayOfWeek);
			}
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			result = new ArrayList<Batch>();
			while (rs.next()) {
				idx = 1;
				Batch b = new Batch(rs.getLong(idx++));
				b.setDay(new Day(rs.getLong(idx++)));
				b.setBatchCode(rs.getString(idx++));
				b.setBatchNumber(rs.getLong(idx++));
				b.setBatchDate(rs.getDate(idx++));
				b.setYear(rs.getInt(idx++));
				b.setWeek(rs.getInt(idx++));
				b.setBatchColor(new BatchColor(rs.getLong(idx++)));
				b.getBatchColor().setBatchColorNumber(rs.getInt(idx++));
				b.getBatchColor().setDescription(rs.getString(idx++));
				b.getBatchColor().setScreenColor(rs.getString(idx++));
				// A null customer skips the number and name columns. Below, a null bulk master
				// skips its number, and a null route skips route number, description and driving
				// day, keeping positions aligned.
				long id = rs.getLong(idx++);
				if (rs.wasNull()) {
					b.setCustomer(null);
					idx++;
					idx++;
				}else {
					b.setCustomer(new Customer(id));
					b.getCustomer().setNumber(rs.getLong(idx++));
					b.getCustomer().setName(rs.getString(idx++));
				}
				b.setStatus(rs.getInt(idx++));
				b.setCountDelNote(rs.getInt(idx++));
				b.getDay().addCode(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				
				long idMaster = rs.getLong(idx++);
				if (rs.wasNull()) {
					b.setBulkMasterBatch(null);
					idx++;
				} else {
					b.setBulkMasterBatch(new Batch(idMaster));
					b.getBulkMasterBatch().setBatchNumber(rs.getLong(idx++));
				}
				
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					b.setRoute(new Route(id));
					b.getRoute().setRouteNumber(rs.getInt(idx++));
					b.getRoute().setDescription(rs.getString(idx++));
					b.getRoute().setDrivingDay(new Day(rs.getLong(idx++)));
					b.getRoute().getDrivingDay().setDayNumber((byte)b.getRoute().getDrivingDay().getID());
				} else {
					b.setRoute(null);
					idx++;
					idx++;
					idx++;
				}
				result.add(b);
			}
		}catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	
	/**
	 * Backs dynamic list views. It builds the column and FROM/WHERE text, lets
	 * persistenceDelegateHelper.prepareDynamicSql produce the SQL to run, and binds the criteria
	 * and then the row-load values. A count request returns a one-element list holding the count.
	 * When a search with an exact batch-number condition finds nothing, a second query lists which
	 * other conditions the batch with that number fails, and the result is raised as a
	 * WarningException.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
				
		// Resource bundle used only to turn status and origin numbers into text for the diagnostic
		// messages.
		ABSResourceBundle resBatch = ABSResourceBundle.getBundle("Batch_Res");
		
		Connection con = null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		getSession().getCurrentLanguage().getID();
		
		boolean oneRecordFound = false;
		try {
			
			con = Transaction.getConnection();

			String sqlColumns = 
				" A.BATCH_ID, A.BUSINESSUNIT_ID, A.YEAR, A.WEEK, A.BATCHNUMBER, A.BATCHCODE," +
				" A.DAY_ID, A.BATCHDATE, A.ORIGIN, A.STATUS, A.EXTRAHANDLING, " + 
				" A.CLOSINGDATE,A.CUSTOMER_LINK_ID, A.BATCHCOLOR_ID," +
				" C.NAME, B.BATCHCOLORNUMBER, B.DESCRIPTION, B.SCREENCOLOR, D.DAYNUMBER, " +
				getCFsDescriptionSubSelect("A.DAY_ID", "DAY", getSession().getCurrentLanguage().getID() + " ") + " dayDesc, " +
				"(select count(*) from clientdeliverynote cdn where cdn.batch_id = a.batch_id) count, " +
				"C.Customernumber , " +
				"A.route_id, br.routenumber, br.description brDesc, br.drivingday_id ";

			String sqlFromWhere = 
				" from BATCH A left outer join CUSTOMER C on A.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
				"              left outer join route br on br.route_id = A.route_id " +
				",BATCHCOLOR B , DAY D where A.BATCHCOLOR_ID = B.BATCHCOLOR_ID AND " +
				"A.DAY_ID = D.DAY_ID ";
			String sqlWhere = getSQLWhere(sc); 

			if (sqlWhere != null) {
				sqlFromWhere = sqlFromWhere.concat(" AND " + sqlWhere);
			}
			// The ORDER BY is part of sqlFromWhere, so it is also in the text passed separately to
			// prepareDynamicSql.
			sqlFromWhere = sqlFromWhere.concat(" ORDER BY A.BATCHNUMBER ");

			String sqlStatement = "select " + sqlColumns + sqlFromWhere;
			
			String sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc, sqlFromWhere, "", "A.BATCH_ID", this, sqlStatement);
			
			stmt = con.prepareStatement(sqlToEx, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int startBindingPosition = 1;
			if (sqlWhere != null) {
				doBindVariables(startBindingPosition, stmt, sc);
			}
			
			// Criteria values fill positions from 1; doBindRowLoadVariables then binds the values
			// the dynamic SQL needs for row loading.
			doBindRowLoadVariables(stmt, sc);			
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			
			// For a count request, the first column of the first row is the count, returned as a
			// Long in a one-element list. If there is no row, the normal loop runs on the empty
			// result.
			if (isCountSelect(sc)) {
				if (rs.next())  {
					al.add(rs.getLong(1));
					return al;
				}
			}
			
			while (rs.next()) {
				int index = 1;		
				
				// Positions follow sqlColumns: 1 to 14 batch columns, 15 customer name, 16 to 18
				// color, 19 day number, 20 day description, 21 delivery-note count, 22 customer
				// number, 23 to 26 route.
				Batch batch = new Batch(rs.getLong(index++));
				batch.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				
		// YEAR
				batch.setYear(rs.getInt(index++));
				
		// WEEK
				batch.setWeek(rs.getInt(index++));

		// BATCHNUMBER
				batch.setBatchNumber(rs.getLong(index++));

		// BATCHCODE
				batch.setBatchCode(rs.getString(index++));

		// DAY_ID
				batch.setDay(new Day(rs.getInt(index++)));
				
		// BATCHDATE
				batch.setBatchDate(rs.getDate(index++));
				
		// ORIGIN
				batch.setOrigin(rs.getInt(index++));

		// STATUS
					batch.setStatus(rs.getInt(index++));
				
		// EXTRAHANDLING
					batch.setExtrahandling("Y".equals(rs.getString(index++)));
					
		// CLOSINGDATE
					batch.setClosingDate(rs.getDate(index++));

		//CUSTOMER  
					long idCust = rs.getLong(index++);
					if (!rs.wasNull()) {
						batch.setCustomer(new Customer(idCust));
					}
					
		//BATCHCOLOR
					batch.setBatchColor(new BatchColor(rs.getLong(index++)));
				
					// The name here and the customer number further on are read only when
					// CUSTOMER_LINK_ID was not null; otherwise their columns are skipped.
					if (batch.getCustomer() != null) {
						batch.getCustomer().setName(rs.getString(index++));
					}else {
						index++;
					}
					batch.getBatchColor().setBatchColorNumber(rs.getInt(index++));
					batch.getBatchColor().setDescription(rs.getString(index++));
					batch.getBatchColor().setScreenColor(rs.getString(index++));
					
				//DAY 
					batch.getDay().setDayNumber(rs.getByte(index++));
					batch.getDay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++))); 
					batch.setCountDelNote(rs.getInt(index++));
					
					if (batch.getCustomer() != null) {
						batch.getCustomer().setNumber(rs.getLong(index++));
					}else {
						index++;
					}
					
				//route	
					long id = rs.getLong(index++);
					if (!rs.wasNull()) {
						batch.setRoute(new Route(id));
						batch.getRoute().setRouteNumber(rs.getInt(index++));
						batch.getRoute().setDescription(rs.getString(index++));
						batch.getRoute().setDrivingDay(new Day(rs.getLong(index++)));
						batch.getRoute().getDrivingDay().setDayNumber((byte)batch.getRoute().getDrivingDay().getID());
					} else {
						batch.setRoute(null);
						index++;
						index++;
						index++;
					}
					
				//build the collection
					al.add(batch);
					oneRecordFound = true; // for checking
			}	
			// Fallback when nothing matched and the WHERE contains an exact batch-number
			// condition. It reads batches with that number, ignoring every other condition, and
			// lists which of those conditions the first row found fails.
			if (!oneRecordFound && sqlWhere != null && sqlWhere.indexOf("A.BATCHNUMBER = ?") >= 0) { 
				String errorMsg = "";
			// all conditions, except the number, can be checked
				try {
					// The select list is STATUS followed by one column per condition except
					// batchNumber, in criteria order, so the loop below can read each condition's
					// real value by position.
					StringBuilder newSql = new StringBuilder("SELECT distinct A.STATUS ");
					int noOfCond = sc.getNoConditions();
					int saveIndexBatchNumber = 0;
					for (int i = 0; i < noOfCond; i++) {
						if (sc.getField(i).equals("batchNumber"))
							saveIndexBatchNumber = i;
						else 
							ABSUtil.concatenateStringsToStringBuilder(newSql, new String[] {", " , getDBColumnByProperty(sc.getField(i))});
						
					}
					String newSqlTables = " FROM BATCH A left outer join CUSTOMER C on A.CUSTOMER_LINK_ID = C.CUSTOMER_ID ";
					// Only the batch number is filtered, with no business-unit or other
					// restriction.
					String newSqlWhere =  " WHERE " +  getDBColumnByProperty("batchNumber") +" = ? ";
					ABSUtil.concatenateStringsToStringBuilder(newSql, new String[] {newSqlTables, newSqlWhere});
					
					DbUtils.close(stmt);
					stmt = con.prepareStatement(newSql.toString());
					// The batch number's value is bound as the criteria hold it.
					stmt.setObject(1, sc.getValue(saveIndexBatchNumber));
					rs = stmt.executeQuery();
					if (rs.next()) {
						int status = rs.getInt(1);
						SelectionCriteria.ConditionObject cond = sc.getConditionForField("status");
						ArrayList possibleStatuses = null;
						if (cond != null) {
							// The status condition is checked here as list membership, so the
							// loop below never compares it again.
							possibleStatuses = (ArrayList) cond.value; 
						}
						
						// A status outside the allowed list adds a message naming the real status
						// via Batch.getStatusDescription.
						if (possibleStatuses != null && ! possibleStatuses.contains(status)) {
							errorMsg += "\n -  " + getResourceBundle().getString("msgPDBatch1") + " " + Batch.getStatusDescription(status, resBatch);
						}
	// no need to check STATUS again
						String wantedValue = "";
						String existingValue = "";
						// Column 1 is STATUS, so the first condition column is 2. The position
						// advances once per non-number condition, including the status condition,
						// whose own column is still in the select list.
						int posToTakeObject = 2;
						for (int i = 0; i < noOfCond; i++) {
							if (i == saveIndexBatchNumber)
								continue;
							// The status condition keeps its column position, so it is skipped
							// here without shifting the field indexes.
							if (sc.getField(i).equals("status")) {
								// already checked above
							} else if (sc.getField(i).equals("closingDate")) {
								Date wantedClosingDate = (Date)sc.getValue(i);
								Date realClosingDate = rs.getDate(posToTakeObject);
								if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedClosingDate, realClosingDate))
									errorMsg += "\n -  " + 
									            getResourceBundle().getString("msgPDBatch2") + " " + realClosingDate;
							} else if (sc.getField(i).equals("batchDate")) {
								Date wantedDate = (Date)sc.getValue(i);
								Date realDate = rs.getDate(posToTakeObject);
								if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedDate,  realDate))
									errorMsg += "\n -  " + 
							                     getResourceBundle().getString("msgPDBatch6") + " " + realDate;
							} else if (sc.getField(i).equals("businessUnit")) {
								int wantedBU_ID = ((Long)sc.getValue(i)).intValue();
								long realBU_ID = rs.getLong(posToTakeObject);
								// For these scalar fields a message is added when the values
								// differ and the operator code is 1, or when they are equal and
								// the operator code is 2; other operator codes add nothing. Dates
								// instead go through realValueMatchWantedValue.
								if (wantedBU_ID != realBU_ID && sc.getRelOperator(i) == 1 ||
									wantedBU_ID == realBU_ID && sc.getRelOperator(i) == 2)
									errorMsg += "\n -  " + 
							                     getResourceBundle().getString("msgPDBatch3") + " " + realBU_ID;
							} else if (sc.getField(i).equals("year")) {
								int wanted_year = (Integer)sc.getValue(i);
								long real_year = rs.getInt(posToTakeObject);
								if (wanted_year != real_year && sc.getRelOperator(i) == 1 ||
									wanted_year == real_year  && sc.getRelOperator(i) == 2)
									errorMsg += "\n -  " + 
						                         getResourceBundle().getString("msgPDBatch4") + " " + real_year;
							} else if (sc.getField(i).equals("week")) {
								int wanted_WEEK = (Integer)sc.getValue(i);
								long real_WEEK = rs.getInt(posToTakeObject);
								if (wanted_WEEK != real_WEEK && sc.getRelOperator(i) == 1 ||
									wanted_WEEK == real_WEEK  && sc.getRelOperator(i) == 2)
									errorMsg += "\n -  " + 
					                             getResourceBundle().getString("msgPDBatch5") + " " + real_WEEK;
							} else if (sc.getField(i).equals("origin")) {
								int wanted_ID = (Integer)sc.getValue(i);
								int real_ID = rs.getInt(posToTakeObject);
								if (wanted_ID != real_ID && sc.getRelOperator(i) == 1 ||
									wanted_ID == real_ID  && sc.getRelOperator(i) == 2)
									errorMsg += "\n -  " + 
					                            getResourceBundle().getString("msgPDBatch7") + " " +
					                            Batch.getOriginDescription(real_ID, resBatch);
							} else {
								// Fields without a dedicated check add a generic message with the
								// column name and the real value.
								errorMsg += "\n -  " + getResourceBundle().getString("msgPDProduct13") + " " + getDBColumnByProperty(sc.getField(i)) + ':' + rs.getObject(posToTakeObject);					
							}
							posToTakeObject++;
						}
						// The status condition is removed from the caller's SelectionCriteria, so
						// that object no longer contains it after this call.
						if (cond != null) {
							sc.removeCondition(cond);
						}
					} else {
						// No batch has that number at all, so a single message says so.
						errorMsg = "\n - " + getResourceBundle().getString("msgPDCustomer16");
					}
				} catch (Exception exx) {
					ExceptionHandlerServer.handle(exx);
				}
				// The WarningException is raised inside the outer try, so the catch clauses below
				// receive it. An error inside the diagnostic block also ends here, with the
				// messages gathered before it.
				throw new WarningException(errorMsg, "");
			}
			
		} catch (ProcessCancelledException pce) {
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			// After the handler returns, any failure yields null rather than a partial list.
			return null;
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e1){
				ExceptionHandlerServer.handle(e1);
			}
		}		
		// Reached on success, and after a ProcessCancelledException. That exception is caught
		// silently, and the list built so far, or null if it was not yet created, is returned.
		return al;
	}

	/**
	 * Uses the current transaction's connection.
	 */
	@Override
	public long getNextAvailableBatchNumber(boolean perWeek, int year, int week) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		return getNextAvailableBatchNumber(con, perWeek, year, week);
	}
	
	/**
	 * Computes the next batch number for the session's business unit. It either fills the lowest
	 * gap (setting BATCHNUMBERING 0) or goes one above the yearly maximum, skipping numbers held
	 * by origin 6 or 8 batches. Any failure is handled and 1 is returned.
	 */
	public long getNextAvailableBatchNumber(Connection con, boolean perWeek, int year, int week) throws ServerArchipelException {
		PreparedStatement stmt = null;	
		PreparedStatement stmt2 = null;	
		ResultSet rs = null;
		ResultSet rs2 = null;
		String sqlStatement = null;
		int idx = 1;
		
		try{
			String batchNumbering = AppServer.getIntSettingValue("BATCHNUMBERING") + "";

			// The database code decides the start value: with code CBD the first number of a year
			// with no batches is 3 instead of 1, and the weekly restart below applies.
			boolean databaseCodeCBD = AppServer.getInstance().getDatabaseCode().equals("CBD");
			
			// Setting value 0 fills gaps per year, or per week when perWeek is set. 0 is added as
			// a virtual existing number so that 1 can be returned.
			if (batchNumbering.equals("0")) {
				return getLowestFreeBatchNumber(con, perWeek, year, week, true, -1l);

			} else {
				
				// get the max-number in the range 1..9999, which is free
				sqlStatement =  "SELECT MAX(b.batchnumber) + 1\n" + 
								"  FROM batch b\n" + 
								" WHERE b.businessunit_id = ?\n" + 
								"   AND origin <> 6" + 
								"   AND origin <> 8" +
								"   AND b.year = ?";
				// Any other setting takes MAX+1 over the business unit's batches of the year whose
				// origin is neither 6 nor 8. Example: a highest such number of 41 gives 42 as the
				// candidate.
				idx = 1;
				stmt = con.prepareStatement(sqlStatement);

				stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
				stmt.setInt(idx++, year);

				rs = stmt.executeQuery();

				long foundNumber = 1;
				if (rs.next())
					foundNumber = rs.getLong(1);

				// An aggregate yields one row; a NULL maximum means the year has no such batches
				// yet.
				if (rs.wasNull())  {
					//all bm-numbers 1..9999 are free
					return databaseCodeCBD ? 3 : 1;
				}
				boolean freeBatchNo = false;
				sqlStatement = "SELECT 1 FROM batch b1\n" + 
							   "  WHERE b1.businessunit_id = ?\n" + 
							   "    AND (b1.origin = 6" +
							   "     OR b1.origin = 8 )\n" + 
							   "    AND b1.year = ?" +
							   "     AND b1.batchnumber = ? ";
				stmt2 = con.prepareStatement(sqlStatement);
				// Steps upward while an origin 6 or 8 batch of the same unit and year already uses
				// the candidate. Example: candidate 42, with an origin 6 batch numbered 42 and
				// none at 43, ends at 43.
				while (foundNumber < 9999 && !freeBatchNo) {
					idx = 1;
					stmt2.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
					stmt2.setInt(idx++, year);
					stmt2.setLong(idx++, foundNumber);
					DbUtils.close(rs2);
					rs2 = stmt2.executeQuery();
					if (!rs2.next()) {
						freeBatchNo = true;
					}
					if (!freeBatchNo) {
						foundNumber += 1;
					}
				}
				
				// A candidate above 9999 means the yearly range is used up, and the fallbacks
				// below apply.
				if (foundNumber <= 9999) {
					return foundNumber;
				}
				
				// With database code CBD and setting 1, numbering restarts per week from 3. The
				// lowest free number at or above 3 in this week is looked up; 3 is used when the
				// looked-up batch number is below 3 or the result lies outside 3 to 9999. Example:
				// this week's batches 3 and 4 give 5 from the gap search, which is returned unless
				// the looked-up number is below 3.
				if (databaseCodeCBD && batchNumbering.equals("1")) {
					int lowestBatchNo = (int) getLowestFreeBatchNumber(con, true, year, week, false, 3);
					
					long firstBatchNo = -1;
					String sqlString = " SELECT b.batchnumber \n"
							 + "  FROM batch b\n"
							 + " WHERE" 
							 + "   origin <> 6" 
							 + "   AND   origin   <> 8";
					
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("b.businessunit_id", 1, Long.valueOf(getSession().getCurrentBusinessUnit().getID()), 9);
					sc.addCondition("b.year", 1, Long.valueOf(year), 9);
					sc.addCondition("b.week", 1, Long.valueOf(week), 9);
					sc.addCondition("b.batchnumber", 1, Long.valueOf(3L), 9);
					
					// The condition values are Longs for business unit, year, week and batch
					// number 3. The single column found is converted with ABSUtil.toInt.
					firstBatchNo = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), 1);
						
					if (firstBatchNo < 3) {
						lowestBatchNo = 3;
					}
					
					return (lowestBatchNo >= 3 && lowestBatchNo <= 9999) ? lowestBatchNo : 3;
				}
				// Other cases fall back to gap filling with the caller's perWeek flag.
				return getLowestFreeBatchNumber(con, perWeek, year, week, true, -1l);
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(rs2, stmt2);
		}
		// Reached only after a handled exception, since every path inside the try returns.
		return 1;
	}
	
	/**
	 * Gives the same result as getNextAvailableBatchNumber; nothing is reserved.
	 */
	@Override
	public long getNextBatchNumber(boolean perWeek, int year, int week) throws ServerArchipelException {
		return getNextAvailableBatchNumber(perWeek, year, week);
	}

	/**
	 * Finds the lowest existing number n whose successor n+1 is unused and returns n+1. The search
	 * covers the session's business unit and the given year, optionally the week, and optionally
	 * only numbers at or above greaterThanBatchNumber. Results of 0 or above 9999, a missing row
	 * and errors all give 1. Example: numbers 1, 2 and 4 exist, so 2 is the lowest with a free
	 * successor and 3 is returned.
	 */
	private long getLowestFreeBatchNumber(Connection con, boolean perWeek, int year, int week, 
			boolean alsoNotexisting, long greaterThanBatchNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		long ret = 1;
		try {

			// the select below searches the lowest batch-number which does not already exist in the database
			sqlStatement = "SELECT MIN(b.batchnumber) + 1\n" + 
						   "  FROM (SELECT batch.batchnumber, batch.businessunit_id, batch.year" + (perWeek ? ", batch.week" : "") + " FROM batch "; 
			// With alsoNotexisting, a virtual number 0 for the session's unit, year and week is
			// unioned in, so a free 1 can be found. Example: with only 2 and 3 existing, 0
			// qualifies and 1 is returned.
			if (alsoNotexisting) {
				sqlStatement += "         UNION " + 
							    "        SELECT 0, " + getSession().getCurrentBusinessUnit().getID() + ", " + year + (perWeek ? ", " + week : "") + " FROM batch ";
			}
			sqlStatement += " ) b\n" + 
							" WHERE b.businessunit_id = ?\n" + 
							"   AND b.year = ?\n" 
							+ (greaterThanBatchNumber > 0 ? "   AND b.batchnumber >= ?\n" : "")    
							+ (perWeek ? "   AND b.week = ?\n" : "") +
							"   AND NOT EXISTS\n" + 
							"           (SELECT 1\n" + 
							"              FROM batch b2\n" + 
							"             WHERE b2.businessunit_id = b.businessunit_id\n" + 
							"               AND b2.year = b.year\n" + 
							(perWeek ? "               AND b2.week = b.week\n" : "") +
							"               AND b2.batchnumber = b.batchnumber + 1)";
			// Binding follows the text: business unit, year, the lower bound when positive, then
			// week when perWeek is set.
			int idx = 1;
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
			stmt.setInt(idx++, year);
			if (greaterThanBatchNumber > 0) 
				stmt.setLong(idx++, greaterThanBatchNumber);
			if ( perWeek )
				stmt.setInt(idx++, week);
			rs = stmt.executeQuery();

			if (! rs.next()) {
				return 1;
			}
			
			ret = rs.getLong(1);
			// MIN over no matching rows is NULL, which getLong reads as 0.
			if (ret == 0 || ret > 9999) {
				return 1;
			}
			return ret;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return 1;
	}
	
	/**
	 * Adds the delivery-note count, which loadInfo(PreparedStatement, Batch) does not read.
	 */
	@Override
	public void loadInfo(Batch obj) throws ServerArchipelException {
		super.loadInfo(obj);
		Batch b = obj;
		b.setCountDelNote(getCountDelNote(b.getID()));
	}

	/**
	 * True when any residential item scan in the batch refers to the given unique residential item
	 * ID. Errors are handled and give false.
	 */
	@Override
	public boolean isUIScannedInBatch(long batchID, long uriID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			sqlStatement = "select count(*) from residentialitemscan a where a.batch_id = ? and a.uniqueresidentialitem_link_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			stmt.setLong(2, uriID);
			rs = stmt.executeQuery();
			// A count query yields one row, so the result of next is not checked.
			rs.next();
			return rs.getLong(1) > 0;
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * True when the batch row exists with status 4. A missing batch also gives false.
	 */
	@Override
	public boolean isBatchClosed(long batchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			sqlStatement = "select count(1) from batch b where b.batch_id = ? and b.status = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			stmt.setInt(2, 4);
			rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1) > 0;
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}finally {
			DbUtils.close(rs, stmt);
		}
	}

	
	/**
	 * Finds a batch by business unit, year, week and batch number and loads it through
	 * loadInfo(Batch). If several rows match, the first returned is used; no match gives null.
	 */
	@Override
	public Batch getBatchForLabelPrinting(long buID, int year, int week, long batchNr) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		Batch b = null;
		try {
			sqlStatement = " select b.batch_id from batch b \n"
						 + "  where b.businessunit_id = ? and \n"
						 + "      b.year = ? and b.week = ? and \n"
						 + "      b.batchnumber = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx =1;
			stmt.setLong(idx++, buID);
			stmt.setInt(idx++, year);
			stmt.setInt(idx++, week);
			stmt.setLong(idx++, batchNr);
			rs = stmt.executeQuery();
			if (rs.next()) {
				b = new Batch(rs.getLong(1));
				loadInfo(b);
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return b;
	}
	
	/**
	 * Returns the batch with the highest ID among those numbered at or above batchNr, fully
	 * loaded. When there is none, it returns a placeholder Batch with ID -1 that only carries the
	 * lowest active batch color, or null if no color is active.
	 */
	@Override
	public Batch getMaxBatchForLabelPrinting(long batchNr) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		Batch b = null;
		try {
			sqlStatement = " select max(b.batch_id) from batch b where b.batchnumber >= ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx =1;
			stmt.setLong(idx++, batchNr);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull()) {
					b = new Batch(id);
					loadInfo(b);
				} else {
					// no batch found -> lowest active batch color for label-printing
					DbUtils.close(rs,stmt);
					// The first statement and result set were closed before the variables are
					// reused; the finally block closes the second pair.
					sqlStatement = " select min(bc.batchcolor_id) from batchcolor bc where bc.active = 'Y' ";
					stmt = con.prepareStatement(sqlStatement);
					rs = stmt.executeQuery();
					if (rs.next()) {
						id = rs.getLong(1);
						if (!rs.wasNull()) {
							b = new Batch(-1);
							b.setBatchColor(new BatchColor(id));
						}
					}
				}
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return b;
	}

	/**
	 * Stamps the given batches with one shared DIRECTINVOICETIMESTAMP, taken once at the start so
	 * every row gets the same value. IDs go into an IN list with one placeholder per batch, and a
	 * new statement text is started whenever j is a multiple of 1000. A null or empty list does
	 * nothing.
	 */
	@Override
	public void updateDirectInvoiceTimestamp(ArrayList batches) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		Timestamp directInvoiceTimestamp = new Timestamp(System.currentTimeMillis());
		try {
			if (batches != null && batches.size() > 0) {
				int nrBatches = batches.size();
				int j = 0;  // a query can contain a maximum of 1000 records!
				Iterator itVar = batches.iterator();
				// Two iterators over the same list: itVar paces the placeholders as they are
				// added, and itValue supplies the IDs when a statement is executed.
				Iterator itValue = batches.iterator();
				// Example with 3 batches: the first pass starts the text with one placeholder and,
				// since there is more than one batch, adds a second (j = 2). The next pass adds a
				// third, so j equals nrBatches; the list is closed, three IDs are bound from
				// itValue and nrBatches drops to 0. With a single batch, only the first
				// placeholder is written.
				while (itVar.hasNext() && nrBatches > 0) {
					if (j % 1000 == 0) {
						DbUtils.close(stmt);
						sqlStatement = "update BATCH set DIRECTINVOICETIMESTAMP = ? where Batch_Id in (? ";
						j++;
					}
					itVar.next();
					if (!(nrBatches == 1)) {
						sqlStatement = sqlStatement + ", ? ";
						j++;
					}  
					if ((j == nrBatches && nrBatches < 1000) ||  
						(j != 0 && j % 1000 == 0)){
						sqlStatement = sqlStatement + ")";
						if (logger.isDebugEnabled()) {
							logger.debug("sqlStatement = " + sqlStatement);
						}
						stmt = con.prepareStatement(sqlStatement);
						int index = 1;
						stmt.setTimestamp(index++, directInvoiceTimestamp);
						// Placeholder 1 is the timestamp, so IDs start at 2 and exactly j are
						// bound.
						for (int i = 0; i < j; i++) {
							long batchID = ((Batch)itValue.next()).getID();
							stmt.setLong(index++, batchID);
						}
						stmt.executeUpdate();
						nrBatches = nrBatches - j;
						j=0;
					}
				}

			}
			DbUtils.close(stmt);
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Lists batches of the session's business unit that belong to the given customer and have
	 * status 1 or 2, newest ID first, with color, customer, day code and delivery-note count. Any
	 * error gives null.
	 */
	@Override
	public ArrayList getAllBatchesForSortDeviceScan(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList <Batch> result = null;
		try{
			
			String sqlStatement = "SELECT B.BATCH_ID, B.DAY_ID, B.BATCHCODE, B.BATCHNUMBER, B.BATCHDATE, B.BATCHCOLOR_ID, BC.BATCHCOLORNUMBER, BC.DESCRIPTION, " +
					"BC.SCREENCOLOR, B.CUSTOMER_LINK_ID, C.CUSTOMERNUMBER, C.NAME, B.STATUS, (SELECT COUNT(*) FROM CLIENTDELIVERYNOTE CDN WHERE CDN.BATCH_ID = B.BATCH_ID), " +
					"(SELECT CODE FROM DAY_DESC WHERE DAY_DESC.DAY_ID = B.DAY_ID AND DAY_DESC.LANGUAGE_ID = ?),B.WEEK " +
					"FROM BATCH B LEFT OUTER JOIN CUSTOMER C ON B.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
					"\t\t\t, BATCHCOLOR BC WHERE B.BUSINESSUNIT_ID = ? AND " +
					"\tC.CUSTOMER_ID = ?  AND B.BATCHCOLOR_ID = BC.BATCHCOLOR_ID  AND B.STATUS IN ( ?, ? ) " +
					" ORDER BY B.BATCH_ID DESC" ;
			
			stmt = con.prepareStatement(sqlStatement);			
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());				
			stmt.setLong(3, customerID);
			stmt.setLong(4, 1L);
			stmt.setLong(5, 2L);				
			rs = stmt.executeQuery();
			result = new ArrayList<Batch>();
			while (rs.next()) {
				int idx = 1;
				Batch b = new Batch(rs.getLong(idx++));
				b.setDay(new Day(rs.getLong(idx++)));
				b.setBatchCode(rs.getString(idx++));
				b.setBatchNumber(rs.getLong(idx++));
				b.setBatchDate(rs.getDate(idx++));
				b.setBatchColor(new BatchColor(rs.getLong(idx++)));
				b.getBatchColor().setBatchColorNumber(rs.getInt(idx++));
				b.getBatchColor().setDescription(rs.getString(idx++));
				b.getBatchColor().setScreenColor(rs.getString(idx++));
				long id = rs.getLong(idx++);
				if (rs.wasNull()) {
					b.setCustomer(null);
					idx++;
					idx++;
				}else {
					b.setCustomer(new Customer(id));
					b.getCustomer().setNumber(rs.getLong(idx++));
					b.getCustomer().setName(rs.getString(idx++));
				}
				b.setStatus(rs.getInt(idx++));
				b.setCountDelNote(rs.getInt(idx++));
				b.getDay().addCode(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				b.setWeek(rs.getInt(idx++));
				result.add(b);
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	

	/**
	 * True when at least one delivery note in the batch belongs to a customer whose
	 * client-delivery-note print mode is one of printCDN. A null or empty array gives false
	 * without a query.
	 */
	@Override
	public boolean existsCustomersInBatchForDeliveryNotePrinting(long batchID, int[] printCDN) 
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		if (printCDN == null || printCDN.length == 0) {
			return false;
		}
		try {
			sqlStatement = "select cdn.clientdeliverynote_id\n" + 
					"          from clientdeliverynote cdn, customerresidentialsettings c\n" + 
					"         where cdn.customer_link_id = c.customer_id\n" + 
					"           and cdn.batch_id = ?\n" +
					"           and c.printclientdeliverynote in  ";
			// The modes are written into the SQL as integers rather than bound. Example: {1, 3}
			// produces (1,3).
			StringBuilder printModes = new StringBuilder("(");
			for (int i=0; i<printCDN.length; i++) {
				printModes.append(String.valueOf(printCDN[i]));
				if (i < printCDN.length - 1) {
					printModes.append(",");
				}
			}
			printModes.append(")");
			
			sqlStatement += printModes.toString();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			rs = stmt.executeQuery();
			if (! rs.next()) {
				return false;
			}
			rs.getLong(1);
			if (!rs.wasNull())  {
				return true;
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}


	/**
	 * Covers the given batch and every batch whose bulk master it is. Each gets DELIVERYDATE set
	 * to the earliest delivery date of its client delivery notes, and SEQUENCENUMBER set to one
	 * more than the highest sequence number among the session unit's batches on that date. Batches
	 * without delivery notes form no group and are left unchanged. Returns stub Batches for the
	 * rows updated.
	 */
	@Override
	public ArrayList<Batch> updateBatchesForPrintBatchCards(long batchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList <Batch> result = new ArrayList<Batch>();
		try {
			sqlStatement =  "select min(cdn.deliverydate), cdn.batch_id\n" + 
					        "  from clientdeliverynote cdn\n" + 
					        " where cdn.batch_id in (select b.batch_id\n" + 
					        "                          from batch b\n" + 
					        "                         where b.batch_id = ?\n" + 
					        "                            or b.bulkmasterbatch_id = ?)\n" + 
					        " group by cdn.batch_id";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			stmt.setLong(2, batchID);
			rs = stmt.executeQuery();
			// update batches(batch_ids) and set seqNo to max(seqNo for that date) + 1
			// set min delivery date for each batch 
			stmtUpdate = con.prepareStatement("update batch\n" + 
											  "   set deliverydate   = ?,\n" + 
											  "       sequencenumber =\n" + 
											  "       (select nvl(max(b2.sequencenumber), 0) + 1\n" + 
											  "          from batch b2\n" + 
											  "         where b2.businessunit_id = ?\n" + 
											  "           and b2.deliverydate = ?)\n" + 
											  " where batch_id = ?");
			// Example: if batches of the unit already carry sequence numbers 1 and 2 on that
			// delivery date, the updated batch gets 3, and NVL gives the first batch on a date 1.
			// Rows are updated one at a time on the same connection, so two batches sharing a date
			// get consecutive numbers.
			while (rs.next()) {
				Date deliveryDate = rs.getDate(1);  
				long batchIDToUpdate = rs.getLong(2);
			
				stmtUpdate.setDate(1, deliveryDate);
				stmtUpdate.setLong(2, getSession().getCurrentBusinessUnit().getID());
				stmtUpdate.setDate(3, deliveryDate);
				stmtUpdate.setLong(4, batchIDToUpdate);
				if (stmtUpdate.executeUpdate() > 0) {
					result.add(new Batch(batchIDToUpdate));
				}
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			try {
				DbUtils.close(rs, stmt);
				if(stmtUpdate != null) {
					stmtUpdate.close();
				}
			}catch(Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
		return result;
	}


	/**
	 * Minimal batch rows for the session's business unit plus the criteria. The unit is
	 * placeholder 1, so criteria values are bound from 2. Errors give null.
	 */
	@Override
	public ArrayList getAllBatchesMinInfo(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList <Batch> result = null;
		try{
			String sqlStatement = "SELECT A.BATCH_ID, A.DAY_ID, A.BATCHCODE, A.BATCHNUMBER, A.BATCHCOLOR_ID, A.BATCHDATE, A.STATUS, A.WEEK FROM BATCH A WHERE A.BUSINESSUNIT_ID = ? ";

			String sqlWhere = getSQLWhere(sc); 
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentBusinessUnit().getID()); 
			  
			if (sqlWhere != null) {
				doBindVariables(2, stmt, sc);
			}		
			rs = stmt.executeQuery();
			result = new ArrayList<Batch>();
			while (rs.next()) {
				int idx = 1;
				Batch b = new Batch(rs.getLong(idx++));
				b.setDay(new Day(rs.getLong(idx++)));
				b.setBatchCode(rs.getString(idx++));
				b.setBatchNumber(rs.getLong(idx++));
				b.setBatchColor(new BatchColor(rs.getLong(idx++)));
				b.setBatchDate(rs.getDate(idx++));
				b.setStatus(rs.getInt(idx++));
				b.setWeek(rs.getInt(idx++));
				result.add(b);
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * True when any delivery note of the batch belongs to a customer with
	 * PRINTSTICKERATPACKINGSTATION set to Y. Errors give false.
	 */
	@Override
	public boolean existsCustomersInBatchForCustomerStickersPrinting(long batchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			sqlStatement = "select cdn.clientdeliverynote_id\n" + 
					"          from clientdeliverynote cdn, customerresidentialsettings c\n" + 
					"         where cdn.customer_link_id = c.customer_id\n" + 
					"           and cdn.batch_id = ?\n" +
					"           and c.printstickeratpackingstation = 'Y' ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			rs = stmt.executeQuery();
			if (! rs.next()) {
				return false;
			}
			rs.getLong(1);
			if (!rs.wasNull())  {
				return true;
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Derives one status code for the batch from its presort batches' rdnCreated values, counting
	 * 0, 1 and 2 separately. All 0 gives 0; all 1, or a mix of 1 and 0 without any 2, gives 1; all
	 * 2 gives 3; any other mix containing 2 gives 2. Example: values 2, 2 and 0 give 2, and values
	 * 1, 1 and 0 give 1. Values outside 0 to 2 are not counted, so a single presort batch with
	 * such a value gives 0.
	 */
	public int getRDNStatus(long batchID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("batch", 1, Long.valueOf(batchID), 9);
		// Presort batches are read through genericGetAll with a single condition on this batch's
		// ID.
		ArrayList<PresortBatch> presortBatches = genericGetAll(sc, PresortBatch.class);
		if (presortBatches != null && presortBatches.size() > 0) { 
			int noRdnCreatedNr = 0;
			int rdnInProgressNr = 0;
			int rdnFinalizedNr = 0;
			for (PresortBatch pb : presortBatches) {
				switch (pb.getRdnCreated()) {
					case 0:
						noRdnCreatedNr++;
						break;
					case 1:
						rdnInProgressNr++;
						break;
					case 2:
						rdnFinalizedNr++;
						break;
				}
			}
			if (presortBatches.size() == noRdnCreatedNr) {
				return 0;
			}
			if (presortBatches.size() == rdnInProgressNr ||
					(rdnInProgressNr > 0 && noRdnCreatedNr > 0 && rdnFinalizedNr == 0) 
					) {
				return 1;
			} else if (presortBatches.size() == rdnFinalizedNr) {
				return 3;
			}
			if (rdnFinalizedNr > 0) {
				return 2;
			}
			return 0;
		} else {
			// check if there are clientdeliverynotes
			List<String> pnStatusesForCDNsInBatch = pdClientDeliveryNote.getPackingNoteStatusForClientDelNotesInBatch(batchID);
			// Without presort batches, the status comes from the packing-note status codes of the
			// batch's delivery notes: any code 10 or 20 gives 1, other codes give 3, and no codes
			// give 0.
			if (pnStatusesForCDNsInBatch != null && pnStatusesForCDNsInBatch.size() > 0) { 
				boolean inProgress = false;
				for (String statusCode : pnStatusesForCDNsInBatch) {
					if ("10".equals(statusCode) || 
							"20".equals(statusCode)) {
						inProgress = true;
						break;
					}
				}
				if (inProgress) {
					return 1;
				}
				return 3;
				}
			return 0;
		}
	}

	
	/**
	 * Fills in values that getCollection computes inline but the single-row load lacks: the scan
	 * percentages, the RDN status when the module is present, the day number, description and
	 * code, and the closing user's and employee's names. Only references already set on the batch
	 * are filled.
	 */
	@Override
	public void loadExtraInfo(PersistentObject po) throws ServerArchipelException {
		Batch batch = (Batch)po;
		
		// load percentage sorted, percentage outscanned and rdnstatus
		long inscans = getCountScans(batch.getID(), 1L);
		long sortscans = getCountScans(batch.getID(), 6L);
		long outscans = getCountScans(batch.getID(), 2L);
		
		double percentageSorted = 0;
		if (inscans > 0) {
			percentageSorted = (double)sortscans/(double)inscans*100;
		}
		
		double percentageOutscanned = 0;
		if (inscans > 0) {
			percentageOutscanned = (double)outscans/(double)inscans*100;
		}
		
		batch.setPercentageSorted(percentageSorted);
		batch.setPercentageOutscanned(percentageOutscanned);
		
		boolean hasRESIDENTDELNOTE = false;
		try {
			hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		if (hasRESIDENTDELNOTE) {
			batch.setRdnStatus(getRDNStatus(batch.getID()));
		}
		
		// Columns are 1 day number, 2 day description in the session language, 3 day code, 4
		// closing user name and 5 employee name. The inner join on DAY means a batch without a day
		// returns no row, and nothing is filled.
		String sql = "select D.DAYNUMBER, " + 
				getCFsDescriptionSubSelect("A.DAY_ID", "DAY", getSession().getCurrentLanguage().getID() + "") +
				",(select code from day_desc where day_desc.day_id = a.day_id and day_desc.language_id = " + getSession().getCurrentLanguage().getID() + ")," +
				"S.USERNAME,E.NAME " +
				"from BATCH A left outer join SYSTEMUSER S on A.CLOSINGUSER_ID = S.SYSTEMUSER_ID " + 
				"left outer join EMPLOYEE E on A.EMPLOYEE_ID = E.EMPLOYEE_ID " + 
				"join DAY D on A.DAY_ID = D.DAY_ID " +
				"where A.BATCH_ID = ? ";
		
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, batch.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				if (batch.getDay() != null) {
					batch.getDay().setDayNumber(rs.getByte(index++));
					batch.getDay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
					batch.getDay().addCode(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				}
				if (batch.getClosingUser() != null) {
					batch.getClosingUser().setName(rs.getString(index++));
				}else {
					index++;
				}
				if (batch.getEmployee() != null) {
					batch.getEmployee().setName(rs.getString(index++));
				}else {
					index++;
				}
			}
		}catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * True when at least one of the given delivery notes belongs to this batch and to a customer
	 * with the sticker flag Y. A null or empty ID list gives false without a query.
	 */
	@Override
	public boolean shouldPrintCustomerStickersForClientDeliveryNote(long batchID, List<Long> deliveryNoteIDs) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		if (deliveryNoteIDs == null || deliveryNoteIDs.isEmpty()) {
			return false;
		}
		try {
			sqlStatement = "select CDN.CLIENTDELIVERYNOTE_ID \n" + 
					       "  from CLIENTDELIVERYNOTE CDN, CUSTOMERRESIDENTIALSETTINGS C \n" + 
					       " where CDN.CUSTOMER_LINK_ID = C.CUSTOMER_ID \n" + 
					       "   and CDN.BATCH_ID = ? \n" +
					       "   and C.PRINTSTICKERATPACKINGSTATION = ? \n" +
					       "   and CDN.CLIENTDELIVERYNOTE_ID in ";
			// The IDs are written into the SQL text as numbers, not bound. Example: IDs 12 and 15
			// produce (12,15).
			StringBuilder deliveryNoteIDBuilfer = new StringBuilder("(");
			for (int i=0; i<deliveryNoteIDs.size(); i++) {
				deliveryNoteIDBuilfer.append(String.valueOf(deliveryNoteIDs.get(i)));
				if (i < deliveryNoteIDs.size() - 1) {
					deliveryNoteIDBuilfer.append(",");
				}
			}
			deliveryNoteIDBuilfer.append(")");
			
			sqlStatement += deliveryNoteIDBuilfer.toString();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			stmt.setString(2, "Y");
			rs = stmt.executeQuery();
			if (! rs.next()) {
				return false;
			}
			rs.getLong(1);
			if (!rs.wasNull())  {
				return true;
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Returns, fully loaded, a batch of the given business unit whose status is not 4 and whose
	 * batch date is today, or null. With no ORDER BY, the first of several matching rows is
	 * whichever the database returns first.
	 */
	@Override
	public Batch getCurrentBatchForResidentialItemScanning(long businessUnitID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		Batch b = null;
		try {
			sqlStatement = " select B.BATCH_ID\n" +
						   "  from BATCH B\n" + 
					       " where B.BUSINESSUNIT_ID = ?\n" +
						   "   and B.STATUS <> ?\n" + 
					       "   and B.BATCHDATE = ?";

			stmt = con.prepareStatement(sqlStatement);
			int idx =1;
			stmt.setLong(idx++, businessUnitID);
			stmt.setInt(idx++, 4);
			// Today is the server's local date from LocalDate.now(), compared as a SQL DATE.
			stmt.setDate(idx, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			if (rs.next()) {
				b = new Batch(rs.getLong(1));
				loadInfo(b);
			}
		}catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return b;
	}

	
}
