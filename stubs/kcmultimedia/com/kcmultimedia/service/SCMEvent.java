/*
 * Stand-in for com.kcmultimedia.service.SCMEvent, an event of a Windows service host (the Windows
 * Service Control Manager) that is not on Maven Central: a plain stand-in written from the
 * project's calls. It only carries the event id that the host hands to its listeners.
 */
package com.kcmultimedia.service;

public class SCMEvent {

	private final int id;

	public SCMEvent(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
