package obvatia.dal.plant;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlantStmtHandlingPrice.
 */
@Repository
public class PDPlantStmtHandlingPrice implements IPDPlantStmtHandlingPrice {

}
