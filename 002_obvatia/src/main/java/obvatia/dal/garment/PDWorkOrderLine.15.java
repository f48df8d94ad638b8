package obvatia.dal.garment;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{
	private IPDProductListPerCustomer pdProductListPerCustomer;

	/**
	 * Finds the sales employee (first or second, chosen by p_idx) for an order line by trying
	 * several sources in order of precedence. Returns null when none yields an id or when the
	 * employee can't be loaded. SQL errors go to the exception handler instead of propagating, and
	 * any employee id found up to that point is still loaded.
	 */
	public Employee findSalesEmployee(long p_RentQtyAdjID, long p_custID, long p_prodID, long p_sizeID, long p_fmID, int p_idx) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		// The fallback steps run in a fixed order and each runs only while level is still 0. The
		// first one to find an employee sets level to its step number (1 to 6), and that number is
		// returned to the caller through setPDANumber.
		long salesEmplID = -1L, custID = p_custID, prodID = p_prodID, sizeID = p_sizeID, fmID = p_fmID;
		int level = 0;
		long activityID = -1L;
		Date today = new Date(System.currentTimeMillis());

		try
		{
			// 1. try from rentalQtyAdjustment
			if (p_RentQtyAdjID != -1L)
			{
				// The index picks the column: p_idx 1 reads salesemployee_id, any other value
				// reads salesemployee2_id. The later steps put p_idx straight into the column
				// name, so there it must be 1 or 2 to name an existing column.
				sqlStatement = " select rq.productlistperdistribpoint_id, rq.salesemployee" + (p_idx == 1 ? "" : "2") +
						"_id" +
						" from rentalqtyadjustment rq where rq.rentalqtyadjustment_id = ?   " +
						"";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, p_RentQtyAdjID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					salesEmplID = rs.getLong(2);

					// The adjustment row has no sales employee, so its distribution point line
					// supplies customer, product, size and finishing method. These replace the
					// caller's values for every later step.
					if (rs.wasNull())
					{
						long rqaPLPDID = rs.getLong(1);

						DbUtils.close(rs, stmt);

						sqlStatement =
								" select d.customer_id, plpd.product_id, plpd.sizedefinition_id, plpd.finishingmethod_id from productlistperdistribpoint plpd, distributionpoint dp, department d " +
										" where plpd.productlistperdistribpoint_id = ? and " +
										" plpd.distributionpoint_id = dp.distributionpoint_id and " +
										" d.department_id = dp.department_id   " +
										"";

						stmt = con.prepareStatement(sqlStatement);
						stmt.setLong(1, rqaPLPDID);

						rs = stmt.executeQuery();

						if (rs.next())
						{
							custID = rs.getLong(1);
							prodID = rs.getLong(2);
							sizeID = rs.getLong(3);
							fmID = rs.getLong(4);
						}
					} else
					{
						// Level 1 records that the employee came straight from the rental quantity
						// adjustment, and it stops every later step from running.
						level = 1;
					}
				}
			}

			// 2. try from ProductListPerCustomer
			if (level == 0 && custID != -1L && prodID != -1L && sizeID != -1L && fmID != -1L)
			{
				// The product list entry is looked up for today's date, so the result depends on
				// the day it is called.
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(today, custID, prodID, sizeID, fmID);

				// Resets the id so that a value from step 1 never leaks into the later steps. Step
				// 1 can leave rs.getLong's 0 for a NULL column, and 0 would pass the "salesEmplID
				// >= 0" check.
				salesEmplID = -1L;

				if (plpc != null)
				{
					if (p_idx == 1 && plpc.getSalesPerson() != null)
					{
						salesEmplID = plpc.getSalesPerson().getID();
						level = 2;
					} else if (p_idx == 2 && plpc.getSalesEmployee2() != null)
					{
						salesEmplID = plpc.getSalesEmployee2().getID();
						level = 2;
					}
				}
			}

			// 3. try from CustomerActivities
			if (level == 0 && prodID != -1L && custID != -1L)
			{
				// Closes the result set and statement left open by step 1 before the variables are
				// reused. Each later step does the same.
				DbUtils.close(rs, stmt);
				sqlStatement =
						" select  ca.salesemployee" + p_idx + "_id, ca.activity_id from productgroup pg , product p, customeractivities ca \n " +
								" where p.productgroup_id = pg.productgroup_id and \n " +
								" p.product_id = ? and ca.customer_id = ? and ca.activity_id = pg.activity_id ";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, prodID);
				stmt.setLong(2, custID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					// The activity id is kept even when no employee is found here, because step 5
					// needs it. If step 3 doesn't run or finds no row, step 5 is skipped.
					activityID = rs.getLong(2);
					salesEmplID = rs.getLong(1);

					// A NULL employee id on the customer activity counts as "not found" and lets
					// the lookup fall through to the next step.
					if (rs.wasNull())
					{
						salesEmplID = -1L;
					} else
					{
						level = 3;
					}
				}
			}

			// 4. try from the customer itself
			if (level == 0 && custID != -1L)
			{
				DbUtils.close(rs, stmt);

				sqlStatement =
						" SELECT C.SALESEMPLOYEE" + p_idx + "_id FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? AND C.SALESEMPLOYEE" + p_idx + "_ID IS NOT NULL";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, custID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					salesEmplID = rs.getLong(1);
					level = 4;
				}
			}

			// 5. try from postalcodeactivities with zipcode of customer
			if (level == 0 && activityID != -1L && custID != -1L)
			{
				DbUtils.close(rs, stmt);

				sqlStatement =
						" select pca.salesemployee" + p_idx + "_id from customer c, customer d, address a, postalcode pc, postalcodeactivities pca " +
								" where  c.customer_id = ? and c.debtor_id = d.customer_id and " +
								" a.address_id = d.invoiceaddress_id  and " +
								" pca.activity_id = ? and " +
								" pc.postalcode_id = pca.postalcode_id and " +
								" pc.postalcode = a.zipcode and pc.country_id = d.country_id  and pca.salesemployee" + p_idx + "_id is not null " + "";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, custID);
				stmt.setLong(2, activityID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					salesEmplID = rs.getLong(1);
					level = 5;
				}
			}

			// 6. as above, but use the postalcode table only
			if (level == 0 && custID != -1L)
			{
				DbUtils.close(rs, stmt);
				sqlStatement =
						" select pc.salesemployee" + p_idx + "_id  from customer c , customer d, address a , postalcode pc  " +
								" where c.customer_id = ? and c.debtor_id = d.customer_id and \n" +
								" a.address_id = d.invoiceaddress_id  and \n" +
								" pc.postalcode = a.zipcode and d.country_id = pc.country_id and  pc.salesemployee" + p_idx + "_id is not null";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, custID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					salesEmplID = rs.getLong(1);
					level = 6;
				}
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		// Now go for the employee info
		if (salesEmplID >= 0)
		{
			try
			{
				Employee emp = new Employee(salesEmplID);

				genericLoad(emp);
				// The PDA number field carries the precedence level (1 to 6) at which the employee
				// was found, not a device number.
				emp.setPDANumber(level);

				return emp;
			} catch (Exception ex)
			{
				// A failed load is only logged, and the method then returns null as if no employee
				// had been found.
				ExceptionHandlerServer.addToLog("\n not found employee : for  salesEmplID = " + salesEmplID);
			}
		}

		return null;
	}

	/**
	 * it returns the outstanding quantity based on the following formula:
	 * qtyOutstanding = PLL.QTYTOPICK- PLL.QTYPICKED-  SUM(PLO.QTYCANCELLED) ;
	 *
	 * @param wolID is the ID of the work order line under cancellation
	 * @return the qtyOutstanding that will be the WorkOrderLine.QTYCANCELLED
	 */
	public long getOutstandingQuantitiesForCancelWOL(long wolID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		// Stays 0 when the line has no pick list line or when the query fails.
		long qtyOutstanding = 0;

		try
		{
			// retrieve the pick list quantities of the work order line
			sqlStatement =
					"         SELECT  PLL.QTYTOPICK, " +
							"PLL.QTYPICKED, " +
							"( SELECT SUM(PLO_SUM.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO_SUM WHERE PLO_SUM.PICKLISTLINE_ID=PLL.PICKLISTLINE_ID ) " +
							"         ," +
							"WOL.WORKORDERLINE_ID " +
							"FROM PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL " +
							" WHERE PLL.PICKLISTLINE_ID=PLO.PICKLISTLINE_ID " +
							" AND UPPER(PLO.BASELINETABLE)='WORKORDERLINE' AND PLO.BASELINETABLE_LINK_ID=WOL.WORKORDERLINE_ID " +
							" AND WOL.WORKORDERLINE_ID=? " +
							"";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wolID);

			rs = stmt.executeQuery();
			if (rs.next())
			{
				// Only the first matching pick list row is used; if the work order line sits on
				// several pick list lines, the rest are ignored. A NULL sum of cancellations reads
				// as 0 through getLong, so 10 to pick, 3 picked and no cancellations gives 7.
				qtyOutstanding = rs.getLong(1) - rs.getLong(2) - rs.getLong(3);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return qtyOutstanding;
	}

	/**
	 * Returns the distinct work order ids of a purchase order's lines, ordered by work order
	 * number. Despite the variable name, the ids are work order ids, not line ids.
	 */
	public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList wolIDs = new ArrayList();

		try
		{
			sqlStatement =
					"  select distinct pol.workorder_id, pol" + ".workordernumber     from V_PURCHASEORDERLINE pol    where pol" + ".purchaseorderheader_id = ?  order by pol" + ".workordernumber " + "";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, poID);

			rs = stmt.executeQuery();

			while (rs.next())
			{
				wolIDs.add(rs.getLong(1));
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return wolIDs;
	}


	/**
	 * Returns distinct work order ids in stock room picking order for the given work orders. The
	 * work order numbers are bound in list order, one placeholder each. The elements of worders
	 * must be WorkOrder, or the cast fails.
	 */
	public ArrayList getWorkOrderIDsForReport(
			long stockRoomID, String languageCode, ArrayList worders)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList wolIDs = new ArrayList();

		try
		{
			sqlStatement =
					"select distinct x.workorder_id, " +
							"x.uniqueyn, " +
							"x.pickingsequence, " +
							"x.rowcode, " +
							"x.locationcode, \t\t\t\t\t\t" +
							"x.productcode,  " +
							"x.sizedefinitioncode, " +
							"x.routenumber, " +
							"x.daycode,  " +
							"x.wearernumber, " +
							"x.workordernumber  " +
							"from (select v.workorder_id, " +
							"               v.uniqueyn, "
							+ "               v.pickingsequence, "
							+ "               v.rowcode, "
							+ "               v.locationcode, "
							+ "               v.productcode, "
							+ "               v.sizedefinitioncode, "
							+ "               v.routenumber, "
							+ "               v.daycode, "
							+ "               v.wearernumber, "
							+ "               v.workordernumber " +
							"         from v_stockroompicklist_amm v, stockroom s "
							+ "         where v.stockroomcode = s.code "
							+ "           and s.stockroom_id = ? "
							+ "           and v.languagecode = ? "
							+ "           and v.workordernumber in ("
							+ getParams(worders.size()) + ") " +
							"           ) x  " +
							"order by x.uniqueyn," +
							"           x.pickingsequence," +
							"           x.rowcode," +
							"           x.locationcode," +
							"           x.productcode," +
							"           x.sizedefinitioncode desc," +
							"           x.routenumber," +
							"           x.daycode," +
							"           x.wearernumber," +
							"           x.workordernumber ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, stockRoomID);
			stmt.setString(idx++, languageCode);

			for (Object worder : worders)
			{
				WorkOrder workOrder = (WorkOrder) worder;
				stmt.setLong(idx++, workOrder.getWorkOrderNumber());
			}

			rs = stmt.executeQuery();

			Object obj = null;

			while (rs.next())
			{
				obj = rs.getLong(1);

				// A work order appears in several picking rows; only its first position in the
				// sort order is kept, so the result follows picking sequence.
				if (!wolIDs.contains(obj))
				{
					wolIDs.add(obj);
				}
			}

		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		return wolIDs;
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			// The column order must match the sequential reads through i below; adding or moving a
			// column means changing both in step.
			String sqlStatement = "select WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID  "
					+ ", REASONCODE_ID, QUANTITYORDERED, COMPLETIONDATE, CODEUNIQUELY, INSTRUCTIONS, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED  "
					+ ", QUANTITYPENDINGORDER, QUANTITYCANCELLED, PURCHASEORDERLINE_ID, EMBLEMTEMPLATE_ID, PURCHASEREQUEST_ID  "
					+ ", QUANTITYPICKED, EXPECTEDDATE, AUXILIARYSTATUS, QUANTITYSUBSTITUTE, SALESPRICE, QUANTITYTOBECREDITED, QUANTITYRETURNED  " +
					", SLADELIVERYDATE, WEARERGARMENTSBUDGETVALUE, DISCOUNTPERCENTAGE, SALESITEM, STARTSERVICE, TOBEMOUNTED, QUANTITYFIRSTDELIVERY  " +
					", QUANTITYMOUNTED, RENTALQTYADJUSTMENT_ID, SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID, REPLACEOPTION, OLDWEARERINVENTORY_ID  " +
					"from WORKORDERLINE A where 0=0 ";

			String sqlWhere = getSQLWhere(sc);

			// With no criteria, every work order line is returned. Bind variables are applied only
			// when a WHERE clause was added.
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size is only a capacity hint; the list grows as rows are read.
			al = new ArrayList(rs.getFetchSize());

			while (rs.next())
			{
				int i = 1;

				WorkOrderLine workorderline = new WorkOrderLine(rs.getLong(i++)); //WorkOrderLine ID
				workorderline.setWorkOrder(new WorkOrder(rs.getLong(i++))); //WorkOrder ID
				workorderline.setProduct(new Product(rs.getLong(i++))); //Product ID
				genericLoadInfo(workorderline.getProduct());
				workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(i++))); //SizeDefinition ID
				genericLoadInfo(workorderline.getSizeDefinition());
				workorderline.setFinishingMethod(new FinishingMethod(rs.getLong(i++))); //FinishingMethod ID
				genericLoadInfo(workorderline.getFinishingMethod());
				workorderline.setRequestedGrade(new QualityGrade(rs.getLong(i++))); //Quality Grade ID
				genericLoadInfo(workorderline.getRequestedGrade());
				// Reason code, emblem template, purchase order line, purchase request, adjustment
				// and old inventory get only their id set. Product, size, finishing method, grade
				// and sales employees also get their info loaded.
				workorderline.setReasonCode(new ReasonCode(rs.getLong(i++))); //ReasonCode ID
				workorderline.setQuantityOrdered(rs.getInt(i++)); //Quantity Ordered
				workorderline.setCompletionDate(rs.getDate(i++)); //Completion Date
				workorderline.setCodeUniquely("Y".equals(rs.getString(i++))); //Code Uniquely
				workorderline.setInstructions(rs.getString(i++)); //Instructions
				workorderline.setSystemUserID(rs.getLong(i++)); //SystemUser ID
				workorderline.setTimestamp(rs.getTimestamp(i++)); //TIMESTAMP
				workorderline.setQuantityFilled(rs.getInt(i++)); //Quantity Filled
				workorderline.setQuantityPendingOrder(rs.getInt(i++)); //Quantity Pending Order
				workorderline.setQuantityCancelled(rs.getInt(i++)); //Quantity Cancelled
				long id = rs.getLong(i++); //PurchaseOrder Line

				// Nullable foreign keys are set only when present, so a missing link stays null on
				// the object instead of becoming an id of 0.
				if (!rs.wasNull())
				{
					workorderline.setPurchaseOrderLine(new PurchaseOrderLine(id));
				}

				id = rs.getLong(i++); //EmblemTemplate Id

				if (!rs.wasNull())
				{
					workorderline.setEmblemTemplate(new EmblemTemplate(id));
				}

				id = rs.getLong(i++); //Purchase Request Id

				if (!rs.wasNull())
				{
					workorderline.setPurchaseRequestID(new PurchaseRequest(id));
				}

				workorderline.setQuantityPicked(rs.getInt(i++)); //Quantity picked
				workorderline.setExpectedDate(rs.getDate(i++)); //Expected Date
				workorderline.setAuxiliaryStatus(rs.getInt(i++)); //Auxiliary Status
				workorderline.setQuantitySubstitute(rs.getInt(i++)); //Quantity Substitute
				workorderline.setSalesPrice(rs.getDouble(i++)); //Sales Price
				
				workorderline.setQuantityToBeCredited(rs.getInt(i++));
				workorderline.setQuantityReturned(rs.getInt(i++));
				workorderline.setSLADeliveryDate(rs.getDate(i++));
				workorderline.setWearerGarmentBudgetValue(rs.getInt(i++));
				workorderline.setDiscount(rs.getDouble(i++)); 
				
				workorderline.setSalesItem("Y".equals(rs.getString(i++))); // Sales item or rental 
				workorderline.setStartService("Y".equals(rs.getString(i++))); // Start service
				workorderline.setToBeMounted("Y".equals(rs.getString(i++)));
				workorderline.setQtyFirstDelivery(rs.getInt(i++)); 
				workorderline.setQtyMounted(rs.getInt(i++)); 
				
				id = rs.getLong(i++); // rentalQtyAdjustment Id

				if (!rs.wasNull())
				{
					workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(id));
				}
				
				id = rs.getLong(i++); // salesEmployee1 Id

				if (!rs.wasNull())
				{
					workorderline.setSalesEmployee1(new Employee(id));
					genericLoadInfo(workorderline.getSalesEmployee1());
				}

				id = rs.getLong(i++); // salesEmployee2 Id

				if (!rs.wasNull())
				{
					workorderline.setSalesEmployee2(new Employee(id));
					genericLoadInfo(workorderline.getSalesEmployee2());
				}
				
				workorderline.setReplaceOption(rs.getInt(i++));
				
				id = rs.getLong(i++); // Old WearerInventory Id

				if (!rs.wasNull())
				{
					workorderline.setOldWearerInventory(new WearerInventory(id));
				}

				al.add(workorderline);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		// Returns null if the query fails before the list is created.
		return al;
	}

	/**
	 * Returns ids of a wearer's work order lines for the given product and size that are not yet
	 * fully filled or cancelled. For example, 5 ordered, 3 filled and 1 cancelled still counts as
	 * outstanding.
	 */
	public ArrayList<Long> getOtstandingWorkOrderLineIDs(long wearerEmploymentId, long productId, long sizeDefinitionId) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> al = null;

		try
		{
			String sqlStatement = "SELECT wol.workorderline_id \n"
					+ "FROM workorderline wol, workorder w, status s \n"
					+ "WHERE wol.workorder_id = w.workorder_id \n"
					+ "      AND w.weareremployment_link_id = ? \n"
					+ "      AND w.status_id = s.status_id \n"
					+ "      AND s.statustype = ? \n"
					+ "      AND s.code IN (?, ?, ?, ?, ?) \n"
					+ "      AND wol.product_link_id = ? \n"
					+ "      AND wol.sizedefinition_link_id = ? \n"
					+ "      AND wol.quantityordered > wol.quantityfilled + wol.quantitycancelled \n";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, wearerEmploymentId);
			// Limits the lines to work orders whose status has type WO and one of these five
			// codes.
			stmt.setString(idx++, "WO");
			stmt.setString(idx++, "05");
			stmt.setString(idx++, "10");
			stmt.setString(idx++, "15");
			stmt.setString(idx++, "20");
			stmt.setString(idx++, "25");
			stmt.setLong(idx++, productId);
			stmt.setLong(idx++, sizeDefinitionId);

			rs = stmt.executeQuery();

			al = new ArrayList<>(rs.getFetchSize());

			while (rs.next())
			{
				al.add(rs.getLong(1));
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		return al;
	}
}
