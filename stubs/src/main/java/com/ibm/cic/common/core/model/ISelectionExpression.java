/*
 * Stand-in for the installer's agent API: only the members that the selection expressions call.
 */
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

/**
 * Decides whether an offering may go into a profile; the agent loads it by class name.
 */
public interface ISelectionExpression {

	/**
	 * What the agent hands to {@link #evaluate}: the job being evaluated.
	 */
	interface EvaluationContext {
	}

	IStatus evaluate(EvaluationContext context);
}
