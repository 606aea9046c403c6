package com.velbetro.sayhi.chatroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AppConfig;

import java.util.Collections;
import java.util.List;

import callback.ResultCallback;

/**
 * A grid of shows, by the list under "chrl.dt": 99 my uploads, 100 the shows I bought, 101 those I
 * like, 6 the shows of the user "chrl.dt2". ShowWrap holds the lists; a tap opens the show.
 */
public class ShowListFragment extends Fragment implements ResultCallback {

    private int list;
    private String userId;
    private RecyclerView recycler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = requireArguments().getInt("chrl.dt");
        userId = requireArguments().getString("chrl.dt2");
        recycler = new RecyclerView(inflater.getContext());
        recycler.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        recycler.setAdapter(new ThumbAdapter());
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // the end reached: ask for the next page (ShowWrap ignores it while one is loading)
                if (dy > 0 && !view.canScrollVertically(1)) load(keys().size());
            }
        });
        load(0);
        return recycler;
    }

    /** Asks ShowWrap for the list from index askingCount; it answers at once when it holds that many. */
    void load(int askingCount) {
        final FragmentActivity activity = requireActivity();
        final ShowWrap wrap = ShowWrap.getInstance(activity);
        switch (list) {
            case 100:
                wrap.setListener(this);
                wrap.showBoughtListRetrieve(activity, this, askingCount == 0);
                break;
            case 101:
                wrap.showLikesListRetrieve(activity, this);
                break;
            default:
                wrap.showListRetrieve(activity, list == 6 ? userId : null, askingCount, this);
        }
    }

    /** The thumb keys of this page's list as ShowWrap holds them now. */
    List<String> keys() {
        final ShowWrap wrap = ShowWrap.getInstance(requireContext());
        final List<String> keys;
        switch (list) {
            case 100: keys = wrap.mShowBoughtThumbKeyList; break;
            case 101: keys = wrap.mShowLikeThumbKeyList; break;
            case 6: keys = wrap.mOthersShowList.get(userId); break;
            default: keys = wrap.mMyUploadList;
        }
        return keys == null ? Collections.<String>emptyList() : keys;
    }

    /** ShowWrap's answer, on any thread: a loaded page (0) refreshes the grid. */
    @Override
    public void onUpdate(int code, Object data) {
        final FragmentActivity activity = getActivity();
        if (code == 0 && activity != null) {
            activity.runOnUiThread(() -> {
                if (recycler != null) recycler.getAdapter().notifyDataSetChanged();
            });
        }
    }

    final class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getResources().getDisplayMetrics().widthPixels / 3));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final String key = keys().get(position);
            model.ShowItem.loadThumbnail(getContext(), (ImageView) holder.itemView, key, AppConfig.thumbPrefix, 5);
            holder.itemView.setOnClickListener(v -> ShowWrap.startShowVideoActivity(requireActivity(), key));
        }

        @Override
        public int getItemCount() {
            return keys().size();
        }
    }
}
