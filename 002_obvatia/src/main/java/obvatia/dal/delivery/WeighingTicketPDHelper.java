/*
 * Builds and runs the search query for weighing tickets, joining each ticket to its customer, its
 * status, and three business-unit rows under the aliases PROCBU, INTERNALBU and INTVOICEBU, then
 * maps every result row into a WeighingTicket with nested Status, Customer and BusinessUnit
 * objects. dynamicGetCollectionForSearchField assembles a FROM/WHERE clause from status and origin
 * lists plus several business-unit conditions pulled out of the SelectionCriteria. It hands the
 * rest of the criteria to PersistenceDelegateHelper, which calls back into this class for column
 * names. Placeholders are bound in the same order the clauses were appended, so adding a clause
 * means adding its binds at the matching point.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point a fresh helper; the instance itself is what
 * getSQLWhere and prepareDynamicSql receive as the IDynamicSqlHelper for column lookups.
 */
@Service @Scope("prototype")
public class WeighingTicketPDHelper implements IDynamicSqlHelper,MethodObject {

  /**
   * Set only by the constructor; the query methods below read the language from the current
   * session instead.
   */
  Language language = null;



  /**
   * Built once per instance with this class, and used both for the generic WHERE/paging SQL and
   * for the row-number override arrays.
   */
  private final PersistenceDelegateHelper persistenceDelegateHelper;
  
