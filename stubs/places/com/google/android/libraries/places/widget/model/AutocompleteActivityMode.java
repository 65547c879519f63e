/*
 * Stand-in for the Places SDK for Android, old widget API
 * (com.google.android.libraries.places:places 2.x/3.x): no registry reachable here serves it (only
 * 6.x, which lacks this API). Google's Places service is a host: this stand-in lets the app's own
 * address code run to its end.
 */
package com.google.android.libraries.places.widget.model;

/**
 * How the autocomplete screen is shown.
 */
public enum AutocompleteActivityMode {
    FULLSCREEN
}
