/*
 * Stand-in for a shrunk play-services-measurement type (not served under this name). This is a
 * stand-in: only the type is named by the recovered analytics pieces.
 */
package com.google.android.gms.measurement.internal;

public class Q1_2 {}
