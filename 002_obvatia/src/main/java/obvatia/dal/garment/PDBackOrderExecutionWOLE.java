/*
 * Persists rows of the BACKORDEREXECUTIONWOLE table and maps them to BackOrderExecutionWOLE
 * objects. The constructor hands the insert, update and delete SQL to the PDPOChild base.
 * createOrStore then binds an object's fields into whichever of those statements the caller
 * prepared, so the column order in the SQL builders and the binding order must stay in step. Most
 * readers build objects whose related entities are ID-only shells; the two supplier collection
 * queries instead fill supplier, product, stockroom, delivery point and linked purchase order
 * details from joins and extra loads. The other methods are targeted queries and updates keyed by
 * back order, purchase requisition, purchase order line detail or work order, and most catch
 * failures and pass them to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.BackOrderWOLE;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dto.garment.DTOPurchaseOrderPriorityInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for back order executions; as a PDPOChild each row belongs to a BackOrderWOLE
 * parent, whose ID getParentID reads from the object itself.
 */
@Repository
public class PDBackOrderExecutionWOLE extends PDPOChild<BackOrderExecutionWOLE> implements IPDBackOrderExecutionWOLE {
	/**
	 * Delivery point DAO used by both supplier collection queries to load a delivery point with
	 * its address details, once for each row that has a DELIVERYPOINT_ID.
	 */
	private IPDDeliveryPoint pdDeliveryPoint;

	public PDBackOrderExecutionWOLE() {
		// Passes the insert, update and delete statements to the base class, then sets the
		// inherited REMOVE_ALL statement, which deletes every execution of one back order by
		// BACKORDERWOLE_ID.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		this.REMOVE_ALL = getSQLRemoveAll();
	}

	/**
	 * Loads every execution of one back order, highest sequence number first, through the
	 * 14-column select-all query. QUANTITYFILLED is not in that column list, so objects from this
	 * method never get a filled quantity set; loadInfo reads it.
	 */
	@Override
	public ArrayList<BackOrderExecutionWOLE> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BackOrderExecutionWOLE> list = null;
		
