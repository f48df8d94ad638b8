/*
 * Marker interface with no members; implementing it only gives a class this type.
 */
package obvatia.bl.scan;

public interface IMultiReadBatchContents {

}
