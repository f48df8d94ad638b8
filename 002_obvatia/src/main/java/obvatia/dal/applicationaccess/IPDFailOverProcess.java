package obvatia.dal.applicationaccess;


/**
 * Data access of FailOverProcess objects.
 */
public interface IPDFailOverProcess {
}
