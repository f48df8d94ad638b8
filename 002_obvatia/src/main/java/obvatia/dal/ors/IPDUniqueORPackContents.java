/*
 * Extends the generic UniqueORPackContents delegate with pack-assembly operations keyed by scan
 * info, pack, product, size, lot number, delivery date or pack sequence number. Every operation
 * can fail with ServerArchipelException, and the lot-number checks answer with an int rather than
 * a boolean.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.UniqueORPackContents;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOAssemblePackContents;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of UniqueORPackContents objects, implemented by PDUniqueORPackContents.
 */
public interface IPDUniqueORPackContents extends IPersistenceDelegate<UniqueORPackContents> {

	/**
	 * Takes any PersistentObject rather than UniqueORPackContents, so the compiler does not check
	 * the argument's type.
	 */
	public long addUniqueORPackContents(PersistentObject po) throws ServerArchipelException;

	public void assembleORPackContents(UniqueORPackContents uniqueORPackContents, UniqueItemScanInfo uniqueItemScanInfo)
			throws ServerArchipelException;

	public int lotNumberDefined(long packID, long productID, long sizeID, String lotNr) throws ServerArchipelException;

	public int lotNumberDefinedForPackContent(long productId, long sizeDefinitionId, String lotNr)
			throws ServerArchipelException;

	public void stopAssembleORPackContents(long uniqueORPackID) throws ServerArchipelException;

	/**
	 * The delivery date is a java.sql.Date, so callers holding a java.util.Date must convert it
	 * first.
	 */
	public ArrayList<DTOAssemblePackContents> getAllPackConetntsForAssemblePack(long uniqueORPackId, long packProductId, Date deliveryDate)
			throws ServerArchipelException;

	public int countUniqueORPackUniqueContentsCreatedForUniqueItemInPack(short packSeqNumber, long uniqueOrPack_ID)
			throws ServerArchipelException;
}
