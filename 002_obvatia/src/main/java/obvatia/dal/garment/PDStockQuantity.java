/*
 * Reads and writes STOCKQUANTITY rows, each keyed by a stock reservation per grade id plus a stock
 * room location id, holding that location's unique, unique-with-modifications and non-unique
 * quantities together with count data. The constructor fills the inherited CREATE, STORE, LOAD,
 * REMOVE and lock SQL strings, which the three-argument create, store and loadInfo bind and read.
 * The many query and update methods build their own SQL, join the reservation, definition,
 * location and lookup tables, and bind parameters in the exact order their placeholders appear.
 * Every method takes its connection from Transaction.getConnection, so all statements run in the
 * caller's transaction, and closes its own statements and result sets in finally. Several methods
 * read special fields from a SelectionCriteria and remove them before getSQLWhere and
 * doBindVariables handle the rest, so the caller's criteria object is changed by the call.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOCountLine;
import obvatia.dto.garment.DTOMoveItemLine;
import obvatia.dto.garment.DTOMoveItems;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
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

import org.springframework.stereotype.Repository;

/**
 * The warning suppression covers the raw ArrayList results built by the query methods, which hold
 * StockQuantity objects, or a single Long when dynamicGetCollection runs as a count select.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
@Repository
public final class PDStockQuantity extends PersistenceDelegate<StockQuantity> implements IPDStockQuantity {
   
	// Used only by processWorkOrderToMove, which creates one outgoing and one incoming stock
	// transaction through it for every moved reservation.
	private StockRoomService stockRoomService;
	// Used by processWorkOrderToMove right after each transaction is created, passing the new
	// transaction id, the same fixed transaction type id and the reservation id.
	private IPDStockTransaction pdStockTransaction;
	// Supplies the put-away lines whose open quantities getCheckinMonitorLines sums into each
	// monitor line's quantity to put away.
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	
    // The constructor only assigns the inherited SQL strings and the additional-column map; it
    // opens no connection and runs no statement.
    @SuppressWarnings("rawtypes")
	public PDStockQuantity() {

     
        // CREATE has eleven placeholders; createOrStore binds the two key columns first and then
        // the nine data columns in the same order that STORE uses in its SET list.
        CREATE = 
            "insert into STOCKQUANTITY " + 
            "(stockreservationpergrade_id, stockroomlocation_id, qtyunique, qtyuniquewithmodifications, systemuser_id, timestamp, QTYCOUNTED, DATECOUNTED ,qtynonunique, stockdifference, lastcountuser_id ) " + 
            "values (?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?)";

        // STORE sets the nine data columns and keys on both ids at the end, which is why
        // createOrStore binds the keys last for an update.
        STORE = 
            "update STOCKQUANTITY " + 
			"set qtyunique = ?,  qtyuniquewithmodifications = ?, " + 
            "systemuser_id = ?, timestamp = ?, QTYCOUNTED = ?, DATECOUNTED = ? ,qtynonunique =?, stockdifference = ?, lastcountuser_id = ? " + 
			" where stockreservationpergrade_id = ? and stockroomlocation_id = ? ";

        // LOAD returns the two key columns first; loadInfo already knows them from the object and
        // starts reading at column 3.
        LOAD = 
            "select stockreservationpergrade_id, stockroomlocation_id, qtyunique, qtyuniquewithmodifications, systemuser_id, " + 
            "timestamp, QTYCOUNTED, DATECOUNTED ,qtynonunique, stockdifference, lastcountuser_id " + 
			"from STOCKQUANTITY where stockreservationpergrade_id = ? and stockroomlocation_id = ? ";

        // Deletes exactly one row through the composite key; removeStockQuantity treats zero
        // deleted rows as no data found.
        REMOVE = 
            "delete from STOCKQUANTITY where stockreservationpergrade_id = ? and stockroomlocation_id = ?";

        // SELECT ... FOR UPDATE keeps the row locked until the surrounding transaction commits or
        // rolls back, so other transactions updating the same row wait; it returns the last writer
        // id and timestamp.
        LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from STOCKQUANTITY " + 
                                      "where stockreservationpergrade_id = ? and stockroomlocation_id = ? for update";
    
        // Each row lists visible-column indexes, numbered as in getDBColumnNameByIndex, followed
        // by the id column they depend on: customer number and name (10, 11) need
        // SDPI.CUSTOMER_ID; product code, description, size sequence and long description (4, 5,
        // 20, 22) need PRODUCT.PRODUCT_ID; size code and description (6, 7) need
        // SD.SIZEDEFINITION_ID; grade code and description (8, 9) need QG.QUALITYGRADE_ID.
        // dynamicGetCollection reads these ids through additionalColumns[0..3] in this row order.
        additionalColumnsByRowNum = new Object[][] {{10, 11, "SDPI.CUSTOMER_ID"},
                                                    {4, 5, 20, 22, "PRODUCT.PRODUCT_ID"},
                                                    {6, 7, "SD.SIZEDEFINITION_ID"},
                                                    {8, 9, "QG.QUALITYGRADE_ID"}};
    }
    
    
    // Returns StockQuantity rows joined with their location and location type, each also carrying
    // the location priority that STANDARDLOCATIONPERPRODUCT gives for the row's product at that
    // location. Remaining criteria filter through getDBColumnByProperty names such as
    // stockReservationPerGrade, stockRoomLocation or qtyCounted, which use the alias A.
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        // A useForPurchReqCalculation condition acts as a flag: its presence, not its value,
        // switches on the location-type filter added below.
        boolean useForPurchReqCalculation = false;
        
        SelectionCriteria.ConditionObject co = sc.getConditionForField("useForPurchReqCalculation");
        if (co != null) {
            // The flag condition must leave the criteria before getSQLWhere runs, since
            // getDBColumnByProperty has no column for it and throws IllegalArgumentException; the
            // removal also means a caller reusing sc no longer has the flag.
            sc.removeCondition(co);
            useForPurchReqCalculation = true;
        }

        try {

            // The priority subquery yields NULL when no standard location exists for this product
            // at this location, which getInt reads as 0; it must return at most one row per stock
            // row or the database raises an error.
            String sqlStatement =
                "SELECT A.STOCKRESERVATIONPERGRADE_ID," + 
                "A.STOCKROOMLOCATION_ID," + 
                "A.QTYUNIQUE," + 
                "A.QTYUNIQUEWITHMODIFICATIONS," + 
                "A.SYSTEMUSER_ID," + 
                "A.TIMESTAMP, " + 
                " STOCKROOMLOCATION.ROWCODE, STOCKROOMLOCATION.LOCATIONCODE," + 
                "STOCKROOMLOCATION.AREACODE, A.QTYCOUNTED, A.DATECOUNTED ,A.QTYNONUNIQUE " +
                " ,L.LOCATIONTYPE_ID,L.CODE," +
                " (SELECT SLP.PRIORITY " + 
                " FROM STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "  +
                " , STANDARDLOCATIONPERPRODUCT SLP " + 
                "WHERE " +
                " A.STOCKRESERVATIONPERGRADE_ID=SRG.STOCKRESERVATIONPERGRADE_ID " + 
                "AND SRG.STOCKDEFINITIONPERITEM_ID=SDI.STOCKDEFINITIONPERITEM_ID " + 
                 "AND SDI.PRODUCT_ID=SLP.PRODUCT_ID "  +
                 "AND STOCKROOMLOCATION.STOCKROOMLOCATION_ID=SLP.STOCKROOMLOCATION_ID ) ,A.STOCKDIFFERENCE, "+
                 " A.LASTCOUNTUSER_ID " + 
                "FROM STOCKQUANTITY A," + 
                "STOCKROOMLOCATION, " + 
                "LOCATIONTYPE L " + 
                "WHERE A.STOCKROOMLOCATION_ID = STOCKROOMLOCATION.STOCKROOMLOCATION_ID " + 
                " AND STOCKROOMLOCATION.LOCATIONTYPE_ID = L.LOCATIONTYPE_ID " + 
                " ";
            // Only location types marked with USEFORPURCHREQCALCULATION = 1 contribute rows while
            // the flag is set.
            if (useForPurchReqCalculation) {
                sqlStatement = sqlStatement + " AND L.USEFORPURCHREQCALCULATION = 1 ";                
            }
  
            
            // A null WHERE fragment means no conditions remain; then nothing is appended and no
            // variables are bound, keeping the bind count equal to the placeholder count.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            if ( sqlWhere != null )
            doBindVariables(stmt, sc );


            rs = stmt.executeQuery();
            // getFetchSize only sizes the list's initial capacity; the list still grows with every
            // row read.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {

                // The reservation id is read from column 1 on its own; index is then moved to 2 so
                // the sequential reads start with the location id.
                long id = rs.getLong(1);
                int index = 1;
                index++;
                StockQuantity stockquantity = new StockQuantity();
                stockquantity.setStockReservationPerGrade(new StockReservationPerGrade(id));
                stockquantity.setStockRoomLocation(new StockRoomLocation(rs.getLong(index++)));
                stockquantity.setQtyUnique(rs.getLong(index++));
                stockquantity.setQtyUniqueWithModifications(rs.getLong(index++));
                stockquantity.setSystemUserID(rs.getLong(index++));
                stockquantity.setTimestamp(rs.getTimestamp(index++));
                stockquantity.getStockRoomLocation().setRowCode(rs.getString(index++));
                stockquantity.getStockRoomLocation().setLocationCode(rs.getString(index++));
                stockquantity.getStockRoomLocation().setAreaCode(rs.getString(index++));
                
                // getLong returns 0 for SQL NULL, so wasNull keeps an uncounted row's QTYCOUNTED
                // as null instead of a real count of 0, and clears the last count user with it.
                stockquantity.setQtyCounted(rs.getLong(index++));
                if ( rs.wasNull() ) {
                    stockquantity.setQtyCounted(null); 
                    stockquantity.setLastCountUserID(null);
                }
                // getTimestamp already returns null for a NULL DATECOUNTED; the extra wasNull
                // check sets the same null explicitly.
                stockquantity.setDateCounted(rs.getTimestamp(index++));
                if ( rs.wasNull() ) 
                    stockquantity.setDateCounted(null);
                    
                stockquantity.setQtyNonUnique(rs.getLong(index++));
                // Location type id and code come from the joined LOCATIONTYPE row, so every
                // returned location has its type filled.
                stockquantity.getStockRoomLocation().setLocationType(new LocationType(rs.getLong(index++)));
                stockquantity.getStockRoomLocation().getLocationType().setCode(rs.getString(index++));
                stockquantity.getStockRoomLocation().setPriority(rs.getInt(index++));
                // STOCKDIFFERENCE is passed to the setter only when the column is not NULL; for
                // NULL the setter is not called at all.
                long diff = rs.getLong(index++);
                if ( ! rs.wasNull() )
                    stockquantity.setStockDifference(diff);
                stockquantity.setLastCountUserID(rs.getLong(index++)); 
                
                al.add(stockquantity);
            }

        } catch (Exception e) {
            // Any failure goes to ExceptionHandlerServer.handle; if that returns, the method
            // returns the rows gathered so far, or null when the query never ran.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
   
        
    // Maps a criteria property name to the SQL column or expression used for filtering. Each
    // result carries a table alias (A, L, SRL, SDPI, SRPG, PRODUCT, SD, QG, C), so a property only
    // works with a query that joins that alias under that name; for example stockRoom needs SRL,
    // which getCollection does not define.
    public String getDBColumnByProperty(String property) {
        // for filters
        if (property.equals("stockReservationPerGrade"))
            return "A.STOCKRESERVATIONPERGRADE_ID";
        // The first test is a plain if, but because it returns, the chain behaves exactly like one
        // continuous else-if sequence.
        if (property.equals("stockRoomLocation"))
            return "A.STOCKROOMLOCATION_ID";
        else if (property.equals("stockRoom"))
            return "SRL.STOCKROOM_ID";
        else if ( property.equals("qtyCounted") )
            return "A.QTYCOUNTED";        
        else if (property.equals("product"))
            return "SDPI.PRODUCT_ID";
        else if (property.equals("sizeDefinition"))
            return "SDPI.SIZEDEFINITION_ID";
        else if (property.equals("Grade Code") )
            return "SRPG.QUALITYGRADE_ID"; 
       
        else if (property.equals("customer"))
            return "SDPI.CUSTOMER_ID";
        else if (property.equals("customerOwned"))
            return "SDPI.CUSTOMEROWNED";
        else if (property.equals("rowCode"))
            return "SRL.ROWCODE";
        else if (property.equals("locationCode"))
            return "SRL.LOCATIONCODE";
        else if (property.equals("cycleCountGroup"))
            return "SRL.CYCLECOUNTGROUP";

        else if (property.equals("Product.CODE"))
            return "PRODUCT.CODE";
        else if (property.equals("SizeDefinition.CODE"))
            return "SD.CODE";
        else if (property.equals("QualityGrade.CODE"))
            return "QG.CODE";
        else if (property.equals("customernumber"))
            return "C.CUSTOMERNUMBER";
        else if (property.equals("dateCounted"))
            return "A.DATECOUNTED";
        else if (property.equals("qtyNonUnique"))
            return "(SRPG.QTYNONUNIQUE + A.QTYNONUNIQUE)";
        else if (property.equals("pickingSequence"))
            return "SRL.PICKINGSEQUENCE";
        else if (property.equals("LocationType.CODE"))
            return "L.CODE";
        
        else if (property.equals("LastCountUser"))
            return "A.LASTCOUNTUSER_ID";

        // Reached for any property not matched above, including flag fields such as
        // useForPurchReqCalculation or showzeroqty, which callers must remove from the criteria
        // before column mapping.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

	// Fills an existing StockQuantity from the LOAD statement prepared by the caller; the object
	// must already hold its reservation and location with ids, since both are bound as the key.
	public void loadInfo(PreparedStatement stmt, StockQuantity po) throws Exception {

		// Columns 1 and 2 are the key columns, already known from the object, so reading starts at
		// column 3, QTYUNIQUE.
		int index = 3; 

		StockQuantity stockquantity = (StockQuantity)po;
		
		stmt.setLong(1, stockquantity.getStockReservationPerGrade().getID());
		stmt.setLong(2, stockquantity.getStockRoomLocation().getID());

		ResultSet rs = null;
        try {
		    rs = stmt.executeQuery();
        
            // An empty result becomes an SQLException whose vendor code is
            // ExceptionHandlerServer.NO_DATA_FOUND, letting handlers tell a missing row apart from
            // other database errors.
            if (!rs.next())
                    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

 
            stockquantity.setQtyUnique(rs.getLong(index++));
            stockquantity.setQtyUniqueWithModifications(rs.getLong(index++));
            stockquantity.setSystemUserID(rs.getLong(index++));

            stockquantity.setTimestamp(rs.getTimestamp(index++));
            // A NULL QTYCOUNTED sets both the counted quantity and the last count user to null
            // rather than 0.
            stockquantity.setQtyCounted(rs.getLong(index++));
            if (rs.wasNull() ) {
                stockquantity.setQtyCounted(null);
                stockquantity.setLastCountUserID(null);
            }
            
            // getTimestamp returns null for a NULL DATECOUNTED; in that case the counted quantity
            // and last count user are also set to null.
            stockquantity.setDateCounted(rs.getTimestamp(index++));
            if (rs.wasNull() ) {
                stockquantity.setQtyCounted(null);
                stockquantity.setLastCountUserID(null);
            }

             stockquantity.setQtyNonUnique(rs.getLong(index++));
             
            // Unlike getCollection, a NULL STOCKDIFFERENCE explicitly sets the difference to null,
            // so a reloaded object cannot keep an earlier value.
            long diff = rs.getLong(index++);
            if ( ! rs.wasNull() )
                stockquantity.setStockDifference(diff);
            else
                stockquantity.setStockDifference(null);
            
           // LASTCOUNTUSER_ID is read with getLong; a NULL column therefore arrives as 0.
           stockquantity.setLastCountUserID(rs.getLong(index++)); 

        } finally {
            // Only the result set is closed here; the statement belongs to the caller, as in
            // loadInfoIfExists, which closes it itself.
            DbUtils.close(rs);
        }

	}

	// Binds and runs either CREATE or STORE. Only the position of the two key values differs,
	// first for insert and last for update, with the nine data values bound identically in
	// between. The writer is always the passed sysUserID and the timestamp is always the current
	// time, whatever the object holds. The return value is the reservation id alone, half of the
	// composite key.
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		int rows = 0;

		StockQuantity stockquantity = (StockQuantity)po;
		int idx = 1;
		
		if ( createOperation) {
			stmt.setLong(idx++, stockquantity.getStockReservationPerGrade().getID());
			stmt.setLong(idx++, stockquantity.getStockRoomLocation().getID());            
		}

		stmt.setLong(idx++, stockquantity.getQtyUnique());
        stmt.setLong(idx++, stockquantity.getQtyUniqueWithModifications());
		stmt.setLong(idx++, sysUserID);
		// The row timestamp comes from the application server clock at bind time, not from the
		// object or the database clock.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		
        // Nullable Long fields go through setNull with an explicit SQL type; calling setLong on a
        // null Long would unbox it and throw NullPointerException.
        if ( stockquantity.getQtyCounted() != null) 
            stmt.setLong(idx++, stockquantity.getQtyCounted());
        else
            stmt.setNull(idx++, Types.NUMERIC );
        // A null counted date is bound as SQL NULL typed DATE, while a present one is bound as a
        // full Timestamp.
        if ( stockquantity.getDateCounted() != null) 
            stmt.setTimestamp(idx++, stockquantity.getDateCounted());
        else
            stmt.setNull(idx++, Types.DATE);
        
        stmt.setLong(idx++, stockquantity.getQtyNonUnique());
        
        // A null stock difference is stored as NULL, which queries such as updateStockDifference
        // later treat as 0 through NVL.
        if ( stockquantity.getStockDifference() != null) 
            stmt.setLong(idx++, stockquantity.getStockDifference());
        else
            stmt.setNull(idx++, Types.NUMERIC );
        
        if ( stockquantity.getLastCountUserID() != null ) 
            stmt.setLong(idx++, stockquantity.getLastCountUserID());
        else
            stmt.setNull(idx++, Types.NUMERIC );
        
		// For an update the key values follow the nine SET values, matching STORE's WHERE clause
		// order of reservation then location.
		if ( ! createOperation) {
			stmt.setLong(idx++, stockquantity.getStockReservationPerGrade().getID());
			stmt.setLong(idx++, stockquantity.getStockRoomLocation().getID());
		}
		
		rows = stmt.executeUpdate();

		// Zero updated rows on store means no row has that key, reported as NO_DATA_FOUND; an
		// insert problem such as a duplicate key surfaces as the driver's own SQLException.
		if ( ! createOperation ) {

			 if (rows == 0)
				 throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		 // Callers needing the location half of the key must read it from the object they passed
		 // in.
		 return stockquantity.getStockReservationPerGrade().getID();

	}

	// Delegates to createOrStore with createOperation true, so the caller must pass a statement
	// prepared from CREATE.
	public long create(PreparedStatement stmt, StockQuantity po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	// Delegates to createOrStore with createOperation false and discards the returned id; the
	// statement must come from STORE, and a missing row raises NO_DATA_FOUND.
	public void store(PreparedStatement stmt, StockQuantity po, long sysUserID) throws Exception {
		  createOrStore(stmt, po, sysUserID, false);
	}


	// Deletes the single row with this reservation and location; zero deleted rows becomes a
	// NO_DATA_FOUND SQLException, handled through ExceptionHandlerServer.handle like any other
	// failure.
	public void removeStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException {

		 Connection con = Transaction.getConnection();
		 PreparedStatement stmt = null;

		 try {
			 stmt = con.prepareStatement(REMOVE);
			 stmt.setLong(1, stockReservationPerGradeID);
			 stmt.setLong(2, stockRoomLocationID);
			 int rows = stmt.executeUpdate();

			 if (rows == 0)
				 throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		 } catch (Exception e) {
			 ExceptionHandlerServer.handle(e);
		 } finally {
			 DbUtils.close(stmt);
		 }

	 }

	// Returns the unique quantity in one stock room for one product, size, grade, ownership and
	// customer, optionally counting items with modifications instead and optionally minus the
	// reserved amount. The sums cover every location row of the matching reservation, and only the
	// first grouped row is used. Returns -1 when no stock row matches.
	public int getAvailableStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException {

	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	try {
		String sqlStatement = 
		"select SRG.STOCKRESERVATIONPERGRADE_ID, " +
        "SRG.QTYUNIQUERESERVED, " +
		"SRG.QTYUNIQUEWIITHMODIFRESERVED, " +		
		"SUM(SQ.QTYUNIQUE), SUM(SQ.QTYUNIQUEWITHMODIFICATIONS) " +
		"from " + 
		"STOCKQUANTITY SQ, " +
		"STOCKRESERVATIONPERGRADE SRG, " +
		"STOCKDEFINITIONPERITEM SDI  " + 
		"where " + 
		"SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
		"and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
		"and SDI.STOCKROOM_ID = ? " +
		"and SDI.PRODUCT_ID = ? " +
		"and SDI.SIZEDEFINITION_ID = ? " +
		"and SRG.QUALITYGRADE_ID = ? " +
		"and SDI.CUSTOMEROWNED = ? " + 		
		"and ";
		
		// relatedCustomerID -1 means stock without a customer: NVL maps a NULL CUSTOMER_ID to 0,
		// so both NULL and 0 qualify. Any other value adds a sixth placeholder, bound below only
		// in that case.
		if (relatedCustomerID == -1)
		  sqlStatement += "nvl(SDI.CUSTOMER_ID, 0) = 0 "; 
		else   
		  sqlStatement += " SDI.CUSTOMER_ID = ? ";

		// Grouping by the reservation and its two reserved columns puts the per-location sums and
		// the reservation's reserved figures into one row per reservation.
		sqlStatement += "group by SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QTYUNIQUERESERVED, SRG.QTYUNIQUEWIITHMODIFRESERVED ";	

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, stockRoomID);
		stmt.setLong(2, productID);
		stmt.setLong(3, sizeDefinitionID);
		stmt.setLong(4, qualityGradeID);
		// CUSTOMEROWNED is stored as the text 'Y' or 'N', so the boolean is converted before
		// binding.
		stmt.setString(5, customerOwned ? "Y" : "N");

		if (relatedCustomerID != -1)
          stmt.setLong(6, relatedCustomerID);	

		rs = stmt.executeQuery();
		ArrayList pArrayList = new ArrayList(rs.getFetchSize());

		// No row gives -1, which callers can tell apart from 0 when a matching reservation exists
		// but holds no stock.
		if(!rs.next())
		  return -1;	
		else {
          // Columns: 2 unique reserved, 3 with-modifications reserved, 4 summed unique, 5 summed
          // with modifications. Example: sums 10 and 4, reserved 3 and 1; with modifications and
          // subtractReserved gives 4 - 1 = 3, without modifications 10 - 3 = 7, and without
          // subtracting 4 or 10. The result can be negative when more is reserved than stocked.
          if (qtyWithModifications) {
            if (subtractReserved)
              return rs.getInt(5) - rs.getInt(3);
			else
              return rs.getInt(5);
          }
          else {  
            if (subtractReserved)
              return rs.getInt(4) - rs.getInt(2);
			else
              return rs.getInt(4);
          }
		}
	} catch (Exception e) {
    	// If the handler returns, the method returns 0, which looks the same to callers as a real
    	// stock of zero.
    	ExceptionHandlerServer.handle(e);
    	return 0;
    } finally {
    	DbUtils.close(rs, stmt);
    }

	}

    // Applies the same filter as getAvailableStockQuantity but selects only the reserved and
    // summed columns for the chosen quantity kind, so both kinds read their result from columns 2
    // and 3. A missing row raises NoDataFoundException, which the catch below hands to
    // ExceptionHandlerServer.handle before returning 0.
    public int getAvailableStockQuantityIfExists(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException {

	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	try {
		String sqlStatement = 
		"select SRG.STOCKRESERVATIONPERGRADE_ID, ";
        // The select list and the GROUP BY below are chosen from the same qtyWithModifications
        // flag; they must stay in step or the database rejects the reserved column as not grouped.
        if (qtyWithModifications)			
		  sqlStatement += "SRG.QTYUNIQUEWIITHMODIFRESERVED, SUM(SQ.QTYUNIQUEWITHMODIFICATIONS) ";
		else
          sqlStatement += "SRG.QTYUNIQUERESERVED, SUM(SQ.QTYUNIQUE) ";
		sqlStatement += "from " + 
		"STOCKQUANTITY SQ, " +
		"STOCKRESERVATIONPERGRADE SRG, " +
		"STOCKDEFINITIONPERITEM SDI  " + 
		"where " + 
		"SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
		"and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
		"and SDI.STOCKROOM_ID = ? " +
		"and SDI.PRODUCT_ID = ? " +
		"and SDI.SIZEDEFINITION_ID = ? " +
		"and SRG.QUALITYGRADE_ID = ? " +
		"and SDI.CUSTOMEROWNED = ? " + 		
		"and ";
		
		// As in getAvailableStockQuantity, -1 selects stock with no customer and any other id
		// binds as parameter 6.
		if (relatedCustomerID == -1)
		  sqlStatement += " nvl(SDI.CUSTOMER_ID, 0) = 0 "; 
		else   
		  sqlStatement += " SDI.CUSTOMER_ID = ? ";

		if (qtyWithModifications)			
		  sqlStatement += "group by SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QTYUNIQUEWIITHMODIFRESERVED ";	
		else  
		  sqlStatement += "group by SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QTYUNIQUERESERVED";	

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, stockRoomID);
		stmt.setLong(2, productID);
		stmt.setLong(3, sizeDefinitionID);
		stmt.setLong(4, qualityGradeID);
		stmt.setString(5, customerOwned ? "Y" : "N");

		if (relatedCustomerID != -1)
          stmt.setLong(6, relatedCustomerID);	

		rs = stmt.executeQuery();
		ArrayList pArrayList = new ArrayList(rs.getFetchSize());

		// Instead of returning -1, no match throws NoDataFoundException, which the catch below
		// treats like any other failure.
		if(!rs.next())
		  throw new NoDataFoundException("", "");	
		else {
          // Example: summed quantity 12, reserved 5; subtractReserved returns 12 - 5 = 7,
          // otherwise 12.
          if (subtractReserved)
            return rs.getInt(3) - rs.getInt(2);
          else
            return rs.getInt(3);
		}
	} catch (Exception e) {
    	ExceptionHandlerServer.handle(e);
    	return 0;
    } finally {
    	DbUtils.close(rs, stmt);
    }

	}

	// Prepares LOAD on the transaction connection and lets loadInfo bind the key and fill obj; a
	// missing row raises NO_DATA_FOUND inside loadInfo, and that exception goes to
	// ExceptionHandlerServer.handle here.
	public void loadInfoIfExists(StockQuantity obj) throws Exception {
			Connection conn = null;
			PreparedStatement stmt = null;
			
			try {
				 conn = Transaction.getConnection();
				 stmt = conn.prepareStatement(LOAD);

				 loadInfo(stmt, obj);
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
			   // Only the statement is closed here because loadInfo already closes its own result
			   // set.
			   DbUtils.close(stmt);
			}		
	}

	// Locks the row for this reservation and location with SELECT FOR UPDATE and returns its last
	// writer id and timestamp as a POUpdateInfo. The lock lasts until the current transaction
	// ends, so other transactions writing this row wait until then.
	public POUpdateInfo lockAndGetUpdateInfo(StockQuantity obj) throws ServerArchipelException {
		  
          // The constructor always assigns LOCK_AND_GET_UPD_INFO, so this check only fails if the
          // field is set to null elsewhere.
          if (LOCK_AND_GET_UPD_INFO == null)
		  throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + 
		  this.getClass().getName(), null);

          Connection conn = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;

		  try {
                conn = Transaction.getConnection();
                stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);
        	  	
            	StockQuantity stockquantity = (StockQuantity)obj;
           	
                long pk1 = stockquantity.getStockReservationPerGrade().getID(); 	
		    	long pk2 = stockquantity.getStockRoomLocation().getID(); 	

                stmt.setLong(1, pk1);
                stmt.setLong(2, pk2);
                                  
                rs = stmt.executeQuery();
                // A row that does not exist becomes a NO_DATA_FOUND SQLException rather than an
                // empty POUpdateInfo.
                if (!rs.next()) 
                    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

				return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
		  } 
		  catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
                // If the handler returns, the caller receives null instead of update info.
                return null;
		  } finally {
                // Closing sits in its own try so a failure while closing is passed to the handler
                // instead of replacing the method's result.
                try {
                    DbUtils.close(rs, stmt);
				} catch (Exception ex) {
					ExceptionHandlerServer.handle(ex);
			    }
		  }
	}

	// Sums unique plus unique-with-modifications quantities at one location for a product, size,
	// grade, ownership and customer; non-unique quantities are left out. SUM without GROUP BY
	// always yields exactly one row, and with no matches its value is NULL, which getInt reads as
	// 0.
	public int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long customerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			String sqlStatement = 
			"select " +	
			" SUM(SQ.QTYUNIQUE+SQ.QTYUNIQUEWITHMODIFICATIONS) " +
			"from " + 
			"STOCKQUANTITY SQ, " +
			"STOCKRESERVATIONPERGRADE SRG, " +
			"STOCKDEFINITIONPERITEM SDI  " + 
			"where " + 
			"SQ.STOCKROOMLOCATION_ID = ? " +
			"and SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
			"and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
			"and SDI.PRODUCT_ID = ? " +
			"and SDI.SIZEDEFINITION_ID = ? " +
			"and SRG.QUALITYGRADE_ID = ? " +
			"and SDI.CUSTOMEROWNED = ? " +
			"and ";

			// -1 selects stock with no customer through NVL; any other customerID binds as
			// parameter 6.
			if (customerID == -1)
			  sqlStatement += " nvl(SDI.CUSTOMER_ID, 0) = 0 ";	  
			else
			  sqlStatement += " SDI.CUSTOMER_ID = ? ";
		 
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,stockRoomLocationID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, qualityGradeID);
			stmt.setString(5, customerOwned ? "Y" : "N");
	
			if (customerID != -1)
		      stmt.setLong(6, customerID);	
						
			rs = stmt.executeQuery();
			ArrayList pArrayList = new ArrayList(rs.getFetchSize());

			if (rs.next()) 
		      return rs.getInt(1);
		    else
		      return 0;
		}	
	    catch ( Exception e ) { 
	    	ExceptionHandlerServer.handle(e);
	    } 
	    finally {
	        DbUtils.close(rs, stmt);
	    }
	      
		// Reached only after a handled failure, giving 0 as for an empty location.
		return 0;

	}


    // Returns fully populated StockQuantity rows: location, reservation with reserved quantities,
    // definition with customer, product, size and grade with current-language descriptions, plus
    // the product size sequence number. Flag conditions are removed from sc and turned into fixed
    // SQL; the rest go through getSQLWhere, so sc is changed by the call.
    public ArrayList getCollectionForCorrection(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long productGroupID = -1;
        String rowCode = null;

        try {

            // The three language-id bindings below line up with the three description subselects,
            // which sit in the select list ahead of every other placeholder. The left outer join
            // keeps definitions without a customer, whose customer columns then read NULL.
            String sqlStatement =
           

                    "SELECT A.STOCKRESERVATIONPERGRADE_ID, A.STOCKROOMLOCATION_ID, A.QTYUNIQUE," + 
                    "A.QTYUNIQUEWITHMODIFICATIONS, A.SYSTEMUSER_ID, A.TIMESTAMP, A.QTYCOUNTED, A.DATECOUNTED, " + 
                    "SRL.ROWCODE, SRL.LOCATIONCODE,SRL.AREACODE,  " +  
                    "SDPI.STOCKDEFINITIONPERITEM_ID, SDPI.CUSTOMEROWNED, SDPI.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, " + 
                    "SRPG.QTYNONUNIQUE, SRPG.QTYUNIQUERESERVED, SRPG.QTYNONUNIQUERESERVED, SRPG.QTYUNIQUEWIITHMODIFRESERVED, " + 
                    "PRODUCT.PRODUCT_ID, PRODUCT.CODE, " + 
                    getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", " + 
                    "SD.SIZEDEFINITION_ID, SD.CODE, " + 
                    getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " + 
                    "QG.QUALITYGRADE_ID, QG.CODE, " +
                    getCFsDescriptionSubSelect("QG.QUALITYGRADE_ID", "QUALITYGRADE") + ", " + 
					"SRL.PICKINGSEQUENCE, PS.SEQUENCENUMBER, SRL.STOCKROOM_ID, A.QTYNONUNIQUE, A.STOCKDIFFERENCE, " +
                    "A.LASTCOUNTUSER_ID " +
                "FROM STOCKQUANTITY A, " +
                "STOCKROOMLOCATION SRL, STOCKRESERVATIONPERGRADE SRPG, STOCKDEFINITIONPERITEM SDPI " + 
                "left outer join CUSTOMER C ON C.CUSTOMER_ID = SDPI.CUSTOMER_ID , " +
                "PRODUCT, SIZEDEFINITION SD, QUALITYGRADE QG, PRODUCTSIZE PS " +
                "where A.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID " + 
                "AND A.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID " + 
                "and SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +                
                "and SDPI.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                "and SDPI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " + 
                "and SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID " + 
                "and  SDPI.stockroom_id = srl.stockroom_id " +
                "and PS.PRODUCT_ID = SDPI.PRODUCT_ID and SDPI.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID ";;


            if (sc != null) {
                
                SelectionCriteria.ConditionObject co = null;
                
                // differences on stock
                co = sc.getConditionForField("differencesOnStock");
                // differencesOnStock keeps only rows whose STOCKDIFFERENCE is non-zero; NULL
                // differences drop out as well, because NULL <> 0 is never true.
                if (co != null) {
                    
                    sqlStatement += " AND A.STOCKDIFFERENCE <> 0 ";
                    
                   sc.removeCondition(co);
                
                }
                
                // The product group id is taken out of the criteria and bound as its own
                // parameter; the cast requires the condition value to be a Long.
                if ( sc.getConditionForField("productgroup_id") != null ) { 
                    productGroupID = ((Long)sc.getConditionForField("productgroup_id").value).longValue(); 
            		sc.removeCondition(sc.getConditionForField("productgroup_id"));
            	}
                
                // A row code of a single space selects rows whose row code is NULL or a single
                // space through NVL, with no bind variable; any other value is matched exactly and
                // bound later.
                if ( sc.getConditionForField("rowCode") != null ) { 
                    rowCode = (String)sc.getConditionForField("rowCode").value; 
            		sc.removeCondition(sc.getConditionForField("rowCode"));
            	}
                
                // showzeroqty keeps only rows where reservation non-unique plus location
                // non-unique, unique and with-modifications quantities add up to exactly 0, for
                // example 0 + 0 + 0 + 0.
                if ( sc.getConditionForField("showzeroqty") != null ) { 
                     sqlStatement += " AND (SRPG.QTYNONUNIQUE + A.QTYNONUNIQUE + A.QTYUNIQUE + A.QTYUNIQUEWITHMODIFICATIONS ) = 0 " ; 
            		sc.removeCondition(sc.getConditionForField("showzeroqty"));
            	}                
                
            }

            // The extra conditions are appended in the same order as their bindings below: product
            // group first, then row code.
            String sqlWhere = "";
            if ( productGroupID > 0) 
                sqlWhere += " and ProductGroup_ID = ? " ;
            
            if ( rowCode != null ) { 
            	if ( rowCode.equals(" ") )
            		sqlWhere += " and nvl(srl.rowcode, ' ') = ' ' " ;
            	else 
            		sqlWhere += " and srl.rowcode = ? " ;
            }
            	

            if ( ! sqlWhere.isEmpty() )
            	sqlStatement = sqlStatement.concat(sqlWhere);
            
            String sqlWhereAdditional = null; 
            sqlWhereAdditional = getSQLWhere(sc);
            if (sqlWhereAdditional != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhereAdditional);
            }        

            
            // The result set is scroll-insensitive and read-only; the loop below still reads it
            // forward only.
            stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, 
                                                     ResultSet.CONCUR_READ_ONLY);

            // Bind order must follow placeholder order: three language ids, then product group,
            // then a non-blank row code, then the criteria values.
            int indexBind = 1;
            stmt.setLong(indexBind++, getSession().getCurrentLanguage().getID());
            stmt.setLong(indexBind++, getSession().getCurrentLanguage().getID());
            stmt.setLong(indexBind++, getSession().getCurrentLanguage().getID());
            if ( productGroupID > 0) 
                stmt.setLong(indexBind++, productGroupID);
            if ( rowCode != null && ! rowCode.equals(" ") )
            	stmt.setString(indexBind++, rowCode);
            
            // doBindVariables receives the next free index, so the criteria values follow the
            // fixed parameters.
            if ( sqlWhere != null  )
                doBindVariables(indexBind++, stmt, sc );

            rs = stmt.executeQuery();
            // The list is created only once the query has run, so a failure before this point
            // leaves null to return.
            al = new ArrayList();

            while (rs.next()) {

                int index = 1;
                StockQuantity stockquantity = new StockQuantity();
                stockquantity.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
                stockquantity.setStockRoomLocation(new StockRoomLocation(rs.getLong(index++)));
                stockquantity.setQtyUnique(rs.getLong(index++));
                stockquantity.setQtyUniqueWithModifications(rs.getLong(index++));
                stockquantity.setSystemUserID(rs.getLong(index++));
                stockquantity.setTimestamp(rs.getTimestamp(index++));

                // Here a NULL QTYCOUNTED becomes 0, unlike getCollection, which keeps it null.
                stockquantity.setQtyCounted(rs.getLong(index++));
                if ( rs.wasNull() )
                    stockquantity.setQtyCounted(0l);
                
                stockquantity.setDateCounted(rs.getTimestamp(index++));
                if ( rs.wasNull() )
                    stockquantity.setDateCounted(null);                

                stockquantity.getStockRoomLocation().setRowCode(rs.getString(index++));
                stockquantity.getStockRoomLocation().setLocationCode(rs.getString(index++));
                stockquantity.getStockRoomLocation().setAreaCode(rs.getString(index++));

                stockquantity.getStockReservationPerGrade().setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(index++)));
                // Customer ownership is true only for the stored text 'Y'.
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setCustomerOwned(rs.getString( index++).equals("Y") );
                
                // Customer Info
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setCustomer(new Customer(rs.getLong(index++)));
                // when null
                if ( rs.wasNull()){
                    // With a NULL CUSTOMER_ID the customer is dropped and index jumps over the
                    // customer number and name columns, keeping every later read on its own
                    // column.
                    stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setCustomer(null);
                index++;
                index++;
                }
                else {
                
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer().setNumber(rs.getLong(index++));
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer().setName(rs.getString(index++)); 
                }

                // Reservation-level values follow in select order: non-unique on stock, then
                // unique, non-unique and with-modifications reserved.
                stockquantity.getStockReservationPerGrade().setQtyNonUnique(rs.getLong(index++));
                stockquantity.getStockReservationPerGrade().setQtyUniqueReserved(rs.getLong(index++));
                stockquantity.getStockReservationPerGrade().setQtyNonUniqueReserved(rs.getLong(index++));
                stockquantity.getStockReservationPerGrade().setQtyUniqueWithModifReserved(rs.getLong(index++));
                
                // Product Info
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setProduct(new Product(rs.getLong(index++)));
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().setCode( rs.getString(index++));
                // Descriptions are tagged with the session's current language, the same language
                // bound for the subselects that produced them.
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().addDescription(
                    new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)) );
                                
                // size Definition Info
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().setCode( rs.getString(index++));
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().addDescription(
                    new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)) );
                
                // Quality Grade Info
                stockquantity.getStockReservationPerGrade().setQualityGrade(new QualityGrade(rs.getLong(index++)));
                stockquantity.getStockReservationPerGrade().getQualityGrade().setCode(rs.getString( index++));
                stockquantity.getStockReservationPerGrade().getQualityGrade().addDescription(
                    new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)) );
                
                stockquantity.getStockRoomLocation().setPickingSequence(rs.getInt(index++));
                
                // The product gets a one-element size list holding only this size's PRODUCTSIZE
                // sequence number; no other ProductSize field is set.
                ProductSize ps = new ProductSize();
                ps.setSequenceNumber(rs.getShort(index++));
                ArrayList pSizes = new ArrayList(); pSizes.add(ps);
                stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().setAllProductSizes(pSizes);
                
				// The location's stock room id is filled from the SRL.STOCKROOM_ID column, which
				// the join requires to equal the definition's stock room.
				stockquantity.getStockRoomLocation().setStockRoom(new StockRoom(rs.getLong(index++)));
			    stockquantity.setQtyNonUnique(rs.getLong(index++));
				// As in getCollection, the difference is set only when the column is not NULL.
				long diff = rs.getLong(index++);
                if ( ! rs.wasNull() )
                    stockquantity.setStockDifference(diff);	
				
			    stockquantity.setLastCountUserID(rs.getLong(index++));	
                al.add(stockquantity);
            }

        } catch (SQLException e) {
            // Only SQLException is caught here; other exceptions, such as a ClassCastException
            // from a non-Long product group value, leave the method without reaching the handler.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    // Maps a visible-column index to the select expression dynamicGetCollection uses, and
    // dynamicGetCollection reads results in this same index order, so both must change together.
    // Indexes 13 and 21 return several columns, the description indexes return subselects, and any
    // unlisted index, including 24, returns an empty string.
    public String getDBColumnNameByIndex(int index) {

        switch (index) {
        
        case 0: // ROWCODE
            return "SRL.ROWCODE";
        case 1: // LOCATIONCODE
            return "SRL.LOCATIONCODE";
        case 2: // CYCLECOUNTGROUP
            return "SRL.CYCLECOUNTGROUP";
        case 3: // AREACODE
            return "SRL.AREACODE";
        case 4: // PRODUCTCODE
            return "PRODUCT.CODE";
        case 5: // PRODUCTDESCRIPTION
            // The language id is passed as a string argument here, whereas
            // getCollectionForCorrection binds it as a parameter of the statement.
            return getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", 
                String.valueOf(getSession().getCurrentLanguage().getID()));
        case 6: // sizeCode
            return "SD.CODE";
        case 7: // sizeDescription
            return getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION",
                String.valueOf(getSession().getCurrentLanguage().getID())); 
        case 8: // Grade Code
            return "QG.CODE";
        case 9: // Grade Description
            return getCFsDescriptionSubSelect("QG.QUALITYGRADE_ID", "QUALITYGRADE", String.valueOf(getSession().getCurrentLanguage().getID()));           
        case 10: // Customer Number
            return "C.CUSTOMERNUMBER";
        case 11: // Customer Name
            return "C.NAME";
        case 12: // Customer Owned
            return "SDPI.CUSTOMEROWNED";
        case 13: // Unique quantity
            // Two columns in one entry; dynamicGetCollection reads them as unique, then with
            // modifications, advancing two positions.
            return "A.QTYUNIQUE, A.QTYUNIQUEWITHMODIFICATIONS";
        case 14: // Non-Unique quantity
            // Reports non-unique stock as the reservation-level amount plus the location amount,
            // read into the single qtyNonUnique field; getDBColumnByProperty uses the same sum for
            // filtering.
            return "(SRPG.QTYNONUNIQUE + A.QTYNONUNIQUE)";
            
        case 15: // QUANTITY COUNTED
            return "A.QTYCOUNTED";

        case 16: // DATECOUNTED
            return "A.DATECOUNTED"; 
            
        case 17: // SYSTEMUSER
            return "A.SYSTEMUSER_ID";
            
        case 18: // TIMESTAMP
            return "A.TIMESTAMP";
            
        case 19: // PICKING SEQUENCE
            return "SRL.PICKINGSEQUENCE";
            
        case 20: // SEQUENCE NUMBER
            return "PS.SEQUENCENUMBER";
 
        case 21: // qty Reserved
            // Three columns read in this order into the unique, non-unique and with-modifications
            // reserved quantities.
            return "SRPG.QTYUNIQUERESERVED, SRPG.QTYNONUNIQUERESERVED, SRPG.QTYUNIQUEWIITHMODIFRESERVED" ;      
            
        case 22: // Product Long Description
            return getCFsLongDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()));     
            
        case 23: // DIFFERENCE        
            return "A.STOCKDIFFERENCE";  
            
      case 25:// LAST COUNT USER
            return "A.LASTCOUNTUSER_ID";          
			
        // Unlisted indexes give an empty string rather than an exception, unlike
        // getDBColumnByProperty.
        default:
            return "";
    }

    }  
	
		           
	// Builds a query whose select list depends on the columns the criteria mark visible, using
	// persistenceDelegateHelper.prepareDynamicSql, and can instead return only a row count. Each
	// row reads five fixed key columns first, then any id columns named in
	// additionalColumnsByRowNum, then the visible columns in index order.
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long productGroupID = -1;
        String rowCode = null;

        try {

            // sqlStatement starts at FROM; prepareDynamicSql receives this FROM and WHERE text
            // together with the fixed key column list and builds the final statement.
            String sqlStatement = 
             " FROM STOCKQUANTITY A, " +
                "STOCKROOMLOCATION SRL, STOCKRESERVATIONPERGRADE SRPG, STOCKDEFINITIONPERITEM SDPI " + 
                "left outer join CUSTOMER C ON C.CUSTOMER_ID = SDPI.CUSTOMER_ID , " +
                "PRODUCT, SIZEDEFINITION SD, QUALITYGRADE QG, PRODUCTSIZE PS ";
                
            // A row qualifies when its four quantities sum above 0 or when a PRODUCTSIZE row
            // exists for its product and size; PS is also joined directly on the same two keys.
            String sqlWhere = 
                " where A.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID " + 
                "AND A.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID " + 
                "and SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +                
                "and SDPI.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                "and SDPI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " + 
                "and SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID " + 
                " and ((A.QTYUNIQUE + A.QTYUNIQUEWITHMODIFICATIONS + SRPG.QTYNONUNIQUE + A.QTYNONUNIQUE > 0) " +
                "OR EXISTS (SELECT 1 FROM PRODUCTSIZE PS WHERE PS.PRODUCT_ID = SDPI.PRODUCT_ID and SDPI.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID))" +
                "AND PS.PRODUCT_ID = SDPI.PRODUCT_ID and SDPI.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID ";
                
            if (sc != null) {
                
                SelectionCriteria.ConditionObject co = null;
                
                // differences on stock
                co = sc.getConditionForField("differencesOnStock");
                if (co != null) {                    
                    sqlWhere += " AND A.STOCKDIFFERENCE <> 0 ";
                   sc.removeCondition(co);
                }
                
                // max 1000
                co = sc.getConditionForField("max1000");
                // max1000 adds ROWNUM <= 1000; Oracle evaluates ROWNUM before any ORDER BY of the
                // same query level, so the capped rows are not necessarily the first in sort
                // order.
                if (co != null) {                    
                    sqlWhere += " AND ROWNUM <= 1000 ";
                   sc.removeCondition(co);
                }
                
                if ( sc.getConditionForField("productgroup_id") != null ) { 
                    productGroupID = ((Long)sc.getConditionForField("productgroup_id").value).longValue(); 
            		sc.removeCondition(sc.getConditionForField("productgroup_id"));
            	}
                
                if ( sc.getConditionForField("rowCode") != null ) { 
                    rowCode = (String)sc.getConditionForField("rowCode").value; 
            		sc.removeCondition(sc.getConditionForField("rowCode"));
            	}
                
                if ( sc.getConditionForField("showzeroqty") != null ) { 
                     sqlWhere += " AND (SRPG.QTYNONUNIQUE + A.QTYNONUNIQUE + A.QTYUNIQUE + A.QTYUNIQUEWITHMODIFICATIONS ) = 0 " ; 
            		sc.removeCondition(sc.getConditionForField("showzeroqty"));
            	}                
                
            }

            // As in getCollectionForCorrection, product group and then row code are appended in
            // the order their values are bound.
            if ( productGroupID > 0) 
                sqlWhere += " and ProductGroup_ID = ? " ;
            
            if ( rowCode != null ) { 
            	if ( rowCode.equals(" ") )
            		sqlWhere += " and nvl(srl.rowcode, ' ') = ' ' " ;
            	else 
            		sqlWhere += " and srl.rowcode = ? " ;
            }
            	

            // Remaining criteria go after the fixed filters, and their values are bound after
            // product group and row code.
            String whereClause = getSQLWhere(sc);
			if ( whereClause != null)
            	sqlWhere += " and " + whereClause;
            
			sqlStatement += sqlWhere;
            
             // Visibility flags are indexed like getDBColumnNameByIndex; every read below must
             // follow the same order and skip exactly the hidden columns, or all later values
             // shift.
             boolean visibleColumns[] = getVisibleColumns(sc, 65);                    
             // additionalColumns[0..3] follow the row order of additionalColumnsByRowNum:
             // customer, product, size, then grade id.
             boolean additionalColumns[] = getVisibleAdditionalColumns(sc);
            
             String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, 
                                                                             sqlStatement, 
                                                                             "A.STOCKRESERVATIONPERGRADE_ID, SDPI.STOCKDEFINITIONPERITEM_ID, " + 
                                                                             "A.STOCKROOMLOCATION_ID, SRL.STOCKROOM_ID, SRL.AREACODE", 
                                                                             "A.STOCKRESERVATIONPERGRADE_ID", this);                                        

            stmt = con.prepareStatement(sqlToExecute);
			
            // Bind order: product group, row code, criteria values, then row-load variables taken
            // from sc.
            int index = 1;
            if ( productGroupID > 0) 
                stmt.setLong(index++, productGroupID);

            if ( rowCode != null && ! rowCode.equals(" ") )
            	stmt.setString(index++, rowCode);
                	
			doBindVariables(index, stmt, sc );

            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            // For a count select the first column holds the count and the returned list contains
            // just that Long; a count query with no row falls through to the loop below.
            if ( isCountSelect(sc) && rs.next())  {            
                 al.add(Long.valueOf(rs.getLong(1)));
             return al;
            }

            while (rs.next()) {

                int idx = 1;
                
                StockQuantity stockquantity = new StockQuantity();
                // The five fixed columns arrive in the order given to prepareDynamicSql:
                // reservation, definition, location, stock room and area code.
                stockquantity.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(idx++)));
                stockquantity.getStockReservationPerGrade().setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(idx++)));
                stockquantity.setStockRoomLocation(new StockRoomLocation(rs.getLong(idx++)));

                stockquantity.getStockRoomLocation().setStockRoom(new StockRoom(rs.getLong(idx++)));
                // Area code is always read here, and read again into the same field when column 3
                // is visible.
                stockquantity.getStockRoomLocation().setAreaCode(rs.getString(idx++));
                
                // additional columns
                if ( additionalColumns[0] ) {
                    // A NULL customer id leaves the definition without a customer; the customer
                    // number and name reads below check for that before use.
                    long id = rs.getLong(idx++);
                    if ( rs.wasNull() ) 
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setCustomer(null);
                    else
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setCustomer(new Customer(id));
                }                

                if ( additionalColumns[1] ) {
                    long id = rs.getLong(idx++);
                    if ( rs.wasNull() ) 
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setProduct(null);
                    else stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setProduct(new Product(id));
                } 
                if ( additionalColumns[2] ) {
                    long id = rs.getLong(idx++);
                    if ( rs.wasNull() ) 
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setSizeDefinition(null);
                    else 
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setSizeDefinition(new SizeDefinition(id));
                } 

                if ( additionalColumns[3] ) {
                    long id = rs.getLong(idx++);
                    if ( rs.wasNull() )
                        stockquantity.getStockReservationPerGrade().setQualityGrade(null);
                    else 
                        stockquantity.getStockReservationPerGrade().setQualityGrade(new QualityGrade(id));
                } 
                
                if (visibleColumns[0]) stockquantity.getStockRoomLocation().setRowCode(rs.getString(idx++));
                if (visibleColumns[1]) stockquantity.getStockRoomLocation().setLocationCode(rs.getString(idx++));
                if (visibleColumns[2]) stockquantity.getStockRoomLocation().setCycleCountGroup(rs.getString(idx++));
                if (visibleColumns[3]) stockquantity.getStockRoomLocation().setAreaCode(rs.getString(idx++));

                // When no product object is set on the definition, the code column is skipped by
                // advancing idx, so later columns stay aligned.
                if (visibleColumns[4]) {
                    if(stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct() != null) {
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().setCode(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }
                if (visibleColumns[5]) {
                    if(stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct() != null) {
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().addDescription(
                            new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(idx++)) );
                    } else {
                        idx++;
                    }
                }
            
                if (visibleColumns[6]) {
                    if(stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition() != null) {
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().setCode(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }
                if (visibleColumns[7]) {
                    if ( stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition() != null) {
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString( idx++)));
                    } else {
                        idx++;
                    }
                }
                if (visibleColumns[8]) {
                     if( stockquantity.getStockReservationPerGrade().getQualityGrade()!= null) {
                        stockquantity.getStockReservationPerGrade().getQualityGrade().setCode(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }
                if (visibleColumns[9]) {
                     if( stockquantity.getStockReservationPerGrade().getQualityGrade() != null) {
                        stockquantity.getStockReservationPerGrade().getQualityGrade().addDescription(
                            new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(idx++)) );
                    } else {
                        idx++;
                    }
                }
                if (visibleColumns[10]) {
                    if ( stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer() != null) {
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer().setNumber(rs.getLong(idx++));
                    } else {
                        idx++;
                    }
                }
                if (visibleColumns[11]) {
                    if ( stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer() != null) {
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer().setName(rs.getString( idx++));
                    } else {
                        idx++;
                    }
                }
                // Customer ownership is true only for the stored text 'Y'.
                if (visibleColumns[12]) { 
                    stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().setCustomerOwned(
                        rs.getString(idx++).equals("Y") );
                }
                // Index 13 spans two columns, so two reads advance idx by two.
                if (visibleColumns[13]) {
                    stockquantity.setQtyUnique(rs.getLong(idx++));
                    stockquantity.setQtyUniqueWithModifications(rs.getLong(idx++));  
                }
                if (visibleColumns[14]) {
                    stockquantity.setQtyNonUnique(rs.getLong(idx++));
                }
                // A NULL counted quantity becomes 0 here, matching getCollectionForCorrection
                // rather than getCollection.
                if (visibleColumns[15]) {
                    long id =  rs.getLong(idx++);
                    if ( rs.wasNull()) {
                       stockquantity.setQtyCounted(0l); 
                    }            
                    else {
                        stockquantity.setQtyCounted(id);
                    }
                }
                if (visibleColumns[16]) {
                    Timestamp timeStamp = rs.getTimestamp(idx++); 
                    if ( rs.wasNull()) {
                        stockquantity.setDateCounted(null);
                    }            
                    else {
                        stockquantity.setDateCounted(timeStamp); 
                    }
                }
                if (visibleColumns[17]) {
                    stockquantity.setSystemUserID(rs.getLong(idx++));
                }
                if (visibleColumns[18]) {
                    stockquantity.setTimestamp(rs.getTimestamp(idx++));
                }

                if (visibleColumns[19]) {
                    stockquantity.getStockRoomLocation().setPickingSequence(rs.getInt(idx++));
                }
                // The size sequence number is stored only when a product exists; otherwise idx is
                // advanced so later columns stay aligned.
                if (visibleColumns[20]) {
                     if( stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct()!=null) {                     
                        ProductSize ps = new ProductSize();
                        ps.setSequenceNumber(rs.getShort(idx++));
                        ArrayList pSizes = new ArrayList(); pSizes.add(ps);
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().setAllProductSizes(pSizes);
                    } else {
                        idx++;
                    }
                }
                // Index 21 spans three columns, read as unique, non-unique and with-modifications
                // reserved.
                if (visibleColumns[21]) {
                    stockquantity.getStockReservationPerGrade().setQtyUniqueReserved(rs.getLong(idx++));
                    stockquantity.getStockReservationPerGrade().setQtyNonUniqueReserved(rs.getLong(idx++));
                    stockquantity.getStockReservationPerGrade().setQtyUniqueWithModifReserved(rs.getLong(idx++));  
                }
                if (visibleColumns[22]) {
                    if( stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct() != null) {
                        stockquantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().addLongDescription(
                            new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(idx++)) );                    
                    } else {
                        idx++;
                    }
                }
                // The difference is set only when the column is not NULL.
                if (visibleColumns[23]) {
			        long diff = rs.getLong(idx++);
					if ( ! rs.wasNull() )
                        stockquantity.setStockDifference(diff);	
                }
                
                // The last count user is read with getLong, so a NULL column arrives as 0.
                if (visibleColumns[25]) {
                    stockquantity.setLastCountUserID(rs.getLong(idx++));
                }
                al.add(stockquantity);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
	
	
	 // Records a count result: writes QTYCOUNTED and STOCKDIFFERENCE from the object, sets the
	 // count date and row timestamp to now, and stores the session user as both last writer and
	 // last counter. Stock quantities are left unchanged, and the number of updated rows is not
	 // checked, so a missing row changes nothing.
	 public void correctStockQty(StockQuantity stockQuantity) throws ServerArchipelException {
	    	
	    	Connection con = null;
	    	PreparedStatement stmt = null;
	    	
	    	try {
	    		con = Transaction.getConnection();

	            String sqlStatement =
	                "UPDATE STOCKQUANTITY " +
	                "SET QTYCOUNTED = ? , " +
	                "DATECOUNTED = ?, " +
	                "SYSTEMUSER_ID = ?, " +
	                "TIMESTAMP = ?, " +
	                "STOCKDIFFERENCE = ?, " +
                    "LASTCOUNTUSER_ID = ? " +
	                "WHERE STOCKRESERVATIONPERGRADE_ID = ? " +
	                "AND STOCKROOMLOCATION_ID = ? ";

	    		stmt = con.prepareStatement(sqlStatement);
                if ( stockQuantity.getQtyCounted() != null )
                    stmt.setLong(1, stockQuantity.getQtyCounted());
                else 
                    stmt.setNull(1, Types.NUMERIC);
	    		// The count date and the timestamp come from two separate clock reads and can
	    		// differ by a few milliseconds.
	    		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                stmt.setLong(3, getSysUserID());
                stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

                // A null difference stores NULL, clearing any earlier STOCKDIFFERENCE.
                if ( stockQuantity.getStockDifference() != null )
                    stmt.setLong(5, stockQuantity.getStockDifference());
                else
                    stmt.setNull(5, Types.NUMERIC);
                
                stmt.setLong(6, getSysUserID());    
                
                stmt.setLong(7, stockQuantity.getStockReservationPerGrade().getID());
                stmt.setLong(8, stockQuantity.getStockRoomLocation().getID());
	    		stmt.execute();
	    	}
	        catch ( Exception ex ) {
	        	ExceptionHandlerServer.handle(ex);
	        }
	        finally {
	        	DbUtils.close(stmt);
	        } 	
	    }
	 
	 
	 // Returns true when the same reservation has a row at a location other than the given one.
	 // Only the first returned row is checked, and its location id must be positive.
	 public boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException {
	    	
	    	Connection con = null;
	    	PreparedStatement stmt = null;
	    	ResultSet rs = null;
	    	
	    	try {
	    		con = Transaction.getConnection();

	            String sqlStatement = "SELECT STOCKROOMLOCATION_ID FROM STOCKQUANTITY " + 
			      	 "WHERE STOCKRESERVATIONPERGRADE_ID = ? " +
			      	 " AND STOCKROOMLOCATION_ID != ? ";

	    		stmt = con.prepareStatement(sqlStatement);
	    		stmt.setLong(1, stockQuantity.getStockReservationPerGrade().getID());
                stmt.setLong(2, stockQuantity.getStockRoomLocation().getID());

	    		rs = stmt.executeQuery();
	    		
	    		if ( rs.next() )
	    			if ( rs.getLong(1) > 0 )
	    				return true;
	    			
	    	return false;
	    	}
	        catch ( Exception ex ) {
	        	ExceptionHandlerServer.handle(ex);
	        } finally {
	        	DbUtils.close(rs, stmt);
	        } 	return false;
	    }

	// Sets QTYNONUNIQUE to 0 at one location for one reservation, whatever amount it held, and
	// records the session user and current time; a missing row updates nothing.
	public void decreaseQtyNonUniqueForMoveStock(long fromLocationID, long fromStockResID) throws ServerArchipelException {
		
		Connection con = null;
		PreparedStatement stmt = null;
		
		try {
			con = Transaction.getConnection();
			
            String sqlUpdate = "update stockquantity set QTYNONUNIQUE = 0, SYSTEMUSER_ID = ?, TIMESTAMP = ? \n" +
                               "where stockroomlocation_id = ? and stockreservationpergrade_id = ? ";
            
            stmt = con.prepareStatement(sqlUpdate);
            
            int idx = 1;
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, fromLocationID);
            stmt.setLong(idx++, fromStockResID);
            
            stmt.executeUpdate();
            
		} catch (Exception ex) {
             ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }   
	} 
	
	// Deletes the reservation's rows whose unique and with-modifications quantities are both 0;
	// fromLocationID -1 widens the delete from one location to every location of the reservation.
	public void deleteOldLocationFromStock(long fromLocationID, long fromStockResID, boolean isStoreNonUniqueQtyPerLocationSysSetting) throws ServerArchipelException {
		
		Connection con = null;
		PreparedStatement stmt = null;
		
		try {
			con = Transaction.getConnection();
			
            String sqlDelete = "delete from stockquantity s where s.qtyunique = 0 " +
                    "and s.qtyuniquewithmodifications = 0 " ;

            // With isStoreNonUniqueQtyPerLocationSysSetting true, no non-unique condition is
            // added, so a row still holding only non-unique stock is deleted too.
            if (!isStoreNonUniqueQtyPerLocationSysSetting)
                sqlDelete+="and s.qtynonunique = 0  ";

            if(fromLocationID !=-1)
            sqlDelete += " and s.stockroomlocation_id = ?   ";
            
            sqlDelete += " and s.stockreservationpergrade_id = ? ";
           
            stmt = con.prepareStatement(sqlDelete);
            
            // Binding follows the optional location placeholder; the reservation id is always the
            // last parameter, so idx is not advanced after it.
            int idx = 1;
            if(fromLocationID !=-1)
            stmt.setLong(idx++, fromLocationID);
            stmt.setLong(idx, fromStockResID);
            
            stmt.executeUpdate();

		} catch (Exception ex) {
             ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }   
	} 
	
	 // Sums the location quantities of one reservation, optionally over picking locations only,
	 // and returns a new StockReservationPerGrade with them, or null when no row matches.
	 // QTYUNIQUERESERVED is selected for grouping but not read.
	 public PersistentObject getAvailableStockQuantity(long sgrID, boolean usePickingLocation) throws ServerArchipelException {

			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			StockReservationPerGrade srg=null;

			try {
				String sqlStatement = 
				" select SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QTYUNIQUERESERVED, SUM(SQ.QTYUNIQUEWITHMODIFICATIONS), " +
				                   "SUM(SQ.QTYUNIQUE),  sum(SQ.QTYNONUNIQUE)  " + 
				          "from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG  " + 
				          "where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and  " +
				                "SRG.STOCKRESERVATIONPERGRADE_ID = ? ";
				                
				// A correlated subquery checks each stock row's location type; only rows whose
				// PICKINGLOCATION is 'Y' are summed.
				if (usePickingLocation) {
					sqlStatement += " and (select lt.pickinglocation "  +
									" from STOCKROOMLOCATION srl, LOCATIONTYPE lt where srl.STOCKROOMLOCATION_ID=SQ.STOCKROOMLOCATION_ID " + 
									" and srl.LOCATIONTYPE_ID = lt.LOCATIONTYPE_ID " +
									" )='Y' " ;
				}
				sqlStatement += " group by SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QTYUNIQUERESERVED ";			        
				                                    
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, sgrID);

				rs = stmt.executeQuery();
				ArrayList pArrayList = new ArrayList(rs.getFetchSize());

				if(rs.next()){
					// Column 3, the with-modifications sum, goes to qtyNonUnique; column 4, the
					// unique sum, to qtyUniqueOrdered; column 5, the non-unique sum, to
					// qtyNonUniqueOrdered.
					srg= new StockReservationPerGrade(rs.getLong(1)); 
					srg.setQtyNonUnique(rs.getLong(3));
					srg.setQtyUniqueOrdered(rs.getLong(4));
					srg.setQtyNonUniqueOrdered(rs.getLong(5));
					return srg;
				}
					 
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
				return srg;
			} finally {
				DbUtils.close(rs, stmt);
			}
			return srg;
	}
	 
	 // Returns all three quantity kinds summed at one location; a reservation id of 0 or less sums
	 // every reservation there. Example: 5 unique, 2 with modifications and 10 non-unique give 17.
	 // With no rows, SUM is NULL and getInt returns 0.
	 public int getAllStockQuantityPerLocation(long stockRoomLocationID, long stockReservationPerGradeID) throws ServerArchipelException {

			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;

			try {
				
				String sqlStatement = 
				"SELECT SUM(SQ.QTYUNIQUE+SQ.QTYUNIQUEWITHMODIFICATIONS+ SQ.QTYNONUNIQUE) " +
				"FROM STOCKQUANTITY SQ " + 
				"WHERE SQ.STOCKROOMLOCATION_ID = ? ";
			
				if (stockReservationPerGradeID > 0)
					sqlStatement += " AND SQ.STOCKRESERVATIONPERGRADE_ID = ? ";	
				
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1,stockRoomLocationID);
				if (stockReservationPerGradeID > 0)			
					stmt.setLong(2, stockReservationPerGradeID);
							
				rs = stmt.executeQuery();
				
				if (rs.next())
					return rs.getInt(1);
				else
					return 0;
			}	
		    catch ( Exception e ) { 
		    	ExceptionHandlerServer.handle(e);
		    }
		    finally {
		        DbUtils.close(rs, stmt);
		    }
		      
			return 0;
	 }	
		
	 // Returns the first row at one location matching product, size, stock room, grade, ownership
	 // and customer, or null when none exists; customerID -1 selects stock with no customer.
	 public StockQuantity getStockQuantityPerFields(long stockRoomLocationID, long productID, long sizeDefinitionID,
			                long qualityGradeID, boolean customerOwned, long customerID, long stockroomID) throws ServerArchipelException {
					
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			StockQuantity sq = null;
			
			try {
				String sqlStatement = 
					"SELECT  SQ.STOCKRESERVATIONPERGRADE_ID, SQ.STOCKROOMLOCATION_ID, SQ.QTYUNIQUE, " + 
					"SQ.QTYUNIQUEWITHMODIFICATIONS, SQ.SYSTEMUSER_ID, SQ.TIMESTAMP, SQ.QTYCOUNTED, SQ.DATECOUNTED ,SQ.QTYNONUNIQUE " +
					"FROM STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI " + 
					"WHERE SQ.STOCKROOMLOCATION_ID = ? " +
					"AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
					"AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
					"AND SDI.PRODUCT_ID = ? " +
					"AND SDI.SIZEDEFINITION_ID = ? " +
					                "AND SDI.STOCKROOM_ID = ? " +
					"AND SRG.QUALITYGRADE_ID = ? " +
					"AND SDI.CUSTOMEROWNED = ? " + 
					"AND ";
					
					if (customerID == -1)
					  sqlStatement += " nvl(SDI.CUSTOMER_ID, 0) = 0 ";  
					else
					  sqlStatement += " SDI.CUSTOMER_ID = ? "; 			
				
			  
			    stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1,stockRoomLocationID);
				stmt.setLong(2, productID);
				stmt.setLong(3, sizeDefinitionID);
				                // The stock room id is bound fourth because its condition comes
				                // before the grade condition in the SQL text, unlike the parameter
				                // list order.
				                stmt.setLong(4, stockroomID);
				stmt.setLong(5, qualityGradeID);
				stmt.setString(6, customerOwned ? "Y" : "N");
			  
				if (customerID != -1)
				   stmt.setLong(7, customerID);	
							
				rs = stmt.executeQuery();
				
				
				if (rs.next()) {
					sq=new StockQuantity();
					sq.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(1)));
					sq.setStockRoomLocation(new StockRoomLocation(rs.getLong(2)));
					sq.setQtyUnique(rs.getLong(3));
					sq.setQtyUniqueWithModifications(rs.getLong(4));
					sq.setSystemUserID(rs.getLong(5));
					sq.setTimestamp(rs.getTimestamp(6));
					// No wasNull check follows, so a NULL QTYCOUNTED is stored as 0 and a NULL
					// DATECOUNTED as null.
					sq.setQtyCounted(rs.getLong(7));
					sq.setDateCounted(rs.getTimestamp(8));
					sq.setQtyNonUnique(rs.getLong(9));
				}
			}	
		    catch ( Exception e ) { 
		    	ExceptionHandlerServer.handle(e);
		    }
		    finally {
		        DbUtils.close(rs, stmt);
		    }
		      
			return sq;

		}

	 // Returns the non-unique quantity available for a product and size across every grade with
	 // PRIORITY at most qualityGradePriority. The stock room is mountingOrderStockroomId when
	 // positive, otherwise the customer's ordering stock room when stock room priority is off and
	 // a customer is given, otherwise every stock room servicing the current business unit.
	 public int getAvailableStockQuantityForMounting(long productID, long sizeDefinitionID, int qualityGradePriority, boolean customerOwned, long relatedCustomerID,
			 boolean isBillToCustomer, long mountingOrderStockroomId) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		boolean useStockroomPriority = false, usePickingLocation=false;
		String sqlStatement = "";
		long stockroomID = -1; 

	try {
		try {
            try {
                // A failure reading the settings is only logged; each flag not yet read stays
                // false and the method continues.
                useStockroomPriority = AppServer.getBooleanSettingValue("USESTOCKROOMPRIORITY");
    			usePickingLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
                
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
            
            if (mountingOrderStockroomId > 0)
            	stockroomID = mountingOrderStockroomId;
            else
            if (! useStockroomPriority && relatedCustomerID > 0) {
            	
                sqlStatement = "SELECT ORDERINGSTOCKROOM_ID FROM CUSTOMER WHERE CUSTOMER_ID = ? ";
    		
	            stmt = con.prepareStatement(sqlStatement);
	            stmt.setLong(1, relatedCustomerID);
	            rs = stmt.executeQuery();     
	            if ( rs.next() ) {
	            	stockroomID = rs.getLong(1);
	            	// A NULL ORDERINGSTOCKROOM_ID or a missing customer row leaves stockroomID at
	            	// -1, which also leads to the business-unit path.
	            	if ( rs.wasNull() )
	            		stockroomID = -1;
	            }
	            
	            // The first result set and statement are closed here because both variables are
	            // reused for the main query; the outer finally only closes the last pair.
	            rs.close();
	            stmt.close();
            }
            
			sqlStatement = 
			"SELECT SUM(SQ.QTYNONUNIQUE),SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QTYNONUNIQUE " +
			"FROM STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE Q ";
			// Without a stock room, STOCKROOMSSERVICINGBU is joined and the first placeholder
			// becomes the business unit id instead of a stock room id.
			if ( stockroomID == -1 )
				sqlStatement += ", STOCKROOMSSERVICINGBU SRBU ";

            if ( usePickingLocation )
                sqlStatement += " , STOCKROOMLOCATION SL, LOCATIONTYPE LT ";
            
			sqlStatement += " WHERE SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
			"AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID AND ";
			if (stockroomID == -1)
				sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SDI.STOCKROOM_ID = SRBU.STOCKROOM_ID AND ";
			else
				sqlStatement += " SDI.STOCKROOM_ID = ? AND ";
			sqlStatement += 
			"SDI.PRODUCT_ID = ? " +
			"AND SDI.SIZEDEFINITION_ID = ? " +
			"AND  SRG.QUALITYGRADE_ID = Q.QUALITYGRADE_ID " +
			"AND Q.PRIORITY <= ? " +
			"AND SDI.CUSTOMEROWNED = ? " + 		
			"AND ";
			
			// isBillToCustomer alone decides the customer filter: false selects stock with no
			// customer, true binds relatedCustomerID as parameter 6.
			if (! isBillToCustomer)
			  sqlStatement += " nvl(SDI.CUSTOMER_ID, 0) = 0 "; 
			else   
			  sqlStatement += " SDI.CUSTOMER_ID = ? ";

            // With the STORENONUNIQUEPERLOCATION setting on, only stock in locations whose type is
            // a picking location counts.
            if ( usePickingLocation )
                sqlStatement += " AND SQ.STOCKROOMLOCATION_ID = SL.STOCKROOMLOCATION_ID " + 
                                " AND SL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " + 
                                " AND LT.PICKINGLOCATION = 'Y' " ;
            
			sqlStatement += " GROUP BY SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QTYNONUNIQUE ";
			
			stmt = con.prepareStatement(sqlStatement);
			if (stockroomID == -1)
				stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
			else
		        stmt.setLong(1, stockroomID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setInt(4, qualityGradePriority);
			stmt.setString(5, customerOwned ? "Y" : "N");
			if (isBillToCustomer)
		      stmt.setLong(6, relatedCustomerID);

			rs = stmt.executeQuery();
			ArrayList pArrayList = new ArrayList(rs.getFetchSize());

			int qtyNonUnique=0;
			// Each reservation adds its location sum plus its own reservation-level QTYNONUNIQUE.
			// Example: sums 8 and 3 with reservation amounts 2 and 0 give (8 + 2) + (3 + 0) = 13.
			while(rs.next())
				qtyNonUnique += rs.getInt(1)+rs.getInt(3);
		
			return qtyNonUnique;
		}
		catch (Exception e) {
	    	ExceptionHandlerServer.handle(e);
	    	return 0;
	    }
	
	} finally {
    	DbUtils.close(rs, stmt);
    }
	}
	 
     // Subtracts qty from QTYUNIQUE or QTYNONUNIQUE at one location for one reservation and
     // records the session user and the current date.
     public void decreaseQtyUniqueOrNotUnique(long srgID, long truckLocationID, long qty, boolean unique) throws ServerArchipelException {
        
        Connection con = null;
        PreparedStatement stmt = null;
        
        try {
            con = Transaction.getConnection();
            
            String sqlStatement = "";               
            
            String field = unique ? "QTYUNIQUE" : "QTYNONUNIQUE";
            String value = field + " - ? ";
            
            // The non-unique branch floors at 0 and has two placeholders, so qty is bound twice.
            // Example: QTYNONUNIQUE 3 and qty 5 give 0 instead of -2; the unique branch would give
            // -2.
            if (!unique) // for non unique it is possible to be negative
                value = " case when (" + field + " - ? < 0) then 0 else " + field + " - ? end ";
            
            sqlStatement = " UPDATE STOCKQUANTITY " + 
                    "    SET " + field + " = " + value + ", " +
                    "        SYSTEMUSER_ID = ?, TIMESTAMP = ? " + 
                    "  WHERE STOCKRESERVATIONPERGRADE_ID = ? " + 
                    "    AND STOCKROOMLOCATION_ID = ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, qty);
            if (!unique)
                stmt.setLong(idx++, qty);
            stmt.setLong(idx++, getSysUserID());
            stmt.setDate(idx++, new Date(System.currentTimeMillis()));
            stmt.setLong(idx++, srgID);
            stmt.setLong(idx++, truckLocationID);
            stmt.execute();
            
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

     // Sets, rather than adds, the non-unique quantity with no location given, leaving the
     // four-argument version to look one up or update every location row.
     public void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int quantity) throws ServerArchipelException {
     updateQtyNONUniqueSQ(stockReservationPerGradeID, quantity, 0, false);
     }
     
     // Sets or adds QTYNONUNIQUE for a reservation. When no location is given, a positive quantity
     // triggers a lookup of the reservation's row in a location with LOCATIONTYPE_ID 4; if none is
     // found, or the quantity is 0 or less, the update covers every location row of the
     // reservation.
     public void updateQtyNONUniqueSQ(long stockReservationPerGradeID, 
                                                int quantity,
                                                long stockRoomLocationID,
                                                boolean addQuantity) throws ServerArchipelException {
		
		Connection con = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
        long locationID = stockRoomLocationID;
		
		try {
			con = Transaction.getConnection();
            
            String sqlStatement = "";
            
            if (quantity > 0 && locationID == 0) {
                sqlStatement = "SELECT SQ.STOCKROOMLOCATION_ID FROM STOCKQUANTITY SQ, STOCKROOMLOCATION SRL WHERE SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID AND SQ.STOCKRESERVATIONPERGRADE_ID = ? AND SRL.LOCATIONTYPE_ID = 4";
                
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, stockReservationPerGradeID);
                rs = stmt.executeQuery();
                
                // Only the first row of the lookup is used when several locations of that type
                // exist.
                if (rs.next())
                    locationID = rs.getLong(1);
                    
                rs.close();
                stmt.close();
            }
                                           
			// addQuantity turns the SET into QTYNONUNIQUE + ?; example: 7 with quantity -3 gives
			// 4. Without it the value is replaced, so quantity 5 gives 5 whatever was stored.
			sqlStatement = "UPDATE STOCKQUANTITY SET QTYNONUNIQUE = " + (addQuantity ? "QTYNONUNIQUE + " : "") + 
                           " ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE STOCKRESERVATIONPERGRADE_ID = ? " ;
            if ( locationID > 0 )
                sqlStatement += "AND STOCKROOMLOCATION_ID = ? ";
            
			stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, quantity);      // may be positive or negative value
            stmt.setLong(2, getSysUserID());
            stmt.setDate(3, new Date(System.currentTimeMillis()));
            stmt.setLong(4, stockReservationPerGradeID);
            if ( locationID > 0 )
                stmt.setLong(5, locationID);
            stmt.execute();
		} catch (Exception ex) {
             ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
	}   

     // Moves picked stock of a work order, or of a packing note when packingNote is true, from a
     // source to a target location. For each stock type and reservation it lowers the source
     // floored at 0, records an outgoing transaction, raises or creates the target row, then
     // records an incoming transaction. Transaction failures are handled per step, so the loop
     // continues with the next row.
     public void processWorkOrderToMove( long woID, int origin, 
    		 long sourceStockroomLocID, long targetStockromLocID,   boolean packingNote, Date destDate ) throws ServerArchipelException {

			Connection con = Transaction.getConnection();
			ResultSet rs = null;
			PreparedStatement stmt = null;
			PreparedStatement stmt1 = null;
			PreparedStatement stmt2 = null;
		    String reasonCode = null;
		    
		    
		    try
            {
                // A failure reading the setting is logged with the plant id and leaves reasonCode
                // null, so reasonCodeID stays -1.
                reasonCode= AppServer.getStringSettingValue("REASONCODEMOVETRUCKSTOCK");
   
            }catch(Exception ex)
            {
                ExceptionHandlerServer.addToLog("Error when determine reasoncode based on REASONCODEMOVETRUCKSTOCK system setting for plantID = " +
                   getSession().getCurrentBusinessUnit().getPlant().getID() +" please check !" );
                ExceptionHandlerServer.handle(ex);
                reasonCode = null;
            }
		    
                long reasonCodeID = -1;
                try
                {
                    if ( reasonCode != null ) {
                        reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
                    }
                    
                }catch(Exception ex)
                {
                    ExceptionHandlerServer.handle(ex, "Error when determine reasoncode based on REASONCODEMOVETRUCKSTOCK system setting for plantID = " +
                       getSession().getCurrentBusinessUnit().getPlant().getID() +" please check !" );
                }

		    
			 try {
				 
				// The fixed transaction type id 493 is used for both transactions of every move
				// and for their follow-up updates.
				long moveTruckStockTransID = 493l; 
				String sqlStatement = "SELECT PL.STOCKTYPE,       PL.STOCKRESERVATIONPERGRADE_ID," +
                        " ";
                
                // Work orders move the quantity actually picked; packing notes move the quantity
                // to pick.
                if (!packingNote)
                    sqlStatement+= " SUM(PLO.QTYPICKED) QTYTOMOVE ";
                else 
                    sqlStatement+=  " SUM(PLO.QTYTOPICK) QTYTOMOVE ";
			
                sqlStatement+= " FROM PICKLISTLINE PL, PICKLISTLINEORIGIN PLO, ";
                if (!packingNote)
                    sqlStatement+= "WORKORDERLINE WOL" ;
                else 
                    sqlStatement+= "PACKINGNOTELINE PNL" ;
                
                sqlStatement+=  " WHERE PLO.PICKLISTLINE_ID = PL.PICKLISTLINE_ID" ;
                if (!packingNote)
                    sqlStatement+=  "  AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID" ;
                else 
                    sqlStatement+=  "  AND PLO.BASELINETABLE_LINK_ID = PNL.PACKINGNOTELINE_ID" ;
                
                // BASELINETABLE is bound to the name of the line table joined above, WORKORDERLINE
                // or PACKINGNOTELINE, so origins of other tables are excluded.
                sqlStatement+= " AND PLO.BASELINETABLE = ? ";
                
				sqlStatement+=  " AND PLO.BASELINETYPE = ?";
	            if ( !packingNote)
	            	sqlStatement+=  " AND WOL.WORKORDER_ID = ?";
	            else 
	            	sqlStatement+=  " AND PNL.PACKINGNOTE_ID = ?";
	            
				sqlStatement+=" GROUP BY PL.STOCKTYPE, PL.STOCKRESERVATIONPERGRADE_ID ";

				stmt = con.prepareStatement(sqlStatement);
				
				 if ( !packingNote)
					 stmt.setString(1, "WORKORDERLINE");
				 else
					 stmt.setString(1, "PACKINGNOTELINE");
					 
				 stmt.setInt(2,origin);
				 stmt.setLong(3, woID);
				
				rs = stmt.executeQuery();	
				
				 Date today = new Date(System.currentTimeMillis());
                 
				          
                 // DECODE(SIGN(x - q), -1, 0, x - q) floors each column at 0, and each column
                 // needs two placeholders with the same value. Example: QTYUNIQUE 3 and q 5 give
                 // SIGN(-2) = -1, so 0.
                 sqlStatement= "UPDATE STOCKQUANTITY SQ SET SQ.QTYUNIQUE = DECODE(SIGN(SQ.QTYUNIQUE - ?),-1,0,SQ.QTYUNIQUE -?), " +
                		       "SQ.QTYNONUNIQUE = DECODE(SIGN(SQ.QTYNONUNIQUE - ?),-1,0,SQ.QTYNONUNIQUE -?), " + 
                		       "SQ.QTYUNIQUEWITHMODIFICATIONS = DECODE(SIGN(SQ.QTYUNIQUEWITHMODIFICATIONS - ?),-1,0,SQ.QTYUNIQUEWITHMODIFICATIONS -?) " +
                		       "WHERE SQ.STOCKROOMLOCATION_ID = ? AND SQ.STOCKRESERVATIONPERGRADE_ID = ? ";
                     
			 	  
				  stmt2=con.prepareStatement(sqlStatement);
				  
				  // The target update adds the moved quantity and reports zero rows when the
				  // target location has no row for this reservation.
				  String sqlStatement1= "UPDATE STOCKQUANTITY SQ SET SQ.QTYUNIQUE = SQ.QTYUNIQUE +?, " +
							       "SQ.QTYNONUNIQUE = SQ.QTYNONUNIQUE +?, " + 
							       "SQ.QTYUNIQUEWITHMODIFICATIONS = SQ.QTYUNIQUEWITHMODIFICATIONS +? " +
							       "WHERE SQ.STOCKROOMLOCATION_ID = ? AND SQ.STOCKRESERVATIONPERGRADE_ID = ? ";
	     
				  stmt1=con.prepareStatement(sqlStatement1);
				
				while (rs.next()) {
						
					int stockType=rs.getInt(1);
					long qtyToMove=rs.getLong(3);
					
                    int i = 1;
                    // Stock type 2 moves unique stock, 1 non-unique, and any other type unique
                    // with modifications; the other columns receive 0 and stay unchanged.
                    stmt2.setLong(i++, stockType== 2 ? qtyToMove:0);
                    stmt2.setLong(i++, stockType== 2 ? qtyToMove:0);
                    stmt2.setLong(i++, stockType== 1 ? qtyToMove:0);
                    stmt2.setLong(i++, stockType== 1 ? qtyToMove:0);
                    stmt2.setLong(i++, stockType== 1 || stockType == 2  ? 0:qtyToMove);
                    stmt2.setLong(i++, stockType== 1 || stockType == 2  ? 0:qtyToMove);
                    stmt2.setLong(i++, sourceStockroomLocID);
                    stmt2.setLong(i++, rs.getLong(2));
                    stmt2.executeUpdate();
					
                    try
                    {
        					// The outgoing transaction carries -qtyToMove; the flag after it is
        					// true only for stock type 2.
        					long stockTransactionID = stockRoomService.createOrStoreStockTransaction(rs.getLong(2), reasonCodeID, -1 *qtyToMove, 
        				            stockType == 2 ? true : false, moveTruckStockTransID, 
        				           false, destDate, new Timestamp(System.currentTimeMillis()),sourceStockroomLocID, targetStockromLocID, -1,  "");
        				    	
        				    	pdStockTransaction.updateStockTransaction(stockTransactionID, moveTruckStockTransID, rs.getLong(2));
        				           				           
                      }catch(Exception e)
                       {
                              ExceptionHandlerServer.handle(e);
                       }				
					
                    i = 1;
					stmt1.setLong(i++, stockType == 2 ? qtyToMove:0);
					stmt1.setLong(i++, stockType == 1 ? qtyToMove:0);
					stmt1.setLong(i++, stockType == 1 || stockType == 2  ? 0:qtyToMove);
					stmt1.setLong(i++, targetStockromLocID);
					stmt1.setLong(i++, rs.getLong(2));
					int row=stmt1.executeUpdate();
					

					// With no target row, a new StockQuantity is created holding the moved amount
					// in the column chosen by stock type and 0 in the others.
					if(row ==0){
						//create a stockquantity
						
					     StockQuantity sq = new StockQuantity();
                         sq.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(2)));
                         sq.setStockRoomLocation(new StockRoomLocation(targetStockromLocID));
                         sq.setQtyUnique(stockType == 2 ? qtyToMove:0);
                         sq.setQtyNonUnique(stockType == 1 ? qtyToMove:0);
                         sq.setQtyUniqueWithModifications(stockType == 1 || stockType == 2  ? 0:qtyToMove);
						
						create(sq);
					}	
					
			          try
                        {
			              // The incoming transaction is stamped one second ahead of the current
			              // time, so it is always later than the outgoing one created just before.
			              long stockTransactionID = stockRoomService.createOrStoreStockTransaction(rs.getLong(2), reasonCodeID, qtyToMove, 
	               				            stockType == 2 ? true : false, moveTruckStockTransID, 
	               				           false, destDate, new Timestamp(System.currentTimeMillis() + 1000L),sourceStockroomLocID, targetStockromLocID, -1,  "");
			              
			              pdStockTransaction.updateStockTransaction(stockTransactionID, moveTruckStockTransID, rs.getLong(2));
			              
                        }catch(Exception e)
                        {
                              ExceptionHandlerServer.handle(e);
                        }	

				}	
			   
			 }
		     catch (Exception e) {
	        	ExceptionHandlerServer.handle(e);
			 }
	        finally {
	            // stmt1 and stmt2 are closed separately because DbUtils.close only receives the
	            // query's result set and statement.
	            try {
					DbUtils.close(rs, stmt);
					
					 if ( stmt1 != null)
						 stmt1.close();
					 if ( stmt2 != null)
						 stmt2.close();
					 
					 
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
	       }
	}


     // Ensures a row exists for this location and reservation: returns at once when one is found,
     // otherwise creates one holding only the two keys and the object's default values.
     public void existsStockQuantityPerLocation(long stockRoomLocationID,
                                long stockReservationPerGradeID ) throws ServerArchipelException {
    
         Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
    
         try {
             String sqlStatement =
                 "SELECT 1 FROM STOCKQUANTITY SQ " + "WHERE SQ.STOCKROOMLOCATION_ID = ? " +
                 "AND SQ.STOCKRESERVATIONPERGRADE_ID = ? ";
    
             stmt = con.prepareStatement(sqlStatement);
             stmt.setLong(1, stockRoomLocationID);
             stmt.setLong(2, stockReservationPerGradeID);
    
             rs = stmt.executeQuery();

             if ( rs.next() )
                 return;
             
             
             StockQuantity sq = new StockQuantity();
             
             sq.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
             sq.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
         
             create(sq);
             
         }
         catch (Exception e) {
             ExceptionHandlerServer.handle(e);
         } finally {
             DbUtils.close(rs, stmt);
         }    
    }

	// Writes into srpg the sums of unique and non-unique quantities over rows matching the
	// criteria; with-modifications quantities are not summed. The useForPurchReqCalculation flag
	// is handled as in getCollection. SUM without GROUP BY always yields one row, and with no
	// matches getLong reads NULL as 0.
	public void getSumQtyUniqueAndNonUnique(SelectionCriteria sc, StockReservationPerGrade srpg) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		boolean useForPurchReqCalculation = false;
		
		SelectionCriteria.ConditionObject co = sc.getConditionForField("useForPurchReqCalculation");
		if (co != null) {
			sc.removeCondition(co);
			useForPurchReqCalculation = true;
		} 

		try {

			String sqlStatement =
				"SELECT SUM(A.QTYUNIQUE), SUM(A.QTYNONUNIQUE) " + 
				"FROM STOCKQUANTITY A," + 
				"STOCKROOMLOCATION, " + 
				"LOCATIONTYPE L " + 
				"WHERE A.STOCKROOMLOCATION_ID = STOCKROOMLOCATION.STOCKROOMLOCATION_ID " + 
				" AND STOCKROOMLOCATION.LOCATIONTYPE_ID = L.LOCATIONTYPE_ID " + 
				" ";
			if (useForPurchReqCalculation)
				sqlStatement = sqlStatement + " AND L.USEFORPURCHREQCALCULATION = 1 ";
	

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);

			if ( sqlWhere != null )
				doBindVariables(stmt, sc );

			rs = stmt.executeQuery();

			if ( rs.next() ) {
				srpg.setSumQtyUnique(rs.getLong(1));
				srpg.setSumQtyNonUnique(rs.getLong(2));
			}
			else 
				return;
		}
		catch ( Exception e ) { 
        	ExceptionHandlerServer.handle(e);
		} 
        finally {
            DbUtils.close(rs, stmt);
		}
		  	
	}


    // Returns, through selectOneColumnGeneric, a text line listing the stock room and location ids
    // of a stock row for this reservation whose location belongs to a different stock room than
    // its definition.
    public String checkStockroomForSQ(long srgID)
            throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        String sql = 
          " select ' sdi.stockroom_id / srl.Stockroom_Id / a.stockreservationpergrade_id / srl.stockroomlocation_id = ' || " + 
          "       sdi.stockroom_id || ' / ' || srl.Stockroom_Id || ' / ' || " + 
          "   a.stockreservationpergrade_id || ' / ' || srl.stockroomlocation_id " + 
          "   from stockreservationpergrade srg, " + 
          "       stockdefinitionperitem   sdi, " + 
          "       STOCKQUANTITY            A, " + 
          "       STOCKROOMLOCATION        SRL " + 
         " WHERE A.STOCKROOMLOCATION_ID = srl.STOCKROOMLOCATION_ID " + 
         "   and a.stockreservationpergrade_id = srg.stockreservationpergrade_id " + 
         "   and sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id " + 
         "          and sdi.stockroom_id != srl.Stockroom_Id     ";
    

        sc.addCondition("srg.stockreservationpergrade_id",1,srgID, 9);
        String s = (String)selectOneColumnGeneric(sql, sc);
        return s;
    }
    
    /**
     * Returns a StockQuantity based on stockroomlocation_id and stockreservationpergrade_id
     * We need this for the Picking Assistant
     * @param stockRoomLocationID
     * @param stockReservationPerGradeID
     * @return the corresponding StockQuantity
     * @throws ServerArchipelException 
     */
    
    public StockQuantity getStockQuantityInfoForPickingAssistant(long stockRoomLocationID, long stockReservationPerGradeID) throws ServerArchipelException {
        
        // Returns null when no row exists; otherwise only the counted and current quantities plus
        // writer and timestamp are loaded, with a NULL QTYCOUNTED read as 0.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockQuantity sq = null;
        
        try {
            String sqlStatement = 
            " select sq.qtycounted, "+
            "        sq.qtynonunique, sq.qtyunique, sq.qtyuniquewithmodifications, sq.systemuser_id, sq.timestamp "+ 
            "   from stockquantity sq " + 
            "  where sq.stockroomlocation_id = ? " + 
            "    and sq.stockreservationpergrade_id = ? ";  
              
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            stmt.setLong(2, stockReservationPerGradeID);
            
            rs = stmt.executeQuery();
            if (rs.next()) {
                sq=new StockQuantity();
                sq.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
                sq.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
                sq.setQtyCounted(rs.getLong(1));
                sq.setQtyNonUnique(rs.getLong(2));
                sq.setQtyUnique(rs.getLong(3));
                sq.setQtyUniqueWithModifications(rs.getLong(4));
                sq.setSystemUserID(rs.getLong(5));
                sq.setTimestamp(rs.getTimestamp(6));                
            }
            
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        } 
        
        return sq;
    }
    
    /**
     * Get next product from STOCKQUANTITY for specified stockroom location
     * and populate dtoCountLine
     * @param dtoCountLine
     * @param stockroomLocationID
     * @return boolean (has foud or not next item)
     * @throws ServerArchipelException 
     */
    
    public boolean getNextStockQuantityForStockroomLocationID(DTOCountLine dtoCountLine, long stockroomLocationID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // A null dtoCountLine is replaced by a local object that the caller never receives;
        // results then show only in the returned flag.
        if (dtoCountLine == null)
            dtoCountLine = new DTOCountLine();
        
        boolean foundProduct = false;
        
        try {
            // Only rows not yet counted today qualify: DATECOUNTED is NULL or falls on an earlier
            // day after TRUNC. Descriptions use the language of the plant whose business unit
            // manages the stock room, not the session language. Only the first row in product,
            // size and grade code order is used, and correctStockQty sets DATECOUNTED to now,
            // removing that row from later calls the same day.
            String sqlStatement =    
            "select sq.stockreservationpergrade_id, \n" +
            "       p.code, \n" +  
            "       (select pd.description \n" + 
            "          from product_desc pd \n" + 
            "         where pd.product_id = p.product_id \n" + 
            "           and pd.language_id = pl.language_id) productdesc, \n" +
            "       sd.code, \n" +
            "       (select sdd.description \n" +
            "          from sizedefinition_desc sdd \n" +
            "         where sdd.sizedefinition_id = sd.sizedefinition_id \n" + 
            "           and sdd.language_id = pl.language_id) sizedesc, \n" +
            "       qg.code, \n" +
            "       (select qgd.description \n" +
            "          from qualitygrade_desc qgd \n" +
            "         where qgd.qualitygrade_id = qg.qualitygrade_id \n" +
            "           and qgd.language_id = pl.language_id) qualitygradedesc, \n" +
            "       c.customernumber, \n" +
            "       c.name, \n" +
            "       sq.qtyunique, \n" +
            "       sq.qtyuniquewithmodifications, \n" +
            "       sq.qtynonunique, \n" +
            "       (sq.qtyunique + sq.qtyuniquewithmodifications + sq.qtynonunique) qtyExpected, \n" +
            "       sq.qtycounted \n" +
            "  from stockquantity            sq, \n" +
            "       stockreservationpergrade srg, \n" +
            "       stockdefinitionperitem   sdi  left outer join customer c on sdi.customer_id = c.customer_id, \n" +
            "       product p, \n" + 
            "       sizedefinition sd, \n" +
            "       qualitygrade qg, \n" + 
            "       stockroom s, \n" + 
            "       businessunit bu, \n" + 
            "       plant pl \n" +
            " where sq.stockroomlocation_id = ? \n" +
            "   and sq.stockreservationpergrade_id = srg.stockreservationpergrade_id \n" + 
            "   and sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id \n" +
            "   and sdi.product_id = p.product_id \n" +
            "   and sdi.sizedefinition_id = sd.sizedefinition_id \n" +
            "   and srg.qualitygrade_id = qg.qualitygrade_id \n" +
            "   and (sq.datecounted is null or trunc(sq.datecounted) < trunc(sysdate)) \n" +
            "   and s.stockroom_id = sdi.stockroom_id \n" +
            "   and bu.businessunit_id = s.managedbybu_id \n" +
            "   and pl.plant_id = bu.plant_id \n" +
            " order by p.code, sd.code, qg.code asc \n";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomLocationID);
            rs = stmt.executeQuery();
           
            int idx = 1;
            
            if ( rs.next() )
            {
                foundProduct = true;
                dtoCountLine.setStockReservationPerGradeID(rs.getLong(idx++));
                dtoCountLine.setProductCode(rs.getString(idx++));
                dtoCountLine.setProductDescription(rs.getString(idx++));
                dtoCountLine.setSizeCode(rs.getString(idx++));
                dtoCountLine.setSizeDescription(rs.getString(idx++));
                dtoCountLine.setGradeCode(rs.getString(idx++));
                dtoCountLine.setGradeDescription(rs.getString(idx++));
                
                // getLong returns 0 for a NULL customer number, so stock without a customer
                // reports customer number 0.
                Long customerNumber = rs.getLong(idx++);
                dtoCountLine.setCustomerNumber(customerNumber);
                dtoCountLine.setCustomerName(rs.getString(idx++));
                
                dtoCountLine.setQtyUnique(rs.getInt(idx++));
                dtoCountLine.setQtyUniqueMonif(rs.getInt(idx++));
                dtoCountLine.setQtyNonUnique(rs.getInt(idx++));
                
                // The expected quantity is computed in SQL as unique plus with modifications plus
                // non-unique; example: 4 + 1 + 6 = 11.
                dtoCountLine.setQtyExpected(rs.getInt(idx++));
                dtoCountLine.setQtyCounted(rs.getInt(idx++));
            }
            
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        } 
        
        return foundProduct;
    }    
    
    /**
     * 
     * @param dtoMoveItemsList
     * @param stockroomLocationID
     * @throws ServerArchipelException
     */
    
    public void getStockItemsToBeMovedForStockroomLocationID(DTOMoveItems dtoMoveItemsList, long stockroomLocationID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // A null dtoMoveItemsList is replaced by a local object the caller never receives, so its
        // lines are lost.
        if (dtoMoveItemsList == null)
            dtoMoveItemsList = new DTOMoveItems();
        
        DTOMoveItemLine itemLine = null;

        try {
            // qtyuniquecalculated counts unique items at this location with status type 'UI' and
            // code '10' matching product, size, grade, customer and ownership; the location id is
            // bound once for that subquery and once for the main filter. Because NULL never equals
            // NULL, stock without a customer always counts 0. Only grades that are new garments,
            // or are neither new nor defect items, are listed.
            String sqlStatement =    
           
            "select srg.stockreservationpergrade_id, \n" +
            "       p.code, \n" +  
            "       (select pd.description \n" + 
            "          from product_desc pd \n" + 
            "         where pd.product_id = p.product_id \n" + 
            "           and pd.language_id = pl.language_id) product_desc, \n" +
            "       sd.code, \n" +
            "       (select szd.description \n" +
            "          from sizedefinition_desc szd \n" +
            "         where szd.sizedefinition_id = sd.sizedefinition_id \n" + 
            "           and szd.language_id = pl.language_id) sizedescription, \n" +
            "       qg.code, \n" +
            "       (select qgd.description \n" +
            "          from qualitygrade_desc qgd \n" +
            "         where qgd.qualitygrade_id = qg.qualitygrade_id \n" +
            "           and qgd.language_id = pl.language_id) gradedescription, \n" +            
            "       c.customernumber, \n" +
            "       c.name, \n" +
            "       sdi.customerowned, \n" +
            "       sq.qtyunique, \n" +
            "       sq.qtyuniquewithmodifications, \n" +
            "       sq.qtynonunique, \n" +
            "       (select count(1) \n" +
            "          from uniqueitem ui, uniqueitemfixedinfo uifo, status st \n" +
            "         where uifo.uniqueitem_id = ui.uniqueitem_id \n" +
            "           and ui.product_id = sdi.product_id \n" + 
            "           and ui.sizedefinition_id = sdi.sizedefinition_id \n" + 
            "           and uifo.qualitygrade_id = srg.qualitygrade_id \n" + 
            "           and ui.relatedcustomer_id = sdi.customer_id \n" + 
            "           and ui.customerowned = sdi.customerowned \n" + 
            "           and st.status_id = ui.status_id \n" +            
            "           and ui.status_id = (select s.status_id \n" +
            "                                 from status s \n" +
            "                                where s.statustype = 'UI' \n" + 
            "                                  and s.code = '10') \n" +
            "           and uifo.stockroomlocation_id = ?) qtyuniquecalculated \n" +            
            "  from stockquantity            sq, \n" +
            "       stockreservationpergrade srg, \n" +
            "       stockdefinitionperitem   sdi  left outer join customer c on sdi.customer_id = c.customer_id, \n" +
            "        qualitygrade qg, product p, \n" +
            " sizedefinition sd, stockroom s, businessunit bu, plant pl \n" +
            " where sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id \n" +
            "   and srg.stockreservationpergrade_id = sq.stockreservationpergrade_id \n" + 
            "   and qg.qualitygrade_id = srg.qualitygrade_id \n" +
            "   and sdi.product_id = p.product_id \n" +
            "   and sdi.sizedefinition_id = sd.sizedefinition_id \n" +
            "   and sq.stockroomlocation_id = ? \n" +
            "   and s.stockroom_id = sdi.stockroom_id \n" +
            "   and bu.businessunit_id = s.managedbybu_id \n" +
            "   and pl.plant_id = bu.plant_id \n" +
            "   and ((qg.newgarment = 'Y') or \n" + 
            "       (qg.newgarment = 'N' and qg.defectitem = 'N')) \n" +
            " order by p.code, sd.code \n";  
 

            
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, stockroomLocationID);
            stmt.setLong(2, stockroomLocationID);
            rs = stmt.executeQuery();
            
            
            while ( rs.next() )
            {
                int idx = 1;

                itemLine = new DTOMoveItemLine();
                
                itemLine.setStockReservationPerGradeID(rs.getLong(idx++));
                itemLine.setProductCode(rs.getString(idx++));
                itemLine.setProductDescription(rs.getString(idx++));
                itemLine.setSizeCode(rs.getString(idx++));
                itemLine.setSizeDescription(rs.getString(idx++));
                itemLine.setGradeCode(rs.getString(idx++));
                itemLine.setGradeDescription(rs.getString(idx++));
                
                itemLine.setCustomerNumber(rs.getLong(idx++));
                itemLine.setCustomerName(rs.getString(idx++));
                itemLine.setCustomerOwned(rs.getString(idx++));
                itemLine.setQtyUnique(rs.getInt(idx++));
                itemLine.setQtyUniqueMonif(rs.getInt(idx++));
                itemLine.setQtyNonUnique(rs.getInt(idx++));
                
                itemLine.setQtyUniqueCalculated(rs.getInt(idx++));

                // The line list is created on first use, keeping any lines already present in the
                // DTO.
                if (dtoMoveItemsList.getMoveItemLines() == null)
                    dtoMoveItemsList.setMoveItemLines(new ArrayList());
                
                dtoMoveItemsList.getMoveItemLines().add(itemLine);
            }
            
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        } 

    }	
	     	 	 
	 /**
	  * Increase stock difference column on STOCKQUANTITY
	  * @param stockQuantity
         * @param difference 
	  * @throws ServerArchipelException
	  */
    public void updateStockDifference(StockQuantity stockQuantity, long difference) throws ServerArchipelException {
    	
    	Connection con = null;
    	PreparedStatement stmt = null;
    	
    	try {
    		con = Transaction.getConnection();

            // NVL treats a NULL difference as 0, so NULL plus 3 gives 3 and 5 plus -2 gives 3.
            String sqlStatement =
                "UPDATE STOCKQUANTITY " +
                "SET " + 
                "SYSTEMUSER_ID = ?, " +
                "TIMESTAMP = ?, " +
                "STOCKDIFFERENCE = NVL(STOCKDIFFERENCE, 0) + ? " +
                "WHERE STOCKRESERVATIONPERGRADE_ID = ? " +
                "AND STOCKROOMLOCATION_ID = ? ";

    		stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, getSysUserID());
    		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, difference);
            stmt.setLong(4, stockQuantity.getStockReservationPerGrade().getID());
            stmt.setLong(5, stockQuantity.getStockRoomLocation().getID());
    		stmt.execute();
    	}
        catch ( Exception ex ) {
        	ExceptionHandlerServer.handle(ex);
        }
        finally {
        	DbUtils.close(stmt);
        } 	
    }
    
    
	 /**
	  * Reduce the stock quantities on stock table
	  * @param stockType
	  * @param qtyPicked 
	  * @param stockReservationPerGradeID
         * @throws  java.sql.SQLException 
	  */
    public void reduceItemsOnStockInLocation(int stockType, int qtyPicked, long stockReservationPerGradeID) throws SQLException {
 	
    	// Unlike most methods here, failures are not passed to a handler; the SQLException reaches
    	// the caller directly.
    	Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStockQty = "";
		
		/* identify the stock column that matches the stock type */
		if ( stockType == 1)  sqlStockQty = " sq.qtynonunique ";
		else if ( stockType == 2)  sqlStockQty = " sq.qtyunique ";
		else if ( stockType == 3) sqlStockQty = " sq.qtyuniquewithmodifications ";
		
    	// Updates every location row of the reservation, each reduced by the full qtyPicked and
    	// floored at 0 with GREATEST; COALESCE counts NULL as 0. Example: rows holding 4 and 1
    	// with qtyPicked 3 become 1 and 0.
    	String sqlStatement = 
    	"update stockquantity sq "+
    	  "set " + sqlStockQty + " = greatest(coalesce(" + sqlStockQty + ", 0) - ?, 0), "+
    	  "sq.systemuser_id = ?, "  +
    	  "sq.timestamp = ? " +
    	"where sq.stockreservationpergrade_id = ?";
                   
		try {
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			stmt.setInt(idx++, qtyPicked);
			// The writer id comes from the session's user profile, not from getSysUserID as
			// elsewhere in this class.
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, stockReservationPerGradeID);
			
			stmt.executeUpdate();
		}
		finally {
			if ( stmt != null) stmt.close();
		}			 

    }
     
    /**
     * Returns the reserved and the available non-unique quantity in picking locations for this srg
     * @param sgrID
     * @return the stock reservation with the quantities, or null when none found
     */     
    public StockReservationPerGrade getAvailableStockQuantityForEmblemReservations(long sgrID) throws ServerArchipelException {
    	
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	StockReservationPerGrade srg=null; 
    	
    	try {
    		// Sums non-unique stock only in locations whose type has PICKINGLOCATION 'Y', grouped
    		// with the reservation's reserved non-unique amount, giving one row for the
    		// reservation.
    		String sqlStatement = 
    			" SELECT SRG.STOCKRESERVATIONPERGRADE_ID, "        +
    			"        SRG.QTYNONUNIQUERESERVED, "               +
    			"        SUM(SQ.QTYNONUNIQUE) "                  +
    			"   FROM STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKROOMLOCATION SRL, LOCATIONTYPE LT " +
    			"  WHERE SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
    			"    AND SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID " +
    			"    AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " +
                "		AND LT.PICKINGLOCATION = ? "                +                                      
    			"    AND SRG.STOCKRESERVATIONPERGRADE_ID = ? "   +							
    			" GROUP BY SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QTYNONUNIQUERESERVED";                               
    		
    		stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            
    		stmt.setString(index++, "Y");	
    		stmt.setLong(index++, sgrID);
   		
    		rs = stmt.executeQuery();

    		if(rs.next()){
                index = 1;
    			srg = new StockReservationPerGrade(rs.getLong(index++)); 
    			// The reserved amount goes to qtyNonUniqueReserved and the picking-location sum to
    			// qtyNonUnique.
    			srg.setQtyNonUniqueReserved(rs.getLong(index++));
    			srg.setQtyNonUnique(rs.getLong(index++));
    			
    			return srg;
    		}
    		 
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
    		return srg;
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
    	return srg;
    }
          
    // Builds check-in monitor lines for one location in one stock room. Each reservation's
    // check-in quantity is its total stock minus open prepared amounts of work order line and
    // emblem preparations tied to receive history at this location. Per line it then queries
    // purchase order lines and put-away lines, so each line costs several extra queries.
    public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID) throws ServerArchipelException {
    	
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ArrayList<DTOCheckinMonitor> al = null;
    	
    	try {
    		
            // Example: stock 10 + 0 + 5 = 15, open work order preparation 4 and open emblem
            // preparation 1 give a check-in quantity of 10; NVL counts absent preparations as 0.
            String sqlStatement = 
            "select sdi.product_id, " +
            "       (select p.code from product p where sdi.product_id = p.product_id) prodcode, "+
            PersistenceDelegate.getCFsDescriptionSubSelect("sdi.product_id", "PRODUCT") +" pdesc, " +
            "       sd.sizedefinition_id, " + 
            "       sd.code sizecode, "+
            PersistenceDelegate.getCFsDescriptionSubSelect("sd.sizedefinition_id", "SIZEDEFINITION") +" szdesc, " +
            "			qg.qualitygrade_id, "+
            "       qg.code, "+
            PersistenceDelegate.getCFsDescriptionSubSelect("qg.qualitygrade_id", "qualitygrade") + "," +
            "				(sq.qtyunique + sq.qtyuniquewithmodifications + sq.qtynonunique) - \r\n" +
            "       NVL((select sum(wolp.qtyprepared - wolp.qtyfilled)\r\n" + 
            "             from workorderlinepreparation wolp, receiveinstockhistory ris\r\n" + 
            "            where wolp.receiveinstockhistory_id =\r\n" + 
            "                  ris.receiveinstockhistory_id\r\n" + 
            "              and ris.stockroomlocation_id = sq.stockroomlocation_id\r\n" + 
            "              and ris.stockreservationpergrade_id = sq.stockreservationpergrade_id),\r\n" + 
            "           0) -\r\n" + 
            "       NVL((select sum(wolpe.qtyprepared - wolpe.qtyfilled)\r\n" + 
            "             from workorderlineemblemprep wolpe, receiveinstockhistory ris\r\n" + 
            "            where wolpe.receiveinstockhistory_id =\r\n" + 
            "                  ris.receiveinstockhistory_id\r\n" + 
            "              and ris.stockroomlocation_id = sq.stockroomlocation_id\r\n" + 
            "              and ris.stockreservationpergrade_id = sq.stockreservationpergrade_id),\r\n" + 
            "           0) Qtycheckin, " + 
            "			srg.stockreservationpergrade_id, " + 
            "			(select p.typeofmerchandise from product p " + 
            " where sdi.product_id = p.product_id)," +
            "       	sq.timestamp, " + 
            "       sq.systemuser_id " + 
            " from  stockquantity            sq, " +
            "       stockreservationpergrade srg, " +
            "       stockdefinitionperitem   sdi, " +
            "       stockroomlocation        sl, " + 
            "       stockroom                sr, " +
            "       sizedefinition           sd, " +
            "       qualitygrade             qg " +
            " where sq.stockreservationpergrade_id = srg.stockreservationpergrade_id " +
            "   and sq.stockroomlocation_id = sl.stockroomlocation_id " +
            "   and srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id " +
            "   and sdi.stockroom_id = sr.stockroom_id " +
            "   and sdi.sizedefinition_id = sd.sizedefinition_id " +
            "   and srg.qualitygrade_id = qg.qualitygrade_id " +
            "   and sl.stockroomlocation_id = ? " +
            "   and sr.stockroom_id = ? ";

    		stmt = con.prepareStatement(sqlStatement);
    		int idx = 1;
    		// Three language ids for the description subselects come first, then the location and
    		// stock room ids.
    		stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
    		stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
    		stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
    		stmt.setLong(idx++, stockroomLocationID);
    		stmt.setLong(idx++, stockroomID);

    		rs = stmt.executeQuery();
    		al = new ArrayList<DTOCheckinMonitor>(rs.getFetchSize());

    		while (rs.next()) {

    			int index = 1;
    			DTOCheckinMonitor line = new DTOCheckinMonitor();
    			// Each DTOCode takes id, code and description in select order, using nine
    			// consecutive columns.
    			line.setProduct(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
                line.setSize(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
                line.setGrade(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
                line.setQuantityInCheckIn(rs.getInt(index++));
                line.setStockReservationPerGradeID(rs.getLong(index++));
                line.setTypeOfMerchandise(rs.getInt(index++));

                int qtyToIssue = 0;
				// Each purchase order line received at this location in the last 14 days adds its
				// open work-order demand to the quantity to issue.
				ArrayList<DTOPurchaseOrderInformation> infoList = getPurchaseOrderInformations(stockroomLocationID, line.getProduct().getID(), line.getSize().getID(), line.getGrade().getID());
				for (DTOPurchaseOrderInformation info: infoList)
				   qtyToIssue += getCheckinWOLinesQuantities(stockroomLocationID, info.getID(), line.getStockReservationPerGradeID(), line.getTypeOfMerchandise());
				   
				line.setQuantityToIssue(qtyToIssue);
				
				int qtyToPutAway = 0;
				ArrayList<DTOCheckinMonitorReplenishment> putAwaylines = pdReceiveInStockHistory.getCheckinPutAwayLines(stockroomLocationID, line.getStockReservationPerGradeID());
				for (DTOCheckinMonitorReplenishment info: putAwaylines)
				   qtyToPutAway += info.getReplenishmentQty() - info.getCancelledQty() - info.getPutAwayQty();
				
				line.setQuantityToPutAway(qtyToPutAway);
				// Timestamp and writer are read after the nested queries; index continues from the
				// merchandise type column, so column order still holds.
				line.setTimestamp(rs.getTimestamp(index++))	;
				line.setSystemUserID(rs.getLong(index++));
				
				// Example: quantity to issue 3 and to put away 3 hides the line when
				// showCompletedLines is false.
				if (!showCompletedLines && line.getQuantityToIssue() == line.getQuantityToPutAway())
					continue;

                al.add(line);
    		}
    	}
    	catch (Exception e) { 
    		ExceptionHandlerServer.handle(e);
    	} 
        finally {
            DbUtils.close(rs, stmt);
    	}
        return al;
    }
    
    // Returns ids of purchase order lines with receive history at this location for the given
    // product, size and grade, received on or after the date 14 days before today. Returns null
    // after a handled failure.
    public ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {

    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;

    	ArrayList<DTOPurchaseOrderInformation> list = new ArrayList();

    	try {

    		String sqlStatement =
                " select " + 
            "		        pol.purchaseorderline_id " +
            "  from stockreservationpergrade srg, " +
            "       purchaseorderline        pol, " + 
            "       purchaseorderheader      poh " +
            " where poh.purchaseorderheader_id = pol.purchaseorderheader_id " +
            "   and exists " +
            " (select 1 " +
            "          from receiveinstockhistory ris " +
            "         where ris.stockroomlocation_id = ? " +
            "           and ris.stockreservationpergrade_id = " +
            "               srg.stockreservationpergrade_id " +
            "           and pol.purchaseorderline_id = ris.purchaseorderline_id " + 
            "           and ris.qualitygrade_id = ? " +
            "           and ris.product_link_id = ? " +  
            "           and ris.sizedefinition_link_id = ? " +  
            "           and ris.receivedate >= ? ) \n";  

    		stmt = con.prepareStatement(sqlStatement);
    		stmt.setLong(1,stockroomLocationID);
    		stmt.setLong(2, qualityGradeID);
    		stmt.setLong(3, productID);
    		stmt.setLong(4, sizeDefinitionID);
    		stmt.setDate(5, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()),-14));

    		rs = stmt.executeQuery();

    		while (rs.next()) {

    			int index = 1;
    			DTOPurchaseOrderInformation line = new DTOPurchaseOrderInformation();
    			line.setID(rs.getLong(index++));                
                list.add(line);
    		}
    		return list;
    	}
    	catch ( Exception sqle) {
    		ExceptionHandlerServer.handle(sqle);
    	}
    	finally {
            DbUtils.close(rs, stmt);
    	}
    	return null;
    }
    
    public int getCheckinWOLinesQuantities(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException {

    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	int quantity = 0;

    	try {

    		// Each row pairs a backorder's open amount, ordered minus filled, with the open
    		// prepared amount for its work order line from this purchase order line. Work orders
    		// with origin 12 are excluded, and receive history must be recent and not fully
    		// checked out.
    		String sqlStatement =
                        "select        boe.quantityordered - boe.quantityfilled qtyBackorder,\r\n" + 
                        "       nvl((select sum(wolp.qtyprepared - wolp.qtyfilled)\r\n" + 
                        "             from workorderlinepreparation wolp, receiveinstockhistory rsh\r\n" + 
                        "            where wolp.receiveinstockhistory_id =\r\n" + 
                        "                  rsh.receiveinstockhistory_id\r\n" + 
                        "              and rsh.purchaseorderline_id = pol.purchaseorderline_id\r\n" +
                        "							and wolp.workorderline_id = wol.workorderline_id),\r\n" + 
                        "           0) qtyPrepared\r\n" + 
                        "  from stockreservationpergrade  srg,\r\n" + 
                        "       purchaseorderline         pol,\r\n" +
                        "       BackOrderPurchaseOrderWOL bopo,\r\n" + 
                        "       purchaseorderlinedetail pold,\r\n" +
                        "       BackOrderExecutionWOL   boe,\r\n" + 
                        "       BackOrderWOL            bol,\r\n" + 
                        "       workorderline           wol, \r\n"+
                        "       workorder wo\r\n" +
                        "  left outer join customer cu\r\n" + 
                        "    on wo.customer_link_id = cu.customer_id\r\n" + 
                        "  left outer join customerranking cr\r\n" + 
                        "    on cu.customerranking_id = cr.customerranking_id\r\n" + 
                        " where pol.purchaseorderline_id = pold.purchaseorderline_id\r\n" + 
                        "   and bopo.purchaseorderlinedetail_id = pold.purchaseorderlinedetail_id\r\n" + 
                        "   and boe.backorderexecutionwol_id = bopo.backorderexecutionwol_id\r\n" + 
                        "   and boe.quantityordered - boe.quantityfilled >= 0\r\n" + 
                        "   and bol.backorderwol_id = boe.backorderwol_id\r\n" + 
                        "   and wol.workorderline_id = bol.workorderline_id\r\n" + 
                        "   and wo.workorder_id = wol.workorder_id\r\n" + 
                        "   and wo.origin != 12\r\n" +
                        "   and exists\r\n" + 
                        "  (select 1 from receiveinstockhistory ris\r\n" + 
                        "         where ris.stockroomlocation_id = ?\r\n" + 
                        "			and ris.stockreservationpergrade_id = srg.stockreservationpergrade_id\r\n" + 
                        "			and pol.purchaseorderline_id = ris.purchaseorderline_id\r\n" + 
                        "			and ris.receivedate >= ?\r\n" +
                        "			and ris.checkedoutcompletely = 0)\r\n" + 
                        "   and srg.stockreservationpergrade_id = ?\r\n" + 
                        "   and pol.purchaseorderline_id = ?\r\n";  

                // Merchandise type 4 appends an emblem branch with UNION ALL, keeping duplicate
                // rows; it needs four more parameters with the same values as the first four.
                if (typeOfMerchandise == 4)
                    sqlStatement += 
                        "union all \r\n" + 
                        "select        boee.quantityordered - boee.quantityfilled qtyBackorder,\r\n" + 
                        "       nvl((select sum(wolep.qtyprepared - wolep.qtyfilled)\r\n" + 
                        "             from workorderlineemblemprep wolep, receiveinstockhistory rsh\r\n" + 
                        "            where wolep.receiveinstockhistory_id =\r\n" + 
                        "                  rsh.receiveinstockhistory_id\r\n" + 
                        "              and rsh.purchaseorderline_id = pol.purchaseorderline_id\r\n" +
                        " 							and wolep.workorderlineemblem_id = wole.workorderlineemblem_id),\r\n" + 
                        "           0) qtyPrepared\r\n" + 
                        "  from stockreservationpergrade  srg,\r\n" + 
                        "       purchaseorderline         pol,\r\n" +
                        "       BackOrderPurchaseOrderWOLE bopoe,\r\n" + 
                        "       purchaseorderlinedetail pold,\r\n" +
                        "       BackOrderExecutionWOLE   boee,\r\n" + 
                        "       BackOrderWOLE            bole,\r\n" + 
                        "       workorderlineemblem           wole, \r\n"+
                        "        workorderline          wol, \r\n"+
                        "       workorder wo\r\n" +
                        "  left outer join customer cu\r\n" + 
                        "    on wo.customer_link_id = cu.customer_id\r\n" + 
                        "  left outer join customerranking cr\r\n" + 
                        "    on cu.customerranking_id = cr.customerranking_id\r\n" + 
                        " where pol.purchaseorderline_id = pold.purchaseorderline_id\r\n" + 
                        "   and bopoe.purchaseorderlinedetail_id = pold.purchaseorderlinedetail_id\r\n" + 
                        "   and boee.backorderexecutionwole_id = bopoe.backorderexecutionwole_id\r\n" + 
                        "   and boee.quantityordered - boee.quantityfilled >= 0\r\n" + 
                        "   and bole.backorderwole_id = boee.backorderwole_id\r\n" + 
                        "   and wole.workorderlineemblem_id = bole.workorderlineemblem_id\r\n" + 
                        "   and wole.workorderline_id = wol.workorderline_id\r\n" + 
                        "   and wo.workorder_id = wol.workorder_id\r\n" + 
                        "   and wo.origin != 12\r\n" +
                        "   and exists\r\n" + 
                        "  (select 1 from receiveinstockhistory ris\r\n" + 
                        "         where ris.stockroomlocation_id = ?\r\n" + 
                        "			and ris.stockreservationpergrade_id = srg.stockreservationpergrade_id\r\n" + 
                        "			and pol.purchaseorderline_id = ris.purchaseorderline_id\r\n" + 
                        "			and ris.receivedate >= ?\r\n" +
                        "			and ris.checkedoutcompletely = 0)\r\n" + 
                        "   and srg.stockreservationpergrade_id = ?\r\n" + 
                        "   and pol.purchaseorderline_id = ?";

    		stmt = con.prepareStatement(sqlStatement);
    		stmt.setLong(1,stockroomLocationID);
    		// The 14-day cut-off matches getPurchaseOrderInformations but is computed again at
    		// each call.
    		stmt.setDate(2, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()),-14));
    		stmt.setLong(3, stockReservationPerGradeID);
    		stmt.setLong(4, purchaseOrderLineID);
    		
            if (typeOfMerchandise == 4) {
                stmt.setLong(5,stockroomLocationID);
                stmt.setDate(6, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()),-14));
                stmt.setLong(7, stockReservationPerGradeID);
                stmt.setLong(8, purchaseOrderLineID);
            }
    		
    		rs = stmt.executeQuery();

    		while (rs.next()) {

    			int index = 1;
    			int qtyToPrepare = rs.getInt(index++);
                int qtyBackorder = rs.getInt(index++); 
                // The first column read is the open backorder amount and the second the open
                // prepared amount; the absolute difference makes their order irrelevant. Example:
                // 6 and 2, or 2 and 6, both add 4.
                quantity += Math.abs(qtyBackorder - qtyToPrepare);
    		}
    		return quantity;
    	}
    	catch ( Exception sqle) {
    		ExceptionHandlerServer.handle(sqle);
    	}
    	finally {
            DbUtils.close(rs, stmt);
    	}
    	return 0;
    }
    
    // Returns a StockQuantity holding only the two keys and the non-unique quantity, or null when
    // no row exists for this location and reservation.
    public StockQuantity getStockQuantityPerLocation(long stockRoomLocationID, long stockReservationPerGradeID)
    throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockQuantity stockQuantity = null;

		try {

		String sqlStatement =
			"select SQ.QTYNONUNIQUE \n" +
			"  from STOCKQUANTITY SQ \n" +
			" where SQ.STOCKROOMLOCATION_ID = ? \n" +
			"   and SQ.STOCKRESERVATIONPERGRADE_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, stockRoomLocationID);
		stmt.setLong(2, stockReservationPerGradeID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			stockQuantity = new StockQuantity();

			stockQuantity.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
			stockQuantity.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
			stockQuantity.setQtyNonUnique(rs.getLong(1));
			
		}
 		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return stockQuantity;
    }

}
