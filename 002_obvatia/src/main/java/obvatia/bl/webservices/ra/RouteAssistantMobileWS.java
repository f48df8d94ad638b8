package obvatia.bl.webservices.ra;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.DeliveryDateDTO;
import obvatia.dto.ra.DistributionPointDTO;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.ReliefDriverDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.SafetyDTO;
import obvatia.dto.ra.StopDTO;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	private int noOfInv;
	private int settledStops;
	private int undeliveredStops;

	private List<RouteControl> routeControlList;
	private List<Stop> allStopsForAllRoutes = new ArrayList<Stop>();

	/**
	 * Starts at the maximum date so that the first route exported always lowers it; later exports
	 * for customers, departments, wearers and contracts use it as the earliest route date.
	 */
	protected Date minRouteDate = ABSUtil.getABSMaxDate();
	private long currentRouteControl_Id;

	/**
	 * Export all needed objects to mobile device
	 * 
	 * @param String
	 *            mobileUser
	 * @param String    plantCode
	 * @param String    mobileDeviceCode
	 * @return MobileDeviceDataDTO
	 * @throws WebServicesException
	 * @throws Exception
	 */

	public MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, String mobileUser,
			String plantCode, String mobileDeviceCode)
			throws WebServicesException, Exception {
		MobileDeviceDataDTO mobileDeviceDataResponse = new MobileDeviceDataDTO();
		List<Long> customerIDList = null;
		List<Long> custIDsWithMaxPermWearers = null; // for wearer access

		try {

			// Set before validation, which may rely on the device code.
			this.mobileDeviceCode = mobileDeviceCode;
			validateRequest(plantCode, mobileDeviceCode, mobileUser, operationName);
			versionPDA = appVersion;
			double raVersion = getRAVersion();

			// Incompatible app versions are rejected with error 998 before any data is gathered.
			if (!Version.isAndroidAppVersionCompatible(MobileAppCode.RA, appVersion)) {
				writeMessage("Route Assistant Android application version: " + appVersion
						+ " too old and is not compatible with this ABSSolute version!");
				throw new WebServicesException("998");
			}
			// get plant name and address from server
			if (plant != null && plant.getAddress() != null) {
				mobileDeviceDataResponse.setPlantName(plant.getName());
				mobileDeviceDataResponse.setPlantAddress(plant.getAddress().getStreet());
				mobileDeviceDataResponse.setPlantCity(plant.getAddress().getCity());
				mobileDeviceDataResponse.setPlantState(plant.getAddress().getState());
			}
			// send to the mobile device mobile device id
			mobileDeviceDataResponse.setMobileDeviceID(mobileDevice.getID());
			mobileDeviceDataResponse.setAbssoluteVersion(AppServer.getInstance().getServerVersion(false, false));

			// send to the mobile device system user profile id
			SysUserProfile sysUserProfile = pdSYSUser.findSysUser(mobileUser);
			mobileDeviceDataResponse.setSystemUserID(sysUserProfile.getID());

			// ***** Start downloading to the RA device ****
			// print log message downloadAllRouteData
			writeMessage("");
			writeMessage("START downloadAllRouteData for user " + mobileUser + " from plant " + plantCode
					+ " mobile device " + mobileDeviceCode);
			writeMessage("RA version: " + versionPDA);

			writeMessage("Start loading configs", 2);
			RAMobileExportConfiguration raConfig = Main.getBean(RAMobileExportConfiguration.class);
			raConfig.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
			mobileDeviceDataResponse
					.setConfigurationList(raConfig.exportConfigurationInfoForMobileUser(raVersion, mobileDevice.getID()));
			mobileDeviceDataResponse.setUniqueIdConfigList(
					this.pdUniqueIdConfiguration.getConfigurationsForPlantAndPackType(3));
			writeMessage("End loading configs", 2);

			writeMessage("Start loading routes, stops, invoices", 2);
			List<RouteDTO> routeControlDTOList = null;
			try {
				routeControlDTOList = exportAllRoutesData(mobileDeviceDataResponse);
				mobileDeviceDataResponse.setRouteList(routeControlDTOList);
			} catch (WebServicesException wex) {
				// An empty route set is not treated as a failure: the response goes back with the
				// error code instead of throwing, and the finally block still logs the end and
				// closes the log.
				mobileDeviceDataResponse.setErrorCode(wex.getErrorCode());
				return mobileDeviceDataResponse;
			}
			// Built after exportAllRoutesData has filled allStopsForAllRoutes; calling it earlier
			// would give an empty stop list to the delivery export below.
			String stopsPerRouteString = getStopListStringFromAllRoutesToDownload(allStopsForAllRoutes);
			writeMessage("End loading routes", 2);

			// Version 800 and later get the full customer export; older clients get only the IDs
			// of customers on the downloaded routes, and customersList stays unset for them.
			if (getRAVersion() >= 800) {
				writeMessage("Start loading customers ", 2);
				RAMobileOffCycle raMobileOffCycle = Main.getBean(RAMobileOffCycle.class);
				raMobileOffCycle.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
				List<CustomerDTO> customerList = raMobileOffCycle.exportAllCustomers(routeControlDTOList, mobileDevice,
						minRouteDate);
				mobileDeviceDataResponse.setCustomersList(customerList);
				if (customerList != null && !customerList.isEmpty()) {
					customerIDList = customerList.stream().map(CustomerDTO::getId)
							.collect(Collectors.toList());
				}
				writeMessage("End loading customers", 2);
			} else {
				List<Customer> custFromAllRoutesToDownload = pdRouteControl.getAllCustomerForRC(routeControlList);
				if (custFromAllRoutesToDownload != null && !custFromAllRoutesToDownload.isEmpty()) {
					customerIDList = custFromAllRoutesToDownload.stream().map(PersistentObject::getID)
							.collect(Collectors.toList());
				}
			}

			writeMessage("Start loading reason codes", 2);
			mobileDeviceDataResponse.setReasonCodesList(this.exportAllReasonCodesData());
			writeMessage("End loading reason codes", 2);

			// set Statements to the mobileDeviceDataResponse
			writeMessage("Start loading Statements", 2);
			mobileDeviceDataResponse.setStatementList(this.pdStatement.getStatemens(customerIDList));
			writeMessage("End loading Statements", 2);

			// set OpenedInvoices to the mobileDeviceDataResponse
			writeMessage("Start loading OpenedInvoices", 2);
			mobileDeviceDataResponse.setOpenInvoiceList(this.pdARTransaction.getOpenedInvoices(customerIDList));
			writeMessage("End loading OpenedInvoices", 2);

			if (this.hasKNTModuleActive &&
					this.hasRAContainerModule && this.containerRecordingActive) {
				writeMessage("Start loading container types", 2);
				mobileDeviceDataResponse.setContainerTypeList(this.exportAllContainerTypesData());
				mobileDeviceDataResponse.setContainerList(this.exportAllContainerData());
				writeMessage("End loading container types", 2);
			}

			writeMessage("Start loading Contact Categories, Causes, Resolutions and Phrases", 2);

			mobileDeviceDataResponse.setContactResolutionsList(this.exportAllContactResolutionsData());
			mobileDeviceDataResponse.setContactCategoriesList(this.exportAllContactCategoriesData());
			mobileDeviceDataResponse.setContactCausesList(this.exportAllContactCausesData());
			mobileDeviceDataResponse.setContactPhrasesList(this.exportAllContactPhrasesData());
			writeMessage("End loading Contact Categories, Causes, Resolutions and Phrases", 2);

			writeMessage("Start loading Contact Person Functions", 2);
			mobileDeviceDataResponse.setContactPersonFunctionsList(this.exportAllContactPersonFunctionsData());
			writeMessage("End loading Contact Person Functions", 2);

			writeMessage("Start loading Contacts and Contact Persons", 2);
			mobileDeviceDataResponse.setContactPersonList(this.pdContactPerson.getContactPersonsForRA(customerIDList));
			mobileDeviceDataResponse.setContactList(this.pdContact.getContactsForRA(customerIDList));
			writeMessage("End loading Contacts and Contact Persons", 2);

			writeMessage("Start loading Consumption Points per Customer", 2);
			List<DistributionPointDTO> distributionPointList = exportAllDistributionPointData(customerIDList);
			if (distributionPointList != null && distributionPointList.size() > 0) {
				mobileDeviceDataResponse.setDistributionPointList(distributionPointList);
			}
			writeMessage("End loading Consumption Points per Customer", 2);

			writeMessage("Start loading Delivery Points per Customer", 2);
			mobileDeviceDataResponse.setDeliveryPointList(this.pdDeliveryPoint.getAllDeliveryPointsForRA(customerIDList));
			writeMessage("End loading Delivery Points per Customer", 2);

			// garment part
			writeMessage("Start loading garment part", 2);
			mobileDeviceDataResponse.setTransTypeReasonList(this.pdRouteTransactionTypeReasonCode.getAllTransTypeReasonCodesForRA());
			mobileDeviceDataResponse.setDepartmentList(this.pdDepartment.getAllDepartmentsForRA(customerIDList,minRouteDate));
			mobileDeviceDataResponse.setFinishingMethodList(this.pdFinishingMethod.getAllFinishingMethodsForRA());
			// Stored in a field because the contracts export further down reuses this bean.
			raMobileContractManagement = Main.getBean(RAMobileContractManagement.class);
			raMobileContractManagement.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
			mobileDeviceDataResponse.setCustomerProductList(raMobileContractManagement.getAllCustomerPlpcForRA(customerIDList, plant,  minRouteDate));
			mobileDeviceDataResponse.setEmblemTemplateList(this.pdEmblemTemplate.getAllEmblemTemplatesForRA(customerIDList));
			mobileDeviceDataResponse.setConsumpPointProdList(this.pdDistributionPoint.getAllConsumptionPointProductsForRA(customerIDList, minRouteDate));
			if (this.garmentOrdering) {
				RAMobileGarmentOrdering raGarmentOrdering = Main.getBean(RAMobileGarmentOrdering.class);
				raGarmentOrdering.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
				mobileDeviceDataResponse.setWearerFunctionList(this.pdWearerFunction.getAllWearerFunctionsForRA(customerIDList));
				mobileDeviceDataResponse.setLockerList(this.pdLocker.getAllLockersForRA(customerIDList));
				mobileDeviceDataResponse.setStandardInventoryList(this.pdStandardInventory.getAllStandardInventoryForRA(customerIDList));
				// The same filtered customer list feeds the active and inactive wearer exports and
				// later the too-many-wearers flags.
				custIDsWithMaxPermWearers = raGarmentOrdering
						.getCustomerListWithMaxPermittedNumberOfWearers(customerIDList, minRouteDate);
				mobileDeviceDataResponse.setWearersList(raGarmentOrdering.exportWearersAndWearerInvForRA(custIDsWithMaxPermWearers,
						minRouteDate, this.currentRouteControl_Id));
				mobileDeviceDataResponse.setInactiveWearerList(raGarmentOrdering
						.exportInactiveWearersForRA(custIDsWithMaxPermWearers, minRouteDate));
				mobileDeviceDataResponse.setGarmentIDList(
						raGarmentOrdering.fillGarmentIdDTOBasedOnRAVersion(routeControlList, raVersion, minRouteDate));

				mobileDeviceDataResponse.setFlagList(this.pdFlag.getAllFlagsForRA());
			}

			writeMessage("End loading garment part", 2);

			// needs WIS_B module
			if (this.getWISBasisModule()) {
				writeMessage("Start loading delivery part", 6);
				RAMobileDelivery raDeliv = Main.getBean(RAMobileDelivery.class);
				raDeliv.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
				// The soil count is created from all downloaded stops before the delivery and
				// pickup info is exported.
				raDeliv.createSoilCount(this.allStopsForAllRoutes);
				mobileDeviceDataResponse.setDeliveryPickUpList(raDeliv.exportDelPickUpInfo(stopsPerRouteString));
				writeMessage("End loading delivery part", 6);
			}

			if (this.hasReliefDriver) {
				writeMessage("Start loading relief drivers", 6);
				List<Employee> employees = this.pdEmployee
						.getAllReliefDriversForExportToPDA(plant);
				List<ReliefDriverDTO> reliefDrivers = new ArrayList<ReliefDriverDTO>();
				employees.forEach(e -> {
					reliefDrivers.add(ReliefDriverDTO.ReliefDriverMapper.convert(e));
				});

				mobileDeviceDataResponse.setReliefDriversList(reliefDrivers);
				writeMessage("End loading relief drivers", 6);
			}

			writeMessage("Start loading statuses", 6);
			mobileDeviceDataResponse.setStatusList(this.pdStatus.retrieveStatusListForRA(plant));
			writeMessage("End loading statuses", 6);

			// modification groups
			writeMessage("Start loading modification groups", 6);
			mobileDeviceDataResponse.setModificationGroupList(this.pdModificationGroup.getAllModificationGroupsForRA());
			writeMessage("End loading modification groups", 6);

			// modifications
			writeMessage("Start loading modification", 6);
			mobileDeviceDataResponse.setModificationList(this.pdModification.getAllModificatiosForRA());
			writeMessage("End loading modification", 6);

			// grades
			writeMessage("Start loading grade list", 6);
			mobileDeviceDataResponse.setGradeList(this.pdQualityGrade.getAllGradesForRA());
			writeMessage("End loading grade list", 6);

			// get first delivery scheme list
			writeMessage("Start loading first delivery scheme list", 6);
			mobileDeviceDataResponse.setFirstDeliverySchemeList(
					this.pdFirstDeliveryScheme.getAllFirstDeliverySchemesForRA(plant.getID()));
			writeMessage("End loading first delivery scheme list", 6);

			// Contracts, Products and Sizes
			writeMessage("Start loading contracts, products and sizes data", 6);
			raMobileContractManagement.setContractsData(mobileDeviceDataResponse, customerIDList, minRouteDate,
					plant.getID(), routeControlDTOList);
			writeMessage("End loading contracts, products and sizes data", 6);
			
			writeMessage("Start loading deliveryFrequncies", 6);
			mobileDeviceDataResponse.setDeliveryFrequencyList(this.pdDeliveryScheme.getAllDeliveryFrequencies());
			writeMessage("End loading deliveryFrequncies", 6);

			// Only version 800 and later received a customer list above, so only then is there a
			// list to flag.
			if (this.getRAVersion() >= 800) {
				this.updateCustomersWithMaxWearersReached(mobileDeviceDataResponse, custIDsWithMaxPermWearers);
			}

			// Clients below version 400 have their route control statuses updated on the server as
			// part of the download.
			if (raVersion < 400) {
				this.updateRouteControlsStatus(routeControlDTOList);
			}

			this.updateMobileDevice(versionPDA);

			mobileDeviceDataResponse.setErrorCode("OK");

		} catch (Exception ex) {
			// WebServicesException carries an expected error code and is rethrown without an error
			// entry; any other exception is logged with its stack trace before being rethrown.
			if (!(ex instanceof WebServicesException)) {
				writeError("Error downloadAllRouteData from ABSSolute ! " + ex.getMessage(), ex);
			}
			throw ex;
		} finally {
			Timestamp today = new Timestamp(System.currentTimeMillis());
			writeMessage("END downloadAllRouteData " + sdftLogUS.format(today));
			// The log is closed on every path, including the early return and rethrown exceptions,
			// so nothing may write to raLog after this method ends.
			if (raLog != null) {
				raLog.close();
			}
		}
		return mobileDeviceDataResponse;
	}

	private void updateCustomersWithMaxWearersReached(MobileDeviceDataDTO mobileDeviceDataResponse,
			List<Long> custIDsWithMaxPermWearers) {
		if ((custIDsWithMaxPermWearers == null) || custIDsWithMaxPermWearers.isEmpty()) {
			return;
		}
		List<CustomerDTO> customerList = mobileDeviceDataResponse.getCustomersList();
		for (CustomerDTO customerDTO : customerList) {
			// The list holds customers that stay under the wearer limit, so a customer absent from
			// it is the one flagged with too many wearers; a null or empty list flags nobody
			// because of the early return above.
			if (!custIDsWithMaxPermWearers.contains(customerDTO.getId())) {
				customerDTO.setTooManyWearers(true);
			}
		}
	}

	/**
	 * A version string that does not parse falls back to 1.0, which puts the client below every
	 * version threshold used here (400 and 800).
	 */
	private double getRAVersion() {
		try {
			return Double.parseDouble(versionPDA);
		} catch (NumberFormatException nf) {
			writeError("Wrong format of RA version:" + versionPDA);
			return 1.0;
		}
	}

	/**
	 * Downloads all open routes assigned to a specific employee and for a specific
	 * plant
	 * 
	 * @param MobileDeviceDataDTO
	 *            mobileDeviceDataDTO
	 * @return List<RouteDTO>
	 * @throws WebServicesException
	 *             if results are empty
	 */

	public List<RouteDTO> exportAllRoutesData(MobileDeviceDataDTO mobileDeviceDataDTO)
			throws WebServicesException, Exception {
		List<RouteDTO> routeDTOList = null;
		// Also sets routeControlList, which the older customer path, the garment ID export and the
		// route status update read after this method returns.
		routeControlList = this.pdRouteControl.getRouteControlforPDA(emp.getEmployeeNumber(), plant.getID());
		// no routes: log and report ERR_ROUTE_002
		if (routeControlList == null || routeControlList.size() == 0) {
			writeMessage("No new information to download to PDA with code "
					+ ((this.mobileDevice != null) ? this.mobileDevice.getCode()
					: Integer.valueOf(-1))
					+ " for employee number "
					+ emp.getEmployeeNumber());
			throw new WebServicesException("ERR_ROUTE_002");
		}
		ListIterator<RouteControl> routeIt = routeControlList.listIterator();
		RouteControl rc = null;
		RouteDTO routeDTO = null;
		routeDTOList = new ArrayList<RouteDTO>();
		List<Stop> stopsPerRoute = null;

		while (routeIt.hasNext()) {
			rc = routeIt.next();
			// Keeps only the last route's ID after the loop; the wearer export uses that value.
			currentRouteControl_Id = rc.getID();

			// For each route, stop email statuses are refreshed first, then the route control
			// records 1 if any stop still needs a PDF and 0 otherwise; the order matters because
			// the check reads the updated statuses.
			if (this.hasKNTModuleActive) {
				boolean b = false;
				this.pdStop.updateEmailStatusForStops(rc.getID());
				b = this.pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(rc.getID());
				this.pdRouteControl.updateRouteControlEmailCNTUsageRpt(rc.getID(), b ? 1 : 0);
			}

			routeDTO = new RouteDTO();
			// noOfInv is per route and is reset before each route's stops are processed.
			this.noOfInv = 0;
			routeDTO.setOriginalRouteID(rc.getID());
			/*
			 * fill with driving date or original driving date: driving date could be
			 * transferred to other driving date when is moved missing route and original
			 * driving date is needed to know what route was actually (from schedule)
			 */
			routeDTO.setDrivingDate(ABSUtil.fromDateToLong(rc.getDrivingDate()));
			// The driving date may have moved when a missed route was rescheduled; the original
			// date still identifies the scheduled route.
			routeDTO.setOriginalDrivingDate(ABSUtil.fromDateToLong(rc.getOriginalDrivingDate()));
			// keep the min date of a RouteControl
			if (rc.getDrivingDate().compareTo(minRouteDate) == -1) {
				minRouteDate = rc.getDrivingDate();
			}
			routeDTO.setRouteNumber(rc.getRoute().getRouteNumber());
			if (this.hasRouteSorting) {
				routeDTO.setRouteCode(rc.getRoute().getRouteCode());
			}
			routeDTO.setRouteDescription(rc.getRoute().getDescription());
			routeDTO.setRouteManNumber(rc.getDriver().getEmployeeNumber());
			routeDTO.setRouteManName(rc.getDriver().getName());
			routeDTO.setTruckCode(rc.getTruck().getCode());
			routeDTO.setTruckDescription(rc.getTruck().getDescription());

			// Each total combines the charge and cash-on-delivery parts from the route control.
			routeDTO.setPreBillAmount(rc.getTotalCodPreBilled()
					+ rc.getTotalChargePreBilled());
			routeDTO.setTotalAdjustments(rc.getTotalChargePlusAdj()
					+ rc.getTotalCodPlusAdj()
					+ rc.getTotalChargeMinusAdj() + rc.getTotalCodMinusAdj());
			routeDTO.setTotalUndelivered(rc.getTotalChargeUndelivered()
					+ rc.getTotalCodUndelivered());
			routeDTO.setPayThisAmount(rc.getTotalChargePayThisAmnt()
					+ rc.getTotalCodPayThisAmnt());
			routeDTO.setTotalCollectionsCharge(rc.getTotalChargeCollections()
					+ rc.getTotalCashCollected());
			routeDTO.setVoucherAmount(rc.getVoucherAmount());

			routeDTO.setParking(rc.getExpenseparking());
			routeDTO.setTolls(rc.getExpensetolls());
			routeDTO.setFuel(rc.getExpensefuel());
			routeDTO.setRepair(rc.getExpenserepair());
			routeDTO.setFood(rc.getExpensefood());
			routeDTO.setLodging(rc.getExpenselodging());

			routeDTO.setStartMileage(this.pdRouteControl.getMileagePrevDay(rc.getTruck().getCode(),
					rc.getDrivingDate()));

			// retrieve stops
			stopsPerRoute = this.pdStop.loadStopInfoForHHT(rc, true, getModuleNav());
			// for later update purpose
			this.allStopsForAllRoutes.addAll(stopsPerRoute);

			// Equivalent to size(); an empty list gives 0.
			int totalStopsNo = stopsPerRoute.isEmpty() ? 0 : stopsPerRoute.size();
			routeDTO.setTotalStops(totalStopsNo);

			// Both counters are fields reset per route; determineSettledAndUndeliveredStops fills
			// them for this route only.
			settledStops = 0;
			undeliveredStops = 0;

			this.determineSettledAndUndeliveredStops(stopsPerRoute);
			routeDTO.setSettledStops(settledStops);
			routeDTO.setUndeliveredStops(undeliveredStops);

			// add the route to the list
			routeDTOList.add(routeDTO);

			writeMessage("Export Route " + rc.getRoute().getRouteNumber()
					+ (this.hasRouteSorting ? " with code " + routeDTO.getRouteCode() : " ")
					+ sdftLogUS.format(rc.getDrivingDate()));
			writeMessage("Route has " + totalStopsNo + " stops ");

			// set stops per route
			writeMessage("Start loading stops", 6);
			List<StopDTO> stopDTOList = this.exportAllStopsPerRoute(stopsPerRoute, rc);
			if (stopDTOList != null && !stopDTOList.isEmpty()) {
				routeDTO.setStopList(stopDTOList);
			}
			writeMessage("End loading stops", 6);

			writeMessage("Start loading safetys", 6);
			List<SafetyDTO> safetyDTOList = this.exportSafetyChecksPerRoute(rc);
			if (safetyDTOList != null && !safetyDTOList.isEmpty()) {
				routeDTO.setSafetyList(safetyDTOList);
			}
			writeMessage("End loading safetys", 6);

			if (this.isShowAccountability()) {
				writeMessage("Start loading wearerAccountability", 6);
				// Uses the stops of this route only; with no stop list the customer list passed on
				// is null.
				List<Long> customerIDList =
						stopDTOList != null ? stopDTOList.stream()
						.map(StopDTO::getCustomerID)
						.collect(Collectors.toList()) :
							null;
				RAMobileGarmentOrdering raGarmentOrdering = Main.getBean(RAMobileGarmentOrdering.class);
				// The wearer limit must be set on the new bean before customers are filtered
				// against it.
				raGarmentOrdering.setMaxWearersPDA(this.getMaxWearersPDA());
				customerIDList = raGarmentOrdering.getCustomerListWithMaxPermittedNumberOfWearers(customerIDList,
						rc.getDrivingDate());
				List<DeliveryDateDTO> wearerAccountabilityList = this.pdWearerAccountabilityHist
						.getWearerAccoutabilityHistForRa(
								customerIDList, this.raShowAccForLastXDays, rc.getDrivingDate());
				if (wearerAccountabilityList != null && !wearerAccountabilityList.isEmpty()) {
					routeDTO.setWearerAccountabilityList(wearerAccountabilityList);
				}
				writeMessage("End loading wearerAccountability");
			}
		}
		return routeDTOList;
	}
}
