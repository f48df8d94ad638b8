package obvatia.dal.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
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
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {

	private IPDSeason pdSeason;

	private IPDSizeDefinition pdSizeDefinition;

	/**
	 * Inactivate the active SDL records of all distribution points of a department,
	 * or of a single distribution point.
	 * 
	 * @param departmentID
	 *            the ID of the department (positive when a department is given)
	 * @param distributionPointID
	 *            the ID of the distribution point (positive when a distribution point is given)
	 * @throws ServerArchipelException
	 */
	@Override
	public void inactivateSDLForDepartmentDistributionPoint(final long departmentID, final long distributionPointID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// Exactly one of the two IDs is expected to be positive and the other negative. If
			// neither branch matches, sqlStatement stays null and prepareStatement fails. That
			// failure goes to the exception handler.
			if (departmentID > 0 && distributionPointID < 0) { // updates SDL for all distribution point of a department
				// DECODE(GREATEST(...)) sets the inactive date to SYSDATE, unless the line only
				// becomes active later. In that case it takes the line's active date, so the
				// inactive date never falls before the active date. Only lines still active after
				// now are touched.
				sqlStatement = "UPDATE STANDARDDELIVERYLINE SDL " + "SET SDL.DATEINACTIVE = DECODE(GREATEST(SDL.DATEACTIVE, SYSDATE), " + "SYSDATE, SYSDATE, SDL.DATEACTIVE) " + "WHERE SDL.STANDARDDELIVERY_ID IN   "
						+ "( SELECT SD.STANDARDDELIVERY_ID FROM  STANDARDDELIVERY SD, DISTRIBUTIONPOINT DIP  " + "WHERE  SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID    "
						+ "AND DIP.DEPARTMENT_ID = ?)    " + "AND SDL.DATEINACTIVE > SYSDATE ";
			}
			if (departmentID < 0 && distributionPointID > 0) { // updates SDL for a single distribution point
				sqlStatement = "UPDATE STANDARDDELIVERYLINE SDL " + "SET SDL.DATEINACTIVE = DECODE(GREATEST(SDL.DATEACTIVE, SYSDATE), " + "SYSDATE, SYSDATE, SDL.DATEACTIVE) " + "WHERE SDL.STANDARDDELIVERY_ID IN   "
						+ "( SELECT SD.STANDARDDELIVERY_ID FROM  STANDARDDELIVERY SD  " + "WHERE  SD.DISTRIBUTIONPOINT_ID = ?)    " + "AND SDL.DATEINACTIVE > SYSDATE";
			}

			stmt = con.prepareStatement(sqlStatement);
			// Both statements have a single placeholder. It gets the department when that ID is
			// positive, and the distribution point otherwise.
			stmt.setLong(1, departmentID > 0 ? departmentID : distributionPointID);

			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public boolean existsLinesForProductListDistributionPoint(final long pldpID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			final String sqlStatement = "select count(*) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pldpID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new ExhaustedResultSetException(this.getResourceBundle().getString("No_data_found"));
			}

			// A count query always returns one row, so the exhausted check above only guards
			// against a driver returning none.
			return rs.getInt(1) != 0;
		} catch (final SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			// Reached only if the handler returns instead of throwing. In that case a failure
			// reads as "no lines".
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<StandardDeliveryLine> getLinesForAddAverageOrders(final Date destinationDate, final long distributionPointID) throws ServerArchipelException {
		// A skip value of 0 keeps only customer product list rows whose sales flag differs from 1.
		return getLinesForAddAverageOrders(destinationDate, distributionPointID, 0);
	}

	@Override
	public ArrayList<StandardDeliveryLine> getLinesForAddAverageOrders(final Date destinationDate, final long distributionPointID, final int plpcToBeSkipped) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final ArrayList<StandardDeliveryLine> result = new ArrayList<StandardDeliveryLine>();
		try {
			String sqlStatement = "select sdl.standarddeliveryline_id,"
					+ "\n       sdl.deliveryscheme_id,"
					+ "\n       ds.frequency,"
					+ "\n       ds.offsetweek,"
					+ "\n       sdl.season_id,"
					+ "\n       plpd.product_id,"
					+ "\n       p.code,"
					+ "\n       pd.description,"
					+ "\n       plpd.sizedefinition_id,"
					+ "\n       sz.code,"
					+ "\n       plpd.finishingmethod_id,"
					+ "\n       f.code"
					+ "\n  from standarddeliveryline sdl"
					+ "\n  left outer join deliveryscheme ds"
					+ "\n    on sdl.deliveryscheme_id = ds.deliveryscheme_id"
					+ "\n  left outer join season s"
					+ "\n    on sdl.season_id = s.season_id,"
					+ "\n productlistperdistribpoint plpd,"
					+ "\n product p left outer join product_desc pd on p.product_id = pd.product_id and pd.language_id = ?,"
					+ "\n sizedefinition sz," + "\n finishingmethod f, productlistpercustomer plpc, distributionpoint dp, department d";
			sqlStatement = sqlStatement + " where sdl.productlistperdistribpoint_id =" + "\n       plpd.productlistperdistribpoint_id" + "\n   and plpd.distributionpoint_id = ?"
					+ "\n   and sdl.dateactive <= ?" + "\n   and ? < sdl.dateinactive" + "\n   and plpd.product_id = p.product_id" + "\n   and plpd.sizedefinition_id = sz.sizedefinition_id"
					+ "\n   and plpd.finishingmethod_id = f.finishingmethod_id" + "\n   and exists" + "\n (select 1" + "\n          from standarddeliveryamount sda"
					+ "\n         where sda.standarddeliveryline_id = sdl.standarddeliveryline_id" + "\n           and sda.day_id = getabsdaynumber(?))";
			sqlStatement = sqlStatement + "   and plpd.product_id = plpc.product_id  "
					+ "  and (plpd.sizedefinition_id = plpc.sizedefinition_id OR plpc.sizedefinition_id = ?)  "
					+ "  and plpd.finishingmethod_id = plpc.finishingmethod_id  " + "  and plpc.dateactive <= ?  " + "  and plpc.dateinactive > ?  "
					+ "  and dp.distributionpoint_id = plpd.distributionpoint_id  " + "  and dp.department_id = d.department_id  " + "  and d.customer_id = plpc.customer_id ";
			// Only a zero value binds the final flag placeholder with "<>": rows whose customer
			// product list has the sales flag set to 1 are left out. Any other value binds it with
			// "=", so only those rows are kept. The value itself is never bound; only the choice
			// between the two operators depends on it.
			if (plpcToBeSkipped == 0) {
				sqlStatement += "   and plpc.bm4allowsales <> ?";
			} else {
				sqlStatement += "   and plpc.bm4allowsales = ?";
			}

			// The bind order must follow the placeholder order in the text. The order is language,
			// distribution point, three delivery dates for the line and day checks, the size
			// placeholder, two dates for the customer product list, then the flag value 1.
			// Changing the query text without updating these bindings shifts every value.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, distributionPointID);
			stmt.setDate(idx++, destinationDate);
			stmt.setDate(idx++, destinationDate);
			stmt.setDate(idx++, destinationDate);
			// A customer product list entry whose size is the star size matches any size on the
			// distribution point list, so a single generic entry covers all sizes.
			stmt.setLong(idx++, pdSizeDefinition.getSizeStarID());
			stmt.setDate(idx++, destinationDate);
			stmt.setDate(idx++, destinationDate);
			stmt.setInt(idx++, 1);
			rs = stmt.executeQuery();

			StandardDeliveryLine line = null;
			ProductListPerDistributionPoint plpd = null;
			CustomerDeliverySchemePerWeek delScheme = null;
			Season season = null;
			long ID = -1L;
			while (rs.next()) {
				idx = 1;
				line = new StandardDeliveryLine(rs.getLong(idx++));
				// The temporary stops are loaded before anything else is read from the row,
				// because they decide whether the line is skipped for this week at all.
				line.setTemporaryDeliveryStops(this.genericLoadAll(line.getID(), TemporaryDeliveryStop.class));
				// If the standarddeliveryline has temporary stop for this week
				// ignore it
				if ((line.getWeekStop(destinationDate) != null) || (line.getYearWeekStop(destinationDate) != null) || (line.getDateStop(destinationDate) != null)) {
					continue;
				}
				// Column reads go strictly by position, so every skipped or null branch below must
				// still advance idx by the number of columns it does not read.
				ID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					delScheme = new CustomerDeliverySchemePerWeek(ID);
					delScheme.setFrequency(rs.getInt(idx++));
					delScheme.setOffsetWeek(rs.getInt(idx++));

					// If the deliveryscheme has an offsetweek which leads to
					// inactivity for this week, ignore it
					if (!DeliverySchemeProcedures.isDeliverySchemeActive(delScheme, destinationDate)) {
						continue;
					}
					line.setDeliveryScheme(delScheme);
				} else {
					// The scheme is null, so frequency and offset week are not read. idx is still
					// advanced by two to keep the product columns aligned.
					idx++;
					idx++;
				}
				ID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					season = new Season(ID);
					season.setAllWeeks(pdSeason.loadAllSeasonWeeks(season.getID()));
					// A null destination date keeps every seasonal line. Otherwise the line is
					// dropped when the season has no week with the date's week number.
					if ((destinationDate != null) && !season.containsWeek(ABSUtil.getWeekNumber(destinationDate))) {
						continue;
					}
					line.setSeason(season);
				}

				plpd = new ProductListPerDistributionPoint();
				plpd.setProduct(new Product(rs.getLong(idx++)));
				plpd.getProduct().setCode(rs.getString(idx++));
				plpd.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(idx++)));

				plpd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				plpd.getSizeDefinition().setCode(rs.getString(idx++));

				plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				plpd.getFinishingMethod().setCode(rs.getString(idx++));

				line.setProductListPerDistrPoint(plpd);
				result.add(line);
			}
		} catch (final SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			// On SQL failure, if the handler returns, callers receive null rather than an empty or
			// partial list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Either module is enough to return true. A failed module lookup is logged and counts as that
	 * module being absent.
	 */
	private boolean hasTextileControlling() {
		boolean hasTextileControlling = false;
		boolean hasBudgetMgmInvoicing = false;

		try {
			hasTextileControlling = AppServer.getInstance().hasModule("TEXTILECONTROLLING");
		} catch (final Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		try {
			hasBudgetMgmInvoicing = AppServer.getInstance().hasModule("BUDGETMGMTINVOICING");
		} catch (final Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		return hasTextileControlling || hasBudgetMgmInvoicing;
	}

	@Override
	public StandardDeliveryLine getDataForPDAExchangeCartAssistant(final long plpdId, final Date deliveryDate) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StandardDeliveryLine sdl = null;
		try {
			// Packing sequence is taken from PlantProductSettings, falling back to the product
			final String sqlStatement = "select sdl.standarddeliveryline_id," + "        sdl.location," + "        sda.amount," + "        sd.standarddelivery_id,"
					+ "        sd.sequencenumber," + "        sd.transportarticle_id," + "        sd.cleanreturn,"
					+ "        coalesce(sd.plantdepartment_id,"
					+ "                 (select pdd.plantdepartment_id"
					+ "                    from packingdepartmentdefinition pdd"
					+ "                   where pdd.productgroup_id = p.productgroup_id"
					+ "                     and pdd.plant_id = ?),"
					+ "                 (select pd.plantdepartment_id" + "                    from plantdepartment pd" + "                   where pd.defaultplantdepartment = 'Y'"
					+ "                     and pd.plant_id = ?)) plantdep," + "        (select pd.code"
					+ "           from plantdepartment pd" + "          where pd.plantdepartment_id = coalesce(sd.plantdepartment_id,"
					+ "                 (select pdd.plantdepartment_id" + "                    from packingdepartmentdefinition pdd"
					+ "                   where pdd.productgroup_id = p.productgroup_id" + "                     and pdd.plant_id = ?),"
					+ "                 (select pd.plantdepartment_id" + "                    from plantdepartment pd" + "                   where pd.defaultplantdepartment = 'Y'"
					+ "                     and pd.plant_id = ?))) plantdep_code," + "        plpc.productlistpercustomer_id," + "        plpc.codeuniquely," + "        plpc.customcode,"
					+ "        plpc.customdescription," + "        plpd.productlistperdistribpoint_id," + "        plpd.sizedefinition_id," + "        plpd.finishingmethod_id,"
					+ "        plpd.product_id," + "        coalesce((select pps.packingsequence" + "                   from plantproductsettings pps"
					+ "                  where pps.plant_id = ?" + "                    and pps.product_id = p.product_id)," + "                 p.packingsequence) packingsequence,"
					+ "        p.typeofmerchandise," + "        p.recordpassivestock," + "        p.uniquepoolitem," + "        p.pack," + "        p.packingamount,"
					+ "        coalesce(plpc.specificputuptype," + "                 (select pps.putuptype" + "                    from plantproductsettings pps"
					+ "                   where pps.plant_id = ?" + "                     and pps.product_id = p.product_id)," + "                 p.putuptype) putuptype"
					+ "   from standarddelivery           sd," + "        standarddeliveryline       sdl," + "        standarddeliveryamount     sda,"
					+ "        productlistpercustomer     plpc," + "        product                    p," + "        productlistperdistribpoint plpd"
					+ "  where sd.standarddelivery_id = sdl.standarddelivery_id" + "    and sdl.productlistperdistribpoint_id ="
					+ "        plpd.productlistperdistribpoint_id" + "    and sdl.dateactive <= ?" + "    and sdl.dateinactive >= ?"
					+ "    and sda.standarddeliveryline_id = sdl.standarddeliveryline_id" + "    and sda.day_id = ?"
					+ "    and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id" + "    and plpd.product_id = p.product_id"
					+ "    and plpd.productlistperdistribpoint_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The current plant fills all six plant placeholders. These sit in the two department
			// lookups, which use two each, and in the packing sequence and put-up type subqueries.
			final long plantId = this.getSession().getCurrentBusinessUnit().getPlant().getID();
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);

			stmt.setDate(idx++, deliveryDate);
			// Unlike the average orders query, the inactive date is compared inclusively here, so
			// a line ending on the delivery date still counts.
			stmt.setDate(idx++, deliveryDate);

			stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(deliveryDate));
			stmt.setLong(idx++, plpdId);

			rs = stmt.executeQuery();
			// Only the first matching row is used, and the other rows are ignored. With no match,
			// or after a handled SQL error, null is returned.
			if (rs.next()) {
				idx = 1;
				final long id = rs.getLong(idx++);
				sdl = new StandardDeliveryLine(id);
				sdl.setLocation(rs.getString(idx++));

				// The amount list holds only the delivery date's day, built from the same ABS day
				// number that filtered the amount row.
				sdl.setAllAmounts(new ArrayList<AmountPerDay>());
				sdl.getAllAmounts().add(new AmountPerDay(new Day(ABSUtil.getABSDayOfWeek(deliveryDate)), rs.getInt(idx++)));

				final StandardDelivery sd = new StandardDelivery(rs.getLong(idx++));
				sd.setSequenceNumber(rs.getByte(idx++));
				sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
				// getString on a null column returns null, and equalsIgnoreCase on null then
				// throws. These "Y" flag columns are expected to be non-null.
				sd.setCleanReturn(rs.getString(idx++).equalsIgnoreCase("Y"));

				final PlantDepartment pl = new PlantDepartment(rs.getLong(idx++));
				pl.setCode(rs.getString(idx++));
				sd.setPlantDepartment(pl);

				sdl.setStandardDelivery(sd);

				final long plpcId = rs.getLong(idx++);
				if (!rs.wasNull()) {
					final ProductListPerCustomer plpc = new ProductListPerCustomer(plpcId);
					plpc.setCodeUniquely(rs.getString(idx++).equalsIgnoreCase("Y"));
					plpc.setCustomCode(rs.getString(idx++));
					plpc.setCustomDescription(rs.getString(idx++));
					sdl.setProductListPerCustomer(plpc);
				} else {
					// The customer product list is absent, so its three following columns are
					// skipped to keep the later positions aligned.
					idx += 3;
				}

				final ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(rs.getLong(idx++));
				plpd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));

				final Product prod = new Product(rs.getLong(idx++));
				prod.setPackingSequence(rs.getInt(idx++));
				prod.setTypeOfMerchandise(rs.getInt(idx++));
				prod.setRecordPassiveStock(rs.getString(idx++).equalsIgnoreCase("Y"));
				prod.setUniquePoolItem(rs.getString(idx++).equalsIgnoreCase("Y"));
				prod.setPack(rs.getString(idx++).equalsIgnoreCase("Y"));
				prod.setPackingAmount(rs.getShort(idx++));
				prod.setPutUpType(rs.getInt(idx++));
				plpd.setProduct(prod);

				sdl.setProductListPerDistrPoint(plpd);
			}

		} catch (final SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sdl;
	}

	@Override
	public boolean checkActiveSDLForPNGeneration(final long customerId, final long productId, final long sizeId, final long finishingmId, final long distributionpointId, final Date deliveryDate)
			throws ServerArchipelException {

		boolean exists = false;

		final Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			// nvl turns the null sum over zero rows into 0. Lines count as active when their
			// inactive date is on or after the delivery date, and the active date is not checked.
			final String sqlStatement = "select nvl(sum(case " + "                when sdl.dateinactive >= ? then 1 " + "                else 0 " + "                end), 0) sdl_active, "
					+ "        count(sdl.standarddeliveryline_id) sdl_total" + " from standarddeliveryline sdl," + " productlistperdistribpoint plpd," + " distributionpoint dp,"
					+ " department d" + " where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id" + " and plpd.distributionpoint_id = ?"
					+ " and plpd.distributionpoint_id = dp.distributionpoint_id" + " and dp.department_id = d.department_id" + " and d.customer_id = ?" + " and plpd.product_id = ?"
					+ " and plpd.sizedefinition_id = ?" + " and plpd.finishingmethod_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setDate(idx++, deliveryDate);
			stmt.setLong(idx++, distributionpointId);
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, productId);
			stmt.setLong(idx++, sizeId);
			stmt.setLong(idx++, finishingmId);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return false;
			}

			// true when at least one line is still active on the delivery date,
			// or when there are no lines at all
			return ((rs.getLong(1) > 0) || (rs.getLong(2) == 0));
		} catch (final SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);

		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only after a handled SQL error, and exists is still false there.
		return exists;

	}

	@Override
	public boolean existsDeliveryStandardLinesStartDate(final long customerID, final long routeStopID, final long drivingDayID, final Date newActiveDate, final Date prevDateActive)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner try lets the outer finally close resources even when the handler itself
			// throws.
			try {
				final String sqlStatement = "select sdl.standarddeliveryline_id\n" + "  from standarddelivery       sd,\n" + "       standarddeliveryline   sdl,\n"
						+ "       productlistpercustomer plpc,\n" + "       routestop              rs \n" + " where sdl.standarddelivery_id = sd.standarddelivery_id\n"
						+ "   and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" + "   and (nvl(rs.deliverypoint_id, 0) = 0\n"
						+ "        or (select dp.deliverypoint_id\n" + "                from distributionpoint dp\n" + "               where dp.distributionpoint_id = sd.distributionpoint_id) =\n"
						+ "        rs.deliverypoint_id) \n" + "   and rs.routestop_id = ?\n" + "   and plpc.customer_id = ?\n"
						+ "   and sdl.deliveryscheme_id in\n" + "       (select dss.deliveryscheme_id\n"
						+ "          from deliveryschemesperstop dss\n" + "         where dss.routestop_id = rs.routestop_id\n" + "           and dss.customer_id = ?)\n"
						+ "   and ( sdl.dateactive = ? \n"
						+ "         or (sdl.dateactive <= ? and sdl.dateactive>= ?)\n"
						+ "         and (sdl.dateinactive <=? and sdl.dateinactive>=?)\n" + "       )";

				stmt = con.prepareStatement(sqlStatement);
				int idx = 1;

				stmt.setLong(idx++, routeStopID);
				stmt.setLong(idx++, customerID);
				stmt.setLong(idx++, customerID);

				// These bindings follow the date placeholders in order: the equality check, the
				// active range with upper then lower bound, and the inactive range with upper then
				// lower bound.
				stmt.setDate(idx++, prevDateActive);

				stmt.setDate(idx++, prevDateActive);
				stmt.setDate(idx++, newActiveDate);

				stmt.setDate(idx++, prevDateActive);
				stmt.setDate(idx++, newActiveDate);

				rs = stmt.executeQuery();

				// Any single matching row is enough, and only existence is reported.
				if (!rs.next()) {
					return false;
				}

				return true;
			} catch (final SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;

	}
}
