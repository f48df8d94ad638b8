package obvatia.dal.customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.AmountPerDayPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {
	private IPDSeason pdSeason;

	@Override
	public ArrayList[] getLinesForRouteInfoExport(long customerID, Date minDate, Date maxDate, boolean isMer,
			boolean isSte, String[] legacyCodes) throws ServerArchipelException {
		// A null code array returns null, not an empty array.
		if (legacyCodes == null) {
			return null;
		}
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		int noOfCodes = legacyCodes.length;
		// The result has one slot per legacy code, in the same order as legacyCodes.
		ArrayList[] pgList = new ArrayList[noOfCodes];
		AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
				"insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,DAY_ID,AMOUNT,PREVIOUSAMOUNT,SYSTEMUSER_ID,TIMESTAMP) values ("
						+ getParams(6) + ")",
				"delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
				"select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  order by DAY.DAYNUMBER ",
				getSession());
		PreparedStatement stmtRouteStopsForRouteInfoExport = null;
		try {
			// the records are differentiated by LEGACY PRODUCT GROUP CODE
			stmtRouteStopsForRouteInfoExport = this.prepareStatementRouteStopsForRouteInfoExport(isMer, isSte,
					legacyCodes);
			// Parameter order must match the statement: first one parameter per legacy code, then
			// the customer ID, then minDate three times, then maxDate. With two codes, the
			// customer ID is parameter 3 and maxDate is parameter 7.
			int idx = 1;
			for (int i = 1; i <= noOfCodes; i++) {
				stmtRouteStopsForRouteInfoExport.setString(idx++, legacyCodes[i - 1]);
			}
			stmtRouteStopsForRouteInfoExport.setLong(idx++, customerID);
			stmtRouteStopsForRouteInfoExport.setDate(idx++, minDate);
			stmtRouteStopsForRouteInfoExport.setDate(idx++, minDate);
			stmtRouteStopsForRouteInfoExport.setDate(idx++, minDate);
			stmtRouteStopsForRouteInfoExport.setDate(idx++, maxDate);
			rs = stmtRouteStopsForRouteInfoExport.executeQuery();
			StandardDeliveryLine sdl = null;
			long idds = -1;
			long idSeason = -1;
			String legacyProductGroup = "";
			int counter = 1;
			boolean added = false;
			while (rs.next()) {
				// Columns are read strictly by position, so every branch must advance idx by the
				// same count. When a nullable group is absent, the skipped idx++ steps keep the
				// later columns aligned.
				idx = 1;
				legacyProductGroup = rs.getString(idx++);
				sdl = new StandardDeliveryLine(rs.getLong(idx++));
				idds = rs.getLong(idx++);
				// A null delivery scheme ID means the three scheme columns (code, offset week,
				// frequency) are null too. They are skipped rather than read.
				if (rs.wasNull()) {
					sdl.setDeliveryScheme(null);
					idx++;
					idx++;
					idx++;
				} else {
					sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(idds));
					sdl.getDeliveryScheme().setCode(rs.getString(idx++));
					sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(idx++));
					sdl.getDeliveryScheme().setFrequency(rs.getInt(idx++));
				}
				idSeason = rs.getLong(idx++);
				// A null season means its code column is skipped. With a season, all of its weeks
				// are loaded at once by a separate query for each row.
				if (rs.wasNull()) {
					sdl.setSeason(null);
					idx++;
				} else {
					sdl.setSeason(new Season(idSeason));
					sdl.getSeason().setCode(rs.getString(idx++));
					sdl.getSeason().setAllWeeks(this.pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
				}

				sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(-1));
				sdl.getProductListPerDistrPoint().setHolydayUsageFactor(rs.getInt(idx++));
				// This loads the temporary stops with one extra query per line.
				sdl.setTemporaryDeliveryStops(this.genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
				sdl.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(idx++)));
				sdl.getProductListPerDistrPoint().getProduct().setCode(rs.getString(idx++));
				sdl.getProductListPerDistrPoint().getProduct().setProductGroup(new ProductGroup(rs.getLong(idx++)));
				sdl.getProductListPerDistrPoint().getProduct().getProductGroup().setCode(rs.getString(idx++));
				sdl.getProductListPerDistrPoint().getProduct().getProductGroup()
						.setLegacyProductGroupCode(legacyProductGroup);

				sdl.setDateActive(rs.getDate(idx++));
				sdl.setDateInactive(rs.getDate(idx++));
				if (sdl.getDateInactive() == null) {
					// An open-ended line gets the maximum date, so callers can compare ranges
					// without null checks.
					sdl.setDateInactive(ABSUtil.getABSMaxDate());
				}

				// This loads the per-day amounts with one extra query per line, ordered by day
				// number.
				sdl.setAllAmounts(pdDeliverAmount.loadAll(con, sdl.getID()));
				// add the line to the list of the first legacy code
				// that is equal to its legacy product group code
				added = false;
				counter = 1;
				String lpgc = "";
				while (!added && counter <= noOfCodes) {
					lpgc = legacyCodes[counter - 1];
					// Null is matched only to null: a null group code never matches a non-null
					// legacy code, and the reverse is also true. This keeps equals() from running
					// on a null lpgc.
					if ((legacyProductGroup == null) && (lpgc != null)) {
						counter++;
						continue;
					}
					if ((legacyProductGroup != null) && (lpgc == null)) {
						counter++;
						continue;
					}
					// Only the first matching slot gets the line. If legacyCodes holds duplicates,
					// the later duplicate slots stay null.
					if (((lpgc == null) && (legacyProductGroup == null)) || (lpgc.equals(legacyProductGroup))) {
						// A slot is created only when a line lands in it. Codes with no lines
						// leave null entries in the returned array, not empty lists.
						if (pgList[counter - 1] == null) {
							pgList[counter - 1] = new ArrayList();
						}
						pgList[counter - 1].add(sdl);
						added = true;
					}
					counter++;
				}
			}
		} catch (Exception e) {
			// Errors go to the handler and are not rethrown here. Whatever was collected before
			// the failure is still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmtRouteStopsForRouteInfoExport != null) {
					stmtRouteStopsForRouteInfoExport.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			try {
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return pgList;
	}

	// MinDate and MaxDate active of the standard delivery lines
	// of the transport article at the distribution point
	@Override
	public ArrayList getMinMaxDateActiveForExternalRouteOptimizationForGarments(long distributionPointID,
			long transportArticleID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList result = null;

		try {
			sqlStatement = "select MIN(sdl.dateactive), MAX(sdl.dateactive) " + "\n"
					+ " from standarddeliveryline sdl, productlistperdistribpoint plpd, standarddelivery sd " + "\n"
					+ " where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " + "\n"
					+ "       and plpd.distributionpoint_id = ?" + "       and sdl.standarddelivery_id = sd.standarddelivery_id"
					+ "       and sd.transportarticle_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, transportArticleID);
			rs = stmt.executeQuery();

			// An aggregate query always returns one row. When no lines match, both dates are null,
			// not a null list.
			if (rs.next()) {
				result = new ArrayList(2);
				result.add(0, rs.getDate(1));
				result.add(1, rs.getDate(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On failure the caller gets null instead of a partial list.
			result = null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	// date active, date inactive and frequency of the currently active line for the product
	@Override
	public ArrayList getDateActiveAndInactiveForExternalRouteOptimizationForNonGarments(long distributionPointID,
			long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList result = null;

		try {
			sqlStatement = "select sdl.dateactive, sdl.dateinactive, ds.frequency" + "\n"
					+ "  from standarddeliveryline       sdl," + "\n" + "       productlistperdistribpoint plpd," + "\n"
					+ "       standarddelivery           sd," + "\n" + "       deliveryscheme ds" + "\n"
					+ " where sdl.productlistperdistribpoint_id =" + "\n" + "       plpd.productlistperdistribpoint_id"
					+ "\n" + "   and plpd.distributionpoint_id = ?" + "\n"
					+ "   and sdl.standarddelivery_id = sd.standarddelivery_id" + "\n"
					+ "   and sdl.dateactive < sysdate" + "\n" + "   and sdl.dateinactive > sysdate" + "\n"
					+ "   and plpd.product_id = ?\n" + "   and sdl.deliveryscheme_id = ds.deliveryscheme_id ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();

			// Only the first row is used, even if several lines are active now for the product.
			// Result order is 0 = date active, 1 = date inactive, 2 = frequency.
			if (rs.next()) {
				result = new ArrayList(3);
				result.add(0, rs.getDate(1));
				result.add(1, rs.getDate(2));
				result.add(2, rs.getInt(3));
			}
		} catch (Exception e) {
			// On failure the caller gets null.
			ExceptionHandlerServer.handle(e);
			result = null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}
}
