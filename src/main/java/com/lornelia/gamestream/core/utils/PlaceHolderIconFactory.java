package com.lornelia.gamestream.core.utils;

import com.lornelia.gamestream.core.R;

/**
 * The pictures shown while an image loads: a plain square, or a round one for avatars.
 */
public class PlaceHolderIconFactory {

    /**
     * Returns drawable resource ids, not drawables.
     */
    public static int provideDefPlaceholder() {
        return R.drawable.dl_def_placeholder;
    }

    public static int provideDefCirclePlaceholder() {
        return R.drawable.dl_def_circle_placeholder;
    }
}
