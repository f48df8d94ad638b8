package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RepairHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Repair lines (type 6): the customer's repairs that are not invoiced yet, priced from the
 * customer's repair price lists (price type 6) on the invoice's end date at quantity times (unit
 * price + price per minute times minutes). The repairs are grouped per sub type (owned by the
 * customer or not, repair category) and, as the customer's repair specification asks, per repair
 * type and per wearer; each group gives one line, or one per cost center when the invoice is split
 * per cost center.
 */
@Service
@Scope("prototype")
public class InvoiceLineRepair extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	public InvoiceLineRepair() {
		super(6, 0);
	}

	/**
	 * A direct invoice charges the repairs by the same rule when the plant has the repair line type; all of them (those
	 * charged and those given status 3) are invoiced with it.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (isInvoiceLineTypeDefined(6)) {
			doGeneratePeriodicalLines(invoiceHeader);
		}
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> repairLines = custInvGen.getInitialCollection(CustomerCollection.REPAIRLINES);
		if (repairLines == null || repairLines.isEmpty()) {
			return;
		}
		Customer customer = invoiceHeader.getCustomer();
		boolean hasVariableServices = settingsAndModules.isModuleVariableServices();
		boolean isCustomerBNL = settingsAndModules.isCustomerBNL();
		// zero lines are made when the setting allows them, and always on document types 4 and 5
		boolean zeroLinesOrRevenue = settingsAndModules.isZeroLines() || invoiceHeader.getDocumentType() == 4
				|| invoiceHeader.getDocumentType() == 5;
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		ArrayList<?> repairPriceLists = pdPrices.getAllActivePriceLists(customer, 6, invoiceHeader.getEndDate(), true);
		custInvGen.write_debugMessage(2, "Number of Repair Price Lists " + (repairPriceLists == null ? -1 : repairPriceLists.size()));

		int repairSpecif = customer.getRepairSpecifOnInvoice();
		boolean isRepairSpecifOnInvoice = repairSpecif != 0;
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(6);
		String lineTypeDescription = getInvLineDescription(lineType, customer.getLanguage(), invoiceEntities.getPlantLanguage());
		boolean split = customer.getSplitInvoices() == 2;
		ArrayList<CostCenter> distinctCostCenters = new ArrayList<>();

		Map<String, ArrayList<RepairHistory>> repairsPerKey = hasVariableServices ? splitPerSubtype(repairLines)
				: splitPerSubtypeNoVariableServices(repairLines, repairSpecif);
		for (Map.Entry<String, ArrayList<RepairHistory>> e : repairsPerKey.entrySet()) {
			String key = e.getKey();
			// the key is the sub type, else [wearer '$'] repair type '#' sub type
			int subtype = hasVariableServices || repairSpecif == 0 ? Integer.parseInt(key)
					: Integer.parseInt(key.substring(key.indexOf('#') + 1));

			BusinessUnit processBU = null;
			double billQty = 0;
			double amount = 0;
			double price = 0;
			String remark = "";
			String repairTypeCode = null;
			String repairTypeDesc = null;
			int repairNumberOfMinutes = 0;
			double repairPricePerMinute = 0;
			WearerEmployment wearerEmp = null;
			ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
			ArrayList<InvoiceLineActivity> activities = new ArrayList<>();

			for (RepairHistory rh : e.getValue()) {
				// the first repair's business unit processes the line
				if (processBU == null) {
					processBU = rh.getBusinessUnit();
				}
				GenericRepairPrice currentPrice = pdPrices.findRepairPrice(repairPriceLists, rh.getRepairType(), customer, invoiceHeader.getEndDate());
				// -999 marks a repair without a price: it counts in the quantity with amount 0
				rh.setPricePerMinute(currentPrice == null ? -999d : currentPrice.getPricePerMinute());
				rh.setUnitPrice(currentPrice == null ? -999d : currentPrice.getPrice());
				rh.setAmount(currentPrice == null ? 0
						: ABSUtil.round(rh.getQuantity() * (rh.getUnitPrice() + rh.getPricePerMinute() * rh.getMinutes()), decimals));
				// repairs that the customer is not charged for get status 3 and stay off the invoice
				if (rh.getRepairType().getCategory() == 1) {
					boolean customerOwned = isCustomerOwned(rh);
					if ((customerOwned ? customer.getChargeRepairCog() : customer.getChargeRepairs()) != 2) {
						rh.setStatus(3);
					}
				} else if (hasVariableServices && customer.getVariableServices() != 2) {
					rh.setStatus(3);
				}
				custInvGen.write_debugMessage(6, "RepairHistID=" + rh.getID() + ", repairType=" + rh.getRepairType().getCode()
						+ ", price/min=" + rh.getPricePerMinute() + ", price/UNIT=" + rh.getUnitPrice() + ", amount=" + rh.getAmount()
						+ ", MINUTES=" + rh.getMinutes() + ", Status=" + rh.getStatus());

				boolean addRepairToInvoice = rh.getStatus() == 0;
				if (isCustomerBNL) {
					addRepairToInvoice = addRepairToInvoice && (rh.getPricePerMinute() != 0d || rh.getUnitPrice() != 0d);
				}
				if (!addRepairToInvoice) {
					continue;
				}
				CostCenter cc = costCenterOf(rh.getDistributionPoint());
				if (cc != null && !containsCostCenter(distinctCostCenters, cc.getID())) {
					distinctCostCenters.add(cc);
				}
				if (currentPrice == null) {
					price = -999d;
					remark += ", " + rh.getRepairType().getCode();
				} else if (!hasVariableServices && isRepairSpecifOnInvoice) {
					price = currentPrice.getPrice();
				}
				int year = ABSUtil.getYearNumberOfWeek(rh.getRepairDate());
				int week = ABSUtil.getWeekNumber(rh.getRepairDate());
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, year, week, rh.getQuantity(), rh.getAmount());
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, rh.getQuantity(), rh.getAmount(), 0, false);
				// the cost center is kept on the activity only when the invoice is split per cost center
				insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, rh.getBusinessUnit(), split ? cc : null, year, week,
						rh.getQuantity(), rh.getAmount());

				amount += rh.getAmount();
				billQty += rh.getQuantity();
				// code, description, price per minute and wearer come from the last billed repair
				repairTypeCode = rh.getRepairType().getCode();
				repairTypeDesc = rh.getRepairType().getDescription();
				repairNumberOfMinutes += rh.getMinutes();
				repairPricePerMinute = isRepairSpecifOnInvoice ? (rh.getPricePerMinute() == -999d ? 0d : rh.getPricePerMinute()) : 0d;
				wearerEmp = rh.getWearerEmployment();
			}

			boolean specified = !hasVariableServices && isRepairSpecifOnInvoice;
			boolean perWearer = !hasVariableServices && repairSpecif == 2;
			String code = specified ? repairTypeCode : res.getString("REPAIR");
			String description = specified ? repairTypeDesc : lineTypeDescription;
			String lineRemark = remark.isEmpty() ? "" : res.getString("Repair_Type") + remark.substring(1);
			if (!split) {
				if (billQty != 0d || zeroLinesOrRevenue) {
					createRepairLine(invoiceHeader, lineType, perWearer, code, description, price, billQty, amount, processBU,
							repairNumberOfMinutes, repairPricePerMinute, wearerEmp, lineRemark, subtype, costCenterReportLines,
							costCenterInvoiceLines, activities);
				}
			} else {
				// one line per cost center; the quantity and amount are those of the cost center, the
				// minutes those of the whole group
				for (CostCenter costCenter : distinctCostCenters) {
					ArrayList<CostCenterReport> reportSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
					if (reportSplit.isEmpty()) {
						continue;
					}
					double billQtySplit = ccrp.getTotalQuantityCostCenterReport(reportSplit);
					createRepairLine(invoiceHeader, lineType, perWearer, code, description, price, billQtySplit,
							reportSplit.stream().mapToDouble(CostCenterReport::getAmount).sum(), processBU,
							repairNumberOfMinutes, repairPricePerMinute, wearerEmp, lineRemark, subtype, reportSplit,
							extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID()),
							extractILA_basedOnCostCenter(activities, costCenter.getID()));
				}
			}
		}
		// all of them, charged or given status 3, are invoiced with it
		invoiceEntities.getProcessedInvoiceEntities().getRepairLines().addAll(repairLines);
	}

	/**
	 * A repair line: a product line that carries the wearer when repairs are specified per wearer,
	 * else a line without a product, processed on the first repair's business unit.
	 */
	private void createRepairLine(InvoiceHeader invoiceHeader, InvoiceLineType lineType, boolean perWearer, String code,
			String description, double price, double billQty, double amount, BusinessUnit processBU, int repairNumberOfMinutes,
			double repairPricePerMinute, WearerEmployment wearerEmp, String remark, int subtype,
			ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines,
			ArrayList<InvoiceLineActivity> activities) {
		InvoiceLine invLine;
		if (perWearer) {
			InvoiceLineProduct invLineProd = createProductInvoiceLine(lineType, invoiceHeader, null, null, null, code, description, 0, 0,
					price, 0d, billQty, 0, 0, amount, invoiceHeader.getInvoiceBusinessUnit().getID(), 0, null, null, 0, 0);
			invLineProd.setWearerEmployment(wearerEmp);
			invLineProd.setRemark(remark);
			invLineProd.setRepairNumberOfMinutes(repairNumberOfMinutes);
			invLineProd.setRepairPricePerMinute(repairPricePerMinute);
			invLine = invLineProd;
		} else {
			invLine = createVariousInvoiceLine(lineType, invoiceHeader, code, description, billQty, 0d, 0d, amount, price,
					processBU.getID(), remark, 0d, 0d, repairNumberOfMinutes, repairPricePerMinute);
		}
		invLine.setPrice(price);
		invLine.setInvoiceLineSubType(subtype);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		// activities per business unit are kept only when the repairs came from more than one
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
	}

	private static boolean containsCostCenter(ArrayList<CostCenter> costCenters, long costCenterID) {
		for (CostCenter cc : costCenters) {
			if (cc.getID() == costCenterID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With variable services: the sub type follows the repair category (1, 2, 3 give 0, 2, 4 for
	 * items that are not the customer's, 1, 3, 5 for the customer's own).
	 */
	private static Map<String, ArrayList<RepairHistory>> splitPerSubtype(ArrayList<?> repairLines) {
		Map<String, ArrayList<RepairHistory>> result = new LinkedHashMap<>();
		for (Object o : repairLines) {
			RepairHistory rh = (RepairHistory) o;
			int category = rh.getRepairType().getCategory();
			int subtype = category == 2 ? 2 : category == 3 ? 4 : 0;
			if (category >= 1 && category <= 3 && isCustomerOwned(rh)) {
				subtype++;
			}
			result.computeIfAbsent(String.valueOf(subtype), k -> new ArrayList<>()).add(rh);
		}
		return result;
	}

	/**
	 * Without variable services: the sub type follows the customer's repair specification (0, 1, 2
	 * give 0, 6, 8 for items that are not the customer's, 1, 7, 9 for the customer's own); with
	 * specification 1 the repairs are grouped per repair type too, with 2 per wearer and repair type.
	 */
	private static Map<String, ArrayList<RepairHistory>> splitPerSubtypeNoVariableServices(ArrayList<?> repairLines, int repairSpecif) {
		Map<String, ArrayList<RepairHistory>> result = new LinkedHashMap<>();
		for (Object o : repairLines) {
			RepairHistory rh = (RepairHistory) o;
			int subtype = repairSpecif == 1 ? 6 : repairSpecif == 2 ? 8 : 0;
			if (repairSpecif >= 0 && repairSpecif <= 2 && isCustomerOwned(rh)) {
				subtype++;
			}
			String key;
			if (repairSpecif == 1) {
				key = rh.getRepairType().getID() + "#" + subtype;
			} else if (repairSpecif == 2) {
				long wearerID = rh.getWearerEmployment() != null ? rh.getWearerEmployment().getWearer().getID() : -1;
				key = wearerID + "$" + rh.getRepairType().getID() + "#" + subtype;
			} else {
				key = String.valueOf(subtype);
			}
			result.computeIfAbsent(key, k -> new ArrayList<>()).add(rh);
		}
		return result;
	}

	/** the item's owner decides; a repair without an item keeps its own flag */
	private static boolean isCustomerOwned(RepairHistory rh) {
		return rh.getUniqueItem() != null ? rh.getUniqueItem().isCustomerOwned() : rh.isCustomerOwned();
	}
}
