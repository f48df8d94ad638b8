package obvatia.bl.contract;

/**
 * IContract In Use By Columns of the contract domain, as its callers use it.
 */
public interface IContractInUseByColumns {

}
