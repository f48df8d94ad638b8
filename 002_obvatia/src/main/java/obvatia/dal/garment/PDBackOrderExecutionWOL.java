/*
 * Reads and writes rows of the BACKORDEREXECUTIONWOL table and turns them into
 * BackOrderExecutionWOL objects, as a child repository whose parent key is BACKORDERWOL_ID. The
 * constructor hands the insert, update and delete SQL to PDPOChild, and the create and store calls
 * reach createOrStore, which binds one object's fields in the column order of those statements.
 * The other methods run targeted queries or updates that join the back order, work order and
 * purchase order tables, on the connection returned by Transaction.getConnection. Failures go to
 * ExceptionHandlerServer.handle, and statements and result sets are closed in finally blocks
 * through DbUtils.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrderLine;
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
import obvatia.dto.garment.DTOReplenishmentPurchaseOrderLineDetail;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository; the type argument ties the PDPOChild base to
 * BackOrderExecutionWOL rows.
 */
@Repository
public class PDBackOrderExecutionWOL extends PDPOChild<BackOrderExecutionWOL> 
                                     implements IPDBackOrderExecutionWOL
{       
    /**
     * Delivery point repository used by both supplier collection queries to load each delivery
     * point with its address details; it must be non-null by the time either query meets a row
     * with a DELIVERYPOINT_ID.
     */
    private IPDDeliveryPoint pdDeliveryPoint;
    
	/**
	 * Passes the insert, update and delete SQL to the base class, which is why those builders are
	 * static: they are called inside the super call, before the instance exists.
	 */
	public PDBackOrderExecutionWOL()
	{
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		// REMOVE_ALL deletes every execution of one parent back order, matching rows by
		// BACKORDERWOL_ID.
		REMOVE_ALL = getSQLRemoveAll();
	}

	/**
	 * Loads every execution of one parent back order, highest sequence number first. Column 1 is
	 * the ID, and the loop then reads columns 2 to 14 with a pre-incremented index, so the setter
	 * order must follow the select list of getSQLSelectAll. That list has no QUANTITYFILLED, so
	 * objects built here carry no filled quantity from the database, unlike loadInfo.
	 */
	@Override
	public ArrayList<BackOrderExecutionWOL> loadAll(long parentID) throws ServerArchipelException 
	{
		//Crea la connessione al DBMS e setta la transazione
		Connection con = Transaction.getConnection();

		//Setta i PrepareStatement e il ResultSet
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		
		//Collezione di oggetti da restituire
		ArrayList<BackOrderExecutionWOL> al = null;
		
		try
		{
			//Istruzione SQL per restituire tutti gli oggetti
			String loadAll = getSQLSelectAll();
			// The base query ends in where 0=0 so the parent filter can be appended with AND;
			// ORDER BY SEQUENCENUMBER DESC returns sequences 3, 2, 1 in that order.
			loadAll = loadAll.concat(" AND BACKORDERWOL_ID = ? ORDER BY SEQUENCENUMBER DESC ");

			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong (1, parentID);
			rs = stmtLoadAll.executeQuery();
			// The list is created only after the query has run, so if
			// ExceptionHandlerServer.handle returns instead of throwing, a failure before this
			// point leaves al null for the caller.
			al = new ArrayList<BackOrderExecutionWOL>();
			
			//Scorre le righe di rs e aggiunge i valori restituiti alla Collection
			while (rs.next())
			{
				// index starts at 1 and is pre-incremented, so the first read below is column 2,
				// BACKORDERWOL_ID.
				long id = rs.getLong(1); int index = 1;
					
				BackOrderExecutionWOL backorderexecutionwol = new BackOrderExecutionWOL(id);
				backorderexecutionwol.setBackOrderWOL(new BackOrderWOL(rs.getLong(++index)));
				backorderexecutionwol.setExecutionType(rs.getInt(++index));
				backorderexecutionwol.setSupplier(new Supplier(rs.getLong(++index)));
				backorderexecutionwol.setShipTo(rs.getInt(++index));
		
				// getLong returns 0 for SQL NULL, so wasNull decides the case: an absent stockroom
				// stays null instead of becoming a StockRoom with ID 0.
				long id3 = rs.getLong (++index);
				if (rs.wasNull()) {
					backorderexecutionwol.setShipToStockroom(null);
				} else {
					backorderexecutionwol.setShipToStockroom(new StockRoom(id3));
				}
				
				backorderexecutionwol.setQuantityOrdered(rs.getInt(++index));
	            backorderexecutionwol.setSequenceNumber(rs.getInt(++index));
	            backorderexecutionwol.setErrorCode(rs.getInt(++index));
	            backorderexecutionwol.setSystemUserID(rs.getLong(++index));
	            // SYSTEMUSER_ID and TIMESTAMP are the audit pair that createOrStore and each
	            // update method in this class rewrite on every write.
	            backorderexecutionwol.setTimestamp(rs.getTimestamp(++index));
	            long id4 = rs.getLong (++index);
	            
	            if (rs.wasNull()) {
	            	backorderexecutionwol.setAggSupplierProductSize(null);
	            } else {
	            	backorderexecutionwol.setAggSupplierProductSize(new AggSupplierProductSize(id4));
	            }

	            backorderexecutionwol.setBillToCompany(rs.getInt(++index));
	            
	            // When DELIVERYPOINT_ID is NULL no setter is called, so the delivery point keeps
	            // whatever the freshly constructed object holds.
	            long idDelPoint = rs.getLong(++index);
	            if (!rs.wasNull()) {
	            	backorderexecutionwol.setDeliveryPoint(new DeliveryPoint(idDelPoint));
	            }
	            
	            al.add(backorderexecutionwol);
			}
		}
		catch(Exception e) { ExceptionHandlerServer.handle(e); }
		finally { DbUtils.close(rs, stmtLoadAll); }
			
		return al;
	}

	/**
	 * Refreshes the passed object in place from the row with its own ID; unlike loadAll it also
	 * reads QUANTITYFILLED, the fifteenth column. A missing row raises an SQLException carrying
	 * ExceptionHandlerServer.NO_DATA_FOUND, which reaches the handler like any other failure.
	 */
	@Override
	public void loadInfo(BackOrderExecutionWOL backorderexecutionwol) throws ServerArchipelException
	{
		//Index per i PreparedStatement
		int index = 1;
		
		//Crea la connessione al DBMS e setta la transazione
		Connection con = Transaction.getConnection();

		//Setta i PrepareStatement e il ResultSet
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong (1, backorderexecutionwol.getID());

			index++;

			rs = stmt.executeQuery();

			if (rs.next())
			{
				// Column 1 repeats the ID the object already has, so reading starts at column 2
				// with a post-incremented index; this reset also overrides the earlier increment.
				index = 2;
				
				backorderexecutionwol.setBackOrderWOL(new BackOrderWOL(rs.getLong(index++)));
				backorderexecutionwol.setExecutionType(rs.getInt(index++));
				backorderexecutionwol.setSupplier(new Supplier(rs.getLong(index++)));
				backorderexecutionwol.setShipTo(rs.getInt(index++));
		
				long id6 = rs.getLong (index++);
				if (rs.wasNull()) {
					backorderexecutionwol.setShipToStockroom(null);
				} else {
					backorderexecutionwol.setShipToStockroom(new StockRoom(id6));
				}

				backorderexecutionwol.setQuantityOrdered(rs.getInt(index++));
				backorderexecutionwol.setSequenceNumber(rs.getInt(index++));
				backorderexecutionwol.setErrorCode(rs.getInt(index++));
				backorderexecutionwol.setSystemUserID(rs.getLong(index++));
				backorderexecutionwol.setTimestamp(rs.getTimestamp(index++));
        
				long id4 = rs.getLong (index++);
				if (rs.wasNull()) {
					backorderexecutionwol.setAggSupplierProductSize(null);
				} else {
					backorderexecutionwol.setAggSupplierProductSize(new AggSupplierProductSize(id4));
				}
				
				backorderexecutionwol.setBillToCompany(rs.getInt(index++));
				
				long idDelPoint = rs.getLong(index++);
				if (!rs.wasNull()) {
					backorderexecutionwol.setDeliveryPoint(new DeliveryPoint(idDelPoint));
				}
				
				// QUANTITYFILLED is the last column, 15, and is read only on this single-row path.
				backorderexecutionwol.setQuantityFilled(rs.getInt(index++));
			}
			else
			{
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}			
		catch(Exception e) { ExceptionHandlerServer.handle(e); }
		finally { DbUtils.close(rs, stmt); }
	}

	/**
	 * Binds one object to the caller's prepared insert or update statement and executes it. For
	 * create it first reserves the next table ID, stores it on the object and binds it as
	 * parameter 1, so the fields take parameters 2 to 15 in insert column order; for store the
	 * fields take 1 to 14 and the ID goes last, as parameter 15, for the WHERE clause. The back
	 * order and supplier must be non-null because their IDs are always read. Returns the new ID on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, BackOrderExecutionWOL backorderexecutionwol, long sysUserID, boolean createOperation) throws SQLException
	{
		//ID da restituire
		long id = 0;
		
		//Setta l'index per il PreparedStatement
		int index = 1;
		
		if (createOperation)
		{
	    	//Aggiunge alla PreparedStatement il nuovo oggetto da inserire nel DB
			try { id = getTableNextID(Transaction.getConnection(), "BACKORDEREXECUTIONWOL"); } catch(Exception ex) { throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); }

			// The ID is set on the object before binding, so the caller holds the new key; the row
			// itself is written only by executeUpdate below.
			backorderexecutionwol.setID(id);
	        
			stmt.setLong   (index,   backorderexecutionwol.getID());
	        index++;
		}
				
		stmt.setLong   (index++, backorderexecutionwol.getBackOrderWOL().getID());
		stmt.setInt    (index++, backorderexecutionwol.getExecutionType());
		stmt.setLong   (index++, backorderexecutionwol.getSupplier().getID());
		stmt.setInt    (index++, backorderexecutionwol.getShipTo());
				
		// Optional references are bound as NUMERIC NULL when absent, which keeps the parameter
		// count fixed at 15 whatever the object holds.
		if (backorderexecutionwol.getShipToStockroom() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, backorderexecutionwol.getShipToStockroom().getID());
		}
		
		stmt.setInt    (index++, backorderexecutionwol.getQuantityOrdered());
        stmt.setInt    (index++, backorderexecutionwol.getSequenceNumber());
        stmt.setInt    (index++, backorderexecutionwol.getErrorCode());
        // The user ID and timestamp come from the argument and the clock, not from the object, so
        // each write stamps the caller and the current time.
        stmt.setLong   (index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        
        if (backorderexecutionwol.getAggSupplierProductSize() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, backorderexecutionwol.getAggSupplierProductSize().getID());
		}
        
        stmt.setInt(index++, backorderexecutionwol.getBillToCompany());
        
        if (backorderexecutionwol.getDeliveryPoint() == null) {
        	stmt.setNull(index++, Types.NUMERIC);
        } else {
        	stmt.setLong(index++, backorderexecutionwol.getDeliveryPoint().getID());
        }
        
        stmt.setInt(index++, backorderexecutionwol.getQuantityFilled());
        
        // On update the WHERE parameter is the object's existing ID; its position after all 14 SET
        // values must match getSQLUpdate.
        if (!createOperation) { stmt.setLong(index++, backorderexecutionwol.getID()); }
        
        int rows = stmt.executeUpdate();
        
        //Se è una update che non modifica nessuna riga, il record non esiste
        if (!createOperation && rows == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }

        return id;
	}

	/**
	 * Insert path: delegates with createOperation true and returns the ID reserved inside
	 * createOrStore.
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, BackOrderExecutionWOL backorderexecutionwol, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, parentID, backorderexecutionwol, sysUserID, true);
	}

	/**
	 * Update path: delegates with createOperation false, so a missing row surfaces as the
	 * NO_DATA_FOUND SQLException and the returned 0 is dropped.
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, BackOrderExecutionWOL backorderexecutionwol, long sysUserID) throws SQLException
	{
		createOrStore(stmt, parentID, backorderexecutionwol, sysUserID, false);
	}

	/**
	 * The parent key is the ID of the linked back order, the same BACKORDERWOL_ID used by loadAll
	 * and REMOVE_ALL; the object must carry a non-null back order.
	 */
	@Override
	public long getParentID(PersistentObject po)
	{
		BackOrderExecutionWOL backorderexecutionwol = (BackOrderExecutionWOL) po;

		return backorderexecutionwol.getBackOrderWOL().getID();
	}

	/**
	 * Errors about an object are described by its toString output.
	 */
	@Override
	public String getErrorMessage(PersistentObject po)
	{
		BackOrderExecutionWOL backorderexecutionwol = (BackOrderExecutionWOL) po;
		
		return backorderexecutionwol.toString();
	}
		
    /**
     * Fills in the supplier and, when a product size is present, the size and then that size's
     * product. The size is loaded before its product reference is read from it, so the product
     * passed to the second load comes from the already loaded size.
     */
    @Override
    public void loadDetails(BackOrderExecutionWOL backorderexecutionwol) throws ServerArchipelException {
        
    	genericLoad(backorderexecutionwol.getSupplier        ());
        
        if (backorderexecutionwol.getAggSupplierProductSize() != null) {
            genericLoad(backorderexecutionwol.getAggSupplierProductSize());
            genericLoad(backorderexecutionwol.getAggSupplierProductSize().getAggSupplierProduct());
        }
    }

	/**
	 * Select list for loadAll: fourteen columns in the order loadAll reads them, ending in where
	 * 0=0 so filters can be appended with AND.
	 */
	private static String getSQLSelectAll()
	{		
		//String for SQL statement.
		return " select BACKORDEREXECUTIONWOL_ID, BACKORDERWOL_ID, EXECUTIONTYPE, SUPPLIER_ID, SHIPTO, SHIPTOSTOCKROOM_ID, QUANTITYORDERED, " +
		                "SEQUENCENUMBER, ERRORCODE, SYSTEMUSER_ID, TIMESTAMP, AGGSUPPLIERPRODUCTSIZE_ID, BILLTOCOMPANY, DELIVERYPOINT_ID " +
		       "  from BACKORDEREXECUTIONWOL " +
		       " where 0=0";		       
	}

	/**
	 * Same columns as getSQLSelectAll plus QUANTITYFILLED as column 15, filtered by the primary
	 * key.
	 */
	private static String getSQLSelectOneRecord()
	{		
		//String for SQL statement.
		return " select BACKORDEREXECUTIONWOL_ID, BACKORDERWOL_ID, EXECUTIONTYPE, SUPPLIER_ID, SHIPTO, SHIPTOSTOCKROOM_ID, QUANTITYORDERED, " +
		                "SEQUENCENUMBER, ERRORCODE,  SYSTEMUSER_ID, " +
		                "        TIMESTAMP, AGGSUPPLIERPRODUCTSIZE_ID, BILLTOCOMPANY, DELIVERYPOINT_ID, QUANTITYFILLED" +
		       "  from BACKORDEREXECUTIONWOL " +
		       " where BACKORDEREXECUTIONWOL_ID = ? ";		       
	}

	/**
	 * Fifteen columns with the ID first; getParams(15) supplies the placeholders, and
	 * createOrStore binds them in this order.
	 */
	private static String getSQLInsert()
	{
		// String for SQL statement
		return " insert into BACKORDEREXECUTIONWOL  (BACKORDEREXECUTIONWOL_ID, BACKORDERWOL_ID, EXECUTIONTYPE, SUPPLIER_ID, SHIPTO, " +
		            "SHIPTOSTOCKROOM_ID, QUANTITYORDERED, SEQUENCENUMBER, ERRORCODE, SYSTEMUSER_ID, TIMESTAMP, " +
		            "  AGGSUPPLIERPRODUCTSIZE_ID, BILLTOCOMPANY, DELIVERYPOINT_ID, QUANTITYFILLED) " +
		       " values ( " + getParams(15) + " )";
	}
	
	/**
	 * Fourteen SET columns followed by the key in the WHERE clause, giving 15 parameters in the
	 * order createOrStore binds for store.
	 */
	private static String getSQLUpdate()
	{		
		// String for SQL statement 
		return " update BACKORDEREXECUTIONWOL  set " + " BACKORDERWOL_ID = ?, EXECUTIONTYPE = ?, SUPPLIER_ID = ?, SHIPTO = ?, " +
		            "SHIPTOSTOCKROOM_ID = ?, QUANTITYORDERED = ?, SEQUENCENUMBER = ?, ERRORCODE = ?, SYSTEMUSER_ID = ?, " +
		            "      TIMESTAMP = ?, AGGSUPPLIERPRODUCTSIZE_ID = ?, BILLTOCOMPANY = ?, DELIVERYPOINT_ID = ?, QUANTITYFILLED = ? " +
		       " where BACKORDEREXECUTIONWOL_ID = ? ";
	}

	/**
	 * Single-row delete by primary key, handed to PDPOChild by the constructor.
	 */
	private static String getSQLDelete()
	{		
		//String for delete statement
		return " delete from BACKORDEREXECUTIONWOL where BACKORDEREXECUTIONWOL_ID = ? "; 
	}

	private static String getSQLRemoveAll()
	{	
		return " delete from BACKORDEREXECUTIONWOL where BACKORDERWOL_ID = ? ";
	}

	//Istruzione sql di lock e getupdate info
	private static String getLockAndGetUpdateInfo()
	{		
		//String for SQL statement.
		return " select SYSTEMUSER_ID, TIMESTAMP " + 
		       "from BACKORDEREXECUTIONWOL " +
		       "where BACKORDEREXECUTIONWOL_ID = ? " +
		       "for update ";		       
	}


	//Restiruisce il campo del Database della Tabella associato alla property in ingresso
	@Override
	public String getDBColumnByProperty(String property)
	{	
		//Restituisce il riferimento alla colonna del DB e all'alias della tabella associto alla property
		
		if      (property.equals      ("executiontype"  ) ) return "BACKORDEREXECUTIONWOL.EXECUTIONTYPE";
		else if (property.equals      ("backorderwol_id") ) return "BACKORDEREXECUTIONWOL.BACKORDERWOL_ID";
		else throw new IllegalArgumentException("Wrong property : " + property);
	}


	/**
	 * Overwrites the error code of one execution and stamps the session user from getSysUserID and
	 * the current time. The affected row count is not checked, so an unknown ID changes nothing
	 * and raises nothing, unlike store.
	 */
	@Override
	public void updateBOEWOLErrorCode(long boeWOLID, int errorCode) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try
		{
			String sqlStatement = " update BACKORDEREXECUTIONWOL BOEWOL \n" +
							      "   set BOEWOL.ERRORCODE = ?, BOEWOL.SYSTEMUSER_ID = ?, BOEWOL.TIMESTAMP = ? \n" +
							      " where BOEWOL.BACKORDEREXECUTIONWOL_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt      (1, errorCode);
			stmt.setLong     (2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong     (4, boeWOLID);

			stmt.executeUpdate();
		}
		catch(Exception e) { ExceptionHandlerServer.handle(e); }
		finally { DbUtils.close(stmt); }
	}

	/**
	 * Retrieve a list of {@linkplain BackOrderExecutionWOL} objects for the given search criteria. The 
	 * BackOrderExecutionsWOL will be retrieved with following specification:
	 * <ul>
	 *  <li> getID
	 *  <li> getSystemUserID
	 *  <li> getTimestamp
	 *  <li> getSupplier<br>
	 *  <li> getSupplier.getSupplierNumber
	 *  <li> getSupplier.getName
	 *  <li> getSupplier.getDateactive
	 *  <li> getSupplier.getDateinactive
	 *  <li> getAggSupplierProductSize<br>
	 *  <li> getAggSupplierProductSize.getSize<br>
	 *  <li> getAggSupplierProductSize.getSize.getCode<br>
	 *  <li> getAggSupplierProductSize.getSize.getDescription<br>
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct<br>
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getCode<br>
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getDescription<br> 
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getSupplierModel<br> 
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getSupplierModel.getCode<br>
	 *      Obtained with: getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().getCode()
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getSupplierModel.getDescription
	 *  <li> getDeliverypoint 
	 *  <li> getQuantityOrdered
	 *  <li> getShipto
	 *  <li> getShipToStockroom<br>
	 *  <li> getShipToStockroom.getCode<br>
	 *  <li> getShipToStockroom.getName
	 *  <li> getBillToCompany<br>
	 *  <li> getLinkedPurchaseOrder<br>
	 *  <li> getLinkedPurchaseOrder.getPurchaseOrderNumber<br>
	 *  <li> getLinkedPurchaseOrder.getStatus<br>
	 *  <li> getLinkedPurchaseOrder.getPriorityCode<br>
	 *  <li> getLinkedPurchaseOrder.getPriorityPurchaseCategory<br>
	 * </ul>
	 * 
	 */
	@Override
	public ArrayList<BackOrderExecutionWOL> getBOExecutionWOLCollectionForExternalSupplier(SelectionCriteria conditions) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			// Thirty-one columns. The SUPPLIER join is inner, so executions without a matching
			// supplier are dropped; the product, model and purchase order joins are outer, so
			// their columns come back NULL when absent. Because BACKORDERPURCHASEORDERWOL is
			// outer-joined per execution, an execution linked to several purchase order line
			// details yields one row, and one object, per link.
			String sqlStatement = "select BOE.BACKORDEREXECUTIONWOL_ID, " +
					              "       BOE.SYSTEMUSER_ID, " +
					              "       BOE.TIMESTAMP, " +
					              "       BOE.SUPPLIER_ID, " +
					              "       S.SUPPLIERNUMBER, " +
					              "       S.NAME, " +
					              "       S.DATEACTIVE, " +
					              "       S.DATEINACTIVE, " +
					              "       AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID, " +
					              "      SD.SIZEDEFINITION_ID, " +
					              "       SD.CODE, " + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
					              "       AGGSP.AGGSUPPLIERPRODUCT_ID, " +
					              "      AGGSP.CODE, " +
					              "       AGGSP.DESCRIPTION, " +
					              "       SM.SUPPLIERMODEL_ID, " +
					              "      SM.CODE, " +
					              "       SM.DESCRIPTION, " +
					              "       BOE.QUANTITYORDERED, " +
					              "       BOE.SHIPTO, " + 
					              "       BOE.SHIPTOSTOCKROOM_ID, " +
					              "       BOE.DELIVERYPOINT_ID, " +
					              "       BOE.BILLTOCOMPANY, " +
					              "      AGGSP.CODEUNIQUELY, " +
					              "      AGGSP.PREWASH, " +
					              "       BOE.SEQUENCENUMBER, " +
					              "       POH.PURCHASEORDERHEADER_ID, " +
					              "       POH.PURCHASEORDERNUMBER, " + getCFsDescriptionSubSelect("POH.STATUS_ID", "STATUS") + ", " +
					              "       OP.PRIORITYCODE, " +
					              "       OP.PURCHASECATEGORY " +
					              " from BACKORDEREXECUTIONWOL BOE " +
					              " inner join SUPPLIER S " +
					              "    on BOE.SUPPLIER_ID = S.SUPPLIER_ID " +
					              "  left join AGGSUPPLIERPRODUCTSIZE AGGSPS " +
					              "    on BOE.AGGSUPPLIERPRODUCTSIZE_ID = AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID " +
					              "  left join SIZEDEFINITION SD " +
					              "    on AGGSPS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
					              "  left join AGGSUPPLIERPRODUCT AGGSP " +
					              "    on AGGSPS.AGGSUPPLIERPRODUCT_ID = AGGSP.AGGSUPPLIERPRODUCT_ID " +
					              "  left join SUPPLIERMODEL SM " +
					              "    on AGGSP.SUPPLIERMODEL_ID = SM.SUPPLIERMODEL_ID " +
					              "  left join BACKORDERPURCHASEORDERWOL BOPO " +
					              "    on BOE.BACKORDEREXECUTIONWOL_ID = BOPO.BACKORDEREXECUTIONWOL_ID " +
					              "  left join PURCHASEORDERLINEDETAIL POLD " +
					              "    on BOPO.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID " +
					              "  left join PURCHASEORDERLINE POL " +
					              "    on POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID " +
					              "  left join PURCHASEORDERHEADER POH " +
					              "    on POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID " +
					              "  left join ORDERPRIORITY OP " +
					              "    on POH.ORDERPRIORITY_ID = OP.ORDERPRIORITY_ID " +
					              " where BOE.EXECUTIONTYPE = ? " +
					              "  and  BOE.BACKORDERWOL_ID = ? ";
			
			// Conditions
			SelectionCriteria.ConditionObject co = null;
			// Only the backorderwol_id condition is read, and it is removed from the caller's
			// criteria object. Without it, -1 is bound, which matches only executions whose parent
			// ID is -1.
			long boWOLID = -1L;
			
			co = conditions.getConditionForField("backorderwol_id");
			if (co != null) {
				// The condition value must be a Long; the cast unboxes it, so a null value fails
				// here.
				boWOLID = (Long)co.value;
				conditions.removeCondition(co);
			}
			 
			stmt = con.prepareStatement(sqlStatement);

			int i = 1;
			// Parameters 1 and 2 receive the session language ID: each of the two description
			// sub-selects, for size and for status, contributes one placeholder in select-list
			// order, ahead of the two in the WHERE clause.
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());
			// Execution type 0 selects the rows this query returns; the internal-supplier query
			// binds 1 instead.
			stmt.setInt (i++, 0);
			stmt.setLong(i++, boWOLID);
			
			rs = stmt.executeQuery();

			ArrayList<BackOrderExecutionWOL> result = new ArrayList<BackOrderExecutionWOL>();

			BackOrderExecutionWOL boeWOL;

			while (rs.next()) {

				// index restarts for each row; the skips below keep it on the fixed column
				// positions whichever outer joins returned NULL.
				int index = 1;
				
				boeWOL = new BackOrderExecutionWOL(rs.getLong(index++));
				boeWOL.setSystemUserID(rs.getLong(index++));
				boeWOL.setTimestamp(rs.getTimestamp(index++));
				
				boeWOL.setSupplier(new Supplier(rs.getLong(index++)));
				boeWOL.getSupplier().setSupplierNumber(rs.getInt(index++));
				boeWOL.getSupplier().setName(rs.getString(index++));
				boeWOL.getSupplier().setDateactive(rs.getDate(index++));
				boeWOL.getSupplier().setDateinactive(rs.getDate(index++));

		        long id1 = rs.getLong (index++);
		        
	            // With no product size, the nine size, product and model columns 10 to 18 are
	            // skipped, so index moves from 10 to 19, QUANTITYORDERED.
	            if (rs.wasNull()) {
	            	boeWOL.setAggSupplierProductSize(null);
	            	index += 9;
	            } else {
	            	boeWOL.setAggSupplierProductSize(new AggSupplierProductSize(id1));
	            	
	            	boeWOL.getAggSupplierProductSize().setSize(new SizeDefinition(rs.getLong(index++)));
	            	boeWOL.getAggSupplierProductSize().getSize().setCode(rs.getString(index++));
	            	// The size description from the sub-select is attached as a DescriptionObject
	            	// for the session language.
	            	boeWOL.getAggSupplierProductSize().getSize().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
	            	
	            	boeWOL.getAggSupplierProductSize().setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));
	            	boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setCode(rs.getString(index++));
	            	boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setDescription(rs.getString(index++));
	            	
				    long id2 = rs.getLong (index++);
			        
		            // A product without a model skips the model code and description, columns 17
		            // and 18, leaving index at 19.
		            if (rs.wasNull()) {
		            	boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setSupplierModel(null);	
		            	index++;
		            	index++;
		            } else {
		            	boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setSupplierModel(new SupplierModel(id2));
		            	
		            	boeWOL.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().setCode(rs.getString(index++));
		            	boeWOL.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().setDescription(rs.getString(index++));
		            }
	            }

	            boeWOL.setQuantityOrdered(rs.getInt(index++));
		            
		        boeWOL.setShipTo(rs.getInt(index++));
		           
		        long idShipToStockroomID = rs.getLong(index++);
		        if (!rs.wasNull()) {
		        	boeWOL.setShipToStockroom(new StockRoom(idShipToStockroomID));
		        
		        	// Each row with a ship-to stockroom triggers two further loads, the stockroom
		        	// and then its legal entity, which is read from the loaded stockroom.
		        	genericLoad(boeWOL.getShipToStockroom());
		        	genericLoad(boeWOL.getShipToStockroom().getLegalEntity());
		        }
		            
		        long idDelPointID = rs.getLong(index++);
		        if (!rs.wasNull()) {
		        	// Delivery points are fetched through pdDeliveryPoint with their address
		        	// details, one call per row that has one.
		        	DeliveryPoint deliveryPoint = pdDeliveryPoint.getDeliveryPointWithDeliveryAddressDetails(idDelPointID);
		        
		        	boeWOL.setDeliveryPoint(deliveryPoint);
		        }
		        
		        boeWOL.setBillToCompany(rs.getInt(index++));
		        	
		        // CODEUNIQUELY and PREWASH, columns 24 and 25, follow the ship and bill fields in
		        // this select list, so they are read here rather than with the product; they are
		        // set only when a size, and so a product object, exists.
		        if (boeWOL.getAggSupplierProductSize() != null) {
		        	boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setCodeUniquely(rs.getInt(index++));
		        	boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setPreWash(rs.getInt(index++));
		        } else {
		        	// Skip CODEUNIQUELY and PREWASH
		        	index += 2;
		        }
		        
		        boeWOL.setSequenceNumber(rs.getInt(index++));

		        long idPOH = rs.getLong(index++);
		        // Without a linked purchase order header the four columns 28 to 31 are skipped, so
		        // index ends at 32 either way.
		        if (rs.wasNull()) {
		        	boeWOL.setLinkedPurchaseOrder(null);
		        	index++;
			        index++;
			        index++;
			        index++;	
		        } else {
		        	boeWOL.setLinkedPurchaseOrder(new DTOPurchaseOrderPriorityInfo(idPOH));
		        
		        	boeWOL.getLinkedPurchaseOrder().setPurchaseOrderNumber(rs.getLong(index++));
			        
			        // The localized status text is wrapped in a DescriptionObject for the session
			        // language, and its description is stored as the status string.
			        DescriptionObject statusDescription = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
			        boeWOL.getLinkedPurchaseOrder().setStatus(statusDescription.getDescription());
			        boeWOL.getLinkedPurchaseOrder().setPriorityCode(rs.getString(index++));
			        boeWOL.getLinkedPurchaseOrder().setPriorityPurchaseCategory(rs.getInt(index++));
		        }
		        
				result.add(boeWOL);
			}

			// Only SQLException is caught here; if the handler returns instead of throwing, the
			// method returns null.
			return result;
		} catch (SQLException e) { ExceptionHandlerServer.handle(e); return null; }
		  finally { DbUtils.close(rs, stmt); }	
	}

	/**
	 * Retrieve a list of {@linkplain BackOrderExecutionWOL} objects for the given search criteria. The 
	 * BackOrderExecutionsWOL will be retrieved with following specification:
	 * <ul>
	 *  <li> getID
	 *  <li> getSystemUserID
	 *  <li> getTimestamp
	 *  <li> getSupplier<br>
	 *  <li> getSupplier.getSupplierNumber
	 *  <li> getSupplier.getName
	 *  <li> getSupplier.getSupplyingStockroom<br>
	 *  <li> getSupplier.getSupplyingStockroom.getCode<br>
	 *  <li> getSupplier.getSupplyingStockroom.getName
	 *  <li> getAggSupplierProductSize<br>
	 *  <li> getAggSupplierProductSize.getSize<br>
	 *  <li> getAggSupplierProductSize.getSize.getCode<br>
	 *  <li> getAggSupplierProductSize.getSize.getDescription<br>
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct<br>
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getCode<br>
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getDescription<br> 
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getCodeUniquely 
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getSupplierModel<br>
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getSupplierModel.getCode<br>
	 *  <li> getAggSupplierProductSize.getAggSupplierProduct.getSupplierModel.getDescription
	 *  <li> getDeliverypoint 
	 *  <li> getQuantityOrdered
	 *  <li> getErrorCode
	 *  <li> getShipTo
	 *  <li> getShipToStockroom<br>
	 *  <li> getBillToCompany<br>
	 *  <li> getLinkedPurchaseOrder<br>
	 *  <li> getLinkedPurchaseOrder.getPurchaseOrderNumber<br>
	 *  <li> getLinkedPurchaseOrder.getStatus<br>
	 *  <li> getLinkedPurchaseOrder.getPriorityCode<br>
	 *  <li> getLinkedPurchaseOrder.getPriorityPurchaseCategory<br>
	 * </ul>
	 * 
	 */
	@Override
	public ArrayList<BackOrderExecutionWOL> getBOExecutionWOLCollectionForInternalSupplier(SelectionCriteria conditions) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {

			// Thirty-three columns. SUPPLIER and STOCKROOM are comma-joined after the outer joins,
			// and their WHERE equalities act as an inner join: only executions whose supplier has
			// a supplying stockroom are returned, with that stockroom's code and name. The model
			// joins only when it belongs to the execution's supplier, so a model of another
			// supplier reads as NULL.
			String sqlStatement = "select BOE.BACKORDEREXECUTIONWOL_ID, " +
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
					              "	      AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID," +
					              "	      SD.SIZEDEFINITION_ID, " +
					  			  "	      SD.CODE," +
					  			   getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
					  			  "  	  AGGSP.AGGSUPPLIERPRODUCT_ID, " +
					  			  "       AGGSP.CODE, " +
					  			  "	      AGGSP.DESCRIPTION, " +
					  			  "	      AGGSP.CODEUNIQUELY," +
					  			  "	      AGGSP.PREWASH, " +
					  			  "	      SM.SUPPLIERMODEL_ID, " +
				  			      "       SM.CODE, " +
				  			      "	      SM.DESCRIPTION, " +
				  			      "	      BOE.SEQUENCENUMBER, " +
				  			  	  "       POH.PURCHASEORDERHEADER_ID, " +
				  			  	  "       POH.PURCHASEORDERNUMBER, " + getCFsDescriptionSubSelect("POH.STATUS_ID", "STATUS") + ", " +
				  			  	  "       OP.PRIORITYCODE, " +
				  			  	  "       OP.PURCHASECATEGORY " +
					              " from BACKORDEREXECUTIONWOL BOE " +
					              " left join AGGSUPPLIERPRODUCTSIZE AGGSPS " +
					              "   on BOE.AGGSUPPLIERPRODUCTSIZE_ID = AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID " +
					              " left join SIZEDEFINITION SD " +
					              "   on AGGSPS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
					              " left join AGGSUPPLIERPRODUCT AGGSP " +
					              "   on AGGSPS.AGGSUPPLIERPRODUCT_ID = AGGSP.AGGSUPPLIERPRODUCT_ID " +
					              " left join SUPPLIERMODEL SM " +
					              "   on (AGGSP.SUPPLIERMODEL_ID = SM.SUPPLIERMODEL_ID AND BOE.SUPPLIER_ID = SM.SUPPLIER_ID) " +
					              " left join BACKORDERPURCHASEORDERWOL BOPO " +
					              "   on BOE.BACKORDEREXECUTIONWOL_ID = BOPO.BACKORDEREXECUTIONWOL_ID " +
					              " left join PURCHASEORDERLINEDETAIL POLD " +
					              "   on BOPO.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID " +
					              " left join PURCHASEORDERLINE POL " +
					              "   on POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID " +
					              " left join PURCHASEORDERHEADER POH " +
					              "   on POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID " +
					              " left join ORDERPRIORITY OP " +
					              "   on POH.ORDERPRIORITY_ID = OP.ORDERPRIORITY_ID, " +
					   			 " STOCKROOM S, SUPPLIER SUPP" +
					              " where BOE.SUPPLIER_ID = SUPP.SUPPLIER_ID " +
					              "   and SUPP.SUPPLYINGSTOCKROOM_ID = S.STOCKROOM_ID " +
					              "   and BOE.EXECUTIONTYPE = ? " +
					              "   and BOE.BACKORDERWOL_ID = ? ";

			// Conditions
			SelectionCriteria.ConditionObject co = null;
			// As in the external query, only backorderwol_id is taken from the criteria and
			// removed; -1 is bound when it is absent.
			long boWOLID = -1L;
			
			co = conditions.getConditionForField("backorderwol_id");
			if (co != null) {
				boWOLID = (Long)co.value;
				conditions.removeCondition(co);
			}  
			
			int i = 1;
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());
			// Execution type 1 selects the rows this internal-supplier query returns.
			stmt.setLong(i++, 1L);
			stmt.setLong(i++, boWOLID);

			rs = stmt.executeQuery();

			ArrayList<BackOrderExecutionWOL> result = new ArrayList<BackOrderExecutionWOL>();
			BackOrderExecutionWOL boeWOL;
			
			while (rs.next()) {

				int index = 1;
				
				boeWOL = new BackOrderExecutionWOL(rs.getLong(index++));
				boeWOL.setSystemUserID(rs.getLong(index++));
				boeWOL.setTimestamp(rs.getTimestamp(index++));
				
				boeWOL.setSupplier(new Supplier(rs.getLong(index++)));
				boeWOL.getSupplier().setSupplierNumber(rs.getInt(index++));
				boeWOL.getSupplier().setName(rs.getString(index++));
				
				boeWOL.getSupplier().setSupplyingStockroom(new StockRoom(rs.getInt(index++)));
				boeWOL.getSupplier().getSupplyingStockroom().setCode(rs.getString(index++));
				boeWOL.getSupplier().getSupplyingStockroom().setName(rs.getString(index++));
				
				boeWOL.setQuantityOrdered(rs.getInt(index++));
				boeWOL.setErrorCode(rs.getInt(index++));
		            
	            boeWOL.setShipTo(rs.getInt(index++));
	           
	            long idShipToStockroomID = rs.getLong(index++);
	            // Unlike the external query, the ship-to stockroom is set by ID only, without
	            // loading its code, name or legal entity.
	            if (!rs.wasNull()) {
	            	boeWOL.setShipToStockroom(new StockRoom(idShipToStockroomID));
	            }
	            
	            long idDelPointID = rs.getLong(index++);
		        if (!rs.wasNull()) {
		        	DeliveryPoint deliveryPoint = pdDeliveryPoint.getDeliveryPointWithDeliveryAddressDetails(idDelPointID);
		        	
		        	boeWOL.setDeliveryPoint(deliveryPoint);
		        }
	            
	            boeWOL.setBillToCompany(rs.getInt(index++));
	            
	        	long idAggSuppProdSizeID = rs.getLong(index++);
				 
				if (rs.wasNull()) {
					boeWOL.setAggSupplierProductSize(null);
					// With no product size, the eleven columns 17 to 27, size, product with
					// CODEUNIQUELY and PREWASH, and model, are skipped, so index goes from 17 to
					// 28, SEQUENCENUMBER.
					index+=11;
				} else {
					//Supplier product 
					boeWOL.setAggSupplierProductSize(new AggSupplierProductSize(idAggSuppProdSizeID));
					boeWOL.getAggSupplierProductSize().setSize(new SizeDefinition(rs.getLong(index++)));
					boeWOL.getAggSupplierProductSize().getSize().setCode(rs.getString(index++));
					boeWOL.getAggSupplierProductSize().getSize().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
					
					boeWOL.getAggSupplierProductSize().setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));
					boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setCode(rs.getString(index++));
					boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setDescription(rs.getString(index++));
					// Here CODEUNIQUELY and PREWASH sit inside the product block, so no separate
					// skip is needed as in the external query.
					boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setCodeUniquely(rs.getInt(index++));
					boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setPreWash(rs.getInt(index++));
					
					long id2 = rs.getLong (index++);
			        // A missing model, or one of another supplier, skips columns 26 and 27,
			        // leaving index at 28.
			        if (rs.wasNull()) {
			            boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setSupplierModel(null);
			            index++;
			            index++;
			        } else {
			            boeWOL.getAggSupplierProductSize().getAggSupplierProduct().setSupplierModel(new SupplierModel(id2));
			            
			            boeWOL.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().setCode(rs.getString(index++));
			            boeWOL.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().setDescription(rs.getString(index++));
			        }
				}
				
				boeWOL.setSequenceNumber(rs.getInt(index++));
		        
		        long idPOH = rs.getLong(index++);
			     // Without a purchase order header the four columns 30 to 33 are skipped, so index
			     // ends at 34 either way.
			     if (rs.wasNull()) {
			        	boeWOL.setLinkedPurchaseOrder(null);
			        	index++;
				        index++;
				        index++;
				        index++;	
			        } else {
			        	boeWOL.setLinkedPurchaseOrder(new DTOPurchaseOrderPriorityInfo(idPOH));
			        
			        	boeWOL.getLinkedPurchaseOrder().setPurchaseOrderNumber(rs.getLong(index++));
				        
				        DescriptionObject statusDescription = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
				        boeWOL.getLinkedPurchaseOrder().setStatus(statusDescription.getDescription());
				        boeWOL.getLinkedPurchaseOrder().setPriorityCode(rs.getString(index++));
				        boeWOL.getLinkedPurchaseOrder().setPriorityPurchaseCategory(rs.getInt(index++));
			        }
				
				result.add(boeWOL);
			}

			return result;
		}
		catch (SQLException e) { ExceptionHandlerServer.handle(e); return null; }
		finally { DbUtils.close(rs, stmt); }
	}
	
    /**
     * Finds the execution of one back order for one supplier and returns its ID, or -1 when there
     * is none. With no ORDER BY, when several rows match, the first one the database returns is
     * taken.
     */
    @Override
    public long getBOExecutionForWOLAndSupplier(long backOrderWOLID, long supplierID) throws ServerArchipelException {

        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long boExecutionID = -1;
        
        try {

            String sqlStatement = "select BOE.BACKORDEREXECUTIONWOL_ID \n" +
                                  "  from BACKORDEREXECUTIONWOL BOE \n" +
                                  " where BOE.BACKORDERWOL_ID = ? \n" +
                                  "   and BOE.SUPPLIER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, backOrderWOLID);
            // The second parameter is bound at index 2 without incrementing, as it is the last
            // one.
            stmt.setLong(index  , supplierID);

            rs = stmt.executeQuery();

            if (rs.next()) { boExecutionID = rs.getLong(1); }
        }
        catch(Exception e) { ExceptionHandlerServer.handle(e); }
        finally { DbUtils.close(rs, stmt); }

        return boExecutionID;
    }

    /**
     * Sums the ordered quantity of all executions of one back order with the given execution type;
     * two rows of 3 and 5 give 8. SUM over no rows still returns one row holding NULL, which
     * getInt reads as 0, so a back order without such executions yields 0.
     */
    @Override
    public long getQtyForBackOrder(long backOrderWOLID, int type) throws ServerArchipelException {

        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long qty = 0;
        
        try {

            String sqlStatement = "select sum(BOEWOL.QUANTITYORDERED) \n" +
                                  "  from BACKORDEREXECUTIONWOL BOEWOL \n" +
                                  " where BOEWOL.BACKORDERWOL_ID = ? \n" +
                                  "   and BOEWOL.EXECUTIONTYPE = ?";
            
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, backOrderWOLID);
            stmt.setInt (index++, type);

            rs = stmt.executeQuery();

            if (rs.next()) { qty = rs.getInt(1); }
        }
        catch(Exception e) { ExceptionHandlerServer.handle(e); }
        finally { DbUtils.close(rs, stmt); }

        return qty;
    }

    /**
     * Returns one more than the highest sequence number among the back order's executions: a MAX
     * of 4 gives 5, and with no executions MAX is NULL, read as 0 by getInt, giving 1.
     */
    @Override
    public int getNextBOExecutionSequence(long backOrderWOLID) throws ServerArchipelException {

        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        int sequencenumber = 1;
        
        try {

            String sqlStatement = "select max(BOE.SEQUENCENUMBER) \n" +
                                  "  from BACKORDEREXECUTIONWOL BOE \n" +
                                  " where BOE.BACKORDERWOL_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, backOrderWOLID);
            
            rs = stmt.executeQuery();

            if (rs.next()) { sequencenumber = rs.getInt(1) + 1; }
        }
        catch(Exception e) { ExceptionHandlerServer.handle(e); }
        finally { DbUtils.close(rs, stmt); }

        return sequencenumber;
    }

    /**
     * Adds quantity to the stored ordered quantity instead of replacing it, so a stored 10 with
     * quantity -3 becomes 7; updateBOEWOLQuantityFilled, by contrast, overwrites its column. The
     * row is stamped with the session user and the current time.
     */
    @Override
    public void updateBOEWOLQuantity(long boeWOLID, int quantity) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try {

            String sqlStatement = "update BACKORDEREXECUTIONWOL BOEWOL \n" +
                                  "   set BOEWOL.QUANTITYORDERED = BOEWOL.QUANTITYORDERED + ?, \n" +
                                  "       BOEWOL.SYSTEMUSER_ID   = ?, \n" +
                                  "       BOEWOL.TIMESTAMP       = ? \n" +
                                  " where BOEWOL.BACKORDEREXECUTIONWOL_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt      (1, quantity);
            stmt.setLong     (2, getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong     (4, boeWOLID);
            
            stmt.executeUpdate();
        }
        catch(Exception e) { ExceptionHandlerServer.handle(e); }
        finally { DbUtils.close(stmt); }
    }

    /**
     * True when at least one BACKORDERREQUISITIONWOL row references the execution. COUNT always
     * returns exactly one row, so the result of next() is not checked before column 1 is read.
     */
    @Override
    public boolean isBOEWOLLinkedToPurchaseRequisition(long backOrderExecutionWOLID) throws ServerArchipelException {

        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean result = false;
        
        try {

            String sqlStatement = "select count(1) \n" +
                                  "  from BACKORDEREXECUTIONWOL BOE, BACKORDERREQUISITIONWOL BOR \n" +
                                  " where BOE.BACKORDEREXECUTIONWOL_ID = BOR.BACKORDEREXECUTIONWOL_ID \n" +
                                  "   and BOE.BACKORDEREXECUTIONWOL_ID = ? ";
            
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, backOrderExecutionWOLID);
            
            rs = stmt.executeQuery();

            rs.next();

            result = (rs.getInt(1) > 0);
        }
        catch(Exception e) { ExceptionHandlerServer.handle(e); }
        finally { DbUtils.close(rs, stmt); }
        
        return result;
    }

    /**
     * Same test as isBOEWOLLinkedToPurchaseRequisition against BACKORDERPURCHASEORDERWOL: true
     * when any purchase order link row references the execution.
     */
    @Override
	public boolean isBOEWOLLinkedToPurchaseOrder(long backOrderExecutionWOLID) throws ServerArchipelException {
		
    	int index = 1;
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        
        try {

            String sqlStatement = 
            		             " select count(1)\n" +
            		             "  from BACKORDEREXECUTIONWOL BOE, BACKORDERPURCHASEORDERWOL BPO\n" +
            		             " where BOE.BACKORDEREXECUTIONWOL_ID = BPO.BACKORDEREXECUTIONWOL_ID\n" +
            		             "   and BOE.BACKORDEREXECUTIONWOL_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, backOrderExecutionWOLID);
            
            rs = stmt.executeQuery();

            rs.next();

            result = (rs.getInt(1) > 0);
        }
        catch(Exception e) { ExceptionHandlerServer.handle(e); }
        finally { DbUtils.close(rs, stmt); }
        
        return result;
	}
	
	/**
	 * True when any execution of any back order on any line of the work order has a requisition
	 * link; the query yields a 1 per match, and only the presence of a first row matters.
	 */
	@Override
	public boolean existsBackOrderExecutionWOLOnPurchaseRequisitionForWO(long woID) throws ServerArchipelException {
	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        
        try {

            // Cerca i backorderexecutionwol collegati ai backorderwol della
            // workorder che abbiano delle backorderrequisitionwol collegate
            String sqlStatement = "select 1\n" +
                                  "  from WORKORDERLINE           WOL, \n" +
                                  "       BACKORDERWOL            BOWOL, \n" +
                                  "       BACKORDEREXECUTIONWOL   BOE, \n" +
                                  "       BACKORDERREQUISITIONWOL BORWOL \n" +
                                  " where WOL.WORKORDERLINE_ID = BOWOL.WORKORDERLINE_ID \n" +
                                  "   and BOWOL.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID \n" +
                                  "   and BOE.BACKORDEREXECUTIONWOL_ID = BORWOL.BACKORDEREXECUTIONWOL_ID \n" +
                                  "   and WOL.WORKORDER_ID = ? ";
            
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, woID);
            
            rs = stmt.executeQuery();

            result = rs.next();
        }
        catch(Exception e) { ExceptionHandlerServer.handle(e); }
        finally { DbUtils.close(rs, stmt); }
        
        return result;
	}

	/**
	 * Lists every execution under a work order line through its back orders, each carrying its
	 * back order's quantity and the line's ordered and cancelled quantities. The inner joins
	 * return nothing for a line without back orders, and the method then returns an empty list,
	 * not null.
	 */
	@Override
	public List<BackOrderExecutionWOL> getBOExecutionForWOL(long workOrderLineID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BackOrderExecutionWOL> boExecutions = new ArrayList<BackOrderExecutionWOL>();
		
		try {
			String sqlStatement = "select BOE.BACKORDEREXECUTIONWOL_ID, \n" +
			                      "       BOE.QUANTITYORDERED, \n" +
			                      "       BO.BACKORDERWOL_ID, \n" +
			                      "       BO.QUANTITY, \n" +
			                      "       WOL.WORKORDERLINE_ID, \n" +
			                      "       WOL.QUANTITYORDERED, \n" +
			                      "       WOL.QUANTITYCANCELLED \n" +
			                      "  from WORKORDERLINE             WOL,  \n" +
			                      "       BACKORDERWOL              BO,   \n" +
			                      "       BACKORDEREXECUTIONWOL     BOE   \n" +
                                  " where WOL.WORKORDERLINE_ID = BO.WORKORDERLINE_ID \n" +
				                  "   and BO.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID \n" +
				                  "   and WOL.WORKORDERLINE_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setLong(index++, workOrderLineID);
			 
			rs = stmt.executeQuery();
			 
			 while (rs.next()) {
				 
				 // Each row is read from column 1 again; the same index variable bound the query
				 // parameter earlier.
				 index = 1;
				 
				 BackOrderExecutionWOL boe = new BackOrderExecutionWOL(rs.getLong(index++));
				 boe.setQuantityOrdered(rs.getInt(index++));
                 boe.setBackOrderWOL(new BackOrderWOL(rs.getLong(index++)));
                 boe.getBackOrderWOL().setQuantity(rs.getInt(index++));
                 boe.getBackOrderWOL().setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
                 boe.getBackOrderWOL().getWorkOrderLine().setQuantityOrdered(rs.getInt(index++));
                 boe.getBackOrderWOL().getWorkOrderLine().setQuantityCancelled(rs.getInt(index++));
                 
                 boExecutions.add(boe);
			 }	
		} catch (Exception e) { ExceptionHandlerServer.handle(e); } 
		finally { DbUtils.close(rs, stmt); }
		
		return boExecutions;
	}

	/**
	 * Returns the ordered quantity of one execution, or 0 when the ID is not found.
	 */
	@Override
	public int getQtyOnBackOrderExecutionWOL(long backOrderExecutionID) throws ServerArchipelException {
		
		int index = 1;
			
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	
	    int qty = 0;
	        
	    try {
	
	        String sqlStatement = "select BOE.QUANTITYORDERED from BACKORDEREXECUTIONWOL BOE where BOE.BACKORDEREXECUTIONWOL_ID = ? ";
	            
	        stmt = con.prepareStatement(sqlStatement);
	
	        stmt.setLong(index++, backOrderExecutionID);
	            
	        rs = stmt.executeQuery();
	
	        if (rs.next()) { qty = rs.getInt(1); }
	    }
	    catch(Exception e) { ExceptionHandlerServer.handle(e); }
	    finally { DbUtils.close(rs, stmt); }
	
	    return qty;
	}

	/**
	 * Finds executions already tied to purchase order line details whose order attributes match
	 * the requisition, so it can be linked to an existing replenishment purchase order. The match
	 * covers customer, ownership, product, size, three modifications, grade, unique coding,
	 * prewash, stockroom, ship-to, delivery point and bill-to; work orders need origin 12, a
	 * processing stockroom equal to the requisition's and one of three statuses. Rows come ordered
	 * by work order needed date, then line replenishment sequence.
	 */
	@Override
	public List<BackOrderExecutionWOL> getBOExecutionForLinkingPREQToReplenishmentPO(PurchaseRequisition purchaseRequisition) throws ServerArchipelException {
		
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<BackOrderExecutionWOL> boExecutionList = new ArrayList<BackOrderExecutionWOL>();
		
		try {
			
			// The setting switches the received-quantity rule: with 1, a line qualifies while
			// ordered minus received minus cancelled is positive, so 10 ordered, 4 received and 1
			// cancelled leaves 5 and qualifies; with any other value only lines with nothing
			// received qualify.
			int ssLINKPREQ2POREPLPROGRESS         = AppServer.getIntSettingValue("LINKPREQ2POREPLPROGRESS");
			
			// Status IDs are resolved from status codes and the session locale: PO code 50 is
			// excluded, and WO codes 10, 20 and 25 are the accepted work order statuses.
			long poStatusCancelled              = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			long woStatusNew                    = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
			long woStatusInProgress             = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			long woStatusInProgressWithPriority = AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale());
			
			// Each nvl(column, 0) = nvl(?, 0) pair lets a NULL parameter match a NULL column,
			// since both sides become 0; an optional requisition value bound as NULL therefore
			// matches only lines where that column is NULL or 0.
			String sqlStatement = 
					
					"select BOE.BACKORDEREXECUTIONWOL_ID, \n" +
			        "       BOE.QUANTITYORDERED, \n" +
					"       BOE.QUANTITYFILLED, \n" +
					"       BO.BACKORDERWOL_ID, \n" +
					"       BO.WORKORDERLINE_ID, \n" +
					"       BO.QUANTITY, \n" +
					"       POLD.PURCHASEORDERLINEDETAIL_ID, \n" +
					"       POH.PURCHASEORDERHEADER_ID, \n" +
					"       POH.PURCHASEORDERNUMBER, \n" +
					"       POH.SUPPLIER_ID, \n" +
					"       POH.ORDERTYPE, \n" +
					"       POH.SHIPTO, \n" +
					"       POH.SHIPTOSTOCKROOM_ID, \n" +
					"       POH.DELIVERYPOINT_LINK_ID, \n" +
					"       POH.BILLTOCOMPANY, \n" +
					"       POL.AGGSUPPLIERPRODUCTSIZE_ID \n" +
					"  from PURCHASEORDERHEADER       POH, \n" +
					"       PURCHASEORDERLINE         POL, \n" +
					"       PURCHASEORDERLINEDETAIL   POLD, \n" +
					"       BACKORDERPURCHASEORDERWOL BOPO, \n" +
					"       BACKORDEREXECUTIONWOL     BOE, \n" +
					"       BACKORDERWOL              BO, \n" +
					"       WORKORDERLINE             WOL, \n" +
					"       WORKORDER                 WO \n" +
					" where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID \n" +
					"   and POL.PURCHASEORDERLINE_ID = POLD.PURCHASEORDERLINE_ID \n" +
					"   and POLD.PURCHASEORDERLINEDETAIL_ID = BOPO.PURCHASEORDERLINEDETAIL_ID \n" +
					"   and BOPO.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID \n" +
					"   and BOE.BACKORDERWOL_ID = BO.BACKORDERWOL_ID \n" +
					"   and BO.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n" +
					"   and WOL.WORKORDER_ID = WO.WORKORDER_ID \n" +
					"   and nvl(POLD.CUSTOMER_LINK_ID, 0) = nvl(?, 0) \n" +
					"   and POLD.CUSTOMEROWNED = ? \n" +
					"   and POL.PRODUCT_LINK_ID = ? \n" +
					"   and POL.SIZEDEFINITION_LINK_ID = ?\n" +
					"   and nvl(POL.MODIFICATION1_ID, 0) = nvl(?, 0) \n" +
					"   and nvl(POL.MODIFICATION2_ID, 0) = nvl(?, 0) \n" +
					"   and nvl(POL.MODIFICATION3_ID, 0) = nvl(?, 0) \n" +
					"   and POL.REQUESTEDGRADE_ID = ? \n" +
					"   and ((POL.UNIQUEITEM = 'Y' and ? = ?) or \n" +
					"       (POL.UNIQUEITEM = 'N' and ? = ?)) \n" +
					"   and POL.PREWASHBYSUPPLIER = ? \n" +
					( ssLINKPREQ2POREPLPROGRESS == 1 ? "   and POL.QUANTITYRECEIVED >= 0 \n"+
				      "   and (POL.QUANTITYORDERED - POL.QUANTITYRECEIVED - POL.QUANTITYCANCELLED) > 0 \n" :
				      "   and POL.QUANTITYRECEIVED = 0 \n" )+
					"   and POH.STOCKROOM_ID = ? \n" +
					"   and POH.STATUS_ID <> ? \n" +
					"   and POH.SHIPTO = ? \n" +
					"   and nvl(POH.SHIPTOSTOCKROOM_ID, 0) = nvl(?, 0) \n" +
					"   and nvl(POH.DELIVERYPOINT_LINK_ID, 0) = nvl(?, 0) \n" +
					"   and POH.BILLTOCOMPANY = ? \n" +
					"   and WO.PROCESSINGSTOCKROOM_ID = ? \n" +
					"   and WO.ORIGIN = ? \n" +
					"   and WO.STATUS_ID in (?, ?, ?) \n" +
					"   order by WO.NEEDEDDATE, WOL.REPLENISHMENTSEQUENCENUMBER asc";
			
			stmt = con.prepareStatement(sqlStatement);
			
			// The bind order must follow the 24 placeholders from top to bottom; optional
			// references are bound as NUMERIC NULL so the nvl comparisons apply.
			if (purchaseRequisition.getCustomer() == null) {
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, purchaseRequisition.getCustomer().getID());
			}
			stmt.setString (index++, purchaseRequisition.isCustomerOwned() ? "Y" : "N");
			stmt.setLong   (index++, purchaseRequisition.getProduct().getID());
			stmt.setLong   (index++, purchaseRequisition.getSizeDefinition().getID());
			
			if (purchaseRequisition.getModification1() == null) {
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, purchaseRequisition.getModification1().getID());
			}
					
			if (purchaseRequisition.getModification2() == null) {
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, purchaseRequisition.getModification2().getID());
			}
					
			if (purchaseRequisition.getModification3() == null) {
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, purchaseRequisition.getModification3().getID());
			}
			
			stmt.setLong   (index++, purchaseRequisition.getRequestedGrade().getID());
			// These four values feed the unique-item test as codeUniquely = 1 for UNIQUEITEM 'Y'
			// lines and codeUniquely = 0 for 'N' lines: a requisition with 1 matches only 'Y'
			// lines, one with 0 only 'N' lines, and any other value matches neither.
			stmt.setInt    (index++, purchaseRequisition.getCodeUniquelyBySupplier());
			stmt.setInt    (index++, 1);
			stmt.setInt    (index++, purchaseRequisition.getCodeUniquelyBySupplier());
			stmt.setInt    (index++, 0);
			stmt.setLong   (index++, purchaseRequisition.getPreWashBySupplier());
			// The requisition's stockroom is bound twice, here for POH.STOCKROOM_ID and again
			// later for WO.PROCESSINGSTOCKROOM_ID.
			stmt.setLong   (index++, purchaseRequisition.getStockRoom().getID());
			stmt.setLong   (index++, poStatusCancelled);
			stmt.setInt    (index++, purchaseRequisition.getShipTo());
			   
			if (purchaseRequisition.getShipToStockroom() == null) {
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, purchaseRequisition.getShipToStockroom().getID());
		    }
			  
			if (purchaseRequisition.getDeliveryPoint() == null) {
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, purchaseRequisition.getDeliveryPoint().getID());
			}
		    stmt.setInt    (index++, purchaseRequisition.getBillToCompany());
		    stmt.setLong   (index++, purchaseRequisition.getStockRoom().getID());
		    // Origin 12 is required here and in getReplenishmentBOExecutionsForPOLD, while
		    // getBOExecutionsForPOLD excludes it.
		    stmt.setInt    (index++, 12);
		    stmt.setLong   (index++, woStatusNew);
		    stmt.setLong   (index++, woStatusInProgress);
		    stmt.setLong   (index++, woStatusInProgressWithPriority);
			    
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				index = 1;
				
				BackOrderExecutionWOL boe = new BackOrderExecutionWOL(rs.getLong(index++));
				boe.setQuantityOrdered(rs.getInt(index++));
				boe.setQuantityFilled(rs.getInt(index++));
				boe.setBackOrderWOL(new BackOrderWOL(rs.getLong(index++)));
				// Reads follow the select list: six execution and back order columns, then ten
				// purchase order columns for the DTO.
				boe.getBackOrderWOL().setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
				boe.getBackOrderWOL().setQuantity(rs.getInt(index++));
				
				// The matched purchase order line detail and header fields go into a DTO attached
				// to the execution, so the caller gets both from one row.
				DTOReplenishmentPurchaseOrderLineDetail replenishmentPO = new DTOReplenishmentPurchaseOrderLineDetail();
				replenishmentPO.setPurchaseOrderLineDetailID(rs.getLong(index++));
				replenishmentPO.setPurchaseOrderID(rs.getLong(index++));
				replenishmentPO.setPurchaseOrderNumber(rs.getLong(index++));
				replenishmentPO.setSupplierID(rs.getLong(index++));
				replenishmentPO.setOrderType(rs.getInt(index++));
				replenishmentPO.setShipTo(rs.getInt(index++));
				long shipToStockroomID = rs.getLong(index++);
				if (rs.wasNull()) {
					// A NULL ship-to stockroom or delivery point link is stored as -1 in the DTO
					// rather than the 0 that getLong returns.
					replenishmentPO.setShipToStockroomID(-1L);
				} else {
					replenishmentPO.setShipToStockroomID(shipToStockroomID);
				}
				long shipToDeliveryPointID = rs.getLong(index++);
				if (rs.wasNull()) {
					replenishmentPO.setDeliveryPointLinkID(-1L);
				} else {
					replenishmentPO.setDeliveryPointLinkID(shipToDeliveryPointID);
				}
				replenishmentPO.setBillToCompany(rs.getInt(index++));
				replenishmentPO.setAggSupplierProductSizeID(rs.getLong(index++));
				
				boe.setReplenishmentPurchaseOrder(replenishmentPO);
				
				boExecutionList.add(boe);
			} 
		} catch (Exception e) { ExceptionHandlerServer.handle(e); } 
		  finally { DbUtils.close(rs, stmt); }

		return boExecutionList;
	}

    /**
     * Lists the executions linked to one purchase requisition through BACKORDERREQUISITIONWOL, one
     * per link row, ordered by parent back order ID so executions of the same back order come
     * together; references are built from IDs only.
     */
    @Override
    public List<BackOrderExecutionWOL> getBOExecutionForPurchaseRequisition(long purchaseRequisitionID) throws ServerArchipelException {

        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<BackOrderExecutionWOL> boeList = new ArrayList<BackOrderExecutionWOL>();
        
        try {

            String sqlStatement = "select BOE.BACKORDEREXECUTIONWOL_ID, \n" +
                                  "       BOE.BACKORDERWOL_ID, \n" +
                                  "        BOE.SUPPLIER_ID, \n" +
                                  "       BOE.AGGSUPPLIERPRODUCTSIZE_ID, \n" +
                                  "       BOE.QUANTITYORDERED, \n" +
                                  "       BOE.QUANTITYFILLED \n" +
                                  "  from BACKORDEREXECUTIONWOL BOE, BACKORDERREQUISITIONWOL BOR \n" +
                                  " where BOE.BACKORDEREXECUTIONWOL_ID = BOR.BACKORDEREXECUTIONWOL_ID \n" +
                                  "   and BOR.PURCHASEREQUISITION_ID = ? \n" +
                                  "  order by BOE.BACKORDERWOL_ID ";
            
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, purchaseRequisitionID);
            
            rs = stmt.executeQuery();

            BackOrderExecutionWOL boe;

            while (rs.next()) {

                index = 1;
                
                boe = new BackOrderExecutionWOL(rs.getLong(index++));
                boe.setBackOrderWOL          (new BackOrderWOL          (rs.getLong(index++)));
                boe.setSupplier              (new Supplier              (rs.getLong(index++)));
                boe.setAggSupplierProductSize(new AggSupplierProductSize(rs.getLong(index++)));
                boe.setQuantityOrdered       (rs.getInt (index++));
                boe.setQuantityFilled        (rs.getInt (index++));

                boeList.add(boe);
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

        return boeList;
    }
    
    /**
     * Deletes every execution that a BACKORDERREQUISITIONWOL row ties to the requisition; the link
     * rows themselves are not deleted by this statement.
     */
    @Override
    public void deleteBackOrderExecutionsLinkedToPREQ(long purchaseRequisitionID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {

            String sqlStatement = " delete from BACKORDEREXECUTIONWOL BOE \n" +
                                  " where BOE.BACKORDEREXECUTIONWOL_ID in \n" +
                                  "       (select BOR.BACKORDEREXECUTIONWOL_ID \n" +
                                  "          from BACKORDERREQUISITIONWOL BOR \n" +
                                  "         where BOR.PURCHASEREQUISITION_ID = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, purchaseRequisitionID);
            
            stmt.executeUpdate();
        }
        catch(Exception e) { ExceptionHandlerServer.handle(e); }
        finally { DbUtils.close(stmt); }
    }

	/**
	 * Lists executions linked to one purchase order line detail that still have a positive ordered
	 * quantity and belong to work orders of origin 12 in the status resolved from WO code 10.
	 * Latest needed date comes first, then work order number and replenishment sequence, all
	 * descending.
	 */
	@Override
	public List<BackOrderExecutionWOL> getReplenishmentBOExecutionsForPOLD(long purchaseOrderLineDetailID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<BackOrderExecutionWOL> boeList = new ArrayList<BackOrderExecutionWOL>();
		
		try {
			String sqlStatement = 
					 "select BOE.BACKORDEREXECUTIONWOL_ID, \n" +
					 "       BOE.QUANTITYORDERED, \n" +
					 "       BO.BACKORDERWOL_ID, \n" +
					 "       BO.QUANTITY, \n" +
					 "       WOL.WORKORDERLINE_ID, \n" +
					 "       WOL.QUANTITYORDERED, \n" +
					 "       WOL.QUANTITYCANCELLED \n" +
					 "  from WORKORDER                 WO, \n" +
					 "       WORKORDERLINE             WOL, \n" +
					 "       BACKORDERWOL              BO, \n" +
					 "       BACKORDEREXECUTIONWOL     BOE, \n" +
					 "       BACKORDERPURCHASEORDERWOL BOPO \n" +
					 " where WO.WORKORDER_ID = WOL.WORKORDER_ID \n" +
					 "   and WOL.WORKORDERLINE_ID = BO.WORKORDERLINE_ID \n" +
					 "   and BO.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID \n" +
					 "   and BOE.BACKORDEREXECUTIONWOL_ID = BOPO.BACKORDEREXECUTIONWOL_ID \n" +
					 "   and BOPO.PURCHASEORDERLINEDETAIL_ID = ? \n" +
					 "   and BOE.QUANTITYORDERED > 0 \n" +
					 "   and WO.ORIGIN = ? \n" +
					 "   and WO.STATUS_ID = ? \n" +
					 " order by WO.NEEDEDDATE                   desc, \n" +
					 "          WO.WORKORDERNUMBER              desc, \n" +
					 "          WOL.REPLENISHMENTSEQUENCENUMBER desc ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, purchaseOrderLineDetailID);
			stmt.setInt(index++, 12);
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				 index = 1;
	             BackOrderExecutionWOL boe = new BackOrderExecutionWOL(rs.getLong(index++));
	             boe.setQuantityOrdered(rs.getInt(index++));
	             boe.setBackOrderWOL(new BackOrderWOL(rs.getLong(index++)));
	             boe.getBackOrderWOL().setQuantity(rs.getInt(index++));
	             boe.getBackOrderWOL().setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
	             boe.getBackOrderWOL().getWorkOrderLine().setQuantityOrdered(rs.getInt(index++));
	             boe.getBackOrderWOL().getWorkOrderLine().setQuantityCancelled(rs.getInt(index++));
	                 
	             boeList.add(boe);
			} 
		} catch (Exception e) { ExceptionHandlerServer.handle(e); } 
		  finally { DbUtils.close(rs, stmt); }
		
		return boeList;
	}

	/**
	 * Lists executions linked to one purchase order line detail that still have open quantity,
	 * ordered minus filled above 0 (6 ordered and 2 filled leaves 4), on work orders whose origin
	 * is not 12 and whose status is one of WO codes 10, 20 and 25. Latest needed dates come first,
	 * then higher work order numbers.
	 */
	@Override
	public List<BackOrderExecutionWOL> getBOExecutionsForPOLD(long purchaseOrderLineDetailID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<BackOrderExecutionWOL> boeList = new ArrayList<BackOrderExecutionWOL>();
		
		try {
			
			long woStatusNew                    = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
			long woStatusInProgress             = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			long woStatusInProgressWithPriority = AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale());
			
			// The reading loop depends on this column order: ID, back order, type, supplier,
			// ship-to, ship-to stockroom, delivery point, ordered, product size, bill-to, filled.
			String sqlStatement = 
					 " select BOE.BACKORDEREXECUTIONWOL_ID, \n" +
		   		     "       BOE.BACKORDERWOL_ID,\n" +
					 "				BOE.EXECUTIONTYPE, \n" +
					 "				BOE.SUPPLIER_ID, \n" +
					 "				BOE.SHIPTO, \n" +
					 "				BOE.SHIPTOSTOCKROOM_ID,\n" +
					 "				BOE.DELIVERYPOINT_ID,\n" +
		             "				BOE.QUANTITYORDERED, \n" +
					 "				BOE.AGGSUPPLIERPRODUCTSIZE_ID,\n" +
					 "				BOE.BILLTOCOMPANY,\n" +
					 "				BOE.QUANTITYFILLED \n" +
					 "  from WORKORDER                 WO, \n" +
					 "       WORKORDERLINE             WOL, \n" +
					 "       BACKORDERWOL              BO, \n" +
					 "       BACKORDEREXECUTIONWOL     BOE, \n" +
					 "       BACKORDERPURCHASEORDERWOL BOPO \n" +
					 " where WO.WORKORDER_ID = WOL.WORKORDER_ID \n" +
					 "   and WOL.WORKORDERLINE_ID = BO.WORKORDERLINE_ID \n" +
					 "   and BO.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID \n" +
					 "   and BOE.BACKORDEREXECUTIONWOL_ID = BOPO.BACKORDEREXECUTIONWOL_ID \n" +
					 "   and BOPO.PURCHASEORDERLINEDETAIL_ID = ? \n" +
					 "   and BOE.QUANTITYORDERED - BOE.QUANTITYFILLED > 0 \n" +
					 "   and WO.ORIGIN <> ? \n" +
					 "   and WO.STATUS_ID in (?, ?, ?) \n" +
					 " order by WO.NEEDEDDATE desc, WO.WORKORDERNUMBER desc ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setLong(index++, purchaseOrderLineDetailID);
			stmt.setInt(index++, 12);
			stmt.setLong(index++, woStatusNew);
			stmt.setLong(index++, woStatusInProgress);
			stmt.setLong(index++, woStatusInProgressWithPriority);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				index = 1;
				BackOrderExecutionWOL boe = new BackOrderExecutionWOL(rs.getLong(index++)); 
				boe.setBackOrderWOL(new BackOrderWOL(rs.getLong(index++)));
				boe.setExecutionType(rs.getInt(index++));
				boe.setSupplier(new Supplier(rs.getLong(index++)));
				boe.setShipTo(rs.getInt(index++));
				
				// Nullable references are checked with wasNull so an absent one becomes null
				// rather than an object with ID 0.
				long shipToStockroomID = rs.getLong(index++);
				if (rs.wasNull()) {
					boe.setShipToStockroom(null);
		        } 
				else {
					boe.setShipToStockroom(new StockRoom(shipToStockroomID));
				}
				
				long deliveryPointID = rs.getLong(index++);
				if (rs.wasNull()) {
					boe.setDeliveryPoint(null);
		        } else {
		        	boe.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
		        }
				
				boe.setQuantityOrdered(rs.getInt(index++));
				
				long aggSupplierProductSizeID = rs.getLong(index++);
				if (rs.wasNull()) {
					boe.setAggSupplierProductSize(null);
		        } else {
		        	boe.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
		        }
				
				boe.setBillToCompany(rs.getInt(index++));
				
				boe.setQuantityFilled(rs.getInt(index++));
				
				boeList.add(boe);
			} 
		} catch (Exception e) { ExceptionHandlerServer.handle(e); } 
		  finally { DbUtils.close(rs, stmt); }
		
		return boeList;
	}
	
	/**
	 * Lists the executions of a work order line that are not yet fully filled, ordered above
	 * filled, in ascending sequence number so the earliest comes first; ordered 5 with filled 5 is
	 * left out, ordered 5 with filled 3 is kept.
	 */
	@Override
	public List<BackOrderExecutionWOL> getBOExecutionsForIssueSDO(long workOrderLineID, long internalSupplierID) throws ServerArchipelException {
		
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        List<BackOrderExecutionWOL> boExecutions = new ArrayList<BackOrderExecutionWOL>();
        
        try {
            String sqlStatement = "select BOE.BACKORDEREXECUTIONWOL_ID, \n" +
                                  "       BOE.QUANTITYORDERED, \n" +
                                  "       BOE.QUANTITYFILLED, \n" +
                                  "       BO.BACKORDERWOL_ID \n" +
                                  "  from WORKORDERLINE             WOL,  \n" +
                                  "       BACKORDERWOL              BO,   \n" +
                                  "       BACKORDEREXECUTIONWOL     BOE   \n" +
                                  " where WOL.WORKORDERLINE_ID = BO.WORKORDERLINE_ID \n" +
                                  "   and BO.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID \n" +
                                  "   and BOE.QUANTITYORDERED > BOE.QUANTITYFILLED \n" +
                                  "   and WOL.WORKORDERLINE_ID = ? \n" +
                                  " order by BOE.SEQUENCENUMBER ";
            
            stmt = con.prepareStatement(sqlStatement);
            
            int index = 1;
            
            stmt.setLong(index++, workOrderLineID);
             
            rs = stmt.executeQuery();
             
             while (rs.next()) {
                 
                 index = 1;
                 
                 BackOrderExecutionWOL boe = new BackOrderExecutionWOL(rs.getLong(index++));
                 boe.setQuantityOrdered(rs.getInt(index++));
                 boe.setQuantityFilled(rs.getInt(index++));
                 boe.setBackOrderWOL(new BackOrderWOL(rs.getLong(index++)));
                 
                 boExecutions.add(boe);
             }   
        } catch (Exception e) { ExceptionHandlerServer.handle(e); } 
          finally { DbUtils.close(rs, stmt); }
        
        return boExecutions;
    }

	/**
	 * Sets the filled quantity to the given absolute value, unlike updateBOEWOLQuantity which adds
	 * to its column, and stamps the session user and current time.
	 */
	@Override
	public void updateBOEWOLQuantityFilled(long boeWOLID, int quantityFilled) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "update BACKORDEREXECUTIONWOL BOEWOL \n" +
					              "   set BOEWOL.QUANTITYFILLED = ?, \n" +
					              "       BOEWOL.SYSTEMUSER_ID   = ?, \n" +
					              "       BOEWOL.TIMESTAMP       = ? \n" +
					              " where BOEWOL.BACKORDEREXECUTIONWOL_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt      (index++, quantityFilled);
			stmt.setLong     (index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong     (index++, boeWOLID);

			stmt.executeUpdate();
		}
		catch(Exception e) { ExceptionHandlerServer.handle(e); }
		finally { DbUtils.close(stmt); }
		
	}

	/**
	 * Sets the same product size on every execution linked to the purchase requisition, found
	 * through a sub-select on BACKORDERREQUISITIONWOL, and stamps user and time; executions
	 * without such a link are left unchanged.
	 */
	@Override
	public void updateBOEWOLSupplierProductSize(long purchaseRequisitionID, long aggSupplierProductSizeID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "update BACKORDEREXECUTIONWOL BOEWOL \n" +
					              "   set BOEWOL.AGGSUPPLIERPRODUCTSIZE_ID = ?, \n" +
					              "       BOEWOL.SYSTEMUSER_ID             = ?, \n" +
					              "       BOEWOL.TIMESTAMP                 = ? \n" +
					              " where BOEWOL.BACKORDEREXECUTIONWOL_ID in \n" +
					              "       (select BOE.BACKORDEREXECUTIONWOL_ID \n" +
				                  "          from BACKORDEREXECUTIONWOL BOE, BACKORDERREQUISITIONWOL BOR \n" +
				                  "         where BOE.BACKORDEREXECUTIONWOL_ID = BOR.BACKORDEREXECUTIONWOL_ID \n" +
				                  "           and BOR.PURCHASEREQUISITION_ID = ? ) ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong     (index++, aggSupplierProductSizeID);
			stmt.setLong     (index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong     (index++, purchaseRequisitionID);

			stmt.executeUpdate();
		}
		catch(Exception e) { ExceptionHandlerServer.handle(e); }
		finally { DbUtils.close(stmt); }
		
	}

}
