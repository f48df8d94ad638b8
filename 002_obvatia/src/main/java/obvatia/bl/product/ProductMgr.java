package obvatia.bl.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerProductContractModel;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Stay;
import obvatia.bl.ors.OrsService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.ors.IPDPackContentsAlternative;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDAggSupplierProduct;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.dal.product.IPDAlternativeSizeDefinition;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFabricCharge;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDOutOfServiceProduct;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillGroupPerProdGroup;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.product.IPDTreatmentsPerSubcontractor;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.product.ProductTablePDHelper;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.LongFunction;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the products and what belongs to them: sizes, finishing methods, washing processes,
 * pack contents, plant settings, suppliers and their products, and the products per customer. The
 * lists that no delegate offers are selected by ID here (tables and columns of the given SQL) and
 * loaded through the delegate of their class.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ProductMgr extends GenericManager implements IProductMgr {

	private static final String ACTIVE_PLPC = " and PLPC.DATEACTIVE <= SYSDATE and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > SYSDATE)";
	private static final String PRODUCTS_PER_CUSTOMER = "select distinct P.PRODUCT_ID, P.CODE from PRODUCT P, PRODUCTLISTPERCUSTOMER PLPC "
			+ "where PLPC.PRODUCT_ID = P.PRODUCT_ID";
	/** the business units of a customer's activity (CUSTOMERACTIVITIES): it processes, invoices, processes internally */
	private static final String PROCESSED = "CA.PROCESSBUSINESSUNIT_ID";
	private static final String INVOICED = "CA.INVOICEBUSINESSUNIT_ID";
	private static final String INTERNALLY = "CA.INTERNALPROCESSINGBU_ID";
	/** types of merchandise: linen, garments, sales */
	private static final int LINEN = 1;
	private static final int GARMENT = 2;
	private static final int SALES = 3;

	private IPDProduct pdProduct;
	private IPDTaxGroup pdTaxGroup;
	private IPDProductSize pdProductSize;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDSizeType pdSizeType;
	private IPDSizeBillingGroup pdSizeBillingGroup;
	private IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDProductFinishingMethod pdProductFinishingMethod;
	private IPDWashingProcess pdWashingProcess;
	private IPDPackContents pdPackContents;
	private IPDPackContentsAlternative pdPackContentsAlternative;
	private IPDPlantProductSettings pdPlantProductSettings;
	private IPDSizeBillGroupPerProdGroup pdSizeBillGroupPerProdGroup;
	private IPDModification pdModification;
	private IPDOutOfServiceProduct pdOutOfServiceProduct;
	private IPDSupplier pdSupplier;
	private IPDSupplierProduct pdSupplierProduct;
	private IPDAggSupplierProduct pdAggSupplierProduct;
	private IPDAggSupplierProductSize pdAggSupplierProductSize;
	private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
	private IPDColor pdColor;
	private IPDFabricCharge pdFabricCharge;
	private IPDWeighingCategory pdWeighingCategory;
	private IPDTreatmentType pdTreatmentType;
	private IPDTreatmentsPerSubcontractor pdTreatmentsPerSubcontractor;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProductConversion pdProductConversion;
	private IPDProductConversionSize pdProductConversionSize;
	private IPDContract pdContract;
	private ProductService productService;
	private OrsService orsService;

	// ---------------------------------------------------------------- queries by ID

	/** @return the values of the first column of the query, run with the given parameters */
	private ArrayList<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull())
					ids.add(Long.valueOf(id));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/** @return the rows of the query, each as the values of its columns */
	private ArrayList<Object[]> queryRows(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	private boolean exists(String sql, Object... params) throws ServerArchipelException {
		return !queryIDs(sql, params).isEmpty();
	}

	/** @return the number of the first row's first column, -1 when there is none */
	private long queryLong(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = queryIDs(sql, params);
		return ids.isEmpty() ? -1L : ids.get(0).longValue();
	}

	/** Runs an insert, update or delete with the given parameters. */
	private int execute(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			return stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(null, stmt);
		}
	}

	/** @return the objects whose IDs the query selects, each loaded by the delegate */
	private <T extends PersistentObject> ArrayList<T> load(IPersistenceDelegate<T> pd, LongFunction<T> factory, String sql,
			Object... params) throws ServerArchipelException {
		ArrayList<T> result = new ArrayList<T>();
		for (Long id : queryIDs(sql, params)) {
			T po = factory.apply(id.longValue());
			pd.loadInfo(po);
			result.add(po);
		}
		return result;
	}

	private ArrayList<Product> loadProducts(String sql, Object... params) throws ServerArchipelException {
		return load(pdProduct, Product::new, sql, params);
	}

	private ArrayList<SizeDefinition> loadSizes(String sql, Object... params) throws ServerArchipelException {
		return load(pdSizeDefinition, SizeDefinition::new, sql, params);
	}

	/** @return " and COLUMN in (?, ?, ...)" for the values, added to params; "" for none */
	private static String in(String column, Collection<?> values, List<Object> params) {
		if (values == null || values.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder(" and ").append(column).append(" in (");
		int i = 0;
		for (Object value : values) {
			sb.append(i++ == 0 ? "?" : ", ?");
			params.add(value);
		}
		return sb.append(')').toString();
	}

	/**
	 * @return the products of the customer's product list, only those active today when asked, of
	 *         the allowed types of merchandise (all types for none)
	 */
	private ArrayList<Product> productsPerCustomer(long customerID, boolean onlyActive, Collection<?> typesOfMerchandise,
			String extraWhere, Object... extraParams) throws ServerArchipelException {
		return productLists(Long.valueOf(customerID), onlyActive, typesOfMerchandise, extraWhere, extraParams);
	}

	/** @return as productsPerCustomer, of the product lists of every customer for none (null) */
	private ArrayList<Product> productLists(Long customerID, boolean onlyActive, Collection<?> typesOfMerchandise,
			String extraWhere, Object... extraParams) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		if (customerID != null)
			params.add(customerID);
		String sql = PRODUCTS_PER_CUSTOMER + (customerID != null ? " and PLPC.CUSTOMER_ID = ?" : "") + (onlyActive ? ACTIVE_PLPC : "")
				+ in("P.TYPEOFMERCHANDISE", typesOfMerchandise, params);
		for (Object p : extraParams)
			params.add(p);
		return loadProducts(sql + (extraWhere == null ? "" : extraWhere) + " order by P.CODE", params.toArray());
	}

	/**
	 * @return " and" the customer of the product list line has the product's activity (CUSTOMERACTIVITIES) with each business
	 *         unit given (above 0) in one of the columns named beside it (PROCESSED, INVOICED, INTERNALLY, comma separated), as
	 *         the product search field filters by business unit; the units added to params; "" for none given (-1: every unit)
	 */
	private static String ofBusinessUnits(List<Object> params, Object... columnsAndUnits) {
		StringBuilder units = new StringBuilder();
		for (int i = 0; i < columnsAndUnits.length; i += 2) {
			long unit = ((Number) columnsAndUnits[i + 1]).longValue();
			if (unit > 0) {
				units.append(" and ? in (").append(columnsAndUnits[i]).append(')');
				params.add(Long.valueOf(unit));
			}
		}
		return units.length() == 0 ? "" : " and exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG where PG.PRODUCTGROUP_ID = "
				+ "P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.CUSTOMER_ID = PLPC.CUSTOMER_ID" + units + ")";
	}

	/** @return " and" the line is active on the date (params: the date twice) */
	private static String activeOn(java.sql.Date date, List<Object> params) {
		params.add(date);
		params.add(date);
		return " and PLPC.DATEACTIVE <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)";
	}

	/** @return " and" the distribution point's product list holds the product (distributionPointID -1: any), added to params */
	private static String ofDistributionPoint(long distributionPointID, List<Object> params) {
		if (distributionPointID <= 0)
			return "";
		params.add(Long.valueOf(distributionPointID));
		return " and exists (select 1 from PRODUCTLISTPERDISTRIBPOINT PLDP where PLDP.DISTRIBUTIONPOINT_ID = ? and PLDP.PRODUCT_ID = P.PRODUCT_ID)";
	}

	/** @return the products that the criteria select (conditions on the products' properties, as a grid's selection names them); all for none */
	private ArrayList<Product> selected(ArrayList<Product> products, SelectionCriteria sc) throws ServerArchipelException {
		if (sc != null && sc.getNoConditions() > 0) {
			ArrayList<Long> ids = new ArrayList<Long>();
			for (Product p : pdProduct.getCollection(sc))
				ids.add(Long.valueOf(p.getID()));
			products.removeIf(p -> !ids.contains(Long.valueOf(p.getID())));
		}
		return products;
	}

	private static List<Integer> types(int... types) {
		List<Integer> list = new ArrayList<Integer>();
		for (int type : types)
			list.add(Integer.valueOf(type));
		return list;
	}

	private long getLanguageID() {
		return getSession().getCurrentLanguage().getID();
	}

	/** @return the day of the time in milliseconds, today for none */
	private static java.sql.Date toDate(long date) {
		return new java.sql.Date(date <= 0 ? System.currentTimeMillis() : date);
	}

	// ---------------------------------------------------------------- products

	@Override
	public Product getProduct(long productID) throws ServerArchipelException {
		return genericLoad(productID, Product.class);
	}

	@Override
	public Product getProductInfo(long productID) throws ServerArchipelException {
		return genericLoadInfo(productID, Product.class);
	}

	/** @return the product with its details; with flag also its pack type */
	@Override
	public Product getProductComplete(long productID, boolean flag) throws ServerArchipelException {
		Product product = getProduct(productID);
		pdProduct.loadDetails(product);
		if (flag)
			pdProduct.loadPackType(product);
		return product;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteProduct(long id) throws ServerArchipelException {
		pdProduct.remove(id);
	}

	@Override
	public Collection<?> getAllDetailsProducts(SelectionCriteria extraSC) throws ServerArchipelException {
		return pdProduct.dynamicGetCollection(extraSC);
	}

	@Override
	public ArrayList getAllProductsMinimalInfo(SelectionCriteria sc) throws ServerArchipelException {
		return pdProduct.getCollection(sc);
	}

	@Override
	public ArrayList<Product> getAllProductsForTouchScreenSearch(SelectionCriteria sc) throws ServerArchipelException {
		return pdProduct.getCollection(sc);
	}

	/** @return the products of the criteria whose product group has an activity of the business unit */
	@Override
	public ArrayList getAllProductsOrModels(SelectionCriteria sc, long buID) throws ServerArchipelException {
		ArrayList<Product> products = pdProduct.getCollection(sc);
		if (buID > 0) {
			ArrayList<Long> ids = queryIDs("select P.PRODUCT_ID from PRODUCT P, PRODUCTGROUP PG, BUSINESSUNITACTIVITIES BUA "
					+ "where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and BUA.ACTIVITY_ID = PG.ACTIVITY_ID and BUA.BUSINESSUNIT_ID = ?",
					Long.valueOf(buID));
			products.removeIf(p -> !ids.contains(Long.valueOf(p.getID())));
		}
		return products;
	}

	/** @return the product with the given code, null when there is none (searchForNotExisting: inactive too) */
	@Override
	public Product loadProdForSearchField(String code, boolean searchForNotExisting) throws ServerArchipelException {
		ArrayList<Product> products = loadProducts("select P.PRODUCT_ID from PRODUCT P where P.CODE = ?"
				+ (searchForNotExisting ? "" : " and P.ACTIVE = 'Y'"), code);
		return products.isEmpty() ? null : products.get(0);
	}

	/**
	 * @return true when a (active) product of the allowed types of merchandise exists, other than the given one, of an activity of
	 *         the business unit (BUSINESSUNITACTIVITIES, as the search field filters for its business unit; -1: of any)
	 */
	@Override
	public boolean existsProductForSearchField(long businessUnitID, long id, ArrayList allowedTypesOfMerchandizes)
			throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		params.add(Long.valueOf(id));
		String sql = "select P.PRODUCT_ID from PRODUCT P where P.ACTIVE = 'Y' and P.PRODUCT_ID <> ?"
				+ in("P.TYPEOFMERCHANDISE", allowedTypesOfMerchandizes, params);
		if (businessUnitID > 0) {
			sql += " and exists (select 1 from PRODUCTGROUP PG, BUSINESSUNITACTIVITIES BUA where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
					+ "and BUA.ACTIVITY_ID = PG.ACTIVITY_ID and BUA.BUSINESSUNIT_ID = ?)";
			params.add(Long.valueOf(businessUnitID));
		}
		return exists(sql, params.toArray());
	}

	/**
	 * @return the products of the criteria for the search field, as the search field's query (ProductTablePDHelper)
	 *         selects them with its filters (the conditions filterFor..., searchFor...); the rows of the criteria's
	 *         range (all of them when it gives none, the number of rows for a count), with the columns it names (the
	 *         code when it names none); no allowed types of merchandise allow every type
	 */
	@Override
	public ArrayList getAllProductsForSearchFieldTable(SelectionCriteria sc, long buID, long customerID, long invoicedBUID,
			long selectedPGID, char selectedType, int orderByCondition, ArrayList<Integer> allowedTypesOfMerchandize,
			ArrayList<Integer> allowedSoilMethods, boolean searchForNotExisting) throws ServerArchipelException {
		if (sc == null)
			sc = new SelectionCriteria();
		if (sc.getBeginRow() < 0) {
			sc.setBeginRow(1);
			sc.setEndRow(Integer.MAX_VALUE);
		}
		if (sc.getVisibleColumns() == null || sc.getVisibleColumns().isEmpty())
			sc.setVisibleColumns(new ArrayList<Integer>(Arrays.asList(Integer.valueOf(0))));
		return Main.getBean(ProductTablePDHelper.class).dynamicGetCollectionForSearchField(sc, buID, customerID, invoicedBUID, selectedPGID,
				selectedType, orderByCondition, allowedTypesOfMerchandize == null || allowedTypesOfMerchandize.isEmpty() ? null
						: allowedTypesOfMerchandize, allowedSoilMethods, searchForNotExisting);
	}

	/** @return the products of the search field; value: a code they begin with */
	@Override
	public ArrayList getAllProductsForSearchField(Object value, SelectionCriteria sc, long buID, long customerID,
			long invoicedBUID, long productGroupID, char selectedType, int orderByCondition,
			ArrayList<Integer> allowedTypesOfMerchandize, ArrayList<Integer> allowedSoilMethods, boolean searchForNotExisting)
			throws ServerArchipelException {
		ArrayList<Product> products = getAllProductsForSearchFieldTable(sc, buID, customerID, invoicedBUID, productGroupID,
				selectedType, orderByCondition, allowedTypesOfMerchandize, allowedSoilMethods, searchForNotExisting);
		if (value == null)
			return products;
		ArrayList<Product> result = new ArrayList<Product>();
		for (Product p : products) {
			if (p.getCode() != null && p.getCode().startsWith(value.toString()))
				result.add(p);
		}
		return result;
	}

	@Override
	public ArrayList getAllProductsByCatalogue(long id) throws ServerArchipelException {
		return loadProducts("select PC.PRODUCT_ID from PRODUCTCATALOGUE PC where PC.CATALOGUE_ID = ?", Long.valueOf(id));
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplModel(long supplierModelID) throws ServerArchipelException {
		return loadProducts("select distinct PS.PRODUCT_ID from PRODSIZEAGGSUPPLPRODSIZE PS, AGGSUPPLIERPRODUCTSIZE APS, AGGSUPPLIERPRODUCT AP "
				+ "where PS.AGGSUPPLIERPRODUCTSIZE_ID = APS.AGGSUPPLIERPRODUCTSIZE_ID and APS.AGGSUPPLIERPRODUCT_ID = AP.AGGSUPPLIERPRODUCT_ID "
				+ "and AP.SUPPLIERMODEL_ID = ?", Long.valueOf(supplierModelID));
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplProduct(long aggSupplierProductID) throws ServerArchipelException {
		return loadProducts("select distinct PS.PRODUCT_ID from PRODSIZEAGGSUPPLPRODSIZE PS, AGGSUPPLIERPRODUCTSIZE APS "
				+ "where PS.AGGSUPPLIERPRODUCTSIZE_ID = APS.AGGSUPPLIERPRODUCTSIZE_ID and APS.AGGSUPPLIERPRODUCT_ID = ?",
				Long.valueOf(aggSupplierProductID));
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplProductSize(long aggSupplierProductSizeID) throws ServerArchipelException {
		return loadProducts("select distinct PS.PRODUCT_ID from PRODSIZEAGGSUPPLPRODSIZE PS where PS.AGGSUPPLIERPRODUCTSIZE_ID = ?",
				Long.valueOf(aggSupplierProductSizeID));
	}

	@Override
	public ArrayList getAllStockRoomProducts(long locationID) throws ServerArchipelException {
		return loadProducts("select distinct SDI.PRODUCT_ID from STOCKDEFINITIONPERITEM SDI, STOCKROOMLOCATION SRL "
				+ "where SRL.STOCKROOMLOCATION_ID = ? and SDI.STOCKROOM_ID = SRL.STOCKROOM_ID", Long.valueOf(locationID));
	}

	/** @return the products whose plant settings take the treatment check scheme, those of the grid's selection */
	@Override
	public ArrayList getAllProductsPerTreatmentCheckScheme(long tcsID, SelectionCriteria sc) throws ServerArchipelException {
		return withProductGroups(selected(loadProducts("select distinct PPS.PRODUCT_ID from PLANTPRODUCTSETTINGS PPS where PPS.TREATMENTCHECKSCHEME_ID = ?",
				Long.valueOf(tcsID)), sc));
	}

	/** @return the products, each with its product group's code and descriptions, which the grids of products show */
	private ArrayList<Product> withProductGroups(ArrayList<Product> products) throws ServerArchipelException {
		for (Product product : products)
			if (product.getProductGroup() != null)
				product.setProductGroup(genericLoadInfo(product.getProductGroup().getID(), ProductGroup.class));
		return products;
	}

	/** @return the products with their turnover groups that meet the conditions */
	@Override
	public Collection getAllProductsTurnoverGroups(SelectionCriteria conditions) throws ServerArchipelException {
		return pdProduct.getCollection(conditions);
	}

	@Override
	public boolean hasModels(long prodID) throws ServerArchipelException {
		return exists("select P.PRODUCT_ID from PRODUCT P where P.PARENTPRODUCT_ID = ?", Long.valueOf(prodID));
	}

	@Override
	public boolean isUniquePoolItem(long productID) throws ServerArchipelException {
		return getProductInfo(productID).isUniquePoolItem();
	}

	/** @return true when the plant settings of the product ask for a pair scan in the clean room batch */
	@Override
	public boolean isProductScanCleanroomPair(long productID) throws ServerArchipelException {
		PlantProductSettings pps = pdPlantProductSettings.getUnique(getSession().getCurrentBusinessUnit().getPlant().getID(), productID);
		return pps != null && Boolean.TRUE.equals(pps.isCleanRoomBatchPairScan());
	}

	@Override
	public DTOCodeDesc[] getFabricsForProduct(long productID) throws ServerArchipelException {
		return pdProduct.getFabricsForProduct(productID);
	}

	@Override
	public boolean isParentPack(long packID, long productID) throws ServerArchipelException {
		return pdPackContents.isParentPack(productID, packID);
	}

	@Override
	public boolean fileExist(File file) throws ServerArchipelException {
		return file != null && file.exists();
	}

	// ---------------------------------------------------------------- products per customer

	/**
	 * @return the products of the customer's product list (onlyActive: only the lines active today) of the allowed types of merchandise,
	 *         of the activities that the business unit processes for the customer (checkInvoiceBU: invoices; -1: every unit)
	 */
	@Override
	public ArrayList getAllProductsPerCustomer(long businessUnitID, long customerID, boolean onlyActive, boolean checkInvoiceBU,
			ArrayList allowedTypesOfMerchandise) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String where = ofBusinessUnits(params, checkInvoiceBU ? INVOICED : PROCESSED, businessUnitID);
		return productsPerCustomer(customerID, onlyActive, allowedTypesOfMerchandise, where, params.toArray());
	}

	/** @return as above, of the activities the business unit processes; activeProducts: only active products */
	@Override
	public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, boolean onlyActive,
			ArrayList allowedTypesOfMerchandise, boolean activeProducts) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String where = ofBusinessUnits(params, PROCESSED, businessUnitID) + (activeProducts ? " and P.ACTIVE = 'Y'" : "");
		return productsPerCustomer(customerID, onlyActive, allowedTypesOfMerchandise, where, params.toArray());
	}

	/**
	 * @return the products of the customer's product list (-1: of every customer's), only of the lines active today when flag
	 *         is true (null: also inactive lines), of the allowed types of merchandise and billing methods, of the activities
	 *         the business unit processes (-1: every unit); uniquePoolProducts "Y" / "N": only unique pool items / none of them
	 */
	@Override
	public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, Boolean flag,
			ArrayList allowedTypesOfMerchandise, ArrayList allowedBillingMethods, String uniquePoolProducts)
			throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String where = in("PLPC.BILLINGMETHOD", allowedBillingMethods, params) + ofBusinessUnits(params, PROCESSED, businessUnitID);
		if (uniquePoolProducts != null) {
			where += " and P.UNIQUEPOOLITEM = ?";
			params.add(uniquePoolProducts);
		}
		return productLists(customerID > 0 ? Long.valueOf(customerID) : null, Boolean.TRUE.equals(flag), allowedTypesOfMerchandise,
				where, params.toArray());
	}

	/**
	 * @return the products of the customer's product list (flag: only the lines active at the delivery date, today for none) of
	 *         the activities that the business unit processes and the invoice business unit invoices (each -1: any);
	 *         checkCleanCount: only clean count lines
	 */
	@Override
	public ArrayList getAllProductsPerCustomer(long businessUnitID, long invoiceBusinessUnitID, long customerID, boolean flag,
			boolean checkCleanCount, long deliveryDateL) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String where = (flag ? activeOn(toDate(deliveryDateL), params) : "")
				+ ofBusinessUnits(params, PROCESSED, businessUnitID, INVOICED, invoiceBusinessUnitID) + (checkCleanCount ? " and PLPC.CLEANCOUNT = 'Y'" : "");
		return productsPerCustomer(customerID, false, null, where, params.toArray());
	}

	/**
	 * @return as the form without ORS; called from ORS, of the activities that the processing business unit processes and the
	 *         internal business unit processes internally (each -1: any), whichever unit the session is on
	 */
	@Override
	public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, boolean onlyActive,
			ArrayList allowedTypesOfMerchandise, boolean activeProducts, boolean isCalledFromORS, long processingBuID,
			long internlBuID) throws ServerArchipelException {
		if (!isCalledFromORS)
			return getAllProductsPerCustomer(customerID, businessUnitID, onlyActive, allowedTypesOfMerchandise, activeProducts);
		List<Object> params = new ArrayList<Object>();
		String where = ofBusinessUnits(params, PROCESSED, processingBuID, INTERNALLY, internlBuID) + (activeProducts ? " and P.ACTIVE = 'Y'" : "");
		return productsPerCustomer(customerID, onlyActive, allowedTypesOfMerchandise, where, params.toArray());
	}

	/** @return the products of the customer's product list that a stock room keeps, of the activities the business unit processes (-1: every unit) */
	@Override
	public ArrayList getAllProductsPerCustomerForStock(int businessUnitID, long customerID, boolean onlyActive) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		return productsPerCustomer(customerID, onlyActive, null, " and exists (select 1 from STOCKDEFINITIONPERITEM SDI where SDI.PRODUCT_ID = P.PRODUCT_ID)"
				+ ofBusinessUnits(params, PROCESSED, businessUnitID), params.toArray());
	}

	/**
	 * @return the products of the customer's product list (flag: only the lines active at the delivery date, today for none;
	 *         flag2: only active products) of the allowed types of merchandise, of the activities the business unit processes
	 *         (checkInvoiceBU: invoices; filterInternalProcessingCurrentBU: or processes internally, as the product search field
	 *         widens its business unit; -1: every unit); checkCleanCount: only clean count lines
	 */
	@Override
	public ArrayList getAllProductsPerCustomerInvBU(int businessUnitID, long customerID, Boolean flag, ArrayList allowedMerchandizeTypes,
			Object value, Boolean flag2, boolean filterInternalProcessingCurrentBU, boolean checkInvoiceBU,
			boolean checkCleanCount, long deliveryDateL) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String where = (Boolean.TRUE.equals(flag) ? activeOn(toDate(deliveryDateL), params) : "")
				+ ofBusinessUnits(params, (checkInvoiceBU ? INVOICED : PROCESSED) + (filterInternalProcessingCurrentBU ? ", " + INTERNALLY : ""), businessUnitID)
				+ (Boolean.TRUE.equals(flag2) ? " and P.ACTIVE = 'Y'" : "") + (checkCleanCount ? " and PLPC.CLEANCOUNT = 'Y'" : "");
		return productsPerCustomer(customerID, false, allowedMerchandizeTypes, where, params.toArray());
	}

	/**
	 * @return the products of the distribution point's product list, of the department and of the customer (each -1: any) that
	 *         the customer's product list holds on the delivery date (today for none); onlySER: those with a standard delivery line
	 */
	@Override
	public ArrayList getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, long id,
			boolean onlySER) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = new StringBuilder();
		long[] ids = { distributionPointID, departmentID, customerID };
		String[] columns = { "PLDP.DISTRIBUTIONPOINT_ID", "DP.DEPARTMENT_ID", "D.CUSTOMER_ID" };
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] > 0) {
				where.append(" and ").append(columns[i]).append(" = ?");
				params.add(Long.valueOf(ids[i]));
			}
		}
		params.add(toDate(id));
		params.add(toDate(id));
		return loadProducts("select distinct P.PRODUCT_ID, P.CODE from PRODUCT P, PRODUCTLISTPERDISTRIBPOINT PLDP, DISTRIBUTIONPOINT DP, DEPARTMENT D "
				+ "where PLDP.PRODUCT_ID = P.PRODUCT_ID and DP.DISTRIBUTIONPOINT_ID = PLDP.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID" + where
				+ " and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = D.CUSTOMER_ID and PLPC.PRODUCT_ID = P.PRODUCT_ID"
				+ " and PLPC.DATEACTIVE <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?))"
				+ (onlySER ? " and exists (select 1 from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLDP.PRODUCTLISTPERDISTRIBPOINT_ID)" : "")
				+ " order by P.CODE", params.toArray());
	}

	/** @return as above; isORPack: only the operating room packs */
	@Override
	public ArrayList getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, long id,
			boolean onlySER, boolean isORPack) throws ServerArchipelException {
		ArrayList<Product> products = getAllProductsPerDistributionPoint(customerID, distributionPointID, departmentID, id, onlySER);
		if (isORPack) {
			ArrayList<Long> packs = queryIDs("select OP.PRODUCT_ID from PRODUCTORPACK OP");
			products.removeIf(p -> !packs.contains(Long.valueOf(p.getID())));
		}
		return products;
	}

	@Override
	public ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupID, long customerID) throws ServerArchipelException {
		return productsPerCustomer(customerID, true, null, " and P.PRODUCTGROUP_ID = ?", Long.valueOf(productGroupID));
	}

	/** @return the customer's garments, linen and sales products (filterForSalesOnly 1: sales only) of the distribution point's list (-1: any) */
	@Override
	public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerID, long distributionPointID, int filterForSalesOnly)
			throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		return productsPerCustomer(customerID, true, filterForSalesOnly == 1 ? types(SALES) : types(LINEN, GARMENT, SALES),
				ofDistributionPoint(distributionPointID, params), params.toArray());
	}

	/** @return as above, without the garments */
	@Override
	public ArrayList getNonGarmentsForWorkOrder(long customerID, long distributionPointID, int filterForSalesOnly)
			throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		return productsPerCustomer(customerID, true, filterForSalesOnly == 1 ? types(SALES) : types(LINEN, SALES),
				ofDistributionPoint(distributionPointID, params), params.toArray());
	}

	/** @return the " and" conditions of a pool item (the product is a unique pool item) and of the product list's unique coding, as asked */
	private static String coding(boolean poolItem, boolean codeUniquely) {
		return (poolItem ? " and P.UNIQUEPOOLITEM = 'Y'" : "") + (codeUniquely ? " and PLPC.CODEUNIQUELY = 'Y'" : "");
	}

	/** @return the garments and linen of the customer; poolItem / codeUniquely filter on the product's and the product list's coding */
	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean poolItem, boolean codeUniquely, boolean flag,
			int filterForSalesOnly) throws ServerArchipelException {
		return productsPerCustomer(customerID, true, filterForSalesOnly == 1 ? types(SALES) : types(LINEN, GARMENT, SALES),
				coding(poolItem, codeUniquely));
	}

	/**
	 * @return the products for a clean count (JCleanCountPerConsPoint): the customer's lines active on the date, of the activities
	 *         that the processing business unit processes and the internal one processes internally (each -1: any), of the
	 *         distribution point's list (-1: any); poolItem / codeUniquely as above
	 */
	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean poolItem, boolean codeUniquely,
			long processingBusinessUnitId, long internalBusinessUnitId, long distrPointId, long lDate) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String where = activeOn(toDate(lDate), params) + coding(poolItem, codeUniquely)
				+ ofBusinessUnits(params, PROCESSED, processingBusinessUnitId, INTERNALLY, internalBusinessUnitId) + ofDistributionPoint(distrPointId, params);
		return productsPerCustomer(customerID, false, types(LINEN, GARMENT, SALES), where, params.toArray());
	}

	@Override
	public ArrayList getNonGarmentsPerCustomer(long customerID, boolean poolItem, boolean codeUniquely, boolean flag,
			int filterForSalesOnly) throws ServerArchipelException {
		return productsPerCustomer(customerID, true, filterForSalesOnly == 1 ? types(SALES) : types(LINEN, SALES),
				coding(poolItem, codeUniquely));
	}

	/** @return the garments and sales products of the customer of the billing method (0: all) */
	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int billingMethod, boolean excludeConvertedPlpc)
			throws ServerArchipelException {
		String where = (billingMethod > 0 ? " and PLPC.BILLINGMETHOD = ?" : "") + (excludeConvertedPlpc ? notConverted() : "");
		return billingMethod > 0 ? productsPerCustomer(customerID, true, types(GARMENT, SALES), where, Integer.valueOf(billingMethod))
				: productsPerCustomer(customerID, true, types(GARMENT, SALES), where);
	}

	private static String notConverted() {
		return " and not exists (select 1 from PRODUCTCONVERSION PC where PC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID "
				+ "and PC.SOURCEPRODUCT_ID = PLPC.PRODUCT_ID and PC.STARTDATE <= SYSDATE)";
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerForReplacement(long customerID) throws ServerArchipelException {
		return productsPerCustomer(customerID, true, types(GARMENT), " and PLPC.ALLOWTOREPLACE = 1");
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerID, boolean excludeConvertedPlpc)
			throws ServerArchipelException {
		return productsPerCustomer(customerID, true, types(GARMENT, SALES), excludeConvertedPlpc ? notConverted() : null);
	}

	@Override
	public long getExistingStandardProduct(long id, long prodID) throws ServerArchipelException {
		return pdProductListPerCustomer.getExistingStandardProduct(id, prodID);
	}

	@Override
	public int getPLPCBillingMethod(long custID, long productID, long sizeDefinitionID, long finishingMethodID, long id)
			throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCBillingMethod(custID, productID, sizeDefinitionID, finishingMethodID, toDate(id));
	}

	@Override
	public int getTypeOfMerchandiseFromPLPC(Long plpcID) throws ServerArchipelException {
		return pdProduct.getTypeOfMerchandiseForPLPC(plpcID == null ? -1L : plpcID.longValue());
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerBasicInfo(long id, long customerID, long productID, long sizeID,
			long fmID) throws ServerArchipelException {
		return pdProductListPerCustomer.getProductListPerCustomer(toDate(id), customerID, productID, sizeID, fmID);
	}

	/** @return the code of the business unit that charges the rent of the product list line, null for none */
	@Override
	public String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finMethID)
			throws ServerArchipelException {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(toDate(0), customerID, productID, sizeID, finMethID);
		if (plpc == null || plpc.getRentBusinessUnit() == null)
			return null;
		BusinessUnit bu = genericLoadInfo(plpc.getRentBusinessUnit().getID(), BusinessUnit.class);
		return bu.getCode();
	}

	/** Sets the rent business unit of the customer's line to the business unit that invoices the product. */
	@Override
	@AbsTransactional(doCommit = true)
	public void updatePLPCRentBusinessUnitForRQA(long custID, long productID, long sizeDefID, long finMethID)
			throws ServerArchipelException {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(toDate(0), custID, productID, sizeDefID, finMethID);
		BusinessUnit bu = pdProduct.getInvoiceBusinessUnit(custID, productID);
		if (plpc != null && bu != null)
			pdProductListPerCustomer.updateColumn("PRODUCTLISTPERCUSTOMER", "RENTBUSINESSUNIT_ID", plpc.getID(), Long.valueOf(bu.getID()));
	}

	@Override
	public boolean isEasyCareFromPLPC(long productID, long sizeID, long finishingMethodID, long customerID)
			throws ServerArchipelException {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(toDate(0), customerID, productID, sizeID, finishingMethodID);
		return plpc != null && plpc.getImageCare() > 0;
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnitForProduct(long parentCustomerID, long productID, boolean flag, Object value)
			throws ServerArchipelException {
		return pdProduct.getInvoiceBusinessUnit(parentCustomerID, productID, flag, Boolean.TRUE.equals(value));
	}

	@Override
	public ArrayList<Product> getPhaseInOutProductsForPLPC(long plpcID) throws ServerArchipelException {
		return loadProducts("select PC.DESTINATIONPRODUCT_ID from PRODUCTCONVERSION PC, PRODUCTLISTPERCUSTOMER PLPC "
				+ "where PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and PC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID and PC.SOURCEPRODUCT_ID = PLPC.PRODUCT_ID "
				+ "union select PC.SOURCEPRODUCT_ID from PRODUCTCONVERSION PC, PRODUCTLISTPERCUSTOMER PLPC "
				+ "where PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and PC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID and PC.DESTINATIONPRODUCT_ID = PLPC.PRODUCT_ID",
				Long.valueOf(plpcID), Long.valueOf(plpcID));
	}

	@Override
	public EmblemTemplate getEmblemTemplate(long pCustomerID, long pProductID, long pSizeDefinitionID) throws ServerArchipelException {
		ArrayList<Long> ids = queryIDs("select PLPC.EMBLEMTEMPLATE_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? "
				+ "and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ?" + ACTIVE_PLPC, Long.valueOf(pCustomerID),
				Long.valueOf(pProductID), Long.valueOf(pSizeDefinitionID));
		return ids.isEmpty() ? null : genericLoadInfo(ids.get(0).longValue(), EmblemTemplate.class);
	}

	/** @return the size / finishing method combinations of the customer's product list lines of the product (all: also inactive) */
	@Override
	public CustomerProductContractModel getCustomerProductContractModel(long customerID, long productID, boolean all)
			throws ServerArchipelException {
		ArrayList combinations = new ArrayList();
		ArrayList<Long> sizeIDs = new ArrayList<Long>();
		ArrayList<Long> fmIDs = new ArrayList<Long>();
		for (Object[] row : queryRows("select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID, "
				+ "PLPC.DATEACTIVE, PLPC.DATEINACTIVE from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?"
				+ (all ? "" : ACTIVE_PLPC), Long.valueOf(customerID), Long.valueOf(productID))) {
			long sizeID = ((Number) row[1]).longValue();
			long fmID = ((Number) row[2]).longValue();
			combinations.add(new obvatia.bl.customer.CustomerProductValidCombination(((Number) row[0]).longValue(), sizeID, fmID,
					(Date) row[3], (Date) row[4]));
			if (!sizeIDs.contains(Long.valueOf(sizeID)))
				sizeIDs.add(Long.valueOf(sizeID));
			if (!fmIDs.contains(Long.valueOf(fmID)))
				fmIDs.add(Long.valueOf(fmID));
		}
		ArrayList sizes = new ArrayList();
		for (Long id : sizeIDs)
			sizes.add(genericLoadInfo(id.longValue(), SizeDefinition.class));
		ArrayList fms = new ArrayList();
		for (Long id : fmIDs)
			fms.add(genericLoadInfo(id.longValue(), FinishingMethod.class));
		return new CustomerProductContractModel(customerID, productID, combinations, sizes, fms);
	}

	/** Sets the contract of the customers' product lines of the contract's component products (allowNonContractProducts as given). */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateContractForComponentsProducts(long contractID, boolean allowNonContractProducts) throws ServerArchipelException {
		pdContract.updateContractForComponentsProducts(contractID, allowNonContractProducts);
	}

	@Override
	public boolean isEANWNumberUnique(long objectID, long id) throws ServerArchipelException {
		return !exists("select WC.WEIGHINGCATEGORY_ID from WEIGHINGCATEGORY WC where WC.EANNUMBER = ? and WC.WEIGHINGCATEGORY_ID <> ?",
				Long.valueOf(id), Long.valueOf(objectID));
	}

	// ---------------------------------------------------------------- product conversion

	@Override
	public DTOProductConversion getProductConversionDTO(long custID, long prodID, boolean flag, int number)
			throws ServerArchipelException {
		return pdProductConversion.getProductConversionDTO(custID, prodID, flag, number);
	}

	@Override
	public DTOProductConversion getProductConversionDTOForMoveWearerEmployment(long customer2ID, long prodID)
			throws ServerArchipelException {
		return pdProductConversion.getProductConversionDTO(customer2ID, prodID, false, -1L);
	}

	@Override
	public ProductConversionSize getProductConversionForIssue(long customerID, long productID, long wearerInvID, long sizeID,
			int checkDate, boolean checkSource) throws ServerArchipelException {
		return pdProductConversion.getProductConversionForIssue(customerID, productID, wearerInvID, sizeID, checkDate, checkSource);
	}

	@Override
	public ProductConversionSize getProductConversionSize(long dtopcID, long sizeID) throws ServerArchipelException {
		return pdProductConversionSize.getProductConversionSize(dtopcID, sizeID);
	}

	@Override
	public boolean existsProductConversionForSourcePlpc(long plpcID) throws ServerArchipelException {
		return exists("select PC.PRODUCTCONVERSION_ID from PRODUCTCONVERSION PC, PRODUCTLISTPERCUSTOMER PLPC "
				+ "where PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and PC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID "
				+ "and PC.SOURCEPRODUCT_ID = PLPC.PRODUCT_ID", Long.valueOf(plpcID));
	}

	/** @return the customer's products that a conversion can start from (productCategory: type of merchandise, 0 all) */
	@Override
	public ArrayList refreshProductsForConversion(long customerID, int customerSelection, long id, int productCategory)
			throws ServerArchipelException {
		return productsPerCustomer(customerID, true, productCategory > 0 ? types(productCategory) : null, null);
	}

	// ---------------------------------------------------------------- sizes

	@Override
	public ArrayList getAllSizeDefinitionsForProduct(long productID) throws ServerArchipelException {
		ArrayList<ProductSize> sizes = pdProductSize.getAllProductSizes(productID);
		// the product's sizes carry their size definition's emblem flag, which the emblem forms filter on
		if (sizes != null && !sizes.isEmpty()) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("usedForEmblem", 1, "Y", 9);
			java.util.HashSet<Long> emblemSizeIDs = new java.util.HashSet<Long>();
			for (Object size : pdSizeDefinition.getCollection(sc))
				emblemSizeIDs.add(((SizeDefinition) size).getID());
			for (ProductSize size : sizes)
				size.setUsedForEmblem(emblemSizeIDs.contains(size.getID()));
		}
		return sizes;
	}

	@Override
	public ArrayList getAllSizeDefinitionsForProductWithoutStar(long selectedProductID) throws ServerArchipelException {
		return pdProductSize.loadAll(selectedProductID, -1L, -1L, true, false);
	}

	@Override
	public ArrayList<SizeDefinition> getAllSizeDefinitionsForProductAndGroup(long productID, long sizeGroupID)
			throws ServerArchipelException {
		return loadSizes("select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD, PRODUCTSIZE PS where PS.PRODUCT_ID = ? "
				+ "and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and SD.SIZEGROUPINGCODE_ID = ? order by PS.SEQUENCENUMBER",
				Long.valueOf(productID), Long.valueOf(sizeGroupID));
	}

	@Override
	public ArrayList getAllSizeDefinitionsForSizeType(long sizeTypeID, boolean flag, long id) throws ServerArchipelException {
		return pdSizeType.loadAllSizeDefinitions(sizeTypeID, flag, id);
	}

	@Override
	public Collection getAllSizeTypes(SelectionCriteria sc) throws ServerArchipelException {
		return pdSizeType.getCollection(sc);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteSizeType(long id) throws ServerArchipelException {
		pdSizeType.remove(id);
	}

	@Override
	public ArrayList getAllFinishedSizeDefinitions(long id, boolean filterOnAlternativeSize) throws ServerArchipelException {
		return pdAlternativeSizeDefinition.getAllFinishedSizeDefinitions(id, filterOnAlternativeSize);
	}

	@Override
	public ArrayList getAllAlternativeSizesForProductSize(long sizeDefinitionID, long productID) throws ServerArchipelException {
		return pdAlternativeSizeDefinition.getAllAlternativeSizesForProductSize(sizeDefinitionID, productID);
	}

	/** @return the sizes of the product that the customer's price list has for the finishing method */
	@Override
	public ArrayList<SizeDefinition> getAllProductSizesInPriceListPerCustomer(long productID,
			long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
			throws ServerArchipelException {
		return new ArrayList<SizeDefinition>(pdProductSize.loadAll(productID, -1L, -1L, true, false, false,
				filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID));
	}

	@Override
	public ArrayList getAllSizeDefForAggSupplierProductNoStar(long prodID, long supplierID) throws ServerArchipelException {
		return pdProductSize.getAllSizeDefForAggSupplierProductNoStar(prodID, supplierID);
	}

	@Override
	public ArrayList getAllSizeDefForProductPerSupplierNoStar(long prodID, long supplierID) throws ServerArchipelException {
		return pdProductSize.getAllSizeDefForProductPerSupplierNoStar(prodID, supplierID);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID) throws ServerArchipelException {
		return pdSizeDefinition.getAllSizesForProdSizeAggSupplModel(productID, supplierModelID);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID)
			throws ServerArchipelException {
		return pdSizeDefinition.getAllSizesForProdSizeAggSupplProdSize(productID, aggSupplierProductSizeID);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID)
			throws ServerArchipelException {
		return pdSizeDefinition.getAllSizesForProdSizeAggSupplProduct(productID, aggSupplierProductID);
	}

	@Override
	public ArrayList getAllStockRoomSize(long locationID, long productID) throws ServerArchipelException {
		return pdSizeDefinition.getAllStockRoomSize(locationID, productID);
	}

	@Override
	public ArrayList<ProductSize> getProductSizeFromCPL(long customerID, long productID, long distribPointID, long departmentID,
			long id) throws ServerArchipelException {
		return pdProductSize.getProductSizeFromCPL(customerID, productID, distribPointID, departmentID, toDate(id));
	}

	@Override
	public SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long laundryProductID, long suppProductSizeID)
			throws ServerArchipelException {
		return pdSizeDefinition.getMatchingSizeDefinitionForSupplierProductSize(laundryProductID, suppProductSizeID);
	}

	@Override
	public SizeDefinition getSizeDefinitionStar() throws ServerArchipelException {
		return genericLoadInfo(pdSizeDefinition.getSizeStarID(), SizeDefinition.class);
	}

	@Override
	public boolean existsProductSize(long destProductID, long destSizeID) throws ServerArchipelException {
		return pdProductSize.existsProductSize(destProductID, destSizeID);
	}

	/** Stores the size definition and hands its size billing group on to the product sizes that have it. */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateSizeDefinition(PersistentObject currentObject) throws ServerArchipelException {
		SizeDefinition sizeDefinition = (SizeDefinition) currentObject;
		pdSizeDefinition.store(sizeDefinition);
		pdProductSize.updateSizeBillingGroupOfProductSize(sizeDefinition);
	}

	/**
	 * @return the settings of the plant per active product size of the criteria's product group
	 *         and product, empty ones where the plant has none yet
	 */
	@Override
	public ArrayList getAllProductSizesForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PlantProductSizeSettings> result = new ArrayList<PlantProductSizeSettings>();
		obvatia.bl.plant.Plant plant = genericLoadInfo(plantID, obvatia.bl.plant.Plant.class);
		Language language = new Language(getLanguageID());
		List<Object> params = new ArrayList<Object>();
		params.add(Long.valueOf(language.getID()));
		params.add(Long.valueOf(language.getID()));
		params.add(Long.valueOf(plantID));
		String where = condition(sc, "product.productGroup", "P.PRODUCTGROUP_ID", params) + condition(sc, "product", "P.PRODUCT_ID", params);
		// the product's and the size's codes and descriptions too, which the grid shows
		for (Object[] row : queryRows("select PS.PRODUCT_ID, PS.SIZEDEFINITION_ID, PPSS.PACKINGAMOUNT, PPSS.MAXCARTQTY, P.CODE, "
				+ "(select DESCRIPTION from PRODUCT_DESC where PRODUCT_ID = P.PRODUCT_ID and LANGUAGE_ID = ?), (select CODE from SIZEDEFINITION "
				+ "where SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID), (select DESCRIPTION from SIZEDEFINITION_DESC where SIZEDEFINITION_ID = "
				+ "PS.SIZEDEFINITION_ID and LANGUAGE_ID = ?) "
				+ "from PRODUCT P, PRODUCTSIZE PS left outer join PLANTPRODUCTSIZESETTINGS PPSS on PPSS.PLANT_ID = ? "
				+ "and PPSS.PRODUCT_ID = PS.PRODUCT_ID and PPSS.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID "
				+ "where PS.PRODUCT_ID = P.PRODUCT_ID and P.ACTIVE = 'Y'" + where + " order by P.CODE, PS.SEQUENCENUMBER", params.toArray())) {
			PlantProductSizeSettings ppss = new PlantProductSizeSettings();
			ppss.setPlant(plant);
			ppss.setProductSize(pdProductSize.getProductSize(((Number) row[0]).longValue(), ((Number) row[1]).longValue()));
			if (ppss.getProductSize() != null) {
				ppss.getProductSize().getProduct().setCode((String) row[4]);
				ppss.getProductSize().getProduct().addDescription(new DescriptionObject('X', language, (String) row[5]));
				ppss.getProductSize().setCode((String) row[6]);
				ppss.getProductSize().addDescription(new DescriptionObject('X', language, (String) row[7]));
			}
			ppss.setPackingAmount(row[2] == null ? null : Integer.valueOf(((Number) row[2]).intValue()));
			ppss.setMaxCartQty(row[3] == null ? 0 : ((Number) row[3]).intValue());
			ppss.setDbFlag(' ');
			result.add(ppss);
		}
		return result;
	}

	/** @return " and COLUMN = ?" for the criteria's value of the field, added to params; "" for none */
	private static String condition(SelectionCriteria sc, String field, String column, List<Object> params) {
		SelectionCriteria.ConditionObject condition = sc == null ? null : sc.getConditionForField(field);
		if (condition == null || condition.value == null)
			return "";
		params.add(condition.value);
		return " and " + column + " = ?";
	}

	/**
	 * Stores the settings of the plant per product size: a line without packing amount and
	 * maximum cart quantity is removed, the others replace what the plant had.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void saveAllPlantProductSizeSettings(ArrayList lines) throws ServerArchipelException {
		for (Object line : lines) {
			PlantProductSizeSettings ppss = (PlantProductSizeSettings) line;
			Long plantID = Long.valueOf(ppss.getPlant().getID());
			Long productID = Long.valueOf(ppss.getProductSize().getProduct().getID());
			Long sizeID = Long.valueOf(ppss.getProductSize().getID());
			execute("delete from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", plantID,
					productID, sizeID);
			if (ppss.getPackingAmount() != null || ppss.getMaxCartQty() > 0)
				execute("insert into PLANTPRODUCTSIZESETTINGS (PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID, PACKINGAMOUNT, MAXCARTQTY) "
						+ "values (?, ?, ?, ?, ?)", plantID, productID, sizeID, ppss.getPackingAmount(),
						Integer.valueOf(ppss.getMaxCartQty()));
		}
	}

	// ---------------------------------------------------------------- size billing groups

	@Override
	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizeDefinitionID)
			throws ServerArchipelException {
		return productService.getDefaultSizeBillingGroupForProductSize(productID, sizeDefinitionID);
	}

	@Override
	public SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException {
		return pdSizeBillingGroup.getStandardSizeBillingGroup();
	}

	/** @return the size billing groups that the product group does not have yet */
	@Override
	public ArrayList<SizeBillingGroup> getAllSizeBillingGroupsAvailable(long productGroupID) throws ServerArchipelException {
		ArrayList<SizeBillingGroup> available = pdSizeBillingGroup.getCollection(null);
		available.removeAll(getSizeBillingGroupForProductGroup(productGroupID));
		return available;
	}

	@Override
	public Collection getSizeBillingGroupForProductGroup(long productGroupID) throws ServerArchipelException {
		ArrayList<SizeBillingGroup> groups = new ArrayList<SizeBillingGroup>();
		for (SizeBillGroupPerProdGroup sbgpg : pdSizeBillGroupPerProdGroup.loadAll(productGroupID))
			groups.add(sbgpg.getSizeBillingGroup());
		return groups;
	}

	/** @return the size billing group of the size with the code, when the product group has it; else none */
	@Override
	public Collection getSizeBillingGroupForSize(long productGroupID, String sizeCode) throws ServerArchipelException {
		ArrayList<Long> ids = queryIDs("select SD.SIZEBILLINGGROUP_ID from SIZEDEFINITION SD where SD.CODE = ?", sizeCode);
		ArrayList<SizeBillingGroup> result = new ArrayList<SizeBillingGroup>();
		for (Object group : getSizeBillingGroupForProductGroup(productGroupID)) {
			if (ids.contains(Long.valueOf(((SizeBillingGroup) group).getID())))
				result.add((SizeBillingGroup) group);
		}
		return result;
	}

	@Override
	public boolean isSizeBillingGroupAlreadyInUse(long id) throws ServerArchipelException {
		return exists("select PS.PRODUCT_ID from PRODUCTSIZE PS where PS.SIZEBILLINGGROUP_ID = ? "
				+ "union select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.SIZEBILLINGGROUP_ID = ?", Long.valueOf(id),
				Long.valueOf(id));
	}

	/** @return true when a product size of the product group has the size billing group of the line (id) */
	@Override
	public boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long id, long productGroupID) throws ServerArchipelException {
		SizeBillGroupPerProdGroup sbgpg = genericLoadInfo(id, SizeBillGroupPerProdGroup.class);
		if (sbgpg.getSizeBillingGroup() == null)
			return false;
		return exists("select PS.PRODUCT_ID from PRODUCTSIZE PS, PRODUCT P where PS.PRODUCT_ID = P.PRODUCT_ID "
				+ "and P.PRODUCTGROUP_ID = ? and PS.SIZEBILLINGGROUP_ID = ?", Long.valueOf(productGroupID),
				Long.valueOf(sbgpg.getSizeBillingGroup().getID()));
	}

	// ---------------------------------------------------------------- finishing methods

	@Override
	public ArrayList getAllFinishingMethodsForProduct(long id) throws ServerArchipelException {
		return pdProductFinishingMethod.loadAll(id);
	}

	@Override
	public ArrayList getFinishingMethodsForProduct(long productID, boolean onlyActive) throws ServerArchipelException {
		return load(pdFinishingMethod, FinishingMethod::new, "select FM.FINISHINGMETHOD_ID from FINISHINGMETHOD FM, "
				+ "PRODUCTFINISHINGMETHOD PFM where PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID"
				+ (onlyActive ? " and FM.ACTIVE = 'Y'" : "") + " order by FM.CODE", Long.valueOf(productID));
	}

	@Override
	public ArrayList getAllFMsForProduct(long customerID, long productID, long sizeID, long id) throws ServerArchipelException {
		return pdFinishingMethod.getAllFMsForProduct(customerID, productID, sizeID, getLanguageID(), toDate(id));
	}

	@Override
	public boolean existsProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException {
		return exists("select PFM.PRODUCT_ID from PRODUCTFINISHINGMETHOD PFM where PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = ?",
				Long.valueOf(productID), Long.valueOf(finishingMethodID));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteProductFinishingMethod(long productID, long id) throws ServerArchipelException {
		pdProductFinishingMethod.removeRecords("PRODUCTFINISHINGMETHOD", "PRODUCT_ID", Long.valueOf(productID), "FINISHINGMETHOD_ID",
				Long.valueOf(id));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateProductFinishingMethods(long productID, ArrayList allProductFinishingMethods) throws ServerArchipelException {
		pdProductFinishingMethod.storeAll(productID, allProductFinishingMethods);
	}

	// ---------------------------------------------------------------- washing processes

	@Override
	public ArrayList getAllProductWashingProcesses(long productID) throws ServerArchipelException {
		return load(pdWashingProcess, WashingProcess::new, "select PWP.WASHINGPROCESS_ID from PRODUCTWASHINGPROCESS PWP "
				+ "where PWP.PRODUCT_ID = ?", Long.valueOf(productID));
	}

	/** @return the washing processes of the product, each with its description in the language */
	@Override
	public ArrayList getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException {
		ArrayList processes = getAllProductWashingProcesses(productID);
		for (Object o : processes) {
			DescriptionObject description = ((WashingProcess) o).getDescription(new Language(languageID));
			((WashingProcess) o).setDescription(description == null ? null : description.getDescription());
		}
		return processes;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteProductWashingProcess(long productID, long id) throws ServerArchipelException {
		execute("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = ? and WASHINGPROCESS_ID = ?", Long.valueOf(productID),
				Long.valueOf(id));
	}

	/** Stores the washing processes of the product: those of the list, no others. */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateProductWashingProcesses(long productID, ArrayList allProductWashingProcesses) throws ServerArchipelException {
		pdProduct.storeWashingProcesses(productID, allProductWashingProcesses, getSession().getSysUserProfile().getID());
	}

	@Override
	public ArrayList<WashingProcess> getWashingProcessesForMachine(long machineID) throws ServerArchipelException {
		return load(pdWashingProcess, WashingProcess::new, "select MWP.WASHINGPROCESS_ID from MACHINEWASHINGPROCESS MWP "
				+ "where MWP.MACHINE_ID = ?", Long.valueOf(machineID));
	}

	@Override
	public ArrayList<WashingProcess> getWashingProcessesForActiveMachinesOfPlant(long plantID) throws ServerArchipelException {
		return load(pdWashingProcess, WashingProcess::new, "select distinct MWP.WASHINGPROCESS_ID from MACHINEWASHINGPROCESS MWP, MACHINE M "
				+ "where MWP.MACHINE_ID = M.MACHINE_ID and M.PLANT_ID = ? and M.ACTIVE = 'Y'", Long.valueOf(plantID));
	}

	// ---------------------------------------------------------------- pack contents

	@Override
	@AbsTransactional(doCommit = true)
	public long addPackContents(PackContents pc) throws ServerArchipelException {
		return pdPackContents.create(pc);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePackContents(PackContents packContents) throws ServerArchipelException {
		pdPackContents.store(packContents);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deletePackContents(long pcID) throws ServerArchipelException {
		pdPackContents.remove(pcID);
	}

	/** @return the contents of the pack of the pack type: only those active at the date when selected */
	@Override
	public ArrayList loadAllActivePackContents(long productID, boolean selected, long id, int packType) throws ServerArchipelException {
		return selected ? pdPackContents.loadAllActive(productID, toDate(id), packType)
				: pdPackContents.loadAllPackContents(productID, toDate(id), packType);
	}

	@Override
	public double getMTheoreticalWeightForPack(long packID, long productID, long sizeDefinitionID, long id)
			throws ServerArchipelException {
		return pdPackContents.getMTheoreticalWeightForPack(packID, productID, sizeDefinitionID, toDate(id));
	}

	@Override
	public boolean existAlternativeProducts(long rowID) throws ServerArchipelException {
		return pdPackContentsAlternative.existAlternativeProducts(rowID);
	}

	@Override
	public String quickLoadORSAssembler(String primaryID, String primaryID2, long id, int number, long id2, long id3,
			Timestamp date, Stay stay, int number2, Long treatmentTypeID) throws ServerArchipelException {
		return orsService.quickLoadORSAssembler(primaryID, primaryID2, id, number, id2, id3, date, stay, number2,
				treatmentTypeID == null ? -1L : treatmentTypeID.longValue());
	}

	// ---------------------------------------------------------------- products per plant

	/** @return the products of the plant (its product settings), those of the grid's selection */
	@Override
	public Collection getAllProductsPerPlant(SelectionCriteria currentSelectionCriteria, long plantID) throws ServerArchipelException {
		ArrayList<PlantProduct> result = new ArrayList<PlantProduct>();
		for (Product product : withProductGroups(selected(loadProducts("select PPS.PRODUCT_ID from PLANTPRODUCTSETTINGS PPS, PRODUCT P "
				+ "where PPS.PLANT_ID = ? and PPS.PRODUCT_ID = P.PRODUCT_ID order by P.CODE", Long.valueOf(plantID)), currentSelectionCriteria))) {
			PlantProduct pp = new PlantProduct();
			pp.setProduct(product);
			result.add(pp);
		}
		return result;
	}

	/** Gives the plant the products of the list that it has no settings for yet. */
	@Override
	@AbsTransactional(doCommit = true)
	public void storeAllProductsPerPlant(long plantID, ArrayList dataArray) throws ServerArchipelException {
		ArrayList<PlantProductSettings> created = new ArrayList<PlantProductSettings>();
		for (Object row : dataArray) {
			Product product = ((PlantProduct) row).getProduct();
			if (product == null || pdPlantProductSettings.getUnique(plantID, product.getID()) != null)
				continue;
			PlantProductSettings pps = new PlantProductSettings();
			pps.setPlant(new obvatia.bl.plant.Plant(plantID));
			pps.setProduct(product);
			pps.setActive(true);
			pps.setDbFlag('I');
			created.add(pps);
		}
		if (!created.isEmpty())
			pdPlantProductSettings.storeAll(plantID, created);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deletePlantProduct(long plantID, long id) throws ServerArchipelException {
		pdPlantProductSettings.removeRecords("PLANTPRODUCTSETTINGS", "PLANT_ID", Long.valueOf(plantID), "PRODUCT_ID", Long.valueOf(id));
	}

	@Override
	public ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException {
		return pdPlantProductSettings.getAllProductsForPlant(plantID, sc);
	}

	@Override
	public int getPlantProductPackingGroup(long plantID, long prodID) throws ServerArchipelException {
		PlantProductSettings pps = pdPlantProductSettings.getUnique(plantID, prodID);
		return pps == null || pps.getPackingGroup() == null ? 0 : pps.getPackingGroup().intValue();
	}

	/** Stores the plant settings of the lines (fill percentages), per plant. */
	@Override
	@AbsTransactional(doCommit = true)
	public void saveAllPlantProductSettings(ArrayList lines) throws ServerArchipelException {
		saveOrUpdatePlantProductSettings(lines, false);
	}

	/**
	 * Creates or updates the plant settings of the lines; with activate the lines of products that
	 * are not active in the plant are made active.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void saveOrUpdatePlantProductSettings(ArrayList lines, boolean flag) throws ServerArchipelException {
		for (Object line : lines) {
			PlantProductSettings pps = (PlantProductSettings) line;
			long plantID = pps.getPlant().getID();
			if (flag && !pps.isActive())
				pps.setActive(true);
			pps.setDbFlag(pdPlantProductSettings.getUnique(plantID, pps.getProduct().getID()) == null ? 'I' : 'U');
			ArrayList<PlantProductSettings> one = new ArrayList<PlantProductSettings>();
			one.add(pps);
			pdPlantProductSettings.storeAll(plantID, one);
		}
	}

	/**
	 * Gives every product of the product group the plant settings of the given one (the values it
	 * has), the status and the clean room pair scan.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void updatePlantProduct(PlantProductSettings pps, long id, long plantID, boolean selected, boolean pairScan)
			throws ServerArchipelException {
		ArrayList<PlantProductSettings> lines = new ArrayList<PlantProductSettings>();
		for (Long productID : queryIDs("select P.PRODUCT_ID from PRODUCT P where P.PRODUCTGROUP_ID = ?", Long.valueOf(id))) {
			PlantProductSettings line = pdPlantProductSettings.getUnique(plantID, productID.longValue());
			if (line == null) {
				line = new PlantProductSettings();
				line.setPlant(new obvatia.bl.plant.Plant(plantID));
				line.setProduct(new Product(productID.longValue()));
				line.setDbFlag('I');
			} else
				line.setDbFlag('U');
			copySettings(pps, line);
			line.setActive(selected);
			line.setCleanRoomBatchPairScan(Boolean.valueOf(pairScan));
			lines.add(line);
		}
		if (!lines.isEmpty())
			pdPlantProductSettings.storeAll(plantID, lines);
	}

	/** Copies the settings that the template has onto the line. */
	private static void copySettings(PlantProductSettings from, PlantProductSettings to) {
		if (from.getPackingSequence() != null)
			to.setPackingSequence(from.getPackingSequence());
		if (from.getFulfillmentGroup() != null)
			to.setFulfillmentGroup(from.getFulfillmentGroup());
		if (from.getMaxCartQty() != null)
			to.setMaxCartQty(from.getMaxCartQty());
		if (from.getPackingGroup() != null)
			to.setPackingGroup(from.getPackingGroup());
		if (from.getPackingProductType() != null)
			to.setPackingProductType(from.getPackingProductType());
		if (from.getFillPercentage() != null)
			to.setFillPercentage(from.getFillPercentage());
		if (from.getMinApprovalQty() != null)
			to.setMinApprovalQty(from.getMinApprovalQty());
		if (from.isAllowRouteAssistantAdd() != null)
			to.setAllowRouteAssistantAdd(from.isAllowRouteAssistantAdd());
		if (from.getPutUpType() > 0)
			to.setPutUpType(from.getPutUpType());
		if (from.getTreatmentCheckScheme() != null)
			to.setTreatmentCheckScheme(from.getTreatmentCheckScheme());
		if (from.getWashProcess() != null)
			to.setWashProcess(from.getWashProcess());
		if (from.getDefaultStockroom() != null) {
			to.setDefaultStockroom(from.getDefaultStockroom());
			to.setFixedStockroom(from.isFixedStockroom());
		}
	}

	/**
	 * Copies the product settings (copyType 1), the product size settings (2) or both (3) of one
	 * plant to another; the destination keeps the lines the source has not.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void copyPlantProductAndSizeSettings(long fromPlantID, long destinationPlantID, int copyType) throws ServerArchipelException {
		if ((copyType & 1) != 0) {
			ArrayList<PlantProductSettings> lines = pdPlantProductSettings.loadAll(fromPlantID);
			for (PlantProductSettings pps : lines) {
				pdPlantProductSettings.removeRecords("PLANTPRODUCTSETTINGS", "PLANT_ID", Long.valueOf(destinationPlantID), "PRODUCT_ID",
						Long.valueOf(pps.getProduct().getID()));
				pps.setPlant(new obvatia.bl.plant.Plant(destinationPlantID));
				pps.setDbFlag('I');
			}
			pdPlantProductSettings.storeAll(destinationPlantID, lines);
		}
		if ((copyType & 2) != 0) {
			execute("delete from PLANTPRODUCTSIZESETTINGS D where D.PLANT_ID = ? and exists (select 1 from PLANTPRODUCTSIZESETTINGS S "
					+ "where S.PLANT_ID = ? and S.PRODUCT_ID = D.PRODUCT_ID and S.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID)",
					Long.valueOf(destinationPlantID), Long.valueOf(fromPlantID));
			execute("insert into PLANTPRODUCTSIZESETTINGS (PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID, PACKINGAMOUNT, MAXCARTQTY) "
					+ "select ?, PRODUCT_ID, SIZEDEFINITION_ID, PACKINGAMOUNT, MAXCARTQTY from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ?",
					Long.valueOf(destinationPlantID), Long.valueOf(fromPlantID));
		}
	}

	/** @return the settings of the plant and product group of the given ones, filled from the table */
	@Override
	public PlantProductGroupSettings getPlantProductGroupSettings(PlantProductGroupSettings ppgs) throws ServerArchipelException {
		ArrayList<Object[]> rows = queryRows("select PPGS.DEFAULTSTOCKROOM_ID, PPGS.FIXEDSTOCKROOM, PPGS.SPECIALSDEFAULTSTOCKROOM_ID, "
				+ "PPGS.SPECIALSFIXEDSTOCKROOM from PLANTPRODUCTGROUPSETTINGS PPGS where PPGS.PLANT_ID = ? and PPGS.PRODUCTGROUP_ID = ?",
				Long.valueOf(ppgs.getPlant().getID()), Long.valueOf(ppgs.getProductGroup().getID()));
		if (rows.isEmpty())
			return ppgs;
		Object[] row = rows.get(0);
		ppgs.setDefaultStockRoom(row[0] == null ? null : genericLoadInfo(((Number) row[0]).longValue(), obvatia.bl.garment.StockRoom.class));
		ppgs.setFixedStockRoom(row[1] != null && ((Number) row[1]).intValue() == 1);
		ppgs.setSpecialsDefaultStockRoom(row[2] == null ? null
				: genericLoadInfo(((Number) row[2]).longValue(), obvatia.bl.garment.StockRoom.class));
		ppgs.setSpecialsFixedStockRoom(row[3] != null && ((Number) row[3]).intValue() == 1);
		return ppgs;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void savePlantProductGroupSettings(PlantProductGroupSettings ppgs) throws ServerArchipelException {
		Long plantID = Long.valueOf(ppgs.getPlant().getID());
		Long productGroupID = Long.valueOf(ppgs.getProductGroup().getID());
		execute("delete from PLANTPRODUCTGROUPSETTINGS where PLANT_ID = ? and PRODUCTGROUP_ID = ?", plantID, productGroupID);
		execute("insert into PLANTPRODUCTGROUPSETTINGS (PLANT_ID, PRODUCTGROUP_ID, DEFAULTSTOCKROOM_ID, FIXEDSTOCKROOM, "
				+ "SPECIALSDEFAULTSTOCKROOM_ID, SPECIALSFIXEDSTOCKROOM) values (?, ?, ?, ?, ?, ?)", plantID, productGroupID,
				ppgs.getDefaultStockRoom() == null ? null : Long.valueOf(ppgs.getDefaultStockRoom().getID()),
				Integer.valueOf(ppgs.isFixedStockRoom() ? 1 : 0),
				ppgs.getSpecialsDefaultStockRoom() == null ? null : Long.valueOf(ppgs.getSpecialsDefaultStockRoom().getID()),
				Integer.valueOf(ppgs.isSpecialsFixedStockRoom() ? 1 : 0));
	}

	// ---------------------------------------------------------------- transport articles

	private ArrayList<ProductTransportArticle> transportArticles(String sql, Object... params) throws ServerArchipelException {
		ArrayList<ProductTransportArticle> result = new ArrayList<ProductTransportArticle>();
		for (Object[] row : queryRows(sql, params)) {
			ProductTransportArticle pta = new ProductTransportArticle();
			pta.setMaxCartQty(row[0] == null ? 0 : ((Number) row[0]).intValue());
			result.add(pta);
		}
		return result;
	}

	@Override
	public ArrayList getTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException {
		return transportArticles("select MAXCARTQTY from PLANTPRODUCTTRANSPORTARTICLE where PLANT_ID = ? and PRODUCT_ID = ?",
				Long.valueOf(plantID), Long.valueOf(productID));
	}

	@Override
	public ArrayList getTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeID) throws ServerArchipelException {
		return transportArticles("select MAXCARTQTY from PLANTPRODUCTSIZETRANSPARTICLE where PLANT_ID = ? "
				+ "and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", Long.valueOf(plantID), Long.valueOf(productID), Long.valueOf(sizeID));
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(long productID, long productSizeID)
			throws ServerArchipelException {
		return transportArticles("select MAXCARTQTY from PRODUCTSIZETRANSPARTICLE where PRODUCT_ID = ? "
				+ "and SIZEDEFINITION_ID = ?", Long.valueOf(productID), Long.valueOf(productSizeID));
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException {
		return exists("select 1 from PLANTPRODUCTTRANSPORTARTICLE where PLANT_ID = ? and PRODUCT_ID = ? and MAXCARTQTY > 0",
				Long.valueOf(plantID), Long.valueOf(productID));
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerProduct(long productID) throws ServerArchipelException {
		return exists("select 1 from PRODUCTTRANSPORTARTICLE where PRODUCT_ID = ? and MAXCARTQTY > 0", Long.valueOf(productID));
	}

	// ---------------------------------------------------------------- suppliers

	@Override
	public List<Supplier> getAllSuppliersForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return pdSupplier.getCollectionForCombo(sc);
	}

	@Override
	public boolean existsSupplierForDelDay(SupplierDelDays sdd) throws ServerArchipelException {
		return pdSupplier.existsSupplierForDelDay(sdd);
	}

	@Override
	public boolean existsSupplierOrderingTermsForDelDay(long sddID) throws ServerArchipelException {
		return exists("select 1 from AGGSUPPLIERORDERINGTERMS AGGSOT where AGGSOT.SUPPLIERDELDAY_ID = ?", Long.valueOf(sddID));
	}

	@Override
	public boolean existsSupplierPriceTermsForDelDay(long sddID) throws ServerArchipelException {
		return pdAggSupplierPriceTerms.existsSupplierPriceTermsForDelDay(sddID);
	}

	@Override
	public boolean existSupplierProductsForSupplierModel(long smID) throws ServerArchipelException {
		return pdAggSupplierProduct.existSupplierProductsForSupplierModel(smID);
	}

	@Override
	public boolean existsActiveSuppProdWithModificationsForSupplier(long currenSupplierId) throws ServerArchipelException {
		return pdAggSupplierProduct.existsActiveSuppProdWithModificationsForSupplier(currenSupplierId);
	}

	@Override
	public boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException {
		return pdAggSupplierProduct.hasPriceTermsLinkedToSupplierProductSizes(supplierProductID);
	}

	/** @return true when a supplier product of the model has price terms of its own */
	@Override
	public boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException {
		return exists("select 1 from AGGSUPPLIERPRICETERMS APT, AGGSUPPLIERPRODUCT AP where AP.SUPPLIERMODEL_ID = ? "
				+ "and APT.AGGSUPPLIERPRODUCT_ID = AP.AGGSUPPLIERPRODUCT_ID", Long.valueOf(supplierModelID));
	}

	@Override
	public ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdAggSupplierProduct.getAggSupplierProductCollectionForPurchaseOrderLine(sc);
	}

	@Override
	public ArrayList getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria sc) throws ServerArchipelException {
		return pdAggSupplierProductSize.getAggSupplierProductSizeCollectionForPurchaseOrderLine(sc);
	}

	@Override
	public List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID, long laundryProductID,
			long laundrySizeID) throws ServerArchipelException {
		return pdAggSupplierProductSize.getAggSupplierProductSizesForManualPREQ(aggSupplierProductID, laundryProductID, laundrySizeID);
	}

	@Override
	public ArrayList getAllAggSupplierProductSizes(SelectionCriteria sc) throws ServerArchipelException {
		return pdAggSupplierProductSize.getAllAggSupplierProductSizes(sc);
	}

	@Override
	public ArrayList getAllAggSupplierProductsForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return pdAggSupplierProduct.getCollection(sc);
	}

	@Override
	public ArrayList getAllSupplierModelsForSearchFieldTable(SelectionCriteria sc) throws ServerArchipelException {
		// with the supplier's number and name, which the search table shows
		return genericDynamicGetAll(sc, SupplierModel.class);
	}

	@Override
	public Collection getSupplierModelListsDynamic(SelectionCriteria conditions) throws ServerArchipelException {
		return genericDynamicGetAll(conditions, SupplierModel.class);
	}

	@Override
	public java.util.Collection getDetailsProductsPerSupplier(SelectionCriteria extraSC) throws ServerArchipelException {
		return pdSupplierProduct.dynamicGetCollection(extraSC);
	}

	@Override
	public SupplierProduct getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, long id)
			throws ServerArchipelException {
		return (SupplierProduct) pdSupplierProduct.getSupplierProductAndPriceForDate(supplierID, productID, sizeID, toDate(id));
	}

	@Override
	public ArrayList getSuppliersFromProductSupplier(Object value) throws ServerArchipelException {
		return pdSupplierProduct.getSuppliersFromProductSupplier((SelectionCriteria) value);
	}

	/** Takes the size of the laundry product away from the supplier product. */
	@Override
	@AbsTransactional(doCommit = true)
	public void disconnectLaundryPSFromSupplierPS(long productID, long productSizeID, long supplierProductID)
			throws ServerArchipelException {
		execute("delete from PRODUCTSIZEPERSUPPRODUCT where SUPPLIERPRODUCT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				Long.valueOf(supplierProductID), Long.valueOf(productID), Long.valueOf(productSizeID));
	}

	// ---------------------------------------------------------------- subcontractors and treatments

	/** @return the subcontractors that treat for the plant of the session's business unit */
	@Override
	public List<Subcontractor> getAllSubcontractorsForCurrentPlant() throws ServerArchipelException {
		List<Subcontractor> result = new ArrayList<Subcontractor>();
		for (Long id : queryIDs("select distinct TPS.SUBCONTRACTOR_ID from TREATMENTSPERSUBCONTRACTOR TPS where TPS.PLANT_ID = ?",
				Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getID())))
			result.add(genericLoadInfo(id.longValue(), Subcontractor.class));
		return result;
	}

	/** @return the subcontractor's treatments, each with its treatment type's code and description */
	@Override
	public List<TreatmentsPerSubcontractor> getAllTreatmentsTypePerSubcontractor(long subcontractorID) throws ServerArchipelException {
		List<TreatmentsPerSubcontractor> treatments = pdTreatmentsPerSubcontractor.loadAll(subcontractorID);
		for (TreatmentsPerSubcontractor treatment : treatments)
			treatment.setTreatmentType(genericLoadInfo(treatment.getTreatmentType().getID(), TreatmentType.class));
		return treatments;
	}

	@Override
	public ArrayList getDefaultTaxGroups() throws ServerArchipelException {
		return pdTaxGroup.loadDefaultTaxGroups();
	}

	@Override
	public Collection getAllTreatmentTypesForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return pdTreatmentType.getCollection(sc);
	}

	/**
	 * Stores the treatment types per business unit with the sequence numbers that the grid's moves
	 * gave them: the stored lines get their sequence and default flag, the new ones are created.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateAllTreatmentTypesPerBU(ArrayList all) throws ServerArchipelException {
		for (Object o : all) {
			TreatmentTypePerBU ttpb = (TreatmentTypePerBU) o;
			String registerByDefault = ttpb.isRegisterByDefault() ? "Y" : "N";
			if (ttpb.getID() > 0) {
				execute("update TREATMENTTYPEPERBU set SEQUENCENUMBER = ?, REGISTERBYDEFAULT = ? where TREATMENTTYPEPERBU_ID = ?",
						Short.valueOf(ttpb.getSequenceNumber()), registerByDefault, Long.valueOf(ttpb.getID()));
				continue;
			}
			BusinessUnit bu = ttpb.getBusinessUnit() != null ? ttpb.getBusinessUnit() : getSession().getCurrentBusinessUnit();
			ttpb.setID(pdTreatmentType.getSequenceNextVal("SEQ_TREATMENTTYPEPERBU"));
			execute("insert into TREATMENTTYPEPERBU (TREATMENTTYPEPERBU_ID, SEQUENCENUMBER, BUSINESSUNIT_ID, REGISTERBYDEFAULT, TREATMENTTYPE_ID) "
					+ "values (?, ?, ?, ?, ?)", Long.valueOf(ttpb.getID()), Short.valueOf(ttpb.getSequenceNumber()), Long.valueOf(bu.getID()),
					registerByDefault, Long.valueOf(ttpb.getTreatmentType().getID()));
		}
	}

	@Override
	public long countQualityTestTypesPerBU(long id) throws ServerArchipelException {
		return queryIDs("select QTTB.BUSINESSUNIT_ID from QUALITYTESTTYPEPERBU QTTB where QTTB.QUALITYTESTTYPE_ID = ?", Long.valueOf(id)).size();
	}

	/** @return the quality test types of the business unit */
	@Override
	public ArrayList loadAllQualityTestTypesPerBU(long businessUnit_ID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (Long id : queryIDs("select QTTB.QUALITYTESTTYPE_ID from QUALITYTESTTYPEPERBU QTTB where QTTB.BUSINESSUNIT_ID = ? "
				+ "order by QTTB.SEQUENCENUMBER", Long.valueOf(businessUnit_ID)))
			result.add(genericLoadInfo(id.longValue(), QualityTestType.class));
		return result;
	}

	// ---------------------------------------------------------------- colours, weighing categories, MRP codes

	@Override
	public ArrayList<Color> getAllColorsForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return pdColor.getCollection(sc);
	}

	@Override
	public List<WeighingCategory> getAllWeighingCategoriesForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return pdWeighingCategory.getCollection(sc);
	}

	@Override
	public ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, WeighingCategoryLink.class);
	}

	@Override
	public ArrayList getAllMRPCodes(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, MRPCode.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteMRPCode(long id) throws ServerArchipelException {
		genericDelete(id, MRPCode.class);
	}

	/** @return true when a product (an active one with flag) has the MRP code */
	@Override
	public boolean existsProductsHavingThisMRPCode(long id, boolean flag) throws ServerArchipelException {
		return exists("select P.PRODUCT_ID from PRODUCT P where P.MRPCODE_ID = ?" + (flag ? " and P.ACTIVE = 'Y'" : ""), Long.valueOf(id));
	}

	// ---------------------------------------------------------------- modifications, grades, out of service

	@Override
	public ArrayList getAllModificationGroupsForProduct(long productID, boolean flag) throws ServerArchipelException {
		return pdProduct.loadAllModificationGroups(productID);
	}

	@Override
	public ArrayList getAllModificationsPerGroup(long modificationGroupID) throws ServerArchipelException {
		return genericLoad(modificationGroupID, ModificationGroup.class).getModifications();
	}

	@Override
	public Collection getModificationsByRepairType(long repairTypeID) throws ServerArchipelException {
		return pdModification.getModificationsByRepairType(repairTypeID);
	}

	@Override
	public ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr, boolean onlyWEB, int uniqueItemID)
			throws ServerArchipelException {
		return pdModification.getModificationsOfProduct(productID, productModificationSeqNr, onlyWEB, uniqueItemID);
	}

	@Override
	public boolean canChangeStockWithStandardSizeFlag(long id, boolean oldFlag) throws ServerArchipelException {
		return pdModification.canChangeStockWithStandardSizeFlag(id, oldFlag);
	}

	/** @return the default quality grade, which sales take when no other is given */
	@Override
	public QualityGrade getGetDefaultSalesGrade(long productID) throws ServerArchipelException {
		long id = queryLong("select QG.QUALITYGRADE_ID from QUALITYGRADE QG where QG.DEFAULTQUALITYGRADE = 'Y' order by QG.PRIORITY");
		return id < 0 ? null : genericLoadInfo(id, QualityGrade.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateAllOutOfServiceProduct(ArrayList oosList) throws ServerArchipelException {
		for (Object o : oosList) {
			OutOfServiceProduct oos = (OutOfServiceProduct) o;
			if (oos.getID() > 0)
				pdOutOfServiceProduct.store(oos);
			else
				pdOutOfServiceProduct.create(oos);
		}
	}

	// ---------------------------------------------------------------- fabric charges

	/** @return the fabric charges of the unique item (rag: of the ragged item), each with the fabric, charge and date */
	@Override
	public List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long poID, boolean rag) throws ServerArchipelException {
		List<UniqueItemFabricCharge> result = new ArrayList<UniqueItemFabricCharge>();
		short sequence = 1;
		for (Long id : queryIDs("select UIFC.FABRICCHARGE_ID from UNIQUEITEMFABRICCHARGE UIFC, UNIQUEITEM_LINK UIL "
				+ "where UIFC.UNIQUEITEM_LINK_ID = UIL.UNIQUEITEM_LINK_ID and UIL." + (rag ? "RAGGEDITEM_ID" : "UNIQUEITEM_ID")
				+ " = ? order by UIFC.TIMESTAMP", Long.valueOf(poID))) {
			FabricCharge fc = new FabricCharge(id.longValue());
			pdFabricCharge.loadInfo(fc);
			UniqueItemFabricCharge uifc = new UniqueItemFabricCharge(-1L);
			uifc.setFabric(fc.getFabric());
			uifc.setCharge(fc.getCharge());
			uifc.setChargeDate(fc.getChargeDate());
			uifc.setSequenceNumber(sequence++);
			result.add(uifc);
		}
		return result;
	}

	@Override
	public boolean isFabricChargeUsedOnUniqueItem(long id) throws ServerArchipelException {
		return exists("select 1 from UNIQUEITEMFABRICCHARGE UIFC where UIFC.FABRICCHARGE_ID = ?", Long.valueOf(id));
	}

	// ---------------------------------------------------------------- processes: conversion, import, export

	/** the tables whose lines a product conversion moves from one product size to another */
	private static final String[] CONVERTED_TABLES = { "PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERDISTRIBPOINT", "WEARERINVENTORY",
			"STOCKDEFINITIONPERITEM", "UNIQUEITEM" };
	/** the price lists that a product conversion moves too when asked */
	private static final String[] CONVERTED_PRICE_TABLES = { "CUSTOMERSALESPRICE", "CUSTOMERREPLACEMENTPRICE", "GENERALWASHPRICE",
			"GENERALRENTPRICE", "GENERALSALESPRICE", "GENERALREPLACEMENTPRICE" };

	/**
	 * Moves the lines of the product in the size to the other product and size (the unique items
	 * only those of the plant's business units), with the price lists when asked; a test run counts
	 * them only. @return the log of what was (or would be) converted
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public File convertProduct(CallbackObject callbackObject, long fromProductID, long intoProductID, long fromSizeID,
			long intoSizeID, long plantID, boolean includePriceLists, boolean testRun) throws ServerArchipelException {
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(callbackObject);
		pl.startProcess();
		ArrayList<String> tables = new ArrayList<String>(java.util.Arrays.asList(CONVERTED_TABLES));
		if (includePriceLists)
			tables.addAll(java.util.Arrays.asList(CONVERTED_PRICE_TABLES));
		try {
			File log = File.createTempFile("ConvertProduct", ".txt");
			try (PrintWriter out = new PrintWriter(new FileWriter(log))) {
				out.println((testRun ? "Test run: " : "") + "product " + fromProductID + " size " + fromSizeID + " into product "
						+ intoProductID + " size " + intoSizeID);
				for (String table : tables) {
					String where = " where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?" + ("UNIQUEITEM".equals(table)
							? " and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)" : "");
					Object[] whereParams = "UNIQUEITEM".equals(table)
							? new Object[] { Long.valueOf(fromProductID), Long.valueOf(fromSizeID), Long.valueOf(plantID) }
							: new Object[] { Long.valueOf(fromProductID), Long.valueOf(fromSizeID) };
					long count;
					if (testRun)
						count = queryLong("select count(*) from " + table + where, whereParams);
					else {
						Object[] params = new Object[whereParams.length + 2];
						params[0] = Long.valueOf(intoProductID);
						params[1] = Long.valueOf(intoSizeID);
						System.arraycopy(whereParams, 0, params, 2, whereParams.length);
						count = execute("update " + table + " set PRODUCT_ID = ?, SIZEDEFINITION_ID = ?" + where, params);
					}
					out.println(table + ": " + count);
					pl.setMessage(table + ": " + count);
				}
			}
			return log;
		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			pl.endProcess();
		}
	}

	/**
	 * Gives the unique items of each old product, size and finishing method of the conversion table
	 * the new ones that the table names.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void convertOldProductsToNewProducts(CallbackObject callbackObject) throws ServerArchipelException {
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(callbackObject);
		pl.startProcess();
		try {
			ArrayList<Object[]> rows = queryRows("select OLDPRODUCT_ID, OLDSIZEDEFINITION_ID, OLDFINISHINGMETHOD_ID, NEWPRODUCT_ID, "
					+ "NEWSIZEDEFINITION_ID, NEWFINISHINGMETHOD_ID from OLDITEMTONEWITEM");
			pl.setNoOfUnitsBar(rows.size());
			for (Object[] row : rows) {
				int count = execute("update UNIQUEITEM set PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ? "
						+ "where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?", row[3], row[4], row[5], row[0],
						row[1], row[2]);
				pl.setMessage(row[0] + "/" + row[1] + "/" + row[2] + " -> " + row[3] + "/" + row[4] + "/" + row[5] + ": " + count);
				pl.incrementBar();
			}
		} finally {
			pl.endProcess();
		}
	}

	/** @return the export folder that the plant of the session's business unit names in the setting */
	private String getFolder(String settingName) throws ServerArchipelException {
		String folder = obvatia.bl.session.AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
				settingName);
		if (folder == null || folder.trim().isEmpty())
			throw new ServerArchipelException(settingName);
		obvatia.util.HelperTools.makeFolder(folder);
		return folder;
	}

	/** Writes the active product sizes (code;size;description) for the Kardex shuttle or the LeanLift store. */
	@Override
	public void exportProductsToLeanLift(boolean hasKARDEXSHUTTLE) throws ServerArchipelException {
		File file = new File(getFolder("EXPDIRSTOCKHANDLING"), hasKARDEXSHUTTLE ? "SHUTTLE_ARTICLE.EXP" : "LEANLIFT_ARTICLE.EXP");
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			for (Object[] row : queryRows("select P.PRODUCT_ID, P.CODE, SD.CODE from PRODUCT P, PRODUCTSIZE PS, SIZEDEFINITION SD "
					+ "where P.ACTIVE = 'Y' and PS.PRODUCT_ID = P.PRODUCT_ID and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
					+ "order by P.CODE, PS.SEQUENCENUMBER")) {
				String description = pdProduct.getDescription(((Number) row[0]).longValue(), getLanguageID());
				out.print(row[1] + ";" + row[2] + ";" + (description == null ? "" : description) + "\r\n");
			}
		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Writes the delivery variations of the period per week, product group, product and size
	 * (product group and product codes within the ranges; an empty bound is open).
	 */
	@Override
	public void exportWeeklyVariations(CallbackObject callbackObject, long id, long id2, String minProductGroup,
			String maxProductGroup, String minProduct, String maxProduct) throws ServerArchipelException {
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(callbackObject);
		pl.startProcess();
		List<Object> params = new ArrayList<Object>();
		params.add(toDate(id));
		params.add(toDate(id2));
		StringBuilder sql = new StringBuilder("select TO_CHAR(DV.DELIVERYDATE, 'IYYY-IW'), PG.CODE, P.CODE, SD.CODE, sum(DV.AMOUNT) "
				+ "from DELIVERYVARIATIONS DV, PRODUCT P, PRODUCTGROUP PG, SIZEDEFINITION SD where DV.DELIVERYDATE >= ? "
				+ "and DV.DELIVERYDATE <= ? and DV.PRODUCT_ID = P.PRODUCT_ID and P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID "
				+ "and DV.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID");
		range(sql, params, "PG.CODE", minProductGroup, maxProductGroup);
		range(sql, params, "P.CODE", minProduct, maxProduct);
		sql.append(" group by TO_CHAR(DV.DELIVERYDATE, 'IYYY-IW'), PG.CODE, P.CODE, SD.CODE order by 1, 2, 3, 4");
		File file = new File(getFolder("EXPDIRWEEKLYVARIATIONS"), "WEEKLYVARIATIONS.CSV");
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			for (Object[] row : queryRows(sql.toString(), params.toArray()))
				out.print(row[0] + ";" + row[1] + ";" + row[2] + ";" + row[3] + ";" + row[4] + "\r\n");
			pl.setMessage(file.getPath());
		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			pl.endProcess();
		}
	}

	private static void range(StringBuilder sql, List<Object> params, String column, String min, String max) {
		if (min != null && !min.trim().isEmpty()) {
			sql.append(" and ").append(column).append(" >= ?");
			params.add(min.trim());
		}
		if (max != null && !max.trim().isEmpty()) {
			sql.append(" and ").append(column).append(" <= ?");
			params.add(max.trim());
		}
	}

	/**
	 * Reads the product assignments of the import folder (IMPDIRPWBASSIGN, file PWBIMP.CSV: client
	 * number;product code per line) and gives each client's residential items without product the
	 * product; lines that cannot be read go to PWBIMP.ERR. A test run only checks the lines.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void importProductAssign(CallbackObject callbackObject, boolean testRun) throws ServerArchipelException {
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(callbackObject);
		pl.startProcess();
		String folder = obvatia.bl.session.AppServer.getStringSettingValue("IMPDIRPWBASSIGN");
		try (PrintWriter err = new PrintWriter(new FileWriter(new File(folder, "PWBIMP.ERR")))) {
			List<String> lines = java.nio.file.Files.readAllLines(new File(folder, "PWBIMP.CSV").toPath());
			int lineNr = 0;
			for (String line : lines) {
				lineNr++;
				String[] fields = line.split(";");
				long productID = fields.length < 2 ? -1L
						: queryLong("select P.PRODUCT_ID from PRODUCT P where P.CODE = ?", fields[1].trim());
				long clientID = fields.length < 2 ? -1L
						: queryLong("select C.CLIENT_ID from CLIENT C where C.CLIENTNUMBER = ?", fields[0].trim());
				if (productID < 0 || clientID < 0) {
					err.println(lineNr + ": " + line);
					continue;
				}
				if (!testRun)
					execute("update UNIQUERESIDENTIALITEMPRODUCT set PRODUCT_ID = ? where PRODUCT_ID is null and UNIQUERESIDENTIALITEM_ID in "
							+ "(select URI.UNIQUERESIDENTIALITEM_ID from UNIQUERESIDENTIALITEM URI where URI.CLIENT_ID = ?)",
							Long.valueOf(productID), Long.valueOf(clientID));
				pl.incrementBar();
			}
		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			pl.endProcess();
		}
	}

	/**
	 * Imports the supplier's catalogue lines (supplier product code;supplier size code;description;
	 * product code;size code;price) as supplier products of the product sizes, with the price from
	 * the start date (id). Only the standard format (2) is read; the others are refused.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void importSupplierCatalog(CallbackObject callbackObject, long supplierID, int importFormat, String fileName, long id,
			ArrayList<String> linesFile) throws ServerArchipelException {
		if (importFormat != 2)
			throw new ServerArchipelException("Import format " + importFormat + " of " + fileName);
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(callbackObject);
		pl.startProcess();
		try {
			pl.setNoOfUnitsBar(linesFile.size());
			for (String line : linesFile) {
				pl.incrementBar();
				String[] f = line.split(";");
				long productID = f.length < 6 ? -1L : queryLong("select P.PRODUCT_ID from PRODUCT P where P.CODE = ?", f[3].trim());
				long sizeID = f.length < 6 ? -1L : queryLong("select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.CODE = ?", f[4].trim());
				if (productID < 0 || sizeID < 0) {
					pl.setWarningMessage(line);
					continue;
				}
				Double price;
				try {
					price = Double.valueOf(f[5].trim().replace(',', '.'));
				} catch (NumberFormatException ex) {
					pl.setWarningMessage(line);
					continue;
				}
				long spID = queryLong("select SP.SUPPLIERPRODUCT_ID from SUPPLIERPRODUCT SP where SP.SUPPLIER_ID = ? and SP.PRODUCT_ID = ? "
						+ "and SP.SIZEDEFINITION_ID = ?", Long.valueOf(supplierID), Long.valueOf(productID), Long.valueOf(sizeID));
				if (spID < 0) {
					spID = pdSupplierProduct.getSequenceNextVal("SEQ_SUPPLIERPRODUCT");
					execute("insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE, "
							+ "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE, SUPPLIERPRODUCTDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values "
							+ "(?, ?, ?, ?, 1, ?, ?, ?, ?, SYSDATE)", Long.valueOf(spID), Long.valueOf(supplierID), Long.valueOf(productID),
							Long.valueOf(sizeID), f[0].trim(), f[1].trim(), f[2].trim(), Long.valueOf(getSession().getSysUserProfile().getID()));
				}
				execute("insert into SUPPLIERPRODUCTPRICE (SUPPLIERPRODUCTPRICE_ID, SUPPLIERPRODUCT_ID, STARTDATE, PURCHASEPRICE, SYSTEMUSER_ID, "
						+ "TIMESTAMP) values (?, ?, ?, ?, ?, SYSDATE)", Long.valueOf(pdSupplierProduct.getSequenceNextVal("SEQ_SUPPLIERPRODUCTPRICE")),
						Long.valueOf(spID), toDate(id), price,
						Long.valueOf(getSession().getSysUserProfile().getID()));
			}
		} finally {
			pl.endProcess();
		}
	}

	@Override
	public ArrayList<obvatia.dto.product.DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID,
			long sizeDefinitionID, Date referenceDate, boolean checkDate, boolean forExternalSuppliers)
			throws ServerArchipelException {
		return pdAggSupplierProduct.getAllAggSupplierProductsForProductSize(productID, sizeDefinitionID,
				referenceDate == null ? null : new java.sql.Date(referenceDate.getTime()),
				checkDate, forExternalSuppliers);
	}
}
