package obvatia.bl.applicationaccess;

/**
 * IUser Instruction of the applicationaccess domain, as its callers use it.
 */
public interface IUserInstruction {

	Object getHeaderForPrint();
}
