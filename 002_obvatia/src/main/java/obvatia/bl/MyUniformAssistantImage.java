package obvatia.bl;

import obvatia.util.InternalImage;

/**
 * An image shown by the uniform assistant (of a plant, a product or a customer). The metadata row
 * and the image content are stored by PDMyUniformAssistantImage.
 */
public class MyUniformAssistantImage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** the kind of object an image belongs to */
	public enum Code {
		PLANT, PRODUCT, CUSTOMER
	}

	private InternalImage image = new InternalImage();

	public MyUniformAssistantImage() {
	}

	public MyUniformAssistantImage(long id) {
		super(id);
	}

	public InternalImage getImage() {
		return image;
	}

	public void setImage(byte[] data) {
		image.setImage(data);
	}

	/** @return the content of the image */
	public byte[] getData() {
		return image.getInternalImageData();
	}
}
