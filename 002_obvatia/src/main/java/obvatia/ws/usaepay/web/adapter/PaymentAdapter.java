/*
 * Converts an eBizCharge SOAP payment into a PaymentDto. Text fields are parsed into numbers and a
 * date, and card brand names are shortened to two-letter codes. A comma-separated invoice list is
 * split into a primary invoice number and a shortened list of all invoices. Nothing is caught
 * here, so parse failures and null fields surface as runtime exceptions, not the declared checked
 * one.
 */
package obvatia.ws.usaepay.web.adapter;

import SOAP.ServiceModel.eBizCharge.Payment;

import obvatia.exceptions.CreditCardTransactionUSAEPayWebProcessException;
import obvatia.ws.usaepay.web.domain.PaymentDto;

import java.sql.Date;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PaymentAdapter implements IUsaEPayWebAdapter<Payment, PaymentDto> {

    @Override
    public PaymentDto convert(Payment servicePayment) throws CreditCardTransactionUSAEPayWebProcessException {
        PaymentDto paymentDto = new PaymentDto();
        // A missing merchant ID or currency becomes -1; non-numeric text throws
        // NumberFormatException.
        paymentDto.setMerchantId(servicePayment.getMerchantId() == null ? -1L : Long.parseLong(servicePayment.getMerchantId()));
        paymentDto.setCurrency(servicePayment.getCurrency() == null ? -1L : Long.parseLong(servicePayment.getCurrency()));
        paymentDto.setRefNum(servicePayment.getRefNum());
        paymentDto.setLast4(servicePayment.getLast4());
        paymentDto.setPaymentMethod(getCardBrand(servicePayment));
        // ISO_DATE_TIME accepts a trailing offset and LocalDateTime drops it. The stored date is
        // therefore the calendar date as written, not shifted to the server zone.
        LocalDateTime dateTime = LocalDateTime.parse(servicePayment.getDatePaid(), DateTimeFormatter.ISO_DATE_TIME);
        paymentDto.setDatePaid(Date.valueOf(dateTime.toLocalDate()));//2018-01-15T15:40:29.350421-08:00
        paymentDto.setPaidAmount(Double.parseDouble(servicePayment.getPaidAmount()));
        String invoiceNumber = servicePayment.getInvoiceNumber();//str without space
        String multipleInvoices = "";
        // A comma after the first character marks several invoices. The first entry becomes the
        // invoice number, and each entry is cut to at most its last five characters, joined and
        // capped at 30 characters. For example, "1234567,89" gives 1234567 and "34567,89". Without
        // such a comma the list stays empty.
        if (invoiceNumber.indexOf(',') > 0) {
            invoiceNumber = invoiceNumber.substring(0, invoiceNumber.indexOf(','));
            multipleInvoices = Stream.of(servicePayment.getInvoiceNumber().split(",")).map(elem -> {
                if (elem.length() > 5) {
                    elem = elem.substring(elem.length() - 5);
                }
                return elem;
            }).collect(Collectors.joining(","));
            if (multipleInvoices.length() > 30) {
                multipleInvoices = multipleInvoices.substring(0, 30);
            }
        }
        paymentDto.setInvoiceNumber(Long.parseLong(invoiceNumber));
        paymentDto.setMultipleInvoices(multipleInvoices);
        return paymentDto;
    }

    private String getCardBrand(Payment servicePayment) {
        switch (servicePayment.getPaymentMethod()) {
            case "Visa":
                return "VI";
            case "MasterCard":
                return "MC";
            case "American Express":
                return "AX";
            default:
                // Other brands keep their first two characters. A name shorter than two characters
                // throws StringIndexOutOfBoundsException, and a null method throws
                // NullPointerException at the switch.
                return servicePayment.getPaymentMethod().substring(0, 2);
        }
    }
}
