package obvatia.bl.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper
{

	protected void registerInscanORPack(UniqueItem uniqueItem, int scanType, WebOrderLine wol,String scanStation) throws ServerArchipelException
	{
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		long transactionTypeID = 1L;
		Stay stayOR = new Stay(AppServer.getInstance().getStayID(3, 50, this.getSession().getLocale()));
		Stay scanStay = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" ITEM SCANNED registerInscanORPack  TIME: " + sdf.format(new java.util.Date(System.currentTimeMillis())));

		// Each scan type maps to a transaction type and a stay: 18 records transaction 62 and 27
		// records 650. Any other scan type keeps transaction type 1 and leaves scanStay null, so
		// an item whose pool type is not 3 is stored with a null stay.
		switch (scanType)
		{
		case 1:
			transactionTypeID = 1L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 30, this.getSession().getLocale()));
			break;

		case 3:
			transactionTypeID = 3L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 32, this.getSession().getLocale()));
			break;

		case 4:
			transactionTypeID = 4L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 31, this.getSession().getLocale()));
			break;

		case 6:
			transactionTypeID = 6L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 33, this.getSession().getLocale()));
			break;

		case 18:
			transactionTypeID = 62L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 37, this.getSession().getLocale()));
			break;
		case 27:
			transactionTypeID = 650L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 30, this.getSession().getLocale()));
			break;
		default:
			break;
		}

		DistributionPoint lastDP = null;
		if(uniqueItem instanceof UniqueItemPool)
		{
			lastDP = ((UniqueItemPool) uniqueItem).getDistributionPoint();
			if(lastDP != null)
				((UniqueItemPool) uniqueItem).setLastDistributionPointLink(new DistributionPointLink(lastDP.getID()));
			else
				lastDP = ((UniqueItemPool) uniqueItem).getLastDistributionPoint();
		}
		else if(uniqueItem instanceof UniqueItemNonPool)
		{
			lastDP = new DistributionPoint(uniqueItem.getDistributionPointID());
		}
		// The previous status is captured before it is overwritten, because the delivery-variation
		// check further down reads it to see whether the item was already at status 50 or 60.
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		if(uniqueItem.getPoolItem() == 3)
		{
			Status used = new Status();
			used.setStatusType("OR");
			used.setCode("50");
			this.pdStatus.loadByUniqueIndex(used);
			uniqueItem.setStatus(used);
			uniqueItem.setStay(stayOR);
		}
		else
		{
			uniqueItem.setStatus(getStatus("20"));
			uniqueItem.setStay(scanStay);
		}
		// The status and stay change dates use the in-scan date, while the last in-scan and last
		// scan dates use the current time.
		uniqueItem.setStatusChangeDate(new java.sql.Timestamp(m_inscanDate.getTime()));
		uniqueItem.setPrevStay(uniqueItem.getStay());
		uniqueItem.setStayChangeDate(new java.sql.Timestamp(m_inscanDate.getTime()));

		uniqueItem.setLastInScanDate(timestamp);
		uniqueItem.setLastScanDate(timestamp);

		// The pool item's current distribution point is cleared only after it was copied into
		// lastDP and the last-distribution-point link. Moving this above that block would lose the
		// point the item came back from.
		if(uniqueItem instanceof UniqueItemPool)
			((UniqueItemPool) uniqueItem).setDistributionPoint(null);

		UniqueItemFixedInfo uifi = new UniqueItemFixedInfo(uniqueItem.getID());
		this.pdUniqueItemFixedInfo.loadInfo(uifi);
		uniqueItem.setUniqueItemFixedInfo(uifi);
		this.pdUniqueItem.store(uniqueItem);

		Customer customer = null;
		if(lastDP != null)
		{
			this.pdDistributionPoint.loadRelatedInfo(lastDP);
			customer = lastDP.getDepartment().getCustomer();
		}

		ProductListPerCustomer plpc = uniqueItem.getPlpc();
		UniqueORPack uniqueORPack = null;
		if(customer != null)
		{
			uniqueORPack = this.pdProductORPack.isORPackContents(uniqueItem.getID(), true);
			if(AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" BEFORE LOAD PLPC(scanprocess):  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));

			if(uniqueORPack != null)
			{

				this.pdUniqueORPack.load(uniqueORPack);
				long finishingMethodID = uniqueORPack.getFinishingMethod() != null ? uniqueORPack.getFinishingMethod().getID() : -1;
				plpc = this.pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), uniqueORPack.getProduct().getID(),
						uniqueORPack.getSizeDefinition().getID(), finishingMethodID);
			}
			else
			{

				long finishingMethodID = uniqueItem.getFinishingMethod() != null ? uniqueItem.getFinishingMethod().getID() : -1;
				// Pool type 3 items are looked up without a date. Other items are looked up for
				// today with the extra arguments.
				if(uniqueItem.getPoolItem() == 3)
					plpc = this.pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), uniqueItem.getProduct().getID(), uniqueItem
							.getSizeDefinition().getID(), finishingMethodID);
				else
					plpc = this.pdProductListPerCustomer.getProductListPerCustomer(today, customer.getID(), uniqueItem.getProduct().getID(), uniqueItem
							.getSizeDefinition().getID(), finishingMethodID, -1, false, true);

			}
			if(AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER LOAD PLPC(scanprocess):  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
		}
		if(plantProcess == null)
		{

			// The OR pack was looked up above only when a customer was found, so it is loaded here
			// for items without one.
			if(uniqueORPack == null)
			{
				if(AppServer.getInstance().isScansExtraloggingEnabled())
					ExceptionHandlerServer.addToLog(" BEFORE LOAD UNIQUE OR PACK(scanprocess):  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
				uniqueORPack = this.pdProductORPack.isORPackContents(uniqueItem.getID(), true);
				if(uniqueORPack != null)
					this.pdUniqueORPack.load(uniqueORPack);
				if(AppServer.getInstance().isScansExtraloggingEnabled())
					ExceptionHandlerServer.addToLog(" AFTER LOAD UNIQUE OR PACK(scanprocess): "+uniqueItem.getPrimaryID()+" TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
			}
			if(AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" BEFORE CREATE DELIVERY VAR:  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
			// This check is separate from the pool-type check below, so one scan can create two
			// delivery variations.
			if(uniqueORPack != null && uniqueORPack.getStatus().getCode().equals("40"))
				createDeliveryVariation(uniqueItem, plpc, lastDP, true, wol);

			if((((uniqueItem.getPoolItem() == 3))
					&& !(uniqueItem.getPrevStatus().getCode().equals("50")))
					&& !(uniqueItem.getPrevStatus().getCode().equals("60")))
				createDeliveryVariation(uniqueItem, plpc, lastDP, true, wol);
			
			if(AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER CREATE DELIVERY VAR:  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
		}
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" BEFORE CREATION OF SCAN RECORD  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
        Scan scan = null;
        // Only an interactive session attaches the user to the scan. Plant processes pass null.
        if(plantProcess == null)
        	scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
        else
        	scan = uniqueItem.makeScan(null, transactionTypeID);
		scan.setIssueDate(today);
		scan.setReasonCode(null);
		// When an in-scan date was set, the offset is the negative day count from it to today. For
		// example, an in-scan date two days back gives -2. Otherwise it is 0.
		if(m_bIsSetInscanDate)
			scan.setScanDateOffset(ABSUtil.getNegDaysBetween(m_inscanDate, new java.sql.Date(timestamp.getTime())));
		else
			scan.setScanDateOffset(0);

		scan.setDaysLate(0);
		if(uniqueItem.getUniqueItemRoute() != null)
			scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
		scan.setScanTimestamp(timestamp);
		// A type 27 scan records the item's customer and the station, and clears the issue date
		// and quality grade set on the scan.
		if(scanType == 27)
		{
			scan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
			scan.setScanStation(scanStation);
			scan.setIssueDate(null);
			scan.setQualityGrade(null);
		}

		this.pdScan.create(scan);
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" AFTER CREATION OF SCAN RECORD  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" BEFORE DECREASE ON SITE INVENTORY  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));

		boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(
				plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant(), "RECORDONSITEINVENTORY");
		// customer is taken from lastDP's department above, so this depends on that department
		// having a customer.
		if(recOnSiteInv && lastDP !=null)
		{
			long finishingMethodID = uniqueItem.getFinishingMethod() != null ? uniqueItem.getFinishingMethod().getID() : -1;
			// adjustment type: 5 for a plain in-scan, 13 for an in-scan from a web order
			this.pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(m_inscanDate, customer.getID(), lastDP.getID(), uniqueItem.getProduct()
					.getID(), uniqueItem.getSizeDefinition().getID(), finishingMethodID, wol == null ? 5 : 13,
					null, -1);

		}
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" AFTER DECREASE ON SITE INVENTORY  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
		// The OR pack status is updated for every scan except a type 1 scan whose stay matches
		// stay (1, 20).
		if(!(((scanType == 1) && (uniqueItem.getStay().getID() == AppServer.getInstance().getStayID(1, 20, this.getSession()
				.getLocale())))))
		{
			this.pdUniqueItem.updateORPackStatus(uniqueItem);
		}
		
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" END registerInscanORPack:  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));


	}

	public void processLateScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept) throws ServerArchipelException
	{
	    // A rejected late scan returns before anything is read or stored.
	    if (!accept)
	    	return;

		boolean scanByRoute = isScanByRoute();
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		UniqueItemFixedInfo uifi = new UniqueItemFixedInfo(uniqueItem.getID());
		this.pdUniqueItemFixedInfo.loadInfo(uifi);
		uniqueItem.setUniqueItemFixedInfo(uifi);
		uniqueItem.setLastOutScanDate(timestamp);
		uniqueItem.setLastScanDate(timestamp);
		uniqueItem.setPrevStay(uniqueItem.getStay());
		uniqueItem.setStayChangeDate(timestamp);
		uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 36, this.getSession().getLocale())));

		// A late scan is recorded as transaction type 5, with the item moved to stay (1, 36).
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 5L);
		scan.setStay(uniqueItem.getStay());
		scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
		scan.setDaysLate(0);
		scan.setQualityGrade(null);
		scan.setReasonCode(null);
		if(scanByRoute && (uniqueItem.getUniqueItemRoute() != null))
			scan.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());

		this.pdUniqueItem.storeInfo(uniqueItem);
		if(scanByRoute)
		{
			// A route ID of 0 means no route row exists yet, so one is created under the item's
			// own ID. Otherwise the existing row is updated.
			if(uniqueItem.getUniqueItemRoute().getID() == 0L)
			{
				uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
				this.pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
			}
			else
			{
				this.pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
			}
		}
		// This call comes before flagOptionsPerDialog is read for the "OutScan" options.
		getFlagsForMultipleDialogs();
		updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
		this.pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

		// The flags are attached after updateFlagsList has run on this list and before the scan is
		// created.
		scan.setAllFlags(scanFlags);

		this.pdScan.create(scan);

	}

	public void processRepairScan(long uiID, ArrayList scanFlags, ArrayList repairs, boolean accept) throws ServerArchipelException, ScanException 
	{
		processRepairScan(uiID, scanFlags, repairs, accept, false, true);
		
	}

}
