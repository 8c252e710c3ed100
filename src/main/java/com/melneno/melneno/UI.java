/*
 * Builds in-game promotion views for NavigateData entries and sends users from them to an app's
 * store page. goToMarket records the click through GameUtils.Net and opens the Google Play app,
 * falling back to the web store page when no activity handles that intent. The overlay, the card
 * and the drawer icons all route taps through it, each with its own back_info value.
 * CustomInterstitial and CustomNative inflate their layouts into the activity's main
 * ConstraintLayout and report show and close to an AdManager listener. CustomDrawer works on views
 * the activity already has and is kept in a static field so ShowDrawerMatrixApp can refill it.
 */
package com.melneno.melneno;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melneno.melneno.model.NavigateData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class UI {

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density 2.0,
     * 50 dp gives 100.5 and becomes 100; at density 1.5, 1 dp gives exactly 2.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5F);
    }

    /**
     * Uses the same rounding in the other direction: 100 px at density 2.0 gives 50.5, which
     * becomes 50 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5F);
    }

    /**
     * Both ids are read outside the try, so a null data fails before any click is recorded.
     */
    public static void goToMarket(Activity activity  , NavigateData data , int back_info){
        String pk = data.getPackage_name();
        int navigate_id = data.getId();
        try {
            // The click is recorded before the store opens, with 2 as a fixed argument and the
            // caller's back_info passed through: 2 from the overlay, 5 from the card and 0 from
            // drawer icons.
            GameUtils.Net.add_navigate_click(navigate_id, 2, back_info);
            Uri uri = Uri.parse("market://details?id=" + pk);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            //跳转app market
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pk)));
        }
    }

    //显示抽屉广告
    static CustomDrawer customDrawer;
    /**
     * All view work happens inside runOnUiThread. A null list does nothing. In AppActivity the
     * static drawer is reused, when it is this activity's, and its icons are replaced. Any other
     * activity always gets a new drawer, which overwrites the static one.
     */
    public static void ShowDrawerMatrixApp(Activity activity , ViewGroup viewGroup){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<NavigateData> navigateDatas = GameUtils.AllData.getRandomAppNavigateList();
                if(navigateDatas == null) return;

                if(activity instanceof AppActivity ){
                    // Compared by identity with the weakly held activity; a cleared reference
                    // yields null, which also leads to a new drawer.
                    if(customDrawer == null || customDrawer.mContextReference.get() != activity){
                        customDrawer = new CustomDrawer(activity , viewGroup);
                        customDrawer.setNavigateDatas(navigateDatas);
                    }else{
                        customDrawer.update(navigateDatas);
                    }
                }else{
                    customDrawer = new CustomDrawer(activity , viewGroup);
                    customDrawer.setNavigateDatas(navigateDatas);
                }
            }
        });
    }



    /**
     * A full-screen overlay for one NavigateData banner. It hides the bottom banner while open and
     * shows it again after closing. It is attached invisible with its inner panel at zero scale,
     * and it appears with a scale-up only after Picasso has loaded the banner.
     */
    public static class CustomInterstitial implements View.OnClickListener {
        private WeakReference<Activity> weakReference;
        private WeakReference<View> mainReference;
        private WeakReference<View> viewWeakReference;
        private WeakReference<NavigateData> dataReference;
        private AdManager.AdStatusListener mlistener;
        /**
         * The layout is built and attached during construction; the activity must be an
         * AppActivity whose main view is a ConstraintLayout, or the casts in intiContent throw
         * ClassCastException.
         */
        public CustomInterstitial(final Activity activity,  NavigateData data, AdManager.AdStatusListener listener ){
            mlistener = listener;
            weakReference = new WeakReference<Activity>(activity);
            dataReference = new WeakReference<NavigateData>(data);
            intiContent();
        }


        public void intiContent(){
            //显示后隐藏底部Banner广告
            AdManager.hideBAd((AppActivity) weakReference.get());
            LayoutInflater inflater = LayoutInflater.from(weakReference.get());
            // Passing the main container as parent with attachToRoot false gives the root that
            // container's layout params without adding it; the addView call below attaches it.
            final View layout = inflater.inflate(R.layout.custom_interstitial,  weakReference.get().findViewById(R.id.main) ,false);
            mainReference = new WeakReference<View>(layout);

            viewWeakReference = new WeakReference<View>(layout.findViewById(R.id.ad_interstitial_layout));
            // The panel starts at scale zero so that showAction(true) can grow it from nothing to
            // full size.
            viewWeakReference.get().setScaleX(0);
            viewWeakReference.get().setScaleY(0);

            ((ConstraintLayout) weakReference.get().findViewById(R.id.main)).addView(layout);
            // Kept invisible until the banner has loaded, so the overlay is never seen without its
            // picture.
            layout.setVisibility(View.INVISIBLE);
            View closeView = layout.findViewById(R.id.ad_insert_close);
            closeView.setOnClickListener(this);

            ImageView imageView = layout.findViewById(R.id.ad_insert_image);
            imageView.setClipToOutline(true);
            String bimgUrl = dataReference.get().getBanner_cover_url();
            // With an empty banner URL nothing is loaded and neither callback runs, so the overlay
            // is never made visible.
            if(!TextUtils.isEmpty(bimgUrl)){
                Picasso.get().load(bimgUrl).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        layout.setVisibility(View.VISIBLE);
                        showAction(true);
                        // onAdShow is reported only here, once the image is on screen, so a
                        // listener never hears of an overlay whose image failed to load.
                        if (mlistener != null) mlistener.onAdShow();
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load takes the normal close path, which still fires onAdClose
                        // and restores the bottom banner even though onAdShow never fired.
                        CustomInterstitial.this.close();
                    }
                });
            }
            imageView.setOnClickListener(this);
            //lock touch
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.ad_insert_close){// 关闭按钮
                // The listener is removed before closing, and close() removes the other one, so a
                // second tap can't run close() again.
                v.setOnClickListener(null);
                close();
            }else{
                // Image tap: the listener is removed first, then the store page opens with 2 as
                // back_info, and the overlay closes.
                v.setOnClickListener(null);
                // 点击
                NavigateData data = dataReference.get();
                UI.goToMarket(weakReference.get(), data , 2);
                close();
            }
        }


        /**
         * Both listeners are cleared so that no further tap can start another close while the
         * panel shrinks. The view is removed 300 ms later, after the 200 ms animation has
         * finished, and then onAdClose fires and the bottom banner comes back.
         */
        public void close(){
            mainReference.get().findViewById(R.id.ad_insert_close).setOnClickListener(null);
            mainReference.get().findViewById(R.id.ad_insert_image).setOnClickListener(null);
            showAction(false);
            weakReference.get().findViewById(R.id.main).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The parent is looked up when the removal runs rather than assumed to be the
                    // main container.
                    ViewGroup viewGroup = (ViewGroup)mainReference.get().getParent();
                    viewGroup.removeView(mainReference.get());
                    if(mlistener != null){
                        mlistener.onAdClose();
                    }
                    AdManager.showBAd((AppActivity) weakReference.get());
                }
            } , 300);

        }


        /**
         * Scales both axes together over 200 ms, to 1 when showing and to 0 when hiding; the start
         * is posted to the panel so it runs on the UI thread on a later pass.
         */
        public void showAction(boolean isShow){
            float value = (isShow)?1:0;
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewWeakReference.get(), "scaleX", value);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewWeakReference.get(), "scaleY", value);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.setDuration(200);
            viewWeakReference.get().post(new Runnable() {
                @Override
                public void run() {
                    animatorSet.start();
                }
            });

        }
    }



    /**
     * A small card that shows one NavigateData picture and a scrolling name. Unlike the overlay,
     * it is visible at once and reports onAdShow before its picture has loaded. Tapping the
     * picture opens the store with 5 as back_info, and either tap removes the card on a later UI
     * pass without any animation.
     */
    public static class CustomNative implements View.OnClickListener {
        private WeakReference<Activity> weakReference;
        private WeakReference<View> mainReference;
        private WeakReference<NavigateData> dataReference;
        private AdManager.AdStatusListener mlistener;


        public CustomNative(final Activity activity, NavigateData data, AdManager.AdStatusListener listener ){
            mlistener = listener;
            weakReference = new WeakReference<Activity>(activity);
            dataReference = new WeakReference<NavigateData>(data);
            intiContent();
        }

        public void intiContent(){
            LayoutInflater inflater = LayoutInflater.from(weakReference.get());
            final View layout = inflater.inflate(R.layout.custom_native,  weakReference.get().findViewById(R.id.main) ,false);
            mainReference = new WeakReference<View>(layout);
            ((ConstraintLayout) weakReference.get().findViewById(R.id.main)).addView(layout);

            View closeView = layout.findViewById(R.id.ad_native_close);
            ImageView imageView = layout.findViewById(R.id.ad_native_iamge);
            imageView.setClipToOutline(true);
            String bimgUrl = dataReference.get().getPic_url();
            if(!TextUtils.isEmpty(bimgUrl)){
                Picasso.get().load(bimgUrl).into(imageView);
            }
            // Fires right after the load request is made, whether or not a picture URL was set.
            if(mlistener != null)mlistener.onAdShow();
            TextView gameTextView = layout.findViewById(R.id.ad_native_game_text);
            //set and scorll text;
            gameTextView.setText(dataReference.get().getReal_name());
            // Marquee scrolling only runs while the text view is selected, and a repeat limit of
            // -1 keeps it scrolling with no end.
            gameTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            gameTextView.setMarqueeRepeatLimit(-1);
            gameTextView.setSelected(true);

            closeView.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.ad_native_close){// 关闭按钮
                v.setOnClickListener(null);
                close();
            }else{
                v.setOnClickListener(null);
                // 点击
                NavigateData data = dataReference.get();
                UI.goToMarket(weakReference.get() , data , 5);
                close();
            }
        }

        public void close(){
            // Removal is posted to the main container so that it runs on the UI thread after the
            // current click has been handled.
            weakReference.get().findViewById(R.id.main).post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup viewGroup = (ViewGroup)mainReference.get().getParent();
                    viewGroup.removeView(mainReference.get());
                    if(mlistener != null)mlistener.onAdClose();
                }
            });

        }
    }

    /**
     * A side drawer of up to four app icons that slides horizontally; when closed, only the title
     * tab's width sticks out at the left edge. Example: a panel 400 wide with a 60-wide title
     * closes to x = -340 and opens to x = 0. When created it slides open after the first layout,
     * slides shut 2.5 s later, and only then attaches its touch handlers.
     */
    public static class CustomDrawer {
        public static String TAG = "CustomDrawer";
        private boolean isShowDrawer = false;
        private boolean isMoveing = false;
        private WeakReference<Activity> mContextReference;
        public ImageView title;
        public RelativeLayout matrix_parent;
        public RelativeLayout touchLayout;
        public LinearLayout  matrix_list;

        public CustomDrawer(final Activity activity , ViewGroup viewGroup ){
            mContextReference = new WeakReference<Activity>(activity);
            // The tap-catching layer and the sliding panel are found in the activity, while the
            // icon list and title come from the passed view group, so each must contain its ids.
            touchLayout = mContextReference.get().findViewById(R.id.matrix_layout);

            matrix_parent = mContextReference.get().findViewById(R.id.matrix_parent);
            matrix_parent.setVisibility(View.INVISIBLE);
            matrix_list = viewGroup.findViewById(R.id.matrix_list);
            title =  viewGroup.findViewById(R.id.title);
            title.setLongClickable(true);
            title.setVisibility(View.INVISIBLE);
            // Posted so it runs after layout, when the widths read by initPostion and moveDrawer
            // are known; this first moveDrawer call slides the drawer open.
            matrix_parent.post(new Runnable() {
                @Override
                public void run() {
                    initPostion();
                    moveDrawer();
                }
            });

            // The no-argument Handler uses the calling thread's looper, which is the UI thread
            // when this is built from ShowDrawerMatrixApp; the delayed call slides the drawer shut
            // before the events are wired.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveDrawer();
                    initEvents();
                }
            } , 2500);

        }

        public void initPostion(){
             // Hides all of the panel except a strip as wide as the title, and puts the title half
             // its own height down from the top.
             matrix_parent.setX(-(matrix_parent.getWidth() - title.getWidth()));
             title.setY(title.getHeight() /2);
        }


        public void initEvents(){
            //on touch title
            title.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Lifting a finger off the title opens the drawer, because the title is
                    // visible only while the drawer is closed.
                    if(event.getAction() ==  MotionEvent.ACTION_UP){
                        moveDrawer();
                    }
                    if(event.getAction() ==  MotionEvent.ACTION_MOVE){
                        View parent = (View) v.getParent();
                        int parentHeight = parent.getHeight();
                        int viewHeight = v.getHeight();
                        // Example: with a parent 1000 high and a title 100 high, raw y 300 gives
                        // -100 and is clamped up to 50, while raw y 1400 gives 1000 and is clamped
                        // down to 850.
                        int newY = (int)(event.getRawY() - parentHeight/2 + viewHeight);
                        int margin = viewHeight / 2;
                        if(newY < margin) newY = margin;
                        int yLimit = parentHeight - viewHeight - margin;
                        if(newY > yLimit) newY = yLimit;
                        v.setY(newY);
                        Log.d(TAG, "onTouch: " + newY);
                    }
                    // Returning false leaves the event to the title's own handling after the drag
                    // or the open.
                    return false;
                }
            });
            touchLayout.setLongClickable(true);
            touchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDrawer.this.closeDrawer();
                }
            });
            // Matches the closed state that the preceding moveDrawer call already set; moveDrawer
            // shows the layer again whenever the drawer opens.
            touchLayout.setVisibility(View.INVISIBLE);
        }

        private void closeDrawer(){
            if(isShowDrawer){
                moveDrawer();
            }
        }

        private void moveDrawer() {
            // Calls that arrive while a slide is running are ignored; the flag is cleared only
            // when the animation ends.
            if(isMoveing) return;
            matrix_parent.setVisibility(View.VISIBLE);
            int matrix_listWith = matrix_parent.getWidth();
            int title_width = title.getWidth();
            // Slide distance is the panel width minus the title width, for example 400 - 60 = 340,
            // and it is the same in both directions.
            int loc = matrix_listWith - title_width;
            int nextLoc = (isShowDrawer) ? -loc : 0;
            Animation animation;
            if (isShowDrawer) {
                // TranslateAnimation deltas are relative to the current x: opening moves +loc from
                // the closed spot, closing moves from getX(), which is 0 when open, to -loc.
                animation = new TranslateAnimation(matrix_parent.getX(), -loc, 0, 0);
            } else {
                animation = new TranslateAnimation(0, loc, 0, 0);
            }
            animation.setDuration(600);
            animation.setInterpolator(new LinearInterpolator());
            // A view animation moves only what is drawn, so at the end the animation is cleared
            // and x is set to the target, putting touch targets where the panel appears.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    matrix_parent.clearAnimation();
                    matrix_parent.setX(nextLoc);
                    isMoveing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            matrix_parent.startAnimation(animation);
            // Opening hides the title and shows the full-screen layer, whose tap closes the
            // drawer; closing does the reverse. The flag flips only after these reads.
            title.setVisibility((isShowDrawer) ? View.VISIBLE : View.INVISIBLE);
            touchLayout.setVisibility((isShowDrawer) ? View.INVISIBLE : View.VISIBLE);
            isShowDrawer = !isShowDrawer;
            isMoveing = true;
        }


        public void setNavigateDatas(List<NavigateData> datas){

            // Reads at most four entries; a shorter list throws IndexOutOfBoundsException at
            // datas.get, which the catch turns into an early return, so the icons stop at the
            // list's size.
            for (int i = 0; i < 4; i++) {
                try{
                    final NavigateData data =  datas.get(i);
                    String icon_url = data.getPic_url();
                    if(TextUtils.isEmpty(icon_url)){
                        // An entry with no picture URL gets this fixed icon address instead.
                        icon_url = "https://images.example/share/default/icon_144.png";
                    }
                    int navigate_id = data.getId();
                    String path_dir  =  mContextReference.get().getFilesDir().getPath();
                    final ImageView image_icon = new ImageView(mContextReference.get());
                    image_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击跳转
                            UI.goToMarket(mContextReference.get() , data , 0);
                        }
                    });

                    Picasso.get().load(icon_url).into(image_icon);
                    // Each icon is a 50 dp square with weight 1, so up to four share the list's
                    // width equally, centred.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UI.dip2px(mContextReference.get() , 50) , UI.dip2px(mContextReference.get() , 50)  , 1);
                    params.gravity = Gravity.CENTER;
                    matrix_list.addView(image_icon ,  params);

                }catch(Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
        }

        private void setIcon( final ImageView imageView , String filePath){
            try{
                final InputStream fis = new FileInputStream(filePath);
                mContextReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }catch(Exception e) {
                e.printStackTrace();
            }
        }


        public void update( List<NavigateData> datas){
            // setNavigateDatas only appends, so the old icons are removed first to keep the list
            // at no more than four.
            this.matrix_list.removeAllViews();
            this.setNavigateDatas(datas);
        }
    }
}
