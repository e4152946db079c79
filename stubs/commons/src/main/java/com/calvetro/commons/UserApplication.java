/*
 * Stand-in for the maker's commons library (com.calvetro.commons), which can't be had.
 */
package com.calvetro.commons;

/**
 * The application of the signed-in user; nothing of it is called.
 */
public class UserApplication {
}
