/*
 * Builds one invoice for a single client. processClient loads the client's billing data and its
 * not-yet-invoiced delivery notes, lines, labels and special charges into the shared
 * InvoiceParametersForClientDTO. It then creates a header, runs a fixed sequence of line
 * generators, saves the header and marks the consumed records as invoiced. Two modes share the
 * code: direct invoicing from batches, chosen when the DTO carries per-client delivery notes, and
 * periodical invoicing over the period held in InvoiceEntities. The line generators receive this
 * object and read its DTO, customer and latest delivery note, so setCustomerInvoiceGenerator must
 * be called before processClient.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.line.InvoiceLineCappedExcessAmounts;
import obvatia.bl.invgen.line.InvoiceLineMinimum;
import obvatia.bl.invgen.line.InvoiceLineResidentialLabels;
import obvatia.bl.invgen.line.InvoiceLineResidentialRent;
import obvatia.bl.invgen.line.InvoiceLineResidentialWash;
import obvatia.bl.invgen.line.InvoiceLineSoilClean_Weighing;
import obvatia.bl.invgen.line.InvoiceLineSpecialCharge;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.pwb.IPDClientInvoiceCategoryCharge;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, which matters because the fields below
 * hold the state of the client being processed between steps.
 */
@Service
@Scope("prototype")
public class ClientInvoiceGenerator {

    /**
     * The session and the message bundle are taken once, when the instance is created, so log
     * texts use the language of the session that was current at that moment.
     */
    protected Session session = AppServer.getCurrentSession();
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
    /**
     * These objects are read by collect and loadInitialInfo, and they are written by
     * updateProcessedInvoiceEntities once an invoice has been saved.
     */
    protected IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
    protected IPDClientDeliveryNote pdClientDeliveryNote;
    protected IPDClientContactPerson pdClientContactPerson;
    protected IPDClientInvoiceCategory pdClientInvoiceCategory;
    protected IPDClientBillingInfo pdClientBillingInfo;
    protected IPDPaymentTerms pdPaymentTerms;
    protected InvoiceHeader invoiceHeader;
    protected InvoiceEntities invoiceEntities;
    /**
     * Counter handed out by incrementCrtTemporarDummyID. loadInitialInfo resets it to 1 for each
     * client, so the first call for a client returns 1 and the next returns 2.
     */
    private long crtTemporarDummyID = 1;
    /**
     * Set by fillCDNForLabels to the first delivery note header dropped from the weighing list, or
     * through the setter, and passed to the header creator when saving.
     */
    protected ClientDeliveryNote latestClientDeliveryNote;
    protected Customer customer;
    protected InvoiceParametersForClientDTO clientDTO;
    protected IPDClient pdClient;
    private IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;
    private IPDClientInvoiceCategoryCharge pdClientInvoiceCategoryCharge;
    private IPDPrintQueueResidentialItem pdPrintQueueResidential;
    /**
     * Owning customer-level generator; it supplies settings, modules, the period, the log and the
     * parent generator's counters.
     */
    AbstractCustomerInvoiceGenerator custInvGen;
    /**
     * True when the DTO arrived with per-client delivery notes. It selects the collection queries,
     * the invoice frequency and the status, and it decides whether the invoice is finalized at
     * once.
     */
    boolean isInvoiceDirectFromBatch;

