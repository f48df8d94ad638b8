package obvatia.dal;

import obvatia.bl.MyUniformAssistantImage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

/**
 * Data access of the images of the uniform assistant.
 */
public interface IPDMyUniformAssistantImage extends IPersistenceDelegate<MyUniformAssistantImage> {

	/** @return the image with the given ID, empty when it has no content */
	InternalImage getImage(long objID) throws ServerArchipelException;
}
