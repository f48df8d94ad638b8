package obvatia.bl.applicationaccess;

/**
 * A user instruction (general or of a customer), as the tables of its screens and excluded plant
 * departments print it.
 */
public interface IUserInstruction {

	/** @return the text that identifies the instruction in the header of a printed table */
	String getHeaderForPrint();
}
