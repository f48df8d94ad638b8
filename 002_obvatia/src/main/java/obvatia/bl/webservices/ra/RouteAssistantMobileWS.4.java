package obvatia.bl.webservices.ra;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dto.ra.InvoiceLineDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	private void setLineTypeDescription(Language plantLanguage, InvoiceLineDTO invoiceLineDTO,
			InvoiceLine invoiceLine) {
		// Only when both settings are on, the subtype description replaces the type description
		// for line type 9 with subtype 31 and for line type 11 with subtypes 26 to 31.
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
			// If there is no description in the plant language, or its text is null, the factory
			// description is used instead.
			invoiceLineDTO.setLineTypeDesc(invoiceLine.getInvoiceLineType().getDescription(plantLanguage) != null
					&& invoiceLine.getInvoiceLineType().getDescription(plantLanguage).getDescription() != null
							? invoiceLine.getInvoiceLineType().getDescription(plantLanguage).getDescription()
							: invoiceLine.getInvoiceLineType().getFactoryDescription());
		}
	}

	/**
	 * Lookup failures are logged and leave the field unset, so one line failing does not stop the
	 * export of the others.
	 */
	private void fillInvoiceLineDTOLossInfo(InvoiceLineDTO invoiceLineDTO, InvoiceLine invoiceLine) {
		invoiceLineDTO.setLossWeeksToGo(invoiceLine.getLossWeeksToGo());
		if (invoiceLine.getInvoiceLineType().getID() == 16L) {
			try {
				if (pdInvoiceLine.hasSpecialChargeLinePercForLoss(invoiceLine.getID())) {
					// The flag is set only to "Y"; otherwise it is left as it was.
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
	 * Gives an empty string when there is no description in the given language.
	 */
	protected String getDescriptionToExport(PersistentObjectDesc poDesc, Language plantLanguage) {
		DescriptionObject dObj = poDesc.getDescription(plantLanguage);
		if (dObj == null) {
			return "";
		} else {
			return dObj.getDescription();
		}
	}

	public String uploadRouteData(String appVersion, String operationName, String mobileUser, String plantCode,
			String mobileDeviceCode, List<TransactionDTO> transactionList) throws Exception {
		Timestamp today = null;
		List<TransactionDTO> transList = transactionList;
		boolean hasInvoicesToBeEmailed = false;

		try {
			// START VALIDATING
			validateRequest(plantCode, mobileDeviceCode, mobileUser, operationName);
			session.setWorkstation(mobileDevice.getPackingAssistantWorkstation());
			writeMessage("");
			writeMessage("START uploadRouteData for user " + mobileUser + " from plant " + plantCode
					+ " mobile device " + mobileDeviceCode);
			writeMessage("RA version:" + appVersion);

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
			// With a null or empty list every category list stays null, and each process call
			// below then receives null, so those calls must accept null as "nothing to do".
			if (transList != null && transList.size() > 0) {
				TransactionDTO transDTO = null;
				ListIterator<TransactionDTO> transItr = transList.listIterator();
				int transType = -1;

				// Settled routes are found once over all incoming transactions before
				// categorizing, so every transaction of an already settled route is dropped
				// whatever its type.
				alreadySettledRouteControlIds = getAlreadySettledRouteList(transList);

				// Categorize transactions
				while (transItr.hasNext()) {
					transDTO = transItr.next();
					transType = transDTO.getType();

					// Transactions of routes that are already settled are skipped
					if (alreadySettledRouteControlIds.contains(transDTO.getRouteID()))
						continue;

					// The checks run in order and the first match wins, so a type belongs to only
					// one category; types matching no branch are dropped silently.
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
						// Types 600 to 699 are skipped on purpose and not processed.
						continue;
					} else if (transType == 700
							|| transType == 701
							|| transType == 702
							|| transType == 703
							|| transType == 704
							|| transType == 705
							|| transType == 310) {
						// Adjustment and settlement transactions are grouped per invoice ID, so
						// each invoice gets the list of its own transactions in arrival order.
						if (allInvoiceAdjAndSettleTransHM == null)
							allInvoiceAdjAndSettleTransHM = new HashMap();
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
			raDelivery.initLogFilePlantAndSettings(getPlant(), getRaLog());
			raDelivery.setMobileDevice(mobileDevice);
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
				hasInvoicesToBeEmailed = true;
				emailInvoices(invoicesToBeEmailed, plant, raLog);
			}

			// END IMPORT ROUTE DATA
			if (alreadySettledRouteControlIds == null || alreadySettledRouteControlIds.isEmpty()) {
				// Routes that were skipped as already settled are reported back after "OK", for
				// example "OK [12, 15]"; a plain "OK" means nothing was skipped.
				return "OK";
			} else {
				return "OK " + alreadySettledRouteControlIds.toString();
			}

		} catch (Exception ex) {
			if (ex instanceof WebServicesException)
				writeError(
						"Error uploadRouteData from ABSSolute ! " + ((WebServicesException) ex).getErrorCode() + ex.getMessage(),
						ex);
			else
				writeError("Error uploadRouteData from ABSSolute ! " + ex.getMessage(), ex);

			// Errors are logged with the web service error code when there is one, then rethrown,
			// so the caller still gets the original exception.
			throw ex;
		} finally {
			today = new Timestamp(System.currentTimeMillis());
			writeMessage("END uploadRouteData " + sdftLogUS.format(today));

			// The log is left open when invoices are being emailed, because the background email
			// thread receives raLog and still writes to it; closing it here would cut off that
			// thread's logging.
			if (!hasInvoicesToBeEmailed && raLog != null) {
				raLog.close();
			}
		}
	}

	/**
	 * Route IDs are deduplicated first so each route is checked for settlement only once, however
	 * many transactions it has.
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

	private void emailInvoices(List<InvoiceHeader> invoicesToBeEmailed, Plant plant, RALogFile ralogFile) {
		Runnable task = () -> {
			Session ds = null;
			try {
				// The background thread gets its own session copied from the request session,
				// started as a nested session and always ended in finally, so it does not share
				// the request's session state.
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
		// Emailing runs on its own thread so the upload returns without waiting for export and
		// sending; failures there are only logged and never reach the caller.
		new Thread(task).start();
	}

}
