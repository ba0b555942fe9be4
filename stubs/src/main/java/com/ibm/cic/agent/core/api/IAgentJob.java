/*
 * Stand-in for the installer's agent API: only the members that the selection expressions call.
 */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

/**
 * One offering to install, modify, update or uninstall in a profile.
 */
public interface IAgentJob {

	IOffering getOffering();

	boolean isInstall();

	boolean isModify();

	boolean isUpdate();
}
