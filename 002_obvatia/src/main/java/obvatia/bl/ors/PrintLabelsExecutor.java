/*
 * Creates new OR pack items for one workstation, each with a pack record, a scan and a print-queue
 * record, and then prints the queued labels. It also approves a sterilization run by moving its
 * items to a new status and stay with scans, queues clean-room labels and reprints labels for a
 * list of item IDs. initialize stores the callback, workstation, employee, progress count and ID
 * list in fields and loads the resource bundle, so printLabels, reprintLabels and the clean-room
 * methods need it to run first. Work goes through the static Transaction, which each public flow
 * commits or rolls back itself, except where noted.
 */
package obvatia.bl.ors;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.ors.IPDOrLabelsPerWorkstation;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.IPDUniqueORPackSterile;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFabric;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ors.DTOLabelsExecutor;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * With prototype scope, each request for this bean yields a new instance, which matters because
 * initialize keeps per-run state in fields.
 */
@Service
@Scope("prototype")
public class PrintLabelsExecutor implements MethodObject {

	/**
	 * Loaded in initialize; every progress and error message is looked up here, so a method that
	 * reports progress fails on a null bundle if initialize was not called.
	 */
	private ABSResourceBundle res;
	/**
	 * Taken once at construction; the business unit, plant, locale, language and workstation used
	 * throughout are all read from it.
	 */
	private Session session;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueORPack pdUniqueORPack;
	private IPDProductORPack pdProductORPack;
	private IPDScan pdScan;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDPlant pdPlant;
	private IPDCountry pdCountry;
	private IPDQualityGrade pdQualityGrade;
	private IPDStatus pdStatus;
	private ApplicationAccessService applicationAccessService;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDFabric pdFabric;
	private IPDUniqueORPackSterile pdUniqueORPackSterile;
	private IPDLabelLayout pdLabelLayout;
	private IPDStay pdStay;
	private IPDReasonCode pdReasonCode;
	private IPDOrLabelsPerWorkstation pdOrLabelPerWorkstation;

	/**
	 * Wrapped by every ProxyCallbackProgressListener this class creates, so progress, messages and
	 * cancellation all flow through it.
	 */
	private CallbackObject co;

	/**
	 * Selects the rows printLabels processes and the printer configured for a layout;
	 * reprintLabels uses the session workstation instead.
	 */
	private long workstation;

	/**
	 * Recorded as the creation employee on each pack made by printLabels; approveCharge takes its
	 * own employeeID parameter, which hides this field.
	 */
	private long employeeID;

	/**
	 * Supplied by the caller and used only as the progress bar total; it is not derived from the
	 * rows processed.
	 */
	private int noOfORLW;

	/**
	 * Read only by reprintLabels, which casts each element to Long, so any other element type
	 * raises an exception that is caught and handled there.
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList IDs;

	/**
	 * Used by approveCharge to fetch the rows of a sterilization run; printLabels goes through the
	 * similarly named pdOrLabelPerWorkstation.
	 */
	private IPDOrLabelsPerWorkstation pdOrLabelsPerWorkstation;

	private IPDSterilizationRun pdSterilizationRun;

	private ScanService scanService;

	private StockRoomService stockRoomService;

	public PrintLabelsExecutor() {
		this.session = AppServer.getCurrentSession();
	}

	/**
	 * Call before any method that reports progress; it stores the arguments unchanged and loads
	 * the ORPackStatusControl_Res bundle.
	 */
	@SuppressWarnings("rawtypes")
	public void initialize(CallbackObject co, ArrayList IDs, long workstation, long employeeID, int noOfORLW)
			throws ServerArchipelException {
		this.co = co;
		this.workstation = workstation;
		this.employeeID = employeeID;
		this.noOfORLW = noOfORLW;
		this.IDs = IDs;

		res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
	}

