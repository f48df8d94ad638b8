package obvatia.dal.pwb;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {

    @Override
    public void updateClientDeliveryNotesForCancelStop(ArrayList stopList) throws ServerArchipelException {
        // A null or empty list leaves every row untouched and never takes a connection.
        if (stopList == null || stopList.size() == 0) {
            return;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // Detaches the notes from their stops and routes, resetting stopnumber to 0. The user
            // and timestamp columns record who changed the rows and when.
            sqlStatement = "update clientdeliverynote" +
                    " set stop_id = null, routecontrol_id = null, stopnumber = 0, route_id = null," +
                    " systemuser_id = ?, timestamp = ?" +
                    " where stop_id in (" + getParams(stopList.size()) + ")";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));

            for (int i = 0; i < stopList.size(); i++) {
                // Stop ids bind from index 3, because indexes 1 and 2 are taken by the user id and
                // the timestamp. For three stops the placeholders are 3, 4 and 5.
                stmt.setLong(i + 3, ((Stop) stopList.get(i)).getID());
            }
            stmt.executeUpdate();
        } catch (SQLException e) {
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
     * Renumbers every note on the stop. The stop and route links stay unchanged, and only the
     * number and the audit columns are touched.
     */
    @Override
    public void updateClientDeliveryNotesForStopNumber(long stopID, int stopnr) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement =
                    "update clientdeliverynote" +
                    " set stopnumber = ?," +
                    "systemuser_id = ?," +
                    "timestamp = ?" +
                    " where stop_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, stopnr);
            stmt.setLong(2, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, stopID);

            stmt.executeUpdate();
        } catch (SQLException e) {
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
     * Attaches every unassigned note for this date, route and customer to the given stop, route
     * control and stop number. Returns the number of rows changed, or 0 when the SQL error was
     * passed to the handler.
     */
    @Override
    public int updateClientDeliveryNotesForCustomerRouteDate(long customerID, long routeID, Date deliveryDate,
                                                             long stopID, long routeControlID, int stopnr,
                                                             long deliveryPointID
    ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        // Stays 0 if the update throws, so the return value cannot tell a failure from no matching
        // rows.
        int result = 0;

        try {
            sqlStatement =
                    "update clientdeliverynote\r\n" +
                    "   set stop_id         = ?,\r\n" +
                    "       routecontrol_id = ?,\r\n" +
                    "       stopnumber      = ?,\r\n" +
                    "       systemuser_id   = ?,\r\n" +
                    "       timestamp       = ?\r\n" +
                    " where clientdeliverynote_id in      \r\n" +
                    "       (select cdn.clientdeliverynote_id\r\n" +
                    "          from clientdeliverynote cdn, deliverypoint delp\r\n" +
                    "         where cdn.deliverydate = ?\r\n" +
                    "           and cdn.route_id = ?\r\n" +
                    "           and nvl(cdn.stop_id, 0) = 0\r\n" +
                    "           and delp.deliverypoint_id =\r\n" +
                    "               (select dp.deliverypoint_id\r\n" +
                    "                  from clientresident    cr,\r\n" +
                    "                       departmentroom    de,\r\n" +
                    "                       department        d,\r\n" +
                    "                       distributionpoint dp\r\n" +
                    "                 where cdn.client_link_id = cr.client_id\r\n" +
                    "                   and cr.departmentroom_id = de.departmentroom_id\r\n" +
                    "                   and de.department_id = d.department_id\r\n" +
                    "                   and de.distributionpoint_id = dp.distributionpoint_id\r\n" +
                    "\t\t\t\t\t\t\t\t\t\tand cdn.customer_link_id = ?\r\n" +
                    "                union \r\n" +
                    "                select cp.deliverypoint_id\r\n" +
                    "                  from clientprivateperson cp\r\n" +
                    "                 where cdn.client_link_id = cp.client_id\r\n" +
                    "\t\t\t\t\t\t\t\t\t\tand cdn.customer_link_id = ?)\r\n" +
                    (deliveryPointID != -1 ? "and delp.deliverypoint_id = ?)" : ")");

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, stopID);
            stmt.setLong(idx++, routeControlID);
            stmt.setInt(idx++, stopnr);
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setDate(idx++, deliveryDate);
            stmt.setLong(idx++, routeID);
            // The customer id is bound twice because each branch of the UNION in the delivery
            // point subquery filters on customer_link_id.
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            // This bind must stay in step with the condition that builds the SQL text. Without it
            // the last placeholder would be unbound, and with it alone there would be one bind too
            // many.
            if (deliveryPointID != -1) {
                stmt.setLong(idx++, deliveryPointID);
            }

            result = stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

        return result;
    }

    /**
     * Lists notes for the customers stopping on this route control that are not yet on any route
     * control and not invoiced. Only notes processed by a business unit of the current session's
     * plant are included. The query has two halves: resident clients, reaching their delivery
     * point through room, department and distribution point, and private person clients, reaching
     * it directly.
     */
    @Override
    public ArrayList<ClientDeliveryNote> getNotAssignedCDNs(RouteControl rc) throws ServerArchipelException {
        ArrayList<ClientDeliveryNote> allCDNs = new ArrayList<ClientDeliveryNote>();
        long currentBU = getSession().getCurrentBusinessUnit().getPlant().getID();
        long rcID = rc.getID();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // The module flag decides the column count, the joins and the number of placeholders
        // together. The SQL building, the binding and the reading below must all branch on it the
        // same way.
        boolean hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");

        try {
            sqlStatement = "select DISTINCT CDN.CLIENTDELIVERYNOTE_ID,\n" +
                    "                CDN.CLIENTDELIVERYNOTENUMBER,\n" +
                    "                CDN.DELIVERYDATE,\n" +
                    "                c.CUSTOMER_ID,\n" +
                    "                c.CUSTOMERNUMBER,\n" +
                    "                cl.client_id,\n" +
                    "                cl.clientnumber,\n" +
                    "                dp.deliverypoint_id ";
            if (hasRESIDENTDELNOTE) {
                sqlStatement += ",cdn.packingnote_id, pn.notenumber";
            }
            sqlStatement += "  from Clientdeliverynote CDN \n";
            if (hasRESIDENTDELNOTE) {
                sqlStatement += " left OUTER JOIN packingnote pn ON cdn.packingnote_id = pn.packingnote_id ";
            }
            sqlStatement += "       ," +
                    "STOP,\n" +
                    "       Client             cl,\n" +
                    "       clientresident     cr,\n" +
                    "       departmentroom     de,\n" +
                    "       department         d,\n" +
                    "       distributionpoint  dp,\n" +
                    "       CUSTOMER           c,\n" +
                    "       BUSINESSUNIT       BU\n" +
                    " where cdn.customer_link_id = c.customer_id\n" +
                    "   and cdn.client_link_id = cl.client_id\n" +
                    "   and cl.client_id = cr.client_id\n" +
                    "   and cr.departmentroom_id = de.departmentroom_id\n" +
                    "   and de.department_id = d.department_id\n" +
                    "   and de.distributionpoint_id = dp.distributionpoint_id\n" +
                    "   and d.customer_id = c.customer_id\n" +
                    "   AND STOP.ROUTECONTROL_ID = ?\n" +
                    "   AND STOP.CUSTOMER_LINK_ID = c.CUSTOMER_ID\n" +
                    "   AND nvl(CDN.ROUTECONTROL_ID, 0) = 0\n" +
                    "   and ((STOP.STATUS - 0) * (STOP.STATUS - 3) = 0)\n" +
                    "   AND (DP.DELIVERYPOINT_ID = STOP.DELIVERYPOINT_ID OR\n" +
                    "       nvl(STOP.DELIVERYPOINT_ID, 0) = 0)\n" +
                    "   AND CDN.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" +
                    "   AND BU.PLANT_ID = ?\n" +
                    "   AND cdn.invoiceline_id IS null " +
                    "   AND NOT EXISTS (SELECT 1 FROM clientdeliverynoteline cdl WHERE cdl.clientdeliverinote_id=cdn.clientdeliverynote_id AND cdl.invoiceline_id IS NOT null)";

            if (hasRESIDENTDELNOTE) {
                // With the module, notes whose packing note has the status code bound below are
                // left out. Notes with no packing note still pass.
                sqlStatement += " AND (pn.packingnote_id IS null OR pn.status_id NOT IN (SELECT s.status_id FROM status s WHERE s.statustype = 'PN' AND s.code = ?)) ";
            }

            // UNION ALL keeps rows that appear in both halves. DISTINCT inside each half only
            // removes duplicates within that half.
            sqlStatement += "union all\n" +
                    "select DISTINCT CDN.CLIENTDELIVERYNOTE_ID,\n" +
                    "                CDN.CLIENTDELIVERYNOTENUMBER,\n" +
                    "                CDN.DELIVERYDATE,\n" +
                    "                c.CUSTOMER_ID,\n" +
                    "                c.CUSTOMERNUMBER,\n" +
                    "                cl.client_id\n" +
                    ",                cl.clientnumber,\n" +
                    "                dp.deliverypoint_id ";
            if (hasRESIDENTDELNOTE) {
                sqlStatement += ",cdn.packingnote_id, pn.notenumber";
            }
            sqlStatement += "  from Clientdeliverynote  CDN \n";
            if (hasRESIDENTDELNOTE) {
                sqlStatement += " LEFT OUTER JOIN packingnote pn ON cdn.packingnote_id = pn.packingnote_id ";
            }
            sqlStatement += "       ,STOP,\n" +
                    "       client              cl,\n" +
                    "       clientprivateperson cp,\n" +
                    "       CUSTOMER            c,\n" +
                    "       deliverypoint       dp,\n" +
                    "       BUSINESSUNIT        BU\n" +
                    " where cdn.customer_link_id = c.customer_id\n" +
                    "   and cdn.client_link_id = cl.client_id\n" +
                    "   and cl.client_id = cp.client_id\n" +
                    "   and cp.deliverypoint_id = dp.deliverypoint_id\n" +
                    "   AND STOP.ROUTECONTROL_ID = ?\n" +
                    "   AND STOP.CUSTOMER_LINK_ID = c.CUSTOMER_ID\n" +
                    "   AND nvl(CDN.ROUTECONTROL_ID, 0) = 0\n" +
                    "   and ((STOP.STATUS - 0) * (STOP.STATUS - 3) = 0)\n" +
                    "   AND (DP.DELIVERYPOINT_ID = STOP.DELIVERYPOINT_ID OR\n" +
                    "       nvl(STOP.DELIVERYPOINT_ID, 0) = 0)\n" +
                    "   AND CDN.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" +
                    "   AND BU.PLANT_ID = ? " +
                    "   AND cdn.invoiceline_id IS null " +
                    "   AND NOT EXISTS (SELECT 1 FROM clientdeliverynoteline cdl WHERE cdl.clientdeliverinote_id=cdn.clientdeliverynote_id AND cdl.invoiceline_id IS NOT null)"
            ;
            if (hasRESIDENTDELNOTE) {
                sqlStatement += " AND (pn.packingnote_id IS null OR pn.status_id NOT IN (SELECT s.status_id FROM status s WHERE s.statustype = 'PN' AND s.code = ?))";

            }

            stmt = con.prepareStatement(sqlStatement);
            // Bind order follows the placeholder order: route control, plant and optional status
            // code for the first half, then the same again for the second half.
            int index = 1;
            stmt.setLong(index++, rcID);
            stmt.setLong(index++, currentBU);
            if (hasRESIDENTDELNOTE) {
                stmt.setString(index++, "30");
            }
            stmt.setLong(index++, rcID);
            stmt.setLong(index++, currentBU);
            if (hasRESIDENTDELNOTE) {
                stmt.setString(index++, "30");
            }

            rs = stmt.executeQuery();
            ClientDeliveryNote cdn = null;

            while (rs.next()) {
                int idx = 1;
                // Columns are read by position in SELECT order, so any change to the select list
                // must keep this sequence.
                cdn = new ClientDeliveryNote(rs.getLong(idx++));
                cdn.setNoteNumber(rs.getLong(idx++));
                cdn.setDeliveryDate(rs.getDate(idx++));
                Customer cust = new Customer(rs.getLong(idx++));
                cust.setNumber(rs.getLong(idx++));
                cdn.setCustomer(cust);
                Client client = new Client(rs.getLong(idx++));
                client.setClientNumber(rs.getLong(idx++));
                cdn.setClient(client);
                DeliveryPoint dp = new DeliveryPoint(rs.getLong(idx++));
                cdn.setDeliveryPoint(dp);
                if (hasRESIDENTDELNOTE) {
                    PackingNote pn = new PackingNote(rs.getLong(idx++));
                    pn.setNoteNumber(rs.getLong(idx++));
                    // The outer join yields a null note number when there is no packing note, and
                    // getLong reads that as 0. The packing note is then only attached when a
                    // positive number came back.
                    if (pn.getNoteNumber() > 0) {
                        cdn.setPackingNote(pn);
                    }
                }
                allCDNs.add(cdn);
            }

            return allCDNs;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after an exception was passed to the handler, so the caller gets null
        // rather than an empty list.
        return null;
    }

    /**
     * Sets route control, stop, stop number, route and delivery date on one note. The delivery
     * date is overwritten with the route control's driving date.
     */
    @Override
    public void linkCNDToRC(RouteControl rc, ClientDeliveryNote cdn, Stop stop) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement = "UPDATE clientdeliverynote cdn SET cdn.routecontrol_id = ?, cdn.stop_id = ?, cdn.stopnumber = ?, cdn.route_id = ?, cdn.deliverydate = ? WHERE cdn.clientdeliverynote_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, rc.getID());
            stmt.setLong(idx++, stop.getID());
            stmt.setLong(idx++, stop.getStopNumber());
            stmt.setLong(idx++, rc.getRoute().getID());
            stmt.setDate(idx++, rc.getDrivingDate());
            stmt.setLong(idx++, cdn.getID());

            stmt.executeUpdate();
        } catch (SQLException e) {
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
     * Same assignment as linkCNDToRC, but it is applied to every note sharing the packing note.
     * All values are taken from the stop's own route control.
     */
    @Override
    public void updateAllCDNsBelongingToPN(Stop stop, long pn_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement = "UPDATE clientdeliverynote cdn SET cdn.routecontrol_id = ?, cdn.stop_id = ?, cdn.stopnumber = ?, cdn.route_id = ?, cdn.deliverydate = ? WHERE cdn.packingnote_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, stop.getRouteControl().getID());
            stmt.setLong(idx++, stop.getID());
            stmt.setLong(idx++, stop.getStopNumber());
            stmt.setLong(idx++, stop.getRouteControl().getRoute().getID());
            stmt.setDate(idx++, stop.getRouteControl().getDrivingDate());
            stmt.setLong(idx++, pn_id);

            stmt.executeUpdate();
        } catch (SQLException e) {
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
     * Returns false both for a batch with a single date or no rows and after a handled exception.
     */
    @Override
    public boolean existMultipleDeliveryDatesInBatch(long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select count(distinct DELIVERYDATE)" +
                    "   from CLIENTDELIVERYNOTE" +
                    "  where BATCH_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                // More than one distinct date means the batch spans several delivery days. Rows
                // with a null date are not counted by count(distinct).
                return (rs.getInt(1) > 1);
            }

            return false;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns one status code per note in the batch that has a packing note, duplicates included.
     * Notes without a packing note drop out through the inner join.
     */
    @Override
    public List<String> getPackingNoteStatusForClientDelNotesInBatch(long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> result = new ArrayList<String>();
        try {
            String sqlStatement = "select S.CODE" +
                    "   from CLIENTDELIVERYNOTE CDN, PACKINGNOTE PN, STATUS S" +
                    "  where CDN.BATCH_ID = ?" +
                    "    and CDN.PACKINGNOTE_ID = PN.PACKINGNOTE_ID" +
                    "    and PN.STATUS_ID = S.STATUS_ID ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        // On a handled exception the caller gets whatever codes were read before the failure,
        // possibly none.
        return result;
    }

}
