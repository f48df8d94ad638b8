/*
 * Stores and queries garment dispenser transactions in the GDTRANSACTION table and changes their
 * status in batches. The constructor fills the inherited CREATE, STORE, LOAD, REMOVE and
 * LOCK_AND_GET_UPD_INFO SQL strings. loadInfo and createOrStore read and bind their columns in
 * exactly that order. The other methods select transactions by criteria, by export interface type
 * or by status. They move rows between GD status codes such as 10, 11, 20, 30, 40, 50 and 60, each
 * resolved to an ID through AppServer.getStatusID. They also create new rows from flagged product
 * sizes and from packing note scans. Every statement runs on the connection from
 * Transaction.getConnection(), and SQL and I/O failures are passed to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.scan.IPDScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository that binds GDTransaction objects to GDTRANSACTION rows. The class is final,
 * and its column layout must stay aligned between the SQL strings built in the constructor and the
 * index-based binding and reading code below.
 */
@Repository
public final class PDGDTransaction extends PersistenceDelegate<GDTransaction> implements IPDGDTransaction {

    /**
     * Used only by createGDTransactionsForProductSizes to list the garment dispensers linked with
     * an active PLPC of a product.
     */
    private IPDGarmentDispenser pdGarmentDispenser;
    /**
     * Used only by createGDTransactionsForProductSizes to find the processing business unit for
     * each dispenser's customer and the product.
     */
    private IPDCustomerActivities pdCustomerActivities;
    /**
     * Used only by createGDTransactionSendToGD to fetch the scans recorded under a packing note
     * number.
     */
    IPDScan pdScan;

    /**
     * Builds the single-row SQL strings used by the inherited create, store, load, remove and lock
     * paths. Adding or moving a column here means changing createOrStore and loadInfo in the same
     * order, or values land in the wrong columns.
     */
    public PDGDTransaction() {
        // The 44 placeholders are the new ID followed by the 43 data columns, in the order
        // createOrStore binds them when createOperation is true.
        CREATE = "insert into GDTRANSACTION (gdtransaction_id, customer_link_id, gdtransctiontype, creationdate, exportdate, acceptdate "
                + "	, status_id, garmentdispensercode, wearernumber, wearername, wearerdateactive, departmentnumber "
                + "	, cardnumber, sex, functioncode, wearerdateinactive, primaryid, lastissuedate "
                + "	, productcode, sizecode, gradecode, numberofwashings, businessunit_id, systemuser_id "
                + "	, timestamp, changesperweek, personalizeditem, credit, wearerfirstname, dummyforpool, secondaryid,old_adminnumber,old_gdcode,adminnr,producttransactiondate, productdescription, costcentercode, customerowned, priority, garmentdispensermessage_id, fieldindex, remark, batchnumber, batchdate) values (" + getParams(44) + ")";
        // The 43 SET columns follow the same order as CREATE without the ID, and the ID is bound
        // last as the 44th placeholder for the WHERE clause, so createOrStore can share one
        // binding sequence for both statements.
        STORE = "update GDTRANSACTION set customer_link_id = ?, gdtransctiontype = ?, creationdate = ?, exportdate = ?, "
                + " 	acceptdate = ?, status_id = ?, garmentdispensercode = ?, wearernumber = ?, wearername = ?, wearerdateactive = ?, "
                + " 	departmentnumber = ?, cardnumber = ?, sex = ?, functioncode = ?, wearerdateinactive = ?, primaryid = ?, "
                + " 	lastissuedate = ?, productcode = ?, sizecode = ?, gradecode = ?, numberofwashings = ?, businessunit_id = ?, "
                + " 	systemuser_id = ?, timestamp = ?, changesperweek = ?, personalizeditem = ?, credit = ?, wearerfirstname = ?, "
                + " 	dummyforpool = ?, secondaryid = ?,  "
                + "         old_adminnumber = ?, old_gdcode = ?, "
                + "         adminnr= ?, "
                + "         producttransactiondate = ?, productdescription = ?, costcentercode = ?, customerowned = ?, priority = ?, garmentdispensermessage_id = ?, fieldindex = ?,  remark = ?, batchnumber = ?, batchdate = ? where gdtransaction_id = ? ";
        // loadInfo reads these columns by position starting at column 2. Here remark comes before
        // batchnumber and batchdate, whereas getCollection selects REMARK as its last column.
        LOAD = "select gdtransaction_id, customer_link_id, gdtransctiontype, creationdate, exportdate, acceptdate "
                + "	, status_id, garmentdispensercode, wearernumber, wearername, wearerdateactive, departmentnumber "
                + "	, cardnumber, sex, functioncode, wearerdateinactive, primaryid, lastissuedate "
                + "	, productcode, sizecode, gradecode, numberofwashings, businessunit_id, systemuser_id "
                + "	, timestamp, changesperweek, personalizeditem, credit, wearerfirstname, dummyforpool, secondaryid,  "
                + " old_adminnumber,old_gdcode  , "
                + "	adminnr, "
                + "	producttransactiondate, productdescription,costcentercode, customerowned, priority, "
                + "	garmentdispensermessage_id, fieldindex, remark, batchnumber, batchdate from GDTRANSACTION "
                + "where gdtransaction_id = ? ";
        REMOVE = "delete from GDTRANSACTION where gdtransaction_id = ? ";
        // FOR UPDATE locks the selected row until the surrounding database transaction ends, and
        // returns the last writing system user and write time.
        LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from GDTRANSACTION where gdtransaction_id = ?  "
                + "for update";
    }

