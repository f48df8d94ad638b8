/*
 * Records that a pool garment was temporarily assigned to a wearer. It first loads the item, the
 * wearer employment, the wearer and any delivery load. It then creates the temporary assignment
 * and adds flag 31 to the item's flag list. Next it stores the item with its new stay and
 * finishing method, and writes a scan record. With the GUARANTEEDMINIMUMDELIVERY module, it also
 * finds the matching delivery load detail. In that case it creates a detail scan and a delivery
 * scan, updates the item loss and load status, and returns 1, 2 or 3. Without the module it always
 * returns 1. Every helper uses the wearer's first employment, and the fields are set per call and
 * shared by the helpers.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * {@link TemporaryAssignPoolProcess} has following tasks.
 * Create WearerTempAssigned entry
 * Create a flag UniqueItemFlag to 'Temporary assigned pool garment'
 * update Unique item with
 *          * Latest scan date and stay change date
 *          * Previous stay as current stay
 *          * New stay as 'Temporary assigned'
 * Create a scan record
 */
@Service
@Scope(value="prototype")
public class TemporaryAssignPoolProcess extends GenericScanProcedures {	
	
	/**
	 * Read again on every call. It picks the delivery-load path, the issue date, where the
	 * finishing method comes from, and whether a batch number is set.
	 */
	private boolean guaranteedMinimumDelivery;
	/**
	 * Set only on the module path, then read by createDeliveryLoadDetailsScan and by the
	 * return-code choice.
	 */
	private DeliveryLoadDetail dld;
	/**
	 * Taken once, after the item is stored. The delivery scan and detail scan always use it, and
	 * the scan record uses it on the module path, so they share one time.
	 */
	private Timestamp scanTimestamp;

  public int processTemporaryAssignPoolGarments(UniqueItemScanInfo uisi, WearerEmployment we, DeliveryLoad dl) throws ServerArchipelException {
	  
	  guaranteedMinimumDelivery = AppServer.getInstance().hasModule("GUARANTEEDMINIMUMDELIVERY");
	  
	  UniqueItem ui = null;
	  
	  ui = loadUniqueItemInfo(uisi);
    pdWearerEmployment.load(we);
    Wearer wearer = we.getWearer();
    pdWearer.load(wearer);
    
    // dl may be null only when the module is off; the module path calls dl.getID() and the load's
    // delivery date.
    if ( dl != null )
      pdDeliveryLoad.loadInfo(dl);
    
	  //New wearerTempAssignment has to be created
	  createWearerTempAssignment(ui, (WearerEmployment)wearer.getWearerEmployments().get(0), dl);
	  
    //Add automatic FLAG (31 - TEMPORARILY ASSIGNED POOL GARMENT)
	  addAutomaticFlagToUniqueItem(ui, dl != null ? ABSUtil.fromLongToDate(dl.getDeliveryDate()) : null);
	  
	  //update unique item with above processing information
    updateUniqueItem(ui, wearer);
	    
    scanTimestamp = new Timestamp(System.currentTimeMillis());

    if ( guaranteedMinimumDelivery ) {
      // Requires that the first employment has a wearer inventory matching the item's product and
      // size, since its ID is read directly.
      dld = pdDeliveryLoadDetail.getDeliveryLoadDetailForWearerInventory(dl.getID(), getWearerInventoryForUniqueItem(ui, wearer).getID());
      //insert scan record
      createScanRecord(ui, wearer, dl);
      
      createDeliveryLoadDetailsScan(dl, ui, wearer);
      
      updateUniqueItemLoss(ui);
      
      updateDeliveryLoadStatus(dl);
      
      createDeliveryScan(dl, ui, wearer);
      
      // Checked in this order: a detail with a non-zero sort position gives 2 even if the load is
      // complete, a completed load gives 3, and anything else gives 1.
      if ( dld.getSortPosition() != 0 )
        return 2;
      else if ( pdDeliveryLoad.isDeliveryLoadCompleted(dl.getID()) )
        return 3; // delivery load completed
      else
        return 1;
    }
    else {
      //insert scan record
		  createScanRecord(ui, wearer, dl);
      return 1;
    }
	}
	
	/**
	 * A non-pool item loads its non-pool data first; both kinds then load the common unique item
	 * data.
	 */
	private UniqueItem loadUniqueItemInfo(UniqueItemScanInfo uisi) throws ServerArchipelException {
	  UniqueItem ui;
	  if ( uisi.isPoolItem() ) {
      ui = new UniqueItemPool(uisi.getId());
    }
    else {
      ui = new UniqueItemNonPool(uisi.getId());
      pdUniqueItemNonPool.load((UniqueItemNonPool)ui);
    }
	  pdUniqueItem.load(ui);
    
    return ui;
	}
	
