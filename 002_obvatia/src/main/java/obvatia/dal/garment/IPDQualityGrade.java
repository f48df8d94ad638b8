/*
 * Extends the persistence delegate for QualityGrade with grade lookups by ID, code, priority and
 * new or defect flags. It adds four price calculations on stock records and a grade list for RA.
 * The price calculations throw SQLException, initialize throws nothing, and the rest throw
 * ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.GradeDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of QualityGrade objects, implemented by PDQualityGrade.
 */
public interface IPDQualityGrade extends IPersistenceDelegate<QualityGrade> {

	/**
	 * The only method here that declares no exception.
	 */
	public void initialize();

	public long getQualityGradeForConversion(boolean searchForNewGrades) throws ServerArchipelException;

	public QualityGrade getQualityGradeForHighPriority(boolean isNewItem, boolean isDefectItem)
			throws ServerArchipelException;

	/**
	 * Same as the overload above, plus a loadObject flag.
	 */
	public QualityGrade getQualityGradeForHighPriority(boolean isNewItem, boolean isDefectItem, boolean loadObject)
			throws ServerArchipelException;

	/**
	 * This method and the next three return a double price and throw SQLException. The first takes
	 * a StockDefinitionPerItem, and the others take a StockReservationPerGrade.
	 */
	public double callPurchasePrice(StockDefinitionPerItem sdi) throws SQLException;

	public double calcPriceIncreaseFifo(StockReservationPerGrade srg) throws SQLException;

	public double callGetAvgPurchasePrice(StockReservationPerGrade srg) throws SQLException;

	public double callGetFixedSettlePriceAtDate(StockReservationPerGrade srg) throws SQLException;

	/**
	 * Takes an int priority and returns typed QualityGrade objects, while
	 * getAllApplicableQualityGrades returns a raw list.
	 */
	public ArrayList<QualityGrade> getQualityGradesWithHigherPriority(int priority) throws ServerArchipelException;

	public ArrayList getAllApplicableQualityGrades(long qualityGradeID) throws ServerArchipelException;

	public boolean isQualityGradeNewGarment(long qualityGradeID) throws ServerArchipelException;

	public List<GradeDTO> getAllGradesForRA() throws ServerArchipelException;

	/**
	 * Maps a grade code to a long ID rather than an object.
	 */
	public long getQualityGradeByCode(String qualityGradeCode) throws ServerArchipelException;

	/**
	 * Declared without public but still public, as every interface method is. It returns a float.
	 */
	float getSumWithoutQualityGrade(long qualityGradeID) throws ServerArchipelException;
}
