// Stand-in for Play Core's ReviewInfo (com.google.android.play:core 1.x is not served here): the
// token that requestReviewFlow hands to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
