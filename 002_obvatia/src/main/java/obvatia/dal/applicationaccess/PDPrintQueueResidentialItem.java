/*
 * Reads and writes rows of the PRINTQUEUERESIDENTIALITEM table, where each row is one label print
 * job with its printer, layout, client, quantity, pricing, delivery note and invoice line. The
 * constructor sets the CREATE, STORE, LOAD and REMOVE statements. The create, store and loadInfo
 * methods receive a statement already prepared from one of these and bind or read columns strictly
 * in that statement's order. The other methods run their own SQL on the connection from
 * Transaction.getConnection() and pass any failure to ExceptionHandlerServer.handle. The queries
 * track a job's progress through its columns: PROCESSED 'N' or 'Y', CLIENTDELIVERYNOTE_ID null or
 * 0 until a note is assigned, and INVOICELINE_ID null, 0 or -1 until the job is invoiced.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOPrintQueueResidentialItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository that maps PrintQueueResidentialItem objects to table rows; it keeps no state
 * of its own beyond the inherited SQL strings set in the constructor.
 */
@Repository
public final class PDPrintQueueResidentialItem extends PersistenceDelegate<PrintQueueResidentialItem> implements IPDPrintQueueResidentialItem
{
    /**
     * Fills the inherited SQL strings; their column lists must stay in step with the index
     * counters in createOrStore and loadInfo, because those methods address columns by position
     * only.
     */
    public PDPrintQueueResidentialItem()
    {
        // Twenty-three columns with twenty-three placeholders from getParams(23); the primary key
        // is first, so createOrStore binds the new id at position 1 and every other value one
        // place later than in STORE.
        CREATE = "insert into PRINTQUEUERESIDENTIALITEM (printqueueresidentialitem_id, labelprinter_id, creationdate, labellayout_id " +
                 "	, processed, client_link_id, quantity, stationnumber, systemuser_id, timestamp " +
                 "  , uniqueresidentialitem_link_id, businessunit_id, invoicebusinessunit_id, amount, price " +
                 "  , PRICEEXCLVAT, PRICEINCLVAT, CLIENTDELIVERYNOTE_ID, INVOICELINE_ID, CHARGEABLE, PREPRINTED, PATCHING, PATCHPRICE ) values (" + getParams(23) + ")";
        // Same twenty-two data columns in the same order as CREATE, with the key moved to the
        // final placeholder (position 23), which createOrStore binds only when it is not creating.
        STORE = "update PRINTQUEUERESIDENTIALITEM set labelprinter_id = ?, creationdate = ?, labellayout_id = ? " +
                " 	, processed = ?, client_link_id = ? " +
                " 	, quantity = ?, stationnumber = ?, systemuser_id = ?, timestamp = ? " +
                " 	, uniqueresidentialitem_link_id = ? , businessunit_id = ?, invoicebusinessunit_id = ?, amount = ?, price = ?" +
                ", PRICEEXCLVAT = ?, PRICEINCLVAT = ?, CLIENTDELIVERYNOTE_ID = ?, INVOICELINE_ID = ?, CHARGEABLE = ?, PREPRINTED = ?, PATCHING = ? , PATCHPRICE = ? " +
                " where printqueueresidentialitem_id = ? ";
        // The key comes back as column 1, but loadInfo starts reading at column 2 because its
        // index counter was already advanced by binding the key parameter.
        LOAD = "select printqueueresidentialitem_id, labelprinter_id, creationdate, labellayout_id " +
               "	, processed, client_link_id " +
               "	, quantity, stationnumber, systemuser_id, timestamp " +
               "	, uniqueresidentialitem_link_id, businessunit_id " +
               "	, invoicebusinessunit_id, amount, price  " +
               ", PRICEEXCLVAT, PRICEINCLVAT, CLIENTDELIVERYNOTE_ID" +
               ", INVOICELINE_ID, CHARGEABLE, PREPRINTED, PATCHING, PATCHPRICE" +
               " from PRINTQUEUERESIDENTIALITEM where printqueueresidentialitem_id = ? ";
        // Deletes a single row by primary key; no dependent rows are touched by this statement.
        REMOVE = "delete from PRINTQUEUERESIDENTIALITEM where printqueueresidentialitem_id = ? ";
    }

