/*
 * Folds the rent and wash lines of model products into lines of their parent product. The public
 * method walks the invoice's lines once and moves each qualifying line to its parent product. It
 * then compares the line with the lines already kept; on a match the line is merged into the kept
 * one and removed from the invoice, so the kept line carries the totals of both. pdProduct is read
 * for every qualifying line, to find and load parents, and must be set before the collapse runs.
 */
package obvatia.bl.invgen.line.wash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.product.Product;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helper of the wash and rent lines (taken from the context with Main.getBean): with the setting
 * INVCOLLAPSEMODELS, the lines of models are billed on the product they are a model of.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashUtilityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	protected IPDProduct pdProduct;

	public InvoiceLineWashUtilityBean() {
	}

	/**
	 * Puts every rent and wash line (types 1 and 2) of a model on its parent product; lines that
	 * then show the same type, sub type, product, size, finishing method, price and discount
	 * become one line with the quantities, amounts, cost center lines and activities of both.
	 */
	public void collapseInvoiceLinesFromModelsToProducts(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (invoiceHeader.getInvoiceLines() == null) {
			return;
		}
		ArrayList<InvoiceLineProduct> collapsed = new ArrayList<>();
		// An explicit iterator is used so that it.remove can drop a merged line while the list is
		// being walked.
		for (Iterator<?> it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof InvoiceLineProduct)) {
				continue;
			}
			InvoiceLineProduct line = (InvoiceLineProduct) o;
			// Because && binds tighter than ||, a line is skipped when it has no type, when its
			// type is neither 1 nor 2, or when it has no product.
			if (line.getInvoiceLineType() == null || line.getInvoiceLineType().getType() != 1 && line.getInvoiceLineType().getType() != 2
					|| line.getProduct() == null) {
				continue;
			}
			long parentID = pdProduct.getParentProductId(line.getProduct().getID());
			// A product with no parent (ID 0 or less) or that is its own parent keeps its line
			// unchanged.
			if (parentID > 0 && parentID != line.getProduct().getID()) {
				Product parent = new Product(parentID);
				pdProduct.load(parent);
				// The line takes the parent from the invoice entities' product list, and its
				// product group is then set from that product.
				line.setProduct(abstractCustomerInvoiceGenerator.getInvoiceEntities().getProductFromList(parent));
				line.setProductGroup(line.getProduct().getProductGroup());
			}
			InvoiceLineProduct same = null;
			// The search is linear and stops at the first match, so the surviving line is always
			// the earliest matching one on the invoice.
			for (InvoiceLineProduct c : collapsed) {
				if (sameLine(c, line)) {
					same = c;
					break;
				}
			}
			if (same == null) {
				collapsed.add(line);
			} else {
				// For example, two model lines of parent 10 at price 2.5, discount 0, billing 4
				// and 6 pieces: the second adds into the first, giving 10 billed, and leaves the
				// invoice.
				merge(same, line);
				it.remove();
			}
		}
	}

	private static boolean sameLine(InvoiceLineProduct l1, InvoiceLineProduct l2) {
		// Price and discount are compared with exact double equality, so lines whose prices differ
		// even slightly stay apart.
		return l1.getInvoiceLineType().getID() == l2.getInvoiceLineType().getID() && l1.getInvoiceLineSubType() == l2.getInvoiceLineSubType()
				&& l1.getProduct().getID() == l2.getProduct().getID() && id(l1.getSizeDefinition()) == id(l2.getSizeDefinition())
				&& id(l1.getFinishingMethod()) == id(l2.getFinishingMethod()) && l1.getPrice() == l2.getPrice()
				&& l1.getDiscountPercentage() == l2.getDiscountPercentage();
	}

	/**
	 * A missing size or finishing method counts as -1, so two lines that both lack one still
	 * match.
	 */
	private static long id(obvatia.bl.PersistentObject po) {
		return po == null ? -1 : po.getID();
	}

	/** adds the quantities, amount, cost center lines and activities of the line to the kept one */
	private static void merge(InvoiceLineProduct kept, InvoiceLineProduct line) {
		kept.setBilledQty(kept.getBilledQty() + line.getBilledQty());
		kept.setDeliveredQty((int) (kept.getDeliveredQty() + line.getDeliveredQty()));
		kept.setInventoryQty(kept.getInventoryQty() + line.getInventoryQty());
		kept.setAmount(kept.getAmount() + line.getAmount());
		if (line.getAllCostCenterReportLines() != null) {
			// The kept line's own list is reused when it exists; otherwise a new list is started
			// and then set on the line.
			ArrayList<CostCenterReport> reportLines = kept.getAllCostCenterReportLines() != null ? kept.getAllCostCenterReportLines() : new ArrayList<>();
			CostCenterReportProcess ccrp = new CostCenterReportProcess();
			for (Object o : line.getAllCostCenterReportLines()) {
				CostCenterReport r = (CostCenterReport) o;
				ccrp.insertOrUpdateCostCenterReport(reportLines, r.getCostCenter(), r.getYear(), r.getWeek(), r.getQuantity(), r.getAmount());
			}
			kept.setAllCostCenterReportLines(reportLines);
		}
		if (line.getAllCostCenterInvoiceLines() != null) {
			ArrayList<CostCenterInvoiceLine> invoiceLines = kept.getAllCostCenterInvoiceLines() != null ? kept.getAllCostCenterInvoiceLines() : new ArrayList<>();
			CostCenterInvoiceLineProcess ccil = new CostCenterInvoiceLineProcess();
			for (Object o : line.getAllCostCenterInvoiceLines()) {
				CostCenterInvoiceLine l = (CostCenterInvoiceLine) o;
				ccil.insertOrUpdateCostCenterInvoice(invoiceLines, l.getCostCenter(), l.getQuantity(), l.getAmount(), l.getDeliveredQuantity(), false);
			}
			kept.setAllCostCenterInvoiceLines(invoiceLines);
		}
		if (line.getAllInvoiceLineActivities() != null) {
			ArrayList<InvoiceLineActivity> activities = kept.getAllInvoiceLineActivities() != null ? kept.getAllInvoiceLineActivities() : new ArrayList<>();
			for (Object o : line.getAllInvoiceLineActivities()) {
				InvoiceLineActivity ila = (InvoiceLineActivity) o;
				InvoiceLineActivity same = null;
				for (InvoiceLineActivity a : activities) {
					// An activity matching on processing business unit, cost center, year and week
					// adds its billed quantity and amount to the existing one.
					if (id(a.getProcessingBusinessUnit()) == id(ila.getProcessingBusinessUnit()) && id(a.getCostCenter()) == id(ila.getCostCenter())
							&& a.getYear() == ila.getYear() && a.getWeek() == ila.getWeek()) {
						same = a;
						break;
					}
				}
				if (same == null) {
					// A moved activity is re-pointed to the kept line, because its own line is
					// removed from the invoice.
					ila.setInvoiceLine(kept);
					activities.add(ila);
				} else {
					same.setBilledQty(same.getBilledQty() + ila.getBilledQty());
					same.setAmount(same.getAmount() + ila.getAmount());
				}
			}
			kept.setAllInvoiceLineActivities(activities);
		}
	}
}
