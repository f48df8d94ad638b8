package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;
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
 * Prototype scope gives each injection its own instance, so the session read through getSession()
 * belongs to the caller that obtained this bean.
 */
@Service
@Scope(value = "prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

    /**
     * Builds one SQL query for the chosen price list type, binds its parameters in placeholder
     * order and maps each row to a business object. The element type of the list depends on
     * priceUpdateListType. Types 1, 7, 8, 13, 15, 18, 24, 26, 27, 28 and 19 (with an insurance
     * product) give ProductListPerCustomer. Rent types give CustomerRentPrice. Type 9 gives
     * RepairType, 10 EmblemTemplateLine, 5 and 6 WeighingCategoryPerCustomer, 11 WearerEmployment,
     * 12 WearerInventory, 20 SpecialCharge and 25 WearerFunction. Range bounds are inclusive on
     * both ends, and the codes compare as strings in the database.
     */
    @Override
    // priceUpdateListType: 1-articles ; 2-hiring per week; 3-hiring per changes per week; 4-hiring lease
    // 5-soil weight; 6: clean weight; 7: sales; 8: replacement; 9: repair;
    //10: emblem; 11: employment editing; 12: clothes editing; 13: prepurchase article
    //14: pd (hiring) ; 15: prepurchase components; 16: 8-week rent
    //17: soil bundle; 18: image care; 19: airport insurance;
    //20: special charge; 21: pd hiring 8-week; 22: bundle 10-week
    //23: clean bundle; 24: plp; 25: default wearer price
    //26: Easy Care; 27:  Online-Airport Insurance; 28: BudgetProtection
    public ArrayList getProductsForPriceUpdatePLPC(long customerID, int priceType, int priceUpdateListType,
            boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories,
            boolean allRepairTypes, boolean allSpecialCharges, boolean allWearerFunction, String fromProductGroupCode, String toProductGroupCode,
            String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode,
            String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges,
            long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode,
            String toSpecialChargeCode, String fromWearerFunctionCode, String toWearerFunctionCode, Date startDate, boolean includeInactive,
            Date undoPriceUpdateDate,
            boolean allBudgetComponents, int fromBudgetComponent, int toBudgetComponent) throws ServerArchipelException {

        // Stays null until the query has run, so a failure before execution returns null rather
        // than an empty list.
        ArrayList al = null;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        String orderby = "";
        String orderby2 = "";
        String priceTypeName = "";
        // Passed to every description sub-select, so product descriptions come back in the
        // session's current language only.
        long languageID;

        //language
        languageID = this.getSession().getCurrentLanguage().getID();

        //sql
        switch (priceUpdateListType) {
            //product list per customer--------------------------------------------------------------
            case 1://articles
            case 13://prepurchase articles
            case 15://prepurchase components
            case 24://PLP
                // The active-date placeholders come before CUSTOMER_ID in this text. The binding
                // below sets the two dates first for these types to keep that order.
                sqlStatement = "select distinct "
                        + "  p.PRODUCT_ID, p.CODE , s.SIZEDEFINITION_ID, s.CODE , f.FINISHINGMETHOD_ID, f.CODE, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + ", x.PRODUCTLISTPERCUSTOMER_ID "
                        + " from PRODUCTLISTPERCUSTOMER x , PRODUCT p , PRODUCTGROUP g , "
                        + "SIZEDEFINITION s , FINISHINGMETHOD f where "
                        + (includeInactive ? "" : "x.DATEACTIVE <= ? and x.DATEINACTIVE >= ? and ")
                        + "x.CUSTOMER_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and "
                        + "p.PRODUCTGROUP_ID=g.PRODUCTGROUP_ID and "
                        + "x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID and "
                        + "x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID "
                        + (undoPriceUpdateDate != null
                        ? "and exists (select 1 \n  from customerwashprice cwp \n where cwp.productlistpercustomer_id = x.productlistpercustomer_id\n   and cwp.startdate = ?) "
                        : "");
                // The order by text is appended only after all optional range clauses, so every
                // case must set orderby2.
                orderby2 = "p.CODE, s.CODE, f.CODE";
                break;
            //rent prices---------------------------------------------------------------------------------
            case 2://hiring per week
            case 3://hiring per changes per week
            case 4://hiring lease
            case 14://product (hiring)
            case 16://8W
            case 17://soil bundle
            case 21://product (hiring) 8W
            case 22://bundle 10W
            case 23://Clean bundle
                // TYPEOFRENT is the last placeholder in this text. It is bound after the customer
                // and the active dates, from the rentType mapping further down.
                sqlStatement = "select distinct "
                        + "  p.PRODUCT_ID, p.CODE , s.SIZEDEFINITION_ID, s.CODE , f.FINISHINGMETHOD_ID, f.CODE , x.CHANGESPERWEEK , x.invoicefrequencynumber, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + ", plpc.PRODUCTLISTPERCUSTOMER_ID "
                        + " from PRODUCTLISTPERCUSTOMER plpc , CUSTOMERRENTPRICE x , PRODUCT p , PRODUCTGROUP g , "
                        + "SIZEDEFINITION s , FINISHINGMETHOD f where plpc.PRODUCTLISTPERCUSTOMER_ID = x.PRODUCTLISTPERCUSTOMER_ID "
                        + (includeInactive ? "" : " and plpc.DATEACTIVE <= ? and plpc.DATEINACTIVE >= ? ")
                        + "and plpc.CUSTOMER_ID=? and plpc.PRODUCT_ID=p.PRODUCT_ID and "
                        + "p.PRODUCTGROUP_ID=g.PRODUCTGROUP_ID and "
                        + "plpc.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID and "
                        + "plpc.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID and x.TYPEOFRENT=? ";
                // Changes per week is part of the sort key because one product, size and finishing
                // method can have several rent rows that differ only in it.
                orderby2 = "p.CODE, s.CODE, f.CODE, x.CHANGESPERWEEK";
                break;
            //technical prices-----------------------------------------------
            case 5://soil weight
            case 6://clean weight
                priceTypeName = "WEIGHT";
                // The table name is composed from priceTypeName. Soil weight (5) selects SOIL='Y'
                // and clean weight (6) selects SOIL='N'. Only active weighing categories are
                // listed.
                sqlStatement = "select distinct "
                        + "t.WEIGHINGCATEGPERCUSTOMER_ID, w.WEIGHINGCATEGORY_ID, w.CODE "
                        + "from CUSTOMER" + priceTypeName + "PRICE x , WEIGHINGCATEGPERCUSTOMER t , WEIGHINGCATEGORY w where "
                        + "t.CUSTOMER_ID=? and "
                        + "x.WEIGHINGCATEGPERCUSTOMER_ID = t.WEIGHINGCATEGPERCUSTOMER_ID and "
                        + "t.WEIGHINGCATEGORY_ID=w.WEIGHINGCATEGORY_ID and "
                        + "w.ACTIVE='Y' and x.SOIL=" + (priceUpdateListType == 6 ? "'N'" : "'Y'") + " ";
                orderby2 = "w.CODE ";
                break;
            //products-tied prices------------------------------------------------------
            case 7://sales
            case 8://replacement
            case 18://image care
                switch (priceUpdateListType) {
                    case 7:
                        priceTypeName = "SALES";
                        break;
                    case 8:
                        priceTypeName = "REPLACEMENT";
                        break;
                    case 18:
                        priceTypeName = "IMAGECARE";
                        break;
                }
                // Here the active-date placeholders sit inside the exists sub-select, after
                // CUSTOMER_ID. For 7, 8 and 18 the dates are therefore bound after the customer,
                // not before it. A price row is listed only if the customer's product list still
                // holds that product and size.
                sqlStatement = "select distinct "
                        + "  p.PRODUCT_ID, p.CODE , s.SIZEDEFINITION_ID, s.CODE, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + "from CUSTOMER" + priceTypeName + "PRICE x "
                        + ", PRODUCT p , PRODUCTGROUP g , SIZEDEFINITION s where x.CUSTOMER_ID=? and "
                        + "x.PRODUCT_ID=p.PRODUCT_ID and "
                        + "p.PRODUCTGROUP_ID=g.PRODUCTGROUP_ID and "
                        + "x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
                        + " and exists (select 1 from productlistpercustomer plpc \n"
                        + "                  where plpc.customer_id = x.customer_id \n"
                        + "                        and plpc.product_id = x.product_id \n"
                        + "                        and plpc.sizedefinition_id = x.sizedefinition_id \n"
                        + (includeInactive ? "" : " and plpc.dateactive <= ? and plpc.dateinactive >= ? \n")
                        + "                 )";
                orderby2 = "p.CODE, s.CODE";
                break;
            //technical prices----------------------------------------------------------
            case 9://repair
                priceTypeName = "REPAIR";
                sqlStatement = "select distinct x.REPAIRTYPE_ID, t.CODE "
                        + "from CUSTOMER" + priceTypeName + "PRICE x , REPAIRTYPE t where "
                        + "x.CUSTOMER_ID=? and "
                        + "x.REPAIRTYPE_ID = t.REPAIRTYPE_ID and "
                        + "t.ACTIVE='Y' ";
                orderby2 = "t.CODE ";
                break;
            //technical prices-----------------------------------------------
            case 10://emblem
                // Emblem lines reach the customer through their template, and inactive status is
                // not filtered here. When undoing, only lines with a price starting exactly on the
                // undo date qualify.
                sqlStatement = "select distinct x.EMBLEMTEMPLATELINE_ID , p.PRODUCT_ID, p.CODE , s.SIZEDEFINITION_ID, s.CODE, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + " from EMBLEMTEMPLATELINE x , EMBLEMTEMPLATE t , PRODUCT p , PRODUCTGROUP g , "
                        + "SIZEDEFINITION s where t.CUSTOMER_ID=? and "
                        + "x.EMBLEMTEMPLATE_ID=t.EMBLEMTEMPLATE_ID and "
                        + "x.PRODUCT_ID=p.PRODUCT_ID and "
                        + "p.PRODUCTGROUP_ID=g.PRODUCTGROUP_ID and "
                        + "x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
                        + (undoPriceUpdateDate != null
                        ? "and exists (select 1 \n  from emblemtemplatelineprice etlp \n where etlp.emblemtemplateline_id = x.emblemtemplateline_id\n   and etlp.startdate = ?) "
                        : "");
                orderby2 = "p.CODE, s.CODE";
                break;
            //fixed prices-----------------------------------------------
            case 11://Employment editing
                // Lists only customers with garment rent specification 3 or 5. Type 12 covers the
                // complementary customers, so one customer never appears in both lists. The wearer
                // date placeholders come before the customer placeholder.
                sqlStatement = "select distinct we.weareremployment_id, w.wearer_id, w.wearernumber, w.fullname, we.sequencenumber "
                        + "\tfrom customer c, wearer w, weareremployment we, wearerempprice x "
                        + "\twhere c.customer_id = w.customer_id and "
                        + "\t\t\t\tw.wearer_id = we.wearer_id and "
                        + "\t\t\t\twe.weareremployment_id = x.weareremployment_id and "
                        + "\t\t\t\tw.dateactive <= ? and ? <= w.dateinactive and "
                        + "\t\t\t\tc.customer_id = ? and "
                        + "\t\t\t\t(c.garmentrentspecification = 3 or c.garmentrentspecification = 5)";
                orderby2 = "w.wearernumber, we.sequencenumber";
                break;
            //fixed static prices-----------------------------------------------
            case 12://Clothes editing
                // The placeholder order is wearer dates, then inventory dates, then customer. The
                // binding below follows that order for type 12.
                sqlStatement = "select distinct wi.wearerinventory_id, we.weareremployment_id, w.wearer_id, w.wearernumber, w.fullname, "
                        + "\t\t\t\tp.product_id, p.code, s.sizedefinition_id, s.code, f.finishingmethod_id, f.code, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + "\tfrom customer c, wearer w, weareremployment we, wearerinventory wi, wearerinvprice x, "
                        + "\t\t\t\tproduct p, sizedefinition s, finishingmethod f "
                        + "\twhere c.customer_id = w.customer_id and "
                        + "\t\t\t\tw.wearer_id = we.wearer_id and "
                        + "\t\t\t\twe.weareremployment_id = wi.weareremployment_id and "
                        + "\t\t\t\twi.wearerinventory_id = x.wearerinventory_id and "
                        + "\t\t\t\twi.product_id = p.product_id and "
                        + "\t\t\t\twi.sizedefinition_id = s.sizedefinition_id and "
                        + "\t\t\t\twi.finishingmethod_id = f.finishingmethod_id and "
                        + "\t\t\t\tw.dateactive <= ? and ? <= w.dateinactive and "
                        + "\t\t\t\twi.dateactive <= ? and ? <= wi.dateinactive and "
                        + "\t\t\t\tc.customer_id = ? and "
                        + "\t\t\t\t(c.garmentrentspecification != 3 and c.garmentrentspecification != 5)";
                orderby2 = "w.wearernumber, p.CODE, s.CODE, f.CODE";
                break;
            case 19://Default airport insurance price
            case 27://Default Online airport insurance price
                //only when the customer has an insurance price product
                if (hasCustomerInsurancePriceProduct()) {
                    // The query text is built only when the customer has an insurance price
                    // product. The binding and mapping for 19 repeat the same check, so the three
                    // places must stay consistent.
                    sqlStatement = "select distinct pro.product_id,\n "
                            + "               pro.code,\n "
                            + "               sd.sizedefinition_id,\n "
                            + "               sd.code,\n "
                            + "               fm.finishingmethod_id,\n "
                            + "               fm.code, \n"
                            + PersistenceDelegate.getCFsDescriptionSubSelect(" pro.product_id", "product",
                                    String.valueOf(languageID))
                            + "  from productlistpercustomer plpc,\n "
                            + "      plpcinsuranceprice  x,\n "
                            + "      product                pro,\n "
                            + "      sizedefinition         sd,\n "
                            + "      finishingmethod        fm\n "
                            + "where plpc.productlistpercustomer_id = x.productlistpercustomer_id\n "
                            + "  and plpc.customer_id = ?\n "
                            + "  and plpc.product_id = pro.product_id\n "
                            + "  and plpc.sizedefinition_id = sd.sizedefinition_id\n "
                            + "  and plpc.finishingmethod_id = fm.finishingmethod_id"
                            + (includeInactive ? "" : " and plpc.dateactive <= ? and plpc.dateinactive >= ? ");

                    orderby2 = "pro.code, sd.code, fm.code";
                }
                break;
            //special price
            case 20://special price
                priceTypeName = "SPECIALCHARGE";
                // Only special charges with a fixed amount take part in a price update.
                sqlStatement = "select distinct x.SPECIALCHARGE_ID, t.CODE "
                        + "from CUSTOMER" + priceTypeName + "PRICE x , SPECIALCHARGE t where "
                        + "x.CUSTOMER_ID= ? and "
                        + "x.SPECIALCHARGE_ID = t.SPECIALCHARGE_ID and t.fixedamount = 'Y' ";
                orderby2 = "t.CODE ";
                break;
            //wearerfunction price
            case 25://wearerfunction price
                // Default wearer prices are tied to the customer through the wearer function
                // itself, not through the price row.
                sqlStatement = "select distinct t.wearerfunction_id, t.code\n"
                        + "from defaultwearerprice x, wearerfunction t\n"
                        + "where x.wearerfunction_id = t.wearerfunction_id\n"
                        + "and t.customer_id = ? \n";
                orderby2 = "t.CODE ";
                break;
            // EasyCare
            case 26://Default easycare price
                sqlStatement = "select distinct pro.product_id,\n "
                        + "               pro.code,\n "
                        + "               sd.sizedefinition_id,\n "
                        + "               sd.code,\n "
                        + "               fm.finishingmethod_id,\n "
                        + "               fm.code, \n"
                        + PersistenceDelegate.getCFsDescriptionSubSelect(" pro.product_id", "product",
                                String.valueOf(languageID))
                        + "  from productlistpercustomer plpc,\n "
                        + "      customereasycareprice  x,\n "
                        + "      product                pro,\n "
                        + "      sizedefinition         sd,\n "
                        + "      finishingmethod        fm\n "
                        + "where plpc.productlistpercustomer_id = x.productlistpercustomer_id\n "
                        + "  and plpc.customer_id = ?\n "
                        + "  and plpc.product_id = pro.product_id\n "
                        + "  and plpc.sizedefinition_id = sd.sizedefinition_id\n "
                        + "  and plpc.finishingmethod_id = fm.finishingmethod_id"
                        + (includeInactive ? "" : " and plpc.dateactive <= ? and plpc.dateinactive >= ? ");

                orderby2 = "pro.code, sd.code, fm.code";
                break;
            case 28: //BudgetProtection
                //Budget protection per budget component
                sqlStatement = "select distinct P.PRODUCT_ID, \n"
                        + "                P.CODE, \n"
                        + "                SD.SIZEDEFINITION_ID, \n"
                        + "                SD.CODE, \n"
                        + PersistenceDelegate.getCFsDescriptionSubSelect(" p.product_id", "product",
                                String.valueOf(languageID))
                        + "                , CBP.PRICECOMPONENT \n"
                        + "  from CUSTOMERBGPROTECTIONPRICE CBP, \n"
                        + "       PRODUCTLISTPERCUSTOMER    PLPC, \n"
                        + "       PRODUCT                   P, \n"
                        + "       SIZEDEFINITION            SD \n"
                        + " where CBP.CUSTOMER_ID = PLPC.CUSTOMER_ID \n"
                        + "   and CBP.PRODUCT_ID = PLPC.PRODUCT_ID \n"
                        + "   and CBP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \n"
                        + "   and CBP.CUSTOMER_ID = ? \n"
                        + "   and PLPC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n"
                        + "   and PLPC.PRODUCT_ID = P.PRODUCT_ID \n"
                        + (allBudgetComponents
                                ? ""
                                : "and cbp.pricecomponent >= ? and cbp.pricecomponent <= ? ")
                        + (includeInactive ? "" : " and plpc.dateactive <= ? and plpc.dateinactive >= ? ");
                orderby2 = "p.code, sd.code ";

                break;
            default:
        }

        //undo price update: only the prices with exactly the given start date
        if (undoPriceUpdateDate != null) {
            // These types already test the undo date inside their exists sub-select. Appending
            // x.STARTDATE as well would add a second placeholder and would hit a table alias that
            // differs per type.
            if (!(priceUpdateListType == 1 || priceUpdateListType == 13 || priceUpdateListType == 24 || priceUpdateListType == 15 || priceUpdateListType == 10)) {
                sqlStatement += "and x.STARTDATE = ? ";
            }
        }

        //if wildcards, optional clauses needed
        //product group is not in all cases available
        if (!allProductGroups) {
            // Each range filter names a fixed alias (g, p, s, f, t, w). It is valid only for query
            // types that define that alias, so the caller has to pass the matching "all" flag as
            // true for every dimension the chosen type lacks.
            sqlStatement += "and g.CODE>=? and g.CODE<=? ";
        }
        //products are not in all cases available
        if (!allProducts) {
            sqlStatement += "and p.CODE>=? and p.CODE<=? ";
        }
        if (!allSizes) {
            sqlStatement += "and s.CODE>=? and s.CODE<=? ";
        }
        if (!allFinishingMethods) {
            sqlStatement += "and f.CODE>=? and f.CODE<=? ";
        }
        // Only types 3 and 4 append a changes-per-week range. For 4 it is filled from the
        // frequency bounds, further down.
        if (priceUpdateListType == 3 || priceUpdateListType == 4) {
            sqlStatement += "and x.CHANGESPERWEEK>=? and x.CHANGESPERWEEK<=? ";
        }
        if (!allRepairTypes) {
            // Repair types, special charges and wearer functions all use the alias t. Enabling
            // more than one of these filters appends several ranges on the same column.
            sqlStatement += "and t.CODE>=? and t.CODE<=? ";
        }
        if (!allWeighingCategories) {
            sqlStatement += "and w.CODE>=? and w.CODE<=? ";
        }
        if (!allSpecialCharges) {
            sqlStatement += "and t.CODE>= ? and t.CODE<= ? ";
        }
        if (!allWearerFunction) {
            sqlStatement += "and t.CODE>= ? and t.CODE<= ? ";
        }

        // The order by comes last, after every optional where clause, so the clauses above can
        // keep appending with a leading "and".
        orderby = " order by " + orderby2;
        sqlStatement += orderby;

        try {
            con = Transaction.getConnection();
            stmt = con.prepareStatement(sqlStatement);
            // Parameter indexes are handed out in sequence. Every setter below must run in exactly
            // the order its placeholder appears in the SQL text, or values land in the wrong
            // columns.
            int next = 1;

            //active dates of the product list per customer
            if (!includeInactive
                    && (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3
                            || priceUpdateListType == 4 || priceUpdateListType == 21 || priceUpdateListType == 16
                            || priceUpdateListType == 13 || priceUpdateListType == 14
                            || priceUpdateListType == 17 || priceUpdateListType == 22
                            || priceUpdateListType == 23 || priceUpdateListType == 24 || priceUpdateListType == 15)) {
                // Both bounds use the same date, which keeps list rows whose active period
                // contains startDate.
                stmt.setDate(next++, startDate);
                stmt.setDate(next++, startDate);
            }

            //active dates of the wearer
            if (priceUpdateListType == 11 || priceUpdateListType == 12) {
                stmt.setDate(next++, startDate);
                stmt.setDate(next++, startDate);
            }
            //active dates of the wearer inventory
            if (priceUpdateListType == 12) {
                stmt.setDate(next++, startDate);
                stmt.setDate(next++, startDate);
            }

            // The customer is always bound, because every query type has a customer placeholder.
            stmt.setLong(next++, customerID);
            // Bound right after the customer, to match where the budget component clause sits in
            // the type 28 text.
            if (priceUpdateListType == 28 && !allBudgetComponents) {
                stmt.setInt(next++, fromBudgetComponent);
                stmt.setInt(next++, toBudgetComponent);
            }

            //active dates for technical prices or product-tied
            if (!includeInactive
                    && (priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 18
                            || priceUpdateListType == 26 || priceUpdateListType == 27 || priceUpdateListType == 28
                            || (priceUpdateListType == 19
                                    && hasCustomerInsurancePriceProduct()))) {
                stmt.setDate(next++, startDate);
                stmt.setDate(next++, startDate);
            }

            // Translates the list type into the TYPEOFRENT code stored with rent prices. For
            // example, list type 2 selects code 1, 3 selects 2, 4 selects 4 and 14 selects 6. For
            // non-rent types the value stays 0, so nothing is bound.
            int rentType = 0;
            if (priceUpdateListType == 2) {
                rentType = 1;
            }
            else if (priceUpdateListType == 3) {
                rentType = 2;
            }
            else if (priceUpdateListType == 4) {
                rentType = 4;
            }
            else if (priceUpdateListType == 16) {
                rentType = 7;
            }
            else if (priceUpdateListType == 21) {
                rentType = 8;
            }
            else if (priceUpdateListType == 17) {
                rentType = 5;
            }
            else if (priceUpdateListType == 14) {
                rentType = 6;
            }
            else if (priceUpdateListType == 22) {
                rentType = 9;
            }
            else if (priceUpdateListType == 23) {
                rentType = 10;
            }
            if (rentType > 0) {
                stmt.setLong(next++, rentType);
            }

            // Bound after TYPEOFRENT because the STARTDATE clause, or the exists sub-select,
            // precedes every range filter in the SQL text.
            if (undoPriceUpdateDate != null) {
                //there must be a record with this exact date in case of undo price update
                stmt.setDate(next++, undoPriceUpdateDate);
            }

            //set wildcards if selected
            if (!allProductGroups) {
                stmt.setString(next++, fromProductGroupCode);
                stmt.setString(next++, toProductGroupCode);
            }
            if (!allProducts) {
                stmt.setString(next++, fromProductCode);
                stmt.setString(next++, toProductCode);
            }
            if (!allSizes) {
                stmt.setString(next++, fromSizeCode);
                stmt.setString(next++, toSizeCode);
            }
            if (!allFinishingMethods) {
                stmt.setString(next++, fromFinishingMethodCode);
                stmt.setString(next++, toFinishingMethodCode);
            }
            // Types 3 and 4 each have one changes-per-week placeholder pair. Type 3 fills it from
            // the changes bounds and type 4 from the frequency bounds.
            if (priceUpdateListType == 3) {
                stmt.setLong(next++, fromChanges);
                stmt.setLong(next++, toChanges);
            }
            if (priceUpdateListType == 4) {
                stmt.setLong(next++, fromFrequency);
                stmt.setLong(next++, toFrequency);
            }
            if (!allRepairTypes) {
                stmt.setString(next++, fromRepairTypeCode);
                stmt.setString(next++, toRepairTypeCode);
            }
            if (!allWeighingCategories) {
                stmt.setString(next++, fromWeighingCategoryCode);
                stmt.setString(next++, toWeighingCategoryCode);
            }
            if (!allSpecialCharges) {
                stmt.setString(next++, fromSpecialChargeCode);
                stmt.setString(next++, toSpecialChargeCode);
            }
            if (!allWearerFunction) {
                stmt.setString(next++, fromWearerFunctionCode);
                stmt.setString(next++, toWearerFunctionCode);
            }

            rs = stmt.executeQuery();
            // The fetch size only sizes the list's initial capacity. The list still grows to hold
            // every row.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Column reading restarts at 1 for each row and must follow the select list of the
                // chosen type exactly.
                next = 1;
                if (priceUpdateListType == 1 || priceUpdateListType == 7
                        || priceUpdateListType == 8 || priceUpdateListType == 13
                        || priceUpdateListType == 18 || priceUpdateListType == 24
                        || priceUpdateListType == 15 || priceUpdateListType == 26
                        || priceUpdateListType == 27 || priceUpdateListType == 28
                        || (priceUpdateListType == 19
                                && hasCustomerInsurancePriceProduct())) {
                    ProductListPerCustomer plpc = new ProductListPerCustomer();
                    plpc.setProduct(new Product(rs.getLong(next++)));
                    plpc.getProduct().setCode(rs.getString(next++));
                    plpc.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
                    plpc.getSizeDefinition().setCode(rs.getString(next++));
                    // Only these types select finishing method columns, so for 7, 8, 18, 26, 27,
                    // 28 and 19 the description is read straight after the size code.
                    if (priceUpdateListType == 1 || priceUpdateListType == 13
                            || priceUpdateListType == 24 || priceUpdateListType == 15) {
                        plpc.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
                        plpc.getFinishingMethod().setCode(rs.getString(next++));
                    }
                    String desc = rs.getString(next++);

                    plpc.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), desc));
                    // Only these types select the list id after the description. Type 13 selects
                    // it too, but it is left unread here.
                    if (priceUpdateListType == 1 || priceUpdateListType == 24
                            || priceUpdateListType == 15) {
                        plpc.setID(rs.getLong(next++));
                    }

                    // The budget protection component is the last selected column for type 28.
                    if (priceUpdateListType == 28) {
                        int priceComponent = rs.getInt(next++);

                        PLPCBudgetProtection plpcBudgetProtection = new PLPCBudgetProtection();
                        switch (priceComponent) {
                            case 1:
                                plpcBudgetProtection
                                        .setGarmentMaintenance(true);
                            case 2:
                                plpcBudgetProtection
                                        .setGarmentSetup(true);
                            case 3:
                                plpcBudgetProtection
                                        .setGarmentLoss(true);
                            case 4:
                                plpcBudgetProtection
                                        .setGarmentRepair(true);
                        }

                        plpc.setPlpcBudgetProtection(plpcBudgetProtection);
                    }
                    al.add(plpc);
                }
                else if (priceUpdateListType == 2 || priceUpdateListType == 3
                        || priceUpdateListType == 4 || priceUpdateListType == 21
                        || priceUpdateListType == 16 || priceUpdateListType == 14
                        || priceUpdateListType == 17 || priceUpdateListType == 22
                        || priceUpdateListType == 23) {
                    CustomerRentPrice rentPrice = new CustomerRentPrice();
                    ProductListPerCustomer plpc = new ProductListPerCustomer();
                    plpc.setProduct(new Product(rs.getLong(next++)));
                    plpc.getProduct().setCode(rs.getString(next++));
                    plpc.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
                    plpc.getSizeDefinition().setCode(rs.getString(next++));
                    plpc.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
                    plpc.getFinishingMethod().setCode(rs.getString(next++));
                    // The rent type comes from the list type, not from the row, because the query
                    // already restricted TYPEOFRENT to this value.
                    rentPrice.setTypeOfRent(rentType);
                    rentPrice.setChangesPerWeek(rs.getInt(next++));
                    rentPrice.setInvoiceFrequencyNumber(rs.getInt(next++));

                    String desc = rs.getString(next++);

                    plpc.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), desc));
                    plpc.setID(rs.getLong(next++));

                    rentPrice.setProductListPerCustomer(plpc);
                    al.add(rentPrice);
                }
                else if (priceUpdateListType == 9) {
                    RepairType repairType = new RepairType();
                    repairType.setID(rs.getLong(next++));
                    repairType.setCode(rs.getString(next++));
                    al.add(repairType);
                }
                else if (priceUpdateListType == 10) {
                    EmblemTemplateLine emblem = new EmblemTemplateLine();
                    emblem.setID(rs.getLong(next++));
                    emblem.setProduct(new Product(rs.getLong(next++)));
                    emblem.getProduct().setCode(rs.getString(next++));
                    emblem.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
                    emblem.getSizeDefinition().setCode(rs.getString(next++));
                    String desc = rs.getString(next++);

                    emblem.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), desc));
                    al.add(emblem);
                }
                else if (priceUpdateListType == 6 || priceUpdateListType == 5) {
                    WeighingCategoryPerCustomer w = new WeighingCategoryPerCustomer(rs.getLong(next++));
                    w.setWeighingCategory(new WeighingCategory(rs.getLong(next++)));
                    w.getWeighingCategory().setCode(rs.getString(next++));
                    // Soil weight (5) maps to invoice method 2 and clean weight (6) maps to
                    // invoice method 3.
                    w.setInvoiceMethod(priceUpdateListType == 5 ? 2 : 3);
                    al.add(w);
                }
                else if (priceUpdateListType == 11) {
                    // Fixed column positions are used here because the type 11 query has no
                    // description sub-select.
                    WearerEmployment we = new WearerEmployment(rs.getLong(1));
                    Wearer w = new Wearer(rs.getLong(2));
                    we.setWearer(w);
                    w.setWearerNumber(rs.getLong(3));
                    w.setFullName(rs.getString(4));
                    we.setSequenceNumber(rs.getShort(5));

                    al.add(we);
                }
                else if (priceUpdateListType == 12) {
                    WearerInventory wi = new WearerInventory(rs.getLong(1));
                    WearerEmployment we = new WearerEmployment(rs.getLong(2));
                    Wearer w = new Wearer(rs.getLong(3));
                    wi.setWearerEmployment(we);
                    we.setWearer(w);
                    w.setWearerNumber(rs.getLong(4));
                    w.setFullName(rs.getString(5));
                    Product p = new Product(rs.getLong(6));
                    p.setCode(rs.getString(7));
                    SizeDefinition s = new SizeDefinition(rs.getLong(8));
                    s.setCode(rs.getString(9));
                    FinishingMethod f = new FinishingMethod(rs.getLong(10));
                    f.setCode(rs.getString(11));
                    wi.setProduct(p);
                    wi.setSizeDefinition(s);
                    wi.setFinishingMethod(f);
                    //the description follows the eleven fixed columns
                    String desc = rs.getString(12);

                    p.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), desc));
                    al.add(wi);
                }
                else if (priceUpdateListType == 20) {//special charge
                    // Columns 1 and 2 are the charge id and code from the type 20 select list.
                    SpecialCharge specialCharge = new SpecialCharge(rs.getLong(1));
                    specialCharge.setCode(rs.getString(2));
                    al.add(specialCharge);
                }
                else if (priceUpdateListType == 25) {
                    //wearerfunction price
                    WearerFunction wearerFunction = new WearerFunction(rs.getLong(1));
                    wearerFunction.setCode(rs.getString(2));
                    al.add(wearerFunction);
                }
            }
            // Returns an empty list when no rows match.
            return al;
        }
        catch(Exception ex){
            // The exception is handed to the server handler instead of being rethrown. The caller
            // then receives whatever the list held, which is null if the failure came before
            // execution.
            ExceptionHandlerServer.handle(ex);
            return al;
        }
        finally {
            // Only the result set and the statement are closed here. The connection comes from
            // Transaction and is left open.
            DbUtils.close(rs, stmt);
        }
    }

}
