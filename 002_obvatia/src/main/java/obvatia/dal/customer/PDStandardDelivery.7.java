package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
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
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

	/**
	 * This method returns the minimum information needed for a standard delivery for use in web screens.
	 * 
	 * @param id					the standard delivery id
	 * 
	 * @return PersistentObject		the persistent object (StandardDelivery) with all the minimum information requested
	 * @throws ServerArchipelException
	 */
	@Override
	public PersistentObject getStandardDeliveryMinInfoForWeb(long id) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx = 1;
		StandardDelivery stdDeliv = null;
		String sqlStatement = null;

		try   
		{
			// The select column order must match the idx-based reads below. No row gives null.
			sqlStatement = "select sd.standarddelivery_id, " +
			"      sd.distributionpoint_id, dp.distributionpointnumber, dp.description, " +
			"      dp.department_id, d.departmentnumber, d.description, d.customer_id " +
			"  from standarddelivery sd, distributionpoint dp, department d " +
			"  where sd.distributionpoint_id = dp.distributionpoint_id " +
			"        and dp.department_id = d.department_id " +
			"        and sd.standarddelivery_id = ? ";


			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, id);

			rs = stmt.executeQuery();   
			if (rs.next())
			{					
				idx = 1;
				stdDeliv = new StandardDelivery(rs.getLong(idx++));
				stdDeliv.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
				stdDeliv.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				stdDeliv.getDistributionPoint().setDescription(rs.getString(idx++));
				stdDeliv.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
				stdDeliv.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
				stdDeliv.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
				stdDeliv.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
				// Loads the owning department's remaining generic fields, since only its id,
				// number and description come from this query.
				genericLoadInfo(stdDeliv.getDistributionPoint().getDepartment());
			}
		}	
		catch (SQLException e)
		{
			// After handling, the method returns whatever was built so far: null if the failure
			// came before the row was read, or a partly filled object if it came while the row was
			// being read.
			ExceptionHandlerServer.handle(e);			
			return stdDeliv;
		} 
		finally 
		{
			DbUtils.close(rs, stmt);
		}

		return stdDeliv;
	}

	/**
	 * This method returns the code of the Transport Article for the export for a specific distributionPointID and productID, sizeID and finMethID combination
	 * 
	 * @param distributionPointID	the distribution point ID
	 * @param productID				the product ID
	 * @param sizeID					the Size ID
	 * @param finMethID				the Fin Method ID
	 * 
	 * @return String 				the Transport Article code, or null if there is none
	 * @throws ServerArchipelException
	 */
	@Override
	public String getTransportArticleForLuumakiExport(long distributionPointID, long productID, long sizeID, long finMethID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String ret = null;
		try 
		{
			String sqlStatement;			
			int idx = 1;

			// Several lines can match. The order by sequencenumber and reading only the first row
			// mean the code of the line with the lowest sequence number wins.
			sqlStatement =
				"select ta.code from standarddeliveryline sdl, productlistperdistribpoint plpd, standarddelivery sd, transportarticle ta " +
				"where sdl.standarddelivery_id = sd.standarddelivery_id " +
				"      and sd.transportarticle_id = ta.transportarticle_id " +
				"      and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " +
				"      and plpd.product_id = ? " +
				"      and plpd.sizedefinition_id = ? " +
				"      and plpd.finishingmethod_id = ? " +
				"      and sd.distributionpoint_id = ? " +
				"order by sd.sequencenumber ";

			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			// The bind order follows the placeholders in the SQL (product, size, finishing method,
			// distribution point), not the order of the method's parameters.
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finMethID);
			stmt.setLong(idx++, distributionPointID);

			rs = stmt.executeQuery();
			// No matching line leaves ret null.
			if (rs.next()) ret = rs.getString(1);

		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
			return ret;
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	/**
	 * This method returns the Transport Article of the standard delivery for the distribution point at which the given
	 * unique item is employed, together with its description in the current language.
	 * 
	 * @param uniqueItemID	the unique item ID
	 * 
	 * @return TransportArticle	the transport article, or null if there is none
	 * @throws ServerArchipelException
	 */
	@Override
	public TransportArticle getTransportArticleForOutscanScreen(long uniqueItemID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx = 1;
		TransportArticle transpArticle = null;

		try   
		{
			// The description sub-select comes before the where clause, so its placeholder is the
			// first one bound.
			String sqlStatement =
				" select ta.code, "
				+ getCFsDescriptionSubSelect("ta.TRANSPORTARTICLE_ID", "TRANSPORTARTICLE")
				+ "  from standarddelivery  sd, " +
				"      transportarticle  ta,  " +
				"      distributionpoint dp, " +
				"      weareremployment  we, " +
				"      uniqueitemnonpool uin " +
				"  where sd.transportarticle_id = ta.transportarticle_id  " +
				"       and dp.distributionpoint_id = sd.distributionpoint_id  " +
				"       and we.distributionpoint_id = dp.distributionpoint_id  " +
				"       and uin.weareremployment_id = we.weareremployment_id  " +
				"       and uin.uniqueitem_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			idx = 1;

			// Binds the current language for the description sub-select. It must stay bound before
			// the unique item id.
			stmt.setLong(idx++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, uniqueItemID);

			rs = stmt.executeQuery();   
			if (rs.next())
			{					
				transpArticle = new TransportArticle();
				// Column 1 is the code and column 2 is the description from the sub-select, stored
				// under the current language.
				transpArticle.setCode(rs.getString(1));
				transpArticle.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(2)));
			}
		}	
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
			return transpArticle;
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return transpArticle;
	}

	/**
	 * This method returns the number of transport articles for printing stickers for the given distributionpointID.
	 * 
	 * @param distributionPointID		the distributionpoint ID
	 * 
	 * @return int						the noOfTransportArticles
	 * @throws ServerArchipelException
	 */
	@Override
	public int getNoOfTransportArticlesForPrintingStickers(long distributionPointID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx = 1;
		int noOfTransportArticles = 0;

		try   
		{
			String sqlStatement =
				" select sd.numberoftransportarticles " +
				"  from standarddelivery  sd " +
				"  where sd.distributionpoint_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, distributionPointID);

			rs = stmt.executeQuery();   
			// Only the first row is read, so 0 is returned when the distribution point has no
			// standard delivery.
			if (rs.next())
			{					
				noOfTransportArticles = rs.getInt(1);
			}
		}	
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
			return noOfTransportArticles;
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return noOfTransportArticles;
	}

	/**
	 *  Returns the sum of the standard delivery amounts for the day of the week<br>
	 *  of the given date, optionally for one product and for the first given<br>
	 *  of customer, department or route. Lines that already have a packing note<br>
	 *  or a temporary delivery stop on that date are left out.
	 *
	 *@param  customer_id                  The Customer ID we are working on, or -1
	 *@param  department_id                The Department ID we are working on, or -1
	 *@param  route_id                     The Route ID we are working on, or -1
	 *@param  product_id                   the product id
	 *@param  date                         The current date
	 *@return                              The sum of the standard delivery amounts
	 *@exception  ServerArchipelException  the exception
	 */
	@Override
	public int getStandardDelProductAmountSum(long customer_id, long department_id, long route_id, long product_id, java.sql.Date date)
	throws ServerArchipelException
	{
		// Each standarddeliveryamount row is one amount for one line and one day. They are summed
		// in Java below, so no row means 0.
		String sqlSelect = "select SVA.AMOUNT ";
		String fromSql = "from standarddeliveryamount SVA, standarddeliveryline SVL, standarddelivery SV, PRODUCTLISTPERDISTRIBPOINT pd, DISTRIBUTIONPOINT ";
		String sqlWhere = "where SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID " +
		"and SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID " +
		"and SV.distributionpoint_id = DISTRIBUTIONPOINT.distributionpoint_id " +
		"and SVL.Productlistperdistribpoint_Id = PD.PRODUCTLISTPERDISTRIBPOINT_ID " +
		"and PD.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.distributionpoint_id " +
		"and SVA.Day_Id = ? " +
		"AND not exists (select /*+index(PN XIE13PACKINGNOTE)*/ PN.Packingnote_Id from packingnote PN " +
		" where exists (select /*+index(PNL XAK2PACKINGNOTELINE)*/ PNL.PACKINGNOTELINE_ID from Packingnoteline PNL " +
		"  where PNL.Product_Id = PD.PRODUCT_ID " +
		"   AND (PNL.STANDARDAMOUNT > 0 OR PNL.VARIATIONAMOUNT > 0) " +
		"  AND PNL.Sizedefinition_Id = PD.Sizedefinition_Id " +
		"  AND PNL.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID " +
		"  AND PNL.Packingnote_Id = PN.Packingnote_Id " +
		"  ) " +
		" AND PN.Deliverydate = ? " +
		" AND PN.Distributionpoint_Id = SV.Distributionpoint_Id " +
		" ) " +
		"and not exists " +
		"  (select 1 " +
		"  from temporarydeliverystop ws " +
		"  where ws.standarddeliveryline_id = svl.standarddeliveryline_id " +
		"    and ((ws.temporarystopstartweek <= ws.temporarystopendweek " +
		"         and ? between ws.temporarystopstartweek and ws.temporarystopendweek) " +
		"       or " +
		"         (ws.temporarystopstartweek > ws.temporarystopendweek " +
		"         and (? > ws.temporarystopstartweek or ? < ws.temporarystopendweek)))) " +
		"and not exists " +
		"  (select 1 " +
		"  from temporarydeliverystop yws " +
		"  where yws.standarddeliveryline_id = svl.standarddeliveryline_id " +
		"    and ((? = yws.temporarystopstartyear and ? >= yws.tempstopstartweekforyear) " +
		"    or ? > yws.temporarystopstartyear) " +
		"    and ((? = yws.temporarystopendyear and ? <= yws.tempstopendweekforyear) " +
		"    or ? < yws.temporarystopendyear)) " +
		"and not exists " +
		"  (select 1 " +
		"  from temporarydeliverystop ws " +
		"  where ws.standarddeliveryline_id = svl.standarddeliveryline_id " +
		"    and ws.startdate <= ? " +
		"    and ws.enddate >= ?) " +
		"and SVL.DATEACTIVE <=  ? \n" +
		"  and SVL.Dateinactive >  ? ";

		// Product filter only for positive ids. Its placeholder follows the fixed ones, so it must
		// be bound after them.
		if (product_id > 0)
			sqlWhere += "and PD.PRODUCT_ID = ? ";

		// CustomerID is given
		if (customer_id != -1)
		{
			fromSql += ",DEPARTMENT ";
			sqlWhere += "and\tDISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " +
			" and\tDEPARTMENT.customer_id = ? ";
		}
		else if (department_id != -1)
		{
			sqlWhere += "and DISTRIBUTIONPOINT.DEPARTMENT_ID = ? ";
		}
		else if (route_id != -1)
		{
			// The route filter matches every department of any customer that has a stop on the
			// route.
			fromSql += ", DEPARTMENT ";
			sqlWhere += " AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
			" AND DEPARTMENT.CUSTOMER_ID IN (SELECT ROUTESTOP.CUSTOMER_ID FROM ROUTESTOP WHERE ROUTESTOP.ROUTE_ID = ? ) ";
		}

		sqlSelect += fromSql + sqlWhere;
		int day_id = ABSUtil.getABSDayOfWeek(date);

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int amount = 0;
		try
		{
			stmt = con.prepareStatement(sqlSelect);
			int index = 1;
			// Placeholder order: day, packing note date, three week numbers for the week-range
			// stop, then year/week values in the order the year-week stop uses them (year, week,
			// year, year, week, year), then four dates (stop start, stop end, dateactive,
			// dateinactive), then the optional product and the one optional filter id.
			stmt.setInt(index++, day_id);
			stmt.setDate(index++, date);
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getYearNumberOfWeek(date));
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getYearNumberOfWeek(date));
			stmt.setInt(index++, ABSUtil.getYearNumberOfWeek(date));
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getYearNumberOfWeek(date));
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			if (product_id > 0)
				stmt.setLong(index++, product_id);

			if (customer_id != -1)
				stmt.setLong(index++, customer_id);
			else if (department_id != -1)
			{
				stmt.setLong(index++, department_id);
			}
			else if (route_id != -1)
				stmt.setLong(index++, route_id);

			rs = stmt.executeQuery();
			while (rs.next())
				amount += rs.getInt(1);
		}
		catch (Exception ex)
		{
			// Any failure is handled here and the sum gathered so far is returned, so a caller
			// cannot tell an error apart from a small total.
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex2)
			{
				ExceptionHandlerServer.handle(ex2);
			}
		}

		return amount;
	}

	/**
	 * This method returns the delivery scans for the standard delivery for the outscan sort
	 * 
	 * @param date					the date from which we need to get standard delivery scans for
	 * @param customerID			the customer ID from which we need to get standard delivery scans for
	 * @param departmentID			the department ID from which we need to get standard delivery scans for
	 * @param plantDepartmentID		the plant department ID that the report needs to retrieve scans for
	 * @param businessUnitID		the business unit ID that the report needs to retrieve scans for
	 * 
	 * @return ArrayList			with all the delivery scans, or null if the result set has no fetch size
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllStandardDeliveryScansForOutscanSort(Date date , long customerID, long departmentID, long plantDepartmentID, long businessUnitID)	throws ServerArchipelException
	{
		String sqlStatement = "select  d1.customer_id," +
		"SV.distributionpoint_id," +
		"b1.deliverypoint_id," +
		"PD.PRODUCT_ID," +
		"PD.Sizedefinition_Id, " +
		"PD.FINISHINGMETHOD_ID," +
		"dpy.code," +
		"p1.packingsequence, " +
		"b1.distributionpointnumber," +
		"b1.remarkondeliverynote, " +
		"b1.remarkonpackingnote, " +
		"c1.departmentnumber, " +
		"d1.customernumber " ;

		sqlStatement += "from standarddeliveryamount SVA, standarddeliveryline SVL, standarddelivery SV, DISTRIBUTIONPOINT b1, DEPARTMENT c1 ," +
		" PRODUCTLISTPERDISTRIBPOINT pd , customer d1, product p1 , deliverypoint dpy where " +
		"SV.distributionpoint_id = b1.distributionpoint_id " +
		"   and dpy.deliverypoint_id = b1.deliverypoint_id and b1.department_id = c1.department_id " +
		"  and c1.customer_id = d1.customer_id " +
		" and PD.product_id = p1.product_id and SVA.Day_Id = ? ";

		// Customer and department filters apply only for positive ids, and both can apply at once.
		// Their placeholders come right after the day id, before the packing note dates.
		if (customerID > 0)
			sqlStatement += "and d1.customer_id = ? ";

		if (departmentID > 0)
			sqlStatement += "and c1.department_id = ? ";

		sqlStatement += "and svl.Productlistperdistribpoint_Id = PD.PRODUCTLISTPERDISTRIBPOINT_ID and PD.DISTRIBUTIONPOINT_ID = b1.distributionpoint_id " +
		"                      and SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID and SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID " +
		"and not exists (select /*+ index(PN XIE13PACKINGNOTE) index(PNL XAK2PACKINGNOTELINE) */ 1 from packingnote PN,Packingnoteline PNL " +
		"                 where PNL.Product_Id = PD.PRODUCT_ID " +
		"                      and PNL.STANDARDAMOUNT > 0" +
		"                and PNL.Sizedefinition_Id = pd.Sizedefinition_Id " +
		"                and PNL.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID " +
		"                and PNL.Packingnote_Id = PN.Packingnote_Id " +
		"                and PN.Deliverydate between ? and ? " +
		"                and PN.Distributionpoint_Id = SV.Distributionpoint_Id " +
		"                ) " +
		"and not exists (select /*+ index(DS XSP4DELIVERYSCAN) */ 1 from deliveryscan ds, uniqueitem ui " +
		"                    where ds.distributionpoint_link_id = SV.distributionpoint_id " +
		"                   and nvl(ds.packingnote_id, 0) = 0 ";
		if (plantDepartmentID > 0)
			sqlStatement += "   and ds.plantdepartment_id = ? ";

		sqlStatement += "                 and ds.businessunit_id = ? " +
		"                    and ds.uniqueitem_link_id = ui.uniqueitem_id " +
		"                    and ui.product_id = PD.product_id " +
		"                   and ui.sizedefinition_id = PD.sizedefinition_id " +
		"                   and ui.finishingmethod_id = PD.finishingmethod_id) " ;

		int day_id = ABSUtil.getABSDayOfWeek(date);
		ArrayList list = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt(index++, day_id);
			if (customerID > 0)
				stmt.setLong(index++, customerID);
			if (departmentID > 0)
				stmt.setLong(index++, departmentID);
			// Lower bound of the packing note window: the given date minus one year.
			stmt.setDate(index++, ABSUtil.getDatePlusYears(date,-1));
			stmt.setDate(index++, date);
			if (plantDepartmentID > 0)
				stmt.setLong(index++, plantDepartmentID);
			stmt.setLong(index++, businessUnitID);

			rs = stmt.executeQuery();
			// Rows are read only when the driver reports a positive fetch size. Otherwise the
			// method returns null instead of an empty list, whether or not there are rows.
			int size = rs.getFetchSize();
			if (size > 0)
			{
				list = new ArrayList(rs.getFetchSize());
				while (rs.next())
				{
					index = 1;

					DeliveryScan ds = new DeliveryScan();
					CustomerLink cl = new CustomerLink(rs.getLong(index++));
					ds.setCustomerLink(cl);
					DistributionPointLink dpl = new DistributionPointLink(rs.getLong(index++));
					// Rows come from the standard delivery, not a physical item, so the unique
					// item link has id 0 and the scan time is the current moment.
					ds.setUniqueItemLink(new UniqueItemLink(0));
					ds.setScanTimeStamp(new Timestamp(System.currentTimeMillis()));
					long id = rs.getLong(index++);
					// A null delivery point id leaves the link null, and the code read next is
					// then dropped.
					if (rs.wasNull())
						ds.setDeliveryPointLink(null);
					else
						ds.setDeliveryPointLink(new DeliveryPointLink(id));
					ds.setProductLink(new ProductLink(rs.getLong(index++)));
					ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
					ds.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
					String code = rs.getString(index++);
					if (ds.getDeliveryPointLink() != null)
						ds.getDeliveryPointLink().setCode(code);
					// The reads follow the select column order as it stands: packingsequence feeds
					// the total number of pieces, remarkondeliverynote the description, and
					// remarkonpackingnote the legacy distribution point number. Changing the
					// select order changes these fields.
					ds.setTotalNumberOfPieces(rs.getInt(index++));
					dpl.setDistributionPointNumber(rs.getLong(index++));
					dpl.setDescription(rs.getString(index++));
					dpl.setLegacyDistributionPointNumber(rs.getString(index++));
					// The department id is not selected, so the link carries -1 with only the
					// department number set.
					DepartmentLink dl = new DepartmentLink(-1);
					dl.setDepartmentNumber(rs.getLong(index++));
					long cusNum = rs.getLong(index++);
					cl.setCustomerNumber(cusNum);
					dl.setCustomerLink(cl);
					dpl.setDepartmentLink(dl);
					ds.setDistributionPointLink(dpl);
					// The fixed flags below describe a generated standard delivery scan: charged
					// for washing, not from stock, not customer owned, origin 1.
					ds.setChargeWashing(true);
					ds.setFromStock(false);
					ds.getUniqueItemLink().setCustomerOwned(false);
					ds.setDelNotAdjustment(-1);
					ds.setOutScanNoDelivery(0);
					ds.setOrigin(1);
					ds.setBusinessUnit(new BusinessUnit(businessUnitID));
					list.add(ds);
				}
			}
		}
		catch (Exception ex)
		{
			// Errors are handled here, and the list is returned as far as it was filled, or null.
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex2)
			{
				ExceptionHandlerServer.handle(ex2);
			}
		}

		return list;
	}

}
