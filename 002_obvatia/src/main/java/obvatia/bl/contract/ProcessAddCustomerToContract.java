/*
 * Attaches each customer in a list to one contract, then copies the contract's purchase orders,
 * price lists, products, emblem templates and wearer functions into that customer's own records.
 * For each of these categories the caller picks COPY_ALL, COPY_NONE or COPY_SELECTION. Callers run
 * initialize first, which stores the inputs and reads two system settings, and then doProcess.
 * doProcess loops the customers, hands each one to doProcessOneContractCustomer through
 * self(this), and reports progress through a ProxyCallbackProgressListener. The step methods share
 * instance state: res and proxyPL come from doProcess, brandRestriction is set per customer, and
 * contractStandardInventories is filled by one helper and read by the next. Rows that already
 * exist are mostly detected by catching UniqueConstrainedException and then reusing or ignoring
 * the existing row.
 */
package obvatia.bl.contract;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractComponentQtyCtrl;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractCustomerBrand;
import obvatia.dal.contract.IPDContractEmbTemp;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractStdInventory;
import obvatia.dal.contract.IPDContractWearerFunction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance. This matters because every run keeps its
 * inputs and progress state in fields.
 */
@Service
@Scope("prototype")
public class ProcessAddCustomerToContract implements MethodObject {
    /**
     * Data-access collaborators for the contract, customer, product, emblem template and wearer
     * function tables. Every read and write of a run goes through one of them.
     */
    private IPDContractCustomer pdContractCustomer;
    private IPDContractPurchaseOrder pdContractPurchaseOrder;
    private IPDContractPOCustomer pdContractPOCustomer;
    private IPDContractPriceList pdContractPriceList;
    private IPDPriceListPerCustomer pdPriceListPerCustomer;
    private IPDContractProduct pdContractProduct;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDContractProductPLPC pdContractProductPLPC;
    private IPDCustomer pdCustomer;
    private IPDProduct pdProduct;
    private IPDContract pdContract;
    private IPDContractEmbTemp pdContractEmbTemp;
    private IPDEmblemTemplate pdEmblemTemplate;
    private IPDWearerFunction pdWearerFunction;
    private IPDContractWearerFunction pdContractWearerFunction;
    private IPDContractStdInventory pdContractStdInventory;
    private IPDContractCustomerBrand pdContractCustomerBrand;
    private IPDContractComponentQtyCtrl pdContractComponentQtyCtrl;

    /**
     * Inputs of one run, set by initialize. Each rb field holds one of the COPY_ constants for its
     * category, and the matching selected list is only read when that choice is COPY_SELECTION.
     */
    private Contract contract = null;
    private CallbackObject pl = null;
    private List<ContractCustomer> contractCustomers = null;
    private ContractBrand contractBrand = null;
    private Date startDate = null;
    private Date endDate = null;
    /**
     * The start value -1 matches neither COPY_ALL nor COPY_SELECTION, so this step copies nothing
     * until initialize supplies a choice. The other -1 choices below work the same way.
     */
    private int rbCopyPOSelected = -1;
    private ArrayList<ContractPurchaseOrder> selectedContractPurchaseOrders = null;
    private int rbCopyPriceListSelected = -1;
    private ArrayList<ContractPriceList> selectedContractPriceLists = null;
    private int rbCopyProductSelected = -1;
    private ArrayList<Long> selectedContractProductIDs = null;
    /**
     * This choice has no initializer, so until initialize runs it holds the int default 0, which
     * equals COPY_ALL.
     */
    private int rbCopyEmblemTemplatesSelected;
    private List<Long> selectedContractEmblemTemplatesIDs;
    /**
     * Read from the plant-level DELIVERYDAYS_US setting. When true, each newly created product
     * list also receives the customer's delivery days. It stays false if the setting cannot be
     * read.
     */
    private boolean deliveryDaysUS;
    /**
     * True when the CONTRACTMANAGEMENTBRAND module is present. Combined with the contract's
     * branded flag, it yields brandRestriction.
     */
    private boolean hasContractManagementBrand;
    /**
     * Recomputed for each customer in doProcess. When true, the COPY_ALL queries for products,
     * emblem templates and wearer functions are narrowed by the contract customer's brand through
     * its ID.
     */
    private boolean brandRestriction;
    /**
     * The bundle and the progress proxy are only created in doProcess, so they are null for any
     * helper called before a run. That is why the emblem template step checks proxyPL first.
     */
    private ABSResourceBundle res;
    private ProxyCallbackProgressListener proxyPL;
    private int rbContractWearerFunctions = -1;
    private ArrayList<ContractWearerFunction> selectedContractWearerFunctions = null;
    /**
     * Scratch list written by prepareContractStdInventoryForInsert for the wearer function being
     * copied, then read right afterwards by createAndInsertToDBContractWearerFunction. Those two
     * calls must stay in that order with nothing in between that prepares another wearer function.
     */
    private ArrayList<ContractStdInventory> contractStandardInventories = null;
    /**
     * When set, an emblem template that already exists for the customer is overwritten from the
     * contract version instead of only being linked.
     */
    private boolean updateForCompliancy;

    /**
     * Values for the rb choice fields: copy everything available, copy nothing, or copy only the
     * caller's selection.
     */
    public static final int COPY_ALL = 0;
    public static final int COPY_NONE = 1;
    public static final int COPY_SELECTION = 2;

    /**
     * Must run before doProcess. The two long values are converted with ABSUtil.fromLongToDate
     * into the date window that picks the contract items and bounds the customer's validity. The
     * method ends by reading the system settings so they are ready for the run.
     */
    public void initialize(CallbackObject pl, Contract contract, List<ContractCustomer> contractCustomers, ContractBrand contractBrand, long startDateLong, long endDateLong, int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> selectedContractPurchaseOrders, int rbCopyPriceListSelected, ArrayList<ContractPriceList> selectedContractPriceLists, int rbCopyProductSelected, ArrayList<Long> selectedContractProductIDs, int rbCopyEmblemTemplatesSelected, List<Long> selectedContractEmblemTemplatesIDs, int rbContractWearerFunctions, ArrayList<ContractWearerFunction> selectedContractWearerFunctions, boolean updateForCompliancy) {
        this.pl = pl;
        this.contract = contract;
        this.contractCustomers = contractCustomers;
        this.contractBrand = contractBrand;
        this.startDate = ABSUtil.fromLongToDate(startDateLong);
        this.endDate = ABSUtil.fromLongToDate(endDateLong);
        this.rbCopyPOSelected = rbCopyPOSelected;
        this.selectedContractPurchaseOrders = selectedContractPurchaseOrders;
        this.rbCopyPriceListSelected = rbCopyPriceListSelected;
        this.selectedContractPriceLists = selectedContractPriceLists;
        this.rbCopyProductSelected = rbCopyProductSelected;
        this.selectedContractProductIDs = selectedContractProductIDs;
        this.rbCopyEmblemTemplatesSelected = rbCopyEmblemTemplatesSelected;
        this.selectedContractEmblemTemplatesIDs = selectedContractEmblemTemplatesIDs;
        this.rbContractWearerFunctions = rbContractWearerFunctions;
        this.selectedContractWearerFunctions = selectedContractWearerFunctions;
        this.updateForCompliancy = updateForCompliancy;
        readSystemSettingsAndModules();
    }

