/*
 * Declares an empty final class with no members or behaviour.
 */
package ru.ixteno.measurer.network

public final class MobileApiClientExternalSyntheticBackportWithForwarding0 {
}
