package obvatia.dal.scan;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

    /**
     * Builds one row per distribution point, customer and delivery point (and product when
     * perProduct) for scans with no packing note that are tied to a route control. These rows are
     * joined to the stops of routes driven on drivingDate whose status is 0 or 3. customerId is
     * accepted but not used in this query.
     */
    private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Day(boolean hasInternalCalc,
            boolean hasDispatchCards, String sqlTotalNumberOfPieces, String sqlTotalNotDelivered,
            String sqlNotDeliveredCOG, String sqlBusinessUnits, String sqlDepartments, Date drivingDate,
            long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantID, long internalPlantID,
            long plantDepartmentID, int plantDepartmentSelection, boolean perProduct, long customerId)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();

        try {
            Language language = getSession().getCurrentLanguage();
            String sqlProductsColumns = perProduct
                    ? "       , ds.product_link_id,  p.code, \n"
                    + PersistenceDelegate.getCFsDescriptionSubSelect("ds.product_link_id", "PRODUCT",
                    String.valueOf(language.getID())) + " \n " : "";
            String sqlProductsTables = perProduct ? " , product p \n" : "";
            String sqlProductsWhere = perProduct ? "      where ds.product_link_id = p.product_id \n" : "";
            // The select list order is the contract with mapResultSetToDeliveryScan, which reads
            // columns by position. The soil tickets and product columns are optional, and the
            // mapper must skip them under the same flags. The sqlTotal fragments supply the
            // leading comma for their aggregate column.
            String sqlStatement
                    = "select dp.distributionpoint_id, \n"
                    + "       dp.distributionpointnumber, \n"
                    + "       dp.description, \n"
                    + "       dep.departmentnumber, \n"
                    + "       dep.description, \n"
                    + "       ds.dsDelPoint, \n"
                    + "       dlp.code, \n"
                    + "       dlp.description, \n"
                    + "       ds.stopnumber, \n"
                    + "       ds.routecontrol_id, \n"
                    + "       ds.route_id, \n"
                    + "       r.routenumber, \n"
                    + "       r.description, \n"
                    + "       ds.customer_link_id, \n"
                    + "       c.customernumber, \n"
                    + "       c.name, \n"
                    + "       ds.sDelPoint, \n"
                    + (hasDispatchCards ? "       ds.soiltickets, \n" : "")
                    + "       ds.TotalNumberOfPieces, \n"
                    + "       ds.TotalNotDelivered, \n"
                    + "       ds.TotalNotDeliveredCOG \n"
                    + sqlProductsColumns
                    + "  from (select f.distributionpoint_link_id, \n"
                    + "               f.customer_link_id, \n"
                    + "               f.deliverypoint_link_id dsDelPoint,\n"
                    + "               f.TotalNumberOfPieces, \n"
                    + "               f.TotalNotDelivered, \n"
                    + "               f.TotalNotDeliveredCOG, \n"
                    + "               e.routecontrol_id, \n"
                    + "               e.route_id,\n"
                    + "               nvl(e.deliverypoint_id, 0) sDelPoint , \n"
                    + (hasDispatchCards ? "               e.soiltickets, \n" : "")
                    + "               e.stopnumber\n"
                    + (perProduct ? "        , f.product_link_id \n" : "")
                    + "               from   (select d.distributionpoint_link_id, \n"
                    + "                              d.customer_link_id, \n"
                    + "                              d.deliverypoint_link_id"
                    + (perProduct ? "                              , d.product_link_id" : "")
                    + sqlTotalNumberOfPieces + " TotalNumberOfPieces \n"
                    + sqlTotalNotDelivered + " TotalNotDelivered \n"
                    + sqlNotDeliveredCOG + " TotalNotDeliveredCOG \n"
                    + "from   deliveryscan d \n"
                    + "                  where  nvl(d.packingnote_id, 0) = 0 \n"
                    + "                  and    d.routecontrol_id > 0 \n"
                    + "                  and    d.planneddeliverydate <=? \n"
                    + sqlBusinessUnits + sqlDepartments
                    + "                  group  by d.distributionpoint_link_id, d.customer_link_id, d.deliverypoint_link_id"
                    + (perProduct ? ", d.product_link_id " : "")
                    + ") f \n"
                    + "         join   (select rc.routecontrol_id, \n"
                    + "                        rc.route_id, \n"
                    + "                        s.deliverypoint_id, \n"
                    + "                        s.customer_link_id, \n"
                    + "                        max(s.stopnumber) stopnumber \n"
                    + (hasDispatchCards
                    ? "                        , coalesce((select rs.soiltickets from routestop rs where rs.routestop_id = s.routestop_id ), 0) soiltickets \n"
                    : "")
                    + "                  from   routecontrol rc \n"
                    + "                  join   stop s \n"
                    + "                  on     s.routecontrol_id = rc.routecontrol_id \n"
                    + "                  where  rc.drivingdate = ? \n"
                    + "                  and    s.status in (?, ?) \n"
                    + "                  group  by rc.routecontrol_id, rc.route_id, s.deliverypoint_id, s.customer_link_id \n"
                    + (hasDispatchCards ? " , s.routestop_id " : "")
                    + " ) e \n"
                    + "         on     e.customer_link_id = f.customer_link_id \n"
                    + "         where  nvl(e.deliverypoint_id, f.deliverypoint_link_id) = f.deliverypoint_link_id) ds \n"
                    + " join distributionpoint dp \n"
                    + "    on dp.distributionpoint_id = ds.distributionpoint_link_id \n"
                    + " join department dep \n"
                    + "    on dep.department_id = dp.department_id \n"
                    + " join deliverypoint dlp \n"
                    + "    on dlp.deliverypoint_id = ds.dsDelPoint \n"
                    + " join customer c \n"
                    + "    on c.customer_id = ds.customer_link_id \n"
                    + " join route r \n"
                    + "    on r.route_id = ds.route_id \n"
                    + sqlProductsTables + sqlProductsWhere;

            stmt = con.prepareStatement(sqlStatement);

            // Bind order must match the placeholder order in the SQL text: first the planned
            // delivery date limit in the inner scan select, then the unit ids that
            // sqlBusinessUnits expects, then any plant/department values, then the driving date
            // and the two stop statuses of the route subquery. Adding a placeholder to any
            // fragment means adjusting this sequence.
            int idx = 1;
            // The driving date fills the "planneddeliverydate <= ?" slot, so scans planned for
            // that day or earlier are all picked up, not only those of the day itself.
            stmt.setDate(idx++, drivingDate);
            stmt.setLong(idx++, processingBusinessUnitId);
            // The second unit id is bound only with internal calculation, so sqlBusinessUnits must
            // contain exactly two placeholders when hasInternalCalc is true and one otherwise.
            if (hasInternalCalc) {
                stmt.setLong(idx++, internalBusinessUnitId);
            }
            // A selection of -1 means no plant/department filter; sqlDepartments must then carry
            // no placeholders. Otherwise the helper binds them and returns the next free index.
            if (plantDepartmentSelection != -1) {
                idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
                        hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID,
                        internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID());
            }
            // Second use of the driving date, for "rc.drivingdate = ?" in the route subquery, an
            // exact match unlike the first bind.
            stmt.setDate(idx++, drivingDate);
            // stop statuses
            stmt.setInt(idx++, 0);
            // Statuses 0 and 3 fill "s.status in (?, ?)"; the same pair is bound in
            // getAllStopsForRoute so both queries see the same stops.
            stmt.setInt(idx++, 3);

            rs = stmt.executeQuery();
            // Rows are mapped only when the driver reports a positive fetch size; when it does
            // not, the empty list from the start is returned even if the query matched rows.
            if (rs.getFetchSize() > 0) {
                ret = mapResultSetToDeliveryScan(rs, hasDispatchCards, processingBusinessUnitId, perProduct,
                        language, sqlTotalNotDelivered, sqlNotDeliveredCOG);
            }

        } catch (SQLException e) {
            // On a SQL error the caller gets null rather than an empty list, after the handler has
            // processed the exception.
            ret = null;
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return ret;

    }

    /**
     * Returns one Stop per route control, customer and delivery point on drivingDate, using the
     * highest stop number in each group. A routeControlId or customerId of 0 or below leaves that
     * filter out, and its placeholder is then not bound.
     */
    private ArrayList<Stop> getAllStopsForRoute(boolean hasDispatchCards, Date drivingDate, long routeControlId, long customerId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Stop> ret = new ArrayList<Stop>();

        try {
            String sqlStatement
                    = "SELECT MAX(s.stopnumber), "
                    + "       rc.routecontrol_id, "
                    + "       r.routenumber, "
                    + "       r.description, "
                    + "       s.customer_link_id, "
                    + "       c.customernumber, "
                    + "       c.name, "
                    + "       s.deliverypoint_id \n"
                    + (hasDispatchCards ? "       , coalesce(rs.soiltickets, 0) \n" : "")
                    + "FROM routecontrol rc join ROUTE r on r.route_id = rc.route_id \n"
                    + "     , STOP s LEFT OUTER JOIN routestop rs ON rs.routestop_id = s.routestop_id \n"
                    + "     , customer c \n"
                    + "WHERE s.routecontrol_id = rc.routecontrol_id\n"
                    + "      AND rc.drivingdate = ? \n"
                    + (routeControlId > 0 ? "      AND rc.routecontrol_id = ? \n" : "")
                    + "      AND s.status IN (?, ?) \n"
                    + "      AND s.customer_link_id = c.customer_id \n"
                    + (customerId > 0 ? "      AND s.customer_link_id = ? \n" : "")
                    + "group by rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, c.customernumber, c.name, s.deliverypoint_id \n"
                    + (hasDispatchCards ? "       , coalesce(rs.soiltickets, 0) \n" : "")
                    + "ORDER BY rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, s.deliverypoint_id ASC NULLS FIRST ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setDate(idx++, drivingDate);
            if (routeControlId > 0) {
                stmt.setLong(idx++, routeControlId);
            }
            // stop statuses
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 3);
            if (customerId > 0) {
                stmt.setLong(idx++, customerId);
            }

            // prevCustId and delpointWasNull rely on the ORDER BY in the query: rows of one
            // customer are adjacent and a null delivery point sorts first (NULLS FIRST).
            long prevCustId = -1;
            boolean delpointWasNull = false;
            rs = stmt.executeQuery();
            Stop s = null;
            while (rs.next()) {
                s = new Stop();
                idx = 1;
                s.setStopNumber(rs.getInt(idx++));
                s.setRouteControl(new RouteControl(rs.getLong(idx++)));
                s.getRouteControl().setRoute(new Route());
                s.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
                s.getRouteControl().getRoute().setDescription(rs.getString(idx++));
                s.setCustomer(new Customer(rs.getLong(idx++)));
                // A stop with no delivery point covers the whole customer on that route. For a
                // customer with rows [null, 12, 15], only the null row is kept. With [12, null]
                // both are kept, but NULLS FIRST prevents that order.
                if (prevCustId == s.getCustomer().getID() && delpointWasNull) {
                    // skip further rows of a customer once a row without delivery point was seen
                    continue;
                }
                prevCustId = s.getCustomer().getID();
                s.getCustomer().setNumber(rs.getLong(idx++));
                s.getCustomer().setName(rs.getString(idx++));
                s.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
                // wasNull refers to the delivery point column just read; getLong returns 0 for
                // null, so the placeholder object is replaced by null.
                if (rs.wasNull()) {
                    s.setDeliveryPoint(null);
                    delpointWasNull = true;
                } else {
                    delpointWasNull = false;
                }
                if (hasDispatchCards) {
                    s.setNoOfBagsToSort(rs.getInt(idx++));
                }
                ret.add(s);
            }

        } catch (Exception e) {
            // Any failure, including mapping errors, yields null instead of a partial list.
            ret = null;
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ret;

    }

    /**
     * Reads columns strictly by position in the order of the main query; each optional column is
     * read only when its matching SQL fragment was added.
     */
    private ArrayList<DeliveryScan> mapResultSetToDeliveryScan(ResultSet rs, boolean hasDispatchCards, long processingBusinessUnitId,
            boolean perProduct, Language language, String sqlTotalNotDelivered, String sqlNotDeliveredCOG) throws SQLException, ServerArchipelException {
        ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
        DeliveryScan ds = null;
        while (rs.next()) {
            long id = -1;
            int idx = 1;
            ds = new DeliveryScan(id);
            ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitId));
            id = rs.getLong(idx++);
            DistributionPointLink dpl = new DistributionPointLink(id);
            dpl.setDistributionPointNumber(rs.getLong(idx++));
            dpl.setDescription(rs.getString(idx++));
            ds.setDistributionPointLink(dpl);
            DepartmentLink dl = new DepartmentLink(-1);
            dl.setDepartmentNumber(rs.getLong(idx++));
            dl.setDescription(rs.getString(idx++));
            dpl.setDepartmentLink(dl);
            ds.setDepartmentLink(dl);
            id = rs.getLong(idx++);
            DeliveryPointLink dlp = new DeliveryPointLink(id);
            dlp.setCode(rs.getString(idx++));
            dlp.setDescription(rs.getString(idx++));
            ds.setDeliveryPointLink(dlp);
            // The stop number column is stored through setDelNotAdjustment.
            ds.setDelNotAdjustment(rs.getInt(idx++));
            id = rs.getLong(idx++);
            RouteControl rc = new RouteControl(id);
            id = rs.getLong(idx++);
            Route r = new Route(id);
            r.setRouteNumber(rs.getInt(idx++));
            r.setDescription(rs.getString(idx++));
            rc.setRoute(r);
            ds.setRouteControl(rc);
            id = rs.getLong(idx++);
            CustomerLink cl = new CustomerLink(id);
            cl.setCustomerNumber(rs.getLong(idx++));
            cl.setName(rs.getString(idx++));
            // sDelPoint is selected as nvl(deliverypoint_id, 0), so it reaches Java as 0, not
            // null, and the -1 branch applies only if the column is null anyway.
            id = rs.getLong(idx++);
            if (!rs.wasNull()) {
                cl.setSystemUserID(id);
            } else {
                cl.setSystemUserID(-1);
            }
            ds.setCustomerLink(cl);
            if (hasDispatchCards) {
                ds.setNumberOfDispatchCards(rs.getInt(idx++));
            }
            ds.setTotalNumberOfPieces(rs.getInt(idx++));
            // Reading depends on the fragment being non-null; a non-null but empty fragment would
            // shift every later column by one.
            if (sqlTotalNotDelivered != null) {
                ds.setTotalNotDelivered(rs.getInt(idx++));
            }
            if (sqlNotDeliveredCOG != null) {
                ds.setTotalNotDeliveredCOG(rs.getInt(idx++));
            }

            if (perProduct) {
                id = rs.getLong(idx++);
                ProductLink prodLink = new ProductLink(id);
                prodLink.setCode(rs.getString(idx++));
                prodLink.setAllDescriptions(language, rs.getString(idx++));
                ds.setProductLink(prodLink);
            }
            ret.add(ds);
        }
        return ret;

    }

    /**
     * Variant that takes the route, customer, delivery point and bag count from a given Stop and
     * reads only the scan-side columns from rs, starting with the distribution point.
     */
    private ArrayList<DeliveryScan> mapResultSetToDeliveryScan(ResultSet rs, Stop stop, boolean hasDispatchCards, String sqlTotalNotDelivered, String sqlNotDeliveredCOG, long processingBusinessUnitId,
            boolean perProduct, Language language) throws SQLException, ServerArchipelException {
        ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
        DeliveryScan ds = null;

        while (rs.next()) {
            long id = -1;
            ds = new DeliveryScan();
            ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitId));
            //part of stop
            ds.setRouteControl(stop.getRouteControl());
            ds.setDelNotAdjustment(stop.getStopNumber());
            ds.setCustomerLink(new CustomerLink(stop.getCustomer().getID()));
            ds.getCustomerLink().setCustomerNumber(stop.getCustomer().getNumber());
            ds.getCustomerLink().setName(stop.getCustomer().getName());
            // A stop without a delivery point is marked with -1 so it can be told apart from a
            // real delivery point id.
            if (stop.getDeliveryPoint() == null) {
                ds.getCustomerLink().setSystemUserID(-1);
            } else {
                ds.getCustomerLink().setSystemUserID(stop.getDeliveryPoint().getID());
            }
            if (hasDispatchCards) {
                ds.setNumberOfDispatchCards(stop.getNoOfBagsToSort());
            }
            int idx = 1;
            id = rs.getLong(idx++);
            DistributionPointLink dpl = new DistributionPointLink(id);
            ds.setDistributionPointLink(dpl);
            DistributionPoint dp = new DistributionPoint(id);
            dp.setDistributionPointNumber(rs.getLong(idx++));
            dp.setDescription(rs.getString(idx++));
            dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
            dpl.setDescription(dp.getDescription());
            Department d = new Department();
            d.setNumber(rs.getLong(idx++));
            d.setDescription(rs.getString(idx++));
            dp.setDepartment(d);
            // The Department is new and never gets an id from rs, so the link carries whatever id
            // a fresh Department holds.
            DepartmentLink dl = new DepartmentLink(d.getID());
            dl.setDepartmentNumber(d.getNumber());
            dl.setDescription(d.getDescription());
            dpl.setDepartmentLink(dl);
            id = rs.getLong(idx++);
            ds.setDeliveryPointLink(new DeliveryPointLink(id));
            DeliveryPoint dlp = new DeliveryPoint(id);
            dlp.setCode(rs.getString(idx++));
            dlp.setDescription(rs.getString(idx++));
            ds.getDeliveryPointLink().setCode(dlp.getCode());
            ds.getDeliveryPointLink().setDescription(dlp.getDescription());
            ds.setTotalNumberOfPieces(rs.getInt(idx++));
            // Here blank fragments also count as absent, unlike the first mapper, so a
            // whitespace-only fragment adds no column read.
            if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim())) {
                ds.setTotalNotDelivered(rs.getInt(idx++));
            }
            if (sqlNotDeliveredCOG != null && !"".equalsIgnoreCase(sqlNotDeliveredCOG.trim())) {
                ds.setTotalNotDeliveredCOG(rs.getInt(idx++));
            }
            if (perProduct) {
                ProductLink prodLink = new ProductLink(rs.getLong(idx++));
                prodLink.setCode(rs.getString(idx++));
                prodLink.setAllDescriptions(language, rs.getString(idx++));
                ds.setProductLink(prodLink);
            }
            ret.add(ds);
        }

        return ret;
    }

}
