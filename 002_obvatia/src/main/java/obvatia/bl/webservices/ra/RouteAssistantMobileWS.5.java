package obvatia.bl.webservices.ra;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.SafetyCheckHistory;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	/**
	 * Applies uploaded route transactions (type 100 starts a route, type 101 ends it) to each
	 * transaction's RouteControl; any other type is ignored. A null or empty list only logs a
	 * message. appVersion must have a leading numeric part before the first dot; for example
	 * "4.2.7" gives a stored version of 4.
	 */
	public void processRouteTransactions(List<TransactionDTO> allRouteTrans, String appVersion) throws ServerArchipelException, WebServicesException, Exception {

		if (allRouteTrans != null && allRouteTrans.size() > 0) {
			String msgError = "";
			try {				
				ListIterator routeTransIt = allRouteTrans.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START processing Route Transactions ");
				
				RouteControl rc = null;
				long routeControlID = -1;
				
				while(routeTransIt.hasNext()) {
					
					transDTO = (TransactionDTO) routeTransIt.next();
					routeControlID = transDTO.getRouteID();
					
					// The RouteControl is reloaded for every transaction, so a start and an end
					// for the same route in one batch each see what the previous step stored.
					rc = new RouteControl(routeControlID);
					pdRouteControl.loadInfo(rc);
					// This flag is set to false only when no RouteTransaction of this type exists
					// yet, and that choice between create and store is made per transaction.
					boolean updateRt = true;

					switch (transDTO.getType()) {
					
						// start route
						case 100:
							
							writeMessage("For RouteControlID " + routeControlID + "  process ROUTE_TRANSACTION_START_ROUTE transaction!");
							
							rc.setStartTime(getTimeValue(transDTO.getLongDate1()));
							rc.setStartMileage(transDTO.getDouble1());

							// This split runs only for start transactions, so an appVersion
							// without a leading number throws here and is rethrown as
							// WebServicesException "999".
							String[] parts = appVersion.split("\\.");
							if(transDTO.getLongDate2() != null) {
								rc.setDrivingDate(ABSUtil.fromLongToDate(transDTO.getLongDate2()));
							}
							int majorVersionApp = Integer.parseInt(parts[0]);
							rc.setRaandroidversion(majorVersionApp);
							
							msgError = "Storing routecontrol error";
							// The start time, mileage and driving date are stored before the
							// check-in record is written, so if that record fails the RouteControl
							// keeps the start data.
							pdRouteControl.store(rc);
							writeMessage("Store route: routecontrol ID =  " + routeControlID + " StartTime = " + rc.getStartTime() + " StartMileage = " + rc.getStartMileage());
							
							if(useRouteCheckInScreen) {
								// At most one check-in record is kept per route and type: an
								// existing one is overwritten instead of a second one being
								// created.
								RouteTransaction rt = pdRouteTransaction.getRouteTansactionForRouteControl(100, routeControlID);
								if(rt == null) {
									rt = new RouteTransaction();
									updateRt = false;
								}
								rt.setRouteTransactionType(new RouteTransactionType(100L));
								rt.setRouteControl(new RouteControl(routeControlID));
								rt.setMobileDevice(mobileDevice);
								
								rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
								rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
								rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
								rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
								rt.setApprovalStatus(1);
								rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
								rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
								
								rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
								rt.setDoubleValue1(transDTO.getDouble1());
								if(transDTO.getLongDate2() != null) {
									rt.setDateValue2(ABSUtil.fromLongToDate(transDTO.getLongDate2()));
								}
								
								// A failure saving the check-in record is logged and skipped, so
								// it never stops the rest of the batch.
								try {
									
									if(updateRt) {
										pdRouteTransaction.store(rt);
									} else {
										pdRouteTransaction.create(rt);
									}
									
								} catch (Exception ex) {
									writeError("Error occurred while creating RouteTransaction for " + "ROUTE_TRANSACTION_START_ROUTE transactiontype " + msgError, ex);
								}
							}
							
							break;
						// end route
						case 101:
							
							writeMessage("For RouteControlID " + routeControlID + "  process ROUTE_TRANSACTION_END_ROUTE transaction!");

							rc.setReturnDate(ABSUtil.fromLongToDate(transDTO.getLongDate1()));
							rc.setReturnTime(getTimeValue(transDTO.getLongDate1()));
							rc.setEndMileage(transDTO.getDouble1());
							
							if(transDTO.getDouble2() != null)
								rc.setExpenseparking(transDTO.getDouble2());
							if(transDTO.getDouble3() != null)
								rc.setExpensetolls(transDTO.getDouble3());
							if(transDTO.getDouble4() != null)
								rc.setExpensefuel(transDTO.getDouble4());
							if(transDTO.getDouble5() != null)
								rc.setExpenserepair(transDTO.getDouble5());
							if(transDTO.getDouble6() != null)
								rc.setExpensefood(transDTO.getDouble6());
							if(transDTO.getDouble7() != null)
								rc.setExpenselodging(transDTO.getDouble7());
							if(transDTO.getDouble8() != null)
								rc.setVoucherAmount(transDTO.getDouble8());
							
							// A relief driver is set only when both the employee ID and the
							// employee number are present and positive.
							if(transDTO.getLong2() != null && transDTO.getLong2() > 0 && transDTO.getLong1() != null && transDTO.getLong1() > 0) {
								rc.setReliefDriver(true);
								Employee e = new Employee(transDTO.getLong1());
								e.setEmployeeNumber(transDTO.getLong2());
								rc.setDriver(e);
							}
							
							msgError = "Truck Mileage was not updated on route import due an error !";
							// Truck mileage is updated before the RouteControl is stored, so a
							// failure here stops the whole batch with msgError naming the mileage
							// update.
							pdTruck.updateTruckMileage(rc.getTruck().getCode(), rc.getPlant().getID(), rc.getEndMileage());
							
							// If the return time is not earlier than the start time, the route
							// returned on its driving date. Otherwise it is taken as past midnight
							// and the return date is the next day; for example, a start at 22:00
							// and a return at 02:00 gives driving date plus 1. This replaces the
							// return date set from the device value above.
							if(rc.getReturnTime() != null && ABSUtil.compareTimes(rc.getStartTime(), rc.getReturnTime()) <= 0) {
								rc.setReturnDate(rc.getDrivingDate());
							} else {
								rc.setReturnDate(ABSUtil.getDatePlusDays(rc.getDrivingDate(), 1));
							}
							
							msgError = "Storing routecontrol error";
							// The route is marked with status 2 in the same store that saves the
							// end data.
							rc.setPocketPCStatus(2);
							
							if(hasKNTModuleActive) {
								boolean b = pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(rc.getID());
								rc.setEmailStatusCNTUsageRPT(b ? 1 : 0);
							}
							pdRouteControl.store(rc);
							writeMessage("Stored route: routecontrol ID =  " + routeControlID + " ReturnTime = " + rc.getReturnTime() + " EndMileage = " + rc.getEndMileage());


							msgError = "Process straight even exchage error ";
							
							// This condition is the same as "settlement inactive, or PDA delivery
							// and pickup enabled".
							if(!getSettlementActive() || (getSettlementActive() && getPDADelPickUp()) ) {
								writeMessage("Start - Processing StraightEvenReturn/Deliveries and PickUps", 6);
								// Deliveries and pickups are processed only after the RouteControl
								// has been stored with its end data. A failure here is logged and
								// does not stop the batch.
								try {
									
									ArrayList<DeliveryOrPickUp> srList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(rc, -1, -1, true, true, false, null, false);
									
									// The update flag is cleared on soil count lines before the
									// update, so that the update leaves those lines unchanged.
									removeUpdateFlagForSoilCountLines(srList);
									
									straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(rc, srList, true, false);
									
									straightEvenReturnProcessing.processDeliveriesAndPickUps(rc, srList, false);
									
									writeMessage("End - Processing StraightEvenReturn/Deliveries and PickUps", 6);
								
								} catch (ServerArchipelException ex) {
									writeError("Error on processing StraightEvenReturn/Deliveries and PickUps", ex);
								} catch (Exception e) {
									writeError("Error on processing StraightEvenReturn/Deliveries and PickUps", e);
								}
							}

							if(useRouteCheckInScreen) {
								RouteTransaction rt = pdRouteTransaction.getRouteTansactionForRouteControl(101, routeControlID);
								if(rt == null) {
									rt = new RouteTransaction();
									updateRt = false;
								}
								rt.setRouteTransactionType(new RouteTransactionType(101L));
								rt.setRouteControl(new RouteControl(transDTO.getRouteID()));
								rt.setMobileDevice(mobileDevice);
								
								rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
								rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
								rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
								rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
								rt.setApprovalStatus(1);
								rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
								rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());

								rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
								rt.setDoubleValue1(transDTO.getDouble1());
								if(transDTO.getDouble2() != null)
									rt.setDoubleValue2(transDTO.getDouble2());
								if(transDTO.getDouble3() != null)
									rt.setDoubleValue3(transDTO.getDouble3());
								if(transDTO.getDouble4() != null)
									rt.setDoubleValue4(transDTO.getDouble4());
								if(transDTO.getDouble5() != null)
									rt.setDoubleValue5(transDTO.getDouble5());
								if(transDTO.getDouble6() != null)
									rt.setDoubleValue6(transDTO.getDouble6());
								if(transDTO.getDouble7() != null)
									rt.setDoubleValue7(transDTO.getDouble7());
								if(transDTO.getDouble8() != null)
									rt.setDoubleValue8(transDTO.getDouble8());
								
								try {
									
									if(updateRt) {
										pdRouteTransaction.store(rt);
									} else {
										pdRouteTransaction.create(rt);
									}
									
								} catch (Exception ex) {
									writeError("Error occurred while creating RouteTransaction for " + "ROUTE_TRANSACTION_END_ROUTE transactiontype " + msgError, ex);
								}
							}
							
							break;

						default:
							break;
					}
				}
					
			} catch (RuntimeException re) {
				writeError("Error occurred on upload while processing Route Transactions. " + msgError, re);
				throw new WebServicesException("999");
			} catch (Exception e) {
				writeError("Error occurred on upload while processing Route Transactions. " + msgError, e);
				throw new WebServicesException("999");
			} finally {
				writeMessage("END processing Route Transactions");				
			}
			
		} else {
			
			writeMessage("No Route Transactions found to import!");
			
		}
		
	}

	/**
	 * Applies safety uploads: type 102 records a truck safety check and type 103 stores remarks on
	 * the route. Other types are ignored.
	 */
	public void processRouteSafetyTransactions(List<TransactionDTO> allRouteSafetyTrans) throws ServerArchipelException, WebServicesException, Exception {

		if (allRouteSafetyTrans != null && allRouteSafetyTrans.size() > 0) {
			String msgError = "";
			try {				
				ListIterator routeTransIt = allRouteSafetyTrans.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START processing Safety per route Transactions ");
				
				RouteControl rc = null;
				long routeControlID = -1;
				boolean isOK = false;
				boolean isNeedsMaintaintenance = false;
				SelectionCriteria sc = null;
				
				while(routeTransIt.hasNext()) {
					
					transDTO = (TransactionDTO) routeTransIt.next();
					routeControlID = transDTO.getRouteID();
					
					rc = new RouteControl(routeControlID);
					pdRouteControl.loadInfo(rc);
					
					switch (transDTO.getType()) {

						// safety check
						case 102:
							
							writeMessage("For RouteControlID " + routeControlID + "  process ROUTE_TRANSACTION_SAFETY_CHECK transaction!");
							
							String safetyCode = transDTO.getString1();
							// String3 must not be null. "Y" means the check passed and "N" means
							// maintenance is needed; any other value skips the transaction without
							// changes.
							isOK = transDTO.getString3().equals("Y");
							isNeedsMaintaintenance = transDTO.getString3().equals("N");
							
							if(!isOK && !isNeedsMaintaintenance) {
								break;
							}
							
							// Finds the checks for this safety code on the route's plant and
							// truck. Every match gets the driving date as its last check date,
							// plus one history row.
							sc = new SelectionCriteria();
							sc.addCondition("safetycheck_code", 1, safetyCode, 9);
							sc.addCondition("plant", 1, Long.valueOf(rc.getPlant().getID()), 9);
							sc.addCondition("code", 1, rc.getTruck().getCode(), 9);
							
							ArrayList safetyChecks = pdSafetyCheckPerTruck.getCollection(sc);
							if(safetyChecks != null && safetyChecks.size() > 0) {
								
								Iterator it2 = safetyChecks.iterator();
								while (it2.hasNext()) {

									SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it2.next();
									sct.setLastCheckDate(rc.getDrivingDate());

									msgError = "Storing safety check per truck error ";
									pdSafetyCheckPerTruck.storeSafetyCheckPerTruck(sct.getTruck().getID(), sct);
									
									SafetyCheckHistory sch = new SafetyCheckHistory();
									sch.setCheckDate(rc.getDrivingDate());
									sch.setTruck(sct.getTruck());
									sch.setSafetyCheck(sct.getSafetyCheck());
									sch.setNeedsMaintenance(isNeedsMaintaintenance);
									msgError = "Creating safety check history error ";
									pdSafetyCheckHistory.create(sch);
									
								}
							}
							break;
						// remarks
						case 103:
							
							writeMessage("For RouteControlID " + routeControlID + "  process ROUTE_TRANSACTION_REMARKS transaction!");

							rc.setSafetyRemarks(transDTO.getString1());
							msgError = "Storing routecontrol error ";
							pdRouteControl.store(rc);

							break;

						default:
							break;
					}
				}
					
			} catch (Exception e) {
				writeError("Error occurred on upload while processing Safety per route Transactions. " + msgError, e);
				throw new WebServicesException("999");
			} finally {
				writeMessage("END processing Safety per route Transactions");				
			}
			
		} else {
			
			writeMessage("No Safety per route Transactions found to import!", 1);
			
		}
		
	}

	/**
	 * Creates one new RouteTransaction for each stop transaction. Unlike the route check-in
	 * records, these are never looked up or overwritten, so a resent transaction adds a duplicate.
	 */
	private void storeStopTransactions(List<TransactionDTO> allStopTransDTO) throws WebServicesException {

		RouteTransaction rt;
		if (allStopTransDTO != null && allStopTransDTO.size() > 0) {
			try {				
				ListIterator stopTransIt = allStopTransDTO.listIterator();
				TransactionDTO transDTO = null;

				writeMessage("START Storing Stop Transactions ");
				
				while(stopTransIt.hasNext()) {
					
					transDTO = (TransactionDTO) stopTransIt.next();

					rt = new RouteTransaction();
					
					rt.setRouteTransactionType(new RouteTransactionType(transDTO.getType()));
					rt.setRouteControl(new RouteControl(transDTO.getRouteID()));
					rt.setMobileDevice(mobileDevice);
					if(transDTO.getStopID() != null)
						rt.setStop(new Stop(transDTO.getStopID()));
					if(transDTO.getCustomerID() != null)
						rt.setCustomerLink(new CustomerLink(transDTO.getCustomerID()));
					
					rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
					rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
					rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
					rt.setApprovalStatus(1);
					rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
					rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());

					// New stop transactions start with process status 0 and are already marked
					// approved.
					rt.setProcessStatus(0);
					// A reason code of zero or less is treated as absent.
					if(transDTO.getReasonCodeID() != null && transDTO.getReasonCodeID() > 0) {
						rt.setReasonCode(new ReasonCode(transDTO.getReasonCodeID()));
					}
					
					if(transDTO.getLong1() != null)
						rt.setNumberValue1(transDTO.getLong1());
					if(transDTO.getLong2() != null)
						rt.setNumberValue2(transDTO.getLong2());
					if(transDTO.getLong3() != null)
						rt.setNumberValue3(transDTO.getLong3());
					if(transDTO.getLong4() != null)
						rt.setNumberValue4(transDTO.getLong4());
					if(transDTO.getLong5() != null)
						rt.setNumberValue5(transDTO.getLong5());
					if(transDTO.getLong6() != null)
						rt.setNumberValue6(transDTO.getLong6());
					if(transDTO.getLong7() != null)
						rt.setNumberValue7(transDTO.getLong7());
					if(transDTO.getLong8() != null)
						rt.setNumberValue8(transDTO.getLong8());
					if(transDTO.getLong9() != null)
						rt.setNumberValue9(transDTO.getLong9());
					if(transDTO.getLong10() != null)
						rt.setNumberValue10(transDTO.getLong10());
					
					// Date values 1 to 3 are set as dates and values 4 and 5 as times. For types
					// 200 to 202 this date value 4 is replaced further down.
					if(transDTO.getLongDate1() != null ) 
						rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
					if(transDTO.getLongDate2() != null ) 
						rt.setDateValue2(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate2())));
					if(transDTO.getLongDate3() != null ) 
						rt.setDateValue3(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate3())));
					if(transDTO.getLongDate4() != null ) 
						rt.setDateValue4(ABSUtil.fromLongToTime(transDTO.getLongDate4()));
					if(transDTO.getLongDate5() != null ) 
						rt.setDateValue5(ABSUtil.fromLongToTime(transDTO.getLongDate5()));
					
					if(transDTO.getDouble1() != null)
						rt.setDoubleValue1(transDTO.getDouble1());
					if(transDTO.getDouble2() != null)
						rt.setDoubleValue2(transDTO.getDouble2());
					if(transDTO.getDouble3() != null)
						rt.setDoubleValue3(transDTO.getDouble3());
					if(transDTO.getDouble4() != null)
						rt.setDoubleValue4(transDTO.getDouble4());
					if(transDTO.getDouble5() != null)
						rt.setDoubleValue5(transDTO.getDouble5());
					if(transDTO.getDouble6() != null)
						rt.setDoubleValue6(transDTO.getDouble6());
					if(transDTO.getDouble7() != null)
						rt.setDoubleValue7(transDTO.getDouble7());
					if(transDTO.getDouble8() != null)
						rt.setDoubleValue8(transDTO.getDouble8());
					if(transDTO.getDouble9() != null)
						rt.setDoubleValue9(transDTO.getDouble9());
					if(transDTO.getDouble10() != null)
						rt.setDoubleValue10(transDTO.getDouble10());

					// String values are copied as they are, nulls included, unlike the numeric and
					// date fields, which skip nulls.
					rt.setStringValue1(transDTO.getString1());
					rt.setStringValue2(transDTO.getString2());
					rt.setStringValue3(transDTO.getString3());
					rt.setStringValue4(transDTO.getString4());
					rt.setStringValue5(transDTO.getString5());
					rt.setStringValue6(transDTO.getString6());
					rt.setStringValue7(transDTO.getString7());
					rt.setStringValue8(transDTO.getString8());
					rt.setStringValue9(transDTO.getString9());
					rt.setStringValue10(transDTO.getString10());
					
					// for types 200..202 the time part of the first date goes to date value 4
					if(transDTO.getType() >= 200 && transDTO.getType() <= 202 ) {
						// For these types a null first date is passed to getTimeValue, whose
						// handling of null decides what value is stored.
						rt.setDateValue4(getTimeValue(transDTO.getLongDate1()));
					}
					
					if(transDTO.getImageSignature() != null) {
						// A signature that is not valid Base64 throws IllegalArgumentException
						// here, outside the per-row try. That aborts the remaining rows and is
						// rethrown as "999".
						byte[] myData = Base64.getDecoder().decode(transDTO.getImageSignature());
						rt.setSignatureImage(myData);
					}
					
					// A failure creating a single row is only logged, and the loop continues with
					// the next transaction.
					try {
						
						pdRouteTransaction.create(rt);
						
					} catch (Exception ex) {
						writeError("Error occurred while creating RouteTransaction for transactiontype " + transDTO.getType(), ex);
					}
				}
				
			} catch (RuntimeException re) {
				writeError("Error while Storing Stop Transactions", re);
				throw new WebServicesException("999");
			} catch (Exception e) {
				writeError("Error while Storing Stop Transactions", e);
				throw new WebServicesException("999");
			} finally {
				writeMessage("END Storing Stop Transactions ");				
			}
		} else {
			writeMessage("No Stop Transactions found to import!");
		}
		
	}	
	
}
