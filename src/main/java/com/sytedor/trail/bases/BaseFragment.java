package com.sytedor.trail.bases;

import android.support.v4.app.Fragment;

/**
 * Base of the app's own fragments.
 */
public class BaseFragment extends Fragment {

}
