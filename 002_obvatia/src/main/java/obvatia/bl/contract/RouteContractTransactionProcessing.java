package obvatia.bl.contract;

import obvatia.bl.AmountPerDay;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.FirstDeliverySchemeSplit;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductConversionProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.billing.IPDPLPCInsurancePrice;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductAddBilling;
import obvatia.dal.contract.IPDContractProductBgProtection;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractProductImageCare;
import obvatia.dal.contract.IPDContractProductMiscellaneous;
import obvatia.dal.contract.IPDContractProductOrderDelivery;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBgProtectionPrice;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerReplacementPrice;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDFirstDeliveryScheme;
import obvatia.dal.customer.IPDPLPCBudgetProtection;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDSeason;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NestedTransactionProcessException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RouteContractTransactionProcessing implements MethodObject {
	
	/**
	 * The session is read once when the bean is built, so each prototype instance uses the
	 * business unit that was current when it was created.
	 */
	private Session session = AppServer.getCurrentSession();
	private static final String	TAB	= "\t";
	public static final String PROCESS_OK = "";
	ProxyCallbackProgressListenerWithLogger proxyPL;
	private ABSResourceBundle res;
	private boolean hasBudgetProtection;
	private boolean hasImageCare;
	private boolean deliveryDaysUS;
	private boolean defaultCleanReturn;
	private int deliveryStdHistory;
	private boolean hasFixedDeliveryAndBilling;
	
	private IPDRouteTransaction pdRouteTransaction;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDCustomer pdCustomer;
	private IPDContractProduct pdContractProduct;
	private IPDContractProductBilling pdContractProductBilling;
	private IPDContractProductAddBilling pdContractProductAddBilling;
	private IPDContractProductOrderDelivery pdContractProductOrderDelivery;
	private IPDContractProductMiscellaneous pdContractProductMiscellaneous;
	private IPDContractProductImageCare pdContractProductImageCare;
	private IPDContractProductBgProtection pdContractProductBgProtection;
	private IPDContractProductPLPC pdContractProductPLPC;
	private IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;
	private IPDCustomerRentPrice pdCustomerRentPrice;
	private IPDCustomerReplacementPrice pdCustomerReplacementPrice;
	private IPDCustomerWashPrice pdCustomerWashPrice;
	private IPDCustomerSalesPrice pdCustomerSalesPrice;
	private IPDPLPCInsurancePrice pdPlpcInsurancePrice;
	private IPDCustomerImageCarePrice pdCustomerImageCarePrice;
	private IPricesPDHelper pdPrices;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDTransportArticle pdTransportArticle;
	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDPLPCBudgetProtection pdPLPCBudgetProtection;
	private IPDSeason pdSeason;
	private IPDReasonCode pdReasonCode;
	private IPDQualityGrade pdQualityGrade;
	private IPDFirstDeliveryScheme pdFirstDeliveryScheme;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDUniqueItemRoute pdUniqueItemRoute;
	private IPDDepartment pdDepartment;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDDeliveryScheme pdDeliveryScheme;
	private IPDPriceListPerCustomer pdPriceListPerCustomer;
	private String msgError = "";
		
	/**
	 * Loads the module flags and system settings of the plant once, before the route
	 * transactions are processed.
	 * @throws ServerArchipelException
	 */
	private void initializeModulesAndSystemSettings() throws ServerArchipelException {

		// Each flag is read separately. A failure is only logged and leaves the field at its
		// default of false or 0, so one missing setting does not block the others.
		try {
			hasBudgetProtection = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit()
					.getPlant().getCode(), "BUDGETPROTECTION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		try {
			hasImageCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit()
					.getPlant().getCode(), "IMAGECARE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		try {
			deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(session
					.getCurrentBusinessUnit().getPlant(), "DELIVERYDAYS_US");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Error getting DELIVERYDAYS_US System setting");
		}
		try {
			defaultCleanReturn = AppServer.getInstance().getBooleanSettingValue(session
					.getCurrentBusinessUnit().getPlant(), "DEFAULTCLEANRETURN");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Error getting DEFAULTCLEANRETURN System setting");
		}
		try {
			deliveryStdHistory = AppServer.getInstance().getIntSettingValue(session
					.getCurrentBusinessUnit().getPlant(), "DELIVERYSTDHISTORY");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Error getting DELIVERYSTDHISTORY System setting");
		}
		try {
			hasFixedDeliveryAndBilling = AppServer.getInstance().hasModule(session
					.getCurrentBusinessUnit().getPlant().getCode(), "FIXEDDELIVERYANDBILLING");
		} catch (Exception e) { ExceptionHandler.handleWithLogOnly(e, e.getMessage()); }
	}
	
	/**
	 * This method will start and stop the different processing steps of the route contract 
	 * transactions based on the route control record set to processing in route contract status.
	 * @param proxyPLogger
	 * @param rc
	 */
	public void processRouteContractTransactions(ProxyCallbackProgressListenerWithLogger proxyPLogger, RouteControl rc) {
		proxyPL = proxyPLogger;
		res = ABSResourceBundle.getBundle("CompleteSettlement_Res");
	
		try {
			pdPrices = (Main.getBean(PricesPDHelper.class));
			initializeModulesAndSystemSettings();
			// The count covers every approved contract transaction of this route control. The bar
			// gets one extra subunit, so it only reaches its end after the last transaction has
			// been started.
			final int approvedRouteContractTransSize = pdRouteTransaction.getAllApprovedContractTrans(rc.getID());
			//One subunit more than the number of approved transactions
			proxyPLogger.setNoOfSubunitsBar(approvedRouteContractTransSize + 1);

			// The six passes run in this fixed order: billing adds, quits and modifies first, then
			// delivery adds, quits and modifies. An add-delivery transaction looks up its plpc, so
			// the plpcs created by add-billing earlier in the same run already exist when the
			// delivery passes read them. Each pass goes through self(this) and not a plain call,
			// and each pass handles its own failures per transaction.
			self(this).processAllAddBillingTransactions(rc);
			self(this).processAllQuitBillingTransactions(rc);
			self(this).processAllModifyBillingTransactions(rc);
			self(this).processAllAddDeliveryTransactions(rc);
			self(this).processAllQuitDeliveryTransactions(rc);
			self(this).processAllModifyDeliveryTransactions(rc);
		} catch (Exception e) {
			proxyPLogger.setErrorMessage(TAB + TAB + e.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}
	
	/**
	 * Get all approved contract transactions to add products with billing to the customer. 
	 * @param rc
	 * @throws ServerArchipelException
	 */
	public void processAllAddBillingTransactions(RouteControl rc) throws ServerArchipelException {		
		final List<RouteTransaction> addProductTransactions = pdRouteTransaction
				.getContractApprovedTransForAddOrModifyProductBilling(rc.getID(), 500);

		for (RouteTransaction routeTransaction : addProductTransactions) {
			initializeRouteTransactionProcessing(routeTransaction);

			try {
				Long plpcID = isPlpcAlreadyCreatedForContractProduct(routeTransaction);
				//If a plpc already exists for the contract product, only a rent price for changes per week
				// or frequency is created. Size code is re-evaluated (contract product size definition
				// might be different)
				boolean createChangesPerWeekOrFrequency = routeTransaction.getNumberValue4() > 0 
						&& routeTransaction.getNumberValue2() == 3L;
				// There are three outcomes. If a plpc exists and the transaction carries a
				// changes-per-week or frequency value (value4 > 0 with value2 == 3), only a rent
				// price is added. If a plpc exists without that value, nothing is done, msgError
				// keeps the overlap message, and the transaction is marked as error. A negative id
				// means no plpc exists, and a full add is done. An id of exactly 0 matches neither
				// branch and is stored as processed with id 0.
				if (plpcID > 0 && createChangesPerWeekOrFrequency) {
					// getPLPCIfActive returns null when the plpc is not active on the start date.
					// It then sets the not-active message, and the transaction is marked as error.
					ProductListPerCustomer plpc = getPLPCIfActive(plpcID, routeTransaction.getDateValue1());
					if (plpc != null) {
						plpc.getSizeDefinition().setCode(pdSizeDefinition.getSizeDefinitionCode(plpc.getSizeDefinition().getID()));
						//Prices are only compared with the contract prices outside contract category 4
						int routeServiceCategory = pdContractProduct.getContractCategory(routeTransaction.getNumberValue1());
						// Contract category 4 passes checkPrices=false, so its rent price is created
						// whenever it is above zero. Other categories only create it when it differs
						// from the contract rent price.
						createCustomerRentPrice(routeTransaction, plpc, routeServiceCategory != 4);
						msgError = PROCESS_OK;
					}
				} else if (plpcID < 0) {
					plpcID = self(this).processAddProductBillingTransaction(routeTransaction);
				}
				updateRouteContractTransaction(msgError, routeTransaction, plpcID);
			} catch (Exception e) {
				proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
	}


	/**
	 * Get all approved contract transactions to modify the billing of a product in the
	 * customer contract. The plpc should already be active on the contract application date.
	 * @param rc
	 * @throws ServerArchipelException
	 */
	public void processAllModifyBillingTransactions(RouteControl rc) throws ServerArchipelException {
		final List<RouteTransaction> modifyBillingTransactions = pdRouteTransaction
				.getContractApprovedTransForAddOrModifyProductBilling(rc.getID(), 504);

		for (RouteTransaction routeTransaction : modifyBillingTransactions) {
			initializeRouteTransactionProcessing(routeTransaction);

			try {
				ProductListPerCustomer plpc = getPLPCIfActive(routeTransaction.getNumberValue1(), routeTransaction.getDateValue1());
				if (plpc != null) {
					self(this).processModifyProductBillingTransaction(routeTransaction, plpc);
				}
				updateRouteContractTransaction(msgError, routeTransaction, routeTransaction.getNumberValue1());
			} catch (Exception e) {
				proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
	}	

	/**
	 * Get all approved contract transactions to terminate the billing of a product.
	 * The plpc should already be active on the contract application date.
	 * @param rc
	 * @throws ServerArchipelException
	 */
	public void processAllQuitBillingTransactions(RouteControl rc) throws ServerArchipelException {
		final List<RouteTransaction> quitBillingTransactions = pdRouteTransaction
				.getContractApprovedTransForQuitProductOrDeliveryBilling(rc.getID(), 501);

		for (RouteTransaction routeTransaction : quitBillingTransactions) {
			initializeRouteTransactionProcessing(routeTransaction);

			try {
				ProductListPerCustomer plpc = getPLPCIfActive(routeTransaction.getNumberValue1(), routeTransaction.getDateValue1());
				if (plpc != null) {
					self(this).processQuitProductBillingTransaction(routeTransaction, plpc);
				}
				updateRouteContractTransaction(msgError, routeTransaction, routeTransaction.getNumberValue1());
			} catch (Exception e) {
				proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
	}	
	
	/**
	 * Get all approved contract transactions to add a delivery to a distribution point of the customer
	 * @param rc
	 * @throws ServerArchipelException
	 */
	public void processAllAddDeliveryTransactions(RouteControl rc) throws ServerArchipelException {
		final List<RouteTransaction> addDeliveryTransactions = pdRouteTransaction
				.getContractApprovedTransForAddOrModifyDeliveryBilling(rc.getID(), 505);

		for (RouteTransaction routeTransaction : addDeliveryTransactions) {
			initializeRouteTransactionProcessing(routeTransaction);
			try {
				ProductListPerCustomer plpc = null;
				if (routeTransaction.getNumberValue3() > 0) {
					plpc = getPLPCIfActive(routeTransaction.getNumberValue3(), routeTransaction.getDateValue1());
				}
				else {
					plpc = getPLPCForDeliveryTransaction(routeTransaction);
				}
				if (plpc != null) {
					self(this).processAddProductDeliveryTransaction(routeTransaction, plpc);
				}
				updateRouteContractTransaction(msgError, routeTransaction, plpc != null ? plpc.getID() : -1L);
			} catch (Exception e) {
				proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
	}	
	
	/**
	 * Get all approved contract transactions to modify the delivery of a product
	 * to a distribution point of the customer
	 * @param rc
	 * @throws ServerArchipelException
	 */
	public void processAllModifyDeliveryTransactions(RouteControl rc) throws ServerArchipelException {
		final List<RouteTransaction> modifyDeliveryTransactions = pdRouteTransaction
				.getContractApprovedTransForAddOrModifyDeliveryBilling(rc.getID(), 507);

		for (RouteTransaction routeTransaction : modifyDeliveryTransactions) {
			initializeRouteTransactionProcessing(routeTransaction);

			try {
				List<StandardDeliveryLine> sdlList = pdStandardDeliveryLine.getStandardDeliveryLineList(routeTransaction.getNumberValue3(), routeTransaction.getDateValue1());
				if (sdlList == null || sdlList.isEmpty()) {
					msgError = res.getString("msgErrorSDLNotActive");
				}
				else
					self(this).processModifyProductDeliveryTransaction(routeTransaction, sdlList);
				updateRouteContractTransaction(msgError, routeTransaction, routeTransaction.getNumberValue1());
			} catch (Exception e) {
				proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
	}
	
	/**
	 * Get all approved contract transactions to quit the delivery to a distribution point of the customer.
	 * @param rc
	 * @throws ServerArchipelException
	 */
	public void processAllQuitDeliveryTransactions(RouteControl rc) throws ServerArchipelException {
		final List<RouteTransaction> quitDeliveryTransactions = pdRouteTransaction
				.getContractApprovedTransForQuitProductOrDeliveryBilling(rc.getID(), 506);

		for (RouteTransaction routeTransaction : quitDeliveryTransactions) {
			initializeRouteTransactionProcessing(routeTransaction);

			try {
				List<StandardDeliveryLine> sdlList = pdStandardDeliveryLine.getStandardDeliveryLineList(routeTransaction.getNumberValue3(), routeTransaction.getDateValue1());
				if (sdlList != null && !sdlList.isEmpty())
					self(this).processQuitProductDeliveryTransaction(routeTransaction.getDateValue1(), sdlList);
				else msgError = res.getString("msgErrorSDLNotActive");
				updateRouteContractTransaction(msgError, routeTransaction, routeTransaction.getNumberValue2());
			} catch (Exception e) {
				proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
	}
	
	/**
	 * Generic method used for every type of route contract transaction to set the progress bar and 
	 * display the details of the transaction being processed
	 * @param routeTransaction
	 */
	private void initializeRouteTransactionProcessing(RouteTransaction routeTransaction) {
		proxyPL.incrementSubUnitsBar();
		// msgError is shared by every step of one transaction. It is reset to PROCESS_OK here so
		// that an error left over from the previous transaction cannot mark this one as failed.
		msgError = PROCESS_OK;   
		proxyPL.setMessage(TAB + TAB + MessageFormat.format(res.getString("msgProcessContractTransaction"), 
                                                                routeTransaction.getRouteTransactionType().getDescription() != null ? 
                                                                        routeTransaction.getRouteTransactionType().getDescription()
                                                                        : routeTransaction.getRouteTransactionType().getFactoryDescription(), 
                                                                Integer.valueOf(routeTransaction.getStop().getStopNumber()), 
                                                                Long.valueOf(routeTransaction.getCustomerLink().getCustomerNumber()),
                                                                routeTransaction.getCustomerLink().getName()));
	}
	
	/**
	 * Since every transaction is processed in a separate nested transaction within this class,
	 * the status of the route contract transaction should be updated here
	 * @param errorMessage
	 * @param routeTransaction
	 * @param plpcID
	 * @throws ServerArchipelException
	 */
	private void updateRouteContractTransaction(String errorMessage, RouteTransaction routeTransaction, Long plpcID) throws ServerArchipelException {
		// Only an exactly empty message counts as success. Every step sets msgError to its own
		// message before it does work, so a failure leaves the message of the step that failed.
		// errorMessage must never be null, or equals throws.
		if (errorMessage.equals(PROCESS_OK)) {
			pdRouteTransaction.updateRouteContractTransactionStatusAsProcessed(routeTransaction.getID(), plpcID);
		} else {
			proxyPL.setErrorMessage(TAB + TAB + msgError);
			pdRouteTransaction.updateRouteContractTransactionStatusAsError(routeTransaction.getID(), errorMessage);
		}
	}
	
	/**************************************
	 * 
	 * ADD PRODUCT BILLING METHODS
	 * 
	 **************************************/

	/**
	 * Upon processing the add product billing transaction a new product list per customer
	 * will be created. Contract prices will be copied over to customer prices as part
	 * of the process.
	 * @param routeTransaction
	 * @return the id of the new product list per customer
	 */
	@AbsTransactional(propagation=AbsPropagation.NESTED)
	public Long processAddProductBillingTransaction(RouteTransaction routeTransaction) {
		try {
			// The message is set before any work and set back to PROCESS_OK only after the last
			// step succeeds. The helper steps overwrite it with messages that are more specific.
			msgError = res.getString("msgErrorAddProductBillingTrans");
			long contractProductID = routeTransaction.getNumberValue1();
			
			//Merchandise type should be determined upfront, in order to be aware what
			//prices need to be copied over.
			int productTypeOfMerchandise = pdProduct.getTypeOfMerchandiseForContractProduct(contractProductID);
			int contractCategory = pdContractProduct.getContractCategory(contractProductID);
			
			//When adding a linen product, the linen delivery days are stored
			//for the customer.
			if (productTypeOfMerchandise == 2) {
				createCustomerDeliveryDays(routeTransaction);
			}
			
			ContractProduct contractProduct = new ContractProduct(contractProductID);
			pdContractProduct.loadInfo(contractProduct, false);
			// The category is set on the loaded contract before the plpc is built.
			// setPLPCFromContractProduct reads it to choose the inactive date, and the price step
			// reads it to decide whether prices are compared.
			contractProduct.getContract().setCategory(contractCategory);
			
			// Order matters here. The plpc must be created, and so have an id, before the product
			// groups, the contract-product link and the customer prices are created, because all
			// of them refer to it.
			ProductListPerCustomer plpc = createPLPCFromRouteTransaction(contractProduct, routeTransaction, productTypeOfMerchandise);
			createProductGroupAndCustomerActivities(plpc);
			createContractProductPLPCLink(contractProductID, plpc);
			createCustomerPricesForAddProductBilling(routeTransaction, contractProduct, productTypeOfMerchandise, plpc);
			msgError = PROCESS_OK;		
			return plpc.getID();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, msgError);
			// Throwing here ends the nested transaction for this route transaction only. The
			// caller's loop catches the exception, logs msgError, and goes on with the next
			// transaction. Because the exception skips updateRouteContractTransaction, no
			// processed or error status is written for this transaction.
			throw new NestedTransactionProcessException();
		}
	}
	
	
	/**
	 * Upon processing the modify product billing transaction the plpc will be
	 * updated with the new information available in the route transaction entity.
	 * Customer prices will be created based on the specifications available 
	 * in the route transaction.
	 * @param routeTransaction
	 * @param plpc
	 */
	@AbsTransactional(propagation=AbsPropagation.NESTED)
	public void processModifyProductBillingTransaction(RouteTransaction routeTransaction, ProductListPerCustomer plpc) {
		try {
			msgError = res.getString("msgErrorModifyProductBillingTrans");
			int productTypeOfMerchandise = pdProduct.getTypeOfMerchandiseForPLPC(plpc.getID());
			
			updatePLPCForProductBilling(routeTransaction, plpc);
			createCustomerPricesForPLPC(routeTransaction, productTypeOfMerchandise, plpc, true, null);
			msgError = PROCESS_OK;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, msgError);
			throw new NestedTransactionProcessException();	
		}
	}

	/**
	 * Upon processing the quit product for billing transaction the plpc will be
	 * inactivated. For merchandise types 1 and 3 the standard delivery lines
	 * are also inactivated and the delivery variations tracked for this product
	 * are processed.
	 * @param routeTransaction
	 * @param plpc
	 */
	@AbsTransactional(propagation=AbsPropagation.NESTED)
	public void processQuitProductBillingTransaction(RouteTransaction routeTransaction, ProductListPerCustomer plpc) {
		msgError = res.getString("msgErrorQuitProductBillingTrans");
		
		try {
			// value3 is passed to the inactivation together with the start date. The plpc is
			// inactivated first. Only merchandise types 1 and 3 then close their standard delivery
			// lines and mark the outstanding delivery variations as processed as of the same date.
			pdProductListPerCustomer.inactivatePLPCForRouteTransaction(routeTransaction.getDateValue1(), 
																		routeTransaction.getNumberValue3(), plpc.getID());
			int productTypeOfMerchandise = pdProduct.getTypeOfMerchandiseForPLPC(plpc.getID());
			//If this SDL is removed, the corresponding delivery variations should also be removed/processed
			if (productTypeOfMerchandise == 1 || productTypeOfMerchandise == 3) {
				pdStandardDeliveryLine.updateSDLsForQuitPLPC(routeTransaction.getDateValue1(), plpc.getID());
				pdDeliveryVariations.updateDeliveryVariationsAsProcessed(routeTransaction.getDateValue1(), plpc.getID());
			}
			msgError = PROCESS_OK;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, msgError);
			throw new NestedTransactionProcessException();
		}
	}
		
		
	
	/**************************************
	 * 
	 * ADD PRODUCT DELIVERY METHODS
	 * 
	 **************************************/	
	
	
	/**
	 * Upon processing an add delivery transaction a new standard delivery line
	 * is created for the distribution point. If necessary the standard delivery
	 * and product list per distribution point will also be created.
	 * If no outstanding delivery variations exist yet, delivery variations for
	 * the first delivery will be created.
	 * @param routeTransaction
	 * @param plpc
	 */
	@AbsTransactional(propagation=AbsPropagation.NESTED)
	public void processAddProductDeliveryTransaction(RouteTransaction routeTransaction, ProductListPerCustomer plpc) {
		// Screen codes as used here: 5 only updates the return schedule, 4 skips the rental
		// quantity adjustment, and 2 and 5 update the return schedule.
		int deliveryScreen = (int) routeTransaction.getNumberValue5();
		msgError = res.getString("msgErrorAddDeliveryBillingTrans");
		try {
			
			if (deliveryScreen != 5) {
				ProductListPerDistributionPoint plpd = createOrRetrievePLPD(routeTransaction, plpc);
				// A start frequency of -1 means once sales. In that case no standard delivery or
				// standard delivery line is created or touched, and only a single delivery
				// variation is made.
				if (routeTransaction.getNumberValue9() != -1L) { // startfrequency != Once Sales
					long standardDeliveryID = createOrRetrieveStandardDeliveryForDistributionPoint(routeTransaction);
					createOrRetrieveStandardDeliveryLine(routeTransaction, plpc, plpd, standardDeliveryID);
				}
				
				// A driver-sales reason code is required for both the delivery variations and the
				// rental quantity adjustment. A negative id stops the whole transaction.
				long reasonCodeID = pdReasonCode.getReasonCodeIDForDriverSales();
				if (reasonCodeID < 0) {
					msgError = res.getString("msgErrorDriverSales");
					throw new NestedTransactionProcessException();
				}
				int quantityFirstDelivery = 0;
				//Check if outstanding delivery variations already exist for this product list per distribution point
				int existingDeliveryVariations = pdDeliveryVariations.getQuantityOutstandingDeliveryVariationsPerDP(routeTransaction.getNumberValue2(), 
																											plpc.getProduct().getID(), 
																											plpc.getSizeDefinition().getID(), 
																											plpc.getFinishingMethod().getID(), 
																											routeTransaction.getDateValue1(), 
																											routeTransaction.getDateValue1(), 
																											6);

				// First-delivery variations are only created when there are no outstanding
				// variations with origin 6 for this distribution point, product, size and
				// finishing method on the start date. This keeps a reprocessed transaction from
				// creating them twice.
				if (existingDeliveryVariations == 0) {
					// The result can be -1 when the frequency is not once sales and value16 names
					// no first delivery scheme. That -1 then goes on as the first-delivery
					// quantity of the adjustment.
					quantityFirstDelivery = createDeliveryVariations(routeTransaction, plpc, reasonCodeID, plpd);
				}
				if (deliveryScreen != 4) {
					// The adjustment is skipped when one with the same target quantity (value11)
					// is already stored for this plpd and date.
					boolean isRentalQuantityAdjustment = pdRentalQuantityAdjustment.isRentalQtyAdjustmentAlreadyUpdated(plpd.getID(), routeTransaction.getDateValue1(), routeTransaction.getNumberValue11());
					if (!isRentalQuantityAdjustment)
						createRentalQuantityAdjustment(routeTransaction, plpd, reasonCodeID, quantityFirstDelivery, 0);
				}
			}

			if (deliveryScreen == 2
					|| deliveryScreen == 5)
				updateReturnSchedule(routeTransaction);
			msgError = PROCESS_OK;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, msgError);
			throw new NestedTransactionProcessException();
		}
	}
	
	/**
	 * Upon processing the modify product delivery transaction the corresponding
	 * standard delivery lines will be updated. 
	 * If necessary a rental quantity adjustment will also be created.
	 * @param routeTransaction
	 * @param sdlList
	 */
	@AbsTransactional(propagation=AbsPropagation.NESTED)
	public void processModifyProductDeliveryTransaction(RouteTransaction routeTransaction, List<StandardDeliveryLine> sdlList) {
		try {
			msgError = res.getString("msgErrorModifyDeliveryBillingTrans");
			int deliveryScreen = (int) routeTransaction.getNumberValue5();

			if (deliveryScreen != 5) {
				ProductListPerDistributionPoint plpd = pdProductListPerDistributionPoint.loadOrderingMethodForPLPD(routeTransaction.getNumberValue3());
				updateStandardDeliveryLineAndAmounts(routeTransaction, sdlList, plpd);
				if (deliveryScreen != 4) {
					modifyRentalQuantityAdjustment(routeTransaction, plpd);
				}
			}
			if (deliveryScreen == 2
					|| deliveryScreen == 5)
				updateReturnSchedule(routeTransaction);
			msgError = PROCESS_OK;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, msgError);
			throw new NestedTransactionProcessException();
		}
	}

	/**
	 * Upon processing the quit product delivery transaction, the standard delivery lines
	 * will be inactivated.
	 * @param dateInactive
	 * @param sdlList
	 */
	@AbsTransactional(propagation=AbsPropagation.NESTED)
	public void processQuitProductDeliveryTransaction(final Date dateInactive, List<StandardDeliveryLine> sdlList) {
		try {
			msgError = res.getString("msgErrorQuitDeliveryBillingTrans");
			for (StandardDeliveryLine sdl : sdlList) {
				pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "DATEINACTIVE", sdl.getID(), dateInactive);
			}
			msgError = PROCESS_OK;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, msgError);
			throw new NestedTransactionProcessException();
		}
	}

	/**
	 * When modifying an SDL there are two possibilities:
	 *  <li> Direct adjustment of the current SDL if:
	 *  	- delivery standard history is 1 and the route transaction date is not after the current date OR
	 *  	- sdl is active from the route transaction start date	
	 *  <li> Create a new SDL and inactivate the old one when adjustment for the future is allowed
	 *  <b> This method handles both scenarios
	 * @param routeTransaction
	 * @param sdlList
	 * @param plpd
	 * @throws Exception
	 */
	private void updateStandardDeliveryLineAndAmounts(RouteTransaction routeTransaction, 
														List<StandardDeliveryLine> sdlList,
														ProductListPerDistributionPoint plpd) throws Exception {
		Date currentDate = new Date(System.currentTimeMillis());

		for (StandardDeliveryLine sdl : sdlList) {
			// Direct adjustment applies in two cases. Either the history setting is 1 and the
			// start date is today or earlier, or the SDL already starts on the transaction date.
			// Example: with history 1, an SDL active since the 1st, and a transaction date of
			// yesterday, the existing SDL is changed in place.
			boolean directDeliveryAdjustment = (deliveryStdHistory == 1
					&& ABSUtil.compareSQLDates(routeTransaction.getDateValue1(), currentDate) <= 0)
					|| (ABSUtil.compareSQLDates(sdl.getDateActive(), routeTransaction.getDateValue1()) == 0);
			// Future adjustment applies when the history setting is 2 or the start date is after
			// today, and the SDL does not already start on that date. If neither flag holds (for
			// example history 0, a past date and a different active date), the SDL is left
			// untouched.
			boolean futureDeliveryAdjustment = (deliveryStdHistory == 2
						|| (ABSUtil.compareSQLDates(routeTransaction.getDateValue1(), currentDate) > 0))
						&& (ABSUtil.compareSQLDates(sdl.getDateActive(), routeTransaction.getDateValue1()) != 0);
			if (directDeliveryAdjustment) {
				//Adjust the frequency and fixed rent quantity for the current SDL
				if (routeTransaction.getNumberValue13() > 0) {
					sdl.setFixedRentQuantity((int) routeTransaction.getNumberValue13());
				}
				if (isSDLDeliveryFrequencyChanged(routeTransaction, sdl)) {
					calculateDeliverySchemeForSDL(routeTransaction, sdl);
				}
				//Adjust amounts if necessary
				if (routeTransaction.getNumberValue8() > 0) {
					updateAmountsForDelivery(routeTransaction, plpd, sdl);
				}
				pdStandardDeliveryLine.store(sdl);
			} else if (futureDeliveryAdjustment) {
				//Inactivate the old SDL
				pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "DATEINACTIVE", sdl.getID(), ABSUtil.getDatePlusDays(routeTransaction.getDateValue1(), -1));

				//Reuse the old SDL object as the new entry and set the new values
				StandardDeliveryLine newSDL = sdl;
				// newSDL is the same object as sdl. It is not a copy. Setting the id to -1 is what
				// makes create insert a new row rather than overwrite the old one. From this point
				// on, sdl and newSDL read the same values.
				newSDL.setID(-1L);
				newSDL.setDateActive(routeTransaction.getDateValue1());
				// Because sdl and newSDL are the same object, the fallback keeps the quantity of
				// the old line.
				newSDL.setFixedRentQuantity(routeTransaction.getNumberValue13() > 0 ? (int) routeTransaction.getNumberValue13() : sdl.getFixedRentQuantity());
				if (isSDLDeliveryFrequencyChanged(routeTransaction, sdl)) {
					calculateDeliverySchemeForSDL(routeTransaction, newSDL);
				} else {
					newSDL.setDeliveryScheme(sdl.getDeliveryScheme());
				}
				updateAmountsForDelivery(routeTransaction, plpd, newSDL);
				pdStandardDeliveryLine.create(newSDL);
			}
		}
	}

	/**
	 * Check to see if the route transaction information sets changes per week or frequency
	 * on SDL level
	 * @param routeTransaction
	 * @param sdl
	 * @return
	 */
	private boolean isSDLDeliveryFrequencyChanged(RouteTransaction routeTransaction, StandardDeliveryLine sdl) {
		// A frequency of zero or less never counts as a change. A line without a delivery scheme
		// counts as changed as soon as any positive frequency is given.
		return routeTransaction.getNumberValue9() > 0
				&& (sdl.getDeliveryScheme() == null || (routeTransaction.getNumberValue9() != sdl.getDeliveryScheme().getFrequency()));
	}

	/**
	 * We will calculate the delivery scheme that should be linked to the SDL,
	 * based on the frequency set on the route transaction and the week of the month
	 * of the route transaction startdate. If no delivery scheme is found, processing stops.
	 * @param routeTransaction
	 * @param sdl
	 * @throws Exception
	 */
	private void calculateDeliverySchemeForSDL(RouteTransaction routeTransaction, StandardDeliveryLine sdl) throws Exception {
		// The offset for frequency 1 is -1. For any other frequency it is the zero-based week of
		// the month of the start date. Example: a start date in the third week of the month gives
		// offset 2.
		long deliverySchemeID = pdDeliveryScheme.getDeliverySchemeIDForFrequencyAndOffset((int) routeTransaction.getNumberValue9(), 
																							routeTransaction.getNumberValue9() == 1 ? -1 : ABSUtil.getWeekofMonth(routeTransaction.getDateValue1()) - 1);
		// -1 means no scheme matches this frequency and offset. The transaction fails rather than
		// storing a line without a scheme.
		if (deliverySchemeID == -1) {
			msgError = res.getString("msgErrorNoDeliveryScheme");
			throw new NestedTransactionProcessException();
		}
		sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(deliverySchemeID));
		// The matching customer delivery scheme for the start date's weekday is created, or
		// reactivated if it exists, so that the customer's schemes agree with the scheme now set
		// on the line.
		createOrUpdateCustomerDeliveryScheme(routeTransaction, deliverySchemeID);
	}
	
	/**
	 * We will create a new customer delivery scheme based on the delivery scheme and the
	 * calculated day (based on the route transaction startdate). If data already exists
	 * we will set it to active.
	 * @param routeTransaction
	 * @param deliverySchemeID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateCustomerDeliveryScheme(RouteTransaction routeTransaction, long deliverySchemeID) throws ServerArchipelException{
		int dayNr = ABSUtil.getABSDayOfWeek(routeTransaction.getDateValue1());
		CustomerDeliveryScheme customerDeliveryScheme = pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDayAndScheme(routeTransaction.getCustomerLink().getID(), deliverySchemeID, dayNr);
		if (customerDeliveryScheme != null) {
			// An active existing row is left as it is. Only an inactive one is stored again.
			if (!customerDeliveryScheme.isActive()) {
				customerDeliveryScheme.setActive(true);
				pdCustomerDeliveryScheme.store(customerDeliveryScheme);
			}
		} else {
			CustomerDeliveryScheme cds = new CustomerDeliveryScheme(deliverySchemeID);
			cds.setCustomerID(routeTransaction.getCustomerLink().getID());
			cds.setDay(new Day(dayNr));
			cds.setActive(true);
			pdCustomerDeliveryScheme.create(cds);
		}
	}

	/**
	 * If the sdl is ordered using statistical data we can set the amounts based on
	 * the route transaction information. Amounts will only be set for the day and 
	 * quantity specified.
	 * @param routeTransaction
	 * @param plpd
	 * @param sdl
	 * @throws ServerArchipelException
	 */
	private void updateAmountsForDelivery(RouteTransaction routeTransaction, ProductListPerDistributionPoint plpd, StandardDeliveryLine sdl) throws ServerArchipelException {
			// Amounts per day are only kept for ordering method 2. Lines of other plpds are
			// returned without amount changes.
			if (plpd.getOrderingMethod() == 2) {
				sdl.setAllAmounts(calculateAmountsToUpdate(routeTransaction, sdl.getAllAmounts()));
			}
	}
	
	/**
	 * The rental quantity adjustment will only be created if none of the following logic applies:
	 * <li> rental quantity adjustment has already been created with same quantity as the route transaction
	 * <li> The circulating inventory for the dismounting day already equals the quantity of the route transaction
	 * @param routeTransaction
	 * @param plpd
	 * @throws Exception
	 */
	private void modifyRentalQuantityAdjustment(RouteTransaction routeTransaction, ProductListPerDistributionPoint plpd) throws Exception {
		boolean isRentalQuantityAdjustment = pdRentalQuantityAdjustment.isRentalQtyAdjustmentAlreadyUpdated(plpd.getID(), routeTransaction.getDateValue1(), routeTransaction.getNumberValue11());
		if (!isRentalQuantityAdjustment) {
			// No adjustment is needed when the circulating inventory on the date already equals
			// the target. Otherwise the adjustment carries the difference.
			int circulatingInventory = pdRentalQuantityAdjustment.getRentalQuantitiesForDismounting(plpd.getID(), routeTransaction.getDateValue1());
			if (circulatingInventory != routeTransaction.getNumberValue11()) {
				long reasonCodeID = pdReasonCode.getReasonCodeIDForDriverSales();
				if (reasonCodeID < 0) {
					msgError = res.getString("msgErrorDriverSales");
					throw new NestedTransactionProcessException();
				} else {
					createRentalQuantityAdjustment(routeTransaction, plpd, reasonCodeID, 0, circulatingInventory);
				}
			}
		}
	}

	private void updateReturnSchedule(RouteTransaction routeTransaction) throws Exception{
		msgError = res.getString("msgErrorUpdatingDelayedEvenExchange");
		// Only modify the ReturnSchedule field in the ProductListPerCustomer record if it differs from the
		// existing one.
		if (routeTransaction.getNumberValue15() > 0 
				&& (routeTransaction.getNumberValue15() != routeTransaction.getNumberValue14())) {
			pdProductListPerCustomer.updateReturnScheduleForRouteTransaction((int) routeTransaction.getNumberValue15(), routeTransaction.getNumberValue3());
		}
	}
	
	/**
	 * The new amount will only be set for the specific day of the route transaction.
	 * Other amounts for presently defined days mustn't be automatically changed.
	 * @param routeTransaction
	 * @param allAmountsList
	 * @return allAmountsList
	 */
	private ArrayList<AmountPerDay> calculateAmountsToUpdate(RouteTransaction routeTransaction, ArrayList<AmountPerDay> allAmountsList) {
		boolean createAmount = true;
		int amount = 0;

		// Screens 2 and 5 always write an amount of 0 for the day. Other screens take value8.
		if (routeTransaction.getNumberValue5() != 2L
				&& routeTransaction.getNumberValue5() != 5L) {
			amount = (int) routeTransaction.getNumberValue8();
		}
		for (AmountPerDay amountPerDay : allAmountsList) {
			// value6 is matched against the id of each AmountPerDay. Every match is overwritten,
			// and amounts for other days are kept.
			if (amountPerDay.getID() == routeTransaction.getNumberValue6()) {
				amountPerDay.setAmount(amount);
				createAmount = false;
			}
		}
		// If no entry exists for the day, one is added, so the list grows by at most one entry per
		// call.
		if (createAmount) {
			AmountPerDay amountPerDay = new AmountPerDay(new Day(routeTransaction.getNumberValue6()), amount);
			allAmountsList.add(amountPerDay);
		}
		return allAmountsList;
	}
	
	/**
	 * We will create a first delivery variation for each delivery split if first delivery scheme is specified.
	 * Each delivery variation will have origin contract. If the start frequency is set to once sales, no delivery
	 * scheme will be specified. Only one delivery variation will be created which matches the quantity first 
	 * delivery set on the RentalQuantityAdjustment
	 * @param routeTransaction
	 * @param plpc
	 * @param reasonCodeID
	 * @param pldp
	 * @return the quantity of the first delivery, or -1 if no delivery variation was created
	 * @throws Exception
	 */
	private int createDeliveryVariations(RouteTransaction routeTransaction,
			ProductListPerCustomer plpc, long reasonCodeID, ProductListPerDistributionPoint pldp) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorCreatingDV"), Long.valueOf(routeTransaction.getNumberValue2()));
		int quantityFirstDelivery = -1;
		if (routeTransaction.getNumberValue9() == -1) {
			quantityFirstDelivery = createDeliveryVariationsForOnceSale(routeTransaction, plpc, reasonCodeID);
		} else {
			long firstDeliverySchemeID = routeTransaction.getNumberValue16();
			if (firstDeliverySchemeID > 0) {
				FirstDeliveryScheme fds = new FirstDeliveryScheme(firstDeliverySchemeID);
				pdFirstDeliveryScheme.load(fds);
				// The splits are sorted by ascending sequence number before the loop, because the
				// first split after sorting takes the start date and every later one depends on
				// the date of the one before it.
				fds.getAllDeliverySplits().sort((final FirstDeliverySchemeSplit fdss1, final FirstDeliverySchemeSplit fdss2) -> fdss1.getSequenceNumber() - fdss2.getSequenceNumber());
				quantityFirstDelivery = createDeliveryVariationsForAllDeliverySplits(routeTransaction, plpc,
						reasonCodeID, pldp, fds);
			}
		}
		return quantityFirstDelivery;
	}

	/**
	 * To create the delivery variations for a first delivery scheme, we will loop
	 * the delivery splits defined for the first delivery scheme. For the first one,
	 * the delivery date is set on the route transaction startdate, if not we will
	 * calculate the date based on the basis of the first delivery scheme:
	 * <li> Based on previous delivery date		: previousDvDeliveryDate + 7 days
	 * <li> Based on first delivery date				: get first moment delivery date
	 * @param routeTransaction
	 * @param plpc
	 * @param reasonCodeID
	 * @param pldp
	 * @param fds
	 * @return quantityFirstDelivery
	 * @throws ServerArchipelException
	 */
	private int createDeliveryVariationsForAllDeliverySplits(RouteTransaction routeTransaction,
			ProductListPerCustomer plpc, long reasonCodeID, ProductListPerDistributionPoint pldp,
			FirstDeliveryScheme fds) throws ServerArchipelException {
		int quantityFirstDelivery = 0;
		int countDeliveryVariation = 0;
		DeliveryVariations dv, previousDV = null;
		for (FirstDeliverySchemeSplit fdss : fds.getAllDeliverySplits()) {
			dv = new DeliveryVariations();
			setFieldsForDeliveryVariations(routeTransaction, plpc,
					reasonCodeID, dv);
			// Each split gets its percentage of the target quantity in value11, rounded to whole
			// items. Example: a target of 40 and a split of 25 percent gives 10 items.
			dv.setAmount((int) ABSUtil.round(routeTransaction.getNumberValue11() * fdss.getPercentage() / 100L, 0));

			if (countDeliveryVariation == 0) {
				dv.setDeliveryDate(routeTransaction.getDateValue1());
				// Only the first split's amount is returned. It becomes the first-delivery
				// quantity of the rental quantity adjustment.
				quantityFirstDelivery = dv.getAmount();
			}
			else caculateDeliveryDateForFutureDV(routeTransaction, plpc,
					pldp, fds, previousDV, dv);
			// The reference is the scheme code followed by the split sequence, for example
			// "CODE/2" for the second split.
			dv.setReference(fds.getCode() + "/" + fdss.getSequenceNumber());
			dv.setID(pdDeliveryVariations.create(dv));
			previousDV = dv;
			countDeliveryVariation++;
		}
		return quantityFirstDelivery;
	}

	/**
	 * If the starting frequency of the add product for delivery transaction
	 * is set as once sales, we will create one delivery variation.
	 * Its quantity, product, size code, finishing method and distribution point
	 * will be set based on the information available in the route transaction.
	 * The delivery variation date is set according to the route transaction date
	 * @param routeTransaction
	 * @param plpc
	 * @param reasonCodeID
	 * @return quantityFirstdelivery
	 * @throws ServerArchipelException
	 */
	private int createDeliveryVariationsForOnceSale(RouteTransaction routeTransaction,
													ProductListPerCustomer plpc, long reasonCodeID)
			throws ServerArchipelException {
		DeliveryVariations dv;
		dv = new DeliveryVariations();
		setFieldsForDeliveryVariations(routeTransaction, plpc, reasonCodeID, dv);
		dv.setAmount((int) routeTransaction.getNumberValue8());
		dv.setDeliveryDate(routeTransaction.getDateValue1());

		int quantityFirstDelivery = dv.getAmount();
		dv.setReference("One Off Sales");
		dv.setID(pdDeliveryVariations.create(dv));
		return quantityFirstDelivery;
	}

	/**
	 * creating a new delivery variations object will set the product, size definition
	 * finishing method and distribution point based on the route transaction object
	 * @param routeTransaction
	 * @param plpc
	 * @param reasonCodeID
	 * @param dv
	 */
	private void setFieldsForDeliveryVariations(
											RouteTransaction routeTransaction,
											ProductListPerCustomer plpc, long reasonCodeID,
											DeliveryVariations dv) {
		dv.setProduct(plpc.getProduct());
		dv.setSizeDefinition(new SizeDefinition(routeTransaction.getNumberValue4()));
		dv.setFinishingMethod(plpc.getFinishingMethod());
		dv.setDistributionPoint(new DistributionPoint(routeTransaction.getNumberValue2()));
		dv.setOrigin(6);
		dv.setPackingNote(null);
		dv.setCauseNote(null);
		dv.setAdjustmentReason(null);
		dv.setSoilCountSubType(0);
		dv.setDeliveryScheme(null);
		dv.setReasonCode(new ReasonCode(reasonCodeID));
		dv.setChargeStartDate(null);
		dv.setSoilCountDate(null);
	}

	/**
	 * When processing every delivery split of the first delivery scheme, we will calculate
	 * the delivery date of every delivery variation based on the basis of first delivery scheme
	 * @param routeTransaction
	 * @param plpc
	 * @param pldp
	 * @param fds
	 * @param previousDV
	 * @param dv
	 * @throws ServerArchipelException
	 */
	private void caculateDeliveryDateForFutureDV(RouteTransaction routeTransaction,
										ProductListPerCustomer plpc, ProductListPerDistributionPoint pldp, FirstDeliveryScheme fds,
										DeliveryVariations previousDV, DeliveryVariations dv) throws ServerArchipelException {
		// Basis 1 places each later split one week after the previous one. Basis 0 asks for the
		// next planned route-clean date, starting the day after the previous delivery. Any other
		// basis leaves the delivery date unset.
		if (fds.getBasis() == 1) {
			dv.setDeliveryDate(ABSUtil.getDatePlusDays(previousDV.getDeliveryDate(), 7));
		} else if (fds.getBasis() == 0) {
			int productTypeOfMerchandise = pdProduct.getTypeOfMerchandiseForPLPC(plpc.getID());
			Department department = pdDepartment.getDepartmentForCustomerDistributionPoint(routeTransaction.getCustomerLink().getID(),
							pldp.getDistributionPoint().getID(), false);
			UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(AppServer.getCurrentSession()
							.getCurrentBusinessUnit().getPlant().getID(), 
							routeTransaction.getCustomerLink().getID(), 
							routeTransaction.getStop().getDeliveryPoint().getID(), 
							department.getID(),
							productTypeOfMerchandise, 
							ABSUtil.getDatePlusDays(previousDV.getDeliveryDate(), 1),
							plpc.getID(),
							pldp.getDistributionPoint().getID(),
							"N",
							false);
			// The planned out date of the route found for the department, merchandise type and
			// distribution point becomes the delivery date of this split.
			dv.setDeliveryDate(uniqueitemroute.getPlannedOutDate());
		}
	}

	/**
	 * we will create a rental quantity adjustment if necessary.
	 * Some default values are set, and combined with the product list per distribution point
	 * the reason code and quantity 
	 * @param routeTransaction
	 * @param plpd
	 * @param reasonCodeID
	 * @param firstQty
	 * @param circulatingInventory
	 * @throws ServerArchipelException
	 */
	private void createRentalQuantityAdjustment(
													RouteTransaction routeTransaction,
													ProductListPerDistributionPoint plpd, long reasonCodeID,
													int firstQty,
													int circulatingInventory)
			throws ServerArchipelException {
		msgError = MessageFormat.format(res.getString("msgErrorCreatingRQA"), Long.valueOf(routeTransaction.getNumberValue2()));
		RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
		rqa.setProductListPerDistributionPoint(plpd);
		// The adjustment stores the difference between the target and the current inventory.
		// Example: a target of 50 with 30 circulating gives 20. The add path passes 0 as
		// circulating, so the full target is stored.
		rqa.setQuantity((int) routeTransaction.getNumberValue11() - circulatingInventory);
		rqa.setAdjustmentDate(routeTransaction.getDateValue1());
		rqa.setReasonCode(new ReasonCode(reasonCodeID));
		rqa.setDeliveryVariation(null);
		rqa.setQuitMatsToBeFlagged(0);
		rqa.setQuitMatsFlagged(0);
		rqa.setMountingOrder(null);
		rqa.setSalesPrice(-999.0);
		rqa.setQualityGrade(new QualityGrade(pdQualityGrade.getQualityGradeForConversion(true)));
		rqa.setQuantityFirstDelivery(firstQty);
		rqa.setOrigin(0);
		rqa.setSalesEmployee2(null);
		// With the fixed delivery and billing module on, the adjustment is created with recalc
		// status 1. Without it, the status is 0.
		rqa.setRecalcStatus(hasFixedDeliveryAndBilling ? 1 : 0);
		pdRentalQuantityAdjustment.create(rqa);
	}
	
	/**
	 * if a standard delivery line didn't exist yet for this plpc and target distribution point, we will create one.
	 * if the standard delivery line already existed, its amounts are updated from the route transaction
	 * when the plpd is ordered using statistical data.
	 * @param routeTransaction
	 * @param plpc
	 * @param plpd
	 * @param standardDeliveryID
	 * @return the ID of the standard delivery line
	 * @throws Exception 
	 */
	private long createOrRetrieveStandardDeliveryLine(RouteTransaction routeTransaction, ProductListPerCustomer plpc,
			ProductListPerDistributionPoint plpd, long standardDeliveryID) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorCreatingSDL"), Long.valueOf(routeTransaction.getNumberValue2()));
		StandardDeliveryLine sdl = null;
	
		// An existing line for this plpd on the start date is reused and not duplicated. The
		// standardDeliveryID passed in only matters when a line has to be created.
		sdl = pdStandardDeliveryLine.getStandardDeliveryLine(plpd.getID(), routeTransaction.getDateValue1(), true);
		if (sdl == null) {
			sdl = new StandardDeliveryLine();
			sdl.setStandardDelivery(new StandardDelivery(standardDeliveryID));
			sdl.setProductListPerDistrPoint(plpd);
			sdl.setLocation(plpc.getLocation());
			sdl.setRemarkForPackingInstructions(null);
			if (plpc.getSeasonType() != null) {
				Season season = new Season(plpc.getSeasonType().getID());
				season.setAllWeeks(pdSeason.loadAllSeasonWeeks(plpc.getSeasonType().getID()));
				// A season is only linked when the week of the start date belongs to that season.
				// Outside the season the line has no season.
				if (routeTransaction.getDateValue1() != null
						&& season.containsWeek(ABSUtil.getWeekNumber(routeTransaction.getDateValue1()))) {
					sdl.setSeason(season);
				}
			}
			sdl.setFixedRentQuantity((int) routeTransaction.getNumberValue13());
			sdl.setDateActive(routeTransaction.getDateValue1());
			sdl.setDateInactive(plpc.getDateInactive());
			// A positive frequency chooses the scheme from frequency and week. Otherwise the
			// customer's most frequent scheme for the start weekday is used, and the line has no
			// scheme if the customer has none.
			if (routeTransaction.getNumberValue9() > 0) {
				calculateDeliverySchemeForSDL(routeTransaction, sdl);
			} else {
				//Default to the most frequent customer delivery scheme for the day of the startdate
				DeliveryScheme deliveryScheme = pdCustomerDeliveryScheme.getMaxFreqCustomerDeliverySchemeForDay(routeTransaction.getCustomerLink().getID()
						, ABSUtil.getABSDayOfWeek(routeTransaction.getDateValue1()));
				if (deliveryScheme != null) {
					sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(deliveryScheme.getID()));
				} else sdl.setDeliveryScheme(null);
			}
			sdl.setRenewalStandardDeliveryLineID(0L);
			sdl.setProductListPerCustomerID(plpc.getID());
			if (plpd.getOrderingMethod() == 2) {
				sdl.setAllAmounts(calculateAmounts(routeTransaction));
			}
			// The id returned by create is stored on the object, because the caller and the return
			// value need the new id.
			sdl.setID(pdStandardDeliveryLine.create(sdl));
		} else {
			// For an existing line, only statistically ordered plpds change, and only the amount
			// for the transaction's day.
			if (plpd.getOrderingMethod() == 2) {
				sdl.setAllAmounts(calculateAmountsToUpdate(routeTransaction, sdl.getAllAmounts()));
				pdStandardDeliveryLine.store(sdl);
			}
		}

		return sdl.getID();
	}
	
	/**
	 * if we get here because the sdl didn't exist yet, we will create a default amount here. If the
	 * delivery screen is 3, we will set the amount according to the route transaction
	 * @param routeTransaction
	 * @return sdaList
	 */
	private ArrayList<AmountPerDay> calculateAmounts(RouteTransaction routeTransaction) {
		ArrayList<AmountPerDay> sdaList = new ArrayList<AmountPerDay>();
		// A new line only gets the transaction quantity when the screen is 3. Otherwise the day
		// starts with an amount of 0.
		int amount = routeTransaction.getNumberValue5() == 3L ? (int) routeTransaction.getNumberValue8() : 0;
		AmountPerDay sda = new AmountPerDay(new Day(routeTransaction.getNumberValue6()), amount);

		sdaList.add(sda);
		// The previous amount is set to -999 on the new entry.
		sda.setPreviousAmount(-999);
		return sdaList;
	}

	/**
	 * if a product list per distribution point didn't exist yet, we will create one here.
	 * Its ordering method depends on whether the department of the distribution point
	 * has a stock count schedule for the customer.
	 * @param routeTransaction
	 * @param plpc
	 * @throws Exception 
	 */
	private ProductListPerDistributionPoint createOrRetrievePLPD(RouteTransaction routeTransaction, ProductListPerCustomer plpc) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorCreatingPLPD"), Long.valueOf(routeTransaction.getNumberValue2()));
		ProductListPerDistributionPoint plpd = pdProductListPerDistributionPoint
				.getPLPD(routeTransaction.getNumberValue2(), plpc.getProduct().getID(), routeTransaction.getNumberValue4(),
						plpc.getFinishingMethod().getID());
		if (plpd == null) {
			plpd = new ProductListPerDistributionPoint();
			plpd.setDistributionPoint(new DistributionPoint(routeTransaction.getNumberValue2()));
			plpd.setProduct(plpc.getProduct());
			plpd.setSizeDefinition(new SizeDefinition(routeTransaction.getNumberValue4()));
			plpd.setFinishingMethod(plpc.getFinishingMethod());
			// The new plpd is counted last. Its sequence is the highest sequence of the
			// distribution point plus one, narrowed to short.
			plpd.setCountSequence((short) (pdProductListPerDistributionPoint
					.getMaxSequenceForDistributionPoint(routeTransaction.getNumberValue2()) + 1));
			calculatePLPDOrderingMethod(routeTransaction, plpc, plpd);
			plpd.setID(pdProductListPerDistributionPoint.create(plpd));
			return plpd;
			
		}
		return plpd;
	}

	private void calculatePLPDOrderingMethod(RouteTransaction routeTransaction, ProductListPerCustomer plpc, 
										ProductListPerDistributionPoint plpd) throws ServerArchipelException {
		long departmentID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", Long.valueOf(routeTransaction.getNumberValue2()));
		ArrayList<Department> stockCountScheduleDep = pdStockCountSchedule.getAllDeptForCustomer(plpc.getCustomerID());
		boolean isDepartmentStockSchedule = false;

		// The lookup relies on Department equality when it checks the list of departments that
		// have a stock count schedule for this customer.
		if (stockCountScheduleDep.contains(new Department(departmentID))) {
			isDepartmentStockSchedule = true;
		}
		// A department with a stock count schedule gets ordering method 1. All others get 2, and
		// only method 2 keeps amounts per day on the lines.
		plpd.setOrderingMethod((byte) (isDepartmentStockSchedule ? 1 : 2)); // Schedule = 1
																			// Statistical = 2
	}

	/**
	 * if a standard delivery for the target distribution point didn't exist yet, we will create one.
	 * otherwise the ID of the existing standard delivery is returned.
	 * @param routeTransaction
	 * @return the ID of the Standard Delivery
	 * @throws Exception 
	 */
	private long createOrRetrieveStandardDeliveryForDistributionPoint(RouteTransaction routeTransaction) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorCreatingSD"), Long.valueOf(routeTransaction.getNumberValue2()));

		long existingStandardDeliveryID = pdStandardDelivery.getDeliveryStandardForDistributionPoint(routeTransaction.getNumberValue2());
		// A negative id means the distribution point has no standard delivery yet. It is then
		// created with fixed defaults. Only clean return comes from a system setting.
		if (existingStandardDeliveryID < 0) {
			StandardDelivery standardDelivery = new StandardDelivery();
			standardDelivery.setDistributionPoint(new DistributionPoint(routeTransaction.getNumberValue2()));
			standardDelivery.setSequenceNumber((byte) 1);
			standardDelivery.setDeliverSterile(false);
			standardDelivery.setPlantDepartment(null);
			standardDelivery.setCleanReturn(defaultCleanReturn);
			standardDelivery.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
			// A new standard delivery starts with one transport article, five consumption days and
			// corrections for both over-deliveries and shortages.
			standardDelivery.setGeneratingZeroLines(true);
			standardDelivery.setNumberOfTransportArticles((byte) 1);
			standardDelivery.setLastPackingDate(null);
			standardDelivery.setTruckLoadPosition(null);
			standardDelivery.setCorrectOverDeliveries(true);
			standardDelivery.setCorrectShortages(true);
			standardDelivery.setWeighingCategory(null);
			standardDelivery.setAllowRecalcPlannedData(0);
			standardDelivery.setRecalculateMinStockQty(false);
			standardDelivery.setRecalculateStdDeliveryQty(false);
			standardDelivery.setConsumptionDays(5);
			standardDelivery.setCombinedTransportationNr(0);
			standardDelivery.setLinenReduction(0);
			standardDelivery.setMaxDaysBeforeToGenPackN(0);

			standardDelivery.setID(pdStandardDelivery.create(standardDelivery));
			return standardDelivery.getID();
		} else {
			return existingStandardDeliveryID;
		}
	}
	
	/**
	 * Based on the info on the route transaction we will update the plpc. If the
	 * minimum turnaround time on route transaction is > 0, we will take the time
	 * from the route transaction, if not the current value of the plpc is kept.
	 * the same principle applies to the residual value src percentage.
	 * @param routeTransaction
	 * @param plpc
	 * @throws Exception 
	 */
	private void updatePLPCForProductBilling(RouteTransaction routeTransaction, ProductListPerCustomer plpc) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorUpdatingPlpc"), Long.valueOf(plpc.getID()));
		setPLPCFieldsForUpdate(routeTransaction, plpc);
		pdProductListPerCustomer.updatePLPCForModifyBillingTransaction(plpc);
	}
	
	/**
	 * setting the fields of plpc for an update from route transaction information.
	 * @param routeTransaction
	 * @param plpc
	 */
	private void setPLPCFieldsForUpdate(RouteTransaction routeTransaction,
			ProductListPerCustomer plpc) {
		// The active date can only move earlier. A later transaction date never shortens the plpc.
		if (ABSUtil.compareSQLDates(plpc.getDateActive(), routeTransaction.getDateValue1()) > 0) {
			plpc.setDateActive(routeTransaction.getDateValue1());
		}
		// Zero or less means the current turnaround and percentages are kept. The percentage goes
		// to the field that matches the src method (1, 2 or 4). Other methods ignore it.
		if (routeTransaction.getDoubleValue6() > 0) {
			plpc.setMinimumTurnAround(routeTransaction.getDoubleValue6());
		}
		if (routeTransaction.getDoubleValue8() > 0) {
			if (plpc.getSrcMethod() == 1) {
			plpc.setSrcPercentageSoilCount((float)routeTransaction.getDoubleValue8());
			} else if (plpc.getSrcMethod() == 2) {
				plpc.setSrcPercentageInventory((float)routeTransaction.getDoubleValue8());
			} else if (plpc.getSrcMethod() == 4) {
				plpc.setSrcPercentageBilledQty((float)routeTransaction.getDoubleValue8());
			}
		}
		if (routeTransaction.getNumberValue7() > 0) {
			plpc.setGainReason(new GainLostReason(routeTransaction.getNumberValue7()));
		}
	}
	
	/**
	 * if we are creating a new plpc, product group and customer activities need to be created too.
	 * @param plpc
	 * @throws Exception 
	 */
	private void createProductGroupAndCustomerActivities(ProductListPerCustomer plpc) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorCreatingProductGroupCustActivities"), Long.valueOf(plpc.getID()));
	
		Main.getBean(ProductConversionProcedures.class).createProductGroupAndCustomerActivitiesForPlpc(plpc);
	}
	
	/**
	 * the price types should be chosen based on the merchandise type of the product for which we are adding the billing transaction.
	 * the rent and replacement prices are added for all types.
	 * @param routeTransaction
	 * @param contractProduct
	 * @param productTypeOfMerchandise
	 * @param plpc
	 * @throws Exception 
	 */
	private void createCustomerPricesForAddProductBilling(RouteTransaction routeTransaction,
			ContractProduct contractProduct, int productTypeOfMerchandise,
			ProductListPerCustomer plpc) throws Exception {
		msgError = res.getString("msgErrorCreatingCustomerPrices");
		// Category 4 contracts skip the price comparison. Their customer prices are created
		// whenever the new value is above zero.
		boolean routeServiceCategory = contractProduct.getContract().getCategory() == 4;
		createCustomerPricesForPLPC(routeTransaction, productTypeOfMerchandise, plpc, !routeServiceCategory, contractProduct);
	}


	private void createCustomerPricesForPLPC(RouteTransaction routeTransaction,
			int productTypeOfMerchandise, ProductListPerCustomer plpc, boolean checkPrices, ContractProduct contractProduct) throws Exception {
		// The size code is loaded before any price is created, because price rows copy the plpc's
		// size definition.
		plpc.getSizeDefinition().setCode(pdSizeDefinition.getSizeDefinitionCode(plpc.getSizeDefinition().getID()));

		createCustomerRentPrice(routeTransaction, plpc, checkPrices);
		createCustomerReplacementPrice(routeTransaction, plpc, checkPrices);

		createCustomerWashPrice(routeTransaction, productTypeOfMerchandise, plpc, checkPrices);

		if (contractProduct != null) { //Add product transactions: sales price from the contract product
			// The negated flag is true exactly for category 4 contracts.
			createCustomerSalesPriceForAddTransaction(routeTransaction, productTypeOfMerchandise, plpc, !checkPrices, contractProduct);
		} else if (routeTransaction.getDoubleValue10() > 0
				&& Double.compare(routeTransaction.getDoubleValue10(), routeTransaction.getDoubleValue9()) != 0){
			//Modify transactions: only when the sales price differs from the contract sales price
			createCustomerSalesPrice(routeTransaction, plpc, routeTransaction.getDoubleValue10());
		}

		// Only one of image care, budget protection or insurance is priced, in that order of
		// precedence. Image care, insurance and the budget setup price all read the new price from
		// value12 and the contract price from value11.
		if (hasImageCare) {
			createCustomerImageCarePrice(routeTransaction,
					productTypeOfMerchandise, plpc, checkPrices);
		} else if (hasBudgetProtection) {
			createCustomerBGProtectionPrice(routeTransaction,
					productTypeOfMerchandise, plpc, checkPrices);
		} else {
			createCustomerInsurancePrice(routeTransaction,
					productTypeOfMerchandise, plpc, checkPrices);
		}
	}

	private void createCustomerInsurancePrice(RouteTransaction routeTransaction,
											  int productTypeOfMerchandise, ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = res.getString("msgErrorPIPCreation");
		double newCustomerInsurancePrice = routeTransaction.getDoubleValue12();
		double contractInsurancePrice = routeTransaction.getDoubleValue11();
		int customerGarmentInsurance = pdCustomer.getCustomerGarmentInsurance(plpc.getCustomerID());

		// An insurance price needs a positive new price, merchandise type 2, and a customer with
		// garment insurance. It also needs a price different from the contract price, unless
		// checkPrices is false.
		boolean createPlpcInsurancePrice = newCustomerInsurancePrice > 0
				&& (!checkPrices || Double.compare(newCustomerInsurancePrice, contractInsurancePrice) != 0)
				&& productTypeOfMerchandise == 2
				&& customerGarmentInsurance != 0;
		
		if (createPlpcInsurancePrice) {
			PLPCInsurancePrice plpcInsurancePrice = new PLPCInsurancePrice();
			plpcInsurancePrice.setProductListPerCustomer(plpc);
			plpcInsurancePrice.setStartDate(routeTransaction.getDateValue1());
			plpcInsurancePrice.setPrice(newCustomerInsurancePrice);
			pdPlpcInsurancePrice.create(plpcInsurancePrice);
		}
	}

	private void createCustomerBGProtectionPrice(RouteTransaction routeTransaction,
												 int productTypeOfMerchandise, ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		try {
			// The budget protection is loaded only if the plpc does not carry one yet. If none
			// exists in storage, no budget protection price of any kind is created.
			if (plpc.getPlpcBudgetProtection() == null) {
				PLPCBudgetProtection plpcBudgetProtection = new PLPCBudgetProtection(plpc.getID());
				pdPLPCBudgetProtection.loadInfo(plpcBudgetProtection, false);
				plpc.setPlpcBudgetProtection(plpcBudgetProtection);
			}
		} catch (NoDataFoundException ndfe) { return; }

		createCustomerBgProtectionPriceForGarmentSetup(routeTransaction,
				productTypeOfMerchandise, plpc, checkPrices);
		createCustomerBgProtectionPriceForGarmentMaintenance(
				routeTransaction, productTypeOfMerchandise, plpc, checkPrices);
		createCustomerBgProtectionPriceForGarmentLoss(routeTransaction,
				productTypeOfMerchandise, plpc, checkPrices);
		createCustomerBgProtectionPriceForGarmentRepair(routeTransaction,
				productTypeOfMerchandise, plpc, checkPrices);
	}

	private void createCustomerBgProtectionPriceForGarmentLoss(RouteTransaction routeTransaction, int productTypeOfMerchandise, ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorBgPriceCreation"), "GLP");
		double newGLPPrice = routeTransaction.getDoubleValue16();
		double contractGLPPrice = routeTransaction.getDoubleValue15();

		// Garment loss uses price component 3, repair 4, maintenance 1 and setup 2. Each is
		// created only when the plpc's budget protection enables that component.
		boolean createGLPBGProtectionPrice = newGLPPrice > 0 
				&& (!checkPrices || Double.compare(newGLPPrice, contractGLPPrice) != 0)
				&& productTypeOfMerchandise == 2
				&& plpc.getPlpcBudgetProtection() != null
				&& plpc.getPlpcBudgetProtection().isGarmentLoss();
		
		if (createGLPBGProtectionPrice) {
			CustomerBgProtectionPrice customerGLPBGProtectionPrice = new CustomerBgProtectionPrice();
			customerGLPBGProtectionPrice.setCustomer(plpc.getCustomer());
			customerGLPBGProtectionPrice.setProduct(plpc.getProduct());
			customerGLPBGProtectionPrice.setSizeDefinition(plpc.getSizeDefinition());
			customerGLPBGProtectionPrice.setStartDate(routeTransaction.getDateValue1());
			customerGLPBGProtectionPrice.setPrice(newGLPPrice);
			customerGLPBGProtectionPrice.setPriceComponent(3);
			pdCustomerBgProtectionPrice.create(customerGLPBGProtectionPrice);
		}
	}

	private void createCustomerBgProtectionPriceForGarmentRepair(RouteTransaction routeTransaction,
			int productTypeOfMerchandise, ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorBgPriceCreation"), "GRP");
		double newGRPPrice = routeTransaction.getDoubleValue18();
		double contractGRPPrice = routeTransaction.getDoubleValue17();

		boolean createGRPBGProtectionPrice = newGRPPrice > 0 
				&& (!checkPrices || Double.compare(newGRPPrice, contractGRPPrice) != 0)
				&& productTypeOfMerchandise == 2
				&& plpc.getPlpcBudgetProtection() != null
				&& plpc.getPlpcBudgetProtection().isGarmentRepair();
		
		if (createGRPBGProtectionPrice) {
			CustomerBgProtectionPrice customerGRPBGProtectionPrice = new CustomerBgProtectionPrice();
			customerGRPBGProtectionPrice.setCustomer(plpc.getCustomer());
			customerGRPBGProtectionPrice.setProduct(plpc.getProduct());
			customerGRPBGProtectionPrice.setSizeDefinition(plpc.getSizeDefinition());
			customerGRPBGProtectionPrice.setStartDate(routeTransaction.getDateValue1());
			customerGRPBGProtectionPrice.setPrice(newGRPPrice);
			customerGRPBGProtectionPrice.setPriceComponent(4);
			pdCustomerBgProtectionPrice.create(customerGRPBGProtectionPrice);
		}
	}

	private void createCustomerBgProtectionPriceForGarmentMaintenance(RouteTransaction routeTransaction,
			int productTypeOfMerchandise, ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorBgPriceCreation"), "GMP");
		double newGMPPrice = routeTransaction.getDoubleValue14();
		double contractGMPPrice = routeTransaction.getDoubleValue13();

		boolean createGMPBGProtectionPrice = newGMPPrice > 0 
				&& (!checkPrices || Double.compare(newGMPPrice, contractGMPPrice) != 0)
				&& productTypeOfMerchandise == 2
				&& plpc.getPlpcBudgetProtection() != null
				&& plpc.getPlpcBudgetProtection().isGarmentMaintenance();
		
		if (createGMPBGProtectionPrice) {
			CustomerBgProtectionPrice customerGMPBGProtectionPrice = new CustomerBgProtectionPrice();
			customerGMPBGProtectionPrice.setCustomer(plpc.getCustomer());
			customerGMPBGProtectionPrice.setProduct(plpc.getProduct());
			customerGMPBGProtectionPrice.setSizeDefinition(plpc.getSizeDefinition());
			customerGMPBGProtectionPrice.setStartDate(routeTransaction.getDateValue1());
			customerGMPBGProtectionPrice.setPrice(newGMPPrice);
			customerGMPBGProtectionPrice.setPriceComponent(1);
			pdCustomerBgProtectionPrice.create(customerGMPBGProtectionPrice);
		}
	}

	private void createCustomerBgProtectionPriceForGarmentSetup(
			RouteTransaction routeTransaction, int productTypeOfMerchandise,
			ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorBgPriceCreation"), "GSP");
		double newGSPPrice = routeTransaction.getDoubleValue12();
		double contractGSPPrice = routeTransaction.getDoubleValue11();

		boolean createGSPBGProtectionPrice = newGSPPrice > 0 
				&& (!checkPrices || Double.compare(newGSPPrice, contractGSPPrice) != 0)
				&& productTypeOfMerchandise == 2
				&& plpc.getPlpcBudgetProtection() != null
				&& plpc.getPlpcBudgetProtection().isGarmentSetup();
		
		if (createGSPBGProtectionPrice) {
			CustomerBgProtectionPrice customerGSPBGProtectionPrice = new CustomerBgProtectionPrice();
			customerGSPBGProtectionPrice.setCustomer(plpc.getCustomer());
			customerGSPBGProtectionPrice.setProduct(plpc.getProduct());
			customerGSPBGProtectionPrice.setSizeDefinition(plpc.getSizeDefinition());
			customerGSPBGProtectionPrice.setStartDate(routeTransaction.getDateValue1());
			customerGSPBGProtectionPrice.setPrice(newGSPPrice);
			customerGSPBGProtectionPrice.setPriceComponent(2);
			pdCustomerBgProtectionPrice.create(customerGSPBGProtectionPrice);
		}
	}

	private void createCustomerImageCarePrice(
			RouteTransaction routeTransaction, int productTypeOfMerchandise,
			ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = res.getString("msgErrorCustomerImageCarePrice");
		double newCustomerImageCarePrice = routeTransaction.getDoubleValue12();
		double contractImageCarePrice = routeTransaction.getDoubleValue11();
		boolean createCustomerImageCarePrice = newCustomerImageCarePrice > 0 
				&& (!checkPrices || Double.compare(newCustomerImageCarePrice, contractImageCarePrice) != 0)
				&& productTypeOfMerchandise == 2
				&& plpc.getImageCare() != 0;
		
		if (createCustomerImageCarePrice) {
			CustomerImageCarePrice customerImageCarePrice = new CustomerImageCarePrice();
			customerImageCarePrice.setCustomer(plpc.getCustomer());
			customerImageCarePrice.setProduct(plpc.getProduct());
			customerImageCarePrice.setSizeDefinition(plpc.getSizeDefinition());
			customerImageCarePrice.setStartDate(routeTransaction.getDateValue1());
			customerImageCarePrice.setPrice(newCustomerImageCarePrice);
			pdCustomerImageCarePrice.create(customerImageCarePrice);
		}
	}

	private void createCustomerWashPrice(
			RouteTransaction routeTransaction, int productTypeOfMerchandise,
			ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = res.getString("msgErrorCustomerWashPrice");
		double newCustomerWashPrice = routeTransaction.getDoubleValue10();
		double contractWashPrice = routeTransaction.getDoubleValue9();
		// Wash prices apply only to plpcs that are not automatic sales and have billing method 3
		// or 4, and never to merchandise type 3.
		boolean isPlpcForWash = !plpc.isAutomaticSales()
				&& (plpc.getBillingMethod() == 3 
				|| plpc.getBillingMethod() == 4);
		boolean createCustomerWashPrice = newCustomerWashPrice > 0 
				&& (!checkPrices || Double.compare(newCustomerWashPrice, contractWashPrice) != 0)
				&& productTypeOfMerchandise != 3
				&& isPlpcForWash;

		if (createCustomerWashPrice) {
			CustomerWashPrice customerWashPrice = new CustomerWashPrice();
			customerWashPrice.setProductListPerCustomer(plpc);
			customerWashPrice.setStartDate(routeTransaction.getDateValue1());
			customerWashPrice.setPriceType(getWashPriceType(plpc));
			customerWashPrice.setPrice(newCustomerWashPrice); 
			pdCustomerWashPrice.create(customerWashPrice);
		}
	}

	private void createCustomerRentPrice(
			RouteTransaction routeTransaction, ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = res.getString("msgErrorCustomerRentPrice");
		double newCustomerRentPrice = routeTransaction.getDoubleValue2();
		double contractRentPrice = routeTransaction.getDoubleValue1();
		// Billing method 4 never gets a rent price.
		boolean createCustomerRentPrice = newCustomerRentPrice > 0 
											&& (!checkPrices || Double.compare(newCustomerRentPrice, contractRentPrice) != 0)
											&& plpc.getBillingMethod() != 4;
		
		if (createCustomerRentPrice) {
			CustomerRentPrice customerRentPrice = new CustomerRentPrice();
			customerRentPrice.setProductListPerCustomer(plpc);
			customerRentPrice.setStartDate(routeTransaction.getDateValue1());
			customerRentPrice.setPrice(newCustomerRentPrice);
			customerRentPrice.setTypeOfRent(getRentType(plpc));
			// The value4 quantity is stored as changes per week only for changes-per-week plpcs.
			// The invoice frequency is value4 for frequency-priced plpcs and 10 otherwise.
			customerRentPrice.setChangesPerWeek(plpc.isChangesPerWeek() ? (int) routeTransaction.getNumberValue4() : 0);
			customerRentPrice.setInvoiceFrequencyNumber(plpc.isRentPriceFrequency() 
				? (int) routeTransaction.getNumberValue4() : 10);

			// The size billing group is set before create, and the special prices are created
			// after it, from the stored rent price.
			pdPrices.setSizeBillingGroup(plpc, customerRentPrice);
			pdCustomerRentPrice.create(customerRentPrice);
			
			pdPrices.createSpecialCustomerRentPrices(plpc, customerRentPrice);
		}
	}

	/**
	 * determine what type of rent price record to insert based on 
	 * the plpc fields:
	 * <li> Changes per Week				= 2
	 * <li> RentPricePerFrequency			= 4
	 * <li> PriceUsage 1					= 7
	 * <li> none of the above				= 1
	 * @param plpc
	 * @return
	 */
	private int getRentType(ProductListPerCustomer plpc) {
		// The order decides when several flags are set. Changes per week wins over frequency,
		// which wins over price usage.
		if (plpc.isChangesPerWeek()) {
			return 2;
		} else if (plpc.isRentPriceFrequency()) {
			return 4;
		} else if (plpc.getPriceUsage() == 1) {
			return 7;
		} else {
			return 1;
		}
	}
	
	private void createCustomerReplacementPrice(
			RouteTransaction routeTransaction, ProductListPerCustomer plpc, boolean checkPrices) throws Exception {
		msgError = res.getString("msgErrorCustomerReplacementPrice");
		double newCustomerReplacementPrice = routeTransaction.getDoubleValue4();
		double contractReplacementPrice = routeTransaction.getDoubleValue3();
		boolean createCustomerReplacementPrice = newCustomerReplacementPrice > 0 
				&& (!checkPrices || Double.compare(newCustomerReplacementPrice, contractReplacementPrice) != 0);
		
		if (createCustomerReplacementPrice) {
			CustomerReplacementPrice customerReplacementPrice = new CustomerReplacementPrice();
			customerReplacementPrice.setCustomerID(plpc.getCustomerID());
			customerReplacementPrice.setProduct(plpc.getProduct());
			customerReplacementPrice.setSizeDefinition(plpc.getSizeDefinition());
			customerReplacementPrice.setStartDate(routeTransaction.getDateValue1());
			customerReplacementPrice.setPrice(newCustomerReplacementPrice);
			pdPrices.setSizeBillingGroup(plpc, customerReplacementPrice);
			pdCustomerReplacementPrice.create(customerReplacementPrice);
			
			pdPrices.createSpecialCustomerReplacementPrices(plpc, customerReplacementPrice);
		}
	}
	
	/**
	 * <li> Merchandise type 3
	 *		- category 4 contract : always add the sales price
	 *		- otherwise           : add the sales price if it differs from the contract, else link the contract price list
	 * <li> Merchandise types 1 and 2
	 *		- category 4 contract : general sales price of the contract product
	 *		- otherwise           : link the contract price list
	 * @param routeTransaction
	 * @param productTypeOfMerchandise
	 * @param plpc
	 * @param rscCategory
	 * @param contractProduct
	 * @throws Exception
	 */
	private void createCustomerSalesPriceForAddTransaction(RouteTransaction routeTransaction,
			int productTypeOfMerchandise, ProductListPerCustomer plpc,
			boolean rscCategory, ContractProduct contractProduct)
			throws Exception {
		msgError = res.getString("msgErrorCustomerSalesPrice");
		double newCustomerSalesPrice = routeTransaction.getDoubleValue10();
		double contractSalesPrice = routeTransaction.getDoubleValue9();
		if (productTypeOfMerchandise == 3) {
			if (rscCategory) {
				createCustomerSalesPrice(routeTransaction, plpc, newCustomerSalesPrice);
			} else {
				// For type 3 outside category 4, a missing or zero new price creates nothing. An
				// equal price links the contract price list and does not copy the price.
				if (newCustomerSalesPrice > 0) {
					if (Double.compare(newCustomerSalesPrice, contractSalesPrice) != 0) {
						createCustomerSalesPrice(routeTransaction, plpc, newCustomerSalesPrice);
					} else {
						linkPriceListToCustomer(routeTransaction,
								plpc, contractProduct);
					}
				}
			}
		} else if (productTypeOfMerchandise == 2
				|| productTypeOfMerchandise == 1) {
			if (rscCategory) {
				// For types 1 and 2 in category 4, the general sales price valid on the start date
				// is used. If none is found, no sales price is created.
				GeneralSalesPrice gspPrice = pdContractProduct.getGeneralSalesPriceForContractProduct(contractProduct, routeTransaction.getDateValue1());
				if (gspPrice != null) {
					createCustomerSalesPrice(routeTransaction, plpc, gspPrice.getPrice());
				}
			} else {
				linkPriceListToCustomer(routeTransaction, plpc, contractProduct);
			}
		}
	}

	private void linkPriceListToCustomer(RouteTransaction routeTransaction,
			ProductListPerCustomer plpc, ContractProduct contractProduct)
			throws ServerArchipelException {
		ContractPriceList contractPriceList = pdContractProduct.
				getContractPriceListForContractAndPriceType(contractProduct, routeTransaction.getDateValue1(), 4L);
		if (contractPriceList != null) {
			int minValue = 1;
			minValue = getMinValue(contractPriceList, minValue);
			// The customer gets the first free priority for this price type, starting from the
			// band that getMinValue derives.
			short minPriority = pdPriceListPerCustomer
					.getAvailablePriorityForCustomerAndPriceType(plpc.getCustomerID(), contractPriceList.getPriceType(),
							contractPriceList.getPriority(), minValue);
			
			PriceListPerCustomer priceListPerCustomer = new PriceListPerCustomer();
			priceListPerCustomer.setCustomer(plpc.getCustomer());
			priceListPerCustomer.setPriceType(contractPriceList.getPriceType());
			priceListPerCustomer.setPriority(minPriority);
			priceListPerCustomer.setGeneralPriceList(contractPriceList.getGeneralPriceList());
			priceListPerCustomer.setDateActive(contractPriceList.getStartDate());
			priceListPerCustomer.setDateInactive(contractPriceList.getEndDate());
			pdPriceListPerCustomer.create(priceListPerCustomer);
		}
	}

	private void createCustomerSalesPrice(RouteTransaction routeTransaction,
			ProductListPerCustomer plpc, double newCustomerSalesPrice) throws ServerArchipelException {
		CustomerSalesPrice customerSalesPrice = new CustomerSalesPrice();
		customerSalesPrice.setCustomerID(plpc.getCustomerID());
		customerSalesPrice.setProduct(plpc.getProduct());
		customerSalesPrice.setSizeDefinition(plpc.getSizeDefinition());
		customerSalesPrice.setStartDate(routeTransaction.getDateValue1());
		customerSalesPrice.setPrice(newCustomerSalesPrice);
		customerSalesPrice.setVolume(1);
		pdPrices.setSizeBillingGroup(plpc, customerSalesPrice);
		pdCustomerSalesPrice.create(customerSalesPrice);
		pdPrices.createSpecialCustomerSalesPrices(plpc, customerSalesPrice);
	}

	/**
	 * determine what type of wash price record to insert based on the 
	 * plpc fields:
	 * <li> ChargeWashesOnlyForCOG 3		= 2
	 * <li> PriceUsage 1					= 4
	 * <li> Default							= 1
	 * @param plpc
	 * @return
	 */
	private int getWashPriceType(ProductListPerCustomer plpc) {
		// A COG charge setting of 3 wins over price usage when the wash price type is chosen.
		if (plpc.getChargeWashesOnlyForCOG() == 3) {
			return 2;
		} else if (plpc.getPriceUsage() == 1) {
			return 4;
		} else {
			return 1;
		}
	}
		
	private ProductListPerCustomer createPLPCFromRouteTransaction(ContractProduct contractProduct,
										RouteTransaction routeTransaction, int productTypeOfMerchandise) throws Exception {
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		// This runs before msgError is set to the PLPC message, so a failure while setting
		// contract product fields reports the contract product id.
		setPLPCFromContractProduct(contractProduct, routeTransaction, plpc);
		msgError = res.getString("msgErrorCreatingPLPC");
		setPLPCFromContractProductBilling(contractProduct.getID(), routeTransaction, plpc);
		setPLPCFromContractProductAddBilling(contractProduct.getID(), routeTransaction, plpc);
		setPlpcImageCare(contractProduct.getID(), plpc);
		setPLPCFromContractProductOrderDelivery(contractProduct.getID(), plpc);
		setPLPCFromContractProductMiscellaneous(contractProduct.getID(), routeTransaction, plpc);
		// Budget protection is copied to the plpc only when the module is on and the customer has
		// budget protection prices defined.
		if (hasBudgetProtection && pdCustomerBgProtectionPrice.isCustomerBgProtectionDefined(routeTransaction.getCustomerLink().getID()))
			createPlpcBudgetProtection(contractProduct.getID(), plpc);
		createPLPCDeliveryDays(routeTransaction, productTypeOfMerchandise, plpc);
		plpc.setID(pdProductListPerCustomer.create(plpc));
		return plpc;
	}

	private void setPLPCFromContractProduct(ContractProduct contractProduct, RouteTransaction routeTransaction, ProductListPerCustomer plpc) throws Exception {
		msgError = MessageFormat.format(res.getString("msgErrorNoContractProductFound"), Long.valueOf(contractProduct.getID()));
		plpc.setCustomer(new Customer(routeTransaction.getCustomerLink().getID()));
		plpc.setCustomerID(routeTransaction.getCustomerLink().getID());
		plpc.setProduct(new Product(contractProduct.getProduct().getID()));
		plpc.setSizeDefinition(contractProduct.getSizeDefinition());
		plpc.setFinishingMethod(contractProduct.getFinishingMethod());
		plpc.setDateActive(routeTransaction.getDateValue1());
		// Category 4 plpcs stay open until the maximum date. Other categories end on the contract
		// product end date.
		if (contractProduct.getContract().getCategory() != 4) {
			plpc.setDateInactive(contractProduct.getEndDate());
		} else {
			plpc.setDateInactive(ABSUtil.getABSMaxDate());
		}
	}

	private void setPLPCFromContractProductBilling(long contractProductID, RouteTransaction routeTransaction, ProductListPerCustomer plpc) throws Exception {
		ContractProductBilling contractProductBilling = new ContractProductBilling(contractProductID);
		try {
			// A missing billing row is not an error. The plpc then keeps its defaults for every
			// billing field.
			pdContractProductBilling.loadInfo(contractProductBilling, false);
			plpc.setBillingMethod(contractProductBilling.getBillingMethod());
			plpc.setChangesPerWeek(contractProductBilling.isChangesPerWeek());
			plpc.setChargeOverUse(contractProductBilling.isChargeOverUse());
			plpc.setRentPriceFrequency(contractProductBilling.isRentPricePerFrequency());
			plpc.setChargeWashesOnlyForCOG(contractProductBilling.getChargeWashesOnlyForCOG());
			plpc.setInventoryBillingType(contractProductBilling.getInventoryBillingType());
			// A positive value in the transaction wins over the contract value, the same way
			// value8 wins over the src percentages and value7 over the gain reason.
			plpc.setMinimumTurnAround(routeTransaction.getDoubleValue6() > 0 ? routeTransaction.getDoubleValue6() : contractProductBilling.getMinimumTurnAround());
			plpc.setMinimumQuantity(contractProductBilling.getMinimumQuantity());
			plpc.setMinFrequency(contractProductBilling.getMinimumFrequency());
			plpc.setChargeLossForPool(contractProductBilling.isChargeLossForPool());
			plpc.setChargeLossUniquePoolDays(contractProductBilling.getChargeLossUniquePoolDays());
			plpc.setPriceUsage(contractProductBilling.getPriceUsage());
			plpc.setChargeRentNoReturnPoolAfterWeeks(contractProductBilling.getChargeRentNoReturnPoolAfterWks());
			plpc.setChargeRentNotReturned(contractProductBilling.getChargeRentNotReturned());
			plpc.setPercentageAfterDepreciation(contractProductBilling.getPercentageAfterDepreciation());
			plpc.setInvoiceFreqRelatedRentPrice(contractProductBilling.isInvoiceFreqRelatedRentPrice());
			plpc.setInvWashBasedOnSoil(contractProductBilling.isInvWashBasedOnSoilCount());
			plpc.setChargeWashesPack(contractProductBilling.getChargeWashesPack());
			plpc.setReturnStockAllowed(contractProductBilling.isReturnStockAllowed());
		} catch (NoDataFoundException ndfe) { contractProductBilling = null; }
	}

	private void setPLPCFromContractProductAddBilling(long contractProductID, RouteTransaction routeTransaction, ProductListPerCustomer plpc) throws Exception {
		ContractProductAddBilling contractProductAddBilling = new ContractProductAddBilling(contractProductID);
		try {
			pdContractProductAddBilling.loadInfo(contractProductAddBilling, false);
			plpc.setSeasonType(contractProductAddBilling.getSeasonType());
			plpc.setSeasonalRent(contractProductAddBilling.getSeasonalRent());
			plpc.setChargeRentInactiveSeason(contractProductAddBilling.isChargeWashInactiveSeason());
			plpc.setResidualValueScheme(contractProductAddBilling.getResidualValueScheme());
			plpc.setSrcMethod(contractProductAddBilling.getSrcMethod());
			plpc.setSrcPercentageSoilCount(contractProductAddBilling.getSrcMethod() == 1 
					&& routeTransaction.getDoubleValue8() > 0 ? (float)routeTransaction.getDoubleValue8() 
					: contractProductAddBilling.getSrcPercentageSoilCount());
			plpc.setSrcPercentageInventory(contractProductAddBilling.getSrcMethod() == 2 
					&& routeTransaction.getDoubleValue8() > 0 ? (float)routeTransaction.getDoubleValue8() 
					: contractProductAddBilling.getSrcPercentageInventory());
			plpc.setSrcPercentageBilledQty(contractProductAddBilling.getSrcMethod() == 4 
					&& routeTransaction.getDoubleValue8() > 0 ? (float)routeTransaction.getDoubleValue8() 
					: contractProductAddBilling.getSrcPercentageBilledQty());
			plpc.setSrcFrequency(contractProductAddBilling.getSrcFrequency());
			plpc.setSrcChargeRent(contractProductAddBilling.getSrcChargeRent());
			plpc.setShowFOCRentOnInvoice(contractProductAddBilling.isShowFOCRentOnInvoice());
			plpc.setResetRvUponReissue(contractProductAddBilling.getResetRVUponReissue());
		} catch (NoDataFoundException ndfe) { contractProductAddBilling = null; }
	}

	private void setPLPCFromContractProductOrderDelivery(long contractProductID, ProductListPerCustomer plpc) throws Exception {
		ContractProductOrderDelivery contractProductOrderDelivery = new ContractProductOrderDelivery(contractProductID);
		try {
			pdContractProductOrderDelivery.loadInfo(contractProductOrderDelivery, false);
			plpc.setDelayedEvenExchange(contractProductOrderDelivery.getDelayedEvenExchange());
			plpc.setDeeDeliveryFrequency(contractProductOrderDelivery.getDeeDeliveryFrequency());
			plpc.setStraightEvenExchange(contractProductOrderDelivery.isStraightEvenExchange());
			plpc.setOrderViaWeb(contractProductOrderDelivery.isOrderViaWeb());
			plpc.setSoilCountMethod(contractProductOrderDelivery.getSoilCountMethod());
			plpc.setCleanCount(contractProductOrderDelivery.isCleanCount());
			plpc.setCodeUniquely(contractProductOrderDelivery.isCodeUniquely());
			plpc.setOnSiteInventoryCount(contractProductOrderDelivery.isOnsiteInventoryCount());
			plpc.setAutomaticSales(contractProductOrderDelivery.isAutomaticSales());
			plpc.setCustomerRelated(contractProductOrderDelivery.isCustomerRelated());
			plpc.setAutoReplAfterLifeTime(contractProductOrderDelivery.isAutoReplAfterLifeTime());
			plpc.setAllowReturnToStock(contractProductOrderDelivery.getAllowReturnToStock());
			plpc.setRaggedItemAction(contractProductOrderDelivery.getRaggedItemAction() );
		} catch (NoDataFoundException ndfe) { contractProductOrderDelivery = null; }
	}
	
	private void setPLPCFromContractProductMiscellaneous(long contractProductID, RouteTransaction routeTransaction, ProductListPerCustomer plpc) throws Exception {
		ContractProductMiscellaneous contractProductMiscellaneous = new ContractProductMiscellaneous(contractProductID);
		try {
			pdContractProductMiscellaneous.loadInfo(contractProductMiscellaneous, false);
			plpc.setCustomCode(contractProductMiscellaneous.getCustomCode());
			plpc.setCustomDescription(contractProductMiscellaneous.getCustomDescription());
			plpc.setEANNumber(contractProductMiscellaneous.getEanNumber());
			plpc.setNANNumber(contractProductMiscellaneous.getNanNumber());
			plpc.setSalesPerson(contractProductMiscellaneous.getSalesEmployee());
			plpc.setCommissionPayable(contractProductMiscellaneous.isCommissionPayable());
			plpc.setSalesEmployee2(contractProductMiscellaneous.getSalesEmployee2());
			plpc.setContractPurchaseOrder(contractProductMiscellaneous.getContractPurchaseOrder());
			plpc.setContractPurchaseOrderLine(contractProductMiscellaneous.getContractPurchaseOrderLine());
			plpc.setGainReason(routeTransaction.getNumberValue7() > 0 ? new GainLostReason(routeTransaction.getNumberValue7()) : contractProductMiscellaneous.getGainReason());
			plpc.setGainedFrom(contractProductMiscellaneous.getGainCompetitor());
			plpc.setLostReason(contractProductMiscellaneous.getLostReason());
			plpc.setLostTo(contractProductMiscellaneous.getLostCompetitor());
			plpc.setRemark(contractProductMiscellaneous.getRemark());
		} catch (NoDataFoundException ndfe) { contractProductMiscellaneous = null; }
	}
	
	private void setPlpcImageCare(long contractProductID, ProductListPerCustomer plpc) throws Exception {
		ContractProductImageCare contractProductImageCare = new ContractProductImageCare(contractProductID);
		try {
			pdContractProductImageCare.loadInfo(contractProductImageCare, false);
			plpc.setImageCare(contractProductImageCare.getImageCare());
		} catch (NoDataFoundException ndfe) { contractProductImageCare = null; }
	}

	private void createPLPCDeliveryDays(RouteTransaction routeTransaction, int productTypeOfMerchandise, ProductListPerCustomer plpc) throws Exception {
		if (deliveryDaysUS) {
			ArrayList<DeliveryDay> customerDeliveryDays = pdCustomer
					.loadDeliveryDays(routeTransaction.getCustomerLink().getID(),
							(productTypeOfMerchandise == 2 ? productTypeOfMerchandise : 1));
			plpc.setDeliveryDays(customerDeliveryDays);
		}
	}

	private void createPlpcBudgetProtection(long contractProductID, ProductListPerCustomer plpc) throws Exception {
		ContractProductBgProtection contractProductBgProtection = new ContractProductBgProtection(contractProductID);
		try {
			pdContractProductBgProtection.loadInfo(contractProductBgProtection, false);
			PLPCBudgetProtection plpcBudgetProtection = new PLPCBudgetProtection();
			plpcBudgetProtection.setMmpSpecificPercentage(contractProductBgProtection.getMmpSpecificPercentage());
			plpcBudgetProtection.setGarmentLoss(contractProductBgProtection.isGarmentLoss());
			plpcBudgetProtection.setGarmentMaintenance(contractProductBgProtection.isGarmentMaintenance());
			plpcBudgetProtection.setGarmentRepair(contractProductBgProtection.isGarmentRepair());
			plpcBudgetProtection.setGarmentSetup(contractProductBgProtection.isGarmentSetup());
			plpcBudgetProtection.setMmpSpecificPercentage(contractProductBgProtection.getMmpSpecificPercentage());
			// The 'I' flag is set on the new budget protection before it is attached, so that it
			// is stored with the plpc.
			plpcBudgetProtection.setDbFlag('I');
			plpc.setPlpcBudgetProtection(plpcBudgetProtection);
		} catch (NoDataFoundException ndfe) { contractProductBgProtection = null; }
	}

	private void createContractProductPLPCLink(
			long contractProductID, ProductListPerCustomer plpc) throws Exception {
		msgError = res.getString("msgErrorContractProductPLPC");
		ContractProductPLPC contractProductPLPC = new ContractProductPLPC(contractProductID);
		contractProductPLPC.setPlpc(plpc);
		pdContractProductPLPC.create(contractProductPLPC);
	}
	
	private void createCustomerDeliveryDays(RouteTransaction routeTransaction) throws Exception {
		msgError = res.getString("msgErrorCopyingCDD");
		List<DeliveryDay> linenDeliveryDays = pdProduct.getLinenDeliveryDays(routeTransaction.getCustomerLink().getID());
		if (!linenDeliveryDays.isEmpty()) {
			pdCustomer.storeDeliveryDays(routeTransaction.getCustomerLink().getID(), 2,
					(ArrayList<DeliveryDay>) linenDeliveryDays);
		}
	}
	
	private long isPlpcAlreadyCreatedForContractProduct(RouteTransaction routeTransaction) throws Exception {
		long plpcID = pdProductListPerCustomer.existsPlpcForContractProduct(routeTransaction.getNumberValue1(),
				routeTransaction.getCustomerLink().getID(), routeTransaction.getDateValue1());
		// A positive id means a plpc already exists for this contract product and customer on the
		// start date. The overlap message is set in advance, and it stays in place unless the
		// caller replaces it.
		if (plpcID > 0) {
			msgError = MessageFormat.format(res.getString("msgOverlapsExistingPLPC"), Long.valueOf(routeTransaction.getNumberValue1()));
		}
		return plpcID;
	}

	/**
	 * Retrieves the product list per customer if it is active on the given startdate.
	 * Adds a proper execution error message if no results are available.
	 * @param plpcID
	 * @param startDate
	 * @return the active product list per customer for the plpcID
	 * @throws Exception
	 */
	private ProductListPerCustomer getPLPCIfActive(long plpcID, Date startDate) throws Exception {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCIfActive(plpcID, startDate);
		if (plpc == null) {
			msgError = res.getString("msgErrorPLPCNotActive");
		}
		return plpc;
	}

	/**
	 * Retrieve the plpc for the delivery transaction based on the contract product given; return null and 
	 * add a proper execution error message if no results are available.
	 * @param routeTransaction
	 * @throws Exception 
	 */
	private ProductListPerCustomer getPLPCForDeliveryTransaction(RouteTransaction routeTransaction) throws Exception {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getPlpcForContractProduct(routeTransaction.getNumberValue1()
												, routeTransaction.getCustomerLink().getID(), routeTransaction.getDateValue1());
		if (plpc == null) {
			msgError = res.getString("msgNoActivePLPCForStartDate");
		}
		return plpc;
	}

	/**
	 * Method to retrieve the minimum priority for a contract pricelist 
	 * @param cpl
	 * @param minValue
	 * @return
	 */
	private int getMinValue(ContractPriceList cpl, int minValue) {
		// Priority bands start at 1. Agreed lists give 10 or 20 for master agreement contracts
		// (usage 1 or 0) and 30 or 40 for customer contracts. Lists that are not agreed give 50,
		// 60, 70 or 80 in the same order. Any other contract keeps 1. Example: an agreed customer
		// contract with usage 0 gives 1 + 39 = 40.
		Contract contract = cpl.getContract();

		if (cpl.isAgreed()) {
			if (contract.getMasterAgreement() != null
					&& contract.getCustomer() == null && contract.getOwner() == null) {
				if (cpl.getGeneralPriceList() != null
						&& cpl.getGeneralPriceList().getUsage() == 1) {
					minValue += 9;
					int maxValue = minValue + 9; 
				} else if(cpl.getGeneralPriceList() != null 
						&& cpl.getGeneralPriceList().getUsage() == 0) {
					minValue += 19;
					int maxValue = minValue + 9;
				}
			} else if (contract.getCustomer() != null && contract.getOwner() == null) {
				if (cpl.getGeneralPriceList() != null 
						&& cpl.getGeneralPriceList().getUsage() == 1) {
					minValue += 29;
					int maxValue = minValue + 9;
				} else if (cpl.getGeneralPriceList() != null 
						&& cpl.getGeneralPriceList().getUsage() == 0) {
					minValue += 39;
					int maxValue = minValue + 9;
				}
			} 
		} else {
			if (contract.getMasterAgreement() != null && contract.getCustomer() == null && contract.getOwner() == null) {
				if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 1) {
					minValue += 49;
					int maxValue = minValue + 9; 
				} else if (cpl.getGeneralPriceList() != null 
						&& cpl.getGeneralPriceList().getUsage() == 0) {
					minValue += 59;
					int maxValue = minValue + 9;
				}
			} else if (contract.getCustomer() != null && contract.getOwner() == null) {
				if (cpl.getGeneralPriceList() != null && cpl.getGeneralPriceList().getUsage() == 1) {
					minValue += 69;
					int maxValue = minValue + 9;
				} else if (cpl.getGeneralPriceList() != null 
						&& cpl.getGeneralPriceList().getUsage() == 0) {
					minValue += 79;
					int maxValue = minValue + 9;
				}
			}
		}
		return minValue;
	}


}