  public WeighingTicketPDHelper(Language language) {
    super();
    this.language = language;
    this.persistenceDelegateHelper=new PersistenceDelegateHelper(this.getClass());
  }



  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    return null;
  }


  /**
   * Returns the sql column for the given column index, or an empty string
   * for an unknown index.
   */
  @Override
  public String getDBColumnNameByIndex(int index) {
    // The PROCBU and INTERNALBU aliases exist only in the join written by
    // dynamicGetCollectionForSearchField, so these names resolve only inside that query.
    switch (index) {
      case 0:
        return "WEIGHINGTICKET.TICKETNUMBER";
        
      case 1:
          return "CUSTOMER.NAME";
      case 2:
          return "WEIGHINGTICKET.DELIVERYDATE";
     case 3:
         return "STATUS.FACTORYDESCRIPTION";
     case 4:
         return "INTERNALBU.CODE";
     case 5:
         return "PROCBU.CODE";
      default:
        return "";
    }
  }

   /**
   * Returns the sql column for the given property, or null for an unknown
   * property.
   **/
   @Override
   public String getDBColumnByProperty(String property){
	   // In dynamicGetCollectionForSearchField, the "BUSSINESSUNIT_ID_Proc_or_Inv" condition is
	   // removed before getSQLWhere runs and is replaced by an OR over the processing and invoice
	   // business units.
	   if (property.equals("origin"))
		   return "WEIGHINGTICKET.ORIGIN";
	   if (property.equals("weighingDate"))
		   return "WEIGHINGTICKET.WEIGHINGDATE";
	   if (property.equals("BUSSINESSUNIT_ID_Proc_or_Inv"))
		   return "WEIGHINGTICKET.PROCESSBUSINESSUNIT_ID";
	   if (property.equals("soilTicket"))
		   return "WEIGHINGTICKET.SOILTICKET";
	   return null;
	   
   }


  @Override
  public Object[][] getAdditionalColumnsByRowNumOverride() {
    // Delegates to the shared helper; this class defines no overrides of its own.
    return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
  }



  @Override
  public int[][] getDuplicateColumnsByRowNumOverride() {
    return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
  }



  /**
   * Returns something like "(TABLEN.COLMN - ? )" when a bind variable is used,
   * or "(TABLEN.COLMN - value)" with the value written inline otherwise.
   */
  protected String getSmallSql(String idColumn, Object possibleValue, boolean useBindVariable) {
    // With inline values, a Long 7 gives "(COL - 7)" and a PersistentObject gives its ID; a value
    // of any other type, or null, adds nothing after the minus sign.
    String sqlOR = "(" + idColumn + " - ";
    if (useBindVariable)
      sqlOR += "? ";
    else {
      if (possibleValue instanceof String)
        sqlOR += (String) possibleValue;
      else if (possibleValue instanceof Long)
        sqlOR += possibleValue;
      else if (possibleValue instanceof Integer)
        sqlOR += possibleValue;
      else if (possibleValue instanceof Character)
        sqlOR += possibleValue;
      else if (possibleValue instanceof Double)
        sqlOR += possibleValue;
      else if (possibleValue instanceof PersistentObject)
        sqlOR += ((PersistentObject) possibleValue).getID();
    }

    sqlOR += ")";
    return sqlOR;
  }


  /**
   * Returns something like " ( (COL - x) = 0 or (COL - y) = 0 ) ", ORing the
   * condition for every element of possibleValues, or null if possibleValues
   * is null or empty.
   */
  protected String getEquivalentORStatement(String idColumn, ArrayList possibleValues, boolean useBindVariable) {
    // With two values and bind variables, the loop yields " ( (COL - ? ) = 0  or (COL - ? ) = 0  )
    // ", one placeholder per element, and the caller must bind that many values in list order.
    String sqlOR = "";
    if ((possibleValues != null) && (possibleValues.size() > 0)) {
      boolean firstTime = true;
      StringBuilder result = new StringBuilder(sqlOR);
      for (int i = 0; i < possibleValues.size(); i++) {
        if (firstTime) {
          firstTime = false;
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " ( " });
        } else
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " or " });
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] {
            getSmallSql(idColumn, possibleValues.get(i), useBindVariable) });
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " = 0 " });
      }
      ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " ) " });
      sqlOR = result.toString();
    } else
      return null;
    return sqlOR;
  }



  /*
   * builds the select sql subquery for the description of the given id column
   * in the language specific description table
   */
  public static String getCFsDescriptionSubSelect(String columnIDName, String tableName, String languageID) {
    // For ("WEIGHINGTICKET.STATUS_ID", "STATUS", "3") this gives "(select DESCRIPTION from
    // STATUS_DESC where STATUS_DESC.STATUS_ID=WEIGHINGTICKET.STATUS_ID and LANGUAGE_ID = 3)"; the
    // language is written inline, so it adds no placeholder.
    return "(select DESCRIPTION from " + tableName + "_DESC where " + tableName + "_DESC." + tableName + "_ID="
        + columnIDName + " and LANGUAGE_ID = " + languageID + ")";
  }


  /**
   * Returns a list of WeighingTicket objects, or a one-element list holding the row count when the
   * criteria ask for a count. Conditions handled here are removed from sc, so the caller's
   * criteria object is changed.
   */
  public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria sc, ArrayList possibleStatuses, ArrayList possibleOrigins)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList lines = null;
    WeighingTicket weighingTicket = null;
    String sqlProcessBU = "";

    try {
      if (sc == null)
        sc = new SelectionCriteria();
      // The language ID from the current session is used for the status description subselect and
      // for the Status description objects.
      long languageID = AppServer.getCurrentSession().getCurrentLanguage().getID();

      // Both return null for a null or empty list, and then no clause is added; the binding loops
      // below use the same emptiness test, so placeholders and binds stay in step.
      String sqlStatus = getEquivalentORStatement("WEIGHINGTICKET.STATUS_ID", possibleStatuses, true);
      String sqlOrigins = getEquivalentORStatement("WEIGHINGTICKET.ORIGIN", possibleOrigins, true);

      // "where 0=0" lets every later condition start with " AND " whether or not an earlier one
      // was added.
      String fromWhereClause = " FROM WEIGHINGTICKET\r\n" + "  left outer join CUSTOMER\r\n"
          + "    on WEIGHINGTICKET.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\r\n" + "  left outer join BUSINESSUNIT PROCBU\r\n"
          + "    on PROCBU.BUSINESSUNIT_ID = WEIGHINGTICKET.PROCESSBUSINESSUNIT_ID\r\n"
          + "  left outer join BUSINESSUNIT INTERNALBU\r\n" 
          + "    on INTERNALBU.BUSINESSUNIT_ID = WEIGHINGTICKET.INTERNALPROCESSINGBU_ID\r\n"
          + "  left outer join BUSINESSUNIT INTVOICEBU\r\n" 
          + "    on INTVOICEBU.BUSINESSUNIT_ID = WEIGHINGTICKET.INVOICEBUSINESSUNIT_ID "
          +"   left outer join STATUS on STATUS.STATUS_ID = WEIGHINGTICKET.Status_Id where 0=0 ";
      if (sqlStatus != null)
        fromWhereClause += " AND " + sqlStatus;
      if (sqlOrigins != null)
      fromWhereClause += " AND " + sqlOrigins;

      SelectionCriteria.ConditionObject coProcessBU = null;
      SelectionCriteria.ConditionObject coInternalProcessBU = null;
      coProcessBU = sc.getConditionForField("processBU");
      coInternalProcessBU = sc.getConditionForField("intenalProcessingBU");

      // The filter is added only when both conditions are present; their own values are ignored,
      // and the current session's business unit is bound to both placeholders instead.
      if (coProcessBU != null && coInternalProcessBU != null){
        // search by BUs where Process BU or Internal Processing BU is equal to the current session's BU
        sqlProcessBU = 
          " AND ( WEIGHINGTICKET.PROCESSBUSINESSUNIT_ID = ?" +
          " OR "+
          " WEIGHINGTICKET.INTERNALPROCESSINGBU_ID = ?" +
          " ) ";
          fromWhereClause =  fromWhereClause.concat(sqlProcessBU);
      }

      // Each condition is removed even when the other is absent, so a lone one is dropped without
      // filtering anything.
      if (coProcessBU != null )
        sc.removeCondition(coProcessBU);
      if (coInternalProcessBU != null )
        sc.removeCondition(coInternalProcessBU);


      SelectionCriteria.ConditionObject co = null;
      // -1 marks "not requested"; the filters below apply only to IDs above zero, so a zero or
      // negative value is ignored.
      long filterForProcessingOrInvoiceingOrInternalBusinessUnitId = -1;
      co = sc.getConditionForField("BUSSINESSUNIT_ID_Proc_or_Inv_or_Intern");
      if (co != null){
        filterForProcessingOrInvoiceingOrInternalBusinessUnitId = (Long) co.value;
        sc.removeCondition(co);
      }
      long filterForProcessingOrInvoiceingBusinessUnitId = -1;
      co = sc.getConditionForField("BUSSINESSUNIT_ID_Proc_or_Inv");
      if (co != null){
        filterForProcessingOrInvoiceingBusinessUnitId = (Long) co.value;
        sc.removeCondition(co);
      }
      if (filterForProcessingOrInvoiceingOrInternalBusinessUnitId > 0){
        fromWhereClause += 
          " AND ( WEIGHINGTICKET.PROCESSBUSINESSUNIT_ID = ?" +
          " OR" +
          " WEIGHINGTICKET.INVOICEBUSINESSUNIT_ID = ?" +
          " OR" +
          " WEIGHINGTICKET.INTERNALPROCESSINGBU_ID = ?" +
          " ) ";
      }
        
      if (filterForProcessingOrInvoiceingBusinessUnitId > 0){
          fromWhereClause += 
            " AND ( WEIGHINGTICKET.PROCESSBUSINESSUNIT_ID = ?" +
            " OR" +
            " WEIGHINGTICKET.INVOICEBUSINESSUNIT_ID = ?" +
            " ) ";
      }

      // Only conditions still left in sc reach the generic WHERE, which is why the special fields
      // are removed beforehand.
      String sqlWhere = persistenceDelegateHelper.getSQLWhere(sc, this);

      if (sqlWhere == null)
        sqlWhere = "";
      else
        sqlWhere = " AND " + sqlWhere;

      if (sqlWhere != null)
        fromWhereClause += sqlWhere;

      // The row mapping below reads these columns by position in exactly this order (ID, ticket
      // number, weighing date, status ID, status description, customer ID…), so reordering or
      // inserting a column here needs the same change there.
      String fixedColumns = 
          "WEIGHINGTICKET_ID, WEIGHINGTICKET.TICKETNUMBER, " +
          "\t\t\t\tWEIGHINGTICKET.WEIGHINGDATE, WEIGHINGTICKET.STATUS_ID, "
          + getCFsDescriptionSubSelect("WEIGHINGTICKET.STATUS_ID", "STATUS", String.valueOf(languageID)) +
          ", " +
          "\t\t\t\tCUSTOMER.CUSTOMER_ID, CUSTOMER.NAME, WEIGHINGTICKET.ORIGIN, WEIGHINGTICKET.SOILTICKET, " + 
          "       CUSTOMER.CUSTOMERNUMBER, " +
          "\t\t\t\tWEIGHINGTICKET.PROCESSBUSINESSUNIT_ID, WEIGHINGTICKET.INTERNALPROCESSINGBU_ID, " +
          "\t\t\t\tPROCBU.CODE PCODE, INTERNALBU.CODE ICODE, PROCBU.DESCRIPTION PDESC, INTERNALBU.DESCRIPTION IDESC, " +
          "\t\t\t\tWEIGHINGTICKET.INVOICEBUSINESSUNIT_ID, INTVOICEBU.CODE INVCODE";

      String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, fromWhereClause, fixedColumns, "WEIGHINGTICKET.WEIGHINGTICKET_ID", this);
      stmt = con.prepareStatement(sqlToExecute);
      // Bind order mirrors the order the clause text was appended: statuses, origins, session BU
      // pair, the three-way BU filter, the two-way BU filter, then the generic criteria.
      int startBindingPosition = 1;
      if (possibleStatuses != null && possibleStatuses.size() != 0) {
        Iterator itStatus = possibleStatuses.iterator();
        long statusID = -1;
        while (itStatus.hasNext()) {
          // The list holds status values rather than IDs; each one is turned into an ID through
          // AppServer, using "WN" and the session locale.
          statusID = AppServer.getInstance().getStatusID("WN", 
           itStatus.next().toString(), AppServer.getCurrentSession().getLocale());
          stmt.setLong(startBindingPosition++, statusID);
        }
      }
      if (possibleOrigins != null && possibleOrigins.size() != 0) {
        Iterator itOrigin = possibleOrigins.iterator();
        while (itOrigin.hasNext()) {
          bindOriginValue(stmt, startBindingPosition++, itOrigin.next());
        }
      }
      if (!sqlProcessBU.equals("")){
        // The same session BU fills both the processing and the internal-processing placeholder.
        stmt.setLong(startBindingPosition++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
        stmt.setLong(startBindingPosition++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
      }
      if (filterForProcessingOrInvoiceingOrInternalBusinessUnitId > 0){
       stmt.setLong(startBindingPosition++, filterForProcessingOrInvoiceingOrInternalBusinessUnitId);
       stmt.setLong(startBindingPosition++, filterForProcessingOrInvoiceingOrInternalBusinessUnitId);
       stmt.setLong(startBindingPosition++, filterForProcessingOrInvoiceingOrInternalBusinessUnitId);
      }
      if (filterForProcessingOrInvoiceingBusinessUnitId > 0){
       stmt.setLong(startBindingPosition++, filterForProcessingOrInvoiceingBusinessUnitId);
       stmt.setLong(startBindingPosition++, filterForProcessingOrInvoiceingBusinessUnitId);
      }

      // Continues numbering from startBindingPosition so the generic criteria's placeholders
      // follow the ones bound above.
      persistenceDelegateHelper.doBindVariables(startBindingPosition, stmt, sc);

      PersistenceDelegate.doBindRowLoadVariables(stmt, sc);
      rs = stmt.executeQuery();
      // The fetch size is only used as the list's starting capacity.
      lines = new ArrayList(rs.getFetchSize());
      // A count query returns a single long; if it yields no row, the loop below finds nothing and
      // an empty list is returned.
      if (PersistenceDelegate.isCountSelect(sc)) {
        if (rs.next()) {
          lines.add(rs.getLong(1));
          return lines;
        }
      }

      while (rs.next()) {
        int idx = 1;
        long id = rs.getLong(idx++);
        weighingTicket = new WeighingTicket(id);
        weighingTicket.setTicketNumber(rs.getLong(idx++));
        weighingTicket.setWeighingDate(rs.getDate(idx++));
        Status status = new Status(rs.getLong(idx++));
        status.addDescription(new DescriptionObject('X', AppServer.getCurrentSession().getCurrentLanguage(), rs.getString(idx++)));
        weighingTicket.setStatus(status);
        Customer customer = new Customer(rs.getLong(idx++));
        customer.setName(rs.getString(idx++));
        weighingTicket.setCustomer(customer);
        weighingTicket.setOrigin(rs.getInt(idx++));
        weighingTicket.setSoilTicket(rs.getString(idx++).equals("Y") ? true: false);
        customer.setNumber(rs.getLong(idx++));
        //next lines for process BU, internal processing BU, its CODE and DESCRIPTION
        weighingTicket.setProcessBU(new BusinessUnit(rs.getLong(idx++)));
        // wasNull tells a SQL NULL apart from a real ID, because getLong returns 0 for NULL;
        // internal BU code and description are still read so idx stays aligned.
        long internalBUID = rs.getLong(idx++);
        if (rs.wasNull())
          weighingTicket.setInternalProcessingBu(null);
        else
          weighingTicket.setInternalProcessingBu(new BusinessUnit(internalBUID));
        weighingTicket.getProcessBU().setCode(rs.getString(idx++));
        String internalBUCode = rs.getString(idx++);
        if (weighingTicket.getInternalProcessingBu() != null)
          weighingTicket.getInternalProcessingBu().setCode(internalBUCode);
        weighingTicket.getProcessBU().setDescription(rs.getString(idx++));
        String internalBUDescription = rs.getString(idx++);
        if (weighingTicket.getInternalProcessingBu() != null)
          weighingTicket.getInternalProcessingBu().setDescription(internalBUDescription);
        
        // Unlike the internal BU, the invoice BU is always created, with ID 0 when the column is
        // NULL.
        weighingTicket.setInvoiceBU(new BusinessUnit(rs.getLong(idx++)));
        weighingTicket.getInvoiceBU().setCode(rs.getString(idx++));
        lines.add(weighingTicket);
      }
    } catch (Exception e) {
      // If handle returns normally, execution continues to the return, and lines is null when the
      // failure happened before the list was created.
      ExceptionHandlerServer.handle(e);
    } finally {
      // Only the result set and statement are closed here; the connection from Transaction is left
      // open.
      DbUtils.close(rs, stmt);
    }

    return lines;
  }

  /**
   * PersistentObject origins bind as their ID and Character origins as a one-character string; any
   * other value goes to setObject unchanged.
   */
  private static void bindOriginValue(PreparedStatement stmt, int position, Object value) throws SQLException {
    if (value instanceof PersistentObject)
      stmt.setLong(position, ((PersistentObject) value).getID());
    else if (value instanceof Character)
      stmt.setString(position, value.toString());
    else
      stmt.setObject(position, value);
  }

}
