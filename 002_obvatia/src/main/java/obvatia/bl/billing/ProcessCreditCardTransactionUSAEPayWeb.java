/*
 * Runs a customer portal card payment through a hosted web form in two phases. getEbizWebFormURL
 * checks the configured environment and pending sessions, makes sure the customer has a profile
 * number with the web client, builds the form data from the selected invoices, stores a web portal
 * payment session keyed by the first AR transaction ID, and returns the form URL with that key.
 * processEBIZPayment later uses the key to find a received payment and books it through
 * processPayment: remit batch, payment AR transaction, card transaction record, surcharge, early
 * payment discounts, open credits and invoice application, in that order. The session, plant card
 * settings and web client set in initialize are shared by every call on the instance.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDWebPortalPaymentSessLine;
import obvatia.dal.billing.IPDWebPortalPaymentSession;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dto.DTODouble;
import obvatia.dto.DTONumber;
import obvatia.exceptions.CreditCardTransactionUSAEPayWebProcessException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.ws.usaepay.web.USAEPayWebClient;
import obvatia.ws.usaepay.web.domain.EbizWebFormDto;
import obvatia.ws.usaepay.web.domain.PaymentDto;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a new instance, so the session, plant settings and client
 * captured in initialize belong to that one instance.
 */
@Scope("prototype")
@Service
public class ProcessCreditCardTransactionUSAEPayWeb implements MethodObject {
    
    /**
     * Captured once in initialize; createRemitBatch uses its locale to resolve the remit batch
     * status ID.
     */
    private Session session;
    /**
     * Message bundle for the texts of every CreditCardTransactionUSAEPayWebProcessException thrown
     * here.
     */
    private ABSResourceBundle res;
    /**
     * Used in initialize to load the plant card settings and in createWEBPortalPaymentSession to
     * persist a session with its lines.
     */
    private BillingService billingService;
    private IPDCustomer pdCustomer;
    private IPDCreditCardTransaction pdCreditCardTransaction;
    private IPDRemitBatch pdRemitBatch;
    private IPDARTransaction pdARTransaction;
    private IPDARTransactionType pdARTransactionType;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    private IPDCountry pdCountry;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDCashApplication pdCashApplication;
    /**
     * Card settings of the plant of the current business unit; its environment is checked against
     * the server stage and stored on each session, and its ID keys getMinPayAmount.
     */
    private PlantCreditCardEBC plantCreditCardEBC;
    /**
     * Built from plantCreditCardEBC; builds the form URL, registers customer profiles and searches
     * received payments.
     */
    private USAEPayWebClient wsClient;
    private IPDWebPortalPaymentSessLine pdWebPortalPaymentSessLine; 
    private IPDWebPortalPaymentSession pdWebPortalPaymentSession;
    /**
     * The portal page paths get the transaction lookup key appended, so the page that receives the
     * redirect knows which session to process.
     */
    private final static  String RETURN_PAGE_PAYMENT_ACCEPTED = "/pages/billing/cardpaymentaction.xhtml?arTransaction=";
    private final static String RETURN_PAGE_PAYMENT_ERROR = "/pages/billing/cardpaymenterror.xhtml?arTransaction=";
    private final static String RETURN_PAGE_PAYMENT_CANCEL = "/pages/billing/cardpaymenterror.xhtml?arTransaction=";
    /**
     * Compared with whole minutes, which ChronoUnit.MINUTES.between truncates. A session started 2
     * min 59 s ago gives 2 and still blocks; one started 3 min ago gives 3 and is removed.
     */
    private final static long TWO_MINUTES = 2;
    
    /**
     * The plant settings must be loaded before initWebServiceClient, because the client is
     * constructed from them.
     */
    @PostConstruct
    public void initialize() throws ServerArchipelException {
        session = AppServer.getCurrentSession();
        plantCreditCardEBC = billingService.genericLoad(session.getCurrentBusinessUnit().getPlant().getID(), PlantCreditCardEBC.class);
        initWebServiceClient();
        this.res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
    }

    /**
     * Any construction error is swallowed and wsClient is set to null, so no exception leaves
     * initialize from this step.
     */
    public void initWebServiceClient() {
        try {
            wsClient = new USAEPayWebClient(this.plantCreditCardEBC);
        } catch (Exception e) {
            wsClient = null;
        }
    }

    /**
     * Returns a DTONumber whose name is the form URL and whose number is the lookup key. The
     * validations, profile registration and session insert all happen before the URL is requested,
     * so a failure from the client comes after the session row has been stored.
     */
    public DTONumber getEbizWebFormURL(DTOCardPaymentRequest dtoCardPaymentRequest) throws CreditCardTransactionUSAEPayWebProcessException {

        DTONumber result = new DTONumber();
        String urlString = "";

        try {

            // Throws on an environment mismatch or on another user's recent pending session; the
            // current user's own earlier sessions are deleted here.
            doPreliminaryValidations(dtoCardPaymentRequest.getCustomerID(), dtoCardPaymentRequest.getWebUserID());

            // May register the customer with the web client and store the new profile number
            // before the form is built.
            Customer customer = getCustomerForEBIZ(dtoCardPaymentRequest.getCustomerID());

            // The form's total includes the surcharge; that total is then used as the session
            // amount.
            EbizWebFormDto ebizFormDTO = prepareEbizFormDTO(dtoCardPaymentRequest, customer);
            

            // The key equals the ID of the first AR transaction in the request, so the same
            // selection started again produces the same key.
            long transactionLookupKey = createWEBPortalPaymentSession(dtoCardPaymentRequest, ebizFormDTO.getTotalAmount());
            ebizFormDTO.setTransactionLookupKey(transactionLookupKey);
            
            // Approved, declined and error redirects all carry the lookup key; declined and error
            // share the error page.
            ebizFormDTO.setApprovedURL(dtoCardPaymentRequest.getWebPortalAppContextPath() + RETURN_PAGE_PAYMENT_ACCEPTED + transactionLookupKey);
            ebizFormDTO.setDeclinedURL(dtoCardPaymentRequest.getWebPortalAppContextPath() + RETURN_PAGE_PAYMENT_ERROR + transactionLookupKey);
            ebizFormDTO.setErrorURL(dtoCardPaymentRequest.getWebPortalAppContextPath() + RETURN_PAGE_PAYMENT_ERROR + transactionLookupKey);

            urlString = wsClient.getEbizWebFormURL(ebizFormDTO);
            result.setName(urlString);
            result.setNumber(transactionLookupKey);
            return result;
        } catch (Exception exc) {
            // Every exception, including the process exceptions thrown above, is rewrapped with
            // only its message, so its type and stack trace are lost.
            throw new CreditCardTransactionUSAEPayWebProcessException(exc.getMessage());
        }
    }
    
