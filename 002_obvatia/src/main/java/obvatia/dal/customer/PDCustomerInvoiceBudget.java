/*
 * Reads and writes CUSTOMERINVOICEBUDGET rows, each holding a quantity for one budget definition
 * in one month of one year, with no generated id: every single-row statement binds definition id,
 * year and month as its key. The static SQL builders supply the insert, update and delete strings
 * to the parent class at construction, and create and store fill those statements through
 * createOrStore. The load methods and the reporting query map result columns by position, so their
 * column lists must stay in step with the getters. Errors go to ExceptionHandlerServer, with a
 * missing keyed row reported as an SQLException carrying NO_DATA_FOUND.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerInvoiceBudget;
import obvatia.bl.garment.BudgetUnit;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerInvoiceBudget extends obvatia.dal.PDPOChild<CustomerInvoiceBudget> implements IPDCustomerInvoiceBudget  {

	  /**
	   * Single-row select built once for the class; load binds its three placeholders in the order
	   * definition id, year, month.
	   */
	  private static final String LOAD = getSQLSelectOneRecord();

	  public PDCustomerInvoiceBudget() {
	    // The three SQL strings are handed to the parent class, whose prepared statements reach
	    // create, store and remove(stmt, ...) as their stmt argument.
	    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	    // The row-locking query must be set here, or lockAndGetUpdateInfo refuses to run.
	    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	  }

	  /**
	   * Returns every budget row of one definition; each object gets a new
	   * CustomerBudgetDefinition built from parentID alone, not one loaded from the database.
	   */
	  public ArrayList loadAll (long parentID)
	      throws ServerArchipelException {
	    final Connection con = obvatia.dal.Transaction.getConnection();
	    PreparedStatement stmtLoadAll = null;
	    ResultSet rs = null;
	    ArrayList al = null;
	    try {
	      stmtLoadAll = con.prepareStatement(getSQLSelectAll());
	      stmtLoadAll.setLong(1, parentID);
	      rs = stmtLoadAll.executeQuery();
	      al = new ArrayList();
	      while (rs.next()) {
	        int index = 1;
	        // Moves index to 2 so column 1, the definition id already known as parentID, is
	        // skipped and reading starts at MONTH.
	        ++index;
	        CustomerInvoiceBudget customerinvoicebudget = new CustomerInvoiceBudget();
	        customerinvoicebudget.setCustomerBudgetDefinition(new CustomerBudgetDefinition(parentID));
	        customerinvoicebudget.setMonth(rs.getInt(index++));
	        customerinvoicebudget.setYear(rs.getInt(index++));
	        customerinvoicebudget.setQuantity(rs.getInt(index++));
	        customerinvoicebudget.setSystemUserID(rs.getLong(index++));
	        customerinvoicebudget.setTimestamp(rs.getTimestamp(index++));
	        al.add(customerinvoicebudget);
	      }
	    }
	    catch (Exception e) {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally {
	      try {
          obvatia.dal.DbUtils.close(rs);
	        if (stmtLoadAll != null)
	          stmtLoadAll.close();
	      }
	      catch (Exception e) {
	        ExceptionHandlerServer.handle(e);
	      }
	    }
	    return al;
	  }

    /**
     * Refreshes the given object in place from the row matching its definition id, year and month,
     * so those key fields must be set before the call.
     */
    public void load(CustomerInvoiceBudget po) throws ServerArchipelException {
    int index = 1;
	    CustomerInvoiceBudget customerinvoicebudget=(CustomerInvoiceBudget)po;

    final Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // Bind order follows the where clause of getSQLSelectOneRecord, definition id then year then
      // month, while the select list puts MONTH before YEAR.
      stmt = con.prepareStatement(LOAD);
      stmt.setLong(1, customerinvoicebudget.getCustomerBudgetDefinition().getID());
      stmt.setInt(2, customerinvoicebudget.getYear());
      stmt.setInt(3, customerinvoicebudget.getMonth());
      index++;
      rs = stmt.executeQuery();
      // A missing row becomes an SQLException with NO_DATA_FOUND, handed to ExceptionHandlerServer
      // like any other failure.
      if (! rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      // Column 1 is the definition id, which the object already holds, so mapping starts at column
      // 2.
      index = 2;
      customerinvoicebudget.setMonth(rs.getInt(index++));
      customerinvoicebudget.setYear(rs.getInt(index++));
      customerinvoicebudget.setQuantity(rs.getInt(index++));
      customerinvoicebudget.setSystemUserID(rs.getLong(index++));
      customerinvoicebudget.setTimestamp(rs.getTimestamp(index++));
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        obvatia.dal.DbUtils.close(rs, stmt);
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Builds the definitions matching the criteria, each with its budget unit and its invoice budget
   * rows, from one outer-join query that returns one row per definition and budget pair, or a
   * single row for a definition without budgets.
   */
  public ArrayList<CustomerBudgetDefinition> loadAllCustomerInvoiceBudgets(SelectionCriteria sc) throws ServerArchipelException
  {
    int index = 1;
    CustomerInvoiceBudget customerinvoicebudget=null;
    CustomerBudgetDefinition customerBudgetDefinition = null;
    BudgetUnit budgetUnit = null;
    final Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<CustomerBudgetDefinition> result = new ArrayList<CustomerBudgetDefinition>();
    int year = -1;

    // A "cib.year" condition is taken out of the caller's criteria and bound in the join's on
    // clause instead; in the where clause it would drop definitions lacking a budget row for that
    // year. The caller's SelectionCriteria object loses that condition, and only a year above zero
    // is applied.
    SelectionCriteria.ConditionObject co = sc.getConditionForField("cib.year");
    if (co != null) {
    	 year = ((Integer)co.value).intValue();
    	 sc.removeCondition(co); //the year is applied in the outer join condition instead
    }
    String sqlWhere = getSQLWhere(sc);

    try
    {
      // Column positions used below: 1 definition id, 2 to 5 code, description, start and end
      // date, 6 and 7 budget unit code and description in the session language, 8 the latest
      // timestamp across the whole customerinvoicebudget table, 9 to 14 the budget row, all null
      // when the definition has no matching budget.
      String sqlSelect = "select cbd.customerbudgetdefinition_id,\n" +
          							"       cbd.code,\n" +
                         "       cbd.description,\n" +
          							"       cbd.startdate,\n" +
          							"       cbd.enddate,\n" +

                        // budget unit columns
          							"       bdgu.code,\n" +
          							"       (select bdgud.description from budgetunit_desc bdgud where bdgud.budgetunit_id = bdgu.budgetunit_id and bdgud.language_id = ?),\n" +
          	          "       (select max(timestamp) from customerinvoicebudget),\n" +

          	          				// customerinvoicebudget columns
                        "       cib.customerbudgetdefinition_id,\n" +
          							"       cib.month,\n" +
          							"       cib.year,\n" +
                        "       cib.quantity,\n" +
          							"       cib.systemuser_id,\n" +
          							"       cib.timestamp\n" +

          							 "  from budgetunit bdgu, customerbudgetdefinition cbd\n" +
          							 "  left outer join customerinvoicebudget cib\n" +
          							 "    on cbd.customerbudgetdefinition_id = cib.customerbudgetdefinition_id\n" +
          							(year > 0? "   and cib.year = ?\n":"") +
          							" where bdgu.budgetunit_id = cbd.budgetunit_id ";
      // Criteria conditions are appended after the fixed join condition, so their placeholders
      // come after the language and year placeholders.
      if (sqlWhere != null)
      	sqlSelect = sqlSelect.concat(" and " + sqlWhere);
      // Ordering by definition id keeps all rows of one definition adjacent, which the grouping
      // loop below relies on.
      sqlSelect = sqlSelect.concat("order by cbd.customerbudgetdefinition_id");

      stmt = con.prepareStatement(sqlSelect);
      // The language id fills the subselect placeholder in the select list, which precedes the
      // join's year placeholder in the statement text, so it is bound first.
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());

      if (year > 0) {
      	stmt.setInt(index++, year);
      }
      // doBindVariables continues from index, which is 2 without a year and 3 with one.
      if (sqlWhere != null)
        doBindVariables(index, stmt, sc);

      rs = stmt.executeQuery();
      // Starting at -1 makes the first row open a new definition for any other id.
      long prevDefinitionID = -1;
      long ID = -1;
      while (rs.next())
      {
      	index = 1;
      	ID = rs.getLong(index++);
      	// Example: definition 5 with budgets for months 1 and 2 and definition 7 with none yield
      	// three rows; the first creates definition 5 and adds month 1, the second has the same id
      	// so it skips to column 9 and adds month 2, and the third creates definition 7 and,
      	// finding column 9 null, leaves its list empty.
      	if (prevDefinitionID != ID) {
      		// new CustomerBudgetDefinition
	        customerBudgetDefinition = new CustomerBudgetDefinition(ID);
	        customerBudgetDefinition.setCode(rs.getString(index++));
	        customerBudgetDefinition.setDescription(rs.getString(index++));
	        customerBudgetDefinition.setStartDate(rs.getDate(index++));
	        customerBudgetDefinition.setEndDate(rs.getDate(index++));
	        // budget unit
	        budgetUnit = new BudgetUnit();
	        budgetUnit.setCode(rs.getString(index++));
	        budgetUnit.addDescription(
	        		new DescriptionObject(
	        				'X', getSession().getCurrentLanguage(),
	        				rs.getString(index++)));
	        customerBudgetDefinition.setBudgetUnit(budgetUnit);
	        customerBudgetDefinition.setTimestamp(rs.getTimestamp(index++));
	        customerBudgetDefinition.setAllCustomerInvoiceBudgets(new ArrayList<CustomerInvoiceBudget>());

	        prevDefinitionID = ID;
	        result.add(customerBudgetDefinition);
      	}
      	else {
      		// same CustomerBudmgetDefinition as current. Skip all definition columns.
      		index++; // code
      		index++; // descr.
      		index++; // start date
      		index++; // end date
      		index++; // budget unit code
      		index++; // budget unit descr.
      		index++; // timestamp
      	}
	      ID = rs.getLong(index++);
	      // wasNull separates an outer-join row without a budget from a real one; such a row
	      // contributes only the definition.
	      if (!rs.wasNull()) {
	        customerinvoicebudget = new CustomerInvoiceBudget();
	        customerinvoicebudget.setDbFlag('X');
	        customerinvoicebudget.setCustomerBudgetDefinition(customerBudgetDefinition);
	        customerinvoicebudget.setMonth(rs.getInt(index++));
	        customerinvoicebudget.setYear(rs.getInt(index++));
	        customerinvoicebudget.setQuantity(rs.getInt(index++));
	        customerinvoicebudget.setSystemUserID(rs.getLong(index++));
	        customerinvoicebudget.setTimestamp(rs.getTimestamp(index++));

	        customerBudgetDefinition.getAllCustomerInvoiceBudgets().add(customerinvoicebudget);
	      }
	    }
	  }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        obvatia.dal.DbUtils.close(rs, stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);
      }
    }
    return result;
  }

	  /**
	   * Fills the parent's prepared delete with the key in the order definition id, year, month,
	   * and reports a missing row as NO_DATA_FOUND.
	   */
	  protected void remove(PreparedStatement stmt, long parentID, CustomerInvoiceBudget po)
	      throws SQLException {
		  CustomerInvoiceBudget cib = (CustomerInvoiceBudget) po;
	    stmt.setLong(1, cib.getCustomerBudgetDefinition().getID());
	    stmt.setLong(2, cib.getYear());
	    stmt.setLong(3, cib.getMonth());
	    int result = stmt.executeUpdate();
	    if (result < 1)
	      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	  }

    /**
     * Deletes on the transaction connection by itself: prepares the same delete, runs
     * actionsBeforeRemove with the parent id from getParentID, which is -1 here, then binds and
     * executes like the other remove.
     */
    public void remove(CustomerInvoiceBudget po) throws ServerArchipelException {
        final Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
          stmt = con.prepareStatement(getSQLDelete());
          actionsBeforeRemove(getParentID(po), po);
  		    CustomerInvoiceBudget cib = (CustomerInvoiceBudget) po;
          stmt.setLong(1, cib.getCustomerBudgetDefinition().getID());
          stmt.setLong(2, cib.getYear());
          stmt.setLong(3, cib.getMonth());
          int result = stmt.executeUpdate();
          if (result < 1)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
        finally {
          // Only the statement needs closing, as a delete yields no result set.
          obvatia.dal.DbUtils.close(stmt);
        }
      }


	  /**
	   * Shared by create and store because the two statements bind the same values in different
	   * orders: the insert takes definition id, month, year and then the data, while the update
	   * takes the data and then definition id, year, month.
	   */
	  public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean bCreate) throws SQLException {
      long id = 0;
	    CustomerInvoiceBudget customerinvoicebudget = (CustomerInvoiceBudget) po;
	    int index = 1;

      if (bCreate) {
	      stmt.setLong(index++, customerinvoicebudget.getCustomerBudgetDefinition().getID());
	      stmt.setInt(index++, customerinvoicebudget.getMonth());
	      stmt.setInt(index++, customerinvoicebudget.getYear());
	    }

	    stmt.setInt(index++, customerinvoicebudget.getQuantity());
      stmt.setLong(index++, sysUserID);
	    // The stored timestamp is the time of this call, not the timestamp held by the object.
	    stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

	    if (!bCreate) {
	      stmt.setLong(index++, customerinvoicebudget.getCustomerBudgetDefinition().getID());
	      stmt.setInt(index++, customerinvoicebudget.getYear());
	      stmt.setInt(index++, customerinvoicebudget.getMonth());
	    }
	    int rows = stmt.executeUpdate();
	    // Only an update that matches no row fails; the insert's row count is not checked.
	    if (!bCreate) {
	      if (rows == 0)
	        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	    }
	    // id is never assigned, so 0 is returned; rows are addressed by their three key columns.
	    return id;
	  }

	  public long create(PreparedStatement stmt, long parentID, CustomerInvoiceBudget po, long sysUserID) throws SQLException {
	    return createOrStore(stmt, parentID, po, sysUserID, true);
	  }

	  public void store(PreparedStatement stmt, long parentID, CustomerInvoiceBudget po, long sysUserID) throws SQLException {
	    createOrStore(stmt, parentID, po, sysUserID, false);
	  }


	  /**
	   * Returns -1 for every object; the argument is cast but not otherwise used.
	   */
	  public long getParentID(PersistentObject po) {
	    CustomerInvoiceBudget customerinvoicebudget = (CustomerInvoiceBudget) po;
	    return (long) -1;
	  }

	  /**
	   * The object's toString serves as the error text.
	   */
	  public String getErrorMessage(PersistentObject po) {
	    CustomerInvoiceBudget customerinvoicebudget = (CustomerInvoiceBudget) po;
	    return customerinvoicebudget.toString();
	  }

	  /**
	   * Used by loadAll, which binds only the definition id.
	   */
	  private static String getSQLSelectAll() {
	    return " select CUSTOMERBUDGETDEFINITION_ID, MONTH, YEAR, QUANTITY, SYSTEMUSER_ID, TIMESTAMP " +
	        " from CUSTOMERINVOICEBUDGET " +
	        " where CUSTOMERBUDGETDEFINITION_ID = ?";
	  }

	  private static String getSQLSelectOneRecord() {
	    return " select CUSTOMERBUDGETDEFINITION_ID, MONTH, YEAR, QUANTITY, SYSTEMUSER_ID, TIMESTAMP " +
	        " from CUSTOMERINVOICEBUDGET " +
	        " where CUSTOMERBUDGETDEFINITION_ID = ? and YEAR = ? and MONTH = ?";
	  }

	  /**
	   * The value list holds the placeholders from getParams for the six listed columns, filled by
	   * createOrStore in that column order on insert.
	   */
	  private static String getSQLInsert() {
	    return " insert into CUSTOMERINVOICEBUDGET " +
	        " (CUSTOMERBUDGETDEFINITION_ID, MONTH, YEAR, QUANTITY, SYSTEMUSER_ID, TIMESTAMP ) " +
	        " values ( " + getParams(6) + " )";
	  }
	  private static String getSQLUpdate() {
	    return " update CUSTOMERINVOICEBUDGET " +
	        " set  QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
	        " where CUSTOMERBUDGETDEFINITION_ID = ? and YEAR = ? and MONTH = ? " ;
	  }
	  private static String getSQLDelete() {
	    return " delete from CUSTOMERINVOICEBUDGET" +
	        " where CUSTOMERBUDGETDEFINITION_ID = ? and YEAR = ? and MONTH = ? ";
	  }
	  /**
	   * "for update" locks the matched row until the surrounding transaction ends, so
	   * lockAndGetUpdateInfo reads the user and timestamp while holding that lock.
	   */
	  private static String getLockAndGetUpdateInfo() {
	    return " select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINVOICEBUDGET" +
	        " where CUSTOMERBUDGETDEFINITION_ID = ? and YEAR = ? and MONTH = ? for update ";
	  }
	  /**
	   * Get update information belonging to the object. First select with locking (for update)
	   * is performed, than update information (SYSTEMUSER_ID and TIMESTAMP) is retrieved.
	   * @param obj an object
	   * @throws ServerArchipelException
	   * @return an update info
	   */
	  public POUpdateInfo lockAndGetUpdateInfo(CustomerInvoiceBudget obj) throws ServerArchipelException{
	    // LOCK_AND_GET_UPD_INFO is assigned in the constructor; null here means no lock query was
	    // provided.
	    if (LOCK_AND_GET_UPD_INFO == null)
	      throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + this.getClass().getName(), null);
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    long sysUserID = 0;
	    try {
	      conn = Transaction.getConnection();
	      stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);
	      CustomerInvoiceBudget cib = (CustomerInvoiceBudget) obj;
	      stmt.setLong(1, cib.getCustomerBudgetDefinition().getID());
	      stmt.setInt(2, cib.getYear());
	      stmt.setInt(3, cib.getMonth());
	      rs = stmt.executeQuery();
	      if (!rs.next())
	          throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	      // Column 1 is SYSTEMUSER_ID and column 2 TIMESTAMP, as in the lock query's select list.
	      return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
	    }
	    catch (Exception ex) {
	      ExceptionHandlerServer.handle(ex);
	      // If the handler returns instead of throwing, the caller receives null.
	      return null;
	    }
	    finally {
	      try {
	        obvatia.dal.DbUtils.close(rs, stmt);
	      }
	      catch (Exception ex) {
	        ExceptionHandlerServer.handle(ex);
	      }
	    }
	  }

	  /**
	   * Translates criteria property names into columns qualified with the cbd and cib aliases of
	   * the reporting query; both dotted names and bare upper-case names are accepted, and any
	   * other name throws IllegalArgumentException.
	   */
	  public String getDBColumnByProperty(String property) {
			if (property.equals("cbd.customer_id")) return "cbd.customer_id";
			if (property.equals("cbd.code")) return "cbd.code";
			if (property.equals("cbd.description")) return "cbd.description";
			if (property.equals("cib.year")) return "cib.year";

			if (property.equals("CUSTOMER_ID")) return "cbd.customer_id";
			if (property.equals("STARTDATE")) return "cbd.STARTDATE";
			if (property.equals("ENDDATE")) return "cbd.ENDDATE";
			if (property.equals("BUDGETTYPE")) return "cbd.BUDGETTYPE";
			if (property.equals("USEDFORINVOICING")) return "cbd.USEDFORINVOICING";

			throw new IllegalArgumentException("Wrong column property " + property);
		}

    /**
     * Sums the invoice budget quantities of one definition of one customer within the year and
     * month bounds. Year and month are compared together as one combined period value.
     */
    public int getQuantityForInvoice(long customerId, int yearStart, int monthStart, int yearEnd, int monthEnd, long budgetID)
      throws ServerArchipelException {
      final Connection con = obvatia.dal.Transaction.getConnection();
      PreparedStatement stmt = null;
      String sqlStatement = "";
      ResultSet rs = null;
      int qty=0;

      try {
        sqlStatement = sqlStatement +
          "select sum(cib.quantity)\n" +
          "from customerbudgetdefinition cbd, customerinvoicebudget cib\n" +
          "where cbd.customerbudgetdefinition_id = cib.customerbudgetdefinition_id\n" +
          "and cib.year * 12 + cib.month >= ?\n" +
          "and cib.year * 12 + cib.month <= ?\n" +
          "and cbd.customer_id = ? and cbd.customerbudgetdefinition_id = ?";

        stmt = con.prepareStatement(sqlStatement);
        int idx = 1;
        // Example: start year 5 month 11 gives 71 and end year 6 month 2 gives 74, so months 11
        // and 12 of year 5 and months 1 and 2 of year 6 fall inside.
        stmt.setInt(idx++, yearStart * 12 + monthStart);
        stmt.setInt(idx++, yearEnd * 12 + monthEnd);
        stmt.setLong(idx++, customerId);
         stmt.setLong(idx++, budgetID);

        rs = stmt.executeQuery();
        if (rs.next()) {
          idx = 1;
          qty = rs.getInt(idx++);
          // sum yields SQL null when no row matches, reported as -1 to stay distinct from a real
          // total of 0; if an exception is handled without rethrowing, 0 is returned.
          if (rs.wasNull()) qty = -1;
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
      finally {
        obvatia.dal.DbUtils.close(rs, stmt);
      }
      return qty;
    }

}
