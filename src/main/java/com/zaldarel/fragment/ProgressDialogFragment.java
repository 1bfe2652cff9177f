/*
 * Shows a non-cancelable dialog with no title and a transparent background, whose only content is
 * an image spinning endlessly about its centre. A caller in this package gets an instance from
 * newInstance and shows it. onCreateView starts the rotation and onDismiss detaches it; the image
 * view is the only state the methods share.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lorrilor.R;

/*
 * 進行状況ダイアログの共通

 */
public class  ProgressDialogFragment extends DialogFragment{
    private ImageView iv;
    private RotateAnimation mAnimation;
    /**
     * Package-private, so only classes in this package create the dialog; it takes no arguments.
     */
    static ProgressDialogFragment newInstance(){
        return new ProgressDialogFragment();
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
        Matrix matrix =iv.getImageMatrix();
        RectF drawableRect;
        //ImageViewに表示されている画像のサイズを参照
        drawableRect = new RectF(iv.getDrawable().getBounds());
        matrix.mapRect(new RectF(),drawableRect);
        //回転をImageViewの中心に対して起きるように指定
        mAnimation = new RotateAnimation(0, 358, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // 2000 ms per 358-degree turn, repeated without end at constant speed because of the
        // linear interpolator.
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
        // iv is still null if the dialog closes before onCreateView ran; otherwise removing the
        // animation ends the infinite spin.
        if(iv!=null) {
            iv.setAnimation(null);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps are ignored, so code must dismiss the dialog.
        setCancelable(false);
    }
}
