/*
 * Base fragment for screen controllers. attach stores a listener and a parameter map. Actions
 * raised through sendAction or dispatchAction reach that listener until onDestroy clears it.
 */
package com.renrovel.cast.Controllers.Base;

import android.support.v4.app.Fragment;

import java.util.HashMap;

public class BaseController extends Fragment {
    protected HashMap<String, Object> params;
    protected ControllerListener listener;

    public void attach(ControllerListener _listener, HashMap<String, Object> _params) {
        this.listener = _listener;
        this.params = _params;
    }

    public void setParams(HashMap<String, Object> _params) {
        this.params = _params;
    }

    protected void sendAction(String key) {
        dispatchAction(key, null);
    }

    /**
     * Passes params on unchanged, including the null that sendAction supplies. When no listener is
     * attached, the action is dropped without error.
     */
    protected void dispatchAction(String key, HashMap<String, Object> params) {
        if (listener != null) {
            listener.onActionWithData(key, params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing the listener makes any later dispatch a no-op.
        if (listener != null) {
            listener = null;
        }

        super.onDestroy();
    }
}
