/*
 * Builds, binds and runs a paged SQL search over PRODUCT and turns the rows into Product objects.
 * It also maps search-grid column indexes and property names to SQL expressions for the shared
 * PersistenceDelegateHelper. dynamicGetCollectionForSearchField first pulls its named filters out
 * of the SelectionCriteria through calculateFilterValue. It then appends one WHERE fragment per
 * active filter and later binds the "?" placeholders in exactly the same order, so a new filter
 * needs both a fragment and a bind step at the same relative position. Module checks and the
 * ALLOWSUPPLPRODUCTSEARCH setting decide extra columns, joins and GROUP BY entries, and the row
 * reader consults them again.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDTaxGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 
 * ProductTablePersistenceDelegateHelper
 *
 */
@Service
@Scope(value = "prototype")
public class ProductTablePDHelper implements IDynamicSqlHelper, MethodObject
{
    /**
     * One helper per instance, built for this class. The search stores its additional-column
     * overrides here, and getAdditionalColumnsByRowNumOverride and
     * getDuplicateColumnsByRowNumOverride read them back. Prototype scope gives each injection
     * point a new instance, so this state is not shared between beans that hold the helper.
     */
    PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(getClass());

    /**
     * getCollection
     * @param sc the selection criteria
     * @return ArrayList
     * @throws ServerArchipelException 
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        return null;
    }

    /**
     * getDBColumnNameByIndex
     * @param index
     * @return String
     */
    @Override
    public String getDBColumnNameByIndex(int index)
    {
        // Index is a search-grid column number. The same numbers index the columns flag array in
        // dynamicGetCollectionForSearchField, whose row reader expects the values in this order.
        // Index 10 and any number outside 0 to 12 fall through to the empty string.
        switch (index)
        {
        case 0:
            return "PRODUCT.CODE";

        case 1:
            // Description of the product itself, in the session's current language. The language
            // id is written into the SQL text as a literal, not bound.
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()));

        case 2:
            return "PRODUCT.MODEL";

        case 3:
            // Built like the product description, but for the colour row referenced by
            // PRODUCT.COLOR_ID. The fabric case below follows the same pattern with
            // PRODUCT.FABRIC_ID.
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.COLOR_ID", "COLOR", String.valueOf(getSession().getCurrentLanguage().getID()));

        case 4:
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.FABRIC_ID", "FABRIC", String.valueOf(getSession().getCurrentLanguage().getID()));

        case 5:
            return "PRODUCT.TYPEOFMERCHANDISE";

        case 6:
            // PG is the alias of the PRODUCTGROUP left join in the search's FROM clause, so this
            // expression only works inside that query.
            return "PG.CODE";

        case 7:
            // The single "?" here sits in the SELECT list, which comes before every WHERE
            // placeholder. The search therefore binds customerID at position 1 whenever column 7
            // is visible. ROWNUM = 1 keeps the subselect to one business-unit code when several
            // customer activities match.
            return "(select BU.CODE " +
                    "from CUSTOMERACTIVITIES, BUSINESSUNIT BU " +
                    "where CUSTOMERACTIVITIES.ACTIVITY_ID = PG.ACTIVITY_ID "
                    + "and  PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID "
                    + "and  CUSTOMERACTIVITIES.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
                    + "and  CUSTOMERACTIVITIES.CUSTOMER_ID = ? and ROWNUM = 1)";
        case 8:
            // SP is only joined when ALLOWSUPPLPRODUCTSEARCH is 1, so with any other value the
            // supplier columns yield no expression. Column 9 follows the same rule.
            return this.getSSAllowSupplProductSearch() == 1 ? "SP.SUPPLIERPRODUCTCODE" : "";

        case 9:
            return this.getSSAllowSupplProductSearch() == 1 ? "SP.SUPPLIERPRODUCTDESCRIPTION" : "";

         case 11:
            // PR is the alias of the PRODUCTRANKING left join. Ranking and priority are also added
            // to the GROUP BY when supplier search is on.
            return "PR.RANKING";
            
