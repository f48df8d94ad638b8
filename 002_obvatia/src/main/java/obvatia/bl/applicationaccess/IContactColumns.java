package obvatia.bl.applicationaccess;

/**
 * IContact Columns of the applicationaccess domain, as its callers use it.
 */
public interface IContactColumns {

}
