/*
 * Reads and writes product groups in PRODUCTGROUP, together with their descriptions, per-plant
 * packing department rows, tax group and special charge links, flex fields and size groups.
 * create, store and loadInfo fill statements whose parameter and column order must match the
 * CREATE, STORE and LOAD strings set in the constructor. The actionsBefore and actionsAfter hooks
 * update the linked tables around those writes. Several readers build their SELECT text at run
 * time and then read columns with a running index, so each optional block of columns has a
 * matching skip in the reading loop. Values that must survive from a load to a later store are
 * kept in session variables: the previous turnover group IDs, tax group and code, and a fallback
 * plant ID; updateProductTurnoverGroups uses them to carry group changes down to the products.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for ProductGroup. The CREATE, LOAD, STORE and REMOVE strings are assigned in
 * the constructor, and the session-backed getters and setters at the end hold values between a
 * load and a later store.
 */
@Repository
public class PDProductGroup extends PersistenceDelegate<ProductGroup> implements IPDProductGroup {
	
	/**
	 * Loads and writes the PRODUCTGROUPTAX links; used by loadDetails and by both the after-create
	 * and the after-store hooks.
	 */
	private IPDTaxGroup pdTaxGroup;
	
	/**
	 * Keeps the PRODUCTGROUPCHARGE links in step with the group's special charges, using the LOAD,
	 * ADD and REMOVE_PRODUCTGROUPCHARGE strings.
	 */
	private IPDSpecialCharge pdSpecialCharge;
	
	/**
	 * Supplies the taxable country, which decides whether tax group joins, columns and filters are
	 * added to the queries.
	 */
	private IPDCountry pdCountry;

	/**
	 * Used by create to list the plant departments with defaults when one packing department row
	 * per department is wanted.
	 */
	private IPDPlantDepartment pdPlantDepartment;

	/**
	 * Arrives through the constructor and is pointed at PRODUCTGROUP_DESC by initialize; the
	 * per-language description rows of a group are stored and loaded through it.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	
	/**
	 * Loads and clears flex field values for the dialog coded ProductGroup when the FLEXFIELDS
	 * module is present.
	 */
	private IPDDialogFlexFields pdDialogFlexFields;
	
	/**
	 * Loads the size groups in loadDetails when the CHARGESPECIALSIZE module is present.
	 */
	private IPDSizeBillGroupPerProdGroup pdSizeBillGroupPerProdGroup;
	
	/**
	 * The SQL text is set here so it exists before any create, load, store or remove. CREATE and
	 * LOAD list the ID first and then 30 data columns, and STORE sets the same 30 in the same
	 * order. create, loadInfo and store bind or read by those positions, so a column added to one
	 * string must go in at the same place in the others and in the matching method.
	 */
	@Autowired
	public PDProductGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		
		// 31 placeholders: productgroup_id at 1, then the 30 data columns at 2 to 31, bound by
		// fixed number in create.
		CREATE = "insert into PRODUCTGROUP (productgroup_id, code, activity_id, active," +
				" systemuser_id, legacyproductgroupcode , timestamp, rentturnovergroup_id, washturnovergroup_id, replacementturnovergroup_id, salesturnovergroup_id," +
				" LOSSTURNOVERGROUP_ID, ADVANCETURNOVERGROUP_ID, CORRECTIONSTURNOVERGROUP_ID, EXCLUDECORRSHORTAGES, EXCLUDECORROVERDELIVERIES," +
				" washcogturnovergroup_id ,mountingproduct, showonmountingorder, showondismountingorder, showonpicklistrsc, usegradecategorydefect, CALCULATIONTYPE" +
				" ,defaultstockroom_id, fixedstockroom, specialsdefaultstockroom_id, specialsfixedstockroom, LOANTURNOVERGROUP_ID, rentnotretturnovergroup_id, ALLOWBUNDLESORT, fullload) " +
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				
		// Read by loadInfo with fixed column numbers; for example, column 8 is
		// rentturnovergroup_id and column 31 is fullload.
		LOAD = "select productgroup_id, code, activity_id, active, systemuser_id, legacyproductgroupcode , timestamp, rentturnovergroup_id, washturnovergroup_id, replacementturnovergroup_id, salesturnovergroup_id," +
				" LOSSTURNOVERGROUP_ID, ADVANCETURNOVERGROUP_ID, CORRECTIONSTURNOVERGROUP_ID, EXCLUDECORRSHORTAGES, EXCLUDECORROVERDELIVERIES," +
				" washcogturnovergroup_id ,mountingproduct, showonmountingorder, showondismountingorder, showonpicklistrsc, usegradecategorydefect, CALCULATIONTYPE" +
				"  ,defaultstockroom_id, fixedstockroom, specialsdefaultstockroom_id, specialsfixedstockroom, LOANTURNOVERGROUP_ID, rentnotretturnovergroup_id, ALLOWBUNDLESORT, fullload from PRODUCTGROUP where productgroup_id = ? ";
		
		// store binds the 30 SET values with a running index, and the 31st placeholder is the ID
		// in the WHERE clause.
		STORE = "update PRODUCTGROUP set code = ?, activity_id = ?, active = ?, systemuser_id = ?, " +
				" legacyproductgroupcode = ?, timestamp = ?, rentturnovergroup_id = ?, washturnovergroup_id = ?, replacementturnovergroup_id = ?, salesturnovergroup_id = ?," +
				" LOSSTURNOVERGROUP_ID = ?, ADVANCETURNOVERGROUP_ID = ?, CORRECTIONSTURNOVERGROUP_ID = ?, EXCLUDECORRSHORTAGES = ?, EXCLUDECORROVERDELIVERIES = ?, washcogturnovergroup_id=?" +
				" ,mountingproduct= ?, showonmountingorder= ?, showondismountingorder= ?, showonpicklistrsc= ?, usegradecategorydefect= ?," +
				" CALCULATIONTYPE  = ?" +
				" ,defaultstockroom_id = ?, fixedstockroom = ?, specialsdefaultstockroom_id = ?, specialsfixedstockroom = ?, LOANTURNOVERGROUP_ID = ?" +
				" ,rentnotretturnovergroup_id = ?, ALLOWBUNDLESORT = ?, fullload = ?" +
				" where productgroup_id = ?";
		
