package com.lornelia.gamestream.core.widget.pageindicatorview.animation.type;

/**
 * How the selected dot moves to the next page: it jumps (NONE) or slides (SLIDE).
 */
public enum AnimationType {
    /**
     * PageIndicatorView reads this at each draw; anything but SLIDE behaves as NONE.
     */
    NONE, SLIDE
}
