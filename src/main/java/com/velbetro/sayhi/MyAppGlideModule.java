package com.velbetro.sayhi;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

//Glide configuration for the application: sets default decoding options
//and registers a model loader for String models.
@GlideModule
public class MyAppGlideModule extends AppGlideModule {
    // Sets default request options that decode images as RGB_565.
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // The same PREFER_RGB_565 value is set globally and for both option keys below, so every
        // decode path uses one format.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565)
                .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565));
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // Because StringModelLoader.handles returns true for every model, this loader accepts all String
        // models.
        registry.prepend(String.class, InputStream.class,
                new StringModelLoader.StringModelLoaderFactory());

    }
//This is a static nested class within the MyAppGlideModule. 
//The StringModelLoader class loads String models through the wrapped loader, with shared headers.
    private static final class StringModelLoader extends BaseGlideUrlLoader<String> {
        public StringModelLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
            super(urlLoader);
        }
       //This is a nested class within StringModelLoader. This factory class creates instances of StringModelLoader
        public static final class StringModelLoaderFactory implements ModelLoaderFactory<String, InputStream> {
            @Override
            public final ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new StringModelLoader(
                        multiFactory.build(GlideUrl.class, InputStream.class));
            }

            @Override
            public final void teardown() {
            }
        }

        /**
         * A single instance is shared by all models, since getHeaders ignores its argument.
         */
        public static final Headers requestOptions;
        // Built once and shared by all StringModelLoader instances.
        static {
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            requestOptions = builder.build();
        }

        @Override
        public final boolean handles(String model) {
            return true;
        }

        @Override
        protected final Headers getHeaders(String model, int width, int height, Options options) {
            return requestOptions;
        }

        @Override
        protected final String getUrl(String model, int width, int height, Options options) {
            // The model string is passed through unchanged.
            return model;
        }
    }
}