    /**
     * Selects the transactions matching the given selection criteria.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con;
        // The connection belongs to the current Transaction, so only the result set and statement
        // are closed in the finally block below.
        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        ArrayList possibleStatuses = null;
        ArrayList statusANDpriority = null;
        // Collects the status code and priority values in the same order as their placeholders are
        // written into the SQL, so they can be bound right after the language ID.
        ArrayList statusANDpriorityValues = new ArrayList();
        try {
            // special processing for possibleStatuses
            SelectionCriteria.ConditionObject co = sc.getConditionForField("possibleStatuses");
            // possibleStatuses is not a real column, so it is taken out of the caller's criteria
            // before getSQLWhere builds the ordinary conditions. This changes the
            // SelectionCriteria object passed in. A null or empty list means no status filter.
            if (co != null) {
                possibleStatuses = (ArrayList) co.value;
                sc.removeCondition(co);
                if (possibleStatuses != null) {
                    if (possibleStatuses.size() == 0) {
                        possibleStatuses = null;
                    }
                }
            }

            // statusANDpriority is handled like possibleStatuses: it is removed from sc, and an
            // empty list counts as no filter.
            co = sc.getConditionForField("statusANDpriority");
            if (co != null) {
                statusANDpriority = (ArrayList) co.value;
                sc.removeCondition(co);
                if (statusANDpriority != null) {
                    if (statusANDpriority.size() == 0) {
                        statusANDpriority = null;
                    }
                }

            }
            // The column positions in this SELECT are the indexes read in the loop below: 8 is the
            // status code, 9 the status description from the language subselect, 27 to 29 the
            // timestamp and business unit code and description, and REMARK is last at 48.
            String sqlStatement = "SELECT "
                    + " A.GDTRANSACTION_ID, A.CUSTOMER_LINK_ID, A.GDTRANSCTIONTYPE, A.CREATIONDATE, A.EXPORTDATE, A.ACCEPTDATE, A.STATUS_ID, S.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS") + ", A.GARMENTDISPENSERCODE, A.WEARERNUMBER, A.WEARERNAME, A.WEARERDATEACTIVE, A.WEARERDATEINACTIVE, A.DEPARTMENTNUMBER, A.CARDNUMBER, A.SEX, A.FUNCTIONCODE, A.PRIMARYID, A.LASTISSUEDATE, A.PRODUCTCODE, A.SIZECODE, A.GRADECODE, A.NUMBEROFWASHINGS, A.BUSINESSUNIT_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, BU.CODE, BU.DESCRIPTION, A.CREDIT, A.CHANGESPERWEEK, A.PERSONALIZEDITEM, A.DUMMYFORPOOL, A.WEARERFIRSTNAME, A.SECONDARYID ,"
                    + " A.OLD_ADMINNUMBER,A.OLD_GDCODE"
                    + ", A.ADMINNR,"
                    + "A.PRODUCTTRANSACTIONDATE, A.PRODUCTDESCRIPTION, A.COSTCENTERCODE, A.CUSTOMEROWNED, A.PRIORITY, A.GARMENTDISPENSERMESSAGE_ID, A.FIELDINDEX, A.BATCHNUMBER, A.BATCHDATE, A.REMARK "
                    + "FROM GDTRANSACTION A, STATUS S, BUSINESSUNIT BU "
                    + "WHERE A.STATUS_ID = S.STATUS_ID AND A.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID ";

            // When both filters are present they are joined in one parenthesised OR group. For
            // example, statuses ["10"] plus one pair gives " AND (<status OR list> OR (S.CODE = ?
            // AND A.PRIORITY = ?) ) ". With only statuses it gives " AND <status OR list> "
            // without parentheses.
            if (possibleStatuses != null) {
                sqlStatement = sqlStatement + " AND " + ((statusANDpriority != null) ? "(" : "")
                        + getEquivalentORStatement("S.CODE", possibleStatuses, false) + ((statusANDpriority != null) ? " OR " : " ");
            }
            if (statusANDpriority != null) {
                // Without a status list, the opening parenthesis for the pair group has to be
                // written here, because the status branch above did not write it.
                if (possibleStatuses == null) {
                    sqlStatement = sqlStatement + " AND (";
                }

                Iterator it = statusANDpriority.iterator();
                StringBuilder sqlBuilder = new StringBuilder();

                // the list holds alternating status code / priority pairs
                while (it.hasNext()) {
                    // The list must have an even number of entries, because each pass takes two.
                    // For example, ["30", 1, "40", 2] becomes "(S.CODE = ? AND A.PRIORITY = ?) OR
                    // (S.CODE = ? AND A.PRIORITY = ?)", and the four values are bound in that
                    // order.
                    statusANDpriorityValues.add(it.next());
                    statusANDpriorityValues.add(it.next());
                    ABSUtil.concatenateStringsToStringBuilder(sqlBuilder, new String[]{"(S.CODE = ? AND A.PRIORITY = ?)"});
                    if (it.hasNext()) {
                        ABSUtil.concatenateStringsToStringBuilder(sqlBuilder, new String[]{" OR "});
                    }
                }
                sqlStatement = sqlStatement + sqlBuilder.toString() + " ) ";
            }

            // Only the conditions left in sc after the two special entries were removed reach
            // getSQLWhere. They are appended after the status filters, so their placeholders come
            // last.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement.concat(" ORDER BY A.GDTRANSACTION_ID");
            stmt = con.prepareStatement(sqlStatement);

            // Parameter 1 sits in the status description subselect in the column list, which comes
            // before every WHERE placeholder. That is why the language ID is always bound first.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            int paramIndex = 2;
            // Pair values start at index 2. With two pairs they take indexes 2 to 5, and
            // doBindVariables then continues from index 6.
            for (Object value : statusANDpriorityValues) {
                stmt.setObject(paramIndex++, value);
            }
            if (sqlWhere != null) {
                doBindVariables(paramIndex, stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only used as the initial capacity of the list. The list still
            // grows to hold every row returned.
            al = new ArrayList(rs.getFetchSize());
            GDTransaction gdtransaction;
            while (rs.next()) {
                gdtransaction = new GDTransaction(rs.getLong(1));
                gdtransaction.setCustomer(new Customer(rs.getLong(2)));
                gdtransaction.setGdTransactionType(rs.getInt(3));
                gdtransaction.setCreationDate(rs.getTimestamp(4));
                gdtransaction.setExportDate(rs.getDate(5));
                gdtransaction.setAcceptDate(rs.getDate(6));
                gdtransaction.setStatus(new Status(rs.getLong(7)));
                // Only this query fills in the status code and a description in the session
                // language. loadInfo sets the status ID alone.
                gdtransaction.getStatus().setCode(rs.getString(8));
                gdtransaction.getStatus().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),
                        rs.getString(9)));
                gdtransaction.setGarmentDispenserCode(rs.getString(10));
                gdtransaction.setWearerNumber(rs.getLong(11));
                gdtransaction.setWearerName(rs.getString(12));
                gdtransaction.setWearerDateActive(rs.getDate(13));
                gdtransaction.setWearerDateInactive(rs.getDate(14));
                gdtransaction.setDepartmentNumber(rs.getLong(15));
                gdtransaction.setCardNumber(rs.getString(16));
                gdtransaction.setSex(rs.getString(17));
                gdtransaction.setFunctionCode(rs.getString(18));
                gdtransaction.setPrimaryID(rs.getString(19));
                gdtransaction.setLastIssueDate(rs.getDate(20));
                gdtransaction.setProductCode(rs.getString(21));
                gdtransaction.setSizeCode(rs.getString(22));
                gdtransaction.setGradeCode(rs.getString(23));
                gdtransaction.setNumberOfWashings(rs.getLong(24));
                gdtransaction.setBusinessUnit(new BusinessUnit(rs.getLong(25)));
                gdtransaction.setSystemUserID(rs.getLong(26));
                gdtransaction.setTimestamp(rs.getTimestamp(27));
                gdtransaction.getBusinessUnit().setCode(rs.getString(28));
                gdtransaction.getBusinessUnit().setDescription(rs.getString(29));
                gdtransaction.setCredit(rs.getInt(30));
                gdtransaction.setChangesPerWeek(rs.getInt(31));
                // The stored flag is "Y" for true. Any other text maps to false.
                gdtransaction.setPersonalizedItem(rs.getString(32).equals("Y"));
                String dummyForPool = rs.getString(33);
                // A NULL DUMMYFORPOOL leaves the property untouched, so the three states true,
                // false and unset survive a round trip through createOrStore, which writes NULL
                // back when the property is null.
                if (!rs.wasNull() && dummyForPool != null) {
                    gdtransaction.setDummyForPool(dummyForPool.equals("Y"));
                }
                gdtransaction.setWearerFirstName(rs.getString(34));
                gdtransaction.setSecondaryID(rs.getString(35));
                gdtransaction.setOldAdminNumber(rs.getString(36));
                gdtransaction.setOldGDCode(rs.getString(37));
                gdtransaction.setAdminNr(rs.getString(38));

                // The remaining columns are read with a running index from 39, the product
                // transaction date, to 48, the remark.
                int index = 39;
                gdtransaction.setProductTransactionDate(rs.getDate(index++));
                gdtransaction.setProductDescription(rs.getString(index++));
                gdtransaction.setCostCenterCode(rs.getString(index++));
                // A NULL or any value other than "Y" gives false.
                gdtransaction.setCustomerOwned(Boolean.valueOf("Y".equals(rs.getString(index++))));
                gdtransaction.setPriority(rs.getInt(index++));
                long gdmID = rs.getLong(index++);
                // getLong returns 0 for NULL, so wasNull is what separates a missing message link
                // from a real ID, and no GarmentDispenserMessage is attached in that case.
                if (!rs.wasNull()) {
                    gdtransaction.setGarmentDispenserMessage(new GarmentDispenserMessage(gdmID));
                }
                gdtransaction.setFieldIndex(rs.getInt(index++));
                gdtransaction.setBatchNumber(rs.getLong(index++));
                gdtransaction.setBatchDate(rs.getDate(index++));
                // The remark CLOB is read fully into a String by saveReader, then the stream is
                // closed. A NULL remark yields a null reader, which is not closed.
                Reader reader = rs.getCharacterStream(index++);
                gdtransaction.setRemark(saveReader(reader));
                if (reader != null) {
                    reader.close();
                }
                al.add(gdtransaction);
            }
        } catch (SQLException | IOException e) {
            // If handle returns without throwing, the method returns al as it stands: null if the
            // failure came before the query ran, otherwise the rows read up to the failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, GDTransaction po)
            throws Exception {

        int index;
        index = 1;
        GDTransaction gdtransaction = (GDTransaction) po;

        // The statement passed in is expected to be the LOAD query, whose only placeholder is the
        // transaction ID.
        stmt.setLong(index++, gdtransaction.getID());
        ResultSet rs = null;
        try {

            rs = stmt.executeQuery();
            // The vendor error code NO_DATA_FOUND tells ExceptionHandlerServer that no row exists
            // for this ID, as opposed to a general SQL failure.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Column 1 is the ID that was just bound, so reading starts at column 2 and follows
            // the LOAD column order one step at a time.
            index = 2;
            gdtransaction.setCustomer(new Customer(rs.getLong(index++)));
            gdtransaction.setGdTransactionType(rs.getInt(index++));
            gdtransaction.setCreationDate(rs.getTimestamp(index++));
            gdtransaction.setExportDate(rs.getDate(index++));
            gdtransaction.setAcceptDate(rs.getDate(index++));
            // Only the status ID is set here. The code and description stay empty unless they are
            // loaded elsewhere.
            gdtransaction.setStatus(new Status(rs.getLong(index++)));
            gdtransaction.setGarmentDispenserCode(rs.getString(index++));
            gdtransaction.setWearerNumber(rs.getLong(index++));
            gdtransaction.setWearerName(rs.getString(index++));
            gdtransaction.setWearerDateActive(rs.getDate(index++));
            gdtransaction.setDepartmentNumber(rs.getLong(index++));
            gdtransaction.setCardNumber(rs.getString(index++));
            gdtransaction.setSex(rs.getString(index++));
            gdtransaction.setFunctionCode(rs.getString(index++));
            gdtransaction.setWearerDateInactive(rs.getDate(index++));
            gdtransaction.setPrimaryID(rs.getString(index++));
            gdtransaction.setLastIssueDate(rs.getDate(index++));
            gdtransaction.setProductCode(rs.getString(index++));
            gdtransaction.setSizeCode(rs.getString(index++));
            gdtransaction.setGradeCode(rs.getString(index++));
            gdtransaction.setNumberOfWashings(rs.getLong(index++));
            // The business unit is created from its ID alone. Its code and description are not
            // read by this query.
            gdtransaction.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            gdtransaction.setSystemUserID(rs.getLong(index++));
            gdtransaction.setTimestamp(rs.getTimestamp(index++));
            gdtransaction.setChangesPerWeek(rs.getInt(index++));
            gdtransaction.setPersonalizedItem(rs.getString(index++).equals("Y"));
            gdtransaction.setCredit(rs.getInt(index++));
            gdtransaction.setWearerFirstName(rs.getString(index++));
            // A NULL value leaves dummyForPool unset, in the same way as in getCollection.
            String dummyForPool = rs.getString(index++);
            if (!rs.wasNull() && dummyForPool != null) {
                gdtransaction.setDummyForPool(dummyForPool.equals("Y"));
            }
            gdtransaction.setSecondaryID(rs.getString(index++));

            gdtransaction.setOldAdminNumber(rs.getString(index++));
            gdtransaction.setOldGDCode(rs.getString(index++));
            gdtransaction.setAdminNr(rs.getString(index++));

            gdtransaction.setProductTransactionDate(rs.getDate(index++));
            gdtransaction.setProductDescription(rs.getString(index++));
            gdtransaction.setCostCenterCode(rs.getString(index++));
            gdtransaction.setCustomerOwned(Boolean.valueOf("Y".equals(rs.getString(index++))));
            gdtransaction.setPriority(rs.getInt(index++));
            long gdmID = rs.getLong(index++);
            if (!rs.wasNull()) {
                gdtransaction.setGarmentDispenserMessage(new GarmentDispenserMessage(gdmID));
            }
            gdtransaction.setFieldIndex(rs.getInt(index++));
            // In LOAD the remark comes before the batch columns, so the stream is consumed into a
            // String before columns 43 and 44 are read. It is closed afterwards.
            Reader reader = rs.getCharacterStream(index++);
            gdtransaction.setRemark(saveReader(reader));
            gdtransaction.setBatchNumber(rs.getLong(index++));
            gdtransaction.setBatchDate(rs.getDate(index++));
            if (reader != null) {
                reader.close();
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Nothing is loaded here. All data for a transaction comes from the single row read in
     * loadInfo.
     */
    @Override
    public void loadDetails(GDTransaction po) throws ServerArchipelException {
    }

