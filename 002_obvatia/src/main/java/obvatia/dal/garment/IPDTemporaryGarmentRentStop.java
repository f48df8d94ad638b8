package obvatia.dal.garment;

/**
 * Data access of TemporaryGarmentRentStop objects.
 */
public interface IPDTemporaryGarmentRentStop {
}
