/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.calvetro.netools.ui.editors;

public interface INetworkEditor {
  
}