    /**
     * Rejects a test configuration on a Production stage and a production configuration on a Test
     * stage; any other stage name passes both checks. Only then are pending sessions checked.
     */
    public void doPreliminaryValidations(long customerID, long currentWebUserID) throws ServerArchipelException, CreditCardTransactionUSAEPayWebProcessException {
        String envStage = AppServer.getInstance().getEnvironmentStage();
        
        if (this.plantCreditCardEBC.getEnvironment() == PlantCreditCardEBC.ENVIRONMENT_TEST && "Production".equals(envStage)) {
            throw new CreditCardTransactionUSAEPayWebProcessException(this.res.getString("msgEbizTestEnvProduction"));
        }
        
        if (this.plantCreditCardEBC.getEnvironment() == PlantCreditCardEBC.ENVIRONMENT_PRODUCTION && "Test".equals(envStage)) {
            throw new CreditCardTransactionUSAEPayWebProcessException(this.res.getString("msgEbizProductionEnvTest"));
        }
        
        checkWebPortalSession(customerID, currentWebUserID);
    }
    
    /**
     * Walks the customer's stored sessions. A session of the current web user is deleted so that
     * user can start again. Another user's session older than two whole minutes is deleted as
     * stale. A newer one throws msgPendingPaymentExists. Deletions made for earlier rows in the
     * loop have already run when the exception is thrown.
     */
    public void checkWebPortalSession(long customerID, long currentWebUserID)throws ServerArchipelException, CreditCardTransactionUSAEPayWebProcessException{
        List<WebPortalPaymentSession> webPaymentList = this.pdWebPortalPaymentSession.getInfoForCustomer(customerID);
        for (WebPortalPaymentSession webPortalPaymentSession : webPaymentList) {
            if(webPortalPaymentSession.getWebUser().getID() == currentWebUserID){
                this.pdWebPortalPaymentSession.deleteWebPortalSession(currentWebUserID, customerID);
            } else {
                // Measured from the stored start timestamp to the local clock, truncated to whole
                // minutes.
                long duration = ChronoUnit.MINUTES.between(webPortalPaymentSession.getStartTimestamp().toLocalDateTime(), LocalDateTime.now());
                if(duration > TWO_MINUTES ){
                    this.pdWebPortalPaymentSession.deleteWebPortalSession(webPortalPaymentSession.getWebUser().getID(), customerID);
                } else {
                    throw new CreditCardTransactionUSAEPayWebProcessException(this.res.getString("msgPendingPaymentExists"));
                }
            }
        }
    }
    
    /**
     * Reads the web user ID stored on the customer's payment session row and parses its string
     * form, so the value must print as a plain integer.
     */
    public long getWebUserId(long customerID) throws ServerArchipelException{
        return Long.parseLong(HelperService.getObjectByCode("WEBPORTALPAYMENTSESSION", "WEBUSER_ID", 1, new String[]{"CUSTOMER_ID"}, new Object[]{customerID}).toString());
    }
    
    
    /**
     * The first AR transaction's ID becomes the session key; with an empty transaction list get(0)
     * throws IndexOutOfBoundsException. Each transaction gets one line, and the session is stored
     * together with its lines.
     */
    protected long createWEBPortalPaymentSession(DTOCardPaymentRequest dtoCardPaymentRequest, double amount) throws ServerArchipelException {
        long transactionLookupKey = dtoCardPaymentRequest.getArTransactions().get(0).getID();

        WebPortalPaymentSession webPortalPaymentSession = buildWebPortalPaymentSession(dtoCardPaymentRequest, amount, transactionLookupKey);
        ArrayList<WebPortalPaymentSessLine> lines = new ArrayList<>(dtoCardPaymentRequest.getArTransactions().size());

        for (ARTransaction art : dtoCardPaymentRequest.getArTransactions()) {
            lines.add(buildWebPortalPaymentSessionLine(art));
        }

        webPortalPaymentSession.setLines(lines);
        this.billingService.genericCreate(webPortalPaymentSession);

        return transactionLookupKey;
    }

