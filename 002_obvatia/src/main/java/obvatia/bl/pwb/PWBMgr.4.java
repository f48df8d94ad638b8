package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDBatchColor;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDTouchScreenPage;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.dto.pwb.DTOProductInBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr
{
	private transient IPDClient       pdClient;
	private transient IPDUniqueResidentialItem pdUniqueResidentialItem;
	private transient IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
	private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDBatchColor pdBatchColor;
	private transient IPDTouchScreenPage pdTouchScreenPage;
	//ClientDeliveryNote
	private transient IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private transient IPDClientDeliveryNote pdClientDeliveryNote;	
	//Batches
	private transient IPDBatch pdBatch;
	//Route & stops
	private transient IPDRouteStop pdRouteStop;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDStop pdStop;

	/**
	 * @param sc SelectionCriteria
	 * @param testRun boolean
	 * @exception ServerArchipelException
	 */
	public void takeOutOfCirculationResidential(CallbackObject progress, SelectionCriteria sc, boolean testRun ) throws ServerArchipelException
	{	
		String uniqueItemProductCode = "";
		String uniqueItemSizeCode = "";
		String uniqueItemFmCode = "";
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress); 
		
		try
		{
			// The stay IDs are looked up once for the 20, 60 and 90 day stays and compared by ID
			// for each item.
			long stay20=AppServer.getInstance().getStayID(5, 20, getSession().getLocale());
			long stay60=AppServer.getInstance().getStayID(5, 60, getSession().getLocale());
			long stay90=AppServer.getInstance().getStayID(5, 90, getSession().getLocale());
		
			proxyPL.startProcess();
	
	        proxyPL.setMessage(getResourceBundle("PWB_Res").getString("msgTakeItemsOutOfCirculation"));
	        proxyPL.setMessage(getResourceBundle("PWB_Res").getString("msgSPDateTime") + " : " + new Timestamp(System.currentTimeMillis()));
	        proxyPL.setMessage(getResourceBundle("PWB_Res").getString("msgSPUser") + " : " + getSession().getSysUserProfile().getFullName());
	        proxyPL.setMessage(testRun ? getResourceBundle("PWB_Res").getString("Test_Run") : getResourceBundle("PWB_Res").getString("Definitive_Run"));
	        proxyPL.setMessage("");
			ArrayList items = pdUniqueResidentialItem.getCollection(sc);
			if(items == null || items.size() == 0)
			{
				proxyPL.setMessage(getResourceBundle("PWB_Res").getString("NoItems"));
				return;
			}
	        proxyPL.setMessage(
	        		ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("ID_Code"),25,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Customer"),15,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Client"),15,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Product_Code"),12,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("msgSPSize"),10,' ')
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Fin"),10,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Stay"),20,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Action"),10,' ')
	        		);
	        // The 77 pad characters add up the widths of the first seven columns of the header
	        // (25+15+15+12+10+10+20 = 107 is the full width before Action). This line places the
	        // sub-heading under the Action column.
	        proxyPL.setMessage(
	        		ABSUtil.rightPad("",77,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Method1"),10,' ')
	        		);
	        // The separator is 117 characters wide, the total of all header column widths: 107
	        // plus 10 for Action.
	        proxyPL.setMessage(ABSUtil.rightPad("",117,'-'));
	        int nrTakenOut = 0;
	        int deleted = 0;
			Iterator it = items.iterator();
			while (it.hasNext())
			{
				String action = "";
				UniqueResidentialItemProduct uri = (UniqueResidentialItemProduct) it.next();
				// Items with status "10" are skipped unless their stay is one of the three stays
				// looked up above.
				if( uri.getStatus().getCode().equals("10") && ( uri.getStay().getID() != stay20 ) && (uri.getStay().getID() != stay60) && (uri.getStay().getID() != stay90) )
				{
					action = getResourceBundle("PWB_Res").getString("Skipped");
				}
				else
				{
					// A status "10" item on the 20 or 60 stay is taken out of circulation. Every
					// other item that is not skipped is counted as deleted, including status "10"
					// items on the 90 stay.
					if( uri.getStatus().getCode().equals("10") && (uri.getStay().getID() != stay90) ) 						
					{
						action = getResourceBundle("PWB_Res").getString("TakenOutOfCirculation");
						nrTakenOut++;
					}
					else
					{
						action = getResourceBundle("PWB_Res").getString("Deleted");
						deleted++;
					}
					if (	!testRun )
					{
						// The action is recognised by its localized text, so the
						// "TakenOutOfCirculation" and "Deleted" resource strings must differ.
						if( action.equals(getResourceBundle("PWB_Res").getString("TakenOutOfCirculation")) )
						{
							uniqueItemProductCode = uri.getProduct().getCode();
							uniqueItemSizeCode = uri.getSizeDefinition().getCode();
							uniqueItemFmCode = uri.getFinishingMethod().getCode();
							// loadInfo reloads the item and can overwrite the product, size and
							// finishing method codes, so the codes read before it are put back
							// afterwards.
							pdUniqueResidentialItemProduct.loadInfo(uri);
		
							uri.getProduct().setCode(uniqueItemProductCode);
							uri.getSizeDefinition().setCode(uniqueItemSizeCode);
							uri.getFinishingMethod().setCode(uniqueItemFmCode);
						}

						pwbService.takeUniqueResidentialItemOutOfCirculation(uri, true, null);
					}
				}
		        proxyPL.setMessage(
		        		ABSUtil.rightPad(uri.getPrimaryid(),25,' ') 
		        		+ ABSUtil.rightPad(uri.getClient().getCustomer().getNumber()+"",15,' ') 
		        		+ ABSUtil.rightPad(uri.getClient().getClientNumber()+"",15,' ') 
		        		+ ABSUtil.rightPad( (uri.getProduct() == null) ? "" : uri.getProduct().getCode(),12,' ') 
		        		+ ABSUtil.rightPad( (uri.getSizeDefinition() == null) ? "":uri.getSizeDefinition().getCode(),10,' ') 
		        		+ ABSUtil.rightPad( (uri.getFinishingMethod() == null) ? "":uri.getFinishingMethod().getCode(),10,' ') 
		        		+ ABSUtil.rightPad( (uri.getStay().getDescription( getSession().getCurrentLanguage() ) == null) ? "" :  uri.getStay().getDescription( getSession().getCurrentLanguage() ).getDescription() ,20,' ') 
		        		+ ABSUtil.rightPad(action,10,' ')
		        		);
			}
	        proxyPL.setMessage(ABSUtil.rightPad("",117,'-'));
	        // Taken-out and deleted counts include items that were only reported in a test run.
	        proxyPL.setMessage(ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("TotalNrItemsTakenOutOfCirculation"),70,' ') +  " : " + nrTakenOut);
	        proxyPL.setMessage(ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("TotalNrItemsDeleted"),70,' ') +  " : " + deleted);
	        
	        // In a test run nothing is written or committed; only the report is produced.
	        if( !testRun )
	        {
	        	Transaction.commit();
	        }
	
		}
		finally
		{
	        // The progress listener is ended even on an early return with no items or on an
	        // exception.
	        proxyPL.endProcess(getSession());			
		}
	}
	

	public ArrayList getAllBatchesForTS(long businessUnitID, int year, int week, int absDayOfWeek, ArrayList possibleStatuses, SelectionCriteria sc) throws ServerArchipelException
	{
		return pdBatch.getAllBatchesForTS( businessUnitID, year, week, absDayOfWeek, possibleStatuses, sc);
	}

	public int getNumberOfClientDelNotesInBatch(long batchID,int cdnOrigin)  throws ServerArchipelException
	{
		return pdClientDeliveryNote.getNumberOfClientDelNotesInBatch(batchID,cdnOrigin);
	}
	
	public long getClientDelNoteIDInBatch(long clientID,long batchID)  throws ServerArchipelException
	{
		// -1 is passed as the third argument to the note lookup.
		return pdClientDeliveryNote.getClientDelNoteIDInBatch(clientID,batchID,-1);
	}
	
	@AbsTransactional(doCommit=true)
	public long addClientDeliveryNoteWithLines( PersistentObject obj, boolean isForCorrection )  throws ServerArchipelException
	{
		// Route controls are created only when the PWBROUTECONTROLCREATION setting equals 1.
		boolean pwbRouteControlCreation = AppServer.getIntSettingValue("PWBROUTECONTROLCREATION") == 1;
		long id = 0;
		ClientDeliveryNote clientdeliverynote = (ClientDeliveryNote)obj;

		// A note number of zero or less means none is assigned yet, so the next number for the
		// process business unit is used.
		if (clientdeliverynote.getNoteNumber() <= 0)
		{
			pdBusinessUnit.loadInfo(clientdeliverynote.getProcessBU());
			long noteNumber = pdClientDeliveryNote.getNoteNumber(clientdeliverynote.getProcessBU().getCode());
			clientdeliverynote.setNoteNumber(noteNumber);
		}

		if (clientdeliverynote.getSequenceNumber() <= 0)
		{
			int seqNr = 0;
			
			if(clientdeliverynote.getBatch() != null)
			{
				seqNr = pdClientDeliveryNote.getHighestSequenceNumberInBatch(clientdeliverynote.getBatch().getID());
			}
			
			// The sequence number continues after the highest one in the batch, or starts at 1
			// when the note has no batch.
			clientdeliverynote.setSequenceNumber((seqNr + 1));
		}
		
		boolean hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
		Batch batch = clientdeliverynote.getBatch();
		Integer presortNumber = null;
		// The presort number comes from the client only with the RESIDENTDELNOTE module and a
		// presort customer. Otherwise it is cleared to null.
		if(hasRESIDENTDELNOTE && pdCustomerResidentialSettings.clientHasPresortCustomer(clientdeliverynote.getClient().getID()))
		{
			Client client = pdClient.getClientByID(clientdeliverynote.getClient().getID());
			presortNumber = client.getPresortNumber();
		}
		
		//Set presortNumber
		clientdeliverynote.setPresortNumber(presortNumber);

		//Set PackingNote 
		clientdeliverynote.setPackingNote(null);
		
		//Try to determine Route-Info
		if (isForCorrection)
		{
			if(clientdeliverynote.getCorrectionClientDelNote() != null)
			{
				pdClientDeliveryNote.loadInfo(clientdeliverynote.getCorrectionClientDelNote());

				// Route, stop number, route control and stop are copied from the corrected note
				// only when both delivery dates print the same.
				if(clientdeliverynote.getCorrectionClientDelNote().getDeliveryDate().toString().compareTo(clientdeliverynote.getDeliveryDate().toString()) == 0)
				{
					clientdeliverynote.setRoute(clientdeliverynote.getCorrectionClientDelNote().getRoute());
					clientdeliverynote.setStopNumber(clientdeliverynote.getCorrectionClientDelNote().getStopNumber());

					clientdeliverynote.setRouteControl(clientdeliverynote.getCorrectionClientDelNote().getRouteControl());
					clientdeliverynote.setStop(clientdeliverynote.getCorrectionClientDelNote().getStop());
				}
		
				// When no route came from the corrected note, the first route stop found for the
				// customer's delivery day is used.
				if (clientdeliverynote.getRoute() == null)
				{
					ArrayList al = pdRouteStop.getAllRouteStopsForCustomerForDay(clientdeliverynote.getCustomer().getID(), ABSUtil.getABSDayOfWeek(clientdeliverynote.getDeliveryDate()), clientdeliverynote.getProcessBU().getPlant().getID(), pwbService.getCLientDeliveryPointForDeliveryNote(clientdeliverynote.getClient().getID()), clientdeliverynote.getDeliveryDate());

					if(al != null && ! al.isEmpty())
					{
						RouteStop rst = (RouteStop) al.get(0);
						clientdeliverynote.setRoute(rst.getRoute());
						clientdeliverynote.setStopNumber(rst.getStopNumber());
					}
				}
			}
		}

		if (pwbRouteControlCreation && clientdeliverynote.getRoute()!=null)
		{
			RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(clientdeliverynote.getRoute().getID(), clientdeliverynote.getDeliveryDate());
			
			if(rc == null)
			{
				// A route control is created only when none exists for the route and delivery
				// date.
				rc = PackingNoteGenerator.createNewRouteControl(getSession(), pdRouteControl, clientdeliverynote.getRoute(), clientdeliverynote.getDeliveryDate(), null, 2, false);
			}
			
			clientdeliverynote.setRouteControl(rc);
		}

		// A stop is looked up only when the note has no stop, or a stop ID below 1, and has both a
		// route control and a route.
		if ( (clientdeliverynote.getStop() == null || clientdeliverynote.getStop().getID() < 1) && (clientdeliverynote.getRouteControl() != null && clientdeliverynote.getRoute() != null) )
		{
			Stop stop = null;

			try {
				stop = deliveryService.determineStop(null, clientdeliverynote, clientdeliverynote.getRouteControl(), false);
				pdStop.load(stop);
				clientdeliverynote.setStop(stop);

				if (clientdeliverynote.getStopNumber() == null || clientdeliverynote.getStopNumber() < 0)
					clientdeliverynote.setStopNumber(stop.getStopNumber());

			} catch (Exception ex) {
				// Failing to find a stop is only logged, and the note is still saved without a
				// stop.
				ExceptionHandler.handleWithLogOnly(ex, "Could not determine stop");
			}
		}

		//Finally save ClientDeliveryNote
		id = pdClientDeliveryNote.create(clientdeliverynote);

		// Presort batches are not created for correction notes.
		if(hasRESIDENTDELNOTE && batch != null && presortNumber != null && !isForCorrection)
		{
			//Create the presort batch for this presort number if it does not exist yet
			Main.getBean(PWBProcedures.class).createPresortBatchIfNotExists(batch.getID(), presortNumber, clientdeliverynote.getDeliveryDate());
		}
		
		ArrayList lines = clientdeliverynote.getClientDeliveryNoteLines();
		
		if (lines != null && lines.size() > 0)
		{
			Iterator it = lines.iterator();

			while (it.hasNext())
			{
				ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) it.next();
				if (isForCorrection)
				{
					// Correction lines are pointed at the new note ID before saving. Other lines
					// keep the note reference they already have.
					cdl.getClientDeliveryNote().setID(id); 
				}

				pdClientDeliveryNoteLine.create(cdl);
			}
		}

		return id;
	}

	@AbsTransactional(doCommit=true)
	public void updateClientDeliveryNote(ClientDeliveryNote cdn) throws ServerArchipelException
	{			
		pdClientDeliveryNote.store(cdn);
		// Lines are stored against the note's own ID after the note header is stored.
		pdClientDeliveryNoteLine.storeAll(cdn.getID(), cdn.getClientDeliveryNoteLines());
	}
	
	public java.util.List<DTOProductInBatch> getProductsInBatch(long batchID) throws ServerArchipelException
	{
		return pdBatch.getProductsInBatch(batchID);
	}

	@AbsTransactional(doCommit=true)
	public void closeBatch(CallbackObject progress, ArrayList batches, long employeeID, boolean extraHandling, long lSpecificDelDate, boolean generateRDN) throws ServerArchipelException
	{
		//simple batch close
		Date specificDelDate = ABSUtil.fromLongToDate(lSpecificDelDate);
		Main.getBean(ClientDeliveryNoteProcessing.class).closeBatch( progress, batches, employeeID, extraHandling, specificDelDate, generateRDN );
	}

	@AbsTransactional(doCommit=true)
	public ArrayList closeBatch(CallbackObject progress, ArrayList batches, long employeeID, boolean extraHandling, long lSpecificDelDate, boolean generateRDN, int presortNumber, boolean printCDN, boolean printRDN)  throws ServerArchipelException
	{
		Date specificDelDate = ABSUtil.fromLongToDate(lSpecificDelDate);
		return Main.getBean(ClientDeliveryNoteProcessing.class).closeBatch( progress, batches, employeeID, extraHandling, specificDelDate, generateRDN,presortNumber, printCDN, printRDN );
	}

	public long getNextAvailableBatchNumber(int year, int week)  throws ServerArchipelException
	{
		// A BATCHNUMBERING setting of 0 numbers batches per week. Any other value is passed
		// through as not per week.
		boolean perWeek = AppServer.getIntSettingValue("BATCHNUMBERING") == 0;
		long batchnr = pdBatch.getNextAvailableBatchNumber(perWeek,year,week);
		// Batch numbers wrap to 1 after 9999, so batch numbers are four digits at most.
		if(batchnr > 9999) return 1;
		return batchnr;
	}

	@AbsTransactional(doCommit=true)
	public ArrayList<Batch> updateBatchesForPrintBatchCards(long batchID) throws ServerArchipelException
	{
		return pdBatch.updateBatchesForPrintBatchCards(batchID);
	}
	
	public BatchColor getNextBatchColor() throws ServerArchipelException
	{
		return pdBatchColor.getNextBatchColor();	
	}
	
	public ArrayList getAllTouchScreenButtonsSettings(long customerID, int mode, boolean excludeSales, boolean allProductsSetting, SelectionCriteria sc) throws ServerArchipelException
	{
		return pdTouchScreenPage.getPagesAndTSB(sc, customerID, excludeSales, allProductsSetting, mode);
	}

	public ArrayList<TouchScreenPage> getAllTouchScreenPagesForBagTagSoilCount(long customerID, long distributionPointID) throws ServerArchipelException
	{	
		return pdTouchScreenPage.getAllForBagTagSoilCount(customerID, distributionPointID);
	}

	/**
	 * Based on counting products
	 * 
	 * @param existingCdn
	 * @param batch
	 * @param customerID
	 * @param clientID
	 * @param in
	 * @param countButtons
	 * @return the main client delivery note, reloaded
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit=true)
	public ClientDeliveryNote addCountingsPerClientDeliveryNote(ClientDeliveryNote existingCdn, Batch batch, long customerID, long clientID, boolean in, ArrayList countButtons) throws ServerArchipelException
	{
		boolean fillDefaultCountedOut = AppServer.getBooleanSettingValue("FILLDEFAULTCOUNTEDOUT");
		
		ClientDeliveryNote mainClientDeliveryNote = existingCdn;
		
		if(batch != null)
		{
			//Bulk account processing
			pdBatch.loadInfo(batch);
	
			//Batch
			if(batch.getStatus() == 0)
			{
				batch.setStatus(2);

				batch.setBulkMasterBatch(batch);
				CustomerResidentialSettings crs = new CustomerResidentialSettings(customerID);
				pdCustomerResidentialSettings.loadInfo(crs);
				
				// The customer is set on the batch only for presort or outscan bulk customers.
				if(crs.isPresortCustomer() || crs.isOutscanBulk())
				{
					batch.setCustomer(new Customer(customerID));
				}
				
				pdBatch.store(batch);
			}
			
			// When no note is passed in, the bulk note for the client in this batch is used.
			// Without a batch and without a passed note, the method throws.
			if(mainClientDeliveryNote == null)
			{
				PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
				mainClientDeliveryNote = pwbProcedures.getClientDeliveryNoteForBulk(clientID, batch.getID(), -1L);
			}
		}

		if(mainClientDeliveryNote == null)
		{
			throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("msgClientDeliveryNoteNotFound"));
		}

		Iterator it = countButtons.iterator();
		
		while(it.hasNext())
		{
			TouchScreenButton tsb = (TouchScreenButton)it.next();
			long toCountPerItem = tsb.getCount();
				
			long finishingMethodMaxSort = HelperService.getIDByCode("finishingmethod", "finishingmethod_id", "maxsort", Long.valueOf(tsb.getFinishingMethod().getID()));

			if(finishingMethodMaxSort > 0)
			{
				HashMap<ClientDeliveryNote, Long> noteToCount = null;

				noteToCount = pdClientDeliveryNote.getNotFullCDN(mainClientDeliveryNote.getID(), tsb.getFinishingMethod().getID(), finishingMethodMaxSort);

				if(noteToCount != null)
				{
					/*
					 * Step 1: if there is a not full note, count the missing count on that note;
					 * the rest is counted on new notes below, each holding at most maxsort
					 */
					Iterator<Map.Entry<ClientDeliveryNote, Long>> entries = noteToCount.entrySet().iterator();

					if (entries.hasNext())
					{
						Map.Entry<ClientDeliveryNote, Long> entry = entries.next();
						ClientDeliveryNote notFullClientDeliveryNote = entry.getKey();
						notFullClientDeliveryNote.setCustomer(mainClientDeliveryNote.getCustomer());

						long countInOnNote = entry.getValue();
						
						//Update countIn on notFullCDN
						pwbService.processProductCountOnNote(in, fillDefaultCountedOut, notFullClientDeliveryNote, tsb, Math.min( (finishingMethodMaxSort - countInOnNote), toCountPerItem));
						
						//Update toCountPerItem
						toCountPerItem -= Math.min( (finishingMethodMaxSort - countInOnNote), toCountPerItem);
					}
				}

				while(toCountPerItem > 0)
				{
					//Create a new Clientdeliverynote 
					long additionalClientDeliveryNoteID = pdClientDeliveryNote.duplicateClientDeliveryNote(mainClientDeliveryNote.getID(), mainClientDeliveryNote.getBatch().getID());
					ClientDeliveryNote additionalClientDeliveryNote = new ClientDeliveryNote(additionalClientDeliveryNoteID);
					
					//Set customer on the new note
					additionalClientDeliveryNote.setCustomer(mainClientDeliveryNote.getCustomer());

					pwbService.processProductCountOnNote(in, fillDefaultCountedOut, additionalClientDeliveryNote, tsb, Math.min(finishingMethodMaxSort, toCountPerItem));
					// Subtracting the full maxsort can drive the count below zero on the last
					// pass, which ends the loop; with maxsort 50 and 120 left, the notes get 50,
					// 50 and 20 and the count ends at -30.
					toCountPerItem -= finishingMethodMaxSort;
				}
			}
			else
			{
				pwbService.processProductCountOnNote(in, fillDefaultCountedOut, mainClientDeliveryNote, tsb, tsb.getCount());
			}
		}
		
		//Reload
		pdClientDeliveryNote.load(mainClientDeliveryNote);
		
		return mainClientDeliveryNote;
	}

}
