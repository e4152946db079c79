/*
 * Declares an empty interface, so an implementing class need supply no methods.
 */
package com.calvetro.netools.ui.editors;

public interface IEdgeEditor {
}
