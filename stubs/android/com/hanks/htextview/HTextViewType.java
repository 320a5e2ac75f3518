// Stand-in for HTextView's HTextViewType: the names of its text change animations.
package com.hanks.htextview;

/**
 * Only EVAPORATE exists here; the library defines more types.
 */
public enum HTextViewType {
    EVAPORATE
}
