package obvatia.bl.plant;

import obvatia.bl.applicationaccess.CustomerUserInstructionExclPlantDep;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.Currency;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.plant.IPDBUOrderingCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.plant.IPDCostPriceListDetail;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDDistrictPlant;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDEmployeeFunction;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.plant.IPDServiceTeam;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnitOrderingCustomer;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongFunction;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the plants and what belongs to them: business units with their activities, plant
 * departments, depots, districts, employees with their functions and dialogs, and cost price
 * lists. The lists that no delegate offers are selected by ID here (tables and columns of the
 * given SQL) and loaded through the delegate of their class.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PlantMgr extends GenericManager implements IPlantMgr {

	private static final String BU_IDS = "select BU.BUSINESSUNIT_ID from BUSINESSUNIT BU where ";
	private static final String PD_IDS = "select PD.PLANTDEPARTMENT_ID from PLANTDEPARTMENT PD where ";
	private static final String DEPOT_IDS = "select D.DEPOT_ID from DEPOT D where exists (select 1 from ROUTE R where R.DEPOT_ID = D.DEPOT_ID and ";
	/** invoice frequencies from this number on invoice per month (see the invoice generators) */
	private static final int MONTHLY_START = 100;

	private IPDPlant pdPlant;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDBUOrderingCustomer pdBUOrderingCustomer;
	private IPDBusinessUnitActivities pdBusinessUnitActivities;
	private IPDPlantDepartment pdPlantDepartment;
	private IPDDepot pdDepot;
	private IPDDistrictPlant pdDistrictPlant;
	private IPDEmployee pdEmployee;
	private IPDEmployeeFunction pdEmployeeFunction;
	private IPDServiceTeam pdServiceTeam;
	private IPDCostPriceListDetail pdCostPriceListDetail;
	private IPDDialogs pdDialogs;
	private PlantService plantService;

	// ---------------------------------------------------------------- queries by ID

	/** @return the IDs in the first column of the query, run with the given parameters */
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

	private ArrayList<BusinessUnit> loadBUs(String where, Object... params) throws ServerArchipelException {
		return load(pdBusinessUnit, BusinessUnit::new, BU_IDS + where + " order by BU.CODE", params);
	}

	private ArrayList<PlantDepartment> loadPlantDepartments(String where, Object... params) throws ServerArchipelException {
		return load(pdPlantDepartment, PlantDepartment::new, PD_IDS + where + " order by PD.CODE", params);
	}

	private ArrayList<Depot> loadDepots(String routeWhere, Object... params) throws ServerArchipelException {
		return load(pdDepot, Depot::new, DEPOT_IDS + routeWhere + ") order by D.CODE", params);
	}

	/** @return the IDs of the plants of the business units of the session's user group */
	private Set<Long> getPlantIDsPerSystemUser() throws ServerArchipelException {
		Set<Long> plantIDs = new HashSet<Long>();
		for (BusinessUnit bu : pdBusinessUnit.getCollectionPerSystemUser()) {
			if (bu.getPlant() != null)
				plantIDs.add(Long.valueOf(bu.getPlant().getID()));
		}
		return plantIDs;
	}

	private <T extends PersistentObject & obvatia.bl.IPOChild> void storeChild(long parentID, T child, char dbFlag,
			Class<T> childClass) throws ServerArchipelException {
		child.setDbFlag(dbFlag);
		ArrayList<T> children = new ArrayList<T>();
		children.add(child);
		childPD(childClass).storeAll(parentID, children);
	}

	@SuppressWarnings("unchecked")
	private static <T extends PersistentObject & obvatia.bl.IPOChild> IPDPOChild<T> childPD(Class<T> childClass) {
		return (IPDPOChild<T>) PersistenceDelegate.getPersistenceDelegateByPO(childClass);
	}

	// ---------------------------------------------------------------- plants

	/** Creates the plant with its image. */
	@Override
	@AbsTransactional(doCommit = true)
	public long createPlant(Plant po, byte[] imageData) throws ServerArchipelException {
		po.setImageData(imageData);
		return pdPlant.create(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePlant(Plant plant) throws ServerArchipelException {
		plantService.updatePlant(plant);
	}

	/** Stores the plant with its image and its image for My Uniform Assistant. */
	@Override
	@AbsTransactional(doCommit = true)
	public void updatePlant(Plant currObj, byte[] imageData, byte[] assistantImageData) throws ServerArchipelException {
		currObj.setImageData(imageData);
		if (assistantImageData != null) {
			if (currObj.getMyUniformAssistantImage() == null)
				currObj.setMyUniformAssistantImage(new obvatia.bl.MyUniformAssistantImage());
			currObj.getMyUniformAssistantImage().setImage(assistantImageData);
		}
		plantService.updatePlant(currObj);
	}

	/** @return the plants that are a head office: those with no head office of their own */
	@Override
	public ArrayList getAllHeadOffices() throws ServerArchipelException {
		return load(pdPlant, Plant::new, "select P.PLANT_ID from PLANT P where P.HEADOFFICE_ID is null order by P.CODE");
	}

	/** @return the plants that meet the criteria, each with its details */
	@Override
	public ArrayList getDetailsAllPlants(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Plant> plants = pdPlant.getCollection(sc);
		for (Plant plant : plants)
			pdPlant.loadDetails(plant);
		return plants;
	}

	/** @return the active plants, which web users can be given */
	@Override
	public ArrayList getPlantsForWebUserDialog() throws ServerArchipelException {
		ArrayList<Plant> plants = new ArrayList<Plant>();
		for (Plant plant : pdPlant.getCollection(null)) {
			if (plant.isActive())
				plants.add(plant);
		}
		return plants;
	}

	@Override
	public DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException {
		return pdPlant.getPlantCodeAndNameByID(plantID);
	}

	@Override
	public String getPlantCodeByID(long plantID) throws ServerArchipelException {
		return pdPlant.getPlantCodeByID(plantID);
	}

	/** @return the plants of the business units of the session's user group */
	@Override
	public ArrayList getCollectionPerSystemUser() throws ServerArchipelException {
		return load(pdPlant, Plant::new, "select P.PLANT_ID from PLANT P where exists (select 1 from BUSINESSUNIT BU, "
				+ "BUSINESSUNITSPERUSERGROUP BUG where BUG.USERGROUP_ID = ? and BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID "
				+ "and BU.PLANT_ID = P.PLANT_ID) order by P.CODE", Long.valueOf(getUserGroupID()));
	}

	/**
	 * @return the plants of the session's user group; with servicingStockroom only those with a
	 *         business unit that manages a stock room
	 */
	@Override
	public ArrayList getCollectionPerSystemUser(boolean servicingStockroom) throws ServerArchipelException {
		if (!servicingStockroom)
			return getCollectionPerSystemUser();
		return load(pdPlant, Plant::new, "select P.PLANT_ID from PLANT P where exists (select 1 from BUSINESSUNIT BU, "
				+ "BUSINESSUNITSPERUSERGROUP BUG, STOCKROOM SR where BUG.USERGROUP_ID = ? and BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID "
				+ "and BU.PLANT_ID = P.PLANT_ID and SR.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID) order by P.CODE",
				Long.valueOf(getUserGroupID()));
	}

	private long getUserGroupID() {
		return getSession().getSysUserProfile().getUserGroup().getID();
	}

	/** @return the remit batch time limit of the plant (time of day), null when it has none */
	@Override
	public Timestamp getRemitBatchTimeLimitForPlantID(long plantID) throws ServerArchipelException {
		Plant plant = new Plant(plantID);
		pdPlant.loadInfo(plant);
		return plant.getRbLimitTime() == null ? null : new Timestamp(plant.getRbLimitTime().getTime());
	}

	/**
	 * @return true when the plant invoices per month (frequency 100 on) with prices of a shorter
	 *         period, which a coefficient turns into monthly prices
	 */
	@Override
	public boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long plantID) throws ServerArchipelException {
		return !queryIDs("select PIF.PLANTINVOICEFREQUENCY_ID from PLANTINVOICEFREQUENCY PIF, INVOICEFREQUENCY F "
				+ "where PIF.PLANT_ID = ? and F.INVOICEFREQUENCY_ID = PIF.INVOICEFREQUENCY_ID "
				+ "and F.INVOICEFREQUENCYNUMBER >= ? and F.PRICEFREQUENCYNUMBER < ?", Long.valueOf(plantID),
				Integer.valueOf(MONTHLY_START), Integer.valueOf(MONTHLY_START)).isEmpty();
	}

	/** @return the PDF exports of the plant that the criteria name (plant_id) */
	@Override
	public Collection getAllPlantPDFExports(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria.ConditionObject plantCondition = sc == null ? null : sc.getConditionForField("plant_id");
		if (plantCondition == null || plantCondition.value == null)
			return new ArrayList();
		Plant plant = genericLoad(((Number) plantCondition.value).longValue(), Plant.class);
		return plant.getPlantPDFExports() == null ? new ArrayList() : plant.getPlantPDFExports();
	}

	// ---------------------------------------------------------------- business units

	@Override
	public BusinessUnit getBusinessUnitInfo(long businessUnitID) throws ServerArchipelException {
		BusinessUnit bu = new BusinessUnit(businessUnitID);
		pdBusinessUnit.loadInfoAndPlant(bu);
		return bu;
	}

	/** @return the business unit with its plant and activities */
	@Override
	public BusinessUnit getBusinessUnitInfoAndActivities(long businessUnitID) throws ServerArchipelException {
		BusinessUnit bu = getBusinessUnitInfo(businessUnitID);
		bu.setAllActivities(pdBusinessUnitActivities.loadAll(businessUnitID));
		return bu;
	}

	@Override
	public ArrayList getBusinessUnitPerSystemUser() throws ServerArchipelException {
		return pdBusinessUnit.getCollectionPerSystemUser();
	}

	@Override
	public List<BusinessUnit> getBusinessUnitPerSystemUserForSelectionField() throws ServerArchipelException {
		return pdBusinessUnit.getCollectionPerSystemUser();
	}

	@Override
	public ArrayList getBusinessUnitPerSystemUserAndPlant(long plantID) throws ServerArchipelException {
		ArrayList<BusinessUnit> result = new ArrayList<BusinessUnit>();
		for (BusinessUnit bu : pdBusinessUnit.getCollectionPerSystemUser()) {
			if (bu.getPlant() != null && bu.getPlant().getID() == plantID)
				result.add(bu);
		}
		return result;
	}

	/** @return the business units of the session's user group that service operating rooms */
	@Override
	public ArrayList getBusinessUnitPerSystemUserCheckOR() throws ServerArchipelException {
		ArrayList<BusinessUnit> result = new ArrayList<BusinessUnit>();
		for (BusinessUnit bu : pdBusinessUnit.getCollectionPerSystemUser()) {
			if (bu.isOrServicingBU())
				result.add(bu);
		}
		return result;
	}

	/**
	 * @return the business units of the session's user group whose plant code and own code lie in
	 *         the given ranges (an empty bound is open)
	 */
	@Override
	public ArrayList getAllBUPerSystemUser(String minPlant, String maxPlant, String minBusinessUnit, String maxBusinessUnit)
			throws ServerArchipelException {
		ArrayList<BusinessUnit> result = new ArrayList<BusinessUnit>();
		Map<Long, String> plantCodes = new HashMap<Long, String>();
		for (BusinessUnit bu : pdBusinessUnit.getCollectionPerSystemUser()) {
			String plantCode = null;
			if (bu.getPlant() != null) {
				Long plantID = Long.valueOf(bu.getPlant().getID());
				if (!plantCodes.containsKey(plantID))
					plantCodes.put(plantID, pdPlant.getPlantCodeByID(plantID.longValue()));
				plantCode = plantCodes.get(plantID);
			}
			if (inRange(plantCode, minPlant, maxPlant) && inRange(bu.getCode(), minBusinessUnit, maxBusinessUnit))
				result.add(bu);
		}
		return result;
	}

	private static boolean inRange(String code, String min, String max) {
		String c = code == null ? "" : code;
		return (min == null || min.trim().isEmpty() || c.compareTo(min.trim()) >= 0)
				&& (max == null || max.trim().isEmpty() || c.compareTo(max.trim()) <= 0);
	}

	/** @return the business units of the plants that the licence names; none without a licence */
	@Override
	public List<BusinessUnit> getAllBusinessUnitsPerCurrentLicense() throws ServerArchipelException {
		List<BusinessUnit> result = new ArrayList<BusinessUnit>();
		for (Plant licensed : ServerMgr.getInstance().getAllPlantCodeFromLicenseFile()) {
			Plant plant = pdPlant.getPlantByCode(licensed.getCode());
			if (plant != null)
				result.addAll(pdBusinessUnit.getAllBusinessUnitsOfPlant(plant.getID()));
		}
		return result;
	}

	/** @return the business units of the plant that invoice an activity for a business unit */
	@Override
	public ArrayList getAllBUDefinedAsInvoiceForPlant(long plantID) throws ServerArchipelException {
		return loadBUs("BU.PLANT_ID = ? and exists (select 1 from BUSINESSUNITACTIVITIES BUA "
				+ "where BUA.INVOICEDBYBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID)", Long.valueOf(plantID));
	}

	/** @return the business units that process the activity */
	@Override
	public ArrayList getAllBUDefinedForActivity(long activityID) throws ServerArchipelException {
		return loadBUs("exists (select 1 from BUSINESSUNITACTIVITIES BUA where BUA.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
				+ "and BUA.ACTIVITY_ID = ?)", Long.valueOf(activityID));
	}

	/** @return the business units that process or invoice the activity */
	@Override
	public ArrayList getAllBUsForActivity(long activityID) throws ServerArchipelException {
		return loadBUs("exists (select 1 from BUSINESSUNITACTIVITIES BUA where BUA.ACTIVITY_ID = ? and "
				+ "(BUA.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID or BUA.INVOICEDBYBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID))",
				Long.valueOf(activityID));
	}

	/** @return the business units of the plant that manage a stock room */
	@Override
	public ArrayList getAllBUsManagingStockForPlant(long plantID) throws ServerArchipelException {
		return loadBUs("BU.PLANT_ID = ? and exists (select 1 from STOCKROOM SR where SR.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID)",
				Long.valueOf(plantID));
	}

	/** @return the business units of the session's user group that manage a stock room */
	@Override
	public ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException {
		return loadBUs("exists (select 1 from BUSINESSUNITSPERUSERGROUP BUG where BUG.USERGROUP_ID = ? and "
				+ "BUG.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID) and exists (select 1 from STOCKROOM SR "
				+ "where SR.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID)", Long.valueOf(getUserGroupID()));
	}

	/** @return the business units that process activities of the customer */
	@Override
	public ArrayList<BusinessUnit> getBUsFromCustomerActivities(long customerID) throws ServerArchipelException {
		return loadBUs("exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? "
				+ "and CA.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID)", Long.valueOf(customerID));
	}

	/** @return the rent business units of the customer's products (PLPC) of the product */
	@Override
	public ArrayList getBUsForResidentialRent(long customerID, long productID) throws ServerArchipelException {
		return loadBUs("exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? "
				+ "and PLPC.RENTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID)", Long.valueOf(customerID), Long.valueOf(productID));
	}

	/**
	 * @return the business units that process activities of the customer, with the internal
	 *         business unit when one is given; with checkDefault the customer's default business
	 *         unit when the customer has no such activity
	 */
	@Override
	public ArrayList getProcessingBUsFromCustomerActivities(long customerID, long internalBUID, boolean checkDefault)
			throws ServerArchipelException {
		ArrayList<BusinessUnit> result = loadBUs("exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? "
				+ "and CA.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and (? <= 0 or CA.INTERNALPROCESSINGBU_ID = ?))",
				Long.valueOf(customerID), Long.valueOf(internalBUID), Long.valueOf(internalBUID));
		if (result.isEmpty() && checkDefault)
			result = loadBUs("exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = ? and "
					+ "C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID)", Long.valueOf(customerID));
		return result;
	}

	/**
	 * @return the internal business units of the customer's activities, of the processing
	 *         business unit when one is given; with checkDefault the processing business unit
	 *         itself when the customer has no such activity
	 */
	@Override
	public ArrayList getInternalBUsFromCustomerActivities(long customerID, long processingBUID, boolean checkDefault)
			throws ServerArchipelException {
		ArrayList<BusinessUnit> result = loadBUs("exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? "
				+ "and CA.INTERNALPROCESSINGBU_ID = BU.BUSINESSUNIT_ID and (? <= 0 or CA.PROCESSBUSINESSUNIT_ID = ?))",
				Long.valueOf(customerID), Long.valueOf(processingBUID), Long.valueOf(processingBUID));
		if (result.isEmpty() && checkDefault && processingBUID > 0)
			result.add(getBusinessUnitInfo(processingBUID));
		return result;
	}

	/** @return the invoicing business unit of the customer's activity with the two business units, or null */
	@Override
	public BusinessUnit getInvoiceBusinessUnitByProcessingAndInternalBUs(long customerID, long processBuID, long internalBuID)
			throws ServerArchipelException {
		ArrayList<Long> ids = queryIDs("select CA.INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? "
				+ "and CA.PROCESSBUSINESSUNIT_ID = ? and CA.INTERNALPROCESSINGBU_ID = ?", Long.valueOf(customerID),
				Long.valueOf(processBuID), Long.valueOf(internalBuID));
		return ids.isEmpty() ? null : getBusinessUnitInfo(ids.get(0).longValue());
	}

	// ---------------------------------------------------------------- activities of business units

	@Override
	public ArrayList getAllBusinessUnitActivities(long buID) throws ServerArchipelException {
		return pdBusinessUnitActivities.loadAll(buID);
	}

	@Override
	public ArrayList getAllBusinessUnitActivitiesForCombo(long businessUnitID) throws ServerArchipelException {
		return pdBusinessUnitActivities.loadAll(businessUnitID);
	}

	@Override
	public BusinessUnitActivities getBusinessUnitActivity(long activityID, long buID) throws ServerArchipelException {
		return pdBusinessUnitActivities.loadBUA(activityID, buID);
	}

	/** Stores the activities of the business unit as their flags say (insert, update, delete). */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateBusinessUnitActivities(long buID, ArrayList allActivities) throws ServerArchipelException {
		pdBusinessUnitActivities.storeAll(buID, allActivities);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateBusinessUnitActivity(BusinessUnitActivities bua, long buID) throws ServerArchipelException {
		storeChild(buID, bua, 'U', BusinessUnitActivities.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteBusinessUnitActivities(long buID, long activityID) throws ServerArchipelException {
		storeChild(buID, new BusinessUnitActivities(activityID), 'D', BusinessUnitActivities.class);
	}

	/** @return the internal business units defined for the activity in the business unit */
	@Override
	public ArrayList<InternalBUActivities> getAllInternalBUActivities(long activityID, long businessUnitID)
			throws ServerArchipelException {
		ArrayList<InternalBUActivities> result = new ArrayList<InternalBUActivities>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<long[]> rows = new ArrayList<long[]>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select IBA.INTERNALPROCESSINGBU_ID, IBA.DEFAULTVALUE "
					+ "from INTERNALBUACTIVITIES IBA where IBA.ACTIVITY_ID = ? and IBA.BUSINESSUNIT_ID = ? "
					+ "order by IBA.INTERNALBUACTIVITIES_ID");
			stmt.setLong(1, activityID);
			stmt.setLong(2, businessUnitID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String defaultValue = rs.getString(2);
				rows.add(new long[] { rs.getLong(1), "Y".equals(defaultValue) || "1".equals(defaultValue) ? 1 : 0 });
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (long[] row : rows) {
			InternalBUActivities iba = new InternalBUActivities();
			iba.setInternalProcessingBU(getBusinessUnitInfo(row[0]));
			iba.setDefaultValue(row[1] == 1);
			result.add(iba);
		}
		return result;
	}

	// ---------------------------------------------------------------- special scans, ordering customers, pre-wash days

	/** @return true when a customer of the business unit has the product in its product list */
	@Override
	public boolean existPLPCForProductAndBU(long productID, long buID) throws ServerArchipelException {
		return !queryIDs("select PLPC.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMER C "
				+ "where PLPC.PRODUCT_ID = ? and C.CUSTOMER_ID = PLPC.CUSTOMER_ID and C.DEFAULTBUSINESSUNIT_ID = ?",
				Long.valueOf(productID), Long.valueOf(buID)).isEmpty();
	}

	/** @return true while a special scan (SPECIALSCANS) has no product of the business unit yet */
	@Override
	public boolean existSpecialScansNotDefinedInBU(long buID) throws ServerArchipelException {
		return !queryIDs("select S.SPECIALSCAN_ID from SPECIALSCANS S where not exists (select 1 from BUSINESSUNITSPECIALSCAN B "
				+ "where B.BUSINESSUNIT_ID = ? and B.SPECIALSCAN_ID = S.SPECIALSCAN_ID)", Long.valueOf(buID)).isEmpty();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long createBUOrderingCustomers(DTOBusinessUnitOrderingCustomer po) throws ServerArchipelException {
		return pdBUOrderingCustomer.create(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeBUOrderingCustomers(DTOBusinessUnitOrderingCustomer dto) throws ServerArchipelException {
		pdBUOrderingCustomer.store(dto);
	}

	@Override
	public ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException {
		return pdBUOrderingCustomer.getCollection(sc);
	}

	@Override
	public ArrayList<BUPreWashDaysDefinition> getCollectionForBUPreWashDaysDefinitionTable(SelectionCriteria conditions)
			throws ServerArchipelException {
		return genericGetAll(conditions, BUPreWashDaysDefinition.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeBUPreWashsDayDefinition(long id) throws ServerArchipelException {
		genericDelete(id, BUPreWashDaysDefinition.class);
	}

	// ---------------------------------------------------------------- plant departments

	@Override
	public ArrayList getAllPlantDepartments(long plantID) throws ServerArchipelException {
		return pdPlantDepartment.loadAll(plantID);
	}

	@Override
	public ArrayList getAllPlantDepartmentsForCombo(long plantID) throws ServerArchipelException {
		return pdPlantDepartment.loadAll(plantID);
	}

	/** @return the plant departments of the other plants (of all plants for a plant ID of -1) */
	@Override
	public ArrayList getAllFromOtherPlants(long plantID) throws ServerArchipelException {
		return loadPlantDepartments("PD.PLANT_ID <> ?", Long.valueOf(plantID));
	}

	/** @return the plant departments of the customer and of its departments */
	@Override
	public ArrayList getAllPlantDepartmentPerCustomer(long customerID) throws ServerArchipelException {
		return loadPlantDepartments("(exists (select 1 from DEPARTMENT D where D.CUSTOMER_ID = ? and "
				+ "D.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID) or exists (select 1 from CUSTOMER C where "
				+ "C.CUSTOMER_ID = ? and C.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID))", Long.valueOf(customerID),
				Long.valueOf(customerID));
	}

	/**
	 * @return the plant departments of the plants of the customer's default business unit and of
	 *         the business units that process its activities
	 */
	@Override
	public ArrayList getAllPlantDepForCustomersDefOrProcBU(long customerID) throws ServerArchipelException {
		return loadPlantDepartments("PD.PLANT_ID in (select BU.PLANT_ID from BUSINESSUNIT BU, CUSTOMER C where "
				+ "C.CUSTOMER_ID = ? and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID union select BU.PLANT_ID from "
				+ "BUSINESSUNIT BU, CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? and "
				+ "BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID)", Long.valueOf(customerID), Long.valueOf(customerID));
	}

	/** @return the plant departments of the plants of the business units of the session's user group */
	@Override
	public ArrayList getPlantDepartmentsWithBUCheck() throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (Long plantID : getPlantIDsPerSystemUser())
			result.addAll(pdPlantDepartment.loadAll(plantID.longValue()));
		return result;
	}

	/**
	 * @return the plant departments a user instruction can be excluded for: those of the plants
	 *         of the session's user group
	 */
	@Override
	public ArrayList getAvailablePlantDepartmentsForUserInstructionsExclude(Object po) throws ServerArchipelException {
		// each department as an exclusion row of the kind the screen edits (general or customer), under the ID of the
		// instruction, as the rows of the instruction are
		ArrayList result = new ArrayList();
		for (Object o : getPlantDepartmentsWithBUCheck()) {
			GeneralUserInstructionExclPlantDep row = po instanceof CustomerUserInstructionExclPlantDep
					? new CustomerUserInstructionExclPlantDep(((PersistentObject) po).getID(),
							((CustomerUserInstructionExclPlantDep) po).getCustomerID())
					: new GeneralUserInstructionExclPlantDep(((PersistentObject) po).getID());
			row.setPlantDepartment((PlantDepartment) o);
			row.setDbFlag('I');
			result.add(row);
		}
		return result;
	}

	@Override
	public ArrayList getAllPlantDepartmentFinMethod(long plantDepartmentID) throws ServerArchipelException {
		return genericLoadAll(plantDepartmentID, PlantDepartmentFinMethod.class);
	}

	/** Stores the finishing methods of the plant department as their flags say. */
	@Override
	@AbsTransactional(doCommit = true)
	public void updatePlantDepartmentFinMethod(long plantDepartmentID, ArrayList selectedFinishingMethods)
			throws ServerArchipelException {
		childPD(PlantDepartmentFinMethod.class).storeAll(plantDepartmentID, selectedFinishingMethods);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deletePlantDepartmentFinMethod(long plantDepartmentID, long finishingMethodID) throws ServerArchipelException {
		storeChild(plantDepartmentID, new PlantDepartmentFinMethod(finishingMethodID), 'D', PlantDepartmentFinMethod.class);
	}

	// ---------------------------------------------------------------- depots, districts, service teams

	/** @return the depots of the routes of the plant that drive (or, with isPackingDay, are packed) on the day */
	@Override
	public ArrayList getAllDepotsForDay(long dayID, long plantID, boolean isPackingDay) throws ServerArchipelException {
		return loadDepots((isPackingDay ? "R.PACKINGDAY_ID" : "R.DRIVINGDAY_ID") + " = ? and R.PLANT_ID = ?",
				Long.valueOf(dayID), Long.valueOf(plantID));
	}

	/** @return the depots of the routes of the plant */
	@Override
	public ArrayList getAllDepotsForManagedStockPlant(long plantID) throws ServerArchipelException {
		return loadDepots("R.PLANT_ID = ?", Long.valueOf(plantID));
	}

	/** @return the depots of the routes of the business unit's plant */
	@Override
	public ArrayList getAllDepotsPerBU(long businessUnitID) throws ServerArchipelException {
		return loadDepots("R.PLANT_ID = (select BU.PLANT_ID from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = ?)",
				Long.valueOf(businessUnitID));
	}

	/** @return the depots of the routes of the plants of the session's user group */
	@Override
	public ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException {
		return loadDepots("R.PLANT_ID in (select BU.PLANT_ID from BUSINESSUNIT BU, BUSINESSUNITSPERUSERGROUP BUG "
				+ "where BUG.USERGROUP_ID = ? and BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID)", Long.valueOf(getUserGroupID()));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addDistrictPlant(DistrictPlant po) throws ServerArchipelException {
		return pdDistrictPlant.create(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateDistrictPlant(DistrictPlant districtPlant) throws ServerArchipelException {
		pdDistrictPlant.store(districtPlant);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteDistrictPlant(long districtID, long plantID) throws ServerArchipelException {
		pdDistrictPlant.removeDistrictPlant(districtID, plantID);
	}

	/** @return true when a route of the plant still uses the district */
	@Override
	public boolean checkExistRoute(long districtID, long plantID) throws ServerArchipelException {
		return pdDistrictPlant.checkExistRoute(districtID, plantID);
	}

	@Override
	public ArrayList getAllDistrictPlants(SelectionCriteria sc) throws ServerArchipelException {
		return pdDistrictPlant.getCollection(sc);
	}

	@Override
	public PersistentObject getDistrictPlant(long districtID, long plantID) throws ServerArchipelException {
		DistrictPlant districtPlant = new DistrictPlant(districtID);
		districtPlant.setPlant(new Plant(plantID));
		pdDistrictPlant.load(districtPlant);
		return districtPlant;
	}

	@Override
	public ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException {
		return pdDistrictPlant.getDistrictPlantsForBU(buID);
	}

	/**
	 * @return the service teams of the plant of the business unit (of the customer's default
	 *         business unit when none is given)
	 */
	@Override
	public ArrayList getAllServiceTeamsForCustomersBU(long customerID, long businessUnitID) throws ServerArchipelException {
		long buID = businessUnitID;
		if (buID <= 0) {
			ArrayList<Long> ids = queryIDs("select C.DEFAULTBUSINESSUNIT_ID from CUSTOMER C where C.CUSTOMER_ID = ?",
					Long.valueOf(customerID));
			if (ids.isEmpty())
				return new ArrayList();
			buID = ids.get(0).longValue();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", SelectionCriteria.EQUAL, Long.valueOf(pdBusinessUnit.getPlantIdForBusinessUnitId(buID)),
				SelectionCriteria.AND);
		return pdServiceTeam.getCollection(sc);
	}

	// ---------------------------------------------------------------- employees and their functions

	@Override
	public ArrayList getAllEmployees(SelectionCriteria sc, boolean justCollectionResponsible, boolean justDrivers)
			throws ServerArchipelException {
		return pdEmployee.getCollection(sc, justCollectionResponsible, justDrivers);
	}

	@Override
	public ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException {
		return pdEmployee.getAllEmployeesForPlant(plantID);
	}

	@Override
	public ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException {
		return pdEmployee.getAllEmployeesForPlant(sc);
	}

	/** @return the employees of the search field that meet the criteria, for the dialog */
	@Override
	public ArrayList getAllEmployeesForSearchField(Object value, SelectionCriteria sc, String dialogCode)
			throws ServerArchipelException {
		return pdEmployee.getCollectionForSearchField(sc, dialogCode);
	}

	@Override
	public ArrayList getDetailsEmployeesForSearchField(SelectionCriteria sc, String dialogCode) throws ServerArchipelException {
		return pdEmployee.dynamicGetCollection(sc, dialogCode);
	}

	@Override
	public ArrayList<DTOEmployee> getEmployeesByName(String partialName) throws ServerArchipelException {
		return pdEmployee.getEmployeesByName(partialName);
	}

	/** @return the ID of the employee of the number in the plant who may use the dialog on the date */
	@Override
	public long checkEmployeeDialog(String employeeInput, long plantID, long date, String dialogCode)
			throws ServerArchipelException {
		return pdEmployee.checkEmployeeDialog(employeeInput, plantID, ABSUtil.fromLongToDate(date), dialogCode);
	}

	@Override
	public Plant getPlantForEmployeeAndWorkspot(long plantID, long employeeNumber, int workspot, long employeeID)
			throws ServerArchipelException {
		return pdEmployee.getPlantForEmployeeAndWorkspot(plantID, employeeNumber, workspot, employeeID);
	}

	@Override
	public ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException {
		return pdEmployee.getRCDrivers(plantID, includeWebServiceTransfer);
	}

	@Override
	public ArrayList getRelatedEmployeesPerEmployeeFunction(long employeeFunctionID, boolean onlyActive)
			throws ServerArchipelException {
		return pdEmployeeFunction.getRelatedEmployees(employeeFunctionID, onlyActive);
	}

	@Override
	public Collection getAllDialogsPerEmployeeFunction(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, EmployeeFunctionDialogs.class);
	}

	/** @return one line per dialog, not selectable, for a new employee function (ID 0, the tab's ID of a new line) */
	@Override
	public Collection getDialogsForNewEmployeeFunction() throws ServerArchipelException {
		ArrayList<EmployeeFunctionDialogs> lines = new ArrayList<EmployeeFunctionDialogs>();
		for (Dialogs dialog : pdDialogs.getCollection(null)) {
			EmployeeFunctionDialogs line = new EmployeeFunctionDialogs();
			line.setEmployeeFunction(new EmployeeFunction(0));
			line.setDialogs(dialog);
			line.setSelectable(false);
			lines.add(line);
		}
		return lines;
	}

	/** Gives the employee function a line (not selectable) for each dialog that it has none for yet. */
	@Override
	@AbsTransactional(doCommit = true)
	public void fillDialogsPerEmployeeFunctionTable(long employeeFunctionID) throws ServerArchipelException {
		Set<Long> present = new HashSet<Long>(queryIDs("select EFD.DIALOG_ID from EMPLOYEEFUNCTIONDIALOG EFD "
				+ "where EFD.EMPLOYEEFUNCTION_ID = ?", Long.valueOf(employeeFunctionID)));
		EmployeeFunction employeeFunction = new EmployeeFunction(employeeFunctionID);
		for (Dialogs dialog : pdDialogs.getCollection(null)) {
			if (present.contains(Long.valueOf(dialog.getID())))
				continue;
			EmployeeFunctionDialogs line = new EmployeeFunctionDialogs();
			line.setEmployeeFunction(employeeFunction);
			line.setDialogs(dialog);
			line.setSelectable(false);
			genericCreate(line);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void addEmployeeFunctionDialogs(EmployeeFunctionDialogs ed) throws ServerArchipelException {
		genericCreate(ed);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateEmployeeFunctionDialogs(EmployeeFunctionDialogs efd) throws ServerArchipelException {
		genericUpdate(efd);
	}

	/** @return the line of the dialog of the employee function, or null */
	@Override
	public EmployeeFunctionDialogs getEmployeeFunctionDialogs(long dialogID, long employeeFunctionID)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("EMPLOYEEFUNCTION_ID", SelectionCriteria.EQUAL, Long.valueOf(employeeFunctionID), SelectionCriteria.AND);
		for (EmployeeFunctionDialogs line : genericGetAll(sc, EmployeeFunctionDialogs.class)) {
			if (line.getDialogs() != null && line.getDialogs().getID() == dialogID)
				return line;
		}
		return null;
	}

	/**
	 * @return the budget of the authorization rule the criteria select, one row per currency: the stored one, else a
	 *         new one of 0 (a new rule, selected by an ID of -1, gets a row for each currency)
	 */
	@Override
	public Collection<EmployeeFunctionAuthDefDet> getAllEmployeeFunctionsAuthDefDet(SelectionCriteria sc)
			throws ServerArchipelException {
		ArrayList<EmployeeFunctionAuthDefDet> stored = genericGetAll(sc, EmployeeFunctionAuthDefDet.class);
		ArrayList<EmployeeFunctionAuthDefDet> budget = new ArrayList<EmployeeFunctionAuthDefDet>();
		for (Currency currency : genericGetAll(new SelectionCriteria(), Currency.class)) {
			EmployeeFunctionAuthDefDet det = new EmployeeFunctionAuthDefDet();
			for (EmployeeFunctionAuthDefDet s : stored) {
				if (s.getCurrency() != null && s.getCurrency().getID() == currency.getID())
					det = s;
			}
			det.setCurrency(currency);
			budget.add(det);
		}
		return budget;
	}

	/** @return true when the authorization rule has a definition that starts on the date */
	@Override
	public boolean existsEFADWithSameStartDate(long startDate, long employeeFunctionAuthID) throws ServerArchipelException {
		if (employeeFunctionAuthID <= 0)
			return false;
		java.sql.Date date = ABSUtil.fromLongToDate(startDate);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("employeefunctionauth", SelectionCriteria.EQUAL, Long.valueOf(employeeFunctionAuthID), SelectionCriteria.AND);
		for (EmployeeFunctionAuthDef def : genericGetAll(sc, EmployeeFunctionAuthDef.class)) {
			if (ABSUtil.compareSQLDates(def.getStartDate(), date) == 0)
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- cost price lists

	@Override
	public PersistentObject getCostPriceList(long oID) throws ServerArchipelException {
		return genericLoad(oID, CostPriceList.class);
	}

	@Override
	public ArrayList getCostPriceListDetails(SelectionCriteria conditions) throws ServerArchipelException {
		return pdCostPriceListDetail.dynamicGetCollection(conditions);
	}

	@Override
	public boolean existsCostPriceListDetail(long costPriceListID) throws ServerArchipelException {
		return pdCostPriceListDetail.existsCostPriceListDetail(costPriceListID);
	}

	/**
	 * @return true when the plant has another cost price list of the price type linked to the
	 *         cost price list
	 */
	@Override
	public boolean isThereAnotherCostPriceListPerPlantCount(long costPriceListPerPlantID, long plantID, int priceType,
			long costPriceListID) throws ServerArchipelException {
		return isThereAnotherCostPriceListPerPlant(costPriceListPerPlantID, plantID, priceType, "COSTPRICELIST_ID",
				Long.valueOf(costPriceListID));
	}

	/**
	 * @return true when the plant has another cost price list of the price type with the priority
	 */
	@Override
	public boolean isThereAnotherCostPriceListPerPlantCount(long costPriceListPerPlantID, long plantID, int priceType,
			int priority) throws ServerArchipelException {
		return isThereAnotherCostPriceListPerPlant(costPriceListPerPlantID, plantID, priceType, "PRIORITY",
				Integer.valueOf(priority));
	}

	private boolean isThereAnotherCostPriceListPerPlant(long costPriceListPerPlantID, long plantID, int priceType,
			String column, Object value) throws ServerArchipelException {
		return !queryIDs("select CPP.COSTPRICELISTPERPLANT_ID from COSTPRICELISTPERPLANT CPP where "
				+ "CPP.COSTPRICELISTPERPLANT_ID <> ? and CPP.PLANT_ID = ? and CPP.PRICETYPE = ? and CPP." + column + " = ?",
				Long.valueOf(costPriceListPerPlantID), Long.valueOf(plantID), Integer.valueOf(priceType), value).isEmpty();
	}
}
