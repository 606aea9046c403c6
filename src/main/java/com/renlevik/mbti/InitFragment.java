/*
 * Shows the quiz start screen: a progress view and a start button over an endlessly scrolling
 * four-column grid of images loaded from the mbti folder under AppConfig.siteUrl. onViewCreated
 * reads the optional "r" argument and hides the start button when it is present. It hands the
 * progress view and that argument to a quiz.ItemsObserver, which watches the activity-scoped
 * QuizViewModel items. The grid pairs ImageGridAdapter, which reports Integer.MAX_VALUE items and
 * maps each position onto 32 URLs and 32 colors, with ScrollGridLayoutManager, which starts a
 * GridSmoothScroller toward the requested position.
 */
package com.renlevik.mbti;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.AppConfig;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.velbetro.sayhi.mbti.R;

import common.utils.DensityUtils;

public class InitFragment extends  Fragment {

    public static final int ZERO_INDEX = 0;

    /**
     * Inflates without attaching (the false argument), because the fragment manager adds the
     * returned view to the container itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.mbti_fragment_init_quiz, viewGroup, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Stays null unless the arguments carry an "r" key; the observer below receives it either
        // way.
        String xmlFileName = null;
        // The progress view is made visible before any data arrives and is then handed to the
        // ItemsObserver below.
        final View vg = view.findViewById(android.R.id.progress);
        vg.setVisibility(View.VISIBLE);
        if(getArguments() != null) {
            if(getArguments().containsKey("r")) {
                xmlFileName = getArguments().getString("r");
                // With an "r" argument the start button is hidden, though it still gets its click
                // listener below.
                view.findViewById(android.R.id.button1).setVisibility(View.GONE);
            }
        }
        // getInstance scopes the model to the activity, so this is the same instance whose type
        // MainActivity set and which LoadStringsTask received.
        MainActivity.QuizViewModel quizViewModel =
                MainActivity.QuizViewModel.getInstance(requireActivity());

        // Observing with the view lifecycle owner stops delivery when this view is destroyed, so a
        // re-created view gets a fresh observer instead of feeding a dead one.
        quizViewModel.items.observe(getViewLifecycleOwner(), new quiz.ItemsObserver(this, vg, xmlFileName));

        view.findViewById(android.R.id.button1).setOnClickListener(
                new quiz.StartClickListener(this, quizViewModel));

        final View viewMask = view.findViewById(R.id.iv_mask);
        viewMask.setBackgroundResource(R.drawable.bkg_alpha_gradient);
        // The mask layer gets a gradient background, and its touch listener is built with
        // ZERO_INDEX.
        viewMask.setOnTouchListener(new quiz.TouchConsumer(ZERO_INDEX));

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_bkg);
        // Four spans, matching iconSize in ImageGridAdapter, which is a quarter of the first
        // screen-size value.
        final ScrollGridLayoutManager layoutManager = new ScrollGridLayoutManager(4);
        recyclerView.setLayoutManager(layoutManager);
        final ImageGridAdapter imageGridAdapter = new ImageGridAdapter(requireActivity());
        recyclerView.setAdapter(imageGridAdapter);
        // Integer.MAX_VALUE is also what getItemCount() reports as the item count, so the target lies at the
        // far end of the list.
        layoutManager.smoothScrollToPosition(recyclerView, null, Integer.MAX_VALUE);
    }

    /**
     * The smoothScrollToPosition override ignores the RecyclerView.State argument and runs a
     * GridSmoothScroller built from the view's context; the int parameter, named state, carries
     * the target adapter position.
     */
    public class ScrollGridLayoutManager extends StaggeredGridLayoutManager {

        public ScrollGridLayoutManager(int spanCount) {
            super(spanCount, VERTICAL);
        }

        @Override
        public final void smoothScrollToPosition(RecyclerView view, RecyclerView.State s, int state) {
            GridSmoothScroller smoothScroller = new GridSmoothScroller(view.getContext());
            smoothScroller.setTargetPosition(state);
            startSmoothScroll(smoothScroller);

        }
    }



