/*
 * Converts a network model to a JSON string with a fresh Jackson ObjectMapper per call, letting
 * Jackson's JsonProcessingException propagate to callers on failure.
 */
package com.calvetro.netools.internal;

import com.calvetro.netools.models.NetworkModel;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class NetworkUtils {

	public static String serializeNetwork(NetworkModel network) throws JsonProcessingException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(network);
	}

}
