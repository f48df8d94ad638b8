/*
 * Reads and writes pick list headers in the PICKLIST table, and runs the queries and status
 * updates that picking, issuing and cancelling need, all over plain JDBC. The
 * LOAD/CREATE/STORE/REMOVE templates set in the constructor are driven by the PersistenceDelegate
 * base, and their column order is shared by loadInfo, createOrStore and fromRSToPickList. List
 * queries build SQL text from a SelectionCriteria: special conditions are read, turned into fixed
 * SQL and removed before getSQLWhere renders the rest and doBindVariables binds it. Each method
 * takes its connection from Transaction.getConnection and closes its own statements and result
 * sets through DbUtils in a finally block. Most methods pass failures to
 * ExceptionHandlerServer.handle; the stock-update helpers at the end let SQLException propagate.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineAS;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.VCreatePickList;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueOptimizedPickListException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for PickList, registered as a Spring repository; beyond the base
 * create/load/store cycle it answers picking-assistant, PDA, route and pick-list-creation queries
 * against PICKLIST and its line, location, origin and picking-sequence tables.
 */
@Repository
public final class PDPickList extends PersistenceDelegate<PickList> implements IPDPickList {

    /**
     * Work order line delegate, used only by getCollectionFromVCreatePickList to replace the view
     * quantity with the quantity still to pick when advanced picking, phased delivery and an
     * already printed work order all apply.
     */
    private IPDWorkOrderLine pdWorkOrderLine;

    /**
     * Fills the SQL templates inherited from PersistenceDelegate; each template's column list must
     * stay aligned with the code that binds or reads it, because every column is addressed by
     * position.
     */
    public PDPickList() {
        // Columns are read by position in fromRSToPickList, so this select list must keep the
        // order that method expects; the single placeholder is bound with the pick list ID in
        // loadInfo.
        LOAD = " select PICKLIST_ID, PICKLISTNUMBER, STATUS_ID, BUSINESSUNIT_ID, "
                + " PROCESSINGSTOCKROOM_ID, ROUTE_ID, ROUTECONTROL_ID, ORIGIN, "
                + " PICKLISTTYPE, PICKLISTPRINTED, COMPLETIONDATE, PICK_USER_ID, "
                + " CREATIONUSER_ID, CREATIONTIMESTAMP, INPROCESSATWORKSTATION_ID, INPROCESSSTARTED, "
                + " SYSTEMUSER_ID, TIMESTAMP, AREACODE, MOBILEDEVICE_ID, PICKINGCOMPLETETIMESTAMP, ISSUECOMPLETETIMESTAMP, ISSUECOMPLETEUSER_ID, ROUTECONTROL_ID "
                + " from PICKLIST "
                + " where PICKLIST_ID = ? ";

        // The 23 placeholders match the 23 columns named here, and createOrStore binds them in
        // this exact order when createOperation is true, starting with the new ID.
        CREATE = " insert into PICKLIST ( PICKLIST_ID, PICKLISTNUMBER, STATUS_ID, BUSINESSUNIT_ID, "
                + "  PROCESSINGSTOCKROOM_ID, ROUTE_ID, ROUTECONTROL_ID, ORIGIN, "
                + "  PICKLISTTYPE, PICKLISTPRINTED, COMPLETIONDATE, PICK_USER_ID, "
                + "  CREATIONUSER_ID, CREATIONTIMESTAMP, INPROCESSATWORKSTATION_ID, INPROCESSSTARTED, "
                + " SYSTEMUSER_ID, TIMESTAMP, AREACODE, MOBILEDEVICE_ID, PICKINGCOMPLETETIMESTAMP, ISSUECOMPLETETIMESTAMP, ISSUECOMPLETEUSER_ID ) "
                + "values ( " + getParams(23) + " ) ";

        // Same 22 data columns as CREATE in the same order, with the ID moved to the last
        // placeholder; createOrStore binds the ID last when createOperation is false.
        STORE = " update PICKLIST "
                + " set "
                + " PICKLISTNUMBER = ?, STATUS_ID = ?, BUSINESSUNIT_ID = ?, "
                + " PROCESSINGSTOCKROOM_ID = ?, ROUTE_ID = ?, ROUTECONTROL_ID = ?, ORIGIN = ?, "
                + " PICKLISTTYPE = ?, PICKLISTPRINTED = ?, COMPLETIONDATE = ?, PICK_USER_ID = ?, "
                + " CREATIONUSER_ID = ?, CREATIONTIMESTAMP = ?, INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTED = ?, "
                + " SYSTEMUSER_ID = ?, TIMESTAMP = ?, AREACODE = ?, MOBILEDEVICE_ID = ?, PICKINGCOMPLETETIMESTAMP = ?, ISSUECOMPLETETIMESTAMP = ?, ISSUECOMPLETEUSER_ID = ? "
                + " where PICKLIST_ID = ? ";

        REMOVE = "delete from PICKLIST where PICKLIST_ID = ?";

        // Declares the single extra column, STOCKROOM.stockroom_id, that dynamicGetCollection
        // reads into the processing stockroom when entry 0 of getVisibleAdditionalColumns is true.
        additionalColumnsByRowNum = new Object[][]{{2, 13, "STOCKROOM.stockroom_id"}};
    }

