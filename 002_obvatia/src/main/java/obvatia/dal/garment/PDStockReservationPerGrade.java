/*
 * Persists stock reservations per quality grade (rows of STOCKRESERVATIONPERGRADE) and answers the
 * stock, reservation, ordering and out-of-service questions built on them. The inherited
 * persistence cycle runs the SQL strings set in the constructor, with loadInfo and createOrStore
 * reading and binding columns in the same order as those strings. The other methods build SQL text
 * on the connection from Transaction.getConnection, bind parameters by position and map rows into
 * StockReservationPerGrade, StockDefinitionPerItem or DTO objects. Many queries change shape with
 * the STORENONUNIQUEPERLOCATION setting, and in many methods errors go to
 * ExceptionHandlerServer.handle, after which null, zero or a partial list is returned.
 */
package obvatia.dal.garment;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomService;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;
import obvatia.bl.garment.DTOStockReservationPerGrade;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.product.Supplier;
import obvatia.util.ABSUtil;
import java.util.Iterator;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import java.sql.Timestamp;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Product;
import obvatia.bl.garment.DTOStockReservationPerGradeForProductsInStock;
import obvatia.bl.product.OutOfServiceProduct;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import java.sql.Date;
import obvatia.bl.garment.StockRoomSupplier;
import java.util.Arrays;
import java.util.List;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.PurchaseRequisition;

