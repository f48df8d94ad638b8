package obvatia.bl.webservices.ra;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ra.InvoiceLineDTO;
import obvatia.dto.ra.ReasonCodeDTO;
import obvatia.dto.ra.StopDTO;
import obvatia.dto.ra.StopDataDTO;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	private int noOfInv, settledStops, undeliveredStops;
	/**
	 * Counts stops that have left: no reason code means settled, a reason code means undelivered.
	 * Stops without a departure time and null entries are not counted. The counters are added to,
	 * not reset.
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
	public List<ReasonCodeDTO> exportAllReasonCodesData() {
		List<ReasonCodeDTO> adjustmentReasonDTOList = new ArrayList<ReasonCodeDTO>();
		List<ReasonCode> reasonCodes = new ArrayList<ReasonCode>();
		List<GainLostReason> gainLostReasons = new ArrayList<GainLostReason>();
		// Each of the two loads fails on its own: a failure is logged and leaves that list empty,
		// so the other kind of reason is still exported.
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

			// With settlement active, a reason counts as undeliverable only when its invoice
			// adjustment is 1; otherwise the customer-undelivered flag decides.
			if (getSettlementActive())
				undelivReason = rc.getInvoiceAdjustment() == 1 ? true : false;
			else 
				undelivReason = rc.isCustomerUndelivered();

			reasonCode.setReasonCode_ID(rc.getID()); 
			reasonCode.setCode(rc.getCode());
			reasonCode.setDescription(getDescriptionToExport(rc, session.getCurrentLanguage()));
			reasonCode.setUndeliverableReason(String.valueOf(undelivReason));
			reasonCode.setInventoryReason(String.valueOf(rc.isGarmentReason()||rc.isLinenReason()));
			reasonCode.setLossChargeReason(String.valueOf(false));
			reasonCode.setBillingReason(String.valueOf(rc.isAffectCurrentInvoice()));
			reasonCode.setOrderingReason(String.valueOf(rc.isLinenReason()&&rc.getInventoryTrigger()!=0));
			// The cancel-invoice option is only passed on for reasons with invoice adjustment 1;
			// all other reasons send 0.
			reasonCode.setUndeliverableOption(rc.getInvoiceAdjustment()==1?rc.getCancelInvoice():0);
			reasonCode.setFirstIssueReason(rc.isFirstIssue());
			reasonCode.setByPassCustomerInsurance(rc.isBypassInsuranceOnRA());

			adjustmentReasonDTOList.add(reasonCode);
		}
		// gain/lost reason codes, flagged by isGainReason
		for (GainLostReason gainLostReason : gainLostReasons) {

			ReasonCodeDTO reasonCode = new ReasonCodeDTO();

			// Gain/lost reasons share one ID list with ordinary reason codes, so their IDs are
			// negated to keep them apart; a gain/lost reason with ID 12 is sent as -12, and only
			// the sign shows which table it belongs to.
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
	 * Builds one StopDTO per non-null stop of the route and gives each stop the route control as
	 * it goes.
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

				long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN", "3", session.getLocale());
				invoicesPerStop = pdInvoiceHeader.getInvoiceDTOsForPDAStop(stop, statusInvoiceCancelled);
				// This field is never reset here, so the count keeps adding across routes for as
				// long as this prototype-scoped instance lives.
				noOfInv += (invoicesPerStop!=null ?  invoicesPerStop.size() : 0); 
				// Status is checked in order of priority: a reason code marks the stop undelivered
				// even when it has a departure time, a departure time marks it settled, and a stop
				// with no invoices is void only if neither of those applies.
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
				// Route days, business hours and financial aging are only sent to Route Assistant
				// versions below 800.
				if(getRAVersion() < 800){
					String daysList = pdRoute.getAllDrivingsDaysForCustAndPlant(stop.getCustomer().getID(),rc.getPlant().getID());
					stopDTO.setRouteDays(daysList);
				}
				// -1 stands for "no delivery point", so the most recent signature is then looked
				// up by customer alone.
				long delPointID = -1;
				if(stop.getDeliveryPoint() != null) {
					delPointID = stop.getDeliveryPoint().getID();
				}
				DeliverySignature delSignature = pdStop.getMostRecentDelivSignature(delPointID, stop.getCustomer().getID(), true);
				// Coordinates come from the most recent delivery signature first, then from the
				// stop address, and are sent as empty strings when neither has both values.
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
				if(stop.getCustomer().isChargeLossCharge())
					stopDTO.setChargeForLoss("Y"); // True
				stopDTO.setLossChargeTaxType(getTaxTypeForLoss(stop));
				if(stop.getCustomer().getCustomerBillingInfo()!=null)
					stopDTO.setFullPaymentOnDelivery(stop.getCustomer().getCustomerBillingInfo().isFullPaymentOnDelivery());
				// The list is only created once the first non-null stop gets here, so a route with
				// no usable stops returns null, not an empty list.
				if(stopDTOList == null)
					stopDTOList = new ArrayList<StopDTO>();
				double payAmount = 0;
				// The amount to pay is the sum of the prebilled amounts of the exported invoices;
				// it stays 0 unless the settlement module is present and active.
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

				writeMessage("Start loading packing notes for stop", 6);
				stopDTO.setDeliveryNoteList(exportAllDeliveryNotesPerStop(stop));
				writeMessage("End loading packing notes stop", 6);
				writeMessage("Start loading soil ticket lines", 6);
				stopDTO.setSoilTicketLineList(pdSoilTicketLine.getSoilTicketListForRA(stop));
				writeMessage("End loading soil ticket lines", 6);
				StopDataDTO stopDataDTO = new StopDataDTO();
				writeMessage("Start loading financial info for stop", 6);
				stopDataDTO.setPayThisAmount(payAmount);				
				stopDataDTO.setTotalCashCollected(0);
				stopDataDTO.setSatisfactionSurvey( pdCustomerSurveyType.hasCustSurveyTypeforCustomer(stop.getCustomer().getID(), new java.sql.Date(System.currentTimeMillis()),true));
				stopDataDTO.setSignatureRequired(stop.getCustomer().isSignatureRequired());	
				stopDataDTO.setOnSiteSoilScanAllowed(stop.getCustomer().isRouteAssistantOnSiteSoilScan());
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
							// carries over from an earlier transaction when the latest one has no
							// remit identification.
							if(ABSUtil.compareSQLDates(lastPaymentDate, at.getArtransactionDate()) < 0)
							{
								lastPaymentDate = at.getArtransactionDate();
								if(at.getRemitIdentification() != null)
									lastPaymentNumber = at.getRemitIdentification();
								lastPaymentAmount = at.getAmount();
							}
						}
					}
					stopDataDTO.setLastPaymentDate(ABSUtil.fromDateToLong(lastPaymentDate));
					stopDataDTO.setLastPaymentNumber(lastPaymentNumber);
					stopDataDTO.setLastPaymentAmount(lastPaymentAmount);
					writeMessage("End loading financial info for stop", 6);
					// Both of these sit inside the version check, so clients at version 800 or
					// above never receive locker management or customer ranking.
					stopDataDTO.setLockerManagement(stop.getCustomer()!=null?stop.getCustomer().isLockerManagement():false);
					stopDataDTO.setCustomerRanking(stop.getCustomer()!=null && stop.getCustomer().getCustomerRanking()!=null?stop.getCustomer().getCustomerRanking().getRanking():null);
				}
				stopDataDTO.setEmergency(true);// hard-coded
				stopDataDTO.setStopType(stop.getRouteStop()!=null ? stop.getRouteStop().getStopType() : 3);
				// The flag is the inverse of the customer's suppress-print setting and stays null
				// when there is no customer.
				stopDataDTO.setdeliveryNote(stop.getCustomer()!=null?!stop.getCustomer().isSuppressPrintDelNote():null);
				stopDTO.setStopData(stopDataDTO);
				stopDTO.setDamageChargeTaxType(getTaxTypeForDamageCharge(stop));
				stopDTOList.add(stopDTO);
				writeMessage("End loading stop " + stop.getStopNumber() + (hasRouteSorting ? " with code " + stopDTO.getRouteStopCode() : " "), 6);
			}
		}catch (Exception ex) {
			// Any failure on a single stop throws away every stop built so far; the caller gets
			// null, not a partial list.
			writeError("Error exportAllStopsPerRoute from ABSSolute ! " ,ex); 
			stopDTOList = null;
		}

		return stopDTOList;
	}


	/**
	 * Returns null for a null or empty input, and also when no invoice passes the special-charge
	 * limit.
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
					allSpecialCharges = pdInvoiceHeader.getSpecChargeCodes(invoiceDTO.getOriginal_id());
				} catch (Exception ex) {
					writeError("Error retrieving special charges for invoice# " + invoiceDTO.getInvoiceNumber() + " " + ex.getMessage(), ex);
				}
				// If loading the special charges fails, the list keeps the value from the previous
				// invoice, or stays null on the first invoice, and the outer catch then ends the
				// whole invoice loop.
				int size = allSpecialCharges.size();
				// Invoices with more than five special charges are skipped and logged, not
				// exported; with exactly five they are still exported.
				if(size <=5 ){

					// This minimal customer stays in use when the lookup throws, so the invoice
					// then gets that customer's default minimum amount and country and state IDs.
					customer = new Customer();
					customer.setID(invoiceDTO.getCustomerID());
					try {
						customer = pdCustomer.getCustomerMinimalInfoForPDA(invoiceDTO.getCustomerID());
					} catch (Exception ex) {
						writeError("Error retrieving customer information for customer id " + invoiceDTO.getCustomerID() + " " + ex.getMessage(), ex);
					}
					invoiceDTO.setMinInvoiceAmount(customer.getMinimumInvoiceAmount());
					invoiceDTO.setCountryID(customer.getCountry()!=null ? customer.getCountry().getID() : 0);
					invoiceDTO.setStateID(customer.getStates()!=null ? customer.getStates().getID() : 0);
					writeMessage("Start loading invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
					invoiceLineDTOList = exportAllInvoiceLinesPerInvoice(invoiceDTO, allSpecialCharges);
					if(invoiceLineDTOList!=null && invoiceLineDTOList.size() > 0 ){
						invoiceDTO.setInvoiceLineList(invoiceLineDTOList);				
					}
					writeMessage("End loading invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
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
		return invoiceDTOList;
	}

}
