package obvatia.bl.invgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesOrder;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the direct invoices of the selected delivery notes: one invoice for all the notes of a
 * customer (one invoice for all), else one invoice for each note. Each invoice is made by the
 * customer generator that invoices a list of delivery notes, and committed on its own.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorDeliveryNoteEU extends AbstractInvoiceGenerator<PackingNote> {

	/** the delivery notes of each invoice, under the first note of the invoice */
	private final Map<PackingNote, ArrayList<PackingNote>> notesPerInvoice = new LinkedHashMap<>();

	/** the invoice address and extra names of the debtor the notes are invoiced to, null for the customer's own */
	private Customer debtor;

	public ArrayList<InvoiceHeader> doGenerate(List<PackingNote> deliveryNotes, InvoiceParametersForDirectInvoiceEUDTO param) throws ServerArchipelException {
		Map<Long, PackingNote> firstNotePerCustomer = new LinkedHashMap<>();
		for (PackingNote note : deliveryNotes) {
			PackingNote first = note;
			if (param.isOneInvoiceForAll()) {
				first = firstNotePerCustomer.computeIfAbsent(getCustomer(note).getID(), id -> note);
			}
			notesPerInvoice.computeIfAbsent(first, n -> new ArrayList<>()).add(note);
		}
		return super.doGenerate(new ArrayList<>(notesPerInvoice.keySet()), (InvoiceParametersForGlobalUseDTO) param);
	}

	/** the customer of the note, else the customer of its distribution point's department */
	private static Customer getCustomer(PackingNote note) {
		return note.getCustomer() != null ? note.getCustomer() : note.getDistributionPoint().getDepartment().getCustomer();
	}

	@Override
	protected void initializeFixedData(List<PackingNote> objects, InvoiceParametersForGlobalUseDTO parameters) throws ServerArchipelException {
		// delivery note invoices are direct invoices (frequency 0)
		invoiceEntities.setInvoiceFrequency(new InvoiceFrequency(0L));
		long debtorID = ((InvoiceParametersForDirectInvoiceEUDTO) parameters).getDebtorID();
		if (debtorID > 0) {
			debtor = new Customer(debtorID);
			pdCustomer.loadInfo(debtor);
		}
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(PackingNote firstNote) throws ServerArchipelException {
		Customer customer = getCustomer(firstNote);
		pdCustomer.loadInfo(customer);
		pdCustomer.loadCustomerInfoForInvoice(customer);
	}

	@Override
	public ArrayList doGenerate(PackingNote firstNote) throws ServerArchipelException {
		self(this).doGenerateAndCommit(firstNote);
		return invoicesGenerated;
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doGenerateAndCommit(PackingNote firstNote) throws ServerArchipelException {
		InvoiceParametersForDirectInvoiceEUDTO param = (InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO;
		Customer customer = getCustomer(firstNote);
		// locks the customer so that no other run invoices its notes at the same time
		pdCustomer.lockAndGetUpdateInfo(customer);
		writeProcessLOG("Process delivery note " + firstNote.getNoteNumber() + ", Customer " + customer.getNumber());
		CustomerInvoiceGeneratorSalesOrder cig = Main.getBean(CustomerInvoiceGeneratorSalesOrder.class);
		cig.setParentAbstractInvoiceGenerator(this);
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(customer);
		custParams.setInvoiceBU(param.getInvoiceBU() != null ? param.getInvoiceBU() : firstNote.getInvoiceBU());
		custParams.setDeliveryNotes(notesPerInvoice.get(firstNote));
		// the invoice goes to the given debtor, else to the customer's own invoice address, else its debtor's
		Customer invoiceTo = debtor != null ? debtor : customer.getInvoiceAddress() != null ? customer : customer.getDebtor();
		custParams.setAddress(invoiceTo.getInvoiceAddress());
		custParams.setExtraName1(invoiceTo.getExtraname1());
		custParams.setExtraName2(invoiceTo.getExtraname2());
		custParams.setInvoiceType(4);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		cig.doGenerate(customer, invoiceEntities, custParams);
	}

	@Override
	protected List<?> collect(PackingNote firstNote, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
	}

	@Override
	public void doUpdateStatusOfPersistentObject(PackingNote firstNote) throws ServerArchipelException {
		// the invoice creator marks the notes as invoiced
	}

	@Override
	protected void endOperations(List<PackingNote> inputParams) throws ServerArchipelException {
		writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
	}
}