    /**
     * Returns null when no lines were generated, when the header creator returns null, or when
     * direct finalization fails. Only the success path marks the consumed records as invoiced,
     * logs the amount, and raises the parent generator's invoice count and total by the pre-billed
     * amount.
     */
    protected InvoiceHeader saveInvoiceHeaderAndLines() throws ServerArchipelException {
        InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);
        if (invoiceHeader.getInvoiceLines() != null && !invoiceHeader.getInvoiceLines().isEmpty()) {
            invoiceHeaderCreator.fillClientInvoiceHeaderInfo(invoiceHeader, latestClientDeliveryNote, clientDTO.getClient(), customer, clientDTO.getClientContactPerson());
            // Direct invoices get the status held under key "2"; periodical ones keep the status
            // under "1" that processClient set.
            if (isInvoiceDirectFromBatch) invoiceHeader.setStatus((Status) invoiceEntities.getStatusInvoice().get("2"));
            invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderAndLinesEU(invoiceHeader, invoiceEntities, custInvGen, null);
            if (invoiceHeader == null) return null;
            if (isInvoiceDirectFromBatch) {
                try {
                    FinalizeDirectInvoiceEU finalizeDirectInvoiceEU = Main.getBean(FinalizeDirectInvoiceEU.class);
                    finalizeDirectInvoiceEU.finalize(custInvGen, invoiceHeader, invoiceEntities, true);
                } catch (ServerArchipelException ex) {
                    // A failed finalization is not rethrown. The client's batches are recorded as
                    // not invoiced, and returning here skips updateProcessedInvoiceEntities, so
                    // none of the collected records are marked invoiced.
                    setBatchesNotInvoices();
                    return null;
                }
            }
            updateProcessedInvoiceEntities(invoiceHeader, invoiceEntities.getProcessedInvoiceEntities());
            custInvGen.write_processLOG(res.getString("msgInvCreatedClient") + " " + invoiceHeader.getInvoiceHeaderClient().getClient().getClientNumber() + ", " + res.getString("invoice_amount") + " " + invoiceHeader.getPreBilledAmount() + ".");
            custInvGen.write_processLOG("\r\n");
            custInvGen.write_processLOG("\r\n");
            //update counters
            custInvGen.getParentInvoiceGenerator().incrementNoOfInvoicesGenerated();
            custInvGen.getParentInvoiceGenerator().incrementGeneratedAmount(invoiceHeader.getPreBilledAmount());

            return invoiceHeader;
        } else {
            // A null or empty line list only writes a log entry; nothing is saved or marked.
            custInvGen.write_processLOG(res.getString("msgClient") + " " + clientDTO.getClient().getClientNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
            return null;
        }
    }

    /**
     * Adds the batch of every per-client delivery note to the DTO's not-invoiced list, creating
     * the list when it is absent. A batch shared by two notes is added once. This is reached only
     * in direct mode, where the per-client note list is non-null.
     */
    private void setBatchesNotInvoices() throws ServerArchipelException {
        ArrayList batchesNotInvoiced = clientDTO.getBatchesNotInvoiced();
        if (batchesNotInvoiced == null) batchesNotInvoiced = new ArrayList();
        for (int i = 0; i < clientDTO.getClientDeliveryNotesPerClient().size(); i++) {
            ClientDeliveryNote cdn = (ClientDeliveryNote) clientDTO.getClientDeliveryNotesPerClient().get(i);
            if (!batchesNotInvoiced.contains(cdn.getBatch())) batchesNotInvoiced.add(cdn.getBatch());
        }
        clientDTO.setBatchesNotInvoiced(batchesNotInvoiced);
    }

    /**
     * Each generator appends lines to invoiceHeader and may read this object's DTO. Rent lines are
     * built only for periodical invoices. Taxes are attached after the regular lines but before
     * the capped-excess credit line and the minimum line exist. The separate TAX lines are created
     * last, after every other line. Moving a step changes which lines the later steps see.
     */
    protected void doGenerateInvoiceLines() throws ServerArchipelException {
        if (!isInvoiceDirectFromBatch) {
            InvoiceLineResidentialRent residentialRentLine = Main.getBean(InvoiceLineResidentialRent.class);
            residentialRentLine.doGeneratePeriodicalLines(this, invoiceHeader);
        }
        InvoiceLineSoilClean_Weighing soilCleanWeighingLine = Main.getBean(InvoiceLineSoilClean_Weighing.class);
        soilCleanWeighingLine.doGenerateResidentialLines(custInvGen, this, invoiceHeader, invoiceEntities);
        InvoiceLineResidentialWash residentialWashLine = Main.getBean(InvoiceLineResidentialWash.class);
        residentialWashLine.doGenerateDirectLines(this, invoiceHeader, invoiceEntities);
        InvoiceLineSales salesLine = Main.getBean(InvoiceLineSales.class);
        salesLine.doGenerateResidentialLines(custInvGen, this, invoiceHeader, invoiceEntities);
        InvoiceLineResidentialLabels residentialLabelsLine = Main.getBean(InvoiceLineResidentialLabels.class);
        residentialLabelsLine.doGenerateDirectLines(custInvGen, this, invoiceHeader);
        InvoiceLineSpecialCharge specialChargeLine = Main.getBean(InvoiceLineSpecialCharge.class);
        specialChargeLine.doGenerateResidentialClientInvoiceLines(custInvGen, this, invoiceHeader, invoiceEntities);
        InvoiceLineTaxes taxesLine = Main.getBean(InvoiceLineTaxes.class);
        taxesLine.attachTaxesToInvoiceLinesEU(custInvGen, invoiceHeader, invoiceEntities);
        InvoiceLineCappedExcessAmounts cappedExcessAmountsLine = Main.getBean(InvoiceLineCappedExcessAmounts.class);
        cappedExcessAmountsLine.createCreditLine(invoiceHeader);
        InvoiceLineMinimum minimumLine = Main.getBean(InvoiceLineMinimum.class);
        minimumLine.doGenerateResidentialLine(custInvGen, invoiceHeader, null, invoiceEntities);
        taxesLine.createTAXInvoiceLinesForClientInvoice(custInvGen, invoiceHeader);
    }

