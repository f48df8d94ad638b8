package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring service with prototype scope, so each lookup gets its own instance and its own session
 * through MethodObject.
 */
@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	/**
	 * Get the list of general price considering the input filter fields and price type
	 */
	@Override
	public ArrayList getProductsForPriceUpdateGPL(int priceType, int priceUpdateListType, boolean allPriceIndexCodes, String fromPriceIndexCode, String toPriceIndexCode, boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, boolean applyCurrency, long currencyID, boolean allChains, String fromChainCode, String toChainCode, Date startDate, Date undoPriceUpdateDate, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException {
		ArrayList al = null;
		String sqlStatement = "";
		String priceTypeName = "err";
		String orderby2 = "";
		String orderby = "";

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The language ID is inlined into the description sub-select, so it is read before the SQL
		// is built.
		long languageID = this.getSession().getCurrentLanguage().getID();

		con = Transaction.getConnection();
		
		// The CHAIN join is added only when chains are filtered, because ch.CODE appears in the
		// WHERE clause only in that case.
		String sqlJoinChain = allChains? "" : "left outer join CHAIN ch on l.chain_id = ch.chain_id ";
		
		// Sysadmins never get the user-group filter, because both values keep their defaults for
		// them.
		boolean hasModulePRICELISTUSERGROUPACCESS = false;
		int ssPRICELISTMAINTBYUSERGROUP = 0;		
		if (!this.getSession().getSysUserProfile().isSysadmin()) {
			hasModulePRICELISTUSERGROUPACCESS = AppServer.getInstance().hasModule("PRICELISTUSERGROUPACCESS");
			ssPRICELISTMAINTBYUSERGROUP = AppServer.getIntSettingValue("PRICELISTMAINTBYUSERGROUP");
		}		
		// The filter applies only when the module is present and the setting is exactly 1.
		boolean filterOnUserGroup = hasModulePRICELISTUSERGROUPACCESS && ssPRICELISTMAINTBYUSERGROUP == 1;
		String sqlJoinPriceListUserGroup = filterOnUserGroup ?
				" join PRICELISTUSERGROUP ug on l.generalpricelist_id = ug.generalpricelist_id " :
				""; 
		// This condition is appended after every other WHERE condition and just before ORDER BY,
		// so its parameter is bound last.
		String sqlFilterOnUserGroup = filterOnUserGroup ?				
				" and ug.usergroup_id = ? " :
				"";

		// Each case sets the select list, which fixes the column order that the read loop below
		// consumes with next++. Adding or reordering a column in one case means changing the
		// matching priceUpdateListType branch as well.
		switch (priceType) {
		case 1:
			priceTypeName = "WASH";

			// The range filters sit in the ON clauses of left outer joins, not in WHERE. A detail
			// row outside a range therefore keeps its price list row, but the joined codes come
			// back as null instead of the row being dropped.
			sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE " + ",x.FINISHINGMETHOD_ID, f.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "

			// Join on corresponding general price table
					+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "

					+ ((priceUpdateListType == 1) ? " and x.PRICETYPE = 1" : " ") + getUndoPriceDateSQL(undoPriceUpdateDate) + ")" 	
					+ sqlJoinChain
					+ sqlJoinPriceListUserGroup
					// Join on product
					+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
					+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

					// Join on product group
					" left outer join PRODUCTGROUP g on p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID " +

					// Join on size
					" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
					+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

					// Join on finishing method
					" left outer join FINISHINGMETHOD f on " + " (x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID "
					+ (!allFinishingMethods ? " and f.CODE >= ? and f.CODE <= ? " : " ") + ") "

					// Select
					+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

			// orderby2 adds the detail codes after l.CODE, so the rows of one price list come out
			// together and in a stable order.
			orderby2 = ",p.CODE, s.CODE, f.CODE";

			break;

			case 2:
				priceTypeName = "RENT";

				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE " + ",x.FINISHINGMETHOD_ID, f.CODE " + ",x.CHANGESPERWEEK, x.invoicefrequencynumber, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "

				// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "

						// The filter condition on typeofrent is added only in
						// case of rent price type
						+ ((priceUpdateListType == 2) ? " and x.TYPEOFRENT = 1" : " ") + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "  
						+ sqlJoinChain
						+ sqlJoinPriceListUserGroup						
						// Join on product
						+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
						+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

						// Join on product group
						" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
						+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

						// Join on size
						" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
						+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

						// Join on finishing method
						" left outer join FINISHINGMETHOD f on " + " (x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID "
						+ (!allFinishingMethods ? " and f.CODE >= ? and f.CODE <= ? " : " ") + ") " +

						// Select
						" where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

				orderby2 = ",p.CODE, s.CODE, f.CODE ";

				break;

			case 3:
				priceTypeName = "REPLACEMENT";

				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "

				// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "  
						+ sqlJoinChain 
						+ sqlJoinPriceListUserGroup
						// Join on product
						+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
						+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

						// Join on product group
						" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
						+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

						// Join on size
						" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
						+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

						// Select
						" where l.AUTOPRICEUPDATE = 'Y' " + " and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

				orderby2 = ",p.CODE, s.CODE ";

				break;

			case 4:
				priceTypeName = "SALES";

				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "

				// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
						+ sqlJoinChain
						+ sqlJoinPriceListUserGroup 
						// Join on product
						+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
						+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

						// Join on product group
						" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
						+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

						// Join on size
						" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
						+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

						// Select
						" where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

				orderby2 = ",p.CODE, s.CODE ";

				break;

			case 5:
				priceTypeName = "WEIGHT";

				// Wet weights (list type 5) match price rows with SOIL 'Y'; any other list type
				// matches 'N'. This is a fixed literal, so it needs no bound parameter.
				String soil = priceUpdateListType == 5 ?
				// if the wet weights are considered the Soil of the general
				// weight prices is equal to "Y"
				"'Y'" :
				// ... otherwise if the dry weights are considered
						"'N'";

				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " +
						"l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.WEIGHINGCATEGORY_ID, w.CODE " +
						" from GENERALPRICELIST l "

				// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + "and x.SOIL=" + soil + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
						+ sqlJoinChain
						+ sqlJoinPriceListUserGroup
						// Join on weighing category
						+ " left outer join WEIGHINGCATEGORY w on" + " (x.WEIGHINGCATEGORY_ID = w.WEIGHINGCATEGORY_ID"
						+ " and w.ACTIVE='Y'" + (!allWeighingCategories ? " and w.CODE>=? and w.CODE<=? " : " ") + ") "

						// Select
						+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

				orderby2 = ",w.CODE ";

				break;

			case 6:
				priceTypeName = "REPAIR";

				// The repair-type range adds an empty string rather than a space when it is
				// unused. This is harmless because ") " follows.
				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.REPAIRTYPE_ID, t.CODE " + " from GENERALPRICELIST l " 
						// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
						+ sqlJoinChain
						+ sqlJoinPriceListUserGroup
						// Join on repair type
						+ " left outer join REPAIRTYPE t on" + " (x.REPAIRTYPE_ID = t.REPAIRTYPE_ID "
						+ "and t.ACTIVE='Y' " + (!allRepairTypes ? " and t.CODE>=? and t.CODE<=? " : "") + ") "

						// Select
						+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

			orderby2 = ",t.CODE ";

			break;

		case 7:
			priceTypeName = "EMBLEM";

			sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "
					// Join on corresponding general price table
					+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
					+ sqlJoinChain
					+ sqlJoinPriceListUserGroup
					// Join on product
					+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
					+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

					// Join on product group
					" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "

					+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

					// Join on size
					" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
					+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

					// Select
					" where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

			orderby2 = ",p.CODE, s.CODE ";

			break;

		case 9:
			// When budget protection is active, price type 9 reads GENERALBGPROTECTIONPRICE and
			// breaks. Otherwise control drops through to the insurance query in the same case.
			if (hasBudgetProtection()) {
				priceTypeName = "BGPROTECTION";

				sqlStatement = "select distinct "
						+ "       l.GENERALPRICELIST_ID, l.CODE, l.DESCRIPTION, l.PRICEINDEXCODE, l.CURRENCY_ID, l.PRICEUPDATELOCKDATE "
						+ "       , x.PRODUCT_ID, p.CODE "
						+ "       , x.SIZEDEFINITION_ID, s.CODE "
						+ "       , x.PRICECOMPONENT "
						+ "       , "
						+ PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
						+ " from GENERALPRICELIST l "
						// Join on corresponding general price table
						+ " left outer join GENERAL"
						+ priceTypeName
						+ "PRICE x on "
						+ " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "
						+ ((hasBudgetProtection() && !allBudgetProtectionComponents) ? " and x.pricecomponent >= ? and x.pricecomponent <= ? "
								: " ") + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
						+ sqlJoinChain 
						+ sqlJoinPriceListUserGroup
						// Join on product
						+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
						+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

						// Join on product group
						" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
						+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

						// Join on size
						" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
						+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") "

						// Select
						+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE = ? ";

				orderby2 = ",p.CODE, s.CODE ";

				break;
			}
			// Automatic fall thru to insurance
			priceTypeName = "INSURANCE";

			sqlStatement = "select distinct "
					+ "       l.GENERALPRICELIST_ID, l.CODE, l.DESCRIPTION, l.PRICEINDEXCODE, l.CURRENCY_ID, l.PRICEUPDATELOCKDATE "
					+ "       , x.PRODUCT_ID, p.CODE "
					+ "       , x.SIZEDEFINITION_ID, s.CODE "
					+ "       , x.FINISHINGMETHOD_ID, f.CODE "
					+ "       , "
					+ PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
					+ " from GENERALPRICELIST l "
					// Join on corresponding general price table
					+ " left outer join GENERAL"
					+ priceTypeName
					+ "PRICE x on "
					+ " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "
					+ getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
					+ sqlJoinChain 
					+ sqlJoinPriceListUserGroup
					// Join on product
					+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
					+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

					// Join on product group
					" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
					+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

					// Join on size
					" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
					+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

					// Join on finishing method
					" left outer join FINISHINGMETHOD f on " + " (x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID "
					+ (!allFinishingMethods ? " and f.CODE >= ? and f.CODE <= ? " : " ") + ") "

					// Select
					+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE = ? ";

			orderby2 = ",p.CODE, s.CODE, f.CODE ";

			break;

		case 10:
			priceTypeName = "SPECIALCHARGE";

			// Here the undo-date and special-charge range conditions sit in the SPECIALCHARGE
			// join, not in the price table join. Only special charges with fixedamount 'Y' are
			// joined.
			sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.Specialcharge_Id, s.CODE " + " from GENERALPRICELIST l " 
					// Join on corresponding general price table
					+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + "x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "
					+ sqlJoinChain + sqlJoinPriceListUserGroup + " left outer join SPECIALCHARGE s on " + " (x.Specialcharge_Id = s.Specialcharge_Id "
					+ "and s.fixedamount = 'Y' "
					+ getUndoPriceDateSQL(undoPriceUpdateDate)
					+ (!allSpecialCharges ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") "
					// Select
					+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";
			orderby2 = ",s.CODE ";

			break;

		}

		// The WHERE clause is extended in a fixed order: chain, price index, currency, price list
		// code, then the wash and rent list-type conditions, then user group. The bindings further
		// down follow this same order.
		if (!allChains) {
			sqlStatement += " and ch.CODE>=? and ch.CODE<=? ";
		}
		if (!allPriceIndexCodes) {
			// If both index bounds are null, the query selects only lists without a price index
			// code, and no parameter is added.
			sqlStatement += fromPriceIndexCode != null
					|| toPriceIndexCode != null ?
					" and l.priceindexcode>=? and l.priceindexcode<=? and l.PRICEINDEXCODE is NOT NULL "
							: " and l.PRICEINDEXCODE is NULL ";
		}
		// The currency filter is used only for a positive ID. With applyCurrency true and
		// currencyID 0, it is silently ignored.
		if (applyCurrency && currencyID > 0) {
			sqlStatement += " and l.CURRENCY_ID=? ";
		}

		if (!allPriceList) {
			sqlStatement += "and l.CODE>=? and l.CODE<=? ";
		}

		// These helpers append further conditions, depending on the list type, after the price
		// list code range.
		sqlStatement = setWashPriceTypeSql(priceUpdateListType, sqlStatement);
		sqlStatement = getRentPriceTypeSql(priceType, priceUpdateListType, allChanges, sqlStatement);
		
		sqlStatement += sqlFilterOnUserGroup;

		// Example: for rent the result is " order by l.CODE,p.CODE, s.CODE, f.CODE ".
		orderby = " order by l.CODE" + orderby2;

		sqlStatement += orderby;
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			// JDBC parameters are 1-based. Each setter below must run in the same order as its '?'
			// appears in the final SQL text. First come the placeholders inside the join ON
			// clauses, then l.PRICETYPE, then the WHERE additions made after the switch.
			int next = 1;

			// Only price type 9 with budget protection adds the component range, and it is the
			// first placeholder inside the price table join.
			if(priceType == 9 && hasBudgetProtection() && !allBudgetProtectionComponents) {
				stmt.setInt(next++, fromBudgetProtectionComponent);
				stmt.setInt(next++, toBudgetProtectionComponent);
			}
			
			// The undo date is bound right after the component range. This matches the placement
			// of getUndoPriceDateSQL in the price table join.
			if (undoPriceUpdateDate != null) {
				stmt.setDate(next++, undoPriceUpdateDate);
			}

			// Repair and weighing category ranges are bound before the product ranges, in the
			// order their joins appear in their own queries.
			if (!allRepairTypes) {
				stmt.setString(next++, fromRepairTypeCode);
				stmt.setString(next++, toRepairTypeCode);
			}

			if (!allWeighingCategories) {
				stmt.setString(next++, fromWeighingCategoryCode);
				stmt.setString(next++, toWeighingCategoryCode);
			}

			if (!allProducts) {
				stmt.setString(next++, fromProductCode);
				stmt.setString(next++, toProductCode);
			}
			if (!allProductGroups) {
				stmt.setString(next++, fromProductGroupCode);
				stmt.setString(next++, toProductGroupCode);
			}

			if (!allSizes) {
				stmt.setString(next++, fromSizeCode);
				stmt.setString(next++, toSizeCode);
			}

			if (!allFinishingMethods) {
				stmt.setString(next++, fromFinishingMethodCode);
				stmt.setString(next++, toFinishingMethodCode);
			}

			if (!allSpecialCharges) {
				stmt.setString(next++, fromSpecialChargeCode);
				stmt.setString(next++, toSpecialChargeCode);
			}

			// l.PRICETYPE is the first WHERE placeholder, so it follows every ON-clause parameter
			// and precedes the later additions.
			stmt.setLong(next++, priceType);

			if (!allChains) {
				stmt.setString(next++, fromChainCode);
				stmt.setString(next++, toChainCode);
			}

			// Bound only when both bounds are set, which pairs with the range clause built above.
			if (!allPriceIndexCodes && fromPriceIndexCode != null && toPriceIndexCode != null) {
				stmt.setString(next++, fromPriceIndexCode);
				stmt.setString(next++, toPriceIndexCode);
			}

			if (applyCurrency && currencyID > 0) {
				stmt.setLong(next++, currencyID);
			}

			if (!allPriceList) {
				stmt.setString(next++, fromPriceCode);
				stmt.setString(next++, toPriceCode);
			}

			// Changes are bound for list type 3 unless all changes are wanted, and frequency
			// always for list type 4. Both come after the price list code range, where the rent
			// helper appends its conditions.
			if (priceUpdateListType == 3 && !allChanges) {
				stmt.setLong(next++, fromChanges);
				stmt.setLong(next++, toChanges);
			}
			if (priceUpdateListType == 4) {
				stmt.setLong(next++, fromFrequency);
				stmt.setLong(next++, toFrequency);
			}
			
			if(filterOnUserGroup) {
				// The user group ID comes from the session profile, not from the caller's
				// arguments.
				stmt.setLong(next++, this.getSession().getSysUserProfile().getUserGroup().getID());
			}
			
			rs = stmt.executeQuery();

			// getFetchSize() is only a driver hint, so the list still grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			GeneralPriceList generalPriceList;

			while (rs.next()) {
				// Column reading restarts at 1 for each row. The six GeneralPriceList columns are
				// common to every query.
				next = 1;

				generalPriceList = new GeneralPriceList(rs.getLong(next++));
				generalPriceList.setCode(rs.getString(next++));
				generalPriceList.setDescription(rs.getString(next++));
				generalPriceList.setPriceIndexCode(rs.getString(next++));
				generalPriceList.setCurrency(new Currency(rs.getLong(next++)));
				generalPriceList.setPriceUpdateLockDate(rs.getDate(next++));

				// Built from priceUpdateListType, which must fit the priceType used for the SQL,
				// or the columns will not line up. A list type with no case here adds nothing to
				// the result.
				switch (priceUpdateListType) {

				case 1:
				case 13:
				case 15:
				case 24: {
					
					GeneralWashPrice gp = new GeneralWashPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					// wasNull() refers to the product ID just read. For a list with no price row,
					// getLong returned 0, and the remaining detail columns are skipped.
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						gp.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
						gp.getFinishingMethod().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
						
						// Maps the list type to the wash price type it updates. Example: list type
						// 13 sets price type 2.
						if (priceUpdateListType == 1)
							gp.setPriceType(1);
						else if (priceUpdateListType == 13)
							gp.setPriceType(2);
						else if (priceUpdateListType == 15)
							gp.setPriceType(4);
						else if (priceUpdateListType == 24)
							gp.setPriceType(5);
					}
					al.add(gp);
					break;
				}

				case 2:
				case 3:
				case 4:
				
				case 14:
				case 16: 
				case 17:
				
				case 21: 
				case 22:
				case 23: {
					
					GeneralRentPrice gp = new GeneralRentPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						gp.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
						gp.getFinishingMethod().setCode(rs.getString(next++));

						// Maps the list type to a rent type code. Example: list type 17 gives rent
						// type 5, and 14 gives 6. Any other listed type leaves 0.
						int rentType = 0;
						if (priceUpdateListType == 2)
							rentType = 1;
						else if (priceUpdateListType == 3)
							rentType = 2;
						else if (priceUpdateListType == 4)
							rentType = 4;
						else if (priceUpdateListType == 17)
							rentType = 5;
						else if (priceUpdateListType == 14)
							rentType = 6;
						else if (priceUpdateListType == 16)
							rentType = 7;
						else if (priceUpdateListType == 21)  
							rentType = 8;
						else if (priceUpdateListType == 22)
							rentType = 9;
						else if (priceUpdateListType == 23)
							rentType = 10;
						
						gp.setTypeOfRent(rentType);

						// Changes per week and invoice frequency are read in this order because
						// only the rent query selects these two columns, placed after the
						// finishing method code.
						gp.setChangesPerWeek(rs.getInt(next++));
						
						gp.setInvoiceFrequencyNumber(rs.getInt(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}
					
				case 5:
				case 6: {
					
					GeneralWeightPrice wp = new GeneralWeightPrice();
					wp.setGeneralPriceList(generalPriceList);
					wp.setWeighingCategory(new WeighingCategory(rs.getLong(next++)));
					if (!rs.wasNull()) {
						wp.getWeighingCategory().setCode(rs.getString(next++));
						// Matches the SOIL literal used in the query: list type 5 means soiled
						// weights.
						wp.setSoil(priceUpdateListType == 5 ? true : false);
					}
					al.add(wp);
					break;
				}

				case 7: {

					GeneralSalesPrice gp = new GeneralSalesPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}

				case 8: {
					
					GeneralReplacementPrice gp = new GeneralReplacementPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}

				case 10: {
					
					GeneralEmblemPrice gp = new GeneralEmblemPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}
				
				case 28: {
					
					GeneralBgProtectionPrice gp = new GeneralBgProtectionPrice();
					
					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if(!rs.wasNull()){
						gp.getProduct().setCode(rs.getString(next++));
						
						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						// The price component column comes before the description, as in the
						// budget protection select list.
						gp.setPriceComponent(rs.getInt(next++));
						
						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}				

				case 9: {
					
					GeneralRepairPrice gp = new GeneralRepairPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setRepairType(new RepairType(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getRepairType().setCode(rs.getString(next++));
					}
					al.add(gp);
					break;
				}

				case 18:
				case 19:
				case 26:
				case 27: {
					
					GeneralInsurancePrice gp = new GeneralInsurancePrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						gp.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
						gp.getFinishingMethod().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}

				case 20: {
					
					GeneralSpecialChargePrice wp = new GeneralSpecialChargePrice();

					wp.setGeneralPriceList(generalPriceList);
					wp.setSpecialCharge(new SpecialCharge(rs.getLong(next++)));
					if (!rs.wasNull()) {
						wp.getSpecialCharge().setCode(rs.getString(next++));
					}
					al.add(wp);
					break;
				}

				}
			}

		} catch (Exception ex) {
			// Any failure, including SQL errors, is passed to the server exception handler. If
			// that handler returns, al may still be null when the failure came before the list was
			// created.
			ExceptionHandlerServer.handle(ex);

		} finally {

			// Only the result set and statement are closed here. The connection came from
			// Transaction and is left open.
			DbUtils.close(rs, stmt);

		}

		return al;
	}
}