	/**
	 * For every pending row of this workstation, creates quantity new items with pack, scan and
	 * queue records, commits, then prints each queued label and commits again; returns the queue
	 * records, possibly partial on early exit.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<PrintQueue> printLabels() throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
		ArrayList<PrintQueue> allLabels = new ArrayList<PrintQueue>();

		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(noOfORLW);

			// loadByUniqueIndex fills this Status from its type and code; the one instance is then
			// shared by every item created in this run.
			Status status = new Status();
			status.setStatusType("OR");
			status.setCode("10");
			pdStatus.loadByUniqueIndex(status);

			// Stay and reason code are fetched once, before the loop, and reused for every item.
			long stayID = pdStay.getStayForPrintLabels();

			long reasonCodeID = pdReasonCode.getReasonCodeIDForPrintLabels();

			// Remembers which printer belongs to each queue ID, because printers are chosen per
			// row by layout and the printing pass after the first commit needs them again.
			HashMap<Long, LabelPrinter> allLabelPrintersPerPrintQueue = new HashMap<Long, LabelPrinter>();

			List<DTOLabelsExecutor> list = pdProductORPack.getDTOLabelsExecutorsForPrintLabels(workstation);

			Iterator<DTOLabelsExecutor> itLE = list.iterator();

			DTOLabelsExecutor le = null;
			while (itLE.hasNext()) {
				le = (DTOLabelsExecutor) itLE.next();
				long deliveryPointID = le.getDeliveryPointID();
				long productID = le.getProductID();
				String productDescription = le.getProductDescription();
				long sizeDefinition = le.getSizeDefinition();
				String sizeCode = le.getSizeCode();
				String sizeDesc = le.getSizeDesc();
				int quantity = le.getQuantity();
				long fmID = le.getFmID();
				String fmCode = le.getFmCode();
				String fmDesc = le.getFmDesc();

				Product p = new Product(productID);
				ProductORPack porp = new ProductORPack(productID);
				// One call fills both the product and its OR pack settings; the pack settings
				// supply the layout, sterile flag, expiration code and treatment type used below.
				pdProductORPack.loadProductAndProductORPackForPrintLabels(productID, p, porp);

				proxyPL.setMessage(res.getString("Product") + " " + p.getCode() + " | " + productDescription + "  "
						+ res.getString("Size") + " " + sizeCode + " | " + sizeDesc + " "
						+ res.getString("FinishingMethod") + " " + fmCode + " | " + fmDesc);

				// The printer is the one configured for this layout at this workstation.
				LabelLayout labelLayout = porp.getAssemlyLabelLayout();
				LabelPrinter labelPrinter = pdLabelPrinter
						.getConfiguredLabelPrinter(labelLayout.getID(), workstation);

				// Missing printer stops the whole run: all work since the last commit, including
				// earlier rows, is rolled back, nothing is printed, and the finally block still
				// closes the progress process.
				if (labelPrinter == null) {
					proxyPL.setErrorMessage(res.getString("msgNoLabelPrinterFound"));
					Transaction.rollback();
					return allLabels;
				}

				// Post-decrement runs the body exactly quantity times: for 3 it tests 3, 2, 1 as
				// true and 0 as false, ending with quantity at -1; zero or a negative value
				// creates nothing.
				while (quantity-- > 0) {
					// Each item gets its own freshly generated ID code, which also becomes the
					// scan's primary ID.
					String uiPrimaryID = scanService.generateIdCode(6);

					proxyPL.setMessage(res.getString("LastIDCode") + " " + uiPrimaryID);

					UniqueItem ui = null;
					ui = new UniqueItemPool(-1L);
					ui.setBusinessUnit(session.getCurrentBusinessUnit());
					ui.setPrimaryID(uiPrimaryID);
					ui.setIdCodeSequenceNumber(1);
					ui.setStatus(status);
					ui.setPrevStatus(null);
					// A single timestamp feeds the status, stay and scan dates and the scan's
					// year, week and day, so they all agree for one item.
					Timestamp now = new Timestamp(System.currentTimeMillis());
					ui.setStatusChangeDate(now);
					ui.setStay(new Stay(stayID));
					ui.setPrevStay(null);
					ui.setStayChangeDate(now);
					ui.setPlannedDeliveryDate(null);
					ui.setLastInScanDate(null);
					ui.setLastOutScanDate(null);
					ui.setLastScanDate(now);
					ui.setItemInfoUpdateDate(new java.sql.Date(now.getTime()));
					ui.setProduct(p);

					// Loaded fully so the item, and later its scan link, carry the stored size
					// definition.
					SizeDefinition sd = new SizeDefinition(sizeDefinition);
					pdSizeDefinition.load(sd);
					ui.setSizeDefinition(sd);

					ui.setFinishingMethod(new FinishingMethod(fmID));
					ui.setPoolItem(3);
					ui.setWashesTotal(0);
					ui.setRepairsTotal(0);
					ui.setRewashTotal(0);
					ui.setCustomerOwned(false);
					ui.setRelatedCustomer(null);
					ui.setDeliveryFromStock(false);
					ui.setStartRentFrom(0);
					ui.setLeaseWeeks(null);
					ui.setReplacementPrice(0.0);
					ui.setResidualValueAmount(0.0);
					ui.setResidualValue(0.0);
					ui.setSubstituteProduct(null);
					ui.setSubstituteSizeDefinition(null);

					// Fixed info starts with zero issues and zero purchase price, and both its
					// purchase date and full-rent end date set to today.
					UniqueItemFixedInfo uif = new UniqueItemFixedInfo(ui.getID());
					uif.setPurchaseDate(new java.sql.Date(now.getTime()));
					uif.setNumberOfIssues(0);
					uif.setEndDateFullRent(new java.sql.Date(now.getTime()));
					uif.setDaysInCircPrevIssue(0);
					uif.setDaysInStockPrevious(0);
					uif.setPurchasePrice(0.0);

					// The product's supplier is used unless the plant has ADVANCEDPURCHASING; if
					// the module check fails it counts as absent, so the product supplier stays.
					Supplier defaultSupplier = p.getSupplier();
					if (hasAdvancedPurchasing()) {
						defaultSupplier = stockRoomService
								.getProductDefaultSupplierForAdvancePurchasing(session.getCurrentBusinessUnit().getID());
					}
					uif.setSupplier(defaultSupplier);

					// Plant and its country are loaded so that the country's default currency is
					// available for the fixed info.
					pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
					Country plantCountry = session.getCurrentBusinessUnit().getPlant().getCountry();
					pdCountry.loadInfo(plantCountry);
					Currency plantCurrency = plantCountry.getDefaultCurrency();

					uif.setCurrency(plantCurrency);
					uif.setReasonCode(new ReasonCode(reasonCodeID));
					uif.setSystemUserID(session.getSysUserProfile().getID());
					uif.setTimestamp(now);
					uif.setTemporaryID(false);
					uif.setQualityGrade(pdQualityGrade.getQualityGradeForHighPriority(true, false));
					ui.setUniqueItemFixedInfo(uif);

					// A sterile value of 0 gives the ABS max date; otherwise the expiration code
					// computes the date from today, and no code leaves the date null.
					if (porp.getSterile() == 0)
						ui.setExpirationDate(ABSUtil.getABSMaxDate());
					else {
						ui.setExpirationDate((porp.getExpirationCode() != null
								? porp.getExpirationCode().getExpirationDate(new java.sql.Date(now.getTime()))
								: null));
					}

					// create stores the item and returns its ID; the pack, scan link and later
					// reload all use this returned ID.
					long id = pdUniqueItem.create(ui);

					UniqueORPack uiop = new UniqueORPack(id);

					// Stock expiration follows the same rule as the item's expiration, using the
					// code's stock expiration date instead.
					if (porp.getSterile() == 0)
						uiop.setStockExpirationDate(ABSUtil.getABSMaxDate());
					else {
						uiop.setStockExpirationDate(
								(porp.getExpirationCode() != null ? porp.getExpirationCode()
										.getStockExpirationDate(new java.sql.Date(now.getTime())) : null));
					}

					uiop.setTreatmentType(porp.getTreatmentType());
					uiop.setCreationEmployee(new Employee(employeeID));
					uiop.setCreationTimestamp(now);
					uiop.setLabelLayout(labelLayout);
					uiop.setAssembleEmployee(null);
					uiop.setAssembleTimestamp(new Timestamp(System.currentTimeMillis()));
					uiop.setAssembleEndTimestamp(null);
					uiop.setAssembleSeconds(0);
					uiop.setLoadEmployee(null);
					uiop.setLoadTimestamp(null);
					uiop.setDeliveryEmployee(null);
					uiop.setDeliveryTimestamp(null);
					uiop.setCancelEmployee(null);
					uiop.setCancelTimestamp(null);
					uiop.setRecallEmployee(null);
					uiop.setRecallTimestamp(null);
					uiop.setReasoneCode(null);

					// A delivery point ID of zero or below means the pack has no delivery point.
					if (deliveryPointID > 0)
						uiop.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
					else {
						uiop.setDeliveryPoint(null);
					}

					pdUniqueORPack.create(uiop);

					// The scan records the creation using the item's status and stay, transaction
					// type 600 and the same ID code.
					Scan scan = new Scan();
					scan.setBusinessUnit(session.getCurrentBusinessUnit());
					scan.setPrimaryID(uiPrimaryID);
					scan.setTimestamp(now);
					scan.setScanTimestamp(now);
					scan.setCustomerLink(null);
					scan.setWearerEmploymentLink(null);
					scan.setDistributionPointLink(null);
					scan.setProductLink(new ProductLink(productID));
					scan.setSizeDefinitionLink(new SizeDefinitionLink(ui.getSizeDefinition().getID()));
					scan.setStay(ui.getStay());
					scan.setStatus(ui.getStatus());
					scan.setScanStation(session.getWorkstationCode());
					scan.setIssueDate(null);
					scan.setRoute(null);
					scan.setReasonCode(null);
					scan.setCustomerOwned(false);
					scan.setYear(ABSUtil.getYearNumber(new java.sql.Date(now.getTime())));
					scan.setWeek(ABSUtil.getWeekNumber(new java.sql.Date(now.getTime())));
					scan.setDayNo(ABSUtil.getABSDayOfWeek(new java.sql.Date(now.getTime())));
					scan.setQualityGrade(null);
					scan.setPrevStay(null);
					scan.setTransactionType(new TransactionType(600L));
					scan.setDaysLate(0);
					scan.setUniqueItemLink(new UniqueItemLink(id));
					scan.setSecondaryID(null);
					scan.setBatchnumber(null);
					scan.setScanDateOffset(0);
					scan.setWashingProcess(null);
					scan.setTreatmentType(uiop.getTreatmentType());
					pdScan.create(scan);

					// Reloading fills the item from storage so that the queue record is built from
					// the stored values.
					pdUniqueItem.load(ui);

					loadInfoForPrintingLabels(ui);

					// One queue record per item, with quantity 1 and the row's printer and layout.
					PrintQueue pq = applicationAccessService.createPrinterQueueRecord(ui, 6, labelPrinter.getID(),
							uiop.getLabelLayout().getID(), 1, null, -1, null, true, false);

					allLabels.add(pq);
					allLabelPrintersPerPrintQueue.put(Long.valueOf(pq.getID()), labelPrinter);

					// The bar moves once per label, so it fills only when noOfORLW matches the
					// total quantity of all rows.
					proxyPL.incrementBar();
				}
				// Since the loop above always finishes with quantity at -1, this holds for every
				// processed row, and the row's workstation entry is deleted once its labels exist.
				if (quantity <= 0) {
					pdOrLabelPerWorkstation.deleteForPrintLabels(workstation, productID, sizeDefinition, fmID);
				}
				// Cancellation is checked only between rows; the current quantity is written back
				// and the loop ends, and the labels already created are still committed and
				// printed below.
				if (proxyPL.isProcessCancelled()) {
					pdOrLabelPerWorkstation.updateForPrintLabels(quantity, workstation, productID, sizeDefinition,
							fmID);
					break;
				}
			}
			// The first commit makes items, packs, scans and queue records permanent before any
			// printing, so a later printing failure rolls back only the printing work.
			Transaction.commit();
			if ((allLabels != null) && (allLabels.size() > 0)) {
				Iterator<PrintQueue> it = allLabels.iterator();

				PrintQueue printQueue = null;
				LabelPrinter labelPrinter = null;
				while (it.hasNext()) {
					printQueue = (PrintQueue) it.next();
					labelPrinter = (LabelPrinter) allLabelPrintersPerPrintQueue.get(Long.valueOf(printQueue.getID()));
					applicationAccessService.printPrintQueueOnServer(printQueue, labelPrinter, false);
				}
				Transaction.commit();
			}
		} catch (RuntimeException e) {
			Transaction.rollback();
			throw e;
		} catch (Exception ex) {
			Transaction.rollback();
			if (proxyPL.isProcessCancelled()) {
				proxyPL.setErrorMessage(res.getString("msgCancelledByUser"));
			} else {
				proxyPL.setErrorMessage(res.getString("msgLabelsNotSaved"));
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Runs on every exit, including the early return for a missing printer.
			proxyPL.endProcess(session);
			proxyPL.setMessage(res.getString("msgProcessFinished"));
		}
		return allLabels;
	}

	/**
	 * Returns queued clean-room labels when cleanRoomCharge is set, otherwise null; this method
	 * itself neither commits nor rolls back, and only ServerArchipelException is caught here.
	 */
	public ArrayList<PrintQueue> approveCharge(long sterilizationRunID, String chargeNumber, long treatmentTypeID,
			boolean cleanRoomCharge, long employeeID) throws ServerArchipelException {
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		SelectionCriteria sc = new SelectionCriteria();

		ArrayList<PrintQueue> labelsList = null;
		try {
			sc.addCondition("sterilizationrun", 1, Long.valueOf(sterilizationRunID), 9);

			if (cleanRoomCharge) {
				@SuppressWarnings("rawtypes")
				ArrayList list = pdOrLabelsPerWorkstation.getCollection(sc);

				// Passing true creates queue records without committing, so they join this
				// method's uncommitted work.
				labelsList = printCleanRoomLabels(list, true);
			}
			// Each sterile pack item of the run gets a new status and stay, the batch number and
			// one or two scans.
			ArrayList<UniqueItemNonPool> uniqueItems = pdUniqueORPackSterile
					.getUniqueORPackSterileForSterilizationRun(sterilizationRunID);
			UniqueItemNonPool uniqueItem = null;
			Iterator<UniqueItemNonPool> it = uniqueItems.iterator();
			while (it.hasNext()) {
				uniqueItem = (UniqueItemNonPool) it.next();
				pdUniqueItem.load(uniqueItem);
				// The previous status and stay are saved before being overwritten so the item
				// keeps where it came from.
				uniqueItem.setPrevStatus(uniqueItem.getStatus());
				long statusId = AppServer.getInstance().getStatusID("OR", "30", session.getLocale());
				uniqueItem.setStatus(new Status(statusId));
				uniqueItem.setStatusChangeDate(timestamp);
				uniqueItem.setPrevStay(uniqueItem.getStay());

				long stayId;
				// Stay (3, 45) is used when deposit locations are in use, otherwise (3, 40).
				if (usesDepositLocations()) {
					stayId = AppServer.getInstance().getStayID(3, 45, session.getLocale());
				} else {
					stayId = AppServer.getInstance().getStayID(3, 40, session.getLocale());
				}

				uniqueItem.setStay(new Stay(stayId));
				// String.valueOf turns a null chargeNumber into the text "null".
				uniqueItem.setBatchNumber(String.valueOf(chargeNumber));

				// A scan with type 630 is always written; a second with type 62 follows when
				// deposit locations are used, both with the same batch and treatment type.
				long transactionTypeID = 630L;
				createScan(chargeNumber, treatmentTypeID, uniqueItem, transactionTypeID);
				if (usesDepositLocations()) {
					transactionTypeID = 62L;
					createScan(chargeNumber, treatmentTypeID, uniqueItem, transactionTypeID);
				}
			}
			// Run-level updates follow the per-item loop: producing unit and deposit location on
			// packs, then status 4 and the approving employee on the run.
			updateUniqueORPack(sterilizationRunID);

			pdSterilizationRun.updateStatus(sterilizationRunID, 4);

			pdSterilizationRun.updateApprovalEmp(sterilizationRunID, employeeID);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}

		return labelsList;
	}

