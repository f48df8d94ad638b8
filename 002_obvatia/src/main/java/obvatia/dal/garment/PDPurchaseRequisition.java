/*
 * Reads and writes purchase requisition rows of the PURCHASEREQUISITION table over JDBC, and
 * builds unsaved requisitions by summing open back-order executions of work-order lines and
 * work-order-line emblems. The constructor gives the inherited statement fields their CRUD SQL,
 * and loadInfo, processResultset and createOrStore all walk the same 37-column order by position.
 * Filtered queries come from three helpers that must stay in step: getSQLFromSelectionCriteria
 * adds tables, getSQLWhereFromSelectionCriteria adds conditions with placeholders, and
 * setParametersFromSelectionCriteria binds values in that same order. Detailed reads join
 * descriptive tables and are mapped by processDetailedResultset, which skips column groups whose
 * parent ID is NULL. Methods that run their own statements take the connection from
 * Transaction.getConnection and pass caught exceptions to ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.bl.product.MRPCode;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDouble;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseRequisition extends PersistenceDelegate<PurchaseRequisition> implements IPDPurchaseRequisition {
    
    /**
     * Quality grade lookup, used only by buildWOLEmblemPurchaseRequisitions to pick the one grade
     * given to every emblem requisition. No code in this class assigns these four fields, so they
     * have to be set before the methods that use them run, or those calls fail with a
     * NullPointerException.
     */
    private IPDQualityGrade pdQualityGrade;
    /**
     * Customer lookup, used only by getDetailedPurchaseRequisition to attach the customer of the
     * requisition's delivery point.
     */
    private IPDCustomer pdCustomer;
    /**
     * Used by both build methods to load the stock definition per item for each row that has a
     * stock reservation per grade; this costs one extra lookup per such row.
     */
    private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    /**
     * Used only by deletePurchaseRequisitionsLinkedToReplenishmentWO to read the requisition's
     * QTYREQUESTED by key before it decides whether back orders are cancelled.
     */
    private IPDApplicationServer pdApplicationServer;

    /**
     * Selects how the three criteria helpers build SQL. The two BUILD values serve the aggregation
     * queries and put conditions on the work-order tables (WO, WOL) and on the back-order
     * execution alias BOEWOL or BOEWOLE; the other two serve reads of saved requisitions and put
     * conditions on alias PR.
     */
    private static final int SELECTION_FOR_BUILD_PURCHASE_REQ_WOL = 0;
    /**
     * Emblem aggregation mode: product, product group, merchandise type, ranking and MRP criteria
     * are skipped in all three helpers, because buildWOLEmblemPurchaseRequisitions applies its own
     * product filter through a CASE expression.
     */
    private static final int SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM = 1;
    /**
     * Mode for getExistingPurchaseRequisitionsWOL; work-order filters (origin, customer, work
     * order number and reference, pool flags) are left out, since that query joins no work-order
     * tables.
     */
    private static final int SELECTION_FOR_PURCHASE_REQ_WOL = 2;
    /**
     * Mode for getExistingPurchaseRequisitionsWOLEmblem; like the other saved-requisition mode it
     * filters on PR and leaves out work-order filters, although its query does join WO.
     */
    private static final int SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM = 3;

    /**
     * Fills the inherited statement fields with this table's SQL. Their placeholder order is tied
     * to the Java binders: LOAD to loadInfo, CREATE and STORE to createOrStore. A column added to
     * one list has to be added at the same position in the others and in both readers.
     */
    public PDPurchaseRequisition() {
        // Insert of all 37 columns with the ID first; createOrStore binds the ID at 1 and the data
        // columns from 2 to 37.
        CREATE = getSQLInsert();
        // Update of 36 columns with the ID in the WHERE clause, so createOrStore binds the columns
        // at 1 to 36 and the ID at 37.
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        // Reads SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, locking the row; createOrStore
        // rewrites exactly these two columns with the acting user and the current time on each
        // create and store.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Runs the plain 37-column select, narrowed by whatever condition text the inherited
     * getSQLWhere makes from the criteria. When getSQLWhere gives null, no AND is added and
     * nothing is bound. If ExceptionHandlerServer.handle returns instead of throwing, the result
     * is null rather than an empty list.
     */
    @Override
    public ArrayList<PurchaseRequisition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PurchaseRequisition> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                // The base query ends in "where 0=0", so the criteria can be appended with a
                // leading AND in every case.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                // Variables are bound only when a WHERE fragment exists, so the number of bound
                // values matches the placeholders.
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // processResultset maps the columns by position in the getSQLSelectAll order.
            al = processResultset(rs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                // Result set and statement are closed here; the connection taken from Transaction
                // is not closed.
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }

    /**
     * Fills an existing requisition from the LOAD statement that the caller prepared and still
     * owns. The ID already on the object is bound and column 1 is skipped, so the read begins at
     * column 2. A missing row raises an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND
     * as its vendor code.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PurchaseRequisition purchaserequisition) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(1, purchaserequisition.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 is the ID the object already carries.
                index = 2;
                purchaserequisition.setStockRoom(new StockRoom(rs.getLong(index++)));
                purchaserequisition.setSupplier(new Supplier(rs.getLong(index++)));
                // getLong returns 0 for SQL NULL, so the wasNull check right after the read is
                // what tells an unset optional reference from ID 0; the same pattern repeats for
                // each nullable foreign key.
                long customerID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setCustomer(null);
                } else {
                    purchaserequisition.setCustomer(new Customer(customerID));
                }
                // Flags are stored as text; only "Y" gives true, so "N", NULL or any other value
                // gives false.
                purchaserequisition.setCustomerOwned("Y".equals(rs.getString(index++)));
                purchaserequisition.setProduct(new Product(rs.getLong(index++)));
                purchaserequisition.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                purchaserequisition.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                long modification1ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification1(null);
                } else {
                    purchaserequisition.setModification1(new Modification(modification1ID));
                }
                long modification2ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification2(null);
                } else {
                    purchaserequisition.setModification2(new Modification(modification2ID));
                }
                long modification3ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification3(null);
                } else {
                    purchaserequisition.setModification3(new Modification(modification3ID));
                }
                purchaserequisition.setCodeUniquely("Y".equals(rs.getString(index++)));
                purchaserequisition.setPreWash(rs.getInt(index++));
                purchaserequisition.setPurchaseCategory(rs.getInt(index++));
                purchaserequisition.setQtyRequested(rs.getInt(index++));
                purchaserequisition.setQtyCalculated(rs.getInt(index++));
                purchaserequisition.setQtyToOrder(rs.getInt(index++));
                long stockReservationPerGradeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setStockReservationPerGrade(null);
                } else {
                    purchaserequisition.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
                }
                long aggSupplierProductSizeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setAggSupplierProductSize(null);
                } else {
                    purchaserequisition.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
                }
                purchaserequisition.setRequestedDeliveryDate(rs.getDate(index++));
                purchaserequisition.setExpectedDeliveryDate(rs.getDate(index++));
                purchaserequisition.setShipTo(rs.getInt(index++));
                long shipToStockroomID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setShipToStockroom(null);
                } else {
                    purchaserequisition.setShipToStockroom(new StockRoom(shipToStockroomID));
                }
                purchaserequisition.setBillToCompany(rs.getInt(index++));
                purchaserequisition.setLegalEntity(new LegalEntity(rs.getLong(index++)));
                long supplierOrderingTermsID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setSupplierOrderingTerms(null);
                } else {
                    purchaserequisition.setSupplierOrderingTerms(new AggSupplierOrderingTerms(supplierOrderingTermsID));
                }
                long supplierPriceTermsID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setSupplierPriceTerms(null);
                } else {
                    purchaserequisition.setSupplierPriceTerms(new AggSupplierPriceTerms(supplierPriceTermsID));
                }
                purchaserequisition.setPurchasePrice(rs.getDouble(index++));
                purchaserequisition.setCreationUser(rs.getLong(index++));
                purchaserequisition.setCreationTimestamp(rs.getTimestamp(index++));
                purchaserequisition.setRecalcNeeded(rs.getInt(index++));
                purchaserequisition.setCodeUniquelyBySupplier(rs.getInt(index++));
                purchaserequisition.setPreWashBySupplier(rs.getInt(index++));
                // Unlike the other optional references, a NULL delivery point leaves whatever
                // delivery point the object already had instead of setting null.
                long idDelPoint = rs.getLong(index++);
                if (!rs.wasNull()) {
                    purchaserequisition.setDeliveryPoint(new DeliveryPoint(idDelPoint));
                }
                purchaserequisition.setSupplierdeliverydays(rs.getInt(index++));
                purchaserequisition.setSystemUserID(rs.getLong(index++));
                purchaserequisition.setTimestamp(rs.getTimestamp(index++));
            } else {
                // Empty reason and SQLState; the vendor code NO_DATA_FOUND is what lets the
                // handler recognise a missing row, for example one deleted since the object was
                // read.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed; the statement stays with the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * Loads the supplier-side chain behind the requisition's aggregate supplier product size. Each
     * step depends on the one before: the size has to be loaded before its aggregate supplier
     * product reference can be tested, and the product before its supplier model. Without an
     * aggregate supplier product size nothing is loaded.
     */
    @Override
    public void loadDetails(PurchaseRequisition purchaserequisition) throws ServerArchipelException {
        PurchaseRequisition purchaseRequisition = purchaserequisition;
        if (purchaseRequisition.getAggSupplierProductSize() != null) {
            genericLoad(purchaseRequisition.getAggSupplierProductSize());
            if (purchaseRequisition.getAggSupplierProductSize().getAggSupplierProduct() != null) {
                genericLoadInfo(purchaseRequisition.getAggSupplierProductSize().getAggSupplierProduct());
            }
            if (purchaseRequisition.getAggSupplierProductSize().getAggSupplierProduct() != null
                    && purchaseRequisition.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel() != null) {
                genericLoadInfo(purchaseRequisition.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel());
            }
        }
    }

    /**
     * Shared binder for insert and update; both SQL lists hold the same 36 data columns in the
     * same order and only the ID position differs. On create it draws the next ID for
     * PURCHASEREQUISITION, writes ID, creation time and creation user into the object and binds
     * the ID at 1, so data starts at 2; on store data starts at 1 and the ID goes last. It returns
     * the new ID, or 0 on store. Example: store binds STOCKROOM_ID at 1, TIMESTAMP at 36 and the
     * ID at 37.
     */
    public long createOrStore(PreparedStatement stmt, PurchaseRequisition purchaserequisition, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                // Uses the transaction's connection to fetch the next ID before anything is bound
                // on the statement.
                id = getTableNextID(Transaction.getConnection(), "PURCHASEREQUISITION");
            } catch (Exception ex) {
                // Any failure while getting the ID becomes an SQLException with the localized text
                // under msgFail_to_get_nextID; the object keeps its previous ID.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            purchaserequisition.setID(id);
            // Creation time and user are set only here; on store the values already on the object
            // are written back as they are, so an object that was never loaded would write its own
            // empty values over them.
            purchaserequisition.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
            purchaserequisition.setCreationUser(sysUserID);
            stmt.setLong(1, purchaserequisition.getID());
            // Moves the data columns to start at position 2, after the ID.
            index++;
        }
        // Stock room, supplier, product, size definition, requested grade and legal entity are
        // bound without null checks, so each must be set on the object; a null one stops the bind
        // with a NullPointerException before any SQL runs.
        stmt.setLong(index++, purchaserequisition.getStockRoom().getID());
        stmt.setLong(index++, purchaserequisition.getSupplier().getID());
        if (purchaserequisition.getCustomer() == null) {
            // Optional references are bound as NUMERIC NULL when absent, matching the wasNull
            // checks in the readers.
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getCustomer().getID());
        }
        // Booleans are written as "Y" or "N", the values the readers compare against.
        stmt.setString(index++, purchaserequisition.isCustomerOwned() ? "Y" : "N");
        stmt.setLong(index++, purchaserequisition.getProduct().getID());
        stmt.setLong(index++, purchaserequisition.getSizeDefinition().getID());
        stmt.setLong(index++, purchaserequisition.getRequestedGrade().getID());
        if (purchaserequisition.getModification1() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getModification1().getID());
        }
        if (purchaserequisition.getModification2() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getModification2().getID());
        }
        if (purchaserequisition.getModification3() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getModification3().getID());
        }
        stmt.setString(index++, purchaserequisition.isCodeUniquely() ? "Y" : "N");
        stmt.setInt(index++, purchaserequisition.getPreWash());
        stmt.setInt(index++, purchaserequisition.getPurchaseCategory());
        stmt.setInt(index++, purchaserequisition.getQtyRequested());
        stmt.setInt(index++, purchaserequisition.getQtyCalculated());
        stmt.setInt(index++, purchaserequisition.getQtyToOrder());
        if (purchaserequisition.getStockReservationPerGrade() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getStockReservationPerGrade().getID());
        }
        if (purchaserequisition.getAggSupplierProductSize() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getAggSupplierProductSize().getID());
        }
        stmt.setDate(index++, purchaserequisition.getRequestedDeliveryDate());
        stmt.setDate(index++, purchaserequisition.getExpectedDeliveryDate());
        stmt.setInt(index++, purchaserequisition.getShipTo());
        if (purchaserequisition.getShipToStockroom() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getShipToStockroom().getID());
        }
        stmt.setInt(index++, purchaserequisition.getBillToCompany());
        stmt.setLong(index++, purchaserequisition.getLegalEntity().getID());
        if (purchaserequisition.getSupplierOrderingTerms() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getSupplierOrderingTerms().getID());
        }
        if (purchaserequisition.getSupplierPriceTerms() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getSupplierPriceTerms().getID());
        }
        stmt.setDouble(index++, purchaserequisition.getPurchasePrice());
        stmt.setLong(index++, purchaserequisition.getCreationUser());
        stmt.setTimestamp(index++, purchaserequisition.getCreationTimestamp());
        stmt.setInt(index++, purchaserequisition.getRecalcNeeded());
        stmt.setInt(index++, purchaserequisition.getCodeUniquelyBySupplier());
        stmt.setInt(index++, purchaserequisition.getPreWashBySupplier());
        if (purchaserequisition.getDeliveryPoint() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, purchaserequisition.getDeliveryPoint().getID());
        }
        stmt.setInt(index++, purchaserequisition.getSupplierdeliverydays());
        // SYSTEMUSER_ID and TIMESTAMP take the acting user and the current time on every create
        // and store, whatever the object holds; these are the columns the lock query returns.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            // On update the ID fills the placeholder of the WHERE clause, position 37.
            stmt.setLong(index++, purchaserequisition.getID());
        }
        int rows = stmt.executeUpdate();
        if (!createOperation) {
            // An update that touched no row means the ID no longer exists; it is reported with the
            // same NO_DATA_FOUND vendor code as a failed load. The row count of an insert is not
            // checked.
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, PurchaseRequisition purchaserequisition, long sysUserID) throws Exception {
        // Insert mode of createOrStore; returns the newly assigned ID.
        return createOrStore(stmt, purchaserequisition, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, PurchaseRequisition purchaserequisition, long sysUserID) throws Exception {
        // Update mode of createOrStore; its return value of 0 is dropped.
        createOrStore(stmt, purchaserequisition, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        // Column order here is the order processResultset reads by position; "where 0=0" lets
        // getCollection append " AND ..." directly.
        return " select PR.PURCHASEREQUISITION_ID, " + "PR.STOCKROOM_ID, " + "PR.SUPPLIER_ID, " + "PR.CUSTOMER_ID, " + "PR.CUSTOMEROWNED, " + "PR.PRODUCT_ID, " + "PR.SIZEDEFINITION_ID, " + "PR.REQUESTEDGRADE_ID, " + "PR.MODIFICATION1_ID, " + "PR.MODIFICATION2_ID, " + "PR.MODIFICATION3_ID, " + "PR.CODEUNIQUELY, " + "PR.PREWASH, " + "PR.PURCHASECATEGORY, " + "PR.QTYREQUESTED, " + "PR.QTYCALCULATED, " + "PR.QTYTOORDER, " + "PR.STOCKRESERVATIONPERGRADE_ID, " + "PR.AGGSUPPLIERPRODUCTSIZE_ID, " + "PR.REQUESTEDDELIVERYDATE, " + "PR.EXPECTEDDELIVERYDATE, " + "PR.SHIPTO, " + "PR.SHIPTOSTOCKROOM_ID, " + "PR.BILLTOCOMPANY, " + "PR.LEGALENTITY_ID, " + "PR.SUPPLIERORDERINGTERMS_ID, " + "PR.SUPPLIERPRICETERMS_ID, " + "PR.PURCHASEPRICE, " + "PR.CREATIONUSER_ID, " + "PR.CREATIONTIMESTAMP, " + "PR.RECALCNEEDED, " + "PR.CODEUNIQUELYBYSUPPLIER, " + "PR.PREWASHBYSUPPLIER, " + "PR.DELIVERYPOINT_ID, " + "PR.SUPPLIERDELIVERYDAYS, " + "PR.SYSTEMUSER_ID, " + "PR.TIMESTAMP " + " from PURCHASEREQUISITION PR " + " where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        // Same columns as getSQLSelectAll, limited to one ID; loadInfo binds that ID at 1 and
        // reads from column 2.
        return " select PR.PURCHASEREQUISITION_ID, " + "PR.STOCKROOM_ID, " + "PR.SUPPLIER_ID, " + "PR.CUSTOMER_ID, " + "PR.CUSTOMEROWNED, " + "PR.PRODUCT_ID, " + "PR.SIZEDEFINITION_ID, " + "PR.REQUESTEDGRADE_ID, " + "PR.MODIFICATION1_ID, " + "PR.MODIFICATION2_ID, " + "PR.MODIFICATION3_ID, " + "PR.CODEUNIQUELY, " + "PR.PREWASH, " + "PR.PURCHASECATEGORY, " + "PR.QTYREQUESTED, " + "PR.QTYCALCULATED, " + "PR.QTYTOORDER, " + "PR.STOCKRESERVATIONPERGRADE_ID, " + "PR.AGGSUPPLIERPRODUCTSIZE_ID, " + "PR.REQUESTEDDELIVERYDATE, " + "PR.EXPECTEDDELIVERYDATE, " + "PR.SHIPTO, " + "PR.SHIPTOSTOCKROOM_ID, " + "PR.BILLTOCOMPANY, " + "PR.LEGALENTITY_ID, " + "PR.SUPPLIERORDERINGTERMS_ID, " + "PR.SUPPLIERPRICETERMS_ID, " + "PR.PURCHASEPRICE, " + "PR.CREATIONUSER_ID, " + "PR.CREATIONTIMESTAMP, " + "PR.RECALCNEEDED, " + "PR.CODEUNIQUELYBYSUPPLIER, " + "PR.PREWASHBYSUPPLIER, " + "PR.DELIVERYPOINT_ID, " + "PR.SUPPLIERDELIVERYDAYS, " + "PR.SYSTEMUSER_ID, " + "PR.TIMESTAMP " + " from PURCHASEREQUISITION PR " + " where PR.PURCHASEREQUISITION_ID = ? ";
    }

    private static String getSQLInsert() {
        // The column list has 37 entries, the same number passed to getParams and bound by
        // createOrStore on create.
        return " insert into PURCHASEREQUISITION " + " (PURCHASEREQUISITION_ID, STOCKROOM_ID, SUPPLIER_ID, CUSTOMER_ID, CUSTOMEROWNED, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, MODIFICATION1_ID, MODIFICATION2_ID, MODIFICATION3_ID, CODEUNIQUELY, PREWASH, PURCHASECATEGORY, QTYREQUESTED, QTYCALCULATED, QTYTOORDER, STOCKRESERVATIONPERGRADE_ID, AGGSUPPLIERPRODUCTSIZE_ID, REQUESTEDDELIVERYDATE, EXPECTEDDELIVERYDATE, SHIPTO, SHIPTOSTOCKROOM_ID, BILLTOCOMPANY, LEGALENTITY_ID, SUPPLIERORDERINGTERMS_ID, SUPPLIERPRICETERMS_ID, PURCHASEPRICE, CREATIONUSER_ID, CREATIONTIMESTAMP, RECALCNEEDED, CODEUNIQUELYBYSUPPLIER, PREWASHBYSUPPLIER, DELIVERYPOINT_ID, SUPPLIERDELIVERYDAYS, SYSTEMUSER_ID, TIMESTAMP" + " ) " + " values ( " + getParams(37) + " )";
    }

    private static String getSQLUpdate() {
        // 36 SET placeholders followed by the WHERE ID, in createOrStore's bind order.
        return " update PURCHASEREQUISITION " + " set  STOCKROOM_ID = ?, SUPPLIER_ID = ?, CUSTOMER_ID = ?, CUSTOMEROWNED = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, REQUESTEDGRADE_ID = ?, MODIFICATION1_ID = ?, MODIFICATION2_ID = ?, MODIFICATION3_ID = ?, CODEUNIQUELY = ?, PREWASH = ?, PURCHASECATEGORY = ?, QTYREQUESTED = ?, QTYCALCULATED = ?, QTYTOORDER = ?, STOCKRESERVATIONPERGRADE_ID = ?, AGGSUPPLIERPRODUCTSIZE_ID = ?, REQUESTEDDELIVERYDATE = ?, EXPECTEDDELIVERYDATE = ?, SHIPTO = ?, SHIPTOSTOCKROOM_ID = ?, BILLTOCOMPANY = ?, LEGALENTITY_ID = ?, SUPPLIERORDERINGTERMS_ID = ?, SUPPLIERPRICETERMS_ID = ?, PURCHASEPRICE = ?, CREATIONUSER_ID = ?, CREATIONTIMESTAMP = ?, RECALCNEEDED = ?, CODEUNIQUELYBYSUPPLIER = ?, PREWASHBYSUPPLIER = ?, DELIVERYPOINT_ID = ?, SUPPLIERDELIVERYDAYS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where PURCHASEREQUISITION_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // FOR UPDATE keeps the row locked until the transaction ends.
        return " select SYSTEMUSER_ID, TIMESTAMP from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ? for update ";
    }

    @Override
    public ArrayList<PurchaseRequisition> buildWOLPurchaseRequisitions(long legalEntityStockRoomID, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<PurchaseRequisition> listPReq = new ArrayList<PurchaseRequisition>();

        try {

            // SUM gives the requested quantity, MIN of the needed date the delivery date and
            // LISTAGG the comma-joined execution IDs in ascending order. MAX picks one aggregate
            // supplier product size and one stock reservation per grade per group, since neither
            // is grouped on. Example: executions 101 and 102 with 3 and 5 units and needed dates
            // on the 10th and 12th fall into one group and give 8 units, the 10th and "101,102".
            String sqlStatement = "SELECT SUM(BOEWOL.QUANTITYORDERED),\n"
                    + "WOL.PRODUCT_LINK_ID,\n"
                    + "WOL.SIZEDEFINITION_LINK_ID,\n"
                    + "WOL.REQUESTEDGRADE_ID,\n"
                    + "WOL.CODEUNIQUELY,\n"
                    + "WOL.PREWASH,\n"
                    + "BOEWOL.SUPPLIER_ID,\n"
                    + "BOEWOL.EXECUTIONTYPE,\n"
                    + "BOEWOL.SHIPTO,\n"
                    + "BOEWOL.SHIPTOSTOCKROOM_ID,\n"
                    + "BOEWOL.BILLTOCOMPANY,\n"
                    + "(SELECT SR.LEGALENTITY_ID FROM STOCKROOM SR WHERE SR.STOCKROOM_ID = BOEWOL.SHIPTOSTOCKROOM_ID),\n"
                    + "MAX(BOEWOL.AGGSUPPLIERPRODUCTSIZE_ID),\n"
                    + "BOEWOL.DELIVERYPOINT_ID,\n"
                    + "OP.PURCHASECATEGORY,\n"
                    + "WOLM1.MODIFICATION_ID,\n"
                    + "WOLM2.MODIFICATION_ID,\n"
                    + "WOLM3.MODIFICATION_ID,\n"
                    + "MAX(BWOL.STOCKRESERVATIONPERGRADE_ID),\n"
                    + "SDI.CUSTOMER_ID,\n"
                    + "SDI.CUSTOMEROWNED,\n"
                    + "MIN(WO.NEEDEDDATE),\n"
                    + "LISTAGG(BOEWOL.BACKORDEREXECUTIONWOL_ID, ',') WITHIN GROUP(ORDER BY BOEWOL.BACKORDEREXECUTIONWOL_ID) \n"
                    + "FROM WORKORDER WO, WORKORDERLINE WOL \n"
                    + "LEFT OUTER JOIN WORKORDERLINEMODIFICATION WOLM1 \n"
                    + "  ON (WOLM1.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID AND \n"
                    + "     WOLM1.SEQUENCENUMBER = 1) \n"
                    + "LEFT OUTER JOIN WORKORDERLINEMODIFICATION WOLM2 \n"
                    + " ON (WOLM2.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID AND \n"
                    + "     WOLM2.SEQUENCENUMBER = 2) \n"
                    + "LEFT OUTER JOIN WORKORDERLINEMODIFICATION WOLM3 \n"
                    + "  ON (WOLM3.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID AND \n"
                    + "      WOLM3.SEQUENCENUMBER = 3),\n"
                    + "BACKORDERWOL BWOL \n"
                    + "LEFT JOIN (STOCKRESERVATIONPERGRADE SRG\n"
                    + "\tJOIN STOCKDEFINITIONPERITEM SDI ON SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID) "
                    + " ON SRG.STOCKRESERVATIONPERGRADE_ID = BWOL.STOCKRESERVATIONPERGRADE_ID,\n"
                    + "BACKORDEREXECUTIONWOL BOEWOL, REASONCODE RC \n"
                    + " LEFT OUTER JOIN ORDERPRIORITY OP \n"
                    + "   ON RC.PURCHASEORDERPRIORITY_ID = OP.ORDERPRIORITY_ID \n" + getSQLFromSelectionCriteria(sc, SELECTION_FOR_BUILD_PURCHASE_REQ_WOL) + " WHERE WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + "  AND WOL.WORKORDERLINE_ID = BWOL.WORKORDERLINE_ID \n" + "  AND BOEWOL.BACKORDERWOL_ID = BWOL.BACKORDERWOL_ID \n" + "  AND WOL.REASONCODE_ID = RC.REASONCODE_ID \n" + "  AND NOT EXISTS (SELECT 1 \n" + "        FROM BACKORDERREQUISITIONWOL BORWOL \n" + "       WHERE BORWOL.BACKORDEREXECUTIONWOL_ID = \n" + "             BOEWOL.BACKORDEREXECUTIONWOL_ID) \n" + "  AND NOT EXISTS (SELECT 1 \n" + "        FROM BACKORDERPURCHASEORDERWOL BOPOWOL \n" + "       WHERE BOPOWOL.BACKORDEREXECUTIONWOL_ID = \n" + "             BOEWOL.BACKORDEREXECUTIONWOL_ID) \n" + getSQLWhereFromSelectionCriteria(sc, SELECTION_FOR_BUILD_PURCHASE_REQ_WOL) + "\n"
                    + " GROUP BY WOL.PRODUCT_LINK_ID,\n"
                    + "         WOL.SIZEDEFINITION_LINK_ID,\n"
                    + "         WOL.REQUESTEDGRADE_ID,\n"
                    + "         WOL.CODEUNIQUELY,\n"
                    + "         WOL.PREWASH,\n"
                    + "         BOEWOL.SUPPLIER_ID,\n"
                    + "         BOEWOL.EXECUTIONTYPE,\n"
                    + "         BOEWOL.SHIPTO,\n"
                    + "         BOEWOL.SHIPTOSTOCKROOM_ID,\n"
                    + "         BOEWOL.BILLTOCOMPANY,\n"
                    + "\t\t\t\t\tBOEWOL.DELIVERYPOINT_ID,\n"
                    + "         WOLM1.MODIFICATION_ID,\n"
                    + "         WOLM2.MODIFICATION_ID,\n"
                    + "         WOLM3.MODIFICATION_ID,\n"
                    + "         OP.PURCHASECATEGORY,\n"
                    + "         SDI.CUSTOMER_ID,\n"
                    + "         SDI.CUSTOMEROWNED ";
            // The NOT EXISTS clauses leave out executions already present in
            // BACKORDERREQUISITIONWOL or BACKORDERPURCHASEORDERWOL, so only executions not yet
            // tied to a requisition or purchase order are summed. Criteria tables are comma-joined
            // after the ORDERPRIORITY join, and criteria conditions follow the fixed WHERE joins.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Read before binding, so a missing stockRoom condition fails here with a
            // NullPointerException that reaches the handler before the query runs.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("stockRoom");
            long stockRoomID = (Long) co.value;
            // Binding starts at 1, as the criteria placeholders are the only ones in this
            // statement; the helper binds them in the order getSQLWhereFromSelectionCriteria wrote
            // them.
            setParametersFromSelectionCriteria(stmt, idx, sc, SELECTION_FOR_BUILD_PURCHASE_REQ_WOL);

            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                PurchaseRequisition pReq = new PurchaseRequisition();
                // The stock room comes from the criteria, not from the row.
                pReq.setStockRoom(new StockRoom(stockRoomID));
                pReq.setQtyRequested(rs.getInt(index++));
                pReq.setProduct(new Product(rs.getLong(index++)));
                pReq.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                pReq.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                pReq.setCodeUniquely("Y".equals(rs.getString(index++)));
                pReq.setPreWash(rs.getInt(index++));
                pReq.setSupplier(new Supplier(rs.getLong(index++)));
                // The EXECUTIONTYPE column is stored as the supplier's type.
                pReq.getSupplier().setSupplierType(rs.getInt(index++));
                pReq.setShipTo(rs.getInt(index++));
                long shipToStockRoomID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setShipToStockroom(new StockRoom(shipToStockRoomID));
                }
                pReq.setBillToCompany(rs.getInt(index++));
                // The legal entity comes from the ship-to stock room through the scalar subquery;
                // when that is NULL, for example with no ship-to stock room, the passed fallback
                // is used.
                long legalEntityID = rs.getLong(index++);
                if (rs.wasNull()) {
                    legalEntityID = legalEntityStockRoomID;
                }
                pReq.setLegalEntity(new LegalEntity(legalEntityID));
                long aggSuppProdSizeID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setAggSupplierProductSize(new AggSupplierProductSize(aggSuppProdSizeID));
                }
                long delPointID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setDeliveryPoint(new DeliveryPoint(delPointID));
                }
                pReq.setPurchaseCategory(rs.getInt(index++));
                long modification1 = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setModification1(new Modification(modification1));
                }
                long modification2 = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setModification2(new Modification(modification2));
                }
                long modification3 = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setModification3(new Modification(modification3));
                }
                long stockReservationPerGradeID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
                    // One extra lookup per row that has a reservation, to give the reservation its
                    // stock definition per item.
                    pReq.getStockReservationPerGrade().setStockDefinitionPerItem(pdStockDefinitionPerItem.getStockDefintionPerItemPerSRG(stockReservationPerGradeID));
                }
                long customerID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setCustomer(new Customer(customerID));
                }
                String customerOwned = rs.getString(index++);
                // CUSTOMEROWNED is NULL when the row has no reservation; then the flag keeps the
                // PurchaseRequisition default.
                if (!rs.wasNull()) {
                    pReq.setCustomerOwned("Y".equals(customerOwned));
                }
                pReq.setRequestedDeliveryDate(rs.getDate(index++));
                // Expected delivery starts equal to requested delivery, the earliest needed date
                // of the group.
                pReq.setExpectedDeliveryDate(pReq.getRequestedDeliveryDate());
                pReq.setLinkedWOLIDs(rs.getString(index++));
                // Calculated and to-order quantities start at the requested sum.
                pReq.setQtyCalculated(pReq.getQtyRequested());
                pReq.setQtyToOrder(pReq.getQtyRequested());

                // Groups whose sum is 0 or less are dropped; a NULL sum reads as 0 and is dropped
                // too.
                if (pReq.getQtyRequested() > 0) {
                    listPReq.add(pReq);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return listPReq;
    }

    /**
     * Returns extra comma-joined FROM items for the criteria whose WHERE conditions need those
     * aliases; the result starts with ", " and so must follow an existing FROM item, or it is
     * empty. Example: a product_ranking condition in a non-emblem mode gives ", PRODUCT PROD ,
     * PRODUCTRANKING PRANK ". A table added here without its join condition in
     * getSQLWhereFromSelectionCriteria would be cross-joined.
     */
    private String getSQLFromSelectionCriteria(SelectionCriteria sc, int usedFor) {
        StringBuffer sqlFrom = new StringBuffer("");
        SelectionCriteria.ConditionObject co = sc.getConditionForField("suppliermodel");
        if (co != null) {
            // AGGSPS and AGGSP back the supplier model condition, which the WHERE helper adds in
            // every mode.
            sqlFrom.append(", AGGSUPPLIERPRODUCTSIZE AGGSPS, AGGSUPPLIERPRODUCT AGGSP ");
        }
        boolean isSelectionOnProductGroup = false;
        boolean isSelectionOnTypeOfMerchandise = false;
        boolean isSelectionOnProductRanking = false;
        boolean isSelectionOnMRP = false;
        boolean isSelectionOnPurchaseCategory = false;
        // Product-based tables are left out in emblem mode, matching the WHERE helper, which skips
        // those conditions there too.
        if (usedFor != SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM) {
            co = sc.getConditionForField("productGroups");
            if (co != null) {
                isSelectionOnProductGroup = true;
            }
            co = sc.getConditionForField("typeOfMerchandise");
            if (co != null) {
                isSelectionOnTypeOfMerchandise = true;
            }
            co = sc.getConditionForField("product_ranking");
            if (co != null) {
                isSelectionOnProductRanking = true;
            }
            co = sc.getConditionForField("product_mrp_code");
            if (co != null) {
                isSelectionOnMRP = true;
            }
        }
        // ORDERPRIORITY OP is added only for the saved-requisition modes; both build queries
        // already join OP through REASONCODE, and a second OP alias would clash.
        if (usedFor != SELECTION_FOR_BUILD_PURCHASE_REQ_WOL && usedFor != SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM) {
            co = sc.getConditionForField("purchaseCategory");
            if (co != null) {
                isSelectionOnPurchaseCategory = true;
            }
        }
        // PROD is needed by any of the four product conditions; the ranking and MRP tables only by
        // their own condition.
        if (isSelectionOnProductGroup || isSelectionOnTypeOfMerchandise || isSelectionOnProductRanking || isSelectionOnMRP) {
            sqlFrom.append(", PRODUCT PROD ");
        }
        if (isSelectionOnProductRanking) {
            sqlFrom.append(", PRODUCTRANKING PRANK ");
        }
        if (isSelectionOnMRP) {
            sqlFrom.append(", MRPCODE MRP ");
        }
        if (isSelectionOnPurchaseCategory) {
            sqlFrom.append(", ORDERPRIORITY OP ");
        }
        // CUST and CRANK back the customer ranking condition.
        co = sc.getConditionForField("customer_ranking");
        if (co != null) {
            sqlFrom.append(", CUSTOMER CUST, CUSTOMERRANKING CRANK ");
        }
        return sqlFrom.toString();
    }

    /**
     * Returns " AND ..." fragments with their placeholders in a fixed order that
     * setParametersFromSelectionCriteria repeats when binding: stock room, purchase category,
     * supplier, supplier model, product criteria, then work-order criteria. The mode picks the
     * alias each condition goes on. Example: build WOL with stockRoom and supplier gives " AND
     * WO.PROCESSINGSTOCKROOM_ID = ?  AND BOEWOL.SUPPLIER_ID = ? ", two placeholders.
     */
    private String getSQLWhereFromSelectionCriteria(SelectionCriteria sc, int usedFor) {
        StringBuffer sqlWhere = new StringBuffer("");
        SelectionCriteria.ConditionObject co = sc.getConditionForField("stockRoom");
        if (co != null) {
            sqlWhere.append(" AND ");
            String conditionAppend = "";
            // The build queries filter on the work order's processing stock room, the others on
            // the requisition's stock room.
            switch (usedFor) {
                case SELECTION_FOR_BUILD_PURCHASE_REQ_WOL:
                case SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM:
                    conditionAppend = " WO.PROCESSINGSTOCKROOM_ID = ? ";
                    break;
                case SELECTION_FOR_PURCHASE_REQ_WOL:
                case SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM:
                default:
                    conditionAppend = " PR.STOCKROOM_ID = ? ";
                    break;
            }
            sqlWhere.append(conditionAppend);
        }
        co = sc.getConditionForField("purchaseCategory");
        // Added in every mode on alias OP; the build queries join OP themselves, the others get it
        // from getSQLFromSelectionCriteria.
        if (co != null) {
            sqlWhere.append(" AND OP.PURCHASECATEGORY = ? ");
        }
        co = sc.getConditionForField("supplier");
        if (co != null) {
            switch (usedFor) {
                case SELECTION_FOR_BUILD_PURCHASE_REQ_WOL: {
                    sqlWhere.append(" AND BOEWOL.SUPPLIER_ID = ? ");
                }
                break;
                case SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM: {
                    sqlWhere.append(" AND BOEWOLE.SUPPLIER_ID = ? ");
                }
                break;
                case SELECTION_FOR_PURCHASE_REQ_WOL:
                case SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM:
                default: {
                    sqlWhere.append(" AND PR.SUPPLIER_ID = ? ");
                }
                break;
            }
        }
        // The supplier model is reached through the aggregate supplier product size on whichever
        // table holds it in the mode, then through AGGSP.SUPPLIERMODEL_ID.
        co = sc.getConditionForField("suppliermodel");
        if (co != null) {
            String tableFrom = "";
            switch (usedFor) {
                case SELECTION_FOR_BUILD_PURCHASE_REQ_WOL:
                    tableFrom = "BOEWOL";
                    break;
                case SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM:
                    tableFrom = "BOEWOLE";
                    break;
                case SELECTION_FOR_PURCHASE_REQ_WOL:
                case SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM:
                default:
                    tableFrom = "PR";
                    break;
            }
            sqlWhere.append(" AND ");
            sqlWhere.append(tableFrom);
            sqlWhere.append(".AGGSUPPLIERPRODUCTSIZE_ID = AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID AND AGGSPS.AGGSUPPLIERPRODUCT_ID = AGGSP.AGGSUPPLIERPRODUCT_ID\n AND AGGSP.SUPPLIERMODEL_ID = ? ");
        }
        boolean isSelectionOnProductGroup = false;
        boolean isSelectionOnProductRanking = false;
        boolean isSelectionOnMRP = false;
        boolean isSelectionOnTOM = false;
        // Product conditions are skipped in emblem mode, where buildWOLEmblemPurchaseRequisitions
        // filters on product itself.
        if (usedFor != SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM) {
            co = sc.getConditionForField("productGroups");
            if (co != null) {
                // The condition value is a comma-separated String, given one placeholder per
                // non-blank entry, or NULL when there is none. Example: "4, 9" gives "IN (?, ?) ".
                sqlWhere.append(" AND PROD.PRODUCTGROUP_ID IN (" + getInListPlaceholders((String) co.value) + ") ");
                isSelectionOnProductGroup = true;
            }
            co = sc.getConditionForField("typeOfMerchandise");
            if (co != null) {
                sqlWhere.append(" AND PROD.TYPEOFMERCHANDISE = ? ");
                isSelectionOnTOM = true;
            }
            co = sc.getConditionForField("product");
            // A single product is matched on the work-order line in WOL build mode and on the
            // requisition otherwise.
            if (co != null) {
                sqlWhere.append(" AND ");
                String conditionAppend = "";
                switch (usedFor) {
                    case SELECTION_FOR_BUILD_PURCHASE_REQ_WOL:
                        conditionAppend = "WOL.PRODUCT_LINK_ID = ? ";
                        break;
                    case SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM:
                    case SELECTION_FOR_PURCHASE_REQ_WOL:
                    case SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM:
                    default:
                        conditionAppend = "PR.PRODUCT_ID = ?";
                        break;
                }
                sqlWhere.append(conditionAppend);
            }
            co = sc.getConditionForField("product_ranking");
            if (co != null) {
                isSelectionOnProductRanking = true;
                sqlWhere.append(" AND PROD.PRODUCTRANKING_ID = PRANK.PRODUCTRANKING_ID AND PRANK.PRODUCTRANKING_ID = ? ");
            }
            co = sc.getConditionForField("product_mrp_code");
            if (co != null) {
                isSelectionOnMRP = true;
                sqlWhere.append(" AND PROD.MRPCODE_ID = MRP.MRPCODE_ID AND MRP.MRPCODE_ID = ? ");
            }
        }
        // Any product-table condition needs PROD tied to the row's product: through
        // WOL.PRODUCT_LINK_ID in the build modes and through PR.PRODUCT_ID in the
        // saved-requisition modes. In emblem mode the four flags stay false, so nothing is added.
        if (isSelectionOnProductGroup || isSelectionOnProductRanking || isSelectionOnMRP || isSelectionOnTOM) {
            if(usedFor !=  SELECTION_FOR_PURCHASE_REQ_WOL && usedFor != SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM) {
                sqlWhere.append(" AND WOL.PRODUCT_LINK_ID = PROD.PRODUCT_ID\n");
            }
            sqlWhere.append(" AND ");
            String conditionAppend = "";
            switch (usedFor) {
                case SELECTION_FOR_BUILD_PURCHASE_REQ_WOL:
                    conditionAppend = "WOL.PRODUCT_LINK_ID = PROD.PRODUCT_ID ";
                    break;
                case SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM:
                case SELECTION_FOR_PURCHASE_REQ_WOL:
                case SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM:
                default:
                    conditionAppend = "PR.PRODUCT_ID = PROD.PRODUCT_ID ";
                    break;
            }
            sqlWhere.append(conditionAppend);
        }
        // Work-order filters apply only in the build modes; setParametersFromSelectionCriteria
        // makes the same test, so nothing is bound for them elsewhere.
        if (usedFor != SELECTION_FOR_PURCHASE_REQ_WOL && usedFor != SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM) {
            co = sc.getConditionForField("customerNotNull");
            boolean isCustomerRelatedPool = false;
            if (co != null) {
                isCustomerRelatedPool = true;
            }
            co = sc.getConditionForField("wearerEmplAndCustomerNull");
            boolean isGeneralPool = false;
            if (co != null) {
                isGeneralPool = true;
            }
            // The pool filter applies only when exactly one of the two flags is given; both or
            // neither add nothing. Both variants require no wearer employment; the
            // customer-related one requires a customer and the general one requires none.
            if (isCustomerRelatedPool != isGeneralPool) {
                if (isCustomerRelatedPool) {
                    sqlWhere.append(" AND WO.WEAREREMPLOYMENT_LINK_ID IS NULL AND WO.CUSTOMER_LINK_ID IS NOT NULL ");
                } else {
                    sqlWhere.append(" AND WO.WEAREREMPLOYMENT_LINK_ID IS NULL AND WO.CUSTOMER_LINK_ID IS NULL ");
                }
            }
            co = sc.getConditionForField("workOrderOrigin");
            if (co != null) {
                // The origin list gets one placeholder per non-blank comma-separated entry, as
                // product groups do.
                sqlWhere.append(" AND WO.ORIGIN in (" + getInListPlaceholders((String) co.value) + ") ");
            }
            co = sc.getConditionForField("customer");
            if (co != null) {
                sqlWhere.append("AND WO.CUSTOMER_LINK_ID = ? ");
            }
            co = sc.getConditionForField("customer_ranking");
            if (co != null) {
                sqlWhere.append("AND WO.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID AND CUST.CUSTOMERRANKING_ID = CRANK.CUSTOMERRANKING_ID AND CRANK.CUSTOMERRANKING_ID = ? ");
            }
            co = sc.getConditionForField("workOrderNumber");
            if (co != null) {
                sqlWhere.append("AND WO.WORKORDERNUMBER = ? ");
            }
            co = sc.getConditionForField("workOrderReference");
            if (co != null) {
                sqlWhere.append("AND WO.REFERENCENUMBER = ? ");
            }
        }

        return sqlWhere.toString();
    }

    /**
     * Binds criteria values in the order getSQLWhereFromSelectionCriteria wrote the placeholders,
     * starting at index, the first placeholder after any the caller bound itself. Skipping here a
     * condition that the WHERE helper emits, or the reverse, shifts every later value onto the
     * wrong placeholder. Values are cast to the type each field is expected to carry; another type
     * gives a ClassCastException.
     */
    private void setParametersFromSelectionCriteria(PreparedStatement stmt, int index, SelectionCriteria sc, int usedFor) throws SQLException {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("stockRoom");
        if (co != null) {
            stmt.setLong(index++, (Long) co.value);
        }
        co = sc.getConditionForField("purchaseCategory");
        if (co != null) {
            // purchaseCategory is held as an Integer and widened to long for binding.
            stmt.setLong(index++, (Integer) co.value);
        }
        co = sc.getConditionForField("supplier");
        if (co != null) {
            stmt.setLong(index++, (Long) co.value);
        }
        co = sc.getConditionForField("suppliermodel");
        if (co != null) {
            stmt.setLong(index++, (Long) co.value);
        }
        if (usedFor != SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM) {
            // Same order as the placeholders in getSQLWhereFromSelectionCriteria
            co = sc.getConditionForField("productGroups");
            if (co != null) {
                // One string per non-blank entry, as many as getInListPlaceholders produced; an
                // empty list produced NULL and binds nothing.
                for (String value : splitInList((String) co.value)) {
                    stmt.setString(index++, value);
                }
            }
            co = sc.getConditionForField("typeOfMerchandise");
            if (co != null) {
                stmt.setInt(index++, (Integer) co.value);
            }
            co = sc.getConditionForField("product");
            if (co != null) {
                stmt.setLong(index++, (Long) co.value);
            }
            co = sc.getConditionForField("product_ranking");
            if (co != null) {
                stmt.setLong(index++, (Long) co.value);
            }
            co = sc.getConditionForField("product_mrp_code");
            if (co != null) {
                stmt.setLong(index++, (Long) co.value);
            }
        }
        // Same mode test as the WHERE helper, so work-order values are bound only where their
        // placeholders exist.
        if (usedFor != SELECTION_FOR_PURCHASE_REQ_WOL && usedFor != SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM) {
            co = sc.getConditionForField("workOrderOrigin");
            if (co != null) {
                for (String value : splitInList((String) co.value)) {
                    stmt.setString(index++, value);
                }
            }
            co = sc.getConditionForField("customer");
            if (co != null) {
                stmt.setLong(index++, (Long) co.value);
            }
            co = sc.getConditionForField("customer_ranking");
            if (co != null) {
                stmt.setLong(index++, (Long) co.value);
            }
            co = sc.getConditionForField("workOrderNumber");
            if (co != null) {
                // The work order number is bound as a long; the reference below is bound as text.
                stmt.setLong(index++, (Long) co.value);
            }
            co = sc.getConditionForField("workOrderReference");
            if (co != null) {
                stmt.setString(index++, (String) co.value);
            }
        }

    }

    /**
     * Splits a comma-separated list, trims each entry and drops empty ones; null gives an empty
     * array. Example: " 4, ,9," gives ["4", "9"]. Both the placeholder count and the binding use
     * this, so they agree.
     */
    private static String[] splitInList(String values) {
        List<String> tokens = new ArrayList<String>();
        if (values != null) {
            for (String token : values.split(",")) {
                String trimmed = token.trim();
                if (!trimmed.isEmpty()) {
                    tokens.add(trimmed);
                }
            }
        }
        return tokens.toArray(new String[0]);
    }

    /**
     * Turns a list into its IN placeholders: "4,9" gives "?, ?". An empty or null list gives
     * "NULL", so IN (NULL) matches no row and the statement still parses.
     */
    private static String getInListPlaceholders(String values) {
        int count = splitInList(values).length;
        if (count == 0) {
            return "NULL";
        }
        StringBuilder sb = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            sb.append(", ?");
        }
        return sb.toString();
    }

    @Override
    public ArrayList<PurchaseRequisition> buildWOLEmblemPurchaseRequisitions(long legalEntityStockRoomID, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<PurchaseRequisition> listPReq = new ArrayList<PurchaseRequisition>();

        // -1 means no product filter; only a positive product ID from the criteria adds the CASE
        // condition.
        long selectedProduct = -1;
        try {
            SelectionCriteria.ConditionObject co = null;
            co = sc.getConditionForField("product");
            if (co != null) {
                selectedProduct = (Long) co.value;
            }
            // Executions already linked to a requisition (BACKORDERREQUISITIONWOLE) or purchase
            // order (BACKORDERPURCHASEORDERWOLE) are left out by NOT EXISTS. The legal entity is
            // resolved inside the inner query so the outer one can group on it. Column order
            // differs from the WOL build: the delivery point follows the needed date and the
            // linked IDs come last.
            String sqlStatement = "SELECT SUM(TEMPBOLE.QUANTITYORDERED),\n"
                    + "TEMPBOLE.PRODUCTID,\n"
                    + "TEMPBOLE.SIZEID,\n"
                    + "TEMPBOLE.SUPPLIER_ID,\n"
                    + "TEMPBOLE.EXECUTIONTYPE,\n"
                    + "TEMPBOLE.SHIPTO,\n"
                    + "TEMPBOLE.SHIPTOSTOCKROOM_ID,\n"
                    + "TEMPBOLE.BILLTOCOMPANY,\n"
                    + "TEMPBOLE.LEGALENTITY_ID,\n"
                    + "MAX(TEMPBOLE.AGGSUPPLIERPRODUCTSIZE_ID),\n"
                    + "TEMPBOLE.PURCHASECATEGORY,\n"
                    + "MAX(TEMPBOLE.STOCKRESERVATIONPERGRADE_ID),\n"
                    + "TEMPBOLE.CUSTOMER_ID,\n"
                    + "TEMPBOLE.CUSTOMEROWNED,\n"
                    + "MIN(TEMPBOLE.NEEDEDDATE),\n"
                    + "TEMPBOLE.DELIVERYPOINT_ID,\n"
                    + "LISTAGG(TEMPBOLE.BACKORDEREXECUTIONWOLE_ID, ',') WITHIN GROUP(ORDER BY TEMPBOLE.BACKORDEREXECUTIONWOLE_ID) \n"
                    + "FROM (SELECT BOEWOLE.QUANTITYORDERED,\n"
                    + "     (CASE \n"
                    + "         \tWHEN NVL(WOLE.PRODUCT_ID, 0) > 0 THEN WOLE.PRODUCT_ID \n"
                    + "        \tWHEN NVL(EMB.PRODUCT_ID, 0) > 0 THEN EMB.PRODUCT_ID \n"
                    + "       \t\tELSE NULL \n"
                    + "    \tEND) AS PRODUCTID,\n"
                    + "   \t\t(CASE \n"
                    + "   \t \t\t\tWHEN NVL(WOLE.SIZEDEFINITION_ID, 0) > 0 THEN WOLE.SIZEDEFINITION_ID \n"
                    + "   \t\t\t\tWHEN NVL(EMB.SIZEDEFINITION_ID, 0) > 0 THEN EMB.SIZEDEFINITION_ID \n"
                    + "  \t\t\t\tELSE NULL \n"
                    + "    \tEND) AS SIZEID,\n"
                    + "    \tBOEWOLE.SUPPLIER_ID,\n"
                    + "    \tBOEWOLE.EXECUTIONTYPE,\n"
                    + "    \tBOEWOLE.SHIPTO,\n"
                    + "    \tBOEWOLE.SHIPTOSTOCKROOM_ID,\n"
                    + "    \tBOEWOLE.BILLTOCOMPANY,\n"
                    + "    \t(SELECT SR.LEGALENTITY_ID \n"
                    + "      \tFROM STOCKROOM SR \n"
                    + "  \t\t\tWHERE SR.STOCKROOM_ID = BOEWOLE.SHIPTOSTOCKROOM_ID) AS LEGALENTITY_ID,\n"
                    + "    \tBOEWOLE.AGGSUPPLIERPRODUCTSIZE_ID,\n"
                    + "\t\t\tBOEWOLE.DELIVERYPOINT_ID,\n"
                    + "    \tOP.PURCHASECATEGORY,\n"
                    + "    \tBWOLE.STOCKRESERVATIONPERGRADE_ID,\n"
                    + "      SDI.CUSTOMER_ID,\n"
                    + "      SDI.CUSTOMEROWNED,\n"
                    + "      BOEWOLE.BACKORDEREXECUTIONWOLE_ID,\n"
                    + " \t\t\tWO.NEEDEDDATE \n"
                    + "    FROM WORKORDER WO, WORKORDERLINE WOL,\n"
                    + "     \tWORKORDERLINEEMBLEM WOLE LEFT OUTER JOIN EMBLEMTEMPLATELINE EMB ON WOLE.EMBLEMTEMPLATELINE_ID = EMB.EMBLEMTEMPLATELINE_ID,\n"
                    + "\t\t\tBACKORDERWOLE BWOLE \n"
                    + "      LEFT JOIN STOCKRESERVATIONPERGRADE SRG\n"
                    + "             ON SRG.STOCKRESERVATIONPERGRADE_ID = BWOLE.STOCKRESERVATIONPERGRADE_ID\n"
                    + "           JOIN STOCKDEFINITIONPERITEM SDI\n"
                    + "             ON SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID,"
                    + "      BACKORDEREXECUTIONWOLE BOEWOLE,\n"
                    + "   \t\tREASONCODE RC LEFT OUTER JOIN ORDERPRIORITY OP ON RC.PURCHASEORDERPRIORITY_ID = OP.ORDERPRIORITY_ID \n"
                    + getSQLFromSelectionCriteria(sc, SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM)
                    + "   \tWHERE WO.WORKORDER_ID = WOL.WORKORDER_ID \n"
                    + "     \tAND WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID \n"
                    + "     \tAND BWOLE.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID \n"
                    + "    \tAND BOEWOLE.BACKORDERWOLE_ID = BWOLE.BACKORDERWOLE_ID \n"
                    + "    \tAND WO.REASONCODE_ID = RC.REASONCODE_ID \n"
                    + "    \tAND NOT EXISTS (SELECT 1 \n"
                    + "           FROM BACKORDERREQUISITIONWOLE BORWOLE \n"
                    + "          WHERE BORWOLE.BACKORDEREXECUTIONWOLE_ID = BOEWOLE.BACKORDEREXECUTIONWOLE_ID) \n"
                    + "    \tAND NOT EXISTS (SELECT 1 \n"
                    + "           FROM BACKORDERPURCHASEORDERWOLE BOPOWOLE \n"
                    + "          WHERE BOPOWOLE.BACKORDEREXECUTIONWOLE_ID = BOEWOLE.BACKORDEREXECUTIONWOLE_ID) \n";
            // The CASE is repeated instead of using the PRODUCTID alias, because a column alias
            // cannot be referenced in the WHERE clause of the same SELECT.
            if (selectedProduct > 0) {
                sqlStatement = sqlStatement + " AND (CASE \n"
                        + "         WHEN NVL(WOLE.PRODUCT_ID, 0) > 0 THEN WOLE.PRODUCT_ID \n"
                        + "         WHEN NVL(EMB.PRODUCT_ID, 0) > 0 THEN EMB.PRODUCT_ID \n"
                        + "         ELSE NULL \n"
                        + "      END) = ? \n ";
            }
            // The criteria conditions go inside the inner query, before its closing parenthesis,
            // since they refer to its aliases such as WO and BOEWOLE.
            sqlStatement = sqlStatement + getSQLWhereFromSelectionCriteria(sc, SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM)
                    + "    \t) TEMPBOLE \n"
                    + " WHERE NVL(TEMPBOLE.PRODUCTID, 0) > 0 \n"
                    + "  AND NVL(TEMPBOLE.SIZEID, 0) > 0 \n"
                    + " GROUP BY TEMPBOLE.PRODUCTID,\n"
                    + "         \tTEMPBOLE.SIZEID,\n"
                    + "        \tTEMPBOLE.SUPPLIER_ID,\n"
                    + "          TEMPBOLE.EXECUTIONTYPE,\n"
                    + "       \t\tTEMPBOLE.SHIPTO,\n"
                    + "      \t\tTEMPBOLE.SHIPTOSTOCKROOM_ID,\n"
                    + "     \t\t\tTEMPBOLE.BILLTOCOMPANY,\n"
                    + "\t\t\t\t\tTEMPBOLE.LEGALENTITY_ID,\n"
                    + "    \t\t\t\tTEMPBOLE.PURCHASECATEGORY,\n"
                    + "\t\t\t\t\tTEMPBOLE.CUSTOMER_ID,\n"
                    + "\t\t\t\t\tTEMPBOLE.CUSTOMEROWNED,\n"
                    + "\t\t\t\t\tTEMPBOLE.DELIVERYPOINT_ID";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The product placeholder precedes all criteria placeholders in the text, so it is
            // bound first and the criteria start at 2.
            if (selectedProduct > 0) {
                stmt.setLong(idx++, selectedProduct);
            }
            co = sc.getConditionForField("stockRoom");
            // A missing stockRoom condition fails here, before the query runs.
            long stockRoomID = (Long) co.value;
            setParametersFromSelectionCriteria(stmt, idx, sc, SELECTION_FOR_BUILD_PURCHASE_REQ_WOLEMBLEM);
            // Fetched once before the loop; the same QualityGrade instance is set on every
            // requisition built.
            QualityGrade grade = pdQualityGrade.getQualityGradeForHighPriority(true, false);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                PurchaseRequisition pReq = new PurchaseRequisition();
                pReq.setStockRoom(new StockRoom(stockRoomID));
                pReq.setQtyRequested(rs.getInt(index++));
                pReq.setProduct(new Product(rs.getLong(index++)));
                pReq.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                pReq.setRequestedGrade(grade);
                pReq.setCodeUniquely(false);
                pReq.setSupplier(new Supplier(rs.getLong(index++)));
                pReq.getSupplier().setSupplierType(rs.getInt(index++));
                pReq.setShipTo(rs.getInt(index++));
                long shipToStockRoomID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setShipToStockroom(new StockRoom(shipToStockRoomID));
                }
                pReq.setBillToCompany(rs.getInt(index++));
                long legalEntityID = rs.getLong(index++);
                // Falls back to the passed legal entity when the ship-to stock room gives none.
                if (rs.wasNull()) {
                    legalEntityID = legalEntityStockRoomID;
                }
                pReq.setLegalEntity(new LegalEntity(legalEntityID));
                long aggSuppProdSizeID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setAggSupplierProductSize(new AggSupplierProductSize(aggSuppProdSizeID));
                }
                pReq.setPurchaseCategory(rs.getInt(index++));
                long stockReservationPerGradeID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
                    pReq.getStockReservationPerGrade().setStockDefinitionPerItem(pdStockDefinitionPerItem.getStockDefintionPerItemPerSRG(stockReservationPerGradeID));
                }
                long customerID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setCustomer(new Customer(customerID));
                }
                String customerOwned = rs.getString(index++);
                if (!rs.wasNull()) {
                    pReq.setCustomerOwned("Y".equals(customerOwned));
                }
                // Earliest needed date of the group, also used as the expected delivery date.
                pReq.setRequestedDeliveryDate(rs.getDate(index++));
                pReq.setExpectedDeliveryDate(pReq.getRequestedDeliveryDate());
                long delPointID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pReq.setDeliveryPoint(new DeliveryPoint(delPointID));
                }
                // Comma-joined emblem execution IDs from LISTAGG.
                pReq.setLinkedWOLEIDs(rs.getString(index++));
                pReq.setQtyCalculated(pReq.getQtyRequested());
                pReq.setQtyToOrder(pReq.getQtyRequested());
                // As in the WOL build, groups with a sum of 0 or less are dropped.
                if (pReq.getQtyRequested() > 0) {
                    listPReq.add(pReq);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return listPReq;
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("creationtimestamp")) {
            return "PR.CREATIONTIMESTAMP";
        }
        if (property.equals("systemuser")) {
            return "PR.SYSTEMUSER_ID";
        }
        if (property.equals("stockRoom")) {
            return "PR.STOCKROOM_ID";
        }
        if (property.equals("supplierOrderingTerms")) {
            return "PR.SUPPLIERORDERINGTERMS_ID";
        }
        if (property.equals("supplierPriceTermsLevel")) {
            return "(select ASPT.PRICETERMSLEVEL\n"
                    + "  from AGGSUPPLIERPRICETERMS ASPT\n"
                    + " where ASPT.SUPPLIERPRICETERMS_ID = PR.SUPPLIERPRICETERMS_ID) ";
        }
        if (property.equals("recalcNeeded")) {
            return "PR.RECALCNEEDED";
        }
        if (property.equals("creationUser")) {
            return "PR.CREATIONUSER_ID";
        }
        if (property.equals("supplier")) {
            return "PR.SUPPLIER_ID";
        }
        if (property.equals("supplierDeliveryDays")) {
            return "PR.SUPPLIERDELIVERYDAYS";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    public ArrayList<PurchaseRequisition> getAllPurchaseRequisitions(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PurchaseRequisition> al = null;
        try {
            String sqlStatement = getSQLForPurchaseRequisitionDetails();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            long languageID = getSession().getCurrentLanguage().getID();
            // Binds the session language to the seven description subqueries: product, size,
            // grade, three modifications and the supplier size; index ends at 8.
            for (int i = 1; i <= 7; i++) {
                stmt.setLong(i, languageID);
                index++;
            }
            if (sqlWhere != null) {
                // This doBindVariables overload takes the start position, here 8.
                doBindVariables(index, stmt, sc);
            }
            rs = stmt.executeQuery();
            // The list sized from the fetch size is replaced by the next assignment.
            al = new ArrayList<PurchaseRequisition>(rs.getFetchSize());
            al = processDetailedResultset(rs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }

    private String getSQLForPurchaseRequisitionDetails() {
        // Fields, FROM joins and "WHERE 0 = 0" are kept as separate parts so the replenishment
        // query can put its extra column and join between them.
        return getSQLForPurchaseRequisitionDetailsFieldsPart() + getSQLForPurchaseRequisitionDetailsFromPart() + getSQLForPurchaseRequisitionDetailsWherePart();
    }

    private String getSQLForPurchaseRequisitionDetailsFieldsPart() {
        // processDetailedResultset reads each column by position in this order; groups that depend
        // on a nullable ID (customer 4, each modification 2, aggregate supplier data 12, ship-to
        // stock room 2) are skipped by count when that ID is NULL. The seven "LANGUAGE_ID = ?"
        // subqueries are the first placeholders of any statement built from this.
        // SUPPLIERDELIVERYDAYS comes before DELIVERYPOINT_ID here, the reverse of the plain
        // select.
        return "SELECT PR.PURCHASEREQUISITION_ID,\n"
                + "       PR.STOCKROOM_ID,\n"
                + "\t\t\t\t(SELECT SR.CODE\n"
                + "  \t\t\t\t FROM STOCKROOM SR\n"
                + " \t\t\t\tWHERE SR.STOCKROOM_ID = PR.STOCKROOM_ID),\n"
                + "       (SELECT SR.NAME\n"
                + "\t  \t\t   FROM STOCKROOM SR\n"
                + "\t  \t\t  WHERE SR.STOCKROOM_ID = PR.STOCKROOM_ID),\n"
                + "       STOCKINFO.BUSINESSUNIT_ID,\n"
                + "       STOCKINFO.PLANT_ID,\n"
                + "       STOCKINFO.COUNTRY_ID,\n"
                + "       STOCKINFO.CURRENCY_ID,\n"
                + "       STOCKINFO.CODE,\n"
                + "       STOCKINFO.DECIMALS,\n"
                + "\t\t\t\tSTOCKINFO.INVOICEAMOUNTDECIMALS,\n"
                + "       STOCKINFO.EXCHANGERATE,\n"
                + "       PR.SUPPLIER_ID,\n"
                + "       SUPPINFO.SUPPLIERNUMBER,\n"
                + "       SUPPINFO.NAME,\n"
                + "       SUPPINFO.SUPPLIERTYPE,\n"
                + "       SUPPINFO.DATEACTIVE,\n"
                + "       SUPPINFO.DATEINACTIVE,\n"
                + "       SUPPINFO.CURRENCY_ID,\n"
                + "       SUPPINFO.DECIMALS,\n"
                + "       SUPPINFO.CODE,\n"
                + "       SUPPINFO.EXCHANGERATE,\n"
                + "       PR.CUSTOMER_ID,\n"
                + "       CUSTOMERINFO.CUSTOMERNUMBER,\n"
                + "       CUSTOMERINFO.NAME,\n"
                + "       CUSTOMERINFO.CUSTOMERRANKING_ID,\n"
                + "       (SELECT CR.RANKING\n"
                + "          FROM CUSTOMERRANKING CR\n"
                + "         WHERE CR.CUSTOMERRANKING_ID = CUSTOMERINFO.CUSTOMERRANKING_ID),\n"
                + "       PR.CUSTOMEROWNED,\n"
                + "       PR.PRODUCT_ID,\n"
                + "       PRDINF.PRODCODE,\n"
                + "       PRDINF.TYPEOFMERCHANDISE,\n"
                + "       (SELECT PDD.DESCRIPTION\n"
                + "          FROM PRODUCT_DESC PDD\n"
                + "         WHERE PDD.PRODUCT_ID = PR.PRODUCT_ID\n"
                + "           AND PDD.LANGUAGE_ID = ?) PRODDESC,\n"
                + "       PRDINF.PRODUCTRANKING_ID,\n"
                + "       PRDINF.RANKING,\n"
                + "       PRDINF.MRPCODE_ID,\n"
                + "       PRDINF.MRPDESC,\n"
                + "       PR.SIZEDEFINITION_ID,\n"
                + "       (SELECT SD.CODE\n"
                + "          FROM SIZEDEFINITION SD\n"
                + "         WHERE SD.SIZEDEFINITION_ID = PR.SIZEDEFINITION_ID),\n"
                + "       (SELECT SDD.DESCRIPTION\n"
                + "          FROM SIZEDEFINITION_DESC SDD\n"
                + "         WHERE SDD.SIZEDEFINITION_ID = PR.SIZEDEFINITION_ID\n"
                + "           AND SDD.LANGUAGE_ID = ?) SIZEDESC,\n"
                + "       PR.REQUESTEDGRADE_ID,\n"
                + "\t\t\t\tQGINFO.CODE,\n"
                + "       QGINFO.NEWGARMENT,\n"
                + "       QGINFO.DEFECTITEM,\n"
                + "       (SELECT QDD.DESCRIPTION\n"
                + "          FROM QUALITYGRADE_DESC QDD\n"
                + "         WHERE QDD.QUALITYGRADE_ID = PR.REQUESTEDGRADE_ID\n"
                + "           AND QDD.LANGUAGE_ID = ?) QUALITYGRADEDESC,\n"
                + "       PR.MODIFICATION1_ID,\n"
                + "(SELECT MD.CODE FROM MODIFICATION MD \n"
                + "   WHERE MD.MODIFICATION_ID = PR.MODIFICATION1_ID) MOD1CODE, \n"
                + "       (SELECT MD.DESCRIPTION\n"
                + "          FROM MODIFICATION_DESC MD\n"
                + "         WHERE MD.MODIFICATION_ID = PR.MODIFICATION1_ID\n"
                + "           AND MD.LANGUAGE_ID = ?) MOD1,\n"
                + "       PR.MODIFICATION2_ID,\n"
                + "(SELECT MD.CODE FROM MODIFICATION MD \n"
                + "   WHERE MD.MODIFICATION_ID = PR.MODIFICATION2_ID) MOD2CODE, \n"
                + "       (SELECT MD.DESCRIPTION\n"
                + "          FROM MODIFICATION_DESC MD\n"
                + "         WHERE MD.MODIFICATION_ID = PR.MODIFICATION2_ID\n"
                + "           AND MD.LANGUAGE_ID = ?) MOD2,\n"
                + "       PR.MODIFICATION3_ID,\n"
                + "(SELECT MD.CODE FROM MODIFICATION MD \n"
                + "   WHERE MD.MODIFICATION_ID = PR.MODIFICATION3_ID) MOD3CODE, \n"
                + "       (SELECT MD.DESCRIPTION\n"
                + "          FROM MODIFICATION_DESC MD\n"
                + "         WHERE MD.MODIFICATION_ID = PR.MODIFICATION3_ID\n"
                + "           AND MD.LANGUAGE_ID = ?) MOD3,\n"
                + "       PR.CODEUNIQUELY,\n"
                + "       PR.PREWASH,\n"
                + "       PR.PURCHASECATEGORY,\n"
                + "       PR.QTYREQUESTED,\n"
                + "       PR.QTYCALCULATED,\n"
                + "       PR.QTYTOORDER,\n"
                + "       PR.STOCKRESERVATIONPERGRADE_ID,\n"
                + "       PR.AGGSUPPLIERPRODUCTSIZE_ID,\n"
                + "       AGGREGATESPS.AGGSUPPLIERPRODUCT_ID,\n"
                + "       AGGREGATESPS.PRODUCTCODE,\n"
                + "       AGGREGATESPS.PRODUCTDESC,\n"
                + "       AGGREGATESPS.SIZEDEFINITION_ID,\n"
                + "       AGGREGATESPS.SIZECODE,\n"
                + "       (SELECT SDD.DESCRIPTION\n"
                + "          FROM SIZEDEFINITION_DESC SDD\n"
                + "         WHERE SDD.SIZEDEFINITION_ID = AGGREGATESPS.SIZEDEFINITION_ID\n"
                + "           AND SDD.LANGUAGE_ID = ?) AGGSIZEDESC,\n"
                + "       AGGREGATESPS.SUPPLIERMODEL_ID,\n"
                + "       AGGREGATESPS.SMCODE,\n"
                + "       AGGREGATESPS.SMDESC,\n"
                + "\t\t\t\tAGGREGATESPS.SUPPPREWASH,\n"
                + "\t\t\t\tAGGREGATESPS.SUPPCODEUNIQUE,\n"
                + "       AGGREGATESPS.PRICETERMSLEVEL, \n"
                + "       PR.REQUESTEDDELIVERYDATE,\n"
                + "       PR.EXPECTEDDELIVERYDATE,\n"
                + "       PR.SHIPTO,\n"
                + "       PR.SHIPTOSTOCKROOM_ID,\n"
                + "       SHIPTOSTOCK.CODE,\n"
                + "       SHIPTOSTOCK.NAME,\n"
                + "       PR.BILLTOCOMPANY,\n"
                + "       PR.LEGALENTITY_ID,\n"
                + "       LE.CODE,\n"
                + "       LE.NAME,\n"
                + "       PR.SUPPLIERORDERINGTERMS_ID,\n"
                + "       PR.SUPPLIERPRICETERMS_ID,\n"
                + "       PR.PURCHASEPRICE,\n"
                + "       PR.CREATIONUSER_ID,\n"
                + "       PR.CREATIONTIMESTAMP,\n"
                + "       PR.RECALCNEEDED,\n"
                + "       PR.CODEUNIQUELYBYSUPPLIER,\n"
                + "       PR.PREWASHBYSUPPLIER,\n"
                + "       PR.SUPPLIERDELIVERYDAYS,\n"
                + "       PR.DELIVERYPOINT_ID,\n"
                + "       PR.SYSTEMUSER_ID,\n"
                + "       PR.TIMESTAMP\n";
    }

    private String getSQLForPurchaseRequisitionDetailsFromPart() {
        // Every lookup is a LEFT JOIN, so a requisition with a missing related row is still
        // returned, with NULLs in those columns. STOCKINFO follows stock room to managing business
        // unit, plant, country and its default currency; SUPPINFO gives the supplier with its own
        // currency; AGGREGATESPS chains aggregate size, aggregate product, supplier model and size
        // definition.
        return "  FROM PURCHASEREQUISITION PR \n"
                + "  LEFT JOIN (SELECT SR.STOCKROOM_ID, \n"
                + "                    BU.BUSINESSUNIT_ID, \n"
                + "                    P.PLANT_ID, \n"
                + "                    CO.COUNTRY_ID, \n"
                + "                    CU.CURRENCY_ID, \n"
                + "                    CU.CODE, \n"
                + "                    CU.DECIMALS, \n"
                + "\t\t\t\t\t\t\t\t\t\t CU.INVOICEAMOUNTDECIMALS, \n"
                + "                    CU.EXCHANGERATE \n"
                + "               FROM STOCKROOM    SR, \n"
                + "                    BUSINESSUNIT BU, \n"
                + "                    PLANT        P, \n"
                + "                    COUNTRY      CO, \n"
                + "                    CURRENCY     CU \n"
                + "              WHERE SR.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID \n"
                + "                AND BU.PLANT_ID = P.PLANT_ID \n"
                + "                AND P.COUNTRY_ID = CO.COUNTRY_ID \n"
                + "                AND CO.DEFAULTCURRENCY_ID = CU.CURRENCY_ID) STOCKINFO \n"
                + "    ON STOCKINFO.STOCKROOM_ID = PR.STOCKROOM_ID \n"
                + "  LEFT JOIN (SELECT S.SUPPLIER_ID, \n"
                + "                    S.SUPPLIERNUMBER, \n"
                + "                    S.NAME, \n"
                + "                    S.SUPPLIERTYPE, \n"
                + "                    S.DATEACTIVE, \n"
                + "                    S.DATEINACTIVE, \n"
                + "                    C.CURRENCY_ID, \n"
                + "                    C.DECIMALS, \n"
                + "                    C.CODE, \n"
                + "                    C.EXCHANGERATE \n"
                + "               FROM SUPPLIER S, CURRENCY C \n"
                + "              WHERE S.CURRENCY_ID = C.CURRENCY_ID) SUPPINFO \n"
                + "    ON (SUPPINFO.SUPPLIER_ID = PR.SUPPLIER_ID) \n"
                + "  LEFT JOIN (SELECT CUST.CUSTOMER_ID, \n"
                + "                    CUST.CUSTOMERNUMBER, \n"
                + "                    CUST.NAME, \n"
                + "                    CUST.CUSTOMERRANKING_ID \n"
                + "               FROM CUSTOMER CUST) CUSTOMERINFO \n"
                + "    ON (CUSTOMERINFO.CUSTOMER_ID = PR.CUSTOMER_ID) \n"
                + "  LEFT JOIN (SELECT P.PRODUCT_ID, \n"
                + "                    P.CODE                  PRODCODE, \n"
                + "                    P.TYPEOFMERCHANDISE, \n"
                + "                    PRANK.PRODUCTRANKING_ID, \n"
                + "                    PRANK.RANKING, \n"
                + "                    MRP.MRPCODE_ID, \n"
                + "                    MRP.DESCRIPTION         MRPDESC \n"
                + "               FROM PRODUCT P \n"
                + "               LEFT OUTER JOIN PRODUCTRANKING PRANK \n"
                + "                 ON PRANK.PRODUCTRANKING_ID = P.PRODUCTRANKING_ID \n"
                + "               LEFT OUTER JOIN MRPCODE MRP \n"
                + "                 ON MRP.MRPCODE_ID = P.MRPCODE_ID) PRDINF \n"
                + "    ON PRDINF.PRODUCT_ID = PR.PRODUCT_ID \n"
                + "  LEFT JOIN (SELECT QG.QUALITYGRADE_ID, QG.CODE, QG.NEWGARMENT, QG.DEFECTITEM \n"
                + "               FROM QUALITYGRADE QG) QGINFO \n"
                + "    ON QGINFO.QUALITYGRADE_ID = PR.REQUESTEDGRADE_ID \n"
                + "  LEFT OUTER JOIN (SELECT AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID, \n"
                + "                          AGGSP.AGGSUPPLIERPRODUCT_ID, \n"
                + "                          AGGSP.CODE                       PRODUCTCODE, \n"
                + "                          AGGSP.DESCRIPTION                PRODUCTDESC, \n"
                + "\t\t\t\t\t\t\t\t\t\t\t\t\t AGGSP.PREWASH\t\t\t\t\t\t\t\t\t\tSUPPPREWASH, \n"
                + "\t\t\t\t\t\t\t\t\t\t\t\t\t AGGSP.CODEUNIQUELY\t\t\t\t\t\t\t\tSUPPCODEUNIQUE, \n"
                + "                          AGGSPS.PRICETERMSLEVEL            PRICETERMSLEVEL, \n"
                + "                          SD.SIZEDEFINITION_ID, \n"
                + "                          SD.CODE                          SIZECODE, \n"
                + "                          SM.SUPPLIERMODEL_ID, \n"
                + "                          SM.CODE                          SMCODE, \n"
                + "                          SM.DESCRIPTION                   SMDESC \n"
                + "                     FROM AGGSUPPLIERPRODUCTSIZE AGGSPS, \n"
                + "                          AGGSUPPLIERPRODUCT     AGGSP, \n"
                + "                          SUPPLIERMODEL          SM, \n"
                + "                          SIZEDEFINITION         SD \n"
                + "                    WHERE AGGSPS.AGGSUPPLIERPRODUCT_ID = AGGSP.AGGSUPPLIERPRODUCT_ID \n"
                + "                      AND AGGSP.SUPPLIERMODEL_ID = SM.SUPPLIERMODEL_ID \n"
                + "                      AND SD.SIZEDEFINITION_ID = AGGSPS.SIZEDEFINITION_ID) AGGREGATESPS \n"
                + "    ON AGGREGATESPS.AGGSUPPLIERPRODUCTSIZE_ID = PR.AGGSUPPLIERPRODUCTSIZE_ID \n"
                + "  LEFT JOIN LEGALENTITY LE \n"
                + "    ON LE.LEGALENTITY_ID = PR.LEGALENTITY_ID \n"
                + "  LEFT JOIN STOCKROOM SHIPTOSTOCK \n"
                + "    ON SHIPTOSTOCK.STOCKROOM_ID = PR.SHIPTOSTOCKROOM_ID \n";
    }

    private String getSQLForPurchaseRequisitionDetailsWherePart() {
        // Constant true condition so callers can append " AND ..." conditions.
        return "  WHERE 0 = 0 \n";
    }

    /**
     * Maps rows of the plain 37-column select into new requisitions, in the same positions
     * loadInfo uses. An exception partway through goes to the handler, and if the handler returns,
     * the rows mapped so far are returned.
     */
    private ArrayList<PurchaseRequisition> processResultset(ResultSet rs) throws ServerArchipelException {
        ArrayList<PurchaseRequisition> al = new ArrayList<PurchaseRequisition>();
        try {
            while (rs.next()) {
                long id = rs.getLong(1);
                int index = 1;
                PurchaseRequisition purchaserequisition = new PurchaseRequisition(id);
                // Column 1 already went into the constructor.
                index++;
                purchaserequisition.setStockRoom(new StockRoom(rs.getLong(index++)));
                purchaserequisition.setSupplier(new Supplier(rs.getLong(index++)));
                long customerID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setCustomer(null);
                } else {
                    purchaserequisition.setCustomer(new Customer(customerID));
                }
                purchaserequisition.setCustomerOwned("Y".equals(rs.getString(index++)));
                purchaserequisition.setProduct(new Product(rs.getLong(index++)));
                purchaserequisition.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                purchaserequisition.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                long modification1ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification1(null);
                } else {
                    purchaserequisition.setModification1(new Modification(modification1ID));
                }
                long modification2ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification2(null);
                } else {
                    purchaserequisition.setModification2(new Modification(modification2ID));
                }
                long modification3ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification3(null);
                } else {
                    purchaserequisition.setModification3(new Modification(modification3ID));
                }
                purchaserequisition.setCodeUniquely("Y".equals(rs.getString(index++)));
                purchaserequisition.setPreWash(rs.getInt(index++));
                purchaserequisition.setPurchaseCategory(rs.getInt(index++));
                purchaserequisition.setQtyRequested(rs.getInt(index++));
                purchaserequisition.setQtyCalculated(rs.getInt(index++));
                purchaserequisition.setQtyToOrder(rs.getInt(index++));
                long stockReservationPerGradeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setStockReservationPerGrade(null);
                } else {
                    purchaserequisition.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
                }
                long aggSupplierProductSizeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setAggSupplierProductSize(null);
                } else {
                    purchaserequisition.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
                }
                purchaserequisition.setRequestedDeliveryDate(rs.getDate(index++));
                purchaserequisition.setExpectedDeliveryDate(rs.getDate(index++));
                purchaserequisition.setShipTo(rs.getInt(index++));
                long shipToStockroomID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setShipToStockroom(null);
                } else {
                    purchaserequisition.setShipToStockroom(new StockRoom(shipToStockroomID));
                }
                purchaserequisition.setBillToCompany(rs.getInt(index++));
                purchaserequisition.setLegalEntity(new LegalEntity(rs.getLong(index++)));
                long supplierOrderingTermsID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setSupplierOrderingTerms(null);
                } else {
                    purchaserequisition.setSupplierOrderingTerms(new AggSupplierOrderingTerms(supplierOrderingTermsID));
                }
                long supplierPriceTermsID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setSupplierPriceTerms(null);
                } else {
                    purchaserequisition.setSupplierPriceTerms(new AggSupplierPriceTerms(supplierPriceTermsID));
                }
                purchaserequisition.setPurchasePrice(rs.getDouble(index++));
                purchaserequisition.setCreationUser(rs.getLong(index++));
                purchaserequisition.setCreationTimestamp(rs.getTimestamp(index++));
                purchaserequisition.setRecalcNeeded(rs.getInt(index++));
                purchaserequisition.setCodeUniquelyBySupplier(rs.getInt(index++));
                purchaserequisition.setPreWashBySupplier(rs.getInt(index++));
                long idDelPoint = rs.getLong(index++);
                if (!rs.wasNull()) {
                    purchaserequisition.setDeliveryPoint(new DeliveryPoint(idDelPoint));
                }
                purchaserequisition.setSupplierdeliverydays(rs.getInt(index++));
                purchaserequisition.setSystemUserID(rs.getLong(index++));
                purchaserequisition.setTimestamp(rs.getTimestamp(index++));
                al.add(purchaserequisition);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return al;
    }

    private ArrayList<PurchaseRequisition> processDetailedResultset(ResultSet rs) throws ServerArchipelException {
        // Plain detailed read, without the replenishment quantity column.
        return processDetailedResultset(rs, false);
    }

    /**
     * Maps rows of the detailed query into requisitions with nested descriptive objects.
     * loadQtyOnReplenishmentPO must be true exactly when the statement has the extra
     * qty_on_repl.qty column after the field list. Stock room, supplier, product, size, grade and
     * legal entity objects are built even when their joined columns are NULL, then getting ID 0
     * and null or 0 fields. Order amounts are derived from the loaded values at the end of each
     * row.
     */
    private ArrayList<PurchaseRequisition> processDetailedResultset(ResultSet rs, boolean loadQtyOnReplenishmentPO) throws ServerArchipelException {
        ArrayList<PurchaseRequisition> al = new ArrayList<PurchaseRequisition>();
        try {
            while (rs.next()) {
                long id = rs.getLong(1);
                int index = 1;
                PurchaseRequisition purchaserequisition = new PurchaseRequisition(id);
                index++;
                StockRoom stockRoom = new StockRoom(rs.getLong(index++));
                stockRoom.setCode(rs.getString(index++));
                stockRoom.setName(rs.getString(index++));
                // The business unit, plant, country and default currency come from STOCKINFO; they
                // feed the plant-currency amount computed at the end of the row.
                stockRoom.setManagedByBU(new BusinessUnit(rs.getLong(index++)));
                stockRoom.getManagedByBU().setPlant(new Plant(rs.getLong(index++)));
                stockRoom.getManagedByBU().getPlant().setCountry(new Country(rs.getLong(index++)));
                stockRoom.getManagedByBU().getPlant().getCountry().setDefaultCurrency(new Currency(rs.getLong(index++)));
                stockRoom.getManagedByBU().getPlant().getCountry().getDefaultCurrency().setCode(rs.getString(index++));
                stockRoom.getManagedByBU().getPlant().getCountry().getDefaultCurrency().setDecimals(rs.getInt(index++));
                stockRoom.getManagedByBU().getPlant().getCountry().getDefaultCurrency().setInvoiceAmountDecimals(rs.getShort(index++));
                stockRoom.getManagedByBU().getPlant().getCountry().getDefaultCurrency().setExchangeRate(rs.getDouble(index++));
                purchaserequisition.setStockRoom(stockRoom);
                Supplier supplier = new Supplier(rs.getLong(index++));
                supplier.setSupplierNumber(rs.getInt(index++));
                supplier.setName(rs.getString(index++));
                supplier.setSupplierType(rs.getInt(index++));
                supplier.setDateactive(rs.getDate(index++));
                supplier.setDateinactive(rs.getDate(index++));
                supplier.setCurrency(new Currency(rs.getLong(index++)));
                supplier.getCurrency().setDecimals(rs.getInt(index++));
                supplier.getCurrency().setCode(rs.getString(index++));
                supplier.getCurrency().setExchangeRate(rs.getDouble(index++));
                purchaserequisition.setSupplier(supplier);
                long customerID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setCustomer(null);
                } else {
                    purchaserequisition.setCustomer(new Customer(customerID));
                }
                // With no customer, the four customer columns (number, name, ranking ID, ranking)
                // are skipped to keep later positions aligned.
                if (purchaserequisition.getCustomer() != null) {
                    purchaserequisition.getCustomer().setNumber(rs.getLong(index++));
                    purchaserequisition.getCustomer().setName(rs.getString(index++));
                    purchaserequisition.getCustomer().setCustomerRanking(new CustomerRanking(rs.getLong(index++)));
                    purchaserequisition.getCustomer().getCustomerRanking().setRanking(rs.getString(index++));
                } else {
                    index += 4;
                }
                purchaserequisition.setCustomerOwned("Y".equals(rs.getString(index++)));
                Product product = new Product(rs.getLong(index++));
                product.setCode(rs.getString(index++));
                product.setTypeOfMerchandise(rs.getInt(index++));
                // Descriptions were fetched for the session language only and are stored under
                // that language.
                product.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                product.setProductRanking(new ProductRanking(rs.getLong(index++)));
                product.getProductRanking().setRanking(rs.getString(index++));
                product.setMrpCode(new MRPCode(rs.getLong(index++)));
                product.getMrpCode().setCode(rs.getString(index++));
                purchaserequisition.setProduct(product);
                SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(index++));
                sizeDefinition.setCode(rs.getString(index++));
                sizeDefinition.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                purchaserequisition.setSizeDefinition(sizeDefinition);
                QualityGrade qualityGrade = new QualityGrade(rs.getLong(index++));
                qualityGrade.setCode(rs.getString(index++));
                qualityGrade.setNewGarment("Y".equals(rs.getString(index++)));
                qualityGrade.setDefectItem("Y".equals(rs.getString(index++)));
                qualityGrade.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                purchaserequisition.setRequestedGrade(qualityGrade);
                long modification1ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification1(null);
                } else {
                    purchaserequisition.setModification1(new Modification(modification1ID));
                }
                if (purchaserequisition.getModification1() != null) {
                    purchaserequisition.getModification1().setCode(rs.getString(index++));
                    purchaserequisition.getModification1().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                } else {
                    // Skips the code and description columns of the absent modification.
                    index += 2;
                }
                long modification2ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification2(null);
                } else {
                    purchaserequisition.setModification2(new Modification(modification2ID));
                }
                if (purchaserequisition.getModification2() != null) {
                    purchaserequisition.getModification2().setCode(rs.getString(index++));
                    purchaserequisition.getModification2().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                } else {
                    index += 2;
                }
                long modification3ID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setModification3(null);
                } else {
                    purchaserequisition.setModification3(new Modification(modification3ID));
                }
                if (purchaserequisition.getModification3() != null) {
                    purchaserequisition.getModification3().setCode(rs.getString(index++));
                    purchaserequisition.getModification3().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                } else {
                    index += 2;
                }
                purchaserequisition.setCodeUniquely("Y".equals(rs.getString(index++)));
                purchaserequisition.setPreWash(rs.getInt(index++));
                purchaserequisition.setPurchaseCategory(rs.getInt(index++));
                purchaserequisition.setQtyRequested(rs.getInt(index++));
                purchaserequisition.setQtyCalculated(rs.getInt(index++));
                purchaserequisition.setQtyToOrder(rs.getInt(index++));
                long stockReservationPerGradeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setStockReservationPerGrade(null);
                } else {
                    purchaserequisition.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
                }
                long aggSupplierProductSizeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setAggSupplierProductSize(null);
                } else {
                    purchaserequisition.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
                }
                if (purchaserequisition.getAggSupplierProductSize() != null) {
                    purchaserequisition.getAggSupplierProductSize().setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));
                    purchaserequisition.getAggSupplierProductSize().getAggSupplierProduct().setCode(rs.getString(index++));
                    purchaserequisition.getAggSupplierProductSize().getAggSupplierProduct().setDescription(rs.getString(index++));
                    purchaserequisition.getAggSupplierProductSize().setSize(new SizeDefinition(rs.getLong(index++)));
                    purchaserequisition.getAggSupplierProductSize().getSize().setCode(rs.getString(index++));
                    purchaserequisition.getAggSupplierProductSize().getSize().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                    purchaserequisition.getAggSupplierProductSize().getAggSupplierProduct().setSupplierModel(new SupplierModel(rs.getLong(index++)));
                    purchaserequisition.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().setCode(rs.getString(index++));
                    purchaserequisition.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel().setDescription(rs.getString(index++));
                    purchaserequisition.getAggSupplierProductSize().getAggSupplierProduct().setPreWash(rs.getInt(index++));
                    purchaserequisition.getAggSupplierProductSize().getAggSupplierProduct().setCodeUniquely(rs.getInt(index++));
                    purchaserequisition.getAggSupplierProductSize().setPriceTermsLevel(rs.getInt(index++));
                } else {
                    // Skips the 12 aggregate supplier columns, from AGGSUPPLIERPRODUCT_ID to
                    // PRICETERMSLEVEL.
                    index += 12;
                }
                purchaserequisition.setRequestedDeliveryDate(rs.getDate(index++));
                purchaserequisition.setExpectedDeliveryDate(rs.getDate(index++));
                purchaserequisition.setShipTo(rs.getInt(index++));
                long shipToStockroomID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setShipToStockroom(null);
                } else {
                    purchaserequisition.setShipToStockroom(new StockRoom(shipToStockroomID));
                }
                if (purchaserequisition.getShipToStockroom() != null) {
                    purchaserequisition.getShipToStockroom().setCode(rs.getString(index++));
                    purchaserequisition.getShipToStockroom().setName(rs.getString(index++));
                } else {
                    // Skips the ship-to stock room code and name.
                    index += 2;
                }
                purchaserequisition.setBillToCompany(rs.getInt(index++));
                LegalEntity legalEntity = new LegalEntity(rs.getLong(index++));
                legalEntity.setCode(rs.getString(index++));
                legalEntity.setName(rs.getString(index++));
                purchaserequisition.setLegalEntity(legalEntity);
                long supplierOrderingTermsID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setSupplierOrderingTerms(null);
                } else {
                    AggSupplierOrderingTerms sot = new AggSupplierOrderingTerms(supplierOrderingTermsID);
                    // One extra load per row for the ordering terms, and likewise for the price
                    // terms below.
                    genericLoadInfo(sot);
                    purchaserequisition.setSupplierOrderingTerms(sot);
                }
                long supplierPriceTermsID = rs.getLong(index++);
                if (rs.wasNull()) {
                    purchaserequisition.setSupplierPriceTerms(null);
                } else {
                    AggSupplierPriceTerms spt = new AggSupplierPriceTerms(supplierPriceTermsID);
                    genericLoadInfo(spt);
                    purchaserequisition.setSupplierPriceTerms(spt);
                }
                purchaserequisition.setPurchasePrice(rs.getDouble(index++));
                purchaserequisition.setCreationUser(rs.getLong(index++));
                purchaserequisition.setCreationTimestamp(rs.getTimestamp(index++));
                purchaserequisition.setRecalcNeeded(rs.getInt(index++));
                purchaserequisition.setCodeUniquelyBySupplier(rs.getInt(index++));
                purchaserequisition.setPreWashBySupplier(rs.getInt(index++));
                // Delivery days before delivery point, following the detailed query's column
                // order.
                purchaserequisition.setSupplierdeliverydays(rs.getInt(index++));
                long deliveryPointID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    purchaserequisition.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
                }
                purchaserequisition.setSystemUserID(rs.getLong(index++));
                purchaserequisition.setTimestamp(rs.getTimestamp(index++));
                if (loadQtyOnReplenishmentPO) {
                    // The trailing quantity is NULL when no replenishment purchase order matches,
                    // which getInt reads as 0.
                    purchaserequisition.setQtyOnPOForReplenishment(rs.getInt(index++));
                }
                // Order amount in supplier currency: quantity to order times purchase price,
                // passed through ABSDouble with the supplier currency's decimals. The plant amount
                // also multiplies by the exchange rate of the stock room plant's default currency
                // and uses that currency's decimals. Example: 10 units at 2.5 with rate 1.2 give
                // 25 and 30.
                purchaserequisition.setOrderAmount(new ABSDouble((purchaserequisition.getQtyToOrder() * purchaserequisition.getPurchasePrice()), purchaserequisition.getSupplier().getCurrency().getDecimals(), false).getValue());
                purchaserequisition.setOrderAmountPlant(new ABSDouble((purchaserequisition.getQtyToOrder() * purchaserequisition.getPurchasePrice() * purchaserequisition.getStockRoom().getManagedByBU().getPlant().getCountry().getDefaultCurrency().getExchangeRate()), purchaserequisition.getStockRoom().getManagedByBU().getPlant().getCountry().getDefaultCurrency().getDecimals(), false).getValue());
                al.add(purchaserequisition);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return al;
    }

    @Override
    public ArrayList<PurchaseRequisition> getExistingPurchaseRequisitionsWOL(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PurchaseRequisition> al = null;
        try {
            String sqlStatement = " SELECT DISTINCT PR.PURCHASEREQUISITION_ID,\n"
                    + "      PR.STOCKROOM_ID,\n"
                    + "      PR.SUPPLIER_ID,\n"
                    + "      PR.CUSTOMER_ID,\n"
                    + "      PR.CUSTOMEROWNED,\n"
                    + "      PR.PRODUCT_ID,\n"
                    + "      PR.SIZEDEFINITION_ID,\n"
                    + "      PR.REQUESTEDGRADE_ID,\n"
                    + "      PR.MODIFICATION1_ID,\n"
                    + "      PR.MODIFICATION2_ID,\n"
                    + "      PR.MODIFICATION3_ID,\n"
                    + "      PR.CODEUNIQUELY,\n"
                    + "      PR.PREWASH,\n"
                    + "      PR.PURCHASECATEGORY,\n"
                    + "      PR.QTYREQUESTED,\n"
                    + "      PR.QTYCALCULATED,\n"
                    + "      PR.QTYTOORDER,\n"
                    + "      PR.STOCKRESERVATIONPERGRADE_ID,\n"
                    + "      PR.AGGSUPPLIERPRODUCTSIZE_ID,\n"
                    + "      PR.REQUESTEDDELIVERYDATE,\n"
                    + "      PR.EXPECTEDDELIVERYDATE,\n"
                    + "      PR.SHIPTO,\n"
                    + "      PR.SHIPTOSTOCKROOM_ID,\n"
                    + "      PR.BILLTOCOMPANY,\n"
                    + "      PR.LEGALENTITY_ID,\n"
                    + "      PR.SUPPLIERORDERINGTERMS_ID,\n"
                    + "      PR.SUPPLIERPRICETERMS_ID,\n"
                    + "      PR.PURCHASEPRICE,\n"
                    + "      PR.CREATIONUSER_ID,\n"
                    + "      PR.CREATIONTIMESTAMP,\n"
                    + "      PR.RECALCNEEDED,\n"
                    + "      PR.CODEUNIQUELYBYSUPPLIER,\n"
                    + "      PR.PREWASHBYSUPPLIER,\n"
                    + "      PR.DELIVERYPOINT_ID,\n"
                    + "      PR.SUPPLIERDELIVERYDAYS,\n"
                    + "      PR.SYSTEMUSER_ID,\n"
                    + "      PR.TIMESTAMP\n"
                    + "  FROM PURCHASEREQUISITION   \tPR\n" + getSQLFromSelectionCriteria(sc, SELECTION_FOR_PURCHASE_REQ_WOL) + " WHERE 1 = 1 \n" + getSQLWhereFromSelectionCriteria(sc, SELECTION_FOR_PURCHASE_REQ_WOL);
            stmt = con.prepareStatement(sqlStatement);
            setParametersFromSelectionCriteria(stmt, 1, sc, SELECTION_FOR_PURCHASE_REQ_WOL);
            rs = stmt.executeQuery();
            al = processResultset(rs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }

    @Override
    public ArrayList<PurchaseRequisition> getExistingPurchaseRequisitionsWOLEmblem(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PurchaseRequisition> al = null;
        try {
            String sqlStatement = " SELECT DISTINCT PR.PURCHASEREQUISITION_ID,\n"
                    + "      PR.STOCKROOM_ID,\n"
                    + "      PR.SUPPLIER_ID,\n"
                    + "      PR.CUSTOMER_ID,\n"
                    + "      PR.CUSTOMEROWNED,\n"
                    + "      PR.PRODUCT_ID,\n"
                    + "      PR.SIZEDEFINITION_ID,\n"
                    + "      PR.REQUESTEDGRADE_ID,\n"
                    + "      PR.MODIFICATION1_ID,\n"
                    + "      PR.MODIFICATION2_ID,\n"
                    + "      PR.MODIFICATION3_ID,\n"
                    + "      PR.CODEUNIQUELY,\n"
                    + "      PR.PREWASH,\n"
                    + "      PR.PURCHASECATEGORY,\n"
                    + "      PR.QTYREQUESTED,\n"
                    + "      PR.QTYCALCULATED,\n"
                    + "      PR.QTYTOORDER,\n"
                    + "      PR.STOCKRESERVATIONPERGRADE_ID,\n"
                    + "      PR.AGGSUPPLIERPRODUCTSIZE_ID,\n"
                    + "      PR.REQUESTEDDELIVERYDATE,\n"
                    + "      PR.EXPECTEDDELIVERYDATE,\n"
                    + "      PR.SHIPTO,\n"
                    + "      PR.SHIPTOSTOCKROOM_ID,\n"
                    + "      PR.BILLTOCOMPANY,\n"
                    + "      PR.LEGALENTITY_ID,\n"
                    + "      PR.SUPPLIERORDERINGTERMS_ID,\n"
                    + "      PR.SUPPLIERPRICETERMS_ID,\n"
                    + "      PR.PURCHASEPRICE,\n"
                    + "      PR.CREATIONUSER_ID,\n"
                    + "      PR.CREATIONTIMESTAMP,\n"
                    + "      PR.RECALCNEEDED,\n"
                    + "      PR.CODEUNIQUELYBYSUPPLIER,\n"
                    + "      PR.PREWASHBYSUPPLIER,\n"
                    + "      PR.DELIVERYPOINT_ID,\n"
                    + "      PR.SUPPLIERDELIVERYDAYS,\n"
                    + "      PR.SYSTEMUSER_ID,\n"
                    + "      PR.TIMESTAMP\n"
                    + "   FROM PURCHASEREQUISITION    \tPR, \n"
                    + "        BACKORDEREXECUTIONWOLE \tBOEWOLE, \n"
                    + "        BACKORDERREQUISITIONWOLE BRWOLE,\n"
                    + "        BACKORDERWOLE          \tBWOLE, \n"
                    + "        WORKORDERLINE          \tWOL, \n"
                    + "        WORKORDERLINEEMBLEM    \tWOLE, \n"
                    + "        WORKORDER              \tWO \n" + getSQLFromSelectionCriteria(sc, SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM) + "    WHERE BRWOLE.PURCHASEREQUISITION_ID = PR.PURCHASEREQUISITION_ID\n"
                    + "      AND BRWOLE.BACKORDEREXECUTIONWOLE_ID = BOEWOLE.BACKORDEREXECUTIONWOLE_ID\n"
                    + "      AND BOEWOLE.BACKORDERWOLe_ID = BWOLE.BACKORDERWOLe_ID \n"
                    + "      AND BWOLE.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID\n"
                    + "      AND WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID \n"
                    + "      AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + getSQLWhereFromSelectionCriteria(sc, SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM);
            // Criteria values are bound from 1, as no placeholders precede them.
            stmt = con.prepareStatement(sqlStatement);
            setParametersFromSelectionCriteria(stmt, 1, sc, SELECTION_FOR_PURCHASE_REQ_WOLEMBLEM);
            rs = stmt.executeQuery();
            al = processResultset(rs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }

    @Override
    public PurchaseRequisition getDetailedPurchaseRequisition(long purchaseRequisitionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PurchaseRequisition result = null;
        try {
            String sqlStatement = getSQLForPurchaseRequisitionDetails();
            sqlStatement = sqlStatement + " AND PR.PURCHASEREQUISITION_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            long languageID = getSession().getCurrentLanguage().getID();
            // The loop leaves index at 8, so the requisition ID lands on the placeholder after the
            // seven language ones.
            for (index = 1; index <= 7; index++) {
                stmt.setLong(index, languageID);
            }
            stmt.setLong(index++, purchaseRequisitionID);
            rs = stmt.executeQuery();
            ArrayList<PurchaseRequisition> al = processDetailedResultset(rs);
            // Only the first mapped row is used.
            if (al != null && al.size() > 0) {
                result = al.get(0);
                if (result.getSupplierOrderingTerms() != null) {
                    genericLoadInfo(result.getSupplierOrderingTerms());
                }
                if (result.getDeliveryPoint() != null) {
                    Customer customer = pdCustomer.getCustomerForDeliveryPoint(result.getDeliveryPoint().getID());
                    result.getDeliveryPoint().setCustomer(customer);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return result;
    }

    @Override
    public BackOrderExecutionWOL getBackOrderLinesForPurchaseRequisition(long purchaseRequisitionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BackOrderExecutionWOL boe = null;
        try {
            // The status filter is ST.STATUS_ID = ?, which equals W.STATUS_ID through the join;
            // ORDER BY SEQUENCENUMBER DESC puts the wanted row first.
            String sqlStatement = "SELECT W.WORKORDER_ID,\n"
                    + "       BOW.WORKORDERLINE_ID,\n"
                    + "       BOW.BACKORDERWOL_ID,\n"
                    + "       BOW.QUANTITY,\n"
                    + "       BOL.BACKORDEREXECUTIONWOL_ID,\n"
                    + "       BOL.QUANTITYORDERED,\n"
                    + "       BOL.SUPPLIER_ID\n"
                    + "  FROM WORKORDER               W,\n"
                    + "       WORKORDERLINE           WOL,\n"
                    + "       BACKORDERWOL            BOW,\n"
                    + "       BACKORDEREXECUTIONWOL   BOL,\n"
                    + "       BACKORDERREQUISITIONWOL BOLR,\n"
                    + "       STATUS                  ST\n"
                    + " WHERE WOL.WORKORDER_ID = W.WORKORDER_ID\n"
                    + "   AND BOW.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n"
                    + "   AND BOL.BACKORDERWOL_ID = BOW.BACKORDERWOL_ID\n"
                    + "   AND BOLR.BACKORDEREXECUTIONWOL_ID = BOL.BACKORDEREXECUTIONWOL_ID\n"
                    + "   AND ST.STATUS_ID = W.STATUS_ID\n"
                    + "   AND BOLR.PURCHASEREQUISITION_ID = ?\n"
                    + "   AND ST.STATUS_ID = ?\n"
                    + "   AND W.ORIGIN = ?\n"
                    + " ORDER BY BOL.SEQUENCENUMBER DESC\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, purchaseRequisitionID);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
            stmt.setInt(index++, 12);
            rs = stmt.executeQuery();
            // Only the first row is read.
            if (rs.next()) {
                index = 1;
                WorkOrder wo = new WorkOrder(rs.getLong(index++));
                WorkOrderLine wol = new WorkOrderLine(rs.getLong(index++));
                wol.setWorkOrder(wo);
                BackOrderWOL boWOL = new BackOrderWOL(rs.getLong(index++));
                boWOL.setWorkOrderLine(wol);
                boWOL.setQuantity(rs.getInt(index++));
                boe = new BackOrderExecutionWOL(rs.getLong(index++));
                boe.setBackOrderWOL(boWOL);
                boe.setQuantityOrdered(rs.getInt(index++));
                boe.setSupplier(new Supplier(rs.getLong(index++)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return boe;
    }

    @Override
    public List<PurchaseRequisition> getAllPurchaseRequisitionsForLinkToReplenishmentPO(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<PurchaseRequisition> al = new ArrayList<PurchaseRequisition>();
        if (sc == null || sc.getConditions() == null || sc.getConditions().size() == 0) {
            return al;
        }
        try {
            long poStatusCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
            long woStatusNew = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
            long woStatusInProgress = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
            long woStatusInProgressWithPriority = AppServer.getInstance().getStatusID("WO", "25", this.getSession().getLocale());
            boolean onlyShowPREQToBeLinkedToReplenishmentPO = false;
            SelectionCriteria.ConditionObject co = sc.getConditionForField("replenishment");
            if (co != null) {
                onlyShowPREQToBeLinkedToReplenishmentPO = (Boolean) co.value;
                // Removed before getSQLWhere runs, so only real column conditions remain to be
                // turned into SQL and bound.
                sc.removeCondition(co);
            }
            String sqlStatement = getSQLForPurchaseRequisitionDetailsFieldsPart();
            // The extra column goes last in the field list, where processDetailedResultset with
            // true reads it.
            sqlStatement = sqlStatement + ", qty_on_repl.qty \n";
            sqlStatement = sqlStatement + getSQLForPurchaseRequisitionDetailsFromPart() + getSQLForPurchaseRequisitionQtyOnReplenishmentPO() + getSQLForPurchaseRequisitionDetailsWherePart();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            if (onlyShowPREQToBeLinkedToReplenishmentPO) {
                // A requisition with no matching replenishment row has a NULL qty, the comparison
                // is not true and the row is dropped. Example: 8 requested against 10 open is
                // kept, 12 requested is dropped.
                sqlStatement = sqlStatement + " AND pr.qtyrequested <= qty_on_repl.qty \n";
            }
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            long languageID = getSession().getCurrentLanguage().getID();
            // Seven language IDs first, as in the other detailed reads.
            for (int i = 1; i <= 7; i++) {
                stmt.setLong(i, languageID);
                index++;
            }
            // Then the seven placeholders of the qty_on_repl join in text order: PO status to
            // exclude, work-order origin 12, three work-order statuses, and the two
            // codeuniquelybysupplier values 1 and 0. Criteria variables therefore start at 15.
            stmt.setLong(index++, poStatusCancelled);
            stmt.setInt(index++, 12);
            stmt.setLong(index++, woStatusNew);
            stmt.setLong(index++, woStatusInProgress);
            stmt.setLong(index++, woStatusInProgressWithPriority);
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 0);
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }
            rs = stmt.executeQuery();
            al = processDetailedResultset(rs, true);
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }

    /**
     * Builds the LEFT JOIN of open replenishment quantity: it sums ordered minus filled execution
     * quantities on purchase orders linked through BACKORDERPURCHASEORDERWOL to work orders of the
     * bound origin and statuses, grouped by item and delivery attributes, and matches those groups
     * to the requisition on the same attributes. NVL(...,0) on nullable IDs lets two NULLs match.
     * The setting is read each time the SQL is built.
     */
    private String getSQLForPurchaseRequisitionQtyOnReplenishmentPO() throws ServerArchipelException {
        // A value of 1 counts purchase-order lines with open quantity left even after partial
        // receipt; any other value counts only lines with nothing received. Example: 10 ordered, 4
        // received and 1 cancelled leaves 5 open, counted under 1 and not otherwise.
        int ssLINKPREQ2POREPLPROGRESS = AppServer.getIntSettingValue("LINKPREQ2POREPLPROGRESS");
        // In the ON clause a requisition carrying the first bound codeuniquelybysupplier value
        // matches any line, while one carrying the second matches only lines with uniqueitem 'N';
        // the work order's processing stock room must equal the requisition's stock room.
        String condition = "   LEFT JOIN (SELECT SUM(boe.quantityordered - boe.quantityfilled) qty, \n"
                + "                          pold.customer_link_id, \n"
                + "                          pold.customerowned, \n"
                + "                          pol.product_link_id, \n"
                + "                          pol.sizedefinition_link_id, \n"
                + "                          pol.modification1_id, \n"
                + "                          pol.modification2_id, \n"
                + "                          pol.modification3_id, \n"
                + "                          pol.requestedgrade_id, \n"
                + "                          pol.uniqueitem, \n"
                + "                          pol.prewashbysupplier, \n"
                + "                          poh.stockroom_id, \n"
                + "                          poh.shipto, \n"
                + "                          poh.shiptostockroom_id, \n"
                + "                          poh.deliverypoint_link_id, \n"
                + "                          poh.billtocompany, \n"
                + "                          wo.processingstockroom_id \n"
                + "                     FROM purchaseorderheader       poh, \n"
                + "                          purchaseorderline         pol, \n"
                + "                          purchaseorderlinedetail   pold, \n"
                + "                          backorderpurchaseorderwol bopo, \n"
                + "                          backorderexecutionwol     boe, \n"
                + "                          backorderwol              bo, \n"
                + "                          workorderline             wol, \n"
                + "                          workorder                 wo \n"
                + "                    WHERE poh.purchaseorderheader_id = pol.purchaseorderheader_id \n"
                + "                      AND pol.purchaseorderline_id = pold.purchaseorderline_id \n"
                + "                      AND pold.purchaseorderlinedetail_id = bopo.purchaseorderlinedetail_id \n"
                + "                      AND bopo.backorderexecutionwol_id = boe.backorderexecutionwol_id \n"
                + "                      AND boe.backorderwol_id = bo.backorderwol_id \n"
                + "                      AND bo.workorderline_id = wol.workorderline_id \n"
                + "                      AND wol.workorder_id = wo.workorder_id \n"
                + "                      AND poh.status_id <> ? \n"
                + "                      AND wo.origin = ? \n"
                + "                      AND wo.status_id IN (?, ?, ?) \n"
                + ((ssLINKPREQ2POREPLPROGRESS == 1) ? "                      AND pol.quantityreceived >= 0 \n"
                + "                      AND (pol.quantityordered - pol.quantityreceived - pol.quantitycancelled) > 0 \n"
                : "                      AND pol.quantityreceived = 0 \n")
                + "                    GROUP BY pold.customer_link_id, \n"
                + "                             pold.customerowned, \n"
                + "                             pol.product_link_id, \n"
                + "                             pol.sizedefinition_link_id, \n"
                + "                             pol.modification1_id, \n"
                + "                             pol.modification2_id, \n"
                + "                             pol.modification3_id, \n"
                + "                             pol.requestedgrade_id, \n"
                + "                             pol.uniqueitem, \n"
                + "                             pol.prewashbysupplier, \n"
                + "                             poh.stockroom_id, \n"
                + "                             poh.shipto, \n"
                + "                             poh.shiptostockroom_id, \n"
                + "                             poh.deliverypoint_link_id, \n"
                + "                             poh.billtocompany, \n"
                + "                             wo.processingstockroom_id \n"
                + "                   ) qty_on_repl \n"
                + "    ON (nvl(qty_on_repl.customer_link_id, 0) = nvl(pr.customer_id, 0) \n"
                + "   AND qty_on_repl.customerowned = pr.customerowned \n"
                + "   AND qty_on_repl.product_link_id = pr.product_id \n"
                + "   AND qty_on_repl.sizedefinition_link_id = pr.sizedefinition_id \n"
                + "   AND nvl(qty_on_repl.modification1_id, 0) = nvl(pr.modification1_id, 0) \n"
                + "   AND nvl(qty_on_repl.modification2_id, 0) = nvl(pr.modification2_id, 0) \n"
                + "   AND nvl(qty_on_repl.modification3_id, 0) = nvl(pr.modification3_id, 0) \n"
                + "   AND qty_on_repl.requestedgrade_id = pr.requestedgrade_id \n"
                + "   AND (pr.codeuniquelybysupplier = ? OR \n"
                + "       (qty_on_repl.uniqueitem = 'N' AND pr.codeuniquelybysupplier = ?)) \n"
                + "   AND qty_on_repl.prewashbysupplier = pr.prewashbysupplier \n"
                + "   AND qty_on_repl.stockroom_id = pr.stockroom_id \n"
                + "   AND qty_on_repl.shipto = pr.shipto \n"
                + "   AND nvl(qty_on_repl.shiptostockroom_id, 0) = nvl(pr.shiptostockroom_id, 0) \n"
                + "   AND nvl(qty_on_repl.deliverypoint_link_id, 0) = nvl(pr.deliverypoint_id, 0) \n"
                + "   AND qty_on_repl.billtocompany = pr.billtocompany \n"
                + "   AND qty_on_repl.processingstockroom_id = pr.stockroom_id) ";
        return condition;
    }

    @Override
    public void updateQuantitiesForPREQ(long purchaseRequisitionID, PurchaseRequisition pr) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE PURCHASEREQUISITION PR \n"
                    + "   SET PR.QTYREQUESTED  = PR.QTYREQUESTED + ?, \n"
                    + "   \t\tPR.QTYCALCULATED  = PR.QTYCALCULATED + ?, \n"
                    + "    \t\tPR.QTYTOORDER  = PR.QTYTOORDER + ?, \n"
                    + "       PR.RECALCNEEDED  = ?, \n"
                    + "       PR.SYSTEMUSER_ID = ?, \n"
                    + "       PR.TIMESTAMP     = ? \n"
                    + " WHERE PR.PURCHASEREQUISITION_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, pr.getQtyRequested());
            stmt.setInt(index++, pr.getQtyCalculated());
            stmt.setInt(index++, pr.getQtyToOrder());
            stmt.setInt(index++, 1);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, purchaseRequisitionID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public List<String> getLaundryProductCodesForAggregatePREQ(long stockroomID, long supplierOrderingTermID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> laundryProductCodes = new ArrayList<>();
        try {
            String sqlStatement = "select distinct P.CODE \n"
                    + "  from PURCHASEREQUISITION PREQ, PRODUCT P \n"
                    + " where PREQ.PRODUCT_ID = P.PRODUCT_ID \n"
                    + "   and PREQ.STOCKROOM_ID = ? \n"
                    + "   and PREQ.SUPPLIERORDERINGTERMS_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, stockroomID);
            stmt.setLong(index++, supplierOrderingTermID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                laundryProductCodes.add(rs.getString(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return laundryProductCodes;
    }

    @Override
    public void deletePurchaseRequisitionsLinkedToReplenishmentWO(long purchaseRequisitionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        PreparedStatement stmt2 = null;
        // Read before the try, giving 0 when the value cannot be converted; an exception raised
        // here is not routed to the handler by this method.
        int prQtyRequested = ABSUtil.toInt(pdApplicationServer.getObjectByCode("PURCHASEREQUISITION", "QTYREQUESTED", 1, new String[]{"PURCHASEREQUISITION_ID"}, new Object[]{purchaseRequisitionID}), 0);

        try {
            if (AppServer.getIntSettingValue("CANCELREPLWOLUPONDELPREQ") == 1 && prQtyRequested > 0) {
                // Only executions with open quantity are returned; each row carries the open
                // quantity of the execution, of its back order and of its work-order line.
                String sqlStatement = "select\t"
                        + "boe.BACKORDEREXECUTIONWOL_ID, (boe.QUANTITYORDERED - boe.QUANTITYFILLED) boeQtyDiff, "
                        + "      bol.BACKORDERWOL_ID, (bol.QUANTITY - bol.QUANTITYFILLED) bolQtyDiff, "
                        + "      wol.WORKORDERLINE_ID, (wol.QUANTITYORDERED - wol.QUANTITYCANCELLED - wol.QUANTITYFILLED) wolQtyDiff "
                        + "from\t\tPURCHASEREQUISITION preq "
                        + "join\t\tBACKORDERREQUISITIONWOL bor ON bor.PURCHASEREQUISITION_ID = preq.PURCHASEREQUISITION_ID "
                        + "join\t\tBACKORDEREXECUTIONWOL boe ON boe.BACKORDEREXECUTIONWOL_ID = bor.BACKORDEREXECUTIONWOL_ID "
                        + "join\t\tBACKORDERWOL bol ON bol.BACKORDERWOL_ID = boe.BACKORDERWOL_ID "
                        + "join\t\tWORKORDERLINE wol ON wol.WORKORDERLINE_ID = bol.WORKORDERLINE_ID "
                        + "join\t\tWORKORDER wo ON wo.WORKORDER_ID = wol.WORKORDER_ID "
                        + "where\t(boe.QUANTITYORDERED - boe.QUANTITYFILLED) > 0 "
                        + "and\t\tpreq.PURCHASEREQUISITION_ID = ? "
                        + "and\t\two.ORIGIN = ? "
                        + "and\t\two.STATUS_ID in (?, ?, ?) "
                        + "order by wo.NEEDEDDATE desc, wo.WORKORDERNUMBER desc, wol.REPLENISHMENTSEQUENCENUMBER desc";

                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setLong(index++, purchaseRequisitionID);
                stmt.setInt(index++, 12);
                stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
                stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));
                stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "25", this.getSession().getLocale()));

                rs = stmt.executeQuery();
                while (rs.next()) {
                    index = 1;
                    // User and time are taken per row and written to every update of that row.
                    long currentUserID = getSession().getSysUserProfile().getID();
                    java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

                    int idx2 = 1;
                    // Delete backorderexecutionwol first
                    long boeID = rs.getLong(index++);
                    int boeQtyDiff = rs.getInt(index++);
                    stmt2 = con.prepareStatement("delete from BACKORDEREXECUTIONWOL where BACKORDEREXECUTIONWOL_ID = ?");
                    stmt2.setLong(idx2, boeID);
                    stmt2.executeUpdate();
                    DbUtils.close(stmt2);

                    // Reduce the backorder quantity, or delete the backorder when nothing would remain
                    idx2 = 1;
                    long bolID = rs.getLong(index++);
                    int bolQtyDiff = rs.getInt(index++);
                    // Example: an execution with 6 ordered and 2 filled has 4 open; a back order
                    // of 10 with 3 filled has 7 open, so its QUANTITY drops by 4. With 7 open on
                    // both, the back order is deleted.
                    if (boeQtyDiff < bolQtyDiff) {
                        stmt2 = con.prepareStatement("update BACKORDERWOL set QUANTITY = (QUANTITY - ?), SYSTEMUSER_ID = ?, TIMESTAMP = ? where BACKORDERWOL_ID = ?");
                        stmt2.setInt(idx2++, boeQtyDiff);
                        stmt2.setLong(idx2++, currentUserID);
                        stmt2.setTimestamp(idx2++, now);
                    } else {
                        stmt2 = con.prepareStatement("delete from BACKORDERWOL where BACKORDERWOL_ID = ?");
                    }
                    // The ID is the only parameter of the delete and the fourth of the update, so
                    // idx2 points right in both cases.
                    stmt2.setLong(idx2, bolID);
                    stmt2.executeUpdate();
                    DbUtils.close(stmt2);

                    idx2 = 1;
                    long wolID = rs.getLong(index++);
                    int wolQtyDiff = rs.getInt(index++);
                    // The line's open quantity is ordered minus cancelled minus filled; when it
                    // exceeds the execution's open quantity only that amount is added to
                    // cancelled, otherwise cancelled is set to the full ordered quantity. Example:
                    // line with 10 ordered, 3 filled and 4 open on the execution gets cancelled
                    // raised by 4.
                    if (boeQtyDiff < wolQtyDiff) {
                        stmt2 = con.prepareStatement("update WORKORDERLINE set QUANTITYCANCELLED = (QUANTITYCANCELLED + ?), SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?");
                        stmt2.setInt(idx2++, boeQtyDiff);
                    } else {
                        stmt2 = con.prepareStatement("update WORKORDERLINE set QUANTITYCANCELLED = QUANTITYORDERED, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?");
                    }
                    stmt2.setLong(idx2++, currentUserID);
                    stmt2.setTimestamp(idx2++, now);
                    stmt2.setLong(idx2, wolID);
                    stmt2.executeUpdate();
                    DbUtils.close(stmt2);
                }
            }
            // The requisition itself is deleted whether or not the cancellation step ran.
            stmt2 = con.prepareStatement("delete from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ?");
            stmt2.setLong(1, purchaseRequisitionID);
            stmt2.executeUpdate();
            DbUtils.close(stmt2);
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt2);
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
    }

    @Override
    public boolean existsAggregatedPurchaseRequisitionOtherUser(long supplierOrderingTermID, long stockroomID, long supplierID, int deliveryDays) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        String sqlStatement = "select 1\n"
                + "  from PURCHASEREQUISITION PR\n"
                + " where PR.SUPPLIERORDERINGTERMS_ID = ?\n"
                + "   and PR.STOCKROOM_ID = ?\n"
                + "   and PR.SUPPLIER_ID = ?\n"
                + "   and PR.RECALCNEEDED = ?\n"
                + "\t\tand PR.SUPPLIERDELIVERYDAYS = ?\n"
                + "   and PR.CREATIONUSER_ID <> ?";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, supplierOrderingTermID);
            stmt.setLong(index++, stockroomID);
            stmt.setLong(index++, supplierID);
            stmt.setInt(index++, 2);
            stmt.setInt(index++, deliveryDays);
            stmt.setLong(index, getSession().getSysUserProfile().getID());

            rs = stmt.executeQuery();
            result = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public int getAggregatedPurchaseRequisitionQty(DTOSupplierOrderingTerm dto, boolean checkDeliveryTerm) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int resultQty = 0;
        String sqlStatement = "select sum(PR.QTYTOORDER)\n"
                + "  from PURCHASEREQUISITION PR\n"
                + " join AGGSUPPLIERPRICETERMS ASPT on ASPT.SUPPLIERPRICETERMS_ID = PR.SUPPLIERPRICETERMS_ID \n"
                + " where PR.STOCKROOM_ID = ?\n"
                + "   and PR.SUPPLIER_ID = ?\n"
                + "   and PR.RECALCNEEDED = ?\n"
                + "\tand ASPT.PRICETERMSLEVEL = ?\n"
                + "\t\tand PR.SUPPLIERORDERINGTERMS_ID = ?\n";
        if (checkDeliveryTerm) {
            // Appended after the other conditions so its placeholder comes last, matching the bind
            // order below.
            sqlStatement = sqlStatement.concat("and PR.SUPPLIERDELIVERYDAYS = ? ");
        }
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, dto.getStockRoomID());
            stmt.setLong(index++, dto.getSupplierID());
            stmt.setInt(index++, dto.getRecalcNeeded());
            stmt.setInt(index++, dto.getAggSupplierPriceTermLevel());
            stmt.setLong(index++, dto.getAggSupplierOrderingTermsID());
            if (checkDeliveryTerm) {
                stmt.setInt(index++, dto.getDeliveryTerm());
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                resultQty = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultQty;
    }

}
