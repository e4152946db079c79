/*
 * Jackson annotations that, once registered as a mix-in for DefaultDirectedWeightedGraph, route
 * its reading through DDWGraphDeserializer and its writing through DDWGraphSerializer.
 */
package com.calvetro.netools.models.json;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonDeserialize(using = DDWGraphDeserializer.class) // Deserialize the graph
@JsonSerialize(using = DDWGraphSerializer.class) // Serialize the graph
public abstract class DefaultDirectedWeightedGraphMixin {

}
