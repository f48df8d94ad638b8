package obvatia.dal.scan;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan
{
	private IPDBusinessUnit pdBusinessUnit;

	/* Counts the not yet packed delivery scans, grouped per product (and per date or unique item depending on the tab) */
	@Override
	public synchronized ArrayList<DTODeliveryScan> getAllNotProcessedProducts(int tabNumber,
			SelectionCriteria conditions) throws ServerArchipelException
	{
		// A null criteria set yields null rather than an empty list, so callers must tell "no
		// criteria" apart from "no rows".
		if (conditions == null)
		{
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// grouped delivery quantities to return
		ArrayList<DTODeliveryScan> ret = new ArrayList<DTODeliveryScan>();

		// Customer, distribution point, delivery point, both include flags and the date are
		// unboxed directly, so each of those criteria must be present with a non-null value. The
		// remaining criteria are optional and keep their -1, true or null defaults.
		try
		{
			String sqlStatement = "";
			long processingPlantID = -1;
			long processingBusinessUnitID = -1;
			long internalPlantID = -1;
			long internalBusinessUnitID = -1;

			boolean isProcessingPlantDepartment = true;
			long plantDepartmentID = -1;
			Boolean showFromCurrentPlant = null;

			boolean hasInternalCalc = false;
			// If the module check fails, the error is only logged and the query runs as if
			// INTERNALCALC were absent, with no internal business unit clause or bind.
			try
			{
				hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
			} catch (Exception e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module INTERNALCALC");
			}

			SelectionCriteria.ConditionObject co = null;
			long customerId = (Long) conditions.getConditionForField("BDN_CUSTOMER_ID").value;
			long distributionPointId = (Long) conditions.getConditionForField("BDN_DISTRIBUTIONPOINT_ID").value;
			long deliveryPointId = (Long) conditions.getConditionForField("BDN_DELIVERYPOINT_ID").value;
			boolean includeNoDate = (Boolean) conditions.getConditionForField("BDN_INCLUDE_NODATE").value;
			boolean includeFuture = (Boolean) conditions.getConditionForField("BDN_INCLUDE_FUTURE").value;
			Date nextDelDate = (Date) conditions.getConditionForField("BDN_DATE").value;
			co = conditions.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
			if (co != null)
			{
				processingBusinessUnitID = (Long) co.value;
			}

			co = conditions.getConditionForField("BDN_PROCESSING_PLANT_ID");
			if (co != null)
			{
				processingPlantID = (Long) co.value;
			}

			if (hasInternalCalc)
			{
				co = conditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
				if (co != null)
				{
					internalPlantID = (Long) co.value;
				}
				co = conditions.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
				if (co != null)
				{
					internalBusinessUnitID = (Long) co.value;
				}
			}

			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
			if (co != null)
			{
				isProcessingPlantDepartment = (Boolean) co.value;
			}

			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
			if (co != null)
			{
				plantDepartmentID = (Long) co.value;
			}

			co = conditions.getConditionForField("BDN_SHOW_CURRENT_PLANT");
			if (co != null)
			{
				showFromCurrentPlant = (Boolean) co.value;
			}

			// 0 filters on the given department; 6, 7 and 4 are the selections passed on when no
			// department is given and the current-plant flag is set. -1 means no department filter
			// at all, so no SQL and no binds are added for it.
			int plantDepartmentSelection = 0;
			String sqlDepartments = "";
			if (plantDepartmentID > 0)
			{
				plantDepartmentSelection = 0;
			} else
			{
				if (showFromCurrentPlant != null)
				{
					if (showFromCurrentPlant)
					{
						plantDepartmentSelection = 6;
					} else
					{
						if (isProcessingPlantDepartment)
						{
							plantDepartmentSelection = 7;
						} else
						{
							plantDepartmentSelection = 4;
						}
					}
				} else
				{
					plantDepartmentSelection = -1;
				}
			}

			if (plantDepartmentSelection != -1)
			{
				sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("ds.plantdepartment_id", hasInternalCalc,
						plantDepartmentID, plantDepartmentID, plantDepartmentSelection);
			}
			String sqlBusinessUnits = " and ds.businessunit_id = ? ";
			if (hasInternalCalc)
			{
				sqlBusinessUnits += " and ds.internalprocessingbu_id = ? ";
			}

			// With includeFuture, "<= ? or > ?" together match every dated row, leaving only
			// undated rows subject to includeNoDate. Each "?" here is bound later with the same
			// date.
			String delQtyCond = "where (x.planneddeliverydate <= ? "
								+ (includeFuture ? " or x.planneddeliverydate > ?" : "")
								+ (includeNoDate ? " or x.planneddeliverydate is null" : "") + ")  \r\n";

			// The column list depends on the tab. Tab 3 adds unique item columns per item, and
			// every tab except 1 groups by planned date, so tab 1 yields one count per product.
			// The group by below must list exactly the same non-aggregated columns.
			sqlStatement = "select ";

			if (tabNumber == 3)
			{
				sqlStatement += " x.uniqueitem_id,\r\n x.primaryid,\r\n x.secondaryid,\r\n x.scode,\r\n x.fmcode,\r\n";
			}

			if (tabNumber != 1)
			{
				sqlStatement += " x.planneddeliverydate, \r\n";
			}

			sqlStatement +=
					" x.product_link_id,\r\n x.code,\r\n x.proddesc,\r\n count(1) qtyDel   from (select ds.product_link_id,\r\n p.code,\r\n"
							+ 
							
							PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") + " proddesc, \r\n";
			
			if (tabNumber == 3)
			{
				sqlStatement += " ui.uniqueitem_id,\r\n ui.primaryid,\r\n sui.secondaryid,\r\n sd.code scode,\r\n fm.code fmcode,\r\n";
			}
			
			// A route's driving date takes precedence over the scan's own planned date. The outer
			// date filter and grouping apply to this derived value.
			sqlStatement +=
					" nvl(rc.drivingdate, ds.planneddeliverydate) planneddeliverydate\r\n " + "        from deliveryscan ds\r\n "
							+ "         left outer join routecontrol rc on rc.routecontrol_id = ds.routecontrol_id\r\n          join product p on p.product_id = ds.product_link_id\r\n";

			if (tabNumber == 3)
			{
				sqlStatement += "          join uniqueitem ui on ui.uniqueitem_id = ds.uniqueitem_link_id\r\n"
						+ "          left outer join secondaryuniqueitem sui on sui.uniqueitem_id = ds.uniqueitem_link_id\r\n"
						+ "          join sizedefinition sd on sd.sizedefinition_id = ds.sizedefinition_link_id\r\n"
						+ "          join finishingmethod fm on fm.finishingmethod_id = ds.finishingmethod_id\r\n";
			}

			// Only scans without a packing note and with outscannodelivery 0 or 2 are counted as
			// not yet packed.
			sqlStatement +=
					"         where ds.customer_link_id = ?\r\n" + "           and ds.distributionpoint_link_id = ?\r\n"
							+ "           and ds.deliverypoint_link_id = ?\r\n" + "           and ds.outscannodelivery in (0, 2)\r\n"
							+ "           and nvl(ds.packingnote_id, 0) = 0\r\n" + sqlBusinessUnits + sqlDepartments + ") x\r\n"
							+ delQtyCond + " group by ";

			if (tabNumber == 3)
			{
				sqlStatement += " x.uniqueitem_id,\r\n x.primaryid,\r\n x.secondaryid,\r\n x.scode,\r\n x.fmcode,\r\n";
			}
			if (tabNumber != 1)
			{
				sqlStatement += " x.planneddeliverydate, \r\n";
			}

			sqlStatement += " x.product_link_id, \r\n x.code, \r\n  x.proddesc\r\n";

			// Binds must follow the placeholder order in the text. The language ID comes first
			// because the description sub-select sits in the select list ahead of every where
			// clause.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(idx++, languageID);

			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, distributionPointId);
			stmt.setLong(idx++, deliveryPointId);
			// The processing business unit is always bound. When the criterion is absent, -1 is
			// bound.
			stmt.setLong(idx++, processingBusinessUnitID);

			if (hasInternalCalc)
			{
				stmt.setLong(idx++, internalBusinessUnitID);
			}

			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc,
						plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID,
						getSession().getCurrentBusinessUnit().getPlant().getID());
			}

			// The first date bind pairs with "<= ?". The second is added only when the "> ?"
			// branch was put into the text.
			stmt.setDate(idx++, nextDelDate);
			if (includeFuture)
			{
				stmt.setDate(idx++, nextDelDate);
			}

			rs = stmt.executeQuery();

			DTODeliveryScan dtoDs;

			// Columns are read by position, so this order must mirror the select list built above
			// for the same tab.
			while (rs.next())
			{

				// Outside tab 3 no unique item is selected, so the item carries ID -1 and only
				// product data.
				long uiId = -1;
				idx = 1;

				dtoDs = new DTODeliveryScan();

				if (tabNumber == 3)
				{
					uiId = rs.getLong(idx++);
				}
				UniqueItemNonPool ui = new UniqueItemNonPool(uiId);

				if (tabNumber == 3)
				{
					ui.setPrimaryID(rs.getString(idx++));
					ui.setSecondaryID(rs.getString(idx++));

					ui.setSizeDefinition(new SizeDefinition(-1));
					ui.getSizeDefinition().setCode(rs.getString(idx++));

					ui.setFinishingMethod(new FinishingMethod(-1));
					ui.getFinishingMethod().setCode(rs.getString(idx++));
				}

				if (tabNumber != 1)
				{
					dtoDs.setPlannedDelDate(rs.getDate(idx++));
				}

				ui.setProduct(new Product(rs.getLong(idx++)));

				ui.getProduct().setCode(rs.getString(idx++));
				ui.getProduct().setDescription(rs.getString(idx++));
				dtoDs.setUniqueItem(ui);
				dtoDs.setQtyToDeliver(rs.getInt(idx++));

				ret.add(dtoDs);
			}

		} catch (SQLException e)
		{
			// On a database error the caller gets null instead of a partial list.
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	/**
	 * Loads the unpacked delivery scans of one customer with full customer, department,
	 * distribution point, delivery point, product and item data. The rows are ordered by customer,
	 * department, distribution point and delivery point. When forProcessing is set, the selected
	 * rows are locked with NOWAIT.
	 */
	@Override
	public ArrayList getDeliveryScansForGarmentDN(long processingBusinessUnitID, long customerID, long departmentID,
			long distributionPointID, long processingPlantDepartmentID, Date referenceDate, long internalBusinessUnitId,
			long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode,
			ArrayList<Long> deliveryPoints, boolean forProcessing) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try
		{
			boolean hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");

			String sqlStatement = "";

			long processingPlantID = pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitID);
			// Without INTERNALCALC, the internal plant is -1 and no internal business unit clause
			// or bind is used.
			long internalPlantId = hasInternalCalc ? pdBusinessUnit.getPlantIdForBusinessUnitId(internalBusinessUnitId) : -1;

			String sqlBusinessUnits = " and d.businessunit_id = ? ";
			if (hasInternalCalc)
			{
				sqlBusinessUnits += " and d.internalprocessingbu_id = ? ";
			}

			String sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id", hasInternalCalc,
					internalPlantDepartmentId, processingPlantDepartmentID, plantDepartmentSelection);

			// Mode 1 maps undated scans to 1900 so they always pass "<= ?". Mode 3 drops undated
			// scans. Mode 4 keeps only dated scans and needs no bind. Any other mode applies no
			// date filter. Only modes 1 and 3 bind the reference date below.
			String sqlDateSelection = "";
			switch (deliveryDateSelectionMode)
			{
				case 1:
					sqlDateSelection = " nvl(ds.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? ";
					break;
				case 3:
					sqlDateSelection = " ds.planneddeliverydate <= ? ";
					break;
				case 4:
					sqlDateSelection = " ds.planneddeliverydate is not null ";
					break;
				default:
					break;
			}

			// The outer "ds" is the derived scan row whose planned date already prefers the
			// route's driving date.
			sqlStatement = "select c.customer_id,\r\n       c.customernumber,\r\n       c.name,\r\n"
					+ "       dep.department_id,\r\n       dep.departmentnumber,\r\n       dep.description,\r\n"
					+ "       dp.distributionpoint_id,\r\n       dp.distributionpointnumber,\r\n       dp.description,\r\n"
					+ "       dp.remarkondeliverynote,\r\n       dp.remarkonpackingnote,\r\n"
					+ "       delp.deliverypoint_id,\r\n       delp.code,\r\n       delp.description,\r\n"
					+ "       ds.planneddeliverydate,\r\n"
					+ "       p.product_id,\r\n"
							+ "       p.code,\r\n" +
									PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") + " proddesc, \r\n"
					+ "       sd.sizedefinition_id,\r\n       sd.code,\r\n"
					+ "       fm.finishingmethod_id,\r\n       fm.code,\r\n"
					+ "       ui.uniqueitem_id,\r\n       ui.primaryid,\r\n       sui.secondaryid,\r\n"
					+ "       p.packingsequence,\r\n"
					+ "       ui.customerowned,\r\n       ds.outscannodelivery,\r\n       ds.chargewashing,\r\n"
					+ "       ds.fromstock,\r\n       ds.scantimestamp,\r\n"
					+ "       ds.businessunit_id,\r\n       ds.packingnote_id\r\n"
					+ "    from (select d.distributionpoint_link_id,\r\n"
					+ "                       d.customer_link_id,\r\n"
					+ "                       d.deliverypoint_link_id,\r\n"
					+ "                       d.packingnote_id,\r\n"
					+ "                       d.product_link_id,\r\n"
					+ "                       d.uniqueitem_link_id,\r\n"
					+ "                       d.sizedefinition_link_id,\r\n"
					+ "                       d.finishingmethod_id,\r\n"
					+ "                       d.outscannodelivery,\r\n"
					+ "                       d.chargewashing, \r\n"
					+ "                       d.fromstock,\r\n"
					+ "                       d.scantimestamp,\r\n"
					+ "                       d.businessunit_id,\r\n"
					+ "                       nvl(rc2.drivingdate, d.planneddeliverydate) planneddeliverydate\r\n"
					+ "                  from deliveryscan d left outer join routecontrol rc2 on rc2.routecontrol_id = d.routecontrol_id\r\n"
					+ "                  where nvl(d.packingnote_id, 0) = 0\r\n"
					+ sqlBusinessUnits
					+ sqlDepartments
					+ ") ds \r\n"
					+ "  join distributionpoint dp on dp.distributionpoint_id = ds.distributionpoint_link_id\r\n"
					+ "  join department dep on dep.department_id = dp.department_id\r\n"
					+ "  join deliverypoint delp on delp.deliverypoint_id = ds.deliverypoint_link_id\r\n"
					+ "  join customer c on c.customer_id = ds.customer_link_id\r\n"
					+ "  join product p on p.product_id = ds.product_link_id\r\n"
					+ "  join uniqueitem ui on ui.uniqueitem_id = ds.uniqueitem_link_id\r\n"
					+ "  left outer join secondaryuniqueitem sui on sui.uniqueitem_id = ds.uniqueitem_link_id\r\n"
					+ "  join sizedefinition sd on sd.sizedefinition_id = ds.sizedefinition_link_id\r\n"
					+ "  join finishingmethod fm on fm.finishingmethod_id = ds.finishingmethod_id \r\n"
					+ "  where c.customer_id = ?\r\n"
					+ ("".equals(sqlDateSelection) ? "" : "      and " + sqlDateSelection + "\n");

			// Distribution point and department filters are added only for positive IDs. Their
			// binds below follow the same conditions and order.
			if (distributionPointID > 0)
			{
				sqlStatement += "      and ds.distributionpoint_link_id = ? \n";
			}

			if (departmentID > 0)
			{
				sqlStatement += "      and dep.department_id = ? \n";
			}

			// A null or empty list of delivery points means no delivery point filter. Otherwise
			// there is one placeholder per entry, bound in list order.
			if (deliveryPoints != null && deliveryPoints.size() > 0)
			{
				sqlStatement += "      and ds.deliverypoint_link_id in (" + PersistenceDelegate.getParams(deliveryPoints.size())
						+ ") \n";
			}

			// For processing, the rows are locked instead of being restricted to outscannodelivery
			// 0 or 2. NOWAIT makes the query fail at once when another session holds a lock,
			// rather than waiting.
			sqlStatement +=
					(forProcessing ? " for update of ds.packingnote_id nowait \n" : " and ds.outscannodelivery in (0, 2) \n")
							+ "  order by c.customer_id, dep.department_id, dp.distributionpoint_id, delp.deliverypoint_id";
			stmt = con.prepareStatement(sqlStatement);

			// Bind order follows the text: language for the description sub-select, then the
			// business units, the department filter, the customer, the date, and the optional
			// filters.
			int idx = 1;

			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(idx++, languageID);

			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
			{
				stmt.setLong(idx++, internalBusinessUnitId);
			}

			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc,
						internalPlantDepartmentId, processingPlantDepartmentID, processingPlantID, internalPlantId,
						getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			// The customer is bound after the inner query's filters, because its clause belongs to
			// the outer where.
			stmt.setLong(idx++, customerID);

			if (deliveryDateSelectionMode == 1 || deliveryDateSelectionMode == 3)
			{
				stmt.setDate(idx++, referenceDate);
			}
			if (distributionPointID > 0)
			{
				stmt.setLong(idx++, distributionPointID);
			}
			if (departmentID > 0)
			{
				stmt.setLong(idx++, departmentID);
			}
			if (deliveryPoints != null && deliveryPoints.size() > 0)
			{
				for (Long delPointId : deliveryPoints)
				{
					stmt.setLong(idx++, delPointId.longValue());
				}
			}
			DeliveryScan ds = null;
			CustomerLink cl = null;
			DistributionPointLink dpl = null;
			DepartmentLink dl = null;
			DeliveryPointLink delp = null;
			rs = stmt.executeQuery();
			while (rs.next())
			{
				idx = 1;
				ds = new DeliveryScan();

				cl = new CustomerLink(rs.getLong(idx++));
				cl.setCustomerNumber(rs.getLong(idx++));
				cl.setName(rs.getString(idx++));
				ds.setCustomerLink(cl);

				dl = new DepartmentLink(rs.getLong(idx++));
				dl.setDepartmentNumber(rs.getLong(idx++));
				dl.setDescription(rs.getString(idx++));
				dl.setCustomerLink(cl);
				ds.setDepartmentLink(dl);

				dpl = new DistributionPointLink(rs.getLong(idx++));
				dpl.setDistributionPointNumber(rs.getLong(idx++));
				if (forProcessing)
				{
					idx++;
					dpl.setDescription(rs.getString(idx++));
					dpl.setLegacyDistributionPointNumber(rs.getString(idx++));
				} else
				{
					idx += 3;
					dpl.setDescription(rs.getString(idx));
				}
				dpl.setDepartmentLink(dl);
				ds.setDistributionPointLink(dpl);

				delp = new DeliveryPointLink(rs.getLong(idx++));
				delp.setCode(rs.getString(idx++));
				delp.setDescription(rs.getString(idx++));
				ds.setDeliveryPointLink(delp);

				ds.setPlannedDeliveryDate(rs.getDate(idx++));

				ds.setProductLink(new ProductLink(rs.getLong(idx++)));
				ds.getProductLink().setCode(rs.getString(idx++));
				ds.getProductLink().setDescription(rs.getString(idx++));
				ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(idx++)));
				ds.getSizeDefinitionLink().setCode(rs.getString(idx++));

				ds.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				ds.getFinishingMethod().setCode(rs.getString(idx++));
				ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(idx++)));
				ds.getUniqueItemLink().setPrimaryID(rs.getString(idx++));
				if (forProcessing)
				{
					idx++;
					ds.setTotalNumberOfPieces(rs.getInt(idx++));
					ds.getUniqueItemLink().setCustomerOwned("Y".equals(rs.getString(idx++)));
					ds.setOutScanNoDelivery(rs.getInt(idx++));
					ds.setChargeWashing(rs.getString(idx++).equals("Y"));
					ds.setFromStock(rs.getString(idx++).equals("Y"));
					ds.setScanTimeStamp(rs.getTimestamp(idx++));
					ds.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				} else
				{
					ds.setBatchNumber(rs.getString(idx++));
				}

				ret.add(ds);
			}
		} catch (SQLException | ServerArchipelException e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

}
