/*
 * Sums up a route for its stop details: batches not packed, packing notes from storage, a
 * completion percentage, and the list of DTOStopDetailsCGP rows. The values are filled through
 * setters.
 */
package obvatia.dto.billing;

import java.io.Serializable;
import java.util.ArrayList;

public class DTORouteInfoCGP implements Serializable {

	private static final long serialVersionUID = 1L;

	private int noOfBatchesNotPacked;
	private int noOfPackingNotesFromStorage;
	private double percentageComplete;
	private ArrayList<DTOStopDetailsCGP> stops;

	public DTORouteInfoCGP(long id) {
	}

	public void setNoOfBatchesNotPacked(int noOfBatchesNotPacked) {
		this.noOfBatchesNotPacked = noOfBatchesNotPacked;
	}

	public void setNoOfPackingNotesFromStorage(int noOfPackingNotesFromStorage) {
		this.noOfPackingNotesFromStorage = noOfPackingNotesFromStorage;
	}

	public void setPercentageComplete(double percentageComplete) {
		this.percentageComplete = percentageComplete;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so changes made to that list later show up here.
	 */
	public void setStops(ArrayList<DTOStopDetailsCGP> stops) {
		this.stops = stops;
	}
}
