package obvatia.dto.delivery;

import java.io.Serializable;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Container;

/**
 * A container as the container inquiry hands it from the server to the client: it carries the
 * container with the values that the inquiry loaded.
 */
public class DTOContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private Container container;

	public DTOContainer() {
	}

	public static DTOContainer fromContainerToDTO(Container container, Language language) {
		DTOContainer dto = new DTOContainer();
		dto.container = container;
		return dto;
	}

	public static Container fromDTOToContainer(DTOContainer dtoContainer, Language language) {
		return dtoContainer.container;
	}
}
