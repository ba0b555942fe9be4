/*
 * Stand-in for the installer's agent API: only the members that the selection expressions call.
 */
package com.ibm.cic.agent.core.api;

public interface IProfile {

	String getProfileId();
}
