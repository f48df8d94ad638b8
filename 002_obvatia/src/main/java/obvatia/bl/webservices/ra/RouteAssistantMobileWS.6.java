package obvatia.bl.webservices.ra;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.ContainerDTO;
import obvatia.dto.ra.ContainerTypeDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	private List<RouteControl> routeControlList;

	private void processNewContactPersonTransactions(List<TransactionDTO> allStopTransDTO) throws WebServicesException {

		ArrayList approvedNewContactPersTransactions = null;

		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Selects the unprocessed (status 0) transactions of type 214, the ones that add a new
			// contact person.
			sc.addCondition("routeTransactionType", 1, 214L, 9);
			sc.addCondition("processedStatus", 1, 0L, 9);
			approvedNewContactPersTransactions = pdRouteTransaction.getCollection(sc);
		} catch (Exception e) {
			writeError("Error retrieving route transaction for new contact persons");
		}

		if (approvedNewContactPersTransactions != null && approvedNewContactPersTransactions.size() > 0) {
			Iterator itr = approvedNewContactPersTransactions.iterator();
			RouteTransaction routeTrans = null;

			while (itr.hasNext()) {

				routeTrans = (RouteTransaction) itr.next();
				Stop stop = null;
				Customer customer = null;
				ContactPersonFunction contactPersonFunction = null;

				// find the customer this person belongs to. The transaction can be linked to the customer or to the stop
				try {
					if (routeTrans.getCustomerLink() != null && routeTrans.getCustomerLink().getID() > 0) {
						customer = new Customer(routeTrans.getCustomerLink().getID());
					} else if (routeTrans.getStop() != null && routeTrans.getStop().getID() > 0) {
						stop = pdStop.getCustomerForStop(routeTrans.getStop().getID());
						customer = stop.getCustomer();
					}
					contactPersonFunction = new ContactPersonFunction(routeTrans.getNumberValue3());
					pdContactPersonFunction.loadInfo(contactPersonFunction);
				} catch (Exception e) {
					writeError("Error retrieving info for new contactperson " + routeTrans.getStringValue1());
				}

				try {

					ContactPerson contactPerson = new ContactPerson();
					contactPerson.setCustomer(customer);

					// find the highest number of this customer, and increment this for the new contact person
					ContactPerson lastContactPerson = pdContactPerson.getLastContactPersonForCustomer(customer.getID());
					if (lastContactPerson != null) {
						// Contact person numbers are per customer: the highest existing number
						// plus one, or 1 for the first one. Example: if the last number is 7, the
						// new person gets number 8.
						contactPerson.setContactPersonNumber(lastContactPerson.getContactPersonNumber() + 1);
					} else {
						contactPerson.setContactPersonNumber(1);
					}

					contactPerson.setContactPersonFunction(contactPersonFunction);
					contactPerson.setName(routeTrans.getStringValue1());
					contactPerson.setPhone(routeTrans.getStringValue2());
					contactPerson.setMobilePhone(routeTrans.getStringValue3());
					contactPerson.setEMail(routeTrans.getStringValue4());
					contactPerson.setInvoiceContactPerson(false);
					contactPerson.setActive(true);

					pdContactPerson.create(contactPerson);

					// Mark the transaction as processed and link it to the new contact person
					routeTrans.setNumberValue1(contactPerson.getID());
					routeTrans.setProcessStatus(2);
					pdRouteTransaction.updateRouteTransaction(routeTrans);

				} catch (Exception e) {
					writeError("Error creating new Contact Person for " + (stop != null ? "stopID " + stop.getID() : "customerID" + (customer != null ? String.valueOf(customer.getID()) : "unknown")), e);
				}

			}
		}

		// Now update the transactions of every received route that refer to a newly added person.
		try {
			if (allStopTransDTO != null) {
				ListIterator stopTransIt = allStopTransDTO.listIterator();
				TransactionDTO transDTO = null;
				while (stopTransIt.hasNext()) {
					transDTO = (TransactionDTO) stopTransIt.next();
					// update the transactions of this route for new contact persons
					pdRouteTransaction.UpdateTransactionsForNewlyAddedPerson(transDTO.getRouteID());
				}

			}
		} catch (Exception e) {
			writeError("Error finding replacement person id ", e);
		}
	}

	/**
	 * Stores the received stop transactions and processes all unprocessed route transactions of the stop types (200 to 299):
	 * arriving at and departing from a stop, marking a stop undeliverable, moving stops, adding and updating contacts,
	 * changing GPS coordinates, unloading and picking up containers and updating or deactivating contact persons.
	 * 
	 * @param allStopTransDTO the received stop transactions
	 * @throws WebServicesException
	 */
	private void processStopTransactions(List<TransactionDTO> allStopTransDTO) throws WebServicesException {
		storeStopTransactions(allStopTransDTO);
		processNewContactPersonTransactions(allStopTransDTO);
		processStopPOVTransactions(allStopTransDTO);
		processStopDeliverySignatureTransaction(allStopTransDTO);

		ArrayList approvedRouteTransactions = null;

		ArrayList<RouteTransaction> unloadAndPickupCartTransactions = new ArrayList<RouteTransaction>();

		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Operators 4 and 5 bound the type range, here from 200 to 299.
			sc.addCondition("processedStatus", 1, 0L, 9);
			sc.addCondition("routeTransactionType", 4, 200L, 9);
			sc.addCondition("routeTransactionType", 5, 200L + 99L, 9);

			approvedRouteTransactions = pdRouteTransaction.getCollection(sc);
		} catch (Exception e) {
			writeError("Error retrieving stop transaction", e);
		}

		if (approvedRouteTransactions != null && approvedRouteTransactions.size() > 0) {
			// save the currently active business unit.
			BusinessUnit mobileDeviceBU = session.getCurrentBusinessUnit();

			try {
				Iterator itr = approvedRouteTransactions.iterator();
				RouteTransaction routeTrans;
				Stop stop = new Stop(); // stop will be loaded with all infomation
				Customer customer = new Customer();
				long stopID = 0;

				while (itr.hasNext()) {
					routeTrans = (RouteTransaction) itr.next();

					// Find the stop to which this transaction is applied.(can be stop or customer)
					if (routeTrans.getCustomerLink() != null && routeTrans.getCustomerLink().getID() > 0) {
						// For a customer-linked transaction, only the ID of the shared Customer
						// object is replaced and loadInfo reloads it. stop still refers to the
						// stop of the previous transaction.
						customer.setID(routeTrans.getCustomerLink().getID());
					} else if (routeTrans.getStop() != null && routeTrans.getStop().getID() > 0) {
						stop = routeTrans.getStop();
						pdStop.loadInfo(stop);
						stopID = stop.getID();
						customer = stop.getCustomer();
					}
					pdCustomer.loadInfo(customer);

					// find the <plant,business unit> to which the stop belongs, and set this a current connection info
					BusinessUnit stopBU = pdBusinessUnit.getBusinessUnitOfStop(stop.getID());
					if (stopID != 0) {
						session.setBusinessUnit(stopBU);
						if (session.getCurrentBusinessUnit() != null)
							session.getCurrentBusinessUnit().setPlant(plant);
					}

					SysUserProfile sysUserProfile = null;

					try {
						if (routeTrans.getSystemUserID() > 0) {
							sysUserProfile = new SysUserProfile(routeTrans.getSystemUserID());
							pdSYSUser.loadInfo(sysUserProfile);
						}
					} catch (Exception e) {
						writeError("Error loading System User: " + routeTrans.getSystemUserID(), e);
					}

					RouteTransactionType routeTransactionType = routeTrans.getRouteTransactionType();
					pdRouteTransactionType.load(routeTransactionType);

					switch ((int) routeTransactionType.getID()) {

					case 200:
						writeMessage("For stop nr " + stop.getStopNumber() + ", stopID " + stop.getID() + "  process STOP_TRANSACTION_ARRIVE_AT_STOP transaction!", 1);
						stop.setArrivalTime(routeTrans.getDateValue4());
						stop.setTravelMinutes((int) routeTrans.getNumberValue1());
						stop.setReasonCode(null);
						pdStop.storeInfo(stop);
						writeMessage("Store stop: stop ID =  " + stopID + " ArrivalTime = " + stop.getArrivalTime() + " TravelMinutes = " + stop.getTravelMinutes(), 1);
						break;

					case 201:
						writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_DEPART_FROM_STOP transaction!", 1);
						stop.setDepartureTime(routeTrans.getDateValue4());
						stop.setVisitMinutes((int) routeTrans.getNumberValue1());
						stop.setReasonCode(null);
						pdStop.storeInfo(stop);
						writeMessage("Store stop: stopID =  " + stopID + " DepartureTime = " + stop.getDepartureTime() + " VisitMinutes = " + stop.getVisitMinutes(), 1);
						break;

					case 202:

						// This logs the reason code that the stop had before this transaction.
						writeMessage("Process Undeliverable: stopID =  " + stopID + " ReasonCodeID = " + (stop.getReasonCode() != null ? stop.getReasonCode().getID() : "-1"), 1);
						stop.setArrivalTime(routeTrans.getDateValue4());
						// An undeliverable stop gets arrival equal to departure and zero travel
						// and visit minutes. The reason code of the transaction is stored on the
						// stop.
						stop.setDepartureTime(stop.getArrivalTime());
						stop.setTravelMinutes(0);
						stop.setVisitMinutes(0);
						stop.setReasonCode(routeTrans.getReasonCode());

						if (hasKNTModuleActive) {
							stop.setEmailStatusCNTUsageRpt(0);
						}

						pdStop.storeInfo(stop);

						// Update the invoices linked to that stop to not paid
						makeInvoicesLinkedToStopUndeliverable(stop);
						// Packing notes and straight even returns are reset only when settlement
						// is not active.
						if (!getSettlementActive()) {
							// Update the packing notes as for a cancelled stop
							pdPackingNote.updatePackingNotesForCancelStop(stop.getID());
							// Now Update the straight even return list
							pdStraightEvenReturn.updateStraightEvenReturnForUndeliverableStop(stop.getID());
						}
						writeMessage("Store stopID =  " + stopID + " ArrivalTime=DepartureTime = " + stop.getArrivalTime() + " ReasonCodeID = " + (stop.getReasonCode() != null ? stop.getReasonCode().getID() : "-1"), 1);
						break;

					case 203:
					case 208:
					case 217:
						processMoveStopTransactions(routeTrans);
						break;

					case 204:
						processAddNewContactMessageTransaction(routeTrans, customer, sysUserProfile);
						break;

					case 205:
						processUpdateExistingContactMessageTransaction(routeTrans, stopID, sysUserProfile);
						break;

					case 209:
						writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_CHANGE_GPS_COORDINATES transaction!", 1);
						processStopChangeGPSCoordinatesTrans(routeTrans, stop, customer);
						break;

					// container transactions are processed after all other transactions, ordered by timestamp
					case 212:
					case 213:
						unloadAndPickupCartTransactions.add(routeTrans);
						break;

					case 215:
						try {
							ContactPerson contactPerson = null;
							ContactPersonFunction contactPersonFunction = null;

							try {
								contactPerson = new ContactPerson(routeTrans.getNumberValue1());
								pdContactPerson.load(contactPerson);
							} catch (Exception e) {
								writeError("Error loading Contact Person info for ContactPersonID " + routeTrans.getNumberValue1(), e);
								// This break leaves only the switch. The transaction is still
								// marked processed below, without the contact person being
								// updated.
								break;
							}
							try {
								contactPersonFunction = new ContactPersonFunction(routeTrans.getNumberValue3());
								pdContactPersonFunction.load(contactPersonFunction);
							} catch (Exception e) {
								writeError("Error loading info for ContactPersonFunctionID " + routeTrans.getNumberValue3(), e);
								break;
							}
							contactPerson.setName(routeTrans.getStringValue1());
							contactPerson.setPhone(routeTrans.getStringValue2());
							contactPerson.setMobilePhone(routeTrans.getStringValue3());
							contactPerson.setEMail(routeTrans.getStringValue4());
							contactPerson.setContactPersonFunction(contactPersonFunction);

							pdContactPerson.store(contactPerson);

						} catch (Exception e) {
							writeError("Error updating contact Person for stopID " + stopID, e);
						}

						break;
					case 216:
						try {
							if (routeTrans.getNumberValue1() > 0) {
								ContactPerson contactPerson = new ContactPerson(routeTrans.getNumberValue1());
								pdContactPerson.load(contactPerson);

								// numberValue1 holds the replaced contact person, numberValue3 the one that replaces it
								pdContact.updateContactForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdContract.updateContractForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdContractsPerCustomer.updateContractsPerCustForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdCostCenter.updateCostCenterForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdCustomer.updateCustomerForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdDeliveryPoint.updateDeliveryPointForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdDepartment.updateDepartmentsForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdRouteStop.updateRouteStopForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								pdStop.updateStopsForReplacedPerson(contactPerson.getID(), routeTrans.getNumberValue3());

								contactPerson.setActive(false);
								pdContactPerson.store(contactPerson);
							}
						} catch (Exception e) {
							writeError("Error updating contact for stopID " + stopID, e);
						}
						break;
					default:
						break;
					}

					// Mark the transaction as processed
					routeTrans.setProcessStatus(2);
					pdRouteTransaction.updateRouteTransaction(routeTrans);

				}

				// Container unload and pickup transactions are applied only after every other stop
				// transaction, in ascending timestamp order, so the container state follows the
				// sequence of events on the device. The comparator never returns 0 for non-null
				// entries, so transactions with equal timestamps keep no defined order. A null
				// timestamp throws, and this method wraps that into WebServicesException "999".
				Collections.sort(unloadAndPickupCartTransactions, new Comparator<RouteTransaction>() {

					@Override
					public int compare(RouteTransaction o1, RouteTransaction o2) {
						if (o1 == null || o2 == null)
							return 0;

						return o1.getTimestamp().getTime() > o2.getTimestamp().getTime() ? 1 : -1;
					}
				});

				for (RouteTransaction rt : unloadAndPickupCartTransactions) {
					if (212L == rt.getRouteTransactionType().getID())
						processContainerTransactionUnload(rt, rt.getStop().getID());
					else
						processContainerTransactionPickUp(rt, rt.getStop().getID());
				}
				// Restore the business unit of the mobile device
				session.setBusinessUnit(mobileDeviceBU);
			} catch (RuntimeException re) {
				writeError("Error while processing Stop Transactions", re);
				throw new WebServicesException("999");
			} catch (Exception e) {
				writeError("Error while processing Stop Transactions", e);
				throw new WebServicesException("999");
			} finally {
				writeMessage("END processing Stop Transactions ");
			}
		}

		else {
			writeMessage("No Stop Transactions found to import!");
		}
	}

	private void processUpdateExistingContactMessageTransaction(RouteTransaction routeTrans, long stopID, SysUserProfile sysUserProfile) {
		try {
			/*
			 * stringValue2 = Follow up notes
			 * numberValue4 = contactResolutionID
			 * numberValue5 = contact id
			 * numberValue6 = contact status (2=in followup;4=closed; any other value sets it in progress)
			 */
			Contact contact = new Contact(routeTrans.getNumberValue5());
			pdContact.loadInfo(contact);
			contact.setFollowUpByUser(null);
			contact.setFollowUpByUserName(null);
			// Status 2 (in follow-up) assigns the follow-up to the system user of the device
			// employee. In every other case the follow-up user stays cleared.
			if (routeTrans.getNumberValue6() == 2L && routeTrans.getMobileDevice() != null) {
				SysUserProfile systemUser = pdSysUserProfile.getSystemUserByEmployee(routeTrans.getMobileDevice().getID(),true);
				contact.setFollowUpByUser(systemUser);
				contact.setFollowUpByUserName(systemUser != null ? systemUser.getName() : null);
			}
			contact.setStop(routeTrans.getStop());
			contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
			contact.setFollowUpNotes(routeTrans.getStringValue2());
			contact.setSystemUserID(routeTrans.getSystemUserID());
			// A resolution ID of 0 or -1 means no resolution.
			contact.setContactResolution((routeTrans.getNumberValue4() != 0 && routeTrans.getNumberValue4() != (long) -1) ? new ContactResolution(routeTrans.getNumberValue4()) : null);
			// Any status other than 2 or 4 puts the contact in progress (status 3) and clears the
			// close data. Status 4 does the reverse.
			if (routeTrans.getNumberValue6() != 4L && routeTrans.getNumberValue6() != 2L) {
				contact.setStatus(3);
				contact.setCloseDate(ABSUtil.getABSMaxDate());
				contact.setClosedByUser(null);
				contact.setClosedByUserName(null);
				contact.setInprogressDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
				contact.setInProgressByUser(sysUserProfile);
				contact.setInProgressByUserName(sysUserProfile != null ? sysUserProfile.getFullName() : null);

			} else if (routeTrans.getNumberValue6() == 4L) {
				contact.setStatus(4);
				contact.setCloseDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
				contact.setClosedByUser(sysUserProfile);
				contact.setClosedByUserName(sysUserProfile != null ? sysUserProfile.getFullName() : null);
				contact.setInprogressDate(ABSUtil.getABSMaxDate());
				contact.setInProgressByUser(null);
				contact.setInProgressByUserName(null);
			} else if (routeTrans.getNumberValue6() == 2L) {
				contact.setStatus(2);
			}
			pdContact.store(contact);
		} catch (Exception e) {
			writeError("Error updating contact for stopID " + stopID, e);
		}
	}

	/**
	 * This function can be used as a helper function when a stop is marked undeliverable and one or more invoice is already created for that stop
	 * 
	 * @param stop
	 * @throws Exception
	 */
	private void makeInvoicesLinkedToStopUndeliverable(Stop stop) throws Exception {
		// The stop is marked undeliverable but invoices may already exist for it,
		// therefore we need to make those invoices undeliverable
		try {
			// The status codes "3" (cancelled) and "2" (settled) in status group "IN" are resolved
			// to IDs for the session locale.
			long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN", "3", session.getLocale());
			long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2", session.getLocale());
			Status statusSettledInvoice = new Status(statusSettledInvoiceID);
			// Get the invoices linked to this stop, but the invoices should not be cancelled
			ArrayList invoices = pdInvoiceHeader.getInvoicesForPDAStop(stop, statusInvoiceCancelled);
			if (invoices != null && invoices.size() > 0) {
				Iterator itInvoices = invoices.iterator();
				InvoiceHeader ih = null;
				while (itInvoices.hasNext()) {
					ih = (InvoiceHeader) itInvoices.next();
					pdInvoiceHeader.loadInfo(ih);
					if (ih.getStatus().equals(statusSettledInvoice)) {
						// Settled invoices are left unchanged
						writeMessage("Invoice header is already settled, import is not done for it !! " + ih.getInvoiceNumber());
						continue;
					}

					// Relies on the stop already having a reason code. The caller sets it from the
					// transaction before calling this method, and a null reason code throws here.
					ih.setAdjustmentReason(new ReasonCode(stop.getReasonCode().getID()));
					ih.setPayThisAmount(0);
					ih.setCashCollected(0);
					ih.setTotalPlusAdjustment(0);
					ih.setTotalMinusAdjustment(0);
					pdInvoiceHeader.storeInfo(ih);

				}
			}
		} catch (Exception ex) {
			writeError("Error while making Invoice Undelivered for Invoice for stopID=" + stop.getID(), ex);
			// The error is logged and rethrown, so the caller aborts the whole stop batch with
			// "999".
			throw ex;
		}
	}

	/**
	 * Updates the mobile device once all the data has been received: stores the version when it has changed, clears the flag saying initial load is required and sets the last load timestamp.
	 * 
	 * @param versionPDA the version number of the current version of the mobile device.
	 * @throws ServerArchipelException
	 */
	protected void updateMobileDevice(String versionPDA) throws ServerArchipelException {

		// A null version is stored as an empty string, so the equals check below cannot receive
		// null.
		if (versionPDA == null)
			versionPDA = "";

		// Without a known mobile device nothing is updated.
		if (mobileDevice == null)
			return;
		
		// Update the version number of the aplication that is currently installed on the device.
		// Only update this information when the version number changes by comparing to the info currently in the database.
		if (mobileDevice.getRouteAssistantVersion() == null || !mobileDevice.getRouteAssistantVersion().equals(versionPDA)) {
			mobileDevice.setRouteAssistantVersion(versionPDA);
		}

		// The flag and the timestamp are always written, even when the version is unchanged.
		mobileDevice.setInitialLoadRequired(false);
		mobileDevice.setLastLoadStartTimestamp(new Timestamp(System.currentTimeMillis()));
		pdMobileDevice.storeInfo(mobileDevice);

	}

	/**
	 * Exports all container types, followed by an unknown container type with ID 0.
	 * 
	 * @return the ContainerTypeDTOs
	 */
	public ArrayList<ContainerTypeDTO> exportAllContainerTypesData() {

		ArrayList<ContainerTypeDTO> containerTypeDTOList = new ArrayList<ContainerTypeDTO>();
		@SuppressWarnings("unchecked")
		ArrayList<ContainerType> containerTypes = new ArrayList<>();

		try {
			// If loading fails, the export carries only the unknown entry that is added below.
			containerTypes = pdContainerType.getCollection(null);
		} catch (Exception e) {
		}

		ContainerTypeDTO containerDTO = null;

		for (ContainerType ct : containerTypes) {
			containerDTO = new ContainerTypeDTO();
			containerDTO.setID(ct.getID());
			containerDTO.setDescription(getDescriptionToExport(ct, session.getCurrentLanguage()));
			containerTypeDTOList.add(containerDTO);

		}

		// The unknown type with ID 0 is always added last, even when the list is empty.
		containerDTO = new ContainerTypeDTO();
		containerDTO.setID(0l);
		containerDTO.setDescription(res.getString("descriptionUnknown"));
		containerTypeDTOList.add(containerDTO);

		return containerTypeDTOList;
	}

	/**
	 * Exports the containers of all route controls.
	 * 
	 * @return the ContainerDTOs
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ContainerDTO> exportAllContainerData() {

		ArrayList<ContainerDTO> allContainers = new ArrayList<>();
		ArrayList containers = null;
		try {
			// routeControlList must be filled elsewhere before this runs. While it is null, the
			// export is empty.
			if (routeControlList != null) {
				for (RouteControl rc : routeControlList) {
					containers = pdContainer.getContainersForRAExport(rc.getID());
					if (containers != null) {
						allContainers.addAll(containers);
					}
				}
			}

		} catch (Exception ex) {
			writeError(ex.getMessage(), ex);
		}

		return allContainers;
	}

}
