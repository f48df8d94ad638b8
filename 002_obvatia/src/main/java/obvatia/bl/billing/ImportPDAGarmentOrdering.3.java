package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class ImportPDAGarmentOrdering implements MethodObject  {
  
	
	private IPDWearer pdWearer;
	
	private IPDProductListPerCustomer pdProductListPerCustomer;
	
	private IPDWearerEmployment pdWearerEmployment;
	
	private IPDRouteTransaction				pdRouteTransaction;
	
	
	private IPDRouteTransactionType			pdRouteTransactionType;
	
	
	private IPDStop								pdStop;
	
	private Plant								plant;
	
	private String								mobileDevice;

	
	/**
	 * This date is never assigned in this class, so it stays null unless the caller sets it. It is
	 * written into DateValue1 or DateValue2 of every transaction created here.
	 */
	Date dateForUpdate = null;
	
	
	public boolean createRouteTransactionsForAddWearerTrans(ProxyCallbackProgressListener proxyPL, long route_id, InvTransXML invTrans, Customer cust, Date routeDate){
		
		ArrayList invList = invTrans.getInventories();
		Iterator itProds = invList.iterator();
		
		RouteTransaction rt = null;
		ReasonCode reasonCode = null;
		
			
			try {
				// If the reason code cannot be determined, this is only logged. The transactions
				// are created with a null reason code.
				reasonCode = this.getAdjustmentReason(invTrans.getReasonCode());
			} catch (Exception e) {
				ExceptionHandlerServer.addToLogOnly("Error determining reason code for ADD WEARER TRANSACTION, for wearer "+invTrans.getWearerNr());
			}
				
			// -1 means no device was found. The lookup failure is only logged, and transactions
			// are still created with device id -1.
			long mobileDeviceID = -1;
			try {
					mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(this.plant.getID()), "CODE", this.mobileDevice);
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
			}
			
		
			long masterRouteTransaction_ID = -1;
			long id = -1;
		
			
			
			while(itProds.hasNext()){
				InvProdXML prodXML = (InvProdXML)itProds.next();
				try{
					rt = new RouteTransaction();
							
					// 300 = add wearer transaction type
					rt.setRouteTransactionType(new RouteTransactionType(300L));
					
					// The stop is looked up again for every item, and each transaction is attached
					// to the customer's first stop on this route.
					Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
					rt.setStop(stop);
					
					pdRouteTransactionType.load(rt.getRouteTransactionType());
			
					
									
					java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
					// approval status: 0 = pending, 1 = approved
					if(rt.getRouteTransactionType().isApproveManually_YN()){
						rt.setApprovalStatus(0);
					}else{
						rt.setApprovalStatus(1);
						rt.setApprovalTimestamp(nowTS);
						rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
					}
					
					rt.setRouteControl(new RouteControl(route_id));
					rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
					rt.setPdaCreationTimestamp(nowTS);
					rt.setImportedTimestamp(nowTS);
					rt.setMobileDevice(new MobileDevice(mobileDeviceID));
					rt.setReasonCode(reasonCode);
					
					ProductListPerCustomer plpc = null;
                    
						try {
							plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), prodXML.getPID(), -1, prodXML.getSID(), prodXML.getFID(), routeDate);
						} catch (Exception ex) {
							ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
						}
                    	
                    	
					rt.setPlpc(plpc);
					rt.setDateValue1(dateForUpdate);
					rt.setDateValue2(ABSUtil.getABSMaxDate());
                    rt.setStringValue1(invTrans.getFullName());
					
               
			            // StringValue2 gets the emblem name and StringValue3 gets the full name
			            // cut to its first 20 characters. Example: a 25-character name keeps
			            // characters 0 to 19. A null full name throws NullPointerException here,
			            // which the ServerArchipelException catch below does not handle.
			            rt.setStringValue2(invTrans.getEmblemName());
                    
                
			             if(invTrans.getFullName().length()>20){
			            	  rt.setStringValue3(invTrans.getFullName().substring(0,20));  
			             }else{
			            	 rt.setStringValue3(invTrans.getFullName()); 
			             }
			           
                    
                    rt.setStringValue4(invTrans.getFirstName());
                    rt.setStringValue5(invTrans.getWearerRem());
 					rt.setStringValue6(invTrans.getRef());
 					rt.setStringValue7(invTrans.getRem());
 					rt.setStringValue8(invTrans.getAdmin());
 					rt.setStringValue9(invTrans.getBank());
 			        rt.setStringValue10(invTrans.getLock());
                    
                    
                    rt.setNumberValue1(prodXML.getQty());
                    rt.setNumberValue2(prodXML.getChg());
                    rt.setNumberValue3(prodXML.getPID());
                    rt.setNumberValue4(prodXML.getSID());
                    
                    // A positive finishing id from the PDA wins. Otherwise the product-list
                    // entry's finishing method is used if present, and otherwise NumberValue5
                    // stays unset.
                    if(prodXML.getFID() > 0){
                    	rt.setNumberValue5(prodXML.getFID());
                    }else if((plpc != null) && (plpc.getFinishingMethod() != null) ){
                    	 rt.setNumberValue5(plpc.getFinishingMethod().getID());
                    } 
                    
                    rt.setNumberValue6(prodXML.getTID());
                    rt.setNumberValue7(invTrans.getWearerNr());
                    rt.setNumberValue8(invTrans.getDeptID());
                    
                    // NumberValue9 is always 1 for add-wearer transactions.
                    rt.setNumberValue9(1L);
                    rt.setNumberValue10(invTrans.getFuncID());
                    
                   
                 // A price or lock id of 0 is treated as absent, and the corresponding double
                 // value is left unset.
                 if(prodXML.getPrice() != 0){
                	 rt.setDoubleValue1(prodXML.getPrice());
                  }
                    
                 if(invTrans.getLockID() != 0){
               	     rt.setDoubleValue2(invTrans.getLockID());
                  }
					 
					// the first transaction created becomes the master of itself and of all following ones
					if (masterRouteTransaction_ID == -1){
						 
						// create returns the new id, which is then reloaded and stored with itself
						// as master. Every later item in the loop points to this id, so the first
						// product's transaction heads the group.
						masterRouteTransaction_ID = this.pdRouteTransaction.create(rt);
						pdRouteTransaction.load(rt);
						rt.setMasterRouteTransaction(new RouteTransaction(masterRouteTransaction_ID));
						this.pdRouteTransaction.store(rt);
						
					}else{
						
						// Later items reuse the master id from the first item. If an item fails,
						// the method returns false, but the transactions already created stay in
						// place.
						rt.setMasterRouteTransaction(new RouteTransaction(masterRouteTransaction_ID));
					    this.pdRouteTransaction.create(rt);
					}
						
				}catch(ServerArchipelException ex){
					writeLogs("Error while Creating ADD WEARER Transaction for wearer number "+invTrans.getWearerNr(),3,ex);
					return false;
				}
			}
			
			
			return true;
		
	}
	
	public boolean createRouteTransactionsForQuitWearer(ProxyCallbackProgressListener proxyPL,long route_id, InvTransXML invTrans, Customer cust, Date routeDate){
		
		RouteTransaction rt = null;
		
		
			
		// The type is loaded once and shared by every transaction in this call. If loading fails,
		// it is only logged, and the approval flag then reflects whatever the unloaded object
		// holds.
		RouteTransactionType rtt = new RouteTransactionType(301L);
		
		try {
			pdRouteTransactionType.load(rtt);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLogOnly("Error loading info for RouteTransactionType.INVENTORY_TRANSACTION_QUIT_WEARER with id300");
		}
		
		
		ReasonCode reasonCode = null;
		
		try {
			reasonCode = this.getAdjustmentReason(invTrans.getReasonCode());
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_QUIT_WEARER, for wearer "+invTrans.getWearerNr());
		}
		
		long mobileDeviceID = -1;
		try {
				mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(this.plant.getID()), "CODE", this.mobileDevice);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
		}
		
	
			String msgError = "";
			 try {
		                    //Get info about wearer : 
		        
		        long idW = HelperService.getIDByCode("WEARER", "WEARER_ID", "WEARER_ID", invTrans.getWearerID());
		        	// getIDByCode looks up the wearer by its own id. If the result differs from
		        	// the requested id, the wearer is treated as gone, and the method returns
		        	// before any transaction is written.
		        	if(idW != invTrans.getWearerID()){
						writeMsgInLog("\t\tTransaction : Quit Wearer", proxyPL);
						msgError = "Wearer does not exists anymore.";
						writeLogs(msgError, proxyPL);
						return false;
		            }
					Wearer w = new Wearer(idW);
					try {
						pdWearer.load(w);
						writeMsgInLog("\t\tTransaction : INVENTORY_TRANSACTION_QUIT_WEARER "+w.getWearerNumber()+" "+w.getFullName(), proxyPL);					 
					 } catch (Exception ex) {
						 msgError = "Error when load wearer information : ";
						 writeLogs(msgError, proxyPL , ex);
						 return false;
					 }
					
					// A route date before the wearer's active date stops the whole quit. No
					// transaction is created for any inventory line.
					if (routeDate.compareTo(w.getDateActive()) < 0){
	    				msgError = "Route date is smaller than start date of wearer "+" "+ w.getWearerNumber()+", wearer can not be quit " ;
	    				writeLogs(msgError, proxyPL);
	    		    	return false;
	    			}
					
	    			ArrayList wearerEmplList = w.getWearerEmployments();
	    			Iterator it = wearerEmplList.iterator();
	    			int i = 0;
	    			// One transaction of type 301 is created for each inventory line of each
	    			// employment, so a wearer with no inventories produces none and still returns
	    			// true.
	    			while (it.hasNext()){
	    				WearerEmployment we = (WearerEmployment)it.next();
	    				pdWearerEmployment.load(we);
	    				if (we.getWearerInventories() != null){
		    				Iterator it2 = we.getWearerInventories().iterator();
								
								while (it2.hasNext()){
									WearerInventory wi = (WearerInventory)it2.next();
								
			    			rt = new RouteTransaction();
							Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
							rt.setStop(stop);
							rt.setRouteTransactionType(rtt);
							java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
							if(rtt.isApproveManually_YN()){
								rt.setApprovalStatus(0);
							}else{
								rt.setApprovalStatus(1);
								rt.setApprovalTimestamp(nowTS);
								rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
							}
							rt.setRouteControl(new RouteControl(route_id));
							rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
							rt.setPdaCreationTimestamp(nowTS);
							rt.setImportedTimestamp(nowTS);
							rt.setMobileDevice(new MobileDevice(mobileDeviceID));
							rt.setReasonCode(reasonCode);
							rt.setWearer(w);
							rt.setWearerInventory(wi);
							ProductListPerCustomer plpc = null;
			                    
								try {
									// Missing product, size or finishing method are passed as -1
									// to the lookup. The second id is always -1 in every call in
									// this class.
									plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), wi.getProduct()!=null?wi.getProduct().getID():-1, -1, wi.getSizeDefinition()!=null?wi.getSizeDefinition().getID():-1, wi.getFinishingMethod()!=null?wi.getFinishingMethod().getID():-1, routeDate);
								} catch (Exception ex) {
									ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
								}
									rt.setPlpc(plpc);
			                    
								rt.setDateValue1(routeDate);
			                    rt.setDateValue2(dateForUpdate);
			                    rt.setNumberValue1(wi.getMaxInventory());
			                    rt.setNumberValue2(wi.getChangesPerWeek());
			                    // Unlike the product-list lookup above, these lines call
			                    // getProduct, getSizeDefinition and getFinishingMethod without
			                    // null checks. A null there throws, and the outer catch returns
			                    // false after earlier lines were already created.
			                    rt.setNumberValue3(wi.getProduct().getID());
			                    rt.setNumberValue4(wi.getSizeDefinition().getID());
			                    rt.setNumberValue5(wi.getFinishingMethod().getID());
			                   
			                    try {
					            	 msgError = "Error while creating Route Transaction for INVENTORY_TRANSACTION_QUIT_WEARER" + String.valueOf(w.getWearerNumber());
					                 pdRouteTransaction.create(rt);      
								} catch (Exception e) {
	    							writeLogs(msgError, proxyPL , e);
	    			    	    	return false;
	    						}
								
								}
							}
	    			}
							
							
					
		} catch (Exception ex) {
			writeLogs("Error while Creating INVENTORY_TRANSACTION_QUIT_WEARER Transaction for wearer number "+invTrans.getWearerNr(),3, ex);
			return false;
		}
		
		return true;
	}

	public boolean createRouteTransactionForAddProduct(ProxyCallbackProgressListener proxyPL, long route_id, InvTransXML invTrans, Customer cust, Date routeDate){
		RouteTransaction rt = null;
		RouteTransactionType rtt = new RouteTransactionType(302L);
		
		try {
			pdRouteTransactionType.load(rtt);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLogOnly("Error loading info for RouteTransactionType.INVENTORY_TRANSACTION_ADD_PRODUCT with id302");
		}
		
		ReasonCode reasonCode = null;
		
		try {
			reasonCode = this.getAdjustmentReason(invTrans.getReasonCode());
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_ADD_PRODUCT, for code "+invTrans.getCode());
		}
		
		long mobileDeviceID = -1;
		try {
				mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(this.plant.getID()), "CODE", this.mobileDevice);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
		}
		
		
			String msgError = "";
			ArrayList invList = invTrans.getInventories();
			Iterator itProds = invList.iterator();
			
			while(itProds.hasNext()){
				InvProdXML prodXML = (InvProdXML)itProds.next();
				try{
					
					// The product, size, finishing and TID combination must exist for the
					// customer. The first item that fails the check returns false, but
					// transactions for earlier items are already stored.
					boolean isExist = this.existsProdSize(proxyPL, prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(),
									         cust);
					
					if (isExist){
						 rt = new RouteTransaction();
						 Stop stop = this.pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
						 rt.setStop(stop);
						 rt.setRouteTransactionType(rtt);
						 java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
						 if(rtt.isApproveManually_YN()){
								rt.setApprovalStatus(0);
						 }else{
								rt.setApprovalStatus(1);
								rt.setApprovalTimestamp(nowTS);
								rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
						 }
						 rt.setRouteControl(new RouteControl(route_id));
						 rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
						 rt.setPdaCreationTimestamp(nowTS);
						 rt.setImportedTimestamp(nowTS);
						 rt.setImportedTimestamp(nowTS);
						 rt.setMobileDevice(new MobileDevice(mobileDeviceID));
						 rt.setReasonCode(reasonCode);
						 rt.setWearer(new Wearer(invTrans.getWearerID()));
				                   
						ProductListPerCustomer plpc = null;
						    
					   try {
					      plpc = this.pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), prodXML.getPID(), -1, prodXML.getSID(), prodXML.getFID(), routeDate);
					   } catch (ServerArchipelException ex) {
						   writeLogs("", 2, ex);
					  }
						rt.setPlpc(plpc);
			                    
			            rt.setDateValue1(dateForUpdate);
			            rt.setDateValue2(ABSUtil.getABSMaxDate());
                    
						rt.setStringValue6(invTrans.getRef());
						rt.setStringValue7(invTrans.getRem());
                    
				      
				        rt.setNumberValue1(prodXML.getQty());
				        rt.setNumberValue2(prodXML.getChg());
				        rt.setNumberValue3(prodXML.getPID());
				        rt.setNumberValue4(prodXML.getSID());
				        rt.setNumberValue5(prodXML.getFID());
				        rt.setNumberValue6(prodXML.getTID());
                    
				        this.pdRouteTransaction.create(rt);
			             
					}else{
						return false;
					}
	                          
				}catch(ServerArchipelException ex){
					writeLogs("Error while Creating INVENTORY_TRANSACTION_ADD_PRODUCT for wearer number "+invTrans.getWearerNr(),3,ex);
					return false;
				}
			}
			
		
		return true;
	}
	
	public boolean createRouteTransactionForQuitProduct(ProxyCallbackProgressListener proxyPL, long route_id, InvTransXML invTrans, Customer cust, Date routeDate){
		Wearer w = null;
		WearerEmployment we = null;
		
		try{
			
			// If the wearer or employment lookup returns null, the method returns false before
			// anything is written. If the lookup throws, the error is logged and execution
			// continues with w or we possibly null.
			w = this.checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
			if (w == null ){
				return false;
			}
			
			 we = this.getWearerEmpl(proxyPL, w, invTrans);
			if (we == null){
				return false;
			}
			
		}catch(Exception e){
			if (proxyPL != null){
				proxyPL.setErrorMessage("Error : "+e.getMessage());
			}
			this.writeInLog("Error while determining wearer or weareemployment for " +
					        "INVENTORY_TRANSACTION_QUIT_PRODUCT transaction  : "+e.getMessage(),
					        3);
		}
		RouteTransaction rt = null;
		RouteTransactionType rtt = new RouteTransactionType(303L);
		
		try {
			pdRouteTransactionType.load(rtt);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLogOnly("Error loading info for RouteTransactionType.INVENTORY_TRANSACTION_QUIT_PRODUCT with id303");
		}
		
		ReasonCode reasonCode = null;
		
		try {
			reasonCode = this.getAdjustmentReason(invTrans.getReasonCode());
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_QUIT_PRODUCT, for code "+invTrans.getCode());
		}
		
		long mobileDeviceID = -1;
		try {
				mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(this.plant.getID()), "CODE", this.mobileDevice);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
		}
		
		
			String msgError = "";
			ArrayList invList = invTrans.getInventories();
			Iterator itProds = invList.iterator();
			
			while(itProds.hasNext()){
				InvProdXML prodXML = (InvProdXML)itProds.next();
				try{
			
						rt = new RouteTransaction();
						Stop stop = this.pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
					    rt.setStop(stop);
						rt.setRouteTransactionType(rtt);
						java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
						if(rtt.isApproveManually_YN()){
							rt.setApprovalStatus(0);
						}else{
							rt.setApprovalStatus(1);
							rt.setApprovalTimestamp(nowTS);
							rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
						}
						rt.setRouteControl(new RouteControl(route_id));
						rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
						rt.setPdaCreationTimestamp(nowTS);
						rt.setImportedTimestamp(nowTS);
						rt.setImportedTimestamp(nowTS);
						rt.setSystemUserID(AppServer.getCurrentSysUserID());
						rt.setMobileDevice(new MobileDevice(mobileDeviceID));
						rt.setReasonCode(reasonCode);
						rt.setWearer(new Wearer(invTrans.getWearerID()));
						WearerInventory wi = null; 
						//check if product, size definition and finishing method combination exists
                    	boolean isExist = this.existsProdSize(proxyPL, prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(),
                    					         cust);
                    	if (isExist){
							
							ArrayList listWI = new ArrayList();
					
							// Only the first matching wearer inventory is used. A null list
							// returns false, but an empty non-null list would throw from get(0)
							// and fall into the catch below.
							listWI = this.getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getFID(), prodXML.getSID(), w, we);
			
							if (listWI != null){
								wi = (WearerInventory)listWI.get(0);
			  
			                     rt.setWearerInventory(wi);
			                     ProductListPerCustomer plpc = null;
			                        
			                            
							     
			                     try {
			                    		plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), prodXML.getPID(), -1, prodXML.getSID(), prodXML.getFID(), routeDate);
								 } catch (Exception ex) {
									writeLogs("", 2,ex);
								 }
			                     rt.setPlpc(plpc);
			                     rt.setDateValue1(routeDate);
			                     rt.setDateValue2(dateForUpdate);
			                     rt.setStringValue6(invTrans.getRef());
			                     rt.setStringValue7(invTrans.getRem());
			                    
			                     // For a quit product, the quantities come from the existing
			                     // wearer inventory, not from the PDA line. The product ids still
			                     // come from the PDA line.
			                     rt.setNumberValue1(wi.getMaxInventory());
			                     rt.setNumberValue2(wi.getChangesPerWeek());
			                     rt.setNumberValue3(prodXML.getPID());
			                     rt.setNumberValue4(prodXML.getSID());
								 // A finishing id of 0 or less from the PDA falls back to the
								 // finishing method on the customer's product list. If neither is
								 // available, NumberValue5 is left unset.
								 if(prodXML.getFID() > 0 ){
			                    	rt.setNumberValue5(prodXML.getFID());
			                     }else if((plpc != null) && (plpc.getFinishingMethod() != null)){
			                    	rt.setNumberValue5(plpc.getFinishingMethod().getID());
			                     }
			                     rt.setNumberValue6(prodXML.getTID());
			                     this.pdRouteTransaction.create(rt);
							}else{
								 return false;
							   }
                    	}else{
                    		
							return false;
							}
						}catch(Exception ex){
							writeLogs("Error while Creating INVENTORY_TRANSACTION_QUIT_PRODUCT for wearer number "+invTrans.getWearerNr(),3,ex);
							return false;
						}
					}
					
			   return true;		
	}
}