    public void readSystemSettingsAndModules() {
        // Each lookup has its own try block, so a failing DELIVERYDAYS_US read does not skip the
        // module check. Either failure leaves its flag at false.
        try {
            deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "DELIVERYDAYS_US");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting DELIVERYDAYS_US System setting");
        }
        try {
            hasContractManagementBrand = AppServer.getInstance().hasModule("CONTRACTMANAGEMENTBRAND");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void doProcess() throws ServerArchipelException {
        // The bundle and proxy are created here rather than in initialize, so every later helper
        // that shows a message depends on doProcess having started.
        res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
        proxyPL = new ProxyCallbackProgressListener(pl);

        try {
            proxyPL.startProcess();
            // A null or empty customer list only reports msgNoCustomers. The return still passes
            // through finally, so the progress process is ended.
            if (contractCustomers == null || contractCustomers.size() == 0) {
                proxyPL.setMessage(res.getString("msgNoCustomers"));
                return;
            }

            // One bar unit per list entry. incrementBar runs after each entry, even one that is
            // null or has no customer, so the bar reaches its total.
            proxyPL.setNoOfUnitsBar(contractCustomers.size());
            for (ContractCustomer contractCustomer : contractCustomers) {
                if (contractCustomer != null) {
                    if (contractCustomer.getCustomer() != null) {
                        // A failure for one customer is reported to the progress listener and
                        // logged, and the loop goes on with the next customer.
                        try {
                            // The module flag is fixed for the run and the branded flag comes from
                            // the contract. The value must still be set before the per-customer
                            // step reads it.
                            brandRestriction = hasContractManagementBrand && contract.isBranded();
                            // Fills the customer object first, because the steps read its number,
                            // name, default business unit and master-account flag.
                            pdCustomer.loadInfo(contractCustomer.getCustomer());
                            // Goes through self(this), as does every call in this class to a
                            // method carrying @AbsTransactional, instead of a direct call on this.
                            self(this).doProcessOneContractCustomer(contractCustomer);

                        } catch (Exception e) {
                            proxyPL.setErrorMessage(e.getMessage());
                            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                        }
                    }
                }
                proxyPL.incrementBar();
            }
        } catch (ProcessCancelledException e) {
            // Reached on cancellation: the message is shown and the exception handled. finally
            // still ends the progress process.
            if (proxyPL != null) {
                proxyPL.setErrorMessage(e.getMessage());
            }
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            // endProcess runs on every exit path, including the early return for an empty list and
            // the cancel path.
            if (proxyPL != null) {
                proxyPL.endProcess(AppServer.getCurrentSession());
            }
        }
    }

    /**
     * Annotated with REQUIRES_NEW propagation and doCommit, handling one customer per call. The
     * contract customer row comes first because every later step uses its ID. The brand link is
     * written before the copy steps, which may filter by the contract customer's brand.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void doProcessOneContractCustomer(ContractCustomer contractCustomer) throws ServerArchipelException {
        // Seven sub-units, one increment after each of the seven stages below.
        proxyPL.setNoOfSubunitsBar(7);
        // A positive ID means the link row exists, so the object is only filled in memory with the
        // contract and the run's dates. Otherwise the database is checked and a row is created
        // when needed.
        if (contractCustomer.getID() > 0) {
            proxyPL.setMessage(res.getString("existingCC") + " " + contractCustomer.getCustomer().getNumber() + " " + contractCustomer.getCustomer().getName());
            buildContractCustomer(contractCustomer);
        } else {
            proxyPL.setMessage(res.getString("createCC") + " " + contractCustomer.getCustomer().getNumber() + " " + contractCustomer.getCustomer().getName());
            // The object returned is the one passed in, now carrying the ID the later steps pass
            // to the data layer.
            contractCustomer = createAndInsertToDBContractCustomer(contractCustomer);
        }
        proxyPL.incrementSubUnitsBar();
        // The brand link is made only for a brand with a positive ID. Without one, no
        // ContractCustomerBrand row is written.
        if (contractBrand != null && contractBrand.getID() > 0) {
            proxyPL.setMessage(res.getString("createCCB") + " " + contractBrand.getCode() + " " + contractBrand.getDescription());
            createAndInsertToDBContractCustomerBrand(contractCustomer, contractBrand);
        }
        proxyPL.incrementSubUnitsBar();
        // Emblem templates and products are copied before wearer functions.
        // prepareContractStdInventoryForInsert refuses a wearer function whose emblem templates or
        // product lists the customer does not have yet.
        doProcessPurchaseOrders(contractCustomer);
        proxyPL.incrementSubUnitsBar();
        doProcessPriceLists(contractCustomer);
        proxyPL.incrementSubUnitsBar();
        doProcessProducts(contractCustomer);
        proxyPL.incrementSubUnitsBar();
        doProcessEmblemTemplates(contractCustomer);
        proxyPL.incrementSubUnitsBar();
        doProcessWearerFunctions(contractCustomer);
        proxyPL.incrementSubUnitsBar();
    }

    private void doProcessProducts(ContractCustomer contractCustomer) throws ServerArchipelException {
        // The map key is the contract product and the value holds its five parts in a fixed order:
        // billing, additional billing, order delivery, miscellaneous and budget protection.
        // createAndInsertToDBProductListPerCustomer casts them by that position.
        if (rbCopyProductSelected == COPY_ALL || rbCopyProductSelected == COPY_SELECTION) {
            Map<ContractProduct, List<ContractProduct>> contractProducts = null;
            if (rbCopyProductSelected == COPY_ALL) {
                proxyPL.setMessage(res.getString("determineAndCreateContractProducts"));
                // COPY_ALL applies the brand restriction for this contract customer. The selection
                // branch passes false and -1, so explicitly selected products are not
                // brand-filtered.
                contractProducts = pdContractProduct.getContractProductsForCopyPLPC(contract.getID(), startDate, endDate, null, brandRestriction, contractCustomer.getID());
            } else if (rbCopyProductSelected == COPY_SELECTION) {
                proxyPL.setMessage(res.getString("saveSelectedContractProducts"));
                // A null or empty selection leaves the map null, and nothing is copied.
                if (selectedContractProductIDs != null && selectedContractProductIDs.size() > 0) {
                    contractProducts = pdContractProduct.getContractProductsForCopyPLPC(contract.getID(), startDate, endDate, selectedContractProductIDs, false, -1);
                }
            }
            if (contractProducts != null) {
                for (Map.Entry<ContractProduct, List<ContractProduct>> entry : contractProducts.entrySet()) {
                    try {
                        // Each product goes through its own nested call. A failing product is
                        // reported and skipped without stopping the rest.
                        self(this).createAndInsertToDBProductListPerCustomer(entry.getKey(), entry.getValue(), contractCustomer);
                    } catch (Exception e) {
                        proxyPL.setErrorMessage(e.getMessage());
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }
                }
            }
        }

        try {
            // Runs for every choice, COPY_NONE included, so product lists the customer already has
            // are tied to matching contract products even when nothing is copied.
            self(this).linkTheOldPLPCToContractProduct(contractCustomer.getCustomer().getID());
        } catch (Exception e) {
            proxyPL.setErrorMessage(e.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
    }

    private void doProcessPriceLists(ContractCustomer contractCustomer) throws ServerArchipelException {
        // Starting value only; getMinValue recomputes it for every price list.
        int minValue = 1;
        if (rbCopyPriceListSelected == COPY_ALL) {
            proxyPL.setMessage(res.getString("determineAndCreateCPL"));
            // COPY_ALL takes the contract's price lists available in the run's date window.
            // COPY_SELECTION uses the caller's list objects as they are.
            ArrayList<ContractPriceList> cplList = pdContractPriceList.getAvailableContractPriceLists(contract.getID(), startDate, endDate);
            for (ContractPriceList cpl : cplList) {
                minValue = getMinValue(cpl, contractCustomer);
                // getMinValue gives the lowest priority for this list. The data layer then picks
                // the priority to use from the customer, the price type, the list's own priority
                // and that minimum.
                short minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(contractCustomer.getCustomer().getID(), cpl.getPriceType(), cpl.getPriority(), minValue);
                createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
            }
        } else if (rbCopyPriceListSelected == COPY_SELECTION) {
            proxyPL.setMessage(res.getString("saveSelectedCPL"));
            // A null or empty selection copies no price list.
            if (selectedContractPriceLists != null && selectedContractPriceLists.size() > 0) {
                for (ContractPriceList cpl : selectedContractPriceLists) {
                    minValue = getMinValue(cpl, contractCustomer);
                    short minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(contractCustomer.getCustomer().getID(), cpl.getPriceType(), cpl.getPriority(), minValue);
                    createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
                }
            }
        }
    }

    /**
     * Lowest priority for the customer's price list, depending on whether the contract price list is agreed,
     * whether the customer is its own master account and the usage of the general price list.
     */
    private int getMinValue(ContractPriceList cpl, ContractCustomer contractCustomer) {
        // Each case adds a fixed offset to 1. Agreed lists give 10 or 20 for an own-master-account
        // customer and 30 or 40 otherwise. Lists that are not agreed give 50 or 70 for an own
        // master account and 60 or 80 otherwise. In each pair the lower value is for general price
        // list usage 1 and the higher for usage 0. A missing general price list or any other usage
        // keeps 1. Example: an agreed list with usage 0, for a customer that is not its own master
        // account, gives 1 + 39 = 40.
        int minValue = 1;
        if (cpl.isAgreed()) {
            if (contractCustomer.getCustomer().isOwnMasterAccount()) {
                if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 1) {
                    minValue = minValue + 9;
                    int maxValue = minValue + 9;
                } else if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 0) {
                    minValue = minValue + 19;
                    int maxValue = minValue + 9;
                }
            } else {
                if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 1) {
                    minValue = minValue + 29;
                    int maxValue = minValue + 9;
                } else if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 0) {
                    minValue = minValue + 39;
                    int maxValue = minValue + 9;
                }
            }
        } else {
            if (contractCustomer.getCustomer().isOwnMasterAccount()) {
                if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 1) {
                    minValue = minValue + 49;
                    int maxValue = minValue + 9;
                } else if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 0) {
                    minValue = minValue + 69;
                    int maxValue = minValue + 9;
                }
            } else {
                if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 1) {
                    minValue = minValue + 59;
                    int maxValue = minValue + 9;
                } else if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 0) {
                    minValue = minValue + 79;
                    int maxValue = minValue + 9;
                }
            }
        }
        return minValue;
    }

    private void doProcessPurchaseOrders(ContractCustomer contractCustomer) throws ServerArchipelException {
        if (rbCopyPOSelected == COPY_ALL) {
            proxyPL.setMessage(res.getString("determineAndCreateCPO"));
            // COPY_ALL picks the contract's purchase orders valid in the run's window for the
            // customer's default business unit only, passed as a one-element list.
            ArrayList<ContractPurchaseOrder> contractPurchaseOrdersList = pdContractPurchaseOrder.getAvailableContractPurchaseOrders(contract.getID(), startDate, endDate, Arrays.asList(contractCustomer.getCustomer().getDefaultBU().getID()));
            for (ContractPurchaseOrder contractPurchaseOrder : contractPurchaseOrdersList) {
                createAndInsertToDBContractPOCustomer(contractPurchaseOrder, contractCustomer);
            }
        } else if (rbCopyPOSelected == COPY_SELECTION) {
            proxyPL.setMessage(res.getString("saveSelectedCPO"));
            // Selected orders are linked as given. A null or empty selection copies nothing.
            if (selectedContractPurchaseOrders != null && selectedContractPurchaseOrders.size() > 0) {
                for (ContractPurchaseOrder contractPurchaseOrder : selectedContractPurchaseOrders) {
                    createAndInsertToDBContractPOCustomer(contractPurchaseOrder, contractCustomer);
                }
            }
        }
    }

    private void doProcessWearerFunctions(ContractCustomer contractCustomer) throws ServerArchipelException {
        // COPY_ALL loads the contract's wearer functions, brand-filtered when brandRestriction is
        // set. Selected entries are first filled with loadInfo. Both kinds then get their details
        // and prices loaded before the insert.
        if (rbContractWearerFunctions == COPY_ALL) {
            proxyPL.setMessage(res.getString("determineAndCreateWearerFunctions"));
            ArrayList<ContractWearerFunction> contractWearerFunctions = getCollectionContractWearerFunctions(contractCustomer.getID());
            for (ContractWearerFunction contractWearerFunction : contractWearerFunctions) {
                prepareContractWearerFunctionForInsert(contractWearerFunction);
                createAndInsertToDBContractWearerFunction(contractWearerFunction, contractCustomer);
            }
        } else if (rbContractWearerFunctions == COPY_SELECTION) {
            proxyPL.setMessage(res.getString("saveSelectedWearerFunctions"));
            if (selectedContractWearerFunctions != null && selectedContractWearerFunctions.size() > 0) {
                for (ContractWearerFunction contractWearerFunction : selectedContractWearerFunctions) {
                    pdContractWearerFunction.loadInfo(contractWearerFunction);
                    prepareContractWearerFunctionForInsert(contractWearerFunction);
                    createAndInsertToDBContractWearerFunction(contractWearerFunction, contractCustomer);
                }
            }
        }
    }

    public void doProcessEmblemTemplates(ContractCustomer contractCustomer) throws ServerArchipelException {
        if (rbCopyEmblemTemplatesSelected == COPY_ALL) {
            // proxyPL is null when this public method is called outside doProcess; the progress
            // message is then skipped, and res is only read inside the guard.
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("determineAndCreateEmbTemp"));
            }
            SelectionCriteria sc = new SelectionCriteria();
            // The same contract filter as getCollectionContractWearerFunctions. The brand filter
            // on the contract customer's ID is added when brandRestriction is set.
            sc.addCondition("CONTRACT", 1, Long.valueOf(contract.getID()), 9);
            if (brandRestriction) {
                sc.addCondition("FILTERFORCONTRACTCUSTOMERBRAND", 1, Long.valueOf(contractCustomer.getID()), 9);
            }
            List<ContractEmbTemp> cetList = pdContractEmbTemp.getCollection(sc, true, true);
            for (ContractEmbTemp cet : cetList) {
                createAndInsertToDBContractEmblemTemplate(cet, contractCustomer);
            }
        } else if (rbCopyEmblemTemplatesSelected == COPY_SELECTION) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("saveSelectedEmbTemp"));
            }
            if (!ABSUtil.isEmpty(selectedContractEmblemTemplatesIDs)) {
                // Selected IDs become bare ContractEmbTemp objects. They then get their info,
                // lines and prices loaded, so the copy has the lines and prices that
                // prepareContractEmbTempObjectForInsertIntoEmblemTemplateTable converts.
                List<ContractEmbTemp> cetList = selectedContractEmblemTemplatesIDs.stream().map(id -> {
                    return new ContractEmbTemp(id);
                }).collect(Collectors.toList());

                for (ContractEmbTemp cet : cetList) {
                    pdContractEmbTemp.loadInfo(cet);
                    pdContractEmbTemp.loadLines(cet);
                    pdContractEmbTemp.loadPrices(cet);
                    createAndInsertToDBContractEmblemTemplate(cet, contractCustomer);
                }
            }
        }
    }

    public void createAndInsertToDBContractWearerFunction(ContractWearerFunction contractWearerFunction, ContractCustomer contractCustomer) throws ServerArchipelException {
        // The contract wearer function's ID is saved first. On a unique conflict the object's ID
        // is replaced by the existing customer wearer function's ID, and the link below must still
        // point at the contract side.
        long contractWearerFunctionID = contractWearerFunction.getID();
        long wearerFunctionID = -1L;
        // When the standard inventory check fails, nothing is created or linked; the reason has
        // already been shown as a progress message.
        if (prepareContractStdInventoryForInsert(contractWearerFunction, contractCustomer.getCustomer())) {
            // Uses the list just prepared in contractStandardInventories, so the wearer function
            // is created with its default inventories flagged for insert.
            contractWearerFunction.setDefaultInventories(contractStandardInventories);
            try {
                contractWearerFunction.setCustomer(contractCustomer.getCustomer());
                // The same object, now carrying the customer, is written as a customer wearer
                // function. A duplicate is resolved by looking up the existing one.
                wearerFunctionID = pdWearerFunction.create(contractWearerFunction);
            } catch (UniqueConstrainedException e) {
                contractWearerFunction.setID(pdWearerFunction.getUnique(contractWearerFunction));
                wearerFunctionID = contractWearerFunction.getID();
            }
            try {
                // Links the contract and customer wearer functions. A link that already exists
                // raises UniqueConstrainedException, which is swallowed so a rerun does not fail.
                pdContractWearerFunction.createContractWearerFunctionCust(contractWearerFunctionID, wearerFunctionID);
            } catch (UniqueConstrainedException e) {
            }
        }
    }

    /*
        Copies the contract emblem template to the customer.
        An already existing emblem template is only updated when updateForCompliancy is set.
    */
    public void createAndInsertToDBContractEmblemTemplate(ContractEmbTemp cet, ContractCustomer cc) throws ServerArchipelException {
        // The contract template's ID must be taken before preparation, because
        // prepareContractEmbTempObjectForInsertIntoEmblemTemplateTable resets it to -1. Without
        // this, the link below would be made to -1.
        long contractEmbTempID = cet.getID();
        long emblemTemplateID = -1L;
        prepareContractEmbTempObjectForInsertIntoEmblemTemplateTable(cet, cc);

        try {
            // On a unique conflict the existing customer template's ID is used. With
            // updateForCompliancy, the lines are matched and flagged by setFlagsForUpdate and the
            // template is stored over the existing one.
            emblemTemplateID = pdEmblemTemplate.create(cet);
        } catch (UniqueConstrainedException e) {
            cet.setID(pdEmblemTemplate.getUnique(cet));
            emblemTemplateID = cet.getID();
            try {
                if (updateForCompliancy) {
                    setFlagsForUpdate(cet, emblemTemplateID);
                    pdEmblemTemplate.storeInfo(cet);
                }
            } catch (Exception ex) {
                // Update errors are only handled here, so the link below is still attempted.
                ExceptionHandlerServer.handle(ex);
                //no exception should stop the update process
            }
        }
        try {
            // Duplicate links are ignored, as in the other link helpers.
            pdContractEmbTemp.createContractEmbTempCust(contractEmbTempID, emblemTemplateID);
        } catch (UniqueConstrainedException e) {
        }
    }

    private void setFlagsForUpdate(ContractEmbTemp cet, long emblemTemplateID) throws ServerArchipelException {
        // Loads the customer's existing template so its lines can be matched against the incoming
        // ones.
        EmblemTemplate etAux = new EmblemTemplate(emblemTemplateID);
        pdEmblemTemplate.load(etAux);
        for (EmblemTemplateLine emblemtTempLine : cet.getAllEmblems()) {
            if (etAux.getAllEmblems() != null) {
                for (EmblemTemplateLine emblemtTempLineAux : etAux.getAllEmblems()) {
                    // A line matches when product ID, placement ID and emblem type are equal. A
                    // matched incoming line becomes an update of the existing line by taking its
                    // ID and the 'U' flag; unmatched lines keep the 'I' flag set during
                    // preparation. If several existing lines match, the last one's ID wins.
                    if (emblemtTempLineAux.getProduct() != null && emblemtTempLineAux.getProduct().getID() == emblemtTempLine.getProduct().getID() &&
                            emblemtTempLineAux.getPlacement() != null && emblemtTempLineAux.getPlacement().getID() == emblemtTempLine.getPlacement().getID() &&
                            emblemtTempLineAux.getEmblemType() == emblemtTempLine.getEmblemType()) {
                        emblemtTempLine.setDbFlag('U');
                        emblemtTempLine.setID(emblemtTempLineAux.getID());
                        if (emblemtTempLine.getEmbroideryColors() != null) {
                            emblemtTempLine.setEmbroideryColors(null);
                        }
                    }
                }
            }
        }
    }

    private void addPriceListPerCustomerForEmblems(ContractCustomer cc) throws ServerArchipelException {
        // Ensures the customer has a price list of price type 7 without a general price list. Type
        // 7 is also the price type used for emblem template line prices in
        // prepareContractEmbTempObjectForInsertIntoEmblemTemplateTable.
        PriceListPerCustomer prlpc = new PriceListPerCustomer();
        prlpc.setCustomer(cc.getCustomer());
        prlpc.setPriceType((short) 7);
        prlpc.setGeneralPriceList(null);
        int minValue = 1;
        long customerPriceListID = -1L;
        try {
            // A failed lookup is handled and leaves the ID at -1, so the method goes on to create
            // the list.
            customerPriceListID = pdPriceListPerCustomer.getUnique(prlpc);
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }
        if (customerPriceListID <= 0) {
            // The priority search starts at 90, above the highest value getMinValue returns (80).
            // The active and inactive dates come from the contract customer's window.
            minValue = 90;
            short minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(cc.getCustomer().getID(), (short) 7, (short) 1, minValue);
            prlpc.setPriority(minPriority);
            prlpc.setDateActive(cc.getStartDateCustomerContract());
            prlpc.setDateInactive(cc.getEndDateCustomerContract());
            try {
                pdPriceListPerCustomer.create(prlpc);
            } catch (UniqueConstrainedException e) {
                // A duplicate is absorbed by reading the existing row's ID.
                prlpc.setID(pdPriceListPerCustomer.getUnique(prlpc));
            }
        }
    }

    public void prepareContractWearerFunctionForInsert(ContractWearerFunction contractWearerFunction) throws ServerArchipelException {
        // Details and prices are loaded, and every wearer price is flagged 'I' so the prices are
        // inserted along with the new customer wearer function.
        pdContractWearerFunction.loadDetails(contractWearerFunction);
        pdContractWearerFunction.loadPrices(contractWearerFunction);
        if (contractWearerFunction.getWearerPrices() != null) {
            contractWearerFunction.getWearerPrices().stream().forEach(p -> p.setDbFlag('I'));
        }
    }

    /*
        Prepares the default inventory (standard inventory) of the wearer function for copying to the customer.
        If the default inventory has an EmblemTemplate, that EmblemTemplate must already exist for the customer.
        If the default inventory has a Product, that Product must already exist for the customer.
        Restriction: if the EmblemTemplate or Product doesn't exist for the customer, the wearer function cannot be copied
    */
    private boolean prepareContractStdInventoryForInsert(ContractWearerFunction cwf, Customer customer) throws ServerArchipelException {
        // Loaded by the contract wearer function's ID, so this must run before
        // createAndInsertToDBContractWearerFunction can replace that ID. A null result means
        // nothing to check and returns true.
        contractStandardInventories = pdContractStdInventory.loadAll(cwf.getID());
        if (contractStandardInventories != null) {
            for (ContractStdInventory contractStandardInventory : contractStandardInventories) {
                //EmblemTemplate
                if (contractStandardInventory.getContractEmbTemp() != null) {
                    // Looks up the customer's template by the contract template's code. If no
                    // positive ID comes back, the copy stops with msgWearerFunctionCannotBeCopied,
                    // and the items handled so far are never used because the caller drops the
                    // list on false.
                    EmblemTemplate emblemTemplate = new EmblemTemplate();
                    emblemTemplate.setCustomer(customer);
                    emblemTemplate.setCode(contractStandardInventory.getContractEmbTemp().getCode());
                    long emblemTemplateID = pdEmblemTemplate.getUnique(emblemTemplate);
                    if (emblemTemplateID <= 0) {
                        proxyPL.setMessage(MessageFormat.format(res.getString("msgWearerFunctionCannotBeCopied"), cwf.getCode()));
                        return false;
                    }
                    // The customer's template is set on the inventory item, so the item refers to
                    // the customer's copy.
                    emblemTemplate.setID(emblemTemplateID);
                    contractStandardInventory.setEmblemTemplate(emblemTemplate);
                }
                //Product
                if (contractStandardInventory.getProduct() != null) {
                    // The product side only needs a product list for the customer, which
                    // existsPLPC checks for this item. A missing one stops the copy with
                    // msgWearerFunctionProductNotExists.
                    boolean existsPLPC = pdContractStdInventory.existsPLPC(customer.getID(), contractStandardInventory);
                    if (!existsPLPC) {
                        proxyPL.setMessage(MessageFormat.format(res.getString("msgWearerFunctionProductNotExists"), cwf.getCode()));
                        return false;
                    }
                }
                // Each accepted item is flagged for insert and tied to this wearer function. Its
                // default prices are then loaded and flagged 'I' as well.
                contractStandardInventory.setDbFlag('I');
                contractStandardInventory.setWearerFunction(cwf);

                //Prices
                pdContractStdInventory.loadPrices(contractStandardInventory);
                if (contractStandardInventory.getDefaultPrices() != null) {
                    contractStandardInventory.getDefaultPrices().stream().forEach(p -> p.setDbFlag('I'));
                }
            }
        }
        return true;
    }

    /**
     * Navigates through the objects wrapped by ContractEmbTemp and prepares them for insert as
     * EmblemTemplate, EmblemTemplateLine, EmblemTemplatePrice, EmblemTemplateLinePrice
     *
     * @param cet - ContractEmbTemp
     * @param cc  - ContractCustomer
     */
    private void prepareContractEmbTempObjectForInsertIntoEmblemTemplateTable(ContractEmbTemp cet, ContractCustomer cc) {
        // ID -1 makes pdEmblemTemplate.create insert a new template for the customer. Callers that
        // need the contract template's ID read it before this call.
        cet.setID(-1);
        cet.setCustomer(cc.getCustomer());
        if (cet.getAllEmblems() != null) {
            // Every line and its embroidery colors get 'I', and the line prices of type 7 are
            // converted into EmblemTemplateLinePrice objects.
            for (EmblemTemplateLine etl : cet.getAllEmblems()) {
                etl.setDbFlag('I');
                if (etl.getEmbroideryColors() != null) {
                    etl.getEmbroideryColors().stream().forEach(ec -> ec.setDbFlag('I'));
                }
                copyEmblemTemplateLinePrices(etl, 7);
            }
        }
        if (cet.getAllPrices(8) != null) {
            // Template prices of type 8 are rebuilt as new EmblemTemplatePrice objects with ID -1
            // and flag 'I', keeping price, start date and the contract template reference. Every
            // entry must be a ContractEmbTempPrice, or the cast fails.
            List<GenericPrice> pricesForEmblemTemplate = cet.getAllPrices(8).stream().map(cetp -> new EmblemTemplatePrice(-1, cetp.getPrice(), cetp.getStartDate(), ((ContractEmbTempPrice) cetp).getContractEmbTemp(), 'I')).collect(Collectors.toList());
            cet.setAllPrices(8, new ArrayList<>(pricesForEmblemTemplate));
        }
    }

    private void copyEmblemTemplateLinePrices(EmblemTemplateLine etl, int priceType) {
        if (etl.getAllPrices(priceType) != null) {
            // Same conversion for line prices. Each entry must be a ContractEmbTempLinePrice, and
            // the list is replaced by new EmblemTemplateLinePrice objects with ID -1 and flag 'I'.
            List<GenericPrice> pricesForEmblemTemplateLine = etl.getAllPrices(priceType).stream().map(cetlp -> new EmblemTemplateLinePrice(-1, cetlp.getPrice(), cetlp.getStartDate(), ((ContractEmbTempLinePrice) cetlp).getContractEmbTempLine(), 'I')).collect(Collectors.toList());
            etl.setAllPrices(priceType, new ArrayList<>(pricesForEmblemTemplateLine));
        }
    }

    //test if the customer is already attached to the contract
    public ContractCustomer createAndInsertToDBContractCustomer(ContractCustomer cc) throws ServerArchipelException {
        // A negative result means the customer is not on the contract yet, so the object is
        // filled, gets the contract's quantity control flags and is created. Any other result, 0
        // included, is adopted as the existing ID, and the object is not rebuilt.
        long contratcCustomerID = pdContractCustomer.getContractCustomerID(cc.getCustomerID(), cc.getContractID());
        if (contratcCustomerID < 0) {
            buildContractCustomer(cc);
            setProcessContractQuantityControl(cc);
            pdContractCustomer.create(cc);
        } else {
            cc.setID(contratcCustomerID);
        }
        return cc;
    }


    private void buildContractCustomer(ContractCustomer cc) {
        // The contract is referenced by a new object holding only its ID. The run's start and end
        // dates become the customer's contract window, which later bounds purchase orders, price
        // lists and product lists.
        cc.setContract(new Contract(contract.getID()));
        cc.setContractID(contract.getID());
        cc.setCustomerID(cc.getCustomer().getID());
        cc.setStartDateCustomerContract(startDate);
        cc.setEndDateCustomerContract(endDate);
    }

    public void createAndInsertToDBContractPOCustomer(ContractPurchaseOrder cpo, ContractCustomer cc) throws ServerArchipelException {
        ContractPOCustomer cpoc = new ContractPOCustomer();
        // The link takes the purchase order's ID, plus a contract customer reference that holds
        // only its ID.
        cpoc.setID(cpo.getID());
        cpoc.setContractCustomer(new ContractCustomer(cc.getID()));
        // The validity is the overlap of both windows: the later start and the earlier end.
        // Example: an order from day 10 to day 200 and a customer window from day 1 to day 150
        // give day 10 to day 150.
        cpoc.setStartDateContractPOCustomer(cpo.getStartDate().compareTo(cc.getStartDateCustomerContract()) > 0 ? cpo.getStartDate() : cc.getStartDateCustomerContract());
        cpoc.setEndDateContractPOCustomer(cpo.getExpirationDate().compareTo(cc.getEndDateCustomerContract()) < 0 ? cpo.getExpirationDate() : cc.getEndDateCustomerContract());
        try {
            // A link that already exists is ignored.
            pdContractPOCustomer.create(cpoc);
        } catch (UniqueConstrainedException e) {
        }
    }

    public void createAndInsertToDBContractCustomerBrand(ContractCustomer cc, ContractBrand cb) throws ServerArchipelException {
        // Checks first instead of catching a conflict. The link row takes the contract customer's
        // ID as its own ID, plus the brand ID.
        if (!pdContractCustomerBrand.existsContractCustomerBrand(cc.getID(), cb.getID())) {
            ContractCustomerBrand ccb = new ContractCustomerBrand();
            ccb.setID(cc.getID());
            ccb.setContractBrandID(cb.getID());
            pdContractCustomerBrand.create(ccb);
        }
    }

    public void createAndInsertToDBPriceListPerCustomer(ContractPriceList cpl, ContractCustomer contractCustomer, short priority) throws ServerArchipelException {
        PriceListPerCustomer prlpc = new PriceListPerCustomer();
        prlpc.setCustomer(contractCustomer.getCustomer());
        prlpc.setPriceType(cpl.getPriceType());
        prlpc.setPriority(priority);
        prlpc.setGeneralPriceList(cpl.getGeneralPriceList());
        // Same overlap rule as for purchase orders: the later of the two starts and the earlier of
        // the two ends of the price list and the customer window.
        prlpc.setDateActive(cpl.getStartDate().compareTo(contractCustomer.getStartDateCustomerContract()) > 0 ? cpl.getStartDate() : contractCustomer.getStartDateCustomerContract());
        prlpc.setDateInactive(cpl.getEndDate().compareTo(contractCustomer.getEndDateCustomerContract()) < 0 ? cpl.getEndDate() : contractCustomer.getEndDateCustomerContract());
        try {
            // On a duplicate, the existing row's ID is read instead of failing.
            pdPriceListPerCustomer.create(prlpc);
        } catch (UniqueConstrainedException e) {
            prlpc.setID(pdPriceListPerCustomer.getUnique(prlpc));
        }
    }

    /**
     * Annotated with NESTED propagation and doCommit. It is called once per product from
     * doProcessProducts through self(this), where an exception is caught for that product alone.
     */
    @AbsTransactional(propagation = AbsPropagation.NESTED, doCommit = true)
    public void createAndInsertToDBProductListPerCustomer(ContractProduct cp, List<ContractProduct> productParts, ContractCustomer cc) throws ServerArchipelException {
        // The parts are read by position and cast, so the list needs at least five entries in the
        // order billing, additional billing, order delivery, miscellaneous, budget protection.
        // Only the billing part must be non-null.
        ContractProductBilling cpb = (ContractProductBilling) productParts.get(0);
        ContractProductAddBilling cpab = (ContractProductAddBilling) productParts.get(1);
        ContractProductOrderDelivery cpod = (ContractProductOrderDelivery) productParts.get(2);
        ContractProductMiscellaneous cpm = (ContractProductMiscellaneous) productParts.get(3);
        ContractProductBgProtection cpbgp = (ContractProductBgProtection) productParts.get(4);
        // With no billing part, or a billing method of 0, the product is not copied at all.
        if (cpb == null || cpb.getBillingMethod() == 0) {
            return;
        }
        ProductListPerCustomer plpc = new ProductListPerCustomer();
        plpc.setCustomer(cc.getCustomer());
        plpc.setProduct(new Product(cp.getProduct().getID()));
        plpc.setSizeDefinition(new SizeDefinition(cp.getSizeDefinition().getID()));
        plpc.setFinishingMethod(new FinishingMethod(cp.getFinishingMethod().getID()));
        // Active from the later of the product's start and the customer's contract start. It stays
        // open-ended through ABSUtil.getABSMaxDate.
        Date dateActive = cp.getStartDate().compareTo(cc.getStartDateCustomerContract()) > 0 ? cp.getStartDate() : cc.getStartDateCustomerContract();
        plpc.setDateActive(dateActive);
        plpc.setDateInactive(ABSUtil.getABSMaxDate());
        try {
            // A product list already defined for the customer is not duplicated. It is linked to
            // this contract product only when getPLPCIDIfNotLinkedToContract returns a positive
            // ID, and the method returns either way. An SQLException is handled and also skips the
            // product.
            if (pdProductListPerCustomer.checkProductAlreadyDefinedForCopyPLPC(cc.getCustomer(), plpc) > 0) {
                long plpcID = pdContractProductPLPC.getPLPCIDIfNotLinkedToContract(plpc);
                if (plpcID > 0) {
                    plpc.setID(plpcID);
                    ContractProductPLPC contractProductPLPC = new ContractProductPLPC(cp.getID());
                    contractProductPLPC.setPlpc(plpc);
                    pdContractProductPLPC.create(contractProductPLPC);
                }
                return;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        }

        ///---------------BILLING------------------
        plpc.setBillingMethod(cpb.getBillingMethod());
        // Billing settings are copied field by field. The optional parts below are copied only
        // when present, and budget protection becomes a new record flagged 'I' attached to the
        // product list.
        plpc.setChangesPerWeek(cpb.isChangesPerWeek());
        plpc.setChargeOverUse(cpb.isChargeOverUse());
        plpc.setRentPriceFrequency(cpb.isRentPricePerFrequency());
        plpc.setChargeWashesOnlyForCOG(cpb.getChargeWashesOnlyForCOG());
        plpc.setInventoryBillingType(cpb.getInventoryBillingType());
        plpc.setMinimumTurnAround(cpb.getMinimumTurnAround());
        plpc.setMinimumQuantity(cpb.getMinimumQuantity());
        plpc.setMinFrequency(cpb.getMinimumFrequency());
        plpc.setChargeLossForPool(cpb.isChargeLossForPool());
        plpc.setChargeLossUniquePoolDays(cpb.getChargeLossUniquePoolDays());
        plpc.setPriceUsage(cpb.getPriceUsage());
        plpc.setChargeRentNoReturnPoolAfterWeeks(cpb.getChargeRentNoReturnPoolAfterWks());
        plpc.setChargeRentNotReturned(cpb.getChargeRentNotReturned());
        plpc.setPercentageAfterDepreciation(cpb.getPercentageAfterDepreciation());
        plpc.setInvoiceFreqRelatedRentPrice(cpb.isInvoiceFreqRelatedRentPrice());
        plpc.setInvWashBasedOnSoil(cpb.isInvWashBasedOnSoilCount());
        plpc.setChargeWashesPack(cpb.getChargeWashesPack());
        plpc.setReturnStockAllowed((cpb.isReturnStockAllowed()));

        if (cpab != null) {
            plpc.setSeasonType(cpab.getSeasonType());
            plpc.setSeasonalRent(cpab.getSeasonalRent());
            plpc.setChargeRentInactiveSeason(cpab.isChargeWashInactiveSeason());
            plpc.setResidualValueScheme(cpab.getResidualValueScheme());
            plpc.setSrcMethod(cpab.getSrcMethod());
            plpc.setSrcPercentageSoilCount(cpab.getSrcPercentageSoilCount());
            plpc.setSrcPercentageInventory(cpab.getSrcPercentageInventory());
            plpc.setSrcPercentageBilledQty(cpab.getSrcPercentageBilledQty());
            plpc.setSrcFrequency(cpab.getSrcFrequency());
            plpc.setSrcChargeRent(cpab.getSrcChargeRent());
            plpc.setShowFOCRentOnInvoice(cpab.isShowFOCRentOnInvoice());
            plpc.setResetRvUponReissue(cpab.getResetRVUponReissue());
            plpc.setDeliverReplaceQty(cpab.isDeliverReplacementQty());
        }

        if (cpod != null) {
            plpc.setDelayedEvenExchange(cpod.getDelayedEvenExchange());
            plpc.setDeeDeliveryFrequency(cpod.getDeeDeliveryFrequency());
            plpc.setStraightEvenExchange(cpod.isStraightEvenExchange());
            plpc.setOrderViaWeb(cpod.isOrderViaWeb());
            plpc.setSoilCountMethod(cpod.getSoilCountMethod());
            plpc.setCleanCount(cpod.isCleanCount());
            plpc.setCodeUniquely(cpod.isCodeUniquely());
            plpc.setOnSiteInventoryCount(cpod.isOnsiteInventoryCount());
            plpc.setAutomaticSales(cpod.isAutomaticSales());
            plpc.setCustomerRelated(cpod.isCustomerRelated());
            plpc.setAutoReplAfterLifeTime(cpod.isAutoReplAfterLifeTime());
            plpc.setAllowReturnToStock(cpod.getAllowReturnToStock());
            plpc.setRaggedItemAction(cpod.getRaggedItemAction());
            plpc.setSoilCountMethod(cpod.getSoilCountMethod());
            plpc.setAutoSoilPercentage(cpod.getAutoSoilPercentage());
        }

        if (cpm != null) {
            plpc.setCustomCode(cpm.getCustomCode());
            plpc.setCustomDescription(cpm.getCustomDescription());
            plpc.setEANNumber(cpm.getEanNumber());
            plpc.setNANNumber(cpm.getNanNumber());
            plpc.setSalesPerson(cpm.getSalesEmployee());
            plpc.setCommissionPayable(cpm.isCommissionPayable());
            plpc.setSalesEmployee2(cpm.getSalesEmployee2());
            plpc.setContractPurchaseOrder(cpm.getContractPurchaseOrder());
            plpc.setContractPurchaseOrderLine(cpm.getContractPurchaseOrderLine());
            plpc.setGainReason(cpm.getGainReason());
            plpc.setGainedFrom(cpm.getGainCompetitor());
            plpc.setLostReason(cpm.getLostReason());
            plpc.setLostTo(cpm.getLostCompetitor());
            plpc.setRemark(cpm.getRemark());
        }

        if (cpbgp != null) {
            PLPCBudgetProtection plpcBudgetProtection = new PLPCBudgetProtection();
            plpcBudgetProtection.setGarmentLoss(cpbgp.isGarmentLoss());
            plpcBudgetProtection.setGarmentMaintenance(cpbgp.isGarmentMaintenance());
            plpcBudgetProtection.setGarmentRepair(cpbgp.isGarmentRepair());
            plpcBudgetProtection.setGarmentSetup(cpbgp.isGarmentSetup());
            plpcBudgetProtection.setMmpSpecificPercentage(cpbgp.getMmpSpecificPercentage());
            plpcBudgetProtection.setMBYOPercentage(cpbgp.getMBYOPercentage());
            plpcBudgetProtection.setDbFlag('I');
            plpc.setPlpcBudgetProtection(plpcBudgetProtection);
        }

        // createCustomerDeliveryDays runs first, so any days it stores already exist when the
        // customer's days for this merchandise type are loaded onto the product list (only with
        // deliveryDaysUS on).
        int productTypeOfMerchandise = pdProduct.getTypeOfMerchandiseForContractProduct(cp.getID());
        createCustomerDeliveryDays(productTypeOfMerchandise, cc.getCustomer().getID());

        if (deliveryDaysUS) {
            ArrayList<DeliveryDay> customerDeliveryDays = pdCustomer.loadDeliveryDays(cc.getCustomer().getID(), productTypeOfMerchandise);
            plpc.setDeliveryDays(customerDeliveryDays);
        }

        // Customer activities are created before the product list. The ID returned by create is
        // then used for the contract link row.
        pdProduct.createPgpcAndCustomerActivities(plpc.getProduct(), plpc.getCustomer());
        plpc.setID(pdProductListPerCustomer.create(plpc));
        ContractProductPLPC contractProductPLPC = new ContractProductPLPC(cp.getID());
        contractProductPLPC.setPlpc(plpc);
        pdContractProductPLPC.create(contractProductPLPC);
    }

    private void createCustomerDeliveryDays(int productTypeOfMerchandise, long customerID) throws ServerArchipelException {
        // Only merchandise type 2 is handled: the days from getLinenDeliveryDays are stored for
        // the customer under type 2, and an empty result stores nothing. The cast requires the
        // returned list to be an ArrayList.
        if (productTypeOfMerchandise == 2) {
            List<DeliveryDay> linenDeliveryDays = pdProduct.getLinenDeliveryDays(customerID);
            if (!linenDeliveryDays.isEmpty()) {
                pdCustomer.storeDeliveryDays(customerID, 2, (ArrayList<DeliveryDay>) linenDeliveryDays);
            }
        }
    }

    @AbsTransactional(propagation = AbsPropagation.NESTED, doCommit = true)
    public void linkTheOldPLPCToContractProduct(long customerID) throws ServerArchipelException {
        // Collects the customer's product lists that no contract links to. Each is linked to the
        // contract product of this contract with the same product, size definition and finishing
        // method; a result of 0 or less leaves it unlinked.
        ArrayList<DTOProductListPerCustomer> plpcList = pdContractProductPLPC.getNotLinkedPLPCToContract(customerID);
        for (DTOProductListPerCustomer plpc : plpcList) {
            long contractProductID = pdContractProduct.getContractProductForContractAndPLPC(contract.getID(), plpc.getProductID(), plpc.getSizeDefinitionID(), plpc.getFinishingMethodID());
            if (contractProductID > 0) {
                ContractProductPLPC cpPLPC = new ContractProductPLPC(contractProductID);
                cpPLPC.setPlpc(new ProductListPerCustomer(plpc.getID()));
                pdContractProductPLPC.create(cpPLPC);
            }
        }
    }

    public void copyListIfNecessary(ContractProduct contractProduct, ProcessAddCustomerToContract processAddCustomerToContract, ContractCustomer contractCustomer, List<ContractProduct> productParts, ContractService contractService) throws ServerArchipelException {
        // A dummy product list, built from the contract product and its billing part, is the probe
        // for the price checks below. The contract is loaded so its own start and end dates, not
        // the run's window, select the available price lists.
        ProductListPerCustomer plpc = contractService.createDummyPLPC(contractProduct, (ContractProductBilling) productParts.get(0));
        pdContract.loadInfo(contractProduct.getContract());
        List<ContractPriceList> contractList = pdContractPriceList.getAvailableContractPriceLists(contractProduct.getContract().getID(), contractProduct.getContract().getStartDate(), contractProduct.getContract().getEndDate());
        PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
        // Today's date is the reference date for every price check below.
        Date date = new Date(System.currentTimeMillis());

        // Lists are split by price types 2, 1, 4, 3 and 9. Lists of any other type are not copied
        // by this method.
        List<ContractPriceList> rentList = contractList.stream().filter(el -> el.getPriceType() == 2).collect(Collectors.toList());
        List<ContractPriceList> washList = contractList.stream().filter(el -> el.getPriceType() == 1).collect(Collectors.toList());
        List<ContractPriceList> salesList = contractList.stream().filter(el -> el.getPriceType() == 4).collect(Collectors.toList());
        List<ContractPriceList> replaceList = contractList.stream().filter(el -> el.getPriceType() == 3).collect(Collectors.toList());
        List<ContractPriceList> insuranceList = contractList.stream().filter(el -> el.getPriceType() == 9).collect(Collectors.toList());

        if (rentList != null && rentList.size() > 0) {
            for (ContractPriceList cpl : rentList) {
                // A type 2 list is copied only when its general price list has a matching price
                // for the probe. The priority is found as in doProcessPriceLists, and the insert
                // goes through the instance passed in as processAddCustomerToContract.
                boolean rentPrice = pricesPDHelper.existsGeneralRentPriceForReleaseProduct(cpl.getGeneralPriceList(), plpc, date, true, false);
                if (rentPrice) {
                    int minValue = 1;
                    minValue = getMinValue(cpl, contractCustomer);
                    short minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(contractCustomer.getCustomer().getID(), cpl.getPriceType(), cpl.getPriority(), minValue);
                    processAddCustomerToContract.createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
                }
            }
        }

        if (washList != null && washList.size() > 0) {
            for (ContractPriceList cpl : washList) {
                // Same pattern for type 1, using existsGeneralWashPriceForReleaseContractProduct
                // as the check.
                boolean washPrice = pricesPDHelper.existsGeneralWashPriceForReleaseContractProduct(cpl.getGeneralPriceList(), plpc, date);
                if (washPrice) {
                    int minValue = 1;
                    minValue = getMinValue(cpl, contractCustomer);
                    short minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(contractCustomer.getCustomer().getID(), cpl.getPriceType(), cpl.getPriority(), minValue);
                    processAddCustomerToContract.createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
                }
            }
        }

        if (salesList != null && salesList.size() > 0) {
            for (ContractPriceList cpl : salesList) {
                // For type 4 the check is
                // existsAndNotZeroGeneralSalesPriceForReleasedContractProduct.
                boolean salePrice = pricesPDHelper.existsAndNotZeroGeneralSalesPriceForReleasedContractProduct(cpl.getGeneralPriceList(), plpc, date);
                if (salePrice) {
                    int minValue = 1;
                    minValue = getMinValue(cpl, contractCustomer);
                    short minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(contractCustomer.getCustomer().getID(), cpl.getPriceType(), cpl.getPriority(), minValue);
                    processAddCustomerToContract.createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
                }
            }
        }

        if (replaceList != null && replaceList.size() > 0) {
            for (ContractPriceList cpl : replaceList) {
                // Type 3 lists use existsGeneralReplacePriceForReleaseProduct as the check.
                boolean replacePrice = pricesPDHelper.existsGeneralReplacePriceForReleaseProduct(cpl.getGeneralPriceList(), plpc, date);
                if (replacePrice) {
                    int minValue = 1;
                    minValue = getMinValue(cpl, contractCustomer);
                    short minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(contractCustomer.getCustomer().getID(), cpl.getPriceType(), cpl.getPriority(), minValue);
                    processAddCustomerToContract.createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
                }
            }
        }

        if (insuranceList != null && insuranceList.size() > 0) {
            // Type 9 lists are copied without any price check.
            for (ContractPriceList cpl : insuranceList) {
                int minValue = 1;
                minValue = getMinValue(cpl, contractCustomer);
                short minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(contractCustomer.getCustomer().getID(), cpl.getPriceType(), cpl.getPriority(), minValue);
                processAddCustomerToContract.createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
            }
        }
    }

    public ArrayList<ContractWearerFunction> getCollectionContractWearerFunctions(long contractCustomerID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // The contract customer ID is only used for the brand filter, which is added when
        // brandRestriction is set.
        sc.addCondition("CONTRACT", 1, Long.valueOf(contract.getID()), 9);
        if (brandRestriction) {
            sc.addCondition("FILTERFORCONTRACTCUSTOMERBRAND", 1, Long.valueOf(contractCustomerID), 9);
        }
        return pdContractWearerFunction.getCollection(sc);
    }

    private ContractComponentQtyCtrl loadContractQuantityControl(long contractID) {
        try {
            // A failed load is handled and replaced by a new ContractComponentQtyCtrl for the
            // contract, built with true, so creating the contract customer can go on.
            return pdContractComponentQtyCtrl.getContractComponentQtyControl(contractID);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
            return new ContractComponentQtyCtrl(contractID, true);
        }
    }

    private void setProcessContractQuantityControl(ContractCustomer contractCustomer) {
        // Copies the contract-level wearer and cpl quantity control flags onto the contract
        // customer before it is created.
        ContractComponentQtyCtrl contractComponentQtyCtrl = loadContractQuantityControl(contractCustomer.getContractID());
        contractCustomer.setWearerQtyControl(contractComponentQtyCtrl.isWearerQtyControl());
        contractCustomer.setCplQtyControl(contractComponentQtyCtrl.isCplQtyControl());
    }
}
