package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.KeyValueMap;
import unnamed.ViewHelper;

public class w {
    private static u a = new e();
    /**
     * The map is held per thread behind a WeakReference, so the garbage collector may drop it; a()
     * then builds an empty one and earlier entries are gone.
     */
    private static ThreadLocal<WeakReference<KeyValueMap<ViewGroup, ArrayList<u>>>> b
        = new ThreadLocal<WeakReference<KeyValueMap<ViewGroup, ArrayList<u>>>>();
    /**
     * Scene roots whose transition waits for the next pre-draw; a(ViewGroup, u) checks contains
     * first, so a root appears here at most once.
     */
    private static ArrayList<ViewGroup> c = new ArrayList<ViewGroup>();

    /**
     * Returns this thread's map from scene root to its running list, building a new one when none
     * was set or the old one was collected.
     */
    static KeyValueMap<ViewGroup, ArrayList<u>> a() {
        WeakReference<KeyValueMap<ViewGroup, ArrayList<u>>> transitionMap =
                b.get();
        if (transitionMap == null || transitionMap.get() == null) {
            KeyValueMap<ViewGroup, ArrayList<u>> value =
                    new KeyValueMap<ViewGroup, ArrayList<u>>();
            transitionMap = new WeakReference<KeyValueMap<ViewGroup, ArrayList<u>>>(value);
            b.set(transitionMap);
        }
        return transitionMap.get();
    }

    /**
     * Bound to one scene root and one transition; whichever of pre-draw or detach fires first
     * unregisters both callbacks, so each runs at most once.
     */
    private static class a implements View.OnAttachStateChangeListener,
            ViewTreeObserver.OnPreDrawListener {
        u a; ViewGroup b;
        a(u transition, ViewGroup sceneRoot) {
            a = transition;
            b = sceneRoot;
        }
        private void a() {
            b.getViewTreeObserver().removeOnPreDrawListener(this);
            b.removeOnAttachStateChangeListener(this);
        }
        public void onViewAttachedToWindow(View v) {}
        public void onViewDetachedFromWindow(View v) {
            a();
            w.c.remove(b);
            ArrayList<u> runningTransitions =
                    w.a().get(b);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (u runningTransition : runningTransitions) {
                    runningTransition.e(b);
                }
            }
            a.a(true);
        }
        public boolean onPreDraw() {
            a();
            // Don't start the transition if it's no longer pending.
            if (!w.c.remove(b)) {
                return true;
            }
            // Add to the list of running transitions for this scene root
            final KeyValueMap<ViewGroup, ArrayList<u>>
                    sceneRootTransitionMap = w.a();
            ArrayList<u> transitions = sceneRootTransitionMap.get(b);
            ArrayList<u> previousTransitions = null;
            if (transitions == null) {
                transitions = new ArrayList<u>();
                sceneRootTransitionMap.put(b, transitions);
            } else if (transitions.size() > 0) {
                // Copied before a is added, so the loop below reaches only earlier entries and
                // keeps working even if the live list changes meanwhile.
                previousTransitions = new ArrayList<u>(transitions);
            }
            transitions.add(a);
            a.a(new v() {
                @Override
                public void a(u transition) {
                    // Looks the list up by the root captured here, not by the argument's own
                    // state.
                    ArrayList<u> currentTransitions =
                            sceneRootTransitionMap.get(a.this.b);
                    currentTransitions.remove(transition);
                }
            });
            a.a(b, false);
            if (previousTransitions != null) {
                for (u runningTransition : previousTransitions) {
                    runningTransition.e(b);
                }
            }
            a.a(b);
            return true;
        }
    }

    /**
     * Does nothing when either argument is null.
     */
    private static void b(ViewGroup sceneRoot, u transition) {
        if (transition != null && sceneRoot != null) {
            a listener = new a(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * On each running entry d(root), then a(root, true) on the given one, then a() on t.a(root)
     * when it is non-null.
     */
    private static void c(ViewGroup sceneRoot, u transition) {
        ArrayList<u> runningTransitions =
                a().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (u runningTransition : runningTransitions) {
                runningTransition.d(sceneRoot);
            }
        }
        if (transition != null) {
            transition.a(sceneRoot, true);
        }
        t scene = t.a(sceneRoot);
        if (scene != null) {
            scene.a();
        }
    }

    /**
     * Ignored while the root is pending or not yet laid out. The root joins c before the listener
     * exists; onPreDraw or detach removes it.
     */
    public static void a(final ViewGroup sceneRoot, u transition) {
        if (!c.contains(sceneRoot) && ViewHelper.isLaidOut(sceneRoot)) {
            c.add(sceneRoot);
            if (transition == null) {
                transition = a;
            }
            // Only the result of m() is used from here on; the argument itself is not passed on.
            final u transitionClone = transition.m();
            c(sceneRoot, transitionClone);
            t.a(sceneRoot, null);
            b(sceneRoot, transitionClone);
        }
    }
}
