/*
 * Declares an empty final class with no fields or methods.
 */
package com.talmerex.robrtc.widget;

public final class PointCloudVideoView$$ExternalSyntheticBackport0 {
}
