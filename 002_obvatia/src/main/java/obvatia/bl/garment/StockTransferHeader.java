/*
 * Holds the header of a stock transfer: source and target business unit and stock room, transfer
 * type, creating user, internal purchase order header, delivery work order, an acceptance flag,
 * and the dates of creation, acceptance, cancellation, delivery and rejection. It only stores
 * these values. StockTransferHelper in this package writes 'Y' to the ACCEPTED column of the
 * STOCKTRANSFERHEADER table directly once no line of the transfer is open. A header object already
 * in memory therefore does not reflect that change.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.SysUserProfile;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class StockTransferHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private SysUserProfile creationUser;
	/**
	 * Each of the four status dates stays null until its setter is called; no setter here checks
	 * their order or that they agree with accepted.
	 */
	private Date dateAccepted;
	private Date dateCancelled;
	private Date dateDelivered;
	private Date dateRejected;

	/**
	 * Defaults to false; setAccepted is the only way this class changes it.
	 */
	private boolean accepted;
	private Date dateCreated;
	private PurchaseOrderHeader internalPurchaseOrderHeader;
	private BusinessUnit sourceBusinessUnit;
	private StockRoom sourceStockroom;
	private WorkOrder stockDeliveryWorkOrder;
	private BusinessUnit targetBusinessUnit;
	private StockRoom targetStockroom;
	private long transferType;

	public StockTransferHeader() {
	}

	public StockTransferHeader(long id) {
		super(id);
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public PurchaseOrderHeader getInternalPurchaseOrderHeader() {
		return internalPurchaseOrderHeader;
	}

	public void setInternalPurchaseOrderHeader(PurchaseOrderHeader internalPurchaseOrderHeader) {
		this.internalPurchaseOrderHeader = internalPurchaseOrderHeader;
	}

	public BusinessUnit getSourceBusinessUnit() {
		return sourceBusinessUnit;
	}

	public void setSourceBusinessUnit(BusinessUnit sourceBusinessUnit) {
		this.sourceBusinessUnit = sourceBusinessUnit;
	}

	public StockRoom getSourceStockroom() {
		return sourceStockroom;
	}

	public void setSourceStockroom(StockRoom sourceStockroom) {
		this.sourceStockroom = sourceStockroom;
	}

	public WorkOrder getStockDeliveryWorkOrder() {
		return stockDeliveryWorkOrder;
	}

	public void setStockDeliveryWorkOrder(WorkOrder stockDeliveryWorkOrder) {
		this.stockDeliveryWorkOrder = stockDeliveryWorkOrder;
	}

	public BusinessUnit getTargetBusinessUnit() {
		return targetBusinessUnit;
	}

	public void setTargetBusinessUnit(BusinessUnit targetBusinessUnit) {
		this.targetBusinessUnit = targetBusinessUnit;
	}

	public StockRoom getTargetStockroom() {
		return targetStockroom;
	}

	public void setTargetStockroom(StockRoom targetStockroom) {
		this.targetStockroom = targetStockroom;
	}

	public void setTransferType(long transferType) {
		this.transferType = transferType;
	}

	public void setCreationUser(SysUserProfile creationUser) {
		this.creationUser = creationUser;
	}

	public void setDateAccepted(Date dateAccepted) {
		this.dateAccepted = dateAccepted;
	}

	public void setDateCancelled(Date dateCancelled) {
		this.dateCancelled = dateCancelled;
	}

	public void setDateDelivered(Date dateDelivered) {
		this.dateDelivered = dateDelivered;
	}

	public void setDateRejected(Date dateRejected) {
		this.dateRejected = dateRejected;
	}
}
