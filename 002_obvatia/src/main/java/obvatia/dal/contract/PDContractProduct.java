/*
 * Reads and writes contract products (the CONTRACTPRODUCT table) and the per-product component
 * rows attached to them, using JDBC on the connection held by Transaction. The constructor gives
 * the base PersistenceDelegate its insert, update, delete, single-row select and lock statements.
 * The base class then calls create, store and loadInfo to bind those statements in a fixed
 * parameter order, and actionsAfterCreatePO to add the billing, delivery, miscellaneous and
 * optional module rows after an insert. The remaining methods are standalone queries and updates:
 * route-sheet DTOs with prices, comparisons between contract product settings and each customer's
 * product-list rows, and bulk end-date and release updates. Statements this class prepares itself
 * are closed in finally blocks, and most failures go to ExceptionHandlerServer.
 */
package obvatia.dal.contract;

import obvatia.bl.DescriptionObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentMisc;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductAddBilling;
import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.bl.contract.ContractProductBilling;
import obvatia.bl.contract.ContractProductImageCare;
import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.bl.contract.ContractProductOrderDelivery;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.contract.IContractBgProtectionGroupFields;
import obvatia.bl.contract.IContractBillingGroupFields;
import obvatia.bl.contract.IContractImageCareGroupFields;
import obvatia.bl.contract.IContractLogisticsGroupFields;
import obvatia.bl.contract.IContractMiscellaneousGroupFields;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.ra.RAMobileContractHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractForContractProduct;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductAttributeCompliancyStatus;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.ra.RSContractProdChngDTO;
import obvatia.dto.ra.RSContractProdDTO;
import obvatia.dto.ra.RSContractProdDelFDTO;
import obvatia.dto.ra.RSContractProdInsPDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean and typed on ContractProduct, so the inherited generic
 * create, load and lock machinery works on that class. Its two delegate fields must be populated
 * before getCollection or actionsAfterCreatePO runs, because both methods dereference them without
 * a null check.
 */
@Repository
public final class PDContractProduct extends PersistenceDelegate<ContractProduct> implements IPDContractProduct {
	
	/**
	 * Supplies the compliancy rule numbers per component group of a contract. It is read once per
	 * creation, in actionsAfterCreatePO.
	 */
	private IPDContractCompliancy pdContractCompliancy;
	/**
	 * Answers whether a released contract product can still be added for more contract customers.
	 * getCollection consults it row by row.
	 */
	private IPDContractCustomer pdContractCustomer;
	
