package obvatia.dal.pwb;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * This class is used to control the interaction
 * with the persistent storage (database)
 * for the business object: <code>Client</code>
 * It is the so-called 'persistence broker'
 * of this object.
 *
 */
@Repository
public final class PDClient
    extends PersistenceDelegate<Client>
    implements IPDClient {

  private IPDDialogFlexFields pdDialogFlexFields;

  /**
   * Used to retrieve a collection of clients for the switchboard, minimally filled.
   */
  @Override
  public ArrayList getCollectionForSwitchBoard(
      SelectionCriteria sc) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    SelectionCriteria.ConditionObject co = null;
    Date currentDate = new Date(System.currentTimeMillis());
    ArrayList al = null;
    String sql1 = "";
    String sqlWhere = "";

    try {
    	String sql = "select crs.customerclients from customerresidentialsettings crs\n"+
    		"where crs.customer_id = ? ";

      String sqlStatement =
          "select distinct cl.client_id, cr.client_id,\n"+
          "			 cl.clientnumber,\n"+
          "			 cl.searchname,\n"+
          "      cl.firstname, "+
          "			 cl.name,\n"+
          "			 cust.customer_id,\n"+
          "			 cust.customernumber,\n"+
          "			 cust.name,\n"+
          "			 bu.businessunit_id,\n"+
          "			 bu.code,\n"+
          "      bu.description,"+
          "       cl.gender,\n"+
          "      cl.dateactive,\n"+
          "      cl.dateinactive,"+
          "      cl.adminnumber,\n"+
          "			 dr.departmentroom_id,\n"+
          "			 dr.roomnumber,\n"+
          "      dep.department_id, \n"+
          "      dep.description, "+
          "			 cat.clientcategory_id,\n"+
          "			 cat.categorycode,\n"+
          "			 cat.description,\n"+
          "      ccp.clientcontactperson_id,"+
          "      ccp.name,\n"+
          "			 ccp.phone,"+
          "			 a.address_id,\n"+
          "			 a.street,\n"+
          "			 a.zipcode,\n"+
          "			 a.city \n";

      String sqlFrom =
          "	from customer cust, businessunit bu, client cl \n"+
          "	left outer join(clientresident cr\n"+
          "	left outer join clientcategory cat on cr.clientcategory_id = cat.clientcategory_id\n"+
          "	join (departmentroom dr join department dep on dep.department_id = dr.department_id ) on cr.departmentroom_id = dr.departmentroom_id) on cl.client_id = cr.client_id\n"+
          "	left outer join(clientcontactperson ccp\n"+
          "	join address a on a.address_id = ccp.address_id) on ccp.client_id = cl.client_id \n"+
          " left outer join (invoiceheaderclient ihc  left outer join invoiceheader ih on ihc.invoiceheader_id = ih.invoiceheader_id and ih.documenttype = ?) on cl.client_id = ihc.client_link_id ";

      sqlWhere = " where cust.customer_id = cl.customer_id\n"+
          "	 and cust.defaultbusinessunit_id = bu.businessunit_id";

      // Look at the sc-object
      long buID = -1;
      // An empty criteria object lets the lookups below run without null checks.
      if (sc == null) {
        sc = new SelectionCriteria();
      }

      // Search criteria -> Businessunit
      co = sc.getConditionForField("SRCH_BUSINESSUNIT");
      if (co != null) {
        buID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
      }
      if (buID > 0) {
        sql1 += " and ( bu.businessunit_id = " + buID +
            "      or exists (select 1 from customeractivities ca where ca.customer_id = cust.customer_id and ca.processbusinessunit_id = "+buID+") )\n";
      }

      // Search criteria -> Customer
      long customerID = -1;
      int customerFunction = -1;
      co = sc.getConditionForField("SRCH_CUSTOMER");
      if (co != null) {
        customerID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        co = sc.getConditionForField("SRCH_CUSTOMER_FUNCTION");
        // This assumes SRCH_CUSTOMER_FUNCTION is always supplied together with SRCH_CUSTOMER; 0
        // filters on the customer itself, 1 on its debtor and 2 on its master account, and any
        // other value adds no customer condition.
        customerFunction = ( (Integer) co.value).intValue();
        sc.removeCondition(co);
      }
      if (customerID > 0) {
        // A customer filter replaces any business unit condition built so far, so when both are
        // given only the customer restriction applies.
        sql1 = "";
        switch (customerFunction) {
          case 0:
            sql1 += " and cust.customer_id = " + customerID + " \n";
            break;
          case 1:
            sql1 += " and cust.debtor_id = " + customerID + " \n"; ;
            break;
          case 2:
            sql1 += " and cust.masteraccount_id = " + customerID + " \n"; ;
            break;
        }
      }

      // Search criteria -> Department
      boolean filterDepartment = false;
      co = sc.getConditionForField("SRCH_DEPARTMENT");
      if (co != null) {
        long departmentID = ( (Long) co.value).longValue();
        // customerclients is looked up only when both a customer and a department are given; a
        // zero or missing setting filters on the resident's room department, otherwise on the
        // distribution point department of a private person.
        int customerClients = 0;
        if ( (customerID > 0) && (departmentID > 0)) {
        	stmt = con.prepareStatement(sql);
        	stmt.setLong(1, customerID);
        	rs = stmt.executeQuery();

        	if (rs.next()) {
        		customerClients = rs.getInt(1);
        	}
        }
        sql1 += (customerClients == 0? " and dr.department_id = "   : "and dp.department_id = ")+ departmentID + " \n";
        // The private person join is added to the from clause whenever a department is filtered,
        // because the dp alias may be referenced by the condition above.
        sqlFrom +=
        	"left outer join (clientprivateperson cpp \n"+
        	"	                 join distributionpoint dp on dp.distributionpoint_id = cpp.distributionpoint_id) on cl.client_id = cpp.client_id ";

        filterDepartment = true;
        sc.removeCondition(co);
      }

      // Search criteria -> Active Clients
      boolean filterForActiveClients = false;
      co = sc.getConditionForField("SRCH_ACTIVECLIENTS");
      if (co != null) {
        sql1 += " and cl.dateactive <= ? and cl.dateinactive > ? \n";
        filterForActiveClients = true;
        sc.removeCondition(co);
      }

      // Search criteria -> Client Flag
      boolean filterForClientFlag = false;
      co = sc.getConditionForField("SRCH_CLIENTRFLAG");
      if (co != null) {
        long flagID = ( (Long) co.value).longValue();
        sql1 += " and cl.flag_id = " + flagID + " \n";
        filterForClientFlag = true;
        sc.removeCondition(co);
      }

      // The named conditions above are removed from sc before getSQLWhere, so only the remaining
      // generic conditions are turned into SQL and bound by doBindVariables.
      sqlWhere += sql1;
      // Look at the sc-object
      String sqlWhereSc = getSQLWhere(sc);
      if (sqlWhereSc != null) {
        sqlWhere = sqlWhere.concat(" AND " + sqlWhereSc);
      }

      sqlStatement += sqlFrom + sqlWhere;

      // Releases the settings lookup statement before the same variables are reused for the main
      // query.
      DbUtils.close(rs, stmt);
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      // The first placeholder is the ih.documenttype in the invoiceheader join of sqlFrom, so it
      // is always bound first, before any where-clause value; every other index follows from it.
      stmt.setLong(index++, 3);
      // The binding order here must follow the order the placeholders appear in the where text:
      // document type, then the two active dates, then the generic criteria.
      if (filterForActiveClients) {
        stmt.setDate(index++, currentDate);
        stmt.setDate(index++, currentDate);
      }

      /* Bind the search criteria */
      if (sqlWhereSc != null) {
        doBindVariables(index, stmt, sc);
      }
      
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());

      boolean bAddClient = true;
      ClientResident cr = null;
      // The collection is returned to theListfield
      int idx = 1;
      while (rs.next()) {
        Client client = null;
        idx = 1;
        long id = rs.getLong( idx++ );
        
        // The second column is cr.client_id; it is read only to test for null, which tells whether
        // the left join found a resident row and so whether a ClientResident or a plain Client is
        // built.
        rs.getLong( idx++ );
        if( !rs.wasNull() ){
          client = new ClientResident( id );
        } else {
          client = new Client( id );
        }
        client.setClientNumber(rs.getLong( idx++ ));
        client.setSearchName(rs.getString( idx++ ));
        client.setFirstName(rs.getString( idx++ ));
        client.setName(rs.getString( idx++ ));
        client.setCustomer(new Customer( rs.getLong( idx++ ) ));
        client.getCustomer().setNumber(rs.getLong( idx++ ));
        client.getCustomer().setName(rs.getString( idx++ ));
        BusinessUnit bu = new BusinessUnit( rs.getLong( idx++ ) );
        bu.setCode( rs.getString( idx++ ));
        bu.setDescription( rs.getString( idx++ ));
        client.getCustomer().setDefaultBU(bu);
        client.setGender( rs.getByte( idx++ ));
        client.setDateActive( rs.getDate( idx++ ));
        client.setDateInactive( rs.getDate( idx++ ));
        client.setAdminNumber( rs.getString( idx++ ));

        // Only residents read the room, department, category and contact columns; for a plain
        // Client these trailing columns are left unread, which is fine because idx is reset for
        // every row.
        bAddClient = true;
        if (client instanceof ClientResident) {
          cr = (ClientResident) client;
          
          cr.setDepartmentRoom( new DepartmentRoom( rs.getLong( idx++ )  )  );
          cr.getDepartmentRoom().setRoomNumber( rs.getString( idx++ ));
          cr.getDepartmentRoom().setDepartment( new Department( rs.getLong( idx++ ) ));
          cr.getDepartmentRoom().getDepartment().setDescription(rs.getString( idx++ ));
          ClientCategory cat = new ClientCategory( rs.getLong( idx++ ));
          cat.setCategoryCode( rs.getString( idx++ ));
          cat.setDescription( rs.getString( idx++ ) );
          cr.setClientCategory( cat );
          
          id = rs.getLong( idx++ );
          if( !rs.wasNull() ){
            ClientContactPerson ccp = new ClientContactPerson( id );
            ccp.setName(rs.getString( idx++ ));
            ccp.setPhone(rs.getString( idx++ ));
            Address a = new Address( rs.getLong( idx++ ));
            a.setStreet( rs.getString( idx++ ));
            a.setZipCodeNotNull( rs.getString( idx++ ) );
            a.setCity( rs.getString( idx++ ) );
            ccp.setAddress( a );
            ArrayList array = new ArrayList();
            array.add( ccp );
            cr.setAllContactPersons( array );
          }else{
            // No contact person was joined, so the six contact and address columns are skipped to
            // keep idx aligned with the select list; the count must match the columns read in the
            // branch above.
            idx++;
            idx++;
            idx++;
            idx++;
            idx++;
            idx++;
          }
        }
        al.add(client);
      }
    }
    catch (SQLException e) { ExceptionHandlerServer.handle(e); return null; }
    finally { DbUtils.close(rs, stmt); }

    return al;
  }


  /**
   * Used to get ClientNumber if only one client exists and dateActive of this client ok.
   * If no delivery date is given, the active dates of the clients are not checked.
   */
  @Override
  public long getActiveClientNumberIfOnlyOne( long customerID, Date delDate) throws ServerArchipelException {
    // Resident deceased dates are not checked in this variant.
    return getActiveClientNumberIfOnlyOne( customerID,  delDate, false );
  }
  
  @Override
  public long getActiveClientNumberIfOnlyOne( long customerID, Date delDate, boolean onlyResidentsWithNoStops ) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    long clientNumber = -1;
    try {
      String sqlStatement = "SELECT C.CLIENTNUMBER \n";
      // The deceased date subselect is the second column and is read only when this flag is set.
      if( onlyResidentsWithNoStops ){
        sqlStatement += " , (select cr.deceaseddate from clientresident cr where cr.client_id = c.client_id) ";
      }
      sqlStatement += "FROM CLIENT C \n";
      sqlStatement += "WHERE C.CUSTOMER_ID = ? \n";
           
      //If a delivery date was given then we also check the ActiveDates of the client
      if (delDate != null)
        sqlStatement += "      AND C.DATEACTIVE <= ? AND ? < C.DATEINACTIVE ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      
      //If a delivery date was given then we also check the ActiveDates of the client
      if (delDate != null) {
        stmt.setDate(idx++, delDate);
        stmt.setDate(idx++, delDate);
      }
      rs = stmt.executeQuery();
      boolean firstIteration = true;
      while (rs.next()) {
        // A second qualifying row means the client is not unique, so -1 is returned at once.
        if(!firstIteration){
          // reset number when more than one number was found
          return -1;
        }
        
        // With onlyResidentsWithNoStops, a client whose deceased date is on or before the delivery
        // date is skipped and does not count toward uniqueness.
        boolean validClient = true;
        if( onlyResidentsWithNoStops ){
          Date deceasedDate = rs.getDate(2);
          if( deceasedDate != null && ABSUtil.compareSQLDates( deceasedDate, delDate ) <= 0 )
          {
            validClient = false;
          }
        }
        // firstIteration is cleared only for a counted client, so skipped clients never cause the
        // -1 for multiple matches.
        if(validClient){
          clientNumber = rs.getLong(1);
          firstIteration = false;      
        }
      }
    }
    catch (Exception e) { ExceptionHandlerServer.handle(e); return clientNumber; }
    finally { DbUtils.close(rs, stmt); }

    return clientNumber;
  }

  //******************************************************************************************
  // Getters
  //******************************************************************************************
  /**
   * Used to retrieve a collection of private persons.
   */
  @Override
  public ArrayList getCollectionPrivatePersons(SelectionCriteria sc, boolean onlyActive, Date deliveryDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList al = null;

    try {

      String sqlStatement = getSQLSelectAllPrivatePersons();
      if (onlyActive) {
     		// Here a client inactive on the date itself still counts as active, since the test is
     		// >=; other queries in this class use a strict >.
     		sqlStatement = sqlStatement.concat(
        " AND C.DATEACTIVE <= ? AND C.DATEINACTIVE >= ?");
      }

      /* Look at the sc-object */
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);
      // Parameter 1 is the session language used by the select text, so active dates start at 2
      // and criteria at 4, or at 2 when no dates are bound.
      stmt.setLong(1, getSession().getCurrentLanguage().getID());

      if (onlyActive) {
       	if (deliveryDate == null) {
       		Date today = new java.sql.Date(System.currentTimeMillis());
          stmt.setDate(2, today);
          stmt.setDate(3, today);
       	} else {
       		stmt.setDate(2, deliveryDate);
       		stmt.setDate(3, deliveryDate);
       	}
      }

      /* Bind the search criteria */
      if (sqlWhere != null) doBindVariables((onlyActive?4:2), stmt, sc);

      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      // The collection is returned to the listfield
      while (rs.next()) {
          ClientPrivatePerson cpp = new ClientPrivatePerson(rs.getLong(1));
          int index = loadClientFromRS(rs, cpp, 2);
          index = loadPrivatePersonFromRS(rs, cpp, index);
          index = loadClientFKFromRS(rs, cpp, index);
          index = loadPrivatePersonFKFromRS(rs, cpp, index);

          // Load Billing Info
          cpp.setBillingInfo( new ClientBillingInfo( cpp.getID() ) );
          // Billing info is optional; a missing row leaves the client in the list with null
          // billing info.
          try
          {
              genericLoadInfo( cpp.getBillingInfo() );
          }
          catch( NoDataFoundException ndfe )
          {
            // A client without billing info is kept
            cpp.setBillingInfo( null );
          }

          // Load InvoicePrintCategory info
          index = loadClientInvoiceCategoryInfoFromRS(rs, cpp, index);
          
          // Load DialogFlexFields
          if (hasFlexFields()) {
              cpp.setAllDialogFlexFields(pdDialogFlexFields.loadAll(cpp.getID(),"Client"));
          }

          al.add(cpp);
      }

    }
    catch (Exception e) { ExceptionHandlerServer.handle(e); return null; }
    finally { DbUtils.close(rs, stmt); }

    return al;
  }

  /**
   * Used to retrieve a collection of residents.
   */
  @Override
  public ArrayList getCollectionResidents(
      SelectionCriteria sc,
      boolean onlyActive,
      Date deliveryDate)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try {

      String sqlStatement = getSQLSelectAllResidents();
      if (onlyActive)
        sqlStatement = sqlStatement.concat(
            " AND C.DATEACTIVE <= ? AND  (((CR.DECEASEDDATE IS NOT NULL) AND (CR.DECEASEDDATE > ?)) OR ((CR.DECEASEDDATE IS NULL) AND (C.DATEINACTIVE > ?))) ");

      /* Look at the sc-object */
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentLanguage().getID());

      if (onlyActive) {
        if (deliveryDate == null) {
          java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
          stmt.setDate(2, today);
          stmt.setDate(3, today);
          stmt.setDate(4, today);
        } else {
          stmt.setDate(2, deliveryDate);
          stmt.setDate(3, deliveryDate);
          stmt.setDate(4, deliveryDate);
        }
      }

      /* Bind the search criteria */
      if (sqlWhere != null)
        doBindVariables( (onlyActive ? 5 : 2), stmt, sc);

      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      // The collection is returned to the listfield
      while (rs.next()) {
        ClientResident cr = new ClientResident(rs.getLong(1));
        int index = loadClientFromRS(rs, cr, 2);
        index = loadResidentFromRS(rs, cr, index);
        index = loadClientFKFromRS(rs, cr, index);
        index = loadResidentFKFromRS(rs, cr, index);

        // Load Billing Info
        cr.setBillingInfo(new ClientBillingInfo(cr.getID()));
        try {
          genericLoadInfo(cr.getBillingInfo());
        }
        catch (NoDataFoundException ndfe) {
          // A client without billing info is kept
          cr.setBillingInfo(null);
        }

        // Load InvoicePrintCategory info
        index = loadClientInvoiceCategoryInfoFromRS(rs, cr, index);

        // Load DialogFlexFields
        if (hasFlexFields()) {
          cr.setAllDialogFlexFields(pdDialogFlexFields.loadAll(cr.getID(),
              "Client"));
        }

        al.add(cr);
      }

    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