		try {
			String loadAll = getSQLSelectAll();
			// The base query ends in where 0=0, so appending an AND clause always yields valid
			// SQL.
			loadAll = loadAll.concat(" AND BACKORDERWOLE_ID = ? ORDER BY SEQUENCENUMBER DESC ");
			stmt = con.prepareStatement(loadAll);
			stmt.setLong(1, parentID);
      
			rs = stmt.executeQuery();
			// The fetch size is only a driver hint and is used here as an initial capacity; the
			// list still grows to hold every row.
			list = new ArrayList<BackOrderExecutionWOLE>(rs.getFetchSize());
			while (rs.next() != false) {
				long id = rs.getLong(1);
				// Column 1 was already read as the ID, so index moves to 2 before BACKORDERWOLE_ID
				// is read; each later read must follow the select's column order.
				int index = 1;
				index ++;
        
				// Each row gets a new object whose back order, supplier and other references are
				// ID-only shells; loadDetails can fill the supplier and product ones afterwards.
				BackOrderExecutionWOLE backorderexecutionwole = new BackOrderExecutionWOLE(id);
				backorderexecutionwole.setBackOrderWOLE(new BackOrderWOLE(rs.getLong(index ++)));
				backorderexecutionwole.setExecutionType(rs.getInt(index ++));
				backorderexecutionwole.setSupplier(new Supplier(rs.getLong(index ++)));
				backorderexecutionwole.setShipTo(rs.getInt(index ++));
        
				long shipToStockroomID = rs.getLong(index ++);
				// wasNull must be checked right after the getLong it refers to, because getLong
				// returns 0 for SQL NULL and the next read resets the flag.
				if(rs.wasNull()) {
					backorderexecutionwole.setShipToStockroom(null);
				} else {
					backorderexecutionwole.setShipToStockroom(new StockRoom(shipToStockroomID));
				}
				backorderexecutionwole.setQuantityOrdered(rs.getInt(index ++));
				backorderexecutionwole.setSequenceNumber(rs.getInt(index ++));
				backorderexecutionwole.setErrorCode(rs.getInt(index ++));
				backorderexecutionwole.setSystemUserID(rs.getLong(index ++));
				backorderexecutionwole.setTimestamp(rs.getTimestamp(index ++));
        
				
				long aggSupplierProductSizeID = rs.getLong(index ++);
				if(rs.wasNull()) {
					backorderexecutionwole.setAggSupplierProductSize(null);
				} else {
					backorderexecutionwole.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
				}
				backorderexecutionwole.setBillToCompany(rs.getInt(index++));
				
				// Unlike the stockroom and the product size, a NULL delivery point leaves the
				// setter uncalled, so the object keeps whatever its constructor set.
				long idDelPoint = rs.getLong(index++);
				if (!rs.wasNull()) {
					backorderexecutionwole.setDeliveryPoint(new DeliveryPoint(idDelPoint));
				}
        
				list.add(backorderexecutionwole);
			}
		} catch (Exception e) {
			// Errors go to the central handler, and the finally block closes the result set and
			// statement however the try ends.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Refreshes an object in place from its own row, using the 15-column single-record query,
	 * which unlike loadAll includes QUANTITYFILLED. The caller must have set the ID; the object is
	 * changed field by field, not replaced.
	 */
	@Override
	public void loadInfo(BackOrderExecutionWOLE backorderexecutionwole) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong ( 1, backorderexecutionwole.getID() );

			rs = stmt.executeQuery();
			if (rs.next() == false) {
				// A missing row becomes an SQLException with the NO_DATA_FOUND code, so the catch
				// block reports it through the handler like any other data error.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Starts at column 2 because column 1 is the ID the object already holds.
			index = 2; 
			backorderexecutionwole.setBackOrderWOLE(new BackOrderWOLE(rs.getLong(index ++)));
			backorderexecutionwole.setExecutionType(rs.getInt(index ++));
			backorderexecutionwole.setSupplier(new Supplier(rs.getLong(index ++)));
			backorderexecutionwole.setShipTo(rs.getInt(index ++));
			long shipToStockroomID = rs.getLong(index ++);
			if(rs.wasNull()) {
				backorderexecutionwole.setShipToStockroom(null);
			} else {
				backorderexecutionwole.setShipToStockroom(new StockRoom(shipToStockroomID));
			}
			backorderexecutionwole.setQuantityOrdered(rs.getInt(index ++));
			backorderexecutionwole.setSequenceNumber(rs.getInt(index ++));
			backorderexecutionwole.setErrorCode(rs.getInt(index ++));
			backorderexecutionwole.setSystemUserID(rs.getLong(index ++));
			backorderexecutionwole.setTimestamp(rs.getTimestamp(index ++));
			long aggSupplierProductSizeID = rs.getLong(index ++);
			if(rs.wasNull()) {
				backorderexecutionwole.setAggSupplierProductSize(null);
			} else {
				backorderexecutionwole.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
			}
			backorderexecutionwole.setBillToCompany(rs.getInt(index++));
			long idDelPoint = rs.getLong(index++);
			if (!rs.wasNull()) {
				backorderexecutionwole.setDeliveryPoint(new DeliveryPoint(idDelPoint));
			}
			// QUANTITYFILLED is column 15, the last in the query, so it is read after the delivery
			// point.
			backorderexecutionwole.setQuantityFilled(rs.getInt(index++));

		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Fills the supplier and, when one is present, the product size and then its aggregate
	 * supplier product through genericLoad. The product is taken from the size only after the size
	 * has been loaded, so the two loads must stay in this order; a null size skips both.
	 */
	@Override
	public void loadDetails(BackOrderExecutionWOLE backorderexecutionwole) throws ServerArchipelException {
		// Supplier
		genericLoad(backorderexecutionwole.getSupplier());
		// AggSupplierProductSize
		if(backorderexecutionwole.getAggSupplierProductSize() != null) {
			genericLoad(backorderexecutionwole.getAggSupplierProductSize());
			// AggSupplierProduct
			genericLoad(backorderexecutionwole.getAggSupplierProductSize().getAggSupplierProduct());
		}
	}

	/**
	 * Binds every persisted field into the caller's insert or update statement and executes it. On
	 * create, a new ID from getTableNextID is stored on the object and bound as parameter 1, which
	 * shifts the fields to 2..15. On store, the fields take 1..14 and the ID goes last, at 15, for
	 * the where clause. The timestamp is always the current time and the user is the sysUserID
	 * argument, not the values held on the object. Returns the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, BackOrderExecutionWOLE backorderexecutionwole, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;

		if(createOperation == true) {
			try {
				id = getTableNextID(Transaction.getConnection(), "BACKORDEREXECUTIONWOLE");
			} catch(Exception ex){
				// Any failure to get the ID is replaced by an SQLException carrying the localized
				// msgFail_to_get_nextID message; the original exception is not attached as the
				// cause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			backorderexecutionwole.setID(id);

			stmt.setLong ( 1, backorderexecutionwole.getID() );
			// Moves index past the ID slot, so the shared binding code below starts at parameter 2
			// for inserts.
			index ++;
		}
		// The parent back order and the supplier must be set, since their IDs are read without a
		// null check.
		stmt.setLong ( index ++, backorderexecutionwole.getBackOrderWOLE().getID() );
		stmt.setInt ( index ++, backorderexecutionwole.getExecutionType() );
		stmt.setLong ( index ++, backorderexecutionwole.getSupplier().getID() );
		stmt.setInt ( index ++, backorderexecutionwole.getShipTo() );
		// Optional references are bound as NUMERIC nulls, so the column is stored empty instead of
		// holding ID 0.
		if(backorderexecutionwole.getShipToStockroom() == null){
			stmt.setNull(index ++, Types.NUMERIC);
		} else {
			stmt.setLong ( index ++, backorderexecutionwole.getShipToStockroom().getID() );
		}
		stmt.setInt ( index ++, backorderexecutionwole.getQuantityOrdered() );
		stmt.setInt ( index ++, backorderexecutionwole.getSequenceNumber() );
		stmt.setInt ( index ++, backorderexecutionwole.getErrorCode() );
		stmt.setLong ( index ++, sysUserID );
		stmt.setTimestamp ( index ++, new java.sql.Timestamp ( System.currentTimeMillis() ) );
		if(backorderexecutionwole.getAggSupplierProductSize() == null){
			stmt.setNull(index ++, Types.NUMERIC);
		} else {
			stmt.setLong ( index ++, backorderexecutionwole.getAggSupplierProductSize().getID() );
		}
		stmt.setInt ( index ++, backorderexecutionwole.getBillToCompany() );
		if(backorderexecutionwole.getDeliveryPoint() == null){
			stmt.setNull(index ++, Types.NUMERIC);
		} else {
			stmt.setLong ( index ++, backorderexecutionwole.getDeliveryPoint().getID() );
		}
		stmt.setInt ( index++, backorderexecutionwole.getQuantityFilled());

		// Only the update has the trailing where parameter, so the row ID is bound after
		// QUANTITYFILLED: QUANTITYFILLED lands on 14 and the ID on 15.
		if( createOperation == false ){
			stmt.setLong ( index ++, backorderexecutionwole.getID() );
		}

		int rows = stmt.executeUpdate();

		// An update that touches no rows means the ID has no row, and it is reported as
		// NO_DATA_FOUND; inserts are not checked this way.
		if ( createOperation == false && rows == 0 ) {
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, BackOrderExecutionWOLE backorderexecutionwole, long sysUserID) throws Exception {
		return createOrStore(stmt, backorderexecutionwole, sysUserID, true);
	}

	/**
	 * The parentID argument is ignored; the parent comes from the object's own BackOrderWOLE when
	 * the values are bound.
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, BackOrderExecutionWOLE backorderexecutionwole, long sysUserID) throws Exception {
		return createOrStore(stmt, backorderexecutionwole, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, BackOrderExecutionWOLE backorderexecutionwole, long sysUserID) throws Exception {
		createOrStore(stmt, backorderexecutionwole, sysUserID, false);
	}

	/**
	 * As with create, parentID is unused and the object's BackOrderWOLE supplies the parent.
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, BackOrderExecutionWOLE backorderexecutionwole, long sysUserID) throws Exception {
		createOrStore(stmt, backorderexecutionwole, sysUserID, false);
	}

	/**
	 * Casts to BackOrderExecutionWOLE, so any other PersistentObject type fails with
	 * ClassCastException; the back order must be set.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		BackOrderExecutionWOLE backOrderExecutionWOLE = (BackOrderExecutionWOLE) po;
		return backOrderExecutionWOLE.getBackOrderWOLE().getID();
	}

	/**
	 * Always null; no object-specific error text is produced.
	 */
	@Override
	protected String getErrorMessage(PersistentObject po) {
		return null;
	}

	/**
	 * Fourteen columns in the order loadAll reads them, without QUANTITYFILLED; the trailing where
	 * 0=0 lets callers append AND conditions.
	 */
	private static String getSQLSelectAll() {
		return " select BACKORDEREXECUTIONWOLE_ID, "
			 + "        BACKORDERWOLE_ID, "
			 + "        EXECUTIONTYPE, "
			 + "        SUPPLIER_ID, "
			 + "        SHIPTO, "
			 + "        SHIPTOSTOCKROOM_ID, "
			 + "        QUANTITYORDERED, "
			 + "        SEQUENCENUMBER, "
			 + "        ERRORCODE, "
			 + "        SYSTEMUSER_ID, "
			 + "        TIMESTAMP, "
			 + "        AGGSUPPLIERPRODUCTSIZE_ID, "
			 + "        BILLTOCOMPANY, "
			 + "        DELIVERYPOINT_ID "
			 + " from BACKORDEREXECUTIONWOLE "
			 + " where 0=0";
	}

	/**
	 * Same columns as getSQLSelectAll plus QUANTITYFILLED as column 15, filtered to one ID;
	 * loadInfo depends on this order.
	 */
	private static String getSQLSelectOneRecord() {
		return " select BACKORDEREXECUTIONWOLE_ID, "
			 + "        BACKORDERWOLE_ID, "
			 + "        EXECUTIONTYPE, "
			 + "        SUPPLIER_ID, "
			 + "        SHIPTO, "
			 + "        SHIPTOSTOCKROOM_ID, "
			 + "        QUANTITYORDERED, "
			 + "        SEQUENCENUMBER, "
			 + "        ERRORCODE, "
			 + "        SYSTEMUSER_ID, "
			 + "        TIMESTAMP, "
			 + "        AGGSUPPLIERPRODUCTSIZE_ID, "
			 + "        BILLTOCOMPANY, "
			 + "        DELIVERYPOINT_ID, QUANTITYFILLED "
			 + " from BACKORDEREXECUTIONWOLE "
			 + " where BACKORDEREXECUTIONWOLE_ID = ? ";
	}

	/**
	 * This column order fixes the parameter order createOrStore uses on create, and the 15 passed
	 * to getParams matches the fifteen listed columns.
	 */
	private static String getSQLInsert() {
		return " insert into BACKORDEREXECUTIONWOLE "
			 + " (BACKORDEREXECUTIONWOLE_ID, "
			 + "  BACKORDERWOLE_ID, "
			 + "  EXECUTIONTYPE, "
			 + "  SUPPLIER_ID, "
			 + "  SHIPTO, "
			 + "  SHIPTOSTOCKROOM_ID, "
			 + "  QUANTITYORDERED, "
			 + "  SEQUENCENUMBER, "
			 + "  ERRORCODE, "
			 + "  SYSTEMUSER_ID, "
			 + "  TIMESTAMP, "
			 + "  AGGSUPPLIERPRODUCTSIZE_ID, "
			 + "  BILLTOCOMPANY, "
			 + "  DELIVERYPOINT_ID, QUANTITYFILLED "
			 + " ) "
			 + " values (" + getParams(15) + " )";
	}

	/**
	 * Fourteen set parameters followed by the ID in the where clause; createOrStore binds them in
	 * this order on store.
	 */
	private static String getSQLUpdate() {
		return " update BACKORDEREXECUTIONWOLE "
			  +" set  BACKORDERWOLE_ID = ?, "
			 + "  EXECUTIONTYPE = ?, "
			 + "  SUPPLIER_ID = ?, "
			 + "  SHIPTO = ?, "
			 + "  SHIPTOSTOCKROOM_ID = ?, "
			 + "  QUANTITYORDERED = ?, "
			 + "  SEQUENCENUMBER = ?, "
			 + "  ERRORCODE = ?, "
			 + "  SYSTEMUSER_ID = ?, "
			 + "  TIMESTAMP = ?, "
			 + "  AGGSUPPLIERPRODUCTSIZE_ID = ?, "
			 + "  BILLTOCOMPANY = ?, "
			 + "  DELIVERYPOINT_ID = ?, QUANTITYFILLED = ? "
			 + " where BACKORDEREXECUTIONWOLE_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from BACKORDEREXECUTIONWOLE"
			 + " where BACKORDEREXECUTIONWOLE_ID = ? ";
	}

	/**
	 * Deletes all executions of one back order; the constructor installs it as REMOVE_ALL.
	 */
	private static String getSQLRemoveAll() {
		return " delete from BACKORDEREXECUTIONWOLE"
			 + " where BACKORDERWOLE_ID = ? ";
	}

	/**
	 * Selects the audit user and timestamp of one row with FOR UPDATE, which makes the database
	 * lock that row until the transaction ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP"
			 + " from BACKORDEREXECUTIONWOLE "
			 + " where BACKORDEREXECUTIONWOLE_ID = ? for update ";
	}

	/**
	 * Maps a sort or filter property name to its qualified column. Only executiontype is known,
	 * matched case-sensitively; any other name throws IllegalArgumentException, and a null name
	 * fails with NullPointerException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if(property.equals("executiontype"))
			return "BACKORDEREXECUTIONWOLE.EXECUTIONTYPE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Sets one execution's error code and stamps it with the session user and the current time.
	 * The rows affected are not checked, so an unknown ID changes nothing and raises no error.
	 */
	@Override
	public void updateBOEWOLEErrorCode(long boeWOLEID, int errorCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = " update BACKORDEREXECUTIONWOLE BOEWOLE \n" +
								   "   set BOEWOLE.ERRORCODE     = ?, \n" +
								   "       BOEWOLE.SYSTEMUSER_ID = ?, \n" +
								   "       BOEWOLE.TIMESTAMP     = ? \n" +
								   " where BOEWOLE.BACKORDEREXECUTIONWOLE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt(index++, errorCode);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, boeWOLEID);

			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Lists the executions of one back order that have execution type 0, with supplier, size,
	 * aggregate product, supplier model and any linked purchase order, all from one joined query.
	 * Ship-to stockrooms and delivery points are loaded with extra calls per row. The supplier
	 * model joins only when it belongs to the row's supplier, and every join after SUPPLIER is a
	 * left join, so missing pieces arrive as NULL columns that the loop handles.
	 */
	@Override
	public ArrayList<BackOrderExecutionWOLE> getBOExecutionWOLECollectionForExternalSupplier(SelectionCriteria conditions) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Column positions drive the reads below: 1–6 execution and supplier, 7–16 size, size
			// definition, aggregate product and model, 17–22 execution fields, 23–27 purchase
			// order. An execution linked to several purchase order line details comes back once
			// per link through the left joins.
			String sqlStatement =
				"select BOE.BACKORDEREXECUTIONWOLE_ID, " +
				"       BOE.SYSTEMUSER_ID, " +
				"       BOE.TIMESTAMP, " +
				"       BOE.SUPPLIER_ID, " +
				"       S.SUPPLIERNUMBER, " +
				"       S.NAME, " +
				"       AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID, " +
				"       SD.SIZEDEFINITION_ID, " +
				"       SD.CODE, " +
									   getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") +
				",       AGGSP.AGGSUPPLIERPRODUCT_ID, " +
				"       AGGSP.CODE, " +
				"       AGGSP.DESCRIPTION, " +
				"       SM.SUPPLIERMODEL_ID, " +
				"       SM.CODE, " +
				"       SM.DESCRIPTION, " +
				"       BOE.QUANTITYORDERED, " +
				"       BOE.SHIPTO, " +
				"       BOE.SHIPTOSTOCKROOM_ID, " +
				"       BOE.DELIVERYPOINT_ID, " +

				"       BOE.BILLTOCOMPANY, " +

				"       BOE.SEQUENCENUMBER, " +
				"       POH.PURCHASEORDERHEADER_ID, " +
				"       POH.PURCHASEORDERNUMBER, " +
									   getCFsDescriptionSubSelect("POH.STATUS_ID", "STATUS") +
				",       OP.PRIORITYCODE, " +
				"       OP.PURCHASECATEGORY " +
				"  from BACKORDEREXECUTIONWOLE BOE " +
				" inner join SUPPLIER S " +
				"    on BOE.SUPPLIER_ID = S.SUPPLIER_ID " +
				"  left join AGGSUPPLIERPRODUCTSIZE AGGSPS " +
				"    on BOE.AGGSUPPLIERPRODUCTSIZE_ID = AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID " +
				"  left join SIZEDEFINITION SD " +
				"    on AGGSPS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
				"  left join AGGSUPPLIERPRODUCT AGGSP " +
				"    on AGGSPS.AGGSUPPLIERPRODUCT_ID = AGGSP.AGGSUPPLIERPRODUCT_ID " +
				"  left join SUPPLIERMODEL SM " +
				"    on (AGGSP.SUPPLIERMODEL_ID = SM.SUPPLIERMODEL_ID " +
				"       AND S.SUPPLIER_ID = SM.SUPPLIER_ID) " +
				"  left join BACKORDERPURCHASEORDERWOLE BOPOE " +
				"    on BOE.BACKORDEREXECUTIONWOLE_ID = BOPOE.BACKORDEREXECUTIONWOLE_ID " +
				"  left join PURCHASEORDERLINEDETAIL POLD " +
				"    on BOPOE.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID " +
				"  left join PURCHASEORDERLINE POL " +
				"    on POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID " +
				"  left join PURCHASEORDERHEADER POH " +
				"    on POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID " +
				"  left join ORDERPRIORITY OP " +
				"    on POH.ORDERPRIORITY_ID = OP.ORDERPRIORITY_ID " +
				" where BOE.EXECUTIONTYPE = ? " +
				"   and BOE.BACKORDERWOLE_ID = ? ";

			SelectionCriteria.ConditionObject co = null;
			long boWOLEID = -1;
			
			// The back order ID is taken from the backorderwol_id condition, which is then removed
			// from the criteria; if the condition is absent, -1 is bound instead.
			co = conditions.getConditionForField("backorderwol_id");
			
			if(conditions != null && co != null) {
				boWOLEID = ((Long)co.value).longValue();
				conditions.removeCondition(co);
			}
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// Four parameters in text order. The two language IDs fill the placeholders of the
			// size definition and status description sub-selects, which come before the where
			// clause; then come execution type 0 and the back order ID.
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, 0L);
			stmt.setLong(index++, boWOLEID);

			rs = stmt.executeQuery();
			ArrayList<BackOrderExecutionWOLE> result = new ArrayList<BackOrderExecutionWOLE>();
			
			while(rs.next()) {
				index = 1;
				BackOrderExecutionWOLE boeWOLE = new BackOrderExecutionWOLE(rs.getLong(index++));
				boeWOLE.setSystemUserID(rs.getLong(index++));
				boeWOLE.setTimestamp(rs.getTimestamp(index++));
				boeWOLE.setSupplier(new Supplier(rs.getLong(index++)));
				boeWOLE.getSupplier().setSupplierNumber(rs.getInt(index++));
				boeWOLE.getSupplier().setName(rs.getString(index++));
				long aggSupplierProductSizeID = rs.getLong(index++);
				
				if(rs.wasNull()) {
					boeWOLE.setAggSupplierProductSize(null);
					// With no product size, columns 8 through 16 stay unread, so index jumps by 9,
					// from 8 to 17, the QUANTITYORDERED column.
					index += 9;
				} else {
					boeWOLE.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
					boeWOLE.getAggSupplierProductSize().setSize(new SizeDefinition(rs.getLong(index++)));
					boeWOLE.getAggSupplierProductSize().getSize().setCode(rs.getString(index++));
					// Column 10 is the size description from the sub-select, attached in the
					// session language.
					boeWOLE.getAggSupplierProductSize().getSize().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
					boeWOLE.getAggSupplierProductSize().setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));
					boeWOLE.getAggSupplierProductSize().getAggSupplierProduct().setCode(rs.getString(index++));
					boeWOLE.getAggSupplierProductSize().getAggSupplierProduct().setDescription(rs.getString(index++));
					long supplierModelID = rs.getLong(index++);
					
					if(rs.wasNull()) {
						boeWOLE.getAggSupplierProductSize().getAggSupplierProduct().setSupplierModel(null);
						// Skips the model code and description, columns 15 and 16, so the next
						// read is column 17.
						index++;
						index++;
					} else {
						boeWOLE.getAggSupplierProductSize().getAggSupplierProduct().setSupplierModel(new SupplierModel(supplierModelID));
						boeWOLE.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().setCode(rs.getString(index++));
						boeWOLE.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().setDescription(rs.getString(index ++));
					}
				}
				boeWOLE.setQuantityOrdered(rs.getInt(index++));
				boeWOLE.setShipTo(rs.getInt(index++));
				long idShipToStockroomID = rs.getLong(index++);
				
				if(!rs.wasNull()) {
					boeWOLE.setShipToStockroom(new StockRoom(idShipToStockroomID));
					// Loads the full stockroom and then its legal entity, which is taken from the
					// stockroom after that load; these are two extra loads for each row with a
					// ship-to stockroom.
					genericLoad(boeWOLE.getShipToStockroom());
					genericLoad(boeWOLE.getShipToStockroom().getLegalEntity());
				}
				long idDelPointID = rs.getLong(index++);
				if(!rs.wasNull()) {
					DeliveryPoint deliveryPoint = pdDeliveryPoint.getDeliveryPointWithDeliveryAddressDetails(idDelPointID);
					boeWOLE.setDeliveryPoint(deliveryPoint);
				}
				
				boeWOLE.setBillToCompany(rs.getInt(index++));
				boeWOLE.setSequenceNumber(rs.getInt(index++));
				long idPOH = rs.getLong(index++);
				if(rs.wasNull()) {
					boeWOLE.setLinkedPurchaseOrder(null);
					// Without a purchase order, columns 24–27 are skipped; index ends at 28, past
					// the last column, and is reset at the next row.
					index++;
					index++;
					index++;
					index++;
				} else {
					boeWOLE.setLinkedPurchaseOrder(new DTOPurchaseOrderPriorityInfo(idPOH));
					boeWOLE.getLinkedPurchaseOrder().setPurchaseOrderNumber(rs.getLong(index++));
					// The status text is wrapped in a DescriptionObject for the session language
					// and immediately read back as a plain string.
					DescriptionObject statusDescription = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
					boeWOLE.getLinkedPurchaseOrder().setStatus(statusDescription.getDescription());
					boeWOLE.getLinkedPurchaseOrder().setPriorityCode(rs.getString(index++));
					boeWOLE.getLinkedPurchaseOrder().setPriorityPurchaseCategory(rs.getInt(index++));
				}
				result.add(boeWOLE);
			}
			// Returned from inside the try; the null at the end is reached only if the handler
			// returns instead of throwing.
			return result;
		} catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Lists the executions of one back order that have execution type 1, each with its supplier,
	 * the supplier's supplying stockroom and any linked purchase order. The stockroom comes from
	 * an inner comma join through SUPPLYINGSTOCKROOM_ID, so executions whose supplier has no
	 * supplying stockroom drop out of the result. Unlike the external variant, the error code is
	 * read and the ship-to stockroom stays an ID-only shell.
	 */
	@Override
	public ArrayList<BackOrderExecutionWOLE> getBOExecutionWOLECollectionForInternalSupplier(SelectionCriteria conditions) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Column positions: 1–6 execution and supplier, 7–9 supplying stockroom, 10–16
			// execution fields, 17–21 purchase order; several purchase order links for one
			// execution again yield several rows.
			String sqlStatement =
				"select BOE.BACKORDEREXECUTIONWOLE_ID, " +
				"       BOE.SYSTEMUSER_ID, " +
				"       BOE.TIMESTAMP, " +
				"       BOE.SUPPLIER_ID, " +
				"       SUPP.SUPPLIERNUMBER, " +
				"       SUPP.NAME, " +
				"       S.STOCKROOM_ID, " +
				"       S.CODE, " +
				"       S.NAME, " +
				"       BOE.QUANTITYORDERED, " +
				"       BOE.ERRORCODE, " +
				"       BOE.SHIPTO, " +
				"       BOE.SHIPTOSTOCKROOM_ID, " +
				"       BOE.DELIVERYPOINT_ID, " +

				"       BOE.BILLTOCOMPANY, " +

				"		BOE.SEQUENCENUMBER, " +
				"       POH.PURCHASEORDERHEADER_ID, " +
				"       POH.PURCHASEORDERNUMBER, " +
									   getCFsDescriptionSubSelect("POH.STATUS_ID", "STATUS") +
				",       OP.PRIORITYCODE, " +
				"       OP.PURCHASECATEGORY " +
				"  from BACKORDEREXECUTIONWOLE BOE " +
				"  left join BACKORDERPURCHASEORDERWOLE BOPOE " +
				"    on BOE.BACKORDEREXECUTIONWOLE_ID = BOPOE.BACKORDEREXECUTIONWOLE_ID " +
				"  left join PURCHASEORDERLINEDETAIL POLD " +
				"    on BOPOE.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID " +
				"  left join PURCHASEORDERLINE POL " +
				"    on POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID " +
				"  left join PURCHASEORDERHEADER POH " +
				"    on POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID " +
				"  left join ORDERPRIORITY OP " +
				"    on POH.ORDERPRIORITY_ID = OP.ORDERPRIORITY_ID " +
				"       , STOCKROOM S, SUPPLIER SUPP " +
				" where BOE.SUPPLIER_ID = SUPP.SUPPLIER_ID " +
				"   and SUPP.SUPPLYINGSTOCKROOM_ID = S.STOCKROOM_ID " +
				"   and BOE.EXECUTIONTYPE = ? " +
				"   and BOE.BACKORDERWOLE_ID = ? ";

			SelectionCriteria.ConditionObject co = null;
			long boWOLEID = -1;
			co = conditions.getConditionForField("backorderwol_id");
			
			// The back order ID comes from the backorderwol_id condition, which is removed from
			// the criteria; -1 is bound when it is absent.
			if(conditions != null && co != null) {
				boWOLEID = ((Long)co.value).longValue();
				conditions.removeCondition(co);
			}
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// Three parameters: the language for the status sub-select, execution type 1, and the
			// back order ID.
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, 1L);
			stmt.setLong(index++, boWOLEID);

			rs = stmt.executeQuery();
			ArrayList<BackOrderExecutionWOLE> result = new ArrayList<BackOrderExecutionWOLE>();
			while(rs.next()) {
				index = 1;
				
				BackOrderExecutionWOLE boeWOLE = new BackOrderExecutionWOLE(rs.getLong(index++));
				boeWOLE.setSystemUserID(rs.getLong(index++));
				boeWOLE.setTimestamp(rs.getTimestamp(index++));
				boeWOLE.setSupplier(new Supplier(rs.getLong(index++)));
				boeWOLE.getSupplier().setSupplierNumber(rs.getInt(index++));
				boeWOLE.getSupplier().setName(rs.getString(index++));
				boeWOLE.getSupplier().setSupplyingStockroom(new StockRoom(rs.getInt(index++)));
				boeWOLE.getSupplier().getSupplyingStockroom().setCode(rs.getString(index++));
				boeWOLE.getSupplier().getSupplyingStockroom().setName(rs.getString(index++));
				boeWOLE.setQuantityOrdered(rs.getInt(index++));
				boeWOLE.setErrorCode(rs.getInt(index++));
				boeWOLE.setShipTo(rs.getInt(index++));
				// A NULL ship-to stockroom leaves the setter uncalled; a present one becomes an
				// ID-only StockRoom, without the extra loads the external variant makes.
				long idShipToStockroomID = rs.getLong(index++);
				if(!rs.wasNull())
					boeWOLE.setShipToStockroom(new StockRoom(idShipToStockroomID));
				long idDelPointID = rs.getLong(index++);
				if(!rs.wasNull()) {
					DeliveryPoint deliveryPoint = pdDeliveryPoint.getDeliveryPointWithDeliveryAddressDetails(idDelPointID);
					boeWOLE.setDeliveryPoint(deliveryPoint);
				}
				
				boeWOLE.setBillToCompany(rs.getInt(index++));
				boeWOLE.setSequenceNumber(rs.getInt(index++));
				long idPOH = rs.getLong(index++);
				if(rs.wasNull()) {
					boeWOLE.setLinkedPurchaseOrder(null);
					// No purchase order, so columns 18–21 are skipped; index is reset for each
					// row, so the position past the end is never read.
					index++;
					index++;
					index++;
					index++;
				} else {
					boeWOLE.setLinkedPurchaseOrder(new DTOPurchaseOrderPriorityInfo(idPOH));
					boeWOLE.getLinkedPurchaseOrder().setPurchaseOrderNumber(rs.getLong(index++));
					DescriptionObject statusDescription = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
					boeWOLE.getLinkedPurchaseOrder().setStatus(statusDescription.getDescription());
					boeWOLE.getLinkedPurchaseOrder().setPriorityCode(rs.getString(index++));
					boeWOLE.getLinkedPurchaseOrder().setPriorityPurchaseCategory(rs.getInt(index++));
				}
				result.add(boeWOLE);
			}
			return result;
		} catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Totals QUANTITYORDERED over one back order's executions of one type; for example, two rows
	 * of 5 and 3 give 8. With no matching rows SUM yields NULL, which getInt turns into 0, and the
	 * int is widened to long.
	 */
	@Override
	public long getQtyForBackOrder(long backOrderWOLEID, int type) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long qty = 0;

		try {
			String sqlStatement = "select sum(BOEWOLE.QUANTITYORDERED) \n" +
								  "  from BACKORDEREXECUTIONWOLE BOEWOLE \n" +
								  " where BOEWOLE.BACKORDERWOLE_ID = ? \n" +
								  "   and BOEWOLE.EXECUTIONTYPE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderWOLEID);
			stmt.setInt(index++, type);

			rs = stmt.executeQuery();
			if(rs.next())
				qty = rs.getInt(1);

		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return qty;
	}

	/**
	 * Returns the ID of an execution for this back order and supplier, or -1 when none exists. The
	 * query has no ordering, so when several executions match, which one comes back is not fixed.
	 */
	@Override
	public long getBOExecutionForWOLEAndSupplier(long backOrderWOLEID, long supplierID) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long boExecutionID = -1;

		try {
			String sqlStatement = "select BOE.BACKORDEREXECUTIONWOLE_ID \n" +
								  "  from BACKORDEREXECUTIONWOLE BOE \n" +
								  " where BOE.BACKORDERWOLE_ID = ? \n" +
								  "   and BOE.SUPPLIER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderWOLEID);
			// index is 2 here after the post-increment above, so supplierID binds the second
			// placeholder.
			stmt.setLong(index, supplierID);

			rs = stmt.executeQuery();

			if(rs.next())
				boExecutionID = rs.getLong(1);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return boExecutionID;
	}

	/**
	 * Next sequence number is the back order's highest SEQUENCENUMBER plus one, so a highest value
	 * of 4 gives 5. A back order with no executions makes MAX return NULL, read as 0, so the first
	 * number is 1.
	 */
	@Override
	public int getNextBOExecutionSequence(long backOrderWOLEID) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int sequencenumber = 1;

		try {
			String sqlStatement = " select max(BOE.SEQUENCENUMBER) \n" +
								  "   from BACKORDEREXECUTIONWOLE BOE \n" +
								  "  where BOE.BACKORDERWOLE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderWOLEID);

			rs = stmt.executeQuery();
			if(rs.next()) {
				sequencenumber = rs.getInt(1) + 1;
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sequencenumber;
	}

	/**
	 * Adds quantity to the stored QUANTITYORDERED rather than replacing it, so a negative value
	 * lowers it: 10 with 3 becomes 13, with -4 becomes 6. The session user and current time are
	 * stamped, and the rows affected are not checked.
	 */
	@Override
	public void updateBOEWOLEQuantity(long boeWOLEID, int quantity) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = "update BACKORDEREXECUTIONWOLE BOEWOLE \n" +
								   "   set BOEWOLE.QUANTITYORDERED = BOEWOLE.QUANTITYORDERED + ?, \n" +
								   "       BOEWOLE.SYSTEMUSER_ID   = ?, \n" +
								   "       BOEWOLE.TIMESTAMP       = ? \n" +
								   " where BOEWOLE.BACKORDEREXECUTIONWOLE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt(index++, quantity);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, boeWOLEID);

			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * True when at least one BACKORDERREQUISITIONWOLE row references the execution. COUNT always
	 * returns exactly one row, so next is called without checking its result.
	 */
	@Override
	public boolean isBOEWOLELinkedToPurchaseRequisition(long backOrderExecutionWOLEID) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			String sqlStatement = " select count(1) \n" +
								  "  from BACKORDEREXECUTIONWOLE BOE, BACKORDERREQUISITIONWOLE BOR \n"+
								  " where BOE.BACKORDEREXECUTIONWOLE_ID = BOR.BACKORDEREXECUTIONWOLE_ID \n"+
								  "   and BOE.BACKORDEREXECUTIONWOLE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderExecutionWOLEID);

			rs = stmt.executeQuery();
			rs.next();
			result = rs.getInt(1) > 0;
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	/**
	 * Same check against BACKORDERPURCHASEORDERWOLE: true when any purchase order link row
	 * references the execution.
	 */
	@Override
	public boolean isBOEWOLELinkedToPurchaseOrder(long backOrderExecutionWOLEID) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			String sqlStatement = " select COUNT(1) \n" +
								  "  from BACKORDEREXECUTIONWOLE BOE, BACKORDERPURCHASEORDERWOLE BPO \n"+
								  " where BOE.BACKORDEREXECUTIONWOLE_ID = BPO.BACKORDEREXECUTIONWOLE_ID \n"+
								  "   and BOE.BACKORDEREXECUTIONWOLE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderExecutionWOLEID);

			rs = stmt.executeQuery();
			rs.next();
			result = rs.getInt(1) > 0;
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	/**
	 * Joins work order lines, their emblems, back orders, executions and requisition links, and
	 * returns true if at least one row exists for the work order; no row means false.
	 */
	@Override
	public boolean existsBackOrderExecutionWOLEOnPurchaseRequisitionForWO(long woID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			String sqlStatement = "select 1\n" +
								   "  from WORKORDERLINE            WOL, \n" +
								   "       WORKORDERLINEEMBLEM      WOLE, \n" +
								   "       BACKORDERWOLE            BOWOLE, \n" +
								   "       BACKORDEREXECUTIONWOLE   BOEE, \n" +
								   "       BACKORDERREQUISITIONWOLE BORWOLE \n" +
								   " where WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID \n" +
								   "   and WOLE.WORKORDERLINEEMBLEM_ID = BOWOLE.WORKORDERLINEEMBLEM_ID \n" +
								   "   and BOWOLE.BACKORDERWOLE_ID = BOEE.BACKORDERWOLE_ID \n" +
								   "   and BOEE.BACKORDEREXECUTIONWOLE_ID = BORWOLE.BACKORDEREXECUTIONWOLE_ID \n" +
								   "   and WOL.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, woID);
			rs = stmt.executeQuery();
			
			result = rs.next();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	/**
	 * Returns the ordered quantity of one execution, or 0 when the ID has no row.
	 */
	@Override
	public int getQtyOnBackOrderExecutionWOLE(long backOrderExecutionID) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int qty = 0;

		try {
			String sqlStatement = "select BOE.QUANTITYORDERED \n" +
								  "  from BACKORDEREXECUTIONWOLE BOE \n" +
								  " where BOE.BACKORDEREXECUTIONWOLE_ID = ? \n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderExecutionID);

			rs = stmt.executeQuery();
			if(rs.next())
				qty = rs.getInt(1);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return qty;
	}
	
	/**
	 * Get the back order executions for a purchase requisition
	 * @param purchaseRequisitionID
	 * @return List of BackOrderExecutionWOLE
	 * @throws ServerArchipelException
	 */
	@Override
	public List<BackOrderExecutionWOLE> getBOExecutionForPurchaseRequisition(long purchaseRequisitionID) throws ServerArchipelException {
		// Objects are built with only the ID, parent back order, supplier, product size and both
		// quantities, ordered by back order ID.
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BackOrderExecutionWOLE> boeList = new ArrayList<BackOrderExecutionWOLE>();

		try {
			String sqlStatement = "select BOE.BACKORDEREXECUTIONWOLE_ID, \n" +
								   "       BOE.BACKORDERWOLE_ID, \n" +
								   "        BOE.SUPPLIER_ID, \n" +
								   "       BOE.AGGSUPPLIERPRODUCTSIZE_ID, \n" +
								   "       BOE.QUANTITYORDERED, \n" +
								   "       BOE.QUANTITYFILLED \n" +
								   "  from BACKORDEREXECUTIONWOLE BOE, BACKORDERREQUISITIONWOLE BOR \n" +
								   " where BOE.BACKORDEREXECUTIONWOLE_ID = BOR.BACKORDEREXECUTIONWOLE_ID \n" +
								   "   and BOR.PURCHASEREQUISITION_ID = ? \n" +
								   " order by BOE.BACKORDERWOLE_ID ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, purchaseRequisitionID);

			rs = stmt.executeQuery();
			
			while(rs.next()) {
				index = 1;
				BackOrderExecutionWOLE boe = new BackOrderExecutionWOLE(rs.getLong(index++));
				boe.setBackOrderWOLE(new BackOrderWOLE(rs.getLong(index++)));
				boe.setSupplier(new Supplier(rs.getLong(index++)));
				// No wasNull check here: the product size object is always created, with ID 0 when
				// the column is NULL.
				boe.setAggSupplierProductSize(new AggSupplierProductSize(rs.getLong(index++)));
				boe.setQuantityOrdered(rs.getInt(index++));
				boe.setQuantityFilled(rs.getInt(index++));
				boeList.add(boe);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return boeList;
	}
	
	/**
	 * Delete all the back order executions linked to a purchase requisition
	 * @param purchaseRequisitionID
	 * @throws ServerArchipelException
	 */
	@Override
	public void deleteBackOrderExecutionsLinkedToPREQ(long purchaseRequisitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// Deletes the execution rows whose IDs appear in the requisition's
			// BACKORDERREQUISITIONWOLE links; this statement leaves the link rows themselves in
			// place.
			String sqlStatement = " delete from BACKORDEREXECUTIONWOLE BOE \n" +
								  " where BOE.BACKORDEREXECUTIONWOLE_ID in \n" +
								  "       (select BOR.BACKORDEREXECUTIONWOLE_ID \n" +
								  "          from BACKORDERREQUISITIONWOLE BOR \n" +
								  "         where BOR.PURCHASEREQUISITION_ID = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseRequisitionID);

			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Retrieve the not filled back order executions for a purchase order 
	 * @param purchaseOrderLineDetailID
	 * @return List<BackOrderExecutionWOLE>
	 * @throws ServerArchipelException
	 */
	@Override
	public List<BackOrderExecutionWOLE> getBOExecutionsForPOLD(long purchaseOrderLineDetailID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BackOrderExecutionWOLE> boeList = new ArrayList<BackOrderExecutionWOLE>();

		try {
			// Status IDs for the three work order codes are looked up in the session locale and
			// bound into the IN list below, so only executions on work orders in those statuses
			// are returned.
			long woStatusNew = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
			long woStatusInProgress = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			long woStatusInProgressWithPriority = AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale());
			// Keeps only executions with quantity still outstanding, where QUANTITYORDERED minus
			// QUANTITYFILLED is above 0: 10 ordered and 4 filled is kept, 10 and 10 is dropped.
			// Rows come out with the latest needed date first, then the highest work order number.
			String sqlStatement = "select BOE.BACKORDEREXECUTIONWOLE_ID, \n" + 
								   "       BOE.BACKORDERWOLE_ID, \n" + 
								   "       BOE.EXECUTIONTYPE, \n" +
								   "       BOE.SUPPLIER_ID, \n" + 
								   "       BOE.SHIPTO, \n" +
								   "       BOE.SHIPTOSTOCKROOM_ID, \n" + 
								   "       BOE.DELIVERYPOINT_ID, \n" +
								   "       BOE.QUANTITYORDERED, \n" + 
								   "       BOE.AGGSUPPLIERPRODUCTSIZE_ID, \n" +
								   "       BOE.BILLTOCOMPANY, \n" +
								   "       BOE.QUANTITYFILLED \n" +
								   "  from WORKORDER                  WO, \n" +
								   "       WORKORDERLINE              WOL, \n" +
								   "       WORKORDERLINEEMBLEM        WOLE, \n" +
								   "       BACKORDERWOLE              BO, \n" +
								   "       BACKORDEREXECUTIONWOLE     BOE, \n" +
								   "       BACKORDERPURCHASEORDERWOLE BOPO \n" +
								   " where WO.WORKORDER_ID = WOL.WORKORDER_ID \n" +
								   "   and WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID \n" +
								   "   and WOLE.WORKORDERLINEEMBLEM_ID = BO.WORKORDERLINEEMBLEM_ID \n" +
								   "   and BO.BACKORDERWOLE_ID = BOE.BACKORDERWOLE_ID \n" +
								   "   and BOE.BACKORDEREXECUTIONWOLE_ID = BOPO.BACKORDEREXECUTIONWOLE_ID \n" +
								   "   and BOPO.PURCHASEORDERLINEDETAIL_ID = ? \n" + 
								   "   and BOE.QUANTITYORDERED - BOE.QUANTITYFILLED > 0 \n" +
								   "   and WO.ORIGIN <> ? \n" +
								   "   and WO.STATUS_ID in (?, ?, ?) \n" +
								   " order by WO.NEEDEDDATE desc, WO.WORKORDERNUMBER desc ";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, purchaseOrderLineDetailID);
			// Bound to the WO.ORIGIN <> ? test, so work orders with this origin value are
			// excluded.
			stmt.setInt(index++, 12);
			stmt.setLong(index++, woStatusNew);
			stmt.setLong(index++, woStatusInProgress);
			stmt.setLong(index++, woStatusInProgressWithPriority);
			
			rs = stmt.executeQuery();

			while(rs.next()) {
				index = 1;
				BackOrderExecutionWOLE boe = new BackOrderExecutionWOLE(rs.getLong(index++));
				boe.setBackOrderWOLE(new BackOrderWOLE(rs.getLong(index++)));
				boe.setExecutionType(rs.getInt(index++));
				boe.setSupplier(new Supplier(rs.getLong(index++)));
				boe.setShipTo(rs.getInt(index++));
				long shipToStockroomID = rs.getLong(index++);
				if(rs.wasNull()) {
					boe.setShipToStockroom(null);
				} else {
					boe.setShipToStockroom(new StockRoom(shipToStockroomID));
				}
				// Here a NULL delivery point is set to null explicitly, unlike loadAll, which
				// leaves the setter uncalled.
				long deliveryPointID = rs.getLong(index++);
				if(rs.wasNull()) {
					boe.setDeliveryPoint(null);
				} else {
					boe.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
				}
				boe.setQuantityOrdered(rs.getInt(index++));
				long aggSupplierProductSizeID = rs.getLong(index++);
				if(rs.wasNull()) {
					boe.setAggSupplierProductSize(null);
				} else {
					boe.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
				}
				boe.setBillToCompany(rs.getInt(index++));
				boe.setQuantityFilled(rs.getInt(index++));
				boeList.add(boe);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return boeList;
	}
	
	/**
	 * Same statement as updateBOEWOLEQuantity: adds the delta to the execution's QUANTITYORDERED
	 * and stamps the session user and current time.
	 */
	@Override
	public void updateBOEWOLQuantity(long boeWOLID, int quantity) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = " update BACKORDEREXECUTIONWOLE BOEWOLE \n" +
								   "   set BOEWOLE.QUANTITYORDERED = BOEWOLE.QUANTITYORDERED + ?, \n" +
								   "       BOEWOLE.SYSTEMUSER_ID   = ?, \n" +
								   "       BOEWOLE.TIMESTAMP       = ? \n" +
								   " where BOEWOLE.BACKORDEREXECUTIONWOLE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt(index++, quantity);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, boeWOLID);

			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Points every execution linked to the purchase requisition at one aggregate supplier product
	 * size and stamps each with the session user and current time. A requisition with no links
	 * updates nothing and raises no error.
	 */
	@Override
	public void updateBOEWOLESupplierProductSize(long purchaseRequisitionID, long aggSupplierProductSizeID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = "update BACKORDEREXECUTIONWOLE BOEWOLE \n" +
								   "   set BOEWOLE.AGGSUPPLIERPRODUCTSIZE_ID = ?, \n" +
								   "       BOEWOLE.SYSTEMUSER_ID             = ?, \n" +
								   "       BOEWOLE.TIMESTAMP                 = ? \n" +
								   " where BOEWOLE.BACKORDEREXECUTIONWOLE_ID in \n" +
								   "       (select BOE.BACKORDEREXECUTIONWOLE_ID \n" +
								   "          from BACKORDEREXECUTIONWOLE BOE, BACKORDERREQUISITIONWOLE BORE \n" +
								   "         where BOE.BACKORDEREXECUTIONWOLE_ID = BORE.BACKORDEREXECUTIONWOLE_ID \n" +
								   "           and BORE.PURCHASEREQUISITION_ID = ? ) ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, aggSupplierProductSizeID);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, purchaseRequisitionID);
			
			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
