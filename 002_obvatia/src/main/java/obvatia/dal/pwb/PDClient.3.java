package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientFinishingMethod;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PDClient.
 * The PDClient class communicates with the database by performing CRUD on
 * Client PO.
 */
@Repository
public final class PDClient extends PersistenceDelegate<Client> implements IPDClient {

    private IPDCustomer pdCustomer;
    private IPDDialogFlexFields pdDialogFlexFields;

   @Override
    public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList al = null;
        try {
            // "0 = 0" lets any criteria be appended with " AND " without checking whether a WHERE
            // clause already exists.
            String sqlStatement = "select C.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.NAME from CLIENT C where 0 = 0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                // Variables are bound only when a WHERE fragment was added. Otherwise the
                // statement has no placeholders.
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint for the list, not a row count.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);
                Client c = new Client(id);
                c.setCustomer(new Customer(rs.getLong(idx++)));
                c.setClientNumber(rs.getLong(idx++));
                c.setName(rs.getString(idx++));
                al.add(c);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


    @Override
    public Client getClientByID(long id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, id);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                // An empty result is turned into a NO_DATA_FOUND SQLException so that
                // ExceptionHandlerServer reports it as a missing record.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            return getClientFromRS(rs);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only if handle returns without throwing.
        return null;
    }

    /**
     * Reads the 24 client columns in select order, starting at index, and returns the next unread
     * column. The order must match getSQLSelectOneRecord exactly.
     */
    private int loadClientFromRS(ResultSet rs, Client client, int index) throws SQLException {
        client.setCustomer(new Customer(rs.getLong(index++)));
        client.setClientNumber(rs.getLong(index++));
        client.setLegacyCode(rs.getString(index++));
        client.setName(rs.getString(index++));
        client.setSearchName(rs.getString(index++));
        client.setFirstName(rs.getString(index++));
        client.setGender(rs.getByte(index++));
        client.setEmail(rs.getString(index++));
        client.setPhoneNumber(rs.getString(index++));
        client.setMobilePhoneNumber(rs.getString(index++));
        long id2 = rs.getLong(index++);
        // A null FLAG column means no flag. A Flag is built only for a real ID, because getLong
        // returns 0 for null.
        if (rs.wasNull()) {
            client.setFlag(null);
        } else {
            client.setFlag(new Flag(id2));
        }
        client.setFlagStartDate(rs.getDate(index++));
        client.setDateActive(rs.getDate(index++));
        client.setDateInactive(rs.getDate(index++));
        client.setRemark(rs.getString(index++));
        client.setClientType(rs.getInt(index++));
        client.setPresortNumber(rs.getInt(index++));
        client.setShortCountCode(rs.getString(index++));
        client.setPublicServiceNumber(rs.getString(index++));
        client.setAllowOneTimeCharge(rs.getInt(index++));
        client.setAllowRepair(rs.getInt(index++));
        client.setOneTimeCharge(rs.getInt(index++));
        client.setBudgetClient(rs.getInt(index++));
        client.setAdminNumber(rs.getString(index++));
        return index;
    }

    private int loadResidentFromRS(ResultSet rs, ClientResident cr, int index) throws SQLException {
        cr.setLabelName(rs.getString(index++));
        cr.setBirthDate(rs.getDate(index++));
        cr.setDeceseadDate(rs.getDate(index++));
        cr.setDepartmentRoom(new DepartmentRoom(rs.getLong(index++)));
        long id = rs.getLong(index++);
        // getLong gives 0 for SQL NULL, so wasNull decides between no category and a real ID.
        if (rs.wasNull()) {
            cr.setClientCategory(null);
        } else {
            cr.setClientCategory(new ClientCategory(id));
        }
        cr.setSystemUserID(rs.getLong(index++));
        cr.setTimestamp(rs.getTimestamp(index++));
        // A null column here throws NullPointerException. Any value other than "Y" counts as not
        // participating.
        cr.setLaundryServicesParticipant(rs.getString(index++).equals("Y"));
        cr.setNumberOfLocations(rs.getInt(index++));
        return index;
    }

    private int loadPrivatePersonFromRS(ResultSet rs, ClientPrivatePerson cpp, int index) throws SQLException {
        cpp.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
        long id = rs.getLong(index++);
        // A null delivery point column leaves the delivery point unset. The distribution point
        // above is always built, even from a null (0) ID.
        if (rs.wasNull()) {
            cpp.setDeliveryPoint(null);
        } else {
            cpp.setDeliveryPoint(new DeliveryPoint(id));
        }
        cpp.setSystemUserID(rs.getLong(index++));
        cpp.setTimestamp(rs.getTimestamp(index++));
        return index;
    }

    /**
     * Assumes loadClientFromRS has already run on this client, because the flag's presence decides
     * how many columns are consumed.
     */
    private int loadClientFKFromRS(ResultSet rs, Client client, int index) throws SQLException {
        if (client.getFlag() != null) {
            client.getFlag().setCode(rs.getString(index++));

            DescriptionObject flagDesc = new DescriptionObject();
            flagDesc.setLanguage(getSession().getCurrentLanguage());
            flagDesc.setDescription(rs.getString(index++));
            client.getFlag().addDescription(flagDesc);
        } else {
             // The flag code and description columns are always present in the row. When there is
             // no flag they are stepped over so that later readers stay aligned.
             index++;
             index++;
        }
        return index;
    }

    private int loadResidentFKFromRS(ResultSet rs, ClientResident cr, int index) throws SQLException {
        cr.getDepartmentRoom().setRoomNumber(rs.getString(index++));
        cr.getDepartmentRoom().setActive("Y".equals(rs.getString(index++)));
        cr.getDepartmentRoom().setDepartment(new Department(rs.getLong(index++)));
        cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(index++));
        cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(index++));
        if (cr.getClientCategory() != null) {
            cr.getClientCategory().setCategoryCode(rs.getString(index++));
            cr.getClientCategory().setDescription(rs.getString(index++));
        } else {
            // Two category columns are skipped when no category is set, which keeps the returned
            // index aligned with the fixed column layout.
            index++;
            index++;
        }
        return index;
    }

    /**
     * Creates the billing info on demand. Always consumes four columns: the category ID plus three
     * detail columns.
     */
    private int loadClientInvoiceCategoryInfoFromRS(ResultSet rs, Client cr, int index) throws SQLException {
        if (cr.getBillingInfo() == null) {
            cr.setBillingInfo(new ClientBillingInfo(cr.getID()));
        }
        long id = rs.getLong(index++);
        if (rs.wasNull()) {
            cr.getBillingInfo().setInvoiceCategory(null);
            // With no invoice category, its code, description and active columns are skipped so
            // the index still advances by four in total.
            index++;
            index++;
            index++;
        } else {
            cr.getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(id));
            cr.getBillingInfo().getInvoiceCategory().setCode(rs.getString(index++));
            cr.getBillingInfo().getInvoiceCategory().setDescription(rs.getString(index++));
            cr.getBillingInfo().getInvoiceCategory().setActive("Y".equals(rs.getString(index++)));
        }
        return index;
    }

    private int loadPrivatePersonFKFromRS(ResultSet rs, ClientPrivatePerson cpp, int index) throws SQLException {
        cpp.getDistributionPoint().setDistributionPointNumber(rs.getLong(index++));
        cpp.getDistributionPoint().setDescription(rs.getString(index++));
        if (cpp.getDeliveryPoint() != null) {
            cpp.getDeliveryPoint().setCode(rs.getString(index++));
            cpp.getDeliveryPoint().setDescription(rs.getString(index++));
        } else {
            // The delivery point code and description are skipped when there is no delivery point,
            // so the department columns that follow are read at the right position.
            index++;
            index++;
        }
        cpp.getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
        cpp.getDistributionPoint().getDepartment().setNumber(rs.getLong(index++));
        cpp.getDistributionPoint().getDepartment().setDescription(rs.getString(index++));
        return index;
    }

    private Client getClientFromRS(ResultSet rs) throws SQLException {
        Client client = null;
        long id = rs.getLong(1);
        rs.getLong(2);
        if (!rs.wasNull()) {
            client = new ClientResident(id);
        } else {
            id = rs.getLong(3);
            if (rs.wasNull()) {
                throw new RuntimeException("Inconsistent table CLIENT: no pair found in RESIDENT or PRIVATEPERSON; ID=" + id);
            }
            client = new ClientPrivatePerson(id);
        }
        // Columns 1-3 are CLIENT_ID, the resident link ID and the private person link ID. A
        // non-null column 2 makes a ClientResident. Otherwise column 3 must be non-null and makes
        // a ClientPrivatePerson, and its value becomes the ID. If both are null the row is
        // rejected with a RuntimeException.
        int index = 4; // columns 1-3 hold the client, resident and private person IDs
        // load the data members from the client
        index = loadClientFromRS(rs, client, index);
        // The row has a fixed layout, so the resident block always starts at column 28 whatever
        // loadClientFromRS returned. Client fields run from column 4 through 27: 24 columns.
        index = 28; // first resident column
        // load the data members from the resident
        if (client instanceof ClientResident) {
            ClientResident cr = (ClientResident) client;
            index = loadResidentFromRS(rs, cr, index);
        }
        // The private person block always starts at column 37. The resident block covers columns
        // 28 to 36 (9 columns), and it is skipped, not read, for private persons.
        index = 37; // first private person column
        // load the data members from the private person
        if (client instanceof ClientPrivatePerson) {
            ClientPrivatePerson cpp = (ClientPrivatePerson) client;
            index = loadPrivatePersonFromRS(rs, cpp, index);
        }
        return client;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, Client po) throws Exception {
        throw new UnsupportedOperationException("Call getClientByID instead !!!");
    }

    @Override
    public void loadDetails(Client po) throws ServerArchipelException {
        Client client = po;
        if (client instanceof ClientResident) {
            ClientResident cr = (ClientResident) client;
            genericLoadInfo(cr.getDepartmentRoom());
            genericLoadInfo(cr.getDepartmentRoom().getDepartment());
            if (cr.getClientCategory() != null) {
                genericLoadInfo(cr.getClientCategory());
            }
            // Contact persons are loaded only for residents, keyed by the client ID.
            cr.setAllContactPersons(genericLoadAll(cr.getID(), ClientContactPerson.class));
        }
        if (client instanceof ClientPrivatePerson) {
            ClientPrivatePerson cpp = (ClientPrivatePerson) client;
            genericLoadInfo(cpp.getDistributionPoint());
            genericLoadInfo(cpp.getDistributionPoint().getDepartment());
            if (cpp.getDeliveryPoint() != null) {
                genericLoadInfo(cpp.getDeliveryPoint());
                genericLoadInfo(cpp.getDeliveryPoint().getDeliveryAddress());
            }
        }

        //load now the ClientBillingInfo associated with this client
        client.setBillingInfo(new ClientBillingInfo(client.getID()));

        try {
            genericLoadInfo(client.getBillingInfo());
            genericLoadDetails(client.getBillingInfo());
        } catch (NoDataFoundException ndfe) {
            client.setBillingInfo(null);
        }
        //load all associated FinishingMethods of the client
        client.setAllFinishingMethods(genericLoadAll(client.getID(), ClientFinishingMethod.class));
        if (client.getFlag() != null) {
            genericLoadInfo(client.getFlag());
        }
        if (client.getCustomer() != null) {
            // Assumes pdCustomer has been injected. A null field here raises NullPointerException.
            client.getCustomer().setDefaultBU(pdCustomer.getCustomerDefalutBU(client.getCustomer().getID()));
        }
        if( hasFlexFields() ) {
            client.setAllDialogFlexFields(pdDialogFlexFields.loadAll(client.getID(), "Client") );
        }
        client.setAllClientProdFinishingMethods(genericLoadAll(client.getID(), ClientProdFinishingMethod.class));

    }

    @Override
    public long createInfo(Client obj) throws ServerArchipelException {
        // The CLIENT row is created first so that the subtype row can reuse its ID.
        long id = super.createInfo(obj);
        createLink(obj);
        return id;
    }

    @Override
    public void storeInfo(Client obj) throws ServerArchipelException {
        super.storeInfo(obj);
        storeLink(obj);
    }

    @Override
    public void remove(long id) throws ServerArchipelException {
        // The subtype link is removed before the CLIENT row, the reverse of creation order.
        removeLink(id);
        super.remove(id);
    }

    @Override
    public long create(PreparedStatement stmt, Client po, long sysUserID) throws Exception {
        // with basic record
        long id = createOrStore(stmt, po, sysUserID, true);

        // additional records
        PreparedStatement stmt1 = null;
        try {
            if (po instanceof ClientResident) {
                stmt1 = Transaction.getConnection().prepareStatement(getSQLInsertResident());
                createOrStoreResident(stmt1, po, sysUserID, true);
            }
            if (po instanceof ClientPrivatePerson) {
                stmt1 = Transaction.getConnection().prepareStatement(getSQLInsertPrivatePerson());
                createOrStorePrivatePerson(Transaction.getConnection(), stmt1, po, sysUserID, true);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // If the subtype insert fails and handle does not throw, the base row's ID is still
            // returned.
            return id;
        } finally {
            if (stmt1 != null) {
                stmt1.close();
            }
        }
        return id;
    }

    @Override
    public void store(PreparedStatement stmt, Client po, long sysUserID) throws Exception {
        // with basic record
        createOrStore(stmt, po, sysUserID, false);

        // additional records
        PreparedStatement stmt1 = null;
        try {
            if (po instanceof ClientResident) {
                stmt1 = Transaction.getConnection().prepareStatement(getSQLUpdateResident());
                createOrStoreResident(stmt1, po, sysUserID, false);
            }
            if (po instanceof ClientPrivatePerson) {
                stmt1 = Transaction.getConnection().prepareStatement(getSQLUpdatePrivatePerson());
                createOrStorePrivatePerson(Transaction.getConnection(), stmt1, po, sysUserID, false);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            if (stmt1 != null) {
                stmt1.close();
            }
        }
    }
    
    /* Either creates a new record in the database or update an existing record,
     * depending on the value of createOperation.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        long id = 0;
        int index = 1;
        Client client = (Client) po;
        if (createOperation) {
            try {
                // Any failure to get the next ID is reported as an SQLException with the localized
                // message, and the original cause is dropped.
                id = getTableNextID(Transaction.getConnection(), "CLIENT");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            client.setID(id);
            stmt.setLong(1, client.getID());
            index++;
        }
        // The timestamp is set on the object before binding, so the same value is stored and kept
        // in memory.
        client.setTimestamp(new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, client.getCustomer().getID());
        stmt.setLong(index++, client.getClientNumber());
        stmt.setString(index++, client.getLegacyCode());
        stmt.setString(index++, client.getName());
        stmt.setString(index++, client.getSearchName());
        stmt.setString(index++, client.getFirstName());
        stmt.setByte(index++, client.getGender());
        stmt.setString(index++, client.getEmail());
        stmt.setString(index++, client.getPhoneNumber());
        stmt.setString(index++, client.getMobilePhoneNumber());
        // setNull takes the same slot as setLong, so index is advanced once below for both
        // branches.
        if (client.getFlag() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, client.getFlag().getID());
        }
        index++;
        stmt.setDate(index++, client.getFlagStartDate());
        stmt.setDate(index++, client.getDateActive());
        stmt.setDate(index++, client.getDateInactive());
        stmt.setString(index++, client.getRemark());
        stmt.setInt(index++, client.getClientType());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, client.getTimestamp());
        stmt.setInt(index++, client.getPresortNumber());
        stmt.setString(index++, client.getShortCountCode());
        stmt.setString(index++, client.getPublicServiceNumber());
        // Binding order differs from the read order in loadClientFromRS: budget client comes here
        // before the one-time charge fields. It must follow the INSERT and UPDATE column order,
        // not the select order.
        stmt.setInt(index++, client.getBudgetClient());

        stmt.setInt(index++, client.getAllowOneTimeCharge());
        stmt.setInt(index++, client.getAllowRepair());
        stmt.setInt(index++, client.getOneTimeCharge());
        stmt.setString(index++, client.getAdminNumber());

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /* Either creates a new record in the database or update an existing record,
     * depending on the value of createOperation.
     */
    private long createOrStoreResident(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        int index = 1;
        ClientResident clientresident = (ClientResident) po;
        if (createOperation) {
            stmt.setLong(1, clientresident.getID());
            index++;
        }
        stmt.setString(index++, clientresident.getLabelName());
        stmt.setDate(index++, clientresident.getBirthDate());
        stmt.setDate(index++, clientresident.getDeceseadDate());
        stmt.setLong(index++, clientresident.getDepartmentRoom().getID());
        if( clientresident.getClientCategory() == null ) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientresident.getClientCategory().getID());
        }
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, clientresident.getTimestamp());
        // The participant flag is stored as "Y" or "N", which matches the "Y" check on read.
        if (clientresident.isLaundryServicesParticipant()) {
            stmt.setString(index++, "Y");
        } else {
            stmt.setString(index++, "N");
        }
        stmt.setInt(index++, clientresident.getNumberOfLocations());
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return clientresident.getID();
    }

    /* Either creates a new record in the database or update an existing record,
     * depending on the value of createOperation.
     */
    private long createOrStorePrivatePerson(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        int index = 1;
        ClientPrivatePerson clientprivateperson = (ClientPrivatePerson) po;
        if (createOperation) {
            stmt.setLong(1, clientprivateperson.getID());
            index++;
        }
        stmt.setLong(index++, clientprivateperson.getDistributionPoint().getID());
        if (clientprivateperson.getDeliveryPoint() != null) {
            stmt.setLong(index++, clientprivateperson.getDeliveryPoint().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }

        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, clientprivateperson.getTimestamp());
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return clientprivateperson.getID();
    }

    @Override
    public PersistentObject getMinClient(long customer_id) throws ServerArchipelException {
        return getMinMaxClient(true, customer_id);
    }

    @Override
    public PersistentObject getMaxClient(long customer_id) throws ServerArchipelException {
        return getMinMaxClient(false, customer_id);
    }

     /**
      * Finds the client with the lowest or highest CLIENTNUMBER. A customerID of -1 searches all
      * customers. Otherwise both the subquery and the outer query are limited to that customer, so
      * a number shared across customers cannot return another customer's client. If numbers are
      * duplicated within the scope, the first returned row is used.
      */
     public Client getMinMaxClient(boolean min, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        try {
            String sqlStatement = "select CLIENT.CLIENT_ID from CLIENT where CLIENTNUMBER = ";
            String sqlAddit = "";
            if (min) {
                sqlAddit = "select min(CLIENT.CLIENTNUMBER) ";
            } else {
                sqlAddit = "select max(CLIENT.CLIENTNUMBER) ";
            }
            String sqlWhere2 = "";
            String sqlTables = "from CLIENT ";
            String sqlWhere = null;
            if (customerID != -1) {
                sqlWhere = "where ";
                sqlWhere = sqlWhere.concat(" CLIENT.CUSTOMER_ID = ? ");
                sqlWhere2 = sqlWhere2.concat(" and CUSTOMER_ID = ? ");
            }
            if (sqlWhere != null) {
                sqlStatement = sqlStatement + "(" + sqlAddit + sqlTables + sqlWhere + ")" + sqlWhere2;
            } else {
                sqlStatement = sqlStatement + "(" + sqlAddit + sqlTables + ")";
            }
            stmt = con.prepareStatement(sqlStatement);
            if (customerID != -1) {
                stmt.setLong(idx++, customerID);
                // The same customer ID fills both placeholders, one in the subquery and one in the
                // outer WHERE.
                stmt.setLong(idx++, customerID);
            }
            int i = 1;
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // No clients in scope (an aggregate yields NULL) means no matching row, which is
                // reported as no data.
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
            long id = rs.getLong(1);
            Client client = getClientByID(id);
            return client;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }
     
    @Override
     public long getClientSameShortCountCode(long customerID, long clientID, String shortCountCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select cl.clientnumber\n"
                    + "from client cl\n"
                    + "where cl.client_id <> ? \n"
                    + "and cl.customer_id =  ? \n"
                    + "and cl.shortcountcode = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            stmt.setLong(index++, clientID);
            stmt.setLong(index++, customerID);
            stmt.setString(index++, shortCountCode);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }
}
