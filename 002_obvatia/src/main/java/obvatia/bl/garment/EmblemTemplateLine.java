/*
 * Holds one line of an emblem template as a persistent child: the emblem's look (type, colours,
 * font, lettering, images, placement), its embroidery files and stitch count, its stock and return
 * settings, and its prices. Price lookups go through IPriceParent. Callers store price lists and
 * discount lists per type in maps keyed by the type number, store the price or discount they chose
 * as current per type in two more maps, and read each back by the same key. Only price types 4 and
 * 7 count as applicable, and isDiscountApplicable is false for every type. setAllPrices with a
 * single list empties both price caches so the next lookup has to fill them again.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class EmblemTemplateLine extends PersistentObject implements IPOChild, IPriceParent {

	private static final long serialVersionUID = 1L;

	/** the prices of each price type, as the price fields load and cache them */
	private HashMap<Integer, ArrayList> pricesPerType = new HashMap<Integer, ArrayList>();
	/**
	 * Holds, per price type, the price a caller picked as current, apart from the full list in
	 * pricesPerType; setAllPrices(ArrayList) clears both maps together.
	 */
	private HashMap<Integer, GenericPrice> currentPrices = new HashMap<Integer, GenericPrice>();
	/**
	 * Filled only through setAllDiscounts; no method of this class clears it.
	 */
	private HashMap<Integer, ArrayList> discountsPerType = new HashMap<Integer, ArrayList>();
	/**
	 * getCurrentDiscount returns null for any type that was never set.
	 */
	private HashMap<Integer, GenericDiscount> currentDiscounts = new HashMap<Integer, GenericDiscount>();
	/**
	 * Kept apart from the per-type maps, so setAllPrices(ArrayList) leaves it as it is.
	 */
	private ArrayList<GenericPrice> allSalesPrices;
	private int attachmentBy;
	private String attachmentByDescr;
	private Color bkgColor;
	private Color borderColor;
	private String colorPalette;
	private long customerID;
	/**
	 * Starts as a single blank until a caller sets another state flag.
	 */
	private char dbFlag = ' ';
	private String description;
	private boolean detach;
	private Image emblemImage;
	private EmblemTemplate emblemTemplate;
	private int emblemType;
	private String emblemTypeDescr;
	/**
	 * Held as given and null until setEmbroideryColors is called.
	 */
	private ArrayList<EmbroideryColor> embroideryColors;
	private String embroideryFilePathOriginal;
	private String embroideryFilePathProduction;
	private boolean embroideryLettering;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private Fabric fabric;
	private EmblemFont font;
	private int fontSize;
	private Placement placement;
	private Image placementImage;
	/**
	 * The single price returned by getPrice; setting it does not touch currentPrices or
	 * pricesPerType.
	 */
	private GenericPrice price;
	private Product product;
	private int qtyPerGarment;
	private ReasonCode returnReason;
	private StockRoom returnStockRoom;
	private StockRoom returnStockroom;
	private boolean returnToStock;
	/**
	 * Defaults to 0.0 until setSetupFee is called.
	 */
	private double setupFee;
	private SizeDefinition sizeDefinition;
	private int stitchCount;
	private StockRoomLocation stockRoomLocation;
	private Color textColor;

	public EmblemTemplateLine() {
	}

	/**
	 * Passes the ID up to PersistentObject; every other field keeps its default.
	 */
	public EmblemTemplateLine(long id) {
		super(id);
	}

	/** drops every price of the line, so that they are looked up again (the list given is null) */
	public void setAllPrices(ArrayList allPrices) {
		// Both maps are cleared together so no current price is left without the list it came
		// from; the discount maps and allSalesPrices are not touched.
		pricesPerType.clear();
		currentPrices.clear();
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

	public Color getBkgColor() {
		return bkgColor;
	}

	public void setBkgColor(Color bkgColor) {
		this.bkgColor = bkgColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public String getColorPalette() {
		return colorPalette;
	}

	@Override
	public ArrayList<GenericPrice> getAllPrices(int priceType) {
		// Returns null, not an empty list, for a type with no stored list, and also for every type
		// after setAllPrices(ArrayList) cleared the map.
		return pricesPerType.get(priceType);
	}

	@Override
	public void setAllPrices(int priceType, ArrayList prices) {
		// Replaces any list already stored for the type. A null list is stored as a value, so
		// getAllPrices then returns null just as it does for a missing type.
		pricesPerType.put(priceType, prices);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends GenericPrice> T getCurrentPrice(int priceType) {
		// The cast to T is unchecked: if a caller asks for a different subclass than the one
		// stored, the ClassCastException appears at the caller's assignment, not here. A missing
		// type gives null.
		return (T) currentPrices.get(priceType);
	}

	@Override
	public void setCurrentPrice(int priceType, GenericPrice price) {
		// Overwrites the current price of that type only; the list in pricesPerType is left as it
		// is.
		currentPrices.put(priceType, price);
	}

	@Override
	public ArrayList getAllDiscounts(int discountType) {
		return discountsPerType.get(discountType);
	}

	@Override
	public void setAllDiscounts(int discountType, ArrayList discounts) {
		discountsPerType.put(discountType, discounts);
	}

	@Override
	public GenericDiscount getCurrentDiscount(int discountType) {
		return currentDiscounts.get(discountType);
	}

	@Override
	public void setCurrentDiscount(int discountType, GenericDiscount discount) {
		currentDiscounts.put(discountType, discount);
	}

	/** no discounts are given on emblems */
	@Override
	public boolean isDiscountApplicable(int discountType) {
		return false;
	}

	@Override
	public ArrayList<GenericPrice> getAllSalesPrices() {
		return allSalesPrices;
	}

	@Override
	public void setAllSalesPrices(ArrayList<GenericPrice> allSalesPrices) {
		this.allSalesPrices = allSalesPrices;
	}

	/** an emblem template has no activity dates */
	@Override
	public Date getDateActive() {
		return null;
	}

	@Override
	public Date getDateInactive() {
		return null;
	}

	public long getCustomerID() {
		return customerID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public boolean isDetach() {
		return detach;
	}

	public void setDetach(boolean detach) {
		this.detach = detach;
	}

	public Image getEmblemImage() {
		return emblemImage;
	}

	public void setEmblemImage(Image emblemImage) {
		this.emblemImage = emblemImage;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public String getEmblemTypeDescr() {
		return emblemTypeDescr;
	}

	public ArrayList<EmbroideryColor> getEmbroideryColors() {
		return embroideryColors;
	}

	public void setEmbroideryColors(ArrayList<EmbroideryColor> embroideryColors) {
		this.embroideryColors = embroideryColors;
	}

	public String getEmbroideryFilePathOriginal() {
		return embroideryFilePathOriginal;
	}

	public String getEmbroideryFilePathProduction() {
		return embroideryFilePathProduction;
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

	public Fabric getFabric() {
		return fabric;
	}

	public void setFabric(Fabric fabric) {
		this.fabric = fabric;
	}

	public EmblemFont getFont() {
		return font;
	}

	public void setFont(EmblemFont font) {
		this.font = font;
	}

	public int getFontSize() {
		return fontSize;
	}

	public Placement getPlacement() {
		return placement;
	}

	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public Image getPlacementImage() {
		return placementImage;
	}

	public void setPlacementImage(Image placementImage) {
		this.placementImage = placementImage;
	}

	/** the position price of the line (type 7), null when none is set */
	public GenericPrice getPrice() {
		return price;
	}

	/** an emblem template line has its price (type 7) and its sales price (type 4) only */
	@Override
	public boolean isPriceApplicable(int priceType, boolean underUse, boolean ssCogEnabled) {
		// The other two parameters are ignored. For example, type 4 is applicable whatever
		// underUse and ssCogEnabled are, and type 5 never is.
		return priceType == 4 || priceType == 7;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyPerGarment() {
		return qtyPerGarment;
	}

	public void setQtyPerGarment(int qtyPerGarment) {
		// no field of this type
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
		// Writes the same field as setReturnStockRoom, so either spelling of the setter changes
		// what getReturnStockRoom returns.
		this.returnStockRoom = returnStockroom;
	}

	public boolean isReturnToStock() {
		return returnToStock;
	}

	public void setReturnToStock(boolean returnToStock) {
		this.returnToStock = returnToStock;
	}

	public double getSetupFee() {
		return setupFee;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStitchCount() {
		return stitchCount;
	}

	public void setStitchCount(int stitchCount) {
		this.stitchCount = stitchCount;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public void setAttachmentByDescr(String attachmentByDescr) {
		this.attachmentByDescr = attachmentByDescr;
	}

	public void setColorPalette(String colorPalette) {
		this.colorPalette = colorPalette;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmblemTypeDescr(String emblemTypeDescr) {
		this.emblemTypeDescr = emblemTypeDescr;
	}

	public void setEmbroideryFilePathOriginal(String embroideryFilePathOriginal) {
		this.embroideryFilePathOriginal = embroideryFilePathOriginal;
	}

	public void setEmbroideryFilePathProduction(String embroideryFilePathProduction) {
		this.embroideryFilePathProduction = embroideryFilePathProduction;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setPrice(GenericPrice price) {
		this.price = price;
	}

	public void setReturnStockRoom(StockRoom returnStockRoom) {
		this.returnStockRoom = returnStockRoom;
	}

	public void setSetupFee(double setupFee) {
		this.setupFee = setupFee;
	}

	/** @return the text shown for the line: its emblem type and description */
	public String getTextToDisplay(obvatia.bl.customer.Language language) {
		// Each null part is left out. With type description "Patch" and a null description the
		// result is "Patch " with a trailing blank; with both null it is an empty string. The
		// language argument is not used.
		return (emblemTypeDescr == null ? "" : emblemTypeDescr + " ") + (description == null ? "" : description);
	}
}