    /**
     * Copies request data onto a new session. The customer's current open credit amount is looked
     * up and stored. When processOpenCredits is 1 it is subtracted from the amount: 480 of
     * invoices plus a 20 surcharge gives 500, and 120 of open credit leaves 380. Any other flag
     * value keeps the full 500.
     */
    protected WebPortalPaymentSession buildWebPortalPaymentSession(DTOCardPaymentRequest dtoCardPaymentRequest, double amount, long transactionLookupKey) throws ServerArchipelException {
        WebPortalPaymentSession webPortalPaymentSession = new WebPortalPaymentSession();

        webPortalPaymentSession.setTransactionLookupKey(transactionLookupKey);
        webPortalPaymentSession.setWebUser(new WEBUser(dtoCardPaymentRequest.getWebUserID()));
        webPortalPaymentSession.setCustomer(new Customer(dtoCardPaymentRequest.getCustomerID()));
        webPortalPaymentSession.setReference(dtoCardPaymentRequest.getRemark());
        webPortalPaymentSession.setOpenCreditAmount(this.pdARTransaction.getOpenCreditAmount(dtoCardPaymentRequest.getCustomerID()));
        webPortalPaymentSession.setAmount(amount - (dtoCardPaymentRequest.getProcessOpenCredits() == 1 ? webPortalPaymentSession.getOpenCreditAmount() : 0.0));
        // The plant environment is narrowed to a byte for storage on the session.
        webPortalPaymentSession.setEnvironment((byte) this.plantCreditCardEBC.getEnvironment());
        webPortalPaymentSession.setProcessOpenCredits(dtoCardPaymentRequest.getProcessOpenCredits());
        // The surcharge is read again from the customer's billing info, not taken from the
        // request.
        webPortalPaymentSession.setPaymentSurcharge(getSurcharge(dtoCardPaymentRequest));
        return webPortalPaymentSession;
    }

    /**
     * The line amount is what remains open on the AR transaction, rounded to the currency's
     * invoice decimals: 250.00 with 50.00 applied gives 200.00. A payment discount is looked up
     * only when nothing has been applied yet, so a partly paid transaction gets no discount here.
     */
    protected WebPortalPaymentSessLine buildWebPortalPaymentSessionLine(ARTransaction art) throws ServerArchipelException {
        WebPortalPaymentSessLine line = new WebPortalPaymentSessLine();
        line.setDbFlag('I');
        line.setArTransation(art);
        line.setAmount(ABSUtil.round(art.getAmount() - art.getTotalAppliedAmount(), art.getCurrency().getInvoiceAmountDecimals()));
        if (art.getTotalAppliedAmount() == 0.0) {
            line.setPaymentDiscountAmount(this.pdARTransaction.getDiscountAmountART(art.getID()));
        }
        return line;
    }

    /**
     * Fills the form from the customer and the selected invoices. The currency comes from the
     * invoice of the first AR transaction and is read before the loop below removes invoices from
     * the map. Invoice numbers are deduplicated and joined with commas.
     */
    protected EbizWebFormDto prepareEbizFormDTO(DTOCardPaymentRequest dtoCardPaymentRequest, Customer customer) throws ServerArchipelException {

        EbizWebFormDto ebizFormDTO = new EbizWebFormDto();

        ebizFormDTO.setCustomerId(customer.getNumber());
        ebizFormDTO.setCustFullName(customer.getLegalName());

        Country country = this.pdCountry.getCountryOfCustomer(customer.getDebtor().getID());
        if (country != null) {
            ebizFormDTO.setCountryCode(country.getCode());
        }

        ebizFormDTO.setClerk(dtoCardPaymentRequest.getWebUserName());
        ebizFormDTO.setDescription(dtoCardPaymentRequest.getRemark());

        double totalAmount = 0;
        double taxAmount = 0;

        // distinct keeps several AR transactions of the same invoice from loading or listing that
        // invoice twice.
        List<Long> invoiceNumberList = dtoCardPaymentRequest.getArTransactions().stream().map(arT -> arT.getInvoiceNumber()).distinct().collect(Collectors.toList());
        Map<Long, InvoiceHeader> invoices = this.pdInvoiceHeader.loadInvoicesForEBiz(invoiceNumberList);

        ebizFormDTO.setCurrencyCode(invoices.get(dtoCardPaymentRequest.getArTransactions().get(0).getInvoiceNumber()).getCurrency().getCode());
        ebizFormDTO.setInvoiceNumber(invoiceNumberList.stream().map(invNr -> String.valueOf(invNr)).collect(Collectors.joining(",")));

        Set<String> emailList = new LinkedHashSet<>();
        Set<String> poList = new LinkedHashSet<>();

        // Each invoice is counted once: after its first use it is removed from the map, so later
        // AR transactions on the same invoice get null and are skipped. With two transactions on
        // invoice 77, its open amount and tax are added only once.
        for (ARTransaction arTransaction : dtoCardPaymentRequest.getArTransactions()) {

            InvoiceHeader ih = invoices.get(arTransaction.getInvoiceNumber());
            if (ih != null) {
                // Open amount is PayThisAmount minus PaidAmount; tax is PayThisAmount minus the
                // amount excluding VAT. With 110, 0 paid and 100 excluding VAT, this adds 110 and
                // 10.
                totalAmount = totalAmount + (ih.getPayThisAmount() - ih.getPaidAmount());
                taxAmount = taxAmount + (ih.getPayThisAmount() - ih.getTotalAmountExclVAT());

                if (ih.getEmaiAddress() != null) {
                    emailList.add(ih.getEmaiAddress());
                }

                poList.add(ih.getPurchaseOrder());

                invoices.remove(arTransaction.getInvoiceNumber());
            }
        }

        // LinkedHashSet drops repeated addresses and PO numbers while keeping first-seen order;
        // emails are joined with semicolons, POs with commas.
        ebizFormDTO.setEmailAddress(emailList.stream().collect(Collectors.joining(";")));
        ebizFormDTO.setPoNum(poList.stream().collect(Collectors.joining(",")));
        // Total is the sum of the invoices' open amounts plus the surcharge; amount due is the
        // requested paid amount plus the surcharge, rounded up to cents.
        ebizFormDTO.setTotalAmount(totalAmount + getSurcharge(dtoCardPaymentRequest));

        double amountDue = dtoCardPaymentRequest.getPaidAmount() + getSurcharge(dtoCardPaymentRequest);
        ebizFormDTO.setAmountDue(roundAlwaysUp(amountDue));
        ebizFormDTO.setTaxAmount(taxAmount);

        return ebizFormDTO;
    }

