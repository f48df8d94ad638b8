package obvatia.dto.delivery;

import java.io.Serializable;
import obvatia.bl.delivery.PackingNote;

public class DTOPackingNoteAssembler implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOPackingNoteAssembler() {
	}

	/** The note as the client's grids show it, descriptions in the language with the given ID. */
	public static DTOPackingNote createDTOPackingNote(PackingNote packingNote, long languageID) {
		return new DTOPackingNote(packingNote, languageID);
	}
}
