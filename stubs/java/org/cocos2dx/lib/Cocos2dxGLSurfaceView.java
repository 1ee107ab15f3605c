/*
 * Stand-in for the Cocos2d-x GL surface view: a plain GLSurfaceView with no renderer, since the
 * engine's renderer is not part of this code.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
