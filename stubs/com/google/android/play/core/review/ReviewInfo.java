package com.google.android.play.core.review;

/**
 * Stand-in for Play in-app review's ReviewInfo: the permission to show one review flow for an app.
 */
public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
