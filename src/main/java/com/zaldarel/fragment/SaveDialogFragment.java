/*
 * Shows a non-cancelable dialog with no title and a transparent background, holding an endlessly
 * spinning image and a fixed caption taken from its arguments. newInstance stores the caption.
 * onCreateView reads it once, sets the label and starts the rotation, and onDismiss detaches the
 * animation. showNow is replaced by a plain show that ignores IllegalStateException.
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

import java.util.Observable;
import java.util.Observer;

/*
 * 進行状況ダイアログ
 */
public class SaveDialogFragment extends DialogFragment implements Observer {
    private ImageView iv;
    private RotateAnimation mAnimation;
    private TextView text;
    private String txt;
    //ダイアログの新規作成
    public static SaveDialogFragment newInstance(String text) {
        SaveDialogFragment dialog = new SaveDialogFragment();
        // 引数を作成
        Bundle args = new Bundle();
        // Stored under the key text and read back once in onCreateView; the caption does not
        // change after that.
        args.putString("text",text);
        dialog.setArguments(args);
        return dialog;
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
        // Falls back to loading when the key is missing or maps to null, so newInstance(null)
        // shows loading. getArguments() must not be null here, so the fragment has to be built
        // through newInstance.
        txt = getArguments().getString("text","loading");
        text.setText(txt);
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
        // iv is still null if the dialog closes before its view was built; otherwise removing the
        // animation stops the spin.
        if(iv!=null) {
            iv.setAnimation(null);
        }
        super.onDismiss(dialog);
    }

    /**
     * Commits through show, which runs later, rather than through showNow's immediate commit. An
     * IllegalStateException, which FragmentManager throws when the host state is already saved, is
     * caught and ignored, so in that case no dialog appears.
     */
    @Override
    public void showNow(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        }catch (IllegalStateException e){
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps are ignored, so code must dismiss the dialog.
        setCancelable(false);
    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
