package obvatia.dal.garment;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {


    @Override
    public void loadDetails(StockRoom po) throws ServerArchipelException {
        // The module check defaults to false, and any failure to query it is treated as the module
        // being absent, so supply chain rules are then simply not loaded.
        boolean hasADVANCEDPURCHASING=false;
        try {
            hasADVANCEDPURCHASING = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
        }catch (Exception ex) {
            hasADVANCEDPURCHASING=false;
        }
        StockRoom stockroom = po;
        // The delivery address is loaded unconditionally, so it must be set on every stockroom
        // passed in.
        genericLoadInfo(stockroom.getDeliveryAddress());

        if (stockroom.getLegalEntity() != null) {
            genericLoad(stockroom.getLegalEntity());
        }

        stockroom.setAllSuppliers(getAllSuppliers(stockroom.getID()));

        if (stockroom.getResponsibleEmployee() != null) {
            genericLoadInfo(stockroom.getResponsibleEmployee());
        }

        stockroom.setAllLocationTypes(getAllLocationTypesStockroom(stockroom.getID()));

        if (stockroom.getManagedByBU() != null) {
            genericLoadInfo(stockroom.getManagedByBU());
        }
        // Area codes are looked up separately by location ID; a failed lookup is ignored and
        // leaves the area code as it was, so loading never fails on these two locations.
        if (stockroom.getTransitLocation() != null) {
            try {
                String areaCode = (String) HelperService.getObjectByCode("STOCKROOMLOCATION", "AREACODE", 1, new String[] {"STOCKROOMLOCATION_ID"}, new Object[] {stockroom.getTransitLocation().getID()});
                stockroom.getTransitLocation().setAreaCode(areaCode);
            } catch (Exception e) {}
        }
        if (stockroom.getReceiveShipmentLocation() != null) {
            try {
                String areaCode = (String) HelperService.getObjectByCode("STOCKROOMLOCATION", "AREACODE", 1, new String[] {"STOCKROOMLOCATION_ID"}, new Object[] {stockroom.getReceiveShipmentLocation().getID()});
                stockroom.getReceiveShipmentLocation().setAreaCode(areaCode);
            } catch (Exception e) {}
        }
        // Splitting criteria are loaded per type code, 2 for garments and 4 for emblems, into
        // separate lists.
        stockroom.setAllPoSplittingCriteriaGarments(getAllPoSplittingCriteria(stockroom.getID(), 2));
        stockroom.setAllPoSplittingCriteriaEmblems(getAllPoSplittingCriteria(stockroom.getID(), 4));

        if (hasADVANCEDPURCHASING) {
            SelectionCriteria scSupplyChainRules = new SelectionCriteria();
            // Restricts the rules to this stockroom's ID; they are only loaded when the
            // ADVANCEDPURCHASING module is present.
            scSupplyChainRules.addCondition("STOCKROOM", 1, stockroom.getID(), 9);
            stockroom.setAllSupplyChainRules(genericGetAll(scSupplyChainRules, SupplyChainRules.class));
        }
    }

    /**
     * Shared binder for insert and update; parameters are bound strictly in sequence, so the order
     * here must mirror the SQL of both statements.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0L;
        int index = 1;
        StockRoom stockroom = (StockRoom) po;
        if (createOperation) {
            // The new ID is taken from the table's sequence before binding and written back onto
            // the object, so callers see it even though store returns 0.
            id = getTableNextID(Transaction.getConnection(), "STOCKROOM");
            stmt.setLong(index++, id);
            po.setID(id);
        }
        stmt.setString(index++, stockroom.getCode());
        stmt.setString(index++, stockroom.getName());
        if (stockroom.getManagedByBU() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroom.getManagedByBU().getID());
        }
        // For nullable foreign keys the index is advanced after the if/else so both branches
        // consume exactly one placeholder; any added column must keep this count in step with the
        // SQL.
        index++;
        if (stockroom.getResponsibleEmployee() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroom.getResponsibleEmployee().getID());
        }
        index++;
        stmt.setString(index++, stockroom.getRemark());
        // Boolean flags are stored as "Y"/"N" strings here, while the pick-list flags further down
        // use 1/0 integers; each must match its column's convention.
        stmt.setString(index++, stockroom.isServiceToOtherBU() ? "Y" : "N");
        stmt.setString(index++, stockroom.isVolumeCheck() ? "Y" : "N");
        stmt.setString(index++, stockroom.isServiceGarment() ? "Y" : "N");
        stmt.setString(index++, stockroom.isServiceNonGarment() ? "Y" : "N");
        stmt.setString(index++, stockroom.isServiceEmblem() ? "Y" : "N");
        stmt.setString(index++, stockroom.isServiceDisposible() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The modification timestamp is taken from the application server clock, not the database.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, stockroom.getPasswordApprovePo());
        stmt.setString(index++, stockroom.getPasswordApproveWo());
        // The delivery address is required: a stockroom without one fails here with a
        // NullPointerException before any row is written.
        stmt.setLong(index++, stockroom.getDeliveryAddress().getID());
        stmt.setString(index++, stockroom.isUseGradecategoryDefect() ? "Y" : "N");
        stmt.setString(index++, stockroom.isInternalSupplier() ? "Y" : "N");
        stmt.setString(index++, stockroom.isInternalCustomer() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingFromStock() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForWorkorder() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForGeneralPool() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForCustomerPool() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForSalesNote() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForStockDeliver() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForMounting() ? "Y" : "N");
        stmt.setInt(index++, stockroom.isCreatePickListPerArea() ? 1 : 0);
        stmt.setInt(index++, stockroom.getPickGroupMinBatchQty());
        stmt.setInt(index++, stockroom.getPickGroupMaxBatchQty());
        stmt.setInt(index++, stockroom.isPrintPickListFromPDA() ? 1 : 0);
        if (stockroom.getLockedForPurchReqGeneration() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroom.getLockedForPurchReqGeneration().getID());
        }
        index++;
        stmt.setInt(index++, stockroom.getPoDeliveryTerm());
        stmt.setInt(index++, stockroom.getMoveItemsIntoTransit());
        if (stockroom.getTransitLocation() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroom.getTransitLocation().getID());
        }
        index++;
        stmt.setInt(index++, stockroom.getUsePoSplitForGarments());
        if (stockroom.getReceiveShipmentLocation() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, stockroom.getReceiveShipmentLocation().getID());
        }
        if (stockroom.getLegalEntity() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, stockroom.getLegalEntity().getID());
        }
        stmt.setInt(index++, stockroom.getSupplyChainPerGradeCategory());
        stmt.setInt(index++, stockroom.getDetermineATP());
        stmt.setInt(index++, stockroom.getWmsInterfaceActive());
        stmt.setInt(index++, stockroom.getBackOrdersInAvailableCalc());
        if (stockroom.getCheckinAreaCust() == null)
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        else stmt.setString(index++, stockroom.getCheckinAreaCust());
        if (stockroom.getCheckinAreaSpec() == null)
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        else stmt.setString(index++, stockroom.getCheckinAreaSpec());
        stmt.setInt(index++, stockroom.getAllowLinkPreqToReplenishmentPO());
        stmt.setInt(index++, stockroom.getAllowPreqAlternativeSupplier());

        // On update the ID is the last parameter, binding the WHERE clause; on create it was bound
        // first instead, so both statements must list columns in exactly this order.
        if (!createOperation) stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();

        // An update that matches no row means the record was removed since it was loaded, so this
        // is raised as a no-data-found SQLException rather than silently succeeding; creates skip
        // the check.
        if (!createOperation && rows == 0) { // PO does not longer exists!
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, StockRoom po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }
    @Override
    public void store(PreparedStatement stmt, StockRoom po, long sysUserID) throws Exception {
       createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws ServerArchipelException {
        return getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, sc, 0, allProducts);
    }

    /**
     * Convenience overload for one product, always with allProducts set to false.
     */
    public ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID) throws ServerArchipelException {
        return getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, sc, productID, false);
    }
}
