/*
 * Grouping happens before the inherited run starts: doGenerate(List, param) queries the batches'
 * notes for direct invoicing, files them by customer and then by client in
 * notesPerClientPerCustomer, and hands only the first batch of each customer to the base run. Each
 * first batch comes back to doGenerate(Batch), which runs doGenerateAndCommit to make that
 * customer's client invoices in its own committed transaction and collects the batches the client
 * generator reports as not fully invoiced. endOperations then stamps every given batch not so
 * reported, in a separate transaction. The maps and lists are per-bean state, so one prototype
 * instance serves one run.
 */
package obvatia.bl.invgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the direct client invoices of the selected batches: for each customer of the batches'
 * not invoiced client delivery notes, each client gets one invoice of its notes, made and
 * finalized by the client invoice generator (direct from batch) and committed per customer. The
 * batches whose notes were all invoiced get their direct invoice timestamp. The invoices made are
 * kept on the bean (getInvoices).
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorDirectClientInvoicesForBatches extends AbstractInvoiceGenerator<Batch> {

	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDClient pdClient;
	private IPDBatch pdBatch;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;

	/** the client delivery notes of each client of a customer, under the customer's first batch */
	private final Map<Batch, Map<Long, ArrayList<ClientDeliveryNote>>> notesPerClientPerCustomer = new LinkedHashMap<>();
	/**
	 * The batches exactly as the caller passed them; endOperations walks this list, not the
	 * grouped keys, so a batch with no note found still counts as invoiced.
	 */
	private List<Batch> batches;
	/**
	 * Filled after each client from clientParam and only read by endOperations; the same batch may
	 * be added more than once, which contains() tolerates.
	 */
	private final ArrayList<Batch> batchesNotInvoiced = new ArrayList<>();

	/**
	 * The live list the runs append to, not a copy; it keeps growing while customers are
	 * processed.
	 */
	public ArrayList<InvoiceHeader> getInvoices() {
		return invoicesGenerated;
	}

	/**
	 * Indexes the given batches by ID so the notes can be re-pointed to these very instances
	 * below, keeping one Batch object per ID across notes, keys and the final stamping.
	 */
	public ArrayList<InvoiceHeader> doGenerate(List<Batch> batches, InvoiceParametersForDirectInvoiceEUDTO param) throws ServerArchipelException {
		this.batches = batches;
		Map<Long, Batch> batchPerID = new LinkedHashMap<>();
		for (Batch batch : batches) {
			batchPerID.put(batch.getID(), batch);
		}
		Map<Long, Batch> firstBatchPerCustomer = new LinkedHashMap<>();
		// The parameters must carry an invoice business unit here, as its ID is read without a
		// null check.
		List<?> notes = pdClientDeliveryNote.getClientDelNotesForDirectInvoice(param.getInvoiceBU().getID(), new ArrayList<>(batches));
		// A null result is read as no notes; the base run then gets an empty list of first
		// batches.
		for (Object o : notes == null ? List.of() : notes) {
			ClientDeliveryNote cdn = (ClientDeliveryNote) o;
			// A note whose batch ID is not among the given ones keeps its own batch object.
			Batch batch = batchPerID.getOrDefault(cdn.getBatch().getID(), cdn.getBatch());
			cdn.setBatch(batch);
			// The batch of a customer's first note in query order becomes the key for all that
			// customer's notes; e.g. notes of one customer in B1 then B2 both land under B1, B2
			// never becomes a key.
			Batch first = firstBatchPerCustomer.computeIfAbsent(cdn.getCustomer().getID(), id -> batch);
			notesPerClientPerCustomer.computeIfAbsent(first, b -> new LinkedHashMap<>())
					.computeIfAbsent(cdn.getClient().getID(), id -> new ArrayList<>()).add(cdn);
		}
		// Keys come in order of each customer's first note, as both maps are LinkedHashMaps.
		return super.doGenerate(new ArrayList<>(notesPerClientPerCustomer.keySet()), (InvoiceParametersForGlobalUseDTO) param);
	}

	@Override
	protected void initializeFixedData(List<Batch> objects, InvoiceParametersForGlobalUseDTO parameters) throws ServerArchipelException {
		// client invoices from batches are direct invoices (frequency 0) of the invoice date
		invoiceEntities.setInvoiceFrequency(new InvoiceFrequency(0L));
		// Start and end are both the invoice date, so the invoices cover a one-day period.
		invoiceEntities.setStartDate(parameters.getInvoiceDate());
		invoiceEntities.setEndDate(parameters.getInvoiceDate());
	}

	/**
	 * Nothing to do per batch here; the customer is loaded inside doGenerateAndCommit instead.
	 */
	@Override
	protected void initializeFixedDataPersistentObjectDependent(Batch firstBatch) throws ServerArchipelException {
	}

	@Override
	public ArrayList doGenerate(Batch firstBatch) throws ServerArchipelException {
		// Returns the whole list made so far in this run, not only this customer's invoices.
		self(this).doGenerateAndCommit(firstBatch);
		return invoicesGenerated;
	}

	/**
	 * Each customer gets a new transaction that is committed when the method ends, so customers
	 * are invoiced and committed one by one.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doGenerateAndCommit(Batch firstBatch) throws ServerArchipelException {
		InvoiceParametersForDirectInvoiceEUDTO param = (InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO;
		// firstBatch must be one of the grouped keys; each value holds at least one client list
		// with at least one note, because entries are only created when a note is added.
		Map<Long, ArrayList<ClientDeliveryNote>> notesPerClient = notesPerClientPerCustomer.get(firstBatch);
		// The customer is read from the first note of the first client; all notes under this key
		// were filed by that customer's first batch.
		Customer customer = notesPerClient.values().iterator().next().get(0).getCustomer();
		pdCustomer.loadInfo(customer);
		pdCustomer.loadCustomerInfoForInvoice(customer);
		pdCustomer.loadCustomerResidentialSettings(customer);
		writeProcessLOG("Process batch " + firstBatch.getBatchNumber() + ", Customer " + customer.getNumber());

		// the customer generator the client invoice generator works for (settings, logs, line types)
		CustomerInvoiceGeneratorPeriodical cig = Main.getBean(CustomerInvoiceGeneratorPeriodical.class);
		cig.setParentAbstractInvoiceGenerator(this);
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(customer);
		custParams.setInvoiceBU(param.getInvoiceBU());
		cig.setParameters(custParams);
		// A fresh periodical parameter object carrying only the date and business unit, not the
		// run's own parameters.
		InvoiceParametersForPeriodicalInvoiceDTO globalParam = new InvoiceParametersForPeriodicalInvoiceDTO();
		globalParam.setInvoiceDate(param.getInvoiceDate());
		globalParam.setInvoiceBU(param.getInvoiceBU());
		cig.setGlobalParam(globalParam);
		cig.setInvoiceEntities(invoiceEntities);

		InvoiceParametersForClientDTO clientParam = new InvoiceParametersForClientDTO();
		clientParam.setInvoiceDate(param.getInvoiceDate());
		clientParam.setInvoiceBU(param.getInvoiceBU());
		clientParam.setInvoiceType(4);
		IPricesPDHelper pdPrices = Main.getBean(IPricesPDHelper.class);
		// The same lookup twice; the last flag picks price lists (true) or discount lists (false).
		clientParam.setwPriceLists(pdPrices.getAllActivePriceLists(customer, 1, param.getInvoiceDate(), true));
		clientParam.setwDiscountLists(pdPrices.getAllActivePriceLists(customer, 1, param.getInvoiceDate(), false));
		// Needs the plant language already set on invoiceEntities.
		clientParam.setPlpcLines(pdProductListPerCustomer.getPLPCToInvoice(customer, param.getInvoiceDate(), invoiceEntities.getPlantLanguage().getID()));
		List<?> wcpc = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, param.getInvoiceDate());
		// The list is copied into an ArrayList; a null result stays null.
		clientParam.setWcpcLines(wcpc == null ? null : new ArrayList<>(wcpc));

		// clientParam and invoiceEntities are shared by all clients of the customer; each
		// per-client value is overwritten before processClient.
		for (ArrayList<ClientDeliveryNote> clientNotes : notesPerClient.values()) {
			Client client = clientNotes.get(0).getClient();
			pdClient.loadInfo(client);
			client.setCustomer(customer);
			writeMessage(res.getString("msgInvClient") + ": " + client.getClientNumber() + " " + client.getName());
			ClientInvoiceGenerator clientInvoiceGenerator = Main.getBean(ClientInvoiceGenerator.class);
			clientInvoiceGenerator.setCustomerInvoiceGenerator(cig);
			invoiceEntities.setClient(client);
			clientParam.setClient(client);
			clientParam.setClientDeliveryNotesPerClient(clientNotes);
			// Cleared before each client so a list found afterwards belongs to this client's run
			// only.
			clientParam.setBatchesNotInvoiced(null);
			InvoiceHeader invoiceHeader = clientInvoiceGenerator.processClient(client, invoiceEntities, clientParam);
			// A null header means no invoice for this client; nothing is added.
			if (invoiceHeader != null) {
				addInvoiceGenerated(invoiceHeader);
			}
			if (clientParam.getBatchesNotInvoiced() != null) {
				batchesNotInvoiced.addAll(clientParam.getBatchesNotInvoiced());
			}
		}
		// The progress bar moves once per customer, not per client.
		incrementProgressBar();
	}

	@Override
	protected List<?> collect(Batch firstBatch, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		// Throws for every collection name; this generator gathers its notes itself in doGenerate.
		throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
	}

	@Override
	public void doUpdateStatusOfPersistentObject(Batch firstBatch) throws ServerArchipelException {
		// the client invoice generator marks the notes as invoiced
	}

	/** the batches whose notes were all invoiced get their direct invoice timestamp */
	@Override
	protected void endOperations(List<Batch> inputParams) throws ServerArchipelException {
		// Equality here is that of Batch, matched against the instances re-pointed in doGenerate.
		ArrayList<Batch> invoiced = new ArrayList<>();
		for (Batch batch : batches) {
			if (!batchesNotInvoiced.contains(batch)) {
				invoiced.add(batch);
			}
		}
		// Runs after every customer has been committed, in a transaction of its own.
		self(this).updateDirectInvoiceTimestamp(invoiced);
		writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateDirectInvoiceTimestamp(ArrayList<Batch> invoiced) throws ServerArchipelException {
		pdBatch.updateDirectInvoiceTimestamp(invoiced);
	}
}
