package obvatia.ts.pwb;

/**
 * A form that opens the image viewer and recorder dialog and shows the number of images of its item.
 */
public interface IParentOfImageViewerAndRecorderDialog {

	/** Called by the dialog after an image was recorded, with the item's new number of images. */
	void updateNumberOfImagesPerItem(int numberOfImages);
}
