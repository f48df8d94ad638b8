package obvatia.forms.scan;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.ContainerScanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The packing notes the user has scanned for one bulk shipment of a container, with the bulk
 * packing note they belong to (once there is one) and the scan info of the container. The notes of
 * one bulk are all of the same customer.
 */
public class PackingNotesInBulkForMultiReadScanContainer {

	private static final PackingNotesInBulkForMultiReadScanContainer INSTANCE = new PackingNotesInBulkForMultiReadScanContainer();

	private final List<PackingNote> packingNotes = new ArrayList<PackingNote>();
	private PackingNote bulkPackingNote;
	private ContainerScanInfo containerScanInfo;

	private PackingNotesInBulkForMultiReadScanContainer() {
	}

	public static PackingNotesInBulkForMultiReadScanContainer getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds a scanned packing note.
	 *
	 * @throws AddPackingNoteValidationException when the note or its customer is missing
	 * @throws NotSameCustomerException when the notes already scanned are of another customer
	 */
	public synchronized void addPackingNote(PackingNote pn) throws NotSameCustomerException, AddPackingNoteValidationException {
		if (pn == null || pn.getCustomer() == null)
			throw new AddPackingNoteValidationException();
		if (!packingNotes.isEmpty() && packingNotes.get(0).getCustomer() != null
				&& packingNotes.get(0).getCustomer().getID() != pn.getCustomer().getID())
			throw new NotSameCustomerException();
		packingNotes.add(pn);
	}

	public synchronized void removePackingNote(PackingNote pn) {
		packingNotes.remove(pn);
	}

	/** Forgets the scanned notes, the bulk packing note and the container's scan info. */
	public synchronized void clearPackingNotes() {
		packingNotes.clear();
		bulkPackingNote = null;
		containerScanInfo = null;
	}

	/** Replaces the scanned notes by the child notes of an existing bulk packing note. */
	public synchronized void setAllPackingNotes(List<PackingNote> childPackingNotes, PackingNote bulkPackingNote) {
		packingNotes.clear();
		if (childPackingNotes != null)
			packingNotes.addAll(childPackingNotes);
		this.bulkPackingNote = bulkPackingNote;
	}

	/** @return a copy of the scanned notes, in the order they were scanned */
	public synchronized List<PackingNote> getAllPackingNotes() {
		return new ArrayList<PackingNote>(packingNotes);
	}

	public synchronized boolean contains(PackingNote pn) {
		return packingNotes.contains(pn);
	}

	public synchronized boolean isEmpty() {
		return packingNotes.isEmpty();
	}

	public synchronized PackingNote getBulkPackingNote() {
		return bulkPackingNote;
	}

	public synchronized void setBulkPackingNote(PackingNote bulkPackingNote) {
		this.bulkPackingNote = bulkPackingNote;
	}

	public synchronized ContainerScanInfo getContainerScanInfo() {
		return containerScanInfo;
	}

	public synchronized void setContainerScanInfo(ContainerScanInfo containerScanInfo) {
		this.containerScanInfo = containerScanInfo;
	}

	/** A packing note of another customer than the notes already scanned. */
	@SuppressWarnings("serial")
	public static class NotSameCustomerException extends Exception {
	}

	/** A packing note that cannot be added (none, or without a customer). */
	@SuppressWarnings("serial")
	public static class AddPackingNoteValidationException extends Exception {
	}
}
