package obvatia.dal.garment;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Address;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

  @Override
  public ArrayList<StockRoom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<StockRoom> al = null;    
    String sqlWhere =null;
    try {
      boolean checkServicingBU = false;
      // Each special key is read and then removed from the criteria, so getSQLWhere later turns
      // only the remaining conditions into generic SQL.
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("checkServicingBU");
        if (co != null) {
          checkServicingBU = true;
          sc.removeCondition(co);
        }
      }
      // -1 means no filter. The supplier filter is applied only for ids greater than 0.
      long supplierID = -1;
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("checkSupplier");
        if (co != null) {
          // The value must be a Long, or the cast throws and is handled by the catch below.
          supplierID = ((Long) co.value).longValue();
          sc.removeCondition(co);
        }
      }
      boolean orderByPrio = false;
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("orderByPrio");
        if (co != null) {
          orderByPrio = ((Boolean) co.value).booleanValue();
          sc.removeCondition(co);
        }
      }
      // -1 means no filter. Any other value joins STOCKROOMSSERVICINGBU and adds the
      // customer-activity subquery.
      long servicingBUOfCustomer = -1;
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("checkServicingBUOfCustomer");
        if (co != null) {
          servicingBUOfCustomer = ((Long) co.value).longValue();
          sc.removeCondition(co);
        }
      }    
      // Column order here fixes the read order in the loop below. Columns added or moved here must
      // be moved there too, including the optional SRBU.PRIORITY, which comes last and is never
      // read.
      String sqlStatement = "select distinct A.STOCKROOM_ID,\n" + 
          "       A.CODE,\n" + 
          "       A.NAME,\n" + 
          "       A.MANAGEDBYBU_ID,\n" + 
          "       A.RESPONSIBLEEMPLOYEE_ID,\n" + 
          "       A.REMARK,\n" + 
          "       A.SERVICETOOTHERBU,\n" + 
          "       A.VOLUMECHECK,\n" + 
          "       A.SERVICEGARMENT,\n" + 
          "       A.SERVICENONGARMENT,\n" + 
          "       A.SERVICEEMBLEM,\n" + 
          "       A.SERVICEDISPOSIBLE,\n" + 
          "       A.SYSTEMUSER_ID,\n" + 
          "       A.TIMESTAMP,\n" + 
          "       B.CODE,\n" + 
          "       B.DESCRIPTION,\n" + 
          "       C.NAME,\n" + 
          "       A.PASSWORDAPPROVEPO,\n" + 
          "       A.PASSWORDAPPROVEWO,\n" + 
          "       A.DELIVERYADDRESS_ID,\n" + 
          "       A.USEGRADECATEGORYDEFECT,\n" + 
          "       A.INTERNALSUPPLIER,\n" + 
          "       A.INTERNALCUSTOMER,\n" + 
          "       A.REGISTERPICKINGFROMSTOCK,\n" + 
          "       A.REGISTERPICKINGFORWORKORDER,\n" + 
          "       A.REGISTERPICKINGFORGENERALPOOL,\n" + 
          "       A.REGISTERPICKINGFORCUSTOMERPOOL,\n" + 
          "       A.REGISTERPICKINGFORSALESNOTE,\n" + 
          "       A.REGISTERPICKINGFORSTOCKDELIVER,\n" + 
          "       A.REGISTERPICKINGFORMOUNTING,\n" + 
          "       A.CREATEPICKLISTPERAREA,\n" + 
          "       A.PICKGROUPMINBATCHQTY,\n" + 
          "       A.PICKGROUPMAXBATCHQTY,\n" + 
          "       A.PRINTPICKLISTFROMPDA,\n" + 
          "       A.LOCKEDFORPURCHREQGENERATION_ID,\n" + 
          "       A.LEGALENTITY_ID,\n" + 
          "       L.CODE,\n" + 
          "       L.NAME,\n" + 
          "       L.LEGALNAME,\n" + 
          "       L.EXTRANAME1,\n" + 
          "       L.EXTRANAME2,\n" + 
          "       L.ADDRESS_ID,\n" + 
          "       A.SUPPLYCHAINPERGRADECATEGORY,\n" +
          "       A.DETERMINEATP,\n" +
          "       A.WMSINTERFACEACTIVE,\n" +
          "       A.BACKORDERSINAVAILABLECALC,\n" +
          "       A.ALLOWLINKPREQTOREPLENISHMENTPO,\n"+
          "       A.ALLOWPREQALTERNATIVESUPPLIER\n" +
          (orderByPrio ? "\t\t, SRBU.PRIORITY\n" : "") +  "  from STOCKROOM A\n" + 
          (orderByPrio ? " join STOCKROOMSSERVICINGBU SRBU"+ "\r\n"
              + "    on SRBU.STOCKROOM_ID = A.STOCKROOM_ID"+ "\r\n"
              + "   and SRBU.BUSINESSUNIT_ID = A.MANAGEDBYBU_ID " : "") +  
          "  left join LEGALENTITY L\n" + 
          "    on A.LEGALENTITY_ID = L.LEGALENTITY_ID, BUSINESSUNIT B, EMPLOYEE C\n" + (!checkServicingBU &&  servicingBUOfCustomer == -1 ? "":", STOCKROOMSSERVICINGBU SSBU ") +
          " where A.MANAGEDBYBU_ID = B.BUSINESSUNIT_ID and A.RESPONSIBLEEMPLOYEE_ID = C.EMPLOYEE_ID " + (!checkServicingBU &&  servicingBUOfCustomer == -1 ? "":"and SSBU.STOCKROOM_ID = A.STOCKROOM_ID ");
      // When a customer's servicing BUs are requested, that filter on SSBU replaces the current-BU
      // filter, and only one of the two is applied.
      if (checkServicingBU && servicingBUOfCustomer == -1) {
        sqlStatement += " and SSBU.BUSINESSUNIT_ID = ? ";
      }
      if (supplierID > 0) {
        sqlStatement += "and exists (select 1\r\n" + "          from STOCKROOMSUPPLIER SSPL\r\n" + "         where SSPL.STOCKROOM_ID = A.STOCKROOM_ID\r\n" +
          "           and SSPL.SUPPLIER_ID = ? )\r\n"; 

      }
      // business unit values are bound as parameters, not concatenated into the statement
      boolean hasRelatedBU = false;
      Object relatedBUValue = null;
      boolean hasManagedBU = false;
      Object managedBUValue = null;
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("relatedBU");
        if (co != null) {
          Object value = co.value;
          hasRelatedBU = true;
          relatedBUValue = value;
          // Unqualified MANAGEDBYBU_ID and SERVICETOOTHERBU resolve to STOCKROOM, the only joined
          // table with those columns.
          sqlStatement += " and (MANAGEDBYBU_ID =  ? or SERVICETOOTHERBU = 'Y')";
          sc.removeCondition(co);
        }
        co = sc.getConditionForField("managedBU");
        if (co != null) {
          Object value = co.value;
          hasManagedBU = true;
          managedBUValue = value;
          sqlStatement += " and MANAGEDBYBU_ID =  ? ";
          sc.removeCondition(co);
        }
      }
      // add optional "managed by or servicing Business Unit" condition
      SelectionCriteria.ConditionObject managedOrServicingBUCondition = sc == null ? null : sc.getConditionForField("MANAGEDBYBUorSERVICINGBU");
      if(managedOrServicingBUCondition != null) {
        long buID = ((Long) managedOrServicingBUCondition.value).longValue();
        // The business unit id is written into the text, not bound, so it adds no placeholder and
        // needs no bind below.
        sqlStatement= sqlStatement + " and ((A.MANAGEDBYBU_ID = "+buID
            +") or       (exists (select ssb.stockroom_id from stockroomsservicingbu ssb                where ssb.stockroom_id = A.Stockroom_Id and ssb.businessunit_id = "
            +buID+"))     )";
        sc.removeCondition(managedOrServicingBUCondition);
      }
      
      // add optional filter Business Unit/usergroup condition
      SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField("filterOnBU");
      // -1 means no usergroup filter, so a usergroup id of -1 cannot be requested.
      long filterOnBU = -1;
      if(co != null){
        filterOnBU = ((Long) co.value).longValue();
        sqlStatement += " AND A.managedbybu_id in (select bu.businessunit_id from businessunitsperusergroup bu where bu.usergroup_id = ?)";
        filterOnBU = ((Long) co.value).longValue();
        sc.removeCondition(co);
      }
      // add optional flag for internal supplier
      SelectionCriteria.ConditionObject internalSupplierCondition = sc == null ? null : sc.getConditionForField("internalSupplier");
      boolean intSupp = false;
      if(internalSupplierCondition != null){
        // The flag is bound as 'Y' or 'N'. Either way, stockrooms already used as a supplying
        // stockroom are excluded.
        sqlStatement += " AND A.INTERNALSUPPLIER = ? AND NOT EXISTS (SELECT * FROM supplier su WHERE su.supplyingstockroom_id = A.stockroom_id ) ";
        intSupp = ((Boolean) internalSupplierCondition.value).booleanValue();
        sc.removeCondition(internalSupplierCondition);
      }
      co = sc == null ? null : sc.getConditionForField("notLinkedToIntCust");
      if(co != null){
        long custID = ((Long) co.value).longValue();
        // The customer id is written into the text, not bound, so it adds no placeholder.
        sqlStatement += " AND NOT EXISTS (SELECT CUSTOMER_ID FROM CUSTOMER CU WHERE CU.CUSTOMERTYPE = 1 AND CU.ORDERINGSTOCKROOM_ID  = A.STOCKROOM_ID AND CU.CUSTOMER_ID != "+custID+")";
        sc.removeCondition(co);
      }
      co = sc == null ? null : sc.getConditionForField("garmetORnongarment");
      if(co != null){
        sqlStatement += " AND (A.SERVICENONGARMENT = 'Y' OR A.SERVICEGARMENT = 'Y')";
        sc.removeCondition(co);
      }
      
      // add optional servicing business units
      if (servicingBUOfCustomer != -1) {
        sqlStatement += " and SSBU.BUSINESSUNIT_ID IN (select distinct CA.PROCESSBUSINESSUNIT_ID\n" + 
                        "                                from CUSTOMERACTIVITIES CA\n" + 
                        "                               where CA.CUSTOMER_ID = ?)";
      }
      // Runs after all special keys are removed, so those keys never reach the generic clause.
      sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      if (orderByPrio) {
        sqlStatement = sqlStatement.concat(" order by SRBU.PRIORITY ASC ");
      }
      // Placeholders are bound below in the order they were appended to the text: servicing BU,
      // supplier, relatedBU, managedBU, filterOnBU, internalSupplier, customer, then the generic
      // where clause. Moving one append without moving its bind shifts every later parameter.
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // Must repeat the condition used when the placeholder was appended, or the parameter count
      // will not match.
      if (checkServicingBU && servicingBUOfCustomer == -1) {
        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
      }
      if (supplierID > 0) {
        stmt.setLong(idx++, supplierID);
      }
      if (hasRelatedBU) {
        // A null value is bound as a NUMERIC null, so the equality never matches and only rows
        // with SERVICETOOTHERBU 'Y' qualify.
        if (relatedBUValue == null) {
          stmt.setNull(idx++, Types.NUMERIC);
        } else {
          stmt.setObject(idx++, relatedBUValue);
        }
      }
      if (hasManagedBU) {
        if (managedBUValue == null) {
          stmt.setNull(idx++, Types.NUMERIC);
        } else {
          stmt.setObject(idx++, managedBUValue);
        }
      }
      if (filterOnBU != -1){
        stmt.setLong(idx++, filterOnBU);
      }
      if (internalSupplierCondition != null) {
        stmt.setString(idx++, intSupp ? "Y" : "N");
      }

      if (servicingBUOfCustomer != -1) {
        stmt.setLong(idx++, servicingBUOfCustomer);
      }
      // Generic criteria are bound last, starting at the next free index. With a supplier and a
      // managedBU set, idx is 3 here.
      if (sqlWhere != null) {
        doBindVariables(idx, stmt, sc);
      }
      rs = stmt.executeQuery();
      // The fetch size is only the initial capacity, and the list still grows as rows are read.
      al = new ArrayList<StockRoom>(rs.getFetchSize());
      while (rs.next()) {
        long id = rs.getLong(1);
        // Column 1 holds the id, already read, so reading starts at column 2.
        int index = 1;
        index++;
        StockRoom stockroom = new StockRoom(id);
        stockroom.setCode(rs.getString(index++));
        stockroom.setName(rs.getString(index++));
        // MANAGEDBYBU_ID
        long managedByBUId = rs.getLong(index++);
        if (rs.wasNull()) {
          stockroom.setManagedByBU(null);
        } else {
          stockroom.setManagedByBU(new BusinessUnit(managedByBUId));
        }
        // RESPONSIBLEEMPLOYEE_ID
        long responsibleEmployeeId = rs.getLong(index++);
        if (rs.wasNull()) {
          stockroom.setResponsibleEmployee(null);
        } else {
          stockroom.setResponsibleEmployee(new Employee(responsibleEmployeeId));
        }
        stockroom.setRemark(rs.getString(index++));
        stockroom.setServiceToOtherBU(("Y".equals(rs.getString(index++))));
        stockroom.setVolumeCheck(("Y".equals(rs.getString(index++))));
        stockroom.setServiceGarment(("Y".equals(rs.getString(index++))));
        stockroom.setServiceNonGarment(("Y".equals(rs.getString(index++))));
        stockroom.setServiceEmblem(("Y".equals(rs.getString(index++))));
        stockroom.setServiceDisposible(("Y".equals(rs.getString(index++))));
        // SYSTEMUSER_ID
        stockroom.setSystemUserID(rs.getLong(index++));
        // TIMESTAMP
        stockroom.setTimestamp(rs.getTimestamp(index++));
        // Uses the BusinessUnit and Employee set above. Because of the inner joins with B and C,
        // rows reaching here have both ids.
        stockroom.getManagedByBU().setCode(rs.getString(index++));
        stockroom.getManagedByBU().setDescription(rs.getString(index++));
        stockroom.getResponsibleEmployee().setName(rs.getString(index++));
        // PASSWORDAPPROVEPO
        stockroom.setPasswordApprovePo(rs.getString(index++));
        // PASSWORDAPPROVEWO
        stockroom.setPasswordApproveWo(rs.getString(index++));
        // DELIVERYADDRESS_ID
        stockroom.setDeliveryAddress(new Address(rs.getLong(index++)));
        // USEGRADECATEGORYDEFECT
        stockroom.setUseGradecategoryDefect(("Y".equalsIgnoreCase(rs.getString(index++))));
        // INTERNALSUPPLIER
        stockroom.setInternalSupplier(("Y".equalsIgnoreCase(rs.getString(index++))));
        // INTERNALCUSTOMER
        stockroom.setInternalCustomer(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFROMSTOCK
        stockroom.setRegisterPickingFromStock(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORWORKORDER
        stockroom.setRegisterPickingForWorkorder(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORGENERALPOOL
        stockroom.setRegisterPickingForGeneralPool(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORCUSTOMERPOOL
        stockroom.setRegisterPickingForCustomerPool(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORSALESNOTE
        stockroom.setRegisterPickingForSalesNote(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORSTOCKDELIVER
        stockroom.setRegisterPickingForStockDeliver(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORMOUNTING
        stockroom.setRegisterPickingForMounting(("Y".equalsIgnoreCase(rs.getString(index++))));
        // CREATEPICKLISTPERAREA
        stockroom.setCreatePickListPerArea((rs.getInt(index++)));        
        // PICKGROUPMINBATCHQTY
        stockroom.setPickGroupMinBatchQty((rs.getInt(index++)));        
        // PICKGROUPMAXBATCHQTY
        stockroom.setPickGroupMaxBatchQty((rs.getInt(index++)));   
        // PRINTPICKLISTFROMPDA
        stockroom.setPrintPickListFromPDA((rs.getInt(index++)));        
        // LOCKEDFORPURCHREQGENERATION_ID
        long workstationId = rs.getLong(index++);
        if (!rs.wasNull()) {
          stockroom.setLockedForPurchReqGeneration(new Workstation(workstationId));
        }
        // LEGALENTITY_ID
        long legalEntityID = rs.getLong(index++);
        // The six legal entity columns are read only when the left join found a match, or skipped
        // otherwise, so the following columns keep the same position either way.
        if (!rs.wasNull()) {
          stockroom.setLegalEntity( new LegalEntity(legalEntityID));        
          stockroom.getLegalEntity().setCode(rs.getString(index++));
          stockroom.getLegalEntity().setName(rs.getString(index++));
          stockroom.getLegalEntity().setLegalName(rs.getString(index++));
          stockroom.getLegalEntity().setExtraName1(rs.getString(index++));
          stockroom.getLegalEntity().setExtraName2(rs.getString(index++));
          // ADDRESS_ID
          long legalEntityAddressID = rs.getLong(index++);
          if (!rs.wasNull()) {
            stockroom.getLegalEntity().setAddress( new Address(legalEntityAddressID));
            genericLoadInfo(stockroom.getLegalEntity().getAddress());
          }
        } else {
          // skip the six legal entity columns
          index += 6;
        }
        stockroom.setSupplyChainPerGradeCategory(rs.getInt(index++));
        stockroom.setDetermineATP(rs.getInt(index++));
        stockroom.setWmsInterfaceActive(rs.getInt(index++));
        stockroom.setBackOrdersInAvailableCalc(rs.getInt(index++));
        stockroom.setAllowLinkPreqToReplenishmentPO(rs.getInt(index++));
        stockroom.setAllowPreqAlternativeSupplier(rs.getInt(index++));
        genericLoadInfo(stockroom.getDeliveryAddress());        
        al.add(stockroom);
      }
    } catch (Exception e) {
      // Errors are passed to the handler and the list built so far is returned. It is null if the
      // failure came before the query ran.
      ExceptionHandlerServer.handle(e);
      return al;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Expects a statement whose single parameter is the stockroom id, with columns in the order read
   * here. This order differs from getCollection: it has PO delivery term, transit and
   * receive-shipment locations, and check-in areas, but no BU, employee or legal entity details.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, StockRoom po) throws Exception {
    int index = 1;
    StockRoom stockroom = po;
    stmt.setLong(1, stockroom.getID());
    index++;
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery();
      if (!rs.next()) {
        // No row for the id is reported as NO_DATA_FOUND through the SQLException vendor code.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      // Column 1 is the id, already known from po.
      index = 2;
      stockroom.setCode(rs.getString(index++));
      stockroom.setName(rs.getString(index++));
      // MANAGEDBYBU_ID
      long managedByBUId = rs.getLong(index++);
      if (rs.wasNull()) {
        stockroom.setManagedByBU( null);
      } else {
        stockroom.setManagedByBU(new BusinessUnit(managedByBUId));
      }
      // RESPONSIBLEEMPLOYEE_ID
      long responsibleEmployeeId = rs.getLong(index++);
      if (rs.wasNull()) {
        stockroom.setResponsibleEmployee(null);
      } else {
        stockroom.setResponsibleEmployee(new Employee(responsibleEmployeeId));
      }
      stockroom.setRemark(rs.getString(index++));
      stockroom.setServiceToOtherBU(("Y".equals(rs.getString(index++))));
      stockroom.setVolumeCheck(("Y".equals(rs.getString(index++))));
      stockroom.setServiceGarment(("Y".equals(rs.getString(index++))));
      stockroom.setServiceNonGarment(("Y".equals(rs.getString(index++))));
      stockroom.setServiceEmblem(("Y".equals(rs.getString(index++))));
      stockroom.setServiceDisposible(("Y".equals(rs.getString(index++))));
      // SYSTEMUSER_ID
      stockroom.setSystemUserID(rs.getLong(index++));
      // TIMESTAMP
      stockroom.setTimestamp(rs.getTimestamp(index++));
      stockroom.setPasswordApprovePo(rs.getString(index++));
      stockroom.setPasswordApproveWo(rs.getString(index++));
      stockroom.setDeliveryAddress(new Address(rs.getLong(index++)));
      // USEGRADECATEGORYDEFECT
      stockroom.setUseGradecategoryDefect(("Y".equalsIgnoreCase(rs.getString(index++))));
      // INTERNALSUPPLIER
      stockroom.setInternalSupplier(("Y".equalsIgnoreCase(rs.getString(index++))));
      // INTERNALCUSTOMER
      stockroom.setInternalCustomer(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFROMSTOCK
      stockroom.setRegisterPickingFromStock(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORWORKORDER
      stockroom.setRegisterPickingForWorkorder(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORGENERALPOOL
      stockroom.setRegisterPickingForGeneralPool(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORCUSTOMERPOOL
      stockroom.setRegisterPickingForCustomerPool(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORSALESNOTE
      stockroom.setRegisterPickingForSalesNote(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORSTOCKDELIVER
      stockroom.setRegisterPickingForStockDeliver(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORMOUNTING
      stockroom.setRegisterPickingForMounting(("Y".equalsIgnoreCase(rs.getString(index++))));
      // CREATEPICKLISTPERAREA
      stockroom.setCreatePickListPerArea((rs.getInt(index++)));        
      // PICKGROUPMINBATCHQTY
      stockroom.setPickGroupMinBatchQty((rs.getInt(index++)));        
      // PICKGROUPMAXBATCHQTY
      stockroom.setPickGroupMaxBatchQty((rs.getInt(index++)));   
      // PRINTPICKLISTFROMPDA
      stockroom.setPrintPickListFromPDA((rs.getInt(index++)));        
      long workstationId = rs.getLong(index++);
      if (!rs.wasNull()) {
        stockroom.setLockedForPurchReqGeneration(new Workstation(workstationId));
      }
      // These columns come before LEGALENTITY_ID in this statement, unlike in the getCollection
      // select.
      stockroom.setPoDeliveryTerm((rs.getInt(index++)));        
      stockroom.setMoveItemsIntoTransit((rs.getInt(index++)));
      long transitLocationId = rs.getLong(index++);
      if (!rs.wasNull()) {
        stockroom.setTransitLocation(new StockRoomLocation(transitLocationId));
      }
      stockroom.setUsePoSplitForGarments((rs.getInt(index++)));        
      long id = rs.getLong(index++);
      if (!rs.wasNull()) {
        stockroom.setReceiveShipmentLocation(new StockRoomLocation(id));
      }
      id = rs.getLong(index++);
      if (!rs.wasNull()) {
        // Only the legal entity id is set here, with no code, names or address.
        stockroom.setLegalEntity(new LegalEntity(id));
      }
      stockroom.setSupplyChainPerGradeCategory(rs.getInt(index++));
      stockroom.setDetermineATP(rs.getInt(index++));
      stockroom.setWmsInterfaceActive(rs.getInt(index++));
      stockroom.setBackOrdersInAvailableCalc(rs.getInt(index++));
      stockroom.setCheckinAreaCust(rs.getString(index++));
      stockroom.setCheckinAreaSpec(rs.getString(index++));
      stockroom.setAllowLinkPreqToReplenishmentPO(rs.getInt(index++));
      stockroom.setAllowPreqAlternativeSupplier(rs.getInt(index++));
  
    } finally {
      // Only the result set is closed, because the statement belongs to the caller.
      DbUtils.close(rs);
    }
  }
}
