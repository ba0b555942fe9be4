/*
 * Stand-in for the installer's agent API: only the members that the selection expressions call.
 */
package com.ibm.cic.common.core.model;

public class SimpleIdentity {

	private final String id;

	public SimpleIdentity(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
