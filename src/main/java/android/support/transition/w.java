package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;

public class w {
    private static Transition a = new AutoTransition();
    /**
     * The map is held per thread behind a WeakReference, so the garbage collector may drop it; a()
     * then builds an empty one and earlier entries are gone.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> b
        = new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();
    /**
     * Scene roots whose transition waits for the next pre-draw; a(ViewGroup, Transition) checks contains
     * first, so a root appears here at most once.
     */
    private static ArrayList<ViewGroup> c = new ArrayList<ViewGroup>();

    /**
     * Returns this thread's map from scene root to its running list, building a new one when none
     * was set or the old one was collected.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> a() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> transitionMap =
                b.get();
        if (transitionMap == null || transitionMap.get() == null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> value =
                    new ArrayMap<ViewGroup, ArrayList<Transition>>();
            transitionMap = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(value);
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
        Transition a; ViewGroup b;
        a(Transition transition, ViewGroup sceneRoot) {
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
            ArrayList<Transition> runningTransitions =
                    w.a().get(b);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.resume(b);
                }
            }
            a.clearValues(true);
        }
        public boolean onPreDraw() {
            a();
            // Don't start the transition if it's no longer pending.
            if (!w.c.remove(b)) {
                return true;
            }
            // Add to the list of running transitions for this scene root
            final ArrayMap<ViewGroup, ArrayList<Transition>>
                    sceneRootTransitionMap = w.a();
            ArrayList<Transition> transitions = sceneRootTransitionMap.get(b);
            ArrayList<Transition> previousTransitions = null;
            if (transitions == null) {
                transitions = new ArrayList<Transition>();
                sceneRootTransitionMap.put(b, transitions);
            } else if (transitions.size() > 0) {
                // Copied before a is added, so the loop below reaches only earlier entries and
                // keeps working even if the live list changes meanwhile.
                previousTransitions = new ArrayList<Transition>(transitions);
            }
            transitions.add(a);
            a.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Looks the list up by the root captured here, not by the argument's own
                    // state.
                    ArrayList<Transition> currentTransitions =
                            sceneRootTransitionMap.get(a.this.b);
                    currentTransitions.remove(transition);
                }
            });
            a.captureValues(b, false);
            if (previousTransitions != null) {
                for (Transition runningTransition : previousTransitions) {
                    runningTransition.resume(b);
                }
            }
            a.playTransition(b);
            return true;
        }
    }

    /**
     * Does nothing when either argument is null.
     */
    private static void b(ViewGroup sceneRoot, Transition transition) {
        if (transition != null && sceneRoot != null) {
            a listener = new a(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * On each running entry pause(root), then captureValues(root, true) on the given one, then
     * exit() on Scene.getCurrentScene(root) when it is non-null.
     */
    private static void c(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions =
                a().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition runningTransition : runningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        Scene scene = Scene.getCurrentScene(sceneRoot);
        if (scene != null) {
            scene.exit();
        }
    }

    /**
     * Ignored while the root is pending or not yet laid out. The root joins c before the listener
     * exists; onPreDraw or detach removes it.
     */
    public static void a(final ViewGroup sceneRoot, Transition transition) {
        if (!c.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            c.add(sceneRoot);
            if (transition == null) {
                transition = a;
            }
            // Only the result of clone() is used from here on; the argument itself is not passed on.
            final Transition transitionClone = transition.clone();
            c(sceneRoot, transitionClone);
            Scene.setCurrentScene(sceneRoot, null);
            b(sceneRoot, transitionClone);
        }
    }
}
