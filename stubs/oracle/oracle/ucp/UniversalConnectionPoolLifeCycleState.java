/*
 * Stand-in for the life cycle states of Oracle's Universal Connection Pool, as the stand-in pool
 * (UniversalConnectionPool) over H2 connections goes through them.
 */
package oracle.ucp;

public enum UniversalConnectionPoolLifeCycleState {
	LIFE_CYCLE_STOPPED,
	LIFE_CYCLE_STARTING,
	LIFE_CYCLE_RUNNING,
	LIFE_CYCLE_FAILED
}
