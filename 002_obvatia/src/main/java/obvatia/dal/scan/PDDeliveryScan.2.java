package obvatia.dal.scan;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@SuppressWarnings("unchecked")
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	@Override
	public void setDeliveryScansToProcess(long businessUnitID,
			long distributionPointID, long deliveryPointID,
			long routeControlID, long packingNoteId,
			long plantDepartmentId, Date date)
			throws ServerArchipelException
	{
		    
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		
		try
		{
			// Nothing is updated when the packing note has no lines.
			ArrayList pnl = (ArrayList)genericLoadAll(packingNoteId, PackingNoteLine.class);
			
			if ( pnl != null && pnl.size() > 0 )
			{
				// Only scans with no packing note yet (null or 0) are updated, so a scan is tied
				// to a packing note at most once.
				String sqlStatement1 = "update /*+ index(deliveryscan, XSPDELIVERYSCAN) */ deliveryscan set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ? where businessunit_id = ? and nvl(packingnote_id, 0) = 0 " +
				"and distributionpoint_link_id = ? and deliverypoint_link_id = ? and product_link_id = ? and sizedefinition_link_id = ? and finishingmethod_id = ? ";
				if ( plantDepartmentId > 0 ) sqlStatement1 = sqlStatement1 + "and plantdepartment_id = ? ";
				if ( routeControlID > 0 ) sqlStatement1 = sqlStatement1 + "and routecontrol_id = ? ";
				// A route control of -2 selects scans with no route control; the clause has no
				// placeholder, so nothing is bound for it below.
				if ( routeControlID == -2 ) sqlStatement1 = sqlStatement1 + "and nvl(routecontrol_id, 0) = 0 ";
		     	// The date filter leaves out scans whose unique item is planned after the given
		     	// date; its placeholder is always the last one bound.
		     	if ( date != null ) sqlStatement1 = sqlStatement1+" and not exists(select 1 from uniqueitem ui where ui.uniqueitem_id = uniqueitem_link_id and ui.planneddeliverydate > ?) ";
				
				// Same filter as the first statement; the only difference is that chargewashing is
				// also set, to "N", for lines with a no-charge quantity.
				String sqlStatement2 = "update /*+ index(deliveryscan, XSPDELIVERYSCAN) */ deliveryscan set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ?, chargewashing = ? where businessunit_id = ? and nvl(packingnote_id, 0) = 0 " +
				"and distributionpoint_link_id = ? and deliverypoint_link_id = ? and product_link_id = ? and sizedefinition_link_id = ? and finishingmethod_id = ? ";
				if ( plantDepartmentId > 0 ) sqlStatement2 = sqlStatement2 + "and plantdepartment_id = ? ";
				if ( routeControlID > 0 ) sqlStatement2 = sqlStatement2 + "and routecontrol_id = ? ";
				if ( routeControlID == -2 ) sqlStatement2 = sqlStatement2 + "and nvl(routecontrol_id, 0) = 0 ";
		     	if ( date != null ) sqlStatement2 = sqlStatement2+" and not exists(select 1 from uniqueitem ui where ui.uniqueitem_id = uniqueitem_link_id and ui.planneddeliverydate > ?) ";
				
				stmt1 = con.prepareStatement(sqlStatement1);
				stmt2 = con.prepareStatement(sqlStatement2);
				
				PackingNoteLine pl = null;
				
				for(Iterator it = pnl.iterator(); it.hasNext(); )
				{
					pl = (PackingNoteLine)it.next();
					
					// Any positive no-charge count on the line (active season, first issue or
					// first issue COG) sends its matching scans through the statement that also
					// clears chargewashing.
					if (pl.getNoChargeActiveSeason() > 0 ||
						pl.getNoChargeFirstIssue() > 0 ||
						pl.getNoChargeFirstIssueCog() > 0) 
					{
						stmt2.setLong(1, packingNoteId);
						stmt2.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
						stmt2.setLong(3, getSysUserID());
						stmt2.setString(4, "N");
						stmt2.setLong(5, businessUnitID);
						stmt2.setLong(6, distributionPointID);
						stmt2.setLong(7, deliveryPointID);
						stmt2.setLong(8, pl.getProduct().getID());
						stmt2.setLong(9, pl.getSizeDefinition().getID());
						stmt2.setLong(10, pl.getFinishingMethod().getID());
						// Placeholders 1-10 are fixed; from 11 on, each optional filter is bound
						// only when the SQL got its clause, in the same order as the string was
						// built (plant department, route control, date). Changing one side without
						// the other shifts every later parameter.
						int idx = 11;
						if ( plantDepartmentId > 0 ) stmt2.setLong(idx++, plantDepartmentId);
						if ( routeControlID > 0 ) stmt2.setLong(idx++, routeControlID);
				     	if ( date != null ) stmt2.setDate(idx++, date);
						
						stmt2.executeUpdate();
					}
					else
					{
						stmt1.setLong(1, packingNoteId);
						stmt1.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
						stmt1.setLong(3, getSysUserID());
						stmt1.setLong(4, businessUnitID);
						stmt1.setLong(5, distributionPointID);
						stmt1.setLong(6, deliveryPointID);
						stmt1.setLong(7, pl.getProduct().getID());
						stmt1.setLong(8, pl.getSizeDefinition().getID());
						stmt1.setLong(9, pl.getFinishingMethod().getID());
						// Same binding scheme as the charge-washing branch, but it starts one
						// lower because this statement has no chargewashing placeholder. For
						// example, with a plant department and a date, those land on 10 and 11
						// here and on 11 and 12 there.
						int idx = 10;
						if ( plantDepartmentId > 0 ) stmt1.setLong(idx++, plantDepartmentId);
						if ( routeControlID > 0 ) stmt1.setLong(idx++, routeControlID);
				     	if ( date != null ) stmt1.setDate(idx++, date);
						
						stmt1.executeUpdate();
					}
				}
			}
			
		}
		catch ( Exception e )
		{
			// Errors are passed to the server handler instead of being thrown, so callers get no
			// exception from this method.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (stmt1 != null) stmt1.close();
				if (stmt2 != null) stmt2.close();
			}
			catch (Exception e)
			{
						ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Returns the extra SQL fragments for per-product grouping, in this order: columns, tables,
	 * where, group by, order by. All are empty when perProduct is false.
	 */
	private String[] getProductSqlStrings(Language language, boolean perProduct, long routeControlId, long customerId, long departmentId, long distributionPointId, long deliveryPointId) {
		String sqlProductsColumns = "";
		String sqlProductsTables = "";
		String sqlProductsWhere = "";
		String sqlProductsGroupBy = "";
		String sqlProductsOrderBy = "";
		if (perProduct) {
			sqlProductsColumns = 
					"       , d.product_link_id,  p.code, \n" +
					PersistenceDelegate.getCFsDescriptionSubSelect("d.product_link_id","PRODUCT", String.valueOf(language.getID())) + " proddesc \n ";
			// The distribution point link table is joined only when a department filter is used,
			// because that is the only clause here that refers to dLink.
			sqlProductsTables = " , product p " +
					((departmentId > 0) ? ", DISTRIBUTIONPOINT_LINK dLink " : "") + "\n"; 
			sqlProductsWhere = "      and d.product_link_id = p.product_id \n";
			// The where fragment adds one placeholder for each positive filter, in the order
			// customer, route control, department, distribution point, delivery point. The caller
			// binds them in that same order.
			if ( customerId > 0 ) sqlProductsWhere = sqlProductsWhere+"      and d.customer_link_id = ? \n";
			if ( routeControlId > 0 ) sqlProductsWhere = sqlProductsWhere+"      and d.routecontrol_id = ? \n";
			if ( routeControlId == -2 ) sqlProductsWhere = sqlProductsWhere+"      and nvl(d.routecontrol_id, 0) = 0 \n";
			if ( departmentId > 0 ) {
				sqlProductsWhere = sqlProductsWhere+"      and d.DISTRIBUTIONPOINT_LINK_ID = dLink.DISTRIBUTIONPOINT_LINK_ID \n";
				sqlProductsWhere = sqlProductsWhere+"      and dLink.DEPARTMENT_LINK_ID = ? \n";
			}
			if ( distributionPointId > 0 ) sqlProductsWhere = sqlProductsWhere+"      and d.distributionpoint_link_id = ? \n";
			if ( deliveryPointId > 0 ) sqlProductsWhere = sqlProductsWhere+"      and d.deliverypoint_link_id = ? \n";
			sqlProductsGroupBy = "      , d.product_link_id, p.code \n";
			sqlProductsOrderBy = "      , d.product_link_id \n"; 
		} 
		String[] str = {sqlProductsColumns, sqlProductsTables, sqlProductsWhere, sqlProductsGroupBy, sqlProductsOrderBy };
		return str;
	}
	
	/**
	 * Loads unprocessed delivery scans (no packing note), grouped by customer, distribution point
	 * and delivery point, and optionally by route and product. Returns null if loading fails.
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_All(
			boolean scanByRoute,
			boolean hasInternalCalc,
			String sqlTotalNumberOfPieces,
			String sqlTotalNotDelivered,
			String sqlNotDeliveredCOG,
			String sqlBusinessUnits,
			String sqlDepartments,
			Date date,
			long processingBusinessUnitID, 
			long internalBusinessUnitID,
			long processingPlantID, 
			long internalPlantID, 
			long plantDepartmentID, 
			int plantDepartmentSelection, 
			boolean perProduct,
			long routeControlId,
			long customerId,
			long departmentId,
			long distributionPointId,
			long deliveryPointId
		) throws ServerArchipelException
	{
		    
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try
		{
			String sqlStatement = "";
			
			Language language = this.getSession().getCurrentLanguage();
			
			String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);

			String sqlProductsColumns = sqlProducts[0];
			String sqlProductsTables = sqlProducts[1];
			String sqlProductsWhere =  sqlProducts[2];
			String sqlProductsGroupBy = sqlProducts[3];

			sqlStatement =
				"select x.customer_link_id, c.customernumber, c.name, \n" +
				"       x.calcdeldate, \n" +
				"       x.distributionpoint_link_id, \n" +
				"       dp.distributionpointnumber, \n" +
				"       dp.description, \n" +
				"       dep.department_id, \n" +
				"       dep.departmentnumber, \n" +
				"       dep.description,\n" +
				"       x.deliverypoint_link_id, \n" +
				"       dlp.code, \n" +
				"       dlp.description \n";

			if (scanByRoute)
			sqlStatement += "       , x.routecontrol_id \n" +
				"       ,x.routenumber\n" +
				"       ,x.rdescription \n";

			sqlStatement +=
				"       , x.TotalNumberOfPieces \n" + 
				"       , x.TotalNotDelivered \n" +
				"       , x.TotalNotDeliveredCOG \n" +
				(perProduct?", x.product_link_id, x.code, x.proddesc \n":"");

			sqlStatement +=
				"from   (select d.customer_link_id, \n" +
				"                coalesce(d.planneddeliverydate, rc.drivingdate) calcdeldate,\n" +
				"                d.distributionpoint_link_id, d.deliverypoint_link_id " +
				(scanByRoute?", d.routecontrol_id, r.routenumber, max(r.description) rdescription\n":"") +
				sqlTotalNumberOfPieces +" TotalNumberOfPieces \n" +
				sqlTotalNotDelivered +" TotalNotDelivered \n" +
				sqlNotDeliveredCOG + " TotalNotDeliveredCOG \n" +
				sqlProductsColumns +
				"         from   deliveryscan d\n" +
				"         left   outer join(routecontrol rc\n" +
				"         join   route r\n" +
				"         on     r.route_id = rc.route_id) on rc.routecontrol_id = d.routecontrol_id\n" +
				sqlProductsTables +
				" where nvl(d.packingnote_id, 0) = 0 \n" +
				sqlBusinessUnits + sqlDepartments;

			// The fallback date placeholder lets scans without a planned date or driving date pass
			// the cutoff; it is bound to the minimum date.
			if (scanByRoute && date != null)sqlStatement += "\n     and  coalesce(d.planneddeliverydate, rc.drivingdate, ?) <= ? \n";
			// The group by always includes the route and date columns, so rows split by route
			// control and calculated date even when the route is not selected.
			sqlStatement += sqlProductsWhere +
				"         group  by d.customer_link_id, d.distributionpoint_link_id, d.deliverypoint_link_id,\n" +
				"                   d.routecontrol_id, r.routenumber, d.planneddeliverydate, rc.drivingdate\n" + 
				(perProduct ? sqlProductsGroupBy : "") +
				" ) x \n";

			sqlStatement += 
				" join deliverypoint dlp on dlp.deliverypoint_id = x.deliverypoint_link_id\n" +
				" join customer_link c on c.customer_link_id = x.customer_link_id\n" +
				" join distributionpoint dp\n" +
				"    on dp.distributionpoint_id = x.distributionpoint_link_id\n" +
				" join department dep\n" +
				"    on dep.department_id = dp.department_id\n" +
				"order by c.customernumber, x.distributionpoint_link_id, x.deliverypoint_link_id \n" +
				(perProduct ? ", x.code" : "") ;

			// maak statement aan ...
			stmt = con.prepareStatement(sqlStatement);

			// nu parameters binden
	     	int idx = 1;
	     	// Bind order has to follow the placeholders in the SQL: the business unit fragments
	     	// come first, then the plant department filter, then the date cutoff pair, then the
	     	// product filters.
	     	stmt.setLong(idx++, processingBusinessUnitID);
	     	if (hasInternalCalc) {
	     		stmt.setLong(idx++, internalBusinessUnitID);
	     	}
			
			// A selection of -1 means the department filter is skipped; otherwise the helper binds
			// its placeholders and returns the next free index.
			if (plantDepartmentSelection != -1) {
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, this.getSession().getCurrentBusinessUnit().getPlant().getID());
			}

			if (scanByRoute && date != null) 
			{
				// The minimum date is the fallback in the coalesce, and the caller's date is the
				// upper bound.
				stmt.setDate(idx++, ABSUtil.getABSMinDate());
				stmt.setDate(idx++, date);
			}
			if (perProduct) {
				if ( customerId > 0 ) stmt.setLong(idx++, customerId);
				if ( routeControlId > 0 ) stmt.setLong(idx++, routeControlId);
				if ( departmentId > 0 ) {
					stmt.setLong(idx++, departmentId);
				}
				if ( distributionPointId > 0 ) stmt.setLong(idx++, distributionPointId);
				if ( deliveryPointId > 0 ) stmt.setLong(idx++, deliveryPointId);
			}
			
			rs = stmt.executeQuery();
			
			DeliveryScan ds = null;
			DistributionPoint dp = null;
			DeliveryPoint dlp = null;
			DistributionPointLink dpl = null;
			DepartmentLink dl = null;
			Department d = null;

			// The columns are read by position, so the order of these reads must follow the select
			// list, including the optional route, total and product columns.
			while(rs.next())
			{
				long id = -1;
				idx = 1;
				ds = new DeliveryScan();
				ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));

				ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
				
				ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
				ds.getCustomerLink().setName(rs.getString(idx++));
				
				UniqueItemLink uil = new UniqueItemLink(-1);
				ds.setUniqueItemLink(uil);
				
				// The calculated delivery date is used both as the scan's calculated date and as
				// the planned date of a placeholder unique item with id -1. The index only
				// advances on the second read.
				ds.setCalculatedPlannedDeliveryDate(rs.getDate(idx));
				ds.getUniqueItemLink().setPlannedDeliveryDate(rs.getDate(idx++));
				
				// Distributionpoint part...
				id = rs.getLong(idx++);
				dpl = new DistributionPointLink(id);
				ds.setDistributionPointLink(dpl);

				dp = new DistributionPoint(id);
				dp.setDistributionPointNumber(rs.getLong(idx++));
				dp.setDescription(rs.getString(idx++));

				dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
				dpl.setDescription(dp.getDescription());

				// Department part...
				d = new Department(rs.getLong(idx++));
				d.setNumber(rs.getLong(idx++));
				d.setDescription(rs.getString(idx++));
				dp.setDepartment(d);

				dl = new DepartmentLink(d.getID());
				dl.setDepartmentNumber(d.getNumber());
				dl.setDescription(d.getDescription());

				dpl.setDepartmentLink(dl);
				ds.setDepartmentLink(dl);
				
				// Deliverypoint part...
				id = rs.getLong(idx++);
				ds.setDeliveryPointLink(new DeliveryPointLink(id));

				dlp = new DeliveryPoint(id);
				dlp.setCode(rs.getString(idx++));
				dlp.setDescription(rs.getString(idx++));

				ds.getDeliveryPointLink().setCode(dlp.getCode());
				ds.getDeliveryPointLink().setDescription(dlp.getDescription());

				// Route part...
				if (scanByRoute)
				{
					ds.setRouteControl(new RouteControl(rs.getLong(idx++)));
					// The driving date is taken from the calculated date, which is the planned
					// date when one exists.
					ds.getRouteControl().setDrivingDate(ds.getUniqueItemLink().getPlannedDeliveryDate());

					ds.getRouteControl().setRoute(new Route());
					ds.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
					ds.getRouteControl().getRoute().setDescription(rs.getString(idx++));
				}

				ds.setTotalNumberOfPieces(rs.getInt(idx++));
				// These totals are read only when their SQL fragment is non-blank, because a blank
				// fragment adds no column and would shift every later index.
				if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim())) ds.setTotalNotDelivered(rs.getInt(idx++));
				if (sqlNotDeliveredCOG != null && !"".equalsIgnoreCase(sqlNotDeliveredCOG.trim())) ds.setTotalNotDeliveredCOG(rs.getInt(idx++));
				if (perProduct) {
					ProductLink prodLink = new ProductLink(rs.getLong(idx++));
					prodLink.setCode(rs.getString(idx++));
					prodLink.setAllDescriptions(language, rs.getString(idx++));
					ds.setProductLink(prodLink);
				}
				ret.add(ds);

			}
			
		}
		catch ( Exception e )
		{
			// On failure the partial list is dropped and null is returned.
			ret = null;
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return ret;
	}
}
