package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private Session session = AppServer.getCurrentSession();

	private DeliveryService deliveryService;

	IPDARTransaction pdARTransaction;

	IPDDistributionPoint pdDistributionPoint;

	IPDDeliveryVariations pdDeliveryVariations;

	IPDSizeDefinition pdSizeDefinition;

	IPDPackingNote pdPackingNote;

	IPDProductListPerCustomer pdProductListPerCustomer;

	IPDTransportArticle pdTransportArticle;

	IPDCustomerActivities pdCustomerActivities;

	IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
	
	IPDProductConversionCPL pdProductConversionCPL;

	IPDProductConversion pdProductConversion;

	private BusinessUnit actualBusinessUnit = null;

	protected ArrayList contractPOLineList = new ArrayList();

	protected static String lastLogMask = "";

	/**
	 * Static and synchronized so every caller in the JVM shares one last-used mask; the name only
	 * has minute resolution, so two logs for the same base name in the same minute would otherwise
	 * collide.
	 */
	public static synchronized File createLogFile(String directory, String fileName)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = Calendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		// move forward minute by minute until the mask differs from the last one used
		while (logMask.equals(lastLogMask))
		{
			// Shifting the clock forward a minute makes the name unique, not the real time, so
			// rapid calls produce names stamped in the future, e.g. 20240101_10h05 then
			// 20240101_10h06.
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		// Only the latest mask is remembered, so uniqueness holds against the immediately
		// preceding call, not against all earlier ones.
		lastLogMask = logMask;
		fileName = fileName + "_" + logMask + ".log";
		// The log folder is used as a plain string prefix, so it must end with a separator for the
		// "processes" subfolder to land inside it.
		String folder = ABSFolders.getInstance().getLogFolder() + "processes";
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	public BusinessUnit getActualBusinessUnit()
	{
		// An explicitly set business unit wins; with none set, the session's current unit is used
		// on every call, so it follows session changes.
		return (actualBusinessUnit != null ? actualBusinessUnit : session.getCurrentBusinessUnit());
	}

	public void setActualBusinessUnit(BusinessUnit actualBusinessUnit)
	{
		this.actualBusinessUnit = actualBusinessUnit;
	}

	/**
	 * Returns the created id, or -1 when creation fails; failures are logged and never rethrown,
	 * so callers must check for -1.
	 */
	public long createArTransactionWithExtraLog(ARTransaction arTrans, InvoiceHeader invoice) {
		long otherArTransactionID = -1;

		try {
			// Origin is stamped before the create, overwriting whatever the caller set.
			arTrans.setOrigin(3);
			return pdARTransaction.create(arTrans);
		} catch (Exception e) {
			Date date = new Date(System.currentTimeMillis());
			// A fresh exception is used only to carry a stack trace for the diagnostic log
			// entries; the real cause is logged last.
			Exception exe = new Exception();
			if (invoice != null) {
				ExceptionHandlerServer.handleWithLogOnly(exe, "Error in creating artransaction in complete settlement : " + date + " BusinessUnit_id : "
						+ (session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getID() : -1) + " For invoice nr : "
						+ invoice.getInvoiceNumber() + " invoice_id" + invoice.getID() + " invoice status"
						+ (invoice.getStatus() != null ? invoice.getStatus().getID() : -1));
			}

			try {
				// Looks up a conflicting transaction for diagnostics only; its id is logged but
				// never returned, and it stays -1 if the lookup fails.
				otherArTransactionID = pdARTransaction.verifyIfAnyOtherTransactionExist(arTrans.getBusinessUnit().getID(), arTrans.getARTransactionType().getID(),
						arTrans.getDebitCredit(), arTrans.getOriginalArtransaction());
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error in finding the other artransaction that exists !");
			}
			
			ExceptionHandlerServer.handleWithLogOnly(exe, "ARTransaction_id for the existing one is : " + otherArTransactionID);
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	return -1;	
	}

	public SoilCount getSoilCountForInternalCalc(long dipID, long customerID, long ldate, boolean loadCircInventory, BusinessUnit processingBU,
			boolean fromSoilCountEntryPerCons, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException
	{
		Date date = ABSUtil.fromLongToDate(ldate);

		try
		{
			// Errors are passed to the handler and null is returned, so callers must handle a null
			// soil count.
			return getSoilCount(dipID, customerID, date, false, loadCircInventory, false, false, null, true, processingBU, false, fromSoilCountEntryPerCons,
					calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * This method is used to update all total in the route control.
	 * 
	 * @param routeControl
	 *            RouteControl
	 */
	public void updateRouteControlTotals(RouteControl routeControl) throws ServerArchipelException
	{
		if (routeControl != null)
		{
			routeControl.setTotalChargeMinusAdj(routeControl.getSumInvoicesTotalChargeMinusAdj());
			routeControl.setTotalChargePlusAdj(routeControl.getSumInvoicesTotalChargePlusAdj());
			routeControl.setTotalCodMinusAdj(routeControl.getSumInvoicesTotalCODMinusAdj());
			routeControl.setTotalCodPlusAdj(routeControl.getSumInvoicesTotalCODPlusAdj());
			routeControl.setTotalChargePayThisAmnt(routeControl.getSumInvoicesChargePayThisAmnt());
			routeControl.setTotalCodPayThisAmnt(routeControl.getSumInvoicesCODPayThisAmnt());
			routeControl.setTotalChargeUndelivered(routeControl.getSumInvoicesTotalChargeUndelivered());
			routeControl.setTotalCodUndelivered(routeControl.getSumInvoicesTotalCODUndelivered());
			routeControl.setTotalCodDelayed(routeControl.getSumInvoicesTotalCODDelayed());
			// Pre-billed totals are set from their own getters, not from invoice sums, so these
			// two keep their current values.
			routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled()); 
			routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled());
			routeControl.setTotalChargeCollections(routeControl.getSumInvoicesTotalChargeCollections());
		}
	}

	/**
	 * Caches lines by equality in contractPOLineList so each line is loaded from the database
	 * once; later equal lines get only price and quantity copied from the cached one.
	 */
	protected void loadContractPOLineFromList(ContractPurchaseOrderLine contractPOLine) throws ServerArchipelException
	{
		int contractPOLineIndex = contractPOLineList.indexOf(contractPOLine);
		if (contractPOLineIndex >= 0)
		{
			ContractPurchaseOrderLine cpoLine = (ContractPurchaseOrderLine) contractPOLineList.get(contractPOLineIndex);
			contractPOLine.setPrice(cpoLine.getPrice());
			contractPOLine.setQuantity(cpoLine.getQuantity());
		} else
		{
			pdContractPurchaseOrderLine.loadInfo(contractPOLine);
			// The caller's own object is cached, so later changes to it also change what
			// subsequent lookups copy.
			contractPOLineList.add(contractPOLine);
		}
	}
	
	protected void checkPhaseOutProductAndCreateDV(DeliveryVariations deliveryVariation) throws ServerArchipelException {
		long phaseOutProdID = pdProductConversionCPL.getPhaseOutConversionProduct(deliveryVariation.getProduct().getID(), deliveryVariation.getSizeDefinition().getID(),
				deliveryVariation.getFinishingMethod().getID(), deliveryVariation.getDistributionPoint().getID(), deliveryVariation.getDeliveryDate());
		// A phase-out product id of zero or less means no conversion applies and nothing is
		// created.
		if(phaseOutProdID > 0) {
			ArrayList prodSizeFM = pdProductConversion.getPhaseOutDestinationProdSizeFM(deliveryVariation.getProduct().getID(), deliveryVariation.getSizeDefinition().getID(), deliveryVariation.getFinishingMethod().getID(),phaseOutProdID);
			// The result is read positionally as product, size and finishing method ids, so a
			// non-empty list must hold at least three Long values.
			if(prodSizeFM.size() > 0) {
				DeliveryVariations dvPhaseOut = (DeliveryVariations) deliveryVariation.makeCopy();
				dvPhaseOut.setProduct(new Product(((Long)prodSizeFM.get(0)).longValue()));
				dvPhaseOut.setSizeDefinition(new SizeDefinition(((Long)prodSizeFM.get(1)).longValue()));
				dvPhaseOut.setFinishingMethod(new FinishingMethod(((Long)prodSizeFM.get(2)).longValue()));
				try {
					pdDeliveryVariations.create(dvPhaseOut, false);
				}catch (UniqueConstrainedException ex) {
					int amountR = dvPhaseOut.getAmount();
					// getUnique refreshes dvPhaseOut from the stored row, which is why the new
					// amount is saved first and added back afterwards.
					long id = pdDeliveryVariations.getUnique(dvPhaseOut);
					dvPhaseOut.setID(id);
					long oldPlantDepID = HelperService.getIDByCode("DELIVERYVARIATIONS", "DELIVERYVARIATIONS_ID", "OLDPLANTDEPARTMENT_ID", Long.valueOf(id));
					// A zero id from the lookup stands for no old plant department.
					if (oldPlantDepID == 0) {
						dvPhaseOut.setOldPlantDepartment(null);
					}else {
						dvPhaseOut.setOldPlantDepartment(new PlantDepartment(oldPlantDepID));
					}
					dvPhaseOut.setAmount(dvPhaseOut.getAmount() + amountR);
					pdDeliveryVariations.store(dvPhaseOut);
				}
			}
		}
	}

	/**
	 * The note is stored before it is processed as a delivery, so processing works on a persisted
	 * note.
	 */
	private void createProcessCorrectionTicketForRejects(DeliveryVariations dvSoilCount, SoilHeader soilCount, long customerID) throws ServerArchipelException {
		PackingNote pn = createCorrectionTicketForRejects(dvSoilCount, soilCount, customerID);
		ArrayList<PackingNoteLine> pnl = createCorrectionTicketLineForRejects(dvSoilCount, customerID, pn);
		pn.setAllPackingNoteLines(pnl);
		pdPackingNote.create(pn);
		deliveryService.processDeliveryNote(null, pn, session.getCurrentBusinessUnit().getPlant(), true, false);
	}

	private ArrayList<PackingNoteLine> createCorrectionTicketLineForRejects(DeliveryVariations dvSoilCount, long customerID,
			PackingNote pn) throws ServerArchipelException {
		ArrayList<PackingNoteLine> pnl = new ArrayList<PackingNoteLine>(1);
		PackingNoteLine line = new PackingNoteLine();
		line.setDbFlag('I');
		line.setProduct(dvSoilCount.getProduct());
		line.setSizeDefinition(dvSoilCount.getSizeDefinition());
		line.setFinishingMethod(dvSoilCount.getFinishingMethod());
		// Rejects are booked as a negative delivery, e.g. 5 rejected pieces give a delivered
		// amount of -5.
		line.setDeliveredAmount(dvSoilCount.getAmount() * -1);

		ArrayList<String> plpcInfo = pdProductListPerCustomer.getCustomDescriptions(dvSoilCount.getSoilCountDate(), dvSoilCount.getProduct().getID(), dvSoilCount
				.getSizeDefinition().getID(), dvSoilCount.getFinishingMethod().getID(), customerID);

		// fall back to the size star definition when nothing is found for the exact size
		if (plpcInfo == null){
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			plpcInfo = pdProductListPerCustomer.getCustomDescriptions(dvSoilCount.getSoilCountDate(), dvSoilCount.getProduct().getID(), sizeStarID, dvSoilCount
					.getFinishingMethod().getID(), customerID);
		}
	if(plpcInfo!= null){
		// The custom description list is read as code at index 0 and description at index 1.
		line.setCustomCode(plpcInfo.get(0));
		line.setCustomDesc(plpcInfo.get(1));
		} 
		line.setPackingNote(pn);

		pnl.add(line);
		return pnl;
	}

	private PackingNote createCorrectionTicketForRejects(DeliveryVariations dvSoilCount, SoilHeader soilCount, long customerID) throws ServerArchipelException {
		PackingNote pn = new PackingNote();
		pn.setNoteNumber(pdPackingNote.getNoteNumber(getActualBusinessUnit().getCode()));
		pn.setProductionDate(dvSoilCount.getSoilCountDate());
		pn.setDeliveryDate(dvSoilCount.getSoilCountDate());
		pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", session.getLocale())));
		pn.setDistributionPoint(dvSoilCount.getDistributionPoint());
		// Missing department and customer are filled in so later steps can reach the customer
		// through the distribution point; an existing customer is left as it is.
		if(pn.getDistributionPoint().getDepartment() == null) {
			pn.getDistributionPoint().setDepartment(new Department());
		}
		if(pn.getDistributionPoint().getDepartment().getCustomer() == null) {
			pn.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));
		}
		pn.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
		pn.setRemark(res.getString("msgRejection"));
		pn.setReferenceNumber("REJECTION");

		// set process BU
		pn.setProcessBU(soilCount.getProcessBusinessUnit());

		// set invoice bu and internalProcessingBU, the BU that will do the invoicing
		ArrayList<BusinessUnit> businessUnitList = pdCustomerActivities.getInternalAndInvBUForProduct(customerID, dvSoilCount.getProduct().getID(), soilCount
				.getProcessBusinessUnit().getID());
		if (businessUnitList != null)
		{
			// The list is read as internal processing unit first, invoice unit second; an id of
			// zero or less leaves the internal processing unit unset.
			BusinessUnit bu = businessUnitList.get(0);
			if (bu.getID() > 0)
				pn.setInternalProcessingBU(bu);
			pn.setInvoiceBU(businessUnitList.get(1));
		}

		pn.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
		long deliveryPointID = pdDistributionPoint.getDeliveryPointForDistributionPoint(dvSoilCount.getDistributionPoint().getID());
		pn.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
		// The route is calculated after the distribution and delivery points are set, since it is
		// derived from them.
		deliveryService.calculateRouteOnPackingNote(pn);// calculate route
		pn.setSequenceNumber((byte) 1);
		pn.setOccupancy((short) 100);
		pn.setOrigin(3);
		pn.setOriginalDate(dvSoilCount.getSoilCountDate());
		pn.setEndDateForUse(dvSoilCount.getSoilCountDate());
		// The day number comes from the delivery date, which equals the soil count date here.
		pn.setDayNumber(ABSUtil.getABSDayOfWeek(pn.getDeliveryDate()));
		return pn;
	}

}
