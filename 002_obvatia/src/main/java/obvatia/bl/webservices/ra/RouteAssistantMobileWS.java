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
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ra.InvoiceLineDTO;
import obvatia.dto.ra.ReasonCodeDTO;
import obvatia.dto.ra.StopDataDTO;
import obvatia.util.SelectionCriteria;
import java.util.Iterator;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dto.ra.TransactionDTO;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.SafetyCheckHistory;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.DeliveryOrPickUp;
import java.util.Base64;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.ra.ContainerDTO;
import obvatia.dto.ra.ContainerTypeDTO;
import java.util.Collections;
import java.util.Comparator;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.dto.ra.ContactCategoryDTO;
import obvatia.dto.ra.ContactCauseDTO;
import obvatia.dto.ra.ContactPersonFunctionDTO;
import obvatia.dto.ra.ContactPhraseDTO;
import obvatia.dto.ra.ContactResolutionDTO;
import obvatia.bl.billing.RouteOrderTransactionProcessing;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.ra.DeliveryNoteDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.garment.Stay;
import obvatia.util.InternalImage;

/**
 * Prototype scope makes Spring build a new instance each time the bean is requested; the
 * per-request fields below only start fresh when each request gets its own instance.
 */
@Service
@Scope("prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	/**
	 * Reset to 0 for each route in exportAllRoutesData and then raised in exportAllStopsPerRoute
	 * by the number of invoice DTOs found for each stop, so it holds the invoice count of the
	 * route being exported.
	 */
	private int noOfInv;
	/**
	 * These two counters are set to 0 before each route and then raised by
	 * determineSettledAndUndeliveredStops; the caller copies them into the RouteDTO, so they only
	 * hold meaningful values between those two steps.
	 */
	private int settledStops;
	private int undeliveredStops;

	/**
	 * Filled by exportAllRoutesData and read afterwards by the customer lookup for older app
	 * versions, the garment ID export and exportAllContainerData. Until the route export has run
	 * it is null, and the container export then returns an empty list.
	 */
	private List<RouteControl> routeControlList;
	/**
	 * Every stop of every exported route is appended here, and this class never clears it. After
	 * the route export it feeds the stop-list string for the delivery part and
	 * RAMobileDelivery.createSoilCount.
	 */
	private List<Stop> allStopsForAllRoutes = new ArrayList<Stop>();

	/**
	 * Starts at the ABS maximum date and is lowered to the earliest driving date among the
	 * exported routes. For example, routes on day D and day D-1 leave it at D-1. It is then passed
	 * to the customer, department, contract, consumption point and wearer exports.
	 */
	protected Date minRouteDate = ABSUtil.getABSMaxDate();
	/**
	 * Overwritten for each route in the export loop, so after the loop it holds the ID of the last
	 * route control. That ID is handed to the wearer export in the garment ordering part.
	 */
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
		// Built up step by step. If the route export reports an error, the DTO is returned early
		// with only the error code and the plant, device, version, user and configuration fields
		// set so far.
		MobileDeviceDataDTO mobileDeviceDataResponse = new MobileDeviceDataDTO();
		List<Long> customerIDList = null;
		// Stays null unless garment ordering is active; updateCustomersWithMaxWearersReached then
		// returns without flagging any customer.
		List<Long> custIDsWithMaxPermWearers = null; // for wearer access

		try {

			this.mobileDeviceCode = mobileDeviceCode;
			validateRequest(plantCode, mobileDeviceCode, mobileUser, operationName);
			// versionPDA has to be assigned before getRAVersion runs, because that method parses
			// this field and not the argument.
			versionPDA = appVersion;
			// Numeric form of the app version, for example "812" gives 812.0. A value that cannot
			// be parsed gives 1.0, which sends the download down every branch meant for versions
			// below 400 and below 800.
			double raVersion = getRAVersion();

			// An incompatible version ends the call with error code 998. The outer catch rethrows
			// it without the error log it writes for other exception types, and the finally block
			// still writes the END line and closes the log.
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
			// The configuration export gets its own bean, which shares this instance's plant and
			// log through initLogFilePlantAndSettings before it is used; every helper bean below
			// is set up the same way.
			RAMobileExportConfiguration raConfig = Main.getBean(RAMobileExportConfiguration.class);
			raConfig.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
			mobileDeviceDataResponse
					.setConfigurationList(raConfig.exportConfigurationInfoForMobileUser(raVersion, mobileDevice.getID()));
			// The unique ID configurations are fetched with pack type 3, as passed here.
			mobileDeviceDataResponse.setUniqueIdConfigList(
					this.pdUniqueIdConfiguration.getConfigurationsForPlantAndPackType(3));
			writeMessage("End loading configs", 2);

			writeMessage("Start loading routes, stops, invoices", 2);
			List<RouteDTO> routeControlDTOList = null;
			try {
				// Besides returning the route DTOs, this call fills routeControlList,
				// allStopsForAllRoutes, minRouteDate and currentRouteControl_Id, which every later
				// step depends on. A WebServicesException, such as ERR_ROUTE_002 when the employee
				// has no routes, becomes the response's error code instead of propagating.
				routeControlDTOList = exportAllRoutesData(mobileDeviceDataResponse);
				mobileDeviceDataResponse.setRouteList(routeControlDTOList);
			} catch (WebServicesException wex) {
				mobileDeviceDataResponse.setErrorCode(wex.getErrorCode());
				return mobileDeviceDataResponse;
			}
			// The stop list string is built once from the stops of all routes and is only used by
			// the delivery part further down.
			String stopsPerRouteString = getStopListStringFromAllRoutesToDownload(allStopsForAllRoutes);
			writeMessage("End loading routes", 2);

			// From app version 800, customers are exported as full DTOs by RAMobileOffCycle and
			// their IDs are taken from those DTOs. Older versions only collect the IDs of the
			// customers on the route controls. In both cases customerIDList stays null when
			// nothing is found, and that null is passed to every later lookup.
			if (getRAVersion() >= 800) {
				writeMessage("Start loading customers ", 2);
				RAMobileOffCycle raMobileOffCycle = Main.getBean(RAMobileOffCycle.class);
				raMobileOffCycle.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
				List<CustomerDTO> customerList = raMobileOffCycle.exportAllCustomers(routeControlDTOList, mobileDevice,
						minRouteDate);
				mobileDeviceDataResponse.setCustomersList(customerList);
				// For example, customer DTOs with IDs 11, 12 and 15 give the ID list [11, 12, 15],
				// which scopes the statement, open invoice, contact and garment exports below.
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
			// Statements and open invoices are loaded only for the customers collected above.
			mobileDeviceDataResponse.setStatementList(this.pdStatement.getStatemens(customerIDList));
			writeMessage("End loading Statements", 2);

			// set OpenedInvoices to the mobileDeviceDataResponse
			writeMessage("Start loading OpenedInvoices", 2);
			mobileDeviceDataResponse.setOpenInvoiceList(this.pdARTransaction.getOpenedInvoices(customerIDList));
			writeMessage("End loading OpenedInvoices", 2);

			// Container types and containers are only sent when the KNT module, the RA container
			// module and container recording are all active. The same three flags gate the packing
			// note containers of each stop.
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
			// exportAllDistributionPointData returns null for a null or empty customer list, and
			// an empty result is not set at all, so the DTO field stays unset rather than holding
			// an empty list.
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
			// The contract management bean is kept in a field because the same instance is used
			// again for setContractsData further down; that later call relies on this assignment.
			raMobileContractManagement = Main.getBean(RAMobileContractManagement.class);
			raMobileContractManagement.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
			mobileDeviceDataResponse.setCustomerProductList(raMobileContractManagement.getAllCustomerPlpcForRA(customerIDList, plant,  minRouteDate));
			mobileDeviceDataResponse.setEmblemTemplateList(this.pdEmblemTemplate.getAllEmblemTemplatesForRA(customerIDList));
			mobileDeviceDataResponse.setConsumpPointProdList(this.pdDistributionPoint.getAllConsumptionPointProductsForRA(customerIDList, minRouteDate));
			// With garment ordering, only customers returned by
			// getCustomerListWithMaxPermittedNumberOfWearers get wearer and inactive wearer data,
			// and the same list later decides which customer DTOs are flagged by
			// updateCustomersWithMaxWearersReached.
			if (this.garmentOrdering) {
				RAMobileGarmentOrdering raGarmentOrdering = Main.getBean(RAMobileGarmentOrdering.class);
				raGarmentOrdering.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
				mobileDeviceDataResponse.setWearerFunctionList(this.pdWearerFunction.getAllWearerFunctionsForRA(customerIDList));
				mobileDeviceDataResponse.setLockerList(this.pdLocker.getAllLockersForRA(customerIDList));
				mobileDeviceDataResponse.setStandardInventoryList(this.pdStandardInventory.getAllStandardInventoryForRA(customerIDList));
				custIDsWithMaxPermWearers = raGarmentOrdering
						.getCustomerListWithMaxPermittedNumberOfWearers(customerIDList, minRouteDate);
				// currentRouteControl_Id holds the last exported route control here, since the
				// route loop overwrote it for each route.
				mobileDeviceDataResponse.setWearersList(raGarmentOrdering.exportWearersAndWearerInvForRA(custIDsWithMaxPermWearers,
						minRouteDate, this.currentRouteControl_Id));
				mobileDeviceDataResponse.setInactiveWearerList(raGarmentOrdering
						.exportInactiveWearersForRA(custIDsWithMaxPermWearers, minRouteDate));
				// Garment IDs are selected per route control, so they need routeControlList from
				// the route export as well as the numeric app version.
				mobileDeviceDataResponse.setGarmentIDList(
						raGarmentOrdering.fillGarmentIdDTOBasedOnRAVersion(routeControlList, raVersion, minRouteDate));

				mobileDeviceDataResponse.setFlagList(this.pdFlag.getAllFlagsForRA());
			}

			writeMessage("End loading garment part", 2);

			// needs WIS_B module
			if (this.getWISBasisModule()) {
				writeMessage("Start loading delivery part", 6);
				// Soil counts are created for all exported stops before the delivery and pick-up
				// information is exported for the same stops.
				RAMobileDelivery raDeliv = Main.getBean(RAMobileDelivery.class);
				raDeliv.initLogFilePlantAndSettings(getPlant(), this.getRaLog());
				raDeliv.createSoilCount(this.allStopsForAllRoutes);
				mobileDeviceDataResponse.setDeliveryPickUpList(raDeliv.exportDelPickUpInfo(stopsPerRouteString));
				writeMessage("End loading delivery part", 6);
			}

			if (this.hasReliefDriver) {
				writeMessage("Start loading relief drivers", 6);
				// Each employee returned for the plant is converted to a ReliefDriverDTO in list
				// order.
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
			// Adds contract, product and size data to the response in place, using the bean
			// assigned in the garment part above.
			raMobileContractManagement.setContractsData(mobileDeviceDataResponse, customerIDList, minRouteDate,
					plant.getID(), routeControlDTOList);
			writeMessage("End loading contracts, products and sizes data", 6);
			
			writeMessage("Start loading deliveryFrequncies", 6);
			mobileDeviceDataResponse.setDeliveryFrequencyList(this.pdDeliveryScheme.getAllDeliveryFrequencies());
			writeMessage("End loading deliveryFrequncies", 6);

			// Only from version 800 is the customer list filled, so only then can the customer
			// DTOs be flagged.
			if (this.getRAVersion() >= 800) {
				this.updateCustomersWithMaxWearersReached(mobileDeviceDataResponse, custIDsWithMaxPermWearers);
			}

			// For apps below version 400, the exported route controls get pocket PC status 1 right
			// away. The same status can also be set through markRoutesAsExportedToPDA.
			if (raVersion < 400) {
				this.updateRouteControlsStatus(routeControlDTOList);
			}

			// Reached only when every step above succeeded, so the device's version, initial-load
			// flag and last-load timestamp are written only after a complete download.
			this.updateMobileDevice(versionPDA);

			// The OK code is set last, so a response carrying it means every export step ran.
			mobileDeviceDataResponse.setErrorCode("OK");

		} catch (Exception ex) {
			// Exceptions other than WebServicesException are logged with their stack trace; every
			// exception is rethrown unchanged to the caller.
			if (!(ex instanceof WebServicesException)) {
				writeError("Error downloadAllRouteData from ABSSolute ! " + ex.getMessage(), ex);
			}
			throw ex;
		} finally {
			// The finally block also runs after the early return for a failed route export, so the
			// END line is written and raLog closed on every path.
			Timestamp today = new Timestamp(System.currentTimeMillis());
			writeMessage("END downloadAllRouteData " + sdftLogUS.format(today));
			if (raLog != null) {
				raLog.close();
			}
		}
		return mobileDeviceDataResponse;
	}

	/**
	 * Customers missing from the given ID list get tooManyWearers set. For example, with list [5,
	 * 7] and customer DTOs 5, 7 and 9, only 9 is flagged. A null or empty list flags nobody.
	 */
	private void updateCustomersWithMaxWearersReached(MobileDeviceDataDTO mobileDeviceDataResponse,
			List<Long> custIDsWithMaxPermWearers) {
		if ((custIDsWithMaxPermWearers == null) || custIDsWithMaxPermWearers.isEmpty()) {
			return;
		}
		List<CustomerDTO> customerList = mobileDeviceDataResponse.getCustomersList();
		for (CustomerDTO customerDTO : customerList) {
			if (!custIDsWithMaxPermWearers.contains(customerDTO.getId())) {
				customerDTO.setTooManyWearers(true);
			}
		}
	}

	/**
	 * Parses versionPDA as a decimal number, so the field must be set first. A
	 * NumberFormatException is logged and mapped to 1.0, which callers treat as a version below
	 * 400.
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
		// Builds one RouteDTO per route control assigned to the employee in this plant. It also
		// fills the instance fields read later by downloadAllData and raises a
		// WebServicesException when no route is found.
		List<RouteDTO> routeDTOList = null;
		// emp and plant must already be set on this instance, because both are read here without
		// null checks.
		routeControlList = this.pdRouteControl.getRouteControlforPDA(emp.getEmployeeNumber(), plant.getID());
		// no routes: log and report ERR_ROUTE_002
		if (routeControlList == null || routeControlList.size() == 0) {
			// The log line shows the device code, or -1 when no mobile device is set.
			writeMessage("No new information to download to PDA with code "
					+ ((this.mobileDevice != null) ? this.mobileDevice.getCode()
					: Integer.valueOf(-1))
					+ " for employee number "
					+ emp.getEmployeeNumber());
			throw new WebServicesException("ERR_ROUTE_002");
		}
		// Each pass of this loop exports one route with its stops, safety checks and optional
		// accountability history, and appends its stops to allStopsForAllRoutes.
		ListIterator<RouteControl> routeIt = routeControlList.listIterator();
		RouteControl rc = null;
		RouteDTO routeDTO = null;
		routeDTOList = new ArrayList<RouteDTO>();
		List<Stop> stopsPerRoute = null;

		while (routeIt.hasNext()) {
			rc = routeIt.next();
			currentRouteControl_Id = rc.getID();

			// With the KNT module, the stop email statuses are refreshed first, then the route is
			// checked for stops that still need a PDF, and the result is stored on the route
			// control as 1 or 0. The refresh must come before the check so that the check sees
			// current statuses.
			if (this.hasKNTModuleActive) {
				boolean b = false;
				this.pdStop.updateEmailStatusForStops(rc.getID());
				b = this.pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(rc.getID());
				this.pdRouteControl.updateRouteControlEmailCNTUsageRpt(rc.getID(), b ? 1 : 0);
			}

			routeDTO = new RouteDTO();
			// The invoice counter is per route, so it is reset before the stops are exported.
			this.noOfInv = 0;
			routeDTO.setOriginalRouteID(rc.getID());
			/*
			 * fill with driving date or original driving date: driving date could be
			 * transferred to other driving date when is moved missing route and original
			 * driving date is needed to know what route was actually (from schedule)
			 */
			routeDTO.setDrivingDate(ABSUtil.fromDateToLong(rc.getDrivingDate()));
			routeDTO.setOriginalDrivingDate(ABSUtil.fromDateToLong(rc.getOriginalDrivingDate()));
			// keep the min date of a RouteControl
			if (rc.getDrivingDate().compareTo(minRouteDate) == -1) {
				minRouteDate = rc.getDrivingDate();
			}
			routeDTO.setRouteNumber(rc.getRoute().getRouteNumber());
			// The route code is only sent when route sorting is on; otherwise the DTO keeps its
			// default.
			if (this.hasRouteSorting) {
				routeDTO.setRouteCode(rc.getRoute().getRouteCode());
			}
			routeDTO.setRouteDescription(rc.getRoute().getDescription());
			routeDTO.setRouteManNumber(rc.getDriver().getEmployeeNumber());
			routeDTO.setRouteManName(rc.getDriver().getName());
			routeDTO.setTruckCode(rc.getTruck().getCode());
			routeDTO.setTruckDescription(rc.getTruck().getDescription());

			// Pre-billed amount adds the COD and charge totals. For example, 120 COD plus 80
			// charge gives 200.
			routeDTO.setPreBillAmount(rc.getTotalCodPreBilled()
					+ rc.getTotalChargePreBilled());
			// All four adjustment totals are added exactly as stored. For example, 10 + 5 + 3 + 2
			// gives 20; whatever sign the minus totals carry is kept in the sum.
			routeDTO.setTotalAdjustments(rc.getTotalChargePlusAdj()
					+ rc.getTotalCodPlusAdj()
					+ rc.getTotalChargeMinusAdj() + rc.getTotalCodMinusAdj());
			routeDTO.setTotalUndelivered(rc.getTotalChargeUndelivered()
					+ rc.getTotalCodUndelivered());
			routeDTO.setPayThisAmount(rc.getTotalChargePayThisAmnt()
					+ rc.getTotalCodPayThisAmnt());
			// Collections combine charge collections with cash collected, so 40 + 25 gives 65.
			routeDTO.setTotalCollectionsCharge(rc.getTotalChargeCollections()
					+ rc.getTotalCashCollected());
			routeDTO.setVoucherAmount(rc.getVoucherAmount());

			routeDTO.setParking(rc.getExpenseparking());
			routeDTO.setTolls(rc.getExpensetolls());
			routeDTO.setFuel(rc.getExpensefuel());
			routeDTO.setRepair(rc.getExpenserepair());
			routeDTO.setFood(rc.getExpensefood());
			routeDTO.setLodging(rc.getExpenselodging());

			// The start mileage comes from the truck's mileage for the day before the driving
			// date, not from this route control.
			routeDTO.setStartMileage(this.pdRouteControl.getMileagePrevDay(rc.getTruck().getCode(),
					rc.getDrivingDate()));

			// retrieve stops
			stopsPerRoute = this.pdStop.loadStopInfoForHHT(rc, true, getModuleNav());
			// for later update purpose
			this.allStopsForAllRoutes.addAll(stopsPerRoute);

			// Both branches give the list size: 0 for an empty list, size() otherwise.
			int totalStopsNo = stopsPerRoute.isEmpty() ? 0 : stopsPerRoute.size();
			routeDTO.setTotalStops(totalStopsNo);

			// The counters are cumulative fields, so they are cleared before the count for this
			// route.
			settledStops = 0;
			undeliveredStops = 0;

			// Counts the stops into settledStops and undeliveredStops, which are copied into the
			// DTO right after.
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
			// Returns null when any stop of the route fails to export, so one bad stop leaves the
			// route without a stop list.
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

			// Accountability history is limited to the customers of the exported stops that pass
			// getCustomerListWithMaxPermittedNumberOfWearers for the driving date. When the stop
			// export failed, a null ID list is passed on.
			if (this.isShowAccountability()) {
				writeMessage("Start loading wearerAccountability", 6);
				List<Long> customerIDList =
						stopDTOList != null ? stopDTOList.stream()
						.map(StopDTO::getCustomerID)
						.collect(Collectors.toList()) :
							null;
				RAMobileGarmentOrdering raGarmentOrdering = Main.getBean(RAMobileGarmentOrdering.class);
				// The maximum wearer count is set on the fresh bean before its customer filter is
				// used.
				raGarmentOrdering.setMaxWearersPDA(this.getMaxWearersPDA());
				customerIDList = raGarmentOrdering.getCustomerListWithMaxPermittedNumberOfWearers(customerIDList,
						rc.getDrivingDate());
				// The history is requested for the filtered customers using raShowAccForLastXDays
				// and the route's driving date, and it is only set when it is non-empty.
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

	/**
	 * A stop with a departure time counts as settled when it has no reason code and as undelivered
	 * when it has one; stops without a departure time and null entries are not counted. For
	 * example, stops departed/no reason, departed/reason and not departed give 1 settled and 1
	 * undelivered. Results are added to the fields, so the caller resets them first.
	 */
	private void determineSettledAndUndeliveredStops(List stopsPerRoute)
	{
		Iterator it = stopsPerRoute.iterator();
		Stop stop = null;		
		while (it.hasNext()) {
			stop = (Stop) it.next();
			if (stop != null && stop.getDepartureTime() != null && stop.getReasonCode() == null) {
				settledStops++;				
			}
			else if (stop != null && stop.getDepartureTime() != null && stop.getReasonCode() != null) {
				undeliveredStops++;
			}
		}
	}

	/**
	 * Merges ordinary reason codes and gain/lost reasons into one list, ordinary codes first. If
	 * either load fails, the error is logged and that source contributes nothing, while the other
	 * is still exported.
	 */
	public List<ReasonCodeDTO> exportAllReasonCodesData() {
		List<ReasonCodeDTO> adjustmentReasonDTOList = new ArrayList<ReasonCodeDTO>();
		List<ReasonCode> reasonCodes = new ArrayList<ReasonCode>();
		List<GainLostReason> gainLostReasons = new ArrayList<GainLostReason>();
		try {
			reasonCodes = pdReasonCode.getAllReasonCodesForPDA();
		}catch (Exception ex) {
			writeError("Error on loading Reason Codes", ex);}

		try {
			gainLostReasons = pdGainLostReason.getAllGainLostReasonCodesForPDA();
		}catch (Exception ex) {
			writeError("Error on loading Reason Codes", ex);}
		for (ReasonCode rc : reasonCodes) {
			ReasonCodeDTO reasonCode = new ReasonCodeDTO();
			boolean undelivReason = false;

			// With settlement active, a code counts as undeliverable when its invoice adjustment
			// value is 1; otherwise the customer-undelivered flag decides.
			if (getSettlementActive())
				undelivReason = rc.getInvoiceAdjustment() == 1 ? true : false;
			else 
				undelivReason = rc.isCustomerUndelivered();

			reasonCode.setReasonCode_ID(rc.getID()); 
			reasonCode.setCode(rc.getCode());
			reasonCode.setDescription(getDescriptionToExport(rc, session.getCurrentLanguage()));
			// Flags of ordinary codes are sent as the strings "true" or "false", while gain/lost
			// entries below use "N", so the device receives different string forms for the two
			// sources.
			reasonCode.setUndeliverableReason(String.valueOf(undelivReason));
			reasonCode.setInventoryReason(String.valueOf(rc.isGarmentReason()||rc.isLinenReason()));
			reasonCode.setLossChargeReason(String.valueOf(false));
			reasonCode.setBillingReason(String.valueOf(rc.isAffectCurrentInvoice()));
			// An ordering reason is a linen reason whose inventory trigger is not 0; the
			// loss-charge flag is always false for ordinary codes.
			reasonCode.setOrderingReason(String.valueOf(rc.isLinenReason()&&rc.getInventoryTrigger()!=0));
			// The cancel-invoice option is passed only for codes whose invoice adjustment value is
			// 1; every other code sends 0.
			reasonCode.setUndeliverableOption(rc.getInvoiceAdjustment()==1?rc.getCancelInvoice():0);
			reasonCode.setFirstIssueReason(rc.isFirstIssue());
			reasonCode.setByPassCustomerInsurance(rc.isBypassInsuranceOnRA());

			adjustmentReasonDTOList.add(reasonCode);
		}
		// gain/lost reason codes, flagged by isGainReason
		for (GainLostReason gainLostReason : gainLostReasons) {

			// Each gain/lost reason becomes an entry with all yes/no flags set to "N", option 0
			// and no first-issue flag, marked "G" for gain and "L" for loss.
			ReasonCodeDTO reasonCode = new ReasonCodeDTO();

			reasonCode.setReasonCode_ID(gainLostReason.getID() * -1L); // multiply with (-1) for parsing Gain/Lost Reasons
			reasonCode.setCode(gainLostReason.getCode());			
			reasonCode.setDescription(getDescriptionToExport(gainLostReason, session.getCurrentLanguage()));	    			
			reasonCode.setUndeliverableReason("N");
			reasonCode.setInventoryReason("N");
			reasonCode.setLossChargeReason("N");
			reasonCode.setBillingReason("N");
			reasonCode.setOrderingReason("N");
			reasonCode.setUndeliverableOption(0);
			reasonCode.setFirstIssueReason(false);
			reasonCode.setGainLostReason(gainLostReason.isGainReason() ? "G" : "L");
			adjustmentReasonDTOList.add(reasonCode);
		}
		return adjustmentReasonDTOList;
	}

	/**
	 * Converts each stop of a route into a StopDTO, skipping null entries. Any exception inside
	 * the loop discards the whole result and returns null. When no stop is exported the list is
	 * never created and null is returned too.
	 */
	private List<StopDTO> exportAllStopsPerRoute(List stopsPerRoute , RouteControl rc) {
		List<StopDTO> stopDTOList = null;
		ListIterator<Stop> stopIt = stopsPerRoute.listIterator();
		List invoicesPerStop = null; StopDTO stopDTO = null; Stop stop = null;
		try {
			while (stopIt.hasNext()) {
				stop = stopIt.next();
				if(stop == null)
					continue;
				writeMessage("Start loading stop " + stop.getStopNumber() + (hasRouteSorting ? " with code " + stop.getRouteStopCode() : " "), 6);
				// The route control being exported is attached to the stop before the stop is
				// handed to the invoice, packing note and soil ticket lookups below.
				stop.setRouteControl(rc);
				stopDTO = new StopDTO();
				stopDTO.setOriginalID(stop.getID());
				stopDTO.setStopNumber(stop.getStopNumber());
				// route stop code without the route code prefix
				if(hasRouteSorting && getRouteCodeCheck() == 2 && rc.getRoute().getRouteCode()!=null && stop.getRouteStop()!=null)
					stopDTO.setRouteStopCode(pdStop.getRouteStopCode(stop.getRouteStop().getID()).replaceFirst(rc.getRoute().getRouteCode(), ""));
				stopDTO.setCustomerName(stop.getCustomer().getName());
				stopDTO.setCustomerNumber(stop.getCustomer().getNumber());
				stopDTO.setCustomerID(stop.getCustomer().getID());
				// The address comes from the stop's delivery point when it has one, otherwise from
				// the customer's visit address.
				if(stop.getDeliveryPoint() != null) {
					stopDTO.setCustomerAddress1(stop.getDeliveryPoint().getDeliveryAddress().getStreet());
					stopDTO.setCustomerAddress2(stop.getDeliveryPoint().getDeliveryAddress().getStreet2());
					stopDTO.setCustomerCity(stop.getDeliveryPoint().getDeliveryAddress().getCity());
					stopDTO.setCustomerState(stop.getDeliveryPoint().getDeliveryAddress().getState());
					stopDTO.setCustomerZipcode(stop.getDeliveryPoint().getDeliveryAddress().getZipCode());
				}
				else {
					stopDTO.setCustomerAddress1(stop.getCustomer().getVisitAddress().getStreet());
					stopDTO.setCustomerAddress2(stop.getCustomer().getVisitAddress().getStreet2());
					stopDTO.setCustomerCity(stop.getCustomer().getVisitAddress().getCity());
					stopDTO.setCustomerState(stop.getCustomer().getVisitAddress().getState());
					stopDTO.setCustomerZipcode(stop.getCustomer().getVisitAddress().getZipCode());
				}		
				if(stop.getContactPerson()  != null){
					stopDTO.setContactPersonName(stop.getContactPerson().getName());
					stopDTO.setContactPersonPhone(stop.getContactPerson().getPhone());
					stopDTO.setContactPersonMobile(stop.getContactPerson().getMobilePhone());
				}
				// Delivery point description and proof-of-visit barcode come from the stop's own
				// delivery point, reloaded in full. Without one, the route stop's delivery point
				// is used. With neither, both fields stay unset.
				DeliveryPoint dp = null;
				RouteStop rs = null;
				if(stop.getDeliveryPoint()!=null){
					dp = new DeliveryPoint(stop.getDeliveryPoint().getID());
					pdDeliveryPoint.loadInfo(dp);
					stopDTO.setDeliveryPointDesc(dp.getDescription());
					stopDTO.setPovBarcode(dp.getSignatureBarcode());
				}
				else if(stop.getRouteStop()!=null)
				{
					rs = new RouteStop(stop.getRouteStop().getID());
					pdRouteStop.loadInfo(rs);
					if(rs.getDeliveryPoint()!=null){
						stopDTO.setPovBarcode(rs.getDeliveryPoint().getSignatureBarcode());
						stopDTO.setDeliveryPointDesc(rs.getDeliveryPoint().getDescription());
					}
				}

				// This status ID is looked up again for every stop and passed as the status
				// argument of the invoice lookup.
				long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN", "3", session.getLocale());
				invoicesPerStop = pdInvoiceHeader.getInvoiceDTOsForPDAStop(stop, statusInvoiceCancelled);
				// A null invoice list adds 0 to the route's invoice count.
				noOfInv += (invoicesPerStop!=null ?  invoicesPerStop.size() : 0); 
				// The checks run in order, so a reason code wins over a departure time. For
				// example, a stop that departed with a reason code gets status 2, and a stop that
				// has neither but has invoices gets status 0.
				if(stop.getReasonCode() != null) {
					stopDTO.setStatus(2); // undelivered stops 
				}
				else if(stop.getDepartureTime() != null) {
					stopDTO.setStatus(1); // settlement stops 
				} 
				else if(invoicesPerStop == null || invoicesPerStop.size() == 0) {
					stopDTO.setStatus(3); // void stops
				} 
				else 
					stopDTO.setStatus(0); // start settlement stops
				// Older apps get the customer's driving days in this plant as a string on each
				// stop; from version 800 this field is not sent.
				if(getRAVersion() < 800){
					String daysList = pdRoute.getAllDrivingsDaysForCustAndPlant(stop.getCustomer().getID(),rc.getPlant().getID());
					stopDTO.setRouteDays(daysList);
				}
				// A stop without a delivery point searches the most recent signature with delivery
				// point ID -1 and the customer ID.
				long delPointID = -1;
				if(stop.getDeliveryPoint() != null) {
					delPointID = stop.getDeliveryPoint().getID();
				}
				DeliverySignature delSignature = pdStop.getMostRecentDelivSignature(delPointID, stop.getCustomer().getID(), true);
				// GPS comes from the latest signature when it carries both coordinates, otherwise
				// from the stop's address coordinates, and only when both are missing too are
				// empty strings sent.
				if(delSignature != null &&  delSignature.getGpsWidth() != null && delSignature.getGpsLength() != null) {
					stopDTO.setGPSWidth(delSignature.getGpsWidth());
					stopDTO.setGPSLength(delSignature.getGpsLength());
				} else {
					Address address = pdStop.getStopAddressCoordinates(stop.getID());
					if(address.getLatitude() != null && address.getLongitude() != null) {
						stopDTO.setGPSWidth(address.getLatitude());
						stopDTO.setGPSLength(address.getLongitude());
					} else {
						
						stopDTO.setGPSWidth("");
						stopDTO.setGPSLength("");
					}				
				}
				stopDTO.setDeliveryInstructions(stop.getRouteListInstructions());
				stopDTO.setDrivingInstructions(stop.getCustomer().getCustomerRouteInfo().getRouteDescription());
				stopDTO.setCustomerNavigationAddress(stop.getStreetNav());
				stopDTO.setNavigationHouseNr(stop.getHouseNav());
				stopDTO.setNavigationCountryCode(stop.getCustomer().getCountry().getCode());	
				// Only the true case is written as "Y"; otherwise the DTO keeps its default value.
				if(stop.getCustomer().isChargeLossCharge())
					stopDTO.setChargeForLoss("Y"); // True
				stopDTO.setLossChargeTaxType(getTaxTypeForLoss(stop));
				// Full payment on delivery is only sent when the customer has billing info.
				if(stop.getCustomer().getCustomerBillingInfo()!=null)
					stopDTO.setFullPaymentOnDelivery(stop.getCustomer().getCustomerBillingInfo().isFullPaymentOnDelivery());
				// Created lazily, so a route whose stops are all null returns null instead of an
				// empty list.
				if(stopDTOList == null)
					stopDTOList = new ArrayList<StopDTO>();
				// The amount to pay is the sum of the pre-billed amounts of the exported invoices,
				// for example 50 + 25 gives 75. It stays 0 unless the RAS module and settlement
				// are both active. Invoices skipped for too many special charges are not counted.
				double payAmount = 0;
				if(hasRASModule && settlementActive) {
					writeMessage("Start loading invoices", 6);
					List<InvoiceDTO> invoiceDTOList = exportAllInvoicesPerStop(invoicesPerStop);

					if(invoiceDTOList!=null && invoiceDTOList.size() > 0 ){
						stopDTO.setInvoiceList(invoiceDTOList);
						Iterator itInvoices = invoiceDTOList.iterator();
						InvoiceDTO invoice = null;
						while(itInvoices.hasNext()){
							invoice = (InvoiceDTO)itInvoices.next();
							payAmount+=invoice.getPrebilledAmount();	//going to show the amount to be paid by the customer (the prebilled amount)				
						}                                                                                                                 
					}
					writeMessage("End loading invoices", 6);
				}
				// Business hours are only exported for apps below version 800.
				if(getRAVersion() < 800){
					writeMessage("Start loading business hours for stop", 6);				
					stopDTO.setBusinessHoursDTO(exportAllBusinessHoursData(stop,null));
					writeMessage("End loading business hours for stop", 6);
				}
				if(hasKNTModuleActive && hasRAContainerModule && containerRecordingActive){
					writeMessage("Start loading packing note containers", 6);
					stopDTO.setTransportItemsList(pdPackingNoteContainer.getPackingNoteContainersForStop(stop.getID()));
					writeMessage("End loading packing note containers", 6);
				}

				// Delivery notes and soil ticket lines are exported for every stop, independent of
				// modules or version.
				writeMessage("Start loading packing notes for stop", 6);
				stopDTO.setDeliveryNoteList(exportAllDeliveryNotesPerStop(stop));
				writeMessage("End loading packing notes stop", 6);
				writeMessage("Start loading soil ticket lines", 6);
				stopDTO.setSoilTicketLineList(pdSoilTicketLine.getSoilTicketListForRA(stop));
				writeMessage("End loading soil ticket lines", 6);
				StopDataDTO stopDataDTO = new StopDataDTO();
				writeMessage("Start loading financial info for stop", 6);
				stopDataDTO.setPayThisAmount(payAmount);				
				// Cash collected always starts at 0 on download; the device reports collections
				// back through upload transactions.
				stopDataDTO.setTotalCashCollected(0);
				// The survey check uses the server's current date, not the route's driving date.
				stopDataDTO.setSatisfactionSurvey( pdCustomerSurveyType.hasCustSurveyTypeforCustomer(stop.getCustomer().getID(), new java.sql.Date(System.currentTimeMillis()),true));
				stopDataDTO.setSignatureRequired(stop.getCustomer().isSignatureRequired());	
				stopDataDTO.setOnSiteSoilScanAllowed(stop.getCustomer().isRouteAssistantOnSiteSoilScan());
				// Older apps also get the aging buckets, open credit and the latest credit
				// payment. The aging figures come from billingService for the customer's open
				// transactions.
				if(getRAVersion() < 800.0){
					stopDataDTO.setPaymentMethod(stop.getCustomer().getPaymentMethod());
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("open", 1, "null", 9);
					sc.addCondition("customer", 1, stop.getCustomer().getID(), 9);
					sc.addCondition("not_child_consolid", 1, "null", 9);
					ArrayList<ARTransaction> data = null;
					ARAgingControlDTO arAgingControlDTO = billingService.getFinancialAggingInformation(sc);
					stopDataDTO.setAgingCurent(arAgingControlDTO.getAmountCurrent());
					stopDataDTO.setAging30(arAgingControlDTO.getAmount30());
					stopDataDTO.setAging60(arAgingControlDTO.getAmount60());
					stopDataDTO.setAging90(arAgingControlDTO.getAmount90());
					stopDataDTO.setAging120(arAgingControlDTO.getAmount120());
					stopDataDTO.setOpenCredit(arAgingControlDTO.getAmountUnapplied());					
					// most recent credit payment of the customer
					Date lastPaymentDate = null;
					double lastPaymentAmount = 0;
					String lastPaymentNumber = null;
					SelectionCriteria sc1 = new SelectionCriteria();
					sc1.addCondition("customer", 1, stop.getCustomer().getID(), 9);
					sc1.addCondition("ARTransactionType", 1, 5, 9);
					sc1.addCondition("DebitCredit", 1, "C", 9);
					try {
						// If this lookup fails, data stays null and the stop is sent with no last
						// payment date, no number and amount 0.
						data = pdARTransaction.getCollection(sc1);
					} catch (Exception ex) {
						writeError(ex.getMessage());
					}
					if(data != null && data.size() != 0)
					{
						Iterator<ARTransaction> itAg = data.iterator();
						while (itAg.hasNext()) {
							ARTransaction at = (ARTransaction) itAg.next();
							// Keeps the credit payment with the latest transaction date; the first
							// transaction is compared against a null date. The payment number
							// is that of the latest one, none when it has no remit identification.
							if(ABSUtil.compareSQLDates(lastPaymentDate, at.getArtransactionDate()) < 0)
							{
								lastPaymentDate = at.getArtransactionDate();
								lastPaymentNumber = at.getRemitIdentification();
								lastPaymentAmount = at.getAmount();
							}
						}
					}
					// When no credit payment is found, the date stays null, the number null and
					// the amount 0.
					stopDataDTO.setLastPaymentDate(ABSUtil.fromDateToLong(lastPaymentDate));
					stopDataDTO.setLastPaymentNumber(lastPaymentNumber);
					stopDataDTO.setLastPaymentAmount(lastPaymentAmount);
					writeMessage("End loading financial info for stop", 6);
					stopDataDTO.setLockerManagement(stop.getCustomer()!=null?stop.getCustomer().isLockerManagement():false);
					stopDataDTO.setCustomerRanking(stop.getCustomer()!=null && stop.getCustomer().getCustomerRanking()!=null?stop.getCustomer().getCustomerRanking().getRanking():null);
				}
				stopDataDTO.setEmergency(true);// hard-coded
				// A stop without a route stop gets stop type 3, as given here.
				stopDataDTO.setStopType(stop.getRouteStop()!=null ? stop.getRouteStop().getStopType() : 3);
				// The delivery note flag is the inverse of the customer's suppress-print setting.
				stopDataDTO.setdeliveryNote(stop.getCustomer()!=null?!stop.getCustomer().isSuppressPrintDelNote():null);
				stopDTO.setStopData(stopDataDTO);
				stopDTO.setDamageChargeTaxType(getTaxTypeForDamageCharge(stop));
				stopDTOList.add(stopDTO);
				writeMessage("End loading stop " + stop.getStopNumber() + (hasRouteSorting ? " with code " + stopDTO.getRouteStopCode() : " "), 6);
			}
		}catch (Exception ex) {
			// Any failure for any stop drops the list for the whole route, which
			// exportAllRoutesData then leaves off the RouteDTO.
			writeError("Error exportAllStopsPerRoute from ABSSolute ! " ,ex); 
			stopDTOList = null;
		}

		return stopDTOList;
	}

	/**
	 * Returns null for a null or empty list. Otherwise it fills customer-derived fields and
	 * invoice lines on each InvoiceDTO it exports and returns the DTOs that passed the
	 * special-charge limit.
	 */
	private List<InvoiceDTO> exportAllInvoicesPerStop(List invoicesPerStop) {
		if(invoicesPerStop==null || invoicesPerStop.size()==0)
			return null;
		List<InvoiceDTO> invoiceDTOList = null;
		ListIterator<InvoiceDTO> invoiceItr;
		InvoiceDTO invoiceDTO;
		try {	
			invoiceItr = invoicesPerStop.listIterator();
			Customer customer = null;
			ArrayList allSpecialCharges = null;
			List<InvoiceLineDTO> invoiceLineDTOList = null;
			while (invoiceItr.hasNext()) {
				invoiceDTO = (InvoiceDTO) invoiceItr.next();
				try {
					// If the special charges cannot be loaded, an empty list is used, so the
					// invoice is still exported without special charge codes.
					allSpecialCharges = pdInvoiceHeader.getSpecChargeCodes(invoiceDTO.getOriginal_id());
				} catch (Exception ex) {
					writeError("Error retrieving special charges for invoice# " + invoiceDTO.getInvoiceNumber() + " " + ex.getMessage(), ex);
					allSpecialCharges = new ArrayList();
				}
				// If loading the special charges fails, the invoice is exported without special
				// charge codes.
				int size = allSpecialCharges.size();
				// Each invoice line has only five special charge code slots, so an invoice with
				// six or more special charges is left out of the export altogether.
				if(size <=5 ){

					// The placeholder customer only carries the ID; if the minimal-info lookup
					// fails, the fields read next come from this otherwise empty object.
					customer = new Customer();
					customer.setID(invoiceDTO.getCustomerID());
					try {
						customer = pdCustomer.getCustomerMinimalInfoForPDA(invoiceDTO.getCustomerID());
					} catch (Exception ex) {
						writeError("Error retrieving customer information for customer id " + invoiceDTO.getCustomerID() + " " + ex.getMessage(), ex);
					}
					// A missing country or state gives ID 0, which later keeps
					// exportAllInvoiceLinesPerInvoice from looking up the state tax suppression.
					invoiceDTO.setMinInvoiceAmount(customer.getMinimumInvoiceAmount());
					invoiceDTO.setCountryID(customer.getCountry()!=null ? customer.getCountry().getID() : 0);
					invoiceDTO.setStateID(customer.getStates()!=null ? customer.getStates().getID() : 0);
					writeMessage("Start loading invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
					invoiceLineDTOList = exportAllInvoiceLinesPerInvoice(invoiceDTO, allSpecialCharges);
					if(invoiceLineDTOList!=null && invoiceLineDTOList.size() > 0 ){
						invoiceDTO.setInvoiceLineList(invoiceLineDTOList);				
					}
					writeMessage("End loading invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
					// Created lazily, so null comes back when every invoice had too many special
					// charges.
					if(invoiceDTOList==null)
						invoiceDTOList = new ArrayList<InvoiceDTO>();
					invoiceDTOList.add(invoiceDTO);
					writeMessage("Invoice " + invoiceDTO.getInvoiceNumber() +" is exported", 2);

				}
				else
				{
					writeMessage("Invoice not exported!  There are more than 5 special charges.");
				}
			}

		}catch (Exception ex) {writeError("Error while exporting invoices list!  " + ex.getMessage(), ex);}
		// When an exception breaks the loop, the invoices already added are still returned.
		return invoiceDTOList;
	}


	/**
	 * Returns the safety checks of the route's truck that are due on its driving date, each marked
	 * as not OK and not needing maintenance. Null comes back when nothing is due or the truck has
	 * no checks.
	 */
	private List<SafetyDTO> exportSafetyChecksPerRoute(RouteControl rc) {
		List<SafetyDTO> safetyDTOList = null;
		SafetyDTO safetyDTO = null;
		
		try {

			// The checks are selected by truck code and plant, so the same truck code in another
			// plant is not included.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("code", 1, rc.getTruck().getCode(), 9);
			sc.addCondition("plant", 1, Long.valueOf(rc.getPlant().getID()), 9);

			// Each SafetyCheckPerTruck holds its own last check date, which
			// processRouteSafetyTransactions sets to the driving date when the device reports the
			// check.
			ArrayList checks = pdSafetyCheckPerTruck.getCollection(sc);

			if (checks == null) {
				return null;
			}
			for (Iterator it = checks.iterator(); it.hasNext(); ) {
				SafetyCheckPerTruck sct = (SafetyCheckPerTruck)it.next();

				boolean addCheck = false;

				// a last check date equal to the max date means the check was never done
				if (ABSUtil.compareSQLDates(sct.getLastCheckDate(), ABSUtil.getABSMaxDate()) == 0) {
					addCheck = true;
				} else {
					Date date = sct.getLastCheckDate();

					// Frequency 0 adds 1 day, 1 adds 7 days and 2 adds 30 days. Any other
					// frequency leaves the last check date unchanged, so that check is due from
					// that date on.
					switch (sct.getSafetyCheck().getFrequency()) {
					case 0:
						date = ABSUtil.getDatePlusDays(date, 1);
						break;
					case 1:
						date = ABSUtil.getDatePlusDays(date, 7);
						break;
					case 2:
						date = ABSUtil.getDatePlusDays(date, 30);
					}
					// A check is due once the driving date reaches the next due date. For example,
					// last checked on day D with frequency 1 makes it due on routes driven on D+7
					// or later.
					if (ABSUtil.compareSQLDates(rc.getDrivingDate(), date) >= 0) {
						addCheck = true;
					}
				}
				if (addCheck) {
					safetyDTO = new SafetyDTO();
					safetyDTO.setSafetycode(sct.getSafetyCheck().getCode());
					safetyDTO.setDescription(sct.getSafetyCheck().getDescription());
					// Each exported check starts with OK and maintenance both false; the device
					// answers with "Y" or "N" for each check.
					safetyDTO.setOk(Boolean.valueOf(false).booleanValue());
					safetyDTO.setMaintenance(Boolean.valueOf(false).booleanValue());

					if (safetyDTOList == null) {
						safetyDTOList = new ArrayList();
					}
					safetyDTOList.add(safetyDTO);
				}
			}
		} catch (Exception ex) {
			writeError("Error while exporting safetychecks!  " + ex.getMessage(), ex);
		}

		return safetyDTOList;
	}

	 /**
	  * Builds one InvoiceLineDTO per line of the invoice, combining the line, its product or
	  * miscellaneous subtype, special charges, minimums, straight even exchange figures and tax
	  * settings. When the lines cannot be loaded, null is returned.
	  */
	 private ArrayList<InvoiceLineDTO> exportAllInvoiceLinesPerInvoice(InvoiceDTO invoiceDTO, ArrayList invoiceSpecialCharges) {
	    ArrayList<InvoiceLineDTO> invoiceLineDTOList = null;
	    // Lines are selected by invoice header ID; the boolean flags of getCollection are passed
	    // as given.
	    SelectionCriteria sc1 = new SelectionCriteria();
	    sc1.addCondition("invoiceHeader", 1, Long.valueOf(invoiceDTO.getOriginal_id()), 9);
	    ArrayList<InvoiceLine> invoiceLines = null;
	   
	    try {
	      writeMessage("Start getCollection invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
	      
	      invoiceLines = this.pdInvoiceLine.getCollection(sc1, false, false, false, false, false, true);
	      
	      writeMessage("End getCollection invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
	    } catch (ServerArchipelException ex) {
	      writeError(ex.getMessage(), ex);
	    }
	    
	    // Descriptions of line types are taken in the plant's language, not the session language.
	    Language plantLanguage = this.plant.getLanguage();

	    
	    InvoiceLineDTO invoiceLineDTO = null;
	    InvoiceLine invoiceLine = null;
	    InvoiceLineProduct invoiceLineProduct = null;
	    InvoiceLineVarious invoiceLineVarious = null;

	    if ((invoiceLines != null) && (invoiceLines.size() > 0)) {
	      for (Iterator<InvoiceLine> it = invoiceLines.iterator(); it.hasNext(); ) {
	        invoiceLine = (InvoiceLine)it.next();

	        invoiceLineDTO = new InvoiceLineDTO();

	        // invoiceLineProduct and invoiceLineVarious are only assigned when the line has that
	        // subtype, and they are reset at the end of each pass so they never carry over to the
	        // next line.
	        if ((invoiceLine instanceof InvoiceLineProduct)) {
	          invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
	        }
	        if ((invoiceLine instanceof InvoiceLineVarious)) {
	          invoiceLineVarious = (InvoiceLineVarious)invoiceLine;
	        }

	        // A failed lookup leaves this null, which makes all five special charge slots of the
	        // line empty.
	        ArrayList lineSpecialCharges = null;
	        try {
	          lineSpecialCharges = this.pdInvoiceLine.getSpecChargeCodes(invoiceLine.getID());
	        } catch (ServerArchipelException ex) {
	          writeError(ex.getMessage(), ex);
	        }
	        
	        invoiceLineDTO.setOriginal_id(invoiceLine.getID());
	        invoiceLineDTO.setLineType(invoiceLine.getInvoiceLineType().getType());
	        
	        setLineTypeDescription(plantLanguage, invoiceLineDTO, invoiceLine);
	        invoiceLineDTO.setCode(invoiceLine.getCode());
	        invoiceLineDTO.setLineNumber(invoiceLine.getLineNumber());
	        // Product lines of type 1 with subtype 1 or 2 that have a wearer get "<short
	        // description> <wearer full name>". If the product has no short description, the whole
	        // description is empty, wearer name included.
	        if ((invoiceLineProduct != null) && (invoiceLineProduct.getProduct() != null) &&
	          (invoiceLineProduct.getWearerEmployment() != null) && 
	          (invoiceLineProduct.getWearerEmployment().getWearer() != null) && 
	          (invoiceLine.getInvoiceLineType().getID() == 1L) && 
	          ((invoiceLineProduct.getInvoiceLineSubType() == 1L) || (invoiceLineProduct.getInvoiceLineSubType() == 2L))) {
	          String productDescription = null;

	          productDescription = invoiceLineProduct.getProduct().getShortDescription();

	          invoiceLineDTO.setDescription(productDescription == null ? "" : 
	          	productDescription + " " + invoiceLineProduct.getWearerEmployment().getWearer().getFullName());
	        } else {
	          invoiceLineDTO.setDescription(invoiceLine.getDescription());
	        }
	        // Size and finishing method codes become empty strings when missing, so the device
	        // never receives null for them.
	        if (invoiceLineProduct != null) {
	          
	          invoiceLineDTO.setSizeCode(invoiceLineProduct.getSizeDefinition() == null ? "" : invoiceLineProduct.getSizeDefinition().getCode());
	          
	          invoiceLineDTO.setFinMethodCode(invoiceLineProduct.getFinishingMethod() == null ? "" : invoiceLineProduct.getFinishingMethod().getCode());
	          
	          if (invoiceLineProduct.getWearerEmployment() != null) {
	            invoiceLineDTO.setWearerNumber(invoiceLineProduct.getWearerEmployment().getWearer().getWearerNumber());
	            invoiceLineDTO.setWearerName(invoiceLineProduct.getWearerEmployment().getWearer().getFullName());
	            // The locker text is the bank alone, or "bank-locker" when both are set. For
	            // example, bank "B2" and locker "14" give "B2-14". A locker without a bank gives
	            // an empty string.
	            String bankLocker = "";
	            if (invoiceLineProduct.getWearerEmployment().getLocker() != null) {
	              bankLocker = invoiceLineProduct.getWearerEmployment().getLocker().getBank();
	              if (bankLocker == null) {
	                bankLocker = "";
	              }
	              if ((!"".equals(bankLocker)) && 
	                (invoiceLineProduct.getWearerEmployment().getLocker().getLocker() != null)) {
	                bankLocker = bankLocker + "-";
	                bankLocker = bankLocker + invoiceLineProduct.getWearerEmployment().getLocker().getLocker();
	              }
	            }
	            invoiceLineDTO.setWearerLocker(bankLocker);
	          } else {
	            
	            // A product line without a wearer employment gets empty wearer name and locker;
	            // the wearer number is left unset.
	            invoiceLineDTO.setWearerName("");
	            invoiceLineDTO.setWearerLocker("");
	          }
	        } else {
	          invoiceLineDTO.setSizeCode("");
	          invoiceLineDTO.setFinMethodCode("");
	          invoiceLineDTO.setWearerName("");
	          invoiceLineDTO.setWearerLocker("");
	        }
	        invoiceLineDTO.setTaxType(invoiceLine.getTaxType());

	        // The billing method is kept to decide later whether the minimum quantity rule
	        // applies.
	        long billingmethod = 0L;
	        if (invoiceLineProduct != null) {
	          invoiceLineDTO.setBillingMethod(invoiceLineProduct.getBillingMethod());
	          billingmethod = invoiceLineProduct.getBillingMethod();
	        } else {
	          invoiceLineDTO.setBillingMethod(0);
	        }
	        if ((invoiceLineProduct != null) && (invoiceLineProduct.getDeliverySchemeCode() != null)) {
	          invoiceLineDTO.setFrequencyCode(invoiceLineProduct.getDeliverySchemeCode());
	        } else {
	          invoiceLineDTO.setFrequencyCode("");
	        }
	        // For line types 3 and 4, quantities are sent raw. For other product lines, -999
	        // becomes 0, types 7 and 8 always send delivered quantity 0, and other values are cast
	        // to int, so 3.7 becomes 3.
	        if (invoiceLineProduct != null) {
	          if ((invoiceLine.getInvoiceLineType().getID() != 4L) && 
	            (invoiceLine.getInvoiceLineType().getID() != 3L)) {
	          
	            // -999 marks a quantity that has not been entered
	            if (invoiceLineProduct.getDeliveredQty() == -999.0D) {
	              invoiceLineDTO.setDelQty(0);
	            }
	            else if ((invoiceLine.getInvoiceLineType().getID() != 7L) && 
	              (invoiceLine.getInvoiceLineType().getID() != 8L))
	              invoiceLineDTO.setDelQty((int)invoiceLineProduct.getDeliveredQty());
	            else {
	              invoiceLineDTO.setDelQty(0);
	            }
	            if (invoiceLineProduct.getInventoryQty() == -999.0D) {
	              invoiceLineDTO.setInvQty(0);
	            } else {
	              invoiceLineDTO.setInvQty((int)invoiceLineProduct.getInventoryQty());
	            }
	          } else {
	            invoiceLineDTO.setDelQty((int)invoiceLineProduct.getDeliveredQty());
	            invoiceLineDTO.setInvQty((int)invoiceLineProduct.getInventoryQty());
	          }
	        } else {
	          invoiceLineDTO.setDelQty(0);
	          invoiceLineDTO.setInvQty(0);
	        }
	        
	        // Pre-billed and adjustment quantities are truncated by the int cast in the same way.
	        invoiceLineDTO.setPrebilledQty((int)invoiceLine.getBilledQty());
	        invoiceLineDTO.setAdjQty((int)invoiceLine.getAdjustmentBilledQty());
	        if (invoiceLineProduct != null) {
	          invoiceLineDTO.setAdjDelQty((int)invoiceLineProduct.getAdjustmentDeliveredQty());
	        } else {
	          invoiceLineDTO.setAdjDelQty(0);
	        }
	        // Net price applies the discount percentage. For example, price 20.0 with 15 percent
	        // gives 20 × 85 / 100 = 17.0.
	        double netPrice = invoiceLine.getPrice() * (100.0D - invoiceLine.getDiscountPercentage()) / 100.0D;
	        invoiceLineDTO.setPrebilledAmt(invoiceLine.getAmount());
	        // With an adjustment reason, the adjustment amount is sent as the difference to the
	        // billed amount: adjusted 80 against 100 gives -20. Without a reason, the stored
	        // adjustment amount is sent unchanged.
	        invoiceLineDTO.setAdjAmt(invoiceLine.getAdjustmentReason() != null ? invoiceLine.getAdjustmentAmount() - invoiceLine.getAmount() : invoiceLine.getAdjustmentAmount());
	        invoiceLineDTO.setPrice(netPrice);
	        if (invoiceLineVarious != null) {
	          invoiceLineDTO.setPercentage(invoiceLineVarious.getPercentage());
	          invoiceLineDTO.setOverAmt(invoiceLineVarious.getOverAmount());
	          invoiceLineDTO.setTransactionDate(ABSUtil.fromDateToLong(invoiceLineVarious.getTransactionDate()));
	        } else {
	          invoiceLineDTO.setPercentage(0.0D);
	          invoiceLineDTO.setOverAmt(0.0D);
	          invoiceLineDTO.setTransactionDate(0L);
	        }
	        
	        // -1 tells the device that the line has no adjustment reason.
	        invoiceLineDTO.setAdjReason_id(invoiceLine.getAdjustmentReason() == null ? -1L : invoiceLine.getAdjustmentReason().getID());
	        
	        invoiceLineDTO.setExtend(invoiceLine.isExtend());
	        invoiceLineDTO.setSubjectToMin(invoiceLine.isSubjectToMinimum());
	        // Special charge lines (type 16) get the customer's specific or default special charge
	        // settings. Non-fixed charges send their minimum and maximum amounts; fixed ones are
	        // only flagged. When no setting is found, the flag is left unset.
	        if (invoiceLine.getInvoiceLineType().getID() == 16L) {
	          CustomerSpecialCharge csc = null;
	          try {
	            csc = this.pdCustomerSpecialCharge.getCustomerSpecialChargeMinMaxSpecificOrDefault(invoiceDTO.getCustomerID(), invoiceLine.getCode());
	          } catch (Exception ex) {
	            
	            writeError(ex.getMessage(), ex);
	          }
	          if ((csc != null) && (!csc.isFixedAmount())) {
	            invoiceLineDTO.setMinAmount(!csc.isHasMinim() && csc.getMinimumAmount() == -999.0D ? -999.0D : csc.getMinimumAmount());
	            invoiceLineDTO.setMaxAmount(!csc.isHasMaxim() && csc.getMaximumAmount() == -999.0D ? -999.0D : csc.getMaximumAmount());
	            invoiceLineDTO.setIsFixedAmountSpecialCharge(false);
	          } else if ((csc != null) && (csc.isFixedAmount())) {
	            invoiceLineDTO.setIsFixedAmountSpecialCharge(true);
	          }
	        } else {
	          invoiceLineDTO.setIsFixedAmountSpecialCharge(false);
	        }
	        // Slot i+1 holds the invoice's i-th special charge code when this line carries it too,
	        // otherwise an empty string. For example, invoice charges [A, B] and line charges [B]
	        // give code1 "" and code2 "B".
	        for (int i = 0; i < invoiceSpecialCharges.size(); i++) {
	          int size = invoiceSpecialCharges.size();
	          invoiceLineDTO.setSpecialChargeCodes(new String[size]);
	          
	          switch (i) {
	          case 0:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode1(invoiceSpecialCharges.get(i).toString());
	            else {
	              invoiceLineDTO.setSpecialChargeCode1("");
	            }
	            break;
	          case 1:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode2(invoiceSpecialCharges.get(i).toString());
	            else {
	              invoiceLineDTO.setSpecialChargeCode2("");
	            }
	            break;
	          case 2:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode3(invoiceSpecialCharges.get(i).toString());
	            else {
	              invoiceLineDTO.setSpecialChargeCode3("");
	            }
	            break;
	          case 3:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode4(invoiceSpecialCharges.get(i).toString());
	            else {
	              invoiceLineDTO.setSpecialChargeCode4("");
	            }
	            break;
	          case 4:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode5(invoiceSpecialCharges.get(i).toString());
	            else
	              invoiceLineDTO.setSpecialChargeCode5("");
	          }
	        }
	        
	        // Minimums only apply to type 1 product lines with billing method 2; all other lines
	        // send 0 for quantity, frequency and percentage.
	        double minQty = 0.0D;
	        int minFreq = 0;
	        double minPerc = 0.0D;
	        if ((invoiceLine.getInvoiceLineType().getID() == 1L) && (billingmethod == 2L) && (invoiceLineProduct != null)) {
	          if (invoiceLineProduct.getMinPercentage() == 0.0D)
	            minQty = invoiceLineProduct.getMinQuantity();
	          else {
	            // With a minimum percentage, the minimum quantity is that share of the inventory
	            // quantity: 80 percent of 26 is 20.8 before ABSUtil.round to 0 places.
	            minQty = ABSUtil.round(invoiceLineProduct.getMinPercentage() * invoiceLineProduct.getInventoryQty() / 100.0D, 0);
	          }
	          minPerc = invoiceLineProduct.getMinPercentage();
	          try
	          {
	            if (invoiceLineProduct.getProductListPerCustomer() != null)
	            {
	              minFreq = invoiceLineProduct.getProductListPerCustomer().getMinFrequency();
	            }
	          } catch (Exception ex) {
	            writeError(ex.getMessage(), ex);
	          }
	        }
	        invoiceLineDTO.setMinQty(minQty);
	        invoiceLineDTO.setMinFreq(minFreq);
	        invoiceLineDTO.setMinPerc(minPerc);
	        
	        // ser holds the soil count method when the customer product uses straight even
	        // exchange with a method other than 3, otherwise 0. The quantity to pick is only
	        // looked up when ser is not 0.
	        int ser = 0;
	        long qtyToPick = 0L;
	        if (((invoiceLine.getInvoiceLineType().getID() == 1L) || 
	          (invoiceLine.getInvoiceLineType().getID() == 2L)) && 
	          (invoiceLineProduct != null) && (invoiceLineProduct.getProduct() != null) && 
	          (invoiceLineProduct.getSizeDefinition() != null) && 
	          (invoiceLineProduct.getFinishingMethod() != null) && 
	          (invoiceLineProduct.getProductListPerCustomer() != null)) {
	          if ((invoiceLineProduct.getProductListPerCustomer().getSoilCountMethod() != 3) && 
	            (invoiceLineProduct.getProductListPerCustomer().isStraightEvenExchange()))
	            
	            ser = invoiceLineProduct.getProductListPerCustomer().getSoilCountMethod();
	          if (ser != 0)
	            try {
	              writeMessage("Start pdStraightEvenReturn.getQtyToPick", 6);
	              qtyToPick = this.pdStraightEvenReturn.getQtyToPick(invoiceDTO.getCustomerID(), invoiceDTO.getStop().getOriginalID(), invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getSizeDefinition().getID(), invoiceLineProduct.getFinishingMethod().getID(), ABSUtil.fromLongToDate(invoiceDTO.getInvoiceDate()));
	              writeMessage("End pdStraightEvenReturn.getQtyToPick", 6);
	            }
	            catch (Exception ex) {
	              writeError(ex.getMessage(), ex);
	            }
	        }
	        invoiceLineDTO.setSer(ser);
	        invoiceLineDTO.setQtyToPick(qtyToPick);
	        // For ser 0 or 1 the pick-up quantity is 0; otherwise it equals the quantity to pick,
	        // so ser 2 with 6 to pick gives 6.
	        if ((ser == 1) || (ser == 0))
	          invoiceLineDTO.setPickUpQty(0.0D);
	        else {
	          invoiceLineDTO.setPickUpQty(qtyToPick);
	        }
	        // State tax suppression needs a tax group and the positive country and state IDs set
	        // in exportAllInvoicesPerStop. A "Y" answer gives true; a failed lookup leaves the
	        // field unset.
	        if ((invoiceLine.getTaxGroup() != null) && (invoiceDTO.getCountryID() > 0L) && (invoiceDTO.getStateID() > 0L)) {
	          try {
	            invoiceLineDTO.setSuppressStateTax("Y".equals(this.pdTaxGroup.getSuppressStateTaxForInvoiceLineTaxGroup(invoiceDTO.getCountryID(), invoiceLine.getTaxGroup().getCode(), invoiceDTO.getStateID())));
	          }
	          catch (Exception ex) {
	            writeError(ex.getMessage(), ex);
	          }
	        }
	        else {
	          invoiceLineDTO.setSuppressStateTax(false);
	        }
	        // A product line without a customer product list gets one looked up by invoice date,
	        // customer, product, size and finishing method (-1 for a missing size or method), and
	        // it is stored back on the line object.
	        if ((invoiceLineProduct != null) && (invoiceLineProduct.getProduct() != null)) {
	          if (invoiceLineProduct.getProductListPerCustomer() == null)
	            
	            try {
	              ProductListPerCustomer plpc = this.pdProductListPerCustomer.getProductListPerCustomer(invoiceLineProduct.getInvoiceHeader().getInvoiceDate(), invoiceLineProduct.getInvoiceHeader().getCustomer().getID(), invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getSizeDefinition() != null ? invoiceLineProduct.getSizeDefinition().getID() : -1L, invoiceLineProduct.getFinishingMethod() != null ? invoiceLineProduct.getFinishingMethod().getID() : -1L);

	              invoiceLineProduct.setProductListPerCustomer(plpc);
	              invoiceLineProduct.setPLPC(plpc);
	            }
	            catch (Exception ex) {
	              writeError(ex.getMessage(), ex);
	            }
	          if (invoiceLineProduct.getProductListPerCustomer() != null) {
	            invoiceLineDTO.setSrcMethod(invoiceLineProduct.getProductListPerCustomer().getSrcMethod());
	            // The SRC percentage follows the method: 1 takes the soil count percentage, 2 the
	            // inventory percentage, 4 the billed quantity percentage, and any other method
	            // sends 0.
	            switch (invoiceLineProduct.getProductListPerCustomer().getSrcMethod()) {
	            case 1:
	              invoiceLineDTO.setSrcPercentage(invoiceLineProduct.getProductListPerCustomer().getSrcPercentageSoilCount());
	              
	              break;
	            case 2:
	              invoiceLineDTO.setSrcPercentage(invoiceLineProduct.getProductListPerCustomer().getSrcPercentageInventory());
	              
	              break;
	            case 4:
	              invoiceLineDTO.setSrcPercentage((invoiceLineProduct.getProductListPerCustomer().getSrcPercentageBilledQty()));
	              
	              break;
	            default:
	              invoiceLineDTO.setSrcPercentage(0.0D);
	            }
	          }
	          else {
	            invoiceLineDTO.setSrcMethod(0);
	            invoiceLineDTO.setSrcPercentage(0.0D);
	          }
	        }
	        else {
	          invoiceLineDTO.setSrcMethod(0);
	          invoiceLineDTO.setSrcPercentage(0.0D);
	        }
	        // Loss weeks, loss special charge and wearer inventory ID are added last, after all
	        // other fields.
	        fillInvoiceLineDTOLossInfo(invoiceLineDTO, invoiceLine);
	        if (invoiceLineDTOList == null) {
	          invoiceLineDTOList = new ArrayList();
	        }
	        invoiceLineDTOList.add(invoiceLineDTO);
	        // Clearing both subtype references is what keeps a miscellaneous or plain line from
	        // inheriting values of a previous product line.
	        invoiceLineProduct = null;
	        invoiceLineVarious = null;
	      }
	    }
	    return invoiceLineDTOList;
	  }


	/**
	 * With both merchandise buyout charge and budget protection active, lines of type 9 subtype 31
	 * and type 11 subtypes 26 to 31 show their subtype description. All other lines show the line
	 * type's description in the plant language, or its factory description when that is missing.
	 */
	private void setLineTypeDescription(Language plantLanguage, InvoiceLineDTO invoiceLineDTO,
			InvoiceLine invoiceLine) {
		if (hasMerchandiseBuyoutCharge && hasBudgetProtectionModule
				&& ((invoiceLine.getInvoiceLineType().getID() == 9L
						&& invoiceLine.getInvoiceLineSubType() == 31L)
						|| (invoiceLine.getInvoiceLineType().getID() == 11L
								&& (invoiceLine.getInvoiceLineSubType() == 26L
										|| invoiceLine
												.getInvoiceLineSubType() == 27L
										|| invoiceLine
												.getInvoiceLineSubType() == 28L
										|| invoiceLine
												.getInvoiceLineSubType() == 29L
										|| invoiceLine
												.getInvoiceLineSubType() == 30L
										|| invoiceLine.getInvoiceLineSubType() == 31L)))) {
			invoiceLineDTO.setLineTypeDesc(invoiceLine.getInvoicelineSubTypeDescription());
		} else {
			invoiceLineDTO.setLineTypeDesc(invoiceLine.getInvoiceLineType().getDescription(plantLanguage) != null
					&& invoiceLine.getInvoiceLineType().getDescription(plantLanguage).getDescription() != null
							? invoiceLine.getInvoiceLineType().getDescription(plantLanguage).getDescription()
							: invoiceLine.getInvoiceLineType().getFactoryDescription());
		}
	}

	/**
	 * Loss weeks to go are always copied. Type 16 lines are marked "Y" when a loss percentage
	 * special charge exists, and type 9 lines get the linked wearer inventory ID. A lookup error
	 * is logged and the other fields are still filled.
	 */
	private void fillInvoiceLineDTOLossInfo(InvoiceLineDTO invoiceLineDTO, InvoiceLine invoiceLine) {
		invoiceLineDTO.setLossWeeksToGo(invoiceLine.getLossWeeksToGo());
		if (invoiceLine.getInvoiceLineType().getID() == 16L) {
			try {
				if (pdInvoiceLine.hasSpecialChargeLinePercForLoss(invoiceLine.getID())) {
					invoiceLineDTO.setLossSpecialCharge("Y");
				}
			} catch (ServerArchipelException e) {
				writeError("", e);
			}
		}
		if (invoiceLine.getInvoiceLineType().getID() == 9L) {
			try {
				invoiceLineDTO
						.setExtWearerInventoryID(pdInvoiceLine.getWearerInventoryIdForInvoiceLine(invoiceLine.getID()));
			} catch (ServerArchipelException e) {
				writeError("", e);
			}
		}
	}

	/**
	 * Returns an empty string when the object has no description in the given language, otherwise
	 * that language's description text.
	 */
	protected String getDescriptionToExport(PersistentObjectDesc poDesc, Language plantLanguage) {
		DescriptionObject dObj = poDesc.getDescription(plantLanguage);
		if (dObj == null) {
			return "";
		} else {
			return dObj.getDescription();
		}
	}

	/**
	 * Replies "OK", or "OK" followed by the list of route control IDs whose transactions were
	 * skipped because those routes were already settled.
	 */
	public String uploadRouteData(String appVersion, String operationName, String mobileUser, String plantCode,
			String mobileDeviceCode, List<TransactionDTO> transactionList) throws Exception {
		Timestamp today = null;
		List<TransactionDTO> transList = transactionList;
		boolean hasInvoicesToBeEmailed = false;

		try {
			// START VALIDATING
			validateRequest(plantCode, mobileDeviceCode, mobileUser, operationName);
			// The session uses the device's packing assistant workstation for all processing in
			// this upload.
			session.setWorkstation(mobileDevice.getPackingAssistantWorkstation());
			writeMessage("");
			writeMessage("START uploadRouteData for user " + mobileUser + " from plant " + plantCode
					+ " mobile device " + mobileDeviceCode);
			writeMessage("RA version:" + appVersion);

			// At debug level 6 or higher, every received transaction is written to the log before
			// processing.
			if (debugLevel >= 6) {
				writeDebug("Received Transaction List :");
				for (TransactionDTO itTrans : transactionList) {
					writeDebug(itTrans.toString());
				}
			}

			/* Variables of every type of transaction */
			List<Long> alreadySettledRouteControlIds = null;

			// Declare the transactions that will be passed to the process class for each
			// type
			Map allInvoiceAdjAndSettleTransHM = null;
			List<TransactionDTO> allRouteTrans = null;
			List<TransactionDTO> allRouteSafety = null;
			List<TransactionDTO> allStopTrans = null;
			List<TransactionDTO> allGarmentTrans = null;
			List<TransactionDTO> allGarmentFlagTrans = null;
			List<TransactionDTO> allGarmentReplaceTrans = null;
			List<TransactionDTO> allGarmentSoilTrans = null;
			List<TransactionDTO> allDeliveryTrans = null;
			List<TransactionDTO> allGarmentScanReturnTrans = null;
			List<TransactionDTO> allStatementTransactions = null;
			List<TransactionDTO> allContractTransactions = null;
			// END Variables of every type of transaction

			// Start Importing Trans
			writeMessage("Start Import Transactions");
			// A null or empty list skips the sorting, so every bucket stays null.
			// alreadySettledRouteControlIds then stays null as well, and the reply is "OK".
			if (transList != null && transList.size() > 0) {
				TransactionDTO transDTO = null;
				ListIterator<TransactionDTO> transItr = transList.listIterator();
				int transType = -1;

				// The settled check runs once over the distinct route IDs before sorting, so every
				// transaction of a settled route is dropped, whatever its type.
				alreadySettledRouteControlIds = getAlreadySettledRouteList(transList);

				// Categorize transactions
				while (transItr.hasNext()) {
					transDTO = transItr.next();
					transType = transDTO.getType();

					// Transactions of routes that are already settled are skipped
					if (alreadySettledRouteControlIds.contains(transDTO.getRouteID()))
						continue;

					// Buckets by type: 100–101 route, 102–103 safety, 200–299 stop, 300–399
					// garment except 308, 309 and 310, 400–499 delivery, 500–599 contract, 600–699
					// dropped, 700–705 and 310 invoice map, 800 flag, 801 and 806 replace, 803
					// soil, 804 scan return, 750–752 statements. Any other type, for example 308
					// or 802, matches no branch and is ignored.
					if (transType >= 100
							&& transType <= 101) {
						if (allRouteTrans == null)
							allRouteTrans = new ArrayList<TransactionDTO>();
						allRouteTrans.add(transDTO);
					} else if (transType >= 102
							&& transType <= 103) {
						if (allRouteSafety == null)
							allRouteSafety = new ArrayList<TransactionDTO>();
						allRouteSafety.add(transDTO);
					} else if (transType >= 200
							&& transType <= 299) {
						if (allStopTrans == null)
							allStopTrans = new ArrayList<TransactionDTO>();
						allStopTrans.add(transDTO);
					} else if (transType >= 300
							&& transType <= 399
							&& (transType != 308)
							&& (transType != 309)
							&& (transType != 310)) {
						if (allGarmentTrans == null)
							allGarmentTrans = new ArrayList<TransactionDTO>();
						allGarmentTrans.add(transDTO);
					} else if (transType >= 400
							&& transType <= 499) {
						if (allDeliveryTrans == null)
							allDeliveryTrans = new ArrayList<TransactionDTO>();
						allDeliveryTrans.add(transDTO);
					} else if (transType >= 500
							&& transType <= 599) {
						if (allContractTransactions == null)
							allContractTransactions = new ArrayList<TransactionDTO>();
						allContractTransactions.add(transDTO);
					} else if (transType >= 600
							&& transType <= 699) {
						continue;
					} else if (transType == 700
							|| transType == 701
							|| transType == 702
							|| transType == 703
							|| transType == 704
							|| transType == 705
							|| transType == 310) {
						if (allInvoiceAdjAndSettleTransHM == null)
							allInvoiceAdjAndSettleTransHM = new HashMap();
						// Adjustment and settlement transactions are grouped per invoice ID. For
						// example, three transactions on invoice 42 and one on 57 give two entries
						// holding lists of 3 and 1 in arrival order.
						ArrayList allInAdjAndSettleTrans = (ArrayList) allInvoiceAdjAndSettleTransHM
								.get(transDTO.getInvoiceID());
						if (allInAdjAndSettleTrans == null)
							allInAdjAndSettleTrans = new ArrayList();

						allInAdjAndSettleTrans.add(transDTO);
						allInvoiceAdjAndSettleTransHM.put(transDTO.getInvoiceID(), allInAdjAndSettleTrans);
					} else if (transType == 800) {
						if (allGarmentFlagTrans == null)
							allGarmentFlagTrans = new ArrayList<TransactionDTO>();
						allGarmentFlagTrans.add(transDTO);
					} else if (transType == 801
							|| transType == 806) {
						if (allGarmentReplaceTrans == null)
							allGarmentReplaceTrans = new ArrayList<TransactionDTO>();
						allGarmentReplaceTrans.add(transDTO);
					} else if (transType == 803) {
						if (allGarmentSoilTrans == null)
							allGarmentSoilTrans = new ArrayList<TransactionDTO>();
						allGarmentSoilTrans.add(transDTO);
					} else if (transType == 804) {
						if (allGarmentScanReturnTrans == null)
							allGarmentScanReturnTrans = new ArrayList<TransactionDTO>();
						allGarmentScanReturnTrans.add(transDTO);
					} else if (transType >= 750
							&& transType <= 752) {
						if (allStatementTransactions == null)
							allStatementTransactions = new ArrayList<TransactionDTO>();
						allStatementTransactions.add(transDTO);
					}
				}
			}

			// Delivery
			RAMobileDelivery raDelivery = Main.getBean(RAMobileDelivery.class);
			// The buckets are processed in a fixed order: delivery, garment, flags, replacements,
			// soil, statements, invoice adjustments and settlements, stops, safety, routes, scan
			// return, contracts. Route end processing therefore runs after the stop transactions
			// of the same upload have been stored and processed.
			raDelivery.initLogFilePlantAndSettings(getPlant(), getRaLog());
			raDelivery.setMobileDevice(mobileDevice);
			// An empty bucket is passed on as null; the processors shown in this class check for
			// null themselves.
			raDelivery.processDeliveryTransactions(allDeliveryTrans);

			// Garment Transactions
			processAllGarmentTransactions(allGarmentTrans);

			// Garment Flag Transactions
			processAllGarmentFlagTransactions(allGarmentFlagTrans);

			// Garment Replace Transactions
			processAllGarmentReplaceTransactions(allGarmentReplaceTrans);

			// Soil Wear Report
			processAllGarmentSoilTransactions(allGarmentSoilTrans, mobileDeviceCode);

			// Process statements transactions
			RAMobileInvoicing raInvoicing = Main.getBean(RAMobileInvoicing.class);
			raInvoicing.initLogFilePlantAndSettings(getPlant(), getRaLog());
			raInvoicing.setMobileDevice(mobileDevice);
			// The statement step returns the invoices to email, and isEmpty is called on that
			// result further down, so a non-null list is expected.
			List<InvoiceHeader> invoicesToBeEmailed = raInvoicing
					.processAllStatementsTransactions(allStatementTransactions);

			// Invoice Adjustments and Settlements
			raInvoicing.processAllInvoicesAdjAndSettleTransactions(allInvoiceAdjAndSettleTransHM);

			// Stops
			processStopTransactions(allStopTrans);

			// Route Safety Info
			processRouteSafetyTransactions(allRouteSafety);

			// Routes
			processRouteTransactions(allRouteTrans, appVersion);

			// SCAN AND RETURN
			RAMobileGarmentScanReturn raScanReturn = Main.getBean(RAMobileGarmentScanReturn.class);
			raScanReturn.initLogFilePlantAndSettings(getPlant(), getRaLog());
			raScanReturn.setMobileDevice(mobileDevice);
			raScanReturn.processAllGarmentScanReturnTransactions(allGarmentScanReturnTrans);

			// CONTRACTS
			raMobileContractManagement = Main.getBean(RAMobileContractManagement.class);
			raMobileContractManagement.initLogFilePlantAndSettings(getPlant(), getRaLog());
			raMobileContractManagement.setMobileDevice(mobileDevice);
			raMobileContractManagement.processAllContractTrans(allContractTransactions);

			writeMessage("End Import Transactions");
			// End Importing Trans

			// Email invoices
			if (!invoicesToBeEmailed.isEmpty()) {
				// The flag keeps the finally block from closing raLog, because the background
				// email thread receives the same log and writes to it.
				hasInvoicesToBeEmailed = true;
				emailInvoices(invoicesToBeEmailed, plant, raLog);
			}

			// END IMPORT ROUTE DATA
			if (alreadySettledRouteControlIds == null || alreadySettledRouteControlIds.isEmpty()) {
				// alreadySettledRouteControlIds is only null when no transactions arrived; the
				// toString form gives replies such as "OK [12, 15]".
				return "OK";
			} else {
				return "OK " + alreadySettledRouteControlIds.toString();
			}

		} catch (Exception ex) {
			// WebServicesException errors are logged with their error code; all exceptions are
			// rethrown unchanged.
			if (ex instanceof WebServicesException)
				writeError(
						"Error uploadRouteData from ABSSolute ! " + ((WebServicesException) ex).getErrorCode() + ex.getMessage(),
						ex);
			else
				writeError("Error uploadRouteData from ABSSolute ! " + ex.getMessage(), ex);

			throw ex;
		} finally {
			today = new Timestamp(System.currentTimeMillis());
			writeMessage("END uploadRouteData " + sdftLogUS.format(today));

			if (!hasInvoicesToBeEmailed && raLog != null) {
				raLog.close();
			}
		}
	}

	/**
	 * Collects the distinct route IDs of the transactions and returns the ones that are already
	 * settled. For example, transactions on routes 5, 5 and 8 check routes 5 and 8 once each.
	 */
	private List<Long> getAlreadySettledRouteList(List<TransactionDTO> transList) throws ServerArchipelException {
		List<Long> routeControlIDs = transList.stream().map(TransactionDTO::getRouteID).distinct()
				.collect(Collectors.toList());
		List<Long> alreadySettledRouteControlIds = new ArrayList<Long>();

		for (Long routeControlID : routeControlIDs) {
			if (pdRouteControl.isRouteControlSettled(routeControlID)) {
				alreadySettledRouteControlIds.add(routeControlID);
			}
		}
		return alreadySettledRouteControlIds;
	}

	/**
	 * Starts a separate thread to export and email the invoices and returns without waiting for
	 * it. The thread runs in a nested dummy session copied from the current session and ends that
	 * nested session even when sending fails.
	 */
	private void emailInvoices(List<InvoiceHeader> invoicesToBeEmailed, Plant plant, RALogFile ralogFile) {
		Runnable task = () -> {
			Session ds = null;
			try {
				// The nested session is created from this request's session inside the new thread,
				// so the email work does not use the request thread's session.
				ds = AppServer.getInstance().createNewDummySessionFromSession(session);
				AppServer.startNestedSession(ds);
				ExportAndSendInvoicesForRA sendInvoicesProcess = Main.getBean(ExportAndSendInvoicesForRA.class);
				sendInvoicesProcess.initialize(invoicesToBeEmailed, plant, ralogFile);
				sendInvoicesProcess.exportAndEmailInvoices();
			} catch (Exception ex) {
				writeError("Error sending emails on upload! " + ex.getMessage(), ex);
			} finally {
				AppServer.endNestedSession();
			}
		};
		new Thread(task).start();
	}


	/**
	 * Applies start-route (100) and end-route (101) transactions to their route controls. Any
	 * exception in the loop is logged with the last msgError text and turned into
	 * WebServicesException "999".
	 */
	public void processRouteTransactions(List<TransactionDTO> allRouteTrans, String appVersion) throws ServerArchipelException, WebServicesException, Exception {

		if (allRouteTrans != null && allRouteTrans.size() > 0) {
			String msgError = "";
			try {				
				ListIterator routeTransIt = allRouteTrans.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START processing Route Transactions ");
				
				RouteControl rc = null;
				long routeControlID = -1;
				
				while(routeTransIt.hasNext()) {
					
					transDTO = (TransactionDTO) routeTransIt.next();
					routeControlID = transDTO.getRouteID();
					
					// Each transaction reloads its route control, so several transactions for the
					// same route see each other's stored changes.
					rc = new RouteControl(routeControlID);
					pdRouteControl.loadInfo(rc);
					// true means an existing RouteTransaction of the same type for this route is
					// updated; it is set to false when none exists, so a new one is created. It
					// starts as true again for every transaction.
					boolean updateRt = true;

					switch (transDTO.getType()) {
					
						// start route
						case 100:
							
							writeMessage("For RouteControlID " + routeControlID + "  process ROUTE_TRANSACTION_START_ROUTE transaction!");
							
							// Start time and start mileage come from longDate1 and double1 of the
							// device transaction.
							rc.setStartTime(getTimeValue(transDTO.getLongDate1()));
							rc.setStartMileage(transDTO.getDouble1());

							// Only the major part of the app version is stored. For example,
							// "8.1.2" gives 8. A non-numeric first part throws, which ends the
							// route processing with error 999.
							String[] parts = appVersion.split("\\.");
							// The driving date is only replaced when the device sends a second
							// date.
							if(transDTO.getLongDate2() != null) {
								rc.setDrivingDate(ABSUtil.fromLongToDate(transDTO.getLongDate2()));
							}
							int majorVersionApp = Integer.parseInt(parts[0]);
							rc.setRaandroidversion(majorVersionApp);
							
							msgError = "Storing routecontrol error";
							pdRouteControl.store(rc);
							writeMessage("Store route: routecontrol ID =  " + routeControlID + " StartTime = " + rc.getStartTime() + " StartMileage = " + rc.getStartMileage());
							
							// With the route check-in screen, the start is also recorded as an
							// approved RouteTransaction of type 100 holding the same time, mileage
							// and optional driving date. A failure there is logged and does not
							// stop the route processing.
							if(useRouteCheckInScreen) {
								RouteTransaction rt = pdRouteTransaction.getRouteTansactionForRouteControl(100, routeControlID);
								if(rt == null) {
									rt = new RouteTransaction();
									updateRt = false;
								}
								rt.setRouteTransactionType(new RouteTransactionType(100L));
								rt.setRouteControl(new RouteControl(routeControlID));
								rt.setMobileDevice(mobileDevice);
								
								rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
								rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
								rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
								rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
								rt.setApprovalStatus(1);
								rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
								rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
								
								rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
								rt.setDoubleValue1(transDTO.getDouble1());
								if(transDTO.getLongDate2() != null) {
									rt.setDateValue2(ABSUtil.fromLongToDate(transDTO.getLongDate2()));
								}
								
								try {
									
									if(updateRt) {
										pdRouteTransaction.store(rt);
									} else {
										pdRouteTransaction.create(rt);
									}
									
								} catch (Exception ex) {
									writeError("Error occurred while creating RouteTransaction for " + "ROUTE_TRANSACTION_START_ROUTE transactiontype " + msgError, ex);
								}
							}
							
							break;
						// end route
						case 101:
							
							writeMessage("For RouteControlID " + routeControlID + "  process ROUTE_TRANSACTION_END_ROUTE transaction!");

							// The return date set here is replaced below once the return time has
							// been compared with the start time.
							rc.setReturnDate(ABSUtil.fromLongToDate(transDTO.getLongDate1()));
							rc.setReturnTime(getTimeValue(transDTO.getLongDate1()));
							rc.setEndMileage(transDTO.getDouble1());
							
							// Expenses and voucher amount are only overwritten when the device
							// sends them; missing values keep what is stored on the route control.
							if(transDTO.getDouble2() != null)
								rc.setExpenseparking(transDTO.getDouble2());
							if(transDTO.getDouble3() != null)
								rc.setExpensetolls(transDTO.getDouble3());
							if(transDTO.getDouble4() != null)
								rc.setExpensefuel(transDTO.getDouble4());
							if(transDTO.getDouble5() != null)
								rc.setExpenserepair(transDTO.getDouble5());
							if(transDTO.getDouble6() != null)
								rc.setExpensefood(transDTO.getDouble6());
							if(transDTO.getDouble7() != null)
								rc.setExpenselodging(transDTO.getDouble7());
							if(transDTO.getDouble8() != null)
								rc.setVoucherAmount(transDTO.getDouble8());
							
							// A relief driver is recorded when long1 (employee ID) and long2
							// (employee number) are both positive; that employee then replaces the
							// route's driver.
							if(transDTO.getLong2() != null && transDTO.getLong2() > 0 && transDTO.getLong1() != null && transDTO.getLong1() > 0) {
								rc.setReliefDriver(true);
								Employee e = new Employee(transDTO.getLong1());
								e.setEmployeeNumber(transDTO.getLong2());
								rc.setDriver(e);
							}
							
							// The truck mileage is updated with the end mileage before the route
							// control itself is stored.
							msgError = "Truck Mileage was not updated on route import due an error !";
							pdTruck.updateTruckMileage(rc.getTruck().getCode(), rc.getPlant().getID(), rc.getEndMileage());
							
							// A return time at or after the start time keeps the return date on
							// the driving date; an earlier or missing return time moves it to the
							// next day. For example, start 22:00 and return 02:00 gives driving
							// date plus one day.
							if(rc.getReturnTime() != null && ABSUtil.compareTimes(rc.getStartTime(), rc.getReturnTime()) <= 0) {
								rc.setReturnDate(rc.getDrivingDate());
							} else {
								rc.setReturnDate(ABSUtil.getDatePlusDays(rc.getDrivingDate(), 1));
							}
							
							msgError = "Storing routecontrol error";
							// Status 2 is stored with the route end, whereas downloads and
							// markRoutesAsExportedToPDA set status 1.
							rc.setPocketPCStatus(2);
							
							// With the KNT module, the route's usage report email status is
							// recalculated from its stops before the route control is stored.
							if(hasKNTModuleActive) {
								boolean b = pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(rc.getID());
								rc.setEmailStatusCNTUsageRPT(b ? 1 : 0);
							}
							pdRouteControl.store(rc);
							writeMessage("Stored route: routecontrol ID =  " + routeControlID + " ReturnTime = " + rc.getReturnTime() + " EndMileage = " + rc.getEndMileage());


							msgError = "Process straight even exchage error ";
							
							// The condition holds when settlement is off or when PDA delivery and
							// pick-up is on. Failures are logged and do not undo the route control
							// already stored above.
							if(!getSettlementActive() || (getSettlementActive() && getPDADelPickUp()) ) {
								writeMessage("Start - Processing StraightEvenReturn/Deliveries and PickUps", 6);
								try {
									
									// All deliveries and pick-ups of the route are gathered, their
									// soil count lines lose the update flag, and the list is then
									// updated and processed in that order.
									ArrayList<DeliveryOrPickUp> srList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(rc, -1, -1, true, true, false, null, false);
									
									removeUpdateFlagForSoilCountLines(srList);
									
									straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(rc, srList, true, false);
									
									straightEvenReturnProcessing.processDeliveriesAndPickUps(rc, srList, false);
									
									writeMessage("End - Processing StraightEvenReturn/Deliveries and PickUps", 6);
								
								} catch (ServerArchipelException ex) {
									writeError("Error on processing StraightEvenReturn/Deliveries and PickUps", ex);
								} catch (Exception e) {
									writeError("Error on processing StraightEvenReturn/Deliveries and PickUps", e);
								}
							}

							// Like the start, the end is mirrored into an approved
							// RouteTransaction of type 101, here with the end mileage and every
							// expense value the device sent.
							if(useRouteCheckInScreen) {
								RouteTransaction rt = pdRouteTransaction.getRouteTansactionForRouteControl(101, routeControlID);
								if(rt == null) {
									rt = new RouteTransaction();
									updateRt = false;
								}
								rt.setRouteTransactionType(new RouteTransactionType(101L));
								rt.setRouteControl(new RouteControl(transDTO.getRouteID()));
								rt.setMobileDevice(mobileDevice);
								
								rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
								rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
								rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
								rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
								rt.setApprovalStatus(1);
								rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
								rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());

								rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
								rt.setDoubleValue1(transDTO.getDouble1());
								if(transDTO.getDouble2() != null)
									rt.setDoubleValue2(transDTO.getDouble2());
								if(transDTO.getDouble3() != null)
									rt.setDoubleValue3(transDTO.getDouble3());
								if(transDTO.getDouble4() != null)
									rt.setDoubleValue4(transDTO.getDouble4());
								if(transDTO.getDouble5() != null)
									rt.setDoubleValue5(transDTO.getDouble5());
								if(transDTO.getDouble6() != null)
									rt.setDoubleValue6(transDTO.getDouble6());
								if(transDTO.getDouble7() != null)
									rt.setDoubleValue7(transDTO.getDouble7());
								if(transDTO.getDouble8() != null)
									rt.setDoubleValue8(transDTO.getDouble8());
								
								try {
									
									if(updateRt) {
										pdRouteTransaction.store(rt);
									} else {
										pdRouteTransaction.create(rt);
									}
									
								} catch (Exception ex) {
									writeError("Error occurred while creating RouteTransaction for " + "ROUTE_TRANSACTION_END_ROUTE transactiontype " + msgError, ex);
								}
							}
							
							break;

						default:
							break;
					}
				}
					
			} catch (RuntimeException re) {
				writeError("Error occurred on upload while processing Route Transactions. " + msgError, re);
				throw new WebServicesException("999");
			} catch (Exception e) {
				writeError("Error occurred on upload while processing Route Transactions. " + msgError, e);
				throw new WebServicesException("999");
			} finally {
				writeMessage("END processing Route Transactions");				
			}
			
		} else {
			
			// No route transactions is not an error; the method only logs and returns.
			writeMessage("No Route Transactions found to import!");
			
		}
		
	}

	/**
	 * Handles safety check results (102) and safety remarks (103). Any failure is turned into
	 * WebServicesException "999".
	 */
	public void processRouteSafetyTransactions(List<TransactionDTO> allRouteSafetyTrans) throws ServerArchipelException, WebServicesException, Exception {

		if (allRouteSafetyTrans != null && allRouteSafetyTrans.size() > 0) {
			String msgError = "";
			try {				
				ListIterator routeTransIt = allRouteSafetyTrans.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START processing Safety per route Transactions ");
				
				RouteControl rc = null;
				long routeControlID = -1;
				boolean isOK = false;
				boolean isNeedsMaintaintenance = false;
				SelectionCriteria sc = null;
				
				while(routeTransIt.hasNext()) {
					
					transDTO = (TransactionDTO) routeTransIt.next();
					routeControlID = transDTO.getRouteID();
					
					rc = new RouteControl(routeControlID);
					pdRouteControl.loadInfo(rc);
					
					switch (transDTO.getType()) {

						// safety check
						case 102:
							
							writeMessage("For RouteControlID " + routeControlID + "  process ROUTE_TRANSACTION_SAFETY_CHECK transaction!");
							
							// string1 names the safety check and string3 holds the answer; only
							// "Y" (OK) and "N" (needs maintenance) are processed, and any other
							// value skips the transaction.
							String safetyCode = transDTO.getString1();
							isOK = transDTO.getString3().equals("Y");
							isNeedsMaintaintenance = transDTO.getString3().equals("N");
							
							if(!isOK && !isNeedsMaintaintenance) {
								break;
							}
							
							// All checks with this code for the route's truck and plant are
							// updated, and each gets a history row.
							sc = new SelectionCriteria();
							sc.addCondition("safetycheck_code", 1, safetyCode, 9);
							sc.addCondition("plant", 1, Long.valueOf(rc.getPlant().getID()), 9);
							sc.addCondition("code", 1, rc.getTruck().getCode(), 9);
							
							ArrayList safetyChecks = pdSafetyCheckPerTruck.getCollection(sc);
							if(safetyChecks != null && safetyChecks.size() > 0) {
								
								Iterator it2 = safetyChecks.iterator();
								while (it2.hasNext()) {

									SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it2.next();
									// Both answers set the last check date to the driving date, so
									// exportSafetyChecksPerRoute counts the next due date from
									// that day.
									sct.setLastCheckDate(rc.getDrivingDate());

									msgError = "Storing safety check per truck error ";
									pdSafetyCheckPerTruck.storeSafetyCheckPerTruck(sct.getTruck().getID(), sct);
									
									// The history row keeps whether maintenance was needed, while
									// the per-truck record only keeps the date.
									SafetyCheckHistory sch = new SafetyCheckHistory();
									sch.setCheckDate(rc.getDrivingDate());
									sch.setTruck(sct.getTruck());
									sch.setSafetyCheck(sct.getSafetyCheck());
									sch.setNeedsMaintenance(isNeedsMaintaintenance);
									msgError = "Creating safety check history error ";
									pdSafetyCheckHistory.create(sch);
									
								}
							}
							break;
						// remarks
						case 103:
							
							writeMessage("For RouteControlID " + routeControlID + "  process ROUTE_TRANSACTION_REMARKS transaction!");

							// Remarks replace the stored safety remarks of the route control.
							rc.setSafetyRemarks(transDTO.getString1());
							msgError = "Storing routecontrol error ";
							pdRouteControl.store(rc);

							break;

						default:
							break;
					}
				}
					
			} catch (Exception e) {
				writeError("Error occurred on upload while processing Safety per route Transactions. " + msgError, e);
				throw new WebServicesException("999");
			} finally {
				writeMessage("END processing Safety per route Transactions");				
			}
			
		} else {
			
			writeMessage("No Safety per route Transactions found to import!", 1);
			
		}
		
	}

	/**
	 * Stores each stop transaction as an approved RouteTransaction with process status 0, copying
	 * every value slot the device sent. The actual processing happens afterwards in
	 * processStopTransactions, which reads these rows back.
	 */
	private void storeStopTransactions(List<TransactionDTO> allStopTransDTO) throws WebServicesException {

		RouteTransaction rt;
		if (allStopTransDTO != null && allStopTransDTO.size() > 0) {
			try {				
				ListIterator stopTransIt = allStopTransDTO.listIterator();
				TransactionDTO transDTO = null;

				writeMessage("START Storing Stop Transactions ");
				
				while(stopTransIt.hasNext()) {
					
					transDTO = (TransactionDTO) stopTransIt.next();

					rt = new RouteTransaction();
					
					// Type, route and device are always set; stop and customer link only when the
					// device sent their IDs.
					rt.setRouteTransactionType(new RouteTransactionType(transDTO.getType()));
					rt.setRouteControl(new RouteControl(transDTO.getRouteID()));
					rt.setMobileDevice(mobileDevice);
					if(transDTO.getStopID() != null)
						rt.setStop(new Stop(transDTO.getStopID()));
					if(transDTO.getCustomerID() != null)
						rt.setCustomerLink(new CustomerLink(transDTO.getCustomerID()));
					
					rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
					rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
					rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
					rt.setApprovalStatus(1);
					rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
					rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());

					// Process status 0 is what the later queries for unprocessed transactions
					// select on.
					rt.setProcessStatus(0);
					if(transDTO.getReasonCodeID() != null && transDTO.getReasonCodeID() > 0) {
						rt.setReasonCode(new ReasonCode(transDTO.getReasonCodeID()));
					}
					
					if(transDTO.getLong1() != null)
						rt.setNumberValue1(transDTO.getLong1());
					if(transDTO.getLong2() != null)
						rt.setNumberValue2(transDTO.getLong2());
					if(transDTO.getLong3() != null)
						rt.setNumberValue3(transDTO.getLong3());
					if(transDTO.getLong4() != null)
						rt.setNumberValue4(transDTO.getLong4());
					if(transDTO.getLong5() != null)
						rt.setNumberValue5(transDTO.getLong5());
					if(transDTO.getLong6() != null)
						rt.setNumberValue6(transDTO.getLong6());
					if(transDTO.getLong7() != null)
						rt.setNumberValue7(transDTO.getLong7());
					if(transDTO.getLong8() != null)
						rt.setNumberValue8(transDTO.getLong8());
					if(transDTO.getLong9() != null)
						rt.setNumberValue9(transDTO.getLong9());
					if(transDTO.getLong10() != null)
						rt.setNumberValue10(transDTO.getLong10());
					
					// Dates 1 to 3 are stored as dates, while dates 4 and 5 are stored as times of
					// day.
					if(transDTO.getLongDate1() != null ) 
						rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
					if(transDTO.getLongDate2() != null ) 
						rt.setDateValue2(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate2())));
					if(transDTO.getLongDate3() != null ) 
						rt.setDateValue3(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate3())));
					if(transDTO.getLongDate4() != null ) 
						rt.setDateValue4(ABSUtil.fromLongToTime(transDTO.getLongDate4()));
					if(transDTO.getLongDate5() != null ) 
						rt.setDateValue5(ABSUtil.fromLongToTime(transDTO.getLongDate5()));
					
					if(transDTO.getDouble1() != null)
						rt.setDoubleValue1(transDTO.getDouble1());
					if(transDTO.getDouble2() != null)
						rt.setDoubleValue2(transDTO.getDouble2());
					if(transDTO.getDouble3() != null)
						rt.setDoubleValue3(transDTO.getDouble3());
					if(transDTO.getDouble4() != null)
						rt.setDoubleValue4(transDTO.getDouble4());
					if(transDTO.getDouble5() != null)
						rt.setDoubleValue5(transDTO.getDouble5());
					if(transDTO.getDouble6() != null)
						rt.setDoubleValue6(transDTO.getDouble6());
					if(transDTO.getDouble7() != null)
						rt.setDoubleValue7(transDTO.getDouble7());
					if(transDTO.getDouble8() != null)
						rt.setDoubleValue8(transDTO.getDouble8());
					if(transDTO.getDouble9() != null)
						rt.setDoubleValue9(transDTO.getDouble9());
					if(transDTO.getDouble10() != null)
						rt.setDoubleValue10(transDTO.getDouble10());

					rt.setStringValue1(transDTO.getString1());
					rt.setStringValue2(transDTO.getString2());
					rt.setStringValue3(transDTO.getString3());
					rt.setStringValue4(transDTO.getString4());
					rt.setStringValue5(transDTO.getString5());
					rt.setStringValue6(transDTO.getString6());
					rt.setStringValue7(transDTO.getString7());
					rt.setStringValue8(transDTO.getString8());
					rt.setStringValue9(transDTO.getString9());
					rt.setStringValue10(transDTO.getString10());
					
					// for types 200..202 the time part of the first date goes to date value 4
					if(transDTO.getType() >= 200 && transDTO.getType() <= 202 ) {
						rt.setDateValue4(getTimeValue(transDTO.getLongDate1()));
					}
					
					// The signature arrives as Base64 text and is stored as bytes. Text that is
					// not valid Base64 throws outside the inner try, which ends the whole loop
					// with error 999.
					if(transDTO.getImageSignature() != null) {
						byte[] myData = Base64.getDecoder().decode(transDTO.getImageSignature());
						rt.setSignatureImage(myData);
					}
					
					// A failed create is logged and the loop continues with the next transaction.
					try {
						
						pdRouteTransaction.create(rt);
						
					} catch (Exception ex) {
						writeError("Error occurred while creating RouteTransaction for transactiontype " + transDTO.getType(), ex);
					}
				}
				
			} catch (RuntimeException re) {
				writeError("Error while Storing Stop Transactions", re);
				throw new WebServicesException("999");
			} catch (Exception e) {
				writeError("Error while Storing Stop Transactions", e);
				throw new WebServicesException("999");
			} finally {
				writeMessage("END Storing Stop Transactions ");				
			}
		} else {
			writeMessage("No Stop Transactions found to import!");
		}
		
	}	


	/**
	 * Creates a contact person for every unprocessed type 214 transaction in the database,
	 * including ones from earlier uploads. Afterwards it asks the route transactions of each
	 * received route to refer to the newly added persons.
	 */
	private void processNewContactPersonTransactions(List<TransactionDTO> allStopTransDTO) throws WebServicesException {

		ArrayList approvedNewContactPersTransactions = null;

		try {
			// The query is not limited to this upload, so any unprocessed type 214 row is picked
			// up here.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("routeTransactionType", 1, 214L, 9);
			sc.addCondition("processedStatus", 1, 0L, 9);
			approvedNewContactPersTransactions = pdRouteTransaction.getCollection(sc);
		} catch (Exception e) {
			writeError("Error retrieving route transaction for new contact persons");
		}

		if (approvedNewContactPersTransactions != null && approvedNewContactPersTransactions.size() > 0) {
			Iterator itr = approvedNewContactPersTransactions.iterator();
			RouteTransaction routeTrans = null;

			while (itr.hasNext()) {

				routeTrans = (RouteTransaction) itr.next();
				Stop stop = null;
				Customer customer = null;
				ContactPersonFunction contactPersonFunction = null;

				// find the customer this person belongs to. The transaction can be linked to the customer or to the stop
				try {
					// The customer comes from the customer link when set, otherwise from the
					// stop's customer; numberValue3 holds the contact person function.
					if (routeTrans.getCustomerLink() != null && routeTrans.getCustomerLink().getID() > 0) {
						customer = new Customer(routeTrans.getCustomerLink().getID());
					} else if (routeTrans.getStop() != null && routeTrans.getStop().getID() > 0) {
						stop = pdStop.getCustomerForStop(routeTrans.getStop().getID());
						customer = stop.getCustomer();
					}
					// A failure here is logged and the create below still runs; without a customer
					// it fails and the transaction is not marked processed.
					contactPersonFunction = new ContactPersonFunction(routeTrans.getNumberValue3());
					pdContactPersonFunction.loadInfo(contactPersonFunction);
				} catch (Exception e) {
					writeError("Error retrieving info for new contactperson " + routeTrans.getStringValue1());
				}

				try {

					ContactPerson contactPerson = new ContactPerson();
					contactPerson.setCustomer(customer);

					// find the highest number of this customer, and increment this for the new contact person
					ContactPerson lastContactPerson = pdContactPerson.getLastContactPersonForCustomer(customer.getID());
					// The new number continues the customer's numbering. For example, a last
					// contact person numbered 4 gives 5, and a customer with none gets 1.
					if (lastContactPerson != null) {
						contactPerson.setContactPersonNumber(lastContactPerson.getContactPersonNumber() + 1);
					} else {
						contactPerson.setContactPersonNumber(1);
					}

					contactPerson.setContactPersonFunction(contactPersonFunction);
					contactPerson.setName(routeTrans.getStringValue1());
					contactPerson.setPhone(routeTrans.getStringValue2());
					contactPerson.setMobilePhone(routeTrans.getStringValue3());
					contactPerson.setEMail(routeTrans.getStringValue4());
					contactPerson.setInvoiceContactPerson(false);
					contactPerson.setActive(true);

					pdContactPerson.create(contactPerson);

					// Mark the transaction as processed and link it to the new contact person
					routeTrans.setNumberValue1(contactPerson.getID());
					// Status 2 removes the transaction from later queries, and numberValue1 now
					// holds the ID of the created contact person.
					routeTrans.setProcessStatus(2);
					pdRouteTransaction.updateRouteTransaction(routeTrans);

				} catch (Exception e) {
					// The log names the stop when known, otherwise the customer ID or "unknown".
					writeError("Error creating new Contact Person for " + (stop != null ? "stopID " + stop.getID() : "customerID" + (customer != null ? String.valueOf(customer.getID()) : "unknown")), e);
				}

			}
		}

		// Now update the transactions of every received route that refer to a newly added person.
		try {
			if (allStopTransDTO != null) {
				ListIterator stopTransIt = allStopTransDTO.listIterator();
				TransactionDTO transDTO = null;
				while (stopTransIt.hasNext()) {
					// UpdateTransactionsForNewlyAddedPerson is called once per received stop
					// transaction, so a route with several transactions is updated several times.
					transDTO = (TransactionDTO) stopTransIt.next();
					// update the transactions of this route for new contact persons
					pdRouteTransaction.UpdateTransactionsForNewlyAddedPerson(transDTO.getRouteID());
				}

			}
		} catch (Exception e) {
			writeError("Error finding replacement person id ", e);
		}
	}

	/**
	 * Stores the received stop transactions and processes all unprocessed route transactions of the stop types (200 to 299):
	 * arriving at and departing from a stop, marking a stop undeliverable, moving stops, adding and updating contacts,
	 * changing GPS coordinates, unloading and picking up containers and updating or deactivating contact persons.
	 * 
	 * @param allStopTransDTO the received stop transactions
	 * @throws WebServicesException
	 */
	private void processStopTransactions(List<TransactionDTO> allStopTransDTO) throws WebServicesException {
		// Storing must come first, because every step below reads the stored rows from the
		// database instead of the received DTOs.
		storeStopTransactions(allStopTransDTO);
		// New contact persons are created before the main loop, so update and replacement
		// transactions processed there can refer to them.
		processNewContactPersonTransactions(allStopTransDTO);
		// POV scans (206) and signatures (207) are not marked processed in their own methods.
		// Because they fall in the 200–299 range, the main loop below marks them processed, so
		// these calls must run before it.
		processStopPOVTransactions(allStopTransDTO);
		processStopDeliverySignatureTransaction(allStopTransDTO);

		ArrayList approvedRouteTransactions = null;

		ArrayList<RouteTransaction> unloadAndPickupCartTransactions = new ArrayList<RouteTransaction>();

		// Selects every unprocessed transaction between the type bounds 200 and 299, from this
		// upload and from earlier ones.
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("processedStatus", 1, 0L, 9);
			sc.addCondition("routeTransactionType", 4, 200L, 9);
			sc.addCondition("routeTransactionType", 5, 200L + 99L, 9);

			approvedRouteTransactions = pdRouteTransaction.getCollection(sc);
		} catch (Exception e) {
			writeError("Error retrieving stop transaction", e);
		}

		// The device's business unit is saved before the loop and set back after the container
		// transactions have run.
		if (approvedRouteTransactions != null && approvedRouteTransactions.size() > 0) {
			// save the currently active business unit.
			BusinessUnit mobileDeviceBU = session.getCurrentBusinessUnit();

			try {
				Iterator itr = approvedRouteTransactions.iterator();
				RouteTransaction routeTrans;
				// The stop and customer objects are reused across passes and replaced whenever a
				// transaction names a customer link or a stop.
				Stop stop = new Stop(); // stop will be loaded with all infomation
				Customer customer = new Customer();
				long stopID = 0;

				while (itr.hasNext()) {
					routeTrans = (RouteTransaction) itr.next();

					// Find the stop to which this transaction is applied.(can be stop or customer)
					if (routeTrans.getCustomerLink() != null && routeTrans.getCustomerLink().getID() > 0) {
						// For a customer-linked transaction, a new Customer is loaded and the
						// stop is cleared.
						customer = new Customer(routeTrans.getCustomerLink().getID());
						stop = new Stop();
						stopID = 0;
					} else if (routeTrans.getStop() != null && routeTrans.getStop().getID() > 0) {
						stop = routeTrans.getStop();
						pdStop.loadInfo(stop);
						stopID = stop.getID();
						customer = stop.getCustomer();
					}
					// The customer is loaded in full before the transaction is applied, whether it
					// came from the link or from the stop.
					pdCustomer.loadInfo(customer);

					// find the <plant,business unit> to which the stop belongs, and set this a current connection info
					BusinessUnit stopBU = pdBusinessUnit.getBusinessUnitOfStop(stop.getID());
					// Stop transactions run under the stop's business unit with this plant set on
					// it; customer-only transactions run under the device's business unit.
					if (stopID != 0) {
						session.setBusinessUnit(stopBU);
						if (session.getCurrentBusinessUnit() != null)
							session.getCurrentBusinessUnit().setPlant(plant);
					} else {
						session.setBusinessUnit(mobileDeviceBU);
					}

					// The system user is only loaded for positive IDs; a failed load is logged and
					// null is passed to the contact handlers.
					SysUserProfile sysUserProfile = null;

					try {
						if (routeTrans.getSystemUserID() > 0) {
							sysUserProfile = new SysUserProfile(routeTrans.getSystemUserID());
							pdSYSUser.loadInfo(sysUserProfile);
						}
					} catch (Exception e) {
						writeError("Error loading System User: " + routeTrans.getSystemUserID(), e);
					}

					// The type is loaded so that its ID can choose the handling below.
					RouteTransactionType routeTransactionType = routeTrans.getRouteTransactionType();
					pdRouteTransactionType.load(routeTransactionType);

					switch ((int) routeTransactionType.getID()) {

					// Arrival takes its time of day from dateValue4, which storeStopTransactions
					// filled from the first date, and the travel minutes from numberValue1; any
					// reason code on the stop is cleared.
					case 200:
						writeMessage("For stop nr " + stop.getStopNumber() + ", stopID " + stop.getID() + "  process STOP_TRANSACTION_ARRIVE_AT_STOP transaction!", 1);
						stop.setArrivalTime(routeTrans.getDateValue4());
						stop.setTravelMinutes((int) routeTrans.getNumberValue1());
						stop.setReasonCode(null);
						pdStop.storeInfo(stop);
						writeMessage("Store stop: stop ID =  " + stopID + " ArrivalTime = " + stop.getArrivalTime() + " TravelMinutes = " + stop.getTravelMinutes(), 1);
						break;

					// Departure stores the time and visit minutes and also clears the reason code,
					// so a stop marked undeliverable earlier counts as settled again.
					case 201:
						writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_DEPART_FROM_STOP transaction!", 1);
						stop.setDepartureTime(routeTrans.getDateValue4());
						stop.setVisitMinutes((int) routeTrans.getNumberValue1());
						stop.setReasonCode(null);
						pdStop.storeInfo(stop);
						writeMessage("Store stop: stopID =  " + stopID + " DepartureTime = " + stop.getDepartureTime() + " VisitMinutes = " + stop.getVisitMinutes(), 1);
						break;

					// An undeliverable stop gets arrival and departure at the same time, zero
					// minutes and the transaction's reason code. Its invoices are then zeroed, and
					// without settlement its packing notes and straight even return list are
					// updated too.
					case 202:

						writeMessage("Process Undeliverable: stopID =  " + stopID + " ReasonCodeID = " + (stop.getReasonCode() != null ? stop.getReasonCode().getID() : "-1"), 1);
						stop.setArrivalTime(routeTrans.getDateValue4());
						stop.setDepartureTime(stop.getArrivalTime());
						stop.setTravelMinutes(0);
						stop.setVisitMinutes(0);
						stop.setReasonCode(routeTrans.getReasonCode());

						if (hasKNTModuleActive) {
							stop.setEmailStatusCNTUsageRpt(0);
						}

						// The stop must be stored with its reason code before
						// makeInvoicesLinkedToStopUndeliverable runs, because that method copies
						// the stop's reason code onto the invoices.
						pdStop.storeInfo(stop);

						// Update the invoices linked to that stop to not paid
						makeInvoicesLinkedToStopUndeliverable(stop);
						if (!getSettlementActive()) {
							// Update the packing notes as for a cancelled stop
							pdPackingNote.updatePackingNotesForCancelStop(stop.getID());
							// Now Update the straight even return list
							pdStraightEvenReturn.updateStraightEvenReturnForUndeliverableStop(stop.getID());
						}
						writeMessage("Store stopID =  " + stopID + " ArrivalTime=DepartureTime = " + stop.getArrivalTime() + " ReasonCodeID = " + (stop.getReasonCode() != null ? stop.getReasonCode().getID() : "-1"), 1);
						break;

					// All three move types share one handler, which picks the stop, the route stop
					// or both to renumber.
					case 203:
					case 208:
					case 217:
						processMoveStopTransactions(routeTrans);
						break;

					case 204:
						processAddNewContactMessageTransaction(routeTrans, customer, sysUserProfile);
						break;

					// Updating a contact uses the stop ID only for its error log.
					case 205:
						processUpdateExistingContactMessageTransaction(routeTrans, stopID, sysUserProfile);
						break;

					case 209:
						writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_CHANGE_GPS_COORDINATES transaction!", 1);
						processStopChangeGPSCoordinatesTrans(routeTrans, stop, customer);
						break;

					// container transactions are processed after all other transactions, ordered by timestamp
					case 212:
					// Both container types are only collected here and run after the loop, once
					// every other transaction of the batch has been handled.
					case 213:
						unloadAndPickupCartTransactions.add(routeTrans);
						break;

					// Updates name, phones, email and function of the contact person in
					// numberValue1. A failed load breaks out of the switch, and the transaction is
					// still marked processed below.
					case 215:
						try {
							ContactPerson contactPerson = null;
							ContactPersonFunction contactPersonFunction = null;

							try {
								contactPerson = new ContactPerson(routeTrans.getNumberValue1());
								pdContactPerson.load(contactPerson);
							} catch (Exception e) {
								writeError("Error loading Contact Person info for ContactPersonID " + routeTrans.getNumberValue1(), e);
								break;
							}
							try {
								contactPersonFunction = new ContactPersonFunction(routeTrans.getNumberValue3());
								pdContactPersonFunction.load(contactPersonFunction);
							} catch (Exception e) {
								writeError("Error loading info for ContactPersonFunctionID " + routeTrans.getNumberValue3(), e);
								break;
							}
							contactPerson.setName(routeTrans.getStringValue1());
							contactPerson.setPhone(routeTrans.getStringValue2());
							contactPerson.setMobilePhone(routeTrans.getStringValue3());
							contactPerson.setEMail(routeTrans.getStringValue4());
							contactPerson.setContactPersonFunction(contactPersonFunction);

							pdContactPerson.store(contactPerson);

						} catch (Exception e) {
							writeError("Error updating contact Person for stopID " + stopID, e);
						}

						break;
					// Every reference to the replaced person is moved to the replacing person
					// first, and only then is the old person set inactive.
					case 216:
						try {
							if (routeTrans.getNumberValue1() > 0) {
								ContactPerson contactPerson = new ContactPerson(routeTrans.getNumberValue1());
								pdContactPerson.load(contactPerson);

								// numberValue1 holds the replaced contact person, numberValue3 the one that replaces it
								pdContact.updateContactForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdContract.updateContractForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdContractsPerCustomer.updateContractsPerCustForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdCostCenter.updateCostCenterForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdCustomer.updateCustomerForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdDeliveryPoint.updateDeliveryPointForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdDepartment.updateDepartmentsForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdRouteStop.updateRouteStopForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdStop.updateStopsForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								contactPerson.setActive(false);
								pdContactPerson.store(contactPerson);
							}
						} catch (Exception e) {
							writeError("Error updating contact for stopID " + stopID, e);
						}
						break;
					default:
						break;
					}

					// Mark the transaction as processed
					routeTrans.setProcessStatus(2);
					// Every transaction reaching this point is marked processed, including unknown
					// types and handlers that only logged an error, so none of them is retried. An
					// exception thrown out of a handler skips this and ends the loop with error
					// 999.
					pdRouteTransaction.updateRouteTransaction(routeTrans);

				}

				// Container transactions are sorted by their stored timestamp so that the unload
				// and pick-up scans of one container are applied in time order.
				Collections.sort(unloadAndPickupCartTransactions, new Comparator<RouteTransaction>() {

					@Override
					public int compare(RouteTransaction o1, RouteTransaction o2) {
						if (o1 == null || o2 == null)
							return 0;

						// Earlier timestamps sort first; null entries compare as equal.
						return o1.getTimestamp().getTime() > o2.getTimestamp().getTime() ? 1 : -1;
					}
				});

				// Type 212 unloads and every other collected transaction, which can only be 213,
				// is a pick-up. These transactions were already marked processed in the loop
				// above.
				for (RouteTransaction rt : unloadAndPickupCartTransactions) {
					if (212L == rt.getRouteTransactionType().getID())
						processContainerTransactionUnload(rt, rt.getStop().getID());
					else
						processContainerTransactionPickUp(rt, rt.getStop().getID());
				}
				// Restore the business unit of the mobile device
				session.setBusinessUnit(mobileDeviceBU);
			} catch (RuntimeException re) {
				writeError("Error while processing Stop Transactions", re);
				throw new WebServicesException("999");
			} catch (Exception e) {
				writeError("Error while processing Stop Transactions", e);
				throw new WebServicesException("999");
			} finally {
				writeMessage("END processing Stop Transactions ");
			}
		}

		else {
			writeMessage("No Stop Transactions found to import!");
		}
	}

	/**
	 * Applies a device update to an existing contact. The follow-up user is cleared first and only
	 * set again for status 2 when the transaction has a device, then stop, notes, user and
	 * resolution are copied and the status fields are set.
	 */
	private void processUpdateExistingContactMessageTransaction(RouteTransaction routeTrans, long stopID, SysUserProfile sysUserProfile) {
		try {
			/*
			 * stringValue2 = Follow up notes
			 * numberValue4 = contactResolutionID
			 * numberValue5 = contact id
			 * numberValue6 = contact status (2=in followup;4=closed; any other value sets it in progress)
			 */
			Contact contact = new Contact(routeTrans.getNumberValue5());
			// numberValue5 identifies the contact, and its current data is loaded before the
			// changes are applied.
			pdContact.loadInfo(contact);
			contact.setFollowUpByUser(null);
			contact.setFollowUpByUserName(null);
			// For status 2 the follow-up user is the system user linked to the device's employee;
			// without a match the name stays null.
			if (routeTrans.getNumberValue6() == 2L && routeTrans.getMobileDevice() != null) {
				SysUserProfile systemUser = pdSysUserProfile.getSystemUserByEmployee(routeTrans.getMobileDevice().getID(),true);
				contact.setFollowUpByUser(systemUser);
				contact.setFollowUpByUserName(systemUser != null ? systemUser.getName() : null);
			}
			contact.setStop(routeTrans.getStop());
			contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
			contact.setFollowUpNotes(routeTrans.getStringValue2());
			contact.setSystemUserID(routeTrans.getSystemUserID());
			// A resolution ID of 0 or -1 clears the resolution.
			contact.setContactResolution((routeTrans.getNumberValue4() != 0 && routeTrans.getNumberValue4() != (long) -1) ? new ContactResolution(routeTrans.getNumberValue4()) : null);
			// The in-progress branch resets the close fields to the max date and null, and the
			// closed branch resets the in-progress fields the same way; status 2 leaves both sets
			// as loaded.
			if (routeTrans.getNumberValue6() != 4L && routeTrans.getNumberValue6() != 2L) {
				contact.setStatus(3);
				contact.setCloseDate(ABSUtil.getABSMaxDate());
				contact.setClosedByUser(null);
				contact.setClosedByUserName(null);
				contact.setInprogressDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
				contact.setInProgressByUser(sysUserProfile);
				contact.setInProgressByUserName(sysUserProfile != null ? sysUserProfile.getFullName() : null);

			} else if (routeTrans.getNumberValue6() == 4L) {
				// The close date and closing user come from the transaction's stored timestamp and
				// the loaded system user.
				contact.setStatus(4);
				contact.setCloseDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
				contact.setClosedByUser(sysUserProfile);
				contact.setClosedByUserName(sysUserProfile != null ? sysUserProfile.getFullName() : null);
				contact.setInprogressDate(ABSUtil.getABSMaxDate());
				contact.setInProgressByUser(null);
				contact.setInProgressByUserName(null);
			} else if (routeTrans.getNumberValue6() == 2L) {
				contact.setStatus(2);
			}
			pdContact.store(contact);
		} catch (Exception e) {
			writeError("Error updating contact for stopID " + stopID, e);
		}
	}

	/**
	 * This function can be used as a helper function when a stop is marked undeliverable and one or more invoice is already created for that stop
	 * 
	 * @param stop
	 * @throws Exception
	 */
	private void makeInvoicesLinkedToStopUndeliverable(Stop stop) throws Exception {
		// The stop is marked undeliverable but invoices may already exist for it,
		// therefore we need to make those invoices undeliverable
		try {
			// Invoices with the first status are left out of the lookup, and invoices found with
			// the second status are skipped in the loop below.
			long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN", "3", session.getLocale());
			long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2", session.getLocale());
			Status statusSettledInvoice = new Status(statusSettledInvoiceID);
			// Get the invoices linked to this stop, but the invoices should not be cancelled
			ArrayList invoices = pdInvoiceHeader.getInvoicesForPDAStop(stop, statusInvoiceCancelled);
			// Every remaining invoice gets the stop's reason code as adjustment reason, and its
			// pay, cash and adjustment totals are set to 0.
			if (invoices != null && invoices.size() > 0) {
				Iterator itInvoices = invoices.iterator();
				InvoiceHeader ih = null;
				while (itInvoices.hasNext()) {
					ih = (InvoiceHeader) itInvoices.next();
					pdInvoiceHeader.loadInfo(ih);
					if (ih.getStatus().equals(statusSettledInvoice)) {
						// Settled invoices are left unchanged
						writeMessage("Invoice header is already settled, import is not done for it !! " + ih.getInvoiceNumber());
						continue;
					}

					ih.setAdjustmentReason(new ReasonCode(stop.getReasonCode().getID()));
					ih.setPayThisAmount(0);
					ih.setCashCollected(0);
					ih.setTotalPlusAdjustment(0);
					ih.setTotalMinusAdjustment(0);
					pdInvoiceHeader.storeInfo(ih);

				}
			}
		} catch (Exception ex) {
			// The error is logged and rethrown, which ends the stop processing with error 999.
			writeError("Error while making Invoice Undelivered for Invoice for stopID=" + stop.getID(), ex);
			throw ex;
		}
	}

	/**
	 * Updates the mobile device once all the data has been received: stores the version when it has changed, clears the flag saying initial load is required and sets the last load timestamp.
	 * 
	 * @param versionPDA the version number of the current version of the mobile device.
	 * @throws ServerArchipelException
	 */
	protected void updateMobileDevice(String versionPDA) throws ServerArchipelException {

		// A null version is stored as an empty string, so the comparison below works on a non-null
		// value.
		if (versionPDA == null)
			versionPDA = "";

		// Without a mobile device nothing is stored.
		if (mobileDevice == null)
			return;
		
		// Update the version number of the aplication that is currently installed on the device.
		// Only update this information when the version number changes by comparing to the info currently in the database.
		if (mobileDevice.getRouteAssistantVersion() == null || !mobileDevice.getRouteAssistantVersion().equals(versionPDA)) {
			mobileDevice.setRouteAssistantVersion(versionPDA);
		}

		// The initial-load flag is cleared and the load timestamp set on every completed download,
		// whether or not the version changed.
		mobileDevice.setInitialLoadRequired(false);
		mobileDevice.setLastLoadStartTimestamp(new Timestamp(System.currentTimeMillis()));
		pdMobileDevice.storeInfo(mobileDevice);

	}

	/**
	 * Exports all container types, followed by an unknown container type with ID 0.
	 * 
	 * @return the ContainerTypeDTOs
	 */
	public ArrayList<ContainerTypeDTO> exportAllContainerTypesData() {

		ArrayList<ContainerTypeDTO> containerTypeDTOList = new ArrayList<ContainerTypeDTO>();
		@SuppressWarnings("unchecked")
		ArrayList<ContainerType> containerTypes = new ArrayList<>();

		// If loading fails, the list stays empty and the device only receives the unknown type
		// added after the loop.
		try {
			containerTypes = pdContainerType.getCollection(null);
		} catch (Exception e) {
			writeError("Error on loading Container Types", e);
		}

		ContainerTypeDTO containerDTO = null;

		for (ContainerType ct : containerTypes) {
			containerDTO = new ContainerTypeDTO();
			containerDTO.setID(ct.getID());
			containerDTO.setDescription(getDescriptionToExport(ct, session.getCurrentLanguage()));
			containerTypeDTOList.add(containerDTO);

		}

		// The extra entry uses ID 0 and the resource text "descriptionUnknown".
		containerDTO = new ContainerTypeDTO();
		containerDTO.setID(0l);
		containerDTO.setDescription(res.getString("descriptionUnknown"));
		containerTypeDTOList.add(containerDTO);

		return containerTypeDTOList;
	}

	/**
	 * Exports the containers of all route controls.
	 * 
	 * @return the ContainerDTOs
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ContainerDTO> exportAllContainerData() {

		ArrayList<ContainerDTO> allContainers = new ArrayList<>();
		ArrayList containers = null;
		try {
			// The containers of each route control are appended in route order. An exception stops
			// at the failing route, and the containers gathered before it are still returned.
			if (routeControlList != null) {
				for (RouteControl rc : routeControlList) {
					containers = pdContainer.getContainersForRAExport(rc.getID());
					if (containers != null) {
						allContainers.addAll(containers);
					}
				}
			}

		} catch (Exception ex) {
			writeError(ex.getMessage(), ex);
		}

		return allContainers;
	}


	// -------------------------------------------------------------- Data Download methods
	public ArrayList<ContactCategoryDTO> exportAllContactCategoriesData()
	{
		ArrayList<ContactCategoryDTO> contactCategoryDTOList = new ArrayList<ContactCategoryDTO>();
		ArrayList contactCategories = new ArrayList();
		// Descriptions use the session's current language, and an object without one gets an empty
		// string.
		try
		{
			contactCategories = pdContactCategory.getCollection(null);
		}
		catch (Exception ex1)
		{
			writeError("Error on loading Contact Categories", ex1);
		}

		ContactCategoryDTO contactCategoryDTO = null;
		for (ContactCategory cc : (ArrayList<ContactCategory>)contactCategories)
		{
			contactCategoryDTO = new ContactCategoryDTO();
			contactCategoryDTO.setContactCategory_ID(cc.getID());
			contactCategoryDTO.setCode(cc.getCode());
			contactCategoryDTO.setDefault(cc.isDefaultContactCategory());
			contactCategoryDTO.setDescription(getDescriptionToExport(cc, session.getCurrentLanguage()));
			contactCategoryDTOList.add(contactCategoryDTO);
		}

		return contactCategoryDTOList;
	}

	public ArrayList<ContactCauseDTO> exportAllContactCausesData()
	{
		ArrayList<ContactCauseDTO> contactCauseDTOList = new ArrayList<ContactCauseDTO>();
		ArrayList contactCauses = new ArrayList();
		try
		{
			// A failed load is not logged here; the list stays empty and no causes are sent.
			// Resolutions, contact person functions and phrases below behave the same way.
			contactCauses = pdContactCause.getCollection(null);
		}
		catch (Exception ex1)
		{ }

		ContactCauseDTO contactCauseDTO = null;
		for (ContactCause cc : (ArrayList<ContactCause>)contactCauses)
		{
			contactCauseDTO = new ContactCauseDTO();
			contactCauseDTO.setContactCause_ID(cc.getID());
			contactCauseDTO.setCode(cc.getCode());
			contactCauseDTO.setDefault(cc.isDefaultCause());
			contactCauseDTO.setDescription(getDescriptionToExport(cc, session.getCurrentLanguage()));
			contactCauseDTOList.add(contactCauseDTO);
		}

		return contactCauseDTOList;
	}

	public ArrayList<ContactResolutionDTO> exportAllContactResolutionsData()
	{
		ArrayList<ContactResolutionDTO> contactResolutionDTOList = new ArrayList<ContactResolutionDTO>();
		ArrayList contactResolutions = new ArrayList();
		try
		{
			contactResolutions = pdContactResolution.getCollection(null);
		}
		catch (Exception ex1)
		{ }

		ContactResolutionDTO contactResolutionDTO = null;
		for (ContactResolution cr : (ArrayList<ContactResolution>)contactResolutions)
		{
			contactResolutionDTO = new ContactResolutionDTO();
			contactResolutionDTO.setContactResolution_ID(cr.getID());
			contactResolutionDTO.setCode(cr.getCode());
			contactResolutionDTO.setDefault(cr.isDefaultResolution());
			contactResolutionDTO.setDescription(getDescriptionToExport(cr, session.getCurrentLanguage()));
			contactResolutionDTOList.add(contactResolutionDTO);
		}

		return contactResolutionDTOList;
	}

	public ArrayList<ContactPersonFunctionDTO> exportAllContactPersonFunctionsData()
	{
		ArrayList<ContactPersonFunctionDTO> contactPersonFunctionsList = new ArrayList<ContactPersonFunctionDTO>();
		ArrayList contactPersonFunctions = new ArrayList();
		try
		{
			contactPersonFunctions = pdContactPersonFunction.getCollection(null);
		}
		catch (Exception ex1)
		{ }

		ContactPersonFunctionDTO contactPersonFunctionDTO = null;
		for (ContactPersonFunction cpf : (ArrayList<ContactPersonFunction>)contactPersonFunctions)
		{
			contactPersonFunctionDTO = new ContactPersonFunctionDTO();
			contactPersonFunctionDTO.setContactPersonFunction_ID(cpf.getID());
			contactPersonFunctionDTO.setCode(cpf.getCode());
			contactPersonFunctionDTO.setDescription(getDescriptionToExport(cpf, session.getCurrentLanguage()));
			contactPersonFunctionsList.add(contactPersonFunctionDTO);
		}

		return contactPersonFunctionsList;
	}

	public ArrayList<ContactPhraseDTO> exportAllContactPhrasesData()
	{
		ArrayList<ContactPhraseDTO> contactPhraseDTOList = new ArrayList<ContactPhraseDTO>();
		ArrayList predefinedContactNotes = new ArrayList();
		try
		{
			predefinedContactNotes = pdPredefinedContactNotes.getCollection(null);
		}
		catch (Exception ex1)
		{ }

		ContactPhraseDTO contactPhraseDTO = null;
		for (PredefinedContactNotes pcn : (ArrayList<PredefinedContactNotes>)predefinedContactNotes)
		{
			contactPhraseDTO = new ContactPhraseDTO();
			contactPhraseDTO.setContactPhrase_ID(pcn.getID());
			contactPhraseDTO.setPhrase(getDescriptionToExport(pcn, session.getCurrentLanguage()));
			// Each phrase keeps its sequence number so the device can order the phrases.
			contactPhraseDTO.setSequencenumber(pcn.getSequenceNumber());
			contactPhraseDTOList.add(contactPhraseDTO);
		}

		return contactPhraseDTOList;
	}

	// -------------------------------------------------------------- Data Upload methods
	public void processAllGarmentTransactions(List<TransactionDTO> allGarmentTrans) throws ServerArchipelException, WebServicesException, Exception
	{
		// Stores each garment transaction (300–399 except 308–310) as a RouteTransaction. Type 300
		// rows are grouped under a master transaction, and type 311 also modifies the wearer
		// directly. Errors for one transaction are logged and the loop continues.
		if (allGarmentTrans != null && allGarmentTrans.size() > 0)
		{
			String msgError = "";
			try
			{
				ListIterator itGarmentTrans = allGarmentTrans.listIterator();
				TransactionDTO garmentTrans = null;

				writeMessage("START processing Garment Transactions ");
				RouteTransaction masterRoute = null;
				long masterRouteTransaction_ID = -1;

				while (itGarmentTrans.hasNext())
				{
					// Each device transaction becomes exactly one RouteTransaction row, whose type
					// is loaded to read its approval setting.
					garmentTrans = (TransactionDTO)itGarmentTrans.next();
					RouteTransaction rt = new RouteTransaction();

					// --- setting route transaction type
					rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
					pdRouteTransactionType.load(rt.getRouteTransactionType());

					// --- setting approval status
					java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
					// Types needing manual approval are stored as pending (0); all others are
					// stored as approved now by the current system user.
					if (rt.getRouteTransactionType().isApproveManually_YN())
					{
						rt.setApprovalStatus(0);
					}
					else
					{
						rt.setApprovalStatus(1);
						rt.setApprovalTimestamp(nowTS);
						rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
					}

					// --- setting route, stop, customerlink, etc.
					rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
					rt.setMobileDevice(mobileDevice);
					if (garmentTrans.getStopID() != null)
						rt.setStop(new Stop(garmentTrans.getStopID()));
					if (garmentTrans.getCustomerID() != null)
						rt.setCustomerLink(new CustomerLink(garmentTrans.getCustomerID()));
					// Wearer, wearer inventory and reason code links are only set for positive
					// IDs.
					if (garmentTrans.getWearerID() != null && garmentTrans.getWearerID() > 0L)
						rt.setWearer(new Wearer(garmentTrans.getWearerID()));
					if (garmentTrans.getWearerInvID() != null && garmentTrans.getWearerInvID() > 0L)
						rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
					if (garmentTrans.getReasonCodeID() != null && garmentTrans.getReasonCodeID() > 0L)
						rt.setReasonCode(new ReasonCode(garmentTrans.getReasonCodeID()));

					// --- setting other fields
					rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
					rt.setImportedTimestamp(nowTS);
					rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());

					if (garmentTrans.getLongDate1() != null)
						rt.setDateValue1(ABSUtil.fromLongToDate(garmentTrans.getLongDate1()));
					// 20991231 from the device stands for an open end date
					if (garmentTrans.getLongDate2() != null)
						rt.setDateValue2(garmentTrans.getLongDate2().longValue() != 20991231L ? ABSUtil.fromLongToDate(garmentTrans.getLongDate2().longValue()) : ABSUtil.getABSMaxDate());
					if (garmentTrans.getLong1() != null)
						rt.setNumberValue1(garmentTrans.getLong1());
					if (garmentTrans.getLong2() != null)
						rt.setNumberValue2(garmentTrans.getLong2());
					if (garmentTrans.getLong3() != null)
						rt.setNumberValue3(garmentTrans.getLong3());
					if (garmentTrans.getLong4() != null)
						rt.setNumberValue4(garmentTrans.getLong4());
					if (garmentTrans.getLong5() != null)
						rt.setNumberValue5(garmentTrans.getLong5());
					if (garmentTrans.getLong6() != null)
						rt.setNumberValue6(garmentTrans.getLong6());
					if (garmentTrans.getLong7() != null)
						rt.setNumberValue7(garmentTrans.getLong7());
					if (garmentTrans.getLong8() != null)
						rt.setNumberValue8(garmentTrans.getLong8());
					if (garmentTrans.getLong9() != null)
						rt.setNumberValue9(garmentTrans.getLong9());
					if (garmentTrans.getLong10() != null)
						rt.setNumberValue10(garmentTrans.getLong10());

					if (garmentTrans.getString1() != null)
						rt.setStringValue1(garmentTrans.getString1());
					if (garmentTrans.getString2() != null)
						rt.setStringValue2(garmentTrans.getString2());
					if (garmentTrans.getString3() != null)
						rt.setStringValue3(garmentTrans.getString3());
					if (garmentTrans.getString4() != null)
						rt.setStringValue4(garmentTrans.getString4());
					if (garmentTrans.getString5() != null)
						rt.setStringValue5(garmentTrans.getString5());
					if (garmentTrans.getString5() != null)
						rt.setStringValue5(garmentTrans.getString5());
					if (garmentTrans.getString6() != null)
						rt.setStringValue6(garmentTrans.getString6());
					if (garmentTrans.getString7() != null)
						rt.setStringValue7(garmentTrans.getString7());
					if (garmentTrans.getString8() != null)
						rt.setStringValue8(garmentTrans.getString8());
					if (garmentTrans.getString9() != null)
						rt.setStringValue9(garmentTrans.getString9());
					if (garmentTrans.getString10() != null)
						rt.setStringValue10(garmentTrans.getString10());

					if (garmentTrans.getDouble1() != null)
						rt.setDoubleValue1(garmentTrans.getDouble1());
					if (garmentTrans.getDouble2() != null)
						rt.setDoubleValue2(garmentTrans.getDouble2());
					if (garmentTrans.getDouble3() != null)
						rt.setDoubleValue3(garmentTrans.getDouble3());
					if (garmentTrans.getDouble4() != null)
						rt.setDoubleValue4(garmentTrans.getDouble4());
					if (garmentTrans.getDouble5() != null)
						rt.setDoubleValue5(garmentTrans.getDouble5());
					if (garmentTrans.getDouble6() != null)
						rt.setDoubleValue6(garmentTrans.getDouble6());
					if (garmentTrans.getDouble7() != null)
						rt.setDoubleValue7(garmentTrans.getDouble7());
					if (garmentTrans.getDouble8() != null)
						rt.setDoubleValue8(garmentTrans.getDouble8());
					if (garmentTrans.getDouble9() != null)
						rt.setDoubleValue9(garmentTrans.getDouble9());
					if (garmentTrans.getDouble10() != null)
						rt.setDoubleValue10(garmentTrans.getDouble10());

					try
					{
						// --- type 300 transactions are grouped under a master transaction
						if (rt.getRouteTransactionType().getID() == 300L)
						{
							// masterRoute is loaded lazily from the remembered master ID, which
							// may point to a master from an earlier upload.
							if (masterRouteTransaction_ID != -1L && masterRoute == null)
							{
								masterRoute = new RouteTransaction(masterRouteTransaction_ID);
								pdRouteTransaction.load(masterRoute);
							}
							// A type 300 row joins the current master when it has the same stop or
							// customer link and the same numberValue7. For example, three rows for
							// stop S with the same numberValue7 give one master and two children,
							// and a following row for stop T becomes a new master.
							if (masterRoute != null && ((masterRoute.getStop() != null && masterRoute.getStop().getID() == rt.getStop().getID()) || (masterRoute.getCustomerLink() != null
									&& masterRoute.getCustomerLink().getID() == rt.getCustomerLink().getID() ))
									&& masterRoute.getNumberValue7() == rt.getNumberValue7())
							{
								rt.setMasterRouteTransaction(masterRoute);
								pdRouteTransaction.create(rt);
							}
							else
							{
								// A new master is created first so that it gets an ID. If an older
								// master exists for the same data, that older ID is used instead,
								// and the row is reloaded and stored pointing to its master.
								masterRouteTransaction_ID = pdRouteTransaction.create(rt);
								long oldMasterRouteTransaction_ID = pdRouteTransaction.getOldMasterRouteTransactionID(garmentTrans);
								if (oldMasterRouteTransaction_ID != -1L)
									masterRouteTransaction_ID = oldMasterRouteTransaction_ID;
								pdRouteTransaction.load(rt);
								rt.setMasterRouteTransaction(new RouteTransaction(masterRouteTransaction_ID));
								// The master reference is cleared so the next type 300 row reloads
								// it from masterRouteTransaction_ID.
								masterRoute = null;
								pdRouteTransaction.store(rt);
							}
						}
						else
						{
							pdRouteTransaction.create(rt);
						}

						// Wearer changes (type 311) are applied right after their row is stored;
						// the row itself carries the new wearer values.
						if (rt.getRouteTransactionType().getID() == 311)
						{
							processModifyWearerTransaction(rt);
						}
					}
					catch (Exception ex)
					{
						writeError("Error occurred while creating Garment Transaction for transactiontype " + msgError, ex);
					}
				}
			}
			catch (RuntimeException re)
			{
				writeError("Error occurred on upload while processing Garment Transactions. " + msgError, re);
				throw new WebServicesException("999");
			}
			catch (Exception e)
			{
				writeError("Error occurred on upload while processing Garment Transactions. " + msgError, e);
				throw new WebServicesException("999");
			}
			finally
			{
				writeMessage("END processing Garment Transactions");
			}
		}
		else
		{
			writeMessage("No Garment Transactions found to import!");
		}
	}

	// -------------------------------------------------------------- Private methods
	private void processContainerTransactionUnload(RouteTransaction routeTrans, long stopID) throws Exception
	{
		// numberValue1 holds the packing note container ID; when it is 0 or less, the container is
		// found by the scanned code in stringValue1 instead.
		long packingNoteContainerID = routeTrans.getNumberValue1();
		Timestamp scanDateTime = routeTrans.getPdaCreationTimestamp();
		writeMessage("For PackingNoteContainer ID " + packingNoteContainerID + ", stopID " + stopID + "  process STOP_TRANSACTION_UNLOAD_SCAN transaction !", 1);

		PackingNoteContainer pnc = new PackingNoteContainer(packingNoteContainerID);
		// With a packing note container, its delivery scan time is stored, and a container scan is
		// only made when the packing note container has a container. That container is looked up
		// by the scanned code. Unique items and scans of its contents are updated in both cases.
		if (packingNoteContainerID > 0)
		{
			pdPackingNoteContainer.load(pnc);

			// --- update Packingnotecontainer record to set delivery scan timestamp
			pnc.setDeliveryScanTimestamp(scanDateTime);
			pdPackingNoteContainer.storeInfo(pnc);

			if (pnc.getContainer() != null)
			{
				// The stay code 21 and scan type 546 are passed as given for an unload.
				Container container = (Container)pdContainer.getContainer(routeTrans.getStringValue1());
				setStatusForContainerScanTransactions(routeTrans, scanDateTime, container, 21);
				createContainerScanTransaction(routeTrans, stopID, packingNoteContainerID, container, 546L);
			}

			// The route ID for the content scans is resolved from the transaction's route control.
			pdUniqueItem.updatePackingNoteContainerContentUIForUnloadScan(packingNoteContainerID, scanDateTime);
			long routeID = pdRouteControl.getRouteIDForRouteControl(routeTrans.getRouteControl().getID());
			pdScan.createScanForPNContainerContentUIForUnloadScan(packingNoteContainerID, scanDateTime, routeID);
		}
		else
		{
			// Without a packing note container, the container is looked up by the scanned code,
			// and a missing container is only logged.
			Container container = (Container)pdContainer.getContainer(routeTrans.getStringValue1());
			if (container != null)
			{
				// --- finding the distribution point via a packing note of the stop, else via the stop itself
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("stop_id", 1, stopID, 9);
				ArrayList<PackingNote> pns = pdPackingNote.getCollection(sc);
				DistributionPoint dp = null;
				// The distribution point comes from the stop's first packing note. Without packing
				// notes it is the first active one for the route stop's delivery point, or else
				// the customer's first distribution point.
				if (pns == null || pns.size() == 0)
				{
					Stop stop = new Stop(stopID);
					pdStop.load(stop);
					if (stop.getRouteStop() != null && (stop.getRouteStop().getDeliveryPoint() != null && stop.getRouteStop().getDeliveryPoint().getID() > 0))
					{
						ArrayList<DistributionPoint> dps = pdDistributionPoint.getAllActiveDistrPointsForRouteControl(routeTrans.getRouteControl().getID(), stopID);
						if (dps != null && dps.size() > 0)
							dp = dps.get(0);
					}
					else
					{
						dp = pdDistributionPoint.getFirstDistributionPointOfCustomer(stop.getCustomer().getID(), false, 0L, true);
					}
				}
				else
				{
					PackingNote pn = pns.get(0);
					pdPackingNote.load(pn);
					dp = pn.getDistributionPoint();
				}
				// The container gets its new stay and out-scan time, and its distribution point is
				// only filled when it has none yet.
				setStatusForContainerScanTransactions(routeTrans, scanDateTime, container, 21);
				container.setLastOutScanDate(scanDateTime);
				if (container.getDistributionPoint() == null || container.getDistributionPoint().getID() <= 0)
					container.setDistributionPoint(dp);
				createContainerScanTransaction(routeTrans, stopID, packingNoteContainerID, container, 546L);
			}
			else
				writeError("Could not find container, stopID " + stopID);
		}
	}

	private void processContainerTransactionPickUp(RouteTransaction routeTrans, long stopID) throws Exception
	{
		Timestamp scanDateTime = routeTrans.getPdaCreationTimestamp();
		Container container = (Container)pdContainer.getContainer(routeTrans.getStringValue1());
		// A pick-up with stay code 22 and scan type 547 is only recorded for a container with a
		// positive ID; otherwise the miss is logged.
		if (container != null && container.getID() > 0)
		{
			setStatusForContainerScanTransactions(routeTrans, scanDateTime, container, 22);
			createContainerScanTransaction(routeTrans, stopID, null, container, 547L);
		}
		else
		{
			writeError("Container " + routeTrans.getStringValue1() + " not found at stop " + stopID);
		}
	}


	  /*
	   * In this method all Garment Flags are processed one by one for the received list: 1.create a route transaction for every garment and
	   * 2.process them by putting flags on unique items
	   * */
	  public void processAllGarmentFlagTransactions(List<TransactionDTO> allGarmentTrans) throws Exception
	  {
		  // Each transaction is stored approved and then processed at once: status 2 when the flag
		  // is placed, 3 when the flag or unique item is missing or placing fails. The row is then
		  // reloaded and stored with the processed timestamp.
		  if ( allGarmentTrans!=null && allGarmentTrans.size()>0 ){
			  
				RouteTransaction rt = null;			
				for (TransactionDTO garmentTrans : allGarmentTrans) {
					// A new timestamp is taken for every transaction and used for import,
					// approval, timestamp and processed time.
					rt = new RouteTransaction();		
					Timestamp nowTS=new Timestamp(System.currentTimeMillis());
					
					rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
					rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
					rt.setMobileDevice(mobileDevice);
					rt.setStop(new Stop(garmentTrans.getStopID()));
					rt.setWearer(new Wearer(garmentTrans.getWearerID()));
					rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
					rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
					rt.setImportedTimestamp(nowTS);
					rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
			 
					rt.setReasonCode(null);
					rt.setStringValue1(garmentTrans.getString1());  //Barcode
					rt.setStringValue2(garmentTrans.getString2());  //description
					
					rt.setApprovalStatus(1);
					rt.setApprovalTimestamp(nowTS);
					rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
					// Status 0 is stored first; the outcome below decides the final status.
					rt.setProcessStatus(0);
					rt.setTimestamp(nowTS);
					rt.setProcessErrorMessage(null);
			   
					try{
			  	    	rt.setID(pdRouteTransaction.create(rt));
			  	    }catch (Exception ex){
			  	    	writeError("Error occurred while creating RouteTransaction for SCAN_GARMENT_FLAG_ITEM ", ex);
			  	    }
				  
				 // long1 carries the flag ID; a flag that cannot be loaded gets status 3 and skips
				 // placing.
				 Flag flag = new Flag(garmentTrans.getLong1());//get the FlagID, as long as is received from the device
				 
				 
				 try{
					 pdFlag.load(flag); //try to load information about the current flag
				 }catch(Exception ex){
					 
					 writeError("Error placing flag on" + rt.getStringValue1() + 
							 		"  flag with ID "+garmentTrans.getLong1()+" deleted from flag table.", ex); 
					 
					 flag=null;//reset flag
					 rt.setProcessStatus(3);
				 }
				 
				 
				  if (flag!=null){
					  //get unique item from db
					  UniqueItem ui = null;
					  try {					  
						// The unique item is searched by barcode in the current business unit. A
						// lookup exception is ignored and handled like an item that was not found.
						ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), garmentTrans.getString1());//search by code
					  }catch (Exception e) {						  
					  }
					  
					  if(ui!=null){
						  long time = System.currentTimeMillis();
						  
						  //a new uniqueItemFlag to be created 
						   try {
							   // The flag is added with today's date and the description in
							   // stringValue2.
							   pdUniqueItemFlag.addUniqueItemFlagRA(ui.getID(), 
																	flag.getID(), 
																	new Date(time), 
																	rt.getStringValue2());
							   //mark as processed
							   rt.setProcessStatus(2);
						   }catch (Exception e) {
							   writeError("Error placing flag " + flag.getCode() +  " on " + garmentTrans.getString1() +" . Flag already put.", e);
							   rt.setProcessStatus(3);
						   }
					  }else{
						   writeError("Error placing flag " + flag.getCode() +  " on " + garmentTrans.getString1() +" . Unique item not found.", null);
						   rt.setProcessStatus(3);
					  }
				  
				  }
	
				  // The row is reloaded before the processed timestamp is stored.
				  pdRouteTransaction.load(rt);
				  rt.setProcessedTimestamp(nowTS); 
				  pdRouteTransaction.store(rt);
				}//for every garment
		   }else{//no flag transactions
			 writeMessage("No Garment Flag Transactions found to import!",1);
		   }
	  }

	  /*
	   * In this method all Garment Replacements are processed one by one for the received list: 1.create a route transaction for every garment and
	   * 2.process them, unless the transaction type requires manual approval
	   * */
	  public void processAllGarmentReplaceTransactions(List<TransactionDTO> allGarmentTrans) throws Exception
	  {
		  // Each replacement is stored, and only rows that are approved at once are processed;
		  // rows pending manual approval are only created.
		  if ( allGarmentTrans!=null && allGarmentTrans.size()>0 ){
			  
				RouteTransaction rt = null;			
				for (TransactionDTO garmentTrans : allGarmentTrans) {
					rt = new RouteTransaction();		
					Timestamp nowTS=new Timestamp(System.currentTimeMillis());
					
					// Whether the device sent a locker (double3) helps choose the transaction type
					// through getScanGarmentTransaction.
					rt.setRouteTransactionType(this.getScanGarmentTransaction(garmentTrans.getDouble3()!=null, garmentTrans.getType()));
					
					pdRouteTransactionType.load(rt.getRouteTransactionType());
					if(rt.getRouteTransactionType().isApproveManually_YN()){ //set to pending approval only if transaction type requires approval manually
						rt.setApprovalStatus(0);
					}else{
						rt.setApprovalStatus(1);
					}
					// numberValue1 is always 1 for replacements, and the reason code comes from
					// long1.
					rt.setNumberValue1(1L);
					rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
					rt.setMobileDevice(mobileDevice);
					rt.setStop(new Stop(garmentTrans.getStopID()));
					rt.setWearer(new Wearer(garmentTrans.getWearerID()));
					rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
					rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
					rt.setImportedTimestamp(nowTS);
					rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
			 
					// long1 is used without a null check, unlike the optional IDs in
					// processAllGarmentTransactions.
					rt.setReasonCode(new ReasonCode(garmentTrans.getLong1()));
					rt.setStringValue1(garmentTrans.getString1());//Old Barcode
					rt.setStringValue2(garmentTrans.getString2());//New Barcode	
					rt.setStringValue4(garmentTrans.getString4()); 
					rt.setApprovalTimestamp(nowTS);
					rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
					rt.setProcessStatus(0);
					rt.setTimestamp(nowTS);
					rt.setProcessErrorMessage(null);
					rt.setDoubleValue3(garmentTrans.getDouble3()!=null?garmentTrans.getDouble3():0); //Locker on device
			   
					try{
			  	    	rt.setID(pdRouteTransaction.create(rt));
			  	    }catch (Exception ex){
			  	    	writeError("Error occurred while creating RouteTransaction for SCAN_GARMENT_REPLACE_ITEM ", ex);
			  	    }
					
			  	    //records pending manual approval are only created, not processed
			  	    if(rt.getApprovalStatus()==0){
			  	    	// Pending rows stop here, so they get neither replacement processing nor a
			  	    	// processed timestamp.
			  	    	continue;
			  	    }
					
					// Approved replacements are processed right away, and the row is then reloaded
					// and stored with its processed timestamp.
					this.processScanGarmentReplacement(rt);
					pdRouteTransaction.load(rt);
					rt.setProcessedTimestamp(nowTS); 
					pdRouteTransaction.store(rt);
					
				}//end for every transaction
		   }else{//no replace transactions
			 writeMessage("No Garment Replace Transactions found to import!",1);
		   }
		  
	  }

	  /**
	   * processScanGarmentReplaceTrans returns an empty string on success; any other text is
	   * written to the error log and nothing else happens.
	   */
	  private void processScanGarmentReplacement(RouteTransaction rt) throws ServerArchipelException{
		  
		  RouteOrderTransactionProcessing routeOrderTransProcessing = Main.getBean(RouteOrderTransactionProcessing.class);
		  String msgProcessingScanGarment = routeOrderTransProcessing.processScanGarmentReplaceTrans(rt, settingActivateReplacementFlag);
		  
		  if(!msgProcessingScanGarment.equals("")){
			  writeError(msgProcessingScanGarment);
		  }
		  
	  }

	  /**
	   * Applies a wearer change from the device: it finds the customer, validates the transaction,
	   * keeps the wearer number only when it is still free, updates the wearer and then each
	   * employment's distribution point, delivery point, function and locker. Every failure logs
	   * and returns, leaving earlier changes stored.
	   */
	  public void processModifyWearerTransaction(RouteTransaction routeTrans) throws Exception{
	      Stop	stop=null;
	      Customer customer=null;
	      Locker locker=null;
	      DistributionPoint dp = null;
	      long dpID = -1;//the ID of the distribution point
	      /*----------- customer from stop record ------------------------*/
	      try{
	      	// The customer comes from the customer link when present, otherwise from the stop; a
	      	// lookup exception ends processing.
	      	if(routeTrans.getCustomerLink() != null && routeTrans.getCustomerLink().getID() > 0)
	      	{
	      		customer=new Customer(routeTrans.getCustomerLink().getID());
		      	pdCustomer.loadCustomerShortInfo(customer);     
	      	}
	      	else if(routeTrans.getStop() != null && routeTrans.getStop().getID() > 0)
	      	{
	      		stop = pdStop.getCustomerForStop(routeTrans.getStop().getID());
	      		customer=stop.getCustomer();
	      	}
	      }catch(ServerArchipelException e){
	      	writeError("Error while searching stop for " + (routeTrans.getStop() != null ? "stopID "+ routeTrans.getStop().getID() : "customerID "+ routeTrans.getCustomerLink().getID()));
	      	return;
	      }
	      String msgError="Error on creating modify wearer method";           	
	      // checkValidEditWearerInvTrans returns an empty string for a valid transaction; any
	      // other text stops the change.
	      msgError  = checkValidEditWearerInvTrans(routeTrans, customer);
	      
	      if(!msgError.equals("")){
	      	writeError(msgError, null);
	      	return;
	      }
        
        /*----modify the wearer of the customer-------*/
	      if(routeTrans.getWearer() != null){
		      
		      Wearer wearer = routeTrans.getWearer();
		      pdWearer.load(wearer);
		      // The old number is kept to detect a renumbering and for the error log.
		      long oldWearerNumber =  wearer.getWearerNumber();
		      
	          //check if wearerNumber changed
	          if(oldWearerNumber != routeTrans.getNumberValue7())
	          {
	        	  // A new number is only accepted when the first free number from that value
	        	  // onward equals it. For example, if 17 is requested but taken and 18 is
	        	  // returned, the change stops.
	        	  try{
	        		  // A default wearer number of 0 is replaced by 1 before it is passed to the
	        		  // free-number search.
	        		  if(defaultWearerNr == 0)
	        			  defaultWearerNr = 1; //set default value
	        		  long wearerNr = -1;        		  
	        		  msgError = "Check in the new wearer number if free for " + routeTrans.getNumberValue7() + " check for errors in server log !!";
	        		  
	        		  wearerNr = pdWearer.getFirstFreeWearerPerCustomerNumber(customer.getID(), routeTrans.getNumberValue7(),
											        			defaultWearerNr,
	        					 								null);//connection
		      		  
	        		  if(wearerNr != routeTrans.getNumberValue7()){
	        			  writeError("The wearer from PDA with number " + routeTrans.getNumberValue7() +" already exists! The modify wearer process in stopped! ");
	        			  return;
	        		  }        			  
	        	  }catch(Exception ex){
	        		  writeError(msgError);
	        		  return;
	        	  }
	          }
			   
		      // The wearer takes number (numberValue7), names (stringValue1 to 4), remark and
		      // customer employee number from the transaction, and its sex is always set to 'M'.
		      wearer.setWearerNumber(routeTrans.getNumberValue7());
		      wearer.setCustomer(customer);
		      wearer.setFullName(routeTrans.getStringValue1());
		      wearer.setFirstName(routeTrans.getStringValue4());
		      wearer.setEmblemName(routeTrans.getStringValue2());
		      wearer.setSearchName(routeTrans.getStringValue3());
		      wearer.setRemark(routeTrans.getStringValue5());
		      wearer.setSex('M');
		      wearer.setCustomerEmployeeNumber(routeTrans.getStringValue8());
			              
		      try{         
	          	pdWearer.store(wearer);
		      }catch (ServerArchipelException e) {
		      	writeError("Error when modify  wearer record " + oldWearerNumber + 
		      				" for customer " + wearer.getCustomer().getName());
		        return;
		      }
			        
		      // Every employment of the wearer is updated with the same department, function and
		      // locker data from the transaction.
		      ArrayList wearerEmployments = wearer.getWearerEmployments();
		      Iterator  it = wearerEmployments.iterator();
		      while(it.hasNext())
		      {
		      	WearerEmployment we = (WearerEmployment)it.next();
		        pdWearerEmployment.load(we);
		          
		        //get the first distribution point of the department received from the PDA
		        String bankStr=routeTrans.getStringValue9();
		        // stringValue9 holds the bank and stringValue10 the locker, as also used when
		        // creating a locker below.
		        String lockerStr=routeTrans.getStringValue10();
		        
		        // The distribution point is the first one of the department in numberValue8; if
		        // none can be loaded, processing stops.
		        try {
					msgError="First Distribution point record for wearer "+routeTrans.getNumberValue7() + 
		        			" on department ID "+routeTrans.getNumberValue8()+" can not be found.";
					dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(routeTrans.getNumberValue8(),
																					 false);
					dp = new DistributionPoint(dpID);
					pdDistributionPoint.load(dp);//load
				} catch (Exception e) {
					writeError(msgError);
					return;					
				}
		        
				we.setDistributionPoint(dp);
		          
			      //with a bank or locker no delivery point is kept on the employment
			      if((bankStr != null && !bankStr.equals(""))  || (lockerStr != null && !lockerStr.equals("")) || routeTrans.getDoubleValue2()>0 ){
			    		// When a bank, a locker text or a locker ID is given, no delivery point is
			    		// kept on the employment; otherwise the distribution point's delivery
			    		// point is used.
			    		we.setDeliveryPoint(null);
			    	}
			    	else
			    	{
			    		we.setDeliveryPoint(dp.getDeliveryPoint());
			    	}
		          // The function only changes when a positive function ID is sent and the
		          // employment already has a different one; an employment without a function keeps
		          // none.
		          if(routeTrans.getNumberValue10() > 0)
		          {
		        	if (we.getWearerFunction() != null)
		        	{
		        		if(we.getWearerFunction().getID() != routeTrans.getNumberValue10())	
		        		we.setWearerFunction(new WearerFunction(routeTrans.getNumberValue10()));	
		            }
		          }
    
		          // A locker ID in doubleValue2 loads that locker and marks it status 2. Without
		          // an ID, a locker text creates a new locker with status 2 for the customer at
		          // the distribution point's delivery point.
		          if(routeTrans.getDoubleValue2() > 0){
		        	  try{
		        		  msgError="Error when load locker ID record " + 
				      							routeTrans.getDoubleValue2() + " for wearer " +routeTrans.getNumberValue7()+" : Please check, locker does not exits ";
		        		  
		        		  //search for this locker record
		        		  locker = new Locker();
		        		  locker.setID((long)routeTrans.getDoubleValue2());
		        		  pdLocker.load(locker);
		        		  //update status to occupied.
		        		  locker.setLockerStatus((short) 2);
		        		  msgError="Error when update locker record with status occupied  : locker/ bank  " + 
		        				  locker.getLocker() + "/ " + locker.getBank() + " for wearer " +routeTrans.getNumberValue7();
		        		  pdLocker.store(locker);
		        		  		        	  
		        	  }catch(Exception e){
		        		  writeError(e.getMessage(), e);
		        		  return;
		        	  }
		          }else{
		        	  // locker is declared outside the loop, so once one employment has created or
		        	  // loaded it, the following employments reuse the same locker instead of
		        	  // creating another.
		        	  if(locker == null && routeTrans.getStringValue10() != null && !routeTrans.getStringValue10().equals(""))
		        	  {
		        		  //create new records as they are not found into database!
		        		  try{
		        			  locker = new Locker();
		        			  locker.setLocker(routeTrans.getStringValue10());
		        			  locker.setLockerStatus((short) 2);//occupied
		        			  locker.setCustomer(customer);
		        			  locker.setBank(routeTrans.getStringValue9());
		        			  locker.setDeliveryPoint(dp.getDeliveryPoint());
		        			  pdLocker.create(locker);
		        		  }catch(Exception e){
		        			  writeError(e.getMessage(), e);
		        			  return;
		        		  }
		        		  
		        	  }
		        	
		          }//else
		          
		          // The employment is stored with the chosen locker, or null when neither a locker
		          // ID nor a locker text was sent.
		          we.setLocker(locker);
				  
		          we.setWearer(wearer);			          
		          
				  try{			              
					msgError = "Error when modify wearer employment record for wearer " + routeTrans.getNumberValue7()
							+ ", customer " + customer.getName() + "! Please check error logs!";
			      	pdWearerEmployment.store(we);
				  }catch(Exception e){
			          	writeError(msgError);
			      		return;
				  }
		      }//while
				      
	      }
	}

	/* INVENTORY OP processing
	* In this method all Garment Soils are grouped per stop and every group is passed to the scan service
	* as on-site soil scans (barcode and hhmmss of the creation timestamp)
	* */
	public void processAllGarmentSoilTransactions(List<TransactionDTO> allGarmentSoilTrans, String mobileDeviceCode) throws Exception{
		  // Groups soil transactions by stop and passes each group to the scan service as on-site
		  // soil scans. A failing stop is logged and the next stop still runs.
		  if ( allGarmentSoilTrans!=null && allGarmentSoilTrans.size()>0 ){
				//Can not run transactions for soil, if not in sessions.  
				if(session.getCurrentBusinessUnit() != null) //there should be always a plant
					session.getCurrentBusinessUnit().setPlant(plant);
				
				/*Create hash map with the transaction sorted per stop*/
				Map allSoilTransHMPerStop = null;
				// The map is keyed by stop ID, and transactions keep their arrival order within
				// each stop.
				for (TransactionDTO soilTrans : allGarmentSoilTrans) {
					//Create the new empty Hashmap only once
					if(allSoilTransHMPerStop==null){
						allSoilTransHMPerStop = new HashMap();
					}
					List soilTransactionsPerStop = (ArrayList)allSoilTransHMPerStop.get(soilTrans.getStopID());
					if(soilTransactionsPerStop==null){
						soilTransactionsPerStop = new ArrayList();
					}
					
					soilTransactionsPerStop.add(soilTrans);
					allSoilTransHMPerStop.put(soilTrans.getStopID(), soilTransactionsPerStop);
				}
				
				//Loop the hashmap to process per stop
				Iterator itHash = allSoilTransHMPerStop.entrySet().iterator();
				// HashMap iteration order is unspecified, so stops are not processed in any
				// particular order.
				Map.Entry pairsHash = null;
				long stopID = -1;
				List soilScansListPerStopList = null;
				while (itHash.hasNext()) {
					pairsHash = (Map.Entry) itHash.next();
					// Every soil transaction needs a stop ID, since the key is unboxed to a long
					// here.
					stopID = (Long)pairsHash.getKey();
					writeMessage("Onsite Soil Scan for stopID "+stopID, 6);
					soilScansListPerStopList = (List)pairsHash.getValue();
					
					ListIterator<TransactionDTO> itTransPerStopList = soilScansListPerStopList.listIterator();
					ArrayList soilScans = new ArrayList();
					ArrayList soilScanValues;
					while (itTransPerStopList.hasNext()) {
						TransactionDTO soilTrans = (TransactionDTO)itTransPerStopList.next();
						soilScanValues = new ArrayList();
						//barcode
						soilScanValues.add(soilTrans.getString1());
						//hhmmss
						soilScanValues.add(String.valueOf(soilTrans.getCreationTimestamp()).substring(8, 14));
						
						// Each scan is a two-element list: the barcode, then characters 8 to 13 of
						// the creation timestamp's digits, which for a 14-digit value laid out as
						// yyyyMMddHHmmss are HHmmss. A shorter value would make substring throw.
						soilScans.add(soilScanValues);
					}
					
					if(soilScans!=null){
						// The stop's scans are processed together with the log, stop ID and device
						// code.
						try {
							Main.getBean(ScanService.class).processOnSiteSoilScan(raLog, soilScans, stopID, mobileDeviceCode);
						} catch (ServerArchipelException sae) {
							writeError("Error while processing on site soil scans."+sae);
						}
					}
					
				}
				
		  }else{//no soil transactions
			 writeMessage("No Garment Soil Transactions found to import!",1);
		  }
	}

	/**
	 * Sets pocket PC status 1 on every route in the list and replies "OK", closing raLog in the
	 * finally block.
	 */
	public String markRoutesAsExportedToPDA(String appVersion,
            String operationName,
            String mobileUser,
            String plantCode,
            String mobileDeviceCode,
            List<RouteDownloadedDTO> routesList) throws Exception{
		 
		Timestamp today = null;
	    
		try{
			//MANDATORY
			validateRequest(plantCode, mobileDeviceCode, mobileUser, operationName);
			writeMessage("");
			writeMessage("START markRoutesAsExportedToPDA for user "+mobileUser+" from plant "+plantCode+" mobile device "+mobileDeviceCode);
			writeMessage("RA version:"+appVersion);
			
			if(debugLevel >= 6){
				writeDebug("Received Routes List To be marked as expoted:");
				Iterator itTrans = routesList.iterator();
				while (itTrans.hasNext()) {
					RouteDownloadedDTO trans = (RouteDownloadedDTO)itTrans.next();
					writeDebug(trans.toString());
				}
			}					
			
			// The IDs are joined with ", " and no separator after the last one, so routes 12, 15
			// and 20 give "12, 15, 20". An empty list passes an empty string.
			StringBuilder sbRouteControls = new StringBuilder();
			int index = 1;
			ListIterator it = routesList.listIterator();
		    while (it.hasNext()) {
		      RouteDownloadedDTO routeDown = (RouteDownloadedDTO)it.next();
		      ABSUtil.concatenateStringsToStringBuilder(sbRouteControls, new String[] {
		              String.valueOf(routeDown.getRouteID()),
		              (index == routesList.size() ? "" : ", ")
		          });
		      ++index;
		    }
			// All listed route controls are updated in one call with status 1.
			pdRouteControl.updateRouteControlPocketPcStatus(sbRouteControls.toString(), 
					                                                          1);			
			writeMessage("RouteControl with ID's: " + sbRouteControls.toString()  + " successfully downloaded and marked as exported to PDA.");
			return "OK";
		} catch (Exception ex) {
			if(ex instanceof WebServicesException){
				writeError("Error markRoutesAsExportedToPDA "+((WebServicesException)ex).getErrorCode()+ex.getMessage(), ex);
			}
			// This log line is written for every exception, in addition to the coded one above for
			// WebServicesException.
			writeError("Error markRoutesAsExportedToPDA "+ex.getMessage(), ex);
			throw ex;
		} finally {
			today = new Timestamp(System.currentTimeMillis());
			writeMessage("END markRoutesAsExportedToPDA "+sdftLogUS.format(today));

			if (raLog != null)
				raLog.close();
		}
	  }

	/**
	 * Returns null for a null or empty customer list; otherwise one DTO per distribution point of
	 * each customer, in customer order.
	 */
	public List<DistributionPointDTO> exportAllDistributionPointData(List<Long> customerIDList){
		if(customerIDList == null || customerIDList.isEmpty()) return null;
		
		List<DistributionPointDTO> distributionPointList = new ArrayList<DistributionPointDTO>();
		try{
			for(Long customerId : customerIDList){
				// Each distribution point needs a department and a delivery point, since both IDs
				// are read without null checks.
				List<DistributionPoint> distributionPoints = pdDistributionPoint.getAllDistributionPointsForCustomer(customerId);
				for(DistributionPoint dp : distributionPoints){
					DistributionPointDTO dpDTO = new DistributionPointDTO();
					dpDTO.setDistributionPointID(dp.getID());
					dpDTO.setCustomerID(customerId);
					dpDTO.setDistributionPointNumber(dp.getDistributionPointNumber());
					dpDTO.setDistributionPointDescription(dp.getDescription());
					dpDTO.setDepartmentID(dp.getDepartment().getID());
					dpDTO.setDeliveryPointID(dp.getDeliveryPoint().getID());
					dpDTO.setPovBarcode(dp.getProofOfVisitBarcode());
					dpDTO.setDriverInstruction(dp.getDriverInstruction());
					dpDTO.setActiveYn(dp.isActive());
					distributionPointList.add(dpDTO);
				}
				
			}
		}
		catch(Exception e){
			// An error stops the loop, and the distribution points gathered so far are still
			// returned.
			writeError(e.getMessage(), e);			
		}
		
		return distributionPointList;
	}

	/*
	 * Builds the delivery note DTOs from the packing notes of the given stop.
	 */
	public ArrayList<DeliveryNoteDTO> exportAllDeliveryNotesPerStop(Stop stop){
		ArrayList<DeliveryNoteDTO> deliveryNoteList = new ArrayList<DeliveryNoteDTO>();
		try{
			//create Delivery Note DTO's and fill them for the current stop
			ArrayList<PackingNote> deliveryNotes = pdPackingNote.getPackingNotesForStop(stop);
			// Each packing note of the stop becomes a delivery note DTO with its ID, number,
			// distribution point and origin. If loading fails, the notes gathered so far are
			// returned, and an empty list when there were none.
			for(PackingNote pn: deliveryNotes){
				DeliveryNoteDTO dnDTO = new DeliveryNoteDTO();
				dnDTO.setDeliveryNoteID(pn.getID());
				dnDTO.setStopID(stop.getID());
				dnDTO.setNoteNumber(pn.getNoteNumber());
				dnDTO.setDistributionPointID(pn.getDistributionPoint().getID());
				dnDTO.setOrigin(pn.getOrigin());
				
				deliveryNoteList.add(dnDTO);
			}
		}
		catch(Exception e){
			writeError(e.getMessage(), e);			
		}
		return deliveryNoteList;
	}


	/**
	 * Creates a delivery signature for every unprocessed POV scan (type 206) and updates the
	 * stop's packing note signature. The rows are left unprocessed here for the main stop loop to
	 * mark.
	 */
	private void processStopPOVTransactions(List<TransactionDTO> allStopTransDTO) {
		// find all unprocessed POV scans

		Iterator<RouteTransaction> itr = null;
		ArrayList<RouteTransaction> povScanTransactions = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Like the other stop queries, this one picks up every unprocessed row of the type,
			// not only rows from the current upload.
			sc.addCondition("routeTransactionType", 1, Long.valueOf(206L), 9);
			sc.addCondition("processedStatus", 1,  Long.valueOf(0L), 9);
			povScanTransactions = (ArrayList<RouteTransaction>)pdRouteTransaction.getCollection(sc);
			if (povScanTransactions != null && povScanTransactions.size() > 0) {

				RouteTransaction povTrans = null;
				DeliverySignature ds = null;
				Stop stop = null;
				long stopID;
				String barcode = null;
				Timestamp dateTime = null;
				String scanYN = null;

				itr = povScanTransactions.iterator();
				povTrans = null;

				while (itr.hasNext()) {
					povTrans = (RouteTransaction) itr.next();
					stop = null;

					// The stop from the transaction is loaded in full to get its number and ID for
					// the log and the signature.
					stop = povTrans.getStop();

					pdStop.loadInfo(stop);

					stopID = stop.getID();

					writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_POV_SCAN transaction!",1);

					barcode = povTrans.getStringValue1();
					dateTime = povTrans.getPdaCreationTimestamp();
					scanYN = povTrans.getStringValue2();

					// A signature is only made when barcode, scan time and scanned flag are all
					// present; otherwise the invalid data is logged.
					if (barcode != null && dateTime != null && scanYN != null) {

						ds = null;


						try {

							ds = new DeliverySignature();
							ds.setStop(new Stop(stopID));
							ds.setPersonIdentification(null);
							ds.setBarcode(barcode);
							// Only "Y" counts as scanned; any other value stores false.
							ds.setScannedYN((scanYN.equals("Y") ? true : false));
							ds.setScanTimestamp(dateTime);
							pdStop.createStopSignature(ds);
							writeMessage("Create deliverysignature record for sign barcode :  barcode=" + barcode
									+ " dateTime=" + dateAndTimeFormat.format(dateTime) + " scanYN=" + scanYN, 1);
						} catch (Exception ex) {
							writeError("Failed to create or update deliverysignature ", ex);
						}
						
						try {
							// The packing note update runs even when creating the signature
							// failed.
							pdPackingNote.updatePackingNoteSignature(stopID);
						} catch (Exception ex) {
							writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
						}
						
					} else writeError("No delivery signature is created because data input is invalid : stopID = " + stopID + " barcode = " + barcode +
							" scanYN = " + scanYN + "datetime = " + dateTime);
					
				}
			}	
		} catch (Exception e) {
			writeError("Error processing POV transaction", e);
		}
	}

	/**
	 * Creates a delivery signature with the captured image for every unprocessed signature
	 * transaction (type 207) and updates the named delivery notes. Like the POV scans, the rows
	 * are left for the main stop loop to mark processed.
	 */
	private void processStopDeliverySignatureTransaction(List<TransactionDTO> allStopTransDTO) {

		// find all unprocessed Delivery Signature Transactions

		Iterator<RouteTransaction> itr = null;
		ArrayList<RouteTransaction> deliverySignTransactions = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("routeTransactionType", 1, Long.valueOf(207L), 9);
			sc.addCondition("processedStatus", 1,  Long.valueOf(0L), 9);
			deliverySignTransactions = (ArrayList<RouteTransaction>)pdRouteTransaction.getCollection(sc);
			if (deliverySignTransactions != null && deliverySignTransactions.size() > 0) {

				RouteTransaction delivSignTrans = null;
				DeliverySignature deliverySignature = null;
				Stop stop = null;
				long stopID;

				itr = deliverySignTransactions.iterator();
				delivSignTrans = null;

				while (itr.hasNext()) {
					delivSignTrans = (RouteTransaction) itr.next();
					stop = null;

					stop = delivSignTrans.getStop();

					pdStop.loadInfo(stop);

					stopID = stop.getID();

					writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_SIGNATURE_CAPTURE transaction!",1);

					InternalImage signature = null;
					// The image is only wrapped when bytes were stored; otherwise the signature is
					// saved without one.
					if (delivSignTrans.getSignatureImage() != null) {
						signature = new InternalImage();
						signature.setInternalImageSize(delivSignTrans.getSignatureImage().length);
						signature.setInternalImageData(delivSignTrans.getSignatureImage());
					}

					deliverySignature = null;

					try {

						// Signature captures store the person identification from stringValue1, no
						// barcode and not scanned.
						deliverySignature = new DeliverySignature();
						deliverySignature.setStop(new Stop(stopID));
						deliverySignature.setPersonIdentification(delivSignTrans.getStringValue1());
						deliverySignature.setBarcode(null);
						deliverySignature.setScannedYN(false);
						deliverySignature.setScanTimestamp(delivSignTrans.getPdaCreationTimestamp());
						deliverySignature.setSignature(signature);
						pdStop.createStopSignature(deliverySignature);

					} catch (Exception ex) {
						writeError("Failed to create or update deliverysignature ", ex);
					}

					/* If delivery notes exist for stop update signature for them */
					updatePNDelSignature(delivSignTrans, stopID);
				}
			}	
		} catch (Exception e) {
			writeError("Error processing Delivery Signature transaction", e);
		}
	}

	/**
	 * stringValue2 lists the delivery notes to sign; a null or empty value leaves the packing
	 * notes unchanged.
	 */
	private void updatePNDelSignature(RouteTransaction delivSignTrans, long stopID) {
		try {

			if (delivSignTrans.getStringValue2() != null && !delivSignTrans.getStringValue2().isEmpty()) {
				pdPackingNote.updatePackingNoteSignatureForDelNotes(stopID, delivSignTrans.getStringValue2());
			}

		} catch (Exception ex) {
			writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
		}
	}

	/**
	 * Stores new coordinates on the stop's delivery point, or on the customer when the stop has
	 * none, and records them in a delivery signature. exportAllStopsPerRoute reads the most recent
	 * such signature first when sending GPS data.
	 */
	private void processStopChangeGPSCoordinatesTrans(RouteTransaction gpsTrans, Stop stop, Customer cust) {
		try {
			DeliveryPoint dp = stop.getDeliveryPoint();
			
			// -1 marks the ID that is not used, so only one of delivery point or customer is
			// updated.
			if(dp != null) pdDeliveryPoint.updateGPSCoordinates(dp.getID(), -1L, gpsTrans);
			else pdDeliveryPoint.updateGPSCoordinates(-1L, cust.getID(), gpsTrans);
			
			DeliverySignature ds = null;
			try {
				ds = new DeliverySignature();
				ds.setStop(new Stop(stop.getID()));
				ds.setGpsWidth(gpsTrans.getStringValue1());
				ds.setGpsLength(gpsTrans.getStringValue2());
				// The GPS time is stored as the text form of dateValue1.
				ds.setGpsTime(gpsTrans.getDateValue1().toString());
				pdStop.createStopSignature(ds);
				writeMessage("Created/Updated deliverysignature stop update GPS for stopID=" + stop.getID(),1);
			} catch (Exception ex) {
				writeError("Failed to create or update deliverysignature ", ex);
			}
			
		} catch (Exception e) {
			writeError("Error processing Change GPS coordinates transaction", e);
		}	
		
	}

	/**
	 * Marks each downloaded route control with pocket PC status 1. A failure for one route is
	 * logged and the others are still updated.
	 */
	private void updateRouteControlsStatus(List<RouteDTO> routeControlDTOList) {
		
		if(routeControlDTOList == null || routeControlDTOList.size() < 1)
			return;
		
		ListIterator<RouteDTO> itRouteControl = routeControlDTOList.listIterator();
		RouteControl routeControl = null;
		RouteDTO routeDTO = null;
		
		while (itRouteControl.hasNext()) {
			routeDTO = itRouteControl.next();
			// Each route control is reloaded by its original ID before the status is stored.
			routeControl = new RouteControl(routeDTO.getOriginalRouteID());
			try {
				pdRouteControl.loadInfo(routeControl);
				routeControl.setPocketPCStatus(1);
				pdRouteControl.storeInfo(routeControl);
				writeMessage( " Route "  + routeDTO.getRouteNumber() + 
						(hasRouteSorting ? "with code " + routeDTO.getRouteCode() : "") + " for " + sdftLogUS.format(ABSUtil.fromLongToDate(routeDTO.getDrivingDate()))+ " successfully downloaded ");
			} catch (Exception e) {
				writeError("Error when update route control for routecontrolID ! "+ routeDTO.getOriginalRouteID() + " error msg" + e.getMessage() , e);
			}
		}
		
	}

	/* Sets the container's new stay from the scan and, for a point-out scan, moves its distribution point to the last one */
	private void setStatusForContainerScanTransactions(RouteTransaction routeTrans, Timestamp scanDateTime, Container container, int containerAndroidStay) throws ServerArchipelException{

		// Sets the container's stay from the scan. When a later scan of this container already
		// exists, the previous stay comes from that later scan and the later scan is updated with
		// the new stay; otherwise the current stay becomes the previous one. The container is not
		// stored here.
		try{
			pdContainer.loadInfo(container);
			// The stay ID is looked up with 2 and the given stay code, as passed.
			Stay stay = new Stay(AppServer.getInstance().getStayID(2,containerAndroidStay,session.getLocale()));

			ContainerScan nextContainerScan = pdContainerScan.getNextContainerScan(routeTrans.getPdaCreationTimestamp(), container.getPrimaryID());
			/* when a later scan already exists, update it with the new stay */
			if (nextContainerScan != null){
				container.setPrevStay(nextContainerScan.getPrevStay());
				pdContainerScan.updateNextContainerScan(nextContainerScan.getID(), stay.getID());
			}else container.setPrevStay(container.getStay());

			container.setStay(stay);
			container.setStayChangeDate(scanDateTime);

			// A pick-up (213) moves the current distribution point to the last distribution point,
			// clears it, and adds the days between the scan and the last out-scan date to the days
			// at customer.
			if (routeTrans.getRouteTransactionType().getID() == 213L){
				if(container.getDistributionPoint() != null) pdDistributionPoint.load(container.getDistributionPoint());
				container.setLastDistributionPoint(container.getDistributionPoint() != null? container.getDistributionPoint().makeDistributionPointLink() : null);
				container.setDistributionPoint(null);
				container.setNumberOfDaysAtCustPrev(container.getNumberOfDaysAtCustPrev() + ABSUtil.getNoDaysInBetween(scanDateTime, container.getLastOutScanDate()));
			}

		}catch(Exception e){
			// Errors are only logged, so the caller still creates the scan from whatever state the
			// container has.
			writeError("Error creating container scan for IDCode " + routeTrans.getStringValue1() + ", stopID " + routeTrans.getStop().getID());

		}

	}

	/* Creates a container scan and takes over the current and previous stay from the latest scan */
	private void createContainerScanTransaction(RouteTransaction routeTrans, long stopID, Long packingNoteContainerID, Container container, long transactionType) {

		// Creates the scan record at the device's scan time, then sets the container's current and
		// previous stays from the latest scan and stores the container, which also saves the
		// changes made by setStatusForContainerScanTransactions.
		try{

			ContainerScan containerScan = container.makeScan(session.toUserSession(), transactionType);
			// The scan's business unit is the container's last business unit, or else its own
			// business unit.
			if(container.getLastBusinessUnit() != null) containerScan.setBusinessUnit(new BusinessUnit(container.getLastBusinessUnit().getID()));
			else if (container.getBusinessUnit() != null) containerScan.setBusinessUnit(container.getBusinessUnit());
			containerScan.setScanTimestamp(routeTrans.getPdaCreationTimestamp());
			pdContainerScan.create(containerScan);
			
			ContainerScan lastContainerScan = pdContainerScan.getCurrentAndPreviousStay(container.getPrimaryID());
			
			// The stays of the latest scan are only copied when that scan has a previous stay.
			if (lastContainerScan.getPrevStay() != null) container.setStay(lastContainerScan.getStay());
			if (lastContainerScan.getPrevStay() != null) container.setPrevStay(lastContainerScan.getPrevStay());

			pdContainer.storeInfo(container);

		} catch (Exception e) {
			
				if(packingNoteContainerID != null){
					writeError("Error creating container scan for packingNoteContainerID " + packingNoteContainerID + ", stopID " + stopID);	
				}else{
				writeError("Error creating container scan for IDCode " + routeTrans.getStringValue1() + ", stopID " + stopID);
			}
		}

	}

	/**
	 * Creates a new contact for the customer from the device message. A null customer, or missing
	 * business unit or contact person data, ends without a contact.
	 */
	private void processAddNewContactMessageTransaction(RouteTransaction routeTrans, Customer customer, SysUserProfile sysUserProfile) throws ServerArchipelException{

		if (customer == null)  return; 
		CustomerLink customerLink = null;
		BusinessUnit defaultBU = null;
		ContactPerson contactPerson = null;

		try {
			customerLink = new CustomerLink(customer.getID());

			// The contact is filed under the customer's default business unit, whose code also
			// names the call number sequence.
			defaultBU = pdBusinessUnit.getBusinessUnitCodeAndDesc(customer.getDefaultBU().getID());

			// numberValue8 holds the contact person and numberValue2 the contact category.
			contactPerson = new ContactPerson(routeTrans.getNumberValue8());
			pdContactPerson.loadInfo(contactPerson);

		} catch (Exception e) {
			writeError("Error retrieving info for creating contact for customerID" + customer.getID(), e);
			return;
		}
		try{
			Contact contact = new Contact();
			contact.setCustomerLink(customerLink);
			contact.setBusinessUnit(defaultBU);
			contact.setContactCategory(new ContactCategory(routeTrans.getNumberValue2()));

			contact.setSystemUserID(routeTrans.getSystemUserID()); 
			contact.setNewDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
			// The call number comes from the sequence "SEQ_CONTACTMGR_" followed by the business
			// unit code, for example "SEQ_CONTACTMGR_X1" for code "X1".
			contact.setCallNumber(pdSYSUser.getSequenceNextVal("SEQ_CONTACTMGR_" + defaultBU.getCode()));
			contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
			contact.setInprogressDate(ABSUtil.getABSMaxDate());
			contact.setCloseDate(ABSUtil.getABSMaxDate());
			// New contacts start in status 2 with follow-up, in-progress and close dates at their
			// max values, shown on the route list with priority 1.
			contact.setStatus(2);

			if (contactPerson != null){
				contact.setContactPersonName(contactPerson.getName());
				contact.setContactPerson(contactPerson);
			}

			if (sysUserProfile != null) {
				contact.setCreatedByUser(sysUserProfile);
				contact.setCreatedByUserName(sysUserProfile.getFullName());
			}

			contact.setContactNotes(routeTrans.getStringValue1());
			contact.setShowOnRouteList(true);
			contact.setPriority(1);
			contact.setStop(routeTrans.getStop());

			contact.setFollowUpByUser(null);
			contact.setFollowUpByUserName(null);	
			if (routeTrans.getRouteControl() != null){
				// The follow-up user is the route manager of the transaction's route control; when
				// none is found, both user fields stay null.
				SysUserProfile systemUser = pdSysUserProfile.getRouteMangerSystemUserForRouteControl(routeTrans.getRouteControl().getID());
				contact.setFollowUpByUser(systemUser);	
				contact.setFollowUpByUserName(systemUser!=null ? systemUser.getName() : null);
			}
			// The cause is only set when numberValue3 is positive.
			if ( routeTrans.getNumberValue3() > 0) contact.setContactCause(new ContactCause(routeTrans.getNumberValue3()));
			pdContact.create(contact);

		}catch(Exception e){
			writeError("Error creating contact for customerID" + customer.getID(), e);
		}

	}

	/**
	 * Moves a stop to the new number in numberValue1. Type 203 renumbers only the route stop, 208
	 * only the stop, and 217 both. The route stop must exist for 203 and 217.
	 */
	private void processMoveStopTransactions(RouteTransaction routeTrans) throws ServerArchipelException {
				
		Stop stop = new Stop(routeTrans.getStop().getID());
		pdStop.loadInfo(stop);
		if(routeTrans.getRouteTransactionType().getID() != 203L) pdStop.updateColumn("STOP", "STOPNUMBER", stop.getID(), Long.valueOf(routeTrans.getNumberValue1()));
		if(routeTrans.getRouteTransactionType().getID() != 208L)pdRouteStop.updateColumn("ROUTESTOP", "STOPNUMBER", stop.getRouteStop().getID(), Long.valueOf(routeTrans.getNumberValue1()));
		
	}

}
