/*
 * Shows a four-column grid of room background templates, where the first cell means "no
 * background", and applies the user's choice to the current room. Tapping a template cell opens
 * BkgPreviewActivity through the launcher. When the preview returns RESULT_OK with a code
 * different from the current one, that code is sent through BackgroundAction with a
 * BackgroundChangeCallback. Tapping the first cell sends an empty code with a
 * BackgroundResetCallback when a template is set, and otherwise just closes the screen. The
 * activity and its adapter share two things: selectedTemplate, which drives the highlight, and the
 * static templateCodes array, whose indexes are the adapter positions.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.SwipeActionBarActivity;

import action.BackgroundAction;

import adapter.BuddyViewHolder;

import common.utils.AppUtils;
import common.utils.NavigationUtils;

import i5.DeviceInfo;

import io.agora.chatroom.R;

import room.BackgroundChangeCallback;
import room.RoomState;

public class BkgTemplateActivity extends SwipeActionBarActivity implements View.OnClickListener {

    /**
     * Kept so onClick can turn a tapped cell view back into its adapter position.
     */
    private RecyclerView recyclerView;

    /**
     * Code of the background currently applied, read from the launching intent. Both null and ""
     * mean no template is set; the adapter compares against it to highlight a cell, and the result
     * handler compares against it to skip reapplying.
     */
    private String selectedTemplate = "";

    /**
     * Opens the preview screen and delivers its result to the callback registered in onCreate.
     */
    private ActivityResultLauncher<Intent> launcher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkg_template);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.ch_static_theme);
        AppUtils.setLightStatusBar(this, true);
        findViewById(R.id.layout_total).setBackgroundColor(getResources().getColor(R.color.ch_background));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra can be absent, which leaves null here; TextUtils.isEmpty in onClick treats
        // that the same as "".
        selectedTemplate = getIntent().getStringExtra("chrl.dt");
        final RecyclerView rv = this.recyclerView = findViewById(R.id.list);
        // Four columns, matching the adapter's cellHeight of screen width / 4, so template cells
        // come out roughly square.
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter sets this activity as the click listener of every cell, so all taps arrive
        // in onClick.
        rv.setAdapter(new TemplateGridAdapter(this));
        final ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // Registered during onCreate because the activity result API only accepts registration
        // before the activity reaches STARTED.
        this.launcher = registerForActivityResult(contract, (result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Connection is checked before network; either failure shows a message and leaves
                // this screen open without applying anything.
                if (!RoomState.isConnected()) {
                    AppUtils.showMessage(com.velbetro.sayhi.R.string.error_not_connected, this);
                    return;
                }
                if (!AppUtils.isNetworkAvailable(this)) {
                    AppUtils.showMessage(com.velbetro.sayhi.R.string.error_network_not_available, this);
                    return;
                }
                String code = result.getData().getStringExtra("chrl.dt");

                // The previewed code is already the active background, so there is nothing to send
                // and the screen just closes.
                if (code.equals(selectedTemplate)) {
                    finish();
                    return;
                }
                final String userId = RoomState.currentId;
                // The activity does not finish here itself; the new code is handed to
                // BackgroundChangeCallback along with this activity.
                BackgroundAction.apply(this, new BackgroundChangeCallback(this, code), userId, code);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION is returned for a view that is not currently bound to an adapter item, so
        // such a tap is ignored.
        int posi = recyclerView.getChildAdapterPosition(v);
        if (posi == RecyclerView.NO_POSITION) {
            return;
        }
        // Position 0 is the "no background" cell, whose code in templateCodes is "".
        if (posi == 0) {
            // A reset is sent only when some template is currently set; with nothing to clear, the
            // tap just closes the screen.
            if (!TextUtils.isEmpty(selectedTemplate)) {
                if (!RoomState.isConnected()) {
                    AppUtils.showMessage(com.velbetro.sayhi.R.string.error_not_connected, this);
                    return;
                }
                if (!AppUtils.isNetworkAvailable(this)) {
                    AppUtils.showMessage(com.velbetro.sayhi.R.string.error_network_not_available, this);
                    return;
                }
                final String userId = RoomState.currentId;
                // An empty code as the background value clears it, and BackgroundResetCallback
                // takes over the outcome instead of BackgroundChangeCallback.
                BackgroundAction.apply(this, new BackgroundResetCallback(this, 1), userId, "");
                return;
            }
            finish();
            return;
        }

        final Intent intent = new Intent(this, BkgPreviewActivity.class);
        // The adapter position indexes templateCodes directly, because item count is the array
        // length and ids equal positions; for example, position 2 previews the third entry.
        intent.putExtra("chrl.dt", templateCodes[posi]);
        launcher.launch(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, goes back through NavigationUtils instead
        // of the default handling.
        if (item.getItemId() == android.R.id.home) {
            NavigationUtils.navigateBack(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid adapter over templateCodes with two view types: the "no background" cell at position 0
     * and image cells everywhere else.
     */
    static final class TemplateGridAdapter extends RecyclerView.Adapter {

        private final BkgTemplateActivity context;

        /**
         * Height in pixels of one template cell, a quarter of the screen width; for a
         * 1080-pixel-wide screen this gives 270.
         */
        private final int cellHeight;

        public TemplateGridAdapter(BkgTemplateActivity context) {
            this.context = context;
            this.cellHeight = AppUtils.getScreenWidth(context) / 4;
            // Using the position as a stable id holds because templateCodes is a fixed array that
            // never reorders.
            setHasStableIds(true);
        }

        @Override
        public final int getItemCount() {
            return templateCodes.length;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            // Type 0 is only ever the first cell; onCreateViewHolder builds a different view for
            // it.
            if (position == 0) return 0;
            return 1;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final int h = cellHeight;
            final BkgTemplateActivity context = this.context;
            final BuddyViewHolder holder;

            // The first cell shows a centered disable icon on the selection drawable and is half
            // as tall as image cells.
            if (viewType == 0) {
                final ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setBackgroundResource(R.drawable.ch_bkg_lv_selected);
                iv.setImageResource(R.drawable.ic_disable);
                // h >> 1 halves the cell height, so 270 becomes 135.
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h >> 1)));
                // View.setForeground exists only from API 23, so older devices show no foreground
                // overlay on the cells.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    iv.setForeground(DeviceInfo.getDrawable(R.drawable.ch_bkg_lv_selected, context));
                }
                holder = new BuddyViewHolder(iv);
                iv.setOnClickListener(context);
                return holder;
            }
            final ImageView iv = new ImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                iv.setForeground(DeviceInfo.getDrawable(R.drawable.ch_bkg_lv_selected, context));
            }
            holder = new BuddyViewHolder(iv);
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BuddyViewHolder v = (BuddyViewHolder) holder;

            // The selected cell gets a semi-opaque dark grey background. Position 0 matches only
            // when selectedTemplate is "", because null never equals a code. Any other cell has
            // its background cleared, which also removes the drawable the first cell was created
            // with.
            if (templateCodes[position].equals(context.selectedTemplate)) {
                v.itemView.setBackgroundColor(0xCF404040);
            } else {
                v.itemView.setBackgroundResource(0);
            }
            // The first cell has no image to load, so binding stops after the highlight.
            if (position == 0) {
                return;
            }
            // The image address is built from the template code with a fixed size path and a .jpeg
            // suffix.
            StringBuilder photoUrl = new StringBuilder("https://d3uj88psvvojua.cloudfront.net/0room_bkg/480_480/").append(templateCodes[position]).append(".jpeg");

            // The address goes through AppConfig.server before Glide loads it with the shared
            // image options and a cross-fade. TemplateImageTarget receives the position and holder
            // so it can deliver the image to this cell.
            Glide.with(context).load(AppConfig.server(photoUrl.toString())).apply(DeviceInfo.getImageOptions(context)).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(new TemplateImageTarget(position, v));
        }
    }

    /**
     * One entry per grid cell, in display order. Entry 0 is "" for the "no background" cell, and
     * each other entry is both the image name used by the adapter and the value sent to
     * BackgroundAction.
     */
    public static final String[] templateCodes = {
            "",
            "1jz3",
            "20pr",
            "0kn2",
            "1yqb",
            "0ku4",
            "04e9",
            "1bl7",
            "1107",
            "19v0",
            "00jx",
            "00lj",
            "0e5g",
            "0d7k",
            "00tb",
            "02bo",
            "038z",
            "03h6",
            "04ft",
            "0mve",
            "04kt",
            "04zl",
            "056q",
            "058b",
            "05d1",
            "05fx",
            "0apb",
            "0606",
            "06dg",
            "07dg",
            "07zm",
            "080d",
            "0875",
            "08b2",
            "08b3",
            "08eb",
            "08he",
            "08jc",
            "08yr",
            "08yx",
            "0940",
            "09ax",
            "09h3",
            "0a3r",
            "0a4b",
            "0aip",
            "0ap7",
            "0ave",
            "0b20",
            "0b8y",
            "0bwc",
            "0c1t",
            "0c25",
            "0clj",
            "0csz",
            "0ctq",
            "0cwa",
            "0cx5",
            "0dc9",
            "0dcv",
            "0e1j",
            "0e2k",
            "0e6y",
            "0eq4",
            "0eu1",
            "0f1n",
            "0f2b",
            "0fcp",
            "0fg0",
            "0fk4",
            "0flg",
            "0frv",
            "0g6p",
            "0g6q",
            "0g88",
            "0g8w",
            "0gxz",
            "0h0t",
            "0h9h",
            "0hdq",
            "0i69",
            "0irz",
            "0itj",
            "0j25",
            "0j94",
            "0jbm",
            "0jil",
            "0jmb",
            "0jsg",
            "0jxt",
            "0kaa",
            "0kbi",
            "0ke2",
            "0kjg",
            "0kpo",
            "0kpz",
            "0kwf",
            "0l38",
            "0l94",
            "0lz5",
            "0m1q",
            "0m1x",
            "0mbt",
            "0mhh",
            "0naj",
            "0nc9",
            "0nl5",
            "0nnp",
            "0ns1",
            "0nvv",
            "0o68",
            "0ohc",
            "0ohn",
            "0oli",
            "0olq",
            "0p6e",
            "0pay",
            "0pcn",
            "0pfx",
            "0pg1",
            "0pgm",
            "0pgo",
            "0piv",
            "0qee",
            "0qf9",
            "0qhz",
            "0qiq",
            "0qjl",
            "0qme",
            "0qym",
            "0r1r",
            "0rex",
            "0rlm",
            "0ro5",
            "0rr6",
            "0s1e",
            "0se1",
            "0smo",
            "0snk",
            "0spc",
            "0tkf",
            "0u1g",
            "0uln",
            "0und",
            "0v75",
            "0vid",
            "0vji",
            "0vtn",
            "0vwt",
            "0w87",
            "0w8z",
            "0w9u",
            "0wbz",
            "0wis",
            "0wsc",
            "0xjf",
            "0xuz",
            "0y3g",
            "0yc5",
            "0yf8",
            "0yha",
            "0yli",
            "0ymu",
            "0z9u",
            "0zdk",
            "0zdo",
            "0zjn",
            "0zr3",
            "0zw0",
            "0zwn",
            "10a2",
            "10fl",
            "10xu",
            "110r",
            "112g",
            "11vc",
            "11vu",
            "12lx",
            "135j",
            "14i9",
            "14mu",
            "14oe",
            "14sy",
            "14vb",
            "154l",
            "15lt",
            "15rs",
            "160v",
            "1633",
            "165v",
            "16e7",
            "16eg",
            "16ge",
            "1708",
            "1732",
            "17dy",
            "17h4",
            "17id",
            "17k3",
            "17ke",
            "17nc",
            "18a3",
            "18aw",
            "18rl",
            "18v4",
            "191u",
            "19d7",
            "19ix",
            "1a4q",
            "1a5k",
            "1anw",
            "1aqa",
            "1aqj",
            "1awp",
            "1b1c",
            "1b8p",
            "1bbc",
            "1bcy",
            "1bfr",
            "1bp0",
            "1btt",
            "1c5d",
            "1c6c",
            "1c79",
            "1ccw",
            "1cdv",
            "1cjc",
            "1cmk",
            "1cvd",
            "1d2q",
            "1d8x",
            "1dmy",
            "1dvp",
            "1dzl",
            "1e21",
            "1ead",
            "1eca",
            "1efb",
            "1eoh",
            "1f6g",
            "1f9d",
            "1fa8",
            "1fg7",
            "1g8q",
            "1gl5",
            "1gnc",
            "1gp2",
            "1guu",
            "1guv",
            "1gwc",
            "1hl9",
            "1hpt",
            "1hvz",
            "1i8q",
            "1iaf",
            "1icc",
            "1ime",
            "1ipa",
            "1iz7",
            "1jaq",
            "1jb7",
            "1juz",
            "1jz1",
            "1kjn",
            "1l2l",
            "1lr1",
            "1lsl",
            "1luh",
            "1lwr",
            "1lyx",
            "1lzh",
            "1m4d",
            "1mij",
            "1mmf",
            "1mnh",
            "1mpc",
            "1mt9",
            "1mtd",
            "1n3r",
            "1n4d",
            "1n7x",
            "1n9t",
            "1ngd",
            "1nnc",
            "1o0y",
            "1o2f",
            "1o6x",
            "1o90",
            "1o9p",
            "1obo",
            "1osc",
            "1oyb",
            "1p34",
            "1p46",
            "1p4i",
            "1p6f",
            "1p7p",
            "1pze",
            "1q7n",
            "1qg2",
            "1qhe",
            "1ql7",
            "1qnp",
            "1qoo",
            "1r81",
            "1ryb",
            "1s8f",
            "1sm1",
            "1srp",
            "1ss8",
            "1t7h",
            "1tgr",
            "1tqt",
            "1tsg",
            "1txj",
            "1tyi",
            "1u6h",
            "1uk6",
            "1v0b",
            "1v29",
            "1v2d",
            "1v5f",
            "1vui",
            "1wav",
            "1wrz",
            "1wzc",
            "1x0y",
            "1x4c",
            "1x7l",
            "1xlm",
            "1xoc",
            "1xu5",
            "1xug",
            "1y5r",
            "1y5t",
            "1y6t",
            "1yad",
            "1yda",
            "1yjq",
            "1yk6",
            "1ynd",
            "1ynz",
            "1yp6",
            "1z19",
            "1z8f",
            "1zf0",
            "1zp6",
            "1zq9",
            "1zzo",
            "20cc",
            "211l",
            "2178"
    };
}