	/**
	 * True only when the plant has ORSDEPOSIT and the current unit has a non-empty sterile deposit
	 * location; each call repeats the module lookup.
	 */
	private boolean usesDepositLocations() {
		return hasORSDeposit() && !ABSUtil.isEmpty(session.getCurrentBusinessUnit().getDepositLocationSterile());
	}

	/**
	 * makeScan builds the scan from the item's current state, so the new status and stay must
	 * already be set; batch and treatment type are then overridden.
	 */
	public void createScan(String chargeNumber, long treatmentTypeID, UniqueItem uniqueItem, long transactionTypeID)
			throws ServerArchipelException {
		Scan scan = uniqueItem.makeScan(session.toUserSession(), transactionTypeID);
		scan.setBatchnumber(String.valueOf(chargeNumber));
		scan.setTreatmentType(new TreatmentType(treatmentTypeID));
		pdScan.create(scan);
	}

	@SuppressWarnings("unchecked")
	public void updateUniqueORPack(long sterilizationRunID) throws ServerArchipelException {
		SelectionCriteria selCriteria = new SelectionCriteria();
		selCriteria.addCondition("STERILIZATIONRUN_ID", 1, Long.valueOf(sterilizationRunID), 9);
		ArrayList<UniqueORPack> uniqueorpack = pdUniqueORPack.getCollection(selCriteria);

		if (uniqueorpack != null) {
			for (int i = 0; i < uniqueorpack.size(); i++) {
				UniqueORPack uorp = (UniqueORPack) uniqueorpack.get(i);

				pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", Long.valueOf(uorp.getID()),
						"PRODUCEDBYBU_ID", Long.valueOf(session.getCurrentBusinessUnit().getID()), 2);

				if (usesDepositLocations()) {
					pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", Long.valueOf(uorp.getID()),
							"DEPOSITSTOCKLOCATION", session.getCurrentBusinessUnit().getDepositLocationSterile(), 2);
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public ArrayList<PrintQueue> printCleanRoomLabels(ArrayList orLabelsPerWorkstation) throws ServerArchipelException {
		return printCleanRoomLabels(orLabelsPerWorkstation, false);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<PrintQueue> printCleanRoomLabels(ArrayList orLabelsPerWorkstation, boolean justCreatePrintQueue)
			throws ServerArchipelException {
		if ((orLabelsPerWorkstation != null) && (orLabelsPerWorkstation.size() != 0)) {
			ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
			ArrayList<PrintQueue> allLabels = new ArrayList<PrintQueue>();
			try {
				proxyPL.startProcess();
				proxyPL.setNoOfUnitsBar(noOfORLW);
				Iterator it = orLabelsPerWorkstation.iterator();
				OrLabelsPerWorkstation or = null;
				HashMap<Long, LabelPrinter> allLabelPrintersPerPrintQueue = new HashMap<Long, LabelPrinter>();

				long labelLayoutID = -1L;
				while (it.hasNext()) {
					// The bar moves before each row is processed, so a failing row is already
					// counted.
					proxyPL.incrementBar();
					or = (OrLabelsPerWorkstation) it.next();

					labelLayoutID = pdProductORPack
							.getAssemblyLabelLayoutIDFromProductORPack(or.getProduct().getID());
					// A layout ID below zero means the product has no assembly layout; the message
					// names product, size and finishing method, with a blank for missing
					// descriptions.
					if (labelLayoutID < 0L) {
						proxyPL.setErrorMessage(
								res.getString("msgNoAssemblyLabelFound") + " " + res.getString("Product") + " "
										+ ((OrLabelsPerWorkstation) or).getProduct().getCode() + " | "
										+ (or.getProduct().getDescription(session.getCurrentLanguage()) != null
												? or.getProduct().getDescription(session.getCurrentLanguage())
														.getDescription()
												: " ")
										+ "  " + res.getString("Size") + " " + or.getSize().getCode() + " | "
										+ (or.getSize().getDescription(session.getCurrentLanguage()) != null
												? or.getSize().getDescription(session.getCurrentLanguage())
														.getDescription()
												: "")
										+ " " + res.getString("FinishingMethod") + " "
										+ or.getFinishingMethod().getCode() + " | " + (
										or.getFinishingMethod().getDescription(session.getCurrentLanguage()) != null
												? or.getFinishingMethod().getDescription(session.getCurrentLanguage())
														.getDescription()
												: ""));

						proxyPL.setErrorMessage(res.getString("msgProcessFailed"));
						// Rolls back and returns the records built so far; in approveCharge this
						// also undoes that call's uncommitted work.
						Transaction.rollback();
						return allLabels;
					}

					pdFabric.load(or.getProduct().getFabric());

					LabelPrinter labelPrinter = pdLabelPrinter
							.getConfiguredLabelPrinter(labelLayoutID, workstation);

					if (labelPrinter == null) {
						proxyPL.setErrorMessage(res.getString("msgNoLabelPrinterFound"));
						proxyPL.setErrorMessage(res.getString("msgProcessFailed"));
						Transaction.rollback();
						return allLabels;
					}

					PrintQueue pq = applicationAccessService.createPrinterQueueRecord(or, 10, labelPrinter.getID(),
							labelLayoutID, or.getQuantity() / or.getFinishingMethod().getPriceFactor(), null, -1, null,
							true, false);

					allLabels.add(pq);

					allLabelPrintersPerPrintQueue.put(Long.valueOf(pq.getID()), labelPrinter);

					proxyPL.setMessage(res.getString("Product") + " " + or.getProduct().getCode() + " | "
							+ (or.getProduct().getDescription(session.getCurrentLanguage()) != null
									? or.getProduct().getDescription(session.getCurrentLanguage()).getDescription()
									: " ")
							+ "  " + res.getString("Size") + " " + or.getSize().getCode() + " | "
							+ (or.getSize().getDescription(session.getCurrentLanguage()) != null
									? or.getSize().getDescription(session.getCurrentLanguage()).getDescription()
									: "")
							+ " " + res.getString("FinishingMethod") + " "
							+ or.getFinishingMethod().getCode() + " | " + (
							or.getFinishingMethod().getDescription(session.getCurrentLanguage()) != null
									? or.getFinishingMethod().getDescription(session.getCurrentLanguage())
											.getDescription()
									: ""));
				}

				// Commits only when records exist and the caller did not ask for queue records
				// alone; otherwise the caller's transaction decides.
				if (!justCreatePrintQueue) {
					if ((allLabels != null) && (allLabels.size() > 0)) {
						Transaction.commit();
					}
				}
			} catch (RuntimeException e) {
				Transaction.rollback();
				throw e;
			} catch (Exception ex) {
				Transaction.rollback();
				if (proxyPL.isProcessCancelled()) {
					proxyPL.setErrorMessage(res.getString("msgCancelledByUser"));
				} else {
					proxyPL.setErrorMessage(res.getString("msgLabelsNotSaved"));
				}
				ExceptionHandlerServer.handle(ex);
			} finally {
				proxyPL.endProcess(session);
				proxyPL.setMessage(res.getString("msgProcessFinished"));
			}
			return allLabels;
		}

		return null;
	}

	/**
	 * Loads the business unit, plant and optional fabric and department; distribution and delivery
	 * points are loaded only for pool items that have one.
	 */
	private void loadInfoForPrintingLabels(UniqueItem ui) throws Exception {
		pdBusinessUnit.load(ui.getBusinessUnit());
		pdPlant.load(ui.getBusinessUnit().getPlant());

		if (ui.getProduct().getFabric() != null) {
			pdFabric.loadInfo(ui.getProduct().getFabric());
		}
		if (ui.getDepartment() != null) {
			pdDepartment.load(ui.getDepartment());
		}
		if (((ui instanceof UniqueItemPool))
				&& (((UniqueItemPool) ui).getDistributionPoint() != null)) {
			pdDistributionPoint.load(((UniqueItemPool) ui).getDistributionPoint());
			pdDeliveryPoint.load(((UniqueItemPool) ui).getDistributionPoint().getDeliveryPoint());
		}
	}

	@SuppressWarnings("rawtypes")
	public ArrayList<PrintQueue> reprintLabels() throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
		ArrayList<PrintQueue> allLabels = new ArrayList<PrintQueue>();
		try {
			Iterator i = IDs.iterator();

			proxyPL.startProcess();
			proxyPL.setMessage(res.getString("msgProcessStarted"));

			proxyPL.setNoOfUnitsBar(IDs.size());
			// Cancellation is checked before every ID, and IDs without a layout are skipped
			// without moving the bar.
			while ((i.hasNext()) && (!proxyPL.isProcessCancelled())) {
				long nextID = ((Long) i.next()).longValue();
				long labelLayoutID = pdLabelLayout.getLayoutForReprintLabels(nextID);
				if (labelLayoutID > -1L) {
					LabelPrinter lp = pdLabelPrinter.getConfiguredLabelPrinter(labelLayoutID,
							session.getWorkstation().getID());

					if (lp == null) {
						throw new ServerArchipelException(res.getString("msgNoLabelLayoutPrinter"),
								res.getString("msgNoLabelLayoutPrinter"));
					}

					UniqueItem ui = new UniqueItemPool(nextID);
					pdUniqueItem.load(ui);

					loadInfoForPrintingLabels(ui);
					long deliveredStatusID = AppServer.getInstance().getStatusID("OR", "40", session.getLocale());
					long assembledStatusID = AppServer.getInstance().getStatusID("OR", "20", session.getLocale());
					// A failed read of PACKLABELPRINTING is logged and treated as 0.
					int settingPackLabelPrinting = 0;
					try {
						settingPackLabelPrinting = AppServer.getInstance().getIntSettingValue(
								session.getCurrentBusinessUnit().getPlant(), "PACKLABELPRINTING");
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
						settingPackLabelPrinting = 0;
					}
					PrintQueue pq = null;
					// Delivered status gives type 7, assembled status with the setting above 0
					// gives 9, anything else 6; an assembled item with setting 1 gives 9, with
					// setting 0 gives 6.
					if (ui.getStatus().getID() == deliveredStatusID) {
						pq = applicationAccessService.createPrinterQueueRecord(ui, 7, lp.getID(), labelLayoutID, 1,
								null, -1, null, true, false);
					} else if ((settingPackLabelPrinting > 0) && (ui.getStatus().getID() == assembledStatusID)) {
						pq = applicationAccessService.createPrinterQueueRecord(ui, 9, lp.getID(), labelLayoutID, 1,
								null, -1, null, true, false);
					} else
						pq = applicationAccessService.createPrinterQueueRecord(ui, 6, lp.getID(), labelLayoutID, 1,
								null, -1, null, true, false);
					allLabels.add(pq);
					proxyPL.incrementBar();
				}
			}

			// A cancelled run rolls back the queue records created so far.
			if (proxyPL.isProcessCancelled()) {
				Transaction.rollback();
				proxyPL.setMessage(res.getString("msgProcessCancelled"));
			} else
				Transaction.commit();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return allLabels;
		} finally {
			proxyPL.endProcess(session);
			proxyPL.setMessage(res.getString("msgProcessFinished"));
		}
		return allLabels;
	}

	/**
	 * True only when the plant has ADVANCEDPURCHASING; a failed lookup is logged and yields false.
	 */
	private boolean hasAdvancedPurchasing() {
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasADVANCEDPURCHASING;
	}

	/**
	 * Same as hasAdvancedPurchasing for ORSDEPOSIT; a failed lookup is logged and leaves false.
	 */
	private boolean hasORSDeposit() {
		boolean hasORSDeposit = false;
		try {
			hasORSDeposit = AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(), "ORSDEPOSIT");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasORSDeposit;
	}
}