		REMOVE = "delete from PRODUCTGROUP where productgroup_id = ?";
	}
	
    /**
     * Runs once after construction, so the helper knows its description table before any load or
     * store reaches it.
     */
    @PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize("PRODUCTGROUP_DESC");
	}
	
	/**
	 * Lists the group's tax rows only for countries with DEFINETAX = 'Y'. The left outer join
	 * keeps a row whose tax group ID has no TAXGROUP match, giving null code and description. The
	 * text ends inside the WHERE clause so loadDetails can append a country filter and then
	 * ORDER_BY_COUNTRY.
	 */
	private static final String LOAD_PRODUCTGROUPTAX = "select PRODUCTGROUP_ID, PRODUCTGROUPTAX.COUNTRY_ID, COUNTRY.CODE, PRODUCTGROUPTAX.TAXGROUP_ID," +
														"        TAXGROUP.CODE, TAXGROUP.DESCRIPTION, COUNTRY.DEFINETAX, PRODUCTGROUPTAX.SYSTEMUSER_ID, PRODUCTGROUPTAX.TIMESTAMP " +
														" from PRODUCTGROUPTAX left outer join TAXGROUP on PRODUCTGROUPTAX.TAXGROUP_ID = TAXGROUP.TAXGROUP_ID, COUNTRY" +
														" where PRODUCTGROUP_ID = ? and PRODUCTGROUPTAX.COUNTRY_ID = COUNTRY.COUNTRY_ID and COUNTRY.DEFINETAX = 'Y' ";

	/**
	 * Appended last in both branches of loadDetails, after any extra filter.
	 */
	private static final String ORDER_BY_COUNTRY = " order by COUNTRY.CODE";

	/**
	 * Inserts one tax link; passed alone after create and together with MODIFY_PRODUCTGROUPTAX
	 * after store.
	 */
	private static final String ADD_PRODUCTGROUPTAX = "insert into PRODUCTGROUPTAX(PRODUCTGROUP_ID, COUNTRY_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) " +
														" values (?, ?, ?, ?, ?)";

	/**
	 * Changes the tax group of the row for one product group and country; paired with
	 * ADD_PRODUCTGROUPTAX in actionsAfterStorePO.
	 */
	private static final String MODIFY_PRODUCTGROUPTAX = "update PRODUCTGROUPTAX " +
														" set TAXGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
														" where PRODUCTGROUP_ID = ? and COUNTRY_ID = ?";
														
	/**
	 * Passed to loadRelatedChildren in loadDetails together with the SpecialCharge class name.
	 */
	public static final String LOAD_PRODUCTGROUPCHARGE = "select PRODUCTGROUP_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP " +
														 " from PRODUCTGROUPCHARGE where PRODUCTGROUP_ID = ?";
															
	/**
	 * Add and remove pair handed to updateRelatedChildren after create and after store.
	 */
	public static final String ADD_PRODUCTGROUPCHARGE = "insert into PRODUCTGROUPCHARGE(PRODUCTGROUP_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) " +
														 " values (?, ?, ?, ?)";
														
	public static final String REMOVE_PRODUCTGROUPCHARGE = "delete from PRODUCTGROUPCHARGE where PRODUCTGROUP_ID = ? and SPECIALCHARGE_ID = ?";

	/**
	 * Binds the 30 values of STORE in order, then the ID for the WHERE clause, and runs the
	 * update. Flags go out as 'Y' or 'N', absent references as NUMERIC nulls, and the timestamp is
	 * the server time of this call. After the row, the descriptions and the packing department row
	 * for the current business unit's plant are written. getActivity and the session's current
	 * business unit and plant must be non-null, because they are dereferenced.
	 */
	@Override
	public void store(PreparedStatement stmt, ProductGroup obj, long sysUserID) throws Exception {
		ProductGroup prodGroup = (ProductGroup)obj;
		// Every setter below uses index++, and each null-or-ID branch advances it by one either
		// way. The statements must therefore stay in STORE's column order; dropping one shifts
		// every later value into the wrong column.
		int index = 1;	
		stmt.setString(index++, prodGroup.getCode());
		stmt.setLong(index++, prodGroup.getActivity().getID());
		stmt.setString(index++, prodGroup.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setString(index++, prodGroup.getLegacyProductGroupCode());
		// The stored timestamp is the time of this call, not the one held on the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		
		//rent turnover group
		if (prodGroup.getRentTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getRentTurnoverGroup().getID());
		}
		//wash turnover group
		if (prodGroup.getWashTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getWashTurnoverGroup().getID());
		}
		//replacement turnover group
		if (prodGroup.getReplacementTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getReplacementTurnoverGroup().getID());
		}
		//sales turnover group
		if (prodGroup.getSalesTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getSalesTurnoverGroup().getID());
		}
		
		//loss turnover group
		if (prodGroup.getLossTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getLossTurnoverGroup().getID());
		}
		//advance turnover group
		if (prodGroup.getAdvanceTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getAdvanceTurnoverGroup().getID());
		}
		//corrections turnover group
		if (prodGroup.getCorrectionsTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getCorrectionsTurnoverGroup().getID());
		}
		
		//exclude corrections
		stmt.setString(index++, prodGroup.isCorrectionShortages() ? "Y" : "N");
		stmt.setString(index++, prodGroup.isCorrectionOverDeliveries() ? "Y" : "N");
		
		//wash cog turnover group
		if (prodGroup.getWashCOGTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getWashCOGTurnoverGroup().getID());
		}
		stmt.setString(index++, prodGroup.isMountingProduct() ? "Y" : "N");		
		stmt.setString(index++, prodGroup.isShowOnMountingOrder() ? "Y" : "N");
		stmt.setString(index++, prodGroup.isShowOnDismountingOrder() ? "Y" : "N");
		stmt.setString(index++, prodGroup.isShowOnPicklistRsc() ? "Y" : "N");		
		stmt.setString(index++, prodGroup.isUseGradeCategoryDefect() ? "Y" : "N");
		stmt.setInt(index++, prodGroup.getCalculationType());
		
		//central stockroom
		if (prodGroup.getDefaultStockroom() != null) {
			stmt.setLong(index++, prodGroup.getDefaultStockroom().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);	
		}				
		stmt.setString(index++, prodGroup.isFixedStockroom() ? "Y" : "N");		
		//for specials
		if (prodGroup.getSpecialsDefaultStockroom() != null) {
			stmt.setLong(index++, prodGroup.getSpecialsDefaultStockroom().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);	
		}				
		stmt.setString(index++, prodGroup.isSpecialsFixedStockroom() ? "Y" : "N");		
				
		//loan turnover group
		if (prodGroup.getLoanTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getLoanTurnoverGroup().getID());
		}
		//rent not return turnover group
		if (prodGroup.getRentNotRetTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, prodGroup.getRentNotRetTurnoverGroup().getID());
		}
		//allowBundleSort
		stmt.setString(index++, prodGroup.isAllowBundleSort() ? "Y" : "N");
		
		// fullLoad is position 30, the last data column.
		stmt.setInt(index++, prodGroup.getFullLoad());
		
		// Position 31 is the WHERE productgroup_id.
		stmt.setLong(index++,obj.getID());

		// Zero affected rows means no PRODUCTGROUP row has this ID. The SQLException then carries
		// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code, and the descriptions and
		// department are not written.
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Descriptions are written only after the main row update succeeded.
		pdDescriptionObject.storeDescriptions(prodGroup.getID(), sysUserID, prodGroup.getAllDescriptions());
		
		//store plant department
		if (updatePlantDepartment(Transaction.getConnection(), prodGroup, sysUserID) == 0) {
			// updatePlantDepartment returned 0 rows changed for this group and the current plant,
			// so no definition row exists yet and one is inserted for that same plant.
			insertPlantDepartment(Transaction.getConnection(), prodGroup, sysUserID, getSession().getCurrentBusinessUnit().getPlant().getID());
		}
	}

	/**
	 * Returns the product groups linked in productgrouppercustomer to any of the given customers,
	 * each with ID, code and one description. The two description sub-selects each take a language
	 * parameter: the first is bound to the web user's language, the second to the plant's. The IN
	 * list gets one placeholder per customer from getParams. Example: customerIds [5, 9] binds 1 =
	 * web language, 2 = plant language, 3 = 5, 4 = 9. DISTINCT folds a group linked to both
	 * customers into one row, and inactive groups are returned too.
	 */
	@Override
	public ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductGroup> al = null;
		try {
			String sqlStatement = " SELECT DISTINCT PG.PRODUCTGROUP_ID, PG.CODE " + "\n , " +
					PersistenceDelegate.getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + " " + "\n , " +
					PersistenceDelegate.getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + " " + "\n FROM PRODUCTGROUP PG, productgrouppercustomer pgpc " + "\n WHERE pg.productgroup_id = pgpc.productgroup_id " + "\n       AND pgpc.customer_id IN (" + getParams(customerIds.size()) + ") ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, webUserLanguageId);
			stmt.setLong(idx++, plantLanguageId);
			// Customer IDs follow the two language parameters, in list order.
			for (long id : customerIds) {
				stmt.setLong(idx++, id);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a starting capacity; the list grows as rows are added.
			al = new ArrayList<ProductGroup>(rs.getFetchSize());
			while (rs.next()) {
				idx = 1;
				ProductGroup productGroup = new ProductGroup(rs.getLong(idx++));
				productGroup.setCode(rs.getString(idx++));
				String desc1 = rs.getString(idx++);
				String desc2 = rs.getString(idx++);
				// The web user's description wins unless it is null or empty, in which case the
				// plant-language one is used. For example, desc1 '' and desc2 'Towels' gives
				// 'Towels'; both null gives a null description.
				String desc = desc1 != null && !"".equals(desc1) ? desc1 : desc2;
				// The description carries flag 'X' and no language, since it may come from either
				// of the two languages.
				productGroup.addDescription(new DescriptionObject('X', null, desc));
				al.add(productGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
	/**
	 * Same mapping as getCollectionForWeb for one customer, but limited to groups with active =
	 * 'Y' and without DISTINCT. Parameters are web language, plant language, then the customer ID.
	 * The list is raw-typed and holds ProductGroup objects.
	 */
	@Override
	public ArrayList getCollectionForCustomer(long customerID, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select pg.productgroup_id, pg.code" + "\n , " + PersistenceDelegate.getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + "  , " + 
																		  PersistenceDelegate.getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + "  " +
								  " from productgrouppercustomer p, productgroup pg" + "\n" +
								  " where p.productgroup_id = pg.productgroup_id" + "\n" +
								  "   and p.customer_id = ?" + "\n" +
								  "   and pg.active = 'Y'";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, webUserLanguageId);
			stmt.setLong(idx++, plantLanguageId);
			stmt.setLong(idx++, customerID);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				idx = 1;
				ProductGroup productGroup = new ProductGroup(rs.getLong(idx++));
				productGroup.setCode(rs.getString(idx++));
				String desc1 = rs.getString(idx++);
				String desc2 = rs.getString(idx++);
				String desc = desc1 != null && !"".equals(desc1) ? desc1 : desc2;
				productGroup.addDescription(new DescriptionObject('X', null, desc));
				al.add(productGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Returns active groups linked to any of the customers, one row per group through DISTINCT,
	 * sorted by code. An empty list puts 'in (null)' into the text, which matches no row in SQL,
	 * so the result is empty and only the two language parameters are bound.
	 */
	@Override
	public ArrayList<ProductGroup> getCollectionForMultipleCustomers(ArrayList<Long> customerIDs, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select distinct pg.productgroup_id, pg.code" + "\n , " + PersistenceDelegate.getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + "  , " + 
																		  PersistenceDelegate.getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + "  " +
								  " from productgrouppercustomer p, productgroup pg" + "\n" +
								  " where p.productgroup_id = pg.productgroup_id" + "\n" +
								  " and p.customer_id in ("+ (customerIDs.size() > 0 ? getParams(customerIDs.size()) : "null") + ")" + "\n" +
								  " and pg.active = 'Y'" + "\n" + 
								  " order by pg.code asc";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, webUserLanguageId);
			stmt.setLong(idx++, plantLanguageId);
			for (long l : customerIDs) {
				stmt.setLong(idx++, l);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				idx = 1;
				ProductGroup productGroup = new ProductGroup(rs.getLong(idx++));
				productGroup.setCode(rs.getString(idx++));
				String desc1 = rs.getString(idx++);
				String desc2 = rs.getString(idx++);
				String desc = desc1 != null && !"".equals(desc1) ? desc1 : desc2;
				productGroup.addDescription(new DescriptionObject('X', null, desc));
				al.add(productGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
	/**
	 * Builds the short list used for selection: base columns, both stockrooms, descriptions from
	 * the helper, and the packing department data of one plant. Each filter argument uses -1 for
	 * "not given", and checkActive false skips the active test. Placeholder 1 sits in the join
	 * clause and holds the plant. The filters follow in the order they are appended, and the
	 * binding block repeats that same order.
	 */
	private ArrayList<ProductGroup> getCollectionForCombo(long buID, long customerID, long activityID, long plantID, boolean checkActive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductGroup> al = null;
		ProductGroup productGroup = new ProductGroup();
		setCodeLength(6);
		try {
			// PDD is joined for the plant in placeholder 1, and PD is that plant's soil receiving
			// department. Groups without a definition row therefore still appear, with null
			// department columns.
			String sqlStatement = "select PG.PRODUCTGROUP_ID, PG.CODE, " +
					  " \t \t  PG.ACTIVITY_ID, PG.ACTIVE, PG.SYSTEMUSER_ID, " +
					  " \t \t  PG.LEGACYPRODUCTGROUPCODE, PG.TIMESTAMP," + 
					  "        PG.DEFAULTSTOCKROOM_ID, PG.FIXEDSTOCKROOM, PG.SPECIALSDEFAULTSTOCKROOM_ID, PG.SPECIALSFIXEDSTOCKROOM, " + 
					  "\t \t  PDD.PLANTDEPARTMENT_ID, PDD.SOILRECEIVEPLANTDEPARTMENT_ID , " +  
					  "\t    PD.CODE, PD.DESCRIPTION,  PD.DEFAULTPLANTDEPARTMENT, " + 
					  "     PD.USEONINTERNETWORKORDER, PD.SYSTEMUSER_ID, PD.TIMESTAMP " +
					  "\t \t\t from PRODUCTGROUP PG " + 
					  " \t\t   left outer join packingdepartmentdefinition PDD on " +
					  "       PDD.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID AND PDD.PLANT_ID = ? " +
					  "      left outer join plantdepartment PD on " + 
					  "      PD.PLANTDEPARTMENT_ID   = PDD.SOILRECEIVEPLANTDEPARTMENT_ID AND PDD.PLANT_ID = PD.PLANT_ID  ";
			// addAnd tells each appended filter whether it needs a leading AND, and WHERE is added
			// only when some filter is active. Example: checkActive true, buID 3 and customerID 7
			// give 'WHERE ACTIVE = ? AND exists(... BUSINESSUNIT_ID = ?) AND exists(...
			// CUSTOMER_ID = ?)'.
			boolean addAnd = false;
			if (checkActive || (buID != -1) || (customerID != -1) || (activityID != -1) || (plantID != -1)) {
				sqlStatement += " WHERE ";
				addAnd = false;
			}
			if (checkActive) {
				sqlStatement += " ACTIVE = ?  ";
				addAnd = true;
			}
			if (buID != -1) {
				sqlStatement += (addAnd ? " AND " : " ") + " exists (select * from BUSINESSUNITACTIVITIES " +
							" where BUSINESSUNITACTIVITIES.ACTIVITY_ID = PG.ACTIVITY_ID and " +
							" BUSINESSUNITACTIVITIES.BUSINESSUNIT_ID = ?) ";
				addAnd = true;
			}
			// Matches groups whose activity is offered by any business unit of the plant, whereas
			// the buID test names one business unit.
			if (plantID != -1) {
					sqlStatement += (addAnd ? " AND " : " ") + " exists (select * from businessunitactivities bua, businessunit bu where " +
							"            bua.activity_id = PG.activity_id and bua.businessunit_id = bu.businessunit_id " +
							"             and bu.plant_id = ?) ";
				addAnd = true;
			}			
			if (customerID != -1) {
				sqlStatement += (addAnd ? " AND " : " ") + " exists (select * from PRODUCTGROUPPERCUSTOMER " +
														" where PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and " +
														" PRODUCTGROUPPERCUSTOMER.CUSTOMER_ID = ?) ";
				addAnd = true;
			}
			if (activityID != -1) {
				sqlStatement += (addAnd ? " AND " : " ") +  " PG.ACTIVITY_ID = ? ";
				addAnd = true;
			}
			stmt = con.prepareStatement(sqlStatement);
			
			// The join's plant comes from the session's current business unit, or from the value
			// given to setPlantID when there is none; with neither it is -1.
			long plantIDPD = -1;
			if (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) {
				plantIDPD = getSession().getCurrentBusinessUnit().getPlant().getID();
			} else {
				plantIDPD = getPlantID();
			}			
			stmt.setLong(1, plantIDPD);
			
			// Filter parameters start at 2 and follow the append order above; for the WHERE
			// example, 2 = 'Y', 3 = 3 and 4 = 7.
			int i = 2;
			
			if (checkActive) {
				stmt.setString(i++, "Y");
			}
			if (buID != -1) {
				stmt.setLong(i++, buID);
			}
			if (plantID != -1) {
				stmt.setLong(i++, plantID);
			}
			if (customerID != -1) {
				stmt.setLong(i++, customerID);
			}
			if (activityID != -1) {
				stmt.setLong(i++, activityID);
			}
			
			rs = stmt.executeQuery();
			al = new ArrayList<ProductGroup>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				productGroup = new ProductGroup(id);
				productGroup.setCode(rs.getString(2));				
				productGroup.setActivity(new Activity(rs.getLong(3)));
				productGroup.setActive("Y".equals(rs.getString(4)));
				productGroup.setSystemUserID(rs.getLong(5));
				productGroup.setLegacyProductGroupCode(rs.getString(6));
				productGroup.setTimestamp(rs.getTimestamp(7));
				
				//stock data
				long id3 = rs.getLong(8);
				// getLong gives 0 for NULL, so wasNull decides between no stockroom and a
				// StockRoom with that ID.
				if (rs.wasNull()) {
					productGroup.setDefaultStockroom(null);
				} else {
					productGroup.setDefaultStockroom(new StockRoom(id3));				
				}	 
				productGroup.setFixedStockroom("Y".equals(rs.getString(9)));
				
				//stock data for specials
				long id4 = rs.getLong(10);
				if (rs.wasNull()) {
					productGroup.setSpecialsDefaultStockroom(null);
				} else {
					productGroup.setSpecialsDefaultStockroom(new StockRoom(id4));				
				}	 
				productGroup.setSpecialsFixedStockroom("Y".equals(rs.getString(11)));

				// The group's descriptions come from the helper, one call per row, not from this
				// select.
				productGroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(id));
			
				id = rs.getLong(12); // plant department
				if (!rs.wasNull()) {
					productGroup.setPlantDepartment(new PlantDepartment(id));
				}
				
				// The soil receiving department is built from columns 14 to 19. Its plant is set
				// to plantIDPD because the joins only return a department whose PLANT_ID equals
				// that plant.
				long id2 = rs.getLong(13); // soil receive plant dep
				if (!rs.wasNull()) {
					PlantDepartment plantDep = new PlantDepartment(id2);
					Plant plant = new Plant();
					plant.setID(plantIDPD);
					plantDep.setPlant(plant);
					plantDep.setCode(rs.getString(14));
					plantDep.setDescription(rs.getString(15));
					plantDep.setDefault("Y".equals(rs.getString(16)));
					plantDep.setUseOnInternetWO("Y".equals(rs.getString(17)));
					plantDep.setSystemUserID(rs.getLong(18));
					plantDep.setTimestamp(rs.getTimestamp(19));
					productGroup.setSoilReceivingPlantDepartment(plantDep);
				}
				
				al.add(productGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}	
	
	/**
	 * Takes one of two paths. When field 0 of the criteria is 'combo', values 1 to 5 are business
	 * unit, customer, activity, plant and the active test, and the combo query answers. Otherwise
	 * a SELECT is assembled from optional blocks (turnover groups, tax group, stockrooms, full
	 * load) plus the criteria's own WHERE clause. Rows are then read back with a running index
	 * that skips each absent block.
	 */
	@Override
	public ArrayList<ProductGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		if (sc != null && "combo".equals(sc.getField(0))) {
			// Value 1 is cast and unboxed, so it must be a non-null Long. The other values may be
			// null and then keep their defaults of -1 and true.
			long buID = (Long)sc.getValue(1);
			long customerID = -1;
			long activityID = -1;
			long plantID = -1;
			boolean checkActive = true;
			if (sc.getValue(2) != null) {
				customerID = (Long)sc.getValue(2);
			}
			if (sc.getValue(3) != null) {
				activityID = (Long)sc.getValue(3);
			}
			if (sc.getValue(4) != null) {
				plantID = (Long)sc.getValue(4);
			}
			if (sc.getValue(5) != null) {
				checkActive = (Boolean)sc.getValue(5);
			}			
			
			ArrayList<ProductGroup> data = getCollectionForCombo(buID, customerID, activityID, plantID, checkActive);
			return data;
		}
		
		// From here on the general path runs, with texts in the session language.
		Language crtLanguage = getSession().getCurrentLanguage();
		String strLanguageID = String.valueOf(crtLanguage.getID());
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductGroup> al = null;
		ProductGroup productGroup = new ProductGroup();
		Activity activity = new Activity();
		setCodeLength(6);
		boolean useTurnoverGroups = false;
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
		boolean hasOutscanBulkPutUpPerRoute = false;
		// With the US tax definition, the taxable country is looked up for the plant's country;
		// otherwise the no-argument lookup is used. A null country drops the tax join and its
		// columns.
		Country country = isTaxDefinitionUS ? pdCountry.getTaxableCountry(getSession().getCurrentBusinessUnit().getPlant().getCountry().getID(), false) : pdCountry.getTaxableCountry();
		try {
			// A failure reading either setting is only logged and leaves the flag false, so the
			// matching columns are left out.
			useTurnoverGroups = AppServer.getBooleanSettingValue("USETURNOVERGROUP");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());			
		}
		
		try {
			hasOutscanBulkPutUpPerRoute = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "OUTSCANBULKPUTUPPERROUTE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());			
		}
		
		boolean forCentralStockRoom = false;
		// forCentralStockRoom is a marker, not a real condition. It is removed from the criteria
		// before getSQLWhere runs so it never reaches the SQL, which also changes the caller's
		// criteria object.
		if (sc != null && sc.getConditionForField("forCentralStockRoom") != null) {
			forCentralStockRoom = true;
			sc.removeCondition(sc.getConditionForField("forCentralStockRoom"));
		}
		
		try {
			String leftOuterJoin = "";
			String tables = " PRODUCTGROUP ";
			
			// The country ID is written into the text rather than bound. The inner join limits tax
			// rows to that country, and the outer join keeps groups that have none.
			if (country != null) {
				leftOuterJoin += "left outer join " +      
	               		"(PRODUCTGROUPTAX join TAXGROUP on PRODUCTGROUPTAX.TAXGROUP_ID = TAXGROUP.TAXGROUP_ID and PRODUCTGROUPTAX.COUNTRY_ID = " + String.valueOf(country.getID()) + ") on PRODUCTGROUPTAX.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID ";
			}
			// Fixed columns 1 to 12 are ID, code, activity, active, user, legacy code, timestamp,
			// group description, activity code, activity description, packing department and soil
			// receiving department. The language and the current plant ID are written into the
			// text, so the only bound values are the criteria's. The session must have a current
			// business unit with a plant.
			String selectedColumns = " PRODUCTGROUP.PRODUCTGROUP_ID, PRODUCTGROUP.CODE, PRODUCTGROUP.ACTIVITY_ID, PRODUCTGROUP.ACTIVE, PRODUCTGROUP.SYSTEMUSER_ID," +
						" LEGACYPRODUCTGROUPCODE, PRODUCTGROUP.TIMESTAMP, " + 
						PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.PRODUCTGROUP_ID", "PRODUCTGROUP", strLanguageID) + " DESCRIPTION, " + 
						"ACTIVITY.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.ACTIVITY_ID", "ACTIVITY", strLanguageID) + " DESCRIPTION, " +
						"(select PLANTDEPARTMENT_ID from PACKINGDEPARTMENTDEFINITION where PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID and PLANT_ID = " + getSession().getCurrentBusinessUnit().getPlant().getID() + " ) PLANTDEP, (select SOILRECEIVEPLANTDEPARTMENT_ID from PACKINGDEPARTMENTDEFINITION where PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID and PLANT_ID = " + getSession().getCurrentBusinessUnit().getPlant().getID() + " ) SRPLANTDEP ";
			// ACTIVITY is listed after a comma in FROM, so this equality is its join condition,
			// and groups without a matching activity drop out.
			String totalSqlWhere = " WHERE ACTIVITY.ACTIVITY_ID = PRODUCTGROUP.ACTIVITY_ID "; 
			
			// Aliases A to J are the names getDBColumnByPropertyName returns for the turnover
			// group properties, so criteria on those properties refer to these joins.
			if (useTurnoverGroups) {
				leftOuterJoin = leftOuterJoin + 
					"left outer join TURNOVERGROUP A on PRODUCTGROUP.RENTTURNOVERGROUP_ID = A.TURNOVERGROUP_id " + 
					"left outer join TURNOVERGROUP B on PRODUCTGROUP.WASHTURNOVERGROUP_ID = B.TURNOVERGROUP_ID " + 
					"left outer join TURNOVERGROUP C on PRODUCTGROUP.REPLACEMENTTURNOVERGROUP_ID = C.turnovergroup_id " +
					"left outer join TURNOVERGROUP D on PRODUCTGROUP.SALESTURNOVERGROUP_ID = D.TURNOVERGROUP_ID " +
					"left outer join TURNOVERGROUP E on PRODUCTGROUP.LOSSTURNOVERGROUP_ID = E.TURNOVERGROUP_ID " +
					"left outer join TURNOVERGROUP F on PRODUCTGROUP.ADVANCETURNOVERGROUP_ID = F.TURNOVERGROUP_ID " +
					"left outer join TURNOVERGROUP G on PRODUCTGROUP.CORRECTIONSTURNOVERGROUP_ID = G.TURNOVERGROUP_ID " +
					"left outer join TURNOVERGROUP H on PRODUCTGROUP.WASHCOGTURNOVERGROUP_ID = H.TURNOVERGROUP_ID " + 
					"left outer join TURNOVERGROUP I on PRODUCTGROUP.LOANTURNOVERGROUP_ID = I.TURNOVERGROUP_ID " + 
					"left outer join TURNOVERGROUP J on PRODUCTGROUP.RENTNOTRETTURNOVERGROUP_ID = J.TURNOVERGROUP_ID ";
					
				// Adds 30 columns at positions 13 to 42: the ten turnover IDs, then ten code and
				// description pairs in the same order.
				selectedColumns = selectedColumns +	
					", RENTTURNOVERGROUP_ID, WASHTURNOVERGROUP_ID, REPLACEMENTTURNOVERGROUP_ID, SALESTURNOVERGROUP_ID, LOSSTURNOVERGROUP_ID, " +
					" ADVANCETURNOVERGROUP_ID, CORRECTIONSTURNOVERGROUP_ID,WASHCOGTURNOVERGROUP_ID, LOANTURNOVERGROUP_ID, RENTNOTRETTURNOVERGROUP_ID, " +
					" A.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.RENTTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION , " +
					" B.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.WASHTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION , " +
					" C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.REPLACEMENTTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION , " +
					" D.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.SALESTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION, " + 
					" E.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.LOSSTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION, " + 
					" F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.ADVANCETURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION, " + 
					" G.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.CORRECTIONSTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION, " + 
					" H.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.WASHCOGTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION,  " + 
					" I.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.LOANTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION,  " + 
					" J.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.RENTNOTRETTURNOVERGROUP_ID", "TURNOVERGROUP", strLanguageID) + " DESCRIPTION  ";
	
			} else {
				// Thirty constant columns keep all later positions unchanged; the reader skips
				// them with index += 30.
				selectedColumns = selectedColumns +
					", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '' ";
			}
			
			// Tax group ID, code and description take positions 43 to 45, or three constants when
			// there is no taxable country.
			if (country != null) {
				selectedColumns = selectedColumns + ", TAXGROUP.TAXGROUP_ID, TAXGROUP.CODE, TAXGROUP.DESCRIPTION ";
			} else {
				selectedColumns = selectedColumns + ", 0, '', '' ";
			}
			
			tables += leftOuterJoin + ",ACTIVITY ";
			String sqlWhere = getSQLWhere(sc);
			// A filter on businessUnitId maps to BUSINESSUNITACTIVITIES.BUSINESSUNIT_ID. When the
			// WHERE text names that table, it is added to FROM and joined on the activity.
			if (sqlWhere != null && ((sqlWhere.toUpperCase().indexOf("BUSINESSUNITACTIVITIES.") != -1))) {
				tables = tables.concat(", BUSINESSUNITACTIVITIES ");
				totalSqlWhere = totalSqlWhere.concat(" AND BUSINESSUNITACTIVITIES.ACTIVITY_ID = PRODUCTGROUP.ACTIVITY_ID ");			
			}
			// Positions 46 to 53 hold the two exclude flags, five display flags and
			// ALLOWBUNDLESORT, read in that order below.
			selectedColumns = selectedColumns + ", PRODUCTGROUP.EXCLUDECORRSHORTAGES, PRODUCTGROUP.EXCLUDECORROVERDELIVERIES ";
			
			selectedColumns = selectedColumns + 
			" , PRODUCTGROUP.mountingproduct, PRODUCTGROUP.showonmountingorder, " + 
			"PRODUCTGROUP.showondismountingorder, PRODUCTGROUP.showonpicklistrsc, PRODUCTGROUP.usegradecategorydefect, PRODUCTGROUP.ALLOWBUNDLESORT ";
			
			// Eight columns, 54 to 61, cover the two stockrooms: fixed flag, ID, code and name for
			// each, with code and name taken from sub-selects.
			if (forCentralStockRoom){
				selectedColumns = selectedColumns + ",PRODUCTGROUP.FIXEDSTOCKROOM, PRODUCTGROUP.DEFAULTSTOCKROOM_ID ";
				selectedColumns = selectedColumns + ", (SELECT S.CODE FROM STOCKROOM S WHERE S.STOCKROOM_ID = PRODUCTGROUP.DEFAULTSTOCKROOM_ID) DEFAULTSTOCKROOMCODE ";
				selectedColumns = selectedColumns + ", (SELECT S.NAME FROM STOCKROOM S WHERE S.STOCKROOM_ID = PRODUCTGROUP.DEFAULTSTOCKROOM_ID) DEFAULTSTOCKROOMNAME ";
				
				selectedColumns = selectedColumns + ",PRODUCTGROUP.SPECIALSFIXEDSTOCKROOM, PRODUCTGROUP.SPECIALSDEFAULTSTOCKROOM_ID ";
				selectedColumns = selectedColumns + ", (SELECT S.CODE FROM STOCKROOM S WHERE S.STOCKROOM_ID = PRODUCTGROUP.SPECIALSDEFAULTSTOCKROOM_ID) SPECIALSTOCKROOMCODE ";
				selectedColumns = selectedColumns + ", (SELECT S.NAME FROM STOCKROOM S WHERE S.STOCKROOM_ID = PRODUCTGROUP.SPECIALSDEFAULTSTOCKROOM_ID) SPECIALSTOCKROOMNAME ";
			}
			
			// FULLLOAD comes last: at 62 with the stockroom block, or at 54 without it.
			if(hasOutscanBulkPutUpPerRoute){
				selectedColumns = selectedColumns + ", PRODUCTGROUP.FULLLOAD ";
			}
			
			if (sqlWhere != null) {
				totalSqlWhere += " AND " + sqlWhere;
			}
						
			String 	sqlStatement = "SELECT" + selectedColumns +
					" FROM " + tables + totalSqlWhere +
					" ORDER BY PRODUCTGROUP.CODE";
			stmt = con.prepareStatement(sqlStatement);
			// The criteria's values are the statement's only placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<ProductGroup>(rs.getFetchSize());
			while (rs.next()) {
				// index walks the columns in the order selectedColumns built them; each optional
				// block is either read or skipped by its full width.
				int index = 1;
				long id = rs.getLong(index++);
				productGroup = new ProductGroup(id);
				productGroup.setCode(rs.getString(index++));
				activity = new Activity(rs.getLong(index++));
				productGroup.setActive(rs.getString(index++).equals("Y"));
				productGroup.setSystemUserID(rs.getLong(index++));
				productGroup.setLegacyProductGroupCode(rs.getString(index++));
				productGroup.setTimestamp(rs.getTimestamp(index++));
				productGroup.addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
				activity.setCode(rs.getString(index++));
				activity.addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
				
				// plant department
				long plantDepID = rs.getLong(index++);
				// The sub-select yields NULL when the group has no definition row for the plant,
				// and wasNull turns that into no department.
				if (rs.wasNull()) {
					productGroup.setPlantDepartment(null);
				} else {
					productGroup.setPlantDepartment(new PlantDepartment(plantDepID));
				}
				
				// soil plant department
				long srPlantDepID = rs.getLong(index++);
				if (rs.wasNull()) {
					productGroup.setSoilReceivingPlantDepartment(null);
				} else {
					productGroup.setSoilReceivingPlantDepartment(new PlantDepartment(srPlantDepID));
				}
							
				productGroup.setActivity(activity);
				// Turnover IDs sit at 13 to 22, and their code and description pairs start at 23.
				// A pair is read only if its ID was set; otherwise index += 2 skips it. Example: a
				// NULL rent ID moves index from 23 to 25, so the wash code is read from 25.
				if (useTurnoverGroups) {
					long trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setRentTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setWashTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setReplacementTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setSalesTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setLossTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setAdvanceTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setCorrectionsTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setWashCOGTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setLoanTurnoverGroup(new TurnoverGroup(trnID));
					}
					trnID = rs.getLong(index++);
					if (!rs.wasNull()) {
						productGroup.setRentNotRetTurnoverGroup(new TurnoverGroup(trnID));
					}
					
					if (productGroup.getRentTurnoverGroup() != null) {
						productGroup.getRentTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getRentTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getWashTurnoverGroup() != null) {
						productGroup.getWashTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getWashTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getReplacementTurnoverGroup() != null) {					
						productGroup.getReplacementTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getReplacementTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getSalesTurnoverGroup() != null) {					
						productGroup.getSalesTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getSalesTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getLossTurnoverGroup() != null) {					
						productGroup.getLossTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getLossTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getAdvanceTurnoverGroup() != null) {					
						productGroup.getAdvanceTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getAdvanceTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getCorrectionsTurnoverGroup() != null) {					
						productGroup.getCorrectionsTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getCorrectionsTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getWashCOGTurnoverGroup() != null) {
						productGroup.getWashCOGTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getWashCOGTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getLoanTurnoverGroup() != null) {
						productGroup.getLoanTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getLoanTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
					if (productGroup.getRentNotRetTurnoverGroup() != null) {
						productGroup.getRentNotRetTurnoverGroup().setCode(rs.getString(index++));
						productGroup.getRentNotRetTurnoverGroup().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(index++)));
					} else {
						index += 2;
					}
				} else {
					// Skips the 30 constant columns.
					index += 30;
				}
							
				if (country != null) {
					// Position 43 holds the tax group ID. A NULL means no tax row for the country,
					// so code and description at 44 and 45 are skipped and no tax group is set.
					TaxGroup taxGroup = new TaxGroup(rs.getLong(index++));
					if (!rs.wasNull()) {
						taxGroup.setCode(rs.getString(index++));
						taxGroup.setDescription(rs.getString(index++));
						taxGroup.setCountry(country);
						productGroup.setTaxGroup(taxGroup);
					} else {
						index++;
						index++;
					}
				} else {
					index += 3;
				}
				

				try {
					// A null exclude flag leaves the setter uncalled and just moves to the next
					// column. An SQLException here is caught, and reading goes on from the current
					// index.
					if (rs.getString(index) != null) {
						productGroup.setCorrectionShortages(rs.getString(index++).equals("Y"));
					} else {
						index++;
					}
					if (rs.getString(index) != null) {
						productGroup.setCorrectionOverDeliveries(rs.getString(index++).equals("Y"));
					} else {
						index++;
					}
				} catch (SQLException e) {
					// do nothing
				}
								
				// A null flag is skipped, and the index still advances so that the next read looks
				// at its own column.
				try {
					if (rs.getString(index) != null) {
						productGroup.setMountingProduct(rs.getString(index++).equals("Y"));						
					} else {
						index++;
					}

					if (rs.getString(index) != null) {
						productGroup.setShowOnMountingOrder(rs.getString(index++).equals("Y"));						
					} else {
						index++;
					}

					if (rs.getString(index) != null) {
						productGroup.setShowOnDismountingOrder(rs.getString(index++).equals("Y"));						
					} else {
						index++;
					}

					if (rs.getString(index) != null) {
						productGroup.setShowOnPicklistRsc(rs.getString(index++).equals("Y"));						
					} else {
						index++;
					}

					if (rs.getString(index) != null) {
						productGroup.setUseGradeCategoryDefect(rs.getString(index++).equals("Y"));						
					} else {
						index++;
					}
				} catch (SQLException e) {
					//do nothing
				}
				
				// 'Y'.equals makes a null ALLOWBUNDLESORT read as false.
				productGroup.setAllowBundleSort("Y".equals(rs.getString(index++)));
				
				// The departments hold only an ID so far; genericLoadInfo fills in the rest, one
				// call per department per row.
				if (productGroup.getPlantDepartment() != null) {				
					genericLoadInfo(productGroup.getPlantDepartment());
				}
				
				if (productGroup.getSoilReceivingPlantDepartment() != null) {				
					genericLoadInfo(productGroup.getSoilReceivingPlantDepartment());
				}
				
				// A NULL stockroom ID skips its code and name, two columns. The fixed flags are
				// read with equals, so they must not be NULL.
				if (forCentralStockRoom) {
					productGroup.setFixedStockroom(rs.getString(index++).equals("Y"));
					long idStock = rs.getInt(index++);
					if (!rs.wasNull()) {
						productGroup.setDefaultStockroom(new StockRoom(idStock));
						productGroup.getDefaultStockroom().setCode(rs.getString(index++));
						productGroup.getDefaultStockroom().setName(rs.getString(index++));
					} else {
						index++;
						index++;
					}
					
					productGroup.setSpecialsFixedStockroom(rs.getString(index++).equals("Y"));
					idStock = rs.getInt(index++);
					if (!rs.wasNull()) {
						productGroup.setSpecialsDefaultStockroom(new StockRoom(idStock));
						productGroup.getSpecialsDefaultStockroom().setCode(rs.getString(index++));
						productGroup.getSpecialsDefaultStockroom().setName(rs.getString(index++));
					} else {
						index++;
						index++;
					}
				}
				
				// Without the module, FULLLOAD is not selected and fullLoad is not set on these
				// objects.
				if(hasOutscanBulkPutUpPerRoute){
					productGroup.setFullLoad(rs.getInt(index++));
				}
				
				al.add(productGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Completes a group from the references loadInfo set. Activity, departments and turnover
	 * groups get their details, tax groups and special charges are loaded, and the current tax
	 * group ID goes to the session for updateProductTurnoverGroups. Flex fields and size groups
	 * are loaded when their modules are present. Tax groups are filtered to the taxable country
	 * when one exists: country 12 appends ' AND PRODUCTGROUPTAX.COUNTRY_ID = 12' before ' order by
	 * COUNTRY.CODE'.
	 */
	@Override
	public void loadDetails(ProductGroup obj) throws ServerArchipelException {
		ProductGroup productGroup = (ProductGroup)obj;
		genericLoadInfo(productGroup.getActivity());
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
		Country country = isTaxDefinitionUS ? pdCountry.getTaxableCountry(getSession().getCurrentBusinessUnit().getPlant().getCountry().getID(), false) : pdCountry.getTaxableCountry();
		productGroup.setTaxGroups(pdTaxGroup.loadRelatedTaxGroups(
				(country == null ? LOAD_PRODUCTGROUPTAX  + ORDER_BY_COUNTRY : LOAD_PRODUCTGROUPTAX + " AND PRODUCTGROUPTAX.COUNTRY_ID = " + String.valueOf(country.getID()) + ORDER_BY_COUNTRY), productGroup.getID()));
		
		productGroup.setSpecialCharges(pdSpecialCharge.loadRelatedChildren(LOAD_PRODUCTGROUPCHARGE, productGroup.getID(), "obvatia.bl.billing.SpecialCharge"));
		
		if (productGroup.getPlantDepartment() != null) {				
			genericLoadInfo(productGroup.getPlantDepartment());
		}		
		
		if (productGroup.getSoilReceivingPlantDepartment() != null) {				
			genericLoadInfo(productGroup.getSoilReceivingPlantDepartment());
		}		
		
		// Each turnover group holds only its ID after loadInfo; genericLoadInfo fills in the rest
		// when the reference is set.
		if (productGroup.getRentTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getRentTurnoverGroup());	
		}
		if (productGroup.getWashTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getWashTurnoverGroup());	
		}
		if (productGroup.getReplacementTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getReplacementTurnoverGroup());	
		}
		if (productGroup.getSalesTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getSalesTurnoverGroup());	
		}
		if (productGroup.getLossTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getLossTurnoverGroup());			
		}
		if (productGroup.getAdvanceTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getAdvanceTurnoverGroup());			
		}
		if (productGroup.getCorrectionsTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getCorrectionsTurnoverGroup());			
		}
		if (productGroup.getWashCOGTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getWashCOGTurnoverGroup());			
		}
		if (productGroup.getLoanTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getLoanTurnoverGroup());			
		}
		if (productGroup.getRentNotRetTurnoverGroup() != null) {
			genericLoadInfo(productGroup.getRentNotRetTurnoverGroup());			
		}
		
		//remember the old tax group ID for the turnover group update on store
		this.setOldTaxGroupID(0);
		if (productGroup.getTaxGroup() != null) {
			this.setOldTaxGroupID(productGroup.getTaxGroup().getID());
		}
		
		if (hasFlexFields()) {
			productGroup.setAllDialogFlexFields(pdDialogFlexFields.loadAll(productGroup.getID(), "ProductGroup"));
		}
		
		if (hasChargeSpecialSize()) {
			productGroup.setSizeGroups(pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID()));
		}
		
	}

	/**
	 * Binds the ID into LOAD, reads the single row by column number and maps it onto the object.
	 * No row raises an SQLException with the NO_DATA_FOUND vendor code. It then loads
	 * descriptions, saves the ten turnover IDs in the session for a later
	 * updateProductTurnoverGroups, and reads the packing departments of the current or session
	 * plant.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ProductGroup obj) throws Exception {
		ProductGroup prod = (ProductGroup)obj;		
		ResultSet rs = null;
		try {
			stmt.setLong(1, prod.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			prod.setCode(rs.getString(2));
			prod.setActivity(new Activity(rs.getLong(3)));
			// Any value but 'N' counts as active, while the other flags need exactly 'Y'.
			prod.setActive(!rs.getString(4).equals("N"));
			prod.setSystemUserID(rs.getLong(5));
			prod.setLegacyProductGroupCode(rs.getString(6));
			prod.setTimestamp(rs.getTimestamp(7));
			// getLong gives 0 for NULL, so 0 and NULL both mean no turnover group.
			prod.setRentTurnoverGroup(rs.getLong(8) == 0 ? null : new TurnoverGroup(rs.getLong(8)));
			prod.setWashTurnoverGroup(rs.getLong(9) == 0 ? null : new TurnoverGroup(rs.getLong(9)));
			prod.setReplacementTurnoverGroup(rs.getLong(10) == 0 ? null : new TurnoverGroup(rs.getLong(10)));
			prod.setSalesTurnoverGroup(rs.getLong(11) == 0 ? null : new TurnoverGroup(rs.getLong(11)));
			prod.setLossTurnoverGroup(rs.getLong(12) == 0 ? null : new TurnoverGroup(rs.getLong(12)));
			prod.setAdvanceTurnoverGroup(rs.getLong(13) == 0 ? null : new TurnoverGroup(rs.getLong(13)));
			prod.setCorrectionsTurnoverGroup(rs.getLong(14) == 0 ? null : new TurnoverGroup(rs.getLong(14)));
			prod.setCorrectionShortages(rs.getString(15).equals("Y"));
			prod.setCorrectionOverDeliveries(rs.getString(16).equals("Y"));
			prod.setWashCOGTurnoverGroup(rs.getLong(17) == 0 ? null : new TurnoverGroup(rs.getLong(17)));
			prod.setMountingProduct(rs.getString(18).equals("Y"));
			prod.setShowOnMountingOrder(rs.getString(19).equals("Y"));
			prod.setShowOnDismountingOrder(rs.getString(20).equals("Y"));
			prod.setShowOnPicklistRsc(rs.getString(21).equals("Y"));
			prod.setUseGradeCategoryDefect(rs.getString(22).equals("Y"));
			prod.setCalculationType(rs.getInt(23));
			
			long stockID = rs.getLong(24);
			if (!rs.wasNull()) {
				prod.setDefaultStockroom(new StockRoom(stockID));
			}
			prod.setFixedStockroom(rs.getString(25).equals("Y"));
			
			//other stock fields
			stockID = rs.getLong(26);
			if (!rs.wasNull()) {
				prod.setSpecialsDefaultStockroom(new StockRoom(stockID));
			}
			prod.setSpecialsFixedStockroom(rs.getString(27).equals("Y"));
			
			prod.setLoanTurnoverGroup(rs.getLong(28) == 0 ? null : new TurnoverGroup(rs.getLong(28)));
			prod.setRentNotRetTurnoverGroup(rs.getLong(29) == 0 ? null : new TurnoverGroup(rs.getLong(29)));
			
			prod.setAllowBundleSort("Y".equals(rs.getString(30)));
			
			prod.setFullLoad(rs.getInt(31));
				
			// Descriptions come from the helper, not from LOAD.
			prod.setAllDescriptions(pdDescriptionObject.loadDescriptions(prod.getID()));
			// These raw values, 0 for NULL, are what products are compared with. For example, a
			// rent value of 4 here lets updateProductTurnoverGroups pick products whose rent group
			// is also 4.
			setOldPGTurnoverGroupRentID(rs.getLong(8));
			setOldPGTurnoverGroupWashID(rs.getLong(9));
			setOldPGTurnoverGroupReplacementID(rs.getLong(10));
			setOldPGTurnoverGroupSalesID(rs.getLong(11));
			setOldPGTurnoverGroupLossID(rs.getLong(12));
			setOldPGTurnoverGroupAdvanceID(rs.getLong(13));
			setOldPGTurnoverGroupCorrectionsID(rs.getLong(14));
			setOldPGTurnoverGroupWashCOGID(rs.getLong(17));
			setOldPGTurnoverGroupLoanID(rs.getLong(28));
			setOldPGTurnoverGroupRentNotRetID(rs.getLong(29));
			
			// Departments are read for the current business unit's plant or, without one, for the
			// plant given to setPlantID.
			loadPlantDepartment(Transaction.getConnection(), prod);
		} finally {
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/**
	 * Takes a new ID from getTableNextID, binds all 31 CREATE positions by number and inserts. The
	 * descriptions and packing department rows follow, all using that ID, which is also the return
	 * value.
	 */
	@Override
	public long create(PreparedStatement stmt, ProductGroup obj, long sysUserID) throws Exception {
		ProductGroup prod = (ProductGroup)obj;
		long id = 0;
		id = getTableNextID(Transaction.getConnection(), "PRODUCTGROUP");
		stmt.setLong(1, id);
		// Set before the insert so that descriptions, department rows and actionsAfterCreatePO all
		// see the new ID.
		obj.setID(id);
		stmt.setString(2, prod.getCode());
		stmt.setLong(3, prod.getActivity().getID());
		stmt.setString(4, prod.isActive() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setString(6, prod.getLegacyProductGroupCode());
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));

		//rent turnover group
		if (prod.getRentTurnoverGroup() == null) {
			stmt.setNull(8, Types.NUMERIC);
		} else {
			stmt.setLong(8, prod.getRentTurnoverGroup().getID());
		}
		//wash turnover group
		if (prod.getWashTurnoverGroup() == null) {
			stmt.setNull(9, Types.NUMERIC);
		} else {
			stmt.setLong(9, prod.getWashTurnoverGroup().getID());
		}
		//replacement turnover group
		if (prod.getReplacementTurnoverGroup() == null) {
			stmt.setNull(10, Types.NUMERIC);
		} else {
			stmt.setLong(10, prod.getReplacementTurnoverGroup().getID());
		}
		//sales turnover group
		if (prod.getSalesTurnoverGroup() == null) {
			stmt.setNull(11, Types.NUMERIC);
		} else {
			stmt.setLong(11, prod.getSalesTurnoverGroup().getID());
		}
		//loss turnover group
		if (prod.getLossTurnoverGroup() == null) {
			stmt.setNull(12, Types.NUMERIC);
		} else {
			stmt.setLong(12, prod.getLossTurnoverGroup().getID());
		}
		//advance turnover group
		if (prod.getAdvanceTurnoverGroup() == null) {
			stmt.setNull(13, Types.NUMERIC);
		} else {
			stmt.setLong(13, prod.getAdvanceTurnoverGroup().getID());
		}
		//corrections turnover group
		if (prod.getCorrectionsTurnoverGroup() == null) {
			stmt.setNull(14, Types.NUMERIC);
		} else {
			stmt.setLong(14, prod.getCorrectionsTurnoverGroup().getID());
		}
		//exclude corrections
		stmt.setString(15, prod.isCorrectionShortages() ? "Y" : "N");
		stmt.setString(16, prod.isCorrectionOverDeliveries() ? "Y" : "N");
		
		//wash cog turnover group
		if (prod.getWashCOGTurnoverGroup() == null) {
			stmt.setNull(17, Types.NUMERIC);
		} else {
			stmt.setLong(17, prod.getWashCOGTurnoverGroup().getID());
		}
		
		stmt.setString(18, prod.isMountingProduct() ? "Y" : "N");
		stmt.setString(19, prod.isShowOnMountingOrder() ? "Y" : "N");
		stmt.setString(20, prod.isShowOnDismountingOrder() ? "Y" : "N");
		stmt.setString(21, prod.isShowOnPicklistRsc() ? "Y" : "N");
		stmt.setString(22, prod.isUseGradeCategoryDefect() ? "Y" : "N");
		
		stmt.setInt(23, prod.getCalculationType());
		
		if (prod.getDefaultStockroom() != null){
			stmt.setLong(24, prod.getDefaultStockroom().getID());
		} else {
			stmt.setNull(24, Types.NUMERIC);				
		}		
		stmt.setString(25, prod.isFixedStockroom() ? "Y" : "N");	
		
		//other stock fields
		if (prod.getSpecialsDefaultStockroom() != null){
			stmt.setLong(26, prod.getSpecialsDefaultStockroom().getID());
		} else {
			stmt.setNull(26, Types.NUMERIC);				
		}		
		stmt.setString(27, prod.isSpecialsFixedStockroom() ? "Y" : "N");
		
		//loan turnover group
		if (prod.getLoanTurnoverGroup() == null) {
			stmt.setNull(28, Types.NUMERIC);
		} else {
			stmt.setLong(28, prod.getLoanTurnoverGroup().getID());
		}
		//rent not return turnover group
		if (prod.getRentNotRetTurnoverGroup() == null) {
			stmt.setNull(29, Types.NUMERIC);
		} else {
			stmt.setLong(29, prod.getRentNotRetTurnoverGroup().getID());
		}
		
		stmt.setString(30, prod.isAllowBundleSort() ? "Y" : "N");
		
		stmt.setInt(31,prod.getFullLoad());
		
		// Unlike store, no affected-row count is checked here.
		stmt.execute();
		pdDescriptionObject.storeDescriptions(id, sysUserID, prod.getAllDescriptions());
		
		// With isInsertAllPD, one definition row is written per department from
		// getAllPlantDepartmentWithDefaults, each under that department's plant. The object's
		// plant department is replaced on each pass and ends as the last one. Otherwise a single
		// row goes to the current plant with the departments the object already holds.
		if (prod.isInsertAllPD()) {
			ArrayList plantDepts = pdPlantDepartment.getAllPlantDepartmentWithDefaults(Transaction.getConnection());
			Iterator it = plantDepts.iterator();
			while (it.hasNext()) {
				PlantDepartment pd = (PlantDepartment)it.next();
				prod.setPlantDepartment(pd);
				insertPlantDepartment(Transaction.getConnection(), prod, sysUserID, pd.getPlant().getID());
			}
		} else {
			insertPlantDepartment(Transaction.getConnection(), prod, sysUserID, getSession().getCurrentBusinessUnit().getPlant().getID());
		}
		
		return id;
	}
	
	/**
	 * Writes one PACKINGDEPARTMENTDEFINITION row for the current business unit's plant; null
	 * departments become NUMERIC nulls.
	 */
	private void insertPlantDepartment(Connection conn, ProductGroup productGroup, long systemUserID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		String sqlStatement;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			sqlStatement = "insert into PACKINGDEPARTMENTDEFINITION(PRODUCTGROUP_ID, PLANT_ID, PLANTDEPARTMENT_ID, SOILRECEIVEPLANTDEPARTMENT_ID, SYSTEMUSER_ID, TIMESTAMP)" +
							" values (?, ?, ?, ?, ?, ?) ";			
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, productGroup.getID());
			stmt.setLong(2, getSession().getCurrentBusinessUnit().getPlant().getID());
			if (productGroup.getPlantDepartment() != null) {
				stmt.setLong(3, productGroup.getPlantDepartment().getID());
			} else {
				stmt.setNull(3, Types.NUMERIC);
			}
			
			if (productGroup.getSoilReceivingPlantDepartment() != null) {
				stmt.setLong(4, productGroup.getSoilReceivingPlantDepartment().getID());
			} else {
				stmt.setNull(4, Types.NUMERIC);
			}
			stmt.setLong(5, systemUserID);
			stmt.setTimestamp(6, timestamp);
			stmt.executeUpdate();			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);				
			}
		}
	}
	
	/**
	 * Same insert as the three-argument form, but for the given plant. Errors in the insert and in
	 * closing both go to ExceptionHandlerServer.handle.
	 */
	private void insertPlantDepartment(Connection conn, ProductGroup productGroup, long systemUserID, long plantID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		String sqlStatement;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			sqlStatement = "insert into PACKINGDEPARTMENTDEFINITION(PRODUCTGROUP_ID, PLANT_ID, PLANTDEPARTMENT_ID, SOILRECEIVEPLANTDEPARTMENT_ID, SYSTEMUSER_ID, TIMESTAMP)" +
							" values (?, ?, ?, ?, ?, ?) ";			
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, productGroup.getID());
			stmt.setLong(2, plantID);
			if (productGroup.getPlantDepartment() != null) {
				stmt.setLong(3, productGroup.getPlantDepartment().getID());
			} else {
				stmt.setNull(3, Types.NUMERIC);
			}
			
			if (productGroup.getSoilReceivingPlantDepartment() != null) {
				stmt.setLong(4, productGroup.getSoilReceivingPlantDepartment().getID());
			} else {
				stmt.setNull(4, Types.NUMERIC);
			}
			stmt.setLong(5, systemUserID);
			stmt.setTimestamp(6, timestamp);
			stmt.executeUpdate();			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);				
			}
		}
	}

	/**
	 * Rewrites both departments, the user and the time on the row for this group and the current
	 * business unit's plant, and returns the number of rows changed; store inserts a row when it
	 * gets 0. The final return 0 is reached only when the try block did not return.
	 */
	private int updatePlantDepartment(Connection conn, ProductGroup productGroup, long systemUserID)
								throws ServerArchipelException {
		PreparedStatement stmt = null;
		String sqlStatement;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			sqlStatement = "update PACKINGDEPARTMENTDEFINITION set PLANTDEPARTMENT_ID = ?, SOILRECEIVEPLANTDEPARTMENT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTGROUP_ID = ? and PLANT_ID = ?";			
			stmt = conn.prepareStatement(sqlStatement);
			if (productGroup.getPlantDepartment() != null) {
				stmt.setLong(1, productGroup.getPlantDepartment().getID());
			} else {
				stmt.setNull(1, Types.NUMERIC);
			}
			
			if (productGroup.getSoilReceivingPlantDepartment() != null) {
				stmt.setLong(2, productGroup.getSoilReceivingPlantDepartment().getID());
			} else {
				stmt.setNull(2, Types.NUMERIC);
			}
			stmt.setLong(3, systemUserID);
			stmt.setTimestamp(4, timestamp);
			stmt.setLong(5, productGroup.getID());
			stmt.setLong(6, getSession().getCurrentBusinessUnit().getPlant().getID());
			
			return stmt.executeUpdate();			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);				
			}
		}
		return 0;
	}
	
	/**
	 * Sets both departments from the definition row for this group and plant, choosing the plant
	 * as getCollectionForCombo does. No row clears both departments, and each NULL column clears
	 * its own.
	 */
	private void loadPlantDepartment(Connection conn, ProductGroup productGroup)
								throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		new Timestamp(System.currentTimeMillis());
		try {
			sqlStatement = "select PLANTDEPARTMENT_ID,SOILRECEIVEPLANTDEPARTMENT_ID from PACKINGDEPARTMENTDEFINITION where PRODUCTGROUP_ID = ? and PLANT_ID = ?";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, productGroup.getID());
			
			long plantIdUsedForBinding = -1;
			if (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) {
				plantIdUsedForBinding = getSession().getCurrentBusinessUnit().getPlant().getID();
			} else {
				plantIdUsedForBinding = getPlantID();
			}
			stmt.setLong(2, plantIdUsedForBinding);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1); // plant department

				if (rs.wasNull()) {
					productGroup.setPlantDepartment(null);
				} else {
					productGroup.setPlantDepartment(new PlantDepartment(id));
				}
				
				long id2 = rs.getLong(2); // soil plant department

				if (rs.wasNull()) {
					productGroup.setSoilReceivingPlantDepartment(null);
				} else {
					productGroup.setSoilReceivingPlantDepartment(new PlantDepartment(id2));
				}
			} else {	
				productGroup.setPlantDepartment(null);
				productGroup.setSoilReceivingPlantDepartment(null);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Writes the linked data once the group row and ID exist: tax links through
	 * ADD_PRODUCTGROUPTAX, then special charges. With FLEXFIELDS, all flex field rows of the
	 * dialog coded ProductGroup are removed and the object's values are written anew. With
	 * CHARGESPECIALSIZE, the size groups are stored.
	 */
	@Override
	protected void actionsAfterCreatePO(ProductGroup obj) throws ServerArchipelException {
		ProductGroup prod = (ProductGroup)obj;
		pdTaxGroup.updateRelatedTaxGroups(ADD_PRODUCTGROUPTAX, prod.getID(), prod.getTaxGroups(), false);
		pdSpecialCharge.updateRelatedChildren(ADD_PRODUCTGROUPCHARGE, REMOVE_PRODUCTGROUPCHARGE, prod.getID(), prod.getSpecialCharges());
		
		if (hasFlexFields()) {
			long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "ProductGroup");
			pdDialogFlexFields.removeAllDialogFlexFields(obj.getID(), dialogID);			
			
			// Each value is tied to the dialog and this group and flagged 'I' before
			// genericStoreAll, because the rows were just removed.
			if (obj.getAllDialogFlexFields() != null && obj.getAllDialogFlexFields().size() > 0) {			
				Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator();
				while (it.hasNext()) {
					DialogFlexFields dff = it.next();
					dff.setDialog(new Dialogs(dialogID));
					dff.setEntityID(obj.getID());
					dff.setDbFlag('I');					
				}			
				genericStoreAll(obj.getID(), obj.getAllDialogFlexFields());
			}
		}
		
		if (hasChargeSpecialSize()) {
			genericStoreAll(obj.getID(), (ArrayList)obj.getSizeGroups());
		}
	}
	
	/**
	 * Runs the linked updates after the row is stored: tax links through MODIFY and ADD, special
	 * charges, the push of turnover group changes to products when USETURNOVERGROUP is on, and the
	 * PRODUCT_LINK code when the code changed. Flex fields are then replaced as after create, and
	 * size groups are stored.
	 */
	@Override
	protected void actionsAfterStorePO(ProductGroup prod) throws ServerArchipelException {		
		pdTaxGroup.updateORCreateRelatedTaxGroups(MODIFY_PRODUCTGROUPTAX, ADD_PRODUCTGROUPTAX, prod.getID(), prod.getTaxGroups());
		pdSpecialCharge.updateRelatedChildren(ADD_PRODUCTGROUPCHARGE, REMOVE_PRODUCTGROUPCHARGE, prod.getID(), prod.getSpecialCharges());

		boolean useTurnoverGroups = false;
		try {
			useTurnoverGroups = AppServer.getBooleanSettingValue("USETURNOVERGROUP");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());			
		}
		
		if (useTurnoverGroups) {
			updateProductTurnoverGroups(prod);
		}
		
		// The old code comes from actionsBeforeStorePO. For example, 'PG01' saved there and 'PG02'
		// now give a non-zero compareTo, and updateProductLink rewrites the code for each product
		// of the group.
		if (getOldProductGroupCode().compareTo(prod.getCode()) != 0) {
			updateProductLink(prod);
		}
		
		if (hasFlexFields()) {
			long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "ProductGroup");
			pdDialogFlexFields.removeAllDialogFlexFields(prod.getID(), dialogID);			
			
			if (prod.getAllDialogFlexFields() != null && prod.getAllDialogFlexFields().size() > 0) {				
				Iterator<DialogFlexFields> it = prod.getAllDialogFlexFields().iterator();
				while (it.hasNext()) {
					DialogFlexFields dff = it.next();
					dff.setDialog(new Dialogs(dialogID));
					dff.setEntityID(prod.getID());
					dff.setDbFlag('I');					
				}			
				genericStoreAll(prod.getID(), prod.getAllDialogFlexFields());
			}
		}
		
		if (hasChargeSpecialSize()) {
			@SuppressWarnings("unchecked")
			ArrayList<SizeBillGroupPerProdGroup> sizeGroupingList = (ArrayList)prod.getSizeGroups();
			genericStoreAll(prod.getID(), sizeGroupingList);
		}
	}
	
	/**
	 * createCustomerActivities reads the ACTIVITY_ID still stored in PRODUCTGROUP, so it has to
	 * run while the row holds the old activity. A unique constraint failure there is ignored. The
	 * stored code is then read into a fresh object, so the pending changes in prod do not hide it,
	 * and kept in the session for actionsAfterStorePO.
	 */
	@Override
	protected void actionsBeforeStorePO(ProductGroup prod) throws ServerArchipelException {				
		try {
			createCustomerActivities(prod);
		} catch (UniqueConstrainedException e) {
			//do nothing
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		//save old product group information
		ProductGroup prod1 = new ProductGroup(prod.getID()); 
		loadInfo(prod1);					
		setOldProductGroupCode(prod1.getCode());
	}
	
	/**
	 * When the group's activity changes, gives each customer linked to the group who had the old
	 * activity a CUSTOMERACTIVITIES row for the new one. Customers who already have the new
	 * activity, or whose default business unit does not offer it, are left out. The new row uses
	 * the customer's default business unit for both process and invoicing, 'N' for the final
	 * invoice flag, and the old row's invoice frequency and cutoff date.
	 */
	protected void createCustomerActivities(ProductGroup pg) throws ServerArchipelException {
		getSession().getCurrentBusinessUnit().getID();
		long crtSysUserID = getSession().getSysUserProfile().getObjectID();
		long newActivityID = pg.getActivity().getID();
		long oldActivityID = -1;
				
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		
		try {
			conn = Transaction.getConnection();
			sqlStatement = "SELECT ACTIVITY_ID from PRODUCTGROUP WHERE PRODUCTGROUP_ID = ? ";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, pg.getID());
			rs = stmt.executeQuery();
			// With no stored row, oldActivityID stays -1 and differs from the new ID, so the
			// insert still runs with -1 as the old activity.
			if (rs.next()) {				
				oldActivityID = rs.getLong(1);				
			} 
			
			if (oldActivityID == newActivityID) { 
				return;
			}
			
			sqlStatement = "INSERT INTO CUSTOMERACTIVITIES (ACTIVITY_ID, CUSTOMER_ID,  PROCESSBUSINESSUNIT_ID, " +     
			          "INVOICEBUSINESSUNIT_ID, SYSTEMUSER_ID, " +     
			          "TIMESTAMP, FINALINVOICECREATED, INVOICEFREQUENCY_ID, CUTOFFDATE) " +     
			          " SELECT DISTINCT ?, pgpc.CUSTOMER_ID, c.DEFAULTBUSINESSUNIT_ID , c.DEFAULTBUSINESSUNIT_ID, ?, ?, 'N', oldCA.INVOICEFREQUENCY_ID, oldCA.CUTOFFDATE " + 
			          " FROM PRODUCTGROUPPERCUSTOMER pgpc, CUSTOMER c, CUSTOMERACTIVITIES oldCA " +     
			          " WHERE pgpc.CUSTOMER_ID = c.CUSTOMER_ID AND " + 
			          " pgpc.CUSTOMER_ID = oldCA.CUSTOMER_ID AND " + 
			          " pgpc.PRODUCTGROUP_ID = ? AND " + 
			          " oldCA.ACTIVITY_ID = ? AND " + 
			          " NOT EXISTS (SELECT x.ACTIVITY_id from CUSTOMERACTIVITIES x " + 
			          " WHERE x.ACTIVITY_ID = ? AND " + 
			          " x.CUSTOMER_ID = pgpc.CUSTOMER_ID " +      
			          " ) AND " + 
				      " EXISTS (SELECT y.ACTIVITY_id from BUSINESSUNITACTIVITIES y " + 
				      " WHERE y.ACTIVITY_ID = ? AND " + 
				      " y.BUSINESSUNIT_ID = c.DEFAULTBUSINESSUNIT_ID) ";
			
			// The first statement is closed before the variable is reused; the finally block
			// closes the second statement and the result set.
			DbUtils.close(stmt);
			stmt = conn.prepareStatement(sqlStatement);
			
			// Parameters: 1 new activity, 2 user, 3 time, 4 group, 5 old activity, 6 new activity
			// for NOT EXISTS, 7 new activity for the business unit check.
			stmt.setLong(1, newActivityID);
			stmt.setLong(2, crtSysUserID);
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, pg.getID());
			stmt.setLong(5, oldActivityID);
			stmt.setLong(6, newActivityID);
			stmt.setLong(7, newActivityID);
			
			stmt.execute();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
	/**
	 * Maps a property name to the column or alias used by getCollection. Names are matched
	 * exactly, and anything else throws IllegalArgumentException. The A.CODE to J.CODE results
	 * name aliases that exist only when the turnover joins are in the query, and businessUnitId
	 * makes getCollection join BUSINESSUNITACTIVITIES.
	 */
	public static String getDBColumnByPropertyName(String property){
		if (property.equals("code")){
			return "PRODUCTGROUP.CODE";
		}
		else if (property.equals("businessUnitId")){
			return "BUSINESSUNITACTIVITIES.BUSINESSUNIT_ID";
		}
		else if (property.equals("active")){
			return "PRODUCTGROUP.ACTIVE";
		}
		else if (property.equals("rentturnovergroup")){
			return "A.CODE";
		}
		else if (property.equals("washturnovergroup")){
			return "B.CODE";
		}
		else if (property.equals("replacementturnovergroup")){
			return "C.CODE";
		}
		else if (property.equals("salesturnovergroup")){
			return "D.CODE";
		}
		else if (property.equals("lossturnovergroup")){
			return "E.CODE";
		}
		else if (property.equals("advanceturnovergroup")){
			return "F.CODE";
		}
		else if (property.equals("correctionssturnovergroup")){
			return "G.CODE";
		}
		else if (property.equals("washcogturnovergroup")){
			return "H.CODE";
		}
		else if (property.equals("loanturnovergroup")){
			return "I.CODE";
		}		
		else if (property.equals("rentnotretturnovergroup")){
			return "J.CODE";
		}
		else if (property.equals("allowbundlesort")){
			return "PRODUCTGROUP.ALLOWBUNDLESORT";
		}
		
		else if (property.equals("fullload")){
			return "PRODUCTGROUP.FULLLOAD";
		}
		
		else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * 'description' becomes a sub-select in the session language. A property starting with
	 * 'activity.' loses those 9 characters and is mapped by PDActivity, so 'activity.code' asks
	 * for 'code'. Everything else goes to the static mapping.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("description")){
			return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.PRODUCTGROUP_ID", "PRODUCTGROUP",String.valueOf(getSession().getCurrentLanguage().getID()));
		}
		else if (property.startsWith("activity.")) {
			return PDActivity.getDBColumnByPropertyName(property.substring(9));
		}
		else {			
			return getDBColumnByPropertyName(property);
		}
	}
	
	/**
	 * Delegates to the helper; if handling an exception returns, the result is null.
	 */
	@Override
	public  String getDescription(long parentID, long languageID) throws ServerArchipelException {
		try {
			return pdDescriptionObject.getDescription(parentID, languageID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return null; 
	}
	
	/**
	 * Binds the turnover group's ID at idx, or a NUMERIC null when there is no group.
	 */
	private static void setTurnoverGroupOrNull(PreparedStatement stmt, int idx, TurnoverGroup tg) throws SQLException {
		if (tg == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, tg.getID());
		}
	}
	
	/**
	 * Pushes a product group's turnover group change down to its products, using the old IDs that
	 * loadInfo saved in the session. The first pass takes products sharing at least one turnover
	 * column with the old group values and rebinds each column. The second pass runs only when the
	 * tax group changed and handles products still on the old tax group. Both passes reuse one
	 * prepared UPDATE on PRODUCT.
	 */
	public void updateProductTurnoverGroups(ProductGroup productGroup) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		Country country = pdCountry.getTaxableCountry();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;
		String sqlStatement = null;
		long crtProductTurnoverGroupRentID = 0;
		long crtProductTurnoverGroupWashID = 0;
		long crtProductTurnoverGroupReplacementD = 0;
		long crtProductTurnoverGroupSalesD = 0;
		long crtProductTurnoverGroupLossID = 0;
		long crtProductTurnoverGroupAdvanceID = 0;
		long crtProductTurnoverGroupCorrectionsID = 0;
		long crtProductTurnoverGroupWashCOGID = 0;
		long crtProductTurnoverGroupLoanID = 0;
		long crtProductTurnoverGroupRentNotRetID = 0;
		long productID = 0;
				
		try {
			boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
			
			// One UPDATE is prepared once and rebound for each product. All 13 parameters are set
			// on every pass, so no value carries over from the previous product.
			sqlStatement = "UPDATE PRODUCT SET" +
					" TIMESTAMP = ?, SYSTEMUSER_ID = ?, RENTTURNOVERGROUP_ID = ? , WASHTURNOVERGROUP_ID = ?, REPLACEMENTTURNOVERGROUP_ID = ? , SALESTURNOVERGROUP_ID = ?, LOSSTURNOVERGROUP_ID = ?, " +
					" ADVANCETURNOVERGROUP_ID = ?, CORRECTIONSTURNOVERGROUP_ID = ? , WASHCOGTURNOVERGROUP_ID = ?, LOANTURNOVERGROUP_ID = ?, RENTNOTRETTURNOVERGROUP_ID = ?  " + 
					" WHERE PRODUCT_ID = ? ";
			stmtUpdate = con.prepareStatement(sqlStatement);
			
			// The product of the differences is 0 exactly when some factor is 0, that is, when at
			// least one turnover column equals the old group value. coalesce turns NULL into 0,
			// which matches an old value that was NULL when loaded. Example: old rent 4 and
			// product rent 4 give (4 - 4) = 0, so the product is selected whatever its other
			// columns hold.
			sqlStatement = " SELECT RENTTURNOVERGROUP_ID, WASHTURNOVERGROUP_ID, REPLACEMENTTURNOVERGROUP_ID, SALESTURNOVERGROUP_ID, LOSSTURNOVERGROUP_ID, ADVANCETURNOVERGROUP_ID, CORRECTIONSTURNOVERGROUP_ID, " + 
			        "WASHCOGTURNOVERGROUP_ID,  LOANTURNOVERGROUP_ID, RENTNOTRETTURNOVERGROUP_ID, PRODUCT_ID from PRODUCT " +  
			        "WHERE PRODUCTGROUP_ID = ? AND " + 
				"(coalesce(RENTTURNOVERGROUP_ID, 0) - ?) * " + 
				"(coalesce(WASHTURNOVERGROUP_ID, 0) - ?) * " +
				"(coalesce(REPLACEMENTTURNOVERGROUP_ID, 0) - ?) * " +
				"(coalesce(SALESTURNOVERGROUP_ID, 0) - ?) * " + 
				"(coalesce(LOSSTURNOVERGROUP_ID, 0) - ?) * " + 
				"(coalesce(ADVANCETURNOVERGROUP_ID, 0) - ?) * " + 
				"(coalesce(CORRECTIONSTURNOVERGROUP_ID, 0) - ?) * " + 
				"(coalesce(WASHCOGTURNOVERGROUP_ID, 0) - ?) * " +
				"(coalesce(LOANTURNOVERGROUP_ID, 0) - ?) * " +
				"(coalesce(RENTNOTRETTURNOVERGROUP_ID, 0) - ?) = 0 ";
           
			// Outside the US tax definition, with a taxable country and a tax group on the group,
			// only products whose tax group for that country equals the group's current one are
			// taken. Both IDs are written into the text.
			if (!isTaxDefinitionUS && country != null && productGroup.getTaxGroup() != null) {
				sqlStatement += " and (select TAXGROUP_ID from PRODUCTTAX where PRODUCTTAX.PRODUCT_ID = PRODUCT.PRODUCT_ID and COUNTRY_ID =  " + String.valueOf(country.getID()) + ") = " + String.valueOf(productGroup.getTaxGroup().getID());
			}
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productGroup.getID());
			stmt.setLong(2, getOldPGTurnoverGroupRentID());
			stmt.setLong(3, getOldPGTurnoverGroupWashID());
			stmt.setLong(4, getOldPGTurnoverGroupReplacementID());
			stmt.setLong(5, getOldPGTurnoverGroupSalesID());
			stmt.setLong(6, getOldPGTurnoverGroupLossID());
			stmt.setLong(7, getOldPGTurnoverGroupAdvanceID());
			stmt.setLong(8, getOldPGTurnoverGroupCorrectionsID());
			stmt.setLong(9, getOldPGTurnoverGroupWashCOGID());
			stmt.setLong(10, getOldPGTurnoverGroupLoanID());
			stmt.setLong(11, getOldPGTurnoverGroupRentNotRetID());
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				//get crt productTurnover group IDs
				crtProductTurnoverGroupRentID = rs.getLong(1);
				// A NULL product column becomes -1, which falls into the branch that binds the
				// group's new value.
				if (rs.wasNull()) {
					crtProductTurnoverGroupRentID = -1;
				}
				
				crtProductTurnoverGroupWashID = rs.getLong(2);
				if (rs.wasNull()) {
					crtProductTurnoverGroupWashID = -1;
				}

				crtProductTurnoverGroupReplacementD = rs.getLong(3);
				if (rs.wasNull()) {
					crtProductTurnoverGroupReplacementD = -1;
				}

				crtProductTurnoverGroupSalesD = rs.getLong(4);
				if (rs.wasNull()) {
					crtProductTurnoverGroupSalesD = -1;
				}
				

				crtProductTurnoverGroupLossID = rs.getLong(5);
				if (rs.wasNull()) {
					crtProductTurnoverGroupLossID = -1;
				}
				
				crtProductTurnoverGroupAdvanceID = rs.getLong(6);
				if (rs.wasNull()) {
					crtProductTurnoverGroupAdvanceID = -1;
				}
				
				crtProductTurnoverGroupCorrectionsID = rs.getLong(7);
				if (rs.wasNull()) {
					crtProductTurnoverGroupCorrectionsID = -1;
				}

				crtProductTurnoverGroupWashCOGID = rs.getLong(8);
				if (rs.wasNull()) {
					crtProductTurnoverGroupWashCOGID = -1;
				}
							
				crtProductTurnoverGroupLoanID = rs.getLong(9);
				if (rs.wasNull()) {
					crtProductTurnoverGroupLoanID = -1;
				}
				
				crtProductTurnoverGroupLoanID = rs.getLong(9);
				if (rs.wasNull()) {
					crtProductTurnoverGroupLoanID = -1;
				}
				
				crtProductTurnoverGroupRentNotRetID = rs.getLong(10);
				if (rs.wasNull()) {
					crtProductTurnoverGroupRentNotRetID = -1;
				}
				
				productID = rs.getLong(11);
				//get product turnover group and if it is different update it
				boolean updateProduct = false;
				stmtUpdate.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				stmtUpdate.setLong(2, this.getSysUserID());				
				
				// A column that is set and differs from the old group value keeps the product's
				// value and marks the row for update; otherwise the group's new value, or NULL, is
				// bound. The UPDATE runs only when at least one column kept its own value.
				// Example: old group rent 4 and wash 6, product rent 4 and wash 9, group now rent
				// 5 and wash 7: rent is written as 5 and wash stays 9.
				if (crtProductTurnoverGroupRentID != -1 && 
					crtProductTurnoverGroupRentID != getOldPGTurnoverGroupRentID()) {
					stmtUpdate.setLong(3, crtProductTurnoverGroupRentID);
					updateProduct = true;
				} else {
					setTurnoverGroupOrNull(stmtUpdate, 3, productGroup.getRentTurnoverGroup());
				}				
					
				if (crtProductTurnoverGroupWashID != -1 &&
					getOldPGTurnoverGroupWashID() != crtProductTurnoverGroupWashID) {
					stmtUpdate.setLong(4, crtProductTurnoverGroupWashID);
					updateProduct = true;
				} else {
					setTurnoverGroupOrNull(stmtUpdate, 4, productGroup.getWashTurnoverGroup());
				}


				if (crtProductTurnoverGroupReplacementD != -1 &&
					getOldPGTurnoverGroupReplacementID() != crtProductTurnoverGroupReplacementD) {
					stmtUpdate.setLong(5, crtProductTurnoverGroupReplacementD);
					updateProduct = true;
				} else {
					setTurnoverGroupOrNull(stmtUpdate, 5, productGroup.getReplacementTurnoverGroup());
				}
				

				if (crtProductTurnoverGroupSalesD != -1 &&
					getOldPGTurnoverGroupSalesID() != crtProductTurnoverGroupSalesD) {
					stmtUpdate.setLong(6, crtProductTurnoverGroupSalesD);
					updateProduct = true;
				} else {
					setTurnoverGroupOrNull(stmtUpdate, 6, productGroup.getSalesTurnoverGroup());
				}
				
				if (crtProductTurnoverGroupLossID != -1 &&
					getOldPGTurnoverGroupLossID() != crtProductTurnoverGroupLossID) {
					stmtUpdate.setLong(7, crtProductTurnoverGroupLossID);
					updateProduct = true;
				} else {
					setTurnoverGroupOrNull(stmtUpdate, 7, productGroup.getLossTurnoverGroup());
				}
				
				if (crtProductTurnoverGroupAdvanceID != -1 &&
					getOldPGTurnoverGroupAdvanceID() != crtProductTurnoverGroupAdvanceID) {
					stmtUpdate.setLong(8, crtProductTurnoverGroupAdvanceID);
					updateProduct = true;
				} else {
					setTurnoverGroupOrNull(stmtUpdate, 8, productGroup.getAdvanceTurnoverGroup());
				}
				
				if (crtProductTurnoverGroupCorrectionsID != -1 &&
					getOldPGTurnoverGroupCorrectionsID() != crtProductTurnoverGroupCorrectionsID) {
					stmtUpdate.setLong(9, crtProductTurnoverGroupCorrectionsID);
					updateProduct = true;
				} else {
					setTurnoverGroupOrNull(stmtUpdate, 9, productGroup.getCorrectionsTurnoverGroup());
				}
				
				if (crtProductTurnoverGroupWashCOGID != -1 &&
					getOldPGTurnoverGroupWashCOGID() != crtProductTurnoverGroupWashCOGID) {
					stmtUpdate.setLong(10, crtProductTurnoverGroupWashCOGID);
					updateProduct = true;
				} else {
					setTurnoverGroupOrNull(stmtUpdate, 10, productGroup.getWashCOGTurnoverGroup());
				}
				
				if (crtProductTurnoverGroupLoanID != -1 &&
					getOldPGTurnoverGroupLoanID() != crtProductTurnoverGroupLoanID) {
					stmtUpdate.setLong(11, crtProductTurnoverGroupLoanID);
					updateProduct = true;
				} else {
					if (productGroup.getLoanTurnoverGroup() == null) {
						stmtUpdate.setNull(11, Types.NUMERIC);
					} else {
						stmtUpdate.setLong(11, productGroup.getLoanTurnoverGroup().getID());
					}
				}
				
				if (crtProductTurnoverGroupRentNotRetID != -1 &&
					crtProductTurnoverGroupRentNotRetID != getOldPGTurnoverGroupRentNotRetID()) {
					stmtUpdate.setLong(12, crtProductTurnoverGroupRentNotRetID);
					updateProduct = true;
				} else {
					if (productGroup.getRentNotRetTurnoverGroup() == null) {
						stmtUpdate.setNull(12, Types.NUMERIC);
					} else {
						stmtUpdate.setLong(12, productGroup.getRentNotRetTurnoverGroup().getID());
					}
				}
				
				stmtUpdate.setLong(13, productID);
				
				if (updateProduct) {
					stmtUpdate.executeUpdate();
				}
			}
			
			//tax dependent product turnover groups update
			if ((getOldTaxGroupID() != (productGroup.getTaxGroup() == null ? 0 : productGroup.getTaxGroup().getID())) &&
				(!isTaxDefinitionUS) && (country != null)) {
				
				// This second pass runs only when the tax group changed (0 standing for none),
				// outside the US tax definition and with a taxable country. It picks products
				// still on the old tax group for that country that share a turnover column with
				// the old group values. There is no coalesce here, so a NULL column makes the
				// whole product NULL and that product is not picked.
				sqlStatement = " SELECT RENTTURNOVERGROUP_ID, WASHTURNOVERGROUP_ID, REPLACEMENTTURNOVERGROUP_ID, SALESTURNOVERGROUP_ID, LOSSTURNOVERGROUP_ID, ADVANCETURNOVERGROUP_ID, CORRECTIONSTURNOVERGROUP_ID," + 
				        "WASHCOGTURNOVERGROUP_ID, LOANTURNOVERGROUP_ID, RENTNOTRETTURNOVERGROUP_ID, PRODUCT_ID from PRODUCT" +
				        " WHERE PRODUCTGROUP_ID = ? " +
						"  and (select TAXGROUP_ID from PRODUCTTAX where PRODUCTTAX.PRODUCT_ID = PRODUCT.PRODUCT_ID and COUNTRY_ID = " + String.valueOf(country.getID()) + ") = " + String.valueOf(getOldTaxGroupID()) + 
						" and (RENTTURNOVERGROUP_ID - ?) * (WASHTURNOVERGROUP_ID - ?) * (REPLACEMENTTURNOVERGROUP_ID - ?) * (SALESTURNOVERGROUP_ID - ?) * " + 
						"(LOSSTURNOVERGROUP_ID - ?) * (ADVANCETURNOVERGROUP_ID - ?) * (CORRECTIONSTURNOVERGROUP_ID - ?)  * (WASHCOGTURNOVERGROUP_ID - ?) * (LOANTURNOVERGROUP_ID - ?) * (RENTNOTRETTURNOVERGROUP_ID - ?)= 0";				
				
				DbUtils.close(stmt);
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, productGroup.getID());
				stmt.setLong(2, getOldPGTurnoverGroupRentID());
				stmt.setLong(3, getOldPGTurnoverGroupWashID());
				stmt.setLong(4, getOldPGTurnoverGroupReplacementID());
				stmt.setLong(5, getOldPGTurnoverGroupSalesID());
				stmt.setLong(6, getOldPGTurnoverGroupLossID());
				stmt.setLong(7, getOldPGTurnoverGroupAdvanceID());
				stmt.setLong(8, getOldPGTurnoverGroupCorrectionsID());
				stmt.setLong(9, getOldPGTurnoverGroupWashCOGID());
				stmt.setLong(10, getOldPGTurnoverGroupLoanID());
				stmt.setLong(11, getOldPGTurnoverGroupRentNotRetID());
				
				rs = stmt.executeQuery();
				
				while (rs.next()) {
					
					//get crt productTurnover group IDs
					crtProductTurnoverGroupRentID = rs.getLong(1);
					if (rs.wasNull()) {
						crtProductTurnoverGroupRentID = -1;
					}
					
					crtProductTurnoverGroupWashID = rs.getLong(2);
					if (rs.wasNull()) {
						crtProductTurnoverGroupWashID = -1;
					}

					crtProductTurnoverGroupReplacementD = rs.getLong(3);
					if (rs.wasNull()) {
						crtProductTurnoverGroupReplacementD = -1;
					}

					crtProductTurnoverGroupSalesD = rs.getLong(4);
					if (rs.wasNull()) {
						crtProductTurnoverGroupSalesD = -1;
					}
					

					crtProductTurnoverGroupLossID = rs.getLong(5);
					if (rs.wasNull()) {
						crtProductTurnoverGroupLossID = -1;
					}
					
					crtProductTurnoverGroupAdvanceID = rs.getLong(6);
					if (rs.wasNull()) {
						crtProductTurnoverGroupAdvanceID = -1;
					}
					
					crtProductTurnoverGroupCorrectionsID = rs.getLong(7);
					if (rs.wasNull()) {
						crtProductTurnoverGroupCorrectionsID = -1;
					}

					crtProductTurnoverGroupWashCOGID = rs.getLong(8);
					if (rs.wasNull()) {
						crtProductTurnoverGroupWashCOGID = -1;
					}
					
					crtProductTurnoverGroupLoanID = rs.getLong(9);
					if (rs.wasNull()) {
						crtProductTurnoverGroupLoanID = -1;
					}				
					
					crtProductTurnoverGroupRentNotRetID = rs.getLong(10);
					if (rs.wasNull()) {
						crtProductTurnoverGroupRentNotRetID = -1;
					}
					
					productID = rs.getLong(11);
					
					//get product turnover group and if it is different update it
					stmtUpdate.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					stmtUpdate.setLong(2, this.getSysUserID());				
					
					// Here a column that differs from the old group value keeps its value, and
					// every other column is set to NULL rather than to the group's new value. The
					// UPDATE runs for every selected product. Example: old rent 4 and wash 6,
					// product rent 4 and wash 9: rent becomes NULL and wash stays 9.
					if (crtProductTurnoverGroupRentID != -1 && 
						crtProductTurnoverGroupRentID != getOldPGTurnoverGroupRentID()) {
						stmtUpdate.setLong(3, crtProductTurnoverGroupRentID);
					} else {
						stmtUpdate.setNull(3, Types.NUMERIC);
					}				
						
					if (crtProductTurnoverGroupWashID != -1 &&
						getOldPGTurnoverGroupWashID() != crtProductTurnoverGroupWashID) {
						stmtUpdate.setLong(4, crtProductTurnoverGroupWashID);
					} else {
						stmtUpdate.setNull(4, Types.NUMERIC);
					}


					if (crtProductTurnoverGroupReplacementD != -1 &&
						getOldPGTurnoverGroupReplacementID() != crtProductTurnoverGroupReplacementD) {
						stmtUpdate.setLong(5, crtProductTurnoverGroupReplacementD);
					} else {
						stmtUpdate.setNull(5, Types.NUMERIC);
					}
					

					if (crtProductTurnoverGroupSalesD != -1 &&
						getOldPGTurnoverGroupSalesID() != crtProductTurnoverGroupSalesD) {
						stmtUpdate.setLong(6, crtProductTurnoverGroupSalesD);
					} else {
						stmtUpdate.setNull(6, Types.NUMERIC);
					}
					
					if (crtProductTurnoverGroupLossID != -1 &&
						getOldPGTurnoverGroupLossID() != crtProductTurnoverGroupLossID) {
						stmtUpdate.setLong(7, crtProductTurnoverGroupLossID);
					} else {
						stmtUpdate.setNull(7, Types.NUMERIC);
					}
					
					if (crtProductTurnoverGroupAdvanceID != -1 &&
						getOldPGTurnoverGroupAdvanceID() != crtProductTurnoverGroupAdvanceID) {
						stmtUpdate.setLong(8, crtProductTurnoverGroupAdvanceID);
					} else {
						stmtUpdate.setNull(8, Types.NUMERIC);
					}
					
					if (crtProductTurnoverGroupCorrectionsID != -1 &&
						getOldPGTurnoverGroupCorrectionsID() != crtProductTurnoverGroupCorrectionsID) {
						stmtUpdate.setLong(9, crtProductTurnoverGroupCorrectionsID);
					} else {
						stmtUpdate.setNull(9, Types.NUMERIC);
					}
					
					if (crtProductTurnoverGroupWashCOGID != -1 &&
						getOldPGTurnoverGroupWashCOGID() != crtProductTurnoverGroupWashCOGID) {
						stmtUpdate.setLong(10, crtProductTurnoverGroupWashCOGID);
					} else {
						stmtUpdate.setNull(10, Types.NUMERIC);
					}		
					
					if (crtProductTurnoverGroupLoanID != -1 &&
						getOldPGTurnoverGroupLoanID() != crtProductTurnoverGroupLoanID) {
						stmtUpdate.setLong(11, crtProductTurnoverGroupLoanID);
					} else {
						stmtUpdate.setNull(11, Types.NUMERIC);
					}		
					
					if (crtProductTurnoverGroupRentNotRetID != -1 &&
						getOldPGTurnoverGroupRentNotRetID() != crtProductTurnoverGroupRentNotRetID) {
						stmtUpdate.setLong(12, crtProductTurnoverGroupRentNotRetID);
					} else {
						stmtUpdate.setNull(12, Types.NUMERIC);
					}	
					stmtUpdate.setLong(13, productID);
					
					stmtUpdate.executeUpdate();					
				}
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
				if (stmtUpdate != null) {
					stmtUpdate.close();
				}
			} catch (SQLException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
    /**
     * Lists each product group with its code and its description in the given language. The
     * description is placed in the legacy product group code field, and a missing one becomes a
     * single space. The SQL gives no order.
     */
    @Override
    public ArrayList getProductGroupsForExportToIndaut(long languageID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        ProductGroup pg = null;
        
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = 
                						"select  pg.code ," +
                						" (select pgd.description \n" +
                            			"\t\t\t\t                                  from productgroup_desc pgd \n" +
                            			"\t\t\t\t                                  where pgd.language_id= ? \n" +
                            			"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tand pg.productgroup_id=pgd.productgroup_id )\n" +
                						"from productgroup pg ";  
                            
                	    
            stmt = con.prepareStatement(sqlStatement);            
            stmt.setLong(1, languageID);
           
            rs = stmt.executeQuery();
            
            while (rs.next()) {
            	int idx = 1;
	    				pg = new ProductGroup();
	    				pg.setCode(rs.getString(idx++));
	    				pg.setLegacyProductGroupCode(rs.getString(idx++));
	    				if (rs.wasNull()) {
	    					pg.setLegacyProductGroupCode(" ");
	    				}
	    				al.add(pg);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }
        return al;
    }
    
    /**
     * Writes the group's current code into PRODUCT_LINK.PRODUCTGROUPCODE for each product of the
     * group, with one UPDATE per product. A product without a PRODUCT_LINK row changes nothing.
     */
    public void updateProductLink(ProductGroup productGroup) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		PreparedStatement stmtUpdate = null;
		PreparedStatement stmt = null;
		String sqlStatement = null;
		long productID = 0;
				
		try {
			sqlStatement = "UPDATE PRODUCT_LINK SET" +
					" TIMESTAMP = ?, SYSTEMUSER_ID = ?, PRODUCTGROUPCODE = ?" + 
					" WHERE PRODUCT_ID = ?";
			stmtUpdate = con.prepareStatement(sqlStatement);
			
			sqlStatement = "SELECT PRODUCT_ID from PRODUCT WHERE PRODUCTGROUP_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productGroup.getID());
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				productID = rs.getLong(1);
				
				// Time and user are rebound for each product, so each row gets its own timestamp.
				stmtUpdate.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				stmtUpdate.setLong(2, this.getSysUserID());
				stmtUpdate.setString(3, productGroup.getCode());
				stmtUpdate.setLong(4, productID);
				
				stmtUpdate.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
				if (stmtUpdate != null) {
					stmtUpdate.close();
				}
			} catch (SQLException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
    
    
	/**
	 * Returns a group holding only its ID and the two exclude-correction flags for the product's
	 * group, or null when the product is not found.
	 */
	@Override
	public ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ProductGroup pg = null;
        
        try {
            Connection con = Transaction.getConnection();            
            String sqlStatement = "SELECT PG.PRODUCTGROUP_ID, PG.EXCLUDECORRSHORTAGES, PG.EXCLUDECORROVERDELIVERIES" +
								  " FROM PRODUCT P, PRODUCTGROUP PG" +
								  " WHERE P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID" +
								  " AND P.PRODUCT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            rs = stmt.executeQuery();
            if (rs.next()) {
            	int idx = 1;
				pg = new ProductGroup(rs.getLong(idx++));				
				pg.setCorrectionShortages(rs.getString(idx++).equals("Y"));
				pg.setCorrectionOverDeliveries(rs.getString(idx++).equals("Y"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }finally {
            DbUtils.close(rs,stmt);
        }
        return pg;
	}
	
	/**
	 * Returns the ID, code and a description in the session language for the product's group, or
	 * null when the product is not found. The description is null when no row exists in that
	 * language.
	 */
	@Override
	public ProductGroup getProductGroupInfoForProduct(long productID) throws ServerArchipelException {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ProductGroup pg = null;
        
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select pg.productgroup_id,\n" +
								  "       pg.code,\n" +
								  "       (select pgd.description\n" +
								  "          from productgroup_desc pgd\n" +
								  "         where pgd.language_id = ?\n" +
								  "           and pgd.productgroup_id = pg.productgroup_id)\n" +
								  "  from productgroup pg, product p\n" +
								  " where pg.productgroup_id = p.productgroup_id\n" +
								  " and p.product_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, productID);
            rs = stmt.executeQuery();
            if (rs.next()) {
            	int idx = 1;
				pg = new ProductGroup(rs.getLong(idx++));				
				pg.setCode(rs.getString(idx++));
				DescriptionObject dObj = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++));
				pg.addDescription(dObj);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }
        return pg;
	}
	

	/**
	 * Lists the groups of products recorded in uniqueitembufferinfo for the plant, matching
	 * product_link_id against PRODUCT_ID, with their descriptions in the session language. The
	 * join is inner, so groups without a description in that language are not listed. DISTINCT
	 * removes repeated group and description pairs, and each DTOCode gets an empty code.
	 */
	@Override
	public List<DTOCode> findAllProductGroupsForProcessBuffer(long plantID) throws ServerArchipelException{
		String sql = "SELECT DISTINCT pgd.productgroup_id, pgd.description \n " +
					 " FROM uniqueitembufferinfo ubi, product p JOIN productgroup_desc pgd ON pgd.productgroup_id = p.productgroup_id \n " +
					 "WHERE ubi.plant_id = ? \n "+ 
					 "  AND p.product_id = ubi.product_link_id \n "+
					 "  AND pgd.language_id = ?";
		List<DTOCode> productGroups = new ArrayList<DTOCode>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
	    try{
	    	stmt = con.prepareStatement(sql);
	    	stmt.setLong(1, plantID);
	    	stmt.setLong(2, getSession().getCurrentLanguage().getID());
	    	rs = stmt.executeQuery();
	    	
	    	while(rs.next()){
	    		DTOCode productGroup = new DTOCode(rs.getLong(1), "", rs.getString(2));
				productGroups.add(productGroup);
	    	}

	    } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
		return productGroups;
	}
	
	/**
	 * These getters and setters keep values in session variables so they survive between the load
	 * and the store of a group; each long getter returns -1 when its variable was never set.
	 */
	private long getOldPGTurnoverGroupWashID() {
		return getSessionVariableLongType("oldPGTurnoverGroupWashID", -1L);
	}
	
	private void setOldPGTurnoverGroupWashID(long oldPGTurnoverGroupWashID) {
		setSessionVariable("oldPGTurnoverGroupWashID", oldPGTurnoverGroupWashID);
	}

	private long getOldPGTurnoverGroupRentID() {
		return getSessionVariableLongType("oldPGTurnoverGroupRentID", -1L);
	}
	
	private void setOldPGTurnoverGroupRentID(long oldPGTurnoverGroupRentID) {
		setSessionVariable("oldPGTurnoverGroupRentID", oldPGTurnoverGroupRentID);
	}	
	
	private long getOldPGTurnoverGroupReplacementID() {
		return getSessionVariableLongType("oldPGTurnoverGroupReplacementID", -1L);
	}
	
	private void setOldPGTurnoverGroupReplacementID(long oldPGTurnoverGroupReplacementID) {
		setSessionVariable("oldPGTurnoverGroupReplacementID", oldPGTurnoverGroupReplacementID);
	}	
	
	private long getOldPGTurnoverGroupSalesID() {
		return getSessionVariableLongType("oldPGTurnoverGroupSalesID", -1L);
	}
	
	private void setOldPGTurnoverGroupSalesID(long oldPGTurnoverGroupSalesID) {
		setSessionVariable("oldPGTurnoverGroupSalesID", oldPGTurnoverGroupSalesID);
	}		
	
	private long getOldPGTurnoverGroupLossID() {
		return getSessionVariableLongType("oldPGTurnoverGroupLossID", -1L);
	}
	
	private void setOldPGTurnoverGroupLossID(long oldPGTurnoverGroupLossID) {
		setSessionVariable("oldPGTurnoverGroupLossID", oldPGTurnoverGroupLossID);
	}
	
	/**
	 * Holds the tax group seen by loadDetails, with 0 meaning none and -1 meaning no value was
	 * saved.
	 */
	private long getOldTaxGroupID() {
		return getSessionVariableLongType("oldTaxGroupID", -1L);
	}
	
	private void setOldTaxGroupID(long oldTaxGroupID) {
		setSessionVariable("oldTaxGroupID", oldTaxGroupID);
	}
	
	private long getOldPGTurnoverGroupAdvanceID() {
		return getSessionVariableLongType("oldPGTurnoverGroupAdvanceID", -1L);
	}
	
	private void setOldPGTurnoverGroupAdvanceID(long oldPGTurnoverGroupAdvanceID) {
		setSessionVariable("oldPGTurnoverGroupAdvanceID", oldPGTurnoverGroupAdvanceID);
	}
	
	private long getOldPGTurnoverGroupCorrectionsID() {
		return getSessionVariableLongType("oldPGTurnoverGroupCorrectionsID", -1L);
	}
	
	private void setOldPGTurnoverGroupCorrectionsID(long oldPGTurnoverGroupCorrectionsID) {
		setSessionVariable("oldPGTurnoverGroupCorrectionsID", oldPGTurnoverGroupCorrectionsID);
	}
	
	
	private long getOldPGTurnoverGroupWashCOGID() {
		return getSessionVariableLongType("oldPGTurnoverGroupWashCOGID", -1L);
	}
	
	private void setOldPGTurnoverGroupWashCOGID(long oldPGTurnoverGroupWashCOGID) {
		setSessionVariable("oldPGTurnoverGroupWashCOGID", oldPGTurnoverGroupWashCOGID);
	}
	
	private long getOldPGTurnoverGroupLoanID() {
		return getSessionVariableLongType("oldPGTurnoverGroupLoanID", -1L);
	}
	
	private void setOldPGTurnoverGroupLoanID(long oldPGTurnoverGroupLoanID) {
		setSessionVariable("oldPGTurnoverGroupLoanID", oldPGTurnoverGroupLoanID);
	}
		
	private long getOldPGTurnoverGroupRentNotRetID() {
		return getSessionVariableLongType("oldPGTurnoverGroupRentNotRetID", -1L);
	}
	
	private void setOldPGTurnoverGroupRentNotRetID(long oldPGTurnoverGroupRentNotRetID) {
		setSessionVariable("oldPGTurnoverGroupRentNotRetID", oldPGTurnoverGroupRentNotRetID);
	}
	
	/**
	 * Fallback plant for getCollectionForCombo and loadPlantDepartment when the session has no
	 * current business unit with a plant.
	 */
	@Override
	public void setPlantID (long plantID) throws ServerArchipelException {		
		setSessionVariable("plantID", plantID);
	}

	private long getPlantID() {
		return getSessionVariableLongType("plantID", -1L);
	}
	
	
	/**
	 * Set by actionsBeforeStorePO and compared with the new code in actionsAfterStorePO.
	 */
	private String getOldProductGroupCode() {
		return (String)getSessionVariable("oldProductGroupCode");
	}
	
	private void setOldProductGroupCode(String oldProductGroupCode) throws ServerArchipelException {
		setSessionVariable("oldProductGroupCode", oldProductGroupCode);
	}
	
	/**
	 * Any exception while checking the FLEXFIELDS module counts as the module not being present
	 * and is not logged.
	 */
	private boolean hasFlexFields() {
		boolean hasFlexFields = false;
		try {
			hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
		}catch (Exception ex) {
			hasFlexFields = false;
		}
		return hasFlexFields;
	}

	/**
	 * Same check for CHARGESPECIALSIZE, except that the exception is logged before returning
	 * false.
	 */
	private boolean hasChargeSpecialSize() {
		boolean hasChargeSpecialSize = false;
		try {
			hasChargeSpecialSize = AppServer.getInstance().hasModule("CHARGESPECIALSIZE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			hasChargeSpecialSize = false;
		}
		return hasChargeSpecialSize;
	}
}
