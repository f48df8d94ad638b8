package obvatia.util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

import javax.swing.ImageIcon;

/**
 * An image (logo, signature, photo) kept as the bytes of its file, as stored in the database.
 */
public class InternalImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] internalImageData;
	private int internalImageSize;

	public byte[] getInternalImageData() {
		return internalImageData;
	}

	public void setInternalImageData(byte[] data) {
		this.internalImageData = data;
	}

	public int getInternalImageSize() {
		return internalImageSize;
	}

	public void setInternalImageSize(int size) {
		this.internalImageSize = size;
	}

	/** Sets the bytes and their size. */
	public void setImage(byte[] data) {
		internalImageData = data;
		internalImageSize = data == null ? 0 : data.length;
	}

	/** Reads the image file. */
	public void buidInternalImageFromFile(File file) throws IOException {
		setImage(Files.readAllBytes(file.toPath()));
	}

	/** The image as an icon; null when there is none. */
	public ImageIcon convertToIcon() {
		return internalImageData == null || internalImageSize == 0 ? null : new ImageIcon(internalImageData);
	}
}
