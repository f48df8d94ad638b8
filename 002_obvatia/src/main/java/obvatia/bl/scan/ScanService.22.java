package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.bl.ors.UniqueORPackUniqueContents;
import obvatia.bl.plant.BUServiceChargeEvent;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDUniqueORPackRagContents;
import obvatia.dal.ors.IPDUniqueORPackUniqueContents;
import obvatia.dal.plant.IPDBUServiceChargeEvent;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

	private IPDUniqueItem pdUniqueItem;
	private IPDCustomer pdCustomer;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDRepairHistory pdRepairHistory;
	private IPDRepairType pdRepairType;
	private IPDReasonCode pdReasonCode;
	private IPDResidualValueScheme pdResidualValueScheme;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDWorkstation pdWorkstation;
	private IPDUHFReaderStatus pdUhfReaderStatus;
	private IPDUniqueORPackRagContents pdUniqueORPackRagContents;
	private IPDUniqueORPackUniqueContents pdUniqueORPackUniqueContents;
	private IPDBUServiceChargeEvent pdBUServiceChargeEvent;
	private IPDPriceListPerCustomer pdPriceListPerCustomer;

	private List<MonitorWorkstationDTO> createUnattendedWorkstations(List<MonitorWorkstationDTO> unattendedWorkstationsList,
			List<Workstation> workstations, long plantID, long transactionTypeID) throws ServerArchipelException {
		List<MonitorWorkstationDTO> monitorsDT = new ArrayList<MonitorWorkstationDTO>();

		Map<Workstation, Integer> minutesScannedPerWorkstation = null;

		Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> graphPerWorkstation = null;

		// 19 = production process scan
		if (19L == transactionTypeID) {
			minutesScannedPerWorkstation = pdWorkstation.getTimeLastScanUhfMonitorProductionProcessScan(workstations,
					plantID);

			graphPerWorkstation = pdWorkstation.getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(
					workstations, plantID);
		}

		else {
			minutesScannedPerWorkstation = pdWorkstation.getTimeLastScanUhfMonitorStandardScan(workstations,
					plantID, transactionTypeID);

			graphPerWorkstation = pdWorkstation.getUnattendedWorkstationScannedGraphValues(workstations,
					plantID, transactionTypeID);
		}

		// Every workstation gets an entry. A workstation with no recorded scan time shows 0
		// minutes, and its graph values may be null.
		for (Workstation w : workstations) {// populate all workstations of the
											// plant
			monitorsDT.add(createMonitorWorkstationDTO(w, plantID,
					minutesScannedPerWorkstation.get(w) != null ? minutesScannedPerWorkstation.get(w) : 0,
					graphPerWorkstation.get(w)));
		}

		return monitorsDT;
	}

	private MonitorWorkstationDTO createMonitorWorkstationDTO(Workstation w, long plantID,
			int numberOfMinutesLastScanned, List<ReaderViewWorkstationGraphValueDTO> graphValues)
			throws ServerArchipelException {

		// get the uhf status for this workstation
		UHFReaderStatus status = pdUhfReaderStatus.getUHFReaderStatusForWorkstation(w.getID());

		MonitorWorkstationDTO mw = new MonitorWorkstationDTO();
		// This mutates the caller's Workstation object to attach the plant before it is placed in
		// the DTO.
		w.setPlant(new Plant(plantID));

		mw.setWorkstation(w);
		mw.setUhfStatus(status);
		mw.setNumberOfMinutesLastScanned(numberOfMinutesLastScanned);
		mw.setScanGraphValues(graphValues);

		// Requires every workstation to have a UHF concentrator.
		mw.setConcentratorHostName(w.getUhfConcentrator().getHostName());
		mw.setConcentratorHTTPPort(w.getUhfConcentrator().getHttpPortNumber());
		mw.setAccessibleFromCentral(w.getUhfConcentrator().isAccessibleFromCentral());

		return mw;
	}

	public void transferUniqueORPackRagContentToUniqueContent(long raggedItemID, long uiID)
			throws ServerArchipelException {
		// get all contents for RaggedItem
		ArrayList<UniqueORPackRagContents> uniqueORPackRagContents = pdUniqueORPackRagContents
				.getAllUniqueORPackRagContentsForRaggedItem(raggedItemID);

		// transfer each row to UniqueItem and delete from UniqueORPackRagContents
		for (UniqueORPackRagContents uprg : uniqueORPackRagContents) {
			UniqueORPackUniqueContents upuc = new UniqueORPackUniqueContents();
			// The new row reuses the ID of the pack contents, so each pack contents entry can be
			// transferred to only one unique-contents row.
			upuc.setID(uprg.getUniqueORPackContents().getID());
			upuc.setUniqueItem(new UniqueItemPool(uiID));
			upuc.setUniqueORPackContents(uprg.getUniqueORPackContents());
			pdUniqueORPackUniqueContents.create(upuc);
			// Each rag-contents row is deleted right after its unique-contents copy is created, so
			// a failure partway leaves the earlier rows already moved.
			pdUniqueORPackRagContents.deleteORPackRagContentsForRaggedItem(uprg.getUniqueORPackContents().getID(),
					raggedItemID);
		}
	}

	public void createRepairHistoryForVariableServices(boolean recordAsRag,
			OutOfCirculationHistory outOfCirculationHistory, boolean isCustomerOwned) throws ServerArchipelException {

		// get the repairService that need to be charged
		BUServiceChargeEvent buServiceChargeEvent = getBUServiceChargeForEventType(recordAsRag, outOfCirculationHistory,
				isCustomerOwned);

		// generate a repairhistory
		if (buServiceChargeEvent != null) {
			RepairType repairType = buServiceChargeEvent.getVariableService();
			pdRepairType.loadInfo(repairType);

			// lets check if there is repair already created for the same outofcirc/uniqueitem and same variable service

			RepairHistory repairHistory = pdRepairHistory.getRepairHistoryForOutOfCirculation(outOfCirculationHistory,
					repairType.getID(), outOfCirculationHistory.getUniqueItem() != null, isCustomerOwned);

			// Repeated out-of-circulation events for the same item and variable service accumulate
			// as quantity on one row instead of creating duplicate rows.
			if (repairHistory != null) {
				// repairhistory already exists for the variable service, just increase quantity by 1
				repairHistory.setQuantity(repairHistory.getQuantity() + 1);
				pdRepairHistory.store(repairHistory);

			} else {//repairhistory does not exist yet, so create new repair history
				repairHistory = new RepairHistory();

				repairHistory.setSupplier(null);
				repairHistory.setCurrency(null);
				repairHistory.setCustomer(outOfCirculationHistory.getCustomer());
				repairHistory.setDistributionPoint(outOfCirculationHistory.getDistributionPoint());
				repairHistory.setWearerEmployment(outOfCirculationHistory.getWearerEmployment());
				repairHistory.setProduct(outOfCirculationHistory.getProduct());
				repairHistory.setRepairType(repairType);
				repairHistory.setUniqueItem(outOfCirculationHistory.getUniqueItem());
				repairHistory.setRepairDate(new Timestamp(System.currentTimeMillis()));
				repairHistory.setYear(outOfCirculationHistory.getOutOfCircYear());
				repairHistory.setWeek(outOfCirculationHistory.getOutOfCircWeek());
				repairHistory.setDay(outOfCirculationHistory.getOutOfCircDay());
				repairHistory.setPool(
						(outOfCirculationHistory.getUniqueItem() != null && outOfCirculationHistory.getUniqueItem().getPoolItem() == 1));
				// The status is 1 only when the customer's variable services equals exactly 1, so
				// value 2 creates rows with status 0.
				repairHistory.setStatus(
						(outOfCirculationHistory.getCustomer().getVariableServices() == 1) ? 1 : 0);

				// The invoiced business unit comes from the customer's activity setup when the
				// repair type has an activity. Otherwise it falls back to the processing business
				// unit.
				if (repairType.getActivity() != null) {
					repairHistory.setInvoicedBusinessUnit(new BusinessUnit(
							pdCustomerActivities.getInvoiceBUForActivity(outOfCirculationHistory.getCustomer().getID(),
									repairType.getActivity().getID())));
				} else {
					repairHistory.setInvoicedBusinessUnit(outOfCirculationHistory.getProcessBusinessUnit());
				}

				repairHistory.setBusinessUnit(outOfCirculationHistory.getProcessBusinessUnit());

				repairHistory.setPrimaryID(outOfCirculationHistory.getPrimaryID());
				// The amount stays 0. Only quantity and minutes are recorded at this point.
				repairHistory.setAmount(0.0); // no price applied
				repairHistory.setQuantity(1);
				repairHistory.setMinutes(repairType.getDefaultTime());
				repairHistory.setCustomerOwned(isCustomerOwned);

				pdRepairHistory.create(repairHistory);
			}
		}
	}

	private BUServiceChargeEvent getBUServiceChargeForEventType(boolean recordAsRag,
			OutOfCirculationHistory outOfCirculationHistory, boolean isCustomerOwned) throws ServerArchipelException {
		BUServiceChargeEvent buServiceChargeEvent = null;

		int customerVariableServices = pdCustomer
				.getVariableServicesForCustomer(outOfCirculationHistory.getCustomer().getID());

		// check variable service on customer level
		if (customerVariableServices != 0) {

			long eventType = determineEventTypeForOutOfCirculation(recordAsRag, outOfCirculationHistory,
					isCustomerOwned);

			buServiceChargeEvent = pdBUServiceChargeEvent.getBUServiceCharge(
					outOfCirculationHistory.getProcessBusinessUnit().getID(), eventType);

			// if variable service customer and for this event a service is predefined
			if (buServiceChargeEvent != null) {

				// Variable services value 2 charges only when a price exists for the service. Any
				// other nonzero value charges whenever the business unit defines a service for the
				// event.
				if (customerVariableServices == 2) {

					// only charge the variable service when a price is defined for it
					if (!existsPriceDefinedForServiceCharge(outOfCirculationHistory,
							buServiceChargeEvent.getVariableService())) {
						buServiceChargeEvent = null;
					}
				}

			}

		}
		return buServiceChargeEvent;
	}

	/**
	 * @return 1 = RAGREPAIRGARMENT 2= RAGCOLLECTSTOCK 3 RAGWRITEOFF 4 = REPAIRGARMENT 5 = COLLECTSTOCK 6= WRITEOFF
	 */
	private long determineEventTypeForOutOfCirculation(boolean recordAsRag,
			OutOfCirculationHistory outOfCirculationHistory, boolean isCustomerOwned) throws ServerArchipelException {
		long eventType = 0;

		if (isCustomerOwned) {
			// Customer-owned items skip the reason code check and map straight to 3 when ragged or
			// 6 otherwise.
			eventType = (recordAsRag ? 3L : 6L);
		} else {
			ReasonCode reasonCode = outOfCirculationHistory.getReasonCode();
			pdReasonCode.loadInfo(reasonCode);

			// Either the reason code or the rag reason requesting a residual value charge selects
			// the repair events 1 or 4. Otherwise the collect-stock events 2 or 5 are used.
			if (reasonCode.isChargeResidualValue() || (outOfCirculationHistory.getRagReason() != null && outOfCirculationHistory.getRagReason().isChargeResidualValue())) {
				eventType = (recordAsRag ? 1L
						: 4L);
			} else {
				eventType = (recordAsRag ? 2L
						: 5L);
			}
		}

		return eventType;
	}

	/**
	 * @return true if price defined for the given repairType so the variable service will be charged by price
	 */
	private boolean existsPriceDefinedForServiceCharge(OutOfCirculationHistory outOfCirculationHistory,
			RepairType repairType) throws ServerArchipelException {
		Date currentDate = new Date(System.currentTimeMillis());

		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,
				outOfCirculationHistory.getCustomer().getID(), outOfCirculationHistory.getProduct().getID(),
				outOfCirculationHistory.getSizeDefinition().getID(),
				(outOfCirculationHistory.getDummyFinishingMethodID() > 0 ? outOfCirculationHistory.getDummyFinishingMethodID() : -1));
		// if not found on size check with SizeStar
		if (plpc == null) {
			plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,
					outOfCirculationHistory.getCustomer().getID(), outOfCirculationHistory.getProduct().getID(),
					pdSizeDefinition.getSizeStarID(),
					(outOfCirculationHistory.getDummyFinishingMethodID() > 0 ? outOfCirculationHistory.getDummyFinishingMethodID() : -1));
		}

		// check if repaircost is defined for the customer on one of its price lists
		IPricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);

		// Type 6 here and in the check below must match the same price-list type.
		ArrayList repairPriceLists = pricesPDHelper.getAllActivePriceLists(outOfCirculationHistory.getCustomer(),
				6, currentDate, true);

		GenericRepairPrice currentPrice = pricesPDHelper.findRepairPrice(repairPriceLists, repairType,
				outOfCirculationHistory.getCustomer(), currentDate);

		// The result depends only on whether a customer price list of type 6 exists for the
		// general price list of the found repair price. When no repair price is found, the list ID
		// -1 is used.
		boolean priceFound = pdPriceListPerCustomer.getPriceListPerCustomer(outOfCirculationHistory.getCustomer().getID(),
				6,
				(currentPrice != null && currentPrice.getGeneralPriceList() != null
						? currentPrice.getGeneralPriceList().getID() : -1L), new Date(System.currentTimeMillis())) != null;

		return priceFound;
	}

	/**
	 * Calculation basis of the residual value scheme:
	 * 1 - based on weeks
	 * 2 - based on washes
	 * 3 - based on actual weeks in use
	 * @param uniqueItem
	 * @return the residual value amount
	 * @throws ServerArchipelException
	 */
	public double getResidualValueForUniqueItem(UniqueItem uniqueItem) throws ServerArchipelException {

		double residualValue = uniqueItem.getResidualValueAmount();
		double replacementPrice = uniqueItem.getReplacementPrice();
		double calculatedValue = uniqueItem.getResidualValue();
		int age = 0;
		int daysInCirculationThisIssue = 0;
		UniqueItemFixedInfo uif = uniqueItem.getUniqueItemFixedInfo();
		Date currentDate = new Date(System.currentTimeMillis());

		try {
			long customerId = 0;
			// The customer is taken in priority order: current customer, then last customer, then
			// the customer reached through the last wearer employment link.
			if (uniqueItem.getCustomer() != null) {// current customer
				customerId = uniqueItem.getCustomer().getID();
			} else if (uniqueItem.getLastCustomer() != null) {// last customer
				customerId = uniqueItem.getLastCustomer().getID();
			} else if (uniqueItem.getLastWearerEmploymentLink() != null) {
				customerId = uniqueItem.getLastWearerEmploymentLink().getDistributionPoint().getDepartmentLink()
						.getCustomerLink().getCustomer().getID();
			}

			// No customer could be derived. A pool item keeps its last recorded amount and any
			// other item is worth 0.
			if (customerId == 0) {
				if (uniqueItem.getPoolItem() == 1) {
					return uniqueItem.getResidualValueAmount();//the latest recorded value
				}
				return 0;
			}

			Product prod = uniqueItem.getProduct();
			SizeDefinition size = uniqueItem.getSizeDefinition();
			FinishingMethod finMethod = uniqueItem.getFinishingMethod();
			ProductListPerCustomer plpc = getProductListPerCustomerForResidualValueScheme(customerId, prod.getID(),
					size.getID(), finMethod == null ? -1 : finMethod.getID(),
					ABSUtil.fromDateToLong(currentDate));

			if (plpc == null) {//No product list with a residual value scheme found
				return 0;
			}

			// Only counts days when the last issue date is today or earlier. A future issue date
			// leaves the days for this issue at 0.
			if ((uif.getLastIssueDate() != null) && (ABSUtil.compareSQLDates(uif.getLastIssueDate(), currentDate) <= 0))
				daysInCirculationThisIssue = ABSUtil.getNoDaysInBetween(uif.getLastIssueDate(), currentDate);
			else if ((uif.getLastIssueDate() == null) && (uif.getFirstIssueDate() != null))
				daysInCirculationThisIssue = ABSUtil.getNoDaysInBetween(currentDate, uif.getFirstIssueDate());

			int daysInCirculationTotal = daysInCirculationThisIssue + uif.getDaysInCircPrevIssue();
			// Rounds partial weeks up: 8 days gives ceil(8 / 7.0) = 2 weeks, and 0 days gives 0
			// weeks. Dividing by 7.0 rather than 7 keeps the division in floating point so the
			// ceiling can take effect.
			int weeksInCirculationTotal = (int) Math.ceil(daysInCirculationTotal / 7.0);

			ResidualValueScheme rvs = plpc.getResidualValueScheme();
			pdResidualValueScheme.load(rvs);

			GenericPrice genPrice = contractService.findPrice(3, plpc, currentDate);
			replacementPrice = genPrice != null ? genPrice.getPrice() : 0;

			if (replacementPrice == 0) {
				replacementPrice = pdProductListPerCustomer.determinePriceForResValueWearerReport(customerId, prod, size,
						plpc.getFinishingMethod(), ABSUtil.fromDateToLong(currentDate), true);
			}

			// A nonzero stored percentage is kept. The residual amount is then the item's stored
			// amount, not one derived from the replacement price just looked up.
			if (calculatedValue == 0) {//if there is no calculated residualValue already
				// Any calculation basis other than 1, including 3, takes the total washes as the
				// age here.
				int ageInWeeks = weeksInCirculationTotal;
				if (rvs.getCalculationBasis() == 1)
					age = ageInWeeks;
				else
					age = uniqueItem.getWashesTotal();
				calculatedValue = getResidualValueForAge(age, rvs);
				residualValue = (replacementPrice * calculatedValue) / 100.0;
			}

			// With this module present, the value is always recomputed from the scheme, replacing
			// both the stored amount and the result of the block above. Basis 3 is only handled
			// here.
			if (AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY")) {
				// recalculate the residual value from the scheme
				if (rvs.getCalculationBasis() == 1) {
					// Counts weeks from the last issue date even when it is null, unlike the
					// earlier branch that falls back to the first issue date.
					int ageInWeeks = (int) Math
							.ceil((uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil
									.getDaysBetween(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate))
									/ 7.0);
					residualValue = getResidualValueForAge(ageInWeeks, rvs);
				} else if (rvs.getCalculationBasis() == 2) {
					residualValue = getResidualValueForAge(uniqueItem.getWashesTotal(), rvs);
				} else if (rvs.getCalculationBasis() == 3) {
					residualValue = (Double) getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem,
							replacementPrice, null, true).get(0);
				}
				// Bases 1 and 2 yield a percentage of the replacement price and are scaled here.
				// For example, 40% of a price of 25.00 gives 10.00. Basis 3 already returns an
				// amount and is left as is.
				if (rvs.getCalculationBasis() != 3) {
					//for basis 3 the value is already an amount
					residualValue = (replacementPrice * residualValue) / 100.0d;
				}
			}

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		return residualValue;
	}

	/**
	 * @param age : the age in weeks for classes calculation base, the number of washes for wash calculation base
	 * @param rvs : the residualValueScheme
	 * @return the calculated value of the residual value of this item, percentage of initial value
	 */
	private double getResidualValueForAge(int age, ResidualValueScheme rvs) {
		// A non-positive age means the item is unused and is worth its full value, 100%. A
		// positive age with no matching scheme definition is worth 0%.
		double resValue = 100.00;
		if (age > 0) {
			resValue = 0.00;
			// get the proper definition for this age
			ResValSchemeDefinition def = rvs.getProperDefinition(age);
			if (def != null) {
				resValue = def.getCalculatedValue(age);
			}
		}
		return resValue;
	}

	public List<UniqueItem> calculateUniqueItemsForReportMissingItems(final DTOMissingItemsParameters parameters,
			CallbackObject progressBar) throws ServerArchipelException {
		ArrayList<UniqueItem> list = null;
		ProxyCallbackProgressListener proxyPL = null;

		if (progressBar != null) {
			proxyPL = new ProxyCallbackProgressListener(progressBar);
		}
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			list = pdUniqueItem.getUniqueItemsForReportMissingItems(parameters);
			if (proxyPL != null) {
				// The bar size is set only for a non-empty result. The units count equals one
				// increment per item.
				final int unitsBar = list.size();
				if (unitsBar > 0) {
					proxyPL.setNoOfUnitsBar(unitsBar);
				}
			}
			for (UniqueItem ui : list) {
				double residualValue = getResidualValueForUniqueItem(ui);
				ui.setResidualValue(residualValue);
				if (proxyPL != null) {
					proxyPL.incrementBar();
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
		// May return null if the item query itself throws.
		return list;
	}

	public boolean hasAdvancedPurchasing() {
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance()
					.hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasADVANCEDPURCHASING;
	}
}
