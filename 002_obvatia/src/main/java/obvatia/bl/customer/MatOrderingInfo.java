/*
 * Holds the ordering details of a mat for a product list per customer: sizes, shape, border,
 * colours, supplier, quality grade and logo file paths, plus the mat image as raw bytes. The image
 * can be read from a file into memory and turned into a Swing icon, while setImage and
 * getImageData give direct access to the same byte array. A one-character database flag, blank by
 * default, travels with the object as a child record.
 */
package obvatia.bl.customer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.swing.ImageIcon;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;

public class MatOrderingInfo extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Actual sizes are doubles while border width and thickness are ints; no unit or range is
	 * enforced on any of them.
	 */
	private double actualLength;
	private double actualWidth;
	/**
	 * Backing, direction, shape, customization reason and mat ordering info type are int codes
	 * whose values the class does not check.
	 */
	private int backing;
	private String borderMaterial;
	private int borderWidth;
	private String colorPaletteBackground;
	private String colorPaletteLogo;
	private boolean customCut;
	private int customizationReason;
	/**
	 * Starts as a blank space rather than the char default of zero; the class gives the letters no
	 * meaning of its own.
	 */
	private char dbFlag = ' ';
	private int direction;
	/**
	 * Raw image bytes; the same array is stored and returned without copying, so changes through
	 * setImage's argument or getImageData's result change the mat's image.
	 */
	private byte[] image;
	private String logoFilePathOriginal;
	private String logoFilePathProduction;
	private String matImageName;
	private int matOrderingInfoType;
	private ProductListPerCustomer productListPerCustomer;
	private QualityGrade qualityGrade;
	private int shape;
	private Supplier supplier;
	private int thickness;

	public MatOrderingInfo() {
	}

	public MatOrderingInfo(long id) {
		super(id);
	}

	public double getActualLength() {
		return actualLength;
	}

	public void setActualLength(double actualLength) {
		this.actualLength = actualLength;
	}

	public double getActualWidth() {
		return actualWidth;
	}

	public void setActualWidth(double actualWidth) {
		this.actualWidth = actualWidth;
	}

	public int getBacking() {
		return backing;
	}

	public void setBacking(int backing) {
		this.backing = backing;
	}

	public String getBorderMaterial() {
		return borderMaterial;
	}

	public void setBorderMaterial(String borderMaterial) {
		this.borderMaterial = borderMaterial;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getColorPaletteBackground() {
		return colorPaletteBackground;
	}

	public void setColorPaletteBackground(String colorPaletteBackground) {
		this.colorPaletteBackground = colorPaletteBackground;
	}

	public String getColorPaletteLogo() {
		return colorPaletteLogo;
	}

	public void setColorPaletteLogo(String colorPaletteLogo) {
		this.colorPaletteLogo = colorPaletteLogo;
	}

	public boolean isCustomCut() {
		return customCut;
	}

	public void setCustomCut(boolean customCut) {
		this.customCut = customCut;
	}

	public int getCustomizationReason() {
		return customizationReason;
	}

	public void setCustomizationReason(int customizationReason) {
		this.customizationReason = customizationReason;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	/** the image as it is stored */
	public byte[] getImageData() {
		return image;
	}

	public String getLogoFilePathOriginal() {
		return logoFilePathOriginal;
	}

	public void setLogoFilePathOriginal(String logoFilePathOriginal) {
		this.logoFilePathOriginal = logoFilePathOriginal;
	}

	public String getLogoFilePathProduction() {
		return logoFilePathProduction;
	}

	public void setLogoFilePathProduction(String logoFilePathProduction) {
		this.logoFilePathProduction = logoFilePathProduction;
	}

	public String getMatImageName() {
		return matImageName;
	}

	public void setMatImageName(String matImageName) {
		this.matImageName = matImageName;
	}

	public int getMatOrderingInfoType() {
		return matOrderingInfoType;
	}

	public void setMatOrderingInfoType(int matOrderingInfoType) {
		this.matOrderingInfoType = matOrderingInfoType;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	/** reads the image file into the image of the mat */
	public void buidInternalImageFromFile(File file) throws IOException {
		// Reads the whole file into memory at once and replaces any earlier image; on an I/O error
		// the exception propagates and the old image stays, since the assignment only happens
		// after the read succeeds.
		image = Files.readAllBytes(file.toPath());
	}

	/** @return the image of the mat as an icon, or null when it has none */
	public ImageIcon buildImageIconFromInternalImage() {
		// Builds a new icon from the stored bytes on each call; a null image gives null instead of
		// passing null to ImageIcon.
		return image == null ? null : new ImageIcon(image);
	}
}