    /**
     * Builds lightweight display objects for a query screen: one DTO per joined row, carrying
     * names and codes instead of linked business objects.
     */
    @Override
    public ArrayList<DTOPrintQueueResidentialItem> getDTOCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DTOPrintQueueResidentialItem> al = null;
        try
        {
            // Printer, layout, client link and customer link are inner joins in the WHERE clause,
            // so a job missing any of them is left out; the invoice, invoiced business unit and
            // item-link joins are outer, so jobs without them still appear with nulls.
            String sqlStatement = "SELECT pr.printqueueresidentialitem_id, pr.creationdate , " +
                                  "        pr.quantity, pr.stationnumber, pr.systemuser_id , " +
                                  "         pr.timestamp, cust.customernumber, cust.name, " +
                                  "        lp.description, lp.code, ll.code, ll.description , " +
                                  "				 cl.clientnumber, cl.name, " +
                                  "        ui.primaryid, ri.primaryid, " +
                                  "       businessunit.code, businessunit.description, " +
                                  "        pr.amount, pr.price, ih.invoicenumber " +
                                  "        FROM PRINTQUEUERESIDENTIALITEM pr " +
                                  "                     left outer join (Invoiceline il left outer join INVOICEHEADER ih on il.INVOICEHEADER_ID = ih.INVOICEHEADER_ID " +
                                  "                             ) on pr.Invoiceline_id = il.Invoiceline_id " +
                                  "                     left outer join businessunit on pr.invoicebusinessunit_id = businessunit.businessunit_id " +
                                  "                     left outer join ( uniqueresidentialitem_link uni left outer join uniqueresidentialitem ui on uni.uniqueresidentialitem_id = ui.uniqueresidentialitem_id " +
                                  "                                                                    left outer join raggedresidentialitem ri on uni.raggedresidentialitem_id = ri.raggedresidentialitem_id " +
                                  "                               ) on pr.uniqueresidentialitem_link_id = uni.uniqueresidentialitem_link_id , " +
                                  "        labelprinter lp , labellayout ll, client_link cl, customer_link cust " +
                                  "        WHERE  " +
                                  "        pr.labelprinter_id= lp.labelprinter_id and " +
                                  "        pr.labellayout_id = ll.labellayout_id and " +
                                  "				pr.client_link_id = cl.client_link_id and " +
                                  "				cl.customer_link_id = cust.customer_link_id ";
            // The WHERE fragment built from the selection criteria is appended with AND, so it
            // must reference the aliases pr, ih, businessunit, uni, ui, ri, lp, ll, cl and cust
            // defined above.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Parameters are bound only when a criteria fragment exists; with no fragment the base
			// query has no placeholders at all.
			if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size serves only as an initial capacity; the list grows as rows are added.
            al = new ArrayList<DTOPrintQueueResidentialItem>(rs.getFetchSize());
            String primaryID;
            while (rs.next())
            {
                int idx = 1;
                DTOPrintQueueResidentialItem dtoPQRI = new DTOPrintQueueResidentialItem(rs.getLong(idx++));
                dtoPQRI.setCreationDate(rs.getTimestamp(idx++));
                dtoPQRI.setQuantity(rs.getInt(idx++));
                dtoPQRI.setStationNr(rs.getString(idx++));
                dtoPQRI.setSystemUserID(rs.getLong(idx++));
                dtoPQRI.setTimestamp(rs.getTimestamp(idx++));
                dtoPQRI.setCustNr(rs.getLong(idx++));
                dtoPQRI.setCustName(rs.getString(idx++));
                dtoPQRI.setLabelPrinterDesc(rs.getString(idx++));
                dtoPQRI.setLabelPrinterCode(rs.getString(idx++));
                dtoPQRI.setLabelLayoutCode(rs.getString(idx++));
                dtoPQRI.setLabelLayoutDesc(rs.getString(idx++));
                dtoPQRI.setClientNr(rs.getLong(idx++));
                dtoPQRI.setClientName(rs.getString(idx++));
                // The unique item's primary id is stored first and then replaced by the ragged
                // item's id when that one is not null, so when both joins match, the ragged id
                // wins.
                dtoPQRI.setUniqueItemPrimaryID(rs.getString(idx++));
                primaryID = rs.getString(idx++);
                if (primaryID != null)
                    dtoPQRI.setUniqueItemPrimaryID(primaryID);
                dtoPQRI.setInvoicedBUCode(rs.getString(idx++));
                dtoPQRI.setInvoicedBUDesc(rs.getString(idx++));
                dtoPQRI.setAmount(rs.getDouble(idx++));
                // getDouble returns 0 for SQL NULL, so wasNull separates a real price of 0.0 from
                // no price, which becomes a null Double on the DTO.
                double price = rs.getDouble(idx++);
                if (rs.wasNull())
                    dtoPQRI.setPrice(null);
                else
                    dtoPQRI.setPrice(price);
                // When the job has no invoice line, the outer join yields NULL and getLong gives
                // 0, so an invoice number of 0 means not invoiced.
                dtoPQRI.setInvoiceNr(rs.getLong(idx++));
                al.add(dtoPQRI);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Like getDTOCollection, but builds full PrintQueueResidentialItem objects with linked
     * printer, layout, client, customer, business units and item, each created from its id and
     * filled with the codes and names the joins return.
     */
    @Override
    public ArrayList<PrintQueueResidentialItem> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PrintQueueResidentialItem> al = null;
        try
        {
            // Thirty-two columns in a fixed order; the reading loop below walks them with one
            // counter and must skip the same positions whether or not optional values are present,
            // or every later column shifts.
            String sqlStatement = "SELECT pr.printqueueresidentialitem_id, pr.labelprinter_id, pr.creationdate , " +
                                  "        pr.labellayout_id ,pr.processed ,pr.invoiceLine_ID , " +
                                  "         pr.client_link_id ,cl.customer_link_id , " +
                                  "        pr.quantity ,pr.stationnumber ,pr.systemuser_id , " +
                                  "         pr.timestamp ,pr.uniqueresidentialitem_link_id ,pr.businessunit_id , " +
                                  "         cust.customernumber, cust.name , " +
                                  "        lp.description, lp.code, ll.code, ll.description , " +
                                  "				 cl.clientnumber, cl.name, " +
                                  "        uni.uniqueresidentialitem_id, ui.primaryid, " +
                                  "        uni.raggedresidentialitem_id, ri.primaryid, " +
                                  "        pr.invoicebusinessunit_id, businessunit.code, businessunit.description, " +
                                  "        pr.amount, pr.price, ih.invoicenumber " +
                                  "        FROM PRINTQUEUERESIDENTIALITEM pr " +
                                  "                     left outer join (Invoiceline il left outer join INVOICEHEADER ih on il.INVOICEHEADER_ID = ih.INVOICEHEADER_ID " +
                                  "                             ) on pr.Invoiceline_id = il.Invoiceline_id " +
                                  "                     left outer join businessunit on pr.invoicebusinessunit_id = businessunit.businessunit_id " +
                                  "                     left outer join ( uniqueresidentialitem_link uni left outer join uniqueresidentialitem ui on uni.uniqueresidentialitem_id = ui.uniqueresidentialitem_id " +
                                  "                                                                    left outer join raggedresidentialitem ri on uni.raggedresidentialitem_id = ri.raggedresidentialitem_id " +
                                  "                               ) on pr.uniqueresidentialitem_link_id = uni.uniqueresidentialitem_link_id , " +
                                  "        labelprinter lp , labellayout ll, client_link cl, customer_link cust " +
                                  "        WHERE  " +
                                  "        pr.labelprinter_id= lp.labelprinter_id and " +
                                  "        pr.labellayout_id = ll.labellayout_id and " +
                                  "				pr.client_link_id = cl.client_link_id and " +
                                  "				cl.customer_link_id = cust.customer_link_id ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            al = new ArrayList<PrintQueueResidentialItem>(rs.getFetchSize());
            while (rs.next())
            {
                int idx = 1;
                PrintQueueResidentialItem printqueue = new PrintQueueResidentialItem(rs.getLong(idx++));
                printqueue.setLabelPrinter(new LabelPrinter(rs.getLong(idx++)));
                printqueue.setCreationDate(rs.getTimestamp(idx++));
                printqueue.setLabelLayout(new LabelLayout(rs.getLong(idx++)));
                // PROCESSED holds 'Y' or 'N'; any other value, including NULL, reads as false.
                printqueue.setProcessed("Y".equals(rs.getString(idx++)));
                // wasNull tells a missing invoice line from id 0, so getInvoiceLine stays null for
                // jobs that are not invoiced; the invoice number further down depends on this.
                long invoiceLineID = rs.getLong(idx++);
                if (!rs.wasNull())
                    printqueue.setInvoiceLine(new InvoiceLineVarious(invoiceLineID));
                printqueue.setClient(new Client(rs.getLong(idx++)));
                // The customer is built from cl.customer_link_id (column 8), and its number and
                // name are filled a few columns later from the customer_link join.
                printqueue.getClient().setCustomer(new Customer(rs.getLong(idx++)));
                printqueue.setQuantity(rs.getInt(idx++));
                printqueue.setStationNumber(rs.getString(idx++));
                printqueue.setSystemUserID(rs.getLong(idx++));
                printqueue.setTimestamp(rs.getTimestamp(idx++));
                // Column 13 (pr.uniqueresidentialitem_link_id) is skipped; the item is taken from
                // the joined link columns 23 to 26 instead.
                idx++;
                printqueue.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                printqueue.getClient().getCustomer().setNumber(rs.getLong(idx++));
                printqueue.getClient().getCustomer().setName(rs.getString(idx++));
                printqueue.getLabelPrinter().setDescription(rs.getString(idx++));
                printqueue.getLabelPrinter().setCode(rs.getString(idx++));
                printqueue.getLabelLayout().setCode(rs.getString(idx++));
                printqueue.getLabelLayout().setDescription(rs.getString(idx++));
                printqueue.getClient().setClientNumber(rs.getLong(idx++));
                printqueue.getClient().setName(rs.getString(idx++));
                // When the unique item id is NULL its primary id column is skipped with idx++, so
                // the ragged item columns are still read from positions 25 and 26.
                long uniqueItemID = rs.getLong(idx++);
                if (!rs.wasNull())
                {
                    printqueue.setUniqueResidentialItem(new UniqueResidentialItem(uniqueItemID));
                    printqueue.getUniqueResidentialItem().setPrimaryid(rs.getString(idx++));
                }
                else
                    idx++;
                // A ragged item replaces any unique item set just above, so a link with both ids
                // ends up holding the ragged one.
                long raggedItemID = rs.getLong(idx++);
                if (!rs.wasNull())
                {
                    printqueue.setUniqueResidentialItem(new UniqueResidentialItem(raggedItemID));
                    printqueue.getUniqueResidentialItem().setPrimaryid(rs.getString(idx++));
                }
                else
                    idx++;
                // With no invoiced business unit, the code and description columns are skipped
                // (two idx++) so amount and price stay at positions 30 and 31.
                long invoicedBuID = rs.getLong(idx++);
                if (rs.wasNull())
                {
                    printqueue.setInvoicedBusinessUnit(null);
                    idx++;
                    idx++;
                }
                else
                {
                    printqueue.setInvoicedBusinessUnit(new BusinessUnit(invoicedBuID));
                    printqueue.getInvoicedBusinessUnit().setCode(rs.getString(idx++));
                    printqueue.getInvoicedBusinessUnit().setDescription(rs.getString(idx++));
                }
                printqueue.setAmount(rs.getDouble(idx++));
                double price = rs.getDouble(idx++);
                if (rs.wasNull())
                    printqueue.setPrice(null);
                else
                    printqueue.setPrice(price);
                // The invoice number is read only when an invoice line was found; otherwise the
                // last column is skipped and the number keeps the object's default.
                if (printqueue.getInvoiceLine() != null)
                    printqueue.setInvoiceNumber(rs.getLong(idx++));
                else
                    idx++;
                al.add(printqueue);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills an existing item from the LOAD statement: the caller supplies the prepared statement,
     * and this method binds the key, runs it and copies every column except the key and the two
     * VAT price columns.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PrintQueueResidentialItem po) throws Exception
    {
        PrintQueueResidentialItem printqueue = po;
        int idx = 1;
        // The counter reaches 2 here and is reused for reading, so the first column read is
        // labelprinter_id and the selected key in column 1 is never read back.
        stmt.setLong(idx++, printqueue.getID());
        ResultSet rs = null;
        try
        {
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, which
            // the exception handler can recognise as a not-found case.
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            printqueue.setLabelPrinter(new LabelPrinter(rs.getLong(idx++)));
            printqueue.setCreationDate(rs.getTimestamp(idx++));
            printqueue.setLabelLayout(new LabelLayout(rs.getLong(idx++)));
            printqueue.setProcessed("Y".equals(rs.getString(idx++)));
            printqueue.setClient(new Client(rs.getLong(idx++)));
            printqueue.setQuantity(rs.getInt(idx++));
            printqueue.setStationNumber(rs.getString(idx++));
            printqueue.setSystemUserID(rs.getLong(idx++));
            printqueue.setTimestamp(rs.getTimestamp(idx++));
            long uniqueItemID = rs.getLong(idx++);
            if (rs.wasNull())
                printqueue.setUniqueResidentialItem(null);
            else
                printqueue.setUniqueResidentialItem(new UniqueResidentialItem(uniqueItemID));
            printqueue.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
            long invoicedBuID = rs.getLong(idx++);
            if (rs.wasNull())
                printqueue.setInvoicedBusinessUnit(null);
            else
                printqueue.setInvoicedBusinessUnit(new BusinessUnit(invoicedBuID));
            printqueue.setAmount(rs.getDouble(idx++));
            double price = rs.getDouble(idx++);
            if (rs.wasNull())
                printqueue.setPrice(null);
            else
                printqueue.setPrice(price);
            // Columns 16 and 17 (PRICEEXCLVAT, PRICEINCLVAT) are skipped; createOrStore also
            // writes them as NULL, so they never round-trip through the object.
            idx++;
            idx++;
            long clientDeliveryNoteID = rs.getLong(idx++);
            // A NULL delivery note is stored in the object as -1, and createOrStore turns -1 back
            // into NULL when writing.
            printqueue.setClientDeliveryNoteID(rs.wasNull() ? -1 : clientDeliveryNoteID);
            long invoiceLineID = rs.getLong(idx++);
            printqueue.setInvoiceLine(rs.wasNull() ? null : new InvoiceLineVarious(invoiceLineID));
            // Unlike PROCESSED, CHARGEABLE and PREPRINTED are compared by calling equals on the
            // column value, so a NULL in either column ends the load with a NullPointerException.
            printqueue.setChargeable(rs.getString(idx++).equals("Y"));
            printqueue.setPreprinted(rs.getString(idx++).equals("Y"));
            printqueue.setPatching(rs.getInt(idx++));
            double patchPrice = rs.getDouble(idx++);
            if (rs.wasNull())
                printqueue.setPatchPrice(null);
            else
                printqueue.setPatchPrice(patchPrice);
        }
        finally
        {
            DbUtils.close(rs);
        }
    }

    /**
     * Shared binding for CREATE and STORE: the value order is identical, and only the key position
     * differs (first when creating, last when storing). Returns the new id when creating and 0
     * when storing.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
        long id = 0;
        PrintQueueResidentialItem printqueue = (PrintQueueResidentialItem)po;
        int idx = 1;
        if (createOperation)
        {
            // The next id comes from getTableNextID for this table and is written back into the
            // object before the insert runs, so the object carries its id even if executeUpdate
            // then fails.
            id = this.getTableNextID(Transaction.getConnection(), "PRINTQUEUERESIDENTIALITEM");
            stmt.setLong(idx++, id);
            po.setID(id);
        }
        stmt.setLong(idx++, printqueue.getLabelPrinter().getID());
        stmt.setTimestamp(idx++, printqueue.getCreationDate());
        stmt.setLong(idx++, printqueue.getLabelLayout().getID());
        stmt.setString(idx++, printqueue.isProcessed() ? "Y" : "N");
        stmt.setLong(idx++, printqueue.getClient().getID());
        stmt.setInt(idx++, printqueue.getQuantity());
        stmt.setString(idx++, printqueue.getStationNumber());
        stmt.setLong(idx++, sysUserID);
        // The row's timestamp is always the current time; any timestamp held by the object is
        // ignored, and the user id comes from the sysUserID parameter.
        stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
        if (printqueue.getUniqueResidentialItem() == null)
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(idx++, printqueue.getUniqueResidentialItem().getID());
        stmt.setLong(idx++, printqueue.getBusinessUnit().getID());
        if (printqueue.getInvoicedBusinessUnit() == null)
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(idx++, printqueue.getInvoicedBusinessUnit().getID());
        stmt.setDouble(idx++, printqueue.getAmount());
        if (printqueue.getPrice() == null)
            stmt.setNull(idx++, java.sql.Types.DOUBLE);
        else
            stmt.setDouble(idx++, printqueue.getPrice().doubleValue());
        // PRICEEXCLVAT and PRICEINCLVAT are written as NULL on every create and store.
        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        // -1 is the object's marker for no delivery note and is stored as NULL; any other value,
        // including 0, is written as it is.
        if (printqueue.getClientDeliveryNoteID() == -1)
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(idx++, printqueue.getClientDeliveryNoteID());
        if (printqueue.getInvoiceLine() == null)
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(idx++, printqueue.getInvoiceLine().getID());
        stmt.setString(idx++, printqueue.isChargeable() ? "Y" : "N");
        stmt.setString(idx++, printqueue.isPreprinted() ? "Y" : "N");
        stmt.setInt(idx++, printqueue.getPatching());
        if (printqueue.getPatchPrice() == null)
            stmt.setNull(idx++, java.sql.Types.DOUBLE);
        else
            stmt.setDouble(idx++, printqueue.getPatchPrice().doubleValue());
        // For STORE the key fills the final placeholder, position 23, after the twenty-two data
        // values.
        if (!createOperation)
            stmt.setLong(idx++, po.getID());
        int rows = stmt.executeUpdate();
        // An update that matched no row is reported as NO_DATA_FOUND; an insert's row count is not
        // checked.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    /**
     * Inserts a new row and returns the generated id, which is also set on po.
     */
    @Override
    public long create(PreparedStatement stmt, PrintQueueResidentialItem po, long sysUserID) throws Exception
    {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Updates the row with po's id; throws the NO_DATA_FOUND SQLException when no such row exists.
     */
    @Override
    public void store(PreparedStatement stmt, PrintQueueResidentialItem po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Maps a property name from selection criteria to a qualified column. The names use the
     * aliases pr, ih, lp, ll, cust and cl from the two collection queries, so they match only in
     * those queries. Matching is exact and case-sensitive; labelPrinter and labelPrinterCode both
     * give lp.code, and labelLayout and labelLayoutCode both give ll.code.
     */
    @Override
    public String getDBColumnByProperty(String property)
    {
        if (property.equals("creationDate"))
            return "pr.creationdate";
        if (property.equals("invoiceLineID"))
            return "pr.invoiceLine_ID";
        if (property.equals("invoiceNumber"))
            return "ih.invoicenumber";
        if (property.equals("quantity"))
            return "pr.quantity";
        if (property.equals("stationNumber"))
            return "pr.stationnumber";
        if (property.equals("labelPrinter"))
            return "lp.code";
        if (property.equals("labelLayout"))
            return "ll.code";
        if (property.equals("processed"))
            return "pr.processed";
        if (property.equals("labelLayoutCode"))
            return "ll.code";
        if (property.equals("labelLayoutDescription"))
            return "ll.description";
        if (property.equals("customerNumber"))
            return "cust.customernumber";
        if (property.equals("customerName"))
            return "cust.name";
        if (property.equals("clientNumber"))
            return "cl.clientnumber";
        if (property.equals("clientName"))
            return "cl.name";
        if (property.equals("labelPrinterCode"))
            return "lp.code";
        if (property.equals("labelPrinterDescription"))
            return "lp.description";

        // Any other property name, and a null (which fails at the first equals call), ends the
        // lookup with an exception rather than a silently unfiltered query.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Marks one job as printed by setting PROCESSED to 'Y' and stamping the session's user and the
     * current time.
     */
    @Override
    public void setPrintQueueToProcessed(long printQueueID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
        try
        {
            String sqlStatement = "update PRINTQUEUERESIDENTIALITEM set PROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                                  "where PRINTQUEUERESIDENTIALITEM_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, "Y");
            stmt.setLong(2, this.getSysUserID());
            stmt. setTimestamp(3 ,timestamp);
            stmt.setLong(4, printQueueID);
            // The row count is not checked, so an unknown id changes nothing and raises no error
            // here.
            stmt.executeUpdate();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns the jobs still waiting on one label printer (PROCESSED = 'N'), in ascending id
     * order, each with the layout, business unit, plant, language and customer details that
     * printing needs.
     */
    @Override
    public ArrayList getNotProcessedJobs(long labelPrinterID) throws ServerArchipelException
    {
        ResultSet rs = null;
        ArrayList al = null;
        PreparedStatement stmtNotProcessedJobs = null;
        try
        {
            // All joins except the item one are inner, so a waiting job whose layout, business
            // unit, plant, client or customer row is missing is not returned. The client is
            // matched by CLIENT_LINK_ID = C.CLIENT_ID against CLIENT, not against client_link as
            // in the collection queries.
            stmtNotProcessedJobs = Transaction.getConnection().prepareStatement("select PQ.PRINTQUEUERESIDENTIALITEM_ID, PQ.CREATIONDATE, " +
                                                                              "PQ.LABELLAYOUT_ID, PQ.CLIENT_LINK_ID, PQ.QUANTITY, " +
                                                                              "PQ.STATIONNUMBER, PQ.UNIQUERESIDENTIALITEM_LINK_ID, PQ.BUSINESSUNIT_ID, " +
                                                                              "LL.LABELTYPE, LL.CODE, " +
                                                                              "BU.CODE, BU.DESCRIPTION, BU.PLANT_ID, " +
                                                                              "P.CODE, P.NAME, P.LANGUAGE_ID, " +
                                                                              "C.CUSTOMER_ID, CU.Customernumber, CU.Name, CU.Searchname, CU.Customermarkinggarment " +
                                                                              "from PRINTQUEUERESIDENTIALITEM PQ left outer join UNIQUERESIDENTIALITEM URI " +
                                                                              "on PQ.UNIQUERESIDENTIALITEM_LINK_ID = URI.UNIQUERESIDENTIALITEM_ID, " +
                                                                              "LABELLAYOUT LL, BUSINESSUNIT BU, " +
                                                                              "PLANT P, " +
                                                                              "CLIENT C, CUSTOMER CU " +
                                                                              "where PQ.LABELPRINTER_ID = ? " +
                                                                              "and PQ.PROCESSED = 'N' " +
                                                                              "and PQ.LABELLAYOUT_ID = LL.LABELLAYOUT_ID " +
                                                                              "and PQ.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " +
                                                                              "and BU.PLANT_ID = P.PLANT_ID " +
                                                                              "and PQ.CLIENT_LINK_ID = C.CLIENT_ID " +
                                                                              "and C.CUSTOMER_ID = CU.CUSTOMER_ID " +
                                                                              "order by PQ.PRINTQUEUERESIDENTIALITEM_ID ");
            stmtNotProcessedJobs.setLong(1, labelPrinterID);
            rs = stmtNotProcessedJobs.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next())
            {
                int idx = 1;
                PrintQueueResidentialItem printqueue = new PrintQueueResidentialItem(rs.getLong(idx++));
                printqueue.setCreationDate(rs.getTimestamp(idx++));
                printqueue.setLabelLayout(new LabelLayout(rs.getLong(idx++)));
                // The query only selects unprocessed rows, so the flag is set to false without
                // reading the column.
                printqueue.setProcessed(false);
                printqueue.setClient(new Client(rs.getLong(idx++)));
                printqueue.setQuantity(rs.getInt(idx++));
                printqueue.setStationNumber(rs.getString(idx++));
                long uiID = rs.getLong(idx++);
                if (rs.wasNull())
                    printqueue.setUniqueResidentialItem(null);
                else
                    printqueue.setUniqueResidentialItem(new UniqueResidentialItem(uiID));
                printqueue.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));

                printqueue.getLabelLayout().setLabelType(rs.getInt(idx++));
                printqueue.getLabelLayout().setCode(rs.getString(idx++));

                printqueue.getBusinessUnit().setCode(rs.getString(idx++));
                printqueue.getBusinessUnit().setDescription(rs.getString(idx++));
                printqueue.getBusinessUnit().setPlant(new Plant(rs.getLong(idx++)));
                printqueue.getBusinessUnit().getPlant().setCode(rs.getString(idx++));
                printqueue.getBusinessUnit().getPlant().setName(rs.getString(idx++));
                printqueue.getBusinessUnit().getPlant().setLanguage(new Language(rs.getLong(idx++)));
                printqueue.getClient().setCustomer(new Customer(rs.getLong(idx++)));
                printqueue.getClient().getCustomer().setNumber(rs.getLong(idx++));
                printqueue.getClient().getCustomer().setName(rs.getString(idx++));
                printqueue.getClient().getCustomer().setSearchName(rs.getString(idx++));
                printqueue.getClient().getCustomer().setMarkingGarment(rs.getString(idx++));

                al.add(printqueue);
            }
        }
        catch (Exception e)
        {
            // If the handler returns instead of throwing, the caller gets null, not a partial
            // list, so callers must treat null as failure.
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            try
            {
                DbUtils.close(rs);
                if (stmtNotProcessedJobs != null)
                    stmtNotProcessedJobs.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * Adds business unit, plant and customer details to an item that already has a BusinessUnit
     * and a Client set, such as one filled by loadInfo; without both, the setters below throw
     * NullPointerException.
     */
    @Override
    public void loadAdditionalPrintInformation(PrintQueueResidentialItem printQueue) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try
        {
            stmt = con.prepareStatement("select BU.CODE, BU.DESCRIPTION, BU.PLANT_ID, " +
                                        "P.CODE, P.NAME, P.LANGUAGE_ID, " +
                                        "C.CUSTOMER_ID, CU.Customernumber, CU.Name, CU.Searchname, CU.Customermarkinggarment " +
                                        "from PRINTQUEUERESIDENTIALITEM PQ, BUSINESSUNIT BU, " +
                                        "PLANT P, " +
                                        "CLIENT C, CUSTOMER CU " +
                                        "where PQ.PRINTQUEUERESIDENTIALITEM_ID = ? " +
                                        "and PQ.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " +
                                        "and BU.PLANT_ID = P.PLANT_ID " +
                                        "and PQ.CLIENT_LINK_ID = C.CLIENT_ID " +
                                        "and C.CUSTOMER_ID = CU.CUSTOMER_ID ");
            stmt.setLong(1, printQueue.getID());
            rs = stmt.executeQuery();
            // When no row matches, for example because a joined plant or customer row is missing,
            // the item is left unchanged and no error is raised.
            if (rs.next())
            {
                printQueue.getBusinessUnit().setCode(rs.getString(1));
                printQueue.getBusinessUnit().setDescription(rs.getString(2));
                printQueue.getBusinessUnit().setPlant(new Plant(rs.getLong(3)));
                printQueue.getBusinessUnit().getPlant().setCode(rs.getString(4));
                printQueue.getBusinessUnit().getPlant().setName(rs.getString(5));
                printQueue.getBusinessUnit().getPlant().setLanguage(new Language(rs.getLong(6)));
                printQueue.getClient().setCustomer(new Customer(rs.getLong(7)));
                printQueue.getClient().getCustomer().setNumber(rs.getLong(8));
                printQueue.getClient().getCustomer().setName(rs.getString(9));
                printQueue.getClient().getCustomer().setSearchName(rs.getString(10));
                printQueue.getClient().getCustomer().setMarkingGarment(rs.getString(11));
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Attaches every job of one item link to a delivery note, but only jobs whose note is still
     * NULL or 0; jobs already on a note keep it, so calling again with another note changes
     * nothing for them.
     */
    @Override
    public void updateClientDeliveryNote(long uiID, long clientDeliveryNoteID) throws ServerArchipelException
    {
        Connection con = null;
        PreparedStatement stmt = null;
        try
        {
            con = Transaction.getConnection();
            // nvl maps a NULL note id to 0, so a single comparison with 0 covers both the
            // unassigned states.
            String sqlStatement = "update printqueueresidentialitem " +
                                  "set clientdeliverynote_id = ? " +
                                  "where uniqueresidentialitem_link_id = ? " +
                                  "and nvl(clientdeliverynote_id, 0) = 0";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteID);
            stmt.setLong(2, uiID);
            stmt.executeUpdate();
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Prices every open job of a client and assigns it to the given delivery note. It uses two
     * updates because patching jobs (patching = 1) also receive the patch price, while
     * non-patching jobs (patching = 0) keep theirs. Jobs with any other patching value are left
     * untouched.
     */
    @Override
    public void updateAllPrintQueueResidentialItem(long clientDeliveryNoteID, long clientID, double price, double patchprice) throws ServerArchipelException
    {
        Connection con = null;
        PreparedStatement stmt = null;
        try
        {
            con = Transaction.getConnection();
            // Targets the client's jobs that are unassigned or already on this same note, so
            // running it again on the note reprices its lines. amount is price times quantity:
            // price 2.5 and quantity 4 give amount 10.0; the patch price does not enter the
            // amount.
            String sqlStatement = "UPDATE printqueueresidentialitem " +
                                  "SET clientdeliverynote_id = ?," +
                                  "price = ?, patchprice = ?, amount = ?*quantity, systemuser_id = ?, timestamp = ? " +
                                  "WHERE client_link_id = ? " +
                                  "AND (clientdeliverynote_id = ? OR nvl(clientdeliverynote_id, 0) = 0) " +
                                  "AND (printqueueresidentialitem.patching = 1)  ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteID);
            stmt.setDouble(2, price);
            stmt.setDouble(3, patchprice);
            // The price is bound twice, once as the stored price and once as the factor in amount
            // = ?*quantity.
            stmt.setDouble(4, price);
            stmt.setLong(5, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(7, clientID);
            stmt.setLong(8, clientDeliveryNoteID);
            stmt.executeUpdate();
            stmt.close();

            con = Transaction.getConnection();
            // Second pass for non-patching jobs: same note, price and amount rule, but the
            // patchprice column is not written.
            sqlStatement = "UPDATE printqueueresidentialitem " +
                           "SET clientdeliverynote_id = ?," +
                           "price = ?, amount = ?*quantity, systemuser_id = ?, timestamp = ? " +
                           "WHERE client_link_id = ? " +
                           "AND (clientdeliverynote_id = ? OR nvl(clientdeliverynote_id, 0) = 0) " +
                           "AND (printqueueresidentialitem.patching = 0)  ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteID);
            stmt.setDouble(2, price);
            stmt.setDouble(3, price);
            stmt.setLong(4, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(6, clientID);
            stmt.setLong(7, clientDeliveryNoteID);
            stmt.executeUpdate();

        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Sums the amounts of the chargeable jobs on one delivery note; jobs whose CHARGEABLE is not
     * 'Y' are not counted.
     */
    @Override
    public double getAmountForClientDeliveryNote(long clientDeliveryNoteID) throws ServerArchipelException
    {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            con = Transaction.getConnection();
            // SUM over no matching rows yields one row holding NULL, which getDouble turns into 0,
            // so an empty note gives 0.0.
            String sqlStatement = "select sum(amount) from printqueueresidentialitem " +
                                  "where chargeable = 'Y' and clientdeliverynote_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteID);
            rs = stmt.executeQuery();
            // An aggregate query always returns a row, so this branch only returns 0 if the driver
            // reports none; a failure also ends in 0.0 once the handler returns.
            if (!rs.next())
                return 0d;
            return rs.getDouble(1);
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return 0d;
    }

    /**
     * Collects the jobs to put on invoices for a set of delivery notes. The query runs once per
     * note with fresh bindings, and lines are appended note by note, each note's rows ordered by
     * business unit. A job is kept only when its client equals the note's client, so each note
     * needs a non-null client.
     */
    @Override
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList cDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList lines = new ArrayList();
        try
        {
            // With invoiceBU set, only jobs invoiced to that unit qualify and its id becomes
            // parameter 1. Without tgForecastGen, only jobs with no real invoice line (NULL, 0 or
            // -1) qualify; with it, already invoiced jobs are returned as well.
            String sqlStatement = "select pqr.printqueueresidentialitem_id, pqr.client_link_id, " +
                                  "pqr.chargeable, pqr.labellayout_id, ll.code, " +
                                  "pqr.creationdate, pqr.quantity, pqr.businessunit_id, pqr.patching " +
                                  "from printqueueresidentialitem pqr, labellayout ll where " +
                                  (invoiceBU != null ? " pqr.invoicebusinessunit_id = ? and " : "") +
                                  "pqr.clientdeliverynote_id = ? and " +
                                  (tgForecastGen ? "" : " (nvl(pqr.invoiceline_id, 0) = 0 or pqr.invoiceline_id = -1) and ") +
                                  "pqr.labellayout_id = ll.labellayout_id " +
                                  "order by pqr.businessunit_id";
            // One prepared statement serves every note, and the parameter index restarts at 1 each
            // time, so the note id is at position 2 when invoiceBU is given and at position 1 when
            // it is not.
            stmt = con.prepareStatement(sqlStatement);
            for (Iterator it = cDeliveryNotes.iterator(); it.hasNext();)
            {
                ClientDeliveryNote cdn = (ClientDeliveryNote)it.next();
                int index = 1;
                if (invoiceBU != null)
                    stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, cdn.getID());
                rs = stmt.executeQuery();
                while (rs.next())
                {
                    //pqr.printqueueresidentialitem_id, pqr.client_link_id, pqr.chargeable, pqr.labellayout_id
                    PrintQueueResidentialItem printQueue = new PrintQueueResidentialItem(rs.getLong(1));
                    printQueue.setClient(new Client(rs.getLong(2)));
                    printQueue.setChargeable("Y".equals(rs.getString(3)));
                    printQueue.setLabelLayout(new LabelLayout(rs.getLong(4)));
                    printQueue.getLabelLayout().setCode(rs.getString(5));
                    printQueue.setCreationDate(rs.getTimestamp(6));
                    printQueue.setQuantity(rs.getInt(7));
                    printQueue.setBusinessUnit(new BusinessUnit(rs.getLong(8)));
                    printQueue.setPatching(rs.getInt(9));
                    // The client check is done in Java: with two notes of different clients, a row
                    // from the first note's query is added only if its client link id equals that
                    // note's client id.
                    if (cdn.getClient().getID() == printQueue.getClient().getID())
                        lines.add(printQueue);

                }
                rs.close();
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    /**
     * Writes the invoicing result back for each job: its invoice line, price, patch price and
     * amount, plus the session user and a single timestamp shared by all rows in the call.
     */
    @Override
    public void setLinesToInvoiced(ArrayList pqLines) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
        try
        {
            // A null or empty list returns before any statement is prepared; the finally block
            // then closes a null statement.
            if (pqLines == null || pqLines.size() == 0)
                return;
            String sqlStatement = "update printqueueresidentialitem set invoiceline_id = ?, price = ?, patchprice = ?, amount = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                                  "where printqueueresidentialitem_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            for (Iterator it = pqLines.iterator(); it.hasNext();)
            {
                PrintQueueResidentialItem printQueue = (PrintQueueResidentialItem)it.next();
                stmt.setLong(1, printQueue.getInvoiceLine().getID());
                // setObject is used so that a null price or patch price is written as SQL NULL;
                // every item must already carry an invoice line, since its id is read without a
                // null check.
                stmt.setObject(2, printQueue.getPrice());
                stmt.setObject(3, printQueue.getPatchPrice());
                stmt.setObject(4, printQueue.getAmount());
                stmt.setLong(5, getSysUserID());
                stmt.setTimestamp(6, timestamp);
                stmt.setLong(7, printQueue.getID());
                stmt.executeUpdate();
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Lists a client's jobs for display, newest first, with delivery note, invoice and printer
     * details. With fromDate, jobs created on or after that date are returned whether invoiced or
     * not; without it, only jobs with no invoice line are returned.
     */
    @Override
    public ArrayList getPrintQueueResidentialItemsPerClient(long clientID, java.sql.Date fromDate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList lines = new ArrayList();
        try
        {
            // The primary id comes from the unique item with the link's id, and nvl falls back to
            // the ragged item with that same id when there is none. The column order is mirrored
            // one-for-one by the index counter in the loop below.
            String sqlStatement = "select pqr.printqueueresidentialitem_id, " +
                                  "      pqr.creationdate, " +
                                  "      pqr.labellayout_id, " +
                                  "      ll.description, " +
                                  "      pqr.chargeable, " +
                                  "      pqr.uniqueresidentialitem_link_id, " +
                                  "   nvl((select uri.primaryid\r\n" +
                                  "            from uniqueresidentialitem uri\r\n" +
                                  "           where pqr.uniqueresidentialitem_link_id =\r\n" +
                                  "                 uri.uniqueresidentialitem_id),\r\n" +
                                  "          (select rri.primaryid\r\n" +
                                  "             from raggedresidentialitem rri\r\n" +
                                  "            where rri.raggedresidentialitem_id =\r\n" +
                                  "                  pqr.uniqueresidentialitem_link_id)), " +
                                  "      pqr.quantity, " +
                                  "      pqr.clientdeliverynote_id, " +
                                  "      cdn.clientdeliverynotenumber, " +
                                  "      pqr.amount, " +
                                  "      pqr.invoiceline_id, " +
                                  "      il.invoiceheader_id, " +
                                  "      (select ih.invoicenumber " +
                                  "         from invoiceheader ih " +
                                  "        where ih.invoiceheader_id = il.invoiceheader_id) invoicenumber, " +
                                  "      ll.code, " +
                                  "      pqr.processed, " +
                                  "      lp.code, lp.description, " +
                                  "      pqr.stationnumber, " +
                                  "      bu.code, bu.description, " +
                                  "      pqr.price, " +
                                  "      (select ih.invoicedate " +
                                  "         from invoiceheader ih " +
                                  "        where ih.invoiceheader_id = il.invoiceheader_id) invoicedate, " +
                                  "      pqr.preprinted, " +
                                  "      pqr.patching, " +
                                  "      pqr.patchprice, " +
                                  "      pqr.timestamp, " +
                                  "      pqr.systemuser_id " +
                                  " from printqueueresidentialitem pqr " +
                                  " left outer join invoiceline il on pqr.invoiceline_id = il.invoiceline_id " +
                                  " left outer join clientdeliverynote cdn on pqr.clientdeliverynote_id = cdn.clientdeliverynote_id, " +
                                  "labellayout ll, labelprinter lp, businessunit bu" +
                                  " where pqr.labellayout_id = ll.labellayout_id" +
                                  "   and pqr.labelprinter_id = lp.labelprinter_id" +
                                  "   and pqr.businessunit_id = bu.businessunit_id" +
                                  "   and pqr.client_link_id = ? " +
                                  (fromDate != null ? " and pqr.creationdate >= ? " : " and pqr.invoiceline_id is null ") +
                                  " order by pqr.creationdate desc ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientID);
            // Parameter 2 exists only in the fromDate form of the query; the other form adds a
            // fixed condition with no placeholder.
            if (fromDate != null)
                stmt.setDate(2, fromDate);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                int idx = 1;
                PrintQueueResidentialItem printQueue = new PrintQueueResidentialItem(rs.getLong(idx++));
                printQueue.setClient(new Client(clientID));
                printQueue.setCreationDate(rs.getTimestamp(idx++));
                printQueue.setLabelLayout(new LabelLayout(rs.getLong(idx++)));
                printQueue.getLabelLayout().setDescription(rs.getString(idx++));
                printQueue.setChargeable("Y".equals(rs.getString(idx++)));
                long uniqueItemID = rs.getLong(idx++);
                if (!rs.wasNull())
                {
                    printQueue.setUniqueResidentialItem(new UniqueResidentialItem(uniqueItemID));
                    printQueue.getUniqueResidentialItem().setPrimaryid(rs.getString(idx++));
                }
                else
                    idx++;
                printQueue.setQuantity(rs.getInt(idx++));
                long clientDeliveryNoteID = rs.getLong(idx++);
                if (!rs.wasNull())
                {
                    printQueue.setClientDeliveryNote(new ClientDeliveryNote(clientDeliveryNoteID));
                    printQueue.getClientDeliveryNote().setNoteNumber(rs.getLong(idx++));
                }
                else
                    idx++;
                printQueue.setAmount(rs.getDouble(idx++));
                long invoiceLineID = rs.getLong(idx++);
                if (!rs.wasNull())
                    printQueue.setInvoiceLine(new InvoiceLineVarious(invoiceLineID));
                long invoiceHeaderID = rs.getLong(idx++);
                if (!rs.wasNull())
                    if (printQueue.getInvoiceLine() != null)
                        printQueue.getInvoiceLine().setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
                long invoiceNumber = rs.getLong(idx++);
                if (!rs.wasNull())
                    printQueue.setInvoiceNumber(invoiceNumber);

                printQueue.getLabelLayout().setCode(rs.getString(idx++));
                printQueue.setProcessed("Y".equals(rs.getString(idx++)));
                printQueue.setLabelPrinter(new LabelPrinter());
                printQueue.getLabelPrinter().setCode(rs.getString(idx++));
                printQueue.getLabelPrinter().setDescription(rs.getString(idx++));
                printQueue.setStationNumber(rs.getString(idx++));

                printQueue.setBusinessUnit(new BusinessUnit());
                printQueue.getBusinessUnit().setCode(rs.getString(idx++));
                printQueue.getBusinessUnit().setDescription(rs.getString(idx++));

                // Unlike getCollection, the price here, and the patch price below, go through
                // getDouble without a wasNull check, so a NULL reads as 0.0.
                printQueue.setPrice(rs.getDouble(idx++));

                // The invoice date is used only when both an invoice line and its header were
                // found; otherwise its column is skipped to keep preprinted, patching, patch
                // price, timestamp and user at positions 24 to 28.
                if (printQueue.getInvoiceLine() != null && printQueue.getInvoiceLine().getInvoiceHeader() != null)
                    printQueue.getInvoiceLine().getInvoiceHeader().setInvoiceDate(rs.getDate(idx++));
                else
                    idx++;

                printQueue.setPreprinted("Y".equals(rs.getString(idx++)));
                printQueue.setPatching(rs.getInt(idx++));
                printQueue.setPatchPrice(rs.getDouble(idx++));
                printQueue.setTimestamp(rs.getTimestamp(idx++));
                printQueue.setSystemUserID(rs.getLong(idx++));

                lines.add(printQueue);
            }
            rs.close();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    /**
     * Sets CHARGEABLE to 'Y' or 'N' for a list of job ids in a single update, stamping the session
     * user and the current time; a null or empty list does nothing.
     */
    @Override
    public void updateAllPrintQueueResidentialItem(ArrayList pqriIDs, boolean charge) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = "";
        try
        {
            if (pqriIDs != null && pqriIDs.size() > 0)
            {
                // The IN condition is built for exactly as many ids as the list holds; its
                // placeholders come after the user and timestamp parameters.
                String inClause = ABSUtil.prepareConditionsForSqlInSplitted("printqueueresidentialitem_id",pqriIDs.size());
                sqlStatement = "update printqueueresidentialitem set chargeable = " + (charge ? "'Y'" : "'N'") + ", " +
                               "systemuser_id = ?, timestamp = ? " +
                               "where " + inClause;
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                // Ids are bound from position 3 onwards, one per placeholder, and each element
                // must be a Long or the cast fails.
                int i = 3;
                for (Iterator it = pqriIDs.iterator(); it.hasNext();)
                    stmt.setLong(i++, ((Long)it.next()).longValue());
                stmt.executeUpdate();
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }
}
