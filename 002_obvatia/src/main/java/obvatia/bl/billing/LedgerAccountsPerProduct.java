/*
 * Persistent link that ties a product and a stock type to a ledger account type and one ledger
 * account. Each field is set and read on its own, and the class enforces no rule between them, so
 * callers must fill the combination they need.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockType;
import obvatia.bl.product.Product;

public class LedgerAccountsPerProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allTypes;
	private LedgerAccountType ledgerAccntType;
	/**
	 * Holds a single LedgerAccount, not a collection, whatever the plural field name suggests.
	 */
	private LedgerAccount ledgerAccnts;
	private Product product;
	private StockType stockType;

	public LedgerAccountsPerProduct() {
	}

	public ArrayList getAllTypes() {
		return allTypes;
	}

	public LedgerAccountType getLedgerAccntType() {
		return ledgerAccntType;
	}

	public void setLedgerAccntType(LedgerAccountType ledgerAccntType) {
		this.ledgerAccntType = ledgerAccntType;
	}

	public LedgerAccount getLedgerAccnts() {
		return ledgerAccnts;
	}

	public void setLedgerAccnts(LedgerAccount ledgerAccnts) {
		this.ledgerAccnts = ledgerAccnts;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public StockType getStockType() {
		return stockType;
	}

	public void setStockType(StockType stockType) {
		this.stockType = stockType;
	}
}