    /**
     * Copies the period from invoiceEntities into the parameters before the header is built, so
     * the creator sees the current dates. The document type is set to 3 for every header made
     * here.
     */
    protected InvoiceHeader createInvoiceHeader(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceParametersForClientDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
        parameters.setStartDate(invoiceEntities.getStartDate());
        parameters.setEndDate(invoiceEntities.getEndDate());
        invoiceHeader = invoiceHeaderCreator.createClientInvoiceHeader(custInvGen, customer, parameters, invoiceFrequency);
        invoiceHeader.setDocumentType(3);
        return invoiceHeader;
    }

    /**
     * Runs the query for one named collection with the client, the period and the settings. When
     * the BU check setting is off, -1 or null is passed instead of the invoice business unit. The
     * capped-client variants are chosen when either the CAPPEDCLIENTINVOICES or the
     * CLIENTCEILINGAMOUNT module is present.
     */
    public List<?> collect(ClientCollection name) throws ServerArchipelException {
        Client client = clientDTO.getClient();
        Date startDate = custInvGen.getInvoiceEntities().getStartDate();
        Date endDate = custInvGen.getInvoiceEntities().getEndDate();
        boolean checkInvoicedBU = custInvGen.getSettingOrModule().isCheckInvoicedBU();
        int clientInvoicedBasedOn = custInvGen.getSettingOrModule().getIntSystemSetting("CLIENTINVOICEDBASEDON");
        long invoiceBuId = checkInvoicedBU ? clientDTO.getInvoiceBU().getID() : -1;
        boolean customerIsCappedClientInvoice = custInvGen.hasModule("CAPPEDCLIENTINVOICES") || custInvGen.hasModule("CLIENTCEILINGAMOUNT");
        // Without a global parameter the forecast flag is false. When a global parameter is
        // present it is cast to the periodical parameters type.
        boolean tgForecastGen = (custInvGen.getGlobalParam() != null) ? ((InvoiceParametersForPeriodicalInvoiceDTO) custInvGen.getGlobalParam()).isTgForecastGen() : false;
        switch (name) {
            case CLIENTDELIVERYNOTELINES:
                // Direct mode restricts the query to the delivery notes given in the DTO instead
                // of the business unit, customer, client and period.
                if (isInvoiceDirectFromBatch)
                    return pdClientDeliveryNoteLine.getNotInvoicedLinesDirect(clientDTO.getClientDeliveryNotesPerClient(), tgForecastGen);
                else if (customerIsCappedClientInvoice)
                    return pdClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient(invoiceBuId, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
                else
                    return pdClientDeliveryNoteLine.getNotInvoicedLines(invoiceBuId, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
            case CLIENTDELIVERYNOTES:
                if (isInvoiceDirectFromBatch)
                    return pdClientDeliveryNote.getNotInvoicedClientDelNotesDirect(clientDTO.getClientDeliveryNotesPerClient(), tgForecastGen);
                else if (customerIsCappedClientInvoice)
                    return pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(invoiceBuId, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, false);
                else
                    return pdClientDeliveryNote.getNotInvoicedClientDelNotes(invoiceBuId, customer.getID(), client.getID(), startDate, endDate, 1, tgForecastGen);
            case PRINTQUEUERESIDENTIAL:
                // The label and special-charge queries read the delivery note lists that
                // fillCDNForLabels builds, so they are only meaningful after those lists are
                // filled.
                return pdPrintQueueResidential.getLinesToInvoice(checkInvoicedBU ? clientDTO.getInvoiceBU() : null, clientDTO.getClientDelNoteForLabels(), false);
            case CLIENTDELIVERYNOTESPECIALCHARGE:
                return pdClientDeliveryNoteSpecCharge.getLinesToInvoice(checkInvoicedBU ? clientDTO.getInvoiceBU() : null, clientDTO.getClientDelNoteForSpCharges(), false, 1);
            case SPECIALCHARGEPERINVCATEGORY:
                // Charges per invoice category depend only on the client's invoice category, not
                // on any delivery note.
                return pdClientInvoiceCategoryCharge.getLinesToInvoice(clientDTO.getClient().getBillingInfo().getInvoiceCategory().getID());
            default:
                // Any enum value without a case fails here instead of yielding an empty result.
                throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + this.getClass().getName() + ".collect method");
        }
    }

    /**
     * The DTO becomes this object's clientDTO and is filled in place. The customer generator is
     * published in the session cache under CustomerInvoiceGenerator while lines are built, and it
     * is cleared in finally even when a step throws. Returns the saved header or null.
     */
    public InvoiceHeader processClient(Client client, InvoiceEntities invoiceEntities, InvoiceParametersForClientDTO parameters) throws ServerArchipelException {
        try {
            this.invoiceEntities = invoiceEntities;
            clientDTO = parameters;
            custInvGen.setInvoiceEntities(invoiceEntities);
            // The mode is fixed per client by whether the caller supplied a per-client delivery
            // note list.
            isInvoiceDirectFromBatch = clientDTO.getClientDeliveryNotesPerClient() != null;
            clientDTO.setClient(client);
            loadInitialInfo(client);
            SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", custInvGen);
            InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);
            // Direct invoicing takes its frequency from invoiceEntities; periodical invoicing
            // reads it from the global parameter, which must then be of the periodical parameters
            // type.
            invoiceHeader = createInvoiceHeader(custInvGen, parameters, customer, invoiceHeaderCreator, isInvoiceDirectFromBatch ? invoiceEntities.getDirectInvoiceFrequency() : ((InvoiceParametersForPeriodicalInvoiceDTO) custInvGen.getGlobalParam()).getInvoiceFrequency());
            if (!isInvoiceDirectFromBatch) {
                invoiceHeader.setStatus((Status) invoiceEntities.getStatusInvoice().get("1"));
            }
            doGenerateInvoiceLines();
            // saveInvoiceHeaderAndLines may replace invoiceHeader with the stored result or with
            // null, and that value is what this method returns.
            invoiceHeader = saveInvoiceHeaderAndLines();
        } finally {
            SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", null);
        }
        return invoiceHeader;
    }

