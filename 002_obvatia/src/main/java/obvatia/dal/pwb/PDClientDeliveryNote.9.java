package obvatia.dal.pwb;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ResidentialDeliveryNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.pwb.DTOClientDeliveryNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of client delivery notes: duplicating, cancelling, archiving and querying
 * delivery notes, and building residential delivery note lines.
 */
@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {
    private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;

    @Override
    public long duplicateClientDeliveryNote(long clientDeliveryNoteID, long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        long newCDNID = -1L;

        try {

            String sqlStatement =
                "insert into clientdeliverynote\n" +
                "  (CLIENTDELIVERYNOTE_ID,\n" +
                "   CLIENTDELIVERYNOTENUMBER,\n" +
                "   SEQUENCENUMBER,\n" +
                "   ADDITIONALTONOTE_ID,\n" +
                "   PROCESSBUSINESSUNIT_ID,\n" +
                "   INVOICEBUSINESSUNIT_ID,\n" +
                "   BATCH_ID,\n" +
                "   CUSTOMER_LINK_ID,\n" +
                "   CLIENT_LINK_ID,\n" +
                "   NAME,\n" +
                "   STREET,\n" +
                "   ZIPCODE,\n" +
                "   CITY,\n" +
                "   STATE,\n" +
                "   ROOMNUMBER,\n" +
                "   ROUTE_ID,\n" +
                "   STOPNUMBER,\n" +
                "   ORIGIN,\n" +
                "   WEIGHINGCATEGORY_LINK_ID,\n" +
                "   TAREWEIGHT,\n" +
                "   GROSSWEIGHT,\n" +
                "   WEIGHTDECIMALS,\n" +
                "   WEIGHINGSEQUENCENUMBER,\n" +
                "   WEIGHINGTIMESTAMP,\n" +
                "   STARTINSCAN,\n" +
                "   STARTOUTSCAN,\n" +
                "   DELIVERYDATE,\n" +
                "   CREATIONDATE,\n" +
                "   CREATIONUSER_ID,\n" +
                "   CLOSINGDATE,\n" +
                "   CLOSINGUSER_ID,\n" +
                "   BOXNUMBER,\n" +
                "   SYSTEMUSER_ID,\n" +
                "   TIMESTAMP,\n" +
                "   REMARK,\n" +
                "   INVOICELINE_ID,\n" +
                "   WEIGHTPRICE,\n" +
                "   INVOICEWEIGHT)\n" +
                "  select ?,\n" +
                "         ?,\n" +
                "         ?,\n" +
                "         ?,\n" +
                "         cdn.PROCESSBUSINESSUNIT_ID,\n" +
                "         cdn.INVOICEBUSINESSUNIT_ID,\n" +
                "         cdn.BATCH_ID,\n" +
                "         cdn.CUSTOMER_LINK_ID,\n" +
                "         cdn.CLIENT_LINK_ID,\n" +
                "         cdn.NAME,\n" +
                "         cdn.STREET,\n" +
                "         cdn.ZIPCODE,\n" +
                "         cdn.CITY,\n" +
                "         cdn.STATE,\n" +
                "         cdn.ROOMNUMBER,\n" +
                "         cdn.ROUTE_ID,\n" +
                "         cdn.STOPNUMBER,\n" +
                "         cdn.ORIGIN,\n" +
                "         cdn.WEIGHINGCATEGORY_LINK_ID,\n" +
                "         cdn.TAREWEIGHT,\n" +
                "         cdn.GROSSWEIGHT,\n" +
                "         cdn.WEIGHTDECIMALS,\n" +
                "         cdn.WEIGHINGSEQUENCENUMBER,\n" +
                "         cdn.WEIGHINGTIMESTAMP,\n" +
                "         cdn.STARTINSCAN,\n" +
                "         cdn.STARTOUTSCAN,\n" +
                "         cdn.DELIVERYDATE,\n" +
                "         cdn.CREATIONDATE,\n" +
                "         cdn.CREATIONUSER_ID,\n" +
                "         cdn.CLOSINGDATE,\n" +
                "         cdn.CLOSINGUSER_ID,\n" +
                "         cdn.BOXNUMBER,\n" +
                "         cdn.SYSTEMUSER_ID,\n" +
                "         cdn.TIMESTAMP,\n" +
                "         cdn.REMARK,\n" +
                "         cdn.INVOICELINE_ID,\n" +
                "         cdn.WEIGHTPRICE,\n" +
                "         cdn.INVOICEWEIGHT\n" +
                "    from clientdeliverynote cdn\n" +
                "   where cdn.clientdeliverynote_id = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            
            // The new ID is fetched after the statement is prepared but before binding. A failed
            // insert still consumes the ID.
            newCDNID = getTableNextID(Transaction.getConnection(), "CLIENTDELIVERYNOTE");

            stmt.setLong(1, newCDNID);
            // The note number is drawn for the session's current business unit, not for the
            // business unit copied from the source note.
            stmt.setLong(2, getNoteNumber(getSession().
                                          getCurrentBusinessUnit().getCode()));
            // Sequence number is one past the highest in the target batch, yet BATCH_ID itself is
            // copied from the source note. It is not set to batchID.
            stmt.setLong(3, (getHighestSequenceNumberInBatch(batchID) + 1));
            // Parameter 4 links the copy back to the original as ADDITIONALTONOTE_ID. Parameter 5
            // selects the source row. If no row matches, nothing is inserted but the new ID is
            // still returned.
            stmt.setLong(4, clientDeliveryNoteID);
            stmt.setLong(5, clientDeliveryNoteID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        // Returns -1 only if the exception is handled before the ID is obtained. Otherwise it
        // returns the allocated ID.
        return newCDNID;
    }

    @Override
    public void cancelClientDeliveryNote(long clientDeliveryNoteID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        try {
            
            // -1 is the "no note" marker. It is skipped before any statement is prepared.
            if (clientDeliveryNoteID == -1)
                return;

            String sqlStatement =
                "update clientdeliverynote set status = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where clientdeliverynote_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // Status 1 marks the note as cancelled. The user and timestamp record who changed it.
            stmt.setInt(1, 1);
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, timestamp);
            stmt.setLong(4, clientDeliveryNoteID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void exportToSaperionPDFArchiving(SendReportsFromServer sendReportsFromServer, long plantID, ProcessSaperionPDFArchiving process) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index;
        
        String sqlStatement =
            "select cdn.clientdeliverynote_id, cdn.clientdeliverynotenumber,\n" +
            "       bu.businessunit_id,\n" +
            "       bu.code,\n" +
            "       ibu.code,\n" +
            "       c.customer_id,\n" +
            "       c.customernumber,\n" +
            "       cl.clientnumber,\n" +
            "       cdn.deliverydate\n" +
            "  from clientdeliverynote cdn left outer join businessunit ibu on cdn.invoicebusinessunit_id = ibu.businessunit_id,\n" +
            "       businessunit       bu,\n" +
            "       customer           c,\n" +
            "       client             cl\n" +
            " where cdn.processbusinessunit_id = bu.businessunit_id\n" +
            "   and cdn.customer_link_id = c.customer_id\n" +
            "   and cdn.client_link_id = cl.client_id\n" +
            "   and bu.plant_id = ?\n" +
            "   and cdn.closingdate is not null\n" +
            "   and cdn.pdfarchived = ?\n";
        
        // Only closed notes (closingdate set) of business units in the given plant that are not
        // yet archived ('N') are exported.
        try{
            stmt = con.prepareStatement(sqlStatement);
            
            index = 1;
            stmt.setLong(index++, plantID);
            stmt.setString(index++,"N");
            
            rs = stmt.executeQuery();
            
            ClientDeliveryNote note = null;
            while (rs.next()) {
                index = 1;
                note = new ClientDeliveryNote(rs.getLong(index++));
                note.setNoteNumber(rs.getLong(index++));
                BusinessUnit businessUnit = new BusinessUnit(rs.getLong(index++));
                businessUnit.setCode(rs.getString(index++)); 
                note.setProcessBU(businessUnit);
                // The invoicing BU comes from an outer join, so it may be null. It is only
                // attached when present, and only its code is known, not its ID.
                String code = rs.getString(index++);
                if (!rs.wasNull()) {
                    BusinessUnit invoicingBusinessUnit = new BusinessUnit();
                    invoicingBusinessUnit.setCode(code);
                    note.setInvoiceBU(invoicingBusinessUnit);
                }
                Customer customer = new Customer(rs.getLong(index++));
                customer.setNumber(rs.getLong(index++));
                note.setCustomer(customer);
                Client client = new Client();
                client.setClientNumber(rs.getLong(index++));
                note.setClient(client);
                note.setDeliveryDate(rs.getDate(index++));
                
                process.exportClientDeliveryNote(sendReportsFromServer, note);
                // Each note is flagged 'Y' and committed right after its own export. A failure
                // later in the loop does not re-export notes already done.
                updateColumn("clientdeliverynote", "pdfarchived", note.getID(), "Y");
                // Committing inside the loop while the result set is still open relies on the
                // driver keeping the cursor across commits.
                Transaction.commit();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(stmt);
        }
    }
    
    @Override
    public ArrayList<DTOClientDeliveryNote> getClientDelNotesInBatch(long batchID) throws ServerArchipelException  {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // The list stays null when the batch has no notes. Callers get null both for an empty
        // batch and on error, never an empty list.
        ArrayList<DTOClientDeliveryNote> list = null;
        try {
            String sqlStatement =
                "select cdn.clientdeliverynote_id,\n" +
                "       cdn.customer_link_id,\n" +
                "       cdn.client_link_id,\n" +
                "       cdn.deliverydate,\n" +
                "       cdn.closingdate,\n" +
                "       cdn.weighingcategory_link_id,\n" +
                "       cdn.grossweight,\n" +
                "       cdn.tareweight,\n" +
                "       cdn.processbusinessunit_id,\n" +
                "       cdn.invoicebusinessunit_id,\n" +
                "       (select b.batchdate from batch b where b.batch_id=?),\n" +
                "       cdn.packingnote_id\n" +
                "  from clientdeliverynote cdn\n" +
                " where cdn.batch_id = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            
            // The batch ID is bound twice, once for the batchdate subquery and once for the
            // filter.
            stmt.setLong(1, batchID);
            stmt.setLong(2, batchID);

            rs = stmt.executeQuery();

            while (rs.next()) {

                if (list == null) {
                    list = new ArrayList<DTOClientDeliveryNote>();
                }
                
                DTOClientDeliveryNote note = new DTOClientDeliveryNote(rs.getLong(1));
                note.setCustomerID(rs.getLong(2));
                note.setClientID(rs.getLong(3));
                note.setDeliveryDate(rs.getDate(4));
                note.setClosingDate(rs.getDate(5));
                // getLong and getDouble return 0 for SQL null, so absent IDs and weights appear as
                // 0 in the DTO.
                note.setWeighingCategoryID(rs.getLong(6));
                note.setGrossWeight(rs.getDouble(7));
                note.setTareWeight(rs.getDouble(8));
                note.setProcessBussinesUnitID(rs.getLong(9));
                note.setInvoiceBussinesUnitID(rs.getLong(10));
                note.setBatchDate(rs.getDate(11));
                note.setPackingNoteID(rs.getLong(12));
                
                // Load the lines of the delivery note
                note.setNoteLines(pdClientDeliveryNoteLine.loadAll(note.getID(), false));
                
                list.add(note);

            }

        } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
            return list;
    }
    
    @Override
    public ClientDeliveryNote getClientDelNoteForEmptyBox(long clientID, long batchID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =

                " select CDN.CLIENTDELIVERYNOTE_ID, CDN.EMPTIED " +
                "from CLIENTDELIVERYNOTE CDN " +
                "  where CDN.Client_Link_Id = ? and CDN.Batch_Id = ?";


            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, clientID);
            stmt.setLong(2, batchID);


            rs = stmt.executeQuery();

            // Only the first matching note for the client and batch is returned. There is no
            // ordering, so with duplicates the choice is arbitrary. Null means no note exists.
            if (!rs.next()) {
                return null;
            } else {
                ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
                cdn.setEmptied(rs.getInt(2));
                return cdn;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Reached only when the exception handler returns instead of throwing.
        return null;

    }
    
    @Override
    public ArrayList<ResidentialDeliveryNoteLine> getClientDelNoteLinesNotCompletedPN(long batchID, int presortNumber) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<ResidentialDeliveryNoteLine> list = null;

        // Status "30" of type "PN" is resolved once per call. Packing notes in this status are
        // excluded by the second parameter.
        long statusPNProcessed = 
            AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()); 

        try {
            String sqlStatement =

                "select cdn.customer_link_id,        nvl(d1.department_id, d2.department_id),        nvl(d1.occupancy, d2.occupancy),        nvl(dr.distributionpoint_id, cpp.distributionpoint_id),        nvl(dp1.remarkonpackingnote, dp2.remarkonpackingnote),        nvl(dp1.remarkondeliverynote, dp2.remarkondeliverynote),        nvl(dp1.deliverypoint_id, dp2.deliverypoint_id),        cdn.processbusinessunit_id,        (select bu.code from businessunit bu where bu.businessunit_id = cdn.processbusinessunit_id) processBuCode,        (select bu.plant_id from businessunit bu where bu.businessunit_id = cdn.processbusinessunit_id) plantID,        cdn.internalprocessingbu_id,        coalesce(max(cdn.invoicebusinessunit_id), max(cdnl.invoicebusinessunit_id), cdn.processbusinessunit_id) invoicebusinessunit_id,        max(cdn.packingnote_id),        min(cdn.deliverydate),        min(cdn.route_id),        min(cdn.stopnumber),        min(cdn.routecontrol_id),        min(cdn.stop_id),        cdnl.product_link_id,        (select p.packingsequence from product p where p.product_id = cdnl.product_link_id) packingsequence,        (select p.typeofmerchandise from product p where p.product_id = cdnl.product_link_id) tom,        cdnl.sizedefinition_link_id,        cdnl.finishingmethod_id,        sum(cdnl.qtyscannedout + cdnl.qtycountedout)   from clientdeliverynote cdn   left outer join packingnote pn     on cdn.packingnote_id = pn.packingnote_id, clientdeliverynoteline cdnl,  client c   left outer join(clientresident cr   join(departmentroom dr   join(distributionpoint dp1   join department d1     on dp1.department_id = d1.department_id) on dr.distributionpoint_id = dp1.distributionpoint_id) on cr.departmentroom_id = dr.departmentroom_id) on c.client_id = cr.client_id   left outer join(clientprivateperson cpp   join(distributionpoint dp2   join department d2     on dp2.department_id = d2.department_id) on cpp.distributionpoint_id = dp2.distributionpoint_id) on c.client_id = cpp.client_id  where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id    and cdn.client_link_id = c.client_id    and cdn.batch_id = ?    and (cdn.packingnote_id is null or        (cdn.packingnote_id is not null and pn.status_id <> ?))    and (nvl((select pb.closed           from presortbatch pb          where pb.batch_id = cdn.batch_id            and pb.presortnumber = cdn.presortnumber), 'Y') = 'Y'         or nvl((select pb.rdncreated           from presortbatch pb          where pb.batch_id = cdn.batch_id            and pb.presortnumber = cdn.presortnumber), 1) = 1         or cdn.presortnumber = ?)  group by cdn.customer_link_id,           nvl(d1.department_id, d2.department_id),           nvl(d1.occupancy, d2.occupancy),           nvl(dr.distributionpoint_id, cpp.distributionpoint_id),           nvl(dp1.remarkonpackingnote, dp2.remarkonpackingnote),           nvl(dp1.remarkondeliverynote, dp2.remarkondeliverynote),           nvl(dp1.deliverypoint_id, dp2.deliverypoint_id),           cdn.processbusinessunit_id,           cdn.internalprocessingbu_id,           cdnl.product_link_id,           cdnl.sizedefinition_link_id,           cdnl.finishingmethod_id  having sum(cdnl.qtyscannedout + cdnl.qtycountedout) <> 0  order by cdn.customer_link_id,           nvl(dr.distributionpoint_id, cpp.distributionpoint_id),           nvl(dp1.deliverypoint_id, dp2.deliverypoint_id),           cdn.processbusinessunit_id,           cdn.internalprocessingbu_id,           max(cdn.packingnote_id),           min(cdn.deliverydate) ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, batchID);
            stmt.setLong(2, statusPNProcessed);
            stmt.setInt(3, presortNumber);

            rs = stmt.executeQuery();


            while (rs.next()) {

                // Null is returned rather than an empty list when no group qualifies.
                if (list == null) {
                    list = new ArrayList<ResidentialDeliveryNoteLine>();
                }

                int index = 1;

                ResidentialDeliveryNoteLine rdn = new ResidentialDeliveryNoteLine();

                rdn.setCustomer(new Customer(rs.getLong(index++)));

                // Department and distribution point IDs become 0 when neither join path matched,
                // since getLong maps null to 0.
                rdn.setDepartment(new Department(rs.getLong(index++)));
                rdn.getDepartment().setOccupancy(rs.getShort(index++));

                rdn.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                rdn.getDistributionPoint().setRemarkOnPackingNote(rs.getString(index++));
                rdn.getDistributionPoint().setRemarkOnDeliveryNote(rs.getString(index++));

                rdn.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++)));
                rdn.setProcessBU(new BusinessUnit(rs.getLong(index++)));
                rdn.getProcessBU().setCode(rs.getString(index++));
                rdn.getProcessBU().setPlant(new Plant(rs.getLong(index++)));

                // The next five nullable columns are checked with wasNull, so absence becomes a
                // null reference rather than an ID of 0.
                long id = rs.getLong(index++);
                
                if (rs.wasNull())
                    rdn.setInternalBU(null);
                else
                    rdn.setInternalBU(new BusinessUnit(id));

                id = rs.getLong(index++);
                
                if (rs.wasNull())
                    rdn.setInvoiceBU(null);
                else
                    rdn.setInvoiceBU(new BusinessUnit(id));
                
                id = rs.getLong(index++);
                
                if (rs.wasNull())
                    rdn.setPackingNote(null);
                else
                    rdn.setPackingNote(new PackingNote(id));

                rdn.setDeliveryDate(rs.getDate(index++));

                id = rs.getLong(index++);

                if (rs.wasNull())
                    rdn.setRoute(null);
                else
                    rdn.setRoute(new Route(id));

                rdn.setStopNumber(rs.getInt(index++));

                id = rs.getLong(index++);

                // Route control and stop are left unset when null, instead of being set to null
                // explicitly.
                if (!rs.wasNull())
                    rdn.setRouteControl(new RouteControl(id));

                id = rs.getLong(index++);

                if (!rs.wasNull())
                    rdn.setStop(new Stop(id));

                rdn.setProduct(new Product(rs.getLong(index++)));
                rdn.getProduct().setPackingSequence(rs.getInt(index++));
                rdn.getProduct().setTypeOfMerchandise(rs.getInt(index++));

                rdn.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                rdn.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));

                rdn.setQtyOut(rs.getInt(index++));

                list.add(rdn);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return list;
    }

}
