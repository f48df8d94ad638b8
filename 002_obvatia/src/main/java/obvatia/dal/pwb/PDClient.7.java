package obvatia.dal.pwb;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DTOSelectClient;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOSortBatchQuantities;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClient extends PersistenceDelegate<Client>
        implements IPDClient {

    private IPDLTXSortingScheme pdLTXSortingScheme;

    @Override
    public DTOSelectClient getClientForExactMatchingShortCode(long customerID, String code)
            throws ServerArchipelException {
        // An empty or null code returns null before any connection is taken.
        if ((code == null) || (code.length() == 0)) {
            return null;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // one extra alternative for every prefix of the code, longest first
        StringBuffer condition = new StringBuffer();
        int i = code.length();
        // Runs code.length() times, because the do loop tests the already decremented value. "ABC"
        // gives three extra alternatives, so with the customer and date parameters the statement
        // has seven placeholders.
        do {
            condition.append(" or upper(c.shortcountcode) = ?");
        } while (--i > 0);

        String sqlStatement = "SELECT c.client_id, c.clientnumber, c.name, c.flag_id, cr.laundryservicesparticipant\n, DR.DEPARTMENTROOM_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION \t,NVL (DR.SORTORDER, DR.ROOMNUMBER ) ,c.shortcountcode FROM client c, clientresident cr ,DEPARTMENT DEP, DEPARTMENTROOM DR WHERE c.client_id = cr.client_id and c.customer_id = ? and c.dateactive <= ? and c.dateinactive > ? and (upper(c.shortcountcode) = ? "
                + condition.toString()
                + ")\n"
                + "      AND CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID "
                + "      AND DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
                + " ORDER BY length(c.shortcountcode) desc";

        try {
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setString(index++, code.toUpperCase());
            // Binds one parameter per prefix, from the full code down to its first character,
            // matching the alternatives built above. For "ABC" the bound values are ABC, ABC, AB
            // and A.
            for (int len = code.length(); len > 0; len--) {
                stmt.setString(index++, code.substring(0, len).toUpperCase());
            }

            rs = stmt.executeQuery();

            DTOSelectClient client = null;

            // Only the first row is read. Rows are ordered by descending short code length, so the
            // client whose code matches the longest prefix wins.
            if (rs.next()) {
                index = 1;
                client = new DTOSelectClient();

                client.setID(rs.getLong(index++));

                client.setClientNumber(rs.getLong(index++));

                client.setClientName(rs.getString(index++));

                Flag flag = new Flag(rs.getLong(index++));
                if (!(rs.wasNull())) {
                    genericLoadInfo(flag);

                    client.setFlag(flag);
                }

                client.setClientResidentServicesParticipant("Y".equalsIgnoreCase(rs.getString(index++)));

                // department data is only read when the client has a room
                rs.getLong(index++);
                if (!(rs.wasNull())) {
                    client.setDepartmentNo(rs.getLong(index++));
                    client.setDepartmentDescription(rs.getString(index++));
                    client.setRoomNo(rs.getString(index++));
                } else {
                    // Skips department number, description and sort order, so that index points at
                    // the short count code column.
                    index++;
                    index++;
                    index++;
                }
                client.setShortCountCode(rs.getString(index++));
            }

            DbUtils.close(rs, stmt);

            if (client == null) {
                return null;
            }

            // The statement of the first query is closed above before this one is assigned, so
            // only the second statement is left for the finally block.
            stmt = con.prepareStatement(
                    "select lssl.rowcode, lssl.positioncode from ltxsortsessionlocation lssl, ltxsortsessionloccontents lsslc where lssl.ltxsortsessionlocation_id = lsslc.ltxsortsessionlocation_id and lsslc.client_id = ? order by lssl.rowcode, lssl.positioncode asc");
            stmt.setLong(1, client.getID());
            rs = stmt.executeQuery();
            // Only the first location in row and position order is taken; a client without a sort
            // session location keeps its row and position codes unset.
            if (rs.next()) {
                client.setRowCode(rs.getString(1));
                client.setPositionCode(rs.getString(2));
            }

            return client;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getAllClientsForShortCode(long customerID, String code, boolean showParticipantsOnly) throws ServerArchipelException {

        // An empty or null code returns null, not an empty list.
        if ((code == null) || (code.length() == 0)) {
            return null;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = "SELECT c.client_id,\n" + "       c.shortcountcode,\n" + "       c.clientnumber,\n" + "       c.name,\n" + "       (select dd.departmentnumber\n" + "          from department dd\n" + "         where dd.department_id = dr.department_id),\n" + "       (select dd.description\n" + "          from department dd\n" + "         where dd.department_id = dr.department_id),\n" + "       dr.roomnumber" + "\t\t\t\t,cr.laundryservicesparticipant"
                + "   FROM client c, clientresident cr, departmentroom dr\n WHERE c.customer_id = ?\n   and upper(c.shortcountcode) like ? \n   and c.client_id = cr.client_id\n   and c.dateactive <= ? and c.dateinactive > ?\n   and cr.departmentroom_id = dr.departmentroom_id\n";

        if (showParticipantsOnly) {
            sqlStatement = sqlStatement + " and cr.laundryservicesparticipant = 'Y'";
        }
        ArrayList result = new ArrayList();

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            // The code is used as a prefix: "ab" matches every short count code starting with
            // "AB", compared case-insensitively.
            stmt.setString(2, (code + "%").toUpperCase());
            stmt.setDate(3, new Date(System.currentTimeMillis()));
            stmt.setDate(4, new Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();
            DTOSelectClient client = null;

            while (rs.next()) {
                int idx = 1;
                client = new DTOSelectClient();
                client.setID(rs.getLong(idx++));
                client.setShortCountCode(rs.getString(idx++));
                client.setClientNumber(rs.getLong(idx++));
                client.setClientName(rs.getString(idx++));

                // Department number and description come from scalar subqueries, and the
                // department number is read with getLong, so a missing department yields 0.
                client.setDepartmentNo(rs.getLong(idx++));
                client.setDepartmentDescription(rs.getString(idx++));
                client.setRoomNo(rs.getString(idx++));
                // Here the participant flag is compared case-sensitively, unlike the exact-match
                // lookup, which ignores case.
                client.setClientResidentServicesParticipant("Y".equals(rs.getString(idx++)));

                result.add(client);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    @Override
    public ArrayList<Client> getAllClientsForWebReporting(long customerId, List<Long> departmentIds) throws ServerArchipelException {
        // Builds a comma-separated id list, for example 3, 7 and 12 give "3,7,12". An empty list
        // gives "", which removes the department filter in the other overload.
        String departments = "";
        for (Long l : departmentIds) {
            long d = ((Long) l).longValue();
            if (!("".equals(departments))) {
                departments = departments + ",";
            }
            departments = departments + String.valueOf(d);
        }
        return getAllClientsForWebReporting(customerId, departments);
    }

    @Override
    public ArrayList<Client> getAllClientsForWebReporting(long customerId, String departments) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<Client> clientList = new ArrayList<Client>();

        try {
            // departments is a comma separated list of department ids
            String[] departmentIds = ((departments == null) || (departments.isEmpty()))
                    ? new String[0]
                    : departments.split(",");
            StringBuilder departmentParams = new StringBuilder();
            for (int i = 0; i < departmentIds.length; i++) {
                if (i > 0) {
                    departmentParams.append(",");
                }
                departmentParams.append("?");
            }
            String sqlStatement = " SELECT cl.client_id, cl.clientnumber, cl.name \n FROM client cl, clientresident cr \n WHERE cl.customer_id = ? \n       AND cl.client_id = cr.client_id \n"
                    + (((departments == null) || (departments.isEmpty()))
                    ? " "
                    : "       AND cr.departmentroom_id IN ( \n           SELECT dr.departmentroom_id \n           FROM departmentroom dr, department d \n           WHERE dr.department_id = d.department_id \n                 AND d.customer_id = cl.customer_id \n                 AND d.department_id IN (" + departmentParams.toString() + ") ) \n") + " ORDER BY cl.clientnumber ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerId);
            // Department ids are bound after the customer id in the order they appear in the
            // string; each part is trimmed, so "3, 7" is accepted.
            for (String departmentId : departmentIds) {
                stmt.setLong(idx++, Long.parseLong(departmentId.trim()));
            }

            Client client = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;

                client = new ClientResident(rs.getLong(idx++));
                client.setClientNumber(rs.getLong(idx++));
                client.setName(rs.getString(idx++));

                clientList.add(client);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error, the clients read so far are returned instead of null.
            return clientList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return clientList;
    }

    @Override
    public ArrayList getClientsInBatchForSortDeviceScan(long batchID, long customerID)
            throws ServerArchipelException {
        // The value -1 for the client id means no client filter, so the batch id selects the rows.
        return getClientsInBatchForSortDeviceScan(batchID, customerID, -1L);
    }

    @Override
    public ArrayList getClientsInBatchForSortDeviceScan(long batchID, long customerID, long clientID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList clientList = new ArrayList();

        Date currentDate = new Date(System.currentTimeMillis());

        try {
            String sqlStatement = "";
            // without batch and client all active participating residents of the customer are read
            if ((batchID == -1L) && (clientID == -1L)) {
                sqlStatement = " SELECT CLI.CLIENT_ID, CLI.CLIENT_ID, CLI.CLIENT_ID, null,  C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME,  DECODE(CR.NUMBEROFLOCATIONS,  0 , 1, CR.NUMBEROFLOCATIONS ), CLI.CLIENTNUMBER, CLI.SEARCHNAME,  -1, /*CPP.DISTRIBUTIONPOINT_ID,*/ DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION  ,NVL (DR.SORTORDER, DR.ROOMNUMBER ), null \t,(SELECT SM.LTXSORTINGSCHEME_ID FROM LTXSORTINGMETHOD SM, CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.LTXSORTINGMETHOD_ID= SM.LTXSORTINGMETHOD_ID AND C.CUSTOMER_ID=CRS.CUSTOMER_ID)  , CR.LAUNDRYSERVICESPARTICIPANT  FROM CLIENT CLI, CLIENTRESIDENT CR, CUSTOMER C, DEPARTMENT DEP, DEPARTMENTROOM DR, CURRENCY CRR WHERE C.CUSTOMER_ID = ? AND  \t\t CLI.DATEACTIVE <= ?        AND CLI.DATEINACTIVE > ?       AND CLI.CLIENT_ID = CR.CLIENT_ID       AND CLI.CUSTOMER_ID = C.CUSTOMER_ID       AND CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID       AND DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID       AND C.CURRENCY_ID = CRR.CURRENCY_ID      AND C.CURRENCY_ID = CRR.CURRENCY_ID\t\t\t AND CR.LAUNDRYSERVICESPARTICIPANT='Y'";
            } else {
                sqlStatement = " SELECT   CR.CLIENT_ID, CPP.CLIENT_ID,  CLI.CLIENT_ID, CDN.CLIENTDELIVERYNOTE_ID,  CUST.CUSTOMER_ID, CUST.CUSTOMERNUMBER, CUST.NAME,  DECODE(CR.NUMBEROFLOCATIONS,  0 , 1, CR.NUMBEROFLOCATIONS ),        CLI.CLIENTNUMBER,        CLI.SEARCHNAME,        CPP.DISTRIBUTIONPOINT_ID,        NVL(DEP1.DEPARTMENT_ID,DEP.DEPARTMENT_ID),        NVL(DEP1.DEPARTMENTNUMBER, DEP.DEPARTMENTNUMBER)       , NVL(DEP1.DESCRIPTION, DEP.DESCRIPTION)  \t\t, NVL (DR.SORTORDER, DR.ROOMNUMBER ) \t\t\t, DELP.CODE\t\t\t, (SELECT SM.LTXSORTINGSCHEME_ID FROM LTXSORTINGMETHOD SM, CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.LTXSORTINGMETHOD_ID= SM.LTXSORTINGMETHOD_ID AND CUST.CUSTOMER_ID=CRS.CUSTOMER_ID)       , CR.LAUNDRYSERVICESPARTICIPANT  FROM CLIENTDELIVERYNOTE CDN, CLIENT CLI   LEFT OUTER JOIN(CLIENTRESIDENT CR   LEFT OUTER JOIN(DEPARTMENTROOM DR   LEFT OUTER JOIN DEPARTMENT DEP1 ON DR.DEPARTMENT_ID = DEP1.DEPARTMENT_ID) ON CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID) ON CLI.CLIENT_ID = CR.CLIENT_ID   LEFT OUTER JOIN(CLIENTPRIVATEPERSON CPP   LEFT OUTER JOIN(DISTRIBUTIONPOINT DIP   LEFT OUTER JOIN DEPARTMENT DEP ON DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID) ON CPP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID) ON CLI.CLIENT_ID = CPP.CLIENT_ID  LEFT OUTER JOIN DELIVERYPOINT DELP ON CPP.DELIVERYPOINT_ID = DELP.DELIVERYPOINT_ID  ,CUSTOMER CUST  WHERE CLI.CUSTOMER_ID = CUST.CUSTOMER_ID  AND CDN.CLIENT_LINK_ID=CLI.CLIENT_ID "
                        + (clientID > -1L
                        ? " AND CLI.CLIENT_ID = ? "
                        : " AND CDN.BATCH_ID= ?  ") + " ORDER BY CR.LAUNDRYSERVICESPARTICIPANT DESC, CR.CLIENT_ID ";
            }
            stmt = con.prepareStatement(sqlStatement);

            if ((batchID == -1L)
                    && (clientID == -1L)) {
                stmt.setLong(1, customerID);
                stmt.setDate(2, currentDate);
                stmt.setDate(3, currentDate);
            } else {
                // A client id of zero or greater takes precedence over the batch id; only one
                // parameter is bound in that case.
                stmt.setLong(1, (clientID > -1L) ? clientID : batchID);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                int idx = 1;
                boolean isResident = false;

                long departmentNumber = 0L;
                // a resident row has a CLIENTRESIDENT id in the first column
                rs.getLong(idx++);
                if (!(rs.wasNull())) {
                    isResident = true;
                }

                // The second column is the private person id and is never read; the client id in
                // the third column is used for both kinds of client.
                idx++;

                Client client = null;

                if (!(isResident)) {
                    client = new ClientPrivatePerson(rs.getLong(idx++));
                } else {
                    client = new ClientResident(rs.getLong(idx++));
                }

                long cdnID = rs.getLong(idx++);
                // A null delivery note id is stored as -1.
                client.setClientDeliveryNoteID(rs.wasNull() ? -1L : cdnID);
                client.setCustomer(new Customer(rs.getLong(idx++)));
                client.getCustomer().setNumber(rs.getLong(idx++));
                client.getCustomer().setName(rs.getString(idx++));

                int numberOfLocations = rs.getInt(idx++);
                if (isResident) {
                    ((ClientResident) client).setNumberOfLocations(numberOfLocations);
                }

                client.setClientNumber(rs.getLong(idx++));
                client.setSearchName(rs.getString(idx++));

                long dpID = rs.getLong(idx++);
                dpID = rs.wasNull() ? -1L : dpID;

                if (isResident) {
                    ClientResident cr = (ClientResident) client;
                    cr = (ClientResident) client;
                    // If the department id is null, its number and description columns are not
                    // consumed, and idx falls behind the select list for the rest of this row.
                    long departID = rs.getLong(idx++);
                    if (!(rs.wasNull())) {
                        // The department room is created with id -1 and holds only the department
                        // and its sort order.
                        cr.setDepartmentRoom(new DepartmentRoom(-1L));
                        cr.getDepartmentRoom().setDepartment(new Department(departID));
                        cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(idx++));
                        cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(idx++));
                        // departmentNumber stays 0 when the row has no department.
                        departmentNumber = cr.getDepartmentRoom().getDepartment().getNumber();
                    }
                } else {
                    ClientPrivatePerson cpp = (ClientPrivatePerson) client;
                    cpp.setDistributionPoint(new DistributionPoint(dpID));
                    long depID = rs.getLong(idx++);
                    if (!(rs.wasNull())) {
                        cpp.getDistributionPoint().setDepartment(new Department(depID));
                        cpp.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
                        cpp.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
                        departmentNumber = cpp.getDistributionPoint().getDepartment().getNumber();
                    }
                }

                // residents use the room sort order, private persons the delivery point code
                if (isResident) {
                    ((ClientResident) client).getDepartmentRoom().setSortOrder(rs.getString(idx++));
                    // Residents skip the delivery point code column so that idx stays aligned with
                    // the sorting scheme column.
                    idx++;
                }

                if (!(isResident)) {
                    idx++;
                    ((ClientPrivatePerson) client).setDeliveryPoint(new DeliveryPoint(-1L));
                    ((ClientPrivatePerson) client).getDeliveryPoint().setCode(rs.getString(idx++));
                }

                // The sort string is only built when the customer has a sorting method configured;
                // otherwise the legacy code stays unset.
                long sortingShemeID = rs.getLong(idx++);
                if (!(rs.wasNull())) {
                    client.setLegacyCode(pdLTXSortingScheme.makeSortSTring(
                            client.getCustomer().getNumber(),
                            departmentNumber,
                            ((isResident)
                                    ? ((ClientResident) client).getDepartmentRoom().getSortOrder()
                                    : ""),
                            client.getClientNumber(),
                            client.getSearchName(),
                            ((isResident)
                                    ? ""
                                    : ((ClientPrivatePerson) client).getDeliveryPoint().getCode()),
                            sortingShemeID));
                }

                if (isResident) {
                    ((ClientResident) client).setLaundryServicesParticipant(rs.getString(idx++).equals("Y"));
                } else {
                    // Private persons skip the participant column so that every row consumes all
                    // eighteen columns.
                    idx++;
                }
                clientList.add(client);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return clientList;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return clientList;
    }

    @Override
    public DTOSortBatchQuantities getQuantitiesForSortDeviceScan(long ltxSortingStationID, long customerID, long workStationID) throws ServerArchipelException {
        DTOSortBatchQuantities dtoSortBatchQuantities = new DTOSortBatchQuantities();

        // Counts the active locations of the given sorting station. A missing result becomes 0.
        String sqlString = " SELECT COUNT(1) FROM LTXSORTINGSTATIONLOCATION LSTL WHERE LSTL.ACTIVE='Y' ";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("LSTL.LTXSORTINGSTATION_ID", 1, Long.valueOf(ltxSortingStationID), 9);
        long qtyLocations = ABSUtil.toLong(selectOneColumnGeneric(sqlString, sc), 0L);

        // Counts the session locations in use at the workstation. A missing result becomes -1.
        sqlString = " SELECT count(0) FROM LTXSORTINGSTATION T, WORKSTATION W, LTXSORTSESSION LSS, LTXSORTSESSIONLOCATION LSSL WHERE T.WORKSTATION_ID = W.WORKSTATION_ID AND LSS.LTXSORTINGSTATION_ID = T.LTXSORTINGSTATION_ID AND LSSL.LTXSORTSESSION_ID =  lss.ltxsortsession_id AND W.WORKSTATION_ID =  "
                + workStationID;
        // The workstation id is concatenated into the SQL text, not bound as a parameter.
        long qtyUsed = ABSUtil.toLong(selectOneColumnGeneric(sqlString), -1L);

        long qtyNeeded = 0L;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Date currentDate = new Date(System.currentTimeMillis());

        try {
            // Sort type 0 sums each participant's number of locations, counting at least 1 per
            // participant. Sort type 1 counts participants, and a client id of 0 adds nothing.
            String sqlStatement = "SELECT DECODE( SM.SORTTYPE, 0, SUM ( GREATEST(1, CR.NUMBEROFLOCATIONS) ), 1, SUM( DECODE( CL.CLIENT_ID, 0, 0, CL.CLIENT_ID, 1 )  ) ) "
                    + " FROM CUSTOMER C, CLIENT CL, CLIENTRESIDENT CR, LTXSORTINGMETHOD SM, CUSTOMERRESIDENTIALSETTINGS CRS "
                    + " WHERE C.CUSTOMER_ID=CL.CUSTOMER_ID "
                    + " AND CL.CLIENT_ID=CR.CLIENT_ID "
                    + " AND CR.LAUNDRYSERVICESPARTICIPANT='Y' "
                    + " AND CRS.CUSTOMER_ID=C.CUSTOMER_ID "
                    + " AND CRS.LTXSORTINGMETHOD_ID=SM.LTXSORTINGMETHOD_ID "
                    + " AND CL.DATEACTIVE <= ? "
                    + " AND CL.DATEINACTIVE > ? "
                    + " AND C.CUSTOMER_ID = ? "
                    + " GROUP BY SM.SORTTYPE ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setDate(1, currentDate);
            stmt.setDate(2, currentDate);
            stmt.setLong(3, customerID);
            rs = stmt.executeQuery();

            // Only the first group is read, so the needed quantity is the sum for one sort type.
            if (rs.next()) {
                qtyNeeded = rs.getLong(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error, null is returned and the location counts computed above are discarded.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        dtoSortBatchQuantities.setQtyLocations(qtyLocations);
        dtoSortBatchQuantities.setQtyUsed(qtyUsed);
        // Available locations are the locations minus the used ones. For example, 40 locations
        // with 35 used leaves 5; if the used count is missing it is -1, so 40 locations give 41.
        dtoSortBatchQuantities.setQtyAvailable(qtyLocations - qtyUsed);
        dtoSortBatchQuantities.setQtyNeeded(qtyNeeded);

        return dtoSortBatchQuantities;
    }

    @Override
    public ArrayList getCollectionResidents(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
        // Passing null as the third argument keeps the remaining options at their defaults.
        return getCollectionResidents(sc, onlyActive, null);
    }

    @Override
    public ArrayList getCollectionPrivatePersons(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
        return getCollectionPrivatePersons(sc, onlyActive, null);
    }

}
