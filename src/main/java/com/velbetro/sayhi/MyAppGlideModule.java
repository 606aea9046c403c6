package com.velbetro.sayhi;

import android.content.Context;

import java.io.InputStream;

//Glide configuration for the application: sets default decoding options
//and registers a model loader for String models.
public class MyAppGlideModule extends r4.a_2 {
    // Sets default request options that decode images as RGB_565.
    @Override
    public final void b(Context context, com.bumptech.glide.d_2 builder) {
        // The same PREFER_RGB_565 value is set globally and for both option keys below, so every
        // decode path uses one format.
        bf.e_2.g(b4.b_2.PREFER_RGB_565);
        builder.b((com.bumptech.glide.request.i_2) new com.bumptech.glide.request.i_2().d0(k4.o_2.f, b4.b_2.PREFER_RGB_565)
                .d0(o4.h_2.a, b4.b_2.PREFER_RGB_565));
    }

    @Override
    public final void a(Context context, com.bumptech.glide.c_2 glide, com.bumptech.glide.j registry) {
        // Because StringModelLoader.a returns true for every model, this loader accepts all String
        // models.
        registry.p(String.class,
                new StringModelLoader.StringModelLoaderFactory());

    }
//This is a static nested class within the MyAppGlideModule. 
//The StringModelLoader class loads String models through the wrapped loader, with shared headers.
    private static final class StringModelLoader extends i4.a_2<String> {
        public StringModelLoader(h4.n_2 urlLoader) {
            super(urlLoader);
        }
       //This is a nested class within StringModelLoader. This factory class creates instances of StringModelLoader
        public static final class StringModelLoaderFactory implements h4.o_2<String, InputStream> {
            @Override
            public final h4.n_2<String, InputStream> b(h4.r_2 multiFactory) {
                return new StringModelLoader(
                        multiFactory.c(h4.f_2.class, InputStream.class));
            }
        }

        /**
         * A single instance is shared by all models, since c ignores its argument.
         */
        public static final h4.i_2 requestOptions;
        // Built once and shared by all StringModelLoader instances.
        static {
            h4.i_2.a_2 builder = new h4.i_2.a_2();
            builder.a();
            requestOptions = builder.b();
        }

        @Override
        public final boolean a(String model) {
            return true;
        }

        @Override
        protected final h4.i_2 c(String model) {
            return requestOptions;
        }

        @Override
        protected final String d(String model) {
            // The model string is passed through unchanged.
            return model;
        }
    }
}
