package obvatia.dal.pwb;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClient extends PersistenceDelegate<Client> implements IPDClient {

  /**
   * Returns 1 for a resident client, 2 for a private person and 0 otherwise.
   */
  public int isClientResidentOrPrivatePerson(long clientID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "select c.client_id, cr.client_id, cpp.client_id\n" +
          "  from CLIENT C\n" +
          "  left outer join CLIENTRESIDENT CR\n" +
          "    on C.CLIENT_ID = CR.CLIENT_ID\n" +
          "  left outer join CLIENTPRIVATEPERSON CPP\n" +
          "    on C.CLIENT_ID = CPP.CLIENT_ID\n" +
          " where C.CLIENT_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, clientID);
      rs = stmt.executeQuery();
      long foundID = 0;
      // An unknown client id and a client of neither subtype both give 0.
      if (!rs.next()) {
        return 0;
      } else {
        // Column 2 is non-null only when the left join found a CLIENTRESIDENT row, so a resident
        // is reported as 1 even if a private-person row exists too.
        foundID = rs.getLong(2);
        if (!rs.wasNull()) {
          return 1;
        } else {
          // Reached only when the resident column was null; 2 marks a private person.
          foundID = rs.getLong(3);
          if (!rs.wasNull()) {
            return 2;
          } else {
            return 0;
          }
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only when an exception was handled, so a failed query also reads as 0.
    return 0;
  }

  /**
   * returns the last rentdate of a client.
   */
  public Date getLastClientRentdate(long clientID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    CallableStatement stmt1 = null;
    Date lastClientRentdate = null;
    try {
      String sqlLastClientRentdate = "{? = call getLastClientRentdate(?)} ";
      stmt1 = con.prepareCall(sqlLastClientRentdate);
      stmt1.registerOutParameter(1, Types.DATE);
      stmt1.setLong(2, clientID);
      stmt1.execute();
      // Stays null when the function returns SQL NULL or when the call failed and was handled.
      lastClientRentdate = stmt1.getDate(1);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if (stmt1 != null) {
          stmt1.close();
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return lastClientRentdate;
  }

  public ClientResident getClientByName(long customerId, String name) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ClientResident client = null;
    try {
      String sqlStatement = "SELECT c.client_id, c.clientnumber, c.name, dr.departmentroom_id, dr.roomnumber \n" +
          "FROM client c, clientresident cr, departmentroom dr \n" +
          "WHERE c.customer_id = ? \n" +
          "      AND c.client_id = cr.client_id \n" +
          "      AND cr.departmentroom_id = dr.departmentroom_id \n" +
          "      AND LOWER(c.name) LIKE LOWER(?) ";
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, customerId);
      // The name is passed to LIKE unchanged, so wildcards in it match; the comparison ignores
      // case on both sides.
      stmt.setString(idx++, name);
      rs = stmt.executeQuery();
      // Only the first matching row is used; with several matches the choice depends on database
      // order.
      if (rs.next()) {
        idx = 1;
        client = new ClientResident(rs.getLong(idx++));
        client.setClientNumber(rs.getLong(idx++));
        client.setName(rs.getString(idx++));
        client.setDepartmentRoom(new DepartmentRoom(rs.getLong(idx++)));
        client.getDepartmentRoom().setRoomNumber(rs.getString(idx++));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return client;
  }

  public long getClientDepartmentID(long clientID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DeliveryPoint dp = null;
    try {
      // A client is expected in only one branch; the union removes duplicates and only the first
      // row is read, so -1 means no department was found through either path.
      String sqlStatement = "select dip.department_id \n" +
          "  from clientprivateperson cp, distributionpoint dip \n" +
          " where cp.client_id = ?    and cp.distributionpoint_id = dip.distributionpoint_id \n" +
          "union \n" +
          "select dr.department_id \n" +
          "  from clientresident cr, departmentroom dr \n" +
          " where cr.client_id = ?    and cr.departmentroom_id = dr.departmentroom_id \n";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, clientID);
      stmt.setLong(2, clientID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        return rs.getLong(1);
      } else {
        return -1;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Also returned after a handled exception, so callers cannot tell an error from a missing
    // department.
    return -1;
  }

  /**
   * Returns true if all clients have the same department. Return false when one of the clients
   * has another department.
   */
  public boolean clientsHaveSameDepartment(ArrayList<Long> cdnIDs) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DeliveryPoint dp = null;
    try {
      // UNION drops duplicate rows, so equal counts from both branches collapse to a single row
      // before the sum; two branches each counting 1 yield SUM 1, not 2.
      StringBuilder sqlStatement = new StringBuilder(
          "SELECT SUM(cnt)\n" +
              "  FROM (SELECT COUNT(DISTINCT(de.department_id)) cnt\n" +
              "          FROM clientresident     cr,\n" +
              "               departmentroom     de,\n" +
              "               distributionpoint  dp,\n" +
              "               clientdeliverynote cdn\n" +
              "         WHERE cr.departmentroom_id = de.departmentroom_id\n" +
              "           AND de.distributionpoint_id = dp.distributionpoint_id\n" +
              "           AND cdn.client_link_id = cr.client_id\n" +
              "           AND cdn.clientdeliverynote_id IN (");

      for (int i = 0; i < cdnIDs.size(); i++) {
        sqlStatement.append("?,");
      }
      // The trailing -1 closes the list after the last "?," and keeps the IN clause valid when
      // cdnIDs is empty.
      sqlStatement.append("-1) ");
      sqlStatement.append("UNION\n\n" +
          "        SELECT COUNT(DISTINCT(dp.department_id)) cnt\n" +
          "          FROM clientprivateperson cp,\n" +
          "               distributionpoint   dp,\n" +
          "               clientdeliverynote  cdn\n" +
          "         WHERE cp.distributionpoint_id = dp.distributionpoint_id\n" +
          "           AND cdn.client_link_id = cp.client_id\n" +
          "           AND cdn.clientdeliverynote_id IN (");
      for (int i = 0; i < cdnIDs.size(); i++) {
        sqlStatement.append("?,");
      }
      sqlStatement.append("-1)) ");


      stmt = con.prepareStatement(sqlStatement.toString());
      Iterator<Long> it = cdnIDs.iterator();
      long id;
      int idx = 1;
      // each id is bound in both IN lists
      while (it.hasNext()) {
        id = it.next();
        stmt.setLong(idx, id);
        // The same id goes at position idx and idx + n because the statement holds two IN lists of
        // n placeholders each; with ids [7, 9], 7 binds to 1 and 3, 9 to 2 and 4.
        stmt.setLong(idx + cdnIDs.size(), id);
        idx++;
      }
      rs = stmt.executeQuery();
      if (rs.next()) {
        // The sum adds the distinct department counts of resident and private-person clients, so
        // true needs exactly one department over both branches; one resident and one private
        // client in the same department still sum to 2 and give false.
        return rs.getLong(1) == 1;
      } else {
        return false;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  private boolean hasFlexFields() {
    boolean hasFlexFields = false;
    try {
      // Any failure while asking for the module counts as the module being absent.
      hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
    } catch (Exception ex) {
      hasFlexFields = false;
    }
    return hasFlexFields;
  }

  public Client getPoolClient(CustomerResidentialSettings crs, Client client) throws ServerArchipelException {

    ArrayList<Client> allClients = new ArrayList<Client>();
    Client poolClient = null;
    // Resident pool clients are searched only when the setting is 2; otherwise the search starts
    // with the general pool clients.
    if (crs.getAllowPoolClients() == 2) {
      //First we look in the resident-clients, but only the active clients (true)
      try {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("customer", 1, Long.valueOf(client.getCustomer().getID()), 9);
        sc.addCondition("clientType", 1, Integer.valueOf(2), 9);
        // Excludes the client asked about, so a client is never returned as its own pool client.
        sc.addCondition("client_ID", 2, Long.valueOf(client.getID()), 9);
        sc.addCondition("departmentroom_id", 1, Integer.valueOf(-1), 9);
        allClients = (ArrayList<Client>)getCollectionResidents(sc, true);
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
    // Also reached when the resident search threw, since the list then stays empty.
    if (allClients.isEmpty())
    {
      //Then we look for a general pool client of the customer
      try {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("customer", 1, Long.valueOf(client.getCustomer().getID()), 9);
        sc.addCondition("clientType", 1, Integer.valueOf(3), 9);
        allClients = (ArrayList<Client>) getCollectionForCombo(sc);
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
    if (!allClients.isEmpty()) {
      // When several candidates match, the first one in collection order is used; null means none
      // was found.
      poolClient = allClients.get(0);
    }
    return poolClient;
  }

  public ArrayList<Client> getAllClientsForCustomer(long cust_id) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<Client> clients = new ArrayList<>();
    try {
      String sql = "SELECT c.client_id, c.clientnumber, c.name FROM client c WHERE c.customer_id = ?";
      stmt = con.prepareStatement(sql);
      stmt.setLong(1, cust_id);
      rs = stmt.executeQuery();
      while (rs.next()) {
        int idx = 1;
        Client c = new Client(rs.getLong(idx++));
        // The number is read as int here although other methods read and bind it as long.
        c.setClientNumber(rs.getInt(idx++));
        c.setName(rs.getString(idx++));
        clients.add(c);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return clients;
  }

  public boolean existsClientByNumber(long customerID, long clientNumber) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    try {
      String sqlStatement = " select 1 from CLIENT C where C.CUSTOMER_ID = ? and C.CLIENTNUMBER = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, clientNumber);

      rs = stmt.executeQuery();
      // True as soon as one row exists for the customer and number.
      result = rs.next();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  public boolean existsClientNoForCustomer(long customerId, long clientNo) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sql =
          "select 1\n" +
              "  from CLIENT CL\n" +
              " where CL.CUSTOMER_ID = ?\n" +
              "   and CL.CLIENTNUMBER = ?";

      stmt = con.prepareStatement(sql);
      stmt.setLong(1, customerId);
      stmt.setLong(2, clientNo);
      rs = stmt.executeQuery();

      // Same check as existsClientByNumber; false is also returned after a handled exception.
      return rs.next();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

}
