package obvatia.scan.multiread.tasks;

/**
 * What a validation task does with its scans: only validate them, only process them (after the
 * user confirmed), or both in one step.
 */
public enum TaskOperationType {
	VALIDATE, PROCESS, VALIDATE_AND_PROCESS
}