    /**
     * ROUND_UP rounds away from zero at two decimals: 100.001 becomes 100.01 and -1.001 becomes
     * -1.01. BigDecimal.valueOf uses the double's shortest string form, so 100.01 stays 100.01.
     */
    private double roundAlwaysUp(double amountDue) {
        return BigDecimal.valueOf(amountDue).setScale(2, BigDecimal.ROUND_UP).doubleValue();
    }

    /**
     * Throws when the customer has no billing info. When the profile number is null or empty, the
     * customer is added through the web client and the returned profile is stored encrypted on
     * CUSTOMERBILLINGINFO. The returned customer's in-memory billing info still holds the old
     * empty value.
     */
    protected Customer getCustomerForEBIZ(long customerID) throws ServerArchipelException {
        String profileNumber = null;
        Customer customer = this.pdCustomer.loadCustInfoForEbizWeb(customerID);

        if (customer.getCustomerBillingInfo() == null) {
            throw new CreditCardTransactionUSAEPayWebProcessException(this.res.getString("msgCustomerDoesNotHaveACorrespondingCustomerBillingInfo"));
        } else {
            profileNumber = customer.getCustomerBillingInfo().getProfileNumber();

            if (profileNumber == null || profileNumber.isEmpty()) {
                String customerProfile = this.wsClient.addCustomer(customer);
                try {
                    this.pdCustomerBillingInfo.updateColumn("CUSTOMERBILLINGINFO", "CUSTOMER_ID", customerID, "PROFILENUMBER", ABSCripto.encryptPassword(customerProfile), 1);

                } catch (Exception exc) {
                    // The failure message from the update is appended to the bundle text.
                    throw new CreditCardTransactionUSAEPayWebProcessException(this.res.getString("msgExceptionOccurredWhileTryingToUpdateCustomerProfileNumber") + exc.getMessage());
                }
            }
        }

        return customer;
    }

        /**
         * Searches payments received for the customer since the session's start time with this
         * lookup key. Only the first result is booked. When nothing was received, no record
         * changes and the session stays, so it keeps blocking other web users in
         * checkWebPortalSession until it is older than two minutes.
         */
        public void processEBIZPayment(Customer customer, long transactionLookupKey, long webUserId, boolean processOpenCredits) throws ServerArchipelException {
            Timestamp fromPaymentRequestDateTime = (Timestamp) HelperService.getObjectByCode("WEBPORTALPAYMENTSESSION", "STARTTIMESTAMP", 1, new String[]{"TRANSACTIONLOOKUPKEY"}, new Object[]{transactionLookupKey});

            //Search payments received for the customer since fromPaymentRequestDateTime for key=transactionLookupKey
            List<PaymentDto> paymentList = wsClient.searchEbizWebFormReceivedPayments(customer.getNumber(), fromPaymentRequestDateTime, transactionLookupKey);

            if (paymentList != null && !paymentList.isEmpty()) {
                PaymentDto payment = paymentList.get(0);

                // Lines are loaded with their AR transactions and parent session, which
                // processPayment reads for open credit, surcharge and reference.
                List<WebPortalPaymentSessLine> webPortalPaymentSessLines = pdWebPortalPaymentSessLine.loadAllForProcessPayments(transactionLookupKey);
                processPayment(payment, webPortalPaymentSessLines, customer, webUserId, processOpenCredits);
                // The session is removed only after processPayment returns; if processing throws,
                // it stays.
                this.pdWebPortalPaymentSession.remove(transactionLookupKey);
            }
        }

    /**
     * Books one received payment. The remit batch total grows by the full card amount before the
     * surcharge is split off. Lines are settled in a fixed order, surcharge, then discounts, then
     * open credits, then the payment itself, because each step lowers the lines' open amounts or
     * the payment's paid amount, which the next step reads. Session-wide values come from the
     * first line's session.
     */
    protected void processPayment(PaymentDto payment, List<WebPortalPaymentSessLine> webPortalPaymentSessLineList, Customer customer, long webUserId, boolean processOpenCredits) throws ServerArchipelException {
        DTODouble remitBatchIdAndAmount = getRemitBatch(customer);
        updateRemitBatchAmount(payment, remitBatchIdAndAmount);

        long arTransactionTypeID = pdARTransactionType.getARTransactionTypeID("C", 5);

        // Example: lines open 480, surcharge 20, open credit used 120, discounts 10 give 370 to
        // apply. A card payment of 370 applies 370; a payment of 400 still applies only 370.
        double amountToPay = webPortalPaymentSessLineList.stream().mapToDouble(line -> line.getArTransation().getAmountOpenDifference()).sum();
        double openCreditAmount = (processOpenCredits ? webPortalPaymentSessLineList.get(0).getWebPortalPaymentSession().getOpenCreditAmount() : 0.0);
        double discounts = webPortalPaymentSessLineList.stream().mapToDouble(line -> line.getPaymentDiscountAmount()).sum();
        double toBeAppliedAmount = Math.min((amountToPay + webPortalPaymentSessLineList.get(0).getWebPortalPaymentSession().getPaymentSurcharge() - openCreditAmount - discounts), payment.getPaidAmount());
        // The new payment is left open only when more was paid than the amount to be applied, so
        // the excess stays available as an open credit.
        boolean isPaymentOpen = ABSUtil.compareDoubles(toBeAppliedAmount, payment.getPaidAmount()) < 0;

        // The payment AR transaction records the full card amount, with the capped amount as
        // applied.
        long arTransactionId = createARTransaction(
                arTransactionTypeID,
                remitBatchIdAndAmount.getID(),
                payment,
                customer,
                webPortalPaymentSessLineList.get(0).getWebPortalPaymentSession().getReference(),
                isPaymentOpen,
                toBeAppliedAmount
        );

        // The card record is tied to an invoice only when all lines share one invoice header;
        // otherwise -1 is passed and no invoice is set.
        List<Long> invoiceHeaderIDList = webPortalPaymentSessLineList.stream().map(wpsl -> wpsl.getArTransation().getInvoiceHeader().getID()).distinct().collect(Collectors.toList());
        createCreditCardTransaction(payment, customer, arTransactionId, webUserId, invoiceHeaderIDList.size() == 1 ? invoiceHeaderIDList.get(0) : -1);

        // Must run before the discount and invoice steps, because processSurcharge lowers the
        // payment's paid amount by the surcharge.
        if (webPortalPaymentSessLineList.get(0).getWebPortalPaymentSession().getPaymentSurcharge() > 0) {
            processSurcharge(customer, remitBatchIdAndAmount.getID(), payment, webPortalPaymentSessLineList.get(0).getWebPortalPaymentSession().getPaymentSurcharge(), arTransactionId);
        }
        processEarlyPaymentDiscount(webPortalPaymentSessLineList, payment, remitBatchIdAndAmount.getID(), customer, processOpenCredits);
        // Open credits are used before the card payment, so the payment covers only what the
        // credits leave open.
        if(processOpenCredits) {
            applyOpenCreditsWithPaymentTransactions(webPortalPaymentSessLineList, customer.getID());
        }
        applyInvoicesWithPaymentTransactions(webPortalPaymentSessLineList, payment, arTransactionId);
    }

