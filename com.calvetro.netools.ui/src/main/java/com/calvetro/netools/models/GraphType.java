/*
 * Names four kinds of graph: simple, directed, undirected and multigraph.
 */
package com.calvetro.netools.models;

public enum GraphType {
    SIMPLE, DIRECTED, UNDIRECTED, MULTIGRAPH;
}
