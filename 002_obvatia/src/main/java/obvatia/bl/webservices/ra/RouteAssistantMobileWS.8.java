package obvatia.bl.webservices.ra;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteOrderTransactionProcessing;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.DeliveryNoteDTO;
import obvatia.dto.ra.DistributionPointDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/*
 *	Web service functionality for the route assistant
 */
@Service
@Scope("prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS{
		
	  /*
	   * In this method all Garment Flags are processed one by one for the received list: 1.create a route transaction for every garment and
	   * 2.process them by putting flags on unique items
	   * */
	  public void processAllGarmentFlagTransactions(List<TransactionDTO> allGarmentTrans) throws Exception
	  {
		  if ( allGarmentTrans!=null && allGarmentTrans.size()>0 ){
			  
				RouteTransaction rt = null;			
				for (TransactionDTO garmentTrans : allGarmentTrans) {
					rt = new RouteTransaction();		
					Timestamp nowTS=new Timestamp(System.currentTimeMillis());
					
					rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
					rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
					rt.setMobileDevice(mobileDevice);
					rt.setStop(new Stop(garmentTrans.getStopID()));
					rt.setWearer(new Wearer(garmentTrans.getWearerID()));
					rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
					rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
					rt.setImportedTimestamp(nowTS);
					rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
			 
					rt.setReasonCode(null);
					rt.setStringValue1(garmentTrans.getString1());  //Barcode
					rt.setStringValue2(garmentTrans.getString2());  //description
					
					rt.setApprovalStatus(1);
					rt.setApprovalTimestamp(nowTS);
					rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
					rt.setProcessStatus(0);
					rt.setTimestamp(nowTS);
					rt.setProcessErrorMessage(null);
			   
					try{
			  	    	// If creation fails, the error is logged and processing continues with a
			  	    	// transaction that has no assigned ID.
			  	    	rt.setID(pdRouteTransaction.create(rt));
			  	    }catch (Exception ex){
			  	    	writeError("Error occurred while creating RouteTransaction for SCAN_GARMENT_FLAG_ITEM ", ex);
			  	    }
				  
				 Flag flag = new Flag(garmentTrans.getLong1());//get the FlagID, as long as is received from the device
				 
				 
				 try{
					 pdFlag.load(flag); //try to load information about the current flag
				 }catch(Exception ex){
					 
					 writeError("Error placing flag on" + rt.getStringValue1() + 
							 		"  flag with ID "+garmentTrans.getLong1()+" deleted from flag table.", ex); 
					 
					 // A flag that cannot be loaded skips the unique item lookup entirely. The
					 // transaction ends with process status 3.
					 flag=null;//reset flag
					 rt.setProcessStatus(3);
				 }
				 
				 
				  if (flag!=null){
					  //get unique item from db
					  UniqueItem ui = null;
					  try {					  
						// A lookup failure is swallowed, so it is handled the same as "unique item
						// not found" below.
						ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), garmentTrans.getString1());//search by code
					  }catch (Exception e) {						  
					  }
					  
					  if(ui!=null){
						  long time = System.currentTimeMillis();
						  
						  //a new uniqueItemFlag to be created 
						   try {
							   pdUniqueItemFlag.addUniqueItemFlagRA(ui.getID(), 
																	flag.getID(), 
																	new Date(time), 
																	rt.getStringValue2());
							   //mark as processed
							   rt.setProcessStatus(2);
						   }catch (Exception e) {
							   writeError("Error placing flag " + flag.getCode() +  " on " + garmentTrans.getString1() +" . Flag already put.", e);
							   rt.setProcessStatus(3);
						   }
					  }else{
						   writeError("Error placing flag " + flag.getCode() +  " on " + garmentTrans.getString1() +" . Unique item not found.", null);
						   rt.setProcessStatus(3);
					  }
				  
				  }
	
				  // The record is reloaded from storage after processing and then stored again
				  // with the processed timestamp, so the final write is based on the persisted
				  // row.
				  pdRouteTransaction.load(rt);
				  rt.setProcessedTimestamp(nowTS); 
				  pdRouteTransaction.store(rt);
				}//for every garment
		   }else{//no flag transactions
			 writeMessage("No Garment Flag Transactions found to import!",1);
		   }
	  }
	  
	  /*
	   * In this method all Garment Replacements are processed one by one for the received list: 1.create a route transaction for every garment and
	   * 2.process them, unless the transaction type requires manual approval
	   * */
	  public void processAllGarmentReplaceTransactions(List<TransactionDTO> allGarmentTrans) throws Exception
	  {
		  if ( allGarmentTrans!=null && allGarmentTrans.size()>0 ){
			  
				RouteTransaction rt = null;			
				for (TransactionDTO garmentTrans : allGarmentTrans) {
					rt = new RouteTransaction();		
					Timestamp nowTS=new Timestamp(System.currentTimeMillis());
					
					// The transaction type depends on whether the device sent a locker value in
					// double3 and on the sent type. It is loaded so that isApproveManually_YN can
					// be read.
					rt.setRouteTransactionType(this.getScanGarmentTransaction(garmentTrans.getDouble3()!=null, garmentTrans.getType()));
					
					pdRouteTransactionType.load(rt.getRouteTransactionType());
					if(rt.getRouteTransactionType().isApproveManually_YN()){ //set to pending approval only if transaction type requires approval manually
						rt.setApprovalStatus(0);
					}else{
						rt.setApprovalStatus(1);
					}
					rt.setNumberValue1(1L);
					rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
					rt.setMobileDevice(mobileDevice);
					rt.setStop(new Stop(garmentTrans.getStopID()));
					rt.setWearer(new Wearer(garmentTrans.getWearerID()));
					rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
					rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
					rt.setImportedTimestamp(nowTS);
					rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
			 
					rt.setReasonCode(new ReasonCode(garmentTrans.getLong1()));
					rt.setStringValue1(garmentTrans.getString1());//Old Barcode
					rt.setStringValue2(garmentTrans.getString2());//New Barcode	
					rt.setStringValue4(garmentTrans.getString4()); 
					rt.setApprovalTimestamp(nowTS);
					rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
					rt.setProcessStatus(0);
					rt.setTimestamp(nowTS);
					rt.setProcessErrorMessage(null);
					// A missing locker from the device is stored as 0.
					rt.setDoubleValue3(garmentTrans.getDouble3()!=null?garmentTrans.getDouble3():0); //Locker on device
			   
					try{
			  	    	rt.setID(pdRouteTransaction.create(rt));
			  	    }catch (Exception ex){
			  	    	writeError("Error occurred while creating RouteTransaction for SCAN_GARMENT_REPLACE_ITEM ", ex);
			  	    }
					
			  	    //records pending manual approval are only created, not processed
			  	    if(rt.getApprovalStatus()==0){
			  	    	continue;
			  	    }
					
					this.processScanGarmentReplacement(rt);
					pdRouteTransaction.load(rt);
					rt.setProcessedTimestamp(nowTS); 
					pdRouteTransaction.store(rt);
					
				}//end for every transaction
		   }else{//no replace transactions
			 writeMessage("No Garment Replace Transactions found to import!",1);
		   }
		  
	  }
	  
	  private void processScanGarmentReplacement(RouteTransaction rt) throws ServerArchipelException{
		  
		  RouteOrderTransactionProcessing routeOrderTransProcessing = Main.getBean(RouteOrderTransactionProcessing.class);
		  // An empty returned message means the replacement succeeded. Any other text is written
		  // as an error.
		  String msgProcessingScanGarment = routeOrderTransProcessing.processScanGarmentReplaceTrans(rt, settingActivateReplacementFlag);
		  
		  if(!msgProcessingScanGarment.equals("")){
			  writeError(msgProcessingScanGarment);
		  }
		  
	  }
	  
	  
	  public void processModifyWearerTransaction(RouteTransaction routeTrans) throws Exception{
	      Stop	stop=null;
	      Customer customer=null;
	      Locker locker=null;
	      DistributionPoint dp = null;
	      long dpID = -1;//the ID of the distribution point
	      /*----------- customer from stop record ------------------------*/
	      try{
	      	// A customer link with a positive ID takes precedence over the stop. If neither is
	      	// present, customer stays null.
	      	if(routeTrans.getCustomerLink() != null && routeTrans.getCustomerLink().getID() > 0)
	      	{
	      		customer=new Customer(routeTrans.getCustomerLink().getID());
		      	pdCustomer.loadCustomerShortInfo(customer);     
	      	}
	      	else if(routeTrans.getStop() != null && routeTrans.getStop().getID() > 0)
	      	{
	      		stop = pdStop.getCustomerForStop(routeTrans.getStop().getID());
	      		customer=stop.getCustomer();
	      	}
	      }catch(ServerArchipelException e){
	      	// The message names the stop ID whenever a stop object exists, otherwise the customer
	      	// link ID.
	      	writeError("Error while searching stop for " + (routeTrans.getStop() != null ? "stopID "+ routeTrans.getStop().getID() : "customerID "+ routeTrans.getCustomerLink().getID()));
	      	return;
	      }
	      String msgError="Error on creating modify wearer method";           	
	      // An empty string from the validation means the transaction is valid. Any other text
	      // aborts the modification.
	      msgError  = checkValidEditWearerInvTrans(routeTrans, customer);
	      
	      if(!msgError.equals("")){
	      	writeError(msgError, null);
	      	return;
	      }
        
        /*----modify the wearer of the customer-------*/
	      if(routeTrans.getWearer() != null){
		      
		      Wearer wearer = routeTrans.getWearer();
		      pdWearer.load(wearer);
		      long oldWearerNumber =  wearer.getWearerNumber();
		      
	          //check if wearerNumber changed
	          if(oldWearerNumber != routeTrans.getNumberValue7())
	          {
	        	  try{
	        		  // A zero default wearer number is replaced by 1 before searching for a free
	        		  // number.
	        		  if(defaultWearerNr == 0)
	        			  defaultWearerNr = 1; //set default value
	        		  long wearerNr = -1;        		  
	        		  msgError = "Check in the new wearer number if free for " + routeTrans.getNumberValue7() + " check for errors in server log !!";
	        		  
	        		  wearerNr = pdWearer.getFirstFreeWearerPerCustomerNumber(customer.getID(), routeTrans.getNumberValue7(),
											        			defaultWearerNr,
	        					 								null);//connection
		      		  
	        		  // The free-number search is asked for the device's number. Any other result
	        		  // means that number is taken, so the modification stops.
	        		  if(wearerNr != routeTrans.getNumberValue7()){
	        			  writeError("The wearer from PDA with number " + routeTrans.getNumberValue7() +" already exists! The modify wearer process in stopped! ");
	        			  return;
	        		  }        			  
	        	  }catch(Exception ex){
	        		  writeError(msgError);
	        		  return;
	        	  }
	          }
			   
		      // The wearer fields are overwritten from the transaction's string slots. Sex is
		      // always set to 'M' here.
		      wearer.setWearerNumber(routeTrans.getNumberValue7());
		      wearer.setCustomer(customer);
		      wearer.setFullName(routeTrans.getStringValue1());
		      wearer.setFirstName(routeTrans.getStringValue4());
		      wearer.setEmblemName(routeTrans.getStringValue2());
		      wearer.setSearchName(routeTrans.getStringValue3());
		      wearer.setRemark(routeTrans.getStringValue5());
		      wearer.setSex('M');
		      wearer.setCustomerEmployeeNumber(routeTrans.getStringValue8());
			              
		      try{         
	          	pdWearer.store(wearer);
		      }catch (ServerArchipelException e) {
		      	writeError("Error when modify  wearer record " + oldWearerNumber + 
		      				" for customer " + wearer.getCustomer().getName());
		        return;
		      }
			        
		      ArrayList wearerEmployments = wearer.getWearerEmployments();
		      Iterator  it = wearerEmployments.iterator();
		      while(it.hasNext())
		      {
		      	WearerEmployment we = (WearerEmployment)it.next();
		        // Every employment of the wearer gets the same distribution point, delivery point
		        // and locker values from this one transaction.
		        pdWearerEmployment.load(we);
		          
		        //get the first distribution point of the department received from the PDA
		        String bankStr=routeTrans.getStringValue9();
		        String lockerStr=routeTrans.getStringValue10();
		        
		        try {
					msgError="First Distribution point record for wearer "+routeTrans.getNumberValue7() + 
		        			" on department ID "+routeTrans.getNumberValue8()+" can not be found.";
					// The distribution point is the first one of the department sent by the device
					// (numberValue8). If it is not found, the whole modification stops.
					dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(routeTrans.getNumberValue8(),
																					 false);
					dp = new DistributionPoint(dpID);
					pdDistributionPoint.load(dp);//load
				} catch (Exception e) {
					writeError(msgError);
					return;					
				}
		        
				we.setDistributionPoint(dp);
		          
			      //with a bank or locker no delivery point is kept on the employment
			      if((bankStr != null && !bankStr.equals(""))  || (lockerStr != null && !lockerStr.equals("")) || routeTrans.getDoubleValue2()>0 ){
			    		we.setDeliveryPoint(null);
			    	}
			    	else
			    	{
			    		we.setDeliveryPoint(dp.getDeliveryPoint());
			    	}
		          if(routeTrans.getNumberValue10() > 0)
		          {
		        	if (we.getWearerFunction() != null)
		        	{
		        		// The wearer function is replaced only when a positive function ID is
		        		// sent, a function already exists and the IDs differ.
		        		if(we.getWearerFunction().getID() != routeTrans.getNumberValue10())	
		        		we.setWearerFunction(new WearerFunction(routeTrans.getNumberValue10()));	
		            }
		          }
    
		          if(routeTrans.getDoubleValue2() > 0){
		        	  // msgError is prepared before each step, but the catch logs the exception
		        	  // message instead.
		        	  try{
		        		  msgError="Error when load locker ID record " + 
				      							routeTrans.getDoubleValue2() + " for wearer " +routeTrans.getNumberValue7()+" : Please check, locker does not exits ";
		        		  
		        		  //search for this locker record
		        		  locker = new Locker();
		        		  // The locker ID arrives as a double from the device and is truncated to
		        		  // a long, so 12.0 becomes 12.
		        		  locker.setID((long)routeTrans.getDoubleValue2());
		        		  pdLocker.load(locker);
		        		  //update status to occupied.
		        		  locker.setLockerStatus((short) 2);
		        		  msgError="Error when update locker record with status occupied  : locker/ bank  " + 
		        				  locker.getLocker() + "/ " + locker.getBank() + " for wearer " +routeTrans.getNumberValue7();
		        		  pdLocker.store(locker);
		        		  		        	  
		        	  }catch(Exception e){
		        		  writeError(e.getMessage(), e);
		        		  return;
		        	  }
		          }else{
		        	  // Without a locker ID, a non-empty locker string creates a new occupied
		        	  // locker for this customer, using the bank string and the distribution
		        	  // point's delivery point.
		        	  if(routeTrans.getStringValue10() != null && !routeTrans.getStringValue10().equals(""))
		        	  {
		        		  //create new records as they are not found into database!
		        		  try{
		        			  locker = new Locker();
		        			  locker.setLocker(routeTrans.getStringValue10());
		        			  locker.setLockerStatus((short) 2);//occupied
		        			  locker.setCustomer(customer);
		        			  locker.setBank(routeTrans.getStringValue9());
		        			  locker.setDeliveryPoint(dp.getDeliveryPoint());
		        			  pdLocker.create(locker);
		        		  }catch(Exception e){
		        			  writeError(e.getMessage(), e);
		        			  return;
		        		  }
		        		  
		        	  }
		        	
		          }//else
		          
		          we.setLocker(locker);
				  
		          we.setWearer(wearer);			          
		          
				  try{			              
					msgError = "Error when modify wearer employment record for wearer " + routeTrans.getNumberValue7()
							+ ", customer " + customer.getName() + "! Please check error logs!";
			      	pdWearerEmployment.store(we);
				  }catch(Exception e){
			          	writeError(msgError);
			      		return;
				  }
		      }//while
				      
	      }
	}
	
	/* INVENTORY OP processing
	* In this method all Garment Soils are grouped per stop and every group is passed to the scan service
	* as on-site soil scans (barcode and hhmmss of the creation timestamp)
	* */
	public void processAllGarmentSoilTransactions(List<TransactionDTO> allGarmentSoilTrans, String mobileDeviceCode) throws Exception{
		  if ( allGarmentSoilTrans!=null && allGarmentSoilTrans.size()>0 ){
				//Can not run transactions for soil, if not in sessions.  
				if(session.getCurrentBusinessUnit() != null) //there should be always a plant
					session.getCurrentBusinessUnit().setPlant(plant);
				
				/*Create hash map with the transaction sorted per stop*/
				Map allSoilTransHMPerStop = null;
				for (TransactionDTO soilTrans : allGarmentSoilTrans) {
					//Create the new empty Hashmap only once
					if(allSoilTransHMPerStop==null){
						allSoilTransHMPerStop = new HashMap();
					}
					// The map is keyed by the boxed stop ID. The per-stop list is written back on
					// every pass, so a new list is stored the first time a stop appears.
					List soilTransactionsPerStop = (ArrayList)allSoilTransHMPerStop.get(soilTrans.getStopID());
					if(soilTransactionsPerStop==null){
						soilTransactionsPerStop = new ArrayList();
					}
					
					soilTransactionsPerStop.add(soilTrans);
					allSoilTransHMPerStop.put(soilTrans.getStopID(), soilTransactionsPerStop);
				}
				
				//Loop the hashmap to process per stop
				Iterator itHash = allSoilTransHMPerStop.entrySet().iterator();
				Map.Entry pairsHash = null;
				long stopID = -1;
				List soilScansListPerStopList = null;
				while (itHash.hasNext()) {
					pairsHash = (Map.Entry) itHash.next();
					// Keys are Long because getStopID() values were autoboxed when they were put
					// into the map, so this cast holds.
					stopID = (Long)pairsHash.getKey();
					writeMessage("Onsite Soil Scan for stopID "+stopID, 6);
					soilScansListPerStopList = (List)pairsHash.getValue();
					
					ListIterator<TransactionDTO> itTransPerStopList = soilScansListPerStopList.listIterator();
					ArrayList soilScans = new ArrayList();
					ArrayList soilScanValues;
					while (itTransPerStopList.hasNext()) {
						TransactionDTO soilTrans = (TransactionDTO)itTransPerStopList.next();
						soilScanValues = new ArrayList();
						//barcode
						soilScanValues.add(soilTrans.getString1());
						//hhmmss
						soilScanValues.add(String.valueOf(soilTrans.getCreationTimestamp()).substring(8, 14));
						
						soilScans.add(soilScanValues);
					}
					
					if(soilScans!=null){
						try {
							// Each stop's scans are processed independently. A
							// ServerArchipelException for one stop is logged and the remaining
							// stops still run.
							Main.getBean(ScanService.class).processOnSiteSoilScan(raLog, soilScans, stopID, mobileDeviceCode);
						} catch (ServerArchipelException sae) {
							writeError("Error while processing on site soil scans."+sae);
						}
					}
					
				}
				
		  }else{//no soil transactions
			 writeMessage("No Garment Soil Transactions found to import!",1);
		  }
	}

		  
	public String markRoutesAsExportedToPDA(String appVersion,
            String operationName,
            String mobileUser,
            String plantCode,
            String mobileDeviceCode,
            List<RouteDownloadedDTO> routesList) throws Exception{
		 
		Timestamp today = null;
	    
		try{
			//MANDATORY
			validateRequest(plantCode, mobileDeviceCode, mobileUser, operationName);
			writeMessage("");
			writeMessage("START markRoutesAsExportedToPDA for user "+mobileUser+" from plant "+plantCode+" mobile device "+mobileDeviceCode);
			writeMessage("RA version:"+appVersion);
			
			if(debugLevel >= 6){
				writeDebug("Received Routes List To be marked as expoted:");
				Iterator itTrans = routesList.iterator();
				while (itTrans.hasNext()) {
					RouteDownloadedDTO trans = (RouteDownloadedDTO)itTrans.next();
					writeDebug(trans.toString());
				}
			}					
			
			// This builds a comma-separated ID list such as "5, 7, 9". The separator is omitted
			// after the last element by comparing the running index with the list size. An empty
			// list gives an empty string.
			StringBuilder sbRouteControls = new StringBuilder();
			int index = 1;
			ListIterator it = routesList.listIterator();
		    while (it.hasNext()) {
		      RouteDownloadedDTO routeDown = (RouteDownloadedDTO)it.next();
		      ABSUtil.concatenateStringsToStringBuilder(sbRouteControls, new String[] {
		              String.valueOf(routeDown.getRouteID()),
		              (index == routesList.size() ? "" : ", ")
		          });
		      ++index;
		    }
			// All listed route controls are set to pocket PC status 1 in a single call.
			pdRouteControl.updateRouteControlPocketPcStatus(sbRouteControls.toString(), 
					                                                          1);			
			writeMessage("RouteControl with ID's: " + sbRouteControls.toString()  + " successfully downloaded and marked as exported to PDA.");
			return "OK";
		} catch (Exception ex) {
			// A WebServicesException is logged once with its error code and then again by the
			// general line before it is rethrown.
			if(ex instanceof WebServicesException){
				writeError("Error markRoutesAsExportedToPDA "+((WebServicesException)ex).getErrorCode()+ex.getMessage(), ex);
			}
			writeError("Error markRoutesAsExportedToPDA "+ex.getMessage(), ex);
			throw ex;
		} finally {
			// The finally block runs on success and on failure, so the closing message is always
			// written and raLog is always closed after this call.
			today = new Timestamp(System.currentTimeMillis());
			writeMessage("END markRoutesAsExportedToPDA "+sdftLogUS.format(today));

			if (raLog != null)
				raLog.close();
		}
	  }
	
	public List<DistributionPointDTO> exportAllDistributionPointData(List<Long> customerIDList){
		// Null or empty input returns null rather than an empty list.
		if(customerIDList == null || customerIDList.isEmpty()) return null;
		
		List<DistributionPointDTO> distributionPointList = new ArrayList<DistributionPointDTO>();
		try{
			for(Long customerId : customerIDList){
				// If any lookup or field access throws, the error is logged and the points
				// collected so far are returned.
				List<DistributionPoint> distributionPoints = pdDistributionPoint.getAllDistributionPointsForCustomer(customerId);
				for(DistributionPoint dp : distributionPoints){
					DistributionPointDTO dpDTO = new DistributionPointDTO();
					dpDTO.setDistributionPointID(dp.getID());
					dpDTO.setCustomerID(customerId);
					dpDTO.setDistributionPointNumber(dp.getDistributionPointNumber());
					dpDTO.setDistributionPointDescription(dp.getDescription());
					// The department and delivery point of each distribution point are
					// dereferenced directly. A null value here ends the export through the catch
					// below.
					dpDTO.setDepartmentID(dp.getDepartment().getID());
					dpDTO.setDeliveryPointID(dp.getDeliveryPoint().getID());
					dpDTO.setPovBarcode(dp.getProofOfVisitBarcode());
					dpDTO.setDriverInstruction(dp.getDriverInstruction());
					dpDTO.setActiveYn(dp.isActive());
					distributionPointList.add(dpDTO);
				}
				
			}
		}
		catch(Exception e){
			writeError(e.getMessage(), e);			
		}
		
		return distributionPointList;
	}
	
	
	/*
	 * Builds the delivery note DTOs from the packing notes of the given stop.
	 */
	public ArrayList<DeliveryNoteDTO> exportAllDeliveryNotesPerStop(Stop stop){
		ArrayList<DeliveryNoteDTO> deliveryNoteList = new ArrayList<DeliveryNoteDTO>();
		try{
			//create Delivery Note DTO's and fill them for the current stop
			ArrayList<PackingNote> deliveryNotes = pdPackingNote.getPackingNotesForStop(stop);
			for(PackingNote pn: deliveryNotes){
				DeliveryNoteDTO dnDTO = new DeliveryNoteDTO();
				dnDTO.setDeliveryNoteID(pn.getID());
				dnDTO.setStopID(stop.getID());
				dnDTO.setNoteNumber(pn.getNoteNumber());
				dnDTO.setDistributionPointID(pn.getDistributionPoint().getID());
				dnDTO.setOrigin(pn.getOrigin());
				
				deliveryNoteList.add(dnDTO);
			}
		}
		catch(Exception e){
			writeError(e.getMessage(), e);			
		}
		return deliveryNoteList;
	}
}
