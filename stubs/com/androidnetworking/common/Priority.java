// Stand-in for Fast Android Networking's request priority (see AndroidNetworking). Every request runs
// on OkHttp's dispatcher, so the priority is accepted and not used.
package com.androidnetworking.common;

/**
 * Only MEDIUM and HIGH here; the library also has LOW and IMMEDIATE.
 */
public enum Priority {
    MEDIUM,
    HIGH
}
