/*
 * Builds a USAePay CustomerTransactionRequest from a credit card transaction. The constructor sets
 * the client, software and command data; convert then attaches totals from createDetails and line
 * items from createLines. Line items come from the invoice header's lines, filtered when the
 * document type is 1. Without a header, they come from one StatementLine built around the AR
 * transaction. Detail and line fields first get defaults, so unset ones are zeros or empty
 * strings. The request is created once per adapter, and each convert call writes into it again.
 */
package obvatia.ws.usaepay;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.StatementLine;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import com.usaepay.api.jaxws.CustomerTransactionRequest;
import com.usaepay.api.jaxws.LineItem;
import com.usaepay.api.jaxws.LineItemArray;
import com.usaepay.api.jaxws.TransactionDetail;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class UsaEPayRequestAdapter<T extends CreditCardTransaction> implements IUsaEPayAdapter {
    T request;
    CustomerTransactionRequest custTransReq;
    public static final String COMMAND_SALE = "sale";

    public UsaEPayRequestAdapter(T request, String command, String clientIP, String version) {
        this.request = request;
        custTransReq = new CustomerTransactionRequest();
        fillBasicInfo(command, clientIP, version);
    }

    /**
     * Reads the plant-level string setting WEIGHTUNIT for the current session's business unit. A
     * ServerArchipelException yields an empty string instead of failing the conversion.
     */
    private String getWUSS() {
        String sysSettingWeighingUnit = null;

        try {
            sysSettingWeighingUnit = AppServer.getInstance()
                    .getStringSettingValue(AppServer.getCurrentSession().
                            getCurrentBusinessUnit().getPlant(), "WEIGHTUNIT");
        } catch (ServerArchipelException sae) {
            sysSettingWeighingUnit = "";
        }
        return sysSettingWeighingUnit;
    }

    @Override
    public <T> T convert() {

        if (request == null) {
            return null;
        }

        custTransReq.setDetails(createDetails());
        // This empty list is used only when there is no invoice header; otherwise the header's
        // invoice lines replace it.
        List lines = new ArrayList<>();
        int type;
        if (request.getInvoiceHeader() != null) {
            lines = request.getInvoiceHeader().getInvoiceLines();
            type = request.getInvoiceHeader().getDocumentType();
        } else {
            // Without an invoice header, one synthetic statement line carries the AR transaction.
            // If there is no AR transaction either, its reference is empty and its amount is 0.0.
            StatementLine sl = new StatementLine();
            sl.setARTransaction(request.getArtransaction());
            sl.setTransactionReference(request.getArtransaction() != null ? request.getArtransaction().getRemitIdentification() : "");
            sl.setAmount(request.getArtransaction() != null ? request.getArtransaction().getAmount() : 0.0);
            lines.add(sl);
            // Any type other than 1 makes filterList return the list unchanged, so this synthetic
            // line is never filtered.
            type = 2;
        }
        custTransReq.setLineItems(createLines(filterList(type, lines)));
        return (T) custTransReq;
    }

    // Document type 1 keeps only extended non-tax lines
    private List<? extends PersistentObject> filterList(int i, List lines) {
        if (i != 1) {
            return lines;
        }
        // The predicate reads each line's type, so a null entry or one with no line type throws
        // here, before createLines could skip it. The raw casts assume the list holds InvoiceLine
        // objects.
        return (List) lines.stream().filter(getPredicateToMatchNonTaxAndExtendedLines()).collect(Collectors.toList());
    }

    private Predicate<InvoiceLine> getPredicateToMatchNonTaxAndExtendedLines() {
        // A line passes only when its type code differs from 18 and isExtend() returns true;
        // failing either drops it.
        Predicate<InvoiceLine> isNotTaxAndNotExtended = e -> e.getInvoiceLineType().getType() != 18 && e.isExtend();
        return isNotTaxAndNotExtended;
    }

    private void fillBasicInfo(String command, String clientIP, String version) {

        custTransReq.setClientIP(clientIP);
        // With a null version the software field is "ABS " with a trailing space.
        custTransReq.setSoftware("ABS " + (version != null ? version : ""));
        custTransReq.setCommand(command);
        custTransReq.setIgnoreDuplicate(true);
    }

    private LineItemArray createLines(List<? extends PersistentObject> lines) {

        // Null only when the invoice header returns null lines; the request then gets null line
        // items.
        if (lines == null) {
            return null;
        }

        LineItemArray itemArray = new LineItemArray();
        LineItem lineItem;
        for (PersistentObject il : lines) {

            if (il == null) {
                continue;
            }

            lineItem = new LineItem();
            // Defaults go on first, so fields the specific mapper leaves alone are empty strings
            // or false, not null. An element of any other class is still added, with defaults
            // only.
            fillLineDefaults(lineItem);

            if (il instanceof InvoiceLine) {
                createInvoiceLine((InvoiceLine) il, lineItem);
            } else if (il instanceof StatementLine) {
                createStatementLine((StatementLine) il, lineItem);
            }

            itemArray.getItem().add(lineItem);
        }

        return itemArray;
    }

    private void createStatementLine(StatementLine il, LineItem item1) {

        // A statement line is sent as one unit priced at the full amount. String.valueOf turns a
        // null reference into the text "null".
        item1.setQty(String.valueOf(1));
        item1.setProductName(String.valueOf(il.getTransactionReference()));
        item1.setUnitPrice(String.valueOf(il.getAmount()));
        if (il.getARTransaction() != null) {
            // The description prefers the delivery customer's name when both the link and the name
            // exist. Otherwise it takes the bill-to customer's name, which may itself be null, or
            // else an empty string.
            String description = il.getARTransaction().getDelToCustomerLink() != null && il.getARTransaction().getDelToCustomerLink().getName() != null ? il.getARTransaction().getDelToCustomerLink().getName() : il.getARTransaction().getBillToCustomerLinK() != null ? il.getARTransaction().getBillToCustomerLinK().getName() : "";
            item1.setDescription(description);
        }
    }

    private void createInvoiceLine(InvoiceLine il, LineItem item1) {
        item1.setProductName(il.getCode());
        item1.setDescription(il.getDescription());
        item1.setUnitPrice(String.valueOf(il.getPrice()));
        item1.setQty(String.valueOf(il.getBilledQty()));
        item1.setTaxable(il.getTaxGroup() != null);
        // Only line type IDs 3 and 4 get the configured weight unit, and the setting is read again
        // for each such line.
        item1.setUnitOfMeasure(il.getInvoiceLineType().getID() == 3L || il.getInvoiceLineType().getID() == 4L ? getWUSS() : "");
        item1.setDiscountRate(String.valueOf(il.getDiscountPercentage()));
    }

    private TransactionDetail createDetails() {

        TransactionDetail details = new TransactionDetail();
        fillDetailsDefaults(details);

        if (request.getArtransaction() != null) {
            details.setAmount(request.getArtransaction().getAmount());
            details.setTax(request.getArtransaction().getTaxAmount());
            details.setDiscount(request.getArtransaction().getDiscount());
            // Subtotal is the applied amount minus the tax just set: applied 110.0 and tax 10.0
            // give 100.0. The amount field comes from getAmount, not from the applied amount.
            details.setSubtotal(request.getArtransaction().getTotalAppliedAmount() - details.getTax());
        }

        if (request.getInvoiceHeader() != null) {

            details.setInvoice(String.valueOf(request.getInvoiceHeader().getInvoiceNumber()));
            details.setNonTax(!request.getInvoiceHeader().isTaxable());
            if (request.getInvoiceHeader().getCurrency() != null) {
                // The currency is sent as its ISO 4217 numeric code through java.util.Currency, so
                // USD becomes "840". An unknown code throws IllegalArgumentException.
                details.setCurrency(String.valueOf(Currency.getInstance(request.getInvoiceHeader().getCurrency().getCode()).getNumericCode()));
            }
            details.setShipFromZip(request.getInvoiceHeader().getZipCode());
            details.setPONum(request.getInvoiceHeader().getPurchaseOrder());
            details.setOrderID(String.valueOf(request.getInvoiceHeader().getInvoiceNumber()));
            details.setDescription(String.valueOf(request.getInvoiceHeader().getInvoiceNumber()));
            details.setComments(request.getInvoiceHeader().getInvoiceComments());
        }
        return details;
    }

    /**
     * Sets the detail fields so a transaction without AR data or a header still sends defined
     * values. Fields later filled from the header start as null.
     */
    private void fillDetailsDefaults(TransactionDetail details) {
        details.setDuty(0.00);
        details.setShipping(0.00);
        details.setTip(0.00);
        details.setSessionID("");
        details.setClerk("");
        details.setTerminal("");
        details.setTable("");
        details.setAllowPartialAuth(false);
        details.setAmount(0.00);
        details.setTax(0.00);
        details.setDiscount(0.00);
        details.setSubtotal(0.00);
        details.setInvoice(null);
        details.setNonTax(false);
        details.setCurrency(null);
        details.setShipFromZip(null);
        details.setPONum(null);
        details.setOrderID(null);
        details.setDescription("");
        details.setComments("");
    }

    private void fillLineDefaults(LineItem item1) {
        item1.setProductRefNum("");
        item1.setSKU("");
        item1.setProductName("");
        item1.setDescription("");
        item1.setUnitPrice("");
        item1.setQty("");
        item1.setTaxable(false);
        item1.setCommodityCode("");
        item1.setDiscountAmount("");
        item1.setTaxAmount("");
        item1.setTaxRate("");
        item1.setUnitOfMeasure("");
        item1.setDiscountRate("");
    }
}
