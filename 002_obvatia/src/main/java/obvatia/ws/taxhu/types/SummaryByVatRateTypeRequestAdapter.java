/*
 * Turns one invoice VAT summary into a SummaryByVatRateType. The percentage becomes a fraction,
 * and the VAT and gross amounts are rounded half-up to the invoice's decimal count. The HUF VAT
 * amount falls back to the plain VAT amount. convert fills and returns the one instance held in
 * the field, so repeated calls overwrite and return the same object.
 */
package obvatia.ws.taxhu.types;

import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.ws.taxhu.clientrestws.ITaxHuAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SummaryByVatRateTypeRequestAdapter<T extends DTOInvoiceVATSummary> implements ITaxHuAdapter {

    SummaryByVatRateType summaryByVatRateType = new SummaryByVatRateType();
    private T request;
    private int invoiceDecimals;

    public SummaryByVatRateTypeRequestAdapter(T request, int invoiceDecimals) {
        this.request = request;
        this.invoiceDecimals = invoiceDecimals;
    }

    @Override
    public <T> T convert() throws Exception {

        if (request == null) {
            return null;
        }
        VatRateType vatRate = new VatRateType();

        // Percentage to fraction: 27 becomes 0.27.
        vatRate.setVatPercentage(BigDecimal.valueOf(request.getVatPercentage() / 100.0));

        summaryByVatRateType.setVatRate(vatRate);
        summaryByVatRateType.setVatRateNetAmount(BigDecimal.valueOf(request.getOverAmount()));
        summaryByVatRateType.setVatRateVatAmount(BigDecimal.valueOf(request.getVatAmount()).setScale(invoiceDecimals, RoundingMode.HALF_UP));
        // Gross is net plus VAT plus rounding, rounded after summing: with 2 decimals, 100 + 27 +
        // 0.004 gives 127.00. The net amount set above is not rounded.
        summaryByVatRateType.setVatRateGrossAmount(BigDecimal.valueOf(request.getOverAmount() + request.getVatAmount() + request.getRoundingAmount()).setScale(invoiceDecimals, RoundingMode.HALF_UP));

        // A zero or negative HUF amount falls back to the VAT amount.
        if (request.getVatAmountHUF() > 0) {
            summaryByVatRateType.setVatRateVatAmountHUF(BigDecimal.valueOf(request.getVatAmountHUF()).setScale(invoiceDecimals, RoundingMode.HALF_UP));
        } else {
            summaryByVatRateType.setVatRateVatAmountHUF(BigDecimal.valueOf(request.getVatAmount()).setScale(invoiceDecimals, RoundingMode.HALF_UP));
        }

        return (T) summaryByVatRateType;
    }

}
