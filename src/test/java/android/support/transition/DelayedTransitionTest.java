/*
 * Robolectric tests that pass a Fade to w.a on a FrameLayout root, with a listener that records
 * "start" and "end" in the order it hears them. One test asserts that nothing is heard until the
 * root's observer dispatches a pre-draw, and then both callbacks arrive. The other asserts that a
 * root never laid out, or one removed before the pre-draw, produces no callbacks.
 */
package android.support.transition;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayedTransitionTest {
    private final List<String> heard = new ArrayList<>();
    private FrameLayout root;
    private Fade fade;

    @Before
    public void laidOutRoot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Idling the main looper lets the root attach and be laid out before each test runs.
        shadowOf(Looper.getMainLooper()).idle();
        fade = new Fade();
        fade.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                heard.add("start");
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                heard.add("end");
            }
        });
    }

    @Test
    public void transitionRunsAtTheNextPreDraw() {
        w.a(root, fade);
        assertEquals(new ArrayList<String>(), heard);
        // The pre-draw is dispatched by hand here, since no real frame is drawn.
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(List.of("start", "end"), heard);
    }

    @Test
    public void rootNotLaidOutOrDetachedFirstRunsNothing() {
        FrameLayout notLaidOut = new FrameLayout(root.getContext());
        w.a(notLaidOut, fade);
        notLaidOut.getViewTreeObserver().dispatchOnPreDraw();

        // The window's observer is kept before the removal, because once a view is detached its
        // getViewTreeObserver no longer returns the window's observer.
        ViewTreeObserver window = root.getViewTreeObserver();
        w.a(root, fade);
        ((ViewGroup) root.getParent()).removeView(root);
        window.dispatchOnPreDraw();
        assertEquals(new ArrayList<String>(), heard);
    }
}
