/* Stand-in for android.arch (1.1.1 is served by no registry here): the members support 28 calls, small and working. */
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simplified stand-in for android.arch.lifecycle:livedata-core:1.1.1 (not on Maven Central).
 * Main-thread only semantics, lifecycle aware (active when owner is at least STARTED).
 */
public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Map<Observer<? super T>, Wrapper> mObservers = new LinkedHashMap<>();
    private int mActiveCount = 0;
    private volatile Object mData = NOT_SET;
    private int mVersion = -1;

    private class Wrapper implements GenericLifecycleObserver {
        final LifecycleOwner owner; // null => observeForever
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;
        Wrapper(LifecycleOwner owner, Observer<? super T> observer) { this.owner = owner; this.observer = observer; }
        boolean shouldBeActive() { return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED); }
        @Override public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) { removeObserver(observer); return; }
            activeStateChanged(shouldBeActive());
        }
        void activeStateChanged(boolean newActive) {
            if (newActive == active) return;
            active = newActive;
            boolean wasInactive = mActiveCount == 0;
            mActiveCount += active ? 1 : -1;
            if (wasInactive && active) onActive();
            if (mActiveCount == 0 && !active) onInactive();
            if (active) considerNotify(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(Wrapper w) {
        if (!w.active || !w.shouldBeActive() || mData == NOT_SET || w.lastVersion >= mVersion) return;
        w.lastVersion = mVersion;
        w.observer.onChanged((T) mData);
    }

    /**
     * An observer already registered is ignored here whatever its owner; the library throws
     * IllegalArgumentException when the owner differs.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        if (mObservers.containsKey(observer)) return;
        Wrapper w = new Wrapper(owner, observer);
        mObservers.put(observer, w);
        owner.getLifecycle().addObserver(w);
    }

    public void observeForever(Observer<? super T> observer) {
        Wrapper w = new Wrapper(null, observer);
        if (mObservers.containsKey(observer)) return;
        mObservers.put(observer, w);
        w.activeStateChanged(true);
    }

    public void removeObserver(Observer<? super T> observer) {
        Wrapper w = mObservers.remove(observer);
        if (w == null) return;
        if (w.owner != null) w.owner.getLifecycle().removeObserver(w);
        w.activeStateChanged(false);
    }

    public void removeObservers(LifecycleOwner owner) {
        for (Map.Entry<Observer<? super T>, Wrapper> e : new ArrayList<>(mObservers.entrySet())) {
            if (e.getValue().owner == owner) removeObserver(e.getKey());
        }
    }

    /**
     * Each post runs its own setValue, so several posts before the main looper runs deliver each
     * value; the library delivers only the latest pending one.
     */
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() { setValue(value); } });
    }

    /**
     * No main-thread check here, unlike the library's setValue, which throws off the main thread.
     */
    protected void setValue(T value) {
        mVersion++;
        mData = value;
        for (Wrapper w : new ArrayList<>(mObservers.values())) considerNotify(w);
    }

    @SuppressWarnings("unchecked")
    public T getValue() { return mData == NOT_SET ? null : (T) mData; }
    protected void onActive() {}
    protected void onInactive() {}
    public boolean hasObservers() { return !mObservers.isEmpty(); }
    public boolean hasActiveObservers() { return mActiveCount > 0; }
}
