/*
 * Holds one emblem request on a work order line: the emblem template line, product, size,
 * placement, image, up to three lines of embroidery lettering, requested, issued and reserved
 * counts, and a price. Every member is a plain accessor. The link back to its WorkOrderLine goes
 * through workOrderLine, and dbFlag starts as a space, like the flag on WorkOrderLine.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class WorkOrderLineEmblem extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int attachmentBy;
	/**
	 * Set apart from attachmentBy; changing the int code does not update this text, so callers
	 * must set both.
	 */
	private String attachmentByDescr;
	private char dbFlag = ' ';
	private EmblemTemplateLine emblemTemplateLine;
	/**
	 * A flag kept apart from the three text lines; setting it neither fills nor clears them, and
	 * any line may be null.
	 */
	private boolean embroideryLettering;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	/**
	 * Stored and returned as the same list object, with no copy.
	 */
	private ArrayList<Long> garmentSalesHistoryIDs;
	private Image image;
	private Placement placement;
	private Product product;
	/**
	 * Counts are plain ints with no range check, and nothing here ties qtyIssued or
	 * quantityReserved to qtyRequested.
	 */
	private int qtyIssued;
	private int qtyRequested;
	private int quantityReserved;
	private double salesPrice;
	private SizeDefinition sizeDefinition;
	/**
	 * setWorkOrderLine stores this reference and nothing else; it does not add this emblem to the
	 * line's allEmblems list.
	 */
	private WorkOrderLine workOrderLine;

	public WorkOrderLineEmblem() {
	}

	/**
	 * Hands the given ID to PersistentObject.
	 */
	public WorkOrderLineEmblem(long id) {
		super(id);
	}

	public int getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public String getAttachmentByDescr() {
		return attachmentByDescr;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public ArrayList<Long> getGarmentSalesHistoryIDs() {
		return garmentSalesHistoryIDs;
	}

	public Image getImage() {
		return image;
	}

	public Placement getPlacement() {
		return placement;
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

	public int getQtyIssued() {
		return qtyIssued;
	}

	public void setQtyIssued(int qtyIssued) {
		this.qtyIssued = qtyIssued;
	}

	public int getQtyRequested() {
		return qtyRequested;
	}

	public void setQtyRequested(int qtyRequested) {
		this.qtyRequested = qtyRequested;
	}

	public int getQuantityReserved() {
		return quantityReserved;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public void setAttachmentByDescr(String attachmentByDescr) {
		this.attachmentByDescr = attachmentByDescr;
	}

	public void setGarmentSalesHistoryIDs(ArrayList<Long> garmentSalesHistoryIDs) {
		this.garmentSalesHistoryIDs = garmentSalesHistoryIDs;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setQuantityReserved(int quantityReserved) {
		this.quantityReserved = quantityReserved;
	}
}
