/*
 * Lists storage kinds, which AnalyticsMappers reports by their lower-case constant names.
 */
package com.dortedex.avhs.data;

public enum StorageType {
    EDGE, CLOUD, EXTERNAL, UNKNOWN
}
