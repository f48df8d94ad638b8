package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for every lookup or injection, so one
 * instance is not shared across callers.
 */
@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject{
	
	/**
	 * Replaces all selected selections
	 * @CallbackObject progress listener
	 * @selections to be replaced
	 */
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl,boolean bCommitTrans,long customerID,ArrayList selections,
										boolean test,
										String customerReference,
										Date orderedDate,
										Date requestedDate,
										ReasonCode reasonCode,
										int deliverFrom,
										boolean customerOwned,
										boolean customerRelated,
										int activateReplacementFlag,
										String remark,
										boolean fromOutscanSortBatch,
										String dialogCode,
                                                                                      long stockroomID,
                                                                                      long wearerID,
                                                                                      boolean ragAfterReplacement,
                                                                                      String webUserLoginName,
                                                                                      boolean isExpressOrder,
                                                                                      int origin,
                                                                                      boolean allowPhasedDelivery,
											long priorityID,
											long workOrderReferenceNumberID,
                                                                                      BusinessUnit businessUnit,
                                                                                      Date expectedDate,
                                                                                      ImportPDAGarmentOrdering instanceOfImportPDA,
                                                                                      long gradeID,
                                                                                      boolean searchForDamageScanFlag)throws ServerArchipelException {
		// Convenience overload. It passes null for reasonCodeFreeOfCharge and null for proxyPL and
		// forwards all other arguments unchanged, so callers without a free-of-charge reason or a
		// logging proxy get the same processing.
		return replaceSelectionsOnTrans(pl,bCommitTrans,customerID,selections,test,customerReference,orderedDate,requestedDate,reasonCode,
										deliverFrom,customerOwned,customerRelated,activateReplacementFlag,remark,fromOutscanSortBatch,dialogCode,stockroomID,wearerID,
                                        ragAfterReplacement,webUserLoginName,isExpressOrder,origin,allowPhasedDelivery,
										priorityID,
										workOrderReferenceNumberID,
                                        businessUnit,
										null,expectedDate,instanceOfImportPDA,gradeID,
										searchForDamageScanFlag,
										null);
		
		
	}
	
	
	/**
	 * Replaces all selected selections
	 * @CallbackObject progress listener
	 * @selections to be replaced
	 */
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl,boolean bCommitTrans,long customerID,ArrayList selections,
										boolean test,
										String customerReference,
										Date orderedDate,
										Date requestedDate,
										ReasonCode reasonCode,
										int deliverFrom,
										boolean customerOwned,
										boolean customerRelated,
										int activateReplacementFlag,
										String remark,
										boolean fromOutscanSortBatch,
										String dialogCode,
                                                                      long stockroomID,
                                                                      long wearerID,
                                                                      boolean ragAfterReplacement,
                                                                      String webUserLoginName,
                                                                      boolean isExpressOrder,
                                                                      int origin,
                                                                      boolean allowPhasedDelivery,
									long priorityID,
									long workOrderReferenceNumberID,
                                                                      BusinessUnit businessUnit,
                                                                      ReasonCode reasonCodeFreeOfCharge,
                                                                      Date expectedDate,
                                                                      ImportPDAGarmentOrdering instanceOfImportPDA,
                                                                      long gradeID,
                                                                      boolean searchForDamageScanFlag,
                                                                      ProxyCallbackProgressListenerWithLogger proxyPL)throws ServerArchipelException {
		
		// Runs the full process and keeps only the replaced selections from its result. The raw
		// result is available directly from replaceSelectionsOnTransProcess for callers that need
		// more.
		ArrayList retAr=replaceSelectionsOnTransProcess(pl,bCommitTrans,customerID,selections,test,customerReference,orderedDate,
								requestedDate,reasonCode,deliverFrom,customerOwned,customerRelated,activateReplacementFlag,remark,fromOutscanSortBatch,dialogCode,stockroomID,wearerID,ragAfterReplacement,webUserLoginName,isExpressOrder,origin,allowPhasedDelivery,
									priorityID,
									workOrderReferenceNumberID,
                                        businessUnit,
									reasonCodeFreeOfCharge,expectedDate,instanceOfImportPDA,gradeID,
									searchForDamageScanFlag,
									proxyPL);
		
		// the replaced selections are the second element of the process result
		if (retAr!=null){
			// A one-element result carries no replaced selections, so callers get null rather than
			// an empty list.
			if (retAr.size()==1){
				return null;
			}else if(retAr.size()==2){
				// The cast assumes the second element is an ArrayList. Any other type there throws
				// ClassCastException here instead of in the caller.
				return (ArrayList)retAr.get(1);	
			}
		}
		// A null result, or one with a size other than 1 or 2 (including 0 or 3+), also yields
		// null. Callers must treat null as "nothing replaced" in every case.
		return null;
	}
	

	
	/**
	 * Replaces all selected selections
	 * @CallbackObject progress listener
	 * @selections to be replaced
	 */
	public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl,boolean bCommitTrans,long customerID,ArrayList selections,
										boolean test,
										String customerReference,
										Date orderedDate,
										Date requestedDate,
										ReasonCode reasonCode,
										int deliverFrom,
										boolean customerOwned,
										boolean customerRelated,
										int activateReplacementFlag,
										String remark,
										boolean fromOutscanSortBatch,
										String dialogCode,
                                                                      long stockroomID,
                                                                      long wearerID,
                                                                      boolean ragAfterReplacement,
                                                                      String webUserLoginName,
                                                                      boolean isExpressOrder,
                                                                      int origin,
                                                                      boolean allowPhasedDelivery,
									long priorityID,
									long workOrderReferenceNumberID,
                                                                      BusinessUnit businessUnit)throws ServerArchipelException {
			// Short overload for callers without the later options. It fills
			// reasonCodeFreeOfCharge with null, expectedDate with ABSUtil.getABSMaxDate(),
			// instanceOfImportPDA with null, gradeID with -1L, searchForDamageScanFlag with false
			// and proxyPL with null. Changing these defaults changes behaviour for every caller of
			// this signature.
			return 	replaceSelectionsOnTransProcess(pl,bCommitTrans,customerID,selections,test,customerReference,orderedDate,
					requestedDate,reasonCode,deliverFrom,customerOwned,customerRelated,activateReplacementFlag,remark,fromOutscanSortBatch,dialogCode,stockroomID,wearerID,ragAfterReplacement,webUserLoginName,isExpressOrder,origin,allowPhasedDelivery,
					priorityID,
					workOrderReferenceNumberID,
                                        businessUnit,
					null,ABSUtil.getABSMaxDate(),null, -1L, false, null);
	}
	
	
	/**
	 * Replaces all selected selections
	 * @CallbackObject progress listener
	 * @selections to be replaced
	 */
	public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl,boolean bCommitTrans,long customerID,ArrayList selections,
										boolean test,
										String customerReference,
										Date orderedDate,
										Date requestedDate,
										ReasonCode reasonCode,
										int deliverFrom,
										boolean customerOwned,
										boolean customerRelated,
										int activateReplacementFlag,
										String remark,
										boolean fromOutscanSortBatch,
										String dialogCode,
                                                                      long stockroomID,
                                                                      long wearerID,
                                                                      boolean ragAfterReplacement,
                                                                      String webUserLoginName,
                                                                      boolean isExpressOrder,
                                                                      int origin,
                                                                      boolean allowPhasedDelivery,
									long priorityID,
									long workOrderReferenceNumberID,
                                                                      BusinessUnit businessUnit,
                                                                      ReasonCode reasonCodeFreeOfCharge,
                                                                      Date expectedDate,
                                                                      ImportPDAGarmentOrdering instanceOfImportPDA,
                                                                      long gradeID,
                                                                      boolean searchForDamageScanFlag,
                                                                      ProxyCallbackProgressListenerWithLogger proxyPL)throws ServerArchipelException {
			// Forwards to the overload that takes an extra long between reasonCodeFreeOfCharge and
			// expectedDate, passing -1L for it. The remaining arguments keep their order, so
			// inserting or reordering parameters here must match that overload exactly, since
			// several adjacent longs would not be caught by the compiler if swapped.
			return 	replaceSelectionsOnTransProcess(pl,bCommitTrans,customerID,selections,test,customerReference,orderedDate,
					requestedDate,reasonCode,deliverFrom,customerOwned,customerRelated,activateReplacementFlag,remark,fromOutscanSortBatch,dialogCode,stockroomID,wearerID,ragAfterReplacement,webUserLoginName,isExpressOrder,origin,allowPhasedDelivery,
					priorityID,
					workOrderReferenceNumberID,
                                        businessUnit,
					reasonCodeFreeOfCharge, -1L, expectedDate,instanceOfImportPDA,gradeID,
					searchForDamageScanFlag,
					proxyPL);
	}
	

}