    /**
     * Spreads the paid amount over the lines in list order, giving each line at most its open
     * amount. With 300 paid and lines open 200 and 150, the first gets 200, the second 100, and
     * any later line nothing. Returns the total applied.
     */
    private double applyInvoicesWithPaymentTransactions(List<WebPortalPaymentSessLine> webPortalPaymentSessLineList, PaymentDto payment, long arTransactionId) throws ServerArchipelException {
        double appliedAmount = 0.0;
        for (WebPortalPaymentSessLine webPortalPaymentSessLine : webPortalPaymentSessLineList) {
            if(ABSUtil.compareDoubles(appliedAmount, payment.getPaidAmount()) < 0){
                double openAmount = webPortalPaymentSessLine.getArTransation().getAmountOpenDifference();
                double diffAmount = payment.getPaidAmount() - appliedAmount;
                if(ABSUtil.compareDoubles(openAmount,diffAmount) > 0)       
                    openAmount = diffAmount;
                // Lines already closed by discounts or open credits have nothing open and are
                // skipped.
                if(openAmount > 0){
                    createCashApplication(new ARTransaction(arTransactionId), webPortalPaymentSessLine.getArTransation(), 
                        openAmount, payment.getDatePaid());
                    this.pdARTransaction.updateARTransactionTotalAmount(webPortalPaymentSessLine.getArTransation().getID(), openAmount);
                    webPortalPaymentSessLine.getArTransation().setAmountOpenDifference(webPortalPaymentSessLine.getArTransation().getAmountOpenDifference() - openAmount);
                    // The open flag is read back from the database after the total update, so the
                    // in-memory line follows the stored state.
                    String artIsOpen = (String) HelperService.getObjectByCode("ARTRANSACTION", "ISOPEN_YN", 1, new String[]{"ARTRANSACTION_ID"}, new Object[]{webPortalPaymentSessLine.getArTransation().getID()});
                    webPortalPaymentSessLine.getArTransation().setIsOpen_YN("Y".equals(artIsOpen));
                    // The applied amount is added to the invoice's paid amount, keeping the
                    // invoice in step with the AR transaction.
                    this.pdInvoiceHeader.updateByAddingToColumn("INVOICEHEADER", "INVOICEHEADER_ID", webPortalPaymentSessLine.getArTransation().getInvoiceHeader().getID(), "PAIDAMOUNT", openAmount);
                    appliedAmount = appliedAmount + openAmount;
                }
            }
        }
        return appliedAmount;
    }

