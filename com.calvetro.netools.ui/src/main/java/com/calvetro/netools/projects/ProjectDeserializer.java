/*
 * A Jackson deserializer for Project that hands the current parser back to the parser's own
 * ObjectMapper for ordinary Project binding. It needs the parser's codec to be an ObjectMapper;
 * any other codec type fails the cast.
 */
package com.calvetro.netools.projects;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ProjectDeserializer extends JsonDeserializer<Project> {
    @Override
    public Project deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JacksonException {
        ObjectMapper mapper = (ObjectMapper) jp.getCodec();
        return mapper.readValue(jp, Project.class);
    }
}
