package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.Stay;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.pwb.IPDCustomerClientDelNoteRemark;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDTouchScreenPage;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * This manager contains the business logic methods to be used
 * when performing user actions that affect the Production
 * Without Barcodes related database information. 
 */

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {

	private transient IPDUniqueResidentialItem pdUniqueResidentialItem;
	private transient IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
	private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDResidentialItemScan pdResidentialItemScan;
	private transient IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
	private transient IPDTouchScreenPage pdTouchScreenPage;
	private transient IPDCustomerClientDelNoteRemark pdCustomerClientDelNoteRemark;
	private transient IPDLabelPrinter pdLabelPrinter;
	private transient IPDLabelLayout pdLabelLayout;
	
	private transient IPDFlag pdFlag;

	/**
	 * Creates `times` residential items from one template and queues one label per item. The same
	 * `urip` object is reused: each pass clears its ID and assigns a fresh primary ID before
	 * creating it, so every returned queue record refers to the same object, holding the last
	 * item's values. Any exception is passed to ExceptionHandlerServer and the queue records built
	 * so far are still returned.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList createUniqueResidentialItems(UniqueResidentialItemProduct urip, int times, boolean createClientDeliveryNote, long labelLayoutID, boolean userSaysToInvoice, boolean userSaysToChargePatching) throws ServerArchipelException
	{
		ArrayList posToPrint = new ArrayList();
		ArrayList al = new ArrayList();
		try
		{
			// -1 stands for "no client delivery note" when a queue record is created. It stays -1
			// unless createClientDeliveryNote is set.
			long clientDeliveryNoteID = -1;
			ClientDeliveryNote cdn = null;
			Batch batch = null;

			if (createClientDeliveryNote) 
			{
				// The batch is taken once, before the loop, so every item in this call shares one
				// batch and one client delivery note.
				batch = pwbService.getNextBatchForLabels(urip.getBusinessunit().getID());
				if (batch == null)	
				{
					throw new Exception(getResourceBundle("PWB_Res").getString("cannotGenerateBatch")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				cdn = pwbService.getClientDeliveryNoteForLabels(batch, urip.getClient(),urip.getBusinessunit(), urip.getProduct());
				clientDeliveryNoteID = cdn.getID();
			}

			LabelLayout codeLabelLayout = null;
			LabelPrinter codeLabelPrinter = null;
			// A positive labelLayoutID fixes the layout and printer for all items. Otherwise the
			// layout is looked up per item inside the loop. The workstation check is made here
			// only. The per-item path calls getWorkstation().getID() without checking for null.
			if(labelLayoutID>0){
				codeLabelLayout = new LabelLayout(labelLayoutID);
				pdLabelLayout.loadInfo(codeLabelLayout);
				if(getSession().getWorkstation() == null){
					throw new InvalidWorkstationException();	
				}
				codeLabelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(codeLabelLayout.getID(),getSession().getWorkstation().getID());
			}

			for (int i=0; i< times; i++) 
			{
				// Reload the business unit with its code and description
				urip.setBusinessunit(pdBusinessUnit.getBusinessUnitCodeAndDesc(urip.getBusinessunit().getID()));

				String primaryID = scanService.generateIdCodeBU(5, urip.getBusinessunit().getID(), urip.getBusinessunit().getCode());
				urip.setPrimaryid(primaryID);
				// The ID is reset to -1 before create so each pass creates a new record instead of
				// reusing the previous item's ID.
				urip.setID( -1 );
				urip.setID( pdUniqueResidentialItem.create(urip) );

				// `al` holds exactly one element, the current item, so the inner loop runs once
				// per outer pass.
				al.clear();
				al.add(urip);

				for (int j=0; j<al.size(); j++) {
					UniqueResidentialItem uniqueItem = (UniqueResidentialItem) al.get(j);

					// The layout depends on the created item's ID, so it can only be looked up
					// after create.
					if(labelLayoutID <= 0){
						codeLabelLayout = pdCustomerResidentialSettings.getCodeLabelLayoutForResidentialItem(uniqueItem.getID(), false); 
						codeLabelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(codeLabelLayout.getID(),getSession().getWorkstation().getID());
					}
					// Each queue record is for a quantity of 1, so `times` items give `times`
					// records.
					posToPrint.add( applicationAccessService.createResidentialPrinterQueueRecord(uniqueItem, codeLabelPrinter.getID(), codeLabelLayout.getID(),clientDeliveryNoteID, 1 /* QTY 1 */, false, userSaysToInvoice, userSaysToChargePatching));
					
					if (urip.getProduct() != null) { // IMPORTANT! Only create an associated scan record when the urip contains a product.
						// A product-less item gets a label but no scan. The route comes from the
						// delivery note only when one was created.
						ResidentialItemScan ris = new ResidentialItemScan(getSession().toUserSession(), urip, (cdn != null?cdn.getRoute():null), new TransactionType(34L));
						if (createClientDeliveryNote) {
							ris.setBatch(batch);
							ris.setBatchNumber(batch.getBatchNumber());

							ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
						}
						pdResidentialItemScan.create(ris);
					}
				}
			}

		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}

		return posToPrint;
	}

	/**
	 * This is the web variant of createUniqueResidentialItems. The printer is given by ID instead
	 * of being resolved from the workstation. The business unit is not reloaded inside the loop,
	 * so its code is read once here. Any exception is passed to ExceptionHandlerServer and the
	 * records built so far are returned.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList createUniqueResidentialItemsForWeb(UniqueResidentialItemProduct urip, int times, boolean createClientDeliveryNote, long labelPrinterID,long labelLayoutID, String stationNumber) throws ServerArchipelException
	{
		ArrayList posToPrint =  null;
		try
		{
			String BUCODE = urip.getBusinessunit().getCode();

			posToPrint =  new ArrayList();
			long clientDeliveryNoteID = -1;
			ClientDeliveryNote cdn = null;
			Batch batch = null;

			if (createClientDeliveryNote) 
			{
				batch = pwbService.getNextBatchForLabels(urip.getBusinessunit().getID());
				if (batch == null)	
				{
					throw new Exception(getResourceBundle("PWB_Res").getString("cannotGenerateBatch")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				cdn = pwbService.getClientDeliveryNoteForLabels(batch, urip.getClient(),urip.getBusinessunit(), urip.getProduct());
				clientDeliveryNoteID = cdn.getID();
			}

			LabelLayout codeLabelLayout = null;
			LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
			pdLabelPrinter.load(labelPrinter);

			for (int i=0; i< times; i++) 
			{
				String primaryID = scanService.generateIdCodeBU(5, urip.getBusinessunit().getID(), BUCODE);
				urip.setPrimaryid(primaryID);
				urip.setID( -1 );
				urip.setID( pdUniqueResidentialItem.create(urip) );

				UniqueResidentialItem uniqueItem = urip;

				// Only -1 triggers the lookup. After the first item the parameter holds the
				// looked-up layout ID, so every later item reuses the first item's layout. Other
				// values, including 0, are passed through as they are.
				if (labelLayoutID == -1) {
					codeLabelLayout = pdCustomerResidentialSettings.getCodeLabelLayoutForResidentialItem(uniqueItem.getID(), false); 
					labelLayoutID = codeLabelLayout.getID();
				}
				posToPrint.add(applicationAccessService.createResidentialPrinterQueueRecordFromWeb(uniqueItem, labelPrinter.getID(), labelLayoutID, clientDeliveryNoteID, 1 /* QTY 1 */, stationNumber));

				if (urip.getProduct() != null) { // IMPORTANT! Only create an associated scan record when the urip contains a product.
					ResidentialItemScan ris = new ResidentialItemScan(getSession().toUserSession(), urip, (cdn != null?cdn.getRoute():null), new TransactionType(34L));
					if (createClientDeliveryNote) {
						ris.setBatch(batch);
						ris.setBatchNumber(batch.getBatchNumber());

						ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
					}
					pdResidentialItemScan.create(ris);
				}

			}
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		return posToPrint;
	}

	/**
	 * Stores changes to a residential item's product, size definition and finishing method, then
	 * moves status 20 to 10 when something is assigned. It also refreshes the delivery note line
	 * when needed and records a scan of type 81, 82 or 80.
	 */
	@AbsTransactional(doCommit = true)
	public void updateResidentialItem(PersistentObject obj) throws ServerArchipelException
	{
		Date today = new Date(System.currentTimeMillis());
		UniqueResidentialItemProduct uri = (UniqueResidentialItemProduct)obj;
		UniqueResidentialItemProduct oldurip = new UniqueResidentialItemProduct(obj.getID());
		try{
			// A failed load of any kind is treated as "no product record yet". This decides
			// between create and store below.
			pdUniqueResidentialItemProduct.loadInfo(oldurip, false);
		}catch ( Exception ex)
		{
			// If this exception is thrown, just make sure that oldurip == null.
			oldurip = null;
		}

		// Determine which types of changes (if any) are being made to the
		// residential item, since different things are done for each specific
		// type of change.
		// ---------------------------------------------------------------

		boolean productChanged = false;
		boolean sizeChanged = false;
		// Determine if the product is changing
		if (oldurip == null) {
			// If this persistent object does not have an existing
			// UniqueResidentialItemProduct record associated with it, the product is
			// only changing if the new product information is set.
			if (uri.getProduct() == null) {
				productChanged = false;
			}
			else {
				productChanged = true;
			}
		}
		else {
			// If this persistent object already has an existing
			// UniqueResidentialItemProduct record associated with it, the product
			// is only changing if the existing product information and the
			// new product information are different
			if (uri.getProduct() == null) {
				// Clearing an existing product counts as a change.
				productChanged = true;
			}
			else {
				// This assumes a stored product record always has a product. A null here would
				// throw.
				productChanged = (oldurip.getProduct().getID() != uri.getProduct().getID());
			}
		}

		// Determine if the size is changing
		if (oldurip == null) {
			// If this persistent object does not have an existing
			// UniqueResidentialItemProduct record associated with it, the size is
			// only changing if the new size definition information is set.
			if (uri.getSizeDefinition() == null) {
				sizeChanged = false;
			}
			else {
				sizeChanged = true;
			}
		}
		else {
			// If this persistent object already has an existing
			// UniqueResidentialItemProduct record associated with it, the size
			// is only changing if the existing size definition information and
			// the new size definition information are different
			if (uri.getSizeDefinition() == null) {
				sizeChanged = true;
			}
			else {
				// This assumes a stored product record always has a size definition. A null here
				// would throw.
				sizeChanged = (oldurip.getSizeDefinition().getID()!=uri.getSizeDefinition().getID());
			}
		}

		// ---------------------------------------------------------------

		// If anything about the order was changed (product, size definition, or
		// finishing method), we might need to update the ClientDeliveryNoteLine
		// associated with the residential item.
		boolean updateClientDeliveryNoteLine = false;

		// The delivery note line is only touched once all three of product, size and finishing
		// method are set.
		if (	uri.getProduct() != null &&
				uri.getSizeDefinition() != null &&
				uri.getFinishingMethod() != null ) {

			// Client Delivery Note Line for the residential item needs to be updated
			// when the product/size or the finishing method is changed.

			if (productChanged || sizeChanged) {
				updateClientDeliveryNoteLine = true;
			}
			else {
				// Even if the product and size definition have not changed, a
				// Client Delivery Note Line needs to be created for the residential
				// item if it has not yet been created because the residential item
				// did not have all of the required information (for the same
				// product/size) until now.
				if (oldurip != null) {
					// A finishing method appearing for the first time (the old one was null) also
					// counts as a change.
					updateClientDeliveryNoteLine = (	oldurip.getFinishingMethod() != null ?
							(uri.getFinishingMethod().getID() != oldurip.getFinishingMethod().getID()) :
								true);
				}
				else {
					updateClientDeliveryNoteLine = true;
				}
			}
		}

		// Without a product, no product record is created or stored. Only the item's own row is
		// updated below.
		if (uri.getProduct() != null) {
			if (oldurip == null) {
				// The assign date is set only on first creation, so later edits keep the original
				// date.
				uri.setAssignDate(today);
				pdUniqueResidentialItemProduct.create(uri);
			}
			else
			{
				pdUniqueResidentialItemProduct.store(uri);
			}
		}

		uri.setLastChangeDate(today);

		// If the status code of the residential item is "20" and at least one
		// of product, size definition or finishing method is set, move the
		// item to status "10" (in circulation).
		if (	uri.getStatus().getCode().equals("20") &&
				( uri.getProduct() != null || uri.getSizeDefinition() != null || uri.getFinishingMethod() != null ) ) {
			Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UR", "10", getSession().getLocale()));
			uri.setLastStatus( uri.getStatus() );
			uri.setStatus( statusInCirc );
      uri.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
		}

		// The item is stored before the delivery note line procedure runs, so the procedure sees
		// the new product and status.
		pdUniqueResidentialItem.store(uri);

		ClientDeliveryNoteLine cdnl = null;
				
		if (updateClientDeliveryNoteLine) {
			PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
			cdnl = pwbProcedures.updateProductionInfoForResidentialItem(
					uri.getID(),
					uri.getProduct(),
					uri.getSizeDefinition(),
					uri.getFinishingMethod());
		}

		// A scan is written whenever product and size are both set, even when nothing changed. In
		// that case it uses type 80. A product change wins over a size change: 81 before 82.
		if ( uri.getProduct() != null && uri.getSizeDefinition() != null){		
			long transactionTypeID = -1;
			if (productChanged) {
				transactionTypeID = 81L;
			}
			else if (sizeChanged) {
				transactionTypeID = 82L;
			}
			else {
				transactionTypeID = 80L;
			}

			ResidentialItemScan scan = uri.makeScan(getSession().toUserSession(), new TransactionType(transactionTypeID));

			if (cdnl != null){
				// This reads getClientDeliveryNote() before the null check on the next line, so
				// that check never guards this access.
				scan.setBatchNumber(cdnl.getClientDeliveryNote().getBatch().getBatchNumber());
				scan.setClientDeliveryNoteNumber(cdnl.getClientDeliveryNote()!=null ? new Long(cdnl.getClientDeliveryNote().getNoteNumber()): null);
				scan.setBatch(cdnl.getClientDeliveryNote().getBatch());
				scan.setClientDeliveryNoteLine(cdnl);
			}
			else {
				scan.setBatchNumber(null);
				scan.setClientDeliveryNoteNumber(null);
				scan.setBatch(null);
				scan.setClientDeliveryNoteLine(null);
			}
			pdResidentialItemScan.create( scan );
		}

	}
	public ArrayList getAllFinishingMethods(long product_ID, long sizeDefinition_ID, long client_ID)throws ServerArchipelException{
		return pdUniqueResidentialItem.getAllFinishingMethods(product_ID, sizeDefinition_ID, client_ID);

	}

	public ArrayList getAllUniqueResidentialItemFlags( long uniqueResidentialItemID, boolean justActive) throws ServerArchipelException
	{
		return pdUniqueResidentialItemFlag.loadAll(uniqueResidentialItemID, justActive);
	}

	/**
	 * Determines if there is at least 1 flag available to be assigned to residential
	 * items from the web.
	 * @return <code>true</code> if there is at least 1 flag available to be
	 * assigned to residential items from the web. Otherwise, return
	 * <code>false</code>.
	 * @throws ServerArchipelException
	 */
	public boolean areFlagsForWebAvailable() throws ServerArchipelException
	{
		return pdFlag.areFlagsForWebAvailable();
	}

	@AbsTransactional(doCommit = true)
	public void storeAllUniqueResidentialItemFlags(
			long uniqueResidentialItemID,
			ArrayList flags
	) throws ServerArchipelException {
		pdUniqueResidentialItemFlag.storeAll(uniqueResidentialItemID,  flags);
	}

	public LabelLayout getCodeLabelLayoutForResidentialItem(long residentialItemID, boolean isRag)throws ServerArchipelException{

		return pdCustomerResidentialSettings.getCodeLabelLayoutForResidentialItem(residentialItemID, isRag);
	}

	public ArrayList getAllUniqueResidentialItemProducts(long client_ID, long product_ID)throws ServerArchipelException{
		return pdUniqueResidentialItemProduct.getAllUniqueResidentialItemProducts(client_ID, product_ID);

	}

	/**
	 * Returns all the unique residential items that are associated with the input client.
	 *
	 * @param client_ID database ID of the client.
	 * @return ArrayList containing the unique residential items.
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllUniqueResidentialItems(long client_ID)throws ServerArchipelException
	{
		return pdUniqueResidentialItemProduct.getAllUniqueResidentialItems(client_ID);
	}

	/**
	 * Obtains the ID for the unique residential item record that has
	 * its idcode set to the IDCode.
	 * */
	public long getUniqueResidentialItemID(String idCodeStr) throws ServerArchipelException
	{
		return pdUniqueResidentialItem.getUniqueResidentialItemID( idCodeStr );
	}
	/**
	 * Obtains the ID for the unique residential item record that has
	 * its idcode set to the IDCode, optionally checking the business unit.
	 * */
	public long getUniqueResidentialItemID(String idCodeStr, boolean checkBU) throws ServerArchipelException
	{
		return pdUniqueResidentialItem.getUniqueResidentialItemID( idCodeStr, checkBU );
	}
	/**
	 * Changes the primary or secondary ID code. It writes a type 90 scan before the in-memory item
	 * gets the new code and a type 91 scan after, so the two scans carry the old and the new code.
	 * Both scans need a product and a size definition. The returned code is the generated one when
	 * isGenerate is set.
	 */
	@AbsTransactional(doCommit = true)
	public String changeIDCode(UniqueResidentialItem uniqueResidentialItem, String newIDCode, boolean isPrimary, boolean isGenerate) throws ServerArchipelException 
	{
		// With isGenerate set, the newIDCode argument is ignored.
		if (isGenerate)
		{   
			newIDCode = pwbService.generateIdCode(5);
		}

		pdUniqueResidentialItem.changeUniqueItemIDCode(uniqueResidentialItem.getID(),newIDCode,isPrimary);

		//call 90
		UniqueResidentialItemProduct p = null;
		if( uniqueResidentialItem instanceof UniqueResidentialItemProduct ){
			p = (UniqueResidentialItemProduct)uniqueResidentialItem;
		}

		if ( p != null && p.getProduct() != null &&p.getSizeDefinition() !=null){
			ResidentialItemScan scan = p.makeScan(getSession().toUserSession(), new TransactionType(90L));
			pdResidentialItemScan.create(scan);
		}

		if (isPrimary)
		{
			uniqueResidentialItem.setPrimaryid(newIDCode);
		}

		else
		{
			uniqueResidentialItem.setSecondaryid(newIDCode);
		}

		//call 91
		UniqueResidentialItemProduct p1 = null;
		if( uniqueResidentialItem instanceof UniqueResidentialItemProduct ){
			p1 = (UniqueResidentialItemProduct)uniqueResidentialItem;
		}

		if(p1 != null && p1.getProduct() != null &&p1.getSizeDefinition() != null){
			ResidentialItemScan newScan = p1.makeScan(getSession().toUserSession(), new TransactionType(91L));
			// Shift the second scan's timestamp so it does not collide with the first one
			newScan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 1000));
			pdResidentialItemScan.create(newScan);
		}
		return newIDCode;
	}
	public String getPrimaryOrSecondaryID(long id,boolean primary) throws ServerArchipelException{

		return pdUniqueResidentialItem.getPrimaryOrSecondaryID(id, primary);
	}

	/**
	 * With isGenerate set, the newIDCode argument is ignored.
	 */
	@AbsTransactional(doCommit = true)
	public void addSecondaryID(UniqueResidentialItem uniqueResidentialItem, String newIDCode, boolean isGenerate) throws ServerArchipelException {
		
		if (isGenerate) {
			newIDCode = pwbService.generateIdCode(5);
		}
		
		pdUniqueResidentialItem.addSecondaryID(uniqueResidentialItem.getID(), newIDCode);
	}
	
	/**
	 * Reprints the labels of the given items and returns the queue records to print.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList reprintLabels(ArrayList uris, long workstation_ID, long labelLayoutID) throws ServerArchipelException{
		// -1 is passed to pwbService.reprintLabels in the position between workstation_ID and
		// labelLayoutID.
		return pwbService.reprintLabels(uris, workstation_ID, -1, labelLayoutID);
	}

	public int getMaxPageNumber(int app) throws ServerArchipelException {
		return pdTouchScreenPage.getMaxPageNumber(app);
	}

	/**
	 * Returns the CustomerClientDelNoteRemark record for given customer
	 *
	 *@param custID customer database ID
	 *@param ldate  start date for this customer (long)
	 */
	public CustomerClientDelNoteRemark getCustomerClientDelNoteRemark(long custID, long ldate) throws ServerArchipelException{
		CustomerClientDelNoteRemark cd = new CustomerClientDelNoteRemark();
		// The start date is part of the remark's key together with the customer ID. The long is
		// converted by ABSUtil.fromLongToDate.
		Date startDate=ABSUtil.fromLongToDate(ldate);
		cd.setCustomerID(custID);
		cd.setStartDate(startDate);
		pdCustomerClientDelNoteRemark.load(cd);
		return cd;
	}

	/**
	 * Creates new CustomerClientDelNoteRemark record for customer of CustomerClientDelNoteRemark object.
	 *
	 * @param obj The customer client delivery note remark
	 */
	@AbsTransactional(doCommit = true)
	public long addCustomerClientDelNoteRemark(PersistentObject obj) throws ServerArchipelException {
		return(pdCustomerClientDelNoteRemark.create((CustomerClientDelNoteRemark)obj));
	}


	/**
	 * Updates CustomerClientDelNoteRemark
	 *
	 * @param obj The customer client delivery note remark.
	 */
	@AbsTransactional(doCommit = true)
	public void updateCustomerClientDelNoteRemark(PersistentObject obj) throws ServerArchipelException {
		pdCustomerClientDelNoteRemark.store((CustomerClientDelNoteRemark)obj);
	}


	/**
	 *Deletes CustomerClientDelNoteRemark record for given customer
	 *
	 *@param custID customer database ID.
	 *@param ldate  start date for this customer (long)
	 */
	@AbsTransactional(doCommit = true)
	public void deleteCustomerClientDelNoteRemark(long custID, long ldate) throws ServerArchipelException{
		Date startdate=ABSUtil.fromLongToDate(ldate);
		pdCustomerClientDelNoteRemark.deleteCustomerClientDelNoteForOneCustomer(custID, startdate);
	}

	/**
	 * Returns all customer client delivery note remarks for a selection criteria.
	 *
	 * @param sc The selection criteria used to load the remarks.
	 */
	public ArrayList getAllCustomerClientDelNoteRemarks(SelectionCriteria sc) throws ServerArchipelException {
		// Object caching is turned on for the transaction before the collection is loaded.
		Transaction.startCaching( CacheManager.OBJECTS);
		return(pdCustomerClientDelNoteRemark.getCollection(sc));
	}


	/**
	 * Marks the unique residential item as rewashed and, when it has a product
	 * and size definition, creates a rewash scan (transaction type 4).
	 * This method assumes that uri had been fully loaded, as such, only changes appropriate attributes
	 * and store them.
	 * @param uniqueResidentialItem
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void rewashUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) throws ServerArchipelException{

		// The current stay is kept as the last stay before being replaced by the stay looked up
		// for (5, 50).
		uniqueResidentialItem.setLastStay(uniqueResidentialItem.getStay());
		uniqueResidentialItem.setStay(new Stay(AppServer.getInstance().getStayID(5, 50, getSession().getLocale())));
		uniqueResidentialItem.setLastStayDate(new Timestamp(System.currentTimeMillis()));

		// A rewash counts as both a wash and a rewash, so both counters go up by 1.
		uniqueResidentialItem.setNumberOfWashes(uniqueResidentialItem.getNumberOfWashes()+1);
		uniqueResidentialItem.setNumberOfRewashes(uniqueResidentialItem.getNumberOfRewashes()+1);
		pdUniqueResidentialItem.store(uniqueResidentialItem);

		// Only create the rewash scan when the urip has a product and a
		// size definition.
		if((uniqueResidentialItem instanceof UniqueResidentialItemProduct) ){
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct)uniqueResidentialItem;
			if ( urip.getProduct() != null && urip.getSizeDefinition() != null) {
				// A scan is written only for items that carry a product and a size definition. It
				// has no batch or delivery note, so those fields are cleared.
				ResidentialItemScan scan = ((UniqueResidentialItemProduct)uniqueResidentialItem).
				makeScan( getSession().toUserSession(), new TransactionType(4L));
				scan.setBatchNumber(null);
				scan.setClientDeliveryNoteNumber(null);
				scan.setBatch(null);
				scan.setClientDeliveryNoteLine(null);
				pdResidentialItemScan.create( scan );
			}
		}
	}

	/**
	 * Processes the unique residential item for rewash or repair through the
	 * ResidentialDeliveryScanningProcess.
	 * @param uniqueResidentialItem
	 * @param transactionType
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void processURIForRewashRepair(UniqueResidentialItem uniqueResidentialItem,long transactionType) throws ServerArchipelException{
		ResidentialDeliveryScanningProcess rds = Main.getBean(ResidentialDeliveryScanningProcess.class);
		rds.processURIForRewashRepair(uniqueResidentialItem, transactionType);
	}

	/**
	 * Loads the unique residential item with the given ID (and its product
	 * information, if any) and takes it out of circulation.
	 * @param uniqueResidentialItemID
	 * @param stationCode
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void takeUniqueResidentialItemOutOfCirculationForWeb(long uniqueResidentialItemID, String stationCode) throws ServerArchipelException {
		// The item is loaded as a UniqueResidentialItemProduct so product data can be attached if
		// present.
		UniqueResidentialItemProduct uniqueItem = new UniqueResidentialItemProduct(uniqueResidentialItemID);
		pdUniqueResidentialItem.load(uniqueItem);
		// A missing product record is logged and ignored. The item is still taken out of
		// circulation without product data.
		try {
			pdUniqueResidentialItemProduct.loadInfo(uniqueItem);
		} catch (NoDataFoundException ndf) {
			ExceptionHandlerServer.handleWithLogOnly(ndf, "takeUniqueResidentialItemOutOfCirculationForWeb : No product assigned to this residential item.");  //$NON-NLS-1$
		}
		
		// The second argument is false here and also in the non-web variant. The station code is
		// passed only from the web.
		pwbService.takeUniqueResidentialItemOutOfCirculation(uniqueItem, false, stationCode); 
	}

	/**
	 * Takes the unique residential item out of circulation.
	 * @param uniqueResidentialItem
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void takeUniqueResidentialItemOutOfCirculation(UniqueResidentialItem uniqueResidentialItem) throws ServerArchipelException {
		pwbService.takeUniqueResidentialItemOutOfCirculation(uniqueResidentialItem, false, null); 
	}
}
