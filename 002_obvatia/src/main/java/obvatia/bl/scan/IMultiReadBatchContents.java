package obvatia.bl.scan;

/**
 * IMulti Read Batch Contents of the scan domain, as its callers use it.
 */
public interface IMultiReadBatchContents {

}