    /**
     * Binds one transaction to either the CREATE or the STORE statement. Both use the same 43 data
     * columns in the same order and differ only in where the ID goes. It returns the new ID when
     * creating and 0 when storing.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po,
            long sysUserID, boolean createOperation) throws Exception {

        long id = 0;
        int index = 1;
        GDTransaction gdtransaction = (GDTransaction) po;
        if (createOperation) {
            // A new ID is taken from the GDTRANSACTION sequence on the current connection and
            // bound as the first placeholder of CREATE.
            id = getTableNextID(Transaction.getConnection(), "GDTRANSACTION");
            stmt.setLong(index++, id);
            // The ID is set on the object before the insert runs, so the caller can read it from
            // the object as well as from the return value.
            po.setID(id);
        }

        // Customer, status and business unit must be set, because their IDs are read without a
        // null check.
        stmt.setLong(index++, gdtransaction.getCustomer().getID());
        stmt.setInt(index++, gdtransaction.getGdTransactionType());
        stmt.setTimestamp(index++, gdtransaction.getCreationDate());
        stmt.setDate(index++, gdtransaction.getExportDate());
        stmt.setDate(index++, gdtransaction.getAcceptDate());
        stmt.setLong(index++, gdtransaction.getStatus().getID());
        stmt.setString(index++, gdtransaction.getGarmentDispenserCode());
        stmt.setLong(index++, gdtransaction.getWearerNumber());
        stmt.setString(index++, gdtransaction.getWearerName());
        stmt.setDate(index++, gdtransaction.getWearerDateActive());
        stmt.setLong(index++, gdtransaction.getDepartmentNumber());
        stmt.setString(index++, gdtransaction.getCardNumber());
        stmt.setString(index++, gdtransaction.getSex());
        stmt.setString(index++, gdtransaction.getFunctionCode());
        stmt.setDate(index++, gdtransaction.getWearerDateInactive());
        stmt.setString(index++, gdtransaction.getPrimaryID());
        stmt.setDate(index++, gdtransaction.getLastIssueDate());
        stmt.setString(index++, gdtransaction.getProductCode());
        stmt.setString(index++, gdtransaction.getSizeCode());
        stmt.setString(index++, gdtransaction.getGradeCode());
        stmt.setLong(index++, gdtransaction.getNumberOfWashings());
        stmt.setLong(index++, gdtransaction.getBusinessUnit().getID());
        // The system user and write time come from the sysUserID argument and the current clock.
        // Any values already held in the object are ignored.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, gdtransaction.getChangesPerWeek());
        stmt.setString(index++, gdtransaction.isPersonalizedItem() ? "Y" : "N");
        stmt.setInt(index++, gdtransaction.getCredit());
        stmt.setString(index++, gdtransaction.getWearerFirstName());
        // A null dummyForPool is stored as NULL, while true and false become "Y" and "N". This
        // keeps the unset state that the readers preserve.
        if (gdtransaction.isDummyForPool() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, gdtransaction.isDummyForPool().booleanValue() ? "Y" : "N");
        }
        stmt.setString(index++, gdtransaction.getSecondaryID());
        stmt.setString(index++, gdtransaction.getOldAdminNumber());
        // The property read through getOldGDNumber fills the old_gdcode column.
        stmt.setString(index++, gdtransaction.getOldGDNumber());
        stmt.setString(index++, gdtransaction.getAdminNr());
        stmt.setDate(index++, gdtransaction.getProductTransactionDate());
        stmt.setString(index++, gdtransaction.getProductDescription());
        stmt.setString(index++, gdtransaction.getCostCenterCode());
        stmt.setString(index++, gdtransaction.isCustomerOwned() ? "Y" : "N");
        stmt.setInt(index++, gdtransaction.getPriority());
        if (gdtransaction.getGarmentDispenserMessage() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, gdtransaction.getGarmentDispenserMessage().getID());
        }
        stmt.setInt(index++, gdtransaction.getFieldIndex());
        // The remark is passed as a character stream with its exact length so it can fill the CLOB
        // column. A null remark is written as a typed CLOB NULL.
        if (gdtransaction.getRemark() != null) {
            String str = gdtransaction.getRemark().substring(0);
            StringReader stringReader = new StringReader(str);
            int length = str.length();
            stmt.setCharacterStream(index++, stringReader, length);
        } else {
            stmt.setNull(index++, Types.CLOB);
        }
        // A batch number of zero or below is stored as NULL rather than 0.
        if (gdtransaction.getBatchNumber() > 0) {
            stmt.setLong(index++, gdtransaction.getBatchNumber());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (gdtransaction.getBatchDate() != null) {
            stmt.setDate(index++, gdtransaction.getBatchDate());
        } else {
            stmt.setNull(index++, Types.DATE);
        }
        // Only STORE has the trailing WHERE placeholder. Here it is number 44, after the 43 data
        // columns.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that touches no rows means the ID no longer exists. This is reported the same
        // way as a failed load, with NO_DATA_FOUND. An insert always adds its row or fails with
        // its own SQLException.
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }

        // This stays 0 for a store, because id is only assigned in the create branch.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, GDTransaction po, long sysUserID)
            throws Exception {

        // The statement must be CREATE, because createOrStore binds the new ID first when
        // createOperation is true.
        return createOrStore(stmt, po, sysUserID, true);

    }

    @Override
    public void store(PreparedStatement stmt, GDTransaction po, long sysUserID)
            throws Exception {

        // The statement must be STORE, because the ID is bound last as the WHERE parameter.
        createOrStore(stmt, po, sysUserID, false);
    }

    /* Resets transactions that couldn't be exported so that they are picked up again for export */
    @Override
    public void resetGDTransactions(ArrayList gdTransactionIDs) throws ServerArchipelException {
        /* reset list of GDTransactions */
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // A single UPDATE covers every given ID through the IN clause from
            // getEquivalentINStatement. Clearing GARMENTDISPENSERMESSAGE_ID removes the message
            // link that a failed export left on the row.
            String sqlStatement = "UPDATE GDTRANSACTION SET STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, "
                    + "GARMENTDISPENSERMESSAGE_ID = ? "
                    + " WHERE " + getEquivalentINStatement("GDTRANSACTION_ID", gdTransactionIDs, false);
            stmt = con.prepareStatement(sqlStatement);

            // The ID for GD status code "11" is resolved in the session locale. The last writer is
            // the session's system user, and the write time is now.
            stmt.setLong(1, AppServer.getInstance().getStatusID("GD", "11", getSession().getLocale()));
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setNull(4, Types.NUMERIC);
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /* This one set the not exported transactions to Export Sent including the transactions that couldn't be exported*/
    @Override
    public void setNAGDTransactionsExported(long customerID, ArrayList gdTransactionIDs, int gdInterface) throws ServerArchipelException {
        /* sets those GDTransactions to status export sent which weren't exported */
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Without IDs there is nothing to update, so the method returns before any SQL is
            // built.
            if (gdTransactionIDs == null || gdTransactionIDs.size() == 0) {
                return;
            }
            int sizeID = gdTransactionIDs.size();
            // The IDs are split into several IN lists so that no single statement gets too long.
            // For example, IDs 7, 8 and 9 produce one list, "GDTRANSACTION_ID IN (7, 8, 9)". The
            // first list is closed once index 250 is reached, so it holds at most 251 IDs.
            int maxSize = 250;
            String initStr = "GDTRANSACTION_ID IN (";
            ArrayList strInList = new ArrayList();
            String sqlStatement = initStr;

            for (int k = 0; k < sizeID; k++) {
                // Every element must be a Long. The values are written into the SQL text as
                // numeric literals instead of being bound as parameters.
                sqlStatement = sqlStatement + String.valueOf(((Long) gdTransactionIDs.get(k)).longValue());
                if (k < sizeID - 1 && k < maxSize) {
                    sqlStatement = sqlStatement + ", ";
                } else {
                    strInList.add(sqlStatement + ")");
                    sqlStatement = initStr;
                }
            }
            if (!sqlStatement.equals(initStr)) {
                strInList.add(sqlStatement + ")");
            }

            Iterator it = strInList.iterator();
            while (it.hasNext()) {
                // Each IN list gets its own UPDATE with the same three parameters. Status code
                // "30", the user and the time are bound again for each statement.
                sqlStatement = "UPDATE GDTRANSACTION  SET STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE " + it.next();
                // Any statement left from the previous chunk is closed before the next one is
                // prepared, so only one statement is open at a time.
                DbUtils.close(stmt);
                stmt = con.prepareStatement(sqlStatement);
                //Status Export Sent
                stmt.setLong(1, AppServer.getInstance().getStatusID("GD", "30", getSession().getLocale()));
                stmt.setLong(2, getSysUserID());
                stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                stmt.executeUpdate();
                DbUtils.close(stmt);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public String getDBColumnByProperty(String propertyName) {
        // Maps a property name from SelectionCriteria to the SQL expression used in
        // getCollection's query. That is why the names carry that query's aliases A, S and BU. The
        // names are matched case-sensitively.
        if (propertyName.equals("customer")) {
            return "A.CUSTOMER_LINK_ID";
        } else if (propertyName.equals("creationDate")) {
            // The creation date is compared as a date only, through GETDATEONLY, so a criterion on
            // a day matches every creation time within that day.
            return "GETDATEONLY(A.CREATIONDATE)";
        } else if (propertyName.equals("gdTransactionType")) {
            return "A.GDTRANSCTIONTYPE";
        } else if (propertyName.equals("code")) {
            // "code" refers to the status code from STATUS, not to a column of GDTRANSACTION.
            return "S.CODE";
        } else if (propertyName.equals("garmentDispenserCode")) {
            return "A.GARMENTDISPENSERCODE";
        } else if (propertyName.equals("exportDate")) {
            return "A.EXPORTDATE";
        } else if (propertyName.equals("acceptDate")) {
            return "A.ACCEPTDATE";
        } else if (propertyName.equals("wearerNumber")) {
            return "A.WEARERNUMBER";
        } else if (propertyName.equals("wearerName")) {
            return "A.WEARERNAME";
        } else if (propertyName.equals("wearerDateActive")) {
            return "A.WEARERDATEACTIVE";
        } else if (propertyName.equals("departmentNumber")) {
            return "A.DEPARTMENTNUMBER";
        } else if (propertyName.equals("sex")) {
            return "A.SEX";
        } else if (propertyName.equals("functionCode")) {
            return "A.FUNCTIONCODE";
        } else if (propertyName.equals("wearerDateInactive")) {
            return "A.WEARERDATEINACTIVE";
        } else if (propertyName.equals("primaryID")) {
            return "A.PRIMARYID";
        } else if (propertyName.equals("lastIssueDate")) {
            return "A.LASTISSUEDATE";
        } else if (propertyName.equals("productCode")) {
            return "A.PRODUCTCODE";
        } else if (propertyName.equals("sizeCode")) {
            return "A.SIZECODE";
        } else if (propertyName.equals("gradeCode")) {
            return "A.GRADECODE";
        } else if (propertyName.equals("numberOfWashings")) {
            return "A.NUMBEROFWASHINGS";
        } else if (propertyName.equals("businessUnitCode")) {
            return "BU.CODE";
        } else if (propertyName.equals("id")) {
            return "A.GDTRANSACTION_ID";
        } else if (propertyName.equals("credit")) {
            return "A.CREDIT";
        } else if (propertyName.equals("changesPerWeek")) {
            return "A.CHANGESPERWEEK";
        } else if (propertyName.equals("personalizedItem")) {
            return "A.PERSONALIZEDITEM";
        } else if (propertyName.equals("dummyForPool")) {
            return "A.DUMMYFORPOOL";
        } else if (propertyName.equals("wearerFirstName")) {
            return "A.WEARERFIRSTNAME";
        } else if (propertyName.equals("cardNumber")) {
            return "A.CARDNUMBER";
        } else if (propertyName.equals("secondaryid")) {
            return "A.SECONDARYID";
        } else if (propertyName.equals("oldAdminNumber")) {
            return "A.OLD_ADMINNUMBER";
        } else if (propertyName.equals("oldGDNumber")) {
            return "A.OLD_GDCODE";
        } else if (propertyName.equals("adminNr")) {
            return "A.ADMINNR";
        } else if (propertyName.equals("priority")) {
            return "A.PRIORITY";

        } else {
            // Any property without a mapping fails at once with IllegalArgumentException, so a new
            // filterable property needs its own branch here.
            throw new IllegalArgumentException("Wrong instance variable name : " + propertyName);
        }
    }

    @Override
    public ArrayList getCollectionToExport(long customerID) throws ServerArchipelException {
        // Without an interface type, the type 1 selection is used.
        return getCollectionToExport(customerID, 1);
    }

    @Override
    public ArrayList getCollectionToExport(long customerID, int interfaceType) throws ServerArchipelException {
        // Type 1 selects status codes 10, 11 and 20. Types 5 and 6 select through the customer's
        // dispenser settings. Every other value, including 0, 2 to 4 and 7 or above, falls through
        // to the selection by status codes 10 and 11 alone.
        if (interfaceType == 1) {
            return getLCTCollectionToExport(customerID);
        } else if (interfaceType == 5 || interfaceType == 6) {
            return getABSStandardOrWKNCCollectionToExport(customerID);
        } else {
            return getKRCollectionToExport(customerID);
        }
    }

    @Override
    public boolean isFoundTransaction(String prodCode) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // This matches transactions of type 20 for the product code whose GD status code is
            // anything other than "50".
            String sqlStatement = "select a.gdtransaction_id from gdtransaction a,status b "
                    + "where a.status_id = b.status_id "
                    + "and a.productcode = ?"
                    + " and  a.gdtransctiontype = ? and b.code <> ? "
                    + "and b.statustype = ? order by a.gdtransaction_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, prodCode);
            stmt.setInt(2, 20);
            stmt.setString(3, "50");
            stmt.setString(4, "GD");

            rs = stmt.executeQuery();
            ArrayList al = new ArrayList(rs.getFetchSize());
            // The first row is enough to answer the question, so no further rows are read.
            if (rs.next()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // If the exception handler returns normally, a failed query counts as no transaction
            // found.
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    public ArrayList getLCTCollectionToExport(long customerID) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // Selects the customer's transactions in the session's plant with status code 10, 11
            // or 20, in ascending ID order.
            String sqlStatement = "select a.gdtransaction_id from gdtransaction a,status b, businessunit bu "
                    + "where a.status_id = b.status_id "
                    + "and a.businessunit_id = bu.businessunit_id "
                    + "and bu.plant_id = ? "
                    + "and a.customer_link_id = ? "
                    + "and (b.code = ? or b.code = ? or b.code = ?) "
                    + "order by a.gdtransaction_id ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // The plant comes from the session's current business unit, so the result depends on
            // the business unit the caller is logged in to.
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, customerID);
            stmt.setString(index++, "10");
            stmt.setString(index++, "11");
            stmt.setString(index++, "20");
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            GDTransaction gdtransaction;
            while (rs.next()) {
                gdtransaction = new GDTransaction(rs.getLong(1));
                // Only IDs are selected. Each transaction is then filled through the inherited
                // single-object loadInfo, which costs one more query per row.
                loadInfo(gdtransaction);
                al.add(gdtransaction);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    public ArrayList getKRCollectionToExport(long customerID) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // Like the type 1 selection but without status code 20, so only codes 10 and 11 are
            // exported.
            String sqlStatement =
                    "select a.gdtransaction_id "
                    + " from gdtransaction a,status b, businessunit bu "
                    + " where a.status_id = b.status_id "
                    + " and a.businessunit_id = bu.businessunit_id "
                    + " and bu.plant_id = ? "
                    + " and a.customer_link_id = ? "
                    + " and (b.code = ? or b.code = ?) "
                    + "order by a.gdtransaction_id ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, customerID);
            stmt.setString(index++, "10");
            stmt.setString(index++, "11");
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            GDTransaction gdtransaction;
            while (rs.next()) {
                gdtransaction = new GDTransaction(rs.getLong(1));
                loadInfo(gdtransaction);
                al.add(gdtransaction);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    // only transactions without a product transaction date or with one not after today
    public ArrayList getABSStandardOrWKNCCollectionToExport(long customerID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

        try {
            // Selects transactions with status code 10, 11 or 20 in the session's plant for a
            // customer flagged usesgarmentdispenser = 'Y'. The customer's dispenser interface must
            // be between 5 and 6, its startinterface must be today or earlier, and the product
            // transaction date must not be after today.
            String sqlStatement =
                    "select gdt.gdtransaction_id \n"
                    + "  from gdtransaction            gdt, \n"
                    + "       status                   st, \n"
                    + "       businessunit             bu, \n"
                    + "       customer                 c, \n"
                    + "       customergarmentdispenser cgd \n"
                    + " where gdt.businessunit_id = bu.businessunit_id \n"
                    + "   and bu.plant_id = ? \n"
                    + "   and gdt.status_id = st.status_id \n"
                    + "   and (st.code = ? or st.code = ? or st.code = ?) \n"
                    + "   and gdt.customer_link_id = c.customer_id \n"
                    + "   and gdt.customer_link_id = ? \n"
                    + "   and c.usesgarmentdispenser = 'Y' \n"
                    + "   and cgd.customer_id = c.customer_id \n"
                    + "   and cgd.interface >= ? \n"
                    + "   and cgd.interface <= ? \n"
                    + "   and cgd.startinterface <= ? \n"
                    + "   and (gdt.producttransactiondate is null or \n"
                    + "       gdt.producttransactiondate <= ?)"
                    + "   order by gdt.gdtransaction_id ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setString(index++, "10");
            stmt.setString(index++, "11");
            stmt.setString(index++, "20");
            stmt.setLong(index++, customerID);
            // The bounds 5 and 6 are the same interface types that getCollectionToExport sends to
            // this method.
            stmt.setInt(index++, 5);
            stmt.setInt(index++, 6);
            // The same current date is bound twice: once as the upper bound for startinterface and
            // once for the product transaction date.
            stmt.setDate(index++, currentDate);

            stmt.setDate(index++, currentDate);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            GDTransaction gdtransaction;
            while (rs.next()) {
                gdtransaction = new GDTransaction(rs.getLong(1));
                loadInfo(gdtransaction);
                al.add(gdtransaction);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public void updateExportCreatedToSent(long customerID, ArrayList plantCodesWithKUAModule) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmt = null;

        // Both status IDs are looked up before the try block, so a failure in these lookups is not
        // routed through ExceptionHandlerServer here.
        long statusIDExportCreated = AppServer.getInstance().getStatusID("GD", "20", getSession().getLocale());
        long statusIDExportSent = AppServer.getInstance().getStatusID("GD", "30", getSession().getLocale());

        try {
            String sqlStatement = "UPDATE GDTRANSACTION SET STATUS_ID = ?, "
                    + " SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                    + "WHERE CUSTOMER_LINK_ID = ? AND STATUS_ID = ? ";
            // With plant codes present, the update is limited to business units of those plants. A
            // null or empty list updates the customer's export-created rows in every business
            // unit.
            if (plantCodesWithKUAModule != null && plantCodesWithKUAModule.size() > 0) {
                sqlStatement = sqlStatement + " AND BUSINESSUNIT_ID IN (SELECT BUSINESSUNIT_ID FROM BUSINESSUNIT, PLANT "
                        + "WHERE  BUSINESSUNIT.PLANT_ID = PLANT.PLANT_ID AND PLANT.CODE in (";
                Iterator<String> it = plantCodesWithKUAModule.iterator();
                boolean isFirstPlantCode = true;
                StringBuilder sqlBuilder = new StringBuilder();
                // One "?" is written per plant code, separated by commas. For example, ["P1",
                // "P2"] gives "PLANT.CODE in (?, ?) )" with parameters 6 and 7.
                while (it.hasNext()) {
                    if (!isFirstPlantCode) {
                        ABSUtil.concatenateStringsToStringBuilder(sqlBuilder, new String[]{", "});
                    }
                    isFirstPlantCode = false;
                    it.next();
                    // plant codes are bound as parameters after the fixed ones
                    ABSUtil.concatenateStringsToStringBuilder(sqlBuilder, new String[]{"?"});
                }
                sqlStatement = sqlStatement + sqlBuilder.toString();
                sqlStatement = sqlStatement + ") )";
            }

            stmt = con.prepareStatement(sqlStatement);
            // The first five placeholders are always the new status, user, time, customer and old
            // status. That is why plant codes start at index 6.
            stmt.setLong(1, statusIDExportSent);
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, customerID);
            stmt.setLong(5, statusIDExportCreated);
            if (plantCodesWithKUAModule != null && plantCodesWithKUAModule.size() > 0) {
                int paramIndex = 6;
                for (Object plantCode : plantCodesWithKUAModule) {
                    // Each element is bound through String.valueOf, so non-String elements are
                    // passed in their text form.
                    stmt.setString(paramIndex++, String.valueOf(plantCode));
                }
            }
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // The close is wrapped so that a failure while closing is also handled and does not
            // escape from the finally block.
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void deleteAllGDTransactions(long customerID) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // This removes every transaction of the customer, whatever its status or business
            // unit.
            String sqlStatement = "delete gdtransaction where customer_link_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.executeUpdate();
        } catch (Exception e) {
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
     * Creates transactions in GDTransaction for every product size flagged as
     * inserted or deleted, once for each garment dispenser linked with an
     * active PLPC of the product.
     *
     * @param product the product whose sizes are checked
     */
    @Override
    public void createGDTransactionsForProductSizes(Product product) throws ServerArchipelException {

        // collect all customers who are linked with PLPC/Product
        ArrayList allCustomerGDs = pdGarmentDispenser.getAllRecordsLinkedWithActivePLPC(product.getID());
        // With no linked dispensers, no transaction can be created, so product sizes are not even
        // examined.
        if (allCustomerGDs == null || allCustomerGDs.size() == 0) {
            return;
        }

        Iterator it = product.getAllProductSizes().iterator();
        // One object is reused for every insert. Fields that are not overwritten in the loops
        // carry over, and each createInfo call writes a row from its current values.
        GDTransaction gdTransaction = new GDTransaction();

        // All rows from one call share the same creation timestamp, GD status code "10" and
        // product code.
        gdTransaction.setCreationDate(new Timestamp(System.currentTimeMillis()));
        gdTransaction.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));
        gdTransaction.setProductCode(product.getCode());

        while (it.hasNext()) {
            ProductSize ps = (ProductSize) it.next();
            // Only sizes flagged 'D' or 'I' produce rows. Other flags are skipped.
            if (ps.getDbFlag() == 'D' || ps.getDbFlag() == 'I') {
                gdTransaction.setSizeCode(ps.getCode());

                if (ps.getDbFlag() == 'D') {
                    // Size flag 'D' creates transaction type 34, and 'I' creates type 33.
                    gdTransaction.setGdTransactionType(34);
                } else {
                    gdTransaction.setGdTransactionType(33);
                }

                // Every flagged size produces one row for each dispenser. For example, 2 flagged
                // sizes and 3 dispensers give 6 rows.
                Iterator itGD = allCustomerGDs.iterator();
                while (itGD.hasNext()) {
                    GarmentDispenser gd = (GarmentDispenser) itGD.next();
                    gdTransaction.setCustomer(gd.getCustomer());
                    // The business unit is resolved for each dispenser's customer, because
                    // different customers may process the same product in different units.
                    long buID = pdCustomerActivities.getProcessBUForProduct(gd.getCustomer().getID(), product.getID());
                    BusinessUnit bu = new BusinessUnit(buID);
                    gdTransaction.setBusinessUnit(bu);
                    gdTransaction.setGarmentDispenserCode(gd.getCode());
                    createInfo(gdTransaction);
                }
            }
        }
    }

    @Override
    public boolean existOutstandingTransactions(long customerID, long buID) throws ServerArchipelException {

        Connection con;
        con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            // STATUS.CODE is compared with "20" as text. Codes "10" and "11" count as outstanding,
            // while "20" and "30" do not.
            String sqlStatement
                    = "select count(*) from GDTRANSACTION, STATUS where BUSINESSUNIT_ID = ? "
                    + "and CUSTOMER_LINK_ID = ? AND GDTRANSACTION.STATUS_ID = STATUS.STATUS_ID "
                    + "AND STATUS.STATUSTYPE = ? AND STATUS.CODE < ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, buID);
            stmt.setLong(2, customerID);
            stmt.setString(3, "GD");
            stmt.setString(4, "20");

            rs = stmt.executeQuery();
            if (rs.next()) {
                // Any count of one or more means at least one outstanding transaction exists.
                return (rs.getLong(1) >= 1);
            }
            return false;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // If the exception handler returns normally, a failure reports that no outstanding
            // transactions exist.
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public GDTransaction loadCodesForGDTransaction(long customerID, long productID, long sizeID, long qualityGradeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        GDTransaction gdt = null;
        try {
            // Each ID selects exactly one row from its table, so the join yields one row at most.
            // It yields nothing, and the method returns null, if any ID is unknown or the customer
            // has no dispenser row with CUSTOMERRELATEDPOOL = 'Y'.
            String sqlStatement
                    = "SELECT C.CUSTOMERNUMBER, PR.CODE, SD.CODE, QG.CODE "
                    + "FROM CUSTOMER C, PRODUCT PR, SIZEDEFINITION SD, QUALITYGRADE QG "
                    + "WHERE C.CUSTOMER_ID=? "
                    + "AND PR.PRODUCT_ID=? "
                    + "AND SD.SIZEDEFINITION_ID=? "
                    + "AND QG.QUALITYGRADE_ID=? "
                    + "AND EXISTS ( SELECT 1 FROM CUSTOMERGARMENTDISPENSER CGD "
                    + "WHERE CGD.CUSTOMER_ID=C.CUSTOMER_ID "
                    + "AND CGD.CUSTOMERRELATEDPOOL=? )";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, qualityGradeID);
            stmt.setString(5, "Y");
            rs = stmt.executeQuery();
            if (rs.next()) {
                int index = 1;
                gdt = new GDTransaction();
                // The customer carries only its number, not its database ID, and the returned
                // transaction has no ID of its own.
                gdt.setCustomer(new Customer());
                gdt.getCustomer().setNumber(rs.getLong(index++));
                gdt.setProductCode(rs.getString(index++));
                gdt.setSizeCode(rs.getString(index++));
                gdt.setGradeCode(rs.getString(index++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return gdt;
    }

    @Override
    public void updateGDTransactionForABSExport(long transactionID, int gdtpriority, long gdtmessageID,
            long fieldIndex, String gdtremark) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Two clauses are optional. The message link is set only for an ID above zero, and
            // otherwise the stored link is left as it is. The accept date is set only when the
            // priority is 0. The status comes from a subselect on statustype and code; if no
            // status matches, the scalar subselect yields NULL for status_id.
            String sqlStatement
                    = "update gdtransaction gdt\n"
                    + "    set gdt.priority                   = ?,\n "
                    + ((gdtmessageID > 0) ? "       gdt.garmentdispensermessage_id = ?,\n " : " \n")
                    + ((gdtpriority == 0) ? " gdt.acceptdate = ?, \n" : " \n")
                    + "       gdt.fieldindex                 = ?,\n "
                    + "       gdt.remark                     = ?,\n "
                    + "       gdt.status_id                 =\n "
                    + "       (select st.status_id \n"
                    + "          from status st \n"
                    + "        where st.statustype = ? \n"
                    + "           and st.code = ?) \n"
                    + " where gdt.gdtransaction_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            // The parameter positions shift with the optional clauses. For example, priority 0
            // with message 7 binds priority, 7, today's date, fieldIndex, remark, "GD", "40" and
            // the ID, eight in all. Priority 2 without a message binds six, ending with "50" and
            // the ID.
            int idx = 1;
            stmt.setInt(idx++, gdtpriority);
            if (gdtmessageID > 0) {
                stmt.setLong(idx++, gdtmessageID);
            }
            if (gdtpriority == 0) {
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));
            }
            stmt.setLong(idx++, fieldIndex);
            stmt.setString(idx++, gdtremark);
            // priority 2 sets status code 50, any other priority status code 40
            stmt.setString(idx++, "GD");
            if (gdtpriority == 2) {
                stmt.setString(idx++, "50");
            } else {
                stmt.setString(idx++, "40");
            }
            stmt.setLong(idx++, transactionID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Creates GDTransactions for the garments scanned on the given packing note
     * that are sent to a garment dispenser.
     *
     * @param pn the PackingNote of the returning garments
     * @param gd the GD that receives the garments
     * @param gdInterface the interface type of the GD
     * @param generalPool true if the general pool is used
     */
    @Override
    public void createGDTransactionSendToGD(PackingNote pn, GarmentDispenser gd,
            int gdInterface, boolean generalPool) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            con = Transaction.getConnection();
            // All scans recorded under the packing note number are processed. A null or empty
            // result creates nothing.
            ArrayList scans = pdScan.getCollectionForWNC(pn.getNoteNumber());
            GDTransaction gdt = null;
            UniqueItemPool uniqueItem;

            if (scans != null && scans.size() > 0) {
                Iterator it = scans.iterator();
                while (it.hasNext()) {
                    Scan scan = (Scan) it.next();
                    // The scanned item is loaded as a UniqueItemPool through the generic
                    // UniqueItem loaders, which supplies the related customer, product, size,
                    // business unit and IDs used below.
                    uniqueItem = new UniqueItemPool(scan.getUniqueItemLink().getID());
                    genericLoadInfo(uniqueItem, UniqueItem.class);
                    genericLoadDetails(uniqueItem, UniqueItem.class);

                    // A type 20 row is written only when the general pool is used and the item has
                    // no related customer.
                    if (generalPool && uniqueItem.getRelatedCustomer() == null) {
                        gdt = new GDTransaction();
                        gdt.setCustomer(new Customer(scan.getCustomerLink().getID()));

                        gdt.setGdTransactionType(20);
                        gdt.setCreationDate(new Timestamp(System.currentTimeMillis()));
                        gdt.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));
                        gdt.setGarmentDispenserCode(gd.getCode());

                        gdt.setPrimaryID(uniqueItem.getPrimaryID());
                        // The packing note's delivery date becomes the last issue date. Washes,
                        // changes per week and credit start at 0.
                        gdt.setLastIssueDate(pn.getDeliveryDate());
                        gdt.setProductCode(uniqueItem.getProduct().getCode());
                        gdt.setSizeCode(uniqueItem.getSizeDefinition().getCode());
                        gdt.setNumberOfWashings(0);
                        gdt.setBusinessUnit(uniqueItem.getBusinessUnit());
                        gdt.setChangesPerWeek(0);
                        gdt.setPersonalizedItem(false);
                        gdt.setCredit(0);
                        gdt.setCustomerOwned(false);
                        create(gdt);
                    }
                    // This check is independent of the pool branch above, so a single scan can
                    // produce both a type 20 and a type 24 row.
                    if (gdInterface == 6) {

                        gdt = new GDTransaction();
                        gdt.setBusinessUnit(pn.getProcessBU());
                        gdt.setCustomer(new Customer(scan.getCustomerLink().getID()));

                        gdt.setGdTransactionType(24);

                        gdt.setCreationDate(new Timestamp(System.currentTimeMillis()));
                        gdt.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));

                        // Wearer number and name are filled only when the scan has a wearer
                        // employment link. The same condition marks the item as personalized.
                        if (scan.getWearerEmploymentLink() != null) {
                            gdt.setWearerNumber(scan.getWearerEmploymentLink().getWearerNumber());
                            gdt.setWearerName(scan.getWearerEmploymentLink().getWearerName());
                        }

                        String gdCode = gd.getCode();

                        gdt.setGarmentDispenserCode(gdCode);

                        gdt.setPrimaryID(uniqueItem.getPrimaryID());
                        gdt.setSecondaryID(uniqueItem.getSecondaryID());
                        gdt.setProductCode(uniqueItem.getProduct().getCode());
                        gdt.setSizeCode(uniqueItem.getSizeDefinition().getCode());
                        gdt.setNumberOfWashings(uniqueItem.getWashesTotal());

                        // The packing note number and delivery date identify the batch that this
                        // row belongs to.
                        gdt.setBatchNumber(pn.getNoteNumber());
                        gdt.setBatchDate(pn.getDeliveryDate());
                        gdt.setPersonalizedItem(scan.getWearerEmploymentLink() != null);
                        // Setting dummyForPool to false explicitly stores "N" rather than NULL.
                        gdt.setDummyForPool(false);

                        create(gdt);
                    }

                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /* Reloads the transactions of the customer in the current business unit selected by status 60
     * and stores them with status 60, or status 30 for transaction types from 90 up.
     */
    @Override
    public void updateGDTTransactionNotInImportTransactionsFile(long customerNumber) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Selects the IDs of the customer's transactions in the current business unit that
            // currently have GD status code 60.
            String sqlStatement
                    = "select gdt.gdtransaction_id\n"
                    + "  from gdtransaction gdt\n"
                    + " where gdt.customer_link_id =\n"
                    + "       (select c.customer_id from customer c where c.customernumber = ?)\n"
                    + "   and gdt.status_id = ?\n"
                    + "   and gdt.businessunit_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The argument is the customer number, not the customer ID. It is turned into an ID by
            // the subselect, which must match at most one customer.
            stmt.setLong(idx++, customerNumber);
            stmt.setLong(idx++, AppServer.getInstance().getStatusID("GD", "60", getSession().getLocale()));
            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());

            rs = stmt.executeQuery();
            while (rs.next()) {
                long gdtID = rs.getLong(1);
                GDTransaction gdt = new GDTransaction(gdtID);
                load(gdt);
                // For example, a type 24 row is stored with status code 60 again, and a type 95
                // row is moved to status code 30.
                if (gdt.getGdTransactionType() < 90) {
                    gdt.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "60", getSession().getLocale())));
                } else {
                    gdt.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "30", getSession().getLocale())));
                }
                store(gdt);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
