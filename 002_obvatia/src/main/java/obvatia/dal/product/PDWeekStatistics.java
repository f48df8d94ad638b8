/*
 * Maps WEEKSTATISTICS rows to WeekStatistics objects and back, and builds two export data sets
 * from that table. Single-row loads, inserts and updates go through loadInfo and createOrStore,
 * whose bind order must follow the SQL texts the constructor stores in the inherited statement
 * fields. fillWeekStatistics rebuilds rows from invoice lines, first purging a customer's type 0
 * rows whenever the invoice business unit, bill-to or deliver-to customer differs from the
 * previous header's. The two export methods group the table's rows and collect the referenced IDs
 * as keys of maps whose values start as null. executeStatementForAuxTable then fills those maps
 * with codes and descriptions.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.DTOExportData;
import obvatia.bl.billing.DTOWeekExport;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.billing.WeekStatistics;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for the week statistics table; the two collaborator fields near the end of the
 * class are used only by fillWeekStatistics.
 */
@Repository
public class PDWeekStatistics extends PersistenceDelegate<WeekStatistics> implements IPDWeekStatistics
{
   /**
    * Stores this table's SQL texts in the inherited statement fields. The parameter order in
    * createOrStore and the column order in loadInfo depend on these texts, so a column change must
    * be made in the text and in the matching bind or read code together.
    */
   public PDWeekStatistics()
   {
      CREATE       = getSQLInsert();
      STORE        = getSQLUpdate();
      REMOVE       = getSQLDelete();
      LOAD         = getSQLSelectOneRecord();
      // The lock text selects the row for update and reads back only its last writer and write
      // time.
      LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
   }
   // SQL execution methods
   @Override
   public ArrayList<WeekStatistics> getCollection(SelectionCriteria sc) throws ServerArchipelException
   {
      // Runs the full select, optionally narrowed by the selection criteria, and maps every row to
      // a new WeekStatistics. Both null checks on sqlWhere test the same value, so the appended
      // AND clause and the bound variables always appear together or not at all.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<WeekStatistics> al = null;
      try
      {
         // The select-all text ends in where 0=0, so any criteria can be appended with a leading
         // AND without checking whether a where clause exists.
         String sqlStatement = getSQLSelectAll();
         String sqlWhere = getSQLWhere(sc);
         if(sqlWhere != null)
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
         stmt = con.prepareStatement(sqlStatement);
         if(sqlWhere != null)
            doBindVariables(stmt,sc);
         rs = stmt.executeQuery();
         // getFetchSize is only a driver hint and is used here as the initial capacity; the list
         // still grows as rows are added.
         al = new ArrayList<WeekStatistics>(rs.getFetchSize());
         while(rs.next())
         {
            // Column 1 is the ID. index starts at 1 and is pre-incremented, so the first field
            // read is column 2 and the last, the timestamp, is column 26; the order must match
            // getSQLSelectAll.
            long id = rs.getLong(1);
            int index = 1;
            WeekStatistics weekstatistics = new WeekStatistics(id);
            weekstatistics.setWeekStatisticsType(rs.getInt(++index));
            // Link columns are read with getLong, which returns 0 for SQL NULL, so a nullable
            // reference such as cost center, activity or product comes back as an object with ID 0
            // rather than as null.
            weekstatistics.setProcessBusinessUnit(new BusinessUnit(rs.getLong(++index)));
            weekstatistics.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(++index)));
            weekstatistics.setYear(rs.getInt(++index));
            weekstatistics.setWeek(rs.getInt(++index));
            weekstatistics.setPeriod(rs.getInt(++index));
            weekstatistics.setBiltoCustomerLink(new CustomerLink(rs.getLong(++index)));
            weekstatistics.setDeltocustomerLink(new CustomerLink(rs.getLong(++index)));
            weekstatistics.setCostcenterLink(new CostCenter(rs.getLong(++index)));
            weekstatistics.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(++index)));
            weekstatistics.setInvoiceLineType(new InvoiceLineType(rs.getLong(++index)));
            weekstatistics.setInvoiceLinesubType(rs.getInt(++index));
            weekstatistics.setCode(rs.getString(++index));
            weekstatistics.setDescription(rs.getString(++index));
            weekstatistics.setActivity(new Activity(rs.getLong(++index)));
            weekstatistics.setProductLink(new ProductLink(rs.getLong(++index)));
            weekstatistics.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(++index)));
            weekstatistics.setFinishingMethod(new FinishingMethod(rs.getLong(++index)));
            weekstatistics.setTurnoverGroup(new TurnoverGroup(rs.getLong(++index)));
            weekstatistics.setQuantity(rs.getDouble(++index));
            weekstatistics.setPrice(rs.getDouble(++index));
            weekstatistics.setAmount(rs.getDouble(++index));
            weekstatistics.setWeighingCategory(new WeighingCategory(rs.getLong(++index)));
            weekstatistics.setSystemUserID(rs.getLong(++index));
            weekstatistics.setTimestamp(rs.getTimestamp(++index));
            al.add(weekstatistics);
         }
      }
      catch(Exception e)
      {
         // Any failure is passed to the server exception handler; the result set and statement are
         // still closed in the finally block below.
         ExceptionHandlerServer.handle(e);
      }
      finally { try { DbUtils.close(rs, stmt); } catch(Exception e) { ExceptionHandlerServer.handle(e); } }
      return al;
   }
   @Override
   public void loadInfo(PreparedStatement stmt, WeekStatistics po) throws Exception
   {
      // Fills an existing WeekStatistics from the LOAD text, using its ID as the only bind value.
      // The caller owns the statement, so only the result set is closed here.
      int index = 1;
      WeekStatistics weekstatistics = (WeekStatistics) po;
      ResultSet rs = null;
      try {
         stmt.setLong(1,weekstatistics.getID());
         rs = stmt.executeQuery();
         // A missing row is raised as an SQLException carrying the handler's NO_DATA_FOUND code,
         // which callers can tell apart from other SQL errors.
         if (!rs.next())
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
         // Column 1 repeats the ID already on the object, so reading starts at column 2 and
         // post-increments through the same 25 fields, in the same order, as getCollection.
         index = 2;
         weekstatistics.setWeekStatisticsType(rs.getInt(index++));
         weekstatistics.setProcessBusinessUnit(new BusinessUnit(rs.getLong(index++)));
         weekstatistics.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(index++)));
         weekstatistics.setYear(rs.getInt(index++));
         weekstatistics.setWeek(rs.getInt(index++));
         weekstatistics.setPeriod(rs.getInt(index++));
         weekstatistics.setBiltoCustomerLink(new CustomerLink(rs.getLong(index++)));
         weekstatistics.setDeltocustomerLink(new CustomerLink(rs.getLong(index++)));
         weekstatistics.setCostcenterLink(new CostCenter(rs.getLong(index++)));
         weekstatistics.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(index++)));
         weekstatistics.setInvoiceLineType(new InvoiceLineType(rs.getLong(index++)));
         weekstatistics.setInvoiceLinesubType(rs.getInt(index++));
         weekstatistics.setCode(rs.getString(index++));
         weekstatistics.setDescription(rs.getString(index++));
         weekstatistics.setActivity(new Activity(rs.getLong(index++)));
         weekstatistics.setProductLink(new ProductLink(rs.getLong(index++)));
         weekstatistics.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
         weekstatistics.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
         weekstatistics.setTurnoverGroup(new TurnoverGroup(rs.getLong(index++)));
         weekstatistics.setQuantity(rs.getDouble(index++));
         weekstatistics.setPrice(rs.getDouble(index++));
         weekstatistics.setAmount(rs.getDouble(index++));
         weekstatistics.setWeighingCategory(new WeighingCategory(rs.getLong(index++)));
         weekstatistics.setSystemUserID(rs.getLong(index++));
         weekstatistics.setTimestamp(rs.getTimestamp(index++));
      } finally {
         DbUtils.close(rs);
      }
   }
   /**
    * Binds one WeekStatistics to either the insert or the update text and executes it. Both texts
    * list the 25 data columns in the same order, so one bind sequence serves both: the insert puts
    * the new ID first, the update puts the ID last for its where clause, giving 26 parameters
    * either way. Returns the new ID on create and 0 on store.
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
   {
      long id=0;
      int index = 1;
      WeekStatistics weekstatistics = (WeekStatistics) po;
      if (createOperation) {
         try{ // get next ID
            // The new ID comes from getTableNextID for WEEKSTATISTICS; any exception there is
            // replaced by an SQLException with the localized msgFail_to_get_nextID text.
            id = getTableNextID(Transaction.getConnection(),"WEEKSTATISTICS");
         } catch (Exception ex) {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
         }
         // The generated ID is set on the object before the insert runs, so the caller's object
         // carries it from this point on.
         weekstatistics.setID(id);
         stmt.setLong(index++,weekstatistics.getID());
      }
      stmt.setInt(index++,weekstatistics.getWeekStatisticsType());
      // Process and invoice business units, both customers, invoice frequency and line type are
      // dereferenced without a null check, so they must be set before create or store; the
      // optional references below are bound as NUMERIC NULL when absent.
      stmt.setLong(index++,weekstatistics.getProcessBusinessUnit().getID());
      stmt.setLong(index++,weekstatistics.getInvoiceBusinessUnit().getID());
      stmt.setInt(index++,weekstatistics.getYear());
      stmt.setInt(index++,weekstatistics.getWeek());
      stmt.setInt(index++,weekstatistics.getPeriod());
      stmt.setLong(index++,weekstatistics.getBiltoCustomerLink().getID());
      stmt.setLong(index++,weekstatistics.getDeltocustomerLink().getID());
      if (weekstatistics.getCostcenterLink() != null)
         stmt.setLong(index++,weekstatistics.getCostcenterLink().getID());
      else
         stmt.setNull(index++,java.sql.Types.NUMERIC);
      stmt.setLong(index++,weekstatistics.getInvoiceFrequency().getID());
      stmt.setLong(index++,weekstatistics.getInvoiceLineType().getID());
      stmt.setInt(index++,weekstatistics.getInvoiceLinesubType());
      stmt.setString(index++,weekstatistics.getCode());
      stmt.setString(index++,weekstatistics.getDescription());
      if (weekstatistics.getActivity() != null)
         stmt.setLong(index++,weekstatistics.getActivity().getID());
      else
         stmt.setNull(index++,java.sql.Types.NUMERIC);
      if (weekstatistics.getProductLink() != null)
         stmt.setLong(index++,weekstatistics.getProductLink().getID());
      else
         stmt.setNull(index++,java.sql.Types.NUMERIC);
      if (weekstatistics.getSizeDefinitionLink() != null)
         stmt.setLong(index++,weekstatistics.getSizeDefinitionLink().getID());
      else
         stmt.setNull(index++,java.sql.Types.NUMERIC);
      if (weekstatistics.getFinishingMethod() != null)
         stmt.setLong(index++,weekstatistics.getFinishingMethod().getID());
      else
         stmt.setNull(index++,java.sql.Types.NUMERIC);
      if (weekstatistics.getTurnoverGroup() != null)
         stmt.setLong(index++,weekstatistics.getTurnoverGroup().getID());
      else
         stmt.setNull(index++,java.sql.Types.NUMERIC);
      stmt.setDouble(index++,weekstatistics.getQuantity());
      stmt.setDouble(index++,weekstatistics.getPrice());
      stmt.setDouble(index++,weekstatistics.getAmount());
      if (weekstatistics.getWeighingCategory() != null)
         stmt.setLong(index++,weekstatistics.getWeighingCategory().getID());
      else
         stmt.setNull(index++,java.sql.Types.NUMERIC);
      // The writer comes from sysUserID rather than the object, and the timestamp is the server's
      // current time, so both columns are rewritten on every create and store.
      stmt.setLong(index++,sysUserID);
      stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
      // For an update the object's ID fills the 26th parameter, the where clause of getSQLUpdate.
      if (!createOperation)
         stmt.setLong(index++,po.getID());
      int rows = stmt.executeUpdate();
      // An update that matches no row is reported as NO_DATA_FOUND; the row count of an insert is
      // not checked.
      if (!createOperation && rows==0 ) {
         throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
      }
      return id;
   }
   /**
    * Delegates with createOperation true and returns the generated ID.
    */
   @Override
   public long create(PreparedStatement stmt, WeekStatistics po, long sysUserID) throws Exception
   {
      return createOrStore(stmt, po, sysUserID, true);
   }
   /**
    * Delegates with createOperation false; the 0 that createOrStore returns is discarded.
    */
   @Override
   public void store(PreparedStatement stmt, WeekStatistics po, long sysUserID) throws Exception
   {        createOrStore(stmt, po, sysUserID, false);
   }
   // helper SQL methods
   private static String getSQLSelectAll()
   {
      // Selects the 26 columns in the exact order both row mappers read them; the always-true
      // where 0=0 lets getCollection append criteria with AND.
      return
         " select WEEKSTATISTICS_ID, WEEKSTATISTICSTYPE, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, YEAR, WEEK, " +
                "        PERIOD, BILTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, COSTCENTER_LINK_ID, INVOICEFREQUENCY_ID, " +
                "        INVOICELINETYPE_ID, INVOICELINESUBTYPE, CODE, DESCRIPTION, ACTIVITY_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, " +
                "        FINISHINGMETHOD_ID, TURNOVERGROUP_ID, QUANTITY, PRICE, AMOUNT, WEIGHINGCATEGORY_ID, SYSTEMUSER_ID, TIMESTAMP " +
                " from WEEKSTATISTICS " +
                " where 0=0";
   }
   private static String getSQLSelectOneRecord()
   {
      // Same column list as the select-all text, restricted to one ID that loadInfo binds as
      // parameter 1.
      return
         " select WEEKSTATISTICS_ID, WEEKSTATISTICSTYPE, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, YEAR, WEEK, " +
                "        PERIOD, BILTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, COSTCENTER_LINK_ID, INVOICEFREQUENCY_ID, " +
                "        INVOICELINETYPE_ID, INVOICELINESUBTYPE, CODE, DESCRIPTION, ACTIVITY_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, " +
                "        FINISHINGMETHOD_ID, TURNOVERGROUP_ID, QUANTITY, PRICE, AMOUNT, WEIGHINGCATEGORY_ID, SYSTEMUSER_ID, TIMESTAMP " +
                " from WEEKSTATISTICS " +
                " where WEEKSTATISTICS_ID = ? ";
   }
   private static String getSQLInsert()
   {
      // The 26 columns listed here must match the 26 placeholders requested from getParams and the
      // order createOrStore binds when creating, ID first.
      return
         " insert into WEEKSTATISTICS " +
                " (WEEKSTATISTICS_ID, WEEKSTATISTICSTYPE, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, YEAR, WEEK," +
                " PERIOD, BILTOCUSTOMER_LINK_ID, " +
                " DELTOCUSTOMER_LINK_ID, COSTCENTER_LINK_ID, INVOICEFREQUENCY_ID, INVOICELINETYPE_ID, INVOICELINESUBTYPE, CODE, DESCRIPTION, " +
                " ACTIVITY_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, TURNOVERGROUP_ID, QUANTITY, PRICE, AMOUNT, WEIGHINGCATEGORY_ID, " +
                " SYSTEMUSER_ID, TIMESTAMP ) " +
                " values ( " + getParams(26) +" )";
   }
   private static String getSQLUpdate()
   {
      // Sets 25 columns in the order createOrStore binds them after the ID; the ID itself is the
      // 26th parameter, in the where clause.
      return
         " update WEEKSTATISTICS " +
                " set  WEEKSTATISTICSTYPE = ?, PROCESSBUSINESSUNIT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, YEAR = ?, WEEK = ?, PERIOD = ?, " +
                "BILTOCUSTOMER_LINK_ID = ?, DELTOCUSTOMER_LINK_ID = ?, " +
                "COSTCENTER_LINK_ID = ?, INVOICEFREQUENCY_ID = ?, INVOICELINETYPE_ID = ?, INVOICELINESUBTYPE = ?, CODE = ?, DESCRIPTION = ?, " +
                "ACTIVITY_ID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, TURNOVERGROUP_ID = ?, QUANTITY = ?, " +
                "PRICE = ?, AMOUNT = ?, WEIGHINGCATEGORY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
                " where WEEKSTATISTICS_ID = ? ";
   }
   private static String getSQLDelete()
   {
      // Deletes one row by its ID.
      return
         " delete from WEEKSTATISTICS where WEEKSTATISTICS_ID = ? ";
   }
   private static String getLockAndGetUpdateInfo()
   {
      // The for update clause locks the row for the current transaction while its writer and
      // timestamp are read.
      return " select SYSTEMUSER_ID, TIMESTAMP from WEEKSTATISTICS where WEEKSTATISTICS_ID = ? for update ";
   }
   /**
    * Column positions in the grouped export query of getRecordsForExportWeekStatistics: 1 to 12
    * are the key columns, 13 to 16 the size and finishing method codes and descriptions, 17 and 18
    * the totals over the selected range, and 19 to 26 the quantity and turnover pairs for week4
    * down to week1.
    */
   static final int IDX_PROC_BU    = 1;
   static final int IDX_BILL_TO    = IDX_PROC_BU+1;
   static final int IDX_DELL_TO    = IDX_BILL_TO+1;
   static final int IDX_CODE       = IDX_DELL_TO+1;
   static final int IDX_DESC       = IDX_CODE+1;
   static final int IDX_FREQ       = IDX_DESC+1;
   static final int IDX_ACTIV      = IDX_FREQ+1;
   static final int IDX_PROD_GR    = IDX_ACTIV+1;
   static final int IDX_WEIGHINGCAT= IDX_PROD_GR+1;
   static final int IDX_IL_TYPE    = IDX_WEIGHINGCAT+1;
   static final int IDX_SIZEID    = IDX_IL_TYPE+1;
   static final int IDX_FINMETHID    = IDX_SIZEID+1;
   static final int IDX_SIZECODE    = IDX_FINMETHID+1;
   static final int IDX_SIZEDESC    = IDX_SIZECODE+1;
   static final int IDX_FINMETHCODE    = IDX_SIZEDESC+1;
   static final int IDX_FINMETHDESC    = IDX_FINMETHCODE+1;
   /**
    * IDX_PCS_TOTAL works out to 17 and IDX_TURN_TOTAL to 18, the sum(ws.quantity) and
    * sum(ws.amount) columns.
    */
   static final int IDX_PCS_TOTAL  = IDX_FINMETHDESC+1;
   static final int IDX_TURN_TOTAL = IDX_PCS_TOTAL+1;
   /**
    * The week pairs run from the latest week, week4 at 19 and 20, back to the earliest, week1 at
    * 25 and 26. The week3, week2 and week1 pairs are in the query only when those weeks are
    * nonzero, so the reading code uses a running index after column 20.
    */
   static final int IDX_QTY_WEEK4  = IDX_TURN_TOTAL+1;
   static final int IDX_TURN_WEEK4 = IDX_QTY_WEEK4+1;
   static final int IDX_QTY_WEEK3  = IDX_TURN_WEEK4+1;
   static final int IDX_TURN_WEEK3 = IDX_QTY_WEEK3+1;
   static final int IDX_QTY_WEEK2  = IDX_TURN_WEEK3+1;
   static final int IDX_TURN_WEEK2 = IDX_QTY_WEEK2+1;
   static final int IDX_QTY_WEEK1  = IDX_TURN_WEEK2+1;
   static final int IDX_TURN_WEEK1 = IDX_QTY_WEEK1+1;
   /**
    * IDX_ACT_PRICE is 29 and IDX_DECIMALS 28: after the last week pair come the week-interval
    * price at 27, the decimals at 28 and the actual price at 29; these positions hold only when
    * all four week pairs are present.
    */
   static final int IDX_ACT_PRICE  = IDX_TURN_WEEK1+3;
   static final int IDX_DECIMALS   = IDX_ACT_PRICE-1;
   /**
    * The per-period query returns the same 16 leading columns, then period at 17 (IDX_CODE plus
    * 13), quantity at 18 and turnover at 19.
    */
   static final int IDX_PERIOD     = IDX_CODE+13;
   static final int IDX_QTY        = IDX_PERIOD+1;
   static final int IDX_TURNOVER   = IDX_QTY+1;
   /**
    * Single-week form of the correlated subquery, adding two placeholders: year and week.
    */
   private String getSqlForWeek(String col)
   {
      return getSqlForWeek(col,false);
   }
   /**
    * Builds a scalar subquery over weekstatistics ws1 that aggregates col for the outer group row
    * ws. It matches process business unit, both customers, code, description and line type
    * directly, and activity, size, finishing method and product group through nvl(...,-1), so NULL
    * on both sides counts as equal. It refers to the outer aliases ws and p, so it only works
    * inside a query that defines both. The interval form adds three placeholders: year, first week
    * and last week.
    */
   private String getSqlForWeek(String col, boolean weekInterval)
   {
      return "( select " + col +
         "     from weekstatistics ws1 left outer join product p1 on ws1.product_link_id = p1.product_id" +
         "    where ws1.year = ? "+((weekInterval==false)?(" and ws1.week = ? "):(" and ws1.week >= ? and ws1.week <= ? "))+
         "     and ws1.processbusinessunit_id = ws.processbusinessunit_id" +
         "      and ws1.biltocustomer_link_id = ws.biltocustomer_link_id" +
         "      and ws1.deltocustomer_link_id = ws.deltocustomer_link_id" +
         "      and ws1.code = ws.code" +
         "      and ws1.description = ws.description" +
         "      and nvl(ws1.activity_id, -1) = nvl(ws.activity_id, -1)" +
         "      and ws1.invoicelinetype_id = ws.invoicelinetype_id" +
         "      and nvl(ws1.SIZEDEFINITION_LINK_ID, -1) = nvl(ws.SIZEDEFINITION_LINK_ID, -1)" +
         "      and nvl(ws1.FINISHINGMETHOD_ID, -1) = nvl(ws.FINISHINGMETHOD_ID, -1)" +
         "      and nvl(p1.productgroup_id, -1) = nvl(p.productgroup_id, -1)) ";
   }
   /**
    * Variant that adds no localized description column.
    */
   private ResultSet executeStatementForAuxTable(Connection con, PreparedStatement stmt, ResultSet rs, String tableName, String columns, HashMap hash) throws Exception
   {
      return executeStatementForAuxTable(con, stmt, rs, tableName, columns, hash,false);
   }
   /**
    * Closes the caller's previous result set and statement, then queries tableName for the IDs
    * held as keys of hash. The result has the ID in column 1, then the extra columns, then, with
    * withDesc, a description subselect.
    */
   private ResultSet executeStatementForAuxTable(Connection con, PreparedStatement stmt, ResultSet rs, String tableName, String columns, HashMap hash,boolean withDesc) throws Exception
   {
      rs.close();
      stmt.close();
      // The ID column is the table name plus _id, so every table looked up here must follow that
      // naming; the trailing space separates it from the next token.
      String idColumn = tableName + "_id ";
      int count = hash.size();
      StringBuilder whereClause = new StringBuilder("");
      // split the id list into IN clauses of at most 500 values
      for (int i = 0; i < (count / 500); i++)
      {
         ABSUtil.concatenateStringsToStringBuilder(whereClause, new String[]{" or ", idColumn, " in (", getParams(500), ")"});
      }
      // Example: 1203 keys give two IN lists of 500 placeholders from the loop and one of 203 from
      // this remainder check, all joined by or.
      if (count % 500 > 0)
         ABSUtil.concatenateStringsToStringBuilder(whereClause, new String[]{" or ", idColumn, " in (", getParams(count % 500), ")"});
      // A non-empty column list is prefixed with a comma; the region lookup passes an empty
      // string, so it selects only the ID and the description.
      if (columns.length() > 1)
      {
         columns = ", " + columns;
      }
      // The description subselect is built by getCFsDescriptionSubSelect for the table-qualified
      // ID column.
      if(withDesc)
         columns = columns +", "+getCFsDescriptionSubSelect(tableName+"."+idColumn, tableName);
      // substring(3) removes the leading " or" of the first IN list. With an empty map the builder
      // stays empty and substring(3) throws StringIndexOutOfBoundsException, so callers reach this
      // only after collecting at least one ID.
      stmt = con.prepareStatement(
             " select " + idColumn + columns +
             "   from " + tableName +
             "  where " + whereClause.toString().substring(3));
      // closeOnCompletion makes the statement close together with its result set, because only the
      // returned result set reaches the caller; the next call closes that result set first, which
      // also closes this statement.
      stmt.closeOnCompletion();
      int idx = 1;
      // The description subselect sits in the select list before the where clause, so its language
      // parameter is bound before any ID.
      if(withDesc)
         stmt.setLong(idx++,getSession().getCurrentLanguage().getID());
      // Keys are bound in the map's iteration order, which does not matter for IN lists; their
      // count equals the placeholders built above since both come from hash.size(). Keys must be
      // Long values.
      Iterator it = hash.keySet().iterator();
      while (it.hasNext())
      {
         stmt.setLong(idx++, ((Long) it.next()).longValue());
      }
      return stmt.executeQuery();
   }

   @Override
   public DTOExportData getRecordsForExportWeekStatistics(ArrayList allBuIDs, long minBillTo,
      long maxBillTo, int rWeek, int year) throws ServerArchipelException
   {
      // Builds an export grouped by business unit, customers, code, description, invoice
      // frequency, activity, product group, weighing category, line type, size and finishing
      // method. For each group it reads totals over the selected range, quantity and turnover for
      // up to four weeks before the report week, a price and the customer's decimals. A second
      // query per group then splits the totals by period, and finally the collected IDs are
      // resolved to codes and descriptions.
      Connection con = Transaction.getConnection();
      DTOExportData data = new DTOExportData();
      ArrayList all = new ArrayList();
      HashMap regions = new HashMap();
      HashMap bus = new HashMap();
      HashMap custs = new HashMap();
      HashMap invoiceFreqs = new HashMap();
      HashMap activities = new HashMap();
      HashMap productGroups = new HashMap();
      HashMap weighingCat = new HashMap();
      HashMap invoiceLineTypes = new HashMap();
      // All maps are attached to data before they are filled, so the returned object sees every
      // entry added later.
      data.setAllRecords(all);
      data.setRegions(regions);
      data.setBus(bus);
      data.setCusts(custs);
      data.setInvoiceFreqs(invoiceFreqs);
      data.setActivities(activities);
      data.setProductGroups(productGroups);
      data.setWeighingCategories(weighingCat);
      data.setInvoiceLineTypes(invoiceLineTypes);
      // The latest week reported is the one before rWeek. When rWeek is 1 or less, the previous
      // year is used and the latest week is the value ABSUtil.getWeeksInYear returns for it; the
      // where clause then has no week limit and covers that whole year.
      int i;
      if(rWeek>1)
         i = rWeek-1;
      else
      {
         --year;
         i = ABSUtil.getWeeksInYear(year);
      }
      // Up to three earlier weeks follow, each set to 0 once it would drop below 1; weeks never
      // wrap into the year before. Example: rWeek 3 gives week4 2, week3 1, week2 0, week1 0;
      // rWeek 10 gives 9, 8, 7 and 6.
      int week4 = i;
      int week3 = ((week4>1)?(week4-1):(0));
      int week2 = ((week3>1)?(week3-1):(0));
      int week1 = ((week2>1)?(week2-1):(0));
      PreparedStatement stmtGen = null;
      ResultSet rsGen = null;
      PreparedStatement stmtPer = null;
      ResultSet rsPer = null;
      try
      {
         //currency is joined to get the #decimals of the customer (ws.deltocustomer_link_id)
         int idx;
         // The size and finishing method description subselects use the language of the current
         // business unit's plant, while executeStatementForAuxTable uses the session's current
         // language.
         long languageId=getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID();
         // The optimizer hint and nvl are Oracle SQL. Missing activity, product group, weighing
         // category, size and finishing method come back as -1, the same key the lookup maps later
         // receive a blank entry for. The quantity and turnover subquery pairs for week3, week2
         // and week1 are included only when that week is nonzero, which shifts every column after
         // them.
         String sqlStatement =
            "    select /*+ index(WS, XIE1WEEKSTATISTICS) */ ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id, ws.code,"+
            "            ws.description, c.invoicefrequency_id, nvl(ws.activity_id,-1), nvl(p.productgroup_id,-1), nvl(wc.weighingcategory_id, -1), ws.invoicelinetype_id"+
            "        , NVL(WS.SIZEDEFINITION_LINK_ID, -1) \n" +
            "       , NVL(WS.FINISHINGMETHOD_ID, -1) \n" +
            "       , SZL.CODE \n" +
            "       , (SELECT SZLD.DESCRIPTION FROM SIZEDEFINITION_LINK_DESC SZLD WHERE SZLD.SIZEDEFINITION_LINK_ID = WS.SIZEDEFINITION_LINK_ID AND SZLD.LANGUAGE_ID = ?) \n" +
            "       , FM.CODE \n" +
            "       , (SELECT FMD.DESCRIPTION FROM FINISHINGMETHOD_DESC FMD WHERE FMD.FINISHINGMETHOD_ID = WS.FINISHINGMETHOD_ID AND FMD.LANGUAGE_ID = ?) \n" +
            "           , sum(ws.quantity), sum(ws.amount), "+
            getSqlForWeek("sum(ws1.quantity)")+", "+getSqlForWeek("sum(ws1.amount)")+", "+
            ((week3>0)?(getSqlForWeek("sum(ws1.quantity)")+", "+getSqlForWeek("sum(ws1.amount)")+", "):(""))+
            ((week2>0)?(getSqlForWeek("sum(ws1.quantity)")+", "+getSqlForWeek("sum(ws1.amount)")+", "):(""))+
            ((week1>0)?(getSqlForWeek("sum(ws1.quantity)")+", "+getSqlForWeek("sum(ws1.amount)")+", "):(""))+
            getSqlForWeek("max(ws1.price)",true)+" price "+
            "            ,(select cu.decimals "+
            "              from currency cu, customer cust "+
            "             where cust.customer_id = ws.deltocustomer_link_id"+
            "               and cust.currency_id = cu.currency_id)"+

            ",         case max(price) when 0 then \n"+
            "          (select max(il.price) \n"+
            "          from invoiceheader ih, weekstatistics ws1, invoiceline il left outer join invoicelineproduct ilp on ilp.invoiceline_id = il.invoiceline_id\n"+
            "          where ih.invoiceheader_id = il.invoiceheader_id\n"+
            "          and ws1.biltocustomer_link_id = ih.billtocustomer_link_id\n"+
            "          and ws1.deltocustomer_link_id = ih.deltocustomer_link_id\n"+
            "          and ws1.product_link_id = ilp.product_link_id\n"+
            "          and ws1.finishingmethod_id = ilp.finishingmethod_id\n"+
            "          and ws1.sizedefinition_link_id = ilp.sizedefinition_link_id\n"+
            "          and ws1.invoicelinetype_id = il.invoicelinetype_id\n"+
            "          and ws1.code = ws.code\n"+
            "          and ws1.description = ws.description\n"+
            "          and ws1.activity_id = ws.activity_id\n"+
            "          and ws1.invoicelinetype_id = ws.invoicelinetype_id\n"+
            "          and ih.invoiceheader_id = (select max(ih1.invoiceheader_id)\n"+
            "            from invoiceheader ih1 where  ws.biltocustomer_link_id = ih1.billtocustomer_link_id\n"+
            "              and ws.deltocustomer_link_id = ih1.deltocustomer_link_id)\n"+
            "            )\n"+
            "         else max(price) end"+
            "       from weekstatistics ws left outer join product p on ws.product_link_id = p.product_id " +
            "                             LEFT OUTER JOIN SIZEDEFINITION_LINK SZL ON WS.SIZEDEFINITION_LINK_ID = SZL.SIZEDEFINITION_ID" +
            "                             LEFT OUTER JOIN FINISHINGMETHOD FM ON WS.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID"+
            "        left outer join weighingcategory wc on ws.weighingcategory_id = wc.weighingcategory_id, customer c "+
            "     where ws.year = ? "+(rWeek>1?" and ws.week < ? ":"")+
            "       and ws.processbusinessunit_id in ("+getParams(allBuIDs.size())+")"+
            "       and c.customer_id = ws.biltocustomer_link_id "+(minBillTo>0?" and c.customernumber >= ? and c.customernumber <= ? ":"")+
            " group by ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id, ws.code, ws.description, "+
            "           c.invoicefrequency_id, ws.activity_id, p.productgroup_id, wc.weighingcategory_id, ws.invoicelinetype_id "+
            "           , WS.SIZEDEFINITION_LINK_ID, SZL.CODE "+
            "           , WS.FINISHINGMETHOD_ID, FM.CODE "+
            "  order by ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id, ws.code, "+
            "           ws.description, c.invoicefrequency_id, ws.activity_id, p.productgroup_id, wc.weighingcategory_id, "+
            "           ws.invoicelinetype_id "+
            "           , WS.SIZEDEFINITION_LINK_ID, SZL.CODE "+
            "           , WS.FINISHINGMETHOD_ID, FM.CODE ";
         // The last column is the actual price: the group's highest price, or, when that is 0, the
         // highest invoice line price on the invoice header with the largest ID for the same
         // bill-to and deliver-to customers, matched on product, finishing method, size, line
         // type, code, description and activity. The customer number range applies to the bill-to
         // customer, joined as c.
         stmtGen = con.prepareStatement(sqlStatement);
         // Binds follow the placeholders in text order: two language IDs for the description
         // subselects, then year and week for each quantity and turnover subquery (four values per
         // week), then year, first and last week for the interval price, then the main where
         // clause.
         idx = 1;
         stmtGen.setLong(idx++,languageId);
         stmtGen.setLong(idx++,languageId);
         stmtGen.setLong(idx++,year);
         stmtGen.setLong(idx++,week4);
         stmtGen.setLong(idx++,year);
         stmtGen.setLong(idx++,week4);
         if(week3>0)
         {
            stmtGen.setLong(idx++,year);
            stmtGen.setLong(idx++,week3);
            stmtGen.setLong(idx++,year);
            stmtGen.setLong(idx++,week3);
            if(week2>0)
            {
               stmtGen.setLong(idx++,year);
               stmtGen.setLong(idx++,week2);
               stmtGen.setLong(idx++,year);
               stmtGen.setLong(idx++,week2);
               if(week1 >0)
               {
                  stmtGen.setLong(idx++,year);
                  stmtGen.setLong(idx++,week1);
                  stmtGen.setLong(idx++,year);
                  stmtGen.setLong(idx++,week1);
               }
            }
         }
         stmtGen.setLong(idx++,year);
         // The interval starts at the earliest nonzero week and ends at week4. Example: rWeek 3
         // gives week4 2 and week3 1, so the price comes from weeks 1 to 2.
         stmtGen.setLong(idx++,(week1>0?week1:(week2>0?week2:(week3>0?week3:week4))));
         stmtGen.setLong(idx++,week4);
         // Main where clause: year, then rWeek only when the text carries the week < ? condition,
         // then one ID per business unit, then the customer number range only when minBillTo is
         // positive. allBuIDs must hold BusinessUnit objects.
         stmtGen.setLong(idx++,year);
         if(rWeek>1)
            stmtGen.setLong(idx++,rWeek);
         Iterator it = allBuIDs.iterator();
         while(it.hasNext())
         {
            BusinessUnit bu = (BusinessUnit) it.next();
            stmtGen.setLong(idx++,bu.getID());
         }
         if(minBillTo>0)
         {
            stmtGen.setLong(idx++,minBillTo);
            stmtGen.setLong(idx++,maxBillTo);
         }
         rsGen = stmtGen.executeQuery();
         // Per-group text with the same joins and base filters plus equality on all twelve key
         // columns, grouped also by period so that each row carries one period's sums. It is
         // prepared and run once for each row of the general query.
         sqlStatement =
            "    select ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id, ws.code,"+
            "            ws.description, c.invoicefrequency_id, nvl(ws.activity_id,-1), nvl(p.productgroup_id,-1), nvl(wc.weighingcategory_id, -1),"+
            "            ws.invoicelinetype_id"+
            "       , NVL(WS.SIZEDEFINITION_LINK_ID, -1) \n" +
            "       , NVL(WS.FINISHINGMETHOD_ID, -1) \n" +
            "       , SZL.CODE \n" +
            "       , (SELECT SZLD.DESCRIPTION FROM SIZEDEFINITION_LINK_DESC SZLD WHERE SZLD.SIZEDEFINITION_LINK_ID = WS.SIZEDEFINITION_LINK_ID AND SZLD.LANGUAGE_ID = ?) \n" +
            "       , FM.CODE \n" +
            "       , (SELECT FMD.DESCRIPTION FROM FINISHINGMETHOD_DESC FMD WHERE FMD.FINISHINGMETHOD_ID = WS.FINISHINGMETHOD_ID AND FMD.LANGUAGE_ID = ?) \n" +
            "       , ws.period,"+
            "            sum(ws.quantity), sum(ws.amount) "+
            "       from weekstatistics ws left outer join product p on ws.product_link_id = p.product_id " +
            "                             LEFT OUTER JOIN SIZEDEFINITION_LINK SZL ON WS.SIZEDEFINITION_LINK_ID = SZL.SIZEDEFINITION_ID" +
            "                             LEFT OUTER JOIN FINISHINGMETHOD FM ON WS.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID"+
            "        left outer join weighingcategory wc on ws.weighingcategory_id = wc.weighingcategory_id, customer c "+
            "     where ws.year = ? "+(rWeek>1?" and ws.week < ? ":"")+
            "       and ws.processbusinessunit_id in ("+getParams(allBuIDs.size())+")"+
            "       and c.customer_id = ws.biltocustomer_link_id "+
            " and ws.processbusinessunit_id = ?"+
            " and ws.biltocustomer_link_id = ?"+
            " and ws.deltocustomer_link_id= ?"+
            " and ws.description = ?"+
            " and  ws.code = ?"+
            " and            c.invoicefrequency_id= ?"+
            " and nvl(ws.activity_id,-1)= ?"+
            " and nvl(p.productgroup_id,-1)= ?"+
            " and nvl(wc.weighingcategory_id, -1)= ?"+
            " and            ws.invoicelinetype_id = ?"+
            " and            NVL(WS.SIZEDEFINITION_LINK_ID, -1)= ?"+
            " and            NVL(WS.FINISHINGMETHOD_ID, -1) = ?"+
            " group by ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id, ws.code,"+
            "            ws.description, c.invoicefrequency_id, ws.activity_id, p.productgroup_id, wc.weighingcategory_id,"+
            "            ws.invoicelinetype_id "+
            "            , WS.SIZEDEFINITION_LINK_ID, SZL.CODE "+
            "            , WS.FINISHINGMETHOD_ID, FM.CODE "+
            "            , ws.period"+
            "   order by ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id, ws.code,"+
            "            ws.description, c.invoicefrequency_id, ws.activity_id, p.productgroup_id, wc.weighingcategory_id,"+
            "            ws.invoicelinetype_id "+
            "            , WS.SIZEDEFINITION_LINK_ID, SZL.CODE "+
            "            , WS.FINISHINGMETHOD_ID, FM.CODE ";
         DTOWeekExport dtoWeekExport;
         boolean hasQuantities = true;
         while(rsGen.next())
         {
            // Each general row becomes one DTOWeekExport; its IDs are also put into the lookup
            // maps with null values so the distinct IDs can be resolved after the loop.
            dtoWeekExport = new DTOWeekExport(14);
            dtoWeekExport.setTotalQty(rsGen.getDouble(IDX_PCS_TOTAL));
            dtoWeekExport.setTotalTurnover(rsGen.getDouble(IDX_TURN_TOTAL));
            dtoWeekExport.setBuID(rsGen.getLong(1));
            bus.put(dtoWeekExport.getBuID(),null);
            dtoWeekExport.setBillToCustID(rsGen.getLong(2));
            custs.put(dtoWeekExport.getBillToCustID(),null);
            dtoWeekExport.setDelToCustID(rsGen.getLong(3));
            custs.put(dtoWeekExport.getDelToCustID(),null);
            dtoWeekExport.setCode(rsGen.getString(4));
            dtoWeekExport.setDescription(rsGen.getString(5));
            dtoWeekExport.setInvoiceFreqID(rsGen.getLong(6));
            invoiceFreqs.put(dtoWeekExport.getInvoiceFreqID(),null);
            dtoWeekExport.setActivityID(rsGen.getLong(7));
            activities.put(dtoWeekExport.getActivityID(),null);
            dtoWeekExport.setProductGroupID(rsGen.getLong(8));
            productGroups.put(dtoWeekExport.getProductGroupID(),null);
            dtoWeekExport.setWeighingCatID(rsGen.getLong(9));
            weighingCat.put(dtoWeekExport.getWeighingCatID(), null);
            dtoWeekExport.setInvoiceLineTypeID(rsGen.getLong(10));
            invoiceLineTypes.put(dtoWeekExport.getInvoiceLineTypeID(), null);
            // Week slots run backwards: slot 3 holds week4, the latest week, and slot 0 holds
            // week1. The nesting matches the query text because a week is nonzero only when the
            // week after it is greater than 1, so week2 > 0 implies week3 > 0.
            dtoWeekExport.setPiecesPerWeek(3,rsGen.getDouble(IDX_QTY_WEEK4));
            dtoWeekExport.setTurnoverPerWeek(3,rsGen.getDouble(IDX_TURN_WEEK4));
            int index = IDX_TURN_WEEK4 +1;
            if(week3>0)
            {
               dtoWeekExport.setPiecesPerWeek(2,rsGen.getDouble(index++));
               dtoWeekExport.setTurnoverPerWeek(2,rsGen.getDouble(index++));
               if(week2>0)
               {
                  dtoWeekExport.setPiecesPerWeek(1,rsGen.getDouble(index++));
                  dtoWeekExport.setTurnoverPerWeek(1,rsGen.getDouble(index++));
                  if(week1 >0)
                  {
                     dtoWeekExport.setPiecesPerWeek(0,rsGen.getDouble(index++));
                     dtoWeekExport.setTurnoverPerWeek(0,rsGen.getDouble(index++));
                  }
               }
            }
            //skip the week interval price, then read the customer's decimals
            index++;
            // With all four weeks present, index reaches 28 for the decimals and 29 for the actual
            // price; with only week4 present it reaches 22 and 23.
            dtoWeekExport.setDecimals(rsGen.getInt(index++));
            dtoWeekExport.setActualPrice(rsGen.getDouble(index++));
            // read (and prepare) sizeDef and finishingMethod data
            dtoWeekExport.setSizeID(rsGen.getLong(IDX_SIZEID));
            // Size and finishing method IDs come through nvl(...,-1), so a positive ID means the
            // reference exists; otherwise the code and description are set to null.
            if(dtoWeekExport.getSizeID()>0)
            {
               dtoWeekExport.setSizeCode(rsGen.getString(IDX_SIZECODE));
               dtoWeekExport.setSizeDescription(rsGen.getString(IDX_SIZEDESC));
            }else{
               dtoWeekExport.setSizeCode(null);
               dtoWeekExport.setSizeDescription(null);
            }
            dtoWeekExport.setFinMethID(rsGen.getLong(IDX_FINMETHID));
            if(dtoWeekExport.getFinMethID()>0)
            {
               dtoWeekExport.setFinMethodCode(rsGen.getString(IDX_FINMETHCODE));
               dtoWeekExport.setFinMethodDescription(rsGen.getString(IDX_FINMETHDESC));
            }else{
               dtoWeekExport.setFinMethodCode(null);
               dtoWeekExport.setFinMethodDescription(null);
            }
            // A new statement is prepared for every group and closed once its rows are read,
            // before the DTO is added to the list.
            stmtPer = con.prepareStatement(sqlStatement);
            idx = 1;
            stmtPer.setLong(idx++,languageId);
            stmtPer.setLong(idx++,languageId);
            stmtPer.setLong(idx++,year);
            if(rWeek>1)
               stmtPer.setLong(idx++,rWeek);
            it = allBuIDs.iterator();
            while(it.hasNext())
            {
               BusinessUnit bu = (BusinessUnit) it.next();
               stmtPer.setLong(idx++,bu.getID());
            }
            // The twelve key values come straight from the current general row, including the -1
            // values produced by nvl, which the per-group text compares through the same nvl
            // calls.
            stmtPer.setLong(idx++,rsGen.getLong(1));
            stmtPer.setLong(idx++,rsGen.getLong(2));
            stmtPer.setLong(idx++,rsGen.getLong(3));
            // Description is bound before code because the per-group text tests ws.description
            // before ws.code.
            stmtPer.setString(idx++,rsGen.getString(5));
            stmtPer.setString(idx++,rsGen.getString(4));
            stmtPer.setLong(idx++,rsGen.getLong(6));
            stmtPer.setLong(idx++,rsGen.getLong(7));
            stmtPer.setLong(idx++,rsGen.getLong(8));
            stmtPer.setLong(idx++,rsGen.getLong(9));
            stmtPer.setLong(idx++,rsGen.getLong(10));
            stmtPer.setLong(idx++,rsGen.getLong(11));
            stmtPer.setLong(idx++,rsGen.getLong(12));
            rsPer = stmtPer.executeQuery();
            while(rsPer.next())
            {
               // Period p lands in slot p minus 1 and is added to what that slot already holds, so
               // several rows for one period accumulate. Example: two period 3 rows with
               // quantities 10 and 5 add 15 to slot 2.
               dtoWeekExport.setPiecesPerPeriod(rsPer.getInt(IDX_PERIOD)-1,
                  rsPer.getDouble(IDX_QTY)+dtoWeekExport.getPiecesPerPeriod(rsPer.getInt(IDX_PERIOD)-1));
               dtoWeekExport.setTurnoverPerPeriod(rsPer.getInt(IDX_PERIOD)-1,
                  rsPer.getDouble(IDX_TURNOVER)+dtoWeekExport.getTurnoverPerPeriod(rsPer.getInt(IDX_PERIOD)-1));
            }
            rsPer.close();
            stmtPer.close();
            all.add(dtoWeekExport);
         }
         // Lookups run only when at least one group was read, so the maps filled from the rows
         // hold at least one ID each.
         if(all != null && all.size()>0)
         {
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"businessunit","code, description, region_id",bus);
            while(rsGen.next())
            {
               // Business units become DTOCodeDesc objects with the region ID as first value plus
               // code and description; each region ID is queued for the region lookup that
               // follows.
               bus.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(4),rsGen.getString(2),rsGen.getString(3)));
               regions.put(rsGen.getLong(4),null);
            }
            // Regions need no extra columns, only the localized description, which arrives in
            // column 2.
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"region","",regions,true);
            while(rsGen.next())
            {
               regions.put(rsGen.getLong(1),rsGen.getString(2));
            }
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"customer","customernumber, name, csvfileseparator",custs);
            while(rsGen.next())
            {
               // Customers map to DTOCodeDesc with number and name. The map already holds every
               // customer ID before this query, so its size does not change and the CSV separator
               // is set only when the export involves exactly one customer.
               custs.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
               if(custs.size()==1)
                  data.setCsvFileSeparator(rsGen.getString(4));
            }
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"invoicefrequency","invoicefrequencynumber",invoiceFreqs);
            while(rsGen.next())
            {
               // Invoice frequencies keep only their number, read as a string.
               invoiceFreqs.put(rsGen.getLong(1),rsGen.getString(2));
            }
            // The -1 key, produced by nvl for rows without an activity, gets a blank code and
            // description; it is also sent in the IN list and is replaced only if a row with ID -1
            // exists.
            activities.put(-1l, new DTOCodeDesc(-1, "",""));
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"activity","code",activities,true);
            while(rsGen.next())
            {
               // Lookups with a description return ID, code and then the localized description,
               // stored as DTOCodeDesc of ID, code and description.
               activities.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
            }
            // Same blank -1 entry as for activities, for rows without a product group.
            productGroups.put(-1l, new DTOCodeDesc(-1, "",""));
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"productgroup","code",productGroups,true);
            while(rsGen.next())
            {
               productGroups.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
            }
            // Same blank -1 entry, for rows without a weighing category.
            weighingCat.put(-1l, new DTOCodeDesc(-1, "",""));
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"weighingcategory","code",weighingCat,true);
            while(rsGen.next())
            {
               weighingCat.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
            }
            // Invoice line types are resolved by their type column; they get no -1 entry because
            // the line type is not passed through nvl.
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"invoicelinetype","type",invoiceLineTypes,true);
            while(rsGen.next())
            {
               invoiceLineTypes.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
            }
         }
      }
      catch(Exception e) { ExceptionHandlerServer.handle(e); }
      finally { try
         {
            // General and per-group resources are all closed here, including any a failure left
            // open; errors while closing also go to the handler.
            if(rsGen != null) rsGen.close();
            if(stmtGen != null) stmtGen.close();
            if(rsPer != null) rsPer.close();
            if(stmtPer != null) stmtPer.close();
         } catch(Exception e) { ExceptionHandlerServer.handle(e); }
      }
      // When the handler returns normally after a failure, data is returned with whatever was
      // filled up to that point.
      return data;
   }

   @Override
   public void removeWeekStatisticsPerCustomer(long invoiceBU_id, long billToCust_id, long deltoCust_id) throws ServerArchipelException
   {
      // Deletes only type 0 rows, the type fillWeekStatistics writes for revenue invoices, for one
      // invoice business unit and customer pair; type 1 rows stay.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try
      {
         String sqlStatement =
            "delete weekstatistics ws \n"+
            " where ws.weekstatisticstype = 0 \n"+
            "   and ws.invoicebusinessunit_id = ? \n"+
            "   and ws.biltocustomer_link_id = ? \n"+
            "   and ws.deltocustomer_link_id = ? ";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, invoiceBU_id);
         stmt.setLong(2, billToCust_id);
         stmt.setLong(3, deltoCust_id);
         stmt.executeUpdate();
         // The statement is closed here on success and closed again through DbUtils in the finally
         // block.
         stmt.close();
      }
      catch(Exception e)
      {
         ExceptionHandlerServer.handle(e);
      }
      finally { try { DbUtils.close(stmt); } catch(Exception e) { ExceptionHandlerServer.handle(e); } }
   }

   @Override
   public void fillWeekStatistics(ArrayList invoiceHeaders, boolean revenueInvoices) throws ServerArchipelException
   {
      // Turns the extended lines of each invoice header into WeekStatistics rows, type 0 for
      // revenue invoices and 1 otherwise, one row per line and year and week. Before a header is
      // processed, the type 0 rows of its invoice business unit and customer pair are deleted if
      // that triple differs from the previous header's. Headers sharing a triple must therefore
      // come one after another: a triple that reappears later is purged again, losing the rows
      // written for its earlier headers.
      PreparedStatement  stmtDetails = null;
      ResultSet          rsDetails = null;
      // The previous-triple values start at -1, which differs from any positive ID, so the first
      // header always triggers the purge.
      long               billToCust_ID, prevBillToCust_ID = -1;
      long               delToCust_ID, prevDelToCust_ID = -1;
      long               invoiceBU_ID, prevInvoiceBU_ID = -1;

      try{
         Connection con = Transaction.getConnection();
         // Lines without any invoicelineactivity row take year, week, quantity, amount and cost
         // center from costreportinfo; lines with activity rows take them from
         // invoicelineactivity, one result row per activity row, with no cost center. Both
         // branches need extend 'Y' and exclude line type 18, and the result is ordered by line
         // ID, year and week. The header ID is bound once per branch.
         stmtDetails = con.prepareStatement(
            "select il.invoiceline_id,\n" +
            "       il.invoicelinetype_id,\n" +
            "       il.invoicelinesubtype,\n" +
            "       il.code,\n" +
            "       il.description,\n" +
            "       ilp.product_link_id,\n" +
            "       ilp.sizedefinition_link_id,\n" +
            "       ilp.finishingmethod_id,\n" +
            "       il.turnovergroup_id,\n" +
            "       cri.year,\n" +
            "       cri.week,\n" +
            "       cri.quantity,\n" +
            "       il.price,\n" +
            "       cri.amount,\n" +
            "       ilp.weighingcategory_link_id,\n" +
            "       cri.costcenter_link_id,"+
            "       il.processingbusinessunit_id, \n" +
            "       il.discountpercentage \n"+
            "  from invoiceline il\n" +
            "  left outer join invoicelineproduct ilp\n" +
            "    on il.invoiceline_id = ilp.invoiceline_id, costreportinfo cri\n" +
            " where il.invoiceline_id = cri.invoiceline_id\n" +
            "   and il.invoiceheader_id = ? \n" +
            "   and il.extend = 'Y'\n" +
            "   and  not exists( select ila.invoiceline_id from invoicelineactivity ila where il.invoiceline_id = ila.invoiceline_id)\n" +
            "   and il.invoicelinetype_id <> 18 \n" +
            " UNION ALL\n" +
            " select il.invoiceline_id,\n" +
            "       il.invoicelinetype_id,\n" +
            "       il.invoicelinesubtype,\n" +
            "       il.code,\n" +
            "       il.description,\n" +
            "       ilp.product_link_id,\n" +
            "       ilp.sizedefinition_link_id,\n" +
            "       ilp.finishingmethod_id,\n" +
            "       il.turnovergroup_id,\n" +
            "       ila.year,\n" +
            "       ila.week,\n" +
            "       ila.billedqty,\n" +
            "       il.price,\n" +
            "       ila.amount,\n" +
            "       ilp.weighingcategory_link_id,\n" +
            "       null,"+
            "       ila.processingbusinessunit_id, \n" +
            "       il.discountpercentage \n"+
            "  from invoiceline il\n" +
            "  left outer join invoicelineproduct ilp\n" +
            "    on il.invoiceline_id = ilp.invoiceline_id, invoicelineactivity ila\n" +
            " where il.invoiceline_id = ila.invoiceline_id\n" +
            "   and il.invoiceheader_id = ? \n" +
            "   and il.extend = 'Y'\n" +
            "   and il.invoicelinetype_id <> 18 \n" +
            " order by 1, 10, 11\n");

         Iterator it = invoiceHeaders.iterator();
         InvoiceHeader ih;
         WeekStatistics weekStatistics = null;
         long prod_id, sizeDef_id, fm_id, turnOver_ID, activity_id=1, weighCat_id;
         long generalProcessBU_id = -1,processBU_id = -1;
         int week, period;
         double qty, price, amount, discountPercentage;
         while(it.hasNext())
         {
            ih = (InvoiceHeader) it.next();
            // get Bill To Customer and Del To Customer numbers and Invoice Business Unit
            pdInvoiceHeader.loadMinInfo(ih);
            billToCust_ID = ih.getBillToCustomer().getID();
            delToCust_ID = ih.getCustomer().getID();
            invoiceBU_ID = ih.getInvoiceBusinessUnit().getID();
            // A change in any of the three IDs from the previous header triggers the purge of the
            // new triple's type 0 rows.
            if(billToCust_ID != prevBillToCust_ID || delToCust_ID != prevDelToCust_ID ||
               invoiceBU_ID != prevInvoiceBU_ID)
            {
               removeWeekStatisticsPerCustomer(invoiceBU_ID,billToCust_ID,delToCust_ID);
            }
            stmtDetails.setLong(1,ih.getID());
            stmtDetails.setLong(2,ih.getID());
            rsDetails = stmtDetails.executeQuery();
            while(rsDetails.next())
            {
               // fill in week statistics
               weekStatistics = new WeekStatistics();
               // Revenue invoices produce type 0, the only type removeWeekStatisticsPerCustomer
               // deletes; all other invoices produce type 1.
               weekStatistics.setWeekStatisticsType(revenueInvoices? (0):(1));
               weekStatistics.setInvoiceBusinessUnit(ih.getInvoiceBusinessUnit());
               // Customers are copied as new CustomerLink objects by ID, while the invoice
               // business unit and invoice frequency objects are taken from the header as they
               // are.
               weekStatistics.setBiltoCustomerLink(new CustomerLink(ih.getBillToCustomer().getID()));
               weekStatistics.setDeltocustomerLink(new CustomerLink(ih.getCustomer().getID()));
               // getLong returns 0 for NULL, so the wasNull check right after each read decides
               // between null and a reference; each check must directly follow its own getLong
               // call.
               long costCenter_id = rsDetails.getLong(16);
               if(rsDetails.wasNull())
                  weekStatistics.setCostcenterLink(null);
               else
                  weekStatistics.setCostcenterLink(new CostCenter(costCenter_id));
               weekStatistics.setInvoiceFrequency(ih.getInvoiceFrequency());
               weekStatistics.setInvoiceLineType(new InvoiceLineType(rsDetails.getLong(2)));
               weekStatistics.setInvoiceLinesubType(rsDetails.getInt(3));
               // line type 12 with subtype 11 or 38 is recorded under the code "-"
               if(weekStatistics.getInvoiceLineType().getID() == 12
                  && (weekStatistics.getInvoiceLinesubType() == 11
                  || weekStatistics.getInvoiceLinesubType() == 38))
                  weekStatistics.setCode("-");
               else
                  weekStatistics.setCode(rsDetails.getString(4));
               weekStatistics.setDescription(rsDetails.getString(5));
               prod_id = rsDetails.getLong(6);
               if(rsDetails.wasNull())
                  weekStatistics.setProductLink(null);
               else
                  weekStatistics.setProductLink(new ProductLink(prod_id));
               sizeDef_id = rsDetails.getLong(7);
               if(rsDetails.wasNull())
                  weekStatistics.setSizeDefinitionLink(null);
               else
                  weekStatistics.setSizeDefinitionLink(new SizeDefinitionLink(sizeDef_id));
               fm_id = rsDetails.getLong(8);
               if(rsDetails.wasNull())
                  weekStatistics.setFinishingMethod(null);
               else
                  weekStatistics.setFinishingMethod(new FinishingMethod(fm_id));
               turnOver_ID = rsDetails.getLong(9);
               if(rsDetails.wasNull())
                  weekStatistics.setTurnoverGroup(null);
               else
                  weekStatistics.setTurnoverGroup(new TurnoverGroup(turnOver_ID));
               weekStatistics.setYear(rsDetails.getInt(10));
               week = rsDetails.getInt(11);
               weekStatistics.setWeek(rsDetails.getInt(11));
               // Weeks fall into periods of four: weeks 1 to 4 give period 1, weeks 49 to 52 give
               // 13, and week 53 would give 14, which the cap turns into 13.
               period = (week-1)/4+1;
               if(period > 13)
                  period = 13;
               weekStatistics.setPeriod(period);
               qty = rsDetails.getDouble(12);
               price = rsDetails.getDouble(13);
               amount = rsDetails.getDouble(14);
               discountPercentage = rsDetails.getDouble(18);
               weekStatistics.setQuantity(qty);
               weekStatistics.setPrice(price);
               // A zero price keeps the stored amount; otherwise the amount is recomputed as
               // quantity times price, less the discount percentage. Example: 10 at 5.00 with a 20
               // percent discount gives 10 * 5 * 0.8 = 40.
               if(price==0)
                  weekStatistics.setAmount(amount);
               else
               {
                  if(discountPercentage==0)
                     weekStatistics.setAmount(qty*price);
                  else
                     weekStatistics.setAmount(qty*price*((100-discountPercentage)/100));
               }
               weighCat_id = rsDetails.getLong(15);
               // A weighing category of 0 is treated the same as NULL and leaves the reference
               // empty.
               if(rsDetails.wasNull() || weighCat_id == 0)
                  weekStatistics.setWeighingCategory(null);
               else
                  weekStatistics.setWeighingCategory(new WeighingCategory(weighCat_id));
               processBU_id = rsDetails.getLong(17);
               // When the source row has no processing business unit, the invoice business unit of
               // the header is used instead.
               if(rsDetails.wasNull())
                  weekStatistics.setProcessBusinessUnit(new BusinessUnit(ih.getInvoiceBusinessUnit().getID()));
               else
                  weekStatistics.setProcessBusinessUnit(new BusinessUnit(processBU_id));
               // The activity lookup receives the raw product and weighing category IDs, which are
               // 0 when those columns were NULL; a result of 0 or less leaves the activity empty.
               activity_id = pdActivity.getActivityDefined(prod_id, weighCat_id);
               if(activity_id <= 0)// no corresponding activity defined
                  weekStatistics.setActivity(null);
               else
                  weekStatistics.setActivity(new Activity(activity_id));
               // A failing insert is only logged and the loop continues with the next line, so one
               // failing line does not stop the rest of the header or batch.
               try { create(weekStatistics); } catch(Exception ex)
               {
                  ExceptionHandlerServer.handleWithLogOnly(ex, "weekstatistics can not be created");
               }
            }// loop for invoiceLines
            // The triple is remembered only after all lines of the header have been written.
            prevBillToCust_ID = billToCust_ID;
            prevDelToCust_ID = delToCust_ID;
            prevInvoiceBU_ID = invoiceBU_ID;
         }// loop for invoiceHeaders
      }
      catch(Exception e) {
         // Any other failure rolls back the current transaction before the handler reports it.
         Transaction.rollback();
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         try {
            // The detail statement is prepared once and reused for all headers, so it is closed
            // only here.
            if(stmtDetails != null) stmtDetails.close();
            if(rsDetails != null) rsDetails.close();
         }
         catch(Exception e) { ExceptionHandlerServer.handle(e); }
      }
   }

   @Override
   public DTOExportData getRecordsForExportWeekStatisticsPerWeek(ArrayList allBuIDs, long minBillTo,long maxBillTo,
      int fromWeek, int fromYear, int toWeek, int toYear) throws ServerArchipelException
   {
      // Builds an export over a year and week range with one DTOWeekExport per key (business unit,
      // customers, code, description, activity, product group, turnover group, line type) and one
      // map entry per week holding quantity and turnover. The query groups by key plus year and
      // week, so each row adds one week to the matching DTO, found by a linear scan of the DTOs
      // built so far.
      Connection con = Transaction.getConnection();
      DTOExportData data = new DTOExportData();
      ArrayList all = new ArrayList();
      HashMap bus = new HashMap();
      HashMap custs = new HashMap();
      HashMap activities = new HashMap();
      HashMap productGroups = new HashMap();
      HashMap invoiceLineTypes = new HashMap();
      HashMap turnoverGroups = new HashMap();
      HashMap invoiceFreqs = new HashMap();
      data.setAllRecords(all);
      data.setBus(bus);
      data.setCusts(custs);
      data.setActivities(activities);
      data.setProductGroups(productGroups);
      data.setInvoiceLineTypes(invoiceLineTypes);
      data.setTurnoverGroups(turnoverGroups);
      data.setInvoiceFreqs(invoiceFreqs);
      PreparedStatement stmtGen = null;
      ResultSet rsGen = null;
      try
      {
         //currency is joined to get the #decimals of the customer (ws.deltocustomer_link_id)
         int idx;
         // The range test works across year boundaries: from week 50 of year Y to week 3 of year
         // Y+1 it keeps weeks 50 onward of Y, every week of any year in between, and weeks up to 3
         // of Y+1.
         String sqlStatement =
         "    select /*+ index(WS, XIE1WEEKSTATISTICS) */ ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id,"+
         "            ws.code, ws.description, c.invoicefrequency_id,"+
         "            nvl(ws.activity_id,-1), nvl(p.productgroup_id,-1), nvl(ws.turnovergroup_id,-1), ws.invoicelinetype_id,"+
         "            (select cu.decimals "+
         "               from currency cu, customer cust "+
         "              where cust.customer_id = ws.deltocustomer_link_id"+
         "                and cust.currency_id = cu.currency_id),"+ 
         "             max(ws.price), ws.year, ws.week, sum(ws.quantity), sum(ws.amount) "+
         "       from weekstatistics ws left outer join product p on ws.product_link_id = p.product_id "+
         "                             , customer c "+
         "      where (ws.year > ? or (ws.year = ? and ws.week >= ?))  "+
         "        and (ws.year < ? or (ws.year = ? and ws.week <= ?))  "+
         "        and ws.processbusinessunit_id in ("+getParams(allBuIDs.size())+")"+
         "       and c.customer_id = ws.biltocustomer_link_id "+(minBillTo>0?" and c.customernumber >= ? and c.customernumber <= ? ":"")+
         "  group by ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id, ws.code,"+
         "            ws.description, c.invoicefrequency_id, ws.activity_id, p.productgroup_id,"+
         "            ws.turnovergroup_id, ws.invoicelinetype_id, ws.year, ws.week "+
         "   order by ws.processbusinessunit_id, ws.biltocustomer_link_id, ws.deltocustomer_link_id, ws.code,"+
         "            ws.description, c.invoicefrequency_id, ws.activity_id, p.productgroup_id,"+
         "            ws.turnovergroup_id, ws.invoicelinetype_id, ws.year, ws.week ";
         stmtGen = con.prepareStatement(sqlStatement);
         idx = 1;
         // fromYear and toYear are each bound twice because each appears in the year comparison
         // and again in the same-year week test.
         stmtGen.setLong(idx++,fromYear);
         stmtGen.setLong(idx++,fromYear);
         stmtGen.setLong(idx++,fromWeek);
         stmtGen.setLong(idx++,toYear);
         stmtGen.setLong(idx++,toYear);
         stmtGen.setLong(idx++,toWeek);
         Iterator it = allBuIDs.iterator();
         while(it.hasNext())
         {
            BusinessUnit bu = (BusinessUnit) it.next();
            stmtGen.setLong(idx++,bu.getID());
         }
         if(minBillTo>0)
         {
            stmtGen.setLong(idx++,minBillTo);
            stmtGen.setLong(idx++,maxBillTo);
         }
         rsGen = stmtGen.executeQuery();
         
         while(rsGen.next())
         {
            // Columns are read in select order: ten key columns, decimals, the highest price,
            // year, week, quantity sum and amount sum.
            int index = 1;
            long businessUnitID = rsGen.getLong(index++);
            long billToCustID = rsGen.getLong(index++);
            long delToCustID = rsGen.getLong(index++);
            String productCode = rsGen.getString(index++);
            String productDescription = rsGen.getString(index++);
            long invoiceFrequencyID = rsGen.getLong(index++);
            long activityID = rsGen.getLong(index++);
            long productGroupID = rsGen.getLong(index++);
            long turnoverGroupID = rsGen.getLong(index++);
            long invoiceLineTypeID = rsGen.getLong(index++);
            // this is the customer's decimals
            int decimals = rsGen.getInt(index++);
            double price = rsGen.getDouble(index++);
            int year = rsGen.getInt(index++);
            int week = rsGen.getInt(index++);
            double piecesPerWeek = rsGen.getDouble(index++);
            double amountPerWeek = rsGen.getDouble(index++);
            // Decimals and price are taken from the first row of a key only; later rows of the
            // same key add week entries and leave them unchanged.
            DTOWeekExport dtoWeekExport = alreadyAddedWeekExport(all, businessUnitID, billToCustID, delToCustID, 
               productCode, productDescription, activityID, productGroupID, turnoverGroupID, invoiceLineTypeID);
            if(dtoWeekExport == null){
               dtoWeekExport = new DTOWeekExport();
               dtoWeekExport.setBuID(businessUnitID);
               bus.put(businessUnitID, null);
               dtoWeekExport.setBillToCustID(billToCustID);
               custs.put(billToCustID, null);
               dtoWeekExport.setDelToCustID(delToCustID);
               custs.put(delToCustID, null);
               dtoWeekExport.setCode(productCode);
               dtoWeekExport.setDescription(productDescription);
               dtoWeekExport.setInvoiceFreqID(invoiceFrequencyID);
               invoiceFreqs.put(dtoWeekExport.getInvoiceFreqID(), null);
               dtoWeekExport.setActivityID(activityID);
               activities.put(activityID, null);
               dtoWeekExport.setProductGroupID(productGroupID);
               productGroups.put(productGroupID, null);
               dtoWeekExport.setTurnoverGroupID(turnoverGroupID);
               turnoverGroups.put(turnoverGroupID, null);
               dtoWeekExport.setInvoiceLineTypeID(invoiceLineTypeID);
               invoiceLineTypes.put(invoiceLineTypeID, null);
               dtoWeekExport.setDecimals(decimals);
               dtoWeekExport.setActualPrice(price);
               HashMap piecesWeekSelection = new HashMap();
               // Week entries are keyed by year, a slash and the week number without zero padding,
               // so week 5 ends in /5.
               piecesWeekSelection.put(new String(year+"/"+week), piecesPerWeek);
               dtoWeekExport.setPiecesWeekSelection(piecesWeekSelection);
               HashMap amountWeekSelection = new HashMap();
               amountWeekSelection.put(new String(year+"/"+week), amountPerWeek);
               dtoWeekExport.setTurnoverWeekSelection(amountWeekSelection);
               all.add(dtoWeekExport);
            }
            else{
               // The null checks guard DTOs whose selection maps were never set; the ones created
               // above always have both.
               if(dtoWeekExport.getPiecesWeekSelection() != null)
                  dtoWeekExport.getPiecesWeekSelection().put(new String(year+"/"+week), piecesPerWeek);
               if(dtoWeekExport.getTurnoverWeekSelection() != null)
                  dtoWeekExport.getTurnoverWeekSelection().put(new String(year+"/"+week), amountPerWeek);
            }
         }
         if(all != null && all.size()>0)
         {
            // Lookups mirror those of the other export, except that business unit regions are not
            // resolved here.
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"businessunit","code, description, region_id",bus);
            while(rsGen.next())
            {
               bus.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(4),rsGen.getString(2),rsGen.getString(3)));
            }
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"customer","customernumber, name, csvfileseparator",custs);
            while(rsGen.next())
            {
               custs.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
               // As in the other export, the separator is set only when the customer map holds
               // exactly one ID.
               if(custs.size()==1)
                  data.setCsvFileSeparator(rsGen.getString(4));
            }
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"invoicefrequency","invoicefrequencynumber",invoiceFreqs);
            while(rsGen.next())
            {
               invoiceFreqs.put(rsGen.getLong(1),rsGen.getString(2));
            }
            activities.put(-1l, new DTOCodeDesc(-1, "",""));
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"activity","code",activities,true);
            while(rsGen.next())
            {
               activities.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
            }
            productGroups.put(-1l, new DTOCodeDesc(-1, "",""));
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"productgroup","code",productGroups,true);
            while(rsGen.next())
            {
               productGroups.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
            }
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"invoicelinetype","type",invoiceLineTypes,true);
            while(rsGen.next())
            {
               invoiceLineTypes.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2),rsGen.getString(3)));
            }
            // Turnover groups use the lookup without a description, so rows hold only ID and code;
            // -1 again gets a blank entry for rows without a turnover group.
            turnoverGroups.put(-1l, new DTOCodeDesc(-1, "",""));
            rsGen = executeStatementForAuxTable(con,stmtGen,rsGen,"turnovergroup","code",turnoverGroups);
            while(rsGen.next()){
               turnoverGroups.put(rsGen.getLong(1),new DTOCodeDesc(rsGen.getLong(1),rsGen.getString(2)));
            }
         }
      }
      catch(Exception e) { ExceptionHandlerServer.handle(e); }
      finally { try
         {
            if(rsGen != null) rsGen.close();
            if(stmtGen != null) stmtGen.close();
         } catch(Exception e) { ExceptionHandlerServer.handle(e); }
      }
      return data;
   }
   /**
    * Collaborators of fillWeekStatistics: pdInvoiceHeader loads header details and pdActivity maps
    * a product and weighing category to an activity ID.
    */
   private IPDInvoiceHeader pdInvoiceHeader;
   private IPDActivity pdActivity;
   private DTOWeekExport alreadyAddedWeekExport(ArrayList all, long businessUnitID, long billToCustID, long delToCustID, String productCode, String productDescription, long activityID, long productGroupID, long turnoverGroupID, long invoiceLineTypeID)
   {
      // Returns the first DTO in all whose key fields equal the given ones, or null. Invoice
      // frequency is not compared. Code and description are compared with equals called on the
      // stored values, so stored codes and descriptions must be non-null. Each call scans the
      // whole list.
      Iterator it = all.iterator();
      DTOWeekExport dtoWeekExport;
      while(it.hasNext())
      {
         dtoWeekExport = (DTOWeekExport) it.next();
         if(dtoWeekExport.getBuID() == businessUnitID && dtoWeekExport.getBillToCustID() == billToCustID && dtoWeekExport.getDelToCustID() == delToCustID && 
             dtoWeekExport.getCode().equals(productCode) && dtoWeekExport.getDescription().equals(productDescription) && dtoWeekExport.getActivityID() == activityID && 
             dtoWeekExport.getProductGroupID() == productGroupID && dtoWeekExport.getTurnoverGroupID() == turnoverGroupID && 
             dtoWeekExport.getInvoiceLineTypeID() == invoiceLineTypeID)
            return dtoWeekExport;
      }
      return null;
   }
   
}
