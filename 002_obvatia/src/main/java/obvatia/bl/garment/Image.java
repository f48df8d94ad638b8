/*
 * Keeps an image's raw bytes in memory along with a code, name, type number and stored size; it
 * can load the bytes from a file and turn them into a Swing icon.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOCodeMLDescription;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.ImageIcon;


public class Image extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private byte[] imageData;
	private String imageName;
	private int imageType;
	/**
	 * Matches imageData's length only after buidInternalImageFromFile; setImageData and this
	 * field's setter each change just their own field.
	 */
	private int internalImageSize;

	public Image() {
	}

	public Image(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public String getImageName() {
		return imageName;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public int getInternalImageSize() {
		return internalImageSize;
	}

	/** reads the image file into this image */
	public void buidInternalImageFromFile(File file) throws IOException {
		// If the read throws, nothing is assigned, so the earlier bytes and size stay as they
		// were.
		imageData = Files.readAllBytes(file.toPath());
		internalImageSize = imageData.length;
	}

	/** @return the image as an icon, or null when it has none */
	public ImageIcon buildImageIconFromInternalImage() {
		// Null and zero-length data both give null, so callers need only test for null; any other
		// bytes are decoded by ImageIcon.
		return imageData == null || imageData.length == 0 ? null : new ImageIcon(imageData);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setInternalImageSize(int internalImageSize) {
		this.internalImageSize = internalImageSize;
	}
}
