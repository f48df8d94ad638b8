package obvatia.bl.invgen.cust;

import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceEntities;
import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.dal.SqlHelper;
import java.util.Collection;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.customer.DeliveryDay;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PackContents;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import java.util.Iterator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * Helpers of the customer invoice generators (taken from the context with Main.getBean): the
 * notes and tickets to invoice, the preparation of the delivery note lines, the billing days.
 * The persistence delegates are injected by obvatia.spring.DependencyInjector.
 */
@Service
@Scope("prototype")
public class CustomerInvoice_UtillityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	protected IPDRouteStop pdRouteStop;
	protected IPDPackingNote pdPackingNote;
	protected IPDWeighingTicket pdWeighingTicket;
	protected IPDWeighingTicketLine pdWeighingTicketLine;
	protected IPDStatus pdStatus;


	public CustomerInvoice_UtillityBean() {
	}

	/** true when the date is the customer's first garment billing day ('B') of its week */
	public boolean isFirstOfWeekBilledGarmentOnDate(Date date, Customer customer) throws ServerArchipelException {
		return isFirstOfWeekTypeOnDate(date, customer.getGarmentDeliveryDays(), 'B', customer.getID());
	}

	/** true when the date is the customer's first linen billing day ('B') of its week */
	public boolean isFirstOfWeekBilledLinenOnDate(Date date, Customer customer) throws ServerArchipelException {
		return isFirstOfWeekTypeOnDate(date, customer.getLinenDeliveryDays(), 'B', customer.getID());
	}

	/**
	 * True when the date's weekday is a delivery day of the type and no earlier day of that type
	 * in the same week has a route stop of the customer; false without delivery days.
	 */
	private boolean isFirstOfWeekTypeOnDate(Date invoiceDate, ArrayList<?> deliveryDays, char deliveryType, long customerID)
			throws ServerArchipelException {
		if (deliveryDays == null || deliveryDays.isEmpty()) {
			return false;
		}
		int dayNumber = ABSUtil.getABSDayOfWeek(invoiceDate);
		boolean isThisType = false;
		boolean isFirst = true;
		for (Object o : deliveryDays) {
			DeliveryDay deliveryDay = (DeliveryDay) o;
			// of several entries of the day, the last one decides its type
			if (deliveryDay.getDayNumber() == dayNumber) {
				isThisType = deliveryDay.getDeliveryType() == deliveryType;
			}
			if (deliveryDay.getDayNumber() < dayNumber && deliveryDay.getDeliveryType() == deliveryType) {
				Date date = ABSUtil.getDatePlusDays(invoiceDate, -(dayNumber - deliveryDay.getDayNumber()));
				if (pdRouteStop.checkIfExistsRouteStop(-1, date, -1, customerID, deliveryDay.getDayNumber())) {
					isFirst = false;
				}
			}
		}
		return isThisType && isFirst;
	}

	/** the log label of a client delivery note's origin */
	public String getOriginForCDN(int number) {
		switch (number) {
		case 1: return "ORIGIN_MANUAL";
		case 2: return "ORIGIN_SOIL_RECEIVING_SCAN_WASH";
		case 3: return "ORIGIN_SOIL_RECEIVING_SCAN_BULK";
		case 4: return "ORIGIN_OUTSCAN";
		case 5: return "ORIGIN_CONVERSION";
		case 6: return "ORIGIN_SOIL_RECEIVING_RETURN_TO_OWNER";
		default: return "unknown origin";
		}
	}

	/**
	 * The visit dates of the period (both ends included): the days whose weekday is an exchange
	 * day ('B' or 'D') of the customer's garment or linen delivery days and on which the customer
	 * has a route stop.
	 */
	public ArrayList calculateDeliveries(CustomerInvoiceGeneratorPeriodical customerInvoiceGeneratorPeriodical, Customer customer, java.util.Date date, java.util.Date date2)
			throws ServerArchipelException {
		ArrayList<Date> visitDates = new ArrayList<>();
		ArrayList<Object> deliveryDays = new ArrayList<>();
		if (customer.getGarmentDeliveryDays() != null) {
			deliveryDays.addAll(customer.getGarmentDeliveryDays());
		}
		if (customer.getLinenDeliveryDays() != null) {
			deliveryDays.addAll(customer.getLinenDeliveryDays());
		}
		for (Date day = new Date(date.getTime()); ABSUtil.compareSQLDates(day, date2) <= 0; day = ABSUtil.getDatePlusDays(day, 1)) {
			int dayNumber = ABSUtil.getABSDayOfWeek(day);
			for (Object o : deliveryDays) {
				DeliveryDay deliveryDay = (DeliveryDay) o;
				if (deliveryDay.getDayNumber() == dayNumber && (deliveryDay.getDeliveryType() == 'B' || deliveryDay.getDeliveryType() == 'D')) {
					if (pdRouteStop.checkIfExistsRouteStop(-1, day, -1, customer.getID(), dayNumber)) {
						visitDates.add(day);
					}
					break;
				}
			}
		}
		return visitDates;
	}

	/** the lowest date that the customer's activities are invoiced till (cut-off date), null when none has one */
	public Date calculateMinInvoicedTillDate(ArrayList custActivities) {
		Date minDate = null;
		if (custActivities != null) {
			for (Object o : custActivities) {
				java.util.Date cutOff = ((CustomerActivities) o).getCutOffDate();
				if (cutOff != null && (minDate == null || cutOff.before(minDate))) {
					minDate = new Date(cutOff.getTime());
				}
			}
		}
		return minDate;
	}

	/**
	 * The printed delivery notes of the invoice's customer that are not invoiced yet, in the
	 * invoice's period and (with the setting to check it) of its invoice business unit, of the
	 * customer's activities when given. Invoices of type 1 also take the correction notes (kind 3)
	 * from before the period. With line types 2 or 5 the notes come with their lines.
	 */
	public ArrayList<PackingNote> findDeliveryNotesToInvoice(CustomerInvoiceGeneratorPeriodical cig, InvoiceHeader invoiceHeader,
			ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		int invoiceType = invoiceHeader.getInvoiceType();
		Date startDate = invoiceHeader.getStartDate();
		Date endDate = invoiceHeader.getEndDate();
		long invoiceBU_ID = cig.getSettingOrModule().isCheckInvoicedBU() ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L;
		boolean tgForecastGen = isTgForecastGen(cig);
		long statusPrinted = statusID(cig, "30");
		boolean directDeliveries = cig.getInvoiceEntities().isDirectInvoiceAllServices() ? false : customer.isDirectInvDeliveries();
		ArrayList deliveryNotes;
		if (!cig.isInvoiceLineTypeDefined(2) && !cig.isInvoiceLineTypeDefined(5)) {
			deliveryNotes = custActivities != null
					? pdPackingNote.getNotInvoicedNotes(customer.getID(), statusPrinted, invoiceBU_ID, startDate, endDate, directDeliveries, true,
							invoiceType, tgForecastGen, custActivities)
					: pdPackingNote.getNotInvoicedNotes(customer.getID(), statusPrinted, invoiceBU_ID, startDate, endDate, directDeliveries, true,
							invoiceType, tgForecastGen);
			if (invoiceType == 1 && !tgForecastGen) {
				ArrayList correctionTickets = custActivities != null
						? pdPackingNote.getNotInvoicedNotes(customer.getID(), statusPrinted, invoiceBU_ID, startDate, 3, true, custActivities)
						: pdPackingNote.getNotInvoicedNotes(customer.getID(), statusPrinted, invoiceBU_ID, startDate, 3, true);
				if (deliveryNotes == null) {
					deliveryNotes = correctionTickets;
				} else if (correctionTickets != null) {
					deliveryNotes.addAll(correctionTickets);
				}
			}
		} else {
			deliveryNotes = custActivities != null
					? pdPackingNote.getNotInvoicedNotes(customer.getID(), statusPrinted, invoiceBU_ID, startDate, endDate, directDeliveries, true,
							invoiceType, tgForecastGen, true, custActivities)
					: pdPackingNote.getNotInvoicedNotes(customer.getID(), statusPrinted, invoiceBU_ID, startDate, endDate, directDeliveries, true,
							invoiceType, tgForecastGen, true);
		}
		return deliveryNotes;
	}

	private static boolean isTgForecastGen(AbstractCustomerInvoiceGenerator<?> cig) {
		return cig.getGlobalParam() instanceof InvoiceParametersForPeriodicalInvoiceDTO
				&& ((InvoiceParametersForPeriodicalInvoiceDTO) cig.getGlobalParam()).isTgForecastGen();
	}

	/** the ID of the delivery note status (type PN) of the code */
	private long statusID(AbstractCustomerInvoiceGenerator<?> cig, String code) throws ServerArchipelException {
		Status status = new Status();
		status.setStatusType("PN");
		status.setCode(code);
		pdStatus.loadByUniqueIndex(status);
		return status.getID();
	}
	/**
	 * The printed soil or clean weighing tickets of the customer that are not invoiced yet, in
	 * the period and (with the setting to check it) of the invoice business unit, of the
	 * customer's activities when given; invoices of type 1 also take the older tickets (kind 2)
	 * from before the period. The tickets come with their lines.
	 */
	public Collection findWeighingTicketsToInvoice(CustomerInvoiceGeneratorPeriodical cig, Customer customer, int invoiceType, boolean soil,
			Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen, ArrayList<CustomerActivities> customerActivities)
			throws ServerArchipelException {
		long invoiceBU_ID = cig.getSettingOrModule().isCheckInvoicedBU() ? invoiceBU.getID() : -1L;
		long statusPrinted = cig.getInvoiceEntities().getStatusWeighingTicket().get("30").getID();
		boolean perActivity = customerActivities != null && !customerActivities.isEmpty();
		ArrayList tickets = perActivity
				? pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusPrinted, soil, invoiceBU_ID, startDate, endDate, tgForecastGen,
						customerActivities)
				: pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusPrinted, soil, invoiceBU_ID, startDate, endDate, tgForecastGen);
		if (invoiceType == 1 && !tgForecastGen) {
			ArrayList olderTickets = pdWeighingTicket.getOldNotInvoicedTickets(customer.getID(), statusPrinted, soil, invoiceBU_ID, startDate, 2);
			if (tickets == null) {
				tickets = olderTickets;
			} else if (olderTickets != null) {
				tickets.addAll(olderTickets);
			}
		}
		if (perActivity) {
			pdWeighingTicketLine.fillLinesToInvoice(tickets, customerActivities, null);
		} else {
			pdWeighingTicketLine.fillLinesToInvoice(tickets, null);
		}
		return tickets;
	}
	/**
	 * Prepares the delivery note lines for the customer's product lines: a pack product charged
	 * per content (charge washes pack 2 or 3) gets lines for its contents, and with 2 the pack's
	 * own line goes; the lines of products not invoiced (wash, sales or rent) are taken off when
	 * skipLines is set.
	 */
	public void prepareDeliveryNoteLines(CustomerInvoiceGeneratorPeriodical cig, ArrayList<ProductListPerCustomer> plpcLines,
			ArrayList<PackingNote> deliveryNotes, boolean skipLines) throws ServerArchipelException {
		if (plpcLines == null || plpcLines.isEmpty() || deliveryNotes == null || deliveryNotes.isEmpty()) {
			return;
		}
		InvoiceSettingAndModulesReader settings = cig.getSettingOrModule();
		boolean hasUnderUse = settings.hasUnderUseModule();
		for (ProductListPerCustomer plpc : plpcLines) {
			if (plpc.shouldInvoice(2, 0, hasUnderUse, settings.isSsCogEnabled(), settings.isSsChargeWashChangesWeek()) || plpc.shouldInvoice(5, 0)
					|| plpc.shouldInvoice(1, -1)) {
				if (plpc.getChargeWashesPack() == 2 || plpc.getChargeWashesPack() == 3) {
					cig.write_debugMessage(2, "PREPARE " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", "
							+ plpc.getFinishingMethod().getCode());
					addPackContents(plpc, deliveryNotes);
				}
			} else if (skipLines) {
				cig.write_debugMessage(2, "SKIP " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", "
						+ plpc.getFinishingMethod().getCode());
				removeMatchingLines(plpc, deliveryNotes);
			}
		}
	}

	private static void addPackContents(ProductListPerCustomer plpc, ArrayList<PackingNote> deliveryNotes) {
		for (PackingNote packingNote : deliveryNotes) {
			if (packingNote.getFreeOfChargeReason() != null || !plpc.isActive(packingNote.getDeliveryDate())
					|| packingNote.getAllPackingNoteLines() == null) {
				continue;
			}
			ArrayList<PackingNoteLine> linesToAdd = new ArrayList<>();
			for (Iterator<PackingNoteLine> itLines = packingNote.getAllPackingNoteLines().iterator(); itLines.hasNext();) {
				PackingNoteLine pnLine = itLines.next();
				pnLine.setDbFlag('X');
				if (pnLine.getProduct().isPack() && pnLine.getProduct().getAllPackContents() != null
						&& plpc.getProduct().getID() == pnLine.getProduct().getID()
						&& (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*"))
						&& plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
					for (Object o : pnLine.getProduct().getAllPackContents()) {
						PackContents pc = (PackContents) o;
						PackingNoteLine pnl = new PackingNoteLine();
						pnl.setPnlIdForPACK(pnLine.getID());
						pnl.setProduct(pc.getProduct());
						pnl.setSizeDefinition(pc.getSizeDefinition());
						pnl.setFinishingMethod(pc.getFinishingMethod());
						pnl.setDeliveredAmount(pc.getAmount() * pnLine.getDeliveredAmount());
						linesToAdd.add(pnl);
					}
					if (plpc.getChargeWashesPack() == 2) {
						itLines.remove();
					}
				}
			}
			packingNote.getAllPackingNoteLines().addAll(linesToAdd);
		}
	}

	/** takes off the lines of the product (or its substitute), size (or substitute) and finishing method */
	private static void removeMatchingLines(ProductListPerCustomer plpc, ArrayList<PackingNote> deliveryNotes) {
		for (PackingNote packingNote : deliveryNotes) {
			if (packingNote.getAllPackingNoteLines() == null) {
				continue;
			}
			packingNote.getAllPackingNoteLines().removeIf(pnLine -> (plpc.getProduct().getID() == pnLine.getProduct().getID()
					|| plpc.getProduct().getID() == pnLine.getSubstituteProductID())
					&& (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID()
							|| plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID())
					&& plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID());
		}
	}
	/**
	 * The temporary garment rent stops of the invoice: the customer's wearer inventories whose temporary rent stop
	 * (WEARERINVENTORY.TEMPORARYRENTSTOPSTARTDATE to TEMPORARYRENTSTOPENDDATE, open without an end) covers the invoice
	 * date; their rent is not charged on this invoice.
	 */
	public void setGarmentRentStop(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, AbstractInvoiceGenerator<?> invoiceGenerator)
			throws ServerArchipelException {
		invoiceEntities.setRentStoppedWearerInventoryIDs(SqlHelper.longs("select WI.WEARERINVENTORY_ID from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W"
				+ " where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?"
				+ " and WI.TEMPORARYRENTSTOPSTARTDATE <= trunc(cast(? as date)) and (WI.TEMPORARYRENTSTOPENDDATE is null"
				+ " or WI.TEMPORARYRENTSTOPENDDATE >= trunc(cast(? as date)))", invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(),
				invoiceHeader.getInvoiceDate()));
	}

	/**
	 * The skip flags of the route control invoice: with DIRECTINVHANDLINGCHARGES 1 or 2 the handling
	 * charges (issues, emblems, restocking, residual values, repairs) are billed on the customer's
	 * billing day only, with 2 the garment lines (sales, loss decreases) too; on another day their
	 * source lines are skipped and stay unmarked for the billing day's invoice.
	 */
	public void defineSkipVariables(InvoiceParametersForCustomerDTO parameters, InvoiceEntities invoiceEntities,
			InvoiceSettingAndModulesReader settingsAndModules, java.util.Date invoiceDate) throws ServerArchipelException {
		int handlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
		boolean notBillingDay = (handlingCharges == 1 || handlingCharges == 2)
				&& !isBillingDay(parameters.getCustomer(), new Date(invoiceDate.getTime()), settingsAndModules);
		invoiceEntities.setSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES(notBillingDay);
		invoiceEntities.setSkipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES(notBillingDay);
		invoiceEntities.setSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES(notBillingDay);
		invoiceEntities.setSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm(notBillingDay && handlingCharges == 2);
	}

	/**
	 * The first billing day of the week: of the garment delivery days when the customer has them and
	 * GARMENTINSURANCEBILLDAY is 1, else of the linen ones; with obligated routes only with a route stop.
	 */
	private boolean isBillingDay(Customer customer, Date date, InvoiceSettingAndModulesReader settingsAndModules)
			throws ServerArchipelException {
		boolean garment = customer.getGarmentDeliveryDays() != null && !customer.getGarmentDeliveryDays().isEmpty()
				&& settingsAndModules.getGarmentInsuranceBillDay() == 1;
		if (!(garment ? isFirstOfWeekBilledGarmentOnDate(date, customer) : isFirstOfWeekBilledLinenOnDate(date, customer))) {
			return false;
		}
		return !settingsAndModules.isRouteObligated()
				|| pdRouteStop.checkIfExistsRouteStop(-1, date, -1, customer.getID(), ABSUtil.getABSDayOfWeek(date));
	}
}
