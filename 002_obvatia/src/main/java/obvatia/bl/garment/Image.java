package obvatia.bl.garment;

import java.io.File;
import obvatia.bl.PersistentObject;

/**
 * Image of the garment domain, as its callers use it.
 */
public class Image extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Object imageData;
	private String imageName;
	private int imageType;
	private int internalImageSize;

	public Image() {
	}

	public String getCode() {
		return code;
	}

	public Object getImageData() {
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

	public Object buidInternalImageFromFile(File file) {
		return null; // GENERATED: needs its rule
	}

	public Object buildImageIconFromInternalImage() {
		return null; // GENERATED: needs its rule
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImageData(Object imageData) {
		this.imageData = imageData;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setInternalImageSize(int internalImageSize) {
		this.internalImageSize = internalImageSize;
	}
}
