package com.calvetro.netools.projects;

/**
 * The score a network build optimises; its name is passed to the build job.
 */
public enum NetworkScore {
	BIC, AIC, LOGLIK
}
