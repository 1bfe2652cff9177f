/*
 * Shows a non-cancelable dialog with no title and a transparent background, holding an endlessly
 * spinning image and a number label that starts at 0. Callers set the number with setPersent and
 * then call show. show schedules a one-shot timer that writes the number into the label a second
 * later. Both dismiss and onDismiss cancel that timer, and onDismiss also stops the spin. The
 * timer reads persent only when it fires, so a setPersent call made within that second is still
 * shown.
 */
package com.zaldarel.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilor.R;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 進行状況ダイアログの共通

 */
public class  PersentDialogFragment extends DialogFragment {
    /**
     * Image that gets the endless rotation; kept so onDismiss can detach the animation.
     */
    private ImageView iv;
    private RotateAnimation mAnimation;
    private TextView text;
    /**
     * Value written by the delayed label update; it is 0 unless setPersent changes it.
     */
    private int persent;
    /**
     * One-shot timer created in show; cancelling it on close drops a label update that is still
     * pending.
     */
    private Timer timer;

    /**
     * Cancels the timer before the normal dismissal; onDismiss cancels it again, which Timer
     * accepts with no further effect.
     */
    public void dismiss(){
        if(timer != null){
            timer.cancel();
        }
        super.dismiss();
    }

    //ダイアログの新規作成
    public static PersentDialogFragment newInstance(int persent) {
        PersentDialogFragment dialog = new PersentDialogFragment();
        // 引数を作成
        Bundle args = new Bundle();
        args.putInt("persent",persent);
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * The label update is scheduled before the fragment transaction is committed, so the
     * one-second delay counts from this call, not from when the view appears.
     */
    @Override
    public void show(FragmentManager manager, String tag){
        //1秒後に進捗値を表示する
        timer = new Timer();
        // Runs once, 1000 ms after show, on the Timer's own thread, so the label is set through a
        // post to the UI thread; if onCreateView has not yet set text by then, nothing is shown.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (text != null) {
                    text.post(new Runnable() {
                        @Override
                        public void run() {
                            text.setText(String.valueOf(persent));
                        }
                    });
                }
            }
        },1000);
        super.show(manager,tag);
    }
    /**
     * Can be called before or after show, because the timer reads the field only when it fires.
     */
    public void setPersent(int persent){
        this.persent = persent;
    }
    // 画面に描画する時のメソッド
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        //以下でダイアログのタイトルを非表示にしている
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //以下でダイアログの背景を透明にしている
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        //以下でダイアログでのレイアウトを構成したXMLを読み込み
        View v = inflater.inflate(R.layout.dialog_pleasewait, container);
        iv = (ImageView) v.findViewById(R.id.imageflower);
        text = (TextView) v.findViewById(R.id.persenttext);
        // The label reads 0 until the timer replaces it one second after show.
        text.setText(String.valueOf(0));
        Matrix matrix =iv.getImageMatrix();
        RectF drawableRect;
        //ImageViewに表示されている画像のサイズを参照
        drawableRect = new RectF(iv.getDrawable().getBounds());
        matrix.mapRect(new RectF(),drawableRect);
        //回転をImageViewの中心に対して起きるように指定
        mAnimation = new RotateAnimation(0, 358, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // One 358-degree turn every 2000 ms, repeated without end at constant speed because of the
        // linear interpolator, until onDismiss detaches it.
        mAnimation.setDuration(2000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setFillEnabled(true);
        mAnimation.setInterpolator(new LinearInterpolator());
        iv.startAnimation(mAnimation);
        iv.setImageMatrix(matrix);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also closed without this class's dismiss, e.g. when the activity is destroyed.
        if(timer != null){
            timer.cancel();
        }
        if(iv!=null) {
            // Detaching the animation ends the infinite spin; the null check covers a dialog that
            // closes before onCreateView ran.
            iv.setAnimation(null);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside are ignored, so the dialog closes only when code dismisses
        // it.
        setCancelable(false);
    }
}
