package obvatia.ws.winwash;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registers the types of the WinWash namespace with JAXB. The request and response wrappers
 * that {@link WinWashSoap} names are built by the JAX-WS runtime from its annotations.
 */
@XmlRegistry
public class ObjectFactory {

	public ArrayOfInt createArrayOfInt() {
		return new ArrayOfInt();
	}

	public ArrayOfBatchInfo createArrayOfBatchInfo() {
		return new ArrayOfBatchInfo();
	}

	public BatchInfo createBatchInfo() {
		return new BatchInfo();
	}
}
