package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.BatchColor;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {
    private IPDClient pdClient;
    private IPDWorkstation pdWorkstation;

    /**
     * Reads one delivery note row starting at firstIndex and returns the index just past the last
     * column consumed, so a caller can continue reading further columns from the same row. The
     * column order must match the select exactly. With justForLoadInfo true only the note's own
     * columns are read; otherwise the joined columns that fill in batch, customer, client,
     * currency, business unit and packing note details are also read.
     */
    public static int setFieldsFromRS(int firstIndex, ClientDeliveryNote clientdeliverynote,
                                      ResultSet rs, boolean justForLoadInfo) throws SQLException {
        int index = firstIndex;

        clientdeliverynote.setID(rs.getLong(index++));
        clientdeliverynote.setProcessBU(new BusinessUnit(rs.getLong(index++)));
        // Nullable numeric columns are read as primitives, so wasNull() is the only way to tell a
        // database null from a zero; it must be called right after the getter it refers to.
        long id = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setInvoiceBU(null);
        } else {
            clientdeliverynote.setInvoiceBU(new BusinessUnit(id));
        }
        clientdeliverynote.setNoteNumber(rs.getLong(index++));
        clientdeliverynote.setBatch(new Batch(rs.getLong(index++)));
        clientdeliverynote.setSequenceNumber(rs.getInt(index++));
        clientdeliverynote.setCustomer(new Customer(rs.getLong(index++)));
        clientdeliverynote.setClient(new Client(rs.getLong(index++)));
        clientdeliverynote.setName(rs.getString(index++));
        clientdeliverynote.setStreet(rs.getString(index++));
        clientdeliverynote.setZipCodeNotNull(rs.getString(index++));
        clientdeliverynote.setCity(rs.getString(index++));
        clientdeliverynote.setState(rs.getString(index++));
        clientdeliverynote.setRoomNumber(rs.getString(index++));
        id = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setRoute(null);
        } else {
            clientdeliverynote.setRoute(new Route(id));
        }
        int i = rs.getInt(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setStopNumber(null);
        } else {
            clientdeliverynote.setStopNumber(i);
        }
        clientdeliverynote.setOrigin(rs.getInt(index++));
        id = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setWeighingCategory(null);
        } else {
            clientdeliverynote.setWeighingCategory(new WeighingCategory(id));
        }
        clientdeliverynote.setTareWeight(rs.getDouble(index++));
        clientdeliverynote.setGrossWeight(rs.getDouble(index++));
        clientdeliverynote.setWeightDecimals(rs.getInt(index++));
        clientdeliverynote.setWeightSequenceNumber(rs.getString(index++));
        clientdeliverynote.setWeighingTimestamp(rs.getTimestamp(index++));
        clientdeliverynote.setStartInscan(rs.getTimestamp(index++));
        clientdeliverynote.setStartOutscan(rs.getTimestamp(index++));
        clientdeliverynote.setDeliveryDate(rs.getDate(index++));
        clientdeliverynote.setCreationDate(rs.getTimestamp(index++));
        clientdeliverynote.setCreationUserID(rs.getLong(index++));
        clientdeliverynote.setClosingDate(rs.getTimestamp(index++));
        id = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setClosingUserID(null);
        } else {
            clientdeliverynote.setClosingUserID(Long.valueOf(id));
        }
        clientdeliverynote.setBoxNumber(rs.getInt(index++));
        clientdeliverynote.setSystemUserID(rs.getLong(index++));
        clientdeliverynote.setTimestamp(rs.getTimestamp(index++));
        clientdeliverynote.setRemark(rs.getString(index++));
        long id2 = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setInvoiceLine(new InvoiceLineProduct(id2));
        } else {
            clientdeliverynote.setInvoiceLine(null);
        }
        clientdeliverynote.setInvoiceWeight(rs.getDouble(index++));
        clientdeliverynote.setWeightPrice(rs.getDouble(index++));
        // Unlike most nullable references, the additional and correction notes, stop and route
        // control are left untouched on null rather than set to null, so any value already on the
        // object survives.
        long additionalNoteID = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setAdditionalToNote(new ClientDeliveryNote(additionalNoteID));
        }
        long correctionDelNoteID = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setCorrectionClientDelNote(new ClientDeliveryNote(correctionDelNoteID));
        }
        clientdeliverynote.setStatus(rs.getInt(index++));
        clientdeliverynote.setEmptied(rs.getInt(index++));
        int presortNumber = rs.getInt(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setPresortNumber(null);
        } else {
            clientdeliverynote.setPresortNumber(presortNumber);
        }
        long internalProcessingBUID = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setInternalProcessingBU(null);
        } else {
            clientdeliverynote.setInternalProcessingBU(new BusinessUnit(internalProcessingBUID));
        }
        long packingNoteID = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setPackingNote(null);
        } else {
            clientdeliverynote.setPackingNote(new PackingNote(packingNoteID));
        }
        long movedFromClientID = rs.getLong(index++);
        if (rs.wasNull()) {
            clientdeliverynote.setMovedFromClient(null);
        } else {
            clientdeliverynote.setMovedFromClient(new ClientLink(movedFromClientID));
        }
        clientdeliverynote.setMovedDate(rs.getDate(index++));
        id = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setStop(new Stop(id));
        }
        id = rs.getLong(index++);
        if (!rs.wasNull()) {
            clientdeliverynote.setRouteControl(new RouteControl(id));
        }
        clientdeliverynote.setOriginalDeliveryDate(rs.getDate(index++));
        // the remaining columns come from joined tables and are only selected for the full load
        if (!justForLoadInfo) {
            // The joined columns are always present in the full select, so when a reference is
            // null its columns must still be skipped with bare increments; otherwise every later
            // read shifts by one or more positions.
            if (clientdeliverynote.getMovedFromClient() != null) {
                clientdeliverynote.getMovedFromClient().setClientNumber(rs.getLong(index++));
                clientdeliverynote.getMovedFromClient().setClientName(rs.getString(index++));
            } else {
                index++;
                index++;
            }
            
            clientdeliverynote.getBatch().setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            clientdeliverynote.getBatch().setYear(rs.getInt(index++));
            clientdeliverynote.getBatch().setWeek(rs.getInt(index++));
            clientdeliverynote.getBatch().setBatchNumber(rs.getLong(index++));
            clientdeliverynote.getBatch().setBatchCode(rs.getString(index++));
            clientdeliverynote.getBatch().setOrigin(rs.getInt(index++));
            
            clientdeliverynote.getCustomer().setNumber(rs.getLong(index++));
            clientdeliverynote.getCustomer().setName(rs.getString(index++));
            
            clientdeliverynote.getClient().setClientNumber(rs.getLong(index++));
            clientdeliverynote.getClient().setName(rs.getString(index++));
            clientdeliverynote.getClient().setClientType(rs.getInt(index++));
            // The batch customer is optional; when its id is null its number and name columns are
            // skipped so the currency columns that follow stay at their fixed positions.
            long customer_id = rs.getLong(index++);
            if (rs.wasNull()) {
                clientdeliverynote.getBatch().setCustomer(null);
                index++;
                index++;
            } else {
                clientdeliverynote.getBatch().setCustomer(new Customer(customer_id));
                clientdeliverynote.getBatch().getCustomer().setNumber(rs.getLong(index++));
                clientdeliverynote.getBatch().getCustomer().setName(rs.getString(index++));
            }
            clientdeliverynote.getBatch().setBatchColor(new BatchColor(rs.getLong(index++)));
            clientdeliverynote.getCustomer().setCurrency(new Currency(rs.getLong(index++)));
            clientdeliverynote.getCustomer().getCurrency().setCode(rs.getString(index++));
            clientdeliverynote.getCustomer().getCurrency().setDescription(rs.getString(index++));
            clientdeliverynote.getCustomer().getCurrency().setDecimals(rs.getInt(index++));
            clientdeliverynote.getCustomer().getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));
            // A taxable flag of "Y" in any case means taxable; any other value, including null,
            // means not taxable.
            clientdeliverynote.getCustomer().setTaxable("Y".equalsIgnoreCase(rs.getString(index++)));
            clientdeliverynote.getClient().setSearchName(rs.getString(index++));  
            clientdeliverynote.getProcessBU().setCode(rs.getString(index++));     
            clientdeliverynote.getProcessBU().setDescription(rs.getString(index++));
            if (clientdeliverynote.getInternalProcessingBU() != null) {
                clientdeliverynote.getInternalProcessingBU().setCode(rs.getString(index++));
                clientdeliverynote.getInternalProcessingBU().setDescription(rs.getString(index++));
            } else {
                index++;
                index++;
            }
            // Packing note number and status are separate columns read under the same null test,
            // each skipping exactly one position when there is no packing note.
            if (clientdeliverynote.getPackingNote() != null) {
                clientdeliverynote.getPackingNote().setNoteNumber(rs.getLong(index++));
            } else {
                index++;
            }
            if (clientdeliverynote.getPackingNote() != null) {
                clientdeliverynote.getPackingNote().setStatus(new Status(rs.getLong(index++)));
            } else {
                index++;
            }
            // The correction note id is read again here from the joined column, replacing the bare
            // reference set earlier; its note number is read from the next column, and the shared
            // increment below advances past that column whether or not the id was null.
            long correctionClientDelNoteID = rs.getLong(index++);
            if (rs.wasNull()) {
                clientdeliverynote.setCorrectionClientDelNote(null);                        
            } else {
                ClientDeliveryNote correctionClientDelNote = new ClientDeliveryNote(correctionClientDelNoteID);
                correctionClientDelNote.setNoteNumber(rs.getLong(index));
                clientdeliverynote.setCorrectionClientDelNote(correctionClientDelNote);
            }
            // The increment is taken out of both branches so the column after the correction id is
            // skipped even when no correction note exists, keeping later positions aligned.
            index++;            
            
        }

        return index;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, ClientDeliveryNote po) throws Exception {
        ClientDeliveryNote clientdeliverynote = po;
        ResultSet rs = null;
        try {
            int index = 1; // first field has index = 1
            stmt.setLong(index++, clientdeliverynote.getID());
            rs = stmt.executeQuery();
            if (rs.next() == false) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            index = 1;
            // Only the note's own columns are read here, so the statement used must not need the
            // joined columns.
            index = setFieldsFromRS(index, clientdeliverynote, rs, true); //justForLoadInfo
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(ClientDeliveryNote po) throws ServerArchipelException {
        ClientDeliveryNote clientdeliverynote = po;
        genericLoadInfo(clientdeliverynote.getCustomer());        
        clientdeliverynote.setClient(pdClient.getClientByID(clientdeliverynote.getClient().getID())); 
        if (clientdeliverynote.getMovedFromClient() != null) {
            pdClient.loadInfoLink(clientdeliverynote.getMovedFromClient());
        }
        if (clientdeliverynote.getRoute() != null) {
            genericLoadInfo(clientdeliverynote.getRoute());
        }
        loadAdditionalInfo(clientdeliverynote, true);
        clientdeliverynote.setNumberOfLabels(getNumberOfLabels(clientdeliverynote.getID()));
        clientdeliverynote.setInvoiceNumbers(getInvoiceNumber(clientdeliverynote.getID()));
        if (clientdeliverynote.getInternalProcessingBU() != null) {
            genericLoadInfo(clientdeliverynote.getInternalProcessingBU());
        }
        if (clientdeliverynote.getPackingNote() != null) {
            genericLoadInfo(clientdeliverynote.getPackingNote());
        }
    }

    @Override
    public long getNoteNumber(String buCode) throws ServerArchipelException {
        // The sequence name is built per business unit code, so each unit numbers its notes
        // independently; a code with no matching sequence makes the call fail.
        return super.getSequenceNextVal("SEQ_CLIENTDELNOTE_" + buCode);
    }

    /**
     * True only when the note has a nonzero box number, the PWBSORT module is installed, and the
     * current plant has at least one workstation with a paternoster, as counted for the current
     * session's plant and workstation.
     */
    private boolean paterNosterCheckOk(ClientDeliveryNote cdn) throws ServerArchipelException {
        if (cdn.getBoxNumber() != 0 &&
                AppServer.getInstance().hasModule("PWBSORT")) {
            if (pdWorkstation.getNoOfWorkstationsWithPaterNoster(getSession().getCurrentBusinessUnit().getPlant().getID(),
                    getSession().getWorkstation().getID()) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds all columns in table order and executes either the insert or the update. On create the
     * new ID is fetched first, set on the object and bound as the first parameter; on update the
     * object's ID is bound last for the where clause. The return value is the new ID on create and
     * 0 on update.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
                              boolean createOperation) throws Exception {
        long id = 0L;

        int index = 1;
        ClientDeliveryNote clientdeliverynote = (ClientDeliveryNote) po;

        // retrieve ID from database
        if (createOperation) {
            try {
                // Any failure fetching the next ID is reported as an SQLException with the
                // localized message, and the original cause is not kept.
                id = getTableNextID(Transaction.getConnection(), "CLIENTDELIVERYNOTE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            clientdeliverynote.setID(id);

            stmt.setLong(index++, clientdeliverynote.getID());
        }

        stmt.setLong(index++, clientdeliverynote.getProcessBU().getID());
        if (clientdeliverynote.getInvoiceBU() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientdeliverynote.getInvoiceBU().getID());
        }
        stmt.setLong(index++, clientdeliverynote.getNoteNumber());
        stmt.setLong(index++, clientdeliverynote.getBatch().getID());
        stmt.setInt(index++, clientdeliverynote.getSequenceNumber());
        stmt.setLong(index++, clientdeliverynote.getCustomer().getID());
        stmt.setLong(index++, clientdeliverynote.getClient().getID());
        stmt.setString(index++, clientdeliverynote.getName());
        stmt.setString(index++, clientdeliverynote.getStreet());
        // A null zip code is bound as an explicit VARCHAR null.
        if (clientdeliverynote.getZipCode() != null) {
            stmt.setString(index++, clientdeliverynote.getZipCode());
        } else {
            stmt.setNull(index++, Types.VARCHAR);
        }
        stmt.setString(index++, clientdeliverynote.getCity());
        stmt.setString(index++, clientdeliverynote.getState());
        stmt.setString(index++, clientdeliverynote.getRoomNumber());
        if (clientdeliverynote.getRoute() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientdeliverynote.getRoute().getID());
        }
        if (clientdeliverynote.getStopNumber() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, clientdeliverynote.getStopNumber());
        }
        stmt.setInt(index++, clientdeliverynote.getOrigin());
        if (clientdeliverynote.getWeighingCategory() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientdeliverynote.getWeighingCategory().getID());
        }
        stmt.setDouble(index++, clientdeliverynote.getTareWeight());
        stmt.setDouble(index++, clientdeliverynote.getGrossWeight());
        stmt.setInt(index++, clientdeliverynote.getWeightDecimals());
        stmt.setString(index++, clientdeliverynote.getWeightSequenceNumber());
        if (clientdeliverynote.getWeighingTimestamp() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, clientdeliverynote.getWeighingTimestamp());
        }
        if (clientdeliverynote.getStartInscan() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, clientdeliverynote.getStartInscan());
        }
        if (clientdeliverynote.getStartOutscan() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, clientdeliverynote.getStartOutscan());
        }
        stmt.setDate(index++, clientdeliverynote.getDeliveryDate());
        stmt.setTimestamp(index++, clientdeliverynote.getCreationDate());
        stmt.setLong(index++, clientdeliverynote.getCreationUserID());
        if (clientdeliverynote.getClosingDate() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, clientdeliverynote.getClosingDate());
        }
        if (clientdeliverynote.getClosingUserID() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientdeliverynote.getClosingUserID());
        }
        stmt.setInt(index++, clientdeliverynote.getBoxNumber());
        // The system user and timestamp columns always take the caller's user ID and the current
        // time, never the values held on the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, clientdeliverynote.getRemark());
        if (clientdeliverynote.getInvoiceLine() != null) {
            stmt.setLong(index++, clientdeliverynote.getInvoiceLine().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setDouble(index++, clientdeliverynote.getInvoiceWeight());
        stmt.setDouble(index++, clientdeliverynote.getWeightPrice());
        if (clientdeliverynote.getAdditionalToNote() != null) {
            stmt.setLong(index++, clientdeliverynote.getAdditionalToNote().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (clientdeliverynote.getCorrectionClientDelNote() != null) {
            stmt.setLong(index++, clientdeliverynote.getCorrectionClientDelNote().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setInt(index++, clientdeliverynote.getStatus());
        stmt.setInt(index++, clientdeliverynote.getEmptied());
        if (clientdeliverynote.getPresortNumber() != null) {
            stmt.setInt(index++, clientdeliverynote.getPresortNumber());
        } else {
            stmt.setNull(index++, Types.INTEGER);
        }
        if (clientdeliverynote.getInternalProcessingBU() != null) {
            stmt.setLong(index++, clientdeliverynote.getInternalProcessingBU().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (clientdeliverynote.getPackingNote() != null) {
            stmt.setLong(index++, clientdeliverynote.getPackingNote().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (clientdeliverynote.getMovedFromClient() != null) {
            stmt.setLong(index++, clientdeliverynote.getMovedFromClient().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setDate(index++, clientdeliverynote.getMovedDate());
        // A stop whose ID is zero or negative is treated like a missing stop and stored as null.
        if (clientdeliverynote.getStop() != null &&
                clientdeliverynote.getStop().getID() > 0) {
            stmt.setLong(index++, clientdeliverynote.getStop().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (clientdeliverynote.getRouteControl() != null) {
            stmt.setLong(index++, clientdeliverynote.getRouteControl().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        // When no original delivery date is set, the current delivery date is stored in its place;
        // for example, a new note delivered on the 5th records the 5th as its original date.
        stmt.setDate(index++, clientdeliverynote.getOriginalDeliveryDate() != null ? clientdeliverynote.getOriginalDeliveryDate() :
                clientdeliverynote.getDeliveryDate());

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row raises no-data-found; an insert never checks the row
        // count.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, ClientDeliveryNote po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }



}
