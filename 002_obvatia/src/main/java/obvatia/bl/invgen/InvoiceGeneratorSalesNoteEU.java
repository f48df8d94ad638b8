package obvatia.bl.invgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesOrder;
import obvatia.bl.invgen.cust.InvoiceHeaderCreator;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the invoices of the selected sales notes (work orders): one invoice for the sales notes
 * of each customer, with the lines of those notes, committed on its own. The invoices made are
 * kept on the bean (getInvoices).
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorSalesNoteEU extends AbstractInvoiceGenerator<WorkOrder> {

	/** the IDs of the sales notes of each customer, under the customer's first sales note */
	private final Map<WorkOrder, ArrayList<Long>> salesNotesPerInvoice = new LinkedHashMap<>();

	public ArrayList<InvoiceHeader> getInvoices() {
		return invoicesGenerated;
	}

	public ArrayList<InvoiceHeader> doGenerate(List<WorkOrder> workOrders, InvoiceParametersForDirectInvoiceEUDTO param) throws ServerArchipelException {
		Map<Long, WorkOrder> firstNotePerCustomer = new LinkedHashMap<>();
		for (WorkOrder wo : workOrders) {
			WorkOrder first = firstNotePerCustomer.computeIfAbsent(wo.getCustomer().getID(), id -> wo);
			salesNotesPerInvoice.computeIfAbsent(first, w -> new ArrayList<>()).add(wo.getID());
		}
		return super.doGenerate(new ArrayList<>(salesNotesPerInvoice.keySet()), (InvoiceParametersForGlobalUseDTO) param);
	}

	@Override
	protected void initializeFixedData(List<WorkOrder> objects, InvoiceParametersForGlobalUseDTO parameters) throws ServerArchipelException {
		// sales note invoices are direct invoices (frequency 0)
		invoiceEntities.setInvoiceFrequency(new InvoiceFrequency(0L));
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(WorkOrder firstNote) throws ServerArchipelException {
		pdCustomer.loadInfo(firstNote.getCustomer());
		pdCustomer.loadCustomerInfoForInvoice(firstNote.getCustomer());
	}

	@Override
	public ArrayList doGenerate(WorkOrder firstNote) throws ServerArchipelException {
		self(this).doGenerateAndCommit(firstNote);
		return invoicesGenerated;
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doGenerateAndCommit(WorkOrder firstNote) throws ServerArchipelException {
		Customer customer = firstNote.getCustomer();
		writeProcessLOG("Process sales note " + firstNote.getWorkOrderNumber() + ", Customer " + customer.getNumber());
		CustomerInvoiceGeneratorSalesNote cig = new CustomerInvoiceGeneratorSalesNote(salesNotesPerInvoice.get(firstNote));
		DependencyInjector.injectDependencies(cig);
		cig.setParentAbstractInvoiceGenerator(this);
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(customer);
		custParams.setInvoiceBU(firstNote.getInvoiceBusinessUnit() != null ? firstNote.getInvoiceBusinessUnit() : session.getCurrentBusinessUnit());
		// the invoice address and extra names are the customer's when it has its own invoice
		// address, else its debtor's
		Customer invoiceTo = customer.getInvoiceAddress() != null ? customer : customer.getDebtor();
		custParams.setAddress(invoiceTo.getInvoiceAddress());
		custParams.setExtraName1(invoiceTo.getExtraname1());
		custParams.setExtraName2(invoiceTo.getExtraname2());
		custParams.setInvoiceType(4);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		cig.doGenerate(customer, invoiceEntities, custParams);
	}

	@Override
	protected List<?> collect(WorkOrder firstNote, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
	}

	@Override
	public void doUpdateStatusOfPersistentObject(WorkOrder firstNote) throws ServerArchipelException {
		// the invoice creator marks the sales notes as invoiced
	}

	@Override
	protected void endOperations(List<WorkOrder> inputParams) throws ServerArchipelException {
		writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
	}

	/**
	 * The customer invoice generator of sales notes: the sales order invoice of one day, with the
	 * lines of the given sales notes instead of those of delivery notes.
	 */
	static class CustomerInvoiceGeneratorSalesNote extends CustomerInvoiceGeneratorSalesOrder {

		private final ArrayList<Long> salesNoteIDs;

		CustomerInvoiceGeneratorSalesNote(ArrayList<Long> salesNoteIDs) {
			this.salesNoteIDs = salesNoteIDs;
		}

		@Override
		protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
				InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
			InvoiceHeader invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, getInvoiceEntities().getDirectInvoiceFrequency());
			invoiceHeader.setInvoiceType(4);
			invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
			invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
			customer.setSplitInvoices(0);
			parameters.setDirect(true);
			invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
			return invoiceHeader;
		}

		@Override
		protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
			switch (name) {
				case WORKORDERSFORSALES:
					return pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(getParam().getInvoiceBU(), getParam().getCustomer(), salesNoteIDs,
							getSettingOrModule().getSettingEmblemsOnSalesNote() == 1);
				default:
					return super.collect(name);
			}
		}
	}
}
