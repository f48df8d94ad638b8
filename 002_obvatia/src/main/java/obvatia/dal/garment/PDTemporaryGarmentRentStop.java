package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of TemporaryGarmentRentStop.
 */
@Repository
public class PDTemporaryGarmentRentStop implements IPDTemporaryGarmentRentStop {

}
