package obvatia.dal.customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint>
	implements IPDProductListPerDistributionPoint {

	@Override
	public void updatePLPDForPlannedDataByCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// Only plans whose customer and standard delivery both have allowrecalcplanneddata = 0
			// are cleared. Rows whose three planned quantities are already all zero are skipped,
			// so they keep their old user and timestamp.
			String sqlStatement = "update productlistperdistribpoint plpdp\n" +
					"   set plpdp.delqtyprevyear           = 0,\n" +
					"       plpdp.prevyear                 = 0,\n" +
					"       plpdp.planneddelqtycurrentyear = 0,\n" +
					"       plpdp.systemuser_id            = ?,\n" +
					"       plpdp.timestamp                = ?\n" +
					" where plpdp.productlistperdistribpoint_id in\n" +
					"       (select plpdp.productlistperdistribpoint_id\n" +
					"          from productlistperdistribpoint plpdp,\n" +
					"               standarddelivery           sd,\n" +
					"               standarddeliveryline       sdl,\n" +
					"               distributionpoint          dp,\n" +
					"               department                 dep,\n" +
					"               customer                   c \n" +
					"         where sd.standarddelivery_id = sdl.standarddelivery_id\n" +
					"           and sdl.productlistperdistribpoint_id =\n" +
					"               plpdp.productlistperdistribpoint_id\n" +
					"           and sd.distributionpoint_id = dp.distributionpoint_id\n" +
					"           and dp.department_id = dep.department_id\n" +
					"           and dep.customer_id = c.customer_id\n" +
					"           and c.customer_id = ?\n" +
					"           and c.allowrecalcplanneddata = 0" +
					"           and sd.allowrecalcplanneddata = 0\n" +
					"           and (plpdp.delqtyprevyear <> 0 or plpdp.prevyear <> 0 or\n" +
					"               plpdp.planneddelqtycurrentyear <> 0))";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The placeholders are bound in text order: user, timestamp, then customer. The two
			// SET values come before the WHERE value.
			stmt.setLong(idx++, this.getSysUserID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, customerID);
			stmt.executeUpdate();
		}catch(Exception ex){
			// Errors are passed to ExceptionHandlerServer rather than thrown from here. Whether
			// the caller sees a ServerArchipelException depends on that handler.
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns plan quantities per product-list row for a web user's customers. It can be narrowed
	 * by any of the optional id lists; a null or empty list means no filter on that level.
	 */
	@Override
	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webuserId,
			ArrayList<Long> customerIds, Date fromDate, Date toDate, ArrayList<Long> costCenterIds,
			ArrayList<Long> departmentIds, ArrayList<Long> distributionPointIds, ArrayList<Long> productGroupIds,
			ArrayList<Long> productIds, ArrayList<Long> activityIds) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int allowRecalcPlannedData = 1;
		int sequenceNumber = 1;
		ArrayList<ProductListPerDistributionPoint> plpdList = new ArrayList<ProductListPerDistributionPoint>();
		try{
			// The from-date is bound to three placeholders and the to-date to one. A line matches
			// if it is active on the from-date, or if it starts inside the from..to range. A line
			// that starts before fromDate and ends inside the range therefore matches only through
			// its first branch.
			String sqlStatement = "select distinct PLPD.Productlistperdistribpoint_Id,\n"
                 + "       PLPD.PLANNEDDELQTYCURRENTYEAR,\n"
                 + "       PLPD.PREVYEAR,\n"
                 + "       PLPD.DELQTYPREVYEAR\n"
                 + "  from ProductListPerDistribPoint PLPD,\n"
                 + "       standarddelivery           sdy,\n"
                 + "       standarddeliveryline       sdl,\n"
                 + "       DistributionPoint          DP,\n"
                 + "       Department                 DE,\n"
                 + "       Customer                   CU,\n"
                 + "       CostCENTER                 CC,\n"
                 + "       Activity                   AC,\n"
                 + "       ProductGroup               PG,\n"
                 + "       Product                    PR,\n"
                 + "       SizeDefinition             SD,\n"
                 + "       FinishingMethod            FM,\n"
                 + "       webusercustomer            wuc,\n"
                 + "       webusersession             wus,\n"
                 + "       webuser                    wu\n"
                 + " where plpd.distributionpoint_id = dp.distributionpoint_id\n"
                 + "   and dp.department_id = de.department_id\n"
                 + "   and de.customer_id = cu.customer_id\n"
                 + "   and dp.costcenter_id = cc.costcenter_id\n"
                 + "   and cc.customer_id = cu.customer_id\n"
                 + "   and plpd.product_id = pr.product_id\n"
                 + "   and pr.productgroup_id = pg.productgroup_id\n"
                 + "   and pg.activity_id = ac.activity_id\n"
                 + "   and plpd.sizedefinition_id = sd.sizedefinition_id\n"
                 + "   and plpd.finishingmethod_id = fm.finishingmethod_id\n"
                 + "   and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id\n"
                 + "   and sdy.standarddelivery_id = sdl.standarddelivery_id\n"
                 + "   and wuc.customer_id = cu.customer_id\n"
                 + "   and wu.webuser_id = wus.webuser_id\n"
                 + "   and wuc.webuser_id = wu.webuser_id\n"
                 + "   and sdy.allowrecalcplanneddata = ?\n"
                 + "   and cu.allowrecalcplanneddata = ?\n"
                 + "   and sdy.sequencenumber = ?\n"
                 + "   and wuc.webuser_id = ?\n"
                 + "\t\tand ((sdl.dateactive <= ? and sdl.dateinactive >= ?)"
                 + "\t\tor (sdl.dateactive >= ? and sdl.dateactive <= ?))"
                 + "   and cu.customer_id in (" +  this.getParams(customerIds.size()) + ")\n" +
                 		(costCenterIds != null && costCenterIds.size() > 0 ? "   and cc.costcenter_id in (" +  this.getParams(costCenterIds.size()) + ")\n" : "") +
                 		(departmentIds != null && departmentIds.size() > 0 ? "   and dp.department_id in (" +  this.getParams(departmentIds.size()) + ")\n": "") +
                 		(distributionPointIds != null && distributionPointIds.size() > 0 ? "   and dp.distributionpoint_id in (" +  this.getParams(distributionPointIds.size()) + ")\n" : "") +
                 		(productGroupIds != null && productGroupIds.size() > 0 ? "   and pg.productgroup_id in (" +  this.getParams(productGroupIds.size()) + ")\n": "") +
                 		(productIds != null && productIds.size() > 0 ? "   and pr.product_id in (" +  this.getParams(productIds.size()) + ")\n": "") +
                 		(activityIds != null && activityIds.size() > 0 ? "   and ac.activity_id in (" +  this.getParams(activityIds.size()) + ")\n" : "") +
                 		"   and (NOT EXISTS\n" +
                         "        (SELECT 1\n" +
                         "           FROM WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST\n" +
                         "          WHERE WCUST.WEBUSER_ID = WU.WEBUSER_ID\n" +
                         "            AND WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID\n" +
                         "            AND WCUST.CUSTOMER_ID = Cu.CUSTOMER_ID) OR EXISTS\n" +
                         "        (SELECT 1\n" +
                         "           FROM WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST\n" +
                         "          WHERE WDEP.DEPARTMENT_ID = DE.DEPARTMENT_ID\n" +
                         "            AND WCUST.WEBUSER_ID = WU.WEBUSER_ID\n" +
                         "            AND WCUST.CUSTOMER_ID = Cu.CUSTOMER_ID\n" +
                         "            AND WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID))";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Both allowrecalcplanneddata filters are fixed at 1 and sequencenumber at 1. This is
			// the reverse of updatePLPDForPlannedDataByCustomer, which only touches rows where
			// both flags are 0.
			stmt.setInt(idx++, allowRecalcPlannedData);
			stmt.setInt(idx++, allowRecalcPlannedData);
			stmt.setInt(idx++, sequenceNumber);
			stmt.setLong(idx++, webuserId);
			stmt.setDate(idx++, fromDate);
			stmt.setDate(idx++, fromDate);
			stmt.setDate(idx++, fromDate);
			stmt.setDate(idx++, toDate);
			// customerIds must be non-null and non-empty. The IN list is built from its size with
			// no guard, so an empty list yields "in ()" and the statement fails.
			for(Long customerId: customerIds)
				stmt.setLong(idx++, customerId);
			// Binding order must follow the order in which the optional IN clauses are appended to
			// the SQL. Each list also needs the same null/empty test, or the placeholder count and
			// the bind count drift apart.
			if(costCenterIds != null && costCenterIds.size() > 0){
				for(Long costCenterId: costCenterIds)
					stmt.setLong(idx++, costCenterId);				
			}
			if(departmentIds != null && departmentIds.size() > 0){
				for(Long departmentId: departmentIds)
					stmt.setLong(idx++, departmentId);				
			}
			if(distributionPointIds != null && distributionPointIds.size() > 0){
				for(Long distributionPointId: distributionPointIds)
					stmt.setLong(idx++, distributionPointId);				
			}
			if(productGroupIds != null && productGroupIds.size() > 0){
				for(Long productGroupId: productGroupIds)
					stmt.setLong(idx++, productGroupId);				
			}
			if(productIds != null && productIds.size() > 0){
				for(Long productId: productIds)
					stmt.setLong(idx++, productId);				
			}
			if(activityIds != null && activityIds.size() > 0){
				for(Long activityId: activityIds)
					stmt.setLong(idx++, activityId);				
			}
			rs = stmt.executeQuery();
			while(rs.next()){
				// Column order matches the select list: id, planned current year, previous year,
				// delivered previous year.
				int i = 1;
				ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(rs.getLong(i++));
				plpd.setPlannedDelQtyCurrentYear(rs.getInt(i++));
				plpd.setPrevYear(rs.getInt(i++));
				plpd.setDelQtyPrevYear(rs.getInt(i++));
				plpdList.add(plpd);
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			// Only the statement is closed here, not the ResultSet. The other readers in this
			// class close both.
			DbUtils.close(stmt);
		}
		return plpdList;
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> loadAllForProductConversion(long productConversionId,
			long customerId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductListPerDistributionPoint> data = null;
		try {
			// Returns every product-list row for the given product, size and finishing method. It
			// covers any distribution point that takes part in the conversion for this customer,
			// not only the rows listed in the conversion itself.
			String sqlStatement = "select pldp.productlistperdistribpoint_id, \n"+
								"       dp.distributionpointnumber, \n"+
								"       dep.department_id, \n"+
								"       dep.departmentnumber\n"+
								"  from productlistperdistribpoint pldp, \n"+
								"       distributionpoint dp,\n"+
								"       department dep\n"+
								" where pldp.distributionpoint_id in\n"+
								"       (select dp2.distributionpoint_id\n"+
								"          from productconversioncpl       pccpl,\n"+
								"               productlistperdistribpoint pldp2,\n"+
								"               distributionpoint          dp2,\n"+
								"               department                 dep2\n"+
								"         where pccpl.productconversion_id = ?\n"+
								"           and pccpl.productlistperdistribpoint_id = pldp2.productlistperdistribpoint_id\n"+
								"           and pldp2.distributionpoint_id = dp2.distributionpoint_id\n"+
								"           and dp2.department_id = dep2.department_id\n"+
								"           and dep2.customer_id = ?)\n"+
								"   and pldp.product_id = ?\n"+
								"   and pldp.sizedefinition_id = ?\n"+
								"   and pldp.finishingmethod_id = ?\n"+
								"   and pldp.distributionpoint_id = dp.distributionpoint_id\n"+
								"   and dp.department_id = dep.department_id";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, productConversionId);
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, productId);
			stmt.setLong(idx++, sizeId);
			stmt.setLong(idx++, finishingMethodId);
			rs = stmt.executeQuery();
			// The list is created only after the query succeeds. If an error is handled before
			// this point, null is returned instead of an empty list.
			data = new ArrayList<ProductListPerDistributionPoint>();
			while(rs.next()){
				idx = 1;
				ProductListPerDistributionPoint pldp = new ProductListPerDistributionPoint(rs.getLong(idx++));
				// loadInfo runs before the distribution-point fields are set, so the values read
				// here are applied on top of whatever it loads.
				this.loadInfo(pldp);
				pldp.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				pldp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
				pldp.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
				data.add(pldp);
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			try{
				DbUtils.close(rs, stmt);
			} catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
		return data;
	}

	/**
	 * The four keys identify one row. If several exist, only the first returned is used, in no
	 * fixed order. Returns null when none match.
	 */
	@Override
	public ProductListPerDistributionPoint getUnique(long distributionPointId, long productID, long sizeID,
			long finishingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductListPerDistributionPoint ret = null;
		try{
			Connection con = Transaction.getConnection();
			String sqlStatement = "select pldp.productlistperdistribpoint_id\n" +
				 				  "  from productlistperdistribpoint pldp\n" +
								  " where pldp.distributionpoint_id = ?\n" +
								  "   and pldp.product_id = ?\n" +
								  "   and pldp.sizedefinition_id = ?\n" +
								  "   and pldp.finishingmethod_id = ?" ;
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, distributionPointId);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finishingMethodID);
			rs = stmt.executeQuery();
			if(rs.next()){
				idx = 1;
				// Only the id is filled; all other fields stay at the defaults set by the
				// constructor.
				ret = new ProductListPerDistributionPoint(rs.getLong(idx++));
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	/**
	 * Counts product-list rows active at the distribution point on allocationDate that have no
	 * allocation transaction for the same date, point, schedule, product, size and finishing
	 * method.
	 */
	@Override
	public int getNoOfProductsNotAllocated(Date allocationDate, long distributionPointID, long scheduleID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try{
			Connection con = Transaction.getConnection();
			String sqlStatement =  
					  "select count(1)\r\n" + 
					  "  from productlistperdistribpoint plpdp, standarddeliveryline sdl\r\n" + 
					  " where sdl.productlistperdistribpoint_id =\r\n" + 
					  "       plpdp.productlistperdistribpoint_id\r\n" + 
					  "   and plpdp.distributionpoint_id = ?\r\n" + 
					  "   and sdl.dateactive <= ?\r\n" + 
					  "   and sdl.dateinactive >= ?\r\n" + 
					  "   and not exists\r\n" + 
					  " (select 1\r\n" + 
					  "          from allocationtransaction alt\r\n" + 
					  "         where alt.allocationdate = ?\r\n" +  
					  "           and alt.todistributionpoint_link_id = ?\r\n" +
					  "           and alt.stockcountschedule_link_id = ?\r\n" +
					  "           and alt.product_link_id = plpdp.product_id\r\n" + 
					  "           and alt.sizedefinition_link_id = plpdp.sizedefinition_id\r\n" + 
					  "           and alt.finishingmethod_id = plpdp.finishingmethod_id)"; 
			
			stmt = con.prepareStatement(sqlStatement);
			// Bind order: point, date three times (two for the active range, one for the
			// allocation), point again, then schedule.
			stmt.setLong(index++, distributionPointID);
			stmt.setDate(index++, allocationDate);
			stmt.setDate(index++, allocationDate); 
			stmt.setDate(index++, allocationDate); 
			stmt.setLong(index++, distributionPointID);
			// -999 stands for "no schedule"
			if (scheduleID != -999L)
				stmt.setLong(index++, scheduleID);
			else
				stmt.setNull(index++, Types.NUMERIC);

			rs = stmt.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}

		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// 0 is also returned after a handled error, so a failure cannot be told apart from "all
		// allocated".
		return 0;
	}

	/**
	 * Sets both percentages for a single row and stamps it with the current user and time. If the
	 * id is unknown, nothing is updated and no error is raised.
	 */
	@Override
	public void updatePLPDForBillingAndDeliveryPercentage(long productListPerDistributionPointID, int billingPercentage,
			int deliveryPercentage) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			String sqlStatement = "update PRODUCTLISTPERDISTRIBPOINT PLPDP\n" +
					"   set PLPDP.BILLINGPERCENTAGE         \t\t= ?,\n" +
					"       PLPDP.DELIVERYPERCENTAGE        \t\t= ?,\n" +
					"       PLPDP.SYSTEMUSER_ID            \t\t= ?,\n" +
					"       PLPDP.TIMESTAMP                \t\t= ?\n" +
                                        " where PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID =?\n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setInt(idx++, billingPercentage);
			stmt.setInt(idx++, deliveryPercentage);
			stmt.setLong(idx++, this.getSysUserID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, productListPerDistributionPointID);
			stmt.executeUpdate();
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns null when the id is not found. Otherwise it returns an object holding only the id
	 * and the ordering method, read as a byte.
	 */
	@Override
	public ProductListPerDistributionPoint loadOrderingMethodForPLPD(long plpdID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductListPerDistributionPoint plpd = null;
		try{
			String sqlStatement = "select PLPD.ORDERINGMETHOD " +
			        "        from PRODUCTLISTPERDISTRIBPOINT PLPD " +
			     	"     where PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpdID);
			rs = stmt.executeQuery();
			if(rs.next()){
				plpd = new ProductListPerDistributionPoint(plpdID);
				plpd.setOrderingMethod(rs.getByte(1));
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return plpd;
	}

	/**
	 * True when a free-of-charge adjustment of type 1 or 4 covers focaDate for the matching row
	 * with frequency 2. Coverage starts on the adjustment date and ends before the expiration
	 * date, which is exclusive.
	 */
	@Override
	public boolean isFreeOfChargePeriodFrequency(long distrPointID, long productID, long sizeDefID, long fmID, Date focaDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductListPerDistributionPoint plpd = null;
		try{
			String sqlStatement = "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
					"        from PRODUCTLISTPERDISTRIBPOINT PLPD, FREEOFCHARGEADJUSTMENT FOCA" +
					"     where PLPD.DISTRIBUTIONPOINT_ID = ? and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = FOCA.PRODUCTLISTPERDISTRIBPOINT_ID"+
					"        and PLPD.PRODUCT_ID = ?"+
					"        and PLPD.SIZEDEFINITION_ID = ? "+
					"        and PLPD.FINISHINGMETHOD_ID = ? and PLPD.FREEQTYFREQUENCY = ?  "+ 
					"\t\t\t and ADJUSTMENTTYPE in (1,4) and FOCA.ADJUSTMENTDATE <= ? and ? < FOCA.EXPIRATIONDATE";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, distrPointID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefID);
			stmt.setLong(idx++, fmID);
			// The frequency is fixed at 2; the method name ties this value to period frequency.
			stmt.setInt(idx++, 2);
			stmt.setDate(idx++, focaDate);
			stmt.setDate(idx++, focaDate);
			rs = stmt.executeQuery();
			if(rs.next()){
				return true;
			}
			else{
				return false;
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
			// A handled error gives false, the same result as "no adjustment found".
			return false;
		}finally{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns null when the id is not found. Otherwise only the product id and code and the size
	 * id and code are filled.
	 */
	@Override
	public ProductListPerDistributionPoint loadProductAndSizeForPLPD(long plpdID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductListPerDistributionPoint plpdp = null;
		try{
			String sqlStatement = "select P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE\r\n" + 
					"  from PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P, SIZEDEFINITION SD\r\n" + 
					" where PLPD.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"   and PLPD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
					"   and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ? \r\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpdID);
			rs = stmt.executeQuery();
			if(rs.next()){
				plpdp =  new ProductListPerDistributionPoint(plpdID);
				int idx = 1;
				plpdp.setProduct(new Product(rs.getLong(idx++)));
				plpdp.getProduct().setCode(rs.getString(idx++));
				plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				plpdp.getSizeDefinition().setCode(rs.getString(idx++));
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return plpdp;
	}

	/**
	 * count(*) always returns one row, so the false after the if is only reached if the driver
	 * returns none.
	 */
	@Override
	public boolean existsProductListPerDistributionPoint(long distributionPointID, long productID, long sizeID, long fmID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sqlStatement = "SELECT count(*) " +
					" FROM PRODUCTLISTPERDISTRIBPOINT " +
					" WHERE DISTRIBUTIONPOINT_ID = ? AND PRODUCT_ID = ? " +
					" AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, fmID);
			rs = stmt.executeQuery();
			if(rs.next()){
				return rs.getInt(1) > 0;
			}
			return false;
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return false;
		}finally{
			DbUtils.close(rs, stmt);
		}
	}

}
