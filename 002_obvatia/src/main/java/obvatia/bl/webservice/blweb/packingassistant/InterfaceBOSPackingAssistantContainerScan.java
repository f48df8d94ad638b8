/*
 * Handles a packing-assistant container scan in update mode by checking the mobile device, the
 * optional packing note and employee, and the scanned container, then linking the container to the
 * packing note. A container is refused when its owner customer or owning business unit does not
 * match the packing note, or when it is already linked to that note. Only when a packing note ID
 * is sent is a packing-note container record created, with the next free sequence number. The
 * record is turned into XML and committed. Any exception rolls the transaction back and becomes an
 * error code, and the finally block writes the web service log and message response in every case.
 */
package obvatia.bl.webservice.blweb.packingassistant;

import obvatia.bl.HelperService;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.packingassistant.ProcessPackingAssistantContainerScan;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.packingassistantcontainerscanrequest.PackingAssistantContainerScanRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSPackingAssistantContainerScan extends
		InterfaceBOSGenericPackingAssistant {

	/**
	 * Data access for packing-note containers, used for the duplicate check, the next sequence
	 * number and the insert.
	 */
	protected IPDPackingNoteContainer pdPackingNoteContainer;

	/**
	 * Constructor
	 * 
	 * @throws ABSWebServiceException
	 */
	public InterfaceBOSPackingAssistantContainerScan()
			throws ABSWebServiceException {
		super();
	}

	@AbsTransactional(doCommit = true)
	public String processPackingAssistantPackingNote(Session session,
			Object objType, ABSServiceHeader header)
			throws ServerArchipelException {
		logger.debug(objType);
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessageDetailed = null;
		try {
			// A header that is not in update mode fails with ABS006 and a text such as
			// "Transaction X not allowed!", where X is its transaction type.
			boolean updateMode = isUpdateMode(header, -1L);
			if (!updateMode)
				throw new ABSWebServiceException(
						"ABS006", new StringBuilder().append("Transaction ").append(header.getTransactionType())
						.append(" ").append("not allowed!").toString());
			
			PackingAssistantContainerScanRequest containerScanType = (PackingAssistantContainerScanRequest) objType;

			MobileDevice mobileDevice = validateMobileDevice(containerScanType
					.getMobileDeviceID());
			if (containerScanType.isSetPackingNoteID()) {
				validatePackingNote(containerScanType.getPackingNoteID());
			}
			if (containerScanType.isSetEmployeeID()) {
				validateEmployee(containerScanType.getEmployeeID(),
						-1L);
			}
			Container container = validateContainer(containerScanType
					.getContainerIDCode());
			if (containerScanType.isSetPackingNoteID()) {
				// A container with an owner customer must pass the owner check against this
				// packing note, or the scan fails with PAS017.
				if (container.getOwnerCustomer() != null
						&& !pdContainer.checkOwnedCustomerForPackingAssistant(
								containerScanType.getPackingNoteID(),
								container.getOwnerCustomer().getID())) {
					throw new ABSWebServiceException(
							"PAS017");
				}
				// A container that has an owning business unit and is not marked as used by
				// another unit must match the packing note's process business unit, read from the
				// PACKINGNOTE table by ID, or the scan fails with PAS018.
				if (container.getOwnerBusinessUnit() != null
						&& !container.isUsedByOtherBU()) {
					long buID = HelperService.getIDByCode("PACKINGNOTE",
							"PACKINGNOTE_ID", "PROCESSBUSINESSUNIT_ID",
							containerScanType.getPackingNoteID());
					if (buID != container.getOwnerBusinessUnit().getID()) {
						throw new ABSWebServiceException(
								"PAS018");
					}
				}
			}

			boolean existsPackingNoteContainerForPN = pdPackingNoteContainer
					.existsPackingNoteContainerForPN(
							containerScanType.getPackingNoteID(),
							container.getID());
			// A container already linked to this packing note fails with PAS019, so scanning it
			// twice does not create a second link.
			if (existsPackingNoteContainerForPN) {
				throw new ABSWebServiceException(
						"PAS019");
			}

			if (containerScanType.isSetScanTimestamp()) {
				getDateFromDateTimeStamp(containerScanType.getScanTimestamp());
			}

			if (mobileDevice.getPackingAssistantWorkstation() != null) {
				pdWorkstation.loadInfo(mobileDevice
						.getPackingAssistantWorkstation());
				// The session takes the business unit of the device's packing workstation, loaded
				// just above.
				session.setBusinessUnit(mobileDevice
						.getPackingAssistantWorkstation().getBusinessUnit());
			}

			// insert an new object into the database
			PackingNoteContainer packingNoteContainer = new PackingNoteContainer(
					-1L);
			// The container is always set, but the other fields are set only when a packing note
			// ID is given; without one, no row is created and the XML describes an object that was
			// never stored.
			packingNoteContainer.setContainer(container);
			if (containerScanType.isSetPackingNoteID()) {
				// The sequence number is fetched before the insert, so the new row takes the next
				// free number for this packing note.
				packingNoteContainer
						.setSequenceNumber(pdPackingNoteContainer
								.getNextAvailableSequenceNrForPackingNote(containerScanType
										.getPackingNoteID()));
				packingNoteContainer.setPackingNoteID(containerScanType
						.getPackingNoteID());
				packingNoteContainer.setContainerType(container
						.getContainerType());
				pdPackingNoteContainer.create(packingNoteContainer);

				PackingNote pn = new PackingNote(
						containerScanType.getPackingNoteID());
				pdPackingNote.load(pn);

				// This field is set from the packing note's status code after the insert, and it
				// feeds the XML built below.
				packingNoteContainer.setWeighingSequencenr(pn.getStatus()
						.getCode());
			}
			response = ProcessPackingAssistantContainerScan
					.convertToXML(packingNoteContainer);
			Transaction.commit();
		} catch (ABSWebServiceException wex) {
			Transaction.rollback();
			errorCode = wex.getMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";
		} catch (Exception ex) {
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";
		} finally {

			// On error paths the response is still empty, so when logging is on an XML body is
			// built from null for the log; a failure there is only logged so that the log step
			// below still runs.
			if (createWebServiceLog && (response == null || response.equals(""))) {
				try {
					response = ProcessPackingAssistantContainerScan
							.convertToXML(null);
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			try {
				setWebServiceLogAndMessageResponse(header, errorCode,
						errorMessageDetailed, returnCode, response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

		}
		return response;
	}

}