//----------------------------------------------------------------------------------------------------------
//  Persistence Object : STOCKRESERVATIONPERGRADE
@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {

  /**
   * Service used by both purchasing lists to create or fetch the reservation of the
   * highest-priority new or used grade when a listed stock definition has no reservation of that
   * kind.
   */
  private StockRoomService stockRoomService;
  /**
   * Gives the fixed apparel-center stockroom supplier used by
   * getStockReservationPerGradeForPickedOrdersAC; when it returns one, its supplier and buyer code
   * apply to every entry of that list.
   */
  private IPDSupplier pdSupplier;
  /**
   * Resolves the standard size of a product size when alternative sizes are included in the
   * picking and stock-count queries; the standard size ID is then bound as an extra accepted size.
   */
  private IPDProductSize pdProductSize;
  /**
   * Provides the highest-priority new-garment and used-garment grades that the purchasing and
   * replenishment queries treat as the default grade of each kind.
   */
  private IPDQualityGrade pdQualityGrade;
  //---------------------------------------------------------------------------------------
  // no arg constructor
  public PDStockReservationPerGrade() {
    // Insert of one complete row. The column order here is the order in which createOrStore binds
    // values, starting with the generated key, so a column added or moved here must be bound in
    // the same place there; getParams is asked for 13 values, matching the 13 listed columns.
    CREATE = "insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID,STOCKDEFINITIONPERITEM_ID,QUALITYGRADE_ID,QTYUNIQUERESERVED,"+
             " QTYNONUNIQUERESERVED,QTYUNIQUEWIITHMODIFRESERVED,QTYNONUNIQUE,QTYUNIQUEORDERED,"+
             " QTYNONUNIQUEORDERED,SYSTEMUSER_ID,TIMESTAMP,QTYUNIQUEORDEREDDIRECTISSUE,QTYNONUNIQUEORDEREDDIRECTISSUE)"+
             " values (" + getParams(13) + ")";

    // Update of every column except the key. The key is the last parameter, which createOrStore
    // binds only in store mode, after the twelve values it shares with the insert.
    STORE =  "update STOCKRESERVATIONPERGRADE set STOCKDEFINITIONPERITEM_ID=?,QUALITYGRADE_ID=?,QTYUNIQUERESERVED=?,QTYNONUNIQUERESERVED=?,"+
             " QTYUNIQUEWIITHMODIFRESERVED=?,QTYNONUNIQUE=?,QTYUNIQUEORDERED=?,QTYNONUNIQUEORDERED=?,"+
             " SYSTEMUSER_ID=?,TIMESTAMP=?,QTYUNIQUEORDEREDDIRECTISSUE=?,QTYNONUNIQUEORDEREDDIRECTISSUE=? where STOCKRESERVATIONPERGRADE_ID = ? ";

    // Read of one row by key. loadInfo skips column 1 and reads columns 2 to 13 in exactly this
    // order, so the two must change together.
    LOAD =   "select stockreservationpergrade_id, stockdefinitionperitem_id, qualitygrade_id, qtyuniquereserved, qtynonuniquereserved, qtyuniquewiithmodifreserved "+
			 "\t, qtynonunique, qtyuniqueordered, qtynonuniqueordered, systemuser_id, timestamp, qtyuniqueordereddirectissue "+
			 "\t, qtynonuniqueordereddirectissue from STOCKRESERVATIONPERGRADE where stockreservationpergrade_id = ? ";

    REMOVE = "delete from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID=? " ;

    // Reads the stamp of one row and locks it with FOR UPDATE, unlike checkTimestampNoLocking,
    // which reads the same two columns without taking a lock.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID=? for update ";
  }


  //---------------------------------------------------------------------------------------
  // check timestamp without Locking
  public void checkTimestampNoLocking (PersistentObject obj) throws ServerArchipelException {

    // Detects a change by another user without locking: the stored timestamp is compared with the
    // object's timestamp. A missing row is raised as an SQLException carrying NO_DATA_FOUND, a
    // different timestamp as RecordChangedException holding the stored user and time; both end in
    // ExceptionHandlerServer.handle, so what the caller finally sees depends on that handler.
    POUpdateInfo poUpdateInfo = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      conn   = Transaction.getConnection();
      // Same SELECT as LOCK_AND_GET_UPD_INFO but without FOR UPDATE, so other transactions writing
      // the row are not blocked by this check.
      stmt   =  conn.prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?");
      stmt.setLong(1, obj.getID());
      rs = stmt.executeQuery();
      if (rs.next())
        poUpdateInfo = new POUpdateInfo (rs.getLong(1), rs.getTimestamp(2));
      else
        throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);

      // compare timestamps
      if (!poUpdateInfo.getTimestamp().equals(obj.getTimestamp()))
        throw new RecordChangedException(poUpdateInfo);
    }
    catch (Exception ex) {
      // Both the missing-row exception and RecordChangedException arrive here, together with any
      // JDBC error.
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      try {
        // Only the result set and statement are closed; the connection comes from Transaction and
        // is not closed by this method.
        DbUtils.close(rs,stmt);
      }
      catch (Exception ex) {ExceptionHandlerServer.handle(ex);}
    }
  }

  //---------------------------------------------------------------------------------------
  // returns collection of objects based on search criteria
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // The overloads fill in defaults step by step: all records, stock quantities loaded per
    // reservation, domain objects rather than DTOs, and no stock-definition ID list.
    return getCollection(sc, false, true);
  }

  public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord) throws ServerArchipelException {
    // justFirstRecord true makes the read loop stop after the first row, so the list holds at most
    // one element.
    return getCollection(sc, justFirstRecord, true);
  }

  public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord, boolean loadAllStockQuantities) throws ServerArchipelException {
    // useDTO false: rows become StockReservationPerGrade objects with stub references.
    return getCollection(sc, justFirstRecord, loadAllStockQuantities, false);
  }

  public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord, boolean loadAllStockQuantities, boolean useDTO) throws ServerArchipelException {
	  // A null sdiList adds no restriction on stock definition IDs.
	  return getCollection(sc, justFirstRecord, loadAllStockQuantities, useDTO, null);
  }


    /**
     * Runs a dynamic query for reservations matching the criteria. Pseudo-fields in sc such as
     * forUpdate, excludeCustomerRelated, filterOnSupplierID or loadOOS steer how the SQL is built;
     * each is removed from sc before getSQLWhere renders the rest. The SELECT list grows or
     * shrinks with these flags, and the row readers walk the same columns in the same order, so a
     * change on one side needs the matching change on the other. Note that sc is changed in place
     * for the caller.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord, boolean loadAllStockQuantities, boolean useDTO, ArrayList sdiList )throws ServerArchipelException {
        Connection      con      = Transaction.getConnection();
        PreparedStatement stmt=null;
        // holds either a StockReservationPerGrade or a DTOStockReservationPerGrade, depending on useDTO
        Object stockreservationpergrade = null;
        SelectionCriteria sc2;
        ResultSet rs=null;
        ArrayList al=null;        
        // Each flag below becomes true only when its pseudo-condition is present in sc; removing
        // the condition keeps it out of both the WHERE text and the bind values that
        // doBindVariables later takes from sc.
        boolean forUpdate =false;    
        boolean excludeCustomerRelated=false;    
        boolean excludeEmblems=false;    
        boolean orderBySdiAndPriority=false;    
        
    
        try {        
            String sqlStatement="";
            // forUpdate appends FOR UPDATE at the very end, so the selected rows stay locked until
            // the surrounding transaction ends.
            SelectionCriteria.ConditionObject co = sc.getConditionForField( "forUpdate" );                
            if ( co != null ) {
                sc.removeCondition( co );
                forUpdate = true;
            }
            
             // excludeCustomerRelated keeps free stock and customer-owned stock and drops stock
             // tied to a customer but not owned by them; it takes effect only when the stock
             // definition table is joined.
             co = sc.getConditionForField( "excludeCustomerRelated" );                
            if ( co != null ) {
                sc.removeCondition( co );
                excludeCustomerRelated = true;
            }

             // excludeEmblems drops products whose TYPEOFMERCHANDISE is 4 and forces the PRODUCT
             // join; like the other definition-level filters it applies only when useSDI is true.
             co = sc.getConditionForField( "excludeEmblems" );                
            if ( co != null ) {
                sc.removeCondition( co );
                excludeEmblems = true;
            }

            // Orders new-garment grades first, then by stock definition and then by grade priority
            // within each definition.
            co = sc.getConditionForField( "orderBySdiAndPriority" );                
            if ( co != null ) {
                sc.removeCondition( co );
                orderBySdiAndPriority = true;
            }

            // -1 means no filter; every numeric filter below is applied only when its value is
            // positive, so 0 disables it as well.
            long supplierID=-1;
            co = sc.getConditionForField( "filterOnSupplierID" );            
            if ( co != null ) {
                sc.removeCondition( co );
                supplierID   = ((Long )co.value).longValue();      
            }            

            String productGroups = null;
            ArrayList<Long> productGroupIDs = null;
            // A comma-separated string such as "12, 15" becomes [12, 15]; each ID later gets its
            // own placeholder in the product-group IN condition and is bound in list order.
            co = sc.getConditionForField( "filterOnProductGroupMultiple" );            
            if ( co != null ) {
                sc.removeCondition( co );
                productGroups   = ((String )co.value);      
                productGroupIDs = parseIdList( productGroups );
            }            

            // Product, ranking and MRP-code filters all target PRODUCT columns, so any of them
            // turns on the PRODUCT join through addProductTable.
            long productID=-1;
            co = sc.getConditionForField( "filterProductID" );            
            if ( co != null ) {
                sc.removeCondition( co );
                productID   = ((Long )co.value).longValue();      
            }            

            long productRankingID=-1;
            co = sc.getConditionForField( "filterProductRankingID" );            
            if ( co != null ) {
                sc.removeCondition( co );
                productRankingID   = ((Long )co.value).longValue();      
            }            

            long MRPCodeID=-1;
            co = sc.getConditionForField( "filterMRPCodeID" );            
            if ( co != null ) {
                sc.removeCondition( co );
                MRPCodeID= ((Long )co.value).longValue();                
            }            

            // 0 keeps only new-garment grades, 1 keeps new grades plus used grades without
            // defects; any other value, including the default -1, adds no grade filter.
            int genPurchaseReqForGrades=-1;
            co = sc.getConditionForField( "genPurchaseReqForGrades" );                
            if ( co != null ) {
                sc.removeCondition( co );
                genPurchaseReqForGrades   = ((Integer )co.value).intValue();      
            }            
            
            
            // Restricts the summed location quantities to location types flagged for
            // purchase-requisition calculation, both in the SQL sums and in the criteria used when
            // stock quantities are loaded per reservation.
            boolean useForPurchReqCalculation =false;
            co = sc.getConditionForField( "useForPurchReqCalculation" );                
            if ( co != null ) {
                sc.removeCondition( co );
                useForPurchReqCalculation   = true;
            }    
            
            // Adds the default supplier ID and its type to each row, but only when the stock
            // definition table is joined, because both come from it.
            boolean loadSupplier=false;
            co = sc.getConditionForField( "loadSupplier" );                
            if ( co != null ) {
                sc.removeCondition( co );
                loadSupplier= true;
            }    

            // Joins the latest out-of-service record per reservation; without it, four constant
            // columns stand in so the same four trailing positions exist either way.
            boolean loadOOS=false;
            co = sc.getConditionForField( "loadOOS" );                
            if ( co != null ) {
                sc.removeCondition( co );
                loadOOS= true;
            }    
            
            // Any product-level filter needs PRODUCT, which is joined through the stock
            // definition, so it also forces useSDI below.
            boolean addProductTable = (productGroups != null || productID > 0 || productRankingID > 0 || MRPCodeID > 0);
            
        
            
            // Renders the conditions left in sc; its placeholders sit after all fixed ones in the
            // text and are bound by doBindVariables after the fixed parameters.
            String sqlWhere = getSQLWhere( sc );
            // The stock definition join is needed when a remaining condition names the table (a
            // plain text search for the table name followed by a dot), when filtering by supplier,
            // or when a product filter is set.
            boolean useSDI = (sqlWhere!=null && sqlWhere.indexOf("STOCKDEFINITIONPERITEM.")>=0 || supplierID>0 ||
                                    addProductTable );
            
                // These 18 columns are always present and are read first, in this order, by both
                // row readers; the optional supplier, sum and out-of-service columns follow them.
                sqlStatement =
        "SELECT A.STOCKRESERVATIONPERGRADE_ID, A.STOCKDEFINITIONPERITEM_ID,A.QUALITYGRADE_ID,A.QTYUNIQUERESERVED,A.QTYNONUNIQUERESERVED,A.QTYUNIQUEWIITHMODIFRESERVED,A.QTYNONUNIQUE,A.QTYUNIQUEORDERED,A.QTYNONUNIQUEORDERED,A.SYSTEMUSER_ID,A.TIMESTAMP,QUALITYGRADE.CODE,QUALITYGRADE.NEWGARMENT, A.QTYUNIQUEORDEREDDIRECTISSUE, A.QTYNONUNIQUEORDEREDDIRECTISSUE ,QUALITYGRADE.DEFECTITEM , QUALITYGRADE.PRIORITY , QUALITYGRADE.STOCKVALUATIONMETHOD ";
        // Supplier columns come right after the fixed ones; the supplier type is a scalar
        // sub-select, so no extra table enters the FROM list.
        if ( useSDI && loadSupplier) {
            sqlStatement = sqlStatement + ", STOCKDEFINITIONPERITEM.Defaultsupplier_Id"
 +", ( select supp.suppliertype from supplier supp where supp.supplier_id=STOCKDEFINITIONPERITEM.Defaultsupplier_Id )";
        }
            // When quantities are not loaded per reservation, two correlated sums of unique and
            // non-unique quantity over the reservation's locations are selected instead; a
            // reservation without quantity rows gets NULL, which getInt later reads as 0.
            if ( !loadAllStockQuantities ) {

                sqlStatement = sqlStatement + ""
                +", "
                +" ( SELECT SUM(SQ.QTYUNIQUE) "
                +" FROM STOCKQUANTITY SQ,STOCKROOMLOCATION, LOCATIONTYPE L "
                +" WHERE SQ.STOCKROOMLOCATION_ID = STOCKROOMLOCATION.STOCKROOMLOCATION_ID "
                +" AND SQ.STOCKRESERVATIONPERGRADE_ID = A.STOCKRESERVATIONPERGRADE_ID "
                +" AND STOCKROOMLOCATION.LOCATIONTYPE_ID = L.LOCATIONTYPE_ID "
                +(useForPurchReqCalculation?" AND L.USEFORPURCHREQCALCULATION = 1 ":"")
                +" ) ";

                sqlStatement = sqlStatement + ""
                +", "
                +" ( SELECT SUM(SQ.QTYNONUNIQUE) "
                +" FROM STOCKQUANTITY SQ,STOCKROOMLOCATION, LOCATIONTYPE L "
                +" WHERE SQ.STOCKROOMLOCATION_ID = STOCKROOMLOCATION.STOCKROOMLOCATION_ID "
                +" AND SQ.STOCKRESERVATIONPERGRADE_ID = A.STOCKRESERVATIONPERGRADE_ID "
                +" AND STOCKROOMLOCATION.LOCATIONTYPE_ID = L.LOCATIONTYPE_ID "
                +(useForPurchReqCalculation?" AND L.USEFORPURCHREQCALCULATION = 1 ":"")
                +" ) ";

            }
            
            // The placeholder is bound with ABSUtil.getABSMaxDate(), so a reservation without
            // out-of-service record gets that date and -1 as user, while its status and remark
            // stay NULL.
            if (loadOOS) {        
                sqlStatement = sqlStatement + ""
                    +", nvl( oosp.outofservicedate, ? ),\n "
                    +"      oosp.status,\n"
                    +"       oosp.remark,\n"
                    +"       nvl(oosp.systemuser_id, -1) ";                                                
            } else {
                // Constants take the place of the out-of-service columns so the column count stays
                // the same whatever loadOOS is.
                sqlStatement = sqlStatement + ""
                +", null,\n"
                +"       0,\n"        
                +"       null,\n"
                +"       -1 ";
            }
                
                
        // The out-of-service table is left-joined in ANSI syntax before the comma-separated
        // tables, so reservations without such a record still appear.
        sqlStatement = sqlStatement + "FROM STOCKRESERVATIONPERGRADE A "
            + (loadOOS?
              " left outer join outofserviceproduct oosp " 
            + " on a.stockreservationpergrade_id = oosp.stockreservationpergrade_id ":
              " ")
             +", QUALITYGRADE ";              
        // PRODUCT is listed only when excludeEmblems or a product filter needs it; because
        // addProductTable already forces useSDI, a product filter never reaches this point without
        // the definition join.
        if (useSDI) {
            sqlStatement = sqlStatement +", STOCKDEFINITIONPERITEM "; 
            if (excludeEmblems || addProductTable) {
                    sqlStatement = sqlStatement +", PRODUCT ";
            }
        }
            
        sqlStatement = sqlStatement +"WHERE A.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID ";        
            
        if (useSDI ) {
            sqlStatement = sqlStatement +" AND STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID = A.STOCKDEFINITIONPERITEM_ID ";
            if (excludeCustomerRelated ) {
                // Keeps free stock (customer NULL or 0) and customer stock flagged CUSTOMEROWNED =
                // 'Y'.
                sqlStatement = sqlStatement +" AND (nvl(STOCKDEFINITIONPERITEM.CUSTOMER_ID, 0) = 0 or (STOCKDEFINITIONPERITEM.CUSTOMER_ID is not null and STOCKDEFINITIONPERITEM.CUSTOMEROWNED = 'Y' )) ";
            }
            if (excludeEmblems || addProductTable) {
                sqlStatement = sqlStatement + " and STOCKDEFINITIONPERITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID ";
            }
            // The placeholder order here (supplier, product groups, product, ranking, MRP code) is
            // the order used when binding below.
            sqlStatement = sqlStatement + (excludeEmblems ? " and PRODUCT.TYPEOFMERCHANDISE <> 4 " : " " )
                                        + (supplierID >0 ? " and STOCKDEFINITIONPERITEM.DEFAULTSUPPLIER_ID = ? " : " ")                    
                                        + (productGroups != null ? " and ( " + ABSUtil.prepareConditionsForSqlInSplitted("PRODUCT.PRODUCTGROUP_ID", productGroupIDs.size()) + ") " : " " )
                                        + (productID >0 ? " and PRODUCT.PRODUCT_ID = ? " : " ") 
                                        + (productRankingID > 0 ? " and PRODUCT.PRODUCTRANKING_ID = ? " : " ") 
                                        + (MRPCodeID > 0 ? " and PRODUCT.MRPCODE_ID = ? " : " ");            
        }
            
        
            // With out-of-service data joined, only the record with the highest sequence number
            // per reservation is kept, or the reservation alone when it has none.
            sqlStatement = sqlStatement + (loadOOS? 
                      " and ( oosp.sequencenumber is null or\n"
                    + "       oosp.sequencenumber =\n"
                    + "       (select max(oosp1.sequencenumber)\n"
                    + "           from outofserviceproduct oosp1\n"
                    + "          where oosp1.stockreservationpergrade_id =\n"
                    + "                a.stockreservationpergrade_id ) ) " :
                      " ");
        

        
        // Grade filters are written as literals and need no binding.
        if ( genPurchaseReqForGrades == 0 ) {            
            sqlStatement = sqlStatement + " and QUALITYGRADE.NewGarment = 'Y' ";                
        }                                    
        if ( genPurchaseReqForGrades == 1 ) {            
            sqlStatement = sqlStatement + " and (QUALITYGRADE.NewGarment = 'Y' or (QUALITYGRADE.NewGarment = 'N' and QUALITYGRADE.DefectItem  = 'N')) ";                
        }
        
            // Conditions left in sc come after the fixed filters, which is why they are bound
            // after the fixed values.
            if ( sqlWhere != null ) sqlStatement = sqlStatement.concat( " AND " + sqlWhere );        
                                
            // The stock definition ID list is used only when useSDI is true; without the join it
            // is neither added to the text nor bound.
            if (useSDI && sdiList != null && sdiList.size()>0) {
              sqlStatement = sqlStatement + " AND ( " + ABSUtil.prepareConditionsForSqlInSplitted("STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID", sdiList.size()) +")"; 
            }            
            
            if ( orderBySdiAndPriority ) sqlStatement = sqlStatement.concat( " ORDER BY QUALITYGRADE.NewGarment desc, A.STOCKDEFINITIONPERITEM_ID, QUALITYGRADE.PRIORITY " );
            if ( forUpdate ) sqlStatement+= " for update ";                        
                        
        
        
            // Binding must follow the placeholder order in the text: out-of-service date,
            // supplier, product groups, product, ranking, MRP code, then the criteria values, then
            // the stock definition IDs.
            stmt = con.prepareStatement(sqlStatement);
            
            int i=1;            
            if (loadOOS) {                   
                stmt.setDate(i++, ABSUtil.getABSMaxDate());
            }
                

            if (supplierID >0) stmt.setLong(i++, supplierID);   
            // Product group IDs are bound only under useSDI, the same condition under which their
            // placeholders exist.
            if (useSDI && productGroupIDs != null) {
                for (Long groupID : productGroupIDs) stmt.setLong(i++, groupID.longValue());
            }
            if (productID >0) stmt.setLong(i++, productID);   
            if (productRankingID >0 ) stmt.setLong(i++, productRankingID);  
            if (MRPCodeID >0 ) stmt.setLong(i++, MRPCodeID);
            
            
            // The index is moved past one position per remaining condition in sc, so the stock
            // definition IDs are bound after the criteria values.
            int nrCond = sc.getNoConditions();                                               
            
            if ( sqlWhere != null ) {
                doBindVariables( i, stmt, sc );             
            }                                  
            i+=nrCond;            

            // Each list entry must be a Long, because it is cast before binding.
            if (useSDI)
                if (sdiList != null && sdiList.size()>0) {
                    Iterator itVar = sdiList.iterator();
                    while (itVar.hasNext())
                        stmt.setLong(i++, (Long)itVar.next());
                }                
            
            rs = stmt.executeQuery();
            

            // getFetchSize only sets the initial capacity; the list still grows as rows are added.
            al = new ArrayList( rs.getFetchSize() );
            // The loop ends when rows run out or, with justFirstRecord, after the first pass.
            do {
                if (!rs.next()) break; 
                long id=rs.getLong(1);
                // index ends at 2 because column 1, the ID, has already been read.
                int index=1;
                index++;
                long referenceId;
        
                if (!useDTO) {
                
                    // Builds a domain object whose stock definition and grade are stubs holding
                    // only their IDs; grade code, flags, priority and valuation method are then
                    // filled from the joined QUALITYGRADE columns.
                    StockReservationPerGrade reservation=new StockReservationPerGrade(id);
                    stockreservationpergrade=reservation;
                    referenceId=rs.getLong(index++);
                    // A NULL stock definition ID leaves the reference null, while a NULL grade ID
                    // is read below through getQualityGrade.
                    if (rs.wasNull()) reservation.setStockDefinitionPerItem(null);
                    else reservation.setStockDefinitionPerItem(new StockDefinitionPerItem(referenceId));
        
                    referenceId=rs.getLong(index++);
                    if (rs.wasNull()) reservation.setQualityGrade(null);
                    else reservation.setQualityGrade(new QualityGrade(referenceId));
                    reservation.setQtyUniqueReserved(rs.getLong(index++));
                    reservation.setQtyNonUniqueReserved(rs.getLong(index++));
                    reservation.setQtyUniqueWithModifReserved(rs.getLong(index++));
                    reservation.setQtyNonUnique(rs.getLong(index++));
                    reservation.setQtyUniqueOrdered(rs.getLong(index++));
                    reservation.setQtyNonUniqueOrdered(rs.getLong(index++));
                    reservation.setSystemUserID(rs.getLong(index++));
                
                    reservation.setTimestamp(rs.getTimestamp(index++)); 

                    reservation.getQualityGrade().setCode(rs.getString(index++));
                    // NEWGARMENT and DEFECTITEM are 'Y'/'N' strings; anything other than "Y"
                    // counts as false.
                    reservation.getQualityGrade().setNewGarment(rs.getString(index++).equals("Y"));
                    reservation.setQtyUniqueOrderedDirectIssue(rs.getLong(index++));
                    reservation.setQtyNonUniqueOrderedDirectIssue(rs.getLong(index++));
                    reservation.getQualityGrade().setDefectItem(rs.getString(index++).equals("Y"));
                    reservation.getQualityGrade().setPriority(rs.getInt(index++));
                    reservation.getQualityGrade().setStockValuationMethod(rs.getInt(index++));
        
                    // Must be read before the sums, because the supplier columns precede them in
                    // the SELECT list.
                    if ( useSDI && loadSupplier) {
                        reservation.getStockDefinitionPerItem().setDefaultSupplier(new Supplier(rs.getLong(index++)));                                       
                         reservation.getStockDefinitionPerItem().getDefaultSupplier().setSupplierType(rs.getInt(index++));
                    }                        

                    // Criteria for loading the reservation's StockQuantity rows, flagged for
                    // purchase-requisition locations when useForPurchReqCalculation is set.
                    sc2=new SelectionCriteria();

                    sc2.addCondition("stockReservationPerGrade", 1, Long.valueOf(id), 9);             
                    if (useForPurchReqCalculation)
                        sc2.addCondition("useForPurchReqCalculation", 1, Boolean.valueOf(true), 9);             
                    
                    if (loadAllStockQuantities) {
                         // Issues one extra query per reservation through genericGetAll; with
                         // loadAllStockQuantities false the selected sums are stored instead and
                         // no extra query runs.
                         reservation.setAllStockQuantities(genericGetAll(sc2, StockQuantity.class));
                    } else {             
                        // Reads the two correlated sums; a reservation with no quantity rows gets
                        // 0 from getInt on NULL.
                        reservation.setSumQtyUnique(rs.getInt(index++));
                        reservation.setSumQtyNonUnique( rs.getInt(index++) );
                    }

                    if (loadOOS) {
                         reservation.setOOSDate(rs.getDate(index++));
                         reservation.setOOSStatus(rs.getInt(index++));
                         reservation.setOOSRemark(rs.getString(index++));
                         reservation.setOOSSystemUserID(rs.getLong(index++));
                    } else {
                        index++;index++;index++;index++;
                    }
        
                } else {           
                    
                    // The DTO holds IDs and flat fields instead of referenced objects. It reads
                    // the same column sequence, never loads stock quantities or out-of-service
                    // data, and with loadAllStockQuantities true its sums stay unset.
                    stockreservationpergrade=new DTOStockReservationPerGrade(id);
                    referenceId=rs.getLong(index++);
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setStockDefinitionPerItemID(referenceId);
        
                    referenceId=rs.getLong(index++);
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQualityGradeID(referenceId);
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQtyUniqueReserved(rs.getLong(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQtyNonUniqueReserved(rs.getLong(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQtyUniqueWithModifReserved(rs.getLong(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQtyNonUnique(rs.getLong(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQtyUniqueOrdered(rs.getLong(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQtyNonUniqueOrdered(rs.getLong(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setSystemUserID(rs.getLong(index++));
                    
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setTimestamp(rs.getTimestamp(index++)); 

                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQualityCode(rs.getString(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setNewGarment(rs.getString(index++).equals("Y"));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQtyUniqueOrderedDirectIssue(rs.getLong(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQtyNonUniqueOrderedDirectIssue(rs.getLong(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQualityDefectItem(rs.getString(index++).equals("Y"));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQualityPriority(rs.getInt(index++));
                    ((DTOStockReservationPerGrade)stockreservationpergrade).setQualityStockValuationMethod(rs.getInt(index++));
                    
                    // Same position rule as the domain branch: the supplier columns come before
                    // the sums.
                    if ( useSDI && loadSupplier) {
                        ((DTOStockReservationPerGrade)stockreservationpergrade).setSupplierID(rs.getLong(index++));                                       
                         ((DTOStockReservationPerGrade)stockreservationpergrade).setSupplierType(rs.getInt(index++));
                    }                                        
                    

                    sc2=new SelectionCriteria();

                    sc2.addCondition("stockReservationPerGrade", 1, Long.valueOf(id), 9);             
                    if (useForPurchReqCalculation)
                        sc2.addCondition("useForPurchReqCalculation", 1, Boolean.valueOf(true), 9);             
                    
                    if (!loadAllStockQuantities) {                         
                        ((DTOStockReservationPerGrade)stockreservationpergrade).setSumQtyUnique(rs.getInt(index++));
                        ((DTOStockReservationPerGrade)stockreservationpergrade).setSumQtyNonUnique( rs.getInt(index++) );
                    }                    
                    
                     
                }
                // Only one type is built per call, chosen by useDTO, so the list is uniform within
                // one call.
                al.add(stockreservationpergrade);

            } while (!justFirstRecord);
                
        } catch ( Exception ex ) {
            // If handle returns, the caller gets the rows mapped so far, or null when the failure
            // came before the list was created.
            ExceptionHandlerServer.handle( ex );
        } finally {
            DbUtils.close(rs, stmt);
        }                               
                                                                    
        return al;               
    }    

// IllegalArgumentException.
@Override
public String getDBColumnByProperty(String property ){

    // Maps property names used in SelectionCriteria to SQL expressions. Several use aliases that
    // exist only in particular queries of this class: e.code and sl.rowcode belong to
    // getSizesReserved, PG.CODE, SD.CODE, S.CODE and SGC.CODE to getProductsInStockForGrid, and
    // PLM.CODE to the plant join inside that method's business-unit sub-select, so a property
    // works only with the query that defines its alias. Any unknown name throws
    // IllegalArgumentException.
    if      ( property.equals("stockDefinitionPerItem") )   return "A.STOCKDEFINITIONPERITEM_ID";      
    else if ( property.equals("qualityNewGrade") )   return "QUALITYGRADE.NEWGARMENT";      
    else if ( property.equals("stockRoom") )   return "STOCKDEFINITIONPERITEM.STOCKROOM_ID";      
    else if ( property.equals("QUALITYGRADEID") )   return "A.QUALITYGRADE_ID";      
    else if ( property.equals("QUALITYGRADECODE") )   return "QG.CODE";      

    else if ( property.equals("SGC.CODE") ) return "SGC.CODE";      
    else if ( property.equals("priority") )   return "QUALITYGRADE.PRIORITY";      
    else if ( property.equals("newGarment") )   return "QUALITYGRADE.NEWGARMENT";      
    else if ( property.equals("typeOfMerchandise") )   return "PRODUCT.TYPEOFMERCHANDISE";
    else if ( property.equals("defectItem") )   return "DEFECTITEM";      
    else if ( property.equals("PGCODE") )   return "PG.CODE";      
    else if ( property.equals("PCODE") )   return "P.CODE";      
    else if ( property.equals("SDCODE") )   return "SD.CODE";      
    else if ( property.equals("PLCODE") )   return "PLM.CODE";      
    else if ( property.equals("SCODE") )   return "S.CODE";      
    else if ( property.equals("Grade Code") )   return "e.code";
    else if ( property.equals("Size code") )   return "b.code";      
    else if ( property.equals("Row") )   return "sl.rowcode";      
    else if ( property.equals("Location") )   return "sl.locationcode";      
    else throw new IllegalArgumentException( "Wrong property : " + property );
}

    // non-numeric entry throws NumberFormatException.
    private static ArrayList<Long> parseIdList(String list) {
        // Splits on commas and trims each part; blank parts are skipped, so "12, ,34" gives [12,
        // 34] and an empty string gives an empty list.
        ArrayList<Long> ids = new ArrayList<Long>();
        for (String part : list.split(",")) {
            String value = part.trim();
            if (value.length() > 0) ids.add(Long.valueOf(value));
        }
        return ids;
    }


	/**
	 * Fills an existing object from the LOAD statement: the key is the only parameter, and columns
	 * 2 to 13 are read in LOAD's order.
	 */
	@Override
    public void loadInfo(PreparedStatement stmt, StockReservationPerGrade po) throws Exception {
        int index = 1;
        StockReservationPerGrade stockreservationpergrade = (StockReservationPerGrade) po;
        // There is just one parameter; the index counter is reset to 2 before reading so that the
        // key column is skipped.
        stmt.setLong(1, stockreservationpergrade.getID());
        ++index;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                index = 2;
                // References become ID-only stubs; unlike getCollection, the grade's code and
                // flags are not filled here, which loadDetails completes.
                stockreservationpergrade.setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(index++)));
                stockreservationpergrade.setQualityGrade(new QualityGrade(rs.getLong(index++)));
                stockreservationpergrade.setQtyUniqueReserved(rs.getLong(index++));
                stockreservationpergrade.setQtyNonUniqueReserved(rs.getLong(index++));
                stockreservationpergrade.setQtyUniqueWithModifReserved(rs.getLong(index++));
                stockreservationpergrade.setQtyNonUnique(rs.getLong(index++));
                stockreservationpergrade.setQtyUniqueOrdered(rs.getLong(index++));
                stockreservationpergrade.setQtyNonUniqueOrdered(rs.getLong(index++));
                stockreservationpergrade.setSystemUserID(rs.getLong(index++));
                stockreservationpergrade.setTimestamp(rs.getTimestamp(index++));
                stockreservationpergrade.setQtyUniqueOrderedDirectIssue(rs.getLong(index++));
                stockreservationpergrade.setQtyNonUniqueOrderedDirectIssue(rs.getLong(index++));
            } else {
                // A missing row is reported as NO_DATA_FOUND rather than leaving the object partly
                // filled.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Completes only the quality grade, replacing the ID stub set by loadInfo with a full load
     * through genericLoadInfo; the stock definition reference stays a stub.
     */
    @Override
    public void loadDetails(StockReservationPerGrade obj) throws ServerArchipelException {
        StockReservationPerGrade srpg = obj;
        if(srpg.getQualityGrade() != null) genericLoadInfo(srpg.getQualityGrade());
    }

    /**
     * Shared binder for CREATE and STORE. In create mode a new key comes from getTableNextID and
     * is written to the object before binding, so the object already carries its ID when
     * executeUpdate runs; in store mode the key is bound last for the WHERE clause. The user is
     * always sysUserID and the timestamp the current server time, so every save changes the row's
     * stamp.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,  boolean createOperation)  throws Exception {
        long id = 0;
        int index = 1;
        StockReservationPerGrade stockreservationpergrade = (StockReservationPerGrade) po;
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "STOCKRESERVATIONPERGRADE");
            stmt.setLong(index++, id);
            po.setID(id);
        }
        // Both references must be set; a null stock definition or grade fails here with a
        // NullPointerException before anything is written.
        stmt.setLong(index++, stockreservationpergrade.getStockDefinitionPerItem().getID());
        stmt.setLong(index++, stockreservationpergrade.getQualityGrade().getID());
        stmt.setLong(index++, stockreservationpergrade.getQtyUniqueReserved());
        stmt.setLong(index++, stockreservationpergrade.getQtyNonUniqueReserved());
        stmt.setLong(index++, stockreservationpergrade.getQtyUniqueWithModifReserved());
        stmt.setLong(index++, stockreservationpergrade.getQtyNonUnique());
        stmt.setLong(index++, stockreservationpergrade.getQtyUniqueOrdered());
        stmt.setLong(index++, stockreservationpergrade.getQtyNonUniqueOrdered());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current server time, not the object's own timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, stockreservationpergrade.getQtyUniqueOrderedDirectIssue());
        stmt.setLong(index++, stockreservationpergrade.getQtyNonUniqueOrderedDirectIssue());
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        // An update that touches no row means the key no longer exists and is raised as
        // NO_DATA_FOUND; inserts are not checked this way.
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Returns 0 in store mode; only create passes the new key on to its caller.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, StockReservationPerGrade po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, StockReservationPerGrade po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Finds the reservation for one stockroom, product, size, ownership flag, customer and grade.
     * A positive customerID selects that customer's definition; otherwise only definitions without
     * customer (NULL or 0) match. If several rows qualify only the first is used, and its ID is
     * reloaded through loadInfo, so the result carries only the LOAD columns.
     */
    @Override
    public PersistentObject getStockReservationPerGrade(long stockRoomID, long productID,
                                                        long sizeID, boolean customerOwned,
                                                        long customerID, long qualityGradeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select b.stockreservationpergrade_id " +
                                  "   from stockdefinitionperitem a, stockreservationpergrade b " +
                                  " where a.stockdefinitionperitem_id = b.stockdefinitionperitem_id " +
                                  "    and a.stockroom_id = ? " +
                                  "   and a.product_id = ? " +
                                  "   and a.sizedefinition_id = ? " +
                                  "   and a.customerowned = ? " +
                                  "   and b.qualitygrade_id = ? ";
            if (customerID > 0) sqlStatement += " and a.customer_id = ? ";
            else sqlStatement += " and nvl(a.customer_id, 0) = 0 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            // CUSTOMEROWNED is stored as 'Y' or 'N'.
            stmt.setString(4, customerOwned ? "Y" : "N");
            stmt.setLong(5, qualityGradeID);
            // The customer parameter exists only in the positive-customer variant of the text, so
            // it is bound only then.
            if (customerID > 0) stmt.setLong(6, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(1));
                loadInfo(srg);
                return srg;
            } else return null;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            // null is returned both when nothing matches and, if handle returns, after an error.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Looks up by stock definition and grade directly, without joining the definition; the first
     * match is reloaded through loadInfo, and the null rules are those of the other overload.
     */
    @Override
    public PersistentObject getStockReservationPerGrade(long stockDefPerItemID,  long qualityGradeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select b.stockreservationpergrade_id " +
                                  "from stockreservationpergrade b" +
                                  " where b.stockdefinitionperitem_id = ? " +
                                  "and  b.qualitygrade_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockDefPerItemID);
            stmt.setLong(2, qualityGradeID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(1));
                loadInfo(srg);
                return srg;
            } else return null;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Collects candidate reservations for picking one product and size in one stockroom: the exact
     * size, the unfinished size and, with hasAlternativeSize, alternative sizes plus the standard
     * size, limited to grades with priority up to priorityGrade and to free or matching customer
     * stock. The ORDER BY turns the list into a pick order, and each row becomes a
     * StockReservationPerGrade with a first location taken either from the per-location join or
     * from a second query per reservation.
     */
    @Override
    public ArrayList getMixedStockReservationsPerGrade(long stockRoomID, long productID,
            long sizeID, boolean customerOwned, boolean customerRelatedLaundryOwned, long customerID,
            int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	// declared here so the statement and result set used inside the while-loop can be closed at the end
    	PreparedStatement stmt2 = null;
    	ResultSet rs2 = null;
    	// result stays empty, not null, when nothing matches; null is returned only after a
    	// handled error.
    	ArrayList result = new ArrayList();
    	long standardSizeID = -1;
    	// The setting decides the whole query shape: when on, each row is one picking location and
    	// its STOCKQUANTITY amount; when off, each row is one reservation.
    	boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");

    	try {
	    	if (hasAlternativeSize) {//if products first size is not standard
	    		// standardSizeID stays -1 when no standard size exists, and is still bound in that
	    		// case.
	    		ProductSize standardSize = pdProductSize.getStandardSizeForProductSize(productID, sizeID);
	    		if (standardSize != null) standardSizeID = standardSize.getID();
	    	}
	    	// ABSSIZE ranks the size match: 1 exact size, 2 alternative of the requested size, 3
	    	// unfinished size; any other size, such as the standard size, gets NULL, which Oracle
	    	// places after the numbers in ascending order.
	    	String sqlStatement = "select SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QUALITYGRADE_ID, QG.CODE, SRG.QTYNONUNIQUE, " +
	                              "SRG.QTYNONUNIQUERESERVED, SRG.SYSTEMUSER_ID, SRG.TIMESTAMP, SD.CODE, SD.UNFINISHEDLENGTH, " +
	                              "SDI.CUSTOMEROWNED, SDI.CUSTOMER_ID " +
	                              (workOrderLineID > -1 ? ", (select sum(WOR.QUANTITY) from WORKORDERLINERESERVATION WOR where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID AND WOR.STOCKTYPE = 1) " :
	                            	  ", 0 ") +
	                              " , CASE WHEN SDI.SIZEDEFINITION_ID = ? THEN 1 " +
	                              "            WHEN (SDI.SIZEDEFINITION_ID IN " +
	                              "                 (SELECT SD1.SIZEDEFINITION_ID " +
	                              "                FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD1 " +
	                              "                WHERE ASD.SIZEDEFINITION_ID = ? " +
	                              "                AND ASD.ALTERNATIVESIZEDEFINITION_ID = SD1.SIZEDEFINITION_ID " +
	                              "                 )  ) THEN 2 " +
	                              ( unfinishedSizeID > -1 ?
	                            		  "            WHEN SDI.SIZEDEFINITION_ID = ? THEN 3 " :
	                            			  "") +
	                              "            END ABSSIZE " +
	                              " , SDI.CUSTOMEROWNED || to_char(SDI.CUSTOMER_ID) custOwnedAndNr  " +
	    						 ( storeNonUniquePerLocation ? ", SQ.QTYNONUNIQUE, SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE, SRL.AREACODE  " : "") +
	                             //location priorities per product/customer
	                             (storeNonUniquePerLocation ?
	                                 ", (select SLPP.priority " +
	                                 "          from StandardLocationPerProduct SLPP " +
	                                 "         where " +
	                                 "           SLPP.Product_ID = SDI.Product_ID " +
	                                 "           and SLPP.StockroomLocation_ID = SQ.StockroomLocation_ID " +
	                                 "           and SLPP.CustomerOwned = SDI.CustomerOwned " +
	                                 "           and (SLPP.Customer_ID is null or SLPP.Customer_ID = SDI.Customer_ID) " +
	                                 "           and SLPP.Active = 'Y' " +
	                                 "           and ((SLPP.DefinePerSize = 'N') or exists " +
	                                 "                (select 1 " +
	                                 "                   from StandardLocationPerSize SLPS " +
	                                 "                  where SLPS.StandardLocationPerProduct_ID = " +
	                                 "                        SLPP.StandardLocationPerProduct_ID " +
	                                 "                    and SLPS.SizeDefinition_ID = SDI.SizeDefinition_ID))) PRIORITY " :
	                                 ", null PRIORITY ") +
	                             "from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, SIZEDEFINITION SD " +
	                             (storeNonUniquePerLocation ? ", STOCKROOMLOCATION SRL, LOCATIONTYPE LT " : " " ) +
	                             (storeNonUniquePerLocation ? ", STOCKQUANTITY SQ " : "") +
	                             "where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
	                             "and SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
	                             "and SDI.STOCKROOM_ID = ? " +
	                             "and SDI.PRODUCT_ID = ? " +
	                             "and ( SDI.SIZEDEFINITION_ID in (? " + (unfinishedSizeID > -1 ? " , ? " : "") + ") " +
	                             (hasAlternativeSize ? " OR " +
	                             " (  SDI.SIZEDEFINITION_ID IN" +
	                             " (  " +
	                             "( SELECT SD1.SIZEDEFINITION_ID " +
	                             " FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD1 " +
	                             "WHERE ASD.SIZEDEFINITION_ID = ? " +
	                             " AND ASD.ALTERNATIVESIZEDEFINITION_ID = SD1.SIZEDEFINITION_ID " +
	                 			 "  ))" +
	                 			 "  OR SDI.SIZEDEFINITION_ID = ? ) " : "") +
	                             ") and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID " +
	                             "and QG.PRIORITY <= ? " +
	                             "and (nvl(SDI.CUSTOMER_ID, 0) = 0 "; //free
	            // Both flags: all stock of the customer; exactly one flag: the customer's stock
	            // with CUSTOMEROWNED 'Y' for owned or 'N' for laundry-related; neither: only free
	            // stock. The binding below adds the customer ID and then the 'Y'/'N' value under
	            // the same conditions.
	            if (customerOwned && customerRelatedLaundryOwned) sqlStatement += " OR SDI.CUSTOMER_ID = ? "; //customer owned items or customer related laundry
	            else if ((customerOwned && !customerRelatedLaundryOwned) || (!customerOwned && customerRelatedLaundryOwned)) sqlStatement += " OR (SDI.CUSTOMER_ID = ? and SDI.CUSTOMEROWNED = ?) ";//customer owned items OR customer related laundry
	            sqlStatement += ") ";
			            // Per-location mode keeps only picking locations and pairs each
			            // reservation with its quantity rows, so one reservation can give several
			            // rows.
			            if (storeNonUniquePerLocation) sqlStatement += "AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID " +
						                        "AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " +
						                        "AND LT.PICKINGLOCATION = 'Y' ";
			            if (storeNonUniquePerLocation) sqlStatement +=  "AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ";
			            // custOwnedAndNr sorts descending as CUSTOMEROWNED 'Y' first, then 'N'
			            // followed by a customer number, then a bare 'N', so owned stock precedes
			            // customer-related stock, which precedes free stock. PRIORITY, the
			            // standard-location priority, is NULL when no active standard location
			            // matches and sorts last. Then higher grade priority values come first,
			            // and finally the larger quantity, which in per-location mode is the
			            // reservation total plus the location amount.
			            sqlStatement +=  "ORDER BY custOwnedAndNr desc, absSize, PRIORITY asc, QG.PRIORITY desc, (SRG.QTYNONUNIQUE " +
                                     (storeNonUniquePerLocation ? "+ SQ.QTYNONUNIQUE " : " ") + ") desc  ";
				//only used when storeNonUniquePerLocation is off; otherwise the main query already yields the location
				stmt2 = con.prepareStatement("select srl.STOCKROOMLOCATION_ID, srl.ROWCODE, srl.LOCATIONCODE, srl.AREACODE " +
						" from STOCKQUANTITY sq, STOCKROOMLOCATION srl " +
						"where sq.STOCKROOMLOCATION_ID = srl.STOCKROOMLOCATION_ID " +
						"and sq.STOCKRESERVATIONPERGRADE_ID = ? ");
			
	            
	            // The per-location lookup statement is prepared once, before the main query, and
	            // reused for every row.
	            stmt = con.prepareStatement(sqlStatement);
	            // Binding follows the text: work order line (only when its sub-select exists),
	            // size twice for the CASE, unfinished size for the CASE, stockroom, product, size
	            // and unfinished size for the IN list, size and standard size for the
	            // alternatives, grade priority, then the customer values.
	            int index = 1;
	            if (workOrderLineID > -1) stmt.setLong(index++, workOrderLineID);
	            stmt.setLong(index++, sizeID);
	            stmt.setLong(index++, sizeID);
	            if (unfinishedSizeID > -1) stmt.setLong(index++, unfinishedSizeID);
	            stmt.setLong(index++, stockRoomID);
	            stmt.setLong(index++, productID);
	            stmt.setLong(index++, sizeID);
	            if (unfinishedSizeID > -1) stmt.setLong(index++, unfinishedSizeID);
	            if (hasAlternativeSize) {
		        	stmt.setLong(index++, sizeID);
		        	stmt.setLong(index++, standardSizeID);
                } 
	            stmt.setInt(index++, priorityGrade);
	            if (customerOwned || customerRelatedLaundryOwned) stmt.setLong(index++, customerID);
	            if (customerOwned && !customerRelatedLaundryOwned) stmt.setString(index++, "Y");
	            else if (!customerOwned && customerRelatedLaundryOwned) stmt.setString(index++, "N");
	            rs = stmt.executeQuery();
	            while (rs.next()) {
	               int idx = 1;
	               // Only the fields needed for picking are set; the stock definition is a new
	               // object without ID that holds the size code, unfinished flag, ownership and
	               // customer.
	               StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(idx++));
	               srg.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
	               srg.getQualityGrade().setCode(rs.getString(idx++));
	               srg.setQtyNonUnique(rs.getLong(idx++));
	               srg.setQtyNonUniqueReserved(rs.getLong(idx++));
	               srg.setSystemUserID(rs.getLong(idx++));
	               srg.setTimestamp(rs.getTimestamp(idx++));
	               srg.setStockDefinitionPerItem(new StockDefinitionPerItem());
	               srg.getStockDefinitionPerItem().setSizeDefinition(new SizeDefinition());
	               srg.getStockDefinitionPerItem().getSizeDefinition().setCode(rs.getString(idx++));
	               // UNFINISHEDLENGTH and CUSTOMEROWNED are read as 'Y'/'N' strings; a NULL in
	               // either would throw a NullPointerException.
	               srg.getStockDefinitionPerItem().getSizeDefinition().setUnfinishedLength(rs.getString(idx++).equals("Y"));
	               srg.getStockDefinitionPerItem().setCustomerOwned(rs.getString(idx++).equals("Y"));
	               long idCustomer = rs.getLong(idx++);
	               //no customer <=> stockDefinitionPerItem is free
	               if (rs.wasNull()) srg.getStockDefinitionPerItem().setCustomer(null);
	               else srg.getStockDefinitionPerItem().setCustomer(new Customer(idCustomer));
	               // The work order line's summed reservation is stored through setSystemUserID of
	               // the stock definition; without a work order line the constant 0 column is
	               // skipped and 0 is stored.
	               if (workOrderLineID > -1)
	            	   srg.getStockDefinitionPerItem().setSystemUserID(rs.getLong(idx++));
	               else {
	            	   srg.getStockDefinitionPerItem().setSystemUserID(0);
	            	   idx++;
	               }
	               // getInt returns 0 for a NULL rank, so only rank 2 marks an alternative size.
	               srg.setAlternativeSize((rs.getInt(idx++) == 2));
	               idx++; //to skip the field custOwnedAndNr
	               //the location comes from the main query if storeNonUniquePerLocation, else from stmt2
	               StockRoomLocation firstLocation = null;
	               // With the setting off, the location is looked up per reservation and the first
	               // STOCKQUANTITY row found gives it; a reservation without quantity rows keeps a
	               // null first location.
	               if (!storeNonUniquePerLocation) {
	            	   stmt2.setLong(1, srg.getID()); /* stmt2 prepared before while loop*/
	                   rs2 = stmt2.executeQuery();
	                   if (rs2.next()) {
	                	   firstLocation = new StockRoomLocation(rs2.getLong(1));
	                	   firstLocation.setRowCode(rs2.getString(2));
	                       firstLocation.setLocationCode(rs2.getString(3));
	                       firstLocation.setAreaCode(rs2.getString(4));
	                   }
	                   //if there's more than one position for the quantity of this srg,
	                   //provide a fictive location: "<Multiple>", without rowcode
	                   if (firstLocation != null && rs2.next()) {
	                	   firstLocation.setRowCode("");
	                       firstLocation.setLocationCode("<" + getResourceBundle().getString("Multiple") + ">");
	                       firstLocation.setAreaCode("<" + getResourceBundle().getString("Multiple") + ">");
	                   }
	                   srg.setFirstLocation(firstLocation);
	               } else {
	            	   // In per-location mode the non-unique total read earlier is replaced by
	            	   // this location's quantity.
	            	   srg.setQtyNonUnique(rs.getLong(idx++));//quantity at this location
	            	   firstLocation = new StockRoomLocation(rs.getLong(idx++));
	            	   firstLocation.setRowCode(rs.getString(idx++));
	            	   firstLocation.setLocationCode(rs.getString(idx++));
	            	   firstLocation.setAreaCode(rs.getString(idx++));
	            	   srg.setFirstLocation(firstLocation);
	               }
	               // A missing standard-location priority is stored as 1000 rather than the 0 that
	               // getInt returns, so it does not look like a top priority.
	               int priority = rs.getInt(idx++);
	               if (rs.wasNull()) priority = 1000;
	               srg.setPriority(priority);
	               result.add(srg);
	            }
            } catch (Exception e) {
            	// If handle returns, the caller receives null instead of a partial list.
            	ExceptionHandlerServer.handle(e);
            	return null;
            } finally {
    	        // The main statement is closed first, then the last per-reservation result set and
    	        // the lookup statement.
    	        try{
    	        	DbUtils.close(rs, stmt);
    	        	if (rs2 != null) rs2.close();
    	        	if (stmt2 != null) stmt2.close();
    	        } catch(Exception e) {
    	            ExceptionHandlerServer.handle(e);
    	        }
	        }
            return result;
    }


	/**
	 * Sums non-unique stock of one product and size over every stockroom that services the
	 * session's current business unit, optionally narrowed to one stockroom. Size, grade and
	 * customer matching follow getMixedStockReservationsPerGrade, except that any positive
	 * customerID admits all of that customer's stock whatever its ownership flag, and the
	 * alternative sizes are taken straight from ALTERNATIVESIZEDEFINITION.
	 */
	@Override
	public long getNUQuantityOnStock(long productID, long sizeID, long customerID, int priorityGrade,long unfinishedSizeID, boolean addAlternativeSizes, long stockroomId) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long standardSizeID = -1;
		try
		{
			if (addAlternativeSizes)
			{
				ProductSize standardSize = this.pdProductSize.getStandardSizeForProductSize(productID, sizeID);

				if (standardSize != null)
				{
					standardSizeID = standardSize.getID();
				}
			}

            // The setting decides whether STOCKQUANTITY is joined and which quantity column is
            // summed.
            boolean nonUniquePerLocation=isStoreNonUniquePerLocation();

            // With per-location storage the sum runs over STOCKQUANTITY rows; otherwise over the
            // reservations' own non-unique totals.
            String sqlStatement = "select " + (nonUniquePerLocation?" SUM(SQ.QTYNONUNIQUE) ":" sum(SRG.QTYNONUNIQUE) ")
                                  + "from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, SIZEDEFINITION SD, STOCKROOM SR, STOCKROOMSSERVICINGBU SRBU "+( nonUniquePerLocation?" , STOCKQUANTITY SQ " : "" )+
                                  "where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and SDI.STOCKROOM_ID = SR.STOCKROOM_ID and SRBU.BUSINESSUNIT_ID = ? AND SDI.STOCKROOM_ID = SRBU.STOCKROOM_ID and SDI.PRODUCT_ID = ? and (SDI.SIZEDEFINITION_ID IN (?"+(unfinishedSizeID>-1?" , ? ":"")+
                                 	") ";
			if (addAlternativeSizes)
			{
				sqlStatement += " or " +
				"(SDI.SIZEDEFINITION_ID IN (SELECT ASD.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION ASD WHERE ASD.SIZEDEFINITION_ID = ?) OR SDI.SIZEDEFINITION_ID = ? )";
			}
			// stockroomId -1 drops the stockroom filter; customerID 0 or less keeps only free
			// stock.
			sqlStatement += ") and (nvl(SDI.CUSTOMER_ID, 0) = 0 "+(customerID>0?" or SDI.CUSTOMER_ID = ? ":"")+") and  SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY <= ? "+
                                   ( nonUniquePerLocation?" AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ":"" )+
                                    (stockroomId>-1?"AND SR.STOCKROOM_ID = ?":"");

			stmt = con.prepareStatement(sqlStatement);

			// Bound in text order: business unit, product, size, optional unfinished size,
			// alternative size and standard size, optional customer, grade priority, optional
			// stockroom.
			int index = 1;
			stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);
			if (unfinishedSizeID>-1)
              stmt.setLong(index++, unfinishedSizeID);
			if(addAlternativeSizes)
			{
				stmt.setLong(index++, sizeID);
				stmt.setLong(index++, standardSizeID);
			}
			if(customerID>0)
				stmt.setLong(index++, customerID);
			stmt.setInt(index++, priorityGrade);
			if (stockroomId>-1)
				stmt.setLong(index++, stockroomId);

			// An aggregate query returns one row even when nothing matches, and getLong reads its
			// NULL sum as 0, so both an empty match and the not-found branch give 0.
			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			else
				return rs.getLong(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// 0 is also the result after a handled error, so callers cannot tell failure from
			// empty stock.
			return 0;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Sums the non-unique stock of every reservation linked to the work order line through
	 * WORKORDERLINERESERVATION; it adds the reservations' current stock, not the quantity on the
	 * link rows. The setting is read anew for each of the three places it shapes the SQL.
	 */
	@Override
	public int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
            String sqlStatement = "select "+( isStoreNonUniquePerLocation()?" SUM(SQ.QTYNONUNIQUE) ":" sum(SRG.QTYNONUNIQUE) ")+
                                  "from WORKORDERLINERESERVATION WOR, STOCKRESERVATIONPERGRADE SRG "+(isStoreNonUniquePerLocation()?" , STOCKQUANTITY SQ ":"")+
			                      "where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "+
			                      (isStoreNonUniquePerLocation()?" AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ":"" );
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workOrderLineID);

			rs = stmt.executeQuery();
			// A NULL sum reads as 0 through getInt.
			if (!rs.next())
				return 0;
			else
				return rs.getInt(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return 0;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Overwrites the non-unique stock with an absolute value and stamps the session user and
	 * current time; no timestamp check is made, and an unknown ID updates nothing without any
	 * error.
	 */
	@Override
	public void updateQtyNONUnique(long stockReservationPerGradeID, int quantity) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			String sqlStatement = "update STOCKRESERVATIONPERGRADE set QTYNONUNIQUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(1, quantity);
			stmt.setLong(2, this.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, stockReservationPerGradeID);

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
	 * Applies signed changes to the non-unique and unique reserved quantities in two separate
	 * statements; a zero delta skips its statement. DECODE clamps at zero: with 5 reserved and a
	 * delta of -8, sign(-3) is -1 so 0 is written, while a delta of -3 gives sign 1 and writes 2.
	 * The WHERE also requires the current value to be at least the delta, otherwise the row is
	 * left unchanged.
	 */
	@Override
    public void updateQtyNONUniqueReserved(long stockReservationPerGradeID, long quantity_nu, long quantity_u) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			if(quantity_nu!=0)
			{
				stmt = con.prepareStatement(" update STOCKRESERVATIONPERGRADE set   qtynonuniquereserved = decode(sign(qtynonuniquereserved + ?),1, qtynonuniquereserved + ?,0),   SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ? and qtynonuniquereserved >= ?");

				int idx = 1;
				stmt.setLong(idx++, quantity_nu);
				stmt.setLong(idx++, quantity_nu);
				stmt.setLong(idx++, this.getSysUserID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx++, stockReservationPerGradeID);
				stmt.setLong(idx++, quantity_nu);

				stmt.executeUpdate();
				// The first statement is closed before stmt is reused; finally then closes
				// whichever statement was prepared last.
				stmt.close();
			}
			if(quantity_u!=0)
			{

				stmt = con.prepareStatement(" update STOCKRESERVATIONPERGRADE set   qtyuniquereserved = decode(sign(qtyuniquereserved + ?),1,qtyuniquereserved + ?,0),   SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ? and qtyuniquereserved >= ?");
				int idx = 1;
				stmt.setLong(idx++, quantity_u);
				stmt.setLong(idx++, quantity_u);
				stmt.setLong(idx++, this.getSysUserID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx++, stockReservationPerGradeID);
				stmt.setLong(idx++, quantity_u);

				stmt.executeUpdate();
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

	@Override
	public ArrayList getSizesReserved(long stockRoomID,long productID,boolean customerOwned,long customerID,boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException
	{
		// Defaults: no size or grade filter (-1); the next overload also passes no extra criteria.
		return getSizesReserved(stockRoomID, productID,customerOwned,customerID,storeNonUniqueLoc,-1,-1,notEmptyOnly);
	}

	@Override
	public ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID,long productID,boolean customerOwned,long customerID,boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException
	{
		return getSizesReserved(sc, stockRoomID, productID,customerOwned,customerID,storeNonUniqueLoc,-1,-1,notEmptyOnly);
	}

	@Override
	public ArrayList getSizesReserved(long stockRoomID,long productID,boolean customerOwned,long customerID,boolean storeNonUniqueLoc, long sizeDefinitionID,long qualityGradeID) throws ServerArchipelException
	{
		// notEmptyOnly false: sizes defined for the product are listed even when their stock is
		// zero.
		return getSizesReserved(stockRoomID, productID,customerOwned,customerID,storeNonUniqueLoc,sizeDefinitionID,qualityGradeID,false);
	}

	@Override
	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID,boolean storeNonUniqueLoc, long sizeDefinitionID, long qualityGradeID, boolean notEmptyOnly) throws ServerArchipelException
	{
		return getSizesReserved(null, stockRoomID, productID, customerOwned, customerID,storeNonUniqueLoc, sizeDefinitionID, qualityGradeID,notEmptyOnly);
	}

	/**
	 * Lists the reservations of one product in one stockroom for the given ownership and customer,
	 * one row per reservation or, with storeNonUniqueLoc, one per stock location, ordered by grade
	 * priority. Each row gives a StockReservationPerGrade whose stock definition carries the size
	 * with its description in the session language, and whose grade carries code, description and
	 * new-garment flag.
	 */
	@Override
	public ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID, long productID, boolean customerOwned, long customerID,boolean storeNonUniqueLoc, long sizeDefinitionID, long qualityGradeID, boolean notEmptyOnly) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		long languageID = this.getSession().getCurrentLanguage().getID();

		// Extra criteria are optional; their placeholders come after all fixed parameters and are
		// bound last.
		String sqlWhere = null;
		if (sc != null)
			sqlWhere = getSQLWhere(sc);

		String sqlStatement = "";
		try
		{
			if(!storeNonUniqueLoc)
			{
				// notEmptyOnly keeps only rows with stock; without it, zero-stock rows stay when
				// the size is defined for the product in PRODUCTSIZE.
				sqlStatement = "select s.stockdefinitionperitem_id,a.stockreservationpergrade_id,b.sizedefinition_id,b.code,"+
                        PersistenceDelegate.getCFsDescriptionSubSelect("b.sizedefinition_id", "SIZEDEFINITION")+
				        ", e.qualitygrade_id,e.code,"+PersistenceDelegate.getCFsDescriptionSubSelect("e.qualitygrade_id", "QUALITYGRADE")+
					", e.newgarment,a.qtynonunique,a.qtynonuniquereserved from stockdefinitionperitem s," +
					"stockreservationpergrade a, sizedefinition b, product c, qualitygrade e where s.stockroom_id = ? " +
					"and s.product_id = ? and s.customerowned = ? and s.product_id = c.product_id and s.sizedefinition_id = " +
					"b.sizedefinition_id and s.stockdefinitionperitem_id = a.stockdefinitionperitem_id and a.qualitygrade_id = e.qualitygrade_id "+
					(notEmptyOnly ? "and a.qtynonunique > 0 " :" and (a.qtynonunique > 0 or exists (select 1 from productsize d where d.product_id = c.product_id and d.sizedefinition_id = b.sizedefinition_id))");
				// A positive customerID selects that customer; otherwise only definitions without
				// customer (NULL or 0) match.
				if(customerID>0)
					sqlStatement+=" and s.customer_id = ? ";
				else
					sqlStatement+=" and nvl(s.customer_id, 0) = 0 ";
				// Size and grade IDs are concatenated into the text as numbers instead of being
				// bound; 0 or -1 disables each filter.
				if(sizeDefinitionID >0)
					sqlStatement+=" and s.sizedefinition_id = "+sizeDefinitionID+" ";
				if(qualityGradeID >0)
					sqlStatement+=" and e.qualitygrade_id = "+qualityGradeID+" ";
			}
			else
			{
				// This variant joins STOCKQUANTITY and STOCKROOMLOCATION, requires the location to
				// lie in the same stockroom, and returns the location's quantity instead of the
				// reservation total.
				sqlStatement = "select s.stockdefinitionperitem_id,a.stockreservationpergrade_id,b.sizedefinition_id,b.code,"+
                        PersistenceDelegate.getCFsDescriptionSubSelect("b.sizedefinition_id", "SIZEDEFINITION")+
				        ", e.qualitygrade_id,e.code,"+PersistenceDelegate.getCFsDescriptionSubSelect("e.qualitygrade_id", "QUALITYGRADE")+
					", e.newgarment,sq.qtynonunique,a.qtynonuniquereserved,sl.rowcode, sl.locationcode,sl.stockroomlocation_id from stockdefinitionperitem s,stockreservationpergrade a, sizedefinition b, product c, qualitygrade e, stockquantity sq, stockroomlocation sl " +
						"where sq.stockreservationpergrade_id = a.stockreservationpergrade_id and sq.stockroomlocation_id = sl.stockroomlocation_id" +
						" and s.stockroom_id = ? " +
					"and s.product_id = ? and s.customerowned = ? and s.product_id = c.product_id and s.sizedefinition_id = " +
					"b.sizedefinition_id and s.stockdefinitionperitem_id = a.stockdefinitionperitem_id and a."+
						"qualitygrade_id = e.qualitygrade_id " +
						(notEmptyOnly ? "and sq.qtynonunique > 0 " :"and (sq.qtynonunique > 0 or exists (select 1 from productsize d where d.product_id = c.product_id and d.sizedefinition_id = b.sizedefinition_id))")+
						"and sl.stockroom_id= ? ";
				if(customerID>0)
					sqlStatement+=" and s.customer_id = ? ";
				else
					sqlStatement+=" and nvl(s.customer_id, 0) = 0 ";
				if(sizeDefinitionID >0)
					sqlStatement+=" and s.sizedefinition_id = "+sizeDefinitionID+" ";
				if(qualityGradeID >0)
					sqlStatement+=" and e.qualitygrade_id = "+qualityGradeID+" ";
			}

			if(sqlWhere!=null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			sqlStatement+="order by e.priority ";

			int i = 1;
			stmt = con.prepareStatement(sqlStatement);

			// The two description sub-selects each take the language ID, followed by stockroom,
			// product and the 'Y'/'N' ownership flag, then the location's stockroom in the
			// per-location variant, and the customer last.
			stmt.setLong(i++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, stockRoomID);
			stmt.setLong(i++, productID);
			stmt.setString(i++, customerOwned ? "Y" : "N");
			if(storeNonUniqueLoc)
				stmt.setLong(i++, stockRoomID);
			if (customerID > 0)
				stmt.setLong(i++, customerID);

			if (sqlWhere != null)
				doBindVariables(i, stmt, sc);

			rs = stmt.executeQuery();
			while (rs.next())
			{
				// Columns are read by fixed position: 1 to 4 definition, reservation and size, 5
				// the size description, 6 to 8 the grade, 9 to 11 flag and quantities, 12 to 14
				// the location in the per-location variant.
				StockDefinitionPerItem sdi = new StockDefinitionPerItem(rs.getLong(1));
				StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(2));
				sdi.setSizeDefinition(new  SizeDefinition(rs.getLong(3)));
				sdi.getSizeDefinition().setCode(rs.getString(4));

				DescriptionObject dobj = new DescriptionObject();

				dobj.setDescription(rs.getString(5));
				dobj.setLanguage(new Language(languageID));
				sdi.getSizeDefinition().addDescription(dobj);

				srg.setQualityGrade(new QualityGrade(rs.getLong(6)));
				srg.getQualityGrade().setCode(rs.getString(7));

				DescriptionObject dobj2 = new DescriptionObject();

				dobj2.setDescription(rs.getString(8));
				dobj2.setLanguage(new Language(languageID));
				srg.getQualityGrade().addDescription(dobj2);

				// A NULL NEWGARMENT would throw here, because equals is called on the read string.
				srg.getQualityGrade().setNewGarment(rs.getString(9).equals("Y") ? true : false);
				srg.setQtyNonUnique(rs.getLong(10));
				srg.setQtyNonUniqueReserved(rs.getLong(11));
				srg.setStockDefinitionPerItem(sdi);
				if(storeNonUniqueLoc)
				{
					srg.setRowCode(rs.getString(12));
					srg.setLocationCode(rs.getString(13));
					srg.setLocationID(rs.getLong(14));
				}
				result.add(srg);
			}
		}
		catch (Exception e)
		{
			// If handle returns, the reservations read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}


    /**
     * Lists every stock quantity held at one stockroom location for moving stock within a
     * stockroom, optionally limited by product and size code ranges, a grade group and a customer
     * filter. Each result is a StockQuantity linked to its reservation, stock definition, product,
     * size and grade, ordered by product and size code.
     */
    public ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
                                                               int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID) throws
                                                                                                                                                     ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList result = new ArrayList();

        long languageID = getSession().getCurrentLanguage().getID();

        try {

            // Any stockGradeType outside 1 to 4 leaves grades unfiltered.
            String stockGradeSelection = " ";

            // 1 = new, 2 = used without defect, 3 = new or used without defect, 4 = used with defect
            switch (stockGradeType) {

                case 1:
                    stockGradeSelection = " and (qg.newgarment = 'Y') ";
                    break;

                case 2:
                    stockGradeSelection = " and (qg.newgarment = 'N' and qg.defectitem = 'N') ";
                    break;

                case 3:
                    stockGradeSelection = " and ((qg.newgarment = 'Y') or (qg.newgarment = 'N' and qg.defectitem = 'N')) ";
                    break;

                case 4:
                    stockGradeSelection = " and (qg.newgarment = 'N' and qg.defectitem = 'Y') ";
                    break;
            }

            // The location ID, language ID and customer ID are concatenated into the text as
            // numbers; only the code ranges use placeholders. Customer-related stock means the
            // given customer with ownership 'Y' or 'N' according to customerOwnedStock; otherwise
            // only free stock that is not customer-owned is listed.
            String sqlStatement =
                "select srg.stockreservationpergrade_id, sdi.stockdefinitionperitem_id, \n" +
                "       p.product_id, p.code, \n" +
                "       (select pd.description from product_desc pd where pd.product_id = p.product_id and pd.language_id = " +
                languageID + "), \n" +
                "       sz.sizedefinition_id, sz.code,\n" +
                "       (select szd.description from sizedefinition_desc szd where szd.sizedefinition_id = sz.sizedefinition_id and szd.language_id = " +
                languageID + "),\n" +
                "       qg.qualitygrade_id, qg.code, \n" + "       sdi.customer_id, (select c.customernumber from customer c where sdi.customer_id = c.customer_id), \n" +
                "       sdi.customerowned, sq.qtyunique, sq.qtyuniquewithmodifications, \n" + "       srg.qtynonunique, sq.qtynonunique \n" +
                "from stockquantity sq, stockreservationpergrade srg \n" + "     , stockdefinitionperitem sdi \n" +
                "     , qualitygrade qg \n" + "     , product p \n" + "     , sizedefinition sz \n" + "where sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id \n" +
                "      and srg.stockreservationpergrade_id = sq.stockreservationpergrade_id \n" +
                "      and qg.qualitygrade_id = srg.qualitygrade_id \n" + "      and sdi.product_id = p.product_id \n" +
                "      and sdi.sizedefinition_id = sz.sizedefinition_id \n" +
                "      and sq.stockroomlocation_id = " + stockRoomLocationID + " \n" +
                ((minProductCode != null && maxProductCode != null) ? "      and p.code >= ? and p.code <= ? \n" : " ") +
                ((minSizeCode != null && maxSizeCode != null) ? "      and sz.code >= ? and sz.code <= ? \n" : " ") +
                " " + stockGradeSelection + " \n" +
                (customerRelatedStock ? "      and (sdi.customer_id = " + customerID + " and sdi.customerowned = " + (customerOwnedStock ? "'Y'" : "'N'") + ") \n" :
                 "      and (nvl(sdi.customer_id, 0) = 0 and sdi.customerowned = 'N') \n") +
                " ";

            sqlStatement = sqlStatement + " order by p.code, sz.code ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // A range is applied only when both bounds are given; a single bound is ignored both
            // in the text and in the binding.
            if (minProductCode != null && maxProductCode != null) {
                stmt.setString(idx++, minProductCode);
                stmt.setString(idx++, maxProductCode);
            }
            if (minSizeCode != null && maxSizeCode != null) {
                stmt.setString(idx++, minSizeCode);
                stmt.setString(idx++, maxSizeCode);
            }

            rs = stmt.executeQuery();

            StockDefinitionPerItem sdi = null;
            StockReservationPerGrade srg = null;
            StockQuantity stockquantity = null;
            DescriptionObject dobj = null;

            // One counter walks the columns; the customer-number column is always selected, so its
            // position is skipped when the customer ID is NULL.
            while (rs.next()) {
                idx = 1;

                srg = new StockReservationPerGrade(rs.getLong(idx++));
                sdi = new StockDefinitionPerItem(rs.getLong(idx++));
                stockquantity = new StockQuantity();

                srg.setStockDefinitionPerItem(sdi);
                stockquantity.setStockReservationPerGrade(srg);

                sdi.setProduct(new Product(rs.getLong(idx++)));
                sdi.getProduct().setCode(rs.getString(idx++));

                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(idx++));

                dobj.setLanguage(new Language(languageID));
                sdi.getProduct().addDescription(dobj);

                sdi.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                sdi.getSizeDefinition().setCode(rs.getString(idx++));

                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(idx++));

                dobj.setLanguage(new Language(languageID));
                sdi.getSizeDefinition().addDescription(dobj);

                srg.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
                srg.getQualityGrade().setCode(rs.getString(idx++));

                long custoemrID = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    sdi.setCustomer(new Customer(custoemrID));
                    sdi.getCustomer().setNumber(rs.getLong(idx++));
                } else {
                    idx++;
                }

                sdi.setCustomerOwned("Y".equals(rs.getString(idx++)));

                stockquantity.setQtyUnique(rs.getLong(idx++));
                stockquantity.setQtyUniqueWithModifications(rs.getLong(idx++));

                // The reservation gets the non-unique total of the reservation, while the
                // StockQuantity gets the amount at this location.
                srg.setQtyNonUnique(rs.getLong(idx++));
                stockquantity.setQtyNonUnique(rs.getLong(idx++));

                result.add(stockquantity);
            }
        } catch (Exception e) {
            // If handle returns, the rows read so far are returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Same shape as getAllProductsForMoveStockWithinStockroom, but also limited to one stockroom,
     * adding product volume units and linking each StockQuantity to the location. A non-empty
     * products list of reservations replaces the range, grade and customer filters; in both cases
     * only rows with positive non-unique stock are kept.
     */
    public ArrayList getCollectionForMoveStockWithinStockroomProcess(long stockroomID, long stockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
                                                                     int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID,
                                                                     boolean isStoreNonUniqueQtyPerLocationSysSetting, ArrayList products) throws
                                                                                                                                                   ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList result = new ArrayList();

        long languageID = getSession().getCurrentLanguage().getID();

        try {

            String sqlStatement =
                "select srg.stockreservationpergrade_id, sdi.stockdefinitionperitem_id, \n" +
                "       p.product_id, p.code, P.VOLUMEUNITS, \n" +
                "       (select pd.description from product_desc pd where pd.product_id = p.product_id and pd.language_id = " +
                languageID + "), \n" +
                "       sz.sizedefinition_id, sz.code,\n" +
                "       (select szd.description from sizedefinition_desc szd where szd.sizedefinition_id = sz.sizedefinition_id and szd.language_id = " +
                languageID + "),\n" +
                "       qg.qualitygrade_id, qg.code, \n" + "       sdi.customer_id, (select c.customernumber from customer c where sdi.customer_id = c.customer_id), \n" +
                "       sdi.customerowned, sq.qtyunique, sq.qtyuniquewithmodifications, \n" + "       srg.qtynonunique, sq.qtynonunique \n" +
                "from stockquantity SQ, stockreservationpergrade SRG \n" + "     , stockdefinitionperitem SDI \n" +
                "     , qualitygrade QG \n" + "     , product P \n" + "     , sizedefinition SZ \n" + "where sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id \n" +
                "      and srg.stockreservationpergrade_id = sq.stockreservationpergrade_id \n" +
                "      and qg.qualitygrade_id = srg.qualitygrade_id \n" + "      and sdi.product_id = p.product_id \n" +
                "      and sdi.sizedefinition_id = sz.sizedefinition_id \n"
                + "      and SDI.Stockroom_Id = " + stockroomID + " \n"
                + "      and sq.stockroomlocation_id = " + stockRoomLocationID + " \n"
                ;

            // Reservation IDs are written into the IN list as numbers: for IDs 5 and 7 the text
            // ends with "IN (5, 7) ". Each entry must be a StockReservationPerGrade, because it is
            // cast.
            if (products != null && products.size() != 0) {
                sqlStatement += " AND srg.stockreservationpergrade_id IN (";

                StringBuffer sb = new StringBuffer(sqlStatement);
                for (int i = 0; i < products.size(); i++) {
                    sb.append(((StockReservationPerGrade)products.get(i)).getID() + ((i < products.size() - 1) ? ", " : ""));
                }

                sqlStatement = sb.toString() + ") ";
            } else {

                String stockGradeSelection = " ";

                // 1 = new, 2 = used without defect, 3 = new or used without defect, 4 = used with defect
                switch (stockGradeType) {

                    case 1:
                        stockGradeSelection = " and (qg.newgarment = 'Y') ";
                        break;

                    case 2:
                        stockGradeSelection = " and (qg.newgarment = 'N' and qg.defectitem = 'N') ";
                        break;

                    case 3:
                        stockGradeSelection = " and ((qg.newgarment = 'Y') or (qg.newgarment = 'N' and qg.defectitem = 'N')) ";
                        break;

                    case 4:
                        stockGradeSelection = " and (qg.newgarment = 'N' and qg.defectitem = 'Y') ";
                        break;
                }

                sqlStatement += ((minProductCode != null && maxProductCode != null) ?
                    "      and p.code >= ? and p.code <= ? \n" :
                    " ") + ((minSizeCode != null && maxSizeCode != null) ?
                    "      and sz.code >= ? and sz.code <= ? \n" : " ") +
                    " " + stockGradeSelection + " \n" +
                    (customerRelatedStock ?
                     "      and (sdi.customer_id = " + customerID + " and sdi.customerowned = " + (customerOwnedStock ? "'Y'" : "'N'") + ") \n" :
                     "      and (nvl(sdi.customer_id, 0) = 0 and sdi.customerowned = 'N') \n") +
                    " ";
            }

            // The positive-stock test uses the location's quantity when non-unique stock is kept
            // per location, otherwise the reservation total.
            sqlStatement += isStoreNonUniqueQtyPerLocationSysSetting ? " AND SQ.QTYNONUNIQUE > 0 " : " AND SRG.QTYNONUNIQUE > 0 ";
            sqlStatement = sqlStatement + " order by p.code, sz.code ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // Code ranges are bound only in the branch that added their placeholders.
            if (products == null || products.size() == 0) {
                if (minProductCode != null && maxProductCode != null) {
                    stmt.setString(idx++, minProductCode);
                    stmt.setString(idx++, maxProductCode);
                }
                if (minSizeCode != null && maxSizeCode != null) {
                    stmt.setString(idx++, minSizeCode);
                    stmt.setString(idx++, maxSizeCode);
                }
            }

            rs = stmt.executeQuery();

            StockDefinitionPerItem sdi = null;
            StockReservationPerGrade srg = null;
            StockQuantity stockquantity = null;
            DescriptionObject dobj = null;

            while (rs.next()) {
                idx = 1;

                srg = new StockReservationPerGrade(rs.getLong(idx++));
                sdi = new StockDefinitionPerItem(rs.getLong(idx++));
                stockquantity = new StockQuantity();

                srg.setStockDefinitionPerItem(sdi);
                stockquantity.setStockReservationPerGrade(srg);
                // Every StockQuantity is tied to the requested location, since all rows come from
                // it.
                stockquantity.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));

                sdi.setProduct(new Product(rs.getLong(idx++)));
                sdi.getProduct().setCode(rs.getString(idx++));
                sdi.getProduct().setVolumeUnits(rs.getFloat(idx++));

                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(idx++));

                dobj.setLanguage(new Language(languageID));
                sdi.getProduct().addDescription(dobj);

                sdi.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                sdi.getSizeDefinition().setCode(rs.getString(idx++));

                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(idx++));

                dobj.setLanguage(new Language(languageID));
                sdi.getSizeDefinition().addDescription(dobj);

                srg.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
                srg.getQualityGrade().setCode(rs.getString(idx++));

                long custoemrID = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    sdi.setCustomer(new Customer(custoemrID));
                    sdi.getCustomer().setNumber(rs.getLong(idx++));
                } else {
                    idx++;
                }

                sdi.setCustomerOwned("Y".equals(rs.getString(idx++)));

                stockquantity.setQtyUnique(rs.getLong(idx++));
                stockquantity.setQtyUniqueWithModifications(rs.getLong(idx++));

                srg.setQtyNonUnique(rs.getLong(idx++));
                stockquantity.setQtyNonUnique(rs.getLong(idx++));

                result.add(stockquantity);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;

    }

    /**
     * Lowers both the direct-issue ordered quantity and the ordered quantity of one kind by the
     * same amount, never below zero: ordered 10 minus 3 gives 7, ordered 4 minus 6 gives 0. The
     * unique flag selects the unique or the non-unique pair of columns, and each CASE uses the
     * amount three times, hence six identical bindings.
     */
    public void updateQtyOrderedDirectIssue(long stockReservationPerGradeID, int quantity, boolean unique) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            String colNameDirectIssue = unique ? "QTYUNIQUEORDEREDDIRECTISSUE" : "QTYNONUNIQUEORDEREDDIRECTISSUE";
            String colName = unique ? "QTYUNIQUEORDERED" : "QTYNONUNIQUEORDERED";

            String sqlStatement =
                "update STOCKRESERVATIONPERGRADE set "+colNameDirectIssue+" = (case when ("+colNameDirectIssue+"- ?)<=0 then 0 when ("+colNameDirectIssue+"- ?)>0 then "+colNameDirectIssue+"- ? end )," +
                colName+" = (case when ("+colName+"- ?)<=0 then 0 when ("+colName+"- ?)>0 then "+colName+"- ? end ),SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt(1, quantity);
            stmt.setInt(2, quantity);
            stmt.setInt(3, quantity);

            stmt.setInt(4, quantity);
            stmt.setInt(5, quantity);
            stmt.setInt(6, quantity);

            stmt.setLong(7, getSysUserID());
            stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(9, stockReservationPerGradeID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Adds separate amounts to the ordered and direct-issue ordered columns of one kind; unlike
     * the three-argument form there is no floor at zero.
     */
    public void updateQtyOrderedDirectIssue(long stockReservationPerGradeID, int quantityOrdered, int quantityOrderedDirectIssue, boolean unique) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            String colNameDirectIssue = unique ? "QTYUNIQUEORDEREDDIRECTISSUE" : "QTYNONUNIQUEORDEREDDIRECTISSUE";
            String colName = unique ? "QTYUNIQUEORDERED" : "QTYNONUNIQUEORDERED";

            String sqlStatement = "update STOCKRESERVATIONPERGRADE set "+colName+" =  " + colName + " + ? ," + colNameDirectIssue +" = " + colNameDirectIssue + " + ? ,SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt(1, quantityOrdered);
            stmt.setInt(2, quantityOrderedDirectIssue);

            stmt.setLong(3, getSysUserID());
            stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(5, stockReservationPerGradeID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }


    /**
     * Builds the rows of the products-in-stock grid: every reservation in stockrooms serving a
     * business unit the session user may see, with product, size, group, grade, plant, stockroom
     * and customer data, stock and availability figures, and the latest out-of-service record.
     * Plant conditions and the internal-supply-chain stockroom list are taken out of sc because
     * they belong inside the business-unit sub-select, not in the main WHERE.
     */
    @Override
    public ArrayList getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        // PLCODE maps to PLM.CODE, the plant alias that exists only inside the business-unit
        // sub-select, so its conditions are collected here.
        SelectionCriteria scPlant = new SelectionCriteria();
        String internalSupplyChainStockroomIDList = "-1";

        try {
            SelectionCriteria.ConditionObject co;
            // The lookup is made twice, so up to two PLCODE conditions move from sc to scPlant.
            co = sc.getConditionForField("PLCODE");
            if (co != null) {
                scPlant.addCondition(co);
                sc.removeCondition(co);
            }
            co = sc.getConditionForField("PLCODE");
            if (co != null) {
                scPlant.addCondition(co);
                sc.removeCondition(co);
            }

            // The value is a comma-separated list of stockroom IDs; without this condition the
            // default "-1" adds no restriction.
            co = sc.getConditionForField("INTERNALSUPPLYCHAINSTOCKROOMS");
            if (co != null) {
                internalSupplyChainStockroomIDList = co.value.toString();
                sc.removeCondition(co);
            }

            long languageID = getSession().getCurrentLanguage().getID();
            String sqlWhere = getSQLWhere(sc);
            String sqlWherePlant = getSQLWhere(scPlant);
            String sqlWhereInternalSupplyChainStockrooms = null;
            ArrayList<Long> internalSupplyChainStockroomIDs = new ArrayList<>();

            // An empty list restricts to stockroom ID -1, while a list such as "3, 9" becomes
            // "s.stockroom_id in (?,?)" with 3 and 9 bound after the plant values.
            if (internalSupplyChainStockroomIDList.isEmpty()) {
                sqlWhereInternalSupplyChainStockrooms = " s.stockroom_id = -1 ";
            } else if (!"-1".equals(internalSupplyChainStockroomIDList)) {
                StringBuilder placeholders = new StringBuilder();
                for (String stockroomID : internalSupplyChainStockroomIDList.split(",")) {
                    internalSupplyChainStockroomIDs.add(Long.parseLong(stockroomID.trim()));
                    if (placeholders.length() > 0) {
                        placeholders.append(',');
                    }
                    placeholders.append('?');
                }
                sqlWhereInternalSupplyChainStockrooms = " s.stockroom_id in ("
                        + placeholders + ") ";
            }

            // The inner query MAIN_PROD_STOCK computes per reservation the total stock, reserved,
            // blocked and truck quantities, overall and split into non-unique and unique; the
            // outer left join adds at most one out-of-service row, the one numbered 1 by
            // descending sequence number.
            String sqlStatement = "select distinct MAIN_PROD_STOCK.*,  OOS_RECENT.outofserviceproduct_id,\n"
                    + " OOS_RECENT.outofservicedate,\n"
                    + " OOS_RECENT.sequencenumber,\n"
                    + " OOS_RECENT.status,\n"
                    + " OOS_RECENT.remark,\n"
                    + " OOS_RECENT.systemuser_id, \n"
                    + " OOS_RECENT.timestamp  from \n"
                    + " (    SELECT SRG.STOCKRESERVATIONPERGRADE_ID,          "
                    + "  SDI.STOCKDEFINITIONPERITEM_ID,  "
                    + "         P.PRODUCT_ID,  "
                    + "         SD.SIZEDEFINITION_ID,  "
                    + "         PG.PRODUCTGROUP_ID,  "
                    + "         QG.QUALITYGRADE_ID,  "
                    + "         S.STOCKROOM_ID,  "
                    + "         S.MANAGEDBYBU_ID,  "
                    + "         PL.PLANT_ID,  "
                    + "         C.CUSTOMER_ID,  "
                    + "         P.CODE prodcode, "
                    + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
                    + " proddesc,  "
                    + "         SD.CODE sizecode, "
                    + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION")
                    + "sizedesc,  "
                    + "         PG.CODE pgcode, "
                    + getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP")
                    + "pgdesc,  "
                    + "         QG.CODE qgcode,  "
                    + "         PL.CODE plcode,  "
                    + "         PL.NAME plname,  "
                    + "         S.CODE scode,  "
                    + "         S.NAME sname,  "
                    + "         SDI.CUSTOMEROWNED,  "
                    + "         C.CUSTOMERNUMBER,  "
                    + "         C.NAME,  "
                    + "         nvl((  "
                    + "                select sum(sq.qtyunique + sq.qtyuniquewithmodifications + sq.qtynonunique)  "
                    + "                from stockquantity sq  "
                    + "                where sq.stockreservationpergrade_id = SRG.STOCKRESERVATIONPERGRADE_ID  "
                    + "             ), 0) M_QTY_ON_STOCK"
                    + ",(SRG.QTYNONUNIQUERESERVED + SRG.QTYUNIQUERESERVED + SRG.QTYUNIQUEWIITHMODIFRESERVED) M_RESERVED, "
                    + "				nvl((select sum(sq.qtyunique + sq.qtyuniquewithmodifications  +                     "
                    + "                     sq.qtynonunique)                     "
                    + "            from stockquantity sq, STOCKROOMLOCATION SRL, locationtype lt                   "
                    + "           where sq.stockreservationpergrade_id = SRG.STOCKRESERVATIONPERGRADE_ID                 "
                    + " and sq.stockroomlocation_id=srl.stockroomlocation_id                 "
                    + " and srl.locationtype_id=lt.locationtype_id                 "
                    + " and lt.locationtype_id= ?                    ),        "
                    + "  			  0) M_BLOCKED, "
                    + "nvl((select sum(sq.qtyunique + sq.qtyuniquewithmodifications  +                     "
                    + "                     sq.qtynonunique)                     "
                    + "            from stockquantity sq, STOCKROOMLOCATION SRL, locationtype lt                   "
                    + "           where sq.stockreservationpergrade_id = SRG.STOCKRESERVATIONPERGRADE_ID                 "
                    + " and sq.stockroomlocation_id=srl.stockroomlocation_id                 "
                    + " and srl.locationtype_id=lt.locationtype_id                 "
                    + " and lt.locationtype_id = ?                                      )"
                    + " ,         "
                    + " 		         0) M_TRUCK,               "
                    + " NVL((SELECT SUM(SQ.QTYNONUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY SQ\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID),\r\n"
                    + "                   0) M_QTYSTOCK_NU,\r\n"
                    + "               SRG.QTYNONUNIQUERESERVED M_RESERVED_NU,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYNONUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY     SQ,\r\n"
                    + "                          STOCKROOMLOCATION SRL,\r\n"
                    + "                          LOCATIONTYPE      LT\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID\r\n"
                    + "                      AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\r\n"
                    + "                      AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID\r\n"
                    + "                      AND LT.LOCATIONTYPE_ID = ?),\r\n"
                    + "                   0) M_BLOCKED_NU,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYNONUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY     SQ,\r\n"
                    + "                          STOCKROOMLOCATION SRL,\r\n"
                    + "                          LOCATIONTYPE      LT\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID\r\n"
                    + "                      AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\r\n"
                    + "                      AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID\r\n"
                    + "                      AND LT.LOCATIONTYPE_ID = ?),\r\n"
                    + "                   0) M_TRUCK_NU,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY SQ\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID),\r\n"
                    + "                   0) M_QTYSTOCK_U,\r\n"
                    + "               SRG.QTYUNIQUERESERVED M_RESERVED_U,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY     SQ,\r\n"
                    + "                          STOCKROOMLOCATION SRL,\r\n"
                    + "                          LOCATIONTYPE      LT\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID\r\n"
                    + "                      AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\r\n"
                    + "                      AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID\r\n"
                    + "                      AND LT.LOCATIONTYPE_ID = ?),\r\n"
                    + "                   0) M_BLOCKED_U,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY     SQ,\r\n"
                    + "                          STOCKROOMLOCATION SRL,\r\n"
                    + "                          LOCATIONTYPE      LT\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID\r\n"
                    + "                      AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\r\n"
                    + "                      AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID\r\n"
                    + "                      AND LT.LOCATIONTYPE_ID = ?),\r\n"
                    + "                   0) M_TRUCK_U"
                    + "        FROM STOCKRESERVATIONPERGRADE SRG,"
                    + "        QUALITYGRADE             QG, "
                    + "        STOCKDEFINITIONPERITEM   SDI,"
                    + "        PRODUCT                  P, "
                    + "        STOCKROOM                S,"
                    + "        Businessunit             bum,"
                    + "        PLANT                    PL,"
                    + " stockroomsservicingbu SBU,"
                    + "        SIZEDEFINITION        SD,"
                    + "       sizegroupingcode SGC,"
                    + "        CUSTOMER              C, "
                    + " PRODUCTGROUP PG"
                    + " WHERE SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID"
                    + "   AND SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
                    + "   AND SDI.PRODUCT_ID = P.PRODUCT_ID"
                    + "   AND SDI.STOCKROOM_ID = S.STOCKROOM_ID"
                    + "   and s.stockroom_id = sbu.stockroom_id"
                    + "   and s.managedbybu_id=bum.businessunit_id"
                    + "   and bum.plant_id=pl.plant_id";

            // Main criteria come before the business-unit sub-select, so their values are bound
            // before the plant values.
            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }

            // The user's ID is concatenated into the text; plant and stockroom conditions are
            // placed inside this sub-select, where the PLM alias is defined.
            sqlStatement += "   and sbu.businessunit_id in"
                    + "       (select bt.businessunit_id"
                    + "          from businessunitsperusergroup bt,"
                    + "               businessunit              but join plant plm on but.plant_id = plm.plant_id,"
                    + "               usergroup                 ut,"
                    + "               systemuser                st"
                    + "         where bt.usergroup_id = st.usergroup_id"
                    + "           and st.usergroup_id = ut.usergroup_id"
                    + "           and but.businessunit_id = bt.businessunit_id"
                    + "           and st.systemuser_id = \n" + getSession().getSysUserProfile().getID()
                    + "           and but.plant_id = plm.plant_id "
                    + ((sqlWherePlant != null) ? " AND " + sqlWherePlant : " ")
                    + " "
                    + ((sqlWhereInternalSupplyChainStockrooms != null)
                            ? " AND " + sqlWhereInternalSupplyChainStockrooms : " ")
                    + " )"
                    + "   AND SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID"
                    + "   AND P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID(+)"
                    + "   AND SDI.CUSTOMER_ID = C.CUSTOMER_ID(+) "
                    + "	AND sd.sizegroupingcode_id = SGC.sizegroupingcode_id(+) \n";

            // join the most recent out-of-service record per stock reservation
            sqlStatement = sqlStatement.concat(
                    "  )          MAIN_PROD_STOCK\n"
                    + "\n"
                    + "left outer join  \n"
                    + "(\n"
                    + "WITH TT AS\n"
                    + " (SELECT outofserviceproduct_id,\n"
                    + "         outofservicedate,\n"
                    + "         sequencenumber,\n"
                    + "         oosp.stockreservationpergrade_id,\n"
                    + "         status,\n"
                    + "         oosp.remark,\n"
                    + "         oosp.systemuser_id,  \t\t\t\toosp.timestamp, \n"
                    + "         ROW_NUMBER() \n"
                    + "         OVER(PARTITION BY oosp.stockreservationpergrade_id ORDER BY oosp.sequencenumber DESC) AS N\n"
                    + "    FROM outofserviceproduct oosp\n"
                    + "    )\n"
                    + "SELECT tt.*\n"
                    + "  FROM TT \n"
                    + " WHERE N = 1\n"
                    + "\n"
                    + ") OOS_RECENT\n"
                    + "\n"
                    + "on MAIN_PROD_STOCK.STOCKRESERVATIONPERGRADE_ID=OOS_RECENT.stockreservationpergrade_id\n");

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;

            stmt.setLong(i++, languageID); // language for the description sub-selects
            stmt.setLong(i++, languageID); // language for the description sub-selects
            stmt.setLong(i++, languageID); // language for the description sub-selects
            stmt.setLong(i++, 11); // bind for locationtype blocked
            stmt.setLong(i++, 8); // bind for locationtype truck
            stmt.setLong(i++, 11); // bind for locationtype blocked
            stmt.setLong(i++, 8); // bind for locationtype truck
            stmt.setLong(i++, 11); // bind for locationtype blocked
            stmt.setLong(i++, 8); // bind for locationtype truck

            // The index is advanced by the number of main conditions and then of plant conditions,
            // so the three groups of values land on consecutive positions.
            int j = sc.getNoConditions();
            if (sqlWhere != null) {
                doBindVariables(i, stmt, sc);
            }
            // plant conditions are bound after the main criteria's variables
            i = i + j;
            if (sqlWherePlant != null) {
                this.doBindVariables(i, stmt, scPlant);
            }
            // internal supply chain stockroom ids are bound after the plant conditions
            i = i + scPlant.getNoConditions();
            for (Long stockroomID : internalSupplyChainStockroomIDs) {
                stmt.setLong(i++, stockroomID);
            }
            rs = stmt.executeQuery();
            al = new ArrayList<>();
            // The reader follows MAIN_PROD_STOCK's column order; some ID columns are read only to
            // test them for NULL.
            while (rs.next()) {
                i = 1;
                DTOStockReservationPerGradeForProductsInStock dtoSRG = new DTOStockReservationPerGradeForProductsInStock(
                        rs.getLong(i++));
                dtoSRG.setStockDefinitionPerItemId(rs.getLong(i++)); // SDI
                i++; // P
                dtoSRG.setSizeID(rs.getLong(i++)); // SD

                // Product group and customer are outer-joined; a NULL ID here means their two text
                // columns are skipped further on.
                rs.getLong(i++); // PG
                boolean existsPG = !rs.wasNull(); // PG

                i++; // QG
                i++; // S
                i++; // MANAGEDBYBU
                i++; // PL
                rs.getLong(i++); // C
                boolean existsCustomer = !rs.wasNull(); // C

                dtoSRG.setProductCode(rs.getString(i++));
                dtoSRG.setProductDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(),
                        rs.getString(i++)));
                dtoSRG.setSizeCode(rs.getString(i++));
                dtoSRG.setSizeDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(),
                        rs.getString(i++)));

                if (!existsPG) { // PG
                    i += 2;
                } else {
                    dtoSRG.setProductGroupCode(rs.getString(i++));
                    dtoSRG.setProductGroupDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(),
                            rs.getString(i++)));
                }
                dtoSRG.setQualityGradeCode(rs.getString(i++));
                dtoSRG.setPlantCode(rs.getString(i++));
                dtoSRG.setPlantName(rs.getString(i++));
                dtoSRG.setStockRoomCode(rs.getString(i++));
                dtoSRG.setStockRoomName(rs.getString(i++));
                dtoSRG.setCustomerOwned(rs.getString(i++).equals("Y"));
                if (!existsCustomer) { // C
                    i += 2;
                } else {
                    dtoSRG.setCustomerNumber(rs.getLong(i++));
                    dtoSRG.setCustomerName(rs.getString(i++));
                }

                // Java evaluates the getLong calls left to right, so the three subtracted values
                // are reserved, blocked and truck in column order. With 20 on stock, 5 reserved, 2
                // blocked and 1 on a truck, 12 are available.
                dtoSRG.setQtyOnStock(rs.getLong(i++)); // M_QTY_ON_STOCK
                dtoSRG.setQtyAvailableOnStock(dtoSRG.getQtyOnStock()
                        - ((rs.getLong(i++) + rs.getLong(i++) + rs.getLong(i++)))); // M_RESERVED + M_BLOCKED + M_TRUCK
                dtoSRG.setQtyAvailableNonUnique(rs.getLong(i++)
                        - ((rs.getLong(i++) + rs.getLong(i++) + rs.getLong(i++)))); // M_QTYSTOCK_NU - reserved/blocked/truck
                dtoSRG.setQtyAvailableUnique(rs.getLong(i++)
                        - ((rs.getLong(i++) + rs.getLong(i++) + rs.getLong(i++)))); // M_QTYSTOCK_U - reserved/blocked/truck
                // Unique-with-modifications availability is what remains of the total: with 12
                // available, 7 non-unique and 3 unique it is 2.
                dtoSRG.setQtyAvailableUniqueWithModifications(dtoSRG.getQtyAvailableOnStock()
                        - dtoSRG.getQtyAvailableNonUnique() - dtoSRG.getQtyAvailableUnique());

                // most recent out-of-service record, if any
                long idOOS = rs.getLong(i++);
                // Without an out-of-service record its six remaining columns are skipped;
                // otherwise the previous status is set equal to the current one.
                boolean existsOOS = !rs.wasNull();
                if (!existsOOS) { // OOS
                    i += 6;
                } else {
                    dtoSRG.setOutOfServiceProduct(new OutOfServiceProduct(idOOS));
                    dtoSRG.getOutOfServiceProduct().setOutOfServiceDate(rs.getDate(i++));
                    dtoSRG.getOutOfServiceProduct().setSequencenumber(rs.getInt(i++));
                    dtoSRG.getOutOfServiceProduct().setStatus(rs.getInt(i++));
                    dtoSRG.getOutOfServiceProduct().setStatusPrev(dtoSRG.getOutOfServiceProduct().getStatus());
                    dtoSRG.getOutOfServiceProduct().setRemark(rs.getString(i++));
                    dtoSRG.getOutOfServiceProduct().setSystemUserID(rs.getLong(i++));
                    dtoSRG.getOutOfServiceProduct().setTimestamp(rs.getTimestamp(i++));
                }

                al.add(dtoSRG);
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


    /**
     * Builds one SrpgApparelCenter per stock definition for the apparel center from the work
     * orders in IDlist (or, with originWO 4, work order lines), holding stock, reserved and
     * ordered figures, supplier, stockroom, buyer code and the work order lines needing the item.
     * Rows are sorted by supplier, stockroom, stock definition and reservation, and consecutive
     * rows of one stock definition are folded into one entry.
     */
    @Override
    public ArrayList getStockReservationPerGradeForApparelCenter(ArrayList IDlist, int originWO) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList srgList = new ArrayList<SrpgApparelCenter>();
        try {
            // originWO 4 reaches reservations through WORKORDERLINERESERVATION and takes supplier
            // and stockroom from the business unit's top stockroom (lowest PRIORITY value); other
            // origins use the free stock definition in the work order's processing stockroom,
            // falling back to that top stockroom. Physical stock sums unique and non-unique
            // location quantities with per-location storage, otherwise the reservation's
            // non-unique total plus its unique location sum. -999 fills the open-quantity column
            // for origin 4, whose ordered figure is computed in Java.
            String sqlStatement
                    = " SELECT distinct STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID, "
                    + " STOCKDEFINITIONPERITEM.MINQTYNEW,"
                    + (isStoreNonUniquePerLocation()
                            ? " (SELECT SUM (SQ.QTYUNIQUE + SQ.QTYNONUNIQUE) FROM STOCKQUANTITY SQ WHERE SQ.STOCKRESERVATIONPERGRADE_ID = STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID),"
                            : " STOCKRESERVATIONPERGRADE.QTYNONUNIQUE + (SELECT SUM (SQ.QTYUNIQUE ) FROM STOCKQUANTITY SQ WHERE SQ.STOCKRESERVATIONPERGRADE_ID = STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID),")
                    + " STOCKRESERVATIONPERGRADE.QTYUNIQUERESERVED, STOCKRESERVATIONPERGRADE.QTYNONUNIQUERESERVED,"
                    + " STOCKRESERVATIONPERGRADE.QTYUNIQUEORDERED, STOCKRESERVATIONPERGRADE.QTYNONUNIQUEORDERED, "
                    + " STOCKRESERVATIONPERGRADE.QTYUNIQUEORDEREDDIRECTISSUE, STOCKRESERVATIONPERGRADE.QTYNONUNIQUEORDEREDDIRECTISSUE,"
                    + " (SELECT SUM( POL.QUANTITYORDERED - POL.QUANTITYORDEREDDIRECTISSUE ) "
                    + " FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER PO "
                    + " WHERE POL.PRODUCT_LINK_ID = STOCKDEFINITIONPERITEM.PRODUCT_ID"
                    + " AND POL.SIZEDEFINITION_LINK_ID = STOCKDEFINITIONPERITEM.SIZEDEFINITION_ID"
                    + " AND PO.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID"
                    + " AND nvl(PO.CUSTOMER_LINK_ID, 0) = 0"
                    + " AND PO.STATUS_ID = (SELECT S.STATUS_ID FROM STATUS S WHERE S.STATUSTYPE='PO' AND S.CODE='05') )"
                    + (originWO == 4
                            ? " ,(SELECT SDI.DEFAULTSUPPLIER_ID FROM STOCKDEFINITIONPERITEM SDI"
                            + " WHERE SDI.STOCKROOM_ID =  "
                            + "( SELECT SBU.STOCKROOM_ID "
                            + "FROM  STOCKROOMSSERVICINGBU SBU "
                            + "  WHERE SBU.BUSINESSUNIT_ID=?  AND SBU.PRIORITY = "
                            + "( SELECT MIN(PRIORITY) FROM STOCKROOMSSERVICINGBU SBU2 "
                            + " WHERE SBU2.BUSINESSUNIT_ID=? ) ) "
                            + "AND SDI.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID"
                            + " AND SDI.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID"
                            + " AND SDI.CUSTOMEROWNED = 'N' AND nvl(SDI.CUSTOMER_ID, 0) = 0"
                            + " ) SUPP,"
                            : " ,"
                            + " STOCKDEFINITIONPERITEM.DEFAULTSUPPLIER_ID SUPP,  "
                    )
                    + (originWO == 4
                            ? "( SELECT SBU.STOCKROOM_ID "
                            + "FROM  STOCKROOMSSERVICINGBU SBU "
                            + "  WHERE SBU.BUSINESSUNIT_ID=?  AND SBU.PRIORITY = "
                            + "( SELECT MIN(PRIORITY) FROM STOCKROOMSSERVICINGBU SBU2 "
                            + " WHERE SBU2.BUSINESSUNIT_ID=? ) ) SR"
                            : "COALESCE (WORKORDER.PROCESSINGSTOCKROOM_ID, STOCKDEFINITIONPERITEM.STOCKROOM_ID ) SR"
                    )
                    + " ,"
                    + " WORKORDER.WORKORDER_ID, WORKORDER.NEEDEDDATE, WORKORDERLINE.WORKORDERLINE_ID, "
                    + " WORKORDERLINE.PRODUCT_LINK_ID, WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                    + " ,(SELECT SUM (WOL2.QUANTITYORDERED - WOL2.QUANTITYCANCELLED) "
                    + "                 FROM WORKORDERLINE WOL2 "
                    + "                 WHERE WOL2.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                    + "                 AND WOL2.SIZEDEFINITION_LINK_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                    + "                AND PR.FULFILLMENTGROUP = 4 "
                    + "                AND NOT EXISTS (SELECT 0 FROM WORKORDERLINEEMBLEM WOLE_DIRECT_EMBROIDERY "
                    + "                                WHERE WOLE_DIRECT_EMBROIDERY.WORKORDERLINE_ID = WOL2.WORKORDERLINE_ID "
                    + "                                AND WOLE_DIRECT_EMBROIDERY.ATTACHMENTBY = 2 "
                    + "                                ) ) "
                    + ", PR.CODE, SD.CODE, PR.RECORDPASSIVESTOCK "
                    + (originWO == 4
                            ? ", -999"
                            : " ,( SELECT SUM ( WOL2.QUANTITYORDERED - WOL2.QUANTITYCANCELLED - GREATEST( WOL2.QUANTITYPICKED, WOL2.QUANTITYFILLED ) ) "
                            + "                 FROM WORKORDERLINE WOL2, WORKORDER WO2 "
                            + "                 WHERE WO2.WORKORDER_ID=WOL2.WORKORDER_ID "
                            + "\t\t\t\t\t\t\t\t\tAND WOL2.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                            + "                 AND WOL2.SIZEDEFINITION_LINK_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID  "
                            + "\t\t\t\t\t\t\t\tAND WOL2.WORKORDER_ID  = WORKORDER.WORKORDER_ID ) "
                    )
                    + " , WORKORDER.DELIVERFROM "
                    + " , WORKORDER.WORKORDERNUMBER "
                    + " FROM "
                    + " STOCKRESERVATIONPERGRADE, WORKORDERLINE,"
                    + (originWO == 4
                            ? " WORKORDERLINERESERVATION,"
                            : "")
                    + " STOCKDEFINITIONPERITEM, QUALITYGRADE, WORKORDER, "
                    + " PRODUCT PR, SIZEDEFINITION SD "
                    + " WHERE "
                    + " WORKORDER.WORKORDER_ID=WORKORDERLINE.WORKORDER_ID "
                    + " AND STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID = STOCKRESERVATIONPERGRADE.STOCKDEFINITIONPERITEM_ID"
                    + " AND WORKORDERLINE.PRODUCT_LINK_ID = PR.PRODUCT_ID "
                    + " AND WORKORDERLINE.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID "
                    + " AND WORKORDER.WORKORDER_ID=WORKORDERLINE.WORKORDER_ID"
                    + (originWO == 4
                            ? " AND " + ABSUtil.prepareConditionsForOptimizedSqlIn("WORKORDERLINE.WORKORDERLINE_ID", IDlist)
                            : " AND " + ABSUtil.prepareConditionsForOptimizedSqlIn("WORKORDER.WORKORDER_ID", IDlist)
                    )
                    + " AND STOCKRESERVATIONPERGRADE.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID"
                    + " AND ( STOCKDEFINITIONPERITEM.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID"
                    + " AND STOCKDEFINITIONPERITEM.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID)"
                    + ((originWO == 4)
                            ? " AND STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID = WORKORDERLINERESERVATION.STOCKRESERVATIONPERGRADE_ID"
                            + " AND WORKORDERLINE.WORKORDERLINE_ID = WORKORDERLINERESERVATION.WORKORDERLINE_ID"
                            : "AND STOCKDEFINITIONPERITEM.STOCKROOM_ID =  "
                            + "COALESCE (WORKORDER.PROCESSINGSTOCKROOM_ID, "
                            + "( SELECT SBU.STOCKROOM_ID "
                            + "FROM  STOCKROOMSSERVICINGBU SBU "
                            + "  WHERE SBU.BUSINESSUNIT_ID=?  AND SBU.PRIORITY = "
                            + "( SELECT MIN(PRIORITY) FROM STOCKROOMSSERVICINGBU SBU2 "
                            + " WHERE SBU2.BUSINESSUNIT_ID=? ) ) ) "
                            + " AND STOCKDEFINITIONPERITEM.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID"
                            + " AND STOCKDEFINITIONPERITEM.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID"
                            + " AND STOCKDEFINITIONPERITEM.CUSTOMEROWNED = 'N' AND nvl(STOCKDEFINITIONPERITEM.CUSTOMER_ID, 0) = 0"
                    )
                    + " ORDER BY SUPP, SR, STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID, STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID "
                    + " ";
            // The ID list is rendered into the IN condition without placeholders, so only
            // business-unit IDs are bound: two for the sub-selects present in both shapes, two
            // more for origin 4.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            if (originWO == 4) {
                stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
                stmt.setLong(4, getSession().getCurrentBusinessUnit().getID());
            }

            rs = stmt.executeQuery();
            long crtSDI = -1, prevSDI = -1;
            long crtSRG = -1, prevSRG = -1;
            SrpgApparelCenter srpgApparelCenter = null;
            while (rs.next()) {
                crtSDI = rs.getLong(2);
                crtSRG = rs.getLong(1);
                // A new entry starts whenever the stock definition changes; a definition whose
                // rows are separated by other supplier or stockroom values therefore yields more
                // than one entry.
                if (crtSDI != prevSDI) {
                    srpgApparelCenter = new SrpgApparelCenter();
                    StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(1));
                    StockDefinitionPerItem sdi = new StockDefinitionPerItem(rs.getLong(2));
                    sdi.setMinQtyNew(rs.getLong(3));
                    srpgApparelCenter.setStockDefinitionPerItem(sdi);
                    srpgApparelCenter.setQtyPhysicalOnStock(rs.getLong(4)); //qtyOnStock
                    // Reserved is the unique plus non-unique reserved of the entry's first
                    // reservation row.
                    srpgApparelCenter.setQtyReserved(rs.getLong(5) + rs.getLong(6));
                    srg.setQtyUniqueOrdered(rs.getLong(7)); //Order Pending - #1
                    srg.setQtyNonUniqueOrdered(rs.getLong(8)); // Order Pending - #1
                    srg.setQtyUniqueOrderedDirectIssue(rs.getLong(9)); //Direct Issued - #2
                    srg.setQtyNonUniqueOrderedDirectIssue(rs.getLong(10)); //Direct Issued - #2

                    // A NULL sum means no matching purchase order line exists for the product and
                    // size; the value itself is used for origin 4.
                    long sumPOL = rs.getLong(11);
                    if (rs.wasNull()) {
                        srpgApparelCenter.setExistPurchaseOrderLine(false);
                    } else {
                        srpgApparelCenter.setExistPurchaseOrderLine(true);
                    }
                    long id = rs.getLong(12);
                    if (rs.wasNull()) {
                        srpgApparelCenter.setSupplier(null);
                    } else {
                        srpgApparelCenter.setSupplier(new Supplier(id));
                        // The supplier is fully loaded, since its data is needed later by the
                        // caller and the buyer-code lookup uses its ID.
                        genericLoadInfo(srpgApparelCenter.getSupplier());
                    }
                    id = rs.getLong(13);
                    if (rs.wasNull()) {
                        srpgApparelCenter.setStockRoom(null);
                    } else {
                        srpgApparelCenter.setStockRoom(new StockRoom(id));
                    }
                    srpgApparelCenter.setStockReservationPerGrade(srg);
                    srpgApparelCenter.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    Date nd = rs.getDate(15);
                    if (!rs.wasNull()) {
                        srpgApparelCenter.getWorkOrder().setNeededDate(nd);
                    }
                    if (srpgApparelCenter.getWorkOrderLines() == null) {
                        srpgApparelCenter.setWorkOrderLines(new ArrayList<WorkOrderLine>());
                    }
                    WorkOrderLine wol = new WorkOrderLine(rs.getLong(16));
                    wol.setProduct(new Product(rs.getLong(17)));
                    wol.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));
                    wol.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    srpgApparelCenter.getWorkOrderLines().add(wol);

                    srpgApparelCenter.setProduct(new Product(rs.getLong(17)));
                    srpgApparelCenter.setSizeDefinition(new SizeDefinition(rs.getLong(18)));
                    srpgApparelCenter.setSumWolOrdered(rs.getLong(19));
                    srpgApparelCenter.getProduct().setCode(rs.getString(20));
                    srpgApparelCenter.getSizeDefinition().setCode(rs.getString(21));
                    srpgApparelCenter.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));

                    //BuyerCode
                    if (srpgApparelCenter.getSupplier() != null && srpgApparelCenter.getStockRoom() != null) {
                        // Buyer code comes from the STOCKROOMSUPPLIER row of this supplier and
                        // stockroom, through the generic one-column select.
                        String sql = " SELECT SRS.BUYERCODE FROM STOCKROOMSUPPLIER SRS WHERE 0 = 0 ";
                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("SRS.SUPPLIER_ID", 1, Long.valueOf(srpgApparelCenter.getSupplier().getID()), 9);
                        sc.addCondition("SRS.STOCKROOM_ID", 1, Long.valueOf(srpgApparelCenter.getStockRoom().getID()), 9);
                        String s = (String) this.selectOneColumnGeneric(Transaction.getConnection(), sql, sc);
                        srpgApparelCenter.setBuyerCode(s);
                    }

                    // For origin 4 the ordered figure is the reservation's ordered quantities
                    // minus direct issues plus purchase order lines: with 10 and 5 ordered, 3 and
                    // 2 direct issue and 4 on lines, 10 + 5 - 5 + 4 = 14.
                    if (originWO == 4) {
                        srpgApparelCenter.setQtyOrdererd(srg.getQtyUniqueOrdered() + srg.getQtyNonUniqueOrdered()
                                - (srg.getQtyUniqueOrderedDirectIssue() + srg.getQtyNonUniqueOrderedDirectIssue())
                                + sumPOL
                        ); //#1- #2= #3
                    } else {
                        srpgApparelCenter.setQtyOrdererd(rs.getLong(23)); //#3 Order Pending
                    }
                    srpgApparelCenter.getWorkOrder().setDeliverFrom(rs.getLong(24));
                    srpgApparelCenter.getWorkOrder().setWorkOrderNumber(rs.getLong(25));

                    // The log list is still null for a new entry, so the first work order number
                    // is written without a separator.
                    srpgApparelCenter.setWorkOrderNumbersForLog(
                            (srpgApparelCenter.getWorkOrderNumbersForLog() == null ? "" : ", ")
                            + srpgApparelCenter.getWorkOrder().getWorkOrderNumber()
                    );

                    prevSDI = crtSDI;
                    srgList.add(srpgApparelCenter);
                    logger.info("Adding srpgApparelCenter. qtyPhysicalOnStock = " + srpgApparelCenter.getQtyPhysicalOnStock() + ", qtyReserved=" + srpgApparelCenter.getQtyReserved() + ", qtyOrdererd=" + srpgApparelCenter.getQtyOrdererd() + ", WO=" + srpgApparelCenter.getWorkOrder().getWorkOrderNumber() + ", SRG=" + srpgApparelCenter.getStockReservationPerGrade());
                } else {
                    // Further rows of the same stock definition add their work order line, record
                    // the work order number once, and may replace the stock figures.
                    WorkOrderLine wol = new WorkOrderLine(rs.getLong(16));
                    wol.setProduct(new Product(rs.getLong(17)));
                    wol.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));
                    wol.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    srpgApparelCenter.getWorkOrderLines().add(wol);

                    if (
                            srpgApparelCenter.getWorkOrderNumbersForLog() != null
                            && !(srpgApparelCenter.getWorkOrderNumbersForLog()).contains(String.valueOf(rs.getLong(25)))
                            ) {
                        srpgApparelCenter.setWorkOrderNumbersForLog(srpgApparelCenter.getWorkOrderNumbersForLog()
                                + (srpgApparelCenter.getWorkOrderNumbersForLog() == null ? "" : ", ") + rs.getLong(25));
                    }

                    //update values not added
                    logger.info("1. updating srpgApparelCenter... PhysicalOnStock=  " + rs.getLong(4) + ", QtyReserved = " + (rs.getLong(5) + rs.getLong(6)) + ", QtyUniqueOrdered = " + rs.getLong(7) + ", QtyNonUniqueOrdered = " + rs.getLong(8) + ", QtyUniqueOrderedDirectIssue = " + rs.getLong(9) + ", QtyNonUniqueOrderedDirectIssue = " + rs.getLong(10) + ", SRG=" + srpgApparelCenter.getStockReservationPerGrade());
                    // Figures are replaced only on the first row of another reservation whose
                    // computed balance is below the definition's minimum new quantity in column 3.
                    if (prevSRG != crtSRG && (rs.getLong(4) - rs.getLong(5) + rs.getLong(6) + rs.getLong(7) + rs.getLong(8) - rs.getLong(9) - rs.getLong(10) < rs.getLong(3))) {
                        srpgApparelCenter.setQtyPhysicalOnStock(rs.getLong(4));
                        srpgApparelCenter.setQtyReserved(rs.getLong(5) + rs.getLong(6));
                        srpgApparelCenter.setQtyOrdererd(rs.getLong(7) + rs.getLong(8) - rs.getLong(9) - rs.getLong(10));
                    }
                }
                prevSRG = crtSRG;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return srgList;
    }

    /**
     * Reads the STORENONUNIQUEPERLOCATION setting on every call; a failure is only logged and
     * counts as false, so queries then use per-reservation quantities.
     */
    private boolean isStoreNonUniquePerLocation() {
        boolean ret = false;
        try {
            ret = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        return ret;
    }

    @Override
    public int getProductPercentageForSRPG(long srgID) throws ServerArchipelException {
        // Reads the product's PERCENTAGEFIRSTDELIVERY for a reservation; the condition in sc
        // supplies the reservation ID, and a missing value becomes 0 through toInt's default.
        String sqlStatement
                = " SELECT  PR.PERCENTAGEFIRSTDELIVERY"
                + " FROM STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, PRODUCT PR"
                + " WHERE SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
                + " AND SDI.PRODUCT_ID = PR.PRODUCT_ID"
                + " ";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("SRG.STOCKRESERVATIONPERGRADE_ID", 1, Long.valueOf(srgID), 9);

        return ABSUtil.toInt(this.selectOneColumnGeneric(sqlStatement, sc), 0);

    }


    /**
     * Loads the quantities of the reservation for one stock definition and grade. In per-location
     * mode STOCKQUANTITY is outer-joined with (+), so the reservation is found even without
     * quantity rows; the first row's location and location quantity then replace the non-unique
     * total, both reading 0 when no quantity row exists. Returns null when no reservation matches.
     */
    @Override
    public StockReservationPerGrade getStockReservationPerGradeFirstLocation(long stockDefPerItemID, long qualityGradeID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
            String sqlStatement = "SELECT SRG.STOCKRESERVATIONPERGRADE_ID, SRG.STOCKDEFINITIONPERITEM_ID, SRG.QTYNONUNIQUE, "                                                                                                + " SRG.QTYUNIQUERESERVED, SRG.QTYNONUNIQUERESERVED, SRG.QTYUNIQUEWIITHMODIFRESERVED, "                                             + " SRG.QTYUNIQUEORDERED, SRG.QTYNONUNIQUEORDERED, SRG.QTYNONUNIQUEORDEREDDIRECTISSUE, "                                                   + " SRG.QTYUNIQUEORDEREDDIRECTISSUE ";      
            if( storeNonUniquePerLocation ){
                sqlStatement += ", SQ.QTYNONUNIQUE, SQ.STOCKROOMLOCATION_ID ";
            }                    
            sqlStatement += " FROM  STOCKRESERVATIONPERGRADE SRG  ";
            if( storeNonUniquePerLocation ){
                sqlStatement += ", STOCKQUANTITY SQ ";
            }                            
            sqlStatement += " WHERE "
                         +  " SRG.STOCKDEFINITIONPERITEM_ID = ? "+ "   AND SRG.QUALITYGRADE_ID = ? ";
            if( storeNonUniquePerLocation ){
                sqlStatement += "AND SQ.STOCKRESERVATIONPERGRADE_ID (+)= SRG.STOCKRESERVATIONPERGRADE_ID ";
            }                                
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockDefPerItemID);
            stmt.setLong(2, qualityGradeID);

            rs = stmt.executeQuery();
            StockReservationPerGrade srg = null;
            // Only the first row is used, so with several locations the chosen one depends on the
            // order the database returns them in.
            if (rs.next()) {
                srg = new StockReservationPerGrade(rs.getLong(1));
                srg.setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(2)));
                srg.setQtyNonUnique(rs.getLong(3));
                srg.setQtyUniqueReserved(rs.getLong(4));
                srg.setQtyNonUniqueReserved(rs.getLong(5));
                srg.setQtyUniqueWithModifReserved(rs.getLong(6));
                srg.setQtyUniqueOrdered(rs.getLong(7));
                srg.setQtyNonUniqueOrdered(rs.getLong(8));
                srg.setQtyNonUniqueOrderedDirectIssue(rs.getLong(9));
                srg.setQtyUniqueOrderedDirectIssue(rs.getLong(10));
                
                if( storeNonUniquePerLocation ){                    
                    StockRoomLocation firstLocation= null;
                    srg.setQtyNonUnique(rs.getLong(11));
                    firstLocation = new StockRoomLocation(rs.getLong(12));
                    srg.setFirstLocation(firstLocation);
                }
            }
            return srg;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally{
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void updateQtyOrdered(long stockReservationPerGradeID, int quantityOrdered, boolean unique) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Example: ordered 7 lowered by 2 gives 5, lowered by 9 gives 0; a NULL column matches
            // neither CASE branch and stays NULL.
            String colName = unique ? "QTYUNIQUEORDERED" : "QTYNONUNIQUEORDERED"; 
            // lowers the ordered quantity, never below zero
            String sqlStatement = "update STOCKRESERVATIONPERGRADE set " + colName + " = (case "
                                + "when (" + colName + " - ? ) <= 0 then 0 "
                                + "when (" + colName + " - ? ) > 0 then " + colName + "- ? end ), "
                                + "SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                                + "where STOCKRESERVATIONPERGRADE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, quantityOrdered);
            stmt.setInt(2, quantityOrdered);
            stmt.setInt(3, quantityOrdered);
            stmt.setLong(4, getSysUserID());
            stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(6, stockReservationPerGradeID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally{
            DbUtils.close(stmt);
        }
    }

    /**
     * Variant of the apparel-center list for picked orders that starts from work orders alone: the
     * first ten columns are constants so positions match
     * getStockReservationPerGradeForApparelCenter, and rows are grouped by product and size
     * instead of stock definition. Each entry's stock definition is looked up afterwards in the
     * work order's processing stockroom, and its ordered figure sums the open quantity over the
     * group's rows.
     */
    @Override
    public ArrayList<SrpgApparelCenter> getStockReservationPerGradeForPickedOrdersAC(ArrayList<Long> IDlist) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SrpgApparelCenter> srgList = new ArrayList<SrpgApparelCenter>();
        // One "?" per work order ID; these are bound in list order after the status parameter.
        ArrayList<String> bindingList = new ArrayList<String>(IDlist.size());
        for (int i = 0; i < IDlist.size(); i++) {
            bindingList.add("?");
        }

        // Caching of these three types is switched on for the loop, which repeatedly loads
        // suppliers and stock definitions, and switched off again in finally.
        List<Class<?>> cache = Arrays.asList(StockRoomSupplier.class, StockDefinitionPerItem.class, Supplier.class);

        try {
            Transaction.startCaching(cache);

            // Status of purchase orders of type PO with code '05', bound as the first parameter in
            // the purchase-order-line sum.
            long statusPOWaitingForApproval = AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale());

            String sqlStatement =
                    " SELECT -1, /*STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID,*/ "
                            + "      null, /*STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID, */ "
                            + "      null, /*STOCKDEFINITIONPERITEM.MINQTYNEW,*/ "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      (SELECT SUM(POL.QUANTITYORDERED - POL.QUANTITYORDEREDDIRECTISSUE) "
                            + "         FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER PO "
                            + "        WHERE POL.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                            + "           AND POL.SIZEDEFINITION_LINK_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                            + "           AND PO.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID "
                            + "          AND nvl(PO.CUSTOMER_LINK_ID, 0) = 0 "
                            + "          AND PO.STATUS_ID = ? ), "
                            + "      PR.Supplier_Id SUPP, "
                            + "       WORKORDER.PROCESSINGSTOCKROOM_ID SR, "
                            + "       WORKORDER.WORKORDER_ID, "
                            + "      WORKORDER.NEEDEDDATE, "
                            + "      WORKORDERLINE.WORKORDERLINE_ID, "
                            + "      WORKORDERLINE.PRODUCT_LINK_ID, "
                            + "      WORKORDERLINE.SIZEDEFINITION_LINK_ID, "
                            + "      (SELECT SUM(WOL2.QUANTITYORDERED - WOL2.QUANTITYCANCELLED) "
                            + "         FROM WORKORDERLINE WOL2 "
                            + "        WHERE WOL2.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                            + "          AND WOL2.SIZEDEFINITION_LINK_ID = "
                            + "              WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                            + "          AND PR.FULFILLMENTGROUP = 4 "
                            + "          AND NOT EXISTS "
                            + "        (SELECT 0 "
                            + "                 FROM WORKORDERLINEEMBLEM WOLE_DIRECT_EMBROIDERY "
                            + "                WHERE WOLE_DIRECT_EMBROIDERY.WORKORDERLINE_ID = "
                            + "                      WOL2.WORKORDERLINE_ID "
                            + "                  AND WOLE_DIRECT_EMBROIDERY.ATTACHMENTBY = 2)), "
                            + "      PR.CODE, "
                            + "      SD.CODE, "
                            + "      PR.RECORDPASSIVESTOCK, "    //22
                            + "      (SELECT SUM(WOL2.QUANTITYORDERED - WOL2.QUANTITYCANCELLED - " //23
                            + "                  GREATEST(WOL2.QUANTITYPICKED, WOL2.QUANTITYFILLED)) "
                            + "         FROM WORKORDERLINE WOL2 "
                            + "         WHERE WOL2.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                            + "          AND WOL2.SIZEDEFINITION_LINK_ID = "
                            + "              WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                            + "          AND WOL2.WORKORDER_ID = WORKORDER.WORKORDER_ID ), "    //23
                            + "      WORKORDER.DELIVERFROM, "  //24
                            + "      WORKORDER.WORKORDERNUMBER " //25
                            + " FROM WORKORDERLINE, WORKORDER, PRODUCT PR, SIZEDEFINITION SD"
                            + " WHERE WORKORDER.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID " + "   AND "
                            + ABSUtil.prepareConditionsForSqlInSplitted("WORKORDER.WORKORDER_ID", bindingList, 999) + "   AND "
                            + "WORKORDERLINE.PRODUCT_LINK_ID = PR.PRODUCT_ID "
                            + "   AND WORKORDERLINE.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID "
                            + "   AND WORKORDER.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID ORDER BY SUPP, SR, PR.PRODUCT_ID, SD.SIZEDEFINITION_ID ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, statusPOWaitingForApproval);

            for (Iterator<Long> idIterator = IDlist.iterator(); idIterator.hasNext(); ) {
                stmt.setLong(idx++, idIterator.next());
            }

            rs = stmt.executeQuery();

            long crtProduct = -1;
            long prevProduct = -1;
            long crtSize = -1;
            long prevSize = -1;

            SrpgApparelCenter srpgApparelCenter = null;
            StockRoomSupplier stockRoomSupplier = null;
            String buyerCode = null;

            // When a fixed apparel-center supplier exists, its supplier and buyer code apply to
            // every entry and the per-entry buyer-code lookup is skipped.
            stockRoomSupplier = pdSupplier.getSupplierForApparelCenter();

            if(stockRoomSupplier != null) {
                genericLoadInfo(stockRoomSupplier.getSupplier());
                String sql = " SELECT SRS.BUYERCODE " +
                             " FROM STOCKROOMSUPPLIER SRS " +
                             " WHERE 0 = 0 ";
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("SRS.SUPPLIER_ID", 1, stockRoomSupplier.getSupplier().getID(), 9);
                sc.addCondition("SRS.STOCKROOM_ID", 1, stockRoomSupplier.getStockroom().getID(), 9);

                buyerCode = (String)selectOneColumnGeneric(Transaction.getConnection(), sql, sc);
            }

            // fetch-loop
            while (rs.next()) {
                crtProduct = rs.getLong(17);
                crtSize = rs.getLong(18);

                if ((crtProduct != prevProduct) || (crtSize != prevSize)) {
                    srpgApparelCenter = new SrpgApparelCenter();
                    StockReservationPerGrade srg = new StockReservationPerGrade(-1);
                    // Column 13 is the processing stockroom. The lookup returns a definition with
                    // ID -1 when none exists, in which case the minimum quantity falls back to
                    // column 3, a NULL constant read as 0.
                    StockDefinitionPerItem sdi = (StockDefinitionPerItem)getStockDefinitionPerItem(rs.getLong(13), crtProduct, crtSize,false,-1);
                    sdi.setMinQtyNew(sdi.getID()>-1?sdi.getMinQtyNew():rs.getLong(3));
                    srpgApparelCenter.setStockDefinitionPerItem(sdi);
                    srpgApparelCenter.setQtyPhysicalOnStock(rs.getLong(4));
                    srpgApparelCenter.setQtyReserved(rs.getLong(5) + rs.getLong(6));
                    srg.setQtyUniqueOrdered(rs.getLong(7));
                    srg.setQtyNonUniqueOrdered(rs.getLong(8));
                    srg.setQtyUniqueOrderedDirectIssue(rs.getLong(9));
                    srg.setQtyNonUniqueOrderedDirectIssue(rs.getLong(10));

                    rs.getLong(11);

                    if (rs.wasNull()) {
                        srpgApparelCenter.setExistPurchaseOrderLine(false);
                    } else {
                        srpgApparelCenter.setExistPurchaseOrderLine(true);
                    }

                    // Supplier choice: the fixed apparel-center supplier; else the definition's
                    // default supplier when its ID is positive; else the product's supplier from
                    // column 12, loaded fully, or null when that column is NULL.
                    long id = rs.getLong(12);

                    if(stockRoomSupplier != null) {
                        srpgApparelCenter.setSupplier(stockRoomSupplier.getSupplier());
                    } else if (rs.wasNull()) {
                        srpgApparelCenter.setSupplier(sdi.getDefaultSupplier() != null && sdi.getDefaultSupplier().getID() > 0 ? sdi.getDefaultSupplier() : null);
                    } else {
                        srpgApparelCenter.setSupplier(sdi.getDefaultSupplier() != null && sdi.getDefaultSupplier().getID() > 0 ? sdi.getDefaultSupplier() : new Supplier(id));
                        genericLoadInfo(srpgApparelCenter.getSupplier());
                    }

                    id = rs.getLong(13);

                    // Without a processing stockroom the definition's stockroom is used when
                    // known, otherwise none.
                    if (rs.wasNull()) {
                        srpgApparelCenter.setStockRoom(sdi.getStockRoom() != null && sdi.getStockRoom().getID() > 0 ? sdi.getStockRoom() : null);
                    } else {
                        srpgApparelCenter.setStockRoom(new StockRoom(id));
                    }

                    srpgApparelCenter.setStockReservationPerGrade(srg);

                    srpgApparelCenter.setWorkOrder(new WorkOrder(rs.getLong(14)));

                    Date nd = rs.getDate(15);

                    if (!rs.wasNull()) {
                        srpgApparelCenter.getWorkOrder().setNeededDate(nd);
                    }

                    if (srpgApparelCenter.getWorkOrderLines() == null) {
                        srpgApparelCenter.setWorkOrderLines(new ArrayList<WorkOrderLine>());
                    }

                    WorkOrderLine wol = new WorkOrderLine(rs.getLong(16));
                    wol.setProduct(new Product(rs.getLong(17)));
                    wol.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));
                    wol.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    srpgApparelCenter.getWorkOrderLines().add(wol);

                    srpgApparelCenter.setProduct(new Product(rs.getLong(17)));

                    srpgApparelCenter.setSizeDefinition(new SizeDefinition(rs.getLong(18)));

                    srpgApparelCenter.setSumWolOrdered(rs.getLong(19));

                    srpgApparelCenter.getProduct().setCode(rs.getString(20));
                    srpgApparelCenter.getSizeDefinition().setCode(rs.getString(21));
                    srpgApparelCenter.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));

                    if(buyerCode != null) {
                        srpgApparelCenter.setBuyerCode(buyerCode);
                    } else if (srpgApparelCenter.getSupplier() != null && srpgApparelCenter.getStockRoom() != null) {
                        String sql = " SELECT SRS.BUYERCODE " +
                                     " FROM STOCKROOMSUPPLIER SRS " +
                                     " WHERE 0 = 0 ";
                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("SRS.SUPPLIER_ID", 1, srpgApparelCenter.getSupplier().getID(), 9);
                        sc.addCondition("SRS.STOCKROOM_ID", 1, srpgApparelCenter.getStockRoom().getID(), 9);

                        String s = (String)selectOneColumnGeneric(Transaction.getConnection(), sql, sc);
                        srpgApparelCenter.setBuyerCode(s);
                    }

                    // The group's first row sets the ordered figure; every further row of the same
                    // product and size adds its own open quantity.
                    srpgApparelCenter.setQtyOrdererd(rs.getLong(23));

                    srpgApparelCenter.getWorkOrder().setDeliverFrom(rs.getLong(24));
                    srpgApparelCenter.getWorkOrder().setWorkOrderNumber(rs.getLong(25));
                    srpgApparelCenter.setWorkOrderNumbersForLog(
                            (srpgApparelCenter.getWorkOrderNumbersForLog() == null ? "" : ", ") +
                            srpgApparelCenter.getWorkOrder().getWorkOrderNumber());

                    prevProduct = crtProduct;
                    prevSize = crtSize;
                    srgList.add(srpgApparelCenter);
                } else {
                    WorkOrderLine wol = new WorkOrderLine(rs.getLong(16));
                    wol.setProduct(new Product(rs.getLong(17)));
                    wol.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));
                    wol.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    srpgApparelCenter.getWorkOrderLines().add(wol);

                    // Column 23 is the open quantity of this product and size within the row's
                    // work order.
                    srpgApparelCenter.setQtyOrdererd(srpgApparelCenter.getQtyOrdererd() + rs.getLong(23));

                    if (srpgApparelCenter.getWorkOrderNumbersForLog() != null &&
                       !srpgApparelCenter.getWorkOrderNumbersForLog().contains(rs.getLong(25) + "")) {
                        srpgApparelCenter.setWorkOrderNumbersForLog(
                                srpgApparelCenter.getWorkOrderNumbersForLog() +
                                (srpgApparelCenter.getWorkOrderNumbersForLog() == null ? "" : ", ") +
                                rs.getLong(25));
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Caching is stopped even when the query fails.
            Transaction.stopCaching(cache);
            DbUtils.close(rs, stmt);
        }

        return srgList;
    }

    /**
     * Returns the grade of a reservation with new-garment flag, valuation method and code. With no
     * matching row, rs.next() is false and the first getLong throws, so the blank QualityGrade
     * created up front is returned if handle returns.
     */
    @Override
    public QualityGrade getSRGQuality(long srgID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        QualityGrade qg = new QualityGrade();
        try {
            String sqlStatement = " SELECT "                            +
                    "Q.QUALITYGRADE_ID, "            +
                    "Q.NEWGARMENT, "                 +
                    "Q.STOCKVALUATIONMETHOD, "       +
                    "Q.CODE "                        +
                    "FROM STOCKRESERVATIONPERGRADE SRG, "       +
                    "QUALITYGRADE Q "                    +
                    "WHERE SRG.QUALITYGRADE_ID = Q.QUALITYGRADE_ID "   +
                    "AND SRG.STOCKRESERVATIONPERGRADE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, srgID);
            rs = stmt.executeQuery();

            rs.next();
            qg = new QualityGrade(rs.getLong(1));
            qg.setNewGarment(rs.getString(2).equals("Y"));
            qg.setStockValuationMethod(rs.getInt(3));
            qg.setCode(rs.getString(4));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally{
            DbUtils.close(rs, stmt);
        }

        return qg;
    }


    /**
     * Per-location form of getMixedStockReservationsPerGrade, independent of the
     * STORENONUNIQUEPERLOCATION setting: each row is one picking location of a candidate
     * reservation, with location type and its description, grade description, new-garment and
     * defect flags and, with alternative sizes, the product size's standard-length flag. Filters
     * and leading sort keys are the same; the last key sorts the location quantity ascending, so
     * smaller quantities come first.
     */
    @Override
    public ArrayList getMixedStockReservationsPerGradePerLocation(long stockRoomID, long productID, long sizeID, boolean customerOwned, boolean customerRelatedLaundryOwned, long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PreparedStatement stmt2 = null;
        ResultSet rs2 = null;
        ArrayList result = new ArrayList();
        try {
            long standardSizeID=-1;
            if(hasAlternativeSize){
                ProductSize standardSize=pdProductSize.getStandardSizeForProductSize(productID, sizeID);
                if(standardSize!=null)
                    standardSizeID=standardSize.getID();
            }
            // Unlike the other variant, the reservation's own non-unique total is not selected;
            // the location's quantity is read instead.
            String sqlStatement = "select SRG.STOCKRESERVATIONPERGRADE_ID, "
                                  + "SRG.QUALITYGRADE_ID, "
                                  + "QG.CODE, "
                                  + "SRG.QTYNONUNIQUERESERVED, "
                                  + "SRG.SYSTEMUSER_ID, "
                                  + "SRG.TIMESTAMP, "
                                  + "SD.CODE, "
                                  + "SD.UNFINISHEDLENGTH, "
                                  + "SDI.CUSTOMEROWNED, "
                                  + "SDI.CUSTOMER_ID "
                                    + (workOrderLineID > -1  ? ", (select sum(WOR.QUANTITY) "
                                  + "from WORKORDERLINERESERVATION WOR "
                                  + "where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID AND WOR.STOCKTYPE = 1)"
                                  + " "
                                                    : ", 0 ")
                                   +" , CASE WHEN SDI.SIZEDEFINITION_ID = ? THEN 1 "
                                   +"            WHEN ( SDI.SIZEDEFINITION_ID IN "
                                   +"                  (SELECT SD1.SIZEDEFINITION_ID "
                                   +"                 FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD1 "
                                   +"                 WHERE ASD.SIZEDEFINITION_ID = ? "
                                   +"                 AND ASD.ALTERNATIVESIZEDEFINITION_ID = SD1.SIZEDEFINITION_ID )   ) THEN 2 "
                                     + (unfinishedSizeID > -1 ?
                                   "            WHEN SDI.SIZEDEFINITION_ID = ? THEN 3 " : "")
                                   +"            END ABSSIZE "
                                   +"  , SDI.CUSTOMEROWNED || to_char(SDI.CUSTOMER_ID) custOwnedAndNr "
                                   +"  , SQ.QTYNONUNIQUE, SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE, SRL.AREACODE, SRL.LOCATIONTYPE_ID, "
                                   + PersistenceDelegate.getCFsDescriptionSubSelect("QG.QUALITYGRADE_ID","QUALITYGRADE") + ", "
                                   + PersistenceDelegate.getCFsDescriptionSubSelect("SRL.LOCATIONTYPE_ID","LOCATIONTYPE") + ", "
                                   + "QG.NEWGARMENT, QG.DEFECTITEM ";
            sqlStatement=sqlStatement+", (select SLPP.priority "
            	              +"          from StandardLocationPerProduct SLPP "
            	              +"         where "
            	              +"           SLPP.Product_ID = SDI.Product_ID "
            	              +"           and SLPP.StockroomLocation_ID = SQ.StockroomLocation_ID "
            	              +"           and SLPP.CustomerOwned = SDI.CustomerOwned "
            	              +"           and (SLPP.Customer_ID is null or SLPP.Customer_ID = SDI.Customer_ID) "
            	              +"           and SLPP.Active = 'Y' "
            	              +"           and ((SLPP.DefinePerSize = 'N') or exists "
            	              +"                (select 1 "
            	              +"                   from StandardLocationPerSize SLPS "
            	              +"                  where SLPS.StandardLocationPerProduct_ID = "
            	              +"                        SLPP.StandardLocationPerProduct_ID "
            	              +"                    and SLPS.SizeDefinition_ID = SDI.SizeDefinition_ID))) PRIORITY ";
	    
            // Without alternative sizes the standard-length column is the constant 'N', so the
            // flag reads false.
            sqlStatement = sqlStatement + (hasAlternativeSize? ", (select ps.standardlength from productsize ps where ps.product_id=sdi.product_id and ps.sizedefinition_id=SDI.sizedefinition_id ) ": ", 'N' ");
            sqlStatement = sqlStatement + "from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, SIZEDEFINITION SD , STOCKROOMLOCATION SRL, LOCATIONTYPE LT , STOCKQUANTITY SQ ";
            sqlStatement = sqlStatement + "where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and ( SDI.SIZEDEFINITION_ID in (? "   + (unfinishedSizeID > -1 ? " , ? " : "") + ") " + (hasAlternativeSize ?
             								  			" OR " +
             											" ( SDI.SIZEDEFINITION_ID IN (  "+
             								  			" ( SELECT SD1.SIZEDEFINITION_ID " +
             								  			" FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD1"+
             								  			" WHERE ASD.SIZEDEFINITION_ID = ? "+
             								  			" AND ASD.ALTERNATIVESIZEDEFINITION_ID = SD1.SIZEDEFINITION_ID " +
             								  			"  )) OR SDI.SIZEDEFINITION_ID = ?)" : "" )  + ") and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY <= ? and (nvl(SDI.CUSTOMER_ID, 0) = 0 ";

            if (customerOwned && customerRelatedLaundryOwned) {
                sqlStatement = sqlStatement + " OR SDI.CUSTOMER_ID = ? ";
            } else if (customerOwned && !customerRelatedLaundryOwned || !customerOwned && customerRelatedLaundryOwned) {
                sqlStatement = sqlStatement + " OR (SDI.CUSTOMER_ID = ? and SDI.CUSTOMEROWNED = ?) ";
            }
            sqlStatement = sqlStatement + ") ";
            sqlStatement = sqlStatement + "AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID AND LT.PICKINGLOCATION = 'Y' ";
            sqlStatement = sqlStatement + "AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ";
            sqlStatement = sqlStatement + "ORDER BY custOwnedAndNr desc, absSize, PRIORITY asc, QG.PRIORITY desc, SQ.QTYNONUNIQUE ";
            stmt = con.prepareStatement(sqlStatement);
            // The two description sub-selects follow the CASE in the SELECT list, so the language
            // ID is bound twice between the unfinished size and the stockroom.
            int index = 1;
            if (workOrderLineID > -1) stmt.setLong(index++, workOrderLineID);
            stmt.setLong(index++, sizeID);
            stmt.setLong(index++, sizeID);
            if (unfinishedSizeID > -1) {
                stmt.setLong(index++, unfinishedSizeID);
            }
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, stockRoomID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeID);
            if (unfinishedSizeID > -1) {
                stmt.setLong(index++, unfinishedSizeID);
            }
            if(hasAlternativeSize){
            	stmt.setLong(index++, sizeID);
            	stmt.setLong(index++, standardSizeID);
            }
            stmt.setInt(index++, priorityGrade);
            if (customerOwned || customerRelatedLaundryOwned) {
                stmt.setLong(index++, customerID);
            }
            if (customerOwned && !customerRelatedLaundryOwned) {
                stmt.setString(index++, "Y");
            } else if (!customerOwned && customerRelatedLaundryOwned) {
                stmt.setString(index++, "N");
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                int idx = 1;
                StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(idx++));
                srg.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
                srg.getQualityGrade().setCode(rs.getString(idx++));
                srg.setQtyNonUniqueReserved(rs.getLong(idx++));
                srg.setSystemUserID(rs.getLong(idx++));
                srg.setTimestamp(rs.getTimestamp(idx++));
                srg.setStockDefinitionPerItem(new StockDefinitionPerItem());
                srg.getStockDefinitionPerItem().setSizeDefinition(new SizeDefinition());
                srg.getStockDefinitionPerItem().getSizeDefinition().setCode(rs.getString(idx++));
                srg.getStockDefinitionPerItem().getSizeDefinition().setUnfinishedLength(rs.getString(idx++).equals("Y"));
                srg.getStockDefinitionPerItem().setCustomerOwned(rs.getString(idx++).equals("Y"));
                long idCustomer = rs.getLong(idx++);
                if (rs.wasNull()) srg.getStockDefinitionPerItem().setCustomer(null);
                else
                    srg.getStockDefinitionPerItem().setCustomer(new Customer(idCustomer));
                if (workOrderLineID > -1) {
                    srg.getStockDefinitionPerItem().setSystemUserID(rs.getLong(idx++));
                } else {
                    srg.getStockDefinitionPerItem().setSystemUserID(0);
                    idx++;
                }
               	srg.setAlternativeSize(rs.getInt(idx++)==2?true:false); // 1 =  same size, 2 = alternative size, 3 = unfinished
                idx++; // skip custOwnedAndNr, it is only used for sorting
                StockRoomLocation firstLocation = null;
                srg.setQtyNonUnique(rs.getLong(idx++));
                firstLocation = new StockRoomLocation(rs.getLong(idx++));
                firstLocation.setRowCode(rs.getString(idx++));
                firstLocation.setLocationCode(rs.getString(idx++));
                firstLocation.setAreaCode(rs.getString(idx++));
                firstLocation.setLocationType(new LocationType(rs.getLong(idx++)));
                // Every row has a location, because STOCKQUANTITY and STOCKROOMLOCATION are
                // inner-joined.
                srg.setFirstLocation(firstLocation);
                DescriptionObject dobj1 = new DescriptionObject();
                dobj1.setDescription(rs.getString(idx++));
                dobj1.setLanguage(getSession().getCurrentLanguage());
                srg.getQualityGrade().addDescription(dobj1);
                DescriptionObject dobj2 = new DescriptionObject();
                dobj2.setDescription(rs.getString(idx++));
                dobj2.setLanguage(getSession().getCurrentLanguage());
                firstLocation.getLocationType().addDescription(dobj2);
                srg.getQualityGrade().setNewGarment("Y".equals(rs.getString(idx++)));
                srg.getQualityGrade().setDefectItem("Y".equals(rs.getString(idx++)));
                // A missing standard-location priority becomes 1000, as in the non-location
                // variant.
                int priority = rs.getInt(idx++);
                if(rs.wasNull())
                	priority=1000;
                srg.setPriority(priority);
                srg.setStandardLength("Y".equals(rs.getString(idx++)));
                result.add(srg);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // If handle returns, null is returned rather than a partial list.
            return null;
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (rs2 != null) rs2.close();
                if (stmt2 != null) stmt2.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }    

    @Override
    public SizeDefinition getSRGSize(long srgID) throws ServerArchipelException {
        // Returns the size of a reservation's stock definition with its unfinished-length flag, or
        // null when no row matches, after the failed read has been passed to handle.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SizeDefinition sz = null;
        try {
            String sqlStatement = "SELECT SDI.SIZEDEFINITION_ID, SZ.UNFINISHEDLENGTH FROM STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, SIZEDEFINITION SZ WHERE SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID AND SDI.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID AND SRG.STOCKRESERVATIONPERGRADE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, srgID);
            rs = stmt.executeQuery();
            rs.next();
            sz = new SizeDefinition(rs.getLong(1));
            sz.setUnfinishedLength(rs.getString(2).equals("Y"));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return sz;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sz;
    }

    /**
     * Loads the stock definition for a stockroom, product, size, ownership and customer, with its
     * default supplier fully loaded through genericLoadInfo. The inner join to SUPPLIER means a
     * definition whose default supplier has no SUPPLIER row is not found. When nothing is found
     * the result is a StockDefinitionPerItem with ID -1, which
     * getStockReservationPerGradeForPickedOrdersAC tests with getID() > -1.
     */
    public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " SELECT sdi.stockdefinitionperitem_id,\n" +
                                  "       sdi.stockroom_id,\n" +
                                  "       sdi.product_id,\n" +
                                  "       sdi.sizedefinition_id,\n" +
                                  "       sdi.customer_id,\n" +
                                  "       sdi.customerowned,\n" +
                                  "       sdi.minqtynew,\n" +
                                  "       sdi.minqtyused,\n" +
                                  "       sdi.maxqtynew,\n" +
                                  "       sdi.maxqtyused,\n" +
                                  "       sdi.systemuser_id,\n" +
                                  "       sdi.timestamp,\n" +
                                  "       sdi.defaultsupplier_id,\n" +
                                  "       SUP.SUPPLIERTYPE" +
                                  " FROM STOCKDEFINITIONPERITEM SDI, SUPPLIER SUP " +
                                  " WHERE " +
                                  "  SDI.STOCKROOM_ID = ? AND  SDI.PRODUCT_ID = ? AND  SDI.SIZEDEFINITION_ID = ?  AND SDI.CUSTOMEROWNED = ? " +
                                  " AND SDI.DEFAULTSUPPLIER_ID = SUP.SUPPLIER_ID";
            // A positive customerID selects that customer; otherwise only definitions without
            // customer (NULL or 0) match.
            if (customerID > 0) {
                sqlStatement = sqlStatement + " AND SDI.CUSTOMER_ID = ? ";
            } else {
                sqlStatement = sqlStatement + " AND NVL(SDI.CUSTOMER_ID, 0) = 0 ";
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setString(4, customerOwned ? "Y" : "N");
            if (customerID > 0) {
                stmt.setLong(5, customerID);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                int index = 1;
                StockDefinitionPerItem stockdefinitionperitem = new StockDefinitionPerItem(rs.getLong(index++));
                long idValue = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockdefinitionperitem.setStockRoom(null);
                } else {
                    stockdefinitionperitem.setStockRoom(new StockRoom(idValue));
                }
                idValue = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockdefinitionperitem.setProduct(null);
                } else {
                    stockdefinitionperitem.setProduct(new Product(idValue));
                }
                idValue = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockdefinitionperitem.setSizeDefinition(null);
                } else {
                    stockdefinitionperitem.setSizeDefinition(new SizeDefinition(idValue));
                }
                idValue = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockdefinitionperitem.setCustomer(null);
                } else {
                    stockdefinitionperitem.setCustomer(new Customer(idValue));
                }
                stockdefinitionperitem.setCustomerOwned("Y".equals(rs.getString(index++)));
                stockdefinitionperitem.setMinQtyNew(rs.getLong(index++));
                stockdefinitionperitem.setMinQtyUsed(rs.getLong(index++));
                stockdefinitionperitem.setMaxQtyNew(rs.getLong(index++));
                stockdefinitionperitem.setMaxQtyUsed(rs.getLong(index++));
                stockdefinitionperitem.setSystemUserID(rs.getLong(index++));
                stockdefinitionperitem.setTimestamp(rs.getTimestamp(index++));
                stockdefinitionperitem.setDefaultSupplier(new Supplier(rs.getLong(index++)));
                stockdefinitionperitem.getDefaultSupplier().setSupplierType(rs.getInt(index++));
                genericLoadInfo(stockdefinitionperitem.getDefaultSupplier());
                return stockdefinitionperitem;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return new StockDefinitionPerItem(-1L);
    }


	/**
	 * Returns the IDs of stock definitions in one stockroom whose stock position is below the
	 * minimum, for external purchasing. The inner query groups each definition's reservations by
	 * new versus used grade and sums reserved, ordered and physical quantities, physical only at
	 * locations used for purchase-requisition calculation; the outer query filters on the balance.
	 * For each listed definition it also ensures reservations exist for the highest-priority new
	 * and used grades.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public ArrayList getSDIListForPurchasingExternal(int supplierType, long stockRoomID, int genPurchaseReqForGrades,
			int purchaseType, boolean slowMovers, SelectionCriteria sc, boolean isReservationsOnly) throws ServerArchipelException  {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList sdiList = new ArrayList();

		// Only filterProductID is read from sc, and it stays in sc.
		long productID = -1;
		
		SelectionCriteria.ConditionObject co = sc.getConditionForField("filterProductID");
		if (co!=null) {
			productID = (Long)co.value;
		}
		
		// purchaseType 0 requires a STOCKROOMSUPPLIER link and a supplier product covering the
		// product and size; purchaseType 1 requires the same item to be defined in another
		// internal supplying stockroom, and slowMovers narrows that to items whose consumption
		// ranking there is 1. Purchase order lines count as ordered when their header has status
		// code '05', the same stockroom, no customer and a priority below the bound limit.
		try {
			long firstQgIDNew = pdQualityGrade.getQualityGradeForHighPriority(true, false, false).getID();
			long firstQgIDUsed = pdQualityGrade.getQualityGradeForHighPriority(false, false, false).getID();
			

			// The two CASE columns give the lowest new-grade and used-grade ID among the
			// definition's reservations, or NULL when the matching minimum quantity is not
			// positive or no such reservation exists. They depend only on the definition, so
			// DISTINCT collapses its new and used groups into one row.
			String sqlStatement = 
				" SELECT DISTINCT SDI_ID," + 
				"                 case" + 
				"                   when MINQTYNEW > 0 Then" + 
				"                    (select min(minsrgnew.qualitygrade_id)" + 
				"                       from STOCKRESERVATIONPERGRADE minsrgnew," + 
				"                            qualitygrade             minqgnew" + 
				"                      where minsrgnew.stockdefinitionperitem_id = SDI_ID" + 
				"                        and minqgnew.newgarment = 'Y'" + 
				"                        and minsrgnew.qualitygrade_id =" + 
				"                            minqgnew.qualitygrade_id)" + 
				"                   else" + 
				"                    null" + 
				"                 end if,  \t\t\t\t\t\t\t case" +
				"                   when MINQTYUSED > 0 Then" + 
				"                                       (select min(minsrgnew.qualitygrade_id)" + 
				"                       from STOCKRESERVATIONPERGRADE minsrgnew," + 
				"                            qualitygrade             minqgnew" + 
				"                      where minsrgnew.stockdefinitionperitem_id = SDI_ID" + 
				"                        and minqgnew.newgarment = 'N'" + 
				"                        and minsrgnew.qualitygrade_id =" + 
				"                            minqgnew.qualitygrade_id)" + 
				"                   else" + 
				"                    null" + 
				"                 end if" +			
				"   FROM (" +			
				"                    SELECT" + 
				"           P.CODE                         PCODE," + 
				"           SD.CODE                        SDCODE," + 
				"           SDPI.STOCKDEFINITIONPERITEM_ID SDI_ID," + 
				"           SDPI.STOCKROOM_ID," + 
				"           SDPI.DEFAULTSUPPLIER_ID," + 
				"           SDPI.MINQTYNEW , SDPI.MINQTYUSED," + 
				"           SDPI.CUSTOMER_ID," + 
				"           SDPI.PRODUCT_ID," + 
				"           SDPI.SIZEDEFINITION_ID," + 
				"           QG.NEWGARMENT," + 
				"                      MIN(QG.QUALITYGRADE_ID)," + 
				"                      SUM(SRPG.QTYUNIQUERESERVED) SRG_QTYUNIQUERESERVED," + 
				"           SUM(SRPG.QTYNONUNIQUERESERVED) SRG_QTYNONUNIQUERESERVED," + 
				"           SUM(SRPG.QTYUNIQUEWIITHMODIFRESERVED) SRG_QTYUNIQUEMODIFRESERVED," + 
				"           SUM(SRPG.QTYNONUNIQUE) SRG_QTYNONUNIQUE," + 
				"           SUM(SRPG.QTYUNIQUEORDERED) SRG_QTYUNIQUEORDERED," + 
				"           SUM(SRPG.QTYNONUNIQUEORDERED) SRG_QTYNONUNIQUEORDERED," + 
				"           SUM(SRPG.QTYUNIQUEORDEREDDIRECTISSUE) SRG_QTYUNIQUEORDDIRECTISSUE," + 
				"           SUM(SRPG.QTYNONUNIQUEORDEREDDIRECTISSUE) SRG_QTYNUORDERDIRECTISSUE," + 
				"                   NVL( (SELECT SUM(A.QTYUNIQUE)" + 
				"              FROM STOCKQUANTITY            A," + 
				"                   STOCKRESERVATIONPERGRADE B," + 
				"                   QUALITYGRADE             QGSQ," + 
				"                   STOCKROOMLOCATION        SRL," + 
				"                   LOCATIONTYPE             L" + 
				"             WHERE A.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID" + 
				"               AND SRL.LOCATIONTYPE_ID = L.LOCATIONTYPE_ID" + 
				"               AND L.USEFORPURCHREQCALCULATION = 1" + 
				"               AND A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID" + 
				"               AND B.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID" + 
				"               AND QGSQ.QUALITYGRADE_ID = B.QUALITYGRADE_ID" + 
				"               AND QGSQ.NEWGARMENT = QG.NEWGARMENT), 0) SUM_SQ_UNIQUE," + 
				"                   NVL( (SELECT SUM(A.QTYNONUNIQUE)" + 
				"              FROM STOCKQUANTITY            A," + 
				"                   STOCKRESERVATIONPERGRADE B," + 
				"                   QUALITYGRADE             QGSQ," + 
				"                   STOCKROOMLOCATION        SRL," + 
				"                   LOCATIONTYPE             L" + 
				"             WHERE A.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID" + 
				"               AND SRL.LOCATIONTYPE_ID = L.LOCATIONTYPE_ID" + 
				"               AND L.USEFORPURCHREQCALCULATION = 1" + 
				"               AND A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID" + 
				"               AND B.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID" + 
				"               AND QGSQ.QUALITYGRADE_ID = B.QUALITYGRADE_ID" + 
				"               AND QGSQ.NEWGARMENT = QG.NEWGARMENT), 0) SUM_SQ_NONUNIQUE," + 
				"           NVL((SELECT SUM(A.QUANTITYORDERED - A.QUANTITYORDEREDDIRECTISSUE)" + 
				"                 FROM PURCHASEORDERLINE A, PURCHASEORDERHEADER, STATUS S, STOCKDEFINITIONPERITEM   AA" + 
				"                WHERE A.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID  " +
				"\t\t\t\t\t\t\tAND AA.STOCKDEFINITIONPERITEM_ID=SDPI.STOCKDEFINITIONPERITEM_ID  " +
				"\t\t\t\t\t\t\tAND A.PRODUCT_LINK_ID = AA.PRODUCT_ID" + 
				"                AND A.SIZEDEFINITION_LINK_ID = AA.SIZEDEFINITION_ID" + 
				"                AND PURCHASEORDERHEADER.STOCKROOM_ID = AA.STOCKROOM_ID" + 
				"                  AND PURCHASEORDERHEADER.STATUS_ID = S.STATUS_ID" + 
				"                  AND S.STATUSTYPE = 'PO'" + 
				"                  AND S.CODE = '05'" + 
				"                  AND PURCHASEORDERHEADER.PRIORITY < ?" + 
				"                   AND PURCHASEORDERHEADER.CUSTOMER_LINK_ID IS NULL)," + 
				"               0) SUM_POL_ORDERED" + 
				"                    FROM STOCKDEFINITIONPERITEM   SDPI," + 
				"                 STOCKRESERVATIONPERGRADE SRPG," + 
				"                 QUALITYGRADE             QG," + 
				"                 SUPPLIER                 SDPIS," +  
				"                 PRODUCT                  P," +
				"                 SIZEDEFINITION           SD " + 
				(purchaseType == 0 ? ", STOCKROOMSUPPLIER SRSU" : "") +
				"         WHERE SDPI.STOCKDEFINITIONPERITEM_ID =" + 
				"                SRPG.STOCKDEFINITIONPERITEM_ID" + 
				"            AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID" + 		
				"            AND SDPI.DEFAULTSUPPLIER_ID = SDPIS.SUPPLIER_ID " +
					(supplierType > -1 || purchaseType == 0 ?  "           AND SDPIS.SUPPLIERTYPE = ?  " : " " ) +
				"           AND P.PRODUCT_ID = SDPI.PRODUCT_ID" +                 
				"            AND SD.SIZEDEFINITION_ID = SDPI.SIZEDEFINITION_ID" + 	
				"            AND SDPI.STOCKROOM_ID = ? " + 
				(purchaseType == 0 
					? " AND SRSU.STOCKROOM_ID = SDPI.STOCKROOM_ID AND SRSU.SUPPLIER_ID = SDPI.DEFAULTSUPPLIER_ID" +						
						"            AND exists (select 1" +
						" from SUPPLIERPRODUCT SUPP, PRODUCTSIZEPERSUPPRODUCT PSPSUP" +
						" where SUPP.SUPPLIER_ID = SDPI.DEFAULTSUPPLIER_ID" +
						"            AND PSPSUP.SUPPLIERPRODUCT_ID = SUPP.SUPPLIERPRODUCT_ID" +
						" AND PSPSUP.PRODUCT_ID = SDPI.PRODUCT_ID" +
						" AND PSPSUP.SIZEDEFINITION_ID = SDPI.SIZEDEFINITION_ID" +
						")" 
					: "") +
				(purchaseType == 1
					? " AND EXISTS (select 1 from stockdefinitionperitem sdi, stockroom sr, supplier su, stockroomsupplier srsu " +
					  " where srsu.stockroom_id = SDPI.STOCKROOM_ID " +
					  " and srsu.supplier_id = su.supplier_id " +
					  " and su.suppliertype = 1 " +
					  " and su.supplyingstockroom_id = sr.stockroom_id " +
					  " and sr.internalsupplier = 'Y' "+
					  " and sdi.stockroom_id = sr.stockroom_id " + 
					  " and sdi.product_id = SDPI.PRODUCT_ID " +
					  " and sdi.sizedefinition_id = SDPI.SIZEDEFINITION_ID " + 
					  " and sdi.customerowned = SDPI.customerowned " +
					  " and nvl(sdi.customer_id, 0) = nvl(SDPI.customer_id, 0) " +
					  (slowMovers? " and sdi.productconsumptionranking = 1 " : "") +
					  " and sdi.stockroom_id != SDPI.STOCKROOM_ID)"
					: "") +
				(productID > 0 ? "   and p.product_id=? " : " ") + // filter on a single product
				"GROUP BY SDPI.STOCKDEFINITIONPERITEM_ID," + 
				"                    SDPI.STOCKROOM_ID," + 
				"                    SDPI.DEFAULTSUPPLIER_ID," + 
				"                    SDPI.CUSTOMER_ID," +
				"                                        SDPI.PRODUCT_ID," + 
				"                    SDPI.SIZEDEFINITION_ID," + 
				"                    P.CODE," + 
				"                    SD.CODE," +  
				"                     SDPI.MINQTYNEW, SDPI.MINQTYUSED," +
				"                    QG.NEWGARMENT" +
				"          ORDER BY SDPI.STOCKROOM_ID," + 
				"                    SDPI.DEFAULTSUPPLIER_ID," + 
				"                    SDPI.PRODUCT_ID," + 
				"                    SDPI.SIZEDEFINITION_ID)" +
				"   WHERE 0 = 0  ";
			// isReservationsOnly lists only definitions whose physical stock is below their
			// reservations, for example 4 on stock and 6 reserved. Otherwise ordered quantities
			// are added and the result is compared with the minimum: physical 8, reserved 5 and
			// ordered 2 give 5, which is listed when the minimum is 10.
			if(isReservationsOnly)
			{
				sqlStatement += ""+				
				"   AND ((SUM_SQ_UNIQUE + SUM_SQ_NONUNIQUE) /* =PHYSICAL */" +
				"        - (SRG_QTYUNIQUERESERVED + SRG_QTYNONUNIQUERESERVED) /* = RESERVED */" +
				"        ) <  0 ";
			}
			else
			{
				// With genPurchaseReqForGrades 1 the new and used groups are compared with their
				// own minima; otherwise both with the new-garment minimum.
				sqlStatement += ""+				
				"   AND (SUM_SQ_UNIQUE + SUM_SQ_NONUNIQUE) /* =PHYSICAL */" +
				"        - (SRG_QTYUNIQUERESERVED + SRG_QTYNONUNIQUERESERVED) /* = RESERVED */" +
				"        + (SRG_QTYUNIQUEORDERED + SRG_QTYNONUNIQUEORDERED -" +
				"        SRG_QTYUNIQUEORDDIRECTISSUE - SRG_QTYNUORDERDIRECTISSUE +" +
				"        SUM_POL_ORDERED /* = ORDERED */" +
				"        ) <  " +
				(genPurchaseReqForGrades == 1 
					? " decode (NEWGARMENT, 'Y', Minqtynew, 'N', Minqtyused) " : "Minqtynew") ;
			}
			stmt = con.prepareStatement(sqlStatement);	
			
			// Bound in text order: the purchase-order priority limit 3, the supplier type, the
			// stockroom and the product.
			int idx = 1;
			stmt.setLong(idx++, 3L); // purchase order priority limit
			if(supplierType > -1) stmt.setInt(idx++, supplierType);
			stmt.setLong(idx++, stockRoomID);
			if(productID > 0) stmt.setLong(idx++, productID);
			rs = stmt.executeQuery();
			
			// Each row adds one ID; a NULL in column 2 or 3 makes the service create or fetch the
			// reservation of the top-priority grade of that kind.
			while(rs.next()){
				long sdiID = rs.getLong(1); 
				sdiList.add(rs.getLong(1));
				rs.getLong(2);
				if(rs.wasNull()){ // No new-garment grade picked: create or get the reservation for the first new grade.
					stockRoomService.createOrGetStockReservationPerGrade(sdiID, firstQgIDNew, true);
				}
				rs.getLong(3);
				if(rs.wasNull()){ // No used-garment grade picked: create or get the reservation for the first used grade.
					stockRoomService.createOrGetStockReservationPerGrade(sdiID, firstQgIDUsed, true);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	
		
		return sdiList;
	}


	/**
	 * Internal-purchasing counterpart of getSDIListForPurchasingExternal, evaluated per
	 * reservation rather than per grade group. For each reservation, physical and reserved sums
	 * cover the definition's reservations whose grade priority is at most the row's, and the
	 * ordered figure combines the reservation's own open orders with purchase order lines and
	 * purchase requests. Missing top-priority new and used reservations are created as in the
	 * external variant.
	 */
	public ArrayList getSDIListForPurchasingInternal( int supplierType, long stockRoomID, int genPurchaseReqForGrades, int purchaseType, SelectionCriteria sc ) throws ServerArchipelException {
		Connection 				con                				= Transaction.getConnection();
		PreparedStatement       stmt               				= null;
        ResultSet               rs                 				= null;
        ArrayList 				sdiList 						= new ArrayList();
        long 					productID 						= -1;
        
        // Only filterProductID is read from sc, and it stays in sc.
        SelectionCriteria.ConditionObject co 						= sc.getConditionForField( "filterProductID" );
        if ( co != null ) {
        	productID 			    = ( (Long) co.value ).longValue();
        }
        
		try {
			long 					statusPO_WaitingForApproval 	= AppServer.getInstance().getStatusID( "PO", "05", getSession().getLocale() );
			long 					statusPOCompleted 				= AppServer.getInstance().getStatusID( "PO", "40", getSession().getLocale() );
			long 					statusPOCancelled 				= AppServer.getInstance().getStatusID( "PO", "50", getSession().getLocale() );
			
			long 					firstQgIDNew					= this.pdQualityGrade.getQualityGradeForHighPriority( true,  false, false ).getID();
			long 					firstQgIDUsed					= this.pdQualityGrade.getQualityGradeForHighPriority( false, false, false ).getID();
			
			// stock items whose physical minus reserved plus ordered quantity is below the minimum quantity
			String 					sqlStatement 				    = "SELECT DISTINCT "
				   +  "                SDI_ID, "
				   +  "                case "
				   +  "                  when MINQTYNEW > 0 Then "
				   +  "                   (select min(minsrgnew.qualitygrade_id) "
				   +  "                      from STOCKRESERVATIONPERGRADE minsrgnew, "
				   +  "                           qualitygrade             minqgnew "
				   +  "                     where minsrgnew.stockdefinitionperitem_id = SDI_ID "
				   +  "                       and minqgnew.newgarment = 'Y' "
				   +  "                       and minsrgnew.qualitygrade_id = "
				   +  "                           minqgnew.qualitygrade_id) "
				   +  "                  else "
				   +  "                   null "
				   +  "                end if, "
				   +  "                case "
				   +  "                  when MINQTYUSED > 0 Then "
				   +  "                                      (select min(minsrgnew.qualitygrade_id) "
				   +  "                      from STOCKRESERVATIONPERGRADE minsrgnew, "
				   +  "                           qualitygrade             minqgnew "
				   +  "                     where minsrgnew.stockdefinitionperitem_id = SDI_ID "
				   +  "                       and minqgnew.newgarment = 'N' "
				   +  "                       and minsrgnew.qualitygrade_id = "
				   +  "                           minqgnew.qualitygrade_id) "
				   +  "                  else "
				   +  "                  null "
				   +  "                end if "

				   +  "  FROM ( "
				   +  "                 SELECT "
				   +  "                   P.CODE                         PCODE, "
				   +  "          SD.CODE                        SDCODE, "
				   +  "          SDPI.STOCKDEFINITIONPERITEM_ID SDI_ID, "
				   +  "          SDPI.STOCKROOM_ID, "
				   +  "          SDPI.DEFAULTSUPPLIER_ID, "
				   +  "          SDPI.MINQTYNEW, SDPI.MINQTYUSED, "
				   +  "          SDPI.CUSTOMER_ID, "
				   +  "          SDPI.PRODUCT_ID, "
				   +  "          SDPI.SIZEDEFINITION_ID, "
				   +  "          QG.NEWGARMENT, "
				   +  "                     "
				   +  "          SRPG.QTYUNIQUERESERVED \n"
				   +  "          ,	SRPG.QTYNONUNIQUERESERVED \n"
				   +  "          ,	SRPG.QTYUNIQUEWIITHMODIFRESERVED \n"
				   +  "          ,	SRPG.QTYNONUNIQUE \n"
				   +  "          ,	SRPG.QTYUNIQUEORDERED \n"
				   +  "          ,	SRPG.QTYNONUNIQUEORDERED \n"
				   +  "          ,	SRPG.QTYUNIQUEORDEREDDIRECTISSUE \n"
				   +  "          ,	SRPG.QTYNONUNIQUEORDEREDDIRECTISSUE,  "
				   + 	(this.isStoreNonUniquePerLocation() ?
								" (select SUM(SQ.QTYNONUNIQUE + SQ.QTYUNIQUE)/* IF NONUNIQUEPERLOCATION */ " 
								:
								"          (select SUM(SRPG.QTYNONUNIQUE + SQ.QTYUNIQUE) /* ELSE */ "
						)
				   +  "          from STOCKRESERVATIONPERGRADE SRG, "
				   +  "               STOCKDEFINITIONPERITEM   SDI, "
				   +  "               QUALITYGRADE             QG_PHYSICAL, "
				   +  "               STOCKQUANTITY            SQ "
				   +  "         where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
				   +  "           and SDI.STOCKDEFINITIONPERITEM_ID = SDPI.Stockdefinitionperitem_Id "
				   +  "           and SRG.QUALITYGRADE_ID = QG_PHYSICAL.QUALITYGRADE_ID "
				   +  "           and QG_PHYSICAL.PRIORITY <= QG.PRIORITY "
				   +  "           AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID) QTY_PHYSICAL "
				   +  "                                   , NVL( (select sum(SRG.QtyUniqueReserved + SRG.QtyNonUniqueReserved) "
				   +  "              from STOCKRESERVATIONPERGRADE SRG, "
				   +  "                   STOCKDEFINITIONPERITEM   SDI, "
				   +  "                   QUALITYGRADE             QG_RESERVED "
				   +  "             where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
				   +  "               and SDI.STOCKDEFINITIONPERITEM_ID = SDPI.Stockdefinitionperitem_Id "
				   +  "               and SRG.QUALITYGRADE_ID = QG_RESERVED.QUALITYGRADE_ID "
				   +  "               and QG_RESERVED.PRIORITY <=  QG.PRIORITY), 0) QTY_RESERVED "
				   +  "                        , SRPG.QtyUniqueOrdered + SRPG.QtyNonUniqueOrdered -\n" +
                      "                SRPG.QtyUniqueOrderedDirectIssue -\n" +
                      "                SRPG.QtyNonUniqueOrderedDirectIssue +\n" +
                      "                nvl((SELECT SUM(A.QUANTITYORDERED -\n" +
                      "                               A.QUANTITYORDEREDDIRECTISSUE)\n" +
                      "                      FROM PURCHASEORDERLINE A, PURCHASEORDERHEADER\n" +
                      "                     WHERE A.PURCHASEORDERHEADER_ID =\n" +
                      "                           PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID\n" +
                      "                       AND A.PRODUCT_LINK_ID = sdpi.product_id\n" +
                      "                       AND A.SIZEDEFINITION_LINK_ID = sdpi.sizedefinition_id\n" +
                      "                       AND PURCHASEORDERHEADER.STATUS_ID = ?\n" +
                      "                       AND PURCHASEORDERHEADER.STOCKROOM_ID =\n" +
                      "                           sdpi.stockroom_id\n" +
                      "                       AND PURCHASEORDERHEADER.PRIORITY < ? /* PRIORITY_DIRECT_ORDERS */\n" +
                      "                       AND nvl(PURCHASEORDERHEADER.CUSTOMER_LINK_ID, 0) =\n" +
                      "                           nvl(SDPI.Stockroom_Id, 0)),\n" +
                      "                    0) +\n" +
                      "               \n" +
                      "                nvl((SELECT SUM(greatest(NVL(POL.QuantityOrdered -\n" +
                      "                                            POL.QuantityOrderedDirectIssue -\n" +
                      "                                            POL.QuantityReceived -\n" +
                      "                                            POL.QuantityReceivedDirectIssue -\n" +
                      "                                            POL.QuantityCancelled,\n" +
                      "                                            0),\n" +
                      "                                        0))\n" +
                      "                      FROM PURCHASEORDERLINE   POL,\n" +
                      "                           PURCHASEORDERHEADER POH,\n" +
                      "                           QUALITYGRADE        QG_POL_ORDERED\n" +
                      "                     WHERE POL.PURCHASEORDERHEADER_ID =\n" +
                      "                           POH.PURCHASEORDERHEADER_ID\n" +
                      "                       AND POL.PRODUCT_LINK_ID = sdpi.product_id\n" +
                      "                       AND POL.SIZEDEFINITION_LINK_ID =\n" +
                      "                           sdpi.sizedefinition_id\n" +
                      "                       AND POL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID\n" +
                      "                       AND QG_POL_ORDERED.PRIORITY < QG.PRIORITY\n" +
                      "                       AND poh.status_id  not in (?, ?) /* COMPLETED, CANCELLED */\n" +
                      "                       AND POH.STOCKROOM_ID = sdpi.stockroom_id\n" +
                      "                       AND POH.PRIORITY < ? /* PRIORITY_DIRECT_ORDERS */\n" +
                      "                       AND nvl(POH.CUSTOMER_LINK_ID, 0) =\n" +
                      "                           nvl(SDPI.Stockroom_Id, 0)),\n" +
                      "                    0)\n" +
                      "               \n" +
                      "                +\n" +
                      "               \n" +
                      "                nvl((SELECT SUM(PR.QuantityToOrder)\n" +
                      "                      FROM PURCHASEREQUEST PR, QUALITYGRADE QG_PR\n" +
                      "                     WHERE PR.PRODUCT_ID = sdpi.product_id\n" +
                      "                       AND PR.SIZEDEFINITION_ID = sdpi.sizedefinition_id\n" +
                      "                       AND PR.STOCKROOM_ID = sdpi.stockroom_id\n" +
                      "                       AND PR.REQUESTEDGRADE_ID = QG_PR.QUALITYGRADE_ID\n" +
                      "                       AND QG_PR.PRIORITY < QG.PRIORITY\n" +
                      "                       AND PR.PRIORITY < ? /* PRIORITY_DIRECT_ORDERS */\n" +
                      "                       AND PR.CUSTOMER_ID IS NULL),\n" +
                      "                    0) QTY_ORDERED "
				   +  "                   FROM STOCKDEFINITIONPERITEM   SDPI, "
				   +  "                STOCKRESERVATIONPERGRADE SRPG, "
				   +  "                QUALITYGRADE             QG, "
				   +  "                SUPPLIER                 SDPIS, "
				   +  "                PRODUCT                  P, "
				   +  "                SIZEDEFINITION           SD, "
				   +  "                PRODUCTSIZE                  PS "
							
				   +  "         WHERE SDPI.STOCKDEFINITIONPERITEM_ID = "
				   +  "               SRPG.STOCKDEFINITIONPERITEM_ID "
				   +  "           AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID "
				   +  "           AND SDPI.DEFAULTSUPPLIER_ID = SDPIS.SUPPLIER_ID "
				   + ( ( supplierType > -1 ) ? // IF SUPPLIER TYPE IS SPECIFIED INSERT A CONDITION FOR IT
						   "           AND SDPIS.SUPPLIERTYPE = ?  " : " ")
				   + ( ( purchaseType == 1 ) ? 
						   " AND EXISTS (select 1 from stockdefinitionperitem sdi, stockroom sr, supplier su, stockroomsupplier srsu "
				         + " where srsu.stockroom_id = SDPI.STOCKROOM_ID "
				         + " and srsu.supplier_id = su.supplier_id "
				         + " and su.suppliertype = 1 "
				         + " and su.supplyingstockroom_id = sr.stockroom_id "
				         + " and sr.internalsupplier = 'Y' "
				         + " and sdi.stockroom_id = sr.stockroom_id "
				         + " and sdi.product_id = SDPI.PRODUCT_ID "
				         + " and sdi.sizedefinition_id = SDPI.SIZEDEFINITION_ID "
				         + " and sdi.customerowned = SDPI.customerowned "
				         + " and nvl(sdi.customer_id, 0) = nvl(SDPI.customer_id, 0) "
				         + " and sdi.stockroom_id != SDPI.STOCKROOM_ID)" :
				         "")
				         
				   +  "           AND P.PRODUCT_ID = SDPI.PRODUCT_ID "
				   +  "           AND SD.SIZEDEFINITION_ID = SDPI.SIZEDEFINITION_ID "
				   +  "           and PS.PRODUCT_ID = P.PRODUCT_ID "
				   +  "           and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
				   +  " AND SDPI.STOCKROOM_ID = ? "
				   + (productID > 0 ? 
						   "   and p.product_id=? " : " ")
				   +  "                   ORDER BY SDPI.STOCKROOM_ID, "
				   +  "                    SDPI.DEFAULTSUPPLIER_ID, "
				   +  "                    SDPI.PRODUCT_ID, "
				   +  "                    SDPI.SIZEDEFINITION_ID    "
				   +  "                                                                             	) " +
							 										" WHERE 0 = 0 "
							+  "    AND  nvl(QTY_PHYSICAL, 0) /* =PHYSICAL */ "
							+  "       -  nvl(QTY_RESERVED, 0) /* = RESERVED */ "
							+  "       +  nvl(QTY_ORDERED, 0) /* = ORDERED*/  "
							+  "        <  "
							;
			
			// Threshold as in the external variant: per-kind minima when genPurchaseReqForGrades
			// is 1, otherwise MINQTYNEW.
			sqlStatement                    += ( ( genPurchaseReqForGrades == 1 ) ? " decode (NEWGARMENT, 'Y', Minqtynew, 'N', Minqtyused) " : "Minqtynew" );
			
			stmt 												= con.prepareStatement( sqlStatement );
    		
			{	int   idx = 1;

				stmt.setLong(           idx++,                                          statusPO_WaitingForApproval );  // PO ORDERED   STATUS = WAITING FOR APPROVAL
				stmt.setLong(           idx++,                                                                    3 );  // PO ORDERED   PRIORITY_DIRECT_ORDERS
				stmt.setLong(           idx++,                                                     statusPOCompleted );  // PO ON ORDERS STATUS = COMPLETED
				stmt.setLong(           idx++,                                                     statusPOCancelled );  // PO ON ORDERS STATUS = CANCELLED
				stmt.setLong(           idx++,                                                                    3 );  // PO ON ORDERS PRIORITY_DIRECT_ORDERS
				stmt.setLong(           idx++,                                                                    3 );  // PR           PRIORITY_DIRECT_ORDERS
				
				// Unlike the external variant, the supplier-type condition and its binding depend
				// on the same test.
				if ( supplierType > -1 ) {
					stmt.setInt(		idx++, 											  supplierType );
				}
				
				stmt.setLong(           idx++,                                                         stockRoomID );
				if ( productID > 0 ) {
					stmt.setLong(		idx++, 											   productID);
				}
			}
			
			rs 													= stmt.executeQuery();
			
			while ( rs.next() ) {
				// The inner rows are not grouped, but the outer DISTINCT still gives one row per
				// definition because its columns depend only on the definition.
				long sdiID										= rs.getLong( 1 );
				sdiList.add( Long.valueOf( sdiID ) );
				// create the missing reservation for the highest-priority new / used grade
				rs.getLong( 2 ); if ( rs.wasNull() ) stockRoomService.createOrGetStockReservationPerGrade( sdiID, firstQgIDNew,  true );
				rs.getLong( 3 ); if ( rs.wasNull() ) stockRoomService.createOrGetStockReservationPerGrade( sdiID, firstQgIDUsed, true );
			}
		} catch( Exception e ) {
			ExceptionHandlerServer.handle( e );
		} finally {
			DbUtils.close( rs, stmt );
		}
		
		return sdiList;
	}    

	public StockReservationPerGrade getStockInfoForPickingAssistant( long stockReservationPerGradeID ) throws ServerArchipelException {
		Connection 				con                	= Transaction.getConnection();
		PreparedStatement       stmt               	= null;
        ResultSet               rs                 	= null;
        
        try {
        	// Returns the reservation's identifying context as ID stubs: stock definition,
        	// stockroom with managing business unit, product, size, grade, customer and ownership;
        	// null when the ID is unknown. A NULL customer ID is read as 0, so the customer is a
        	// Customer with ID 0 rather than null.
        	String sqlStatement 						= "select sdpi.stockdefinitionperitem_id, s.stockroom_id, s.managedbybu_id, \n"
        												+ "                      sdpi.product_id,\n"
        												+ "                      sdpi.sizedefinition_id,\n"
        												+ "                      srpg.qualitygrade_id,\n"
        												+ "                      sdpi.customer_id,\n"
        												+ "                      sdpi.customerowned\n"
        												+ "              from stockreservationpergrade srpg,\n"
        												+ "                   stockdefinitionperitem   sdpi,\n"
        												+ "                   stockroom                s\n"
        												+ "              where srpg.stockdefinitionperitem_id = sdpi.stockdefinitionperitem_id\n"
        												+ "                and sdpi.stockroom_id = s.stockroom_id\n"
        												+ "                and srpg.stockreservationpergrade_id = ? ";
        	
        	stmt 										= con.prepareStatement( sqlStatement );
        	stmt.setLong(								  1, stockReservationPerGradeID );
        	int index									= 1;
        	rs 											= stmt.executeQuery();
        	if ( ! rs.next() ) return null;
        	
        	StockReservationPerGrade srg				= new StockReservationPerGrade( stockReservationPerGradeID );
        	srg.setStockDefinitionPerItem( 				    new StockDefinitionPerItem( rs.getLong(  index++ ) ) );
         	srg.getStockDefinitionPerItem().setStockRoom( 	 new StockRoom( 			rs.getLong(  index++ ) ) );
        	srg.getStockDefinitionPerItem().getStockRoom().setManagedByBU( new BusinessUnit(   	rs.getLong(  index++ ) ) );
         	srg.getStockDefinitionPerItem().setProduct( 	 new Product( 				rs.getLong(  index++ ) ) );
         	srg.getStockDefinitionPerItem().setSizeDefinition( new SizeDefinition(	rs.getLong(  index++ ) ) );
         	srg.setQualityGrade( 					     new QualityGrade(			rs.getLong(  index++ ) ) );
         	srg.getStockDefinitionPerItem().setCustomer(     new Customer( 				rs.getLong(	 index++ ) ) );
         	srg.getStockDefinitionPerItem().setCustomerOwned( ("Y".equals( rs.getString( index++ ) ) ) );
         	
        	return srg;
        } catch( Exception e ) {
        	ExceptionHandlerServer.handle( e );
        } finally {
        	DbUtils.close( rs, stmt );
        }
        
        return null;
	}

	public boolean checkOutOfService( long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID ) throws ServerArchipelException {
		long oosID											= -1;
		
		// Tells whether the reservation matching stockroom, product, size and grade is out of
		// service, judged by the status of its latest out-of-service record (highest sequence
		// number). Only a positive status counts; 0, a NULL status mapped to -1, or no record at
		// all mean in service.
		String sqlString									= " select nvl( ofsp.status, -1 )\n" +
	  			"from \n" +
	  			"outofserviceproduct ofsp, stockreservationpergrade srg, stockdefinitionperitem sdi, qualitygrade qg\n" +
	  			"where ofsp.stockreservationpergrade_id=srg.stockreservationpergrade_id\n" +
	  			"and srg.stockdefinitionperitem_id=sdi.stockdefinitionperitem_id\n" +
	  			"and qg.qualitygrade_id=srg.qualitygrade_id\n\n" +
	  			" and ofsp.sequencenumber = (\n" + 
	  			" select max( ofspmax.sequencenumber ) from outofserviceproduct ofspmax\n" + 
	  			" where ofspmax.stockreservationpergrade_id=ofsp.stockreservationpergrade_id\n" + 
	  			" )  \n"
	  			;

		// relatedCustomerID is concatenated into the text; when positive, only that customer's
		// stock matches, and otherwise no customer filter is added.
		if (relatedCustomerID > 0 ) {
			sqlString += " and ((" + relatedCustomerID + "= sdi.customer_id) \n" + 
	         "or ((nvl(" + relatedCustomerID + ", 0) = 0) and (nvl(sdi.customer_id, 0) = 0))) ";
		}
		
		// The remaining conditions go to selectOneColumnGeneric as criteria; the ownership
		// condition is added only when isRelatedCustomer is non-null.
		SelectionCriteria		sc 							= new SelectionCriteria();
		sc.addCondition( 				  "sdi.stockroom_id", 1, (Long) 			stockRoomID, 		9 );
		sc.addCondition( 					  "sdi.product_id", 1, (Long) 		  	  productID, 		9 );
		sc.addCondition(					"sdi.sizedefinition_id", 1, (Long) 		sizeID, 		9 );
		sc.addCondition( 					  "qg.qualitygrade_id", 1, (Long) 	 qualityGradeID, 		9 );
		if ( isRelatedCustomer != null ) {
			sc.addCondition( 				     "sdi.customerowned", 1, isRelatedCustomer, 		9 );
		}

		// -1 is the fallback passed to toInt for an empty result.
		oosID 												= ABSUtil.toInt( selectOneColumnGeneric( Transaction.getConnection(), sqlString, sc ), -1 );
		return 												( oosID > 0 ); 
	}

	public OOSRestriction getRestrictionForOOSAction( long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID, long actionID ) throws ServerArchipelException {
		Connection con                = Transaction.getConnection();
		PreparedStatement stmt        = null;
		ResultSet rs                 = null;
		
		// Returns null unless the item is out of service per checkOutOfService; otherwise the
		// restriction configured for the stockroom and action, or null when no configuration row
		// exists. The restriction is left-joined, so a configuration row without restriction gives
		// an OOSRestriction with ID 0 from getLong on NULL.
		boolean isOutOfService								= checkOutOfService( stockRoomID, productID, sizeID, qualityGradeID, isRelatedCustomer, relatedCustomerID );
		if ( ! isOutOfService ) return null;
		
		try {
			String              sqlStatement =                "SELECT oor.oosrestriction_id, oor.factorydescription\n" +
			"  FROM stockroomoosactions sooa\n" +
			"  LEFT OUTER JOIN oosrestriction oor\n" +
			"    ON sooa.oosrestriction_id = oor.oosrestriction_id\n" +
			" WHERE sooa.stockroom_id = ?\n" +
			"   AND sooa.oosaction_id = ?";
			
			stmt                          = con.prepareStatement(sqlStatement);
			
			stmt.setLong(                     1,                  stockRoomID  );
			stmt.setLong(                     2,                     actionID     );
		
			rs                            = stmt.executeQuery();
			
			if (!rs.next())
				return null;
			
			OOSRestriction oor            = new OOSRestriction(   rs.getLong(    1));
			                                  oor.setFactoryDescription(          rs.getString(  2));
			
			return oor;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return null;
	}

	public long getQtyReserved(final StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades) throws ServerArchipelException
	{
		// Reserved quantity as used by purchasing, without the already-ordered rule.
		return getQtyReserved(srpg, supplierType, fixedGradeReservation,genPurchaseReqForGrades, false);
	}

	public long getQtyReservedAlreadyOrdered(final StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades) throws ServerArchipelException
	{
		// Reserved quantity that already sits on ordered work orders with open purchase orders.
		return getQtyReserved(srpg, supplierType, fixedGradeReservation,genPurchaseReqForGrades, true);
	}


	public long getQtyReserved(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation,
							   int genPurchaseReqForGrades, boolean alreadyOrdered)
		throws ServerArchipelException {
		// Returns the reserved quantity for a reservation. By default it is the reservation's
		// unique plus non-unique reserved; for a fixed-grade reservation of supplier type 1 with
		// genPurchaseReqForGrades 1 it is recomputed over all reservations of the same stockroom,
		// product and size whose grade priority equals this one. With alreadyOrdered it is the
		// quantity reserved for this reservation on ordered work orders whose purchase order is
		// neither completed nor cancelled.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// With alreadyOrdered the starting value is 0, so nothing is taken from the object itself.
		long qtyReserved = !alreadyOrdered ? srpg.getQtyUniqueReserved() + srpg.getQtyNonUniqueReserved() : 0;
		String sqlStatement = null;
		// Codes '40' and '50' of type PO are the two excluded statuses in the alreadyOrdered
		// query; they are resolved outside the try block.
		long statusPOCompleted = AppServer.getInstance().getStatusID("PO", "40", AppServer.getCurrentSession().getLocale());
		long statusPOCancelled = AppServer.getInstance().getStatusID("PO", "50", AppServer.getCurrentSession().getLocale());
		try {
			if(alreadyOrdered){
				sqlStatement = " select sum(wolr.quantity)\n" +
						"from workorder wo \n" +
						"left outer join workorderline wol on wol.workorder_id = wo.workorder_id\n" +
						"join workorderlinereservation wolr on wolr.workorderline_id = wol.workorderline_id\n" +
						"join purchaseorderline pol on wol.purchaseorderline_id = pol.purchaseorderline_id\n" +
						"join purchaseorderheader poh on poh.purchaseorderheader_id = pol.purchaseorderheader_id\n" +
						"where \n"+
						"wolr.stockreservationpergrade_id = ? \n" + 
						"and wo.ordered = 'Y' and poh.status_id not in (?, ?) ";

			}
			// The fixed-grade query is never chosen together with alreadyOrdered, so at most one
			// query runs and the binding branch below matches it.
			if (supplierType == 1 && fixedGradeReservation && genPurchaseReqForGrades ==1 && !alreadyOrdered)
				sqlStatement = "select sum(SRG.QtyUniqueReserved + SRG.QtyNonUniqueReserved) from STOCKRESERVATIONPERGRADE SRG, " +
						"STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
						"and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and " +
						"SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY = ? ";
			if (sqlStatement != null) {
				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				if(!alreadyOrdered){
					stmt.setLong(index++, srpg.getStockDefinitionPerItem().getStockRoom().getID());
					stmt.setLong(index++, srpg.getStockDefinitionPerItem().getProduct().getID());
					stmt.setLong(index++, srpg.getStockDefinitionPerItem().getSizeDefinition().getID());
					stmt.setInt(index++, srpg.getQualityGrade().getPriority());
				}
				else{
					stmt.setLong(index++, srpg.getID());
					stmt.setLong(index++, statusPOCompleted);
					stmt.setLong(index++, statusPOCancelled);
				}
				rs = stmt.executeQuery();
				// A sum over no rows is NULL and reads as 0, replacing the default value.
				if (rs.next())
					qtyReserved = rs.getLong(1);
			}
			return qtyReserved;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// 0 is returned after a handled error.
		return 0;
	}

	@Override
	public long getPhysicalOnStock(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation,
			   int genPurchaseReqForGrades) throws ServerArchipelException {
		// Physical stock for the purchasing calculation. The default uses the object's summed
		// quantities, which getCollection fills when it does not load quantities per reservation:
		// unique plus non-unique location sums with per-location storage, otherwise the unique sum
		// plus the reservation's non-unique total. The fixed-grade case recomputes over the
		// reservations of the same stockroom, product, size and grade priority.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		long physicalOnStock = 0;
		
		boolean nonUniquePerLocation = isStoreNonUniquePerLocation();
		
		if (nonUniquePerLocation)
			physicalOnStock = srpg.getSumQtyUnique() + srpg.getSumQtyNonUnique();
		else
			physicalOnStock = srpg.getSumQtyUnique() + srpg.getQtyNonUnique();
		try {
			if (supplierType == 1 && fixedGradeReservation && genPurchaseReqForGrades ==1) {
				String sqlStatement = "select " 
						+ (nonUniquePerLocation ? " SUM(SQ.QTYNONUNIQUE + SQ.QTYUNIQUE) " : " sum(SRG.QTYNONUNIQUE + SQ.QTYUNIQUE) ")
						+ "from STOCKRESERVATIONPERGRADE SRG, "
						+ "STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, STOCKQUANTITY SQ where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
						"and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and " +
						"SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY = ? " 
						+ " AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ";

				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				stmt.setLong(index++, srpg.getStockDefinitionPerItem().getStockRoom().getID());
				stmt.setLong(index++, srpg.getStockDefinitionPerItem().getProduct().getID());
				stmt.setLong(index++, srpg.getStockDefinitionPerItem().getSizeDefinition().getID());
				stmt.setInt(index++, srpg.getQualityGrade().getPriority());
				rs = stmt.executeQuery();
				// A NULL sum reads as 0 and replaces the default value.
				if (rs.next())
					physicalOnStock = rs.getLong(1);
			}
			return physicalOnStock;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public long getQuantityOrdered(StockDefinitionPerItem sdpi, StockReservationPerGrade srpg,
			long statusPO_WaitingForApproval, long statusPO_New, long statusPO_Send, long statusPO_Confirmed, long statusPO_Received)
	throws SQLException {
   
		// Sums the open quantity of purchase order lines for the definition's product and size in
		// its stockroom, for requested grades with a lower priority value than the reservation's
		// grade, headers in the five given statuses and header priority below 3. Open quantity per
		// line is ordered minus direct issue, received, received by direct issue and cancelled,
		// floored at 0: 10 ordered and 12 received count 0, not -2.
		String sqlStatement = 
				"SELECT SUM(greatest(NVL(POL.QuantityOrdered - POL.QuantityOrderedDirectIssue - POL.QuantityReceived - " +
				"POL.QuantityReceivedDirectIssue - POL.QuantityCancelled, 0), 0))" +
		   "   FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER POH, QUALITYGRADE QG" +
		   "  WHERE POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID" +
		   "   AND POL.PRODUCT_LINK_ID = ?" +
		   "   AND POL.SIZEDEFINITION_LINK_ID = ?" +	  
		   "   AND POL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID" +
		   "   AND QG.PRIORITY < ?" +
		   "   AND POH.STATUS_ID in (?, ?, ?, ?, ?)" +
		   "   AND POH.STOCKROOM_ID = ?" +
		   "   AND POH.PRIORITY < ? ";
	
		// Customer-owned definitions with a customer count only that customer's orders; all others
		// only orders without customer.
		if (sdpi.isCustomerOwned() && sdpi.getCustomer() != null)
			sqlStatement = sqlStatement + " AND POH.CUSTOMER_LINK_ID = ?";
		else
			sqlStatement = sqlStatement + " AND POH.CUSTOMER_LINK_ID IS NULL";  
    
		Connection con = Transaction.getConnection();   
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {       
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, sdpi.getProduct().getID());
			stmt.setLong(index++, sdpi.getSizeDefinition().getID());     
			stmt.setInt(index++, srpg.getQualityGrade().getPriority());  
			stmt.setLong(index++, statusPO_WaitingForApproval);
			stmt.setLong(index++, statusPO_New);
			stmt.setLong(index++, statusPO_Send);
			stmt.setLong(index++, statusPO_Confirmed);
			stmt.setLong(index++, statusPO_Received);
			stmt.setLong(index++, sdpi.getStockRoom().getID());
			stmt.setInt(index++, 3);
      
			if (sdpi.isCustomerOwned() && sdpi.getCustomer() != null)
				stmt.setLong(index++, sdpi.getCustomer().getID());
      
			rs = stmt.executeQuery();
      
			// A NULL sum reads as 0; errors propagate as SQLException instead of going through the
			// handler.
			if (rs.next()) {
				return rs.getLong(1);
			}
			return 0L;
      
		} finally {
			DbUtils.close(rs, stmt);
		}   
	}

    @Override
    public long getQuantityToOrder(StockDefinitionPerItem sdpi, StockReservationPerGrade srpg)
    throws SQLException
    {
      String sqlStatement = null;
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      long qtyOrdered = 0;
      try {
        // Sums QuantityToOrder of purchase requests for the same product, size and stockroom, with
        // requested grade priority below the reservation's grade priority and request priority
        // below 3; customer matching is as in getQuantityOrdered, and NVL turns an empty sum into
        // 0.
        sqlStatement = "SELECT NVL(SUM(PR.QuantityToOrder), 0)" +
        "   FROM PURCHASEREQUEST PR, QUALITYGRADE QG" +
        "  WHERE PR.PRODUCT_ID = ?" +
        "   AND PR.SIZEDEFINITION_ID = ?" +
        "   AND PR.STOCKROOM_ID = ?" +
        "   AND PR.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID" +
       	"   AND QG.PRIORITY < ?" +
       	"   AND PR.PRIORITY < ?";
        if (sdpi.isCustomerOwned() && sdpi.getCustomer() != null)
          sqlStatement = sqlStatement + " AND PR.CUSTOMER_ID = ?";
        else
          sqlStatement = sqlStatement + " AND PR.CUSTOMER_ID IS NULL";
        stmt = con.prepareStatement(sqlStatement);
  
        int index = 1;
        stmt.setLong(index++, sdpi.getProduct().getID());
        stmt.setLong(index++, sdpi.getSizeDefinition().getID());
        stmt.setLong(index++, sdpi.getStockRoom().getID());
        stmt.setInt(index++, srpg.getQualityGrade().getPriority());
        stmt.setInt(index++, 3);
        if (sdpi.isCustomerOwned() && sdpi.getCustomer() != null)
          stmt.setLong(index++, sdpi.getCustomer().getID());
        rs = stmt.executeQuery();
        if (rs.next()) {
         qtyOrdered += rs.getLong(1);
        }
        return qtyOrdered;
      }
      finally {
        DbUtils.close(rs, stmt);
      }
    }

    @Override
    public void reduceGlobalReservation(int stockType, int qtyPicked, long stockReservationPerGradeID)
      throws SQLException
    {
      // Lowers one reserved quantity of a reservation by the picked amount: stockType 1
      // non-unique, 2 unique, 3 unique with modifications. COALESCE treats NULL as 0 and GREATEST
      // floors at 0, so 4 reserved minus 6 picked gives 0. The user comes from the session
      // profile, and exceptions propagate to the caller.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      String sqlStockQty = "";
      if (stockType == 1)
        sqlStockQty = " sq.qtynonuniquereserved ";
      else if (stockType == 2)
        sqlStockQty = " sq.qtyuniquereserved ";
      else if (stockType == 3)
        sqlStockQty = " sq.qtyuniquewiithmodifreserved ";
      String sqlStatement = "update stockreservationpergrade sq\n" +
              "   set " + sqlStockQty + " = greatest(coalesce(" + sqlStockQty + ", 0) - ?, 0),\n" +
              "   sq.systemuser_id = ?,\n" +
              "   sq.timestamp = ? \n" +
              " where sq.stockreservationpergrade_id = ?";
      try 
      {
        stmt = con.prepareStatement(sqlStatement);
        int idx = 1;
        stmt.setInt(idx++, qtyPicked);
        stmt.setLong(idx++, getSession().getSysUserProfile().getID());
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(idx++, stockReservationPerGradeID);
        stmt.executeUpdate();
      }
      finally 
      {
        if (stmt != null)
          stmt.close();
      }
  
    }

    @Override
    public ArrayList<DTOStockReservationPerGradeForReplenishment> getSRGListForWorkOrderReplenishment(SelectionCriteria sc, int backOrdersInAvailableCalc, boolean isOOSRestrictedForStockRoom) 
            throws ServerArchipelException 
    {
      // Lists for one stockroom the reservations of the highest-priority new grade on definitions
      // with a positive minimum new quantity, with stock, reserved and optionally back-order
      // allocated quantities, for work order replenishment. Filters are read from sc without being
      // removed, and each row becomes a DTOStockReservationPerGradeForReplenishment.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<DTOStockReservationPerGradeForReplenishment> srgList = new ArrayList<DTOStockReservationPerGradeForReplenishment>();
        try 
        {
          // Missing conditions default to -1 or null, which disables the filter, except that a
          // missing stockRoom still filters on stockroom -1.
          SelectionCriteria.ConditionObject co = sc.getConditionForField("stockRoom");
          long stockRoomID = co != null ? (long) co.value : -1L;
          co = sc.getConditionForField("product");
          long productID = co != null ? (long) co.value : -1L;
          co = sc.getConditionForField("productGroups");
          String productGr = co != null ? (String) co.value : null;
          co = sc.getConditionForField("typeOfMerchandise");
          int tom = co != null ? (int) co.value : -1;
          co = sc.getConditionForField("product_ranking");
          long productRanking = co != null ? (long) co.value : -1L;
          co = sc.getConditionForField("product_mrp_code");
          long productMrp = co != null ? (long) co.value : -1L;
          // comma separated product group IDs, bound as parameters
          String[] productGroupIDs = (productGr != null && !productGr.isEmpty()) ? productGr.split(",") : new String[0];
          
          long firstQgIDNew = pdQualityGrade.getQualityGradeForHighPriority(true, false, false).getID();
         
          // Stock counts only quantities at locations of this stockroom whose type has
          // USEFORPURCHREQCALCULATION equal to the first bound value, 1.
          String sqlStatement = "SELECT SRG.STOCKRESERVATIONPERGRADE_ID,\n" +
              "       SDI.STOCKDEFINITIONPERITEM_ID,\n" +
              "       SDI.MINQTYNEW,\n" +
              "       SDI.PRODUCT_ID,\n" +
              "       SDI.SIZEDEFINITION_ID,\n" +
              "       SDI.CUSTOMEROWNED,\n" +
              "       SDI.CUSTOMER_ID,\n" +
              "       (select sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE) " +
              "\t\t\t\t\tfrom STOCKQUANTITY SQ " +
              "\t\t\t\t\twhere SQ.STOCKRESERVATIONPERGRADE_ID = " +
              "\t\t\t\t\t\t\t\tSRG.STOCKRESERVATIONPERGRADE_ID " +
              "\t\t\t\t\tand exists " +
              "\t\t\t\t(select 1      " +
              "\t\tfrom STOCKROOMLOCATION SRL, LOCATIONTYPE LT      " +
              "\twhere SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID       " +
              "\tand LT.USEFORPURCHREQCALCULATION = ?      " +
              "\tand SRL.STOCKROOM_ID = SDI.STOCKROOM_ID      " +
              "\tand SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID))," +

              "        SUM(SRG.QTYUNIQUERESERVED),\n" +
              " \t\t\tSUM(SRG.QTYNONUNIQUERESERVED)\n";   
          // Back-order allocations add a fourth quantity column, read only under the same
          // condition.
          if (backOrdersInAvailableCalc == 1) {
        	  sqlStatement = sqlStatement.concat(", (SELECT SUM(BAWOL.QUANTITYALLOCATED)\n" + 
          												"\t FROM BACKORDERALLOCATIONWOL BAWOL\n" +
          												"\tWHERE BAWOL.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID)\n");
          }          

          // the product group join already joins PRODUCT P
          sqlStatement = sqlStatement +
              "  FROM STOCKDEFINITIONPERITEM "
              + "  SDI "
              + (((tom > 0 || productRanking > 0 || productMrp>0) && (productGr == null || productGr.isEmpty())) ? 
                  "  join PRODUCT P\r\n" +
                  "    on P.PRODUCT_ID = SDI.PRODUCT_ID \n" 
                  	: "")
              + ((productGr != null && !productGr.isEmpty()) ? 
                  "  join PRODUCT P\r\n" +
                  "    on SDI.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                  "  join PRODUCTGROUP PG\r\n" +
                  "    on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID \n" : "")   
              + "       , STOCKRESERVATIONPERGRADE SRG \n"
              + " WHERE SDI.STOCKDEFINITIONPERITEM_ID \t= SRG.STOCKDEFINITIONPERITEM_ID\n" +
              "   AND SRG.QUALITYGRADE_ID \t\t\t\t\t\t= ?\n" +
              "\t\tAND SDI.MINQTYNEW \t\t\t\t\t\t\t\t\t> ?\n" +
              "   AND SDI.STOCKROOM_ID \t\t\t\t\t\t\t\t= ?\n" ;
        // Product, merchandise type, ranking and MRP code are concatenated as numbers; only
        // product groups use placeholders. PRODUCT is joined once, alone when only product-level
        // filters are set, or with PRODUCTGROUP when groups are given.
        if (productID > 0)
          sqlStatement = sqlStatement + " and SDI.PRODUCT_ID = " + productID + " \n";
        if (productGr != null && !productGr.isEmpty()) {
          StringBuilder placeholders = new StringBuilder();
          for (int i = 0; i < productGroupIDs.length; i++)
            placeholders.append(i == 0 ? "?" : ", ?");
          sqlStatement = sqlStatement + "  and PG.PRODUCTGROUP_ID in ( " + placeholders + " ) \n";
        }
        if (tom > 0)
          sqlStatement = sqlStatement + " and P.TYPEOFMERCHANDISE = " + tom + " \n";
        if (productRanking > 0)
            sqlStatement = sqlStatement + " and P.PRODUCTRANKING_ID = " + productRanking + " \n";
        if (productMrp > 0)
            sqlStatement = sqlStatement + " and P.MRPCODE_ID = " + productMrp + " \n"; 
        // Excludes reservations with an out-of-service record dated before now whose status equals
        // the bound value 0.
        if(isOOSRestrictedForStockRoom)
        	sqlStatement = sqlStatement + " AND NOT EXISTS (SELECT 1\n" + 
        										  "                   FROM OUTOFSERVICEPRODUCT OSP\n" + 
        										  "                  WHERE OSP.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID\n" + 
        										  "                    AND OSP.OUTOFSERVICEDATE < SYSDATE\n" + 
        										  "                    AND OSP.STATUS = ?)\n"; 
        // Grouping includes the reservation ID, so each reservation gives one row and the SUMs
        // cover that row alone.
        sqlStatement = sqlStatement + 
            " GROUP BY SDI.STOCKDEFINITIONPERITEM_ID,\n" +
            "          SDI.MINQTYNEW,\n" +
            "          SDI.PRODUCT_ID,\n" +
            "          SDI.SIZEDEFINITION_ID,\n" +
            "          SDI.CUSTOMEROWNED,\n" +
            "          SDI.CUSTOMER_ID,\n" +
            				"\t\t\t\t\t SDI.STOCKROOM_ID,\n" +
            "           SRG.STOCKRESERVATIONPERGRADE_ID\n";
         
        stmt = con.prepareStatement(sqlStatement);
        // Bound in text order: location-type flag 1, top new grade, minimum 0, stockroom, product
        // groups, then the out-of-service status 0.
        int idx = 1;
        stmt.setInt(idx++, 1);
        stmt.setLong(idx++, firstQgIDNew);
        stmt.setInt(idx++, 0);
        stmt.setLong(idx++, stockRoomID);
        for (String productGroupID : productGroupIDs)
          stmt.setLong(idx++, Long.parseLong(productGroupID.trim()));
        
        if(isOOSRestrictedForStockRoom)
        	stmt.setInt(idx++, 0);
        rs = stmt.executeQuery();
        while (rs.next()) {
          int index = 1;
          DTOStockReservationPerGradeForReplenishment srg = new DTOStockReservationPerGradeForReplenishment();
          srg.setStockReservationPerGradeID(rs.getLong(index++));
          srg.setStockDefinitionPerItemID(rs.getLong(index++));
          srg.setMinQtyNew(rs.getLong(index++));
          srg.setProductID(rs.getLong(index++));
          srg.setSizeDefinitionID(rs.getLong(index++));
          String s = rs.getString(index++);
          srg.setCustomerOwned("Y".equals(s));
          long customerID = rs.getLong(index++);
          if (!rs.wasNull())
            srg.setCustomerID(customerID);
          
          // Reserved is unique plus non-unique reserved, plus back-order allocations when
          // requested; a NULL from any sum reads as 0.
          srg.setQtyOnStock(rs.getLong(index++));
          srg.setQtyReserved(rs.getLong(index++));
          srg.setQtyReserved(srg.getQtyReserved() + rs.getLong(index++));
          if(backOrdersInAvailableCalc == 1)
          	srg.setQtyReserved(srg.getQtyReserved() + rs.getLong(index++));
          srgList.add(srg);
        }
               
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      } finally {
        DbUtils.close(rs, stmt);
      }
      return srgList;
    }

    @Override
    public StockReservationPerGrade createSRGForPurchaseRequisition(StockDefinitionPerItem sdi, PurchaseRequisition pr)
        throws ServerArchipelException
    {
      // Creates and stores a reservation for the definition and the requisition's requested grade
      // with every quantity 0; create assigns the new ID, which is also set on the returned
      // object. If creation fails and handle returns, the object comes back unsaved.
      StockReservationPerGrade srg = null;
      try {
        srg = new StockReservationPerGrade();
        srg.setStockDefinitionPerItem(sdi);
        srg.setQualityGrade(pr.getRequestedGrade());
        srg.setQtyUniqueReserved(0L);
        srg.setQtyNonUniqueReserved(0L);       
        srg.setQtyUniqueWithModifReserved(0L);
        srg.setQtyNonUnique(0L);
        srg.setQtyUniqueOrdered(0L);
        srg.setQtyNonUniqueOrdered(0L);
        srg.setQtyUniqueOrderedDirectIssue(0L);
        srg.setQtyNonUniqueOrderedDirectIssue(0L);
        srg.setID(create(srg));       
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
      return srg;
    }

}
