/*
 * Empty holder class whose private constructor prevents instances from being created.
 */
package ru.normevio.androidapp;

public class OverScrollerCompat {
    private OverScrollerCompat() {
    }
}