    /**
     * Resets the per-client state and loads billing info, invoice category, payment terms and the
     * contact person. It then fills the DTO's delivery note lines and headers before calling
     * fillCDNForLabels, which depends on them.
     */
    private void loadInitialInfo(Client client) throws ServerArchipelException {
        crtTemporarDummyID = 1;
        latestClientDeliveryNote = null;
        customer = client.getCustomer();
        ClientContactPerson clientContactPerson = pdClientContactPerson.getContactPersonForType(client.getID(), -1);
        // A fresh billing info object keyed by the client ID replaces whatever the client held,
        // and is then loaded.
        client.setBillingInfo(new ClientBillingInfo(client.getID()));
        pdClientBillingInfo.loadInfo(client.getBillingInfo());
        pdClientInvoiceCategory.loadInfo(client.getBillingInfo().getInvoiceCategory());
        // Payment terms are loaded only when both the invoice category and its payment terms are
        // present.
        if (client.getBillingInfo() != null && client.getBillingInfo().getInvoiceCategory() != null && client.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null) {
            pdPaymentTerms.loadInfo(client.getBillingInfo().getInvoiceCategory().getPaymentTerms());
        }
        // The contact's email becomes the recipient list. It takes the client's email when the
        // client's billing sendInvoiceBy is 1, and the contact's own email when the contact's
        // sendInvoiceBy is 1, joined with ";" when both apply. For client a@x and contact b@y,
        // both set to 1, the result is a@x;b@y. When neither is 1, the contact's email becomes
        // null.
        if (clientContactPerson != null) {
            String eMail = null;
            if (client.getBillingInfo().getSendInvoiceBy() == 1) eMail = client.getEmail();
            if (clientContactPerson.getSendInvoiceBy() == 1)
                eMail = eMail != null && !eMail.isEmpty() ? eMail + ";" + clientContactPerson.getEmail() : clientContactPerson.getEmail();
            clientContactPerson.setEmail(eMail);
        }
        clientDTO.setClientContactPerson(clientContactPerson);
        clientDTO.setCdnLines((ArrayList) collect(ClientCollection.CLIENTDELIVERYNOTELINES));
        clientDTO.setCdnHeaders((ArrayList) collect(ClientCollection.CLIENTDELIVERYNOTES));
        // Both note lists are cleared here and rebuilt by fillCDNForLabels for the current client.
        clientDTO.setClientDelNoteForLabels(null);
        clientDTO.setClientDelNoteForSpCharges(null);
        // Only resident clients with a category pass its ID on to the DTO.
        if (client instanceof ClientResident) {
            ClientResident cr = (ClientResident) client;
            if (cr.getClientCategory() != null) {
                getInvoiceParametersForClientDTO().setClientCategoryID(cr.getClientCategory().getID());
            }
        }
        fillCDNForLabels();
    }