	private void updateDeliveryLoadStatus(DeliveryLoad dl) throws ServerArchipelException{
	  pdDeliveryLoad.updateDeliveryLoadStatus(dl.getID());
	}
	
	private void createDeliveryScan( DeliveryLoad dl, UniqueItem ui, Wearer wearer ) throws ServerArchipelException {
    DeliveryScan ds = new DeliveryScan();
    ds.setBusinessUnit( getSession().getCurrentBusinessUnit() );
    ds.setScanTimeStamp( scanTimestamp );
    ds.setUniqueItemLink( new UniqueItemLink( ui.getID() ) );
    pdDeliveryPoint.loadInfo( dl.getDeliveryPoint() );
    ds.setCustomerLink( new CustomerLink( dl.getDeliveryPoint().getCustomer().getID() ) );
    ds.setWearerEmploymentLink( new WearerEmploymentLink( ((WearerEmployment)wearer.getWearerEmployments().get(0)).getID() ) );
    ds.setDistributionPointLink( new DistributionPointLink( ((WearerEmployment)wearer.getWearerEmployments().get(0)).getDistributionPoint().getID() ) );
    ds.setDeliveryPointLink( new DeliveryPointLink( dl.getDeliveryPoint().getID() ) );
    ds.setProductLink( new ProductLink( ui.getProduct().getID() ) );
    ds.setSizeDefinitionLink( new SizeDefinitionLink( ui.getSizeDefinition().getID() ) );
    ds.setFinishingMethod( getWearerInventoryForUniqueItem( ui, wearer ).getFinishingMethod() );
    ds.setFromStock( ui.isDeliveryFromStock() );
    // A delivery from stock records no previous stay.
    ds.setPreviousStay( ds.isFromStock() ? null : ui.getPrevStay() );
    ds.setPlantDepartment( getSession().getWorkstation().getPlantDepartment() );
    ds.setChargeWashing( true );
    ds.setOutScanNoDelivery( 0 );
    ds.setScanStation( getSession().getWorkstationCode() );
    ds.setLocker( ((WearerEmployment)wearer.getWearerEmployments().get(0)).getLocker() );
    // Removes spaces from the load code and takes its first 15 characters, so the code needs at
    // least 15 non-space characters or substring throws.
    ds.setBatchNumber( dl.getCode().replaceAll( " ", "" ).substring( 0, 15 ) );
    pdDeliveryScan.create( ds );
	  
	}
	
	private void updateUniqueItemLoss(UniqueItem ui) throws ServerArchipelException {
	  pdUniqueItemLoss.updateUniqueItemLossReturnedDate( ui.getID() );
	}
	
	private void createDeliveryLoadDetailsScan( DeliveryLoad dl, UniqueItem ui, Wearer wearer ) throws ServerArchipelException {
	  DeliveryLoadDetailScan dlds = new DeliveryLoadDetailScan();
    // Uses the dld found earlier in the same call, referenced only by its ID.
    dlds.setDeliveryLoadDetail( new DeliveryLoadDetail( dld.getID() ) );
    dlds.setUniqueItem( ui );
    dlds.setScanType( 1 );
    dlds.setScanTimestamp( ABSUtil.fromTimestampToLong( scanTimestamp ));
    pdDeliveryLoadDetailScan.create( dlds );
	}
	
	private void createWearerTempAssignment(UniqueItem ui, WearerEmployment we, DeliveryLoad dl) throws ServerArchipelException {
	  WearerTempAssignment wta = new WearerTempAssignment();
	  wta.setDistributionPoint(we.getDistributionPoint());
	  wta.setWearerEmployment(we);
	  wta.setUniqueItemLink(new UniqueItemLink(ui.getID()));
	  // With the module on, the issue time is the start of the load's delivery date, so dl must be
	  // non-null. Without it, the issue time is now.
	  wta.setIssueToWearerDate( guaranteedMinimumDelivery ? new Timestamp(ABSUtil.fromLongToDate(dl.getDeliveryDate()).getTime() ) : new Timestamp(System.currentTimeMillis()));
	  wta.setOrigin(3);//3-Temporarily from added
	  pdWearerTempAssignment.create(wta);
	}
	
