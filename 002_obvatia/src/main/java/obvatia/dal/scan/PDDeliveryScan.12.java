package obvatia.dal.scan;
import obvatia.bl.Main;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	private IPDUniqueItemRoute pdUniqueItemRoute = null;

	private ContractService contractService = null;

	/**
	 * Builds one summary per customer, department, distribution point and delivery point from
	 * delivery scans not yet on a packing note. Returns null on a SQL error. The method is
	 * synchronized, so calls on this repository instance run one at a time.
	 */
	@Override
	public synchronized ArrayList<DTODeliveryScan> getAllNotProcessedDeliveryScans(int tableType, SelectionCriteria conditions) throws ServerArchipelException {
		ArrayList<DTODeliveryScan> ret = new ArrayList<DTODeliveryScan>();

		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(obvatia.bl.customer.DeliverySchemeProcedures.class);

		// A failed licence lookup is only logged, and the module is then treated as absent, for
		// both modules.
		boolean hasOutscanNoDelivery = false;
		try {
			hasOutscanNoDelivery = AppServer.getInstance().hasModule("OUTSCANNODELIVERY");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module OUTSCANNODELIVERY");
		}
		boolean hasInternalCalc = false;
		try {
			hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module INTERNALCALC");
		}

		// Any failure reading the database code falls back to the non-EUT behaviour.
		boolean isCustomerEUT = false;
		try {
			String customerCode = AppServer.getInstance().getDatabaseCode();
			if (customerCode != null && customerCode.equals("EUT")) {
				isCustomerEUT = true;
			}
		} catch (Exception e) {
			isCustomerEUT = false;
		}

		long routeId = -1, customerId = -1;
		java.sql.Date drivingDate = null;
		long processingPlantID = -1;
		long processingBusinessUnitID = -1;
		long internalPlantID = -1;
		long internalBusinessUnitID = -1;
		boolean isProcessingPlantDepartment = true;
		long plantDepartmentID = -1;
		Boolean showFromCurrentPlant = null;
		// Each criterion is optional, and -1 means "not given". Each value is cast straight to the
		// expected type, so a criterion of another type throws ClassCastException.
		if (conditions != null) {
			SelectionCriteria.ConditionObject co = null;
			co = conditions.getConditionForField("BDN_ROUTE_ID");
			if (co != null) {
				routeId = (long) co.value;
			}
			co = conditions.getConditionForField("BDN_CUSTOMER_ID");
			if (co != null) {
				customerId = (long) co.value;
			}
			co = conditions.getConditionForField("BDN_DATE");
			if (co != null) {
				drivingDate = (java.sql.Date) co.value;
			}
			co = conditions.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
			if (co != null) {
				processingBusinessUnitID = (long) co.value;
			}
			co = conditions.getConditionForField("BDN_PROCESSING_PLANT_ID");
			if (co != null) {
				processingPlantID = (long) co.value;
			}
			// The internal plant and business unit are read only with INTERNALCALC, matching the
			// extra placeholder added below.
			if (hasInternalCalc) {
				co = conditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
				if (co != null) {
					internalPlantID = (long) co.value;
				}
				co = conditions.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
				if (co != null) {
					internalBusinessUnitID = (long) co.value;
				}
			}
			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
			if (co != null) {
				isProcessingPlantDepartment = (Boolean) co.value;
			}
			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
			if (co != null) {
				plantDepartmentID = (long) co.value;
			}
			co = conditions.getConditionForField("BDN_SHOW_CURRENT_PLANT");
			if (co != null) {
				showFromCurrentPlant = (Boolean) co.value;
			}
		}

		String sqlTotalNumberOfPieces;
		String sqlTotalNotDelivered;
		String sqlNotDeliveredCOG;

		// Scans with outscannodelivery 0 or 2 count as pieces, and every other value counts as not
		// delivered. Without the module both not-delivered columns stay 0.
		sqlTotalNumberOfPieces = ", count(case when d.outscannodelivery in (0, 2) then 1 end) TotalNumberOfPieces \n";
		sqlTotalNotDelivered = ", 0 TotalNotDelivered \n";
		sqlNotDeliveredCOG = ", 0 TotalNotDeliveredCOG \n";
		if (hasOutscanNoDelivery) {
			// columns used to calculate not delivered UIs when the OUTSCANNODELIVERY module is present
			sqlTotalNotDelivered = ", count(case when d.outscannodelivery not in (0, 2) then 1 end) TotalNotDelivered \n";
		}
		// EUT overrides the module setting. Not-delivered counts only items that are not customer
		// owned, and COG counts only customer-owned items with status 8.
		if (isCustomerEUT) {
			sqlTotalNotDelivered = ", count(case when d.outscannodelivery not in (0, 2) and 'N' = (select ui.customerowned from uniqueitem ui where ui.uniqueitem_id = d.uniqueitem_link_id) then 1 end) TotalNotDelivered \n";
			sqlNotDeliveredCOG = ", count(case when d.outscannodelivery = 8 and 'Y' = (select ui.customerowned from uniqueitem ui where ui.uniqueitem_id = d.uniqueitem_link_id) then 1 end) TotalNotDeliveredCOG \n";
		}

		// An explicit department id always wins (selection 0). With neither a department nor
		// showFromCurrentPlant, the selection is -1. Then no department filter is added and
		// nothing is bound for it.
		int plantDepartmentSelection = 0;
		String sqlDepartments = "";
		if (plantDepartmentID > 0) {
			plantDepartmentSelection = 0;
		} else if (showFromCurrentPlant != null) {
			if (showFromCurrentPlant) {
				plantDepartmentSelection = 6;
			} else if (isProcessingPlantDepartment) {
				plantDepartmentSelection = 7;
			} else {
				plantDepartmentSelection = 4;
			}
		} else {
			plantDepartmentSelection = -1;
		}
		if (plantDepartmentSelection != -1) {
			sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id", hasInternalCalc, plantDepartmentID, plantDepartmentID,
					plantDepartmentSelection);
		} else {
			sqlDepartments = " ";
		}

		// The processing business unit is always filtered. With INTERNALCALC the internal one is
		// filtered too, and each adds one placeholder.
		String sqlBusinessUnits = " and d.businessunit_id = ? ";
		if (hasInternalCalc) {
			sqlBusinessUnits += " and d.internalprocessingbu_id = ? ";
		}

		String sqlStatement;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			DescriptionObjectPDHelper pdDescriptionObject = Main.getBean(obvatia.dal.DescriptionObjectPDHelper.class);
			pdDescriptionObject.initialize("TRANSPORTARTICLE_DESC");
			// Rows come out ordered by customer, department, distribution point and delivery
			// point. The loop below relies on this to group rows. Changing the order by would
			// split groups.
			sqlStatement = "select c.customer_id,\r\n"
					+ "       c.customernumber,\r\n"
					+ "       c.name,\r\n"
					+ "       dep.department_id,\r\n"
					+ "       dep.departmentnumber,\r\n"
					+ "       dep.description,\r\n"
					+ "       dp.distributionpoint_id,\r\n"
					+ "       dp.distributionpointnumber,\r\n"
					+ "       dp.description,\r\n"
					+ "       delp.deliverypoint_id,\r\n"
					+ "       delp.code,\r\n"
					+ "       delp.description,\r\n"
					+ "       adr.address_id,\r\n"
					+ "       adr.street,\r\n"
					+ "       adr.zipcode,\r\n"
					+ "       adr.city,\r\n"
					+ "       ta.transportarticle_id,\r\n"
					+ "       ta.code,\r\n"
					+ "       " + getCFsDescriptionSubSelect("ta.transportarticle_id", "transportarticle") + " tadesc, \r\n"
					+ "       ds.planneddeliverydate,\r\n"
					+ "       ds.TotalNumberOfPieces,\r\n"
					+ "       ds.TotalNotDelivered,\r\n"
					+ "       ds.TotalNotDeliveredCOG\r\n"

					+ " from (select d.distributionpoint_link_id,\r\n"
					+ "                    d.customer_link_id,\r\n"
					+ "                    d.deliverypoint_link_id,\r\n"
					+ "                    nvl(rc2.drivingdate, d.planneddeliverydate) planneddeliverydate\r\n"
					+ sqlTotalNumberOfPieces
					+ sqlTotalNotDelivered
					+ sqlNotDeliveredCOG
					+ "                  from deliveryscan d left outer join routecontrol rc2 on rc2.routecontrol_id = d.routecontrol_id\r\n"
					+ "                 where nvl(d.packingnote_id, 0) = 0\r\n"
					+ sqlBusinessUnits
					+ sqlDepartments
					+ "\n\t\t\t\t\t\tgroup by d.distributionpoint_link_id,\r\n"
					+ "                          d.customer_link_id,\r\n"
					+ "                          d.deliverypoint_link_id,\r\n"
					+ "                          nvl(rc2.drivingdate, d.planneddeliverydate)) ds \r\n"
					+ "  join distributionpoint dp \r\n"
					+ "           left outer join standarddelivery std \r\n"
					+ "                                   join transportarticle ta \r\n"
					+ "                                     on std.transportarticle_id = ta.transportarticle_id\r\n"
					+ "                                        and std.sequencenumber = (select min(std1.sequencenumber) \r\n"
					+ "                                                                  from standarddelivery std1 \r\n"
					+ "                                                                  where std1.distributionpoint_id = std.distributionpoint_id)\r\n"
					+ "             on dp.distributionpoint_id = std.distributionpoint_id \r\n"
					+ "    on dp.distributionpoint_id = ds.distributionpoint_link_id\r\n"
					+ "  join department dep\r\n"
					+ "    on dep.department_id = dp.department_id\r\n"
					+ "  join deliverypoint delp join address adr on adr.address_id = delp.deliveryaddress_id \r\n"
					+ "    on delp.deliverypoint_id = ds.deliverypoint_link_id\r\n"
					+ "  join customer c\r\n"
					+ "    on c.customer_id = ds.customer_link_id\r\n"
					+ (customerId > 0 ? " where ds.customer_link_id = ?" : "")
					+ " order by c.customer_id, dep.department_id, dp.distributionpoint_id, delp.deliverypoint_id";
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

			// Values are bound in the order their placeholders appear in the SQL text. The
			// language is bound first because the description sub-select sits in the select list,
			// ahead of the where clause.
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc) {
				stmt.setLong(idx++, internalBusinessUnitID);
			}
			if (plantDepartmentSelection != -1) {
				// The helper returns the next free index, so the customer id binds after however
				// many values the filter used.
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID,
						processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			if (customerId > 0) {
				stmt.setLong(idx++, customerId);
			}

			rs = stmt.executeQuery();
			DTODeliveryScan dtoDS;
			// This starts as an empty placeholder group. The positive-customer-id check at each
			// flush keeps it out of the result.
			DTODeliveryScan prevDtoDs = new DTODeliveryScan();
			while (rs.next()) {
				dtoDS = new DTODeliveryScan();

				idx = 1;
				dtoDS.setCustomer(new CustomerLink(rs.getLong(idx++)));
				dtoDS.getCustomer().setCustomerNumber(rs.getLong(idx++));
				dtoDS.getCustomer().setName(rs.getString(idx++));
				dtoDS.setDepartment(new DepartmentLink(rs.getLong(idx++)));
				dtoDS.getDepartment().setDepartmentNumber(rs.getLong(idx++));
				dtoDS.getDepartment().setDescription(rs.getString(idx++));
				dtoDS.setDistributionPoint(new DistributionPointLink(rs.getLong(idx++)));
				dtoDS.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				dtoDS.getDistributionPoint().setDescription(rs.getString(idx++));
				dtoDS.setDeliveryPoint(new DeliveryPointLink(rs.getLong(idx++)));
				dtoDS.getDeliveryPoint().setCode(rs.getString(idx++));
				dtoDS.getDeliveryPoint().setDescription(rs.getString(idx++));
				dtoDS.setDeliveryAddress(new Address(rs.getLong(idx++)));
				dtoDS.getDeliveryAddress().setStreet(rs.getString(idx++));
				dtoDS.getDeliveryAddress().setZipCode(rs.getString(idx++));
				dtoDS.getDeliveryAddress().setCity(rs.getString(idx++));
				dtoDS.getDistributionPoint().setDepartmentLink(dtoDS.getDepartment());
				dtoDS.getDistributionPoint().setDeliveryPoint(dtoDS.getDeliveryPointFromDeliveryPointLink());
				dtoDS.getDepartment().setCustomerLink(dtoDS.getCustomer());

				// The transport article comes from an outer join and can be missing.
				long transportArticleId = rs.getLong(idx++);
				if (!rs.wasNull()) {
					dtoDS.setTransportArticle(new TransportArticle(transportArticleId));
					dtoDS.getTransportArticle().setCode(rs.getString(idx++));
					dtoDS.getTransportArticle().setDescription(rs.getString(idx++));
				} else {
					// Code and description are skipped so the remaining column indexes stay
					// aligned.
					idx += 2;
				}
				dtoDS.setPlannedDelDate(rs.getDate(idx++));
				dtoDS.setQtyTotal(rs.getInt(idx++));
				dtoDS.setQtyNotDelivered(rs.getInt(idx++));
				dtoDS.setQtyNotDeliveredCOG(rs.getInt(idx++));

				// A change in any of the four keys ends the previous group. Rows with the same
				// keys but different planned dates fall in one group.
				if (prevDtoDs.getCustomer().getID() != dtoDS.getCustomer().getID()
						|| prevDtoDs.getDepartment().getID() != dtoDS.getDepartment().getID()
						|| prevDtoDs.getDistributionPoint().getID() != dtoDS.getDistributionPoint().getID()
						|| prevDtoDs.getDeliveryPoint().getID() != dtoDS.getDeliveryPoint().getID()) {
					// A finished group is kept when no driving date was given. With a driving
					// date, its next delivery date must equal that date, and a given route must
					// also match the group's route. This condition is repeated after the loop, and
					// the two must stay identical.
					if (prevDtoDs.getCustomer().getID() > 0
							&& (drivingDate == null
									|| (routeId <= 0 && ABSUtil.compareSQLDates(drivingDate, prevDtoDs.getNextDelDate()) == 0)
									|| (prevDtoDs.getRoute() != null && routeId == prevDtoDs.getRoute().getID()
											&& ABSUtil.compareSQLDates(drivingDate, prevDtoDs.getNextDelDate()) == 0))) {
						ret.add(prevDtoDs);
					}

					// The copy keeps the keys, and its totals are reset. The current row's counts
					// are added below like every other row's, so without the reset they would
					// count twice.
					prevDtoDs = (DTODeliveryScan) dtoDS.makeCopy();
					prevDtoDs.setQtyNotDelivered(0);
					prevDtoDs.setQtyNotDeliveredCOG(0);
					prevDtoDs.setQtyTotal(0);

					// With a driving date, the route and stop come only from the stop planned on
					// that date. If there is no stop, the next delivery date stays unset and the
					// group fails the filter.
					if (drivingDate != null) {
						Stop stop = deliverySchemesProcedures.getStopForCustomerDeliveryPointDate(drivingDate, prevDtoDs.getCustomer().getID(),
								prevDtoDs.getDeliveryPoint().getID(), processingBusinessUnitID);
						if (stop != null) {
							prevDtoDs.setNextDelDate(drivingDate);
							prevDtoDs.setStop(stop);
							prevDtoDs.setRouteControl(stop.getRouteControl());
							prevDtoDs.setRoute(stop.getRouteControl().getRoute());
							prevDtoDs.setNumberDispatchCards(stop.getRouteStop().getSoilTickets());
						}
					} else {
						// Without a driving date, the next route is derived from today.
						UniqueItemRoute uir = pdUniqueItemRoute.determineDeliveryDateRouteClean(processingPlantID, dtoDS.getCustomer().getID(),
								dtoDS.getDeliveryPoint().getID(), dtoDS.getDepartment().getID(), 2, currentDate, -1L,
								dtoDS.getDistributionPoint().getID(), null, false);
						if (uir.getPlannedOutDate() != null) {
							prevDtoDs.setNextDelDate(uir.getPlannedOutDate());
						}
						if (uir.getPlannedOutRouteControl() != null) {
							prevDtoDs.setRouteControl(uir.getPlannedOutRouteControl());
						}
						if (uir.getPlannedOutRoute() != null) {
							prevDtoDs.setRoute(uir.getPlannedOutRoute());
							genericLoadInfo(prevDtoDs.getRoute());
						}
						if (uir.getLastOutStop() != null) {
							prevDtoDs.setStop(uir.getLastOutStop());
							genericLoadInfo(prevDtoDs.getStop());
						}

						// The contract's next delivery date is used only when the route lookup
						// gave none. A failure here is logged, and the date then stays empty.
						if (prevDtoDs.getNextDelDate() == null) {
							try {
								Date nextDelDate = contractService.getNextDeliveryDate(null, prevDtoDs.getCustomer().getID(), prevDtoDs.getDepartment().getID(),
										2, true);
								prevDtoDs.setNextDelDate(nextDelDate);
							} catch (ServerArchipelException ex) {
								ExceptionHandlerServer.handleWithLogOnly(ex, "Error calculating next delivery day");
							}
						}

						if (prevDtoDs.getNextDelDate() != null) {
							RouteStop rst = deliverySchemesProcedures.getRouteStopForCustomer(prevDtoDs.getNextDelDate(), prevDtoDs.getCustomer().getID(),
									prevDtoDs.getDeliveryPoint().getID());
							if (rst != null) {
								if (prevDtoDs.getRoute() == null) {
									prevDtoDs.setRoute(rst.getRoute());
								}
								// A stop is built from the route stop when none was found. It gets
								// id -1 when the route stop has no stop id, so the stop number can
								// still be shown.
								if (prevDtoDs.getStop() == null) {
									Stop dummyStop;
									if (rst.getStopID() > 0) {
										dummyStop = new Stop(rst.getStopID());
									} else {
										dummyStop = new Stop(-1L);
									}
									dummyStop.setStopNumber(rst.getStopNumber());
									prevDtoDs.setStop(dummyStop);
								}
								prevDtoDs.setNumberDispatchCards(rst.getSoilTickets());
							}
						}
						if (prevDtoDs.getRoute() != null) {
							prevDtoDs.getRouteControl().setRoute(prevDtoDs.getRoute());
						}
					}
				}

				// Rows without a planned date are counted apart from the date buckets.
				if (dtoDS.getPlannedDelDate() == null) {
					prevDtoDs.setQtyNoDate(prevDtoDs.getQtyNoDate() + dtoDS.getQtyTotal());
				} else {
					// Each row is bucketed by comparing the group's next delivery date with its
					// own planned date. -1 means future, 0 means due on that date and 1 means
					// late. For example, with a next date of the 10th, a row planned for the 8th
					// counts as late. Any other result adds to no bucket, though it still adds to
					// the total.
					switch (ABSUtil.compareSQLDates(prevDtoDs.getNextDelDate(), dtoDS.getPlannedDelDate())) {
						case -1:
							prevDtoDs.setQtyFuture(prevDtoDs.getQtyFuture() + dtoDS.getQtyTotal());
							break;
						case 0:
							prevDtoDs.setQtyDelDate(prevDtoDs.getQtyDelDate() + dtoDS.getQtyTotal());
							break;
						case 1:
							prevDtoDs.setQtyLate(prevDtoDs.getQtyLate() + dtoDS.getQtyTotal());
							break;
					}
				}
				prevDtoDs.setQtyNotDelivered(prevDtoDs.getQtyNotDelivered() + dtoDS.getQtyNotDelivered());
				prevDtoDs.setQtyNotDeliveredCOG(prevDtoDs.getQtyNotDeliveredCOG() + dtoDS.getQtyNotDeliveredCOG());
				prevDtoDs.setQtyTotal(prevDtoDs.getQtyTotal() + dtoDS.getQtyTotal());
			}
			// The last group has no following row to close it, so it is flushed here.
			if (prevDtoDs.getCustomer().getID() > 0
					&& (drivingDate == null
							|| (routeId <= 0 && ABSUtil.compareSQLDates(drivingDate, prevDtoDs.getNextDelDate()) == 0)
							|| (prevDtoDs.getRoute() != null && routeId == prevDtoDs.getRoute().getID()
									&& ABSUtil.compareSQLDates(drivingDate, prevDtoDs.getNextDelDate()) == 0))) {
				ret.add(prevDtoDs);
			}
		} catch (SQLException e) {
			// On a SQL error the caller gets null, not a partial list.
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

}
