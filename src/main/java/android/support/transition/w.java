package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;

public class w {
    private static Transition sDefaultTransition = new AutoTransition();
    /**
     * The map is held per thread behind a WeakReference, so the garbage collector may drop it;
     * getRunningTransitions() then builds an empty one and earlier entries are gone.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sRunningTransitions
        = new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();
    /**
     * Scene roots whose transition waits for the next pre-draw; a(ViewGroup, Transition) checks contains
     * first, so a root appears here at most once.
     */
    private static ArrayList<ViewGroup> sPendingTransitions = new ArrayList<ViewGroup>();

    /**
     * Returns this thread's map from scene root to its running list, building a new one when none
     * was set or the old one was collected.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> transitionMap =
                sRunningTransitions.get();
        if (transitionMap == null || transitionMap.get() == null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> value =
                    new ArrayMap<ViewGroup, ArrayList<Transition>>();
            transitionMap = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(value);
            sRunningTransitions.set(transitionMap);
        }
        return transitionMap.get();
    }

    /**
     * Bound to one scene root and one transition; whichever of pre-draw or detach fires first
     * unregisters both callbacks, so each runs at most once.
     */
    private static class MultiListener implements View.OnAttachStateChangeListener,
            ViewTreeObserver.OnPreDrawListener {
        Transition mTransition; ViewGroup mSceneRoot;
        MultiListener(Transition transition, ViewGroup sceneRoot) {
            mTransition = transition;
            mSceneRoot = sceneRoot;
        }
        private void removeListeners() {
            mSceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            mSceneRoot.removeOnAttachStateChangeListener(this);
        }
        public void onViewAttachedToWindow(View v) {}
        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            w.sPendingTransitions.remove(mSceneRoot);
            ArrayList<Transition> runningTransitions =
                    w.getRunningTransitions().get(mSceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.resume(mSceneRoot);
                }
            }
            mTransition.clearValues(true);
        }
        public boolean onPreDraw() {
            removeListeners();
            // Don't start the transition if it's no longer pending.
            if (!w.sPendingTransitions.remove(mSceneRoot)) {
                return true;
            }
            // Add to the list of running transitions for this scene root
            final ArrayMap<ViewGroup, ArrayList<Transition>>
                    sceneRootTransitionMap = w.getRunningTransitions();
            ArrayList<Transition> transitions = sceneRootTransitionMap.get(mSceneRoot);
            ArrayList<Transition> previousTransitions = null;
            if (transitions == null) {
                transitions = new ArrayList<Transition>();
                sceneRootTransitionMap.put(mSceneRoot, transitions);
            } else if (transitions.size() > 0) {
                // Copied before mTransition is added, so the loop below reaches only earlier
                // entries and keeps working even if the live list changes meanwhile.
                previousTransitions = new ArrayList<Transition>(transitions);
            }
            transitions.add(mTransition);
            mTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Looks the list up by the root captured here, not by the argument's own
                    // state.
                    ArrayList<Transition> currentTransitions =
                            sceneRootTransitionMap.get(MultiListener.this.mSceneRoot);
                    currentTransitions.remove(transition);
                }
            });
            mTransition.captureValues(mSceneRoot, false);
            if (previousTransitions != null) {
                for (Transition runningTransition : previousTransitions) {
                    runningTransition.resume(mSceneRoot);
                }
            }
            mTransition.playTransition(mSceneRoot);
            return true;
        }
    }

    /**
     * Does nothing when either argument is null.
     */
    private static void sceneChangeRunTransition(ViewGroup sceneRoot, Transition transition) {
        if (transition != null && sceneRoot != null) {
            MultiListener listener = new MultiListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * On each running entry pause(root), then captureValues(root, true) on the given one, then
     * exit() on Scene.getCurrentScene(root) when it is non-null.
     */
    private static void sceneChangeSetup(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions =
                getRunningTransitions().get(sceneRoot);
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
     * Ignored while the root is pending or not yet laid out. The root joins sPendingTransitions
     * before the listener exists; onPreDraw or detach removes it.
     */
    public static void a(final ViewGroup sceneRoot, Transition transition) {
        if (!sPendingTransitions.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            sPendingTransitions.add(sceneRoot);
            if (transition == null) {
                transition = sDefaultTransition;
            }
            // Only the result of clone() is used from here on; the argument itself is not passed on.
            final Transition transitionClone = transition.clone();
            sceneChangeSetup(sceneRoot, transitionClone);
            Scene.setCurrentScene(sceneRoot, null);
            sceneChangeRunTransition(sceneRoot, transitionClone);
        }
    }
}