	/**
	 * Fills the inherited statement slots that the base class templates use. The placeholder order
	 * in each string must match the binding order in createOrStore and loadInfo, so changing a
	 * column list here means changing those methods too.
	 */
	public PDContractProduct() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Lists the contract products that match the selection criteria, with product, size, finishing
	 * method and product group codes and their descriptions in the session language. Each row also
	 * triggers two more queries, through isProductNotDefinedForAllCustomers and
	 * isContractProductNotUsed. Released rows that are not yet defined for every customer trigger
	 * a third query through pdContractCustomer. The cost of a call therefore grows with the number
	 * of rows.
	 */
	@Override
	public ArrayList<ContractProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection belongs to the current Transaction and is not closed here; only the
		// statement and the result set are closed.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<ContractProduct> al = null;
		// A failing module lookup is only logged and leaves this flag false, so the listing still
		// proceeds without the brand restriction.
		boolean hasContractManagementBrand = false;
		try {
			hasContractManagementBrand = AppServer.getInstance().hasModule("CONTRACTMANAGEMENTBRAND");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		try {
			// The inner join to CONTRACTPRODUCTMISCELLANEOUS drops any contract product that has
			// no miscellaneous row. The where clause starts with 0 = 0 so that a criteria clause
			// can be appended with a leading AND. Each getCFsDescriptionSubSelect call adds one
			// language placeholder ahead of the where clause.
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID, \t\t\t\tCP.CONTRACT_ID, \t\t\t\tCP.PRODUCT_ID, \t\t\t\tP.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf("?")) + ", \t\t\t\tP.TYPEOFMERCHANDISE, \t\t\t\tP.PACKTYPE, \t\t\t\tSD.SIZEDEFINITION_ID, \t\t\t\tSD.CODE, " + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf("?")) + ", \t\t\t\tFM.FINISHINGMETHOD_ID, \t\t\t\tFM.CODE, " + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf("?")) + ", \t\t\t\tPG.CODE, " + getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP", String.valueOf("?")) + ", \t\t\t\tCP.STARTDATE, \t\t\t\tCP.ENDDATE, \t\t\t\tCP.SYSTEMUSER_ID, \t\t\t\tCP.TIMESTAMP, \t\t\t\tCP.RELEASED, \t\t\t\tP.SALESONLY, \t\t\t\tCPM.BRANDLESS " +
  "  from CONTRACTPRODUCT CP " +
  "  join PRODUCT P on P.PRODUCT_ID = CP.PRODUCT_ID " +
	" join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID " +
	" join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID " +
	" join PRODUCTGROUP PG on P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID " +
	" join CONTRACTPRODUCTMISCELLANEOUS CPM on CPM.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID " +
	" where " +
	"	0 = 0 "; 
			String sqlWhere = getSQLWhere(sc);
			// A null clause from getSQLWhere means there are no criteria, so nothing is appended
			// and no criteria values are bound.
			if (sqlWhere != null) sqlStatement = sqlStatement.concat (" AND " + sqlWhere);
			long languageID = getSession().getCurrentLanguage().getID();
			stmt = con.prepareStatement(sqlStatement);
			// Placeholders 1 to 4 belong to the product, size definition, finishing method and
			// product group description subselects, in that order. All four take the session
			// language.
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setLong(4, languageID);
			
			// Criteria values start at parameter 5 because the four language placeholders come
			// before the where clause.
			if (sqlWhere != null) doBindVariables(5, stmt, sc);
			rs = stmt.executeQuery();
			
			// The fetch size only seeds the initial list capacity; the list grows as rows are
			// added.
			al = new ArrayList<ContractProduct>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				// Columns are read strictly in select order with a running index, so inserting a
				// select column means shifting every later read. The product group is built
				// without an ID because the query selects only its code and description.
				ContractProduct contractproduct = new ContractProduct(rs.getLong(index++));
				contractproduct.setContract(new Contract(rs.getLong(index++)));
				contractproduct.setProduct(new Product(rs.getLong(index++)));
				contractproduct.getProduct().setCode(rs.getString(index++));
				contractproduct.getProduct().setDescription(rs.getString(index++));
				contractproduct.getProduct().setTypeOfMerchandise(rs.getInt(index++));
				contractproduct.getProduct().setPackType(rs.getInt(index++));
				contractproduct.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				contractproduct.getSizeDefinition().setCode(rs.getString(index++));
				contractproduct.getSizeDefinition().setDescription(rs.getString(index++));
				contractproduct.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				contractproduct.getFinishingMethod().setCode(rs.getString(index++));
				contractproduct.getFinishingMethod().setDescription(rs.getString(index++));
				ProductGroup pg = new ProductGroup();
				pg.setCode(rs.getString(index++));
				pg.setDescription(rs.getString(index++));
				contractproduct.getProduct().setProductGroup(pg);
				contractproduct.setStartDate(rs.getDate(index++));
				contractproduct.setEndDate(rs.getDate(index++));
				contractproduct.setSystemUserID(rs.getLong(index++));
				contractproduct.setTimestamp(rs.getTimestamp(index++));
				// RELEASED holds Y or N. Any other value, including null, reads as not released.
				contractproduct.setReleased("Y".equals(rs.getString(index++)));
				// These two checks run their own queries on the same connection while this result
				// set is still open. They read the contract, product, size and finishing method
				// IDs set above, so they must stay after those setters. They consume no result set
				// columns.
				contractproduct.setNotDefinedForAllCustomers(isProductNotDefinedForAllCustomers(contractproduct));
				contractproduct.setNotUsed(isContractProductNotUsed(contractproduct));
				contractproduct.getProduct().setSalesOnly("Y".equals(rs.getString(index++)));
				// Brandless must be set before the check below, which uses it to decide whether
				// the brand restriction applies.
				contractproduct.setBrandless("Y".equals(rs.getString(index++)));
				// Only released products that are missing for some customer ask
				// pdContractCustomer; for all other rows existsAvailableCustomers keeps its
				// default. The brand restriction is passed as true only when the brand module is
				// active and the product is branded.
				if (contractproduct.isReleased() && contractproduct.isNotDefinedForAllCustomers()) {
					contractproduct.setExistsAvailableCustomers(pdContractCustomer.existsAvailableContractCustomersForAddingProduct(contractproduct.getContract().getID(), contractproduct.getID(), hasContractManagementBrand && !contractproduct.isBrandless()));
				}
				al.add(contractproduct);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the method returns the list built so
			// far, or null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	
		return al;
	}

	/**
	 * Fills an existing ContractProduct from the single-record select that the caller passes in.
	 * Only the result set is closed here; the caller's statement stays open. Unlike getCollection,
	 * this also reads the product's pack flag, charge-loss-for-pool flag and material maintenance
	 * protection.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ContractProduct contractproduct) throws Exception {
   int index = 1;
   ResultSet rs = null;
		try {
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setLong(4, languageID);
			// The ID goes into the fifth placeholder because the four description subselects
			// precede the where clause.
			stmt.setLong(5, contractproduct.getID());
			
			rs = stmt.executeQuery();
			// A missing row raises an SQLException carrying the NO_DATA_FOUND marker. This
			// includes a product without a miscellaneous row, because the select joins that table.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Reading starts at column 2 because column 1 is the contract product ID, which the
			// object already holds.
			index = 2;
			contractproduct.setContract(new Contract(rs.getLong(index++)));
			contractproduct.setProduct(new Product(rs.getLong(index++)));
			contractproduct.getProduct().setCode(rs.getString(index++));
			contractproduct.getProduct().setDescription(rs.getString(index++));
			contractproduct.getProduct().setTypeOfMerchandise(rs.getInt(index++));
			contractproduct.getProduct().setPack("Y".equals(rs.getString(index++)));
			contractproduct.getProduct().setPackType(rs.getInt(index++));
			contractproduct.getProduct().setChargeLossForPool("Y".equals(rs.getString(index++)));
			contractproduct.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
			contractproduct.getSizeDefinition().setCode(rs.getString(index++));
			contractproduct.getSizeDefinition().setDescription(rs.getString(index++));
			contractproduct.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
			contractproduct.getFinishingMethod().setCode(rs.getString(index++));
			contractproduct.getFinishingMethod().setDescription(rs.getString(index++));
			ProductGroup pg = new ProductGroup();
			pg.setCode(rs.getString(index++));
			pg.setDescription(rs.getString(index++));
			contractproduct.getProduct().setProductGroup(pg);
			contractproduct.setStartDate(rs.getDate(index++));
			contractproduct.setEndDate(rs.getDate(index++));
			contractproduct.setSystemUserID(rs.getLong(index++));
			contractproduct.setTimestamp(rs.getTimestamp(index++));
			contractproduct.setReleased("Y".equals(rs.getString(index++)));
			// MATERIALMAINTENANCEPROTECTION sits between RELEASED and SALESONLY in the select, so
			// it must be read at this point in the sequence.
			contractproduct.getProduct().setMaterialMaintenanceProtection(rs.getInt(index++));
			// The same two follow-up queries as in getCollection run here, using the IDs set
			// above.
			contractproduct.setNotDefinedForAllCustomers(isProductNotDefinedForAllCustomers(contractproduct));
			contractproduct.setNotUsed(isContractProductNotUsed(contractproduct));
			contractproduct.getProduct().setSalesOnly("Y".equals(rs.getString(index++)));
			contractproduct.setBrandless("Y".equals(rs.getString(index++)));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Attaches the contract-level billing and miscellaneous settings. If that lookup fails and its
	 * handler returns, the product receives null.
	 */
	@Override
	public void loadDetails(ContractProduct contractproduct) throws ServerArchipelException {
		contractproduct.setDtoContractForContractProduct(getAllContractInfoForContractProduct(contractproduct.getContract().getID()));
	}

	//create or store
	public long createOrStore(PreparedStatement stmt, ContractProduct contractproduct, long sysUserID, boolean createOperation) throws Exception {
		// Shared binding for CREATE and STORE. On create, the new ID is fetched from the table's
		// ID source, set on the object and bound first, so the nine data columns take parameters 2
		// to 10. On store, the same nine columns take parameters 1 to 9 and the ID is bound last,
		// at 10, for the where clause. Returns the new ID on create and 0 on store.
		long id = 0;
		int index = 1;
		if (createOperation) {
			// Any failure to get the next ID is replaced by an SQLException with a localized
			// message, and the original exception is not attached.
			try {
				id = getTableNextID(Transaction.getConnection(), "CONTRACTPRODUCT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			contractproduct.setID(id);
			stmt.setLong(1, contractproduct.getID());
			index++;
		}
		// This order must match the column lists of both getSQLInsert and getSQLUpdate.
		stmt.setLong(index++, contractproduct.getContract().getID());
		stmt.setLong(index++, contractproduct.getProduct().getID());
		stmt.setLong(index++, contractproduct.getSizeDefinition().getID());
		stmt.setLong(index++, contractproduct.getFinishingMethod().getID());
		stmt.setDate(index++, contractproduct.getStartDate());
		stmt.setDate(index++, contractproduct.getEndDate());
		stmt.setLong(index++, sysUserID);
		// SYSTEMUSER_ID and TIMESTAMP are overwritten with the given user and the current server
		// time, whatever values the object carries.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, contractproduct.isReleased() ? "Y" : "N");
		
		if (!createOperation) stmt.setLong(index++, contractproduct.getID());

		int rows = stmt.executeUpdate();
		// An update that touches no row is reported as NO_DATA_FOUND. A create is not checked,
		// because an insert either adds its row or throws.
		if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	
	//create
	@Override
	public long create(PreparedStatement stmt, ContractProduct contractproduct, long sysUserID) throws Exception {
		// Delegates to createOrStore with the create flag; the returned ID has also been set on
		// the object.
		return createOrStore(stmt, contractproduct, sysUserID, true);
	}
	
	//store
	@Override
	public void store(PreparedStatement stmt, ContractProduct contractproduct, long sysUserID) throws Exception {
	 	// Delegates to createOrStore with the store flag; the returned 0 is discarded.
	 	createOrStore(stmt, contractproduct, sysUserID, false);
	}
	
	/**
	 * Runs after a new contract product row exists and creates its component rows. Billing,
	 * additional billing, order delivery and miscellaneous rows are created unconditionally;
	 * budget protection and image care rows only when those modules are active. Each component
	 * gets the rule configured for its group number on the contract, from 10 to 15, or 999 when
	 * the contract has no rule for that group.
	 */
	@Override
	protected void actionsAfterCreatePO(ContractProduct obj) throws ServerArchipelException {
		// A module lookup that fails is logged and treated as absent, so the optional component is
		// skipped.
		boolean hasIMAGECARE = false;
		boolean hasBUDGETPROTECTION = false;
		try {
			hasIMAGECARE = AppServer.getInstance().hasModule("IMAGECARE");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		try {
			hasBUDGETPROTECTION = AppServer.getInstance().hasModule("BUDGETPROTECTION");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// One query returns every group rule for the contract; a missing key falls back to 999.
		// Billing uses two groups: 10 for its main rule and 11 for pricing.
		HashMap<Integer, Integer> compliancyRules = pdContractCompliancy.getCompliancyRulesForContractProductGroups(obj.getContract().getID());
		// Each component object is constructed with the contract product's ID.
		ContractProductBilling cpb = new ContractProductBilling(obj.getID());
		Integer ruleInteger = compliancyRules.get(10);
		int rule = (ruleInteger != null) ? ruleInteger.intValue() : 999;
		cpb.setCompliancyRule(rule);
		ruleInteger = compliancyRules.get(11);
		rule = (ruleInteger != null) ? ruleInteger.intValue() : 999;
		cpb.setCompliancyRulePricing(rule);
		cpb.setProduct(obj.getProduct());
		// Sales-only products start with billing method 4 instead of the component's default.
		if (cpb.getProduct().isSalesOnly()) {
			cpb.setBillingMethod(4);
		}
		this.genericCreate(cpb, ContractProductBilling.class);
		
		ContractProductAddBilling cpab = new ContractProductAddBilling(obj.getID());
		// genericGetAll with null criteria returns every scheme. With zero schemes or with
		// several, the residual value scheme stays unset.
		List<ResidualValueScheme> possibleResidualValueSchemes = this.genericGetAll(null, ResidualValueScheme.class);
		if (possibleResidualValueSchemes != null && possibleResidualValueSchemes.size() == 1) {
			//if only one scheme available, this one is default
			cpab.setResidualValueScheme(possibleResidualValueSchemes.get(0));
		}
		this.genericCreate(cpab, ContractProductAddBilling.class);
		
		// The order-delivery rule (group 12) is read here but applied only after the
		// contract-level miscellaneous component has been loaded.
		ContractProductOrderDelivery cpod = new ContractProductOrderDelivery(obj.getID());
		ruleInteger = compliancyRules.get(12);
		rule = (ruleInteger != null) ? ruleInteger.intValue() : 999;
		// The contract-level miscellaneous component supplies the soil-count defaults. If loading
		// it throws, a fresh one is created and its defaults are used, so the contract has such a
		// row afterwards.
		ContractComponentMisc cm = new ContractComponentMisc(obj.getContract().getID());
		try {
			this.genericLoad(cm, ContractComponentMisc.class);
		} catch (Exception e) {
			this.genericCreate(cm, ContractComponentMisc.class);
		}
		// A set soil count flag on the contract maps to soil count method 1; an unset flag maps to
		// 0.
		cpod.setSoilCountMethod(cm.isSoilCount() ? 1 : 0);
		cpod.setAutoSoilPercentage(cm.getAutoSoilPercentage());
		cpod.setCompliancyRule(rule);
		// Unique coding is switched on only for merchandise type 2.
		cpod.setCodeUniquely(obj.getProduct().getTypeOfMerchandise() == 2);
		this.genericCreate(cpod, ContractProductOrderDelivery.class);
		
		// Group 13 supplies the miscellaneous component's rule.
		ContractProductMiscellaneous cpm = new ContractProductMiscellaneous(obj.getID());
		ruleInteger = compliancyRules.get(13);
		rule = (ruleInteger != null) ? ruleInteger.intValue() : 999;
		cpm.setCompliancyRule(rule);
		Contract contract = obj.getContract();
		// The product starts brandless exactly when its contract is not branded. The Contract
		// object here must therefore carry its branded flag, not just an ID.
		cpm.setBrandless(!contract.isBranded());
		this.genericCreate(cpm, ContractProductMiscellaneous.class);
		
		// Budget protection takes its rule from group 14. Without the module, no row is created
		// for this component.
		if (hasBUDGETPROTECTION) {
			ContractProductBgProtection cpbg = new ContractProductBgProtection(obj.getID());
			ruleInteger = compliancyRules.get(14);
			rule = (ruleInteger != null) ? ruleInteger.intValue() : 999;
			cpbg.setCompliancyRule(rule);
			this.genericCreate(cpbg, ContractProductBgProtection.class);			
		}
		
		// Image care takes its rule from group 15 and likewise gets no row when the module is off.
		if (hasIMAGECARE) {
			ContractProductImageCare cpim = new ContractProductImageCare(obj.getID());
			ruleInteger = compliancyRules.get(15);
			rule = (ruleInteger != null) ? ruleInteger.intValue() : 999;
			cpim.setCompliancyRule(rule);
			this.genericCreate(cpim, ContractProductImageCare.class);
		}
	}	
	
	/**
	 * Single-record select for LOAD. Before the contract product ID at the end, it carries four
	 * language placeholders from the description subselects, and loadInfo binds those first. Its
	 * column order, including PACK, CHARGELOSSFORPOOL and MATERIALMAINTENANCEPROTECTION, is
	 * exactly what loadInfo reads. Because of the CONTRACTPRODUCTMISCELLANEOUS join, a product
	 * without that row is not found.
	 */
	private static String getSQLSelectOneRecord() {
		return ( " select CP.CONTRACTPRODUCT_ID, CP.CONTRACT_ID, CP.PRODUCT_ID, P.CODE, " + 
				getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf("?")) + 
				", P.TYPEOFMERCHANDISE, P.PACK, P.PACKTYPE, P.CHARGELOSSFORPOOL, " +
				"				SD.SIZEDEFINITION_ID, SD.CODE, " + 
				getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf("?")) + 
				", 				FM.FINISHINGMETHOD_ID, FM.CODE, " + 
				getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf("?")) + 
				", PG.CODE, " + 
				getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP", String.valueOf("?")) + 
				", " +
				" CP.STARTDATE, " +
				" CP.ENDDATE, " +
				" CP.SYSTEMUSER_ID, " +
				" CP.TIMESTAMP, " +
				" CP.RELEASED, " +
				" P.MATERIALMAINTENANCEPROTECTION, " +
				" P.SALESONLY, " +
				" CPM.BRANDLESS " + 
				" from CONTRACTPRODUCT CP, " +
				"      PRODUCT P, " +
				"      SIZEDEFINITION SD, " +
				"      FINISHINGMETHOD FM, " +
				"      PRODUCTGROUP PG, " +
				"      CONTRACTPRODUCTMISCELLANEOUS CPM " +
				"	where " +
				"	P.PRODUCT_ID = CP.PRODUCT_ID" + " " + 
				" and SD.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID" + " " + 
				" and FM.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID" + " " +
				" and P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID" + " " +
				" and CPM.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" + " " +
				" and CP.CONTRACTPRODUCT_ID = " + "? "
		);
	}

	/**
	 * Ten placeholders, in the column order createOrStore binds on create: the ID first and
	 * RELEASED last.
	 */
	private static String getSQLInsert() {
		return ( " insert into CONTRACTPRODUCT " + 
				" (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP, RELEASED ) " + 
				" values ( " + getParams(10) + " )"
		);
	}
	
	/**
	 * Nine set placeholders followed by the ID in the where clause, matching createOrStore's store
	 * path.
	 */
	private static String getSQLUpdate() {
		return ( " update CONTRACTPRODUCT " + 
				" set " + 
				" CONTRACT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, RELEASED = ?" + 
				" where " +
				"	CONTRACTPRODUCT_ID" + " " + 
				" = " + "?"
		);
	}

	/**
	 * Deletes by ID only; component rows in other tables are not touched by this statement.
	 */
	private static String getSQLDelete() {
		return ( " delete from CONTRACTPRODUCT " + 
				"where " +
				"	CONTRACTPRODUCT_ID" + " " + 
				" = " + "?"
		);
	}

	/**
	 * FOR UPDATE locks the row until the transaction ends. The query returns the last writer and
	 * write time, which createOrStore and the update methods below record.
	 */
	private static String getLockAndGetUpdateInfo() {
		return ( " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCT where CONTRACTPRODUCT_ID = ? for update" );
	}

	/**
	 * Maps criteria property names to columns of this table. Only contract_id is accepted,
	 * compared case-sensitively; any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("contract_id")) {
			return "CONTRACT_ID";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property); 
		}
	}

	/**
	 * Moves the end date of contract products that ran to or past the old contract end date onto
	 * the new one. Products that ended earlier keep their own end date.
	 */
	@Override
	public void updateContractProductsForExtendedContract(Contract contract, long contractEndDateLong, long newEndDateLong) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// Both dates arrive as longs and are converted with ABSUtil before binding.
			Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
			Date contractEndDate = ABSUtil.fromLongToDate(contractEndDateLong);
			// greatest keeps the end date from falling before the product's start date. For
			// example, a product that starts after the new end date gets an end date equal to its
			// start date.
			sqlStatement = " update CONTRACTPRODUCT CPR " + 
					"   set CPR.ENDDATE = greatest(?, CPR.STARTDATE) " + 
					" where CPR.CONTRACT_ID = ? " + 
					"   and CPR.ENDDATE >= ?";
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// Binding order: the new end date, the contract ID, then the old contract end date as
			// the lower bound that selects which rows change.
			stmt.setDate(index++, newEndDate);
			stmt.setLong(index++, contract.getID());
			stmt.setDate(index++, contractEndDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Cuts contract products off at the termination date. Products still running on or after that
	 * date get it as their end date, but never a date earlier than their start date. Products that
	 * already ended before it are left alone.
	 */
	@Override
	public void updateContractProductsForTerminatedContract(Contract contract, long newTerminationDateLong) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			Date newTerminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
			sqlStatement = " update CONTRACTPRODUCT CPR " + 
					"   set CPR.ENDDATE = greatest(?, CPR.STARTDATE) " + 
					" where CPR.CONTRACT_ID = ? " + 
					"   and CPR.ENDDATE >= ? ";
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(index++, newTerminationDate);
			stmt.setLong(index++, contract.getID());
			// The termination date is bound twice: once as the new end date and once as the
			// threshold that selects which rows change.
			stmt.setDate(index++, newTerminationDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Ends a single contract product today and records the session user and the time of the
	 * change. An unknown ID updates nothing and raises no error.
	 */
	@Override
	public void updateEndDate(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// Today's date comes from the application server clock, not the database clock.
			Date terminationDate = new Date(System.currentTimeMillis());
			sqlStatement = " update CONTRACTPRODUCT CPR " + 
					"   set CPR.ENDDATE = ?, CPR.SYSTEMUSER_ID = ?, CPR.TIMESTAMP = ? " + 
					" where CPR.CONTRACTPRODUCT_ID = ? ";
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(index++, terminationDate);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractProductID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Reads the contract-level settings a contract product needs. Soil count, internet ordering
	 * and customer-related come from the miscellaneous component; loss and split-invoice settings
	 * from billing; automatic sales and buyout charge from the two GRM components.
	 */
	@Override
	public DTOContractForContractProduct getAllContractInfoForContractProduct(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The DTO is created up front with the contract ID, so a query that finds no row still
		// returns an object.
		DTOContractForContractProduct dto = new DTOContractForContractProduct(contractID);
		try {
			try {
				// Left outer joins let a contract with missing components still return one row.
				// Absent Y/N columns then read as false and absent numbers as 0.
				// CONTRACTCOMPONENTPAYMENT is joined, but none of its columns are read.
				String sqlStatement = " select CCM.SOILCOUNT, " +
						"CCB.CHARGELOSSFORPOOLITEMS, " +
						"CCB.SPLITINVOICESPERACTIVITY, " +
						"CCB.CHARGELOSSFORUNIQUEPOOLDAYS, " +
						"\tCCM.INTERNETORDERING, CCM.CUSTOMERRELATED, " +
						"CCGS.ALLOWAUTOMATICSALES, " +
						"CCGC.MERCHANDISEBUYOUTCHARGE " +
						"  from CONTRACT C " + 
						"  \t\t\tleft outer join CONTRACTCOMPONENTBILLING CCB on CCB.CONTRACT_ID = C.CONTRACT_ID " + 
						"  \t\t\tleft outer join CONTRACTCOMPONENTMISC CCM on CCM.CONTRACT_ID = C.CONTRACT_ID " + 
						"  \t\t\tleft outer join CONTRACTCOMPONENTPAYMENT CCP on CCP.CONTRACT_ID = C.CONTRACT_ID " + 
						"  \t\t\tleft outer join CONTRACTCOMPONENTGRMSETTINGS CCGS on CCGS.CONTRACT_ID = C.CONTRACT_ID " +
						"  \t\t\tleft outer join CONTRACTCOMPONENTGRMCHARGES CCGC on CCGC.CONTRACT_ID = C.CONTRACT_ID " +
						" where C.CONTRACT_ID = ?";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, contractID);
				rs = stmt.executeQuery();
				// When the contract does not exist, the DTO comes back with only its ID set.
				if (rs.next()) {
					int idx = 1;
					dto.setSoilCount("Y".equals(rs.getString(idx++)));
					dto.setChargeLossForPoolItems(rs.getInt(idx++));
					dto.setSplitInvoicesPerActivity("Y".equals(rs.getString(idx++)));
					dto.setChargeLossForUniquePoolDays(rs.getInt(idx++));
					dto.setInternetOrdering("Y".equals(rs.getString(idx++)));
					dto.setCustomerRelated(rs.getInt(idx++));
					dto.setAllowAutomaticSales("Y".equals(rs.getString(idx++)));
					dto.setMerchandiseBuyoutCharge("Y".equals(rs.getString(idx++)));
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
				// If the handler returns, a failure yields null rather than the partly filled DTO.
				return null;
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dto;
	}

	/**
	 * Lists the released contract products of a contract whose end date is today or later, with
	 * their codes and the product description in the session language. Start dates are not
	 * checked, so products that begin in the future are included.
	 */
	@Override
	public ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<ContractProduct> contractProducts = new ArrayList<>();
		try {
			try {
				// Only rows with RELEASED bound as Y and an end date on or after today qualify.
				String sqlStatement = " select CP.CONTRACTPRODUCT_ID, P.PRODUCT_ID, P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ", " +
						"				SD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE, CP.STARTDATE " +
						"  from CONTRACTPRODUCT CP, PRODUCT P, SIZEDEFINITION SD, FINISHINGMETHOD FM " + 
						" where CP.PRODUCT_ID = P.PRODUCT_ID " + 
						"   and CP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " + 
						"   and CP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +  
						"   and CP.CONTRACT_ID = ? " + 
						"   and CP.ENDDATE >= ? " + 
						"   and CP.RELEASED = ? ";
				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				// The language is bound first because the description subselect comes before the
				// where clause placeholders.
				stmt.setLong(index++, getSession().getCurrentLanguage().getID());
				stmt.setLong(index++, contractID);
				// Today is taken from the application server's current time as a java.sql.Date.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
				stmt.setString(index++, "Y");
				rs = stmt.executeQuery();
				while (rs.next()) {
					index = 1;
					ContractProduct cp = new ContractProduct(rs.getLong(index++));
					cp.setProduct(new Product(rs.getLong(index++)));
					cp.getProduct().setCode(rs.getString(index++));
					// The description is added as a language-tagged entry rather than set directly
					// as in getCollection.
					DescriptionObject descObj = new DescriptionObject();
					descObj.setLanguage(getSession().getCurrentLanguage());
					descObj.setDescription(rs.getString(index++));
					cp.getProduct().addDescription(descObj);
					cp.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
					cp.getSizeDefinition().setCode(rs.getString(index++));
					cp.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
					cp.getFinishingMethod().setCode(rs.getString(index++));
					cp.setStartDate(rs.getDate(index++));
					contractProducts.add(cp);
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
				return null;
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractProducts;
	}

	/**
	 * Collects the contract products that overlap a period, each mapped to its component objects,
	 * for copying into customer product lists. With explicit IDs, the given products are taken
	 * whether released or not; without them, only released products qualify. With
	 * brandRestriction, only brandless products or products sharing a brand with the contract
	 * customer are returned.
	 */
	@Override
	public Map<ContractProduct, List<ContractProduct>> getContractProductsForCopyPLPC(long contractID, Date contractStartDate, Date contractEndDate, List<Long> selectedContractProductIDs, boolean brandRestriction,
			long contractCustomerID									) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		HashMap<ContractProduct, List<ContractProduct>> contractProducts = new HashMap<ContractProduct, List<ContractProduct>>();
		try {
			try {
				// A null or empty ID list means there is no explicit selection. The ID condition
				// is inserted as literal SQL, because no values are bound for it.
				boolean usingSelectProducts = selectedContractProductIDs != null && selectedContractProductIDs.size() > 0;
				// The brand subquery accepts a product when it is brandless or when any of its
				// brands is also assigned to the given contract customer.
				String sqlStatement =
						"select CP.CONTRACTPRODUCT_ID, " +
						"       P.PRODUCT_ID, " +
						"       SD.SIZEDEFINITION_ID, " +
						"       FM.FINISHINGMETHOD_ID, " +
						"       CP.STARTDATE, " +
						"       CP.ENDDATE, " +
						"\t\t\t\tCPB.CONTRACTPRODUCT_ID, \n" +
						"       CPB.BILLINGMETHOD, " +
						"       CPB.CHANGESPERWEEK, " +
						"       CPB.CHARGEOVERUSE, " +
						"       CPB.RENTPRICEPERFREQUENCY, " +
						"       CPB.CHARGEWASHESONLYFORCOG, " +
						"       CPB.INVENTORYBILLINGTYPE, " +
						"       CPB.MINIMUMTURNAROUND, " +
						"       CPB.MINIMUMQUANTITY, " +
						"       CPB.MINIMUMFREQUENCY, " +
						"       CPB.CHARGELOSSFORPOOL_YN, " +
						"       CPB.CHARGELOSSUNIQUEPOOLDAYS, " +
						"       CPB.PRICEUSAGE, " +
						"       CPB.CHARGERENTNORETURNPOOLAFTERWKS, " +
						"       CPB.CHARGERENTNOTRETURNED, " +
						"       CPB.PERCENTAGEAFTERDEPRECIATION, " +
						"       CPB.INVOICEFREQRELATEDRENTPRICE, " +
						"       CPB.INVWASHBASEDONSOILCOUNT, " +
						"       CPB.CHARGEWASHESPACK, " +
						"       CPB.RETURNSTOCKALLOWED, " +
						"\t\t\t\tCPAB.CONTRACTPRODUCT_ID, \n" +
						"       CPAB.SEASONTYPE_ID, " +
						"       CPAB.SEASONALRENT, " +
						"       CPAB.CHARGEWASHINACTIVESEASON, " +
						"       CPAB.RESIDUALVALUESCHEME_ID, " +
						"       CPAB.SRCMETHOD, " +
						"       CPAB.SRCPERCENTAGESOILCOUNT, " +
						"       CPAB.SRCPERCENTAGEINVENTORY, " +
						"       CPAB.SRCPERCENTAGEBILLEDQTY, \n" +
						"\t\t\t\tCPAB.DELIVERREPLACEMENTQTY, " +
						"       CPAB.SRCFREQUENCY, " +
						"       CPAB.SRCCHARGERENT, " +
						"       CPAB.SHOWFOCRENTONINVOICE, " +
						"       CPAB.RESETRVUPONREISSUE, \n" +
						"\t\t\t\tCPOD.CONTRACTPRODUCT_ID, \n" +
						"       CPOD.DELAYEDEVENEXCHANGE, " +
						"       CPOD.DEEDELIVERYSCHEME, " +
						"       CPOD.STRAIGHTEVENEXCHANGE, " +
						"       CPOD.ORDERVIAWEB, " +
						"       CPOD.SOILCOUNTMETHOD, " +
						"       CPOD.CLEANCOUNT, " +
						"       CPOD.CODEUNIQUELY, " +
						"       CPOD.ONSITEINVENTORYCOUNT, " +
						"       CPOD.AUTOMATICSALES, " +
						"       CPOD.CUSTOMERRELATED, " +
						"       CPOD.AUTOREPLAFTERLIFETIME, " +
						"       CPOD.ALLOWRETURNTOSTOCK, " +
						"       CPOD.RAGGEDITEMACTION, " +
						"       CPOD.AUTOSOILPERCENTAGE, \n" +
						"\t\t\t\tCPM.CONTRACTPRODUCT_ID, \n" +
						"       CPM.CUSTOMCODE, " +
						"       CPM.CUSTOMDESCRIPTION, " +
						"       CPM.EANNUMBER, " +
						"       CPM.NANNUMBER, " +
						"       CPM.SALESEMPLOYEE_ID, " +
						"       CPM.COMMISSIONPAYABLE, " +
						"       CPM.SALESEMPLOYEE2_ID, " +
						"       CPM.CONTRACTPURCHASEORDER_ID, " +
						"       CPM.CONTRACTPURCHASEORDERLINE_ID, " +
						"       CPM.GAINREASON_ID, " +
						"       CPM.GAINCOMPETITOR_ID, " +
						"       CPM.LOSTREASON_ID, " +
						"       CPM.LOSTCOMPETITOR_ID, " +
						"       CPM.REMARK, " +
						"       CPBGP.CONTRACTPRODUCT_ID, \n" +
						"       CPBGP.GARMENTSETUP, " +
						"       CPBGP.GARMENTMAINTENANCE, " +
						"       CPBGP.GARMENTLOSS, " +
						"       CPBGP.GARMENTREPAIR, " +
						"       CPBGP.MMPSPECIFICPERCENTAGE, " +
						"       CPBGP.MBYOPPERCENTAGE " +
						"  from CONTRACTPRODUCT CP \n" +
						"  left outer join CONTRACTPRODUCTBILLING CPB on CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
						"  left outer join CONTRACTPRODUCTADDBILLING CPAB on CPAB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
						"  left outer join CONTRACTPRODUCTORDERDELIVERY CPOD on CPOD.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
						"  left outer join CONTRACTPRODUCTMISCELLANEOUS CPM on CPM.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
						"  left outer join CONTRACTPRODUCTBGPROTECTION CPBGP ON CPBGP.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n " + 
						" , PRODUCT P, " +
						"      SIZEDEFINITION SD, " +
						"      FINISHINGMETHOD FM " + 
						" where CP.PRODUCT_ID = P.PRODUCT_ID " + 
						"   and CP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " + 
						"   and CP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +  
						"   and CP.CONTRACT_ID = ? " + 
						"   and CP.STARTDATE <= ? " + 
						"   and CP.ENDDATE >= ? " +
						(usingSelectProducts ? " and " + ABSUtil.prepareConditionsForSqlInSplitted("CP.CONTRACTPRODUCT_ID", selectedContractProductIDs, selectedContractProductIDs.size()) : " and CP.RELEASED = ? ") +
						(!brandRestriction ? "" : " and (CPM.BRANDLESS = 'Y' or exists\n" +
																			"        (select 1\n" +
																			"           from CONTRACTPRODUCTBRAND CPBRAND\n" +
																			"           join CONTRACTCUSTOMERBRAND CCBRAND\n" +
																			"             on CPBRAND.CONTRACTBRAND_ID = CCBRAND.CONTRACTBRAND_ID\n" +
																			"          where CPBRAND.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" +
																			"            and CCBRAND.CONTRACTCUSTOMER_ID = ?))"); 
				
				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				stmt.setLong(index++, contractID);
				// The period end is bound against STARTDATE and the period start against ENDDATE,
				// which gives an overlap test. A product qualifies if it starts by the period end
				// and ends on or after the period start.
				stmt.setDate(index++, contractEndDate);
				stmt.setDate(index++, contractStartDate);
				// The number of placeholders varies. The RELEASED value exists only without an ID
				// list, and the customer ID only with the brand restriction, so these binds must
				// follow the same conditions as the SQL text.
				if (!usingSelectProducts) {
					stmt.setString(index++, "Y");
				}
				if (brandRestriction) {
					stmt.setLong(index++, contractCustomerID);
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					index = 1;
					// The contract product carries only IDs and dates here; no codes or
					// descriptions are selected.
					ContractProduct cp = new ContractProduct(rs.getLong(index++));
					cp.setProduct(new Product(rs.getLong(index++)));
					cp.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
					cp.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
					cp.setStartDate(rs.getDate(index++));
					cp.setEndDate(rs.getDate(index++));
					ContractProductBilling cpb = null;
					// Each component block begins with its own CONTRACTPRODUCT_ID. A null there
					// means the outer join found no component row: the part stays null and the
					// index skips the block's remaining columns.
					long id = rs.getLong(index++);
					if (!rs.wasNull()) {
						cpb = new ContractProductBilling(id);
						cpb.setBillingMethod(rs.getInt(index++));
						cpb.setChangesPerWeek("Y".equals(rs.getString(index++)));
						cpb.setChargeOverUse("Y".equals(rs.getString(index++)));
						cpb.setRentPricePerFrequency("Y".equals(rs.getString(index++)));
						cpb.setChargeWashesOnlyForCOG(rs.getInt(index++));
						cpb.setInventoryBillingType(rs.getInt(index++));
						cpb.setMinimumTurnAround(rs.getInt(index++));
						cpb.setMinimumQuantity(rs.getInt(index++));
						cpb.setMinimumFrequency(rs.getInt(index++));
						cpb.setChargeLossForPool("Y".equals(rs.getString(index++)));
						cpb.setChargeLossUniquePoolDays(rs.getInt(index++));
						cpb.setPriceUsage(rs.getInt(index++));
						cpb.setChargeRentNoReturnPoolAfterWks(rs.getInt(index++));
						cpb.setChargeRentNotReturned(rs.getInt(index++));
						cpb.setPercentageAfterDepreciation(rs.getFloat(index++));
						cpb.setInvoiceFreqRelatedRentPrice("Y".equals(rs.getString(index++)));
						cpb.setInvWashBasedOnSoilCount("Y".equals(rs.getString(index++)));
						cpb.setChargeWashesPack(rs.getInt(index++));
						cpb.setReturnStockAllowed("Y".equals(rs.getString(index++)));
					} else {
						// 19 is the number of billing columns after the ID; this count must follow
						// the select list.
						index += 19;
					}
					ContractProductAddBilling cpab = null;
					long id1 = rs.getLong(index++);
					if (!rs.wasNull()) {
						cpab = new ContractProductAddBilling(id1);
						// Season type and residual value scheme are optional. A null ID leaves the
						// reference null instead of creating an object with ID 0.
						long id2 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpab.setSeasonType(null);
						} else {
							cpab.setSeasonType(new SeasonType(id2));
						}
						cpab.setSeasonalRent(rs.getInt(index++));
						cpab.setChargeWashInactiveSeason("Y".equals(rs.getString(index++)));
						long id3 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpab.setResidualValueScheme(null);
						} else {
							cpab.setResidualValueScheme(new ResidualValueScheme(id3));
						}
						cpab.setSrcMethod(rs.getInt(index++));
						cpab.setSrcPercentageSoilCount(rs.getFloat(index++));
						cpab.setSrcPercentageInventory(rs.getFloat(index++));
						cpab.setSrcPercentageBilledQty(rs.getFloat(index++));
						cpab.setDeliverReplacementQty("Y".equals(rs.getString(index++)));
						cpab.setSrcFrequency(rs.getInt(index++));
						cpab.setSrcChargeRent(rs.getInt(index++));
						cpab.setShowFOCRentOnInvoice("Y".equals(rs.getString(index++)));
						cpab.setResetRVUponReissue(rs.getInt(index++));
					} else {
						// 13 additional-billing columns follow the ID, so this skip must change
						// with that column list.
						index += 13;
					}
					ContractProductOrderDelivery cpod = null;
					long id4 = rs.getLong(index++);
					if (!rs.wasNull()) {
						cpod = new ContractProductOrderDelivery(id4);
						cpod.setDelayedEvenExchange(rs.getInt(index++));
						cpod.setDeeDeliveryFrequency(rs.getInt(index++));
						cpod.setStraightEvenExchange("Y".equals(rs.getString(index++)));
						// ORDERVIAWEB is numeric, and only 1 counts as true.
						cpod.setOrderViaWeb(rs.getInt(index++) == 1);
						cpod.setSoilCountMethod(rs.getInt(index++));
						cpod.setCleanCount("Y".equals(rs.getString(index++)));
						cpod.setCodeUniquely("Y".equals(rs.getString(index++)));
						cpod.setOnsiteInventoryCount("Y".equals(rs.getString(index++)));
						cpod.setAutomaticSales("Y".equals(rs.getString(index++)));
						cpod.setCustomerRelated("Y".equals(rs.getString(index++)));
						cpod.setAutoReplAfterLifeTime("Y".equals(rs.getString(index++)));
						cpod.setAllowReturnToStock(rs.getInt(index++));
						cpod.setRaggedItemAction(rs.getInt(index++));
						cpod.setAutoSoilPercentage(rs.getDouble(index++));
					} else {
						// 14 order-delivery columns follow the ID.
						index += 14;
					}
					ContractProductMiscellaneous cpm = null;
					long id5 = rs.getLong(index++);
					if (!rs.wasNull()) {
						cpm = new ContractProductMiscellaneous(id5);
						cpm.setCustomCode(rs.getString(index++));
						cpm.setCustomDescription(rs.getString(index++));
						// A null EAN becomes -999 rather than the 0 that getLong returns;
						// NANNUMBER, by contrast, keeps 0 for null.
						long eanNumber = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setEanNumber(-999L);
						} else {
							cpm.setEanNumber(eanNumber);
						}
						cpm.setNanNumber(rs.getLong(index++));
						long id6 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setSalesEmployee(null);
						} else {
							cpm.setSalesEmployee(new Employee(id6));
						}
						cpm.setCommissionPayable("Y".equals(rs.getString(index++)));
						long id7 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setSalesEmployee2(null);
						} else {
							cpm.setSalesEmployee2(new Employee(id7));
						}
						long id8 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setContractPurchaseOrder(null);
						} else {
							cpm.setContractPurchaseOrder(new ContractPurchaseOrder(id8));
						}
						long id9 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setContractPurchaseOrderLine(null);
						} else {
							cpm.setContractPurchaseOrderLine(new ContractPurchaseOrderLine(id9));
						}
						long id10 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setGainReason(null);
						} else {
							cpm.setGainReason(new GainLostReason(id10));
						}
						long id11 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setGainCompetitor(null);
						} else {
							cpm.setGainCompetitor(new Competitor(id11));
						}
						long id12 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setLostReason(null);
						} else {
							cpm.setLostReason(new GainLostReason(id12));
						}
						long id13 = rs.getLong(index++);
						if (rs.wasNull()) {
							cpm.setLostCompetitor(null);
						} else {
							cpm.setLostCompetitor(new Competitor(id13));
						}
						cpm.setRemark(rs.getString(index++));
					} else {
						// 14 miscellaneous columns follow the ID.
						index += 14;
					}
					ContractProductBgProtection cpbgp = null; 
					long id6 = rs.getLong(index++);
					if (!rs.wasNull()) {
						cpbgp = new ContractProductBgProtection(id6);
						cpbgp.setGarmentSetup("Y".equals(rs.getString(index++)));
						cpbgp.setGarmentMaintenance("Y".equals(rs.getString(index++)));
						cpbgp.setGarmentLoss("Y".equals(rs.getString(index++)));
						cpbgp.setGarmentRepair("Y".equals(rs.getString(index++)));
						cpbgp.setMmpSpecificPercentage(rs.getInt(index++));
						cpbgp.setMBYOPercentage(rs.getInt(index++));
					} else {
							index += 5;
						}
					
					// the component parts are stored untyped in the product's list
					List productParts = new ArrayList<ContractProduct>();
					productParts.add(cpb);
					productParts.add(cpab);
					productParts.add(cpod);
					productParts.add(cpm);
					productParts.add(cpbgp);
					// Each value list holds five entries in a fixed order: billing, additional
					// billing, order delivery, miscellaneous, budget protection. Any of them may
					// be null, and callers pick parts by position.
					contractProducts.put(cp, productParts);
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
				// On failure, if the handler returns, an immutable empty map is returned.
				return Collections.emptyMap();
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractProducts;
	}
	
	/**
	 * Builds route-sheet product DTOs for one contract on a route date. Products already covered
	 * by a product-list row of any customer on that contract are excluded, matched by product,
	 * finishing method, and the same size or the '*' size. A product must be allowed at the plant,
	 * belong to an activity invoiced by that plant's business units, be released, be valid on the
	 * route date and have a billing method. Prices come from a separate query per row.
	 */
	@Override
	public List<RSContractProdDTO> getAllRSContractProductsForRA(long customerID, long contractID, Date routeDate, long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RSContractProdDTO> rsContractProdDTOs = new ArrayList<>();
		try {
			// Parameter order is language, plant three times, route date twice, "Y" for released, then
			// the contract twice. The DESCRIPTION column uses the custom description first, then
			// the product description in the session language, and finally the product code.
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID," + 
					"\n        CP.PRODUCT_ID," + 
					"\n        CP.FINISHINGMETHOD_ID," + 
					"\n        CP.SIZEDEFINITION_ID," + 
					"\n        (case" + 
					"\n          when CPM.CUSTOMDESCRIPTION is not null then" + 
					"\n           CPM.CUSTOMDESCRIPTION" + 
					"\n          else" + 
					"\n           NVL((select PD.DESCRIPTION" + 
					"\n                 from PRODUCT_DESC PD" + 
					"\n                where PD.PRODUCT_ID = P.PRODUCT_ID" + 
					"\n                  and PD.LANGUAGE_ID = ?)," + 
					"\n               P.CODE)" + 
					"\n        end) as DESCRIPTION," + 
					"\n        C.CONTRACT_ID," + 
					"\n        CPB.MINIMUMTURNAROUND," + 
					"\n        (case" + 
					"\n          when CPAB.SRCPERCENTAGESOILCOUNT > 0 then" + 
					"\n           CPAB.SRCPERCENTAGESOILCOUNT" + 
					"\n          when CPAB.SRCPERCENTAGEINVENTORY > 0 then" + 
					"\n           CPAB.SRCPERCENTAGEINVENTORY" + 
					"\n          when CPAB.SRCPERCENTAGEBILLEDQTY > 0 then" + 
					"\n           CPAB.SRCPERCENTAGEBILLEDQTY" + 
					"\n          else" + 
					"\n           null" + 
					"\n        end) as SRC," + 
					"\n        (case" + 
					"\n          when exists" + 
					"\n           (select *" + 
					"\n                  from PRODUCTSIZE PS, SIZEBILLINGGROUP SBG" + 
					"\n                 where PS.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID" + 
					"\n                   and CP.PRODUCT_ID = PS.PRODUCT_ID" + 
					"\n                   and CP.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID" + 
					"\n\t\t\t\t\t\t\t\t\t\tand SBG.STANDARD = 'N') then" + 
					"\n           'Y'" + 
					"\n          else" + 
					"\n           'N'" + 
					"\n        end) as SIZEBILLINGGROUP," + 
					"\n        P.MOUNTINGPRODUCT," + 
					"\n       CPOD.STRAIGHTEVENEXCHANGE," + 
					"\n       CPOD.DELAYEDEVENEXCHANGE," + 
					"\n       P.TYPEOFMERCHANDISE," + 
					"\n       CPB.BILLINGMETHOD," + 
					"\n\t\t\t\tCPB.INVENTORYBILLINGTYPE," + 
					"\n       CPB.CHANGESPERWEEK," + 
					"\n\t\t\t\tCPB.RENTPRICEPERFREQUENCY," + 
					"\n\t\t\t\tCPB.PRICEUSAGE" + 
					"\n,       CPOD.CODEUNIQUELY" + 
					"    from PRODUCT P" + 
					"\n   left join PLANTPRODUCT PP" + 
					"\n     on P.PRODUCT_ID = PP.PRODUCT_ID and PP.PLANT_ID = ?" + 
					"\n   join CONTRACTPRODUCT CP" + 
					"\n     on P.PRODUCT_ID = CP.PRODUCT_ID" + 
					"\n   left join CONTRACTPRODUCTADDBILLING CPAB" + 
					"\n     on CPAB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" + 
					"\n   join CONTRACT C" + 
					"\n     on C.CONTRACT_ID = CP.CONTRACT_ID" + 
					"\n   left join CONTRACTPRODUCTBILLING CPB" + 
					"\n     on CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" + 
					"\n   left join CONTRACTPRODUCTMISCELLANEOUS CPM" + 
					"\n     on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID" + 
					"\n   left join CONTRACTPRODUCTORDERDELIVERY CPOD" + 
					"\n   on CP.CONTRACTPRODUCT_ID = CPOD.CONTRACTPRODUCT_ID" + 
					"\n  where (P.PRODUCT_ID = PP.PRODUCT_ID or not exists" + 
					"\n         (select 1 from PLANTPRODUCT PP2 where PP2.PLANT_ID = ?))" + 
					"\n    and exists (select 1" + 
					"\n           from PRODUCTGROUP PG" + 
					"\n          where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID" + 
					"\n            and PG.ACTIVITY_ID in" + 
					"\n                (select ACT.ACTIVITY_ID" + 
					"\n                   from ACTIVITY ACT, CUSTOMERACTIVITIES CA, PLANT PL, BUSINESSUNIT BU" + 
					"\n                  where ACT.ACTIVITY_ID = CA.ACTIVITY_ID" + 
					"\n                    and CA.INVOICEBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID" + 
					"\n                    and PL.PLANT_ID = BU.PLANT_ID" + 
					"\n                    and PL.PLANT_ID = ?))" + 
					"\n    and CP.STARTDATE <= ?" + 
					"\n    and CP.ENDDATE >= ?" + 
					"\n    and CP.FINISHINGMETHOD_ID is not null" + 
					"\n    and CP.SIZEDEFINITION_ID is not null" + 
					"\n    and CPB.BILLINGMETHOD is not null" + 
					"\n    and CP.RELEASED = ?" + 
					"\n    and not exists" + 
					"\n  (select *" + 
					"\n           from PRODUCTLISTPERCUSTOMER PLPC" + 
					"\n          where PLPC.PRODUCT_ID = CP.PRODUCT_ID" + 
					"\n            and (CP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or" + 
					"\n                PLPC.SIZEDEFINITION_ID =" + 
					"\n                (select SIZEDEFINITION_ID" + 
					"\n                    from SIZEDEFINITION" + 
					"\n                   where CODE = '*'))" + 
					"\n            and CP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID" + 
					"\n            and PLPC.CUSTOMER_ID in" + 
					"\n                (select CT2.CUSTOMER_LINK_ID" + 
					"\n                   from CONTRACTCUSTOMER CT2" + 
					"\n                  where CT2.CONTRACT_ID = ?))" + 
					"\n    and CP.CONTRACT_ID = ?";
			// The three plant placeholders serve different purposes. The first limits the
			// PLANTPRODUCT join to that plant. The second lets every product through when the
			// plant has no PLANTPRODUCT rows. The third limits products to activities invoiced by
			// that plant's business units.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, plantID);
			stmt.setLong(index++, plantID);
			stmt.setLong(index++, plantID);
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				RSContractProdDTO rsContractProd = new RSContractProdDTO();
				// Only the first eight columns are read before the price check, and the rest
				// afterwards, so any reordering of the select must keep these eight first.
				rsContractProd.setContractProduct_id(rs.getLong(index++));
				rsContractProd.setProduct_id(rs.getLong(index++));
				rsContractProd.setFinishingMethod_id(rs.getLong(index++));
				rsContractProd.setSizeDefinition_id(rs.getLong(index++));
				rsContractProd.setProductDescription(rs.getString(index++));
				rsContractProd.setRsContract_id(rs.getLong(index++));
				rsContractProd.setMinimumTurnararound(rs.getInt(index++));
				// SRC is the first positive value among the three percentages. When none is
				// positive the SQL returns null, which getDouble reads as 0.
				rsContractProd.setSrc(rs.getDouble(index++));
				// Runs a second statement for this row while the outer result set stays open on
				// the same connection.
				setRSContractProductPricesForRA(rsContractProd, routeDate);
				// A row with all four prices null is skipped before its remaining columns are
				// read; the index is reset for the next row.
				if (rsContractProd.getRentPrice() == null 
						&& rsContractProd.getWashPrice() == null 
						&& rsContractProd.getSalesPrice() == null
						&& rsContractProd.getReplacementPrice() == null) {
					continue;
				}
				// These flags and codes are the columns that follow the eight read before the
				// price check.
				rsContractProd.setSizeBillingGroup("Y".equals(rs.getString(index++)));
				rsContractProd.setMountedProduct("Y".equals(rs.getString(index++)));
				rsContractProd.setStraightEvenReturnYN("Y".equals(rs.getString(index++)));
				rsContractProd.setDelayedEvenExchange(rs.getInt(index++));
				rsContractProd.setTypeOfMerchandise(rs.getInt(index++));				
				int billingMethod = rs.getInt(index++);
				rsContractProd.setBillingMethod(billingMethod);
				rsContractProd.setInventoryBillingType(rs.getInt(index++));
				rsContractProd.setChangesPerWeek("Y".equals(rs.getString(index++)));
				rsContractProd.setRentPriceFrequency("Y".equals(rs.getString(index++)));
				int priceUsage = rs.getInt(index++);
				rsContractProd.setPriceUsage(priceUsage);
				// For billing method 3, price usage 2 clears the wash price and price usage 3
				// clears the rent price; every other combination keeps both. A null billing method
				// reads as 0 and is unaffected.
				if (billingMethod == 3 && priceUsage == 2) {
					rsContractProd.setWashPrice(null);
				} else if (billingMethod == 3 && priceUsage == 3) {
					rsContractProd.setRentPrice(null);
				}
				rsContractProd.setUniquelyCoded("Y".equals(rs.getString(index++)));
				rsContractProdDTOs.add(rsContractProd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rsContractProdDTOs;
	}
	
	/**
	 * Fills the four prices of a route-sheet DTO for the route date from the general price lists
	 * attached to its contract. Each scalar subquery takes the price with the latest start date on
	 * or before the route date, from a contract price list valid on that date. Rent and wash
	 * prices match product, finishing method and size; sales and replacement prices match only
	 * product and size.
	 */
	public void setRSContractProductPricesForRA(RSContractProdDTO rsContractProd, Date routeDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The rent and wash subqueries have seven placeholders each and the sales and
			// replacement subqueries six each, plus the contract product ID at the end: 27 in
			// total, bound in that order below.
			String sqlStatement = "select (select PRICES.PRICE\n" + 
					"          from (select GRP.PRICE\n" + 
					"                  from GENERALRENTPRICE GRP, CONTRACTPRICELIST CTPRL\n" + 
					"                 where GRP.GENERALPRICELIST_ID = CTPRL.GENERALPRICELIST_ID\n" + 
					"                   and CTPRL.CONTRACT_ID = ?\n" + 
					"                   and GRP.PRODUCT_ID = ?\n" + 
					"                   and GRP.FINISHINGMETHOD_ID = ?\n" + 
					"                   and GRP.SIZEDEFINITION_ID = ?\n" + 
					"                   and GRP.STARTDATE <= ?\n" + 
					"                   and CTPRL.STARTDATE <= ?\n" + 
					"                   and CTPRL.ENDDATE >= ?\n" + 
					"                 order by GRP.STARTDATE desc) PRICES\n" + 
					"         where ROWNUM = 1) as RENTPRICE,\n" + 
					"       (select PRICES.PRICE\n" + 
					"          from (select GWP.PRICE\n" + 
					"                  from GENERALWASHPRICE GWP, CONTRACTPRICELIST CTPRL\n" + 
					"                 where GWP.GENERALPRICELIST_ID = CTPRL.GENERALPRICELIST_ID\n" + 
					"                   and CTPRL.CONTRACT_ID = ?\n" + 
					"                   and GWP.PRODUCT_ID = ?\n" + 
					"                   and GWP.FINISHINGMETHOD_ID = ?\n" + 
					"                   and GWP.SIZEDEFINITION_ID = ?\n" + 
					"                   and GWP.STARTDATE <= ?\n" + 
					"                   and CTPRL.STARTDATE <= ?\n" + 
					"                   and CTPRL.ENDDATE >= ?\n" + 
					"                 order by GWP.STARTDATE desc) PRICES\n" + 
					"         where ROWNUM = 1) as WASHPRICE,\n" + 
					"       (select PRICES.PRICE\n" + 
					"          from (select GSP.PRICE\n" + 
					"                  from GENERALSALESPRICE GSP, CONTRACTPRICELIST CTPRL\n" + 
					"                 where GSP.GENERALPRICELIST_ID = CTPRL.GENERALPRICELIST_ID\n" + 
					"                   and CTPRL.CONTRACT_ID = ?\n" + 
					"                   and GSP.PRODUCT_ID = ?\n" + 
					"                   and GSP.SIZEDEFINITION_ID = ?\n" + 
					"                   and GSP.STARTDATE <= ?\n" + 
					"                   and CTPRL.STARTDATE <= ?\n" + 
					"                   and CTPRL.ENDDATE >= ?\n" + 
					"                 order by GSP.STARTDATE desc) PRICES\n" + 
					"         where ROWNUM = 1) as SALESPRICE,\n" + 
					"       (select PRICES.PRICE\n" + 
					"          from (select RP.PRICE\n" + 
					"                  from GENERALREPLACEMENTPRICE RP, CONTRACTPRICELIST CTPRL\n" + 
					"                 where RP.GENERALPRICELIST_ID = CTPRL.GENERALPRICELIST_ID\n" + 
					"                   and CTPRL.CONTRACT_ID = ?\n" + 
					"                   and RP.PRODUCT_ID = ?\n" + 
					"                   and RP.SIZEDEFINITION_ID = ?\n" + 
					"                   and RP.STARTDATE <= ?\n" + 
					"                   and CTPRL.STARTDATE <= ?\n" + 
					"                   and CTPRL.ENDDATE >= ?\n" + 
					"                 order by RP.STARTDATE desc) PRICES\n" + 
					"         where ROWNUM = 1) as REPLACEMENTPRICE" + 
					"\n  from CONTRACTPRODUCT CP" + 
					"\n where CP.CONTRACTPRODUCT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			
			// Per subquery, the route date appears three times: for the price start, the price
			// list start and the price list end.
			stmt.setLong(index++, rsContractProd.getRsContract_id());
			stmt.setLong(index++, rsContractProd.getProduct_id());
			stmt.setLong(index++, rsContractProd.getFinishingMethod_id());
			stmt.setLong(index++, rsContractProd.getSizeDefinition_id());
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setLong(index++, rsContractProd.getRsContract_id());
			stmt.setLong(index++, rsContractProd.getProduct_id());
			stmt.setLong(index++, rsContractProd.getFinishingMethod_id());
			stmt.setLong(index++, rsContractProd.getSizeDefinition_id());
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setLong(index++, rsContractProd.getRsContract_id());
			stmt.setLong(index++, rsContractProd.getProduct_id());
			stmt.setLong(index++, rsContractProd.getSizeDefinition_id());
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setLong(index++, rsContractProd.getRsContract_id());
			stmt.setLong(index++, rsContractProd.getProduct_id());
			stmt.setLong(index++, rsContractProd.getSizeDefinition_id());
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setLong(index++, rsContractProd.getContractProduct_id());
			
			rs = stmt.executeQuery();
			// No row means the contract product ID does not exist, and the DTO's prices keep
			// whatever values they already had.
			if (rs.next()) {
				index = 1;
				// getDouble returns 0 for SQL null, so wasNull is checked after each read and null
				// is stored instead. A real price of 0 stays 0.
				rsContractProd.setRentPrice(rs.getDouble(index++));
				if (rs.wasNull()) {
					rsContractProd.setRentPrice(null);
				}
				rsContractProd.setWashPrice(rs.getDouble(index++));
				if (rs.wasNull()) {
					rsContractProd.setWashPrice(null);
				}
				rsContractProd.setSalesPrice(rs.getDouble(index++));
				if (rs.wasNull()) {
					rsContractProd.setSalesPrice(null);
				}
				rsContractProd.setReplacementPrice(rs.getDouble(index++));
				if (rs.wasNull()) {
					rsContractProd.setReplacementPrice(null);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Lists the rent prices per changes-per-week value for a contract product: rent type 2, from
	 * the contract's price lists, starting on or before the route date, with no size billing group
	 * or a standard one. RANK per CHANGESPERWEEK keeps the latest start date, so two prices
	 * sharing that date both come back.
	 */
	@Override
	public List<RSContractProdChngDTO> getAllRSContractProdChngForRA(long rsContractProdID, Date routeDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RSContractProdChngDTO> rsContractProdChngDTOs = new ArrayList<>();
		try {
			// The inner query ranks the prices for this contract product, and the outer query
			// keeps rank 1.
			String sqlStatement = "select CONTRACTPRODUCT_ID, CHANGESPERWEEK, PRICE\n" + 
					"  from (select CP.CONTRACTPRODUCT_ID,\n" + 
					"               GRP.CHANGESPERWEEK,\n" + 
					"               GRP.PRICE,\n" + 
					"               RANK() OVER(partition by GRP.CHANGESPERWEEK order by GRP.STARTDATE desc) ROWNUMBER\n" + 
					"          from CONTRACTPRODUCT CP\n" + 
					"          join CONTRACTPRICELIST CPL\n" + 
					"            on CP.CONTRACT_ID = CPL.CONTRACT_ID\n" + 
					"          join GENERALRENTPRICE GRP\n" + 
					"            on CPL.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID\n" + 
					"          left outer join SIZEBILLINGGROUP SB\n" + 
					"            on SB.SIZEBILLINGGROUP_ID = GRP.SIZEBILLINGGROUP_ID\n" + 
					"         where CP.PRODUCT_ID = GRP.PRODUCT_ID\n" + 
					"           and GRP.TYPEOFRENT = ?\n" + 
					"           and GRP.STARTDATE <= ?\n" + 
					"           and ((GRP.SIZEBILLINGGROUP_ID is not null and SB.STANDARD = 'Y') or\n" + 
					"               GRP.SIZEBILLINGGROUP_ID is null)\n" + 
					"           and CP.CONTRACTPRODUCT_ID = ?)\n" + 
					" where ROWNUMBER = 1";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Rent type 2 is bound to the first placeholder.
			stmt.setInt(index++, 2);
			stmt.setDate(index++, routeDate);
			stmt.setLong(index++, rsContractProdID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				RSContractProdChngDTO rsContractProdChng = new RSContractProdChngDTO();
				rsContractProdChng.setRsContractProdDto_id(rs.getLong(index++));
				rsContractProdChng.setChanges(rs.getInt(index++));
				rsContractProdChng.setRentPrice(rs.getDouble(index++));
				if (rs.wasNull()) {
					rsContractProdChng.setRentPrice(null);
				}		
				rsContractProdChngDTOs.add(rsContractProdChng);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rsContractProdChngDTOs;
	}

	/**
	 * Same shape as getAllRSContractProdChngForRA, but for rent type 4 and without the size
	 * billing group filter. The CHANGESPERWEEK column is delivered as the delivery frequency.
	 */
	@Override
	public List<RSContractProdDelFDTO> getAllRSContractProdDelForRA(long rsContractProdID, Date routeDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RSContractProdDelFDTO> rsContractProdDelFDTOs = new ArrayList<>();
		try {
			String sqlStatement = "  select CONTRACTPRODUCT_ID, CHANGESPERWEEK, PRICE" +
					"\n   from (select CP.CONTRACTPRODUCT_ID," +
					"\n                GRP.CHANGESPERWEEK," +
					"\n                GRP.PRICE," +
					"\n                RANK() OVER(partition by GRP.CHANGESPERWEEK order by GRP.STARTDATE desc) ROWNUMBER" +
					"\n           from CONTRACTPRODUCT CP" +
					"\n           join CONTRACTPRICELIST CPL" +
					"\n             on CP.CONTRACT_ID = CPL.CONTRACT_ID" +
					"\n           join GENERALRENTPRICE GRP" +
					"\n             on CPL.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID" +
					"\n          where CP.PRODUCT_ID = GRP.PRODUCT_ID" +
					"\n            and GRP.TYPEOFRENT = ?" +
					"\n            and GRP.STARTDATE <= ?" +
					"\n            and CP.CONTRACTPRODUCT_ID = ?)" +
					"\n  where ROWNUMBER = 1";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, 4);
			stmt.setDate(index++, routeDate);
			stmt.setLong(index++, rsContractProdID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				RSContractProdDelFDTO rsContractProdDel = new RSContractProdDelFDTO();
				rsContractProdDel.setRsContractProdDto_id(rs.getLong(index++));
				// For this rent type, CHANGESPERWEEK holds the delivery frequency.
				rsContractProdDel.setDeliveryFrequency(rs.getInt(index++));
				rsContractProdDel.setRentPrice(rs.getDouble(index++));
				if (rs.wasNull()) {
					rsContractProdDel.setRentPrice(null);
				}		
				rsContractProdDelFDTOs.add(rsContractProdDel);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rsContractProdDelFDTOs;
	}
	
	/**
	 * Builds the insurance lines for a route-sheet product. When both modules are active, budget
	 * protection wins; image care is used only without it. Under budget protection, merchandise
	 * type 2 gets priced components and type 1 gets a single percentage line. Any other type runs
	 * no query and returns an empty list.
	 */
	@Override
	public List<RSContractProdInsPDTO> getRSContractProdInsuranceForBudgetProtection(RSContractProdDTO rsContractProd, Date routeDate, boolean hasBudgetProtection, boolean hasImageCare) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RSContractProdInsPDTO> rsContractProdInsPDTOs = new ArrayList<>();
		String sqlStatement = null;
		try {
			if (hasBudgetProtection) {
				// Each of the four price components is included only when its flag on the contract
				// product is Y. The binding below pairs components 1 to 4 with maintenance, setup,
				// loss and repair, in that order. RANK keeps the latest price per component on or
				// before the route date.
				if (rsContractProd.getTypeOfMerchandise() == 2) {
					sqlStatement = "select CONTRACTPRODUCT_ID," +
							"\n       PRICECOMPONENT     as INSURANCETYPE," +
							"\n       PRICE," +
							"\n       null               as PRICEPERCENTAGE" +
							"\n  from (select CP.CONTRACTPRODUCT_ID," +
							"\n               GBP.PRICECOMPONENT," +
							"\n               GBP.PRICE," +
							"\n               RANK() OVER(partition by GBP.PRICECOMPONENT order by GBP.STARTDATE desc) ROWNUMBER" +
							"\n          from GENERALBGPROTECTIONPRICE    GBP," +
							"\n               CONTRACTPRODUCT             CP," +
							"\n               CONTRACTPRODUCTBGPROTECTION CPBP," +
							"\n               CONTRACTPRICELIST           CPL" +
							"\n         where GBP.PRODUCT_ID = CP.PRODUCT_ID" +
							"\n           and GBP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID" +
							"\n           and CPBP.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" +
							"\n           and CPL.CONTRACT_ID = CP.CONTRACT_ID" +
							"\n           and CPL.GENERALPRICELIST_ID = GBP.GENERALPRICELIST_ID" +
							"\n           and ((GBP.PRICECOMPONENT = ? and CPBP.GARMENTMAINTENANCE = ?) or" +
							"\n               (GBP.PRICECOMPONENT = ? and CPBP.GARMENTSETUP = ?) or" +
							"\n               (GBP.PRICECOMPONENT = ? and CPBP.GARMENTLOSS = ?) or" +
							"\n               (GBP.PRICECOMPONENT = ? and CPBP.GARMENTREPAIR = ?))" +
							"\n           and GBP.STARTDATE <= ?" +
							"\n           and CP.CONTRACTPRODUCT_ID = ?)" +
							"\n where ROWNUMBER = 1";
				} else if (rsContractProd.getTypeOfMerchandise() == 1){
					// Returns one line with insurance type 0 and the product-specific percentage,
					// and only when that percentage is above 0. No price and no date apply.
					sqlStatement = "select CPBG.CONTRACTPRODUCT_ID,"
							+ "\n       0                          as INSURANCETYPE,"
							+ "\n       null                       as PRICE,"
							+ "\n       CPBG.MMPSPECIFICPERCENTAGE as PRICEPERCENTAGE"
							+ "\n  from CONTRACTPRODUCTBGPROTECTION CPBG"
							+ "\n where CPBG.CONTRACTPRODUCT_ID = ?"
							+ "\n   and CPBG.MMPSPECIFICPERCENTAGE > 0";
				}				
			} else if (hasImageCare) {
				// Takes the single latest insurance price for the product, size and finishing
				// method on or before the route date. The insurance type is the contract product's
				// IMAGECARE value.
				sqlStatement = "select CONTRACTPRODUCT_ID," +
						"\n       IMAGECARE as INSURANCETYPE," +
						"\n       PRICE," +
						"\n       null as PERCENTAGE" +
						"\n  from (select CP.CONTRACTPRODUCT_ID, GIP.PRICE, CPIC.IMAGECARE" +
						"\n          from GENERALINSURANCEPRICE GIP," +
						"\n               CONTRACTPRODUCT CP," +
						"\n               CONTRACTPRODUCTIMAGECARE CPIC" +
						"\n         where CP.PRODUCT_ID = GIP.PRODUCT_ID" +
						"\n           and CP.SIZEDEFINITION_ID = GIP.SIZEDEFINITION_ID" +
						"\n           and CP.FINISHINGMETHOD_ID = GIP.FINISHINGMETHOD_ID" +
						"\n           and CPIC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" +
						"\n           and CP.CONTRACTPRODUCT_ID = ?" +
						"\n           and GIP.STARTDATE <= ?" +
						"\n         order by GIP.STARTDATE desc)" +
						"\n where ROWNUM = 1";
			}
			// The binding repeats the same branch conditions that chose the SQL, so the two must
			// change together.
			if (sqlStatement != null) {
				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				if (hasBudgetProtection) {
					if (rsContractProd.getTypeOfMerchandise() == 2) {
						stmt.setInt(index++, 1);
						stmt.setString(index++, "Y");
						stmt.setInt(index++, 2);
						stmt.setString(index++, "Y");
						stmt.setInt(index++, 3);
						stmt.setString(index++, "Y");
						stmt.setInt(index++, 4);
						stmt.setString(index++, "Y");
						stmt.setDate(index++, routeDate);
						stmt.setLong(index++, rsContractProd.getContractProduct_id());
					} else if (rsContractProd.getTypeOfMerchandise() == 1) {
						stmt.setLong(index++, rsContractProd.getContractProduct_id());
					}
				} else if (hasImageCare) {
					stmt.setLong(index++, rsContractProd.getContractProduct_id());
					stmt.setDate(index++, routeDate);
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					index = 1;
					RSContractProdInsPDTO rsContractProdInsPDTO = new RSContractProdInsPDTO();
					rsContractProdInsPDTO.setId(rs.getLong(index++));
					int insuranceTypeCode = rs.getInt(index++);
					if (hasBudgetProtection) {
						// The raw type code is translated by the RAMobileContractHelper method for
						// whichever module produced the row.
						rsContractProdInsPDTO.setInsuranceTypeCode(RAMobileContractHelper.getInsuranceTypeCodeForBudgetProtection(insuranceTypeCode));
					} else {
						rsContractProdInsPDTO.setInsuranceTypeCode(RAMobileContractHelper.getInsuranceTypeCodeForImageCare(insuranceTypeCode));
					}
					rsContractProdInsPDTO.setPrice(rs.getDouble(index++));
					if (rs.wasNull()) {
						rsContractProdInsPDTO.setPrice(null);
					}
					// Unlike the price, a null percentage is stored as 0.
					rsContractProdInsPDTO.setPercentage(rs.getDouble(index++));
					rsContractProdInsPDTOs.add(rsContractProdInsPDTO);
				}				
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rsContractProdInsPDTOs;
	}
	
	/**
	 * Compares the billing and additional-billing settings of each contract product with the
	 * linked product-list row of one customer, for the billing attributes in the contract's
	 * compliancy group 10. Each attribute column carries the product-list value and the contract
	 * value joined by a slash. processProductAttributesCompliancyStatus splits and compares these
	 * pairs.
	 */
	@Override
	public List<DTOProductCompliancyStatus> getProductBillingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOProductCompliancyStatus> list = new ArrayList<>();
		try {
			// For each attribute, DECODE yields the pair only on the CONTRACTATTRIBUTE row with
			// that internal name and an empty value otherwise. max over the grouped rows collapses
			// this to one value per product. Attributes outside the contract's group stay empty
			// and are skipped later. Null fields concatenate as empty, so a missing contract value
			// gives, for example, 2/.
			String sqlStatement = getProductCompliancyStatusSelectFields() +  
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbBillingMethod',\n" + 
					"                    PLPC.BILLINGMETHOD || '/' || CPB.BILLINGMETHOD, '')) cmbBillingMethod,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'rbChangesPerWeek',\n" + 
					"                    PLPC.CHANGESPERWEEK || '/' || CPB.CHANGESPERWEEK,'')) rbChangesPerWeek,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbChargeOveruse1',\n" + 
					"                    PLPC.CHARGEOVERUSE || '/' || CPB.CHARGEOVERUSE, '')) cbChargeOveruse1,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbDelFreqRelatedPricing',\n" + 
					"                    PLPC.RENTPRICEPERFREQUENCY || '/' || CPB.RENTPRICEPERFREQUENCY, '')) cbDelFreqRelatedPricing,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbChargeWashesOnlyCOG',\n" + 
					"                    PLPC.CHARGEWASHESONLYFORCOG || '/' || CPB.CHARGEWASHESONLYFORCOG, '')) cbChargeWashesOnlyCOG,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'btnGroupInvBillingType',\n" + 
					"                    PLPC.INVENTORYBILLINGTYPE || '/' || nvl(CPB.INVENTORYBILLINGTYPE, 0), '')) btnGroupInvBillingType,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'rbMinTurnArround',\n" + 
					"                    PLPC.MINIMUMTURNAROUND || '/' || CPB.MINIMUMTURNAROUND, '')) rbMinTurnArround,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbCalcRentEvery',\n" + 
					"                    PLPC.MINIMUMFREQUENCY || '/' || CPB.MINIMUMFREQUENCY, '')) cmbCalcRentEvery,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbChargeLossForPool',\n" + 
					"                    PLPC.CHARGELOSSFORPOOL || '/' || CPB.CHARGELOSSFORPOOL_YN, '')) cbChargeLossForPool,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'spAfterDays',\n" + 
					"                    PLPC.CHARGELOSSUNIQUEPOOLDAYS || '/' || CPB.CHARGELOSSUNIQUEPOOLDAYS, '')) spAfterDays,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'rbPriceUsage',\n" + 
					"                    PLPC.PRICEUSAGE || '/' || CPB.PRICEUSAGE, '')) rbPriceUsage,\n" +
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'spAfterWeeks',\n" + 
					"                    PLPC.CHARGERENTNORETURNPOOLAFTERWKS || '/' || CPB.CHARGERENTNORETURNPOOLAFTERWKS, '')) spAfterWeeks,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbChargeRentNotReturned',\n" + 
					"                    PLPC.CHARGERENTNOTRETURNED || '/' || CPB.CHARGERENTNOTRETURNED, '')) cmbChargeRentNotReturned,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'spAfterDeprecCharge',\n" + 
					"                    PLPC.PERCENTAGEAFTERDEPRECIATION || '/' || CPB.PERCENTAGEAFTERDEPRECIATION, '')) spAfterDeprecCharge,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbInvoiceFrequencyRelatedRentPrice',\n" + 
					"                    PLPC.INVOICEFREQRELATEDRENTPRICE || '/' || CPB.INVOICEFREQRELATEDRENTPRICE, '')) cbInvoiceFreqRelatedRentPrice,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbInvWashBasedOnSoil',\n" + 
					"                    PLPC.INVWASHBASEDONSOIL || '/' || CPB.INVWASHBASEDONSOILCOUNT, '')) cbInvWashBasedOnSoil,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbChargeWashesFor4',\n" + 
					"                    PLPC.CHARGEWASHESPACK || '/' || CPB.CHARGEWASHESPACK, '')) cmbChargeWashesFor4,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbReturnStockAllowed5',\n" + 
					"                    PLPC.RETURNSTOCKALLOWED || '/' || CPB.RETURNSTOCKALLOWED, '')) cbReturnStockAllowed5,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbSeasonType',\n" + 
					"                    PLPC.SEASONTYPE_ID || '/' || CPBA.SEASONTYPE_ID, '')) cmbSeasonType,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbSeasonalRent',\n" + 
					"                    PLPC.SEASONALRENT || '/' || CPBA.SEASONALRENT, '')) cmbSeasonalRent,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbrbSystematicReplacement',\n" + 
					"                    PLPC.SRCMETHOD || '/' || CPBA.SRCMETHOD, '')) cbrbSystematicReplacement,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'dfPercOfSoilCount',\n" + 
					"                    PLPC.SRCPERCENTAGESOILCOUNT || '/' || CPBA.SRCPERCENTAGESOILCOUNT, '')) dfPercOfSoilCount,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'dfPercOfCircInv',\n" + 
					"                    PLPC.SRCPERCENTAGEINVENTORY || '/' || CPBA.SRCPERCENTAGEINVENTORY, '')) dfPercOfCircInv,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'dfPercOfBilledQty',\n" + 
					"                    PLPC.SRCPERCENTAGEBILLEDQTY || '/' || CPBA.SRCPERCENTAGEBILLEDQTY, '')) dfPercOfBilledQty,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbCalculateEvery',\n" + 
					"                    PLPC.SRCFREQUENCY || '/' || CPBA.SRCFREQUENCY, '')) cmbCalculateEvery,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbSRCChargeRent',\n" + 
					"                    PLPC.SRCCHARGERENT || '/' || CPBA.SRCCHARGERENT, '')) cbSRCChargeRent,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbShowFOCInv',\n" + 
					"                    PLPC.SHOWFOCRENTONINVOICE || '/' || CPBA.SHOWFOCRENTONINVOICE, '')) cbShowFOCInv,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbResetRvUponReissue',\n" + 
					"                    PLPC.RESETRVUPONREISSUE || '/' || CPBA.RESETRVUPONREISSUE, '')) cbResetRvUponReissue,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbDeliverReplaceQty',\n" + 
					"                    PLPC.DELIVERREPLACEMENTQTY || '/' || CPBA.DELIVERREPLACEMENTQTY, '')) cbDeliverReplaceQty,\n" + 
					"          max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbChargeRentInactive',\n" + 
					"\t\t\t\t\t\t\t\t\t\t\tPLPC.CHARGERENTINACTIVESEASON || '/' || CPBA.CHARGEWASHINACTIVESEASON, '')) cbChargeRentInactive,\n" +
					"\t\t\t\t\tmax(DECODE(CA.INTERNALNAME,\n" + 
					"\t\t\t\t\t\t\t\t\t\t'cmbResidualValueScheme',\n" +
					"             \t\t  NVL(PLPC.RESIDUALVALUESCHEME_ID, 0)|| '/' || NVL(CPBA.RESIDUALVALUESCHEME_ID, 0), '')) cmbResidualValueScheme\n" +
					"     from CONTRACTCUSTOMER          CC,\n" + 
					"         COMPLIANCYGROUPATTRIBUTES CGA,\n" + 
					"         CONTRACTATTRIBUTE         CA,\n" + 
					"         CONTRACTPRODUCT           CP\n" + 
					"    left outer join CONTRACTPRODUCTBILLING CPB\n" + 
					"      on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID\n" + 
					"    left outer join CONTRACTPRODUCTADDBILLING CPBA\n" + 
					"      on CP.CONTRACTPRODUCT_ID = CPBA.CONTRACTPRODUCT_ID,\n" + 
					"   PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC\n" + 
					"   where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" + 
					"     and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" + 
					"     and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" + 
					"     and CP.CONTRACT_ID = CC.CONTRACT_ID\n" + 
					"     and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
					"     and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" + 
					"     and CA.GROUPNUMBER = ?\n" + 
					"     and CC.CONTRACT_ID = ?\n" + 
					"     and CC.CUSTOMER_LINK_ID = ?\n" + 
					"   group by CP.CONTRACTPRODUCT_ID, \n" + 
					"            CP.PRODUCT_ID,\n" + 
					"            CP.SIZEDEFINITION_ID,\n" + 
					"            CP.FINISHINGMETHOD_ID,\n" + 
					"            PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" +
					"            PLPC.DATEACTIVE,\n" +
					"            PLPC.DATEINACTIVE,\n" +
					"            PLPC.SYSTEMUSER_ID,\n" +
					"            PLPC.TIMESTAMP,\n" +
					"            CP.STARTDATE,\n" +
					"            CP.ENDDATE,\n" +
					"            CP.SYSTEMUSER_ID,\n" +
					"            CP.TIMESTAMP ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			// Placeholders: the three language IDs of the shared select fields, then group number
			// 10, the contract and the customer.
			stmt.setInt(index++, 10);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DTOProductCompliancyStatus dto = new DTOProductCompliancyStatus();
				dto.setContractProductID(rs.getLong(index++));
				dto.setProductID(rs.getLong(index++));
				dto.setSizeID(rs.getLong(index++));
				dto.setFmID(rs.getLong(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				dto.setFmCode(rs.getString(index++));
				dto.setFmDescription(rs.getString(index++));
				dto.setID(rs.getLong(index++));
				dto.setPlpcStartDate(rs.getDate(index++));
				dto.setPlpcEndDate(rs.getDate(index++));
				dto.setPlpcSystemUser(rs.getLong(index++));
				dto.setPlpcTimestamp(rs.getTimestamp(index++));
				dto.setContractProductStartDate(rs.getDate(index++));
				dto.setContractProductEndDate(rs.getDate(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				// The builder collects one ',label' entry for each attribute whose two values
				// differ.
				StringBuilder nonCompliantAttributes = new StringBuilder("");
				// Attribute columns start right after the nineteen fixed columns, so index is 20
				// here.
				processProductAttributesCompliancyStatus(rs, index, dto, nonCompliantAttributes, 10);
				// Entries are appended with a leading comma, which substring(1) removes: ',A,B'
				// becomes 'A,B'. An empty builder stays empty.
				dto.setNonCompliantAttributes(nonCompliantAttributes.length() > 1 ? nonCompliantAttributes.substring(1) : nonCompliantAttributes.toString());
				list.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Lists each customer of a contract who has at least one product-list row linked to a contract
	 * product of that contract. The group by returns each customer once.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getAllCustomersWithContractProducts(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerContractCompliancy> contractCustomersWithProducts = new ArrayList<DTOCustomerContractCompliancy>();
		try {
			String sqlStatement = " select CC.CUSTOMER_LINK_ID, " + 
					" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " + 
					" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME " + 
					" from CONTRACTCUSTOMER       CC," + 
					"     CONTRACTPRODUCT        CP," + 
					"     CONTRACTPRODUCTPLPC    CPLPC," + 
					"     PRODUCTLISTPERCUSTOMER PLPC" +
					"  where CP.CONTRACT_ID = CC.CONTRACT_ID" + 
					"  and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" + 
					"  and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID" + 
					"  and PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID" + 
					"  and CC.CONTRACT_ID = ? " + 
					" group by CC.CUSTOMER_LINK_ID";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOCustomerContractCompliancy contractCustomer = new DTOCustomerContractCompliancy(rs.getLong(1));
				contractCustomer.setNumber(rs.getLong(2));
				contractCustomer.setName(rs.getString(3));
				contractCustomer.setPricingGroup(true);
				contractCustomersWithProducts.add(contractCustomer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomersWithProducts;
	}

	/**
	 * Logistics counterpart of the billing check: it compares order-delivery settings for the
	 * attributes in group 12, using the same slash-pair pivot.
	 */
	@Override
	public List<DTOProductCompliancyStatus> getProductLogisticsCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOProductCompliancyStatus> list = new ArrayList<>();
		try {
			// The aliases are the internal attribute names that IContractLogisticsGroupFields uses
			// to look up labels.
			String sqlStatement = getProductCompliancyStatusSelectFields() + 
					"          max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'rbDelayedEvenExchange',\n" + 
					"                    PLPC.DELAYEDEVENEXCHANGE || '/' || CPOL.DELAYEDEVENEXCHANGE, '')) rbDelayedEvenExchange,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbStraightEvenExchange',\n" + 
					"                    PLPC.STRAIGHTEVENEXCHANGE || '/' || CPOL.STRAIGHTEVENEXCHANGE, '')) cbStraightEvenExchange,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbOrderViaWeb',\n" + 
					"                    PLPC.ORDERVIAWEB || '/' || CPOL.ORDERVIAWEB, '')) cbOrderViaWeb,           \n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbSoilCountMethod',\n" + 
					"                    PLPC.SOILCOUNTMETHOD || '/' || CPOL.SOILCOUNTMETHOD, '')) cmbSoilCountMethod,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbCleanCounted',\n" + 
					"                    PLPC.CLEANCOUNT || '/' || CPOL.CLEANCOUNT, '')) cbCleanCounted,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbCodeUniquely',\n" + 
					"                    PLPC.CODEUNIQUELY || '/' || CPOL.CODEUNIQUELY, '')) cbCodeUniquely,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbOnSiteInventoryCount',\n" + 
					"                    PLPC.ONSITEINVENTORYCOUNT || '/' || CPOL.ONSITEINVENTORYCOUNT, '')) cbOnSiteInventoryCount,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbAutomaticSales',\n" + 
					"                    PLPC.AUTOMATICSALES || '/' || CPOL.AUTOMATICSALES, '')) cbAutomaticSales,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbCustomerRelated',\n" + 
					"                    PLPC.CUSTOMERRELATED || '/' || CPOL.CUSTOMERRELATED, '')) cbCustomerRelated,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbAutoReplAfterLifeTime',\n" + 
					"                    PLPC.AUTOREPLAFTERLIFETIME || '/' || CPOL.AUTOREPLAFTERLIFETIME, '')) cbAutoReplAfterLifeTime,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbAllowReturnToStock',\n" + 
					"                    PLPC.ALLOWRETURNTOSTOCK || '/' || CPOL.ALLOWRETURNTOSTOCK, '')) cmbAllowReturnToStock,\n" +
					"         max(DECODE(CA.INTERNALNAME,\n" +
					"                    'cmbRaggedItemAction',\n" +
					"                    PLPC.RAGGEDITEMACTION || '/' || CPOL.RAGGEDITEMACTION, '')) cmbRaggedItemAction,"+
					"          max(DECODE(CA.INTERNALNAME,\n" +
					"                    'PLPCAutoSoilPercentage',\n" + 
					"                    PLPC.AUTOSOILPERCENTAGE || '/' || CPOL.AUTOSOILPERCENTAGE, '')) PLPCAutoSoilPercentage" +
					"     from CONTRACTCUSTOMER          CC,\n" + 
					"         COMPLIANCYGROUPATTRIBUTES CGA,\n" + 
					"         CONTRACTATTRIBUTE         CA,\n" + 
					"         CONTRACTPRODUCT           CP\n" + 
					"   left outer join CONTRACTPRODUCTORDERDELIVERY CPOL\n" + 
					"      on CP.CONTRACTPRODUCT_ID = CPOL.CONTRACTPRODUCT_ID," +
					"    PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC\n" + 
					"   where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" + 
					"     and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" + 
					"     and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" + 
					"     and CP.CONTRACT_ID = CC.CONTRACT_ID\n" + 
					"     and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
					"     and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" + 
					"     and CA.GROUPNUMBER = ?\n" + 
					"     and CC.CONTRACT_ID = ?\n" + 
					"     and CC.CUSTOMER_LINK_ID = ?\n" + 
					"   group by CP.CONTRACTPRODUCT_ID, \n" + 
					"            CP.PRODUCT_ID,\n" + 
					"            CP.SIZEDEFINITION_ID,\n" + 
					"            CP.FINISHINGMETHOD_ID,\n" + 
					"            PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" + 
					"            PLPC.DATEACTIVE,\n" + 
					"            PLPC.DATEINACTIVE,\n" + 
					"            PLPC.SYSTEMUSER_ID,\n" + 
					"            PLPC.TIMESTAMP,\n" + 
					"            CP.STARTDATE,\n" + 
					"            CP.ENDDATE,\n" + 
					"            CP.SYSTEMUSER_ID,\n" + 
					"            CP.TIMESTAMP ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			// Group number 12 selects the logistics attributes; the other placeholders follow the
			// billing query's order.
			stmt.setInt(index++, 12);

			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DTOProductCompliancyStatus dto = new DTOProductCompliancyStatus();
				dto.setContractProductID(rs.getLong(index++));
				dto.setProductID(rs.getLong(index++));
				dto.setSizeID(rs.getLong(index++));
				dto.setFmID(rs.getLong(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				dto.setFmCode(rs.getString(index++));
				dto.setFmDescription(rs.getString(index++));
				dto.setID(rs.getLong(index++));
				dto.setPlpcStartDate(rs.getDate(index++));
				dto.setPlpcEndDate(rs.getDate(index++));
				dto.setPlpcSystemUser(rs.getLong(index++));
				dto.setPlpcTimestamp(rs.getTimestamp(index++));
				dto.setContractProductStartDate(rs.getDate(index++));
				dto.setContractProductEndDate(rs.getDate(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				StringBuilder nonCompliantAttributes = new StringBuilder("");
				processProductAttributesCompliancyStatus(rs, index, dto, nonCompliantAttributes, 12);
				dto.setNonCompliantAttributes(nonCompliantAttributes.length() > 1 ? nonCompliantAttributes.substring(1) : nonCompliantAttributes.toString());
				list.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Miscellaneous counterpart, group 13. It compares custom code and description, EAN and NAN
	 * numbers, both sales employees, commission, purchase order and line, gain and loss reasons
	 * and competitors, and the remark.
	 */
	@Override
	public List<DTOProductCompliancyStatus> getProductMiscellaneousCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOProductCompliancyStatus> list = new ArrayList<>();
		try {
			String sqlStatement = getProductCompliancyStatusSelectFields() + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'txtCode',\n" + 
					"                    PLPC.CUSTOMCODE || '/' || CPM.CUSTOMCODE, '')) txtCode,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'txtDescription',\n" + 
					"                    PLPC.CUSTOMDESCRIPTION || '/' || CPM.CUSTOMDESCRIPTION, '')) txtDescription,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'dfEANNumber',\n" + 
					"                    PLPC.EANNUMBER || '/' || CPM.EANNUMBER, '')) dfEANNumber,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'txtNANNumber',\n" + 
					"                    PLPC.NANNUMBER || '/' || CPM.NANNUMBER, '')) txtNANNumber,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'srfSalesPerson',\n" + 
					"                    PLPC.SALESEMPLOYEE_ID || '/' || CPM.SALESEMPLOYEE_ID, '')) srfSalesPerson,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'srfSalesEmployee2',\n" + 
					"                    PLPC.SALESEMPLOYEE2_ID || '/' || CPM.SALESEMPLOYEE2_ID, '')) srfSalesEmployee2,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cbCommissionPayable',\n" + 
					"                    PLPC.COMMISSIONPAYABLE || '/' || CPM.COMMISSIONPAYABLE, '')) cbCommissionPayable,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbPurchaseOrderNumber',\n" + 
					"                    PLPC.CONTRACTPURCHASEORDER_ID || '/' || CPM.CONTRACTPURCHASEORDER_ID, '')) cmbPurchaseOrderNumber,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbPurchaseOrderLine',\n" + 
					"                    PLPC.CONTRACTPURCHASEORDERLINE_ID || '/' || CPM.CONTRACTPURCHASEORDERLINE_ID, '')) cmbPurchaseOrderLine,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbGainReason',\n" + 
					"                    PLPC.GAINREASON_ID || '/' || CPM.GAINREASON_ID, '')) cmbGainReason,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbGainCompetitor',\n" + 
					"                    PLPC.GAINCOMPETITOR_ID || '/' || CPM.GAINCOMPETITOR_ID, '')) cmbGainCompetitor,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbLostReason',\n" + 
					"                    PLPC.LOSTREASON_ID || '/' || CPM.LOSTREASON_ID, '')) cmbLostReason,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'cmbLostCompetitor',\n" + 
					"                    PLPC.LOSTCOMPETITOR_ID || '/' || CPM.LOSTCOMPETITOR_ID, '')) cmbLostCompetitor,\n" + 
					"         max(DECODE(CA.INTERNALNAME,\n" + 
					"                    'txtRemark',\n" + 
					"                    PLPC.REMARK || '/' || CPM.REMARK, '')) txtRemark" +
					"      from CONTRACTCUSTOMER          CC,\n" + 
					"         COMPLIANCYGROUPATTRIBUTES CGA,\n" + 
					"         CONTRACTATTRIBUTE         CA,\n" + 
					"         CONTRACTPRODUCT           CP\n" + 
					"    left outer join CONTRACTPRODUCTMISCELLANEOUS CPM\n" + 
					"      on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID,\n" + 
					"   PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC\n" + 
					"   where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" + 
					"     and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" + 
					"     and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" + 
					"     and CP.CONTRACT_ID = CC.CONTRACT_ID\n" + 
					"     and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
					"     and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" + 
					"     and CA.GROUPNUMBER = ?\n" + 
					"     and CC.CONTRACT_ID = ?\n" + 
					"     and CC.CUSTOMER_LINK_ID = ?\n" + 
					"   group by CP.CONTRACTPRODUCT_ID, \n" + 
					"            CP.PRODUCT_ID,\n" + 
					"            CP.SIZEDEFINITION_ID,\n" + 
					"            CP.FINISHINGMETHOD_ID,\n" + 
					"            PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" + 
					"            PLPC.DATEACTIVE,\n" + 
					"            PLPC.DATEINACTIVE,\n" + 
					"            PLPC.SYSTEMUSER_ID,\n" + 
					"            PLPC.TIMESTAMP,\n" + 
					"            CP.STARTDATE,\n" + 
					"            CP.ENDDATE,\n" + 
					"            CP.SYSTEMUSER_ID,\n" + 
					"            CP.TIMESTAMP ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			// Group number 13 selects the miscellaneous attributes.
			stmt.setInt(index++, 13);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DTOProductCompliancyStatus dto = new DTOProductCompliancyStatus();
				dto.setContractProductID(rs.getLong(index++));
				dto.setProductID(rs.getLong(index++));
				dto.setSizeID(rs.getLong(index++));
				dto.setFmID(rs.getLong(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				dto.setFmCode(rs.getString(index++));
				dto.setFmDescription(rs.getString(index++));
				dto.setID(rs.getLong(index++));
				dto.setPlpcStartDate(rs.getDate(index++));
				dto.setPlpcEndDate(rs.getDate(index++));
				dto.setPlpcSystemUser(rs.getLong(index++));
				dto.setPlpcTimestamp(rs.getTimestamp(index++));
				dto.setContractProductStartDate(rs.getDate(index++));
				dto.setContractProductEndDate(rs.getDate(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				StringBuilder nonCompliantAttributes = new StringBuilder("");
				processProductAttributesCompliancyStatus(rs, index, dto, nonCompliantAttributes, 13);
				dto.setNonCompliantAttributes(nonCompliantAttributes.length() > 1 ? nonCompliantAttributes.substring(1) : nonCompliantAttributes.toString());
				list.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Turns the columns from index to the last column into attribute statuses on the DTO and
	 * collects the labels of attributes whose values differ. groupNumber chooses the label source:
	 * 10 billing, 12 logistics, 13 miscellaneous, 14 budget protection. Any other number leaves
	 * the labels empty.
	 */
	private void processProductAttributesCompliancyStatus(ResultSet rs, int index, DTOProductCompliancyStatus dto, StringBuilder nonCompliantAttributes, int groupNumber) throws SQLException {
		// The loop advances the index parameter itself; the caller's variable is unaffected.
		for (; index <= rs.getMetaData().getColumnCount(); index++) {
			String attributeValues = rs.getString(index);
			String attributeName = rs.getMetaData().getColumnName(index);
			String attributeDescription = "";
			switch (groupNumber) {
				case 10:
					// The billing query's column alias is the shortened
					// cbInvoiceFreqRelatedRentPrice, so its label is looked up under the full
					// internal name cbInvoiceFrequencyRelatedRentPrice.
					if (attributeName.equalsIgnoreCase("cbInvoiceFreqRelatedRentPrice")) {
						attributeDescription = IContractBillingGroupFields.getFieldLabel("cbInvoiceFrequencyRelatedRentPrice");
					} else {
						attributeDescription = IContractBillingGroupFields.getFieldLabel(attributeName);
					}
					break;
				case 12:
					attributeDescription = IContractLogisticsGroupFields.getFieldLabel(attributeName);
					break;
				case 13:
					attributeDescription = IContractMiscellaneousGroupFields.getFieldLabel(attributeName);
					break;
				case 14:
					attributeDescription = IContractBgProtectionGroupFields.getFieldLabel(attributeName);
					break;
				default:
					break;
			}
			// Null or empty columns are attributes outside the contract's compliancy group. They
			// produce no status at all.
			if (attributeValues == null || "".equals(attributeValues)) {
				continue;
			}
			// split drops trailing empty strings. '2/3' gives product-list 2 and contract 3; 'Y/'
			// gives Y and empty; '/Y' gives empty and Y; '/' gives both empty. Only the first two
			// pieces are kept.
			String[] values = attributeValues.split("/");
			String plpcValue = values.length == 0 ? "" : values[0];
			String contractValue = values.length <= 1 ? "" : values[1];
			DTOProductAttributeCompliancyStatus attributeCompliancyStatus = new DTOProductAttributeCompliancyStatus();
			attributeCompliancyStatus.setAttribute(attributeName);
			attributeCompliancyStatus.setAttributeDescription(attributeDescription);
			attributeCompliancyStatus.setPlpcValue(plpcValue);
			attributeCompliancyStatus.setContractValue(contractValue);
			dto.getAttributes().add(attributeCompliancyStatus);
			// The comparison is exact string equality, so 'Y/N' or '2/' marks the attribute
			// non-compliant, while '/' does not. The DTO's compliant flag is only ever cleared
			// here, never set.
			if (!plpcValue.equals(contractValue)) {
				nonCompliantAttributes.append("," + attributeDescription);
				if (dto.isCompliant()) {
					dto.setCompliant(false);
				}
			}
		}
	}

	/**
	 * Returns the owning contract's ID, or -1 when the contract product does not exist or the
	 * query fails and the handler returns.
	 */
	@Override
	public long getContractIDForContractProduct(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long contractID = -1L;
		try {
			String sqlStatement = " select CP.CONTRACT_ID " + 
					"  from CONTRACTPRODUCT CP" + 
					" where CP.CONTRACTPRODUCT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				contractID = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractID;
	}

	/**
	 * Lists the contract products of a contract that have a product-list row for the customer with
	 * the same product, size and finishing method. Rows are matched directly rather than through
	 * CONTRACTPRODUCTPLPC, and no attribute comparison is done.
	 */
	@Override
	public List<DTOProductCompliancyStatus> getAllContractProductsForCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOProductCompliancyStatus> list = new ArrayList<>();
		try {
			String sqlStatement = "  select CP.CONTRACTPRODUCT_ID," + 
					"\n         CP.PRODUCT_ID," + 
					"\n         (select P.CODE from PRODUCT P where P.PRODUCT_ID = CP.PRODUCT_ID)," + 
					"\n         (select PD.DESCRIPTION from PRODUCT_DESC PD" + 
					"\n           where PD.PRODUCT_ID = CP.PRODUCT_ID and PD.LANGUAGE_ID = ?)," + 
					"\n         CP.SIZEDEFINITION_ID," + 
					"\n         (select SD.CODE from SIZEDEFINITION SD" + 
					"\n           where SD.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID)," + 
					"\n         (select SDD.DESCRIPTION from SIZEDEFINITION_DESC SDD" + 
					"\n           where SDD.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID and SDD.LANGUAGE_ID = ?)," + 
					"\n         CP.FINISHINGMETHOD_ID," + 
					"\n         (select FM.CODE from FINISHINGMETHOD FM" + 
					"\n           where FM.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID)," + 
					"\n         (select FMD.DESCRIPTION from FINISHINGMETHOD_DESC FMD" + 
					"\n           where FMD.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID and FMD.LANGUAGE_ID = ?)," + 
					"\n         PLPC.PRODUCTLISTPERCUSTOMER_ID," + 
					"\n         PLPC.DATEACTIVE," + 
					"\n         PLPC.DATEINACTIVE," + 
					"\n         PLPC.SYSTEMUSER_ID," + 
					"\n         PLPC.TIMESTAMP," + 
					"\n         CP.STARTDATE," + 
					"\n         CP.ENDDATE," + 
					"\n         CP.SYSTEMUSER_ID," + 
					"\n         CP.TIMESTAMP " + 
					"\n from CONTRACTPRODUCT CP, PRODUCTLISTPERCUSTOMER PLPC" + 
					"\n where CP.PRODUCT_ID = PLPC.PRODUCT_ID" + 
					"\n   and CP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID" + 
					"\n   and CP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID" + 
					"\n   and CP.CONTRACT_ID = ? " + 
					"\n   and PLPC.CUSTOMER_ID = ?" +
					"\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DTOProductCompliancyStatus dto = new DTOProductCompliancyStatus();
				dto.setContractProductID(rs.getLong(index++));
				dto.setProductID(rs.getLong(index++));
				// This column order differs from getProductCompliancyStatusSelectFields: each ID
				// is followed directly by its code and description.
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				dto.setSizeID(rs.getLong(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				dto.setFmID(rs.getLong(index++));
				dto.setFmCode(rs.getString(index++));
				dto.setFmDescription(rs.getString(index++));
				dto.setID(rs.getLong(index++));
				dto.setPlpcStartDate(rs.getDate(index++));
				dto.setPlpcEndDate(rs.getDate(index++));
				dto.setPlpcSystemUser(rs.getLong(index++));
				dto.setPlpcTimestamp(rs.getTimestamp(index++));
				dto.setContractProductStartDate(rs.getDate(index++));
				dto.setContractProductEndDate(rs.getDate(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				list.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Returns the contract's CATEGORY, or -1 when the contract product is unknown or the query
	 * fails and the handler returns.
	 */
	@Override
	public int getContractCategory(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " select C.CATEGORY " + 
					" from CONTRACT C, CONTRACTPRODUCT CP " + 
					" where C.CONTRACT_ID = CP.CONTRACT_ID " + 
					" and CP.CONTRACTPRODUCT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
	
	/**
	 * Reads RELEASED straight from the table; an unknown ID gives false.
	 */
	@Override
	public boolean isReleased(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " select CP.RELEASED " + 
					" from CONTRACTPRODUCT CP " + 
					" where CP.CONTRACTPRODUCT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return "Y".equals(rs.getString(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Works like getAllCustomersWithContractProducts, but returns the customers whose product-list
	 * rows link to one given contract product.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomersUsingContractProduct(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerContractCompliancy> contractCustomersUsingContractProduct = new ArrayList<DTOCustomerContractCompliancy>();
		try {
			String sqlStatement = " select CC.CUSTOMER_LINK_ID, " + 
					" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " + 
					" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME " + 
					" from CONTRACTCUSTOMER       CC," + 
					"      CONTRACTPRODUCT        CP," + 
					"      CONTRACTPRODUCTPLPC    CPLPC," + 
					"      PRODUCTLISTPERCUSTOMER PLPC" +
					"  where CP.CONTRACT_ID = CC.CONTRACT_ID" + 
					"  and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" + 
					"  and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID" + 
					"  and PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID" + 
					"  and CP.CONTRACTPRODUCT_ID = ?" + 
					" group by CC.CUSTOMER_LINK_ID";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOCustomerContractCompliancy contractCustomer = new DTOCustomerContractCompliancy(rs.getLong(1));
				contractCustomer.setNumber(rs.getLong(2));
				contractCustomer.setName(rs.getString(3));
				contractCustomer.setPricingGroup(true);
				contractCustomersUsingContractProduct.add(contractCustomer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomersUsingContractProduct;
		
	}

	/**
	 * Compares budget protection settings for each linked product-list row of a customer. Unlike
	 * the other group queries, there is no CONTRACTATTRIBUTE filter, so all five components (MMP,
	 * GSP, GMP, GLP, GRP) are compared and only five placeholders are bound. A product-list row
	 * without a PLPCBUDGETPROTECTION row yields pairs such as '/Y', which count as non-compliant.
	 */
	@Override
	public List<DTOProductCompliancyStatus> getProductBgProtectionComponentCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOProductCompliancyStatus> list = new ArrayList<>();
		try {
			// The inner join to CONTRACTPRODUCTBGPROTECTION leaves out contract products without
			// that component. max collapses the extra rows produced by the customer price join.
			String sqlStatement = getProductCompliancyStatusSelectFields() +  
					"        max(PLPCBP.MMPSPECIFICPERCENTAGE || '/' || CPBP.MMPSPECIFICPERCENTAGE) MMP,\n" +
					"        max(PLPCBP.GARMENTSETUP || '/' || CPBP.GARMENTSETUP) GSP,\n" +
					"        max(PLPCBP.GARMENTMAINTENANCE || '/' || CPBP.GARMENTMAINTENANCE) GMP,\n" +
					"        max(PLPCBP.GARMENTLOSS || '/' || CPBP.GARMENTLOSS) GLP,\n" +
					"        max(PLPCBP.GARMENTREPAIR || '/' || CPBP.GARMENTREPAIR) GRP\n" +
					"   from CONTRACTCUSTOMER            CC,\n" +
					"        CONTRACTPRODUCT             CP,\n" +
					"        CONTRACTPRODUCTPLPC         CPLPC,\n" +
					"        CONTRACTPRODUCTBGPROTECTION CPBP,\n" +
					"        PRODUCTLISTPERCUSTOMER      PLPC\n" +
					"   left outer join CUSTOMERBGPROTECTIONPRICE CBPP\n" +
					"     on CBPP.CUSTOMER_ID = PLPC.CUSTOMER_ID\n" +
					"    and CBPP.PRODUCT_ID = PLPC.PRODUCT_ID\n" +
					"    and CBPP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID\n" +
					"   left outer join PLPCBUDGETPROTECTION PLPCBP\n" + 
					"     on PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
					"  where CP.CONTRACTPRODUCT_ID = CPLPC.CONTRACTPRODUCT_ID\n" + 
					"    and CPLPC.CONTRACTPRODUCT_ID = CPBP.CONTRACTPRODUCT_ID\n" + 
					"    and CP.CONTRACT_ID = CC.CONTRACT_ID\n" + 
					"    and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
					"    and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" + 
					"    and CC.CONTRACT_ID = ?\n" + 
					"    and CC.CUSTOMER_LINK_ID = ?\n" + 
					"  group by CP.CONTRACTPRODUCT_ID,\n" + 
					"           CP.PRODUCT_ID,\n" + 
					"           CP.SIZEDEFINITION_ID,\n" + 
					"           CP.FINISHINGMETHOD_ID,\n" + 
					"           PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" + 
					"           PLPC.DATEACTIVE,\n" + 
					"           PLPC.DATEINACTIVE,\n" + 
					"           PLPC.SYSTEMUSER_ID,\n" + 
					"           PLPC.TIMESTAMP,\n" + 
					"           CP.STARTDATE,\n" + 
					"           CP.ENDDATE,\n" + 
					"           CP.SYSTEMUSER_ID,\n" + 
					"           CP.TIMESTAMP ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DTOProductCompliancyStatus dto = new DTOProductCompliancyStatus();
				dto.setContractProductID(rs.getLong(index++));
				dto.setProductID(rs.getLong(index++));
				dto.setSizeID(rs.getLong(index++));
				dto.setFmID(rs.getLong(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				dto.setFmCode(rs.getString(index++));
				dto.setFmDescription(rs.getString(index++));
				dto.setID(rs.getLong(index++));
				dto.setPlpcStartDate(rs.getDate(index++));
				dto.setPlpcEndDate(rs.getDate(index++));
				dto.setPlpcSystemUser(rs.getLong(index++));
				dto.setPlpcTimestamp(rs.getTimestamp(index++));
				dto.setContractProductStartDate(rs.getDate(index++));
				dto.setContractProductEndDate(rs.getDate(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				StringBuilder nonCompliantAttributes = new StringBuilder("");
				// Labels come from IContractBgProtectionGroupFields, keyed by the short column
				// aliases.
				processProductAttributesCompliancyStatus(rs, index, dto, nonCompliantAttributes, 14);
				dto.setNonCompliantAttributes(nonCompliantAttributes.length() > 1 ? nonCompliantAttributes.substring(1) : nonCompliantAttributes.toString());
				list.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Shared head of the compliancy queries: nineteen columns with three language placeholders,
	 * which each caller binds first. It ends with a comma, so callers must append at least one
	 * more column, and their group by must list the non-aggregated columns selected here.
	 */
	private String getProductCompliancyStatusSelectFields() {
		return  "  select CP.CONTRACTPRODUCT_ID,\n" + 
					"        CP.PRODUCT_ID,\n" + 
					"        CP.SIZEDEFINITION_ID,\n" + 
					"        CP.FINISHINGMETHOD_ID,\n" + 
					"        (select P.CODE from PRODUCT P where P.PRODUCT_ID = CP.PRODUCT_ID),\n" + 
					"        (select PD.DESCRIPTION\n" + 
					"           from PRODUCT_DESC PD\n" + 
					"          where PD.PRODUCT_ID = CP.PRODUCT_ID\n" + 
					"            and PD.LANGUAGE_ID = ?),\n" + 
					"        (select SD.CODE\n" + 
					"           from SIZEDEFINITION SD\n" + 
					"          where SD.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID),\n" + 
					"        (select SDD.DESCRIPTION\n" + 
					"           from SIZEDEFINITION_DESC SDD\n" + 
					"          where SDD.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\n" + 
					"            and SDD.LANGUAGE_ID = ?),\n" + 
					"        (select FM.CODE\n" + 
					"           from FINISHINGMETHOD FM\n" + 
					"          where FM.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID),\n" + 
					"        (select FMD.DESCRIPTION\n" + 
					"           from FINISHINGMETHOD_DESC FMD\n" + 
					"          where FMD.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID\n" + 
					"            and FMD.LANGUAGE_ID = ?),\n" + 
					"        PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" + 
					"        PLPC.DATEACTIVE,\n" + 
					"        PLPC.DATEINACTIVE,\n" + 
					"        PLPC.SYSTEMUSER_ID,\n" + 
					"        PLPC.TIMESTAMP,\n" + 
					"        CP.STARTDATE,\n" + 
					"        CP.ENDDATE,\n" + 
					"        CP.SYSTEMUSER_ID,\n" + 
					"        CP.TIMESTAMP,\n";
	}

	/**
	 * Checks image care compliance for each linked product-list row of a customer, and the SQL
	 * decides overall compliance. A row fails when the contract and product-list image care values
	 * differ, when the insurance price list has no customer price list for this customer, or when
	 * a customer-specific image care price exists. min over the grouped rows makes any failing row
	 * decisive.
	 */
	@Override
	public List<DTOProductCompliancyStatus> getProductImageCareCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOProductCompliancyStatus> result = new ArrayList<DTOProductCompliancyStatus>();
		try {
			// After the three language IDs, the placeholders are: the customer for the price
			// check, the customer for the price-list join, price type 9, the contract for the
			// price list, the contract for the product and the customer for the product list.
			String sqlStatement = getProductCompliancyStatusSelectFields() +  
					"        PLPC.IMAGECARE PLPC_IC,\n" + 
					"        CPIC.IMAGECARE CONTRACT_IC,\n" + 
					"        min(case\n" + 
					"         when CPIC.IMAGECARE <> PLPC.IMAGECARE then\n" + 
					"          0\n" + 
					"         when NVL(PRLPC.CUSTOMER_ID, 0) = 0 then\n" + 
					"          0\n" + 
					"         when exists\n" + 
					"          (select 1\n" + 
					"                 from CUSTOMERIMAGECAREPRICE CICP\n" + 
					"                where CICP.CUSTOMER_ID = ?\n" + 
					"                  and CICP.PRODUCT_ID = PLPC.PRODUCT_ID\n" + 
					"                  and CICP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID) then\n" + 
					"          0\n" + 
					"         else\n" + 
					"          1\n" + 
					"       end) COMPLIANT\n" + 
					"  from CONTRACTPRODUCT          CP,\n" + 
					"       CONTRACTPRODUCTPLPC      CPPLPC,\n" + 
					"       PRODUCTLISTPERCUSTOMER   PLPC,\n" + 
					"       CONTRACTPRODUCTIMAGECARE CPIC,\n" + 
					"       CONTRACTPRICELIST        CPL,\n" + 
					"       GENERALINSURANCEPRICE    GPL\n" + 
					"  left join PRICELISTPERCUSTOMER PRLPC\n" + 
					"    on GPL.GENERALPRICELIST_ID = PRLPC.GENERALPRICELIST_ID\n" + 
					"   and PRLPC.CUSTOMER_ID = ?\n" + 
					" where CP.CONTRACTPRODUCT_ID = CPPLPC.CONTRACTPRODUCT_ID\n" + 
					"   and CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
					"   and CPPLPC.CONTRACTPRODUCT_ID = CPIC.CONTRACTPRODUCT_ID\n" + 
					"   and CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" + 
					"   and CPL.PRICETYPE = ?\n" + 
					"   and CPL.CONTRACT_ID = ?\n" + 
					"   and CP.CONTRACT_ID = ?\n" + 
					"   and PLPC.CUSTOMER_ID = ?\n" + 
					"  group by CP.CONTRACTPRODUCT_ID,\n" + 
					"           CP.PRODUCT_ID,\n" + 
					"           CP.SIZEDEFINITION_ID,\n" + 
					"           CP.FINISHINGMETHOD_ID,\n" + 
					"           PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" + 
					"           PLPC.DATEACTIVE,\n" + 
					"           PLPC.DATEINACTIVE,\n" + 
					"           PLPC.SYSTEMUSER_ID,\n" + 
					"           PLPC.TIMESTAMP,\n" + 
					"           CP.STARTDATE,\n" + 
					"           CP.ENDDATE,\n" + 
					"           CP.SYSTEMUSER_ID,\n" + 
					"           CP.TIMESTAMP,\n" + 
					"           CPIC.IMAGECARE,\n" + 
					"           PLPC.IMAGECARE\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 9);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DTOProductCompliancyStatus dto = new DTOProductCompliancyStatus();
				dto.setContractProductID(rs.getLong(index++));
				dto.setProductID(rs.getLong(index++));
				dto.setSizeID(rs.getLong(index++));
				dto.setFmID(rs.getLong(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDescription(rs.getString(index++));
				dto.setFmCode(rs.getString(index++));
				dto.setFmDescription(rs.getString(index++));
				dto.setID(rs.getLong(index++));
				dto.setPlpcStartDate(rs.getDate(index++));
				dto.setPlpcEndDate(rs.getDate(index++));
				dto.setPlpcSystemUser(rs.getLong(index++));
				dto.setPlpcTimestamp(rs.getTimestamp(index++));
				dto.setContractProductStartDate(rs.getDate(index++));
				dto.setContractProductEndDate(rs.getDate(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				int plpcValue = rs.getInt(index++);
				int contractValue = rs.getInt(index++);
				// COMPLIANT is 1 only when none of the grouped rows hit a failing case.
				boolean isCompliant = rs.getInt(index++) == 1;
				StringBuilder nonCompliantAttributes = processProductImageCareCompliancyStatus(dto, plpcValue, contractValue, isCompliant);
				dto.setNonCompliantAttributes(nonCompliantAttributes.length() > 1 ? nonCompliantAttributes.substring(1) : nonCompliantAttributes.toString());
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Decodes the packed image care values into per-component Y/N values through
	 * IContractImageCareGroupFields and records one status per component. A component is listed as
	 * non-compliant when its value is Y on one side and N on the other; other combinations,
	 * including missing values, are not listed. The compliant flag follows only the SQL result, so
	 * a product can be non-compliant with an empty list, for example when a customer-specific
	 * price exists.
	 */
	private StringBuilder processProductImageCareCompliancyStatus(DTOProductCompliancyStatus dto, int plpcValue, int contractValue, boolean isCompliant) {
		Map<IContractImageCareGroupFields.FIELDS, String> plpcComponentValues = IContractImageCareGroupFields.getComponentValues(plpcValue);
		Map<IContractImageCareGroupFields.FIELDS, String> contractComponentValues = IContractImageCareGroupFields.getComponentValues(contractValue);
		StringBuilder nonCompliantAttributes = new StringBuilder("");
		for (IContractImageCareGroupFields.FIELDS component : IContractImageCareGroupFields.FIELDS.values()) {
			String attributeName = component.getName();
			String attributeDescription = IContractImageCareGroupFields.getFieldLabel(component.getName());
			DTOProductAttributeCompliancyStatus componentCompliancyStatus = new DTOProductAttributeCompliancyStatus();
			componentCompliancyStatus.setAttribute(attributeName);
			componentCompliancyStatus.setAttributeDescription(attributeDescription);
			componentCompliancyStatus.setPlpcValue(plpcComponentValues.get(component));
			componentCompliancyStatus.setContractValue(contractComponentValues.get(component));
			dto.getAttributes().add(componentCompliancyStatus);
			if (("Y".equals(componentCompliancyStatus.getPlpcValue()) && "N".equals(componentCompliancyStatus.getContractValue())) ||
					("N".equals(componentCompliancyStatus.getPlpcValue()) && "Y".equals(componentCompliancyStatus.getContractValue()))) {
					nonCompliantAttributes.append("," + attributeDescription);
			}
		}
		if (!isCompliant && dto.isCompliant()) {
			dto.setCompliant(false);
		}
		return nonCompliantAttributes;
	}

	/**
	 * Finds a contract product, in any contract of the customer, for this product and finishing
	 * method. An exact size match ranks 1 and a '*' size ranks 2, so exact matches come first, and
	 * only the first row is used. Contract and contract product dates are not checked, and the
	 * order among equal ranks is left to the database. Returns -1 when nothing matches.
	 */
	@Override
	public long getContractProductForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long contractProductID = -1L;
		try {
			// The '*' rows are found by joining SIZEDEFINITION on its code rather than on the
			// requested size ID.
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID, 1\n" + 
					"  from CONTRACT C, CONTRACTPRODUCT CP, CONTRACTCUSTOMER CC\n" + 
					" where CC.CONTRACT_ID = C.CONTRACT_ID\n" + 
					"   and C.CONTRACT_ID = CP.CONTRACT_ID\n" + 
					"   and CC.CUSTOMER_LINK_ID = ?\n" + 
					"   and CP.PRODUCT_ID = ?\n" + 
					"   and CP.SIZEDEFINITION_ID = ?\n" + 
					"   and CP.FINISHINGMETHOD_ID = ?\n" + 
					"union all\n" + 
					"select CP.CONTRACTPRODUCT_ID, 2\n" + 
					"  from CONTRACT C, CONTRACTPRODUCT CP, CONTRACTCUSTOMER CC,  SIZEDEFINITION SD\n" + 
					" where CC.CONTRACT_ID = C.CONTRACT_ID\n" + 
					"   and C.CONTRACT_ID = CP.CONTRACT_ID\n" + 
					"   and CP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n" + 
					"   and CC.CUSTOMER_LINK_ID = ?\n" + 
					"   and CP.PRODUCT_ID = ?\n" + 
					"   and SD.CODE = '*'\n" + 
					"   and CP.FINISHINGMETHOD_ID = ?\n" + 
					" order by 2 asc\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, finishingMethodID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				contractProductID = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractProductID;
	}

	/**
	 * Finds a contract price list of the given type that has a sales price for the product and
	 * size starting on or before the date, and whose general price list is not used by any
	 * customer price list. The first such row is loaded in full. Returns null when nothing
	 * matches.
	 */
	@Override
	public ContractPriceList getContractPriceListForContractAndPriceType(ContractProduct contractProduct, Date startDate, long priceType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " select CPL.CONTRACTPRICELIST_ID " +
					" from GENERALSALESPRICE GSP, CONTRACTPRICELIST CPL " +
					" where CPL.CONTRACT_ID = ? " +
					" and CPL.PRICETYPE = ? " +
					" and CPL.GENERALPRICELIST_ID = GSP.GENERALPRICELIST_ID " +
					" and GSP.PRODUCT_ID = ? " +
					" and GSP.SIZEDEFINITION_ID = ? " +
					" and GSP.STARTDATE <= ? " +
					" and not exists " +
					" (select 1 " +
					" from PRICELISTPERCUSTOMER PLPC " +
					" where PLPC.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID)";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractProduct.getContract().getID());
			stmt.setLong(index++, priceType);
			stmt.setLong(index++, contractProduct.getProduct().getID());
			stmt.setLong(index++, contractProduct.getSizeDefinition().getID());
			stmt.setDate(index++, startDate);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			ContractPriceList contractPriceList = new ContractPriceList(rs.getLong(1));
			// genericLoadInfo fills the remaining fields, starting from the ID taken from the row.
			this.genericLoadInfo(contractPriceList);
			return contractPriceList;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Finds a sales price on the contract's type 4 price lists for the product and size, starting
	 * on or before the date, with either no size billing group or the product size's standard
	 * group. Without an order by, the database decides which of several matching prices comes
	 * first. Returns null when nothing matches.
	 */
	@Override
	public GeneralSalesPrice getGeneralSalesPriceForContractProduct(ContractProduct contractProduct, Date startDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " select GSP.GENERALSALESPRICE_ID " +
					" from GENERALSALESPRICE GSP, CONTRACTPRICELIST CPL " +
					" where CPL.CONTRACT_ID = ? " +
					" and CPL.PRICETYPE = ? " +
					" and CPL.GENERALPRICELIST_ID = GSP.GENERALPRICELIST_ID " +
					" and GSP.PRODUCT_ID = ? " +
					" and GSP.SIZEDEFINITION_ID = ? " +
					" and GSP.STARTDATE <= ? " +
					" and (GSP.SIZEBILLINGGROUP_ID is null or " + 
							"     GSP.SIZEBILLINGGROUP_ID = " + 
							"     (select SBG.SIZEBILLINGGROUP_ID " + 
							"        from PRODUCTSIZE PS, SIZEBILLINGGROUP SBG" + 
							"       where PS.PRODUCT_ID = GSP.PRODUCT_ID" + 
							"        and PS.SIZEDEFINITION_ID = GSP.SIZEDEFINITION_ID" + 
							"        and PS.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID" +  
							"        and SBG.STANDARD = ?))"; 
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractProduct.getContract().getID());
			// Price type 4 is fixed here, whereas getContractPriceListForContractAndPriceType
			// takes the type as an argument.
			stmt.setLong(index++, 4L);
			stmt.setLong(index++, contractProduct.getProduct().getID());
			stmt.setLong(index++, contractProduct.getSizeDefinition().getID());
			stmt.setDate(index++, startDate);
			stmt.setString(index++, "Y");
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			GeneralSalesPrice generalSalesPrice = new GeneralSalesPrice(rs.getLong(1));
			this.genericLoadInfo(generalSalesPrice);
			return generalSalesPrice;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Marks one contract product as released and records the session user and the time. An unknown
	 * ID updates nothing and raises no error.
	 */
	@Override
	public void updateRelease(long contractproductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = " update CONTRACTPRODUCT CPR " + 
					"   set CPR.RELEASED = ? , CPR.SYSTEMUSER_ID = ?, CPR.TIMESTAMP = ? " + 
					" where CPR.CONTRACTPRODUCT_ID = ? ";
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractproductID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * True when at least one customer of the contract has no CONTRACTPRODUCTPLPC link from this
	 * contract product to a product-list row of that customer for the same product, size and
	 * finishing method. rownum = 1 stops at the first such customer. A contract with no customers
	 * gives false.
	 */
	@Override
	public boolean isProductNotDefinedForAllCustomers(ContractProduct contractProduct) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			// The any subquery matches every product-list row of that customer for the product,
			// size and finishing method.
			String sqlStatement = " select 1\n" + 
					"  from CONTRACTCUSTOMER CC\n" + 
					" where CC.CONTRACT_ID = ?\n" + 
					"   and not exists\n" + 
					" (select 1\n" + 
					"          from CONTRACTPRODUCTPLPC CPLPC\n" + 
					"         where CPLPC.CONTRACTPRODUCT_ID = ?\n" + 
					"           and CPLPC.PRODUCTLISTPERCUSTOMER_ID = any\n" + 
					"         (select PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
					"                  from PRODUCTLISTPERCUSTOMER PLPC\n" + 
					"                 where PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" + 
					"                   and PLPC.PRODUCT_ID = ?\n" + 
					"                   and PLPC.SIZEDEFINITION_ID = ?\n" + 
					"                   and PLPC.FINISHINGMETHOD_ID = ?))\n" + 
					"and rownum = 1";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, contractProduct.getContract().getID());
			stmt.setLong(idx++, contractProduct.getID());
			stmt.setLong(idx++, contractProduct.getProduct().getID());
			stmt.setLong(idx++, contractProduct.getSizeDefinition().getID());
			stmt.setLong(idx++, contractProduct.getFinishingMethod().getID());
			rs = stmt.executeQuery();
			result = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Finds the contract product linked to a product-list row through CONTRACTPRODUCTPLPC,
	 * provided its contract customer is active today. Active means the contract customer ends
	 * after today and starts no later than the later of today and the customer's DATEACTIVE. So
	 * for a customer who activates in the future, a contract customer starting before that
	 * activation date also counts. Only the first row is used; returns null when none is found.
	 */
	@Override
	public ContractProduct getActiveContractForPLPC(long productListPerCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ContractProduct contractProduct = null;
		try {
			String sqlStatement = "select CP.CONTRACTPRODUCT_ID, C.CONTRACT_ID, C.CODE, C.DESCRIPTION\n" + 
					"  from CONTRACT               C,\n" + 
					"       CONTRACTCUSTOMER       CC,\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC,\n" + 
					"       CONTRACTPRODUCT        CP,\n" + 
					"       CONTRACTPRODUCTPLPC    CPL\n" + 
					" where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" + 
					"   and CC.STARTDATE <= (select GREATEST(?, C2.DATEACTIVE)\n" + 
					"          from CUSTOMER C2\n" + 
					"         where C2.CUSTOMER_ID = PLPC.CUSTOMER_ID)\n" + 
					"   and CC.ENDDATE > ?\n" + 
					"   and CC.CONTRACT_ID = C.CONTRACT_ID\n" + 
					"   and CP.CONTRACTPRODUCT_ID = CPL.CONTRACTPRODUCT_ID\n" + 
					"   and CP.CONTRACT_ID = C.CONTRACT_ID\n" + 
					"   and CPL.PRODUCTLISTPERCUSTOMER_ID = ?\n" + 
					"   and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Today is bound twice, once inside greatest and once for the end date check. The
			// product-list ID is also bound twice, once for the link and once for the product-list
			// row.
			stmt.setDate(index++, Date.valueOf(LocalDate.now()));
			stmt.setDate(index++, Date.valueOf(LocalDate.now()));
			stmt.setLong(index++, productListPerCustomerID);
			stmt.setLong(index++, productListPerCustomerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 1;
				contractProduct = new ContractProduct(rs.getLong(index++));
				contractProduct.setContract(new Contract(rs.getLong(index++)));
				contractProduct.getContract().setCode(rs.getString(index++));
				// The last column is read by index without an increment, since nothing follows it.
				contractProduct.getContract().setDescription(rs.getString(index));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractProduct;
	}

	/**
	 * Within one contract, finds the contract product for the product, size and finishing method,
	 * preferring an exact size (rank 1) over the '*' size (rank 2). Returns -1 when nothing
	 * matches.
	 */
	@Override
	public long getContractProductForContractAndPLPC(long contractID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long contractProductID = -1L;
		try {
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID, 1\n" + 
					"  from CONTRACTPRODUCT CP\n" + 
					" where CP.CONTRACT_ID = ?\n" + 
					"   and CP.PRODUCT_ID = ?\n" + 
					"   and CP.SIZEDEFINITION_ID = ?\n" + 
					"   and CP.FINISHINGMETHOD_ID = ?\n" + 
					"union all\n" + 
					"select CP.CONTRACTPRODUCT_ID, 2\n" + 
					"  from CONTRACTPRODUCT CP, SIZEDEFINITION SD\n" + 
					" where CP.CONTRACT_ID = ?\n" + 
					"   and CP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n" + 
					"   and CP.PRODUCT_ID = ?\n" + 
					"   and SD.CODE = ?\n" + 
					"   and CP.FINISHINGMETHOD_ID = ?\n" + 
					" order by 2 asc\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, productID);
			// Here the wildcard size code is bound as a parameter instead of being written into
			// the SQL.
			stmt.setString(index++, "*");
			stmt.setLong(index++, finishingMethodID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				contractProductID = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractProductID;
	}

	/**
	 * True when no CONTRACTPRODUCTPLPC row references the contract product. The subquery is not
	 * tied to the outer row, so CONTRACTPRODUCT only supplies a row when that condition holds, and
	 * rownum = 1 limits the result to a single row.
	 */
	@Override
	public boolean isContractProductNotUsed(ContractProduct contractProduct) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			String sqlStatement = " select 1\n" + 
					"  from CONTRACTPRODUCT CP\n" +
					"  where not exists\n" + 
					" (select 1\n" + 
					"          from CONTRACTPRODUCTPLPC CPLPC\n" + 
					"         where CPLPC.CONTRACTPRODUCT_ID = ?)\n" + 
					" and rownum = 1";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractProduct.getID());
			rs = stmt.executeQuery();
			result = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Realigns contract product end dates once the first invoice date is known. Products whose end
	 * date equals the contract's current end date get the first invoice date plus the contract
	 * duration in months. Products with any other end date are left as they are.
	 */
	@Override
	public void updateContractProductsEndDates(ContractDTO contract, long firstInvoiceDateLong, boolean updateEndDates) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = " update CONTRACTPRODUCT CP\n" + 
					"   set CP.ENDDATE = ?, CP.SYSTEMUSER_ID = ?, CP.TIMESTAMP = ?\n" + 
					" where CP.CONTRACT_ID = ?\n" + 
					"   and CP.ENDDATE = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// For example, with a duration of 12 the new end date is twelve months after the first
			// invoice date, as computed by ABSUtil.getDatePlusMonths.
			stmt.setDate(index++, ABSUtil.getDatePlusMonths(ABSUtil.fromLongToDate(firstInvoiceDateLong), contract.getDuration()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contract.getID());
			// The DTO's end date must still hold the old contract end date here, because it
			// selects which rows move.
			stmt.setDate(index++, contract.getEndDate());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closing is wrapped separately so that a failure while closing also goes to the
			// handler.
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

}
