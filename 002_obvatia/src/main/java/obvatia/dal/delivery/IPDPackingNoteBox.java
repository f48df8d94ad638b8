/*
 * Declares persistence operations for packing note boxes on top of the generic delegate contract.
 * Every added method takes a packing note id and declares ServerArchipelException, so database
 * failures reach the caller as that checked exception.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteBox;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PackingNoteBox objects, implemented by PDPackingNoteBox.
 */
public interface IPDPackingNoteBox extends IPersistenceDelegate<PackingNoteBox> {

	public int getNextBoxLabelNumber(long packingNoteID, boolean completed) throws ServerArchipelException;

	/**
	 * The result is a long rather than a boolean, although the name reads as a yes/no check.
	 */
	public long existsBoxLabelWithNumber(long packingNoteID, int boxNumber) throws ServerArchipelException;

	public boolean existsPackingNoteBoxForContainer(long pnID, long containerID) throws ServerArchipelException;

	public int getNextAvailableBoxNrForPackingNote(long pnID) throws ServerArchipelException;

	public PackingNoteBox loadBoxLabelWithNumber(long packingNoteID, int boxNumber) throws ServerArchipelException;

	/**
	 * Declared without public, but interface members are implicitly public, so it is as visible as
	 * the others.
	 */
	boolean packingNoteContainsWiperBox(long packingNoteID) throws ServerArchipelException;
}
