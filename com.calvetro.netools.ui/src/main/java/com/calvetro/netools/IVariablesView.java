/*
 * Empty type with no members; BlackListView registers itself in the application context under it.
 */
package com.calvetro.netools;

public interface IVariablesView {
}
