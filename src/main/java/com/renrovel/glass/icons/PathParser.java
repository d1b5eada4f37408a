package com.renrovel.glass.icons;

import android.graphics.Path;

/**
 * Builds a Path from SVG path data, such as "M0,34L17,0l17,34v81H0V34z".
 */
public class PathParser {

    public static Path parse(String pathData) {
        return android.support.v4.graphics.PathParser.createPathFromPathData(pathData);
    }
}
