package obvatia.dal.pwb;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.bl.pwb.ClientResident;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.exceptions.DelPointAlreadyExistsException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClient extends PersistenceDelegate<Client> implements IPDClient {

    private IPDDeliveryPoint pdDeliveryPoint;
    private IPDDialogFlexFields pdDialogFlexFields;

    @Override
    public long getMaxClientNumber(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // Only the result set and statement are closed in finally; the connection belongs to the
        // current Transaction and stays open for later statements in it.
        ResultSet rs = null;
        try {
            String sqlStatement = "select max(clientnumber) from client where customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            // An aggregate without GROUP BY always yields exactly one row, so next() is not
            // checked; when the customer has no clients, max() is NULL and getLong returns 0.
            rs.next();
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // In case of an exception return 0
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * All joins are outer joins so every client row appears whether it is a resident, a private
     * person or neither; the CR and CPP CLIENT_ID columns are NULL for the type a client is not.
     */
    private static String getSQLSelectAll() {
        return "select C.CLIENT_ID, CR.CLIENT_ID, CPP.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.LEGACYCODE, C.NAME, " +
                "C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, C.PHONENUMBER, C.MOBILEPHONENUMBER, C.FLAG_ID, " +
                "C.FLAGSTARTDATE, C.DATEACTIVE, C.DATEINACTIVE, C.REMARK, C.presortnumber, c.budgetclient, " +
                "C.ADMINNUMBER, CR.LABELNAME, CR.BIRTHDATE, CR.DECEASEDDATE, CR.DEPARTMENTROOM_ID, " +
                "CR.CLIENTCATEGORY_ID, CR.SYSTEMUSER_ID, CR.TIMESTAMP, CPP.DISTRIBUTIONPOINT_ID, " +
                "CPP.DELIVERYPOINT_ID, CPP.SYSTEMUSER_ID, CPP.TIMESTAMP, F.CODE, DR.ROOMNUMBER, " +
                "DR.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, " +
                "CC.CATEGORYCODE, CC.DESCRIPTION, " +
                "DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DELP.CODE, DELP.DESCRIPTION " +
                "from CLIENT C left outer join " +
                "(CLIENTRESIDENT CR left outer join (DEPARTMENTROOM DR left outer join " +
                "DEPARTMENT DEP on DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID) on " +
                "CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID " +
                "left outer join CLIENTCATEGORY CC on CR.CLIENTCATEGORY_ID = CC.CLIENTCATEGORY_ID) on " +
                "C.CLIENT_ID = CR.CLIENT_ID " +
                "left outer join (CLIENTPRIVATEPERSON CPP left outer join " +
                "DISTRIBUTIONPOINT DIP on CPP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                "left outer join DELIVERYPOINT DELP on CPP.DELIVERYPOINT_ID = DELP.DELIVERYPOINT_ID) on " +
                "C.CLIENT_ID = CPP.CLIENT_ID left outer join FLAG F on C.FLAG_ID = F.FLAG_ID " +
                "where 0 = 0";	// always true
    }

    /**
     * Inner joins here restrict the result to private persons that have a distribution point with
     * a department and a billing info row; a client missing any of these is not returned.
     */
    private static String getSQLSelectAllPrivatePersons() {
        return "select C.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.LEGACYCODE, C.NAME, " +
                "C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, C.PHONENUMBER, C.MOBILEPHONENUMBER, C.FLAG_ID, " +
                "C.FLAGSTARTDATE, C.DATEACTIVE, C.DATEINACTIVE, C.REMARK, C.CLIENTTYPE, C.presortnumber," +
                "C.SHORTCOUNTCODE, C.PUBLICSERVICENUMBER, C.ALLOWONETIMECHARGE, C.ALLOWREPAIR, C.ONETIMECHARGED, C.budgetclient, " +
                "C.ADMINNUMBER, CPP.DISTRIBUTIONPOINT_ID, CPP.DELIVERYPOINT_ID, CPP.SYSTEMUSER_ID, CPP.TIMESTAMP, F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("F.FLAG_ID", "FLAG") +
                ", DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DELP.CODE, DELP.DESCRIPTION, " +
                "DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION " +
                ", CB.CLIENTINVOICECATEGORY_ID, CIC.CODE, CIC.DESCRIPTION, CIC.ACTIVE " +
                "from CLIENT C left outer join FLAG F on C.FLAG_ID = F.FLAG_ID, " +
                "CLIENTPRIVATEPERSON CPP left outer join " +
                "DELIVERYPOINT DELP on CPP.DELIVERYPOINT_ID = DELP.DELIVERYPOINT_ID, " +
                "DISTRIBUTIONPOINT DIP, DEPARTMENT DEP " +
                ", CLIENTBILLINGINFO CB LEFT OUTER JOIN CLIENTINVOICECATEGORY CIC ON " +
                "                     CIC.CLIENTINVOICECATEGORY_ID = CB.CLIENTINVOICECATEGORY_ID" +
                " where C.CLIENT_ID = CPP.CLIENT_ID and CPP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                "and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID" +
                " AND CB.CLIENT_ID = C.CLIENT_ID ";
    }

    /**
     * Inner joins restrict the result to residents with a department room, a department and a
     * billing info row; the invoice category stays optional.
     */
    private static String getSQLSelectAllResidents() {
        return "select C.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.LEGACYCODE, C.NAME, " +
                "C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, C.PHONENUMBER, C.MOBILEPHONENUMBER, C.FLAG_ID, " +
                "C.FLAGSTARTDATE, C.DATEACTIVE, C.DATEINACTIVE, C.REMARK, C.CLIENTTYPE, C.presortnumber, " +
                "C.SHORTCOUNTCODE, C.PUBLICSERVICENUMBER, C.ALLOWONETIMECHARGE, C.ALLOWREPAIR, C.ONETIMECHARGED, C.budgetclient," +
                "C.ADMINNUMBER, CR.LABELNAME, CR.BIRTHDATE, CR.DECEASEDDATE, CR.DEPARTMENTROOM_ID, " +
                "CR.CLIENTCATEGORY_ID, CR.SYSTEMUSER_ID, CR.TIMESTAMP, CR.LAUNDRYSERVICESPARTICIPANT, CR.NUMBEROFLOCATIONS, F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("F.FLAG_ID", "FLAG") +
                ", DR.ROOMNUMBER,DR.ACTIVE, DR.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, "
                + "DEP.DESCRIPTION, CC.CATEGORYCODE, CC.DESCRIPTION " +
                " , CB.CLIENTINVOICECATEGORY_ID, CIC.CODE, CIC.DESCRIPTION,CIC.ACTIVE "
                + "from CLIENT C left outer join FLAG F on C.FLAG_ID = F.FLAG_ID, " +
                "CLIENTRESIDENT CR left outer join " +
                "CLIENTCATEGORY CC on CR.CLIENTCATEGORY_ID = CC.CLIENTCATEGORY_ID, DEPARTMENTROOM DR, " +
                "DEPARTMENT DEP " +
                ", CLIENTBILLINGINFO CB LEFT OUTER JOIN CLIENTINVOICECATEGORY CIC ON " +
                "                     CIC.CLIENTINVOICECATEGORY_ID = CB.CLIENTINVOICECATEGORY_ID" +
                " where C.CLIENT_ID = CR.CLIENT_ID and CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID " +
                "and DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID" +
                " AND CB.CLIENT_ID = C.CLIENT_ID ";
    }

    /**
     * Uses the same FROM and WHERE as the resident select so the count matches the number of rows
     * that query returns before any added filter.
     */
    private static String getSQLSelectAllResidentsCountOnly() {
        // The empty string adds no space, so "from" follows the closing parenthesis directly; SQL
        // accepts this.
        return "select count(C.CLIENT_ID)" + ""
                + "from CLIENT C left outer join FLAG F on C.FLAG_ID = F.FLAG_ID, " +
                "CLIENTRESIDENT CR left outer join " +
                "CLIENTCATEGORY CC on CR.CLIENTCATEGORY_ID = CC.CLIENTCATEGORY_ID, DEPARTMENTROOM DR, " +
                "DEPARTMENT DEP " +
                ", CLIENTBILLINGINFO CB LEFT OUTER JOIN CLIENTINVOICECATEGORY CIC ON " +
                "                     CIC.CLIENTINVOICECATEGORY_ID = CB.CLIENTINVOICECATEGORY_ID" +
                " where C.CLIENT_ID = CR.CLIENT_ID and CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID " +
                "and DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID" +
                " AND CB.CLIENT_ID = C.CLIENT_ID ";
    }

    /**
     * The CR and CPP CLIENT_ID columns show which subtype row exists for this client; both are
     * NULL for a plain client.
     */
    private static String getSQLSelectOneRecord() {
        return "select C.CLIENT_ID, CR.CLIENT_ID, CPP.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, " +
                "C.LEGACYCODE, C.NAME, C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, " +
                "C.PHONENUMBER, C.MOBILEPHONENUMBER, C.FLAG_ID, C.FLAGSTARTDATE, C.DATEACTIVE, " +
                " C.DATEINACTIVE, C.REMARK, C.CLIENTTYPE, C.presortnumber, C.SHORTCOUNTCODE, C.PUBLICSERVICENUMBER, " +
                "C.ALLOWONETIMECHARGE, C.ALLOWREPAIR, C.ONETIMECHARGED, C.budgetclient," +
                "C.ADMINNUMBER, CR.LABELNAME, CR.BIRTHDATE, CR.DECEASEDDATE, CR.DEPARTMENTROOM_ID, CR.CLIENTCATEGORY_ID, " +
                "CR.SYSTEMUSER_ID, C.TIMESTAMP,  CR.LAUNDRYSERVICESPARTICIPANT, CR.NUMBEROFLOCATIONS, " +
                "CPP.DISTRIBUTIONPOINT_ID, CPP.DELIVERYPOINT_ID, CPP.SYSTEMUSER_ID, C.TIMESTAMP " +
                "from CLIENT C left outer join CLIENTRESIDENT CR on C.CLIENT_ID = CR.CLIENT_ID " +
                "left outer join CLIENTPRIVATEPERSON CPP on C.CLIENT_ID = CPP.CLIENT_ID " +
                "where C.CLIENT_ID = ?";
    }

    private static String getSQLInsert() {
        final String sqlInsert = "insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, LEGACYCODE, NAME, " +
                "SEARCHNAME, FIRSTNAME, GENDER, EMAIL, PHONENUMBER, MOBILEPHONENUMBER, " +
                "FLAG_ID, FLAGSTARTDATE, DATEACTIVE, DATEINACTIVE, REMARK, " +
                "CLIENTTYPE, SYSTEMUSER_ID, TIMESTAMP, presortnumber, SHORTCOUNTCODE, PUBLICSERVICENUMBER, budgetclient, " +
                "ALLOWONETIMECHARGE, ALLOWREPAIR, ONETIMECHARGED, ADMINNUMBER) values ( " + getParams(27) + " )";
        return sqlInsert;
    }

    private static String getSQLUpdate() {
        return "update CLIENT set CUSTOMER_ID = ?, CLIENTNUMBER = ?, LEGACYCODE = ?, NAME = ?, " +
                "SEARCHNAME = ?, FIRSTNAME = ?, GENDER = ?, EMAIL = ?, PHONENUMBER = ?, " +
                "MOBILEPHONENUMBER = ?, FLAG_ID = ?, FLAGSTARTDATE = ?, DATEACTIVE = ?, " +
                "DATEINACTIVE = ?, REMARK = ?, " +
                "CLIENTTYPE = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ?, presortnumber = ?, " +
                "SHORTCOUNTCODE = ?, PUBLICSERVICENUMBER = ?, budgetclient = ?, ALLOWONETIMECHARGE = ?, ALLOWREPAIR = ?, ONETIMECHARGED = ?, " +
                "ADMINNUMBER = ?  " +
                "where CLIENT_ID = ? ";
    }

    private static String getSQLInsertResident() {
        final String sqlInsertRec = "insert into CLIENTRESIDENT (CLIENT_ID, LABELNAME, BIRTHDATE, " +
                "DECEASEDDATE, DEPARTMENTROOM_ID, CLIENTCATEGORY_ID, SYSTEMUSER_ID, TIMESTAMP, LAUNDRYSERVICESPARTICIPANT, NUMBEROFLOCATIONS " +
                ") values ( " + getParams(10) + " )";
        return sqlInsertRec;
    }

    private static String getSQLUpdateResident() {
        return "update CLIENTRESIDENT set LABELNAME = ?, BIRTHDATE = ?, DECEASEDDATE = ?, " +
                "DEPARTMENTROOM_ID = ?, CLIENTCATEGORY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                ", LAUNDRYSERVICESPARTICIPANT = ?, NUMBEROFLOCATIONS = ? " +
                "where CLIENT_ID = ? ";
    }

    private static String getSQLInsertPrivatePerson() {
        final String sqlInsertRec = "insert into CLIENTPRIVATEPERSON (CLIENT_ID, DISTRIBUTIONPOINT_ID, " +
                "DELIVERYPOINT_ID, SYSTEMUSER_ID, TIMESTAMP " +
                ") values ( " + getParams(5) + " )";
        return sqlInsertRec;
    }

    private static String getSQLUpdatePrivatePerson() {
        return "update CLIENTPRIVATEPERSON set DISTRIBUTIONPOINT_ID = ?, " +
                "DELIVERYPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
                "where CLIENT_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from CLIENT where CLIENT_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Selecting with "for update" locks the client row for the rest of the transaction, so the
        // returned user and timestamp can be compared before writing without another session
        // changing them in between.
        return "select SYSTEMUSER_ID, TIMESTAMP from CLIENT where CLIENT_ID = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("customer"))
            return "C.CUSTOMER_ID";
        if (property.equals("client_ID"))
            return "C.CLIENT_ID";
        if (property.equals("clientNumber"))
            return "C.CLIENTNUMBER";
        if (property.equals("searchName"))
            return "C.SEARCHNAME";
        if (property.equals("name"))
            return "C.NAME";
        if (property.equals("adminNumber"))
            return "C.ADMINNUMBER";
        if (property.equals("departmentRoomNo"))
            return "DR.ROOMNUMBER";
        if (property.equals("crdepartment"))
            return "DR.DEPARTMENT_ID";
        if (property.equals("cppdepartment"))
            return "DIP.DEPARTMENT_ID";
        if (property.equals("departmentRoom"))
            return "DR.DEPARTMENTROOM_ID";
        if (property.equals("dateActive"))
            return "C.DATEACTIVE";
        if (property.equals("dateInactive"))
            return "C.DATEINACTIVE";
        if (property.equals("legacyCode"))
            return "C.LEGACYCODE";
        if (property.equals("firstName"))
            return "C.FIRSTNAME";
        if (property.equals("gender"))
            return "C.GENDER";
        if (property.equals("email"))
            return "C.EMAIL";
        if (property.equals("phoneNumber"))
            return "C.PHONENUMBER";
        if (property.equals("mobilePhoneNumber"))
            return "C.MOBILEPHONENUMBER";
        if (property.equals("flagStartDate"))
            return "C.FLAGSTARTDATE";
        if (property.equals("remark"))
            return "C.REMARK";
        if (property.equals("flag.code"))
            return "F.CODE";
        if (property.equals("presortNumber"))
            return "C.PRESORTNUMBER";
        // This name is returned unchanged rather than as a column, so the caller has to handle it
        // itself.
        if (property.equals("residentsWithNoStops"))
            return "residentsWithNoStops";
        // The SRCH_ names use other table aliases (cl, c, dr, ccp, a, cat, ih) than the selects in
        // this class, so they only fit queries that define those aliases.
        if (property.equals("SRCH_SEARCHNAME"))
            return "cl.searchname";
        if (property.equals("SRCH_CLIENTNUMBER"))
            return "cl.clientnumber";
        if (property.equals("SRCH_CLIENTNAME"))
            return "cl.name";
        if (property.equals("SRCH_ADMINNUMBER"))
            return "c.adminnumber";
        if (property.equals("SRCH_ROOMNUMBER"))
            return "dr.roomnumber";
        if (property.equals("SRCH_CONTACTPERSON_NAME"))
            return "ccp.name";
        if (property.equals("SRCH_CONTACTPERSON_ZIPCODE"))
            return "a.zipcode";
        if (property.equals("SRCH_CONTACTPERSON_PHONE"))
            return "ccp.phone";
        if (property.equals("SRCH_INVOICECATEGORY"))
            return "cat.categorycode";
        if (property.equals("SRCH_INVOICE_NUMBER"))
            return "ih.invoicenumber";
        // Returns an empty string rather than a column for this property.
        if (property.equals("calledForMoveClientItem"))
            return "";
        if (property.equals("clientType"))
            return "c.clienttype";
        if (property.equals("departmentroom_id")) {
            return "DR.DEPARTMENTROOM_ID";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    protected void actionsAfterCreatePO(Client obj) throws ServerArchipelException {
        Client c = obj;
        // Contact persons are stored only for residents; private persons have none in this step.
        if (obj instanceof ClientResident) {
            ClientResident cr = (ClientResident) obj;
            genericStoreAll(cr.getID(), cr.getAllContactPersons());
        }

        genericStoreAll(c.getID(), c.getAllFinishingMethods());

        // Billing info shares its primary key with the client, so its ID must be set from the
        // client's newly assigned ID before genericCreate.
        c.getBillingInfo().setID(obj.getID());
        genericCreate(c.getBillingInfo());

        // Rent adjustments are stored here with their class given explicitly; the store path calls
        // the overload without it.
        genericStoreAll(c.getID(), c.getAllClientRentAdjustments(), ClientRentAdjustment.class);

        genericStoreAll(c.getID(), c.getAllNoBudgetClients());

        // Flex fields are replaced wholesale: all stored rows for this client and the "Client"
        // dialog are removed, then every field in the list is inserted again.
        if (hasFlexFields() && obj.getAllDialogFlexFields() != null) {
            long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Client");
            pdDialogFlexFields.removeAllDialogFlexFields(obj.getID(), dialogID);

            Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator();
            // assign dialog and entity ID, mark for insert
            while (it.hasNext()) {
                DialogFlexFields dff = it.next();
                dff.setDialog(new Dialogs(dialogID));
                dff.setEntityID(obj.getID());
                // The 'I' flag makes genericStoreAll insert each field, which is needed because
                // the old rows were just deleted.
                dff.setDbFlag('I');
            }

            genericStoreAll(obj.getID(), obj.getAllDialogFlexFields());
        }
        genericStoreAll(c.getID(), c.getAllClientProdFinishingMethods());
    }

    @Override
    protected void actionsBeforeCreatePO(Client obj) throws ServerArchipelException {
        if (obj instanceof ClientPrivatePerson) {
            ClientPrivatePerson cpp = (ClientPrivatePerson) obj;
            try {
                if (null != cpp.getDeliveryPoint()) {
                    // A delivery point code is looked up per customer; a positive ID means the
                    // point already exists and is reused instead of inserted again.
                    long dpID = pdDeliveryPoint.existsDeliveryPoint(cpp.getCustomer().getID(), cpp.getDeliveryPoint().getCode());
                    // If location exists, save the deliveryaddress and use the IDs of the existing component.
                    if (dpID > 0) {
                        cpp.getDeliveryPoint().setCustomer(cpp.getCustomer());
                        cpp.getDeliveryPoint().getDeliveryAddress().setID(genericCreate(cpp.getDeliveryPoint().getDeliveryAddress()));
                        cpp.getDeliveryPoint().setID(dpID);

                    } else {
                        cpp.getDeliveryPoint().setCustomer(cpp.getCustomer());
                        cpp.getDeliveryPoint().getDeliveryAddress().setID(genericCreate(cpp.getDeliveryPoint().getDeliveryAddress()));
                        cpp.getDeliveryPoint().setID(genericCreate(cpp.getDeliveryPoint()));
                    }

                }
            } catch (DelPointAlreadyExistsException dpe) {

                throw new DelPointAlreadyExistsException(getResourceBundle().getString("msgPrivatePerson1") + " " + cpp.getClientNumber() + " " + getResourceBundle().getString("msgPrivatePerson2") + " " + getResourceBundle().getString("msgPrivatePerson3"), dpe.getOriginalMessage());
            }
        }
    }

    @Override
    protected void actionsAfterStorePO(Client obj) throws ServerArchipelException {
        Client c = obj;
        if (obj instanceof ClientResident) {
            ClientResident cr = (ClientResident) obj;
            genericStoreAll(cr.getID(), cr.getAllContactPersons());
        }

        // An ID of -1 marks billing info that has not been stored yet; it then gets the client's
        // ID and is inserted, otherwise the existing row is updated.
        if (obj.getBillingInfo().getID() == -1) {
            obj.getBillingInfo().setID(obj.getID());
            genericCreate(obj.getBillingInfo());
        } else {
            genericStore(obj.getBillingInfo());
        }

        genericStoreAll(c.getID(), c.getAllClientRentAdjustments());
        genericStoreAll(c.getID(), c.getAllNoBudgetClients());

        // Unlike the create path, an empty flex field list skips the delete here, so existing flex
        // fields stay in place when none are sent.
        if (hasFlexFields() && c.getAllDialogFlexFields() != null && c.getAllDialogFlexFields().size() > 0) {
            long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Client");
            pdDialogFlexFields.removeAllDialogFlexFields(c.getID(), dialogID);

            Iterator<DialogFlexFields> it = c.getAllDialogFlexFields().iterator();
            // assign dialog and entity ID, mark for insert

            while (it.hasNext()) {
                DialogFlexFields dff = it.next();
                dff.setDialog(new Dialogs(dialogID));
                dff.setEntityID(c.getID());
                dff.setDbFlag('I');
            }

            genericStoreAll(c.getID(), c.getAllDialogFlexFields());
        }
        genericStoreAll(c.getID(), c.getAllClientProdFinishingMethods());
    }

}