//*****************************************************************************************
// Getters
// *****************************************************************************************
  /**
   * Used to retrieve a collection of residents for a web site
   */
  @Override
  public ArrayList getAllResidentsForWeb(SelectionCriteria sc, ArrayList filters, boolean countOnly) throws ServerArchipelException
  {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList al = null;
    // When several status flags are present the last one checked wins: calledForMoveClientItem
    // over clientInactive over clientActive.
    int selectCriteria = 0; //0=all, 2=onlyActive, 3=onlyInActive, 4=calledForMoveClientItem
    boolean selectCriteriaClientType = false;
    try
    {

      String sqlStatement = countOnly ? getSQLSelectAllResidentsCountOnly() : getSQLSelectAllResidents();

      //add Criteria for active or inactive clients
      if (sc != null && sc.getConditionForField("clientActive") != null)
      {
        selectCriteria = 2;
        sc.removeCondition(sc.getConditionForField("clientActive"));
      }
      if (sc != null && sc.getConditionForField("clientInactive") != null)
      {
        selectCriteria = 3;
        sc.removeCondition(sc.getConditionForField("clientInactive"));
      }
      if (sc != null && sc.getConditionForField("calledForMoveClientItem") != null)
      {
        selectCriteria = 4;
        sc.removeCondition(sc.getConditionForField("calledForMoveClientItem"));
      }
      if (sc != null && sc.getConditionForField("clientType") != null)
      {
         selectCriteriaClientType = true;
         sc.removeCondition(sc.getConditionForField("clientType"));
      }
      //add Criteria for active or inactive clients to sql
      if (selectCriteria == 2)
      {
        sqlStatement = sqlStatement.concat(" AND C.DATEACTIVE <= ? AND C.DATEINACTIVE > ?\n");
      }
      else if (selectCriteria == 3)
      {
        sqlStatement = sqlStatement.concat(" AND (C.DATEACTIVE > ? OR C.DATEINACTIVE <= ?)\n");
      }
      else if (selectCriteria == 4)
      {
        // Both conditions bind today; only clients whose inactive date lies after today pass,
        // regardless of their active date.
        sqlStatement = sqlStatement.concat(" AND C.DATEINACTIVE > ? AND NOT C.DATEINACTIVE <= ? \n");
      }
      if (selectCriteriaClientType)
      {
        // Bound to 1 below, so clients of type 1 are excluded.
        sqlStatement = sqlStatement.concat(" AND C.CLIENTTYPE != ? \n");
      }

      // add filter statements
      if (filters != null && filters.size() == 2)
      {
        int type = ( (Integer) filters.get(0)).intValue();
        String values = (String) filters.get(1);
        //filter on filter criteria
        if (type == 1)
        {
          // only numeric department ids go into the statement
          if (values != null)
          {
            // Each entry is parsed as a long before it is put into the IN list, so a non-numeric
            // value raises NumberFormatException and the whole call returns null.
            StringBuilder ids = new StringBuilder();
            for (String value : values.split(","))
            {
              if (ids.length() > 0) ids.append(',');
              ids.append(Long.parseLong(value.trim()));
            }
            values = ids.toString();
          }
          sqlStatement = sqlStatement.concat(" AND DEP.DEPARTMENT_ID in (" + values + ")\n");
        }
      }

      /* Look at the sc-object */
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      sqlStatement = sqlStatement.concat(" ORDER BY C.CLIENTNUMBER ");

      stmt = con.prepareStatement(sqlStatement);
      int startIndex = 1;
      // The count query takes no language parameter, so binding starts at 1 in that case.
      if (!countOnly)
           stmt.setLong(startIndex++, getSession().getCurrentLanguage().getID());
      if (selectCriteria == 2 || selectCriteria == 3)
      {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        stmt.setDate(startIndex++, today);
        stmt.setDate(startIndex++, today);
      }
      if (selectCriteria == 4)
      {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        stmt.setDate(startIndex++, today);
        stmt.setDate(startIndex++,today);
      }
      if (selectCriteriaClientType)
      {
          stmt.setInt(startIndex++,1);
      }
      /* Bind the search criteria */
      if (sqlWhere != null) doBindVariables(startIndex, stmt, sc);

      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      // The collection is returned to the listfield
      while (rs.next())
      {
          // In count mode each row holds one integer count instead of a resident.
          if (countOnly)
          {
              int count = rs.getInt(1);
              al.add(count);
          }
          else
          {
            ClientResident cr = new ClientResident(rs.getLong(1));
            int index = loadClientFromRS(rs, cr, 2);
            index = loadResidentFromRS(rs, cr, index);
            index = loadClientFKFromRS(rs, cr, index);
            index = loadResidentFKFromRS(rs, cr, index);

            // Load Billing Info
            cr.setBillingInfo( new ClientBillingInfo( cr.getID() ) );
            try
            {
              genericLoadInfo( cr.getBillingInfo() );
              // The bank institution is loaded only when billing info exists and points to an id
              // above -1.
              if( cr.getBillingInfo().getBankInstitution() != null &&  
                  cr.getBillingInfo().getBankInstitution().getID() > -1 )
              {
                genericLoadInfo( cr.getBillingInfo().getBankInstitution() );
              }
            }
            catch( NoDataFoundException ndfe )
            {
              // A client without billing info is kept
              cr.setBillingInfo( null );
            }

            index = loadClientInvoiceCategoryInfoFromRS(rs, cr, index);

            al.add( cr );
          }
      }

    }
    catch (Exception e) { ExceptionHandlerServer.handle(e); return null; }
    finally { DbUtils.close(rs, stmt); }

    return al;
  }

  //******************************************************************************************
  @Override
  public ArrayList<Client> getCollection( SelectionCriteria sc )
      throws ServerArchipelException {
    try {
      // The range 1 to Integer.MAX_VALUE makes the dynamic query return all rows; note that sc is
      // changed in place and must not be null.
      sc.setBeginRow( 1 );
      sc.setEndRow( Integer.MAX_VALUE );
      return dynamicGetCollection(sc);
    }
    catch (WarningException we) {
    }
    return null;
  }
}
