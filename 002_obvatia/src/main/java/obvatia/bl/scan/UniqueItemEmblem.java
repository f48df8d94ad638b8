/*
 * Describes one emblem on a unique item: its product, size, description and numeric type, template
 * line, placement, the quantities involved, attach date, embroidery lettering, flags for
 * detaching, coming from stock and returning to stock, the return reason and stock room, and a
 * link back to the item. Apart from accessors, belongsTo is the only logic, matching an emblem on
 * product, size, description and type.
 */
package obvatia.bl.scan;

import java.util.Objects;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class UniqueItemEmblem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date attachDate;
	private long attachedBeforeQty;
	private String description;
	private boolean detach;
	private EmblemTemplateLine emblemTemplateLine;
	/**
	 * Held beside the emblemTemplateLine object; the two are set separately and nothing here keeps
	 * them in agreement, so callers must set both or read the one they filled.
	 */
	private long emblemTemplateLineID;
	private int emblemType;
	private boolean embroideryLettering;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private boolean fromStock;
	private Placement placement;
	private Product product;
	private long quantity;
	private long requestedQty;
	private ReasonCode returnReason;
	private StockRoom returnStockRoom;
	private StockRoom returnStockroom;
	private boolean returnToStock;
	private SizeDefinition sizeDefinition;
	private StockRoomLocation stockRoomLocation;
	/**
	 * A link to the item rather than the item itself.
	 */
	private UniqueItemLink uniqueItemLink;
	private long woEmblemLineID;

	/**
	 * The only constructor, so every emblem is built with an ID; the other fields start at null, 0
	 * or false.
	 */
	public UniqueItemEmblem(long id) {
		super(id);
	}

	public void setAttachDate(Date attachDate) {
		this.attachDate = attachDate;
	}

	public long getAttachedBeforeQty() {
		return attachedBeforeQty;
	}

	public void setAttachedBeforeQty(long attachedBeforeQty) {
		this.attachedBeforeQty = attachedBeforeQty;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDetach() {
		return detach;
	}

	public void setDetach(boolean detach) {
		this.detach = detach;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public long getEmblemTemplateLineID() {
		return emblemTemplateLineID;
	}

	public void setEmblemTemplateLineID(long emblemTemplateLineID) {
		this.emblemTemplateLineID = emblemTemplateLineID;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public boolean isFromStock() {
		return fromStock;
	}

	public void setFromStock(boolean fromStock) {
		this.fromStock = fromStock;
	}

	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getRequestedQty() {
		return requestedQty;
	}

	public void setRequestedQty(long requestedQty) {
		this.requestedQty = requestedQty;
	}

	public ReasonCode getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(ReasonCode returnReason) {
		this.returnReason = returnReason;
	}

	public StockRoom getReturnStockRoom() {
		return returnStockRoom;
	}

	public void setReturnStockroom(StockRoom returnStockroom) {
		this.returnStockRoom = returnStockroom;
	}

	public boolean isReturnToStock() {
		return returnToStock;
	}

	public void setReturnToStock(boolean returnToStock) {
		this.returnToStock = returnToStock;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public long getWOEmblemLineID() {
		return woEmblemLineID;
	}

	public void setWOEmblemLineID(long woEmblemLineID) {
		this.woEmblemLineID = woEmblemLineID;
	}

	/**
	 * Null-safe through Objects.equals: a null product, size or description matches only a null
	 * argument, and non-null ones compare by their equals. Example: an emblem with product P, no
	 * size, description "Logo" and type 2 matches belongsTo(P, null, "Logo", 2) but not
	 * belongsTo(P, null, "logo", 2), since String equality is case-sensitive, nor the same call
	 * with type 3.
	 */
	public boolean belongsTo(Product product, SizeDefinition sizeDefinition, String description, int emblemType) {
		return Objects.equals(this.product, product) && Objects.equals(this.sizeDefinition, sizeDefinition)
				&& Objects.equals(this.description, description) && this.emblemType == emblemType;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}
}
