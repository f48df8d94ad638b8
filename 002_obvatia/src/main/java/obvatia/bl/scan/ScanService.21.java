package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.scan.IPDMultiReadScanBatchContKnt;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDTreatmentScan;
import obvatia.dal.scan.IPDTreatmentScanCharacteristic;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService{

	private IPDUniqueItem pdUniqueItem;
	private IPDScan pdScan;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDReasonCode pdReasonCode;
	private IPDPackingNote pdPackingNote;
	private IPDCleanroomBatch pdCleanroomBatch;
	private IPDFlag pdFlag;
	private IPDTreatmentType pdTreatmentType;
	private IPDWorkstation pdWorkstation;
	private IPDTreatmentScanCharacteristic pdTreatmentScanCharacteristic;
	private IPDTreatmentScan pdTreatmentScan;
	private IPDPlantDepartment pdPlantDepartment;
	private IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
	private IPDMultiReadScanBatchContKnt pdMultiReadScanBatchContKnt;
	private IPDCart pdCart;
	private IPDSterilizationRun pdSterilizationRun;
	private IPDCleanroomBatchContent pdCleanroomBatchContent;
	
	/**
	 * Creates a new cleanroom batch
	 * @param pd the plant department it is created for
	 * @param creationWorkstation the creation workstation
	 * @param remark 
	 * @param treatmentType
	 * @param cleanroomBatchNumber
	 * @return
	 * @throws ServerArchipelException
	 * @throws SQLException
	 */
	public CleanroomBatch createNewCleanroomBatchForTreatmentScan(PlantDepartment pd, Workstation creationWorkstation, 
			String remark, TreatmentType treatmentType, long cleanroomBatchNumber) throws ServerArchipelException, SQLException{
		CleanroomBatch batch = null;
			batch = new CleanroomBatch();
			batch.setBatchStatus(0);
			batch.setBusinessUnit(getSession().getCurrentBusinessUnit());
			batch.setCleanRoomBatchNumber(cleanroomBatchNumber);
			// creation timestamp
			batch.setCreationDate(new Timestamp (System.currentTimeMillis()));
			batch.setPlantDepartment(pd);
			batch.setRemark(remark);
			batch.setTreatmentType(treatmentType);
			batch.setWorkstation(creationWorkstation);
			// System user create
			batch.setCreationUser(getSession().getSysUserProfile().getID());
			// The wash cycle number stays null until completion stores it.
			batch.setWashCycleNumber(null);
			// create cleanroombatch
			pdCleanroomBatch.create(batch);
		
		return batch;
	}
	/**
	 * Copies the cleanroom batch contents onto a new batch and removes the rewash flag from their unique items.
	 * @param cleanroomBatch the batch to clone
	 * @throws ServerArchipelException
	 */
	public void cloneBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		try {
			// The number is one above the current maximum. For example, with a maximum of 41 the
			// new batch gets 42.
			long cleanroomBatchNumber = getNextCleanroomBatchNumber();
			// createNewCleanroomBatchForTreatmentScan
			CleanroomBatch newCleanroomBatch = scanService.createNewCleanroomBatchForTreatmentScan(cleanroomBatch.getPlantDepartment(), cleanroomBatch.getWorkstation(), 
					cleanroomBatch.getRemark(), cleanroomBatch.getTreatmentType(), cleanroomBatchNumber);
			Flag flag = pdFlag.getFlagForAutomaticFlagID(19L);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CLEANROOMBATCH", 1, cleanroomBatch.getID(), 9);
			List<CleanroomBatchContent> batchContents = pdCleanroomBatchContent.getCollection(sc);
			if(batchContents != null){
				for (CleanroomBatchContent cbc : batchContents) {
					// Each content row read from the original batch is re-pointed at the new batch
					// and created again. The list was fetched once before the loop, so the rows
					// created here are not revisited.
					cbc.setCleanroomBatch(newCleanroomBatch);
					pdCleanroomBatchContent.create(cbc);
					pdUniqueItemFlag.removeUniqueItemFlag(cbc.getUniqueItem().getID(), flag.getID());
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}

	}
	
	/**
	 * Checks if the batch has been a rebatched one.
	 * @param cleanroomBatch
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean hasClone(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CLEANROOMBATCH", 1, cleanroomBatch.getID(), 9);
		List<CleanroomBatchContent> cleanroomBatchContent = pdCleanroomBatchContent.getCollection(sc);
		if(cleanroomBatchContent != null && !cleanroomBatchContent.isEmpty()){
			// find out if the items have clones
			pdUniqueItem.load(cleanroomBatchContent.get(0).getUniqueItem());
			// Only the first content row's unique item is checked. Any batch with status 0 (the
			// status new batches get at creation) containing that item counts as a clone.
			List<CleanroomBatch> batches = pdCleanroomBatch.findCleanroomBatchForUIAndStatus(0, cleanroomBatchContent.get(0).getUniqueItem().getPrimaryID());			
			if(batches != null && !batches.isEmpty()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Set the treatment scan info and characteristics for each of the unique items
	 * @param cleanroomBatch
	 * @param characteristics
	 * @param storeCharacteristics
	 * @throws ServerArchipelException
	 */
	public void addTreatmentScanAndCharacteristics(CleanroomBatch cleanroomBatch, ArrayList<TreatmentScan> characteristics, boolean storeCharacteristics) throws ServerArchipelException{
		if(storeCharacteristics){
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CLEANROOMBATCH", 1, cleanroomBatch.getID(), 9);
			List<CleanroomBatchContent> batchContents = pdCleanroomBatchContent.getCollection(sc);
			if(batchContents != null){
				for (CleanroomBatchContent cbc : batchContents) {
					// load UI and create treatmentscan for the UI
					pdUniqueItem.load(cbc.getUniqueItem());
					// One scan, and possibly one treatment scan, is written per unique item. All
					// of them carry the cleanroom batch number as their batch number.
					createUniqueItemScanForTreatmentScan(cbc.getUniqueItem(), cleanroomBatch, 63L, characteristics);
				}
			}
		}
		// The file name is updated even when no characteristics are stored. Called with null and
		// false, this is the only effect.
		changeTreatmentDocumentFileName(cleanroomBatch, cleanroomBatch.getCharacteristicsFile());
	}
	
	/**
	 * Private method for creating the scan and treatment scan and treatment scan characteristics for a unique item of a cleanroomBatch
	 * @param uniqueItem
	 * @param cleanroomBatch
	 * @param transactionTypeID
	 * @param characteristics
	 * @throws ServerArchipelException
	 */
	private void createUniqueItemScanForTreatmentScan(UniqueItem uniqueItem, CleanroomBatch cleanroomBatch, long transactionTypeID ,
			ArrayList<TreatmentScan> characteristics) throws ServerArchipelException{

		// create scan, batch number the cleanroombatch number
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
		scan.setBatchnumber(String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()));
		// A fresh TreatmentType holding only the id is attached, not the loaded object.
		scan.setTreatmentType(new TreatmentType(cleanroomBatch.getTreatmentType().getID()));
		pdScan.create(scan);

		TreatmentScanCharacteristic tsc = null;
		TreatmentScan ts = null;

		if(characteristics != null && !characteristics.isEmpty()){
			// Only the first TreatmentScan in the list is used. Its characteristic objects are
			// re-linked to this item's treatment scan and created again for every unique item of
			// the batch.
			TreatmentScan t = characteristics.get(0);
			ArrayList cha = t.getAllTreatmentScanCharacteristics();

			ts = new TreatmentScan();
			ts.setNotes(t.getNotes());
			ts.setScan(scan);
			ts.setTreatmentType(new TreatmentType(cleanroomBatch.getTreatmentType().getID()));
			ts.setTreatmentDate(new Date(System.currentTimeMillis()));
			
			// create treatment scan
			pdTreatmentScan.create(ts);

			// create treatmentscancharacteristics
			if (cha != null && cha.size() > 0){
				for (int i = 0; i < cha.size(); i++) {
					tsc = (TreatmentScanCharacteristic)cha.get(i);
					tsc.setTreatmentScan(ts);
					pdTreatmentScanCharacteristic.create(tsc);
				}
			}
		}
	}
	
	/**
	 * Reject a cleanroom batch
	 * @param cleanroomBatch
	 * @throws ServerArchipelException
	 */
	public void rejectCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		// The rejection reason is read before the reload below, so the caller's value survives
		// load() overwriting the batch fields.
		ReasonCode rejectionReasonCode = cleanroomBatch.getRejectionReasonCode();

		// set reject cleanroom batch status - 3
		pdCleanroomBatch.load(cleanroomBatch);

		// The status and reason are set after load() so the reload cannot reset them. They are
		// stored before the flag lookup, so a missing flag still leaves the batch rejected with
		// its completion date set.
		cleanroomBatch.setBatchStatus(3);
		cleanroomBatch.setRejectionReasonCode(rejectionReasonCode);
		pdCleanroomBatch.store(cleanroomBatch);
		pdCleanroomBatch.setCompletionDate(cleanroomBatch);

		// set rewash flag on all unique items from the cb content
		Flag flag = pdFlag.getFlagForAutomaticFlagID(19L);
		if(flag != null){
			// One single-element flag list is built once and passed to storeAll for every unique
			// item of the batch.
			ArrayList<UniqueItemFlag> flags = new ArrayList<UniqueItemFlag>();
			UniqueItemFlag uif = new UniqueItemFlag(flag, new Date(System.currentTimeMillis()), null);
			uif.setDbFlag('I');
			flags.add(uif);

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CLEANROOMBATCH", 1, cleanroomBatch.getID(), 9);
			List<CleanroomBatchContent> cleanroomBatchContent = pdCleanroomBatchContent.getCollection(sc);

			// A UniqueConstrainedException affects only its own item and the loop moves on. Any
			// other exception stops the remaining items, and the batch status stays as already
			// stored.
			for (CleanroomBatchContent cbc : cleanroomBatchContent) {
				try {
					// add rewash flags
					pdUniqueItemFlag.storeAll(cbc.getUniqueItem().getID(), flags);
				} catch (UniqueConstrainedException e) {
					// if a certain unique item has already the rewash flag don't toss an exception just continue
				}
			}

			// Reached only when the flag exists. Without it the method throws NO_REWASH_FLAG after
			// the status change above.
			registerTreatmentScanAtCompleteOrReject(cleanroomBatch);
		}else{
			throw new ServerArchipelException("NO_REWASH_FLAG");
		}
	}
	
	/**
	 * Called when a cleanroom batch is completed or rejected.
	 * For treatment types without a characteristics template the treatment document file name is updated
	 * without storing characteristics.
	 * @param cleanroomBatch
	 * @throws ServerArchipelException
	 */
	private void registerTreatmentScanAtCompleteOrReject(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		// only for treatment types without a characteristics template
		if(cleanroomBatch.getTreatmentType().getCharacteristicsTemplate() == null){
			// With null characteristics and false, only the treatment document file name is
			// changed.
			addTreatmentScanAndCharacteristics(cleanroomBatch, null, false);
		}
	}
	/**
	 * Get a collection of cleanroombatch content based on the selection criterias;
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<CleanroomBatchContent> getCleanroomBatchContents(SelectionCriteria sc) throws ServerArchipelException{
		ArrayList<CleanroomBatchContent> list = null;
		try {
			boolean loadSRChargeNumber = false;
			// A CHARGENUMBER condition is removed from the caller's criteria before the query, so
			// the passed object is changed. It then triggers a per-row charge number lookup on
			// each row's sterilization run instead of filtering.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("CHARGENUMBER");
			if (co != null) {
				loadSRChargeNumber = true;
				sc.removeCondition(co);
			}
			list = pdCleanroomBatchContent.getCollectionForTreatmentBatchContent(sc);
			for (CleanroomBatchContent cbc : list) {
				cbc.setFlags(getFlagsForCleanroomBatchContents(cbc));
				if (loadSRChargeNumber) {
					cbc.getSterilizationRun().setChargeNumber(pdSterilizationRun.getChargeNumberForUniqueItem(cbc.getUniqueItem().getID()));
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// The result is null if an SQLException was handled.
		return list;
	}

	/**
	 * Close the cleanroom batch given as parameter.
	 * @param batch the cleanroom batch to close.
	 * @param status 
	 * @param timestamp 
	 * @throws ServerArchipelException
	 */
	public void closeCleanroomBatch(CleanroomBatch batch, int status, long timestamp) throws ServerArchipelException{
		batch.setBatchStatus(status);
		batch.setClosingEmployee(getSession().getSysUserProfile().getEmployee());
		batch.setClosingDate(new Timestamp(timestamp));
		// The status and closing data are stored before the cart is released.
		pdCleanroomBatch.changeCleanroomBatchStatus(batch);
		// disconnect the cart being closed from cart pool
		pdCart.disconnectCartFromCleanroombatch(batch.getInternalCart() != null ? batch.getInternalCart().getID() : -1, batch.getID());
		// Call handler for closing date
		pdCleanroomBatch.setClosingDate(batch);
	}
	/**
	 * Complete the cleanroom batch: sets the completion date and stores the wash cycle number.
	 * @param batchID 
	 * @param status 
	 * @param timestamp 
	 * @param washCycleNumber 
	 * @throws ServerArchipelException 
	 */
	public void completeCleanroomBatch(long batchID, int status, long timestamp, String washCycleNumber) throws ServerArchipelException{
		try{
			// loadInfo fills the batch so the completion step and the treatment type check below
			// work on stored data.
			CleanroomBatch batch = new CleanroomBatch(batchID);
			pdCleanroomBatch.loadInfo(batch);
			pdCleanroomBatch.setCompletionDate(batch);
			pdCleanroomBatch.storeWashCycleNumber(batchID, washCycleNumber);

			registerTreatmentScanAtCompleteOrReject(batch);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Get the list of active treatment types
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<TreatmentType> getActiveTreatmentTypesForBatch() throws ServerArchipelException{
		try {
			List<TreatmentType> treatmentTypes = pdTreatmentType.getAllActiveTreatmentTypes();
			// load each treatment type
			for (TreatmentType tt : treatmentTypes) {
				pdTreatmentType.load(tt);
			}
			return treatmentTypes;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// The result is null when an SQLException was handled.
		return null;
	}
	
	/**
	 * Get all cleanroombatches based on the set SC
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<CleanroomBatch> getAllCleanroomBatches(SelectionCriteria sc) throws ServerArchipelException{
		ArrayList<CleanroomBatch> list = pdCleanroomBatch.getCollection(sc);
		for (CleanroomBatch c : list) {
			if(c.getTreatmentType() != null){
				pdTreatmentType.load(c.getTreatmentType());
			}
			// The plant department is loaded for every batch. The other references are loaded only
			// when set.
			pdPlantDepartment.loadInfo(c.getPlantDepartment());
			if(c.getWorkstation() != null){
				pdWorkstation.loadInfo(c.getWorkstation());
			}
			if(c.getRejectionReasonCode() != null){
				pdReasonCode.loadInfo(c.getRejectionReasonCode());
			}			
			if(c.getClosingWorkstation() != null){
				pdWorkstation.loadInfo(c.getClosingWorkstation());
			}				
			if(c.getCompletionWorkstation() != null){
				pdWorkstation.loadInfo(c.getCompletionWorkstation());
			}				
		}
		return list;
	}
	
	/**
	 * Find treatmentscan starting from cleanroombatch.
	 * @param cleanroomBatch
	 * @return
	 * @throws ServerArchipelException
	 */
	public TreatmentScan findTreatmentScanForCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		TreatmentScan ts = null;
		try {
			long treatmentScanID = pdCleanroomBatch.findTreatmentScanForCleanroomBatch(cleanroomBatch);
			// An id of zero or less means no treatment scan exists, and null is returned.
			if(treatmentScanID > 0){
				ts = new TreatmentScan(treatmentScanID);
				pdTreatmentScan.load(ts);
			}
			return ts;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}
	
	/**
	 * Change the name of the file for the cleanroombatch
	 * @param batch
	 * @param fileName
	 * @throws ServerArchipelException
	 */
	private void changeTreatmentDocumentFileName(CleanroomBatch batch, String fileName) throws ServerArchipelException{
		pdCleanroomBatch.changeTreatmentDocumentFileName(batch, fileName);
	}

	/**
	 * Returns a list of flags for a cleanroom batch content.
	 * @param cbc
	 * @return
	 * @throws SQLException
	 */
	private List<Flag> getFlagsForCleanroomBatchContents(CleanroomBatchContent cbc) throws SQLException{
		return pdCleanroomBatchContent.getFlagsForCleanroomBatchContent(cbc);
	}
	
	/**
	 * Retrieves the next cleanroom batch number.
	 * @return
	 * @throws ServerArchipelException
	 */

	public long getNextCleanroomBatchNumber() throws ServerArchipelException {
		try {
			// A maximum of 41 yields 42. If the handler returns after an SQLException, -1 is
			// returned instead.
			return pdCleanroomBatch.getMaxBatchNumber() + 1L;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}
	
	/**
	 * Searches the database and returns the bulk packing note of which the childpackingnote is part
	 * @param childPackingNoteNumber
	 * @return null if there is no bulk packing note found.
	 * @throws ServerArchipelException
	 */
	public PackingNote getBulkPackingNoteForChild(long childPackingNoteNumber) throws ServerArchipelException{
		return pdPackingNote.getBulkPackingNoteForChild(childPackingNoteNumber);
	}
	
	/**
	 * 
	 * @param childPackingNoteNumber
	 * @return returns an object list of PackingNote that are within the bulk packing note of the given child packing note
	 * @throws ServerArchipelException
	 */
	public List<PackingNote> findChildPackingNotesForBulkKnowingAChildPackingNoteInBulk(long childPackingNoteNumber) throws ServerArchipelException{
		// get the bulk packing note
		PackingNote bulkPackingNote = pdPackingNote.getBulkPackingNoteForChild(childPackingNoteNumber);
		ArrayList<PackingNote> packingNotes = null;
		if(bulkPackingNote != null){
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("bulkpackingnote", 1, bulkPackingNote.getID(), 9);
			packingNotes = pdPackingNote.getCollection(sc);
		}
		
		// The result is null, not an empty list, when no bulk packing note is found.
		return packingNotes;
	}

	// multi read  scan package-------------------------------------------------------------------------------------------------
	
	/**
	 * Method to persist Non Virtual Bundles to the database
	 * @param multiReadScanBatchID
	 * @param subBatchNumber
	 * @param IDCode
	 * @param containerPrimaryId
	 * @return
	 */
	public boolean createMultiReadScanBatchContentsForNonVirtualBundles(long multiReadScanBatchID, int subBatchNumber, String IDCode, String containerPrimaryId){
		MultiReadScanBatchContents line = null;
		line = new MultiReadScanBatchContents();
		line.setMultiReadScanBatch(new MultiReadScanBatch(multiReadScanBatchID));
		line.setSubBatchNumber(subBatchNumber);
		line.setIDCode(IDCode);		
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		line.setTimestamp(new Timestamp(System.currentTimeMillis()));
		// The batch number is set only when a container id is given.
		if (containerPrimaryId != null)
			line.setUniqueItemBatchNumber(containerPrimaryId);
		try {
			pdMultiReadScanBatchContents.create(line);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Exception adding multiread scan batch contents "+
				"; multireadscanbatch_id: "+multiReadScanBatchID+
				"; idcode: "+IDCode+
				"; systemuser_id: "+getSession().getSysUserProfile().getID()+
				"; timestamp: "+System.currentTimeMillis());
		}
		return false;
	}
	
	public boolean createMultiReadScanBatchUnattended(long multiReadScanBatchID, int subBatchNumber, UniqueItemDTO unqueItem){
		
		MultiReadScanBatchContents line = new MultiReadScanBatchContents();
		line.setMultiReadScanBatch(new MultiReadScanBatch(multiReadScanBatchID));
		line.setSubBatchNumber(subBatchNumber);
		line.setIDCode(unqueItem.getIdCode());		
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		// Both timestamps come from the reading time in the DTO, not from the server clock.
		line.setLastScanTimestamp(new Timestamp(unqueItem.getTimestamp()));
		line.setTimestamp(new Timestamp(unqueItem.getTimestamp()));
		try {
			pdMultiReadScanBatchContents.create(line);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Exception adding multiread scan batch contents "+
				"; multireadscanbatch_id: "+multiReadScanBatchID+
				"; idcode: "+ unqueItem.getIdCode()+
				"; systemuser_id: "+getSession().getSysUserProfile().getID()+
				"; unique item timestamp: "+ unqueItem.getTimestamp()+
				"; timestamp: "+System.currentTimeMillis());
		}
		return false;
	}
	
	/**
	 * Method to persist Virtual Bundles in the database
	 * @param multiReadScanBatchID
	 * @param subBatchNumber
	 * @param IDCode
	 * @return
	 */
	public boolean createMultiReadScanBatchContentsForVirtualBundles(long multiReadScanBatchID, int subBatchNumber, String IDCode){
		MultiReadScanBatchContents line = null;
		line = new MultiReadScanBatchContents();
		line.setMultiReadScanBatch(new MultiReadScanBatch(multiReadScanBatchID));
		line.setSubBatchNumber(subBatchNumber);
		line.setIDCode(IDCode);		
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		line.setTimestamp(new Timestamp(System.currentTimeMillis()));
		try {
			// Unlike the other variants, this uses create-or-update, so a repeated id code can
			// update an existing line.
			pdMultiReadScanBatchContents.createOrUpdateContentsForVirtualBundles(line);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Exception adding multiread scan batch contents "+
				"; multireadscanbatch_id: "+multiReadScanBatchID+
				"; idcode: "+IDCode+
				"; systemuser_id: "+getSession().getSysUserProfile().getID()+
				"; timestamp: "+System.currentTimeMillis());
		}
		return false;
	}
	
	/**
	 * Method to persist a multi read scan batch content knt line to the database
	 * @param multiReadScanBatchID
	 * @param subBatchNumber
	 * @param IDCode
	 * @return
	 */
	public boolean createMultiReadScanBatchContentKnt(long multiReadScanBatchID, int subBatchNumber, String IDCode){
		MultiReadScanBatchContKnt line = null;
		line = new MultiReadScanBatchContKnt();
		line.setMultiReadScanBatch(new MultiReadScanBatch(multiReadScanBatchID));
		line.setSubBatchNumber(subBatchNumber);
		line.setIDCode(IDCode);		
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		line.setTimestamp(new Timestamp(System.currentTimeMillis()));
		// The two clock reads are separate calls and may differ by a millisecond.
		line.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		try {
			pdMultiReadScanBatchContKnt.create(line);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Exception adding multiread scan batch contents knt "+
				"; multireadscanbatch_id: "+multiReadScanBatchID+
				"; idcode: "+IDCode+
				"; systemuser_id: "+getSession().getSysUserProfile().getID()+
				"; timestamp: "+System.currentTimeMillis());
		}
		return false;
	}
	
	public void defineWorkstationsByTransactionTypeForUHFMonitor(Map<TransactionType, List<MonitorWorkstationDTO>> map, TransactionType tt, long plantID) throws ServerArchipelException {
	
		List<MonitorWorkstationDTO> workstationsListForUHFMonitor = new ArrayList<>();
		//unattended
		List<Workstation> workstations = pdWorkstation.getWorkstationsByMultiReadTransactionType(tt.getID(), plantID);
		// With no workstations, no entry is put, so the map lacks the key rather than holding an
		// empty list.
		if (workstations.size() == 0)
			return;			
		
		workstationsListForUHFMonitor = createUnattendedWorkstations(workstationsListForUHFMonitor, workstations, plantID, tt.getID());
				
	    map.put(tt, workstationsListForUHFMonitor);
	}
}
