package obvatia.dal.customer;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {
    private IPDStandardDeliveryLine pdStandardDeliveryHistory;
    private IPDDepartment pdDepartment;
    private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

    @Override
    public void loadDetailsForConsumptionPoint(PersistentObject obj, long customerID) throws ServerArchipelException {
        StandardDelivery standardDelivery = (StandardDelivery) obj;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        try {
            sqlStatement = "select sd.deliversterile,\n" +
                    "       sd.plantdepartment_id,\n" +
                    "       sd.cleanreturn,\n" +
                    "       sd.transportarticle_id,\n" +
                    "       sd.generatezerolines,\n" +
                    "       sd.numberoftransportarticles,\n" +
                    "       sd.distributionpoint_id,\n" +
                    "       sd.lastpackingdate,\n" +
                    "       sd.correctshortages,\n" +
                    "       sd.correctoverdeliveries,\n" +
                    "       sd.truckloadposition,\n" +
                    "       sd.systemuser_id,\n" +
                    "       sd.timestamp,\n" +
                    "       sd.weighingcategory_id,\n" +
                    "       dist.distributionpointnumber,\n" +
                    "       dist.description,\n" +
                    "       dist.department_id,\n" +
                    "       dist.deliverypoint_id,\n" +
                    "       dist.active,\n" +
                    "       dep.departmentnumber,\n" +
                    "       dep.description,\n" +
                    "       dep.active,\n" +
                    "       dep.bulkdeliveriesdept,\n" +
                    "       dep.excludefrombulkdelivery,\n" +
                    "       dep.customer_id,\n" +
                    "       cu.customernumber,\n" +
					"       pldep.plantdepartment_id,\n" +
					"       pldep.code,\n" +
					"       pldep.description,\n" +
                    "       dp.code,\n" +
                    "       dp.description,\n" +
                    "       dp.active,\n" +
                    "       dp.deliveryaddress_id,\n" +
                    "       adr.street,\n" +
                    "       adr.zipcode,\n" +
                    "       adr.city, \n" +
                    "       sd.allowrecalcplanneddata, \n" +
                    "       sd.recalculateMinStockQty, \n" +
                    "       sd.recalculateStdDeliveryQty, \n" +
                    "       sd.consumptionDays, \n" +
                    "       sd.combinedtransportationnr," +
                    "       DIST.COSTCENTER_ID, \n" +
                    "       CC.CODE,\n" +
                    "       CC.DESCRIPTION,\n" +
                    "       CCG.COSTCENTERGROUP_ID,\n" +
                    "       CCG.CODE,\n" +
                    "       CCG.DESCRIPTION, " +
                    "sd.linenreduction, " +
                    "sd.maxdaysbeforetogenpackn " +
                    "  from STANDARDDELIVERY sd\n" +
                    "  join DISTRIBUTIONPOINT dist on sd.distributionpoint_id =\n" +
                    "                                 dist.distributionpoint_id\n" +
                    "  join DELIVERYPOINT dp on dist.deliverypoint_id = dp.deliverypoint_id\n" +
                    "  join ADDRESS adr on dp.deliveryaddress_id = adr.address_id\n" +
                    "  join DEPARTMENT dep on dist.department_id = dep.department_id\n" +
                    "  join CUSTOMER cu on dep.customer_id = cu.customer_id\n" +
					"  left outer join PLANTDEPARTMENT pldep on dep.plantdepartment_id =\n" +
					"                                           pldep.plantdepartment_id\n" +
                    "  join COSTCENTER CC on DIST.COSTCENTER_ID = CC.COSTCENTER_ID \n" +
                    "  left outer join COSTCENTERGROUP CCG on CCG.COSTCENTERGROUP_ID = CC.COSTCENTERGROUP_ID \n" +
                    " where standarddelivery_id = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, standardDelivery.getID());
            rs = stmt.executeQuery();
            // An unknown standard delivery id produces no row and is reported as a no-data-found
            // SQLException, which the catch block hands to the exception handler.
            if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            // Columns are read strictly by position, so idx must advance once per selected column
            // in the same order as the select list; adding, removing or reordering a column shifts
            // every later read.
            int idx = 1;
            // The Y/N flag columns are read with equals on the fetched string, so a null value in
            // these columns would throw; the columns read with "Y".equals further down treat null
            // as false.
            standardDelivery.setDeliverSterile(rs.getString(idx++).equals("Y"));
            // The standard delivery's own plant department is optional, so wasNull decides between
            // null and a fully loaded PlantDepartment.
            long id = rs.getLong(idx++);
            if (rs.wasNull()) {
                standardDelivery.setPlantDepartment(null);
            } else {
				PlantDepartment pd = new PlantDepartment(id);
				genericLoad(pd);
                standardDelivery.setPlantDepartment(pd);
            }
            standardDelivery.setCleanReturn(rs.getString(idx++).equals("Y"));
            standardDelivery.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
            genericLoadInfo(standardDelivery.getTransportArticle());
            standardDelivery.setGeneratingZeroLines(rs.getString(idx++).equals("Y"));
            standardDelivery.setNumberOfTransportArticles(rs.getByte(idx++));
            standardDelivery.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
            standardDelivery.setLastPackingDate(rs.getDate(idx++));
            standardDelivery.setCorrectShortages(rs.getString(idx++).equals("Y"));
            standardDelivery.setCorrectOverDeliveries(rs.getString(idx++).equals("Y"));
            standardDelivery.setTruckLoadPosition(rs.getString(idx++));
            standardDelivery.setSystemUserID(rs.getLong(idx++));
            standardDelivery.setTimestamp(rs.getTimestamp(idx++));
            id = rs.getLong(idx++);
            if (rs.wasNull()) {
                standardDelivery.setWeighingCategory(null);
            } else {
                standardDelivery.setWeighingCategory(new WeighingCategory(id));
                genericLoadInfo(standardDelivery.getWeighingCategory());
            }
            standardDelivery.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
            standardDelivery.getDistributionPoint().setDescription(rs.getString(idx++));
            standardDelivery.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().setActive("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
            standardDelivery.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDepartment().setActive("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().setBulkDeliveries("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().setExcludeFromBulkDelivery("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(idx++));
			// This plant department comes from the left outer join, so it can hold id 0 with null
			// code and description when the department has none; unlike the standard delivery's
			// own plant department, it is never set to null here.
			standardDelivery.getDistributionPoint().getDepartment().setPlantDepartment(new PlantDepartment(rs.getLong(idx++)));
			standardDelivery.getDistributionPoint().getDepartment().getPlantDepartment().setCode(rs.getString(idx++));
			standardDelivery.getDistributionPoint()
                    .getDepartment().getPlantDepartment().setDescription(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().setCode(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().setDescription(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().setActive("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDeliveryPoint().setDeliveryAddress(new Address(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().getDeliveryAddress().setZipCodeNotNull(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));
            standardDelivery.setAllowRecalcPlannedData(rs.getInt(idx++));
            standardDelivery.setRecalculateMinStockQty("Y".equals(rs.getString(idx++)));
            standardDelivery.setRecalculateStdDeliveryQty("Y".equals(rs.getString(idx++)));
            standardDelivery.setConsumptionDays(rs.getInt(idx++));
            // A null combined transportation number is stored as -999, so callers can tell "not
            // set" apart from a real number such as 0.
            int nr = rs.getInt(idx++);
            if (rs.wasNull())
                standardDelivery.setCombinedTransportationNr(-999);
            else standardDelivery.setCombinedTransportationNr(nr);
            standardDelivery.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().getCostCenter().setCode(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getCostCenter().setDescription(rs.getString(idx++));
            // The cost center group comes from a left outer join and may be absent; on null the
            // group code and description columns are skipped so idx still lines up with
            // linenreduction.
            long costCenterGroupId = rs.getLong(idx++);
            if (rs.wasNull()) {
                standardDelivery.getDistributionPoint().getCostCenter().setCostCenterGroup(null);
                // skip the cost center group code and description columns
                idx++;
                idx++;
            } else {
                standardDelivery.getDistributionPoint().getCostCenter().setCostCenterGroup(new CostCenterGroup(costCenterGroupId));
                standardDelivery.getDistributionPoint().getCostCenter().getCostCenterGroup().setCode(rs.getString(idx++));
                standardDelivery.getDistributionPoint().getCostCenter().getCostCenterGroup().setDescription(rs.getString(idx++));
            }

            standardDelivery.setLinenReduction(rs.getInt(idx++));
            standardDelivery.setMaxDaysBeforeToGenPackN(rs.getInt(idx++));

            DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
            sdlLoadDTO.setId(standardDelivery.getID());
            sdlLoadDTO.setLoadAditional(true);
            // Lines are loaded with their additional data, because the loops below read the
            // delivery scheme, product list ids and active/inactive dates of each line.
            standardDelivery.setAllStandardDeliveryHistories(pdStandardDeliveryHistory.loadAll(sdlLoadDTO));
            standardDelivery.getDistributionPoint().getDepartment().setAllDeliveryDays(pdDepartment.loadDeliveryDays(standardDelivery.getDistributionPoint().getDepartment().getID()));

            if (ServerMgr.getInstance().getDatabaseCode().equals("SHL") && standardDelivery.getWeighingCategory() != null) {
                genericLoadInfo(standardDelivery.getWeighingCategory());
            }
            // Today and first January of this year are fixed once, so every line is evaluated
            // against the same reference date.
            Date currentDate = new Date(System.currentTimeMillis());
            int year = ABSUtil.getYearNumber(currentDate);
            // Months appear to be zero based here, as with java.util.Calendar, so month 0 with day
            // 1 is meant as first January.
            Date firstJanuary = ABSUtil.getDateFromYearMonthDay(year, 0, 1);

            // Empty or absent line lists skip the per-line enrichment entirely.
            if (standardDelivery.getAllStandardDeliveryHistories() != null && standardDelivery.getAllStandardDeliveryHistories().size() > 0) {
                StandardDeliveryLine sdl = null;
                long prevPLPC_ID = -1;
                ProductListPerCustomer plpc = null;
				// delivery schemes already loaded, keyed by customer id and delivery scheme id
				Map<Pair<Long,Long>,CustomerDeliverySchemePerWeek> cdswCache = new HashMap<>();
				Iterator it = standardDelivery.getAllStandardDeliveryHistories().iterator();
				while(it.hasNext())
                {
                    sdl = (StandardDeliveryLine) it.next();
                    // BDE enriches only lines with a product list and an inactive date on or after
                    // today; other lines are left as loaded.
                    if (ServerMgr.getInstance().getDatabaseCode().equals("BDE")) {
                        if (sdl.getProductListPerCustomerID() > 0 && ABSUtil.compareSQLDates(sdl.getDateInactive(), currentDate) >= 0) {
                            // Consecutive lines with the same product list reuse the previous one,
                            // except when it has a rent price frequency, because prices then
                            // depend on each line's own delivery scheme frequency.
                            if (prevPLPC_ID != -1 && prevPLPC_ID == sdl.getProductListPerCustomerID()) {
                                if (plpc.isRentPriceFrequency()) {
                                    plpc = fillProductListPerCustomerBDE(sdl, currentDate);
                                    sdl.setProductListPerCustomer(plpc);
                                } else {
                                    sdl.setProductListPerCustomer(plpc);
                                }
                            } else {
                                // prevPLPC_ID starts at -1, so the first qualifying line always
                                // loads its product list.
                                plpc = fillProductListPerCustomerBDE(sdl, currentDate);
                                sdl.setProductListPerCustomer(plpc);
                                prevPLPC_ID = sdl.getProductListPerCustomerID();
                            }
                            // The product list must be set on the line before this call, because
                            // the scheme lookup takes the customer from it.
                            if (sdl.getDeliveryScheme() != null) {
                                sdl.setDeliveryScheme(fillCustomerDeliverySchemePerWeekBDE(sdl, standardDelivery.getDistributionPoint().getDeliveryPoint().getID()));
                            }

                            // Checked again because the filtered scheme replaces the original, and
                            // the next delivery date needs a scheme.
                            if (sdl.getDeliveryScheme() != null) {
                                // Counting starts from today or from the line's active date,
                                // whichever is later, so a line that becomes active in the future
                                // is not given a delivery date before it starts.
                                Date dateCons = currentDate.after(sdl.getDateActive()) ? currentDate : sdl.getDateActive();
                                sdl.setNextDeliveryDate(deliverySchemeProcedures.getNextDeliveryDate(dateCons, sdl.getDeliveryScheme(), sdl, true, plpc.getCustomer().getID(), true, true));
                            }
                            sdl.setNoShifts(calculateVisitScheme(sdl, standardDelivery.getDistributionPoint(), firstJanuary));
                            // The total number of shifts starts out equal to the number of shifts
                            // from the visit scheme.
                            sdl.setTotalNoShifts(sdl.getNoShifts());
                        }
                    } else {
						if (sdl.getDeliveryScheme() != null) {
							// The key uses the customerID argument, not a customer read from the
							// line, so every line of this standard delivery is looked up for the
							// same customer.
							Pair<Long,Long> cdswCacheKey = new Pair<>(customerID,sdl.getDeliveryScheme().getID());
							if(cdswCache.containsKey(cdswCacheKey)) {
								sdl.setDeliveryScheme(cdswCache.get(cdswCacheKey));
								// continue is enough on a cache hit, because nothing else in this
								// loop body follows the scheme assignment.
								continue;
							}
							CustomerDeliverySchemePerWeek cdswCacheValue = pdCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek(customerID, sdl.getDeliveryScheme().getID(), true);
							cdswCache.put(cdswCacheKey,cdswCacheValue);
							sdl.setDeliveryScheme(cdswCacheValue);
						}
                    }
                }
            }

        } catch (ServerArchipelException | SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Key type for the delivery scheme cache; equals and hashCode compare both parts by value, so
     * two separately built pairs with equal ids find the same entry.
     */
    private class Pair<L, R>{
		private final L left;
		private final R right;

		Pair(L left, R right) {
			this.left = left;
			this.right = right;
		}

		L getLeft() { return left; }
		R getRight() { return right; }

		@Override @SuppressWarnings("unused")
		public int hashCode() { return (left==null ? 0 : left.hashCode()) ^ (right==null ? 0 : right.hashCode()); }

		@Override @SuppressWarnings("unused")
		public boolean equals(Object o) {
			if (!(o instanceof Pair)) return false;
			Pair<?, ?> p = (Pair<?, ?>) o;
			return Objects.equals(p.getLeft(), left) && Objects.equals(p.getRight(), right);
		}
	}

	/**
	 * Fills in an already loaded standard delivery; the BDE enrichment below mirrors the one in
	 * loadDetailsForConsumptionPoint.
	 */
	@Override
    public void loadDetails(StandardDelivery standardDelivery) throws ServerArchipelException {
        if (standardDelivery.getPlantDepartment() != null)
            genericLoadInfo(standardDelivery.getPlantDepartment());
        genericLoadInfo(standardDelivery.getTransportArticle());
        genericLoadInfo(standardDelivery.getDistributionPoint());
        genericLoadInfo(standardDelivery.getDistributionPoint().getDepartment());
        genericLoadDetails(standardDelivery.getDistributionPoint().getDepartment());

        DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
        sdlLoadDTO.setId(standardDelivery.getID());
        sdlLoadDTO.setLine(false);
        sdlLoadDTO.setDate(null);
        sdlLoadDTO.setWebUserLanguageID(-1);
        sdlLoadDTO.setLoadAditional(true);
        standardDelivery.setAllStandardDeliveryHistories(pdStandardDeliveryHistory.loadAll(sdlLoadDTO));

        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        if (ServerMgr.getInstance().getDatabaseCode().equals("SHL") && standardDelivery.getWeighingCategory() != null) {
            genericLoadInfo(standardDelivery.getWeighingCategory());
        }
        if (ServerMgr.getInstance().getDatabaseCode().equals("BDE")) {

            Date currentDate = new Date(System.currentTimeMillis());
            // The delivery point is fully loaded first, because its id is used below to filter the
            // routes of each delivery scheme.
            genericLoad(standardDelivery.getDistributionPoint().getDeliveryPoint());
            int year = ABSUtil.getYearNumber(currentDate);
            Date firstJanuary = ABSUtil.getDateFromYearMonthDay(year, 0, 1);
            if (standardDelivery.getAllStandardDeliveryHistories() != null && standardDelivery.getAllStandardDeliveryHistories().size() > 0) {
                Iterator it = standardDelivery.getAllStandardDeliveryHistories().iterator();
                StandardDeliveryLine sdl = null;
                long prevPLPC_ID = -1;
                ProductListPerCustomer plpc = null;
                while (it.hasNext()) {
                    sdl = (StandardDeliveryLine) it.next();

                    // Only lines with a product list and an inactive date on or after today are
                    // enriched.
                    if (sdl.getProductListPerCustomerID() > 0 && ABSUtil.compareSQLDates(sdl.getDateInactive(), currentDate) >= 0) {
                        // Reuses the previous product list for consecutive lines with the same id,
                        // unless it has a rent price frequency, in which case prices are reloaded
                        // with this line's scheme frequency.
                        if (prevPLPC_ID != -1 && prevPLPC_ID == sdl.getProductListPerCustomerID()) {
                            if (plpc.isRentPriceFrequency()) {
                                plpc = fillProductListPerCustomerBDE(sdl, currentDate);
                                sdl.setProductListPerCustomer(plpc);
                            } else {
                                sdl.setProductListPerCustomer(plpc);
                            }
                        } else {
                            plpc = fillProductListPerCustomerBDE(sdl, currentDate);
                            sdl.setProductListPerCustomer(plpc);
                            prevPLPC_ID = sdl.getProductListPerCustomerID();
                        }
                        if (sdl.getDeliveryScheme() != null) {
                            sdl.setDeliveryScheme(fillCustomerDeliverySchemePerWeekBDE(sdl, standardDelivery.getDistributionPoint().getDeliveryPoint().getID()));
                        }

                        if (sdl.getDeliveryScheme() != null) {
                            // The next delivery date is counted from the later of today and the
                            // line's active date.
                            Date dateCons = currentDate.after(sdl.getDateActive()) ? currentDate : sdl.getDateActive();
                            sdl.setNextDeliveryDate(deliverySchemeProcedures.getNextDeliveryDate(dateCons, sdl.getDeliveryScheme(), sdl, true, plpc.getCustomer().getID(), true, true));
                        }
                        sdl.setNoShifts(calculateVisitScheme(sdl, standardDelivery.getDistributionPoint(), firstJanuary));
                        sdl.setTotalNoShifts(sdl.getNoShifts());
                    }
                }
            }
        }
    }
    
    /**
     * Loads the product list per customer of the line with its prices for the given date
     * and the frequency of the line's delivery scheme (used for BDE).
     */
    private ProductListPerCustomer fillProductListPerCustomerBDE(StandardDeliveryLine sdl, Date currentDate) throws ServerArchipelException {
        ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
        genericLoadInfo(plpc);
        // A line without a delivery scheme passes frequency -1 to the price lookup.
        plpc = pdProductListPerCustomer.getAllPricesForPlpc(plpc, currentDate, sdl.getDeliveryScheme() == null ? -1 : sdl.getDeliveryScheme().getFrequency());
        return plpc;
    }

    /**
     * Loads the customer's weekly scheme for the line and keeps only the routes that serve this
     * delivery point and have a standard delivery for the line on that route's driving day. Needs
     * the line's product list to be set first, since the customer is taken from it.
     */
    private CustomerDeliverySchemePerWeek fillCustomerDeliverySchemePerWeekBDE(StandardDeliveryLine sdl, long delPointID) throws ServerArchipelException {

        CustomerDeliverySchemePerWeek cdspw = pdCustomerDeliveryScheme
                .getCustomerDeliverySchemePerWeek(
                        sdl.getProductListPerCustomer().getCustomer().getID(),
                        sdl.getDeliveryScheme().getID());


        if (cdspw.getAllRoutes() != null && cdspw.getAllRoutes().size() > 0) {
            Iterator itr = cdspw.getAllRoutes().iterator();
            RouteStop rs = null;
            while (itr.hasNext()) {
                rs = (RouteStop) itr.next();
                // A route stop without a delivery point is not removed here; like a stop at this
                // delivery point, it still goes through the driving day check.
                if (rs.getDeliveryPoint() != null && rs.getDeliveryPoint().getID() != delPointID)
                    itr.remove();
                else {
                    // A route stop is also dropped when the line has no standard delivery on that
                    // route's driving day.
                    if (!pdStandardDeliveryHistory.existsStandardDeliveryForStandardDeliveryLine(rs.getRoute().getDrivingDay().getID(), sdl.getID())) itr.remove();
                }
            }
        }

        return cdspw;
    }

}
