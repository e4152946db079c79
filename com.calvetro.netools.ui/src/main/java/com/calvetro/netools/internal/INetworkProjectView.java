/*
 * Declares an interface with no methods, so implementing it adds no behaviour.
 */
package com.calvetro.netools.internal;

public interface INetworkProjectView {

}
