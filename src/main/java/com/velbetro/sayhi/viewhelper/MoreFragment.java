/*
 * Builds the "more" page: four tappable headers, each above a box of three icon-and-label slots,
 * for common items, games, emoji and themes. onCreateView walks the layout by child position,
 * gives every header, box and icon a fixed numeric id and makes this fragment their click handler.
 * onViewStateRestored reports page 2 to the controller, starts the emoji, theme and sample item
 * loads with one shared callback, and fills the slots. The fill methods and onClick find views and
 * items again through those ids and list positions, so the ids, layout positions and list order
 * must stay in step.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.plugin.MoreDataLoader;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import app.ui.widget.ObjectCallback;
import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.ExploreActivity;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.PagerState;
import com.velbetro.sayhi.R;

import common.utils.Navigator;
import app.util.Logger;
import common.utils.AppUtils;

import java.util.List;

public class MoreFragment extends Fragment implements View.OnClickListener{

    /**
     * The type is stored under "chrl.dt" and reported to the controller as the page type by
     * onViewStateRestored.
     */
    public static MoreFragment newInstance(final int dataType) {
        final MoreFragment fragment = new MoreFragment();
        final Bundle args = new Bundle();
        args.putInt("chrl.dt", dataType);
        fragment.setArguments(args);
        return fragment;
    }

    private PagerState chatCore;
    private MoreDataLoader manager;
    /**
     * Each array keeps the three icon views of one box in slot order; only onCreateView writes
     * them.
     */
    private final View[] commonItems = new View[3];
    private final View[] gameItems = new View[3];
    private final View[] emojiItems = new View[3];
    private final View[] themeItems = new View[3];

    /** No list of games is loaded in this version: the games box stays as laid out. */
    private static final List<PluginItem> GAMES = java.util.Collections.emptyList();

    public MoreFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root wraps one group whose children alternate header and box: 0 common
        // header, 1 common box, 2 games header, 3 games box, 4 emoji header, 5 emoji box, 6 themes
        // header, 7 themes box.
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_more_sections, container, false);
        ViewGroup root = (ViewGroup) view.getChildAt(0);
        // The accent color goes to the header titles and the gray to the arrow text beside them.
        int accent = ThemeUtils.getMainTabBgColor();
        int gray = ThemeUtils.getMainTabTextColor();
        
        ViewGroup btnCommon =(ViewGroup)root.getChildAt(0);
        // Header ids are a category digit followed by 110 (1110, 2110, 3110, 5110); onClick maps
        // them to explore categories 0, 1, 2 and 3.
        btnCommon.setId(1110);
        btnCommon.setOnClickListener(this);
        TextView tvTitle = (TextView)btnCommon.getChildAt(0);
        tvTitle.setText(R.string.plugin_tab_common);
        tvTitle.setTextColor(accent);
        TextView tvArrow = (TextView)btnCommon.getChildAt(1); 
        tvArrow.setTextColor(gray);
        // The header gets the themed background; the box gets it on its label row below.
        ThemeUtils.applyBackgroundColor(btnCommon);
        
        ViewGroup btnGames =(ViewGroup)root.getChildAt(2);
        btnGames.setId(2110);
        btnGames.setOnClickListener(this);
         tvTitle = (TextView)btnGames.getChildAt(0);
        tvTitle.setText(R.string.plugin_tab_games);
        tvTitle.setTextColor(accent);
         tvArrow = (TextView)btnGames.getChildAt(1); 
        tvArrow.setTextColor(gray);
        ThemeUtils.applyBackgroundColor(btnGames);
        
        ViewGroup btnEmoji =(ViewGroup)root.getChildAt(4);
        btnEmoji.setId(3110);
        btnEmoji.setOnClickListener(this);
         tvTitle = (TextView)btnEmoji.getChildAt(0);
        tvTitle.setText(R.string.plugin_tab_emoji);
        tvTitle.setTextColor(accent);
        tvArrow = (TextView)btnEmoji.getChildAt(1); 
        tvArrow.setTextColor(gray);
        ThemeUtils.applyBackgroundColor(btnEmoji);
        
        ViewGroup btnThemes =(ViewGroup)root.getChildAt(6);
        btnThemes.setId(5110);
        btnThemes.setOnClickListener(this);
        tvTitle = (TextView)btnThemes.getChildAt(0);
        tvTitle.setText(R.string.plugin_tab_themes);
        tvTitle.setTextColor(accent);
        tvArrow = (TextView)btnThemes.getChildAt(1); 
        tvArrow.setTextColor(gray);
        ThemeUtils.applyBackgroundColor(btnThemes);
        
        // each box holds a row of icons (child 0) and a row of labels (child 1)
        ViewGroup boxCommon=(ViewGroup)root.getChildAt(1);
        // Box ids 4110 to 4113 let populateCommon and populateCategory find the boxes through the
        // activity, so this view must be attached to the activity before those run.
        boxCommon.setId(4110);
        ViewGroup icons=(ViewGroup)boxCommon.getChildAt(0);
        ViewGroup labels=(ViewGroup)boxCommon.getChildAt(1);
        ThemeUtils.applyBackgroundColor(labels);
        
        View item = icons.getChildAt(0);
        commonItems[0]=item;
        // Icon ids are the header id plus 1, 2 or 3 for slots 0, 1 and 2; for example 1112 is
        // common slot 1, which onClick turns into getBuddies().get(1).
        item.setId(1111);
        item.setOnClickListener(this);
        // Labels are only styled here; their text is set by the fill methods.
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(0));
        
        item = icons.getChildAt(1);
        commonItems[1]=item;
        item.setId(1112);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(1));
        
        item = icons.getChildAt(2);
        commonItems[2]=item;
        item.setId(1113);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(2));
        
        ViewGroup boxGames =(ViewGroup) root.getChildAt(3);
        // The games box uses id 4111, which populateCategory looks up for category 1.
        boxGames.setId(4111);
        icons =(ViewGroup)boxGames.getChildAt(0);
        labels =(ViewGroup) boxGames.getChildAt(1);
        
        ThemeUtils.applyBackgroundColor(labels);
        
        item = icons.getChildAt(0);
        gameItems[0]=item;
        // Game slot ids 2111 to 2113 select GAMES entries 0 to 2 in onClick.
        item.setId(2111);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(0));
        
        item = icons.getChildAt(1);
        gameItems[1]=item;
        item.setId(2112);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(1));
        
        item = icons.getChildAt(2);
        gameItems[2]=item;
        item.setId(2113);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(2));
        
        ViewGroup boxEmoji=(ViewGroup)root.getChildAt(5);
        boxEmoji.setId(4112);
        icons=(ViewGroup)boxEmoji.getChildAt(0);
        labels=(ViewGroup)boxEmoji.getChildAt(1);
        ThemeUtils.applyBackgroundColor(labels);
        
        item = icons.getChildAt(0);
        emojiItems[0]=item;
        // Emoji slot ids 3111 to 3113 select entries 0 to 2 of the emoji list in onClick.
        item.setId(3111);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(0));
        
        item = icons.getChildAt(1);
        emojiItems[1]=item;
        item.setId(3112);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(1));
        
        item = icons.getChildAt(2);
        emojiItems[2]=item;
        item.setId(3113);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(2));
        
        ViewGroup boxThemes = (ViewGroup)root.getChildAt(7);
        boxThemes.setId(4113);
        icons =(ViewGroup)boxThemes.getChildAt(0);
        labels = (ViewGroup) boxThemes.getChildAt(1);
        
        ThemeUtils.applyBackgroundColor(labels);
        
        item = icons.getChildAt(0);
        themeItems[0]=item;
        // Theme slot ids 5111 to 5113 select entries 0 to 2 of the theme list in onClick.
        item.setId(5111);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(0));
        
        item = icons.getChildAt(1);
        themeItems[1]=item;
        item.setId(5112);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(1));
        
        item = icons.getChildAt(2);
        themeItems[2]=item;
        item.setId(5113);
        item.setOnClickListener(this);
        ThemeUtils.applyTextStyle((TextView)labels.getChildAt(2));
        
        return view;
    }
    
    /**
     * Fills the common box from the plugin manager's buddies and then the other three boxes; it
     * needs an attached activity, since it reads it and looks up box 4110 through it.
     */
    public final void populateCommon() {
        final Activity activity = getActivity();
        final List<PluginItem> list = getPluginManager(activity).getBuddies();
        final ViewGroup box = (ViewGroup) activity.findViewById(4110);
        final ViewGroup text = (ViewGroup) box.getChildAt(1);
        final ViewGroup icon = (ViewGroup) box.getChildAt(0);
        int w = AppUtils.getScreenWidth(activity);
        PluginItem pi;
        // A null or empty list leaves the slots as laid out; otherwise at most the first three
        // items are shown, so a list of two fills slots 0 and 1 and leaves slot 2 untouched.
        if (list != null && list.size() > 0) {
            int size = Math.min(3, list.size());
            for(int i=0;i <size;i++) {
                pi = list.get(i);
                ImageView iv = (ImageView)icon.getChildAt(i);
                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                // Icon height is two ninths of the screen width with integer division; for a width
                // of 1080 that is 2160 / 9 = 240.
                lp.height=w*2/9;
                iv.setLayoutParams(lp);
                pi.loadIcon(activity, iv);
                ((TextView)text.getChildAt(i)).setText(pi.getTitle());
            }
        }
        // The codes 1, 8 and 16 select games, emoji and themes in populateCategory.
        populateCategory(activity,1L);
        populateCategory(activity,8L);
        populateCategory(activity,16L);
    }

    /**
     * Shared by the three non-common boxes: chooses the list and the box id from the category,
     * then fills up to three slots with the same sizing and null or empty rule as populateCommon.
     */
    static void populateCategory(final Activity activity, final long category) {
        final List<PluginItem> list;
        final ViewGroup box;
        int w = AppUtils.getScreenWidth(activity);
        // 1: games, 8: emoji, anything else: themes
        if(category == 1L) {
            list = GAMES;
            box = (ViewGroup) activity.findViewById(4111);
            
        } else if (category == 8L) {
            list= MoreDataLoader.getEmojiList();
            box = (ViewGroup) activity.findViewById(4112);
            
        } else {
            // Any category other than 1 or 8, 16 included, fills the themes box.
            list = MoreDataLoader.getThemeList();
            box = (ViewGroup) activity.findViewById(4113);
        }
        final ViewGroup text = (ViewGroup) box.getChildAt(1);
        final ViewGroup icon = (ViewGroup) box.getChildAt(0);
        
        PluginItem pi;
        if (list != null && list.size() > 0) {
            int size = Math.min(3, list.size());
            for(int i=0;i <size;i++) {
                pi = list.get(i);
                ImageView iv = (ImageView)icon.getChildAt(i);
                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                lp.height=w*2/9;
                iv.setLayoutParams(lp);
                pi.loadIcon(activity, iv);
                ((TextView)text.getChildAt(i)).setText(pi.getTitle());
            }
        }
    }

    /**
     * Creates the loader on first use and keeps it, so populateCommon and onClick read buddies
     * from the same instance.
     */
    private MoreDataLoader getPluginManager(final Activity activity) {
        if (manager == null) {
            manager= new MoreDataLoader(activity);
        }
        return manager;
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);
        // The controller is fetched once per fragment instance.
        if (chatCore == null) {
            chatCore = ((ChatrouletteNew)getActivity()).getMainController();
        }
        
        int type = this.getArguments() != null ? this.getArguments().getInt("chrl.dt") : 0;
        // page 2 is the "more" page
        chatCore.updateState(2, type, true);
        final FragmentActivity activity = getActivity();
        
        // The three loads share one callback; populateCommon runs after all three are started and
        // reads the lists as they stand at that point.
        MoreDataLoader.loadEmojis(activity, null, listener, false, false);
        MoreDataLoader.loadThemes((AppCompatActivity) activity, null, listener, false);
        IMWrap.getInstance().getSampleItems(activity, listener);
       
        populateCommon();
    }
    
    /**
     * Initialized at construction, so it exists before onViewStateRestored first passes it; the
     * callback is given this fragment.
     */
    private final ObjectCallback listener = new MorePluginCallback(this);

    @Override
    public void onClick(final View view) {
        // Any exception from a lookup or an open, for example an index past the end of a list with
        // fewer than three items, is logged under "MoreFrag", and the tap does nothing more.
        try {
            switch(view.getId()) {
            // Header ids open the explore screen with categories 0 to 3 in header order; icon ids
            // open the item at the slot index of the list their box is filled from.
            case 1110:
                openExplore(0);
                break;
            case 1111:
                PluginItem pi = getPluginManager(getActivity()).getBuddies().get(0);
                pi.open(getActivity());
                break;
            case 1112:
                pi=getPluginManager(getActivity()).getBuddies().get(1);
                pi.open(getActivity());
                break;
            case 1113:
                pi=getPluginManager(getActivity()).getBuddies().get(2);
                pi.open(getActivity());
                break;
            
            case 2110:
                openExplore(1);
                break;
            case 2111:
                pi=GAMES.get(0);
                pi.open(getActivity());
                break;
            case 2112:
                pi=GAMES.get(1);
                pi.open(getActivity());
                break;
            case 2113:
                pi=GAMES.get(2);
                pi.open(getActivity());
                break;
            
            case 3110:
                openExplore(2);
                break;
            case 3111:
                pi=MoreDataLoader.getEmojiList().get(0);
                pi.open(getActivity());
                break;
            case 3112:
                pi=MoreDataLoader.getEmojiList().get(1);
                pi.open(getActivity());
                break;
            case 3113:
                pi=MoreDataLoader.getEmojiList().get(2);
                pi.open(getActivity());
                break;
            
            case 5110:
                openExplore(3);
                break;
            case 5111:
                pi=MoreDataLoader.getThemeList().get(0);
                pi.open(getActivity());
                break;
            case 5112:
                pi=MoreDataLoader.getThemeList().get(1);
                pi.open(getActivity());
                break;
            case 5113:
                pi=MoreDataLoader.getThemeList().get(2);
                pi.open(getActivity());
                break;
            }
        } catch(Exception e) {
            Logger.error( "MoreFrag",  e);
        }
    }

    public static void doNothing() {
    }

    /**
     * Starts the explore screen through the activity with request code 1514, so the result goes to
     * the activity and not to this fragment; the category travels under the same "chrl.dt" key the
     * fragment arguments use.
     */
    private void openExplore(final int category) {
        final Activity activity = getActivity();
        final Intent intent = new Intent(activity, ExploreActivity.class);
        intent.putExtra("chrl.dt", category);
        activity.startActivityForResult(intent, 1514);
        Navigator.applySlideTransition(activity);
    }
}