    public long incrementCrtTemporarDummyID() {
        // Post-increment: the current value is returned, then the counter advances.
        return (crtTemporarDummyID++);
    }

    public ClientDeliveryNote getLatestClientDeliveryNote() {
        return latestClientDeliveryNote;
    }

    public void setLatestClientDeliveryNote(ClientDeliveryNote latestClientDeliveryNote) {
        this.latestClientDeliveryNote = latestClientDeliveryNote;
    }

    public Customer getCustomer() {
        return customer;
    }

    public InvoiceParametersForClientDTO getInvoiceParametersForClientDTO() {
        return clientDTO;
    }

    /**
     * Marks as invoiced each processed collection that is non-null: delivery notes, their lines,
     * residential label lines and delivery note special charges.
     */
    protected void updateProcessedInvoiceEntities(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
        if (processedInvoiceEntities.getProcessedCDN() != null)
            pdClientDeliveryNote.setNotesToInvoiced(processedInvoiceEntities.getProcessedCDN());
        if (processedInvoiceEntities.getProcessedCDNLines() != null)
            pdClientDeliveryNoteLine.setLinesToInvoiced(processedInvoiceEntities.getProcessedCDNLines());
        if (processedInvoiceEntities.getProcessedLabelResidential() != null)
            pdPrintQueueResidential.setLinesToInvoiced(processedInvoiceEntities.getProcessedLabelResidential());
        if (processedInvoiceEntities.getProcessedCDNSPCharges() != null)
            pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(processedInvoiceEntities.getProcessedCDNSPCharges());
    }

    public void setCustomerInvoiceGenerator(AbstractCustomerInvoiceGenerator customerInvoiceGenerator) {
        this.custInvGen = customerInvoiceGenerator;
    }

