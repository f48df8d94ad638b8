package obvatia.bl;

/**
 * A persistent object stored as a child of a parent object. The database flag tells the
 * persistence delegate what to do with it when the children are stored: 'I' insert, 'U' update,
 * 'D' delete; any other flag (' ', 'X') leaves the row untouched.
 */
public interface IPOChild {

	char getDbFlag();

	void setDbFlag(char dbFlag);
}
