package obvatia.dal.garment;

import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Address;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

    @Override
    public ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean serviceEmblems, boolean fromWorkOrder) throws ServerArchipelException {
        String sqlStatement;
        ArrayList<StockRoom> stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList<StockRoom>();
            sqlStatement = " select distinct st.stockroom_id, st.code, st.name,st.usegradecategorydefect ";
            if (bu != null) {
                sqlStatement = sqlStatement + ", sbu.priority ";
            }
            // Column order here must match the read order in the loop below: optional priority
            // after usegradecategorydefect, then the picking flags, legal entity, delivery
            // address, and the managing BU id, BU code and plant code only when fromWorkOrder is
            // set.
            sqlStatement = sqlStatement + " ,st.registerpickingfromstock,  st.registerpickingforworkorder,  st.registerpickingforgeneralpool,  st.registerpickingforcustomerpool,  st.registerpickingforsalesnote,  st.registerpickingforstockdeliver, st.backordersinavailablecalc,  st.registerpickingformounting, st.legalentity_id, st.deliveryaddress_id " + (fromWorkOrder ? ", bu.businessunit_id , bu.code, pl.code" : "");
            sqlStatement = sqlStatement + " from stockroom st, stockroomsservicingbu sbu " + (fromWorkOrder ? ", businessunit bu, plant pl" : "") + " where st.stockroom_id = sbu.stockroom_id  ";
            if (bu != null) {
                sqlStatement = sqlStatement + "       and sbu.businessunit_id = ? ";
            }
            if (serviceEmblems) {
                sqlStatement = sqlStatement + " and st.serviceemblem = 'Y' ";
            }
            if (fromWorkOrder) {
                sqlStatement = sqlStatement + " and st.managedbybu_id = bu.businessunit_id and bu.plant_id = pl.plant_id";
            }
            stmt = con.prepareStatement(sqlStatement);
            if (bu != null) {
                stmt.setLong(1, bu.getID());
            }
            StockRoom sr;
            rs = stmt.executeQuery();
            int idx;
            long id;
            while (rs.next()) {
                // The read index restarts at 1 for every row and advances past the priority column
                // only when bu was given, so the positions stay aligned with the columns selected
                // above.
                idx = 1;
                sr = new StockRoom(rs.getLong(idx++));
                sr.setCode(rs.getString(idx++));
                sr.setName(rs.getString(idx++));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(idx++)));
                if (bu != null) {
                    sr.setPriorityPerBu(rs.getInt(idx++));
                }
                // These flags are compared with equals on the column value, so a NULL in any
                // picking column throws and the whole call ends in the catch, returning null
                // instead of a partial list.
                sr.setRegisterPickingFromStock(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForWorkorder(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForGeneralPool(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForCustomerPool(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForSalesNote(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForStockDeliver(rs.getString(idx++).equals("Y"));
                sr.setBackOrdersInAvailableCalc(rs.getInt(idx++));
                sr.setRegisterPickingForMounting(rs.getString(idx++).equals("Y"));
                id = rs.getLong(idx++);
                // A legal entity id of 0 (also what getLong yields for SQL NULL) means no legal
                // entity, so the stock room gets null rather than an entity loaded for id 0.
                if (id > 0) {
                    LegalEntity le = new LegalEntity(id);
                    genericLoad(le);
                    sr.setLegalEntity(le);
                } else {
                    sr.setLegalEntity(null);
                }
                // Unlike the legal entity, the delivery address is built and loaded for every row,
                // including when the column holds 0 or NULL.
                Address deliveryAddress = new Address(rs.getLong(idx++));
                this.genericLoadInfo(deliveryAddress);
                sr.setDeliveryAddress(deliveryAddress);
                if (fromWorkOrder) {
                    // When fromWorkOrder is set, the extra tables are joined through
                    // st.managedbybu_id, so this is the managing business unit with only its id,
                    // code and plant code filled in.
                    BusinessUnit buLocal = new BusinessUnit(rs.getLong(idx++));
                    buLocal.setCode(rs.getString(idx++));
                    Plant pl = new Plant();
                    pl.setCode(rs.getString(idx++));
                    buLocal.setPlant(pl);
                    sr.setManagedByBU(buLocal);
                }
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            // Any failure, including SQL errors, is passed to the handler and the caller gets
            // null, not an empty list; callers must tell the two apart.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }


    @Override
    public StockRoom getStockRoomWithHigherPriorityForWOL(long buID, long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select distinct st.stockroom_id, st.code, st.name, sbu.priority,st.usegradecategorydefect \n"
                    + "   from stockroom st, stockroomsservicingbu sbu, workorderlinereservation wolr,\n"
                    + "   stockreservationpergrade srpg, stockdefinitionperitem sdpi  \n"
                    + "   where st.stockroom_id = sbu.stockroom_id  and \n"
                    + "         sbu.businessunit_id = ? and wolr.workorderline_id = ? and\n"
                    + "         wolr.stockreservationpergrade_id = srpg.stockreservationpergrade_id and\n"
                    + "         srpg.stockdefinitionperitem_id = sdpi.stockdefinitionperitem_id and\n"
                    + "         wolr.stocktype = ? and\n"
                    + "         sdpi.stockroom_id = st.stockroom_id \n"
                    + "    order by sbu.priority desc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, buID);
            stmt.setLong(2, workOrderLineID);
            // Only reservations with stock type 1 are considered.
            stmt.setInt(3, 1);
            StockRoom sr;
            rs = stmt.executeQuery();
            // Rows are ordered by sbu.priority descending, so only the first row, the
            // highest-priority stock room, is used; null means no stock room serving this BU has a
            // matching reservation for the work order line.
            if (!rs.next()) {
                return null;
            } else {
                // Column 4 (priority) is selected only for the ordering and is not copied onto the
                // result.
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(5)));
            }
            return sr;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException {
        // A null business unit selects the query that filters only on the user's group, not on a
        // servicing BU.
        return getAllStockRoomsServicedByUserGroupForCombo(userID, null);
    }

    @Override
    public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID, BusinessUnit bu) throws ServerArchipelException {
        String sqlStatement;
        ArrayList stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList();
            // Without a BU, stock rooms are limited to those managed by a business unit in the
            // user's group; with a BU, they must also service that BU, and the parameter order
            // changes to BU id first, then user id.
            if (bu == null) {
                sqlStatement = " select distinct st.stockroom_id, st.code, st.name, st.managedbybu_id,st.usegradecategorydefect  from stockroom st "
                        + "  where st.managedbybu_id in "
                        + " (select b.businessunit_id from businessunitsperusergroup b, "
                        + " usergroup u, systemuser s where b.usergroup_id = s.usergroup_id and "
                        + " s.usergroup_id = u.usergroup_id  and s.systemuser_id = ?) ";
            } else {
                sqlStatement = " select distinct st.stockroom_id, st.code, st.name, st.managedbybu_id,st.usegradecategorydefect  from stockroom st "
                        + " , stockroomsservicingbu sbu "
                        + " where st.stockroom_id = sbu.stockroom_id and "
                        + "  sbu.businessunit_id = ? "
                        + " and  st.managedbybu_id in "
                        + " (select b.businessunit_id from businessunitsperusergroup b, "
                        + " usergroup u, systemuser s where b.usergroup_id = s.usergroup_id and "
                        + " s.usergroup_id = u.usergroup_id  and s.systemuser_id = ?) ";
            }
            stmt = con.prepareStatement(sqlStatement);
            if (bu == null) {
                stmt.setLong(1, userID);
            } else {
                stmt.setLong(1, bu.getID());
                stmt.setLong(2, userID);
            }
            StockRoom sr;
            rs = stmt.executeQuery();
            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                sr.setManagedByBU(new BusinessUnit(rs.getLong(4)));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(5)));
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlantCode, String toPlantCode, long userID) throws ServerArchipelException {
        String sqlStatement;
        ArrayList stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList();
            sqlStatement = " select distinct st.stockroom_id,\n"
                    + "                st.code,\n"
                    + "                st.name,\n"
                    + "                st.managedbybu_id,\n"
                    + "                st.usegradecategorydefect\n"
                    + "  from stockroomsservicingbu s, stockroom st\n"
                    + " where s.stockroom_id = st.stockroom_id\n"
                    + "   and s.businessunit_id in\n"
                    + "       (select b.businessunit_id\n"
                    + "          from businessunitsperusergroup b,\n"
                    + "               businessunit              bu,\n"
                    + "               usergroup                 u,\n"
                    + "               systemuser                s\n"
                    + "         where b.usergroup_id = s.usergroup_id\n"
                    + "           and s.usergroup_id = u.usergroup_id\n"
                    + "           and bu.businessunit_id = b.businessunit_id\n"
                    + "           and bu.plant_id in (select pl.plant_id from plant pl where pl.code between ? and ? )\n"
                    + "           and s.systemuser_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setString(idx++, fromPlantCode);
            stmt.setString(idx++, toPlantCode);
            stmt.setLong(idx++, userID);

            StockRoom sr;
            rs = stmt.executeQuery();
            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                sr.setManagedByBU(new BusinessUnit(rs.getLong(4)));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(5)));
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException {
        String sqlStatement;
        ArrayList stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList();
            sqlStatement = " select distinct st.stockroom_id, st.code, st.name\n"
                    + "  from stockroom st, stockroomsservicingbu sbu\n"
                    + " where st.stockroom_id = sbu.stockroom_id\n";
            if (plant != null) {
                sqlStatement = sqlStatement + "and sbu.businessunit_id in\n"
                        + "       (select bu.businessunit_id\n"
                        + "          from businessunit bu, plant p\n"
                        + "         where p.plant_id = bu.plant_id\n"
                        + "           and p.plant_id = ?) ";
            }
            switch (typeOfMerchandise) {
                case 1:
                    // Each fragment starts with "and" and relies on the preceding where clause
                    // ending in a newline or a space.
                    sqlStatement = sqlStatement + "and st.servicenongarment = 'Y'";
                    break;
                case 2:
                    sqlStatement = sqlStatement + "and st.servicegarment = 'Y'";
                    break;
                case 3:
                    sqlStatement = sqlStatement + "and (st.servicenongarment = 'Y' or st.servicegarment = 'Y')";
                    break;
                case 4:
                    sqlStatement = sqlStatement + "and st.serviceemblem = 'Y'";
                    break;
                case 5:
                    sqlStatement = sqlStatement + "and (st.servicenongarment = 'Y' or st.servicegarment = 'Y')";
                    break;
                default:
                    break;
            }
            stmt = con.prepareStatement(sqlStatement);
            if (plant != null) {
                stmt.setLong(1, plant.getID());
            }
            StockRoom sr;
            rs = stmt.executeQuery();
            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockRoomID) throws ServerArchipelException {
        String sqlStatement;
        ArrayList stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList();
            sqlStatement = "select distinct st.stockroom_id, st.code, st.name,st.usegradecategorydefect \n"
                    + " from stockroom st \n"
                    + " where st.managedbybu_id in \n"
                    + "           (select distinct sbu.businessunit_id from stockroomsservicingbu sbu where sbu.stockroom_id = ?) \n"
                    + "    and st.managedbybu_id in \n"
                    + "       (select b.businessunit_id from businessunitsperusergroup b, usergroup u, systemuser s \n"
                    + "        where b.usergroup_id = s.usergroup_id and s.usergroup_id = u.usergroup_id and s.systemuser_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, userID);
            StockRoom sr;
            rs = stmt.executeQuery();
            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(4)));
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public long getActualStockPerStandardLocation(long stockRoomLocationID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException {
        String sqlStatement;
        // Results are cached per transaction in cache 4 under a key built from all four arguments,
        // e.g. location 12, product 7, not customer-owned, customer 0 gives "#12#7#false#0".
        Object cacheKey = null;
        try {
            cacheKey = "#" + stockRoomLocationID + "#" + productID + "#" + customerOwned + "#" + customerID;
            if (Transaction.isCaching()) {
                if (AppServer.getCurrentTransaction().getCacheManager().getCache(4).isCached(cacheKey)) {
                    Long actualStockFromCache = (Long) AppServer.getCurrentTransaction().getCacheManager().getCache(4).get(cacheKey);
                    return ABSUtil.toLong(actualStockFromCache, 0L);
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly(ex.toString());
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The list is created and discarded.
        new ArrayList();
        long actualStock = 0;
        boolean storeNonUnique = false;
        try {

            storeNonUnique = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");

            // without per-location storage the non-unique quantity is kept on the reservation per grade
            String extraColumn = !storeNonUnique ? "b.qtynonunique" : "c.qtynonunique";
            // When both productID and customerID are 0 or less, the item and reservation tables
            // are left out and the sum covers every quantity on the location; the non-unique
            // column then comes from c when per-location storage is on, and from b otherwise,
            // which refers to a table absent from the from clause.
            sqlStatement = "select sum(c.qtyunique + c.qtyuniquewithmodifications + " + extraColumn + ") from "
                    + (productID <= 0 && customerID <= 0 ? "" : "stockdefinitionperitem a, stockreservationpergrade b,")
                    + " stockquantity c, stockroomlocation d where c.stockroomlocation_id = d.stockroomlocation_id and d.stockroomlocation_id = ? "
                    + (productID <= 0 && customerID <= 0 ? "" : "and a.stockroom_id = d.stockroom_id and a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and b.stockreservationpergrade_id = c.stockreservationpergrade_id ");
            if (productID > 0) {
                sqlStatement += "and a.product_id = ? ";
            }
            if (customerID > 0) {
                sqlStatement += " and a.customer_id = ? ";
                // The customer-owned flag is only applied when a customer id is given; with
                // customerID 0 it has no effect on the query, though it still takes part in the
                // cache key.
                if (customerOwned) {
                    sqlStatement += " and a.customerowned = 'Y' ";
                } else {
                    sqlStatement += " and a.customerowned = 'N' ";
                }
            }
            // Parameters are bound in the order the placeholders were appended: location, then
            // product if positive, then customer if positive.
            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            stmt.setLong(i++, stockRoomLocationID);
            if (productID > 0) {
                stmt.setLong(i++, productID);
            }
            if (customerID > 0) {
                stmt.setLong(i++, customerID);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                // SUM over no rows returns NULL, which getLong reads as 0, so an empty location
                // reports 0 stock.
                actualStock = rs.getLong(1);
            }
        } catch (Exception e) {
            // On a database error the exception is handled but not returned as a failure; 0 is
            // still cached and returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        try {
            if (Transaction.isCaching()) {
                // The value is cached even when the query failed, so later calls in the same
                // transaction see that 0.
                AppServer.getCurrentTransaction().getCacheManager().getCache(4).addToCache(cacheKey, actualStock);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly(ex.toString());
        }

        return actualStock;
    }

    @Override
    public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
        boolean customerrelated;
        boolean customerowned;
        boolean laundryowned;
        boolean general;
        String sqlStatement;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        new ArrayList();
        try {
            laundryowned = false;
            customerrelated = false;
            customerowned = false;
            general = false;

            // eigen voorraad
            sqlStatement = "select a.stockroom_id from stockdefinitionperitem a, stockreservationpergrade b, stockquantity c, stockroomlocation d where a.stockroom_id = d.stockroom_id and d.stockroomlocation_id = ? and a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = d.stockroomlocation_id and a.customerowned = 'N' and nvl(a.customer_id, 0) = 0 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                laundryowned = true;
            }
            // The result set and statement are closed before being reused; the finally block only
            // closes the last pair.
            rs.close();
            stmt.close();

            // klant voorraad
            sqlStatement = "select a.customer_id from stockdefinitionperitem a, stockreservationpergrade b, stockquantity c, stockroomlocation d where a.stockroom_id = d.stockroom_id and d.stockroomlocation_id = ? and a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = d.stockroomlocation_id and a.customerowned = 'N' and a.customer_id is not null ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            long customerID = 0;
            while (rs.next()) {
                customerrelated = true;
                // A second, different customer id makes the location general and stops the scan;
                // repeated rows for the same customer are allowed.
                if (customerID > 0 && customerID != rs.getLong(1)) {
                    general = true;
                    break;
                } else {
                    customerID = rs.getLong(1);
                }
            }
            rs.close();
            stmt.close();

            // klant eigendom
            sqlStatement = "select a.customer_id from stockdefinitionperitem a, stockreservationpergrade b, stockquantity c, stockroomlocation d where a.stockroom_id = d.stockroom_id and d.stockroomlocation_id = ? and a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = d.stockroomlocation_id and a.customerowned = 'Y' and a.customer_id is not null ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            long customerID2 = 0;
            while (rs.next()) {
                customerowned = true;
                if (customerID2 > 0 && customerID2 != rs.getLong(1)) {
                    general = true;
                    break;
                } else {
                    customerID2 = rs.getLong(1);
                }
            }

            // Any two of the three categories on one location also count as general.
            general = general || (laundryowned && customerrelated) || (laundryowned && customerowned) || (customerrelated && customerowned);
            if (general) {
                return "";
            }
            if (laundryowned) {
                return "";
            }
            if (customerrelated) {
                return "N" + String.valueOf(customerID);
            }
            if (customerowned) {
                return "Y" + String.valueOf(customerID2);
            }

            return "E";

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return "E";
    }

}
