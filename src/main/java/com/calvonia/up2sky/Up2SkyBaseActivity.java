/*
 * Template for the SDK screens. onCreate sets the window, inflates the layout id from initLayout,
 * then runs initData and initView in that order, so data is loaded before views are built. It also
 * supplies a press-scale touch animation that subclasses attach to buttons, routes the back key to
 * doOnKeyDown, and runs doOnDestroy before teardown.
 */
package com.calvonia.up2sky;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class Up2SkyBaseActivity extends Activity implements View.OnTouchListener{
    private boolean isshowtitle = false;
    private boolean isFullScreen = false;
    protected final String TAG = getClass().getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (! isshowtitle) {
            // requestWindowFeature must precede setContentView below. setTitle and setState
            // therefore matter only if called before this onCreate runs.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if(isFullScreen){
            //全屏显示，隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(initLayout());
        initData();
        initView();
    }
    public void setTitle(boolean is){
        this.isshowtitle = is;
    }
    public void setState(boolean is){
        this.isFullScreen = is;
    }

    public abstract int initLayout();
    public abstract void initData();
    public abstract void initView();

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下事件
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_scale_down);
            v.startAnimation(animation); // 按钮缩小
        }
        if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起事件
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_scale_up);
            v.startAnimation(animation); // 按钮还原大小
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) { // 如果不是按下事件
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is routed. Key repeats and other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doOnKeyDown();
            return true;
        }
        return false;
    }

    public abstract void doOnKeyDown();

    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    protected void onDestroy() {
        // Subclass cleanup runs before super.onDestroy.
        doOnDestroy();
        super.onDestroy();
    }

    public abstract void doOnDestroy();


}
