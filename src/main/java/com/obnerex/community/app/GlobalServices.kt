/*
 * Process-wide singletons shared by every screen: the SDK manager and a marker scope that logs
 * under the tag GlobalMarker.
 */
package com.obnerex.community.app

import com.obnerex.community.marker.GlobalMarker
import com.obnerex.community.marker.LogMarkerScope
import com.obnerex.community.marker.MarkerScope
import com.obnerex.community.sdk.CommunitySDKManager

object GlobalServices {
    val sdkManager = CommunitySDKManager()
    val markerScope: MarkerScope<GlobalMarker> = LogMarkerScope("GlobalMarker")
}
