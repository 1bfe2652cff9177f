/*
 * Loads a program's small picture off the UI thread and shows it in an ImageView. The constructor
 * stores the view, context and program index and looks up a Func for that context; doInBackground
 * reads the Program row through ProgramDAO and asks Func for the bitmap, and onPostExecute sets
 * the result as both the view's background and its image, or hides the view when no bitmap came
 * back.
 */
package com.lorrilor.custom_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.lorrilor.database.ProgramDAO;
import com.lorrilor.datastruct.Program;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

public class LoadImage extends AsyncTask<Object, Void, Bitmap> {
    private ImageView imv;
    private Context mContext;
    private String path;
    private int mProgramIndex = 0;
    private Func mFunc;

    public LoadImage(ImageView imgButton, Context context, int programIndex) {
        this.imv = imgButton;
        this.mContext = context;
        this.mProgramIndex = programIndex;
        mFunc = FuncManager.getInstance().getFunc(mContext);
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;
        ProgramDAO dao = new ProgramDAO(mContext);
        Program program = dao.getAll(mProgramIndex);
        dao.close();

        // With no program at that index the bitmap stays null, so onPostExecute hides the view.
        if (program != null) {
            bitmap = mFunc.getProgramPICSmall(mProgramIndex, program);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        if(bmp != null && imv != null ){
            // The view is touched only here, on the UI thread.
            mFunc.setBackgroundOfVersion(imv, new BitmapDrawable(bmp));
            imv.setVisibility(View.VISIBLE);
            imv.setImageBitmap(bmp);
        }else{
            imv.setVisibility(View.GONE);
        }
    }
}
