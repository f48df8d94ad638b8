package obvatia.bl.ors;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.ors.IPDCleanroomBatchPKBox;
import obvatia.dal.ors.IPDCleanroomBatchPKBoxQty;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDSterilizer;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.IPDUniqueORPackCart;
import obvatia.dal.ors.IPDUniqueORPackContents;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrsService extends GenericService {
	private ApplicationAccessService applicationAccessService;
	private ScanService scanService;
	private StockRoomService stockRoomService;

  private IPDUniqueItem pdUniqueItem;
  private IPDUniqueORPack pdUniqueORPack;
  private IPDScan pdScan;
  private IPDLabelPrinter pdLabelPrinter;
  private IPDPlant pdPlant;
  private IPDCountry pdCountry;
  private IPDReasonCode pdReasonCode;
  private IPDQualityGrade pdQualityGrade;
  private IPDLabelLayout pdLabelLayout;
  private IPDTreatmentType pdTreatmentType;
  private IPDCleanroomBatch pdCleanroomBatch;
  private IPDCleanroomBatchContent pdCleanroomBatchContent;
  private IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
  private IPDSterilizationRun pdSterilizationRun;
  private IPDSterilizer pdSterilizer;
  private IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;
  private IPDCart pdCart;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  private IPDCleanroomBatchPKBox pdCleanroomBatchPKBox;
  private IPDCleanroomBatchPKBoxQty pdCleanroomBatchPKBoxQty;
  private IPDPackContents pdPackContents;
  private IPDUniqueORPackCart pdUniqueORPackCart;
  private IPDUniqueORPackContents pdUniqueORPackContents;

  /**
   * Return the configurable printqueue for the TSORS plant for the given uniqueORpack, using the
   * label layout of the pack or of production.
   */
  public PrintQueue createPrintQueueForTSORS(
      UniqueORPack uniqueORPack,
      UniqueItem ui
  ) throws ServerArchipelException {

    PrintQueue pq = null;
    try {
      //check for system setting PACKLABELPRINTING (0: production, 1: Pack)
      int ssPackLabelPrinting = AppServer.getIntSettingValue("PACKLABELPRINTING");
      LabelLayout ll = null;
      if (ssPackLabelPrinting == 1) {
        ll = uniqueORPack.getLabelLayout();
      } else {
        ll = this.getSession().getCurrentBusinessUnit().getOrProductionLabelLayout();
      }
      // Loads the layout's details before its label type is read; the type remap changes only this
      // in-memory object.
      this.pdLabelLayout.loadInfo(ll);
      // Both remaps run in this order, so a type 4 layout ends as 6 and a type 6 layout ends as 9;
      // swapping the two checks would turn 4 into 9.
      if (ll.getLabelType() == 6) {
        ll.setLabelType(9); //label layouts of type 6 are printed as type 9
      }
      if (ll.getLabelType() == 4) {
        ll.setLabelType(6);
      }
      // The printer is resolved per layout and per workstation, so the same layout can print on
      // different printers at different stations.
      LabelPrinter labelPrinter = this.pdLabelPrinter.getConfiguredLabelPrinter(
          ll.getID(),
          getSession().getWorkstation().getID()
      );
      if (labelPrinter == null) {
        throw new ServerArchipelException(
            getResourceBundle().getString("msgNoLabelPrinterFound")
        ); //no printer specified for this connection scan station and this label
      }
      // The label type passed here is the remapped one, not the type stored on the layout.
      pq = applicationAccessService.createPrinterQueueRecord(
          ui,
          ll.getLabelType(),
          labelPrinter.getID(),
          ll.getID(),
          1,
          null,
          -1,
          null,
          true,
          false
      );
    } catch (Exception ex) {
      // Any failure, including the missing-printer exception thrown above, goes to the server
      // exception handler; if that handler does not rethrow, null is returned.
      ExceptionHandlerServer.handle(ex);
    }
    return pq;
  }

  /**
   * Creates a new pooled UniqueItem record for an O/R pack at the given distribution point
   */
  public UniqueItem generateUniqueItemForORS(
      long distributionPointId,
      ProductORPack productORPack,
      long sizeDefinitionId,
      long finishingMethodId,
      Date plannedDeliveryDate
  ) throws ServerArchipelException {

    // Builds the primary ID from generateIdCode with argument 6; the sequence number of this new
    // code starts at 1.
    String uiPrimaryID = this.scanService.generateIdCode(6);
    Timestamp now = new Timestamp(System.currentTimeMillis());

    // create pooled unique item of unique item type
    UniqueItem ui = new UniqueItemPool(-1);
    ui.setBusinessUnit(this.getSession().getCurrentBusinessUnit());
    ui.setPrimaryID(uiPrimaryID);
    ui.setIdCodeSequenceNumber(1);

    // Unique Item Status/Stay records
    ui.setStatus(
        new Status(
            AppServer.getInstance()
                .getStatusID(
                    "OR",
                    "10",
                    getSession().getLocale()
                )
        )
    );
    ui.setPrevStatus(null);
    ui.setStatusChangeDate(now);
    ui.setStay(
        new Stay(
            AppServer.getInstance()
                .getStayID(
                    3,
                    10,
                    getSession().getLocale()
                )
        )
    );
    ui.setPrevStay(null);
    ui.setStayChangeDate(now);
    ui.setPlannedDeliveryDate(plannedDeliveryDate);

    // scan dates
    ui.setLastInScanDate(null);
    ui.setLastOutScanDate(null);
    ui.setLastScanDate(now);

    // product, size and finishing method
    ui.setItemInfoUpdateDate(new Date(now.getTime()));
    ui.setProduct(new Product(productORPack.getID()));
    ui.setSizeDefinition(
        new SizeDefinition(sizeDefinitionId)
    );
    ui.setFinishingMethod(
        new FinishingMethod(finishingMethodId)
    );

    // pooled Unique Item
    ui.setPoolItem(3);
    ui.setWashesTotal(0);
    ui.setRepairsTotal(0);
    ui.setRewashTotal(0);
    ui.setCustomerOwned(false);
    ui.setRelatedCustomer(null); //Customer

    // related unique item type
    ((UniqueItemPool) ui).setDistributionPoint(
        new DistributionPoint(distributionPointId)
    );

    // delivery info
    ui.setDeliveryFromStock(false);
    ui.setStartRentFrom(0);
    ui.setLeaseWeeks(null);
    ui.setReplacementPrice(0.0);
    ui.setResidualValueAmount(0.0);
    ui.setResidualValue(0.0);

    // substitute info
    ui.setSubstituteProduct(null);
    ui.setSubstituteSizeDefinition(null);

    // expiration date
    if (productORPack.getSterile() == 0) {
      ui.setExpirationDate(
          ABSUtil.getABSMaxDate()
      );
    } else {
      ui.setExpirationDate(
          productORPack.getExpirationCode() != null
              ? productORPack.getExpirationCode().getExpirationDate(
              new Date(now.getTime())
          )
              : null
      );
    }

    // fixed economic data Unique Item info
    UniqueItemFixedInfo uif = new UniqueItemFixedInfo(ui.getID());
    uif.setPurchaseDate(new Date(now.getTime()));
    uif.setNumberOfIssues(0);
    uif.setEndDateFullRent(new Date(now.getTime()));
    uif.setDaysInCircPrevIssue(0);
    uif.setDaysInStockPrevious(0);
    uif.setPurchasePrice(0);
    // The pack's own supplier is the default; it is replaced only when the ADVANCEDPURCHASING
    // module is active.
    Supplier defaultSupplier = productORPack.getSupplier();
    //if we use Advanced Purchasing then we look for the default supplier depending on the parameters
    if (this.hasAdvancedPurchasing()) {
      defaultSupplier =
          this.stockRoomService.getProductDefaultSupplierForAdvancePurchasing(
              getSession().getCurrentBusinessUnit().getID()
          );
    }
    uif.setSupplier(defaultSupplier);

    // A fresh Plant is built from the ID and loaded so that its country and that country's default
    // currency are available.
    Plant plant = new Plant(getSession().getCurrentBusinessUnit().getPlant().getID());
    this.pdPlant.loadInfo(plant);
    Country plantCountry = plant.getCountry();
    this.pdCountry.loadInfo(plantCountry);
    Currency plantCurrency = plantCountry.getDefaultCurrency();
    uif.setCurrency(plantCurrency);
    uif.setReasonCode(
        this.pdReasonCode.getFirstReasonCodeForORS()
    );
    uif.setSystemUserID(
        getSession().getSysUserProfile().getID()
    );
    uif.setTimestamp(now);
    uif.setTemporaryID(false);
    uif.setQualityGrade(
        this.pdQualityGrade.getQualityGradeForHighPriority(true, false)
    );

    // The fixed info is attached before create so that both records are stored in one call.
    ui.setUniqueItemFixedInfo(uif);
    // Unique Item created ( & UniqueItemFixedInfo)
    ui.setID(
        this.pdUniqueItem.create(ui)
    );

    return ui;
  }

  /**
   * Creates UniqueORPack record for a distribution point related to the given packingnote line
   */
  public UniqueORPack generateUniqueORPackForORS(ProductORPack productORPack, UniqueItem ui,
      Employee employee, DeliveryPoint deliveryPoint, long assemblePackingNoteLineId)
      throws ServerArchipelException {

    // The pack record takes the unique item's ID, so the item has to be created before this method
    // is called.
    UniqueORPack uiop = new UniqueORPack(ui.getID());
    uiop.setTreatmentType(productORPack.getTreatmentType());

    // Same sterile rule as generateUniqueItemForORS, but using the stock expiration date of the
    // code.
    if (productORPack.getSterile() == 0) {
      uiop.setStockExpirationDate(
          ABSUtil.getABSMaxDate()
      );
    } else {
      uiop.setStockExpirationDate(
          productORPack.getExpirationCode() != null
              ? productORPack.getExpirationCode().getStockExpirationDate(
              new Date(System.currentTimeMillis())
          )
              : null
      );
    }

    //creation
    uiop.setCreationEmployee(employee);
    uiop.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
    uiop.setLabelLayout(productORPack.getAssemlyLabelLayout());
    //assembly
    uiop.setAssembleEmployee(null);
    // The assembly timestamp is set at creation, while the assembling employee and end time stay
    // empty.
    uiop.setAssembleTimestamp(new Timestamp(System.currentTimeMillis()));
    uiop.setAssembleEndTimestamp(null);
    uiop.setAssembleSeconds(0);
    //loading
    uiop.setLoadEmployee(null);
    uiop.setLoadTimestamp(null);
    //delivery
    uiop.setDeliveryEmployee(null);
    uiop.setDeliveryTimestamp(null);
    //cancel
    uiop.setCancelEmployee(null);
    uiop.setCancelTimestamp(null);
    //recall
    uiop.setRecallEmployee(null);
    uiop.setRecallTimestamp(null);
    uiop.setReasoneCode(null);
    //delivery point of the pack
    uiop.setDeliveryPoint(deliveryPoint);
    uiop.setAssemblePackingNoteLine(new PackingNoteLine(assemblePackingNoteLineId));
    //store OR pack
    uiop.setID(this.pdUniqueORPack.create(uiop));
    return uiop;
  }

  /**
   * Creates scan record for ORS out scan distribution point
   */
  public void generateScanRecordForORS(UniqueItem ui, UniqueORPack uiop)
      throws ServerArchipelException {

    Date sysDate = new Date(System.currentTimeMillis());

    Scan scan = new Scan();
    scan.setBusinessUnit(getSession().getCurrentBusinessUnit());
    scan.setPrimaryID(ui.getPrimaryID());
    scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
    scan.setCustomerLink(null);
    scan.setWearerEmploymentLink(null);
    scan.setDistributionPointLink(null);
    scan.setProductLink(new ProductLink(ui.getProduct().getID()));
    scan.setSizeDefinitionLink(new SizeDefinitionLink(ui.getSizeDefinition().getID()));
    scan.setStay(ui.getStay());
    scan.setStatus(ui.getStatus());
    scan.setScanStation(getSession().getWorkstationCode());
    scan.setIssueDate(null);
    scan.setRoute(null);
    scan.setReasonCode(null);
    scan.setCustomerOwned(false);
    // Year, week and day number are all derived from the same date, so they stay consistent.
    scan.setYear(ABSUtil.getYearNumber(sysDate));
    scan.setWeek(ABSUtil.getWeekNumber(sysDate));
    scan.setDayNo(ABSUtil.getABSDayOfWeek(sysDate));
    scan.setQualityGrade(null);
    scan.setPrevStay(null);
    // Transaction type 600 marks this out scan; all customer, wearer and distribution point links
    // are left empty.
    scan.setTransactionType(new TransactionType(600L));
    scan.setDaysLate(0);
    scan.setUniqueItemLink(new UniqueItemLink(ui.getID()));
    scan.setSecondaryID(null);
    scan.setBatchnumber(null);
    scan.setScanDateOffset(0);
    scan.setWashingProcess(null);
    scan.setTreatmentType(uiop.getTreatmentType());

    //store scan
    this.pdScan.create(scan);
  }

  /**
   * Get the treatment type as clause from the array element if a correct treatment type code could
   * be determined from the array elements.
   *
   * @param treatmentTypeCodes the codeLines list
   * @return the treatment type as clause if there is one
   */
  public String getTreatmentTypeForCode(String[] treatmentTypeCodes)
      throws ServerArchipelException {
    try {
      //use the last suffix which turns out to be valid treatment type
      for (int j = treatmentTypeCodes.length - 2; j > 0; j--) {
        try {
          // Only the first whitespace-separated token of the element is looked up; a blank element
          // splits to an empty token, which is still passed to the lookup.
          String codeToFind = treatmentTypeCodes[j].split("\\s+")[0].trim();
          // Tokens longer than 12 characters are skipped without a lookup.
          if (codeToFind == null || codeToFind.length() > 12) {
            continue; //not valid string to try to find element on
          }
          long treatmentTypeID = pdTreatmentType.getTreatmentTypeForCode(codeToFind);
          // The first match found while walking backwards wins, so the rightmost valid code is
          // returned rather than the leftmost.
          if (treatmentTypeID > 0) {
            // The untrimmed token is returned, not codeToFind.
            return treatmentTypeCodes[j].split("\\s+")[0];  //suffix is valid treatment type -> save it to return
          }
        } catch (Exception e) {
          //not an OK value for the treatmenttype clause
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    return null;
  }

  /**
   * Any failure while checking the module is logged and treated as "no advanced purchasing".
   */
  private boolean hasAdvancedPurchasing() {
    boolean hasADVANCEDPURCHASING = false;
    try {
      hasADVANCEDPURCHASING = AppServer.getInstance()
          .hasModule(
              getSession().getCurrentBusinessUnit().getPlant().getCode(),
              "ADVANCEDPURCHASING"
          );
    } catch (Exception ex) {
      hasADVANCEDPURCHASING = false;
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
    }

    return hasADVANCEDPURCHASING;
  }

//----------------------------------------------
// ORS Cleanroom batch methods
//----------------------------------------------

  /**
   * Moves the given cleanroom batches to the status following the current one.
   */
  public void updateCleanroomBatchToNextStatus(List<Long> cleanroomBatchIDList, int currentStatus,
      int cleanroomBatchCompletionSystemSetting) {
    // With setting 0 every step of the batch flow is walked one status at a time; any other value
    // jumps from status 1 straight to out of cleanroom.
    if (cleanroomBatchCompletionSystemSetting == 0) {
      // Status values not listed here, e.g. 0, 2, 3 or 7, leave the batches unchanged without any
      // message.
      switch (currentStatus) {
        case 1:
          try {
            this.pdCleanroomBatch.updateCleanroomBatchStatusToWashed(cleanroomBatchIDList);
          } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
          }
          break;
        case 4:
          try {
            this.pdCleanroomBatch.updateCleanroomBatchStatusToDried(cleanroomBatchIDList);
          } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
          }
          break;
        case 5:
          try {
            this.pdCleanroomBatch.updateCleanroomBatchStatusToFolded(cleanroomBatchIDList);
          } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
          }
          break;
        case 6:
          try {
            this.pdCleanroomBatch.updateCleanroomBatchStatusToOutOfCleanroom(cleanroomBatchIDList);
          } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
          }
          break;
        case 8:
          try {
            this.pdCleanroomBatch.updateCleanroomBatchStatusToCompleted(cleanroomBatchIDList);
          } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
          }
          break;
      }
    } else {
      if (currentStatus == 1) {
        try {
          this.pdCleanroomBatch.updateCleanroomBatchStatusToOutOfCleanroom(cleanroomBatchIDList);
        } catch (ServerArchipelException e) {
          ExceptionHandler.handleWithLogOnly(e, "");
        }
      }
    }
  }

  /**
   * Deletes one or more cleanroombatchcontent rows and deletes the cleanroombatchcustomer table
   * record if there are no other related cleanroombatchcontent rows for it.
   */

  public void deleteCleanroomBatchContent(List<DTOCleanroomBatchDetails> dtoCleanroomBatchDetails)
      throws ServerArchipelException {
    //we use only the first cleanroombatchcontent row to get the cleanroombatchcustomer ID (they have the same ID in the list)
    long cleanroomBatchCustomerId = this.pdCleanroomBatchCustomer.getCleanroomBatchCustomerIdForCBContent(
        dtoCleanroomBatchDetails.get(0).getID()
    );
    for (DTOCleanroomBatchDetails cb : dtoCleanroomBatchDetails) {
      // Each removed content row gets an in scan with transaction type 0 for its item.
      this.pdCleanroomBatchContent.remove(cb.getID());
      //create an in scan for the removed item
      UniqueItem ui = this.pdUniqueItem.getUniqueItemByIDCode(
          getSession().getCurrentBusinessUnit().getID(),
          cb.getIdCode()
      );
      this.pdUniqueItem.load(ui);
      this.createScanRecord(ui, 0L);
    }
    // Runs only after all rows are removed, otherwise the content check would still find the rows
    // being deleted.
    this.deleteIfNotLinkedToCleanroomBatchContent(cleanroomBatchCustomerId);
  }

  public void deleteIfNotLinkedToCleanroomBatchContent(long cleanroomBatchCustomerId)
      throws ServerArchipelException {
    deleteCleanroomBatchCustomerRecordIfNoContentLinked(cleanroomBatchCustomerId);
  }

  /**
   * Create a scan record for a linked item to a cleanroombatchcontent row that is removed
   */
  public void createScanRecord(UniqueItem ui, long transactionTypeID)
      throws ServerArchipelException {
    //create the scan record for the item
    Scan scan = ui.makeScan(getSession().toUserSession(), transactionTypeID);
    //now store the record
    scan.setScanTimestamp(
        new Timestamp(
            System.currentTimeMillis() + 1000
        )
    );
    this.pdScan.create(scan);
  }

  /*
   * Moves the given cleanroom batches back to the status preceding the current one.
   */
  public void updateCleanroomBatchToPreviousStatus(List<Long> cleanroomBatchIDList, int currentStatus,
      int cleanroomBatchCompletionSystemSetting) {
    // Only statuses 1, 5 and 6 can step back; status 4 and others are ignored.
    if (cleanroomBatchCompletionSystemSetting == 0) {
      switch (currentStatus) {
        case 1:
          try {
            this.pdCleanroomBatch.updateCleanroomBatchStatusBackToOpen(cleanroomBatchIDList);
          } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
          }
          break;
        case 5:
          try {
            this.pdCleanroomBatch.updateCleanroomBatchStatusBackToWashed(cleanroomBatchIDList);
          } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
          }
          break;
        case 6:
          try {
            this.pdCleanroomBatch.updateCleanroomBatchStatusBackToDried(cleanroomBatchIDList);
          } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
          }
          break;
      }
    } else {
      // With a non-zero setting, status 1 goes back to open, mirroring the direct jump forward.
      if (currentStatus == 1) {
        try {
          this.pdCleanroomBatch.updateCleanroomBatchStatusBackToOpen(cleanroomBatchIDList);
        } catch (ServerArchipelException e) {
          ExceptionHandler.handleWithLogOnly(e, "");
        }
      }
    }
  }

  /**
   * Store the technical sterilzation run data on the CRB record and update the related rows to the
   * sterilization run (special treated records of cleanroombatch[content,countcontent]).
   */
  public void createSterilizationRunAndUpdateCleanRoomBatch(
      SterilizationRun sterilizationRun,
      DTOCleanroomBatchDetails cleanroomBatchDetailsDto,
      long cleanroomBatchId
  ) throws ServerArchipelException {
    //insert the new sterilization run and SRPERCB data
    this.createSterilizationRunForCleanRoomBatch(sterilizationRun, cleanroomBatchId);
    //update the corresponding scanning/countcontent table rows for the given sterilization run
    this.addSterilizationRunForCleanRoomBatchProduct(
        sterilizationRun.getID(),
        cleanroomBatchDetailsDto,
        cleanroomBatchId
    ); //scanningtable set updated wherever the current content line's product-size-finishing is a match
  }

  /**
   * Without linking to any cleanroombatch content row the sterilization run data will be created
   * referring to the given cleanroombatch
   */
  public void createSterilizationRunForCleanRoomBatch(
      SterilizationRun sterilizationRun,
      long cleanroomBatchId
  ) throws ServerArchipelException {
    // An ID of zero or below means the run is new and still has to be stored; an existing run is
    // reused.
    if (sterilizationRun.getID() <= 0) {
      this.pdSterilizationRun.create(sterilizationRun);
    }
    //we increase the chargenumber counter of that sterilizer
    this.pdSterilizer.loadInfo(sterilizationRun.getSterilizer());
    sterilizationRun.getSterilizer().setChargeNumberCounter(
        sterilizationRun.getSterilizer().getChargeNumberCounter() + 1
    );
    //store the new chargenumbercounter value
    this.pdSterilizer.updateColumn(
        "STERILIZER",
        "STERILIZER_ID",
        sterilizationRun.getSterilizer().getID(),
        "CHARGENUMBERCOUNTER",
        sterilizationRun.getSterilizer().getChargeNumberCounter(),
        1
    );
    //store SRPERCRB row
    SterilizationRunPerCRB srcb = new SterilizationRunPerCRB(sterilizationRun.getID());
    srcb.setCleanroomBatch(new CleanroomBatch(cleanroomBatchId));
    this.genericCreate(srcb);
  }

  /**
   * Updates every cleanroombatchcountcontent/content record where the product-size-finishing is the
   * same as the one for which we set the sterilization possibility with the given sterilizationRun
   */
  public void addSterilizationRunForCleanRoomBatchProduct(
      long sterilizationRunID,
      DTOCleanroomBatchDetails cleanroomBatchDetailsDto,
      long cleanroomBatchId
  ) throws ServerArchipelException {
    //update every record with same product, size, finishing with the given sterilization run
    this.pdCleanroomBatchContent.updateSterilizationRunForCleanroomBatchContent(
        sterilizationRunID,
        cleanroomBatchId,
        cleanroomBatchDetailsDto
    );
    this.pdCleanroomBatchCountContent.updateSterilizationRunForCleanroomBatchCountContent(
        sterilizationRunID,
        cleanroomBatchId,
        cleanroomBatchDetailsDto
    );
  }

  /**
   * Without associating  the sterilization run data will be created referring to the given
   * cleanroombatch
   */
  public void addSterilizationRunForCleanRoomBatch(
      long sterilizationRunID,
      DTOCleanroomBatchDetails cleanroomBatchDetailsDto,
      long cleanroomBatchId
  ) throws ServerArchipelException {
    // check if exists a sterilization run record which refers to the given sterilization run ans the current batch ID
    // in case there is not such a record in this table, we create one
    // we also update the cleanroombatchcountcontent and cleanroombatchcontent records with the sterilization run ID
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("STERILIZATIONRUN_ID", 1, sterilizationRunID, 9);
    sc.addCondition("CLEANROOMBATCH_ID", 1, cleanroomBatchId, 9);
    List<SterilizationRunPerCRB> srcbList = this.genericGetAll(
        sc, SterilizationRunPerCRB.class
    );
    // The link row is created only when none exists yet, so repeated calls do not add duplicate
    // rows.
    if (srcbList == null || srcbList.isEmpty()) {
      //make the table store the relation in the table: sterilizationrunpercrb
      SterilizationRunPerCRB srcb = new SterilizationRunPerCRB(sterilizationRunID);
      srcb.setCleanroomBatch(new CleanroomBatch(cleanroomBatchId));
      this.genericCreate(srcb);
    }
    // then we update records in content and countcontent table
    this.addSterilizationRunForCleanRoomBatchProduct(
        sterilizationRunID, cleanroomBatchDetailsDto, cleanroomBatchId
    );
  }

  /**
   * returns the system setting value as a 1 character string COUNTWASHESAT: Possible values C ->
   * Cleanroom batch completion I -> Item out scanning for cleanrooms
   */
  public char getCountWashesAt() throws ServerArchipelException {
    try {
      char countWashesAtSystemSetting = AppServer.getInstance()
          .getStringSettingValue(
              this.getSession().getCurrentBusinessUnit().getPlant(),
              "COUNTWASHESAT"
          ).charAt(0);
      return countWashesAtSystemSetting;
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return ' ';
  }

  /**
   * Rejects the given cleanroombatch, removes the effects of its count content rows and creates in
   * scans for its items not yet scanned out.
   */
  public void rejectAndUpdateCleanroomBatch(CleanroomBatch cleanroomBatch, long cartID)
      throws ServerArchipelException {
    boolean decreaseUniqueItemWashes = false;
    //Check the system setting: COUNTWASHESAT
    char countWashesAtSystemSetting = this.getCountWashesAt();
    /*
     * In case the batch is open and the system setting is set to I decrease the UI's washes count by one,
     * decrease nonpool-uiop's washes too
     */
    if (cleanroomBatch.getBatchStatus() == 0
        && countWashesAtSystemSetting == 'I') {
      decreaseUniqueItemWashes = true;
    }
    //Mark the cleanroom batch as rejected
    this.pdCleanroomBatch.updateRejectedCleanroomBatch(cleanroomBatch);
    //Check whether the cleanroomBatch has internal cart
    if (cleanroomBatch.getInternalCart() != null) {
      this.pdCleanroomBatch.clearInternalCartForCleanroomBatch(cleanroomBatch);
    }
    //If there is a cartNumber defined disconnect this cart from the cleanroom batch as well.
    if (cartID > 0) {
      // -1 is passed as the second argument when the cart is disconnected.
      this.pdCart.disconnectCartFromCleanroombatch(cartID, -1);
    }
    //now we can delete the countcontent rows
    List<CleanroomBatchCountContent> cleanroomBatchCounts = this.pdCleanroomBatchCountContent.getCleanroomBatchCountsForSoilCount(
        cleanroomBatch.getID()
    );
    if (cleanroomBatchCounts != null && !cleanroomBatchCounts.isEmpty()) {
      // false keeps the count rows; only their soil count and delivery variation effects are
      // undone.
      this.deleteCleanroomBatchCountContent(cleanroomBatchCounts, false);
    }
    //Update related unique items' washes count (pooled)
    this.pdUniqueItem.updateUniqueItemsForCleanroomBatch(
        cleanroomBatch.getID(), decreaseUniqueItemWashes
    );
    //Update related unique items' washes count (non-pooled)
    if (decreaseUniqueItemWashes) {
      this.pdUniqueItem.updateUniqueItemNonPoolForCleanroomBatch(cleanroomBatch.getID());
    }
    //Create an In scan for all the items belonging to the cleanroom batch and not yet scanned out.
    List<String> uniqueItemPrimaryIdList = this.pdCleanroomBatchContent.getUniqueItemsForCleanroomBatch(
        cleanroomBatch.getID()
    );
    // Each item still in the batch gets an in scan of transaction type 634.
    for (String primaryID : uniqueItemPrimaryIdList) {
      UniqueItem ui = this.pdUniqueItem.getUniqueItemByIDCode(
          getSession().getCurrentBusinessUnit().getID(), primaryID
      );
      this.pdUniqueItem.load(ui);
      this.createScanRecord(ui, 634L);
    }
  }

  public void addSterilizationForAutocomplete(SterilizationRun sterilizationRun,
      List<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired,
      long cleanroomBatchId) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("STERILIZATIONRUN_ID", 1, sterilizationRun.getID(), 9);
    sc.addCondition("CLEANROOMBATCH_ID", 1, cleanroomBatchId, 9);
    List<SterilizationRunPerCRB> srcbList
        = this.genericGetAll(sc, SterilizationRunPerCRB.class);
    // Unlike addSterilizationRunForCleanRoomBatch, a missing link here goes through
    // createSterilizationRunForCleanRoomBatch, which also increments the sterilizer's charge
    // number.
    if (srcbList == null || srcbList.isEmpty()) {
      //make the table store the relation in the table: sterilizationrunpercrb
      this.createSterilizationRunForCleanRoomBatch(sterilizationRun, cleanroomBatchId);
    }
    // Each product line is applied to count content first and then to content, in the opposite
    // order to addSterilizationRunForCleanRoomBatchProduct.
    for (DTOCleanroomBatchDetails cleanroomBatchDetailsDto
        : productsForAutocompleteWithSterilizationRequired) {
      this.pdCleanroomBatchCountContent.updateSterilizationRunForCleanroomBatchCountContent(
          sterilizationRun.getID(), cleanroomBatchId, cleanroomBatchDetailsDto
      );
      this.pdCleanroomBatchContent.updateSterilizationRunForCleanroomBatchContent(
          sterilizationRun.getID(), cleanroomBatchId, cleanroomBatchDetailsDto
      );
    }
  }

  public void updateUniqueItemsNotScannedOutStatusForAutocomplete(List<String> uniqueItemPrimaryIdList)
      throws ServerArchipelException {
    for (String primaryID : uniqueItemPrimaryIdList) {
      UniqueItem ui = this.pdUniqueItem.getUniqueItemByIDCode(
          getSession().getCurrentBusinessUnit().getID(),
          primaryID
      );
      this.pdUniqueItem.load(ui);
      this.createScanRecord(ui, 634L);
    }
  }

  /**
   * Closes the cleanroom batch with the given status; repair batches are completed as well.
   */
  public void closeCleanroomBatch(CleanroomBatch batch, int status)
      throws ServerArchipelException {
    boolean decreaseUniqueItemWashes = false;
    boolean wasOpen = batch.getBatchStatus() == 0;
    /*
     * Update cleanroombatch Status to the given one and the closing date to the current time
     */
    batch.setBatchStatus(status);
    this.pdCleanroomBatch.changeCleanroomBatchStatus(batch);
    this.pdCleanroomBatch.setClosingDate(batch);
    /*
     * Special handling for repair batches: After closing such batches then the cleanroombatch is considered as
     * completed
     */
    if (batch.isRepairBatch()) {
      this.pdCleanroomBatch.setCompletionDate(batch);
      /*
       * Check the system settings:
       *  COUNTWASHESAT: if I then we have to handle quantities
       */
      char countWashesAtSystemSetting = this.getCountWashesAt();
      /*
       * In case the batch is open and the system setting is set to I decrease the UI's washes count by one,
       * decrease nonpool-uiop's washes too
       */
      if (wasOpen
          && countWashesAtSystemSetting == 'I') {
        decreaseUniqueItemWashes = true;
      }
      //Then we delete the countcontent rows
      List<CleanroomBatchCountContent> cleanroomBatchCounts = this.pdCleanroomBatchCountContent.getCleanroomBatchCountsForSoilCount(
          batch.getID()
      );
      if (cleanroomBatchCounts != null && !cleanroomBatchCounts.isEmpty()) {
        this.deleteCleanroomBatchCountContent(cleanroomBatchCounts, false);
      }
      //Update related unique items' washes count (pooled)
      this.pdUniqueItem.updateUniqueItemsForCleanroomBatch(batch.getID(), decreaseUniqueItemWashes);
      //Update related unique items' washes count (non-pooled)
      if (decreaseUniqueItemWashes) {
        this.pdUniqueItem.updateUniqueItemNonPoolForCleanroomBatch(batch.getID());
      }
    }
  }

  /**
   * Edits a countcontent record and updates its corresponding soilcountline field in DB as well as
   * some DV fields. CLEANROOMBATCHCOUNTCONTENT_ID, QUANTITY, CUSTOMERCONTAINER, SOILCOUNTLINE.
   */
  public void modifyCleanroomBatchCountContent(CleanroomBatchCountContent cbcc)
      throws ServerArchipelException {
    //Update table values which is changed
    this.pdCleanroomBatchCountContent.updateColumn(
        "CLEANROOMBATCHCOUNTCONTENT",
        "CLEANROOMBATCHCOUNTCONTENT_ID",
        cbcc.getID(),
        "QUANTITY",
        cbcc.getQuantity(),
        1
    );
    // Only quantity and customer container are written directly; soil count line and delivery
    // variations are then recalculated from cbcc.
    this.pdCleanroomBatchCountContent.updateColumn(
        "CLEANROOMBATCHCOUNTCONTENT",
        "CLEANROOMBATCHCOUNTCONTENT_ID",
        cbcc.getID(),
        "CUSTOMERCONTAINER",
        cbcc.getCustomerContainer(),
        1
    );

    //Update Soilcountline fields
    this.pdCleanroomBatchCountContent.updateSoilCountLine(cbcc);
    //Update delivery Variations..
    this.pdCleanroomBatchCountContent.updateDeliveryVariations(cbcc);
  }

  /**
   * This method deletes countcontent rows.
   *
   * @param cleanroomBatchCountContents list of countcontent rows
   * @param deleteCleanroomBatchCountRecords flag which defines whether to remove count content rows
   */
  public void deleteCleanroomBatchCountContent(
      List<CleanroomBatchCountContent> cleanroomBatchCountContents,
      boolean deleteCleanroomBatchCountRecords
  ) throws ServerArchipelException {
    // An empty list returns before get(0) is called, unlike deleteCleanroomBatchContent.
    if (cleanroomBatchCountContents.isEmpty()) {
      return;
    }

    //only need to get the cleanroombatchcustomer id only for one member of the list as every list member refers to the same customer
    long cleanroomBatchCustomerId = this.pdCleanroomBatchCustomer.getCleanroomBatchCustomerIdForCBCountContent(
        cleanroomBatchCountContents.get(0).getID()
    );

    //Iterate on every record, update the soilcountline table and delivery variations and optionally delete the record from the cleanroombatchcountcontent table
    for (CleanroomBatchCountContent cbcc : cleanroomBatchCountContents) {
      // The soil count line and delivery variations are corrected even when the row itself is
      // kept.
      this.pdCleanroomBatchCountContent.deleteCleanroomBatchCountContentUpdateSoilCountLine(cbcc);
      this.pdCleanroomBatchCountContent.deleteCleanroomBatchCountContentUpdateDV(cbcc);
      if (deleteCleanroomBatchCountRecords) {
        this.pdCleanroomBatchCountContent.remove(cbcc.getID());
      }
    }

    // The customer record can only become unlinked if rows were actually removed.
    if (deleteCleanroomBatchCountRecords && cleanroomBatchCustomerId > 0) {
      this.deleteCleanroomBatchCustomerRecordIfNoContentLinked(cleanroomBatchCustomerId);
    }
  }

  /**
   * Checks whether there are any countcontent or content rows belongs to the cleanroombatchcustomer
   * rows and if not it removes the given cleanroombatchcustomer record from its table.
   */
  public void deleteCleanroomBatchCustomerRecordIfNoContentLinked(long cleanroomBatchCustomerId)
      throws ServerArchipelException {
    boolean existRowsInContent = this.pdCleanroomBatchCustomer.existCleanRoomBatchContentLinkedToCleanroombatchCustomer(
        cleanroomBatchCustomerId
    );
    boolean existRowsInCountContent = this.pdCleanroomBatchCustomer.existCleanRoomBatchCountContentLinkedToCleanroombatchCustomer(
        cleanroomBatchCustomerId
    );
    // The customer record is removed only when neither content nor count content still refers to
    // it.
    if (!existRowsInCountContent && !existRowsInContent) {
      this.pdCleanroomBatchCustomer.remove(cleanroomBatchCustomerId);
    }
  }

  /**
   * Gets a customer container name for a given uisi from the content of the given cleanroombatch;
   * if not found, it tries the other lookup of the given batch; if still not found, the method
   * tries to find the value in content rows of other batches.
   *
   * @param uisi in the first step the primary identifier of this info container is used to get the
   * unique item id
   * @param cbId id of the cleanroombatch
   * @param customerNumber the customer's number
   * @return the string value.
   */
  public String getCustomerContainerForOutscan(UniqueItemScanInfo uisi, long cbId,
      long customerNumber) throws ServerArchipelException {
    String result = this.pdCleanroomBatch.getCustomerContainerForOutscanFromContent(
        uisi, cbId, customerNumber
    );
    //check whether the result is empty or not
    if (result.isEmpty()) {
      result = this.pdCleanroomBatch.getCustomerContainerForOutscan(uisi, cbId, customerNumber);
    }

    //if the customer container is still empty search for the same in cleanroombatchcontent table rows from the past
    if (result.isEmpty()) {
      result = this.pdCleanroomBatch.getCustomerContainerForOutscanFromContentFromOtherBatch(uisi);
    }
    return result;
  }

  /**
   * Get the stored value of the sterilization values for an existing cleanroombatch,either from the
   * DB (and if product related from the product related records; considering the
   * cleanroombatch_id-item-product-size in the product dimension)
   */
  public SterilizationRun findSterilizationRunForCleanroomBatchOrItem(
      long cleanroomBatchID,
      DTOCleanroomBatchDetails cleanroomBatchDetailsDto,
      boolean redisplaySterilizationForCurrentProduct
  ) throws ServerArchipelException {
    if (!redisplaySterilizationForCurrentProduct) {
      //get batch related sterilizationrun
      return this.pdSterilizationRun.findSterilizationRunForCleanroomBatch(cleanroomBatchID);
    } else { //by product related sterilization record
      // Counted quantity takes priority over scanned quantity; with neither, null is returned.
      if (cleanroomBatchDetailsDto.getCountIn() > 0) { //the given item has been counted and either batch or item related sterilization has been set
        return this.pdCleanroomBatchCountContent.getSterilizationRunForCleanroomBatchCountContent(
            cleanroomBatchID, cleanroomBatchDetailsDto
        );
      } else if (cleanroomBatchDetailsDto.getScanIn() > 0) { //the given item has been out scanned and either batch or item related sterilization has been set
        return this.pdCleanroomBatchContent.getSterilizationRunForCleanroomBatchContent(
            cleanroomBatchID, cleanroomBatchDetailsDto
        );
      }
    }
    return null;
  }

  /**
   * Returns a list of content lines for a given cleanroombatch. The main table used to generate the
   * list is cleanroombatchcontent.
   */
  public List<DTOCleanroomBatchContent> getCleanroomBatchContent(long cleanroomBatchID)
      throws ServerArchipelException {
    List<DTOCleanroomBatchContent> result = Collections.emptyList();
    List<DTOCleanroomBatchContent> list = new ArrayList<>();
    result = this.pdCleanroomBatch.getCleanroomBatchContent(cleanroomBatchID);
    //check the list for similiar rows
    for (DTOCleanroomBatchContent crb : result) {
      DTOCleanroomBatchContent crbTemp = isCleanroomBatchContentLineInList(list, crb);
      if (crbTemp == null) {
        list.add(crb);
      } else {
        // Merged rows keep the newest DTO with the summed quantity; e.g. rows of 3 and 2 give one
        // row of 5 in place of the first.
        int quantity = crbTemp.getQuantity() + crb.getQuantity();
        crb.setQuantity(quantity);
        // The matched row is removed and the new one appended, so merged rows move to the end of
        // the list.
        list.remove(crbTemp);
        list.add(crb);
      }
    }
    return list;
  }

  /**
   * Checks whether there are a similiar line in the given list for the current DTO line; if so
   * returns that line, otherwise null.
   *
   * @param list list of DTOs
   * @param crb current DTO
   * @return null, or an existing DTO
   */
  private DTOCleanroomBatchContent isCleanroomBatchContentLineInList(
      List<DTOCleanroomBatchContent> list, DTOCleanroomBatchContent crb) {
    for (DTOCleanroomBatchContent crb2 : list) {
      if (crb.getCustomerID() == crb2.getCustomerID()
          && crb.getDeliveryDate().equals(crb2.getDeliveryDate())
          && crb.getRouteNumber() == crb2.getRouteNumber()
          && crb.getProductCode().equals(crb2.getProductCode())
          && crb.getSizeCode().equals(crb2.getSizeCode())
          && crb.getFinishingMethodCode().equals(crb2.getFinishingMethodCode())
          && crb.getConsPointID() == crb2.getConsPointID()
          && ((crb.getCustomerContainer() != null
          && crb.getCustomerContainer().equals(crb2.getCustomerContainer())) || (crb.getCustomerContainer()
          == null))) {
        return crb2;
      }
    }
    return null;
  }

  public List<DTOCleanroomBatch> getCollectionForCleanroomBatchControl(SelectionCriteria sc)
      throws ServerArchipelException {
    List<DTOCleanroomBatch> list = this.pdCleanroomBatch.getCollectionForCleanroomBatchControl(sc);

    for (DTOCleanroomBatch cleanroomBatchDTO : list) {
      if (cleanroomBatchDTO.getInternalBatchCardID() > 0) {
        Cart cart = new Cart(cleanroomBatchDTO.getInternalBatchCardID());
        this.pdCart.load(cart);
        //if the cart related batch is matching with the dto current values
        if (cart.getCleanroomBatch() != null && cart.getCleanroomBatch().getID()
            == cleanroomBatchDTO.getID()) {
          cleanroomBatchDTO.setBatchCart(String.valueOf(cart.getCartNumber()));
        } else {  //cart is not linked to this CRB
          cleanroomBatchDTO.setBatchCart("");
        }
      } else { //no cartid is stored on CRB's  internalCart field
        cleanroomBatchDTO.setBatchCart("");
      }
    }
    return list;
  }

  /**
   * This method validates the out scanned item in cleanroom batch
   */
  public List<CleanroomBatch.ItemValidation> validateOutscannedItemInCleanroomBatch(
      UniqueItemScanInfo uisi,
      CleanroomBatch cleanroomBatch,
      boolean fromOutscanPool,
      long selectedCustomerID,
      long selectedDistributionPointID,
      boolean fromFlagScanPool,
      int ssUnexpAllowanceCRBOutScan
  ) throws SQLException, ServerArchipelException {
    //Arraylist which contains Status after different validations on the data
    List<CleanroomBatch.ItemValidation> finalResultList = new ArrayList<>();

    long isScannedInDiffBatch = this.pdCleanroomBatch.isItemOutscanedInOtherBatch(
        uisi.getId(), cleanroomBatch.getID()
    );
    //receive the item outscanned another cleanroom batch
    if (isScannedInDiffBatch > -1) { //outscanned item belongs to an other id than the opened one
      finalResultList.add(CleanroomBatch.ItemValidation.DIFFERENT_BATCH);
    }
    /*
     * Perform validation check about the expectation of OUT scan.
     */
    Boolean scannedInBatch = this.pdCleanroomBatch.validateScanInGarmentInCleanroomBatchScanned(
        uisi, cleanroomBatch
    ); //The already scanned out items
    // The counted or count-content checks are a fallback only when the item has not been out
    // scanned in this batch already.
    if (!scannedInBatch) { //only in case the garment has not been already out scanned
      if (fromFlagScanPool) {
        scannedInBatch = this.pdCleanroomBatch.validateScanInGarmentInCleanroomBatchCounted(
            uisi,
            cleanroomBatch.getID(),
            selectedDistributionPointID,
            fromFlagScanPool
        ); //counted items
      } else {
        scannedInBatch = this.pdCleanroomBatch.validateScanInGarmentInCRBCountContent(
            uisi,
            cleanroomBatch.getID(),
            selectedDistributionPointID,
            ssUnexpAllowanceCRBOutScan
        );
      }
    }
    // The customer check applies only outside the out scan pool and when unexpected items are
    // allowed.
    if (!fromOutscanPool && ssUnexpAllowanceCRBOutScan > 0) {
      Boolean customerInBatch = this.pdCleanroomBatchCustomer.existsCustomerInBatch(
          cleanroomBatch.getID(),
          selectedCustomerID > 0 ? selectedCustomerID : uisi.getCustomerID()
      );
      if (!scannedInBatch && !customerInBatch) {
        finalResultList.add(CleanroomBatch.ItemValidation.CUSTOMER_NOT_IN_BATCH);
      }
    }

    if (!scannedInBatch) {
      finalResultList.add(CleanroomBatch.ItemValidation.UNEXPECTED_ITEM);
    }

    //Check whether sterilization is required for the items
    Boolean sterilizationRequired = this.pdProductListPerCustomer.isSterilizationRequired(
        selectedCustomerID > 0 ? selectedCustomerID : uisi.getCustomerID(),
        uisi.getProductID(),
        uisi.getSizeID(),
        uisi.getFinishingMethodID(),
        true
    );
    if (sterilizationRequired) {
      finalResultList.add(CleanroomBatch.ItemValidation.STERILIZATION_REQUIRED);
    }

    // ITEM_OK is added only when no other result was found; sterilization required alone already
    // excludes it.
    if (finalResultList.size() == 0) {
      finalResultList.add(CleanroomBatch.ItemValidation.ITEM_OK);
    }

    return finalResultList;
  }

  /**
   * Update related countcontent records and content records to the new cleanroombatchcustomer
   * record.
   */
  public void updateDeliveryDateForCleanroomBatchCustomer(
      CleanroomBatchCustomer cleanroomBatchCustomer) throws ServerArchipelException {
    // A positive ID means another customer record with the same unique values exists, and the rows
    // are merged into it.
    long id = this.pdCleanroomBatchCustomer.getUnique(cleanroomBatchCustomer);
    long oldCleanroomBatchCustomerId = cleanroomBatchCustomer.getID();
    //Get the list of Cleanroombatchcontents for the given Cleanroombatchcustomer id and update to the found cleanroombatchcustomer's id
    if (id > 0) { //from current batch's countcontent rows' quantity add to the existing one where it is possible and delete the old, or update the old
      List<CleanroomBatchCountContent> cleanroomCountsList = this.pdCleanroomBatchCountContent.getOldCleanroomBatchCounts(
          cleanroomBatchCustomer.getID()
      );
      for (CleanroomBatchCountContent cleanroomBatchCountContent : cleanroomCountsList) {
        long cleanroomCountContentID = this.pdCleanroomBatchCountContent.getExistingCleanroomBatchCountContent(
            id, cleanroomBatchCountContent
        );
        // Quantities are added to an existing count row, and the old row is removed so the same
        // count is not kept twice.
        if (cleanroomCountContentID > 0) {  //the count content already exists
          this.pdCleanroomBatchCountContent.updateQuantityForCleanroomBatchCountContent(
              cleanroomCountContentID,
              cleanroomBatchCountContent.getQuantity()
          );
          this.pdCleanroomBatchCountContent.remove(cleanroomBatchCountContent.getID());
        } else {
          //This method will assign the id found in the cleanroombatchcustomer table to the given countcontent entity(by which it can be addressed)
          this.pdCleanroomBatchCountContent.updateCleanroomBatchCustomer(
              cleanroomBatchCustomer.getID(),
              id,
              cleanroomBatchCountContent.getID()
          );
        }
      }
      this.pdCleanroomBatchContent.updateCleanroomBatchCustomer(
          cleanroomBatchCustomer.getID(),
          id
      );
    } else {  //set the ID of the new CRBC to -1 and create will make it happen
      // -1 marks the record as new so create inserts it as a new row.
      cleanroomBatchCustomer.setID(-1);
      long newCleanroomBatchCustomerId = this.pdCleanroomBatchCustomer.create(
          cleanroomBatchCustomer
      );
      this.pdCleanroomBatchContent.updateCleanroomBatchCustomer(
          oldCleanroomBatchCustomerId,
          newCleanroomBatchCustomerId
      );
      this.pdCleanroomBatchCountContent.updateCleanroomBatchCustomer(
          oldCleanroomBatchCustomerId,
          newCleanroomBatchCustomerId,
          -1
      );
    }
    // In both branches the old customer record is removed last, after all rows have been moved off
    // it.
    this.pdCleanroomBatchCustomer.remove(oldCleanroomBatchCustomerId);
  }

  /**
   * This method creates a boxlabel if it is needed in the first step. The second step is to create
   * the rows in the DB to which the box quantities will be managed.
   */
  public long createOrUpdateBoxLabel(List<CleanroomBatchPKBoxQty> boxQuantitiesList)
      throws ServerArchipelException {
    //Get the first item from the list and check whether we have already created the box label
    CleanroomBatchPKBox boxLabel = boxQuantitiesList.get(0).getCleanroomBatchPKBox();
    // A negative ID means the label has not been stored yet; it is created once and its ID is
    // copied to every quantity.
    if (boxLabel.getID() < 0) {
      //create the boxlabel
      boxLabel.setID(this.pdCleanroomBatchPKBox.create(boxLabel));
    }
    //create the boxquantities
    for (CleanroomBatchPKBoxQty boxQty : boxQuantitiesList) {
      boxQty.getCleanroomBatchPKBox().setID(boxLabel.getID());
      if (boxQty.getID() > 0) { //update
        this.pdCleanroomBatchPKBoxQty.storeInfo(boxQty);
      } else { //it is new
        this.pdCleanroomBatchPKBoxQty.create(boxQty);
      }
    }
    return boxLabel.getID();
  }

  /**
   * Adds the remaining quantity of a packing note line (or of its pack content) to the map keyed by
   * product, size and finishing method
   */
  public void addPNLToHasMap(HashMap<String, DTOOrLabelsPerWorkstation> productMap,
      PackingNoteLine packLine, PackContents packContent) {
    // we have the product from the packing content
    if (packContent != null && packLine != null) {
      // The key joins product, size and finishing method IDs with underscores, e.g. "5_12_3", so
      // lines for the same item add up.
      String key = packContent.getProduct().getID() + "_" + packContent.getSizeDefinition().getID()
          + "_" + packContent.getFinishingMethod().getID();
      // Remaining pieces are amount per pack times packs still to deliver; e.g. 4 per pack with 10
      // ordered and 7 delivered gives 12.
      double value = packContent.getAmount() * (packLine.getToBeDeliveredAmount() - packLine.getDeliveredAmount());

      DTOOrLabelsPerWorkstation existingLabel = productMap.get(key);
      if (existingLabel == null) {
        DTOOrLabelsPerWorkstation label = new DTOOrLabelsPerWorkstation();
        label.setWorkstationID(this.getSession().getWorkstation().getID());
        label.setProductID(packContent.getProduct().getID());
        label.setSizeDefinitionID(packContent.getSizeDefinition().getID());
        label.setFinishingMethodID(packContent.getFinishingMethod().getID());
        label.setQuantity(value);
        productMap.put(key, label);
      } else {
        existingLabel.setQuantity(existingLabel.getQuantity() + value);
        productMap.put(key, existingLabel);
      }
    } else if (packLine != null) { //our pnl contains simple product line
      String key = packLine.getProduct().getID() + "_" + packLine.getSizeDefinition().getID() + "_"
          + packLine.getFinishingMethod().getID();
      double value = packLine.getToBeDeliveredAmount() - packLine.getDeliveredAmount();

      DTOOrLabelsPerWorkstation existingLabel = productMap.get(key);
      if (existingLabel == null) {
        DTOOrLabelsPerWorkstation label = new DTOOrLabelsPerWorkstation();
        label.setWorkstationID(this.getSession().getWorkstation().getID());
        label.setProductID(packLine.getProduct().getID());
        label.setSizeDefinitionID(packLine.getSizeDefinition().getID());
        label.setFinishingMethodID(packLine.getFinishingMethod().getID());
        label.setQuantity(value);
        productMap.put(key, label);
      } else {
        existingLabel.setQuantity(existingLabel.getQuantity() + value);
        productMap.put(key, existingLabel);
      }
    }
  }

  /**
   * Load the the given item on (or off) the cart, determine transaction based on cart value and
   * type and create scan.
   */
  public void loadOnCart(long cartID, long uniqueItemId, long loadEmployeeID,
      long assembleEmployeeID, Timestamp timestamp, Stay stay, int type, long treatmentTypeID,
      long relatedCustomer) throws ServerArchipelException {
    //get the ui based on its id..
    UniqueItem ui = new UniqueItemPool(uniqueItemId);
    this.pdUniqueItem.load(ui);
    this.loadOnCart(
        ui,
        cartID,
        loadEmployeeID,
        assembleEmployeeID,
        timestamp,
        stay,
        type,
        treatmentTypeID,
        relatedCustomer
    );
  }

  /**
   * Load the the given item on (or off) the cart, determine transaction based on cart value and
   * type and create scan.
   */
  public void loadOnCart(UniqueItem ui, long cartID, long loadEmployeeID, long assembleEmployeeID,
      Timestamp timestamp, Stay stay, int type, long treatmentTypeID, long relatedCustomer)
      throws ServerArchipelException {

    // load complete Unique Item
    this.pdUniqueItem.load(ui);
    // -1 means no cart; then no cart link, no cart status change and no recursion into the pack
    // content are made.
    if (cartID != -1) {
      this.createUniqueORPackCart(ui, cartID, timestamp);
    }

    // determine ORS info depositLocation
    boolean hasOrsDeposit = AppServer.getInstance().hasModule("ORSDEPOSIT");
    // Deposit locations apply only with the ORSDEPOSIT module, no treatment type, and a
    // non-sterile deposit location set on the business unit.
    boolean usesDepositLocations = hasOrsDeposit && treatmentTypeID <= 0
        && !ABSUtil.isEmpty(this.getSession().getCurrentBusinessUnit().getDepositLocationNonSterile());

    // update unique OR pack info
    this.pdUniqueORPack.updateUniqueORPack(
        ui,
        cartID,
        loadEmployeeID,
        assembleEmployeeID,
        timestamp,
        type,
        usesDepositLocations
    );

    // update ui status & stay
    this.updateUniqueItemWhenLoadOnCart(
        ui,
        cartID,
        timestamp,
        stay,
        type,
        relatedCustomer
    );

    // update cart status to loaded
    if (cartID != -1) {
      this.pdUniqueORPack.updateCartStatusToLoaded(cartID);
    }

    // create scan record
    long transID = this.getTransactionId(cartID, type);

    this.createScanWhenLoadOnCart(
        ui,
        cartID,
        timestamp,
        type,
        treatmentTypeID,
        relatedCustomer,
        transID
    );

    // Define depositlocation scan as well in case it is needed
    if (usesDepositLocations) {
      // A second scan with transaction type 62 records the deposit location, using the same
      // timestamp as the first.
      transID = 62L;
      this.createScanWhenLoadOnCart(
          ui,
          cartID,
          timestamp,
          type,
          treatmentTypeID,
          relatedCustomer,
          transID
      );
    }

    if (cartID != -1) {
      //load the items of the pack on the cart as well
      List<Long> idList = this.pdUniqueORPack.getPackContent(ui);
      // The pack's items are loaded by ID with no related customer; this recursion ends when an
      // item has no pack content of its own.
      for (long id : idList) {
        this.loadOnCart(
            cartID,
            id,
            loadEmployeeID,
            assembleEmployeeID,
            timestamp,
            stay,
            type,
            treatmentTypeID,
            -1
        );
      }
    }
  }

  public long getTransactionId(long cartID, int type) {
    long transID = -1;
    // Type 0 always gives 620, whatever the cart.
    if (type == 0) {
      transID = 620L; // just assemble the pack
    } else if (cartID == -1) {  //single pack without cart
      transID = 610L;
    } else {  //load pack on cart with other packs
      transID = 615L;
    }
    return transID;
  }

  public void createScanWhenLoadOnCart(UniqueItem ui, long cartID, Timestamp timestamp, int type,
      long treatmentTypeID, long relatedCustomer, long transID) throws ServerArchipelException {

    Scan scan = new Scan();
    scan.setBusinessUnit(ui.getBusinessUnit());
    scan.setPrimaryID(ui.getPrimaryID());
    scan.setTimestamp(timestamp);
    if (relatedCustomer > 0) {
      scan.setCustomerLink(new CustomerLink(relatedCustomer));
    } else {
      scan.setCustomerLink(null);
    }
    scan.setWearerEmploymentLink(null);
    scan.setDistributionPointLink(null);
    scan.setProductLink(new ProductLink(ui.getProduct().getID()));
    scan.setSizeDefinitionLink(new SizeDefinitionLink(ui.getSizeDefinition().getID()));
    scan.setStay(ui.getStay());
    scan.setStatus(ui.getStatus());
    scan.setScanStation(this.getSession().getWorkstation().getCode());
    scan.setIssueDate(null);
    scan.setRoute(null);
    scan.setReasonCode(null);
    scan.setCustomerOwned(false);
    Date date = new Date(timestamp.getTime());
    scan.setYear(ABSUtil.getYearNumber(date));
    scan.setWeek(ABSUtil.getWeekNumber(date));
    scan.setDayNo(ABSUtil.getABSDayOfWeek(date));
    scan.setQualityGrade(null);
    scan.setPrevStay(ui.getPrevStay());
    scan.setTransactionType(new TransactionType(transID));
    scan.setDaysLate(0);
    scan.setUniqueItemLink(new UniqueItemLink(ui.getID()));
    scan.setSecondaryID(null);
    scan.setBatchnumber(null);
    scan.setScanDateOffset(0);
    scan.setWashingProcess(null);
    if (treatmentTypeID > 0) {
      scan.setTreatmentType(new TreatmentType(treatmentTypeID));
    }
    scan.setScanTimestamp(timestamp);
    this.pdScan.create(scan);
  }

  public void updateUniqueItemWhenLoadOnCart(
      UniqueItem ui,
      long cartID,
      Timestamp timestamp,
      Stay stay,
      int type,
      long relatedCustomer
  ) throws ServerArchipelException {

    ui.setPrevStatus(ui.getStatus());
    long loadedStatusID = -1;
    // Status code 20 is used only for type 1 without a cart; every other case gets code 25.
    if (cartID == -1 && type == 1) {
      loadedStatusID = AppServer.getInstance().getStatusID(
          "OR",
          "20",
          this.getSession().getLocale()
      );

    } else {
      loadedStatusID = AppServer.getInstance().getStatusID(
          "OR",
          "25",
          this.getSession().getLocale()
      );
    }
    ui.setStatus(new Status(loadedStatusID));
    ui.setStatusChangeDate(timestamp);
    ui.setPrevStay(ui.getStay());
    ui.setStay(stay);
    ui.setStayChangeDate(timestamp);
    // The related customer is only set, never cleared, when no customer is given.
    if (relatedCustomer > 0) {
      ui.setRelatedCustomer(new Customer(relatedCustomer));
    }
    this.pdUniqueItem.store(ui);
  }

  public void createUniqueORPackCart(UniqueItem ui, long cartID, Timestamp timestamp)
      throws ServerArchipelException {
    //store the record
    UniqueORPackCart upc = new UniqueORPackCart();
    upc.setUniqueItem(ui);
    upc.setCart(new Cart(cartID));
    upc.setTimestamp(timestamp);
    upc.setSystemUserID(getSession().getSysUserProfile().getID());
    //create record
    this.pdUniqueORPackCart.create(upc);
  }

  public String quickLoadORSAssembler(String firstUniqueItemID, String lastUniqueItemID,
      long cartID, double cartVolume,
      long loadEmployeeID, long assembleEmployeeID,
      Timestamp timestamp, Stay stay, int type, long treatmentTypeID)
      throws ServerArchipelException {

    //retrieve the packingcontent list for the given uniqueitem
    ArrayList packContentsList = this.pdPackContents.getCollectionForQuickLoad(
        firstUniqueItemID
    );
    //get the packs list (from the uniqueItem table) beyond the given interval of orpack/uniqueitem ids
    ArrayList<Long> packsList = new ArrayList<Long>();
    ArrayList<String> packsCode = new ArrayList<String>();
    StringBuffer packsAlreadyAssigned = new StringBuffer();
    StringBuffer differentPacks = new StringBuffer();

    this.pdUniqueORPack.getPackContentFromQuickAssemble(
        firstUniqueItemID,
        lastUniqueItemID,
        cartID,
        cartVolume,
        packsList,
        packsCode,
        packsAlreadyAssigned,
        differentPacks
    );

    // Packs and codes are read in step; the loop stops at the shorter list, and the code is not
    // used further.
    if (packsList.size() > 0) {
      Iterator packsIterator = packsList.iterator();
      Iterator packsCodeIterator = packsCode.iterator();
      //get every pack for the found list
      while (packsIterator.hasNext() && packsCodeIterator.hasNext()) {
        long uniqueOrPackID = (Long) packsIterator.next();
        String uniqueOrPackCode = (String) packsCodeIterator.next();
        //create every record for orpackcontent based on packcontent's product and size
        if (packContentsList != null && packContentsList.size() > 0) {
          // The loop relies on createUniqueORPackContents calling next() exactly once per
          // iteration.
          for (Iterator it = packContentsList.iterator(); it.hasNext(); ) {
            this.createUniqueORPackContents(uniqueOrPackID, it);
          }
          //load the unique orpack on cart..
          this.loadOnCart(
              cartID,
              uniqueOrPackID,
              loadEmployeeID,
              assembleEmployeeID,
              timestamp,
              stay,
              type,
              treatmentTypeID,
              -1
          );
        }
      }
    }
    return returnMessageIfPackAlreadyAssignOrBelongToDifferentPack(
        packsAlreadyAssigned,
        differentPacks
    );
  }

  public void createUniqueORPackContents(long uniqueOrPackID, Iterator it)
      throws ServerArchipelException {
    PackContents pc = (PackContents) it.next();
    UniqueORPackContents uniqueORPackContents = new UniqueORPackContents(pc.getID());
    // The pack sequence is narrowed to short.
    uniqueORPackContents.setPackSequence(pc.getPackSequence().shortValue());
    uniqueORPackContents.setProduct(pc.getProduct());
    uniqueORPackContents.setSizeDefinition(pc.getSizeDefinition());
    uniqueORPackContents.setFinishingMethod(pc.getFinishingMethod());
    uniqueORPackContents.setQtyNonUnique(pc.getAmount());
    uniqueORPackContents.setUniqueItem(
        new UniqueItemNonPool(uniqueOrPackID)
    ); //the current pack's uniqueitemnonpool id is used
    this.pdUniqueORPackContents.create(uniqueORPackContents);
  }

  public String returnMessageIfPackAlreadyAssignOrBelongToDifferentPack(
      StringBuffer packsAlreadyAssigned, StringBuffer differentPacks) {
    if (packsAlreadyAssigned.toString().equals("")
        && differentPacks.toString().equals("")) {
      return null;
    }
    //delete the last ', ' from the string
    if (!packsAlreadyAssigned.toString().equals("")) {
      // Each list is assumed to end in ", "; the last two characters are cut off.
      packsAlreadyAssigned.delete(packsAlreadyAssigned.length() - 2, packsAlreadyAssigned.length());
    }
    if (!differentPacks.toString().equals("")) {
      differentPacks.delete(differentPacks.length() - 2, differentPacks.length());
    }
    // The result has the form "assigned/different", e.g. "A1, A2/B7", with either side possibly
    // empty.
    return packsAlreadyAssigned.toString() + "/" + differentPacks.toString();
  }

  /**
   * 1 - when an OR pack is on the sterile location 2 - when an OR pack is on the non-sterile
   * location 3 - when both scenarios are valid 0 - when neither exists
   */
  public int existsORPackOnProducingDepositLocation(
      long businessUnitID,
      String oldSterileLocation,
      String oldNonSterileLocation
  ) throws ServerArchipelException {
    int ret = 0;

    boolean existsInDepositLocationSterile = this.pdUniqueORPack.existsORPackOnProducingDepositLocation(
        businessUnitID,
        oldSterileLocation, true
    );

    boolean existsInDepositLocationNonSterile = this.pdUniqueORPack.existsORPackOnProducingDepositLocation(
        businessUnitID,
        oldNonSterileLocation, false
    );

    // 3 means packs exist on both the sterile and the non-sterile location.
    if (existsInDepositLocationSterile && existsInDepositLocationNonSterile) {
      ret = 3;
    } else if (existsInDepositLocationSterile) {
      ret = 1;
    } else if (existsInDepositLocationNonSterile) {
      ret = 2;
    }

    return ret;

  }

  public void updateSterilizationDateForBatch(CallbackObject callbackObj,
      long newSterilizationDateLong,
      long cleanroomBatchID) throws ServerArchipelException {
    Date newSterilizationDate = ABSUtil.fromLongToDate(newSterilizationDateLong);
    ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObj);
    try {
      proxyPL.startProcess();
      proxyPL.setNoOfUnitsBar(1);
      this.pdCleanroomBatchContent.updateContentSterilizationDateForBatch(
          newSterilizationDate,
          cleanroomBatchID
      );
      this.pdCleanroomBatchCountContent.updateCountContentSterilizationDateForBatch(
          newSterilizationDate,
          cleanroomBatchID
      );
      proxyPL.setMessage(
          this.getResourceBundle().getString("msgRequiredSterilizationDateUpdated")
      );
      proxyPL.incrementBar();
    } catch (ProcessCancelledException pcEx) {
      // we are not interested
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      proxyPL.endProcess(this.getSession());
    }
  }

  public boolean isSterilizationDateRequired(
      List<SoilLine> soilLines,
      long customerId
  ) throws ServerArchipelException {
    // Returns true as soon as one line needs sterilization; an empty list gives false.
    for (SoilLine line : soilLines) {
      boolean sterilizationDateRequired = pdProductListPerCustomer.isSterilizationRequired(
          customerId,
          line.getProduct().getID(),
          line.getSizeDefinition().getID(),
          line.getFinishingMethod().getID(),
          false
      );
      if (sterilizationDateRequired) {
        return true;
      }
    }
    return false;
  }


}
