package com.jalvilio.app;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.soloader.SoLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric runs this instead of the manifest's BaseApplication ("Test" + its name, same
 * package). Host-only Fresco settings: SoLoader's test mode (its init needs a native library dir),
 * and after BaseApplication's own set-up Fresco is set up again with the same request listener,
 * encoded bytes in Java heap memory (BUFFER_MEMORY) and native code off, as there is no Android
 * .so on the JVM.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setRequestListeners(requestListeners)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