	/**
	 * Nothing is saved here. The flag is marked 'I' and added to the item's list before
	 * updateUniqueItem stores the item.
	 */
	private void addAutomaticFlagToUniqueItem(UniqueItem ui, Date flagStartDate) {
	  if ( flagStartDate == null )
      flagStartDate = new Date( System.currentTimeMillis() );
    
	  Flag flag = getAutomaticFlag(31);
	  UniqueItemFlag uif = new UniqueItemFlag(flag, flagStartDate, "");
	  uif.setUniqueItemID(ui.getID());
	  uif.setDbFlag('I');
	  ui.getAllUniqueItemFlags().add(uif);
	}
	
	private void updateUniqueItem(UniqueItem ui, Wearer wearer) throws ServerArchipelException {
	  // The current stay must be copied before it is overwritten, so that the scan record can show
	  // both.
	  ui.setPrevStay(ui.getStay());
    ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 23, getSession().getLocale())));//23-Temporary assigned
    ui.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
    ui.setLastScanDate(new Timestamp(System.currentTimeMillis()));
    // Clears any planned delivery date, since the item is now with the wearer.
    ui.setPlannedDeliveryDate( null );
    long finishingMethodPLPC = -1;
    // On the module path, the finishing method comes from the matching wearer inventory after the
    // employment is reloaded. Otherwise the product list per customer supplies it, given -1 when
    // the item has no finishing method.
    if ( guaranteedMinimumDelivery )
    {
      pdWearerEmployment.load( (WearerEmployment)wearer.getWearerEmployments().get(0) );
      finishingMethodPLPC = getWearerInventoryForUniqueItem( ui, wearer ).getFinishingMethod().getID();
    }
    else
      finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(wearer.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod() != null ? ui.getFinishingMethod().getID() : -1);
    ui.setFinishingMethod( new FinishingMethod( finishingMethodPLPC ) );
    // Stores the item after its stay, dates, finishing method and new flag are all set.
    pdUniqueItem.store(ui);
	  
	}
	
	/**
	 * Runs after updateUniqueItem, so the scan carries the temporary stay and the replaced
	 * previous stay. Year, week and day come from today's date.
	 */
	private void createScanRecord( UniqueItem uniqueItem, Wearer wearer, DeliveryLoad dl ) throws ServerArchipelException {
	  WearerEmployment we = ((WearerEmployment)wearer.getWearerEmployments().get(0));
	  Scan scan = new Scan();
    scan.setBusinessUnit(new BusinessUnit(uniqueItem.getBusinessUnit().getID()));
    scan.setPrimaryID(uniqueItem.getPrimaryID());
    scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
    scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
    scan.setSecondaryID(uniqueItem.getSecondaryID());
    scan.setCustomerLink(new CustomerLink(wearer.getCustomer().getID()));
    scan.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
    scan.setDistributionPointLink(new DistributionPointLink((we.getDistributionPoint().getID())));
    scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
    scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));        
    scan.setStay(uniqueItem.getStay());
    scan.setPrevStay(uniqueItem.getPrevStay());        
    scan.setScanStation(getSession().getWorkstationCode());
    scan.setStatus(uniqueItem.getStatus());
    scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
    scan.setTransactionType(new TransactionType(71L));
    scan.setCustomerOwned(uniqueItem.isCustomerOwned());
    scan.setYear(ABSUtil.getYearNumber(new Date(System.currentTimeMillis())));
    scan.setWeek(ABSUtil.getWeekNumber(new Date(System.currentTimeMillis())));
    scan.setDayNo(ABSUtil.getABSDayOfWeek(new Date(System.currentTimeMillis())));
    scan.setDaysLate(0);
    if ( guaranteedMinimumDelivery ) {
      // Here the batch number is the first 24 non-space characters of the load code, compared with
      // 15 in the delivery scan. The scan time is also replaced by the shared scanTimestamp.
      scan.setBatchnumber( dl.getCode().replaceAll( " ", "" ).substring( 0, 24 )  );
      scan.setScanTimestamp( scanTimestamp );
    }
    pdScan.create(scan);
	}
	
	/**
	 * Returns the first inventory in the first employment whose product and size IDs equal the
	 * item's, or null if none does. The callers shown use the result directly.
	 */
	private WearerInventory getWearerInventoryForUniqueItem(UniqueItem ui, Wearer wearer) {
    for ( WearerInventory wi : ((WearerEmployment)wearer.getWearerEmployments().get(0)).getWearerInventories() )
    {
      if( ui.getProduct().getID() == wi.getProduct().getID() && wi.getSizeDefinition().getID() == ui.getSizeDefinition().getID() )
        return wi;
    }
    
    return null;
  }
}
