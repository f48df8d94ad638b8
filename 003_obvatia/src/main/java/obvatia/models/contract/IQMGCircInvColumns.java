/*
 * Circulation-inventory column indexes, placed directly after the basic set's 0 to 8.
 */
package obvatia.models.contract;

public interface IQMGCircInvColumns {

    int CIRCINV = 9;
    int FUTURE = 10;
    
}
