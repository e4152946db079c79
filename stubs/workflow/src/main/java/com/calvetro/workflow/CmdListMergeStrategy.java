/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow;

/**
 * How the values of a list variable reach the command line: joined after one switch (Once), or
 * the switch repeated before each value (Repeat).
 */
public enum CmdListMergeStrategy {
	Once, Repeat
}
