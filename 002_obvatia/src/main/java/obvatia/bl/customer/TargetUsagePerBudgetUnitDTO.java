package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Target Usage Per Budget Unit DTO of the customer domain, as its callers use it.
 */
public class TargetUsagePerBudgetUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;


	public TargetUsagePerBudgetUnitDTO() {
	}

	public static TargetUsagePerBudgetUnit toTargetUsagePerBudgetUnit(TargetUsagePerBudgetUnitDTO targetUsagePerBudgetUnitDTO) {
		return null; // GENERATED: needs its rule
	}

	public static TargetUsagePerBudgetUnitDTO toTargetUsagePerBudgetUnitDTO(TargetUsagePerBudgetUnit targetUsagePerBudgetUnit) {
		return null; // GENERATED: needs its rule
	}
}
