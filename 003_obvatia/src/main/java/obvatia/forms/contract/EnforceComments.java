package obvatia.forms.contract;

import obvatia.bl.billing.CustomerBillingComment;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * add the contract comments into customer comments must be done using
 * CustometBillingComment object
 */
public class EnforceComments implements EnforceRuleForField {

    /**
     * @see obvatia.forms.contract.EnforceRuleForField#enforceContractCustomers(java.lang.String,
     * obvatia.dto.contract.DTOCustomerContractCompliancy, java.lang.Object, java.util.List, long)
     */
    @Override
    public void enforceContractCustomers(String fieldName,
            DTOCustomerContractCompliancy dto,
            Object fieldValue,
            List<DTOContractCompliancyDetails> contractCompliancyHistory,
            long id) throws ServerArchipelException {

        // this will be both commentOnInvoice or commentOnStatement
        CustomerBillingComment cbc = (CustomerBillingComment) fieldValue;
        // The comment object passed in is changed in place. Its ID becomes dto's ID, the same ID
        // the other enforcers use as Customer_ID.
        cbc.setID(dto.getID());
        ProxyAppServer.getInstance().getCustomerMgr().enforceCustomerBillingComment(cbc);

        // update the dto with this new comment.
        // the comment may have been kept the same in this update which means that in
        // the history will showup the same comment as the one new
        // type 1 is the invoice comment, anything else the statement comment
        if (cbc.getType() == 1) {
            dto.setCommentOnInvoice(cbc);
        } else {
            dto.setCommentOnStatement(cbc);
        }

    }

}//end EnforceComments
