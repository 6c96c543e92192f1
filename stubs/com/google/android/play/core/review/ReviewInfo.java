// Stand-in for Play in-app review's review handle.
package com.google.android.play.core.review;

public class ReviewInfo {
}
