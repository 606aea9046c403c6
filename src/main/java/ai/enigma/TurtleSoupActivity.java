/*
 * Runs the riddle game screen. It applies the shared setup, styles the system bars, inflates the
 * layout and, on first creation only, puts the list page into the main container. It then wires
 * the view model's LiveData streams to observers and click handlers. A local showAnswer flag is
 * flipped by the show button and the background picture. A fragment lifecycle callback updates the
 * action bar, titles, state and show button each time a page resumes in the main container.
 */
package ai.enigma;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.impl.RiddleGameInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.R;

import b.OnRiddleBackClick;
import b.OnRiddlePictureClick;
import b.OnRiddleReportClick;
import b.RiddleBackgroundObserver;
import b.RiddleDragObserver;
import b.RiddleDragStateObserver;
import b.RiddleIconsObserver;
import b.RiddleImageStateObserver;
import b.RiddlePageResultListener;
import b.RiddleTitleObserver;

import setup.ActivitySetup;

import ui.DragStartHandler;
import ui.FullScreenFragment;
import ui.ImageHandler;

public class TurtleSoupActivity extends AppCompatActivity {

    /**
     * State passed to vm.setState each time the list page resumes, together with a null second
     * argument.
     */
    public static final int INITIAL_STATE = 0;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any window or layout call in this method.
        ActivitySetup.apply(this);

        Window window = getWindow();

        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());

        // Passing false to both calls turns off the light-bar appearance, so bar icons are not
        // switched to their dark form.
        windowInsetsController.setAppearanceLightNavigationBars(false);
        windowInsetsController.setAppearanceLightStatusBars(false);

        setContentView(R.layout.enigma_activity_turtle_soup);

        // Root view of the layout, used both to find the toolbar and to receive window insets.
        final View total = findViewById(R.id.layout_total);
        Toolbar toolbar = total.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewCompat.setOnApplyWindowInsetsListener(total, new RiddleGameInsetsListener(toolbar));

        // postValue applies the value later on the main thread, so getValue() returns null until
        // that has run.
        final MutableLiveData<Boolean> showAnswer = new MutableLiveData<>();
        showAnswer.postValue(false);

        final EnigmaViewModel vm = EnigmaViewModel.of(this);

        // After recreation the FragmentManager restores the pages itself, so adding the list page
        // again would stack a second copy.
        if (savedInstanceState == null) {
            final String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);

            // if intent text is provided, hand it to the view model
            if (!TextUtils.isEmpty(text)) {
                vm.setText(text);
            }
            final boolean isNew = TextUtils.isEmpty(text);

            // The tag "list" and the container android.R.id.primary are what the resume callback
            // below checks against.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.primary, new EnigmaListFragment(), "list")
                    .commit();
        }

        final View show = findViewById(R.id.iv_show);

        // Flips showAnswer; because the change goes through postValue, observers see it on a later
        // main-thread pass.
        show.setOnClickListener(v -> {
            @SuppressWarnings("ConstantConditions")
            final boolean isShow = showAnswer.getValue();
            showAnswer.postValue(!isShow);
        });

        final ImageView bkg = findViewById(R.id.iv_bkg);

        bkg.setOnClickListener(new OnRiddlePictureClick(showAnswer, 1));

        final View primary = findViewById(android.R.id.primary);

        // Every observer is tied to this activity's lifecycle, so LiveData delivers only while it
        // is started and drops the observer on destroy.
        showAnswer.observe(this, new b.ShowAnswerObserver(vm, primary, toolbar, bkg));

        vm.getBackgroundData().observe(this, new RiddleBackgroundObserver(bkg, 0, this));

        // One ImageHandler is shared by the image data and image state observers, so both act on
        // the same handler instance.
        final ImageHandler imageViewModel = new ImageHandler(this);
        vm.getImageData().observe(this, new b.RiddleImageObserver(this, imageViewModel));

        vm.getImageState().observe(this, new RiddleImageStateObserver(imageViewModel, 0));

        // Likewise one DragStartHandler serves both the drag data and drag state observers.
        final DragStartHandler myDragStart = new DragStartHandler(this);

        vm.getDragData().observe(this, new RiddleDragObserver(myDragStart, 0));

        vm.getDragState().observe(this, new RiddleDragStateObserver(myDragStart, 0));

        // Back, report, title and message views all live inside the toolbar's titleView.
        final View titleLayout = toolbar.findViewById(R.id.titleView);

        final View back = titleLayout.findViewById(R.id.icon_left);

        back.setOnClickListener(new OnRiddleBackClick(0, this, vm));

        final View report = titleLayout.findViewById(R.id.icon_right);

        report.setOnClickListener(new OnRiddleReportClick(vm, 0));

        final TextView title = titleLayout.findViewById(android.R.id.title);

        final TextView message = titleLayout.findViewById(android.R.id.message);

        vm.getTitleData().observe(this, new RiddleTitleObserver(this, titleLayout, title, vm, message));

        vm.getIconData().observe(this, new RiddleIconsObserver(vm, back, report, 0));

        // one listener handles the results of all pages
        final RiddlePageResultListener listener = new RiddlePageResultListener(this, vm, bkg, titleLayout);
        // Registered under five result keys; a fragment result posted with any other key reaches
        // no listener here.
        getSupportFragmentManager().setFragmentResultListener("start", this, listener);

        getSupportFragmentManager().setFragmentResultListener("launcher", this, listener);

        getSupportFragmentManager().setFragmentResultListener("intro", this, listener);

        getSupportFragmentManager().setFragmentResultListener("img_mask", this, listener);

        getSupportFragmentManager().setFragmentResultListener("complete", this, listener);

        // adjust the action bar, title and show button to the page placed in the main container
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                // Pages whose getId() is not the main container id are ignored.
                if (fragment.getId() != android.R.id.primary) return;

                // Full-screen pages only hide the action bar. None of the title or
                // show-button handling below runs for them.
                if (fragment instanceof FullScreenFragment) {
                    // The support action bar is the toolbar installed by setSupportActionBar
                    // above.
                    getSupportActionBar().hide();
                } else {
                    // Shows the bar again only when a previous full-screen page hid it.
                    if (!getSupportActionBar().isShowing()) getSupportActionBar().show();

                    // The page checks are separate if statements, not an else-if chain, so each
                    // one runs on its own.
                    if (fragment instanceof EnigmaPlayFragment) {
                        vm.setTitles(new String[]{""});
                        show.setVisibility(View.VISIBLE);
                    }

                    // Returning to the list resets the view model: game title, empty subtitle, a
                    // pair of nulls and INITIAL_STATE.
                    if (fragment instanceof EnigmaListFragment) {
                        vm.setTitles(new String[]{getString(R.string.game_enigma)});

                        vm.setSubtitle("");

                        vm.setPair(new Pair<>(null, null));
                        vm.setState(INITIAL_STATE, null);

                        show.setVisibility(View.GONE);
                        // The null check covers the window before the first postValue(false) has
                        // been applied.
                        if (showAnswer.getValue() != null && showAnswer.getValue()) {
                            showAnswer.postValue(false);
                        }

                    }

                    // The result page shows the button but leaves the titles unchanged.
                    if (fragment instanceof EnigmaResultFragment) {
                        show.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, false);
    }
}