    @Override
    public void loadInfo(PreparedStatement stmt, PickList po) throws Exception {
        // The statement passed in is expected to be the LOAD template, whose only parameter is the
        // pick list ID.
        stmt.setLong(1, po.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException carrying NO_DATA_FOUND rather than
            // leaving the object half filled.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            fromRSToPickList(rs, po);
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Loads every PickListLine of the list through genericLoadAll, then derives header totals from
     * them and loads the referenced status, stockroom, workstation, device, user, route and route
     * control.
     */
    @Override
    public void loadDetails(PickList po) throws ServerArchipelException {
        PickList pl = po;
        pl.setAllPickListLines(genericLoadAll(pl.getID(), PickListLine.class));

        // compute Quantity Requested, Quantity Issued
        // count the number of hierarchical locations
        ArrayList allPickListLines = pl.getAllPickListLines();
        // Totals are summed over all lines: lines with (toPick 5, picked 3) and (toPick 2, picked
        // 2) give qtyToPick 7 and qtyPicked 5.
        int qtyReq = 0;
        int qtyPicked = 0;
        // A set of line-location IDs, so a location object reached through several lines is
        // counted once; its size becomes the header's number of locations.
        HashSet locations = new HashSet();

        Iterator i = allPickListLines.iterator();
        while (i.hasNext()) {
            PickListLine pll = (PickListLine) i.next();
            qtyReq += pll.getQtyToPick();
            qtyPicked += pll.getQtyPicked();
            Iterator it = pll.getAllPickListLineLocation().iterator();
            while (it.hasNext()) {
                PickListLineLocation pllo = (PickListLineLocation) it.next();
                locations.add(pllo.getID());
            }
        }

        // set details for header
        pl.setQtyPicked(qtyPicked);
        // Overwrites any previous totals on the header; an empty line list leaves all three
        // counters at 0.
        pl.setQtyToPick(qtyReq);
        pl.setNoLocations(locations.size());

        // load foreign keys info
        genericLoadInfo(pl.getStatus());

        // Status is loaded without a null check, so every pick list is expected to have one; the
        // other references are optional and loaded only when set.
        if (pl.getProcessingStockroom() != null) {
            genericLoadInfo(pl.getProcessingStockroom());
        }

        if (pl.getinprocessatWorkstation() != null) {
            genericLoadInfo(pl.getinprocessatWorkstation());
        }

        if (pl.getMobileDevice() != null) {
            genericLoadInfo(pl.getMobileDevice());
        }

        if (pl.getPickUser() != null) {
            genericLoadInfo(pl.getPickUser());
        }

        // The route is the only reference whose details are loaded as well as its info.
        if (pl.getRoute() != null) {
            genericLoadInfo(pl.getRoute());
            genericLoadDetails(pl.getRoute());
        }

        if (pl.getRouteControl() != null) {
            genericLoadInfo(pl.getRouteControl());
        }

    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {

            // The always-true "where 0=0" lets the optional criteria be appended with a plain AND.
            String sqlStatement = " select PICKLIST.PICKLIST_ID, PICKLIST.PICKLISTNUMBER, PICKLIST.STATUS_ID, PICKLIST.BUSINESSUNIT_ID, "
                    + "         PICKLIST.PROCESSINGSTOCKROOM_ID, PICKLIST.ROUTE_ID, PICKLIST.ROUTECONTROL_ID, PICKLIST.ORIGIN, "
                    + "         PICKLIST.PICKLISTTYPE, PICKLIST.PICKLISTPRINTED, PICKLIST.COMPLETIONDATE, PICKLIST.PICK_USER_ID, "
                    + "         PICKLIST.CREATIONUSER_ID, PICKLIST.CREATIONTIMESTAMP, PICKLIST.INPROCESSATWORKSTATION_ID, "
                    + "         PICKLIST.INPROCESSSTARTED, PICKLIST.SYSTEMUSER_ID, PICKLIST.TIMESTAMP, PICKLIST.AREACODE, PICKLIST.MOBILEDEVICE_ID, "
                    + "         PICKLIST.PICKINGCOMPLETETIMESTAMP, PICKLIST.ISSUECOMPLETETIMESTAMP, PICKLIST.ISSUECOMPLETEUSER_ID "
                    + " from PICKLIST "
                    + " where 0=0 ";

            String sqlWhere = getSQLWhere(sc);

            // getSQLWhere returns null when no conditions remain; the AND and the binding both
            // depend on that, so a null where clause means no parameters are bound.
            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            // The fetch size only sizes the list's initial capacity; the list still grows to hold
            // every row.
            al = new ArrayList(rs.getFetchSize());
            PickList pl = null;

            while (rs.next()) {
                pl = new PickList();
                fromRSToPickList(rs, pl);

                al.add(pl);
            }
        } catch (Exception e) {
            // Any failure goes to ExceptionHandlerServer.handle; if that returns, al may still be
            // null.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Inserts a new pick list row.
     *
     * @param stmt
     * @param po
     * @param sysUserID
     * @return the new pick list ID
     * @exception Exception
     */
    @Override
    public long create(PreparedStatement stmt, PickList po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Updates an existing pick list row.
     *
     * @param stmt
     * @param po
     * @param sysUserID
     * @exception Exception
     */
    @Override
    public void store(PreparedStatement stmt, PickList po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Shared body of create and store: binds one parameter per column in CREATE or STORE order,
     * using idx as a running position so optional references can be bound as NULL without shifting
     * later columns.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        PickList pl = (PickList) po;
        long id = pl.getID();
        int idx = 1;

        // On create, two IDs come from getTableNextID: the row ID from the PICKLIST sequence, and
        // the visible pick list number from a per-business-unit sequence named after the session's
        // current business unit code, for a code "X1" that is "PICKLIST_X1". Both are written back
        // to the object before the insert runs.
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "PICKLIST");
            stmt.setLong(idx++, id);
            po.setID(id);

            long id1 = getTableNextID(Transaction.getConnection(), "PICKLIST_" + getSession().getCurrentBusinessUnit().getCode());
            stmt.setLong(idx++, id1);
            pl.setPicklistNumber(id1);
        } else {
            // On update the stored pick list number is kept as it is; only create generates a new
            // one.
            stmt.setLong(idx++, pl.getPicklistNumber());
        }

        // Status and business unit are bound without a null check, so both must be set on every
        // pick list being saved.
        stmt.setLong(idx++, pl.getStatus().getID());
        stmt.setLong(idx++, pl.getBusinessUnit().getID());

        if (pl.getProcessingStockroom() != null) {
            stmt.setLong(idx++, pl.getProcessingStockroom().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);

        }

        if (pl.getRoute() != null) {
            stmt.setLong(idx++, pl.getRoute().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        if (pl.getRouteControl() != null) {
            stmt.setLong(idx++, pl.getRouteControl().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        stmt.setLong(idx++, pl.getOrigin());
        stmt.setLong(idx++, pl.getPickListType());
        // The printed flag is stored as the text Y or N; fromRSToPickList turns it back into a
        // boolean by comparing with Y.
        stmt.setString(idx++, pl.isPickListPrinted() ? "Y" : "N");
        stmt.setDate(idx++, pl.getCompletionDate());

        if (pl.getPickUser() != null) {
            stmt.setLong(idx++, pl.getPickUser().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        // Creation user and time are taken from sysUserID and the current clock only on insert; on
        // update they are rewritten from the object, so getCreationUser must not be null when
        // storing.
        if (createOperation) {
            stmt.setLong(idx++, sysUserID);
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        } else {
            stmt.setLong(idx++, pl.getCreationUser().getID());
            stmt.setTimestamp(idx++, pl.getCreationTimestamp());
        }

        if (pl.getinprocessatWorkstation() != null) {
            stmt.setLong(idx++, pl.getinprocessatWorkstation().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        stmt.setDate(idx++, pl.getInprocessStarted());
        // The last-change user and TIMESTAMP are refreshed on both insert and update from
        // sysUserID and the current time.
        stmt.setLong(idx++, sysUserID);

        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

        stmt.setString(idx++, pl.getAreaCode());

        if (pl.getMobileDevice() != null) {
            stmt.setLong(idx++, pl.getMobileDevice().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        stmt.setTimestamp(idx++, pl.getPickingCompleteTimestamp());
        stmt.setTimestamp(idx++, pl.getIssueCompleteTimestamp());

        if (pl.getIssueCompleteUser() != null) {
            stmt.setLong(idx++, pl.getIssueCompleteUser().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        // Only STORE has the trailing ID placeholder in its where clause.
        if (!createOperation) {
            stmt.setLong(idx++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that touches no row means the pick list no longer exists and is reported with
        // NO_DATA_FOUND; an insert returns without this check.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Returns the new ID on create and the existing ID on store.
        return id;
    }

    /**
     * Fills the pick list from the current row of the result set.
     *
     * @param rs ResultSet from which data is to be loaded
     * @param po PersistentObject requested
     * @return loaded PersistentObject
     * @exception SQLException
     */
    public PickList fromRSToPickList(ResultSet rs, PersistentObject po) throws SQLException {
        // Reads the 23 columns in LOAD/CREATE order starting at index 1; callers that select more
        // columns read them afterwards from index 24.
        int idx = 1;

        long id = rs.getLong(idx++);
        PickList pl = (PickList) po;
        pl.setID(id);

        pl.setPicklistNumber(rs.getLong(idx++));
        pl.setStatus(new Status(rs.getLong(idx++)));
        pl.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));

        // Each nullable foreign key is read as a long and then checked with wasNull, because
        // getLong returns 0 for SQL NULL; a NULL clears the reference instead of pointing it at ID
        // 0.
        long id5 = rs.getLong(idx++);
        if (rs.wasNull()) {
            pl.setProcessingStockroom(null);
        } else {
            pl.setProcessingStockroom(new StockRoom(id5));
        }

        long id6 = rs.getLong(idx++);
        if (rs.wasNull()) {
            pl.setRoute(null);
        } else {
            pl.setRoute(new Route(id6));
        }

        long id7 = rs.getLong(idx++);
        if (rs.wasNull()) {
            pl.setRouteControl(null);
        } else {
            pl.setRouteControl(new RouteControl(id7));
        }

        pl.setOrigin(rs.getInt(idx++));
        pl.setPickListType(rs.getInt(idx++));
        // Only the exact text Y counts as printed; the column is expected to be non-null, since
        // equals is called on the value directly.
        pl.setPickListPrinted(rs.getString(idx++).equals("Y"));
        pl.setCompletionDate(rs.getDate(idx++));

        long id12 = rs.getLong(idx++);
        if (rs.wasNull()) {
            pl.setPickUser(null);
        } else {
            pl.setPickUser(new SysUserProfile(id12));
        }

        pl.setCreationUser(new SysUserProfile(rs.getLong(idx++)));
        pl.setCreationTimestamp(rs.getTimestamp(idx++));

        long id15 = rs.getLong(idx++);
        if (rs.wasNull()) {
            pl.setinprocessatWorkstation(null);
        } else {
            pl.setinprocessatWorkstation(new Workstation(id15));
        }

        pl.setInprocessStarted(rs.getDate(idx++));
        pl.setSystemUserID(rs.getLong(idx++));
        pl.setTimestamp(rs.getTimestamp(idx++));
        pl.setAreaCode(rs.getString(idx++));

        long idMD = rs.getLong(idx++);
        if (rs.wasNull()) {
            pl.setMobileDevice(null);
        } else {
            pl.setMobileDevice(new MobileDevice(idMD));
        }

        pl.setPickingCompleteTimestamp(rs.getTimestamp(idx++));
        pl.setIssueCompleteTimestamp(rs.getTimestamp(idx++));
        long idIssueUser = rs.getLong(idx++);
        if (rs.wasNull()) {
            pl.setIssueCompleteUser(null);
        } else {
            pl.setIssueCompleteUser(new SysUserProfile(idIssueUser));
        }

        return pl;
    }

    @Override
    public ArrayList getCollectionFromVCreatePickList(ArrayList workOrders) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // DISTINCT collapses repeated view rows; the quantity column is a correlated sum over
            // all view rows with the same reservation, work order line and stock type. Without the
            // ADVANCEDPICKING module only work orders not yet printed are offered.
            String sqlString = " SELECT DISTINCT V_PICK.WORKORDER_ID, V_PICK.ORIGIN, V_PICK.WORKORDERLINE_ID, V_PICK.STOCKRESERVATIONPERGRADE_ID, "
                    + " V_PICK.STOCKTYPE, "
                    + " ( SELECT SUM(V_QTYS.QUANTITY) "
                    + "   FROM V_CREATEPICKLIST V_QTYS "
                    + "   WHERE V_QTYS.STOCKRESERVATIONPERGRADE_ID = V_PICK.STOCKRESERVATIONPERGRADE_ID "
                    + "   AND V_QTYS.WORKORDERLINE_ID = V_PICK.WORKORDERLINE_ID AND V_QTYS.STOCKTYPE = V_PICK.STOCKTYPE), V_PICK.QUALITYGRADE_ID, V_PICK.STOCKDEFINITIONPERITEM_ID, "
                    + " V_PICK.STOCKROOM_ID, V_PICK.PRODUCT_ID, V_PICK.SIZEDEFINITION_ID, V_PICK.CUSTOMER_ID, "
                    + " V_PICK.CUSTOMEROWNED,  " + getAditionalSql(1) + ", " + getAditionalSql(2) + ", " + getAditionalSql(3) + ", "
                    + " V_PICK.ALLOWPHASEDELIVERY, V_PICK.PICKLISTPRINTED "
                    + " FROM V_CREATEPICKLIST V_PICK "
                    + " WHERE 1 = 1" + (hasAdvancedPicking() ? "" : " AND V_PICK.WORKORDERPRINTED = 'N' ");

            // An empty work order list adds no filter, so every view row is returned; the IDs are
            // written into the SQL text by prepareConditions.
            if (workOrders.size() > 0) {
                sqlString += " AND V_PICK.WORKORDER_ID IN (" + prepareConditions(workOrders) + ") ";
            }

            // Sorting by stockroom, reservation and stock type puts rows for the same stock next
            // to each other in the returned list.
            sqlString += " order by stockroom_id, stockreservationpergrade_id, stocktype ";

            stmt = con.prepareStatement(sqlString);
            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                VCreatePickList vcpl = new VCreatePickList();
                int index = 1;

                vcpl.setWorkOrder(new WorkOrder(rs.getLong(index++)));
                vcpl.setOrigin(rs.getInt(index++));
                vcpl.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
                vcpl.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
                vcpl.setStockType(rs.getInt(index++));
                vcpl.setQuantity(rs.getInt(index++));
                vcpl.setQualityGrade(new QualityGrade(rs.getLong(index++)));
                vcpl.setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(index++)));
                vcpl.setStockRoom(new StockRoom(rs.getLong(index++)));
                vcpl.setProduct(new Product(rs.getLong(index++)));
                vcpl.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));

                long id12 = rs.getLong(index++);
                if (rs.wasNull()) {
                    vcpl.setCustomer(null);
                } else {
                    vcpl.setCustomer(new Customer(id12));
                }

                // CUSTOMEROWNED is compared with equals on the raw value, so it is expected to be
                // non-null; only Y counts as customer owned.
                vcpl.setCustomerOwned(rs.getString(index++).equals("Y"));

                // The three sums come from getAditionalSql for stock types 1, 2 and 3 in that
                // order; a reservation with no picking-location stock gives SQL NULL, which getInt
                // reads as 0.
                vcpl.setSumQuantityNonUnique(rs.getInt(index++));
                vcpl.setSumQuantityUnique(rs.getInt(index++));
                vcpl.setSumQuantityUniqueWithModifications(rs.getInt(index++));

                //for advanced picking
                boolean allowPhaseDel = "Y".equalsIgnoreCase(rs.getString(index++));
                // The two flags are compared ignoring case, so y and Y both count.
                boolean isWOPickListPrinted = "Y".equalsIgnoreCase(rs.getString(index++));

                vcpl.getWorkOrder().setAllowPhasedDelivery(allowPhaseDel);
                vcpl.getWorkOrder().setPickListPrinted(isWOPickListPrinted);

                // For a phased-delivery work order that already has a printed pick list, the view
                // quantity is replaced by the difference still to pick as computed by the work
                // order line delegate.
                if (hasAdvancedPicking() && allowPhaseDel && isWOPickListPrinted) {
                    vcpl.setQuantity(pdWorkOrderLine.getDifferenceToPickForWorkOrderLine(
                            vcpl.getWorkOrderLine().getID(),
                            vcpl.getStockType(),
                            vcpl.getQualityGrade().getID(),
                            vcpl.getStockReservationPerGrade().getID()));
                }

                // Rows with nothing left to pick are dropped here, before the genericLoad calls,
                // so referenced objects are loaded only for rows that are returned.
                if (vcpl.getQuantity() <= 0) {
                    continue;
                }

                genericLoad(vcpl.getWorkOrder());
                genericLoad(vcpl.getStockRoom());
                genericLoad(vcpl.getProduct());
                genericLoad(vcpl.getSizeDefinition());
                genericLoad(vcpl.getQualityGrade());

                if (vcpl.getCustomer() != null) {
                    genericLoad(vcpl.getCustomer());
                }

                al.add(vcpl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    // use locationtype.pickinglocation = 'Y'
    public String getAditionalSql(int stockType) {

        String qtyColumn = "";

        switch (stockType) {
            case 1:
                qtyColumn = " SUM(QTYNONUNIQUE) ";
                break;

            case 2:
                qtyColumn = " SUM(QTYUNIQUE) ";
                break;

            case 3:
                qtyColumn = " SUM(QTYUNIQUEWITHMODIFICATIONS) ";
                break;

            default:
                qtyColumn = " SUM(QTYNONUNIQUE) ";
        }

        String aditionalSqlString = " ( SELECT  " + qtyColumn + " FROM STOCKROOMLOCATION SL, LOCATIONTYPE L, STOCKQUANTITY SQ "
                + " WHERE L.LOCATIONTYPE_ID = SL.LOCATIONTYPE_ID AND L.PICKINGLOCATION = 'Y' AND SQ.STOCKROOMLOCATION_ID = SL.STOCKROOMLOCATION_ID"
                + " AND SQ.STOCKRESERVATIONPERGRADE_ID = V_PICK.STOCKRESERVATIONPERGRADE_ID "
                + " ) ";

        return aditionalSqlString;
    }

    /**
     * Joins the IDs of the given WorkOrder objects with ", " for an IN list: IDs 7, 9 and 12 give
     * "7, 9, 12". A null list gives an empty string, and every element must be a WorkOrder.
     */
    public String prepareConditions(ArrayList workOrders) {

        StringBuffer ret = new StringBuffer("");

        for (int i = 0;
                workOrders
                != null && i < workOrders.size();
                i++) {
            // The separator is left off after the last element, so no trailing comma needs
            // trimming.
            if (i != workOrders.size() - 1) {
                ret.append(((WorkOrder) workOrders.get(i)).getID() + ", ");
            } else {
                ret.append(((WorkOrder) workOrders.get(i)).getID());
            }

        }

        return ret.toString();
    }

    @Override
    public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        SelectionCriteria.ConditionObject co = null;
        try {
            String sqlStatement = "";
            String fields = " select PICKLIST.PICKLIST_ID, PICKLIST.PICKLISTNUMBER ";
            // STATUS is joined in every case and STOCKROOM is outer-joined, so generic conditions
            // that map through getDBColumnByProperty to STATUS.CODE, STATUS.STATUSTYPE or
            // STOCKROOM.managedbybu_id can be used here.
            String from
                    = " from PICKLIST left outer join WORKSTATION ipw on PICKLIST.INPROCESSATWORKSTATION_ID = ipw.WORKSTATION_ID "
                    + "               left outer join STOCKROOM ON PICKLIST.PROCESSINGSTOCKROOM_ID = STOCKROOM.STOCKROOM_ID "
                    + "               left outer join ROUTE ON PICKLIST.ROUTE_ID = ROUTE.ROUTE_ID "
                    + "      , STATUS ";

            String where = " where PICKLIST.Status_Id = STATUS.Status_Id ";
            String order = " order by PICKLIST.PICKLISTNUMBER ";

            long workstationID = -1;

            /*
             Get the BU ID
             */
            co = sc.getConditionForField("CURRENTSTOCKROOM");
            // The CURRENTSTOCKROOM value is read as a business unit ID, which must be a Long; it
            // keeps pick lists processed in the stockroom of the session workstation, or in any
            // stockroom managed by that business unit. Both IDs are written into the SQL text.
            if (co != null) {
                workstationID = getSession().getWorkstation().getID();
                long buID = (Long) co.value;

                from += ", WORKSTATION ";
                where += " and WORKSTATION.WORKSTATION_ID = " + workstationID + " ";
                where
                        += " and ("
                        + "         ("
                        + "           (PICKLIST.PROCESSINGSTOCKROOM_ID = WORKSTATION.STOCKROOM_ID and WORKSTATION.STOCKROOM_ID is not null) \n"
                        + "        ) or \n"
                        + "        ("
                        + "           PICKLIST.PROCESSINGSTOCKROOM_ID in (select SR.STOCKROOM_ID from STOCKROOM SR where SR.MANAGEDBYBU_ID = " + buID + ") \n"
                        + "        ) "
                        + "       ) ";

                // Removed so that getSQLWhere, called further down, does not render this field as
                // an ordinary column condition.
                sc.removeCondition(co);

            }

            /*
             Get the statusID--NOT
             */
            co = sc.getConditionForField("status_id");
            // The value is excluded, not matched: a Long 5 adds "AND PICKLIST.STATUS_ID <> 5"; the
            // condition is then removed from the criteria.
            if (co != null) {
                long statusID = (Long) co.value;

                where += " AND PICKLIST.STATUS_ID <> " + statusID + " ";
                sc.removeCondition(co);
            }

            /*
             Get the statusID
             */
            co = sc.getConditionForField("status_id");
            if (co != null) {
                long statusID = (Long) co.value;

                where += " AND PICKLIST.STATUS_ID <> " + statusID + " ";
                sc.removeCondition(co);
            }

            sqlStatement = fields + " " + from + " " + where;

            // Called only after the special conditions are removed, so the generic clause and its
            // bound variables cover just the remaining conditions.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }

            sqlStatement += " " + order;

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());
            PickList pl = null;
            int idx = 1;

            while (rs.next()) {
                // The column index is reset for every row because only the first two columns are
                // read.
                idx = 1;

                pl = new PickList(rs.getLong(idx++));
                pl.setPicklistNumber(rs.getLong(idx++));

                al.add(pl);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public int isPickListCompletelyConfirmed(long pickListID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int pll_notCompleted = 0;

        try {
            String sqlStatement = " select COUNT(pll.picklistline_id)"
                    + " \n from picklistline pll"
                    + " \n where pll.picklist_id = ? and pll.confirmedcompletely = 'N' ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                pll_notCompleted = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return pll_notCompleted;
    }

    @Override
    public PickList getPickListForPickingScan(long pickListID, boolean idAsParameter)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        PickList pl = null;

        try {
            /*
             Load the Pick List header
             */
            String sqlStatement = " select PICKLIST.PICKLIST_ID, PICKLIST.PICKLISTNUMBER, PICKLIST.BUSINESSUNIT_ID, "
                    + "        PICKLIST.ORIGIN, PICKLIST.PICKLISTTYPE, "
                    + "        PICKLIST.INPROCESSATWORKSTATION_ID, IPW.CODE, IPW.DESCRIPTION, "
                    + "        PICKLIST.INPROCESSSTARTED, "
                    + "        PICKLIST.PROCESSINGSTOCKROOM_ID, STOCKROOM.CODE, STOCKROOM.NAME, "
                    + "        ROUTE.ROUTE_ID, ROUTE.ROUTENUMBER, ROUTE.DESCRIPTION, "
                    + "        PICKLIST.Status_Id "
                    + " from PICKLIST left outer join WORKSTATION ipw on PICKLIST.INPROCESSATWORKSTATION_ID = ipw.WORKSTATION_ID "
                    + "               left outer join STOCKROOM ON PICKLIST.PROCESSINGSTOCKROOM_ID = STOCKROOM.STOCKROOM_ID "
                    + "               left outer join (ROUTECONTROL join ROUTE on ROUTE.ROUTE_ID = ROUTECONTROL.ROUTE_ID) ON PICKLIST.ROUTECONTROL_ID = ROUTECONTROL.ROUTECONTROL_ID "
                    + "      , STATUS "
                    + " where PICKLIST.Status_Id = STATUS.Status_Id "
                    + (idAsParameter ? " AND PICKLIST.PICKLIST_ID = ? " : " AND PICKLIST.PICKLISTNUMBER = ? ");

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListID);
            rs = stmt.executeQuery();

            int idx = 1;

            while (rs.next()) {
                idx = 1;
                pl = new PickList(rs.getLong(idx++));
                pl.setPicklistNumber(rs.getLong(idx++));

                pl.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                pl.setOrigin(rs.getInt(idx++));
                pl.setPickListType(rs.getInt(idx++));

                // Each optional reference occupies three columns: ID, code and text. When the ID
                // is NULL the two text columns are skipped, so for a pick list with no workstation
                // the index moves from 7 to 9 and INPROCESSSTARTED is still read from column 9.
                long id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    pl.setinprocessatWorkstation(new Workstation(id));
                    pl.getinprocessatWorkstation().setCode(rs.getString(idx++));
                    pl.getinprocessatWorkstation().setDescription(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }

                pl.setInprocessStarted(rs.getDate(idx++));

                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    pl.setProcessingStockroom(new StockRoom(id));
                    pl.getProcessingStockroom().setCode(rs.getString(idx++));
                    pl.getProcessingStockroom().setName(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }

                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    pl.setRoute(new Route(id));
                    pl.getRoute().setRouteNumber(rs.getInt(idx++));
                    pl.getRoute().setDescription(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }

                pl.setStatus(new Status(rs.getLong(idx++)));
                // Only the status is fully loaded; the other references keep just the fields read
                // here.
                genericLoadInfo(pl.getStatus());
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return pl;
    }

    @Override
    public String getDBColumnByProperty(String property) {

        if (property.equals("picklistnumber")) {
            return "PICKLIST.PICKLISTNUMBER";
        }

        if (property.equals("status_id")) {
            return "PICKLIST.STATUS_ID";
        }

        if (property.equals("businessunit_id")) {
            return "PICKLIST.BUSINESSUNIT_ID";
        }

        if (property.equals("processingstockroom_id")) {
            return "PICKLIST.PROCESSINGSTOCKROOM_ID";
        }

        if (property.equals("route_id")) {
            return "PICKLIST.ROUTE_ID";
        }

        if (property.equals("routecontrol_id")) {
            return "PICKLIST.ROUTECONTROL_ID";
        }

        if (property.equals("origin")) {
            return "PICKLIST.ORIGIN";
        }

        if (property.equals("picklisttype")) {
            return "PICKLIST.PICKLISTTYPE";
        }

        if (property.equals("picklistprinted")) {
            return "PICKLIST.PICKLISTPRINTED";
        }

        if (property.equals("completiondate")) {
            return "PICKLIST.COMPLETIONDATE";
        }

        if (property.equals("pick_user_id")) {
            return "PICKLIST.PICK_USER_ID";
        }

        if (property.equals("creationuser_id")) {
            return "PICKLIST.CREATIONUSER_ID";
        }

        if (property.equals("creationtimestamp")) {
            return "PICKLIST.CREATIONTIMESTAMP";
        }

        // Truncating the creation timestamp lets a condition match a whole day rather than an
        // exact instant.
        if (property.equals("creationtimestamp_trunc")) {
            return "trunc(PICKLIST.CREATIONTIMESTAMP)";
        }

        if (property.equals("inprocessatworkstation_id")) {
            return "PICKLIST.INPROCESSATWORKSTATION_ID";
        }

        if (property.equals("inprocessstarted")) {
            return "PICKLIST.INPROCESSSTARTED";
        }

        if (property.equals("areacode")) {
            return "PICKLIST.AREACODE";
        }

        // These last mappings name the STATUS and STOCKROOM tables, so they only work in queries
        // that join them under those names.
        if (property.equals("STATUSCODE")) {
            return "STATUS.CODE";
        }

        if (property.equals("STATUSTYPE")) {
            return "STATUS.STATUSTYPE";
        }

        if (property.equals("managedByBU")) {
            return "STOCKROOM.managedbybu_id";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    @Override
    public String getDBColumnNameByIndex(int index) {
        switch (index) {
            case 0:
                return "PickList.CREATIONTIMESTAMP";
            case 1:
                return "PickList.PICKLISTNUMBER";
            case 2:
                return "StockRoom.CODE";
            case 3:
                return "PickList.AREACODE";
            case 4:
                return qtyToPick();
            case 5:
                return qtyPicked();
            case 6:
                return noLocationsForPickList();
            case 7:
                return "MobileDevice.CODE";
            case 8:
                return PersistenceDelegate.getCFsDescriptionSubSelect("PickList.status_id", "status", getSession().getCurrentLanguage().getID() + "");
            case 9:
                return "PickList.ORIGIN";
            case 11:
                return "PickList.COMPLETIONDATE";
            case 12:
                return "PickList.CREATIONTIMESTAMP";
            case 13:
                return "StockRoom.NAME";
            case 14:
                return "MobileDevice.DESCRIPTION";
            case 15:
                return "PickList.timestamp";
            case 16:
                return "PickList.SYSTEMUSER_ID";
            default:
                return "";
        }
    }

    /**
     * Scalar subquery counting distinct pick list locations over the list's lines; with no lines
     * it returns no row, which reads as NULL.
     */
    public String noLocationsForPickList() {
        String sqlStatement = "(select count(distinct plll.picklistlocation_id) "
                + "         from picklistlinelocation plll, picklistline pll "
                + "        where plll.picklistline_id = pll.picklistline_id "
                + "          and pll.picklist_id = PICKLIST.picklist_id "
                + "        group by pll.picklist_id)";
        return sqlStatement;
    }

    /**
     * Scalar subquery totalling qtytopick over the list's lines; it relies on the outer query
     * exposing the alias PICKLIST.
     */
    public String qtyToPick() {
        String sqlStatement = "(select sum(pll.qtytopick) "
                + "         from picklistline pll "
                + "        where pll.picklist_id = PICKLIST.picklist_id)";
        return sqlStatement;
    }

    public String qtyPicked() {
        String sqlStatement = "(select sum(pll.qtypicked) "
                + "         from picklistline pll "
                + "        where pll.picklist_id = PICKLIST.picklist_id)";
        return sqlStatement;
    }

    @Override
    public int getAllPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int noPickList = 0;
        // Both lists are written into the SQL as parenthesised comma lists, so origins 1 and 3
        // give "(1,3)"; the last comma is cut before the closing parenthesis, which means each
        // list needs at least one element.
        StringBuffer origin = new StringBuffer("(");
        StringBuffer stockRoom = new StringBuffer("(");
        for (int i = 0; i < originList.size(); i++) {
            origin.append(originList.get(i)).append(",");
        }
        origin = new StringBuffer(origin.substring(0, origin.length() - 1)).append(")");

        for (int i = 0; i < stockRoomList.size(); i++) {
            stockRoom.append(stockRoomList.get(i)).append(",");
        }
        stockRoom = new StringBuffer(stockRoom.substring(0, stockRoom.length() - 1)).append(")");

        try {
            String sqlStatement = " SELECT COUNT(*) "
                    + " FROM PICKLIST PL, PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO, "
                    + " WORKORDERLINE WOL, WORKORDER WO, STATUS ST "
                    + " WHERE PLL.PICKLIST_ID = PL.PICKLIST_ID "
                    + " AND PLO.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID "
                    + " AND PLO.BASELINETYPE IN  "
                    + origin.toString()
                    + " AND PLO.BASELINETABLE = 'WORKORDERLINE' "
                    + " AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID "
                    + " AND WO.WORKORDER_ID = WOL.WORKORDER_ID "
                    + " AND WO.PROCESSINGSTOCKROOM_ID IN  "
                    + stockRoom.toString()
                    + " AND WO.STATUS_ID = ST.STATUS_ID "
                    + " AND ((ST.STATUSTYPE = 'WO' "
                    + " AND ST.CODE IN ('05','10','15','20','25') "
                    + " AND PLO.BASELINETYPE != " + 10 + " ) "
                    + " OR (ST.STATUSTYPE = 'MO' "
                    + " AND ST.CODE IN ('05','10','15','20','25') "
                    + " AND PLO.BASELINETYPE = 10)) ";

            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();

            // COUNT always returns one row, so the result is read without checking next.
            rs.next();
            noPickList = rs.getInt(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return noPickList;
    }

    @Override
    public ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException {
        if (routeControlIds == null || routeControlIds.size() == 0) {
            return null;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList data = new ArrayList();

        try {
            StringBuffer sqlIn = new StringBuffer("");
            for (int i = 0; i < routeControlIds.size(); i++) {
                // Each element must be a Long; route controls 4 and 8 give the IN list "4, 8 ".
                sqlIn.append(((Long) routeControlIds.get(i)).longValue() + (i < routeControlIds.size() - 1 ? ", " : " "));
            }

            String sqlStatement = " select pl.picklist_id from picklist pl where pl.routecontrol_id in (" + sqlIn.toString() + ") ";

            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();

            while (rs.next()) {
                data.add(rs.getLong(1));
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return (data);
    }

    @Override
    public ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList pickListL = new ArrayList();
        String sqlStatement = "SELECT PL.PICKLIST_ID, PL.STATUS_ID, PL.PROCESSINGSTOCKROOM_ID, PL.PICKLISTNUMBER, S.CODE, SR.CODE "
                + "FROM PICKLIST PL LEFT OUTER JOIN STOCKROOM SR ON SR.STOCKROOM_ID = PL.PROCESSINGSTOCKROOM_ID, STATUS S "
                + "WHERE PL.ROUTECONTROL_ID = ? AND S.STATUS_ID = PL.STATUS_ID AND S.STATUSTYPE = 'PL' "
                + "AND PL.ORIGIN = 2 "
                + "AND PL.PICKLISTTYPE = 4";

        try {

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, routeControlId);

            rs = stmt.executeQuery();
            while (rs.next()) {
                int i = 1;

                PickList pl = new PickList(rs.getLong(i++));
                pl.setStatus(new Status(rs.getLong(i++)));

                long idStockroom = rs.getLong(i++);
                if (!rs.wasNull()) {
                    pl.setProcessingStockroom(new StockRoom(idStockroom));
                }
                pl.setPicklistNumber(rs.getLong(i++));

                pl.getStatus().setCode(rs.getString(i++));

                // The stockroom code is the last column, so skipping it when there is no stockroom
                // needs no index adjustment.
                if (pl.getProcessingStockroom() != null) {
                    pl.getProcessingStockroom().setCode(rs.getString(i++));
                }

                pickListL.add(pl);
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return pickListL;
    }

    @Override
    public boolean getAllPickListsProcessed(long stockroomId) throws ServerArchipelException {
        return getAllPickListsProcessed(stockroomId, false);
    }

    @Override
    public boolean getAllPickListsProcessed(long stockroomId, boolean forPDA) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean allPLProcessed = true;
        String sqlStatement = "select count(1) "
                + "  from picklist pl, status s "
                + " where pl.status_id = s.status_id "
                + "   and s.statustype = ? "
                + "   and (s.code = ? or s.code = ?) "
                + (forPDA ? " and pl.mobiledevice_id is not null " : "")
                + "   and pl.processingstockroom_id = ?";

        try {
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setString(index++, "PL");
            stmt.setString(index++, "10");
            stmt.setString(index++, "20");
            stmt.setLong(index++, stockroomId);

            rs = stmt.executeQuery();
            if (rs.next()) {
                long count = rs.getLong(1);
                if (count > 0) {
                    allPLProcessed = false;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return allPLProcessed;
    }

    @Override
    public PickList generateUniqueOptimizedPickListFromPool(long businessunitId, long stockroomId, String areaCode, long mobileDeviceId)
            throws UniqueOptimizedPickListException, ServerArchipelException {
        Connection con = Transaction.getConnection();
        CallableStatement stmt = null;
        ResultSet rs = null;
        PickList resPickList = null;

        try {
            stmt = con.prepareCall("{call PACK_ADVANCEDPICKING.create_optimized_picklist(?, ?, ?, ?, ?, ?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, stockroomId);
            stmt.setString(idx++, areaCode);
            // A device ID of 0 or less is passed as NULL.
            if (mobileDeviceId > 0) {
                stmt.setLong(idx++, mobileDeviceId);
            } else {
                stmt.setNull(idx++, Types.NUMERIC);
            }
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            // Parameters 5 to 7 are outputs: 5 is read as the new pick list ID, 6 as its number
            // and 7 as a message code.
            stmt.registerOutParameter(idx++, Types.INTEGER);
            stmt.registerOutParameter(idx++, Types.INTEGER);
            stmt.registerOutParameter(idx++, Types.INTEGER);

            stmt.execute();
            int result = stmt.getInt(5);
            int message = stmt.getInt(7);
            // A non-zero message code means no pick list was created and is raised as
            // UniqueOptimizedPickListException carrying that code.
            if (message != 0) {
                throw new UniqueOptimizedPickListException(message);
            } else {
                resPickList = new PickList(result);
                resPickList.setPicklistNumber(stmt.getLong(6));
            }
        } catch (SQLException ex) {
            // Database errors are rethrown as ServerArchipelException with the driver's message;
            // other failures go to the exception handler.
            throw new ServerArchipelException(ex.getMessage());
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return resPickList;
    }

    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // Must run before getSQLWhere here, because it removes the status and type flag
            // conditions from the criteria; only element 0 of its result is used.
            ArrayList SQLs = getResultPLForDynamicGetCollection(sc);
            String sqlStatement = (String) SQLs.get(0);
            String sqlWhere = getSQLWhere(sc);
            // Seventeen visible-column flags, indexed as in getDBColumnNameByIndex; the
            // extra-column flags refer to additionalColumnsByRowNum.
            boolean columns[] = getVisibleColumns(sc, 17);
            boolean extraColumns[] = getVisibleAdditionalColumns(sc);
            // These five columns are always selected first, whatever columns are visible.
            String sqlFixedColumns = "PICKLIST.PICKLIST_ID, STATUS.STATUS_ID, STATUS.CODE, PICKLIST.MOBILEDEVICE_ID, PICKLIST.PICKLISTTYPE ";
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, sqlFixedColumns, "PICKLIST.picklist_id", this);
            stmt = con.prepareStatement(sqlToExecute);
            int index = 1;
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }
            // Generic criteria are bound first, from position 1, and the row-load variables after
            // them.
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();

            ArrayList pickLists = new ArrayList(rs.getFetchSize());

            // In count mode the first column holds the count and is returned alone as a Long.
            if (isCountSelect(sc) && rs.next()) {
                pickLists.add(rs.getLong(1));
                return pickLists;
            }

            // After the fixed columns come the extra stockroom ID, if requested, and then each
            // visible column in index order; each flag that is true consumes exactly one column,
            // so the reads below must keep this order.
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);

                PickList pickList = new PickList(id);
                pickList.setStatus(new Status(rs.getLong(idx++)));
                pickList.getStatus().setCode(rs.getString(idx++));

                long mobileDeviceID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    pickList.setMobileDevice(new MobileDevice(mobileDeviceID));
                }

                pickList.setPickListType(rs.getInt(idx++));

                // The stockroom object exists only when this extra column is selected, so
                // stockroom code and name, columns 2 and 13, need it to be visible as well.
                if (extraColumns[0]) {
                    pickList.setProcessingStockroom(new StockRoom(rs.getLong(idx++)));
                }

                if (columns[0]) {
                    pickList.setCreationTimestamp(rs.getTimestamp(idx++));
                }

                if (columns[1]) {
                    pickList.setPicklistNumber(rs.getLong(idx++));
                }

                if (columns[2]) {
                    pickList.getProcessingStockroom().setCode(rs.getString(idx++));
                }

                if (columns[3]) {
                    pickList.setAreaCode(rs.getString(idx++));
                }

                if (columns[4]) {
                    pickList.setQtyToPick(rs.getInt(idx++));
                }

                if (columns[5]) {
                    pickList.setQtyPicked(rs.getInt(idx++));
                }

                if (columns[6]) {
                    pickList.setNoLocations(rs.getInt(idx++));
                }

                // The device code and description columns are still present in the row when the
                // pick list has no device, so the index is advanced to stay aligned.
                if (columns[7]) {
                    if (pickList.getMobileDevice() != null) {
                        pickList.getMobileDevice().setCode(rs.getString(idx++));

                    } else {
                        idx++;
                    }
                }

                if (columns[8]) {
                    pickList.getStatus().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),
                            rs.getString(idx++)));
                }

                if (columns[9]) {
                    pickList.setOrigin(rs.getInt(idx++));
                }

                if (columns[11]) {
                    pickList.setCompletionDate(rs.getDate(idx++));
                }

                if (columns[12]) {
                    pickList.setCreationTimestamp(rs.getTimestamp(idx++));
                }

                if (columns[13]) {
                    pickList.getProcessingStockroom().setName(rs.getString(idx++));
                }

                if (columns[14]) {
                    if (pickList.getMobileDevice() != null) {
                        pickList.getMobileDevice().setDescription(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }

                if (columns[15]) {
                    pickList.setTimestamp(rs.getTimestamp(idx++));
                }

                if (columns[16]) {
                    pickList.setSystemUserID(rs.getLong(idx++));
                }

                pickLists.add(pickList);
            }

            return pickLists;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Builds the FROM and WHERE text for dynamicGetCollection: turns the Boolean status and type
     * flags in the criteria into IN or NOT IN filters, removes those flags from the criteria, and
     * appends the remaining generic clause.
     */
    private ArrayList getResultPLForDynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {

        ArrayList rsList = new ArrayList();
        ArrayList statusIn = new ArrayList();
        ArrayList statusNotIn = new ArrayList();
        // STOCKROOM is inner-joined, so pick lists without a processing stockroom never appear in
        // these results.
        String sqlStatement = " from PICKLIST PICKLIST "
                + "  left outer join MOBILEDEVICE MOBILEDEVICE "
                + "    on PICKLIST.mobiledevice_id = MOBILEDEVICE.mobiledevice_id, STOCKROOM STOCKROOM, STATUS STATUS ";
        getVisibleColumns(sc, 17);

        sqlStatement += " where PICKLIST.status_id = STATUS.status_id "
                + " and PICKLIST.processingstockroom_id = STOCKROOM.stockroom_id ";

        // Each flag maps to one status code, from 10 for proposal up to 60 for issue completed; a
        // flag set to true asks to include that code and one set to false asks to exclude it.
        ArrayList statusesProposal = getStatusStrFromCondition(sc, "statusProposal", "10", true);
        ArrayList statusesPickingInProgress = getStatusStrFromCondition(sc, "statusPickingInProgress", "20", true);
        ArrayList statusesPickingCompleted = getStatusStrFromCondition(sc, "statusPickingCompleted", "30", true);
        ArrayList statusesIssueInProgress = getStatusStrFromCondition(sc, "statusIssueInProgress", "50", true);
        ArrayList statusesIssueCompleted = getStatusStrFromCondition(sc, "statusIssueCompleted", "60", true);
        ArrayList statusesCancelled = getStatusStrFromCondition(sc, "statusCancelled", "40", true);

        // Only which of the two returned fragments is non-empty matters here: entry 1 filled means
        // exclude, entry 0 filled means include. Codes already excluded are not added to the
        // include list.
        if (statusesProposal != null) {
            if (!statusesProposal.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, "10", null);
            }

            if (!statusesProposal.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, "10", statusNotIn);
            }
        }

        if (statusesPickingInProgress != null) {
            if (!statusesPickingInProgress.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, "20", null);
            }

            if (!statusesPickingInProgress.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, "20", statusNotIn);
            }
        }

        if (statusesPickingCompleted != null) {
            if (!statusesPickingCompleted.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, "30", null);
            }

            if (!statusesPickingCompleted.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, "30", statusNotIn);
            }
        }

        if (statusesIssueInProgress != null) {
            if (!statusesIssueInProgress.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, "50", null);
            }

            if (!statusesIssueInProgress.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, "50", statusNotIn);
            }
        }
        if (statusesIssueCompleted != null) {
            if (!statusesIssueCompleted.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, "60", null);
            }

            if (!statusesIssueCompleted.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, "60", statusNotIn);
            }
        }

        if (statusesCancelled != null) {
            if (!statusesCancelled.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, "40", null);
            }

            if (!statusesCancelled.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, "40", statusNotIn);
            }
        }

        // Any code that is both included and excluded is dropped from the include list.
        if (statusNotIn != null && statusNotIn.size() > 0 && statusIn != null && statusIn.size() > 0) {
            for (int i = 0; i < statusNotIn.size(); i++) {
                int index = statusIn.indexOf(statusNotIn.get(i));
                if (index >= 0) {
                    statusIn.remove(index);
                }
            }
        }

        // An include list wins and the exclude list is then ignored, because IN already rules out
        // every other code. With proposal true and cancelled false the result is " AND STATUS.code
        // in ( '10') ".
        if (statusIn != null && statusIn.size() > 0) {
            sqlStatement += " AND STATUS.code in ( ";
            StringBuilder builder = new StringBuilder();
            ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{sqlStatement});
            for (int i = 0; i < statusIn.size(); i++) {
                ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{"'", statusIn.get(i) + "", "'", ", "});
            }
            sqlStatement = builder.toString();
            // Each code was added with a trailing ", ", so the last two characters are cut before
            // the closing parenthesis.
            sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 2) + ") ";
        } else {
            if (statusNotIn != null && statusNotIn.size() > 0) {
                sqlStatement += " AND STATUS.code not in ( ";
                StringBuilder builder = new StringBuilder();
                ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{sqlStatement});
                for (int i = 0; i < statusNotIn.size(); i++) {
                    ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{"'", statusNotIn.get(i) + "", "'", ", "});
                }
                sqlStatement = builder.toString();
                sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 2) + ") ";
            }
        }

        // The same include/exclude logic for pick list types: manual 1, route-based 4, optimized
        // 2. The lists are reused but restarted empty, and type values go into the SQL unquoted,
        // for example " AND PICKLIST.picklisttype in ( 1, 4) ".
        ArrayList typeManual = getTypeStrFromCondition(sc, "typeManual", 1, true);
        ArrayList typeRouteBased = getTypeStrFromCondition(sc, "typeRouteBased", 4, true);
        ArrayList typeOptimized = getTypeStrFromCondition(sc, "typeOptimized", 2, true);
        statusIn = new ArrayList();
        statusNotIn = new ArrayList();

        if (typeManual != null) {
            if (!typeManual.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, 1, null);
            }

            if (!typeManual.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, 1, statusNotIn);
            }
        }

        if (typeRouteBased != null) {
            if (!typeRouteBased.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, 4, null);
            }

            if (!typeRouteBased.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, 4, statusNotIn);
            }
        }

        if (typeOptimized != null) {
            if (!typeOptimized.get(1).equals("")) {
                statusNotIn = addValueToArray(statusNotIn, 2, null);
            }

            if (!typeOptimized.get(0).equals("")) {
                statusIn = addValueToArray(statusIn, 2, statusNotIn);
            }
        }

        if (statusNotIn != null && statusNotIn.size() > 0 && statusIn != null && statusIn.size() > 0) {
            for (int i = 0; i < statusNotIn.size(); i++) {
                int index = statusIn.indexOf(statusNotIn.get(i));
                if (index >= 0) {
                    statusIn.remove(index);
                }
            }
        }
        StringBuilder sqlBuilder = new StringBuilder();
        if (statusIn != null && statusIn.size() > 0) {
            sqlStatement += " AND PICKLIST.picklisttype in ( ";
            for (int i = 0; i < statusIn.size(); i++) {
                ABSUtil.concatenateStringsToStringBuilder(sqlBuilder, new String[]{statusIn.get(i) + ", "});
            }
            sqlStatement += sqlBuilder.toString();
            sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 2) + ") ";
        } else {
            if (statusNotIn != null && statusNotIn.size() > 0) {
                sqlStatement += " AND PICKLIST.picklisttype not in ( ";
                for (int i = 0; i < statusNotIn.size(); i++) {
                    ABSUtil.concatenateStringsToStringBuilder(sqlBuilder, new String[]{statusNotIn.get(i) + ", "});
                }

                sqlStatement += sqlBuilder.toString();
                sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 2) + ") ";
            }
        }

        // Rendered after the flag conditions were removed, so only the remaining criteria appear
        // here.
        String sqlWhere = getSQLWhere(sc);

        if (sqlWhere != null) {
            sqlStatement += " AND " + sqlWhere;
        }

        // The statement is added again when a generic clause exists; dynamicGetCollection reads
        // only the first entry.
        rsList.add(sqlStatement);

        if (sqlWhere != null) {
            rsList.add(sqlStatement);
        }

        return rsList;

    }

    /**
     * Returns null when there are no criteria or no condition for the field; otherwise a two-entry
     * list whose entry 0 is an equality fragment when the Boolean value is true and entry 1 an
     * inequality fragment when it is false, the other entry being empty. The condition is removed
     * when bremoveCond is set.
     */
    private ArrayList getStatusStrFromCondition(SelectionCriteria sc, String condStatus, String statusCode, boolean bremoveCond) {
        if (sc == null) {
            return null;
        }

        SelectionCriteria.ConditionObject co = sc.getConditionForField(condStatus);
        ArrayList a = null;
        if (co != null) {
            a = new ArrayList();

            String strAND = "";
            String strOR = "";

            if ((Boolean) co.value) {
                strOR = " (STATUS.code = '" + statusCode + "')";
            } else {
                strAND = "(STATUS.code <> '" + statusCode + "')";
            }

            a.add(strOR);
            a.add(strAND);

            if (bremoveCond) {
                sc.removeCondition(co);
            }
        }

        return a;
    }

    /**
     * Same contract as getStatusStrFromCondition, applied to PICKLIST.picklisttype with the type
     * code written in quotes.
     */
    private ArrayList getTypeStrFromCondition(SelectionCriteria sc, String condStatus, int typeCode, boolean bremoveCond) {
        if (sc == null) {
            return null;
        }

        SelectionCriteria.ConditionObject co = sc.getConditionForField(condStatus);
        ArrayList a = null;
        if (co != null) {
            a = new ArrayList();
            String strAND = "";
            String strOR = "";
            if ((Boolean) co.value) {
                strOR = " (PICKLIST.picklisttype = '" + typeCode + "')";
            } else {
                strAND = "( PICKLIST.picklisttype <> '" + typeCode + "')";
            }

            a.add(strOR);
            a.add(strAND);

            if (bremoveCond) {
                sc.removeCondition(co);
            }
        }

        return a;
    }

    /**
     * Adds value to dest unless dest is null, already holds it, or notIn holds it; the same list
     * is returned. Adding "10" to ["20"] with notIn ["10"] leaves ["20"] unchanged.
     */
    private ArrayList addValueToArray(ArrayList dest, Object value, ArrayList notIn) {
        if (dest != null && !dest.contains(value)) {
            if (notIn == null || notIn.size() == 0 || !notIn.contains(value)) {
                dest.add(value);
            }
        }
        return dest;
    }

    @Override
    public ArrayList getPickListInfoForAssignPDA(long pickListID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList pickList = new ArrayList();

        String sqlStatement = "select pl.picklist_id, pl.picklistnumber, sr.code, sr.name, pl.areacode, md.mobiledevice_id, md.code, md.description "
                + "  from picklist pl "
                + "  left outer join mobiledevice md "
                + "    on pl.mobiledevice_id = md.mobiledevice_id, stockroom sr "
                + " where pl.processingstockroom_id = sr.stockroom_id "
                + " and pl.picklist_id = ?";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                int i = 1;
                PickList pl = new PickList(rs.getLong(i++));
                pl.setPicklistNumber(rs.getLong(i++));
                pl.setProcessingStockroom(new StockRoom());
                pl.getProcessingStockroom().setCode(rs.getString(i++));
                pl.getProcessingStockroom().setName(rs.getString(i++));
                pl.setAreaCode(rs.getString(i++));
                // The device is outer-joined, so when none is assigned getLong gives 0 and a
                // device with ID 0 and null code and description is set.
                pl.setMobileDevice(new MobileDevice(rs.getLong(i++)));
                pl.getMobileDevice().setCode(rs.getString(i++));
                pl.getMobileDevice().setDescription(rs.getString(i++));

                pickList.add(pl);
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return pickList;
    }

    @Override
    public void updatePickListAfterAssignToPDA(long pickListID, long mobileDeviceID) throws ServerArchipelException {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            //update PL 
            sqlStatement = " update PICKLIST set MOBILEDEVICE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                    + " where PICKLIST_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, mobileDeviceID);
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, pickListID);

            stmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updatePickListAfterCancel(long pickListID) throws ServerArchipelException {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        /*
         Update Pick List

         1. Update the Pick List Line = 
         Qty Sys Cancelled = QtyToPick - QtyPicked

         2. Update the Qty Sys Cancelled on the Origin lines
         
         3. On Header Pick List
         If the Status = Created = Change the Status to Cancelled
         Else change the Status to Pick Completed
            
         4. Work Orders 
          3.1 - Get all the Work Orders related to the PickList and change the Tick Picklist printed = FALSE
                Only for the Work Orders that have only PickListLineOrigin header pick list
                    
         */
        try {
            /*
             1.
             */
            sqlStatement =
                    "update picklistline pll"
                    + " set pll.qtycancelled = pll.qtytopick - pll.qtypicked"
                    + " where pll.picklist_id = ?";

            // Cancels the unpicked rest of each line: qtytopick 10 and qtypicked 6 give
            // qtycancelled 4.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListID);
            stmt.executeUpdate();
            stmt.close();

            /*
             PickList Line Origin
             */
            sqlStatement =
                    "update picklistlineorigin plo "
                    + "   set plo.qtycancelledpl = plo.qtytopick - plo.qtyissued - plo.qtycancelled "
                    + " where plo.picklistline_id in "
                    + "       (select pll.picklistline_id from picklistline pll, picklist pl "
                    + "         where pll.picklist_id = pl.picklist_id and pl.picklist_id = ? "
                    + "         and (pl.picklisttype = ? or pl.picklisttype = ?))";

            // Only pick list types 2 and 4 get origin-level cancellation: qtytopick 10, qtyissued
            // 6 and qtycancelled 1 give qtycancelledpl 3.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListID);
            stmt.setInt(2, 2);
            stmt.setInt(3, 4);

            stmt.executeUpdate();
            stmt.close();

            /*
             Active stock lines
             */
            sqlStatement =
                    "update picklistlineas pla"
                    + " set pla.qtycancelled = pla.qtytopick - pla.qtypicked"
                    + " where pla.picklist_id = ?";

            // Same cancellation for active stock lines, then for their origins below, without
            // subtracting a cancelled quantity at origin level.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListID);
            stmt.executeUpdate();
            stmt.close();

            /*
             PickList Line Origin
             */
            sqlStatement =
                    "update picklistlineoriginas ploa "
                    + "   set ploa.qtycancelledpl = ploa.qtytopick - ploa.qtyissued "
                    + " where ploa.picklistlineas_id in "
                    + "       (select pla.picklistlineas_id "
                    + "          from picklistlineas pla, picklist pl "
                    + "         where pla.picklist_id = pl.picklist_id and pl.picklist_id = ? "
                    + "         and (pl.picklisttype = ? or pl.picklisttype = ?))";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListID);
            stmt.setInt(2, 2);
            stmt.setInt(3, 4);

            stmt.executeUpdate();
            stmt.close();

            /*
             3. -Picklist Header -
             */
            sqlStatement =
                    "select pl.picklist_id, pl.status_id, s.code, s.statustype, pl.picklisttype "
                    + "from picklist pl, status s "
                    + "where pl.picklist_id = ? and pl.status_id = s.status_id";

            // The header is read after the quantity updates because its status and type decide
            // which of the following steps run.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListID);
            rs = stmt.executeQuery();
            PickList pl = null;
            while (rs.next()) {
                int i = 1;
                pl = new PickList(rs.getLong(i++));
                pl.setStatus(new Status(rs.getLong(i++)));
                pl.getStatus().setCode(rs.getString(i++));
                pl.getStatus().setStatusType(rs.getString(i++));
                pl.setPickListType(rs.getInt(i++));
            }
            stmt.close();

            // A pick list still at status code 10 becomes status 40; any other status, and also a
            // missing pick list, takes the branch that sets status 30, which then matches no row
            // when nothing was found. Both target IDs are looked up by code and type PL in the
            // update itself.
            if (pl != null && pl.getStatus() != null && pl.getStatus().getCode().equals("10")) {
                //Code 40 -Cancelled
                sqlStatement =
                        "update picklist pl "
                        + "   set pl.status_id = "
                        + "       (select s.status_id "
                        + "          from status s "
                        + "         where s.code = '40' "
                        + "           and s.statustype = 'PL') "
                        + " where pl.picklist_id = ?";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, pickListID);
                stmt.executeUpdate();
                stmt.close();

            } else {
                //Code 30 -Pick Completed
                sqlStatement =
                        "update picklist pl "
                        + "   set pl.status_id = "
                        + "       (select s.status_id "
                        + "          from status s "
                        + "         where s.code = '30' "
                        + "           and s.statustype = 'PL') "
                        + " where pl.picklist_id = ?";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, pickListID);
                stmt.executeUpdate();
                stmt.close();
            }

            /*
             4. Work Orders
             */
            sqlStatement =
                    "UPDATE WORKORDER WO "
                    + "    SET WO.PICKLISTPRINTED = 'N' "
                    + "  WHERE WO.WORKORDER_ID IN"
                    + "        (select wol.workorder_id "
                    + "           from workorderline wol "
                    + "           LEFT OUTER JOIN"
                    + "           (picklistlineorigin plo "
                    + "           JOIN picklistline pl "
                    + "             ON PLO.PICKLISTLINE_ID = PL.PICKLISTLINE_ID "
                    + "            AND pl.picklist_id = ?) ON WOL.WORKORDERLINE_ID = PLO.BASELINETABLE_LINK_ID and upper(plo.Baselinetable) = 'WORKORDERLINE'"
                    + "           LEFT OUTER JOIN"
                    + "           (picklistlineoriginas ploa "
                    + "           JOIN picklistlineAS plA "
                    + "             ON ploa.picklistlineas_id = pla.picklistlineas_id "
                    + "            AND plA.picklist_id = ?) ON WOL.WORKORDERLINE_ID = PLOA.BASELINETABLE_LINK_ID and upper(ploA.Baselinetable) = 'WORKORDERLINE'"
                    + "          WHERE pl.picklist_id = ? "
                    + "             OR plA.picklist_id = ? "
                    + "          group by wol.workorder_id, pl.picklist_id, PLA.PICKLIST_ID "
                    // only work orders referenced by this pick list alone
                    + "         having count(pl.picklist_id) + COUNT(PLA.PICKLIST_ID) = 1)";
            // Clears the printed flag only on work orders for which the grouped count of linked
            // lines from this pick list is exactly 1. It must run before the manual-type deletes
            // below, because it finds the work orders through the origin rows those deletes
            // remove.
            stmt = con.prepareStatement(sqlStatement);

            // The same pick list ID fills all four placeholders, two in the join conditions and
            // two in the where clause.
            stmt.setLong(1, pickListID);
            stmt.setLong(2, pickListID);
            stmt.setLong(3, pickListID);
            stmt.setLong(4, pickListID);
            stmt.executeUpdate();

            stmt.close();

            /*
             5. PickList Line and PickList Line Origin
             In case we have a Type of Pick = Manual (1)
             */
            if (pl != null && pl.getPickListType() == 1) {

                /*
                 5.1 Delete the PickListLineOrigin
                 */
                sqlStatement =
                        "delete from picklistlineorigin plo "
                        + " where plo.picklistline_id in "
                        + "       (select pll.picklistline_id from picklistline pll "
                        + "         where pll.picklist_id = ?)";

                // Manual pick lists lose their origin and active-stock origin rows; the lines
                // themselves are kept.
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, pickListID);
                stmt.executeUpdate();
                stmt.close();

                /*
                 5.2 Delete the PickListLineOriginAS
                 */
                sqlStatement =
                        "delete from picklistlineoriginas ploa "
                        + " where ploa.picklistlineas_id in "
                        + "       (select pla.picklistlineas_id from picklistlineas pla "
                        + "         where pla.picklist_id = ?)";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, pickListID);
                stmt.executeUpdate();
                stmt.close();
            }

            // For type 4, every packing note reached through this pick list's origin or
            // active-stock origin rows gets its printed flag cleared.
            if (pl != null && pl.getPickListType() == 4) {
                //Packing note
                sqlStatement =
                        "update packingnote pn "
                        + "    set pn.picklistprinted = 'N' "
                        + "  where "
                        //PL
                        + " pn.packingnote_id in "
                        + "(select pnl.packingnote_id from picklistline pl, picklistlineorigin plo, packingnoteline pnl  "
                        + "   where plo.picklistline_id = pl.picklistline_id and pnl.packingnoteline_id = plo.baselinetable_link_id "
                        + "   and upper(plo.Baselinetable) = 'PACKINGNOTELINE'"
                        + "   and pl.picklist_id = ? "
                        + "  group by pl.picklist_id, pnl.packingnote_id "
                        //PLA
                        + " union "
                        + " select pnl.packingnote_id from picklistlineas pla, picklistlineoriginas ploa, packingnoteline pnl "
                        + "  where ploa.picklistlineas_id = pla.picklistlineas_id and pnl.packingnoteline_id = ploa.baselinetable_link_id "
                        + "   and upper(ploa.Baselinetable) = 'PACKINGNOTELINE'"
                        + "   and pla.picklist_id = ? "
                        + "  group by pla.picklist_id, pnl.packingnote_id) ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, pickListID);
                stmt.setLong(2, pickListID);
                stmt.executeUpdate();
                stmt.close();
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Closing problems in the finally block are also passed to the exception handler.
            try {
                DbUtils.close(stmt);

                if (rs != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp)
            throws ServerArchipelException {
        if (pickList == null) {
            return;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "update PICKLIST set INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTED = ?  "
                    + (updateTimestamp ? ", TIMESTAMP = ?, SYSTEMUSER_ID = ? " : "")
                    + " WHERE PICKLIST_ID = ? ";

            // A release only clears the claim when the pick list is held by this session's
            // workstation, so a release from another workstation updates nothing.
            if (release) {
                sqlStatement += " and INPROCESSATWORKSTATION_ID = ?";
            }

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            if (release) {
                stmt.setNull(idx++, Types.NUMERIC);
                stmt.setNull(idx++, Types.TIMESTAMP);
            } else {
                stmt.setLong(idx++, getSession().getWorkstation().getID());
                stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            }

            if (updateTimestamp) {
                stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            }
            stmt.setLong(idx++, pickList.getID());

            if (release) {
                stmt.setLong(idx++, getSession().getWorkstation().getID());
            }

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList<PickListLine> getPickListLinesItemsFromStock(long pickListID) throws ServerArchipelException {
        return getPickListLinesItemsFromStock(pickListID, false);
    }
    
    @Override
    public ArrayList<PickListLine> getPickListLinesItemsFromStock(long pickListID, boolean areaCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<PickListLine> pickListLines = new ArrayList();
        
        try {
            // The inner catch hands the error to the handler and returns null; the outer finally
            // still closes the statement and result set.
            try {
                // Locations of a line are aggregated into one string: LISTAGG, tab-separated and
                // ordered by location ID descending, on Oracle 11.2 or later, otherwise the stragg
                // aggregate. Product and size descriptions come from subselects in the session
                // language.
                String sqlStatement
                        = "select pll.picklistline_id, "
                        + "       pll.linenumber, "
                        + "       p.product_id, "
                        + "       p.code, "
                        + getCFsDescriptionSubSelect("p.product_id", "product", getSession().getCurrentLanguage().getID() + "")
                        + ",        sd.sizedefinition_id, "
                        + "       sd.code, "
                        + "       pll.stocktype, "
                        + "       pll.qtytopick, "
                        + "       pll.qtypicked, "
                        + "       pll.pickwithdiff, "
                        + "       pll.confirmedcompletely, "
                        + "       pll.qtyrequired, "
                        + getCFsDescriptionSubSelect("sd.sizedefinition_id", "sizedefinition", getSession().getCurrentLanguage().getID() + "")
                        + ",        pll.timestamp, "
                        + "       pll.systemuser_id, "
                        + "       (select "
                        + (AppServer.getInstance().isOracleVersionGreaterOrEqualWith(11, 2)                ?
                            "LISTAGG((select distinct "
                            + (areaCode ? "srl.areacode || ' / ' || " : "") + " srl.rowcode || ' / ' || srl.locationcode from stockroomlocation srl where srl.stockroomlocation_id = pllo.stockroomlocation_id), CHR(9)) within group(ORDER BY pllo.stockroomlocation_id desc)"                
                            :
                            "stragg((select distinct " + (areaCode ? "srl.areacode || ' / ' || " : "") + " srl.rowcode || ' / ' || srl.locationcode from stockroomlocation srl where srl.stockroomlocation_id = pllo.stockroomlocation_id))"
                        )+
                        " rowloc "                
                        + "          from picklistlinelocation pllo "
                        + "         where pllo.picklistline_id = pll.picklistline_id) "
                        + "  from picklistline             pll, "
                        + "       stockreservationpergrade srpg, "
                        + "       stockdefinitionperitem   sdi, "
                        + "       product                  p, "
                        + "       sizedefinition           sd "
                        + " where pll.stockreservationpergrade_id = srpg.stockreservationpergrade_id "
                        + "   and srpg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id "
                        + "   and sdi.product_id = p.product_id "
                        + "   and sdi.sizedefinition_id = sd.sizedefinition_id "
                        + "   and pll.picklist_id = ? ";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, pickListID);

                rs = stmt.executeQuery();

                while (rs.next()) {
                    int idx = 1;
                    PickListLine pl = new PickListLine(rs.getLong(idx++));
                    pl.setLineNumber(rs.getLong(idx++));
                    // The reservation and stock definition objects are created without IDs only to
                    // carry the product and size read here.
                    pl.setStockReservationPerGrade(new StockReservationPerGrade());
                    pl.getStockReservationPerGrade().setStockDefinitionPerItem(new StockDefinitionPerItem());
                    pl.getStockReservationPerGrade().getStockDefinitionPerItem().setProduct(new Product(rs.getLong(idx++)));
                    pl.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().setCode(rs.getString(idx++));
                    pl.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
                    pl.getStockReservationPerGrade().getStockDefinitionPerItem().setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                    pl.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().setCode(rs.getString(idx++));
                    pl.setStockType(rs.getInt(idx++));
                    pl.setQtyToPick(rs.getInt(idx++));
                    pl.setQtyPicked(rs.getInt(idx++));
                    pl.setPickWithDiff("Y".equals(rs.getString(idx++)) ? true : false);
                    pl.setConfirmedCompletely("Y".equals(rs.getString(idx++)) ? true : false);
                    pl.setQtyRequired(rs.getInt(idx++));
                    pl.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));

                    pl.setTimestamp(rs.getTimestamp(idx++));
                    pl.setSystemUserID(rs.getLong(idx++));

                    // several locations are joined with a tab character
                    String rowLocation = rs.getString(idx++);
                    // A null value or one without a tab is used as the label directly; a value
                    // containing a tab means several locations and becomes "<Multiple>".
                    if (rowLocation == null || rowLocation.indexOf("\t") == -1) {
                        pl.setRowLocation(rowLocation);
                    } else {
                        pl.setRowLocation("<Multiple>");
                    }

                    pickListLines.add(pl);
                }

                return pickListLines;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
            }

        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList pickListLinesAs = new ArrayList();

        try {
            try {
                String sqlStatement
                        = "select pla.picklistlineas_id, "
                        + "       pla.linenumber, "
                        + "       p.product_id, "
                        + "       p.code, "
                        + getCFsDescriptionSubSelect("p.product_id", "product", getSession().getCurrentLanguage().getID() + "")
                        + ",       sd.sizedefinition_id, "
                        + "       sd.code, "
                        + "       pla.stocktype, "
                        + "       pla.qtytopick, "
                        + "       pla.qtypicked, "
                        + "       pla.qtyrequired, "
                        + getCFsDescriptionSubSelect("sd.sizedefinition_id", "sizedefinition", getSession().getCurrentLanguage().getID() + "")
                        + ",       pla.timestamp, "
                        + "       pla.systemuser_id "
                        + "  from picklistlineas             pla, "
                        + "       product                  p, "
                        + "       sizedefinition           sd "
                        + " where pla.picklist_id = ? "
                        + " and pla.product_link_id = p.product_id "
                        + " and pla.sizedefinition_link_id = sd.sizedefinition_id";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, pickListID);

                rs = stmt.executeQuery();

                while (rs.next()) {
                    int idx = 1;
                    PickListLineAS pla = new PickListLineAS(rs.getLong(idx++));
                    pla.setLineNumber(rs.getLong(idx++));
                    pla.setProduct(new Product(rs.getLong(idx++)));
                    pla.getProduct().setCode(rs.getString(idx++));
                    pla.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
                    pla.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                    pla.getSizeDefinition().setCode(rs.getString(idx++));
                    pla.setStockType(rs.getInt(idx++));
                    pla.setQtyToPick(rs.getInt(idx++));
                    pla.setQtyPicked(rs.getInt(idx++));
                    pla.setQtyRequired(rs.getInt(idx++));
                    pla.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
                    pla.setTimestamp(rs.getTimestamp(idx++));
                    pla.setSystemUserID(rs.getLong(idx++));

                    pickListLinesAs.add(pla);
                }

                return pickListLinesAs;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
            }

        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void updatePickListStatusAfterIssue(long pickListId) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
            sqlStatement = "update PICKLIST pl "
                    + "   set pl.status_id = "
                    + "       (case (select count(1) "
                    + "                from picklistline pll "
                    + "               where pll.qtypicked > (select sum(plo.qtyissued) "
                    + "                                        from picklistlineorigin plo "
                    + "                                       where plo.picklistline_id = pll.picklistline_id) "
                    + "                 and pll.picklist_id = pl.picklist_id) "
                    + "    when 0 then ? "
                    + "    else ? "
                    + "    end), "
                    + "       pl.TIMESTAMP     = ?, "
                    + "       pl.SYSTEMUSER_ID = ? "
                    + " WHERE pl.picklist_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Status IDs are resolved by type PL and code through AppServer, for the session
            // locale; the first is used when the count is 0.
            stmt.setLong(idx++, AppServer.getInstance().getStatusID("PL", "60", getSession().getLocale()));
            stmt.setLong(idx++, AppServer.getInstance().getStatusID("PL", "50", getSession().getLocale()));
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setLong(idx++, pickListId);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public long getMinPickListIdForPickingAssistant(long stockRoomId, long mobileDeviceId, String areaCode)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = -1;

        try {
            String sqlStatement = "select min(pl.picklist_id) "
                    + "  from picklist pl "
                    + " where pl.processingstockroom_id = ? "
                    + "   and pl.mobiledevice_id = ? "
                    + "   and pl.status_id in (select s.status_id "
                    + "                          from status s "
                    + "                         where s.statustype = 'PL' "
                    + "                          and s.code in ('10', '20'))";

            if (areaCode != null) {
                sqlStatement += "   and pl.areacode = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, stockRoomId);
            stmt.setLong(idx++, mobileDeviceId);

            if (areaCode != null) {
                stmt.setString(idx++, areaCode);
            }

            rs = stmt.executeQuery();

            if (rs.next()) {
                id = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return id;
    }

    @Override
    public PickList getPickListForPickingAssistant(long pickListId) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        PickList pickList = new PickList(pickListId);

        try {
            /*
             Load the Pick List header with its location and quantity counters
             */
            String sqlStatement = "select picklist.picklistnumber, "
                    + "       (select count(distinct plll.picklistlocation_id) "
                    + "          from picklistlinelocation plll, picklistline pll "
                    + "         where plll.picklistline_id = pll.picklistline_id "
                    + "           and pll.picklist_id = PICKLIST.picklist_id "
                    + "           and plll.qtytopick > 0 "
                    + "         group by pll.picklist_id), "
                    + "       (select sum(pll.qtytopick) "
                    + "          from picklistline pll "
                    + "         where pll.picklist_id = PICKLIST.picklist_id), "
                    + "       (select count(distinct plll.picklistlocation_id) "
                    + "          from picklistlinelocation plll, picklistline pll "
                    + "         where plll.picklistline_id = pll.picklistline_id "
                    + "           and pll.picklist_id = PICKLIST.picklist_id "
                    + "           and plll.qtytopick - plll.qtypicked > 0 "
                    + "         group by pll.picklist_id), "
                    + "       (select sum(pll.qtytopick - pll.qtypicked - pll.qtycancelled) "
                    + "          from picklistline pll "
                    + "         where pll.picklist_id = PICKLIST.picklist_id), "
                    + "       (select count(*) "
                    + "          from picklistpickingsequence plps "
                    + "         where plps.picklist_id = PICKLIST.picklist_id), "
                    + "       s.status_id, "
                    + "       s.code "
                    + "  from picklist picklist, status s "
                    + " where picklist.picklist_id = ? "
                    + "   and picklist.status_id = s.status_id ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pickListId);
            rs = stmt.executeQuery();

            while (rs.next()) {
                int idx = 1;

                pickList.setPicklistNumber(rs.getLong(idx++));
                pickList.setQtyLocationsMax(rs.getInt(idx++));
                pickList.setQtyProductsMax(rs.getInt(idx++));
                pickList.setQtyLocations(rs.getInt(idx++));
                pickList.setQtyProducts(rs.getInt(idx++));
                pickList.setQtyPickLines(rs.getInt(idx++));
                pickList.setStatus(new Status(rs.getLong(idx++)));
                pickList.getStatus().setCode(rs.getString(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return pickList;
    }

    @Override
    public void updatePickListToPickingInProgress(long pickListId) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "update PICKLIST pl "
                    + "set pl.status_id = ?, pl.TIMESTAMP = ?, pl.SYSTEMUSER_ID = ? WHERE pl.picklist_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, AppServer.getInstance().getStatusID("PL", "20", getSession().getLocale()));
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setLong(idx++, pickListId);

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public boolean isPickingSequenceRelatedToPickListId(long pickingSequenceId, long pickListId)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select count(*) from PICKLISTPICKINGSEQUENCE plps "
                    + "where plps.picklistpickingsequence_id = ? "
                    + "and plps.picklist_id = ?";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, pickingSequenceId);
            stmt.setLong(idx++, pickListId);

            rs = stmt.executeQuery();

            return rs.next() && rs.getLong(1) > 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    @Override
    public boolean isPickListStatusProposalOrInProgress(long pickListId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select 1 from picklist pl\n"
                    + "where pl.picklist_id = ?\n"
                    + "and pl.status_id in (?, ?)\n  ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, pickListId);
            stmt.setLong(idx++, AppServer.getInstance().getStatusID("PL", "10", getSession().getLocale()));
            stmt.setLong(idx++, AppServer.getInstance().getStatusID("PL", "20", getSession().getLocale()));

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return false;
            }

            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    @Override
    public ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PickList> al = null;

        /*
         special treatment for bu_id if we have it
         */
        long buID = -1;
        // The businessunit_id value must be a Long; it is removed from the criteria so getSQLWhere
        // does not render it, and is applied below only when greater than 0.
        SelectionCriteria.ConditionObject co = sc.getConditionForField("businessunit_id");
        if (co != null) {
            buID = (Long) co.value;
            sc.removeCondition(co);
        }

        try {

            // The first 23 columns keep fromRSToPickList's order; the rest are read from index 24.
            // The system user join also requires the user's language to equal the session
            // language, otherwise those user columns come back NULL.
            String sqlStatement = " select PICKLIST.PICKLIST_ID, PICKLIST.PICKLISTNUMBER, PICKLIST.STATUS_ID, PICKLIST.BUSINESSUNIT_ID, "
                    + "         PICKLIST.PROCESSINGSTOCKROOM_ID, PICKLIST.ROUTE_ID, PICKLIST.ROUTECONTROL_ID, PICKLIST.ORIGIN, "
                    + "         PICKLIST.PICKLISTTYPE, PICKLIST.PICKLISTPRINTED, PICKLIST.COMPLETIONDATE, PICKLIST.PICK_USER_ID, "
                    + "         PICKLIST.CREATIONUSER_ID, PICKLIST.CREATIONTIMESTAMP, PICKLIST.INPROCESSATWORKSTATION_ID, "
                    + "         PICKLIST.INPROCESSSTARTED, PICKLIST.SYSTEMUSER_ID, PICKLIST.TIMESTAMP, PICKLIST.AREACODE, PICKLIST.MOBILEDEVICE_ID, "
                    + "         PICKLIST.PICKINGCOMPLETETIMESTAMP, PICKLIST.ISSUECOMPLETETIMESTAMP, PICKLIST.ISSUECOMPLETEUSER_ID,"
                    + "        sr.code,"
                    + "        sr.name,"
                    + "        md.code,"
                    + "        md.description,"
                    + "        (select sd.description"
                    + "           from status_desc sd"
                    + "          where sd.status_id = picklist.status_id"
                    + "            and sd.language_id = ?) statusdesc,"
                    + "        (select sum(pll.qtytopick)"
                    + "           from picklistline pll"
                    + "          where pll.picklist_id = picklist.picklist_id) qtyrequested,"
                    + "        (select sum(pll.qtypicked)"
                    + "           from picklistline pll"
                    + "          where pll.picklist_id = picklist.picklist_id) qtypicked,"
                    + "        (select count(distinct plll.stockroomlocation_id)"
                    + "           from picklistlinelocation plll, picklistline pll"
                    + "          where plll.picklistline_id = pll.picklistline_id"
                    + "            and pll.picklist_id = picklist.picklist_id) numlocations,"
                    + "        su.employee_id,"
                    + "        emp.employeenumber,"
                    + "        emp.name,"
                    + "        su.username,"
                    + "        su.fullname,"
                    + "        s.code "
                    + "from PICKLIST "
                    + "        left outer join stockroom         sr on picklist.processingstockroom_id = sr.stockroom_id "
                    + "        left outer join mobiledevice      md on picklist.mobiledevice_id = md.mobiledevice_id "
                    + "        left outer join systemuser su "
                    + "                    left outer join employee emp "
                    + "                      on emp.employee_id = su.employee_id on "
                    + "       su.systemuser_id = picklist.pick_user_id "
                    + "         and su.language_id = ?,"
                    + "        status s "
                    + " where picklist.status_id = s.status_id ";

            // A business unit limits results both to pick lists of that unit and to stockrooms it
            // manages, which is why the ID is bound twice.
            if (buID > 0) {
                sqlStatement += " AND PICKLIST.BUSINESSUNIT_ID = ? AND PICKLIST.PROCESSINGSTOCKROOM_ID in "
                        + " (select st.stockroom_id from stockroom st where st.managedbybu_id = ?)";
            }
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }

            stmt = con.prepareStatement(sqlStatement);
            
            int i = 1;
            // Both language placeholders come before any others in the SQL, the status description
            // subselect and the user join, so they are bound first; the business unit and generic
            // bindings continue from the running index.
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());

            if (buID > 0) {
                stmt.setLong(i++, buID);
                stmt.setLong(i++, buID);
            }

            if (sqlWhere != null) {
                doBindVariables(i, stmt, sc);
            }

            rs = stmt.executeQuery();

            al = new ArrayList<PickList>(rs.getFetchSize());

            PickList pl = null;

            while (rs.next()) {
                pl = new PickList();
                fromRSToPickList(rs, pl);

                int idx = 24;  // first column after those read by fromRSToPickList

                // Code and name are read only when fromRSToPickList found a stockroom ID;
                // otherwise the two columns are skipped to keep the index aligned.
                if (pl.getProcessingStockroom() != null) {
                    pl.getProcessingStockroom().setCode(rs.getString(idx++));
                    pl.getProcessingStockroom().setName(rs.getString(idx++));
                } else {
                    idx += 2;
                }

                if (pl.getMobileDevice() != null) {
                    pl.getMobileDevice().setCode(rs.getString(idx++));
                    pl.getMobileDevice().setDescription(rs.getString(idx++));
                } else {
                    idx += 2;
                }
                                
                // Any earlier descriptions are discarded so the status holds only the one for the
                // session language.
                pl.getStatus().setAllDescriptions(new ArrayList());
                pl.getStatus().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));                
                pl.setQtyToPick(rs.getInt(idx++));
                pl.setQtyPicked(rs.getInt(idx++));
                // The location count here counts distinct stockroom locations, whereas
                // noLocationsForPickList counts distinct pick list locations.
                pl.setNoLocations(rs.getInt(idx++));
                
                
                // Without a pick user all five user columns, employee ID, number and name, user
                // name and full name, are skipped, so the status code is still read from the final
                // column.
                if (pl.getPickUser() != null) {
                    long empId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        pl.getPickUser().setEmployee(new Employee(empId));                                               
                        pl.getPickUser().getEmployee().setEmployeeNumber(rs.getLong(idx++));
                        pl.getPickUser().getEmployee().setName(rs.getString(idx++));
                    } else {
                        pl.getPickUser().setEmployee(null);
                        idx += 2;
                    }
                    
                    pl.getPickUser().setName(rs.getString(idx++));
                    pl.getPickUser().setFullName(rs.getString(idx++));
                } else {
                    idx += 5;
                }
                
                pl.getStatus().setCode(rs.getString(idx++));
                al.add(pl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
    
    @Override
    public boolean isPrintPickListFromPDA(long pickListId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select sr.printpicklistfrompda\n"
                    + "  from picklist pl, stockroom sr\n"
                    + " where sr.stockroom_id = pl.processingstockroom_id\n"
                    + "   and pl.picklist_id = ?\n";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, pickListId);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return false;
            }

            return rs.getInt(1) == 1;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }
    
    /**
     * Any failure while checking the ADVANCEDPICKING module counts as not having it.
     */
    private boolean hasAdvancedPicking() {
        boolean hasAdvancedPicking = false;
        try {
            hasAdvancedPicking = AppServer.getInstance().hasModule("ADVANCEDPICKING");
        } catch (Exception e) {
            hasAdvancedPicking = false;
        }
        return hasAdvancedPicking;
    }

    /*
     Returns the number of the work order the pick list was created for
     */
    @Override
    public long getWONumberForPL(long pickListId) throws ServerArchipelException {
        // Takes the first matching row only; when the pick list covers several work orders, which
        // number is returned is not fixed because the query has no ordering. Returns 0 when none
        // is linked.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = " SELECT WO.WORKORDERNUMBER "
                    + " FROM PICKLIST PL, PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO, "
                    + " WORKORDERLINE WOL, WORKORDER WO "
                    + " WHERE PLL.PICKLIST_ID = PL.PICKLIST_ID AND PL.PICKLIST_ID = ? "
                    + "AND PLO.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID "
                    + " AND PLO.BASELINETABLE = 'WORKORDERLINE' "
                    + " AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID "
                    + " AND WO.WORKORDER_ID = WOL.WORKORDER_ID ";


            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, pickListId);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            return rs.getLong(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return 0;
    }

    @Override
    public int getAlreadyAllocatedQty(long srpgId, int stockType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select sum(nvl(pll.qtytopick, 0) - nvl(pll.qtypicked, 0) - nvl(pll.qtycancelled, 0)) "
                    + "                   from picklistline pll, picklist pl "
                    + "                  where pll.picklist_id = pl.picklist_id "
                    + "                    and pll.stockreservationpergrade_id = ? "
                    + "                    and pll.stocktype = ? "
                    + "                    and pl.status_id in "
                    + "                        (select s.status_id from status s "
                    + "                          where s.statustype = ? and s.code in (?, ?))";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, srpgId);
            stmt.setInt(index++, stockType);
            stmt.setString(index++, "PL");
            stmt.setString(index++, "10");
            stmt.setString(index++, "20");

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    @Override
    public void updatePickedQuantity(int qtyPicked, long pickingSequenceID) throws SQLException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        String sqlStatement = null;

        try {

            /*
             Update the QtyPicked for PickListPickingSequence
             */
            sqlStatement = "update picklistpickingsequence plps\n"
                    + "   set plps.qtypicked     = coalesce(plps.qtypicked, 0) + ?,\n"
                    + "   plps.confirmed = ? ,\n"
                    + "       plps.systemuser_id = ?,\n"
                    + "       plps.timestamp     = ?\n"
                    + " where plps.picklistpickingsequence_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;

            stmt.setInt(idx++, qtyPicked);
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, pickingSequenceID);

            stmt.executeUpdate();
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updatePickedQuantityForLocation(int qtyPicked, long picklistLocationID) throws SQLException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        String sqlStatement = null;
        //Update PickList Line Location
        try {

            sqlStatement = " update picklistlinelocation pll\n"
                    + "    set pll.qtypicked     = coalesce(pll.qtypicked, 0) + ?,\n"
                    + "        pll.systemuser_id = ?,\n"
                    + "        pll.timestamp     = ?\n"
                    + "  where pll.picklistlocation_id = ?";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setInt(idx++, qtyPicked);

            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(idx++, picklistLocationID);

            stmt.executeUpdate();

        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updatePickedQuantityForWorkOrderLine(int qtyPicked, long picklistLineOriginID) throws SQLException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        String sqlStatement = null;

        try {
            sqlStatement = "\n"
                    + " update picklistlineorigin pllo\n"
                    + "    set pllo.qtypicked     = coalesce(pllo.qtypicked, 0) + ?,\n"
                    + "        pllo.systemuser_id = ?,\n"
                    + "        pllo.timestamp     = ?\n"
                    + "  where pllo.picklistlineorigin_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;

            stmt.setInt(idx++, qtyPicked);

            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(idx++, picklistLineOriginID);

            stmt.executeUpdate();
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public PickList getPickListDetailsForUpdateStock(long pickListID, long pickingSequenceID) throws SQLException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        ResultSet rs = null;

        try {
            String sqlStatement = "select pl.picklist_id, plps.picklistline_id,\n"
                    + "        plps.picklistlocation_id,\n"
                    + "        plps.picklistlineorigin_id,\n"
                    + "        pl.picklistnumber,\n"
                    + "        st.code,\n"
                    + "        st.statustype,\n"
                    + "        pll.stocktype,\n"
                    + "        pll.stockreservationpergrade_id\n"
                    + "   from picklistpickingsequence plps,\n"
                    + "        picklist                pl,\n"
                    + "        status                  st,\n"
                    + "        picklistline            pll\n"
                    + "  where pl.picklist_id = pll.picklist_id\n"
                    + "    and pll.picklistline_id = plps.picklistline_id\n"
                    + "    and pl.status_id = st.status_id\n"
                    + "    and pl.picklist_id = ?\n"
                    + "    and plps.picklistpickingsequence_id = ?\n";

            int idx = 1;

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(idx++, pickListID);
            stmt.setLong(idx++, pickingSequenceID);

            rs = stmt.executeQuery();

            PickList pl = null;

            while (rs.next()) {
                int i = 1;
                pl = new PickList(rs.getLong(i++));
                pl.setPickListLineID(rs.getLong(i++));
                pl.setPickListLocationID(rs.getLong(i++));
                pl.setPickListLineOriginID(rs.getLong(i++));

                pl.setPicklistNumber(rs.getLong(i++));
                // The status is built without an ID; only its code and type are filled.
                pl.setStatus(new Status());
                pl.getStatus().setCode(rs.getString(i++));
                pl.getStatus().setStatusType(rs.getString(i++));
                pl.setStockType(rs.getInt(i++));
                pl.setStockReservationPerGradeID(rs.getLong(i++));
            }

            return pl;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }    
}
