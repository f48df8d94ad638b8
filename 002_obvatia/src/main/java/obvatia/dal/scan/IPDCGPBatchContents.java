package obvatia.dal.scan;

/**
 * Data access of CGPBatchContents objects, implemented by PDCGPBatchContents.
 */
public interface IPDCGPBatchContents {
}
