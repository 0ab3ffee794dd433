package com.mivinex.pingke.appwidget.view.guide;

import android.app.Fragment;

/**
 * A step of the first-time guide.
 */
public class GuideStepTwo extends Fragment {
}
