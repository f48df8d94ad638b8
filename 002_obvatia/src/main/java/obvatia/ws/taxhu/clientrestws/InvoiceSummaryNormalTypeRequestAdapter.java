/*
 * Builds the normal invoice summary for a tax export request. convert rounds the net, VAT and HUF
 * VAT totals taken from the request. It then adds one per-rate entry for each tax line, each built
 * by SummaryByVatRateTypeRequestAdapter with the invoice currency decimals.
 */
package obvatia.ws.taxhu.clientrestws;

import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.ws.taxhu.types.SummaryByVatRateType;
import obvatia.ws.taxhu.types.SummaryByVatRateTypeRequestAdapter;
import obvatia.ws.taxhu.types.SummaryNormalType;

import java.math.BigDecimal;
import java.util.List;

public class InvoiceSummaryNormalTypeRequestAdapter<T extends DTOManageInvoiceRequest> implements ITaxHuAdapter {

    /**
     * Created once per adapter and filled in place, so a second convert call appends every tax
     * line again.
     */
    SummaryNormalType summaryNormalType = new SummaryNormalType();
    private T request;
    
    public InvoiceSummaryNormalTypeRequestAdapter(T request) {
        this.request = request;
    }
    
    @Override
    public <T> T convert() throws Exception {
        if (request == null)
            return null;

        summaryNormalType.setInvoiceNetAmount(BigDecimal.valueOf(request.getTotalAmountExclVAT()).setScale(request.getInvoiceCurrencyDecimals(),BigDecimal.ROUND_HALF_UP));
        // VAT is what remains of the payable amount after rounding and net are taken off; for
        // example, payThisAmount 1270, roundingAmount 0 and totalAmountExclVAT 1000 with 2
        // decimals give 270.00.
        summaryNormalType.setInvoiceVatAmount(BigDecimal.valueOf(request.getPayThisAmount()-request.getRoundingAmount()-request.getTotalAmountExclVAT()).setScale(request.getInvoiceCurrencyDecimals(),BigDecimal.ROUND_HALF_UP));
        // A positive HUF amount is rounded to the actual currency decimals; zero or less falls
        // back to the invoice-currency VAT amount set just above.
        if (request.getInvoiceVatAmountHUF()>0) {
            summaryNormalType.setInvoiceVatAmountHUF(BigDecimal.valueOf(request.getInvoiceVatAmountHUF()).setScale(request.getActualCurrencyDecimals(),BigDecimal.ROUND_HALF_UP));
        } else {
            summaryNormalType.setInvoiceVatAmountHUF(summaryNormalType.getInvoiceVatAmount());
        }
        List<DTOInvoiceVATSummary> taxLines = request.getInvoiceTaxLines();

        // The tax line list must not be null; an empty list leaves the summary with no per-rate
        // entries.
        for(DTOInvoiceVATSummary taxLine:taxLines) {
            summaryNormalType.getSummaryByVatRate().add(createSummaryByVatRate(taxLine, request.getInvoiceCurrencyDecimals()));
        }
        
        return (T) summaryNormalType;
    }

    private SummaryByVatRateType createSummaryByVatRate(DTOInvoiceVATSummary taxLine, int invoiceDecimals) throws Exception{
        ITaxHuAdapter summaryByVatRateType = new SummaryByVatRateTypeRequestAdapter<>(taxLine,invoiceDecimals);
        return (SummaryByVatRateType) summaryByVatRateType.convert();
    }

}
