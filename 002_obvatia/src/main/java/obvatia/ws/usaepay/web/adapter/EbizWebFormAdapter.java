/*
 * Copies an EbizWebFormDto field by field into the eBizCharge SOAP EbizWebForm. Dates become
 * Calendar values through ABSUtil and amounts become BigDecimal. PayByType is set to "CC" on every
 * form. Any exception raised while copying, including a NullPointerException for a null DTO, is
 * rethrown as CreditCardTransactionUSAEPayWebProcessException with only its message.
 */
package obvatia.ws.usaepay.web.adapter;

import SOAP.ServiceModel.eBizCharge.EbizWebForm;

import obvatia.exceptions.CreditCardTransactionUSAEPayWebProcessException;
import obvatia.util.ABSUtil;
import obvatia.ws.usaepay.web.domain.EbizWebFormDto;

import java.math.BigDecimal;

public class EbizWebFormAdapter implements IUsaEPayWebAdapter<EbizWebFormDto, EbizWebForm> {
    @Override
    public EbizWebForm convert(EbizWebFormDto ebizWebFormDto) throws CreditCardTransactionUSAEPayWebProcessException {
        EbizWebForm serviceEbizWebForm = new EbizWebForm();
        try {
            serviceEbizWebForm.setEmailAddress(ebizWebFormDto.getEmailAddress());
            serviceEbizWebForm.setSendEmailToCustomer(ebizWebFormDto.isSendEmailToCustomer());
            // If getCustomerId returns an object and it is null, String.valueOf gives the form the
            // text "null" rather than no value.
            serviceEbizWebForm.setCustomerId(String.valueOf(ebizWebFormDto.getCustomerId()));
            serviceEbizWebForm.setCustFullName(ebizWebFormDto.getCustFullName());
            serviceEbizWebForm.setInvoiceNumber(ebizWebFormDto.getInvoiceNumber());
            serviceEbizWebForm.setPoNum(ebizWebFormDto.getPoNum());
            // Both dates go through ABSUtil.fromDateToCalendar, so how that helper treats a null
            // date decides whether a missing date fails here.
            serviceEbizWebForm.setDate(ABSUtil.fromDateToCalendar(ebizWebFormDto.getDate()));
            serviceEbizWebForm.setDueDate(ABSUtil.fromDateToCalendar(ebizWebFormDto.getDueDate()));
            // BigDecimal.valueOf uses the double's shortest decimal string, so 12.1 becomes
            // exactly 12.1 and not its binary expansion.
            serviceEbizWebForm.setTotalAmount(BigDecimal.valueOf(ebizWebFormDto.getTotalAmount()));
            serviceEbizWebForm.setAmountDue(BigDecimal.valueOf(ebizWebFormDto.getAmountDue()));
            serviceEbizWebForm.setTaxAmount(BigDecimal.valueOf(ebizWebFormDto.getTaxAmount()));

            serviceEbizWebForm.setDescription(ebizWebFormDto.getDescription());
            serviceEbizWebForm.setApprovedURL(ebizWebFormDto.getApprovedURL());
            serviceEbizWebForm.setDeclinedURL(ebizWebFormDto.getDeclinedURL());
            serviceEbizWebForm.setErrorURL(ebizWebFormDto.getErrorURL());
            // The cast narrows the DTO value to int, truncating it if the source type is wider.
            serviceEbizWebForm.setDisplayDefaultResultPage((int) ebizWebFormDto.getDisplayDefaultResultPage());
            serviceEbizWebForm.setSavePaymentMethod(ebizWebFormDto.isSavePaymentMethod());
            serviceEbizWebForm.setShowSavedPaymentMethods(ebizWebFormDto.isShowSavedPaymentMethods());
            serviceEbizWebForm.setCountryCode(ebizWebFormDto.getCountryCode());
            serviceEbizWebForm.setCurrencyCode(ebizWebFormDto.getCurrencyCode());
            serviceEbizWebForm.setProcessingCommand(ebizWebFormDto.getProcessingCommand());
            serviceEbizWebForm.setSoftwareId(ebizWebFormDto.getSoftwareId());
            serviceEbizWebForm.setTransactionLookupKey(String.valueOf(ebizWebFormDto.getTransactionLookupKey()));
            serviceEbizWebForm.setClerk(ebizWebFormDto.getClerk());
            // Set to "CC" regardless of anything in the DTO.
            serviceEbizWebForm.setPayByType("CC");
            return serviceEbizWebForm;
        } catch (Exception exc) {
            throw new CreditCardTransactionUSAEPayWebProcessException(exc.getMessage());
        }
    }
}
