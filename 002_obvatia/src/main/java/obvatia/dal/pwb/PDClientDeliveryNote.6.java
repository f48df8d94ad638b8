package obvatia.dal.pwb;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for client delivery notes.
 */
@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote>
                            implements IPDClientDeliveryNote {

    // Used to update the invoice status of packing notes
    private IPDPackingNote pdPackingNote;

    @Override
    public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchID, int customerFilter, int presortNumber, ArrayList clientDelNotes, boolean bInscan)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // A LinkedHashSet keeps notes in the order they first appear, so the ORDER BY chosen below
        // carries over into the returned list.
        LinkedHashSet<ClientDeliveryNote> al = new LinkedHashSet<ClientDeliveryNote>();
        try {
            String sqlStatement = " select a.clientdeliverynote_id, "+
                                          "a.customer_link_id, "+
                                          "c.printstickeratpackingstation, "+
                                          "b.clientdeliverynoteline_id, "+
                                          "b.finishingmethod_id, "+
                                          "f.printstickeratoutscan,"+
                                          "b.qtyscannedout, "+
                                          "b.qtycountedout, "+
                                          "a.boxnumber "+
                                  "from clientdeliverynote a, "+
                                       "clientdeliverynoteline b, "+
                                       "customerresidentialsettings c, "+
                                       "finishingmethod f "+
                                  "where a.batch_id = ? "+
                                        "and a.clientdeliverynote_id = b.clientdeliverinote_id "+
                                        "and a.customer_link_id = c.customer_id "+
                                        "and b.finishingmethod_id = f.finishingmethod_id "+
                                        (presortNumber > 0 ? "and a.presortnumber = ? " : "");
            // A customerFilter of -1 means no filter. The values 1 and 2 filter on
            // printclientdeliverynote, and any other value also adds no condition.
            if (customerFilter != -1) {
                if (customerFilter == 1)
                    sqlStatement += " and c.printclientdeliverynote = 1 ";
                else if (customerFilter == 2)
                    sqlStatement += " and c.printclientdeliverynote = 2 ";
            }
            // The IN list is added only for a non-empty list. A null or empty list leaves every
            // note in the batch selected.
            if (clientDelNotes != null && clientDelNotes.size() > 0)
                sqlStatement += " and a.clientdeliverynote_id in "+ABSUtil.addMarksInSQLStatement(clientDelNotes.size());
            // In in-scan mode the notes are ordered by box number
            if (bInscan)
               sqlStatement += " order by a.boxnumber";
            else sqlStatement += " order by a.SEQUENCENUMBER";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Parameters are bound in the order their placeholders were appended: batch, then
            // presort number if one was given, then the note IDs.
            stmt.setLong(idx++, batchID);
            if (presortNumber > 0)
                stmt.setInt(idx++, presortNumber);
            if (clientDelNotes != null && clientDelNotes.size() > 0) {
                for (Object noteID : clientDelNotes) {
                    // Each element must be a Long. Any other type throws a ClassCastException,
                    // which the catch block passes to the exception handler.
                    stmt.setLong(idx++, ((Long) noteID).longValue());
                }
            }
            rs  = stmt.executeQuery();

            ClientDeliveryNote cdn = null;
            boolean existsCDN = false;
            long id = 0L;
            // The join yields one row per delivery note line, so a note appears in several rows.
            // The row's note ID is looked up among the notes collected so far, and the existing
            // note is reused so that each further line is added to it.
            while (rs.next()) {
                // check if client delivery note already exists
                id = rs.getLong(1);
                existsCDN = false;
                for (ClientDeliveryNote cldeln : al) {
                    if (cldeln.getID() == id) {
                        existsCDN = true;
                        cdn = cldeln;
                        break;
                    }
                }
                if (!existsCDN)
                    cdn = new ClientDeliveryNote(id);

                al.add(cdn);
                cdn.setCustomer(new Customer(rs.getLong(2)));
                cdn.getCustomer().setCustomerResidentialSettings(new CustomerResidentialSettings(rs.getLong(2)));
                // Only the exact value "Y" gives true for the packing station sticker flag. Any
                // other value gives false.
                cdn.getCustomer().getCustomerResidentialSettings().setPrintStickerAtPackingStation((rs.getString(3).equals("Y") ? true : false));
                cdn.setBoxNumber(rs.getInt(9));
                ClientDeliveryNoteLine cdnl = new ClientDeliveryNoteLine(rs.getLong(4));
                cdnl.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
                // The outscan sticker flag follows the same rule: only "Y" gives true.
                cdnl.getFinishingMethod().setPrintStickerAtOutscan((rs.getString(6).equals("Y") ? true : false));
                cdnl.setQtyScannedOut(rs.getInt(7));
                cdnl.setQtyCountedOut(rs.getInt(8));
                cdn.addClientDeliveryNoteLine(cdnl);
             }
        } catch (Exception e) {
            // The error goes to the exception handler. If the handler returns, the method returns
            // whatever notes were collected before the failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // send list including the client delivery notes
        List<ClientDeliveryNote> list = new ArrayList<ClientDeliveryNote>();

        // The notes are copied into a List so they keep the set's first-seen order.
        for (ClientDeliveryNote cdn : al) {
            list.add(cdn);
        }
        return list;
    }





    @Override
    public ArrayList getNotInvoicedClientDelNotes(long businessUnitID, long customerID, long clientID,
                                                  Date startDate, Date endDate, int invoiceWeigth, boolean tgForecastGen)
        throws ServerArchipelException {
        // Calls the full overload with printQueResidentialLabel set to false and
        // clientInvoicedBasedOn set to 0. The 0 means delivery date is used rather than batch
        // date.
        return getNotInvoicedClientDelNotes(businessUnitID, customerID, clientID, startDate, endDate, invoiceWeigth, tgForecastGen, false, 0);
    }



    @Override
    public ArrayList getNotInvoicedClientDelNotes(long businessUnitID, long customerID, long clientID,
                                                  Date startDate, Date endDate,
                                                  int invoiceWeigth, boolean tgForecastGen, boolean printQueResidentialLabel,
                                                  int clientInvoicedBasedOn)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        try {
            /****************************************************************************
            Get delivery notes which weight is to be invoiced for the given customer
             ****************************************************************************/
            String sqlStatement =
                        " select cdn.clientdeliverynote_id, cdn.client_link_id, cdn.weighingcategory_link_id, "+
                               "cdn.grossweight, cdn.tareweight, cdn.deliverydate, cdn.clientdeliverynotenumber, "+
                               "cic.clientinvoicecategory_id, cic.invoiceto, cic.invoicelabels, cdn.processbusinessunit_id, "+
                               "cdn.packingnote_id  "+
                               (clientInvoicedBasedOn == 1 ? ", b.batchdate, b.year, b.week " : "") +
                        "from clientdeliverynote cdn ";
            // With clientInvoicedBasedOn == 1, the date range is checked against the batch date of
            // the joined batch. Otherwise it is checked against the note's delivery date. Notes
            // whose origin matches the origin parameter pass the start-date check whatever their
            // date.
            sqlStatement += ", clientbillinginfo cbi, clientinvoicecategory cic "+
                            (clientInvoicedBasedOn == 1 ? ", batch b " : "") +
                            "where "+ 
                            (businessUnitID > 0L ? "(cdn.invoicebusinessunit_id = ? or nvl(cdn.invoicebusinessunit_id, 0) = 0) and " : "")+
                            "cdn.customer_link_id = ? and "+
                            (!tgForecastGen && !printQueResidentialLabel ? "nvl(cdn.invoiceline_id, 0) = 0 and " : "") +
                            "cdn.closingdate is not null and cdn.status <> ? and cdn.weighingcategory_link_id is not null and (cdn.origin = ? or "+
                            (clientInvoicedBasedOn == 1 ? "b.batchdate >= ?) and " :"cdn.deliverydate >= ?) and ")+
                            (clientInvoicedBasedOn == 1 ?  "cdn.batch_id=b.batch_id and b.batchdate <= ?  " : "cdn.deliverydate <= ? ")+
                            "and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id ";
            if (clientID != -1L)
                sqlStatement += " and cdn.client_link_id = ? ";
            // Row locking is left out only when both tgForecastGen and printQueResidentialLabel
            // are true. In every other case, the selected notes stay locked until the transaction
            // ends.
            if (!tgForecastGen || !printQueResidentialLabel)
                sqlStatement += " for update of cdn.clientdeliverynote_id ";
            if (clientID != -1L )
                sqlStatement += (clientInvoicedBasedOn == 1 ? "order by 12 desc " :" order by 6 desc ");

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            if (businessUnitID > 0L)
                stmt.setLong(index++, businessUnitID);
            stmt.setLong(index++, customerID);
            // 1 is bound to the status placeholder and 8 to the origin placeholder, in the order
            // they appear in the SQL.
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 8);
            // The start and end dates bind to the date-range placeholders. Depending on
            // clientInvoicedBasedOn, these compare batch dates or delivery dates.
            stmt.setDate(index++, startDate);
            stmt.setDate(index++, endDate);
            if (clientID != -1L)
                stmt.setLong(index++, clientID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
                cdn.setClient(new Client(rs.getLong(2)));
                cdn.setWeighingCategory(new WeighingCategory(rs.getLong(3)));
                // wasNull refers to the last column read, column 3. A NULL weighing category
                // therefore gives null rather than a category with ID 0.
                if (rs.wasNull()) {
                    cdn.setWeighingCategory(null);
                }
                cdn.setGrossWeight(rs.getDouble(4));
                cdn.setTareWeight(rs.getDouble(5));
                cdn.setDeliveryDate(rs.getDate(6));
                cdn.setNoteNumber(rs.getLong(7));

                cdn.getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(2)));
                cdn.getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(8)));
                cdn.getClient().getBillingInfo().getInvoiceCategory().setInvoiceTo(rs.getInt(9));
                cdn.getClient().getBillingInfo().getInvoiceCategory().setInvoiceLabels(rs.getInt(10));
                cdn.setProcessBU(new BusinessUnit(rs.getLong(11)));
                int idx = 12;
                // A NULL packing note ID gives a null PackingNote instead of a PackingNote with ID
                // 0.
                long id = rs.getLong(idx++);
                if (rs.wasNull()){
                    cdn.setPackingNote(null);
                } else {
                    cdn.setPackingNote(new PackingNote(id));
                }
                // Columns 13 to 15 exist only when the batch columns were selected. Otherwise the
                // note gets no Batch.
                if (clientInvoicedBasedOn == 1) {
                    Batch b  = new Batch();
                    cdn.setBatch(b);
                    cdn.getBatch().setBatchDate(rs.getDate(idx++));
                    cdn.getBatch().setYear(rs.getInt(idx++));
                    cdn.getBatch().setWeek(rs.getInt(idx++));
                }
                else {
                    idx++;
                    idx++;
                    idx++;
                }

                al.add(cdn);
            }

            // The first cursor and statement are closed before the variables are reused for the
            // second query. The finally block then closes only the second pair.
            rs.close();
            stmt.close();

            /****************************************************************************
            Get delivery notes for which no weight scaling has been applied (= inscan)
             ****************************************************************************/
            // Get other delivery notes that also should by part of subsequent invoice line
            sqlStatement =
                " select cdn.clientdeliverynote_id, cdn.client_link_id, cdn.weighingcategory_link_id, "+
                             "cdn.grossweight, cdn.tareweight, cdn.deliverydate, cdn.clientdeliverynotenumber, "+
                             "cic.clientinvoicecategory_id, cic.invoiceto, cic.invoicelabels, cdn.processbusinessunit_id, "+
                             "cdn.packingnote_id "+
                             (clientInvoicedBasedOn == 1 ? ", b.batchdate, b.year, b.week " : "") +
                     "from clientdeliverynote cdn, clientbillinginfo cbi, clientinvoicecategory cic "+
                             (clientInvoicedBasedOn == 1 ? ", batch b " : "") +
                     "where nvl(cdn.invoicebusinessunit_id, 0) = 0 and cdn.customer_link_id = ? and "+
                    (tgForecastGen ? "" : "nvl(cdn.invoiceline_id, 0) = 0 and ")+
                    "cdn.closingdate is not null and cdn.status <> ? and nvl(cdn.weighingcategory_link_id, 0) = 0 and (cdn.origin = ? or "+
                            (clientInvoicedBasedOn == 1 ? "b.batchdate >= ?) and " :"cdn.deliverydate >= ?) and ")+
                            (clientInvoicedBasedOn == 1 ?  "cdn.batch_id=b.batch_id and b.batchdate <= ?  " : "cdn.deliverydate <= ? ")+

                     "and cic.customer_id = cdn.customer_link_id and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id ";
            if (clientID != -1L)
                sqlStatement += " and cdn.client_link_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The binding order is the same as in the first query, without the business unit
            // parameter.
            index = 1;
            stmt.setLong(index++, customerID);
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 8);
            stmt.setDate(index++, startDate);
            stmt.setDate(index++, endDate);
            if (clientID != -1L)
                stmt.setLong(index++, clientID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
                cdn.setClient(new Client(rs.getLong(2)));
                // Every note returned by this query has no weighing category, so it is always set
                // to null.
                cdn.setWeighingCategory(null);
                cdn.setGrossWeight(rs.getDouble(4));
                cdn.setTareWeight(rs.getDouble(5));
                cdn.setDeliveryDate(rs.getDate(6));
                cdn.setNoteNumber(rs.getLong(7));

                cdn.getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(2)));
                cdn.getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(8)));
                cdn.getClient().getBillingInfo().getInvoiceCategory().setInvoiceTo(rs.getInt(9));
                cdn.getClient().getBillingInfo().getInvoiceCategory().setInvoiceLabels(rs.getInt(10));
                cdn.setProcessBU(new BusinessUnit(rs.getLong(11)));
                int idx = 12;
                long id = rs.getLong(idx++);
                if (rs.wasNull()){
                    cdn.setPackingNote(null);
                } else {
                    cdn.setPackingNote(new PackingNote(id));
                }

                if (clientInvoicedBasedOn == 1) {
                    Batch b  = new Batch();
                    cdn.setBatch(b);
                    cdn.getBatch().setBatchDate(rs.getDate(idx++));
                    cdn.getBatch().setYear(rs.getInt(idx++));
                    cdn.getBatch().setWeek(rs.getInt(idx++));
                }
                else{
                    idx++;
                    idx++;
                    idx++;
                }

                al.add(cdn);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On failure the caller receives null, not a partially filled list.
            return null;
        } finally {
          DbUtils.close(rs, stmt);
        }
        return al;
    }



    @Override
    public void setNotesToInvoiced(ArrayList cdns) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // One timestamp is shared by every note update in this call.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        ArrayList pnListToUpdate = new ArrayList();
        long invoiceHeaderID = -1L;

        try {
            // A null or empty list returns at once, before any database work.
            if (cdns == null || cdns.size() == 0)
                return;

            String sqlStatement =
                    "update clientdeliverynote set invoiceline_id = ?, weightprice = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where clientdeliverynote_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            // A failing module check is only logged
            boolean hasResidentDelNote = false;
            // The module check may fail. In that case hasResidentDelNote stays false and the
            // packing note container update is skipped.
            try {
                hasResidentDelNote = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check RESIDENTDELNOTE module!");
            }
            Iterator it = cdns.iterator();
            while (it.hasNext()) {
                ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();

                // Do not update client delivery note that has no associated invoice line
                if (cdn.getInvoiceLine() != null) {
                    // An invoice line ID of -1 writes NULL, which leaves the note without an
                    // invoice line.
                    if (cdn.getInvoiceLine().getID() == -1L)
                        stmt.setNull(1, Types.NUMERIC);
                    else stmt.setLong(1, cdn.getInvoiceLine().getID());
                    stmt.setDouble(2, cdn.getWeightPrice());
                    stmt.setLong(3, getSysUserID());
                    stmt.setTimestamp(4, timestamp);
                    stmt.setLong(5, cdn.getID());
                    stmt.executeUpdate();
                    // Collect the invoice header and packing notes for the packing note container update
                    if (hasResidentDelNote && cdn.getInvoiceLine().getID() != -1L && cdn.getPackingNote() != null)
                    {
                        // The header is taken from the first qualifying note only. All collected
                        // packing notes are linked to that one header.
                        if (invoiceHeaderID == -1L) {
                            invoiceHeaderID = cdn.getInvoiceLine().getInvoiceHeader().getID();
                        }
                        pnListToUpdate.add(Long.valueOf(cdn.getPackingNote().getID()));
                    }
                }
            }

            // Link the packing note containers to the invoice header
            if (invoiceHeaderID != -1L) {
                // Parameters 1 to 3 are the header, user and time. The packing note IDs follow
                // from index 4 in collection order, matching the placeholders of the generated
                // condition.
                String inClause = ABSUtil.prepareConditionsForSqlInSplitted("PACKINGNOTE_ID", pnListToUpdate.size());
                // Only containers that have no invoice header yet are linked. Containers already
                // linked to a header keep it.
                sqlStatement = "UPDATE PACKINGNOTECONTAINER SET INVOICEHEADER_ID = ?,SYSTEMUSER_ID = ?,TIMESTAMP = ? WHERE INVOICEHEADER_ID IS NULL AND "+inClause;

                // The note update statement is closed here because the variable now points to the
                // container update. The finally block closes only the current statement.
                stmt.close();
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, invoiceHeaderID);
                stmt.setLong(2, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                int i = 4;
                for (Iterator itVar = pnListToUpdate.iterator(); itVar.hasNext();) {
                    stmt.setLong(i++, ((Long)itVar.next()).longValue());
                }
                stmt.executeUpdate();
                // The packing note invoice status is updated with the same ID list, after their
                // containers have been linked.
                pdPackingNote.updateInvoiceStatus(pnListToUpdate);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On failure, the handler decides whether the exception is passed on. If it returns,
            // this method returns without reporting the failure to the caller.
            return;
        }finally {
            DbUtils.close(stmt);
        }
    }

    
    
    @Override
    public boolean existsDeliveryHistory(long invoiceLineID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        try {
            // Returns true if the invoice line is referenced either by a note header or by any
            // note line.
            String sqlStatement =
                    "select 1\r\n" +
                    "  from CLIENTDELIVERYNOTE CDN\r\n" +
                    " where CDN.INVOICELINE_ID = ?\r\n" +
                    "union\r\n"+
                    "select 1\r\n" +
                    "  from CLIENTDELIVERYNOTE CDN\r\n" +
                    "  left outer join CLIENTDELIVERYNOTELINE CDNL\r\n" +
                    "    on CDN.CLIENTDELIVERYNOTE_ID = CDNL.CLIENTDELIVERINOTE_ID\r\n" +
                    " where CDNL.INVOICELINE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);
            stmt.setLong(2, invoiceLineID);
            rs  = stmt.executeQuery();
            if (!rs.next())
                return false;
            else return true;
        }
        catch(Exception e){
            // If the handler returns, the method falls through to return false.
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        return false;
    }

}
