/*
 * Holds one line of a stock transfer: a product, size definition and quality grade on a transfer
 * header, optionally for a customer, with the quantities shipped, accepted and rejected and a
 * piece value with its currency. StockTransferHelper loads a line by ID and treats shipped minus
 * accepted minus rejected as the quantity still open. It then adds received quantities to the
 * accepted or rejected column in the database.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.applicationaccess.SysUserProfile;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class StockTransferLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Currency pieceValueCurrency;
	private SysUserProfile shippingUser;

	private Customer customerLink;
	private boolean customerOwned;
	private String idCode;
	private int pieceValue;
	private Product productLink;
	/**
	 * Accepted and rejected counts are whole numbers while qtyShipped is a double, so the helper
	 * computes the open quantity as a double. For example, shipped 10, accepted 6 and rejected 1
	 * leave 3 open, so receiving 4 is refused and receiving 3 is booked.
	 */
	private long qtyAccepted;
	private long qtyRejected;
	private double qtyShipped;
	private QualityGrade qualityGrade;
	private SizeDefinition sizeDefinitionLink;
	private StockTransferHeader stockTransferHeader;
	/**
	 * The helper searches for lines with 2 here for uniquely coded items and 0 for all other
	 * items.
	 */
	private int uniquelyCoded;

	public StockTransferLine() {
	}

	public StockTransferLine(long id) {
		super(id);
	}

	public Customer getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(Customer customerLink) {
		this.customerLink = customerLink;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setPieceValue(int pieceValue) {
		this.pieceValue = pieceValue;
	}

	public Product getProductLink() {
		return productLink;
	}

	public void setProductLink(Product productLink) {
		this.productLink = productLink;
	}

	public long getQtyAccepted() {
		return qtyAccepted;
	}

	public void setQtyAccepted(long qtyAccepted) {
		this.qtyAccepted = qtyAccepted;
	}

	public long getQtyRejected() {
		return qtyRejected;
	}

	public void setQtyRejected(long qtyRejected) {
		this.qtyRejected = qtyRejected;
	}

	public double getQtyShipped() {
		return qtyShipped;
	}

	public void setQtyShipped(double qtyShipped) {
		this.qtyShipped = qtyShipped;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public SizeDefinition getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinition sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public StockTransferHeader getStockTransferHeader() {
		return stockTransferHeader;
	}

	public void setStockTransferHeader(StockTransferHeader stockTransferHeader) {
		this.stockTransferHeader = stockTransferHeader;
	}

	public int getUniquelyCoded() {
		return uniquelyCoded;
	}

	public void setUniquelyCoded(int uniquelyCoded) {
		this.uniquelyCoded = uniquelyCoded;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public void setPieceValueCurrency(Currency pieceValueCurrency) {
		this.pieceValueCurrency = pieceValueCurrency;
	}

	public void setShippingUser(SysUserProfile shippingUser) {
		this.shippingUser = shippingUser;
	}
}
