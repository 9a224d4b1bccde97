// Part of the phone stand-in: Robolectric has no EGL, so libGDX's check for OpenGL ES 2.0 on the
// phone's GL surface is answered yes. The game itself draws in the LWJGL3 window (see Phone).
package com.galleto.colorju_symmetric.phone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
