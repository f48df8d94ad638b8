package obvatia.dal.plant;

/**
 * Data access of PlantStmtHandlingPrice objects.
 */
public interface IPDPlantStmtHandlingPrice {
}
