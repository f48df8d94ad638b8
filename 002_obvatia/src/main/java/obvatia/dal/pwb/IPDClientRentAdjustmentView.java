package obvatia.dal.pwb;

/**
 * Data access of ClientRentAdjustmentView objects: a rent line is stored as the client rent adjustment it is.
 */
public interface IPDClientRentAdjustmentView extends IPDClientRentAdjustment {
}
