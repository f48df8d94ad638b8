/*
 * Stand-in for com.kcmultimedia.service.SCMEventListener of a Windows service host that is not on
 * Maven Central: a plain stand-in written from the project's calls. A program run as a Windows
 * service receives the service control events (stop, shutdown, ...) through this interface; on
 * this machine no service host calls it.
 */
package com.kcmultimedia.service;

public interface SCMEventListener {

	void handleSCMEvent(SCMEvent event);
}
