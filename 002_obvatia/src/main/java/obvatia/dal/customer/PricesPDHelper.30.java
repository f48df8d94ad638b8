package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericPriceMultiple;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {
	private IPDSizeDefinition pdSizeDefinition;
	private IPDCustomer pdCustomer;
	private IPDProductSize pdProductSize;
	private IPDSizeBillingGroup pdSizeBillingGroup;

	private GeneralRentPrice findGeneralChangesPerWeekRentPriceBySizeBillingGroup(int typeOfRent, int noOfChanges, GeneralPriceList generalPriceList, long productID, long sizeDefinitionID,
																				  long finishingMethodID, Date date,
																				  boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges,
																				  boolean useSysSettingSetPricePerChange, boolean exactMatchStartDate, long sizeBillingGroupID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		GeneralRentPrice price = null;
		GeneralRentPrice firstFoundPrice = null;
		try {
			String sqlStatement =
					getSqlStatementGeneralChargesPerWeekRentPrice(findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, 1, sizeBillingGroupID) + "union all \n" +
							getSqlStatementGeneralChargesPerWeekRentPrice(findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, 2, sizeBillingGroupID) + "union all \n" +
							getSqlStatementGeneralChargesPerWeekRentPrice(findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, 3, sizeBillingGroupID) + "union all \n" +
							getSqlStatementGeneralChargesPerWeekRentPrice(findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, 4, sizeBillingGroupID);

			// With neither best fit nor the system setting, no ORDER BY is added and the first row
			// returned is whatever the database yields.
			if (!findBestFitPriceForGivenNoOfChanges) {
				if (useSysSettingSetPricePerChange) {
					// Column 7 is the priority literal, so exact size and finishing method rows
					// come first; column 3 is STARTDATE and column 6 is CHANGESPERWEEK, which puts
					// a specific count ahead of the -1 wildcard within the same date.
					sqlStatement += " order by 7 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ") + ", 6 desc";
				}
			} else {
				// In best-fit mode CHANGESPERWEEK <= ? is used, so ordering column 6 descending
				// makes the highest count not above the requested one come first; for 3 requested
				// and rows 1, 2, 4 the 2 row wins.
				sqlStatement += "order by 7 asc, 6 desc,  3 " + (orderStartDateDesc ? "desc " : "asc ");
			}

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			index = setGeneralRentPriceSqlStatementParams(stmt, index, generalPriceList.getID(), productID, sizeDefinitionID, finishingMethodID, typeOfRent,
					orderStartDateDesc || exactMatchStartDate ? date : null, sizeBillingGroupID, noOfChanges);

			// Second branch: real finishing method with the special size star in place of the size
			// definition.
			index = setGeneralRentPriceSqlStatementParams(stmt, index, generalPriceList.getID(), productID, getSpecialSizeStarID(), finishingMethodID, typeOfRent,
					orderStartDateDesc || exactMatchStartDate ? date : null, sizeBillingGroupID, noOfChanges);

			// Third branch: real size definition with the special finishing method.
			index = setGeneralRentPriceSqlStatementParams(stmt, index, generalPriceList.getID(), productID, sizeDefinitionID, getSpecialFinishingMethodID(), typeOfRent,
					orderStartDateDesc || exactMatchStartDate ? date : null, sizeBillingGroupID, noOfChanges);

			// Fourth branch: both special IDs, the broadest fallback.
			index = setGeneralRentPriceSqlStatementParams(stmt, index, generalPriceList.getID(), productID, getSpecialSizeStarID(), getSpecialFinishingMethodID(), typeOfRent,
					orderStartDateDesc || exactMatchStartDate ? date : null, sizeBillingGroupID, noOfChanges);

			rs = stmt.executeQuery();
			while (rs.next()) {
				int index1 = 1;
				GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(index1++));
				grp.setPrice(rs.getDouble(index1++));
				grp.setStartDate(rs.getDate(index1++));
				// Product, size and finishing method are set from the arguments, not from the row,
				// so a row found through a star or special branch still reports the requested IDs.
				grp.setProduct(new Product(productID));
				grp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				grp.setFinishingMethod(new FinishingMethod(finishingMethodID));
				grp.setGeneralPriceList(generalPriceList);
				grp.setSystemUserID(rs.getLong(index1++));
				grp.setTimestamp(rs.getTimestamp(index1++));
				grp.setChangesPerWeek(rs.getInt(index1++));
				// The first row after ordering is kept as a fallback for when no row matches the
				// requested count or the -1 wildcard.
				if (firstFoundPrice == null) {
					firstFoundPrice = grp;

					// In this mode the SQL already restricts to the requested count or -1, so the
					// first ordered row is the answer.
					if (!findBestFitPriceForGivenNoOfChanges && useSysSettingSetPricePerChange) {
						break;
					}
				}
				// A row with CHANGESPERWEEK -1 is accepted as valid for any number of changes.
				if (noOfChanges == grp.getChangesPerWeek() || grp.getChangesPerWeek() == -1) {
					price = grp;
					break;
				}
			}
			if (price == null) price = firstFoundPrice;
			return price;
		} catch (Exception e) {
			// Errors are passed to the handler and null is returned, which callers cannot tell
			// apart from no price found.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Column order here is what the reader in findGeneralChangesPerWeekRentPriceBySizeBillingGroup
	 * and the ORDER BY positions 3, 6 and 7 depend on.
	 */
	private String getSqlStatementGeneralChargesPerWeekRentPrice(boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, int priority, long sizeBillingGroupID) {
		String sqlStatement =
				"select GENERALRENTPRICE_ID, \n" +
						"       PRICE, \n" +
						"       STARTDATE, \n" +
						"       SYSTEMUSER_ID, \n" +
						"       TIMESTAMP, \n" +
						"       CHANGESPERWEEK, \n" +
						priority + " \n" +
						"  from GENERALRENTPRICE \n" +
						" where GENERALPRICELIST_ID = ? \n" +
						"   and PRODUCT_ID = ? \n" +
						"   and SIZEDEFINITION_ID = ? \n" +
						"   and FINISHINGMETHOD_ID = ? \n" +
						"   and TYPEOFRENT = ? \n" +
						"   and STARTDATE <= ? \n" +
						(sizeBillingGroupID > 0 ? "   and SIZEBILLINGGROUP_ID = ? \n" : "");
		// The number of ? placeholders depends on sizeBillingGroupID > 0, and the parameter setter
		// must bind the same count.
		if (!findBestFitPriceForGivenNoOfChanges) {
			if (useSysSettingSetPricePerChange)
				sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
			else
				sqlStatement += "   and CHANGESPERWEEK = ? ";
		} else {
			sqlStatement += "   and CHANGESPERWEEK <= ? ";
		}
		return sqlStatement;
	}

	@Override
	public void fillRentSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date, boolean exactMatchPLPC) throws ServerArchipelException {
		if (priceLists == null || priceLists.size() == 0) return;
		if (!shouldChargeSpecialRentPrice(plpc.getCustomer().getID())) return;
		SelectionCriteria sc = new SelectionCriteria();
		// Only billing groups not flagged as standard are treated as special sizes.
		sc.addCondition(SizeBillingGroup.STANDARD, 1, "N", 9);
		List<SizeBillingGroup> specialSizeBillingGroupList = pdSizeBillingGroup.getCollection(sc);
		if (specialSizeBillingGroupList == null || specialSizeBillingGroupList.isEmpty()) return;

		Iterator it = priceLists.iterator();
		while (it.hasNext()) {
			// The counter restarts for every price list so each list maps its groups to the same
			// slots 200 to 203 in list order; only the first four groups get a slot.
			int noSizeBillingGroup = 1;
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			for (SizeBillingGroup sizeBillingGroup : specialSizeBillingGroupList) {
				GenericPrice o = null;

				if (priceListPerCustomer.getGeneralPriceList() == null) {
					// customer
					if (plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek()) {
						double calculatedPrice = getCustomerChangesPerWeekRentPricesBySizeBillingGroup(plpc.getID(), date, sizeBillingGroup.getID());
						// A result of -1 means several changes-per-week prices apply, shown as a
						// GenericPriceMultiple; 0 means no price; a positive value is the price
						// itself.
						if (calculatedPrice == -1) {
							o = new GenericPriceMultiple();
						}
						if (calculatedPrice == 0) {
							o = null;
						}
						if (calculatedPrice > 0) {
							o = new GenericPrice();
							o.setPrice(calculatedPrice);
						}
					} else {
						o = findCustomerRentPriceBySizeBillingGroup(plpc, date, true, true, false, sizeBillingGroup.getID());
					}
				} else {
					// general
					if (plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek()) {
						o = calculateGeneralRentChangesPerWeekPriceBySizeBillingGroup(plpc, date, priceListPerCustomer, sizeBillingGroup, o);
					} else {
						o = findGeneralRentPriceBySizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, true, false, sizeBillingGroup.getID());
					}
				}
				// A lower priority value wins; an existing price with equal priority is kept, so
				// the earlier price list prevails on ties.
				if (o != null) {
					o.setPriority(priceListPerCustomer.getPriority());
					switch (noSizeBillingGroup) {
						case 1:
							GenericPrice currentPrice1 = plpc.getCurrentPrice(200);
							if (currentPrice1 == null || currentPrice1.getPriority() > o.getPriority()) {
								plpc.setCurrentPrice(200, o);
							}
							break;
						case 2:
							GenericPrice currentPrice2 = plpc.getCurrentPrice(201);
							if (currentPrice2 == null || currentPrice2.getPriority() > o.getPriority()) {
								plpc.setCurrentPrice(201, o);
							}
							break;
						case 3:
							GenericPrice currentPrice3 = plpc.getCurrentPrice(202);
							if (currentPrice3 == null || currentPrice3.getPriority() > o.getPriority()) {
								plpc.setCurrentPrice(202, o);
							}
							break;
						case 4:
							GenericPrice currentPrice4 = plpc.getCurrentPrice(203);
							if (currentPrice4 == null || currentPrice4.getPriority() > o.getPriority()) {
								plpc.setCurrentPrice(203, o);
							}
							break;
					}
				}
				// Unlike the sales and replacement variants, the slot counter advances even when
				// no price was found, so a group keeps its slot here.
				noSizeBillingGroup++;
			}
		}
	}

	protected GenericPrice calculateGeneralRentChangesPerWeekPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date, PriceListPerCustomer priceListPerCustomer, SizeBillingGroup sizeBillingGroup, GenericPrice price)
			throws ServerArchipelException {
		GenericPrice po;
		po = price;
		ArrayList changesPerWeekPrices = findGeneralChangesPerWeekRentPricesBySizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, priceListPerCustomer.getPriority(), sizeBillingGroup.getID());

		// More than one applicable changes-per-week price yields a GenericPriceMultiple marker;
		// exactly one is returned as is; none leaves the passed price unchanged.
		if (changesPerWeekPrices != null && changesPerWeekPrices.size() > 1) {
			po = new GenericPriceMultiple();
		}

		if (changesPerWeekPrices != null && changesPerWeekPrices.size() == 1) {
			po = (GenericPrice) changesPerWeekPrices.get(0);
		}
		return po;
	}

	private GenericPrice findGeneralReplacementSalesPriceBySizeBillingGroup(GeneralPriceList generalPriceList, ProductListPerCustomer plpc, Date date, boolean replacement) throws ServerArchipelException {
		// Falls back to -1 when no standard group exists, so the standard group retry below only
		// runs when an ID differs from -1.
		long standardSizeBillingGroupID = pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
		boolean customerUsesSurchargePricing = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());
		// Only customers using surcharge pricing look up the product size's own billing group;
		// others go straight to the standard group.
		long sizeBillingGroupID = customerUsesSurchargePricing ? pdProductSize.getSizeBillingGroup(plpc.getProduct().getID(), plpc.getSizeDefinition().getID()) : standardSizeBillingGroupID;
		GenericPrice po = findGeneralReplacementSalesPriceBySizeBillingGroup(generalPriceList, plpc, date, replacement, standardSizeBillingGroupID, sizeBillingGroupID);
		return po;
	}

	protected GenericPrice findGeneralReplacementSalesPriceBySizeBillingGroup(GeneralPriceList generalPriceList, ProductListPerCustomer plpc, Date date, boolean replacement,
																			  long standardSizeBillingGroupID, long sizeBillingGroupID) throws ServerArchipelException {
		GenericPrice po = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpc, date, replacement, sizeBillingGroupID);
			rs = stmt.executeQuery();
			long sizeID = plpc.getSizeDefinition().getID();
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			// The fallback searches alter a copy so the caller's size definition is left as it
			// was.
			ProductListPerCustomer plpcCopy = (ProductListPerCustomer) plpc.makeCopy();
			// isBeforeFirst returns false on an empty result, so each step retries only when the
			// previous query found no rows. The order is: real size with the group, size star with
			// the group, real size with the standard group, real size with no group, size star
			// with no group.
			if (!rs.isBeforeFirst() && sizeStarID != sizeID) {
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeStarID));
				DbUtils.close(rs, stmt);
				stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpcCopy, date, replacement, sizeBillingGroupID);
				rs = stmt.executeQuery();
			}
			if (!rs.isBeforeFirst() && standardSizeBillingGroupID != sizeBillingGroupID) {
				DbUtils.close(rs, stmt);
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeID));
				stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpcCopy, date, replacement, standardSizeBillingGroupID); // standard sizeBillingGroup, real size definition
				rs = stmt.executeQuery();
			}
			if (!rs.isBeforeFirst()) {
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeID));
				DbUtils.close(rs, stmt);
				// Passing 0 drops the billing group condition from the query.
				stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpcCopy, date, replacement, 0); // no sizeBillingGroup, real size definition
				rs = stmt.executeQuery();
			}
			if (!rs.isBeforeFirst()) {
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeStarID));
				DbUtils.close(rs, stmt);
				stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpcCopy, date, replacement, 0); // no sizeBillingGroup, size star
				rs = stmt.executeQuery();
			}
			if (!rs.next()) {
				return po;
			}

			if (replacement) {
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(1));
				grp.setPrice(rs.getDouble(2));
				grp.setStartDate(rs.getDate(3));
				grp.setGeneralPriceList(generalPriceList);
				grp.setProduct(plpc.getProduct());
				// Column 6 is the size definition the row was stored with, which may be the star
				// size rather than the requested one.
				grp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = grp;
			} else {
				GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
				gsp.setPrice(rs.getDouble(2));
				gsp.setStartDate(rs.getDate(3));
				gsp.setGeneralPriceList(generalPriceList);
				gsp.setProduct(plpc.getProduct());
				gsp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = gsp;
			}
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));

		} catch (Exception e) {
			// On failure the error is handled and po stays null, or partly filled if the failure
			// came after it was built.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return po;
	}

	@Override
	public void fillSalesSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		if (priceLists == null || priceLists.size() == 0) return;

		if (!shouldChargeSpecialSalesPrice(plpc.getCustomer().getID())) return;

		// Special groups are taken per product here, whereas the rent variant uses every
		// non-standard group.
		List<SizeBillingGroup> specialSizeBillingGroupList = pdSizeBillingGroup.getSpecialSizeBillingGroupsForProduct(plpc.getProduct().getID());
		if (specialSizeBillingGroupList == null || specialSizeBillingGroupList.isEmpty()) return;

		Iterator it = priceLists.iterator();
		while (it.hasNext()) {
			int noSizeBillingGroup = 1;
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			for (SizeBillingGroup sizeBillingGroup : specialSizeBillingGroupList) {
				GenericPrice price = null;
				if (priceListPerCustomer.getGeneralPriceList() == null) {

					price = findSpecificCustomerReplacementSalesPriceForSizeBillingGroup(plpc, date, false, false, true, sizeBillingGroup.getID());
				} else
					price = findSpecificGeneralReplacementSalesPriceForSizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, false, sizeBillingGroup.getID());
				if (price != null) {
					price.setPriority(priceListPerCustomer.getPriority());
					switch (noSizeBillingGroup) {
						case 1:
							GenericPrice currentPrice1 = plpc.getCurrentPrice(204);
							if (currentPrice1 == null || currentPrice1.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(204, price);
							}
							break;
						case 2:
							GenericPrice currentPrice2 = plpc.getCurrentPrice(205);
							if (currentPrice2 == null || currentPrice2.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(205, price);
							}
							break;
						case 3:
							GenericPrice currentPrice3 = plpc.getCurrentPrice(206);
							if (currentPrice3 == null || currentPrice3.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(206, price);
							}
							break;
						case 4:
							GenericPrice currentPrice4 = plpc.getCurrentPrice(207);
							if (currentPrice4 == null || currentPrice4.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(207, price);
							}
							break;
					}
					// The slot counter advances only when a price was found, so the first priced
					// group takes slot 204 even if earlier groups had none.
					noSizeBillingGroup++;
				}
			}
		}
	}

	@Override
	public void fillReplacementSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		if (priceLists == null || priceLists.size() == 0) return;

		if (!shouldChargeSpecialReplacementPrice(plpc.getCustomer().getID())) return;

		List<SizeBillingGroup> specialSizeBillingGroupList = pdSizeBillingGroup.getSpecialSizeBillingGroupsForProduct(plpc.getProduct().getID());
		if (specialSizeBillingGroupList == null || specialSizeBillingGroupList.isEmpty()) return;

		Iterator it = priceLists.iterator();
		while (it.hasNext()) {
			int noSizeBillingGroup = 1;
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			for (SizeBillingGroup sizeBillingGroup : specialSizeBillingGroupList) {
				GenericPrice price = null;
				if (priceListPerCustomer.getGeneralPriceList() == null) {
					price = findSpecificCustomerReplacementSalesPriceForSizeBillingGroup(plpc, date, true, false, true, sizeBillingGroup.getID());
				} else
					price = findSpecificGeneralReplacementSalesPriceForSizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, true, sizeBillingGroup.getID());
				if (price != null) {
					price.setPriority(priceListPerCustomer.getPriority());
					switch (noSizeBillingGroup) {
						case 1:
							GenericPrice currentPrice1 = plpc.getCurrentPrice(208);
							if (currentPrice1 == null || currentPrice1.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(208, price);
							}
							break;
						case 2:
							GenericPrice currentPrice2 = plpc.getCurrentPrice(209);
							if (currentPrice2 == null || currentPrice2.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(209, price);
							}
							break;
						case 3:
							GenericPrice currentPrice3 = plpc.getCurrentPrice(210);
							if (currentPrice3 == null || currentPrice3.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(210, price);
							}
							break;
						case 4:
							GenericPrice currentPrice4 = plpc.getCurrentPrice(211);
							if (currentPrice4 == null || currentPrice4.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(211, price);
							}
							break;
					}
					// As in the sales variant, slots 208 to 211 are filled in order of the groups
					// that yielded a price, not in group order.
					noSizeBillingGroup++;
				}
			}
		}
	}
}