    /**
     * Adapter for an effectively endless grid. Every position p other than 0 and 2 shows
     * imageUrls[p % 32] over ITEM_COLORS[p % 32], so the content repeats every 32 positions.
     */
    final class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Background colors as ARGB ints, 32 entries, one per imageUrls index. Each shows behind
         * its image, including the padding area.
         */
        private final int[] ITEM_COLORS = {
                -10964768,
                -14122872,
                -14651152,
                -993216,
                -15712096,
                -1009576,
                -1032144,
                -3667912,
                -13575984,
                -2613232,
                -1554384,
                -11491096,
                -13086504,
                -997352,
                -13098872,
                -5230384,
                -1531872,
                -1525720,
                -14096176,
                -2086792,
                -14143352,
                -1015776,
                -11478808,
                -3143672,
                -1019832,
                -9904040,
                -999344,
                -9424728,
                -1,
                -2078664,
                -1013720,
                -14106392,
        };

        private final int iconSize;
        private Activity activity;
        private final String[] imageUrls;

        ImageGridAdapter(FragmentActivity activity) {
            this.activity = activity;
            // Example: a first screen-size value of 1080 gives iconSize 270, so square cells are
            // 270 by 270 and the two short cells are 270 by 135.
            iconSize = DensityUtils.getScreenSize(activity)[0] / 4;
            imageUrls = new String[32];
            final String folder = AppConfig.siteUrl + "mbti/";
            final String[] all = new String[] {
                    "architect",
                    "logician",
                    "commander",
                    "debater",
                    "advocate",
                    "mediator",
                    "protagonist",
                    "campaigner",
                    "logistician",
                    "defender",
                    "executive",
                    "consul",
                    "virtuoso",
                    "adventurer",
                    "entrepreneur",
                    "entertainer"
            };

            // two images (man, woman) per personality type
            for (int i = 0; i < 32; i++) {
                // Even i takes "-man.png" and odd i takes "-woman.png"; i = 5 gives all[2], so
                // that URL ends in "commander-woman.png". Because i stays below 32, i / 2 runs
                // 0..15 and the % 16 leaves it unchanged.
                imageUrls[i] = folder + (all[i / 2 % 16]) + ((i & 1) == 0 ?  "-man.png" : "-woman.png");
            }

        }

        @Override
        public final int getItemCount() {
            // Reported as Integer.MAX_VALUE so scrolling never reaches an end in practice; binding
            // folds positions back into the 32 entries.
            return Integer.MAX_VALUE;
        }

        @Override
        public final int getItemViewType(int position) {
            // Type 1 cells are created half as tall. Only positions 0 and 2 get that type, so the
            // grid's columns start at different heights.
            if (position == 0 || position == 2) return 1;
            return 0;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ImageViewHolder ivh = (ImageViewHolder) holder;
            if (position == 0 || position == 2) {

                // Type 1 holders only ever serve positions 0 and 2, so clearing the drawable is
                // enough; no color or image request is set for them.
                ivh.imageView.setImageDrawable(null);
            } else {
                // Example: position 37 gives cp 5, so the cell uses ITEM_COLORS[5] and the
                // commander-woman.png URL.
                final int cp = position % 32;
                ivh.imageView.setBackgroundColor(ITEM_COLORS[cp]);
                ImageView target = ivh.imageView;
                // Glide.with(target) ties the request to the view's lifecycle, and into(target)
                // replaces any earlier request on this recycled view, so a fast scroll does not
                // leave a stale image.
                RequestManager requestManager = Glide.with(target);
                RequestBuilder<Drawable> requestBuilder = requestManager.load(imageUrls[cp]);
                com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions options = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade();
                // The cross-fade factory is built with a duration of 1000 ms, so each loaded image
                // fades in over one second.
                options.crossFade(new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder(1000).build());
                requestBuilder.transition(options).into(target);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
            // Cells are plain ImageViews sized from iconSize, with iconSize / 20 of padding on
            // each side; that is 13 px when iconSize is 270.
            final ImageView imageView = new ImageView(activity);
            ViewGroup.LayoutParams layoutParams;
            if (viewType == 1) {
                layoutParams = new ViewGroup.LayoutParams(iconSize, iconSize / 2);
            } else {
                layoutParams = new ViewGroup.LayoutParams(iconSize, iconSize);
            }
            int padding = iconSize / 20;
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(layoutParams);
            ImageViewHolder ivh = new ImageViewHolder(imageView);
            // The holder's imageView field is set only here, because the constructor leaves it
            // null, so holders must come from this method.
            ivh.imageView = imageView;
            return ivh;
        }

    }

    final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);

        }
    }
}
