/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. The base of the layout elements of a report section.
 */
package com.inet.report;

public class Element {
}
