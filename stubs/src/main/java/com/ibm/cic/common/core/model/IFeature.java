/*
 * Stand-in for the installer's agent API: only the members that the selection expressions call.
 */
package com.ibm.cic.common.core.model;

public interface IFeature {

	SimpleIdentity getIdentity();
}
