package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceFinalization;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineMinimum;
import obvatia.bl.invgen.line.InvoiceLineSpecialCharge;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.wash.InvoiceLineWashUtilityBean;
import obvatia.bl.product.Activity;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceHeaderAndLinesCreator extends InvoiceHeaderCreator {
	
	protected static final String LOG_SEPARATOR = ";";
	protected static final int MONTHLY_START	= 100;
	
	private ArrayList ccCDNLines = new ArrayList();
	private ArrayList ccCDNotes = new ArrayList();

	private ArrayList ccOutOfCircLines = new ArrayList();
	private ArrayList ccIssueLines = new ArrayList();
	private ArrayList ccEmblemHistories = new ArrayList();
	private ArrayList ccRestockingLines = new ArrayList();
	private ArrayList ccPrintLabelLines = new ArrayList();
	private ArrayList ccRepairLines = new ArrayList();
	private ArrayList ccMiscLines = new ArrayList();
	private ArrayList ccMiscellaneousChargeLines = new ArrayList();

	private ArrayList ccCdpInvLines = new ArrayList();

	private ArrayList ccPrintResidentialLabelLines = new ArrayList();

	private ArrayList ccClientDelNoteSpCharges = new ArrayList();

	private ArrayList<WeighingTicket> ccSoilTickets = new ArrayList<WeighingTicket>();
	private ArrayList<WeighingTicket> ccCleanTickets = new ArrayList<WeighingTicket>();
	private ArrayList ticketsPerInvoice = null;
	private ArrayList weighingTickets = null;

	private ArrayList ccLOSSPOOL = null;
	private ArrayList ccLOSSCREDIT = null;

	private ArrayList ccWinvLines = null;
	private ArrayList ccWinvLinesR = null;
	private ArrayList ccWinvLinesDecrese = null;

	private ArrayList ccOveruseHistory = new ArrayList();
	
	IPDWorkOrder pdWorkOrder;


	IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;


	IPDStockRoomLocation pdStockRoomLocation;


	IPDWorkOrderLine pdWorkOrderLine;


	protected StockRoomService stockRoomService;


	IPDStockQuantity pdStockQuantity;


	IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;

	IPDUniqueItem pdUniqueItem;


	IPDUniqueItemNonPool pdUniqueItemNonPool;


	IPDNonUniqueItem pdNonUniqueItem;


	IPDFinanceCharge pdFinanceCharge;

	private IPDPrintQueueResidentialItem pdPrintQueueResidential;

	private IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;

	private IPDCustomerDownPaymentInvLine pdCustomerDownPaymentInvLine;

	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;

	private IPDUniqueItemLoss pdUniqueItemLoss;

	private IPDPackingNoteLine pdPackingNoteLine;

	IPDPrintQueue pdPrintQueue;

	private IPDStockTransaction pdStockTransaction;


	private IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;

	private IPDDistributionPoint pdDistributionPoint;
	
	/**
	 * Returns the invoices actually saved. Split levels 2 (cost center), 4 (cost center group) and
	 * 5 (customer reference) split the invoice, and so does invoicing per activity when activity
	 * groups exist. Any other case yields at most one invoice.
	 */
	public ArrayList<InvoiceHeader> createAndSplitInvoice(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceParametersForCustomerDTO param, 
			InvoiceHeader invoiceHeader, boolean doNotProcessInArrearPeriod)
			throws ServerArchipelException 
	{
		ArrayList<InvoiceHeader> generatedInvoices = new ArrayList<>();
		
		boolean hasSERVICECOSTS = customerInvoiceGenerator.getSettingOrModule().hasModule("SERVICECOSTS");
		boolean hasInvoicePerActivity = customerInvoiceGenerator.getSettingOrModule().hasModule("INVOICEPERACTIVITY");
		// Splitting per activity needs both the customer flag and the INVOICEPERACTIVITY module.
		// Either one alone leaves the invoice unsplit by activity.
		boolean isInvoicePerActivity = invoiceHeader.getCustomer().isSplitInvoicesPerActivity() && hasInvoicePerActivity;
		boolean databasecodeURM = customerInvoiceGenerator.getSettingOrModule().isDatabasecodeURM();

		
		ArrayList<CostCenter> costCenters = (ArrayList<CostCenter>)customerInvoiceGenerator.getInitialCollection(CustomerCollection.COSTCENTERS);
		ArrayList<CustomerActivities> custActivitiesGroups = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getCustActivitiesGroups();

		// Offsetting subtype-8 lines must be dropped before any copy is made. Otherwise every
		// split invoice would inherit them.
		removeInvoiceLines(invoiceHeader);

		boolean splitPerActiv = false;
		
		// No split applies here, so the whole header is saved as a single invoice. A null result,
		// meaning nothing was saved, leaves the list empty.
		if (invoiceHeader.getSplitLevel() != 4 && invoiceHeader.getSplitLevel() != 2 && invoiceHeader.getSplitLevel() != 5 && (!isInvoicePerActivity || custActivitiesGroups == null))
		{
			InvoiceHeader generatedInvoice = createInvoiceNoSplit(customerInvoiceGenerator, param, invoiceHeader, doNotProcessInArrearPeriod);
			if(generatedInvoice != null)
			{
				generatedInvoices.add(generatedInvoice);
			}
			return generatedInvoices;				
		}

		// A split by customer reference works on the header's own lines and never goes through the
		// cost center loop below.
		if (invoiceHeader.getSplitLevel() == 5)
		{
			generatedInvoices = splitInvoicesPerCustomerReference(customerInvoiceGenerator, param, invoiceHeader, doNotProcessInArrearPeriod, generatedInvoices);
			return generatedInvoices;				
		}

		ArrayList<PersistentObject> costCenterArray = new ArrayList<PersistentObject>();

		if (invoiceHeader.getSplitLevel() == 4)
		{
			ArrayList<CostCenterGroup> costCenterGroups = (ArrayList<CostCenterGroup>)customerInvoiceGenerator.getInitialCollection(CustomerCollection.COSTCENTERGROUPS);
			costCenterArray.addAll(costCenterGroups);
		}

		else if (invoiceHeader.getSplitLevel() == 2)
		{			
			ArrayList<CostCenter> arrayCostCenters = (ArrayList<CostCenter>)customerInvoiceGenerator.getInitialCollection(CustomerCollection.COSTCENTERS);
			costCenterArray.addAll(arrayCostCenters);
		}
		else if (isInvoicePerActivity && custActivitiesGroups != null)
		{
			// Splitting per activity keeps the header's own cost center as the only split object.
			// The inner do-while then produces one invoice per activity group.
			splitPerActiv = true;
			costCenterArray.add(invoiceHeader.getCostCenter());
		}

		// Order matters here. Collections are consumed as they are matched, so an entry that fits
		// two split objects goes to the first one listed.
		Iterator it = costCenterArray.iterator();
		while (it.hasNext())
		{
			// Without per-activity invoicing the iterator stays null, so the do-while below runs
			// exactly once for this split object.
			Iterator activityGroupIt = null;	
			if (isInvoicePerActivity)
			{	
				activityGroupIt = custActivitiesGroups != null ? custActivitiesGroups.iterator() : null;
			}

			PersistentObject object = (PersistentObject)it.next();

			boolean isSplitPerCostCenterGroup = false;
			if (object instanceof CostCenterGroup)
			{
				isSplitPerCostCenterGroup = true;
			}
			// A do-while so that each split object is handled at least once, even when there are
			// no activity groups to walk.
			do				
			{
				ArrayList activityGroup = null;
				if (isInvoicePerActivity)
				{
					activityGroup = (activityGroupIt != null) ? (ArrayList)activityGroupIt.next() : null;
				}

				// The not-activity-related charges, such as misc lines, repairs and losses, are
				// included when there is no activity split. With an activity split they are
				// included only when a group in it allows them.
				boolean isIncludeNotActivityRelated = isInvoicePerActivity ? verifyIncludeNotActivityRelated(customerInvoiceGenerator, activityGroup) : true;

				// Per-invoice buffers must be cleared on every pass. Otherwise entries collected
				// for the previous invoice would be marked as invoiced again.
				initializeArrays();

				invoiceHeader.setCustomerActivitiesInvoiced(activityGroup);

				// An activity reference is set only for a single group flagged as a separate
				// invoice, or for any non-empty group when splitting per activity. Every other
				// case clears it, so a stale reference from the previous pass is not carried over.
				if (activityGroup != null && activityGroup.size() == 1 && ((CustomerActivities)activityGroup.get(0)).isSeparateInvoice() ||
						(splitPerActiv && activityGroup != null && activityGroup.size() > 0))
				{
					invoiceHeader.setActivityReference(((CustomerActivities)activityGroup.get(0)).getActivityReference());
				}
				else
				{
					invoiceHeader.setActivityReference(null);
				}

				// Each split invoice starts from a copy of the unsplit header. The original keeps
				// all lines for the next pass.
				InvoiceHeader ccIH = (InvoiceHeader) invoiceHeader.makeCopy();

				if (!isSplitPerCostCenterGroup)
				{
					ccIH.setCostCenter((CostCenter) object);
				}
				if (splitPerActiv)
				{
					buildArraysInvoicePerActivity(customerInvoiceGenerator, isIncludeNotActivityRelated);
				}

				// Address, contact and split code come from the cost center or group, but only
				// when they are set. A null address or contact keeps the customer's value copied
				// from the header.
				if (!splitPerActiv)
				{
					if (isSplitPerCostCenterGroup ? ((CostCenterGroup) object).getInvoiceAddress() != null : ((CostCenter) object).getInvoiceAddress() != null)
					{
						ccIH.setAddress(isSplitPerCostCenterGroup ? ((CostCenterGroup) object).getInvoiceAddress() : ((CostCenter) object).getInvoiceAddress());
					}

					if (isSplitPerCostCenterGroup ? ((CostCenterGroup) object).getContactPerson() != null : ((CostCenter) object).getContactPerson() != null)
					{
						ccIH.setContactPerson(isSplitPerCostCenterGroup ? ((CostCenterGroup) object).getContactPerson() : ((CostCenter) object).getContactPerson());
					}

					ccIH.setSplitUpCode(isSplitPerCostCenterGroup ? ((CostCenterGroup) object).getCode() : ((CostCenter) object).getCode());
					ccIH.setSplitUpDesc(isSplitPerCostCenterGroup ? ((CostCenterGroup) object).getDescription() : ((CostCenter) object).getDescription());
				}

				// The copy starts with no lines. Only lines that have a share for this split
				// object are added below.
				ccIH.setInvoiceLines(new ArrayList<InvoiceLine>());

				if (invoiceHeader.getInvoiceLines() != null)
				{
					Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
					while (itLines.hasNext())
					{
						InvoiceLine invoiceLine = (InvoiceLine) itLines.next();
						
						CostCenterInvoiceLine cci = null;
						ArrayList<CostCenterInvoiceLine> costCenterGroupInvoiceLines = null;
						ArrayList<InvoiceLineActivity> invoiceLineActivityCostCenter = null;
						if (!isSplitPerCostCenterGroup)
						{
							// The cost center line can be null when this cost center has no share
							// of the line. The line is then skipped, unless splitting per
							// activity.
							cci = getCostCenterInvoiceLine (invoiceLine.getAllCostCenterInvoiceLines(), (CostCenter) object);
							invoiceLineActivityCostCenter = getInvoiceLineActivityCostCenter (invoiceLine.getAllInvoiceLineActivities(), (CostCenter) object);
						}
						else
						{
							costCenterGroupInvoiceLines = getCostCenterGroupInvoiceLines(invoiceLine.getAllCostCenterInvoiceLines(), (CostCenterGroup) object, costCenters);						
						}

						ArrayList<InvoiceLineActivity> invoiceLineActivityCostCenterGroup = null;
						if (isSplitPerCostCenterGroup)
						{
							invoiceLineActivityCostCenterGroup = getInvoiceLineActivityCostCenterGroup(invoiceLine.getAllInvoiceLineActivities(), (CostCenterGroup) object, costCenters);
						}

						boolean isAlreadyAdded = false;

						double billedQty = 0;
						double deliveredQty = 0;
						double amount = 0;
						
						// A line is copied only if this split object has a share in it. When
						// splitting per activity, every line is considered and the activity filter
						// decides.
						if ((costCenterGroupInvoiceLines != null && !costCenterGroupInvoiceLines.isEmpty()) || splitPerActiv || cci != null)
						{
							InvoiceLine ccIL = (InvoiceLine) invoiceLine.makeCopy();

							if (!splitPerActiv)
							{	
								ArrayList array = new ArrayList();
								array.add(cci);
							
								ccIL.setAllCostCenterInvoiceLines(isSplitPerCostCenterGroup ? costCenterGroupInvoiceLines : array);
							
								if (isSplitPerCostCenterGroup)
								{
									ccIL.setAllCostCenterReportLines(getCostCenterGroupReportLines(invoiceLine.getAllCostCenterReportLines(), (CostCenterGroup) object, costCenters));
								}
								else
								{
									ccIL.setAllCostCenterReportLines(getCostCenterReportLines(invoiceLine.getAllCostCenterReportLines(), (CostCenter) object));							
								}
							
								ccIL.setInvoiceHeader(ccIH);
							
								ccIL.setAllInvoiceLineActivities(isSplitPerCostCenterGroup ? invoiceLineActivityCostCenterGroup : invoiceLineActivityCostCenter);
							
								if (isSplitPerCostCenterGroup)
								{
									// Quantities and amounts of all cost centers in the group are
									// summed. For example, shares of qty 3 / 10.50 and qty 2 /
									// 7.00 give qty 5 and 17.50.
									for (CostCenterInvoiceLine cci2 : costCenterGroupInvoiceLines)
									{											
										billedQty += cci2.getQuantity();
										deliveredQty += cci2.getDeliveredQuantity();
										amount += cci2.getAmount();
									}
								}
							}
							
							// Product lines and other lines follow different inclusion rules. The
							// flag returned for product lines stops the shared step below from
							// adding the same line a second time.
							if(ccIL instanceof InvoiceLineProduct)
							{
								isAlreadyAdded = processInvoiceLineProduct(customerInvoiceGenerator, splitPerActiv, isInvoicePerActivity, isSplitPerCostCenterGroup, activityGroup,
										isIncludeNotActivityRelated, ccIH, cci, isAlreadyAdded, isSplitPerCostCenterGroup ? billedQty : cci != null ? cci.getQuantity() : 0, 
										isSplitPerCostCenterGroup ? deliveredQty : cci != null ? cci.getDeliveredQuantity() : 0, 
										isSplitPerCostCenterGroup ? amount : cci != null ? cci.getAmount() : 0, ccIL, invoiceLine);
							}
							else
							{
								processInvoiceLineVarious(customerInvoiceGenerator, ccIL, ccIH, splitPerActiv, isIncludeNotActivityRelated,
										hasSERVICECOSTS, isAlreadyAdded,
										isSplitPerCostCenterGroup ? billedQty : cci != null ? cci.getQuantity() : 0, 
										isSplitPerCostCenterGroup ? amount : cci != null ? cci.getAmount() : 0
								);
							}
							processInvoiceLines(customerInvoiceGenerator, ccIH, isAlreadyAdded, isIncludeNotActivityRelated, ccIL, splitPerActiv, costCenters, object,
									isSplitPerCostCenterGroup);

							// When splitting per activity, weighing tickets are collected per
							// activity in processWeighingTickets instead of per cost center here.
							if (!splitPerActiv)
							{	
								buildCleanSoilTickets(customerInvoiceGenerator, costCenters, object, ccIH, ccIL, isSplitPerCostCenterGroup);
							}
						}
					}
				}
				ProcessCustomerSplitCollection pc = Main.getBean(ProcessCustomerSplitCollection.class);
				if (!splitPerActiv)
				{
					// The collections are not split by cost center when splitting per activity.
					// The per-activity invoice takes its buffers as filled while its lines were
					// processed.
					buildArrays(customerInvoiceGenerator, param.getInvoiceType(), costCenters, ccIH.getCostCenter(), isIncludeNotActivityRelated, object, isSplitPerCostCenterGroup, ccIH, pc);
				}

				processWearerInventories(customerInvoiceGenerator, costCenters, invoiceHeader, splitPerActiv, isIncludeNotActivityRelated, isSplitPerCostCenterGroup, object);

				boolean createInvoice = false;
				if (!splitPerActiv)
				{
					// A cost center with no lines still gets an invoice when the URM database code
					// is set or the customer wants a minimum invoice per split group.
					createInvoice = !ccIH.getInvoiceLines().isEmpty() || databasecodeURM || invoiceHeader.getCustomer().isMinInvoicePerSplitGroup();
				}
				HashSet activitiesNotInvoiced = customerInvoiceGenerator.getInvoiceEntities().getActivitiesNotInvoiced();
				// The trailing !splitPerActiv makes this block always run when not splitting per
				// activity. When splitting per activity, it runs when the copy has a line list or
				// no activities are recorded as not invoiced.
				if ((createInvoice || !isInvoicePerActivity || splitPerActiv) && (!splitPerActiv || ccIH.getInvoiceLines() != null || activitiesNotInvoiced == null) || !splitPerActiv)
				{
					InvoiceHeader generatedInvoice = null;
					
					if (createInvoice && !splitPerActiv)
					{
						// The parameters carry only the entries collected for this cost center or
						// group, so marking them as invoiced touches nothing that belongs to other
						// invoices.
						ParametersCreateInvoice paramCreateInv = getParametersForSplitCostCenter(customerInvoiceGenerator, param, pc, object.getID(), isSplitPerCostCenterGroup);						
						customerInvoiceGenerator.getInvoiceEntities().setUpdate(false);						
						generatedInvoice = saveInvoiceHeaderAndLines(customerInvoiceGenerator, paramCreateInv, ccIH, doNotProcessInArrearPeriod);
						// The delivery notes without lines are cleared after the save so the next
						// cost center does not mark them as invoiced again.
						paramCreateInv.setDeliveryNotesWihoutLines(null);
						customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setDeliveryNotesWihoutLines(null);
					}

					if (splitPerActiv)
					{

						ParametersCreateInvoice paramCreateInv = getParametersForSplitPerActiv(customerInvoiceGenerator, param);
						generatedInvoice = saveInvoiceHeaderAndLines(customerInvoiceGenerator, paramCreateInv, ccIH, doNotProcessInArrearPeriod);
						// This removes the invoiced group from the shared activity group list
						// itself. It is skipped when the save is not reached.
						activityGroupIt.remove();
					}

					if (splitPerActiv)
					{
						// These shared lists were handed to the activity invoice as a whole.
						// Clearing them keeps the next activity group from billing them again.
						customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setIssueHistories(null);
						customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setRepairLines(null);
						customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setEmblemHistories(null);
						customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setRestockingLines(null);
						customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setPrintLabelLines(null);
					}
					
					if(generatedInvoice != null)
					{
						generatedInvoices.add(generatedInvoice);
					}
					if (!splitPerActiv)
					{
						// Finance charges are cleared after each cost center pass, so only the
						// first invoice that takes them marks them as processed.
						customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setFinanceCharges(null);
					}
				}
			} while (activityGroupIt != null && activityGroupIt.hasNext());
		}
		
		// When the minimum is not applied per split group, one minimum-amount line is computed
		// across all invoices generated for the cost centers. Line type 17 must be defined and the
		// invoice type must be 1.
		if (!splitPerActiv && !invoiceHeader.getCustomer().isMinInvoicePerSplitGroup() && param.isCreateMinInvAmountLines()  && param.getInvoiceType() == 1 && customerInvoiceGenerator.isInvoiceLineTypeDefined(17))
		{
			customerInvoiceGenerator.write_debugMessage(1,"Create MIN INVOICE AMOUNT Invoice Line For All CostCenters");

			InvoiceLineMinimum invMin = Main.getBean(InvoiceLineMinimum.class);
			customerInvoiceGenerator.getInvoiceEntities().setUpdate(true);
			invMin.createMINInvoiceLinePerOneCostCenter(customerInvoiceGenerator, generatedInvoices, param.isDirect(), invoiceHeader, invoiceHeader.getCostCenter());

		}
		
		return generatedInvoices;
	}

	/**
	 * Lines with no customer reference stay on a main invoice, and each distinct reference gets
	 * its own invoice. For example, references A, A, none and B give a main invoice with 1 line,
	 * an A invoice with 2 lines and a B invoice with 1 line.
	 */
	private ArrayList<InvoiceHeader> splitInvoicesPerCustomerReference(
			AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceParametersForCustomerDTO param,
			InvoiceHeader invoiceHeader, boolean doNotProcessInArrearPeriod, ArrayList<InvoiceHeader> generatedInvoices) throws ServerArchipelException {

		// Null references become "" first, so the equals calls below never see null and these
		// lines stay on the main invoice.
		invoiceHeader.getInvoiceLines().stream().filter(il -> ((InvoiceLine) il).getPnReference() == null)
				.forEach(il -> ((InvoiceLine) il).setPnReference(""));

		// The grouping runs before removeIf because it needs the referenced lines that are about
		// to leave the main header.
		Map<String, List<InvoiceLine>> map = (Map) invoiceHeader.getInvoiceLines().stream()
				.filter(il -> !((InvoiceLine) il).getPnReference().equals(""))
				.collect(Collectors.groupingBy(il -> ((InvoiceLine) il).getPnReference()));

		invoiceHeader.getInvoiceLines().removeIf(il -> !((InvoiceLine) il).getPnReference().equals(""));

		// The main invoice gets split code "0", which sets it apart from the per-reference
		// invoices that carry their reference as the code.
		invoiceHeader.setSplitUpCode("0");
		invoiceHeader.setSplitUpDesc(res.getString("splitByCustomerReference"));

		InvoiceHeader generatedInvoice = createInvoiceNoSplit(customerInvoiceGenerator, param, invoiceHeader, doNotProcessInArrearPeriod);
		if (generatedInvoice != null) {
			generatedInvoices.add(generatedInvoice);
		}
		
		// The flag is set only after the main invoice has been saved. The main invoice therefore
		// keeps its fixed-amount special charges, and only the per-reference invoices go through
		// removeSpecialChargesForSplitByReference.
		param.setExcludeSPforSplitByReference(true);
		for (Map.Entry<String, List<InvoiceLine>> entry : map.entrySet()) {
			String pnReference = entry.getKey();
			List<InvoiceLine> ilList = entry.getValue();

			// The copy is taken after the main invoice is saved, so it inherits the header state
			// at that point. Its own lines replace the copied ones.
			InvoiceHeader splittedIH = (InvoiceHeader) invoiceHeader.makeCopy();
			splittedIH.setInvoiceNumber(-999);
			splittedIH.setSplitUpCode(pnReference);
			splittedIH.setSplitUpDesc(res.getString("splitByCustomerReference"));
			splittedIH.setInvoiceLines((ArrayList<InvoiceLine>) ilList);

			splittedIH = createInvoiceSplitByCustRef(customerInvoiceGenerator, param, splittedIH,
					doNotProcessInArrearPeriod);
			if (splittedIH != null) {
				generatedInvoices.add(splittedIH);
			}
		}

		// Here a single minimum-amount line is worked out across all reference invoices. It needs
		// invoice type 1 and line type 17.
		if (!generatedInvoices.isEmpty() && invoiceHeader.getSplitLevel() == 5
				&& !invoiceHeader.getCustomer().isMinInvoicePerSplitGroup() && param.isCreateMinInvAmountLines()
				&& param.getInvoiceType() == 1
				&& customerInvoiceGenerator.isInvoiceLineTypeDefined(17)) {
			customerInvoiceGenerator.write_debugMessage(1,
					"Create MIN INVOICE AMOUNT Invoice Line For All Customer References");

			InvoiceLineMinimum invMin = Main.getBean(InvoiceLineMinimum.class);
			customerInvoiceGenerator.getInvoiceEntities().setUpdate(true);
			invMin.createMINInvoiceLinePerCustomerReference(customerInvoiceGenerator, generatedInvoices,
					invoiceHeader.getCostCenter());
		}
		return generatedInvoices;
	}

	/**
	 * Saves the header unsplit using the default parameters built from the customer parameters.
	 */
	public InvoiceHeader createInvoiceNoSplit(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceParametersForCustomerDTO param,
			InvoiceHeader invoiceHeader, boolean doNotProcessInArrearPeriod) throws ServerArchipelException {

		ParametersCreateInvoice createInvParam = Main.getBean(ParametersCreateInvoice.class);
		createInvParam.setDefaultParameters(customerInvoiceGenerator, param);

		InvoiceHeader generatedInvoice = saveInvoiceHeaderAndLines(customerInvoiceGenerator, createInvParam, invoiceHeader, doNotProcessInArrearPeriod);
		return generatedInvoice;
	}

	/**
	 * Same as createInvoiceNoSplit. It is kept as a separate entry point for the per-reference
	 * invoices.
	 */
	public InvoiceHeader createInvoiceSplitByCustRef(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceParametersForCustomerDTO param,
			InvoiceHeader invoiceHeader, boolean doNotProcessInArrearPeriod) throws ServerArchipelException {

		ParametersCreateInvoice createInvParam = Main.getBean(ParametersCreateInvoice.class);
		createInvParam.setDefaultParameters(customerInvoiceGenerator, param);

		InvoiceHeader generatedInvoice = saveInvoiceHeaderAndLines(customerInvoiceGenerator, createInvParam, invoiceHeader, doNotProcessInArrearPeriod);
		return generatedInvoice;
	}


	/**
	 * Applies only when a next period start date is set and the rent period is 1. A negative
	 * subtype-8 product line is always dropped. A positive subtype-8 line is dropped with it only
	 * if it has the same product and size, a different finishing method and the exact opposite
	 * quantity. For example, -5 against +5 drops both, while -5 against +3 drops only the -5 line.
	 */
	private void removeInvoiceLines(InvoiceHeader invoiceHeader) {

		if (invoiceHeader.getNextPeriodStartDate() != null && invoiceHeader.getCustomer().getRentPeriod() == 1)
		{

			if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() > 0)
			{
				Iterator lines = invoiceHeader.getInvoiceLines().iterator();
				while (lines.hasNext())
				{
					InvoiceLine o1 = (InvoiceLine) lines.next();
					if (o1 instanceof InvoiceLineProduct && o1.getInvoiceLineSubType() == 8L && o1.getBilledQty() < 0 )
					{							
						Iterator lines2 = invoiceHeader.getInvoiceLines().iterator();
						while (lines2.hasNext())
						{
							InvoiceLine o2 = (InvoiceLine) lines2.next();

							// Only the first positive line with the same product and size but a
							// different finishing method is checked, because of the break below. A
							// later line with an equal quantity is never paired.
							if (o2 instanceof InvoiceLineProduct && o2.getInvoiceLineSubType() == 8L
							&& o2.getBilledQty() > 0)
							{
								InvoiceLineProduct il1 = (InvoiceLineProduct) o1;
								InvoiceLineProduct il2 = (InvoiceLineProduct) o2;

								// A null product on either line skips the pair. Size and finishing
								// method are assumed to be present.
								if (il1.getProduct() != null && il2.getProduct() != null && il1.getProduct().getID() == il2.getProduct().getID() 
								&& il1.getSizeDefinition().getID() == il2.getSizeDefinition().getID()
								&& il1.getFinishingMethod().getID() != il2.getFinishingMethod().getID())
								{

									if (ABSUtil.compareDoubles((il1.getBilledQty()*-1), il2.getBilledQty()) == 0)
									{
										il2.setDbFlag('D');
									}
									break;

								}


							}
						}
						// Lines are only flagged inside the nested iterators and removed in the
						// second pass. Removing here would break the outer iterator.
						o1.setDbFlag('D');
					}
				}
			}


			if (invoiceHeader.getInvoiceLines() != null)
			{
				Iterator lines = invoiceHeader.getInvoiceLines().iterator();
				while (lines.hasNext())
				{
					InvoiceLine o1 = (InvoiceLine) lines.next();
					if ('D' == o1.getDbFlag())
					{
						lines.remove();
					}
				}
			}
		}
	}


	/**
	 * Sets the split share on the product line copy and adds it to the split header when the
	 * activity rules allow. Returns true once the line has been added.
	 */
	private boolean processInvoiceLineProduct(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, boolean splitPerActiv, boolean isInvoicePerActivity, boolean isSplitPerCostCenterGroup,
			ArrayList activityGroup, boolean isIncludeNotActivityRelated, InvoiceHeader ccIH, CostCenterInvoiceLine cci, boolean isAlreadyAdded,
			double billedQty, double deliveredQty, double amount, InvoiceLine ccIL, InvoiceLine invoiceLine) {

		boolean isSoil = ccIL.getInvoiceLineType().getType() == 3 || ccIL.getInvoiceLineType().getType() == 4; 
		boolean isResVal = ccIL.getInvoiceLineType().getType() == 10;
		boolean isEmblemRent = ccIL.getInvoiceLineType().getType() == 19;
		boolean isRepair = ccIL.getInvoiceLineType().getType() == 6;

		ArrayList repairLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getRepairLines();
		InvoiceLineProduct ilp = (InvoiceLineProduct)ccIL;

		if (!splitPerActiv)
		{
			// The caller only gets here without an activity split when cci is set, or when
			// splitting per group. Amounts are rounded to the currency's invoice decimals.
			ilp.setBilledQty(isSplitPerCostCenterGroup ? billedQty : cci.getQuantity());
			ilp.setDeliveredQty(isSplitPerCostCenterGroup ? deliveredQty : cci.getDeliveredQuantity());
			ilp.setAmount(ABSUtil.round(isSplitPerCostCenterGroup ? amount : cci.getAmount(), ccIH.getCurrency().getInvoiceAmountDecimals()));
		}

		((InvoiceLineProduct)invoiceLine).setSetNewInvoiceLineProduct(ilp);	


		if (isInvoicePerActivity)
		{
			// Soil lines (types 3 and 4) are matched by the activity of their weighing category,
			// and other products by the activity of their product group. A missing activity
			// matches any group; see findValueInArray.
			if ((!isSoil &&	ilp.getProductGroup() !=null && findValueInArray(ilp.getProductGroup().getActivity(), activityGroup)) || 
					(isSoil && ilp.getWeighingCategory() != null &&
					findValueInArray(ilp.getWeighingCategory().getActivity(), activityGroup)))
			{
				if (ccIH.getInvoiceLines() == null)
				{
					ccIH.setInvoiceLines(new ArrayList<>());
				}
				ccIH.getInvoiceLines().add(ccIL);
				isAlreadyAdded = true;

				processWeighingTickets(splitPerActiv, isSoil, ilp);

			}

			// Emblem rent and repair lines are added without an activity check. They only need no
			// next period, or a group that includes not-activity-related charges.
			if ((isEmblemRent || isRepair) && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{	
				if (ccIH.getInvoiceLines() == null)
				{
					ccIH.setInvoiceLines(new ArrayList<>());
				}
				ccIH.getInvoiceLines().add(ccIL);
				ccRepairLines = repairLines;
			}
		}

		else 
		{	
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}

			// A residual value line (type 10) is added once per header. A line with the same code,
			// quantity and amount is treated as already present.
			if (!isResVal || splitPerActiv)
			{
				ccIH.getInvoiceLines().add(ccIL);
			}

			else if (!residualValueLineAlreadyExists (ccIL, ccIH.getInvoiceLines()) || splitPerActiv)
			{
				ccIH.getInvoiceLines().add(ccIL);
			}
			isAlreadyAdded = true;
		}

		return isAlreadyAdded;
	}

	/**
	 * When splitting per activity, the processed soil tickets are handed to processWeighingTickets,
	 * which splits them by weighing category, and all clean tickets go to the current invoice.
	 */
	private void buildArraysInvoicePerActivity(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, boolean isIncludeNotActivityRelated) 
	{
		ArrayList<WeighingTicket> soilTickets = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedSoilTickets();																
		ArrayList<WeighingTicket> cleanTickets = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedCleanTickets();

		if (soilTickets != null || cleanTickets != null)
		{	
			weighingTickets = new ArrayList<WeighingTicket>();	
			
			if (soilTickets != null)
			{
				weighingTickets.addAll(soilTickets);
			}
			
			if (cleanTickets != null)
			{	
				ccCleanTickets .addAll(cleanTickets);				
			}
		}
	}

	/**
	 * For a group split, objectID is the group ID and the cost center is checked through the
	 * customer's cost center list. Otherwise it must equal the cost center ID. A null cost center
	 * never matches.
	 */
	public boolean checkCostCenter (ArrayList<CostCenter> costCenters, CostCenter costCenter, long objectID, boolean isSplitCostCenterGroup)
	{
		if (isSplitCostCenterGroup)
		{
			return costCenterBelongsToGroup(costCenters, costCenter, objectID);
		}
		else
		{
			return costCenter != null ? costCenter.getID() == objectID : false;
		}
	}

	/**
	 * A cost center missing from the list does not belong to any group. The group of the first
	 * entry with the same ID decides.
	 */
	public boolean costCenterBelongsToGroup (ArrayList<CostCenter> costCenters, CostCenter costCenter, long costCenterGroupID)
	{
		if (costCenter != null && costCenters != null)
		{
			for (CostCenter cc : costCenters)
			{
				if (costCenter.getID() == cc.getID())
				{
					return (cc.getCostCenterGroup().getID() == costCenterGroupID);
				}
			}		
		}

		return false;
	}

	/**
	 * Moves every processed entry that belongs to this split object out of the shared collections
	 * and into the per-invoice buffers. An entry with no cost center of its own falls back to the
	 * default cost center.
	 */
	private void buildArrays(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, int invoiceType, ArrayList<CostCenter> costCenters, CostCenter defaultCostCenter, boolean isIncludeNotActivityRelated,
			PersistentObject object, boolean isSplitPerCostCenterGroup, InvoiceHeader ccIH, ProcessCustomerSplitCollection pc) throws ServerArchipelException {

		ArrayList<UniqueItemLoss> uiLossCredit = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getUiLossCredit();
		ArrayList<UniqueItemLoss> uiLossForPool = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getUiLossForPool();
		ArrayList processedWINVCredits =	customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedWICredits();
		ArrayList onSiteInventory =	customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getOnSiteInventoryAdjustment();
		ArrayList<EmblemHistory> emblemHistories = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getEmblemHistories();
		ArrayList<SQLease> sqLeaseItemsLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getSqLeaseItemsLines();
		ArrayList printLabelLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getPrintLabelLines();
		ArrayList deliveryNotes = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedDeliveryNotes();
		ArrayList issueLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getIssueHistories();
		ArrayList salesHistoryLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getSalesHistoryLines();
		ArrayList repairLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getRepairLines();
		ArrayList restockingLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getRestockingLines();
		ArrayList outOfCircLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getOutOfCircLines();
		ArrayList miscLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getMiscLines();

		ArrayList overuseHistory = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedOveruseHistory();
		boolean databasecodeURM	= customerInvoiceGenerator.getSettingOrModule().isDatabasecodeURM();
		
		// Notes, labels, misc, sales, repair, issue, emblem and lease entries are only split off
		// when this invoice will be created. Otherwise they stay in the shared lists for a later
		// cost center.
		if ((ccIH.getInvoiceLines() != null && ccIH.getInvoiceLines().size() != 0) || databasecodeURM || ccIH.getCustomer().isMinInvoicePerSplitGroup())
		{
			pc.setCcDN(new ArrayList());
			if (deliveryNotes != null)
			{
				Iterator it1 = deliveryNotes.iterator();
				while (it1.hasNext())
				{
					PackingNote pn = (PackingNote) it1.next();			
					// The distribution point is loaded first so its cost center is available for
					// the check below.
					pdDistributionPoint.load(pn.getDistributionPoint());
					if (checkCostCenter(costCenters, pn.getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcDN().add(pn);						
					}
				}
			}	
			

			pc.setCcprintQueue(new ArrayList());
			if (printLabelLines != null)
			{
				Iterator it1 = printLabelLines.iterator();
				while (it1.hasNext())
				{
					PrintQueue printQueue = (PrintQueue) it1.next();
					CostCenter cc = null;
					if (printQueue.getWearerEmployment() != null)
					{	
						cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();
					}
					else
					{
						cc = defaultCostCenter;
					}

					if (checkCostCenter(costCenters, cc, object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcprintQueue().add(printQueue);
					}
				}
			}

			ccMiscellaneousChargeLines = new ArrayList();
			if (miscLines != null && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				Iterator it1 = miscLines.iterator();
				while (it1.hasNext())
				{

					MiscellaneousCharge msc = (MiscellaneousCharge) it1.next();
					CostCenter cc = null;
					if (msc.getCostCenter() != null)
					{
						cc = msc.getCostCenter();
					}
					else
					{
						cc = defaultCostCenter;
					}

					if (checkCostCenter(costCenters, cc, object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						ccMiscellaneousChargeLines.add(msc);
					}
				}
			}

			pc.setCcSHL(new ArrayList());
			if (salesHistoryLines != null && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				
				Iterator it1 = salesHistoryLines.iterator();
				while (it1.hasNext())
				{
					GarmentSalesHistory shl = (GarmentSalesHistory) it1.next();
					if (checkCostCenter(costCenters, shl.getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcSHL().add(shl);
					}
				}
			}

			pc.setCcRL(new ArrayList());
			if (repairLines != null  && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				Iterator it1 = repairLines.iterator();
				while (it1.hasNext())
				{
					RepairHistory shl = (RepairHistory) it1.next();
					if (checkCostCenter(costCenters, shl.getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcRL().add(shl);
					}
				}
			}

			pc.setCcOL(new ArrayList());
			if (outOfCircLines != null && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				Iterator it1 = outOfCircLines.iterator();
				while (it1.hasNext())
				{
					OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
					if (checkCostCenter(costCenters, shl.getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcOL().add(shl);
					}
				}
			}

			pc.setCcRSL(new ArrayList());
			if (restockingLines != null && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				Iterator it1 = restockingLines.iterator();
				while (it1.hasNext())
				{
					OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
					if (checkCostCenter(costCenters, shl.getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcRSL().add(shl);
					}
				}
			}

			pc.setCcIL(new ArrayList());
			if (issueLines != null)
			{
				Iterator it1 = issueLines.iterator();
				// The condition does not change during the loop. When it is false, nothing is
				// taken and the list is left whole.
				while (it1.hasNext()  && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
				{
					IssueHistory  shl = (IssueHistory) it1.next();
					if (checkCostCenter(costCenters, shl.getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcIL().add(shl);
					}
				}
			}

			pc.setCcEL(new ArrayList());
			if (emblemHistories != null)
			{
				Iterator it1 = emblemHistories.iterator();
				while (it1.hasNext()  && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
				{
					EmblemHistory  shl = (EmblemHistory) it1.next();
					if (checkCostCenter(costCenters, shl.getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcEL().add(shl);
					}
				}
			}

			pc.setCcLEASE(new ArrayList());
			if (sqLeaseItemsLines != null)
			{
				Iterator it1 = sqLeaseItemsLines.iterator();
				while (it1.hasNext()  && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
				{
					SQLease  sql = (SQLease) it1.next();
					DistributionPoint dip = sql.getDistributionPoint();

					if (dip == null)
					{
						dip = sql.getWearerEmployment().getDistributionPoint();
					}

					if (checkCostCenter(costCenters, dip.getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						pc.getCcLEASE().add(sql);
					}
				}
			}
		}


		// Wearer inventory credits, on-site adjustments, losses and overuse are split off even
		// when no invoice will be created for this object.
		pc.setCcWinvCredits(new ArrayList());
		if (processedWINVCredits != null) 
		{
			Iterator it1 = processedWINVCredits.iterator();
			while (it1.hasNext()  && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				WearerInventoryCredit wic = (WearerInventoryCredit) it1.next();
				if (checkCostCenter(costCenters, wic.getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
				{
					it1.remove();
					pc.getCcWinvCredits().add(wic);
				}
			}
		}

		pc.setCcsoil(new ArrayList());
		if (onSiteInventory != null && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
		{
			Iterator it1 = onSiteInventory.iterator();
			while (it1.hasNext())
			{
				OnSiteInventoryAdjustment onSite = (OnSiteInventoryAdjustment) it1.next();
				if (checkCostCenter(costCenters, onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
				{
					it1.remove();
					pc.getCcsoil().add(onSite);
				}
			}
		}

		pc.setCcLOSSPOOL(new ArrayList());
		// Losses have no activity of their own, so they go to an invoice only when it includes
		// not-activity-related charges, whatever the period.
		if (uiLossForPool != null && isIncludeNotActivityRelated)
		{
			Iterator it1 = uiLossForPool.iterator();
			while (it1.hasNext())
			{
				UniqueItemLoss uil = (UniqueItemLoss) it1.next();
				// Only the cost center ID is known here, so a cost center built from that ID is
				// enough for checkCostCenter.
				if (checkCostCenter(costCenters, new CostCenter(uil.getCostCenterID()), object.getID(), isSplitPerCostCenterGroup))
				{
					it1.remove();
					pc.getCcLOSSPOOL().add(uil);
				}
			}
		}
		pc.setCcLOSSCREDIT(new ArrayList());
		if (uiLossCredit != null && isIncludeNotActivityRelated)
		{
			Iterator it1 = uiLossCredit.iterator();
			while (it1.hasNext())
			{
				UniqueItemLoss uil = (UniqueItemLoss) it1.next();
				if (checkCostCenter(costCenters, new CostCenter(uil.getCostCenterID()), object.getID(), isSplitPerCostCenterGroup))
				{	
					it1.remove();
					pc.getCcLOSSCREDIT().add(uil);
				}						
			}
		}

		pc.setCcOveruseHistory(new ArrayList());
		if (overuseHistory != null)
		{
			Iterator it1 = overuseHistory.iterator();
			while (it1.hasNext()  && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				OveruseHistory ouh = (OveruseHistory) it1.next();
				if (checkCostCenter(costCenters, ouh.getPLPD().getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
				{
					it1.remove();
					pc.getCcOveruseHistory().add(ouh);
				}
			}
		}
	}

	/**
	 * Returns the first cost center share of the line that has this cost center's ID, or null when
	 * there is none.
	 */
	private CostCenterInvoiceLine getCostCenterInvoiceLine(
			ArrayList costCenterInvoices, CostCenter costCenter) {
		Iterator it = costCenterInvoices.iterator();
		while (it.hasNext())
		{
			CostCenterInvoiceLine cci = (CostCenterInvoiceLine) it.next();
			if (cci.getCostCenter().getID() == costCenter.getID())
			{
				return cci;
			}
		}
		return null;
	}

	/**
	 * Builds a per-invoice copy of each weighing ticket that holds only the lines of this
	 * product's weighing category. The matched lines are removed from the source ticket, so
	 * another activity invoice cannot take them again.
	 */
	private void processWeighingTickets(boolean splitPerActiv, boolean isSoil , InvoiceLineProduct ilp) {
		if (splitPerActiv && isSoil && weighingTickets != null)
		{
			Iterator itWT = weighingTickets.iterator();
			while (itWT.hasNext())
			{
				WeighingTicket wt = (WeighingTicket) itWT.next();
				WeighingTicket wtPerInvoice = new WeighingTicket();
				wtPerInvoice.setID(wt.getID());
				Iterator itWTLines = wt.getWeighingTicketLines().iterator();
				while (itWTLines.hasNext())
				{
					WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
					if (wtLine.getWeighingCategory().getID() == ilp.getWeighingCategory().getID())
					{
						if (wtPerInvoice.getWeighingTicketLines() == null)
						{
							wtPerInvoice.setWeighingTicketLines(new ArrayList<WeighingTicketLine>());
						}
						if (wtPerInvoice.getWeighingTicketLinesIds() == null)
						{
							wtPerInvoice.setWeighingTicketLinesIds(new ArrayList<Long>());											
						}
						
						if(ticketsPerInvoice == null)
						{
							ticketsPerInvoice = new ArrayList();
						}
						wtPerInvoice.getWeighingTicketLines().add(wtLine);
						wtPerInvoice.getWeighingTicketLinesIds().add(wtLine.getID());
						itWTLines.remove();
					}
				}
				wtPerInvoice.setTicketNumber(wt.getTicketNumber());
				wtPerInvoice.setWeighingDate(wt.getWeighingDate());
				wtPerInvoice.setDeliveryDate(wt.getDeliveryDate());

				// A ticket with no matching lines is not added. ticketsPerInvoice is only created
				// once a line has matched, so it stays null when nothing matched.
				if (wtPerInvoice.getWeighingTicketLines() != null && wtPerInvoice.getWeighingTicketLines().size() > 0)
				{
					ticketsPerInvoice.add(wtPerInvoice);
				}
			}
		}
	}
			
	/**
	 * Activity lines with no cost center belong to every cost center. Returns null, not an empty
	 * list, when nothing matches.
	 */
	private ArrayList<InvoiceLineActivity> getInvoiceLineActivityCostCenter (ArrayList<InvoiceLineActivity> invoiceLineActivity, CostCenter costCenter)
	{
		if (invoiceLineActivity == null)
		{
			return null;
		}
		Iterator it = invoiceLineActivity.iterator();
		
		ArrayList<InvoiceLineActivity> invoiceLineActivityPerCC = null;
		while (it.hasNext())
		{
			InvoiceLineActivity cci = (InvoiceLineActivity) it.next();
			
			if (cci.getCostCenter() == null || cci.getCostCenter().getID() == costCenter.getID())
			{			
				if (invoiceLineActivityPerCC == null)
				{
					invoiceLineActivityPerCC = new ArrayList<InvoiceLineActivity>();
				}
				invoiceLineActivityPerCC.add(cci);
			}
		}
		return invoiceLineActivityPerCC;
	}
	
	/**
	 * Keeps the shares whose cost center belongs to the group. This can be empty, and then the
	 * caller skips the line.
	 */
	private ArrayList<CostCenterInvoiceLine> getCostCenterGroupInvoiceLines(
			ArrayList<CostCenterInvoiceLine> costCenterInvoices, CostCenterGroup costCenterGroup, ArrayList<CostCenter> costCenters) {
		
		ArrayList result = new ArrayList();
		for (CostCenterInvoiceLine cci : costCenterInvoices)
		{
			if (costCenterBelongsToGroup(costCenters, cci.getCostCenter(), costCenterGroup.getID()))
			{
				result.add(cci);
			}					
		}
		return result;
	}

	private ArrayList<InvoiceLineActivity> getInvoiceLineActivityCostCenterGroup(
			ArrayList<InvoiceLineActivity> invoiceLineActivity, CostCenterGroup costCenterGroup, ArrayList<CostCenter> costCenters) {
		
		if (invoiceLineActivity == null)
		{
			return null;
		}
			

		ArrayList result = new ArrayList();
		for (InvoiceLineActivity cci : invoiceLineActivity)
		{
			if (costCenterBelongsToGroup(costCenters, cci.getCostCenter(), costCenterGroup.getID()))
			{
				result.add(cci);
			}					
		}

		return result;
	}

	/**
	 * Two residual value lines count as duplicates when code, billed quantity and amount are
	 * equal. The doubles are compared exactly.
	 */
	private boolean residualValueLineAlreadyExists(InvoiceLine ccIL,
			ArrayList lines) {

		if (lines != null && lines.size() != 0 && ccIL != null)
		{
			Iterator it = lines.iterator();
			while (it.hasNext())
			{
				InvoiceLine il = (InvoiceLine) it.next();
				if (il.getCode().equals(ccIL.getCode()) && il.getBilledQty() == ccIL.getBilledQty()
						&& il.getAmount() == ccIL.getAmount())
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private ArrayList getCostCenterReportLines(
			ArrayList costCenterReportLines, CostCenter costCenter) {
		ArrayList result = new ArrayList();
		Iterator it = costCenterReportLines.iterator();
		while (it.hasNext())
		{
			CostCenterReport ccr = (CostCenterReport) it.next();
			if (ccr.getCostCenter().getID() == costCenter.getID())
			{
				result.add(ccr);
			}
		}
		return result;
	}

	private ArrayList<CostCenterReport> getCostCenterGroupReportLines(
			ArrayList<CostCenterReport> costCenterReportLines, CostCenterGroup costCenterGroup, ArrayList<CostCenter> costCenters) {
		
		ArrayList result = new ArrayList();
		for (CostCenterReport ccr : costCenterReportLines)
		{
			if (costCenterBelongsToGroup(costCenters, ccr.getCostCenter(), costCenterGroup.getID()))
			{
				result.add(ccr);
			}
		}
		return result;
	}

	/**
	 * A missing activity, or a null or empty group list, counts as a match, so such lines are
	 * never dropped by the activity filter.
	 */
	private boolean findValueInArray(Activity  activity, ArrayList activityGroups) {
		if (activity != null && activityGroups != null && activityGroups.size() != 0)
		{
			Iterator it = activityGroups.iterator();
			while (it.hasNext())
			{
				long activityID = ((CustomerActivities)it.next()).getActivity().getID();
				if (activity.getID() == activityID )
				{
					return true;
				}
			}
			return false;
		}		
		return true;
	}

	/**
	 * Rebuilds the soil and clean ticket buffers from the full processed lists whenever this line
	 * went onto the split header. Only ticket lines whose department belongs to this split object
	 * are kept. Copies are used, so the shared tickets keep all their lines.
	 */
	private void buildCleanSoilTickets(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ArrayList costCenters, PersistentObject object, InvoiceHeader ccIH, InvoiceLine ccIL, boolean isSplitPerCostCenterGroup) 
	{
		ArrayList soilTickets = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedSoilTickets();																
		ArrayList cleanTickets = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedCleanTickets();

		if (soilTickets != null  && ccIH.getInvoiceLines().contains(ccIL))
		{
			Iterator it1 = soilTickets.iterator();

			ccSoilTickets = new ArrayList<WeighingTicket>();

			while (it1.hasNext())
			{
				WeighingTicket wt = (WeighingTicket) it1.next();
				WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
				ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
				ArrayList<WeighingTicketLine> ccwtls = new ArrayList<WeighingTicketLine>();
				for (WeighingTicketLine wtl : wtls)
				{
					if (checkCostCenter(costCenters, wtl.getDepartment().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						ccwtls.add(wtl);
					}
				}
				if (!ccwtls.isEmpty())
				{
					ccwt.setWeighingTicketLines(ccwtls);
					ccSoilTickets .add(ccwt);
				}
			}
		}

		if (cleanTickets != null && ccIH.getInvoiceLines().contains(ccIL))
		{
			Iterator it1 = cleanTickets.iterator();

			ccCleanTickets = new ArrayList<WeighingTicket>();

			while (it1.hasNext())
			{
				WeighingTicket wt = (WeighingTicket) it1.next();
				WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
				ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
				ArrayList<WeighingTicketLine> ccwtls = new ArrayList<WeighingTicketLine>();
				for (WeighingTicketLine wtl : wtls)
				{
					if (checkCostCenter(costCenters, wtl.getDepartment().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						ccwtls.add(wtl);
					}
				}
				if (!ccwtls.isEmpty())
				{
					ccwt.setWeighingTicketLines(ccwtls);
					ccCleanTickets.add(ccwt);
				}
			}
		}
	}

	/**
	 * Resets every per-invoice buffer. It runs at the start of each split pass. Loss lists and
	 * tickets go back to null, the others to empty lists.
	 */
	public void initializeArrays() 
	{
		ccCDNLines = new ArrayList();
		ccCDNotes = new ArrayList();

		ccMiscellaneousChargeLines = new ArrayList();
		ccCdpInvLines = new ArrayList();
		ccPrintResidentialLabelLines = new ArrayList();
		ccClientDelNoteSpCharges = new ArrayList();
		ccSoilTickets =	new ArrayList<WeighingTicket>();
		ccCleanTickets = new ArrayList<WeighingTicket>();
		ticketsPerInvoice = null;
		weighingTickets	= null;
		ccOutOfCircLines = new ArrayList();
		ccIssueLines = new ArrayList();
		ccEmblemHistories = new ArrayList();
		ccRestockingLines = new ArrayList();
		ccPrintLabelLines = new ArrayList();
		ccRepairLines = new ArrayList();
		ccMiscLines = new ArrayList();
		ccLOSSPOOL = null;
		ccLOSSCREDIT = null;
		ccOveruseHistory = new ArrayList();
	}

	/**
	 * Decides whether a non-product line copy goes onto the split header. When splitting per
	 * activity, it also hands whole shared lists to the activity invoice by line type and subtype.
	 */
	private void processInvoiceLineVarious(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceLine ccIL, InvoiceHeader ccIH, 
			boolean splitPerActiv, boolean isIncludeNotActivityRelated, boolean hasSERVICECOSTS, boolean isAlreadyAdded,
			double billedQty, double amount) 
	{	
		
		ArrayList repairLines =	customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getRepairLines();
		ArrayList printLabelLines =	customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getPrintLabelLines();
		ArrayList restockingLines =	customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getRestockingLines();
		ArrayList emblemHistories =	customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getEmblemHistories();
		ArrayList<IssueHistory> issueLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getIssueHistories();

		boolean isMiscellaneousCharge = ccIL.getInvoiceLineType().getType() == 15;
		
		boolean isEmblem = ccIL.getInvoiceLineType().getType() == 12;
		boolean isRepair = ccIL.getInvoiceLineType().getType() == 6;
		boolean isInvoiceLineTypeToBeAdded =	
			ccIL.getInvoiceLineType().getType() == 23 
			|| ccIL.getInvoiceLineType().getType() == 11 
			|| ccIL.getInvoiceLineType().getType() == 20 
			|| ccIL.getInvoiceLineType().getType() == 21 
			|| ccIL.getInvoiceLineType().getType() == 16;	

		// Line types 23, 11, 20, 21 and 16 take the summed quantity as over-amount and the rounded
		// amount. This happens only when not-activity-related charges are included.
		if (isIncludeNotActivityRelated && isInvoiceLineTypeToBeAdded && !isAlreadyAdded)
		{
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}
			ccIH.getInvoiceLines().add(ccIL);
			isAlreadyAdded = true;

			InvoiceLineVarious ilv = (InvoiceLineVarious)ccIL;
			ilv.setOverAmount(billedQty);
			ilv.setAmount(ABSUtil.round(amount,ccIH.getCurrency().getInvoiceAmountDecimals()));
		}


		// Without an activity split, emblem (12), repair (6) and misc (15) lines are kept when
		// there is no next period, even if not-activity-related charges are excluded.
		if ((isIncludeNotActivityRelated || (isEmblem||isRepair||isMiscellaneousCharge) && ccIH.getNextPeriodStartDate() == null) && !splitPerActiv && !isAlreadyAdded) 
		{
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}
			ccIH.getInvoiceLines().add(ccIL);
			isAlreadyAdded = true;

			InvoiceLineVarious ilv = (InvoiceLineVarious)ccIL;
			// The billed quantity is replaced only for emblem lines. The other types keep the
			// quantity from the copied line.
			if (ilv.getInvoiceLineType().getType() == 12)
			{
				ilv.setBilledQty(billedQty);
			}
			ilv.setOverAmount(billedQty);
			ilv.setAmount(ABSUtil.round(amount,ccIH.getCurrency().getInvoiceAmountDecimals()));
		}

		if (splitPerActiv && isEmblem  && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
		{
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}

			ccIH.getInvoiceLines().add(ccIL);

			// The subtype decides which shared list moves to the activity invoice: 9 for issues,
			// 10 for emblems, 12 for restocking and 11 for print labels.
			if (ccIL.getInvoiceLineSubType() == 9L)
			{
				ccIssueLines = issueLines;
			}
			if (ccIL.getInvoiceLineSubType() == 10L)
			{
				ccEmblemHistories = emblemHistories;
			}
			if (ccIL.getInvoiceLineSubType() == 12L)
			{
				ccRestockingLines = restockingLines;
			}
			if (ccIL.getInvoiceLineSubType() == 11L)
			{
				ccPrintLabelLines = printLabelLines;
			}
		}

		// Service cost lines (type 28) need the SERVICECOSTS module.
		if (hasSERVICECOSTS && ccIL.getInvoiceLineType().getType() == 28 && (!isAlreadyAdded || splitPerActiv))
		{
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}
			ccIH.getInvoiceLines().add(ccIL);
		}

		if (ccIL.getInvoiceLineType().getType() == 11 && (!isAlreadyAdded || splitPerActiv))
		{
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}
			ccIH.getInvoiceLines().add(ccIL);
		}

		if (splitPerActiv && isRepair && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
		{
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}
			ccIH.getInvoiceLines().add(ccIL);
			ccRepairLines = repairLines;
		}
	}

	/**
	 * Null means there is no activity split, so everything is included. An empty group includes
	 * nothing. Otherwise one group with the flag set is enough.
	 */
	private boolean verifyIncludeNotActivityRelated (AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ArrayList activityGroups)
	{
		if (activityGroups == null)
		{
			return true;
		}

		if (activityGroups.size() <= 0)
		{
			return false;
		}

		Iterator it = activityGroups.iterator();
		while (it.hasNext())
		{
			CustomerActivities cua = (CustomerActivities) it.next();
			if (cua.isIncludeNotActivityRelCharges())
			{
				customerInvoiceGenerator.write_processLOG("Activity code : " + cua.getActivity().getCode() + " has includeNotActivityRelCharges = Y");
				return true;
			}					
		}
		return false;
	}

	/**
	 * Attaches the source records of a line copy to the per-invoice buffers. Records are matched
	 * to the line by the temporary dummy ID and repointed to the copy, so saving the invoice links
	 * them to the split line.
	 */
	private void processInvoiceLines(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader ccIH, boolean isAlreadyAdded,
			boolean isIncludeNotActivityRelated, InvoiceLine ccIL, boolean splitPerActiv, ArrayList costCenters, PersistentObject object, boolean isSplitPerCostCenterGroup) 
	{
		boolean isResVal = ccIL.getInvoiceLineType().getType() == 10;
		boolean isMiscellaneousCharge = ccIL.getInvoiceLineType().getType() == 15;
		boolean isResidentialLabel = ccIL.getInvoiceLineType().getType() == 27;
		boolean isInvoiceLineTypeToBeAdded = ccIL.getInvoiceLineType().getType() == 11;

		ArrayList outOfCircLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getOutOfCircLines();
		ArrayList miscLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getMiscLines();
		ArrayList<ClientDeliveryNoteLine> processedCDNLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedCDNLines();
		ArrayList<CustomerDownPaymentInvLine> allCdpInvLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getAllCdpInvLines();
		ArrayList<ClientDeliveryNoteSpecCharge> clientDelNoteSpCharges = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedCDNSPCharges();
		ArrayList<PrintQueueResidentialItem> printResidentialLabelLines = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedLabelResidential();
		ArrayList<ClientDeliveryNote> cdNotes = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedCDN();

		if (isResVal && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
		{
			// When splitting per activity, the residual value line is added below without the
			// already-added check, and all out-of-circulation lines go with it.
			if (splitPerActiv && ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}

			if (!splitPerActiv && !isAlreadyAdded)
			{
				if (ccIH.getInvoiceLines() == null)
				{
					ccIH.setInvoiceLines(new ArrayList<>());
				}
				ccIH.getInvoiceLines().add(ccIL);

			}
			if (splitPerActiv)
			{	
				ccIH.getInvoiceLines().add(ccIL);
				ccOutOfCircLines = outOfCircLines;
				customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setOutOfCircLines(null);
			}
		}
		
		if (splitPerActiv && isMiscellaneousCharge  && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
		{
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}

			ccIH.getInvoiceLines().add(ccIL);
			
			if (miscLines != null)
			{
				ccMiscLines.addAll(miscLines);
				// The shared misc list is emptied so the next activity group does not take the same charges.
				miscLines.clear();
			}
			miscLines = null;
		}

		// Records are taken only for lines that actually went onto this split header.
		if (processedCDNLines != null && ccIH.getInvoiceLines().contains(ccIL))
		{
			Iterator it1 = processedCDNLines.iterator();

			while (it1.hasNext())
			{
				ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it1.next();

				if (splitPerActiv || checkCostCenter(costCenters, cdnl.getCostCenter() , object.getID(), isSplitPerCostCenterGroup))
				{
					if (cdnl.getInvoiceLine().getTemporarDummyID() == ccIL.getTemporarDummyID())	
					{	
						it1.remove();
						cdnl.setInvoiceLine(ccIL);	
						ccCDNLines.add(cdnl);
					}
				}
			}
		}
		
		if (cdNotes != null && ccIH.getInvoiceLines().contains(ccIL))
		{
			Iterator it1 = cdNotes.iterator();
			while (it1.hasNext())
			{
				ClientDeliveryNote cdn = (ClientDeliveryNote) it1.next();	
				if (splitPerActiv|| checkCostCenter(costCenters, cdn.getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
				{
					if (cdn.getInvoiceLine() != null && cdn.getInvoiceLine().getTemporarDummyID() == ccIL.getTemporarDummyID())						
					{							
						it1.remove();
						cdn.setInvoiceLine(ccIL);
						ccCDNotes.add(cdn);
					}
				}
			}
		}
		
		if (((splitPerActiv && isResidentialLabel) || !splitPerActiv) && printResidentialLabelLines != null && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
		{
			if (splitPerActiv)
			{
				if (ccIH.getInvoiceLines() == null)
				{
					ccIH.setInvoiceLines(new ArrayList<>());
				}
				ccIH.getInvoiceLines().add(ccIL);
			}

			Iterator it1 = printResidentialLabelLines.iterator();
			while (it1.hasNext())
			{
				PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) it1.next();	
				if (splitPerActiv|| checkCostCenter(costCenters, pqri.getCostCenter(), object.getID(), 
								isSplitPerCostCenterGroup))
				{
					if (pqri.getInvoiceLine().getTemporarDummyID() == ccIL.getTemporarDummyID() )						
					{							
						it1.remove();
						pqri.setInvoiceLine(ccIL);
						ccPrintResidentialLabelLines.add(pqri);
					}
				}
			}
		}
		
		if (clientDelNoteSpCharges != null && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
		{
			Iterator it1 = clientDelNoteSpCharges.iterator();
			while (it1.hasNext())
			{
				ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it1.next();		
				if (splitPerActiv|| checkCostCenter(costCenters, clientdeliverynotespeccharge.getCostCenter(), object.getID(), 
								isSplitPerCostCenterGroup))
				{
					if(clientdeliverynotespeccharge.getInvoiceLine().getTemporarDummyID() == ccIL.getTemporarDummyID() )						
					{							
						it1.remove();
						clientdeliverynotespeccharge.setInvoiceLine(ccIL);
						ccClientDelNoteSpCharges.add(clientdeliverynotespeccharge);
					}
				}
			}
		}

		if (splitPerActiv && isInvoiceLineTypeToBeAdded && (ccIH.getNextPeriodStartDate() == null || isIncludeNotActivityRelated) && !isAlreadyAdded)
		{
			if (ccIH.getInvoiceLines() == null)
			{
				ccIH.setInvoiceLines(new ArrayList<>());
			}			
			ccIH.getInvoiceLines().add(ccIL);
		}

		// Down payment records are matched to credit lines with subtype 1 or to charge lines with
		// subtype 0. Without an activity split, the line must also have the down payment's cost
		// center.
		if (allCdpInvLines != null && (ccIL.getInvoiceLineType().getType() == 32 || splitPerActiv)) 
		{
			if (splitPerActiv && ccIH.getInvoiceLines().contains(ccIL) || !splitPerActiv)
			{
				Iterator it1 = allCdpInvLines.iterator();
				while (it1.hasNext())
				{
					CustomerDownPaymentInvLine cdpil = (CustomerDownPaymentInvLine) it1.next();
					if (splitPerActiv || (checkCostCenter(costCenters, cdpil.getCustomerDownPayment().getCostCenter(), object.getID(), 
							isSplitPerCostCenterGroup) && ccIL.getCostCenter().equals(cdpil.getCustomerDownPayment().getCostCenter())))
					{
						if (cdpil.getCreditInvoiceLine() != null && cdpil.getCreditInvoiceLine().getTemporarDummyID() == ccIL.getTemporarDummyID()
						&& cdpil.getCreditInvoiceLine().getInvoiceLineSubType() == 1L)
						{
							it1.remove();
							cdpil.setCreditInvoiceLine(ccIL);
							ccCdpInvLines.add(cdpil);
						}
						else if (cdpil.getInvoiceLine() != null && cdpil.getInvoiceLine().getTemporarDummyID() == ccIL.getTemporarDummyID() 
						&& cdpil.getInvoiceLine().getInvoiceLineSubType() == 0L)
						{						
							it1.remove();
							cdpil.setInvoiceLine(ccIL);
							ccCdpInvLines.add(cdpil);
						}																			
					}
				}
			}
		}
	}

	/**
	 * Moves loss, replacement and decrease wearer inventories to this split object, and repoints
	 * their loss charge line to the copy made for it. When splitting per activity, all of them are
	 * repointed but none are moved.
	 */
	private void processWearerInventories(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ArrayList costCenters, InvoiceHeader invoiceHeader,
			boolean splitPerActiv, boolean isIncludeNotActivityRelated, boolean isSplitPerCostCenterGroup, PersistentObject object) 
	{
		ccWinvLines = new ArrayList();
		ProcessedCustomerCollections pe = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities();
		ArrayList processedWINVLines = pe.getProcessedLossWearerInventories();
		ArrayList processedWINVLinesR = pe.getProcessedLossWearerInventoriesR();
		ArrayList processedDecreaseWINV = pe.getProcessedLossDecreaseWearerInventories();
		if (processedWINVLines != null) 
		{
			Iterator it1 = processedWINVLines.iterator();
			while (it1.hasNext() && (splitPerActiv || invoiceHeader.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				WearerInventory wi = (WearerInventory) it1.next();
				if (!splitPerActiv)
				{
					if (checkCostCenter(costCenters, wi.getWearerEmployment().getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup))
					{
						it1.remove();
						wi.setLossChargeInvoiceLine ( (wi.getLossChargeInvoiceLine() != null) ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct() : null);
						ccWinvLines.add(wi);
					}
				}
				else
				{
					wi.setLossChargeInvoiceLine ( (wi.getLossChargeInvoiceLine() != null) ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct() : null);
				}
			}
		}

		ccWinvLinesR = new ArrayList();
		if (processedWINVLinesR != null) 
		{
			Iterator it1 = processedWINVLinesR.iterator();
			while (it1.hasNext() && (splitPerActiv || invoiceHeader.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				WearerInventory wi = (WearerInventory) it1.next();
				if (!splitPerActiv)
				{
					if ((checkCostCenter(costCenters, wi.getWearerEmployment().getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup)))					
					{
						it1.remove();
						ccWinvLinesR.add(wi);
						wi.setLossChargeInvoiceLine ( (wi.getLossChargeInvoiceLine() != null) ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct() : null);
					}
				}
				else
				{
					wi.setLossChargeInvoiceLine ( (wi.getLossChargeInvoiceLine() != null) ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct() : null);
				}
			}
		}

		ccWinvLinesDecrese = new ArrayList();
		if (processedDecreaseWINV != null) 
		{
			Iterator it1 = processedDecreaseWINV.iterator();
			while (it1.hasNext() && (splitPerActiv || invoiceHeader.getNextPeriodStartDate() == null || isIncludeNotActivityRelated))
			{
				WearerInventory wi = (WearerInventory) it1.next();
				if (!splitPerActiv)
				{
					if ((checkCostCenter(costCenters, wi.getWearerEmployment().getDistributionPoint().getCostCenter(), object.getID(), isSplitPerCostCenterGroup)))					
					{
						it1.remove();
						ccWinvLinesDecrese.add(wi);
						wi.setLossChargeInvoiceLine ( (wi.getLossChargeInvoiceLine() != null) ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct() : null);
					}
				}
				else
				{
					wi.setLossChargeInvoiceLine ( (wi.getLossChargeInvoiceLine() != null) ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct() : null);
				}
			}
		}
	}

	/**
	 * Order matters here. Taxes are attached first, then lines are collapsed and special charges
	 * created, then the minimum amount is checked and minimum lines created, and tax lines come
	 * last so they cover every line added before. Returns null when nothing is saved.
	 */
	private InvoiceHeader saveInvoiceHeaderAndLines(AbstractCustomerInvoiceGenerator custInvGen, ParametersCreateInvoice param,
			InvoiceHeader invoiceHeader, boolean doNotProcessInArrearPeriod) throws ServerArchipelException {
		boolean checkInvoicedBU = custInvGen.getSettingOrModule().isCheckInvoicedBU();
		boolean hasTrade = custInvGen.getSettingOrModule().hasModule("TRADE");
		boolean hasBDE = custInvGen.getSettingOrModule().hasModule("BDE");
		boolean settingStoreTestInvoiceJob = custInvGen.getSettingOrModule().getBooleanSystemSetting("STORETESTINVINVOICEJOB");
		boolean hasTextileControlling = custInvGen.getSettingOrModule().hasModule("TEXTILECONTROLLING") || custInvGen.getSettingOrModule().hasModule("BUDGETMGMTINVOICING");
		boolean invoiceCollapseModels = custInvGen.getSettingOrModule().isInvoiceCollapseModels();
		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
		ProcessedCustomerCollections pe = custInvGen.getInvoiceEntities().getProcessedInvoiceEntities();
		ArrayList salesAndCreditNotesInvoiced = pe.getSalesAndCreditNotesInvoiced();
		String taxDefinition = custInvGen.getSettingOrModule().getTaxDefinition();


		InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
		InvoiceLineSpecialCharge invLineSpecialCharge = Main.getBean(InvoiceLineSpecialCharge.class);
		InvoiceLineWashUtilityBean utility = Main.getBean(InvoiceLineWashUtilityBean.class);
		InvoiceLineMinimum invMin = Main.getBean(InvoiceLineMinimum.class);
		InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);
		
		
		// Invoice type 7 never gets taxes or special charges. Line type 18 must be defined.
		boolean createTaxLine  = (param.isCreateTaxInvoiceLines() && invoiceHeader.getInvoiceType() != 7) && custInvGen.isInvoiceLineTypeDefined(18);

		if (createTaxLine)
		{
			invLineTax.attachTaxesToInvoiceLines(custInvGen, invoiceHeader, custInvGen.getInvoiceEntities());
		}
		/*--------------------------------------------------------------------------*/
		// Collapse RENT and WASH invoice lines from model to product level
		/*--------------------------------------------------------------------------*/
		if (!param.isDirect() && invoiceCollapseModels && !hasTextileControlling &&
				(custInvGen.isInvoiceLineTypeDefined(1) || 
						custInvGen.isInvoiceLineTypeDefined(2)))
		{
			custInvGen.write_debugMessage(1,"Collapse RENT and WASH Invoice Lines from MODEL level to PRODUCT level");
			utility.collapseInvoiceLinesFromModelsToProducts(custInvGen, invoiceHeader);
		}

		/*--------------------------------------------------------------------------*/
		//Create SPECIAL CHARGE Invoice Lines
		/*--------------------------------------------------------------------------*/
		String codeSP = null;
		if (param.isCreateSpecialChargeLines() && custInvGen.isInvoiceLineTypeDefined(16)
		&& invoiceHeader.getInvoiceType() != 7)
		{
			ArrayList restrictedCustomerSpecialCharges = null;
			// Special charges are not attached when moving from in-advance to in-arrear invoicing.
			// The list then stays null and nothing is filtered out.
			if (!custInvGen.getInvoiceEntities().isFromInAdvToInArrear())
			{
				restrictedCustomerSpecialCharges = invLineSpecialCharge.attachSpecialChargesToInvoiceLines(custInvGen, invoiceHeader, param.isDirect());
			}
			
			if(param.isExcludeSPforSplitByReference() && restrictedCustomerSpecialCharges != null) {
				removeSpecialChargesForSplitByReference(restrictedCustomerSpecialCharges);
			}
			
			custInvGen.write_debugMessage(1,"Create SPECIAL CHARGE Invoice Lines");
			codeSP = invLineSpecialCharge.createSPECIALInvoiceLines(custInvGen, invoiceHeader.getCostCenter(), restrictedCustomerSpecialCharges, invoiceHeader, param.getDeliveryNote());
		}

		//taxes attached to SC
		if (createTaxLine && "US".equals(taxDefinition))
		{				
			invLineTax.attachTaxesToInvoiceLinesUS_SC(custInvGen, invoiceHeader);	
		}
		/*--------------------------------------------------------------------------*/
		//Check Minimum Invoice Amount to be reached
		/*--------------------------------------------------------------------------*/

		if ((param.isEndOfYearInvoicing != null && !param.isEndOfYearInvoicing) && (invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached() > 0))
		{
			double tia	= 0;
			if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0)
			{
				Iterator it = invoiceHeader.getInvoiceLines().iterator();
				while( it.hasNext())
				{
					InvoiceLine invLine = (InvoiceLine) it.next();
					if (invLine.isExtend())
					{
						tia += invLine.getAmount();
					}
				}
			}
			if (invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached() > tia )
			{				
				if (tia > 0)
				{
					String msg = res.getString("Customer_") + " " + invoiceHeader.getCustomer().getNumber() + "," +
					res.getString("no_invoice_created") + "," +
					res.getString("invoice_amount") + " " + ABSUtil.round(tia,3) + " " + res.getString("less_agreed") + " " +
					res.getString("Minimum_invoice") + " " + ABSUtil.round(invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached(),3);
					custInvGen.write_debugMessage(1,msg);
					custInvGen.write_processLOG(msg);
					return null;
				}
			}
		}

		/*--------------------------------------------------------------------------*/
		//Create MIN INVOICE AMOUNT Invoice Line 		
		/*--------------------------------------------------------------------------*/		
		
		if (param.getProcessedWINVCredits() == null || param.getProcessedWINVCredits().isEmpty())
		{
			if ((invoiceHeader.getCustomer().getSplitInvoices() == 0) || invoiceHeader.getCustomer().isMinInvoicePerSplitGroup())
			{	
				if (param.isCreateMinInvAmountLines()  && invoiceHeader.getInvoiceType() == 1 && custInvGen.isInvoiceLineTypeDefined(17))
				{
					custInvGen.write_debugMessage(1,"Create MIN INVOICE AMOUNT Invoice Line");
					invMin.doGeneratePeriodicalLines(custInvGen, invoiceHeader, invoiceHeader.getCostCenter(), param.isDirect());
				}
			}
		}
		/*--------------------------------------------------------------------------*/
		//Create TAX Invoice Lines
		/*--------------------------------------------------------------------------*/
		if(createTaxLine)
		{
			custInvGen.write_debugMessage(1,"Create TAX Invoice Lines");
			
			/*---------------------------------------------------------------------------------------------------------*/
			//If the debtor gets consolidated invoices and taxes are not always attached, do not create TAX Lines
			/*---------------------------------------------------------------------------------------------------------*/
			if(param.isAlwaysAttachTaxes() || !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice())
			{				
				invLineTax.createTAXInvoiceLines(custInvGen, invoiceHeader);
			}
		}
		
		// Frequencies with ID below MONTHLY_START get months 0. Weeks come from the end date
		// before it is reset. The start moves back one day and the end equals the new start; for
		// example, a start on day 10 gives start and end on day 9.
		if(doNotProcessInArrearPeriod)
		{
			if(invoiceHeader.getCustomer().getInvoiceFrequency().getID() < MONTHLY_START) 
			{
				invoiceHeader.setStartMonth(0);
				invoiceHeader.setEndMonth(0);
			}
			else
			{
				invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(invoiceHeader.getStartDate()));
				invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(invoiceHeader.getStartDate()));
			}
			invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
			invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
			invoiceHeader.setStartDate(ABSUtil.getDatePlusDays(invoiceHeader.getStartDate(),-1));
			invoiceHeader.setEndDate(invoiceHeader.getStartDate());
		}
		/*--------------------------------------------------------------------------*/
		//SAVE the InvoiceHeader and InvoiceLines to DB
		/*--------------------------------------------------------------------------*/
		if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0)
		{			
			invoiceHeaderCreator.createInvoiceHeaderAndLinesEU(invoiceHeader, custInvGen.getInvoiceEntities(), custInvGen, codeSP);

			// Source records are not marked as invoiced for revenue invoices, nor for simulation
			// jobs unless STORETESTINVINVOICEJOB is set.
			if (!param.isGenerateRevenueInvoices() && (!custInvGen.getInvoiceEntities().isSimulationJob() || settingStoreTestInvoiceJob))
			{
				/*--------------------------------------------------------------------------*/
				// Trade
				/*--------------------------------------------------------------------------*/
				if (hasTrade)
				{
					setGarmentSalesHistoryToInvoiced(param, invoiceHeader);			
				
				}

				// Delivery notes without lines are marked together with the others, so they are
				// not picked up by a later run.
				if (param.getDeliveryNotesWihoutLines()!=null)
				{
					if (param.getDeliveryNote() == null)
					{
						param.setDeliveryNote(new ArrayList());
					}
					param.getDeliveryNote().addAll(param.getDeliveryNotesWihoutLines());
				}

				if (param.getDeliveryNote() != null)
				{
					pdPackingNote.setDeliveryNotesToInvoiced(param.getDeliveryNote(), invoiceHeader);

					custInvGen.getInvoiceEntities().getPackingNotesAlreadyInvoicedForSC().addAll(param.getDeliveryNote());
					custInvGen.getInvoiceEntities().setDeliveryDatesAlreadyInvoicedForSC(param.getDeliveryNote());
				}
				
				if (param.getCcCleanTickets() != null)
				{
					pdWeighingTicket.setWeighingTicketsToInvoiced(param.getCcCleanTickets(), invoiceHeader);
				}

				if (param.getCcSoilTickets() != null)
				{
					pdWeighingTicket.setWeighingTicketsToInvoiced(param.getCcSoilTickets(), invoiceHeader);
				}
				if (param.getTransferDeliveryNotes() != null)
				{
					pdWeighingTicket.setTransferWeighingTicketsToInvoiced(param.getTransferDeliveryNotes(), invoiceHeader);
				}
				if (param.getSalesHistoryLines() != null)
				{
					pdGarmentSalesHistory.setLinesToInvoiced(param.getSalesHistoryLines(), invoiceHeader);
				}
				if (param.getRepairLines() != null)
				{
					pdRepairHistory.setLinesToInvoiced(param.getRepairLines(), invoiceHeader);
				}												
				
				if(param.getOutOfCircLines() != null )
				{
					pdOutOfCirculationHistory.setLinesToInvoiced(param.getOutOfCircLines(), invoiceHeader);
				}
				if (param.getRestockingLines() != null)
				{
					pdOutOfCirculationHistory.setLinesToInvoiced(param.getRestockingLines(), invoiceHeader);
				}
				
				if(param.getIssueLines() != null)
				{
					pdIssueHistory.setLinesToInvoiced(param.getIssueLines(), invoiceHeader, false);
				}
				if (param.getEmblemHistories() != null)
				{
					pdEmblemHistory.setLinesToInvoiced(param.getEmblemHistories(), invoiceHeader);
				}
				if (param.getMiscLines() != null)
				{
					pdMiscellaneousCharge.setLinesToInvoiced(param.getMiscLines(), invoiceHeader); 
				}

				if (param.getOveruseHistories() != null)
				{
					pdOveruseHistory.setLinesToInvoiced(param.getOveruseHistories(), invoiceHeader);
				}

				/*For Cancel Misc Charge should be set to Invoiced at once (no split)*/
				pdMiscellaneousCharge.setCancelledLinesToInvoiced(invoiceHeader); 

				if (param.getSqLeaseItemsLines() != null)
				{
					pdSQLease.setLinesToInvoiced(param.getSqLeaseItemsLines(), invoiceHeader);
				}

				if (param.getPrintLabelLines() != null)
				{
					pdPrintQueue.setLinesToInvoiced(param.getPrintLabelLines(), invoiceHeader);
				}

				// With split mode 2, only work orders of this invoice's cost center are marked.
				// Work orders missing a distribution point or cost center are left out.
				if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && salesAndCreditNotesInvoiced != null)
				{                           
					ArrayList salesNoteInvoicedArray = new ArrayList();
					Iterator it = salesAndCreditNotesInvoiced.iterator();
					while (it.hasNext())
					{
						WorkOrder workOrder = (WorkOrder)it.next();

						if (workOrder.getDistributionPoint() != null && workOrder.getDistributionPoint().getCostCenter() != null
						&& invoiceHeader.getCostCenter() != null && workOrder.getDistributionPoint().getCostCenter().getID() == invoiceHeader.getCostCenter().getID())
						{
							salesNoteInvoicedArray.add(workOrder);
						}
					}

					if (salesNoteInvoicedArray.size() > 0)
					{
						pdWorkOrder.setLinesToInvoiced(salesNoteInvoicedArray, invoiceHeader);
					}
				}
				


				else if (salesAndCreditNotesInvoiced != null)
				{
					pdWorkOrder.setLinesToInvoiced(salesAndCreditNotesInvoiced, invoiceHeader);
				}

				if (param.isCreateTransactions())
				{
					createStockTransactionsForSalesNotes(custInvGen, salesAndCreditNotesInvoiced, invoiceHeader.getInvoiceDate());
				}

				if (param.getProcessedLossWINVLines()!= null)
				{
					pdWearerInventory.updateLossInvoiceLine(param.getProcessedLossWINVLines());
				}

				//mark DECREASE PRICE RULE INFO - InvoiceLine (NULL or not) 
				if (param.getProcessedDecreaseWINV() != null)
				{
					pdUniqueItemFixedInfo.updateLossInvoiceLine(param.getProcessedDecreaseWINV(), invoiceHeader.getInvoiceDate(),true);
				}

				if (param.getProcessedLossWINVLines() != null)
				{
					pdUniqueItemFixedInfo.updateLossInvoiceLine(param.getProcessedLossWINVLines(), true);
				}

				if (param.getProcessedWINVLinesR() != null)
				{
					pdUniqueItem.updateLossInvoiceLine(param.getProcessedWINVLinesR(), invoiceHeader.getInvoiceDate());
				}

				if (param.getProcessedDecreaseWINV() != null)
				{
					pdUniqueItem.updateLossDecreaseInvoiceLine(param.getProcessedDecreaseWINV(), invoiceHeader.getInvoiceDate());
				}

				if (param.getProcessedLossWINVLines() != null || param.getProcessedWINVLinesR() != null)
				{
					pdUniqueItemNonPool.updateChargedForLoss(param.getProcessedLossWINVLines(), param.getProcessedWINVLinesR(), invoiceHeader.getInvoiceDate(), true);
				}

				if (param.getProcessedDecreaseWINV() != null)
				{
					pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(param.getProcessedDecreaseWINV(), invoiceHeader.getInvoiceDate(), true);
				}

				if (param.getProcessedLossWINVLines() != null || param.getProcessedWINVLinesR() != null)
				{
					pdNonUniqueItem.updateChargedForLoss(param.getProcessedLossWINVLines(), param.getProcessedWINVLinesR(), invoiceHeader.getInvoiceDate());
				}

				if (param.getProcessedDecreaseWINV() != null)
				{
					pdNonUniqueItem.updateChargedForLossDecreaseInv(param.getProcessedDecreaseWINV(), invoiceHeader.getInvoiceDate());
				}

				if (param.getFinanceCharges() != null)
				{
					pdFinanceCharge.setDateProcessed(param.getFinanceCharges(), invoiceHeader.getInvoiceDate());
				}

				
				if (param.getProcessedWINVCredits() != null)
				{
					pdWearerInventory.updateOpenCredits(param.getProcessedWINVCredits(), invoiceHeader.getID());
				}

				if (param.getSqStockChargeLines() != null)
				{
					pdSQStockCharge.setLinesToInvoiced(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceBusinessUnit().getID(), invoiceHeader.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
				}

				if (param.getCdNotes() != null)
				{
					pdClientDeliveryNote.setNotesToInvoiced(param.getCdNotes());
				}

				if (param.getProcessedCDNLines() != null)
				{
					pdClientDeliveryNoteLine.setLinesToInvoiced(param.getProcessedCDNLines());
				}

				if (param.getPrintResidentialLabelLines() != null)
				{
					pdPrintQueueResidential.setLinesToInvoiced(param.getPrintResidentialLabelLines());
				}
				if (param.getClientDelNoteSpCharges() != null)
				{
					pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(param.getClientDelNoteSpCharges());
				}

				if (param.getAllCdnpInvLines() != null && !param.getAllCdnpInvLines().isEmpty())
				{
					pdCustomerDownPaymentInvLine.setLinesToInvoiced(param.getAllCdnpInvLines(), invoiceHeader.getInvoiceType() == 8);
				}

				if ((custInvGen.getInvoiceEntities().isSimulationJob() && settingStoreTestInvoiceJob)
				|| (!custInvGen.getInvoiceEntities().isSimulationJob()))
				{
					if(param.getOnSiteInventoryForUpdate() != null)
					{
						pdOnSiteInventoryAdjustment.setLinesToInvoiced(param.getOnSiteInventoryForUpdate(), invoiceHeader.getID());
					}
				}


				if (param.getUiLOSSPOOL() != null)
				{
					pdUniqueItemLoss.setLinesInvoiced(param.getUiLOSSPOOL(), invoiceHeader.getID(), true);
				}
				if (param.getUiLOSSCREDIT() != null)
				{
					pdUniqueItemLoss.setLinesInvoiced(param.getUiLOSSCREDIT(), invoiceHeader.getID(), false);
				}

			}

			if (param.isDirect()) 
			{
				// A direct invoice that cannot be finalized stops generation with an exception.
				FinalizeDirectInvoiceEU finalizedDirectInvEU = Main.getBean(FinalizeDirectInvoiceEU.class);
				if(!finalizedDirectInvEU.finalize(custInvGen, invoiceHeader, custInvGen.getInvoiceEntities(), false))
				{
					throw new InvoiceGenerationException("Could not finalized invoice !");
				}
			}

			  
			if (directInvoiceAllServices) 
			{
				if (invoiceHeader.getInvoiceLines() != null) 
				{
					try
					{
						InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);                             
						ArrayList data2 = new ArrayList();
						data2.add(invoiceHeader.getID());
						ArrayList result = invoiceFinalization.finalizeInvoices(
								custInvGen.getParentInvoiceGenerator().getProxyPL(), data2, -1, 5L,                             
								invoiceHeader.getCustomer().getNumber(), invoiceHeader.getCustomer().getNumber(), true, null, null,                             
								false,                             
								false, 0, 0, true, true, invoiceHeader.getInvoiceBusinessUnit(), false, false,                             
								false, directInvoiceAllServices,                            
								custInvGen.getParentInvoiceGenerator().logFinalization != null ? custInvGen.getParentInvoiceGenerator().logFinalization.getLogProcessing() : null);                            
						if (result == null)
						{                             
							throw new InvoiceGenerationException("Could not finalized invoice !");                             
						}                                                                                      
					}
					catch (InvoiceGenerationException e)
					{
						throw e;
					}
					catch (Exception e) 
					{                          
						e.printStackTrace();                            
					}
				}
			}
			                    
			// The previous amount is only looked up for non-direct invoices of type 1.
			InvoiceHeader lastIH = null;
			String lastAmountText = "";
			if (param.getInvoiceType() == 1  && !param.isDirect())
			{
				lastIH = pdInvoiceHeader.getPreviousGeneratedInvoice(invoiceHeader.getCustomer().getID(),
						invoiceHeader.getID(), invoiceHeader.getSplitUpCode(),
						true, checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, invoiceHeader.getCustomerActivitiesInvoiced());
				lastAmountText = res.getString("last_gen_invoice") + " " 
				+ res.getString("frequency")
				+ invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()
				+ " " + (lastIH == null ? 0 : lastIH.getPreBilledAmount())
				+ ",";				
			}

			String splitText = "" ;

			if (invoiceHeader.getSplitUpCode() != null)
			{
				if (invoiceHeader.getSplitLevel() != 5)
				{
					splitText = res.getString("CostCenter") + " " +
					invoiceHeader.getSplitUpCode() + ",";
				}
				else
				{
					splitText =	res.getString("splitByCustomerReference") + " " + invoiceHeader.getSplitUpCode() + ",";

				}
			}

			if (!param.isDirect()) 
			{
				custInvGen.write_Message(res.getString("Customer") + " " +
				invoiceHeader.getCustomer().getNumber()	+ "," +
				splitText + " " +
				res.getString("invoice_amount") + " " +
				invoiceHeader.getPreBilledAmount() + "," +
				lastAmountText +
				res.getString("invoice_period") + " " +
				ABSUtil.getDefaultDateFormat().format(invoiceHeader.getStartDate())
				+ "/" +
				ABSUtil.getDefaultDateFormat().format(invoiceHeader.getEndDate()));
			}
			else 
			{
				custInvGen.write_Message(res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + splitText + " " + res.getString("Invoice1") + " " + invoiceHeader.getInvoiceNumber());
			}
			custInvGen.write_Message("\r\n");
			custInvGen.write_Message("\r\n");
			// The run totals are updated only for invoices that were actually saved.
			custInvGen.getParentInvoiceGenerator().incrementNoOfInvoicesGenerated();
			if (lastIH != null)	custInvGen.getParentInvoiceGenerator().incrementLastGeneratedAmount(lastIH.getPreBilledAmount());
   			custInvGen.getParentInvoiceGenerator().incrementGeneratedAmount(invoiceHeader.getPreBilledAmount());
   		return invoiceHeader;
		}
		else if(custInvGen.getInvoiceEntities().isCorrectionInvoice() && hasBDE)
		{
			invoiceHeaderCreator.createInvoiceHeaderAndLinesEU(invoiceHeader, custInvGen.getInvoiceEntities(), custInvGen, codeSP);
			displayAmtAfterGeneratingInvoice(custInvGen, invoiceHeader, invoiceHeader.getInvoiceType(), null);
			return invoiceHeader;
		}
		return null;
     } 

	private void removeSpecialChargesForSplitByReference(
			ArrayList<SpecialCharge> restrictedCustomerSpecialCharges) {
		restrictedCustomerSpecialCharges.removeIf(sp -> shouldRemoveSPforSplitByReference(sp));		
	}

	/**
	 * Only fixed-amount special charges with frequency 1, 2, 7, 8, 9 or 10 are removed.
	 */
	private boolean shouldRemoveSPforSplitByReference(SpecialCharge sp) {
		return  sp.isFixedAmount()  && (
			 sp.getFrequency() == 1
		|| 	 sp.getFrequency() == 2
		|| 	 sp.getFrequency() == 7
		|| 	 sp.getFrequency() == 8
		|| 	 sp.getFrequency() == 9
		|| 	 sp.getFrequency() == 10);
	}

	private void setGarmentSalesHistoryToInvoiced(
			ParametersCreateInvoice param, InvoiceHeader invoiceHeader) throws ServerArchipelException 
	{
		// With split mode 2, sales history entries are limited to this invoice's cost center.
		// Otherwise all of them are marked.
		if (param.getGshForSalesOrderLinesInvoiced() != null && param.getGshForSalesOrderLinesInvoiced().size() > 0)
		{
			if (invoiceHeader.getCustomer().getSplitInvoices() == 2)
			{
				ArrayList<DTOGarmentSalesHistory> gshIDs = new ArrayList<DTOGarmentSalesHistory>();
				for (DTOGarmentSalesHistory dto : param.getGshForSalesOrderLinesInvoiced())
				{
					if (dto.getCostCenterID() == invoiceHeader.getCostCenter().getID())
					{
						gshIDs.add(dto);
					}
				}

				if (gshIDs.size() > 0)
				{
					
					pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(gshIDs, invoiceHeader);

					pdPackingNoteLine.setLinesToInvoicedForSalesOrder(gshIDs, invoiceHeader);
				}
			}
			else
			{
				pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLinesInvoiced(), invoiceHeader);
				pdPackingNoteLine.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLinesInvoiced(), invoiceHeader);
			}

		}				
		
		if (param.getGshForSalesOrderLineEmblemsInvoiced() != null && param.getGshForSalesOrderLineEmblemsInvoiced().size() > 0)
		{
			
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(), invoiceHeader);											
			
			pdPackingNoteLine.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(), invoiceHeader);
			pdEmblemHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(), invoiceHeader);
		}
	}

	/**
	 * Books stock out for driver sales, and for origin-6 work orders without a mounting order that
	 * came from a truck load. A null list does nothing.
	 */
	protected void createStockTransactionsForSalesNotes (AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ArrayList workOrders, Date invoiceDate) throws ServerArchipelException
	{
		if (workOrders == null)
		{
			return;
		}

		boolean recordPassiveTruckStock = customerInvoiceGenerator.getSettingOrModule().isRecordPassiveTruckStock();

		long soldFromTruckStockID = customerInvoiceGenerator.getSettingOrModule().getSoldFromTruckStockID();
		long soldFromStockID = customerInvoiceGenerator.getSettingOrModule().getSoldFromStockID();




		Iterator it = workOrders.iterator();
		while (it.hasNext())
		{
			WorkOrder wo = (WorkOrder) it.next();

			if (wo.isDriverSales() || (wo.getOrigin() == 6 &&
					wo.getMountingOrder() == null &&
							pdWorkOrder.isSalesNoteFromTruckLoad(wo.getID())))

			{

				StockRoomLocation truckLocation = null;
				if (wo.getRouteControl() != null && recordPassiveTruckStock)
				{					
					truckLocation = pdStockRoomLocation.getStockRoomLocationForRouteControl(wo.getRouteControl().getID());
				}

				Iterator itLines = wo.getAllWorkOrderLines().iterator();
				while (itLines.hasNext())
				{
					WorkOrderLine wol = (WorkOrderLine)itLines.next();

					StockReservationPerGrade srpg = null;

					// Each entry is a pair: reservation ID, then quantity as an Integer. Picked
					// serial-numbered lines take their pairs from the pick. The other lines use
					// the requested grade's reservation, which is created when it is missing.
					ArrayList srpgIDs = new ArrayList<Long>();

					if (wo.getProcessingStockRoom() != null)
					{				
						if (wo.isWorkOrderPicked() && wol.getProduct().getDeliverFromOnPickListRSCSN() == 1)
						{
							srpgIDs = pdWorkOrderLine.getSRGForPickedSN(wol.getID());
						}
						else
						{
							srpg = stockRoomService.findStockReservationPerGrade(wo.getProcessingStockRoom().getID(), wol.getProduct().getID(),
									wol.getSizeDefinition().getID(), wol.getRequestedGrade().getID(), false);

							long srpgId;
							if (srpg == null)
							{
								long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(wo.getProcessingStockRoom().getID(), 
										wol.getProduct().getID(), wol.getSizeDefinition().getID(), 0, false, true);

								srpgId = stockRoomService.createOrGetStockReservationPerGrade ( sdpiID,
										(wol.getRequestedGrade().getID()), true);
							}
							else
							{
								srpgId = srpg.getID();
							}
							ArrayList srpgAR = new ArrayList(2);
							srpgAR.add(srpgId);
							srpgAR.add(wol.getQuantityFilled());
							srpgIDs.add(srpgAR);
						}
					}

					// A work order without a processing stock room has no pairs, so its lines book
					// nothing.
					for (int j = 0; j < srpgIDs.size(); j++)
					{
						ArrayList srpgAR = (ArrayList)srpgIDs.get(j);
						long srpgID = (Long)srpgAR.get(0);
						int qty = (Integer)srpgAR.get(1);

						if (recordPassiveTruckStock && truckLocation != null)
						{						
							pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpgID, truckLocation.getID(), qty, wol.isCodeUniquely());					
						}

						long stockTransID;
						// The quantity is booked as negative, for example 4 filled gives -4. A
						// truck location or a driver sale uses the truck stock ID; everything else
						// uses the stock ID.
						stockTransID = stockRoomService.createOrStoreStockTransaction(srpgID, wol.getReasonCode().getID(), -qty, wol.isCodeUniquely(),
								!wo.isDriverSales() && truckLocation == null ? soldFromStockID : soldFromTruckStockID, false, invoiceDate, ABSUtil.getTimestampForDateWithSystemTime(invoiceDate),
								truckLocation != null ? truckLocation.getID() : -1, -1, -1 , "");

						pdStockTransaction.updateStockTransaction(stockTransID, !wo.isDriverSales() && truckLocation == null? soldFromStockID : soldFromTruckStockID, srpgID, wo.getWorkOrderNumber(), 6);

						WorkOrderStockTransaction wost = new WorkOrderStockTransaction();
						wost.setStockTransaction(new StockTransaction(stockTransID));
						wost.setWorkOrderLine(wol);
						wost.setQuantity(qty);

						pdWorkOrderStockTransaction.create(wost);
					}
				}
			}
		}
	}

	/**
	 * Builds the save parameters from the buffers filled for one cost center or group. The stock
	 * charge lines and delivery dates go only to the invoice whose split object holds the default
	 * cost center.
	 */
	private ParametersCreateInvoice getParametersForSplitCostCenter (AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceParametersForCustomerDTO invParam, ProcessCustomerSplitCollection pc, long objectID, boolean isSplitPerCostCenterGroup) throws ServerArchipelException
	{
		ParametersCreateInvoice param = Main.getBean(ParametersCreateInvoice.class);
		param.setDefaultParameters(customerInvoiceGenerator, invParam);
		
		ProcessedCustomerCollections processEntity = customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities();
		ArrayList<CostCenter> costCenters = (ArrayList<CostCenter>)customerInvoiceGenerator.getInitialCollection(CustomerCollection.COSTCENTERS);

		param.setDeliveryNote(pc.getCcDN());
		param.setCcSoilTickets(ccSoilTickets);
		param.setCcCleanTickets(ccCleanTickets);
		param.setSalesHistoryLines(pc.getCcSHL());
		param.setRepairLines(pc.getCcRL());
		param.setOutOfCircLines(pc.getCcOL());
		param.setRestockingLines(pc.getCcRSL());
		param.setIssueLines(pc.getCcIL());
		param.setMiscLines(ccMiscellaneousChargeLines);
		param.setSqLeaseItemsLines(pc.getCcLEASE());
		param.setSqStockChargeLines(checkCostCenter(costCenters, invParam.getDefaultCostCenter(), objectID, isSplitPerCostCenterGroup) ? processEntity.getSqStockChargeLines() : null);
		param.setPrintLabelLines(pc.getCcprintQueue());		
		param.setDeliveryDates(checkCostCenter(costCenters, invParam.getDefaultCostCenter(), objectID, isSplitPerCostCenterGroup) ? invParam.getDeliveryDates() : null);
		param.setProcessedLossWINVLines(ccWinvLines);
		param.setProcessedWINVCredits(pc.getCcWinvCredits());
		param.setCdNotes(ccCDNotes);
		param.setProcessedCDNLines(ccCDNLines);
		param.setPrintResidentialLabelLines(ccPrintResidentialLabelLines);		
		param.setProcessedWINVLinesR(ccWinvLinesR);
		param.setProcessedDecreaseWINV(ccWinvLinesDecrese);
		param.setClientDelNoteSpCharges(ccClientDelNoteSpCharges);
		param.setEmblemHistories(pc.getCcEL());
		param.setOnSiteInventoryForUpdate(pc.getCcsoil());
		param.setUiLOSSPOOL(pc.getCcLOSSPOOL());
		param.setUiLOSSCREDIT(pc.getCcLOSSCREDIT());
		param.setAllCdnpInvLines(ccCdpInvLines);
		param.setOveruseHistories(pc.getCcOveruseHistory());
	
		return param;
	}

	/**
	 * Builds the save parameters for one activity group. Clean tickets are left out, and the
	 * per-invoice tickets win over the copied soil tickets when there are any.
	 */
	private ParametersCreateInvoice getParametersForSplitPerActiv (AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceParametersForCustomerDTO invParam)
	{
		ParametersCreateInvoice param = Main.getBean(ParametersCreateInvoice.class);
		param.setDefaultParameters(customerInvoiceGenerator, invParam);		

		param.setCcSoilTickets(ticketsPerInvoice == null ? ccSoilTickets : ticketsPerInvoice);
		param.setCcCleanTickets(null);
		param.setRepairLines(ccRepairLines);
		param.setOutOfCircLines(ccOutOfCircLines);
		param.setRestockingLines(ccRestockingLines);
		param.setIssueLines(ccIssueLines);
		param.setMiscLines(ccMiscLines);
		param.setPrintLabelLines(ccPrintLabelLines);
		param.setCdNotes(ccCDNotes);
		param.setProcessedCDNLines(ccCDNLines);
		param.setPrintResidentialLabelLines(ccPrintResidentialLabelLines);		
		param.setProcessedWINVLinesR(ccWinvLinesR);	
		param.setClientDelNoteSpCharges(ccClientDelNoteSpCharges);
		param.setEmblemHistories(ccEmblemHistories);	
		param.setUiLOSSPOOL(ccLOSSPOOL);
		param.setUiLOSSCREDIT(ccLOSSCREDIT);
		param.setAllCdnpInvLines( ccCdpInvLines);		
		param.setOveruseHistories(ccOveruseHistory);

		return param;
	}
	
	/**
	 * Logs the amounts and updates the run totals for an invoice saved outside the normal path.
	 * The previous amount is shown only for invoice type 1.
	 */
	protected void displayAmtAfterGeneratingInvoice(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader, int invoiceType, ArrayList custActivities) throws ServerArchipelException
	{
		InvoiceHeader lastIH = null;
		
		String lastAmountText = "";
		
		if (invoiceType == 1 )
		{
			lastIH = pdInvoiceHeader.getPreviousGeneratedInvoice(invoiceHeader.getCustomer().getID(),
					invoiceHeader.getID(), invoiceHeader.getSplitUpCode(), true,
					custInvGen.getSettingOrModule().isCheckInvoicedBU() ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, custActivities);
			lastAmountText = res.getString("last_gen_invoice") + " "  + (lastIH == null ? 0 : lastIH.getPreBilledAmount()) + ",";
		}
			
		String splitText = "" ;
		
		if (invoiceHeader.getSplitUpCode() != null)
		{	
			splitText = res.getString("CostCenter") + " " +
			invoiceHeader.getSplitUpCode() + ",";
		}
		
		custInvGen.write_Message(res.getString("Customer") + " " +
		invoiceHeader.getCustomer().getNumber()	+ "," +
		splitText + " " +
		res.getString("invoice_amount") + " " +
		invoiceHeader.getPreBilledAmount() + "," +
		lastAmountText +
		res.getString("invoice_period") + " " +
		ABSUtil.getDefaultDateFormat().format(invoiceHeader.getStartDate())	+ "/" +
		ABSUtil.getDefaultDateFormat().format(invoiceHeader.getEndDate()));
		custInvGen.write_Message("\r\n");
		custInvGen.write_Message("\r\n");
		custInvGen.getParentInvoiceGenerator().incrementNoOfInvoicesGenerated();
		if (lastIH != null)	custInvGen.getParentInvoiceGenerator().incrementLastGeneratedAmount(lastIH.getPreBilledAmount());
		custInvGen.getParentInvoiceGenerator().incrementGeneratedAmount(invoiceHeader.getPreBilledAmount());
	}
}
