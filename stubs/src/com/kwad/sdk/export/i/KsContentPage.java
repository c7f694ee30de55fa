// Stand-in for the short-video content SDK's KsContentPage: its fragment is a plain page that
// shows the scene id (no videos are served here).
package com.kwad.sdk.export.i;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class KsContentPage {

    private final long mPosId;
    private boolean mAddSubEnable;
    private Fragment mFragment;

    public KsContentPage(long posId) {
        mPosId = posId;
    }

    /**
     * In this stub the flag is only stored and never read, so it has no effect.
     */
    public void setAddSubEnable(boolean enable) {
        mAddSubEnable = enable;
    }

    public Fragment getFragment() {
        if (mFragment == null) {
            mFragment = new ContentFragment();
            Bundle args = new Bundle();
            args.putLong(ContentFragment.KEY_POS_ID, mPosId);
            mFragment.setArguments(args);
        }
        return mFragment;
    }

    public static class ContentFragment extends Fragment {

        static final String KEY_POS_ID = "posId";

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFFFFFFFF);
            view.setText("短视频 " + (getArguments() == null ? "" : getArguments().getLong(KEY_POS_ID)));
            return view;
        }
    }
}
