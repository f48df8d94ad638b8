/*
 * Validates a scanned unique bundle against a packing note and, when it fits, outscans it onto a
 * packing note line. Calls must follow an order: initComponents stores the request DTO,
 * isBundleInValidRange loads the packingNote field, and only then can validateUniqueBundle run,
 * because it and processUniqueBundleScan read that field. validateUniqueBundle throws coded
 * WebServicesExceptions for hard failures, returns an error code for a customer mismatch, or
 * returns a validateQuestion code asking the caller to decide. A second call, flagged by
 * isCalledSecondTime, acts on that answer by scanning onto a chosen line or onto a newly created
 * one.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PAUniqueBundleScan {

    private IPDPackingNote pdPackingNote;
    private ConfigurationService configurationService;
    private IPDUniqueBundle pdUniqueBundle;
    private IPDCustomer pdCustomer;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDFinishingMethod pdFinishingMethod;


    private Plant plant;
    /**
     * Request state from initComponents; packingNote stays null until isBundleInValidRange has
     * loaded it.
     */
    private PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool;
    private PackingNote packingNote;

    public void initComponents(PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool, Plant plant) throws ServerArchipelException {
        this.uniqueItemPool = uniqueItemPool;
        this.plant = plant;
    }

    /**
     * Loads the note, then its distribution point and that point's department, before checking the
     * id code against the configured ranges.
     */
    public boolean isBundleInValidRange() throws ServerArchipelException, WebServicesException, Exception {
        packingNote = new PackingNote(uniqueItemPool.getPnID());
        pdPackingNote.loadInfo(packingNote);
        pdDistributionPoint.loadInfo(packingNote.getDistributionPoint());
        pdDepartment.loadInfo(packingNote.getDistributionPoint().getDepartment());
        return isInValidRange();
    }

    private boolean isInValidRange() throws ServerArchipelException {

        // Only configurations for the note's process business unit and package type 4 are
        // considered.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("businessUnit", 1, packingNote.getProcessBU().getID(), 9);
        sc.addCondition("packageType", 1, 4, 9);
        List<UniqueIdConfiguration> idCodeRanges = configurationService.getAllUniqueIdConfigurations(sc);
        // With no configuration at all the code counts as out of range.
        if (idCodeRanges == null || idCodeRanges.isEmpty()) {
            return false;
        }
        // True as soon as any configuration's format matches the scanned id code.
        return idCodeRanges.stream().filter(uiConf -> uiConf.doesMatchConfiguration(uiConf.getFormat(), uniqueItemPool.getUniqueItemIdCode())).findFirst().isPresent();
    }

    public PAUniqueItemPoolValidationAndProcessingDTO validateUniqueBundle() throws ServerArchipelException, WebServicesException {
        // The bundle is looked up by the note's process business unit together with the scanned id
        // code.
        UniqueBundle uniqueBundle = pdUniqueBundle.getUniqueBundleIDCode(packingNote.getProcessBU().getID(), uniqueItemPool.getUniqueItemIdCode());
        PAUniqueItemPoolValidationAndProcessingDTO paResponse = new PAUniqueItemPoolValidationAndProcessingDTO();

        // A missing bundle gives ERR_UB_001, and one that already has an outscan date gives
        // ERR_UB_002.
        if (!existsUniqueBundle(uniqueBundle)) {
            throw new WebServicesException("ERR_UB_001");
        }
        if (uniqueBundle.getOutscanDate() != null) {
            throw new WebServicesException("ERR_UB_002");
        }

        // Customers count as matching if the ids are equal, if either one's related customer is
        // the other, or if both have the same related customer. Only when none of these holds is
        // ERR_UB_004 returned with the bundle's customer number, and nothing is scanned.
        if (uniqueBundle.getCustomer() != null) {
            Customer relatedCustForPN = pdCustomer.getCustomerRelatedInfo(packingNote.getCustomer().getID());
            Customer relatedCustForBundle = pdCustomer.getCustomerRelatedInfo(uniqueBundle.getCustomer().getID());
            if (packingNote.getCustomer().getID() != uniqueBundle.getCustomer().getID() &&
                    (relatedCustForBundle == null || relatedCustForBundle.getID() != packingNote.getCustomer().getID()) &&
                    (relatedCustForPN == null || relatedCustForPN.getID() != uniqueBundle.getCustomer().getID()) &&
                    (relatedCustForPN == null || relatedCustForBundle == null || relatedCustForPN.getID() != relatedCustForBundle.getID())) {
                paResponse.setErrorCode("ERR_UB_004");
                paResponse.setWrongCustomer(uniqueBundle.getCustomer().getNumber());
                return paResponse;
            }
        }

        // A bundle without a finishing method is looked up with -1, and the line comparison below
        // uses -1 as well.
        long finishingMethodID = -1;
        if (uniqueBundle.getFinishingMethod() != null) {
            finishingMethodID = uniqueBundle.getFinishingMethod().getID();
        }

        // The product must be on the note customer's product list as of today, or ERR_UB_005 is
        // thrown; pack products are rejected afterwards with ERR_UB_003.
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), packingNote.getCustomer().getID(),
                uniqueBundle.getProduct().getID(), uniqueBundle.getSizeDefinition().getID(), finishingMethodID);

        if (plpc == null) {
            throw new WebServicesException("ERR_UB_005");
        }
        if (uniqueBundle.getProduct().isPack()) {
            throw new WebServicesException("ERR_UB_003");
        }

        // A fresh ScanProcesses bean is taken and initialized with null for every validation.
        ScanProcesses scanProcesses = Main.getBean(ScanProcesses.class);
        scanProcesses.initialize(null);
        PackingNoteLine pnl = new PackingNoteLine(uniqueItemPool.getPackingNoteLineID());
        pdPackingNoteLine.load(pnl);
        // On the second call, answer 2 creates a new line; any other answer scans onto the line id
        // now in the DTO, such as the one offered with question 1.
        if (uniqueItemPool.isCalledSecondTime()) {
            if (uniqueItemPool.getValidateQuestion() == 2) {
                // no matching line on the packing note: create one for the bundle and scan onto it
                try {
                    // The line is reloaded after create so the scan works on the stored record,
                    // and non-WebServicesException failures are reported as "999".
                    pnl = createPnlFromBundle(packingNote, uniqueBundle);
                    pdPackingNoteLine.create(pnl);
                    pdPackingNoteLine.load(pnl);
                    processUniqueBundleScan(uniqueBundle, scanProcesses, pnl);
                } catch (WebServicesException e) {
                    throw e;
                } catch (Exception e) {
                    throw new WebServicesException("999");
                }
            } else {
                processUniqueBundleScan(uniqueBundle, scanProcesses, pnl);
            }
        } else {

            // First call: the bundle goes onto the DTO's line only if product, size and finishing
            // method all match. Example: delivered 8, bundle 5, to be delivered 10 gives 13 > 10,
            // so question 3 is returned without scanning.
            if (uniqueBundle.getProduct().getID() == pnl.getProduct().getID() && uniqueBundle.getSizeDefinition().getID() == pnl.getSizeDefinition().getID() && finishingMethodID==pnl.getFinishingMethod().getID()) {
                if (pnl.getDeliveredAmount() + uniqueBundle.getQuantity() > pnl.getToBeDeliveredAmount()) {
                    paResponse.setValidateQuestion(3);
                    return paResponse;
                }
                processUniqueBundleScan(uniqueBundle, scanProcesses, pnl);
            } else {
                // If another line on the same note fits the bundle, question 1 offers its id;
                // otherwise question 2 proposes creating a line.
                long pnlForProductID = pdPackingNoteLine.getPackingNoteLine(uniqueItemPool.getPnID(), uniqueBundle.getProduct().getID(), uniqueBundle.getSizeDefinition().getID(),finishingMethodID);
                if (pnlForProductID > 0) {
                    paResponse.setValidateQuestion(1);
                    paResponse.setPackingNoteLineID(pnlForProductID);
                } else {
                    paResponse.setValidateQuestion(2);
                }
            }
        }


        // After a scan this already includes the bundle quantity, because processUniqueBundleScan
        // updates pnl in place; after a question it is the line's loaded amount.
        paResponse.setDeliveredQty(pnl.getDeliveredAmount());
        return paResponse;

    }

    /**
     * Raises the line's delivered amount in memory before outscanning, using the customer of the
     * packingNote field; a ScanException becomes ERR_UB_008.
     */
    private void processUniqueBundleScan(UniqueBundle uniqueBundle, ScanProcesses scanProcesses, PackingNoteLine pnl) throws ServerArchipelException, WebServicesException {
        pnl.setDeliveredAmount(pnl.getDeliveredAmount() + uniqueBundle.getQuantity());
        pdPackingNote.loadInfo(pnl.getPackingNote());
        try {
            scanProcesses.processOutScanBundleOnDeliveryNote(uniqueBundle, packingNote.getCustomer().getID(), pnl, false);
        } catch (ScanException e) {
            throw new WebServicesException("ERR_UB_008");
        }
    }

    private boolean existsUniqueBundle(UniqueBundle uniqueBundle) throws ServerArchipelException, WebServicesException {
        return uniqueBundle == null ? false : true;
    }

    /**
     * Builds an unsaved line with id 0 and flag 'I' for the caller to create. Without a bundle
     * finishing method, it takes the one from the customer's product list entry at the note's
     * delivery date.
     */
    public PackingNoteLine createPnlFromBundle(PackingNote packingNote, UniqueBundle uniqueBundle) throws Exception {
        PackingNoteLine pnLine = new PackingNoteLine(0L);
        pnLine.setDbFlag('I');
        pnLine.setProduct(new Product(uniqueBundle.getProduct().getID()));
        pnLine.setSizeDefinition(new SizeDefinition(uniqueBundle.getSizeDefinition().getID()));
        if (uniqueBundle.getFinishingMethod() != null) {
            pnLine.setFinishingMethod(new FinishingMethod(uniqueBundle.getFinishingMethod().getID()));
        } else {
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(packingNote.getDeliveryDate(), packingNote.getCustomer().getID(),
                    uniqueBundle.getProduct().getID(), uniqueBundle.getSizeDefinition().getID(), -1L);
            pnLine.setFinishingMethod(new FinishingMethod(plpc.getFinishingMethod().getID()));
        }
        pnLine.setPackingNote(packingNote);
        pnLine.setOrigin(1);
        pnLine.setSystemUserID(AppServer.getCurrentSysUserID());
        pnLine.setTimestamp(new Timestamp(System.currentTimeMillis()));
        // Packing sequence comes from the product and the free-of-charge reason from the note,
        // with the current user and time as creator.
        pnLine.setPackingSequence(uniqueBundle.getProduct().getPackingSequence());
        pnLine.setFreeOfChargeReason(packingNote.getFreeOfChargeReason());
        pnLine.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        pnLine.setCreationSystemUserId(AppServer.getCurrentSysUserID());
        return pnLine;
    }





}
