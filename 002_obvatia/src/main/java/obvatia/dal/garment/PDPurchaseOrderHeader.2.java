package obvatia.dal.garment;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.ShipmentType;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for purchase order headers. Loads a header's stored
 * columns from a result row and loads its related details, such as lines,
 * addresses, stockrooms and work order data.
 */
@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {

    @Override
    public void loadInfo(PreparedStatement stmt, PurchaseOrderHeader po) throws Exception {
        int index = 1;
        ResultSet rs = null;
        long languageID = getSession().getCurrentLanguage().getID();
        PurchaseOrderHeader header = po;

        // Binds the first two parameters to the same session language ID and the third to the
        // header's ID. The statement's placeholders must be in that order.
        stmt.setLong(1, languageID);
        stmt.setLong(2, languageID);
        stmt.setLong(3, header.getID());

        try {
            rs = stmt.executeQuery();

            if (rs.next()) {
                // Column 1 is skipped, so reading starts at column 2. Each later read takes the
                // next column in SELECT order, so adding or moving a column shifts every read
                // after it.
                index = 2;
                header.setPurchaseOrderNumber(rs.getLong(index++));
                long fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setSupplier(null);
                } else {
                    header.setSupplier(new Supplier(fkId));
                }
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setBusinessUnit(null);
                } else {
                    header.setBusinessUnit(new BusinessUnit(fkId));
                }
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setStockRoom(null);
                } else {
                    header.setStockRoom(new StockRoom(fkId));
                }
                header.setOrderDate(rs.getDate(index++));
                header.setRequestedDate(rs.getDate(index++));
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setStatus(null);
                } else {
                    header.setStatus(new Status(fkId));
                }
                header.setOrdertype(rs.getInt(index++));
                header.setExportDate(rs.getDate(index++));
                int nullableInt = rs.getInt(index++);
                // A NULL batch number is stored as -999, not as 0, so "not exported" can be told
                // apart from a real batch 0.
                header.setExportBatchnumber(rs.wasNull() ? -999 : nullableInt);
                header.setConfirmDate(rs.getDate(index++));
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setCustomer(null);
                } else {
                    header.setCustomer(new Customer(fkId));
                }
                header.setApprovalDate(rs.getDate(index++));
                // These user IDs are read with getInt and widened to long, so column values above
                // the int range would not load as stored. NULL becomes -999.
                long nullableLong = rs.getInt(index++);
                header.setApprovalUser_id(rs.wasNull() ? -999 : nullableLong);
                nullableLong = rs.getInt(index++);
                header.setExportUser_id(rs.wasNull() ? -999 : nullableLong);
                nullableLong = rs.getInt(index++);
                header.setConfirmedUser_id(rs.wasNull() ? -999 : nullableLong);
                header.setFirstReceivingDate(rs.getDate(index++));
                header.setLastReceivingDate(rs.getDate(index++));
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setCurrency(null);
                } else {
                    header.setCurrency(new Currency(fkId));
                }
                header.setOrigin(rs.getInt(index++));
                header.setCancelDate(rs.getDate(index++));
                nullableLong = rs.getInt(index++);
                header.setCancelUser_id(rs.wasNull() ? -999 : nullableLong);
                header.setOrderAmount(rs.getDouble(index++));
                nullableLong = rs.getInt(index++);
                header.setOrderUser_id(rs.wasNull() ? -999 : nullableLong);
                header.setRemark(rs.getString(index++));
                header.setSystemUserID(rs.getLong(index++));
                header.setTimestamp(rs.getTimestamp(index++));

                nullableLong = rs.getLong(index++);
                header.setPlantCompany(rs.wasNull() ? null : new PlantCompany(nullableLong));
                header.setFinExpDate(rs.getDate(index++));
                header.setPurchaseorderType(rs.getInt(index++));

                long idSupplyingStockroom = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setSupplyingStockroom(null);
                } else {
                    header.setSupplyingStockroom(new StockRoom(idSupplyingStockroom));
                }

                // This column must not be NULL, because calling equalsIgnoreCase on a null string
                // throws. Any case of "Y" counts as true, and every other value counts as false.
                header.setProcessedToWorkOrder(rs.getString(index++).equalsIgnoreCase("Y"));
                header.setPriority(rs.getInt(index++));

                long id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    header.setShipmentType(new ShipmentType(id));
                } else {
                    header.setShipmentType(null);
                }

                // When the column is NULL the setter is not called, so any address info already on
                // the header stays unchanged. The shipment type above is reset to null instead.
                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    header.setPurchaseOrderAddressInfo(new PurchaseOrderAddressInfo(id));
                }

                header.setPoSplitAdditionalInfo(rs.getLong(index++));

                // An OrderPriority is always created, even for a NULL key; getLong then gives 0.
                // The five columns after it fill that same object, so they must stay directly
                // after the key.
                header.setOrderPriority(new OrderPriority(rs.getLong(index++)));
                header.getOrderPriority().setSequenceNumber(rs.getShort(index++));
                header.getOrderPriority().setPriorityCode(rs.getString(index++));
                header.getOrderPriority().setPriorityColor(rs.getString(index++));
                header.getOrderPriority().setPurchaseCategory(rs.getInt(index++));
                header.getOrderPriority().setFactoryDescription(rs.getString(index++));

                header.setRequestedDeliveryDate(rs.getDate(index++));

                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    header.setCreationBusinessUnit(new BusinessUnit(id));
                }

                // Always set, even when the column is NULL. In that case the customer gets ID 0,
                // not null.
                header.setSplitCustomerLink(new Customer(rs.getLong(index++)));
                header.setExecutedBy(rs.getInt(index++));

                // Always created, with ID 0 for a NULL key. The code and description columns that
                // follow belong to this reason code.
                header.setReasonCode(new ReasonCode(rs.getLong(index++)));
                header.getReasonCode().setCode(rs.getString(index++));
                header.getReasonCode().setPriorityDescription(rs.getString(index++));

                header.setAllowPhasedDelivery(rs.getString(index++));
                // Only an exact uppercase "Y" counts as true here, unlike the case-insensitive
                // check used for the work order flag.
                header.setErpExport("Y".equals(rs.getString(index++)));

                // loaded in the order how they were added to sql statement - do not mix them up
                header.setShipTo(rs.getInt(index++));

                // These IDs are read with getInt, unlike the getLong reads used for the earlier
                // keys.
                id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    header.setShipToStockroom(new StockRoom(id));
                }

                header.setBillToCompany(rs.getInt(index++));

                id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    header.setLegalEntity(new LegalEntity(id));
                }

                id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    header.setApprovalEmployee(new Employee(id));
                }

                header.setCustomerOwned("Y".equals(rs.getString(index++)));
                header.setInternalRemark(rs.getString(index++));

                id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    header.setDeliveryPointLinkId(new DeliveryPoint(id));
                }
            } else {
                // No row means no header with this ID. This is reported through the NO_DATA_FOUND
                // code, not by leaving the header partly filled.
                throw new SQLException(
                        "",
                        "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Closes only the result set; the statement is left to the caller.
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(PurchaseOrderHeader po) throws ServerArchipelException {
        PurchaseOrderHeader header = po;

        // Status and currency are loaded without a null check, while most later references are
        // checked first.
        genericLoadInfo(header.getStatus());
        genericLoadInfo(header.getCurrency());
        if (header.getCustomer() != null)
            header.setCustomer(pdCustomer.getCustomerMinimalInfo(header.getCustomer().getID()));
        header.setAllPurchaseOrderLines(genericLoadAll(header.getID(), PurchaseOrderLine.class));
        // Sums price times the quantity still open. For example, a price of 2.5 with 10 ordered
        // and 4 cancelled adds 15.0. With no lines, the total is 0.0.
        double totalOrderAmount = 0.0;
        if (header.getAllPurchaseOrderLines() != null) {
            for (PurchaseOrderLine pol : header.getAllPurchaseOrderLines()) {
                totalOrderAmount += pol.getPurchasePrice() * (pol.getQuantityOrdered() - pol.getQuantityCancelled());
            }
        }
        header.setTotalOrderAmount(totalOrderAmount);
        if (header.getStockRoom() != null) {
            genericLoadInfo(header.getStockRoom());
            if (header.getStockRoom().getDeliveryAddress() != null)
                genericLoadInfo(header.getStockRoom().getDeliveryAddress());
            if (header.getStockRoom().getLegalEntity() != null)
                genericLoad(header.getStockRoom().getLegalEntity());
        }
        // This has no null check, and the ID comparison below dereferences the supplier.
        genericLoadInfo(header.getSupplier());
        StockRoomSupplier supplierAC = pdSupplier.getSupplierForApparelCenter();
        // Marks the supplier with buyer code "AC" only when its ID matches the supplier returned
        // by getSupplierForApparelCenter.
        if (supplierAC != null && supplierAC.getSupplier() != null && header.getSupplier().getID() == supplierAC.getSupplier().getID())
            header.getSupplier().setBuyerCode("AC");

        // If loading the address info fails for any reason, the address info is dropped, not
        // passed on, so the rest of the details still load.
        try {
            if (header.getPurchaseOrderAddressInfo() != null)
                genericLoad(header.getPurchaseOrderAddressInfo());
        } catch (Exception e) {
            header.setPurchaseOrderAddressInfo(null);
        }
        if (header.getBusinessUnit() != null)
            genericLoadInfo(header.getBusinessUnit());
        // The SDO fields are only set when a work order exists for this purchase order. Otherwise
        // they keep their previous values.
        WorkOrder wo = getSDOForPurchaseOrder(po.getID());
        if (wo != null) {
            header.setSDONumber(wo.getWorkOrderNumber());
            header.setSDOStatus(wo.getStatus());
            header.setSDOExpectedDeliveryDate(wo.getExpectedCompleteDate());
        }
        if (header.getOrderPriority() != null) {
            genericLoadInfo(header.getOrderPriority());
        }
        if (header.getShipmentType() != null) {
            genericLoadInfo(header.getShipmentType());
        }

        if (header.getShipToStockroom() != null) {
            genericLoadInfo(header.getShipToStockroom());

            if (header.getShipToStockroom().getDeliveryAddress() != null)
                genericLoadInfo(header.getShipToStockroom().getDeliveryAddress());

            if (header.getShipToStockroom().getLegalEntity() != null)
                genericLoad(header.getShipToStockroom().getLegalEntity());
        }

        if (header.getDeliveryPointLinkId() != null) {
            DeliveryPoint dp = header.getDeliveryPointLinkId();
            genericLoadInfo(dp);

            // Attaches the owning customer to the delivery point after its own info is loaded.
            Customer customer = pdCustomer.getCustomerForDeliveryPoint(dp.getID());
            dp.setCustomer(customer);
        }

        if (header.getLegalEntity() != null) {
            this.genericLoad(header.getLegalEntity());
        }

        if (header.getSupplyingStockroom() != null) {
            this.genericLoadInfo(header.getSupplyingStockroom());
        }

        if (header.getPlantCompany() != null) {
            this.genericLoadInfo(header.getPlantCompany());
        }
    }

    private IPDCustomer pdCustomer;

    private IPDSupplier pdSupplier;

}
