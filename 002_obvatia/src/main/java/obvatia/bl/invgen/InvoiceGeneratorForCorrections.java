package obvatia.bl.invgen;

import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorForCorrections;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the correction invoices of the selected customers: the run is the periodical one
 * (logs, customers, totals), each customer's invoice is made by the correction customer
 * generator and committed on its own.
 */
@Service
@Scope(value = "prototype")
public class InvoiceGeneratorForCorrections extends InvoiceGeneratorPeriodical {

	@Override
	public ArrayList doGenerate(Customer customer) throws ServerArchipelException {
		self(this).doGenerateCorrectionAndCommit(customer);
		return invoicesGenerated;
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doGenerateCorrectionAndCommit(Customer customer) throws ServerArchipelException {
		CustomerInvoiceGeneratorForCorrections cig = Main.getBean(CustomerInvoiceGeneratorForCorrections.class);
		cig.setParentAbstractInvoiceGenerator(this);
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(customer);
		custParams.setCheckFreeOfCharge(true);
		// the invoice address and extra names are the customer's when it has its own invoice
		// address, else its debtor's
		custParams.setAddress(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());
		custParams.setExtraName1(customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
		custParams.setExtraName2(customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());
		custParams.setInvoiceType(((InvoiceParametersForPeriodicalInvoiceDTO) invoiceParametersForGlobalUseDTO).getCutOffDate() != null ? 1 : 4);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		cig.doGenerate(customer, invoiceEntities, custParams);
		incrementProgressBar();
	}
}
