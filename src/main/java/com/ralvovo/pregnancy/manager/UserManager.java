/*
 * Keeps one current UserBean and a list of OnUserStateChangeListener objects. setUserBean stores
 * the new value and then calls each listener in the order it was added, even when the value is
 * null or unchanged. A listener added twice is called twice.
 */
package com.ralvovo.pregnancy.manager;

import com.ralvovo.pregnancy.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the signed-in user and tells the listeners when it changes.
 */
public class UserManager {

    public interface OnUserStateChangeListener {
        void onUserChanged(UserBean userBean);
    }

    private UserBean userBean;
    private final List<OnUserStateChangeListener> listeners = new ArrayList<>();

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException; the change counts from the next call.
        for (OnUserStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUserChanged(userBean);
        }
    }

    public void addListener(OnUserStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnUserStateChangeListener listener) {
        listeners.remove(listener);
    }
}
