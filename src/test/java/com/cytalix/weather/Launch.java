/*
 * Keeps the app's activities in a static back stack whose last entry is the screen in front.
 * launch resets that stack. Every action ends in settle, which pumps the main looper, builds
 * activities from the intents the app started and tears down finished ones until a pass changes
 * nothing. find and print walk the view tree the same way and skip whatever is hidden or off
 * screen, so taps and printed text reach only what a user could see. The other tests call these
 * helpers directly and rely on the state they leave, so launch must come first in every test.
 */
package com.cytalix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host here (Robolectric): starts Main as the launcher would, starts each activity that the app asks
 * for, lets the app's background work finish and prints the texts of the screen in front. A user's steps come
 * in -Dsteps, split by ";": "type TEXT", "tap TEXT" (a button, list row or dialog button showing TEXT),
 * "swipe" (to the next card) and "recreate" (as on a rotation).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Entries are in start order. The list is static and shared with the other test classes, and
     * only launch clears it.
     */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The toast already printed. Robolectric keeps returning the latest toast, so this is what
     * lets print report each toast once.
     */
    static Toast shownToast;

    @Test
    public void start() {
        launch();
        print();
        // With no steps property the split gives one empty string, which isBlank skips, so only
        // the first screen is printed.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                System.out.println("> " + step.trim());
                act(step.trim());
                print();
            }
        }
    }

    static Activity launch() {
        screens.clear();
        // The app's AsyncTasks run on the thread that executes them; their results still come through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Main.class);
        // setup() takes Main through create, start and resume, as when the launcher opens it.
        screens.add(Robolectric.buildActivity(Main.class, intent).setup());
        return settle();
    }

    /** Runs what the app posted, starts what it asked to start, drops finished screens; gives the one in front. */
    static Activity settle() {
        // Repeats until a pass neither starts nor removes a screen. For example, Main finishing
        // itself and starting AddCity both settle within one call.
        for (boolean busy = true; busy; ) {
            // Frames of the screen in front, as a display draws them, so that scrolls end.
            for (int frame = 0; frame < 40; frame++) {
                // Each frame advances the clock by 16 ms, so one pass runs about 640 ms of posted
                // work across 40 frames.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                View decor = front().getWindow().getDecorView();
                // Before the first layout the decor has zero width. Bitmap.createBitmap rejects a
                // zero size, so drawing waits until then.
                if (decor.getWidth() > 0) {
                    decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            busy = false;
            // Only one started intent is taken per pass. Because busy is set, the loop comes back
            // for any others.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component is an implicit one, such as a web page view. It is
            // printed and not followed.
            if (next != null && next.getComponent() == null) {
                System.out.println("[opens " + next.getData() + "]");
            } else if (next != null) {
                busy = true;
                boolean clear = false;
                for (ActivityController<? extends Activity> screen : screens) {
                    // Once a screen of the started class is met under FLAG_ACTIVITY_CLEAR_TOP,
                    // clear stays true. That screen and every one above it are finished, and a new
                    // instance is added on top.
                    clear |= (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                            && screen.get().getComponentName().equals(next.getComponent());
                    if (clear) {
                        screen.get().finish();
                    }
                }
                try {
                    screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Iterates over a copy, because finished screens are removed inside the loop.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screens.remove(screen);
                    // Runs the finished activity's own teardown callbacks, so anything it closes
                    // on destroy is closed here.
                    screen.pause().stop().destroy();
                    busy = true;
                }
            }
        }
        return front();
    }

    static Activity front() {
        // Throws on an empty stack. Callers assume at least one screen stays.
        return screens.get(screens.size() - 1).get();
    }

    static void act(String step) {
        // The rest of the step is trimmed and typed. "type par" enters "par", and a bare "type"
        // sets an empty string.
        if (step.startsWith("type")) {
            ((EditText) find(front().getWindow().getDecorView(), EditText.class, null)).setText(step.substring(4).trim());
        } else if (step.startsWith("tap ")) {
            // tap settles by itself, hence the early return.
            tap(step.substring(4));
            return;
        } else if (step.equals("swipe")) {
            ViewPager pager = (ViewPager) find(front().getWindow().getDecorView(), ViewPager.class, null);
            // Past the last card, ViewPager clamps the index and stays on the last page.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (step.equals("recreate")) {
            // recreate keeps the same controller, so this stack entry stays but now holds the new
            // activity instance.
            screens.get(screens.size() - 1).recreate();
        }
        // A step that matches none of the forms changes nothing, but it still settles.
        settle();
    }

    static void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A shown dialog covers the screen, so its window is searched instead of the front
        // screen's.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : front().getWindow().getDecorView();
        // If no shown view has this text, view is null and the loop below throws, failing the
        // test.
        View view = find(root, View.class, text);
        // Walks up from the matched view. When an ancestor sits directly in an AdapterView, the
        // tap becomes an item click on that row, because lists react to row clicks rather than
        // clicks on inner views.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                settle();
                return;
            }
        }
        // Outside a list, the matched view itself gets the click, so it needs its own click
        // listener.
        view.performClick();
        settle();
    }

    /** The first shown view of that type whose text or description is text (any, when text is null). */
    static View find(View view, Class<?> type, String text) {
        // A hidden or fully clipped view is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // String.valueOf turns a missing description into "null", so the text "null" would match
        // any view without a description.
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // Searches depth-first in child order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void print() {
        System.out.println("[" + front().getClass().getSimpleName() + "]");
        print(front().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            print(dialog.getWindow().getDecorView());
        }
        // Compares by identity, so a new toast with the same text is still printed.
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A TextView with text prints that text. Other views print their content description in
        // brackets, as for icon-only buttons.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
