/*
 * Builds the image-pipeline configuration for the Fresco library once and hands back the same
 * instance on every later call. getConfig creates a cache-statistics tracker that logs each cache
 * event, then configureCaches, configureRequestListeners and enableDownsampling each modify one
 * shared builder before it is built. The bitmap memory cache takes a quarter of the VM's maximum
 * heap, and the disk cache is limited to 100 MiB in a folder inside the app cache directory. The
 * built config is kept in a static field, so settings depend only on the first call.
 */
package com.norremex.android.util;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import java.util.HashSet;
import java.util.Set;

public class ImagePipelineConfigFactory {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    public static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;

    private final String TAG = "ImagePipelineConfigFactory";
    /**
     * Read once, when the class is initialised, from the VM's heap limit in bytes.
     */
    private static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();

    /**
     * A quarter of the heap limit, e.g. a 256 MiB limit gives 64 MiB for the bitmap memory cache.
     */
    public static final int MEMORY_CACHE_SIZE = MAX_MEMORY / 4;

    private static final String DISK_CACHE_DIR_NAME = "imagepipeline_cache";

    /**
     * Filled by the first getConfig call and returned as is afterwards.
     */
    private static ImagePipelineConfig config = null;
    private static ImagePipelineConfig secondaryConfig = null;

    /**
     * Limits the bitmap memory cache and its eviction queue by total bytes only: entry counts and
     * single-item size use Integer.MAX_VALUE, so the byte limits are the ones that apply.
     */
    private static void configureCaches(ImagePipelineConfig.Builder builder, final Context ctx) {

        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(
                MEMORY_CACHE_SIZE, // Max total size of elements in the cache
                Integer.MAX_VALUE, // Max entries in the cache
                MEMORY_CACHE_SIZE, // Max total size of elements in eviction queue
                Integer.MAX_VALUE, // Max length of eviction queue
                Integer.MAX_VALUE); // Max cacheable item size in cache

        // The supplier returns the same params object on every call, so the cache limits never
        // change while the app runs.
        builder.setBitmapMemoryCacheParamsSupplier(
                new Supplier<MemoryCacheParams>() {
                    public MemoryCacheParams getParams() {
                        return memoryCacheParams;
                    }

                    @Override
                    public MemoryCacheParams get() {
                        return getParams();
                    }
                });

        // The disk cache lives in the application context's cache directory under
        // DISK_CACHE_DIR_NAME and is capped at MAX_DISK_CACHE_SIZE bytes.
        builder.setMainDiskCacheConfig(DiskCacheConfig.newBuilder(ctx)
                .setBaseDirectoryPath(ctx.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(DISK_CACHE_DIR_NAME)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build());

    }

    private static void configureRequestListeners(ImagePipelineConfig.Builder builder) {
        // A RequestLoggingListener is the only listener in the set, and the set replaces the
        // builder's listeners.
        Set<RequestListener> listeners = new HashSet<RequestListener>();
        listeners.add(new RequestLoggingListener());
        builder.setRequestListeners(listeners);
    }

    /**
     * Builds the config only while the static field is null; later calls return the stored
     * instance and ignore the Context passed in.
     */
    public static ImagePipelineConfig getConfig(Context ctx) {
        if (config == null) {
            // Every callback only writes a debug line under the literal tag "TAG"; none of them
            // changes cache behaviour or collects counts.
            ImageCacheStatsTracker tracker = new ImageCacheStatsTracker() {

                @Override
                public void onBitmapCachePut() {
                    CommonUtils.logDebug("TAG", "onBitmapCachePut called!!");
                }

                @Override
                public void onBitmapCacheHit() {
                    CommonUtils.logDebug("TAG", "onBitmapCacheHit called!!");

                }

                @Override
                public void onBitmapCacheMiss() {
                    CommonUtils.logDebug("TAG", "onBitmapCacheMiss called!!");
                }

                @Override
                public void onMemoryCachePut() {
                    CommonUtils.logDebug("TAG", "onMemoryCachePut called!!");
                }

                @Override
                public void onMemoryCacheHit() {
                    CommonUtils.logDebug("TAG", "onMemoryCacheHit called!!");
                }

                @Override
                public void onMemoryCacheMiss() {
                    CommonUtils.logDebug("TAG", "onMemoryCacheMiss called!!");
                }

                @Override
                public void onStagingAreaHit() {
                    CommonUtils.logDebug("TAG", "onStagingAreaHit called!!");
                }

                @Override
                public void onStagingAreaMiss() {
                    CommonUtils.logDebug("TAG", "onStagingAreaMiss called!!");
                }

                @Override
                public void onDiskCacheHit() {
                    CommonUtils.logDebug("TAG", "onDiskCacheHit called!!");
                }

                @Override
                public void onDiskCacheMiss() {
                    CommonUtils.logDebug("TAG", "onDiskCacheMiss called!!");
                }

                @Override
                public void onDiskCacheGetFail() {
                    CommonUtils.logDebug("TAG", "onDiskCacheGetFail called!!");
                }

                @Override
                public void registerBitmapMemoryCache(
                        CountingMemoryCache<?, ?> bitmapMemoryCache) {
                    CommonUtils.logDebug("TAG", "registerBitmapMemoryCache called!!");
                }

                @Override
                public void registerEncodedMemoryCache(
                        CountingMemoryCache<?, ?> encodedMemoryCache) {
                    CommonUtils.logDebug("TAG", "registerEncodedMemoryCache called!!");
                }

            };

            // The tracker is attached first, and each helper then adds its settings to the same
            // builder before build is called.
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(ctx).setImageCacheStatsTracker(tracker);
            configureCaches(builder, ctx);
            configureRequestListeners(builder);
            enableDownsampling(builder);

            config = builder.build();
        }

        return config;
    }

    private static void enableDownsampling(ImagePipelineConfig.Builder builder) {
        // Lets the pipeline decode images at a smaller size when a request asks for a resize,
        // instead of only scaling after a full-size decode.
        builder.setDownsampleEnabled(true);
    }
}