    /**
     * Records the card transaction against the payment AR transaction, the customer's profile
     * number and the web user; an invoice header is set only for an ID above zero.
     */
    private void createCreditCardTransaction(PaymentDto payment, Customer customer, long arTransactionId, long webUserId, long invoiceHeaderId) throws ServerArchipelException {
        CreditCardTransaction creditCardTransaction = new CreditCardTransaction();
        creditCardTransaction.setBusinessUnit(customer.getDefaultInvoiceBU());
        creditCardTransaction.setCreationDate(Date.valueOf(LocalDate.now()));
        creditCardTransaction.setOrigin(7);
        creditCardTransaction.setInvoiceHeader(invoiceHeaderId > 0 ? new InvoiceHeader(invoiceHeaderId) : null);
        creditCardTransaction.setArtransaction(new ARTransaction(arTransactionId));
        creditCardTransaction.setProfileNumber(customer.getCustomerBillingInfo().getProfileNumber());
        creditCardTransaction.setMerchantID(payment.getMerchantId());
        creditCardTransaction.setStatus(2);
        creditCardTransaction.setTxRefNum(payment.getRefNum());
        creditCardTransaction.setCardBrand(payment.getPaymentMethod());
        creditCardTransaction.setWebUser(new WEBUser(webUserId));

        // The retry trace points to the record's own ID, which exists only after the insert, so it
        // is written with a second update.
        long creditCardTransactionId = this.pdCreditCardTransaction.create(creditCardTransaction);
        creditCardTransaction.setRetryTrace(creditCardTransactionId);
        this.pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "RETRYTRACE", creditCardTransactionId, creditCardTransactionId);
    }

    /**
     * Builds the payment AR transaction: the amount is the full card amount, the applied amount is
     * the capped amount from processPayment, the card's last four digits are the remit
     * identification, and the invoice number is 0.
     */
    private long createARTransaction(long artTypeID, long remitBatchId, PaymentDto payment, Customer customer, String remark, boolean open, double appliedAmount) throws ServerArchipelException {

        ARTransaction arTransaction = buildARTransaction(artTypeID, remitBatchId, customer);
        arTransaction.setArtransactionDate(payment.getDatePaid());
        arTransaction.setAmount(payment.getPaidAmount());
        arTransaction.setPaymenttype(2);
        arTransaction.setRemitIdentification(payment.getLast4());
        arTransaction.setInvoiceNumber(0);
        arTransaction.setRemark(remark);
        arTransaction.setTotalAppliedAmount(appliedAmount);
        arTransaction.setIsOpen_YN(open);

        return this.pdARTransaction.create(arTransaction);
    }

    /**
     * Adds the paid amount to the batch's current total carried in number2: a batch at 1000 and a
     * payment of 370 give 1370.
     */
    private void updateRemitBatchAmount(PaymentDto payment, DTODouble remitBatchIdAndAmount) throws ServerArchipelException {
        double totalAmount = remitBatchIdAndAmount.getNumber2() + payment.getPaidAmount();
        this.pdRemitBatch.updateRBTotalAmount(remitBatchIdAndAmount.getID(), totalAmount);
    }

    /**
     * Uses the batch found for the customer's default invoice business unit. When none is found,
     * the unit's code is loaded onto the customer's business unit object before a new batch is
     * created from it.
     */
    private DTODouble getRemitBatch(Customer customer) throws ServerArchipelException {
        DTODouble remitBatchIdAndAmount = null;
        remitBatchIdAndAmount = this.pdRemitBatch.getRemitBatchForWebPayment(customer.getDefaultInvoiceBU().getID());

        //here create a remit batch if none exists
        if (remitBatchIdAndAmount == null) {
            String buCode = (String) HelperService.getObjectByCode("BUSINESSUNIT", "CODE", 1, new String[]{"BUSINESSUNIT_ID"}, new Object[]{customer.getDefaultInvoiceBU().getID()});
            customer.getDefaultInvoiceBU().setCode(buCode);

            remitBatchIdAndAmount = createRemitBatch(customer);
        }

        return remitBatchIdAndAmount;
    }

    /**
     * Creates a batch dated today with the status found for "RB" and "1" in the session locale and
     * a zero total. The returned DTODouble carries the new ID and number2 0, so
     * updateRemitBatchAmount adds the payment to zero.
     */
    private DTODouble createRemitBatch(Customer customer) throws ServerArchipelException {
        RemitBatch remitBatch = new RemitBatch();
        remitBatch.setBusinessUnit(customer.getDefaultInvoiceBU());
        remitBatch.setBatchDate(Date.valueOf(LocalDate.now()));
        long remitBatchStatusInProgress = AppServer.getInstance().getStatusID("RB", "1", session.getLocale());
        remitBatch.setStatus(new Status(remitBatchStatusInProgress));
        remitBatch.setPaymentType(10);
        remitBatch.setTotalAmount(0);
        long remitBatchId = this.pdRemitBatch.create(remitBatch);

        DTODouble remitBatchIdAndAmount = new DTODouble(remitBatchId);
        remitBatchIdAndAmount.setNumber2(0);
        return remitBatchIdAndAmount;
    }
    
    /**
     * Read-only figures for the payment screen: total open amount of the selected transactions,
     * their discount, the customer's open credits, the plant minimum and the surcharge. Example:
     * amounts 300 and 200 with 100 applied on the first give 400.
     */
    public DTOCardPaymentInfo getPaymentInfo(DTOCardPaymentRequest dtoCardPaymentRequest) throws ServerArchipelException {
        DTOCardPaymentInfo paymentInfo = new DTOCardPaymentInfo();
        List<ARTransaction> arTransactionList = dtoCardPaymentRequest.getArTransactions();
        List<Long> artIDList = arTransactionList.stream().map(art -> art.getID()).collect(Collectors.toList());
        
        double totalAmount = arTransactionList.stream().mapToDouble(art -> art.getAmount() - art.getTotalAppliedAmount()).sum();
        paymentInfo.setTotalAmount(totalAmount);
        paymentInfo.setPaymentDiscount(this.pdARTransaction.getDiscountAmount(artIDList));
        paymentInfo.setOpenCredits(this.pdARTransaction.getOpenCreditAmount(dtoCardPaymentRequest.getCustomerID()));
        paymentInfo.setMinPayAmount(getMinPayAmount());
        paymentInfo.setSurcharge(getSurcharge(dtoCardPaymentRequest));
        return paymentInfo;
    }
    
    /**
     * Reads the minimum from the plant card settings row, looked up by the ID of the loaded
     * settings, and parses its string form as a double.
     */
    public double getMinPayAmount() throws ServerArchipelException{
        return Double.valueOf(HelperService.getObjectByCode("PLANTCREDITCARDEBC", "MINPAYMENTAMOUNT", 1, new String[]{"PLANT_ID"}, new Object[]{this.plantCreditCardEBC.getID()}).toString());
    }
    
    /**
     * Reads the customer's web payment surcharge on every call; callers add it to amounts
     * directly.
     */
    public double getSurcharge(DTOCardPaymentRequest dtoCardPaymentRequest) throws ServerArchipelException{
        return Double.valueOf(HelperService.getObjectByCode("CUSTOMERBILLINGINFO", "CCWEBPAYMENTSURCHARGE", 1, new String[]{"CUSTOMER_ID"}, new Object[]{dtoCardPaymentRequest.getCustomerID()}).toString());
    }
    
    /**
     * Covers open lines from the customer's open credits. It returns 0 at once when the session
     * recorded no open credit. Lines not open are skipped, and the walk stops once the applied
     * total reaches the session's open credit.
     */
    private double applyOpenCreditsWithPaymentTransactions(List<WebPortalPaymentSessLine> webPortalPaymentSessLineList, long customerId) throws ServerArchipelException {
        double totalAppliedAmount = 0.0;
        double openCreditAmount = webPortalPaymentSessLineList.get(0).getWebPortalPaymentSession().getOpenCreditAmount();
        if(openCreditAmount == 0.0)
            return totalAppliedAmount;
        
        List<ARTransaction> openCreditTransactionList = this.pdARTransaction.getOpenCreditARTransactionList(customerId);
        for (WebPortalPaymentSessLine webPortalPaymentSessLine : webPortalPaymentSessLineList) {
            ARTransaction wpslArtransaction = webPortalPaymentSessLine.getArTransation();
            if(!wpslArtransaction.isIsOpen_YN())
                continue;
            if(ABSUtil.compareDoubles(totalAppliedAmount, openCreditAmount) >= 0)
                break;
            ARTransaction creditTrans;
            // Takes the first credit still open and applies the smaller of the line's open amount
            // and the credit's remainder. It repeats while the line stays open and the credit
            // closed. Line open 150 with credits 100 and 80: 100 closes the first credit, then 50
            // closes the line and leaves 30 on the second.
            do {                
                double wpslARTransactionOpenAmount = wpslArtransaction.getAmountOpenDifference();
                try{
                    creditTrans = openCreditTransactionList.stream().filter(art -> art.isIsOpen_YN()).findFirst().get();
                } catch (NoSuchElementException noEx) {
                    return totalAppliedAmount;
                }
                double appliedAmount = Math.min(wpslARTransactionOpenAmount, creditTrans.getAmount() - creditTrans.getTotalAppliedAmount());
                // A null apply date leaves the cash application's apply date unset.
                createCashApplication(creditTrans, wpslArtransaction, appliedAmount, null);
                this.pdARTransaction.updateARTransactionTotalAmount(wpslArtransaction.getID(), appliedAmount);
                wpslArtransaction.setAmountOpenDifference(wpslArtransaction.getAmountOpenDifference() - appliedAmount);
                String artIsOpen = (String) HelperService.getObjectByCode("ARTRANSACTION", "ISOPEN_YN", 1, new String[]{"ARTRANSACTION_ID"}, new Object[]{wpslArtransaction.getID()});
                wpslArtransaction.setIsOpen_YN("Y".equals(artIsOpen));
                this.pdInvoiceHeader.updateByAddingToColumn("INVOICEHEADER", "INVOICEHEADER_ID", wpslArtransaction.getInvoiceHeader().getID(), "PAIDAMOUNT", appliedAmount);
                // Both sides are updated: the credit's applied total grows, and its open flag is
                // reread so the next pass skips it once it is used up.
                this.pdARTransaction.updateARTransactionTotalAmount(creditTrans.getID(), appliedAmount);
                creditTrans.setTotalAppliedAmount(creditTrans.getTotalAppliedAmount() + appliedAmount);
                artIsOpen = (String) HelperService.getObjectByCode("ARTRANSACTION", "ISOPEN_YN", 1, new String[]{"ARTRANSACTION_ID"}, new Object[]{creditTrans.getID()});
                creditTrans.setIsOpen_YN("Y".equals(artIsOpen));
                totalAppliedAmount = totalAppliedAmount + appliedAmount;
            } while(wpslArtransaction.isIsOpen_YN() && !creditTrans.isIsOpen_YN());
        }
        
        return totalAppliedAmount;
    }

    /**
     * Links a credit AR transaction to a debit one for the given amount with system user 0 and
     * origin 6; the ID -1 marks a new row. The apply date is set only when one is given.
     */
    protected void createCashApplication(ARTransaction creditTrans, ARTransaction wpslArtransaction, double appliedAmount, Date applyDate) throws ServerArchipelException {
        CashApplication cashApplication = new CashApplication(-1L);
        cashApplication.setCreditARTransaction(creditTrans);
        cashApplication.setDebitARTransaction(wpslArtransaction);
        cashApplication.setApplySystemUserID(0L);
        cashApplication.setAmount(appliedAmount);
        cashApplication.setOrigin((byte) 6);
        if(applyDate != null)
            cashApplication.setApplyDate(applyDate);
        this.pdCashApplication.createInfo(cashApplication);
    }

    /**
     * Does nothing when no AR transaction type is found for "D" and 4, and the paid amount then
     * stays gross. Otherwise it creates the surcharge debit, settles it from the payment, and
     * lowers the shared payment's paid amount by the surcharge at the currency's decimals: 400
     * paid with 20 surcharge leaves 380 for the later steps.
     */
    public void processSurcharge(Customer customer, long remitBatchID, PaymentDto payment, double surchargeAmount, long arTransactionId) throws ServerArchipelException {        
        long artTypeId = this.pdARTransactionType.getARTransactionTypeID("D", 4);
        if(artTypeId > 0){
            long artSurchargeId = createSurchargeARTransaction(customer, remitBatchID, payment, surchargeAmount, artTypeId);
            createSurchargeCashApplication(payment, surchargeAmount, arTransactionId, artSurchargeId);
            payment.setPaidAmount(ABSUtil.round(payment.getPaidAmount() - surchargeAmount, customer.getCurrency().getInvoiceAmountDecimals()));
        }
    }

    /**
     * The payment AR transaction is the credit side and the surcharge AR transaction the debit
     * side, dated with the payment date and marked as applied.
     */
    public void createSurchargeCashApplication(PaymentDto payment, double surchargeAmount, long arTransactionId, long artSurchargeId) throws ServerArchipelException {
        CashApplication cashApplication = new CashApplication(-1L);
        cashApplication.setCreditARTransaction(new ARTransaction(arTransactionId));
        cashApplication.setDebitARTransaction(new ARTransaction(artSurchargeId));
        cashApplication.setApplySystemUserID(0L);
        cashApplication.setAmount(surchargeAmount);
        cashApplication.setOrigin((byte) 6);
        cashApplication.setApplyDate(payment.getDatePaid());
        cashApplication.setUnapplied_YN(false);
        this.pdCashApplication.createInfo(cashApplication);
    }

    /**
     * Starts from the common defaults and overrides the side to "D". The surcharge is fully
     * applied when created. After the insert, the new row's ORIGINALTRANSACTION_ID is set to its
     * own ID.
     */
    public long createSurchargeARTransaction(Customer customer, long remitBatchID, PaymentDto payment, double surchargeAmount, long artTypeId) throws ServerArchipelException {
        ARTransaction artSurcharge = buildARTransaction(artTypeId, remitBatchID, customer);
        artSurcharge.setPaymenttype(8);
        artSurcharge.setDebitCredit("D");
        artSurcharge.setInvoiceNumber(payment.getInvoiceNumber());
        artSurcharge.setArtransactionDate(payment.getDatePaid());
        artSurcharge.setAmount(surchargeAmount);
        artSurcharge.setTotalAppliedAmount(surchargeAmount);
        artSurcharge.setRemark(payment.getMultipleInvoices());
        long artSurchargeId = this.pdARTransaction.create(artSurcharge);
        this.pdCreditCardTransaction.updateColumn("ARTRANSACTION", "ORIGINALTRANSACTION_ID", artSurchargeId, artSurchargeId);
        return artSurchargeId;
    }

    public void processEarlyPaymentDiscount(List<WebPortalPaymentSessLine> webPortalPaymentSessLineList, PaymentDto payment, long remitBatchId, Customer customer, boolean processOpenCredits) throws ServerArchipelException {
        long artTypeId = pdARTransactionType.getARTransactionTypeID("C", 4);
        if (artTypeId > 0) {
            double appliedAmount = payment.getPaidAmount() + (processOpenCredits ? webPortalPaymentSessLineList.get(0).getWebPortalPaymentSession().getOpenCreditAmount() : 0);
            for (WebPortalPaymentSessLine webPortalPaymentSessLine : webPortalPaymentSessLineList) {
                if(webPortalPaymentSessLine.getPaymentDiscountAmount() > 0){
                    if(ABSUtil.compareDoubles(webPortalPaymentSessLine.getAmount(), appliedAmount + webPortalPaymentSessLine.getPaymentDiscountAmount()) <= 0){
                        // Rounded to the currency's invoice decimals before the discount is added
                        // back, so the running budget stays in cents.
                        appliedAmount = ABSUtil.round(appliedAmount - webPortalPaymentSessLine.getAmount(), customer.getCurrency().getInvoiceAmountDecimals());
                        appliedAmount = appliedAmount + webPortalPaymentSessLine.getPaymentDiscountAmount();
                        // Each granted discount gets its own credit AR transaction, applied to the
                        // line's transaction on the payment date.
                        long arTransactionId = createDiscountARTransaction(artTypeId, remitBatchId, payment.getDatePaid(), webPortalPaymentSessLine, customer);
                        createCashApplication(new ARTransaction(arTransactionId), webPortalPaymentSessLine.getArTransation(), webPortalPaymentSessLine.getPaymentDiscountAmount(), payment.getDatePaid());
                        this.pdARTransaction.updateARTransactionTotalAmount(webPortalPaymentSessLine.getArTransation().getID(), webPortalPaymentSessLine.getPaymentDiscountAmount());
                        webPortalPaymentSessLine.getArTransation().setAmountOpenDifference(webPortalPaymentSessLine.getArTransation().getAmountOpenDifference() - webPortalPaymentSessLine.getPaymentDiscountAmount());
                        String artIsOpen = (String) HelperService.getObjectByCode("ARTRANSACTION", "ISOPEN_YN", 1, new String[]{"ARTRANSACTION_ID"}, new Object[]{webPortalPaymentSessLine.getArTransation().getID()});
                        webPortalPaymentSessLine.getArTransation().setIsOpen_YN("Y".equals(artIsOpen));                       
                    }
                }
            }
        }
    }

    /**
     * The discount credit is fully applied when created. Its remit identification is the invoice
     * number of the discounted transaction, and its own invoice number is 0.
     */
    private long createDiscountARTransaction(long artTypeID, long remitBatchId, Date paidDate, WebPortalPaymentSessLine webPortalPaymentSessLine, Customer customer) throws ServerArchipelException {
        ARTransaction arTransaction = buildARTransaction(artTypeID, remitBatchId, customer);
        arTransaction.setArtransactionDate(paidDate);
        arTransaction.setARTransactionType(new ARTransactionType(artTypeID));
        arTransaction.setAmount(webPortalPaymentSessLine.getPaymentDiscountAmount());
        arTransaction.setPaymenttype(9);
        arTransaction.setRemitIdentification(String.valueOf(webPortalPaymentSessLine.getArTransation().getInvoiceNumber()));
        arTransaction.setInvoiceNumber(0);
        arTransaction.setTotalAppliedAmount(webPortalPaymentSessLine.getPaymentDiscountAmount());
        return this.pdARTransaction.create(arTransaction);
    }    

    /**
     * Common defaults for the transactions created here: credit side, closed, original transaction
     * -1, origin 13, and the customer's default invoice unit, currency and the given remit batch.
     * Callers override fields as needed.
     */
    protected ARTransaction buildARTransaction(long artTypeID, long remitBatchId, Customer customer) {
        ARTransaction arTransaction = new ARTransaction();
        arTransaction.setARTransactionType(new ARTransactionType(artTypeID));
        arTransaction.setDebitCredit("C");
        arTransaction.setBusinessUnit(customer.getDefaultInvoiceBU());
        arTransaction.setBillToCustomerLinK(new CustomerLink(customer.getID()));
        arTransaction.setCurrency(customer.getCurrency());
        arTransaction.setRemitBatch(new RemitBatch(remitBatchId));
        arTransaction.setOriginalArtransaction(-1);
        arTransaction.setOrigin(13);
        arTransaction.setIsOpen_YN(false);
        return arTransaction;
    }
}
