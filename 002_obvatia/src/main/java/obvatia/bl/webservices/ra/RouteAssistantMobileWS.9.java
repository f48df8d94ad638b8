package obvatia.bl.webservices.ra;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	private void processStopPOVTransactions(List<TransactionDTO> allStopTransDTO) {
		// find all unprocessed POV scans

		Iterator<RouteTransaction> itr = null;
		ArrayList<RouteTransaction> povScanTransactions = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Selects unprocessed transactions of type 206, which are logged as POV scans.
			sc.addCondition("routeTransactionType", 1, Long.valueOf(206L), 9);
			sc.addCondition("processedStatus", 1,  Long.valueOf(0L), 9);
			povScanTransactions = (ArrayList<RouteTransaction>)pdRouteTransaction.getCollection(sc);
			if (povScanTransactions != null && povScanTransactions.size() > 0) {

				RouteTransaction povTrans = null;
				DeliverySignature ds = null;
				Stop stop = null;
				long stopID;
				String barcode = null;
				Timestamp dateTime = null;
				String scanYN = null;

				itr = povScanTransactions.iterator();
				povTrans = null;

				while (itr.hasNext()) {
					povTrans = (RouteTransaction) itr.next();
					stop = null;

					stop = povTrans.getStop();

					pdStop.loadInfo(stop);

					stopID = stop.getID();

					writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_POV_SCAN transaction!",1);

					barcode = povTrans.getStringValue1();
					dateTime = povTrans.getPdaCreationTimestamp();
					scanYN = povTrans.getStringValue2();

					// A POV signature needs the barcode, the timestamp and the scan flag. If any
					// of them is missing, only an error is logged and no signature or packing note
					// update happens.
					if (barcode != null && dateTime != null && scanYN != null) {

						ds = null;


						// Failures per transaction are caught here so that one bad record does not
						// stop the loop. A failure in loading the stop is caught only by the outer
						// handler, which ends processing of the remaining transactions.
						try {

							ds = new DeliverySignature();
							ds.setStop(new Stop(stopID));
							ds.setPersonIdentification(null);
							ds.setBarcode(barcode);
							// Only an exact "Y" counts as scanned; any other value is stored as
							// not scanned.
							ds.setScannedYN((scanYN.equals("Y") ? true : false));
							ds.setScanTimestamp(dateTime);
							pdStop.createStopSignature(ds);
							writeMessage("Create deliverysignature record for sign barcode :  barcode=" + barcode
									+ " dateTime=" + dateAndTimeFormat.format(dateTime) + " scanYN=" + scanYN, 1);
						} catch (Exception ex) {
							writeError("Failed to create or update deliverysignature ", ex);
						}
						
						// This runs even when creating the signature failed, because each step has
						// its own try block.
						try {
							pdPackingNote.updatePackingNoteSignature(stopID);
						} catch (Exception ex) {
							writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
						}
						
					} else writeError("No delivery signature is created because data input is invalid : stopID = " + stopID + " barcode = " + barcode +
							" scanYN = " + scanYN + "datetime = " + dateTime);
					
				}
			}	
		} catch (Exception e) {
			writeError("Error processing POV transaction", e);
		}
	}

	private void processStopDeliverySignatureTransaction(List<TransactionDTO> allStopTransDTO) {

		// find all unprocessed Delivery Signature Transactions

		Iterator<RouteTransaction> itr = null;
		ArrayList<RouteTransaction> deliverySignTransactions = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Selects unprocessed transactions of type 207, which are logged as signature
			// captures.
			sc.addCondition("routeTransactionType", 1, Long.valueOf(207L), 9);
			sc.addCondition("processedStatus", 1,  Long.valueOf(0L), 9);
			deliverySignTransactions = (ArrayList<RouteTransaction>)pdRouteTransaction.getCollection(sc);
			if (deliverySignTransactions != null && deliverySignTransactions.size() > 0) {

				RouteTransaction delivSignTrans = null;
				DeliverySignature deliverySignature = null;
				Stop stop = null;
				long stopID;

				itr = deliverySignTransactions.iterator();
				delivSignTrans = null;

				while (itr.hasNext()) {
					delivSignTrans = (RouteTransaction) itr.next();
					stop = null;

					stop = delivSignTrans.getStop();

					pdStop.loadInfo(stop);

					stopID = stop.getID();

					writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_SIGNATURE_CAPTURE transaction!",1);

					InternalImage signature = null;
					// Without an image the signature is stored as null, and only the person
					// identification and timestamp are recorded. The image size is taken from the
					// byte array length.
					if (delivSignTrans.getSignatureImage() != null) {
						signature = new InternalImage();
						signature.setInternalImageSize(delivSignTrans.getSignatureImage().length);
						signature.setInternalImageData(delivSignTrans.getSignatureImage());
					}

					deliverySignature = null;

					try {

						deliverySignature = new DeliverySignature();
						deliverySignature.setStop(new Stop(stopID));
						deliverySignature.setPersonIdentification(delivSignTrans.getStringValue1());
						deliverySignature.setBarcode(null);
						deliverySignature.setScannedYN(false);
						deliverySignature.setScanTimestamp(delivSignTrans.getPdaCreationTimestamp());
						deliverySignature.setSignature(signature);
						pdStop.createStopSignature(deliverySignature);

					} catch (Exception ex) {
						writeError("Failed to create or update deliverysignature ", ex);
					}

					/* If delivery notes exist for stop update signature for them */
					updatePNDelSignature(delivSignTrans, stopID);
				}
			}	
		} catch (Exception e) {
			writeError("Error processing Delivery Signature transaction", e);
		}
	}

	private void updatePNDelSignature(RouteTransaction delivSignTrans, long stopID) {
		try {

			// Packing note signatures are updated only when stringValue2 carries a non-empty
			// value, which is passed on as given.
			if (delivSignTrans.getStringValue2() != null && !delivSignTrans.getStringValue2().isEmpty()) {
				pdPackingNote.updatePackingNoteSignatureForDelNotes(stopID, delivSignTrans.getStringValue2());
			}

		} catch (Exception ex) {
			writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
		}
	}
	
	private void processStopChangeGPSCoordinatesTrans(RouteTransaction gpsTrans, Stop stop, Customer cust) {
		try {
			DeliveryPoint dp = stop.getDeliveryPoint();
			
			// -1 marks the unused id. The coordinates go to the stop's delivery point when it has
			// one, otherwise to the customer.
			if(dp != null) pdDeliveryPoint.updateGPSCoordinates(dp.getID(), -1L, gpsTrans);
			else pdDeliveryPoint.updateGPSCoordinates(-1L, cust.getID(), gpsTrans);
			
			DeliverySignature ds = null;
			// The coordinates have already been updated before this block. If creating the
			// signature fails, for example when the transaction has no date value, only an error
			// is logged.
			try {
				ds = new DeliverySignature();
				ds.setStop(new Stop(stop.getID()));
				ds.setGpsWidth(gpsTrans.getStringValue1());
				ds.setGpsLength(gpsTrans.getStringValue2());
				ds.setGpsTime(gpsTrans.getDateValue1().toString());
				pdStop.createStopSignature(ds);
				writeMessage("Created/Updated deliverysignature stop update GPS for stopID=" + stop.getID(),1);
			} catch (Exception ex) {
				writeError("Failed to create or update deliverysignature ", ex);
			}
			
		} catch (Exception e) {
			writeError("Error processing Change GPS coordinates transaction", e);
		}	
		
	}

	/**
	 * Update route controls that they are downloaded
	 */
	
	private void updateRouteControlsStatus(List<RouteDTO> routeControlDTOList) {
		
		// A null or empty list is a no-op.
		if(routeControlDTOList == null || routeControlDTOList.size() < 1)
			return;
		
		ListIterator<RouteDTO> itRouteControl = routeControlDTOList.listIterator();
		RouteControl routeControl = null;
		RouteDTO routeDTO = null;
		
		while (itRouteControl.hasNext()) {
			routeDTO = itRouteControl.next();
			routeControl = new RouteControl(routeDTO.getOriginalRouteID());
			try {
				pdRouteControl.loadInfo(routeControl);
				// Status 1 marks the route control as downloaded. Each route is stored on its own,
				// so a failure on one route does not prevent the others from being stored.
				routeControl.setPocketPCStatus(1);
				pdRouteControl.storeInfo(routeControl);
				writeMessage( " Route "  + routeDTO.getRouteNumber() + 
						(hasRouteSorting ? "with code " + routeDTO.getRouteCode() : "") + " for " + sdftLogUS.format(ABSUtil.fromLongToDate(routeDTO.getDrivingDate()))+ " successfully downloaded ");
			} catch (Exception e) {
				writeError("Error when update route control for routecontrolID ! "+ routeDTO.getOriginalRouteID() + " error msg" + e.getMessage() , e);
			}
		}
		
	}

	/* Sets the container's new stay from the scan and, for a point-out scan, moves its distribution point to the last one */
	private void setStatusForContainerScanTransactions(RouteTransaction routeTrans, Timestamp scanDateTime, Container container, int containerAndroidStay) throws ServerArchipelException{

		try{
			pdContainer.loadInfo(container);
			Stay stay = new Stay(AppServer.getInstance().getStayID(2,containerAndroidStay,session.getLocale()));

			// A later scan may already exist when scans arrive out of order. In that case this
			// scan is slotted in before it: the container takes the later scan's previous stay,
			// and the later scan's previous stay becomes the new stay. With no later scan, the
			// current stay simply becomes the previous stay.
			ContainerScan nextContainerScan = pdContainerScan.getNextContainerScan(routeTrans.getPdaCreationTimestamp(), container.getPrimaryID());
			/* when a later scan already exists, update it with the new stay */
			if (nextContainerScan != null){
				container.setPrevStay(nextContainerScan.getPrevStay());
				pdContainerScan.updateNextContainerScan(nextContainerScan.getID(), stay.getID());
			}else container.setPrevStay(container.getStay());

			container.setStay(stay);
			container.setStayChangeDate(scanDateTime);

			// Only transaction type 213 moves the container off its distribution point. The old
			// point is kept as the last distribution point, and the days between the last out scan
			// and this scan are added to the previous days at the customer.
			if (routeTrans.getRouteTransactionType().getID() == 213L){
				// The point is loaded first so that makeDistributionPointLink works on a fully
				// read record.
				if(container.getDistributionPoint() != null) pdDistributionPoint.load(container.getDistributionPoint());
				container.setLastDistributionPoint(container.getDistributionPoint() != null? container.getDistributionPoint().makeDistributionPointLink() : null);
				container.setDistributionPoint(null);
				container.setNumberOfDaysAtCustPrev(container.getNumberOfDaysAtCustPrev() + ABSUtil.getNoDaysInBetween(scanDateTime, container.getLastOutScanDate()));
			}

		}catch(Exception e){
			writeError("Error creating container scan for IDCode " + routeTrans.getStringValue1() + ", stopID " + routeTrans.getStop().getID());

		}

	}

	/* Creates a container scan and takes over the current and previous stay from the latest scan */
	private void createContainerScanTransaction(RouteTransaction routeTrans, long stopID, Long packingNoteContainerID, Container container, long transactionType) {

		try{

			ContainerScan containerScan = container.makeScan(session.toUserSession(), transactionType);
			// The container's last business unit takes precedence over its own business unit. If
			// neither is set, the scan gets no business unit.
			if(container.getLastBusinessUnit() != null) containerScan.setBusinessUnit(new BusinessUnit(container.getLastBusinessUnit().getID()));
			else if (container.getBusinessUnit() != null) containerScan.setBusinessUnit(container.getBusinessUnit());
			containerScan.setScanTimestamp(routeTrans.getPdaCreationTimestamp());
			pdContainerScan.create(containerScan);
			
			// The stay and previous stay are re-read after the new scan is created, so that the
			// stored container matches the scan history.
			ContainerScan lastContainerScan = pdContainerScan.getCurrentAndPreviousStay(container.getPrimaryID());
			
			// Both assignments depend on a previous stay being present. When the latest scan has
			// none, the container keeps the stay it already holds.
			if (lastContainerScan.getPrevStay() != null) container.setStay(lastContainerScan.getStay());
			if (lastContainerScan.getPrevStay() != null) container.setPrevStay(lastContainerScan.getPrevStay());

			pdContainer.storeInfo(container);

		} catch (Exception e) {
			
				if(packingNoteContainerID != null){
					writeError("Error creating container scan for packingNoteContainerID " + packingNoteContainerID + ", stopID " + stopID);	
				}else{
				writeError("Error creating container scan for IDCode " + routeTrans.getStringValue1() + ", stopID " + stopID);
			}
		}

	}

	private void processAddNewContactMessageTransaction(RouteTransaction routeTrans, Customer customer, SysUserProfile sysUserProfile) throws ServerArchipelException{

		// A transaction without a customer is skipped without any message.
		if (customer == null)  return; 
		CustomerLink customerLink = null;
		BusinessUnit defaultBU = null;
		ContactPerson contactPerson = null;

		try {
			customerLink = new CustomerLink(customer.getID());

			defaultBU = pdBusinessUnit.getBusinessUnitCodeAndDesc(customer.getDefaultBU().getID());

			contactPerson = new ContactPerson(routeTrans.getNumberValue8());
			pdContactPerson.loadInfo(contactPerson);

		} catch (Exception e) {
			writeError("Error retrieving info for creating contact for customerID" + customer.getID(), e);
			// Stops here when the customer link, business unit or contact person cannot be read,
			// so no contact is created with partial data.
			return;
		}
		try{
			Contact contact = new Contact();
			contact.setCustomerLink(customerLink);
			contact.setBusinessUnit(defaultBU);
			contact.setContactCategory(new ContactCategory(routeTrans.getNumberValue2()));

			contact.setSystemUserID(routeTrans.getSystemUserID()); 
			contact.setNewDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
			// Each business unit has its own call number sequence; a unit with code "B1" draws
			// from SEQ_CONTACTMGR_B1.
			contact.setCallNumber(pdSYSUser.getSequenceNextVal("SEQ_CONTACTMGR_" + defaultBU.getCode()));
			contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
			contact.setInprogressDate(ABSUtil.getABSMaxDate());
			contact.setCloseDate(ABSUtil.getABSMaxDate());
			contact.setStatus(2);

			if (contactPerson != null){
				contact.setContactPersonName(contactPerson.getName());
				contact.setContactPerson(contactPerson);
			}

			if (sysUserProfile != null) {
				contact.setCreatedByUser(sysUserProfile);
				contact.setCreatedByUserName(sysUserProfile.getFullName());
			}

			contact.setContactNotes(routeTrans.getStringValue1());
			contact.setShowOnRouteList(true);
			contact.setPriority(1);
			contact.setStop(routeTrans.getStop());

			contact.setFollowUpByUser(null);
			contact.setFollowUpByUserName(null);	
			// The follow-up user is the route manager of the transaction's route control. Without
			// a route control, the follow-up user and name stay null.
			if (routeTrans.getRouteControl() != null){
				SysUserProfile systemUser = pdSysUserProfile.getRouteMangerSystemUserForRouteControl(routeTrans.getRouteControl().getID());
				contact.setFollowUpByUser(systemUser);	
				contact.setFollowUpByUserName(systemUser!=null ? systemUser.getName() : null);
			}
			// A contact cause is set only for a positive value; zero or negative means none.
			if ( routeTrans.getNumberValue3() > 0) contact.setContactCause(new ContactCause(routeTrans.getNumberValue3()));
			pdContact.create(contact);

		}catch(Exception e){
			writeError("Error creating contact for customerID" + customer.getID(), e);
		}

	}

	private void processMoveStopTransactions(RouteTransaction routeTrans) throws ServerArchipelException {
				
		Stop stop = new Stop(routeTrans.getStop().getID());
		pdStop.loadInfo(stop);
		// Type 203 leaves the STOP table unchanged and type 208 leaves the ROUTESTOP table
		// unchanged. Every other type writes the new stop number to both tables.
		if(routeTrans.getRouteTransactionType().getID() != 203L) pdStop.updateColumn("STOP", "STOPNUMBER", stop.getID(), Long.valueOf(routeTrans.getNumberValue1()));
		if(routeTrans.getRouteTransactionType().getID() != 208L)pdRouteStop.updateColumn("ROUTESTOP", "STOPNUMBER", stop.getRouteStop().getID(), Long.valueOf(routeTrans.getNumberValue1()));
		
	}
	


}
