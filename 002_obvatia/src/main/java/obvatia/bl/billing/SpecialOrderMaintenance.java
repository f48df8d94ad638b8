package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;

/**
 * The special orders: a packing note of a customer (delivery date, return date of the loan,
 * reference) billed on an invoice made by hand. The invoice and its lines are kept as the manual
 * maintenance of invoices keeps them (BillingMgr); each product line of the invoice has its
 * packing note line (product, size, finishing method, delivered quantity, price), linked to the
 * invoice.
 */
@Service
@Scope(value = "prototype")
public class SpecialOrderMaintenance extends GenericService implements Serializable {

	private static final long serialVersionUID = 1L;

	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDInvoiceHeader pdInvoiceHeader;

	public SpecialOrderMaintenance() {
	}

	/** the ID of the customer's special order of the delivery date with the reference; 0 if there is none */
	public long getSpecialOrderID(long id, Date date, String referenceNumber) throws ServerArchipelException {
		return pdPackingNoteLine.getSpecialOrderID(id, date, referenceNumber);
	}

	/**
	 * The invoice of the order is made by hand with its lines (special charge and minimum amount
	 * lines as asked), then the packing note as a special order (origin 5, invoice status 2, PN
	 * status 5) of the session's business unit, invoiced by the invoice's, with a line per product
	 * line of the invoice. Returns the stored special order.
	 */
	public PackingNote createSpecialOrderAndCommitChanges(PackingNote packingNote, boolean updateForMinimumInvoiceAmount,
			boolean updateSpecialCharges) throws ServerArchipelException {
		BillingMgr billingMgr = Main.getBean(BillingMgr.class);
		InvoiceHeader invoiceHeader = packingNote.getInvoiceHeaderShortCut();
		// each line goes on the order's invoice (the form's lines hold headers of their own)
		if (invoiceHeader.getInvoiceLines() != null) {
			for (Object line : invoiceHeader.getInvoiceLines()) {
				((InvoiceLine) line).setInvoiceHeader(invoiceHeader);
			}
		}
		ArrayList idAndMessage = billingMgr.addManualInvoiceHeader(invoiceHeader, updateForMinimumInvoiceAmount, updateSpecialCharges, false,
				packingNote.getInvoiceBU());
		invoiceHeader.setID(((Long) idAndMessage.get(0)).longValue());
		packingNote.setOrigin(5);
		packingNote.setInvoiceStatus(2);
		packingNote.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "5", getSession().getLocale())));
		packingNote.setProcessBU(getSession().getCurrentBusinessUnit());
		packingNote.setInvoiceBU(invoiceHeader.getInvoiceBusinessUnit());
		packingNote.setID(pdPackingNote.create(packingNote));
		ArrayList<PackingNoteLine> lines = new ArrayList<PackingNoteLine>();
		if (invoiceHeader.getInvoiceLines() != null) {
			for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
				InvoiceLine invoiceLine = (InvoiceLine) it.next();
				if (invoiceLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceLine).getProduct() != null) {
					lines.add(packingNoteLine(packingNote, (InvoiceLineProduct) invoiceLine, null));
				}
			}
		}
		pdPackingNoteLine.storeAll(packingNote.getID(), lines);
		return billingMgr.getPackingNoteForSpecialOrder(packingNote.getID());
	}

	/** a line added to the order's invoice by hand (with its packing note line for a product line); returns the stored line */
	public InvoiceLine createSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateForMinimumInvoiceAmount,
			boolean updateSpecialCharges) throws ServerArchipelException {
		BillingMgr billingMgr = Main.getBean(BillingMgr.class);
		invoiceLine.setInvoiceHeader(packingNote.getInvoiceHeaderShortCut());
		boolean updateTaxLines = billingMgr.isInvoiceLineTypeDefinedForPlant(18);
		InvoiceLine stored;
		if (invoiceLine instanceof InvoiceLineProduct) {
			stored = billingMgr.addManualInvoiceLineProduct((InvoiceLineProduct) invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges,
					updateTaxLines);
			if (((InvoiceLineProduct) stored).getProduct() != null) {
				ArrayList<PackingNoteLine> lines = new ArrayList<PackingNoteLine>();
				lines.add(packingNoteLine(packingNote, (InvoiceLineProduct) stored, null));
				pdPackingNoteLine.storeAll(packingNote.getID(), lines);
			}
		} else {
			stored = billingMgr.addManualInvoiceLineVarious((InvoiceLineVarious) invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges,
					updateTaxLines);
		}
		return stored;
	}

	/** a line of the order's invoice removed, with its packing note line */
	public void deleteSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateSpecialCharges) throws ServerArchipelException {
		invoiceLine.setInvoiceHeader(packingNote.getInvoiceHeaderShortCut());
		PackingNoteLine packingNoteLine = storedPackingNoteLine(packingNote, invoiceLine);
		if (packingNoteLine != null) {
			pdPackingNoteLine.remove(packingNoteLine);
		}
		Main.getBean(BillingMgr.class).deleteInvoiceLineWithUpdatingAmounts(invoiceLine, true, updateSpecialCharges);
	}

	/** the order's packing note (dates, reference, route) and its invoice's header data stored */
	public void updateSpecialOrder(PackingNote packingNote) throws ServerArchipelException {
		pdPackingNote.store(packingNote);
		if (packingNote.getInvoiceHeaderShortCut() != null) {
			pdInvoiceHeader.store(packingNote.getInvoiceHeaderShortCut());
		}
	}

	/** a line of the order's invoice changed, and its packing note line with it */
	public void updateSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateForMinimumInvoiceAmount,
			boolean updateSpecialCharges) throws ServerArchipelException {
		BillingMgr billingMgr = Main.getBean(BillingMgr.class);
		invoiceLine.setInvoiceHeader(packingNote.getInvoiceHeaderShortCut());
		billingMgr.updateManualInvoiceLine(invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges,
				billingMgr.isInvoiceLineTypeDefinedForPlant(18), true);
		PackingNoteLine packingNoteLine = storedPackingNoteLine(packingNote, invoiceLine);
		if (packingNoteLine != null) {
			ArrayList<PackingNoteLine> lines = new ArrayList<PackingNoteLine>();
			lines.add(packingNoteLine(packingNote, (InvoiceLineProduct) invoiceLine, packingNoteLine));
			pdPackingNoteLine.storeAll(packingNote.getID(), lines);
		}
	}

	/** the order's packing note gets the packing note status (type PN) of the code */
	public void updateSpecialOrderStatus(PackingNote packingNote, String text) throws ServerArchipelException {
		long statusID = AppServer.getInstance().getStatusID("PN", text, getSession().getLocale());
		pdPackingNote.updatePackingNoteStatus(packingNote.getID(), statusID);
		packingNote.setStatus(new Status(statusID));
	}

	/** the stored packing note line of a product line of the order; null for another line */
	private PackingNoteLine storedPackingNoteLine(PackingNote packingNote, InvoiceLine invoiceLine) throws ServerArchipelException {
		if (!(invoiceLine instanceof InvoiceLineProduct)) {
			return null;
		}
		InvoiceLineProduct line = (InvoiceLineProduct) invoiceLine;
		if (line.getProduct() == null || line.getSizeDefinition() == null || line.getFinishingMethod() == null) {
			return null;
		}
		long id = pdPackingNoteLine.getPackingNoteLine(packingNote.getID(), line.getProduct().getID(), line.getSizeDefinition().getID(),
				line.getFinishingMethod().getID());
		if (id <= 0) {
			return null;
		}
		PackingNoteLine packingNoteLine = new PackingNoteLine(id);
		pdPackingNoteLine.load(packingNoteLine);
		return packingNoteLine;
	}

	/** the packing note line of a product line of the order: new (stored is null) or the stored one changed */
	private static PackingNoteLine packingNoteLine(PackingNote packingNote, InvoiceLineProduct invoiceLine, PackingNoteLine stored) {
		PackingNoteLine packingNoteLine = stored != null ? stored : new PackingNoteLine();
		packingNoteLine.setDbFlag(stored != null ? 'U' : 'I');
		packingNoteLine.setPackingNote(packingNote);
		packingNoteLine.setInvoiceHeader(invoiceLine.getInvoiceHeader());
		packingNoteLine.setProduct(invoiceLine.getProduct());
		packingNoteLine.setSizeDefinition(invoiceLine.getSizeDefinition());
		packingNoteLine.setFinishingMethod(invoiceLine.getFinishingMethod());
		int quantity = (int) Math.round(invoiceLine.getBilledQty());
		packingNoteLine.setStandardAmount(quantity);
		packingNoteLine.setToBeDeliveredAmount(quantity);
		packingNoteLine.setDeliveredAmount(quantity);
		packingNoteLine.setPrice(invoiceLine.getPrice());
		packingNoteLine.setDiscount((byte) Math.round(invoiceLine.getDiscountPercentage()));
		return packingNoteLine;
	}
}
