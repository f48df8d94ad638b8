package obvatia.dto;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;

/**
 * DTOFinishing Method Code Desc of the dto domain, as its callers use it.
 */
public class DTOFinishingMethodCodeDesc implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOFinishingMethodCodeDesc(long id, String text, DescriptionObject descriptionObject, String text2) {
	}
}
