/*
 * Declares data access for packing note containers as a child delegate (IPDPOChild), with lookups
 * by packing note id or container id and a create that returns a long. Two deletion methods are
 * named for packing note cancellation: one takes a note number and business unit, the other a
 * packing note id. Two queries return transport items for a stop and an int container count per
 * note.
 */
package obvatia.dal.delivery;

import obvatia.dto.ra.TransportItemDTO;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PackingNoteContainer objects, implemented by PDPackingNoteContainer.
 */
public interface IPDPackingNoteContainer extends IPDPOChild<PackingNoteContainer> {

	/**
	 * Returns a raw ArrayList, so element types are not checked at compile time and callers must
	 * cast what they read.
	 */
	public ArrayList getDeliveryNoteContainersForAsciiPrinting(long packingnoteID, long custLanguageID)
			throws ServerArchipelException;

	/**
	 * The sequence number comes back as a short, so storing it in an int widens it without loss.
	 */
	public short getNextAvailableSequenceNrForPackingNote(long pnID) throws ServerArchipelException;

	public long onlyCreate(PackingNoteContainer po) throws ServerArchipelException;

	public boolean existsProcessedPackingNoteContainer(long containerID) throws ServerArchipelException;

	public ArrayList<PackingNote> getScannedPackingNoteForContainer(long containerID) throws ServerArchipelException;

	public boolean existsPackingNoteContainerForPN(long pnID, long containerID) throws ServerArchipelException;

	public PackingNoteContainer getPackingNoteContainerFromPN(long pnID) throws ServerArchipelException;

	public void deletePNContainerForCancelPackingNote(long pnNoteNumber, long businessUnitID)
			throws ServerArchipelException;

	public void deletePNContainerDSForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Declared without public, as is the next method, but interface members are implicitly public,
	 * so both are as visible as the rest.
	 */
	ArrayList<TransportItemDTO> getPackingNoteContainersForStop(long stopID) throws ServerArchipelException;

	int getNumberOfContainersPerDeliveryNote(long pnID) throws ServerArchipelException;
}
