/*
 * Reads and writes the PRODUCTSIZE table, where each row ties a product to one size definition and
 * is keyed by the pair (product_id, sizedefinition_id). The constructor hands insert, update and
 * delete SQL to the PDPOSequence base; the overridden create, store and remove methods fill those
 * statements in placeholder order, and the
 * actionsBeforeRemove/actionsAfterCreate/actionsAfterStore hooks keep the supplier-product links
 * and sort addresses in step. The AMTSORT and CENTRALSTOCK module checks and the
 * ALLOWALTERNATIVESIZES setting change both the columns of the main loadAll query and the order in
 * which its result columns are read. Every method takes its connection from
 * Transaction.getConnection(), closes its statements in a finally block and reports errors through
 * ExceptionHandlerServer. Many lookups fall back to null, 0, -1 or false when no row matches or an
 * error is only logged.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.ProvisionGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeGroupingCode;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDSortAddressProductSize;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for ProductSize objects; the base class is typed on ProductSize, so the
 * overridden hooks receive ProductSize directly.
 */
@Repository
public class PDProductSize extends PDPOSequence<ProductSize> implements IPDProductSize {

	/**
	 * Used only by actionsAfterCreate to write the size's sort address when the AMTSORT module is
	 * present.
	 */
	private PDSortAddressProductSize pdSortAddressProductSize;
	/**
	 * Used only by actionsAfterCreate to link the size to the supplier products held in
	 * ProductSize.getAllSuppliers().
	 */
	private IPDProductSizePerSupProduct pdProductSizePerSupProduct;


	public PDProductSize() {
		// The insert takes 18 placeholders in column order, from product_id and sizedefinition_id
		// through sizebillinggroup_id, and create binds them in exactly that order. The update
		// sets 16 columns and puts the two keys last, which is the order store follows. The delete
		// is keyed by the same (product, size definition) pair that remove binds as parameters 1
		// and 2.
		super(
			"insert into PRODUCTSIZE  " + 
			"(product_id, sizedefinition_id, sequencenumber, specialsize, packingamount,  " +
			" theoreticalweight, provisiongroup_id " +
			" , LegacyCode, squaremeters, systemuser_id, timestamp, defaultstockroom_id, " +
			"fixedstockroom, standardlength, maxcartqty, executedby, active, sizebillinggroup_id) " +
			" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
			"update PRODUCTSIZE " + 
			"set sequencenumber = ?, specialsize = ?, packingamount = ?,  " +
			"theoreticalweight = ?, provisiongroup_id = ? " +
			", LegacyCode = ?, squaremeters = ?, systemuser_id = ?, timestamp = ?, defaultstockroom_id = ?, fixedstockroom = ?, standardlength = ?,  maxcartqty = ?, executedby = ?, active = ?, sizebillinggroup_id = ? " +
			"  where product_id = ? and sizedefinition_id = ?",
			"delete from PRODUCTSIZE" +
			" where product_id = ?" +
			" and sizedefinition_id = ?");

		// Plain load of every column for one product, ordered by sequence number so sizes come
		// back in display order.
		LOAD = "select product_id, " +
			"sizedefinition_id, " +
			"sequencenumber, " +
			"specialsize, " +
			"packingamount, " + 
			"theoreticalweight, " +
			"provisiongroup_id, " +
			"LegacyCode, " +
			"squaremeters, " +
			"systemuser_id, " +
			"timestamp, " +
			"defaultstockroom_id, " +
			"fixedstockroom, " + 
			"standardlength,  " + 
			"maxcartqty, " + 
			"executedby, " +
			"active, " +
			"sizebillinggroup_id " + 
			" " +
			" from productsize where product_id = ? order by sequencenumber";
		
		// Deletes every size row of one product at once; its only parameter is the product id.
		REMOVE_ALL = "delete from PRODUCTSIZE where product_id = ?";
	} 

	
	/**
	 * Check if AMTSORT module is available
	 */
	protected boolean hasAMTSORT() throws ServerArchipelException {
		// A NullPointerException while reaching the application server is logged and treated as
		// the module being absent, so queries fall back to the shape used without AMTSORT.
		try {
			AppServer as = AppServer.getInstance();
			return as.hasModule("AMTSORT");	
		}
		catch(NullPointerException npe) {
			ExceptionHandlerServer.handleWithLogOnly(npe, "");
			return false;
		}
	}
	
	@Override
	public ArrayList<ProductSize> getSizesAvailableForProductsPerSupplier(long productID, long supplierProductID, long supplierID, boolean shouldCheckAlsoAlreadyUsedSizeDef) throws ServerArchipelException {
		// Passes the caller's flag through, so the sizes already linked to the supplier are
		// excluded only when that flag is true and supplierID is positive; the size star is kept
		// and no price-list filter applies.
		return loadAll(productID, supplierProductID, supplierID, false, false, false, -1, -1, shouldCheckAlsoAlreadyUsedSizeDef);		
	}

	@Override
	public ArrayList<ProductSize> getSizesNotDefinedForSupplier(long productID, long supplierProductID, long supplierID) throws ServerArchipelException {
		// Resolves through the six-argument overload to the full loadAll with
		// shouldCheckAlsoAlreadyUsedSizeDef true, so for a positive supplierID the sizes already
		// linked to that supplier (and to supplierProductID when it is positive) are left out.
		return loadAll(productID, supplierProductID, supplierID, false, false, false);		
	}

	@Override
	public ArrayList<ProductSize> loadAll(long productID) throws ServerArchipelException {
		// Supplier ids of -1 turn off the supplier exclusion, and customer ids of -1 turn off the
		// price-list filter, so every size of the product is returned in sequence order.
		return loadAll(productID, -1, -1, false, false, false, -1, -1);
	}

