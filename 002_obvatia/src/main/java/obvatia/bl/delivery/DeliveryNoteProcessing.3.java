package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.IPDEmailDocument;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.customer.IPDOveruseHistory;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject
{
    /**
     * The session is captured when the bean is created. Prototype scope gives each use its own
     * instance and session.
     */
    private Session                     session         = AppServer.getCurrentSession();
    private DeliveryService deliveryService;

    private IPDPackingNote              pdPackingNote;
    private IPDPackingNoteLine          pdPackingNoteLine;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDDistributionPoint        pdDistributionPoint;
    private IPDDeliveryScan             pdDeliveryScan;
    private IPDPlantDepartment          pdPlantDepartment;
    private IPDProductListPerCustomer   pdProductListPerCustomer;
    private IPDStop                     pdStop;
    private IPDCustomerActivities       pdCustomerActivities;
    private IPDWorkstation              pdWorkstation;
    private ABSResourceBundle           res;
    int origin = 2;


    private boolean bDelayInCirc;
    private IPDOveruseHistory           pdOveruseHistory;
    private IPDEmailDocument            pdEmailDocument;
    private IPDFreeOfChargeAdjustment   pdFreeOfChargeAdjustment;

    private IPDEmailSetting         pdEmailSetting;
    private IPDEmployee             pdEmployee;


    private void createOveruseHistoryAndEmailDocument(ProxyCallbackProgressListenerWithLogger proxyPL, PackingNote pn) throws ServerArchipelException
    {
        boolean emailSettingsAlreadyRead = false;
        // Read once and reused for every line of the packing note
        ArrayList<EmailSetting> alEmailSettings = null;
        Employee                em = null;

        for (PackingNoteLine pnl : pn.getAllPackingNoteLines())
        {
            // Lines with nothing delivered, or lines given out with a free-of-charge reason, never
            // count as overuse.
            if (pnl.getDeliveredAmount() <= 0 || pnl.getFreeOfChargeReason() != null)
                continue;

            long dipID        = pn.getDistributionPoint().getID();
            long productID          = pnl.getProduct().getID();
            long sizeDefintionID = pnl.getSizeDefinition().getID();
            long finishingMethodID  = pnl.getFinishingMethod().getID();

            ProductListPerDistributionPoint plpdp = pdProductListPerDistributionPoint.getPLPD(dipID, productID, sizeDefintionID, finishingMethodID);
            // Overuse is only checked for product-list entries with free-quantity frequency 2 and
            // period 1. Other entries, or no entry at all, produce no history.
            if (plpdp == null || plpdp.getFreeQtyFrequency() != 2 || plpdp.getFreeQtyPeriod() != 1)
                continue;

            FreeOfChargeAdjustment foca = pdFreeOfChargeAdjustment.getMostRecentFOCA(pn.getDeliveryDate(), plpdp.getID());
            if (foca == null)
                continue;

            int totalFreeOfCharge = pdFreeOfChargeAdjustment.getSumQuantityPerDip(plpdp.getID(), pn.getDeliveryDate());
            int limit = totalFreeOfCharge;

            long statusProcessedID = deliveryService.getStatus("PN", "30").getID();

            // The delivered total covers only processed packing notes (status "PN"/"30") inside
            // the validity window of the most recent adjustment.
            int totalDelivered = pdPackingNoteLine.getTotalDelivered(dipID, productID, sizeDefintionID, finishingMethodID,
                                                                     foca.getAdjustmentDate(), foca.getExpirationDate(),
                                                                     statusProcessedID);

            int ssOveruseNotificationLimit = getIntSetting(session.getCurrentBusinessUnit().getPlant(),"OVERUSENOTIFICATIONLIMIT");
            if (ssOveruseNotificationLimit > 0)
               limit = (int) Math.ceil((100 - ssOveruseNotificationLimit) * totalFreeOfCharge / 100.0);

            if (totalDelivered <= limit)
                continue;

            OveruseHistory oh = createOveruseHistory(pn, pnl, totalDelivered, totalFreeOfCharge, limit, plpdp.getID());

            // With notification switched off (setting 0), the history row is stored without an
            // e-mail or service employee.
            if (getIntSetting(session.getCurrentBusinessUnit().getPlant(),"OVERUSENOTIFICATION") == 0)
            {
                pdOveruseHistory.create(oh);
                continue;
            }

            // E-mail settings and the service employee are looked up once per packing note and
            // reused for every later line. All lines share the same customer, so one lookup is
            // enough.
            if (!emailSettingsAlreadyRead)
            {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("PLANT_ID",       1, session.getCurrentBusinessUnit().getPlant().getID(), 9);
                sc.addCondition("documentType",   1, 25L,        9);
                alEmailSettings  = pdEmailSetting.getCollection(sc);

                em = pdEmployee.getServiceEmployeeForCustomer(pn.getCustomer().getID());
                emailSettingsAlreadyRead = true;
            }

            // A missing e-mail setting, service employee or employee address aborts the rest of
            // the loop with an exception. It is checked only once a line actually needs a
            // notification.
            if (alEmailSettings == null || alEmailSettings.isEmpty())
                throw new ServerArchipelException(res.getString("msgNoEmailSetting"));

            if (em == null)
                throw new ServerArchipelException(res.getString("msgNoServiceEmployee") + " " + pn.getCustomer().getNumber());

            if (em.getEmail() == null)
                throw new ServerArchipelException(res.getString("msgNoAddress1") + " " + em.getName() + " " + res.getString("msgNoAddress2"));


            // Only the first matching e-mail setting is used, even when several exist for the
            // plant.
            createEmailDocumentAndOveruseHistory(alEmailSettings.get(0), pn.getCustomer().getID(), em, oh, pn);
        }//for
    }

    private OveruseHistory createOveruseHistory(PackingNote pn, PackingNoteLine pnl, int totalDelivered, int totalFreeOfCharge, int limit, long plpdID) throws ServerArchipelException
    {
        // set OveruseHistory
        int comparationQty = totalFreeOfCharge;
        // If the delivered total is still below the contract quantity, the overuse is measured
        // against the lowered limit. For example, with 50 free, a limit of 45 and 48 delivered,
        // the comparison quantity is 45 and the overuse is 3.
        if (totalDelivered < totalFreeOfCharge)
            comparationQty = limit;

        OveruseHistory oh = new OveruseHistory();
        oh.setPLPD(new ProductListPerDistributionPoint(plpdID));
        oh.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        oh.setDeliveryDate(pn.getDeliveryDate());
        oh.setYear(ABSUtil.getYearNumber(pn.getDeliveryDate()));
        oh.setWeek(ABSUtil.getWeekNumber(pn.getDeliveryDate()));
        oh.setContractQty(totalFreeOfCharge);
        oh.setComparisonQty(comparationQty);
        oh.setDeliveredQty(totalDelivered);
        oh.setOveruseQty(totalDelivered - comparationQty );

        // Overuse type 1 marks overuse against the full contract quantity. It is not set when the
        // lowered limit was the comparison.
        if (totalFreeOfCharge == comparationQty)
            oh.setOveruseType(1);

        oh.setPackingNoteLine(pnl);

        return oh;
    }

    private void createEmailDocumentAndOveruseHistory(EmailSetting es, long customerLinkID, Employee em, OveruseHistory oh, PackingNote pn) throws ServerArchipelException
    {
        EmailDocument ed = new EmailDocument();
        ed.setPlant(session.getCurrentBusinessUnit().getPlant());
        ed.setFromAddress(es.getFromAccount());
        ed.setToAddress(em.getEmail());
        ed.setCcAddress(es.getToCC());
        ed.setBccAddress(es.getToBCC());
        ed.setEmailSetting(es);
        ed.setStatus(1);
        // Parameters must be replaced on the setting before its subject and body are copied.
        // Otherwise the document would carry the unfilled template.
        es.replaceParametersInEmailSubjectAndBody(oh, pn);
        ed.setSubject(es.getSubject());
        ed.setBody(es.getBody());

        ed.setSource("Process Delivery Notes");
        ed.setCustomerLink(new CustomerLink(customerLinkID));

        // The e-mail document is created first so the history row can reference it.
        pdEmailDocument.create(ed);

        oh.setServiceEmployee(em);
        oh.setEmailDocument(ed);
        pdOveruseHistory.create(oh);
    }




    /**
     * A failed module lookup is logged and treated as the module being absent.
     */
    private boolean hasORSDeposit()
    {
        boolean hasORSDeposit = false;
        try
        {
            hasORSDeposit = AppServer.getInstance().hasModule("ORSDEPOSIT");
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading module ORSDEPOSIT");
        }
        return hasORSDeposit;
    }


    /**
     * Any failure reading the setting is logged and yields false.
     */
    protected boolean getBooleanSetting(Plant plant, String settingName)
    {
        boolean settingValue = false;
        try
        {
            settingValue = AppServer.getInstance().getBooleanSettingValue( plant, settingName);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting")+" "+settingName);
        }
        return settingValue;
    }

    /**
     * Any failure reading the setting is logged and yields 0. Callers therefore treat an
     * unreadable setting the same as a disabled one.
     */
    protected int getIntSetting(Plant plant, String settingName)
    {
        int settingValue = 0;
        try
        {
            settingValue = AppServer.getInstance().getIntSettingValue( plant, settingName);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting")+" "+settingName);
        }
        return settingValue;
    }



    /**
     * Any failure is swallowed without logging and means no bag tags.
     */
    private boolean hasBagTags()
    {
        boolean hasBagTags = false;
        try
        {
            hasBagTags = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
        }
        catch (Exception ex)
        {
            hasBagTags = false;
        }
        return hasBagTags;
    }

    public ArrayList addScansToDeliveryNote(long packingNoteID, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long plantDepartmentID, long internalBUID, long invoiceBU_ID) throws ServerArchipelException
	{
        return addScansToDeliveryNote(packingNoteID, businessUnitID, distributionPointID,
			deliveryPointID, routeControlID, plantDepartmentID, internalBUID, invoiceBU_ID, false);
    }


	/**
	 * Merges the lines built from delivery scans into the packing note, stores them, and links the
	 * scans to the note. The note is locked first. If no row is locked, the note is not in a state
	 * that allows changes and nothing is touched.
	 */
	public ArrayList addScansToDeliveryNote(long packingNoteID, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long plantDepartmentID, long internalBUID, long invoiceBU_ID, boolean calledFromTSPacking) throws ServerArchipelException
	{
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
	ArrayList returned = null;

		PackingNote pn = new PackingNote(packingNoteID);
		int noLocked = pdPackingNote.loadWithLock(pn);
		if (noLocked == 0)
		{
			throw  new ServerArchipelException(res.getString("msgCheckPackingnoteStatus"));
		}

		pdPackingNote.load(pn);
		pdDistributionPoint.loadRelatedInfo(pn.getDistributionPoint());

		//Load the lines of the packing note
		returned = pdPackingNoteLine.loadAll(pn.getID());
		pn.setAllPackingNoteLines(returned);
		boolean checkFirstDS = false;

		// Delivery scans get the first-scan check only for an internal business unit when the note
		// has no lines yet.
		if ( internalBUID > -1L && returned.size() == 0 ) {
			checkFirstDS = true;
		}

		int weekno = ABSUtil.getWeekNumber(pn.getDeliveryDate());

		long originalRouteControlID = routeControlID;
		if (pn.getStop() != null)
			{
			pdStop.loadInfo(pn.getStop());
			// For a stop with status 3, scans are searched under the route control of the move-out
			// stop instead of the given one.
			if (pn.getStop().getStatus() == 3)
			{
				Stop stop = pdStop.getMoveOutStop(pn.getStop().getID());
				if (stop != null)
				{
					originalRouteControlID = stop.getRouteControl().getID();
				}
			}
		}
		ArrayList delScanLines = pdPackingNoteLine.getLinesFromDeliveryScans(businessUnitID, distributionPointID, deliveryPointID,originalRouteControlID,packingNoteID,plantDepartmentID, pn.getCustomer().getID(),  weekno, pn.getDeliveryDate(),false, internalBUID, invoiceBU_ID, checkFirstDS, calledFromTSPacking);


        if (delScanLines == null || delScanLines.size() == 0)
			return returned;

		Iterator itd = delScanLines.iterator();

		// The first element of the result is a PackingNote carrying the delivery scans. Every
		// element after it is a PackingNoteLine.
		PackingNote pnDS = (PackingNote) itd.next();
		while (itd.hasNext())
		{
			PackingNoteLine pnl = (PackingNoteLine) itd.next();
			boolean found = false;
			if (returned != null && returned.size() > 0)
			{
				Iterator itp = returned.iterator();
				while(!found && itp.hasNext())
				{
					PackingNoteLine pnl1 = (PackingNoteLine) itp.next();
					// Lines flagged 'I' are never merge targets, so only lines that existed before
					// this call absorb scanned quantities.
					if (pnl1.getDbFlag() ==  'I')
					{
						//Ignored
					}
					else if (pnl1.getProduct().getID() == pnl.getProduct().getID() && pnl1.getSizeDefinition().getID() == pnl.getSizeDefinition().getID()
						&& pnl1.getFinishingMethod().getID() == pnl.getFinishingMethod().getID())
					{
						found = true;
						// The summed delivered amount is narrowed to short, so totals above 32767
						// wrap.
						pnl1.setDeliveredAmount( (short) (pnl1.getDeliveredAmount() + pnl.getDeliveredAmount()) );
						pnl1.setNoChargeFirstIssue(pnl1.getNoChargeFirstIssue() + pnl.getNoChargeFirstIssue() );
						pnl1.setNoChargeActiveSeason(pnl1.getNoChargeActiveSeason() + pnl.getNoChargeActiveSeason() );
						pnl1.setDeliveredCogQty(pnl1.getDeliveredCogQty() + pnl.getDeliveredCogQty() );
						pnl1.setDbFlag('U');
					}
				}
			}
			if (!found)
			{
				pnl.setDbFlag('I');
				pnl.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(pn.getDeliveryDate(),
					pn.getCustomer().getID(),
					pnl.getProduct().getID(),
					pnl.getSizeDefinition().getID(),
					pnl.getFinishingMethod().getID()));
				pnl.setPackingNote(pn);
				returned.add(pnl);
			}
		}

		// All lines are stored in one call. Afterwards each line's timestamp and user are re-read
		// so later updates pass the concurrency check, and the line is marked 'X' as unchanged.
		pdPackingNoteLine.storeAll(packingNoteID, returned);

		if (returned != null)
		{
			Iterator it = returned.iterator();
			while (it.hasNext())
			{
				PackingNoteLine pnl = (PackingNoteLine) it.next();
				POUpdateInfo po = PersistenceDelegate.getPOUpdateInfo("PACKINGNOTELINE",pnl.getID(),session.getLocale());
				pnl.setDbFlag('X');
				pnl.setTimestamp(po.getTimestamp());
				pnl.setSystemUserID(po.getSystemUserID());
			}
		}


		//Update DeliveryScans
		bDelayInCirc = false;
		Date currentDate = new Date(System.currentTimeMillis());
		// Circulation is delayed only for delivery dates after today, and only when the process is
		// activated for the plant.
		if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), currentDate) > 0)
		{
			boolean isProcessActivated = isProcessActivatedForCurrPlant();
			if (isProcessActivated)
				bDelayInCirc = true;
			else
				bDelayInCirc = false;
		}
		if (pnDS.getDeliveryScans() != null)
		{
			Iterator itas = pnDS.getDeliveryScans().iterator();
			boolean firstTime = true;

			while(itas.hasNext())
			{
				DeliveryScan ds = (DeliveryScan) itas.next();
				// The business units are taken from the first scan only and applied to the whole
				// note. Index 0 of the list is the internal and index 1 the invoice business unit.
				// An internal unit with ID 0 or less falls back to the current business unit.
				if (firstTime)
				{
					//Set the internal processing and invoice business units on the packing note
					pdDeliveryScan.loadInfo(ds);
					ArrayList buList = pdCustomerActivities.getInternalAndInvBUForProduct(ds.getCustomerLink().getID(),
													ds.getProductLink().getID(), pn.getProcessBU().getID());

					if (ds.getInternalProcessingBU() != null)
						pdPackingNote.updateColumn("PACKINGNOTE", "INTERNALPROCESSINGBU_ID", packingNoteID, ds.getInternalProcessingBU().getID());
					else
					{
						pn.setInternalProcessingBU((buList != null && ((BusinessUnit)buList.get(0)).getID() > 0) ? (BusinessUnit)buList.get(0) : session.getCurrentBusinessUnit());
						pdPackingNote.updateColumn("PACKINGNOTE", "INTERNALPROCESSINGBU_ID", packingNoteID, pn.getInternalProcessingBU().getID());
					}

					pn.setInvoiceBU((buList != null  ? (BusinessUnit)buList.get(1) : session.getCurrentBusinessUnit()));
					pdPackingNote.updateColumn("PACKINGNOTE", "INVOICEBUSINESSUNIT_ID", packingNoteID, pn.getInvoiceBU().getID());
					firstTime = false;
				}
				try
				{
					scanProcedures.putAssignedInCirculationOnDeliveryNote(ds.getUniqueItemLink().getID(), pn.getDeliveryDate(), true, bDelayInCirc);
				}
				catch (Exception e)
				{
					// A deadlock is rethrown so the whole call fails. Any other failure drops just
					// that scan, so updatePNDeliveryScans does not link it to the note.
					if (e instanceof SQLException)
					{
						SQLException se = (SQLException) e;

						if (se.getErrorCode() ==  ExceptionHandlerServer.DEADLOCK_DETECTED)
							throw e;
					}
					itas.remove();//Remove it from collection to avoid updatePNDeliveryScans
				}
			}
		}

	   String buCode = "";
	   // The business unit code is needed to draw the note number below, so it is loaded when
	   // missing. A failed lookup is only logged.
	   if(pn.getProcessBU().getCode()==null)
	   {
		   try {
			buCode = (String) HelperService.getObjectByCode("BUSINESSUNIT", "CODE", 1, new String[]
								 { "BUSINESSUNIT_ID" },
								 new Object[]
								 { Long.valueOf( pn.getProcessBU().getID())});
			pn.getProcessBU().setCode(buCode);
		}
		 catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	   }

            // Assign a note number if the packing note has none yet
            if (pn.getNoteNumber() <= 0)
            {
				long noteNumber = pdPackingNote.getNoteNumber(pn.getProcessBU().getCode());
                pn.setNoteNumber(noteNumber);
                pdPackingNote.updateColumn("PACKINGNOTE", "NOTENUMBER", packingNoteID, noteNumber);
                // With INTERNALCALC, stop and route control are recalculated. Only positive values
                // are written back to the note.
                if(AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC"))
                {
                	deliveryService.updateStopAndRouteControl(pn);

                    if (pn.getStop() != null && pn.getStop().getID() > 0)
                    	pdPackingNote.updateColumn("PACKINGNOTE", "STOP_ID", packingNoteID, pn.getStop().getID());

                    if (pn.getStopNumber() > 0)
                    	pdPackingNote.updateColumn("PACKINGNOTE", "StopNumber", packingNoteID, pn.getStopNumber());

                    if (pn.getRouteControl() != null && pn.getRouteControl().getID() > 0)
                    	pdPackingNote.updateColumn("PACKINGNOTE", "ROUTECONTROL_ID", packingNoteID, pn.getRouteControl().getID());
                }
            }

		// Only scans that survived the circulation update are linked to the note here.
		pdDeliveryScan.updatePNDeliveryScans(pnDS.getDeliveryScans(), packingNoteID, true);
		return returned;
	}


	/**
	 * Returns the workstation's plant department, or else the first department of the current
	 * plant. The result can be null. Errors are reported to the listener, when there is one, and
	 * not thrown.
	 */
	protected PlantDepartment getLastPlantDepartment(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException
	{
		//Default to the plant department of the workstation
		Workstation ws = (Workstation) pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
		PlantDepartment plantDepartment = ws.getPlantDepartment();

		try
		{
			//Otherwise take the first plant department of the current plant
			if (plantDepartment == null)
			{
				ArrayList plantDepartments = pdPlantDepartment.loadAll(session.getCurrentBusinessUnit().getPlant().getID());
				if (plantDepartments == null || plantDepartments.size() == 0)
				{
					if (proxyPL != null)
					{
						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage4"));
					}
				}
				else
				{
					Iterator ita = plantDepartments.iterator();
					if (ita.hasNext())
					{
						plantDepartment = (PlantDepartment) ita.next();
					}
				}
			}
		}
		catch(Exception ex)
		{
			if (proxyPL != null)
			{
				proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage5"));
				proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " "+ex.getMessage());
			}
		}
		return plantDepartment;
	}



	public void generateDeliveryNotesFromDeliveryScans(ProxyCallbackProgressListener proxyPL, long employeeID,
			ArrayList deliveryScans, Date deliveryDate, ScanProcedures scanProcedures) throws ServerArchipelException, Exception
	{
		// Origin 4 marks notes generated from delivery scans. Otherwise the field keeps its
		// initial value 2.
		origin = 4;

		PlantDepartment plantDepartment = getLastPlantDepartment(proxyPL);

		if (deliveryScans != null)
		{
			// Scans are sorted before processing so scans that belong together are handled
			// consecutively.
			Collections.sort(deliveryScans, new MyDeliveryScanComparator());
		}

		processDeliveryScans(deliveryScans, proxyPL, employeeID, deliveryDate, plantDepartment, null, 0L, null, new ArrayList(), false, scanProcedures);
	}

	/**
	 * Returns the out-scan-without-delivery quantity of the first line matching the scan's
	 * product, size and finishing method. Lines with no positive quantity are skipped. The result
	 * is 0 when nothing matches or any exception occurs.
	 */
	private long getPackingNoteLineFullfilledQty(PackingNote pn, DeliveryScan ds)
	{
		try
       {
            Iterator it = pn.getAllPackingNoteLines().iterator();
            while (it.hasNext())
            {
                PackingNoteLine pnl = (PackingNoteLine) it.next();

                if (pnl.getOutScanNoDelivery() <= 0)
                    continue;

                if (ds.getProductLink().getID() == pnl.getProduct().getID() &&
                        ds.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID() &&
                        ds.getFinishingMethod().getID() == pnl.getFinishingMethod().getID())
                    return pnl.getOutScanNoDelivery();
            } //while(it.hasNext())
       }
       catch(Exception ex)
       { /*EMPTY BLOCK*/
       }

        return 0;
   }

}
