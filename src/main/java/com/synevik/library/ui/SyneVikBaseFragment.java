/*
 * Sends theme colour and resource lookups to ChatFacade through the host activity.
 */
package com.synevik.library.ui;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.synevik.library.core.ChatFacade;

/**
 * Base for library fragments: colours and resources resolve through the host, which must be a
 * SyneVikBaseActivity.
 */
public class SyneVikBaseFragment extends Fragment {

    protected int resolveColor(int resId) {
        return ChatFacade.resolveColor(getSyneVikActivity(), resId);
    }

    protected int resolveResourceId(int resId) {
        return ChatFacade.resolveResourceId(getSyneVikActivity(), resId);
    }

    /**
     * Returns null while detached, and the lookups then pass null to ChatFacade. Any host of
     * another class throws IllegalStateException on the first lookup.
     */
    @Nullable
    protected SyneVikBaseActivity getSyneVikActivity() {
        SyneVikBaseActivity res = null;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof SyneVikBaseActivity) {
                res = (SyneVikBaseActivity) activity;
            } else {
                throw new IllegalStateException("Children of SynevikFragment must be used only with Children of SynevikActivity");
            }
        }

        return res;
    }
}
