package obvatia.bl.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;

public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {
	
	protected ABSResourceBundle res;
	protected ApplicationAccessService applicationAccessService;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDDepartment pdDepartment;
	protected IPDDeliveryVariations pdDeliveryVariations;
	protected IPDContainer pdContainer;
	protected IPricesPDHelper pdPrices;
	protected IPDUniqueBundle pdUniqueBundle;
	protected IPDWorkOrder pdWorkOrder;
	protected IPDProductConversionCPL pdProductConversionCPL;
	protected IPDProductConversion pdProductConversion;
	private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	protected PlantProcess plantProcess;
	protected Container currentContainer;
	protected ActiveStockDelivery activeStockDelivery;
	protected ActiveStockDeliveryDetail activeStockDeliveryDetail;
	protected ActiveStockLocation activeStockLocation;
	protected boolean normalOutscanPerRoute;
	protected StockRoomLocation currentStockRoomLocation;
	protected UniqueBundle currentUniqueBundle;
	protected Date m_inscanDate; /* Inscan date, used instead of the current date when determining the delivery date */
	private ScanProcedures scanProcedures;
		
	public double getReplacementPriceForUI(UniqueItem ui, Date referenceDate) throws ServerArchipelException {
		try {
			ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
			// Price type 3 is looked up with a temporary PLPC built from the unique item; without
			// a finishing method on the item the PLPC keeps its default.
			dummyPLPC.setBillingMethod(1); // a PLPC object is needed to find the best matching price; the billing method is not known here, so 1 is assumed
			dummyPLPC.setCustomer(ui.getCustomer());
			dummyPLPC.setProduct(ui.getProduct());
			dummyPLPC.setSizeDefinition(ui.getSizeDefinition());
			if ( ui.getFinishingMethod() != null ) {
				dummyPLPC.setFinishingMethod(ui.getFinishingMethod());
			}	
			GenericPrice price = pdPrices.findPrice(3, dummyPLPC, referenceDate);
			// No price found and any exception both give 0, so a missing price cannot be told
			// apart from a zero price.
			if (price == null) {
				return 0;
			}
			return price.getPrice();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return 0;		
	}
	
	/**
	 * Check if the plant of the current business unit uses the Digisort module
	 * @return .
	 */
	protected boolean isUseDigisort() {
		try {
			return AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "DIGISORT");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return false;
	}
	
	protected boolean isUseImageViewer() {
		try {
			// The plant of the plant process is used when one is set; otherwise the plant of the
			// current business unit.
			String plantCode = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant().getCode() : plantProcess.getPlant().getCode();
			// use plantProcess to get the plant when plantProcess is not null
			return AppServer.getInstance().hasModule(plantCode, "IMAGEVIEWER");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return false;
	}
	
	protected boolean isReplacementWorkOrder(long workOrderID) throws ServerArchipelException {
		WorkOrder wo = pdWorkOrder.getMinimumInfoForReplacement(workOrderID);
		if ( wo != null ) {
			// All three conditions must hold; a work order without a reason code or not found is
			// never a replacement.
			return wo.getReasonCode() != null && wo.getReasonCode().getInventoryTrigger() == 6 && 
					wo.getActivateReplacementFlag() == 3 &&
					wo.getStartRentFrom() == 3;
		}
		return false;
	}
	/**
	 * @return OVERFLOWSORTADDRESS system setting
	 * @throws ServerArchipelException
	 */
	protected String getOverflowSortaddress() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "OVERFLOWSORTADDRESS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex,res.getString("Scanning"), res.getString("Error_getting1")+" "+ "OVERFLOWSORTADDRESS" + " " + res.getString("systemsetting_"), false, true);
		}
		// Returned only when reading the setting throws.
		return "01";
	}

	
	/**
	 * get info for container scanning, and set the currentContainer 
	 * @param IDCode 
	 * @return ContainerScanInfo
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	protected ContainerScanInfo getContainerInfoForScan(String IDCode) throws ServerArchipelException, ScanException {
		try {
			Container container = (Container)pdContainer.getContainer(IDCode);
			if (container == null) {
				throw new ScanException(res.getString("msgContainerNotExist"));
			}
			// The container must be active today: a start date after today or an end date before
			// today is rejected.
			if (ABSUtil.compareSQLDates(container.getDateActive(), new Date(System.currentTimeMillis())) > 0 ||
				ABSUtil.compareSQLDates(container.getDateInactive(), new Date(System.currentTimeMillis())) < 0) {
				throw new ScanException(res.getString("msgContainerActive"));
			}				
			// The current container is set before the scan info is built, so it stays set even if
			// building the info fails.
			currentContainer = container;
			ContainerScanInfo uisi = new ContainerScanInfo();
			if (container.getBusinessUnit() != null) {
				uisi.setBusinessUnitCode(container.getBusinessUnit().getCode());
				uisi.setBusinessUnitDescr(container.getBusinessUnit().getDescription());
				uisi.setBuID(container.getBusinessUnit().getID());
			}
			if (container.getDistributionPoint() != null) {
				// A distribution point is expected to have a department and customer loaded; both
				// are dereferenced without checks.
				uisi.setCustomerNumber(container.getDistributionPoint().getDepartment().getCustomer().getNumber());
				uisi.setCustomerName(container.getDistributionPoint().getDepartment().getCustomer().getName());
				uisi.setDepartmentNumber(container.getDistributionPoint().getDepartment().getNumber());
				uisi.setDepartmentDescription(container.getDistributionPoint().getDepartment().getDescription());
				uisi.setConsPointNumber(container.getDistributionPoint().getDistributionPointNumber());
				uisi.setConsPointDescription(container.getDistributionPoint().getDescription());
				uisi.setDipID(container.getDistributionPoint().getID());
				uisi.setCustomerID(container.getDistributionPoint().getDepartment().getCustomer().getID());
			}
			
			// Container type and stay are required; either being null ends in the generic handler
			// and a null result.
			uisi.setContainerTypeCode(container.getContainerType().getCode());
			DescriptionObject dObj = container.getContainerType().getDescription(getSession().getCurrentLanguage());
			uisi.setContainerTypeDescr(dObj == null ? "" : dObj.getDescription());
			uisi.setStayNr(container.getStay().getStayNr());
		
			dObj = container.getStay().getDescription(getSession().getCurrentLanguage());
			uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
			uisi.setStayChangeDate(container.getStayChangeDate());
			uisi.setTareWeight(container.getTareWeight());
			// set disinfect if set for the containertype
			if ( container.getContainerType().isDisinfectBeforeDelivery() ) {
				uisi.setDisinfect("Disinfect");
			}
			// -1 stands for no owner business unit or customer.
			uisi.setOwnerBU_ID(container.getOwnerBusinessUnit() != null ? container.getOwnerBusinessUnit().getID() : -1);
			uisi.setOwnerCustomer_ID(container.getOwnerCustomer() != null ? container.getOwnerCustomer().getID() : -1);
			uisi.setLastOutscanDate(container.getLastOutScanDate());
			uisi.setLastInscanDate(container.getLastInScanDate());
			uisi.setUsedByOtherBU(container.isUsedByOtherBU());
			uisi.setStayID(container.getStay().getID());
			uisi.setContainerIDCode(IDCode);
			uisi.setContainerID(container.getID());
			uisi.setContainerTypeID(container.getContainerType().getID()); 
			uisi.setOwnerCustomerName(container.getOwnerCustomer()!=null?container.getOwnerCustomer().getName():null);
			uisi.setOwnerCustomerNumber(container.getOwnerCustomer() != null ? container.getOwnerCustomer().getNumber(): -1);

			uisi.setPackingStatus(container.getPackingStatus());
			
			return uisi;
		} catch (ScanException se) {
			throw se;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return null;
	}
	
	/**
	 * @return "MATINSCANREQUIRED" system setting
	 * @throws ServerArchipelException
	 */
	protected boolean isMatInscanRequired() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "MATINSCANREQUIRED");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex,res.getString("Scanning"), res.getString("Error_getting1")+" "+ "MATINSCANREQUIRED" + " " + res.getString("systemsetting_"), false, true);
		}
		return false;
	}
	/**
	 * Sets the active stock delivery, location and delivery detail used at outscan
	 */
	public void setActiveStockOutscanDelivery(ActiveStockDelivery asd, ActiveStockLocation asl, ActiveStockDeliveryDetail asdd){
		this.activeStockDelivery = asd;
		this.activeStockLocation = asl;
		this.activeStockDeliveryDetail = asdd;
	}
	/**
	 * Sets whether the normal outscan mode works per route
	 * @param b
	 */
	public void setNormalModeOutscanPerRoute(boolean b) {
		this.normalOutscanPerRoute = b;
	}
	
	public void setOutgoingRouteAsPlannedOutRoute(long uiID) {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		if (currentUniqueItem != null && currentUniqueItem.getUniqueItemRoute() != null) {
			currentUniqueItem.getUniqueItemRoute().setLastOutDate(currentUniqueItem.getUniqueItemRoute().getPlannedOutDate());
			currentUniqueItem.getUniqueItemRoute().setLastOutRoute(currentUniqueItem.getUniqueItemRoute().getPlannedOutRoute());
		}
	}
	
	/**
	 * Get maximum number of wash permitted on the unique item. This can be a poolitem or a hotelitem.
	 * When plpc is null, the PLPC is retrieved here.
	 * @param uniqueItem
	 * @param plpc
	 * @return
	 * @throws ServerArchipelException 
	 */
	protected int getMaxWashes(UniqueItem uniqueItem, ProductListPerCustomer plpc) throws ServerArchipelException {
		// A pool item without a related customer always uses the product's limit and skips the
		// PLPC lookup.
		if (uniqueItem.getPoolItem() == 1 && uniqueItem.getRelatedCustomer() == null) {
			return uniqueItem.getProduct().getMaxWashes();
		}
		if (plpc == null && uniqueItem.getCustomer() != null) {
			plpc = pdProductListPerCustomer
					.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()), 
							uniqueItem, -1, false, true);
		}
		if (plpc == null) {
			return uniqueItem.getProduct().getMaxWashes();
		} else {
			// A PLPC value of 0 or less means not set, so the product's limit applies.
			return plpc.getMaxWashes() > 0 ? plpc.getMaxWashes() : uniqueItem.getProduct().getMaxWashes();
		}
		
	}
	
	
	/**
	 * @param uniqueItem
	 * @return maximum number of repairs
	 * @throws ServerArchipelException
	 */
	public int getMaxRepairs(UniqueItem uniqueItem) throws ServerArchipelException {
		ProductListPerCustomer plpc = null;
		if (uniqueItem.getCustomer() != null) {
			plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()), 
						uniqueItem, -1, false, true);
		}
		if ( plpc == null ) {
			return uniqueItem.getProduct().getMaximumNumberOfRepairs();
		} else {
			// A PLPC value of 0 or less falls back to the product's maximum number of repairs.
			return plpc.getMaxNumberOfRepairs() > 0 ? plpc.getMaxNumberOfRepairs() : 
								uniqueItem.getProduct().getMaximumNumberOfRepairs();
		}
	}
	
	
	/** 
	 * Returns the current {@link StockRoomLocation}.
	 * @return
	 */
	public StockRoomLocation getCurrentStockRoomLocation() { 
		return currentStockRoomLocation; 
	}
		
	/**
	 * Rebuilds the flags of the unique item for the dialog of the scan type and returns them
	 * @param uiID
	 * @param scanType
	 * @return
	 * @throws ServerArchipelException 
	 */
	public ArrayList getAndRefreshUniqueItemFlagsPerDialogWithinTrans(long uiID, int scanType) throws ServerArchipelException {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		// The flags are rebuilt for the dialog of the scan type before being returned, so the list
		// reflects that dialog.
		buildFlagsList(currentUniqueItem, getShowFlagsPerDialog(scanType));
		return currentUniqueItem.getAllUniqueItemFlags();
	}
	

	
	// MyRagItemsComparator : compares UniqueItemNonPool obj with the NonUniqueItem obj. Sort by :  1. customer number  2. wearer number  3. unique items before non-unique items  4. primary ID, or product & sizedef code   
	protected static class MyRagItemsComparator implements Comparator {
		
		MyRagItemsComparator() { }
		
		/**
		 * Items of any other type than these two fail the cast; the wearer, customer and codes
		 * must be loaded.
		 */
		public int compare(Object o1, Object o2) {
			long customerNumber1 = 0;
			long customerNumber2 = 0;
			long wearerNumber1 = 0;
			long wearerNumber2 = 0;
			if (o1 instanceof UniqueItemNonPool) {
				customerNumber1 = ((UniqueItemNonPool)o1).getCustomer().getNumber(); 
				wearerNumber1 = ((UniqueItemNonPool)o1).getWearerEmployment().getWearer().getWearerNumber();
			} else {
				customerNumber1 = ((NonUniqueItem)o1).getWearerInventory().getWearerEmployment().getWearer().getCustomer().getNumber();
				wearerNumber1 = ((NonUniqueItem)o1).getWearerInventory().getWearerEmployment().getWearer().getWearerNumber();
			}
			if (o2 instanceof UniqueItemNonPool) {
				customerNumber2 = ((UniqueItemNonPool)o2).getCustomer().getNumber(); 
				wearerNumber2 = ((UniqueItemNonPool)o2).getWearerEmployment().getWearer().getWearerNumber();
			} else {
				customerNumber2 = ((NonUniqueItem)o2).getWearerInventory().getWearerEmployment().getWearer().getCustomer().getNumber();
				wearerNumber2 = ((NonUniqueItem)o2).getWearerInventory().getWearerEmployment().getWearer().getWearerNumber();
			}
			if (customerNumber1 != customerNumber2) {
				return Long.compare(customerNumber1, customerNumber2); 
			} else {
				if (wearerNumber1 != wearerNumber2) {
					return Long.compare(wearerNumber1, wearerNumber2);
				} else {
					// On equal customer and wearer, unique items sort before non-unique items.
					if (o1 instanceof UniqueItemNonPool && o2 instanceof NonUniqueItem) {
						return -1;
					} else if (o1 instanceof NonUniqueItem && o2 instanceof UniqueItemNonPool) {
						return 1;
					} else {
						if (o1 instanceof UniqueItemNonPool && o2 instanceof UniqueItemNonPool) {
							return ((UniqueItemNonPool)o1).getPrimaryID().compareTo(((UniqueItemNonPool)o2).getPrimaryID());
						} else {
							Product product1 = ((NonUniqueItem)o1).getWearerInventory().getProduct();
							Product product2 = ((NonUniqueItem)o2).getWearerInventory().getProduct();
							// Products are compared by code only when they differ; equal products
							// fall through to the size definition code.
							if (!product1.equals(product2)) {
								return product1.getCode().compareTo(product2.getCode());
							} else {
								SizeDefinition sizeDef1 = ((NonUniqueItem)o1).getWearerInventory().getSizeDefinition(); 
								SizeDefinition sizeDef2 = ((NonUniqueItem)o2).getWearerInventory().getSizeDefinition();
								return sizeDef1.getCode().compareTo(sizeDef2.getCode());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates or increases a delivery variation for a pool item with delayed even exchange
	 * 
	 * @param uniqueItem
	 * @param plpc
	 * @param initialdip
	 * @param isORPack
	 * @param wol 
	 * @throws ServerArchipelException
	 */
	public  void createDeliveryVariation(UniqueItem uniqueItem, ProductListPerCustomer plpc, DistributionPoint initialdip, boolean isORPack, WebOrderLine wol) throws ServerArchipelException {
		// Nothing is done unless a PLPC with delayed even exchange is given, the item is a pool
		// item and an initial distribution point is known.
		if (plpc != null && plpc.getDelayedEvenExchange() > 0 && uniqueItem instanceof UniqueItemPool && initialdip != null) {
			// add to DeliveryVariations 
			UniqueItemPool uip = (UniqueItemPool) uniqueItem;
			Date deliveryDate = calculateDeliveryDateForUniqueItem(uniqueItem, plpc, uip);
			// The fallback date is today with the time cleared, and the missing determination is
			// logged with the caller's stack frame.
			if ( deliveryDate == null ) {
				deliveryDate = ABSUtil.getDateClear(new Date(System.currentTimeMillis()));
				applicationAccessService.logNoPackdeterminedelivery(getSession(), "NOPACKDETERMDELIVERYCREATEDV", Thread.currentThread().getStackTrace()[3], uniqueItem);
			}
			// skip an inactive PLPC of an OR pack when no phase-out conversion product is found
			if ( isORPack && ABSUtil.compareSQLDates(plpc.getDateInactive(), new Date(System.currentTimeMillis())) <= 0 ) {
				if ( pdProductConversionCPL.getPhaseOutConversionProduct(plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
										plpc.getFinishingMethod().getID(), initialdip.getID(), deliveryDate) < 0 ) {
					return;
				}
			}
			DeliveryVariations delVars = new DeliveryVariations(-1); 
			if ( isORPack ) {  
				delVars.setDistributionPoint(initialdip);
				delVars.setProduct(plpc.getProduct());
				delVars.setSizeDefinition(plpc.getSizeDefinition());
				delVars.setFinishingMethod(plpc.getFinishingMethod());
			} else {
				delVars.setDistributionPoint(initialdip);
				delVars.setProduct(uip.getProduct());
				delVars.setSizeDefinition(uip.getSizeDefinition());
				delVars.setFinishingMethod(uip.getFinishingMethod());
			}	
			boolean ssAddORSToExistingPN = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(),"ADDORSTOEXISTINGPN");
			if ( isORPack && ssAddORSToExistingPN ) {
				delVars.setAddToExistingPN(true);
			}
			delVars.setDeliveryDate(deliveryDate);
			delVars.setAmount(1);
			delVars.setFixedAmount(false);
			// Only setting value 2 makes a temporary delivery stop mark the variation as already
			// processed; any other value leaves it unprocessed.
			final int ssAlwaysConsiderDelStopCPL = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ALWAYSCONSIDERDELSTOPCPL");
			if(ssAlwaysConsiderDelStopCPL == 2 && pdTemporaryDeliveryStop.hasTemporaryDeliveryStop(delVars.getProduct().getID(),
					delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(),
					delVars.getDistributionPoint().getID(),
					delVars.getDeliveryDate())) {
				delVars.setProcessed(true);
			} else {
				delVars.setProcessed(false);
			}
			// Origin 1 is used for a plain scan and 6 when the variation comes from a web order
			// line.
			delVars.setOrigin(wol == null?1:6);
			delVars.setSoilCountSubType(7);
			delVars.setUpdateRentQty(false);
			delVars.setWebOrderLine(wol);
			// check for product conversion phase-out
			long phaseOutProdID = pdProductConversionCPL.getPhaseOutConversionProduct(delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(),
					delVars.getDistributionPoint().getID(), delVars.getDeliveryDate());
			if ( phaseOutProdID > 0 ) {
				ArrayList prodSizeFM =  pdProductConversion.getPhaseOutDestinationProdSizeFM(delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), 
						delVars.getFinishingMethod().getID(), phaseOutProdID);
				if ( prodSizeFM.size() > 0 ) {
					// The list holds, in order, the product ID, the size definition ID and the
					// finishing method ID as Long values; only IDs are set here, so the objects
					// carry no other loaded data.
					delVars.setProduct(new Product(((Long)prodSizeFM.get(0)).longValue()));
					delVars.setSizeDefinition(new SizeDefinition(((Long)prodSizeFM.get(1)).longValue()));
					delVars.setFinishingMethod(new FinishingMethod(((Long)prodSizeFM.get(2)).longValue()));
				}
			}
		
			// getUnique returning -1 means no matching variation exists yet, so a new one is
			// created with amount 1; otherwise the stored row is stored again with amount 2, since
			// the amount was set to 1 just above and is not read back from the existing row.
			long id = pdDeliveryVariations.getUnique(delVars);
			if (id == -1) {
				pdDeliveryVariations.create(delVars);
			} else {
				delVars.setAmount(delVars.getAmount() + 1);
				pdDeliveryVariations.store(delVars);
			}
		}
	}
	/*
	 * Determine delivery date or return a default duedate
	 * @param uniqueItem
	 * @return delivery date
	 */
	private Date calculateDeliveryDateForUniqueItem(UniqueItem uniqueItem, ProductListPerCustomer plpc, UniqueItemPool uip) {
		// A planned out date already on the route wins; only without it is the route or delivery
		// date determined again below.
		if ( uniqueItem.getUniqueItemRoute() != null ) {
			if ( uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null ) {
				return uniqueItem.getUniqueItemRoute().getPlannedOutDate();
			}
		}
		/* As last fallback we get the next delDate based on the current DIP. The default is the current date.*/
		Date nextVisitDate = new Date(System.currentTimeMillis());
		try {
			DistributionPoint dip = null;
			// The inscan date field is used instead of today when determining the route or
			// delivery date.
			Date uniqueItemInscanDate = m_inscanDate;
			// The current distribution point is preferred over the last one; with neither, the
			// determination runs without a loaded distribution point.
			if(uip.getDistributionPoint() != null){
				dip = new DistributionPoint(uip.getDistributionPoint().getID());
				if(dip != null){
					pdDistributionPoint.loadInfo(dip);
					pdDistributionPoint.loadDepartmentInfo(dip);
					pdDepartment.load(dip.getDepartment());						
				}
			/* otherwise use the last dip */
			} else if(uip.getLastDistributionPoint() != null){
				dip = new DistributionPoint(uip.getLastDistributionPoint().getID());
				if(dip != null){
					pdDistributionPoint.loadInfo(dip);
					pdDistributionPoint.loadDepartmentInfo(dip);
					pdDepartment.load(dip.getDepartment());						
				}
			}
			// The scan procedures bean is fetched and initialized lazily once and then reused by
			// this instance.
			if (scanProcedures == null) {
				scanProcedures = Main.getBean(ScanProcedures.class);
				scanProcedures.initialize(null);
			}
			// The pool item is reloaded before determination, so its route reflects stored data.
			pdUniqueItem.load(uip);
			// Delivery determination 0 fills the route; any other value determines the inscan
			// delivery date.
			if ( getDeliveryDetermination() == 0 ) {
				scanProcedures.determineAndFillRoute(uip, false, uniqueItemInscanDate, plpc);
			} else {
				scanProcedures.determineDeliveryDateInscan(uip, uniqueItemInscanDate, plpc, true);
			}
			// This throws when the route is still null after determination, which falls into the
			// logged fallback to today.
			nextVisitDate = uip.getUniqueItemRoute().getPlannedOutDate();
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly("lastVisitDate2 not use the next del date, for reason : " + ex.getMessage());
		}
		return nextVisitDate;
	}
	
	
	/**
	 * Stores the current bundle with the new scanned bundleID and maximum quantity
	 * @param bundleID
	 * @param maxInventory
	 * @throws ServerArchipelException
	 */
	public void createBundle(String bundleID,int maxInventory) throws ServerArchipelException {
	
		// The current bundle is stored once and then cleared, so a second call without a new
		// current bundle does nothing.
		if ( currentUniqueBundle != null ) {
			// update primaryID + qty
			currentUniqueBundle.setPrimaryID(bundleID);
			currentUniqueBundle.setMaxQuantity(maxInventory);
			pdUniqueBundle.storeInfo(currentUniqueBundle);
			currentUniqueBundle = null;
		}
	}

}
