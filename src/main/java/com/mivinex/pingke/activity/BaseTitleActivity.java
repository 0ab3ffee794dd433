package com.mivinex.pingke.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivinex.pingke.R;
import com.mivinex.pingke.appwidget.view.TitleBar;

/**
 * A page under a title bar.
 */
public class BaseTitleActivity extends Activity {

    protected TitleBar titleBar;
    protected Button backButton;
    protected Button rightButton;

    /**
     * Puts the layout under the title bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.title_page);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.page_content));
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        backButton = (Button) findViewById(R.id.back);
        rightButton = (Button) findViewById(R.id.right);
    }

    /**
     * Lays view over the whole page.
     */
    protected void addOverlay(View view, ViewGroup.LayoutParams params) {
        addContentView(view, params);
    }
}
