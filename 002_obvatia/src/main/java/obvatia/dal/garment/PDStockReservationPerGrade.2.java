package obvatia.dal.garment;
import obvatia.bl.garment.DTOStockReservationPerGrade;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"unchecked", "rawtypes"})
public final  class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {
       
    
    @Override
    public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord, boolean loadAllStockQuantities, boolean useDTO, ArrayList sdiList )throws ServerArchipelException {
        Connection      con      = Transaction.getConnection();
        PreparedStatement stmt=null;
        // holds either a StockReservationPerGrade or a DTOStockReservationPerGrade, depending on useDTO
        Object stockreservationpergrade = null;
        SelectionCriteria sc2;
        ResultSet rs=null;
        ArrayList al=null;        
        boolean forUpdate =false;    
        boolean excludeCustomerRelated=false;    
        boolean excludeEmblems=false;    
        boolean orderBySdiAndPriority=false;    
        
    
        try {        
            String sqlStatement="";
            // Every control flag is removed from sc before getSQLWhere runs, so none of them is
            // turned into an ordinary WHERE condition. Only the flag's presence matters, not its
            // value.
            SelectionCriteria.ConditionObject co = sc.getConditionForField( "forUpdate" );                
            if ( co != null ) {
                sc.removeCondition( co );
                forUpdate = true;
            }
            
             co = sc.getConditionForField( "excludeCustomerRelated" );                
            if ( co != null ) {
                sc.removeCondition( co );
                excludeCustomerRelated = true;
            }

             co = sc.getConditionForField( "excludeEmblems" );                
            if ( co != null ) {
                sc.removeCondition( co );
                excludeEmblems = true;
            }

            co = sc.getConditionForField( "orderBySdiAndPriority" );                
            if ( co != null ) {
                sc.removeCondition( co );
                orderBySdiAndPriority = true;
            }

            long supplierID=-1;
            co = sc.getConditionForField( "filterOnSupplierID" );            
            if ( co != null ) {
                sc.removeCondition( co );
                supplierID   = ((Long )co.value).longValue();      
            }            

            String productGroups = null;
            ArrayList<Long> productGroupIDs = null;
            co = sc.getConditionForField( "filterOnProductGroupMultiple" );            
            if ( co != null ) {
                sc.removeCondition( co );
                productGroups   = ((String )co.value);      
                productGroupIDs = parseIdList( productGroups );
            }            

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

            int genPurchaseReqForGrades=-1;
            co = sc.getConditionForField( "genPurchaseReqForGrades" );                
            if ( co != null ) {
                sc.removeCondition( co );
                genPurchaseReqForGrades   = ((Integer )co.value).intValue();      
            }            
            
            
            boolean useForPurchReqCalculation =false;
            co = sc.getConditionForField( "useForPurchReqCalculation" );                
            if ( co != null ) {
                sc.removeCondition( co );
                useForPurchReqCalculation   = true;
            }    
            
            boolean loadSupplier=false;
            co = sc.getConditionForField( "loadSupplier" );                
            if ( co != null ) {
                sc.removeCondition( co );
                loadSupplier= true;
            }    

            boolean loadOOS=false;
            co = sc.getConditionForField( "loadOOS" );                
            if ( co != null ) {
                sc.removeCondition( co );
                loadOOS= true;
            }    
            
            // Any product filter needs the PRODUCT table. This also forces useSDI below, because
            // PRODUCT is reached only through STOCKDEFINITIONPERITEM.
            boolean addProductTable = (productGroups != null || productID > 0 || productRankingID > 0 || MRPCodeID > 0);
            
        
            
            // getSQLWhere must run after all flags are removed. Its text is also scanned for
            // STOCKDEFINITIONPERITEM references, which decide whether that table joins.
            String sqlWhere = getSQLWhere( sc );
            // The join is needed when the generic WHERE names the table, when filtering on a
            // supplier, or when any product filter applies.
            boolean useSDI = (sqlWhere!=null && sqlWhere.indexOf("STOCKDEFINITIONPERITEM.")>=0 || supplierID>0 ||
                                    addProductTable );
            
                sqlStatement =
        "SELECT A.STOCKRESERVATIONPERGRADE_ID, A.STOCKDEFINITIONPERITEM_ID,A.QUALITYGRADE_ID,A.QTYUNIQUERESERVED,A.QTYNONUNIQUERESERVED,A.QTYUNIQUEWIITHMODIFRESERVED,A.QTYNONUNIQUE,A.QTYUNIQUEORDERED,A.QTYNONUNIQUEORDERED,A.SYSTEMUSER_ID,A.TIMESTAMP,QUALITYGRADE.CODE,QUALITYGRADE.NEWGARMENT, A.QTYUNIQUEORDEREDDIRECTISSUE, A.QTYNONUNIQUEORDEREDDIRECTISSUE ,QUALITYGRADE.DEFECTITEM , QUALITYGRADE.PRIORITY , QUALITYGRADE.STOCKVALUATIONMETHOD ";
        // The supplier columns are added only when the STOCKDEFINITIONPERITEM join is present, and
        // they come before the sum and out-of-service columns. The readers below must consume them
        // in this same order.
        if ( useSDI && loadSupplier) {
            sqlStatement = sqlStatement + ", STOCKDEFINITIONPERITEM.Defaultsupplier_Id"
 +", ( select supp.suppliertype from supplier supp where supp.supplier_id=STOCKDEFINITIONPERITEM.Defaultsupplier_Id )";
        }
            // The two per-row sums are selected only when the caller does not load every
            // StockQuantity object. When useForPurchReqCalculation is set, they count only
            // location types flagged for purchase requisition calculation.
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
            
            // Both branches add exactly four columns, so the column positions after them stay the
            // same. Only the loadOOS branch adds a placeholder, the maximum date used when no
            // out-of-service date exists. Being in the select list, it is bound first.
            if (loadOOS) {        
                sqlStatement = sqlStatement + ""
                    +", nvl( oosp.outofservicedate, ? ),\n "
                    +"      oosp.status,\n"
                    +"       oosp.remark,\n"
                    +"       nvl(oosp.systemuser_id, -1) ";                                                
            } else {
                sqlStatement = sqlStatement + ""
                +", null,\n"
                +"       0,\n"        
                +"       null,\n"
                +"       -1 ";
            }
                
                
        // The left outer join keeps reservations that have no out-of-service record. The sequence
        // filter further down narrows the joined rows to the latest one per reservation.
        sqlStatement = sqlStatement + "FROM STOCKRESERVATIONPERGRADE A "
            + (loadOOS?
              " left outer join outofserviceproduct oosp " 
            + " on a.stockreservationpergrade_id = oosp.stockreservationpergrade_id ":
              " ")
             +", QUALITYGRADE ";              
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
                sqlStatement = sqlStatement +" AND (nvl(STOCKDEFINITIONPERITEM.CUSTOMER_ID, 0) = 0 or (STOCKDEFINITIONPERITEM.CUSTOMER_ID is not null and STOCKDEFINITIONPERITEM.CUSTOMEROWNED = 'Y' )) ";
            }
            if (excludeEmblems || addProductTable) {
                sqlStatement = sqlStatement + " and STOCKDEFINITIONPERITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID ";
            }
            // Placeholder order here must match the binding order below: supplier, product group
            // ids, product, ranking, then MRP code.
            sqlStatement = sqlStatement + (excludeEmblems ? " and PRODUCT.TYPEOFMERCHANDISE <> 4 " : " " )
                                        + (supplierID >0 ? " and STOCKDEFINITIONPERITEM.DEFAULTSUPPLIER_ID = ? " : " ")                    
                                        + (productGroups != null ? " and ( " + ABSUtil.prepareConditionsForSqlInSplitted("PRODUCT.PRODUCTGROUP_ID", productGroupIDs.size()) + ") " : " " )
                                        + (productID >0 ? " and PRODUCT.PRODUCT_ID = ? " : " ") 
                                        + (productRankingID > 0 ? " and PRODUCT.PRODUCTRANKING_ID = ? " : " ") 
                                        + (MRPCodeID > 0 ? " and PRODUCT.MRPCODE_ID = ? " : " ");            
        }
            
        
            // "is null" keeps the rows the outer join produced without a match. Otherwise only the
            // highest sequence number per reservation passes, giving one row per reservation.
            sqlStatement = sqlStatement + (loadOOS? 
                      " and ( oosp.sequencenumber is null or\n"
                    + "       oosp.sequencenumber =\n"
                    + "       (select max(oosp1.sequencenumber)\n"
                    + "           from outofserviceproduct oosp1\n"
                    + "          where oosp1.stockreservationpergrade_id =\n"
                    + "                a.stockreservationpergrade_id ) ) " :
                      " ");
        

        
        // 0 keeps only new-garment grades. 1 also keeps non-defect used grades. Any other value,
        // including the default -1, adds no grade filter.
        if ( genPurchaseReqForGrades == 0 ) {            
            sqlStatement = sqlStatement + " and QUALITYGRADE.NewGarment = 'Y' ";                
        }                                    
        if ( genPurchaseReqForGrades == 1 ) {            
            sqlStatement = sqlStatement + " and (QUALITYGRADE.NewGarment = 'Y' or (QUALITYGRADE.NewGarment = 'N' and QUALITYGRADE.DefectItem  = 'N')) ";                
        }
        
            // The generic conditions follow every fixed placeholder, so their bind positions start
            // after them.
            if ( sqlWhere != null ) sqlStatement = sqlStatement.concat( " AND " + sqlWhere );        
                                
            // The sdiList placeholders are last in the SQL, so they are bound last. They apply
            // only when the STOCKDEFINITIONPERITEM join exists. An empty or null list adds
            // nothing.
            if (useSDI && sdiList != null && sdiList.size()>0) {
              sqlStatement = sqlStatement + " AND ( " + ABSUtil.prepareConditionsForSqlInSplitted("STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID", sdiList.size()) +")"; 
            }            
            
            if ( orderBySdiAndPriority ) sqlStatement = sqlStatement.concat( " ORDER BY QUALITYGRADE.NewGarment desc, A.STOCKDEFINITIONPERITEM_ID, QUALITYGRADE.PRIORITY " );
            // FOR UPDATE must end the statement, so it is appended after the ordering.
            if ( forUpdate ) sqlStatement+= " for update ";                        
                        
        
        
            stmt = con.prepareStatement(sqlStatement);
            
            // JDBC parameters are 1-based. i advances in exactly the order the placeholders were
            // written into the SQL text.
            int i=1;            
            if (loadOOS) {                   
                stmt.setDate(i++, ABSUtil.getABSMaxDate());
            }
                

            if (supplierID >0) stmt.setLong(i++, supplierID);   
            // productGroupIDs is non-null only when productGroups was given, and that always makes
            // useSDI true. One value is bound per id, matching the size passed to
            // prepareConditionsForSqlInSplitted.
            if (useSDI && productGroupIDs != null) {
                for (Long groupID : productGroupIDs) stmt.setLong(i++, groupID.longValue());
            }
            if (productID >0) stmt.setLong(i++, productID);   
            if (productRankingID >0 ) stmt.setLong(i++, productRankingID);  
            if (MRPCodeID >0 ) stmt.setLong(i++, MRPCodeID);
            
            
            // The count is taken after the control flags were removed. It advances i past the
            // generic placeholders even though doBindVariables receives i by value. For example,
            // with i=3 and two conditions, the sdiList ids start at 5.
            int nrCond = sc.getNoConditions();                                               
            
            if ( sqlWhere != null ) {
                doBindVariables( i, stmt, sc );             
            }                                  
            i+=nrCond;            

            if (useSDI)
                if (sdiList != null && sdiList.size()>0) {
                    Iterator itVar = sdiList.iterator();
                    while (itVar.hasNext())
                        stmt.setLong(i++, (Long)itVar.next());
                }                
            
            rs = stmt.executeQuery();
            

            // The fetch size is only an initial capacity hint, not the row count.
            al = new ArrayList( rs.getFetchSize() );
            // With justFirstRecord the loop body runs once, so at most one row is returned. An
            // empty result gives an empty list.
            do {
                if (!rs.next()) break; 
                long id=rs.getLong(1);
                // Column 1 was read as the id, so reading continues at column 2 in select-list
                // order.
                int index=1;
                index++;
                long referenceId;
        
                if (!useDTO) {
                
                    StockReservationPerGrade reservation=new StockReservationPerGrade(id);
                    stockreservationpergrade=reservation;
                    referenceId=rs.getLong(index++);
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

                    // The inner join on QUALITYGRADE means a grade id is always present here, so
                    // getQualityGrade() has been set above.
                    reservation.getQualityGrade().setCode(rs.getString(index++));
                    // NEWGARMENT and DEFECTITEM are compared as 'Y'. Any other value is treated as
                    // false.
                    reservation.getQualityGrade().setNewGarment(rs.getString(index++).equals("Y"));
                    reservation.setQtyUniqueOrderedDirectIssue(rs.getLong(index++));
                    reservation.setQtyNonUniqueOrderedDirectIssue(rs.getLong(index++));
                    reservation.getQualityGrade().setDefectItem(rs.getString(index++).equals("Y"));
                    reservation.getQualityGrade().setPriority(rs.getInt(index++));
                    reservation.getQualityGrade().setStockValuationMethod(rs.getInt(index++));
        
                    // The supplier columns are read only under the same condition that selected
                    // them. Otherwise the following indexes would shift.
                    if ( useSDI && loadSupplier) {
                        reservation.getStockDefinitionPerItem().setDefaultSupplier(new Supplier(rs.getLong(index++)));                                       
                         reservation.getStockDefinitionPerItem().getDefaultSupplier().setSupplierType(rs.getInt(index++));
                    }                        

                    sc2=new SelectionCriteria();

                    sc2.addCondition("stockReservationPerGrade", 1, Long.valueOf(id), 9);             
                    if (useForPurchReqCalculation)
                        sc2.addCondition("useForPurchReqCalculation", 1, Boolean.valueOf(true), 9);             
                    
                    // Loading all quantities runs one extra query per reservation. Only the other
                    // path reads the two sum columns, which were selected only then. A null SUM is
                    // read as 0.
                    if (loadAllStockQuantities) {
                         reservation.setAllStockQuantities(genericGetAll(sc2, StockQuantity.class));
                    } else {             
                        reservation.setSumQtyUnique(rs.getInt(index++));
                        reservation.setSumQtyNonUnique( rs.getInt(index++) );
                    }

                    if (loadOOS) {
                         reservation.setOOSDate(rs.getDate(index++));
                         reservation.setOOSStatus(rs.getInt(index++));
                         reservation.setOOSRemark(rs.getString(index++));
                         reservation.setOOSSystemUserID(rs.getLong(index++));
                    } else {
                        // The placeholder columns are skipped to keep index aligned with the
                        // select list.
                        index++;index++;index++;index++;
                    }
        
                } else {           
                    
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
                    
                    // This mirrors the entity branch. The column order must stay identical to the
                    // select list.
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
                al.add(stockreservationpergrade);

            } while (!justFirstRecord);
                
        } catch ( Exception ex ) {
            ExceptionHandlerServer.handle( ex );
        } finally {
            // The connection comes from Transaction and is not closed here. Only the result set
            // and statement are closed.
            DbUtils.close(rs, stmt);
        }                               
                                                                    
        return al;               
    }    

// This maps property names used in SelectionCriteria to SQL column expressions. Several aliases
// refer to tables that only other queries join. An unknown property throws
// IllegalArgumentException.
@Override
public String getDBColumnByProperty(String property ){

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

    // Splits a comma list into ids and ignores blank entries. For example, "3, ,5" gives [3, 5]. A
    // non-numeric entry throws NumberFormatException.
    private static ArrayList<Long> parseIdList(String list) {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (String part : list.split(",")) {
            String value = part.trim();
            if (value.length() > 0) ids.add(Long.valueOf(value));
        }
        return ids;
    }

    

}
