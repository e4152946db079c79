/*
 * Declares no methods, so it serves only as a type tag.
 */
package com.calvetro.netools.ui;

public interface INormalizationView {

}