         case 12:
            return "PR.PRIORITY";
        }

        return "";
    }

    /**
     * Reads the ALLOWSUPPLPRODUCTSEARCH integer setting on every call, and only the value 1 turns
     * supplier-product search on. The search calls this several times, for the joins, the column
     * expressions and the GROUP BY. Those parts line up only while the setting keeps the same
     * value during one search.
     */
    private int getSSAllowSupplProductSearch()
    {
        // -1 is returned when the lookup throws, and the exception is only logged. Callers compare
        // against 1, so a failed read behaves like the setting being off.
        int ssAllowSupplProductSearch = -1;
        try
        {
            ssAllowSupplProductSearch = AppServer.getIntSettingValue("ALLOWSUPPLPRODUCTSEARCH");
        } catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        return ssAllowSupplProductSearch;
    }

    /**
     * dynamicGetCollectionForSearchField
     * @param sc the selection criteria
     * @param processedBUID the id of the business unit to process the record
     * @param customerID the Id of the customer
     * @param invoicedBUID -1 if it not defined
     * @param productGroupID  -1 if it not defined
     * @param productType  the product type (80 or 77 filter on the model flag)
     * @param orderByCondition the order by condition
     * @param allowedTypesOfMerchandize (can contain objects of type Integer)the list of allowed types of merchandize
     * @param allowedSoilMethods (can contain objects of type Integer)the list of allowed soil counting methods
     * @param alsoNotExisting true if records not existing in the database are also needed
     * @return ArrayList (of Product objects)
     * @throws ServerArchipelException the server archipel exception
     */
    public ArrayList dynamicGetCollectionForSearchField(                                                        // NOPMD
            SelectionCriteria sc,
            long processedBUID,
            long customerID,
            long invoicedBUID,
            long productGroupID,
            int productType,
            int orderByCondition,
            ArrayList allowedTypesOfMerchandize,
            ArrayList allowedSoilMethods,
            boolean alsoNotExisting) throws ServerArchipelException
    {
        // The connection comes from Transaction. The finally block closes the statements and
        // result sets but leaves the connection open.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        ArrayList al = null;
        // One date for the whole search. It is bound as "today" for the residential-rent,
        // price-list-per-customer and active product-list checks, so all of them compare against
        // the same instant.
        Date today = new Date(System.currentTimeMillis());

        long languageID = getSession().getCurrentLanguage().getID();
        // Filter defaults: -1, null or false mean the filter is off. The tests differ per filter:
        // some ask for > -1, some for > 0, some for != -1. So a value of 0 switches some filters
        // on and leaves others off; for example filterForProductSupplierID 0 adds its clause while
        // filterForActivity 0 does not.
        long filterForProductSupplierID = -1;
        boolean searchForActiveOnStockProduct = false;
        java.sql.Date filterForCustomerDateActive = null; 
        java.sql.Date filterForCustomerDateInactive = null;
        boolean searchForRecordPassiveStock = false;
        long filterForResidentialRent = -1;
        int filterForPackType = -1;
        int filterForSterileOnORPacks = -1;
        boolean filterForORSCleanRoom = false;
        boolean filterForMultiPlantSettings = false;
        boolean searchWithoutProductGroups = false;
        boolean filterInternalProcessingCurrentBU = false;
        boolean filterProcessedOrInternallyProcessedByBU = false;
        boolean filterForSupplierProductCode = false;
        boolean filterForUniquePoolItem = false;
        long filterForSalesOnly = -1;
        boolean searchForActivePLPC = false;
        long filterForInternalBusinessUnitId = -1;
        long filterForProcessingBusinessUnitId = -1;
        long SDISupplierID = -1;
        long stockroomID = -1;
        long filterForPLPCustomerID = -1;
        boolean uniqueBundle = false;
        long excludeConversionForCustomer = -1;
        String filterForProductGroup = null;
        long filterForProductPrefferedSupplier = -1;
        long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId = -1;
        long filterForDefaultOrProcessingOrInvoiceingBusinessUnitId = -1;
        boolean filterForProdSizeAggSupplProdSize = false;
        long filterForSupplierForAggSupplierProduct = -1;
        long filterForSupplierProductForAggSupplierProduct = -1;
        long filterForBusinessUnitSpecialScan = -1;
        boolean excludeBusinessUnitSpecialScans = false;
        long filterForActivity = -1;
        long filterForTypeOfMerchandise = -1;
        long filterForPLPForCustomerID = -1;
        long filterForContractProduct = -1;
        long filterForActiveContractsProducts = -1;
        long filterForActiveBrandedContractProducts = -1;

        // When hasInternalCalcAndOverallUniqueID is false, every visible column index from 7
        // upward is raised by one. Column 7, the business-unit code subselect, can therefore only
        // be requested when that check is true. For example, visible columns [0, 6, 7, 10] become
        // [0, 6, 8, 11]. The list inside the caller's SelectionCriteria is changed in place.
        if (!hasInternalCalcAndOverallUniqueID())
        {
            for (int k = 0; k < sc.getVisibleColumns().size(); k++)
            {
                if(((Integer) sc.getVisibleColumns().get(k)).intValue() >= 7)
                {
                    sc.getVisibleColumns().set(k, ((Integer) sc.getVisibleColumns().get(k)).intValue() + 1);
                }
            }
        }
        
        try
        {
            Object filter = null;
            // Each named filter is read with calculateFilterValue, which also passes the condition
            // to removeCondition, before persistenceDelegateHelper.getSQLWhere builds the generic
            // WHERE. The casts fix the type a caller must store: Long for ids, Integer for pack
            // type and sterile mode, Boolean for a few switches, "Y" strings for the others,
            // java.sql.Date for the date bounds. A value of another type throws
            // ClassCastException, which the outer catch hands to ExceptionHandlerServer.handle.
            filter = calculateFilterValue(sc, "filterForProductSupplierID");
            filterForProductSupplierID = (filter != null) ? ((Long) filter).longValue() : filterForProductSupplierID;
            filter = calculateFilterValue(sc, "searchForActiveOnStockProduct");
            // Only the exact string "Y" turns such a flag on; any other non-null value, including
            // "y", turns it off.
            searchForActiveOnStockProduct = (filter != null) ? "Y".equals(filter) ? true : false : searchForActiveOnStockProduct;
            filter = calculateFilterValue(sc, "dateactive");
            filterForCustomerDateActive = (filter != null) ? (java.sql.Date) filter : filterForCustomerDateActive;
            filter = calculateFilterValue(sc, "dateinactive");
            filterForCustomerDateInactive = (filter != null) ? (java.sql.Date) filter : filterForCustomerDateInactive; 
            filter = calculateFilterValue(sc, "filterForPLPCustomerID");
            filterForPLPCustomerID = (filter != null) ? ((Long) filter).longValue() : filterForPLPCustomerID;
            filter = calculateFilterValue(sc, "uniquebundle");
            uniqueBundle = (filter != null) ? "Y".equals(filter) ? true : false : uniqueBundle;
            filter = calculateFilterValue(sc, "filterForPriceListPerCustomer");
            filterForPLPForCustomerID = (filter != null) ? ((Long) filter).longValue() : filterForPLPForCustomerID;
            filter = calculateFilterValue(sc, "searchForRecordPassiveStock");
            searchForRecordPassiveStock = (filter!=null) ? "Y".equals(filter) ? true : false : searchForRecordPassiveStock;
            filter = calculateFilterValue(sc, "filterForPackType");
            filterForPackType = (filter!=null) ? ((Integer) filter).intValue() : filterForPackType;
            filter = calculateFilterValue(sc, "filterForORSCleanRoom");
            filterForORSCleanRoom =  (filter != null) ? ((Boolean)filter).booleanValue() : filterForORSCleanRoom;
            filter = calculateFilterValue(sc, "filterForSterileOnORPacks");
            filterForSterileOnORPacks = (filter!=null) ? ((Integer) filter).intValue() : filterForSterileOnORPacks;
            filter = calculateFilterValue(sc, "filterForMultiPlantSettings");
            filterForMultiPlantSettings = (filter!=null) ? "Y".equals(filter) ? true : false: filterForMultiPlantSettings;
            filter = calculateFilterValue(sc, "excludeConversionOfCustomerID");
            excludeConversionForCustomer = (filter != null) ? ((Long) filter).longValue(): excludeConversionForCustomer;
            filter = calculateFilterValue(sc, "filterForProductGroupMultiple");
            filterForProductGroup = (filter != null) ? (String) filter : filterForProductGroup;
            filter = calculateFilterValue(sc, "filterForProductPrefferedSupplierID");
            filterForProductPrefferedSupplier=(filter != null) ? ((Long) filter).longValue() : filterForProductPrefferedSupplier;
            filter = calculateFilterValue(sc, "filterForStockDefinitionPerItemSupplierID");
            // Expects a list of exactly two Longs, supplier id first and stockroom id second. A
            // list of any other size leaves both at -1, and the stock-definition filter stays off.
            ArrayList filterForStockDefinitionPerItemSupplierID = (filter != null) ? (ArrayList)filter : null;
            if (filterForStockDefinitionPerItemSupplierID!=null && filterForStockDefinitionPerItemSupplierID.size()==2)
            {
                SDISupplierID = ((Long) filterForStockDefinitionPerItemSupplierID.get(0)).longValue();
                stockroomID = ((Long)filterForStockDefinitionPerItemSupplierID.get(1)).longValue();
            } 
            filter = calculateFilterValue(sc,"searchWithoutProductGroups");
            searchWithoutProductGroups = (filter!=null) ? "Y".equals(filter) ? true : false : searchWithoutProductGroups;
            filter = calculateFilterValue(sc,"filterInternalProcessingCurrentBU");
            filterInternalProcessingCurrentBU = (filter!=null) ? "Y".equals(filter) ? true : false : filterInternalProcessingCurrentBU;
            filter = calculateFilterValue(sc, "BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv_or_Intern");
            filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId = (filter != null) ? ((Long) filter).longValue() : filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId;
            filter = calculateFilterValue(sc, "BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv");
            filterForDefaultOrProcessingOrInvoiceingBusinessUnitId  = (filter != null) ? ((Long) filter).longValue() : filterForDefaultOrProcessingOrInvoiceingBusinessUnitId;
            filter = calculateFilterValue(sc, "filterForInternalBusinessUnitId");
            filterForInternalBusinessUnitId = (filter != null) ? ((Long) filter).longValue() :  filterForInternalBusinessUnitId;
            filter = calculateFilterValue(sc, "filterForProcessingBusinessUnitId");
            filterForProcessingBusinessUnitId = (filter != null) ? ((Long) filter).longValue() :  filterForProcessingBusinessUnitId;
            filter = calculateFilterValue(sc, "filterForProdSizeAggSupplProdSize");
            filterForProdSizeAggSupplProdSize = (filter != null) ? ((Boolean) filter).booleanValue() : filterForProdSizeAggSupplProdSize;
            filter = calculateFilterValue(sc, "filterForSupplierForAggSupplierProduct");
            filterForSupplierForAggSupplierProduct= (filter != null) ? ((Long) filter).longValue() :  filterForSupplierForAggSupplierProduct;
            filter = calculateFilterValue(sc, "filterForSupplierProductForAggSupplierProduct");
            filterForSupplierProductForAggSupplierProduct = (filter != null) ? ((Long) filter).longValue() :  filterForSupplierProductForAggSupplierProduct;
            filter = calculateFilterValue(sc, "filterForBusinessUnitSpecialScan");
            filterForBusinessUnitSpecialScan = (filter != null) ? ((Long) filter).longValue() :  filterForBusinessUnitSpecialScan;
            filter = calculateFilterValue(sc, "excludeBusinessUnitSpecialScans");
            excludeBusinessUnitSpecialScans = (filter != null) ? ((Boolean) filter).booleanValue() :  excludeBusinessUnitSpecialScans;
            // "uniquebundle" was already read once and passed to removeCondition. This second read
            // therefore finds a value only if the criteria hold another condition of that name;
            // otherwise the ternary keeps the earlier value.
            filter = calculateFilterValue(sc, "uniquebundle");
            uniqueBundle = (filter != null) ? "Y".equals(filter) ? true : false : uniqueBundle;
            filter = calculateFilterValue(sc, "filterForResidentialRent");
            filterForResidentialRent = (filter != null) ? ((Long) filter).longValue() : filterForResidentialRent;
            filter = calculateFilterValue(sc, "filterProcessedOrInternallyProcessedByBU");
            filterProcessedOrInternallyProcessedByBU = (filter!=null) ? "Y".equals(filter) ? true : false : filterProcessedOrInternallyProcessedByBU;
            filter = calculateFilterValue(sc,"supplierProductCode");
            filterForSupplierProductCode = (filter!=null) ? "Y".equals(filter) ? true : false : filterForSupplierProductCode;
            filter = calculateFilterValue(sc, "searchForUniquePoolItems");
            filterForUniquePoolItem = (filter!=null) ? "Y".equals(filter) ? true : false : filterForUniquePoolItem;
            filter = calculateFilterValue(sc,"filterForSalesOnly");
            filterForSalesOnly = (filter != null) ? ((Long) filter).longValue() :  filterForSalesOnly;
            filter = calculateFilterValue(sc, "searchForActivePLPC");
            searchForActivePLPC = (filter!=null) ? "Y".equals(filter) ? true : false : searchForActivePLPC;
            filter = calculateFilterValue(sc, "filterForActivity");
            filterForActivity = (filter != null) ? ((Long) filter).longValue() :  filterForActivity;
            filter = calculateFilterValue(sc, "filterForTypeOfMerchandise");
            filterForTypeOfMerchandise = (filter != null) ? ((Long) filter).longValue() :  filterForTypeOfMerchandise;
            filter = calculateFilterValue(sc, "filterForContractProduct");
            filterForContractProduct = (filter != null) ? ((Long) filter).longValue() :  filterForContractProduct;
            filter = calculateFilterValue(sc, "filterForActiveContractsProductsForCustomerID");
            filterForActiveContractsProducts = (filter != null) ? ((Long) filter).longValue() :  filterForActiveContractsProducts;
            filter = calculateFilterValue(sc, "filterForActiveBrandedContractProductsForCustomerID");
            filterForActiveBrandedContractProducts = (filter != null) ? ((Long) filter).longValue() :  filterForActiveBrandedContractProducts;
            // The left outer joins keep products that have no POP, product group or ranking row.
            // The PG and PR aliases are what the column expressions from getDBColumnNameByIndex
            // and the GROUP BY refer to.
            String sqlTables = " from PRODUCT " +
                    "left outer join PRODUCTORPACK POP on POP.PRODUCT_ID = PRODUCT.PRODUCT_ID " + 
                    " left outer join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID " + 
                    " left outer join PRODUCTRANKING PR on PR.PRODUCTRANKING_ID = PRODUCT.PRODUCTRANKING_ID ";

            if (this.getSSAllowSupplProductSearch() == 1)
            {
                // These joins add one row per supplier product linked to the product. That is why
                // a GROUP BY is appended further down under the same setting.
                sqlTables = sqlTables.concat(" left outer join PRODUCTSIZEPERSUPPRODUCT PSP on PSP.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                " left outer join SUPPLIERPRODUCT SP on SP.SUPPLIERPRODUCT_ID = PSP.SUPPLIERPRODUCT_ID ");
            }

            if (SDISupplierID > 0 && stockroomID > 0)
            {
                // Appended as a comma join after the ANSI joins. The stock-definition condition
                // further down ties it to PRODUCT and filters it by supplier and stockroom.
                sqlTables = sqlTables.concat(", STOCKDEFINITIONPERITEM");
            }

            // Null when no generic conditions remain. "WHERE 0=0" lets every later fragment start
            // with "and" whether or not anything came before it.
            String whereClause = persistenceDelegateHelper.getSQLWhere(sc, this);
            String sqlWhere = " WHERE 0=0 ";
            String sqlSelectCols;

            if (whereClause != null)
            {
                sqlWhere += " and " + whereClause;
            }

            // Pack-type filter: 1 keeps PACKTYPE 0, 2 keeps 0 or 2, and 3 keeps 2; other values
            // add nothing. The clean-room switch below independently requires PACKTYPE 3.
            if (filterForPackType == 1)
            {
                sqlWhere += " and PRODUCT.PACKTYPE = 0 ";
            } else if (filterForPackType == 2)
            {
                sqlWhere += " and (PRODUCT.PACKTYPE = 0 or PRODUCT.PACKTYPE = 2) ";
            } else if (filterForPackType == 3)
            {
                sqlWhere += " and PRODUCT.PACKTYPE = 2 ";
            }

            if (filterForORSCleanRoom)
            {
                sqlWhere += " and PRODUCT.PACKTYPE = 3 ";
            }

            // 1 keeps ORPACKCONTENTSALLOWED 2 or 3, and 2 keeps 1 or 3, so rows with 3 pass either
            // mode. Any other value adds nothing.
            if (filterForSterileOnORPacks == 1)
            {
                sqlWhere += " and (PRODUCT.ORPACKCONTENTSALLOWED = 2 or PRODUCT.ORPACKCONTENTSALLOWED = 3) ";
            } else if (filterForSterileOnORPacks == 2)
            {
                sqlWhere += " and (PRODUCT.ORPACKCONTENTSALLOWED = 1 or PRODUCT.ORPACKCONTENTSALLOWED = 3) ";
            }

            // 80 keeps MODEL 'N' and 77 keeps MODEL 'Y'. Any other product type leaves the model
            // flag unfiltered.
            if (productType == 80)
            {
                sqlWhere += " and PRODUCT.MODEL = 'N' ";
            } else if (productType == 77)
            {
                sqlWhere += " and PRODUCT.MODEL = 'Y' ";
            }

            // This is the first extra placeholder after the generic conditions, and productGroupID
            // is bound first in the extra round.
            if (productGroupID != -1)
            {
                sqlWhere += " and PRODUCT.PRODUCTGROUP_ID = ? ";
            }

            // With five or more entries no merchandise filter is added at all. One entry gives "=
            // ?", and four give "<> ?" on the single missing type. Two or three give an IN list;
            // for example, three entries produce "IN (?, ?, ?)". The bind step later follows the
            // same size cases.
            if (allowedTypesOfMerchandize != null)
            {
                if (allowedTypesOfMerchandize.size() < 5)
                {
                    if (allowedTypesOfMerchandize.size() == 1)
                    {
                        sqlWhere += " and PRODUCT.TYPEOFMERCHANDISE = ? ";
                    } else if (allowedTypesOfMerchandize.size() == 4) //only one type is not allowed
                    {
                        sqlWhere += " and PRODUCT.TYPEOFMERCHANDISE <> ? ";
                    } else
                    { //more types are allowed
                        sqlWhere += " and PRODUCT.TYPEOFMERCHANDISE IN (";
                        StringBuilder sb = new StringBuilder();
                        // size - 1 pieces of "?, " plus the closing "?" give exactly one
                        // placeholder per entry.
                        for (int i = 0; i < allowedTypesOfMerchandize.size() - 1; i++)
                        {
                            ABSUtil.concatenateStringsToStringBuilder(sb, new String[] {"?, "});
                        }
                        sqlWhere += sb.toString() + "?) ";
                    }
                }
            }

            // One placeholder per soil method, bound later in list order. An empty list adds
            // nothing.
            if (allowedSoilMethods != null)
            {
                if (allowedSoilMethods.size() > 0)
                {
                    sqlWhere += " and PRODUCT.SOILCOUNTMETHOD IN (";
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < allowedSoilMethods.size() - 1; i++)
                    {
                        sb.append("?, ");
                    }
                    sqlWhere += sb.toString() + "?) ";
                }
            }

            // Opens two parentheses here and closes both after the optional parts. This keeps the
            // business-unit activity test and the optional customer-activity subqueries in one
            // group within the AND chain. Binds processedBUID first, then each optional part's
            // values, matching the placeholders left to right.
            if (processedBUID != -1)
            {
                sqlWhere += " and ( (exists (select 1 from BUSINESSUNITACTIVITIES, PRODUCTGROUP pg " + " where BUSINESSUNIT_ID = ? and "
                        + " BUSINESSUNITACTIVITIES.ACTIVITY_ID = pg.ACTIVITY_ID and "
                        + " pg.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID ) ";
                // Binds processedBUID as the internal processing unit, then customerID.
                if (filterInternalProcessingCurrentBU)
                {
                    sqlWhere += " or  " + " exists (select 1 from CUSTOMERACTIVITIES, PRODUCTGROUP PG "
                            + "where CUSTOMERACTIVITIES.ACTIVITY_ID = PG.ACTIVITY_ID and "
                            + " PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID and " + " CUSTOMERACTIVITIES.INTERNALPROCESSINGBU_ID = ? and "
                            + " CUSTOMERACTIVITIES.CUSTOMER_ID = ? ) ";
                }
                
                // Binds processedBUID twice, once for the processing unit and once for the
                // internal-processing unit, then customerID.
                if (filterProcessedOrInternallyProcessedByBU)
                {
                    sqlWhere += " or  " + " exists (select 1 from CUSTOMERACTIVITIES, PRODUCTGROUP PG "
                            + "where CUSTOMERACTIVITIES.ACTIVITY_ID = PG.ACTIVITY_ID and "
                            + " PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID and "
                            + " (CUSTOMERACTIVITIES.PROCESSBUSINESSUNIT_ID = ? or CUSTOMERACTIVITIES.INTERNALPROCESSINGBU_ID = ?) and "
                            + " CUSTOMERACTIVITIES.CUSTOMER_ID = ? ) ";
                }
                
              // Needs both ids set. Binds the processing unit id, then the internal one, then
              // customerID, matching the placeholder order in the subquery.
              if (filterForInternalBusinessUnitId != -1 && filterForProcessingBusinessUnitId != -1)
              {
                  sqlWhere += " and  " + " exists (select 1 from CUSTOMERACTIVITIES, PRODUCTGROUP PG "
                  + "where CUSTOMERACTIVITIES.ACTIVITY_ID = PG.ACTIVITY_ID and "
                  + " PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID and "
                  + " (CUSTOMERACTIVITIES.PROCESSBUSINESSUNIT_ID = ? and CUSTOMERACTIVITIES.INTERNALPROCESSINGBU_ID = ?) and "
                  + " CUSTOMERACTIVITIES.CUSTOMER_ID = ? ) ";
              }
                sqlWhere += " ) ";
                sqlWhere += " ) "; 
                
            } 

            
            // Any of three business-unit roles may match the one id. It is bound three times,
            // followed by the customerID parameter, so the caller has to pass a real customer.
            if (filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId > 0)
            {
                sqlWhere +=  
                     " AND (EXISTS (SELECT 1 \n" 
                   + "                  FROM CUSTOMERACTIVITIES, PRODUCTGROUP PG \n" 
                   + "                 WHERE CUSTOMERACTIVITIES.ACTIVITY_ID = PG.ACTIVITY_ID \n"  
                   + "                   AND PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID \n"
                   + "                   AND (PROCESSBUSINESSUNIT_ID = ? OR INVOICEBUSINESSUNIT_ID = ? OR INTERNALPROCESSINGBU_ID = ?) \n"
                   + "                   AND CUSTOMERACTIVITIES.CUSTOMER_ID = ?) ) \n";
            }
            
            // Same as the previous block with two roles: the id is bound twice, then customerID.
            if (filterForDefaultOrProcessingOrInvoiceingBusinessUnitId > 0)
            {
                sqlWhere +=  
                     " AND (EXISTS (SELECT 1 \n" 
                   + "                  FROM CUSTOMERACTIVITIES, PRODUCTGROUP PG \n" 
                   + "                 WHERE CUSTOMERACTIVITIES.ACTIVITY_ID = PG.ACTIVITY_ID \n"  
                   + "                   AND PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID \n"
                   + "                   AND (PROCESSBUSINESSUNIT_ID = ? OR INVOICEBUSINESSUNIT_ID = ?) \n"
                   + "                   AND CUSTOMERACTIVITIES.CUSTOMER_ID = ?) ) \n";
            }
            
            // Product-group-per-customer check, used only when there is no invoicing unit. It
            // shares the customerID bind logic with the invoicing check below. The two clauses
            // never both apply, because they test invoicedBUID in opposite ways.
            if (!searchWithoutProductGroups && customerID != -1 && invoicedBUID == -1)
            {
                sqlWhere += " and exists (select 1 from PRODUCTGROUPPERCUSTOMER " + " where PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID = "
                        + "PRODUCT.PRODUCTGROUP_ID and " + " PRODUCTGROUPPERCUSTOMER.CUSTOMER_ID = ? and " + "PRODUCTGROUPPERCUSTOMER.ACTIVE = 'Y' ) ";
            }

            // Binds invoicedBUID first, then customerID, matching the order of the two
            // placeholders.
            if (customerID != -1 && invoicedBUID != -1)
            {
                sqlWhere += " and exists (select 1 " + "from CUSTOMERACTIVITIES, PRODUCTGROUP pg "
                        + " where INVOICEBUSINESSUNIT_ID = ? and " + " CUSTOMERACTIVITIES.CUSTOMER_ID = ? and "
                        + " CUSTOMERACTIVITIES.ACTIVITY_ID = pg.ACTIVITY_ID and " + " pg.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID ) ";
            }

            // The supplier id is written into the SQL as a number rather than bound, so it adds no
            // placeholder. Any value from 0 upward applies.
            if (filterForProductSupplierID > -1)
            {
                sqlWhere += " and exists (select 1 from SUPPLIERPRODUCT,PRODUCTSIZEPERSUPPRODUCT "
                         + "WHERE SUPPLIERPRODUCT.SUPPLIER_ID = "+ String.valueOf(filterForProductSupplierID)
                         + " and SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID "
                         + " and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = PRODUCT.PRODUCT_ID " + " and SUPPLIERPRODUCT.ACTIVE = 'Y' ) ";
            }
            
            if (searchForActiveOnStockProduct)
            {
                sqlWhere += " and PRODUCT.ACTIVE = 'Y' ";
            }

            if (searchForRecordPassiveStock)
            {
                sqlWhere += " and PRODUCT.RECORDPASSIVESTOCK = 'Y' ";
            }

            // The product must be in a residential rent of the given customer that is running
            // today: start on or before today and end after it. Binds the customer, then today
            // twice.
            if (filterForResidentialRent > -1)
            {
                sqlWhere += (" and PRODUCT.PRODUCT_ID in (select rr.product_id "
                         + "         from residentialrent rr "
                         + "        where rr.customer_id = ? "
                         + "          and rr.startdate <= ? "
                         + "          and rr.enddate > ?) ");
                
            }
            if (filterForPLPCustomerID > -1)
            {
                // The customer id is written into the SQL as a number. Each optional date part
                // inside the subquery adds one placeholder, bound in the same order: the
                // date-active bound, the date-inactive bound, then today for the active check.
                sqlWhere += (" and exists (select 1 from  PRODUCTLISTPERCUSTOMER WHERE PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = "
                             + String.valueOf(filterForPLPCustomerID)
                             + " and PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID ");
                if (filterForCustomerDateActive != null)
                {
                    sqlWhere += " AND  PRODUCTLISTPERCUSTOMER.DATEACTIVE >= ? ";
                }
                if (filterForCustomerDateInactive != null)
                {
                    sqlWhere += " AND  PRODUCTLISTPERCUSTOMER.DATEINACTIVE <= ? ";
                }
                if (searchForActivePLPC)
                {
                    sqlWhere += " AND  PRODUCTLISTPERCUSTOMER.DATEACTIVE <= ? ";
                }
                sqlWhere += (" ) ");
            }
            
            // Keeps products that are packs, or that have at least one size with a packing amount
            // above 1. Adds no placeholder.
            if(uniqueBundle) 
            {
                sqlWhere += "and (PRODUCT.PACK = 'Y' or exists (SELECT 1 "
                         +  "FROM PRODUCTSIZE "
                         +  "WHERE PRODUCTSIZE.PRODUCT_ID = PRODUCT.PRODUCT_ID "
                         +  "AND PRODUCTSIZE.PACKINGAMOUNT > 1))";
            }
            
            // Three branches joined by UNION ALL, for the wash, rent and sales prices of active
            // general price lists still valid after today. Each branch binds today, then the
            // customer id, six values in all.
            if (filterForPLPForCustomerID > -1)
            {
                sqlWhere += (" and exists (select 1\n "
                             + "             from pricelistpercustomer plc, generalpricelist gp, generalwashprice w\n "
                             + "             where plc.generalpricelist_id = gp.generalpricelist_id and\n "
                             + "                   gp.generalpricelist_id = w.generalpricelist_id and\n "
                             + "                   gp.active = 'Y' and \n "
                             + "                   ? < plc.dateinactive and\n "
                             + "                   plc.customer_id = ? and\n "
                             + "                   w.product_id = PRODUCT.PRODUCT_ID\n "
                             + "            union all\n "
                             + "            select 1\n "
                             + "             from pricelistpercustomer plc, generalpricelist gp, generalrentprice r\n "
                             + "             where plc.generalpricelist_id = gp.generalpricelist_id and\n "
                             + "                   gp.generalpricelist_id = r.generalpricelist_id and\n "
                             + "                   gp.active = 'Y' and \n "
                             + "                   ? < plc.dateinactive and\n "
                             + "                   plc.customer_id = ? and\n "
                             + "                   r.product_id = PRODUCT.PRODUCT_ID\n "
                             + "            union all\n "
                             + "            select 1\n "
                             + "             from pricelistpercustomer plc, generalpricelist gp, generalsalesprice s\n "
                             + "             where plc.generalpricelist_id = gp.generalpricelist_id and\n "
                             + "                   gp.generalpricelist_id = s.generalpricelist_id and\n "
                             + "                   gp.active = 'Y' and \n "
                             + "                   ? < plc.dateinactive and\n "
                             + "                   plc.customer_id = ? and\n "
                             + "                   s.product_id = PRODUCT.PRODUCT_ID)           \n ");
            }
                
            if(filterForMultiPlantSettings)
            {
                // The plant comes from the session's current business unit and is written into the
                // SQL, so there is no placeholder.
                sqlWhere += " and exists (  select pps.product_id from plantproductsettings pps where pps.product_id = product.product_id and "
                         +  " pps.plant_id = " + String.valueOf(getSession().getCurrentBusinessUnit().getPlant().getID()) + " and pps.active = 'Y' )";
            }
     
            if(excludeConversionForCustomer > -1)
            {
                // Excludes products that are the source of an already started conversion for the
                // given customer link whose status is not 2. Every value here is a literal.
                sqlWhere = sqlWhere + "      and not exists(" +
                "          select 1 " +
                "            from productconversion pc " +
                "           where pc.startdate <= sysdate " +
                "             and pc.sourceproduct_id = product.product_id " +
                "             and pc.status <> " + 2 +
                "            and pc.customer_link_id = " + excludeConversionForCustomer + "            )";
            }
            
            // Each comma-separated piece is parsed as a long by toIdList before being written in,
            // so only numbers reach the SQL text. A piece that is not a number throws.
            if (filterForProductGroup != null && filterForProductGroup.length() > 0)
            {
                sqlWhere += " and product.productgroup_id in (" + toIdList(filterForProductGroup) + ") ";
            }
            
            // With a stock definition for the supplier and stockroom, a preferred supplier widens
            // the match with OR PRODUCT.SUPPLIER_ID. Without a stock definition, the preferred
            // supplier filters on its own. None of these values is bound.
            if (SDISupplierID > 0 && stockroomID > 0)
            {
                if (filterForProductPrefferedSupplier > 0)
                {
                    sqlWhere += " and ((PRODUCT.PRODUCT_ID = STOCKDEFINITIONPERITEM.PRODUCT_ID " + " and STOCKDEFINITIONPERITEM.DEFAULTSUPPLIER_ID = "
                            + String.valueOf(SDISupplierID) + " and STOCKDEFINITIONPERITEM.STOCKROOM_ID = " + String.valueOf(stockroomID) + ")"
                            + " OR PRODUCT.SUPPLIER_ID = " + String.valueOf(filterForProductPrefferedSupplier) + ")";
                } else
                {
                    sqlWhere += " and (PRODUCT.PRODUCT_ID = STOCKDEFINITIONPERITEM.PRODUCT_ID and STOCKDEFINITIONPERITEM.DEFAULTSUPPLIER_ID = "
                            + String.valueOf(SDISupplierID) + " and STOCKDEFINITIONPERITEM.STOCKROOM_ID = " + String.valueOf(stockroomID) + ") ";
                }
            } else if (filterForProductPrefferedSupplier > 0)
            {
                sqlWhere += " and PRODUCT.SUPPLIER_ID = " + String.valueOf(filterForProductPrefferedSupplier);
            }
            
            if (filterForUniquePoolItem)
            {
                sqlWhere += " and PRODUCT.UNIQUEPOOLITEM = 'Y' ";
            }
            
            // Only the value 0 has an effect, keeping products with SALESONLY 'N'. The default -1
            // and any other value add nothing.
            if(filterForSalesOnly == 0)
            {
               sqlWhere += " and PRODUCT.SALESONLY = 'N' ";
            }

            // Keeps products that appear in at least one PRODSIZEAGGSUPPLPRODSIZE row.
            if (filterForProdSizeAggSupplProdSize){
               
                sqlWhere = sqlWhere + " AND EXISTS (SELECT 1 \n" +
                "  FROM PRODSIZEAGGSUPPLPRODSIZE PSASPS \n" +
                " WHERE PSASPS.PRODUCT_ID = PRODUCT.PRODUCT_ID )";
            }
            
            if (filterForSupplierForAggSupplierProduct > 0) {
                // A product passes when one of its sizes is linked, through an aggregated supplier
                // product size, to an aggregated supplier product of this supplier. That
                // aggregated supplier product's date window must contain SYSDATE. The supplier id
                // is a literal.
                sqlWhere = sqlWhere + " AND EXISTS (SELECT 1 \n" +
                "  FROM AGGSUPPLIERPRODUCT ASP \n" +
                " WHERE ASP.SUPPLIER_ID =  \n" + String.valueOf(filterForSupplierForAggSupplierProduct) + 
                "   AND ASP.DATEACTIVE <= SYSDATE \n" + 
                "   AND ASP.DATEINACTIVE > SYSDATE \n" + 
                "   AND EXISTS \n" +
                " (SELECT 1 \n" + 
                "          FROM AGGSUPPLIERPRODUCTSIZE ASPS \n" + 
                "         WHERE ASPS.AGGSUPPLIERPRODUCT_ID = ASP.AGGSUPPLIERPRODUCT_ID \n" +  
                "           AND EXISTS \n" +    
                "         (SELECT 1 \n" + 
                "                  FROM PRODSIZEAGGSUPPLPRODSIZE PSAS \n" + 
                "                 WHERE PSAS.AGGSUPPLIERPRODUCTSIZE_ID = \n" + 
                "                       ASPS.AGGSUPPLIERPRODUCTSIZE_ID \n" + 
                "                   AND PSAS.PRODUCT_ID = PRODUCT.PRODUCT_ID)))";    
            }

            if (filterForSupplierProductForAggSupplierProduct > 0)
            { 
                // Same chain as the supplier variant above, but keyed by the aggregated supplier
                // product id instead of the supplier.
                sqlWhere = sqlWhere + " AND EXISTS (SELECT 1 \n" +
                "  FROM AGGSUPPLIERPRODUCT ASP \n" +
                " WHERE ASP.AGGSUPPLIERPRODUCT_ID =  \n" + String.valueOf(filterForSupplierProductForAggSupplierProduct) + 
                "   AND ASP.DATEACTIVE <= SYSDATE \n" + 
                "   AND ASP.DATEINACTIVE > SYSDATE \n" + 
                "   AND EXISTS \n" +
                " (SELECT 1 \n" + 
                "          FROM AGGSUPPLIERPRODUCTSIZE ASPS \n" + 
                "         WHERE ASPS.AGGSUPPLIERPRODUCT_ID = ASP.AGGSUPPLIERPRODUCT_ID \n" +  
                "           AND EXISTS \n" +    
                "         (SELECT 1 \n" + 
                "                  FROM PRODSIZEAGGSUPPLPRODSIZE PSAS \n" + 
                "                 WHERE PSAS.AGGSUPPLIERPRODUCTSIZE_ID = \n" + 
                "                       ASPS.AGGSUPPLIERPRODUCTSIZE_ID \n" + 
                "                   AND PSAS.PRODUCT_ID = PRODUCT.PRODUCT_ID)))";    
            
            }
            // Binds the given business unit. The product's group must belong to one of that unit's
            // activities.
            if(filterForBusinessUnitSpecialScan != -1)
            {
                sqlWhere += " and exists (select 1 from BUSINESSUNITACTIVITIES, PRODUCTGROUP pg " + " where BUSINESSUNIT_ID = ? and "
                        + " BUSINESSUNITACTIVITIES.ACTIVITY_ID = pg.ACTIVITY_ID and "
                        + " pg.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID ) ";
            }
            // Binds the customerID parameter. Drops products that have a special scan in a
            // business unit that processes one of that customer's activities for the product's
            // group.
            if(excludeBusinessUnitSpecialScans)
            {
            sqlWhere += " and not exists  (select 1 " + 
                         "          from BUSINESSUNITSPECIALSCAN BUSS, " + 
                         "               PRODUCTGROUP            PG, " + 
                         "               CUSTOMERACTIVITIES      CA " + 
                         "         where BUSS.PRODUCT_ID = PRODUCT.PRODUCT_ID " + 
                         "           and PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID " + 
                         "           and CA.ACTIVITY_ID = PG.ACTIVITY_ID " + 
                         "           and CA.CUSTOMER_ID = ? " + 
                         "           and BUSS.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID) ";
            }
           
            // The activity, merchandise type, contract and both contract-customer filters each add
            // placeholders. They are bound later in this same order.
            if (filterForActivity>0)
            {
            sqlWhere += "and exists (select 1 " + 
            "       from PRODUCTGROUP PG " +  
            "      where PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID " +  
            "        and PG.ACTIVITY_ID = ?) ";
            }
            if (filterForTypeOfMerchandise>0)
            {
                sqlWhere += " and PRODUCT.TYPEOFMERCHANDISE = ? ";
            }
            
            if (filterForContractProduct>0)
            {
                sqlWhere += " and exists (select 1" + 
                "           from CONTRACTPRODUCT CP" +
                "          join CONTRACT CO ON CO.CONTRACT_ID = CP.CONTRACT_ID" + 
                "          where CP.PRODUCT_ID = PRODUCT.PRODUCT_ID" + 
                "          and CO.CONTRACT_ID = ? )";
            }
            
            if (filterForActiveContractsProducts>0)
            {
                // The contract product must be released, and both its contract and the customer
                // link must be active on SYSDATE. Binds the status codes "20" and "30", then "Y"
                // for released, then the customer link id.
                sqlWhere += " and exists (select 1" + 
                "           from CONTRACTPRODUCT CP" +
                "          join CONTRACT CO ON CO.CONTRACT_ID = CP.CONTRACT_ID" + 
                "          join CONTRACTCUSTOMER CC ON CC.CONTRACT_ID = CO.CONTRACT_ID" + 
                "          where CP.PRODUCT_ID = PRODUCT.PRODUCT_ID" + 
                "  \t\t\t\t\tand sysdate between CC.STARTDATE and CC.ENDDATE" + 
                "            and sysdate between CO.STARTDATE and CO.ENDDATE" + 
                "            and sysdate < CO.TERMINATIONDATE" +
                " \t\t\t\t\t\tand CP.ENDDATE > sysdate" + 
                "            and CO.STATUS_ID in" +
                "  \t\t\t\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (?, ?))" + 
                "\t\t\t\t\t\tand CP.RELEASED = ?" + 
                "          \tand CC.CUSTOMER_LINK_ID = ? )";
            }
            
            if (filterForActiveBrandedContractProducts>0)
            {
                // Like the active-contract check, but for branded contracts. Binds "20" and "30",
                // "Y" for branded, the customer link id, "Y" for released, and "Y" for brandless.
                // A product that is not brandless also needs a brand shared by the contract
                // customer and the contract product.
                sqlWhere += "and exists (select 1" +
                        "                           from CONTRACTPRODUCT CP" +
                        "                           join CONTRACT CO" +
                        "                             on CO.CONTRACT_ID = CP.CONTRACT_ID" +
                        "                           join CONTRACTPRODUCTMISCELLANEOUS CPM" +
                        "                             on CPM.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" +
                        "                           join CONTRACTCUSTOMER CC" +
                        "                             on CC.CONTRACT_ID = CO.CONTRACT_ID" +
                        "                          where CP.PRODUCT_ID = PRODUCT.PRODUCT_ID" +
                        "                            and sysdate between CC.STARTDATE and CC.ENDDATE" +
                        "                            and sysdate between CO.STARTDATE and CO.ENDDATE" +
                        "                            and sysdate < CO.TERMINATIONDATE" +
                        " \t\t\t\t\t\t\t\t\t\t\t\t\t\tand CP.ENDDATE > sysdate" +
                        "            \t\t\t\t\t\t\t\tand CO.STATUS_ID in" +
                        " \t\t\t\t\t\t\t\t \t\t\t\t\t\t\t\t\t(SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (?, ?))" +
                        "                            and CO.BRANDED = ?" +
                        "                            and CC.CUSTOMER_LINK_ID = ?" +
                        " \t\t\t\t\t\t\t\t\t\t\t\t\t\tand CP.RELEASED = ?" +
                        "                            and (CPM.BRANDLESS = ? OR exists (select 1" +
                        "                                                                from CONTRACTCUSTOMERBRAND CCB" +
                        "                                                                join CONTRACTPRODUCTBRAND CPB" +
                        "                                                                  on CPB.CONTRACTBRAND_ID = CCB.CONTRACTBRAND_ID" +
                        "                                                               where CCB.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID" +
                        "                                                                 and CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID)))";
            }
            
    
            
            String fromAndWhereClause = sqlTables + sqlWhere;

            boolean[] visibleAdditionalColumns = null;

            // 13 flags indexed like getDBColumnNameByIndex. The GROUP BY, the UNION placeholders
            // and the row reader all test these same flags.
            boolean[] columns = persistenceDelegateHelper.getVisibleColumns(sc, 13);
            // Registers product group id, fabric id and colour id as additional columns tied to
            // grid columns 6, 4 and 3. The row reader takes visibleAdditionalColumns[0], [1] and
            // [2] as group, fabric and colour, in that order.
            persistenceDelegateHelper.setAdditionalColumnsByRowNumOverride(new Object[][] {new Object[] {Integer.valueOf(6), "PRODUCT.PRODUCTGROUP_ID"},
                    new Object[] {Integer.valueOf(4), "PRODUCT.FABRIC_ID"}, new Object[] {Integer.valueOf(3), "PRODUCT.COLOR_ID"}}, this.getClass());

            visibleAdditionalColumns = persistenceDelegateHelper.getVisibleAdditionalColumns(sc, this);
            ArrayList visibleColumns = sc.getVisibleColumns();
            if (visibleColumns != null)
            {
                // The row reader walks the visible columns in ascending index order, so the list
                // is sorted before the column names are generated from it.
                Collections.sort(visibleColumns);
            }

            // Fixed leading columns: id and code, then SALESONLY when catalogue sales is on. The
            // UNION half and the reader use the same leading layout.
            sqlSelectCols = "SELECT PRODUCT.PRODUCT_ID, PRODUCT.CODE, ";
            sqlSelectCols += (hasCatalogueSales() ? " PRODUCT.SALESONLY,  " : " ");

            // codex is the upper-cased code, used only for sorting; the reader steps over it.
            sqlSelectCols += persistenceDelegateHelper.getNeededColumnNames(visibleColumns, true, this, "PRODUCT.PRODUCT_ID", "PRODUCT.CODE") + ", UPPER(PRODUCT.CODE) codex";

            // orderByCondition 2 adds the upper-cased long description as longdescr, while 0 and 1
            // add the upper-cased description as DESCR. The reader takes this column as the
            // product's description.
            if (orderByCondition == 2)
            {
                sqlSelectCols += ", UPPER("
                        + PersistenceDelegate.getCFsLongDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " ) longdescr ";
            } else if ((orderByCondition == 0) || (orderByCondition == 1))
            {
                sqlSelectCols += ", UPPER("
                        + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + ") DESCR ";
            }
            
            sqlSelectCols += ", PRODUCT.UNIQUEPOOLITEM ";

            if (hasOrs())
            {
                sqlSelectCols += ", PRODUCT.LOTNUMBERREQUIRED ";
            }
                                 
                               
            String sqlToExecute = sqlSelectCols + fromAndWhereClause;
            String groupBy = "";

            // The GROUP BY lists the plain selected columns, so rows repeated by the
            // supplier-product joins collapse to one per product and supplier product. The
            // module-dependent columns, ranking and priority are added under the same conditions
            // that selected them.
            if (this.getSSAllowSupplProductSearch() == 1)
            {
                groupBy = " GROUP BY SP.SUPPLIERPRODUCTCODE," + "\n" + "SP.SUPPLIERPRODUCTDESCRIPTION," + "\n" 
                             + "PRODUCT.PRODUCT_ID," + "\n" + "PRODUCT.CODE," + "\n" 
                             + "PRODUCT.PRODUCTGROUP_ID," + "\n" + "PRODUCT.FABRIC_ID," + "\n" + "PRODUCT.COLOR_ID," + "\n" 
                             + "PRODUCT.CODE," + "\n" + "PRODUCT.MODEL," + "\n" + "PRODUCT.TYPEOFMERCHANDISE," + "\n" 
                             + "PG.CODE," + "\n" + "PG.ACTIVITY_ID," + "\n" 
                             + "PG.PRODUCTGROUP_ID," + "\n" + "PRODUCT.UNIQUEPOOLITEM";
                
                groupBy += (hasCatalogueSales() ? " ,  PRODUCT.SALESONLY  " : " ");

                if (hasOrs())
                {
                    groupBy += ", PRODUCT.LOTNUMBERREQUIRED ";
                }

                if (columns[11])
                {
                    groupBy += ", PR.RANKING ";
                }

                if (columns[12])
                {
                    groupBy += ", PR.PRIORITY ";
                }
            }

            sqlToExecute += groupBy;

            // Appends codes from PRODUCT_LINK that have no PRODUCT row. Each column of the first
            // SELECT gets a filler value in the same position, because UNION ALL needs matching
            // columns. The fillers are id 0, -1 for the additional ids and priority, 0 for
            // merchandise type, and empty strings elsewhere.
            if (alsoNotExisting)
            {
                sqlToExecute += " UNION ALL select distinct 0, PRODUCT_LINK.CODE ";
                sqlToExecute += (hasCatalogueSales() ? " , 'N' " : " ");

                if (visibleAdditionalColumns[0])
                {
                    sqlToExecute += ", -1";
                }
                if (visibleAdditionalColumns[1])
                {
                    sqlToExecute += ", -1";
                }
                if (visibleAdditionalColumns[2])
                {
                    sqlToExecute += ", -1";
                }
                if (columns[0])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[1])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[2])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[3])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[4])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[5])
                {
                    sqlToExecute += ", 0";
                }
                if (columns[6])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[7])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[8])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[9])
                {
                    sqlToExecute += ", ''";
                }
                if (columns[11])
                {
                    sqlToExecute += ", ''";
                }

                if (columns[12])
                {
                    sqlToExecute += ", -1";
                }

                // code, descr
                sqlToExecute += ", UPPER(PRODUCT_LINK.CODE) codex ";

                // Uses the same alias as the first half, so the ORDER BY after the union can name
                // it.
                if (orderByCondition == 2)
                {
                    sqlToExecute += ", UPPER("
                            + PersistenceDelegate.getCFsLongDescriptionSubSelect("PRODUCT_LINK.PRODUCT_LINK_ID", "PRODUCT_LINK", String
                                    .valueOf(languageID)) + ") longdescr ";
                } else if ((orderByCondition == 0) || (orderByCondition == 1))
                {
                    sqlToExecute += ", UPPER("
                            + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT_LINK.PRODUCT_LINK_ID", "PRODUCT_LINK", String
                                    .valueOf(languageID)) + ") DESCR ";
                }
                sqlToExecute += ", ''";//uniquepoolitem
                if (hasOrs())
                {
                    sqlToExecute += ", ''";
                }
                sqlToExecute += " from PRODUCT_LINK ";

                // PRODUCTGROUP is joined only for a product group restriction, whose
                // productGroupID is bound in the third bind round.
                if (productGroupID != -1)
                {
                    sqlToExecute += ", PRODUCTGROUP ";
                }

                sqlToExecute += " where PRODUCT_LINK.CODE NOT IN (SELECT PRODUCT.CODE from PRODUCT)";

                if (productGroupID != -1)
                {
                    sqlToExecute += " AND PRODUCTGROUP.CODE = PRODUCT_LINK.PRODUCTGROUPCODE "
                            + " AND PRODUCTGROUP.PRODUCTGROUP_ID = ? ";
                }

                // Repeats the code, description and long-description search conditions against
                // PRODUCT_LINK. This happens only when the generic WHERE actually contains the
                // matching column text. The fourth bind round binds the same conditions again
                // using the same test.
                if (sc != null && whereClause != null)
                {
                    for (int i = 0; i < sc.getNoConditions(); i++)
                    {
                        if (sc.getField(i).equals("code") && whereClause.indexOf("PRODUCT.CODE") != -1)
                        {
                            sqlToExecute += " AND "
                                    + persistenceDelegateHelper.getOneWhereClause("code" // NOPMD
                                            , "PRODUCT_LINK.CODE", sc.getRelOperator(i));
                        }
                        if (sc.getField(i).equals("description") && whereClause.indexOf("PRODUCT_DESC.PRODUCT_ID") != -1)
                        {
                            sqlToExecute += " AND "
                                    + persistenceDelegateHelper.getOneWhereClause("description"
                                            , "    "
                                                    + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT_LINK.PRODUCT_LINK_ID", "PRODUCT_LINK", String
                                                            .valueOf(getSession().getCurrentLanguage().getID())), sc.getRelOperator(i));
                        }
                        if (sc.getField(i).equals("longDescription") && whereClause.indexOf("PRODUCT_DESC.LONGDESCRIPTION") != -1)
                        {
                            sqlToExecute += " AND "
                                    + persistenceDelegateHelper.getOneWhereClause("longDescription"
                                            , PersistenceDelegate.getCFsLongDescriptionSubSelect("PRODUCT_LINK.PRODUCT_LINK_ID", "PRODUCT_LINK", String
                                                    .valueOf(getSession().getCurrentLanguage().getID())), sc.getRelOperator(i));
                        }
                    }
                }
                // Prepared once and reused for every id-0 row, to look up its PRODUCT_LINK_ID by
                // code.
                stmt1 = con.prepareStatement("select PRODUCT_LINK_ID from PRODUCT_LINK where CODE = ?");
            }

            String orderBy = "";
            // 2 sorts by long description then code, and 0 by description then code. Every other
            // value sorts by code only, including 1, which still selects DESCR.
            if (orderByCondition == 2)
            {
                orderBy = " ORDER BY longdescr, codex ";
            } else if (orderByCondition == 0)
            {
                orderBy = " ORDER BY descr, codex ";
            } else
            {
                orderBy = " ORDER BY codex";
            }

            sqlToExecute += orderBy;

            long beginRow = sc.getBeginRow();

            // beginRow 0 asks only for the total row count. Otherwise the query is wrapped twice.
            // ROWNUM is assigned as rows come out, so the inner query caps at the upper row bound
            // and numbers the rows, and the outer query applies the lower bound to that number.
            // Both placeholders come last.
            if (beginRow == 0)
            {
                sqlToExecute = "select count(1)" +
                        "   from (select dynamicsql.*" +
                        "           from ( " + sqlToExecute + "               ) dynamicsql ) ";// NOPMD
            } else
            // rows must be selected
            {
                sqlToExecute = "select *" +
                        "   from (select dynamicsql.*, rownum rnum" +
                        "           from ( " + sqlToExecute + "               ) dynamicsql" +
                        "          where rownum <= ? )" +
                        " where rnum >= ? ";// NOPMD
            }

            stmt = con.prepareStatement(sqlToExecute, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Position counter for placeholders; column 7's customer id takes position 1 because
            // it sits in the SELECT list. Example with column 7 visible and two generic
            // conditions: customerID goes to 1 and the counter becomes 2. doBindVariables starts
            // at 2, the counter rises to 4, then drops to 3. The next bind, for instance
            // productGroupID, lands at 4 after its own increment.
            int numberOfConditions = 1;

            if (columns[7])
            {
                stmt.setLong(numberOfConditions, customerID);
                numberOfConditions++;
            }

            if (sqlWhere != null)
            {
                persistenceDelegateHelper.doBindVariables(numberOfConditions, stmt, sc);
            }

            if (sc != null)
            {
                numberOfConditions += sc.getNoConditions();
            }
            // From here on the counter holds the last used position, and each later bind first
            // increments it.
            numberOfConditions--;

            if (productGroupID != -1)// Extra binding variable
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, productGroupID);
            }

            if (allowedTypesOfMerchandize != null)
            {
                if (allowedTypesOfMerchandize.size() < 5)
                {
                    // Four entries mean one of the types 3, 1, 2, 4 and 5 is missing; they are
                    // checked in that order and the first one missing is bound. For example, [1,
                    // 2, 4, 5] binds 3 for the "<> ?" test.
                    if (allowedTypesOfMerchandize.size() == 4)
                    {
                        if (!allowedTypesOfMerchandize.contains(Integer.valueOf(3)))
                        {
                            numberOfConditions++;
                            stmt.setInt(numberOfConditions, 3);
                        } else if (!allowedTypesOfMerchandize.contains(Integer.valueOf(1)))
                        {
                            numberOfConditions++;
                            stmt.setInt(numberOfConditions, 1);
                        } else if (!allowedTypesOfMerchandize.contains(Integer.valueOf(2)))
                        {
                            numberOfConditions++;
                            stmt.setInt(numberOfConditions, 2);
                        } else if (!allowedTypesOfMerchandize.contains(Integer.valueOf(4)))
                        {
                            numberOfConditions++;
                            stmt.setInt(numberOfConditions, 4);
                        } else if (!allowedTypesOfMerchandize.contains(Integer.valueOf(5)))
                        {
                            numberOfConditions++;
                            stmt.setInt(numberOfConditions, 5);
                        }
                    } else
                    {
                        // With fewer than four entries, each value is bound in list order, one per
                        // placeholder of the "=" test or IN list.
                        Iterator it = allowedTypesOfMerchandize.iterator();
                        while (it.hasNext())
                        {
                            Object obj = it.next();
                            numberOfConditions++;
                            stmt.setInt(numberOfConditions, ((Integer) obj).intValue());
                        }

                    }
                }
            }

            if (allowedSoilMethods != null)
            {
                if (allowedSoilMethods.size() > 0)
                {
                    // Binds the soil methods in list order, matching the IN list built for them.
                    for (int i = 0; i < allowedSoilMethods.size(); i++)
                    {
                        Object obj = allowedSoilMethods.get(i);
                        numberOfConditions++;
                        stmt.setInt(numberOfConditions, ((Integer) obj).intValue());
                    }
                }
            }

            // Mirrors the processed business-unit block: processedBUID first, then each optional
            // part's values in the same order as their subqueries were appended.
            if (processedBUID != -1)
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, processedBUID);
                if (filterInternalProcessingCurrentBU)
                {
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, processedBUID);
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, customerID);
                }
                
                if (filterProcessedOrInternallyProcessedByBU)
                {
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, processedBUID);
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, processedBUID);
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, customerID);  
                }
                
                if (filterForInternalBusinessUnitId != -1 && filterForProcessingBusinessUnitId != -1)
                {
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, filterForProcessingBusinessUnitId);
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, filterForInternalBusinessUnitId);
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, customerID);  
                }
            }

            if (filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId > 0)//Extra binding variable
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
                numberOfConditions++;
                stmt.setLong(numberOfConditions, customerID);
            }
            
            if (filterForDefaultOrProcessingOrInvoiceingBusinessUnitId > 0)//Extra binding variable
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForDefaultOrProcessingOrInvoiceingBusinessUnitId);
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForDefaultOrProcessingOrInvoiceingBusinessUnitId);
                numberOfConditions++;
                stmt.setLong(numberOfConditions, customerID);
            }
            
            // Mirrors the two customer clauses. When invoicedBUID is set, binds the invoicing
            // unit, then the customer. Otherwise binds only the customer for the product-group
            // check, unless product groups are skipped.
            if (customerID != -1)// Extra binding variable
            {
                if (invoicedBUID != -1)// Extra binding variable
                {
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, invoicedBUID);
                }
                // the customer of the invoicing business unit's clause, else of the product groups' clause
                if (invoicedBUID != -1 || !searchWithoutProductGroups)
                {
                    numberOfConditions++;
                    stmt.setLong(numberOfConditions, customerID);
                }
            }

            // Binds the customer, then today for the start check and today for the end check.
            if (filterForResidentialRent > -1)//Extra binding variable
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForResidentialRent);
                numberOfConditions++;
                stmt.setDate(numberOfConditions, today);
                numberOfConditions++;
                stmt.setDate(numberOfConditions, today);
            }
            
            // Binds only the optional date parts; the customer id of this filter is already a
            // literal in the SQL.
            if (filterForPLPCustomerID > -1)//Extra binding variable
            {
                if (filterForCustomerDateActive != null)
                {
                   numberOfConditions++;
                   stmt.setDate(numberOfConditions, filterForCustomerDateActive);
                }
                if (filterForCustomerDateInactive != null)
                {
                    numberOfConditions++;
                    stmt.setDate(numberOfConditions, filterForCustomerDateInactive);
                }
                if (searchForActivePLPC)
                {
                   numberOfConditions++;
                   stmt.setDate(numberOfConditions, today);
                }
                
            }                 
            
            // Three pairs of today and customer id, one pair per price branch, in branch order.
            if (filterForPLPForCustomerID > -1)//Extra binding variable
            {
                //date now
                numberOfConditions++;
                stmt.setDate(numberOfConditions, today);
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForPLPForCustomerID);
                numberOfConditions++;
                stmt.setDate(numberOfConditions, today);
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForPLPForCustomerID);
                numberOfConditions++;
                stmt.setDate(numberOfConditions, today);
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForPLPForCustomerID);
            }                            
            
            // Both special-scan filters bind one value each: the business unit for the inclusion
            // test, the customerID parameter for the exclusion test.
            if (filterForBusinessUnitSpecialScan != -1)// Extra binding variable
            {            
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForBusinessUnitSpecialScan);
            }
            
            if (excludeBusinessUnitSpecialScans)// Extra binding variable
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, customerID);
            }
            
            if (filterForActivity>0) 
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForActivity);
            }
            
            if (filterForTypeOfMerchandise>0) 
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForTypeOfMerchandise);
            }
                
            if (filterForContractProduct>0) 
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForContractProduct);
            }
            
            // Values in the order of the subquery's placeholders: the two status codes, the
            // released flag, then the customer link id.
            if (filterForActiveContractsProducts>0) 
            {
                numberOfConditions++;
                stmt.setString(numberOfConditions, "20");
                numberOfConditions++;
                stmt.setString(numberOfConditions, "30");
                numberOfConditions++;
                stmt.setString(numberOfConditions, "Y");
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForActiveContractsProducts);
            }
            
            // Values in placeholder order: the two status codes, branded "Y", the customer link
            // id, released "Y", then brandless "Y".
            if (filterForActiveBrandedContractProducts>0) 
            {
                numberOfConditions++;
                stmt.setString(numberOfConditions, "20");
                numberOfConditions++;
                stmt.setString(numberOfConditions, "30");
                numberOfConditions++;
                stmt.setString(numberOfConditions, "Y");
                numberOfConditions++;
                stmt.setLong(numberOfConditions, filterForActiveBrandedContractProducts);
                numberOfConditions++;
                stmt.setString(numberOfConditions, "Y");
                numberOfConditions++;
                stmt.setString(numberOfConditions, "Y");
            }
                
            // third round of bind variables for union part
            if (alsoNotExisting && productGroupID != -1)
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, productGroupID);
            }

            // fourth round: bind variables for search fields again
            if (alsoNotExisting && whereClause != null && sc != null)
            {
                // Uses the same field-and-text test that decided which conditions were repeated on
                // PRODUCT_LINK, so each repeated placeholder gets exactly one value.
                for (int i = 0; i < sc.getNoConditions(); i++)
                {
                    if ((sc.getField(i).equals("code") && whereClause.indexOf("PRODUCT.CODE") != -1)
                            || (sc.getField(i).equals("description") && whereClause.indexOf("PRODUCT_DESC.PRODUCT_ID") != -1)
                            || (sc.getField(i).equals("longDescription") && whereClause.indexOf("PRODUCT_DESC.LONGDESCRIPTION") != -1))
                    {
                        numberOfConditions++;
                        stmt.setObject(numberOfConditions, persistenceDelegateHelper.getBinding(i, sc));
                    }
                }
            }

            // Binds the paging bounds, which follow every other placeholder in the wrapped SQL.
            PersistenceDelegate.doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity.
            al = new ArrayList(rs.getFetchSize());

            // The count wrapper returns one row, so the list then holds a single Long instead of
            // Product objects.
            if (PersistenceDelegate.isCountSelect(sc))
            {
                if (rs.next())
                {
                    al.add(Long.valueOf(rs.getLong(1)));
                }
            } else
            {
                while (rs.next())
                {
                    // idx follows the SELECT layout exactly. Every optional column must be read or
                    // stepped over here under the same condition that selected it, or every later
                    // value shifts.
                    int idx = 1;
                    long id = rs.getLong(idx++);

                    Product product = new Product(id);

                    product.setCode(rs.getString(idx++));
                    
                    if (hasCatalogueSales())
                    {
                        product.setSalesOnly("Y".equals(rs.getString(idx++)));
                    }
                    
                    // The group, fabric and colour objects start with just their ids. The
                    // description and code columns below are attached to them only when those
                    // objects exist.
                    if (visibleAdditionalColumns[0])
                    {
                        product.setProductGroup(new ProductGroup(rs.getLong(idx++)));
                    }

                    if (visibleAdditionalColumns[1])
                    {
                        product.setFabric(new Fabric(rs.getLong(idx++)));
                    }

                    if (visibleAdditionalColumns[2])
                    {
                        product.setColor(new Color(rs.getLong(idx++)));
                    }

                    // Code and description come from the leading code column and the description
                    // sort column, so these grid columns are only stepped over.
                    if (columns[0])
                    {
                        idx++;
                    }

                    if (columns[1])
                    {
                        idx++;
                    }

                    // A null MODEL counts as false; otherwise only "Y" is true.
                    if (columns[2])
                    {
                        String model = rs.getString(idx++);
                        if (rs.wasNull())
                        {
                            product.setModel(false);
                        } else
                        {
                            product.setModel(model.equals("Y"));
                        }
                    }

                    // The colour name is attached only when the colour object exists, i.e. when
                    // its id column was selected. Otherwise the value is stepped over so later
                    // columns stay aligned. The fabric block below works the same way.
                    if (columns[3])
                    {
                        if (product.getColor() != null)
                        {
                            product.getColor().addDescription(
                                    new DescriptionObject('X',
                                        getSession().getCurrentLanguage(),
                                        rs.getString(idx++)));
                        } else
                        {
                            idx++;
                        }
                    }

                    if (columns[4])
                    {
                        if (product.getFabric() != null)
                        {
                            product.getFabric().addDescription(
                                    new DescriptionObject('X',
                                        getSession().getCurrentLanguage(),
                                        rs.getString(idx++)));
                        } else
                        {
                            idx++;
                        }
                    }

                    if (columns[5])
                    {
                        // Read as an int, matching the numeric 0 filler the UNION half puts in
                        // this position.
                        product.setTypeOfMerchandise(rs.getInt(idx++));
                    }

                    if (columns[6])
                    {
                        if (product.getProductGroup() != null)
                        {
                            product.getProductGroup().setCode(rs.getString(idx++));
                        } else
                        {
                            idx++;
                        }
                    }

                    // Column 7 holds the business-unit code subselect. It is stored as the product
                    // group's legacy code, or stepped over when there is no group.
                    if (columns[7])
                    {
                        if (product.getProductGroup() != null)
                        {
                            product.getProductGroup().setLegacyProductGroupCode(rs.getString(idx++));
                        } else
                        {
                            idx++;
                        }

                    }

                    if (columns[8])
                    {
                        product.setSupplierProductCode(rs.getString(idx++));
                    }

                    if (columns[9])
                    {
                        product.setSupplierProductDesc(rs.getString(idx++));
                    }
                    
                    if (columns[11])
                    {
                        // The ranking column creates the ProductRanking. Priority reuses it, or
                        // creates one when the ranking column was not selected.
                        product.setProductRanking(new ProductRanking());
                        product.getProductRanking().setRanking(rs.getString(idx++));
                    }
                    
                    if (columns[12])
                    {
                        if (product.getProductRanking() ==null)
                        {
                            product.setProductRanking(new ProductRanking());
                        }
                        
                        product.getProductRanking().setPriority(rs.getShort(idx++));
                    }

                    idx++; // skip the codex sort column

                    // One description is read, from the DESCR or longdescr column that was
                    // selected for sorting.
                    int nrCFs = 1;

                    ArrayList descr = new ArrayList(nrCFs);
                    for (int k = 0; k < nrCFs; k++)
                    {
                         DescriptionObject dob = new DescriptionObject();
                         dob.setLanguage(getSession().getCurrentLanguage());
                         dob.setDescription(rs.getString(idx++));            
                         descr.add(dob);
                    }

                    product.setAllDescriptions(descr);
                    
                    // A null UNIQUEPOOLITEM counts as false; otherwise only "Y" is true. The
                    // lot-number flag below is read the same way, and only when ORS is present.
                    String uniquePool = rs.getString(idx++);
                    if(rs.wasNull())
                    {
                        product.setUniquePoolItem(false);
                    }
                    else
                    {
                        product.setUniquePoolItem(uniquePool.equals("Y"));
                    }
                    
                    if (hasOrs())
                    {
                        String lotNumber = rs.getString(idx++);
                        if (rs.wasNull())
                        {
                            product.setLotNumberRequired(false);
                        } else
                        {
                            product.setLotNumberRequired(lotNumber.equals("Y"));
                        }
                    }

                    // Rows from the UNION half carry id 0, and their id is taken from PRODUCT_LINK
                    // by code. These Product objects therefore hold a PRODUCT_LINK_ID rather than
                    // a PRODUCT_ID.
                    if (alsoNotExisting && id == 0)
                    {
                        stmt1.setString(1, product.getCode());
                        rs1 = stmt1.executeQuery();
                        rs1.next();
                        product.setID(rs1.getLong(1));
                    }

                    al.add(product);
                } 
            }
          
        } catch (Exception e)
        {
            // Any failure, including cast and number-parse errors, goes to
            // ExceptionHandlerServer.handle. If that returns, the method returns al as built so
            // far, which is null when the failure came before the query ran.
            ExceptionHandlerServer.handle(e);
        } finally
        {
            try
            {
                // Closes the main result set and statement first, then the PRODUCT_LINK lookup
                // ones. A failure while closing also goes to handle.
                DbUtils.close(rs, stmt);

                if (rs1 != null)
                {
                    rs1.close();
                }

                if (stmt1 != null)
                {
                    stmt1.close();
                }
            } catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * @param ids comma separated list of ids
     * @return String the ids as a comma separated list of numbers
     */
    private static String toIdList(String ids)
    {
        // Example: " 12, 7,3" gives "12, 7, 3". Whitespace around each piece is trimmed. An empty
        // piece, as in "1,,2", makes Long.parseLong throw NumberFormatException.
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(","))
        {
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append(Long.parseLong(part.trim()));
        }
        return sb.toString();
    }

    /** 
     * @return boolean
     */
    private boolean hasOrs()
    {
        // False when the module lookup throws. The SELECT list, GROUP BY, UNION half and reader
        // each call this again, so they stay aligned only while the answer does not change during
        // one search. hasCatalogueSales below works the same way.
        boolean hasORS = false;
        try
        {
            hasORS = AppServer.getInstance().hasModule("ORS");
        } catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return hasORS;
    }
    
    /** 
     * @return boolean
     */
    private boolean hasCatalogueSales()
    {
        boolean hasCatalogueSales = false;
        try
        {
            hasCatalogueSales = AppServer.getInstance().hasModule("CATALOGUESALES");
        } catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return hasCatalogueSales;
    }
    

    /** 
    * @return boolean
    */
    private boolean hasInternalCalcAndOverallUniqueID()
    {
        boolean hasInternalCalcAndOverallUniqueID = false;
        try
        {
            // True only when the INTERNALCALC module and the database setting are both on. Any
            // exception yields false, which turns on the column-index shift in the search.
            hasInternalCalcAndOverallUniqueID = AppServer.getInstance().hasModule("INTERNALCALC") && AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
        } catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return hasInternalCalcAndOverallUniqueID;
    }
    
    /**
     * getDBColumnByProperty
     * @param property the name of the property
     * @return String the name of the column in the table
     */
    @Override
    public String getDBColumnByProperty(String property)
    {
        // Prefixed properties go, without the prefix, to the helper of the related entity. For
        // example, "productGroup.code" becomes PDProductGroup.getDBColumnByPropertyName("code").
        // Colour and fabric properties map to their CODE column whatever follows the prefix.
        // Everything else falls to getDBColumnByPropertyName, which throws for unknown names.
        if (property.startsWith("supplier."))
        {
            return PDSupplier.getDBColumnByPropertyName(property.substring(property.indexOf("supplier.")
                    + "supplier.".length()));
        }
        if (property.startsWith("color."))
        {
            return "COLOR.CODE";
        }
        if (property.startsWith("fabric."))
        {
            return "FABRIC.CODE";
        }
        if (property.startsWith("productGroup."))
        {
            return PDProductGroup.getDBColumnByPropertyName(property.substring(property.indexOf("productGroup.")
                    + "productGroup.".length()));
        }
        if (property.startsWith("sizeType."))
        {
            return PDSizeType.getDBColumnByPropertyName(property.substring(property.indexOf("sizeType.")
                    + "sizeType.".length()));
        }
        if (property.startsWith("washingProcess."))
        {
            return PDWashingProcess.getDBColumnByPropertyName(property.substring(property.indexOf("washingProcess.")
                    + "washingProcess.".length()));
        }
        if (property.startsWith("weighingCategory."))
        {
            return PDWeighingCategory.getDBColumnByPropertyName(property.substring(property.indexOf("weighingCategory.")
                    + "weighingCategory.".length()));
        }
        if (property.startsWith("taxgroup."))
        {
            return PDTaxGroup.getDBColumnByPropertyName(property.substring(property.indexOf("taxgroup.")
                    + "taxgroup.".length()));
        }
        return getDBColumnByPropertyName(property);
    }

    /**
     * getDBColumnByPropertyName
     * @param property the name of the property
     * @return String the name of the column in the table
     */
    public String getDBColumnByPropertyName(String property)
    {

        // Exact, case-sensitive name match; an unknown name throws IllegalArgumentException. The
        // description expressions embed the session's language id as a literal.
        if (property.equals("description"))
        {
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID",
                "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()));
        } else if (property.equals("code"))
        {
            return "PRODUCT.CODE";
        } else if (property.equals("longDescription"))
        {
            return PersistenceDelegate.getCFsLongDescriptionSubSelect("PRODUCT.PRODUCT_ID",
                "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()));
        } else if (property.equals("shortDescription"))
        {
            return "PRODUCT.SHORTDESCRIPTION";
        } else if (property.equals("autoReplacement"))
        {
            return "PRODUCT.AUTOREPLACEMENT";
        } else if (property.equals("garmentSet"))
        {
            return "PRODUCT.GARMENTSET";
        } else if (property.equals("active"))
        {
            return "PRODUCT.ACTIVE";
        } else if (property.equals("legacyProductCode"))
        {
            return "PRODUCT.LEGACYPRODUCTCODE";
        } else if (property.equals("minimumTurnAround"))
        {
            return "PRODUCT.MINIMUMTURNAROUND";
        } else if (property.equals("model"))
        {
            return "PRODUCT.MODEL";
        } else if (property.equals("occupancyRelated"))
        {
            return "PRODUCT.OCCUPANCYRELATED";
        } else if (property.equals("pack"))
        {
            return "PRODUCT.PACK";
        } else if (property.equals("packingAmount"))
        {
            return "PRODUCT.PACKINGAMOUNT";
        } else if (property.equals("packingSequence"))
        {
            return "PRODUCT.PACKINGSEQUENCE";
        } else if (property.equals("recordPassiveStock"))
        {
            return "PRODUCT.RECORDPASSIVESTOCK";
        } else if (property.equals("soilCountMethod"))
        {
            return "PRODUCT.SOILCOUNTMETHOD";
        } else if (property.equals("specialSize"))
        {
            return "PRODUCT.SPECIALSIZE";
        } else if (property.equals("theoreticalWeight"))
        {
            return "PRODUCT.THEORETICALWEIGHT";
        } else if (property.equals("typeOfMerchandise"))
        {
            return "PRODUCT.TYPEOFMERCHANDISE";
        } else if (property.equals("volumeUnits"))
        {
            return "PRODUCT.VOLUMEUNITS";
        } else if (property.equals("parentProduct.code"))
        {
            // "a", "pdm", PRODUCT_DESC, PARENTPRODUCT, BUSINESSUNITACTIVITIES, FINISHINGCODE and
            // MISPRODUCT must be present in the FROM clause of whatever query uses these
            // expressions. The outer FROM built by the search in this class names none of them.
            return "a.CODE";
        } else if (property.equals("parentProduct"))
        {
            return "PRODUCT.PARENTPRODUCT_ID";
        } else if (property.equals("invoiceColumn"))
        {
            return "PRODUCT.INVOICECOLUMN";
        } else if (property.equals("maxWashes"))
        {
            return "PRODUCT.MAXWASHES";
        } else if (property.equals("exchangeMethod"))
        {
            return "PRODUCT.EXCHANGEMETHOD";
        } else if (property.equals("squareMeters"))
        {
            return "PRODUCT.SQUAREMETERS";
        } else if (property.equals("language_id"))
        {
            return "PRODUCT_DESC.LANGUAGE_ID";
        } else if (property.equals("businessunit_id"))
        {
            return "BUSINESSUNITACTIVITIES.BUSINESSUNIT_ID";
        } else if (property.equals("productGroup"))
        {
            return "PRODUCT.PRODUCTGROUP_ID";
        } else if (property.equals("parentproductgroup_id"))
        {
            return "PARENTPRODUCT.PRODUCTGROUP_ID";
        } else if (property.equals("product_id"))
        {
            return "PRODUCT.PRODUCT_ID";
        } else if (property.equals("uniquePoolItem"))
        {
            return "PRODUCT.UNIQUEPOOLITEM";
        } else if (property.equals("putUpType"))
        {
            return "PRODUCT.PUTUPTYPE";
        } else if (property.equals("finishingcode"))
        {
            return "FINISHINGCODE.FINISHINGCODE";
        } else if (property.equals("fulfillmentgroup"))
        {
            return "PRODUCT.FULFILLMENTGROUP";
        } else if (property.equals("misproduct"))
        {
            return "MISPRODUCT.CODE";
        } else if (property.equals("benchmarkrelevant"))
        {
            return "PRODUCT.BENCHMARKRELEVANT";
        } else if (property.equals("storageLine"))
        {
            return "pdm.STORAGELINE";
        } else if (property.equals("overFlowLine"))
        {
            return "pdm.OVERFLOWLINE";
        } else if (property.equals("overFlowLine2"))
        {
            return "pdm.OVERFLOWLINE2";
        } else if (property.equals("cleanLine"))
        {
            return "pdm.CLEANLINE";
        } else if (property.equals("amberWeight"))
        {
            return "pdm.AMBERWEIGHT";
        } else if (property.equals("redWeight"))
        {
            return "pdm.REDWEIGHT";
        } else if (property.equals("overWeight"))
        {
            return "pdm.OVERWEIGHT";
        } else if (property.equals("dryProgram"))
        {
            return "pdm.DRYPROGRAM";
        } else if (property.equals("maxcartqty"))
        {
            return "PRODUCT.MAXCARTQTY";
        } else if (property.equals("optimafactor"))
        {
            return "PRODUCT.OPTIMAFACTOR";
        } else if (property.equals("packType"))
        {
            return "PRODUCT.PACKTYPE";
        } else if (property.equals("productGroupCode"))
        {
            // Correlated scalar subselects: each yields one value per product row and needs the
            // product table in the outer query.
            return "       (select pg.code\n" +
            "          from productgroup pg\n" +
            "         where pg.productgroup_id = product.productgroup_id)";
        } else if (property.equals("fabricCode"))
        {
            return "(select f.code from fabric f where f.fabric_id = product.fabric_id)";
       } else if (property.equals("washingProcessCode"))
       {
           return "       (select wp.code\n" +
           "          from washingprocess wp\n" +
           "         where wp.washingprocess_id = product.washingprocess_id)";
       } else if (property.equals("productGroupDesc"))
       {
           // Looks the group up again by the product's group id, then takes the description row
           // for the current language. The language id is written in as a literal; fabric and
           // washing-process descriptions below work the same way.
           return "       (select pgd.description\n"+
           "          from productgroup_desc pgd\n" +
           "         where pgd.productgroup_id =\n" +
           "               (select pg.productgroup_id\n" +
           "                  from productgroup pg\n" +
           "                 where pg.productgroup_id = product.productgroup_id)\n" +
           "           and pgd.language_id = "+ String.valueOf(getSession().getCurrentLanguage().getID())+")";
      
       } else if (property.equals("fabricDesc"))
       {
           return "       (select fd.description\n" +
           "          from fabric_desc fd\n" +
           "         where fd.fabric_id =\n" +
           "               (select f.fabric_id\n" +
           "                  from fabric f\n" +
           "                 where f.fabric_id = product.fabric_id)\n" +
           "           and fd.language_id = "+ String.valueOf(getSession().getCurrentLanguage().getID())+")";
       } else if (property.equals("washingProcessDesc"))
       {
           return "       (select wpd.description\n" +
           "          from washingprocess_desc wpd\n" +
           "         where wpd.washingprocess_id =\n" +
           "               (select wp.washingprocess_id\n" +
           "                  from washingprocess wp\n" +
           "                 where wp.washingprocess_id = product.washingprocess_id)\n" +
           "           and wpd.language_id = "+ String.valueOf(getSession().getCurrentLanguage().getID())+")";
      } else if (property.equals("supplierNumber"))
      {
          return "       (select s.suppliernumber\n" +
          "          from supplier s\n" +
          "         where s.supplier_id = product.supplier_id)";
      } else if (property.equals("supplierName"))
      {
          return "(select s.name from supplier s where s.supplier_id = product.supplier_id)";
      
      } else if (property.equals("productranking_id"))
      {
          return "PRODUCT.PRODUCTRANKING_ID";
      } else if (property.equals("lotnumberrequired"))
      {
          return "PRODUCT.LOTNUMBERREQUIRED";
          
      }else if (property.equals("description"))
      {
          return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT_LINK.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(getSession().getCurrentLanguage().getID()));
          
      } else if (property.equals("supplierProductCode"))
      {
          return "SP.SUPPLIERPRODUCTCODE";
      } else
      {
          throw new IllegalArgumentException("Wrong column property " + property);
      }
  }

    private Session getSession()
    {
        // Taken from AppServer at the time of each call. Every language lookup in this class reads
        // the session anew rather than caching it.
        return AppServer.getCurrentSession();
    }
    
    @Override
    public Object[][] getAdditionalColumnsByRowNumOverride()
    {
        // Returns the overrides stored on this instance's helper, i.e. those registered by the
        // last search run on this instance.
        return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
    }
    
    @Override
    public int[][] getDuplicateColumnsByRowNumOverride()
    {
        return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
    }

    /**
     * get the value of the filter with the given name
     * @param sc the SelectionCriteria we are working on 
     * @param filterName the name of the property that can have a filter value.
     * @return Object return a value for the filterName or <b>null</b> if no value is specified
     */
    protected Object calculateFilterValue(SelectionCriteria sc, String filterName)
    {
        // Returns the value of the condition for the given field and passes that condition to
        // sc.removeCondition. With a null sc or no matching condition it returns null. Because of
        // that call, reading the same name twice normally gives null the second time.
        SelectionCriteria.ConditionObject co = null;
        Object filterValue = null;
        
        if (sc != null)
        {
            co = sc.getConditionForField(filterName);
        }
        if (co!=null)
        {
           filterValue = co.value;
           sc.removeCondition(co);
        }
        return filterValue;
    }
}
