/*
 * Declares no members, so its instances carry no state at all.
 */
package com.soltarix.android.irigrecorder;

public final class EmptyHolder {
}