    /**
     * Builds the lists of delivery notes whose labels and special charges are billed, trims
     * cdnHeaders down to the notes billed by weight, and sets latestClientDeliveryNote. Each flag
     * is on when the matching invoice category field equals 1.
     */
    private void fillCDNForLabels() throws ServerArchipelException {
        boolean isInvoicingLabels = clientDTO.getClient().getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 1;
        boolean isInvoicingWeight = clientDTO.getClient().getBillingInfo().getInvoiceCategory().getInvoiceWeight() == 1;

        // Either capped module pre-fills the label list with this client's not-invoiced notes for
        // the period, before the scans below add to it.
        if (custInvGen.hasModule("CAPPEDCLIENTINVOICES") || custInvGen.hasModule("CLIENTCEILINGAMOUNT")) {
            long invoiceBuId = custInvGen.getSettingOrModule().isCheckInvoicedBU() ? clientDTO.getInvoiceBU().getID() : -1;
            Date startDate = custInvGen.getInvoiceEntities().getStartDate();
            Date endDate = custInvGen.getInvoiceEntities().getEndDate();
            clientDTO.setClientDelNoteForLabels(pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(invoiceBuId, customer.getID(), clientDTO.getClient().getID(), startDate, endDate, false, true));
        }
        //check all client delivery notes for labels and special charges
        if (clientDTO.getCdnLines() != null && (custInvGen.isInvoiceLineTypeDefined(27) || custInvGen.isInvoiceLineTypeDefined(16))) {
            // Each line's note is attached to the current client first, so the invoiceTo check
            // reads this client's invoice category. A note enters the label list only when labels
            // are invoiced, and the special-charge list only when invoiceTo is nonzero; each note
            // enters each list at most once.
            Iterator it = clientDTO.getCdnLines().iterator();
            while (it.hasNext()) {
                ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
                cdnl.getClientDeliveryNote().setClient(clientDTO.getClient());
                if (!clientDTO.getClientDelNoteForLabels().contains(cdnl.getClientDeliveryNote())) {
                    if (isInvoicingLabels)
                        clientDTO.getClientDelNoteForLabels().add(cdnl.getClientDeliveryNote());
                }
                if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0) {
                    if (!clientDTO.getClientDelNoteForSpCharges().contains(cdnl.getClientDeliveryNote())) {
                        clientDTO.getClientDelNoteForSpCharges().add(cdnl.getClientDeliveryNote());
                    }
                }
            }
            // Periodical mode also scans the customer-wide line collection and adds any note
            // belonging to this client with a nonzero invoiceTo that is not in the list yet.
            if (!isInvoiceDirectFromBatch) {
                ArrayList cdnLinesForCustomer = custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTELINES);
                it = cdnLinesForCustomer.iterator();
                while (it.hasNext()) {
                    ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
                    if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0 && clientDTO.getClient().equals(cdnl.getClientDeliveryNote().getClient()) && !clientDTO.getClientDelNoteForSpCharges().contains(cdnl.getClientDeliveryNote())) {
                        clientDTO.getClientDelNoteForSpCharges().add(cdnl.getClientDeliveryNote());
                    }
                }

            }
        }
        if (clientDTO.getCdnHeaders() != null) {
            Iterator it = clientDTO.getCdnHeaders().iterator();
            while (it.hasNext()) {
                ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
                cdn.setClient(clientDTO.getClient());
                // A header is removed from cdnHeaders unless it has a weighing category, line type
                // 3 is defined and weight is invoiced, so only weighing candidates remain. The
                // first removed header becomes latestClientDeliveryNote when none is set. Removal
                // goes through the iterator to avoid a ConcurrentModificationException.
                if (cdn.getWeighingCategory() == null || !custInvGen.isInvoiceLineTypeDefined(3) || !isInvoicingWeight) {
                    it.remove();
                    if (latestClientDeliveryNote == null) {
                        latestClientDeliveryNote = cdn;
                    }
                }
                // Line type 27 also admits the remaining and removed headers into the label list
                // when labels are invoiced.
                if (custInvGen.isInvoiceLineTypeDefined(27)) {
                    if (!clientDTO.getClientDelNoteForLabels().contains(cdn)) {
                        if (isInvoicingLabels)
                            clientDTO.getClientDelNoteForLabels().add(cdn);
                    }
                }
            }
        }
        // Label lines are collected only after the label note list is complete, because the query
        // uses that list.
        if (custInvGen.isInvoiceLineTypeDefined(27)) {
            clientDTO.setPrintResidentialLabelLines((ArrayList) collect(ClientCollection.PRINTQUEUERESIDENTIAL));
        }
        if (custInvGen.isInvoiceLineTypeDefined(16)) {
            //charges per invoice category are collected even when there are no delivery note lines
            if (clientDTO.getCdnLines() != null) {
                // Charges per delivery note need the note list built from delivery note lines, so
                // they are skipped when cdnLines is null.
                clientDTO.setClientDelNoteSpCharges((ArrayList) collect(ClientCollection.CLIENTDELIVERYNOTESPECIALCHARGE));
            }
            clientDTO.setSpChargesPerInvCategory((ArrayList) collect(ClientCollection.SPECIALCHARGEPERINVCATEGORY));
        }
    }

}
