/*
 * Declares an empty class with no fields or methods.
 */
package com.valtebex.mervyn.tools;

public class AnalyticsTrackers {

}
