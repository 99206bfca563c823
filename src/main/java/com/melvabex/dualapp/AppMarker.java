/*
 * Empty final class with no members, fields or behavior.
 */
package com.melvabex.dualapp;

public final class AppMarker {
}
