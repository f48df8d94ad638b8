/*
 * Maps contract purchase orders between the CONTRACTPURCHASEORDER table and ContractPurchaseOrder
 * objects. It also answers the queries that contract, invoice and PO-monitor screens run against
 * that table. Every method takes its connection from Transaction, builds or picks its SQL, binds
 * parameters in the order the placeholders were appended, reads columns by a running index, and
 * closes its statement in a finally block. Creating and storing both go through createOrStore; the
 * after-create and after-store hooks then sync linked invoice line types, lines and customer links
 * through other persistence delegates. Three shared SQL fragments compute percentage remaining,
 * estimated weeks remaining and weeks to expiry, so listing, filtering and sorting all use the
 * same numbers.
 */
package obvatia.dal.contract;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.customer.PDCurrency;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.contract.DTOContractPOMonitor;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SelectionCriteria.ConditionObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Members that are used here but not declared here, such as CREATE, LOAD, genericLoad,
 * genericCreate, getSQLWhere and doBindVariables, are inherited through PDPOChild.
 */
@Repository
public final class PDContractPurchaseOrder extends PDPOChild<ContractPurchaseOrder>
    implements IPDContractPurchaseOrder {
  
  /**
   * Delegate for the invoice line types linked to a PO. loadDetails reads those links through it,
   * and the after-create and after-store hooks write them.
   */
  private IPDInvoiceLineType pdInvoiceLineType;
  /**
   * Supplies the special star size ID that the line-matching and invoice-matching queries accept
   * in addition to an exact size.
   */
  private IPDSizeDefinition pdSizeDefinition;
  /**
   * Delegate for PO customer links. It supplies the per-row customer DTOs in getCollection and
   * performs the link move when a PO number is replaced.
   */
  private IPDContractPOCustomer pdContractPOCustomer;

  /**
   * Link-table queries handed to the invoice line type delegate. The load query takes only the PO
   * ID.
   */
  public static final String LOAD_CONTRACTPOINVOICELINETYPE =
      "select CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? ";
  /**
   * The add statement takes the PO ID first and the line type ID second, then the user and
   * timestamp.
   */
  public static final String ADD_CONTRACTPOINVOICELINETYPE =
      "insert into CONTRACTPOINVOICELINETYPE(CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
  /**
   * The remove statement deletes one PO-to-line-type link, identified by the PO ID and the line
   * type ID.
   */
  public static final String REMOVE_CONTRACTPOINVOICELINETYPE =
      "delete from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ? ";

  /**
   * Passes the insert, update and delete SQL to the base class and also fills the inherited
   * CREATE, STORE, REMOVE and LOAD fields. loadInfo prepares LOAD, so the column list of
   * getSQLSelectOneRecord must stay in step with the reading order there.
   */
  public PDContractPurchaseOrder() {
    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    
    CREATE = getSQLInsert();
    STORE =  getSQLUpdate();
    REMOVE =  getSQLDelete();
    LOAD =  getSQLSelectOneRecord();
  
    additionalColumnsByRowNum = new Object[1][1];
  }

  /**
   * Request a collection of Objects filtered according to the selection criteria.
   * @param sc The selection criteria.
   * @return The collection of objects.
   * @throws ServerArchipelException
   */
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // Delegates with showOnlyActive set to false, so expired and fully invoiced POs are included
    // as well.
    return getCollection(sc, false);
  }


  /**
   * Request a collection of Objects filtered according to the selection criteria.
   * @param sc The selection criteria.
   * @param showOnlyActive Show only PO's that didn't expire yet, or that still have value left to invoice with close action 0.
   * @return The collection of objects.
   * @throws ServerArchipelException
   */
  
  public ArrayList getCollection(SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // The select returns 19 columns in a fixed order: the 15 table columns up to TIMESTAMP, the
      // business unit code and description from the outer join, SINGLECUSTOMERPO, and the
      // estimated-weeks expression. The reading loop below depends on that order. The where 0=0
      // lets every later filter start with AND.
      String sqlStatement =
          "  select cpo.CONTRACTPURCHASEORDER_ID, cpo.CONTRACT_ID, cpo.PURCHASEORDERNUMBER, cpo.STARTDATE, cpo.EXPIRATIONDATE, cpo.VALUE, \n"+
      "        cpo.INVOICEDAMOUNT, cpo.WARNPERCENTAGE, cpo.WARNDAYS, cpo.CLOSEACTION, cpo.MAXPERCENTAGE, cpo.INVOICELINETYPESPERPO, cpo.BUSINESSUNIT_ID, \n"+
      "        cpo.SYSTEMUSER_ID, cpo.TIMESTAMP, bu.code, bu.description, cpo.SINGLECUSTOMERPO, \n" +
      sqlForEstimatedWeeksRemaining +
      " from CONTRACTPURCHASEORDER cpo\n left outer join businessunit bu on cpo.businessunit_id=bu.businessunit_id \n where 0=0";
      // Active means either not yet expired, or still holding unspent value with close action 0.
      // Example: a PO that has expired, with value 1000, invoiced 400 and close action 1, is
      // excluded.
      if (showOnlyActive)
        sqlStatement += " and (cpo.expirationdate >= sysdate or " +
                        "     (cpo.value > cpo.invoicedamount and cpo.closeaction = 0))";
      // A null fragment from getSQLWhere is treated as nothing to add. When a fragment is added,
      // doBindVariables fills its placeholders from the same criteria, so both calls must see an
      // unchanged sc.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement =
            sqlStatement.concat(" AND " + sqlWhere);
      }
      // All placeholders come from the criteria fragment, so nothing else needs binding before the
      // query runs.
      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      // The driver's fetch size serves only as the initial capacity of the list.
      al = new ArrayList(rs.getFetchSize());
      int index = 1;
      while (rs.next()) {
        // The index is reset for each row because every column is read by position.
        index = 1;
        // CONTRACTPURCHASEORDER_ID
        ContractPurchaseOrder contractpurchaseorder =
            new ContractPurchaseOrder(rs.getLong(index++));
        // CONTRACT_ID
        contractpurchaseorder.setContract(new Contract(rs.getLong(index++)));
        // PURCHASEORDERNUMBER
        contractpurchaseorder.setPurchaseOrderNumber(rs.getString(index++));
        // STARTDATE
        contractpurchaseorder.setStartDate(rs.getDate(index++));
        // EXPIRATIONDATE
        contractpurchaseorder.setExpirationDate(rs.getDate(index++));
        // VALUE
        contractpurchaseorder.setValue(rs.getDouble(index++));
        // INVOICEDAMOUNT
        contractpurchaseorder.setInvoicedAmount(rs.getDouble(index++));
        // WARNPERCENTAGE
        contractpurchaseorder.setWarnPercentage(rs.getDouble(index++));
        // WARNDAYS
        contractpurchaseorder.setWarnDays(rs.getInt(index++));
        // CLOSEACTION
        contractpurchaseorder.setCloseAction(rs.getInt(index++));
        // MAXPERCENTAGE
        contractpurchaseorder.setMaxPercentage(rs.getDouble(index++));
        // INVOICELINETYPESPERPO
        contractpurchaseorder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(index++)));
        // BUSINESSUNIT_ID
        long businessUnitId;
        // getLong reports a null BUSINESSUNIT_ID as 0, so wasNull is what separates "no business
        // unit" from a real ID.
        businessUnitId = rs.getLong(index++);
        if (rs.wasNull()) {
          contractpurchaseorder.setBusinessUnit(null);
        } else {
          contractpurchaseorder.setBusinessUnit(new BusinessUnit(businessUnitId));
        }
        // SYSTEMUSER_ID,
        contractpurchaseorder.setSystemUserID(rs.getLong(index++));
        // TIMESTAMP,
        contractpurchaseorder.setTimestamp(rs.getTimestamp(index++));
        // bu code
        if (contractpurchaseorder.getBusinessUnit() != null) {
          // The code and description come from the outer-joined business unit and are set on the
          // object just created.
          contractpurchaseorder.getBusinessUnit().setCode(rs.getString(index++));
          contractpurchaseorder.getBusinessUnit().setDescription(rs.getString(index++));
        } else {
          // Without a business unit the two joined columns are null and are skipped, which keeps
          // SINGLECUSTOMERPO and the weeks column aligned.
          index++;
          index++;
        }
        // single customer po
        contractpurchaseorder.setSingleCustomerPO("Y".equals(rs.getString(index++)));
        // estimated weeks remaining
        contractpurchaseorder.setEstimatedWeeksRemaining(rs.getInt(index++));
        // One extra query per row loads the PO's customer DTOs, so a large result costs one round
        // trip per PO.
        contractpurchaseorder.setContractPOCustomers(pdContractPOCustomer.getContractPOCustomerDTOsForContractPurchaseOrderID(contractpurchaseorder.getID()));
        al.add(contractpurchaseorder);
      }
    } catch (Exception e) {
      // If the handler does not throw, the method returns the list built so far. That list is null
      // when the failure happened before the query ran.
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
   * Fills an existing object from the LOAD query by its ID. A missing row raises an SQLException
   * carrying the NO_DATA_FOUND code, which goes to the handler like any other error.
   */
  public void loadInfo(ContractPurchaseOrder po) throws ServerArchipelException {
    ContractPurchaseOrder contractpurchaseorder = po;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int index = 1;
    try {
      stmt = con.prepareStatement(LOAD);
      stmt.setLong(1, contractpurchaseorder.getID());
      rs = stmt.executeQuery();
      boolean readSuccessful = rs.next();
      if (!readSuccessful) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      // Reading starts at column 2 because column 1 is the ID the object already has. The LOAD
      // query has no business unit code or description columns, so SINGLECUSTOMERPO follows
      // TIMESTAMP directly, unlike in getCollection.
      index = 2;
      // CONTRACT_ID
      contractpurchaseorder.setContract(new Contract(rs.getLong(index++)));
      // PURCHASEORDERNUMBER
      contractpurchaseorder.setPurchaseOrderNumber(rs.getString(index++));
      // STARTDATE
      contractpurchaseorder.setStartDate(rs.getDate(index++));
      // EXPIRATIONDATE
      contractpurchaseorder.setExpirationDate(rs.getDate(index++));
      // VALUE
      contractpurchaseorder.setValue(rs.getDouble(index++));
      // INVOICEDAMOUNT
      contractpurchaseorder.setInvoicedAmount(rs.getDouble(index++));
      // WARNPERCENTAGE
      contractpurchaseorder.setWarnPercentage(rs.getDouble(index++));
      // WARNDAYS
      contractpurchaseorder.setWarnDays(rs.getInt(index++));
      // CLOSEACTION
      contractpurchaseorder.setCloseAction(rs.getInt(index++));
      // MAXPERCENTAGE
      contractpurchaseorder.setMaxPercentage(rs.getDouble(index++));
      // INVOICELINETYPESPERPO
      contractpurchaseorder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(index++)));
      // BUSINESSUNIT_ID
      long businessUnitId;
      businessUnitId = rs.getLong(index++);
      if (rs.wasNull()) {
        contractpurchaseorder.setBusinessUnit(null);
      } else {
        contractpurchaseorder.setBusinessUnit(new BusinessUnit(businessUnitId));
      }
      // SYSTEMUSER_ID,
      contractpurchaseorder.setSystemUserID(rs.getLong(index++));
      // TIMESTAMP
      contractpurchaseorder.setTimestamp(rs.getTimestamp(index++));
      // single customer po
      contractpurchaseorder.setSingleCustomerPO("Y".equals(rs.getString(index++)));
      // estimated weeks remaining
      contractpurchaseorder.setEstimatedWeeksRemaining(rs.getInt(index++));
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // Returning from the catch block still runs the finally block, which closes the result set
      // and statement.
      return;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Loads the dependent data after loadInfo: the business unit's own fields, the linked invoice
   * line types, the customers-tab rows and the PO lines. The business unit is only loaded when
   * loadInfo found a BUSINESSUNIT_ID.
   */
  public void loadDetails(ContractPurchaseOrder po) throws ServerArchipelException {
    ContractPurchaseOrder contractpurchaseorder = po;
    if (contractpurchaseorder.getBusinessUnit() != null) {
      genericLoad(contractpurchaseorder.getBusinessUnit());
    }
    // Passes the link query, this PO's ID and the InvoiceLineType class name to the shared
    // related-children loader of the delegate.
    contractpurchaseorder.setContractPOInvoiceLineTypes(pdInvoiceLineType.loadRelatedChildren(LOAD_CONTRACTPOINVOICELINETYPE, contractpurchaseorder.getID(), "obvatia.bl.billing.InvoiceLineType"));
    // Unlike getCollection, this uses the customers-tab query, which also lists per-customer
    // product rows and invoiced sums.
    contractpurchaseorder.setContractPOCustomers(getCollectionForCustomersTab(contractpurchaseorder.getID()));
    // PO lines are loaded generically by the PO's ID as their parent.
    contractpurchaseorder.setContractPurchaseOrderLines(genericLoadAll(contractpurchaseorder.getID(), ContractPurchaseOrderLine.class));
  }

  /**
   * The parentID given by the base class is not used; createOrStore takes the contract ID from the
   * PO itself.
   */
  @Override
  protected long create(PreparedStatement stmt, long parentID, ContractPurchaseOrder po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  /**
   * Binds one PO into either the insert or the update, each of which has 16 placeholders. On
   * create it first reserves an ID, stores it on the object and binds it first; on store the ID is
   * bound last, for the WHERE clause. Example: create binds the ID and then 15 values, while store
   * binds the same 15 values and then the ID.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    ContractPurchaseOrder contractpurchaseorder = (ContractPurchaseOrder)po;
    if (createOperation) {
      try {
      // Any failure to get the next ID is replaced by an SQLException with the localized message
      // for that failure.
      id = getTableNextID(Transaction.getConnection(), "CONTRACTPURCHASEORDER");
      } catch (Exception ex ) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      // The object receives its ID before the insert runs, so the after-create hook and the lines
      // it inserts can use it.
      contractpurchaseorder.setID(id); 
      stmt.setLong(index++, contractpurchaseorder.getID());
    }
    // CONTRACT_ID,
    stmt.setLong(index++, contractpurchaseorder.getContract().getID());
    // PURCHASEORDERNUMBER,
    stmt.setString(index++, contractpurchaseorder.getPurchaseOrderNumber());
    // STARTDATE,
    stmt.setDate(index++, contractpurchaseorder.getStartDate());
    // EXPIRATIONDATE,
    stmt.setDate(index++, contractpurchaseorder.getExpirationDate());
    // VALUE,
    stmt.setDouble(index++, contractpurchaseorder.getValue());
    // INVOICEDAMOUNT,
    stmt.setDouble(index++, contractpurchaseorder.getInvoicedAmount());
    // WARNPERCENTAGE,
    stmt.setDouble(index++, contractpurchaseorder.getWarnPercentage());
    // WARNDAYS,
    stmt.setInt(index++, contractpurchaseorder.getWarnDays());
    // CLOSEACTION,
    stmt.setInt(index++, contractpurchaseorder.getCloseAction());
    // MAXPERCENTAGE,
    stmt.setDouble(index++, contractpurchaseorder.getMaxPercentage());
    // INVOICELINETYPESPERPO,
    stmt.setString(index++, contractpurchaseorder.isInvoiceLineTypesPerPo() ? "Y" : "N");
    // BUSINESSUNIT_ID,
    if (contractpurchaseorder.getBusinessUnit() == null) {
      // A PO without a business unit is written as SQL NULL, which the readers turn back into a
      // null business unit through wasNull.
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, contractpurchaseorder.getBusinessUnit().getID());
    }
    // SYSTEMUSER_ID,
    stmt.setLong(index++, sysUserID);
    // TIMESTAMP
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // single customer po
    stmt.setString(index++, contractpurchaseorder.isSingleCustomerPO() ? "Y" : "N");
    // Only the update has the trailing WHERE placeholder for the ID.
    if (!createOperation)
      stmt.setLong(index++, po.getID());
    
    // execute statement
    int rows = stmt.executeUpdate();
    // An update that touched no row means the PO no longer exists and is reported as
    // NO_DATA_FOUND. An insert is not checked this way.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    // Returns the new ID on create and 0 on store.
    return id;
  }

  /**
   * Public create without a parent ID; it follows the same path as the protected create.
   */
  public long create(PreparedStatement stmt, ContractPurchaseOrder po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  /**
   * Both store variants update through createOrStore, and neither uses a parent ID.
   */
  @Override
  public void store(PreparedStatement stmt, ContractPurchaseOrder po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, ContractPurchaseOrder po, long sysUserID) throws Exception {
    // Same update path as the public store; the parentID passed in is not read.
    createOrStore(stmt, po, sysUserID, false);
  }
  
  /**
   * The column order here is the order in which loadInfo reads. The estimated-weeks expression
   * refers to the CPO alias declared in the from clause.
   */
  private static String getSQLSelectOneRecord() {
    return " select CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, " +
    "INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO, " +
    sqlForEstimatedWeeksRemaining +
    "  from CONTRACTPURCHASEORDER CPO " +
    " where CONTRACTPURCHASEORDER_ID = ? ";
  }

  /**
   * The column order must match the bind order in createOrStore when creating, starting with the
   * ID.
   */
  private static String getSQLInsert() {
   return " insert into CONTRACTPURCHASEORDER  (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO )  values ( " +  getParams(16) + " )";
  }
  
  /**
   * The SET order must match the bind order in createOrStore, with the ID bound last.
   */
  private static String getSQLUpdate() {
    return " update CONTRACTPURCHASEORDER  set  CONTRACT_ID = ?, PURCHASEORDERNUMBER = ?, STARTDATE = ?, EXPIRATIONDATE = ?, VALUE = ?, INVOICEDAMOUNT = ?, WARNPERCENTAGE = ?, WARNDAYS = ?, CLOSEACTION = ?, MAXPERCENTAGE = ?, INVOICELINETYPESPERPO = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SINGLECUSTOMERPO = ?  where CONTRACTPURCHASEORDER_ID = ? ";
  }

  private static String getSQLDelete() {
    return " delete from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ? ";
  }
  
  /**
   * Base query for loadAll. It selects the 16 table columns without computed values, and the
   * trailing 0=0 lets loadAll append an AND condition.
   */
  private static String getSQLSelectAll() {
    return "select CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO from CONTRACTPURCHASEORDER where 0=0";  
  }
  
  /**
   * Lists the POs linked to a given customer through CONTRACTCUSTOMER and CONTRACTPOCUSTOMER,
   * returning only ID, number and dates. Filter values are taken out of sc and removed from it, so
   * the caller's criteria change. Any other conditions left in sc are not used by this query.
   */
  public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc) throws ServerArchipelException {
   ArrayList<ContractPurchaseOrder> data = null;
   Connection con = Transaction.getConnection();
   PreparedStatement stmt = null;
   ResultSet rs = null;
   try {
     // filter on search
     ConditionObject co = null;
     Date startDate = null;
     Date endDate = null;
     // A start date turns on the date window below. The end date only matters inside that window
     // and defaults to the application's maximum date.
     co = sc == null ? null : sc.getConditionForField("FILTER_ON_CONTRACT_STARTDATE");
     if (co != null) {
       startDate = (Date)co.value;
       sc.removeCondition(co);
     }
     co = sc == null ? null : sc.getConditionForField("FILTER_ON_CONTRACT_ENDDATE");
     if (co != null) {
       endDate = (Date)co.value;
       sc.removeCondition(co);
     } else {
       endDate = ABSUtil.getABSMaxDate();
     }
     // filter on product
     long productId = -1;
     co = sc == null ? null : sc.getConditionForField("FILTER_ON_CUST_ACTIVITIES");
     if (co != null) {
       // A null value leaves the product filter off. The checks below treat -1, and any ID of 0 or
       // less, as no filter.
       productId = co.value != null ? (Long)co.value : -1;
       sc.removeCondition(co);
     }
     // filter on sizedefinition
     long sizeDefId = -1;
     co = sc == null ? null : sc.getConditionForField("FILTER_ON_SIZEDEF");
     if (co != null) {
       sizeDefId = co.value != null ? (Long)co.value : -1;
       sc.removeCondition(co);
     }
     // filter on finishingmethod
     long fmId = -1;
     co = sc == null ? null : sc.getConditionForField("FILTER_ON_FINISHINGMETHOD");
     if (co != null) {
       fmId = co.value != null ? (Long)co.value : -1;
       sc.removeCondition(co);
     }
     boolean filterOnOpenOrders = false;
     co = sc == null ? null : sc.getConditionForField("FILTER_ON_OPEN_CONTRACT_PO");
     if (co != null) {
       // A null Boolean is read as false, so open-order filtering stays off.
       filterOnOpenOrders = co.value != null ? (Boolean)co.value : false; 
       sc.removeCondition(co);
     }    
     long invoiceLineTypeId = -1;
     co = sc == null ? null : sc.getConditionForField("FILTER_ON_FILTER_ON_INVOICELINETYPE");
     if (co != null) {
       invoiceLineTypeId = co.value != null ? (Long)co.value : -1;
       sc.removeCondition(co);
     }    
     String sqlStatement =
         "SELECT cpo.contractpurchaseorder_id, cpo.purchaseordernumber, cpo.startdate, cpo.expirationdate \n" +
         "FROM contractpurchaseorder cpo, contractcustomer cc, contractpocustomer cpoc \n" +
         "WHERE cc.contractcustomer_id = cpoc.contractcustomer_id \n" +
         "      AND cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id \n" +
         "      AND cpo.contract_id = cc.contract_id \n" +
         "      AND cc.customer_link_id = ? \n";
     // With a start date, the contract customer must overlap the window, and the PO must have a
     // non-empty period that has not yet expired and that ends after the start date. The
     // placeholders are bound in this order: end, end, today, today, start, start, end. The final
     // start-before-end comparison makes the whole clause fail when start is not before end.
     if (startDate != null) {
       sqlStatement += 
       "      AND (cc.startdate <= ? OR (cc.enddate >= ? AND cc.enddate > ?)) \n" +
       "      AND (cpo.startdate < cpo.expirationdate and cpo.expirationdate >= ?)\n" +     
       "      and (? < cpo.expirationdate and ? < ?) \n";
     }
     // A PO is open if its close action equals the bound value 1 or if it still has value left.
     // Example: value 1000, invoiced 1000 and close action 0 means the PO is excluded.
     if (filterOnOpenOrders) {
       sqlStatement +=
      "      AND (cpo.closeaction = ? OR cpo.value > cpo.invoicedamount) \n";     
     }
     // Keeps POs that accept every invoice line type, or that list the requested type in the link
     // table. Either way they must also still have value left or use close action 1.
     if (invoiceLineTypeId > 0) {
       sqlStatement += " AND ((cpo.invoicelinetypesperpo = 'N') "  +         
         "        OR EXISTS (SELECT 1 FROM contractpoinvoicelinetype cpoilt " + 
       // CONTRACTPOINVOICELINETYPE contains the INVOICELINETYPE_ID values
         " WHERE cpoilt.contractpurchaseorder_id = cpo.contractpurchaseorder_id" + 
         "   AND cpoilt.invoicelinetype_id = ?)) AND ((cpo.value > cpo.invoicedamount) OR (cpo.closeaction = 1)) ";
     }
   
     // A PO tied to a business unit only qualifies if that unit processes one of the customer's
     // activities in the product's group. POs without a business unit always pass.
     if (productId > 0) {
       sqlStatement +=
       "      AND (cpo.businessunit_id IS NULL \n" +
       "           OR EXISTS (SELECT 1 FROM customeractivities ca, product p, productgroup pg \n" +
       "                      WHERE ca.customer_id = cc.customer_link_id \n" +
       "                            AND ca.activity_id = pg.activity_id \n" +
       "                            AND pg.productgroup_id = p.productgroup_id \n" +
       "                            AND p.product_id = ? \n" +
       "                            AND ca.processbusinessunit_id = cpo.businessunit_id)) \n";
     }
     // Applies only when all three IDs are set. A PO with no lines passes; otherwise it needs a
     // line without a wearer for this product and finishing method, whose size is the requested
     // one or the star size.
     if (productId > 0 && sizeDefId > 0 && fmId > 0) {
       // The star size ID is written into the SQL text as a number rather than bound, so it adds
       // no placeholder.
       long specialSizeID = pdSizeDefinition.getSizeStarID();
       sqlStatement +=
         "              AND (not exists\n" +
         "                (select 1\n" +
         "                   from contractpurchaseorderline cpol\n" +
         "                  where cpol.contractpurchaseorder_id = cpo.contractpurchaseorder_id) \n" +
         "                  OR exists\n" +
         "                (select 1\n" +
         "                   from contractpurchaseorderline cpol\n" +
         "                  where cpol.contractpurchaseorder_id = cpo.contractpurchaseorder_id\n" +
         "                    and cpol.product_link_id = ?\n" +
         "                    and (cpol.sizedefinition_link_id = ? or cpol.sizedefinition_link_id = " + specialSizeID + ")" +
         "                    and cpol.finishingmethod_id = ?\n" +
         "                    and cpol.wearer_id is null)) \n";         
     }
     stmt = con.prepareStatement(sqlStatement);
     // Binding follows the order in which the optional clauses were appended. Moving a clause in
     // the text means moving its binds as well.
     int idx = 1;
     stmt.setLong(idx++, customerId);
     if (startDate != null) {
       // Today's date from the server clock is used for the two comparisons against the current
       // day.
       Date sysdate = new Date(System.currentTimeMillis());
       stmt.setDate(idx++, endDate);
       stmt.setDate(idx++, endDate);
       stmt.setDate(idx++, sysdate);
       stmt.setDate(idx++, sysdate);
       stmt.setDate(idx++, startDate);
       stmt.setDate(idx++, startDate);
       stmt.setDate(idx++, endDate);
     }
     if (filterOnOpenOrders) {
       stmt.setInt(idx++, 1);     
     }
     if (invoiceLineTypeId > 0) {
       stmt.setLong(idx++, invoiceLineTypeId);
     }
     if (productId > 0) {
       stmt.setLong(idx++, productId);
     }
     // The product is bound a second time for the line check, after the activities check has used
     // it.
     if (productId > 0 && sizeDefId > 0 && fmId > 0) {
       stmt.setLong(idx++, productId);
       stmt.setLong(idx++, sizeDefId);
       stmt.setLong(idx++, fmId);
     }       
     rs = stmt.executeQuery();
     data = new ArrayList<ContractPurchaseOrder>();
     ContractPurchaseOrder cpo = null;
     while (rs.next()) {
       idx = 1;
       cpo = new ContractPurchaseOrder(rs.getLong(idx++));
       cpo.setPurchaseOrderNumber(rs.getString(idx++));
       cpo.setStartDate(rs.getDate(idx++));
       cpo.setExpirationDate(rs.getDate(idx++));
       data.add(cpo);
     }
   } catch (SQLException sqle) {
     // Only SQLException is caught here. The method returns null if the query did not run, or the
     // rows read so far if reading failed part-way.
     ExceptionHandlerServer.handle(sqle);
     return data;
   } finally {
     DbUtils.close(rs, stmt);
   }
   return data;
  }

  /**
   * No PO-specific error message is supplied.
   */
  protected String getErrorMessage(PersistentObject po) {
    return null;
  }

  /**
   * The parent of a PO is its contract. A PO without a contract object throws a
   * NullPointerException here.
   */
  protected long getParentID(PersistentObject po) {
    ContractPurchaseOrder cpo = (ContractPurchaseOrder)po;
    return cpo.getContract().getID();
  }

  /**
   * Loads every PO of one contract with all 16 table columns, but without estimated weeks,
   * business unit details or linked children.
   */
  public ArrayList loadAll(long parentID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList objectList = new ArrayList();
    try {
      String strSelect = getSQLSelectAll();
      strSelect += " AND CONTRACT_ID = ?";
      stmtLoadAll = con.prepareStatement(strSelect);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
      // Byte column indexes are enough for 16 columns, and they widen to int for the getter calls.
      byte index = 1;
      while (rs.next()) {
        index = 1;
      	byte idColumn = index ++;
        long id = rs.getLong(idColumn);
        ContractPurchaseOrder contractpurchaseorder = new ContractPurchaseOrder(id);
      	byte contractIdColumn = index ++;
        long contractId = rs.getLong(contractIdColumn);
        // A null CONTRACT_ID gives a PO without a contract object, whereas getCollection always
        // creates one.
        if (rs.wasNull()) {
          contractpurchaseorder.setContract(null);
        } else {
          contractpurchaseorder.setContract(new Contract(contractId));
        }          
      	byte poNumberColumn = index ++;
        contractpurchaseorder.setPurchaseOrderNumber(rs.getString(poNumberColumn));
      	byte startDateColumn = index ++;
        contractpurchaseorder.setStartDate(rs.getDate(startDateColumn));
      	byte expirationDateColumn = index ++;
        contractpurchaseorder.setExpirationDate(rs.getDate(expirationDateColumn));
      	byte valueColumn = index ++;
        contractpurchaseorder.setValue(rs.getDouble(valueColumn));
      	byte invoicedAmountColumn = index ++;
        contractpurchaseorder.setInvoicedAmount(rs.getDouble(invoicedAmountColumn));
      	byte warnPercentageColumn = index ++;
        contractpurchaseorder.setWarnPercentage(rs.getDouble(warnPercentageColumn));
        byte warnDaysColumn = index ++;
        contractpurchaseorder.setWarnDays(rs.getInt(warnDaysColumn));
        byte closeActionColumn = index ++;
        contractpurchaseorder.setCloseAction(rs.getInt(closeActionColumn));
        byte maxPercentageColumn = index ++;
        contractpurchaseorder.setMaxPercentage(rs.getDouble(maxPercentageColumn));
        byte invoiceLineTypesPerPoColumn = index ++;
        contractpurchaseorder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(invoiceLineTypesPerPoColumn)));
      	byte businessUnitColumn = index ++;
        long businessUnitId = rs.getLong(businessUnitColumn);
        if (rs.wasNull()) {
          contractpurchaseorder.setBusinessUnit(null);
        } else {
          contractpurchaseorder.setBusinessUnit(new BusinessUnit(businessUnitId));
        }          
      	byte systemUserColumn = index ++;
        contractpurchaseorder.setSystemUserID(rs.getLong(systemUserColumn));
      	byte timestampColumn = index ++;
        contractpurchaseorder.setTimestamp(rs.getTimestamp(timestampColumn));
        byte singleCustomerColumn = index ++;
        contractpurchaseorder.setSingleCustomerPO("Y".equals(rs.getString(singleCustomerColumn)));
        objectList.add(contractpurchaseorder);  
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        // The result set is closed through DbUtils and the statement is closed directly. Errors
        // while closing go to the handler, and the loaded list is still returned.
        DbUtils.close(rs);
        if (stmtLoadAll != null) {
          stmtLoadAll.close();
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return objectList;    
  } 
  
  /**
   * Translates property keys from selection criteria into SQL expressions over the CPO alias and
   * the contract alias C. The keys that use C only work in queries that join CONTRACT as C, such
   * as the one built in dynamicGetCollection. Any unknown key gives null.
   */
  public String getDBColumnByProperty(String property) {
    if (property.equals("CONTRACT_ID")) {
      return "CPO.CONTRACT_ID";
    } else if (property.equals("code")) {
      return "C.CODE";
    } else if (property.equals("description")) {
      return "C.DESCRIPTION";
    } else if (property.equals("customer_link_id")) {
      // For this key the expression is an EXISTS test with its own placeholder for the customer
      // ID, rather than a plain column.
      return 
      "exists (select 1\n" + 
      "          from CUSTOMER CUST\n" + 
      "          join CONTRACTCUSTOMER CC\n" + 
      "            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" + 
      "          join CONTRACTPOCUSTOMER CPOC\n" + 
      "            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" + 
      "           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" + 
      "         where CUST.CUSTOMER_ID = ?)";
    } else if (property.equals("PURCHASE_ORDER_NUMBER")) {
      return "CPO.PURCHASEORDERNUMBER";
    } else if (property.equals("VALUE")) {
      return "CPO.VALUE";
    } else if (property.equals("FILTER_ON_EST_WEEKS_REMAINING")) {
      // The filter keys map to the shared computed expressions, so filters compare the same
      // numbers that the listings show.
      return sqlForEstimatedWeeksRemaining;
    } else if (property.equals("FILTER_ON_PERCENTAGE_REMAINING")) {      
      return sqlForPercentageRemaining;
    } else if (property.equals("FILTER_ON_EXPIRES_IN")) {      
      return sqlForExpiresWeeks;
    } else if (property.equals("contractType")) {      
      // The contract type code comes from a correlated subquery on the contract's CONTRACTTYPE_ID.
      return "(select CT.CODE\n" + 
             "          from CONTRACTTYPE CT\n" + 
             "         where CT.CONTRACTTYPE_ID = C.CONTRACTTYPE_ID)";    
    } else if (property.equals("owner")) {      
      return "C.OWNER";
    } else {
      return null;
    }
  }

  /**
   * Runs after the PO row is inserted and its ID is known. It syncs the invoice line type links,
   * inserts each PO line pointing back at this PO, and, for a replacement PO, commits and then
   * moves the customer links from the old PO.
   */
  protected void actionsAfterCreate(ContractPurchaseOrder obj) throws ServerArchipelException {
    ContractPurchaseOrder cpo = (ContractPurchaseOrder)obj;
    pdInvoiceLineType.updateRelatedChildren(ADD_CONTRACTPOINVOICELINETYPE, REMOVE_CONTRACTPOINVOICELINETYPE, cpo.getID(), cpo.getContractPOInvoiceLineTypes());
    if (obj.getContractPurchaseOrderLines() != null && obj.getContractPurchaseOrderLines().size() > 0) {
      Iterator it = obj.getContractPurchaseOrderLines().iterator();
      while (it.hasNext()) {
        ContractPurchaseOrderLine cpol = (ContractPurchaseOrderLine)it.next();
        // Each line gets its PO reference before the insert, so the line's foreign key uses the
        // new PO ID.
        cpol.setContractPurchaseOrder(obj);
        genericCreate(cpol);
      }
    }
    if (cpo.isReplacePONumber()) {
      // The commit ends the current transaction before the replacement runs. The new PO and its
      // lines therefore stay saved even if replacePurchaseOrder later fails.
      Transaction.commit();
      pdContractPOCustomer.replacePurchaseOrder(cpo.getOldContractPurchaseOrderID(), cpo);
    }
  } 
  
  /**
   * On store only the invoice line type links are synced; PO lines and customer links are left as
   * they are.
   */
  protected void actionsAfterStore(ContractPurchaseOrder obj) throws ServerArchipelException {
    ContractPurchaseOrder cpo = (ContractPurchaseOrder)obj;
    pdInvoiceLineType.updateRelatedChildren(ADD_CONTRACTPOINVOICELINETYPE, REMOVE_CONTRACTPOINVOICELINETYPE, cpo.getID(), cpo.getContractPOInvoiceLineTypes());
  }   
  
  
  
  /**
   * Hands the whole replacement to the PACK_CONTRACT.REPLACEPURCHASEORDER procedure, passing the
   * old ID, the new ID and the user in that order. Nothing is returned, and errors go to the
   * handler.
   */
  public void replacePONumber(long oldID, long newID, long systemUserID) throws  ServerArchipelException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;    
    try
    {
      stmt = conn.prepareCall("{call PACK_CONTRACT.REPLACEPURCHASEORDER(?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, oldID);
      stmt.setLong(idx++, newID);
      stmt.setLong(idx++, systemUserID);
      stmt.execute();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
    return;
  }
  
  /**
   * Builds the customers-tab rows for one PO from two sources joined with UNION: contract
   * customers linked through CONTRACTPOCUSTOMER, and product-list-per-customer rows that name this
   * PO. Each row carries the sum of extended lines on settled invoices delivered to that customer
   * for this PO.
   */
  public ArrayList<DTOContractPurchaseOrderCustomers> getCollectionForCustomersTab(long contractPurchaseOrderID) 
                throws ServerArchipelException {
    ArrayList<DTOContractPurchaseOrderCustomers> data = null;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The settled invoice status is looked up by its code pair IN and 2 for the session locale.
    long settledStatusID = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
    long specialSizeID  = -1;
    try {
      // If the star size cannot be found, the error is only logged and -1 is bound instead.
      // Product rows then match only on their exact size.
      specialSizeID = pdSizeDefinition.getSizeStarID();
    } catch (Exception ex){
      ExceptionHandlerServer.handleWithLogOnly(ex,getResourceBundle().getString("Special_size"));
    }
    try {
      // Both halves return ten columns in the same order, and the first half selects null for
      // product code and description so the UNION lines up. The first column is a contract
      // customer ID in the first half but a customer ID in the second, and both end up as the
      // DTO's ID. UNION also drops rows that are exact duplicates.
      String sqlStatement =
       " select cc.contractcustomer_id, \t\t\t\t" +
       "cpoc.startdate,\n" +
       "       c.customernumber,\n" +
       "       c.name,\n" +
       "       cpoc.enddate,\n" +
       "       null,\n" +
       "       null,\n" +
       "       (select sum(il.amount)\n" +
        "          from invoiceheader ih, invoiceline il\n" +
       "         where ih.invoiceheader_id = il.invoiceheader_id\n" +
       "           and ih.deltocustomer_link_id = c.customer_id\n" +
       "           and il.contractpurchaseorder_id = ?\n" +
       "           and ih.status_id = ?" +
       "           and il.extend='Y'" +
       "),\n" +
       "       cpoc.systemuser_id,\n" +
       "       cpoc.timestamp\n" +
       "  from customer c, contractpocustomer cpoc, contractcustomer cc\n" +
       " where cpoc.contractcustomer_id = cc.contractcustomer_id\n" +
       "   and cc.customer_link_id = c.customer_id\n" +
       "   and cpoc.contractpurchaseorder_id = ?\n" +
       
      "union\n" +
      "select c.customer_id, \t\t\t\tplpc.dateactive,\n" + 
      "       c.customernumber,\n" + 
      "       c.name,\n" + 
      "       plpc.dateinactive,\n" + 
      "       pro.code,\n" + 
      "       (select pd.description\n" + 
      "          from product_desc pd\n" + 
      "         where pd.product_id = pro.product_id\n" + 
      "           and pd.language_id = ?),\n" +
      "       (select sum(il.amount) from invoiceheader ih, invoiceline il, invoicelineproduct ilp\n" + 
      "         where ih.invoiceheader_id = il.invoiceheader_id\n" + 
      "           and ilp.invoiceline_id = il.invoiceline_id\n" + 
      "           and ih.deltocustomer_link_id = c.customer_id\n" + 
      "           and il.contractpurchaseorder_id = ?\n" + 
      "           and ih.status_id = ?\n" + 
      "           and ilp.product_link_id = plpc.product_id\n" + 
      "           and (ilp.sizedefinition_link_id = plpc.sizedefinition_id or\n" + 
      "               ilp.sizedefinition_link_id = ?)\n" + 
      "           and ilp.finishingmethod_id = plpc.finishingmethod_id" +
      "           and il.extend='Y'),\n" + 
      "       plpc.systemuser_id,\n" + 
      "       plpc.timestamp\n" + 
      "  from customer c, productlistpercustomer plpc, product pro\n" + 
      " where c.customer_id = plpc.customer_id\n" + 
      "   and pro.product_id = plpc.product_id\n" + 
      "   and plpc.contractpurchaseorder_id = ?\n";
      
      // Eight placeholders are bound in text order: PO, settled status, PO; then language, PO,
      // settled status, star size, PO.
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, contractPurchaseOrderID);
      stmt.setLong(idx++, settledStatusID);
      stmt.setLong(idx++, contractPurchaseOrderID);
      // Product descriptions use the language of the plant of the session's current business unit.
      stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID());
      stmt.setLong(idx++, contractPurchaseOrderID);
      stmt.setLong(idx++, settledStatusID);
      stmt.setLong(idx++, specialSizeID);
      stmt.setLong(idx++, contractPurchaseOrderID);
      rs = stmt.executeQuery();
      data = new ArrayList<DTOContractPurchaseOrderCustomers>();
      DTOContractPurchaseOrderCustomers dto = null;
      while (rs.next()) {
        idx = 1;
        dto = new DTOContractPurchaseOrderCustomers(rs.getLong(idx++));
        dto.setStartDate(rs.getDate(idx++));
        dto.setCustomerNumber(rs.getLong(idx++));
        dto.setCustomerName(rs.getString(idx++));
        dto.setEndDate(rs.getDate(idx++));
        dto.setProductCode(rs.getString(idx++));
        dto.setProductDesc(rs.getString(idx++));
        // A customer with no matching invoice lines sums to null, which getDouble reads as 0.
        dto.setInvoicedAmount(rs.getDouble(idx++));
        dto.setSystemUserID(rs.getLong(idx++));
        dto.setTimestamp(rs.getTimestamp(idx++));
        data.add(dto);
      }
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
      return data;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return data;
  }
  
  /**
   * Reports whether the customers linked to the PO have different default business units, by
   * comparing each row with the one before it. Example: rows 4, 4, 9 return true at the third row,
   * rows 4, 4 return false, and no rows or a single row return false.
   */
  public boolean existDifferentDefBUForCustLinkedToPO(long contractPurchaseOrderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
      "  select c.defaultbusinessunit_id\n" + 
      "  from contractpocustomer cpoc, contractcustomer cc, customer c\n" + 
      " where cpoc.contractcustomer_id = cc.contractcustomer_id\n" + 
      "   and c.customer_id = cc.customer_link_id\n" + 
      "   and cpoc.contractpurchaseorder_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, contractPurchaseOrderID);
      rs = stmt.executeQuery();
      long prevDefaultBU = -1;
      while (rs.next()) {
        // A null default business unit reads as 0 and counts as a value of its own.
        long defaultBU = rs.getLong(1);
        // if we found a different default BU we will finish the loop and return true
        if (prevDefaultBU != -1 && prevDefaultBU != defaultBU) {
          return true;
        }
        prevDefaultBU = defaultBU;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // Errors are treated as no difference found.
      return false;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }
  
  /**
   * Overwrites INVOICEDAMOUNT with an absolute value and restamps the user and time.
   * updateInvoicedAmountAfterChangePO makes a relative change instead. No check is made that a row
   * was updated.
   */
  public void updateInvoicedAmount(long contractPurchaseOrderID, double invoicedAmount) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement = 
          "UPDATE CONTRACTPURCHASEORDER CPO " + " " +
          "SET CPO.INVOICEDAMOUNT = ?, " + " " +  
          "    CPO.SYSTEMUSER_ID = ?, " + " " +  
          "    CPO.TIMESTAMP = ? " + " " +  
          "WHERE CPO.CONTRACTPURCHASEORDER_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setDouble(1, invoicedAmount);
      // The user comes from the session context, not from a parameter.
      stmt.setLong(2, getSysUserID());
      stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(4, contractPurchaseOrderID);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return;
    } finally {
      DbUtils.close(stmt);
    }
  }
  
  /**
   * Variant of the combo query for invoices. It uses the same customer links and the same open,
   * invoice line type and product filters, but a single date and no size or finishing method
   * check. Filters are taken out of sc.
   */
  public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc) throws ServerArchipelException {
    ArrayList<ContractPurchaseOrder> data = null;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // filter on search
      ConditionObject co = null;
      // filter on product
      long productId = -1;
      co = sc == null ? null : sc.getConditionForField("FILTER_ON_CUST_ACTIVITIES");
      if (co != null) {
        productId = co.value != null ? (Long)co.value : -1;
        sc.removeCondition(co);
      }
      boolean filterOnOpenOrders = false;
      co = sc == null ? null : sc.getConditionForField("FILTER_ON_OPEN_CONTRACT_PO");
      if (co != null) {
        filterOnOpenOrders = co.value != null ? (Boolean)co.value : false; 
        sc.removeCondition(co);
      }     
      long invoiceLineTypeId = -1;
      co = sc == null ? null : sc.getConditionForField("FILTER_ON_FILTER_ON_INVOICELINETYPE");
      if (co != null) {
        invoiceLineTypeId = co.value != null ? (Long)co.value : -1;
        sc.removeCondition(co);
      }    
      Date startDate = null;
      co = sc == null ? null : sc.getConditionForField("FILTER_ON_CONTRACT_STARTDATE");
      if (co != null) {
        startDate = (Date)co.value;
        sc.removeCondition(co);
      }
      String sqlStatement =
          "SELECT cpo.contractpurchaseorder_id, cpo.purchaseordernumber, cpo.startdate, cpo.expirationdate \n" +
          "FROM contractpurchaseorder cpo, contractcustomer cc, contractpocustomer cpoc \n" +
          "WHERE cc.contractcustomer_id = cpoc.contractcustomer_id \n" +
          "      AND cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id \n" +
          "      AND cpo.contract_id = cc.contract_id \n" +
          "      AND cc.customer_link_id = ? \n";
 
      if (filterOnOpenOrders) {
        sqlStatement +=
      "      AND (cpo.closeaction = ? OR cpo.value > cpo.invoicedamount) \n";     
      }
      if (invoiceLineTypeId > 0) {
        sqlStatement += " AND ((cpo.invoicelinetypesperpo = 'N') "  +         
          "        OR EXISTS (SELECT 1 FROM contractpoinvoicelinetype cpoilt " + 
        // CONTRACTPOINVOICELINETYPE contains the INVOICELINETYPE_ID values
          " WHERE cpoilt.contractpurchaseorder_id = cpo.contractpurchaseorder_id" + 
          "   AND cpoilt.invoicelinetype_id = ?)) AND ((cpo.value > cpo.invoicedamount) OR (cpo.closeaction = 1)) ";
      }
      // The contract customer must have started on or before the date, or end on or after it. The
      // PO must have a non-empty period expiring on or after the date, and the last test repeats
      // the expiry check with a strict comparison. All four placeholders take the same date.
      if (startDate != null) {
        sqlStatement += 
              "      AND (cc.startdate <= ? OR cc.enddate >= ? ) \n" +
              "      AND (cpo.startdate < cpo.expirationdate and cpo.expirationdate >= ?)\n" +     
              "      and (? < cpo.expirationdate ) \n";
      }
      if (productId > 0) {
        sqlStatement +=
        "      AND (cpo.businessunit_id IS NULL \n" +
        "           OR EXISTS (SELECT 1 FROM customeractivities ca, product p, productgroup pg \n" +
        "                      WHERE ca.customer_id = cc.customer_link_id \n" +
        "                            AND ca.activity_id = pg.activity_id \n" +
        "                            AND pg.productgroup_id = p.productgroup_id \n" +
        "                            AND p.product_id = ? \n" +
        "                            AND ca.processbusinessunit_id = cpo.businessunit_id)) \n";
      }
      stmt = con.prepareStatement(sqlStatement);
      // The bind order differs from the other combo method because here the date clause is
      // appended after the open and invoice line type clauses. The binds follow the text.
      int idx = 1;
      stmt.setLong(idx++, customerId);
      if (filterOnOpenOrders) {
        stmt.setInt(idx++, 1);     
      }
      if (invoiceLineTypeId > 0) {
        stmt.setLong(idx++, invoiceLineTypeId);
      }
      if (startDate != null) {
        stmt.setDate(idx++, startDate);
        stmt.setDate(idx++, startDate);
        stmt.setDate(idx++, startDate);
        stmt.setDate(idx++, startDate);
      }
      if (productId > 0) {
        stmt.setLong(idx++, productId);
      }
      rs = stmt.executeQuery();
      data = new ArrayList<ContractPurchaseOrder>();
      ContractPurchaseOrder cpo = null;
      while (rs.next()) {
        idx = 1;
        cpo = new ContractPurchaseOrder(rs.getLong(idx++));
        cpo.setPurchaseOrderNumber(rs.getString(idx++));
        cpo.setStartDate(rs.getDate(idx++));
        cpo.setExpirationDate(rs.getDate(idx++));
        data.add(cpo);
      }
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
      return data;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return data;
   }
  
  /**
   * Finds the POs of a contract that still run on or after the termination date, reading only ID
   * and start date, which is what updateContractPurchaseOrderForTerminatedContract compares.
   * Returns null on error rather than an empty list.
   */
  public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderForContractIDAndTerminationDate(long contractID, long contractTerminationDateLong) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
    // The long value is converted with ABSUtil.fromLongToDate before binding, outside the try
    // block.
    java.sql.Date contractTerminationDate = ABSUtil.fromLongToDate(contractTerminationDateLong);
    try {
      String sqlStatement = 
  "  	select cpo.contractpurchaseorder_id, cpo.startdate  " + 
  "  	  from contractpurchaseorder cpo  " + 
  "  	 where cpo.contract_id = ?  " +       
  "  		 and cpo.expirationdate >= ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, contractID);
      stmt.setDate(2, contractTerminationDate);
      rs = stmt.executeQuery();
      while (rs.next()) {
        int index = 1;       
        //CONTRACTPURCHASEORDERID
        ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(index++));
        //STARTDATE
        cpo.setStartDate(rs.getDate(index++));
        contractPurchaseOrders.add(cpo);
      }  
      return contractPurchaseOrders;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Cuts a PO back to the contract's termination date without moving expiration before the PO's
   * own start. Example: a PO starting ten days after termination gets its start date as
   * expiration, while one that started earlier gets the termination date. The WHERE clause only
   * touches POs expiring after termination.
   */
  public void updateContractPurchaseOrderForTerminatedContract(ContractPurchaseOrder contractPurchaseOrder, long contractTerminationDateLong) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      java.sql.Date terminationDate = ABSUtil.fromLongToDate(contractTerminationDateLong);
      String sqlStatement = 
          "update contractpurchaseorder cpo  " + 
          "   set cpo.expirationdate = ?  " + 
          " where cpo.contractpurchaseorder_id = ?  " +
          "  and cpo.expirationdate > ?";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setDate(index++, 
          ABSUtil.compareSQLDates(terminationDate, contractPurchaseOrder.getStartDate()) >= 0 ? 
              terminationDate : contractPurchaseOrder.getStartDate());
      stmt.setLong(index++, contractPurchaseOrder.getID());
      stmt.setDate(index++, terminationDate);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return;
    } finally {
      DbUtils.close(stmt);
    }    
  }
  
  /**
   * Returns POs of a contract that overlap the given contract period, still have value left, are
   * shared (SINGLECUSTOMERPO 'N'), and have no business unit or one in the given list. A null list
   * is treated as empty.
   */
  public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders (long contractID, java.sql.Date contractStartDate, java.sql.Date contractEndDate, List<Long> customerBUIDList) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
    if (customerBUIDList == null) {
      customerBUIDList = Collections.emptyList();
    }
    try {
      String sqlStatement = 
        "select CPO.CONTRACTPURCHASEORDER_ID,\n" + 
        "       CPO.PURCHASEORDERNUMBER,\n" + 
        "       CPO.STARTDATE,\n" + 
        "       CPO.EXPIRATIONDATE,\n" + 
        "				CPO.BUSINESSUNIT_ID,\n" + 
        "       (select BU.CODE\n" + 
        "          from BUSINESSUNIT BU\n" + 
        "         where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)\n" + 
        "  from CONTRACTPURCHASEORDER CPO\n" + 
        " where CPO.CONTRACT_ID = ?\n" + 
        "   and CPO.STARTDATE < ?\n" + 
        "   and CPO.EXPIRATIONDATE > ?\n" + 
        "   and CPO.INVOICEDAMOUNT < CPO.VALUE\n" + 
        "   and CPO.SINGLECUSTOMERPO = ?\n" +
       "   and NVL(CPO.BUSINESSUNIT_ID, 0) in (" + getParams(customerBUIDList.size() + 1) + ")";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, contractID);
      // Overlap test: the PO starts before the contract end and expires after the contract start.
      stmt.setDate(index++, contractEndDate);
      stmt.setDate(index++, contractStartDate);
      stmt.setString(index++, "N");
      for (Long buID : customerBUIDList) {
        stmt.setLong(index++, buID);
      }
      stmt.setLong(index++, 0);
      rs = stmt.executeQuery();
      while (rs.next()) {
        int idx = 1;
        ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
        cpo.setPurchaseOrderNumber(rs.getString(idx++));
        cpo.setStartDate(rs.getDate(idx++));
        cpo.setExpirationDate(rs.getDate(idx++));
        long buID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          cpo.setBusinessUnit(new BusinessUnit(buID));
          // The code column is read with the current idx, which already points at column 6.
          cpo.getBusinessUnit().setCode(rs.getString(idx));
        }
        contractPurchaseOrders.add(cpo);
      }
      return contractPurchaseOrders;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Builds the PO choices for linking a contract customer. It returns POs of the same contract
   * that are not expired today, have value left, overlap the customer's contract period, fit the
   * single-customer rules and business unit rules for this customer, and are not yet linked to
   * this contract customer.
   */
  public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer contractCustomer) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
    try {
      String sqlStatement = 
" select cpo.contractpurchaseorder_id, cpo.purchaseordernumber, cpo.startdate, cpo.expirationdate " +
"   from contractpurchaseorder cpo " +
"  where cpo.contract_id = ? " +
"   and cpo.expirationdate > ? " + 
"   and cpo.value > cpo.invoicedamount\n" +
"   and cpo.startdate < ? " +
"   and cpo.expirationdate > ? " +
"   and ((cpo.singlecustomerpo = 'N') or " +
"        (cpo.singlecustomerpo = 'Y' and not exists " +
"         (select 1 " +
"             from contractpocustomer cpoc " +
"            where cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id)) or " +
"        (cpo.singlecustomerpo = 'Y' and exists " +
"         (select 1 " +
"             from contractpocustomer cpoc " +
"            where cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id " +
"              and cpoc.contractcustomer_id = ?)))" +
"     and ((cpo.businessunit_id is null) or (cpo.businessunit_id = ?) or " +
"         exists (select 1 " +
"                  from customeractivities ca " +
"                 where ca.customer_id = ? " +
"                   and ca.processbusinessunit_id = cpo.businessunit_id)) " +
"   and cpo.contractpurchaseorder_id not in \n" +
"       (select cpo.contractpurchaseorder_id \n" +
"          from contractpocustomer    cpoc, \n" +
"               contractpurchaseorder cpo \n" +
"         where cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id \n" +
"           and cpoc.contractcustomer_id = ?) \n";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, contractCustomer.getContractID());
      // Today's date comes first, then the customer's contract end and start for the overlap test.
      stmt.setDate(index++, new Date(System.currentTimeMillis()));
      stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
      stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
      // The contract customer ID is bound here for the single-customer link test and again last
      // for the final exclusion.
      stmt.setLong(index++, contractCustomer.getID());
      // The customer must have a default business unit. Its ID is one accepted PO business unit,
      // alongside null and any unit that processes the customer's activities.
      stmt.setLong(index++, contractCustomer.getCustomer().getDefaultBU().getID());
      stmt.setLong(index++, contractCustomer.getCustomerID());
      stmt.setLong(index++, contractCustomer.getID());
      rs = stmt.executeQuery();
      while (rs.next()) {
        int idx = 1;
        ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
        cpo.setPurchaseOrderNumber(rs.getString(idx++));
        cpo.setStartDate(rs.getDate(idx++));
        cpo.setExpirationDate(rs.getDate(idx++));
        contractPurchaseOrders.add(cpo);
      }  
      return contractPurchaseOrders;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Returns only the IDs of a contract's POs that expire on or after the given date, or null on
   * error.
   */
  public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate (long contractID, long endDateLong) 
              throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
    try {
      String sqlStatement =            
          " select cpo.contractpurchaseorder_id " +
          "   from contractpurchaseorder cpo " +
          "  where cpo.contract_id = ? " +
          "   and cpo.expirationdate >= ?";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, contractID); 
      stmt.setDate(index++, ABSUtil.fromLongToDate(endDateLong));
      rs = stmt.executeQuery();
      while (rs.next()) {
        int idx = 1;
        ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
        contractPurchaseOrders.add(cpo);
      }  
      return contractPurchaseOrders;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * For each PO used on one invoice, returns the PO number, the invoice identity and the sum of
   * amount plus adjusted amount over its lines, ordered by PO number. Example: two lines on the
   * same PO with 100 + 0 and 50 - 5 give 145.
   */
  public ArrayList<DTOContractPONumber> getAllCPOsLinkedToInvoice (long invoiceHeaderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();
    try {
      String sqlStatement = 
          "select distinct(CPO.CONTRACTPURCHASEORDER_ID), CPO.PURCHASEORDERNUMBER, IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICEDATE, sum(IL.AMOUNT + IL.ADJUSTEDAMOUNT)\n" +
          "from CONTRACTPURCHASEORDER CPO\n" + 
          "join INVOICELINE IL ON CPO.CONTRACTPURCHASEORDER_ID = IL.CONTRACTPURCHASEORDER_ID\n" + 
          "join INVOICEHEADER IH ON IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n" + 
          "where IH.INVOICEHEADER_ID = ?\n" + 
          "group by CPO.CONTRACTPURCHASEORDER_ID, CPO.PURCHASEORDERNUMBER, IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICEDATE\n" + 
          "order by CPO.PURCHASEORDERNUMBER\n";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, invoiceHeaderID); 
      rs = stmt.executeQuery();
      while (rs.next()) {
        int idx = 1;
        DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
        cpo.setPoNumber(rs.getString(idx++));
        cpo.setInvoiceHeaderID(rs.getLong(idx++));
        cpo.setInvoiceNumber(rs.getString(idx++));
        cpo.setInvoiceDate(rs.getDate(idx++));
        cpo.setInvoicedValue(rs.getDouble(idx++));
        contractPOs.add(cpo);
      }  
      return contractPOs;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Returns POs linked to the customer on the invoice date that can still absorb the given amount,
   * judged by close action. Close action 0 needs any value left, 1 needs more than the amount
   * left, and 2 allows invoicing up to MAXPERCENTAGE of the value. Example for 2: value 1000, max
   * 110, invoiced 1000 and amount 80 give 1100 - 1000 = 100 ≥ 80 and 1000/1000 ≤ 1.1, so the PO
   * qualifies.
   */
  public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChanging (long customerID, java.sql.Date invoiceDate, double cpoInvoicedValue) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();
    try {
      String sqlStatement = 
          "select CPO.CONTRACTPURCHASEORDER_ID, CPO.PURCHASEORDERNUMBER \n" +
          "from CUSTOMER C \n" + 
          "join CONTRACTCUSTOMER CC on CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID\n" + 
          "join CONTRACTPOCUSTOMER CPOC on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" + 
          "join CONTRACTPURCHASEORDER CPO on CPO.CONTRACTPURCHASEORDER_ID = CPOC.CONTRACTPURCHASEORDER_ID\n" + 
          "where C.CUSTOMER_ID = ?\n" + 
          "and ? >= CPOC.STARTDATE\n" + 
          "and ? <= CPOC.ENDDATE\n" + 
          "and ((CPO.CLOSEACTION = 0 and (CPO.VALUE - CPO.INVOICEDAMOUNT > 0)) or\n" + 
          "     (CPO.CLOSEACTION = 1 and (CPO.VALUE - CPO.INVOICEDAMOUNT > ?)) or\n" + 
          "     (CPO.CLOSEACTION = 2 and (((CPO.VALUE * CPO.MAXPERCENTAGE / 100 ) - CPO.INVOICEDAMOUNT) >= ?) and (CPO.INVOICEDAMOUNT / CPO.VALUE <= CPO.MAXPERCENTAGE / 100)))\n";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, customerID); 
      // The invoice date is bound twice, for the start and end check on CONTRACTPOCUSTOMER. The
      // amount is then bound twice, for close actions 1 and 2.
      stmt.setDate(index++, invoiceDate);
      stmt.setDate(index++, invoiceDate);
      stmt.setDouble(index++, cpoInvoicedValue);
      stmt.setDouble(index++, cpoInvoicedValue);
      rs = stmt.executeQuery();
      while (rs.next()) {
        int idx = 1;
        DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
        cpo.setPoNumber(rs.getString(idx++));
        contractPOs.add(cpo);
      }  
      return contractPOs;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Returns only the IDs of the invoice line types linked to one PO, read from the same link table
   * that loadDetails uses, or null on error.
   */
  public ArrayList<InvoiceLineType> getAllCPOInvoiceLineTypes (long contractPONumberID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<InvoiceLineType> invoiceLineTypes = new ArrayList<InvoiceLineType>();
    try {
      String sqlStatement = 
      "select CILT.INVOICELINETYPE_ID\n" + 
      "  from CONTRACTPOINVOICELINETYPE CILT\n" + 
      " where CONTRACTPURCHASEORDER_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, contractPONumberID); 
      rs = stmt.executeQuery();
      while (rs.next()) {
        int idx = 1;
        InvoiceLineType ilt = new InvoiceLineType(rs.getLong(idx++));
        invoiceLineTypes.add(ilt);
      }
      return invoiceLineTypes;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Lists a contract's POs for choosing on a contract product entry, returning ID, number and
   * dates with the contract set. The date, product, size and finishing method filters are taken
   * out of sc.
   */
  public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria sc) throws ServerArchipelException {
  ArrayList<ContractPurchaseOrder> data = null;
  Connection con = Transaction.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  try {
    // filter on search
    ConditionObject co = null;
    Date startDate = null;
    Date endDate = null;
    co = sc == null ? null : sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT_DATEACTIVE");
    if (co != null) {
      startDate = (Date)co.value;
      sc.removeCondition(co);
    }
    co = sc == null ? null : sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT_DATEINACTIVE");
    if (co != null) {
      endDate = (Date)co.value;
      sc.removeCondition(co);
    } else {
      endDate = ABSUtil.getABSMaxDate();
    }
    // filter on product
    long productId = -1;
    co = sc == null ? null : sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT");
    if (co != null) {
      productId = co.value != null ? (Long)co.value : -1;
      sc.removeCondition(co);
    }
    // filter on sizedefinition
    long sizeDefId = -1;
    co = sc == null ? null : sc.getConditionForField("FILTER_ON_SIZEDEF");
    if (co != null) {
      sizeDefId = co.value != null ? (Long)co.value : -1;
      sc.removeCondition(co);
    }
    // filter on finishingmethod
    long fmId = -1;
    co = sc == null ? null : sc.getConditionForField("FILTER_ON_FINISHINGMETHOD");
    if (co != null) {
      fmId = co.value != null ? (Long)co.value : -1;
      sc.removeCondition(co);
    }
    String sqlStatement =
          "select CPO.CONTRACTPURCHASEORDER_ID,        CPO.PURCHASEORDERNUMBER,        CPO.STARTDATE,        CPO.EXPIRATIONDATE   from CONTRACTPURCHASEORDER CPO  where CPO.CONTRACT_ID = ? ";
      if (startDate != null) {
        // also show POs that start in the future, as long as they can still be invoiced
        sqlStatement +=
         "   		and (CPO.STARTDATE <= ? or (CPO.EXPIRATIONDATE > ? and CPO.EXPIRATIONDATE > ?)) " +
         "   		and (CPO.VALUE > CPO.INVOICEDAMOUNT or CPO.CLOSEACTION = 1) ";
      }
      // Only the product ID switches this filter on. When size or finishing method were not
      // supplied, -1 is bound for them.
      if (productId > 0) {
          // The star size ID is written into the SQL text, so it adds no placeholder.
          long specialSizeID = pdSizeDefinition.getSizeStarID();
        sqlStatement +=
            "   and (not exists " +
            " (select 1 " +
            "          from CONTRACTPURCHASEORDERLINE CPOL " +
            "         where CPOL.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID) " +
            "    or exists " +
            " (select 1 " +
            "          from CONTRACTPURCHASEORDERLINE CPOL " +
            "         where CPOL.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID " +
            "           and CPOL.PRODUCT_LINK_ID = ? " +
            "           and (CPOL.SIZEDEFINITION_LINK_ID = ? or " +
            "               CPOL.SIZEDEFINITION_LINK_ID = " + specialSizeID + ")" +
            "           and CPOL.FINISHINGMETHOD_ID = ? " + 
            "           and CPOL.WEARER_ID is null))";
      }
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, contractID);
      // Binds the end date, the start date and today: the PO starts by the end date, or it expires
      // after both the start date and today.
      if (startDate != null) {
        Date sysdate = new Date(System.currentTimeMillis());
        stmt.setDate(idx++, endDate);
        stmt.setDate(idx++, startDate);
        stmt.setDate(idx++, sysdate);
     }
     if (productId > 0) {
       stmt.setLong(idx++, productId);
       stmt.setLong(idx++, sizeDefId);
       stmt.setLong(idx++, fmId);
     }    
     rs = stmt.executeQuery();
     data = new ArrayList<ContractPurchaseOrder>();
     ContractPurchaseOrder cpo = null;
     while (rs.next()) {
       idx = 1;
       cpo = new ContractPurchaseOrder(rs.getLong(idx++));
       cpo.setContract(new Contract(contractID));
       cpo.setPurchaseOrderNumber(rs.getString(idx++));
       cpo.setStartDate(rs.getDate(idx++));
       cpo.setExpirationDate(rs.getDate(idx++));
       data.add(cpo);
     }
   } catch (SQLException sqle) {
     ExceptionHandlerServer.handle(sqle);
     return data;
   } finally {
     DbUtils.close(rs, stmt);
   }
   return data;
  }

  /**
   * Maps the monitor's column numbers 0 to 19 to SQL expressions. dynamicGetCollection reads the
   * visible ones in this same numbering after its three fixed columns. Any other number gives an
   * empty string.
   */
  public String getDBColumnNameByIndex(int index){
    switch (index) {
      case 0:
        return "CPO.STARTDATE";
      case 1:
        return "CPO.PURCHASEORDERNUMBER";
      case 2:
        return "CPO.EXPIRATIONDATE";
      case 3:
        return "CPO.VALUE";
      case 4:
        return "CPO.INVOICEDAMOUNT";
      case 5:
        return "CPO.WARNPERCENTAGE";
      case 6:
        return "CPO.WARNDAYS";
      case 7:
        // Business unit code and description are correlated subqueries, so a PO without a business
        // unit gives null rather than dropping the row.
        return "(select BU.CODE from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)";
      case 8:
        return "(select BU.DESCRIPTION from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)";
      case 9:
        return "CPO.SYSTEMUSER_ID";
      case 10:
        return "CPO.TIMESTAMP";
      case 11:
        // Percent invoiced. Example: value 1000 and invoiced 250 give 25; the result is 0 when
        // either amount is not positive.
        return "case         when CPO.VALUE > 0 and CPO.INVOICEDAMOUNT > 0 then          (CPO.INVOICEDAMOUNT / CPO.VALUE) * 100          else          0       end";
      case 12:
        return "CPO.CLOSEACTION";
      case 13:
        return "CPO.MAXPERCENTAGE";
      case 14:
        return "CPO.SINGLECUSTOMERPO";
      case 15:
        // C is the CONTRACT alias joined in dynamicGetCollection.
        return "C.CODE";
      case 16:
        return "C.DESCRIPTION";
      case 17:
        return sqlForPercentageRemaining;
      case 18:
        return sqlForEstimatedWeeksRemaining;
      case 19:
        // Gives 'Y' when the PO has at least one line, and 'N' otherwise.
        return "case         when (select count(1)                 from CONTRACTPURCHASEORDERLINE CPOL                where CPOL.CONTRACTPURCHASEORDER_ID =                      CPO.CONTRACTPURCHASEORDER_ID) > 0 then          'Y'         else          'N'       end";
      default:
        return "";
    }
  }
  
  /**
   * Serves the PO monitor. It pulls the special filters out of sc and appends them to a FROM/WHERE
   * over CPO joined to CONTRACT C, lets prepareDynamicSql add the select list, and binds in append
   * order. It then reads either a single count or one DTO per row with only the visible columns.
   * Returns null when sc is null.
   */
  public ArrayList<DTOContractPOMonitor> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
    if (sc == null) {
      return null;
    }
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      String sqlStatement =
          " from CONTRACTPURCHASEORDER CPO " + 
          " join CONTRACT C "  +
          "   on C.CONTRACT_ID = CPO.CONTRACT_ID " +
          " where 0 = 0";
      ConditionObject co = null;
      String customerName = null;
      // The customer name filter is built by getOneWhereClause inside an EXISTS over the customer
      // links of the PO.
      if ((co = sc.getAndRemoveCondition("name")) != null) {
        customerName = (String)co.value;
        sqlStatement += " and exists (select 1\n" + 
        "          from CUSTOMER CUST\n" + 
        "          join CONTRACTCUSTOMER CC\n" + 
        "            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" + 
        "          join CONTRACTPOCUSTOMER CPOC\n" + 
        "            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" + 
        "           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" + 
        "         where " + getOneWhereClause("name", "CUST.NAME", co.relOperator, customerName, true) + ") ";

      }
      long contractID = -1;
      if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACT_CODE")) != null) {
        // Each cast assumes the filter value has the matching wrapper type: Long, String, Integer
        // or Double.
        contractID = (Long)co.value;
        sqlStatement += " and C.CONTRACT_ID = ? ";
      }
      String contractDescription = null;
      if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACT_DESCRIPTION")) != null) {
        contractDescription = (String)co.value;
        sqlStatement +=
            " and " + 
            getOneWhereClause("C.DESCRIPTION", "C.DESCRIPTION", 
            co.relOperator, contractDescription, true);
      }
      long custID = -1;
      if ((co = sc.getAndRemoveCondition("FILTER_ON_CUSTOMER")) != null) {
        custID = (Long)co.value;
        sqlStatement += " and exists (select 1\n" + 
        "          from CUSTOMER CUST\n" + 
        "          join CONTRACTCUSTOMER CC\n" + 
        "            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" + 
        "          join CONTRACTPOCUSTOMER CPOC\n" + 
        "            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" + 
        "           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" + 
        "         where CUST.customer_id = ? )";
      }
      String poNumber = null;
      if ((co = sc.getAndRemoveCondition("FILTER_ON_PURCHASE_ORDER_NUMBER")) != null) {
        poNumber = (String)co.value;
        sqlStatement +=
            " and " + 
            getOneWhereClause("CPO.PURCHASEORDERNUMBER ", 
            "CPO.PURCHASEORDERNUMBER ", 
            co.relOperator, poNumber, true);
      }
      String other = null;
      if ((co = sc.getAndRemoveCondition("FILTER_ON_CHAIN")) != null) {
        other = (String)co.value;
        sqlStatement += " and exists (select 1\n" + 
        "          from CHAIN \n" + 
        "          join CUSTOMER CUST\n" + 
        "            on CUST.CHAIN_ID = CHAIN.CHAIN_ID\n" + 
        "          join CONTRACTCUSTOMER CC\n" + 
        "            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" + 
        "          join CONTRACTPOCUSTOMER CPOC\n" + 
        "            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" + 
        "           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" + 
        "         where " + getOneWhereClause("CHAIN.CODE ", "CHAIN.CODE ", co.relOperator, other, true) + ") ";
      }        
      if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACTTYPE")) != null) {
        other = (String)co.value;
        sqlStatement += " and " + 
                       " exists (select 1 \n" + 
                       " from contracttype ct \n" + 
                       " where ct.contracttype_id = c.contracttype_id \n" +
                       " and  " + getOneWhereClause("ct.code ", "ct.code ", co.relOperator, other, true) + ") ";
      }
      if ((co = sc.getAndRemoveCondition("FILTER_ON_EXTERNAL_OWNER")) != null) {
        other = (String)co.value;
        sqlStatement += " and " + getOneWhereClause("c.owner ", "c.owner ", co.relOperator, other, true);
      }
      // estimated weeks
      int estimatedWeeks = -1;                           
      if ((co = sc.getAndRemoveCondition("FILTER_ON_ESTIMATED_WEEKS")) != null) {
        estimatedWeeks = (Integer)co.value;
        // Keeps POs whose estimated weeks remaining are below the bound value.
        sqlStatement += " and " + "( " + sqlForEstimatedWeeksRemaining + " ) < ? ";
      }
      int perc = -1;                           
      if ((co = sc.getAndRemoveCondition("FILTER_ON_PERCENTAGE")) != null) {
        perc = (Integer)co.value;
        // Index 17 is the percentage-remaining expression.
        sqlStatement += " and " + "( " + getDBColumnNameByIndex(17)+ " ) < ? ";
      }
      int expires = -1;                           
      if ((co = sc.getAndRemoveCondition("FILTER_ON_EXPIRE_WEEKS")) != null) {
        expires = (Integer)co.value;
        // Keeps POs that expire within fewer whole weeks than the bound value, which includes
        // expired ones, since those count as 0.
        sqlStatement += " and " + "( " + sqlForExpiresWeeks + " ) < ? ";
      }
      // from value
      double poValueFrom = 0;
      double poValueTo = 0;
      boolean valueRange = false;
      // The range is built from two VALUE conditions, read in the order sc returns them.
      if ((co = sc.getAndRemoveCondition("VALUE")) != null) {
        poValueFrom= (Double)co.value;
      // to value     (retrieve the second value, must be 2 conditions)                           
        if ((co = sc.getAndRemoveCondition("VALUE")) != null) {
          poValueTo = (Double)co.value;
          valueRange = true;
          // VALUE must be below one bound and above the other. The bind step puts the larger bound
          // first, so the order of the two conditions does not matter. Example: 5000 and 1000 give
          // VALUE < 5000 and VALUE > 1000.
          sqlStatement += " and " + " " + getDBColumnNameByIndex(3) + " " +  " < ? ";
          sqlStatement += " and " + " " + getDBColumnNameByIndex(3) + " " +  " > ? ";
        }
      }
      String sqlWhere = null;
      sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement =
            sqlStatement.concat(" AND " + sqlWhere);
      }
      // Twenty columns, matching getDBColumnNameByIndex 0 to 19.
      int nrCols = 20;
      boolean[] columns = getVisibleColumns(sc, nrCols);
      getOrdereredColumns(sc, nrCols);
      getVisibleAdditionalColumns(sc);
      // These three columns are selected every time and are read first in each row.
      String fixedColumns = "CPO.CONTRACTPURCHASEORDER_ID, C.CURRENCY_ID, CPO.CLOSEACTION ";
      String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "CPO.CONTRACTPURCHASEORDER_ID", this);
    
      stmt = con.prepareStatement(sqlToExecute);
      int index = 1;
      // contract code
      if (contractID > -1) {
        stmt.setLong(index++, contractID);
      }
      if (custID > -1) {
        stmt.setLong(index++, custID);
      }
      if (estimatedWeeks > -1) {
        stmt.setLong(index++, estimatedWeeks);
      }
      if (perc > -1) {
        stmt.setLong(index++, perc);
      }
      if (expires > -1) {
        stmt.setLong(index++, expires);
      }
      // The SQL above is added whenever two VALUE conditions exist, so both bounds are bound then.
      if (valueRange) {
        // The larger bound goes to the "less than" placeholder, the smaller to the "greater than"
        // one.
        if (poValueFrom > poValueTo ) {
          stmt.setDouble(index++, poValueFrom);
          stmt.setDouble(index++, poValueTo);
        } else {
          stmt.setDouble(index++, poValueTo);
          stmt.setDouble(index++, poValueFrom);
        }
      }
      // The generic criteria are bound starting from the current index.
      if (sqlWhere != null) {
        doBindVariables(index, stmt, sc);
      }
      // + # of binding variables in sqlWhere
      index += sc.getNoConditions();
      // binding variables for limit and offset
      doBindRowLoadVariables(stmt, sc);
      rs = stmt.executeQuery();
      al = new ArrayList();
      // A count query returns a list holding one Long instead of DTOs.
      if (isCountSelect(sc) && (rs.next())) {
        al.add(Long.valueOf(rs.getLong(1)));
        return al;
      }
      while (rs.next()) {
        index = 1;
        // CONTRACTPURCHASEORDER_ID
        long id = rs.getLong(index++);
        DTOContractPOMonitor dto = new DTOContractPOMonitor(id);
        // When the contract has a currency, the DTO gets that currency's invoice amount decimals.
        // This costs one extra load per row.
        long currencyID = rs.getLong(index++);
        if (!rs.wasNull()) {
          Currency currency = new Currency(currencyID);
          PDCurrency pdCurrency = Main.getBean(PDCurrency.class);
          pdCurrency.loadInfo(currency);
          dto.setInvoiceAmountDecimals(currency.getInvoiceAmountDecimals());
        }
        // Close action is always read from the fixed columns; column 12, when visible, sets it
        // again from the same field.
        dto.setCloseAction(rs.getInt(index++));
        if (columns[0]) {
          dto.setStartDate(rs.getDate(index++)); 
        }
        if (columns[1]) {
          dto.setPurchaseOrderNumber(rs.getString(index++));
        }  
        if (columns[2]) {
          dto.setExpirationDate(rs.getDate(index++)); 
        }
        if (columns[3]) {
          dto.setValue(rs.getDouble(index++)); 
        }  
        if (columns[4]) {
          dto.setInvoicedAmount(rs.getDouble(index++)); 
        }  
        if (columns[5]) {
          dto.setWarnPercentage(rs.getDouble(index++)); 
        }  
        if (columns[6]) {
          dto.setWarnDays(rs.getInt(index++)); 
        }  
        if (columns[7]) {
          // Business unit code and description are carried on a BusinessUnit with ID -1, because
          // only the code and description subqueries are selected.
          BusinessUnit bu = new BusinessUnit(-1); 
          bu.setCode(rs.getString(index++));
          dto.setBusinessUnit(bu);
        }  
        if (columns[8]) {
          BusinessUnit bu = dto.getBusinessUnit();
          if (bu == null) {
            bu = new BusinessUnit(-1); 
          }
          bu.setDescription(rs.getString(index++));
          dto.setBusinessUnit(bu);
        }  
        if (columns[9]) {
          dto.setSystemUserID(rs.getLong(index++)); 
        }  
        if (columns[10]) {
          dto.setTimestamp(rs.getTimestamp(index++)); 
        }  
        if (columns[11]) {
          dto.setPercInvoicedAmount(rs.getDouble(index++));
        }
        if (columns[12]) {
          dto.setCloseAction(rs.getInt(index++));
        }
        if (columns[13]) {
          dto.setMaxPercentage(rs.getDouble(index++));
        }
        if (columns[14]) {
          dto.setSingleCustomerPO("Y".equals(rs.getString(index++)));
        }
        if (columns[15]) {
          dto.setContractCode(rs.getString(index++));
        }
        if (columns[16]) {
          dto.setContractDescription(rs.getString(index++));
        }
        if (columns[17]) {
          dto.setPercentageRemaining(rs.getDouble(index++));
        }
        if (columns[18]) {
          dto.setEstimatedWeeksRemaining(rs.getInt(index++));
        }
        if (columns[19]) {
          dto.setProductPO("Y".equals(rs.getString(index++)));
        }
        al.add(dto);
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
      return al;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }
  
  /**
   * Lists the invoices that used the PO, one row per invoice with the summed line amounts, ordered
   * by date and then number. Invoices with the status whose code pair is IN and 3 are excluded.
   */
  public ArrayList<DTOContractPurchaseOrderUsage> getCollectionForContractPurchaseOrderUsage(long contractPurchaseOrderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<DTOContractPurchaseOrderUsage> result = new ArrayList<DTOContractPurchaseOrderUsage>();
    try {
      String sqlStatement =
      "select IH.INVOICENUMBER,        IH.INVOICEDATE,        IH.DELTOCUSTOMERNUMBER,        IH.DELTOCUSTOMERNAME,        sum(IL.AMOUNT), \t\t\t\tIH.STATUS_ID,        IH.SYSTEMUSER_ID,        IH.TIMESTAMP   from INVOICELINE IL   join INVOICEHEADER IH     on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID  where IL.CONTRACTPURCHASEORDER_ID = ? \t\tand IH.STATUS_ID <> ?  group by IH.INVOICENUMBER,           IH.INVOICEDATE,           IH.DELTOCUSTOMERNUMBER,           IH.DELTOCUSTOMERNAME,           IH.STATUS_ID,           IH.SYSTEMUSER_ID,           IH.TIMESTAMP  order by IH.INVOICEDATE, IH.INVOICENUMBER";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, contractPurchaseOrderID);
      stmt.setLong(index++, AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale()));
      rs = stmt.executeQuery();
      while (rs.next()) {
        index = 1;
        DTOContractPurchaseOrderUsage dto = new DTOContractPurchaseOrderUsage();
        dto.setInvoiceNumber(rs.getLong(index++));
        dto.setInvoiceDate(rs.getDate(index++));
        dto.setCustomerNumber(rs.getLong(index++));
        dto.setCustomerName(rs.getString(index++));
        dto.setValue(rs.getDouble(index++));
        dto.setInvoiceStatus(rs.getLong(index++));
        dto.setSystemUserID(rs.getLong(index++));
        dto.setTimestamp(rs.getTimestamp(index++));
        result.add(dto);
      }  
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return result;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }
  
  /**
   * Computes the estimated weeks remaining for one PO with the shared expression. Returns 0 when
   * there is no row or on error.
   */
  public int getEstimatedWeeksRemaining(long contractPurchaseOrderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int estimatedWeeksRemaining = 0;
    try {
      String sqlStatement = 
          "select " +
                  sqlForEstimatedWeeksRemaining +
                  "  from CONTRACTPURCHASEORDER CPO " + 
                  " where CPO.CONTRACTPURCHASEORDER_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, contractPurchaseOrderID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        estimatedWeeksRemaining = rs.getInt(1);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return estimatedWeeksRemaining;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return estimatedWeeksRemaining;
  }
  
  /**
   * Returns the number of the single PO used on an invoice. When a second distinct PO row exists
   * it returns the localized text for "Multiple", and it returns null when none is found.
   */
  public String getPurchaseOrderForInvoice(long invoiceHeaderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String result = null;
    try {
      String sqlStatement = 
          "select distinct(CPO.CONTRACTPURCHASEORDER_ID), CPO.PURCHASEORDERNUMBER " + 
          "\t from CONTRACTPURCHASEORDER CPO " +
          "\t join INVOICELINE IL ON CPO.CONTRACTPURCHASEORDER_ID = IL.CONTRACTPURCHASEORDER_ID " +
          "\twhere IL.INVOICEHEADER_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, invoiceHeaderID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(2);        
      }
      if (rs.next()) {
        result = getResourceBundle().getString("Multiple");
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return result;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }
  
  /**
   * Adds an amount to, or subtracts it from, the INVOICEDAMOUNT stored in the database instead of
   * overwriting it. Only the operator is written into the SQL; the amount itself is bound.
   * Example: invoiced 300, amount 50 and plus false give 250.
   */
  public void updateInvoicedAmountAfterChangePO(long contractPurchaseOrderID, double invoicedAmount, boolean plus) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement = 
          "UPDATE CONTRACTPURCHASEORDER CPO " + " " +
          "SET CPO.INVOICEDAMOUNT = CPO.INVOICEDAMOUNT " + (plus ? " + " : " - ") + " ?, " + " " +  
          "    CPO.SYSTEMUSER_ID = ?, " + " " +  
          "    CPO.TIMESTAMP = ? " + " " +  
          "WHERE CPO.CONTRACTPURCHASEORDER_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setDouble(1, invoicedAmount);
      stmt.setLong(2, getSysUserID());
      stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(4, contractPurchaseOrderID);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return;
    } finally {
      DbUtils.close(stmt);
    }
  }
  
  /**
   * Percentage of the value not yet invoiced. Example: value 1000 and invoiced 250 give 75; a
   * value of 0 or less gives 0.
   */
  private static final String sqlForPercentageRemaining = 
      "       case          when CPO.VALUE > 0 then           (1 - (CPO.INVOICEDAMOUNT / CPO.VALUE)) * 100          else           0        end";

  /**
   * Weeks until the value runs out at the current invoicing rate. When the elapsed weeks, cast to
   * integer, are above 0 and something has been invoiced, it divides the remaining value by the
   * amount invoiced per week: value 1000 with 200 invoiced over 10 weeks gives 800 / 20 = 40. With
   * no whole elapsed week it divides the remaining value by the amount invoiced: 800 / 200 = 4.
   * With nothing invoiced it gives the weeks to expiry, so 21 days gives 3; otherwise 0.
   */
  private static final String sqlForEstimatedWeeksRemaining = 
      "       case          when cast((sysdate - CPO.STARTDATE) / 7 as integer) > 0 and               CPO.INVOICEDAMOUNT > 0 then           cast((CPO.VALUE - CPO.INVOICEDAMOUNT) /                (CPO.INVOICEDAMOUNT /                cast((sysdate - CPO.STARTDATE) / 7 as integer)) as                integer)          when CPO.INVOICEDAMOUNT > 0 then           cast((CPO.VALUE - CPO.INVOICEDAMOUNT) /                (CPO.INVOICEDAMOUNT) as integer)          when CPO.EXPIRATIONDATE > sysdate then           cast((CPO.EXPIRATIONDATE - sysdate) / 7 as integer)          else           0        end";
  
  /**
   * Whole weeks until expiration, and 0 once the PO has expired. Example: 21 days ahead gives 3.
   */
  private static final String sqlForExpiresWeeks = 
      "       case          when CPO.EXPIRATIONDATE > sysdate then           cast((CPO.EXPIRATIONDATE - sysdate) / 7 as integer)          else           0        end";

  /**
   * Imports the USPS contract purchase orders received by EDI (EDI_I_ContractPO) into contract
   * purchase orders of the plant, through the contract package like REPLACEPURCHASEORDER.
   *
   * @param uspsOrderNumber the one order to import, or null for all that await import
   */
  @Override
  public void importEDIContractPO(long plantID, String uspsOrderNumber, long systemUserID) throws ServerArchipelException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;
    try {
      // All import logic lives in PACK_CONTRACT.IMPORTCONTRACTPO; this method binds plant, order
      // number and user in that order and routes errors to the handler.
      stmt = conn.prepareCall("{call PACK_CONTRACT.IMPORTCONTRACTPO(?, ?, ?)}");
      stmt.setLong(1, plantID);
      stmt.setString(2, uspsOrderNumber);
      stmt.setLong(3, systemUserID);
      stmt.execute();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Imports the USPS purchase orders per FedStrip number (the customer's store number) received by
   * EDI into contract purchase orders of the plant.
   */
  @Override
  public void importEDIFedStripPO(long plantID, long systemUserID) throws ServerArchipelException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;
    try {
      // Follows the same pattern with PACK_CONTRACT.IMPORTFEDSTRIPPO, which takes only the plant
      // and the user.
      stmt = conn.prepareCall("{call PACK_CONTRACT.IMPORTFEDSTRIPPO(?, ?)}");
      stmt.setLong(1, plantID);
      stmt.setLong(2, systemUserID);
      stmt.execute();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }
}