	@Override
	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord) throws ServerArchipelException{
		return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, false, -1, -1);
	}
	
	@Override
	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts) throws ServerArchipelException{
		return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, loadPartiallySupplierProducts, -1, -1);
	}

	@Override
	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID) throws ServerArchipelException {
		// Every shorter overload ends here, and this one always turns on the check for sizes
		// already used by the supplier; that check only takes effect when supplierID is positive.
		return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, loadPartiallySupplierProducts, filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID, true);
	}
	
	@Override
	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID, boolean shouldCheckAlsoAlreadyUsedSizeDef) throws ServerArchipelException {
		// Marker text shown instead of a supplier product code when more than one supplier product
		// is linked to the same size, e.g. "<Multiple>" when the bundle entry reads Multiple.
		String multiple = "<" + getResourceBundle().getString("Multiple") + ">";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement stmtSP = null;
		ResultSet rsSP = null;
		// Today's date is bound into each of the three price-list branches, which keep only price
		// lists whose dateinactive is still after today.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// Each flag is read once per call, because it decides both which columns the SQL selects
		// and how many columns the read loop consumes; if the two disagreed, every later column
		// would be read at the wrong index.
		boolean hasModuleAMTSORT = hasAMTSORT();
		boolean hasCENTRALSTOCK = hasCENTRALSTOCK();
		boolean ssALLOWALTERNATIVESIZES = ssALLOWALTERNATIVESIZES();

		try {
			// The supplier-product lookup is prepared once here and run again for every size row
			// inside the loop, bound to the product and that row's size definition.
			if (loadPartiallySupplierProducts) {
				String loadSupplierProductSql = 
						"SELECT SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE, " +
						"SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION, " +
						"SUPPLIERPRODUCT.SUPPLIERSIZECODE ," +
						"SUPPLIER.SUPPLIER_ID, " +
						"SUPPLIER.DATEACTIVE, " +
						"SUPPLIER.DATEINACTIVE " +

						"from SUPPLIERPRODUCT, PRODUCTSIZEPERSUPPRODUCT, SUPPLIER " +

						"where SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID  " +
						"and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = ?  " +
						"and PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID = ?  " +
						"and SUPPLIER.SUPPLIER_ID = SUPPLIERPRODUCT.SUPPLIER_ID ";

				stmtSP = con.prepareStatement(loadSupplierProductSql);
			}

			// Column order is fixed: size-row fields, provision group code, size-definition
			// fields, then the optional sort address, stockroom columns and grouping-code columns,
			// with STANDARDLENGTH always last. The description sub-select holds the first
			// placeholder, so the session language is bound first. Left outer joins keep sizes
			// that have no sort address, provision group or grouping code. The stockroom is
			// returned as one "code<*>name" string that the loop splits.
			String sqlStatement = "select PS.SIZEDEFINITION_ID, " +
					"PS.SEQUENCENUMBER, " +
					"PS.SPECIALSIZE, " +
					"PS.PACKINGAMOUNT, " +
					"PS.THEORETICALWEIGHT, " +
					"PS.PROVISIONGROUP_ID, " +
					"PG.CODE, " +
					"PS.LegacyCode, " +
					"PS.SQUAREMETERS, " +
					"PS.MAXCARTQTY, " +
					"PS.EXECUTEDBY, " +
					"PS.ACTIVE, " +
					"PS.SIZEBILLINGGROUP_ID, " +
					"PS.SYSTEMUSER_ID, " +
					"PS.TIMESTAMP, " +
					"SDEF.CODE, " +
					PDPOSequence.getCFsDescriptionSubSelect("PS.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
					"SDEF.UNFINISHEDLENGTH, " +
					"SDEF.LEGACYSIZECODE, " +
					"SDEF.WIDTH, " +
					"SDEF.LENGTH, " +
					"SDEF.USEDFOREMBLEM " + (hasModuleAMTSORT ? ", SAPS.SORTADDRESS " : "") +
					(hasCENTRALSTOCK ? " , PS.FIXEDSTOCKROOM, PS.DEFAULTSTOCKROOM_ID, " +
							"(SELECT S.CODE || '<*>' || S.NAME  FROM STOCKROOM S WHERE S.STOCKROOM_ID = PS.DEFAULTSTOCKROOM_ID) " : "") + 
					(ssALLOWALTERNATIVESIZES ? ", SGC.SIZEGROUPINGCODE_ID, SGC.CODE, SGC.DESCRIPTION, P.ALTERNATIVESIZERESERVATION " : "") +
					", PS.STANDARDLENGTH " + 
					"from PRODUCTSIZE PS " +
					(hasModuleAMTSORT ? "left outer join SORTADDRESSPERPRODUCTSIZE SAPS on " +
							" PS.PRODUCT_ID = SAPS.PRODUCT_ID AND PS.SIZEDEFINITION_ID = SAPS.SIZEDEFINITION_ID " +
							" and SAPS.PLANT_ID = ? " : "") + "left outer join PROVISIONGROUP PG on PS.PROVISIONGROUP_ID = PG.PROVISIONGROUP_ID, SIZEDEFINITION SDEF  " +
							(ssALLOWALTERNATIVESIZES ? " left outer join SIZEGROUPINGCODE SGC" +
									" on SDEF.SIZEGROUPINGCODE_ID = SGC.SIZEGROUPINGCODE_ID, PRODUCT P " : "") +
									"where PS.PRODUCT_ID = ? and " +
									(ssALLOWALTERNATIVESIZES ? " PS.PRODUCT_ID = P.PRODUCT_ID and " : "") + 
									"PS.SIZEDEFINITION_ID = SDEF.SIZEDEFINITION_ID ";

			// exclude the sizes already linked to the supplier (and supplier product)
			if(supplierID > 0 && shouldCheckAlsoAlreadyUsedSizeDef){
				// Drops sizes that already have a PRODUCTSIZEPERSUPPRODUCT link to any supplier
				// product of this supplier for the same product; this adds two placeholders,
				// supplier and product.
				sqlStatement += " and not exists (select PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID " +
						"from PRODUCTSIZEPERSUPPRODUCT, SUPPLIERPRODUCT " + 
						"where PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID and " +
						" SUPPLIERPRODUCT.SUPPLIER_ID = ? and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = ? and " +
						" PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID ";
				// With a positive supplierProductID, only links to that one supplier product
				// count, so sizes linked to the supplier's other products stay in the result.
				if(supplierProductID > 0){
					sqlStatement += "   and SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = ? ";
				}
				sqlStatement +=" ) ";
			}
			if(excludeSizeStar){
				// Removes the size whose definition code is '*', called the size star elsewhere in
				// this class.
				sqlStatement += " and  SDEF.CODE <> '*' ";
			}

			if(filterForPriceListPerCustomer_CustomerID > -1) {
				// Keeps a size only if some active general price list of the customer, not yet
				// inactive today, has a wash, rent or sales price for this product and size. The
				// finishing-method condition is added only to the wash and rent branches, so a
				// sales price matches regardless of finishing method. Each branch contributes its
				// own date and customer placeholders.
				sqlStatement += " and exists (select 1\n" +
						"              from pricelistpercustomer plc, generalpricelist gp, generalwashprice w\n" + 
						"              where plc.generalpricelist_id = gp.generalpricelist_id and\n" +
						"                    gp.generalpricelist_id = w.generalpricelist_id and\n" + 
						"                    gp.active = 'Y' and \n" +
						"                    ? < plc.dateinactive and\n" + 
						"                    plc.customer_id = ? and\n" +
						"                    w.product_id = PS.PRODUCT_ID and \n" + 
						"                     w.sizedefinition_id = ps.sizedefinition_id " +
						(filterForPriceListPerCustomer_FinMethodID > -1? " and w.finishingmethod_id = ? " : "") +
						"             union all\n" + 
						"             select 1\n" + 
						"              from pricelistpercustomer plc, generalpricelist gp, generalrentprice r\n" +
						"              where plc.generalpricelist_id = gp.generalpricelist_id and\n" + 
						"                    gp.generalpricelist_id = r.generalpricelist_id and\n" + 
						"                    gp.active = 'Y' and \n" +
						"                    ? < plc.dateinactive and\n" + 
						"                    plc.customer_id = ? and\n" +
						"                    r.product_id = PS.PRODUCT_ID and \n" + 
						"                    r.sizedefinition_id = ps.sizedefinition_id " +
						(filterForPriceListPerCustomer_FinMethodID > -1? " and r.finishingmethod_id = ? " : "") +
						"             union all\n" + 
						"             select 1\n" + 
						"              from pricelistpercustomer plc, generalpricelist gp, generalsalesprice s\n" +
						"              where plc.generalpricelist_id = gp.generalpricelist_id and\n" +
						"                    gp.generalpricelist_id = s.generalpricelist_id and\n" +
						"                    gp.active = 'Y' and \n" +
						"                    ? < plc.dateinactive and\n" + 
						"                    plc.customer_id = ? and\n" + 
						"                    s.product_id = PS.PRODUCT_ID and\n " +
						"                     s.sizedefinition_id = ps.sizedefinition_id  ) ";
			}

			sqlStatement += " order by SEQUENCENUMBER";

			stmt = con.prepareStatement(sqlStatement);

			// Binding order must follow placeholder order exactly: language, plant (AMTSORT only),
			// product, then supplier/product/supplierProduct for the exclusion, then
			// date/customer(/finishing method) for each price branch. Example with AMTSORT on,
			// supplier 5, supplierProductID 0, customer 7 and finishing method 3: 1 language, 2
			// plant, 3 product, 4 supplier, 5 product, 6 date, 7 customer, 8 method, 9 date, 10
			// customer, 11 method, 12 date, 13 customer.
			int idx = 1;
			stmt.setLong(idx++, (getSession().getCurrentLanguage().getID()));
			if (hasModuleAMTSORT) {
				stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID()); 
			}
			stmt.setLong(idx++, productID);
			if(supplierID > 0 && shouldCheckAlsoAlreadyUsedSizeDef){
				stmt.setLong(idx++, supplierID);
				stmt.setLong(idx++, productID);
				if(supplierProductID > 0){
					stmt.setLong(idx++, supplierProductID);
				}
			}
			if(filterForPriceListPerCustomer_CustomerID > -1){
				stmt.setDate(idx++, today);
				stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
				if(filterForPriceListPerCustomer_FinMethodID > -1){
					stmt.setLong(idx++, filterForPriceListPerCustomer_FinMethodID);
				}
				stmt.setDate(idx++, today);				
				stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);				
				if(filterForPriceListPerCustomer_FinMethodID > -1){
					stmt.setLong(idx++, filterForPriceListPerCustomer_FinMethodID);
				}
				stmt.setDate(idx++, today);				
				stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);								
			}

			rs = stmt.executeQuery();

			ArrayList<ProductSize> productSizes = new ArrayList<ProductSize>();
			while (rs.next()) {
				// The column index restarts for each row; every optional block below must advance
				// it by the same number of columns the SQL added, even when a value is NULL.
				idx = 1;
				// The ProductSize id is the size definition id, not a separate key; the product is
				// only referenced by id.
				ProductSize productSize = new ProductSize(rs.getLong(idx++));
				productSize.setProduct(new Product(productID));
				productSize.setSequenceNumber(rs.getShort(idx++));
				productSize.setSpecialSize((rs.getString(idx++)).equals("Y"));
				productSize.setPackingAmount(rs.getLong(idx++));
				productSize.setTheoreticalWeight(rs.getDouble(idx++));
				long provisionGroup_ID = rs.getLong(idx++);
				// When the provision group id is NULL, its code column is skipped with idx++ so
				// the following columns stay aligned.
				if (!rs.wasNull()){
					productSize.setProvisionGroup(new ProvisionGroup(provisionGroup_ID));
					productSize.getProvisionGroup().setCode(rs.getString(idx++));					
				}
				else{
					productSize.setProvisionGroup(null);
					idx++;
				}
				productSize.setLegacyCode(rs.getString(idx++));
				productSize.setSquareMeters(rs.getDouble(idx++));
				productSize.setMaxCartQty(rs.getLong(idx++));
				productSize.setExecutedBy(rs.getInt(idx++));
				productSize.setActive((rs.getString(idx++)).equals("Y"));
				long sizeBillingGroup = rs.getLong(idx++);
				// A billing group that is present is filled by genericLoadInfo, which costs one
				// extra lookup per row; a NULL id leaves the group null and consumes no extra
				// column.
				if (!rs.wasNull()){
					productSize.setMySizeBillingGroup(new SizeBillingGroup(sizeBillingGroup));	
					genericLoadInfo(productSize.getMySizeBillingGroup());
				}
				else{
					productSize.setMySizeBillingGroup(null);
				}
				productSize.setSystemUserID(rs.getLong(idx++));
				productSize.setTimestamp(rs.getTimestamp(idx++));
				productSize.setCode(rs.getString(idx++));
				// The description comes from the sub-select for the session language, so the size
				// carries only that one language's text.
				productSize.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				productSize.setUnfinishedLength((rs.getString(idx++)).equals("Y"));
				productSize.setLegacySizeCode(rs.getString(idx++));
				productSize.setWidth(rs.getString(idx++));
				productSize.setLength(rs.getString(idx++));
				productSize.setUsedForEmblem((rs.getString(idx++)).equals("Y"));


				if (hasModuleAMTSORT) {
					// The sort address is looked up for the plant of the session's current
					// business unit; a size with no entry for that plant gets a null address from
					// the outer join.
					productSize.setSortAddress(rs.getString(idx++));
				}
				if(hasCENTRALSTOCK){
					// Only "Y" counts as a fixed stockroom, so a NULL column reads as false.
					productSize.setFixedStockRoom("Y".equals(rs.getString(idx++)));
					long idStock = rs.getLong(idx++);
					// The combined string is split on the first "<*>": "ST1<*>Main" gives ii = 3,
					// code "ST1" and name "Main". When there is no default stockroom, the string
					// column is skipped to keep alignment.
					if(!rs.wasNull()){
						String stock = rs.getString(idx++);
						int ii = stock.indexOf("<*>");
						productSize.setDefaultStockRoom(new StockRoom(idStock));
						productSize.getDefaultStockRoom().setCode(stock.substring(0, ii));
						productSize.getDefaultStockRoom().setName(stock.substring(ii+3));
					}
					else{
						idx++;
					}
				}

				if (ssALLOWALTERNATIVESIZES) {
					// A size with no grouping code skips both the code and description columns,
					// which is why idx is advanced twice.
					long ID = rs.getLong(idx++);
					if (!rs.wasNull()) {
						productSize.setSizeGroupingCode(new SizeGroupingCode(ID));
						productSize.getSizeGroupingCode().setCode(rs.getString(idx++));
						productSize.getSizeGroupingCode().setDescription(rs.getString(idx++));
					} else {
						idx++;
						idx++;
					}
					
					// The alternative-size flag belongs to the product but is written on the
					// Product object created for this row only, so each size carries its own copy.
					productSize.getProduct().setAlternativeSizeReservation((rs.getString(idx++)).equals("Y"));
				}
				// STANDARDLENGTH is read last because the SQL always appends it after every
				// optional block.
				productSize.setStandardLength("Y".equals(rs.getString(idx++)));
				
				if (loadPartiallySupplierProducts) {
					SupplierProduct supplierProduct = new SupplierProduct();

					// Parameters are product and size definition; the statement is reused, and
					// re-executing it replaces the previous row's result set.
					stmtSP.setLong(1, productID);
					stmtSP.setLong(2, productSize.getID());
					rsSP = stmtSP.executeQuery();

					// Only the first linked supplier product fills the entry; its description and
					// supplier dates are kept even when a second row switches the codes to the
					// marker.
					if(rsSP.next()){
						supplierProduct.setSupplierProductCode(rsSP.getString(1));
						supplierProduct.setSupplierProductDescription(rsSP.getString(2));
						supplierProduct.setSupplierSizeCode(rsSP.getString(3));
						supplierProduct.setSupplier(new Supplier(rsSP.getLong(4)));
						supplierProduct.getSupplier().setDateactive(rsSP.getDate(5));
						supplierProduct.getSupplier().setDateinactive(rsSP.getDate(6));
						// more than one supplier product: show a "multiple" marker instead of the codes
						if(rsSP.next()){
							supplierProduct.setSupplierProductCode(multiple);
							supplierProduct.setSupplierSizeCode(multiple);
						}

						// A fresh one-element list replaces any previous display list; sizes with
						// no linked supplier product keep whatever list they already had.
						productSize.setAllSuppliersToDisplay(new ArrayList<SupplierProduct>());
						productSize.getAllSuppliersToDisplay().add(supplierProduct);
					}
				}
				productSizes.add(productSize);
				
				// With returnFirstRecord, the loop stops after the size with the lowest sequence
				// number that passed the filters.
				if(returnFirstRecord) {
					break;
				}
			}
			return productSizes;
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			// After a SQL error is handled, null is returned rather than an empty list, so callers
			// must check for null.
			return null;
		} finally {
			// Closing errors are only logged so that they never replace the method's result or its
			// original exception.
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
				if (stmtSP != null){
					stmtSP.close();
				}
				if(rsSP != null){
					rsSP.close();
				}										
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handleWithLogOnly(sqle, "");
			}
		}
	}

	@Override
	public ArrayList getAllSizeDefForProductPerSupplierNoStar(long productID, long supplierID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		// The description is looked up for the session language and coalesced to an empty string,
		// so sizes without a translation are still returned.
		String sqlStatement = "select distinct ps.sizedefinition_id, sd.code,\n "+
				"coalesce((select  sdd.description from sizedefinition_desc sdd where sdd.sizedefinition_id=sd.sizedefinition_id and sdd.language_id= ? ),'') description \n "+
				" from supplierproduct          sp,\n" + 
				"       supplier                 s,\n" + 
				"       productsizepersupproduct spp,\n" + 
				"       productsize              ps,\n" + 
				"       sizedefinition sd \n" + 
				" where s.supplier_id = sp.supplier_id\n" + 
				"   and spp.supplierproduct_id = sp.supplierproduct_id\n" + 
				"   and spp.sizedefinition_id = ps.sizedefinition_id\n" + 
				"   and spp.product_id = ps.product_id\n" + 
				"   and sd.sizedefinition_id = ps.sizedefinition_id\n" + 
				"   and sp.active = ?\n" + 
				"   and s.suppliertype = ?\n" + 
				"   and spp.product_id = ?\n" +
				"   and s.supplier_id = ?\n";
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentLanguage().getID() );
			stmt.setString(index++, "Y");
			stmt.setInt(index++, 0);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, supplierID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				// The returned objects are SizeDefinition instances rather than ProductSize,
				// carrying only id, code and one description.
				SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
				sd.setCode(rs.getString(index++));
				DescriptionObject desc= new DescriptionObject();
				desc.setLanguage(getSession().getCurrentLanguage());
				desc.setDescription(rs.getString(index++));
				sd.addDescription(desc);
				result.add(sd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(stmt);
			DbUtils.close(rs);
		}
		return result;
	}

	@Override
	protected long create(PreparedStatement stmt, long productID, ProductSize po, long sysUserID) throws SQLException {
		ProductSize productSize = (ProductSize) po;
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		int idx = 1;
		stmt.setLong(idx++, productID); 
		stmt.setLong(idx++, productSize.getID()); // sizedefinition_id
		stmt.setShort(idx++, productSize.getSequenceNumber()); // sequenceNumber
		stmt.setString(idx++, productSize.isSpecialSize() ? "Y" : "N"); // specialSize 
		stmt.setLong(idx++, productSize.getPackingAmount());
		stmt.setDouble(idx++, productSize.getTheoreticalWeight());
		if (productSize.getProvisionGroup() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC); 
		} else {
			stmt.setLong(idx++, productSize.getProvisionGroup().getID()); // provisionGroup_id
		}
		stmt.setString(idx++, productSize.getLegacyCode());
		stmt.setDouble(idx++, productSize.getSquareMeters());
		stmt.setLong(idx++, sysUserID); // systemuser_id
		stmt.setTimestamp(idx++, sysDate); // timestamp
		if(productSize.getDefaultStockRoom() != null){
			stmt.setLong(idx++, productSize.getDefaultStockRoom().getID());
		}
		else{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		stmt.setString(idx++, productSize.isFixedStockRoom()?"Y":"N");
		stmt.setString(idx++, productSize.isStandardLength() ? "Y" : "N");
		stmt.setLong(idx++, productSize.getMaxCartQty());
		stmt.setInt(idx++, productSize.getExecutedBy());
		stmt.setString(idx++, productSize.isActive() ? "Y" : "N"); 
		if(productSize.getMySizeBillingGroup() != null){
			stmt.setLong(idx++, productSize.getMySizeBillingGroup().getID());
		}
		else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		
		stmt.execute();
		// No generated key is read; the row's identity is the (product, size definition) pair that
		// the caller already supplied.
		return productSize.getID();
	}

	/**
	 * Deletes one size row by its two keys; zero affected rows raise a SQLException carrying the
	 * NO_DATA_FOUND code, so removing a missing size is reported rather than ignored.
	 */
	protected void remove(PreparedStatement stmt, long productID, long sizeDefinitionID) throws SQLException {
		stmt.setLong(1, productID);
		stmt.setLong(2, sizeDefinitionID);
		int result = stmt.executeUpdate();
		if (result < 1 ) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void store(PreparedStatement stmt, long productID, ProductSize po, long sysUserID) throws SQLException {
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		ProductSize productSize = (ProductSize) po;
		int idx = 1;
		stmt.setShort(idx++, productSize.getSequenceNumber()); // sequencenumber
		stmt.setString(idx++, productSize.isSpecialSize() ? "Y" : "N"); // specialsize
		stmt.setLong(idx++, productSize.getPackingAmount()); // packingamount
		stmt.setDouble(idx++, productSize.getTheoreticalWeight());
		if (productSize.getProvisionGroup() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC); 
		} else {
			stmt.setLong(idx++, productSize.getProvisionGroup().getID()); // provisionGroup_id
		}
		stmt.setString(idx++, productSize.getLegacyCode());
		stmt.setDouble(idx++, productSize.getSquareMeters());
		stmt.setLong(idx++, sysUserID); // systemuser_id
		stmt.setTimestamp(idx++, sysDate); // timestamp
		if(productSize.getDefaultStockRoom() != null){
			stmt.setLong(idx++, productSize.getDefaultStockRoom().getID());
		}
		else{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		stmt.setString(idx++, productSize.isFixedStockRoom()?"Y":"N");
		stmt.setString(idx++, productSize.isStandardLength() ? "Y" : "N");
		stmt.setLong(idx++, productSize.getMaxCartQty());
		stmt.setInt(idx++, productSize.getExecutedBy());
		stmt.setString(idx++, productSize.isActive() ? "Y" : "N"); 
		if(productSize.getMySizeBillingGroup() != null){
			stmt.setLong(idx++, productSize.getMySizeBillingGroup().getID());
		}
		else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		stmt.setLong(idx++, productID); // product_id
		stmt.setLong(idx++, productSize.getID()); // sizedefinition_id
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		ProductSize productSize = (ProductSize) po;
		return "Product Size " + productSize.getCode();
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ProductSize productSize = (ProductSize) po;
		return productSize.getProduct().getID();
	}

	/**
	 * Not supported: does nothing.
	 */
	@Override
	public void load(ProductSize po) throws ServerArchipelException {
	}

	/**
	 * Return a map with for key  -->  size definition ID
	 * Return a map with for value --> ProductSize with :
	 * 								   getSequenceNumber()
	 * 								   isSpecialSize()
	 * 								   getPackingAmount()
	 * 								   getTheoreticalWeight()
	 * 								   getSystemUserID()
	 * 								   getTimestamp()
	 * 								   getDefaultStockRoom()
	 * 								   isFixedStockRoom()
	 *                                 isStandardLength();
	 *                                 getMaxCartQty()
	 *                                 isActive()
	 *								   getMySizeBillingGroup()
	 */
	@Override
	public Map<Long, ProductSize> getProductAllSizes(long productID) throws ServerArchipelException {
		// Builds a map from size definition id to a lightly filled ProductSize; provision group,
		// codes and descriptions are not loaded. A logged error returns null, so null means
		// failure and an empty map means the product has no sizes.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Long, ProductSize> sizeProductsizeMap = new HashMap<Long, ProductSize>();
		try {
			String sqlStatement = "select SIZEDEFINITION_ID, \n" +
					"       SEQUENCENUMBER, \n" + 
					"       SPECIALSIZE, \n" + 
					"       PACKINGAMOUNT, \n" + 
					"       THEORETICALWEIGHT, \n" + 
					"       SYSTEMUSER_ID, \n" + 
					"       timestamp, \n" + 
					"       DEFAULTSTOCKROOM_ID, \n" + 
					"       FIXEDSTOCKROOM, \n" + 
					"       STANDARDLENGTH, \n" +
					"       MAXCARTQTY, \n" + 
					"       ACTIVE, \n" +
					"       SIZEBILLINGGROUP_ID \n" + 
					"  from PRODUCTSIZE \n" + 
					"  where PRODUCT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				long sizeDefinitionID=rs.getLong(idx++);
				ProductSize ps= new ProductSize(sizeDefinitionID);
				ps.setProduct(new Product(productID));
				ps.setSequenceNumber(rs.getShort(idx++));
				// Only "Y" sets the special-size flag; any other value gives false.
				ps.setSpecialSize(rs.getString(idx++).equals("Y")?true:false);
				ps.setPackingAmount(rs.getLong(idx++));
				ps.setTheoreticalWeight(rs.getDouble(idx++));
				ps.setSystemUserID(rs.getLong(idx++));
				ps.setTimestamp(rs.getTimestamp(idx++));
				// Only the stockroom id is set; its code and name are not loaded here.
				long stockRoomID = rs.getLong(idx++);
				if (!rs.wasNull()){
					ps.setDefaultStockRoom(new StockRoom(stockRoomID));											
				}
				ps.setFixedStockRoom("Y".equals(rs.getString(idx++)));
				ps.setStandardLength("Y".equals(rs.getString(idx++)));
				ps.setMaxCartQty(rs.getLong(idx++));
				ps.setActive("Y".equals(rs.getString(idx++)));
				long mySizeBillingGroup = rs.getLong(idx++);  
				if(!rs.wasNull()){
					ps.setMySizeBillingGroup(new SizeBillingGroup(mySizeBillingGroup));
				}
				// Keyed by size definition id, so a second row with the same id would replace the
				// first.
				sizeProductsizeMap.put(sizeDefinitionID, ps);
			}                               

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return sizeProductsizeMap;
	}

	/**
	 * Method with 2 paramaters to get productsize (seqN°, special size, packing amount, theor weight, product)
	 * If no result found return null
	 * @param productID
	 * @param sizeDefinitionID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		// Both "no such row" and a logged exception return null, so callers cannot tell them
		// apart. The returned object leaves provision group, legacy code, square meters and
		// executed-by unset, so it is not a full copy of the row.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select sequencenumber, " +
					"specialsize, " +
					"packingamount, " + 
					"theoreticalweight," +
					"systemuser_id, " +
					"timestamp, " +
					"defaultstockroom_id, " +
					"fixedstockroom, " +
					"standardlength, " +
					"maxcartqty, " +
					"active, " +
					"sizebillinggroup_id " + 
					"from PRODUCTSIZE " +
					"where PRODUCT_ID = ? and " +
					"SIZEDEFINITION_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);
			rs = stmt.executeQuery();
			if(rs.next()) {
				// The ProductSize id is set to the requested size definition id, since the query
				// does not select it.
				ProductSize ps= new ProductSize(sizeDefinitionID);
				ps.setProduct(new Product(productID));
				int idx = 1;
				ps.setSequenceNumber(rs.getShort(idx++));
				ps.setSpecialSize(rs.getString(idx++).equals("Y")?true:false);
				ps.setPackingAmount(rs.getLong(idx++));
				ps.setTheoreticalWeight(rs.getDouble(idx++));
				ps.setSystemUserID(rs.getLong(idx++));
				ps.setTimestamp(rs.getTimestamp(idx++));
				long stockRoomID = rs.getLong(idx++);
				if (!rs.wasNull()){
					ps.setDefaultStockRoom(new StockRoom(stockRoomID));
				}
				ps.setFixedStockRoom("Y".equals(rs.getString(idx++)));

				ps.setStandardLength("Y".equals(rs.getString(idx++)));
				ps.setMaxCartQty(rs.getLong(idx++));
				ps.setActive("Y".equals(rs.getString(idx++)));

				long mySizeBillingGroup = rs.getLong(idx++);
				if(!rs.wasNull()){
					ps.setMySizeBillingGroup(new SizeBillingGroup(mySizeBillingGroup));	
				}

				return ps;
			}                               
			else{
				return null;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Abstract method : generic remove one ProductSize (productID) for one PersistentObject (size, supplier,...)
	 */
	@Override
	protected void remove(PreparedStatement stmt, long parentID, ProductSize po) throws SQLException{
		// Same keyed delete as the other remove, taking the size definition id from the object;
		// zero deleted rows raise NO_DATA_FOUND.
		stmt.setLong(1,parentID);
		stmt.setLong(2,po.getID());
		int result = stmt.executeUpdate();
		if (result < 1 ) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Return the packing amount of the product size, or 0 if the product size does not exist
	 */
	@Override
	public int getBundleSize(long productID, long sizeDefinitionID) throws ServerArchipelException{
		// Returns the packing amount read with getInt, or 0 both when the row is missing and when
		// an error was logged.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int seqNo = 0;
		try {
			String sqlStatement = "select PACKINGAMOUNT " +
					"from PRODUCTSIZE " +
					"where PRODUCT_ID = ? and " +
					"SIZEDEFINITION_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return 0;
		}
		finally {
			DbUtils.close(rs, stmt);
		}

	}

	/**
	 * get the max sequence number for a product size.
	 */
	@Override
	public int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException {
		// Returns the highest sequence number among the product's sizes, e.g. 5 for sizes numbered
		// 1, 2 and 5. A product with no sizes still yields one row holding NULL, which getInt
		// turns into 0.
		ProductSize ps = (ProductSize) po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int seqNo = 0;
		try {
			// The product id is a long concatenated into the text, so only digits and a sign can
			// enter the SQL.
			String sqlStatement = "select max(SEQUENCENUMBER) from PRODUCTSIZE where PRODUCT_ID = " + ps.getProduct().getID();
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// Reached only if the aggregate query returns no row at all; the exception is
				// passed to ExceptionHandlerServer.handle and seqNo stays 0.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
			seqNo = rs.getInt(1);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return seqNo;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Selection by criteria is not available for product sizes; any call throws.
		throw new UnsupportedOperationException("Method PDProductSize.getCollection not implemented yet");
	}

	/**
	 * delete sizesPerSupplierProducts
	 */
	@Override
	protected void actionsBeforeRemove(long parentID, ProductSize po) throws ServerArchipelException {
		// Removes every supplier-product link of this product and size before the size row itself
		// is deleted, so no link rows are left for a removed size. Errors go to
		// ExceptionHandlerServer.handle.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = "delete PRODUCTSIZEPERSUPPRODUCT " +
				" where PRODUCT_ID = ? and " +
				" SIZEDEFINITION_ID = ? ";
		try{
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			stmt.setLong(2, po.getID());
			stmt.execute();
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);		
		}finally{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Unlike hasAMTSORT and hasCENTRALSTOCK, a NullPointerException here returns false without
	 * being logged.
	 */
	protected boolean hasBDE() throws ServerArchipelException {
		try {
			AppServer as = AppServer.getInstance();
			return as.hasModule("BDE");
		}
		catch(NullPointerException npe) {
			return false;
		}
	}

	/**
	 * Store SizesPerSupplierProducts
	 * Must be called just after a store or a create
	 * @throws ServerArchipelException 
	 */
	@Override
	protected void actionsAfterCreate(ProductSize po) throws ServerArchipelException{
		// Runs after both create and store. Supplier links are rewritten only when the size has a
		// supplier list and a product; the sort address is stored only when AMTSORT is present.
		// With BDE, the in-memory provision group is filled by genericLoadInfo, which writes
		// nothing to PRODUCTSIZE.
		ProductSize productSize = (ProductSize) po;
		if((productSize.getAllSuppliers() != null) && (productSize != null) && (productSize.getProduct() != null)){
			pdProductSizePerSupProduct.linkSuppliersToProductSize(productSize.getProduct().getID(), productSize.getID(), productSize.getAllSuppliers());
		}
		if(hasAMTSORT() && productSize != null && productSize.getProduct() != null) {
			pdSortAddressProductSize.storeSortAddress(productSize.getID(),
					productSize.getProduct().getID(), productSize.getSortAddress());
		}
		if(hasBDE() && productSize.getProvisionGroup() != null){
			genericLoadInfo(productSize.getProvisionGroup());
		}
	}

	@Override
	protected void actionsAfterStore(ProductSize po) throws ServerArchipelException{
		// Stores repeat exactly the follow-up work of creates: supplier links, sort address and
		// provision-group details.
		actionsAfterCreate(po);
	}

	/**
	 * Return the theoretical weight of the product size, or 0 if the product size does not exist
	 */
	@Override
	public double getWeightOfProductSize(long productID, long sizeID) throws ServerArchipelException {
		// Returns the theoretical weight, or 0 both when the row is missing and when an error was
		// only logged.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select theoreticalweight from productsize where product_id = ? and sizedefinition_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeID);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return 0;
			}
			return rs.getDouble(1);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return 0;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getProductSizeForLegacyCode(String legacyCode) throws ServerArchipelException {
		// A null or blank code returns null rather than an empty list. Otherwise every size row of
		// any product with that legacy code is returned with its product code, product active flag
		// and size-definition code; a logged error returns the rows read so far.
		if(legacyCode == null || "".equalsIgnoreCase(legacyCode.trim()))
			return null;
		else{
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			ArrayList all = new ArrayList();		
			try {
				String sqlStatement = " select ps.sizedefinition_id, ps.product_id, ps.sequencenumber, ps.specialsize, ps.theoreticalweight, ps.packingamount, ps.legacycode \n " +
						"        , p.code, p.active, s.code \n" +
						" from productsize ps, product p, sizedefinition s where ps.legacycode = ? and ps.product_id = p.product_id and ps.sizedefinition_id = s.sizedefinition_id ";

				stmt = con.prepareStatement(sqlStatement);
				int idx = 1;
				stmt.setString(idx++, legacyCode);

				rs = stmt.executeQuery();
				ProductSize ps = null;
				while(rs.next()) {
					idx = 1;
					// The id read first is the size definition id, and the product id follows it
					// in the second column.
					ps = new ProductSize(rs.getLong(idx++));
					ps.setProduct(new Product(rs.getLong(idx++)));
					ps.setSequenceNumber(rs.getShort(idx++));
					ps.setSpecialSize("Y".equalsIgnoreCase(rs.getString(idx++)));
					ps.setTheoreticalWeight(rs.getDouble(idx++));
					ps.setPackingAmount(rs.getLong(idx++));
					ps.setLegacyCode(rs.getString(idx++));
					ps.getProduct().setCode(rs.getString(idx++));
					ps.getProduct().setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
					ps.setCode(rs.getString(idx++));
					all.add(ps);
				}                               
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			finally {
				DbUtils.close(rs, stmt);
			}
			return all;
		}
	}

	@Override
	public boolean existsProductSize(long productID, long sizeID) throws ServerArchipelException {
		// False covers three cases: no row, a row not found, and an error that was only logged.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean existsPS = false;
		try {
			String sqlStatement = "select product_id from productsize where product_id = ? and sizedefinition_id = ? ";			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				existsPS = true;
			} else {
				existsPS = false;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return existsPS;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return existsPS;
	}


	@Override
	public SizeDefinition getFirstSize(long productID, long sizeStarID) throws ServerArchipelException {
		// Returns the size of the product with the lowest sequence number, skipping sizeStarID
		// unless it is -1; null when the product has no other sizes.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		SizeDefinition size = null;
		try {
			String sqlStatement = "  select ps.sizedefinition_id " +
					"    from productsize ps " +
					"   where ps.product_id = ? ";

			// -1 is the only value that turns off the exclusion; the placeholder is added and
			// bound under the same test so the count stays equal.
			if(sizeStarID != -1 ){
				sqlStatement += " and ps.sizedefinition_id <> ? ";

			}

			sqlStatement += " order by ps.sequencenumber ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, productID);
			if(sizeStarID != -1 ){
				stmt.setLong(idx++, sizeStarID);
			}

			rs = stmt.executeQuery();

			if(rs.next()){
				size = new SizeDefinition(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return size;
	}


	@Override
	public short getSequenceOfProductSize(long productID, long sizeID) throws ServerArchipelException  {
		// Returns the stored sequence number, or 0 when the row is missing or an error was logged.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select sequencenumber from productsize where product_id = ? and sizedefinition_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return 0;
			}
			return rs.getShort(1);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return 0;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * A NullPointerException is logged and treated as the module being absent, which removes the
	 * stockroom columns from loadAll.
	 */
	protected boolean hasCENTRALSTOCK() throws ServerArchipelException {
		try {
			AppServer as = AppServer.getInstance();
			return as.hasModule("CENTRALSTOCK");
		}
		catch(NullPointerException npe) {
			ExceptionHandlerServer.handleWithLogOnly(npe, "");
			return false;
		}
	}
	
	/**
	 * Reads a boolean application setting rather than a module; a NullPointerException is logged
	 * and counts as false.
	 */
	private boolean ssALLOWALTERNATIVESIZES() throws ServerArchipelException {
		try {
			return AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");
		}
		catch(NullPointerException npe) {
			ExceptionHandlerServer.handleWithLogOnly(npe, "");
			return false;
		}
	}

	@Override
	public ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID, long customerID, long webUserLanguageID, long sizeStarID, int webUserSizeSelection) throws ServerArchipelException {
		// Returns the sizes a customer may order on the web for a product, in sequence order. The
		// two UNION ALL branches never both return rows. If the customer's product list has a web
		// entry for the size star that is active today, all non-star sizes qualify; otherwise only
		// the sizes listed individually in active web entries qualify. Returns null if an error is
		// handled before the list is created.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.sql.Date today = ABSUtil.getTruncSysdate();
		ArrayList<ProductSize> sizes = null;
		try {
			// The outer description sub-select holds the first placeholder and is bound to the web
			// user's language; the inner description sub-selects take the language as literal
			// text, so they add no placeholders.
			String sqlStatement = "select distinct results.sizedefinition_id, \n" +
					"       results.sequencenumber, \n" +
					"       results.specialsize, \n" + 
					"       results.STANDARDLENGTH, \n" +					
					"       results.code, \n" +
					"       (select DESCRIPTION \n" +
					"          from SIZEDEFINITION_DESC \n" + 
					"         where SIZEDEFINITION_DESC.SIZEDEFINITION_ID = results.SIZEDEFINITION_ID \n" +
					"           and LANGUAGE_ID = ?) \n" +
					" from ( \n" +
					" select ps.sizedefinition_id, \n" +
					"       ps.sequencenumber, \n" +
					"       ps.specialsize, \n" +
					"       ps.STANDARDLENGTH, \n" +					
					"       s.code, \n" +
					PDPOSequence.getCFsDescriptionSubSelect("PS.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(webUserLanguageID)) +
					" \n from productsize ps, sizedefinition s \n" +
					"where ps.product_id = ? \n" +
					"and s.sizedefinition_id = ps.sizedefinition_id \n" +
					"and s.sizedefinition_id <> ? \n" +
					"and exists ( select 1 from productlistpercustomer plpc \n" +
					"             where plpc.product_id = ps.product_id \n" +
					"             and plpc.orderviaweb = 1 \n" +
					"             and plpc.customer_id = ? \n" +
					"             and plpc.sizedefinition_id = ? \n" +
					"             and ? between plpc.dateactive and plpc.dateinactive) \n" +
					(webUserSizeSelection == 1? //If sizeGroupingCodes must not be shown, then take STD sizes only
					"             AND (s.sizegroupingcode_id IS NULL OR (s.sizegroupingcode_id IS NOT NULL AND ps.standardlength = 'Y')) \n":"")+					
					"union all \n" +
					"select ps.sizedefinition_id, \n" +
					"       ps.sequencenumber, \n" +
					"       ps.specialsize, \n" +
					"       ps.STANDARDLENGTH, \n" +
					"       s.code, \n" +
					PDPOSequence.getCFsDescriptionSubSelect("PS.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(webUserLanguageID)) +
					" \n from productsize ps, productlistpercustomer plpc, sizedefinition s \n" +
					"where ps.product_id = ? \n" +
					"      and plpc.product_id = ps.product_id \n" +
					"      and s.sizedefinition_id = ps.sizedefinition_id \n" +					
					"      and plpc.sizedefinition_id = ps.sizedefinition_id \n" +
					"      and plpc.orderviaweb = 1 \n" +
					"      and plpc.customer_id = ? \n" +
					"      and ? between plpc.dateactive and plpc.dateinactive \n" +
					(webUserSizeSelection == 1? //If sizeGroupingCodes must not be shown, then take STD sizes only
					"             AND (s.sizegroupingcode_id IS NULL OR (s.sizegroupingcode_id IS NOT NULL AND ps.standardlength = 'Y')) \n":"")+
					"      and not exists ( select 1 from productlistpercustomer plpc \n" +
					"                   where plpc.product_id = ps.product_id \n" +
					"                   and plpc.orderviaweb = 1 \n" +
					"                   and plpc.customer_id = ? \n" +
					"                   and plpc.sizedefinition_id = ? \n" +
					"                   and ? between plpc.dateactive and plpc.dateinactive) ) results \n" +					
					" order by sequencenumber";
			stmt = con.prepareStatement(sqlStatement);

			// Twelve parameters in placeholder order: language; then product, star, customer, star
			// and date for the star branch; then product, customer, date and customer, star, date
			// for the individual branch.
			int idx = 1;
			stmt.setLong(idx++, webUserLanguageID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeStarID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, sizeStarID);
			stmt.setDate(idx++, today);

			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, customerID);
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, sizeStarID);
			stmt.setDate(idx++, today);

			rs = stmt.executeQuery();

			Language language = new Language(webUserLanguageID);
			sizes = new ArrayList<ProductSize>();
			while (rs.next()) {
				idx = 1;
				// Here the id is set after construction from the first column, which is the size
				// definition id.
				ProductSize ps = new ProductSize();
				ps.setProduct(new Product(productID));
				ps.setID(rs.getLong(idx++));
				ps.setSequenceNumber(rs.getShort(idx++));
				ps.setSpecialSize("Y".equals(rs.getString(idx++)));
				ps.setStandardLength("Y".equals(rs.getString(idx++)));
				ps.setCode(rs.getString(idx++));
				ps.addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
				sizes.add(ps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizes;
	}

	/***
	 * Given a ProductSize of a product return the standard size:
	 * the size itself if it has standard length, otherwise a standard-length size
	 * of the same size grouping with a higher sequence number (or null).
	 * 
	 * @param productID
	 * @param sizeID
	 * @return
	 * @throws ServerArchipelException 
	 */
	@Override
	public ProductSize getStandardSizeForProductSize(long productID, long sizeID) throws ServerArchipelException {
		// Returns the size itself when it has standard length. Otherwise it finds the size's
		// grouping code and then a standard-length size of the same product and grouping with a
		// higher sequence number. Null is returned if the size does not exist, has no grouping
		// code or has no such larger size.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ProductSize size = null;
		try {
			// The sequence number read here is the lower bound for the search in the second query.
			ProductSize ps = getProductSize(productID, sizeID);
			if(ps == null) {
				return size;
			}
			if(ps.isStandardLength()) {
				// Product and id are set again on the returned object; getProductSize has already
				// filled both with the same values.
				ps.setProduct(new Product(productID));
				ps.setID(sizeID);
				return ps;
			}
			
			String sqlStatementSizeGroup = 
				"SELECT SG.SIZEGROUPINGCODE_ID " +
				"FROM SIZEDEFINITION SZ " +
				"JOIN SIZEGROUPINGCODE SG " +
				"ON SZ.SIZEGROUPINGCODE_ID = SG.SIZEGROUPINGCODE_ID " +
				"WHERE SZ.SIZEDEFINITION_ID = ? ";
			           
			// Because the order is descending, the first row is the highest qualifying sequence
			// number, not the nearest one: for a size at 3 with standard sizes at 4 and 6 in its
			// group, the size at 6 is returned.
			String sqlStatementStandardSize = 
				"SELECT PS.SIZEDEFINITION_ID " +
				"FROM PRODUCTSIZE PS " +
				"JOIN SIZEDEFINITION SD " +
				"ON PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
				"WHERE SD.SIZEGROUPINGCODE_ID = ? " +
				"AND PS.PRODUCT_ID = ? " +
				"AND PS.STANDARDLENGTH ='Y' " +
				"AND PS.SEQUENCENUMBER > ? " +
				"ORDER BY SEQUENCENUMBER DESC ";
			
			//Step 1, get alternative size group for the product size.
			stmt = con.prepareStatement(sqlStatementSizeGroup);

			stmt.setLong(1, sizeID);
			rs = stmt.executeQuery();

			long sizeGroupID = -1;
			if(rs.next()) {
				sizeGroupID = rs.getLong(1);
			} 
			else {
				return size;
			}
			// Both objects are closed before the variables are reused, since the finally block
			// closes only the pair that is current when it runs.
			rs.close();
			stmt.close();
			
			//Step 2, get standard product size from bigger sizes
			stmt = con.prepareStatement(sqlStatementStandardSize);

			stmt.setLong(1, sizeGroupID);
			stmt.setLong(2, productID);
			stmt.setShort(3, ps.getSequenceNumber());
			
			rs = stmt.executeQuery();
			if(rs.next()) {
				size = new ProductSize(rs.getLong(1));
				size.setProduct(new Product(productID));
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return size;
	}
	
	@Override
	public ArrayList<ProductSize> getProductSizeFromCPL(long customerID, long productID, long distribPointID, 
			long departmentID, Date deliveryDate) throws ServerArchipelException {
		// Returns the distinct sizes of a product that standard delivery lines bring to a given
		// active department and distribution point of the customer, with the line active on the
		// delivery date (dateactive <= date < dateinactive). Products with type of merchandise 5
		// are left out. Null is returned when an error has been handled.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;				
		try {
			String sqlStatement = "select distinct SZ.SIZEDEFINITION_ID, SZ.CODE, " + getCFsDescriptionSubSelect("SZ.SIZEDEFINITION_ID", "SIZEDEFINITION") + "       from  STANDARDDELIVERYLINE SDL \n" +
  		    "             left outer join deliveryscheme ds on ds.deliveryscheme_id = sdl.deliveryscheme_id ,\n" + 
			"             STANDARDDELIVERY SD, \n" +  
  		    "             standarddeliveryamount sda, \n" +
  		    "             DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD ,\n" +
  		    "             PRODUCT P , SIZEDEFINITION SZ, FINISHINGMETHOD FM, DAY D  \n" + 
  		    "      where \n" +
  		    "            SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND  \n" +
  		    "            DIP.ACTIVE = 'Y' AND  \n" +
  		    "            DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND \n" + 
  		    "            DEP.ACTIVE = 'Y' AND       \n" +
  		    "            DEP.CUSTOMER_ID = ? AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND  \n" +
  		    "            SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND \n" +
  		    "            PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND      \n" +
  		    "            DIP.DISTRIBUTIONPOINT_ID = ? and \n" +
  		    "            DEP.DEPARTMENT_ID = ? and \n" +
  		    "            P.PRODUCT_ID = ? and \n" +  		    
  		    "            P.TYPEOFMERCHANDISE <> 5 AND \n" +		    
  	        "            SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE > ? AND \n" +
  	        "            PLPD.PRODUCT_ID = P.PRODUCT_ID AND \n" +
  	        "            PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID AND\n" +
  	        "            PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND \n" +
  	        "            sda.standarddeliveryline_id = sdl.standarddeliveryline_id and \n" +
  	        "            sda.day_id = D.DAY_ID \n" +
  	        "            group by  SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SD.DISTRIBUTIONPOINT_ID, \n" +
  	        "            SDL.SEASON_ID, P.PRODUCT_ID, P.CODE,  \n" +
  	        "            SZ.SIZEDEFINITION_ID, SZ.CODE,  \n" +
  	        "            FM.FINISHINGMETHOD_ID, FM.CODE, DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK\n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The first placeholder is inside the description sub-select, so the session language
			// is bound before the customer and the other filters; the delivery date fills both
			// ends of the date window.
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, distribPointID);
			stmt.setLong(idx++, departmentID);
			stmt.setLong(idx++, productID);
			stmt.setDate(idx++, deliveryDate);
			stmt.setDate(idx++, deliveryDate);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; the list still grows to hold
			// every row.
			ArrayList<ProductSize> list = new ArrayList<ProductSize>(rs.getFetchSize());
			while(rs.next()) {
				ProductSize size = new ProductSize(rs.getLong(1));
				size.setCode(rs.getString(2));
				String description = rs.getString(3); 
				// A size with no description for the session language gets one from
				// DescriptionObjectPDHelper.getDescription, which also receives the session
				// locale.
				if (description == null) {
					description = DescriptionObjectPDHelper.getDescription(
							"SIZEDEFINITION", 
							size.getID(), 
							getSession().getCurrentLanguage().getID(), 
							getSession().getLocale());
				}
				size.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
				list.add(size);
			}
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
		return null;
	}
	
	/**
	 * Return all non SIZE STAR products sizes for the same product.
	 */
	@Override
	public ArrayList<ProductSize> getAllProductSizes(long productID) throws ServerArchipelException {
		// Rows come back without an ORDER BY, so the list order is up to the database. A SQL error
		// is handled and returns null.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ArrayList<ProductSize> list = null;
		String sqlStatement = null;
		try {
			// The product ID is read for the product, the size takes the size definition's ID; the
			// size star is excluded by its code '*'.
			sqlStatement = "select ps.product_id, p.product_id,  ps.packingamount, p.code, sd.sizedefinition_id, sd.code, ps.sequencenumber\n" +
					"  from productsize ps, product p, sizedefinition sd\n" +
					" where ps.product_id = p.product_id\n" +
					"   and ps.sizedefinition_id = sd.sizedefinition_id\n" +
					"   and ps.sizedefinition_id <> (select sd.sizedefinition_id from sizedefinition sd where sd.code = '*') \n" +
					"   and ps.product_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			
			// The fetch size is only a starting-capacity hint for the list.
			list = new ArrayList<ProductSize>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				ProductSize ps = new ProductSize(rs.getLong(index++));
				Product p = new Product(rs.getLong(index++));
				ps.setPackingAmount(rs.getLong(index++));
				p.setCode(rs.getString(index++));
				ps.setProduct(p);
				SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
				sd.setCode(rs.getString(index++));
				ps.setID(sd.getID());
				ps.setCode(sd.getCode());
				ps.setSequenceNumber(rs.getShort(index++));
				list.add(ps);
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		}finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	@Override
	public ArrayList getProductSizeForSizeDefinition(long productID, long sizeDefinitionID) throws ServerArchipelException {
		// Returns a flat list rather than objects: each matching row adds three entries, product
		// code, size code and sequence number as a Short, e.g. ["P100", "M", 2]. Asking for the
		// size star gives an empty list. After a handled SQL error the result is null.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ArrayList list = null;
		String sqlStatement = null;
		try {
			// The '*' sub-select is expected to return a single size definition id; if no
			// definition has that code, the comparison with NULL keeps no rows.
			sqlStatement = "select p.code, sd.code, ps.sequencenumber\n" +
					"  from productsize ps, product p, sizedefinition sd\n" +
					" where ps.product_id = p.product_id\n" +
					"   and ps.sizedefinition_id = sd.sizedefinition_id\n" +
					"   and ps.product_id = ?\n" +
					"   and ps.sizedefinition_id = ?\n" +
					"   and ps.sizedefinition_id <> (select sd.sizedefinition_id from sizedefinition sd where sd.code = '*')";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);
			rs = stmt.executeQuery();
			
			list = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				String productCode = rs.getString(index++);
				list.add(productCode);
				String sizeDefCode = rs.getString(index++);
				list.add(sizeDefCode);
				short seqNumber = rs.getShort(index);
				list.add(Short.valueOf(seqNumber));
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		}finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	@Override
	public short getSequenceNumberForProductSize(String prodCode, String sizeDefinitionCode) throws ServerArchipelException {
		// Looks up the sequence number by product code and size-definition code; -1 is returned
		// when either code has no row or the pair has no size row. Each code sub-select must match
		// at most one row.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		short seqNumber = -1;
		String sqlStatement = null;
		try {
			sqlStatement = "select ps.sequencenumber\n" +
					"  from productsize ps\n" +
					" where ps.product_id = (select p.product_id from product p where p.code = ?)\n" +
					"   and ps.sizedefinition_id = (select sd.sizedefinition_id from sizedefinition sd where sd.code = ?)\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, prodCode);
			stmt.setString(2, sizeDefinitionCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				seqNumber = rs.getShort(1);				
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return seqNumber;
	}
	
	@Override
	public int getSequenceNumberForProductSizeWC(String prodCode, String sizeDefinitionCode) throws ServerArchipelException {
		// Reads the sequence from SIZESPERSIZETYPE for the product's size type, not from
		// PRODUCTSIZE. When nothing matches, 99999 is returned, which is larger than any value
		// getShort can produce.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		int seqNumber = 99999;
		String sqlStatement = null;
		try {
			sqlStatement = "select spst.sequencenumber from sizespersizetype spst where spst.sizetype_id = (select p.sizetype_id from product p where p.code = ?)   and spst.sizedefinition_id = (select s.sizedefinition_id from sizedefinition s where s.code = ?)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, prodCode);
			stmt.setString(2, sizeDefinitionCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				seqNumber = rs.getShort(1);				
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return seqNumber;
	}
	
	@Override
	public List<ProductSizeDTO> getAllProductSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds, List<Long> rsContractProdSizeDef) throws ServerArchipelException {
		// A null or empty customer list returns null before any query runs.
		if(customerIDList == null || customerIDList.isEmpty()) {
			return null;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		List<ProductSizeDTO> list = null;
		String sqlStatement = null;
		// The size-star id decides below whether contract products are restricted to the listed
		// size definitions.
		long sizestar_id = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");
		try {
			// First part: active sizes of products with type of merchandise 3 or lower that appear
			// in any of the customers' product lists. The UNION part is added only when contract
			// size definitions are given: it adds active sizes of the contract products, limited
			// to those definitions unless the list includes the size star, in which case all of
			// their sizes are added. UNION removes rows that appear in both parts.
			sqlStatement = " select ps.product_id, \n" +
					"       ps.sizedefinition_id, \n" +
					"       ps.sequencenumber\n" +
					"  from productsize ps\n" +
					" where ps.active = 'Y' " + 
					"    and ps.product_id in\n" + 
					"       (select p.product_id\n" + 
					"          from product p\n" + 
					"         where p.typeofmerchandise <= 3\n" + 
					"           and p.product_id in\n" + 
					"               (select pl.product_id\n" + 
					"                  from productlistpercustomer pl\n" + 
					"                 where "+ ABSUtil.prepareConditionsForSqlInSplitted("PL.CUSTOMER_ID", customerIDList, customerIDList.size())	+")) " +
					((rsContractProdSizeDef != null && rsContractProdSizeDef.size()>0)?
						" union \n" +
						" select ps.product_id,\r\n" + 
						"        ps.sizedefinition_id,\r\n" + 
						"        ps.sequencenumber\r\n" + 
						"   from productsize ps\r\n" + 
						"  where ps.active = 'Y'\r\n" +
						((!rsContractProdSizeDef.contains(sizestar_id))?
						 "    and  "+ABSUtil.prepareConditionsForSqlInSplitted("PS.SIZEDEFINITION_ID", rsContractProdSizeDef, rsContractProdSizeDef.size())
						:""
						)+
						"    and "+ ABSUtil.prepareConditionsForSqlInSplitted("PS.PRODUCT_ID", rsContractsProdIds, rsContractsProdIds.size())
					:""); // add product sizes for rsContract products
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			
			list = new ArrayList<ProductSizeDTO>(rs.getFetchSize());
			while (rs.next()) {
				ProductSizeDTO psDTO =new ProductSizeDTO();
				psDTO.setProduct_id(rs.getLong(1));
				psDTO.setSize_id(rs.getLong(2));
				psDTO.setSizeSequence(rs.getInt(3));
				list.add(psDTO);
			}
		} catch (SQLException sqle) {
			// After a handled SQL error the list is returned as it stands: null if the failure
			// came before it was created, otherwise the rows read so far.
			ExceptionHandlerServer.handle(sqle);
			return list;
		}finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	
	@Override
	public ArrayList<ProductSize> getAllSizesForProduct(long customerID, long productID, long languageID, Date date) throws ServerArchipelException {
		// Returns the non-star sizes of a product that the customer's product list covers on the
		// given date, either through an entry for that size or through an entry for the size star.
		// Both date bounds are inclusive here. A handled SQL error returns null.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSize> list = null;
		String sqlStatement = null;
		int idx = 1;
		try {
			// Passing "?" as the language makes the description sub-select contain the first
			// placeholder, which is why languageID is bound before the product id.
			sqlStatement =  "select distinct ps.sizedefinition_id, sd.code, " + getCFsDescriptionSubSelect("sd.sizedefinition_id", "sizedefinition", String.valueOf("?")) + ", ps.product_id" + 
							"   from productsize ps, sizedefinition sd" +
							"  where ps.sizedefinition_id = sd.sizedefinition_id " +
							"  and ps.product_id = ? " +
							"  and ps.sizedefinition_id != (select s.sizedefinition_id " +
							"  from sizedefinition s " +
							"  where s.code = '*') " +
							"   and exists (select 1 " +
							" from productlistpercustomer plpc " +
							"			where plpc.dateactive <= ? " +
							"  and plpc.dateinactive >= ? " +
							"  and plpc.customer_id = ? " +
							"  and plpc.product_id = ? " +
							"  and (plpc.sizedefinition_id = ps.sizedefinition_id " +
							"   or plpc.sizedefinition_id = (select s.sizedefinition_id " +
							"  from sizedefinition s " +
							" where s.code = '*')))";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, productID);
			stmt.setDate(idx++, date);
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, productID);
			
			rs = stmt.executeQuery();
			
			list = new ArrayList<ProductSize>(rs.getFetchSize());
			while (rs.next()) {
				ProductSize pd = new ProductSize(rs.getLong(1));
				pd.setCode(rs.getString(2));
				ArrayList<DescriptionObject> descrProd = new ArrayList<DescriptionObject>(1);
				DescriptionObject descObjProd = new DescriptionObject();
				descObjProd.setLanguage(new Language(languageID));
				descObjProd.setDescription(rs.getString(3));
				descrProd.add(descObjProd);
				// The description is stored both as the single-entry description list for
				// languageID and through setDescription.
				pd.setAllDescriptions(descrProd);
				pd.setDescription(rs.getString(3));
				pd.setProduct(new Product(rs.getLong(4)));
				list.add(pd);				
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		}finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	// returns the sizes of the supplier's currently active aggregated supplier products for the product
	@Override
	public ArrayList<SizeDefinition> getAllSizeDefForAggSupplierProductNoStar(long productID, long supplierID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeDefinition> result = new ArrayList<SizeDefinition>();
		String sqlStatement =
			" SELECT DISTINCT PS.SIZEDEFINITION_ID, \n" +
			"       SD.CODE, \n" + 
			"       COALESCE((SELECT SDD.DESCRIPTION \n" + 
			"                   FROM SIZEDEFINITION_DESC SDD \n" + 
			"                  WHERE SDD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" + 
			"                    AND SDD.LANGUAGE_ID = ?), \n" + 
			"                '') DESCRIPTION \n" + 
			"  FROM PRODUCTSIZE              PS, \n" + 
			"       SIZEDEFINITION           SD, \n" + 
			"       PRODSIZEAGGSUPPLPRODSIZE PSAS, \n" + 
			"       AGGSUPPLIERPRODUCTSIZE   ASPS, \n" + 
			"       AGGSUPPLIERPRODUCT       ASPR \n" + 
			" WHERE PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" + 
			"   AND PSAS.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID \n" + 
			"   AND PSAS.PRODUCT_ID = PS.PRODUCT_ID \n" + 
			"   AND PSAS.AGGSUPPLIERPRODUCTSIZE_ID = ASPS.AGGSUPPLIERPRODUCTSIZE_ID \n" + 
			"   AND ASPS.AGGSUPPLIERPRODUCT_ID = ASPR.AGGSUPPLIERPRODUCT_ID \n" + 
			"   AND ASPR.SUPPLIER_ID = ? \n" + 
			"   AND ASPR.DATEACTIVE <= ? \n" + 
			"   AND ASPR.DATEINACTIVE > ? \n" + 
			"   AND PS.PRODUCT_ID = ? ";			
		// Parameters are language, supplier, today twice for the window dateactive <= today <
		// dateinactive, and product. Errors go to ExceptionHandlerServer.handle and the list is
		// returned as far as it was filled.
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentLanguage().getID() );
			stmt.setLong(index++, supplierID);
			stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
			stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
			stmt.setLong(index++, productID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
				sd.setCode(rs.getString(index++));
				DescriptionObject desc= new DescriptionObject();
				desc.setLanguage(getSession().getCurrentLanguage());
				desc.setDescription(rs.getString(index++));
				sd.addDescription(desc);
				result.add(sd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(stmt);
			DbUtils.close(rs);
		}
		return result;
	}
	
	/**
	 * @param productID
	 * @param sizedefinitionID
	 * @return ID of the sizeBillingGroup associated to the size definition of the product. If no size
	 * definition was defined for the product PRODUCTSIZE, then the sizeBillingGroup associated to the 
	 * size star definition is returned.
	 * @throws ServerArchipelException
	 */
	@Override
	public long getSizeBillingGroup(long productID, long sizedefinitionID) throws ServerArchipelException {
		// Matches the product's row for the requested size and its size-star row; the ordering by
		// code descending decides which row comes first, and only that first row is used. If the
		// product has no row for the requested size, the star row supplies the group. A NULL group
		// or no row at all gives -1.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long sizeBillingGroupID = -1;
		try {
			String sqlStatement = "select PS.SIZEBILLINGGROUP_ID \n" +
					"  from PRODUCTSIZE PS, SIZEDEFINITION SD \n" + 
					" where PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" + 
					"   and PS.PRODUCT_ID = ? \n" + 
					"   and (SD.SIZEDEFINITION_ID = ? or SD.CODE = '*') \n" +
					" order by SD.CODE desc \n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizedefinitionID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				sizeBillingGroupID = rs.getLong(1);
				if(rs.wasNull()){
					sizeBillingGroupID = -1;
				}
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return sizeBillingGroupID;
	}


	/**
	 * @param productID
	 * @param sizedefinitionID
	 * @return sizeBillingGroup associated to the size definition of the product. (or null if not found).  
	 * @throws ServerArchipelException
	 */
	@Override
	public SizeBillingGroup loadSizeBillingGroupForProductSize(long productID, long sizedefinitionID) throws ServerArchipelException {
		// The inner join means a size row without a billing group, or no size row, returns null.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SizeBillingGroup sbg = null;
		try {
			String sqlStatement = "select PS.SIZEBILLINGGROUP_ID, SBG.CODE, SBG.DESCRIPTION \r\n" + 
					"  from PRODUCTSIZE PS, SIZEBILLINGGROUP SBG " +
					" where PS.PRODUCT_ID = ? \r\n" + 
					"   and PS.SIZEDEFINITION_ID = ? " + 
					"	  and SBG.SIZEBILLINGGROUP_ID = PS.SIZEBILLINGGROUP_ID ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizedefinitionID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				idx = 1;
				sbg = new SizeBillingGroup(rs.getLong(idx++));
				sbg.setCode(rs.getString(idx++));
				sbg.setDescription(rs.getString(idx++));
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return sbg;
	}
	
	/**
	 * update all product sizes with the sizeBillingGroup of the sizeDef if they are null  
	 * @throws ServerArchipelException
	 */
	@Override
	public void updateSizeBillingGroupOfProductSize(SizeDefinition sizeDef) throws ServerArchipelException {
		// A size definition without a billing group changes nothing. Otherwise every product's row
		// for this size definition whose billing group is still NULL receives the definition's
		// group; rows that already have a group are left as they are, and system user and
		// timestamp are not touched.
		if (sizeDef.getSizeBillingGroup() == null){
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = " update PRODUCTSIZE PS \n" + 
					"       set PS.SIZEBILLINGGROUP_ID = ? \n" + 
					"  where PS.SIZEDEFINITION_ID = ? \n" + 
					"     and PS.SIZEBILLINGGROUP_ID is null ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sizeDef.getSizeBillingGroup().getID());
			stmt.setLong(2, sizeDef.getID());
			stmt.execute();
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);		
		}finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * update all product sizes except the size star with the active flag to inactive  
	 * @param product_id
	 * @throws ServerArchipelException
	 */
	@Override
	public void setAllProductSizesToInactive(long product_id) throws ServerArchipelException {
		// Marks every size of the product inactive except the size star, and stamps each changed
		// row with the session's system user and the current time.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement = " update PRODUCTSIZE PS \r\n" + 
					"   set PS.ACTIVE = 'N', \r\n" + 
					"       SYSTEMUSER_ID = ?, \r\n" +
					"\t\t   TIMESTAMP = ? " + 
					" where PS.SIZEDEFINITION_ID <> \r\n" + 
					"       (select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.CODE = '*') \r\n" + 
					"   and PS.PRODUCT_ID = ? \r\n";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, timestamp);
			stmt.setLong(3, product_id);
			stmt.execute();
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);		
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/***
	 * Method to check if exists a product size for the product passed
	 * and if this product size is active
	 * @param productID
	 * @param sizeDefinitionID
	 * @return true if the product size exists and is active
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean isActiveProductSizeDefined(long productID, long sizeDefinitionID) throws ServerArchipelException {
		// Returns true only when the row exists and ACTIVE is exactly "Y"; a missing row or a
		// logged error gives false.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		boolean active = false;
		try {
			String sqlStatement = "select P.ACTIVE from PRODUCTSIZE P\n" +
					"where P.PRODUCT_ID = ? and\n" + 
					"P.SIZEDEFINITION_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				active = "Y".equals(rs.getString(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return active;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return active;
	}
}
