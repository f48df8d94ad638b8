package obvatia.dal.scan;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Route(boolean hasInternalCalc, boolean hasDispatchCards, 
			String sqlTotalNumberOfPieces, 
			String sqlTotalNotDelivered, 
			String sqlNotDeliveredCOG, 
			String sqlBusinessUnits, 
			String sqlDepartments, 
			java.sql.Date drivingDate, 
			long routeControlId, 
			long processingBusinessUnitId, 
			long internalBusinessUnitId, 
			long processingPlantID, 
			long internalPlantID, 
			long plantDepartmentID, 
			int plantDepartmentSelection, boolean perProduct, long customerId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		
		try {
			//determine route stops
			ArrayList<Stop> stops = getAllStopsForRoute(hasDispatchCards, drivingDate, routeControlId, customerId);
			// No stops gives an empty list, not null. Null is returned only when a SQLException
			// was handled.
			if (stops == null || stops.size() == 0)
				return ret;
			
			Language language = getSession().getCurrentLanguage();

			
			// In per-product mode three extra columns are added: product id, code and the
			// description sub-select. The GROUP BY must gain the matching non-aggregated columns.
			String sqlProductsColumns = perProduct ? "       , d.product_link_id,  p.code, \n" + getCFsDescriptionSubSelect("d.product_link_id", "PRODUCT", String.valueOf(language.getID())) + " \n " : "";
			String sqlProductsTables = perProduct ? " , product p \n" : "";
			String sqlProductsWhere = perProduct ? "      and d.product_link_id = p.product_id \n" : "";
			String sqlProductsGroupBy = perProduct ? "      , d.product_link_id, p.code \n" : "";
			
			int idx = 1;
			String sqlStatement = "SELECT d.distributionpoint_link_id, \n" +
					"        dp.distributionpointnumber, \n" +
					"       dp.description, \n" +
					"       dep.departmentnumber, \n" +
					"       dep.description, \n" +
					"       d.deliverypoint_link_id, \n" +
					"       dlp.code, \n" +
					"       dlp.description \n" + sqlTotalNumberOfPieces + sqlTotalNotDelivered + sqlNotDeliveredCOG + sqlProductsColumns + 
					" FROM deliveryscan d \n" +
					" join distributionpoint dp\n" +
					"    on dp.distributionpoint_id = d.distributionpoint_link_id\n" +
					" join department dep\n" +
					"    on dep.department_id = dp.department_id\n" +
					" join deliverypoint dlp\n" +
					"    on dlp.deliverypoint_id = d.deliverypoint_link_id \n" + sqlProductsTables + 
					", uniqueitem ui WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n" +
					"      AND d.customer_link_id = ? \n" +
					"      AND d.deliverypoint_link_id = ? \n" +
					"      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null \n" + sqlBusinessUnits + sqlDepartments + sqlProductsWhere +
					" GROUP BY d.customer_link_id, d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber, dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n" + sqlProductsGroupBy + " ";
			// The statement is prepared once and reused for every stop that has a delivery point.
			// Only the bound values change between stops.
			stmt = con.prepareStatement(sqlStatement);
			
			// prev holds the list size after the last stop that added rows, so each printed count
			// is only that stop's share. For example, sizes 4 then 9 print 4 and then 5.
			long prev = 0;
			for(Stop stop : stops) 
				if (stop.getDeliveryPoint() != null) {
					idx = 1;
					// Clearing the parameters keeps values from the previous stop from staying
					// bound when fewer placeholders are set.
					stmt.clearParameters();
					// Bind order must follow the placeholder order in the SQL: customer, delivery
					// point and date first. Then come the placeholders inside sqlBusinessUnits,
					// then those inside sqlDepartments.
					stmt.setLong(idx++, stop.getCustomer().getID());
					stmt.setLong(idx++, stop.getDeliveryPoint().getID());
					stmt.setDate(idx++, drivingDate);
					// The processing business unit always fills the first placeholder of
					// sqlBusinessUnits. The internal one is bound only when hasInternalCalc is
					// set, so that flag must match how sqlBusinessUnits was built.
					stmt.setLong(idx++, processingBusinessUnitId);

					if (hasInternalCalc) 
						stmt.setLong(idx++, internalBusinessUnitId);
					// A selection of -1 means sqlDepartments carries no placeholders. Otherwise
					// the helper binds them and returns the next free index, which later binds
					// must use.
					if (plantDepartmentSelection != -1) 
						idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID()); 
			
					rs = stmt.executeQuery();
					
					ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, sqlNotDeliveredCOG, processingBusinessUnitId, perProduct, language));
					if (ret.size() != prev) {
						System.out.println("del point " + stop.getCustomer().getNumber() + " / " + stop.getDeliveryPoint().getID() + " = " + (ret.size() - prev));
						prev = ret.size();
					}
					// Each stop's result set is closed before the next query runs, so only one
					// cursor is open at a time.
					DbUtils.close(rs);
				}
			// The first statement is closed here because stmt is reassigned below. The finally
			// block only closes the second statement.
			DbUtils.close(rs, stmt);
			
			// stops without a delivery point are matched on the customer only
			sqlStatement = "SELECT d.distributionpoint_link_id, \n" +
					"        dp.distributionpointnumber, \n" +
					"       dp.description, \n" +
					"       dep.departmentnumber, \n" +
					"       dep.description, \n" +
					"       d.deliverypoint_link_id, \n" +
					"       dlp.code, \n" +
					"       dlp.description \n" + sqlTotalNumberOfPieces + sqlTotalNotDelivered + sqlNotDeliveredCOG + sqlProductsColumns + 
					" FROM deliveryscan d \n" +
					" join distributionpoint dp\n" +
					"    on dp.distributionpoint_id = d.distributionpoint_link_id\n" +
					" join department dep\n" +
					"    on dep.department_id = dp.department_id\n" +
					" join deliverypoint dlp\n" +
					"    on dlp.deliverypoint_id = d.deliverypoint_link_id \n" + sqlProductsTables + 
					", uniqueitem ui WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n" +
					"      AND d.customer_link_id = ? \n" +
					"      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null  \n" + sqlBusinessUnits + sqlDepartments + sqlProductsWhere +
					" GROUP BY d.customer_link_id, d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber, dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n" + sqlProductsGroupBy + " ";
			stmt = con.prepareStatement(sqlStatement);
			// The second pass handles stops without a delivery point. Its SQL has no delivery
			// point placeholder, so the date moves to index 2.
			for(Stop stop : stops) 
				if (stop.getDeliveryPoint() == null) {
					idx = 1;
					stmt.clearParameters();
					stmt.setLong(idx++, stop.getCustomer().getID());
					stmt.setDate(idx++, drivingDate);
					stmt.setLong(idx++, processingBusinessUnitId);

					if (hasInternalCalc) 
						stmt.setLong(idx++, internalBusinessUnitId);
					if (plantDepartmentSelection != -1) 
						idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID()); 
			
					rs = stmt.executeQuery();
					
					ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, sqlNotDeliveredCOG, processingBusinessUnitId, perProduct, language));
					if (ret.size() != prev) {
						System.out.println("del point " + stop.getCustomer().getNumber() + " / null  = " + (ret.size() - prev));
						prev = ret.size();
					}
					DbUtils.close(rs);
				}
			
		} catch (SQLException e) {
			// On a SQL error the partial list is dropped and null is returned, so callers must
			// check for null.
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return ret;
	}
	
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Customer(boolean hasInternalCalc, boolean hasDispatchCards, 
			String sqlTotalNumberOfPieces, 
			String sqlTotalNotDelivered, 
			String sqlNotDeliveredCOG, 
			String sqlBusinessUnits, 
			String sqlDepartments, long customerId, 
			java.sql.Date date, 
			long processingBusinessUnitID, 
			long internalBusinessUnitID, 
			long processingPlantID, 
			long internalPlantID, 
			long plantDepartmentID, 
			int plantDepartmentSelection, 
			boolean perProduct, 
			long routeControlId, 
			long departmentId, 
			long distributionPointId, 
			long deliveryPointId) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		
		try {
			// The helper is loaded with transport article descriptions once per call. It then
			// resolves each row's transport article id in the current language.
			DescriptionObjectPDHelper pdDescriptionObject = Main.getBean(DescriptionObjectPDHelper.class);
			pdDescriptionObject.initialize("TRANSPORTARTICLE_DESC");

			Language language = getSession().getCurrentLanguage();

			// The array holds five fragments: columns, tables, where, group by and order by. The
			// where fragment adds placeholders that are bound after the date values.
			String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);
			String sqlProductsColumns = sqlProducts[0];
			String sqlProductsTables = sqlProducts[1];
			String sqlProductsWhere = sqlProducts[2];
			String sqlProductsGroupBy = sqlProducts[3];
			String sqlProductsOrderBy = sqlProducts[4];
			
			// Column order here defines the fixed read order in the loop below. Adding or moving a
			// column means changing the reads too.
			String sqlStatement = "SELECT d.customer_link_id,  c.customernumber, c.name, t.department_id, t.departmentnumber, t.description \n" +
				"       , d.distributionpoint_link_id, p.distributionpointnumber, p.description, dp.deliverypoint_id, dp.code \n" +
				"       , dp.description, address.street, address.zipcode, address.city \n" +
				"       , coalesce(d.planneddeliverydate, rc.drivingdate) calcdate \n" +
				"       , d.routecontrol_id, rc.route_id \n" +
				"\t\t\t\t\t, (select routenumber from route where route_id = rc.route_id) routenumber \n" + sqlTotalNumberOfPieces + sqlTotalNotDelivered + sqlNotDeliveredCOG +
				"       , tr.transportarticle_id, tr.code \n" + sqlProductsColumns +
				"FROM deliveryscan d \n" + 
				"     join deliverypoint dp join address on dp.deliveryaddress_id = address.address_id \n" +
				"       on dp.deliverypoint_id = d.deliverypoint_link_id \n" +
				"     left outer join routecontrol rc on d.routecontrol_id = rc.routecontrol_id \n" +
				"     , distributionpoint_link p \n" +
				"       left outer join (standarddelivery std join transportarticle tr on std.transportarticle_id = tr.transportarticle_id \n" +
				"                        and std.sequencenumber = (select min(std1.sequencenumber) from standarddelivery std1 where std1.distributionpoint_id = std.distributionpoint_id)) \n" +
				"       on p.distributionpoint_link_id = std.distributionpoint_id \n" +
				"     , department_link t, customer_link c \n" + sqlProductsTables +
				"WHERE nvl(d.packingnote_id, 0) = 0 \n" +
				"      and d.customer_link_id = ? \n" + sqlBusinessUnits + sqlDepartments;
			if (date != null)
				sqlStatement += "      and coalesce(d.planneddeliverydate, rc.drivingdate, ?) <= ? \n";
			sqlStatement += sqlProductsWhere +
				"      and d.customer_link_id = c.customer_link_id \n" +
				"      and d.distributionpoint_link_id = p.distributionpoint_link_id \n" +
				"      and p.department_link_id = t.department_link_id \n" +
				"GROUP BY d.customer_link_id,  c.customernumber, c.name, \n" +
				"         d.distributionpoint_link_id, p.distributionpointnumber, p.description, \n" +
				"         dp.code, dp.deliverypoint_id, dp.description,address.street,address.zipcode,address.city, \n" +
				"         t.department_id, t.departmentnumber, t.description \n" +
				"         , d.routecontrol_id, rc.route_id \n" +
				"         , tr.transportarticle_id, tr.code, d.planneddeliverydate, rc.drivingdate  \n" + sqlProductsGroupBy +

				"ORDER BY t.departmentnumber, p.distributionpointnumber, dp.code \n" + sqlProductsOrderBy + "";

			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc) 
				stmt.setLong(idx++, internalBusinessUnitID);
			if (plantDepartmentSelection != -1) 
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID()); 
			
			if (date != null) {
				// This value fills the coalesce fallback and must be bound before the comparison
				// date.
				stmt.setDate(idx++, ABSUtil.getABSMinDate());
				stmt.setDate(idx++, date);
			}
			
			// These binds must follow the same order, and the same greater-than-zero checks, as
			// the conditions in the product where fragment. Otherwise the values shift to the
			// wrong placeholders.
			if (perProduct) {
				if (customerId > 0)
					stmt.setLong(idx++, customerId);
				if (routeControlId > 0)
					stmt.setLong(idx++, routeControlId);
				if (departmentId > 0)
					stmt.setLong(idx++, departmentId);
				if (distributionPointId > 0)
					stmt.setLong(idx++, distributionPointId);
				if (deliveryPointId > 0)
					stmt.setLong(idx++, deliveryPointId);				
			}
			
			rs = stmt.executeQuery();
		
			DeliveryScan ds = null;
			// Each row becomes a new scan tied to the processing business unit passed in.
			while (rs.next()) {
				ds = new DeliveryScan();
				ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
				idx = 1;
				ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
				ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
				ds.getCustomerLink().setName(rs.getString(idx++));
				ds.setDepartmentLink(new DepartmentLink(rs.getLong(idx++)));
				ds.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
				ds.getDepartmentLink().setDescription(rs.getString(idx++));
				ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(idx++)));
				ds.getDistributionPointLink().setDistributionPointNumber(rs.getLong(idx++));
				ds.getDistributionPointLink().setDescription(rs.getString(idx++));
				ds.getDistributionPointLink().setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				ds.getDistributionPointLink().getDeliveryPoint().setCode(rs.getString(idx++));
				ds.getDistributionPointLink().getDeliveryPoint().setDescription(rs.getString(idx++));
				ds.getDistributionPointLink().getDeliveryPoint().setDeliveryAddress(new Address());
				ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
				ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setZipCodeNotNull(rs.getString(idx++));
				ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));
				// A delivery point link that is not yet set is filled from the delivery point just
				// read from this row.
				if (ds.getDeliveryPointLink() == null) {
					ds.setDeliveryPointLink(new DeliveryPointLink(ds.getDistributionPointLink().getDeliveryPoint().getID()));
					ds.getDeliveryPointLink().setCode(ds.getDistributionPointLink().getDeliveryPoint().getCode());
					ds.getDeliveryPointLink().setDescription(ds.getDistributionPointLink().getDeliveryPoint().getDescription());	
				}

				ds.setCalculatedPlannedDeliveryDate(rs.getDate(idx++));
				
				// The route control id, route id and route number are three adjacent columns. When
				// the id is null, the next two are skipped so that idx stays on the pieces column.
				long rcId = rs.getLong(idx++);
				// no route control: skip the route id and route number columns
				if (rs.wasNull())
					idx += 2;
				else {
					RouteControl rc = new RouteControl(rcId);
					Route route = new Route(rs.getLong(idx++));
					route.setRouteNumber(rs.getInt(idx++));
					rc.setRoute(route);
					ds.addRouteControl(rc);
				}
				int totalNumberOfPieces = rs.getInt(idx++);
				
				int totalNotDelivered = 0;
				// The not-delivered column exists only when its SQL fragment is non-blank. Reading
				// it unconditionally would shift every later column by one.
				if (sqlTotalNotDelivered != null && !("".equalsIgnoreCase(sqlTotalNotDelivered.trim())))
					totalNotDelivered = rs.getInt(idx++);
				
				int totalNotDeliveredCOG = 0;
				if (sqlNotDeliveredCOG != null && !("".equalsIgnoreCase(sqlNotDeliveredCOG.trim())))
					totalNotDeliveredCOG = rs.getInt(idx++);

				long transportArticleId = rs.getLong(idx++);
				String transportArticleCode = rs.getString(idx++);

				// The per-product columns come last in the select list, after the transport
				// article columns, so they are read here.
				if (perProduct) {
					ProductLink prodLink = new ProductLink(rs.getLong(idx++));
					prodLink.setCode(rs.getString(idx++));
					prodLink.setAllDescriptions(language, rs.getString(idx++));
					ds.setProductLink(prodLink);
				}
				
				// The totals are added to the scan's current values instead of set. The
				// not-delivered totals change only when their fragment was present.
				ds.setTotalNumberOfPieces(ds.getTotalNumberOfPieces() + totalNumberOfPieces);	
				if (sqlTotalNotDelivered != null && !("".equalsIgnoreCase(sqlTotalNotDelivered.trim())))
					ds.setTotalNotDelivered(ds.getTotalNotDelivered() + totalNotDelivered);
				if (sqlNotDeliveredCOG != null && !("".equalsIgnoreCase(sqlNotDeliveredCOG.trim())))
					ds.setTotalNotDeliveredCOG(ds.getTotalNotDeliveredCOG() + totalNotDeliveredCOG);
				ds.setTransportArticleDesc(pdDescriptionObject.getDescription(transportArticleId, getSession().getCurrentLanguage().getID()));
				ds.setTransportArticleCode(transportArticleCode);
				ret.add(ds);
			}
		} catch (Exception e) {
			// Any exception, including a mapping error, discards the partial list and returns
			// null.
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return ret;
	}
}
