package obvatia.bl;

/**
 * An object that has an image of the uniform assistant.
 */
public interface IMyUniformAssistantImage {

	long getMyUniformAssistantImageID();

	MyUniformAssistantImage getMyUniformAssistantImage();
}
