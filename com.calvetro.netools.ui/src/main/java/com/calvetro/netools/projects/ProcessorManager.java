/*
 * Declares an empty public class with no fields or methods.
 */
package com.calvetro.netools.projects;

public class ProcessorManager {
}
