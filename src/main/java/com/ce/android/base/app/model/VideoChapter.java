package com.ce.android.base.app.model;

/**
 * One chapter of the brand's video section (see IBrandProperties.getVideoChapters()). The app only
 * passes these around as a list; no member is read yet.
 */
public class VideoChapter {
}
