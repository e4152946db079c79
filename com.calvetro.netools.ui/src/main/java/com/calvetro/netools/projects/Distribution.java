package com.calvetro.netools.projects;

/**
 * The distribution of a variable's values. The value is what is shown and stored in the variables
 * file; upper-cased it is the constant's name.
 */
public enum Distribution {
	BINOMIAL("Binomial"),
	GAMMA("Gamma"),
	LOGNORMAL("LogNormal"),
	MULTINOMIAL("Multinomial"),
	NB("NB"),
	NOMINAL("Nominal"),
	NORMAL("Normal"),
	POISSON("Poisson"),
	ZINB("ZINB"),
	;

	private final String value;

	private Distribution(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
